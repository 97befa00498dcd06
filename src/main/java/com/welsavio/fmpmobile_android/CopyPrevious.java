package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Screen that replaces the current diary's time card with a copy of an earlier one. It finishes
 * with RESULT_OK once a copy attempt ends, or RESULT_CANCELED on cancel.
 */
public class CopyPrevious extends Activity 
{
	private String _currentProject = "";
	private String _selectedProject = "";
	private String _dailyDiaryID = "";
	private String _diaryDate = "";

	private TextView _lblCopyFromProject = null;
	private TextView _lineCopyFromProject = null;
	private Spinner _spinCopyFromProject = null;
	private Spinner _spinCopyFromDate = null;
	private CheckBox _chkCopyCostCodes = null;
	private CheckBox _chkCopyTime = null;
	private CheckBox _chkCopyOperator = null;
	private CheckBox _chkCopyFromOtherProject = null;
	
	private ProgressDialog _pdCopy = null;
	ArrayAdapter<String> _adapterProjects = null;
	ArrayAdapter<String> _adapterDates = null;
	private String[] _lstDates = null;
	
	private FMPDatabase _db = null;
	private boolean _threadRunning = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			//Set the Title of the ActionBar to the Customer Name
			SharedPreferences prefs = Utility.GlobalSettings(CopyPrevious.this);
			this.getActionBar().setTitle(prefs.getString("CustomerName", "FMP Mobile"));
			this.setContentView(R.layout.copyprevious);
	
			//Get The Extras passed in
	        Bundle extras = getIntent().getExtras(); 
	        if (extras != null)
	        {
	        	// Both start as the diary's project. _selectedProject changes only when another
	        	// project is picked.
	        	_selectedProject = _currentProject = extras.getString("project");
	        	_dailyDiaryID = extras.getString("dailyDiaryID");
	        	_diaryDate = extras.getString("diaryDate");
	        }
	        
	        //Create the Database Object
			_db = new FMPDatabase(this);
			
			//Get references to all Screen objects
			_lblCopyFromProject = (TextView)findViewById(R.id.lblCopyFromProject);
			_lineCopyFromProject = (TextView)findViewById(R.id.line1);
			_spinCopyFromProject = (Spinner)findViewById(R.id.spinCopyFromProject);
			_spinCopyFromProject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				{
					_selectedProject = _spinCopyFromProject.getSelectedItem().toString();
					// Cost codes and time can only be copied from the same project. For another
					// project they are unchecked and disabled.
					setChecksEnabled(_selectedProject.equals(_currentProject));
					RefreshDateData();
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
				
			});
			_spinCopyFromDate = (Spinner)findViewById(R.id.spinCopyFromDate);
			_chkCopyCostCodes = (CheckBox)findViewById(R.id.chkCopyCostCodes);
			_chkCopyTime = (CheckBox)findViewById(R.id.chkCopyTime);
			_chkCopyOperator = (CheckBox)findViewById(R.id.chkCopyOperator);
			_chkCopyFromOtherProject = (CheckBox)findViewById(R.id.chkCopyFromOtherProject);

			_chkCopyCostCodes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{//This Will be True if the value of the Check Box changed to true
					
					if(isChecked)
					{
						//If checked too - enabled the sub-cost item checked
						_chkCopyTime.setEnabled(true);
					}
					else
					{	
						//If un-checked too - un-check and disable the sub-cost item
						_chkCopyTime.setEnabled(false);
						_chkCopyTime.setChecked(false);
					}
					
				}
				
			});
			
			_chkCopyFromOtherProject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{//This Will be True if the value of the Check Box changed to true
					
					if(isChecked)
					{
						//Show the controls for Selecting the project you want to copy from
						_lblCopyFromProject.setVisibility(View.VISIBLE);
						_lineCopyFromProject.setVisibility(View.VISIBLE);
						_spinCopyFromProject.setVisibility(View.VISIBLE);
						
						//Try to select the current project by default
						_spinCopyFromProject.setSelection(_adapterProjects.getPosition(_currentProject));
						if(_spinCopyFromProject.getSelectedItem() == null)
							_spinCopyFromProject.setSelection(0);
						
						// Reload the dates only when the source project actually changed.
						if(!_spinCopyFromProject.getSelectedItem().toString().equals(_selectedProject))
						{
							_selectedProject = _spinCopyFromProject.getSelectedItem().toString();
							RefreshDateData();
						}
					}
					else
					{	
						// Unchecking always reverts the source to the diary's own project.
						_selectedProject = _currentProject;
						setChecksEnabled(true);
						
						//Hide the controls for Selecting the project you want to copy from
						_lblCopyFromProject.setVisibility(View.GONE);
						_lineCopyFromProject.setVisibility(View.GONE);
						_spinCopyFromProject.setVisibility(View.GONE);
						
						RefreshDateData();
					}
					
				}
				
			});

			//Get Default values for check items
			_chkCopyCostCodes.setChecked(prefs.getBoolean("CopyPreviousCostCodesChecked", true));
			
			// Time depends on cost codes, so its saved value is restored only when cost codes are
			// checked.
			if(_chkCopyCostCodes.isChecked())
				_chkCopyTime.setChecked(prefs.getBoolean("CopyPreviousTimeChecked", true));
			else
			{
				_chkCopyTime.setEnabled(false);
				_chkCopyTime.setChecked(false);
			}

			_chkCopyOperator.setChecked(prefs.getBoolean("CopyPreviousOperatorChecked", true));
			
			SharedPreferences prefsCo = Utility.CompanySettings(CopyPrevious.this);
			
			//If Equipment is not Assigned to the Operator then hide this option
			if(!prefsCo.getBoolean("AssignEquipmentToOperator", false))
				_chkCopyOperator.setVisibility(View.GONE);
			
			//Check the Company Settings for any items that need to be hidden
			boolean hideCC = prefsCo.getBoolean("HideCopyPreviousCostCodes", false);
			boolean hideT = prefsCo.getBoolean("HideCopyPreviousTime", false);

			//If the Cost Code items are hidden - don't check and hide them (the Time item is then hidden too)
			if(hideCC)
			{
				_chkCopyCostCodes.setChecked(false);
				_chkCopyCostCodes.setVisibility(View.GONE);	
			}
			
			// Time is hidden whenever cost codes are hidden, because it cannot be copied without
			// them.
			if(hideT || hideCC)
			{
				_chkCopyTime.setChecked(false);
				_chkCopyTime.setVisibility(View.GONE);	
			}
				
			//Populate all form objects
			RefreshProjectData();
			RefreshDateData();
		}
		catch(Exception e)
		{
			Utility.HandleException(CopyPrevious.this, e, "Loading Copy Previous Screen", true);
		}
	}
	
	/**
	 * Disabling also unchecks the boxes, so hidden selections are never copied from another
	 * project.
	 */
	private void setChecksEnabled(boolean enabled)
	{
		_chkCopyCostCodes.setEnabled(enabled);
		_chkCopyTime.setEnabled(enabled && _chkCopyCostCodes.isChecked());
		
		if(!enabled)
		{
			_chkCopyCostCodes.setChecked(false);
			_chkCopyTime.setChecked(false);
		}
	}

	@Override 
	public void onDestroy() 
	{
		super.onDestroy();

		// Dismiss the progress dialog so it does not outlive the activity's window.
		if (_pdCopy != null)
		{
			_pdCopy.dismiss();
			_pdCopy = null;
		}
			
	}
	
	/**
	 * With no projects, the adapter stays null and copying from another project is disabled.
	 */
	public void RefreshProjectData()
	{
		String[] lstProjects = _db.PopulateProjectsWithTimeCards();
		if(lstProjects != null && lstProjects.length > 0)
		{
			_adapterProjects = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstProjects);
			_adapterProjects.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		else
			_adapterProjects = null;
			
		if(_adapterProjects == null)
		{
			_chkCopyFromOtherProject.setEnabled(false);
		}
		else
		{
			_chkCopyFromOtherProject.setEnabled(true);
			_spinCopyFromProject.setAdapter(_adapterProjects);
			_spinCopyFromProject.setSelection(_adapterProjects.getPosition(_selectedProject));
		}
	}
	
	/**
	 * Lists earlier time card dates for _selectedProject, excluding this diary. Only the first
	 * split field of the project is used as its key. With no dates, the date spinner and OK are
	 * disabled.
	 */
	public void RefreshDateData()
	{
		String[] project = Utility.SplitString(_selectedProject);
		_lstDates = _db.PopulatePreviousTimeCardDates(project[0], _dailyDiaryID);
		
		String[] displayValue = new String[_lstDates.length];
		for(int i = 0; i < _lstDates.length; i++)
		{
			// Field 1 is the text shown. Field 0 is the yyyy/MM/dd key parsed when copying.
			String[] tmp = Utility.SplitString(_lstDates[i]);
			displayValue[i] = tmp[1];
		}
		
		_adapterDates = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, displayValue);
		_adapterDates.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		_spinCopyFromDate.setAdapter(_adapterDates);
		_spinCopyFromDate.setEnabled(_adapterDates != null && _adapterDates.getCount() > 0);
		
		//Enable or Disable the OK button depending on if we have values to copy or not
		((Button)findViewById(R.id.btnOK)).setEnabled(_adapterDates != null && _adapterDates.getCount() > 0);
	}
	
	private void CopyPreviousTimeCard()
	{
		// Ignore repeat taps while a copy is being started or is running.
		if(_threadRunning)
			return;
		
		//Set the Thread Running Indicator
		_threadRunning = true;
		
		//Check to make sure we have values in the date then get the selected date of which time card to copy
		if(_adapterDates == null || _adapterDates.getCount() <= 0 || _spinCopyFromDate == null || 
				_spinCopyFromDate.getSelectedItemPosition() < 0)
		{
			//Enable or Disable the OK button depending on if we have values to copy or not
			((Button)findViewById(R.id.btnOK)).setEnabled(_adapterDates != null && _adapterDates.getCount() > 0);

			_threadRunning = false;

			//Show an error has occurred
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Copy Time Card Error");
			builder.setMessage("An Error occurred while trying to Copy the Time Card. Please try again!");
			builder.setPositiveButton("Okay", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						Utility.Vibrate(CopyPrevious.this);
					}
				});
			
			builder.show();
		}
		else
		{
			//First show the Progress Dialog
			if(_pdCopy == null)
				_pdCopy = ProgressDialog.show(this, "Copying..", "Copying Time Card", true, false);
			
			//Start background thread for copying the time card
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					// The worker thread gets its own message queue, which Android requires before
					// anything on this thread creates a Handler.
					Looper.prepare();
					try
					{
						//Set the Global Copy Check preferences for possible next time
						SharedPreferences.Editor editor = Utility.GlobalSettings(CopyPrevious.this).edit();
						editor.putBoolean("CopyPreviousCostCodesChecked", _chkCopyCostCodes.isChecked());
						editor.putBoolean("CopyPreviousTimeChecked", _chkCopyTime.isChecked());
						editor.putBoolean("CopyPreviousOperatorChecked", _chkCopyOperator.isChecked());
						editor.apply();
						
						// The stored date key is yyyy/MM/dd and is passed on as MM/dd/yyyy. Only
						// the field order changes.
						String copyDate = android.text.format.DateFormat.format("MM/dd/yyyy", 
								new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(Utility.SplitString(_lstDates[_spinCopyFromDate.getSelectedItemPosition()])[0])).toString();
						
						//Delete the existing Time Card
						_db.DeleteTimeCard(_dailyDiaryID);
						
						//Copy the Time Card Entries 
						_db.CopyPreviousTimeCard(_selectedProject, _currentProject, copyDate, _dailyDiaryID, 
								_diaryDate, _chkCopyCostCodes.isChecked(), 
								_chkCopyTime.isChecked(),
								_chkCopyOperator.isChecked());
					}
					catch(Exception e)
					{
						Utility.HandleException(CopyPrevious.this, e, "Copying Previous Time Card", true);
					}
					finally
					{
						// Sent from finally, so the progress dialog is dismissed and the screen
						// finishes with RESULT_OK even when the copy threw.
						handlerCopy.sendEmptyMessage(0);
					}
					
				}}).start();
		}
	}
	
	public void onClickOK(View view) 
	{
		if(!Utility.AllowClick())
			return;
		
		Utility.Vibrate(CopyPrevious.this);
		
		//Check to see if a Time card exists - and confirm overwrite
		if(_db.TimeCardExists(_dailyDiaryID))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Overwrite Time Card?");
			builder.setMessage("Do you want to copy the previous time card and overwrite the existing data for this day?");
			builder.setPositiveButton("Yes", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						Utility.Vibrate(CopyPrevious.this);
						CopyPreviousTimeCard();
					}
				});
			
			builder.setNegativeButton("No",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						onClickCancel(null);
					}
				});
			
			builder.show();
		}
		else
			CopyPreviousTimeCard();	
	}
	
	public void onClickCancel(View view) 
	{
		if(!Utility.AllowClick())
			return;
		
		Utility.Vibrate(CopyPrevious.this);

		//Set the Result Code of the Activity to Cancelled
		setResult(RESULT_CANCELED);
		
		finish();
	}

	//Handler Variables
	private SafeHandler handlerCopy = new SafeHandler(this)
	{
		// Runs after the worker finishes. It closes the progress dialog and returns to the caller.
		@Override
		public void handleMessage(Message msg) 
		{
			//Remove the Progress Dialog
			if (_pdCopy != null)
			{
				_pdCopy.dismiss();
				_pdCopy = null;
			}
			
			Intent i = new Intent();

			//Set the Result Code of the Activity to OK
			setResult(RESULT_OK, i);
			
			finish();
		}
	};
	
}
