package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Lists earlier entry dates of the current project, shows the forms and documents of the chosen
 * date as checkable rows, and adds the checked ones to the current daily diary entry.
 */
public class CopyPreviousForms extends Activity
{	
    //This activity will copy the previously entered field data from a different date in the
	//current entry's project, to the current entry
	private String _dailyDiaryID = "";
	private String _diaryDate = "";
	private String _projectID = "";
	private String _foremanID = "";
	private Spinner _spinCopyFromDate = null; 
	private ProgressDialog _pdDownload = null;
	private ProgressDialog _pdCopy = null;
	ArrayAdapter<String> _adapterDates = null;
	private String[] _lstDates = null;
	private FMPDatabase _db = null;
	private int _lastID = 0;
	private Vector<String> _selectedFormIDs = new Vector<String>();
	private boolean _documentsMissing = false;
	private Vector<String> _lstForms;
	private String _copyFromDiaryID = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try
		{
			//Get the global settings stored in the phone
			SharedPreferences globalSettings = Utility.GlobalSettings(this);
			//Display the company name in the title bar
			getActionBar().setTitle(globalSettings.getString("CustomerName", "FMP Mobile"));
			
			//Get the employee id
			_foremanID = globalSettings.getString("EmployeeID", "");
		
			setContentView(R.layout.copypreviousforms);
	
			Bundle extras = getIntent().getExtras();
	        if (extras != null)
	        {
	        	//Get the daily diary id and date passed into this activity
	            _dailyDiaryID = extras.getString("dailyDiaryID");
	            _diaryDate = extras.getString("diaryDate");
	        }
	
	        //Get the project ID of the current entry, without the crew number
			_projectID = Utility.CompanySettings(this).getString("ProjectID", "").split("~")[0];
	    
			_db = new FMPDatabase(this);

			//Populate the date spinner
			_spinCopyFromDate = (Spinner)findViewById(R.id.spinCopyFromDate);
			_spinCopyFromDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
		    	@Override
        		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
		    	{
		    		//Refresh the form/document list
		    		RefreshFormEntryData(_spinCopyFromDate.getSelectedItem().toString());
				}
	
				@Override
        		public void onNothingSelected(AdapterView<?> parentView)
				{					
				}
				
			});
			RefreshDateData();
		}
		catch (Exception e)
		{
			Utility.HandleException(this, e, "Loading Copy Previous Screen", true);
		}
    }
	
	@Override
    public void onDestroy()
	{
		super.onDestroy();
		
		// Closing the copy dialog here keeps it from outliving the activity's window.
		if (_pdCopy != null)
		{
			_pdCopy.dismiss();
			_pdCopy = null;
		}
	}
	
	public void RefreshDateData()
	{
		//Get the dates for the entries in the current project
		_lstDates = _db.PopulatePreviousFormEntryDates(_dailyDiaryID);

		String[] lstDateNames = new String[_lstDates.length];
		
		//Get the weekday and date in the "Monday, January 01, 2013" format to display in the spinner
		for (int i = 0; i < _lstDates.length; i++)
		{
			// Index 1 of each date entry is the display name parsed again in RefreshFormEntryData.
			lstDateNames[i] = Utility.SplitString(_lstDates[i])[1];
		}

		_adapterDates = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstDateNames);
		_adapterDates.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinCopyFromDate.setAdapter(_adapterDates);
		// With no earlier dates, both the spinner and OK are disabled, so CopyPrevious cannot run
		// with nothing to pick.
		_spinCopyFromDate.setEnabled(_adapterDates != null && _adapterDates.getCount() > 0);
		((Button)findViewById(R.id.btnOK)).setEnabled(_adapterDates != null && _adapterDates.getCount() > 0);
	}
	
	public void RefreshFormEntryData(String dateName)
	{
		_documentsMissing = false;

		//Document/form table
		TableLayout tblDocuments = (TableLayout)findViewById(R.id.tblDocuments);
        
		FMPDatabase db = new FMPDatabase(this);
	
		// Delete any old rows
		tblDocuments.removeAllViews();
		// Stretch the columns out so there are no gaps
		tblDocuments.setStretchAllColumns(true);
		tblDocuments.setShrinkAllColumns(true);
		  
        //Convert the String date to a Date object
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
	        
        Date selectedDate;
        
        // Cleared before the rows are rebuilt because CreateRow re-adds every pre-checked tag.
        // Without this, selections from the previously shown date would also be copied.
        _selectedFormIDs.clear();
        
		String date;
		try
		{
			selectedDate = dateFormat.parse(dateName);
	        date = DateFormat.format("MMddyyyy",selectedDate).toString();
		}
		catch (Exception e)
		{
			return;
		}
		
		//Create the diary entry ID in the format ProjID + Date in MMddyyyy + ForemanID
		String dailyDiaryID = _projectID + date + _foremanID;	        
		_copyFromDiaryID = dailyDiaryID;
			
		_lstForms = db.PopulateSelectedForms(dailyDiaryID);
		
		//Remove documents without a name and forms without a daily diary form id
		for (int i = 0; i < _lstForms.size();)
		{
			String[] info = Utility.SplitString(_lstForms.get(i));
			// Rows without these fields would produce checkbox tags with an empty name or id,
			// which CopyPrevious would then copy.
			if (("Document".equalsIgnoreCase(info[0]) && "".equalsIgnoreCase(info[7]))
				|| ("Form".equalsIgnoreCase(info[0]) && "".equalsIgnoreCase(info[9])))
			{
				_lstForms.remove(i);
			}
			else
			{
				i++;
			}
		}
		
		CreateRows(tblDocuments);
		
		if (_documentsMissing)
		{
			Utility.ShowAlert(this, "Documents not downloaded", "One or more documents have not been downloaded.  They have been de-selected.  To download the documents, re-select them.");
		}
	}
	
	/**
	 * The info fields are: 0 "Form" or "Document", 1 id used as the view tag, 2 file extension, 3
	 * display name, 4 completed flag, 5 transferred flag, 6 transfer text, 7 document name, 8 form
	 * detail, 9 daily diary form id.
	 */
	private void CreateRow(final RelativeLayout relLayout, final String[] info)
	{		
		RelativeLayout relFormDocEntry = new RelativeLayout(this);
		relLayout.addView(relFormDocEntry);
		// Ids come from one counter that is never reset, so they stay unique across refreshes. The
		// RIGHT_OF, BELOW and LEFT_OF rules and findViewById(chkID) depend on that.
		relFormDocEntry.setId(_lastID++);
		relFormDocEntry.setTag(info[1]);
        
		//Button showing the form/document icon.  Set tag to the form/doc id
		Button btnDocument = new Button(this);
		relFormDocEntry.addView(btnDocument);
		btnDocument.setId(_lastID++);
		btnDocument.setTag(info[1]);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.DipToPx(getResources(), 50), Utility.DipToPx(getResources(), 60));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.topMargin = Utility.DipToPx(getResources(), 25);
		btnDocument.setLayoutParams(layoutParams);

		//Set the button image 
		int imageID = 0;
		//Index 0 = "Document" or "Form"
		//Index 2 = file extension
		if (info[0].equalsIgnoreCase("Form"))
		{
			//Set the color of the button text to black for form
			btnDocument.setTextColor(Color.BLACK);
			imageID = R.drawable.forms_holder;
		}
		else
		{
			if (info[2].equalsIgnoreCase(".doc") || info[2].equalsIgnoreCase(".docx"))
			{
				imageID = R.drawable.filedoc;
			}
			else if (info[2].equalsIgnoreCase(".pdf"))
			{
				imageID = R.drawable.filepdf;
			}
			else if (info[2].equalsIgnoreCase(".xls") || info[2].equalsIgnoreCase(".xlsx"))
			{
				imageID = R.drawable.filexls;
			}
			else if (info[2].equalsIgnoreCase(".png") || info[2].equalsIgnoreCase(".jpg") 
						|| info[2].equalsIgnoreCase(".bmp") || info[2].equalsIgnoreCase(".gif"))
			{
				imageID = R.drawable.fileimage;
			}
			else if (info[2].equalsIgnoreCase(".txt"))
			{
				imageID = R.drawable.filetxt;
			}
			else
			{
				imageID = R.drawable.fileetc;
			}
		}

		//Set the button background to the icon
		Drawable drawable = getResources().getDrawable(imageID);
		drawable.setBounds(0, 0, Utility.DipToPx(getResources(), 50), Utility.DipToPx(getResources(), 60));
		btnDocument.setBackground(drawable);

		//Document/form name
		TextView txtDocument = new TextView(this);
		txtDocument.setId(_lastID++);
		txtDocument.setPadding(Utility.DipToPx(getResources(), 15), Utility.DipToPx(getResources(), 10), 0, 0);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		//Place the written document text to the right of the icon 
		layoutParams.addRule(RelativeLayout.RIGHT_OF, btnDocument.getId());
		txtDocument.setLayoutParams(layoutParams);
		txtDocument.setTextColor(Color.WHITE);
		txtDocument.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.SpToPx(getResources(), 20));
        
		txtDocument.setText(info[3]);
		txtDocument.setTag(info[1]);
		txtDocument.setSingleLine();
		txtDocument.setEllipsize(TextUtils.TruncateAt.END);
		relFormDocEntry.addView(txtDocument);

		//Scheduled Time
		TextView txtScheduledTime = new TextView(this);
		txtScheduledTime.setId(_lastID++);
		txtScheduledTime.setPadding(Utility.DipToPx(getResources(), 15), 0, 0, Utility.DipToPx(getResources(), 5));
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		//Display it to the right of the image, under the doc name
		layoutParams.addRule(RelativeLayout.RIGHT_OF, btnDocument.getId());
		layoutParams.addRule(RelativeLayout.BELOW, txtDocument.getId());
		txtScheduledTime.setLayoutParams(layoutParams);
		txtScheduledTime.setTextColor(Color.WHITE);
		txtScheduledTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.SpToPx(getResources(), 12));
		relFormDocEntry.addView(txtScheduledTime);
		
		if (info[0].equalsIgnoreCase("Form"))
		{
			String detailLine = info[7] + ": " + info[8];
			txtScheduledTime.setText(detailLine);
			txtScheduledTime.setSingleLine();
			txtScheduledTime.setEllipsize(TextUtils.TruncateAt.END);
	
			if (detailLine != null && detailLine.length() > 0)
			{
				int detailCount = 0;
				// The count includes this form itself, so a form name that appears once gives 1
				// and its detail line is hidden.
				for (String formItem : _lstForms)
				{
					String[] formInfo = Utility.SplitString(formItem);
					if (formInfo[3].equals(info[3]))
					{
						detailCount++;
					}
				}
				//Hide the detail line if this type of form is only in the entry once
				if (detailCount <= 1)
				{
					txtScheduledTime.setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			//Hide it if it's a document
			txtScheduledTime.setVisibility(View.INVISIBLE);
		}
		
		//Status text
		TextView txtStatus = new TextView(this);
		txtStatus.setId(_lastID++);
		txtStatus.setPadding(Utility.DipToPx(getResources(), 15), 0, 0, Utility.DipToPx(getResources(), 5));
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		//Place it to the right of the icon, under the time
		layoutParams.addRule(RelativeLayout.RIGHT_OF, btnDocument.getId());
		layoutParams.addRule(RelativeLayout.BELOW, txtScheduledTime.getId());
		txtStatus.setLayoutParams(layoutParams);
		txtStatus.setTextColor(Color.WHITE);
		txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.SpToPx(getResources(), 14));
		txtStatus.setSingleLine();
		txtStatus.setEllipsize(TextUtils.TruncateAt.END);
		
		//Transferred flag
		if (info[5].equals("1"))
		{
			txtStatus.setText(String.format("Transferred - %s", info[6]));
			txtStatus.setTextColor(Color.GREEN);
		}
		else
		{
			if (info[0].equalsIgnoreCase("Form"))
			{
				FMPDatabase db = new FMPDatabase(this);
				//This function will return a string array of any required fields that are missing
				String[] lstMissingFields = db.CheckFormMissingRequiredFields(_copyFromDiaryID, info[1]);
				if (lstMissingFields.length > 0)
				{
					txtStatus.setText(R.string.incompleteRequiredFields);
					txtStatus.setTextColor(Color.RED);
				}
			}
			else if (info[4].equals("1"))
			{
				txtStatus.setText(R.string.completed);
			}
			else
			{
				txtStatus.setText(R.string.notCompleted);
				txtStatus.setTextColor(Color.RED);					
			}
		}
		
		txtStatus.setTag(info[1]);
		relFormDocEntry.addView(txtStatus);

		final CheckBox chkForm = new CheckBox(this);
		relLayout.addView(chkForm);
		chkForm.setId(_lastID++);
		//Set tag to form/doc type + doc name, so it will be identified properly
		String tag = info[0] + "~" + info[7];
		
		//If form, specify the daily diary form id
		if ("Form".equalsIgnoreCase(info[0]))
		{
			tag = info[0] + "~" + info[9] + "~" + info[8];
		}

		chkForm.setTag(tag);
		//Place the entry to the left of the checkbox
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.LEFT_OF, chkForm.getId());
		relFormDocEntry.setLayoutParams(layoutParams);
			
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = Utility.DipToPx(getResources(), 5);
		//Add it to the right side of the view
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		//Center the checkbox vertically
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		chkForm.setLayoutParams(layoutParams);
		// The listener is attached before the default setChecked(true) below, so pre-selected rows
		// land in _selectedFormIDs. Reversing the order would leave them checked but never copied.
		chkForm.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
   			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked == true)
				{
					_selectedFormIDs.add(buttonView.getTag().toString());
					//If the document isn't on the device, download it
					if ("Document".equalsIgnoreCase(info[0]) && !new File(Utility.GetDocumentsPath(CopyPreviousForms.this), info[7] + info[2]).exists())
					{
						DownloadDocument(info, buttonView);
					}							
				}
				else
				{
					_selectedFormIDs.remove(buttonView.getTag().toString());
				}					
			}
		});
			
		//If it isn't a form and the document is not already on the device, leave it unselected
		if (!"Form".equalsIgnoreCase(info[0]) && !new File(Utility.GetDocumentsPath(this), info[7] + info[2]).exists())
		{			
			//Set flag that indicates one or more doc is missing, to display a message to the user about the documents having to be re-downloaded
			_documentsMissing = true;
		}
		else
		{
			//Select it by default
			chkForm.setChecked(true);
		}

		//A line under the current file
		TextView txtLine = new TextView(this);
		relLayout.addView(txtLine);
		txtLine.setId(_lastID++);
		//Under the item frame
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.DipToPx(getResources(), 1));
		layoutParams.addRule(RelativeLayout.BELOW, relFormDocEntry.getId());
		txtLine.setBackgroundColor(0xFF00AA00);
		txtLine.setLayoutParams(layoutParams);

		final int chkID = chkForm.getId();
		
		OnClickListener handler = new OnClickListener()
		{
			@Override
   			public void onClick(View v)
			{
				//Vibrate
				Utility.Vibrate(CopyPreviousForms.this);
        			        			
				CheckBox chk = (CheckBox)findViewById(chkID);
				chk.setChecked(!chk.isChecked());
			}
		};
			
		//Clicking the row toggles the checkbox
		btnDocument.setOnClickListener(handler);
		txtDocument.setOnClickListener(handler);
		txtStatus.setOnClickListener(handler);
		// Clicking anywhere on the row, not only the checkbox, toggles the selection.
		relLayout.setOnClickListener(handler);
	}
	
	private void CreateRows(final TableLayout tblDocuments)
	{		
		try
		{
			//Get the form/doc info in the current dailydiary entry			
			if (_lstForms.size() > 0)
			{	
				//Create a row for each form/doc in the current entry
				for (final String item : _lstForms)
				{
					final String[] info = Utility.SplitString(item);
			
					final TableRow tblRow = new TableRow(CopyPreviousForms.this);
					tblRow.setTag(info[1]);
					
					final RelativeLayout relLayout = new RelativeLayout(CopyPreviousForms.this);
					relLayout.setId(_lastID++);
					relLayout.setTag(info[1]);
					final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
					rowParams.bottomMargin = 10;
					
					// CreateRows is called from the spinner callback on the UI thread, so
					// runOnUiThread runs each row at once. That is why _documentsMissing is
					// already final when RefreshFormEntryData checks it after CreateRows.
					runOnUiThread(new Runnable()
					{
						@Override
   		        			public void run()
						{
							synchronized (this)
							{
								tblDocuments.addView(tblRow);
								tblRow.setLayoutParams(rowParams);
								
								tblRow.addView(relLayout);
								
								CreateRow(relLayout, info);
							}
						}      		
					});
				}
			}
			else
			{
				//Add no data label
				final TableRow tblRow = new TableRow(CopyPreviousForms.this);
				final RelativeLayout relLayout = new RelativeLayout(CopyPreviousForms.this);
				tblRow.addView(relLayout);
				relLayout.setId(_lastID++);
				TextView txtNoDocuments = new TextView(this);
				txtNoDocuments.setId(_lastID++);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				txtNoDocuments.setLayoutParams(layoutParams);
				txtNoDocuments.setText("No Documents selected");
				relLayout.addView(txtNoDocuments);
				tblDocuments.addView(tblRow);
			}
		}
		catch (Exception e)
		{
			Utility.HandleException(this, e, "loading documents/forms list", true);
		}
	}

	private SafeHandler handlerCopyPrevious = new SafeHandler(this)
    {
        @Override
        public void handleMessage(Message msg)
        {
        	// Runs after the copy thread ends. It closes the dialog and returns to the prior
        	// screen.
        	if (_pdCopy != null)
        	{
        		_pdCopy.dismiss();
        		_pdCopy = null;
        	}
			
        	//Return to prior activity
        	finish();
		}
    };	

	private void CopyPrevious()
	{
		if (_pdCopy == null)
		{
			// Not cancelable, so the user cannot leave while entries are being added. Reused if it
			// is already showing.
			_pdCopy = ProgressDialog.show(this, "Copying..", "Copying Forms", true, false);
		}
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
            	// A new Thread is started per call, so Looper.prepare runs only once on each
            	// thread.
            	Looper.prepare();
				
            	try
				{
            		//Copy all the forms to the new date
					FMPDatabase db = new FMPDatabase(CopyPreviousForms.this);
					
					//Add an entry for each selected document/form
					for (String selectedForm : _selectedFormIDs)
					{
						String[] formInfo = Utility.SplitString(selectedForm);
						//Document
						if ("Document".equalsIgnoreCase(formInfo[0]))
						{
							db.AddDocumentEntry(_dailyDiaryID, _diaryDate, formInfo[1]);
						}
						else
						{
							//Form with copied flag
							db.AddFormEntry(_dailyDiaryID, _diaryDate, formInfo[1], formInfo[2], true);
						}
					}
				}
				catch (Exception e)
				{
					Utility.HandleException(CopyPreviousForms.this, e, "downloading the document", true);
				}
				finally
				{	
					// Always sent, even after an exception, so the progress dialog is dismissed
					// and the activity finishes whether or not every entry was added.
					handlerCopyPrevious.sendEmptyMessage(0);
				}
			}
		});
		thread.start();		
	}
	
	private void DownloadDocument(final String[] info, final CompoundButton buttonView)
	{
		final String fileName = info[7] + info[2];
				
		if (_pdDownload == null)
		{
			_pdDownload = ProgressDialog.show(this, "Loading..", "Loading Document", true, false);
		}
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
            	Looper.prepare();
				WebServices ws = new WebServices(CopyPreviousForms.this);
				try
				{
					//Keep downloading data until there isn't any more
					int pieceNumber = 0;
					while (true)
					{
						byte[] documentData = ws.GetDocument(fileName, pieceNumber);
						if (documentData != null && documentData.length > 0)
						{
							//Append it to the existing file
							Utility.SaveFile(CopyPreviousForms.this, Utility.GetDocumentsPath(CopyPreviousForms.this), fileName, documentData, pieceNumber);
							pieceNumber++;
							
							//If the piece size is 1000000, keep going
							if (documentData.length != 1000000)
							{
								//It's done, get out of loop
								break;
							}
						}
						else
						{
							//If it's the 0th piece, notify that the doc doesn't exist
							if (pieceNumber == 0)
							{
								Utility.ShowError(CopyPreviousForms.this, "Document Download Failed", "The document doesn't exist on the server.", false);
								//Deselect the checkbox
								runOnUiThread(new Runnable()
								{
		        					@Override
		        					public void run()
									{
										synchronized (this)
		        						{
											buttonView.setChecked(false);
		        						}
		                	 		}
		                		});
								return;
							}
							break;
						}
					}
					
					//Set read only
		        	File file = new File(Utility.GetDocumentsPath(CopyPreviousForms.this), fileName);
		        	// Only reached after the last piece is saved.
		        	file.setReadOnly();
					
				}
				catch (final Exception e)
				{
					Utility.HandleException(CopyPreviousForms.this, e, "downloading the document", true);
					//Deselect the checkbox
					runOnUiThread(new Runnable()
					{
		        		@Override
		        		public void run()
						{
							synchronized (this)
		        			{
								buttonView.setChecked(false);
		        			}
		                }
		            });
				}
				finally
				{	
					// Always sent, so the download dialog closes on success, on a missing document
					// and on failure.
					handlerViewDocument.sendEmptyMessage(0);
				}
			}
		});
		thread.start();		
	}
	
	private SafeHandler handlerViewDocument = new SafeHandler(this)
    {
        @Override
        public void handleMessage(Message msg)
        {
        	if (_pdDownload != null)
        	{
        		_pdDownload.dismiss();
        		_pdDownload = null;
        	}
		}
    };
        
	public void onClickOK(View v)
	{
		//Don't allow button double click
		if (Utility.AllowClick() == false)
		{
			return;
		}

		//Vibrate
		Utility.Vibrate(this);

		//Copy the previous forms and documents
		CopyPrevious();

		return;
	}

	public void onClickCancel(View v)
	{
		//Don't allow button double click
		if (Utility.AllowClick() == false)
		{
			return;
	    }

		//Vibrate
		Utility.Vibrate(CopyPreviousForms.this);
	
		setResult(Activity.RESULT_CANCELED);
		finish();

		return;
	}
}
