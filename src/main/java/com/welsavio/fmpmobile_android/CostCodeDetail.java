/*
 * Shows quantity usage for the cost code passed in the "CostCode" extra. onCreate shows the
 * project id from company settings, loads entries through FMPDatabase.PopulateQuantityDetail, and
 * LoadData renders them. The first entry is a header holding the cost code, planned quantity,
 * units and used quantity, and each later entry becomes a table row with its label, quantity, the
 * header's units and optional notes. Used quantity and percent used are tinted red above 100% and
 * yellow from 90%.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CostCodeDetail extends Activity {
	/**
	 * View ids for generated rows start at 0 and rise by one per view. The notes rule in LoadData
	 * depends on this step of one.
	 */
	private int _lastID = 0;
	private String _CostCode;
	
	String[] costCodeDetails;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			SharedPreferences sp = Utility.GlobalSettings(this);
			this.getActionBar().setTitle(sp.getString("CustomerName", "FMP Mobile"));
			
            setContentView(R.layout.costcodedetail);

            TextView txtProject = (TextView)findViewById(R.id.txtProject);

            Bundle extras = getIntent().getExtras(); 
            if (extras != null) {
           	
            	SharedPreferences sp1 = Utility.CompanySettings(this);
            	txtProject.setText(sp1.getString("ProjectID", ""));

            	_CostCode = extras.getString("CostCode").toString();
            	
            	FMPDatabase fmpDb = new FMPDatabase(this);
                costCodeDetails = fmpDb.PopulateQuantityDetail(_CostCode);
        		
            	LoadData();
            }
		}
		catch(Exception ex) {
			Utility.HandleException(this, ex, "initializing cost code detail screen", true);
		}
	}

	private void LoadData() {
		try {
			if(costCodeDetails.length > 0) {
	   			DecimalFormat df = new DecimalFormat("###,###,##0.00");
	   			DecimalFormat dfPct = new DecimalFormat("###,###,##0.0%");
	   			// Header fields: 1 is the code, 2 the description, 3 the planned quantity, 4 the
	   			// units, 5 a flag whose value "1" appends " (CO)", and 6 the used quantity.
	   			String[] str = Utility.SplitString(costCodeDetails[0]);
	   			String costCode = str[1] + " ~ " + str[2];
				if (str[5].equals("1"))
					costCode += " (CO)";
	   			double qty = Double.valueOf(str[3]);
	   			double used = Double.valueOf(str[6]);
	   			// A planned quantity of 0 gives 0 instead of dividing. For example, qty 200 with
	   			// 190 used gives 0.95, shown as "95.0%" and tinted yellow, while 210 used gives
	   			// 1.05, shown as "105.0%" and tinted red. DecimalFormat's % pattern multiplies by
	   			// 100 itself.
	   			double pct = qty != 0 ? used / qty : 0;
	   			String units = str[4];

	   			TextView txtMaterial = (TextView)findViewById(R.id.txtMaterial);
        		txtMaterial.setText(costCode);
	   			
	   			TextView txtQty = (TextView)findViewById(R.id.txtQuantity);
        		txtQty.setText(df.format(qty));

	   			TextView txtUnit = (TextView)findViewById(R.id.txtUnit);
        		txtUnit.setText(units);

				TextView txtQtyUsed = (TextView)findViewById(R.id.txtQuantity1);
        		txtQtyUsed.setText(df.format(used));
        		if(pct > 1)
        			txtQtyUsed.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        		else if(pct >= 0.9)
        			txtQtyUsed.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);

				TextView txtPctUsed = (TextView)findViewById(R.id.txtUnit1);
        		txtPctUsed.setText(dfPct.format(pct));
        		if(pct > 1)
        			txtPctUsed.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        		else if(pct >= 0.9)
        			txtPctUsed.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);

        		TableLayout dtCostCodeDetail = (TableLayout) findViewById(R.id.dtCostCodeDetail);
        		// Clears any earlier rows so reloading does not duplicate them.
        		dtCostCodeDetail.removeAllViews();
            	dtCostCodeDetail.setStretchAllColumns(true);
            	dtCostCodeDetail.setShrinkAllColumns(true);

				// Starts at 1 to skip the header. Each detail entry has field 0 and field 1 for
				// the label, field 2 for the quantity and field 3 for the notes.
				for(int i = 1; i < costCodeDetails.length; i++) {
					String[] costCodeDetail = Utility.SplitString(costCodeDetails[i]);

					TableRow dtrow = new TableRow(this);
					RelativeLayout rr = new RelativeLayout(this);
					rr.setId(_lastID++);
					dtrow.addView(rr);
					dtCostCodeDetail.addView(dtrow);

					TextView txtTempEstUnit = new TextView(this);
					txtTempEstUnit.setId(_lastID++);
					txtTempEstUnit.setText(units);
					txtTempEstUnit.setEnabled(false);
					txtTempEstUnit.setTextColor(Color.BLACK);
					txtTempEstUnit.setGravity(Gravity.CENTER_VERTICAL);
					// The units box is pinned to the right, the quantity box sits left of it, and
					// the label fills the space from the left edge up to the quantity.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)CostCodeDetail.this.getResources().getDimension(R.dimen.dip175), ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					txtTempEstUnit.setLayoutParams(lp);
					txtTempEstUnit.setBackgroundResource(android.R.drawable.editbox_background);
					rr.addView(txtTempEstUnit);

					TextView txtTempQty = new TextView(this);
					txtTempQty.setId(_lastID++);
					// A non-numeric quantity throws here, and the handler below stops the
					// remaining rows.
					txtTempQty.setText(df.format(Float.valueOf(costCodeDetail[2])));
					txtTempQty.setEnabled(false);
					txtTempQty.setTextColor(Color.BLACK);
					txtTempQty.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					lp = new RelativeLayout.LayoutParams((int)CostCodeDetail.this.getResources().getDimension(R.dimen.dip200), ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.LEFT_OF, txtTempEstUnit.getId());
					txtTempQty.setLayoutParams(lp);
					txtTempQty.setBackgroundResource(android.R.drawable.editbox_background);
					rr.addView(txtTempQty);

	               	TextView txtCostCode = new TextView(this);
	               	txtCostCode.setId(_lastID++);
		   		 	lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	               	lp.addRule(RelativeLayout.LEFT_OF, txtTempQty.getId());
	               	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					txtCostCode.setLayoutParams(lp);
			   	  	txtCostCode.setPadding(0, 5, 0, 0);
	               	txtCostCode.setText(" " + costCodeDetail[0] + " - " + costCodeDetail[1] + " ");
	               	rr.addView(txtCostCode);      
	               	
	               	if(!costCodeDetail[3].equals("")) {	
	                	TextView txtCostCodeNotes = new TextView(this);
	                	// After this increment _lastID is one past the notes id, so _lastID - 2 is
	                	// the label's id. For the first row the ids run 0 for the container, 1 for
	                	// units, 2 for quantity, 3 for the label and 4 for the notes, giving 5 - 2
	                	// = 3.
	                	txtCostCodeNotes.setId(_lastID++);
	                	lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	                	// place notes below the cost code label
	                	lp.addRule(RelativeLayout.BELOW, _lastID - 2);
	                	txtCostCodeNotes.setLayoutParams(lp);
	                	txtCostCodeNotes.setPadding(20, 10, 0, 0);
	                	txtCostCodeNotes.setText("Notes: " + costCodeDetail[3]);
	                	rr.addView(txtCostCodeNotes);
	               	}
				}
        	}
		}
		catch(Exception ex) {
			Utility.HandleException(this, ex, "loading cost code detail", true);
		}
	}
}
