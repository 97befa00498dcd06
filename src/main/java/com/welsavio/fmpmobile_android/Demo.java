/*
 * Start screen that offers a demo login or a normal login. The demo button writes fixed demo
 * credentials into the global and company settings. If no NagEmail is saved it shows the Nag
 * activity, otherwise it returns RESULT_OK straight away. The login button clears any demo
 * credentials before returning. When Nag reports RESULT_OK, this screen also finishes with
 * RESULT_OK.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class Demo extends Activity
{
    /**
     * Request code that ties onActivityResult to the Nag activity started from onClickDemo.
     */
    final int NAG = 111;
    /**
     * Static, so the settings are loaded once and shared by later instances; both click handlers
     * read it after onCreate has set it.
     */
    static SharedPreferences _globalSettings;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        try
        {
            getActionBar().hide();
            setContentView(R.layout.demo);

            if (_globalSettings == null) {
                _globalSettings = Utility.GlobalSettings(this);
            }
        }
        catch (Exception ex)
        {
            Utility.HandleException(this, ex, "initializing demo screen", true);
        }

        // Runs even when the setup above failed, since it sits outside the try.
        if( Utility.HasTelephony(this) ) {
            Utility.RequestPermissions(this, new String[] { Manifest.permission.CALL_PHONE });
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onClickDemo(View v)
    {
        if( !Utility.AllowClick() ) {
            return;
        }

        Utility.Vibrate(this);

        SharedPreferences.Editor editor = _globalSettings.edit();

        editor.putString("CustomerID", "FMPDEMO");
        editor.putString("SerialNumber", "FMPDEMO");
        editor.putString("EmployeeID", "1000");
        editor.putBoolean("LoggedIn", true);
        editor.putString("UserName", "John Smith");
        editor.putBoolean("DemoVersion", true);
        editor.putString("CustomerName", "Demo");
        editor.apply();

        SharedPreferences.Editor companySettings = Utility.CompanySettings(this).edit();
        companySettings.putString("EmployeeID", "1000"); // must match the employee ID above
        companySettings.apply();

        // With no NagEmail saved, Nag runs first and finishing waits for its result in
        // onActivityResult; otherwise the demo login completes here.
        if (_globalSettings.getString("NagEmail", "").length() == 0) {
            Intent nag = new Intent(Demo.this, Nag.class);
            startActivityForResult(nag, NAG);
        }
        else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Opens EditImage directly, without the click throttle or vibration the other buttons use.
     */
    public void onClickTester(View v) {
        Intent editImageIntent = new Intent(this, EditImage.class);
        startActivity(editImageIntent);
    }

    public void onClickLogin(View v)
    {
        if( !Utility.AllowClick() ) {
            return;
        }

        Utility.Vibrate(this);
        
        if (_globalSettings.getBoolean("DemoVersion", true)) // defaults to true when not set
        {
            // Blanks the identity fields and logs out so the caller starts a fresh login; an
            // account with DemoVersion set to false is left untouched.
            SharedPreferences.Editor editor = _globalSettings.edit();
            editor.putString("SerialNumber", "");
            editor.putString("CustomerID", "");
            editor.putString("EmployeeID", "");
            editor.putBoolean("LoggedIn", false);
            editor.apply();
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled Nag leaves this screen open so the user can choose again.
        if ((requestCode == NAG) && (resultCode == RESULT_OK))
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
