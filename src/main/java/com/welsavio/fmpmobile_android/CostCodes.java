/*
 * Shows the cost codes of one project as a table, each row giving a code's plan and to-date
 * quantities and percent complete. onCreate reads the project from the intent and calls
 * RefreshData, which shows a progress dialog and loads the code list from FMPDatabase on a worker
 * thread. CreateRows then builds the rows into _lstCostCodeRows, and the handler moves them into
 * the tlCostCode table and dismisses the dialog. Tapping a cell opens CostCodeDetail with the
 * code, a code with notes shows them in an alert, and the percent cell can open ProductionSummary,
 * whose result comes back through onActivityResult.
 */
package com.welsavio.fmpmobile_android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

public class CostCodes extends Activity implements OnClickListener {

	/**
	 * First field of the project string, taken in onCreate and passed to ProductionSummary as
	 * "project".
	 */
	private String _ProjectID;
	private String _Project;
	private int _failureCount = 0;
	/**
	 * Running counter for view ids, which the RelativeLayout rules BELOW and LEFT_OF need to find
	 * their anchors; each data row takes 8 ids, and the counter is never reset between loads.
	 */
	private int _lastID = 0;
	/**
	 * Rows built on the worker thread by CreateRows, kept here until the handler attaches them to
	 * the table and empties the list.
	 */
	private Vector<TableRow> _lstCostCodeRows = new Vector<TableRow>();
	/**
	 * Decides whether the percent-complete cell gets a listener that opens ProductionSummary; set
	 * once in onCreate.
	 */
	private boolean _canShowProductionReport = false;
	/**
	 * Request code that onActivityResult matches to recognise a return from ProductionSummary.
	 */
	private final int PRODUCTION_SUMMARY = 100;
	
    /**
     * Non-null while a load is showing; RefreshData reuses it, and the handler or onDestroy
     * dismisses it and sets it back to null.
     */
    private ProgressDialog _pdProjectCostCodes = null;

    /**
     * Runs once per load, after the worker thread's finally block sends message 0, and swaps the
     * built rows into the table.
     */
    private SafeHandler handlerEmployees = new SafeHandler(this) {
        @Override
        public void handleMessage(Message msg) {
        	TableLayout tl = (TableLayout) findViewById(R.id.tlCostCode);
			// Clears the table first so that a second load replaces the old rows instead of adding
			// to them.
			tl.removeAllViews();
			tl.setStretchAllColumns(true);
			tl.setShrinkAllColumns(true);
			for (TableRow tr : _lstCostCodeRows) {
				tl.addView(tr);
			}
			// Emptied after use so the next CreateRows starts from an empty list and the same row
			// is not attached twice.
			_lstCostCodeRows.clear();

            if (_pdProjectCostCodes != null) {
                _pdProjectCostCodes.dismiss();
                _pdProjectCostCodes = null;
            }
        }
    };
	
    /**
     * One delimited string per cost code, filled by the worker thread in RefreshData and read by
     * CreateRows.
     */
    private String[] lstCostCodes;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = Utility.GlobalSettings(this);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(prefs.getString("CustomerName", "FMP Mobile"));
        
        SharedPreferences CompanySettings = Utility.CompanySettings(this);
        // Either company setting on its own enables the production summary link.
        this._canShowProductionReport = CompanySettings.getBoolean("FieldProductionRpt",false) || CompanySettings.getBoolean("FieldCostData",false);
        
        setContentView(R.layout.costcodes);
        
        TextView txtProject = (TextView) findViewById(R.id.txtProject);
        
		Bundle extras = getIntent().getExtras(); 
		// Without extras, _Project and _ProjectID stay null.
		if (extras !=null){
			txtProject.setText(extras.getString("project"));
			this._Project = extras.getString("project").toString();
			this._ProjectID = Utility.SplitString(_Project)[0];
		}
        
        RefreshData();
      }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Dismisses a dialog still open when the activity ends mid-load, so it does not outlive
    	// its window.
    	if (_pdProjectCostCodes != null) {
            _pdProjectCostCodes.dismiss();
            _pdProjectCostCodes = null;
    	}
    }
    
    public void onClick(View v) {
    	if (!Utility.AllowClick())
			return;
    	
    	Utility.Vibrate(this);
    	
		// The tag is column 0, the cost code, set on each view that uses this listener in
		// CreateRows.
		String cs = v.getTag().toString();
		Intent intent = new Intent(this, CostCodeDetail.class);
		intent.putExtra("CostCode", cs);
		// onActivityResult acts only on request code 100, so a result for 42 is ignored.
		startActivityForResult(intent, 42);
    }
    
    private void RefreshData() {
    	
    	if(_pdProjectCostCodes == null) {
        	_pdProjectCostCodes = ProgressDialog.show(this, "Loading..", "Loading Cost Codes", true, false);
    	}
    	
        new Thread(new Runnable() {
            public void run() {
                // Gives the worker thread a Looper; Looper.loop is never called, so the thread
                // still ends when run returns.
                Looper.prepare();
                try {
                	FMPDatabase db = new FMPDatabase(CostCodes.this);
                	lstCostCodes = db.PopulateCostCodeList();
                	CreateRows();
                } catch (Exception e) {
                	Utility.HandleException(CostCodes.this, e, "initializing project cost codes", true);
                } finally {
                	// In finally so the handler always runs and the dialog goes away, even after
                	// an exception; any rows built before the failure are still shown.
                	handlerEmployees.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    
	void CreateRows(){
		// An empty list falls through to a single "No Data" row; any exception here is caught in
		// RefreshData's worker thread.
		if (lstCostCodes.length > 0) {

			DecimalFormat usdFormat = new DecimalFormat("###,###,##0.00");
			DecimalFormat percentFormat = new DecimalFormat("###,###,##0.0%");

			for (String costCodeInfo : lstCostCodes) {

				// columns: 0 code, 1 description, 2 unit, 3 plan quantity, 4 to-date quantity, 5 notes
				String[] columns = Utility.SplitString(costCodeInfo);

				TableRow tr = new TableRow(this);
				_lstCostCodeRows.add(tr);
				
				RelativeLayout rl = new RelativeLayout(this);
				rl.setId(_lastID++);
				rl.setTag(columns[0]);
				rl.setOnClickListener(this);
				tr.addView(rl);
				
				tr.setTag(columns[0]);
				tr.setOnClickListener(this);
				
				TextView txtCostCode = new TextView(this);
				txtCostCode.setId(_lastID++);
				txtCostCode.setBackgroundColor(0xFF127312);
				txtCostCode.setTextColor(0xFFFFFFFF);
				txtCostCode.setPadding(0, 0, 0, 0);
				
				String starDenoteNotes = "";
				// A non-empty notes column adds " *" to the title and makes the title open the
				// notes in an alert instead of CostCodeDetail.
				if (!columns[5].equals("")) {
					starDenoteNotes = " *";
					txtCostCode.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(!Utility.AllowClick())
								return;
							
							Utility.Vibrate(CostCodes.this);
							Utility.ShowAlert(CostCodes.this,
											  "Notes for Cost Code: " + columns[0] + " ~ " + columns[1], 
											  columns[5]);
						}
					});
				} else {
					txtCostCode.setOnClickListener(this);
				}

				txtCostCode.setText(" " + columns[0] + " ~ " + columns[1] + starDenoteNotes);
				LayoutParams relativeParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				txtCostCode.setLayoutParams(relativeParams);
				txtCostCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				txtCostCode.setTag(columns[0]);
				rl.addView(txtCostCode);

				// Unit cell sits at the right edge under the title; the percent cell hangs under
				// it, and the budget and to-date cells are placed left of these two.
				TextView txtUnit = new TextView(this);
				txtUnit.setId(_lastID++);
				txtUnit.setText(columns[2]);
				txtUnit.setTextColor(0xFF000000);
				RelativeLayout.LayoutParams relativeParams3 = new RelativeLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.dip175),
						LayoutParams.WRAP_CONTENT);
				relativeParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relativeParams3.addRule(RelativeLayout.BELOW,
						txtCostCode.getId());
				txtUnit.setPadding(0, -3, 0, 0);
				txtUnit.setLayoutParams(relativeParams3);
				txtUnit.setBackgroundResource(android.R.drawable.editbox_background);
				txtUnit.setGravity(Gravity.CENTER_VERTICAL);
				txtUnit.setTag(columns[0]);
				txtUnit.setOnClickListener(this);
				rl.addView(txtUnit);

				double budget = 0;
				double actual = 0;
				
				// A non-numeric plan or to-date column leaves that value at 0.
				if (Utility.isNumeric(columns[3])) {
					budget = Double.valueOf(columns[3]);
				}
				
				if (Utility.isNumeric(columns[4])) {
					actual = Double.valueOf(columns[4]);
				}
				
				// Example: plan 200 and to-date 190 give 0.95, shown "95.0%"; a plan of 0 keeps it
				// at 0 rather than dividing by zero.
				double percentComplete = 0;
				if (budget != 0) {
					percentComplete = actual / budget;
				}
				
				TextView txtDE = new TextView(this);
				txtDE.setId(_lastID++);
				LayoutParams relativeParams4 = new RelativeLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.dip175),
						LayoutParams.WRAP_CONTENT);
				relativeParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relativeParams4.addRule(RelativeLayout.BELOW, txtUnit.getId());
				txtDE.setLayoutParams(relativeParams4);
				txtDE.setText(percentFormat.format(percentComplete));
				txtDE.setTextColor(0xFF000000);
				txtDE.setBackgroundResource(android.R.drawable.editbox_background);
				txtDE.setGravity(Gravity.CENTER_VERTICAL);
				txtDE.setTag(columns[0]);
				// Without the setting, the percent cell gets no listener, so tapping it does
				// nothing.
				if (this._canShowProductionReport) {
					txtDE.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (!Utility.AllowClick())
								return;
							Utility.Vibrate(CostCodes.this);
							Intent intent = new Intent(CostCodes.this, ProductionSummary.class);
							intent.putExtra("project", CostCodes.this._ProjectID);
							// Always sends today's date in MM/dd/yyyy, e.g. "03/07/2024" style, as
							// the diary date.
							intent.putExtra("diaryDate", DateFormat.format("MM/dd/yyyy", new Date()).toString());
							intent.putExtra("costCodeID", txtDE.getTag().toString());
							intent.putExtra("unit", columns[2]);
							startActivityForResult(intent, PRODUCTION_SUMMARY);
						}
					});
				}
				rl.addView(txtDE);
				
				// Above 100% the cell background is tinted red; from 90% to 100% it is tinted
				// yellow, e.g. 1.25 gives red and 0.95 gives yellow.
				if (percentComplete > 1) {
					txtDE.getBackground().setColorFilter(0xFFFF0000, android.graphics.PorterDuff.Mode.MULTIPLY);
				} else if (percentComplete >= .90) {
					txtDE.getBackground().setColorFilter(0xFFFFFF00, android.graphics.PorterDuff.Mode.MULTIPLY);
				}
				
				TextView txtBudget = new TextView(this);
				txtBudget.setId(_lastID++);
				// The plan quantity is shown with grouping and two decimals, e.g. 1234.5 becomes
				// "1,234.50".
				txtBudget.setText(usdFormat.format(budget));
				txtBudget.setTextColor(0xFF000000);
				txtBudget.setGravity(Gravity.TOP | Gravity.RIGHT);
				LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.dip250),
						LayoutParams.WRAP_CONTENT);
				relativeParams2.addRule(RelativeLayout.LEFT_OF, txtUnit.getId());
				relativeParams2.addRule(RelativeLayout.BELOW,
						txtCostCode.getId());
				txtBudget.setLayoutParams(relativeParams2);
				txtBudget.setBackgroundResource(android.R.drawable.editbox_background);
				txtBudget.setTag(columns[0]);
				txtBudget.setOnClickListener(this);
				rl.addView(txtBudget);

				TextView txtDS = new TextView(this);
				txtDS.setId(_lastID++);
				txtDS.setText(usdFormat.format(actual));
				txtDS.setBackgroundResource(android.R.drawable.editbox_background);
				txtDS.setTextColor(0xFF000000);
				txtDS.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				LayoutParams relativeParams5 = new RelativeLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.dip250),
						LayoutParams.WRAP_CONTENT);
				relativeParams5.addRule(RelativeLayout.LEFT_OF, txtDE.getId());
				relativeParams5.addRule(RelativeLayout.BELOW, txtUnit.getId());
				txtDS.setLayoutParams(relativeParams5);
				
				// Same thresholds as the percent cell, so the to-date cell is tinted in step with
				// it.
				if (percentComplete > 1) {
					txtDS.getBackground().setColorFilter(0xFFFF0000, android.graphics.PorterDuff.Mode.MULTIPLY);
				} else if (percentComplete >= .90) {
					txtDS.getBackground().setColorFilter(0xFFFFFF00, android.graphics.PorterDuff.Mode.MULTIPLY);
				}
				
				txtDS.setTag(columns[0]);
				txtDS.setOnClickListener(this);
				rl.addView(txtDS);
				
				TextView txtPlan = new TextView(this);
				txtPlan.setId(_lastID++);
				txtPlan.setPadding(0, 5, 0, 0);
				RelativeLayout.LayoutParams relativeParams7 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Label fills the space from the left edge up to the budget cell on the same line.
				relativeParams7.addRule(RelativeLayout.BELOW, txtCostCode.getId());
				relativeParams7.addRule(RelativeLayout.LEFT_OF,	txtBudget.getId());
				relativeParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				txtPlan.setLayoutParams(relativeParams7);
				txtPlan.setGravity(Gravity.CENTER_VERTICAL);
				txtPlan.setText("Plan Quantity: ");
				txtPlan.setTag(columns[0]);
				txtPlan.setOnClickListener(this);
				rl.addView(txtPlan);
				
				TextView txtToDatePlan = new TextView(this);
				txtToDatePlan.setId(_lastID++);
				txtToDatePlan.setPadding(0, 5, 0, 0);
				RelativeLayout.LayoutParams relativeParams6 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Placed under the unit cell and left of the to-date cell, so it lines up with the
				// to-date value one line below the plan label.
				relativeParams6.addRule(RelativeLayout.BELOW, txtUnit.getId());
				relativeParams6.addRule(RelativeLayout.LEFT_OF,	txtDS.getId());
				relativeParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				txtToDatePlan.setLayoutParams(relativeParams6);
				txtToDatePlan.setGravity(Gravity.CENTER_VERTICAL);
				txtToDatePlan.setText("ToDate Quantity: ");
				txtToDatePlan.setTag(columns[0]);
				txtToDatePlan.setOnClickListener(this);
				rl.addView(txtToDatePlan);
			}
		} else {
			// This message row has no tag or click listener, so tapping it does nothing.
			TableRow tr = new TableRow(this);
			RelativeLayout rl = new RelativeLayout(this);
			tr.addView(rl);
			rl.setId(_lastID++);

			TextView txtDesc = new TextView(this);
			txtDesc.setId(_lastID++);
			LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			txtDesc.setLayoutParams(relativeParams);
			txtDesc.setText("No Data for this Project");
			rl.addView(txtDesc);
			_lstCostCodeRows.add(tr);
		}    	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PRODUCTION_SUMMARY) {
			
			// result code -3 signals that the summary could not be loaded without a connection
			if (resultCode == -3) {
				Utility.ShowAlert(this, 
						"No Internet Connection", 
						"This summary is only available while connected to the internet.  Please try again when you are connected.");
			}
		}
	}
}
