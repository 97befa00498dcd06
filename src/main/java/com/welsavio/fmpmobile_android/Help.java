/*
 * Shows the help screen. The action bar shows the stored customer name, the logo is drawn at a
 * fixed size and a button dials the support number shown on screen. The button is hidden when the
 * device has no telephony or the app lacks CALL_PHONE, because onClick places the call directly.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Help extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			SharedPreferences myPrefs = Utility.GlobalSettings(this);
			getActionBar().setTitle(myPrefs.getString("CustomerName","FMP Mobile"));			
			setContentView(R.layout.help);
	        ImageView fmplogo = (ImageView)findViewById(R.id.fmplogo);
	        Drawable img = getResources().getDrawable(R.drawable.fmplogo);
	        // Gives the drawable bounds of 100 by 50 pixels before it is attached to the view.
	        img.setBounds(0, 0, 100, 50);
	        fmplogo.setImageDrawable(img);        
	     	Button btnCallPhone = (Button)findViewById(R.id.callphone);
	    	btnCallPhone.setOnClickListener(this);
		    if (!Utility.HasTelephony(this)){
		    	// INVISIBLE rather than GONE keeps the button's space in the layout.
		    	btnCallPhone.setVisibility(View.INVISIBLE);
		    }
		    else if (getPackageManager().checkPermission(Manifest.permission.CALL_PHONE, getPackageName()) != PackageManager.PERMISSION_GRANTED ){
		    	btnCallPhone.setVisibility(View.INVISIBLE);
		    }	    		 		   
		}
		catch (Exception e){
			// Any failure during setup is passed on with a description of the step instead of
			// crashing onCreate.
			Utility.HandleException(this, e, "initializing help screen", true);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks that Utility.AllowClick rejects are dropped before any handling.
		if (!Utility.AllowClick()) return;
		if (id==R.id.callphone){
			// The number comes from the on-screen text, trimmed, so changing the layout text
			// changes the number that is dialled.
			String phonenumber = ((TextView)findViewById(R.id.supportPhone)).getText().toString().trim();
			String uri = "tel:" + phonenumber;
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
		}
	}
	
}
