/*
 * Shows an about screen with the customer name as title, the app version and a web service
 * version, and handles its buttons: close, phone call, release notes, privacy policy link and
 * sending the local database by email. Sending is confirmed by an alert. It then shows a progress
 * dialog held in _pd, and a worker thread reads the database file and passes it to
 * WebServices.SendEmailWithAttachment. When the worker finishes it posts to handlerEmailDatabase,
 * which closes the dialog. The call button's visibility is checked again after each permission
 * result.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

public class About extends Activity {
	/**
	 * Progress dialog for the database send; null when none is showing. It is set when the user
	 * confirms and cleared by handlerEmailDatabase, so confirming again while it is open reuses
	 * it.
	 */
	protected KeepInForegroundProgressDialog _pd = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {
			SharedPreferences pref = Utility.GlobalSettings(this);
			
			this.getActionBar().setTitle(pref.getString("CustomerName", "FMP Mobile"));

			this.setContentView(R.layout.about);
			
			TextView privacyPolicyTextView = (TextView)findViewById(R.id.privacyPolicyTextView);
			privacyPolicyTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			
			TextView txtView= (TextView)findViewById(R.id.lblVersion);
			// The version is the installed package's versionName, wrapped in u tags so it shows
			// underlined like the privacy policy link above.
			txtView.setText(Html.fromHtml("<u>Version: " + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "</u>"));
			
			// Keeps the second piece of the path split on "/", and if that piece has a hyphen, the
			// second piece of that split on "-".
			String wsVersion = Utility.SplitString("/MobileWebService-8.1.0/Mobile.asmx","/")[1];
			if (wsVersion.contains("-"))
				wsVersion = Utility.SplitString(wsVersion, "-")[1];
			
			txtView = (TextView)findViewById(R.id.lblWSVersion);
			txtView.setText("Web Service Version: " + wsVersion);
			
			// INVISIBLE rather than GONE keeps the button's space in the layout; the button is
			// hidden when there is no telephony or CALL_PHONE is not granted.
			if (!Utility.HasTelephony(this) || this.getPackageManager().checkPermission(android.Manifest.permission.CALL_PHONE, this.getPackageName()) != PackageManager.PERMISSION_GRANTED)
				((Button)findViewById(R.id.callphone)).setVisibility(View.INVISIBLE);

		} catch (Exception eLogin) {
			Utility.HandleException(this, eLogin, "loading about screen", true);
		}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Repeats the onCreate check so the call button follows the answer to a permission
        // request.
        if (!Utility.HasTelephony(this) || this.getPackageManager().checkPermission(android.Manifest.permission.CALL_PHONE, this.getPackageName()) != PackageManager.PERMISSION_GRANTED)
			((Button)findViewById(R.id.callphone)).setVisibility(View.INVISIBLE);
	}

	public void onClickOK(View v) {
		if(!Utility.AllowClick()) return;
		Utility.Vibrate(this);
		finish();
	}
	
	public void onClickCallOman(View v) {
		if(!Utility.AllowClick()) return;
		// The permission is checked again at tap time; without it the tap does nothing.
		if (this.getPackageManager().checkPermission(android.Manifest.permission.CALL_PHONE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED)
			this.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100000")));
	}
	
	/**
	 * Dismisses and clears _pd when the worker thread posts to it; the message content is ignored.
	 */
	private SafeHandler handlerEmailDatabase = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			if (_pd != null) {
				_pd.dismiss();
				_pd = null;
			}

		}
	};
	
	public void onClickEmailDatabase(View v)
	{
		Utility.ShowAlert(this, "Send Database to Acme Corp?", "Do you want to send your local database to Acme Corp?", "Yes", "No", 
				new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				if ( _pd == null )
            				_pd = KeepInForegroundProgressDialog.show(About.this, "Sending Database..", "Sending database to Acme Corp");

        				new Thread(new Runnable(){
							public void run() {
								Looper.prepare(); //For Preparing Message Pool for the child Thread
								
								SharedPreferences pref = Utility.GlobalSettings(About.this);
								String customerName = pref.getString("CustomerID", "");
								String employeeName = pref.getString("EmployeeID", "");

								// The database file is looked up by the CustomerID value, which
								// also names the attachment and fills the subject and body text.
								File f = About.this.getDatabasePath(customerName);
								
								FileInputStream fis = null;
								byte[] buffer = null;
								
								if ( f.exists() ) {
									try {
									    fis = new FileInputStream(f);

									    buffer = new byte[(int)f.length()];
									    fis.read(buffer);
									  
									} catch (Exception e ) {
										Utility.HandleException(About.this, e, "loading database file", true);
									} finally {
										if ( fis != null ) {
											try {
												fis.close();
											} catch (Exception e2) {
											}
										}
									}
								}

								// buffer stays null when the file does not exist or cannot be
								// opened; the handler is still signalled so the dialog closes.
								if ( buffer != null ) {
									
									WebServices objWebService = new WebServices(About.this);
					
									try {
										objWebService.SendEmailWithAttachment("support@vendor.example", "notifications@vendor.example", "Foreman " + employeeName + " from " + customerName + " has sent you their database.", 
												"Foreman " + employeeName + " from " + customerName + " has sent you their database.", buffer, customerName + ".db");
									} catch (Exception e1) {
										Utility.HandleException(About.this, e1, "emailing database file", true);
									}
									finally
									{
										// Runs whether sending succeeds or throws, so the progress
										// dialog never stays open after an attempt.
										handlerEmailDatabase.sendEmptyMessage(0);
									}
								} else
									handlerEmailDatabase.sendEmptyMessage(0);
							}}).start();
        			}
        			
				}, null);
	}
	
	
	public void onClickVersion(View v)
	{
		Intent myIntent = new Intent(this, ReleaseNotes.class);
		startActivityForResult(myIntent, 100);
	}
	
	public void onClickPrivacyPolicy(View v)
	{
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.privacyPolicyURL))));
	}

}
