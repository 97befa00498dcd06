/*
 * Shows a save warning that the user must acknowledge. OK is enabled only while the checkbox is
 * ticked. Confirming decrements the stored shown-count in Settings, returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class DocumentEntrySaveWarning extends Activity {
	
	protected ProgressDialog _pd=null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
        	//Set the title bar of this activity
			SharedPreferences settings = Utility.GlobalSettings(this);
			android.app.ActionBar actionBar =getActionBar();
			actionBar.setTitle(settings.getString("CustomerName", "FMP Mobile"));

	        setContentView(R.layout.documententrysavewarning);
	        
	        final CheckBox chkIUnderstand = (CheckBox)findViewById(R.id.chkIUnderstand);
	        // Each toggle sets OK's enabled state to match the box. Its state before the first
	        // toggle comes from the layout.
	        chkIUnderstand.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	Utility.Vibrate(DocumentEntrySaveWarning.this);
	            	
	            	Button btnOK=(Button) findViewById(R.id.btnOK);
	            	btnOK.setEnabled(chkIUnderstand.isChecked());
	            }
	        });
        }
    	catch (Exception ex)
    	{
    		Utility.HandleException(this, ex, "loading about screen", true);
    	}
    }
    
    public void onClickOK(View v) 
    {
    	CheckBox chkIUnderstand = (CheckBox)findViewById(R.id.chkIUnderstand);
		// Both the click throttle and a ticked box are required; otherwise the tap does nothing
		// and the activity stays open.
		if (Utility.AllowClick() && chkIUnderstand.isChecked())
		{
			Utility.Vibrate(this);
			Settings settings=new Settings(this);
			// Each acknowledgment lowers the stored count by one; Settings decides what that count
			// means.
			settings.setDocumentEntrySaveWarningShown(settings.isDocumentEntrySaveWarningShown()-1);
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}
