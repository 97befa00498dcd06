package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

/**
 * Asks a demo user for an e-mail address before the demo opens. OK registers it with the office
 * (RegisterDemoEmail) and, once that succeeded, stores it as the global setting "NagEmail" and
 * returns RESULT_OK. Demo shows this screen only while NagEmail is empty.
 */
public class Nag extends Activity
{
    private ProgressDialog _pd = null;
    private String _email = "";
    /**
     * Set by the registration thread when it failed; read by the handler.
     */
    private Exception _registerException = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nag);
    }

    public void onClickOK(View v)
    {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(this);

        EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
        _email = txtEmail.getText().toString().trim();

        if (!Patterns.EMAIL_ADDRESS.matcher(_email).matches())
        {
            Utility.ShowAlert(this, "E-mail Address", "Please enter a valid e-mail address.");
            txtEmail.requestFocus();
            return;
        }

        if (_pd == null)
        {
            _pd = ProgressDialog.show(Nag.this, "Demo..", "Registering E-mail Address", true, false);
            _registerException = null;

            new Thread() {
                public void run() {
                    try {
                        new WebServices(Nag.this).RegisterDemoEmail(_email);
                    } catch (Exception ex) {
                        _registerException = ex;
                    } finally {
                        handler.sendEmptyMessage(0);
                    }
                }
            }.start();
        }
    }

    public void onClickCancel(View v)
    {
        if (!Utility.AllowClick())
            return;

        Utility.Vibrate(this);
        setResult(RESULT_CANCELED);
        finish();
    }

    private SafeHandler handler = new SafeHandler(this) {

        public void handleMessage(Message msg) {

            if (_pd != null) {
                _pd.dismiss();
                _pd = null;
            }

            // A failed registration keeps the screen open, so the user can try again.
            if (_registerException != null) {
                Utility.HandleException(Parent(), _registerException, "registering demo e-mail", true);
                return;
            }

            SharedPreferences.Editor editor = Utility.GlobalSettings(Parent()).edit();
            editor.putString("NagEmail", _email);
            editor.apply();

            Parent().setResult(RESULT_OK);
            Parent().finish();
        }
    };
}
