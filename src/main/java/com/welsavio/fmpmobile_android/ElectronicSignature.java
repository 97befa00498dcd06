/*
 * Collects a typed electronic signature and hands it back to the caller together with the five
 * transfer flags it was launched with, which pass through unchanged. A blank entry is refused with
 * a toast and the screen stays open; Cancel returns RESULT_CANCELED with no data.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

public class ElectronicSignature extends Activity
{
	/**
	 * Transfer choices from the launching screen. They stay false when no extras arrive and are
	 * only echoed back in the OK result.
	 */
	private boolean _transferDiary = false;
	private boolean _transferTimeCard = false;
	private boolean _transferQuantities = false;
	private boolean _transferMaterials = false;
	private boolean _transferDocuments = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try 
		{
			SharedPreferences gSettings = Utility.GlobalSettings(this);
			
			this.getActionBar().setTitle(gSettings.getString("CustomerName", "FMP Mobile"));

			setContentView(R.layout.electronicsignature);
			
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				_transferDiary = extras.getBoolean("transferDiary");
				_transferTimeCard = extras.getBoolean("transferTimeCard");
				_transferQuantities = extras.getBoolean("transferQuantities");
				_transferMaterials = extras.getBoolean("transferMaterials");
				_transferDocuments = extras.getBoolean("transferDocuments");
			}
			
			// Resize the layout when the soft keyboard appears
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} 
		catch (Exception ex) 
		{
			Utility.HandleException(this, ex, "initializing electronic signature screen", true);
		}
	}

	public void onClickOK(View v)
	{
		// Utility.AllowClick gates both buttons; when it refuses, the tap is ignored without
		// vibration or result.
		if(Utility.AllowClick() == false)
			return;
		
		Utility.Vibrate(this);
		
		// Read the entered signature
		EditText txtSignature = (EditText)findViewById(R.id.txtElectronicSignature);
		String signature = txtSignature.getText().toString();

		// Trimming means a signature of only spaces counts as blank, but the untrimmed text is
		// what gets returned.
		if(signature.trim().equals(""))
		{
			Toast.makeText(this, "Electronic Signature cannot be blank.", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Set an OK result
			Intent intent = new Intent();
			intent.putExtra("transferDiary", _transferDiary);
			intent.putExtra("transferTimeCard", _transferTimeCard);
			intent.putExtra("transferQuantities", _transferQuantities);
			intent.putExtra("transferMaterials", _transferMaterials);
			intent.putExtra("transferDocuments", _transferDocuments);
			intent.putExtra("electronicSignature", signature);
			setResult(RESULT_OK, intent);
			
			// Close screen
			this.finish();
		}
	}
	public void onClickCancel(View v)
	{
		if(Utility.AllowClick() == false)
			return;
		
		Utility.Vibrate(this);
		// No intent is attached, so the caller receives only the cancelled code.
		setResult(RESULT_CANCELED);
		
		// Close screen
		this.finish();
	}
}
