/*
 * Lets the user type SQL into a text box and opens SQLResults to run it, passing the text as the
 * "sql" extra.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class SQLViewer extends Activity 
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{		
		SharedPreferences settings = Utility.GlobalSettings(this);
		getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));

		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sqlviewer);

		Window window = getWindow();

		// Resizes the layout when the keyboard opens so the SQL box stays visible.
		window.setSoftInputMode(
	        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}		
		
	public void onClickRun(View v)
	{
		// When Utility.AllowClick returns false, nothing is launched.
		if (!Utility.AllowClick()) return;				
        			
		Intent myIntent = new Intent(this, SQLResults.class);
        
        EditText et = (EditText)findViewById(R.id.txtSQL);

        // The key must match the one SQLResults reads.
        myIntent.putExtra("sql", et.getText().toString());

        startActivityForResult(myIntent, 100);
	}
}
