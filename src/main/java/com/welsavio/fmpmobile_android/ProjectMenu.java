package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Vector;

/**
 * Project menu screen. It shows the selected project, turns on the project buttons the customer
 * data allows, and runs the check for updates on a worker thread, retrying when the server reports
 * a deadlock.
 */
public class ProjectMenu extends Activity {

	final int SELECT_IMAGES = 111; // images selection
	final int SELECT_CONTACTS = 222; // contacts selection
	final int SELECT_COSTCODES = 333; // cost codes selection
	final int PROJECT_STATUS = 777; // project status selection
	final int PROJECT_OWNER = 888; // project owner selection
	final int SELECT_PROJECT = 1111; // The identifier for calling the select project page

	private String[] _lstProject = null;

	/**
	 * Static, so the value is shared by all instances of this screen. Only the part before the
	 * first "~" is sent to SelectProject.
	 */
	static String _project = "";
	private String _customerID;
	
	protected KeepInForegroundProgressDialog _pdCheckForUpdates = null;
	private boolean _showError = false;
	private boolean _includeGraphData = false;
	private boolean _reloadData = false;
	private boolean _keepUntransmittedData = false;
	private String _checkForUpdatesResult = "";
	
	private final int MAX_DEADLOCK_TRIES = 5;
	/**
	 * With the default of 5 tries, each retry waits 5 * 1000 = 5000 ms.
	 */
	private final int DEADLOCK_WAIT_TIME = 5; // seconds
	private int _deadlockCounter = 0;

	private String[] _checkForUpdatesNotifications = null;
	private boolean _updatesAvailable = false;
	
	/**
	 * Set true in onStart and onResume, and false in onPause and onStop.
	 */
	public static Boolean isVisible = false;
	
	/**
	 * Stays false when Init() returns early because the project list was empty. An exception
	 * inside Init() still leaves it true. The update handler calls Init() again while it is false.
	 */
	private boolean _initialized = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().hide();
		setContentView(R.layout.projectmenu);
		
		// This must run before Init(). Init() then reassigns both fields from preferences and the
		// database.
		RestoreInstanceState(savedInstanceState);
		
		Init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArray("lstProject", _lstProject);
		outState.putString("customerID", _customerID);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Fields already set are left alone. Only keys present in the bundle are read.
	 */
	private void RestoreInstanceState(Bundle savedInstanceState) {
		// Restore previously stored values if they are not already set
		if(_lstProject == null && savedInstanceState != null && savedInstanceState.containsKey("lstProject"))
			_lstProject = savedInstanceState.getStringArray("lstProject");
		if(_customerID == null && savedInstanceState != null && savedInstanceState.containsKey("customerID"))
			_customerID = savedInstanceState.getString("customerID");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismiss the progress dialog so it does not outlive this activity's window.
		if (_pdCheckForUpdates != null) {
			_pdCheckForUpdates.dismiss();
			_pdCheckForUpdates = null;
		}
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
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}
	
	/**
	 * Reads the saved project, customer and update flag, then builds the project button. If the
	 * project list is empty, the activity finishes and the sync check is skipped.
	 */
	private void Init() {
		try {
			SharedPreferences prefsGlobal = Utility.GlobalSettings(this);
			SharedPreferences prefsCompany = Utility.CompanySettings(this);
			_project = prefsCompany.getString("ProjectID", "");
			_customerID = prefsGlobal.getString("CustomerID", "");
			_updatesAvailable = prefsCompany.getBoolean("UpdatesAvailable", false);
			
			// Show the customer name
			TextView txt = findViewById(R.id.txtCustomerName);
			txt.setText(prefsGlobal.getString("CustomerName", ""));
			
			// False means InitProjectSpinner() has already called finish().
			if (!InitProjectSpinner())
				return;
			
			CheckIfSyncNeeded();
			
			// Keep the keyboard hidden by default
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		catch(Exception ex) {
			Utility.HandleException(this, ex, "Initializing Project Menu", true);
		}
		_initialized = true;
	}
	
	public void onClickSelectProject(View v) {
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(this);
		Intent intent = new Intent(this, SelectProject.class);
		// Only the ID part is passed, e.g. "1001~Main St" gives "1001". A value with no "~" is
		// passed whole.
		intent.putExtra("selectedProject", _project.split("~")[0]);
		startActivityForResult(intent, SELECT_PROJECT);
	}

	// This method is called when the user clicks the 'check for updates' button
	public void onClickCheckForUpdates(View v) {
		if (!Utility.AllowClick())
			return;

		CheckForUpdates(true, true, false, false);
	}
	
	// This method is called when the user clicks the 'Project Images' button
	public void onClickProjectImages(View v) {
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(this);
		
		Intent intent = new Intent(this, Images.class);
		intent.putExtra("project", _project);
		startActivityForResult(intent, SELECT_IMAGES);
	}
	
	// This method is called when the user clicks the 'Project Contacts' button
	public void onClickProjectContacts(View v) {
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(this);
		
		Intent intent = new Intent(this, ContactList.class);
		intent.putExtra("project", _project);
		startActivityForResult(intent, SELECT_CONTACTS);
	}
	
	// This method is called when the user clicks the 'Project Cost Codes' button
	public void onClickProjectCostCodes(View v) {
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(this);
		
		Intent intent = new Intent(this, CostCodes.class);
		intent.putExtra("project", _project);
		startActivityForResult(intent, SELECT_COSTCODES);
	}
	
	// This method is called when the user clicks the 'Project Status' button
	public void onClickProjectStatus(View v) {
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(this);
		
		Intent intent = new Intent(this, ProjectStatus.class);
		intent.putExtra("project", _project);
		startActivityForResult(intent, PROJECT_STATUS);
	}
	
	// This method is called when the user clicks the 'Project Owner' button
	public void onClickProjectOwner(View v) {
		if (!Utility.AllowClick())
			return;

		Utility.Vibrate(this);
		Intent intent = new Intent(this, ProjectOwner.class);
		intent.putExtra("project", _project);
		startActivityForResult(intent, PROJECT_OWNER);
	}
	
	// This method initializes the project spinner
	public boolean InitProjectSpinner() {
		
		boolean continueInitializing = true;
		
		// Initialize the SQLite Database
		FMPDatabase fmpDB = new FMPDatabase(this);
		
		// Fetch the Project List for the given customer
		_lstProject = fmpDB.PopulateProjects();
		
		// Store the working project as the default project
		if(_lstProject != null && _lstProject.length > 0) {

		    // Determine if the current project exists in the project list
		    Vector<String> v = new Vector<String>(); 
		    Collections.addAll(v, _lstProject);
			// If the saved project is not in the list, including the empty default, fall back to
			// the first entry.
			if(!v.contains(_project))
				_project = _lstProject[0];
			
			// Persist the chosen project, which may be the fallback.
			fmpDB.SetProjectInfo(_project);
			
			// Set the initial project
			Button btnProject = (Button) findViewById(R.id.projectspinner);
			btnProject.setText(_project);
			
			// Enable or Disable Project Buttons based on Customer Data preferences
			boolean[] enabledButtons = fmpDB.PopulateEnabledProjectButtons(); 
			
			// 0 - Master
			// 1 - Images
			// 2 - Contacts
			// 3 - Cost Codes
			// 4 - Status
			
			int[] buttons = { R.id.btnProjectImages, R.id.btnProjectContacts, R.id.btnProjectCostCodes, R.id.btnProjectStatus };
			
			// Flag 0 is a master switch that shows every button. Button i uses flag i+1, so the
			// array needs at least 5 entries.
			for(int i = 0; i < buttons.length; i++) {
				Button button = (Button) findViewById(buttons[i]);
				if(enabledButtons[i+1] || enabledButtons[0])
					button.setVisibility(View.VISIBLE);
				else
					button.setVisibility(View.GONE);
			}
			
			Utility.ShowCompanyMessages(this);
			
			SetCheckForUpdatesIcon();
		} else {
			// project list is empty
			finish(); // return back to the previous screen
			// Tells Init() to stop, because the activity is finishing.
			continueInitializing = false;
		}
		return continueInitializing;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences prefGlobal = Utility.GlobalSettings(this);
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			// Any request other than SELECT_PROJECT re-checks whether a sync is needed. A project
			// selection does not.
			default: //finished with another screen
				CheckIfSyncNeeded();
				break;
			case SELECT_PROJECT: //finished with project selection process
				if (resultCode == Activity.RESULT_OK) {
					Bundle b = data.getExtras();
					
					// Normalizes the separator, e.g. "1001 ~ Main St" becomes "1001~Main St",
					// which matches the format that onClickSelectProject splits on.
					_project = b.getString("selectedProject").toString().replace(" ~ ", "~");
					Button btnProject = (Button) findViewById(R.id.projectspinner);
					btnProject.setText(_project);

					try {
						// Set the selected project in the DB as the default
						FMPDatabase fmpDB = new FMPDatabase(this);
						fmpDB.SetProjectInfo(_project);
					}
					catch(Exception ex) {
						Utility.HandleException(this, ex, "Selecting Project", true);
					}
				}
		}
	}
	
	/**
	 * This method will syncronize all lookup data with the web application and will make the project data available for the current device.
	 * @param showError (true to show error to user on UI if an exception is thrown
	 * @param includeGraphData (true to fetch/create photo files that will be transferred to the device)
	 * @param reloadData (true to clear all working data and reload from server)
	 * @param keepUntransmittedData (true to maintain any active task timers and any unsubmitted mobile changes)
	 */
	private void CheckForUpdates(final boolean showError, final boolean includeGraphData, final boolean reloadData, final boolean keepUntransmittedData) {

		if( !"Deadlock".equals(_checkForUpdatesResult) && !"SocketException".equals(_checkForUpdatesResult) ) { // skip the version check when retrying after a deadlock or connection error
			Utility.CheckVersion(this);
		}
		
		// Kept in fields so a delayed deadlock retry can repeat the call with the same arguments.
		_showError = showError;
		_includeGraphData = includeGraphData;
		_reloadData = reloadData;
		_keepUntransmittedData = keepUntransmittedData;
		
		// On a retry the handler has left the dialog open, so it is reused instead of a second one
		// being shown.
		if(_pdCheckForUpdates == null) {
			if(reloadData)
				_pdCheckForUpdates = KeepInForegroundProgressDialog.show(this, "Reloading..", "Reloading all Data");
			else
				_pdCheckForUpdates = KeepInForegroundProgressDialog.show(this, "Updating..", "Checking for Updates");
		}
		
		// Start a separate thread that will check for updates
		new Thread(new Runnable() {
			@Override
			public void run() {
				// After MAX_DEADLOCK_TRIES retries the handler has raised the counter to the
				// limit. The next run then ends here without contacting the server, and the
				// handler is notified so it can close the dialog and show the error.
				if(_deadlockCounter < MAX_DEADLOCK_TRIES) {
					try {
						// Gives this new worker thread a Looper, which code creating a Handler on
						// this thread needs. Each run uses a fresh thread, so prepare() is called
						// only once per thread.
						Looper.prepare();
						FMPDatabase fmpDB = new FMPDatabase(ProjectMenu.this);
						// An early return below still runs the finally block, so the handler is
						// always notified.
						_checkForUpdatesNotifications = null;
						_checkForUpdatesNotifications = fmpDB.CheckForUpdates(includeGraphData, reloadData, keepUntransmittedData);
						// Returns notifications if there was a problem or if messages are included
						if(_checkForUpdatesNotifications == null) {
							_deadlockCounter = 0; // reset to 0 since we finished without exception
							_checkForUpdatesResult = "Success"; // could be anything other than Deadlock
							return; // nothing more to do
						} else {
							DataTransferResult fmpObject = fmpDB.TransferOtherData(); // transfer any other data
							if(fmpObject.DataTransferred()) {
								// may need to download any data whose context belongs to some other device (which may have been previously deleted)
								fmpDB.CheckForUpdates(true, false, false); // request catchup data
							}
						
							_deadlockCounter = 0; // reset to 0 since we finished without exception
							_checkForUpdatesResult = "Success"; // could be anything other than Deadlock
						}
					}
					catch (InterruptedException e)
					{
						return;
					}
					catch (Exception ex) {
						// Errors are classified by their message text, compared in lower case.
						if(ex.getMessage() != null && ex.getMessage().toLowerCase().contains("deadlock")) {
							_checkForUpdatesResult = "Deadlock";
						} else if(!( ex instanceof UnknownHostException ) && ex.getMessage() != null && ex.getMessage().toLowerCase().contains("software caused connection abort")) {
							_checkForUpdatesResult = "SocketException";
						} else {
							// Any other failure ends the retry sequence. The result is whatever
							// HandleException returns.
							_deadlockCounter = 0;
							_checkForUpdatesResult = Utility.HandleException(ProjectMenu.this, ex, "checking for updates", showError);
						}
					}
					finally {
						// Always notify the handler, including after an early return or an error,
						// so the dialog is handled.
						handlerCheckForUpdates.sendEmptyMessage(0);
					}
				} else {
					// Deadlock could not be resolved, so let the handler display a friendlier message
					handlerCheckForUpdates.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	// This handler gets called when CheckForUpdates() issues sendEmptyMessage(0)
	private SafeHandler handlerCheckForUpdates = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			Boolean dismissProgressDialog = true; // false while a retry is pending so the dialog stays open
			try {
				if("Deadlock".equals(_checkForUpdatesResult)) {
					if(_deadlockCounter < MAX_DEADLOCK_TRIES) {
						_deadlockCounter += 1;
						if(_pdCheckForUpdates != null) {
							// Shows progress such as 1 of 5 using the current counter and
							// MAX_DEADLOCK_TRIES.
							_pdCheckForUpdates.setMessage(String.format(getString(R.string.checkForUpdatesDeadlockDialogWarning), _deadlockCounter, MAX_DEADLOCK_TRIES));
						} else {
							_pdCheckForUpdates = KeepInForegroundProgressDialog.show(ProjectMenu.this, "Updating...", String.format(getString(R.string.checkForUpdatesDeadlockDialogWarning), _deadlockCounter, MAX_DEADLOCK_TRIES));
						}
						Log.d(ProjectMenu.this.toString(), String.format(getString(R.string.checkForUpdatesDeadlockDialogWarning), _deadlockCounter, MAX_DEADLOCK_TRIES));
						Runnable logoutRunnable = new Runnable() {
						    public void run() {
						    	CheckForUpdates(_showError, _includeGraphData, _reloadData, _keepUntransmittedData);
						    }
						};
						dismissProgressDialog = false; // Allow CheckForUpdates() to dismiss it
						// Waits 5000 ms before retrying. The dialog stays open in the meantime.
						new Handler().postDelayed(logoutRunnable, DEADLOCK_WAIT_TIME*1000);
						return;
					} else {
						_deadlockCounter = 0;
						if(_pdCheckForUpdates != null) {
							_pdCheckForUpdates.dismiss();
							_pdCheckForUpdates = null;
						}
						Utility.ShowError(Parent(), "Check For Updates Error", "There was an error checking for updates. Please try again.", false);
						return;
					}
				}
				
				if(_checkForUpdatesNotifications != null) {
					if(_checkForUpdatesNotifications.length > 0) {
						Utility.ShowError(Parent(), "Check for Updates", _checkForUpdatesNotifications, false);
					}
				}
				// Cleared and saved after every non-deadlock outcome, including errors.
				_updatesAvailable = false;
				SharedPreferences p = Utility.CompanySettings(Parent());
				SharedPreferences.Editor prefsCompanyEdit = p.edit();
				prefsCompanyEdit.putBoolean("UpdatesAvailable", _updatesAvailable);
				prefsCompanyEdit.apply();
				
				if(_checkForUpdatesNotifications != null) {
					if(_checkForUpdatesNotifications.length > 0) {
						CheckIfSyncNeeded();
					}
				}
				
				// If Init() stopped early before, rerun the whole setup. Otherwise only refresh
				// the project button and its visibility flags.
				if(!_initialized)
					Init();
				else
					InitProjectSpinner();
			}
			catch(Exception ex) {
				Utility.HandleException(ProjectMenu.this, ex, "Checking for Updates", true);
			}
			finally {
				// Not dismissed while a retry is pending.
				if(_pdCheckForUpdates != null && dismissProgressDialog) {
					_pdCheckForUpdates.dismiss();
					_pdCheckForUpdates = null;
				}
			}
		}
	};
	
	/**
	 * This method determines if data transfer is needed at the employee's device.
	 */
	private void CheckIfSyncNeeded() {
		// Decides whether a sync is needed and updates the stored flag and the icon through the
		// handler. Does nothing when no employee is stored.
		SharedPreferences prefGlobal = Utility.GlobalSettings(this);
		String employeeID = prefGlobal.getString("EmployeeID", "");
		
		if(employeeID.equals("")) return;
		
		// Captures the state before any change and passes it as msg.what. The handler notifies the
		// user only when this value is 0.
		final int updatesAvailable = (_updatesAvailable ? 1 : 0);
		
		FMPDatabase fmpDB = new FMPDatabase(this);
		// Short-circuits, so the local pending-data queries are skipped once updates are already
		// flagged.
		if(_updatesAvailable || fmpDB.CheckForDataToTransferDispatch() || fmpDB.CheckForDataToTransferHaul() || fmpDB.CheckForDataToTransferDispatchEquipmentRequests() || fmpDB.CheckForDataToTransferContacts()) {
			_updatesAvailable = true;
			// Changing the icon to notify user that updates are available is handled by the Handler
			handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable);
		} else {
			// check if updates are available from the web application
			new Thread(new Runnable() {
				public void run() {
					try {
						Looper.prepare();

						// Determine if the server has any updates for this device
						WebServices service = new WebServices(ProjectMenu.this);
						// Written on the worker thread and read by the handler after the message
						// below.
						_updatesAvailable = service.CheckForAvailableUpdates();
					}
					catch(Exception ex) {
						Utility.HandleException(ProjectMenu.this, ex, "checking if sync needed", false);
					}
					finally {
						// Sent even when the server call fails, so the stored flag and the icon
						// are still refreshed.
						handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable);
					}
				}
			}).start();
		}
	}
	
	// This handler gets called when CheckIfSyncNeeded() issues sendEmptyMessage() with the previous updates status
	private SafeHandler handlerCheckIfSyncNeeded = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			int previousUpdatesStatus = msg.what;
			// Vibrate and toast only on a change from no updates to updates, not on every check.
			if(previousUpdatesStatus == 0) {
				if(_updatesAvailable) {
					// vibrate the device to notify the user that there are updates available
					Utility.Vibrate(ProjectMenu.this);
					Toast.makeText(Parent(), "Ready to Sync data.", Toast.LENGTH_LONG).show();
				}
			}
			SharedPreferences p = Utility.CompanySettings(Parent());
			SharedPreferences.Editor prefsCompanyEdit = p.edit();
			// Set 'updates available' here even if not previousUpdatesStatus == 0
			prefsCompanyEdit.putBoolean("UpdatesAvailable", _updatesAvailable);
			prefsCompanyEdit.apply();
			// Set whether or not the image is red or grey
			SetCheckForUpdatesIcon();
		}
	}; // end Handler
	
	/**
	 * Red icon when updates are available, grey otherwise.
	 */
	private void SetCheckForUpdatesIcon() {
		Button buttonCheckForUpdates = (Button)findViewById(R.id.btnCheckForUpdates);
		Drawable checkForUpdatesIcon = getResources().getDrawable(R.drawable.refresh40);
		if(_updatesAvailable) {
			checkForUpdatesIcon = getResources().getDrawable(R.drawable.refreshred40);
		}
		int dp35inPx = (int) getResources().getDimension(R.dimen.dip50);
		// setCompoundDrawables uses the drawable's own bounds, so they must be set first.
		checkForUpdatesIcon.setBounds(0, 0, dp35inPx, dp35inPx);
		buttonCheckForUpdates.setCompoundDrawables(checkForUpdatesIcon, null, null, null);
	}
}
