/*
 * Shows an error description and its detail text, and optionally reports them to the web service
 * on a background thread. It offers a call button only when the device has telephony and the
 * CALL_PHONE permission is granted. OK closes the screen.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ErrorMessage extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try 
		{
			SharedPreferences gSettings = Utility.GlobalSettings(this);
			
			this.getActionBar().setTitle(gSettings.getString("CustomerName", "FMP Mobile"));

			setContentView(R.layout.errormessage);
			
			// Get bundle of extras
			// The extras can come from other activities
			Bundle extras = getIntent().getExtras();
			
			TextView desc = (TextView)findViewById(R.id.lblDescription);
			// The reported description has the Android SDK level appended, while the label shows
			// the description alone.
			final String _description = extras.getString("description") + " - Android OS Version: " + Build.VERSION.SDK_INT;
			desc.setText(extras.getString("description"));
			TextView err = (TextView)findViewById(R.id.txtError);
			final String _error = extras.getString("error");
			err.setText(_error);
			
			if(extras.getBoolean("sendError"))
			{
				// Service calls to the web server cannot happen on the UI thread
				Thread t = new Thread(new Runnable() 
		   		{
			       	@Override
			       	public void run() 
			       	{
			       		// Looper.prepare gives this worker thread a message loop, which code that
			       		// creates handlers or toasts on it requires.
			       		Looper.prepare();
		   				try 
		   				{
		   					WebServices ws = new WebServices(ErrorMessage.this);
		   					ws.SendError(_description, _error);					
		   				} 
		   				catch (Exception ex) 
		   				{
		   				}
			       	}
		   	    });
		   	    t.start();
			}
		
	        // The call button is made invisible in both cases, no telephony or permission not
	        // granted; INVISIBLE keeps its space in the layout.
	        if (Utility.HasTelephony(this)) 
	        {
	            PackageManager pm =  getPackageManager();
	            
	            if(pm.checkPermission("android.permission.CALL_PHONE", getPackageName()) != PackageManager.PERMISSION_GRANTED)
	            {
	    			Button btnCall = (Button)findViewById(R.id.btnCallOman);
	    			btnCall.setVisibility(View.INVISIBLE);
	            }
	        }
	        else
        	{
    			Button btnCall = (Button)findViewById(R.id.btnCallOman);
    			btnCall.setVisibility(View.INVISIBLE);
        	}
		} 
		catch (Exception ex) 
		{
			// Setup failures are shown as a toast with the exception text instead of going through
			// Utility.HandleException.
			Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
		}
	}

	public void onClickCallOman(View v)
	{
		if(Utility.AllowClick() == false)
			return;
		
        PackageManager pm =  getPackageManager();
        
        // Permission is checked again at tap time, and nothing happens if it is missing.
        if (pm.checkPermission("android.permission.CALL_PHONE", getPackageName() ) == PackageManager.PERMISSION_GRANTED) 
        {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:5555550100"));
			startActivity(intent);
        }
	}
	public void onClickOK(View v)
	{
		if(Utility.AllowClick() == false)
			return;
		
		Utility.Vibrate(this);
		
		// Close screen
		this.finish();
	}
}
