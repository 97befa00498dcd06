/*
 * Shows and edits one foreman's daily employee time, with one pager page per employee that lists
 * work classes, the cost-code hours under each, daily and weekly totals, and optional per diem,
 * mileage, respiratory, start/stop, notes and verification panels. onCreate reads the intent
 * extras and company preferences, wires the pager and calls RefreshData. RefreshData loads the
 * time records on a worker thread, and CreateEmployeeRows turns each record into a cost-code row
 * plus per-employee panels held in hashtables. handlerEmployees then sorts employees, work classes
 * and cost codes, builds one TableLayout per employee from those hashtables, hands the pages to
 * the adapter and clears the tables. Child screens return through onActivityResult, which saves to
 * FMPDatabase and either patches the current page in place or reloads everything.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditEmployeeTime extends Activity implements OnClickListener, OnMenuItemClickListener {

	/**
	 * Intent values for the diary being edited; _diaryDate must be in MM/dd/yyyy form because
	 * onCreate parses it with that pattern.
	 */
	private String _project = "", _projectID = "", _diaryDate = "", _foremanID = "";
    /**
     * Key for every database call on this screen, built in onCreate by joining the project ID, the
     * diary date with its slashes removed and the foreman ID.
     */
    private String _dailyDiaryID = null;
    /**
     * When true, the rows, checkboxes, pickers, notes and selection buttons are left without edit
     * listeners or are disabled, and the verification panel may be shown.
     */
    private boolean _timecardTransmitted = false;
    /**
     * Employee ID whose page should be selected after the next load; the handler clears it back to
     * "" once it has been used.
     */
    private String _selectedEmployeeID = "";
    /**
     * Company switches for the optional per-employee panel; onCreate overwrites these defaults
     * with preferences that default to false.
     */
    private boolean _showPerDiem = true, _showMileage = true, _showRespiratory = true, _showEmployeeStartStopTime = true;
    private float _maximumHoursPerDay;
    /**
     * _failureCount counts consecutive NullPointerException failures in handlerEmployees; _lastID
     * hands out view IDs for RelativeLayout rules and is never reset, so IDs keep growing across
     * reloads.
     */
    private int _failureCount = 0, _lastID = 1;
    
    /**
     * One page per employee, indexed the same way as _sortedEmployeeNames and the pager position,
     * which is how every lookup by _pager.getCurrentItem() finds its page.
     */
    TableLayout[] _lstLayouts = null;
    /**
     * Raw "~"-joined records from PopulateEmployeeTime, one per employee, work class and cost code
     * combination.
     */
    private String[] _lstEmployeeTime = null;
    /**
     * Work class entries are "employeeID~workClassID^workClassName" and cost code entries are
     * "costCodeID~costCodeName"; both are filled by CreateEmployeeRows and read by the handler.
     */
    private Vector<String> _lstEmployeeWorkClass = null, _lstCostCode = null;
    /**
     * employeeID to workClassID to costCodeID to the TableRow built for that combination; filled
     * on the worker thread and emptied after the handler has placed every row.
     */
    private Hashtable<String,Hashtable<String,Hashtable<String,TableRow>>> _hstLayouts = new Hashtable<String, Hashtable<String,Hashtable<String,TableRow>>>();
    
    private ViewPager _pager;
    private EditTimePagerAdapter _adapter;
    private TabPageIndicator _indicator;
    private Settings _settings;
    //used for style
    Drawable _editBoxBackground, _editBoxDropdownLightFrame;
    
    /**
     * Per-employee panels keyed by employee ID; each is built on the first record seen for that
     * employee, appended to the page by the handler and then cleared.
     */
    private Hashtable<String,RelativeLayout> _hstEmployeeAdditionalInfo = new Hashtable<String,RelativeLayout>();
    private Hashtable<String,RelativeLayout> _hstEmployeeNotes = new Hashtable<String,RelativeLayout>();
    private Hashtable<String,RelativeLayout> _hstVerificationEmails = new Hashtable<String,RelativeLayout>();
    /**
     * Employee ID to display name, used for page titles in the keypad and notes screens.
     */
    private Hashtable<String,String> _hstEmployeeName = new Hashtable<String,String>();
    /**
     * Hours from earlier in the week per employee; only the first record seen for an employee
     * supplies these values.
     */
    private Hashtable<String,Double> _hstEmployeePreviousRegularTime = new Hashtable<String,Double>();
    private Hashtable<String,Double> _hstEmployeePreviousOverTime = new Hashtable<String,Double>();
    private Hashtable<String,Double> _hstEmployeePreviousDoubleTime = new Hashtable<String,Double>();
    /**
     * Today's hours per employee, summed over all of that employee's records while the rows are
     * built and cleared once the totals row is drawn.
     */
    private Hashtable<String,Double> _hstEmployeeRegularTimeTotal = new Hashtable<String,Double>();
    private Hashtable<String,Double> _hstEmployeeOverTimeTotal = new Hashtable<String,Double>();
    private Hashtable<String,Double> _hstEmployeeDoubleTimeTotal = new Hashtable<String,Double>();
    /**
     * Sorted copies built in the handler: employees and work classes by name, cost codes by ID,
     * case-insensitive in each case.
     */
    private IDAndName[] _sortedEmployeeNames = null;
    private IDAndName[] _sortedWorkClassNames = null;
    private IDAndName[] _sortedCostCodeNames = null;
    /**
     * Format template with two %s slots, filled with the customer ID from global settings and
     * record field 17.
     */
    private String _publicUrl = "https://www.timecards.example/Employees/TimeCard/?cid=%s&vid=%s";
    /**
     * Single progress dialog shared by RefreshData, AddScheduledCostCodes and their handlers; a
     * null value means none is showing.
     */
    private ProgressDialog _pd = null;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int SELECT_WORKCLASSES = 100, SELECT_COSTCODES = 200, EDIT_TIME = 300, EDIT_NOTES = 400, COPY_TIME_TO = 500, EDIT_MILEAGE = 600;
    /**
     * Mileage is shown with one decimal, so a stored 12.34 displays as 12.3 and a stored 0 as 0.0.
     */
    DecimalFormat _decMileage = new DecimalFormat("#0.0");
    /**
     * Set on each reload from the schedule; the add-scheduled-cost-codes menu only acts when this
     * is true.
     */
    private boolean _costCodesScheduled = false;
    @Override
    public
    void onCreate(Bundle savedInstanceState) {
		// Resets the failure counter so a recreated screen gets a fresh three retries.
		Log.i("Log:EdEmpT", "Create");
		_failureCount = 0;
        super.onCreate(savedInstanceState);
        
        //get the settings for this activity
		_settings = new Settings(this);
		// The edit-box background is shared by the hours, picker, variance and totals cells.
		_editBoxBackground = getResources().getDrawable(android.R.drawable.editbox_background);
		_editBoxDropdownLightFrame = getResources().getDrawable (android.R.drawable.editbox_dropdown_light_frame);
		
		// Any failure below, including a missing extra or an unparsable diary date, is routed to
		// Utility.HandleException.
		try {
			SharedPreferences settings = Utility.GlobalSettings(this);
			//set the title to the name of the customer
			getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));
			
			setContentView(R.layout.editemployeetime);
			
			//Get the variables passed to the intent
			Bundle bundle = getIntent().getExtras();        
			_project = bundle.getString("project");
			_projectID = bundle.getString("projectID");
			_diaryDate = bundle.getString("diaryDate");
			_foremanID = bundle.getString("foremanID");
			// The slashes are removed from the date before it is joined into the key, so
			// _dailyDiaryID is only letters and digits from the three extras.
			_dailyDiaryID = _projectID + _diaryDate.replace("/", "") + _foremanID;
			_timecardTransmitted = bundle.getBoolean("timecardTransmitted");
			_selectedEmployeeID = bundle.getString("employeeID");
			
			// An optional message passed by the caller is shown only when its title is present and
			// not empty.
			if(null != bundle.getString("messageTitle") && !"".equals(bundle.getString("messageTitle")))
				Utility.ShowAlert(EditEmployeeTime.this, bundle.getString("messageTitle"), bundle.getString("messageBody"));
			
			//get the company settings to see what fields to show on the employees
			SharedPreferences companyPrefs = Utility.CompanySettings(this);
			_showPerDiem = companyPrefs.getBoolean("TrackEmployeePerDiem", false);
			_showMileage = companyPrefs.getBoolean("TrackEmployeeMileage", false);
			_showRespiratory = companyPrefs.getBoolean("TrackEmployeeRespiratory", false);
			_showEmployeeStartStopTime = companyPrefs.getBoolean("TrackEmployeeStartStopTime", false);
			// With no company limit stored, the over-hours warning in onActivityResult fires only
			// above 24 hours.
			_maximumHoursPerDay = companyPrefs.getFloat("MaximumHoursPerDay", 24);
			
			//set date and project information
			TextView date = (TextView) this.findViewById(R.id.txtProject);
			date.setText(_project);
			
			TextView diaryDate = (TextView) this.findViewById(R.id.txtDiaryDate);
			// Reparses the MM/dd/yyyy date in Locale.US and shows it in the long weekday, month,
			// day and year form.
			diaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", new SimpleDateFormat("MM/dd/yyyy",Locale.US).parse(_diaryDate)));
			
			// The adapter must exist before RefreshData runs, because RefreshData clears its
			// layouts right away.
			_adapter = new EditTimePagerAdapter(this);

	        _pager = (ViewPager) findViewById(R.id.viewpager);
	        _pager.setAdapter(_adapter);
	        //Bind the title indicator to the adapter
	        _indicator = (TabPageIndicator)findViewById(R.id.indicator);
	        _indicator.setViewPager(_pager);
	        
			// Loading happens on a worker thread, so onCreate returns before any employee page
			// exists.
			RefreshData();
		} 
		catch(Exception ex) {
			Utility.HandleException(this, ex, "initializing employee time screen", true);
		}
    }
    
    @Override 
    public
    void onDestroy(){
		// Dismissing the dialog here keeps a still-running load from leaving it attached to a
		// destroyed window; the handler skips dismissal when _pd is null.
		super.onDestroy();

		//dismiss the progress dialog if it is still showing
		if(_pd != null){
	        _pd.dismiss();
	        _pd = null;
		}
    }
    
    @Override
    protected 
    void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("Log:EdEmpT", "onSaveInstanceState");
    }
    
    @Override
    protected 
    void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("Log:EdEmpT", "onRestoreInstanceState");
    }
    
    private 
    void CreateEmployeeRow(RelativeLayout relativeLayout, final String[] time) {
    	SharedPreferences companyPrefs = Utility.CompanySettings(EditEmployeeTime.this);
    	SharedPreferences settings = Utility.GlobalSettings(this);
    	//populate the previous time at any given level
		double previousRegularTime = 0;
		// Empty fields count as zero; a non-numeric value makes Double.valueOf throw, which
		// CreateEmployeeRows catches and reports.
		if(!time[6].equals(""))
			previousRegularTime = Double.valueOf(time[6]);
		
		double previousOverTime = 0;
		if(!time[7].equals(""))
			previousOverTime = Double.valueOf(time[7]);
		
		double previousDoubleTime = 0;
		if(!time[8].equals(""))
			previousDoubleTime = Double.valueOf(time[8]);
		
		// The earlier-in-the-week values are per employee rather than per record, so the first
		// record for an employee wins and later ones are ignored.
		if(_hstEmployeePreviousRegularTime.containsKey(time[0]) == false)
			_hstEmployeePreviousRegularTime.put(time[0], previousRegularTime);
		if(_hstEmployeePreviousOverTime.containsKey(time[0]) == false)
			_hstEmployeePreviousOverTime.put(time[0], previousOverTime);
		if(_hstEmployeePreviousDoubleTime.containsKey(time[0]) == false)
			_hstEmployeePreviousDoubleTime.put(time[0], previousDoubleTime);
		
		double regularTime = 0;
		if(!time[9].equals(""))
			regularTime = Double.valueOf(time[9]);
		
		// Today's totals add up across records: regular hours of 4 on one cost code and 3.5 on
		// another give 7.5 for the employee.
		if(_hstEmployeeRegularTimeTotal.containsKey(time[0]) == false)
			_hstEmployeeRegularTimeTotal.put(time[0], regularTime);
		else
			_hstEmployeeRegularTimeTotal.put(time[0], _hstEmployeeRegularTimeTotal.get(time[0]) + regularTime);
		
		double overTime = 0;
		if(!time[10].equals(""))
			overTime = Double.valueOf(time[10]);
		
		if(_hstEmployeeOverTimeTotal.containsKey(time[0]) == false)
			_hstEmployeeOverTimeTotal.put(time[0], overTime);
		else
			_hstEmployeeOverTimeTotal.put(time[0], _hstEmployeeOverTimeTotal.get(time[0]) + overTime);
		
		double doubleTime = 0;
		if(!time[11].equals(""))
			doubleTime = Double.valueOf(time[11]);
		
		if(_hstEmployeeDoubleTimeTotal.containsKey(time[0]) == false)
			_hstEmployeeDoubleTimeTotal.put(time[0], doubleTime);
		else
			_hstEmployeeDoubleTimeTotal.put(time[0], _hstEmployeeDoubleTimeTotal.get(time[0]) + doubleTime);
		
		//cell for today's time
		TextView hours = new TextView(this);
		// Each child needs a unique ID because the RelativeLayout rules below refer to siblings by
		// ID.
		hours.setId(_lastID++);
		hours.setText(Utility.FormatHours(regularTime, overTime, doubleTime));
    	hours.setTextColor(android.graphics.Color.BLUE);
    	RelativeLayout.LayoutParams hrsParam = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dip250), LayoutParams.WRAP_CONTENT);
    	hrsParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	hours.setLayoutParams(hrsParam);
    	hours.setBackground(_editBoxBackground);
    	hours.setGravity(Gravity.RIGHT);
    	// The hours cell must stay child 0 of the canvas and the label child 1, since EditTime and
    	// onActivityResult reach them by index.
    	hours.setTag(time[0]);
    	relativeLayout.addView(hours);
    	
		//cost code label to the left of the hours
		TextView genText = new TextView(this);
		relativeLayout.addView(genText);
		genText.setId(_lastID++);
		genText.setPadding(10, 0, 0, 0);
		RelativeLayout.LayoutParams genParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		genParam.addRule(RelativeLayout.LEFT_OF, hours.getId());
		genText.setLayoutParams(genParam);
		// The label reads "costCodeID ~ costCodeName"; EditTime splits this text to recover the
		// cost code name.
		genText.setText(time[4] + " ~ " + time[5]);
		// Tag format employeeID~workClassID~costCodeID, the same tag the canvas and row carry.
		genText.setTag(time[0]+"~"+time[2]+"~"+time[4]);

		// Children of this panel are added in a fixed order and the handler reads child 12, the
		// variance cell, by index, so new children must go after it or the index must change.
		if(!_hstEmployeeAdditionalInfo.containsKey(time[0])){
			//Create the line that separates the items
	    	RelativeLayout rlInformation = new RelativeLayout(this);
			TextView informationDivLine = new TextView(this);
			rlInformation.addView(informationDivLine);
			
	    	informationDivLine.setId(_lastID++);
	    	RelativeLayout.LayoutParams informationDivLineParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dip10));
	    	informationDivLineParam.rightMargin = 5;
	    	informationDivLine.setBackgroundColor(Color.rgb(18, 115, 18));
	    	informationDivLine.setLayoutParams(informationDivLineParam);
			
			//add the mileage value
			TextView mileageText = new TextView(this);
			rlInformation.addView(mileageText);
			mileageText.setId(_lastID++);
			// Commas are removed before parsing, and a value that fails Utility.isNumeric leaves
			// the cell blank.
			if(Utility.isNumeric(time[13]))
				mileageText.setText(_decMileage.format(Double.valueOf(time[13].replace(",", ""))));
			mileageText.setTextColor(android.graphics.Color.BLUE);
		 	RelativeLayout.LayoutParams informationValueParam;
		 	informationValueParam = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dip300), LayoutParams.WRAP_CONTENT);
		 	    	
		 	informationValueParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 	informationValueParam.addRule(RelativeLayout.BELOW, informationDivLine.getId());
			
			mileageText.setLayoutParams(informationValueParam);
			mileageText.setBackgroundResource(android.R.drawable.editbox_background);
			mileageText.setGravity(Gravity.RIGHT);
			
			mileageText.setTag(time[0]);
			
			//add the "Mileage" label
			TextView mileageLabel = new TextView(this);
			rlInformation.addView(mileageLabel);
			mileageLabel.setId(_lastID++);
			mileageLabel.setPadding(10, Utility.DipToPx(getResources(), 5), 0, 10);
			RelativeLayout.LayoutParams lblParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lblParam.addRule(RelativeLayout.BELOW, informationDivLine.getId());
			lblParam.addRule(RelativeLayout.LEFT_OF, mileageText.getId());
			lblParam.addRule(RelativeLayout.CENTER_VERTICAL);
			mileageLabel.setLayoutParams(lblParam);
			mileageLabel.setGravity(Gravity.CENTER_VERTICAL);
			mileageLabel.setText(companyPrefs.getString("MileageLabel", getResources().getString(R.string.lblMileage)));
			mileageLabel.setTag(time[0]);
			
			//add the "Per Diem" checkbox
			CheckBox recipientsCheckBox = new CheckBox(this);
			rlInformation.addView(recipientsCheckBox);
			recipientsCheckBox.setId(_lastID++);
			// A field value of "1", in either case, marks per diem as checked; anything else
			// leaves the box unchecked.
			if(time[14].equalsIgnoreCase("1"))
				recipientsCheckBox.setChecked(true);
			RelativeLayout.LayoutParams checkboxParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkboxParam.addRule(RelativeLayout.BELOW, mileageLabel.getId());
			checkboxParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			recipientsCheckBox.setLayoutParams(checkboxParam);
			recipientsCheckBox.setTag(time[0]);
			// Once transmitted, the checkbox shows its state but cannot be toggled.
			if(_timecardTransmitted)
				recipientsCheckBox.setClickable(false);
			
			//add the "Per Diem" label
			TextView recipientsLabel = new TextView(this);
			rlInformation.addView(recipientsLabel);
			recipientsLabel.setId(_lastID++);
			recipientsLabel.setPadding(10, Utility.DipToPx(getResources(), 5), 0, 10);
			RelativeLayout.LayoutParams recipientsParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			recipientsParam.addRule(RelativeLayout.BELOW, mileageLabel.getId());
			recipientsParam.addRule(RelativeLayout.RIGHT_OF, recipientsCheckBox.getId());
			recipientsParam.addRule(RelativeLayout.CENTER_VERTICAL);
			recipientsLabel.setLayoutParams(recipientsParam);
			recipientsLabel.setGravity(Gravity.CENTER_VERTICAL);
			recipientsLabel.setText(companyPrefs.getString("PerDiemLabel", getResources().getString(R.string.lblPerDiem)));
			recipientsLabel.setTag(time[0]);
			
			//add the respiratory protection checkbox
			CheckBox respiratoryProtectionCheckBox = new CheckBox(this);
			rlInformation.addView(respiratoryProtectionCheckBox);
			respiratoryProtectionCheckBox.setId(_lastID++);
			// Same "1" rule as per diem, using field 15.
			if(time[15].equalsIgnoreCase("1"))
				respiratoryProtectionCheckBox.setChecked(true);
			RelativeLayout.LayoutParams respiratorycheckboxParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			respiratorycheckboxParam.addRule(RelativeLayout.BELOW, recipientsLabel.getId());
			respiratorycheckboxParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			respiratoryProtectionCheckBox.setLayoutParams(respiratorycheckboxParam);
			respiratoryProtectionCheckBox.setTag(time[0]);
			if(_timecardTransmitted)
				respiratoryProtectionCheckBox.setClickable(false);
			
			//add the "Respiratory Protection" label
			TextView respiratoryProtectionLabel = new TextView(this);
			rlInformation.addView(respiratoryProtectionLabel);
			respiratoryProtectionLabel.setId(_lastID++);
			respiratoryProtectionLabel.setPadding(10, Utility.DipToPx(getResources(), 5), 0, 0);
			RelativeLayout.LayoutParams respiratoryProtectionParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			respiratoryProtectionParam.addRule(RelativeLayout.BELOW, recipientsLabel.getId());
			respiratoryProtectionParam.addRule(RelativeLayout.RIGHT_OF, respiratoryProtectionCheckBox.getId());
			respiratoryProtectionParam.addRule(RelativeLayout.CENTER_VERTICAL);
			respiratoryProtectionLabel.setLayoutParams(respiratoryProtectionParam);
			respiratoryProtectionLabel.setGravity(Gravity.CENTER_VERTICAL);
			respiratoryProtectionLabel.setText(companyPrefs.getString("RespiratoryLabel", getResources().getString(R.string.lblRespiratoryProtection)));
			respiratoryProtectionLabel.setTag(time[0]);
			
			//Create the line that separates the start/stop information
	    	TextView startStopinformationDivLine = new TextView(this);
	    	rlInformation.addView(startStopinformationDivLine);
			
	    	startStopinformationDivLine.setId(_lastID++);
	    	RelativeLayout.LayoutParams startStopinformationDivLineParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dip10));
	    	startStopinformationDivLineParam.rightMargin = 5;
	    	startStopinformationDivLineParam.addRule(RelativeLayout.BELOW, respiratoryProtectionCheckBox.getId());
	    	startStopinformationDivLine.setBackgroundColor(Color.rgb(18, 115, 18));
	    	startStopinformationDivLine.setLayoutParams(startStopinformationDivLineParam);
			
			//add the Day Start time picker
			final TextView dayStartTimeDatePicker = new TextView(this);
			rlInformation.addView(dayStartTimeDatePicker);
			dayStartTimeDatePicker.setId(_lastID++);
			RelativeLayout.LayoutParams dayStartTimeDatePickerParam = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dip300), (int)getResources().getDimension(R.dimen.dip60));
			dayStartTimeDatePickerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dayStartTimeDatePickerParam.addRule(RelativeLayout.BELOW, startStopinformationDivLine.getId());
			dayStartTimeDatePicker.setLayoutParams(dayStartTimeDatePickerParam);
			dayStartTimeDatePicker.setGravity(Gravity.END);
			dayStartTimeDatePicker.setBackground(_editBoxBackground);
			dayStartTimeDatePicker.setTag(time[0]);
			dayStartTimeDatePicker.setTextColor(android.graphics.Color.BLUE);
			
			TextView dayStartTimeDatePickerLabel = new TextView(this);
			rlInformation.addView(dayStartTimeDatePickerLabel);
			dayStartTimeDatePickerLabel.setId(_lastID++);
			dayStartTimeDatePickerLabel.setPadding(0, Utility.DipToPx(getResources(), 5), 0, 0);
			RelativeLayout.LayoutParams dayStartTimeDatePickerLabelParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dayStartTimeDatePickerLabelParam.addRule(RelativeLayout.BELOW, startStopinformationDivLine.getId());
			dayStartTimeDatePickerLabelParam.addRule(RelativeLayout.LEFT_OF, dayStartTimeDatePicker.getId());
			dayStartTimeDatePickerLabel.setLayoutParams(dayStartTimeDatePickerLabelParam);
			dayStartTimeDatePickerLabel.setGravity(Gravity.CENTER_VERTICAL);
			dayStartTimeDatePickerLabel.setText(R.string.lblDayStartTime);
			
			//add the DayStopTime picker
			final TextView dayStopTimeDatePicker = new TextView(this);
			rlInformation.addView(dayStopTimeDatePicker);
			dayStopTimeDatePicker.setId(_lastID++);
			RelativeLayout.LayoutParams dayStopTimeDatePickerParam = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dip300), (int)getResources().getDimension(R.dimen.dip60));
			dayStopTimeDatePickerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dayStopTimeDatePickerParam.addRule(RelativeLayout.BELOW, dayStartTimeDatePicker.getId());
			dayStopTimeDatePicker.setLayoutParams(dayStopTimeDatePickerParam);
			dayStopTimeDatePicker.setGravity(Gravity.END);
			dayStopTimeDatePicker.setBackground(_editBoxBackground);
			dayStopTimeDatePicker.setTag(time[0]);
			dayStopTimeDatePicker.setTextColor(android.graphics.Color.BLUE);
			
			TextView dayStopTimeDatePickerLabel = new TextView(this);
			rlInformation.addView(dayStopTimeDatePickerLabel);
			dayStopTimeDatePickerLabel.setId(_lastID++);
			dayStopTimeDatePickerLabel.setPadding(0, Utility.DipToPx(getResources(), 5), 0, 0);
			RelativeLayout.LayoutParams dayStopTimeDatePickerLabelParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dayStopTimeDatePickerLabelParam.addRule(RelativeLayout.BELOW, dayStartTimeDatePicker.getId());
			dayStopTimeDatePickerLabelParam.addRule(RelativeLayout.LEFT_OF, dayStopTimeDatePicker.getId());
			dayStopTimeDatePickerLabel.setLayoutParams(dayStopTimeDatePickerLabelParam);
			dayStopTimeDatePickerLabel.setGravity(Gravity.CENTER_VERTICAL);
			dayStopTimeDatePickerLabel.setText(R.string.lblDayStopTime);
			dayStopTimeDatePickerLabel.setTag(time[0]);
			
			//add the total time variance
			final TextView txtVariance = new TextView(this);
			// This variance cell is child 12 of the panel: divider, mileage cell and label, two
			// checkboxes with labels, second divider, start picker and label, stop picker and
			// label come first.
			rlInformation.addView(txtVariance);
			txtVariance.setId(_lastID++);
			RelativeLayout.LayoutParams varianceParam = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dip300), LayoutParams.WRAP_CONTENT);
			varianceParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			varianceParam.addRule(RelativeLayout.BELOW, dayStopTimeDatePicker.getId());
			txtVariance.setLayoutParams(varianceParam);
			txtVariance.setBackground(_editBoxBackground);
			txtVariance.setGravity(Gravity.RIGHT);
			txtVariance.setTag(time[0]);
			txtVariance.setTextColor(android.graphics.Color.BLUE);
			// The blue color set just above is immediately replaced by black; the variance logic
			// below picks the final color.
			txtVariance.setTextColor(Color.BLACK);
			
			TextView txtVarianceLabel = new TextView(this);
			rlInformation.addView(txtVarianceLabel);
			txtVarianceLabel.setId(_lastID++);
			txtVarianceLabel.setPadding(0, Utility.DipToPx(getResources(), 5), 0, 0);
			RelativeLayout.LayoutParams txtVarianceLabelParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txtVarianceLabelParam.addRule(RelativeLayout.BELOW, dayStopTimeDatePicker.getId());
			txtVarianceLabelParam.addRule(RelativeLayout.LEFT_OF, txtVariance.getId());
			txtVarianceLabel.setLayoutParams(txtVarianceLabelParam);
			txtVarianceLabel.setGravity(Gravity.CENTER_VERTICAL);
			txtVarianceLabel.setText(R.string.lblVariance);
			
			//Hide the controls if the settings say to
			if(!_showRespiratory){
				respiratoryProtectionLabel.setVisibility(View.GONE);
				respiratoryProtectionCheckBox.setVisibility(View.GONE);
			}
			// Start and stop times are filled from the first source that gives a time matching the
			// pattern: reconciled time, then the diary detail, then the company's project
			// defaults.
			if(_showEmployeeStartStopTime){
				//populate the start/stop time from reconciled information if it is available
				FMPDatabase _db =  new FMPDatabase(EditEmployeeTime.this);
				String[] reconciledHours = Utility.SplitString(_db.PopulateReconciledTime(_dailyDiaryID, time[0]));
				// Accepts 12-hour times such as "7:00 AM" or "07:30 PM"; hours 1 to 12, minutes 00
				// to 59, a single space, then AM or PM.
				Pattern _pTime = Pattern.compile("(0?[1-9]|1[012])[:]([0-5][0-9]) [A|P]M");
				
				Matcher _mTime = _pTime.matcher(reconciledHours[0]);
				boolean _foundTime = _mTime.matches();
				if(_foundTime)
					dayStartTimeDatePicker.setText(reconciledHours[0]);
				_mTime = _pTime.matcher(reconciledHours[1]);
				_foundTime = _mTime.matches();
				if(_foundTime)
					dayStopTimeDatePicker.setText(reconciledHours[1]);
				
				// When the reconciled times did not fill a picker, the diary detail record is
				// tried next, and only the blank picker is filled from it.
				if("".equals(dayStartTimeDatePicker.getText()) || "".equals(dayStopTimeDatePicker.getText())){
					String _diaryDetails = _db.PopulateDailyDiaryDetail(_dailyDiaryID);
					String[] _diaryDetailStartStopTimes = Utility.SplitString(_diaryDetails);
					if(_diaryDetails.equals("")){
						// Without a diary detail record, a default is built whose first two "~"
						// fields are the company start and stop times, so indices 0 and 1 still
						// mean start and stop.
						_diaryDetails = companyPrefs.getString("ProjectStartTime", "7:00 AM") + "~" + companyPrefs.getString("ProjectStopTime", "5:00 PM") + "~~~~~~~Work Day~" + companyPrefs.getString("ProjectDefaultInspector", "")  + "~";
						_diaryDetailStartStopTimes = Utility.SplitString(_diaryDetails);
					}
					if("".equals(dayStartTimeDatePicker.getText())){
						_mTime = _pTime.matcher(_diaryDetailStartStopTimes[0]);
						_foundTime = _mTime.matches();
						if(_foundTime){
							dayStartTimeDatePicker.setText(_diaryDetailStartStopTimes[0]);
						}
					}
					if("".equals(dayStopTimeDatePicker.getText())){
						_mTime = _pTime.matcher(_diaryDetailStartStopTimes[1]);
						_foundTime = _mTime.matches();
						if(_foundTime){
							dayStopTimeDatePicker.setText(_diaryDetailStartStopTimes[1]);
						}
					}
				}
				// Whatever ended up in the pickers, including an empty string when nothing
				// matched, is written back as the employee's stored start and stop.
				_db.SaveTimeCardEmployeeDayStartTime(_dailyDiaryID, time[0], dayStartTimeDatePicker.getText().toString());
				_db.SaveTimeCardEmployeeDayStopTime(_dailyDiaryID, time[0], dayStopTimeDatePicker.getText().toString());
				
				//generate the variance total
				double varianceTodaysTotalHours = _hstEmployeeRegularTimeTotal.get(time[0]) + _hstEmployeeOverTimeTotal.get(time[0]) + _hstEmployeeDoubleTimeTotal.get(time[0]);
				txtVariance.setText(_db.GetReconciledTimeVariance(_dailyDiaryID, time[0], Double.toString(varianceTodaysTotalHours)));
				// The database returns this exact text when the variance cannot be computed, and
				// it is shown in red.
				if("No Time Set!".equals(txtVariance.getText().toString())){
					txtVariance.setTextColor(Color.RED);
				}else{
					txtVariance.setTextColor(Color.BLACK);
				}
			}
			else{
				startStopinformationDivLine.setVisibility(View.GONE);
				dayStartTimeDatePicker.setVisibility(View.GONE);
				dayStartTimeDatePickerLabel.setVisibility(View.GONE);
				dayStopTimeDatePicker.setVisibility(View.GONE);
				dayStopTimeDatePickerLabel.setVisibility(View.GONE);
				txtVariance.setVisibility(View.GONE);
				txtVarianceLabel.setVisibility(View.GONE);
			}
			if(!_showPerDiem){
				recipientsLabel.setVisibility(View.GONE);
				recipientsCheckBox.setVisibility(View.GONE);
			}
			if(!_showMileage){
				mileageLabel.setVisibility(View.GONE);
				mileageText.setVisibility(View.GONE);
			}
			//if only the start/stop time is shown, hide its separator line
			if((!_showMileage && !_showPerDiem && !_showRespiratory) && _showEmployeeStartStopTime){
				startStopinformationDivLine.setVisibility(View.GONE);
			}
			
			_hstEmployeeAdditionalInfo.put(time[0], rlInformation);
			
			//now make it all alive
			if(!_timecardTransmitted){
				final CheckBox chkPerDiem = recipientsCheckBox;
				// Each click saves the checkbox's new checked state immediately, keyed by the
				// employee ID from its tag.
				recipientsCheckBox.setOnClickListener(new OnClickListener(){
			         @Override
			         public
			         void onClick(View v) {
			        	 Utility.Vibrate(EditEmployeeTime.this);
			        	 FMPDatabase _db = new FMPDatabase(EditEmployeeTime.this);
			        	 _db.SaveTimeCardEmployeePerDiem(_dailyDiaryID, _diaryDate, chkPerDiem.getTag().toString(), chkPerDiem.isChecked());
			         }
			    });
				
				mileageText.setOnClickListener(new OnClickListener(){
			         @Override
			         public
			         void onClick(View v) {
			        	// Returns early when Utility.AllowClick refuses, so a burst of taps opens
			        	// at most one keypad.
			        	if(!Utility.AllowClick())
    						return;
			        	Utility.Vibrate(EditEmployeeTime.this);
			        	EditMileage((TextView) v);
			         }
			    });
				
				final CheckBox chkRespiratoryProtection = respiratoryProtectionCheckBox;
				respiratoryProtectionCheckBox.setOnClickListener(new OnClickListener(){
			         @Override
			         public
			         void onClick(View v) {
			        	 Utility.Vibrate(EditEmployeeTime.this);
			        	 FMPDatabase _db = new FMPDatabase(EditEmployeeTime.this);
			        	 _db.SaveTimeCardEmployeeRespiratory(_dailyDiaryID, _diaryDate, chkRespiratoryProtection.getTag().toString(), chkRespiratoryProtection.isChecked());
			         }
			    });
				
				dayStartTimeDatePicker.setOnClickListener(new OnClickListener(){
			         @Override
			         public void onClick(final View v) {
			        // get the current time
			            final Calendar myCalendar = Calendar.getInstance();
			            int hour = 0;
						int minute = 0;
						//start from the time already entered, if any
						if(Pattern.compile("(0?[1-9]|1[012])[:]([0-5][0-9]) [A|P]M").matcher(dayStartTimeDatePicker.getText().toString()).matches()){
							hour = Integer.parseInt(dayStartTimeDatePicker.getText().toString().substring(0, dayStartTimeDatePicker.getText().toString().indexOf(":")));
							minute = Integer.parseInt(dayStartTimeDatePicker.getText().toString().substring(dayStartTimeDatePicker.getText().toString().indexOf(":")+1, dayStartTimeDatePicker.getText().toString().indexOf(" ")));
							if(hour != 12 && "P".equals(dayStartTimeDatePicker.getText().toString().substring(dayStartTimeDatePicker.getText().toString().indexOf(" ")+1, dayStartTimeDatePicker.getText().toString().indexOf(" ")+2))){
								hour += 12;
							}
							else if(hour == 12 && "A".equals(dayStartTimeDatePicker.getText().toString().substring(dayStartTimeDatePicker.getText().toString().indexOf(" ")+1, dayStartTimeDatePicker.getText().toString().indexOf(" ")+2))){
								hour = 0;
							}
						}else{
							hour = myCalendar.get(Calendar.HOUR_OF_DAY);
							minute = myCalendar.get(Calendar.MINUTE);
						}
			            TimePickerDialog tp = new TimePickerDialog(EditEmployeeTime.this, new OnTimeSetListener(){
			                @Override
			                public void onTimeSet(TimePicker view, int hourOfDay,
			                        int minute) {
			                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			                    myCalendar.set(Calendar.MINUTE, minute);
			        			// Formatting with "h:mm aaa" in Locale.US gives text like "7:30
			        			// PM", which matches the pattern again so the next tap reopens at
			        			// the same time.
			        			SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm aaa", Locale.US);
			        			dayStartTimeDatePicker.setText(sdf2.format(myCalendar.getTime()));
			        			
			        			FMPDatabase _db = new FMPDatabase(EditEmployeeTime.this);
			        			// The new start time is saved as soon as it is picked, before the
			        			// variance is refreshed.
			        			_db.SaveTimeCardEmployeeDayStartTime(_dailyDiaryID, time[0], dayStartTimeDatePicker.getText().toString());
			        			
			        			//update the variance from today's total
			        			for(int i = 0; i < _sortedEmployeeNames.length; i++){
			        				if(time[0].equals(_sortedEmployeeNames[i].ID)){
			        					TableLayout _tl = _lstLayouts[i];
			        					for (int j = 0; j < _tl.getChildCount(); j++) {
			        						if("rlTotals".equals(_tl.getChildAt(j).getTag())){
			        							RelativeLayout rlTotals = (RelativeLayout) _tl.getChildAt(j);
			        							TextView txtRegularHours = (TextView) rlTotals.getChildAt(1);
			        							
			        							txtVariance.setText(_db.GetReconciledTimeVariance(_dailyDiaryID, time[0], txtRegularHours.getText().toString()));
			        							if("No Time Set!".equals(txtVariance.getText().toString())){
			        								txtVariance.setTextColor(Color.RED);
			        							}else{
			        								txtVariance.setTextColor(Color.BLACK);
			        							}
			        						}			        						
			        					}
			        				}			        				
			        			}
			                }
			            }, hour, minute, false);
			            tp.show();
			         }
			    });
				// Mirrors the start-time picker but saves and shows the stop time; the variance
				// refresh works the same way.
				dayStopTimeDatePicker.setOnClickListener(new OnClickListener(){
			         @Override
			         public
			         void onClick(final View v) {
			        // get the current time
			            final Calendar myCalendar = Calendar.getInstance();
			            int hour = 0;
						int minute = 0;
						//start from the time already entered, if any
						if(Pattern.compile("(0?[1-9]|1[012])[:]([0-5][0-9]) [A|P]M").matcher(dayStopTimeDatePicker.getText().toString()).matches()){
							hour = Integer.parseInt(dayStopTimeDatePicker.getText().toString().substring(0, dayStopTimeDatePicker.getText().toString().indexOf(":")));
							minute = Integer.parseInt(dayStopTimeDatePicker.getText().toString().substring(dayStopTimeDatePicker.getText().toString().indexOf(":")+1, dayStopTimeDatePicker.getText().toString().indexOf(" ")));
							if(hour != 12 && "P".equals(dayStopTimeDatePicker.getText().toString().substring(dayStopTimeDatePicker.getText().toString().indexOf(" ")+1, dayStopTimeDatePicker.getText().toString().indexOf(" ")+2))){
								hour += 12;
							}
							else if(hour == 12 && "A".equals(dayStopTimeDatePicker.getText().toString().substring(dayStopTimeDatePicker.getText().toString().indexOf(" ")+1, dayStopTimeDatePicker.getText().toString().indexOf(" ")+2))){
								hour = 0;
							}
						}else{
							hour = myCalendar.get(Calendar.HOUR_OF_DAY);
							minute = myCalendar.get(Calendar.MINUTE);
						}
			            TimePickerDialog tp = new TimePickerDialog(EditEmployeeTime.this, new OnTimeSetListener(){
			                @Override
			                public void onTimeSet(TimePicker view, int hourOfDay,
			                        int minute) {
			                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			                    myCalendar.set(Calendar.MINUTE, minute);
			        			SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm aaa", Locale.US);
			        			dayStopTimeDatePicker.setText(sdf2.format(myCalendar.getTime()));
			        			
			        			FMPDatabase _db = new FMPDatabase(EditEmployeeTime.this);
			        			_db.SaveTimeCardEmployeeDayStopTime(_dailyDiaryID, time[0], dayStopTimeDatePicker.getText().toString());
			        			
			        			//update the variance from today's total
			        			for(int i = 0; i < _sortedEmployeeNames.length; i++){
			        				if(time[0].equals(_sortedEmployeeNames[i].ID)){
			        					TableLayout _tl = _lstLayouts[i];
			        					for (int j = 0; j < _tl.getChildCount(); j++) {
			        						if("rlTotals".equals(_tl.getChildAt(j).getTag())){
			        							RelativeLayout rlTotals = (RelativeLayout) _tl.getChildAt(j);
			        							TextView txtRegularHours = (TextView) rlTotals.getChildAt(1);
			        							
			        							txtVariance.setText(_db.GetReconciledTimeVariance(_dailyDiaryID, time[0], txtRegularHours.getText().toString()));
			        							if("No Time Set!".equals(txtVariance.getText().toString())){
			        								txtVariance.setTextColor(Color.RED);
			        							}else{
			        								txtVariance.setTextColor(Color.BLACK);
			        							}
			        						}			        						
			        					}
			        				}			        				
			        			}
			                }
			            }, hour, minute, false);
			            tp.show();
			         }
			    });
			}
		}

		// Built once per employee; the panel holds a divider and a notes text that opens the notes
		// editor on click.
		if(!_hstEmployeeNotes.containsKey(time[0])){
			//Look to see if we have notes or not
	    	RelativeLayout rlNotes = new RelativeLayout(this);
			TextView notesDivLine = new TextView(this);
			rlNotes.addView(notesDivLine);
			
	    	notesDivLine.setId(_lastID++);
	    	RelativeLayout.LayoutParams notesDivLineParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dip10));
	    	notesDivLineParam.rightMargin = 5;
	    	notesDivLine.setBackgroundColor(Color.rgb(18, 115, 18));
	    	notesDivLine.setLayoutParams(notesDivLineParam);
			
			TextView noteText = new TextView(this);
			rlNotes.addView(noteText);
			_hstEmployeeNotes.put(time[0], rlNotes);
			// An empty note shows an italic prompt, which is hidden on transmitted cards since it
			// could not be used.
			if(time[12].equals("")){
				noteText.setText(Html.fromHtml("<i>Click Here To Enter Notes</i>"));
				if(_timecardTransmitted)
					noteText.setVisibility(View.GONE);
			}
			else
				noteText.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(time[12]).replace("\n", "<br>") + "</i>"));
			RelativeLayout.LayoutParams noteTextParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			noteTextParam.leftMargin=20;
			noteTextParam.addRule(RelativeLayout.BELOW, notesDivLine.getId());
			noteText.setLayoutParams(noteTextParam);
			noteText.setId(_lastID++);
			noteText.setTag(time[0]);
			if(!_timecardTransmitted){
				noteText.setOnClickListener(new OnClickListener(){
			         @Override
			         public
			         void onClick(View v) {
			        	if(!Utility.AllowClick())
    						return;
			        	Utility.Vibrate(EditEmployeeTime.this);
			        	TextView nt = (TextView) v;
			        	String _notes = nt.getText().toString();
			        	// Html.fromHtml drops the italic tags, so the prompt's plain text is
			        	// compared here and the editor opens empty instead of with the prompt.
			        	if(_notes.equals("Click Here To Enter Notes"))
			        		EditNotes(nt, "");
			        	else
			        		EditNotes(nt, _notes);
			         }
			    });
			}
		}
		
		// The verification panel appears only when the company enables verification emails and the
		// timecard is transmitted, once per employee.
		if(companyPrefs.getBoolean("VerificationEmails", false) && _timecardTransmitted && !_hstVerificationEmails.containsKey(time[0])){
			//show the verification email status for this employee
	    	RelativeLayout rlEmailVerification = new RelativeLayout(this);
			TextView emailVerificationDivLine = new TextView(this);
			rlEmailVerification.addView(emailVerificationDivLine);
			
			emailVerificationDivLine.setId(_lastID++);
	    	RelativeLayout.LayoutParams emailVerificationDivLineParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dip10));
	    	emailVerificationDivLineParam.rightMargin = 5;
	    	emailVerificationDivLine.setBackgroundColor(Color.rgb(18, 115, 18));
	    	emailVerificationDivLine.setLayoutParams(emailVerificationDivLineParam);
	    	
	    	ImageView statusIcon = new ImageView(this);
	    	TextView statusIconSeparator = new TextView(this);
	    	TextView statusMessage = new TextView(this);
	    	// Field 16 picks the icon and message; any value other than the four known statuses
	    	// hides the whole panel, though it is still stored and added to the page.
	    	if(time[16].equals("No EMail")){
	    		statusIcon.setImageResource(R.drawable.icon_x48);
	    		statusMessage.setText("No Email set for the employee. Click to allow the employee to confirm on this device.");
	    	}
	    	else if(time[16].equals("Pending")){
	    		statusIcon.setImageResource(R.drawable.icon_pending48);
	    		statusMessage.setText("Employee has not yet approved their time card. Click to load the approval form for the employee.");
	    	}
	    	else if(time[16].equals("Approved")){
	    		statusIcon.setImageResource(R.drawable.icon_check48);
	    		statusMessage.setText("Employee has approved their time card. Click to see the approved time card.");
	    	}
	    	else if(time[16].equals("Contested")){
	    		statusIcon.setImageResource(R.drawable.icon_alert48);
	    		statusMessage.setText("Employee has contested their time card. Click to see the contested time card.");
	    	}
	    	else{
	    		emailVerificationDivLine.setVisibility(View.GONE);
	    		statusIcon.setVisibility(View.GONE);
	    		statusMessage.setVisibility(View.GONE);
	    		rlEmailVerification.setVisibility(View.GONE);
	    	}
	    	
	    	rlEmailVerification.addView(statusIcon);
		    rlEmailVerification.addView(statusIconSeparator);
		    rlEmailVerification.addView(statusMessage);
			_hstVerificationEmails.put(time[0], rlEmailVerification);
			
		    Resources r = getResources();
		    RelativeLayout.LayoutParams statusIconParam = new RelativeLayout.LayoutParams(Utility.DpToPx(r, 48), Utility.DpToPx(r, 48));
		    statusIconParam.setMargins(10, 10, 20, 10);
		    statusIconParam.addRule(RelativeLayout.BELOW, emailVerificationDivLine.getId());
		    statusIcon.setLayoutParams(statusIconParam);
		    statusIcon.setId(_lastID++);
		    statusIcon.setTag(time[0]);
		    
		    RelativeLayout.LayoutParams statusIconSeparatorParam = new RelativeLayout.LayoutParams(Utility.DpToPx(r, 1), Utility.DpToPx(r, 68));
		    statusIconSeparatorParam.rightMargin = 5;
		    statusIconSeparatorParam.addRule(RelativeLayout.RIGHT_OF, statusIcon.getId());
		    statusIconSeparator.setLayoutParams(statusIconSeparatorParam);
		    statusIconSeparator.setId(_lastID++);
		    statusIconSeparator.setBackgroundColor(Color.rgb(18, 115, 18));
		    
		    RelativeLayout.LayoutParams statusMessageParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utility.DpToPx(r, 48));
		    statusMessageParam.setMargins(20, 10, 10, 10);
		    statusMessageParam.addRule(RelativeLayout.RIGHT_OF, statusIconSeparator.getId());
		    statusMessage.setLayoutParams(statusMessageParam);
		    statusMessage.setId(_lastID++);
		    statusMessage.setTag(time[0]);
		    statusMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    
		    // The link is built once per panel from the customer ID and field 17; a tap and a long
		    // press both open it with ACTION_VIEW.
		    final String url = String.format(_publicUrl, settings.getString("CustomerID", ""), time[17]);
			rlEmailVerification.setOnClickListener(new OnClickListener(){
		         @Override
		         public
		         void onClick(View v) {
		        	if(!Utility.AllowClick())
   						return;
		        	Utility.Vibrate(EditEmployeeTime.this);
		       		EditEmployeeTime.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		         }
		    });
			rlEmailVerification.setOnLongClickListener(new OnLongClickListener(){
		         @Override
		         public
		         boolean onLongClick(View v) {
		        	// The long press consumes the event even when the click is refused.
		        	if(!Utility.AllowClick())
   						return true;
		        	Utility.Vibrate(EditEmployeeTime.this);
		       		EditEmployeeTime.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		        	return true;
		         }
		    });
		}
		
		// The canvas, hours cell and label all route to this activity's onClick, which opens the
		// keypad for the row.
		if(!_timecardTransmitted){
			//now make it all alive
			relativeLayout.setOnClickListener(this);
			hours.setOnClickListener(this);
			genText.setOnClickListener(this);
		}
    }
    
    /*
     * Builds a row for each time record, grouped by employee and work class,
     * and collects the employee names, work classes and cost codes
     */
    private
    void CreateEmployeeRows(){
		Log.i("Log:EdEmpT", "CreateEmpRows");
    	String _stacktrace = "";
    	try{
			// The name, previous-time and list collections start empty on each load; the layout
			// and today's-total tables are cleared by the handler after use instead.
			_lstEmployeeWorkClass = new Vector<String>();
			_lstCostCode = new Vector<String>();
			_hstEmployeeName.clear();
			_hstEmployeePreviousRegularTime.clear();
			_hstEmployeePreviousOverTime.clear();
			_hstEmployeePreviousDoubleTime.clear();
			
			//fill in the different work classes and cost codes we need
			//_lstEmployeeTime is a list of employees and each works classes
			//and each cost code each employee is assigned to
			for (String time : _lstEmployeeTime) {
				// Splits the record into the numbered fields CreateEmployeeRow reads.
				String[] list = Utility.SplitString(time);
				
				// The first record for an employee registers the name and an empty work class
				// holder for that employee.
				if(_hstEmployeeName.containsKey(list[0]) == false){
					_hstEmployeeName.put(list[0],list[1]);
					//creates a holder for this employees layouts
					_hstLayouts.put(list[0], new Hashtable<String,Hashtable<String,TableRow>>());
				}
				
				// An empty work class ID records a placeholder entry so the page can show that no
				// work classes are selected.
				if(list[2].equals("")){
					_lstEmployeeWorkClass.add(list[0] + "~" + "No Work Classes Selected" + "^" + "No Work Classes Selected");
					
					//the work class might not be selected for this employee yet
					_hstLayouts.get(list[0]).put("No Work Classes Selected", new Hashtable<String,TableRow>());
				}
				else{
					// Each employee and work class pair is listed once, and its cost-code holder
					// is created at the same time.
					if(!_lstEmployeeWorkClass.contains(list[0] + "~" + list[2] + "^" + list[3])){
						_lstEmployeeWorkClass.add(list[0] + "~" + list[2] + "^" + list[3]);
						_hstLayouts.get(list[0]).put(list[2], new Hashtable<String, TableRow>());
					}
					
					// Only records with a cost code get a row; a record with a work class but no
					// cost code contributes just the work class.
					if(!list[4].equals("")){
						if(!_lstCostCode.contains(list[4] + "~" + list[5]))
							_lstCostCode.add(list[4] + "~" + list[5]);
						
						//String tag = EMPLOYEES_ID~WORKCLASS_ID~COSTCODE_ID and is used to tag the object later
						String tag = list[0] + "~" + list[2] + "~" + list[4];
						
						// Skips the row when no holder exists for this employee and work class.
						if(_hstLayouts != null && _hstLayouts.get(list[0]) != null && _hstLayouts.get(list[0]).get(list[2]) != null){
							TableRow row = new TableRow(this);
							
							_hstLayouts.get(list[0]).get(list[2]).put(list[4], row);
							
							RelativeLayout canvas = new RelativeLayout(this);
							canvas.setId(_lastID++);
							canvas.setTag(tag);
							row.addView(canvas);
							
							row.setTag(tag);
							
							// The row is stored in _hstLayouts before it is filled, and the
							// handler later places it under its work class.
							CreateEmployeeRow(canvas, list);
						}
					}
				}
			}
    	}
    	catch(Exception ex){
    		// Builds a readable trace of file, method and line for the log before the shared
    		// exception handler reports it.
    		StackTraceElement[] trace = ex.getStackTrace();
    		for (StackTraceElement stackTraceElement : trace) {
				_stacktrace += "File: " + stackTraceElement.getFileName() + " Method: " + stackTraceElement.getMethodName() + " Line Number: " + stackTraceElement.getLineNumber() + "\r\n";
			}
    		Log.e(ex.toString(), _stacktrace);
    		
    		Utility.HandleException(this, ex, "creating employee rows", true);
    	}
    }
    
    
    //Will refresh all of the data on the page
    public
    void RefreshData(){
		// Loading sequence: show the dialog, drop the old pages, read and build on a worker
		// thread, then let handlerEmployees assemble the new pages.
		Log.i("Log:EdEmpT", "RefreshData");
    	// An already-showing dialog is reused, so chained reloads do not stack dialogs.
    	if(_pd == null)_pd = ProgressDialog.show(this, "Loading..", "Loading Employee Time", true, false);
        // An empty page array keeps index lookups from reaching the old pages while the new ones
        // are being built.
        _lstLayouts = new TableLayout[0];
        _adapter.ClearLayouts();
        
		new Thread(new Runnable() {
		       public void run() {
		    	   // Prepares a Looper for this worker thread, which Android requires before a
		    	   // Handler or Toast can be created on it.
		    	   Looper.prepare();
		    	   
		    	   try{
			    		FMPDatabase _db = new FMPDatabase(EditEmployeeTime.this);
			        	_lstEmployeeTime = _db.PopulateEmployeeTime(_diaryDate, _dailyDiaryID);
			        	// Read here so the popup menu can tell whether scheduled cost codes exist
			        	// for this date.
			        	_costCodesScheduled = _db.ItemScheduled(_diaryDate, "costcodes");
			        	Log.i("Log:EdEmpT", String.format("RefreshData %d emp time records", _lstEmployeeTime.length));
		        	
		    	   		EditEmployeeTime.this.CreateEmployeeRows();
		    	   }
		    	   catch(Exception ex){
		    		   Utility.HandleException(EditEmployeeTime.this, ex, "loading employee time data", true);
		    		   EditEmployeeTime.this.finish();
		    	   }
		    	   catch(OutOfMemoryError e){
			   			Utility.ShowError(EditEmployeeTime.this, "Out of Memory Error when loading employee time", "There are too many employees and cost codes selected.", true);
			   			EditEmployeeTime.this.finish();
		    	   }
		    	   finally{
		    		   // The handler is always signalled, even after a failure, so the progress
		    		   // dialog is dismissed and the handler's retry logic runs.
		    		   handlerEmployees.sendEmptyMessage(0);
		    	   }
		       }
		}).start();
	}
    
    private 
    void SortListByID(IDAndName[] array){
    	Arrays.sort(array, new Comparator<IDAndName>() {
			@Override
			public int compare(IDAndName lhs, IDAndName rhs) {
				return lhs.ID.compareToIgnoreCase(rhs.ID);
			}
    	});
    }
    
    private 
    void SortListByName(IDAndName[] array){
    	Arrays.sort(array, new Comparator<IDAndName>() {
			@Override
			public int compare(IDAndName lhs, IDAndName rhs) {
				return lhs.Name.compareToIgnoreCase(rhs.Name);
			}
    	});
    }
    
	// saves the values returned by the child screens and refreshes the time
	@Override 
	protected 
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Log:EdEmpT", "act result");
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled child screen changes nothing.
		if (resultCode != RESULT_OK)
			return;
		
		// Remembers the page being viewed so a later reload reopens it; the handler matches this
		// value against employee IDs.
		_selectedEmployeeID = _adapter.getTitle(_pager.getCurrentItem());
  	 	FMPDatabase _db = new FMPDatabase(EditEmployeeTime.this);
	 		 	
		switch (requestCode) {
			case SELECT_WORKCLASSES:
				//time is reloaded, the layouts are cleared & recreated
				RefreshData();
				break;
			case SELECT_COSTCODES:
				//time is reloaded, the layouts are cleared & recreated
				RefreshData();
				break;
			case EDIT_TIME:
				//get the value and add it
				String[] _list = Utility.SplitString(data.getExtras().getString("numberToEdit"), "-");
				
				double regularHours = 0;
				//make sure regular time was actually sent
				if(!_list[0].equals("") )
					regularHours = Double.valueOf(_list[0]);
				
				double overHours = 0;
				//make sure over time was actually sent
				if(_list.length > 1 && !_list[1].equals("") )
					overHours = Double.valueOf(_list[1]);
				
				double doubleHours = 0;
				//make sure double time was actually sent
				if(_list.length > 2 && !_list[2].equals("") )
					doubleHours = Double.valueOf(_list[2]);
				
				// The id extra is the row tag employeeID~workClassID~costCodeID.
				_list = Utility.SplitString(data.getExtras().getString("id"));
				
				_db.SaveEmployeeTime(_dailyDiaryID, _diaryDate, _list[0], _list[1], _list[2], regularHours, overHours, doubleHours);

				// The work class index is the row's position on the page; the cost code index is
				// its position in the global sorted cost code list.
				int workClassIndex = GetWorkClassIndex(_list[1]);
				int costCodeIndex = GetCostCodeIndex(_list[2]);
						
       			// Descends page, work class row, its RelativeLayout, child 1 cost code table, the
       			// cost code row, its canvas and child 0 hours cell; the cost code position matches
       			// only while this work class has a row for every cost code.
       			TextView hours = (TextView) ((RelativeLayout) ((TableRow)((TableLayout)((RelativeLayout)((TableRow)_lstLayouts[_pager.getCurrentItem()].getChildAt(workClassIndex)).getChildAt(0)).getChildAt(1)).getChildAt(costCodeIndex)).getChildAt(0)).getChildAt(0);			
				hours.setText(Utility.FormatHours(regularHours, overHours, doubleHours));
				
				//we need to handle combined normal, over, & double time just incase no times were entered
				//and we need to recalculate todays total time & the week total
				int _ptr = _lstLayouts[_pager.getCurrentItem()].getChildCount() - 2;
				if(_showPerDiem || _showMileage || _showRespiratory || _showEmployeeStartStopTime)
					_ptr--;
		    	// Today's totals are recomputed from the text of every hours cell on the page
		    	// rather than from the hashtables, which were cleared after the page was built.
		    	double todaysRegularHours = 0, todaysOverHours = 0, todaysDoubleHours = 0;
				for (int i = 0; i < _ptr; i++) {
			   		TableRow rl = (TableRow)_lstLayouts[_pager.getCurrentItem()].getChildAt(i);
			   		TableLayout tl = (TableLayout)((RelativeLayout) rl.getChildAt(0)).getChildAt(1);
			   		for (int j = 0; j < tl.getChildCount(); j++) {
			   			// Each cell's text is split on "-", where missing or empty overtime and
			   			// double-time parts count as zero.
			   			String[] time = Utility.SplitString( ((TextView) ((RelativeLayout)((TableRow) tl.getChildAt(j)).getChildAt(0)).getChildAt(0)).getText().toString(),"-");
			   			todaysRegularHours += Double.valueOf(time[0]);
			   			if(time.length > 1 && !time[1].equals(""))
			   				todaysOverHours += Double.valueOf(time[1]);
			   			if(time.length > 2 && !time[2].equals(""))
			   				todaysDoubleHours += Double.valueOf(time[2]);
		        	}		        		
		    	}
				
				// In the totals row, child 1 is today's total and child 3 is the week total.
				RelativeLayout totalsRow = (RelativeLayout)_lstLayouts[_pager.getCurrentItem()].getChildAt(_ptr);
				TextView todaysHours = (TextView) totalsRow.getChildAt(1);
				TextView week = (TextView) totalsRow.getChildAt(3);
				todaysHours.setText(Utility.FormatHours(todaysRegularHours, todaysOverHours, todaysDoubleHours));
				// The week total is the stored earlier-in-the-week hours plus today's recomputed
				// hours, per time type.
				week.setText(Utility.FormatHours(_hstEmployeePreviousRegularTime.get(_list[0]) + todaysRegularHours, _hstEmployeePreviousOverTime.get(_list[0]) + todaysOverHours, _hstEmployeePreviousDoubleTime.get(_list[0]) + todaysDoubleHours));
				
				//auto go to next/prev if the direction sent
				if(!data.getExtras().getString("direction").equals("Done")){
					if(data.getExtras().getString("direction").equals("Prev")){
						// Moving back from the first cost code wraps to the last cost code of the
						// previous work class: with 4 cost codes, index 0 in work class 2 becomes
						// index 3 in work class 1.
						if(costCodeIndex == 0){
							costCodeIndex = _sortedCostCodeNames.length - 1;
							workClassIndex -= 1;
						}
						else{
							costCodeIndex -= 1;
						}
					}
					else if(data.getExtras().getString("direction").equals("Next")){
						// Moving on from the last cost code wraps to the first cost code of the
						// next work class.
						if(costCodeIndex == _sortedCostCodeNames.length - 1){
							costCodeIndex = 0;
							workClassIndex += 1;
						}
						else{
							costCodeIndex += 1;
						}
					}
					else return;
						
					//spool up the next/prev input box
					if(workClassIndex < 0 
		    				|| workClassIndex >= _sortedWorkClassNames.length
		    				|| costCodeIndex < 0 
		    				|| costCodeIndex >= _sortedCostCodeNames.length){
		    				// Stepping past either end of the page ends the chain without opening
		    				// another keypad.
		    				return;
					}
					
					//would be better to do with the tag...
					RelativeLayout rl = (RelativeLayout)((TableRow)((TableLayout)((RelativeLayout)((TableRow)_lstLayouts[_pager.getCurrentItem()].getChildAt(workClassIndex)).getChildAt(0)).getChildAt(1)).getChildAt(costCodeIndex)).getChildAt(0);
					EditTime(rl);
				}
				else{
					// "Done" reloads the screen and then warns when the employee's day exceeds the
					// company maximum: a limit of 10 with 8 regular and 3 overtime hours gives 11
					// and shows the warning.
					RefreshData();
					double _employeeTotalHours = todaysRegularHours+todaysOverHours+todaysDoubleHours;

					if(_employeeTotalHours > _maximumHoursPerDay){
						new AlertDialog.Builder(this)
				        	.setTitle("Warning! Hours Exceed Maximum!")
				        	.setMessage(Html.fromHtml(String.format("<font color='#ffffff'><b>The Total Hours for this Employee exceeds the maximum hours per day for this Project!</b><br /><br /><small>Maximum: %sh</small></font>", _maximumHoursPerDay)))
				        	.setNegativeButton("Okay", null)
				        	.show();
					}
				}
				break;
			case EDIT_NOTES:
				// The id extra here is the employee ID from the notes text's tag.
				_db.SaveTimeCardEmployeeNotes(_dailyDiaryID, _diaryDate, data.getExtras().getString("id"), data.getExtras().getString("notes"));
				RefreshData();
				break;
			case COPY_TIME_TO:
				// The copy screen does its own saving, so only a reload is needed.
				RefreshData();
				break;
			case EDIT_MILEAGE:
				// Mileage is saved as returned by the keypad, keyed by the employee ID from the
				// mileage cell's tag.
				_db.SaveTimeCardEmployeeMileage(_dailyDiaryID, _diaryDate, data.getExtras().getString("id"), data.getExtras().getString("numberToEdit"));
				RefreshData();
				break;
		default:
			break;
		}
	}
    
	/**
	 * Receives the worker's message and turns the collected data into pages: sorts the three
	 * lists, builds one TableLayout per employee in name order, appends the shared panels, clears
	 * the intermediate tables and selects the remembered page. Each page holds work class rows,
	 * then the totals row, info panel, verification panel and notes panel, each only when it
	 * applies.
	 */
	private SafeHandler handlerEmployees = new SafeHandler(this) {
    	 public void handleMessage(Message msg) {
    		 Log.i("Log:EdEmpT", "refreshData handler");
    		 try{
    		 //Sort the maps and vectors
		        //Employees
    			_sortedEmployeeNames = new IDAndName[_hstEmployeeName.size()];
		        // Copies the name table into an array so it can be sorted; hashtable key order is
		        // not meaningful.
		        int n=0;
		        for (Enumeration<String> _hstE = _hstEmployeeName.keys();
		        		_hstE.hasMoreElements();) {
		        	String key = _hstE.nextElement().toString();
		        	_sortedEmployeeNames[n] = new IDAndName(key, _hstEmployeeName.get(key));
		        	n++;
		        }
		        SortListByName(_sortedEmployeeNames);
		        //Work Classes
				_sortedWorkClassNames = new IDAndName[_lstEmployeeWorkClass.size()];
		        for (int i = 0; i < _lstEmployeeWorkClass.size(); i++) {
					// Splitting on "^" leaves the ID as "employeeID~workClassID" and the name as
					// the work class name.
					String[] list = Utility.SplitString(_lstEmployeeWorkClass.get(i), "^");
					_sortedWorkClassNames[i] = new IDAndName(list[0], list[1]);
		        }
		        SortListByName(_sortedWorkClassNames);
		        //CostCodes
				_sortedCostCodeNames = new IDAndName[_lstCostCode.size()];
		        for (int i = 0; i < _lstCostCode.size(); i++) {
					String[] list = Utility.SplitString(_lstCostCode.get(i));
					_sortedCostCodeNames[i] = new IDAndName(list[0], list[1]);
		        }
		        SortListByID(_sortedCostCodeNames);
		       
		        String[] employeeIDs =new String[_sortedEmployeeNames.length];
		        _lstLayouts = new TableLayout[_sortedEmployeeNames.length];
		        
		        // Employee IDs that have at least one work class entry; only these employees get a
		        // totals row.
		        Vector<String> _containsWorkClass = new Vector<String>();
		        
		        //work class and cost code rows 
			    for (int i = 0; i < _sortedEmployeeNames.length;i++) {
			    	employeeIDs[i] = _sortedEmployeeNames[i].ID;
			    	
			    	final TableLayout _tlEmployee = new TableLayout(Parent());
			    	_lstLayouts[i] = _tlEmployee;
					RelativeLayout.LayoutParams rlpEmployee = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					_tlEmployee.setStretchAllColumns(true);
					_tlEmployee.setShrinkAllColumns(true);
					_tlEmployee.setLayoutParams(rlpEmployee);
					_tlEmployee.setId(_lastID++);
					// The page is tagged with the employee name; the adapter receives the employee
					// IDs separately.
					_tlEmployee.setTag(_sortedEmployeeNames[i].Name);
					
					//loop so we get the order we want
					Boolean found = false;
					for (IDAndName s : _sortedWorkClassNames) {
						// Work classes are visited in name order, so rows appear alphabetically
						// and only this employee's entries are used.
						String[] list = Utility.SplitString(s.ID);
				    	
						if(!found){
							if (list[0].equals(_sortedEmployeeNames[i].ID)){
								_containsWorkClass.add(_sortedEmployeeNames[i].ID);
								
								final String workClass = list[1];
								
								// The placeholder page gets a single text row and no cost code
								// table.
								if(workClass.equals("No Work Classes Selected")){
									TableRow row = new TableRow(Parent());
									RelativeLayout _rlWorkClass = new RelativeLayout(Parent());
									
									row.addView(_rlWorkClass);
									_rlWorkClass.setId(_lastID++);
									TextView tv = new TextView(Parent());
									tv.setId(_lastID++);
									RelativeLayout.LayoutParams rlpWorkClass = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									rlpWorkClass.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
									rlpWorkClass.leftMargin = 5;
									rlpWorkClass.rightMargin = 5;
									tv.setLayoutParams(rlpWorkClass);
									tv.setText("No Work Classes selected");
									_rlWorkClass.addView(tv);
									_tlEmployee.addView(row);
									found = true;
								}
								else{
									TableRow row = new TableRow(Parent());
									TableLayout.LayoutParams tlWorkClass = new TableLayout.LayoutParams();
									tlWorkClass.bottomMargin = 10;
		
									row.setLayoutParams(tlWorkClass);
									// The row and its children are tagged with the work class ID
									// so GetWorkClassIndex can find the row by tag.
									row.setTag(workClass);
									_tlEmployee.addView(row);
		
									RelativeLayout _rlWorkClass = new RelativeLayout(Parent());
									_rlWorkClass.setTag(workClass);
									row.addView(_rlWorkClass);
									
									TextView tv = new TextView(Parent());
									tv.setId(_lastID++);
									tv.setBackgroundColor(0xFF127312);
									tv.setTextColor(Color.WHITE);
									tv.setPadding(5, 0, 0, 0);
									tv.setText(s.Name);
									RelativeLayout.LayoutParams rlpWorkClass = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									rlpWorkClass.leftMargin = 5;
									rlpWorkClass.rightMargin = 5;
									rlpWorkClass.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
									tv.setLayoutParams(rlpWorkClass);
									tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
									tv.setTag(workClass);
									_rlWorkClass.addView(tv);
		
									TableLayout _tlCostCode = new TableLayout(Parent());
									_rlWorkClass.addView(_tlCostCode);
									RelativeLayout.LayoutParams rlwCostCode = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									rlwCostCode.addRule(RelativeLayout.BELOW, tv.getId());
									
									_tlCostCode.setStretchAllColumns(true);
									_tlCostCode.setShrinkAllColumns(true);
									_tlCostCode.setLayoutParams(rlwCostCode);
									_tlCostCode.setId(_lastID++);
									_tlCostCode.setTag(workClass);
									
									// Cost code rows are added in the global cost-code ID order,
									// skipping codes this employee and work class have no row for.
									if(_sortedCostCodeNames.length > 0){
										for (IDAndName id : _sortedCostCodeNames) {
											if(_hstLayouts.get(_sortedEmployeeNames[i].ID).get(workClass).containsKey(id.ID))
												_tlCostCode.addView(_hstLayouts.get(_sortedEmployeeNames[i].ID).get(workClass).get(id.ID));
										}
									}
								}
							}
						}
					}
					// With no cost codes at all, each page gets a placeholder row instead of a
					// totals row.
					if(_sortedCostCodeNames.length == 0){
		            	//need to add default value for when no cost codes are selected
						TableRow row = new TableRow(Parent());
						RelativeLayout _rlWorkClass = new RelativeLayout(Parent());
						
						row.addView(_rlWorkClass);
						_rlWorkClass.setId(_lastID++);
						TextView tv = new TextView(Parent());
						tv.setId(_lastID++);
						RelativeLayout.LayoutParams rlpWorkClass = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						rlpWorkClass.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						rlpWorkClass.leftMargin = 5;
						tv.setLayoutParams(rlpWorkClass);
						tv.setText("No Cost Codes selected");
						_rlWorkClass.addView(tv);
						_tlEmployee.addView(row);
					}
					else if(!found && _containsWorkClass.contains(_sortedEmployeeNames[i].ID)){	
						//Labels for total hours
				   		RelativeLayout _rlTotals = new RelativeLayout(Parent());
				   		_tlEmployee.addView(_rlTotals);
				   		TextView _vTotalSeparator = new TextView(Parent());
				   		_rlTotals.addView(_vTotalSeparator);
				   		// This tag is how the time picker listeners find the totals row.
				   		_rlTotals.setTag("rlTotals");
				   		_vTotalSeparator.setId(_lastID++);
				   		RelativeLayout.LayoutParams rlpTotalLine = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utility.DipToPx(getResources(), 1));
				   		_vTotalSeparator.setBackgroundColor(0xFF127312);
				   		rlpTotalLine.rightMargin = 5;
				   		_vTotalSeparator.setLayoutParams(rlpTotalLine);

				   		TextView _tvRegularTotal = new TextView(Parent());
				   		_tvRegularTotal.setId(_lastID++);
						// Today's total is the sum built while the rows were created, before those
						// tables are cleared below.
						_tvRegularTotal.setText(Utility.FormatHours(_hstEmployeeRegularTimeTotal.get(_sortedEmployeeNames[i].ID),_hstEmployeeOverTimeTotal.get(_sortedEmployeeNames[i].ID),_hstEmployeeDoubleTimeTotal.get(_sortedEmployeeNames[i].ID)));
				   		_tvRegularTotal.setTextColor(android.graphics.Color.BLACK);
						RelativeLayout.LayoutParams rlpTotalTime = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dip300), LayoutParams.WRAP_CONTENT);
						rlpTotalTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlpTotalTime.addRule(RelativeLayout.BELOW, _vTotalSeparator.getId());
						_tvRegularTotal.setLayoutParams(rlpTotalTime);
						_tvRegularTotal.setBackground(_editBoxBackground);
						_tvRegularTotal.setGravity(Gravity.RIGHT);
						_tvRegularTotal.setTag(_sortedEmployeeNames[i].ID);
						_rlTotals.addView(_tvRegularTotal);

						TextView _tvRegularText = new TextView(Parent());
						_tvRegularText.setId(_lastID++);
						_tvRegularText.setPadding(0, Utility.DipToPx(getResources(), 5), 0, 0);
						RelativeLayout.LayoutParams _rlpTodays = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						_rlpTodays.addRule(RelativeLayout.BELOW, _vTotalSeparator.getId());
						_rlpTodays.addRule(RelativeLayout.LEFT_OF, _tvRegularTotal.getId());
						_tvRegularText.setLayoutParams(_rlpTodays);
						_tvRegularText.setGravity(Gravity.CENTER_VERTICAL);
						_tvRegularText.setText("Total for Today:");
						_tvRegularText.setTag(_sortedEmployeeNames[i].ID);
						_rlTotals.addView(_tvRegularText);

						//Now the weeks totals
						TextView _tvWeekTotal = new TextView(Parent());
				   		_tvWeekTotal.setId(_lastID++);
						// The week total adds the earlier-in-the-week hours to today's sum for
						// each time type.
						_tvWeekTotal.setText(Utility.FormatHours(
								_hstEmployeePreviousRegularTime.get(_sortedEmployeeNames[i].ID) + _hstEmployeeRegularTimeTotal.get(_sortedEmployeeNames[i].ID)
								,_hstEmployeePreviousOverTime.get(_sortedEmployeeNames[i].ID) + _hstEmployeeOverTimeTotal.get(_sortedEmployeeNames[i].ID)
								,_hstEmployeePreviousDoubleTime.get(_sortedEmployeeNames[i].ID) + _hstEmployeeDoubleTimeTotal.get(_sortedEmployeeNames[i].ID)));
				   		_tvWeekTotal.setTextColor(android.graphics.Color.BLACK);
						rlpTotalTime = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dip300), LayoutParams.WRAP_CONTENT);
						rlpTotalTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rlpTotalTime.addRule(RelativeLayout.BELOW, _tvRegularTotal.getId());
						_tvWeekTotal.setLayoutParams(rlpTotalTime);
						_tvWeekTotal.setBackground(_editBoxBackground);
						_tvWeekTotal.setGravity(Gravity.RIGHT);
						_tvWeekTotal.setTag(_sortedEmployeeNames[i].ID);
						_rlTotals.addView(_tvWeekTotal);

						TextView _tvWeekText = new TextView(Parent());
						_tvWeekText.setId(_lastID++);
						_tvWeekText.setPadding(0, Utility.DipToPx(getResources(), 5), 0, 0);
						_rlpTodays = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						_rlpTodays.addRule(RelativeLayout.BELOW, _tvRegularTotal.getId());
						_rlpTodays.addRule(RelativeLayout.LEFT_OF, _tvWeekTotal.getId());
						_tvWeekText.setLayoutParams(_rlpTodays);
						_tvWeekText.setGravity(Gravity.CENTER_VERTICAL);
						_tvWeekText.setText("Total for Week:");
						_tvWeekText.setTag(_sortedEmployeeNames[i].ID);
						_rlTotals.addView(_tvWeekText);

						TextView _tvEmptyText = new TextView(Parent());
						_tvEmptyText.setId(_lastID++);
						_tvEmptyText.setPadding(10, Utility.DipToPx(getResources(), 5), 0, 0);
						_rlpTodays = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						_rlpTodays.addRule(RelativeLayout.BELOW, _vTotalSeparator.getId());
						_rlpTodays.addRule(RelativeLayout.LEFT_OF, _tvRegularText.getId());
						_rlpTodays.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						_tvEmptyText.setLayoutParams(_rlpTodays);
						_tvEmptyText.setGravity(Gravity.CENTER_VERTICAL);
						_tvEmptyText.setText("");
						_tvEmptyText.setTag(_sortedEmployeeNames[i].ID);
						_rlTotals.addView(_tvEmptyText);
						
						Utility.CompanySettings(EditEmployeeTime.this);
						// The user setting can hide only the weekly line; today's total always
						// stays.
						if(_settings.isHideWeeklyTotals()){
							_tvWeekTotal.setVisibility(View.GONE);
							_tvWeekText.setVisibility(View.GONE);
						}
					}
					
					//add the additional fields for each employee - only if we have settings set
					if((_showPerDiem || _showMileage || _showRespiratory || _showEmployeeStartStopTime) && _hstEmployeeAdditionalInfo.containsKey(_sortedEmployeeNames[i].ID)){
						_tlEmployee.addView(_hstEmployeeAdditionalInfo.get(_sortedEmployeeNames[i].ID));
						
						//populate the actual variance.
						RelativeLayout rl = _hstEmployeeAdditionalInfo.get(_sortedEmployeeNames[i].ID);
						// Child 12 of the panel is the variance cell, recomputed here with the
						// employee's full total for the day.
						TextView txtRegularHours = (TextView) rl.getChildAt(12);
						
						FMPDatabase db = new FMPDatabase(EditEmployeeTime.this);
						txtRegularHours.setText(db.GetReconciledTimeVariance(_dailyDiaryID, _sortedEmployeeNames[i].ID, 
								Double.toString(_hstEmployeeRegularTimeTotal.get(_sortedEmployeeNames[i].ID) + 
								_hstEmployeeOverTimeTotal.get(_sortedEmployeeNames[i].ID) + 
								_hstEmployeeDoubleTimeTotal.get(_sortedEmployeeNames[i].ID))));
						if("No Time Set!".equals(txtRegularHours.getText().toString())){
							txtRegularHours.setTextColor(Color.RED);
						}else{
							txtRegularHours.setTextColor(Color.BLACK);
						}
					}
					//add any verification emails - only if we have settings set
					if(_hstVerificationEmails.containsKey(_sortedEmployeeNames[i].ID)){
						_tlEmployee.addView(_hstVerificationEmails.get(_sortedEmployeeNames[i].ID));
					}
					if(_hstEmployeeNotes.containsKey(_sortedEmployeeNames[i].ID))
						_tlEmployee.addView(_hstEmployeeNotes.get(_sortedEmployeeNames[i].ID));
			    }
			    
				//Clear out the objects as we have the sorted arrays (and we don't want to keep multiples of everything)
				_hstLayouts.clear();
				_hstEmployeeAdditionalInfo.clear();
				_hstVerificationEmails.clear();
				_hstEmployeeNotes.clear();
				_hstEmployeeRegularTimeTotal.clear();
				_hstEmployeeOverTimeTotal.clear();
				_hstEmployeeDoubleTimeTotal.clear();
				
				//if the user didn't select an employee, find the current one being displayed
				if(_selectedEmployeeID.equals(""))
		    		_selectedEmployeeID = _adapter.getTitle(_pager.getCurrentItem());
				
				// The adapter receives the employee IDs and pages in the same sorted order.
				_adapter.UpdateLayouts(employeeIDs, _lstLayouts);

				//Bind the title indicator to the adapter
				_indicator.setViewPager(_pager);
				//if the selected employee was set, auto-select that employee
				int _selectedEmployeePosition = 0;
				// Falls back to the first page when the remembered employee is no longer present.
				for (int i = 0; i < _sortedEmployeeNames.length; i++) {
					if(_selectedEmployeeID.equals(_sortedEmployeeNames[i].ID)){
						_selectedEmployeePosition = i;
						break;
					}
				}
				_indicator.setCurrentItem(_selectedEmployeePosition);
				_pager.setCurrentItem(_selectedEmployeePosition);
				// Cleared so a later reload keeps whatever page is then in view.
				_selectedEmployeeID = "";
		
	    	 	final Button btnGetCostCodes = (Button) findViewById(R.id.btnSelectCostCodes);
				btnGetCostCodes.setEnabled(!_timecardTransmitted);
		    	// A long press on the cost code button opens a menu whose item adds the scheduled
		    	// cost codes.
		    	btnGetCostCodes.setOnLongClickListener(new OnLongClickListener() {
		            @Override
		            public 
		            boolean onLongClick(View v) {
		        		PopupMenu popup = new PopupMenu(EditEmployeeTime.this, btnGetCostCodes);
		                MenuInflater inflater = popup.getMenuInflater();
		                inflater.inflate(R.menu.addtimecardcostcodes, popup.getMenu());
		                popup.setOnMenuItemClickListener(EditEmployeeTime.this);
		                popup.show();
		                return true;
		            }
		    	});
				final Button btnGetWorkClasses = (Button) findViewById(R.id.btnSelectWorkClasses);
				btnGetWorkClasses.setEnabled(!_timecardTransmitted);
				final Button btnCopyTimeTo = (Button) findViewById(R.id.btnCopyTimeTo);
				// Copy needs at least one cost code, since onClickCopyTimeTo reads the first entry
				// directly.
				btnCopyTimeTo.setEnabled(!_timecardTransmitted && _sortedCostCodeNames.length > 0);
				// A successful pass resets the retry counter.
				_failureCount = 0;
    		 }
    		 catch(Exception ex){
    			 // Only NullPointerExceptions are counted; on the third one the counter is reset
    			 // and the screen closes with an error.
    			 if(ex.toString().contains("NullPointerException")){
    				 _failureCount++;
    			 }
    			 if(_failureCount > 2){
    				 //after 3 failures in a row, close the screen to allow the user to try again
    				 _failureCount = 0;
    				 Utility.ShowError(EditEmployeeTime.this, "Error Loading Data", "There was an error loading data for the Employee Time screen.  Please try again. \n\nIf this continues to be a problem, please contact the Example Systems Support team at 1-800-555-0100.", true);
    				 EditEmployeeTime.this.finish();
    			 }
    		 }
    		 finally{
	    		// The dialog is dismissed whether the pass succeeded or not; a retry below shows a
	    		// new one.
	    		if(_pd != null){
			        _pd.dismiss();
			        _pd = null;
			    }
    		 }
    		 // While failures are counted but below the limit, the intermediate tables are cleared
    		 // and the whole load runs again.
    		 if(_failureCount > 0){
    	 		Log.i("Log:EdEmpT", String.format("refresh data handler failed %d time(s), try again", _failureCount));
				_hstLayouts.clear();
				_hstEmployeeAdditionalInfo.clear();
				_hstVerificationEmails.clear();
				_hstEmployeeNotes.clear();
				_hstEmployeeRegularTimeTotal.clear();
				_hstEmployeeOverTimeTotal.clear();
				_hstEmployeeDoubleTimeTotal.clear();
    	 		RefreshData();
    		 }
    	 }
    };

    /****************Select Work Classes***************/
	public void onClickSelectWorkClasses(View view) {
		// Opens the work class picker for the employee on the current page, preselecting that
		// employee's current work classes.
		if(!Utility.AllowClick())
			return;
		Log.i("Log:EdEmpT", "SelWorkCls");
		Utility.Vibrate(EditEmployeeTime.this);
		Intent intent = new Intent(this, SelectTimeCardWorkClasses.class);
		intent.putExtra("selectedWorkClasses", GetSelectedWorkClasses());
		intent.putExtra("employeeID", _sortedEmployeeNames[_pager.getCurrentItem()].ID);
		intent.putExtra("dailyDiaryID", _dailyDiaryID);
		//need to set the return code
		startActivityForResult(intent, SELECT_WORKCLASSES);
	}
    
	private 
	String[] GetSelectedWorkClasses(){
		//the work classes of the employee being displayed
		Vector<String> _lstSelectedWorkClass = new Vector<String>();
		// Each sorted work class ID is "employeeID~workClassID", so the second part is kept for
		// entries on the current page; a placeholder entry is returned as well.
		for (IDAndName id : _sortedWorkClassNames) {
			String[] list = Utility.SplitString(id.ID);
			if(list[0].equals(_sortedEmployeeNames[_pager.getCurrentItem()].ID))
				_lstSelectedWorkClass.add(list[1]);
		}
		String[] _returnList = new String[_lstSelectedWorkClass.size()];
		_lstSelectedWorkClass.copyInto(_returnList);
		return _returnList;
	}
    
	/****************Select Costcodes***************/
	public void onClickSelectCostCodes(View view) {
		// Opens the cost code picker with every cost code currently on the card, since cost codes
		// are shared by all employees.
		if(!Utility.AllowClick())
			return;
		Log.i("Log:EdEmpT", "SelCstCd");
		Utility.Vibrate(EditEmployeeTime.this);
		Intent intent = new Intent(this, SelectTimeCardCostCodes.class);
		intent.putExtra("selectedCostCodes", GetSelectedCostCodes());
		intent.putExtra("dailyDiaryID", _dailyDiaryID);
		intent.putExtra("diaryDate", _diaryDate);
		//need to set the return code
		startActivityForResult(intent, SELECT_COSTCODES);
	}
	
	private 
	String[] GetSelectedCostCodes(){
		//the ids of all the cost codes shown
		String[] _lstSelectedCostCodes = new String[_sortedCostCodeNames.length];
		// Returns the IDs in cost-code ID order.
		for (int i = 0; i < _sortedCostCodeNames.length; i++) {
			_lstSelectedCostCodes[i] = _sortedCostCodeNames[i].ID;
		}
		return _lstSelectedCostCodes;
	}
	
    public
    void onClickCopyTimeTo(View v){
    	if(!Utility.AllowClick())
			return;
		Log.i("Log:EdEmpT", "CopyTimeTo");
		Utility.Vibrate(EditEmployeeTime.this);
    	
		// Builds "id~name|id~name" for the copy screen; at least one cost code is needed, which
		// the disabled button ensures.
		String idList = _sortedCostCodeNames[0].ID + "~" + _sortedCostCodeNames[0].Name;
		for (int i = 1; i < _sortedCostCodeNames.length; i++) {
			idList = idList + "|" + _sortedCostCodeNames[i].ID + "~" + _sortedCostCodeNames[i].Name;
		}
		
        Intent _intent = new Intent(this, CopyTime.class);
        _intent.putExtra("dailyDiaryID", _dailyDiaryID);
        _intent.putExtra("diaryDate", _diaryDate);
        _intent.putExtra("id", _sortedEmployeeNames[_pager.getCurrentItem()].ID);
        _intent.putExtra("copyFromType", "Employee");
        _intent.putExtra("costCodes", idList);
        
        startActivityForResult(_intent, COPY_TIME_TO);
    }
    
	@Override
	public 
	void onClick(View view) {
		// Handles taps on a row canvas or its hours and label cells by resolving to the canvas and
		// opening the keypad.
		if(!Utility.AllowClick())
			return;
		Utility.Vibrate(EditEmployeeTime.this);
		
		RelativeLayout rl = null;
		// A TextView maps to its parent canvas; any other view leaves rl null.
		if(view instanceof RelativeLayout)
			rl = (RelativeLayout)view;
		else if(view instanceof TextView)
			rl = (RelativeLayout)view.getParent();
		
		EditTime(rl);
	}
	
    private 
    void EditTime(RelativeLayout rl){
    	Log.i("Log:EdEmpT", "EditTime");
		String[] times = Utility.SplitString(rl.getTag().toString());
		String employeeID = times[0];
		String employeeName = _hstEmployeeName.get(employeeID);
		String workClassID = times[1];
		// The canvas sits in a cost code row, in the cost code table, in the work class
		// RelativeLayout, whose child 0 is the work class title shown in the keypad.
		String todaysTimeType = ((TextView)((RelativeLayout)rl.getParent().getParent().getParent()).getChildAt(0)).getText().toString();
		String costCodeID = times[2];
		// The label reads "code ~ name", so the second split part is the cost code name.
		String costCode = Utility.SplitString(((TextView) rl.getChildAt(1)).getText().toString())[1];
   			
		// The current hours text is passed unchanged so the keypad can show all three time types.
		String newData= ((TextView) rl.getChildAt(0)).getText().toString();
			 
		Intent intent = new Intent(this, NumericKeypadEntry.class);
		intent.putExtra("title", employeeName + " (" + employeeID + ") ~ " + todaysTimeType);
		intent.putExtra("description", costCodeID + " ~ " + costCode);
		//Send the entire time string to be processed later
		intent.putExtra("numberToEdit", newData);
		//the tag is employeeID~workClassID~costCodeID so it can be used later
		intent.putExtra("id", rl.getTag().toString());
		intent.putExtra("hidePrev", IsFirstCostCode(workClassID, costCodeID));
		intent.putExtra("hideNext",IsLastCostCode(workClassID, costCodeID));
		intent.putExtra("timeEditType", "Employee");
		//need to set the return code
		startActivityForResult(intent, EDIT_TIME);
    }
    
    private
    int GetWorkClassIndex(String workClassID){
		int _ptr = -1;
		TableLayout _tl = _lstLayouts[_pager.getCurrentItem()];
		for (int i = 0; i < _tl.getChildCount(); i++) {
			if(_tl.getChildAt(i).getTag().toString().equals(workClassID)){
				_ptr = i;
				break;
			}
		}
		return _ptr;
    }
    
    private
    int GetCostCodeIndex(String costCodeID){
		int _costCodeIndex = -1;
		for (int i = 0; i < _sortedCostCodeNames.length; i++) {
			if(_sortedCostCodeNames[i].ID.equals(costCodeID)){
				_costCodeIndex = i;
				break;
			}
		}
		return _costCodeIndex;
    }
    
    private
    boolean IsFirstCostCode(String workClassID, String costCodeID){
    	int workClassIndex = GetWorkClassIndex(workClassID);
    	int costCodeIndex = GetCostCodeIndex(costCodeID);

       	//are we the first cost code / work class combination?
	    if(workClassIndex <= 0 && costCodeIndex <= 0)
	    		return true;
		return false;
    }
    
    /* determines if this is the last cost code of the last work class
     * so the "Next" button can be hidden
     */
    private
    boolean IsLastCostCode(String workClassID, String costCodeID){
    	//count the number of work classes with values assigned
		int _findWorkClass = _lstLayouts[_pager.getCurrentItem()].getChildCount() - 3;
		//dont count the additional information box for the employees
		if(_showPerDiem || _showMileage || _showRespiratory || _showEmployeeStartStopTime)
			_findWorkClass--;

		int workClassIndex = GetWorkClassIndex(workClassID);
		int costCodeIndex = GetCostCodeIndex(costCodeID);

    	//are we the last cost code / work class combination?
	    if(workClassIndex == _findWorkClass && costCodeIndex == _sortedCostCodeNames.length-1)
    		return true;
		
		return false;
    }
    
    private 
    void EditMileage(TextView tv){
    	Log.i("Log:EdEqT", "EditMileage");
    	
		Intent intent = new Intent(this, NumericKeypadEntry.class);
		intent.putExtra("title", _hstEmployeeName.get(tv.getTag().toString()));
		intent.putExtra("description", "Mileage");
		intent.putExtra("formatNumber", false);
		intent.putExtra("numberToEdit", tv.getText().toString());
		intent.putExtra("id", tv.getTag().toString());
		//disable the buttons
		intent.putExtra("hidePrev", true);
		intent.putExtra("hideNext", true);
		intent.putExtra("hideDash", true);
		//need to set the return code
		startActivityForResult(intent, EDIT_MILEAGE);
    }
    
    private 
    void EditNotes(TextView tv, String notes){
		Log.i("Log:EdEmpT", "EditNotes");
		Intent intent = new Intent(this, EditNotes.class);
		intent.putExtra("title", _hstEmployeeName.get(tv.getTag().toString()));
		intent.putExtra("description", "Notes");
		intent.putExtra("notes", notes);
		//the tag is the employee id
		intent.putExtra("id", tv.getTag().toString());
		//need to set the return code
		startActivityForResult(intent, EDIT_NOTES);
    }
    
	@Override
	public 
	boolean onMenuItemClick(MenuItem item) {
		// Only the add-scheduled-cost-codes item is handled; other items return false so the menu
		// can handle them.
		if(item.getItemId() != R.id.action_addScheduledCostCodes)
			return false;
		if(_costCodesScheduled){
       		FMPDatabase _db = new FMPDatabase(EditEmployeeTime.this);
       		// When the card already has cost codes, the user must confirm the overwrite before any
       		// are added.
       		if(_db.TableHasDiaryData(_dailyDiaryID, "TimeCardCostCodes"))
       			Utility.ShowAlert(EditEmployeeTime.this, "Delete existing Cost Codes and time", "Do you want to overwrite the existing Cost Codes and time?", "Yes", "No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Utility.Vibrate(EditEmployeeTime.this);
						AddScheduledCostCodes();
			           }
					},
           			null);
       		else
       			AddScheduledCostCodes();
		}
       	else
       		Toast.makeText(this, "No Cost Codes scheduled on this project for this day", Toast.LENGTH_LONG).show();
		return true;
	}
	
	private
	void AddScheduledCostCodes(){
    	// Reuses a showing dialog rather than opening a second one.
    	if(_pd == null)_pd = ProgressDialog.show(this, "Loading..", "Adding Cost Codes from the Schedule", true, false);
		new Thread(new Runnable() {
		       public void run() {
		    	   Looper.prepare();
		    	   
		    	   FMPDatabase _db = new FMPDatabase(EditEmployeeTime.this);
		    	   _db.AddScheduledCostCodesToTimeCard(_dailyDiaryID, _diaryDate);
		    	   // Signals the handler after the database call; an exception from that call
		    	   // skips this signal and the dialog stays up.
		    	   handlerAddCostCodesFromSchedule.sendEmptyMessage(0);
		       }
		}).start();
	}
	
	private SafeHandler handlerAddCostCodesFromSchedule = new SafeHandler(this) {
   	 // Dismisses this dialog first so RefreshData can show its own loading dialog.
   	 public void handleMessage(Message msg) {
     		if(_pd != null){
		        _pd.dismiss();
		        _pd = null;
	    	}
     		
     		RefreshData();
   	 }
	};
}
