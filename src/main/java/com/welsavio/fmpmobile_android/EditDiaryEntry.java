/*
 * Activity for editing one diary entry's text. It reads row, entryType and entry from the
 * launching intent and shows the entry in a field limited to 2500 characters. OK returns the
 * edited text with the same row and entryType as RESULT_OK, and cancel returns RESULT_CANCELED.
 * Errors during setup are passed to Utility.HandleException.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditDiaryEntry extends Activity {
    /**
     * Defaults used when the intent has no extras; in that case row -1 is returned unchanged.
     */
    private int _row = -1;
    private String _entryType = "";
    private String _entry = "";
    private EditText _txtEntry = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            SharedPreferences settings = Utility.GlobalSettings(this);
            getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));

            setContentView(R.layout.editdiaryentry);

            // The window resizes when the soft keyboard opens, rather than being covered by it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                _row = extras.getInt("row");
                _entryType = extras.getString("entryType");
                _entry = extras.getString("entry");
            }

            _txtEntry = (EditText) findViewById(R.id.txtDiaryEntry);
            // The field limit and the truncation below both use 2500, so an entry of 3000
            // characters shows only its first 2500.
            Utility.SetMaxLength(_txtEntry, 2500);
            _txtEntry.setHint("Enter " + _entryType + " here");

            // A missing entry extra gives null, which is shown as an empty field.
            if (_entry == null) {
                _txtEntry.setText("");
            } else if (_entry.length() > 2500) {
                _txtEntry.setText(_entry.substring(0, 2500));
            } else {
                _txtEntry.setText(_entry);
            }

            _txtEntry.requestFocus();
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "initializing edit diary entry", true);
        }
    }

    public void onClickOK(View view) {
        // When Utility.AllowClick returns false the click is ignored entirely.
        if (!Utility.AllowClick()) return;
        Utility.Vibrate(this);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("row", _row);
        returnIntent.putExtra("entryType", _entryType);
        // Row and entry type go back unchanged alongside the edited text.
        returnIntent.putExtra("entry", _txtEntry.getText().toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void onClickCancel(View view) {
        if (!Utility.AllowClick()) return;
        Utility.Vibrate(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before finishing; the OK path finishes without this step.
        imm.hideSoftInputFromWindow(_txtEntry.getWindowToken(), 0);
        setResult(RESULT_CANCELED);
        finish();
    }
}
