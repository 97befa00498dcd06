/*
 * Runs the per-day data-entry screen for one project, diary date and foreman. It shows each of
 * five sections (diary, time card, quantities, materials, documents) as transferred, entered or
 * empty, opens the editor for a section, and sends checked sections to the server. RefreshData
 * builds the daily diary ID, reads the transfer flags and calls LoadData to set the status boxes
 * and checkboxes. onClickTransferData checks local rules and can collect a signature before
 * TransferData starts a worker thread; both report through a code string in _transferResult that
 * handlerTransfer turns into an editor, a retry or a final CheckForUpdates pass. The transfer and
 * update threads share _threadRunning, so only one job runs at a time, and they share
 * _deadlockCounter for retries.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavio.calendardatepicker.CalendarActivity;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class DataEntry extends Activity {

	/**
	 * Request codes for startActivityForResult, matched by the switch in onActivityResult.
	 * onClickProductionSummary passes the literal 1200, which equals PRODUCTION_SUMMARY.
	 */
	final int EDIT_DIARY = 100;
	final int EDIT_TIMECARD = 200;
	final int EDIT_QUANTITIES = 300;
	final int EDIT_MATERIAL = 400;
	final int EDIT_DOCUMENTS = 500;
	final int EDIT_EMPLOYEE_TIME = 600;
	final int EDIT_EQUIPMENT_TIME = 700;
	final int EDIT_DOCUMENT = 800;
	final int SET_DIARY_DATE = 900;
	final int ELECTRONIC_SIGNATURE = 1000;
	final int SELECT_PROJECT = 1100;
	final int PRODUCTION_SUMMARY = 1200;

	private String _foremanID = "";
	/**
	 * Raw diary row from PopulateDailyDiary, split with Utility.SplitString. Fields 0 to 3 are "1"
	 * when the diary, time card, quantities or materials have been transferred. An empty string
	 * means the day has no row yet.
	 */
	private String _dailyDiary = "";
	/**
	 * Built in RefreshData as project ID + the date in MMddyyyy form + foreman ID. Project "P7"
	 * and foreman "E3" give "P7", then eight date digits, then "E3". Every database call for the
	 * day is keyed by this value.
	 */
	private String _dailyDiaryID = "";
	private boolean _demoVersion = false;
	private boolean _canShowProductionReport = false;
	/**
	 * Set by the transfer worker when quantities or the time card were requested. It is copied
	 * into _showProductionReport only when a transfer finishes without retry.
	 * handlerCheckForUpdates then reads _showProductionReport to decide whether to open the
	 * production summary on its own.
	 */
	private boolean _showProductionReport = false;
	private boolean _shouldShowProductionReport = false; // Quantities or TimeCard transferred
	/**
	 * These hold the last arguments given to CheckForUpdates, so a deadlock retry repeats the same
	 * call.
	 */
	private boolean _showError = false;
	private boolean _includeGraphData = false;

	protected String _project = "";
	protected String _projectID = "";
	/**
	 * Project strings whose text before the first "~" is the project ID. onSaveInstanceState keeps
	 * them across recreation.
	 */
	private String[] _lstProject = null;

	protected KeepInForegroundProgressDialog _pdTransfer = null;
	protected KeepInForegroundProgressDialog _pdCheckForUpdates = null;
	/**
	 * Static, so the chosen day lasts beyond this instance. MoveDate relies on this when it
	 * finishes and relaunches the screen, and onCreate only falls back to today when the field is
	 * still null.
	 */
	static Date _diaryDate;
	protected String[] _lstLocalDiaryDates;
	protected String[] _lstServerDiaryDates;
	/**
	 * Filled by PopulateEnabledDiaryButtons. Index 0 enables every section, and index i+1 enables
	 * section i: 1 diary, 2 time card, 3 quantities, 4 materials, 5 documents. InitProjectSpinner
	 * and the Require checks in onClickTransferData both read it this way.
	 */
	boolean[] _enabledDiaryButtons;

	/**
	 * Set by RefreshData from the diary row. Documents come from HasTransferredForms instead of
	 * the row.
	 */
	private boolean _diaryTransferred = false;
	private boolean _timeCardTransferred = false;
	private boolean _quantitiesTransferred = false;
	private boolean _materialsTransferred = false;
	private boolean _documentsTransferred = false;

	/**
	 * Set by a background job when it starts and cleared by the handlers or by error paths. The
	 * TransferData thread gives up at once if the flag is set. The CheckForUpdates thread polls
	 * until the flag is clear.
	 */
	private boolean _threadRunning = false;
	/**
	 * Code that handlerTransfer dispatches on, such as "NothingChecked",
	 * "DiaryMissing~title~body", "NoWorkClasses~id", "Deadlock" or "Transferred".
	 * onClickTransferData also reads it to tell a scheduled retry from a user click.
	 */
	private String _transferResult = "";
	private String _checkForUpdatesResult = "";
	private boolean _equipmentServiceProject = false;
	/**
	 * A null value makes handlerCheckForUpdates return early. A failing CheckForUpdates call does
	 * not assign this field, so after an error it holds whatever an earlier call left.
	 */
	private String[] _checkForUpdatesNotifications = null;
	private String[] _dataTransferErrors = null;
	private boolean _updatesAvailable = false;
	/**
	 * Kept after signing, so a retried transfer does not ask for the signature again. It is
	 * cleared when the transfer completes or when the retries run out.
	 */
	private byte[] _electronicSignature = null;

	/**
	 * Both retry paths allow up to 5 attempts, each 5 seconds apart (1000 * 5 ms). Transfer and
	 * update share the one counter.
	 */
	private final int MAX_DEADLOCK_TRIES = 5;
	private final int DEADLOCK_WAIT_TIME = 5;
	private int _deadlockCounter = 0;
	
	private Button _btnTransferData;

	/**
	 * X position from ACTION_DOWN on the date label, used at ACTION_UP to tell a swipe from a tap.
	 */
	private float _startX = 0;
	/**
	 * Replaced in onCreate by the company setting MaxFutureDays. MoveDate and the calendar result
	 * both use it as the latest allowed day.
	 */
	private int _maxFutureDays = 7;

	Settings _settings;

	/**
	 * Receives every transfer outcome on the handler's thread. That includes the local validation
	 * codes sent by onClickTransferData and the worker's result from TransferData. It reads the
	 * code in _transferResult and turns it into UI.
	 */
	private SafeHandler handlerTransfer = new SafeHandler(DataEntry.this) {
		public void handleMessage(Message msg) {
			Log.i("Log:DataEntry", "transfer data handler");
			// Cleared only when a retry is scheduled. The finally block then leaves the progress
			// dialog and the disabled button as they are, so the retry carries on under the same
			// dialog. _threadRunning is released where the retry is scheduled.
			boolean closeDiaryIfNoErrors = true;
			try {
				// Nothing was checked, so only a toast is shown. The finally block still
				// re-enables the button and clears _threadRunning.
				if ("NothingChecked".equals(_transferResult)) {
					Toast.makeText(DataEntry.this, "Check the items to transfer.", Toast.LENGTH_LONG).show();
				} else if ("CheckForUpdatesNotification".equals(_transferResult)) {
					InitProjectSpinner();
					RefreshData();
				} else if (_transferResult.startsWith("DiaryMissing~")) {
					Log.i("Log:DataEntry", "data transfer diary details missing");
					Intent i = new Intent(Parent(), EditDiary.class);
					i.putExtra("project", _project);
					i.putExtra("projectID", _projectID);
					i.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
					i.putExtra("foremanID", _foremanID);
					i.putExtra("diaryTransmitted", _diaryTransferred);
					String[] diarySections = Utility.SplitString(_transferResult);
					i.putExtra("messageTitle", diarySections[1]);
					i.putExtra("messageBody", diarySections[2]);
					startActivityForResult(i, EDIT_DIARY);
				} else if (_transferResult.startsWith("NoWorkClasses~")) {
					Log.i("Log:DataEntry", "transfer data no work classes");
					String[] employeeClasses = Utility.SplitString(_transferResult);
					String employeeID = employeeClasses[1];
					Intent i = new Intent(Parent(), EditEmployeeTime.class);
					i.putExtra("project", _project);
					i.putExtra("projectID", _projectID);
					i.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
					i.putExtra("foremanID", _foremanID);
					i.putExtra("timecardTransmitted", false);
					i.putExtra("employeeID", employeeID);
					i.putExtra("dailyDiaryID", _dailyDiaryID);
					i.putExtra("messageTitle", "No Work Class");
					i.putExtra("messageBody", "No work class selected for employee: " + employeeID);
					startActivityForResult(i, EDIT_EMPLOYEE_TIME);
				} else if (_transferResult.startsWith("TimeMissing~")) {
					String[] diarySections = Utility.SplitString(_transferResult);
					Log.i("Log:DataEntry", "transfer data " + diarySections[1]);
					Intent i = new Intent(Parent(), EditDiaryTimeCard.class);
					i.putExtra("project", _project);
					i.putExtra("projectID", _projectID);
					i.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
					i.putExtra("foremanID", _foremanID);
					i.putExtra("timecardTransmitted", _timeCardTransferred);
					i.putExtra("messageTitle", diarySections[1]);
					i.putExtra("messageBody", diarySections[2]);
					startActivityForResult(i, EDIT_TIMECARD);
				} else if (_transferResult.startsWith("NoCostCodes")) {
					Log.i("Log:DataEntry", "data transfer no cost codes");
					Utility.ShowAlert(Parent(), "No Cost Codes", "No cost codes selected");
				} else if (_transferResult.startsWith("NoOperator~")) {
					Log.i("Log:DataEntry", "data transfer no operator");
					String[] equipmentClasses = Utility.SplitString(_transferResult);
					String equipmentID = equipmentClasses[1];
					Intent i = new Intent(Parent(), EditEquipmentTime.class);
					i.putExtra("project", _project);
					i.putExtra("projectID", _projectID);
					i.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
					i.putExtra("foremanID", _foremanID);
					i.putExtra("timecardTransmitted", false);
					i.putExtra("equipmentID", equipmentID);
					i.putExtra("dailyDiaryID", _dailyDiaryID);
					i.putExtra("messageTitle", "No Operator");
					i.putExtra("messageBody", "No operator selected for equipment: " + equipmentID);
					startActivityForResult(i, EDIT_EQUIPMENT_TIME);
				} else if (_transferResult.startsWith("DocumentsNotCompleted~")) {
					Log.i("Log:DataEntry", "data transfer documents not completed");
					String[] documentEntryData = Utility.SplitString(_transferResult);
					String documentEntryID = documentEntryData[1];
					Intent i = new Intent(Parent(), DocumentEntry.class);
					i.putExtra("project", _project);
					i.putExtra("projectID", _projectID);
					i.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
					i.putExtra("foremanID", _foremanID);
					i.putExtra("documentsTransmitted", false);
					i.putExtra("documentEntryID", documentEntryID);
					i.putExtra("NotCompleted", true);
					startActivityForResult(i, EDIT_DOCUMENT);
				} else if (_transferResult.startsWith("DocumentsNotSigned~")) {
					Log.i("Log:DataEntry", "data transfer documents not signed");
					String[] documentEntryData = Utility.SplitString(_transferResult);
					String documentEntryID = documentEntryData[1];
					Intent i = new Intent(Parent(), DocumentEntry.class);
					i.putExtra("project", _project);
					i.putExtra("projectID", _projectID);
					i.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
					i.putExtra("foremanID", _foremanID);
					i.putExtra("documentsTransmitted", false);
					i.putExtra("documentEntryID", documentEntryID);
					i.putExtra("NotSigned", true);
					startActivityForResult(i, EDIT_DOCUMENT);
				} else if (_transferResult.startsWith("FormMissingRequiredFields~")) {
					Log.i("Log:DataEntry", "data transfer form missing required fields");
					String[] formEntryData = Utility.SplitString(_transferResult);
					String formEntryID = formEntryData[1];
					Intent i = new Intent(Parent(), FormEntry.class);
					i.putExtra("project", _project);
					i.putExtra("projectID", _projectID);
					i.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
					i.putExtra("foremanID", _foremanID);
					i.putExtra("documentsTransmitted", false);
					i.putExtra("formEntryID", formEntryID);
					i.putExtra("MissingRequiredFields", true);
					i.putExtra("FirstWarning", true);
					startActivityForResult(i, EDIT_DOCUMENT);
				} else if ("Deadlock".equalsIgnoreCase(_transferResult) || "SocketException".equalsIgnoreCase(_transferResult)) {
					if (_deadlockCounter < MAX_DEADLOCK_TRIES) {
						_deadlockCounter++;
						_threadRunning = false;
						if (_pdTransfer != null) {
							_pdTransfer.setMessage(String.format("Error while transmitting... Reattempting to transmit (Attempt %d/%d)", _deadlockCounter,
									MAX_DEADLOCK_TRIES));
						} else {
							_pdTransfer = KeepInForegroundProgressDialog.show(DataEntry.this, "Transferring...", String.format(
									"Error while transmitting... Reattempting to transmit (Attempt %d/%d)", _deadlockCounter, MAX_DEADLOCK_TRIES));
						}
						Log.d(DataEntry.this.toString(), String.format("Error while transmitting... Reattempting to transmit (Attempt %d/%d)",
								_deadlockCounter, MAX_DEADLOCK_TRIES));
						Runnable r = new Runnable() {
							public void run() {
								_btnTransferData.performClick();
							}
						};
						closeDiaryIfNoErrors = false;
						new Handler().postDelayed(r, 1000 * DEADLOCK_WAIT_TIME);
					} else {
						// Retries are used up: reset the counter and drop the stored signature, so
						// a new manual attempt starts from scratch.
						_deadlockCounter = 0;
						_electronicSignature = null;
						if (_pdTransfer != null) {
							_pdTransfer.dismiss();
							_pdTransfer = null;
						}
						Utility.ShowError(Parent(), "Transfer Data Error", "Error while transmitting. Please try again.", false);
					}
				} else if ("No Connection".equalsIgnoreCase(_transferResult)) {
					// Handled in TransferData(). Ignore
				} else {
					// Covers "Transferred" and any other string, including what
					// Utility.HandleException returned. A list with more than one entry is shown
					// as errors. A single entry shows nothing. A null or empty list shows the
					// generic failure message.
					_deadlockCounter = 0;
					_electronicSignature = null;
					if (_dataTransferErrors != null && _dataTransferErrors.length != 0) {
						if (_dataTransferErrors.length > 1) {
							Utility.ShowError(Parent(), "Transfer Data Errors", _dataTransferErrors, false);
						}
					} else {
						Utility.ShowError(Parent(), "Transfer Failed!",
								"No Error information is available.  Please check your internet connection and try again.", false);
					}
					if (_pdTransfer != null) {
						_pdTransfer.dismiss();
						_pdTransfer = null;
					}
					// After the transfer, a sync runs with graph data and without error popups.
					// Its handler opens the production summary when this flag allows it.
					_showProductionReport = _shouldShowProductionReport;
					CheckForUpdates(false, true);
				}
			} catch (Exception ex) {
				Utility.HandleException(Parent(), ex, "checking for updates", true);
			} finally {
				// Skipped only when a retry was scheduled. The dialog and the disabled button then
				// stay in place for the next attempt.
				if (closeDiaryIfNoErrors) {
					if (_pdTransfer != null) {
						_pdTransfer.dismiss();
						_pdTransfer = null;
					}
					_btnTransferData.setEnabled(true);
					_threadRunning = false;
				}
			}
		}
	};

	/**
	 * Turns the CheckForUpdates worker's result into UI. In every non-retry case the finally block
	 * dismisses the dialog and clears _threadRunning, including the early return below.
	 */
	private SafeHandler handlerCheckForUpdates = new SafeHandler(DataEntry.this) {
		public void handleMessage(Message msg) {
			Log.i("Log:DataEntry", "check for updates handler");
			boolean closeDiaryIfNoErrors = true;
			try {
				if(_checkForUpdatesNotifications==null){
					return;
				}
				
				// Same retry scheme as the transfer path, but here CheckForUpdates is re-run with
				// the saved arguments. This test uses case-sensitive equals.
				if ("Deadlock".equals(_checkForUpdatesResult) || "SocketException".equals(_checkForUpdatesResult)) {
					if (_deadlockCounter < MAX_DEADLOCK_TRIES) {
						_deadlockCounter++;
						_threadRunning = false;
						if (_pdCheckForUpdates != null) {
							_pdCheckForUpdates.setMessage(String.format(getString(R.string.checkForUpdatesDeadlockDialogWarning),
									_deadlockCounter, MAX_DEADLOCK_TRIES));
						} else {
							_pdCheckForUpdates = KeepInForegroundProgressDialog.show(DataEntry.this, "Updating...", String.format(
									getString(R.string.checkForUpdatesDeadlockDialogWarning), _deadlockCounter, MAX_DEADLOCK_TRIES));
						}
						Log.d(DataEntry.this.toString(),
								String.format(getString(R.string.checkForUpdatesDeadlockDialogWarning), _deadlockCounter, MAX_DEADLOCK_TRIES));
						Runnable r = new Runnable() {
							public void run() {
								CheckForUpdates(_showError, _includeGraphData);
							}
						};
						closeDiaryIfNoErrors = false;
						new Handler().postDelayed(r, 1000 * DEADLOCK_WAIT_TIME);
					} else {
						_deadlockCounter = 0;
						_threadRunning = false;
						if (_pdCheckForUpdates != null) {
							_pdCheckForUpdates.dismiss();
							_pdCheckForUpdates = null;
						}
						Utility.ShowError(Parent(), "Check For Updates Error", "There was an error checking for updates. Please try again.", false);
					}
				} else {
					// Success: show any notifications, then store UpdatesAvailable = false in the
					// company settings before reloading projects and statuses.
					if (_checkForUpdatesNotifications.length > 0) {
						Utility.ShowError(Parent(), "Check for Updates", _checkForUpdatesNotifications, false);
					}
					_updatesAvailable = false;
					SharedPreferences.Editor settings = Utility.CompanySettings(Parent()).edit();
					settings.putBoolean("UpdatesAvailable", _updatesAvailable);
					settings.apply();
					InitProjectSpinner();
					RefreshData();
					// && binds tighter than ||, so the summary opens when index 0 is set or both
					// the time card (2) and quantities (3) are enabled. InitProjectSpinner uses
					// the same rule for the summary button. The null view marks the call as coming
					// from a data transfer.
					if (_canShowProductionReport && _showProductionReport && (_enabledDiaryButtons[0] || _enabledDiaryButtons[2] && _enabledDiaryButtons[3])) {
						onClickProductionSummary(null);
					}
				}
			} catch (Exception ex) {
				Utility.HandleException(DataEntry.this, ex, "checking for updates", true);
			} finally {
				if (closeDiaryIfNoErrors) {
					if (_pdCheckForUpdates != null) {
						_pdCheckForUpdates.dismiss();
						_pdCheckForUpdates = null;
					}
					_threadRunning = false;
				}
			}
		}
	};

	/**
	 * msg.what is 0 only when updates were not available before the check. So the vibration and
	 * toast fire only when the flag turns from false to true, while the flag and icon are saved
	 * every time.
	 */
	private SafeHandler handlerCheckIfSyncNeeded = new SafeHandler(DataEntry.this) {
		public void handleMessage(Message msg) {
			if (msg.what == 0 && _updatesAvailable) {
				Utility.Vibrate(DataEntry.this);
				Toast.makeText(Parent(), "Ready to Sync data.", Toast.LENGTH_LONG).show();
			}

			SharedPreferences.Editor settings = Utility.CompanySettings(Parent()).edit();
			settings.putBoolean("UpdatesAvailable", _updatesAvailable);
			settings.apply();

			SetCheckForUpdatesIcon();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Log:DataEntry", "Create");
		// Settings is built before the try so that _settings exists even if layout setup fails.
		super.onCreate(savedInstanceState);

		_settings = new Settings(DataEntry.this);

		try {
			setContentView(R.layout.dataentry);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The project extra looks like "ID~rest", and the ID is the text before the first
				// "~". For example, "P7~Bridge" gives P7.
				_project = extras.getString("project").toString();
				_projectID = _project.split("~")[0];
			}

			// Must be found before RestoreInstanceState, because RefreshData → LoadData enables
			// and disables this button.
			_btnTransferData = (Button) findViewById(R.id.btnTransferData);
			
			SharedPreferences globalSettings = Utility.GlobalSettings(this);
			_foremanID = globalSettings.getString("EmployeeID", "");
			_demoVersion = globalSettings.getBoolean("DemoVersion", false);
			SharedPreferences settings = Utility.CompanySettings(this);
			_equipmentServiceProject = settings.getBoolean("EquipmentServiceProject", false);
			Button btnEditQuantities = (Button) findViewById(R.id.btnEditQuantities);
			if (_equipmentServiceProject) {
				btnEditQuantities.setText("Equipment Fuel");
			} else {
				btnEditQuantities.setText("Units Placed");
			}
			// The summary can be shown when either production report or cost data is allowed for
			// the company.
			_canShowProductionReport = settings.getBoolean("FieldProductionRpt", false) || settings.getBoolean("FieldCostData", false);
			if (!_canShowProductionReport) {
				Button btnProductionSummary = (Button) findViewById(R.id.btnProductionSummary);
				btnProductionSummary.setEnabled(false);
			}

			_updatesAvailable = settings.getBoolean("UpdatesAvailable", false);
			_maxFutureDays = settings.getInt("MaxFutureDays", 7);

			// Runs InitProjectSpinner and RefreshData. _foremanID, the layout and the button above
			// must already be set because the diary ID uses them.
			RestoreInstanceState(savedInstanceState);

			TextView txtCustomer = (TextView) findViewById(R.id.txtCustomerName);
			txtCustomer.setText(globalSettings.getString("CustomerName", ""));

			TextView txtDiaryDate = (TextView) findViewById(R.id.txtdiarydate);
			if (_diaryDate == null)
				_diaryDate = new Date();
			txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", _diaryDate));
			// Swipe handling. ACTION_DOWN stores x. At ACTION_UP a move right of more than 50 px
			// goes back a day, a move left of more than 50 px goes forward, and anything smaller
			// is a tap that opens the calendar. Example: down at 100, up at 180 gives 80, so
			// MoveDate(-1).
			txtDiaryDate.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("OnTouchDiaryDate", event.toString());
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							_startX = event.getX();
							return true;
						}
						case MotionEvent.ACTION_UP: {
							if (!Utility.AllowClick())
								return true;

							float endX = event.getX();
							float distanceMoved = endX - _startX;
							if (distanceMoved > 50) {
								MoveDate(-1);
							} else if (distanceMoved < -50) {
								MoveDate(1);
							} else {
								// The calendar opens from the finally block even when loading the
								// dates fails. The date arrays then keep any values from an
								// earlier load.
								try {
									FMPDatabase dataEntryDB = new FMPDatabase(DataEntry.this);
									_lstLocalDiaryDates = dataEntryDB.PopulateDiaryDates(false);
									_lstServerDiaryDates = dataEntryDB.PopulateDiaryDates(true);
								} catch (Exception e) {
									Utility.HandleException(DataEntry.this, e, "Setting Diary Date", true);
								} finally {
									Log.i("Log:DataEntry", "populate diary dates handler");
									Intent i = new Intent(DataEntry.this, CalendarActivity.class);
									i.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
									i.putExtra("localDiaryDates", _lstLocalDiaryDates);
									i.putExtra("serverDiaryDates", _lstServerDiaryDates);
									startActivityForResult(i, SET_DIARY_DATE);
								}
							}
						}
					}
					return true;
				}
			});

			Button btnDeleteDay = (Button) findViewById(R.id.btnDeleteDay);
			// Long press offers an untransmit request only when some section has been transferred.
			// Returning true consumes the press, so the normal click does not also fire.
			btnDeleteDay.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (_diaryTransferred || _timeCardTransferred || _quantitiesTransferred || _materialsTransferred) {
						Utility.ShowRequiredAlert(DataEntry.this, "Send Untransmit request?",
								"Do you want to send a request to untransmit this day?", "OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (!Utility.AllowClick())
											return;

										Utility.Vibrate(DataEntry.this);
										new Thread(new Runnable() {
											public void run() {
												// Looper.prepare gives this worker a message queue,
												// which Android needs before a Handler or Toast is
												// created on the thread.
												Looper.prepare();
												try {
													WebServices serv = new WebServices(DataEntry.this);
													serv.SendUntransmitRequest(_dailyDiaryID, DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
												} catch (Exception e) {
													Utility.HandleException(DataEntry.this, e, "sending the untransmit request", true);
												}
											}
										}).start();
									}
								});
					}
					return true;
				}
			});
			// Runs last so that the flag loaded from settings above is already in
			// _updatesAvailable.
			CheckIfSyncNeeded();
		} catch (Exception e) {
			Utility.HandleException(this, e, "Creating Data Entry Form", true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved as MM/dd/yyyy text. RestoreInstanceState parses it back with the same pattern in
		// Locale.US.
		outState.putString("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
		outState.putStringArray("lstProject", _lstProject);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called from both onCreate and onRestoreInstanceState, so it can run twice when the activity
	 * is recreated. The saved date is used only when the static field is null, for example in a
	 * new process. A parse failure falls back to today.
	 */
	private void RestoreInstanceState(Bundle savedInstanceState) {
		if (_diaryDate == null && savedInstanceState != null && savedInstanceState.containsKey("diaryDate")) {
			try {
				_diaryDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(savedInstanceState.getString("diaryDate"));
			} catch (Exception e) {
				_diaryDate = new Date();
			}
		}

		if (_diaryDate == null) {
			_diaryDate = new Date();
		}

		if (_lstProject == null && savedInstanceState != null && savedInstanceState.containsKey("lstProject")) {
			_lstProject = savedInstanceState.getStringArray("lstProject");
		}

		InitProjectSpinner();
		RefreshData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The dialogs are dismissed so no progress dialog outlives this activity's window.
		super.onDestroy();
		if (_pdTransfer != null) {
			_pdTransfer.dismiss();
			_pdTransfer = null;
		}
		if (_pdCheckForUpdates != null) {
			_pdCheckForUpdates.dismiss();
			_pdCheckForUpdates = null;
		}
	}

	// Changes the day shown by +/- the passed number of days
	private void MoveDate(int numDays) {
		Utility.Vibrate(DataEntry.this);

		// Calendar.set leaves other fields alone, so zeroing the time fields makes both ends of
		// the range comparison fall on midnight.
		Calendar calFuture = Calendar.getInstance();
		calFuture.set(Calendar.HOUR_OF_DAY, 0);
		calFuture.set(Calendar.MINUTE, 0);
		calFuture.set(Calendar.SECOND, 0);
		calFuture.set(Calendar.MILLISECOND, 0);

		// maxDate is midnight at the start of the day _maxFutureDays ahead. With 7, on a Monday
		// that is the next Monday at 00:00. The comparison below uses the new date at 00:00 as
		// well.
		calFuture.add(Calendar.DAY_OF_MONTH, _maxFutureDays);
		Date maxDate = calFuture.getTime();

		String sProjectStartDate = Utility.CompanySettings(this).getString("ProjectStartDate", "");
		Calendar calProjectStartDate = Calendar.getInstance();
		try {
			calProjectStartDate.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(sProjectStartDate));
		} catch (Exception e) {
			// Used when the start date is missing or unparsable. Calendar months count from zero,
			// so the month argument 1 is the second month. The current time of day is kept.
			calProjectStartDate.set(2000, 1, 1);
		}
		Date minDate = calProjectStartDate.getTime();

		Calendar diaryCalendar = Calendar.getInstance();
		diaryCalendar.setTime(_diaryDate);
		diaryCalendar.set(Calendar.HOUR_OF_DAY, 0);
		diaryCalendar.set(Calendar.MINUTE, 0);
		diaryCalendar.set(Calendar.SECOND, 0);
		diaryCalendar.set(Calendar.MILLISECOND, 0);
		diaryCalendar.add(Calendar.DAY_OF_MONTH, numDays);

		// Strictly after, so a day equal to maxDate is allowed. With 7 on a Monday, the next
		// Monday passes and the Tuesday after it is rejected.
		if (diaryCalendar.getTime().after(maxDate)) {
			Toast.makeText(this, "Date cannot be set to more than " + Utility.IntToString(_maxFutureDays) + " days in the future.", Toast.LENGTH_LONG)
					.show();
			return;
		} else if (diaryCalendar.getTime().before(minDate)) {
			Toast.makeText(this, "Date cannot be set before the project start date.", Toast.LENGTH_LONG).show();
			return;
		}

		// The static date is set before finish(), so the DataEntry that LoadDataEntry starts shows
		// the new day. A forward move slides in from the right and a backward move from the left.
		_diaryDate = diaryCalendar.getTime();
		FMPMobileActivity.mainActivity.UpdateProject();
		finish();
		FMPMobileActivity.mainActivity.LoadDataEntry();
		if (numDays > 0) {
			overridePendingTransition(R.anim.animate_infromright, R.anim.animate_outtoleft);
		} else {
			overridePendingTransition(R.anim.animate_infromleft, R.anim.animate_outtoright);
		}
	}

	/**
	 * The current ID preselects the entry. The chosen project returns in the SELECT_PROJECT case
	 * of onActivityResult.
	 */
	public void onClickSelectProject(View view) {
		if (!Utility.AllowClick())
			return;
		Log.i("Log:DataEntry", "onClickSelectProject");
		Utility.Vibrate(this);
		Intent selectionIntent = new Intent(this, SelectProject.class);
		selectionIntent.putExtra("selectedProject", _projectID);
		startActivityForResult(selectionIntent, SELECT_PROJECT);
	}

	/**
	 * Each section button passes the project, the date as MM/dd/yyyy, the foreman and that
	 * section's transferred flag. The editor's result reaches the default branch of
	 * onActivityResult, which refreshes the statuses.
	 */
	public void onClickDiary(View view) {
		if (!Utility.AllowClick())
			return;
		Log.i("Log:DataEntry", "ClickDiary");
		Utility.Vibrate(this);
		Intent editDiaryIntent = new Intent(this, EditDiary.class);
		editDiaryIntent.putExtra("project", _project);
		editDiaryIntent.putExtra("projectID", _projectID);
		editDiaryIntent.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
		editDiaryIntent.putExtra("foremanID", _foremanID);
		editDiaryIntent.putExtra("diaryTransmitted", _diaryTransferred);
		startActivityForResult(editDiaryIntent, EDIT_DIARY);
	}

	public void onClickTimeCard(View view) {
		if (!Utility.AllowClick())
			return;
		Log.i("Log:DataEntry", "ClickTimeCard");
		Utility.Vibrate(this);
		Intent iTimeCard = new Intent(this, EditDiaryTimeCard.class);
		iTimeCard.putExtra("project", _project);
		iTimeCard.putExtra("projectID", _projectID);
		iTimeCard.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
		iTimeCard.putExtra("foremanID", _foremanID);
		iTimeCard.putExtra("timecardTransmitted", _timeCardTransferred);
		startActivityForResult(iTimeCard, EDIT_TIMECARD);
	}

	public void onClickQuantities(View view) {
		if (!Utility.AllowClick())
			return;
		Log.i("Log:DataEntry", "ClickQuantities");
		Utility.Vibrate(this);
		Intent iQuantities = new Intent(this, EditDiaryQuantities.class);
		iQuantities.putExtra("project", _project);
		iQuantities.putExtra("projectID", _projectID);
		iQuantities.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
		iQuantities.putExtra("foremanID", _foremanID);
		iQuantities.putExtra("quantitiesTransmitted", _quantitiesTransferred);
		startActivityForResult(iQuantities, EDIT_QUANTITIES);
	}

	public void onClickMaterials(View view) {
		if (!Utility.AllowClick())
			return;
		Log.i("Log:DataEntry", "ClickMaterials");
		Utility.Vibrate(this);
		Intent iMaterial = new Intent(this, EditDiaryMaterials.class);
		iMaterial.putExtra("project", _project);
		iMaterial.putExtra("projectID", _projectID);
		iMaterial.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
		iMaterial.putExtra("foremanID", _foremanID);
		iMaterial.putExtra("materialsTransmitted", _materialsTransferred);
		startActivityForResult(iMaterial, EDIT_MATERIAL);
	}

	public void onClickDocuments(View view) {
		if (!Utility.AllowClick())
			return;
		Log.i("Log:DataEntry", "ClickDocuments");
		Utility.Vibrate(this);
		Intent iDocument = new Intent(this, EditDiaryForms.class);
		iDocument.putExtra("project", _project);
		iDocument.putExtra("projectID", _projectID);
		iDocument.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate).toString());
		iDocument.putExtra("foremanID", _foremanID);
		iDocument.putExtra("documentsTransmitted", _documentsTransferred);
		startActivityForResult(iDocument, EDIT_DOCUMENTS);
	}

	/**
	 * Entry point for user clicks and for retries scheduled by handlerTransfer. Checks run in a
	 * fixed order and the first failure stops the transfer. Editor-related failures go through
	 * handlerTransfer, and the others show an error directly.
	 */
	public void onClickTransferData(View view) {

		// Cleared on every attempt, so a summary opens only after a transfer that this click
		// started.
		_shouldShowProductionReport = false;
		_showProductionReport = false;

		// A retry is recognised by the failure code still held in _transferResult. Retries skip
		// the double-click guard, the version checks and the vibration.
		if (!"Deadlock".equals(_transferResult) && !"SocketException".equals(_transferResult)) {
			if (!Utility.AllowClick())
				return;

			if (!Utility.CheckMinimumRequiredVersion(DataEntry.this)) {
				Utility.ShowMinimumRequiredVersionAlert(DataEntry.this);
				return;
			}

			Utility.CheckVersion(DataEntry.this);
			Log.i("Log:DataEntry", "ClickTransferData");
			Utility.Vibrate(this);
		}

		if (_demoVersion) {
			Utility.ShowError(DataEntry.this, "Data Transfer not enabled",
					"Data Transfer is not enabled in the demo version of this application.  Please contact Contoso Sales for licensing information.",
					false);
			return;
		}

		CheckBox diaryCheckBox = (CheckBox) findViewById(R.id.chkTransferDiary);
		CheckBox timeCardCheckBox = (CheckBox) findViewById(R.id.chkTransferTimeCard);
		CheckBox quantitiesCheckBox = (CheckBox) findViewById(R.id.chkTransferQuantities);
		CheckBox materialsCheckBox = (CheckBox) findViewById(R.id.chkTransferMaterials);
		CheckBox documentsCheckBox = (CheckBox) findViewById(R.id.chkTransferDocuments);
		if (!diaryCheckBox.isChecked() && !timeCardCheckBox.isChecked() && !quantitiesCheckBox.isChecked() && !materialsCheckBox.isChecked()
				&& !documentsCheckBox.isChecked()) {
			_transferResult = "NothingChecked";
			handlerTransfer.sendEmptyMessage(0);
			return;
		}

		SharedPreferences settings = Utility.CompanySettings(DataEntry.this);

		// If only the documents are checked than don't validate any earlier entries
		boolean onlyDocuments = (!diaryCheckBox.isChecked() && !timeCardCheckBox.isChecked() && !quantitiesCheckBox.isChecked() && !materialsCheckBox
				.isChecked()) && documentsCheckBox.isChecked() ? true : false;

		// A section is required only when it is enabled (index 0 or its own index), not yet
		// transferred, not checked, and the transfer is not documents-only.
		if (settings.getBoolean("RequireDiary", false)
				&& ((_enabledDiaryButtons[0] || _enabledDiaryButtons[1]) && !_diaryTransferred && !diaryCheckBox.isChecked() && !onlyDocuments)) {
			Utility.ShowError(DataEntry.this, "Diary Required", "You are required to transfer in a diary.", false);
			return;
		}
		if (settings.getBoolean("RequireTimeCard", false)
				&& ((_enabledDiaryButtons[0] || _enabledDiaryButtons[2]) && !_timeCardTransferred && !timeCardCheckBox.isChecked() && !onlyDocuments)) {
			Utility.ShowError(DataEntry.this, "Time Card Required", "You are required to transfer in a Time Card.", false);
			return;
		}
		if (settings.getBoolean("RequireQuantities", false)
				&& ((_enabledDiaryButtons[0] || _enabledDiaryButtons[3]) && !_quantitiesTransferred && !quantitiesCheckBox.isChecked() && !onlyDocuments)) {
			Utility.ShowError(DataEntry.this, "Units Placed Required", "You are required to transfer in Units Placed.", false);
			return;
		}

		FMPDatabase dataEntryDB = new FMPDatabase(this);
		// Materials are required only if the material selection list has entries. Forms are
		// required only if no form has been transferred for the day.
		if (settings.getBoolean("RequireMaterials", false) && (_enabledDiaryButtons[0] || _enabledDiaryButtons[4]) && !_materialsTransferred
				&& !materialsCheckBox.isChecked() && !onlyDocuments && dataEntryDB.PopulateMaterialSelectionList().length > 0) {
			Utility.ShowError(DataEntry.this, "Materials Required", "You are required to transfer in Materials.", false);
			return;
		}
		if (settings.getBoolean("RequireForm", false) && (_enabledDiaryButtons[0] || _enabledDiaryButtons[5]) && !_documentsTransferred
				&& !documentsCheckBox.isChecked() && !onlyDocuments && !dataEntryDB.HasTransferredForms(_dailyDiaryID)) {
			Utility.ShowError(DataEntry.this, "Forms Required", "You are required to transfer in at least 1 Form.", false);
			return;
		}

		if (settings.getBoolean("RequireDiary", false) && diaryCheckBox.isChecked()) {
			// The detail row must split into at least 11 fields. Fields 0 to 9 are checked only
			// for emptiness, and field 10 is the notes.
			String diaryDetail = dataEntryDB.PopulateDailyDiaryDetail(_dailyDiaryID);
			String[] diaryInfo = Utility.SplitString(diaryDetail);
			boolean emptyDiaryFields = false;
			for (int i = 0; i < 10; i++) {
				if (diaryInfo[i].equals("")) {
					emptyDiaryFields = true;
					break;
				}
			}
			if (settings.getBoolean("RequireDiaryDetails", false) && emptyDiaryFields) {
				_transferResult = "DiaryMissing~Diary Details Missing~All diary fields must be filled out before you can transfer the diary.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}
			if (settings.getBoolean("RequireNotes", false) && diaryInfo[10].equals("")) {
				_transferResult = "DiaryMissing~Diary Notes Missing~You must enter diary notes before you can transfer the diary.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}

			boolean hasWorkPerformedEntry = false;
			boolean hasDelaysEntry = false;
			boolean hasInstructionsEntry = false;
			boolean hasVisitorsEntry = false;

			// The first section of each entry is its category, matched case-insensitively against
			// the four default names.
			String[] diaryEntries = dataEntryDB.PopulateDailyDiaryEntries(_dailyDiaryID);
			for (int i = 0; i < diaryEntries.length; i++) {
				String[] entrySections = Utility.SplitString(diaryEntries[i]);
				if (entrySections[0].equalsIgnoreCase("Work Performed")) {
					hasWorkPerformedEntry = true;
				} else if (entrySections[0].equalsIgnoreCase("Delays To Work")) {
					hasDelaysEntry = true;
				} else if (entrySections[0].equalsIgnoreCase("Instructions")) {
					hasInstructionsEntry = true;
				} else if (entrySections[0].equalsIgnoreCase("Visitors")) {
					hasVisitorsEntry = true;
				}
			}

			if (settings.getBoolean("RequireWorkPerformed", false) && !hasWorkPerformedEntry) {
				String userFieldLong1Name = settings.getString("UserFieldLong1", "Work Performed");
				// The message uses the company's label for the field and falls back to the default
				// name. With the default it reads "DiaryMissing~Work Performed Missing~You must
				// enter Work Performed before you can transfer the diary."
				_transferResult = "DiaryMissing~" + userFieldLong1Name + " Missing~You must enter " + userFieldLong1Name
						+ " before you can transfer the diary.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}
			if (settings.getBoolean("RequireDelays", false) && !hasDelaysEntry) {
				String userFieldLong2Name = settings.getString("UserFieldLong2", "Delays To Work");
				_transferResult = "DiaryMissing~" + userFieldLong2Name + " Missing~You must enter " + userFieldLong2Name
						+ " before you can transfer the diary.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}
			if (settings.getBoolean("RequireInstructions", false) && !hasInstructionsEntry) {
				String userFieldLong3Name = settings.getString("UserFieldLong3", "Instructions");
				_transferResult = "DiaryMissing~" + userFieldLong3Name + " Missing~You must enter " + userFieldLong3Name
						+ " before you can transfer the diary.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}
			if (settings.getBoolean("RequireVisitors", false) && !hasVisitorsEntry) {
				String userFieldLong4Name = settings.getString("UserFieldLong4", "Visitors");
				_transferResult = "DiaryMissing~" + userFieldLong4Name + " Missing~You must enter " + userFieldLong4Name
						+ " before you can transfer the diary.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}

			ImageInfo[] diaryImages = null;
			// An error while loading images is swallowed and treated as no pictures for the
			// RequirePicture check.
			try {
				diaryImages = dataEntryDB.PopulateDailyDiaryImages(_dailyDiaryID, 10, 10);
			} catch (Exception e) {
			}

			if (settings.getBoolean("RequirePicture", false) && (diaryImages == null || diaryImages.length == 0)) {
				_transferResult = "DiaryMissing~Pictures Missing~You must add at least 1 picture before you can transfer the diary.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}
		}

		// Time card checks run in order: work classes, cost codes, operators (only when required),
		// employee time, then equipment time. Only the first failure is reported.
		if (timeCardCheckBox.isChecked()) {
			String[] employeesNoWorkClass = dataEntryDB.CheckNoWorkClasses(_dailyDiaryID);
			if (employeesNoWorkClass.length > 0) {
				_transferResult = "NoWorkClasses~" + employeesNoWorkClass[0];
				handlerTransfer.sendEmptyMessage(0);
				return;
			}

			if (dataEntryDB.CheckNoCostCodes(_dailyDiaryID)) {
				_transferResult = "NoCostCodes";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}

			if (_settings.isRequireOperatorForEquipment()) {
				String[] equipmentNoOperator = dataEntryDB.CheckNoOperator(_dailyDiaryID);
				if (equipmentNoOperator.length > 0) {
					_transferResult = "NoOperator~" + equipmentNoOperator[0];
					handlerTransfer.sendEmptyMessage(0);
					return;
				}
			}

			if (settings.getBoolean("RequireEmployeeTime", false) && dataEntryDB.GetSelectedCount(_dailyDiaryID, "TimeCardEmployees") == 0) {
				_transferResult = "TimeMissing~Employee Time Required~You are required to enter Employee Time.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}
			if (settings.getBoolean("RequireEquipmentTime", false) && dataEntryDB.GetSelectedCount(_dailyDiaryID, "TimeCardEquipment") == 0) {
				_transferResult = "TimeMissing~Equipment Time Required~You are required to enter Equipment Time.";
				handlerTransfer.sendEmptyMessage(0);
				return;
			}

		}

		if (documentsCheckBox.isChecked()) {
			String[] documentsNotCompleted = dataEntryDB.CheckDocumentsNotCompleted(_dailyDiaryID);
			if (documentsNotCompleted.length > 0) {
				_transferResult = "DocumentsNotCompleted~" + documentsNotCompleted[0];
				handlerTransfer.sendEmptyMessage(0);
				return;
			}

			String[] documentsNotSigned = dataEntryDB.CheckDocumentsNotSigned(_dailyDiaryID);
			if (documentsNotSigned.length > 0) {
				_transferResult = "DocumentsNotSigned~" + documentsNotSigned[0];
				handlerTransfer.sendEmptyMessage(0);
				return;
			}

			String[] formsWithoutRequiredFields = dataEntryDB.CheckFormsMissingRequiredFields(_dailyDiaryID);
			if (formsWithoutRequiredFields.length > 0) {
				_transferResult = "FormMissingRequiredFields~" + formsWithoutRequiredFields[0];
				handlerTransfer.sendEmptyMessage(0);
				return;
			}
		}

		// Shown before the signature screen. If signing is cancelled, the ELECTRONIC_SIGNATURE
		// case dismisses it.
		if (_pdTransfer == null) {
			_pdTransfer = KeepInForegroundProgressDialog.show(this, "Transferring..", "Transferring Data");
		}

		// A signature is asked for only when none is stored. The checkbox states go out with the
		// SignHere intent, and onActivityResult reads them back from the result's extras to call
		// TransferData.
		if (timeCardCheckBox.isChecked() && settings.getBoolean("RequireElectronicSignatureForTimeCardTransmit", false)
				&& _electronicSignature == null) {
			Intent intent = new Intent(this, SignHere.class);
			intent.putExtra("documentEntryID", "");
			intent.putExtra("employeeID", "Electronic Signature");
			intent.putExtra("employeeName", "Electronic Signature");
			intent.putExtra("documentDescription", "");
			intent.putExtra("transferDiary", diaryCheckBox.isChecked());
			intent.putExtra("transferTimeCard", timeCardCheckBox.isChecked());
			intent.putExtra("transferQuantities", quantitiesCheckBox.isChecked());
			intent.putExtra("transferMaterials", materialsCheckBox.isChecked());
			intent.putExtra("transferDocuments", documentsCheckBox.isChecked());
			intent.putExtra("readOnly", false);
			intent.putExtra("electronicSignature", true);
			intent.putExtra("signMessage",
					"By signing this time card you are certifying that the time cards you are transmitting are accurate to the best of your knowledge.");
			startActivityForResult(intent, ELECTRONIC_SIGNATURE);
			return;
		}

		TransferData(diaryCheckBox.isChecked(), timeCardCheckBox.isChecked(), quantitiesCheckBox.isChecked(), materialsCheckBox.isChecked(),
				documentsCheckBox.isChecked(), _electronicSignature);
	}

	/**
	 * Runs the transfer on a worker thread. Every exit path reaches the finally block, which posts
	 * handlerTransfer. That includes an early return when another job already holds
	 * _threadRunning, in which case the handler sees whatever _transferResult already held.
	 */
	private void TransferData(final boolean transferDiary, final boolean transferTimeCard, final boolean transferQuantities,
			final boolean transferMaterials, final boolean transferDocuments, final byte[] electronicSignature) {

		Log.i("Log:DataEntry", "TransferData: Diary=" + transferDiary + ", TimeCard=" + transferTimeCard + ", Quantities=" + transferQuantities
				+ ", Materials=" + transferMaterials + ", Documents=" + transferDocuments);

		if (_pdTransfer == null) {
			_pdTransfer = KeepInForegroundProgressDialog.show(this, "Transferring..", "Transferring Data");
		}

		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					if (_threadRunning)
						return;
					_threadRunning = true;

					FMPDatabase dailyDiaryInfoDataBase = new FMPDatabase(DataEntry.this);
					// Updates are checked before any transfer. Any notification stops the
					// transfer, and the user must handle it and retry.
					_checkForUpdatesNotifications = dailyDiaryInfoDataBase.CheckForUpdates(false, false, false);
					if (_checkForUpdatesNotifications != null && _checkForUpdatesNotifications.length > 0) {
						// Make the first line an overall warning
						Vector<String> checkForUpdatesMessages = new Vector<String>(Arrays.asList(_checkForUpdatesNotifications));
						// The warning goes first. The grown Vector no longer fits the old array,
						// so toArray returns a new one of the right size.
						checkForUpdatesMessages
								.add(0,
										"Check for Updates resulted in the following notifications.  Please retry the Data Transfer after handling them.");
						_checkForUpdatesNotifications = (String[]) checkForUpdatesMessages.toArray(_checkForUpdatesNotifications);
						if (_pdTransfer != null) {
							_pdTransfer.dismiss();
							_pdTransfer = null;
						}
						Utility.ShowError(DataEntry.this, "Data Transfer Halted", _checkForUpdatesNotifications, false);
						_transferResult = "CheckForUpdatesNotification";
						_threadRunning = false;
						return;
					}

					// Dispatch and contact data are sent on every transfer, whatever sections are
					// checked.
					dailyDiaryInfoDataBase.TransferDataDispatch();
					dailyDiaryInfoDataBase.TransferDataContacts();

					// The diary row is re-read here because another transfer may have completed
					// since the screen loaded. Only the first four sections can be dropped this
					// way, since documents can be transferred again.
					String[] diaryDetails = Utility.SplitString(dailyDiaryInfoDataBase.PopulateDailyDiary(_projectID
							+ DateFormat.format("MMddyyyy", _diaryDate).toString() + _foremanID));
					// Only do a transfer for sections not already transferred
					boolean[] transferValues = {transferDiary, transferTimeCard, transferQuantities, transferMaterials, transferDocuments};
					if (diaryDetails.length > 1) {
						for (int i = 0; i < 4; i++) {
							// Example: the diary was requested but field 0 is "1", so
							// transferValues[0] becomes false and the diary is not sent twice.
							if (transferValues[i] && diaryDetails[i].equals("1")) {
								transferValues[i] = false;
							}
						}
					}

					if (transferValues[0] || transferValues[1] || transferValues[2] || transferValues[3] || transferValues[4]) {
						_dataTransferErrors = dailyDiaryInfoDataBase.TransferData(DateFormat.format("MM/dd/yyyy", _diaryDate).toString(),
								transferValues[0], transferValues[1], transferValues[2], transferValues[3], transferValues[4], electronicSignature);
					} else {
						// With nothing left to send, the error list is null. The handler's default
						// branch then shows its generic message.
						_dataTransferErrors = null;
					}

					// Set even when TransferData returned error lines. The handler judges those
					// lines separately.
					_transferResult = "Transferred";
				} catch (Exception e) {
					// Messages containing "deadlock" or "software caused connection abort" become
					// retry codes. Any other exception becomes the string returned by
					// HandleException, which the handler treats like any unknown code.
					if (e.getMessage() != null && e.getMessage().toLowerCase().contains("deadlock")) {
						_transferResult = "Deadlock";
					} else if (!(e instanceof UnknownHostException) && e.getMessage() != null
							&& e.getMessage().toLowerCase().contains("software caused connection abort")) {
						_transferResult = "SocketException";
					} else {
						_transferResult = Utility.HandleException(DataEntry.this, e, "transferring data", true);
					}
				} finally {
					// Runs after every outcome, so the production summary flag reflects what was
					// requested, not what was sent.
					_shouldShowProductionReport = transferQuantities || transferTimeCard;
					handlerTransfer.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A -2 result from any child is passed up to this screen's caller and this screen
		// finishes.
		if (resultCode == -2) {
			setResult(-2);
			finish();
			return;
		}
		Log.i("Log:DataEntry", "Act Result");
		super.onActivityResult(requestCode, resultCode, intent);
		SharedPreferences settings = Utility.CompanySettings(this);

		// Request codes not listed here, including those of the section editors, fall to default.
		switch (requestCode) {
			case SET_DIARY_DATE:
				if (resultCode == RESULT_OK) {
					// The month value goes straight into Calendar.set, so it is read as
					// zero-based.
					int iYear = intent.getExtras().getInt("year");
					int iMonth = intent.getExtras().getInt("month");
					int iDay = intent.getExtras().getInt("day");

					// Check valid date
					Calendar calSelected = Calendar.getInstance();
					boolean isDateValid = true;

					// Round to day, no time
					Calendar calToday = Calendar.getInstance();
					calToday.set(Calendar.HOUR_OF_DAY, 0);
					calToday.set(Calendar.MINUTE, 0);
					calToday.set(Calendar.SECOND, 0);
					calToday.set(Calendar.MILLISECOND, 0);

					Date dToday = calToday.getTime();

					calToday.add(Calendar.DAY_OF_MONTH, _maxFutureDays);
					Date dFuture = calToday.getTime();

					// The time fields are zeroed first and set(y, m, d) leaves them alone, so
					// dSelected is midnight of the chosen day and compares cleanly with dFuture.
					calSelected.set(Calendar.HOUR_OF_DAY, 0);
					calSelected.set(Calendar.MINUTE, 0);
					calSelected.set(Calendar.SECOND, 0);
					calSelected.set(Calendar.MILLISECOND, 0);

					calSelected.set(iYear, iMonth, iDay);
					Date dSelected = calSelected.getTime();

					// Check if date is invalid
					if (dSelected.after(dFuture)) {
						isDateValid = false;
						calSelected.setTime(dToday);
						Utility.ShowError(
								this,
								"Invalid Date",
								"The diary date cannot be set to a date more than " + Utility.IntToString(_maxFutureDays)
										+ " days in the future.  \r\n\r\nThe diary date has been set to today.", false);
					}

					else if (isDateValid) {
						String sProjectStartDate = settings.getString("ProjectStartDate", "");
						Calendar calProjectStartDate = Calendar.getInstance();

						try {
							calProjectStartDate.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(sProjectStartDate));
						} catch (Exception e) {
							calProjectStartDate.set(2000, 1, 1);
						}

						// The start date is truncated to midnight here, so a selection on the
						// start day itself is accepted.
						calProjectStartDate.set(Calendar.HOUR_OF_DAY, 0);
						calProjectStartDate.set(Calendar.MINUTE, 0);
						calProjectStartDate.set(Calendar.SECOND, 0);
						calProjectStartDate.set(Calendar.MILLISECOND, 0);

						if (calProjectStartDate.getTimeInMillis() > calSelected.getTimeInMillis()) {
							calSelected.setTimeInMillis(calProjectStartDate.getTimeInMillis());
							Utility.ShowError(
									this,
									"Invalid Date",
									"The diary date cannot be set to a date earlier than the project start date.  \r\n\r\nThe diary date has been set to the project start date.",
									false);
						}
					}

					// Unlike MoveDate, the calendar path updates this screen in place and only
					// refreshes the statuses.
					_diaryDate = calSelected.getTime();
					TextView txtDiaryDate = (TextView) findViewById(R.id.txtdiarydate);
					txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", _diaryDate));
					RefreshData();
				}
				break;
			case ELECTRONIC_SIGNATURE:
				if (resultCode == RESULT_OK) {
					// The assignment inside the argument list stores the signature, so deadlock
					// retries reuse it without signing again.
					TransferData(intent.getExtras().getBoolean("transferDiary"), intent.getExtras().getBoolean("transferTimeCard"), intent.getExtras()
							.getBoolean("transferQuantities"), intent.getExtras().getBoolean("transferMaterials"), intent.getExtras().getBoolean(
							"transferDocuments"), _electronicSignature = intent.getExtras().getByteArray("signature"));
				} else {
					if (_pdTransfer != null) {
						_pdTransfer.dismiss();
						_pdTransfer = null;
					}
				}
				break;
			case SELECT_PROJECT:
				if (resultCode == RESULT_OK) {
					// Same "ID~rest" format as the launch extra. The quantities label is
					// re-evaluated after SetProjectInfo, since it depends on the project type.
					_project = intent.getExtras().getString("selectedProject").toString();
					_projectID = _project.split("~")[0];
					Button btnProject = (Button) findViewById(R.id.projectspinner);
					btnProject.setText(_project);
					try {
						FMPDatabase dataEntryDB = new FMPDatabase(this);
						dataEntryDB.SetProjectInfo(_project);
					} catch (Exception ex) {
						Utility.HandleException(this, ex, "Selecting Project", true);
					}

					_equipmentServiceProject = settings.getBoolean("EquipmentServiceProject", false);
					Button btnEditQuantities = (Button) findViewById(R.id.btnEditQuantities);
					if (_equipmentServiceProject) {
						btnEditQuantities.setText("Equipment Fuel");
					} else {
						btnEditQuantities.setText("Units Placed");
					}
					RefreshData();
				}
				break;
			case PRODUCTION_SUMMARY:
				// -3 from the summary screen is answered with the no-connection alert.
				if (resultCode == -3) {
					Utility.ShowAlert(
							this,
							"No Internet Connection",
							"This summary is only available while connected to the internet.  Please try again when you are connected.");
				}
				break;
			case 1:
				CheckIfSyncNeeded();
				break;
			default:
				RefreshData();
				CheckIfSyncNeeded();
		}
	}

	/**
	 * Loads the user's projects. If there are none it shows an error and finishes. If the current
	 * _project is not in the list, which includes the empty starting value, it falls back to the
	 * first project. Then it applies the per-section enable flags to the buttons, status boxes and
	 * checkboxes.
	 */
	public void InitProjectSpinner() {
		try {
			Log.i("Log:DataEntry", "init project spinner");
			FMPDatabase dataEntryDB = new FMPDatabase(this);
			String[] projects = dataEntryDB.PopulateProjects();
			_lstProject = projects;
			if (_lstProject == null || _lstProject.length == 0) {
				Utility.ShowError(this, "User has no projects.", "Please log in as a different user.", false);
				finish();
			} else {
				Vector<String> vP = new Vector<String>();
				Collections.addAll(vP, _lstProject);
				if (!vP.contains(_project)) {
					_project = _lstProject[0];
					_projectID = _project.split("~")[0];
				}

				dataEntryDB.SetProjectInfo(_project);

				Button btnProject = (Button) findViewById(R.id.projectspinner);
				btnProject.setText(_project);

				Utility.ShowCompanyMessages(this);
			}

			// Runs even when the screen is finishing for lack of projects. The enable array must
			// have at least six entries for the loop below.
			_enabledDiaryButtons = dataEntryDB.PopulateEnabledDiaryButtons();
			int[] buttons = {R.id.btnEditDiary, R.id.btnEditTimeCard, R.id.btnEditQuantities, R.id.btnEditMaterials, R.id.btnEditDocuments};
			int[] statusText = {R.id.txtDiaryStatus, R.id.txtTimeCardStatus, R.id.txtQuantitiesStatus, R.id.txtMaterialsStatus,
					R.id.txtDocumentStatus};
			int[] checkBoxes = {R.id.chkTransferDiary, R.id.chkTransferTimeCard, R.id.chkTransferQuantities, R.id.chkTransferMaterials,
					R.id.chkTransferDocuments};

			View toggleBtn = findViewById(R.id.btnProductionSummary);
			if (_enabledDiaryButtons[0] || _enabledDiaryButtons[2] && _enabledDiaryButtons[3])
				toggleBtn.setVisibility(View.VISIBLE);
			else
				toggleBtn.setVisibility(View.GONE);

			for (int i = 0; i < 5; i++) {
				// 8 and 0 are the values of View.GONE and View.VISIBLE. Section i is shown when
				// index 0 or index i + 1 is set.
				int visibility = 8;
				if (_enabledDiaryButtons[0] || _enabledDiaryButtons[i + 1]) {
					visibility = 0;
				}
				toggleBtn = findViewById(buttons[i]);
				toggleBtn.setVisibility(visibility);
				toggleBtn = findViewById(statusText[i]);
				toggleBtn.setVisibility(visibility);
				toggleBtn = findViewById(checkBoxes[i]);
				toggleBtn.setVisibility(visibility);
			}
		} catch (Exception ex) {
			Utility.HandleException(this, ex, "Initializing Project Selection", true);
		}

		// Outside the try, so the icon is refreshed even after an error.
		SetCheckForUpdatesIcon();
	}

	/**
	 * Sets each of the five sections from the diary row and database. The status text is
	 * "Transferred", "Entered", "No Data", or for documents "N Untransmitted". Checkboxes are
	 * enabled only for sections with data that may still be sent. The transfer button is enabled
	 * when any checkbox is.
	 */
	private void LoadData(FMPDatabase dataEntryDB) {
		try {
			String[] diaryDetails = null;
			if (!_dailyDiary.equals(""))
				diaryDetails = Utility.SplitString(_dailyDiary);
			else
				diaryDetails = new String[] {"0", "0", "0", "0"};

			TextView diaryTextStatus = null;
			CheckBox diaryCheckBox = null;
			boolean hasDiaryData = false;
			boolean dataTransferred = false;
			boolean transferButtonEnabled = false;
			for (int i = 0; i < 5; i++) {

				// Status
				if (i == 4) {
					// Documents are never read from the row. Their transferred state comes from
					// HasTransferredForms.
					dataTransferred = dataEntryDB.HasTransferredForms(_dailyDiaryID);
				} else if (!_dailyDiary.equals("")) {
					dataTransferred = diaryDetails[i].equals("1") ? true : false;
				} else {
					dataTransferred = false;
				}

				switch (i) {
					case 0:
						// Diary Entered Flag
						if (dataTransferred) {
							hasDiaryData = false;
						} else {
							hasDiaryData = dataEntryDB.TableHasDiaryData(_dailyDiaryID, "DailyDiaryDetails")
									|| dataEntryDB.TableHasDiaryData(_dailyDiaryID, "DailyDiaryImages")
									|| dataEntryDB.TableHasDiaryData(_dailyDiaryID, "DailyDiaryEntries");
						}

						diaryTextStatus = (TextView) findViewById(R.id.txtDiaryStatus);
						diaryCheckBox = (CheckBox) findViewById(R.id.chkTransferDiary);
						break;

					case 1:
						// Diary Entered Flag
						if (dataTransferred) {
							hasDiaryData = false;
						} else {
							hasDiaryData = dataEntryDB.TableHasDiaryData(_dailyDiaryID, "TimeCardEmployees")
									|| dataEntryDB.TableHasDiaryData(_dailyDiaryID, "TimeCardEquipment");
						}

						diaryTextStatus = (TextView) findViewById(R.id.txtTimeCardStatus);
						diaryCheckBox = (CheckBox) findViewById(R.id.chkTransferTimeCard);
						break;
					case 2:
						// Diary Entered Flag
						if (dataTransferred) {
							hasDiaryData = false;
						} else {
							hasDiaryData = dataEntryDB.TableHasDiaryData(_dailyDiaryID, "QuantityEntries", "QuantityUsed");
						}

						diaryTextStatus = (TextView) findViewById(R.id.txtQuantitiesStatus);
						diaryCheckBox = (CheckBox) findViewById(R.id.chkTransferQuantities);
						break;
					case 3:
						// Diary Entered Flag
						if (dataTransferred) {
							hasDiaryData = false;
						} else {
							hasDiaryData = dataEntryDB.TableHasDiaryData(_dailyDiaryID, "MaterialEntries", "abs(Received) + abs(Used)");
						}

						diaryTextStatus = (TextView) findViewById(R.id.txtMaterialsStatus);
						diaryCheckBox = (CheckBox) findViewById(R.id.chkTransferMaterials);
						break;
					case 4:
						// Diary Entered Flag
						hasDiaryData = dataEntryDB.DocumentsEntered(_dailyDiaryID);

						diaryTextStatus = (TextView) findViewById(R.id.txtDocumentStatus);
						diaryCheckBox = (CheckBox) findViewById(R.id.chkTransferDocuments);
						break;
					default:
						diaryTextStatus = null;
						diaryCheckBox = null;
						break;
				}

				diaryTextStatus.setBackgroundResource(android.R.drawable.editbox_background);
				// A document section that is both transferred and has entries shows the remaining
				// count in yellow. For example, 2 remaining shows "2 Untransmitted".
				if (dataTransferred && hasDiaryData && i == 4) {
					int remaining = dataEntryDB.DocumentsRemaining(_dailyDiaryID);
					diaryTextStatus.setText(remaining + " Untransmitted");
					diaryTextStatus.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
				} else if (dataTransferred) {
					diaryTextStatus.setText("Transferred");
					diaryTextStatus.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				} else if (hasDiaryData) {
					diaryTextStatus.setText("Entered");
					diaryTextStatus.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
				} else {
					diaryTextStatus.setText("No Data");
					diaryTextStatus.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
				}

				// Can select checkbox
				if ((!dataTransferred || i == 4) && hasDiaryData) {
					transferButtonEnabled = true;
				}
				diaryCheckBox.setEnabled((!dataTransferred || i == 4) && hasDiaryData);
				// Every load clears the checkboxes, so a refresh after an editor returns needs the
				// user to check them again.
				diaryCheckBox.setChecked(false);
			}

			// If any one of the check boxes is enabled, then set the button enabled
			_btnTransferData.setEnabled(transferButtonEnabled);
			_btnTransferData.setClickable(transferButtonEnabled);
		} catch (Exception e) {
			Utility.HandleException(DataEntry.this, e, "loading data", true);
		}
	}

	public void RefreshData() {
		Log.i("Log:DataEntry", "refresh data");
		try {

			// Get the diary details
			_dailyDiaryID = _projectID + (String) DateFormat.format("MMddyyyy", _diaryDate) + _foremanID;
			FMPDatabase dataEntryDB = new FMPDatabase(this);
			_dailyDiary = dataEntryDB.PopulateDailyDiary(_dailyDiaryID);

			String[] diaryDetails = null;
			if (!_dailyDiary.equals(""))
				diaryDetails = Utility.SplitString(_dailyDiary);

			_diaryTransferred = (diaryDetails != null && diaryDetails[0].equals("1")) ? true : false;
			_timeCardTransferred = (diaryDetails != null && diaryDetails[1].equals("1")) ? true : false;
			_quantitiesTransferred = (diaryDetails != null && diaryDetails[2].equals("1")) ? true : false;
			_materialsTransferred = (diaryDetails != null && diaryDetails[3].equals("1")) ? true : false;
			_documentsTransferred = dataEntryDB.HasTransferredForms(_dailyDiaryID);

			LoadData(dataEntryDB);
		} catch (Exception e) {
			Utility.HandleException(this, e, "refreshing data", true);
		}
	}

	/**
	 * Runs a sync on a worker thread and always posts handlerCheckForUpdates when done. The
	 * arguments are saved in fields so that a deadlock retry repeats this call.
	 */
	private void CheckForUpdates(final boolean showError, final boolean includeGraphData) {
		_showError = showError;
		_includeGraphData = includeGraphData;
		Log.i("Log:DataEntry", "check for updates");

		// A dialog left over from a retry is reused instead of stacked.
		if (!isFinishing() && _pdCheckForUpdates == null) // If other activities are finishing, don't create dialog
			_pdCheckForUpdates = KeepInForegroundProgressDialog.show(this, "Updating...", "Checking for Updates");

		new Thread(new Runnable() {
			public void run() {
				try {
					Looper.prepare();
					// 6000 tries × 100 ms = 600 s. If _threadRunning is still held after that the
					// thread returns, but the finally block still posts the handler.
					int iWaitTime = 6000; // 10 minutes at 100 ms per try
					while (true) {
						if (!_threadRunning) {
							_threadRunning = true;
							break;
						}

						if (--iWaitTime < 0)
							return;
						Thread.sleep(100);
					}

					// Reached only if the counter has passed the last attempt. The error is
					// reported and the counter and flag are reset.
					if (_deadlockCounter > MAX_DEADLOCK_TRIES) {
						_deadlockCounter = 0;
						_threadRunning = false;
						Utility.ShowError(DataEntry.this, "Check for Updates Error", "There was an error while checking for updates. Please try again.",
								false);
						return;
					}

					try {
						FMPDatabase dataEntryDB = new FMPDatabase(DataEntry.this);
						_checkForUpdatesNotifications = dataEntryDB.CheckForUpdates(includeGraphData, false, false);
						// If other data was sent during the sync, the update check is run once
						// more, with graph data. The retry counter resets only on this success
						// path.
						if (_checkForUpdatesNotifications != null) {
							if (dataEntryDB.TransferOtherData().DataTransferred()) {
								// Need to run again since other data was transmitted
								dataEntryDB.CheckForUpdates(true, false, false);
							}
							_deadlockCounter = 0;
							_checkForUpdatesResult = "Success";
						}
					} catch (Exception ex) {
						// An inactive foreman or one without projects ends this screen with -2.
						// The caller's onActivityResult passes that result up the same way.
						if (ex instanceof ForemanNotActiveExeption || ex instanceof ForemanHasNoProjectsException) {
							setResult(-2);
							finish();
						} else if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("deadlock")) {
							_checkForUpdatesResult = "Deadlock";
						} else if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("socketexception")) {
							_checkForUpdatesResult = "SocketException";
						} else {
							// For other errors the counter and flag are reset here, and the error
							// is shown only when showError is set.
							_deadlockCounter = 0;
							_threadRunning = false;
							Utility.HandleException(DataEntry.this, ex, "checking for updates", showError);
						}
					}
				} catch (Exception ex) {
					Utility.HandleException(DataEntry.this, ex, "checking for updates", showError);
				} finally {
					handlerCheckForUpdates.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	public void onClickProductionSummary(View view) {
		if (!Utility.AllowClick())
			return;
		Log.i("Log:DataEntry", "ClickProductionSummary");
		Intent iDiaryQuantitiesSummary = new Intent(this, ProductionSummary.class);
		iDiaryQuantitiesSummary.putExtra("project", _project);
		iDiaryQuantitiesSummary.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", _diaryDate));
		iDiaryQuantitiesSummary.putExtra("costCodeID", "");
		iDiaryQuantitiesSummary.putExtra("unit", "");
		// A null view means handlerCheckForUpdates opened the summary after a transfer, so the
		// dataTransfer extra is added.
		if (view == null) { // indicates call from handler
			iDiaryQuantitiesSummary.putExtra("dataTransfer", true);
		}
		startActivityForResult(iDiaryQuantitiesSummary, 1200);
	}

	public void onClickDeleteDay(View view) {
		if (!Utility.AllowClick())
			return;
		Utility.Vibrate(this);
		// The wording depends on whether any section was transferred. The list is refreshed after
		// DeleteDay, so the statuses show what remains.
		Utility.ShowAlert(this, "Remove Diary?",
				(!(_diaryTransferred || _timeCardTransferred || _quantitiesTransferred || _materialsTransferred)) ? "Do you want to delete this Diary?"
						: "Delete all non-transferred parts of this diary?", "Yes", "No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Utility.Vibrate(DataEntry.this);
						FMPDatabase dataEntryDB = new FMPDatabase(DataEntry.this);
						dataEntryDB.DeleteDay(_dailyDiaryID);
						RefreshData();
					}
				}, null);
	}

	public void onClickCheckForUpdates(View view) {
		// Clears the report flags so a manual sync does not open the production summary.
		_shouldShowProductionReport = false;
		_showProductionReport = false;
		if (!Utility.AllowClick())
			return;
		Utility.CheckVersion(this);

		CheckForUpdates(true, true);
	}

	/**
	 * Local data waiting to be sent sets the flag at once without a network call. Otherwise the
	 * server is asked on a worker thread. The message carries whether the flag was already true,
	 * so the handler can alert only on a change.
	 */
	private void CheckIfSyncNeeded() {
		final boolean originalUpdatesAvailable = _updatesAvailable;
		FMPDatabase dataEntryDB = new FMPDatabase(DataEntry.this);
		if (_updatesAvailable || dataEntryDB.CheckForDataToTransferDispatch() || dataEntryDB.CheckForDataToTransferHaul()
				|| dataEntryDB.CheckForDataToTransferDispatchEquipmentRequests() || dataEntryDB.CheckForDataToTransferContacts()) {
			_updatesAvailable = true;
			handlerCheckIfSyncNeeded.sendEmptyMessage(originalUpdatesAvailable ? 1 : 0);
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						Looper.prepare();
						WebServices ws = new WebServices(DataEntry.this);
						_updatesAvailable = ws.CheckForAvailableUpdates();
					} catch (Exception ex) {
						Utility.HandleException(DataEntry.this, ex, "", false);
					} finally {
						handlerCheckIfSyncNeeded.sendEmptyMessage(originalUpdatesAvailable ? 1 : 0);
					}
				}
			}).start();
		}
	}

	private void SetCheckForUpdatesIcon() {
		Button btnCheckForUpdates = (Button) findViewById(R.id.btnCheckForUpdates);
		Drawable btnImage = getResources().getDrawable(R.drawable.refresh40);
		if (_updatesAvailable) {
			btnImage = getResources().getDrawable(R.drawable.refreshred40);
		}
		// setCompoundDrawables draws only drawables whose bounds are set, so both icons are sized
		// to dip50 square first.
		btnImage.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dip50), (int) getResources().getDimension(R.dimen.dip50));
		btnCheckForUpdates.setCompoundDrawables(btnImage, null, null, null);
	}
}
