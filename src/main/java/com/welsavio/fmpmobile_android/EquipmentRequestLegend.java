/*
 * Displays the static equipment request legend layout; the OK button simply finishes the activity.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class EquipmentRequestLegend extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.equipmentrequestlegend);
	}
	public void onClickOK(View v)
	{
		finish();
	}
}
