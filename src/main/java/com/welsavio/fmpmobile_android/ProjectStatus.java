/*
 * Shows one project's status as a set of swipeable tabs: an info page with address, phone and
 * notes, a bar chart comparing planned and actual days, and, when a company setting allows, a
 * man-hours summary. onCreate reads the project from the intent extras, builds the tab titles and
 * hands them to ProjectStatusViewPagerAdapter. The adapter inflates each page the first time it is
 * shown and then calls LoadProjectInfo, LoadGraphDays or LoadManHours to fill it, so each loader
 * depends on the adapter's matching view field already being set. The chart colours come from
 * MyBarRenderer and MyBarFormatter, which read the bars count and the three formatter fields that
 * LoadGraphDays sets. The man-hours figures are fetched on a background thread and drawn on the UI
 * thread.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.PixelUtils;
import com.androidplot.util.SeriesUtils;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Date;

public class ProjectStatus extends Activity {

	/**
	 * _projectID is the first field of the "project" extra and is the key LoadProjectInfo looks
	 * up; both fields stay null when the intent has no extras.
	 */
	private String _diaryDate, _projectID;
	/**
	 * Filled by the LoadManHours thread: index 0 is the budget, index 1 is actual hours, and the
	 * first six entries are summed with the remote totals; null means the fetch failed.
	 */
	private double[] _statusManHours;
	private ViewPager _pager;
	private TabPageIndicator _indicator;
	private ProjectStatusViewPagerAdapter _adapter;
	/**
	 * Set in LoadGraphDays and handed out per bar by MyBarRenderer.getFormatter, so they must
	 * exist before the plot draws.
	 */
	private MyBarFormatter formatterOriginal;
	private MyBarFormatter formatterRevised;
	private MyBarFormatter formatterActual;
	/**
	 * Number of bars in the days chart; LoadGraphDays lowers it to 2 when the original and revised
	 * values match, and MyBarRenderer reads it to pick each bar's colour.
	 */
	private int bars = 3;


	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = Utility.GlobalSettings(this);

		// Falls back to the default title when no CustomerName is stored.
		getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));

		setContentView(R.layout.projectstatus);

		TextView txtID = (TextView)findViewById(R.id.txtProjectID);
		TextView txtDesc = (TextView)findViewById(R.id.txtProjectDescription);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The "project" extra is a delimited record; index 0 is the project ID and index 1 the
			// description.
			String[] projectData = Utility.SplitString(extras.getString("project"));

			_projectID = projectData[0];
			txtID.setText(_projectID);
			txtDesc.setText(projectData[1]);

			_diaryDate = extras.getString("diaryDate");
		}

		String[] tabs;
		SharedPreferences cSettings = Utility.CompanySettings(this);
		// The tab order must match the adapter's positions 0, 1 and 2, so the man-hours page can
		// only be reached when this setting adds the third tab.
		if (cSettings.getBoolean("FieldProductionRpt", false)) {
			tabs = new String[3];
			tabs[2] = "Project Manhours";
		}
		else {
			tabs = new String[2];
		}
		// Set after sizing so both branches share the first two titles.
		tabs[0] = "Project Info";
		tabs[1] = "Project Schedule";

		_adapter = new ProjectStatusViewPagerAdapter(this, tabs);

		_pager = (ViewPager)findViewById(R.id.viewpager);
		_pager.setAdapter(_adapter);

		_indicator = (TabPageIndicator)findViewById(R.id.indicator);
		// The indicator takes its tab titles from the pager's adapter, so the adapter must be
		// attached first.
		_indicator.setViewPager(_pager);

	}
	
	public void LoadProjectInfo() {

		FMPDatabase db = new FMPDatabase(this);
		String[] projectInfo = db.PopulateProjectInfo(_projectID);
		
		if (projectInfo != null && projectInfo.length >= 8) {
			View v = _adapter._viewProjectInfo;
			
			TextView txtAddress1 = (TextView)v.findViewById(R.id.address1);
			TextView txtAddress2 = (TextView)v.findViewById(R.id.address2);
			TextView txtPhone = (TextView)v.findViewById(R.id.phone);
			TextView txtNotes = (TextView)v.findViewById(R.id.notes);

			txtAddress1.setText(projectInfo[2]);
			txtAddress2.setText(projectInfo[3] + (projectInfo[4] == null ? "" : ", " + projectInfo[4]) + " " + projectInfo[5]);
			txtPhone.setText(projectInfo[6]);
			txtNotes.setText(projectInfo[7]);
			
			// checkPermission returns 0 (PackageManager.PERMISSION_GRANTED) only when the app
			// holds CALL_PHONE.
			if (!Utility.HasTelephony(this) || this.getPackageManager().checkPermission(android.Manifest.permission.CALL_PHONE, this.getPackageName()) != 0) {
				// if this service not available or permission not granted to make calls
				(v.findViewById(R.id.callphone)).setVisibility(View.INVISIBLE);
			}
		}

	}
	
	/**
	 * Called by the adapter after it inflates page 1. Fields 0, 1 and 2 of the local result are
	 * the original, revised and actual values, drawn as one series whose bars sit at x = 1, 2 and
	 * 3 (or 1 and 2).
	 */
	public void LoadGraphDays() {
		FMPDatabase db = new FMPDatabase(this);
		
		String results = db.PopulateProjectStatusDays();

		if (Utility.IsNullOrEmpty(results))
			return;
		
		View v = _adapter._viewDays;
		XYPlot plot = (XYPlot)v.findViewById(R.id.ProjectStatusDaysGraph);

		String[] projectInfo = Utility.SplitString(results);
		String[] domainLabels;

		// Only fields 0 and 1 are checked; a missing or non-integer field 2 makes the parseInt
		// calls below throw NumberFormatException out of this method.
		if (projectInfo[0] == null || "".equals(projectInfo[0]) || projectInfo[1] == null || "".equals(projectInfo[1]))
			// nothing to graph without the original and revised values
			return;

		// When original equals revised, one "Planned" bar stands for both.
		if (projectInfo[0].equals(projectInfo[1]))
			bars = 2;
		
		// Each label's index equals its bar's x value; with three bars, x=1 is "Original", x=2
		// "Revised", x=3 "Actual", and 0 and 4 are the blank ends.
		if (bars == 2)
			domainLabels = new String[]{
				"", // empty label for the lower domain boundary
				"Planned",
				"Actual",
				"" // empty label for the upper domain boundary
			};
		else
			domainLabels = new String[]{
					"", // empty label for the lower domain boundary
					"Original",
					"Revised",
					"Actual",
					"" // empty label for the upper domain boundary
				};

		// The anonymous Format below can only capture a final local.
		final String[] dLabels = domainLabels;

		// Set format for the left side labels
		DecimalFormat labelFormat = new DecimalFormat("###,###,###");  
		XYGraphWidget.LineLabelStyle labelLineStyle = new XYGraphWidget.LineLabelStyle();
		labelLineStyle.setFormat(labelFormat);
		plot.getGraph().setLineLabelStyle(XYGraphWidget.Edge.LEFT, labelLineStyle);  
		// A negative inset pulls the left labels toward the graph.
		plot.getGraph().getLineLabelInsets().setLeft(PixelUtils.dpToPix(-10));

		// set some paddinig around the graph as it looks much nicer
		float pad = PixelUtils.dpToPix(30);
		plot.getGraph().setPadding(pad, 0, pad, 0);

		// hide the legend
		plot.getLegend().setVisible(false);
		
		formatterOriginal = new MyBarFormatter(Color.argb(255, 0, 0, 100), Color.WHITE);
		formatterOriginal.setPointLabelFormatter(new PointLabelFormatter(Color.WHITE));

		formatterRevised = new MyBarFormatter(Color.BLUE, Color.WHITE);
		formatterRevised.setPointLabelFormatter(new PointLabelFormatter(Color.WHITE));
		
		// Actual is compared with the revised value, which equals the original in two-bar mode.
		// With revised 100, actual 110 is red, 85 gives 0.85 and is green, and 95 gives 0.95 and
		// is yellow.
		if (Integer.parseInt(projectInfo[2]) > Integer.parseInt(projectInfo[1])) {
			// we are over budget - display red
			formatterActual = new MyBarFormatter(Color.RED, Color.WHITE);
		}
        else if (Double.parseDouble(projectInfo[2]) / Double.parseDouble(projectInfo[1]) < .9) {
        	// we are 10 percent + under budget - display green
			formatterActual = new MyBarFormatter(Color.GREEN, Color.WHITE);
        }
        else {
        	// we are close to budget but still under - display yellow
			formatterActual = new MyBarFormatter(Color.YELLOW, Color.WHITE);
        }
		formatterActual.setPointLabelFormatter(new PointLabelFormatter(Color.WHITE));

		// All bars are one series; MyBarRenderer tells them apart by point index, so the x values
		// and label positions must line up.
		XYSeries series;
		if (bars == 3) {
			series = new SimpleXYSeries(
					Arrays.asList(new Number[]{1, 2, 3}),
					Arrays.asList(new Number[]{Integer.parseInt(projectInfo[0]), Integer.parseInt(projectInfo[1]), Integer.parseInt(projectInfo[2])}),
					"Schedule"); 
		}
		else {
			series = new SimpleXYSeries(
					Arrays.asList(new Number[]{1, 2}),
					Arrays.asList(new Number[]{Integer.parseInt(projectInfo[0]), Integer.parseInt(projectInfo[2])}),
					"Schedule"); 
		}
		// formatterOriginal is passed so the plot creates a MyBarRenderer through
		// getRendererClass; each bar's colour is chosen later by getFormatter.
		plot.addSeries(series, formatterOriginal);
		
		// lay the bars out side by side with a fixed gap
		BarRenderer r = plot.getRenderer(MyBarRenderer.class);
		// getRenderer returns the MyBarRenderer the plot created for that formatter class.
		r.setBarOrientation(BarRenderer.BarOrientation.SIDE_BY_SIDE);
		r.setBarGroupWidth(BarRenderer.BarGroupWidthMode.FIXED_GAP, 50);

		// The domain runs from 0 to the last label index, e.g. 0 to 4 for three bars, leaving a
		// blank slot on each side.
		plot.setDomainBoundaries(0, dLabels.length - 1, BoundaryMode.FIXED);
		// The top of the range is 10% above the tallest bar; a maximum of 200 gives 220, which
		// leaves room for the point labels.
		plot.setRangeUpperBoundary(SeriesUtils.minMax(series).getMaxY().doubleValue() * 1.1, BoundaryMode.FIXED);
		
		// we can never be below 0 so keep this static
		plot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
		plot.getGraph().setDomainGridLinePaint(null);
		// A step of 1 puts a label at each integer x, so every bar and boundary gets one entry
		// from dLabels.
		plot.setDomainStep(StepMode.INCREMENT_BY_VAL, 1);

		plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
			@Override
			public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
				// The domain value is rounded to the nearest index into dLabels, e.g. 2.0 gives
				// "Revised" in three-bar mode.
				int parsedInt = Math.round(((Number)object).floatValue());

				buffer.append(dLabels[parsedInt]);
				return buffer;
			}

			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;
			}
		});

		plot.redraw();
	}
	

	
	/**
	 * Hands out a formatter per bar index so a single series can show different colours.
	 */
	class MyBarRenderer extends BarRenderer<MyBarFormatter> {

        public MyBarRenderer(XYPlot plot) {
            super(plot);
        }

        @Override
        public MyBarFormatter getFormatter(int index, XYSeries series) {
        	// In three-bar mode index 0 is original, 1 revised and 2 actual; in two-bar mode index
        	// 0 ("Planned") uses the revised formatter and index 1 uses actual.
        	if (index == 2 || (bars == 2 && index == 1))
        		return formatterActual;
        	else {
        		if (bars == 3 && index == 0)
            		return formatterOriginal;
        		else
        			return formatterRevised;
        	}
        }
    }

    /**
     * Ties the formatter to MyBarRenderer so the plot builds that renderer for series added with
     * it.
     */
    class MyBarFormatter extends BarFormatter {
        public MyBarFormatter(int fillColor, int borderColor) {
            super(fillColor, borderColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MyBarRenderer.class;
        }

        @Override
        public SeriesRenderer doGetRendererInstance(XYPlot plot) {
        	
        	
            return new MyBarRenderer(plot);
        }
    }

	/**
	 * Starts a background thread that fetches today's remote production summary, takes entry 6 of
	 * the local summary as a double array, and adds the first six remote fields into it in place.
	 * Any exception leaves the result null, and the UI step then shows an alert and zeros.
	 */
	public void LoadManHours() {
		
		_statusManHours = null;

		Thread t = new Thread(new Runnable() {
			public void run()
			{
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				try {
					WebServices ws = new WebServices(ProjectStatus.this);
					String[] results = ws.PopulateProductionSummary(new java.util.Date(), "");
	
					FMPDatabase db = new FMPDatabase(ProjectStatus.this);
					// Entry 6 is the array that the remote totals are added into; it is replaced
					// with a new reference by each call.
					_statusManHours = db.PopulateProductionSummaryLocal(new java.util.Date(), "")[6];

					String[] costCodeSummary = Utility.SplitString(results[6]);
					for (int i = 0; i < 6; i++) {
						try {
							// A field that fails to parse is skipped, so that slot keeps only the
							// local value.
							_statusManHours[i] += Double.parseDouble(costCodeSummary[i]);
						}
						catch (NumberFormatException e) {
							// do nothing - must be a formatting error so just don't add 0
						}
					}
				} catch (Exception e) {
					// Any other failure, such as a network error or a short result array, also
					// discards the local figures.
					_statusManHours = null;
				}
				// The result is shown on the main thread, which does not wait for the fetch.
				runOnUiThread(() -> {
					// Showing zeros lets the page still render "0.00" instead of failing on a null
					// array.
					if (_statusManHours == null) {
						Utility.ShowAlert(ProjectStatus.this, "No Internet Connection", "The manhours summary is only available while connected to the internet.  Please try again when you are connected.");
						_statusManHours = new double[]{0, 0, 0, 0, 0, 0};
					}

					View v = _adapter._viewManHours;

					// Formats 1234.5 as "1,234.50".
					DecimalFormat twoDForm = new DecimalFormat("#,##0.00");
					TextView txtBudget = (TextView)v.findViewById(R.id.txtBudgetManHours);
					TextView txtActual = (TextView)v.findViewById(R.id.txtActualManHours);
					TextView txtVariance = (TextView)v.findViewById(R.id.txtManHoursVariance);

					double budget = _statusManHours[0];
					double actual = _statusManHours[1];
					// Budget 100 with actual 120 gives -20, which is shown as "20.00" in red with
					// the x icon.
					double variance = budget - actual;

					txtBudget.setText(twoDForm.format(budget));
					txtActual.setText(twoDForm.format(actual));
		
					if (variance < 0) {
						variance = 0 - variance;
						((ImageView)v.findViewById(R.id.imgManHours)).setImageDrawable(getResources().getDrawable(R.drawable.xwhite));
						txtVariance.setTextColor(Color.RED);
					}
					txtVariance.setText(twoDForm.format(variance));

					((RelativeLayout)v.findViewById(R.id.rlCost)).setVisibility(View.GONE);
					((RelativeLayout)v.findViewById(R.id.rlSeparator)).setVisibility(View.GONE);
				});
			}
		});

		t.start();
	}
	
	/**
	 * The permission is checked again on each tap because it can change after the page was built;
	 * when it is not granted, nothing happens.
	 */
	public void onClickCallPhone(View v) {
		if (this.getPackageManager().checkPermission(android.Manifest.permission.CALL_PHONE, this.getPackageName()) == 0) {
			// if permission now granted - do this
			TextView txt = (TextView)findViewById(R.id.phone);
			// The number comes from the phone view that LoadProjectInfo filled.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txt.getText().toString().trim()));
			startActivity(intent);
		}
	}

	/**
	 * Builds a geo query from both address lines, with spaces turned into '+' and the lines joined
	 * by '+'. Uri.encode keeps '+' as is, so "12 Main St" and "City, ST 12345" give
	 * "12+Main+St+City%2C+ST+12345".
	 */
	public void onClickMapAddress(View v) {
		String location = "";
		TextView txt = (TextView)findViewById(R.id.address1);

		if (!txt.getText().toString().trim().equals("")) {
			location += txt.getText().toString().trim().replace(" ", "+");
		}
		txt = (TextView)findViewById(R.id.address2);
		if (!txt.getText().toString().trim().equals("")) {
			if (!IsEmptyString(location))
				location += "+";
			location += txt.getText().toString().trim().replace(" ", "+");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(location, "+")));
		startActivity(intent);
	}

	/**
	 * Treats "", "_" and "(   )    -" as empty.
	 */
	private boolean IsEmptyString(String value) {
		return (value.equals("") || value.equals("_") || value.equals("(   )    -")); 
	}

	/**
	 * Maps a numeric axis value to a label by rounding it to an index; parseObject does the
	 * reverse and returns -1 for an unknown label.
	 */
	private class labelFormatter extends Format {

		String[] _labels;
		
		public labelFormatter(String[] myLabels) {
			_labels = myLabels;
		}
		
		@Override
		public StringBuffer format(Object object, StringBuffer buffer,
				FieldPosition field) {
			
			// Parses the object's string form, so any object whose text is numeric works; a
			// rounded value outside the array throws ArrayIndexOutOfBoundsException.
			int parsedInt = Math.round(Float.parseFloat(object.toString()));

			buffer.append(_labels[parsedInt]);

			return buffer;
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return Arrays.asList(_labels).indexOf(string);
		}

	}


}
