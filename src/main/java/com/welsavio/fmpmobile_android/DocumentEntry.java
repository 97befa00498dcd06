/*
 * Shows one document entry of a daily diary, builds its screen in code and lets the foreman mark
 * it completed, collect attendee signatures, edit notes, open the file and transfer it.
 * RefreshData rebuilds the whole view tree from the string array returned by
 * FMPDatabase.PopulateDocumentEntry and sets the fields that later handlers read
 * (_documentFileName, chkCompleted, _txtDocumentDescription), so it must run before any of them.
 * Each editing action either writes to the database and calls RefreshData directly, or opens
 * another activity whose result onActivityResult saves before refreshing. Transfer and file
 * download run on worker threads and report back through transferHandler and handlerViewDocument,
 * which dismiss the matching progress dialog.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Inputs come from the launching Intent's extras, read once in onCreate: project, projectID,
 * diaryDate (MM/dd/yyyy), foremanID, documentEntryID, documentsTransmitted, and the optional
 * NotCompleted and NotSigned flags.
 */
public class DocumentEntry extends Activity {
	TextView _txtDocumentDescription;
	/**
	 * _dailyDiaryID is not passed in; onCreate builds it by joining projectID, the diary date
	 * without its slashes and foremanID.
	 */
	private String _project="", _projectID="", _diaryDate="", _foremanID="", _dailyDiaryID=null;
	/**
	 * When true, the screen is read-only: checkboxes are disabled, add buttons and the transfer
	 * button are hidden, notes cannot be edited, and the signature screen opens with readOnly set.
	 */
	private boolean _documentsTransmitted=false;
	private String _documentEntryID="";
	/**
	 * Refreshed on every RefreshData; the "Add from Time Card" button is enabled only while this
	 * is above zero.
	 */
	private int _timeCardEmployeeCount=0;
	/**
	 * Set in RefreshData as document ID plus extension, e.g. "42" and ".pdf" give "42.pdf";
	 * ViewDocument uses it as both the local file name and the name requested from the server.
	 */
	private String _documentFileName="";
	/**
	 * Source of view IDs for RelativeLayout rules; it starts at 1 and is never reset, so each
	 * rebuild hands out new, higher IDs.
	 */
	private int _lastID=1;
	/**
	 * Shown while ViewDocument downloads; it is created only when null, so repeated taps reuse one
	 * dialog, and it is cleared by handlerViewDocument or onDestroy.
	 */
	private ProgressDialog _pd=null;			//progress dialog
	/**
	 * Shown during a transfer and cleared by transferHandler, by the transfer thread's catch
	 * block, or by onDestroy.
	 */
	private KeepInForegroundProgressDialog _pdTransfer=null;			//transfer progress dialog
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell which screen
	 * returned.
	 */
	private final int SELECT_ATTENDEES=200, EDIT_NOTES=300, SIGN_DOCUMENT=400, DOCUMENT_ENTRY_SAVE_WARNING=500;
	
	//receive the transfer results
	private String[] _documentTransferErrors=null;
	/**
	 * Stays null until RefreshData builds it; onClickTransferDocument reads its checked state as
	 * the completion flag.
	 */
	private CheckBox chkCompleted=null;
	/**
	 * Built on the thread that creates the activity, so handleMessage runs there; the transfer
	 * thread assigns _documentTransferErrors before sending the message, which is how the result
	 * reaches this code.
	 */
	private Handler transferHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The progress dialog is removed before any result dialog appears.
			if (_pdTransfer!=null) {
				_pdTransfer.dismiss();
				_pdTransfer=null;
			}
			
			// An empty result array is treated as a connection failure rather than a server reply.
			if (_documentTransferErrors.length==0) {
				//transfer failed
				AlertDialog.Builder builder=new AlertDialog.Builder(DocumentEntry.this);
				builder.setTitle("Transfer Failed!");
				builder.setMessage("Please check your internet connection and try again!");
				builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
				builder.show();
			} else {
				//transfer completed (may have errors)
				AlertDialog.Builder builder=new AlertDialog.Builder(DocumentEntry.this);
				StringBuilder sbMessage=new StringBuilder();
				// Element 0 is the status; only the exact text "Success:True" counts as
				// transmitted, and any further elements are error lines.
				if (_documentTransferErrors[0].equals("Success:True")) {
					sbMessage.append("The Document has been transmitted.");
					
					// For example ["Success:True"] gives "Transfer completed!", while
					// ["Success:True", "some error"] gives "Transfer completed with errors!" but
					// still returns to the caller.
					if (_documentTransferErrors.length>1)
						builder.setTitle("Transfer completed with errors!");
					else
						builder.setTitle("Transfer completed!");
					// On success the dialog cannot be dismissed with Back; both the cancel
					// listener and the button set RESULT_OK and finish, so the caller learns the
					// document was sent.
					builder.setCancelable(false);
					builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface dialog) {
							_documentsTransmitted=true;
					    	Intent returnIntent=new Intent();
					    	setResult(RESULT_OK, returnIntent);
					    	finish();
						}
					});
					builder.setPositiveButton("Return to Documents", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							_documentsTransmitted=true;
					    	Intent returnIntent=new Intent();
					    	setResult(RESULT_OK, returnIntent);
					    	finish();
						}
					});
				} else {
					//fatal errors encountered
					sbMessage.append("The Document has not been transmitted.");
					
					builder.setTitle("Transfer failed with errors!");
					builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
				}
				// Errors are listed one per line from index 1 onward, e.g. three elements give two
				// lines under the heading.
				if (_documentTransferErrors.length>1) {
					sbMessage.append("\n\nThe following errors occured:\n\n");
					for (int i=1;i<_documentTransferErrors.length;i++) {
						sbMessage.append(_documentTransferErrors[i]);
						sbMessage.append("\n");
					}
					// The retry hint is appended only when the status was not success.
					if (!_documentTransferErrors[0].equals("Success:True"))
						sbMessage.append("\nPlease address the errors and try again!");
				}
				builder.setMessage(sbMessage.toString());
				builder.show();
			}
		}
	};

	/**
	 * Any failure here, including missing extras or a diary date that does not parse, is passed to
	 * Utility.HandleException instead of crashing the activity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			//display the customer name in the action bar
			SharedPreferences settings=Utility.GlobalSettings(this);
			// The action bar shows the stored CustomerName setting, or "FMP Mobile" when none is
			// saved.
			getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));
			//intialize the layout
			setContentView(R.layout.documententry);
			
			//get the parameters passed into the activity
			Bundle extras=getIntent().getExtras();
			_project=extras.getString("project");
			_projectID=extras.getString("projectID");
			_diaryDate=extras.getString("diaryDate");
			_foremanID=extras.getString("foremanID");
			// For example projectID "12" and foremanID "7" give "12", then the eight date digits,
			// then "7".
			_dailyDiaryID=_projectID+_diaryDate.replace("/", "")+_foremanID;
			_documentsTransmitted=extras.getBoolean("documentsTransmitted");
			_documentEntryID=extras.getString("documentEntryID");
			// These flags let the caller raise the same alerts that onClickTransferDocument shows
			// when its checks fail.
			if (extras.getBoolean("NotCompleted"))
				Utility.ShowAlert(this, "Document Not Completed", "This document must be completed before it can be transferred.");
			if (extras.getBoolean("NotSigned"))
				Utility.ShowAlert(this, "Document Not Signed", "This document must contain at least one Attendee and be signed by all Attendees before it can be transferred.");
			
			//display project
			TextView txtProject=(TextView) findViewById(R.id.txtProject);
			txtProject.setText(_project);
			
			//display date
			TextView txtDiaryDate=(TextView) findViewById(R.id.txtDiaryDate);
			// The MM/dd/yyyy text is parsed in the US locale and shown as weekday, full month
			// name, two-digit day and four-digit year.
			txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(_diaryDate)));
			
			//get the time card employees and load the document list
			RefreshData();
		} catch (Exception e) {
			Utility.HandleException(DocumentEntry.this, e, "initializing document entry", true);
		}
	}
	
	//dismiss any open progress dialogs
	@Override
	public void onDestroy() {
		// Open dialogs are dismissed so they do not outlive the activity's window.
		super.onDestroy();
		if (_pd!=null) {
			_pd.dismiss();
			_pd = null;
		}
		if (_pdTransfer!=null) {
			_pdTransfer.dismiss();
			_pdTransfer = null;
		}
	}
	
	//refresh the data on the screen
	public void RefreshData() {
		// Rebuilds every view from the database each call. Indexes used from the document array:
		// [2] file extension, [3] description, [4] attendee list, [5] notes, [6] document key
		// (used as view tag and in database calls), [7] completed flag, [8] signature-required
		// flag, [9] document type, also passed to SignHere as its message. On any exception the
		// error is reported and the activity finishes.
		try {
			FMPDatabase db=new FMPDatabase(DocumentEntry.this);
			_timeCardEmployeeCount=db.GetTimeCardEmployeeCount(_dailyDiaryID);
			final String[] document=db.PopulateDocumentEntry(_documentEntryID);
			
			//preload resources
			Resources r=getResources();
			
			//set up the layout
			LinearLayout ll=(LinearLayout) findViewById(R.id.llDocument);
			ll.setTag(document[6]);
			// Clearing first stops repeated refreshes from stacking duplicate sections.
			ll.removeAllViews();
			
    		//room for the header
    		TextView header=new TextView(this);
    		header.setId(_lastID++);
    		header.setBackgroundColor(0xff127312);
    		header.setTextColor(Color.WHITE);
    		header.setPadding(5, 0, 0, 0);
    		header.setText("Document");
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin=Utility.DipToPx(r, 5);
    		header.setLayoutParams(lp);
    		header.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
    		header.setTag(document[6]);
    		ll.addView(header);
    		
    		//host rl for children
    		RelativeLayout rl=new RelativeLayout(this);
    		rl.setTag(document[6]);
    		ll.addView(rl);
    		
    		//document icon
    		Button btnDocument=new Button(this);
    		rl.addView(btnDocument);
    		btnDocument.setId(_lastID++);
    		// The file name is stored in a field because the click handler's ViewDocument reads it
    		// later.
    		_documentFileName=document[6]+document[2];
    		btnDocument.setTag(_documentFileName);
			RelativeLayout.LayoutParams lpDocument=new RelativeLayout.LayoutParams(Utility.DipToPx(r, 50), Utility.DipToPx(r, 60));
			lpDocument.addRule(RelativeLayout.CENTER_VERTICAL);
    		btnDocument.setLayoutParams(lpDocument);
    		// The icon is chosen by case-insensitive extension match, so ".PDF" gets filepdf, .doc
    		// and .docx share one icon, and any unlisted extension gets fileetc.
    		int intDocument=-1;
    		if (document[2].equalsIgnoreCase(".doc"))
    			intDocument=R.drawable.filedoc;
    		else if (document[2].equalsIgnoreCase(".docx"))
    			intDocument=R.drawable.filedoc;
    		else if (document[2].equalsIgnoreCase(".pdf"))
    			intDocument=R.drawable.filepdf;
    		else if (document[2].equalsIgnoreCase(".xls"))
    			intDocument=R.drawable.filexls;
    		else if (document[2].equalsIgnoreCase(".xlsx"))
    			intDocument=R.drawable.filexls;
    		else if (document[2].equalsIgnoreCase(".png"))
    			intDocument=R.drawable.fileimage;
    		else if (document[2].equalsIgnoreCase(".jpg"))
    			intDocument=R.drawable.fileimage;
    		else if (document[2].equalsIgnoreCase(".bmp"))
    			intDocument=R.drawable.fileimage;
    		else if (document[2].equalsIgnoreCase(".gif"))
    			intDocument=R.drawable.fileimage;
    		else if (document[2].equalsIgnoreCase(".txt"))
    			intDocument=R.drawable.filetxt;
    		else
    			intDocument=R.drawable.fileetc;
    		Drawable dIcon=getResources().getDrawable(intDocument);
    		dIcon.setBounds(0, 0, Utility.DipToPx(r, 50), Utility.DipToPx(r, 60));
    		btnDocument.setBackground(dIcon);
    		btnDocument.setOnClickListener(
		    		new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View v) {
		    				// The click is ignored when Utility.AllowClick returns false.
		    				if (!Utility.AllowClick())
		    					return;
		    				Utility.Vibrate(DocumentEntry.this);
		    				
		    				Settings mySettings = new Settings(DocumentEntry.this);
		    				int docWarningShow = mySettings.isDocumentEntrySaveWarningShown();

		    				// The save warning screen appears only on Lollipop or later and when
		    				// the setting's counter is above zero; its result comes back as
		    				// DOCUMENT_ENTRY_SAVE_WARNING and opens the file only if it returns
		    				// RESULT_OK.
		    				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && docWarningShow > 0)
		    				{
		    					Intent ddIntent=new Intent(DocumentEntry.this, DocumentEntrySaveWarning.class);
		    					startActivityForResult(ddIntent, DOCUMENT_ENTRY_SAVE_WARNING);
		    				}
		    				else
		    					ViewDocument();
		    			}});
		    		
		    //document description
		    _txtDocumentDescription=new TextView(this);
		    rl.addView(_txtDocumentDescription);
    		_txtDocumentDescription.setId(_lastID++);
    		_txtDocumentDescription.setTag(document[6]);
    		_txtDocumentDescription.setText(document[3]);
    		_txtDocumentDescription.setBackgroundResource(android.R.drawable.editbox_background);
    		_txtDocumentDescription.getBackground().setColorFilter(0xffcccccc, PorterDuff.Mode.MULTIPLY);
			RelativeLayout.LayoutParams lpDescription=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpDescription.leftMargin=Utility.DipToPx(r, 10);
			lpDescription.rightMargin=Utility.DipToPx(r, 5);
			lpDescription.addRule(RelativeLayout.RIGHT_OF, btnDocument.getId());
    		_txtDocumentDescription.setLayoutParams(lpDescription);
    		_txtDocumentDescription.setTextColor(Color.BLACK);
    		// Disabled so it reads as a field but cannot be edited; its text is reused as the
    		// title for the signature and notes screens.
    		_txtDocumentDescription.setEnabled(false);
    		
    		//document type
    		TextView txtDocumentType=new TextView(this);
    		rl.addView(txtDocumentType);
    		txtDocumentType.setId(_lastID++);
    		txtDocumentType.setTag(document[6]);
    		txtDocumentType.setText(document[9]);
    		txtDocumentType.setBackgroundResource(android.R.drawable.editbox_background);
    		txtDocumentType.getBackground().setColorFilter(0xffcccccc, PorterDuff.Mode.MULTIPLY);
			RelativeLayout.LayoutParams lpDocumentType=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpDocumentType.leftMargin=Utility.DipToPx(r, 10);
			lpDocumentType.rightMargin=Utility.DipToPx(r, 5);
	    	lpDocumentType.addRule(RelativeLayout.BELOW, _txtDocumentDescription.getId());
	    	lpDocumentType.addRule(RelativeLayout.RIGHT_OF, btnDocument.getId());
	    	txtDocumentType.setLayoutParams(lpDocumentType);
    		txtDocumentType.setTextColor(Color.BLACK);
    		
    		//completed checkbox
    		chkCompleted=new CheckBox(this);
    		rl.addView(chkCompleted);
	    	chkCompleted.setId(_lastID++);
	    	chkCompleted.setTag(document[6]);
	    	chkCompleted.setText("Completed");
	    	// The stored flag "1" means completed; the state is set before the listener is
	    	// attached below, so loading the screen writes nothing back.
	    	if (document[7].equals("1")) {
	    		chkCompleted.setChecked(true);
	    		chkCompleted.setTextColor(Color.WHITE);
	    	} else {
	    		chkCompleted.setTextColor(Color.RED);
	    	}
			RelativeLayout.LayoutParams lpCompleted=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpCompleted.rightMargin=Utility.DipToPx(r, 10);
			lpCompleted.addRule(RelativeLayout.BELOW, txtDocumentType.getId());
			lpCompleted.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	chkCompleted.setLayoutParams(lpCompleted);
	    	chkCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
					if (isChecked)
						checkbox.setTextColor(Color.WHITE);
					else
						checkbox.setTextColor(Color.RED);
					
	    			FMPDatabase db=new FMPDatabase(DocumentEntry.this);
	    			// Each toggle is saved at once under the document key held in the tag, so Save
	    			// has nothing left to write for it.
	    			db.SetDocumentCompleted(checkbox.getTag().toString(), isChecked);
				}});
	    	// After transmission the completion state is frozen.
	    	chkCompleted.setEnabled(!_documentsTransmitted);
    		
			//add label for signature requirement
			TextView txtSignatureRequirement=new TextView(this);
			rl.addView(txtSignatureRequirement);
	    	txtSignatureRequirement.setId(_lastID++);
	    	txtSignatureRequirement.setText("*Signature Required");
			RelativeLayout.LayoutParams lpSignatureRequirement=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpSignatureRequirement.addRule(RelativeLayout.ALIGN_BASELINE, chkCompleted.getId());
			lpSignatureRequirement.addRule(RelativeLayout.RIGHT_OF, btnDocument.getId());
	    	txtSignatureRequirement.setLayoutParams(lpSignatureRequirement);
	    	lpSignatureRequirement.leftMargin=Utility.DipToPx(r, 20);
	    	// The label shows only for documents whose flag [8] is "1": white once
	    	// SignatureRequirementMet passes, red otherwise; INVISIBLE keeps its space so the
	    	// layout below does not shift.
	    	if (document[8].equals("1")) {
		    	if (db.SignatureRequirementMet(document[6]))
		    		txtSignatureRequirement.setTextColor(Color.WHITE);
		    	else
		    		txtSignatureRequirement.setTextColor(Color.RED);
	    	} else {
	    		//not required, so hide the label
	    		txtSignatureRequirement.setVisibility(View.INVISIBLE);
	    	}
    		
    		//space
    		TableRow space=new TableRow(this);
    		// The signatures block is hosted in this row so it gets the 10dp bottom margin.
    		TableLayout.LayoutParams lpSpace=new TableLayout.LayoutParams();
    		lpSpace.bottomMargin=Utility.DipToPx(r, 10);
    		space.setLayoutParams(lpSpace);
    		space.setTag(document[6]);
    		ll.addView(space);
    		
    		//signatures
    		RelativeLayout rlSignatures=new RelativeLayout(this);
    		rlSignatures.setTag(document[6]);
    		space.addView(rlSignatures);
    		
    		//room for the Header
    		TextView tvSignatures=new TextView(this);
    		tvSignatures.setId(_lastID++);
    		tvSignatures.setBackgroundColor(0xff127312);
    		tvSignatures.setTextColor(Color.WHITE);
    		tvSignatures.setPadding(5, 0, 0, 0);
    		tvSignatures.setText("Attendees");
			RelativeLayout.LayoutParams lpSignatures=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpSignatures.rightMargin=Utility.DipToPx(r, 5);
			lpSignatures.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvSignatures.setLayoutParams(lpSignatures);
			tvSignatures.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			tvSignatures.setTag(document[6]);
    		rlSignatures.addView(tvSignatures);
    		
    		//holds the attendees
    		TableLayout tlSignatures=new TableLayout(this);
    		rlSignatures.addView(tlSignatures);
			RelativeLayout.LayoutParams lpVendor=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	lpVendor.addRule(RelativeLayout.BELOW, tvSignatures.getId());
	    	tlSignatures.setStretchAllColumns(true);
	    	tlSignatures.setShrinkAllColumns(true);
	    	tlSignatures.setLayoutParams(lpVendor);
	    	tlSignatures.setId(_lastID++);
	    	tlSignatures.setTag(document[6]);

	    	//if there are any attendees, insert them
			if (!Utility.IsNullOrEmpty(document[4])) {
		    	//each attendee contains an employeeID and employeeName
				final String[] attendeeRows=Utility.SplitString(document[4], "^");
		    	int numRows=0;
				
		    	for (String attendeeRow : attendeeRows) {
			    		// The counter starts at 1, so every second row (2, 4, ...) gets the darker
			    		// background.
			    		numRows++;
			    		
			    		//each attendee row contains: employeeID|employeeName|signed
			    		final String[] attendee=Utility.SplitString(attendeeRow, "|");
			    		
			    		//host rl for children
		    			RelativeLayout rlAttendee=new RelativeLayout(this);
		    			rlAttendee.setMinimumHeight(Utility.DipToPx(r, 20));
		    			rlAttendee.setId(_lastID++);
		    			// Listeners never capture the attendee fields directly; they split this
		    			// parent tag and use index 1 as employee ID and index 2 as name.
		    			rlAttendee.setTag(document[6]+"~"+attendee[0]+"~"+attendee[1]);	//doc ID, employee ID, employee Name
		    			tlSignatures.addView(rlAttendee);
		    			
		    			//alternate row colors
		    			if (numRows%2==0)
		    				rlAttendee.setBackgroundColor(0xff020202);
		    			
		    			//checkbox
		    			final CheckBox chkAttendee=new CheckBox(this);
		    			chkAttendee.setId(_lastID++);
		    			RelativeLayout.LayoutParams lpCheckBox=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    			lpCheckBox.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    			lpCheckBox.rightMargin=Utility.DipToPx(r, 5);
		    			chkAttendee.setLayoutParams(lpCheckBox);
		    			rlAttendee.addView(chkAttendee);
		    			// The saved signed flag sets the initial state before any listener exists,
		    			// so building the row does not open the signature screen.
		    			chkAttendee.setChecked(attendee[2].equals("1"));
		    			chkAttendee.setClickable(!_documentsTransmitted);
		    			// No listener is attached after transmission, and the checkbox is also
		    			// made unclickable.
		    			if (!_documentsTransmitted)
			    			chkAttendee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
								@Override
								public void onCheckedChanged(CompoundButton chk, boolean isChecked) {
					    			Utility.Vibrate(DocumentEntry.this);
					    			
					    			String[] tag=Utility.SplitString(((View)chk.getParent()).getTag().toString());
					    			// The checkbox flips before the signature screen opens;
					    			// unchecking passes clear true so the stored signature is
					    			// loaded, and the refresh after SignHere returns redraws the
					    			// box from the database even if the user cancels.
					    			SignDocument(tag[1], tag[2], document[9], !isChecked);
								}});
		    			
		    			//attendee name
		    			TextView txtName=new TextView(this);
		    			txtName.setId(_lastID++);
		    			txtName.setPadding(Utility.DipToPx(r, 10), Utility.DipToPx(r, 5), 0, 0);
		    			RelativeLayout.LayoutParams lpName=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    			lpName.addRule(RelativeLayout.LEFT_OF, chkAttendee.getId());
		    			txtName.setLayoutParams(lpName);
		    			txtName.setText(attendee[1]);
		    			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
		    			rlAttendee.addView(txtName);
		    			// This reduces to "not transmitted, or attendee signed": after
		    			// transmission only signed names stay tappable, to view their signature.
		    			if (!_documentsTransmitted || (_documentsTransmitted && attendee[2].equals("1"))) {
			    			txtName.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
					    			if (!Utility.AllowClick())
					    				return;
					    			Utility.Vibrate(DocumentEntry.this);
					    			
									//view/resign the signature
					    			String[] tag=Utility.SplitString(((View)v.getParent()).getTag().toString());
					    			// The signed flag picks the mode: a signed attendee opens with
					    			// the stored signature attached, an unsigned one with a blank
					    			// pad.
					    			SignDocument(tag[1], tag[2], document[9], attendee[2].equals("1"));
								}});
		    				txtName.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									//delete the signature
									if (!_documentsTransmitted) {
										// Tag index 0 is the document key and index 1 the employee
										// ID; the confirmed deletion is followed by a full
										// rebuild.
										final String[] attendeeInfo=Utility.SplitString(((View)v.getParent()).getTag().toString());
										Utility.ShowAlert(DocumentEntry.this, "Remove Signature?", "Do you want to remove this signature?", "Yes", "No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												if (!Utility.AllowClick())
								    				return;
										    	FMPDatabase db=new FMPDatabase(DocumentEntry.this);
										    	db.DeleteDocumentAttendee(attendeeInfo[0], attendeeInfo[1]);
										    	RefreshData();
											}},null);
									}
									return true;
								}});
		    			}
		    	}
			}
			
			//divider
			TextView tvDivider2 = new TextView(this);
			rlSignatures.addView(tvDivider2);
			tvDivider2.setId(_lastID++);
			tvDivider2.setBackgroundColor(0xff127312);
			RelativeLayout.LayoutParams lpDivider2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
			lpDivider2.addRule(RelativeLayout.BELOW, tlSignatures.getId());
			lpDivider2.rightMargin=Utility.DipToPx(r, 5);
			tvDivider2.setLayoutParams(lpDivider2);
    		
    		//button to add from time card
			Button btnAddFromTimeCard = new Button(this);
			btnAddFromTimeCard.setId(_lastID++);
			btnAddFromTimeCard.setTag(document[6]);
			RelativeLayout.LayoutParams lpButtonFromTimeCard=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpButtonFromTimeCard.addRule(RelativeLayout.BELOW, tvDivider2.getId());
			btnAddFromTimeCard.setLayoutParams(lpButtonFromTimeCard);
			btnAddFromTimeCard.setText("Add from Time Card");
			btnAddFromTimeCard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			Drawable dAdd = r.getDrawable(R.drawable.people48);
			dAdd.setBounds(0, 0, Utility.DipToPx(r, 32), Utility.DipToPx(r, 32));
			btnAddFromTimeCard.setCompoundDrawables(dAdd, null, null, null);
			btnAddFromTimeCard.setOnClickListener(
		    		new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View v) {
		    				if (!Utility.AllowClick())
		    					return;
		    				Utility.Vibrate(DocumentEntry.this);
		    				
		    		    	FMPDatabase db=new FMPDatabase(DocumentEntry.this);
		    				// Time-card employees are copied into the attendee list, then the
		    				// screen is rebuilt to show them.
		    				db.AddAttendeesFromTimeCard(_dailyDiaryID, _documentEntryID);
		    				RefreshData();
		    			}});
			rlSignatures.addView(btnAddFromTimeCard);
			// Disabled when the diary has no time-card employees to copy.
			btnAddFromTimeCard.setEnabled(_timeCardEmployeeCount>0);
			
			//button to add or remove attendees
			Button btnAdd = new Button(this);
			btnAdd.setId(_lastID++);
			btnAdd.setTag(document[6]);
			RelativeLayout.LayoutParams lpButton=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpButton.addRule(RelativeLayout.BELOW, tvDivider2.getId());
			lpButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnAdd.setLayoutParams(lpButton);
			btnAdd.setText("Add/Remove");
			btnAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			// The same Drawable object, already sized to 32dp, serves as the icon for both
			// buttons.
			btnAdd.setCompoundDrawables(dAdd, null, null, null);
			btnAdd.setOnClickListener(
		    		new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View v) {
		    				if (!Utility.AllowClick())
		    					return;
		    				Utility.Vibrate(DocumentEntry.this);
		    				
		    				// The tag carries the document key handed to the attendee selection
		    				// screen.
		    				SelectAttendees(v.getTag().toString());
		    			}});
			btnAdd.setOnLongClickListener(
		    		new View.OnLongClickListener()
		    		{
		    			@Override
		    			public boolean onLongClick(View v) {
		    				//capture a signature without a listed employee
		    				SignDocument("", "", document[9], false);
		    				
		    				return true;
		    			}});
			rlSignatures.addView(btnAdd);

    		//holds notes stuff
			RelativeLayout rlNotes=new RelativeLayout(this);
    		
    		//room for the Header
    		TextView tvNotes=new TextView(this);
    		tvNotes.setId(_lastID++);
    		tvNotes.setBackgroundColor(0xff127312);
    		tvNotes.setTextColor(Color.WHITE);
    		tvNotes.setPadding(5, 0, 0, 0);
    		tvNotes.setText("Notes");
			RelativeLayout.LayoutParams lpNotes=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpNotes.rightMargin=Utility.DipToPx(r, 5);
			lpNotes.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvNotes.setLayoutParams(lpNotes);
			tvNotes.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			tvNotes.setTag(document[6]);
    		rlNotes.addView(tvNotes);
    		
    		//notes text
    		TextView tvNotesText=new TextView(this);
    		// Notes are HTML-escaped and newlines become <br> before italic display, so text like
    		// "a<b" shows literally; empty notes show a placeholder prompt instead.
    		rlNotes.addView(tvNotesText);
    		ll.addView(rlNotes);
    		
    		//set the notes text
    		if (document[5].equals(""))
    			tvNotesText.setText(Html.fromHtml("<i>Click Here To Enter Notes</i>"));
    		else
    			tvNotesText.setText(Html.fromHtml("<i>"+TextUtils.htmlEncode(document[5]).replace("\n", "<br>")+"</i>"));
    		// A transmitted document with no notes hides the notes text entirely.
    		if (_documentsTransmitted && document[5].equals(""))
    			tvNotesText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lpNotesText=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpNotesText.leftMargin=Utility.DipToPx(r, 20);
			lpNotesText.addRule(RelativeLayout.BELOW, tvNotes.getId());
			tvNotesText.setLayoutParams(lpNotesText);
	    	tvNotesText.setId(_lastID++);
	    	tvNotesText.setTag(document[6]);
	    	if (!_documentsTransmitted)
	    		tvNotesText.setOnClickListener(
		    		new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View v) {
		    				if (!Utility.AllowClick())
		    					return;
		    				Utility.Vibrate(DocumentEntry.this);
		    				
		    				TextView textView=(TextView) v;
		    				String notes=textView.getText().toString();
		    				// getText on the styled text drops the markup, so the placeholder
		    				// compares equal and the editor opens empty rather than with the
		    				// prompt.
		    				if (notes.equals("Click Here To Enter Notes"))
		    					EditNotes(textView, "");
		    				else
		    					EditNotes(textView, notes);
		    			}});
	    	
	    	//handle if transmitted
	    	if (_documentsTransmitted) {
	    		// After transmission, "Add from Time Card" is INVISIBLE when there are no
	    		// attendees, keeping its space under the empty list, and GONE otherwise; the
	    		// transfer button is hidden and Save is relabelled to exit.
	    		if (document[4].equals(""))
	    			btnAddFromTimeCard.setVisibility(View.INVISIBLE);
	    		else
	    			btnAddFromTimeCard.setVisibility(View.GONE);
	    		btnAdd.setVisibility(View.GONE);
	    		tvDivider2.setVisibility(View.GONE);
	    		Button btnTransferDocument = (Button) findViewById(R.id.btnTransferDocument);
	    		btnTransferDocument.setEnabled(false);
	    		btnTransferDocument.setVisibility(View.INVISIBLE);
	    		Button btnSave = (Button) findViewById(R.id.btnSaveDocument);
	    		btnSave.setText(R.string.exitDocument);
	    	}
		} catch (Exception e) {
			Utility.HandleException(DocumentEntry.this, e, "loading document list", true);
			// A failed rebuild closes the screen instead of leaving a half-built layout.
			finish();
		}
	}
	
    //need to handle clicking on the Transfer button
    public void onClickTransferDocument(View v) {
    	//check if the document is completed
    	FMPDatabase db=new FMPDatabase(DocumentEntry.this);
    	// Two checks run in order: the on-screen completed box, whose state its listener has
    	// already saved, then the database signature check; either failure shows its alert and
    	// returns.
    	if (!chkCompleted.isChecked()) {
    		Utility.ShowAlert(this, "Document Not Completed", "This document must be completed before it can be transferred.");
    		return;
    	}
    	//check if the signatures are correct
    	if (!db.CheckDocumentSigned(_documentEntryID)) {
	    	Utility.ShowAlert(this, "Document Not Signed", "This document must contain at least one Attendee and be signed by all Attendees before it can be transferred.");
    		return;
    	}
    	
    	//prompt the foreman
		AlertDialog.Builder builder=new AlertDialog.Builder(DocumentEntry.this);
		builder.setTitle("Transfer Document?");
		builder.setMessage("Are you sure you want to transfer this document?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
    			// After confirmation the transfer runs off the main thread while a progress dialog
    			// stays in front.
    			Utility.Vibrate(DocumentEntry.this);
    			
    			//show a progress dialog
				_pdTransfer=KeepInForegroundProgressDialog.show(DocumentEntry.this, "Transferring...", "Transferring Document, Please Wait...");
				//handle the transfer on a new thread
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							//get the data that needs to be transferred
			    			FMPDatabase db=new FMPDatabase(DocumentEntry.this);
			    			// The result is stored in the field before the handler message is
			    			// sent, because transferHandler reads it from there; an update check
			    			// follows the transfer.
			    			_documentTransferErrors=db.TransferDocumentEntry(_diaryDate, _documentEntryID);
			    			//check for updates after the transfer
			    			db.CheckForUpdates(true, false, false);
			    			//send the errors back to the handler
			    			transferHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							// On an exception no message is sent, so this block dismisses the
							// progress dialog and reports the error itself.
							if (_pdTransfer!=null) {
								_pdTransfer.dismiss();
								_pdTransfer = null;
							}
							Utility.HandleException(DocumentEntry.this, e, "transferring document", true);
						}
					}
				}).start();
			}});
		// Declining closes the prompt with no action.
		builder.setNegativeButton("No", null);
		builder.show();
    }
    
    //need to handle clicking on the Save button
    public void onClickSaveDocument(View v) {
		//return an intent back to the caller
    	Intent returnIntent=new Intent();
    	// Save writes nothing itself; completion, attendees, notes and signatures are already
    	// stored by their own handlers.
    	setResult(RESULT_OK, returnIntent);
    	finish();
    }
    
	//handle receiving notification that an attendee was added or a notes were saved
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//call the inherited event to handle the parent class
		super.onActivityResult(requestCode, resultCode, data);

		//don't handle bad requests
		if (resultCode!=RESULT_OK) {
			// A cancelled signature still refreshes, which resets an attendee checkbox toggled
			// before SignHere opened; other cancelled results change nothing.
			if (requestCode==SIGN_DOCUMENT)
				RefreshData();
			return;
		}
		
		//get a connection to the database
		FMPDatabase db=new FMPDatabase(DocumentEntry.this);

		switch (requestCode) {
			//attendees were selected
			case SELECT_ATTENDEES:
				RefreshData();
				break;
			//notes were saved
			case EDIT_NOTES:
				//save the notes to the database
				Bundle extrasNotes=data.getExtras();
				// Notes are saved under this activity's document entry ID, not the id extra sent
				// to the editor.
				db.SaveDocumentNotes(_documentEntryID, extrasNotes.getString("notes"));
				
				//refresh the notes
				RefreshData();
				break;
			//document was signed/unsigned
			case SIGN_DOCUMENT:
				//get the employee ID & signature returned
				Bundle extrasSign=data.getExtras();
				// The returned employee ID and signature bytes are stored for this document entry,
				// then the attendee list is rebuilt.
				String employee=extrasSign.getString("employeeID");
				byte[] image=extrasSign.getByteArray("signature");
				//save the signature to the database
				db.SaveDocumentSignature(_documentEntryID, employee, image);
				
				//refresh the attendees
				RefreshData();
				break;
			// Reached only when the warning screen returns RESULT_OK, so the file opens after
			// acknowledgement.
			case DOCUMENT_ENTRY_SAVE_WARNING:
				//the save warning was acknowledged, so view the document
				ViewDocument();
				break;
		}
	}
	
    //allow the user to select the employees who attended
    private void SelectAttendees(String documentID) {
		// The daily diary ID and document key are passed so the selection screen can list
		// candidates; the result comes back as SELECT_ATTENDEES.
		Intent swIntent=new Intent(DocumentEntry.this,SelectDocumentAttendees.class);
		swIntent.putExtra("dailyDiaryID", _dailyDiaryID);
		swIntent.putExtra("documentEntryID", documentID);
		startActivityForResult(swIntent, SELECT_ATTENDEES);
    }
    
    //capture a signature
    private void SignDocument(final String employeeID, final String employeeName, final String signMessage, final boolean clear) {
    	//show the signature on a new thread
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// The Intent and any signature lookup are prepared on this worker thread, which
				// gets its own Looper first.
				Looper.prepare();
				
				//open the signature activity
				Intent intent=new Intent(DocumentEntry.this, SignHere.class);
				intent.putExtra("documentEntryID", _documentEntryID);
				intent.putExtra("employeeID", employeeID);
				intent.putExtra("employeeName", employeeName);
				// The description text shown on screen is passed as the document description.
				intent.putExtra("documentDescription", _txtDocumentDescription.getText());
				intent.putExtra("signMessage", signMessage);
				// When clear is true the stored signature is fetched and attached only if it is
				// non-null and non-empty, so SignHere starts blank otherwise.
				if (clear) {
					//get a connection to the database
					FMPDatabase db=new FMPDatabase(DocumentEntry.this);
					byte[] signature=db.GetDocumentSignature(_documentEntryID, employeeID, _documentsTransmitted);
					if (signature!=null && signature.length>0)
						intent.putExtra("employeeSignature", signature);
					
				}
				// After transmission SignHere opens read-only; its result still arrives as
				// SIGN_DOCUMENT.
				intent.putExtra("readOnly", _documentsTransmitted);
				startActivityForResult(intent, SIGN_DOCUMENT);
			}}).start();
    }
    
	//allow the user to edit notes
	private void EditNotes(TextView textView, String notes) {
		Intent intent=new Intent(DocumentEntry.this, EditNotes.class);
		// The notes view's tag, the document key, is sent as the id.
		String query=textView.getTag().toString();
		intent.putExtra("title", _txtDocumentDescription.getText());
		intent.putExtra("description", "Notes");
		intent.putExtra("notes", notes);
		intent.putExtra("id", query);
		startActivityForResult(intent, EDIT_NOTES);
	}
	
	//view a document that is saved on the server
	private void ViewDocument() {
		// A local copy under the document entries path is opened directly; only a missing file
		// triggers a download.
		final String fileName=_documentFileName;
		final File document=new File(Utility.GetDocumentEntriesPath(this), fileName);
		//check if the file exists locally
		if (document.exists())
			Utility.ViewFile(DocumentEntry.this, document);
		else {
			//files haven't been downloaded
			if (_pd==null)
				_pd = ProgressDialog.show(DocumentEntry.this, "Loading..", "Loading Document", true, false);
			
	    	//download the document on a new thread
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					
					//get the Field Manager web service
					WebServices ws=new WebServices(DocumentEntry.this);
					try {
						// skip is the block index sent to the server and to SaveFile; the loop
						// continues while a block is exactly 1,000,000 bytes. For 2,500,000 bytes,
						// blocks 0 and 1 are full and block 2 (500,000 bytes) ends the loop; for
						// exactly 2,000,000 bytes a third call returns nothing and the loop
						// breaks.
						int skip=0;
						try {
							byte[] block;
							do {
								//get the next block
								block=ws.GetDailyDiaryDocument(fileName, skip);
								
								//did we get anything
								if (block==null || block.length==0) {
									// An empty first block means the server has no such file, so
									// the user is told and nothing is opened.
									if (skip==0) {
										Utility.ShowError(DocumentEntry.this, "Document Download Failed", "The document doesn't exist on the server.", false);
										return;
									}
									break;
								}
								
								//write the bytes to a file
								Utility.SaveFile(DocumentEntry.this, Utility.GetDocumentEntriesPath(DocumentEntry.this), fileName, block, skip);
								
								//advance the counter
								skip++;
							} while (block.length==1000000);
							
							//make the document file readonly
							new File(Utility.GetDocumentEntriesPath(DocumentEntry.this), fileName).setReadOnly();
						} catch (Exception e) {
							Utility.HandleException(DocumentEntry.this, e, "downloading the document", true);
							// A failed download deletes the partial file so the next tap retries
							// instead of opening it, and returns without viewing.
							document.delete();
							return;
						}
					} finally {
						// Runs on every exit, including the early returns, so the loading dialog
						// is always dismissed.
						handlerViewDocument.sendEmptyMessage(0);
					}
					
					//view the file
					Utility.ViewFile(DocumentEntry.this, document);
				}}).start();
		}
	}
	
	//dismiss the progress dialog once the download is done
	private SafeHandler handlerViewDocument=new SafeHandler(this){
		@Override
		public void handleMessage(Message msg){
			//dismiss the dialog
			if (_pd!=null) {
				_pd.dismiss();
				_pd=null;
			}
		}
	};
}
