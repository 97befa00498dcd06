package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * Shows and edits one foreman's maintenance time card for a single day. Each employee gets a block
 * with hours per work order or project cost code. The card shows per-employee and grand totals,
 * and its edit controls are locked once the card is transferred.
 */
public class MaintenanceTime extends Activity implements View.OnClickListener{
	
	LinearLayout maintenanceTimeDataLinearLayout;
	ArrayList<RelativeLayout> maintenanceTimesRelativeLayoutArrayList = new ArrayList<>();
	ArrayList<String[]> selectedEmployees = new ArrayList<>();
	ArrayList<String> selectedWorkOrders = new ArrayList<>();
	ArrayList<String[]> maintenanceTimeCardData = new ArrayList<>();
	private String foremanID = "";
	private String projectID = "";
	private Calendar calendar = Calendar.getInstance();
	private String diaryDate = "";
	private String diaryDateString = "";
	private boolean isTransferred = false;
	private String transferredOn = "";
	/**
	 * Request codes for onActivityResult; each must be distinct, or results would be dispatched to
	 * the wrong case.
	 */
	private final int SELECT_EMPLOYEES = 1111111;
	private final int SELECT_PROJECT = 2222222;
	private final int SELECT_COST_CODES = 3333333;
	private final int SELECT_WORK_ORDERS = 4444444;
	private final int EDIT_TIME = 5555555;
	private final int EDIT_NOTE = 6666666;
	private final int EDIT_MILEAGE = 7777777;
	private final int SELECT_EQUIPMENT = 8888888;
	private final int SELECT_WORK_CLASSIFICATION = 9999999;
	private final int SIGN_TIME_CARD = 123456789;
	private int lastID = 0;
	private double totalRegularTimeTotal = 0;
	private double totalOverTimeTotal = 0;
	private double totalDoubleTimeTotal = 0;
	protected ProgressDialog checkForUpdatesProgressDialog = null;
	private boolean _updatesAvailable = false;
	private String[] _checkForUpdatesNotifications = null;

	public MaintenanceTime(Calendar c) {
		this.calendar = c;
	}
	
	public MaintenanceTime() {
		this.calendar.setTime(new Date()); //set it to the current date
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// foremanID is the signed-in employee id from the global settings; an empty value is used
		// as is.
		foremanID = Utility.GlobalSettings(this).getString("EmployeeID", "");
		
		Bundle extras = getIntent().getExtras();        
        if (extras != null) {
        	int year = extras.getInt("year");
        	int month = extras.getInt("month");
        	int day = extras.getInt("day");
        	  
	        // The month value goes straight into Calendar.set, so it is zero-based, with January
	        // as 0.
	        calendar.set(year, month, day);
        }
        
        // Clearing the time of day leaves the calendar at midnight, so both date strings below
        // describe the day alone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);        
        
        // diaryDate is the key for every database lookup on this card; diaryDateString is only
        // shown to the user.
        diaryDate = String.valueOf(DateFormat.format("yyyy-MM-dd", calendar.getTime()));
        diaryDateString = String.valueOf(DateFormat.format("EEEE, MMMM dd, yyyy", calendar.getTime()));

		setContentView(R.layout.maintenancetime);		
		
		Draw();
	}
		
	@Override
    public void onPause() {
        super.onPause();
	}

    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
	
	private void Draw(){
		
		// The list is rebuilt on every redraw. It holds each entry layout in screen order,
		// employee by employee, and drives Prev and Next in the time editor.
		maintenanceTimesRelativeLayoutArrayList = new ArrayList<>();
		
		maintenanceTimeDataLinearLayout = findViewById(R.id.maintenanceTimeDataLinearLayout);
		maintenanceTimeDataLinearLayout.removeAllViews();
		
		((TextView)findViewById(R.id.diaryDateValueTextView)).setText(diaryDateString);		
		
		// CreateEmployeeRow adds into these three grand totals, so they must be zeroed before the
		// employee loop and read only after it.
		totalRegularTimeTotal = 0;
		totalOverTimeTotal = 0;
		totalDoubleTimeTotal = 0;
		
		try{
			
			FMPDatabase db = new FMPDatabase(this);
			
			selectedEmployees = db.GetMaintenanceTimeCardEmployees(diaryDate, foremanID);
			selectedWorkOrders = db.GetMaintenanceTimeCardWorkOrders(diaryDate, foremanID);
			maintenanceTimeCardData = db.GetMaintenanceTimeCardData(diaryDate, foremanID);
			
			if (!selectedEmployees.isEmpty()){
				
				for (String[] maintenanceTimeSelectedEmployeesArray : selectedEmployees){
					
					TableRow row= new TableRow(this);
			        TableLayout.LayoutParams tlp = new TableLayout.LayoutParams();
			        tlp.rightMargin = 5;
			        tlp.bottomMargin = 10;
			        row.setLayoutParams(tlp);
					
					RelativeLayout maintenanceTimeRelativeLayout = new RelativeLayout(this);
					// Ids come from a counter that keeps rising across redraws. This keeps the
					// BELOW, LEFT_OF and RIGHT_OF rules inside each RelativeLayout pointing at
					// distinct views.
					maintenanceTimeRelativeLayout.setId(lastID++);
					maintenanceTimeRelativeLayout.setTag(maintenanceTimeSelectedEmployeesArray[0]);
					row.addView(maintenanceTimeRelativeLayout);	
					row.setTag(maintenanceTimeSelectedEmployeesArray[0]);
					
					CreateEmployeeRow(maintenanceTimeRelativeLayout, maintenanceTimeSelectedEmployeesArray);
					
					maintenanceTimeDataLinearLayout.addView(row);
				}
				
				// The grand total row is built after all employee rows, once the totals are
				// complete. With no employees, nothing is drawn, not even a zero total.
				TableRow row= new TableRow(this);
			    TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(); 
			    tlp.rightMargin = 5;
			    tlp.bottomMargin = 10;
			    row.setLayoutParams(tlp);
				
				RelativeLayout maintenanceTimeRelativeLayout = new RelativeLayout(this);
				maintenanceTimeRelativeLayout.setId(lastID++);
				row.addView(maintenanceTimeRelativeLayout);			
				
				TextView divider = new TextView(this);
				maintenanceTimeRelativeLayout.addView(divider);
				divider.setId(lastID++);
				RelativeLayout.LayoutParams dividerParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.DipToPx(getResources(), 1));
				divider.setBackgroundColor(Color.parseColor("#127312"));
				divider.setLayoutParams(dividerParams);
				
				TextView totalHours = new TextView(this);
				totalHours.setId(lastID++);
				totalHours.setText(Utility.FormatHours(totalRegularTimeTotal, totalOverTimeTotal, totalDoubleTimeTotal));
				totalHours.setTextColor(Color.BLACK);
				RelativeLayout.LayoutParams totalHoursParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip260), RelativeLayout.LayoutParams.WRAP_CONTENT);
				totalHoursParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				totalHoursParams.addRule(RelativeLayout.BELOW, divider.getId());
				totalHours.setLayoutParams(totalHoursParams);
				totalHours.setBackgroundResource(android.R.drawable.editbox_background);
				totalHours.setGravity(Gravity.RIGHT);
				maintenanceTimeRelativeLayout.addView(totalHours);				
				
				TextView grandTotalLabel = new TextView(this);
				grandTotalLabel.setId(lastID++);
				grandTotalLabel.setPadding(10,Utility.DipToPx(getResources(), 5), 0, 10);
				RelativeLayout.LayoutParams grandTotalLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				grandTotalLabelParams.addRule(RelativeLayout.BELOW, divider.getId());
				grandTotalLabelParams.addRule(RelativeLayout.LEFT_OF, totalHours.getId());		
				grandTotalLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				grandTotalLabel.setLayoutParams(grandTotalLabelParams);
				grandTotalLabel.setGravity(Gravity.CENTER_VERTICAL);
				grandTotalLabel.setText("Grand Total Hours: ");
				maintenanceTimeRelativeLayout.addView(grandTotalLabel);
				
				maintenanceTimeDataLinearLayout.addView(row);
			}
		}catch(Exception c){
			Utility.HandleException(this, c, "drawing maintenance time card", true);			
		}
		
		// isTransferred is set while the entry rows are built, so the transfer and un-transmit
		// buttons can only be chosen after the drawing above.
		LinearLayout bottomButtonsLinearLayout = findViewById(R.id.bottomButtonsLinearLayout);
		LinearLayout transferredOnLinearLayout = findViewById(R.id.transmittedOnLinearLayout);
		TextView transferredOnValueTextView = findViewById(R.id.transmittedOnValueTextView);
		Button transferButton = findViewById(R.id.transferButton);
		Button untransmitButton = findViewById(R.id.untransmitButton);
		
		if (isTransferred){
			bottomButtonsLinearLayout.setVisibility(View.GONE);
			transferredOnLinearLayout.setVisibility(View.VISIBLE);
			transferredOnValueTextView.setText(transferredOn);
			
			transferButton.setVisibility(View.GONE);
			untransmitButton.setVisibility(View.VISIBLE);
		}else{
			bottomButtonsLinearLayout.setVisibility(View.VISIBLE);
			transferredOnLinearLayout.setVisibility(View.GONE);
			
			transferButton.setVisibility(View.VISIBLE);
			untransmitButton.setVisibility(View.GONE);
		}
	}
	
	private void CreateEmployeeRow(RelativeLayout maintenanceTimeRelativeLayout, String[] maintenanceTimeSelectedEmployeesArray){
		
		try{
			
			FMPDatabase db = new FMPDatabase(this);
			
			RelativeLayout.LayoutParams labelParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			TextView employeeNameLabel = new TextView(this);
			employeeNameLabel.setId(lastID++);
			employeeNameLabel.setBackgroundColor(Color.parseColor("#127312"));
			employeeNameLabel.setTextColor(Color.WHITE);
			// The label shows elements 1 and 2, then element 0 after a tilde. Element 0 is also
			// the id used for every lookup of this employee.
			employeeNameLabel.setText(String.format("%s %s ~ %s", maintenanceTimeSelectedEmployeesArray[1], maintenanceTimeSelectedEmployeesArray[2], maintenanceTimeSelectedEmployeesArray[0]));
			employeeNameLabel.setPadding(5, 0, 0, 0);
			labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			employeeNameLabel.setLayoutParams(labelParams);
			employeeNameLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			employeeNameLabel.setTag(maintenanceTimeSelectedEmployeesArray[0]);			
			// The name label must stay the first child of the employee layout, because onClick and
			// the Prev/Next handling read it with getChildAt(0).
			maintenanceTimeRelativeLayout.addView(employeeNameLabel);
			
			LinearLayout timeRowsLinearLayout = new LinearLayout(this);
			timeRowsLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			timeRowsLinearLayout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams userRowsLinearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			userRowsLinearLayoutParams.addRule(RelativeLayout.BELOW, employeeNameLabel.getId());
			timeRowsLinearLayout.setWeightSum(100);
			timeRowsLinearLayout.setLayoutParams(userRowsLinearLayoutParams);			
			timeRowsLinearLayout.requestLayout();
			
			String[] maintenanceEmployeeTimeEntry = null;
			double regularTime = 0;
			double overTime = 0;
			double doubleTime = 0;
			
			// Every employee gets one entry per time card data item, looked up by date, employee
			// id and item id. The last entry fetched is reused below for the employee's work
			// class, equipment, mileage, per diem and notes.
			for (String[] maintenanceTimeCardDataArray : maintenanceTimeCardData){
			
				maintenanceEmployeeTimeEntry = db.GetMaintenanceEmployeeTimeEntriesData(diaryDate, maintenanceTimeSelectedEmployeesArray[0], maintenanceTimeCardDataArray[0]);

				//See if the time card has been transferred.
				if (maintenanceEmployeeTimeEntry[9] != null && !"".equals(maintenanceEmployeeTimeEntry[9])){
					isTransferred = true;
					transferredOn = maintenanceEmployeeTimeEntry[9];
				}
				
				// A value that fails to parse, including null, is replaced with "0" in the entry
				// array. The per-employee sums and the hours text below then parse it again
				// without throwing.
				try{totalRegularTimeTotal += Double.parseDouble(maintenanceEmployeeTimeEntry[1]);}catch(Exception ex){maintenanceEmployeeTimeEntry[1] = "0";}
				try{totalOverTimeTotal += Double.parseDouble(maintenanceEmployeeTimeEntry[2]);}catch(Exception ex){maintenanceEmployeeTimeEntry[2] = "0";}
				try{totalDoubleTimeTotal += Double.parseDouble(maintenanceEmployeeTimeEntry[3]);}catch(Exception ex){maintenanceEmployeeTimeEntry[3] = "0";}
				// These per-employee sums run after the fallbacks above, so they cannot fail on
				// the same value.
				regularTime += Double.parseDouble(maintenanceEmployeeTimeEntry[1]);
				overTime += Double.parseDouble(maintenanceEmployeeTimeEntry[2]);
				doubleTime += Double.parseDouble(maintenanceEmployeeTimeEntry[3]);				
				
				RelativeLayout maintenanceEmployeeTimeEntryRelativeLayout = new RelativeLayout(this);
				maintenanceEmployeeTimeEntryRelativeLayout.setId(lastID++);
				maintenanceEmployeeTimeEntryRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				// The entry id is the tag on the entry layout and its children, so click handlers
				// and editor results can find the database row.
				maintenanceEmployeeTimeEntryRelativeLayout.setTag(maintenanceEmployeeTimeEntry[0]);
				
				ShapeDrawable recShapeDrawable = new ShapeDrawable(); 
				Paint paint = recShapeDrawable.getPaint(); 
				paint.setColor(Color.GRAY); 
				paint.setStyle(Paint.Style.STROKE); 
				paint.setStrokeWidth(5); 
				
				maintenanceEmployeeTimeEntryRelativeLayout.setBackgroundDrawable(recShapeDrawable);
		        
				TextView totalHours = new TextView(this);
				totalHours.setId(lastID++);
				totalHours.setText(Utility.FormatHours(Double.parseDouble(maintenanceEmployeeTimeEntry[1]), Double.parseDouble(maintenanceEmployeeTimeEntry[2]), Double.parseDouble(maintenanceEmployeeTimeEntry[3])));
				
				if (!isTransferred){
					totalHours.setTextColor(Color.BLUE);
				}else{
					totalHours.setTextColor(Color.BLACK);
				}
				
				RelativeLayout.LayoutParams totalHoursParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip200), RelativeLayout.LayoutParams.MATCH_PARENT);
				totalHoursParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				totalHoursParams.addRule(RelativeLayout.BELOW, employeeNameLabel.getId());
				totalHoursParams.setMargins(5, 0, 5, 0);
				totalHours.setLayoutParams(totalHoursParams);
				totalHours.setBackgroundResource(android.R.drawable.editbox_background);
				totalHours.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				totalHours.setTag(maintenanceEmployeeTimeEntry[0]);
				
				// The hours view must be added first and the label second, because onClick and the
				// Prev/Next handling read them as children 0 and 1.
				maintenanceEmployeeTimeEntryRelativeLayout.addView(totalHours);
				
				TextView totalHoursLabel = new TextView(this);
				totalHoursLabel.setId(lastID++);
				totalHoursLabel.setPadding(10,5, 0, 0);
				RelativeLayout.LayoutParams totalLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				totalLabelParams.addRule(RelativeLayout.BELOW, employeeNameLabel.getId());
				totalLabelParams.addRule(RelativeLayout.LEFT_OF, totalHours.getId());
				totalLabelParams.setMargins(5, 0, 5, 0);
				totalHoursLabel.setLayoutParams(totalLabelParams);
				totalHoursLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				
				// Only items typed WorkOrder or ProjectCC get label text; any other type leaves
				// the label blank.
				if ("WorkOrder".equalsIgnoreCase(maintenanceTimeCardDataArray[1])){
					totalHoursLabel.setText(String.format("WO# %s\n%s - %s\n%s", maintenanceTimeCardDataArray[2], maintenanceTimeCardDataArray[3], maintenanceTimeCardDataArray[4],maintenanceTimeCardDataArray[5]));
				}else if ("ProjectCC".equalsIgnoreCase(maintenanceTimeCardDataArray[1])){
					totalHoursLabel.setText(String.format("PRJ: %s\n%s - %s\n%s", maintenanceTimeCardDataArray[2], maintenanceTimeCardDataArray[3], maintenanceTimeCardDataArray[4],maintenanceTimeCardDataArray[5]));
				}
				
				totalHoursLabel.setTag(maintenanceEmployeeTimeEntry[0]);				
				maintenanceEmployeeTimeEntryRelativeLayout.addView(totalHoursLabel);
				
				totalHours.setOnClickListener(this);
				totalHoursLabel.setOnClickListener(this);				
				
				maintenanceTimesRelativeLayoutArrayList.add(maintenanceEmployeeTimeEntryRelativeLayout);
				
				timeRowsLinearLayout.addView(maintenanceEmployeeTimeEntryRelativeLayout);
			}		
			
			maintenanceTimeRelativeLayout.addView(timeRowsLinearLayout);
			
			RelativeLayout totalRowRelativeLayout = null;
			// When the card has no work orders or project cost codes, no entry is fetched. The
			// employee then gets only a name bar, with no totals row.
			if (maintenanceEmployeeTimeEntry != null){
				
				totalRowRelativeLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams totalRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				totalRowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				totalRowParams.addRule(RelativeLayout.BELOW, timeRowsLinearLayout.getId());
				totalRowRelativeLayout.setLayoutParams(totalRowParams);
				
				TextView userTotalSeparator = new TextView(this);
				userTotalSeparator.setId(lastID++);
				RelativeLayout.LayoutParams userTotalSeparatorParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dip10));
				userTotalSeparatorParams.rightMargin = 5;
				userTotalSeparator.setBackgroundColor(Color.parseColor("#127312"));
				userTotalSeparator.setLayoutParams(userTotalSeparatorParams);
				totalRowRelativeLayout.addView(userTotalSeparator);
				
				TextView userTotalHours = new TextView(this);
				userTotalHours.setId(lastID++);
				userTotalHours.setText(Utility.FormatHours(regularTime, overTime, doubleTime));
				userTotalHours.setTextColor(Color.BLACK);
				RelativeLayout.LayoutParams userHoursParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip260), RelativeLayout.LayoutParams.WRAP_CONTENT);
				userHoursParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				userHoursParams.addRule(RelativeLayout.BELOW, userTotalSeparator.getId());
				userTotalHours.setLayoutParams(userHoursParams);
				userTotalHours.setBackgroundResource(android.R.drawable.editbox_background);
				userTotalHours.setGravity(Gravity.RIGHT);
				totalRowRelativeLayout.addView(userTotalHours);				
				
				TextView totalLabel = new TextView(this);
				totalLabel.setId(lastID++);
				totalLabel.setPadding(10,Utility.DipToPx(getResources(), 5), 0, 10);
				RelativeLayout.LayoutParams totalLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				totalLabelParams.addRule(RelativeLayout.BELOW, userTotalSeparator.getId());
				totalLabelParams.addRule(RelativeLayout.LEFT_OF, userTotalHours.getId());		
				totalLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				totalLabel.setLayoutParams(totalLabelParams);
				totalLabel.setGravity(Gravity.CENTER_VERTICAL);
				totalLabel.setText("Total Hours: ");
				totalRowRelativeLayout.addView(totalLabel);
				
				TextView workClassification = new TextView(this);
				workClassification.setId(lastID++);
				workClassification.setText(db.PopulateWorkClassDescription(maintenanceEmployeeTimeEntry[4]));
				if (!isTransferred){
					workClassification.setTextColor(Color.BLUE);
				}else{
					workClassification.setTextColor(Color.BLACK);
				}
				RelativeLayout.LayoutParams workClassificationParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip500), RelativeLayout.LayoutParams.WRAP_CONTENT);
				workClassificationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				workClassificationParams.addRule(RelativeLayout.BELOW, userTotalHours.getId());
				workClassification.setLayoutParams(workClassificationParams);
				workClassification.setBackgroundResource(android.R.drawable.editbox_background);
				workClassification.setGravity(Gravity.RIGHT);
				workClassification.setTag(maintenanceEmployeeTimeEntry[0]);
				totalRowRelativeLayout.addView(workClassification);
				
				TextView workClassificationLabel= new TextView(this);
				workClassificationLabel.setId(lastID++);
				workClassificationLabel.setPadding(10,Utility.DipToPx(getResources(), 5), 0, 10);
				RelativeLayout.LayoutParams workClassificationLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				workClassificationLabelParams.addRule(RelativeLayout.BELOW, userTotalHours.getId());
				workClassificationLabelParams.addRule(RelativeLayout.LEFT_OF, workClassification.getId());		
				workClassificationLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				workClassificationLabel.setLayoutParams(workClassificationLabelParams);
				workClassificationLabel.setGravity(Gravity.CENTER_VERTICAL);
				workClassificationLabel.setText(getResources().getString(R.string.lblWorkClassification));
				workClassificationLabel.setTag(maintenanceEmployeeTimeEntry[0]);
				totalRowRelativeLayout.addView(workClassificationLabel);				
				
				TextView equipment = new TextView(this);
				equipment.setId(lastID++);
				equipment.setText(db.PopulateEquipmentName(maintenanceEmployeeTimeEntry[5]));
				if (!isTransferred){
					equipment.setTextColor(Color.BLUE);
				}else{
					equipment.setTextColor(Color.BLACK);
				}
				RelativeLayout.LayoutParams equipmenParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip500), RelativeLayout.LayoutParams.WRAP_CONTENT);
				equipmenParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				equipmenParams.addRule(RelativeLayout.BELOW, workClassification.getId());
				equipment.setLayoutParams(equipmenParams);
				equipment.setBackgroundResource(android.R.drawable.editbox_background);
				equipment.setGravity(Gravity.RIGHT);
				equipment.setTag(maintenanceEmployeeTimeEntry[0]);
				totalRowRelativeLayout.addView(equipment);
				
				TextView equipmentLabel= new TextView(this);
				equipmentLabel.setId(lastID++);
				equipmentLabel.setPadding(10,Utility.DipToPx(getResources(), 5), 0, 10);
				RelativeLayout.LayoutParams equipmentLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				equipmentLabelParams.addRule(RelativeLayout.BELOW, workClassification.getId());
				equipmentLabelParams.addRule(RelativeLayout.LEFT_OF, equipment.getId());		
				equipmentLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				equipmentLabel.setLayoutParams(equipmentLabelParams);
				equipmentLabel.setGravity(Gravity.CENTER_VERTICAL);
				equipmentLabel.setText(getResources().getString(R.string.lblEquipment));
				equipmentLabel.setTag(maintenanceEmployeeTimeEntry[0]);
				totalRowRelativeLayout.addView(equipmentLabel);	
				
				TextView mileage = new TextView(this);
				mileage.setId(lastID++);
				String value = "0";
				try{
					// Thousands separators are removed before parsing, and the value is shown with
					// one decimal. For example, "1,234.56" shows as "1234.6". Anything that fails
					// to parse shows as "0".
					value = new DecimalFormat("#0.0").format(Double.valueOf(maintenanceEmployeeTimeEntry[6].replace(",", "")));
				}catch(Exception e){}
				mileage.setText(value);
				if (!isTransferred){
					mileage.setTextColor(Color.BLUE);
				}else{
					mileage.setTextColor(Color.BLACK);
				}
				
				RelativeLayout.LayoutParams mileageParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip300), RelativeLayout.LayoutParams.WRAP_CONTENT);
				mileageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mileageParams.addRule(RelativeLayout.BELOW, equipment.getId());
				mileage.setLayoutParams(mileageParams);
				mileage.setBackgroundResource(android.R.drawable.editbox_background);
				mileage.setGravity(Gravity.RIGHT);
				mileage.setTag(maintenanceEmployeeTimeEntry[0]);
				totalRowRelativeLayout.addView(mileage);				
				
				TextView mileageLabel= new TextView(this);
				mileageLabel.setId(lastID++);
				mileageLabel.setPadding(10,Utility.DipToPx(getResources(), 5), 0, 10);
				RelativeLayout.LayoutParams mileageLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mileageLabelParams.addRule(RelativeLayout.BELOW, equipment.getId());
				mileageLabelParams.addRule(RelativeLayout.LEFT_OF, mileage.getId());		
				mileageLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				mileageLabel.setLayoutParams(mileageLabelParams);
				mileageLabel.setGravity(Gravity.CENTER_VERTICAL);
				mileageLabel.setText(getResources().getString(R.string.lblMileage));
				mileageLabel.setTag(maintenanceEmployeeTimeEntry[0]);				
				totalRowRelativeLayout.addView(mileageLabel);				
				
				TextView perDiemLabel= new TextView(this);
				perDiemLabel.setId(lastID++);
				perDiemLabel.setPadding(10,Utility.DipToPx(getResources(), 5), 0, 10);
				RelativeLayout.LayoutParams perDiemLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				perDiemLabelParams.addRule(RelativeLayout.BELOW, mileage.getId());
				perDiemLabelParams.addRule(RelativeLayout.LEFT_OF, equipment.getId());		
				perDiemLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
				perDiemLabel.setLayoutParams(perDiemLabelParams);
				perDiemLabel.setGravity(Gravity.CENTER_VERTICAL);
				perDiemLabel.setText(getResources().getString(R.string.lblPerDiem));
				perDiemLabel.setTag(maintenanceEmployeeTimeEntry[0]);				
				totalRowRelativeLayout.addView(perDiemLabel);				
				
				CheckBox perDiemCheckBox= new CheckBox(this);
				perDiemCheckBox.setId(lastID++);
				// Per diem is checked only when the stored flag is "1"; a null flag throws, is
				// ignored and leaves the box unchecked.
				try{if (maintenanceEmployeeTimeEntry[7].equalsIgnoreCase("1")){
					perDiemCheckBox.setChecked(true);
				}} catch (Exception ignored){}
				perDiemCheckBox.setPadding(10,Utility.DipToPx(getResources(), 5), 0, 0);
				RelativeLayout.LayoutParams perDiemCheckBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				perDiemCheckBoxParams.setMarginStart(-10);
				perDiemCheckBoxParams.addRule(RelativeLayout.BELOW, mileage.getId());
				perDiemCheckBoxParams.addRule(RelativeLayout.RIGHT_OF, perDiemLabel.getId());		
				perDiemCheckBox.setLayoutParams(perDiemCheckBoxParams);
				perDiemCheckBox.setTag(maintenanceEmployeeTimeEntry[0]);
				
				//If the time card has already been transferred, we lock the check box.
				perDiemCheckBox.setClickable(!isTransferred);
				
				totalRowRelativeLayout.addView(perDiemCheckBox);
				
				RelativeLayout notesRelativeLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams notesRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				notesRelativeLayoutParams.leftMargin = 20;
				notesRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				notesRelativeLayoutParams.addRule(RelativeLayout.BELOW, perDiemLabel.getId());
				notesRelativeLayout.setLayoutParams(notesRelativeLayoutParams);
		        
				TextView userNotesSeparator = new TextView(this);
				notesRelativeLayout.addView(userNotesSeparator);
				userNotesSeparator.setId(lastID++);
				RelativeLayout.LayoutParams userNotesSeparatorParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dip10));
				userNotesSeparatorParams.rightMargin = 5;
				userNotesSeparator.setBackgroundColor(Color.parseColor("#127312"));
				userNotesSeparator.setLayoutParams(userNotesSeparatorParams);
				
				TextView userNotesValue = new TextView(this);
				notesRelativeLayout.addView(userNotesValue);
				
				try{
					
					// A null note throws here and falls through to the placeholder in the catch.
					if (maintenanceEmployeeTimeEntry[8].equals("")){
						userNotesValue.setText(Html.fromHtml("<i>Click Here To Enter Notes</i>"));
						
						//If the time card has already been transferred, we hide the notes box.
						if (isTransferred){
							userNotesValue.setVisibility(View.GONE);
						}												
						
					}else{
						// User text is HTML-encoded before line breaks become <br>, so characters
						// such as < or & in a note display literally rather than as markup.
						userNotesValue.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(maintenanceEmployeeTimeEntry[8]).replace("\n", "<br>") + "</i>"));
					}
					
				}catch (Exception ex){
					userNotesValue.setText(Html.fromHtml("<i>Click Here To Enter Notes</i>"));
				}
				
				RelativeLayout.LayoutParams userNotesValueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				userNotesValueParams.leftMargin = 20;
				userNotesValueParams.addRule(RelativeLayout.BELOW, userNotesSeparator.getId());
				userNotesValue.setLayoutParams(userNotesValueParams);
				userNotesValue.setId(lastID++);
				userNotesValue.setTag(maintenanceEmployeeTimeEntry[0]);
				
				totalRowRelativeLayout.addView(notesRelativeLayout);
				
				// Edit handlers are attached only while the card is not transferred. Blue text
				// marks the fields that can be edited.
				if (!isTransferred){
					workClassification.setOnClickListener(v -> {
						Utility.Vibrate(MaintenanceTime.this);
					
						String[] workClassArray = db.PopulateWorkClassSelectionForMaintenanceList();
						String[] values = new String[workClassArray.length];
							
						for (int iterator = 0; iterator < workClassArray.length; iterator++){
							values[iterator] = workClassArray[iterator];
						}
						
						// The displayed description is mapped back to the selector's value, so the
						// list opens with the current classification selected.
						String selectedValue = db.GetWorkClassForMaintenanceSelect(workClassification.getText().toString());						
						
						Intent selectIntent = new Intent(MaintenanceTime.this, ListViewSelector.class);
						selectIntent.putExtra("id", workClassification.getTag().toString());
						selectIntent.putExtra("selectorID", workClassification.getId());
						selectIntent.putExtra("selectedValue", selectedValue);
						selectIntent.putExtra("promptText", String.format("Select Work Classification\n%s\n%s %s ~ %s", diaryDateString, maintenanceTimeSelectedEmployeesArray[1], maintenanceTimeSelectedEmployeesArray[2], maintenanceTimeSelectedEmployeesArray[0]));
						selectIntent.putExtra("listValue", values);
						startActivityForResult(selectIntent, SELECT_WORK_CLASSIFICATION);
						
					});

					equipment.setOnClickListener(v -> {
						Utility.Vibrate(MaintenanceTime.this);
						
						String[] equipmentArray = db.PopulateEquipmentNameList();
						String[] values = new String[equipmentArray.length + 1];
							
						// The empty first item gives the selector a blank choice ahead of the
						// equipment names.
						values[0] = "";
						for (int iterator = 0; iterator < equipmentArray.length; iterator++){
							values[iterator + 1] = equipmentArray[iterator];
						}			
						
						Intent selectIntent = new Intent(MaintenanceTime.this, ListViewSelector.class);
						selectIntent.putExtra("id", equipment.getTag().toString());
						selectIntent.putExtra("selectorID", equipment.getId());
						selectIntent.putExtra("selectedValue", equipment.getText().toString());
						selectIntent.putExtra("promptText", String.format("Select Equipment\n%s\n%s %s ~ %s", diaryDateString, maintenanceTimeSelectedEmployeesArray[1], maintenanceTimeSelectedEmployeesArray[2], maintenanceTimeSelectedEmployeesArray[0]));
						selectIntent.putExtra("listValue", values);
						startActivityForResult(selectIntent, SELECT_EQUIPMENT);
						
					});
					
					mileage.setOnClickListener(v -> {
						Utility.Vibrate(MaintenanceTime.this);
						
						EditMileage((TextView)v, String.format("%s\n%s %s ~ %s", diaryDateString, maintenanceTimeSelectedEmployeesArray[1], maintenanceTimeSelectedEmployeesArray[2], maintenanceTimeSelectedEmployeesArray[0]));
					});
					
					perDiemCheckBox.setOnClickListener(v -> {
						Utility.Vibrate(MaintenanceTime.this);
					
						// The CheckBox has already toggled by the time its click listener runs, so
						// isChecked() is the new state, and it is saved straight away.
						db.SaveMaintenanceTimeCardEmployeePerDiem(perDiemCheckBox.getTag().toString(), perDiemCheckBox.isChecked());
					
					});
					
					userNotesValue.setOnClickListener(v -> {
						Utility.Vibrate(MaintenanceTime.this);
					
						EditNote((TextView)v, String.format("%s\n%s %s ~ %s", diaryDateString, maintenanceTimeSelectedEmployeesArray[1], maintenanceTimeSelectedEmployeesArray[2], maintenanceTimeSelectedEmployeesArray[0]));
					});
				}
				
				timeRowsLinearLayout.addView(totalRowRelativeLayout);
			}		
		}catch(Exception ex){
			Utility.HandleException(this, ex, "creating maintenance employee row", true);			
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if (Utility.AllowClick()){
		
			if (!isTransferred){
		
				Utility.Vibrate(MaintenanceTime.this);
			
				if (v instanceof TextView){
					// This cast chain depends on the view tree built in CreateEmployeeRow. The
					// clicked view sits in a per-entry RelativeLayout, whose parent is the
					// employee's vertical LinearLayout, whose parent is the employee
					// RelativeLayout with the name label as child 0.
					RelativeLayout maintenanceEmployeeTimeEntryRelativeLayout = (RelativeLayout) v.getParent();
					RelativeLayout timeRowsRelativeLayout = (RelativeLayout) maintenanceEmployeeTimeEntryRelativeLayout.getParent().getParent();
					String employeeName = ((TextView) timeRowsRelativeLayout.getChildAt(0)).getText().toString();
					// Child 0 of the entry layout is the hours view and child 1 is the work order
					// or project label, because of the order CreateEmployeeRow adds them in. The
					// hours text is passed as the value to edit.
					EditTime(String.valueOf(maintenanceEmployeeTimeEntryRelativeLayout.getTag()), ((TextView)maintenanceEmployeeTimeEntryRelativeLayout.getChildAt(0)).getText().toString(), String.format("%s\n%s", employeeName, ((TextView)maintenanceEmployeeTimeEntryRelativeLayout.getChildAt(1)).getText().toString()));
				}
			}
		}
	}
	
	private void EditMileage(TextView sender, String description){		
		
		Intent inputIntent = new Intent(this, NumericKeypadEntry.class);
		inputIntent.putExtra("title", "Mileage");
		inputIntent.putExtra("description", description);	
		inputIntent.putExtra("formatNumber", false);
		inputIntent.putExtra("numberToEdit", sender.getText().toString());
		inputIntent.putExtra("id", sender.getTag().toString());
		inputIntent.putExtra("hidePrev", true);
		inputIntent.putExtra("hideNext", true);
		inputIntent.putExtra("hideDash", true);
		inputIntent.putExtra("isMaintenance", true);
		startActivityForResult(inputIntent, EDIT_MILEAGE);
	}
	
	private void EditNote(TextView sender, String description){
		
		String note = "";
		
		// Html.fromHtml drops the <i> tags, so the placeholder reads as plain text here. Matching
		// it makes the editor open empty rather than with the placeholder.
		if (!sender.getText().toString().equals("Click Here To Enter Notes")){
			note = sender.getText().toString();
		}
		
		Intent inputIntent = new Intent(this, EditNotes.class);
		inputIntent.putExtra("title", "Notes");
		inputIntent.putExtra("description", description);	
		inputIntent.putExtra("notes", note);
		inputIntent.putExtra("id", sender.getTag().toString());
		inputIntent.putExtra("isMaintenance", true);
		startActivityForResult(inputIntent, EDIT_NOTE);
	}
	
	private void EditTime(String id, String existingValue, String description){
		
		RelativeLayout currentRelativeLayout = null;
		
		for (RelativeLayout relativeLayout : maintenanceTimesRelativeLayoutArrayList){
			if (id.equals(relativeLayout.getTag())){
				currentRelativeLayout = relativeLayout;
			}
		}		
		
		Intent inputIntent = new Intent(this, NumericKeypadEntry.class);
		inputIntent.putExtra("title", "Edit Time");
		inputIntent.putExtra("description", description);
		inputIntent.putExtra("numberToEdit", existingValue);
		inputIntent.putExtra("id", id);
		// With three entries, the one at index 0 hides Prev and the one at index 2 hides Next. An
		// id not in the list gives index -1, which hides neither.
		inputIntent.putExtra("hidePrev", maintenanceTimesRelativeLayoutArrayList.indexOf(currentRelativeLayout) == 0);
		inputIntent.putExtra("hideNext", maintenanceTimesRelativeLayoutArrayList.indexOf(currentRelativeLayout) == maintenanceTimesRelativeLayoutArrayList.size() - 1);
		inputIntent.putExtra("timeEditType", "Maintenance");
		inputIntent.putExtra("isMaintenance", true);
		startActivityForResult(inputIntent, EDIT_TIME);
	}
	
	public void loadTimeCardButtonClick(View v){
		
		// The card-changing buttons do nothing once the card is transferred.
		if (isTransferred){
			return;
		}		
		
		try{
			
			FMPDatabase db = new FMPDatabase(this);
			
			db.GenerateMaintenanceTimeCard(diaryDate, foremanID);
			
		}catch(Exception c){
			Utility.HandleException(MaintenanceTime.this, c, "maintenance load time card", true);			
		}finally{
			// Redrawing in finally keeps the screen in line with the database even when generation
			// fails partway.
			Draw();
		}
	}
	
	public void workOrdersButtonClick(View v){
		
		if (isTransferred){
			return;
		}
		
		//populate list of work orders
		FMPDatabase db = new FMPDatabase(this);
		
		Object[] dataObject = db.PopulateWorkOrderList(diaryDate, foremanID);
		// Work order ids and names come back as parallel arrays. The names are shown, and the ids
		// go along as listID.
		String[] workOrderArray = (String[]) dataObject[0];
		String[] workOrderNames = (String[]) dataObject[1];
		
		String[] selectedWorkOrderArray = new String[selectedWorkOrders.size()];
		
		for (int iterator = 0; iterator < selectedWorkOrders.size(); iterator++){
			selectedWorkOrderArray[iterator] = selectedWorkOrders.get(iterator);
		}
		
		// When no work orders are available, the selector is not opened and only a message is
		// shown.
		if (workOrderArray == null || workOrderArray.length == 0 || workOrderNames == null || workOrderNames.length == 0){
			Toast.makeText(MaintenanceTime.this, "No Work Orders available to add to time card...", Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent selectIntent = new Intent(MaintenanceTime.this, ListViewSelector.class);
		selectIntent.putExtra("id", "");
		selectIntent.putExtra("selectorID", v.getId());
		selectIntent.putExtra("selectedValues", selectedWorkOrderArray);
		selectIntent.putExtra("multiselectionlist", true);
		selectIntent.putExtra("promptText", "Select Work Orders");
		selectIntent.putExtra("listValue", workOrderNames);
		selectIntent.putExtra("hasIDList", true);
		selectIntent.putExtra("listID", workOrderArray);
		
		startActivityForResult(selectIntent, SELECT_WORK_ORDERS);
	}
	
	public void projectCostCodesButtonClick(View v){
		
		if (isTransferred){
			return;
		}
		
		Intent selectProjectIntent = new Intent(MaintenanceTime.this, SelectProject.class);
		selectProjectIntent.putExtra("selectedProject", projectID);
		selectProjectIntent.putExtra("isMaintenance", true);
		startActivityForResult(selectProjectIntent, SELECT_PROJECT);
	}
	
	public void employeesButtonClick(View v){
		
		if (isTransferred){
			return;
		}
		
		String[] employeeArray = new String[selectedEmployees.size()];
		
		for (int iterator = 0; iterator < selectedEmployees.size(); iterator++){
			// Only the employee id, element 0, is sent as the current selection.
			employeeArray[iterator] = selectedEmployees.get(iterator)[0];
		}
		
		Intent selectEmployeesIntent = new Intent(MaintenanceTime.this, SelectEmployees.class);
		selectEmployeesIntent.putExtra("selectedEmployees", employeeArray);
		selectEmployeesIntent.putExtra("diaryDate", diaryDate);
		selectEmployeesIntent.putExtra("isMaintenance", true);
		selectEmployeesIntent.putExtra("foremanID", foremanID);
		startActivityForResult(selectEmployeesIntent, SELECT_EMPLOYEES);
	}
	
	public void backButtonClick(View v){
		
		if (!Utility.AllowClick()){
			return;
		}
		
		Utility.Vibrate(this);
		finish();
	}
	
	public void transferButtonClick(View v){
		
		// A transfer needs at least one work order or project cost code on the card.
		if (maintenanceTimeCardData.isEmpty()){
	
			String message = String.format("You must select at least one Work Order or Project Cost Code in order to transfer!", diaryDateString);
			
			new AlertDialog.Builder(this)
			    .setTitle("Maintenance Time Card Missing Data")
            .setMessage(message)
            .setPositiveButton("Okay", null).show();
			
			return;
		}
		
		FMPDatabase db = new FMPDatabase(this);
		
		boolean isErrored = false;
		
		// Every employee and work item pair is checked. Any entry with an empty work
		// classification blocks the transfer; a null entry is skipped.
		for (String[] maintenanceTimeCardEmployeeArray : selectedEmployees){
			
			for (String[] maintenanceTimeCardDataArray : maintenanceTimeCardData){
				
				String[] maintenanceTimeCardEmployeeTimes = db.GetMaintenanceEmployeeTimeEntriesData(diaryDate, maintenanceTimeCardEmployeeArray[0], maintenanceTimeCardDataArray[0]);
				
				if (maintenanceTimeCardEmployeeTimes != null && "".equals(maintenanceTimeCardEmployeeTimes[4])){
					isErrored = true;
				}
			}
			
		}
		
		if (isErrored){
		
			new AlertDialog.Builder(this)
		       .setTitle("Missing Work Classification")
		       .setMessage("A Work Classification is not set. Please select the correct work classification, and try again!")
		       .setPositiveButton("Okay", null).show();
			
			return;
		}
		
		String message = String.format("Are you sure you want to transfer the Maintenance Time Card for %s?", diaryDateString);
		
		new AlertDialog.Builder(this)
		       .setTitle("Transfer Maintenance Time Card?")
		       .setMessage(message)
		       .setPositiveButton("Transfer", (dialog, which) -> new Thread(){
				 public void run() {
				  Looper.prepare();
				  
				  Utility.AllowClick();
				  
				  // When electronic signatures are required, the transfer continues in
				  // SIGN_TIME_CARD once the signature comes back. Otherwise Sync is posted to the
				  // UI thread, because it shows a progress dialog.
				  boolean requireElectronicSignatures = Utility.CompanySettings(MaintenanceTime.this).getBoolean("RequireElectronicSignatureForTimeCardTransmit", false);
				  
				  FMPDatabase db = new FMPDatabase(MaintenanceTime.this);
				  
				  String employeeName = db.PopulateEmployeeName(foremanID);
				  
				  if(requireElectronicSignatures) {
					  
				  	Intent signIntent = new Intent(MaintenanceTime.this, SignHere.class);
				  	signIntent.putExtra("employeeID", foremanID);
				  	signIntent.putExtra("employeeName",employeeName);
					signIntent.putExtra("isMaintenance", true);
				  	signIntent.putExtra("electronicSignature", true);
				  	signIntent.putExtra("readOnly", false);
				  	signIntent.putExtra("signMessage", "By signing this time card you are certifying that the time cards you are transmitting are accurate to the best of your knowledge.");
				  	startActivityForResult(signIntent, SIGN_TIME_CARD);
				  }else {
					  runOnUiThread(MaintenanceTime.this::Sync);
				  }				  				
				 }
		}.start()).setNegativeButton("Cancel", null).show();
	}

	public void untransmitButtonClick(View v) {

		String message = String.format("Are you sure you want to request your time card data for %s to be un-transmitted?", diaryDateString);

		new AlertDialog.Builder(this)
				.setTitle("Request Un-transmit?")
				.setMessage(message)
				.setPositiveButton("Request", (dialog, which) -> new Thread() {
					public void run() {
						Looper.prepare();
						Utility.AllowClick();
						runOnUiThread(MaintenanceTime.this::RequestUntransmit);
					}
				}.start()).setNegativeButton("Cancel", null).show();
	}

	private void RequestUntransmit() {

		new Thread(() -> {
			Looper.prepare();

			try{
				WebServices wS = new WebServices(MaintenanceTime.this);

				// The server receives the date as MM/dd/yyyy, unlike the yyyy-MM-dd key used for
				// local lookups.
				wS.SendUntransmitRequest("MAINTENANCE", DateFormat.format("MM/dd/yyyy", calendar.getTime()).toString());

				runOnUiThread(() -> {
					String message = String.format("Your request to un-transmit the maintenance time card data for %s to been sent.", diaryDateString);

					// The activity closes once the user acknowledges that the request was sent.
					new AlertDialog.Builder(MaintenanceTime.this)
							.setTitle("Un-transmit Request Submitted")
							.setMessage(message)
							.setPositiveButton("Okay", (dialog, which) -> MaintenanceTime.this.finish()).show();
				});
			}catch (Exception e){
				Utility.HandleException(MaintenanceTime.this, e, "sending untransmit request for maintenance time", true);
			}
		}).start();
	}
	
	private void Sync(){

		// The dialog is created only when none is showing, so a second call does not stack another
		// one. The handler dismisses it and clears the field.
		if(checkForUpdatesProgressDialog == null) {
			checkForUpdatesProgressDialog = ProgressDialog.show(MaintenanceTime.this, "Transferring...", "Transferring Time Card, Please wait...");
		}

		new Thread(() -> {

			try{
				Looper.prepare();

				FMPDatabase db = new FMPDatabase(this);

				_checkForUpdatesNotifications = null;
				_checkForUpdatesNotifications = db.CheckForUpdates(false, false, true);

				// A null result from the first update check ends the transfer. The finally block
				// still posts to the handler, which skips the redraw but dismisses the dialog.
				if (_checkForUpdatesNotifications == null) {
					return;
				}

				DataTransferResult dataTransfered = db.TransferDataMaintenanceEmployeeTime(diaryDate, foremanID);
				DataTransferResult otherDataTransfered = db.TransferOtherData();

				// The second update check runs only when employee time or other data was actually
				// sent.
				if (dataTransfered.DataTransferred() || otherDataTransfered.DataTransferred()) {
					db.CheckForUpdates(true, false, true);
				}

			}catch(Exception e){

				Utility.HandleException(MaintenanceTime.this, e, "synchronizing with the server from maintenance time card", true);

			}finally{
				// The handler always gets this message, whether the transfer finished, stopped
				// early or threw. It is what closes the progress dialog.
				handlerCheckForUpdates.sendEmptyMessage(0);
			}

		}).start();
	}

	private SafeHandler handlerCheckForUpdates = new SafeHandler(this) {

		@Override
		public void handleMessage(Message msg) {

			try {

				if(_checkForUpdatesNotifications == null) {
					return;
				}

				if(_checkForUpdatesNotifications.length > 0){
					Utility.ShowError(Parent(),"Check for Updates From Maintenance Time Card", _checkForUpdatesNotifications, false);
				}

				// After a transfer attempt, the stored UpdatesAvailable flag is cleared.
				_updatesAvailable = false;

				SharedPreferences.Editor editor = Utility.CompanySettings(Parent()).edit();
				editor.putBoolean("UpdatesAvailable", _updatesAvailable);
				editor.apply();

				// Redrawing reloads the entries, which picks up their transfer date and switches
				// the card to read-only.
				Draw();

			} catch (Exception e) {
				Utility.HandleException(Parent(), e, "checking for updates from maintenance time card", true);
			}finally {

				if (checkForUpdatesProgressDialog != null) {
					checkForUpdatesProgressDialog.dismiss();
					checkForUpdatesProgressDialog = null;
				}
			}
		}
	};	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
			case SELECT_PROJECT:
				
				if (resultCode != Activity.RESULT_OK){
					return;
				}
				
				Bundle bundle = data.getExtras();
				
				if (bundle == null){
					return;
				}
				
				String selectedProjectID = bundle.getString("selectedProject");
				
				if (selectedProjectID == null){
					return;
				}
				
				//We get the Project ID because it's delimited in the string
				projectID = selectedProjectID.split("~")[0];
				
				String[] selectedProjectCostCodesArray = new String[0];
				
				FMPDatabase db = new FMPDatabase(this);
				
				ArrayList<String> selectedProjectCostCodesArrayList = db.GetSelectedMaintenanceTimeProjectCostCodes(diaryDate, projectID);
				
				if (selectedProjectCostCodesArrayList != null && !selectedProjectCostCodesArrayList.isEmpty()){
					
					selectedProjectCostCodesArray = new String[selectedProjectCostCodesArrayList.size()];
					
					for (int iterator = 0; iterator < selectedProjectCostCodesArrayList.size(); iterator++){
						selectedProjectCostCodesArray[iterator] = selectedProjectCostCodesArrayList.get(iterator);
					}
				}
				
				Intent selectProjectCostCodesIntent = new Intent(MaintenanceTime.this, SelectQuantityEntryCostCodes.class);
				selectProjectCostCodesIntent.putExtra("selectedCostCodes", selectedProjectCostCodesArray);
				selectProjectCostCodesIntent.putExtra("diaryDate", diaryDate);
				selectProjectCostCodesIntent.putExtra("projectID", projectID);
				selectProjectCostCodesIntent.putExtra("foremanID", foremanID);
				selectProjectCostCodesIntent.putExtra("isMaintenance", true);				
				
				// Choosing a project leads straight into cost code selection, preselected with the
				// codes already on this date's card for that project.
				startActivityForResult(selectProjectCostCodesIntent, SELECT_COST_CODES);
				
				break;
			
			// Cost code and employee changes are saved by their selector screens, so here the card
			// only needs redrawing.
			case SELECT_COST_CODES:				
			case SELECT_EMPLOYEES:
				
				if (resultCode == Activity.RESULT_OK){
					//Nothing has to be done here except repopulate the time card
					Draw();
				}
				
				break;		
					
			case SELECT_WORK_ORDERS:
				
				if (resultCode != Activity.RESULT_OK){
					return;
				}
				
				bundle = data.getExtras();
				
				if (bundle == null){
					return;
				}
				
				//let's update the time card with the selected work orders from the list selector
				String[] selectedValues = bundle.getStringArray("selectedItems");
				
				db = new FMPDatabase(this);
				
				ArrayList<String[]> previouslySelectedEmployees = db.GetMaintenanceTimeCardEmployees(diaryDate, foremanID);
				
				//first have to get default work class for employee
				ArrayList<String[]> preselectedEmployeesArrayList = new ArrayList<>();
				// New work orders are added for every employee already on the card. When the card
				// has no employees, they are added for the foreman alone. Each employee is paired
				// with their default work class.
				String[] employeeArray = new String[1];
				
				if (previouslySelectedEmployees.isEmpty()){
					employeeArray[0] = foremanID;
				}else{
				
					employeeArray = new String[previouslySelectedEmployees.size()];
					
					for (int iterator = 0; iterator < previouslySelectedEmployees.size(); iterator++){
						employeeArray[iterator] = previouslySelectedEmployees.get(iterator)[0];
					}
				}
				
				for (String employeeID : employeeArray){
					preselectedEmployeesArrayList.add(new String[]{employeeID, db.EmployeeDefaultWorkClass(employeeID)});
				}				
				
				Vector<String> previouslySelectedValues = new Vector<>();
				previouslySelectedValues.addAll(selectedWorkOrders);
				
				Vector<String> newlySelectedValues = new Vector<>();
				
				if (selectedValues != null){
					Collections.addAll(newlySelectedValues, selectedValues);
				}
				
				//Now we have to get a list of only the new selected values, instead of all of them
				int iterator = 0;
				// This removes every work order present in both lists. For example, previously A,
				// B, C and now B, C, D leaves A in the previous list to be deleted, and D in the
				// new list to be added. The index advances only when nothing was removed, because
				// a removal shifts the next item into the current slot.
				while (iterator < previouslySelectedValues.size()){
					
					int foundLocation = newlySelectedValues.indexOf(previouslySelectedValues.get(iterator));
					
					if (foundLocation > -1){
						newlySelectedValues.remove(foundLocation);
						previouslySelectedValues.remove(iterator);
					}else{
						iterator++;
					}
				}
				
				//Now we remove all the ones that were previously selected, and no longer in the selected values
				for (String tbd : previouslySelectedValues){
					// Work orders that were deselected are removed from this date's card.
					db.DeleteWorkOrderFromMaintenanceTimeCard(diaryDate, tbd);
				}
				
				ArrayList<String> selectedWorkOrdersArrayList = new ArrayList<>(newlySelectedValues);
				
				// Only work orders new to the card are added, so existing entries for kept work
				// orders keep their hours and settings.
				db.AddSelectedWorkOrdersToMaintenanceTimeCard(diaryDate, foremanID, preselectedEmployeesArrayList, selectedWorkOrdersArrayList);
				
				Draw();
				
				break;
				
			case EDIT_TIME:
				
				if (resultCode == RESULT_OK){
					
					bundle = data.getExtras();
					
					if (bundle == null){
						return;
					}
					
					String idToSave = bundle.getString("id");
					
					String newTimeValue = data.getExtras().getString("numberToEdit");
					
					// The editor returns regular, overtime and double time joined by "-". A
					// missing or empty part counts as zero, so "8-2" saves 8 regular, 2 overtime
					// and 0 double time.
					String[] newTimeValueArray = Utility.SplitString(newTimeValue, "-");
					
					double reg = 0;
					double ot = 0;
					double dt = 0;
					
					if (!newTimeValueArray[0].equals("")){
						reg = Double.valueOf(newTimeValueArray[0]);
					}
					
					if (newTimeValueArray.length > 1 && !newTimeValueArray[1].equals("")){  
						ot = Double.valueOf(newTimeValueArray[1]);
					}
					
					if (newTimeValueArray.length > 2 && !newTimeValueArray[2].equals("")){
						dt = Double.valueOf(newTimeValueArray[2]);
					}
					
					db = new FMPDatabase(this);
					
					db.SaveMaintenanceTime(idToSave, reg, ot, dt);
					
					// Draw replaces every entry layout, so the lookup below must search the
					// rebuilt list, not layouts held before the save.
					Draw();
					
					String direction = bundle.getString("direction");
					
					if (!direction.equals("Done")){
						
						RelativeLayout currentRelativeLayout = null;						
						
						for (RelativeLayout relativeLayout : maintenanceTimesRelativeLayoutArrayList){
							
							if (idToSave.equals(relativeLayout.getTag())){
								currentRelativeLayout = relativeLayout;
							}
						}
						
						if (currentRelativeLayout == null){
							return;
						}
						
						RelativeLayout newRelativeLayout;
						
						if (direction.equals("Prev")){
							// Prev and Next move to the neighbouring entry in screen order, which
							// may belong to the previous or next employee.
							newRelativeLayout = maintenanceTimesRelativeLayoutArrayList.get(maintenanceTimesRelativeLayoutArrayList.indexOf(currentRelativeLayout) - 1);
						}else if (direction.equals("Next")){
							newRelativeLayout = maintenanceTimesRelativeLayoutArrayList.get(maintenanceTimesRelativeLayoutArrayList.indexOf(currentRelativeLayout) + 1);
						}else{
							return;
						}
						
						if (newRelativeLayout != null){

							RelativeLayout timeRowsRelativeLayout = (RelativeLayout) newRelativeLayout.getParent().getParent();
							String employeeName = ((TextView) timeRowsRelativeLayout.getChildAt(0)).getText().toString();
							EditTime(String.valueOf(newRelativeLayout.getTag()), ((TextView)newRelativeLayout.getChildAt(0)).getText().toString(), String.format("%s\n%s", employeeName, ((TextView)newRelativeLayout.getChildAt(1)).getText().toString()));
						}
					}
				}
				
				break;
			case EDIT_NOTE:
				
				if (resultCode == RESULT_OK){
					
					bundle = data.getExtras();
					
					if (bundle == null){
						return;
					}
					
					String id = bundle.getString("id");					
					String notes = bundle.getString("notes");
					
					db = new FMPDatabase(this);

					db.SaveMaintenanceTimeCardEmployeeNotes(id, notes);
					
					Draw();
				}
				
				break;
			
			case EDIT_MILEAGE:
				
				if (resultCode == RESULT_OK){
					
					bundle = data.getExtras();
					
					if (bundle == null){
						return;
					}
					
					String id = bundle.getString("id");
					
					String mileageInput = bundle.getString("numberToEdit");
					
					// The keypad result is parsed directly; formatNumber was off when it was
					// opened.
					double mileageToSave = Double.parseDouble(mileageInput);
					
					db = new FMPDatabase(this);
					
					db.SaveMaintenanceTimeCardEmployeeMileage(id, mileageToSave);
					
					Draw();
				}
				
				break;
				
			case SELECT_EQUIPMENT:
				
				if (resultCode == RESULT_OK){
					
					bundle = data.getExtras();
					
					if (bundle == null){
						return;
					}
					
					String id = bundle.getString("id");
					String selectedValue = bundle.getString("selectedItem");

					db = new FMPDatabase(this);
					String equipmentIDSelected = db.GetEquipmentIDFromMaintenanceSelect(selectedValue);
					
					db.SaveMaintenanceTimeCardEmployeeEquipmentID(id, equipmentIDSelected);

					String employeeIDToCheck = db.GetEmployeeIDFromMaintenanceTimeCard(id);

					// When the entry belongs to the foreman, the chosen equipment is also stored
					// as the default maintenance equipment in the global settings.
					if(employeeIDToCheck.equals(foremanID)) {
						SharedPreferences setting = Utility.GlobalSettings(MaintenanceTime.this);
						SharedPreferences.Editor editor = setting.edit();
						editor.putString("DefaultMaintenanceEquipmentID", equipmentIDSelected);
						editor.apply();
					}

					Draw();
				}
				
				break;
			case SELECT_WORK_CLASSIFICATION:
				
				if (resultCode == RESULT_OK){
					
					bundle = data.getExtras();
					
					if (bundle == null){
						return;
					}
					
					String id = bundle.getString("id");
					String selectedValue = bundle.getString("selectedItem");
					
					db = new FMPDatabase(this);
					String workClassIDSelectedForMaintenanceTimeCard = db.GetWorkClassIDFromMaintenanceSelect(selectedValue);
					
					db.SaveMaintenanceTimeCardEmployeeWorkClassID(id, workClassIDSelectedForMaintenanceTimeCard);
					
					Draw();
				}
				
				break;				

			case SIGN_TIME_CARD:
				if (resultCode == RESULT_OK) {
					
					if (data.getExtras() == null) {
						return;
					}
					
					byte[] signatureData = data.getExtras().getByteArray("signature");
					
					if (signatureData != null) {
						// The signature is saved on a background thread. Sync starts only after
						// the save returns, so the transfer includes the signature.
						new Thread() {
			            	public void run() {
			            		Looper.prepare();
			            						            		
								FMPDatabase db = new FMPDatabase(MaintenanceTime.this);
								
								db.SaveMaintenanceTimeCardEmployeeSignature(foremanID, diaryDate, signatureData);
								
								runOnUiThread(MaintenanceTime.this::Sync);
			            	}
			            }.start();
					
					}
				}
				
				break;

		}
	}

}
