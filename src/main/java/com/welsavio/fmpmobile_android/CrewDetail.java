/*
 * Shows one scheduled crew for a selected day and lets the foreman copy its employees, equipment
 * or cost codes onto that day's time card. onCreate loads the schedule record and reformats its
 * times. It fills the header, then builds three empty tables that go to the pager adapter along
 * with the project ID. The RefreshData methods read each list from the local database, turn every
 * line into a table row, and push the rows and a count into the matching tab. The add-to-time-card
 * click checks transfer status and the allowed date range, asks for confirmation, then runs the
 * chosen database copy on a worker thread behind a progress dialog that a shared handler
 * dismisses.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class CrewDetail extends Activity {
	private ViewPager _pager;
	private TabPageIndicator _indicator;
	private CrewDetailPagerAdapter _adapter;
	/**
	 * Formats quantities with grouping and exactly two decimals, so 1234.5 shows as 1,234.50 and 0
	 * shows as 0.00.
	 */
	private DecimalFormat _dec = new DecimalFormat("###,###,##0.00");
	/**
	 * Counter for view IDs handed out by every row builder; each view gets a new value so
	 * RelativeLayout rules such as BELOW and LEFT_OF can find their anchor. It only grows, across
	 * all refreshes.
	 */
	private int _lastID = 1;
	/**
	 * Midnight of the day passed in the launching intent; used for the header, the diary ID and
	 * the date range check.
	 */
	private Date _selectedDate;
	
	/**
	 * Tables built in onCreate and passed to the pager adapter; the refresh methods replace their
	 * rows.
	 */
	TableLayout _tlEmployees = null;
	TableLayout _tlEquipment = null;
	TableLayout _tlCostCodes = null;
	
	/**
	 * Row buffers: each Create*Rows method fills one, and the matching refresh method moves its
	 * rows into the table and then clears it. The string arrays hold the raw lines from the last
	 * database read, one line per row.
	 */
	private Vector<TableRow> _lstEmployeeRows = new Vector<TableRow>();
	private String[] _lstEmployees = null;
	private Vector<TableRow> _lstEquipmentRows = new Vector<TableRow>();
	private String[] _lstEquipment = null;
	private Vector<TableRow> _lstCostCodeRows = new Vector<TableRow>();
	private String[] _lstCostCodes = null;
	/**
	 * Read from global settings; becomes the tail of the daily diary ID.
	 */
	private String _foremanID;
	/**
	 * How many days past today a diary date may be; 7 unless the company settings hold another
	 * value.
	 */
	private int _maxFutureDays = 7;
	/**
	 * Progress dialog shown while a schedule copy runs; non-null means one is on screen, and the
	 * handler sets it back to null.
	 */
	private ProgressDialog _pd = null;
	
	/* Crew Schedule Fields */
	private static class CRWFields {
		public static int UniqueID = 0;
		public static int StartTime = 1;
		public static int EndTime = 2;
		public static int ProjectID = 3;
		public static int ProjectName = 4;
		public static int Description = 5;
	}
	
	/**
	 * Schedule record for _crewUniqueID; onCreate rewrites StartTime and EndTime in place to
	 * display text.
	 */
	private String[] _crewInfo;	
	private String _crewUniqueID;
	
	/* Cost Code Detail fields */
	private static class CCDFields {
		public static int CostCodeID = 0;
		public static int CostCodeDescription = 1;
		public static int Unit = 2;
		public static int ScheduledQuantity = 3;
	}
	
	/**
	 * Reads settings and intent extras, loads the schedule record and builds the empty tables; any
	 * failure goes to Utility.HandleException with true as its last argument. Without extras, the
	 * crew ID and date stay null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		try {
	        SharedPreferences globalSettings = Utility.GlobalSettings(this);
	        this.getActionBar().setTitle(globalSettings.getString("CustomerName", "FMP Mobile"));
	        SharedPreferences companySettings = Utility.CompanySettings(this);
	        
	        _foremanID = globalSettings.getString("EmployeeID", "");
	        _maxFutureDays = companySettings.getInt("MaxFutureDays", 7);
	        
			setContentView(R.layout.crewdetail);
	
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				_crewUniqueID = extras.getString("crewUniqueID");
				// The date arrives as MM/dd/yyyy text, so _selectedDate is midnight of that day.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
				_selectedDate = sdf.parse(extras.getString("selectedDate"));
			}
	
			_crewInfo = new FMPDatabase(this).PopulateCrewSchedule(_crewUniqueID);
	
			// Both times are stored as yyyy-MM-dd HH:mm:ss. On a parse failure the catch keeps
			// whatever is not yet converted, so a good start with a bad end shows one formatted
			// value and one raw value.
			try {
				SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Date dateValue = sdfIn.parse(_crewInfo[CRWFields.StartTime]);
				_crewInfo[CRWFields.StartTime] = DateFormat.format("EEEE, MMMM dd, yyyy hh:mm aa", dateValue).toString();
	
				SimpleDateFormat sdfIn2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				dateValue = sdfIn2.parse(_crewInfo[CRWFields.EndTime]);
				_crewInfo[CRWFields.EndTime] = DateFormat.format("EEEE, MMMM dd, yyyy hh:mm aa", dateValue).toString();
			} catch (Exception ex) {
				// Keep the raw times if they cannot be parsed
			}
	
			TextView txtProject = (TextView) findViewById(R.id.txtProject);
			txtProject.setText(_crewInfo[CRWFields.ProjectID] + " - "
					+ _crewInfo[CRWFields.ProjectName]);
	
			TextView txtDiaryDate = (TextView) findViewById(R.id.txtDiaryDate);
			txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", _selectedDate));
	
	
			// Create the detail tables for each View
			RelativeLayout.LayoutParams params;
	
			_tlEmployees = new TableLayout(this);
			_tlEmployees.setStretchAllColumns(true);
			_tlEmployees.setShrinkAllColumns(true);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			_tlEmployees.setLayoutParams(params);
	
			_tlEquipment = new TableLayout(this);
			_tlEquipment.setStretchAllColumns(true);
			_tlEquipment.setShrinkAllColumns(true);
			_tlEquipment.setLayoutParams(params);
	
			_tlCostCodes = new TableLayout(this);
			_tlCostCodes.setStretchAllColumns(true);
			_tlCostCodes.setShrinkAllColumns(true);
			_tlCostCodes.setLayoutParams(params);
			
			// The pager gets its adapter before the indicator is attached, because the indicator
			// builds its tabs from the pager's adapter.
			_adapter = new CrewDetailPagerAdapter(this, _tlEmployees, _tlEquipment, _tlCostCodes, _crewInfo[CRWFields.ProjectID]);
			_pager = (ViewPager) findViewById(R.id.viewpager);
			_pager.setAdapter(_adapter);
			_indicator = (TabPageIndicator) findViewById(R.id.indicator);
			_indicator.setViewPager(_pager);			
		} catch (Exception ex) {
			Utility.HandleException(this, ex, "initializing crew detail screen", true);
		}
	}

	/**
	 * Builds the visible part of one employee row: a full-width white label reading the second
	 * field, a dash and the first field, tagged with the first field, and a 1dp green line below
	 * it.
	 */
	private void CreateEmployeeRow(RelativeLayout rl, String[] fields) {
		TextView tv = new TextView(this);
		tv.setId(_lastID++);
		tv.setTextColor(Color.WHITE);
		tv.setText(fields[1] + " - " + fields[0]);
		tv.setPadding(5, 0, 0, 0);

		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv.setLayoutParams(tvParams);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setTag(fields[0]);
		rl.addView(tv);

		// The separator is added first and only then given an ID and params; its BELOW rule uses
		// tv's ID, which was set before tv was added.
		TextView sep = new TextView(this);
		rl.addView(sep);

		sep.setId(_lastID++);
		RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Utility.DipToPx(getResources(), 1));
		sepParams.addRule(RelativeLayout.BELOW, tv.getId());
		sep.setBackgroundColor(0xff127312);
		sep.setLayoutParams(sepParams);
	}

	/**
	 * Turns every line of _lstEmployees into a row in _lstEmployeeRows, or one placeholder row
	 * when the array is empty. RefreshDataEmployees must have set the array first; exceptions go
	 * to Utility.HandleException rather than to the caller.
	 */
	private void CreateEmployeeRows() {
		try
		{
			if (_lstEmployees.length > 0) {
				for(String line : _lstEmployees) {
					String[] fields = Utility.SplitString(line);
					TableRow row = new TableRow(this);
					_lstEmployeeRows.add(row);
				
					TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams();
					tableRowParams.rightMargin = 5;
					tableRowParams.bottomMargin = 10;
					row.setLayoutParams(tableRowParams);
				
					RelativeLayout rl = new RelativeLayout(this);
					rl.setId(_lastID++);
					// The first field is stored as the tag of the holder, of the row and of the
					// label inside it.
					rl.setTag(fields[0]);
					row.addView(rl);
					row.setTag(fields[0]);

					CreateEmployeeRow(rl, fields);
				}
			} else {
				// Placeholder row: a wrap-size label with no color set, added to the buffer like a
				// data row so the table still shows one line.
				TableRow row = new TableRow(this);
			
				RelativeLayout rl = new RelativeLayout(this);
				row.addView(rl);
				rl.setId(_lastID++);
			
				TextView tv = new TextView(this);
				tv.setId(_lastID++);
			
				RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tv.setLayoutParams(tvParams);
				tv.setText("No Employees assigned");
				rl.addView(tv);
				_lstEmployeeRows.add(row);
			}
		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "creating employee rows", true);
		}
	}

	/**
	 * Same layout as an employee row, but the label reads the first field, a dash and then the
	 * second.
	 */
	private void CreateEquipmentRow(RelativeLayout rl, String[] fields) {
		TextView tv = new TextView(this);
		tv.setId(_lastID++);
		tv.setTextColor(Color.WHITE);
		tv.setText(fields[0] + " - " + fields[1]);
		tv.setPadding(5, 0, 0, 0);

		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv.setLayoutParams(tvParams);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setTag(fields[0]);
		rl.addView(tv);

		TextView sep = new TextView(this);
		rl.addView(sep);

		sep.setId(_lastID++);
		RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Utility.DipToPx(getResources(), 1));
		sepParams.addRule(RelativeLayout.BELOW, tv.getId());
		sep.setBackgroundColor(0xff127312);
		sep.setLayoutParams(sepParams);
	}

	/**
	 * Mirror of CreateEmployeeRows for equipment, filling _lstEquipmentRows and using its own
	 * placeholder text.
	 */
	private void CreateEquipmentRows() {
		try
		{
			if (_lstEquipment.length > 0) {
				for(String line : _lstEquipment) {
					String[] fields = Utility.SplitString(line);
					TableRow row = new TableRow(this);
					_lstEquipmentRows.add(row);
				
					TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams();
					tableRowParams.rightMargin = 5;
					tableRowParams.bottomMargin = 10;
					row.setLayoutParams(tableRowParams);
				
					RelativeLayout rl = new RelativeLayout(this);
					rl.setId(_lastID++);
					rl.setTag(fields[0]);
					row.addView(rl);
					row.setTag(fields[0]);

					CreateEquipmentRow(rl, fields);
				}
			} else {
				TableRow row = new TableRow(this);
			
				RelativeLayout rl = new RelativeLayout(this);
				row.addView(rl);
				rl.setId(_lastID++);
			
				TextView tv = new TextView(this);
				tv.setId(_lastID++);
			
				RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tv.setLayoutParams(tvParams);
				tv.setText("No Equipment assigned");
				rl.addView(tv);
				_lstEquipmentRows.add(row);
			}				
		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "creating equipment rows", true);
		}
	}

	/**
	 * Builds one cost code block. A green full-width header shows ID and description. Below it,
	 * from right to left, sit a unit box dip175 wide, the scheduled quantity box dip250 wide, and
	 * a label filling the rest from the left edge.
	 */
	private void CreateCostCodeRow(RelativeLayout rl, String[] fields) {
		TextView tv = new TextView(this);
		// first row contains cost code and description
		tv.setId(_lastID++);
		tv.setTextColor(Color.WHITE);
		tv.setText(fields[CCDFields.CostCodeID] + " - "
				+ fields[CCDFields.CostCodeDescription]);
		tv.setPadding(5, 0, 0, 0);

		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv.setLayoutParams(tvParams);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setBackgroundColor(0xff127312);
		rl.addView(tv);  // FIRST = Cost Code Description

		TextView tvQuantity = new TextView(this);
		tvQuantity.setId(_lastID++);
		tvQuantity.setText(fields[CCDFields.Unit]);
		tvQuantity.setTextColor(0xff000000);

		// The fixed-width boxes anchored on the right leave the label to take the space between
		// the left edge and the quantity box.
		RelativeLayout.LayoutParams tvQuantityParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip175),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvQuantityParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvQuantityParams.addRule(RelativeLayout.BELOW, tv.getId());
		tvQuantityParams.topMargin = 5;
		tvQuantity.setLayoutParams(tvQuantityParams);
		tvQuantity.setBackgroundResource(android.R.drawable.editbox_background);
		tvQuantity.setGravity(Gravity.CENTER_VERTICAL);
		rl.addView(tvQuantity);  // SECOND = UNIT
		
		// Non-numeric quantity text shows as 0.00; a numeric value such as 12.5 shows as 12.50.
		double dblScheduled = 0;
		if (Utility.isNumeric(fields[CCDFields.ScheduledQuantity]))
			dblScheduled = Double.valueOf(fields[CCDFields.ScheduledQuantity]);

		TextView tvQuantityEntered = new TextView(this);
		tvQuantityEntered.setId(_lastID++);
		tvQuantityEntered.setText(_dec.format(dblScheduled));
		tvQuantityEntered.setTextColor(0xff000000);
		tvQuantityEntered.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams tvQuantityEnteredParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip250),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvQuantityEnteredParams.addRule(RelativeLayout.LEFT_OF,
				tvQuantity.getId());
		tvQuantityEnteredParams.addRule(RelativeLayout.BELOW, tv.getId());
		tvQuantityEnteredParams.topMargin = 5;
		tvQuantityEntered.setLayoutParams(tvQuantityEnteredParams);
		tvQuantityEntered.setBackgroundResource(android.R.drawable.editbox_background);
		rl.addView(tvQuantityEntered); // THIRD = SCHEDULED QUANTITY VALUE

		TextView tvEnteredLabel = new TextView(this);
		tvEnteredLabel.setId(_lastID++);
		tvEnteredLabel.setPadding(0, 5, 0, 0);

		RelativeLayout.LayoutParams tvEnteredLabelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvEnteredLabelParams.addRule(RelativeLayout.BELOW, tv.getId());
		tvEnteredLabelParams.addRule(RelativeLayout.LEFT_OF,
				tvQuantityEntered.getId());
		tvEnteredLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvEnteredLabelParams.topMargin = 5;
		tvEnteredLabel.setLayoutParams(tvEnteredLabelParams);
		tvEnteredLabel.setGravity(Gravity.CENTER_VERTICAL);
		tvEnteredLabel.setText("Scheduled Quantity: ");

		rl.addView(tvEnteredLabel);  // FOURTH = LABEL
	}
	
	/**
	 * Like the other row builders, but rows and holders get no tag and each line goes through
	 * CreateCostCodeRow.
	 */
	private void CreateCostCodeRows() {
		try
		{
			if (_lstCostCodes.length > 0) {
				for(String line : _lstCostCodes) {
					String[] fields = Utility.SplitString(line);
					TableRow row = new TableRow(this);
					_lstCostCodeRows.add(row);
				
					TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams();
					tableRowParams.rightMargin = 5;
					tableRowParams.bottomMargin = 10;
					row.setLayoutParams(tableRowParams);
				
					RelativeLayout rl = new RelativeLayout(this);
					rl.setId(_lastID++);
					row.addView(rl);

					CreateCostCodeRow(rl, fields);
				}
			} else {
				TableRow row = new TableRow(this);
			
				RelativeLayout rl = new RelativeLayout(this);
				row.addView(rl);
				rl.setId(_lastID++);
			
				TextView tv = new TextView(this);
				tv.setId(_lastID++);
			
				RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tv.setLayoutParams(tvParams);
				tv.setText("No Cost Codes assigned");
				rl.addView(tv);
				_lstCostCodeRows.add(row);
			}				
		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "creating cost code rows", true);
		}	
	}
	
	/**
	 * Reloads employees for the schedule's own unique ID and rebuilds the rows, then swaps them
	 * into the table. It sets tab 0 to a count such as Employees (3) and enables the add button
	 * only when there is at least one employee. Clearing the buffer after the copy stops the next
	 * refresh from adding the old rows again; the placeholder row still counts as zero.
	 */
	public void RefreshDataEmployees()	{
		_lstEmployees = new FMPDatabase(this).PopulateCrewScheduleEmployees(_crewInfo[CRWFields.UniqueID]);
		CreateEmployeeRows();
		_tlEmployees.removeAllViews();
		_indicator.SetTabTitle(0, "Employees (" + Utility.IntToString(_lstEmployees.length) + ")");
		for(TableRow tr : _lstEmployeeRows) {
			_tlEmployees.addView(tr);
		}
		((Button)_adapter._viewListEmployees.findViewById(R.id.btnAddToTimeCard)).setEnabled(_lstEmployees.length > 0);
		_lstEmployeeRows.clear();
	}
	
	/**
	 * Same sequence for equipment, writing tab 1 and the equipment page's button.
	 */
	public void RefreshDataEquipment()	{
		_lstEquipment = new FMPDatabase(this).PopulateCrewScheduleEquipment(_crewInfo[CRWFields.UniqueID]);
		CreateEquipmentRows();
		_tlEquipment.removeAllViews();
		_indicator.SetTabTitle(1, "Equipment (" + Utility.IntToString(_lstEquipment.length) + ")");
		for(TableRow tr : _lstEquipmentRows) {
			_tlEquipment.addView(tr);
		}		
		((Button)_adapter._viewListEquipment.findViewById(R.id.btnAddToTimeCard)).setEnabled(_lstEquipment.length > 0);
		_lstEquipmentRows.clear();
	}
	
	/**
	 * Same sequence for cost codes, writing tab 2 and the cost code page's button.
	 */
	public void RefreshDataCostCodes()	{
		_lstCostCodes = new FMPDatabase(this).PopulateCrewScheduleCostCodes(_crewInfo[CRWFields.UniqueID]);
		CreateCostCodeRows();
		_tlCostCodes.removeAllViews();
		_indicator.SetTabTitle(2, "Cost Codes (" + Utility.IntToString(_lstCostCodes.length) + ")");
		for(TableRow tr : _lstCostCodeRows) {
			_tlCostCodes.addView(tr);
		}		
		((Button)_adapter._viewListCostCodes.findViewById(R.id.btnAddToTimeCard)).setEnabled(_lstCostCodes.length > 0);
		_lstCostCodeRows.clear();
	}
	
	/**
	 * Fills the schedule page from the crew record and the project record, but only when the
	 * project record has at least eight fields, as indices 2 to 6 are read; otherwise the page is
	 * left as it is.
	 */
	public void RefreshDataSchedule() {
		FMPDatabase fmpdatabase = new FMPDatabase(this);		
		String[] projectInfo = fmpdatabase.PopulateProjectInfo(_crewInfo[CRWFields.ProjectID]);
		if (projectInfo != null && projectInfo.length >= 8) {			
			View viewScheduleInformation = _adapter._viewScheduleInformation;
			
			((TextView)viewScheduleInformation.findViewById(R.id.txtStart)).setText(_crewInfo[CRWFields.StartTime]);
			((TextView)viewScheduleInformation.findViewById(R.id.txtEnd)).setText(_crewInfo[CRWFields.EndTime]);
			((TextView)viewScheduleInformation.findViewById(R.id.address1)).setText(projectInfo[2]);
			((TextView)viewScheduleInformation.findViewById(R.id.address2)).setText(projectInfo[3] + " " + projectInfo[4] + ", " + projectInfo[5]);
			((TextView)viewScheduleInformation.findViewById(R.id.phone)).setText(projectInfo[6]);
			((TextView)viewScheduleInformation.findViewById(R.id.notes)).setText(_crewInfo[CRWFields.Description]);
						
			// The call button becomes INVISIBLE, keeping its space, when the device has no
			// telephony or the app lacks CALL_PHONE.
			if (!Utility.HasTelephony(this) || (getPackageManager().checkPermission("android.permission.CALL_PHONE",getPackageName()) != PackageManager.PERMISSION_GRANTED))
				((Button)viewScheduleInformation.findViewById(R.id.callphone)).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Dials the phone number shown on the schedule page with ACTION_CALL; without CALL_PHONE it
	 * returns quietly, since ACTION_CALL needs that permission.
	 */
	public void onClickCallPhone(View v) {
		if (getPackageManager().checkPermission("android.permission.CALL_PHONE",getPackageName()) != PackageManager.PERMISSION_GRANTED)
			return;

		TextView tv = (TextView) findViewById(R.id.phone);
		String uri = "tel:" + tv.getText().toString().trim();
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
		startActivity(intent);
	}
	
	/**
	 * Joins the two address lines into one map query, with a plus for every space and between the
	 * lines; for example, A B and C D give A+B+C+D. It then opens a geo: URI. Uri.encode leaves
	 * the plus signs unescaped because plus is passed as allowed, while other characters are
	 * percent-encoded.
	 */
	public void onClickMapAddress(View v) {
		String address = "";
		TextView tv = (TextView) findViewById(R.id.address1);
		if (!tv.getText().toString().trim().equals("")) {
			address += tv.getText().toString().trim().replace(" ", "+");
		}
		tv = (TextView) findViewById(R.id.address2);
		if (!tv.getText().toString().trim().equals("")) {
			// The joining plus is added only when line one contributed text.
			if (!IsEmptyString(address))
				address += "+";
			address += tv.getText().toString().trim().replace(" ", "+");
		}

		String uri = "geo:0,0?q=" + Uri.encode(address, "+");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(intent);
	}

    /**
     * Treats the empty string, a lone underscore and an unfilled phone mask as empty.
     */
    private boolean IsEmptyString(String s) {

        return (s.equals("") || s.equals("_") || s.equals("(   )    -"));
    }	
	
	/**
	 * Handles the add button on any of the three list pages and ignores the click when
	 * Utility.AllowClick returns false. It builds the diary ID from the project ID, the date as
	 * MMddyyyy and the foreman ID. It refuses if that diary already shows a transfer, checks the
	 * date range, and finally picks the confirmation by the button's parent page.
	 */
	public void onClickAddToTimeCard(final View v) {
     if (!Utility.AllowClick())
    	 return;
     
     final String dailyDiaryID = _crewInfo[CRWFields.ProjectID] + DateFormat.format("MMddyyyy", _selectedDate) + _foremanID;
     
     FMPDatabase fmpdatabase = new FMPDatabase(this);
     String dailyDiary = fmpdatabase.PopulateDailyDiary(dailyDiaryID);
     String[] dailyDiaryFields = null;
     // For an empty result the fields stay null and the transfer check below is skipped.
     if (!dailyDiary.equals(""))
         dailyDiaryFields = Utility.SplitString(dailyDiary);
 
     // Items already transferred for this day cannot be overwritten from the schedule
     if (dailyDiaryFields != null && (dailyDiaryFields[1].equals("1") || dailyDiaryFields[2].equals("1"))) {
         // Field 1 or field 2 equal to 1 blocks the copy, whichever page's button was pressed.
         Toast.makeText(this, "Items have already been transferred for this day and cannot be overwritten from the schedule.", Toast.LENGTH_LONG).show();
         return;
     }
     
     // Add maximum future days to today's date
     Calendar calendar = Calendar.getInstance();
     // Clearing the time makes the limit midnight today plus _maxFutureDays. With 7, a date 7 days
     // ahead passes and one 8 days ahead is rejected, since _selectedDate is itself a midnight.
     calendar.set(Calendar.HOUR_OF_DAY, 0);
     calendar.set(Calendar.MINUTE, 0);
     calendar.set(Calendar.SECOND, 0);
     calendar.set(Calendar.MILLISECOND, 0);
     calendar.add(Calendar.DATE, _maxFutureDays);
     Date dateMax = calendar.getTime();
     
     // Default project start date to a minimum date value
     calendar.set(2000, 1, 1);
     // If looking up the project start date throws, the fallback set just above stays as the lower
     // bound; Calendar months count from zero, so its month argument 1 is the second month.
     try
     {
    	 calendar.setTime(fmpdatabase.GetProjectStartDate(_crewInfo[CRWFields.ProjectID]));     
     }
     catch(Exception ex) {
    	 // Use default Min Date
     }
     Date dateMin = calendar.getTime();
     
     // Set date from _selectedDate
     calendar.setTime(_selectedDate);
     
     // Both bounds are inclusive: a date equal to dateMax or dateMin passes.
     if (calendar.getTime().after(dateMax)) {
       Toast.makeText(this, "Date cannot be set to more than " + Utility.IntToString(_maxFutureDays) + " days in the future.", Toast.LENGTH_LONG).show();
       return;
     }
     else if (calendar.getTime().before(dateMin)) {
        Toast.makeText(this, "Date cannot be set before the project start date.", Toast.LENGTH_LONG).show();
        return;
     }
     
		// The button's direct parent decides which page was used; if it matches none, nothing
		// happens. When the time card already holds rows for this diary, the same Yes action is
		// offered as an overwrite instead of an add.
		if (v.getParent() == _adapter._viewListEmployees) {
			String title = "Add scheduled Employees to Time Card";
			String msg = "Do you want to add the scheduled Employees to the time card?";
			if (fmpdatabase.TableHasDiaryData(dailyDiaryID, "TimeCardEmployees")) {
				title = "Delete existing Employees and time";
				msg = "Do you want to overwrite the existing Employees and time?";
			}

			// Only Yes has a listener; it vibrates and starts the copy.
			Utility.ShowAlert(this, title, msg, "Yes", "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Utility.Vibrate(CrewDetail.this);
					AddScheduledEmployees(dailyDiaryID);
				}} ,
				null);
		}
		else if (v.getParent() == _adapter._viewListEquipment) {
			String title = "Add scheduled Equipment to Time Card";
			String msg = "Do you want to add the scheduled Equipment to the time card?";
			if (fmpdatabase.TableHasDiaryData(dailyDiaryID, "TimeCardEquipment")) {
				title = "Delete existing Equipment and time";
				msg = "Do you want to overwrite the existing Equipment and time?";
			}

			Utility.ShowAlert(this, title, msg, "Yes", "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Utility.Vibrate(CrewDetail.this);
					AddScheduledEquipment(dailyDiaryID);
				}} ,
				null);
		}
		else if (v.getParent() == _adapter._viewListCostCodes) {
			String title = "Add scheduled Cost Codes to Time Card";
			String msg = "Do you want to add the scheduled Cost Codes to the time card?";
			// Cost codes count as existing data if either the time card cost codes or the quantity
			// entries have rows for the diary.
			if (fmpdatabase.TableHasDiaryData(dailyDiaryID, "TimeCardCostCodes") ||
				fmpdatabase.TableHasDiaryData(dailyDiaryID, "QuantityEntries")) {
				title = "Delete existing Cost Codes";
				msg = "Do you want to overwrite the existing Cost Codes and time on the Time Card and Quantity Entries?";
			}

			Utility.ShowAlert(this, title, msg, "Yes", "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Utility.Vibrate(CrewDetail.this);
					AddScheduledCostCodes(dailyDiaryID);
				}} ,
				null);
		}
	}

	/**
	 * Closes and forgets the progress dialog when a worker sends its empty message; all three copy
	 * methods share it.
	 */
	private SafeHandler handlerAddFromSchedule = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			if (_pd != null)
			{
				_pd.dismiss();
				_pd = null;
			}
		}
	};

	/**
	 * Shows the progress dialog unless one is already up, then copies the scheduled employees on a
	 * new thread and signals the handler when done.
	 */
	private void AddScheduledEmployees(final String dailyDiaryID) {
		if (_pd == null)
			_pd = ProgressDialog.show(CrewDetail.this, "Loading..", "Adding Employees from the Schedule", true, false);

		new Thread(new Runnable() {
			public void run() {
				// Gives the worker thread a Looper, which Android requires before a Handler or
				// Toast is created on that thread.
				Looper.prepare();
				new FMPDatabase(CrewDetail.this).AddScheduledEmployees(_selectedDate, dailyDiaryID, _crewUniqueID);
				handlerAddFromSchedule.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Equipment version of the same worker pattern.
	 */
	private void AddScheduledEquipment(final String dailyDiaryID) {
		if (_pd == null)
			_pd = ProgressDialog.show(CrewDetail.this, "Loading..", "Adding Equipment from the Schedule", true, false);

		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				new FMPDatabase(CrewDetail.this).AddScheduledEquipment(_selectedDate, dailyDiaryID, _crewUniqueID);
				handlerAddFromSchedule.sendEmptyMessage(0);
			}
		}).start();		
	}
	
	/**
	 * Cost code version; the finally sends the completion message even when the copy throws, so
	 * the dialog is still dismissed.
	 */
	private void AddScheduledCostCodes(final String dailyDiaryID) {
		if (_pd == null)
			_pd = ProgressDialog.show(CrewDetail.this, "Loading..", "Adding Cost Codes from the Schedule", true, false);

		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try
				{
					new FMPDatabase(CrewDetail.this).AddScheduledCostCodes(_selectedDate, dailyDiaryID, _crewUniqueID);
				}
				finally {
					handlerAddFromSchedule.sendEmptyMessage(0);
				}
			}
		}).start();		
	}
}
