/*
 * Builds and runs an editable form screen for one form entry of a daily diary. A loading thread
 * reads the entry's field rows and preloads image-field images, then signals handlerImages, which
 * draws each group and field from the database rows, restores the scroll position and recomputes
 * Total fields. Each field widget gets a view id equal to its index in _fieldEntryIDList, so a
 * view id leads back to a field entry id; SaveData walks that list to write the widgets' values
 * back, and the edit, selector and camera handlers find views by the same ids. Text, number,
 * phone, list, image and signature edits open other activities and come back through
 * onActivityResult, which usually saves and calls RefreshView to restart this screen with the same
 * extras. Empty required fields are outlined, and a transfer first checks them, then sends the
 * entry on a worker thread and reports the outcome through transferHandler.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.core.content.ContextCompat;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing one form entry. It expects the extras project, projectID, diaryDate
 * (MM/dd/yyyy), foremanID and formEntryID, and optionally documentsTransmitted,
 * MissingRequiredFields, FirstWarning and lastScrollLocation; RefreshView passes all of them back
 * when it restarts the screen.
 */
public class FormEntry extends BaseActivity {

	/**
	 * Copied from the intent extras in onCreate and handed back unchanged by the RefreshView
	 * variants, so a restarted screen shows the same project, date and foreman.
	 */
	private String _project = "";
	private String _projectID = "";
	private String _diaryDate = "";
	private String _foremanID = "";
	/**
	 * Built in onCreate from projectID, then diaryDate with its slashes removed, then foremanID;
	 * for example project "12", a date in MM/dd/yyyy form and foreman "7" give "12", then the
	 * eight date digits, then "7". Used for the time card count, the required-field check and the
	 * attendee lookups.
	 */
	private String _dailyDiaryID = null;
	/**
	 * The form entry this screen shows. Field rows, group rows, the transfer and the
	 * required-field check are all keyed on it.
	 */
	private String _selectedFormEntryID = "";
	/**
	 * When true, signature checkboxes cannot be toggled and only the names of signed attendees
	 * respond to taps. It is also passed along when a stored signature is fetched.
	 */
	private boolean _documentsTransmitted = false;
	/**
	 * Loaded in DrawView. When true, group notes and field instructions open as soon as they are
	 * drawn.
	 */
	private boolean _isAlwaysShowNotes = false;
	/**
	 * Position is the view id given to a field, and the value is that field's entry id
	 * (fieldInfo[0]). List.add(index, value) inserts rather than replaces, so _lastID must
	 * not exceed the list size or the add throws IndexOutOfBoundsException.
	 */
	private List<String> _fieldEntryIDList;
	/**
	 * When true, the form is read-only: pickers and edit handlers do nothing; checkboxes, phone
	 * fields and list fields are disabled; the image buttons are disabled and hidden (GONE); and
	 * attendee editing, signature removal and toggle taps are disabled.
	 */
	private boolean _isTransferred;
	/**
	 * Raw field rows for this entry, filled on the loading thread before handlerImages fires.
	 * DrawView groups them and CalculateTotalFields scans them for Total fields; each row is split
	 * with Utility.SplitString into slots that are read by index.
	 */
	private String[] _formFields;
	//Set once a list field's selector is opened, so it is not opened twice
	private boolean _isTouched = false;
	/**
	 * Set from the MissingRequiredFields extra. When true, empty required fields show red icons
	 * and messages, and checkbox and date edits save and restart the screen so every outline is
	 * worked out again.
	 */
	private boolean _isMissingRequiredFields = false;
	private int _hourOfDay;
	private int _minute;
	/**
	 * Scroll offset taken from the lastScrollLocation extra and restored by handlerImages once the
	 * view is drawn.
	 */
	private int _lastScrollLocation;
	/**
	 * Assigned in DrawView. RefreshView reads its scroll offset, so the form must have been drawn
	 * before a restart.
	 */
	private ScrollView scrollList;

	/**
	 * File the camera writes to. It is kept in the instance state so onActivityResult can still
	 * find it if the activity is recreated while the camera app is in front.
	 */
	private Uri _imageUri = null;
	/**
	 * Entry id of the image field that started a camera, gallery or viewer request.
	 * onActivityResult attaches the new image to it and hands it to RefreshView.
	 */
	private String _currentFormFieldEntryID = null;

	/**
	 * Scratch list. CreateImageRows fills it, and GetImageField moves the rows into its own table
	 * and then clears it for the next image field.
	 */
	private Vector<TableRow> _lstDiaryImageRows = new Vector<TableRow>();

	/**
	 * The startActivityForResult calls and the onActivityResult switch use these values as literal
	 * numbers, so each request code here matches one case there.
	 */
	private final int SPINNER_SELECTOR = 100000;
	private final int SELECT_ATTENDEES = 200000;
	private final int SIGN_DOCUMENT = 300000;
	private final int TAKE_PICTURE = 510000;
	private final int TAKE_HIGH_QUALITY_PICTURE = 520000;
	private final int LOAD_PICTURE = 610000;
	private final int LOAD_HIGH_QUALITY_PICTURE = 620000;
	private final int VIEW_PICTURE = 700000;
	private final int EDIT_NUMBERFIELD = 810000;
	private final int EDIT_TEXTFIELD = 820000;
	private final int EDIT_DESCRIPTION = 830000;
	private final int EDIT_ADVANCEDTOGGLEBUTTONTEXTFIELD = 840000;

	/**
	 * This is the next view ID. It is also the next index (insert position) in _fieldEntryIDList.
	 * Builders use this value as their view id without advancing it. GetAdvancedCheckbox also
	 * takes _lastID + 1.
	 */
	private int _lastID = 1;
	/**
	 * Set in DrawView. The add-from-time-card button adds attendees only when this is above zero.
	 */
	private int _timeCardEmployeeCount = 0;
	/**
	 * Progress dialogs. onDestroy dismisses any that are still open so none outlives the window.
	 */
	private ProgressDialog _pd = null;
	private KeepInForegroundProgressDialog _pdTransfer = null;
	private ProgressDialog _pdAddImage = null;
	/**
	 * With _hourOfDay and _minute, carries a saved 24-hour time from the date field click handler
	 * into onDateSet. The flag is cleared after one use.
	 */
	private boolean _useSavedTime = false;
	/**
	 * Filled on the transfer worker thread and read by transferHandler. Element 0 holds the status
	 * ("Success:True" on success) and any later elements are error messages.
	 */
	private String[] _formTransferErrors = null;

	/**
	 * Receives the single message the loading thread posts once the field rows and images are
	 * ready.
	 */
	private SafeHandler handlerImages;
	private Handler transferHandler;

	/**
	 * App indexing client. It is built in onCreate, connected in onStart and disconnected in
	 * onStop.
	 */
	private GoogleApiClient client;

	/**
	 * Both handlers are created while the activity is constructed. An activity is constructed on
	 * the main thread, so transferHandler's messages run on the UI thread, where dialogs can be
	 * shown.
	 */
	public FormEntry() {
		super();

		handlerImages = new SafeHandler(this) {
			@Override
			public void handleMessage(Message msg) {

				// Drawing happens here, after the loading thread has filled _formFields and posted
				// its message.
				DrawView();

				// The scroll is posted so the newly added views are laid out first. ScrollView
				// clamps scrollTo to its content size, so scrolling at once would stop at the old,
				// empty height.
				scrollList.post(new Runnable() {
					@Override
					public void run() {

						scrollList.scrollTo(0, _lastScrollLocation);

					}
				});

				// Totals are computed after drawing because they read the number fields' views by
				// id.
				CalculateTotalFields();
			}
		};

		// Shows the transfer outcome once the worker thread in onClickTransferForm has filled
		// _formTransferErrors and posted a message.
		transferHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// The progress dialog is closed before any result dialog appears.
				if (_pdTransfer != null) {
					_pdTransfer.dismiss();
					_pdTransfer = null;
				}
				// An empty result array means no status came back, and it is reported as a
				// connection problem.
				if (_formTransferErrors.length == 0) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							FormEntry.this);
					builder.setTitle("Transfer Failed!");
					builder.setMessage("Please check your internet connection and try again!");
					builder.setPositiveButton("Okay",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							FormEntry.this);
					StringBuilder sb = new StringBuilder();

					// Element 0 is the status. When the array is longer than one, the transfer
					// succeeded but the extra elements are reported as errors.
					if (_formTransferErrors[0].equals("Success:True")) {
						sb.append("The Form has been transmitted.");
						if (_formTransferErrors.length > 1) {
							builder.setTitle("Transfer completed with errors!");
						} else {
							builder.setTitle("Transfer completed!");
						}
						// A successful transfer cannot be dismissed with back. Both the cancel
						// listener and the button mark the form transferred and return RESULT_OK
						// to the caller.
						builder.setCancelable(false);
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// _isTransferred is set before finish so the SaveData calls in
								// onPause, onStop and onDestroy skip writing over the entry that
								// was just sent.
								_isTransferred = true;
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							}
						});
						builder.setPositiveButton("Return to Forms",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										_isTransferred = true;
										Intent intent = new Intent();
										setResult(RESULT_OK, intent);
										finish();
									}
								});
					} else {
						sb.append("The Form has not been transmitted.");
						builder.setTitle("Transfer failed with errors!");
						builder.setPositiveButton("Okay",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					}
					// Errors start at index 1. A failed transfer also asks the user to fix the
					// errors and try again.
					if (_formTransferErrors.length > 1) {
						sb.append("\n\nThe following errors occured:\n\n");
						for (int i = 1; i < _formTransferErrors.length; i++) {
							sb.append(_formTransferErrors[i]);
							sb.append("\n");
						}
						if (!_formTransferErrors[0].equals("Success:True")) {
							sb.append("\nPlease address the errors and try again!");
						}
					}

					builder.setMessage(sb.toString());
					builder.show();

				}
			}
		};

	}

	/**
	 * Reads the extras, fills the header, restores the camera state and starts the loading thread.
	 * Drawing waits for that thread's message, which keeps the field and image loading off the UI
	 * thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			TextView tempTextView;

			// Index 0 holds a blank entry so that list positions line up with view ids, which
			// start at 1 (the starting value of _lastID). SaveData skips blank entries.
			_fieldEntryIDList = new ArrayList<String>();
			_fieldEntryIDList.add(0, "");

			// The action bar title falls back to the app name when no customer name is stored.
			SharedPreferences pref = Utility.GlobalSettings(this);
			if (getActionBar() != null) {
				getActionBar().setTitle(
						pref.getString("CustomerName", "FMP Mobile"));
			}

			setContentView(R.layout.formentry);

			Bundle extras = getIntent().getExtras();

			// The extras bundle is used without a null check. If it is missing, the exception
			// lands in the catch below, which reports it.
			_project = extras.getString("project");
			_projectID = extras.getString("projectID");
			_diaryDate = extras.getString("diaryDate");
			_foremanID = extras.getString("foremanID");
			_dailyDiaryID = _projectID + _diaryDate.replace("/", "") + _foremanID;
			_documentsTransmitted = extras.getBoolean("documentsTransmitted");
			_selectedFormEntryID = extras.getString("formEntryID");
			_isMissingRequiredFields = extras.getBoolean("MissingRequiredFields");
			// FirstWarning is true only the first time the screen opens. RefreshView and
			// BadTransferRefreshView pass false, so the incomplete-form alert is not repeated.
			boolean _isFirstWarning = extras.getBoolean("FirstWarning", false);
			_lastScrollLocation = extras.getInt("lastScrollLocation", 0);

			if (_isMissingRequiredFields && _isFirstWarning) {
				Utility.ShowAlert(FormEntry.this, "Form Not Completed", "All required fields must be filled in on this form before it can be transferred.");
			}

			tempTextView = (TextView) findViewById(R.id.txtProject);
			tempTextView.setText(_project);
			tempTextView = (TextView) findViewById(R.id.txtDiaryDate);
			// The stored MM/dd/yyyy date is parsed with a US locale and shown spelled out. For
			// example, month 01 and day 02 display as the weekday name, then "January 02,", then
			// the year.
			tempTextView
					.setText((CharSequence) DateFormat
							.format(
									"EEEE, MMMM dd, yyyy",
									new SimpleDateFormat("MM/dd/yyyy",
									Locale.US).parse(_diaryDate)));

			// Called before the loading thread starts, so a camera result that arrives after
			// recreation can use the restored URI and field id.
			RestoreInstanceState(savedInstanceState);

			final FormEntry _this = this;
			// The loading thread reads the field rows and preloads each image field's images, then
			// signals handlerImages. DrawView runs only after that message arrives.
			Thread drawThread = new Thread(new Runnable() {
				@Override
				public void run() {
					//lets get this thread ready to handle a message queue
					Looper.prepare();
					FMPDatabase database = new FMPDatabase(_this);
					String[] formFields = database
							.PopulateFormFieldEntries(_selectedFormEntryID);
					// Assigned before the message is sent, so DrawView and CalculateTotalFields
					// see the filled array.
					_formFields = formFields;
					for (String formField : _formFields) {

						String[] field = Utility.SplitString(formField);
						// Slot 2 of a field row is the field type. Only image fields have images
						// to preload, and the preload passes true as its second argument.
						if (field[2].equals("ImageSelector")) {
							database.PopulateImageFieldImageList(
									field[0], true);
						}
					}
					handlerImages.sendEmptyMessage(0);
				}
			});
			drawThread.start();

		} catch (Exception e) {
			Utility.HandleException(this, e, "initializing form entry screen",
					true);
		}

		// The keyboard callbacks come from BaseActivity and drive onShowKeyboard and
		// onHideKeyboard below.
		attachKeyboardListeners();

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

	/**
	 * Receives the keyboard height from BaseActivity. Only visibility changes are made here.
	 */
	@Override
	protected void onShowKeyboard(int keyboardHeight) {

		// hide the header so more room is left for the fields.
		findViewById(R.id.lblProject).setVisibility(View.GONE);
		findViewById(R.id.txtProject).setVisibility(View.GONE);
		findViewById(R.id.lblDiaryDate).setVisibility(View.GONE);
		findViewById(R.id.txtDiaryDate).setVisibility(View.GONE);
		findViewById(R.id.line1).setVisibility(View.GONE);
		findViewById(R.id.relativeLayoutHeader).setVisibility(View.GONE);

	}

	/**
	 * Restores every header view that onShowKeyboard hid.
	 */
	@Override
	protected void onHideKeyboard() {
		findViewById(R.id.lblProject).setVisibility(View.VISIBLE);
		findViewById(R.id.txtProject).setVisibility(View.VISIBLE);
		findViewById(R.id.lblDiaryDate).setVisibility(View.VISIBLE);
		findViewById(R.id.txtDiaryDate).setVisibility(View.VISIBLE);
		findViewById(R.id.line1).setVisibility(View.VISIBLE);
		findViewById(R.id.relativeLayoutHeader).setVisibility(View.VISIBLE);

	}

	/**
	 * Stores the camera output URI and the active image field, so a camera result can still be
	 * handled after the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putParcelable("imageURI", _imageUri);
		outState.putString("currentFormFieldEntryID", _currentFormFieldEntryID);
		super.onSaveInstanceState(outState);

	}

	/**
	 * Each value is filled only while it is still null. Calling this from both onCreate and
	 * onRestoreInstanceState therefore never replaces a value that is already set.
	 */
	private void RestoreInstanceState(Bundle savedInstanceState) {
		if (_imageUri == null && savedInstanceState != null
				&& savedInstanceState.containsKey("imageURI")) {
			_imageUri = savedInstanceState.getParcelable("imageURI");
		}

		if (_currentFormFieldEntryID == null && savedInstanceState != null
				&& savedInstanceState.containsKey("currentFormFieldEntryID")) {
			_currentFormFieldEntryID = savedInstanceState
					.getString("currentFormFieldEntryID");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RestoreInstanceState(savedInstanceState);
	}

	/**
	 * Closes any open progress dialogs, saves and finishes with RESULT_OK. SaveData writes nothing
	 * once the form is transferred.
	 */
	@Override
	public void onDestroy() {

		if (_pdAddImage != null) {
			_pdAddImage.dismiss();
			_pdAddImage = null;
		}

		if (_pd != null) {
			_pd.dismiss();
			_pd = null;
		}

		if (_pdTransfer != null) {
			_pdTransfer.dismiss();
			_pdTransfer = null;
		}

		this.SaveData();
		setResult(RESULT_OK);
		this.finish();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The widgets' values are written back every time the screen leaves the foreground. This
		// is what lets onClickSaveForm simply finish and still save.
		this.SaveData();

		super.onPause();
	}

	/**
	 * Rebuilds the whole form from the database: the header, then one rounded box per field group
	 * with its title and optional notes, then one box per field built by GetFieldType. It also
	 * reloads whether the entry is transferred, which every builder reads.
	 */
	public void DrawView() {
		try {
			Vector<String> formField;
			FMPDatabase database = new FMPDatabase(FormEntry.this);
			// Cached for the add-from-time-card button in signature fields.
			_timeCardEmployeeCount = database
					.GetTimeCardEmployeeCount(_dailyDiaryID);

			String[] formEntry = database.PopulateFormEntry(_selectedFormEntryID);
			String[] formFieldGroups = database
					.PopulateFormFieldGroupEntries(_selectedFormEntryID);
			_isAlwaysShowNotes = database
					.CheckAlwaysShowNotes(_selectedFormEntryID);

			// Slot 2 of the entry row is parsed as an integer. Any non-zero value makes the whole
			// screen read-only.
			_isTransferred = (Integer.parseInt(formEntry[2]) != 0);

			// group the form's fields by their group id
			Hashtable<String, Vector<String>> groupFields = new Hashtable<String, Vector<String>>();
			for (String formFieldEntry : _formFields) {
				String[] formFieldParts = Utility.SplitString(formFieldEntry);

				if (groupFields.containsKey(formFieldParts[1])) {
					formField = groupFields.get(formFieldParts[1]);
				} else {
					formField = new Vector<String>();
					groupFields.put(formFieldParts[1], formField);
				}
				formField.add(formFieldEntry);
			}

			Resources resources = getResources();

			LinearLayout llDocument = (LinearLayout) findViewById(R.id.llDocument);
			scrollList = (ScrollView) findViewById(R.id.scrollList);

			// Old views are removed first, because everything below is built again from scratch.
			llDocument.removeAllViews();
			TextView textViewDocumentTitle = (TextView) findViewById(R.id.textViewDocumentTitle);
			TextView textViewDocumentInstructions = (TextView) findViewById(R.id.textViewDocumentInstructions);
			String instructions = null;
			String title = null;

			// A null or empty title shows an error string instead. Empty instructions hide their
			// view.
			if (formEntry[0] != null && !"".equals(formEntry[0])) {
				title = formEntry[0];
				textViewDocumentTitle.setText(title);
			} else {
				textViewDocumentTitle.setText(getString(R.string.errorNoTitleFound));
			}

			if (formEntry[1] != null && !"".equals(formEntry[1])) {
				instructions = formEntry[1];
				textViewDocumentInstructions.setText(instructions);
				textViewDocumentInstructions.setVisibility(View.VISIBLE);
			} else {
				textViewDocumentInstructions.setVisibility(View.GONE);
			}

			textViewDocumentTitle.setMovementMethod(new ScrollingMovementMethod());
			textViewDocumentInstructions.setMovementMethod(new ScrollingMovementMethod());

			// Transferred entries show the transfer banner here and, at the end, lose the transfer
			// button.
			if (_isTransferred) {
				LinearLayout linearLayoutTransfer = (LinearLayout) findViewById(R.id.linearLayoutTransfer);
				linearLayoutTransfer.setVisibility(View.VISIBLE);
			}

			// A 25dp-high box with the rounded warning background. It is added above the groups,
			// but the second visibility call below leaves it hidden.
			LinearLayout linearLayoutFormWarning = new LinearLayout(FormEntry.this);

			LinearLayout.LayoutParams linearLayoutGroupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  Utility.DpToPx(resources, 25));
			linearLayoutGroupParams.setMargins(Utility.DpToPx(resources, 10), Utility.DpToPx(resources, 0), Utility.DpToPx(resources, 10), Utility.DpToPx(resources, 5));
			linearLayoutFormWarning.setLayoutParams(linearLayoutGroupParams);
			linearLayoutFormWarning.setOrientation(LinearLayout.VERTICAL);
			linearLayoutFormWarning.requestLayout();

			linearLayoutFormWarning.setBackground(getResources().getDrawable(R.drawable.rounded_corners_warning));
			linearLayoutFormWarning.setPadding(Utility.DpToPx(resources, 10), Utility.DpToPx(resources, 10), Utility.DpToPx(resources, 10), Utility.DpToPx(resources, 10));
			linearLayoutFormWarning.setGravity(Gravity.CENTER_HORIZONTAL);
			linearLayoutFormWarning.setFocusable(true);
			linearLayoutFormWarning.setFocusableInTouchMode(true);
			linearLayoutFormWarning.setVisibility(_isMissingRequiredFields ? View.VISIBLE : View.GONE);
			linearLayoutFormWarning.setVisibility(View.GONE);

			llDocument.addView(linearLayoutFormWarning);

			// Slots of a group row: [0] is the group id, matching slot 1 of the field rows; [1] is
			// the title; [2] holds optional notes.
			for (String eachFormFieldGroup : formFieldGroups) {
				String[] fieldParts = Utility
						.SplitString(eachFormFieldGroup);

				LinearLayout linearLayoutGroup = new LinearLayout(FormEntry.this);

				// Each group is a padded, rounded vertical box that fills the width.
				linearLayoutGroupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayoutGroupParams.setMargins(Utility.DpToPx(resources, 10),   Utility.DpToPx(resources, 0), Utility.DpToPx(resources, 10), Utility.DpToPx(resources, 5));
				linearLayoutGroup.setLayoutParams(linearLayoutGroupParams);
				linearLayoutGroup.setOrientation(LinearLayout.VERTICAL);
				linearLayoutGroup.requestLayout();

				linearLayoutGroup.setBackground(getResources().getDrawable(R.drawable.rounded_corners_light));
				linearLayoutGroup.setPadding(Utility.DpToPx(resources, 10),   Utility.DpToPx(resources, 10),  Utility.DpToPx(resources, 10),  Utility.DpToPx(resources, 10));
				linearLayoutGroup.setGravity(Gravity.CENTER_HORIZONTAL);
				linearLayoutGroup.setFocusable(true);
				linearLayoutGroup.setFocusableInTouchMode(true);
				
				// The header is a horizontal row holding a left rule, the title, optional note
				// icons and a right rule, with the notes panel beneath it.
				LinearLayout linearLayoutGroupHeader = new LinearLayout(FormEntry.this);

				LinearLayout.LayoutParams lpw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayoutGroupHeader.setGravity(Gravity.CENTER_HORIZONTAL);
				linearLayoutGroupHeader.setOrientation(LinearLayout.VERTICAL);
                linearLayoutGroupHeader.setWeightSum(100);
				linearLayoutGroupHeader.setLayoutParams(lpw);
				linearLayoutGroupHeader.requestLayout();

				LinearLayout linearLayoutInnerGroupHeader = new LinearLayout(FormEntry.this);

				lpw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayoutInnerGroupHeader.setGravity(Gravity.CENTER_HORIZONTAL);
				linearLayoutInnerGroupHeader.setOrientation(LinearLayout.HORIZONTAL);
				linearLayoutInnerGroupHeader.setLayoutParams(lpw);
				linearLayoutInnerGroupHeader.requestLayout();

				TextView textViewGroupTitleLeft = new TextView(FormEntry.this);
				// A white bar 1dp high with weight 25 sits on each side of the title, drawing the
				// rules that flank the group name.
				TableRow.LayoutParams leftParams = new TableRow.LayoutParams(
						Utility.DpToPx(resources, 0),   Utility.DpToPx(resources, 1), 25f);
				leftParams.setMargins(Utility.DpToPx(resources, 10),   Utility.DpToPx(resources, 10),  Utility.DpToPx(resources, 10),  Utility.DpToPx(resources, 10));
				textViewGroupTitleLeft.setGravity(Gravity.CENTER_VERTICAL);
				textViewGroupTitleLeft
				.setMinWidth(Utility.DpToPx(resources, 25));
				textViewGroupTitleLeft.setBackgroundColor(Color.WHITE);
				textViewGroupTitleLeft.setLayoutParams(leftParams);
				textViewGroupTitleLeft.requestLayout();

				LinearLayout linearLayoutGroupTitleCenter = new LinearLayout(FormEntry.this);
				LinearLayout.LayoutParams titleCenterParams = new LinearLayout.LayoutParams(
						Utility.DpToPx(resources, 0),
						LayoutParams.WRAP_CONTENT, 50f);
				linearLayoutGroupTitleCenter.setOrientation(LinearLayout.HORIZONTAL);
				linearLayoutGroupTitleCenter.setWeightSum(50);
				linearLayoutGroupTitleCenter.setLayoutParams(titleCenterParams);
				linearLayoutGroupTitleCenter.requestLayout();

				TextView textViewGroupTitleCenter = new TextView(FormEntry.this);
				TableRow.LayoutParams centerParams = new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 48f);
				textViewGroupTitleCenter.setGravity(android.view.Gravity.CENTER);
				textViewGroupTitleCenter.setTextColor(Color.BLACK);
				textViewGroupTitleCenter.setTextSize(16);
				textViewGroupTitleCenter.setLayoutParams(centerParams);
				textViewGroupTitleCenter.requestLayout();

				if (fieldParts[1] != null && !"".equals(fieldParts[1])) {
					textViewGroupTitleCenter.setText(fieldParts[1]);
				} else {
					textViewGroupTitleCenter
					.setText(getString(R.string.errorNoTitleFound));
				}

				TextView textViewGroupTitleRight = new TextView(FormEntry.this);

				TableRow.LayoutParams rightParams = new TableRow.LayoutParams(
						Utility.DpToPx(resources, 0),
						Utility.DpToPx(resources, 1), 25f);
				rightParams.setMargins(Utility.DpToPx(resources, 10),   Utility.DpToPx(resources, 10),  Utility.DpToPx(resources, 10),  Utility.DpToPx(resources, 10));
				textViewGroupTitleRight.setGravity(Gravity.CENTER_VERTICAL);
				textViewGroupTitleRight.setMinWidth(Utility.DpToPx(resources, 25));
				textViewGroupTitleRight.setBackgroundColor(Color.WHITE);
				textViewGroupTitleRight.setLayoutParams(rightParams);
				textViewGroupTitleRight.requestLayout();

				linearLayoutInnerGroupHeader.addView(textViewGroupTitleLeft);
				linearLayoutInnerGroupHeader.addView(textViewGroupTitleCenter);

				// add instruction line if avail...
				if (fieldParts[2] != null && !"".equals(fieldParts[2])) {

					// The green icon opens the notes and the gray icon closes them. Only one of
					// the two is visible at a time.
					final ImageView imageViewGroupTitleImage = new ImageView(
							FormEntry.this);
					LinearLayout.LayoutParams instParams = new LinearLayout.LayoutParams(
							Utility.DpToPx(resources, 32),
							Utility.DpToPx(resources, 32), 1f);

					imageViewGroupTitleImage.setImageResource(R.drawable.productionsummary48_green);
					imageViewGroupTitleImage.setLayoutParams(instParams);
					imageViewGroupTitleImage.requestLayout();

					final ImageView imageViewGroupTitleImageClose = new ImageView(
							FormEntry.this);
					LinearLayout.LayoutParams instParams2 = new LinearLayout.LayoutParams(
							Utility.DpToPx(resources, 32),
							Utility.DpToPx(resources, 32), 1f);

					imageViewGroupTitleImageClose
					.setImageResource(R.drawable.productionsummary48_gray);
					imageViewGroupTitleImageClose.setLayoutParams(instParams2);
					imageViewGroupTitleImageClose.requestLayout();

					imageViewGroupTitleImageClose.setVisibility(View.GONE);

					// Panel that holds the group's note text in white. It stays hidden until it is
					// opened.
					final LinearLayout linearLayoutGroupInstructions = new LinearLayout(
							FormEntry.this);

					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					linearLayoutGroupInstructions.setPadding(
							Utility.DpToPx(resources, 0),
							Utility.DpToPx(resources, 5), 
							Utility.DpToPx(resources, 0),
							Utility.DpToPx(resources, 5));
					linearLayoutGroupInstructions.setLayoutParams(linearParams);
					linearLayoutGroupInstructions.requestLayout();

					TextView textViewGroupInstructions = new TextView(
							FormEntry.this);
					textViewGroupInstructions.setText(fieldParts[2]);
					textViewGroupInstructions.setTextColor(Color.WHITE);

					linearLayoutGroupInstructions
					.addView(textViewGroupInstructions);

					linearLayoutGroupInstructions.setVisibility(View.GONE);
					// Opening resets the panel's position and alpha to zero, then fades it fully
					// in.
					imageViewGroupTitleImage
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							linearLayoutGroupInstructions.clearAnimation();
							imageViewGroupTitleImage
							.setVisibility(View.GONE);
							imageViewGroupTitleImageClose
							.setVisibility(View.VISIBLE);

							linearLayoutGroupInstructions
							.setVisibility(View.VISIBLE);
							linearLayoutGroupInstructions.setY(0);

							linearLayoutGroupInstructions.setAlpha(0);

							linearLayoutGroupInstructions
							.animate()
							.translationY(0f)
							.alpha(1f)
							.setListener(
									new AnimatorListenerAdapter() {
										public void onAnimationEnd(
												Animator animation) {
											super.onAnimationEnd(animation);

										}
									});

						}
					});

					// Closing slides the panel up by its own Y offset while fading it. Only when
					// that animation ends is the panel hidden and the icons swapped back.
					imageViewGroupTitleImageClose
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							linearLayoutGroupInstructions.clearAnimation();
							linearLayoutGroupInstructions
							.animate()
							.translationY(
									-linearLayoutGroupInstructions
									.getY()).alpha(0.50f)
									.setListener(new AnimatorListenerAdapter() {
										public void onAnimationEnd(
												Animator animation) {
											super.onAnimationEnd(animation);
											linearLayoutGroupInstructions
											.setAlpha(0);
											// hide panel
											linearLayoutGroupInstructions
											.setVisibility(View.GONE);
											// hide button
											imageViewGroupTitleImageClose
											.setVisibility(View.GONE);
											// show button
											imageViewGroupTitleImage
											.setVisibility(View.VISIBLE);
										}
									});
						}
					});

					// Order in the header: left rule, title, open icon, close icon, right rule.
					// The notes panel sits below this row.
					linearLayoutInnerGroupHeader
					.addView(imageViewGroupTitleImage);
					linearLayoutInnerGroupHeader
					.addView(imageViewGroupTitleImageClose);
					linearLayoutInnerGroupHeader.addView(textViewGroupTitleRight);
					linearLayoutGroupHeader.addView(linearLayoutInnerGroupHeader);
					linearLayoutGroupHeader.addView(linearLayoutGroupInstructions);

					// performClick runs the open listener, so with always-show-notes every group's
					// notes start expanded.
					if (_isAlwaysShowNotes) {
						imageViewGroupTitleImage.performClick();

					}

				} else {
					// Without notes the header is just a rule, the title and a rule.
					linearLayoutInnerGroupHeader.addView(textViewGroupTitleRight);
					linearLayoutGroupHeader.addView(linearLayoutInnerGroupHeader);
				}

				linearLayoutGroup.addView(linearLayoutGroupHeader);
				// Fields are drawn in the order in which they appeared in _formFields.
				Vector<String> groupFieldEntries = groupFields.get(fieldParts[0]);
				for (String fieldEntry : groupFieldEntries) {
					String[] fieldEntryParts = Utility.SplitString(fieldEntry);
					// GetFieldType returns null for unsupported types. Those are skipped without
					// using up an id.
					RelativeLayout formFieldLayout = GetFieldType(fieldEntryParts);
					if (formFieldLayout != null) {
						linearLayoutGroup.addView(formFieldLayout);
						// Builders use _lastID as their id without advancing it, so it is stepped
						// here once per drawn field. Builders that create several registered views
						// advance it further themselves.
						_lastID++;
					}

				}
				llDocument.addView(linearLayoutGroup);
			}

			// In read-only mode the transfer button is disabled and hidden, and the save button is
			// relabelled as exit.
			if (_isTransferred) {
				Button btnTransfer = (Button) findViewById(R.id.btnTransferForm);
				btnTransfer.setEnabled(false);
				btnTransfer.setVisibility(View.INVISIBLE);
				Button btnSave = (Button) findViewById(R.id.btnSaveForm);
				btnSave.setText(R.string.exitDocument);
			}

		} catch (Exception e) {
			// Any drawing error is reported, and the screen closes with RESULT_OK.
			Utility.HandleException(FormEntry.this, e, "drawing form", true);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
		}

	}

    /**
     * Builds the boxed layout for one field row, or returns null for a type it does not handle.
     * Slots read: [0] entry id, [2] type, [3] label, [4] instructions, [5] "1" when required, [6]
     * message shown when required data is missing, [7] settings text or JSON, [8] stored value.
     */
    private RelativeLayout GetFieldType(String[] fieldInfo) {
        if ("CheckBox".equalsIgnoreCase(fieldInfo[2]) ||
                "AdvancedCheckBox".equalsIgnoreCase(fieldInfo[2]) ||
                "TextField".equalsIgnoreCase(fieldInfo[2]) ||
                "NumberField".equalsIgnoreCase(fieldInfo[2]) ||
                "Total".equalsIgnoreCase(fieldInfo[2]) ||
                "Phone".equalsIgnoreCase(fieldInfo[2]) ||
                "Spinner".equalsIgnoreCase(fieldInfo[2]) ||
                "Dropdown".equalsIgnoreCase(fieldInfo[2]) ||
                "Date".equalsIgnoreCase(fieldInfo[2]) ||
                "ImageSelector".equalsIgnoreCase(fieldInfo[2]) ||
                "Signature".equalsIgnoreCase(fieldInfo[2]) ||
                "ToggleButton".equalsIgnoreCase(fieldInfo[2]) ||
                "AdvancedToggleButton".equalsIgnoreCase(fieldInfo[2])) {
            //This is a valid field type.
        }
        else {
            //This is not a field type that we can do anything with.
            return null;
        }

        Resources res = getResources();

        //Setup the master layout for this form entry.  Each entry should be represented discretely.
        //Draw a border around the outside of this layout to help define the start and
        //end of this field.
        RelativeLayout masterFormEntry = new RelativeLayout(this);
        LinearLayout.LayoutParams masterFormEntryParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //Provide some separation between fields by setting a margin.  Similar to padding, but
        //applied to the outside border.
        masterFormEntryParms.setMargins(Utility.DpToPx(res, 0), Utility.DpToPx(res, 5),
                Utility.DpToPx(res, 0), Utility.DpToPx(res, 2));

        masterFormEntry.setPadding(Utility.DpToPx(res, 5), Utility.DpToPx(res, 5),
                Utility.DpToPx(res, 5), Utility.DpToPx(res, 5)); //This is so the children don't bump the
        //edges of their container.

        //If the form is required, we need to check to see if they already did something.  If they
        //didn't, let's make it red.
        boolean isRequiredFieldEmpty = false;

        // The required check below flags, for example: a required TextField whose slot 8 is null,
        // "" or "null"; a required CheckBox holding "0"; a required ToggleButton holding ""; a
        // required Dropdown still holding one of the placeholder texts; and a required
        // ImageSelector or Signature when its database check returns true. Advanced checkboxes and
        // toggles are judged from the JSON in slot 7 further down.
        FMPDatabase db = new FMPDatabase(this);

        //Required fields are checked against the data column, except for the field types that keep their data elsewhere.
        if ("1".equalsIgnoreCase(fieldInfo[5]) &&
                (((fieldInfo[8] == null || "".equals(fieldInfo[8]) || "null".equalsIgnoreCase(fieldInfo[8])) &&
                        !"ImageSelector".equalsIgnoreCase(fieldInfo[2]) &&
                        !"Signature".equalsIgnoreCase(fieldInfo[2]) &&
                        !"AdvancedToggleButton".equalsIgnoreCase(fieldInfo[2]) &&
                        !"AdvancedCheckBox".equalsIgnoreCase(fieldInfo[2]))
                        ||
                        ("ImageSelector".equalsIgnoreCase(fieldInfo[2]) && db.CheckForFormFieldImageEntries(fieldInfo[0])) ||
                        ("Signature".equalsIgnoreCase(fieldInfo[2]) && db.CheckForSignatureEntries(fieldInfo[0])) ||
                        ("Dropdown".equalsIgnoreCase(fieldInfo[2]) &&
                                ("Select an Employee".equalsIgnoreCase(fieldInfo[8]) ||
                                        "Select Equipment".equalsIgnoreCase(fieldInfo[8]) ||
                                        "Select an Item".equalsIgnoreCase(fieldInfo[8])))
                        ||
                        ("CheckBox".equalsIgnoreCase(fieldInfo[2]) && "0".equals(fieldInfo[8])) ||
                        ("ToggleButton".equalsIgnoreCase(fieldInfo[2]) && "".equals(fieldInfo[8])))) {
            //Field was marked as Required.  We also care about special nonconformities.
            isRequiredFieldEmpty = true;
        }

        //For checkboxes, if this field is marked as required, it also cares about Checked being
        //Selected as well as requiretextifchecked.
        if (!isRequiredFieldEmpty && ("AdvancedCheckBox".equalsIgnoreCase(fieldInfo[2]))) {
            // Advanced checkboxes keep their state in the JSON of slot 7. A required one counts as
            // empty until "Checked" is true, and a checked one with requiretextifchecked "Yes"
            // also needs text in slot 8. Bad JSON leaves the flag as it was.
            try {
                JSONObject actualSettings = new JSONObject(fieldInfo[7]);

                boolean isMasterFieldRequired = "1".equalsIgnoreCase(fieldInfo[5]);
                if (isMasterFieldRequired) {
                    //Let's check if it's been marked as true
                    if (!actualSettings.has("Checked") || !actualSettings.getBoolean("Checked")) {
                        //It's either missing the attribute, or it's been set to false.
                        isRequiredFieldEmpty = true;
                    }
                }

                //Let's see if someone already checked it and they're required to include info.
                if (actualSettings.has("Checked") && actualSettings.getBoolean("Checked") &&
                        (actualSettings.has("requiretextifchecked") && "Yes".equalsIgnoreCase(actualSettings.getString("requiretextifchecked")))) {
                    // For example, {"Checked":true,"requiretextifchecked":"Yes"} is flagged when
                    // slot 8 is null, "" or "null", and cleared when it has text.
                    if (fieldInfo[8] == null)
                        isRequiredFieldEmpty = true;
                    else if ("".equals(fieldInfo[8]))
                        isRequiredFieldEmpty = true;
                    else if ("null".equalsIgnoreCase(fieldInfo[8]))
                        isRequiredFieldEmpty = true;
                    else {
                        isRequiredFieldEmpty = false;
                    }
                }
            }
            catch (Exception e) {
            }
        }

        if (!isRequiredFieldEmpty && "AdvancedToggleButton".equalsIgnoreCase(fieldInfo[2])) {
            // For advanced toggles, a required field is empty when slot 8 holds no choice. Any
            // such field is also flagged when the chosen label is found by substring search in the
            // buttontextoptions text, text is required, and textValue is blank; for example,
            // choice "Other" with options ["Other"] and no text. Bad JSON leaves the flag
            // unchanged.
            try {
                //For Toggle buttons, see if it's been clicked already, no matter if it's required or not.
                JSONObject actualSettings = new JSONObject(fieldInfo[7]);

                boolean isMasterFieldRequired = "1".equalsIgnoreCase(fieldInfo[5]);
                if (isMasterFieldRequired) {
                    if (fieldInfo[8] == null || "".equals(fieldInfo[8])) {
                        isRequiredFieldEmpty = true;
                    }
                    else if (actualSettings.has("requiretextifshown") &&
                            "Yes".equalsIgnoreCase(actualSettings.get("requiretextifshown").toString()) &&
                            actualSettings.has("buttontextoptions") &&
                            actualSettings.get("buttontextoptions").toString().contains(fieldInfo[8]) &&
                            actualSettings.has("textValue") && "".equals(actualSettings.get("textValue").toString())) {
                        //You'd just fail if you didn't enter the text for a required button.
                        isRequiredFieldEmpty = true;
                    }
                }

                //Let's see if someone already checked it and they're required to include info.
                if (actualSettings.has("requiretextifshown") &&
                        "Yes".equalsIgnoreCase(actualSettings.get("requiretextifshown").toString()) &&
                        actualSettings.has("buttontextoptions") &&
                        actualSettings.get("buttontextoptions").toString().contains(fieldInfo[8]) &&
                        actualSettings.has("textValue") && "".equals(actualSettings.get("textValue").toString())) {
                    //You'd just fail if you didn't enter the text for a required button.
                    isRequiredFieldEmpty = true;
                }
            }
            catch (Exception ex) {

            }
        }

        // Red icons and messages appear only when the screen was opened to show missing fields.
        // The required outline below appears whenever a required field is empty.
        boolean reportMissingRequired = false;
        if (_isMissingRequiredFields && isRequiredFieldEmpty) {
            reportMissingRequired = true;
        }


        if (isRequiredFieldEmpty)
            masterFormEntry.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dark_required));
        else
            masterFormEntry.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dark));
        masterFormEntry.setLayoutParams(masterFormEntryParms);
        masterFormEntry.requestLayout();


        // The nesting is masterFormEntry, then masterLinearLayout, then linearRow, then the label
        // and the widget. Listeners climb getParent() two or three levels from a widget to reach
        // masterFormEntry for SetRedOutline, so changing this nesting breaks those casts.
        LinearLayout masterLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        masterLinearLayout.setOrientation(LinearLayout.VERTICAL);
        masterLinearLayout.setLayoutParams(lp5);
        masterLinearLayout.requestLayout();

        // Horizontal row with weightSum 10. Each type below sets the label's weight so that the
        // label and the widget share those ten parts.
        final LinearLayout linearRow = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearRow.setWeightSum(10);
        linearRow.setOrientation(LinearLayout.HORIZONTAL);
        linearRow.setLayoutParams(lp);
        linearRow.requestLayout();

        masterLinearLayout.addView(linearRow);
        masterFormEntry.addView(masterLinearLayout);

        //This is a LinearLayout so that we can contain an image to represent whether something was
        //done or not, as well as the string describing the field.
        final LinearLayout linearImageIconAndText = new LinearLayout(this);
        LinearLayout.LayoutParams v12LayoutParams = new LinearLayout.LayoutParams(
                Utility.DpToPx(res, 30), Utility.DpToPx(res, 30));
        v12LayoutParams.setMargins(Utility.DpToPx(res, 4), Utility.DpToPx(res, 4),
                Utility.DpToPx(res, 4), Utility.DpToPx(res, 4));
        //Specific icon drawn depends on whether missing required fields are being reported
        final ImageView imgViewLeft = new ImageView(this);
        imgViewLeft.setImageResource((reportMissingRequired) ? R.drawable.productionsummary48_red : R.drawable.productionsummary48_green);
        imgViewLeft.setLayoutParams(v12LayoutParams);
        imgViewLeft.requestLayout();

        final ImageView imgViewRight = new ImageView(this);
        v12LayoutParams = new LinearLayout.LayoutParams(
                Utility.DpToPx(res, 30), Utility.DpToPx(res, 30));
        v12LayoutParams.setMargins(Utility.DpToPx(res, 4), Utility.DpToPx(res, 4),
                Utility.DpToPx(res, 4), Utility.DpToPx(res, 4));
        imgViewRight.setImageResource((reportMissingRequired) ? R.drawable.productionsummary48_darkred : R.drawable.productionsummary48_gray);
        imgViewRight.setLayoutParams(v12LayoutParams);
        imgViewRight.requestLayout();
        // Both icons start hidden. The open icon appears only when there are instructions or a
        // missing-field message to show.
        imgViewLeft.setVisibility(View.GONE);
        imgViewRight.setVisibility(View.GONE);

        linearImageIconAndText.addView(imgViewLeft);
        linearImageIconAndText.addView(imgViewRight);

        //Setup the textview that describes the field that you're interacting with.
        final TextView textView = new TextView(this);
        TableRow.LayoutParams v1LayoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        //Display the proper text.  If we don't find text (which is unexpected), give it an error.
        if (fieldInfo[3] == null || "".equals(fieldInfo[3]))
            textView.setText(getString(R.string.errorNoTextFound));
        else
            textView.setText(fieldInfo[3]);

        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        textView.setLayoutParams(v1LayoutParams);
        textView.requestLayout();

        linearImageIconAndText.addView(textView);
        linearRow.addView(linearImageIconAndText);

//region Display instructional text if it exists.
        final TextView vertLine = new TextView(this);
        // Rule and text for the field's instructions. They are filled and wired only when there is
        // something to show; for image and signature fields they are placed inside linearRow
        // further down.
        final TextView instructionalText = new TextView(this);

        // If there are any instructions available, let's display the picture a certain way
        if ((fieldInfo[4] != null && !"".equals(fieldInfo[4])) ||
                (reportMissingRequired && (fieldInfo[6] != null && !"".equals(fieldInfo[6])))) {
            // So you know instructions exist
            imgViewLeft.setVisibility(View.VISIBLE);

            // A black 1dp rule shown above the instructions while they are open.
            TableRow.LayoutParams layoutParms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
            layoutParms.setMargins(Utility.DpToPx(res, 10), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 10), Utility.DpToPx(res, 2));
            vertLine.setGravity(Gravity.CENTER_VERTICAL);
            vertLine.setHeight(Utility.DpToPx(res, 1));
            vertLine.setBackgroundColor(Color.BLACK);
            vertLine.setLayoutParams(layoutParms);
            vertLine.requestLayout();
            vertLine.setVisibility(View.GONE);

            instructionalText.setTextColor(Color.BLACK);
            // When missing fields are reported, the message from slot 6 is shown in bold red,
            // followed by a blank line and the instructions if there are any. For example, slot 6
            // "Required" and slot 4 "Enter hours" give a red "Required" above "Enter hours".
            // Otherwise only the instructions are shown.
            instructionalText.setText(
                    (reportMissingRequired ?
                            Html.fromHtml("<font color=\"red\"><b>" + fieldInfo[6] + "</b></font>" +
                                    ((fieldInfo[4] != null && fieldInfo[4].length() > 0) ? "<br /><br />" + fieldInfo[4] : ""))
                            : ((fieldInfo[4].length() > 0) ? fieldInfo[4] : ""))
            );
            instructionalText.setPadding(Utility.DpToPx(res, 5), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 5), Utility.DpToPx(res, 2));

            instructionalText.setTextSize(12);
            instructionalText.setVisibility(View.GONE);

            // Image and signature fields add these views to linearRow later, so that they sit
            // between the label and the widget.
            if (!"ImageSelector".equalsIgnoreCase(fieldInfo[2]) && !"Signature".equalsIgnoreCase(fieldInfo[2])) {
                masterLinearLayout.addView(vertLine);
                masterLinearLayout.addView(instructionalText);
            }

            // Expand and collapse are wired here. After this block, performClick opens the text at
            // once when missing fields are reported or notes are always shown; with no
            // instructions the icon has no listener, so that click changes nothing.
            instructionalText.setY(0);

            //Provide expand instructional text capability.
            imgViewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    instructionalText.clearAnimation();

                    vertLine.setVisibility(View.VISIBLE);
                    imgViewLeft.setVisibility(View.GONE);
                    imgViewRight.setVisibility(View.VISIBLE);

                    instructionalText.setVisibility(View.VISIBLE);
                    instructionalText.setY(0);
                    instructionalText.setAlpha(0);
                    //Fade the text into view.
                    instructionalText.animate().translationY(0)
                            .alpha(1)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                }
            });

            // Collapsing fades the text while sliding it up by its Y offset. When the animation
            // ends, the rule and text are hidden and the open icon is restored.
            imgViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    instructionalText.clearAnimation();
                    instructionalText.animate().translationY(-instructionalText.getY())
                            .alpha(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    instructionalText.setAlpha(0);
                                    vertLine.setVisibility(View.GONE);
                                    imgViewRight.setVisibility(View.GONE);
                                    instructionalText.setVisibility(View.GONE);
                                    imgViewLeft.setVisibility(View.VISIBLE);
                                }
                            });
                }
            });
        }
//endregion
        if (reportMissingRequired || _isAlwaysShowNotes)
            imgViewLeft.performClick();

//region Check if we have to paint anything, and if we do, cool, let's paint it (draw it all).
        //Based on the field type, add in the proper component that can be interacted with.
        //Have to account for the CheckBox being an exception as it's a unique layout.
        if ("CheckBox".equalsIgnoreCase(fieldInfo[2])) {
            // A label weight of 9 leaves 1 of the row's 10 parts for the checkbox.
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 9);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetCheckbox(fieldInfo));
        }
        else if ("AdvancedCheckBox".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 9);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();

            // Holds the checkbox. Its tag is the field entry id, which the checkbox listener uses
            // as the key when saving the JSON attributes.
            RelativeLayout theRelativeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams v13LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            v13LayoutParams.setMargins(Utility.DpToPx(res, 0), Utility.DpToPx(res, 1),
                    Utility.DpToPx(res, 5), Utility.DpToPx(res, 1));
            theRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            theRelativeLayout.setLayoutParams(v13LayoutParams);
            theRelativeLayout.requestLayout();
            theRelativeLayout.setTag(fieldInfo[0]);

            // The checkbox sits on the label's row, while GetAdvancedCheckbox builds the text box
            // below it in masterLinearLayout. The checkbox must already be inside
            // theRelativeLayout before that call, because its listener can fire there and reads
            // the parent's tag.
            final CheckBox checkBoxSectionCheckBox = new CheckBox(this);
            LinearLayout.LayoutParams v15LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            checkBoxSectionCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
            checkBoxSectionCheckBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBoxSectionCheckBox.setLayoutParams(v15LayoutParams);
            checkBoxSectionCheckBox.requestLayout();
            theRelativeLayout.addView(checkBoxSectionCheckBox);
            linearRow.addView(theRelativeLayout);

            masterLinearLayout.addView(GetAdvancedCheckbox(fieldInfo, checkBoxSectionCheckBox));

            //This is to see if there's data and determine if we need to throw the red rectangle highlight around it.
            //So people know that the record still needs to be worked on.
            try {
                // The outline is set here from the JSON once the views are nested, because the
                // listener skipped it while the field had no parent.
                JSONObject actualText = new JSONObject(fieldInfo[7]);

                boolean isMasterFieldRequired = "1".equalsIgnoreCase(fieldInfo[5]);
                if (isMasterFieldRequired) {
                    //Let's see if it's been marked as true
                    RelativeLayout parentLayout = (RelativeLayout) linearRow.getParent().getParent();
                    // showRed is true when the box should not be red, that is, when it is checked
                    // and not already flagged. SetRedOutline is given its inverse.
                    boolean showRed = ((actualText.has("Checked") && actualText.getBoolean("Checked")) && !isRequiredFieldEmpty);

                    SetRedOutline(parentLayout, !showRed);
                }

                //Let's see if someone already checked it and they're required to include info.
                if (actualText.has("Checked") && actualText.getBoolean("Checked") &&
                        (actualText.has("requiretextifchecked") && "Yes".equalsIgnoreCase(actualText.getString("requiretextifchecked")))) {
                    // A checked box that needs text turns red when slot 8 is null, empty or
                    // "null".
                    RelativeLayout parentLayout = (RelativeLayout) linearRow.getParent().getParent();
                    SetRedOutline(parentLayout,
                            (fieldInfo[8] == null || "".equals(fieldInfo[8]) || "null".equalsIgnoreCase(fieldInfo[8])));
                }
            }
            catch (Exception e) {
            }
        }
        else if ("TextField".equalsIgnoreCase(fieldInfo[2])) {
            // Text fields give the whole row to the label and put the text box underneath it in
            // masterLinearLayout.
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            masterLinearLayout.addView(GetTextField(fieldInfo));
        }
        else if ("NumberField".equalsIgnoreCase(fieldInfo[2])) {
            // Number, total, phone and date fields split the row 5 and 5 between the label and the
            // value.
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetNumberField(fieldInfo));
        }
        else if ("Total".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetTotalField(fieldInfo));
        }
        else if ("Phone".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetPhoneField(fieldInfo));
        }
        else if ("Spinner".equalsIgnoreCase(fieldInfo[2]) || "Dropdown".equalsIgnoreCase(fieldInfo[2])) {
            // Lists turn the row vertical, with the label on top and the list below, each filling
            // the width.
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearRow.setWeightSum(10);
            linearRow.setOrientation(LinearLayout.VERTICAL);
            linearRow.setLayoutParams(v14LayoutParams);
            linearRow.requestLayout();

            LinearLayout.LayoutParams textview1Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(textview1Params);
            linearImageIconAndText.requestLayout();

            // An invisible 1dp line that spaces the label from the list.
            final TextView vertLine2 = new TextView(this);
            TableRow.LayoutParams layoutparams12 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            layoutparams12.setMargins(Utility.DpToPx(res, 100), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 100), Utility.DpToPx(res, 2));
            vertLine2.setGravity(Gravity.CENTER_VERTICAL);
            vertLine2.setHeight(Utility.DpToPx(res, 1));
            vertLine2.setBackgroundColor(Color.BLACK);
            vertLine2.setLayoutParams(layoutparams12);
            vertLine2.requestLayout();

            vertLine2.setVisibility(View.INVISIBLE);
            linearRow.addView(vertLine2);
            // GetSpinner returns null when slot 7 names no known list source. In that case only
            // the label is shown.
            RelativeLayout spinnerLayout = GetSpinner(fieldInfo);
            if (spinnerLayout != null)
                linearRow.addView(spinnerLayout);
        }
        else if ("Date".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            linearRow.addView(GetDateField(fieldInfo));
        }
        else if ("ImageSelector".equalsIgnoreCase(fieldInfo[2])) {
            //Request the permissions the image field needs.
            String[] permissionString = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
            // Image fields ask for the storage, camera and location permissions each time they are
            // built.
            Utility.RequestPermissions(this, permissionString);

            LinearLayout.LayoutParams v15LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearRow.setWeightSum(10);
            linearRow.setOrientation(LinearLayout.VERTICAL);
            linearRow.setLayoutParams(v15LayoutParams);
            linearRow.requestLayout();

            //If there are any instructions available, let's display the picture a certain way
            if ((fieldInfo[4] != null && !"".equals(fieldInfo[4])) ||
                    (reportMissingRequired && (fieldInfo[6] != null && !"".equals(fieldInfo[6])))) {
                // Instructions go directly under the label, before the separator and the images.
                linearRow.addView(vertLine);
                linearRow.addView(instructionalText);
            }

            LinearLayout.LayoutParams layoutParms123 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(layoutParms123);
            linearImageIconAndText.requestLayout();

            // A visible black rule separates the label and instructions from the image area.
            final TextView vertLine3 = new TextView(this);
            TableRow.LayoutParams layoutParms1234 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, 1);
            layoutParms1234.setMargins(Utility.DpToPx(res, 10), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 10), Utility.DpToPx(res, 2));
            vertLine3.setGravity(Gravity.CENTER_VERTICAL);
            vertLine3.setHeight(Utility.DpToPx(res, 1));
            vertLine3.setBackgroundColor(Color.BLACK);
            vertLine3.setLayoutParams(layoutParms1234);
            vertLine3.requestLayout();

            vertLine3.setVisibility(View.VISIBLE);
            linearRow.addView(vertLine3);
            linearRow.addView(GetImageField(fieldInfo));
        }
        else if ("Signature".equalsIgnoreCase(fieldInfo[2])) {
            // Signature fields follow the image layout: the label, optional instructions, a rule,
            // then the attendee table.
            LinearLayout.LayoutParams v15LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearRow.setWeightSum(10);
            linearRow.setOrientation(LinearLayout.VERTICAL);
            linearRow.setLayoutParams(v15LayoutParams);
            linearRow.requestLayout();

            //If there are any instructions available, let's display the picture a certain way
            if ((fieldInfo[4] != null && !"".equals(fieldInfo[4])) ||
                    (reportMissingRequired && (fieldInfo[6] != null && !"".equals(fieldInfo[6])))) {
                linearRow.addView(vertLine);
                linearRow.addView(instructionalText);
            }

            LinearLayout.LayoutParams layoutParms123 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(layoutParms123);
            linearImageIconAndText.requestLayout();

            final TextView vertLine3 = new TextView(this);
            TableRow.LayoutParams layoutParms1234 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, 1);
            layoutParms1234.setMargins(Utility.DpToPx(res, 5), Utility.DpToPx(res, 2),
                    Utility.DpToPx(res, 10), Utility.DpToPx(res, 2));
            vertLine3.setGravity(Gravity.CENTER_VERTICAL);
            vertLine3.setHeight(Utility.DpToPx(res, 1));
            vertLine3.setBackgroundColor(Color.BLACK);
            vertLine3.setLayoutParams(layoutParms1234);
            vertLine3.requestLayout();

            vertLine3.setVisibility(View.VISIBLE);
            linearRow.addView(vertLine3);
            linearRow.addView(GetSignatureField(fieldInfo));
        }
        else if ("ToggleButton".equalsIgnoreCase(fieldInfo[2])) {
            // Toggle fields give the whole row to the label and add the buttons underneath.
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            masterLinearLayout.addView(GetToggleButton(fieldInfo));
        }
        else if ("AdvancedToggleButton".equalsIgnoreCase(fieldInfo[2])) {
            LinearLayout.LayoutParams v14LayoutParams = new LinearLayout.LayoutParams(
                    Utility.DpToPx(res, 0), LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            linearImageIconAndText.setGravity(Gravity.CENTER_VERTICAL);
            linearImageIconAndText.setLayoutParams(v14LayoutParams);
            linearImageIconAndText.requestLayout();
            masterLinearLayout.addView(GetAdvancedToggleButton(fieldInfo));
        }
//endregion
        return masterFormEntry;
    }

	//Checkboxes

	private RelativeLayout GetCheckbox(final String[] fieldInfo) {
    	// Builds a plain checkbox beside the label and registers its id so SaveData stores "1" or
    	// "0" for it.
    	Resources r = getResources();

		final RelativeLayout relativeLayoutSectionCheckBox = new RelativeLayout(this);
		// Weight 1 matches the label's 9 in the 10-part row.
		LinearLayout.LayoutParams paramRLCheckbox = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		paramRLCheckbox.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionCheckBox.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionCheckBox.setLayoutParams(paramRLCheckbox);
		relativeLayoutSectionCheckBox.requestLayout();
		
		 final CheckBox checkBoxSectionCheckBox = new CheckBox(this);
		 LinearLayout.LayoutParams paramCheckbox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				 LinearLayout.LayoutParams.MATCH_PARENT);
		 checkBoxSectionCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
		 checkBoxSectionCheckBox.setGravity(Gravity.CENTER_VERTICAL); 
		 checkBoxSectionCheckBox.setLayoutParams(paramCheckbox);
		 checkBoxSectionCheckBox.requestLayout();
		 
		 checkBoxSectionCheckBox.setId(_lastID);
		 _fieldEntryIDList.add(_lastID, fieldInfo[0]);

		 relativeLayoutSectionCheckBox.addView(checkBoxSectionCheckBox);
		 
		 // Stored values "1", "true" or "t", in any case, mean checked. Null or anything else
		 // means unchecked.
		 checkBoxSectionCheckBox.setChecked(fieldInfo[8] == null ? false : ("1".equalsIgnoreCase(fieldInfo[8]) || "true".equalsIgnoreCase(fieldInfo[8]) || "t".equalsIgnoreCase(fieldInfo[8])));
		 checkBoxSectionCheckBox.setEnabled(!_isTransferred);
		 checkBoxSectionCheckBox.setOnClickListener(new View.OnClickListener()
		 { 
		   @Override
		   public void onClick(View view)
		   {
			   // In missing-fields mode a click saves and restarts the screen so every field's
			   // state is worked out again. Otherwise only this box's outline changes, and only if
			   // the field is required.
			   if(_isMissingRequiredFields){
		    		SaveData();
		    		RefreshView();
			   } else{
				   // Three getParent steps lead from this layout through linearRow and
				   // masterLinearLayout to masterFormEntry.
				   if ("1".equalsIgnoreCase(fieldInfo[5]))
					   SetRedOutline((RelativeLayout)relativeLayoutSectionCheckBox.getParent().getParent().getParent(),
								!checkBoxSectionCheckBox.isChecked());	
			   }
		   }
		 });
		return relativeLayoutSectionCheckBox;
	}
	
	//Advanced Checkboxes
	private RelativeLayout GetAdvancedCheckbox(final String[] fieldInfo, final CheckBox checkBoxSectionCheckBox) {
		// Builds the text box shown under an advanced checkbox and wires the checkbox passed in.
		// The checkbox's state lives in a JSON string kept in its tag and in the database.
		Resources r = getResources();

		final RelativeLayout relativeLayoutSectionCheckBox = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLCheckbox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramRLCheckbox.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionCheckBox.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionCheckBox.setLayoutParams(paramRLCheckbox);
		relativeLayoutSectionCheckBox.requestLayout();

		final TextView sectionTextView = new TextView(this);
		sectionTextView.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sectionTextView.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
		sectionTextView.setTextColor(Color.BLACK);
		sectionTextView.setTextSize(12);
		sectionTextView.setSingleLine(false);
		sectionTextView.setLayoutParams(paramsTextView);
		sectionTextView.requestLayout();
		// Hidden until the box is checked. The "AdvancedCheckBox" tag tells SaveData to look at
		// the checkbox one id below this view.
		sectionTextView.setVisibility(View.GONE);
		sectionTextView.setTag("AdvancedCheckBox");

		// The checkbox takes id N with a blank entry, and the text box takes N+1 with the field
		// entry id. SaveData relies on the checkbox sitting at the text view's id minus one.
		checkBoxSectionCheckBox.setId(_lastID);
		_fieldEntryIDList.add(_lastID,"");

		// The pre-increment moves _lastID to N+1, so DrawView's later increment gives the next
		// field N+2.
		sectionTextView.setId(++_lastID);
		_fieldEntryIDList.add(_lastID,fieldInfo[0]);

		sectionTextView.setText(fieldInfo[8]);
		sectionTextView.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
		{
			// Edits go through EditTextField, whose result (820000) sets this text and restarts
			// the screen.
			if (!_isTransferred)
			EditTextField(sectionTextView.getId());
		}
		});
		relativeLayoutSectionCheckBox.addView(sectionTextView);

		checkBoxSectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					sectionTextView.setVisibility(View.VISIBLE);
				else
					sectionTextView.setVisibility(View.GONE);
				// A field is required when slot 5 is "1".
				boolean isRequired = (fieldInfo[5] != null && "1".equalsIgnoreCase(fieldInfo[5]));
				boolean isRequiredAndChecked = false;
				try {
					// The tag holds the JSON from slot 7. "Checked" is updated, written back to
					// the tag, and saved under the entry id kept on the checkbox's parent layout.
					JSONObject checkBoxJSON = new JSONObject(buttonView.getTag().toString());
					checkBoxJSON.put("Checked", isChecked);
					buttonView.setTag(checkBoxJSON.toString());
					(new FMPDatabase(FormEntry.this)).SaveAdvancedCheckboxAttributes(
							((RelativeLayout)buttonView.getParent()).getTag().toString(),
								checkBoxJSON.toString());
					// Text is demanded only when the box is checked and requiretextifchecked is
					// "Yes". A JSON error counts as not demanded.
					if (checkBoxJSON.has("Checked") && checkBoxJSON.getBoolean("Checked") &&
							checkBoxJSON.has("requiretextifchecked") &&
							"Yes".equalsIgnoreCase(checkBoxJSON.getString("requiretextifchecked")))
						isRequiredAndChecked = true;
				} catch (JSONException e){
					isRequiredAndChecked = false;
				}
				// While GetFieldType is still building the field the layout has no parent, so the
				// outline is set there instead.
				if (relativeLayoutSectionCheckBox.getParent() != null)
					SetRedOutline((RelativeLayout) relativeLayoutSectionCheckBox.getParent().getParent(),
							(isRequired && !checkBoxSectionCheckBox.isChecked()) ||
									(isRequiredAndChecked && "".equals(sectionTextView.getText())));
			}
		});

		// The tag is set before setChecked, so the listener that call may trigger finds the JSON.
		checkBoxSectionCheckBox.setTag(fieldInfo[7]);
		try {
			// Setting the initial checked state fires the listener when the state changes, which
			// also writes the attributes back and shows the text box.
			JSONObject checkBoxJSON = new JSONObject(fieldInfo[7]);
			sectionTextView.setHint(checkBoxJSON.getString("textboxlabel"));
			checkBoxSectionCheckBox.setChecked(checkBoxJSON.has("Checked") && checkBoxJSON.getBoolean("Checked"));
		} catch (JSONException e) {
			sectionTextView.setHint(fieldInfo[3]);
			checkBoxSectionCheckBox.setChecked(!"".equals(fieldInfo[8]));
		}
		checkBoxSectionCheckBox.setEnabled(!_isTransferred);

		return relativeLayoutSectionCheckBox;
	}

	//Text field
	private RelativeLayout GetTextField(final String[] fieldInfo) {
		// Builds a multi-line text display under the label. It is not edited in place; a tap opens
		// EditNotes through EditTextField.
		Resources r = getResources();

		RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();

		final TextView sectionTextView = new TextView(this);
		sectionTextView.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sectionTextView.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
		sectionTextView.setTextColor(Color.BLACK);
		sectionTextView.setTextSize(12);
		sectionTextView.setSingleLine(false);
		sectionTextView.setLayoutParams(paramsTextView);
		sectionTextView.requestLayout();

		// The view id and the list index are the same value, which EditTextField uses to find the
		// entry id.
		sectionTextView.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relativeLayoutSectionTextField.addView(sectionTextView);
		sectionTextView.setText(fieldInfo[8]);
		sectionTextView.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
			{
				if (!_isTransferred)
					EditTextField(sectionTextView.getId());
			}
		});
		return relativeLayoutSectionTextField;
	}

	//Number field
	private RelativeLayout GetNumberField(final String[] fieldInfo) {
		// Builds a right-aligned, single-line number display with weight 5. Taps open the numeric
		// keypad through EditNumberField.
		Resources r = getResources();

		RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();

		final TextView sectionTextView = new TextView(this);
		sectionTextView.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		sectionTextView.setGravity(Gravity.RIGHT | Gravity.END | Gravity.CENTER_VERTICAL);
		sectionTextView.setTextColor(Color.BLACK);
		sectionTextView.setTextSize(12);
		sectionTextView.setSingleLine(true);
		sectionTextView.setLayoutParams(paramsTextView);
		sectionTextView.requestLayout();
		// The entry id is kept in the tag so CalculateTotalFields can check that a view belongs to
		// a Total's numberfields list.
		sectionTextView.setTag(fieldInfo[0]);

		sectionTextView.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relativeLayoutSectionTextField.addView(sectionTextView);
		// A stored null, "null" or empty value leaves the field blank.
		if(fieldInfo[8] != null && !"null".equalsIgnoreCase(fieldInfo[8]) && !"".equals(fieldInfo[8]))
			sectionTextView.setText(fieldInfo[8]);
		sectionTextView.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
			{
				if (!_isTransferred)
					EditNumberField(sectionTextView.getId());
			}
		});
		return relativeLayoutSectionTextField;
	}

	//Total field (read only)
	private RelativeLayout GetTotalField(final String[] fieldInfo) {
		// Builds a disabled EditText that shows a computed total. CalculateTotalFields writes it,
		// and SaveData stores the text it shows.
		Resources r = getResources();

		RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 2), Utility.DpToPx(r, 0), Utility.DpToPx(r, 2));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();

		EditText sectionEditText = new EditText(this);
		sectionEditText.setBackgroundResource(R.drawable.totalfield);
		LinearLayout.LayoutParams paramsEditText = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsEditText.setMargins(Utility.DpToPx(r, 1), Utility.DpToPx(r, 1), Utility.DpToPx(r, 10), Utility.DpToPx(r, 1));
		sectionEditText.setGravity(Gravity.RIGHT | Gravity.END | Gravity.CENTER_VERTICAL);
		sectionEditText.setTextColor(Color.BLACK);
		sectionEditText.setTextSize(12);
		sectionEditText.setSingleLine(true);
		sectionEditText.setLayoutParams(paramsEditText);
		sectionEditText.requestLayout();
		// The tag here is the group id, not the entry id.
		sectionEditText.setTag(fieldInfo[1]);
		sectionEditText.setEnabled(false);

		sectionEditText.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relativeLayoutSectionTextField.addView(sectionEditText);
		if(fieldInfo[8] != null && !"null".equalsIgnoreCase(fieldInfo[8]))
			sectionEditText.setText(fieldInfo[8]);
		return relativeLayoutSectionTextField;
	}

	//Day picker
	private RelativeLayout GetDateField(final String[] fieldInfo) {
		// Builds a date field, or a date-and-time field. A tap opens a date picker and, when slot
		// 7 contains "time", a time picker after it. The text is written as MM/dd/yyyy or as
		// MM/dd/yyyy hh:mm followed by AM or PM.
		Resources r = getResources();

		final RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();

		final TextView sectionDatePicker = new TextView(this);
		sectionDatePicker.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsDatePicker = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		sectionDatePicker.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
		sectionDatePicker.setTextColor(Color.BLACK);
		sectionDatePicker.setTextSize(12);
		sectionDatePicker.setSingleLine(true);
		sectionDatePicker.setLayoutParams(paramsDatePicker);
		sectionDatePicker.requestLayout();
		sectionDatePicker.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
			{
				if (_isTransferred)
					return;
				// Only refresh the screen when the field already held a value
				final Boolean refreshScreen = sectionDatePicker.getText() != null
						&& !"".equals(sectionDatePicker.getText());
				// Starts at the current date and time. This value is used as-is when the field's
				// text cannot be parsed.
				final Calendar myCalendar = Calendar.getInstance();
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Ignores a callback that arrives while the picker's view is not on
						// screen.
						if (!view.isShown())
							return;
						myCalendar.set(Calendar.YEAR, year);
						myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						myCalendar.set(Calendar.MONTH, monthOfYear);
						// For date-time fields, the saved 24-hour time from the click handler is
						// copied into the calendar once, so the time picker opens at the previous
						// time.
						if (fieldInfo[7].toLowerCase().contains("time") && _useSavedTime) {
							myCalendar.set(Calendar.HOUR_OF_DAY, _hourOfDay);
							myCalendar.set(Calendar.MINUTE, _minute);
							_useSavedTime = false;
						}
						// The US locale and zero padding keep the text in the fixed positions that
						// the click handler parses.
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
						sectionDatePicker.setText(dateFormat.format(myCalendar.getTime()));
						if (fieldInfo[7].toLowerCase().contains("time")) {
							// The time picker opens at the calendar's time in 12-hour mode. When a
							// time is set, the full date-time string replaces the date-only text.
							new TimePickerDialog(FormEntry.this, new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
									myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									myCalendar.set(Calendar.MINUTE, minute);
									SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa",
											Locale.US);
									sectionDatePicker.setText(dateTimeFormat.format(myCalendar.getTime()));
									// Only a field that already had a value restarts the screen in
									// missing-fields mode.
									if (_isMissingRequiredFields && refreshScreen) {
										SaveData();
										RefreshView();
									}
								}
							}, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false).show();
						} else if (_isMissingRequiredFields
								&& !fieldInfo[7].toLowerCase().contains("time") && refreshScreen) {
							// Date-only fields restart right after the date is set, under the same
							// condition.
							SaveData();
							RefreshView();
						}
						// Required date fields stay red while their text is empty.
						if ("1".equalsIgnoreCase(fieldInfo[5]))
							SetRedOutline((RelativeLayout) relativeLayoutSectionTextField.getParent().getParent().getParent(),
									"".equals(sectionDatePicker.getText()));
					}
				};
				// The first pattern accepts month 1-12 and day 1-31, each with an optional leading
				// zero, and years 1900-2099. The second pattern adds a 12-hour time followed by AM
				// or PM.
				Pattern datePattern = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)");
				Pattern dateTimePattern = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d) (0?[1-9]|1[012])[:]([0-5][0-9]) [A|P]M");
				String text = sectionDatePicker.getText().toString();
				// Cases: plain date text, or date-time text on a non-time field, goes to the final
				// branch, which parses the date. Date-time text on a time field reopens at the
				// saved date and time. Anything else, including empty text, opens at today.
				if (!datePattern.matcher(text).matches() && (fieldInfo[7].toLowerCase().contains("time")
						|| !dateTimePattern.matcher(text).matches())) {
					if (fieldInfo[7].toLowerCase().contains("time") && dateTimePattern.matcher(text).matches()) {
						// Fixed positions in "MM/dd/yyyy hh:mm AM": month 0-1, day 3-4, year 6-9,
						// hour 11-12, minute 14-15, and the A or P at 17. Calendar months are
						// zero-based, hence the minus one.
						int month = Integer.parseInt(sectionDatePicker.getText().toString().substring(0, 2)) - 1;
						int day = Integer.parseInt(sectionDatePicker.getText().toString().substring(3, 5));
						int year = Integer.parseInt(sectionDatePicker.getText().toString().substring(6, 10));
						_useSavedTime = true;
						_hourOfDay = Integer.parseInt(sectionDatePicker.getText().toString().substring(11, 13));
						// For example, "02:30 PM" gives 14 and "12:15 AM" gives 0, while "12:15
						// PM" and "09:05 AM" keep 12 and 9.
						_minute = Integer.parseInt(sectionDatePicker.getText().toString().substring(14, 16));
						// Convert the saved 12-hour time to 24-hour
						if (_hourOfDay != 12 && "P".equals(sectionDatePicker.getText().toString().substring(17, 18)))
							_hourOfDay += 12;
						else if (_hourOfDay == 12 && "A".equals(sectionDatePicker.getText().toString().substring(17, 18)))
							_hourOfDay = 0;
						new DatePickerDialog(FormEntry.this, dateListener, year, month, day).show();
					} else {
						new DatePickerDialog(FormEntry.this, dateListener, myCalendar.get(Calendar.YEAR),
								myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
					}
				} else {
					// Only the first ten characters are read, so date-time text on a non-time
					// field reopens at its date.
					int month = Integer.parseInt(sectionDatePicker.getText().toString().substring(0, 2)) - 1;
					int day = Integer.parseInt(sectionDatePicker.getText().toString().substring(3, 5));
					int year = Integer.parseInt(sectionDatePicker.getText().toString().substring(6, 10));
					new DatePickerDialog(FormEntry.this, dateListener, year, month, day).show();
				}
			}
		});

		// Registered after the listener is built. The listener finds its view through the captured
		// reference, not through the id.
		sectionDatePicker.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relativeLayoutSectionTextField.addView(sectionDatePicker);
		if(fieldInfo[8] != null && !"null".equalsIgnoreCase(fieldInfo[8]))
			sectionDatePicker.setText(fieldInfo[8]);
		return relativeLayoutSectionTextField;
	}

	//Phone number field
	private RelativeLayout GetPhoneField(final String[] fieldInfo) {
	   	// Builds a phone number display with the phone input type. Taps open the numeric keypad
	   	// through EditPhoneField, whose result shares request code 810000 with number fields.
	   	Resources r = getResources();

		RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();
		
		TextView sectionTextView = new TextView(this);
		sectionTextView.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		sectionTextView.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
		sectionTextView.setInputType(InputType.TYPE_CLASS_PHONE);
		sectionTextView.setTextColor(Color.BLACK);
		sectionTextView.setTextSize(12);
		sectionTextView.setSingleLine(true);
		sectionTextView.setLayoutParams(paramsTextView);
		sectionTextView.requestLayout();
		
		sectionTextView.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);
		
		relativeLayoutSectionTextField.addView(sectionTextView);
		if(fieldInfo[8] != null && !"null".equalsIgnoreCase(fieldInfo[8]))
			sectionTextView.setText(fieldInfo[8]);
		final TextView tempTextView = sectionTextView;
	    sectionTextView.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
			{
				if (!_isTransferred)
					EditPhoneField(tempTextView.getId());
			}
		});
		sectionTextView.setEnabled(!_isTransferred);
		return relativeLayoutSectionTextField;
	}

	@SuppressWarnings("deprecation")
	private RelativeLayout GetSpinner(final String[] attrFieldInfo)
	{

		// Builds a list field from slot 7: either a JSON customlist, or a database list chosen by
		// a keyword such as employeelist or vendorlist. The built-in dropdown never opens; a tap
		// starts ListViewSelector, and the choice comes back through request code 100000.
		Resources r = null;
		RelativeLayout outRelLayout;
		LinearLayout.LayoutParams outRelLayoutParams;
		String[] listEntries = null;

		int cellHeight;
		final String[] fieldInfo;
		String[] listOfRandom;

		fieldInfo = attrFieldInfo;

		r = this.getResources();

		outRelLayout = new RelativeLayout(FormEntry.this);
		outRelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		outRelLayoutParams.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		outRelLayout.setGravity(Gravity.CENTER_VERTICAL);
		outRelLayout.setLayoutParams(outRelLayoutParams);
		outRelLayout.requestLayout();

		final Spinner spinnerSectionSpinner = new Spinner(FormEntry.this);

		cellHeight = ViewGroup.LayoutParams.MATCH_PARENT;

		LinearLayout.LayoutParams spinnerParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
		spinnerSectionSpinner.setGravity(Gravity.CENTER_VERTICAL);
		spinnerSectionSpinner.setLayoutParams(spinnerParms);
		spinnerSectionSpinner.setBackground(getResources().getDrawable(android.R.drawable.btn_default));

		// Registered before the list type is known, so even a field that ends up returning null
		// keeps its entry in _fieldEntryIDList.
		spinnerSectionSpinner.setId(_lastID);

		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		boolean blnWasImportedCustomList = false;
		// Matched case-insensitively by substring search on the raw slot 7 text.
		if (fieldInfo[7].toLowerCase().contains("customlist")) {
			try {
				JSONObject listInfo = null;
				JSONArray listArr = null;

				listInfo = new JSONObject(fieldInfo[7]);
				listArr = listInfo.getJSONArray("customlist");
				// One extra slot at the front holds a blank entry, so the user can clear the
				// selection.
				listEntries = new String[listArr.length() + 1];
				listEntries[0] = "";
				for (int i = 0, max = listArr.length(); i < max; ++i) {
					try {
						// An element that cannot be read is left null and its stack trace is
						// printed.
						listEntries[i + 1] = listArr.get(i).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				spinnerSectionSpinner.setPrompt(getString(R.string.selectcustomitem));
				spinnerSectionSpinner.setAdapter(null); // clear

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(FormEntry.this, android.R.layout.simple_spinner_item, listEntries);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerSectionSpinner.setAdapter(arrayAdapter);
				final String[] finalEntryArray = listEntries;
				// The first selection event shows the prompt as a hint in the selected view, then
				// selects the stored slot 8 value if it matches an entry, ignoring case. If
				// several entries match, the last one wins. Later events only restyle the text.
				spinnerSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					private boolean firstStart = true;

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						TextView textView = (TextView) parent.getChildAt(0);
						if(textView != null) {
							textView.setTextSize(14);
							textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_ic_arrow_down_normal_holo_dark, 0);
							if (firstStart) { //trigger the hint
								textView.setText(R.string.selectcustomitem);
								if(fieldInfo[8] != null && !"".equals(fieldInfo[8]) && !"null".equalsIgnoreCase(fieldInfo[8])){
									for (int index = 0; index < finalEntryArray.length; ++index) {	
										if(finalEntryArray[index].equalsIgnoreCase(fieldInfo[8])){
											spinnerSectionSpinner.setSelection(index);
											textView.setText(spinnerSectionSpinner.getSelectedItem().toString());
										}
									}
								}
								firstStart = false;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) { }
				});
				// On a finger lift, and only while no selector is open, this launches
				// ListViewSelector with the spinner's id, current value, prompt and entries. It
				// consumes the event so the normal dropdown does not show; _isTouched is cleared
				// in onActivityResult.
				spinnerSectionSpinner.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// this is to stop the normal spinner list from being opened when user clicks it.
						//we instead show our own special list. 
						if(!_isTouched && event.getActionMasked() == MotionEvent.ACTION_UP){
							_isTouched = true;
							Intent intent = new Intent(FormEntry.this, ListViewSelector.class);
							intent.putExtra("selectorID", spinnerSectionSpinner.getId());

                            String selectedValue = "";
                            if(spinnerSectionSpinner.getSelectedItem().toString() != null && !spinnerSectionSpinner.getSelectedItem().toString().equals("")){
                                selectedValue = spinnerSectionSpinner.getSelectedItem().toString();
                            }
							intent.putExtra("selectedValue", selectedValue);
							intent.putExtra("promptText", spinnerSectionSpinner.getPrompt().toString());
							intent.putExtra("listValue", finalEntryArray);
							startActivityForResult(intent, 100000);

							return true;
						}else
							return false;
					}
				});

			} catch (JSONException e) {
				// With bad JSON the spinner has no adapter but is still returned, because the flag
				// below is set after this catch.
				e.printStackTrace();
				spinnerSectionSpinner.setPrompt(getString(R.string.selectcustomitem));
			}

			blnWasImportedCustomList = true;
		} 
		else if (fieldInfo[7].toLowerCase().contains("employeelist") 
				|| fieldInfo[7].toLowerCase().contains("equipmentlist") 
				|| fieldInfo[7].toLowerCase().contains("vendorlist")
				|| fieldInfo[7].toLowerCase().contains("costcodelist")
				|| fieldInfo[7].toLowerCase().contains("materiallist")
				|| fieldInfo[7].toLowerCase().contains("projectlist")
				|| fieldInfo[7].toLowerCase().contains("distributionlist")) {

			// Each keyword loads its name list from the database along with the matching prompt.
			// The first keyword found in slot 7, in the order checked, wins.
			FMPDatabase db = new FMPDatabase(FormEntry.this);
			String promptText = "";

			if (fieldInfo[7].toLowerCase().contains("employeelist")) {
				listOfRandom = db.PopulateEmployeeNameList();
				promptText = getString(R.string.selectemployee);
			}
			else if (fieldInfo[7].toLowerCase().contains("equipmentlist")) {
				listOfRandom = db.PopulateEquipmentNameList();
				promptText = getString(R.string.selectequipment);
			}
			else if (fieldInfo[7].toLowerCase().contains("vendorlist")) {
				listOfRandom = db.PopulateVendorNameList();
				promptText = getString(R.string.selectvendor);
			}
			else if (fieldInfo[7].toLowerCase().contains("costcodelist")) {
				listOfRandom = db.PopulateCostCodeNameList();
				promptText = getString(R.string.selectcostcode);
			}
			else if (fieldInfo[7].toLowerCase().contains("materiallist")) {
				listOfRandom = db.PopulateMaterialNameList();
				promptText = getString(R.string.selectmaterial);
			}
			else if (fieldInfo[7].toLowerCase().contains("projectlist")) {
				listOfRandom = db.PopulateProjectNameList();
				promptText = getString(R.string.selectproject);
			}
			else if (fieldInfo[7].toLowerCase().contains("distributionlist")) {
				listOfRandom = db.PopulateDistributionList();
				promptText = getString(R.string.selectdistributionlist);
			}
			else {
				listOfRandom = new String[]{""};
			}

			// For example, names {"A","B"} become {"", "A", "B"}.
			listEntries = new String[listOfRandom.length + 1];
			listEntries[0] = "";//adding "" to start of list so selections are blank and the user can deselect.
			for (int i = 0; i < listOfRandom.length; ++i) {
				listEntries[i + 1] = listOfRandom[i];
			}
			final String[] finalEntryArray = listEntries;

			spinnerSectionSpinner.setPrompt(promptText);
			spinnerSectionSpinner.setAdapter(null); //clear
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(FormEntry.this, android.R.layout.simple_spinner_item, finalEntryArray);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerSectionSpinner.setAdapter(arrayAdapter);

			final String prompt = promptText;
			// Same hint-then-restore behaviour as the custom list, using the prompt chosen above.
			spinnerSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				private boolean firstStart = true;
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					TextView textView = (TextView) parent.getChildAt(0);

					if(textView != null) {
						textView.setTextSize(14);
						textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_ic_arrow_down_normal_holo_dark, 0);

						if (firstStart) { //trigger the hint

							textView.setText(prompt);
							if(fieldInfo[8] != null && !"".equals(fieldInfo[8]) && !"null".equalsIgnoreCase(fieldInfo[8])){
								int count = 0;
								while (count < finalEntryArray.length) {	
									if(finalEntryArray[count].equalsIgnoreCase(fieldInfo[8])){
										spinnerSectionSpinner.setSelection(count);
										textView.setText(spinnerSectionSpinner.getSelectedItem().toString());
									}
									++count;
								}
							}
							firstStart = false;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			// Same selector launch as the custom list, with the same request code.
			spinnerSectionSpinner.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v,MotionEvent event) {
					// this is to stop the normal spinner list from being opened when user clicks it.
					//we instead show our own special list. 
					if(!_isTouched && event.getActionMasked() == MotionEvent.ACTION_UP){
						_isTouched = true;
						Intent intent = new Intent(FormEntry.this, ListViewSelector.class);
						intent.putExtra("selectorID", spinnerSectionSpinner.getId());
                        String selectedValue = "";
                        if(spinnerSectionSpinner.getSelectedItem().toString() != null && !spinnerSectionSpinner.getSelectedItem().toString().equals("")){
                            selectedValue = spinnerSectionSpinner.getSelectedItem().toString();
                        }
						intent.putExtra("selectedValue",selectedValue);
						intent.putExtra("promptText", spinnerSectionSpinner.getPrompt().toString());
						intent.putExtra("listValue", finalEntryArray);
						startActivityForResult(intent, 100000);

						return true;
					}else
						return false;
				}
			});

			blnWasImportedCustomList = true;
		} else {
			blnWasImportedCustomList = false;
		}

		// Only the two recognised list kinds produce a view.
		if (!blnWasImportedCustomList) return null;

		outRelLayout.addView(spinnerSectionSpinner);

		spinnerSectionSpinner.setEnabled(!_isTransferred);
		return(outRelLayout);
	}


	@SuppressWarnings("deprecation")
	private RelativeLayout GetImageField(final String[] fieldInfo)
	{
		// Builds an image field: a scrollable table of the field's stored images with their
		// descriptions, plus take-picture and gallery buttons. A long press on either button asks
		// whether to use the high-quality path.
		Resources r = null;
		RelativeLayout relLayout;
		LinearLayout.LayoutParams relLayoutParams;
		RelativeLayout outRelLayout;
		LinearLayout.LayoutParams outRelLayoutParams;
		final String formFieldEntryID = fieldInfo[0];
		ScrollView scrollImageSelect = null;
		TableLayout tbleImageLayout;
		LinearLayout outmostLayout;
		LinearLayout.LayoutParams outmostLayoutParams;
		LinearLayout.LayoutParams tbleImageLayoutParams = null;

		final Button btnTakePicture;
		final Button btnLoadFromGallery;
		RelativeLayout.LayoutParams paramsTakePicture;
		RelativeLayout.LayoutParams paramsLoadFromGallery;


		r = this.getResources();

		relLayout = new RelativeLayout(FormEntry.this);
		outRelLayout = new RelativeLayout(FormEntry.this);
		outmostLayout = new LinearLayout(FormEntry.this);
		tbleImageLayout = new TableLayout(FormEntry.this);

		outRelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		outRelLayoutParams.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		outRelLayout.setGravity(Gravity.CENTER_VERTICAL);
		outRelLayout.setLayoutParams(outRelLayoutParams);
		outRelLayout.requestLayout();

		outmostLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		outmostLayout.setOrientation(LinearLayout.VERTICAL);
		outmostLayout.setLayoutParams(outmostLayoutParams);
		outmostLayout.requestLayout();

		relLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relLayoutParams.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relLayout.setGravity(Gravity.BOTTOM);
		relLayout.setLayoutParams(relLayoutParams);
		relLayout.requestLayout();

		outmostLayout.addView(relLayout);

		tbleImageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tbleImageLayoutParams.setMargins(0, 0, 0, 10);

		tbleImageLayout.setLayoutParams(tbleImageLayoutParams);
		tbleImageLayout.requestLayout();

		TableRow tbleImageRow = new TableRow(FormEntry.this);

		tbleImageLayout.addView(tbleImageRow);

		RelativeLayout placeHolder = new RelativeLayout(FormEntry.this);
		tbleImageRow.addView(placeHolder);

		// Images scroll sideways inside a vertical scroll view. The outer scroll view carries the
		// field's id and the "ImageViewer" tag.
		HorizontalScrollView hScrollImageSelect = new HorizontalScrollView(FormEntry.this);
		hScrollImageSelect.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
		hScrollImageSelect.setScrollbarFadingEnabled(false);
		hScrollImageSelect.addView(tbleImageLayout);

		scrollImageSelect = new ScrollView(FormEntry.this);

		scrollImageSelect.addView(hScrollImageSelect);

		// The ScrollView takes id N. CreateImageRows steps _lastID before handing out ids to the
		// images, so they do not reuse N.
		scrollImageSelect.setId(_lastID);
		scrollImageSelect.setTag("ImageViewer");

		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relLayout.addView(scrollImageSelect);


		FMPDatabase db = new FMPDatabase(FormEntry.this);
		// Passes false here, whereas the preload in onCreate passes true. The returned images
		// become the rows below.
		ImageInfo[] imgList = db.PopulateImageFieldImageList(fieldInfo[0],false);
		CreateImageRows(imgList);

		// The rows built by CreateImageRows are moved into this table's single row, then the
		// shared list is cleared for the next image field.
		for (TableRow row : _lstDiaryImageRows) {
			tbleImageRow.addView(row);
		}
		_lstDiaryImageRows.clear();

		RelativeLayout relImageButtons = new RelativeLayout(FormEntry.this);

		RelativeLayout.LayoutParams paramsImageButtons = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsImageButtons.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 0), Utility.DpToPx(r, 1));
		paramsImageButtons.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

		relImageButtons.setLayoutParams(paramsImageButtons);
		relImageButtons.requestLayout();

		btnTakePicture = new Button(FormEntry.this);
		btnTakePicture.setText(R.string.btnTakePicture);
		btnTakePicture.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera48, 0, 0, 0);
		btnTakePicture.setTextSize(14);

		paramsTakePicture = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTakePicture.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);

		btnTakePicture.setLayoutParams(paramsTakePicture);

		btnLoadFromGallery = new Button(FormEntry.this);
		btnLoadFromGallery.setText(R.string.btnLoadFromGallery);
		btnLoadFromGallery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gallery48, 0, 0, 0);
		btnLoadFromGallery.setTextSize(14);

		paramsLoadFromGallery = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsLoadFromGallery.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

		btnLoadFromGallery.setLayoutParams(paramsLoadFromGallery);

		// Utility.AllowClick gates the tap before a normal-quality picture is taken.
		btnTakePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utility.AllowClick()) return;	
				Utility.Vibrate(FormEntry.this);
				TakePicture(false, formFieldEntryID, btnTakePicture, btnLoadFromGallery);
			}
		});
		// A long press asks which quality to use. "High Quality" passes true, which TakePicture
		// turns into request code 520000 and onActivityResult turns into the flag passed to
		// AddImage.
		btnTakePicture.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (!Utility.AllowClick()) return false;
				Utility.ShowAlert(FormEntry.this, "High Quality Image?", "A high quality image will take much longer to transfer to the server.  \n\nDo you want to take a high quality or normal quality picture?",
						"High Quality", "Normal Quality",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Utility.Vibrate(FormEntry.this);
								TakePicture(true, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
							}}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Utility.Vibrate(FormEntry.this);
								TakePicture(false, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
							}});
				return true;
			}});
		btnLoadFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utility.AllowClick()) return;
				Utility.Vibrate(FormEntry.this);
				LoadFromGallery(false, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
			}
		});
		// The gallery long press mirrors the camera one, with request codes 620000 for high
		// quality and 610000 otherwise.
		btnLoadFromGallery.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (!Utility.AllowClick()) return false;
				Utility.ShowAlert(FormEntry.this, "High Quality Image?", "A high quality image will take much longer to transfer to the server.  \n\nDo you want to load a high quality or normal quality image from the gallery?",
						"High Quality", "Normal Quality",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Utility.Vibrate(FormEntry.this);
								LoadFromGallery(true, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Utility.Vibrate(FormEntry.this);
								LoadFromGallery(false, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
							}
						});
				return true;
			}
		});
		relImageButtons.addView(btnTakePicture);
		relImageButtons.addView(btnLoadFromGallery);

		btnTakePicture.setEnabled(!_isTransferred);
		btnLoadFromGallery.setEnabled(!_isTransferred);

		btnLoadFromGallery.setVisibility(_isTransferred ? View.GONE : View.VISIBLE);
		btnTakePicture.setVisibility(_isTransferred ? View.GONE : View.VISIBLE);

		outmostLayout.addView(relImageButtons);
		outRelLayout.addView(outmostLayout);
		return(outRelLayout);	
	}

	/* This gets the view for the signature field when signing forms */
	private RelativeLayout GetSignatureField(final String[] fieldInfo)
	{
		// Builds a signature field: a table with one row per attendee (the name plus a signed
		// checkbox), a rule, and buttons to add attendees from the time card or to pick them.
		// Tapping a name opens SignHere.
		final Resources res = getResources();
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(Utility.DpToPx(res, 0), Utility.DpToPx(res, 1), Utility.DpToPx(res, 5), Utility.DpToPx(res, 1));
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		relativeLayout.setLayoutParams(layoutParams2);
		relativeLayout.requestLayout();
		
		/* Layout table provides the grid layout for the signature field and signature view items */
		final TableLayout layoutTable = new TableLayout(this);
		relativeLayout.addView(layoutTable);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutTable.setStretchAllColumns(true);
		layoutTable.setShrinkAllColumns(true);
		layoutTable.setLayoutParams(layoutParams);
		layoutTable.setId(_lastID);
		// The table takes id N with a blank entry and _lastID moves on. Each row, checkbox and
		// name below takes and advances its own id in the same way.
		_fieldEntryIDList.add(_lastID++,"");
		layoutTable.setTag(fieldInfo[0]);
		
		/* Now need to get any signatures that were previously saved */
		FMPDatabase db = new FMPDatabase(this);
		String[] files = null;
		// When slot 7 mentions "foreman", the foreman is saved as an attendee and only the foreman
		// is listed. Otherwise every attendee of this field is listed.
		if (fieldInfo[7].toLowerCase().contains("foreman")) {
			// The foreman is always added as an attendee
			db.SaveDocumentAttendee(fieldInfo[0], this._foremanID);
			files = db.PopulateDocumentForemanName(fieldInfo[0], this._foremanID);
		} else {
			files = db.PopulateDocumentAttendeeNames(fieldInfo[0]);
		}//end if
				
		// Each entry is "attendee id|name|signed", split on "|". A signed flag of "1" means the
		// attendee has signed.
		if (files.length > 0) {
			int count = 0; // For alternating row colors 
			for (String file : files) {
				count++;
				// Split attendee information: ID|name|signed
				String[] subData = Utility.SplitString(file, "|");
				
				RelativeLayout layout = new RelativeLayout(this);
				layout.setMinimumHeight(Utility.DipToPx(res, 20)); // Minimum Height to be acceptable
				layout.setId(_lastID);
				// Force Alternating Background Row Colors
				if (count % 2 == 0) {
					// Even-numbered rows get a fixed background color so the rows alternate.
					layout.setBackgroundColor(0xfff2f2f2); 
				}
				
				_fieldEntryIDList.add(_lastID,"");
				_lastID++;
				// The row tag is the entry id, attendee id and name joined with "~". The listeners
				// split it back to get the attendee id at index 1 and the name at index 2.
				layout.setTag(fieldInfo[0] + "~" + subData[0] + "~" + subData[1]);
				layoutTable.addView(layout);
					
				/* Checkbox showing whether the attendee has signed */
				CheckBox signatureCheckboxImageView = new CheckBox(this);
				signatureCheckboxImageView.setId(_lastID);
				_fieldEntryIDList.add(_lastID,"");
				_lastID++;
				RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams4.rightMargin = Utility.DipToPx(res, 5);
				signatureCheckboxImageView.setTop(Utility.DpToPx(res, -5));
				signatureCheckboxImageView.setLayoutParams(layoutParams4);
				layout.addView(signatureCheckboxImageView);
								
				Boolean isChecked = true;
				if (subData[2].equals("1")) {
					isChecked = true;
				} else {
					isChecked = false;
				}
				signatureCheckboxImageView.setChecked(isChecked);
					
				/* Use the built-in holo checkbox drawable */
				int checkboxResourceID = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
				// The platform's holo checkbox drawable is looked up by name; getIdentifier gives
				// 0 if it does not exist.
				signatureCheckboxImageView.setButtonDrawable(checkboxResourceID);
				// Once documents are transmitted, the checkbox cannot be toggled and gets no
				// listener.
				signatureCheckboxImageView.setClickable(!this._documentsTransmitted);
				
				// Toggles Signature Checkbox Based on Value
				if (!this._documentsTransmitted) {
					// Toggling opens SignHere. Becoming checked passes isSigned false for a fresh
					// signature; becoming unchecked passes true, so the stored signature is
					// loaded.
					signatureCheckboxImageView.setOnCheckedChangeListener(new OnCheckedChangeListener(){
						@Override
					    public void onCheckedChanged(CompoundButton button, boolean isChecked) {						
							// Vibrate phone to validate button usage
							Utility.Vibrate(FormEntry.this);

							View parent = (View)button.getParent();
							String[] tagInformation = Utility.SplitString(parent.getTag().toString());
						    
							FormEntry.this.SignDocument(fieldInfo[0], fieldInfo[3], tagInformation[1], tagInformation[2], fieldInfo[4], !isChecked);
					    }
					});
				}
				
				/* Display the signature name */
				TextView signatureTextView = new TextView(this);
				signatureTextView.setId(_lastID);
				_fieldEntryIDList.add(_lastID,"");
				_lastID++;
				signatureTextView.setPadding(0, 0, 0, 0);
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The name sits to the left of the checkbox, which is why the checkbox's id is set
				// first.
				layoutParams3.addRule(RelativeLayout.LEFT_OF, signatureCheckboxImageView.getId());
				layoutParams3.setMargins(Utility.DipToPx(res, 10), Utility.DipToPx(res, 5), Utility.DipToPx(res, 0), Utility.DipToPx(res, 0));
				signatureTextView.setLayoutParams(layoutParams3);
				signatureTextView.setText(subData[1]);
				signatureTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				signatureTextView.setTextColor(Color.BLACK);
				
				layout.addView(signatureTextView);
				
				/* Once documents are transmitted only signed attendees stay clickable */
				if ((!this._documentsTransmitted) || (this._documentsTransmitted && subData[2].equals("1"))) {
					/* Add the onclick listener to call the signature function */
					signatureTextView.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							if (!Utility.AllowClick())
								return;
							
							// Vibrate phone to validate button usage
							Utility.Vibrate(FormEntry.this);
	
							View parent = (View)v.getParent();
							String[] tagInformation = Utility.SplitString(parent.getTag().toString());
						    
							// The signed flag captured when the view was built decides whether the
							// stored signature is shown.
							FormEntry.this.SignDocument(fieldInfo[0], fieldInfo[3], tagInformation[1], tagInformation[2], fieldInfo[4], subData[2].equals("1"));
			       		}
					});
					
					// A long press removes this attendee after confirmation, but not on
					// transferred entries or foreman-only fields. The event is consumed either
					// way.
					signatureTextView.setOnLongClickListener(new OnLongClickListener(){
						@Override
					    public boolean onLongClick(View v) {
							if (!FormEntry.this._isTransferred && !fieldInfo[7].toLowerCase().contains("foreman")) {
								
					            final String[] attendeeInfo = Utility.SplitString(((View)v.getParent()).getTag().toString());
					            
					            // Ask before removing the attendee's signature
					            Utility.ShowAlert(FormEntry.this,"Remove Signature?", "Do you want to remove this signature?", "Yes", "No", new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int id) {
					                	if (!Utility.AllowClick())
					                		return;
					                	
					                	FMPDatabase db = new FMPDatabase(FormEntry.this);
										// Deletes by entry id and attendee id from the row tag,
										// then restarts the screen to rebuild the table.
										db.DeleteDocumentAttendee(attendeeInfo[0], attendeeInfo[1]);
										FormEntry.this.RefreshView();
					                }
					            }, null);
							}				
							
							return true;
			       		}
					});
				}
			}
		}
		
		/* Show line after the signatures if there are signatures added */
			
		RelativeLayout middlelayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams locationLayoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		middlelayout.setLayoutParams(locationLayoutParams3);
		
		layoutTable.addView(middlelayout);		
		// Adds Divider
		TextView divider = new TextView(this);
		
		// The rule appears only when there are attendees. Its visibility is set again at the end
		// with the read-only and foreman conditions added.
		if (files.length > 0) {
			divider.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
		}
		
		middlelayout.addView(divider);
		divider.setId(_lastID);
		_fieldEntryIDList.add(_lastID,"");
		_lastID++;
		divider.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams5.setMargins(Utility.DpToPx(res, 5), Utility.DpToPx(res, 2), Utility.DpToPx(res, 5), Utility.DpToPx(res, 2));
		divider.setLayoutParams(layoutParams5);
		divider.requestLayout();
			
		// Add Attendees From Time Card Button
		Button addTimeCardButton = new Button(this);
		addTimeCardButton.setId(_lastID);
		_fieldEntryIDList.add(_lastID,"");
		_lastID++;
		addTimeCardButton.setTag(fieldInfo[0]);
		RelativeLayout.LayoutParams layoutParams5b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams5b.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		addTimeCardButton.setLayoutParams(layoutParams5b);
		addTimeCardButton.setText(R.string.addtimecard);
		addTimeCardButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		Drawable d5 = res.getDrawable(R.drawable.people48);
		d5.setBounds(0, 0, Utility.DipToPx(res, 32), Utility.DipToPx(res, 32));
		addTimeCardButton.setCompoundDrawables(d5,null,null,null);
			
		// Saves first, then copies the time card employees in as attendees and restarts. When the
		// card has no employees, an alert says so and nothing is added.
		addTimeCardButton.setOnClickListener(new OnClickListener(){
			public void onClick(final View view) {
				if (!Utility.AllowClick()) 
					return;						
				
				// Vibrate to validate touch
				Utility.Vibrate(FormEntry.this);
				
				// Get Attendees from Timecard List
				if (FormEntry.this._timeCardEmployeeCount > 0) {
					// Save current entries first
					FormEntry.this.SaveData();
					
					// Add Time Card Records
					FMPDatabase db = new FMPDatabase(FormEntry.this);
					// The button's tag is the field entry id that the attendees are added to.
					db.AddAttendeesFromTimeCard(FormEntry.this._dailyDiaryID, view.getTag().toString());
					
					// Refresh View
					FormEntry.this.RefreshView();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(FormEntry.this);
					builder.setTitle("Empty Time Card");
					builder.setMessage("There is currently no employees added to the Time Card.");
					builder.setPositiveButton("Okay", null);
					builder.show();
				}
       		}
		});
			
		middlelayout.addView(addTimeCardButton);
			
		// Add/Remove Attendees Button
		Button addRemoveAttendeesButton = new Button(this);
		// This button takes _lastID without advancing it. DrawView's increment after the field
		// moves past it.
		addRemoveAttendeesButton.setId(_lastID);
		_fieldEntryIDList.add(_lastID,"");
		addRemoveAttendeesButton.setTag(fieldInfo[0]);
		RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		addRemoveAttendeesButton.setLayoutParams(layoutParams10);
		addRemoveAttendeesButton.setText(R.string.addremove);
		addRemoveAttendeesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

		addRemoveAttendeesButton.setCompoundDrawables(d5,null,null,null);
			
		addRemoveAttendeesButton.setOnClickListener(new OnClickListener(){
			public void onClick(final View view) {
				if (!Utility.AllowClick()) 
					return;						
				
				// Vibrate to validate touch
				Utility.Vibrate(FormEntry.this);
				
				// Saves and opens SelectDocumentAttendees. Its result (200000) saves and restarts
				// the screen.
				FormEntry.this.SelectAttendees(view.getTag().toString());
       		}
		});
		
		// A long press opens the signing screen with no attendee selected.
		addRemoveAttendeesButton.setOnLongClickListener(new OnLongClickListener(){
			@Override
		    public boolean onLongClick(View v) {
				// Opens the signature screen without a selected attendee
				FormEntry.this.SignDocument(fieldInfo[0], fieldInfo[3], "", "", fieldInfo[4], false);
				
				return true;
       		}
		});
			
		middlelayout.addView(addRemoveAttendeesButton);
			
		/* Hint label shown below the add/remove attendees button */
		TextView addNewSignatureButton = new TextView(this);
		
		addNewSignatureButton.setText(R.string.AddNewSignature);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addNewSignatureButton.setMaxWidth(middlelayout.getWidth() / 2);
		// The hint label sits under the add/remove button, which is why that button's id had to be
		// set.
		layoutParams3.addRule(RelativeLayout.BELOW, addRemoveAttendeesButton.getId());
		addNewSignatureButton.setGravity(Gravity.CENTER_HORIZONTAL);
		addNewSignatureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		addNewSignatureButton.setTextColor(Color.BLACK);
		addNewSignatureButton.setPadding(Utility.DpToPx(res, 5), Utility.DpToPx(res, 0), Utility.DpToPx(res, 5), Utility.DpToPx(res, 0));
		addNewSignatureButton.setLayoutParams(layoutParams3);
		middlelayout.addView(addNewSignatureButton);
			
		/* Set the visibility of the add row and add new signature button */
		addRemoveAttendeesButton.setEnabled((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))));
		// Both buttons and the hint are shown and enabled only for editable entries whose field is
		// not foreman-only.
		addTimeCardButton.setEnabled((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))));
		addRemoveAttendeesButton.setVisibility((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))) ? View.VISIBLE : View.GONE);
		addTimeCardButton.setVisibility((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))) ? View.VISIBLE : View.GONE);
		
		// Sets Label And Divider Visibility
		addNewSignatureButton.setVisibility((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))) ? View.VISIBLE : View.GONE);
		divider.setVisibility((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman")) && (files.length > 0)) ? View.VISIBLE : View.GONE);
		
		return relativeLayout;
	}
	
	/* This gets the view for the toggle button field */
	private RelativeLayout GetToggleButton(final String[] fieldInfo)
	{
		// Builds up to three toggle buttons in a RadioGroup, configured by the JSON in slot 7
		// through buttoncount and buttonoptions. The checked button's label is the stored value.
		// Bad JSON leaves an empty layout.
		final Resources res = getResources();
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(Utility.DpToPx(res, 0), Utility.DpToPx(res, 1), Utility.DpToPx(res, 5), Utility.DpToPx(res, 1));
		
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		relativeLayout.setLayoutParams(layoutParams2);
		relativeLayout.requestLayout();
		
		/* Add a RadioGroup to house the toggle buttons */
		try
		{
			// The group's tag is the group id. SaveData stores the text of the first checked
			// child.
			final RadioGroup radioGroup = new RadioGroup(this);
			radioGroup.setTag(fieldInfo[1]);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utility.DipToPx(res, 35));
			layoutParams.setMargins(Utility.DpToPx(res, 1), Utility.DpToPx(res, 1), Utility.DpToPx(res, 1), Utility.DpToPx(res, 1));
			radioGroup.setLayoutParams(layoutParams);
			radioGroup.setOrientation(LinearLayout.HORIZONTAL);
			
			final ToggleButton toggleButton1 = new ToggleButton(this);
			final ToggleButton toggleButton2 = new ToggleButton(this);
			final ToggleButton toggleButton3 = new ToggleButton(this);
				
			radioGroup.addView(toggleButton1);
			radioGroup.addView(toggleButton2);
			radioGroup.addView(toggleButton3);
			
			JSONObject field = new JSONObject(fieldInfo[7]);
			final Integer buttonCount = field.getInt("buttoncount");
			final JSONArray fieldArray = field.getJSONArray("buttonoptions");
			
			// One LayoutParams object is shared by all three buttons, so they all end up with the
			// last weight set and split the width evenly.
			LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, Utility.DipToPx(res, 35));
			layoutParams4.setMargins(0, 0, 0, 0);
			
			// The backgrounds form a segmented bar: a count of 1 gives a single middle piece, 2
			// gives left and right, and 3 gives left, middle and right.
			if (buttonCount >= 1)
			{
				toggleButton1.setText(fieldArray.getString(0));
				toggleButton1.setTextOn(fieldArray.getString(0));
				toggleButton1.setTextOff(fieldArray.getString(0));
				toggleButton1.setBackgroundResource(R.drawable.togglebutton_left);
				layoutParams4.weight = 1;
			}
			else
			{
				toggleButton1.setVisibility(View.GONE);
			}
			
			if (buttonCount >= 2)
			{
				toggleButton2.setText(fieldArray.getString(1));
				toggleButton2.setTextOn(fieldArray.getString(1));
				toggleButton2.setTextOff(fieldArray.getString(1));
				toggleButton2.setBackgroundResource(R.drawable.togglebutton_right);
				
				layoutParams4.weight = (float) 0.5;
			}
			else
			{
				toggleButton1.setBackgroundResource(R.drawable.togglebutton_middle);
				
				toggleButton2.setVisibility(View.GONE);
			}
			
			if (buttonCount >= 3)
			{
				toggleButton3.setText(fieldArray.getString(2));
				toggleButton3.setTextOn(fieldArray.getString(2));
				toggleButton3.setTextOff(fieldArray.getString(2));
				toggleButton2.setBackgroundResource(R.drawable.togglebutton_middle);
				toggleButton3.setBackgroundResource(R.drawable.togglebutton_right);
				
				layoutParams4.weight = (float) 0.33;
			}
			else
			{
				toggleButton3.setVisibility(View.GONE);
			}
			
			toggleButton1.setLayoutParams(layoutParams4);
			toggleButton2.setLayoutParams(layoutParams4);
			toggleButton3.setLayoutParams(layoutParams4);
			
			toggleButton1.setMaxLines(1);
			toggleButton2.setMaxLines(1);
			toggleButton3.setMaxLines(1);
			
			toggleButton1.setEllipsize(android.text.TextUtils.TruncateAt.END);
			toggleButton2.setEllipsize(android.text.TextUtils.TruncateAt.END);
			toggleButton3.setEllipsize(android.text.TextUtils.TruncateAt.END);
			
			toggleButton1.setTextSize(12);
			toggleButton2.setTextSize(12);
			toggleButton3.setTextSize(12);
			
			radioGroup.requestLayout();
			
			radioGroup.setId(_lastID);
			_fieldEntryIDList.add(_lastID,fieldInfo[0]);	
			
			relativeLayout.addView(radioGroup);
					
			/* Check the previous selections, if necessary */
			if ((fieldInfo[8] == null) || ("null".equalsIgnoreCase(fieldInfo[8])))
			{
				// setSelected changes only the selected state, not the checked state, so with no
				// stored value nothing is checked.
				toggleButton1.setSelected(false);
				toggleButton2.setSelected(false);
				toggleButton3.setSelected(false);
			}
			else
			{
				// The stored value is compared with each label in turn. The first exact match is
				// checked and its text turned black.
				if ((toggleButton1.getText().equals(fieldInfo[8])))
				{
					toggleButton1.setChecked(true);
					toggleButton1.setTextColor(Color.BLACK);
				}
				else if ((toggleButton2.getText().equals(fieldInfo[8])))
				{
					toggleButton2.setChecked(true);
					toggleButton2.setTextColor(Color.BLACK);
				}
				else if ((toggleButton3.getText().equals(fieldInfo[8])))
				{
					toggleButton3.setChecked(true);
					toggleButton3.setTextColor(Color.BLACK);
				}
			}
			
			if (this._isTransferred)
			{
				radioGroup.setClickable(false);
				toggleButton1.setClickable(false);
				toggleButton2.setClickable(false);
				toggleButton3.setClickable(false);
			}
			
			/* Add onchangelisteners to unselect the other buttons */
			toggleButton1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			    // RadioGroup keeps only RadioButton children exclusive, so each toggle unchecks
			    // the other two itself; those setChecked calls run the other listeners as well.
			    // Checked text is black and the rest is white.
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	if (isChecked)
			    	{
			    		toggleButton2.setChecked(false);
			    		toggleButton3.setChecked(false);
			    		toggleButton1.setTextColor(Color.BLACK);
			    		toggleButton2.setTextColor(Color.WHITE);
			    		toggleButton3.setTextColor(Color.WHITE);
			    	}
			    	else
			    	{
			    		toggleButton1.setTextColor(Color.WHITE);
			    	}
			    	
			    	/* If the toggle button should be red when none are selected, then detect that here */
					if ("1".equalsIgnoreCase(fieldInfo[5]))
					{								
						// Two getParent steps reach masterFormEntry, because toggles sit directly
						// in masterLinearLayout. A required group stays red while nothing is
						// checked.
						FormEntry.this.SetRedOutline((RelativeLayout)relativeLayout.getParent().getParent(),
								(!toggleButton1.isChecked() && !toggleButton2.isChecked() && !toggleButton3.isChecked()));
					}
			    }
			});
			
			toggleButton2.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	if (isChecked)
			    	{
			    		toggleButton1.setChecked(false);
			    		toggleButton3.setChecked(false);
			    		toggleButton1.setTextColor(Color.WHITE);
			    		toggleButton2.setTextColor(Color.BLACK);
			    		toggleButton3.setTextColor(Color.WHITE);
			    	}
			    	else
			    	{
			    		toggleButton2.setTextColor(Color.WHITE);
			    	}
			    	
			    	/* If the toggle button should be red when none are selected, then detect that here */
					if ("1".equalsIgnoreCase(fieldInfo[5]))
					{								
						FormEntry.this.SetRedOutline((RelativeLayout)relativeLayout.getParent().getParent(),
								(!toggleButton1.isChecked() && !toggleButton2.isChecked() && !toggleButton3.isChecked()));
					}
			    }
			});
			
			toggleButton3.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	if (isChecked)
			    	{
			    		toggleButton1.setChecked(false);
			    		toggleButton2.setChecked(false);
			    		toggleButton1.setTextColor(Color.WHITE);
			    		toggleButton2.setTextColor(Color.WHITE);
			    		toggleButton3.setTextColor(Color.BLACK);
			    	}
			    	else
			    	{
			    		toggleButton3.setTextColor(Color.WHITE);
			    	}
			    	
			    	/* If the toggle button should be red when none are selected, then detect that here */
					if ("1".equalsIgnoreCase(fieldInfo[5]))
					{								
						FormEntry.this.SetRedOutline((RelativeLayout)relativeLayout.getParent().getParent(),
								(!toggleButton1.isChecked() && !toggleButton2.isChecked() && !toggleButton3.isChecked()));
					}
			    }
			});
		}
		catch (JSONException ex)
		{
			
		}
	
		return relativeLayout;
	}

    //region -- Advanced ToggleButton --

    private RelativeLayout GetAdvancedToggleButton(final String[] fieldInfo) {
        // Builds toggle buttons like GetToggleButton, plus a text box shown under them when the
        // chosen label is listed in buttontextoptions. The slot 7 JSON also supplies
        // requiretextifshown, textboxlabel and the saved textValue.
        Resources r = getResources();
        final RelativeLayout advancedToggleButtonRelativeLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
        advancedToggleButtonRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        advancedToggleButtonRelativeLayout.setLayoutParams(p);
        advancedToggleButtonRelativeLayout.requestLayout();
        try {
            final RadioGroup advancedToggleButtonRadioGroup = new RadioGroup(this);
            advancedToggleButtonRadioGroup.setTag(fieldInfo[1]);
            advancedToggleButtonRadioGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            advancedToggleButtonRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
            final ToggleButton tb1 = new ToggleButton(this);
            final ToggleButton tb2 = new ToggleButton(this);
            final ToggleButton tb3 = new ToggleButton(this);

            advancedToggleButtonRadioGroup.addView(tb1);
            advancedToggleButtonRadioGroup.addView(tb2);
            advancedToggleButtonRadioGroup.addView(tb3);

            final JSONObject advancedToggleButtonJSON = new JSONObject(fieldInfo[7]);
            Integer buttonCount = advancedToggleButtonJSON.getInt("buttoncount");
            JSONArray buttonOptions = advancedToggleButtonJSON.getJSONArray("buttonoptions");
            JSONArray buttonTextOptions = advancedToggleButtonJSON.getJSONArray("buttontextoptions");
            // Compared with "Yes" without regard to case.
            Boolean requireTextIfShown = "Yes".toLowerCase().equals(advancedToggleButtonJSON.getString("requiretextifshown").toLowerCase());
            final String textBoxLabel = advancedToggleButtonJSON.getString("textboxlabel");
            // textValue may be absent, which gives an empty text box.
            final String textValue = advancedToggleButtonJSON.has("textValue") ? advancedToggleButtonJSON.getString("textValue") : "";

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Utility.DipToPx(r, 35));
            lp.setMargins(0, 0, 0, 0);

            Boolean tb1HasText = false;
            Boolean tb2HasText = false;
            Boolean tb3HasText = false;

            if (buttonCount >= 1) {
                tb1.setText(buttonOptions.getString(0));
                tb1.setTextOn(buttonOptions.getString(0));
                tb1.setTextOff(buttonOptions.getString(0));
                tb1.setBackgroundResource(R.drawable.togglebutton_left);
                lp.weight = 1;
            } else {
                tb1.setVisibility(View.GONE);
            }

            if (buttonCount >= 2) {
                tb2.setText(buttonOptions.getString(1));
                tb2.setTextOn(buttonOptions.getString(1));
                tb2.setTextOff(buttonOptions.getString(1));
                tb2.setBackgroundResource(R.drawable.togglebutton_right);
                lp.weight = 0.5f;
            } else {
                tb1.setBackgroundResource(R.drawable.togglebutton_middle);
                tb2.setVisibility(View.GONE);
            }

            if (buttonCount >= 3) {
                tb3.setText(buttonOptions.getString(2));
                tb3.setTextOn(buttonOptions.getString(2));
                tb3.setTextOff(buttonOptions.getString(2));
                tb2.setBackgroundResource(R.drawable.togglebutton_middle);
                tb3.setBackgroundResource(R.drawable.togglebutton_right);
                lp.weight = 0.33f;
            } else {
                tb3.setVisibility(View.GONE);
            }

            // A button needs text when its label equals any entry of buttontextoptions. For
            // example, options ["Other"] with buttons "Yes", "No" and "Other" mark only the third.
            for (int i = 0; i < buttonTextOptions.length(); i++) {
                if (tb1.getText().equals(buttonTextOptions.getString(i))) {
                    tb1HasText = true;
                }

                if (tb2.getText().equals(buttonTextOptions.getString(i))) {
                    tb2HasText = true;
                }

                if (tb3.getText().equals(buttonTextOptions.getString(i))) {
                    tb3HasText = true;
                }
            }

            tb1.setLayoutParams(lp);
            tb2.setLayoutParams(lp);
            tb3.setLayoutParams(lp);

            tb1.setMaxLines(1);
            tb2.setMaxLines(1);
            tb3.setMaxLines(1);

            tb1.setEllipsize(TextUtils.TruncateAt.END);
            tb2.setEllipsize(TextUtils.TruncateAt.END);
            tb3.setEllipsize(TextUtils.TruncateAt.END);

            tb1.setTextSize(12);
            tb2.setTextSize(12);
            tb3.setTextSize(12);

            // The group takes id N, and _lastID moves to N+1 for the text box.
            advancedToggleButtonRadioGroup.setId(_lastID);
            _fieldEntryIDList.add(_lastID, fieldInfo[0]);
            _lastID++;

            final Boolean finalButton1TextOption = tb1HasText;
            final Boolean finalButton2TextOption = tb2HasText;
            final Boolean finalButton3TextOption = tb3HasText;

            // text box for other info
            final TextView advancedToggleButtonTextBox = new TextView(this);
            advancedToggleButtonTextBox.setBackgroundResource(android.R.drawable.editbox_background);
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p2.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
            Log.d("getId", Integer.toString(advancedToggleButtonRadioGroup.getId()));
            // The text box is placed below the group, so the group's id must be set before this
            // rule.
            p2.addRule(RelativeLayout.BELOW, advancedToggleButtonRadioGroup.getId());
            advancedToggleButtonTextBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            advancedToggleButtonTextBox.setTextColor(Color.BLACK);
            advancedToggleButtonTextBox.setTextSize(12);
            advancedToggleButtonTextBox.setSingleLine(false);
            advancedToggleButtonTextBox.setLayoutParams(p2);
            advancedToggleButtonTextBox.setVisibility(View.GONE);
            advancedToggleButtonTextBox.setTag("AdvancedToggleButton");
            advancedToggleButtonTextBox.setHint(textBoxLabel);
            advancedToggleButtonRadioGroup.requestLayout();
            // The text box gets N+1 with the same entry id as the group. SaveData finds the
            // group's position with indexOf for both entries: it saves the choice on the first,
            // and on the second it saves the text of the box found at its own position.
            advancedToggleButtonTextBox.setId(_lastID);
            _fieldEntryIDList.add(_lastID, fieldInfo[0]);

            advancedToggleButtonRelativeLayout.addView(advancedToggleButtonRadioGroup);
            advancedToggleButtonTextBox.setText(textValue);
            advancedToggleButtonTextBox.requestLayout();

            // The edit screen is given the textValue loaded when the field was built. The 840000
            // result restarts the screen, which reloads that value.
            advancedToggleButtonTextBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!_isTransferred) {
                        EditAdvancedToggleButtonTextField(advancedToggleButtonTextBox.getId(), textBoxLabel, textValue);
                    }
                }
            });

            if (_isTransferred) {
                advancedToggleButtonRadioGroup.setClickable(false);
                tb1.setClickable(false);
                tb2.setClickable(false);
                tb3.setClickable(false);
            }

            advancedToggleButtonRelativeLayout.addView(advancedToggleButtonTextBox);

            // A blank, null or "null" stored value leaves every button unchecked. Otherwise the
            // matching button is checked, and the text box is shown if that button needs text.
            if (fieldInfo[8] == null || "null".equalsIgnoreCase(fieldInfo[8]) || "".equals(fieldInfo[8])) {
                tb1.setSelected(false);
                tb2.setSelected(false);
                tb3.setSelected(false);
            } else if (tb1.getText().equals(fieldInfo[8])) {
                tb1.setChecked(true);
                tb1.setTextColor(Color.BLACK);
                if (tb1HasText) {
                    advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                }
            } else if (tb2.getText().equals(fieldInfo[8])) {
                tb2.setChecked(true);
                tb2.setTextColor(Color.BLACK);
                if (tb2HasText) {
                    advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                }
            } else if (tb3.getText().equals(fieldInfo[8])) {
                tb3.setChecked(true);
                tb3.setTextColor(Color.BLACK);
                if (tb3HasText) {
                    advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                }
            }

            // Each change first hides the text box and, for a non-required field, clears the
            // outline. The box is shown again only if this button is checked and needs text.
            tb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    advancedToggleButtonTextBox.setVisibility(View.GONE);

                    if ("0".equalsIgnoreCase(fieldInfo[5])) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), false);
                    }

                    if (isChecked) {
                        tb2.setChecked(false);
                        tb3.setChecked(false);
                        tb1.setTextColor(Color.BLACK);
                        tb2.setTextColor(Color.WHITE);
                        tb3.setTextColor(Color.WHITE);
                        if (finalButton1TextOption) {
                            advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                        } else {
                            advancedToggleButtonTextBox.setVisibility(View.GONE);
                        }
                    } else {
                        tb1.setTextColor(Color.WHITE);
                    }

                    // The outline is recomputed when the field is required, or when shown text is
                    // required but blank. It turns red when no button is checked or the required
                    // text is missing.
                    if ("1".equalsIgnoreCase(fieldInfo[5]) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText())))) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), (!tb1.isChecked() && !tb2.isChecked() && !tb3.isChecked()) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText()))));
                    }
                }
            });

            tb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    advancedToggleButtonTextBox.setVisibility(View.GONE);

                    if ("0".equalsIgnoreCase(fieldInfo[5])) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), false);
                    }

                    if (isChecked) {
                        tb1.setChecked(false);
                        tb3.setChecked(false);
                        tb1.setTextColor(Color.WHITE);
                        tb2.setTextColor(Color.BLACK);
                        tb3.setTextColor(Color.WHITE);
                        if (finalButton2TextOption) {
                            advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                        } else {
                            advancedToggleButtonTextBox.setVisibility(View.GONE);
                        }
                    } else {
                        tb2.setTextColor(Color.WHITE);
                    }

                    if ("1".equalsIgnoreCase(fieldInfo[5]) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText())))) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), (!tb1.isChecked() && !tb2.isChecked() && !tb3.isChecked()) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText()))));
                    }
                }
            });

            tb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    advancedToggleButtonTextBox.setVisibility(View.GONE);

                    if ("0".equalsIgnoreCase(fieldInfo[5])) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), false);
                    }

                    if (isChecked) {
                        tb1.setChecked(false);
                        tb2.setChecked(false);
                        tb1.setTextColor(Color.WHITE);
                        tb2.setTextColor(Color.WHITE);
                        tb3.setTextColor(Color.BLACK);
                        if (finalButton3TextOption) {
                            advancedToggleButtonTextBox.setVisibility(View.VISIBLE);
                        } else {
                            advancedToggleButtonTextBox.setVisibility(View.GONE);
                        }
                    } else {
                        tb3.setTextColor(Color.WHITE);
                    }

                    if ("1".equalsIgnoreCase(fieldInfo[5]) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText())))) {
                        SetRedOutline(((RelativeLayout) advancedToggleButtonRelativeLayout.getParent().getParent()), (!tb1.isChecked() && !tb2.isChecked() && !tb3.isChecked()) || (advancedToggleButtonTextBox.getVisibility() == View.VISIBLE && requireTextIfShown && (advancedToggleButtonTextBox.getText() == null || "".equals(advancedToggleButtonTextBox.getText()))));
                    }
                }
            });

        } catch (JSONException ignored) {
        }
        return advancedToggleButtonRelativeLayout;
    }

    /**
     * true swaps in the required rounded background and false the normal one; callers pass the
     * field's masterFormEntry.
     */
    private void SetRedOutline(RelativeLayout r, boolean b) {
        // visually highlight empty required field
        if (b) {
            r.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dark_required));
        } else {
            r.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dark));
        }
    }

    //endregion -- Advanced ToggleButton --

    public void onClickTransferForm(View v) {
        // Saves first so the required-field check sees what is on screen.
        SaveData();
        FMPDatabase db = new FMPDatabase(FormEntry.this);
        // A non-empty result lists missing required fields and blocks the transfer.
        String[] rfields = db.CheckFormMissingRequiredFields(_dailyDiaryID, _selectedFormEntryID);
        if (rfields.length > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Unabled to Transmit Form");
            alert.setMessage("There are required fields that must first be completed before you can transmit this form!");
            alert.setPositiveButton("Show Errors", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Utility.Vibrate(FormEntry.this);
                    // Restarts the screen in missing-fields mode, scrolled to the top.
                    BadTransferRefreshView();
                }
            });
            alert.show();
        } else {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(FormEntry.this);
            alert_confirm.setTitle("Transfer Form?");
            alert_confirm.setMessage("Are you sure you want to transfer this form?");
            alert_confirm.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    Utility.Vibrate(FormEntry.this);
                    // The progress dialog stays up until transferHandler or the catch below closes
                    // it.
                    _pdTransfer = KeepInForegroundProgressDialog.show(FormEntry.this, "Transferring...", "Transferring Form, Please Wait...");
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                FMPDatabase db = new FMPDatabase(FormEntry.this);
                                // Runs on a worker thread. After the transfer it checks for
                                // updates, then posts to transferHandler to show the outcome.
                                _formTransferErrors = db.TransferFormEntry(_diaryDate, _selectedFormEntryID);
                                db.CheckForUpdates(true, false, false);
                                transferHandler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                if (_pdTransfer != null) {
                                    _pdTransfer.dismiss();
                                    _pdTransfer = null;
                                }
                                // On failure the dialog is closed and the exception is reported,
                                // instead of posting to the handler.
                                Utility.HandleException(FormEntry.this, e, "transferring form", true);
                            }
                        }
                    }).start();
                }
            });
            alert_confirm.setNegativeButton("No", null);
            alert_confirm.show();
        }
    }

    public void onClickSaveForm(View v) {
        // Only finishes with RESULT_OK. onPause, onStop and onDestroy run SaveData as the activity
        // closes.
        Intent output = new Intent();
        setResult(Activity.RESULT_OK, output);
        finish();
    }

    //region -- Images --

    private void TakePicture(boolean applyStamp, String formFieldEntryID, Button btnCam1, Button btnCam2) {
        // Saves the form before leaving for the camera app.
        SaveData();
        try {
            Utility.Vibrate(FormEntry.this);
            // the permission request is shown when the camera permission has not been granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                btnCam1.setEnabled(false);
                btnCam2.setEnabled(false);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The URI is kept in a field because with EXTRA_OUTPUT the camera writes the
                // picture to it, and onActivityResult reads it from there.
                _imageUri = Utility.getOutputMediaFileUri(this, 1);
                _currentFormFieldEntryID = formFieldEntryID;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);
                // applyStamp true uses request code 520000 and false uses 510000.
                // startActivityForResult returns at once, so the buttons are re-enabled right
                // after the launch.
                if (applyStamp) {
                    startActivityForResult(intent, 520000);
                    btnCam1.setEnabled(true);
                    btnCam2.setEnabled(true);
                } else {
                    startActivityForResult(intent, 510000);
                    btnCam1.setEnabled(true);
                    btnCam2.setEnabled(true);
                }
            } else {
                // Without the camera permission the user is told why, and OK requests the storage
                // and camera permissions. No picture is taken this time.
                Utility.ShowRequiredAlert(this, "Permission Request", "In order to be able to take pictures in FMP Mobile, you will need to grant the app permissions to access photos, media, and files on your device.", "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.RequestPermissions(FormEntry.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA});
                    }
                });
            }
        } catch (Exception e) {
            Utility.HandleException(this, e, "taking picture", true);
        }
    }

    private void LoadFromGallery(boolean applyStamp, String formFieldEntryID, Button btnGallery1, Button btnGallery2) {
        // Saves first, then opens a chooser for any image type. The request code is 620000 when
        // applyStamp is true and 610000 otherwise; the picked URI comes back in the result data.
        SaveData();
        Utility.Vibrate(FormEntry.this);
        btnGallery1.setEnabled(false);
        btnGallery2.setEnabled(false);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("formFieldEntryID", formFieldEntryID);
        _currentFormFieldEntryID = formFieldEntryID;

        if (applyStamp) {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 620000);
            btnGallery1.setEnabled(true);
            btnGallery2.setEnabled(true);
        } else {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 610000);
            btnGallery1.setEnabled(true);
            btnGallery2.setEnabled(true);
        }
    }

    /**
     * Stores one image for the form field entry id passed last, with the flag and the optional
     * location. Errors are reported rather than thrown.
     */
    private void AddImage(Uri uri, boolean applyTimeStamp, Location location, String CurrentLocaction) {
        try {
            FMPDatabase db = new FMPDatabase(this);
            db.AddImageFormFieldImageEntries(uri, applyTimeStamp, location, CurrentLocaction);
        } catch (Exception e) {
            Utility.HandleException(this, e, "adding image", true);
        }
    }

    /**
     * Turns the images of one field into table rows in _lstDiaryImageRows. Each image gets an
     * image row with a separator row between images; with no images, a single row says that none
     * are selected.
     */
    private void CreateImageRows(ImageInfo[] formImages) {
        try {
            if (formImages.length > 0) {
                Boolean isMissingImages = false;
                for (ImageInfo diaryImage : formImages) {
                    // An image with no bytes stops the loop and shows one alert. Rows already
                    // built are kept.
                    if (diaryImage.ImageFile == null) {
                        isMissingImages = true;
                        break;
                    }

                    TableRow imageRow = new TableRow(this);
                    _lstDiaryImageRows.add(imageRow);
                    RelativeLayout rl = new RelativeLayout(this);
                    rl.setTag(diaryImage.ImageID);
                    imageRow.addView(rl);
                    imageRow.setTag(diaryImage.ImageID);
                    // Moves past the id that the field's scroll view already uses, before
                    // CreateImageRow takes its ids.
                    _lastID++;

                    CreateImageRow(rl, diaryImage);

                    // Compared with the last array element, so no separator follows the final
                    // image.
                    if (!formImages[formImages.length - 1].equals(diaryImage)) {
                        // add separator if there is another image
                        TableRow imageTrs = new TableRow(this);
                        _lstDiaryImageRows.add(imageTrs);

                        RelativeLayout rlsp = new RelativeLayout(this);
                        rlsp.setTag(diaryImage.ImageID);
                        imageTrs.addView(rlsp);
                        TextView t = new TextView(this);
                        rlsp.addView(t);
                        t.setId(_lastID);
                        _fieldEntryIDList.add(_lastID, "");
                        _lastID++;

                        t.setBackgroundColor(Color.BLACK);
                        Resources r = getResources();
                        RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                        paramst.setMargins(Utility.DpToPx(r, 5), Utility.DpToPx(r, 2), Utility.DpToPx(r, 5), Utility.DpToPx(r, 2));
                        t.setLayoutParams(paramst);
                        t.requestLayout();
                    }
                }
                if (isMissingImages) {
                    Utility.ShowAlert(this, "Missing Diary Image", "A Diary Image was missing or invalid.");
                    return;

                }
            } else {
                // With no images, a single row shows the no-images text.
                TableRow tr = new TableRow(this);
                RelativeLayout rl = new RelativeLayout(this);
                tr.addView(rl);
                TextView tv = new TextView(this);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tv.setLayoutParams(p);
                tv.setText(R.string.noimagesselected);
                rl.addView(tv);
                _lstDiaryImageRows.add(tr);
            }
        } catch (Exception e) {
            Utility.HandleException(this, e, "loading images - CreateImageRows - formEntry", true);
        }
    }

    //endregion -- Images --

    private void CreateImageRow(final RelativeLayout parent, final ImageInfo imageInfo) {

        // Adds an image view and a description beneath it to the given layout. The image gets id N
        // with the image id as its entry; the description gets the next id with "desc:" plus the
        // image id.
        Resources r = getResources();
        final ImageView img = new ImageView(this);
        img.setId(_lastID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int px5dp = Utility.DpToPx(r, 5);
        int px0dp = Utility.DpToPx(r, 0);
        img.setPadding(px5dp, px0dp, px5dp, px0dp);
        img.setLayoutParams(params);
        img.requestLayout();
        img.setTag(imageInfo.ImageID);
        _fieldEntryIDList.add(_lastID, imageInfo.ImageID);

        // Only the image's id is stepped here. The description reuses the new _lastID without
        // advancing it.
        _lastID += 1;

        try {
            // Width and height are both fixed to the dip400 dimension.
            img.setMinimumWidth((int) getResources().getDimension(R.dimen.dip400));
            img.setMaxWidth((int) getResources().getDimension(R.dimen.dip400));
            img.setMinimumHeight((int) getResources().getDimension(R.dimen.dip400));
            img.setMaxHeight((int) getResources().getDimension(R.dimen.dip400));
            // Tapping opens ViewImage for this image id, read-only when transferred. Its result
            // (700000) saves and restarts the screen.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (true != Utility.AllowClick()) {
                        return;
                    }
                    Utility.Vibrate(FormEntry.this);

                    Intent myIntent = new Intent(FormEntry.this, ViewImage.class);
                    myIntent.putExtra("imageID", v.getTag().toString());
                    myIntent.putExtra("readOnly", _isTransferred);
                    if (false == _isTransferred)
                        myIntent.putExtra("disableEdit", true);
                    // Holds the image id here, not a form field entry id.
                    _currentFormFieldEntryID = v.getTag().toString();
                    startActivityForResult(myIntent, 700000);
                }
            });

            // A long press deletes the image after confirmation, only while the form is editable,
            // then restarts the screen.
            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    //delete the image
                    if (false == _isTransferred) {
                        Utility.Vibrate(FormEntry.this);
                        AlertDialog.Builder b = new AlertDialog.Builder(FormEntry.this);
                        b.setTitle("Remove Form Image?");
                        b.setMessage("Do you want to delete this Form Image?");
                        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.Vibrate(FormEntry.this);
                                FMPDatabase db = new FMPDatabase(FormEntry.this);
                                db.DeleteImageFormFieldImageEntries(v.getTag().toString());
                                RefreshView();
                            }
                        });
                        b.setNegativeButton("No", null);
                        b.show();
                    }
                    return true;
                }
            });
            // Decodes the stored bytes, then drops the reference to them so the array can be
            // collected once the bitmap exists.
            Bitmap b = BitmapFactory.decodeByteArray(imageInfo.ImageFile, 0, imageInfo.ImageFile.length);
            imageInfo.ImageFile = null;
            img.setImageBitmap(b);

            parent.addView(img);
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "loading images - CreateImageRow - formEntry", true);
        }

        final TextView imagedesc = new TextView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.BELOW, img.getId());
        imagedesc.setGravity(Gravity.TOP);

        imagedesc.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);


        imagedesc.setLayoutParams(params);
        imagedesc.requestLayout();

        imagedesc.setMaxWidth(500);
        imagedesc.setLines(3);
        imagedesc.setEllipsize(TextUtils.TruncateAt.END);
        imagedesc.setSingleLine(false);
        imagedesc.setText(imageInfo.ImageDescription);
        imagedesc.setHint("Enter image description");
        imagedesc.setTag("ImageDescription");
        imagedesc.setId(_lastID);

        // Tapping edits the description. EditDescription is given the image view's id so the
        // result can read the image id from that view's tag.
        imagedesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDescription(img.getId(),
                        imagedesc.getText().toString());
            }
        });
        imagedesc.setBackgroundResource(android.R.drawable.editbox_background);
        imagedesc.setTextColor(Color.BLACK);
        imagedesc.setEnabled(!_isTransferred);
        // The "desc:" prefix lets SaveData tell description entries apart and strip the prefix to
        // get the image id.
        _fieldEntryIDList.add(_lastID, "desc:" + imageInfo.ImageID);
        parent.addView(imagedesc);
    }

    private void SelectAttendees(String documentEntryID) {

        //save any prior changes
        SaveData();

        // Passes the diary id and the signature field's entry id; the result comes back under
        // 200000.
        Intent myIntent = new Intent(this, SelectDocumentAttendees.class);
        myIntent.putExtra("dailyDiaryID", _dailyDiaryID);
        myIntent.putExtra("documentEntryID", documentEntryID);
        startActivityForResult(myIntent, 200000);
    }

    private void SignDocument(final String formFieldEntryID, final String formFieldDescription,
                              final String employeeID, final String employeeName,
                              final String instructions, final boolean isSigned) {

        // Saves before leaving the screen.
        SaveData();

        // A background thread with its own looper builds the intent. For an attendee who has
        // already signed, it loads the stored signature bytes, so the database read stays off the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //prepare a looper for this background thread
                Looper.prepare();

                Intent myIntent = new Intent(FormEntry.this, SignHere.class);
                myIntent.putExtra("documentEntryID", formFieldEntryID);
                myIntent.putExtra("employeeID", employeeID);
                myIntent.putExtra("employeeName", employeeName);
                myIntent.putExtra("documentDescription", formFieldDescription);
                myIntent.putExtra("signMessage", instructions);
                if (isSigned) {
                    FMPDatabase db = new FMPDatabase(FormEntry.this);
                    byte[] signature = db.GetDocumentSignature(formFieldEntryID, employeeID, _documentsTransmitted);
                    // Only a non-empty signature is attached.
                    if (null != signature && signature.length > 0)
                        myIntent.putExtra("employeeSignature", signature);
                }

                // SignHere is read-only on transferred entries. Its result (300000) saves the
                // signature and restarts the screen.
                myIntent.putExtra("readOnly", _isTransferred);
                startActivityForResult(myIntent, 300000);


            }
        }).start();

    }

    private void EditNumberField(int id) {
        // The view id is also the list index, so this finds the field entry id and reloads its row
        // for the title (slot 3) and description (slot 4).
        FMPDatabase db = new FMPDatabase(this);
        String[] formEntryFieldItem = db.PopulateFormFieldEntry(_fieldEntryIDList.get(id));
        String[] elements = Utility.SplitString(formEntryFieldItem[0]);

        Intent myIntent = new Intent(this, NumericKeypadEntry.class);
        myIntent.putExtra("title", elements[3]);
        myIntent.putExtra("description", elements[4]);
        // The current display text is passed in. The id string comes back in the result, so case
        // 810000 can find this view.
        myIntent.putExtra("numberToEdit", ((TextView) findViewById(id)).getText().toString());
        myIntent.putExtra("singleZero", true);
        myIntent.putExtra("timeEditType", "NumberField");
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("hidePrev", true);
        myIntent.putExtra("hideNext", true);

        startActivityForResult(myIntent, 810000);
    }

    private void EditPhoneField(int id) {
        FMPDatabase db = new FMPDatabase(this);
        // Same lookup as EditNumberField. Phone entries reuse request code 810000 and its handler.
        String[] formEntryFieldItem = db.PopulateFormFieldEntry(_fieldEntryIDList.get(id));
        String[] elements = Utility.SplitString(formEntryFieldItem[0]);

        Intent myIntent = new Intent(this, NumericKeypadEntry.class);
        myIntent.putExtra("title", elements[3]);
        myIntent.putExtra("description", elements[4]);
        myIntent.putExtra("numberToEdit", ((TextView) findViewById(id)).getText().toString());
        myIntent.putExtra("timeEditType", "PhoneNumber");
        myIntent.putExtra("hideDash", true);
        myIntent.putExtra("hideDot", true);
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("hidePrev", true);
        myIntent.putExtra("hideNext", true);
        startActivityForResult(myIntent, 810000);
    }

    private void EditTextField(int id) {
        FMPDatabase db = new FMPDatabase(this);
        // Used for text fields and for advanced checkbox text. The result (820000) puts the notes
        // into the view with the returned id.
        String[] formEntryFieldItem = db.PopulateFormFieldEntry(_fieldEntryIDList.get(id));
        String[] elements = Utility.SplitString(formEntryFieldItem[0]);

        Intent myIntent = new Intent(this, EditNotes.class);
        myIntent.putExtra("title", elements[3]);
        myIntent.putExtra("description", elements[4]);
        myIntent.putExtra("notes", ((TextView) findViewById(id)).getText().toString());
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("maxLength", 10000);

        startActivityForResult(myIntent, 820000);
    }

    private void EditAdvancedToggleButtonTextField(int id, String description, String notes) {
        FMPDatabase db = new FMPDatabase(this);
        // Only the title comes from the database. The description and notes are the text box label
        // and the textValue captured when the field was built.
        String[] formEntryFieldItem = db.PopulateFormFieldEntry(_fieldEntryIDList.get(id));
        String[] elements = Utility.SplitString(formEntryFieldItem[0]);

        Intent myIntent = new Intent(this, EditNotes.class);
        myIntent.putExtra("title", elements[3]);
        myIntent.putExtra("description", description);
        myIntent.putExtra("notes", notes);
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("maxLength", 10000);

        startActivityForResult(myIntent, 840000);
    }

    /**
     * For each Total field, reads the slot 7 JSON (numberformat, operation, operator,
     * numberfields). It collects the current values of the listed number fields and of the
     * operator field from their views, combines them, and writes the formatted result into the
     * total's view.
     */
    private void CalculateTotalFields() {

        //loop on form fields, load Numbers field values into an ArrayList and do the calculation
        for (String _formField : _formFields) {

            boolean isMissingValue = false;
            ArrayList<BigDecimal> values = new ArrayList<BigDecimal>();
            ArrayList<String> fieldIDs = new ArrayList<String>();
            ArrayList<String> operatorFieldIDs = new ArrayList<String>();

            String[] fieldEntryElements = Utility.SplitString(_formField);


            //is this a total field?
            if ("Total".equalsIgnoreCase(fieldEntryElements[2])) {

                try {

                    // getString and getJSONArray throw when a key is missing, so every one of
                    // these keys must exist or that total is skipped with an error.
                    JSONObject jsonObject = new JSONObject(fieldEntryElements[7]);
                    String numberFormat = jsonObject.getString("numberformat");
                    String operation = jsonObject.getString("operation");
                    String operatorFieldID = jsonObject.getString("operator");
                    JSONArray jsonArray = jsonObject.getJSONArray("numberfields");

                    if (null != operatorFieldID && !"".equals(operatorFieldID)) {
                        operatorFieldIDs.add(operatorFieldID);
                    }

                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++)
                        try {
                            fieldIDs.add(jsonArray.get(i).toString());
                        } catch (JSONException ex) {
                            Utility.HandleException(this, ex, "calculating totals", true);
                        }

                    if (fieldIDs.size() > 0) {
                        for (String fieldID : fieldIDs) {

                            //find the view registered for this field ID
                            String tagKey = String.valueOf(this._fieldEntryIDList.indexOf(fieldID));
                            // getIdentifier returns a purely numeric name as that number, so this
                            // yields the view id equal to the field's list position. A field that
                            // is not in the list gives -1, which finds no view and is skipped.
                            int id = getResources().getIdentifier(tagKey, "id",
                                    getPackageName());

                            // Only views whose tag is one of the listed ids count. Number fields
                            // meet this because their tag is their entry id.
                            if (findViewById(id) instanceof TextView) {
                                boolean isNumberFieldInCalculation = fieldIDs.contains(findViewById(id)
                                        .getTag()
                                        .toString());
                                if (isNumberFieldInCalculation) {
                                    try {
                                        // Blank text counts as 0 and commas are removed, so
                                        // "1,250.5" reads as 1250.5. Text that still will not
                                        // parse is reported and left out.
                                        if ("".equals(((TextView) findViewById(id)).getText().toString())) {
                                            values.add(new BigDecimal(0));
                                        } else {
                                            values.add(new BigDecimal(((TextView) findViewById(id)).getText()
                                                    .toString().replaceAll(",", "")));
                                        }
                                    } catch (NumberFormatException e) {
                                        Utility.HandleException(this, e, "calculating totals", true);
                                    }
                                }
                            }
                        }

                        // The operator field is read the same way. At most one operator id is ever
                        // added to that list.
                        BigDecimal operatorField = null;

                        for (String fieldID : operatorFieldIDs) {

                            //find the view registered for the operator field ID
                            String tagKey = String.valueOf(this._fieldEntryIDList.indexOf(fieldID));
                            int id = getResources().getIdentifier(tagKey, "id",
                                    getPackageName());

                            if (findViewById(id) instanceof TextView) {
                                boolean isNumberFieldInCalculation = operatorFieldIDs.contains(findViewById(id)
                                        .getTag()
                                        .toString());
                                if (isNumberFieldInCalculation) {
                                    try {
                                        if ("".equals(((TextView) findViewById(id)).getText().toString())) {
                                            operatorField = new BigDecimal(0);
                                        } else {
                                            operatorField = new BigDecimal(((TextView) findViewById(id)).getText()
                                                    .toString().replaceAll(",", ""));
                                        }
                                    } catch (NumberFormatException e) {
                                        Utility.HandleException(this, e, "calculating totals", true);
                                    }
                                }
                            }
                        }

                        //view that shows the total
                        int calculatedViewID = getResources().getIdentifier(String.valueOf(_fieldEntryIDList.indexOf(fieldEntryElements[0])),
                                "id", getPackageName());
                        if (isMissingValue) {
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(R.string.IncompleteNumberFields);
                            continue;
                        }

                        //combine the numbers
                        BigDecimal baseValue = null;
                        // Volume and tonnage start from 1 and multiply all the values; every other
                        // operation starts from 0 and adds them, so 2 and 3.5 sum to 5.5.
                        if (values.size() > 0) {
                            //volume and tonnage multiply the values, other operations add them
                            if (operation.toLowerCase().contains("volume") ||
                                    operation.toLowerCase().contains("tonnage")) {
                                baseValue = new BigDecimal(1);
                            } else {
                                baseValue = new BigDecimal(0);
                            }
                        }
                        for (BigDecimal value : values) {
                            if (baseValue != null) {
                                //modify the base value
                                if (operation.toLowerCase().contains("volume") ||
                                        operation.toLowerCase().contains("tonnage")) {
                                    //multiply
                                    baseValue = baseValue.multiply(value);
                                } else {
                                    baseValue = baseValue.add(value);
                                }
                            }
                        }
                        // When no values were read, the total is cleared.
                        if (null == baseValue) {
                            //this item had no values
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText("");
                            continue;
                        }

                        if (operation.toLowerCase().equals("Sum Of Number Fields".toLowerCase())) {
                            //do nothing
                        } else if (operation.toLowerCase().equals("Average of Number Fields".toLowerCase())) {
                            // Average divides the sum by the number of values at scale 10, so 5.5
                            // / 2 = 2.75.
                            baseValue = baseValue.divide(new BigDecimal(values.size()),
                                    10,
                                    RoundingMode.HALF_UP);
                        } else if (operation.toLowerCase().equals("Multiply Number Fields by...".toLowerCase()) &&
                                operatorField != null) {
                            // Multiply and divide need a readable operator field. Without one, the
                            // sum is used as it is.
                            baseValue = baseValue.multiply(operatorField);
                        } else if (operation.toLowerCase().equals("Divide Number Fields by...".toLowerCase()) &&
                                operatorField != null) {
                            // Dividing by zero shows the DivideByZero text instead of a number.
                            if (operatorField.compareTo(BigDecimal.ZERO) == 0) {
                                EditText et = (EditText) findViewById(calculatedViewID);
                                et.setText(R.string.DivideByZero);
                                continue;
                            }
                            baseValue = baseValue.divide(operatorField, 10, RoundingMode.HALF_UP);
                        } else if (operation.toLowerCase().contains("volume")) {
                            // Volume divides the product by 27. For example, 10 * 20 * 0.5 = 100
                            // gives 3.7037037037, shown as 4 in Whole Number format.
                            baseValue = baseValue.divide(new BigDecimal(27), 10, RoundingMode.HALF_UP);
                        } else if (operation.toLowerCase().contains("tonnage")) {
                            // Tonnage divides the product by 9, multiplies by 110, then divides by
                            // 2000. For example, 3 * 3 = 9 gives 1, then 110, then 0.055, shown as
                            // 0.06 with two places.
                            baseValue = baseValue.divide(new BigDecimal(9), 10, RoundingMode.HALF_UP);
                            baseValue = baseValue.multiply(new BigDecimal(110));
                            baseValue = baseValue.divide(new BigDecimal(2000), 10, RoundingMode.HALF_UP);
                        }

                        //format the total according to the field's number format
                        if (numberFormat.equals("Whole Number")) {
                            // Every format uses US separators and rounds half up. A format name
                            // that matches none of these leaves the view unchanged.
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(0);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("Percentage")) {
                            //add % symbol
                            NumberFormat formatter = NumberFormat.getPercentInstance(Locale.US);
                            // The value is divided by 100 because the percent formatter multiplies
                            // by 100, so 45 becomes 0.45 and shows as "45.00%".
                            formatter.setMinimumFractionDigits(2);
                            formatter.setMaximumFractionDigits(2);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            baseValue = baseValue.divide(new BigDecimal(100));
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("U.S. Currency")) {
                            // Always two decimals after a dollar sign, so 1234.5 becomes
                            // "$1,234.50".
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(2);
                            formatter.setMinimumFractionDigits(2);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(String.format("$%s", formatter.format(baseValue)));
                        } else if (numberFormat.equals("Decimal - 1 place")) {
                            // Decimal formats show up to the stated number of places and drop
                            // trailing zeros, so 2.75 with one place becomes "2.8" and 3.0 becomes
                            // "3".
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(1);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("Decimal - 2 places")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(2);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("Decimal - 3 places")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(3);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        } else if (numberFormat.equals("Decimal - 4 places")) {
                            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                            formatter.setMaximumFractionDigits(4);
                            formatter.setMinimumFractionDigits(0);
                            formatter.setRoundingMode(RoundingMode.HALF_UP);
                            EditText et = (EditText) findViewById(calculatedViewID);
                            et.setText(formatter.format(baseValue));
                        }
                    }

                } catch (JSONException exception) {
                    Utility.HandleException(this, exception, "calculating totals", true);
                }
            }
        }

    }

    private void EditDescription(int id, String description) {
        // The id is the image view's id; case 830000 reads the image id from that view's tag. 500
        // is passed as maxLength.
        Intent myIntent = new Intent(this, EditNotes.class);
        myIntent.putExtra("title", "Edit Image Description");
        myIntent.putExtra("notes", description);
        myIntent.putExtra("id", Integer.toString(id));
        myIntent.putExtra("maxLength", 500);
        startActivityForResult(myIntent, 830000);
    }

    private void RefreshView() {
        // Restarts this screen with the same extras plus the current scroll offset, so every field
        // is rebuilt from the database. Callers save first where edits must persist.
        Intent myIntent = new Intent(this, FormEntry.class);
        myIntent.putExtra("project", _project);
        myIntent.putExtra("projectID", _projectID);
        myIntent.putExtra("diaryDate", _diaryDate);
        myIntent.putExtra("foremanID", _foremanID);
        myIntent.putExtra("documentsTransmitted", _documentsTransmitted);
        myIntent.putExtra("formEntryID", _selectedFormEntryID);
        myIntent.putExtra("MissingRequiredFields", _isMissingRequiredFields);
        myIntent.putExtra("FirstWarning", false);
        myIntent.putExtra("lastScrollLocation", scrollList.getScrollY());
        // finish comes before startActivity, and this instance's onPause still saves on its way
        // out.
        FormEntry.this.finish();
        startActivity(myIntent);
    }

    private void BadTransferRefreshView() {
        // Like RefreshView, but forces missing-fields mode and a scroll offset of 0, so the red
        // markers and messages are drawn from the top.
        Intent myIntent = new Intent(this, FormEntry.class);
        myIntent.putExtra("project", _project);
        myIntent.putExtra("projectID", _projectID);
        myIntent.putExtra("diaryDate", _diaryDate);
        myIntent.putExtra("foremanID", _foremanID);
        myIntent.putExtra("documentsTransmitted", _documentsTransmitted);
        myIntent.putExtra("formEntryID", _selectedFormEntryID);
        myIntent.putExtra("MissingRequiredFields", true);
        myIntent.putExtra("FirstWarning", false);
        myIntent.putExtra("lastScrollLocation", 0);
        FormEntry.this.finish();
        startActivity(myIntent);
    }

    private void RefreshView(boolean isAddingImage, String id)
    {
        // Same restart, also passing the addImage flag and an iD extra naming the image or field
        // that was just changed.
        Intent formEntryIntent = new Intent(FormEntry.this, FormEntry.class);
        formEntryIntent.putExtra("project", _project);
        formEntryIntent.putExtra("projectID", _projectID);
        formEntryIntent.putExtra("diaryDate", _diaryDate);
        formEntryIntent.putExtra("foremanID", _foremanID);
        formEntryIntent.putExtra("documentsTransmitted", _documentsTransmitted);
        formEntryIntent.putExtra("formEntryID", _selectedFormEntryID);
        formEntryIntent.putExtra("MissingRequiredFields", _isMissingRequiredFields);
        formEntryIntent.putExtra("FirstWarning", false);
        formEntryIntent.putExtra("lastScrollLocation", scrollList.getScrollY());
        formEntryIntent.putExtra("addImage", isAddingImage);
        formEntryIntent.putExtra("iD", id);
        finish();
        startActivity(formEntryIntent);
    }

    private void SaveData()
    {
        // Writes each widget's value back to the database by walking _fieldEntryIDList, where the
        // position is the view id. Nothing is written for transferred entries or for blank
        // entries.
        if (_fieldEntryIDList != null && _fieldEntryIDList.size() > 0)
        {
            if (!_isTransferred)
            {
                FMPDatabase fMPDatabase = new FMPDatabase(this);
                String textToSave;
                // Tracks the current list position. It differs from the resolved id only for an
                // entry id that appears twice.
                int fieldEntryPosition = 0;
                Resources resources = getResources();

                for (String fieldEntryID : _fieldEntryIDList)
                {
                    textToSave = "";

                    if (!fieldEntryID.equals(""))
                    {
                        // indexOf returns the first position of this entry id. An id that appears
                        // twice, such as an advanced toggle group and its text box, therefore
                        // resolves to the group both times.
                        String fieldID = String.valueOf(_fieldEntryIDList.indexOf(fieldEntryID));
                        // As in CalculateTotalFields, the numeric name resolves to that same
                        // number as the view id.
                        int checkboxResID = resources.getIdentifier(fieldID, "id", getPackageName());

                        // Order matters: CheckBox and EditText are subclasses of TextView, so they
                        // are tested before the TextView branch.
                        if (findViewById(checkboxResID) instanceof CheckBox)
                        {
                            fMPDatabase.SaveFormFieldEntries(fieldEntryID, String.valueOf(((CheckBox) findViewById(checkboxResID)).isChecked() ? "1" : "0"));
                        }
                        else if (findViewById(checkboxResID) instanceof RadioGroup)
                        {
                            RadioGroup radiogroup = (RadioGroup) findViewById(checkboxResID);

                            // On the first occurrence, saves the label of the first checked
                            // button, or "" when none is checked.
                            if (checkboxResID == fieldEntryPosition)
                            {

                                for (int count = 0; count < radiogroup.getChildCount(); count++)
                                {
                                    ToggleButton toggle = (ToggleButton) radiogroup.getChildAt(count);
                                    if (toggle.isChecked())
                                    {
                                        textToSave = toggle.getText().toString();
                                        break;
                                    }
                                }

                                fMPDatabase.SaveFormFieldEntries(fieldEntryID, textToSave);
                            }
                            else
                            {
                                // On the second occurrence of an advanced toggle's id, blank
                                // attributes are written first. Then, if the checked button's
                                // label is in buttontextoptions, the text of the box found at this
                                // position is saved as the field's attributes.
                                fMPDatabase.SaveFormFieldEntriesFieldAttributes(fieldEntryID, "");

                                try
                                {
                                    String[] formFieldEntry = fMPDatabase.PopulateFormFieldEntry(fieldEntryID);
                                    if (formFieldEntry.length > 0)
                                    {
                                        String[] formFields = Utility.SplitString(formFieldEntry[0]);

                                        JSONObject jsonObject = new JSONObject(formFields[7]);
                                        JSONArray jArray = jsonObject.getJSONArray("buttontextoptions");

                                        for (int count = 0; count < radiogroup.getChildCount(); count++)
                                        {
                                            ToggleButton tb = (ToggleButton) radiogroup.getChildAt(count);
                                            if (tb.isChecked())
                                            {
                                                for (int i = 0; i < jArray.length(); i++)
                                                {

                                                    if (tb.getText().equals(jArray.getString(i)))
                                                    {
                                                        // "|" and "~" are replaced by spaces in every saved
                                                        // text, so neither character ever reaches the stored
                                                        // strings.
                                                        fMPDatabase.SaveFormFieldEntriesFieldAttributes(fieldEntryID, ((TextView) findViewById(fieldEntryPosition)).getText().toString().replace("|", " ").replace("~", " "));
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                                catch (Exception ex)
                                {
                                    Utility.HandleException(FormEntry.this, ex, "saving form field entries field attributes", true);
                                }

                            }

                        }
                        else if (findViewById(checkboxResID) instanceof EditText)
                        {
                            // The AdvancedCheckBox tag saves text only while the checkbox one id
                            // below is checked. ImageDescription updates the image named after
                            // "desc:". Any other EditText, such as a Total, saves its text.
                            if (findViewById(checkboxResID).getTag() != null && "AdvancedCheckBox".equals(findViewById(checkboxResID).getTag().toString()))
                            {
                                if (((CheckBox) findViewById(checkboxResID - 1)).isChecked())
                                {
                                    fMPDatabase.SaveFormFieldEntries(fieldEntryID, ((EditText) findViewById(checkboxResID)).getText().toString().replace("|", " ").replace("~", " "));
                                }
                                else
                                {
                                    fMPDatabase.SaveFormFieldEntries(fieldEntryID, "");
                                }
                            }
                            else if (findViewById(checkboxResID).getTag() != null && "ImageDescription".equals(findViewById(checkboxResID).getTag().toString()))
                            {
                                fMPDatabase.UpdateImageDescriptionFormFieldImageEntries(fieldEntryID.substring(fieldEntryID.indexOf(":") + 1, fieldEntryID.length()).replace("|", " ").replace("~", " "), ((EditText) findViewById(checkboxResID)).getText().toString().replace("|", " ").replace("~", " "));
                            }
                            else
                            {
                                fMPDatabase.SaveFormFieldEntries(fieldEntryID, ((EditText) findViewById(checkboxResID)).getText().toString().replace("|", " ").replace("~", " "));
                            }
                        }
                        else if (findViewById(checkboxResID) instanceof TextView)
                        {
                            // Text views save their text, except an advanced checkbox's text,
                            // which is saved as "" while its checkbox is unchecked.
                            if (findViewById(checkboxResID).getTag() != null && "AdvancedCheckBox".equals(findViewById(checkboxResID).getTag().toString()) && !((CheckBox) findViewById(checkboxResID - 1)).isChecked())
                                fMPDatabase.SaveFormFieldEntries(fieldEntryID, "");
                            else
                                fMPDatabase.SaveFormFieldEntries(fieldEntryID, ((TextView) findViewById(checkboxResID)).getText().toString().replace("|", " ").replace("~", " "));
                        }
                        else if (findViewById(checkboxResID) instanceof Spinner)
                        {
                            // Reads the text shown in the spinner's first child and skips saving
                            // while it still shows the prompt (compared ignoring case), so the
                            // hint is never saved as a value.
                            TextView spinnerTextView = (TextView) ((Spinner) findViewById(checkboxResID)).getChildAt(0);

                            if (spinnerTextView != null)
                                textToSave = spinnerTextView.getText().toString();

                            if (!((Spinner) findViewById(checkboxResID)).getPrompt().toString().toLowerCase().equals(textToSave.toLowerCase()))
                            {
                                fMPDatabase.SaveFormFieldEntries(fieldEntryID, textToSave.replace("|", " ").replace("~", " "));
                            }
                        }
                    }
                    // Incremented for every entry, blank or not, so it always equals the list
                    // position.
                    fieldEntryPosition++;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles the returned results by request code. Most cases save and restart the screen so
        // the fields are rebuilt from the database.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // List selector result: finds the spinner whose id matches selectorID, selects the
            // entry whose text exactly equals selectedItem, shows it and saves.
            case 100000:
                if (resultCode == RESULT_OK)
                {
                    Bundle selectorBundle = data.getExtras();

                    for (String fieldEntryID : _fieldEntryIDList)
                    {
                        String fieldID = String.valueOf(_fieldEntryIDList.indexOf(fieldEntryID));
                        int checkboxResID = getResources().getIdentifier(fieldID, "id", getPackageName());

                        if (checkboxResID == selectorBundle.getInt("selectorID"))
                        {
                            for (int i = 0; i < ((Spinner) findViewById(checkboxResID)).getAdapter().getCount(); i++)
                            {
                                if (((Spinner) findViewById(checkboxResID)).getAdapter().getItem(i).toString().equals(selectorBundle.getString("selectedItem")))
                                {
                                    ((Spinner) findViewById(checkboxResID)).setSelection(i);
                                    ((TextView) ((Spinner) findViewById(checkboxResID)).getChildAt(0)).setText(((Spinner) findViewById(checkboxResID)).getSelectedItem().toString());
                                    SaveData();
                                    break;
                                }
                            }
                        }
                    }
                }
                // Cleared whatever the result was, so another list can be opened.
                _isTouched = false;
                break;
            case 200000:
                // After attendee selection, saves and rebuilds.
                SaveData();
                RefreshView();
                break;
            case 300000:
                // A signature result that carries both ids saves the returned bytes; the form is
                // then saved and rebuilt. A result with no data still rebuilds.
                if (data != null)
                    if (data.getExtras().getString("documentEntryID") != null && data.getExtras().getString("employeeID") != null)
                    {
                        String documentEntryID = data.getExtras().getString("documentEntryID");
                        String employeeID = data.getExtras().getString("employeeID");
                        FMPDatabase fMPDatabase = new FMPDatabase(this);

                        byte[] signature = data.getExtras().getByteArray("signature");

                        fMPDatabase.SaveDocumentSignature(documentEntryID, employeeID, signature);
                    }

                SaveData();
                RefreshView();
                break;
            case 510000: //Take Image
            case 520000:
                if (resultCode == RESULT_OK)
                {
                    // Created only if it is not already showing. onDestroy dismisses it after the
                    // restart below finishes this instance.
                    if (_pdAddImage == null)
                    {
                        _pdAddImage = ProgressDialog.show(this, "Loading..", "Loading Image", true, false);
                    }
                    CurrentLocation currentLocation = new CurrentLocation(this);

                    Location location = null;

                    // A location is attached only when one is available and both coordinates are
                    // non-zero.
                    if (currentLocation.canGetLocation() && currentLocation.Latitude() != 0 && currentLocation.Longitude() != 0)
                    {
                        location = currentLocation.location;
                    }

                    // Request 520000, the high-quality choice, passes true. The URI and field id
                    // come from the fields set in TakePicture or from the restored state.
                    AddImage(_imageUri, (requestCode == 520000), location, _currentFormFieldEntryID);

                    RefreshView(true, _currentFormFieldEntryID);

                    break;
                }
                else
                {
                    // A cancelled camera only shows a toast; no data changes.
                    Toast.makeText(FormEntry.this, "No Picture Taken", Toast.LENGTH_SHORT).show();
                }
                break;

            case 610000: //Load Image
            case 620000:
                if (resultCode == RESULT_OK)
                {
                    // The picked image's URI comes in the result data. No location is attached to
                    // gallery images.
                    Uri imageUri = data.getData();
                    SaveData();
                    AddImage(imageUri, (requestCode == 620000), null, _currentFormFieldEntryID);

                    RefreshView(true, _currentFormFieldEntryID);
                    break;
                }
                else
                {
                    Toast.makeText(FormEntry.this, "No Picture Loaded", Toast.LENGTH_SHORT).show();
                }
                break;
            case 700000:
                if (resultCode == RESULT_OK)
                {
                    Bundle imageDataBundle = data.getExtras();

                    SaveData();

                    // Restarts with the image id returned by the viewer, or "" if there is none.
                    RefreshView(true, imageDataBundle.getString("imageID", ""));
                }
                break;
            case 830000:

                if (resultCode == RESULT_OK)
                {
                    int ID = Integer.parseInt(data.getExtras().getString("id"));
                    FMPDatabase fmpdb = new FMPDatabase(FormEntry.this);
                    // The returned id is the image view's id, whose tag is the image id.
                    fmpdb.UpdateImageDescriptionFormFieldImageEntries(findViewById(ID).getTag().toString(), data.getExtras().getString("notes"));

                    SaveData();
                    RefreshView();
                }
                break;
            case 840000:
                if (resultCode == RESULT_OK)
                {
                    // For advanced toggle text, the returned notes go into the text box, and
                    // SaveData then stores them through the radio group branch before the restart.
                    int ID = Integer.parseInt(data.getExtras().getString("id"));
                    TextView et = findViewById(ID);
                    et.setText(data.getExtras().getString("notes"));
                    Log.d("EDIT_ATBTF", "Do Stuff: " + Integer.toString(ID) + "-" + et.getText());
                    SaveData();
                    RefreshView();
                }
                break;
            case 810000:
                if (resultCode == RESULT_OK)
                {
                    // Number and phone results set the view's text and recompute the totals so
                    // they are saved along with it, then save and restart.
                    TextView tv = findViewById(Integer.parseInt(data.getExtras().getString("id")));
                    tv.setText(data.getExtras().getString("numberToEdit"));
                    CalculateTotalFields();
                    SaveData();
                    RefreshView();
                }
                break;
            case 820000:
                if (resultCode == RESULT_OK)
                {
                    // Text results set the text view, then save and restart.
                    TextView tv = findViewById(Integer.parseInt(data.getExtras().getString("id")));
                    tv.setText(data.getExtras().getString("notes"));
                    SaveData();
                    RefreshView();
                }
                break;

        }
    }

    /**
     * Describes this screen as a completed view action for app indexing. onStart starts the action
     * and onStop ends it.
     */
    public Action getIndexApiAction()
    {
        Thing object = new Thing.Builder().setName("FormEntry Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Connects before starting the indexing action, which needs the client.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop()
    {
        // Saves again before stopping, then ends the indexing action and disconnects.
        SaveData();

        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    public String GetString(Cursor cursor, String columnName)
    {
        // Returns "" for a SQL NULL column and the column's string value otherwise.
        if (cursor.isNull(cursor.getColumnIndex(columnName)))
        {
            return "";
        }
        else
            return cursor.getString(cursor.getColumnIndex(columnName));
    }
}
