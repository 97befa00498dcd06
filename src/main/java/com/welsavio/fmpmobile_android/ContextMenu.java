/*
 * Shows a popup menu over a full-screen background, as two PopupWindows centered on the same
 * anchor view. Show inflates the menubackground layout and the caller's content layout, builds the
 * pair and displays them. Callers reach the content's widgets through getContentView and close the
 * menu with Dismiss.
 */
package com.welsavio.fmpmobile_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class ContextMenu
{
	private final PopupWindow _pw;
	private final PopupWindow _pwBackground;
	private final View _contentView;

	@SuppressLint("InflateParams")
	private ContextMenu(Context context, View bgView, View contentView)
	{
		_contentView = contentView;
		_pwBackground = new PopupWindow(bgView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_pw = new PopupWindow(context);
		// A touch outside the content popup closes it, and the dismiss listener below then closes
		// the background, so the two close together.
		_pw.setTouchInterceptor(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) 
				{
					_pw.dismiss();
					return true;
				}
				return false;
			}
		});
		
		_pw.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{
		    public void onDismiss() 
		    {
		    	_pwBackground.dismiss();
		    }
		});
		
		_pw.setWidth(LayoutParams.WRAP_CONTENT);
		_pw.setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable lets the content popup take key input and receive
		// the ACTION_OUTSIDE events handled by the interceptor above.
		_pw.setFocusable(true);
		_pw.setOutsideTouchable(true);
		_pw.setContentView(contentView);
	}

	@SuppressLint("InflateParams")
	public static ContextMenu Show(Context context, int alignWithViewId, int popupWindowContentId, int verticalOffsetInPx)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast requires context to be an Activity whose layout holds alignWithViewId.
		View alignWithView = ((Activity) context).findViewById(alignWithViewId);
		ContextMenu menu = new ContextMenu(context, inflater.inflate(R.layout.menubackground, null, false), inflater.inflate(popupWindowContentId, null,false));
		menu.ShowAtLocation(alignWithView, verticalOffsetInPx);
		return menu;
	}

	private void ShowAtLocation(View alignWithView, int verticalOffsetInPx)
	{
		// The background is shown first so the content popup stacks on top of it; both use the
		// same vertical offset from center.
		_pwBackground.showAtLocation(alignWithView, Gravity.CENTER, 0, verticalOffsetInPx);
		_pw.showAtLocation(alignWithView, Gravity.CENTER, 0, verticalOffsetInPx);
	}

	/**
	 * Closing the content popup also closes the background through the dismiss listener.
	 */
	public void Dismiss()
	{
		_pw.dismiss();
	}

	public View getContentView()
	{
		return _contentView;
	}
}
