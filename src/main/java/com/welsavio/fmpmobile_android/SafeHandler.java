/*
 * A Handler that holds its activity only through a weak reference, so Parent returns null once
 * that activity has been garbage collected.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class SafeHandler extends Handler 
{
	private WeakReference<Activity> _parentReference = null;
	
	SafeHandler(Activity parent)
	{
		super();
		_parentReference = new WeakReference<Activity>(parent); 
	}
	
	protected Activity Parent()
	{
		return(_parentReference.get());
	}
}
