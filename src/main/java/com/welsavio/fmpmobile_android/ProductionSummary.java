/*
 * Shows a project's production summary for one diary date and cost code taken from the launching
 * intent. onCreate parses the date, falling back to the current date, then starts RefreshData. On
 * a background thread, RefreshData sums a 7 by 6 table from the local database with matching
 * figures from the web service. The pager adapter and tab indicator are built on the main thread
 * in the callback, after the load ends.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProductionSummary extends Activity {
	private double[][] _lstSummary = null;
	private Date _diaryDate;
	private String _costCodeID;
	private String _unit;
	private ProductionSummaryViewPagerAdapter _adapter;
	private ViewPager _pager;
	private TabPageIndicator _indicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences globalSettings = Utility.GlobalSettings(this);
		this.getActionBar().setTitle(globalSettings.getString("CustomerName", "FMP Mobile"));
		setContentView(R.layout.productionsummary);
		
		Bundle extras = getIntent().getExtras();      
        ((TextView)this.findViewById(R.id.txtProject)).setText(extras.getString("project"));
        
        String dateString = extras.getString("diaryDate");
        TextView txtDate = ((TextView)this.findViewById(R.id.txtDate));
        
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		try {
			// The extra must be in MM/dd/yyyy form; anything else falls back to the current date
			// rather than failing the screen.
			this._diaryDate = df.parse(dateString);
		} catch (ParseException e) {
			this._diaryDate = new Date();
		}
		txtDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", this._diaryDate));
		
		this._costCodeID = extras.getString("costCodeID");
		this._unit = extras.getString("unit");
		
		// The adapter is handed _lstSummary, so it is built once RefreshData has loaded the data;
		// the main thread does not wait for it.
		RefreshData(() -> {
			SharedPreferences companySettings = Utility.CompanySettings(this);
			// The non-empty cost code test tells the adapter whether a single cost code was
			// chosen; the other flags come from company and global settings.
			_adapter = new ProductionSummaryViewPagerAdapter(this, _lstSummary,
					companySettings.getBoolean("FieldProductionRpt", false), companySettings.getBoolean("FieldCostData", false), 
					this._unit, !this._costCodeID.equals(""), globalSettings.getBoolean("ShowMHPerUnit", false), 
					companySettings.getBoolean("ProductionGraphAllForeman", false));
	
			_pager = (ViewPager) this.findViewById(R.id.viewpager);
			_pager.setAdapter(_adapter);
	
			_indicator = (TabPageIndicator)this.findViewById(R.id.indicator);
			_indicator.setViewPager(_pager);
		
			if(extras.getBoolean("dataTransfer")) {
				Toast.makeText(this, "Data Transfer Successful.", Toast.LENGTH_LONG).show();
			}
		});
	}
	
       
	/**
	 * The work runs on a separate thread. When it ends, the main thread runs then, after finishing
	 * the screen with -3 when nothing could be loaded.
	 */
	private void RefreshData(Runnable then) {
		// Cleared first so that a failed load leaves null, which the main-thread callback reads as
		// failure.
		this._lstSummary = null;
		//**********GET DATA FROM WEBSERVICE
		Thread newThread = new Thread(new Runnable() {
			public void run() {
				// Gives this worker thread a Looper so that code running on it which needs one,
				// such as a Handler, can be created.
				Looper.prepare();
				try{
					WebServices ws = new WebServices(ProductionSummary.this);
					String[] webSummary = ws.PopulateProductionSummary(_diaryDate, _costCodeID);
					
					FMPDatabase db = new FMPDatabase(ProductionSummary.this);
					_lstSummary = db.PopulateProductionSummaryLocal(_diaryDate, _costCodeID);
		
					//*******ADD DATA FROM WEB SERVICE
					for (int i = 0; i < 7; i++) {
						String[] webItem = Utility.SplitString(webSummary[i]);
						for (int j = 0; j < 6; j++) {
							try {			
								_lstSummary[i][j] += Double.parseDouble(webItem[j]);	
							} catch (NumberFormatException e) {
								// Skip values that are not numbers
							}		
						}
					}
					//******END ADD WEB DATA
				} catch (Exception e) {
					// Any failure throws away the table, including one that is only partly merged,
					// so partial sums are not kept.
					_lstSummary = null;
					//Failed
				}
				runOnUiThread(() -> {
					if (_lstSummary == null) {
						ProductionSummary.this.setResult(-3);
						finish();
					}
					then.run();
				});
			}
		});

		newThread.start();
		//**************END WEBSERVICE REFRESH
	}
}
