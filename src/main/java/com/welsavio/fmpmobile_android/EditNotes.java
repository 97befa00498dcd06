package com.welsavio.fmpmobile_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @file EditNotes.java
 * @brief Handles editing of comments
 */
public class EditNotes extends Activity {
	private String _title = "", _description = "", _notes = "", _id = "";
	/**
	 * Stays 0 when no extras arrive; 255 is used when extras are present but lack "maxLength".
	 */
	private int _maxLength = 0;
	private EditText _txtNotes = null;
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    try {
	    	// Customize the action bar
	        SharedPreferences prefs = Utility.GlobalSettings(this);
	        getActionBar().setTitle(prefs.getString("CustomerName", "FMP Mobile"));
	
	        setContentView(R.layout.editnotes);

			// Resize mode shrinks the layout when the keyboard opens instead of covering the notes
			// box.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			// Receive notes details from caller
		    Bundle extras = getIntent().getExtras();
		    if(extras != null) {
		    	_title = extras.getString("title");
		    	_description = extras.getString("description");
		    	_notes = extras.getString("notes");
		    	_id = extras.getString("id");
		    	_maxLength = extras.getInt("maxLength", 255);
		    }

		    // set the caption, and scrollable description
		    ((TextView)findViewById(R.id.txtTitle)).setText(_title);
		    TextView lblDescription = (TextView) findViewById(R.id.lblDescription);
		    lblDescription.setText(_description);
		    // Lets a long description scroll inside its own TextView.
		    lblDescription.setMovementMethod(new ScrollingMovementMethod());

		    // set the notes textbox, and a max length of characters that can be entered
		    _txtNotes = (EditText)findViewById(R.id.txtNotes);
		    Utility.SetMaxLength(_txtNotes, _maxLength);
		    _txtNotes.setText(_notes);
		    _txtNotes.requestFocus();
	    } catch (Exception ex) {
	    	Utility.HandleException(this, ex, "initializing notes entry", true);
	    }
	}
	
	/**
	 * onClickOK
	 * Close the screen and return the updated notes
	 * @param v
	 */
	public void onClickOK(View v) {
        if (!Utility.AllowClick())
            return;
		
        Utility.Vibrate(this);

		// Return back to caller sending the updated notes
		Intent i = new Intent();
		i.putExtra("notes", _txtNotes.getText().toString());
		// The id is echoed back unchanged so the caller can tell which item the notes belong to.
		i.putExtra("id", _id);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * onClickCancel
	 * @param v
	 */
	public void onClickCancel(View v) {
        if (!Utility.AllowClick())
            return;
        
        Utility.Vibrate(this);
        
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// The keyboard is hidden before finishing on cancel; the OK path does not hide it.
    	imm.hideSoftInputFromWindow(_txtNotes.getWindowToken(), 0);

		// Return back to caller without sending notes information back
		setResult(RESULT_CANCELED);
		finish();
		
	}
}
