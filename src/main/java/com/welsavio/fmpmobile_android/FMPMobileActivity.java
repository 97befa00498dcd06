/*
 * Main menu screen of the app, from which the user reaches every other screen. On creation it
 * restores the saved project list and customer ID, then either sends the user to the demo or login
 * screen or loads the project and toggles menu buttons from stored settings. Buttons open other
 * activities with startActivityForResult, and onActivityResult branches on the request code to
 * continue login, apply a project choice, stop a started service or recheck sync state. Update
 * checks run on a worker thread that writes shared fields (_checkForUpdatesResult,
 * _checkForUpdatesNotifications, _deadlockCounter) and then messages handlerCheckForUpdates, which
 * retries deadlock or socket failures after a delay. CheckIfSyncNeeded sets _updatesAvailable,
 * saves it in company settings and recolors the update icon, while Dropbox login state is re-read
 * from the stored token on create and resume.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;

import org.json.JSONObject;

public class FMPMobileActivity extends Activity {

    /**
     * Static reference to the most recently created instance, assigned in onCreate so code outside
     * this activity can reach it.
     */
    public static FMPMobileActivity mainActivity;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so the
     * values must stay distinct. Screens opened with code 100 (about, release notes, SQL viewer)
     * match none of them and land in the final else branch.
     */
    final int SELECT_DATAENTRY = 444;
    final int DEMO = 555;
    final int LOGIN = 666;
    final int PROJECT_MENU = 777;
    final int LOGOUT_AFTER_ERROR = 888;
    final int SELECT_DISPATCH = 999;
    final int SELECT_PROJECT = 1111;
    final int PROJECT_EQUIPMENT = 2222;
    final int SELECT_CREW = 3333;
    final int SELECT_HAUL = 4444;
    final int SELECT_DROPBOX = 77777;
    final int SELECT_MAINTENANCE = 88888;
    /**
     * True between onStart or onResume and the next onPause or onStop.
     */
    public static Boolean isVisible = false;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    ContextMenu _mnu;
    /**
     * Project key held as "name~suffix"; the part before the first "~" is sent to the project
     * picker, and the picker's " ~ " separator is turned back into "~".
     */
    static String _project="";
    private String _customerID;
    /**
     * Static, so schema verification runs once per process rather than once per activity instance.
     */
    static boolean _verifyDatabaseNeeded = true;
    private String[] _lstProject = null;
    /**
     * Progress dialog shared by CheckForUpdates and its handler; null means none is showing, and a
     * retry reuses the open one instead of stacking a new dialog.
     */
    protected KeepInForegroundProgressDialog _pdCheckForUpdates = null;
    /**
     * These four fields copy the last CheckForUpdates arguments so the delayed retry in the
     * handler can repeat the same request.
     */
    private boolean _showError = false;
    private boolean _includeGraphData = false;
    private boolean _reloadData = false;
    private boolean _keepUntransmittedData = false;
    /**
     * Written by the worker thread and read by the handler and by the next CheckForUpdates call;
     * holds "Success", "Deadlock", "SocketException" or the text returned by
     * Utility.HandleException.
     */
    private String _checkForUpdatesResult = "";
    /**
     * Retry limit, and the wait between retries in seconds (converted to milliseconds where the
     * retry is posted).
     */
    private final int MAX_DEADLOCK_TRIES = 5;
    private final int DEADLOCK_WAIT_TIME = 5;
    /**
     * Raised by the handler on each retryable failure; reset to 0 on success, on other errors, and
     * when the limit is reached.
     */
    private int _deadlockCounter = 0;
    private String[] _checkForUpdatesNotifications = null;
    /**
     * Set by Init when an upgrade is needed; while true, an UnknownHostException during the update
     * check closes the activity. Cleared in the handler's finally block.
     */
    private boolean _upgradeDatabase = false;
    /**
     * Makes the handler return early; its finally block still dismisses the dialog and clears both
     * upgrade flags.
     */
    private boolean _upgradeDatabaseFailed = false;
    /**
     * Reset to false at the start of each update check; when true, the handler skips rebuilding
     * the project list.
     */
    public boolean _foremanLoggedOut = false;
    /**
     * Mirrors the "UpdatesAvailable" key in company settings and decides which refresh icon is
     * shown.
     */
    private boolean _updatesAvailable = false;
	/**
	 * Stays false when Init returns early for login, demo or no projects, which makes the update
	 * handler call Init(false) later.
	 */
	private boolean _initialized = false;
	private Intent serviceIntent;
	private Dropbox dropbox = new Dropbox();
	/**
	 * When false, both the menu and settings Dropbox buttons are hidden.
	 */
	private boolean _isDropboxEnabled = true;
	private boolean _isDropboxLoggedIn = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = this;

        try {
        	// getActionBar can return null; requireNonNull then throws and the empty catch lets a
        	// screen without an action bar continue.
        	Objects.requireNonNull(getActionBar()).hide();
        } catch(Exception e) {
        }
        
        // Restore layout
        setContentView(R.layout.mainmenu);

        // Restore saved state
        RestoreInstanceState(savedInstanceState);
        
        // The phone call permission is requested only on devices that report telephony support.
        if (Utility.HasTelephony(this))
        	Utility.RequestPermissions(this,
				new String[]{ Manifest.permission.CALL_PHONE } );
        
        // Initialize activity
        Init(Utility.GlobalSettings(this).getString("SerialNumber", "").equalsIgnoreCase("FMPDEMO"));
  
        // Register with Notification Hubs
        registerWithNotificationHubs();
        
        // Set dropbox button text
        HandleMenuDropboxButton();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Persists the project list and customer ID so RestoreInstanceState can refill them after
        // the activity is recreated.
        savedInstanceState.putStringArray("lstProject", _lstProject);
        savedInstanceState.putString("customerID", _customerID);
        super.onSaveInstanceState(savedInstanceState);
        
    }    
    
    private void HandleMenuDropboxButton(){
    	// Login state is derived only from whether a stored token exists, not from any earlier
    	// flag.
    	_isDropboxLoggedIn = dropbox.hasToken(this);

		// Set Dropbox button text
		Button btnDropbox = (Button) findViewById(R.id.btnMenuDropbox);

		// Hiding does not stop the text update below, so the button label is still correct if it
		// is shown later.
		if(!_isDropboxEnabled)
			btnDropbox.setVisibility(View.GONE);

		if(_isDropboxLoggedIn)
			btnDropbox.setText(R.string.dropbox_access);
		else
			btnDropbox.setText(R.string.dropbox_login);
    }
    
    private void HandleSettingsDropboxButton(Button btnSettingsDropbox) {
		// The settings-menu button is also hidden on devices below Android 4.4 (API 19).
		if(!_isDropboxEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) // 4.4 required
			btnSettingsDropbox.setVisibility(View.GONE);

		if(_isDropboxLoggedIn)
			btnSettingsDropbox.setText(R.string.dropbox_logout);
		else
			btnSettingsDropbox.setText(R.string.dropbox_login);
    	
	}
    
    /**
     * Acts as a toggle: when logged in it removes the stored token and refreshes the menu button
     * label; otherwise it starts the OAuth flow. The context menu is dismissed first because this
     * button lives inside it.
     */
    public void onClickSettingsDropbox(View view) {// Logout or login of dropbox
		dismissContextMenu();

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){ // require 4.4
			new AlertDialog.Builder(FMPMobileActivity.this)
        		.setTitle("Outdated Android Version")
        		.setMessage("Android version 4.4 or higher is required for the proper functioning of Dropbox.")
        		.setPositiveButton("Okay", null).show();
			return;
		}
		
		// dropbox is logged in
		if(_isDropboxLoggedIn){
			// Log out Dropbox
			dropbox.removeToken(this);
			// Set button text
			HandleMenuDropboxButton();
		}
		else{
			DropboxLogin();
		}
    }
    
    /**
     * When logged in, the Dropbox screen opens only if the token is still stored; its result
     * returns with SELECT_DROPBOX, which onActivityResult ignores.
     */
    public void onClickDropbox(View view){// Login dropbox and open dropbox activity
    	
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){ // require 4.4
			new AlertDialog.Builder(FMPMobileActivity.this)
        		.setTitle("Outdated Android Version")
        		.setMessage("Android version 4.4 or higher is required for the proper functioning of Dropbox.")
        		.setPositiveButton("Okay", null).show();
			return;
		}
    	
    	// dropbox is logged in
    	if(_isDropboxLoggedIn){
    		// Has access token, then launch dropbox activity
    		if(dropbox.hasToken(this)) {
    			Intent dropboxIntent = new Intent(this, DropboxView.class);
				startActivityForResult(dropboxIntent, SELECT_DROPBOX);
    		}
    		
    	} 
    	else{ // login	
    		DropboxLogin();
    	}
    	
    	// Refreshes the label right away; a login finished in the OAuth flow is picked up by
    	// onResume when the user returns.
    	HandleMenuDropboxButton(); // set dropbox button text
    }
    
    private void DropboxLogin(){
    	// Authentication starts on a separate thread, and failures are only written to the debug
    	// log, so the user sees no error.
    	new Thread(new Runnable() {
			public void run() {
    			try{
    				dropbox.startOAuth2Authentication(FMPMobileActivity.this, getString(R.string.dropbox_appkey)); // start authentication
    	    	} catch(Exception e){
    	    		String message = "Dropbox Exception: " +e.getMessage();
    	    		Log.d(this.toString(), message);
    	    	}											        
    		}
    	}).start();
    }
    
    /**
     * Fills only fields that are still null, so values already set in this instance are never
     * overwritten by the bundle. Called from both onCreate and onRestoreInstanceState.
     */
    private void RestoreInstanceState(Bundle savedInstanceState) {
    	// Restore Project list
        if (_lstProject==null && savedInstanceState != null && savedInstanceState.containsKey("lstProject")) {
        	_lstProject = savedInstanceState.getStringArray("lstProject");
        }  
        // Restore CustomerID
        if (_customerID==null && savedInstanceState != null && savedInstanceState.containsKey("customerID")) {
        	_customerID  = savedInstanceState.getString("customerID");
        }		
    }
    
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RestoreInstanceState(savedInstanceState);
	}

    @Override
	public void onDestroy()
	{
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the window; only the service
        // started most recently by Haul or Maintenance is stopped, because serviceIntent holds one
        // intent.
        if (_pdCheckForUpdates!=null) {
           	_pdCheckForUpdates.dismiss();
           	_pdCheckForUpdates=null;
        }
        if(serviceIntent != null)
        	stopService(serviceIntent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isVisible = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;

		// Token state is re-read on every resume so a login just finished in the OAuth flow
		// changes the button label.
		_isDropboxLoggedIn = this.dropbox.hasToken(this);
		dropbox.setAccessToken(this);
		HandleMenuDropboxButton();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}
	
	/**
	 * When a login or demo screen is needed it opens that screen and returns before _initialized
	 * is set; the later update handler calls Init(false) to finish. Otherwise it loads user,
	 * project and customer settings, verifies the schema once per process, then either runs a full
	 * update check (upgrade case) or builds the project list, and finally shows release notes if
	 * the app version changed.
	 */
	private void Init(boolean showLoginScreen) {
		
		try {
			if (showLoginScreen || LoginNeeded()) {
				ShowLogin();
				return;
			}
			
			// Get global settings
			 SharedPreferences gSettings = Utility.GlobalSettings(this);
			 
			 // Static field, so the user name is shared with the rest of the process and passed to
			 // data entry and dispatch as "foreman".
			 _userName = gSettings.getString("UserName", "");
			 
			 // Get company settings
			 SharedPreferences cSettings = Utility.CompanySettings(this);
			 
			 // Get last selected project
			 _project = cSettings.getString("ProjectID", "");
			 
			 // Get CustomerAccountID
			 _customerID = gSettings.getString("CustomerID", "");
			 
			 // Check if updates available
			 _updatesAvailable = cSettings.getBoolean("UpdatesAvailable", false);
			 
			 // Initialize objects
			 FMPDatabase db = new FMPDatabase(this);
			 
			// Check if db upgrade is needed
			 _upgradeDatabase = _verifyDatabaseNeeded && db.UpgradeNeeded();

			 // Display customer name
			 ((TextView)findViewById(R.id.txtCustomerName)).setText(gSettings.getString("CustomerName", ""));
			 
			 // Display current user
			 ((TextView)findViewById(R.id.currentuser)).setText(_userName);
			 
			// Get SQL viewer button
				Button btnSQLViewer=(Button)findViewById(R.id.btnSQLViewer);
			 // The SQL viewer button stays visible only for a fixed set of exact, case-sensitive
			 // user names and is hidden for every other user.
			 if(	_userName.equals("Tom Alder") || _userName.equals("Thomas Alder") ||
					_userName.equals("Paul Brenner") || 
					_userName.equals("MAR'Y CO'LE") || 
					_userName.equals("Victor Lane") || 
					_userName.equals("Paul Brener") || 
					_userName.equals("Henry Osgood") ){
				}
				else{
					btnSQLViewer.setVisibility(View.GONE);
				}

			 
			 // If db upgrade needed then clear the db
			 if (_upgradeDatabase) {
			 	 // Clearing happens before the schema verification below, so verification runs
			 	 // against the cleared database.
			 	 db.ClearDatabase(true, false);
			 }        
			 
			 // Verify database schema
			 if (_verifyDatabaseNeeded) {
			 	 // Errors are joined as the first message followed by each later one plus two
			 	 // CRLFs; for errors A, B, C the text is "AB\r\n\r\nC\r\n\r\n".
			 	 String errors[] = db.VerifyDatabase();
			 	 if (errors.length>0) {
			 	 	String err = errors[0];
			 	 	for(int i = 1; i < errors.length; i++) {
			 	 		err+=errors[i] + "\r\n\r\n";
			 	 	}
			 	 	Utility.ShowError(this, "Error upgrading database", err, false);
			 	 }
				 // Cleared even when errors were reported, so a recreated activity does not verify
				 // again in the same process.
				 _verifyDatabaseNeeded = false;
			 } 
			 
			 // If db upgrade needed then check for updates
			 if (_upgradeDatabase) {
				 // In the upgrade case the project list is loaded by the update handler after the
				 // check finishes, not here.
				 CheckForUpdates(true, true, false, false);
			 } else {
				// Returns false when the user has no projects; the error dialog then comes back as
				// LOGOUT_AFTER_ERROR, which logs out and clears data.
				if(!this.InitProjectSpinner())
					return;
				 CheckIfSyncNeeded();
			 }
			 
			 // Suppress the keyboard
		     this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // If version number has changed show release notes
        Intent mainIntent;
        // Release notes appear only when a version is already stored and differs from the
        // installed versionName; on a first run (empty value) the version is just saved.
        if (gSettings.getString("Version", "").equals("") || gSettings.getString("Version", "").equals(
        	this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName)) {
        } else {
            mainIntent = new Intent(this, ReleaseNotes.class);
           	startActivityForResult(mainIntent, 100);
        }
        
        // Store version number
        gSettings.edit().putString("Version", 
		this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName).commit();
		
		} catch (Exception e) {
			// Any failure above is reported, and _initialized is still set to true afterwards.
			Utility.HandleException(this, e, "Initializing Main Menu", true);	
		}
		
		_initialized = true;

	}
	
	/**
	 * Needs login when the stored serial number is empty or the LoggedIn flag is false; prefixing
	 * "" makes sure the value is never null.
	 */
	private boolean LoginNeeded() {
		
		 SharedPreferences settings = Utility.GlobalSettings(this);
		 String serialNumber = "" + settings.getString("SerialNumber", "");
		 if (serialNumber!=null && serialNumber.length()==0) {
		 	return true;
		 }
		 
		 return !settings.getBoolean("LoggedIn", false);
		
	}
	
	/**
	 * An empty serial number or the serial "FMPDEMO" (any case) opens the Demo screen; any other
	 * serial opens Login only when not logged in, so a logged-in user sees nothing.
	 */
	private void ShowLogin() {
	  		 SharedPreferences settings = Utility.GlobalSettings(this);        
	  
	  if (settings.getString("SerialNumber", "").equalsIgnoreCase("FMPDEMO") || 
	  	settings.getString("SerialNumber", "").length()==0) {
	  	Intent mainIntent = new Intent(this,Demo.class);
		startActivityForResult(mainIntent,DEMO);	
	  } else {	                        
		  if (!settings.getBoolean("LoggedIn", false)) {
		   Intent mainIntent = new Intent(this,Login.class);
		   startActivityForResult(mainIntent,LOGIN);
		  }
	  }
	}    
	
	public void onClickSelectProject(View view) {
		
		// Returns early when Utility.AllowClick refuses the click.
		if (!Utility.AllowClick()) {
			return;
		}
		
		//extract out selected project from saved project name
		String pname = "";
		
        Utility.Vibrate(this);
		  Intent mainIntent = new Intent(this, SelectProject.class);	
		  // Only the name part is sent: "Main St~12" becomes "Main St", and an empty _project
		  // gives "".
		  pname=_project.split("~")[0];
		  mainIntent.putExtra("selectedProject", pname);
		  startActivityForResult(mainIntent, SELECT_PROJECT);
	}	
	
	public void onClickMenu(View view) {
		
		// The menu is anchored to the logo view and offset by negative dip150; the reference is
		// kept so later handlers can dismiss it.
		_mnu=ContextMenu.Show(this, R.id.llLogo, R.layout.menufmpmobileactivity, 
									-(int)(getResources().getDimension(R.dimen.dip150)));
		
		// The settings Dropbox button lives in the menu's content view, so its state is set each
		// time the menu opens.
		HandleSettingsDropboxButton( (Button) _mnu.getContentView().findViewById(R.id.btnSettingsDropbox) );
	}
	
	private void dismissContextMenu() {
		if(_mnu != null) {
			_mnu.Dismiss();
			_mnu = null;
		}
	}
	
	public void onClickAbout(View view) {
		
		dismissContextMenu();
		
		 Intent mainIntent;
         mainIntent = new Intent(this, About.class);
   	     startActivityForResult(mainIntent, 100);
	}
	
	public void onClickLogout(View view) {
		
		dismissContextMenu();
		
		// Check for untransmitted data
		 FMPDatabase db = new FMPDatabase(this);
		 // With untransmitted data, a company setting can block logout entirely; otherwise the
		 // user must confirm. Logout(false) keeps the database and stored serial number.
		 if (db.UserHasUntransmittedData()) {
			if(Utility.CompanySettings(this).getBoolean("PreventLogoutWithUntransmittedData", false)){
				Utility.ShowAlert(this, "Untransmitted Data", "You cannot logout until you have transmitted all your data.");
				return;
			}
			else{
		 		// Show an alert
				 AlertDialog.Builder builder = new AlertDialog.Builder(FMPMobileActivity.this);
				 builder.setTitle("Untransmitted Data");
				 builder.setMessage("If you log in as another user, any untransmitted data will be lost. Do you want to continue to logout?");
				 builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {				     
						// Logout
						Utility.Vibrate(FMPMobileActivity.this);
						Logout(false);
					}
				 });

				builder.setNegativeButton("No", null);
				
				builder.show();
			}
		 } else {
			 //Logout
			 Logout(false);
		 }

	}
	
	public void onClickReloadData(View view) {
		
		dismissContextMenu();

        // Build the dialog
	   	 AlertDialog.Builder builder = new AlertDialog.Builder(FMPMobileActivity.this);
	   	 builder.setTitle("Reload all Data?");
	   	 builder.setMessage("You are about to reload data.  " +
	   	 "\r\n\r\n" +
			"Do you want to keep any untransmitted data on the device?");

     	 // "Yes" reloads and keeps untransmitted data, "No" reloads and discards it; both show
     	 // errors and include graph data.
     	 builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				     
				// Reload data, keep untransmitted data
		        Utility.Vibrate(FMPMobileActivity.this);
		        CheckForUpdates(true, true, true, true);
			}
	     });
	   	 
	   	 builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int which) {				     
	   			// Reload data, clear untransmitted
		        Utility.Vibrate(FMPMobileActivity.this);
		        CheckForUpdates(true, true, true, false);
	   		}
	   	 });
	   	 
	   	 builder.setCancelable(true);
	   	 
	   	 builder.setNegativeButton("Cancel", null);
	   	 
		 // Show the dialog
		 builder.show();	   	 

	}
	
	public void onClickClose(View view) {
		
		dismissContextMenu();
		
       // Finishing the main menu closes the screen; onDestroy then stops any running service.
       finish();
	}
	
	public void onClickSQLViewer(View view) {
		if (!Utility.AllowClick())
		{
			return;
		}
        Intent mainIntent;
        mainIntent = new Intent(this, SQLViewer.class);
  	     startActivityForResult(mainIntent, 100);
	}	
	
	public void onClickCheckForUpdates(View view) {
		if (!Utility.AllowClick()) {
			return;
		}

		CheckForUpdates(true, true, false, false);
	}
	
	public void onClickDataEntry(View view) {
		if (!Utility.AllowClick()) {
			return;
		}
		
    		Utility.Vibrate(this);
    		LoadDataEntry();

	}
	
	public void UpdateProject() {
		 SharedPreferences settings = Utility.GlobalSettings(this);
		 SharedPreferences cSettings = Utility.CompanySettings(this);
			 
		 // Get last selected project
		 _project = cSettings.getString("ProjectID", "");		
	}
	
	/**
	 * Also called when the crew screen returns RESULT_OK, so choosing a crew leads straight into
	 * data entry.
	 */
	public void LoadDataEntry() {
		  Intent mainIntent = new Intent(this, DataEntry.class);
		  mainIntent.putExtra("project", _project);
		  mainIntent.putExtra("foreman", _userName);
		  startActivityForResult(mainIntent,SELECT_DATAENTRY);	
	}
	
	static Date _crewDate;
	
	public void onClickCrew(View view) {
		if (!Utility.AllowClick()) {
			return;
		}
		
		Utility.Vibrate(this);
		// Defaults the diary date to now when data entry has none; the crew date refers to the
		// same Date object.
		if (DataEntry._diaryDate==null) {
			DataEntry._diaryDate = new Date();
		}
		_crewDate = DataEntry._diaryDate;
		LoadCrew();
	}
	
	public void SetCrewDate(Date crewDate) {
		_crewDate = crewDate;
	}

	public void LoadCrew() {
		Intent mainIntent = new Intent(this, Crew.class);		
		mainIntent.putExtra("project", _project);
		startActivityForResult(mainIntent,SELECT_CREW);
	}
	
	public void onClickMaintenance(View view){
		if (!Utility.AllowClick()) {
			return;
		}

		Utility.Vibrate(this);

		// Held in a field so onActivityResult and onDestroy can stop it; starting Haul afterwards
		// replaces this reference. On API 31+ a refused foreground start is ignored and the screen
		// still opens; API 26 to 30 use startForegroundService, older versions startService.
		serviceIntent = new Intent(this, MaintenanceService.class);
		if(Build.VERSION.SDK_INT >= 31) {
			try {
				startForegroundService(serviceIntent);
			}
			catch (ForegroundServiceStartNotAllowedException ignored) {}
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			startForegroundService(serviceIntent);
		else
			startService(serviceIntent);


		// Its result returns as SELECT_MAINTENANCE, which stops the service started above.
		Intent mainIntent = new Intent(this, Maintenance.class);
		startActivityForResult(mainIntent, SELECT_MAINTENANCE);
	}
	
	public void onClickDispatch(View view) {
		if (!Utility.AllowClick()) {
			return;
		}
		
		Utility.Vibrate(this);
		Intent mainIntent = new Intent(this, Dispatch.class);
		mainIntent.putExtra("foreman", _userName);
		startActivityForResult(mainIntent, SELECT_DISPATCH);	
	}
	
	public void onClickHaul(View view) {
		if (!Utility.AllowClick()) {
			return;
		}
		
		Utility.Vibrate(this);

		// Same start rules as the maintenance service; the result returns as SELECT_HAUL, which
		// stops this service.
		serviceIntent = new Intent(this, HaulService.class);
		if(Build.VERSION.SDK_INT >= 31) {
			try {
				startForegroundService(serviceIntent);
			}
			catch (ForegroundServiceStartNotAllowedException ignored) {}
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			startForegroundService(serviceIntent);
		else
			startService(serviceIntent);
		
		Intent mainIntent = new Intent(this, Haul.class);
		startActivityForResult(mainIntent,SELECT_HAUL);
	}
	
	public void onClickProjectEquipment(View view) {
		if (!Utility.AllowClick()) {
			return;
		}
		
		Utility.Vibrate(this);
		Intent mainIntent = new Intent(this, ProjectEquipment.class);
		mainIntent.putExtra("project", _project);
		startActivityForResult(mainIntent, PROJECT_EQUIPMENT);	
	}

	public void onClickProjectMenu(View view) {
		if (!Utility.AllowClick()) {
			return;
		}
		
		Utility.Vibrate(this);
		Intent mainIntent = new Intent(this, ProjectMenu.class);
		startActivityForResult(mainIntent, PROJECT_MENU);	
	}	
	
	/**
	 * Loads projects and returns false, with an error that leads to logout, when there are none. A
	 * stored project not in the list falls back to the first entry: stored "Old~3" with list
	 * ["A~1","B~2"] selects "A~1". It then toggles menu buttons from per-customer preferences,
	 * copies maintenance rights into company settings and updates the refresh icon.
	 */
	public boolean InitProjectSpinner() {		
		 // Initialize object
		 FMPDatabase db = new FMPDatabase(this);	 
		 
		// Populate the project drop down
		 _lstProject = db.PopulateProjects();		 
		 _lstProject = db.PopulateProjects();
			
		 if (_lstProject==null || _lstProject.length==0) {
			Utility.ShowError(this, "User has no projects.", "Please log in as a different user.", LOGOUT_AFTER_ERROR, false);
		 	return false;
		 } 
		 
		 // Matching is by exact string, so the stored key must match the list entry exactly,
		 // separator included.
		 Vector<String> l = new Vector<String>();
		 Collections.addAll(l, _lstProject);
		 if (!l.contains(_project)) {		 
			 _project = _lstProject[0];
		 }
		 
		 db.SetProjectInfo(_project);
		 
		 Button btnProject = (Button) findViewById(R.id.projectspinner);
		 btnProject.setText(_project);
	
		 // Preferences file named by the customer ID, separate from Utility.GlobalSettings and
		 // Utility.CompanySettings.
		 SharedPreferences dbSettings = getSharedPreferences(_customerID, Context.MODE_PRIVATE);
		 
		 Button btnDispatch = (Button)findViewById(R.id.btnDispatch);
		 if(dbSettings.getBoolean("IsDriver", false))
		 	btnDispatch.setVisibility(View.VISIBLE);
		 else
			btnDispatch.setVisibility(View.GONE);
		 
		 // Save maintenance rights to company settings
		 try {
			 SharedPreferences.Editor maintenanceSet = Utility.CompanySettings(this).edit();
			 // An empty or malformed options string is read as an empty object, so every right
			 // below is reset.
			 JSONObject maintenanceObject;
			 try {
				 maintenanceObject = new JSONObject(dbSettings.getString("MaintenanceOptions",  ""));
			 } catch (Exception ex) {
				 maintenanceObject = new JSONObject();
			 }
			 // Each right is written on every call, either from the options object or as false (an
			 // empty string for the URL), so values from an earlier customer do not remain.
			 if(maintenanceObject.has("chkMechanicsNewWorkOrders"))
				 maintenanceSet.putBoolean("canMechanicsNewWorkOrders", maintenanceObject.getBoolean("chkMechanicsNewWorkOrders"));
			 else
				 maintenanceSet.putBoolean("canMechanicsNewWorkOrders", false);
			 if(maintenanceObject.has("chkMechanicsWOfromTriggers"))
				 maintenanceSet.putBoolean("canMechanicsWOfromTriggers", maintenanceObject.getBoolean("chkMechanicsWOfromTriggers"));
			 else
				 maintenanceSet.putBoolean("canMechanicsWOfromTriggers", false);
			 if(maintenanceObject.has("chkMechanicsWOfromRequests"))
				 maintenanceSet.putBoolean("canMechanicsWOfromRequests", maintenanceObject.getBoolean("chkMechanicsWOfromRequests"));
			 else
				 maintenanceSet.putBoolean("canMechanicsWOfromRequests", false);
			 if(maintenanceObject.has("chkMechanicsWarrantyStatus"))
				 maintenanceSet.putBoolean("canMechanicsWarrantyStatus", maintenanceObject.getBoolean("chkMechanicsWarrantyStatus"));
			 else
				 maintenanceSet.putBoolean("canMechanicsWarrantyStatus", false);
			 if(maintenanceObject.has("chkMechanicsLicenseStatus"))
				 maintenanceSet.putBoolean("canMechanicsLicenseStatus", maintenanceObject.getBoolean("chkMechanicsLicenseStatus"));
			 else
				 maintenanceSet.putBoolean("canMechanicsLicenseStatus", false);
			 if(maintenanceObject.has("chkMechanicsAddNewWOItems"))
				 maintenanceSet.putBoolean("canMechanicsAddNewWOItems", maintenanceObject.getBoolean("chkMechanicsAddNewWOItems"));
			 else
				 maintenanceSet.putBoolean("canMechanicsAddNewWOItems", false);
			 if(maintenanceObject.has("chkMechanicsEquipmentDetail"))
				 maintenanceSet.putBoolean("canMechanicsEquipmentDetail", maintenanceObject.getBoolean("chkMechanicsEquipmentDetail"));
			 else
				 maintenanceSet.putBoolean("canMechanicsEquipmentDetail", false);

			 if(maintenanceObject.has("chkAllowVendors"))
				 maintenanceSet.putBoolean("canAllowVendors", maintenanceObject.getBoolean("chkAllowVendors"));
			 else
				 maintenanceSet.putBoolean("canAllowVendors", false);
			 if(maintenanceObject.has("chkAllowMultipleMechanics"))
				 maintenanceSet.putBoolean("canAllowMultipleMechanics", maintenanceObject.getBoolean("chkAllowMultipleMechanics"));
			 else
				 maintenanceSet.putBoolean("canAllowMultipleMechanics", false);
			 if(maintenanceObject.has("txtRequestLink"))
				 maintenanceSet.putString("MaintenanceRequestsURL", maintenanceObject.getString("txtRequestLink"));
			 else
			 	 maintenanceSet.putString("MaintenanceRequestsURL", "");

			 // apply writes the values to memory at once and to disk in the background.
			 maintenanceSet.apply();
		 } catch (Exception e) {
			 // If a value cannot be read as the expected type, getBoolean or getString throws and
			 // apply is skipped, leaving the earlier rights in place.
			 Log.d(this.toString(), "maintenanceOptions exception: " + e);
		 }

		// Both the switch and the URL are read from the per-customer preferences, not from the
		// company settings written above.
		boolean EnableMaintenanceRequests = dbSettings.getBoolean("EnableMaintenanceRequests", false);
		final String MaintenanceRequestsURL = dbSettings.getString("MaintenanceRequestsURL", "");
		Button btnMaintenanceRequest = (Button)findViewById(R.id.btnMaintenanceRequest);
		// The button opens the URL with ACTION_VIEW, usually in a browser; it is hidden when
		// requests are disabled or the URL is empty.
		if(EnableMaintenanceRequests && !"".equals(MaintenanceRequestsURL))
			btnMaintenanceRequest.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MaintenanceRequestsURL))));
		else
			btnMaintenanceRequest.setVisibility(View.GONE);

		Button btnHaul = (Button)findViewById(R.id.btnHaul);
		if(dbSettings.getBoolean("IsHaul", false))
			btnHaul.setVisibility(View.VISIBLE);
		else
			btnHaul.setVisibility(View.GONE);

		Button btnMaintenance = (Button)findViewById(R.id.btnMaintenance);
		if(dbSettings.getBoolean("IsMaintenance", false))
			btnMaintenance.setVisibility(View.VISIBLE);
		else
			btnMaintenance.setVisibility(View.GONE);
		 
		Button btnDataEntry = (Button) findViewById(R.id.btnDataEntry);
		// QUERY DIARY CUSTOM BUTTONS
		boolean[] enabledDiaryButtons = db.PopulateEnabledDiaryButtons();
		if(enabledDiaryButtons[0] ||
			enabledDiaryButtons[1] ||
			enabledDiaryButtons[2] ||
			enabledDiaryButtons[3] ||
			enabledDiaryButtons[4] ||
			enabledDiaryButtons[5])
				btnDataEntry.setVisibility(View.VISIBLE);
		else
				btnDataEntry.setVisibility(View.GONE);
				
		 
		// QUERY PROJECT CUSTOM BUTTONS
		boolean[] enabledProjectButtons = db.PopulateEnabledProjectButtons();  
		// Indexes 0 to 4 are checked, so this array must hold at least five entries.
		Button btnProjectMenu = (Button) findViewById(R.id.btnProjectMenu);
		if(	enabledProjectButtons[1] ||
			enabledProjectButtons[2] ||
			enabledProjectButtons[3] ||
			enabledProjectButtons[4] ||
			enabledProjectButtons[0] ) 
				btnProjectMenu.setVisibility(View.VISIBLE);
		else
				btnProjectMenu.setVisibility(View.GONE);
			
		// Show company messages
		Utility.ShowCompanyMessages(this);
		
		// Set the check for updates button image
		SetCheckForUpdatesIcon();
		
	   return true;	
	}

	/**
	 * A result code of -2 from any child screen shows an alert whose OK button logs out and clears
	 * data, and processing below continues. _project is reloaded from company settings first
	 * because child screens may change it. Data entry, project menu and a non-OK crew result fall
	 * through to the tail, which refreshes the update flag, checks sync and rebuilds the project
	 * list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode==-2) { // foreman is not active
			Utility.ShowAlert(FMPMobileActivity.this, "Foreman Not Active", "Foreman is no longer active.", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						Logout(true);
					}
			});
		}
		 
		SharedPreferences settings = Utility.GlobalSettings(this);
		SharedPreferences cSettings = Utility.CompanySettings(this);
		_project = cSettings.getString("ProjectID", "");			
		
		super.onActivityResult(requestCode, resultCode, data);
        // Both request codes skip every branch and continue to the shared tail below.
        if (requestCode == SELECT_DATAENTRY || requestCode == PROJECT_MENU) {
        } else if (requestCode == DEMO) {	 
    		// Demo accepted: an empty serial goes on to Login; otherwise the schema is verified
    		// and updates are checked without showing errors. A cancelled demo closes the app.
    		if (resultCode==RESULT_OK) {  
    			if (settings.getString("SerialNumber", "").length()==0) {
    	  			Intent mainIntent = new Intent(this,Login.class);
    	  			startActivityForResult(mainIntent,LOGIN);   			
    			} else {
    	 			// Verify the database schema
    	 			VerifyDatabase();
    	 			
    	 			// No longer need to verify database
    				_verifyDatabaseNeeded=false;
    	 			
    	 			// Check for updates
    	 			CheckForUpdates(false, true, false, false);   				
    			}
    		} else {
		    	this.finish();
    		}
    		return;
          
        } else if (requestCode == LOGIN) {
		    // After login the old project label is cleared, the schema is verified, and an update
		    // check that shows errors runs; its handler then rebuilds the project list or calls
		    // Init.
		    if (resultCode==RESULT_OK) {  
		    	
		 		// Clear project name
		 		((Button) findViewById(R.id.projectspinner)).setText("");
		 	
	 			// Verify the database schema
	 			VerifyDatabase();
	 			
	 			// No longer need to verify database
				_verifyDatabaseNeeded=false;
			
		    	
	    		// Check for updates
	    		CheckForUpdates(true, true, false, false); 		    		
		    					  				 		   
								
		 		// Display customer name
		 		((TextView)findViewById(R.id.txtCustomerName)).setText(settings.getString("CustomerName", ""));
		 		
		 		 // Display current user
		 		_userName = settings.getString("UserName", "");
		 		((TextView)findViewById(R.id.currentuser)).setText(_userName);	    
		    	
	    	} else {
		    	// Cancelling login returns to the Demo screen when the serial is empty or
		    	// "FMPDEMO"; otherwise the app closes.
		    	if (settings.getString("SerialNumber", "").equalsIgnoreCase("FMPDEMO") || 
		    			settings.getString("SerialNumber", "").length()==0) 
		    	{
		  			Intent mainIntent = new Intent(this,Demo.class);
		  			startActivityForResult(mainIntent,DEMO);			    		
		    	} else {
		    		 this.finish();
		    	}	    		
	    	}  		
		    
		    return;
        } else if (requestCode == LOGOUT_AFTER_ERROR) {
			 // Reached from the "no projects" error dialog; logs out and clears data.
			 Logout(true);
			 return;
        } else if (requestCode == SELECT_PROJECT) {
        	if (resultCode == RESULT_OK){    		
        		// Restores the stored "~" form from the picker's " ~ " text, for example "Main St
        		// ~ 12" becomes "Main St~12". A RESULT_OK reply must carry the selectedProject
        		// extra.
        		_project = data.getExtras().getString("selectedProject").toString().replace(" ~ ", "~");
        		Button btnProject = (Button)findViewById(R.id.projectspinner);
        		btnProject.setText(_project);
        		
        		// Save selected project in settings
        		try {
        			new FMPDatabase(this).SetProjectInfo(_project);
    			} catch (Exception e) {
    				Utility.HandleException(this, e, "Selecting Project", true);
    			}       		        		
        	}
        	return;
        } else if (requestCode == SELECT_CREW) {
        	if (resultCode == RESULT_OK){
        		// Crew accepted goes straight to data entry; any other result falls through to the
        		// shared tail.
        		LoadDataEntry();
        		return;
        	}
        } else if (requestCode == SELECT_HAUL || requestCode ==  SELECT_MAINTENANCE) {
        	// Stops the service started by onClickHaul or onClickMaintenance once its screen
        	// returns.
        	if(serviceIntent != null)
        		stopService(serviceIntent);
        	return;
        } else if(requestCode == SELECT_DROPBOX){
        	return;
        } else {
        	// Check if data needs to be transferred
        	CheckIfSyncNeeded();
        	return;
        }
		 
		 // Check for updates
        _updatesAvailable = cSettings.getBoolean("UpdatesAvailable", false);
        CheckIfSyncNeeded();
	        
        InitProjectSpinner();
	}	
	
	static String _userName = "";
	
	private void VerifyDatabase() {
		// Initialize object
		 FMPDatabase db = new FMPDatabase(this); 		
	
		// Verify the database schema
		 db.VerifyDatabase();		
	}
	
	
	/**
	 * With clearData the database is cleared and re-verified and the serial, customer and employee
	 * IDs are blanked; LoggedIn is cleared either way. Because apply updates memory at once,
	 * Logout(true) reads an empty serial and opens Login, while Logout(false) with serial
	 * "FMPDEMO" opens Demo.
	 */
	public void Logout(boolean clearData) {
		
		 // Initialize object	
		 if (clearData) {
			 FMPDatabase db = new FMPDatabase(this); 
			 db.ClearDatabase(false, false);
			 db.VerifyDatabase();
		 } 
		 
		 // Get global settings
		 SharedPreferences settings = Utility.GlobalSettings(this);
		 SharedPreferences.Editor ed = settings.edit();
		 
		 if (clearData) {	 
			 ed.putString("SerialNumber", "");
			 ed.putString("CustomerID", "");
			 ed.putString("EmployeeID", "");
		 }
		 ed.putBoolean("LoggedIn", false);
		 ed.apply();
		 
     	if (settings.getString("SerialNumber", "").equalsIgnoreCase("FMPDEMO")) 
  	  	{
  	  		Intent mainIntent = new Intent(this,Demo.class);
  		    startActivityForResult(mainIntent,DEMO);			    		
  	  	} else {
  		    Intent mainIntent = new Intent(this,Login.class);
  		    startActivityForResult(mainIntent,LOGIN);
  	  	}
	}
	
	/**
	 * Check for updates and update the local database. 
	 * 
	 * @param showError Specifies whether or not to show the user any errors
	 * @param includeGraphData Specifies whether to include graphics data
	 * @param reloadData Specifies whether to reload the data
	 * @param keepUntransmittedData Specifies whether to keep untransmitted data when reloading
	 */
	private void CheckForUpdates(boolean showError, boolean includeGraphData, boolean reloadData, boolean keepUntransmittedData) {
		
			// The version check is skipped on automatic retries, which begin with the previous
			// result still "Deadlock" or "SocketException".
			if(!"Deadlock".equals(_checkForUpdatesResult) && !"SocketException".equals(_checkForUpdatesResult))
				Utility.CheckVersion(this);
			
			// Arguments are stored so the handler's delayed retry can repeat the same request.
			_showError = showError;
			_includeGraphData = includeGraphData;
			_reloadData = reloadData;
			_keepUntransmittedData = keepUntransmittedData;
		
		// On a retry the dialog is still open and is reused; its title depends on reloadData only
		// when it is first created.
		if (_pdCheckForUpdates==null) {
			if (reloadData) {
				_pdCheckForUpdates = KeepInForegroundProgressDialog.show(
					  FMPMobileActivity.this, "Reloading..",
					  "Reloading all Data");
			} else {
				_pdCheckForUpdates = KeepInForegroundProgressDialog.show(
					  FMPMobileActivity.this, "Updating..",
					  "Checking for Updates");
			}	
		}
		
		// A fresh thread is started for every attempt, including each retry.
		_foremanLoggedOut = false;
		new Thread(new Runnable() {
    		public void run() {
				
				// This guard only trips once the handler has pushed the counter to
				// MAX_DEADLOCK_TRIES. This branch posts to handlerCheckForUpdates, which resets
				// the counter, closes the dialog and shows the error.
				if(_deadlockCounter < MAX_DEADLOCK_TRIES) {
					try {
						// Each attempt runs on a new thread, so preparing a Looper here is done
						// once per thread.
						Looper.prepare();
						FMPDatabase db = new FMPDatabase(FMPMobileActivity.this);
						_checkForUpdatesNotifications = null;
						// A non-null result marks success and resets the counter; other transfers
						// are then sent, and if any data moved a second check runs without graph
						// data.
						_checkForUpdatesNotifications = db.CheckForUpdates(includeGraphData, reloadData, keepUntransmittedData);
						if(_checkForUpdatesNotifications != null){
							if (db.TransferOtherData().DataTransferred()) {
								db.CheckForUpdates(true, false, false);
							}
							_deadlockCounter = 0;
							_checkForUpdatesResult = "Success";
						}
	  					
					} catch (InterruptedException ex) { 
	  					// Do nothing
					} catch (Exception ex) {
						// Failures are sorted by message text: any message containing "deadlock"
						// (any case), or "software caused connection abort" from anything but
						// UnknownHostException, is marked retryable; anything else resets the
						// counter and is reported.
						if(ex.getMessage() != null && ex.getMessage().toLowerCase().contains("deadlock")){
							_checkForUpdatesResult = "Deadlock";
						} else if(!(ex instanceof UnknownHostException) &&
								ex.getMessage() != null &&
								ex.getMessage().toLowerCase().contains("software caused connection abort")) {
							// Socket exception
							_checkForUpdatesResult = "SocketException";
						} else {
							_deadlockCounter = 0;
							_checkForUpdatesResult = Utility.HandleException(FMPMobileActivity.this, ex, "checking for updates", showError);
							// An unknown host during a database upgrade closes the activity; the
							// handler then sees _upgradeDatabaseFailed and returns early.
							if (ex instanceof UnknownHostException) {
								if (_upgradeDatabase) {
									_upgradeDatabaseFailed = true;
									finish();	// Just exit!
								}
							}
						}
	  				}  					
  					finally {
  						// The handler is always notified, even after an InterruptedException, so
  						// the dialog is always handled.
  						handlerCheckForUpdates.sendEmptyMessage(0);
  					}
  					
	        	}
				else {
					handlerCheckForUpdates.sendEmptyMessage(0);
				}
    		}
    	}).start();	
	}
	
	/**
	 * Receives the worker's message, then retries, reports an error or finishes the update and
	 * refreshes the menu.
	 */
	private SafeHandler handlerCheckForUpdates = new SafeHandler(this) {
		public void handleMessage(Message msg) {
			// Set to false only when a retry is scheduled, so the finally block keeps the dialog
			// and upgrade flags for the next attempt.
			boolean exit = true;
			try {
				if (_upgradeDatabaseFailed) {
					return;
				} else if("Deadlock".equals(_checkForUpdatesResult) || "SocketException".equals(_checkForUpdatesResult)){
					// With a limit of 5, failures raise the counter from 0 to 5 and schedule five
					// retries; the fifth retry's thread finds 5 and skips work, so this check
					// fails, the counter is reset and the error is shown.
					if (_deadlockCounter < MAX_DEADLOCK_TRIES) {
						_deadlockCounter++;
						// The warning text is formatted with the current attempt and the limit,
						// for example 2 and 5.
						String warning = String.format(FMPMobileActivity.this.getString(R.string.checkForUpdatesDeadlockDialogWarning),
								_deadlockCounter, MAX_DEADLOCK_TRIES);
						if (_pdCheckForUpdates != null) {
							_pdCheckForUpdates.setMessage(warning);
						} else {
							_pdCheckForUpdates = KeepInForegroundProgressDialog.show(
								FMPMobileActivity.this, "Updating...", warning);
						}
						Log.d(FMPMobileActivity.this.toString(), warning);
						
						// Retry after a short wait, keeping the progress dialog open
						exit = false;
						// Retries after 5 × 1000 = 5000 ms with the stored arguments.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								CheckForUpdates(_showError, _includeGraphData, _reloadData, _keepUntransmittedData);
							}
						}, DEADLOCK_WAIT_TIME * 1000L);
					} else {
						_deadlockCounter = 0;
						if (_pdCheckForUpdates != null) {
							_pdCheckForUpdates.dismiss();
							_pdCheckForUpdates = null;
						}
						Utility.ShowError(this.Parent(), "Check For Updates Error", "There was an error checking for updates. Please try again.", false);
					}
				}
				else {
					
					// Success or a non-retryable error: any notifications are shown, the updates
					// flag is cleared and saved, and a sync check runs only when there were
					// notifications.
					if(_checkForUpdatesNotifications != null && _checkForUpdatesNotifications.length > 0){
			    		Utility.ShowError(this.Parent(), "Check for Updates", _checkForUpdatesNotifications, false);		
					}
					
					// Clear the updates available flag
			    	_updatesAvailable = false; 
		    		
		    		// Get company shared preferences
		    		SharedPreferences cs = Utility.CompanySettings(this.Parent());
		    		
		    		// Save the updates available flag in company preferences
		    		 SharedPreferences.Editor ed = cs.edit();    		 
					 ed.putBoolean("UpdatesAvailable", _updatesAvailable);
					 ed.apply();
					 
					 // Check if data needs to be transferred
					 if (_checkForUpdatesNotifications!=null && _checkForUpdatesNotifications.length>0) {
		    		 	CheckIfSyncNeeded();
					 }
		    		 
					 // Init(false) completes a first Init that returned early for login or demo;
					 // otherwise only the project list is rebuilt, unless the foreman was logged
					 // out during the check.
					 if (!_initialized) {
					 	Init(false);
					 } else {
					 	if (!_foremanLoggedOut) {
						   InitProjectSpinner();
					 	} 
					 }
				}
			} catch (Exception e) {
				Utility.HandleException(FMPMobileActivity.this, e, "Checking for Updates", true);	
			} finally {
				// Cleanup runs on every path except a scheduled retry, including the early return
				// for a failed upgrade.
				if (exit) {
					if (_pdCheckForUpdates!=null) {
			        	_pdCheckForUpdates.dismiss();
			        	_pdCheckForUpdates = null;
			        }					 
			        _upgradeDatabase = false;
			        _upgradeDatabaseFailed = false;
				}
			}	
		}
	};	
	
	/**
	 * Runs only when an employee ID is stored. The flag's value before the check is captured, so
	 * the message sent is 1 when it was already true and 0 otherwise; local pending data sets the
	 * flag at once, and otherwise a worker thread asks the web service.
	 */
	private void CheckIfSyncNeeded() {
		
		if (!Utility.GlobalSettings(this).getString("EmployeeID", "").equals("")) {
			
			final boolean updatesAva = _updatesAvailable;
			
			// First check local database for data that needs to be transferred
			FMPDatabase db = new FMPDatabase(this);
			// Evaluation stops at the first true condition, so later database queries are skipped
			// once one finds pending data.
			if (_updatesAvailable || 
				db.CheckForDataToTransferDispatch() ||
				db.CheckForDataToTransferHaul() ||
				db.CheckForDataToTransferDispatchEquipmentRequests() ||
				db.CheckForDataToTransferContacts()) {
				_updatesAvailable=true;
				// Indicate updates available
				handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAva ? 1 : 0);
			} else {
				
				new Thread(new Runnable() {
			    		public void run() {

							try {
								Looper.prepare();
								WebServices ws = new WebServices(FMPMobileActivity.this);
								// If the call throws, the exception is reported silently and
								// _updatesAvailable keeps its value.
								_updatesAvailable = ws.CheckForAvailableUpdates();
							} catch (Exception e) {
								Utility.HandleException(FMPMobileActivity.this, e, "checking if sync needed", false);
							} finally {
			    				handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAva ? 1 : 0);
							}
			  				
		        		}
		    	}).start();	
			}
			
		}
	}
	
	private SafeHandler handlerCheckIfSyncNeeded = new SafeHandler(this) {
		public void handleMessage(Message msg) {
			// Message 0 means the flag was false before the check, so the toast and vibration
			// happen only when it turns from false to true.
			if (msg.what == 0) { // Not already ready before? Show alert.
				if(_updatesAvailable){
					Utility.Vibrate(FMPMobileActivity.this);
	    			Toast.makeText(this.Parent(), "Ready to Sync data.", Toast.LENGTH_LONG).show();
	    		}
			}
    		
    		// Get company shared preferences
    		SharedPreferences cs = Utility.CompanySettings(this.Parent());
    		
    		// Save the updates available flag in company preferences
    		 SharedPreferences.Editor ed = cs.edit();    		 
			 // The flag is saved on every check so the next Init reads the same state.
			 ed.putBoolean("UpdatesAvailable", _updatesAvailable);
			 ed.apply();
				
				SetCheckForUpdatesIcon();
		}
	};	
	
	/**
	 * A red refresh icon marks pending updates. Bounds are set to a dip50 square because
	 * setCompoundDrawables uses the drawable's own bounds.
	 */
	private void SetCheckForUpdatesIcon() {
		// Set the icon
		Button btnCheckForUpdates = (Button)findViewById(R.id.btnCheckForUpdates);  
		Drawable icon = this.getResources().getDrawable(R.drawable.refresh40);
		if (_updatesAvailable) {
			icon = this.getResources().getDrawable(R.drawable.refreshred40);
		}

		icon.setBounds( 0, 0, 
			(int)this.getResources().getDimension(R.dimen.dip50), 
			(int)this.getResources().getDimension(R.dimen.dip50));
		btnCheckForUpdates.setCompoundDrawables(icon, null, null, null);
	}
	
    /**
     * Register with Notification Hubs.
     */
    public void registerWithNotificationHubs()
    {
        // The registration service starts only when Google Play Services reports success.
        if (checkPlayServices()) { // Start IntentService to register this application.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }
    
    /**
     * A user-fixable problem shows the Play Services dialog with request code 9000, whose result
     * reaches the final else branch of onActivityResult; any other problem shows a toast and
     * closes the activity. Both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, "This device is not supported by Google Play Services.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

	/**
	 * Returns this activity itself.
	 */
	public Activity get() {
		return this;
	}

}
