package com.welsavio.fmpmobile_android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Screen for filling in one form entry of a daily diary. Fields load on a background thread and
 * the view is rebuilt on the main thread.
 */
public class FormEntry extends BaseActivity {

	private String _project = "";
	private String _projectID = "";
	private String _diaryDate = "";
	private String _foremanID = "";
	private String _dailyDiaryID = null;
	private String _selectedFormEntryID = "";
	private boolean _documentsTransmitted = false;
	private boolean _isAlwaysShowNotes = false;
	private List<String> _fieldEntryIDList;
	private boolean _isTransferred;
	private String[] _formFields;
	private boolean _isTouched = false;
	private boolean _isMissingRequiredFields = false;
	private int _hourOfDay;
	private int _minute;
	private int _lastScrollLocation;
	private ScrollView scrollList;

	private Uri _imageUri = null;
	private String _currentFormFieldEntryID = null;

	private Vector<TableRow> _lstDiaryImageRows = new Vector<TableRow>();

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

	private int _lastID = 1;
	private int _timeCardEmployeeCount = 0;
	private ProgressDialog _pd = null;
	private KeepInForegroundProgressDialog _pdTransfer = null;
	private ProgressDialog _pdAddImage = null;
	private boolean _useSavedTime = false;
	private String[] _formTransferErrors = null;

	private SafeHandler handlerImages;
	private Handler transferHandler;

	private GoogleApiClient client;

	public FormEntry() {
		super();

		// Posted to from the loader thread once the fields and image lists are read. The UI is
		// rebuilt and the totals recalculated here, not on that thread.
		handlerImages = new SafeHandler(this) {
			@Override
			public void handleMessage(Message msg) {

				DrawView();

				// ScrollView.scrollTo clamps to the current child height. Right after
				// removeAllViews the content is still the old size, so the restore is posted to
				// run after the rebuilt views can be laid out.
				scrollList.post(new Runnable() {
					@Override
					public void run() {

						scrollList.scrollTo(0, _lastScrollLocation);

					}
				});

				CalculateTotalFields();
			}
		};

		// Created in the constructor, so it is bound to the main looper. _formTransferErrors must
		// be set before a message is sent, or the length check throws.
		transferHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (_pdTransfer != null) {
					_pdTransfer.dismiss();
					_pdTransfer = null;
				}
				// An empty result means no reply came back at all, so it is reported as a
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

					// Element 0 is the status and any further elements are error lines. For
					// example, {"Success:True", "E1"} gives "completed with errors" and lists E1.
					if (_formTransferErrors[0].equals("Success:True")) {
						sb.append("The Form has been transmitted.");
						if (_formTransferErrors.length > 1) {
							builder.setTitle("Transfer completed with errors!");
						} else {
							builder.setTitle("Transfer completed!");
						}
						builder.setCancelable(false);
						// Both this and the positive button mark the form transferred and close
						// the screen with RESULT_OK.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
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
					if (_formTransferErrors.length > 1) {
						sb.append("\n\nThe following errors occured:\n\n");
						for (int i = 1; i < _formTransferErrors.length; i++) {
							sb.append(_formTransferErrors[i]);
							sb.append("\n");
						}
						if (_formTransferErrors[0].equals("Success:True")) {
							sb.append("\nPlease address the errors and try again!");
						}
					}

					builder.setMessage(sb.toString());
					builder.show();

				}
			}
		};

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			TextView tempTextView;

			// Index 0 holds an empty placeholder, so the first real entry lands at index 1.
			_fieldEntryIDList = new ArrayList<String>();
			_fieldEntryIDList.add(0, "");

			SharedPreferences pref = Utility.GlobalSettings(this);
			if (getActionBar() != null) {
				getActionBar().setTitle(
						pref.getString("CustomerName", "FMP Mobile"));
			}

			setContentView(R.layout.formentry);

			Bundle extras = getIntent().getExtras();

			// A missing extras bundle or a missing value throws here and is handled by the catch
			// below.
			_project = extras.getString("project");
			_projectID = extras.getString("projectID");
			_diaryDate = extras.getString("diaryDate");
			_foremanID = extras.getString("foremanID");
			// The key is the project ID, then the diary date with its slashes removed, then the
			// foreman ID. An MM/dd/yyyy date adds eight digits.
			_dailyDiaryID = _projectID + _diaryDate.replace("/", "") + _foremanID;
			_documentsTransmitted = extras.getBoolean("documentsTransmitted");
			_selectedFormEntryID = extras.getString("formEntryID");
			_isMissingRequiredFields = extras.getBoolean("MissingRequiredFields");
			boolean _isFirstWarning = extras.getBoolean("FirstWarning", false);
			_lastScrollLocation = extras.getInt("lastScrollLocation", 0);

			if (_isMissingRequiredFields && _isFirstWarning) {
				Utility.ShowAlert(FormEntry.this, "Form Not Completed", "All required fields must be filled in on this form before it can be transferred.");
			}

			tempTextView = (TextView) findViewById(R.id.txtProject);
			tempTextView.setText(_project);
			tempTextView = (TextView) findViewById(R.id.txtDiaryDate);
			// The diary date must be MM/dd/yyyy. Any other format makes parse throw, and the catch
			// handles it.
			tempTextView
					.setText((CharSequence) DateFormat
							.format(
									"EEEE, MMMM dd, yyyy",
									new SimpleDateFormat("MM/dd/yyyy",
									Locale.US).parse(_diaryDate)));

			// Only fills fields that are still null, so the later call from onRestoreInstanceState
			// does not overwrite these values.
			RestoreInstanceState(savedInstanceState);

			final FormEntry _this = this;
			Thread drawThread = new Thread(new Runnable() {
				@Override
				public void run() {
					//lets get this thread ready to handle a message queue
					Looper.prepare();
					// Loop() is never called, so this thread handles no messages. Prepare only
					// lets code running here create Handlers.
					FMPDatabase database = new FMPDatabase(_this);
					String[] formFields = database
							.PopulateFormFieldEntries(_selectedFormEntryID);
					_formFields = formFields;
					for (String formField : _formFields) {

						// Field record parts: [0] field ID, [1] group ID, [2] field type.
						String[] field = Utility.SplitString(formField);
						if (field[2].equals("ImageSelector")) {
							database.PopulateImageFieldImageList(
									field[0], true);
						}
					}
					// DrawView reads _formFields, so this message must be sent only after the
					// array is assigned.
					handlerImages.sendEmptyMessage(0);
				}
			});
			drawThread.start();

		} catch (Exception e) {
			Utility.HandleException(this, e, "initializing form entry screen",
					true);
		}

		// Outside the try, so the keyboard listeners are attached even when setup fails.
		attachKeyboardListeners();

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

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

	@Override
	protected void onHideKeyboard() {
		// Restores the same six views hidden in onShowKeyboard. Keep the two lists in step.
		findViewById(R.id.lblProject).setVisibility(View.VISIBLE);
		findViewById(R.id.txtProject).setVisibility(View.VISIBLE);
		findViewById(R.id.lblDiaryDate).setVisibility(View.VISIBLE);
		findViewById(R.id.txtDiaryDate).setVisibility(View.VISIBLE);
		findViewById(R.id.line1).setVisibility(View.VISIBLE);
		findViewById(R.id.relativeLayoutHeader).setVisibility(View.VISIBLE);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Keeps the pending image URI and the field being edited across recreation of the
		// activity.
		outState.putParcelable("imageURI", _imageUri);
		outState.putString("currentFormFieldEntryID", _currentFormFieldEntryID);
		super.onSaveInstanceState(outState);

	}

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

	@Override
	public void onDestroy() {

		// The dialogs are dismissed before the window is torn down, so none outlive the activity.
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

		// SaveData also runs in onPause, so on a normal exit it runs twice.
		this.SaveData();
		setResult(RESULT_OK);
		this.finish();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		this.SaveData();

		super.onPause();
	}

	/**
	 * Rebuilds the whole form from the database. Any failure reports the error and closes the
	 * screen with RESULT_OK.
	 */
	public void DrawView() {
		try {
			Vector<String> formField;
			FMPDatabase database = new FMPDatabase(FormEntry.this);
			_timeCardEmployeeCount = database
					.GetTimeCardEmployeeCount(_dailyDiaryID);

			String[] formEntry = database.PopulateFormEntry(_selectedFormEntryID);
			String[] formFieldGroups = database
					.PopulateFormFieldGroupEntries(_selectedFormEntryID);
			_isAlwaysShowNotes = database
					.CheckAlwaysShowNotes(_selectedFormEntryID);

			// FormEntry parts: [0] title, [1] instructions, [2] transferred flag. A non-numeric
			// flag throws and ends the screen through the catch.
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

			// The views are cleared first because this method runs again on every redraw.
			llDocument.removeAllViews();
			TextView textViewDocumentTitle = (TextView) findViewById(R.id.textViewDocumentTitle);
			TextView textViewDocumentInstructions = (TextView) findViewById(R.id.textViewDocumentInstructions);
			String instructions = null;
			String title = null;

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

			if (_isTransferred) {
				LinearLayout linearLayoutTransfer = (LinearLayout) findViewById(R.id.linearLayoutTransfer);
				linearLayoutTransfer.setVisibility(View.VISIBLE);
			}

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

			for (String eachFormFieldGroup : formFieldGroups) {
				// Group record parts: [0] group ID, matched against field part [1]; [1] title; [2]
				// instructions, which are optional.
				String[] fieldParts = Utility
						.SplitString(eachFormFieldGroup);

				LinearLayout linearLayoutGroup = new LinearLayout(FormEntry.this);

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
				// Zero width, 1 dp height and weight 25 make a thin white rule to the left of the
				// title. The right rule mirrors it.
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
				// Row weights are 25 + 48 + 25 = 98 without instructions. With instructions the
				// visible icon adds 1, giving 99, because the GONE one is skipped.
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
					imageViewGroupTitleImage
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Open: the hidden icon swaps for the close icon, and the panel fades
							// in from alpha 0. TranslationY(0) undoes the upward shift left by a
							// previous close.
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

					imageViewGroupTitleImageClose
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Close: the panel slides up by its own Y while fading. It is hidden
							// and the icons swapped only when the animation ends, so a second tap
							// mid-animation restarts cleanly.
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

					linearLayoutInnerGroupHeader
					.addView(imageViewGroupTitleImage);
					linearLayoutInnerGroupHeader
					.addView(imageViewGroupTitleImageClose);
					linearLayoutInnerGroupHeader.addView(textViewGroupTitleRight);
					linearLayoutGroupHeader.addView(linearLayoutInnerGroupHeader);
					linearLayoutGroupHeader.addView(linearLayoutGroupInstructions);

					// Opens every instructions panel at once when the form is set to always show
					// notes.
					if (_isAlwaysShowNotes) {
						imageViewGroupTitleImage.performClick();

					}

				} else {
					linearLayoutInnerGroupHeader.addView(textViewGroupTitleRight);
					linearLayoutGroupHeader.addView(linearLayoutInnerGroupHeader);
				}

				linearLayoutGroup.addView(linearLayoutGroupHeader);
				Vector<String> groupFieldEntries = groupFields.get(fieldParts[0]);
				for (String fieldEntry : groupFieldEntries) {
					String[] fieldEntryParts = Utility.SplitString(fieldEntry);
					// Fields whose type GetFieldType does not draw give null. They are skipped and
					// not counted in _lastID.
					RelativeLayout formFieldLayout = GetFieldType(fieldEntryParts);
					if (formFieldLayout != null) {
						linearLayoutGroup.addView(formFieldLayout);
						_lastID++;
					}

				}
				llDocument.addView(linearLayoutGroup);
			}

			// A transferred form is read-only here: the transfer button is hidden and Save becomes
			// an exit button.
			if (_isTransferred) {
				Button btnTransfer = (Button) findViewById(R.id.btnTransferForm);
				btnTransfer.setEnabled(false);
				btnTransfer.setVisibility(View.INVISIBLE);
				Button btnSave = (Button) findViewById(R.id.btnSaveForm);
				btnSave.setText(R.string.exitDocument);
			}

		} catch (Exception e) {
			Utility.HandleException(FormEntry.this, e, "drawing form", true);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
		}

	}


}
