/*
 * Shows a screen for picking which cost codes' regular, overtime and double-time hours to copy
 * from one employee or piece of equipment to others on the same daily diary. onCreate reads the
 * intent extras and wires the two target checkboxes, then RefreshData loads the hours through
 * FMPDatabase, builds one table row per cost code and raises warnings from the work-class flags.
 * Every checkbox change re-runs EnableOK, so OK is enabled only while at least one cost code and
 * at least one target type are checked. CopyTimeTo reads the checkboxes back by row position, so
 * the table rows must stay in the same order as _lstCostCodes.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Vector;

public class CopyTime extends Activity {
	private String _dailyDiaryID = "", _diaryDate = "", _id = "", _copyFromType = "";
	private TableLayout _tlCostCodes = null;
	private CheckBox _chkEmployees = null, _chkEquipment = null;
	private Vector<TableRow> _lstCostCodeRows = new Vector<TableRow>();
	private String[] _lstCostCodes = null; //Cost Code|CostCodeDesc|RegHours|OTHours|DTHours
	boolean[] _multipleWorkClasses = null; //{multipleMasterWC, multipleSelectedWC, multipleOperators, multipleSelectedOperators, zeroWorkClasses}

	/**
	 * Counter for ids given to generated views, bumped once per view, so RelativeLayout rules such
	 * as LEFT_OF and RIGHT_OF can refer to sibling views.
	 */
	private int _lastID = 1;

	/**
	 * Shows at most two decimals and drops trailing zeros, e.g. 8.0 becomes "8", 7.25 stays "7.25"
	 * and 0.5 becomes "0.5".
	 */
	DecimalFormat _decHours = new DecimalFormat("#0.##");
	
	/**
	 * Shared by both target checkboxes and by every cost-code checkbox, so any toggle re-evaluates
	 * the OK button.
	 */
	OnCheckedChangeListener _onCheckedChangeListener = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			EnableOK();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			SharedPreferences sp = Utility.GlobalSettings(this);
			this.getActionBar().setTitle(sp.getString("CustomerName", "FMP Mobile"));
			
            setContentView(R.layout.copytime);

            Bundle extras = getIntent().getExtras(); 
            
            if (extras != null) {
            	_dailyDiaryID = extras.getString("dailyDiaryID");
            	_diaryDate = extras.getString("diaryDate");
            	_id = extras.getString("id");
            	_copyFromType = extras.getString("copyFromType");
            	String costCodes = extras.getString("costCodes");
            	_lstCostCodes = Utility.SplitString(costCodes, "|");
            }

            _tlCostCodes = ((TableLayout) findViewById(R.id.tlCostCodes));
            _tlCostCodes.setStretchAllColumns(true);
            _tlCostCodes.setShrinkAllColumns(true);
            
            _chkEmployees = ((CheckBox) findViewById(R.id.chkEmployees));
            _chkEquipment = ((CheckBox) findViewById(R.id.chkEquipment));
            
            // The listener is attached before setChecked(true) so EnableOK runs, but the table has
            // no rows yet, so OK stays disabled until RefreshData calls EnableOK after adding the
            // rows.
            _chkEmployees.setOnCheckedChangeListener(_onCheckedChangeListener);
            _chkEmployees.setChecked(true);
            _chkEquipment.setOnCheckedChangeListener(_onCheckedChangeListener);
            _chkEquipment.setChecked(true);
            
            RefreshData();
		}
		catch(Exception ex) {
			Utility.HandleException(this,  ex, "initializing copy time screen", true);
		}
	}
	
	/**
	 * Scans every table row's RelativeLayout for a checked cost code. Child index 1 is the
	 * checkbox because CreateRow adds the hours box first, the checkbox second and the label
	 * third.
	 */
	private void EnableOK() {
    	boolean ok = false;
    	RelativeLayout rowLayout = null;
    	CheckBox chkCostCode = null;
    	
    	for(int row = 0; row < _tlCostCodes.getChildCount(); row++) {
            rowLayout = (RelativeLayout)((TableRow)_tlCostCodes.getChildAt(row)).getChildAt(0);
            chkCostCode = (CheckBox) rowLayout.getChildAt(1);
            if(chkCostCode != null && chkCostCode.isChecked())
            	ok = true;
    	}
    	
    	((Button) findViewById(R.id.btnOK)).setEnabled(ok && (_chkEmployees.isChecked() || _chkEquipment.isChecked()));
	}
	
	/**
	 * Fields 2 to 4 hold regular, overtime and double-time hours, and an empty field counts as 0.
	 * For example {"100", "Desc", "8", "", "1.5"} gives "8-0-1.5". A non-numeric value throws, and
	 * CreateRows' handler catches it.
	 */
	private String FormatHours(String[] costCodeInfo) {
		double reg = !costCodeInfo[2].equals("") ? Double.valueOf(costCodeInfo[2]) : 0;
		double ot = !costCodeInfo[3].equals("") ? Double.valueOf(costCodeInfo[3]) : 0;
		double dt = !costCodeInfo[4].equals("") ? Double.valueOf(costCodeInfo[4]) : 0;
		return _decHours.format(reg) + "-" + _decHours.format(ot) + "-" + _decHours.format(dt);
	}
	
	private void CreateRow(RelativeLayout rowLayout, String[] costCodeInfo) {
		TextView txtTime = new TextView(this);
		txtTime.setId(_lastID++);
		txtTime.setText(FormatHours(costCodeInfo));
		txtTime.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)CopyTime.this.getResources().getDimension(R.dimen.dip175), ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = 15;
		txtTime.setLayoutParams(lp);
		txtTime.setBackgroundResource(android.R.drawable.editbox_background);
		txtTime.setGravity(Gravity.END);
		// All three views carry the cost code as their tag, as do the row and its layout.
		txtTime.setTag(costCodeInfo[0]);
		rowLayout.addView(txtTime);

		CheckBox chkCostCode = new CheckBox(this);
		chkCostCode.setId(_lastID++);
		chkCostCode.setText("");
		chkCostCode.setChecked(true);
		chkCostCode.setButtonDrawable(R.drawable.checkbox);
		chkCostCode.setTag(costCodeInfo[0]);
		// Must be the second view added, since EnableOK and CopyTimeTo look it up with
		// getChildAt(1).
		rowLayout.addView(chkCostCode);
		chkCostCode.setOnCheckedChangeListener(_onCheckedChangeListener);
		
		TextView txtCostCode = new TextView(this);
		txtCostCode.setId(_lastID++);
		txtCostCode.setPadding(10, 25, 0, 0);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the label between the checkbox and the hours box. These rules refer to the ids
		// set above, so those ids must be assigned before this point.
		lp.addRule(RelativeLayout.LEFT_OF, txtTime.getId());
		lp.addRule(RelativeLayout.RIGHT_OF, chkCostCode.getId());
		txtCostCode.setLayoutParams(lp);
		txtCostCode.setText(String.format("%s ~ %s", costCodeInfo[0], costCodeInfo[1]));
		txtCostCode.setTag(costCodeInfo[0]);
		rowLayout.addView(txtCostCode);
	}

	/**
	 * Builds one TableRow per entry in _lstCostCodes and collects them in _lstCostCodeRows.
	 * RefreshData adds them to the table afterwards. If an entry throws, the loop stops, and the
	 * rows built so far are still added.
	 */
	private void CreateRows() {
		String[] costCode = null;
		TableRow row = null;
		RelativeLayout rowLayout = null;
		
		try {
			for (String cc : _lstCostCodes) {
				costCode = Utility.SplitString(cc);
				
				row = new TableRow(this);
				_lstCostCodeRows.add(row);

				rowLayout = new RelativeLayout(this);
				rowLayout.setId(_lastID++);
				rowLayout.setTag(costCode[0]);
				row.addView(rowLayout);
				row.setTag(costCode[0]);
					
				CreateRow(rowLayout, costCode);
			}
		}
		catch(Exception ex) {
			Utility.HandleException(this,  ex, "initializing copy time screen", true);
		}
	}
	
	/**
	 * The order matters: the hours are filled into _lstCostCodes first, then the flags are read,
	 * then the rows are built and added, and EnableOK runs only once the rows exist. The dialogs
	 * come last.
	 */
	public void RefreshData() {
		FMPDatabase fmpDb = new FMPDatabase(this);
		
		if(_copyFromType.equals("Employee"))
			_lstCostCodes = fmpDb.PopulateEmployeeCostCodesTime(_dailyDiaryID, _id, _lstCostCodes);
		else
			_lstCostCodes = fmpDb.PopulateEquipmentCostCodesTime(_dailyDiaryID, _id, _lstCostCodes);
		
		// Flags at index 0, 2 and 4 each open a dialog, and flags at 1 and 3 reveal a warning
		// text. Several dialogs can open at once.
		_multipleWorkClasses = fmpDb.CheckMultipleWorkClasses(_dailyDiaryID, _copyFromType, _id);

		CreateRows();

		for (TableRow row : _lstCostCodeRows) {
			_tlCostCodes.addView(row);
		}

		EnableOK();

		if(_multipleWorkClasses[0]) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Multiple Work Classes!");
			alert.setMessage("This employee has multiple work classes for this day.  The hours from all work classes will be combined when copying to other employees and equipment.");
			alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utility.Vibrate(CopyTime.this);
					}
				}
			);
			alert.show();
		}
		if(_multipleWorkClasses[1])
			this.findViewById(R.id.txtWorkClassWarningTo).setVisibility(TextView.VISIBLE);
		if(_multipleWorkClasses[2]) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Multiple Operators!");
			alert.setMessage("This equipment has multiple operators for this day.  The hours from all operators will be combined when copying to other employees.");
			alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utility.Vibrate(CopyTime.this);
					}
				}
			);
			alert.show();
		}
		if(_multipleWorkClasses[3])
			this.findViewById(R.id.txtMultipleOperatorsWarningTo).setVisibility(TextView.VISIBLE);
		if(_multipleWorkClasses[4]) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("No Work Classes!");
			alert.setMessage("At least one employee has no work classes for this day.  No time will be copied to employees with no work classes selected.");
			alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utility.Vibrate(CopyTime.this);
					}
				}
			);
			alert.show();
		}
	}
	
	/**
	 * Builds four parallel arrays with the same length as _lstCostCodes. A checked row passes its
	 * cost code and hours. An unchecked row passes an empty id with "0" hours and clears
	 * allCostCodesSelected, so the database call always receives arrays of full length.
	 */
	private void CopyTimeTo() {
		String[] costCodeIDs, costCodeInfo;
		String[] regHours, otHours, dtHours;
		CheckBox chkCostCode = null;
		RelativeLayout rowLayout = null;
		boolean allCostCodesSelected = true;
		
		try {
			costCodeIDs = new String[_lstCostCodes.length];
			regHours = new String[_lstCostCodes.length];
			otHours = new String[_lstCostCodes.length];
			dtHours = new String[_lstCostCodes.length];
	    	
	    	for(int i = 0; i < _lstCostCodes.length; i++) {
	            // Assumes table row i was built from _lstCostCodes[i], which holds because
	            // CreateRows and RefreshData keep the list order.
	            rowLayout = (RelativeLayout)(((TableRow)_tlCostCodes.getChildAt(i)).getChildAt(0));
	            chkCostCode = (CheckBox) (rowLayout.getChildAt(1));
	            
	            if (chkCostCode.isChecked()) {
	            	costCodeInfo = Utility.SplitString(_lstCostCodes[i]); //Cost Code|CostCodeDesc|RegHours|OTHours|DTHours
	            	costCodeIDs[i] = costCodeInfo[0];
	            	regHours[i] = costCodeInfo[2];
	            	otHours[i] = costCodeInfo[3];
	            	dtHours[i] = costCodeInfo[4];
	            }
	            else {
	            	costCodeIDs[i] = "";
	            	regHours[i] = "0";
	            	otHours[i] = "0";
	            	dtHours[i] = "0";
	            	allCostCodesSelected = false;
	            }
	    	}
	    	
			FMPDatabase fmpDb = new FMPDatabase(this);
			
			if(_copyFromType.equals("Employee"))
    			fmpDb.CopyTimeFromEmployeeTo(_dailyDiaryID, _diaryDate, _id, costCodeIDs, regHours, otHours, dtHours, _chkEmployees.isChecked(), _chkEquipment.isChecked(), allCostCodesSelected);
    		else
    			fmpDb.CopyTimeFromEquipmentTo(_dailyDiaryID, _diaryDate, _id, costCodeIDs, regHours, otHours, dtHours, _chkEmployees.isChecked(), _chkEquipment.isChecked(), allCostCodesSelected);
		}
		catch(Exception ex) {
			// On failure the method returns early, so no result is set and the screen stays open.
			Utility.HandleException(this, ex, "copying time", true);
			return;
		}
		
		// Reached only after the copy succeeds, which tells the caller with RESULT_OK.
		setResult(RESULT_OK, new Intent());
		finish();
	}
	
	public void onClickOK(View v) {
		// Returns early when Utility.AllowClick refuses the click, so nothing is copied for that
		// tap.
		if (!Utility.AllowClick()) {
			return;
		}
		Utility.Vibrate(this);
		
		CopyTimeTo();
	}
	
	public void onClickCancel(View v) {
		if (!Utility.AllowClick()) {
			return;
		}
		Utility.Vibrate(this);
		
    	setResult(RESULT_CANCELED);
		finish();
	}
}
