/*
 * Shows the equipment icon legend and closes on OK. When launched with the timeCard extra set, the
 * rental and out-of-service entries are hidden, each made of background or icon and slash views
 * plus a description.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class EquipmentLegend extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.equipmentlegend);
		
		// Get bundle of extras
		// The extras can come from other activities
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			Boolean timeCard = extras.getBoolean("timeCard", false);
			
			// GONE rather than INVISIBLE so the hidden entries take no space and the remaining
			// legend closes up.
			if(timeCard) // Hide the rental and out of service icons
			{
				findViewById(R.id.txtEquipmentRentalBackground).setVisibility(View.GONE);
				findViewById(R.id.imgEquipmentRental).setVisibility(View.GONE);
				findViewById(R.id.txtEquipmentIconRentalDescription).setVisibility(View.GONE);
				
				findViewById(R.id.imgEquipmentOutOfService).setVisibility(View.GONE);
				findViewById(R.id.imgSlashOutOfService).setVisibility(View.GONE);
				findViewById(R.id.txtEquipmentIconOutOfServiceDescription).setVisibility(View.GONE);
			}
		}
	}
	public void onClickOK(View v)
	{
		finish();
	}
}
