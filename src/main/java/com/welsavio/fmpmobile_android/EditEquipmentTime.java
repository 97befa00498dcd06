/*
 * Shows and edits one daily diary's equipment time card, with one ViewPager page per equipment ID.
 * onCreate reads the diary keys from the intent and calls RefreshData. RefreshData builds an empty
 * TableLayout per equipment on a worker thread, then hands the layouts to the pager adapter
 * through the handler on the UI thread. LoadEquipmentID fills a page with its rows only when that
 * page is first shown. Each edit opens another activity with a request code. onActivityResult
 * saves the result through FMPDatabase, remembers the equipment in _selectedEquipmentID and calls
 * RefreshData(true), which rebuilds every page and reopens that equipment. When the card has been
 * transmitted, no click listeners are attached and the action buttons are disabled.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The activity is its own click listener for time rows built by CreateEquipmentRow, and its own
 * listener for the cost-code popup menu opened by a long press.
 */
public class EditEquipmentTime extends Activity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener{

	/**
	 * Shared by RefreshData, AddScheduledCostCodes and both handlers. A non-null value means a
	 * dialog is already showing, so RefreshData does not open a second one, and the handlers
	 * dismiss it and clear it.
	 */
	private ProgressDialog _pd = null;
	/**
	 * Shown only while LoadEquipmentID fills one equipment page, and dismissed in that method's
	 * finally block.
	 */
	private ProgressDialog _loadEquipmentPD = null;
	private EditTimePagerAdapter _adapter;
	private TabPageIndicator _indicator;
	/**
	 * Kept parallel to _lstLayouts: index i holds the equipment ID of layout i and of pager
	 * position i. handlerAddCostCodesFromSchedule relies on this when it indexes the list by the
	 * current pager item.
	 */
	private ArrayList<String> _equipmentIDList;
	private Settings _settings;
	/**
	 * The text shown for the "no operator" choice in the operator selector. onActivityResult maps
	 * it back to the empty operator ID "" before saving.
	 */
	private String _noOperatorOption;

	private ViewPager _pager;
	/**
	 * One container per equipment, created empty by CreateEquipmentRows. Its rows are added later
	 * by LoadEquipmentID, and only while the container has no children.
	 */
	private TableLayout[] _lstLayouts = null;		

	/**
	 * Formats meter readings with grouping and one decimal, e.g. 12345.67 becomes "12,345.7".
	 */
	private DecimalFormat _decMeterHours = new DecimalFormat("###,###,##0.0");

	private String _dailyDiaryID = null;
	private String _project = "";
	private String _projectID = "";
	private String _diaryDate = "";
	private String _foremanID = "";
	/**
	 * Equipment to show again after the next refresh. The empty string means none. It is set
	 * before every child activity is launched and is cleared by CreateEquipmentRows once used.
	 */
	private String _selectedEquipmentID = "";
	/**
	 * Pager position matched to _selectedEquipmentID during CreateEquipmentRows. handleMessage
	 * selects this page after binding; it keeps its old value when no equipment is selected.
	 */
	private int _equipmentIndex = 0;
	/**
	 * Incremented for every view that needs an ID, so RelativeLayout rules such as LEFT_OF and
	 * BELOW can name a sibling. It is never reset, so IDs keep growing across refreshes.
	 */
	private int _lastID = 1; //Used for generating view IDs
	/**
	 * Request codes that onActivityResult switches on to tell the results of the child activities
	 * apart.
	 */
	private final int SELECT_COSTCODES = 100;
	private final int EDIT_TIME = 200;
	private final int EDIT_NOTES = 300;
	private final int COPY_TIME_TO = 400;
	private final int EDIT_METER_HOURS = 500;
	private final int SELECT_OPERATORS = 600;


	/**
	 * When true, rows, meter hours and notes get no click listeners, empty notes are hidden, and
	 * the buttons are disabled in handleMessage.
	 */
	private boolean _timecardTransmitted = false;
	/**
	 * Counts failures of CreateEquipmentRows whose text mentions NullPointerException. It is reset
	 * to 0 after a successful load or after the error is shown.
	 */
	private int _failureCount = 0;
	/**
	 * Set during CreateEquipmentRows from the schedule for the diary date. onMenuItemClick checks
	 * it before adding cost codes from the schedule.
	 */
	private boolean _costCodesScheduled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_settings = new Settings(this);
		try {	
			// set title bar text
			SharedPreferences preferences = Utility.GlobalSettings(this);
			// The title falls back to "FMP Mobile" when the global settings hold no customer name.
			getActionBar().setTitle(preferences.getString("CustomerName", "FMP Mobile"));

			// set view with layout resource editequipmenttime.xml
			setContentView(R.layout.editequipmenttime);

			// Every diary key comes from the launching intent. With no extras the activity is
			// finished, because it has nothing to load.
			Bundle extras = getIntent().getExtras();
			if (extras != null){
				_project = extras.getString("project");
				_projectID = extras.getString("projectID");
				_diaryDate = extras.getString("diaryDate");
				_foremanID = extras.getString("foremanID");
				// The diary key joins project ID, date digits and foreman ID. For example, project
				// "P1", date "MM/dd/yyyy" with its slashes removed, and foreman "F9" give "P1" +
				// the eight date digits + "F9".
				_dailyDiaryID = _projectID + _diaryDate.replace("/", "") + _foremanID;
				_timecardTransmitted = extras.getBoolean("timecardTransmitted");				
				_selectedEquipmentID = extras.getString("equipmentID");
				// The caller may pass a message to show on entry. It is shown only when the title
				// is present and not empty.
				if (extras.getString("messageTitle") != null && !extras.getString("messageTitle").equals("")){
					Utility.ShowAlert(this, extras.getString("messageTitle"), extras.getString("messageBody"));
				}
			} else
				//No extras to recall...
				finish();	
			
			
			_noOperatorOption  = getResources().getString(R.string.noOperatorOption);

			((TextView) findViewById(R.id.txtProject)).setText(_project);
			// diaryDate must be in MM/dd/yyyy form. A ParseException from parse lands in the catch
			// below.
			SimpleDateFormat sd = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			// Renders the date in long form, with the weekday and the full month name.
			CharSequence formattedDate = DateFormat.format("EEEE, MMMM dd, yyyy", sd.parse(_diaryDate));
			((TextView) findViewById(R.id.txtDiaryDate)).setText(formattedDate);

			// The adapter starts with no pages. handleMessage supplies the titles and layouts once
			// the worker thread has built them.
			_adapter = new EditTimePagerAdapter(EditEquipmentTime.this);

			//Create the pager view
			_pager = (ViewPager) findViewById(R.id.viewpager);
			_pager.setAdapter(_adapter);

			_indicator = (TabPageIndicator) findViewById(R.id.indicator);
			// Selecting a tab fills the newly shown page on demand, so pages that are never viewed
			// are never queried.
			_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageScrollStateChanged(int arg0) {}
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				public void onPageSelected(int arg0) {
					// The page title is passed on as the equipment ID, which LoadEquipmentID
					// compares against the part of each layout tag before " ~ ".
					String currentEquipment = _adapter.getTitle(_pager.getCurrentItem());
					LoadEquipmentID(currentEquipment);
				}
			});
			_indicator.setViewPager(_pager);
			
			//Show the popup menu on long press
			final Button btnCostCodes = (Button) findViewById(R.id.btnSelectCostCodes);
			// A long press opens the popup whose only handled item adds scheduled cost codes (see
			// onMenuItemClick).
			btnCostCodes.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					PopupMenu popupMenu = new PopupMenu(EditEquipmentTime.this, btnCostCodes);
					popupMenu.getMenuInflater().inflate(R.menu.addtimecardcostcodes, popupMenu.getMenu());
					popupMenu.setOnMenuItemClickListener(EditEquipmentTime.this);
					popupMenu.show();
					
					return true;
				}
			});
			
			// false selects the "Loading" wording of the progress dialog instead of "Updating".
			RefreshData(false);

		} catch (Exception ex) {
			Utility.HandleException(this, ex, "initializing equipment time screen", true);
		}	
	}

	@Override
	public void onDestroy(){
		// Any dialog still open is dismissed, so it does not outlive the activity's window.
		super.onDestroy();

		if (_pd != null){
			_pd.dismiss();
			_pd = null;
		}

		if (_loadEquipmentPD != null){
			_loadEquipmentPD.dismiss();
			_loadEquipmentPD = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// No extra state is saved. Recreation runs onCreate again, which reloads everything from
		// the intent extras and the database.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Rebuilds all equipment containers off the UI thread. fullScreenRefresh only picks the dialog
	 * text. Any filled pages are replaced by new empty layouts, which get filled again when shown.
	 */
	public void RefreshData(final boolean fullScreenRefresh){		
		Log.i("Log:EdEqT", "RefreshData");
		// A dialog left open by an earlier load is reused instead of stacking a new one.
		if (_pd == null){							
			if (fullScreenRefresh)
				_pd = ProgressDialog.show(this, "Updating...", "Updating Equipment Time", true, false);
			else
				_pd = ProgressDialog.show(this, "Loading...", "Loading Equipment Time", true, false);
		}

		new Thread(new Runnable() {

			public void run() {
				// Gives the worker thread a Looper, so code on it that creates a Handler does not
				// throw.
				Looper.prepare();
				try{
					CreateEquipmentRows();				
				} catch (Exception ex) {
					Utility.HandleException(EditEquipmentTime.this, ex, "loading equipment time card data", true);
					// On an error the activity is closed after the exception is reported.
					finish();						
				} finally {
					// The message is always posted, even after an exception, so handleMessage
					// dismisses the dialog and binds the layouts on the UI thread.
					EditEquipmentTime.this.handler.sendEmptyMessage(0);
				}				
			}			
		}).start();	
	}

	/**
	 * Runs on the worker thread. It only loads the equipment ID list and the scheduling flag and
	 * creates an empty, tagged TableLayout for each equipment. Time rows are added later by
	 * LoadEquipmentID on the UI thread.
	 */
	private void CreateEquipmentRows(){
		TableLayout lv = null;
		TableRow r;
		RelativeLayout relativeLayout1;

		try{	
			FMPDatabase db = new FMPDatabase(this);
			_equipmentIDList = db.PopulateTimeCardEquipmentIDList(_dailyDiaryID);
			_costCodesScheduled = db.ItemScheduled(_diaryDate, "costcodes");
			
			// The array has the same length and order as _equipmentIDList, so indices line up with
			// pager positions.
			_lstLayouts = new TableLayout[_equipmentIDList.size()];
			
			int index = 0;
			
			for (String item : _equipmentIDList){
				// Records the position of the equipment to reselect. When nothing is selected,
				// _equipmentIndex keeps its old value.
				if (!"".equals(_selectedEquipmentID)){
					if (_selectedEquipmentID.equals(item)){
						_equipmentIndex = index;
					}
				}
				r = new TableRow(this);
				
				String tag = _dailyDiaryID + "~" + item;								
				relativeLayout1 = new RelativeLayout(this);
				relativeLayout1.setId(_lastID++);					
				relativeLayout1.setTag(tag);
				r.addView(relativeLayout1);
				r.setTag(tag);

				lv = new TableLayout(this);
				LayoutParams tparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);										
				lv.setStretchAllColumns(true);
				lv.setShrinkAllColumns(true);					
				lv.setLayoutParams(tparams);
				lv.setId(_lastID++);
				// The tag is "ID ~ description". LoadEquipmentID splits on " ~ " and compares the
				// first part with the page title to find this layout.
				lv.setTag(item + " ~ " + db.PopulateEquipmentDescription(item));

				_lstLayouts[index] = lv;
				
				index++;
			}
			
			if (!"".equals(_selectedEquipmentID)){
				// The preselected equipment is filled at once, because the pager may land on it
				// without firing a page change. The selection is then cleared so later refreshes
				// do not reuse it.
				LoadEquipmentID(_selectedEquipmentID);
				//Clear selection
				_selectedEquipmentID = "";
			}
			
			_failureCount = 0;

		}catch (Exception ex){
			// Only failures whose text mentions NullPointerException raise the counter. Other
			// exceptions are swallowed without a count.
			if (ex.toString().contains("NullPointerException")){
				_failureCount++;
			}				
			// The error is shown and the activity closed only on the third counted failure. For
			// example, counts 1 and 2 pass silently, and count 3 is greater than 2, so the error
			// shows and the count returns to 0.
			if (_failureCount > 2){
				_failureCount = 0;
				Utility.ShowError(this, "Error Loading Data", "There was an error loading data for the Equipment Time screen (Create Equipment Rows).  Please try again. \n\n" + ex.toString() + "\n\nIf this continues to be a problem, please contact the Acme Software Support team at 1-800-555-0100.", true);
				finish();
			}
		}
	}

	/**
	 * Adds one row for a single cost code and operator entry. The row, its container and both
	 * texts all carry the tag "diaryID~equipmentID~costCodeID~operatorID", which EditTime splits
	 * to find what was tapped.
	 */
	private void CreateEquipmentRow(TableLayout lv, EquipmentTime equipment){
		TableRow r;
		RelativeLayout relativeLayout1;
		r = new TableRow(this);
		relativeLayout1 = new RelativeLayout(this);
		r.addView(relativeLayout1);

		r.setTag(String.format("%s~%s~%s~%s", equipment.getDailyDiaryID(), equipment.getEquipmentID(), equipment.getCostCodeID(), equipment.getOperatorID()));
		relativeLayout1.setId(_lastID++);
		relativeLayout1.setTag(String.format("%s~%s~%s~%s", equipment.getDailyDiaryID(), equipment.getEquipmentID(), equipment.getCostCodeID(), equipment.getOperatorID()));

		// The hours text is added first, so it is child 0 of the container.
		// EditTime(RelativeLayout) reads child 0 as the current hours value.
		TextView txt2 = new TextView(this);							
		txt2.setId(_lastID++);
		// Shows work, standby and down time together. The keypad returns them as dash-separated
		// parts, which onActivityResult splits.
		txt2.setText(Utility.FormatHours(equipment.getWorkTime(), equipment.getStandbyTime(), equipment.getDownTime()));
		txt2.setTextColor(Color.BLUE);
		LayoutParams rparams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip200), LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txt2.setLayoutParams(rparams);
		txt2.setBackgroundResource(android.R.drawable.editbox_background);
		txt2.setGravity(Gravity.END);
		txt2.setTag(String.format("%s~%s~%s~%s", equipment.getDailyDiaryID(), equipment.getEquipmentID(), equipment.getCostCodeID(), equipment.getOperatorID()));
		relativeLayout1.addView(txt2);

		TextView txt = new TextView(this);							
		txt.setId(_lastID++);
		txt.setPadding(10, 5, 0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The label sits left of the hours box, which is why txt2 received its ID before this rule
		// was built.
		params.addRule(RelativeLayout.LEFT_OF, txt2.getId());								
		txt.setLayoutParams(params);
		txt.setText(String.format("%s ~ %s", equipment.getCostCodeID(), equipment.getCostCodeName()));
		txt.setTag(String.format("%s~%s~%s~%s", equipment.getDailyDiaryID(), equipment.getEquipmentID(), equipment.getCostCodeID(), equipment.getOperatorID()));
		relativeLayout1.addView(txt);
		lv.addView(r);

		//Don't allow editing of transmitted time cards
		if (!_timecardTransmitted){
			// The container and both texts share one listener, so a tap anywhere on the row opens
			// the same time editor.
			relativeLayout1.setOnClickListener(this);
			txt2.setOnClickListener(this);
			txt.setOnClickListener(this);
		}
	}

	/**
	 * Fills the page of one equipment on the UI thread: operator headers, time rows, daily and
	 * weekly totals, meter hours and notes, or warning rows when it has no entries. A layout that
	 * already has children is left as it is.
	 */
	private void LoadEquipmentID(final String equipmentName){
		runOnUiThread(new Runnable() {

			public void run() {

				_loadEquipmentPD = ProgressDialog.show(EditEquipmentTime.this, "Retrieving...", "Retrieving Equipment Times for " + equipmentName, true, false);

				TableLayout lv = null;
				TableRow r;
				RelativeLayout relativeLayout1;

				try{	
					FMPDatabase db = new FMPDatabase(EditEquipmentTime.this);
					lv = null;
					// Finds the layout whose tag starts with this equipment ID. When none matches,
					// lv stays null and nothing is built.
					for (TableLayout layout : _lstLayouts){
						if (layout != null){
							if (layout.getTag() != null){
								if (equipmentName.equals(layout.getTag().toString().split(" ~ ")[0])){
									lv = layout;
									break;
								}
							}
						}
					}
					if (lv != null && lv.getChildCount() == 0){
						TimeCardEquipment tcem = db.getTimeCardEquipment(_dailyDiaryID, equipmentName);

						//Create a list of operators for this equipment
						ArrayList<String> operatorList = new ArrayList<String>();
						// Collects each distinct operator ID in the order the entries appear, so
						// that each operator gets one header row.
						for (EquipmentTime operator: tcem.getEquipmentTimes()){
							if (!operatorList.contains(operator.getOperatorID())){
								operatorList.add(operator.getOperatorID());
							}								
						}

						// With entries, rows and totals are built. Without entries, the else
						// branch adds only warning rows.
						if (tcem.getEquipmentTimes().size() > 0){
							double previousTotalHours = 0.0;
							double previousTotalStandbyTime = 0.0;
							double previousTotalDowntime = 0.0;

							for (EquipmentTime tcet: tcem.getEquipmentTimes()){
								// A header is added the first time an operator's entry is seen,
								// and only when equipment is assigned to operators. Removing the
								// ID from the list keeps later entries of the same operator from
								// adding another header.
								if (_settings.isAssignEquipmentToOperator() && operatorList.contains(tcet.getOperatorID())){												
									//Remove the operator from the list so that only 1x
									//header row is added for this operator
									operatorList.remove(tcet.getOperatorID());

									//Add the header row for the operator
									relativeLayout1 = new RelativeLayout(EditEquipmentTime.this);	
									relativeLayout1.setTag(tcem.getEquipmentID());
									lv.addView(relativeLayout1);

									TextView txtOperator = new TextView(EditEquipmentTime.this);
									txtOperator.setId(_lastID++);

									txtOperator.setBackgroundColor(0xFF127312);
									txtOperator.setTextColor(Color.WHITE);
									txtOperator.setPadding(5, 0, 0, 0);										
									RelativeLayout.LayoutParams paramsOperator = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									paramsOperator.rightMargin = 5;
									paramsOperator.addRule(RelativeLayout.ALIGN_PARENT_LEFT);								
									txtOperator.setLayoutParams(paramsOperator);

									txtOperator.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
									txtOperator.setTag(tcem.getEquipmentID());
									relativeLayout1.addView(txtOperator);

									//A single time entry without operator when an operator is required: show only the message
									if ("".equals(tcet.getOperatorID()) && tcem.getEquipmentTimes().size() <= 1 && _settings.isRequireOperatorForEquipment()){
										txtOperator.setText(R.string.NoOperatorSet);
										break;
									}else{

										//TODO:  Set onClickListener for setting operator...

										if ("".equals(tcet.getOperatorID())){
											txtOperator.setText(R.string.NoOperatorSet);
										}else{
											txtOperator.setText(String.format("Operator: %s ~ %s", tcet.getOperatorName(), tcet.getOperatorID()));
										}
									}
								}

								//Don't add an empty row for this equipment if there are >0 operators and none are set
								if ("".equals(tcet.getOperatorID()) && operatorList.size() == 0 && _settings.isRequireOperatorForEquipment()){
									//leave blank because we already added a row above
								}else{
									CreateEquipmentRow(lv, tcet);
								}

								// Every entry counts toward today's totals, including entries
								// whose row was skipped above.
								previousTotalHours += tcet.getWorkTime();
								previousTotalStandbyTime += tcet.getStandbyTime();
								previousTotalDowntime += tcet.getDownTime();
							}

							// Totals block: a one-dip green separator, today's total under it, the
							// weekly total under that, and an empty view on the left.
							relativeLayout1 = new RelativeLayout(EditEquipmentTime.this);
							lv.addView(relativeLayout1);											

							TextView textView2b = new TextView(EditEquipmentTime.this);
							relativeLayout1.addView(textView2b);
							textView2b.setId(_lastID++);
							RelativeLayout.LayoutParams paramsSeparator = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utility.DipToPx(getResources(), 1));
							textView2b.setBackgroundColor(0xFF00AA00);
							paramsSeparator.rightMargin = 5;
							textView2b.setLayoutParams(paramsSeparator);

							TextView textView2c = new TextView(EditEquipmentTime.this);
							textView2c.setId(_lastID++);
							textView2c.setText(Utility.FormatHours(previousTotalHours, previousTotalStandbyTime, previousTotalDowntime));
							textView2c.setTextColor(Color.BLACK);		
							RelativeLayout.LayoutParams paramsTotal = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip250), LayoutParams.WRAP_CONTENT);
							paramsTotal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							paramsTotal.addRule(RelativeLayout.BELOW, textView2b.getId());
							textView2c.setLayoutParams(paramsTotal);
							textView2c.setBackgroundResource(android.R.drawable.editbox_background);
							textView2c.setGravity(Gravity.RIGHT);
							textView2c.setTag(tcem.getEquipmentID());
							relativeLayout1.addView(textView2c);

							TextView textView2d = new TextView(EditEquipmentTime.this);
							textView2d.setId(_lastID++);
							textView2d.setPadding(0, 5, 0, 0);
							RelativeLayout.LayoutParams paramsTotalFor = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							paramsTotalFor.addRule(RelativeLayout.BELOW, textView2b.getId());
							paramsTotalFor.addRule(RelativeLayout.LEFT_OF, textView2c.getId());									
							textView2d.setLayoutParams(paramsTotalFor);

							textView2d.setGravity(Gravity.CENTER_VERTICAL);
							textView2d.setText(R.string.TotalForToday);
							textView2d.setTag(tcem.getEquipmentID());
							relativeLayout1.addView(textView2d);

							//Add Weekly Hours to Totals
							ArrayList<Double> weeklyTotals = db.PopulateWeeklyEquipmentTime(tcem.getDailyDiaryID(), tcem.getDiaryDate(), tcem.getEquipmentID());
							TextView textView2w = new TextView(EditEquipmentTime.this);
							textView2w.setId(_lastID++);
							textView2w.setText(Utility.FormatHours(weeklyTotals.get(0), weeklyTotals.get(1), weeklyTotals.get(2)));
							textView2w.setTextColor(Color.BLACK);		
							RelativeLayout.LayoutParams paramsWeeklyTotal = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip250), LayoutParams.WRAP_CONTENT);
							paramsWeeklyTotal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							paramsWeeklyTotal.addRule(RelativeLayout.BELOW, textView2c.getId());
							textView2w.setLayoutParams(paramsWeeklyTotal);
							textView2w.setBackgroundResource(android.R.drawable.editbox_background);
							textView2w.setGravity(Gravity.RIGHT);
							textView2w.setTag(tcem.getEquipmentID());
							relativeLayout1.addView(textView2w);

							TextView textView2x = new TextView(EditEquipmentTime.this);
							textView2x.setId(_lastID++);
							textView2x.setPadding(10, 5, 0, 0);
							RelativeLayout.LayoutParams paramsTotalForWeek = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							paramsTotalForWeek.addRule(RelativeLayout.BELOW, textView2c.getId());
							paramsTotalForWeek.addRule(RelativeLayout.LEFT_OF, textView2w.getId());	
							textView2x.setLayoutParams(paramsTotalForWeek);
							textView2x.setGravity(Gravity.CENTER_VERTICAL);
							textView2x.setText(R.string.TotalForWeek);
							textView2x.setTag(tcem.getEquipmentID());
							relativeLayout1.addView(textView2x);

							TextView textView2y = new TextView(EditEquipmentTime.this);
							textView2y.setId(_lastID++);
							textView2y.setPadding(10, 5, 0, 0);
							RelativeLayout.LayoutParams paramsTotalForYear = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							paramsTotalForYear.addRule(RelativeLayout.BELOW, textView2b.getId());
							paramsTotalForYear.addRule(RelativeLayout.LEFT_OF, textView2d.getId());	
							paramsTotalForYear.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
							textView2y.setLayoutParams(paramsTotalForYear);

							textView2y.setGravity(Gravity.CENTER_VERTICAL);
							textView2y.setText("");
							textView2y.setTag(tcem.getEquipmentID());
							relativeLayout1.addView(textView2y);

							// The setting hides the weekly value and its label but keeps them in
							// the layout, so the BELOW rules still resolve.
							if (_settings.isHideWeeklyTotals()){
								textView2w.setVisibility(View.GONE);
								textView2x.setVisibility(View.GONE);
							}

							// Meter hours block: a green band, the editable ending reading on the
							// right, its label on the left and, if enabled, the beginning reading
							// under the label.
							RelativeLayout relativeLayout1b = new RelativeLayout(EditEquipmentTime.this);

							TextView textView3 = new TextView(EditEquipmentTime.this);
							relativeLayout1b.addView(textView3);											
							textView3.setId(_lastID++);
							RelativeLayout.LayoutParams paramsMeterHours = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dip10));
							paramsMeterHours.rightMargin = 5;
							textView3.setBackgroundColor(0xFF127312);
							textView3.setLayoutParams(paramsMeterHours);

							TextView txt3 = new TextView(EditEquipmentTime.this);								
							txt3.setId(_lastID++);
							// The reading is formatted only when its text is numeric. Otherwise
							// the box stays empty.
							if (Utility.isNumeric(tcem.getMeterHours().toString()))
								txt3.setText(_decMeterHours.format(tcem.getMeterHours()));
							txt3.setBackgroundResource(android.R.drawable.editbox_background);
							// The reading turns red when it was entered (non-zero) and is below
							// the beginning reading. For example, 1200 against a beginning of 1250
							// shows red, while 0 shows blue as not entered.
							if (tcem.getMeterHours() != 0 && tcem.getMeterHours() < tcem.getBeginningMeterReading()){
								txt3.setTextColor(Color.RED);
							}else{
								txt3.setTextColor(Color.BLUE);
							}
							RelativeLayout.LayoutParams rparams3 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.dip200), LayoutParams.WRAP_CONTENT);
							rparams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							rparams3.addRule(RelativeLayout.BELOW, textView3.getId());
							txt3.setLayoutParams(rparams3);
							txt3.setGravity(Gravity.RIGHT);												
							txt3.setTag(tcem.getEquipmentID());	
							relativeLayout1b.addView(txt3);

							TextView txt4 = new TextView(EditEquipmentTime.this);
							txt4.setId(_lastID++);
							txt4.setPadding(10, 5, 0, 0);
							RelativeLayout.LayoutParams paramsMeterHours2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							paramsMeterHours2.addRule(RelativeLayout.BELOW, textView3.getId());
							paramsMeterHours2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
							paramsMeterHours2.addRule(RelativeLayout.CENTER_VERTICAL);									
							txt4.setLayoutParams(paramsMeterHours2);
							txt4.setGravity(Gravity.CENTER_VERTICAL);
							txt4.setText(R.string.endMeterReading);
							txt4.setTag(tcem.getEquipmentID());
							relativeLayout1b.addView(txt4);

							TextView txt5 = new TextView(EditEquipmentTime.this);
							txt5.setId(_lastID++);
							txt5.setPadding(10, 5, 0, 0);
							RelativeLayout.LayoutParams paramsMeterHours3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							paramsMeterHours3.leftMargin = 40;
							paramsMeterHours3.addRule(RelativeLayout.BELOW, txt4.getId());
							paramsMeterHours3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
							paramsMeterHours3.addRule(RelativeLayout.CENTER_VERTICAL);
							txt5.setLayoutParams(paramsMeterHours3);
							txt5.setGravity(Gravity.CENTER_VERTICAL);
							String txtnew = String.format("(Beginning: %s)", tcem.getBeginningMeterReading());
							txt5.setText(txtnew);
							txt5.setTag(tcem.getEquipmentID());
							relativeLayout1b.addView(txt5);

							if (!_settings.isShowBeginningMeterReading()){
								txt5.setVisibility(View.GONE);
							}

							//Don't allow editing for completed and transmitted time cards
							if (!_timecardTransmitted){
								//Make meter hours editable
								txt3.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {		
										if (!Utility.AllowClick()) return;
										Utility.Vibrate(EditEquipmentTime.this);
										// The box's tag is the equipment ID, which the meter
										// editor passes back as "id".
										EditMeterHours((TextView) v);
									}
								});
							}
							lv.addView(relativeLayout1b);

							//Notes
							RelativeLayout relativeLayout1c = new RelativeLayout(EditEquipmentTime.this);

							TextView textView3c = new TextView(EditEquipmentTime.this);
							relativeLayout1c.addView(textView3c);											
							textView3c.setId(_lastID++);
							RelativeLayout.LayoutParams paramsNotes = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dip10));
							paramsNotes.rightMargin = 5;
							textView3c.setBackgroundColor(0xFF127312);
							textView3c.setLayoutParams(paramsNotes);

							TextView txt3c = new TextView(EditEquipmentTime.this);
							relativeLayout1c.addView(txt3c);
							// Empty notes show a placeholder, hidden on transmitted cards where it
							// cannot be tapped.
							if (tcem.getNotes().equals("")){
								txt3c.setText(Html.fromHtml("<i>Click Here To Enter Notes</i>"));
								if (_timecardTransmitted){
									txt3c.setVisibility(View.GONE);
								}
							} else{
								// The notes are HTML-escaped before newlines become <br>, so typed
								// markup shows as text while line breaks are kept.
								txt3c.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(tcem.getNotes()).replace("\n","<br>") + "</i>"));	
							}
							RelativeLayout.LayoutParams paramsNotes2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							paramsNotes2.leftMargin = 20;
							paramsNotes2.addRule(RelativeLayout.BELOW, textView3c.getId());
							txt3c.setLayoutParams(paramsNotes2);
							txt3c.setId(_lastID++);
							txt3c.setTag(tcem.getEquipmentID());	

							//Don't allow editing for completed and transmitted time cards
							if (!_timecardTransmitted){
								txt3c.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!Utility.AllowClick()) return;
										Utility.Vibrate(EditEquipmentTime.this);
										String currentNotes = ((TextView) v).getText().toString();
										// The rendered placeholder reads as plain text without the
										// <i> tags, so this match sends an empty string to the
										// editor instead of the prompt.
										if (currentNotes.equals("Click Here To Enter Notes")){
											EditNotes((TextView) v, "");
										}else{
											EditNotes((TextView) v, currentNotes);
										}
									}								
								});
							}

							lv.addView(relativeLayout1c);
						} else{
							//Show a message if no operator is set for this equipment
							if (_settings.isRequireOperatorForEquipment() && db.CheckNoOperator(_dailyDiaryID, equipmentName)){
								r = new TableRow(EditEquipmentTime.this);
								relativeLayout1 = new RelativeLayout(EditEquipmentTime.this);
								r.addView(relativeLayout1);
								relativeLayout1.setId(_lastID++);

								TextView noOperator = new TextView(EditEquipmentTime.this);
								noOperator.setId(_lastID++);     
								RelativeLayout.LayoutParams nparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								nparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								nparams.leftMargin = 5;		
								noOperator.setLayoutParams(nparams);
								noOperator.setText(R.string.noOperator);
								relativeLayout1.addView(noOperator);
								lv.addView(r);
							}

							//Check if there are no cost codes
							if (db.CheckNoCostCodes(_dailyDiaryID)){
								r = new TableRow(EditEquipmentTime.this);
								relativeLayout1 = new RelativeLayout(EditEquipmentTime.this);
								r.addView(relativeLayout1);
								relativeLayout1.setId(_lastID++);

								TextView noCostCodes = new TextView(EditEquipmentTime.this);
								noCostCodes.setId(_lastID++);     
								RelativeLayout.LayoutParams nparams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								nparams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								nparams3.leftMargin = 5;		
								noCostCodes.setLayoutParams(nparams3);
								noCostCodes.setText(R.string.NoCostCodeSet);
								relativeLayout1.addView(noCostCodes);
								lv.addView(r);
							}

						}
					}
				} catch (Exception ex) {
					Utility.HandleException(EditEquipmentTime.this, ex, "loading single equipment time card data", true);									
				} finally{
					// The dialog is dismissed whether or not building succeeded.
					if (_loadEquipmentPD != null){
						_loadEquipmentPD.dismiss();
						_loadEquipmentPD = null;
					}	
				}

			}		
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);

		//check for a cancelled operation
		if (resultCode != RESULT_OK){
			RefreshData(true);
			return;
		}

		String[] hours;
		String equipmentID, costCode, operatorID;	

		FMPDatabase db = new FMPDatabase(this);

		switch (requestCode){
		case COPY_TIME_TO:
			RefreshData(true);

			break;
		case SELECT_COSTCODES:
			RefreshData(true);

			break;
		case EDIT_TIME:
			//user wants to edit hours 
			hours = Utility.SplitString(data.getExtras().getString("numberToEdit"), "-");
			double currentHours = 0;
			double currentStandby = 0;
			double currentDowntime = 0;

			if (!hours[0].equals(""))
				currentHours = Double.valueOf(hours[0]);
			if (hours.length > 1 && !hours[1].equals(""))
				currentStandby = Double.valueOf(hours[1]);
			if (hours.length > 2 && !hours[2].equals(""))
				currentDowntime = Double.valueOf(hours[2]);

			// "id" is the row tag handed to the keypad. Parts 1 to 3 are equipment, cost code and
			// operator, and a missing part becomes "".
			String[] splitResult = Utility.SplitString(data.getExtras().getString("id"));
			if (splitResult.length >= 2 && splitResult[1] != null)
				equipmentID = splitResult[1];
			else
				equipmentID = "";
			if (splitResult.length >= 3 && splitResult[2] != null)
				costCode = splitResult[2];
			else
				costCode = "";
			if (splitResult.length >= 4 && splitResult[3] != null)
				operatorID = splitResult[3];
			else
				operatorID = "";

			db.SaveEquipmentTime(_dailyDiaryID, _diaryDate, equipmentID, costCode, operatorID, currentHours, currentStandby, currentDowntime);

			// Unless the keypad was closed with "Done", "Prev" or "Next" moves straight to the
			// neighbouring entry of this equipment and reopens the keypad, without rebuilding the
			// screen in between.
			if (!data.getExtras().getString("direction").equals("Done")){
				TimeCardEquipment timeCard = db.getTimeCardEquipment(_dailyDiaryID, equipmentID);
				int direction = 0;
				if (timeCard != null){
					//Update values to any changes that were made

					//First, find the record that matches the current ID


					if (data.getExtras().getString("direction").equals("Prev")){
						direction = -1;
					}else if (data.getExtras().getString("direction").equals("Next")){
						direction = 1;
					}else{
						//should never happen
						RefreshData(true);
						return;
					}
					EquipmentTime found = null;

					ArrayList<EquipmentTime> timeCardList = timeCard.getEquipmentTimes();
					for (int i = 0; i < timeCardList.size(); i++){
						EquipmentTime time = timeCardList.get(i);

						if (equipmentID.equals(time.getEquipmentID()) && costCode.equals(time.getCostCodeID())
								&& operatorID.equals(time.getOperatorID())	){
							//Update with any data changes first
							time.setWorkTime(currentHours);
							time.setStandbyTime(currentStandby);
							time.setDownTime(currentDowntime);

							// The neighbour is the entry one place before or after the match.
							// EditTime only shows the Prev and Next buttons when such a neighbour
							// exists.
							found = timeCardList.get(i + direction);
							break;
						}
					}

					// The keypad reopens with the neighbour's tag and formatted hours. With no
					// match the screen is simply refreshed.
					if (found != null)
						EditTime(String.format("%s~%s~%s~%s", _dailyDiaryID, found.getEquipmentID(), found.getCostCodeID(), found.getOperatorID())
								, Utility.FormatHours(found.getWorkTime(), found.getStandbyTime(), found.getDownTime()));
					else
						RefreshData(true);

				}					
			} else
				RefreshData(true);

			// Remembered so the coming refresh reopens the same equipment page.
			_selectedEquipmentID = equipmentID;
			break;
		case EDIT_NOTES:	
			// For notes, "id" is the notes view's tag, which is the plain equipment ID.
			equipmentID = data.getExtras().getString("id");
			db.SaveTimeCardEquipmentNotes(_dailyDiaryID, _diaryDate, equipmentID, data.getExtras().getString("notes"));				
			_selectedEquipmentID = equipmentID;
			RefreshData(true);
			break;
		case EDIT_METER_HOURS:	
			equipmentID = data.getExtras().getString("id");
			// The raw keypad text is saved first. The numbers below are only used for the warning.
			db.SaveTimeCardEquipmentMeterHours(_dailyDiaryID, equipmentID, data.getExtras().getString("numberToEdit"));
			double currentMeterHours = 0;
			double beginningMeterHours = 0;

			if (Utility.isNumeric(data.getExtras().getString("numberToEdit")))
				currentMeterHours = Double.valueOf(data.getExtras().getString("numberToEdit"));
			ArrayList<TimeCardEquipment> timeCardEquipments = db.PopulateTimeCardEquipments(_dailyDiaryID);

			for (TimeCardEquipment item : timeCardEquipments){
				if (equipmentID.equals(item.getEquipmentID())){
					beginningMeterHours = item.getBeginningMeterReading();				
					break;
				}
			}
			// The warning needs both readings non-zero. For example, ending 1200 with beginning
			// 1250 alerts "1,200.0 < 1,250.0", while an ending of 0 is treated as not entered.
			if (beginningMeterHours != 0 && currentMeterHours != 0 && beginningMeterHours > currentMeterHours){
				Utility.ShowAlert(this, "Check Ending Meter Reading!", "Ending Meter Reading is less than Beginning Meter Reading!" + "\n\n" +
						_decMeterHours.format(currentMeterHours) + " < " + _decMeterHours.format(beginningMeterHours) + "\n\nPlease verify your Ending Meter Reading data!"); 
			}	
			_selectedEquipmentID = equipmentID;
			RefreshData(true);
			break;
		case SELECT_OPERATORS:	
			String[] selectedOperators = data.getExtras().getStringArray("selectedItems");
			equipmentID = data.getExtras().getString("id");

			// An empty selection is saved as one empty operator ID, which means no operator.
			if (selectedOperators.length == 0){
				selectedOperators = new String[] { "" };
			}

			for (int i = 0; i < selectedOperators.length; i++)
			{
				String op = selectedOperators[i];
				// The no-operator choice becomes "", and a "name ~ ID" entry keeps only the text
				// after " ~ ". For example, "Operator A ~ E17" is saved as "E17".
				if (_noOperatorOption.equals(op))
				{
					selectedOperators[i] = "";
				}
				else if (selectedOperators[i].contains(" ~ "))
				{
					selectedOperators[i] = selectedOperators[i].split(" ~ ")[1];
				}
			}

			db.SaveTimeCardEquipmentOperators(_dailyDiaryID, equipmentID ,selectedOperators);

			_selectedEquipmentID = equipmentID;
			RefreshData(true);
			break;
		}
	}

	public void onClickCopyTimeTo(View v){
		if (!Utility.AllowClick()) return;
		Utility.Vibrate(this);

		// Copying needs a loaded pager with at least one page, because the source equipment is the
		// current page title.
		if (_pager == null || _adapter == null || _adapter.getCount() <= 0){			
			Toast.makeText(this, "Time Card improperly loaded! Please reload", Toast.LENGTH_SHORT).show();
			return;
		}

		//Loop through all Equipment and create a list of cost codes
		FMPDatabase db = new FMPDatabase(this);
		ArrayList<TimeCardEquipment> equipments = db.PopulateTimeCardEquipments(_dailyDiaryID);

		StringBuilder costCodes = new StringBuilder();

		ArrayList<String> operators = new ArrayList<String>();

		// Only entries of the equipment on the current page contribute. Each adds "|code~name",
		// e.g. "|100~Excavation|200~Paving".
		for (TimeCardEquipment item : equipments){
			if (_adapter.getTitle(_pager.getCurrentItem()).equals(item.getEquipmentID())){
				for (EquipmentTime time : item.getEquipmentTimes()){
					costCodes.append("|");
					costCodes.append(time.getCostCodeID());
					costCodes.append("~");
					costCodes.append(time.getCostCodeName());

					//Add operator list
					operators.add(time.getOperatorID());
				}					
			}		
		}

		Intent i = new Intent(this, CopyTime.class);
		i.putExtra("dailyDiaryID", _dailyDiaryID);
		i.putExtra("diaryDate", _diaryDate);
		i.putExtra("id", _adapter.getTitle(_pager.getCurrentItem()));
		i.putExtra("copyFromType", "Equipment");
		i.putExtra("costCodes", costCodes.toString());
		// The equipment is recorded before launching, so the refresh after the result returns to
		// this page.
		SetSelectedEquipmentID();
		startActivityForResult(i, COPY_TIME_TO);
	}

	public void onClickSelectCostCodes(View v) {
		if (!Utility.AllowClick()) return;
		Utility.Vibrate(this);

		FMPDatabase db = new FMPDatabase(this);
		Intent i = new Intent(this, SelectTimeCardCostCodes.class); 
		// The cost codes already chosen for this diary are passed so the selector opens with them
		// checked.
		String[] selectedCostCodes = db.PopulateSelectedCostCodes(_dailyDiaryID, _projectID);

		i.putExtra("selectedCostCodes", selectedCostCodes);
		i.putExtra("dailyDiaryID", _dailyDiaryID);
		i.putExtra("diaryDate", _diaryDate);
		SetSelectedEquipmentID();
		startActivityForResult(i, SELECT_COSTCODES);   	

	}

	@Override
	public void onClick(View v) {
		//user chose to edit time!	
		if (!Utility.AllowClick()) return;
		Utility.Vibrate(this);
		RelativeLayout relativeLayout1 = null;
		// A tap on the row container is used directly. A tap on one of its texts is resolved to
		// the text's parent, which is the row container built in CreateEquipmentRow.
		if (v instanceof RelativeLayout){
			relativeLayout1 = (RelativeLayout) v;			
		}else if (v instanceof TextView){
			relativeLayout1 = (RelativeLayout) v.getParent(); 
		}
		EditTime(relativeLayout1);

	}

	/**
	 * Reads the row tag and the text of child 0, the hours box, as the value to edit.
	 */
	private void EditTime(RelativeLayout relativeLayout1){
		EditTime(relativeLayout1.getTag().toString()
				, ((TextView) relativeLayout1.getChildAt(0)).getText().toString());

	}

	/**
	 * Opens the numeric keypad for one row. The tag "diaryID~equipmentID~costCodeID~operatorID" is
	 * split on "~", and missing parts become "".
	 */
	private void EditTime(String tag, String value){
		String equipmentID, costCode, operatorID;
		String[] splitResult = tag.split("~");
		if (splitResult.length >= 2 && splitResult[1] != null)
			equipmentID = splitResult[1];
		else
			equipmentID = "";
		if (splitResult.length >= 3 && splitResult[2] != null)
			costCode = splitResult[2];
		else
			costCode = "";
		if (splitResult.length >= 4 && splitResult[3] != null)
			operatorID = splitResult[3];
		else
			operatorID = "";

		Intent i = new Intent(this, NumericKeypadEntry.class);

		FMPDatabase db = new FMPDatabase(this);
		i.putExtra("title", equipmentID + " ~ " + db.PopulateEquipmentDescription(equipmentID));

		// The operator part is appended to the description only when the row has an operator.
		i.putExtra("description", costCode + " ~ " + db.PopulateCostCodeDescription(costCode, _projectID) + 
				((!"".equals(operatorID)) ? ("  -  Operator: " + db.PopulateEmployeeName(operatorID) + " ~ " + operatorID ) : ""));

		i.putExtra("numberToEdit", value);
		i.putExtra("id", tag);
		i.putExtra("timeEditType", "Equipment");
		// Prev and Next start hidden and are shown below only when the edited entry has an entry
		// before or after it.
		i.putExtra("hidePrev", true);
		i.putExtra("hideNext", true);

		//Find out if the current cost code is held in a list...
		//If it is, see if it's the first record in the list

		TimeCardEquipment timeCard = db.getTimeCardEquipment(_dailyDiaryID, equipmentID);
		if (equipmentID.equals(timeCard.getEquipmentID())){
			for (EquipmentTime time : timeCard.getEquipmentTimes()){
				if (costCode.equals(time.getCostCodeID()) && operatorID.equals(time.getOperatorID())){
					// The position in the equipment's entry list decides the buttons. For example,
					// with 3 entries, index 0 shows only Next, index 1 shows both, and index 2
					// shows only Prev.
					if (timeCard.getEquipmentTimes().indexOf(time) > 0){
						i.putExtra("hidePrev", false);
					}
					if (timeCard.getEquipmentTimes().indexOf(time) < timeCard.getEquipmentTimes().size() - 1){
						i.putExtra("hideNext", false);
					}
				}
			}
		}

		SetSelectedEquipmentID();
		startActivityForResult(i, EDIT_TIME);
	}

	private void EditMeterHours(TextView txtField){
		Intent i = new Intent(this, NumericKeypadEntry.class);

		FMPDatabase db = new FMPDatabase(this);
		i.putExtra("title", _adapter.getTitle(_pager.getCurrentItem()) + " ~ " + db.PopulateEquipmentDescription(_adapter.getTitle(_pager.getCurrentItem())));
		i.putExtra("description", "Meter Hours");
		// Grouping commas are removed, so "1,234.5" reaches the keypad as "1234.5".
		i.putExtra("numberToEdit", txtField.getText().toString().replace(",", ""));
		i.putExtra("id", txtField.getTag().toString());
		i.putExtra("hidePrev", true);
		i.putExtra("hideNext", true);
		// The dash is hidden because meter hours are a single number, unlike the work-standby-down
		// value.
		i.putExtra("hideDash", true);
		i.putExtra("formatNumber", false);
		SetSelectedEquipmentID();
		startActivityForResult(i, EDIT_METER_HOURS);								
	}

	private void EditNotes(TextView tv, String value){
		Intent i = new Intent(this, EditNotes.class);

		FMPDatabase database = new FMPDatabase(this);
		i.putExtra("title", _adapter.getTitle(_pager.getCurrentItem()) + " ~ " + database.PopulateEquipmentDescription(_adapter.getTitle(_pager.getCurrentItem())));
		i.putExtra("description", "Notes");		
		i.putExtra("notes", value);
		// The notes view's tag is the equipment ID, which comes back as "id" in EDIT_NOTES.
		i.putExtra("id", tv.getTag().toString());
		SetSelectedEquipmentID();
		startActivityForResult(i, EDIT_NOTES);	
	}

	public void onClickSelectOperators(View v){
		if (!Utility.AllowClick()) return;
		Utility.Vibrate(this);

		// Needs a loaded pager, because the operators belong to the equipment on the current page.
		if (_pager == null || _adapter == null || _adapter.getCount() <= 0){			
			Toast.makeText(this, "Time Card improperly loaded! Please reload", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent i = new Intent (this, ListViewSelector.class);		

		i.putExtra("id", _adapter.getTitle(_pager.getCurrentItem()));
		i.putExtra("selectedValues", GetSelectedOperators());
		i.putExtra("promptText", "Select Operators");
		i.putExtra("multiselectionlist", true);	
		i.putExtra("dailyDiaryID", _dailyDiaryID );
		i.putExtra("diaryDate", _diaryDate);

		i.putExtra("listValue", GetOperators());

		SetSelectedEquipmentID();

		startActivityForResult(i, SELECT_OPERATORS);
	}

	/**
	 * Builds the preselected operator list. Each stored blank or " ~ " entry maps to the
	 * no-operator choice, added once, and other entries are added once each. For example, ["", "A
	 * ~ 1"] gives [no-operator, "A ~ 1"].
	 */
	private String[] GetSelectedOperators(){		

		FMPDatabase db = new FMPDatabase(this);		
		ArrayList<String> selectedOperators = new ArrayList<String>();
		ArrayList<String> equipmentOperators = db.PopulateTimeCardEquipmentOperators(_dailyDiaryID, _adapter.getTitle(_pager.getCurrentItem()));

		for (String item : equipmentOperators){
			if ((!"".equals(item) && !" ~ ".equals(item)) || selectedOperators.contains(_noOperatorOption)){
				if (!"".equals(item) && !selectedOperators.contains(item)){
					selectedOperators.add(item);
				}
			}else{
				selectedOperators.add(_noOperatorOption);
			}				
		}	

		// When the only selection is the no-operator choice, nothing is preselected. For example,
		// [""] gives an empty array.
		if (selectedOperators.size() == 1 && selectedOperators.get(0).equals(_noOperatorOption)){
			selectedOperators.remove(0);
		}	

		return selectedOperators.toArray(new String[0]);	
	}

	private String[] GetOperators(){

		ArrayList<String> operators = new ArrayList<String>();

		// The no-operator choice is offered first, and only when an operator is not required.
		if (!_settings.isRequireOperatorForEquipment()){
			operators.add(_noOperatorOption);
		}

		FMPDatabase db = new FMPDatabase(this);
		ArrayList<String> equipmentOperators = db.PopulateTimeCardEmployeesSelectionList(_dailyDiaryID);

		for (String item : equipmentOperators){
			// Employees on this diary are added once each, and empty entries are skipped.
			if (!"".equals(item) && !operators.contains(item)){
				operators.add(item);
			}			
		}		

		return operators.toArray(new String[0]);
	}

	private void SetSelectedEquipmentID(){
		// Records the equipment on the current page so the next refresh reselects it.
		if (_adapter != null && _pager != null && _pager.getCurrentItem() >= 0){
			_selectedEquipmentID = _adapter.getTitle(_pager.getCurrentItem());
		}
	}

	/**
	 * Relays the load-finished message to the activity's own handleMessage.
	 */
	private SafeHandler handler = new SafeHandler(this){

		@Override
		public void handleMessage(Message msg){
			EditEquipmentTime.this.handleMessage(msg);
		}
	};

	/**
	 * Runs after each RefreshData: it dismisses the dialog, gives the adapter the new titles and
	 * layouts, enables the buttons unless the card was transmitted, and reselects the remembered
	 * page.
	 */
	private void handleMessage(Message msg){

		if (_pd != null){
			_pd.dismiss();
			_pd = null;
		}

		//if this method is called then all of the data has been loaded - now set the Adapter

		_adapter.UpdateLayouts(_equipmentIDList.toArray(new String[0]), _lstLayouts);
		// The indicator is bound again so its tabs reflect the adapter's new titles.
		_indicator.setViewPager(_pager);

		((Button) findViewById(R.id.btnSelectCostCodes)).setEnabled(!_timecardTransmitted);
		
		Button btnSelectOperators = (Button) findViewById(R.id.btnSelectOperators);
		btnSelectOperators.setEnabled(!_timecardTransmitted);
		if (!_settings.isAssignEquipmentToOperator()){
			// The operator button is made invisible, not gone, so the layout keeps its space.
			btnSelectOperators.setVisibility(View.INVISIBLE);
		}
		((Button) findViewById(R.id.btnCopyTimeTo)).setEnabled(!_timecardTransmitted);

		_pager.setCurrentItem(_equipmentIndex);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Only the "add scheduled cost codes" item is handled; other items return false to the
		// menu.
		if (item.getItemId() == R.id.action_addScheduledCostCodes){
			if (_costCodesScheduled){
				// When cost codes already exist for this diary, adding waits for a Yes. The null
				// listener means No just closes the alert.
				if (new FMPDatabase(this).TableHasDiaryData(_dailyDiaryID, "TimeCardCostCodes")){
					//prompt before overwriting
					Utility.ShowAlert(this, "Delete existing Cost Codes and time", "Do you want to overwrite the existing Cost Codes and time?",
							"Yes", "No",
							new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Utility.Vibrate(EditEquipmentTime.this);
									AddScheduledCostCodes();
								}
							}
							
							, null
							);			
				}else{
					AddScheduledCostCodes();
				}
			}else{
				//Tell user there are no Cost Codes scheduled for this project today
				Toast.makeText(this, "No Cost Codes scheduled on this project for this day", Toast.LENGTH_LONG).show();
			}
			return true;
		}

		return false;
	}

	//Declare the Handler
	private SafeHandler handlerAddCostCodesFromSchedule = new SafeHandler(this){

		@Override
		public void handleMessage(Message msg){
			if (_pd != null){
				_pd.dismiss();
				_pd = null;
			}

			_selectedEquipmentID = _equipmentIDList.get(_pager.getCurrentItem());
			RefreshData(true);
		}
	};
	
	/**
	 * Writes the scheduled cost codes on a worker thread while a dialog is shown. It then signals
	 * handlerAddCostCodesFromSchedule, which dismisses the dialog and refreshes.
	 */
	private void AddScheduledCostCodes(){
		if (_pd == null)
			_pd = ProgressDialog.show(this, "Loading..", "Adding Cost Codes from the Schedule", true, false);

		new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				FMPDatabase db = new FMPDatabase(EditEquipmentTime.this);
				db.AddScheduledCostCodesToTimeCard(_dailyDiaryID, _diaryDate);
				EditEquipmentTime.this.handlerAddCostCodesFromSchedule.sendEmptyMessage(0);				
			}		
		}).start();
	}
}
