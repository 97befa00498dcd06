/*
 * Shows and edits one daily-diary time card as two pager tabs, one of employee rows and one of
 * equipment rows, for the project, date and foreman named in the launching intent. Refresh methods
 * read records from FMPDatabase on a worker thread and build TableRow views and running hour
 * totals into shared fields. They then post to a SafeHandler, which swaps those rows into the
 * visible TableLayouts, sets tab counts and button states, and dismisses the progress dialog.
 * Tapping a row opens an editor activity, and long-pressing equipment can toggle its availability.
 * Activity results, menu imports and availability toggles each end in another refresh.
 */
package com.welsavio.fmpmobile_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

public class EditDiaryTimeCard extends Activity implements OnClickListener,
        OnMenuItemClickListener {
    private String _project = "";
    private String _projectID = "";
    private String _diaryDate = "";
    private String _foremanID = "";
    /**
     * Built in onCreate from the project ID, then the diary date with its slashes removed, then
     * the foreman ID. It keys every database call and is passed to every child activity. It stays
     * null when the intent carries no extras.
     */
    private String _dailyDiaryID = null;
	/**
	 * Read from the intent extras. When true, the refresh handlers disable the Select and Copy
	 * Previous buttons and employee rows show verification icons. The flag is also passed on to
	 * both time editors.
	 */
	private boolean _timecardTransmitted = false;
    /**
     * Source of view IDs for every dynamically created view. RelativeLayout rules point at
     * siblings by ID, so a view must get its ID before a later rule refers to it. The counter
     * starts at 1 and is never reset, so IDs keep growing across refreshes.
     */
    private int _lastID = 1;
    /**
     * With _hasDispatch, decides whether equipment rows get long-press handlers that toggle
     * availability: only when this is false and _hasDispatch is true.
     */
    private boolean _demoVersion = false;
    private boolean _hasDispatch = false;

	private ViewPager _pager;
	private TabPageIndicator _indicator;
	private EditDiaryTimeCardPagerAdapter _adapter;
	TableLayout _tlEmployees = null;
	TableLayout _tlEquipment = null;

    // employees
    private Vector<TableRow> _lstEmployeeRows = new Vector<TableRow>();
    /**
     * Raw employee records from PopulateTimeCardEmployees, each split by Utility.SplitString.
     * Index 0 is the ID (used as tag), 1 the display name, 2 to 4 the previous regular, overtime
     * and double hours, 5 to 7 today's, 8 the notes and 9 the verification status.
     */
    private String[] _lstEmployees = null;
    /**
     * The six employee sums are zeroed at the start of CreateEmployeeRows and added to by each
     * CreateEmployeeRow call. The totals row reads them once every record has been added.
     */
    private double _employeePreviousRegularTime = 0;
    private double _employeePreviousOverTime = 0;
    private double _employeePreviousDoubleTime = 0;
    private double _employeeRegularTimeTotal = 0;
    private double _employeeOverTimeTotal = 0;
    private double _employeeDoubleTimeTotal = 0;

    // equipment
    private Vector<TableRow> _lstEquipmentRows = new Vector<TableRow>();
    /**
     * Raw equipment records, split the same way. Index 0 is the ID, 1 the description, 2 to 4 the
     * previous work, standby and down hours, 5 to 7 today's, 8 the notes, 9 an availability flag
     * compared against "0", "1" and "-1", and 10 the project ID where the equipment is located.
     */
    private String[] _lstEquipment = null;
    /**
     * The six equipment sums are zeroed in CreateEquipmentRows, grown per row, and read by that
     * method's totals row.
     */
    private double _equipmentPreviousWorkTime = 0;
    private double _equipmentPreviousStandbyTime = 0;
    private double _equipmentPreviousDownTime = 0;
    private double _equipmentWorkTime = 0;
    private double _equipmentStandbyTime = 0;
    private double _equipmentDownTime = 0;

	/**
	 * A non-null value means a dialog is showing. The show calls only create a dialog while the
	 * field is null, so overlapping refreshes share one dialog. Handlers and onDestroy dismiss it
	 * and set the field back to null.
	 */
	private ProgressDialog _pdEmployees = null;
	private ProgressDialog _pdEquipment = null;

	/**
	 * Request codes matched in onActivityResult. EQUIPMENT_LEGEND has no case there, so the legend
	 * screen's result falls to the default branch.
	 */
	private final int SELECT_EMPLOYEES = 100;
	private final int SELECT_EQUIPMENT = 200;
	private final int EDIT_EMPLOYEES = 300;
	private final int EDIT_EQUIPMENT = 400;
	private final int COPY_PREVIOUS = 500;
	private final int EQUIPMENT_LEGEND = 600;
	
	/**
	 * Assigned in onCreateOptionsMenu and null until the menu exists, which is why the page
	 * listener checks for null before toggling it.
	 */
	MenuItem mnuLegend;

	/**
	 * Set only by RefreshDataEmployees and RefreshDataEquipment from db.ItemScheduled.
	 * onMenuItemClick uses them to decide whether a schedule import is offered. RefreshData leaves
	 * them unchanged.
	 */
	private boolean _employeesScheduled = false;
	private boolean _equipmentScheduled = false;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("Log:EditTimeCard", "Create");
        super.onCreate(savedInstanceState);

        try {

            // Global settings supply the action bar title, which falls back to "FMP Mobile", and
            // the demo flag. Company settings supply the dispatch flag.
            SharedPreferences prefs = Utility.GlobalSettings(this);

            getActionBar().setTitle(prefs.getString("CustomerName", "FMP Mobile"));

            _demoVersion = prefs.getBoolean("DemoVersion", false);

            SharedPreferences companyPrefs = Utility.CompanySettings(this);
            _hasDispatch = companyPrefs.getBoolean("HasDispatch", false);

            setContentView(R.layout.editdiarytimecard);

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                _project = extras.getString("project");
                _projectID = extras.getString("projectID");
                _diaryDate = extras.getString("diaryDate");
                _foremanID = extras.getString("foremanID");
                // For example, project ID "12", a date written as two-digit month/two-digit
                // day/four-digit year, and foreman "7" give "12", then the eight date digits, then
                // "7".
                _dailyDiaryID = _projectID + _diaryDate.replace("/", "") + _foremanID;
				_timecardTransmitted = extras.getBoolean("timecardTransmitted");
                // An alert is shown only when messageTitle is present and non-empty; messageBody
                // is shown as its text.
                if (extras.getString("messageTitle") != null
                        && !extras.getString("messageTitle").equals("")) {
                    Utility.ShowAlert(this, extras.getString("messageTitle"),
                            extras.getString("messageBody"));
                }
            }

            ((TextView) findViewById(R.id.txtProject)).setText(_project);

            // Locale.US keeps the numeric MM/dd/yyyy parse independent of the device locale.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat inputformat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            // Re-renders the parsed date with the full weekday name, the full month name, a
            // two-digit day and a four-digit year, for the header.
            String formattedDate = DateFormat.format("EEEE, MMMM dd, yyyy",
                    inputformat.parse(_diaryDate)).toString();
            ((TextView) findViewById(R.id.txtDiaryDate)).setText(formattedDate);

			// Each row holds a single RelativeLayout cell. Stretching and shrinking all columns
			// lets that cell take the full table width.
			_tlEmployees = new TableLayout(this);
			_tlEmployees.setStretchAllColumns(true);
			_tlEmployees.setShrinkAllColumns(true);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			_tlEmployees.setLayoutParams(p);

			_tlEquipment = new TableLayout(this);
			_tlEquipment.setStretchAllColumns(true);
			_tlEquipment.setShrinkAllColumns(true);
			// Both tables share the same LayoutParams instance p, so changing p would affect both.
			_tlEquipment.setLayoutParams(p);

			// The adapter receives the two tables to place into its pages. Handlers later reach
			// the adapter's page views, _viewListEmployees and _viewListEquipment, to find the
			// buttons.
			_adapter = new EditDiaryTimeCardPagerAdapter(this, _tlEmployees,
					_tlEquipment, _projectID, _dailyDiaryID, _diaryDate);
			_pager = (ViewPager) findViewById(R.id.viewpager);
			_pager.setAdapter(_adapter);

			_indicator = (TabPageIndicator) findViewById(R.id.indicator);
			_indicator.setViewPager(_pager);

			_pager.addOnPageChangeListener(new OnPageChangeListener() {

				public void onPageScrollStateChanged(int arg0) {

				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				// Page 1 is the equipment tab, as the tab titles set in the handlers show. The
				// legend action is only visible there.
				public void onPageSelected(int position) {
					if (mnuLegend != null)
						mnuLegend.setVisible(position == 1);
				}
			});

        } catch (Exception ex) {
            // Any failure during setup, such as an unparsable date, is passed to
            // Utility.HandleException with a description of the step.
            Utility.HandleException(this, ex,
                    "initializing time card screen", true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_pdEmployees != null) {
            _pdEmployees.dismiss();
            _pdEmployees = null;
        }
        if (_pdEquipment != null) {
            _pdEquipment.dismiss();
            _pdEquipment = null;
        }
    }

    /**
     * Fills one employee cell. A full-width name header sits on top. Under it, working leftward
     * from the right edge, come the week box, the "Week:" label, the today box, the "Today:" label
     * and an optional verification icon, then the notes and three hidden fields. Today's and
     * previous hours are added to the activity's running totals. The record must have at least 9
     * fields, and 10 when icons are shown.
     */
    private void CreateEmployeeRow(RelativeLayout rl, String[] employeeInfo) {
        SharedPreferences companyPrefs = Utility.CompanySettings(this);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView txtEmployee = new TextView(this);

        // The header needs its ID before the other views add BELOW rules that refer to it.
        txtEmployee.setId(_lastID++);
        txtEmployee.setBackgroundColor(0xff127312);
		txtEmployee.setTextColor(Color.WHITE);
        txtEmployee.setText(employeeInfo[1] + " ~ " + employeeInfo[0]);

        txtEmployee.setPadding(5, 0, 0, 0);

        relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        txtEmployee.setLayoutParams(relParams);
        txtEmployee.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Each child is tagged with the employee ID. onClick and EditEmployeeTime read the ID from
        // the parent RelativeLayout's tag, not from these.
        txtEmployee.setTag(employeeInfo[0]);

        rl.addView(txtEmployee);

        // An empty string counts as 0 hours; anything else is parsed with Double.valueOf. A
        // non-numeric value throws, and the exception ends the whole build in CreateEmployeeRows'
        // catch, so later rows are not created.
        double todayRegularTime = 0;
        if (employeeInfo[5].equals("") == false) {
            todayRegularTime = Double.valueOf(employeeInfo[5].toString());
        }
        double todayOverTime = 0;
        if (employeeInfo[6].equals("") == false) {
            todayOverTime = Double.valueOf(employeeInfo[6].toString());
        }
        double todayDoubleTime = 0;
        if (employeeInfo[7].equals("") == false) {
            todayDoubleTime = Double.valueOf(employeeInfo[7].toString());
        }
        double previousRegularTime = 0;
        if (employeeInfo[2].equals("") == false) {
            previousRegularTime = Double.valueOf(employeeInfo[2].toString());
        }
        double previousOverTime = 0;
        if (employeeInfo[3].equals("") == false) {
            previousOverTime = Double.valueOf(employeeInfo[3].toString());
        }
        double previousDoubleTime = 0;
        if (employeeInfo[4].equals("") == false) {
            previousDoubleTime = Double.valueOf(employeeInfo[4].toString());
        }

        // accumulate totals
        _employeePreviousRegularTime += previousRegularTime;
        _employeePreviousOverTime += previousOverTime;
        _employeePreviousDoubleTime += previousDoubleTime;
        // After each call the totals have grown by this row's hours. For example, two rows with 8
        // and 6 regular hours today leave _employeeRegularTimeTotal at 14.
        _employeeRegularTimeTotal += todayRegularTime;
        _employeeOverTimeTotal += todayOverTime;
        _employeeDoubleTimeTotal += todayDoubleTime;

        TextView txtWeekTime = new TextView(this);
        txtWeekTime.setId(_lastID++);
        // Week values add previous and today per category. Previous regular 32 plus today 8 shows
        // 40 regular hours, and the same applies to overtime and double time. Utility.FormatHours
        // turns the three numbers into the displayed text.
        txtWeekTime.setText(Utility.FormatHours(
                previousRegularTime + todayRegularTime, previousOverTime
                        + todayOverTime, previousDoubleTime + todayDoubleTime));
        txtWeekTime.setTextColor(Color.BLACK);
        // The week box is pinned to the right edge under the header at a fixed width. Every other
        // view in the row is placed to its left, so it is created first.
        relParams = new RelativeLayout.LayoutParams((int) getResources()
                .getDimension(R.dimen.dip200), LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relParams.addRule(RelativeLayout.BELOW, txtEmployee.getId());
        txtWeekTime.setLayoutParams(relParams);
        txtWeekTime
                .setBackgroundResource(android.R.drawable.editbox_background);
        txtWeekTime.setGravity(Gravity.RIGHT);
        txtWeekTime.setTag(employeeInfo[0]);
        rl.addView(txtWeekTime);

        TextView txtWeekTimeLabel = new TextView(this);
        txtWeekTimeLabel.setId(_lastID++);
        txtWeekTimeLabel.setPadding(10, 5, 0, 0);
        relParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.BELOW, txtEmployee.getId());
        // Each view in the chain is LEFT_OF the view created just before it. That is why the views
        // are built in right-to-left order.
        relParams.addRule(RelativeLayout.LEFT_OF, txtWeekTime.getId());
        txtWeekTimeLabel.setLayoutParams(relParams);
        txtWeekTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtWeekTimeLabel.setText("Week:");
        txtWeekTimeLabel.setTag(employeeInfo[0]);
        rl.addView(txtWeekTimeLabel);

        TextView txtDayTime = new TextView(this);
        txtDayTime.setId(_lastID++);
        txtDayTime.setText(Utility.FormatHours(todayRegularTime,
                todayOverTime, todayDoubleTime));
        txtDayTime.setTextColor(Color.BLACK);
        relParams = new RelativeLayout.LayoutParams((int) getResources()
                .getDimension(R.dimen.dip200), LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.LEFT_OF, txtWeekTimeLabel.getId());
        relParams.addRule(RelativeLayout.BELOW, txtEmployee.getId());
        txtDayTime.setLayoutParams(relParams);
        txtDayTime.setBackgroundResource(android.R.drawable.editbox_background);
        txtDayTime.setGravity(Gravity.RIGHT);
        txtDayTime.setTag(employeeInfo[0]);
        rl.addView(txtDayTime);

        TextView txtDayTimeLabel = new TextView(this);
        txtDayTimeLabel.setId(_lastID++);
        txtDayTimeLabel.setPadding(0, 5, 0, 0);
        relParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.BELOW, txtEmployee.getId());
        relParams.addRule(RelativeLayout.LEFT_OF, txtDayTime.getId());
        txtDayTimeLabel.setLayoutParams(relParams);
        txtDayTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtDayTimeLabel.setText("Today: ");
        txtDayTimeLabel.setTag(employeeInfo[0]);
        rl.addView(txtDayTimeLabel);

        // Verification icons appear only when the company setting VerificationEmails is on and the
        // time card has been transmitted.
        if (companyPrefs.getBoolean("VerificationEmails", false) && _timecardTransmitted) {
            // verification status icon
            ImageView imgVerifyStatus = null;

            RelativeLayout.LayoutParams imgStatusLayoutParams = new RelativeLayout.LayoutParams(
                    Utility.DpToPx(getResources(), 32),
                    Utility.DpToPx(getResources(), 32));

            imgVerifyStatus = new ImageView(this);
            // The status text in field 9 picks the icon. "No EMail" and any unrecognised value
            // both show the x icon.
            if (employeeInfo[9].equals("No EMail")) {
                imgVerifyStatus.setImageResource(R.drawable.icon_x32);
            } else if (employeeInfo[9].equals("Pending")) {
                imgVerifyStatus.setImageResource(R.drawable.icon_pending32);
            } else if (employeeInfo[9].equals("Approved")) {
                imgVerifyStatus.setImageResource(R.drawable.icon_check32);
            } else if (employeeInfo[9].equals("Contested")) {
                imgVerifyStatus.setImageResource(R.drawable.icon_alert32);
            } else {
                imgVerifyStatus.setImageResource(R.drawable.icon_x32);
            }

            imgVerifyStatus.setId(_lastID++);
            imgVerifyStatus.setTag(employeeInfo[0]);
            imgVerifyStatus.setPadding(5, 5, 5, 5);
            imgStatusLayoutParams.addRule(RelativeLayout.BELOW, txtEmployee.getId());
            // The icon sits left of the "Today:" label, so it extends the right-to-left chain.
            imgStatusLayoutParams.addRule(RelativeLayout.LEFT_OF, txtDayTimeLabel.getId());
            imgVerifyStatus.setLayoutParams(imgStatusLayoutParams);
            imgVerifyStatus.requestLayout();
            // A tap on the icon reaches onClick, which walks up to the parent RelativeLayout to
            // find the employee.
            imgVerifyStatus.setOnClickListener(this);
            rl.addView(imgVerifyStatus);
        }

        TextView txtNotes = new TextView(this);

        // Empty notes leave the view GONE with no placement rules. Non-empty notes go under the
        // week box, aligned to its right edge with a 20 pixel left margin.
        if (employeeInfo[8].equals("")) {
            txtNotes.setVisibility(View.GONE);
            txtNotes.setText("");
        } else {
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            p2.leftMargin = 20;
            p2.addRule(RelativeLayout.ALIGN_RIGHT, txtWeekTime.getId());
            p2.addRule(RelativeLayout.BELOW, txtWeekTime.getId());
            txtNotes.setLayoutParams(p2);

            // The notes are HTML-encoded before newlines become <br> and the text is wrapped in
            // italics, so markup typed into the notes shows as literal text.
            txtNotes.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(employeeInfo[8]).replace("\n", "<br>") + "</i>"));

        }
        txtNotes.setId(_lastID++);
        rl.addView(txtNotes);
        txtNotes.setTag(employeeInfo[0]);

        // hidden fields
        TextView txtRegularTime = new TextView(this);
        // Three GONE views hold the raw previous-hours strings from fields 2 to 4. They are never
        // shown.
        txtRegularTime.setId(_lastID++);
        txtRegularTime.setText(employeeInfo[2]);
        txtRegularTime.setVisibility(View.GONE);
        rl.addView(txtRegularTime);

        TextView txtOverTime = new TextView(this);
        txtOverTime.setId(_lastID++);
        txtOverTime.setText(employeeInfo[3]);
        txtOverTime.setVisibility(View.GONE);
        rl.addView(txtOverTime);

        TextView txtDoubleTime = new TextView(this);
        txtDoubleTime.setId(_lastID++);
        txtDoubleTime.setText(employeeInfo[4]);
        txtDoubleTime.setVisibility(View.GONE);
        rl.addView(txtDoubleTime);

        // With weekly totals hidden, the week box and its label go GONE. The today box gets new
        // params pinned to the right edge, which drops its rule tying it to the hidden "Week:"
        // label. The notes are re-anchored under the today box.
        if (companyPrefs.getBoolean("HideWeeklyTotals", false)) {
            txtWeekTime.setVisibility(View.GONE);
            txtWeekTimeLabel.setVisibility(View.GONE);

            relParams = new RelativeLayout.LayoutParams((int) getResources()
                    .getDimension(R.dimen.dip200), LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relParams.addRule(RelativeLayout.BELOW, txtEmployee.getId());
            txtDayTime.setLayoutParams(relParams);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            p.leftMargin = 20;
            p.addRule(RelativeLayout.ALIGN_RIGHT, txtDayTime.getId());
            p.addRule(RelativeLayout.BELOW, txtDayTime.getId());
            txtNotes.setLayoutParams(p);
        }

        // add click handlers for fields
        rl.setOnClickListener(this);
        // Tapping the cell or any of these children opens the editor for this row through onClick.
        // The week box itself gets no listener.
        txtEmployee.setOnClickListener(this);
        txtDayTime.setOnClickListener(this);
        txtWeekTimeLabel.setOnClickListener(this);
        txtDayTimeLabel.setOnClickListener(this);
        txtNotes.setOnClickListener(this);
    }

    /**
     * Runs on a worker thread. It rebuilds the pending employee rows and does not touch the
     * visible table: one tagged row per record, then an untagged totals row, or a single untagged
     * warning row when the list is empty. The handler later moves the rows into _tlEmployees.
     * _lstEmployees must already be loaded.
     */
    private void CreateEmployeeRows() {
        Log.i("Log:EditTimeCard", "CreateEmployeeRows");
        try {

            RelativeLayout.LayoutParams relParams;
            // The totals are reset first because CreateEmployeeRow only adds to them; without the
            // reset a second refresh would double-count.
            _employeePreviousRegularTime = 0;
            _employeePreviousOverTime = 0;
            _employeePreviousDoubleTime = 0;
            _employeeRegularTimeTotal = 0;
            _employeeOverTimeTotal = 0;
            _employeeDoubleTimeTotal = 0;
            if (_lstEmployees.length > 0) {
                for (String item : _lstEmployees) {

                    String[] employeeInfo = Utility.SplitString(item);

                    TableRow row = new TableRow(this);
                    // Each row joins the pending vector in record order, and the handler adds them
                    // to the table in that same order.
                    _lstEmployeeRows.add(row);

                    TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
                    rowParams.rightMargin = 5;
                    rowParams.bottomMargin = 10;
                    row.setLayoutParams(rowParams);

                    RelativeLayout rl = new RelativeLayout(this);
                    // The cell's tag gives onClick and EditEmployeeTime the employee ID. The row's
                    // tag is what GetSelected collects.
                    rl.setId(_lastID++);
                    rl.setTag(employeeInfo[0]);
                    row.addView(rl);

                    row.setTag(employeeInfo[0]);

                    CreateEmployeeRow(rl, employeeInfo);
                }

                // Insert totals line
                TableRow row = new TableRow(this);
                // The totals row is never tagged. GetSelected depends on it being the last child
                // and leaves it out of the selection.
                _lstEmployeeRows.add(row);

                TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
                rowParams.rightMargin = 5;
                rowParams.bottomMargin = 10;
                row.setLayoutParams(rowParams);

                RelativeLayout rl = new RelativeLayout(this);
                rl.setId(_lastID++);
                row.addView(rl);

                TextView textView = new TextView(this);
                rl.addView(textView);
                textView.setId(_lastID++);

                // A green separator one dip tall runs across the full width above the totals.
                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        Utility.DipToPx(getResources(), 1));
                textView.setBackgroundColor(0xff127312);
                textView.setLayoutParams(relParams);

                TextView dayTotal = new TextView(this);
                dayTotal.setId(_lastID++);
                // Sums today's hours across all rows, for example 14 regular, 2 overtime and 0
                // double from the accumulation above.
                dayTotal.setText(Utility.FormatHours(_employeeRegularTimeTotal,
                        _employeeOverTimeTotal, _employeeDoubleTimeTotal));
                dayTotal.setTextColor(Color.BLACK);
                relParams = new RelativeLayout.LayoutParams((int) getResources()
                        .getDimension(R.dimen.dip260),
                        LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relParams.addRule(RelativeLayout.BELOW, textView.getId());
                dayTotal.setLayoutParams(relParams);
                dayTotal.setBackgroundResource(android.R.drawable.editbox_background);
                dayTotal.setGravity(Gravity.RIGHT);
                rl.addView(dayTotal);

                TextView dayTotalLabel = new TextView(this);
                dayTotalLabel.setId(_lastID++);
                dayTotalLabel.setPadding(0, 5, 0, 0);
                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.BELOW, textView.getId());
                relParams.addRule(RelativeLayout.LEFT_OF, dayTotal.getId());
                dayTotalLabel.setLayoutParams(relParams);
                dayTotalLabel.setGravity(Gravity.CENTER_VERTICAL);
                dayTotalLabel.setText("Total for Today: ");
                rl.addView(dayTotalLabel);

                TextView weekTotal = new TextView(this);
                weekTotal.setId(_lastID++);
                // Adds all previous hours to all of today's per category. For example, 64 previous
                // regular plus 14 today shows 78.
                weekTotal.setText(Utility.FormatHours(
                        _employeePreviousRegularTime + _employeeRegularTimeTotal,
                        _employeePreviousOverTime + _employeeOverTimeTotal,
                        _employeePreviousDoubleTime + _employeeDoubleTimeTotal));
                weekTotal.setTextColor(Color.BLACK);
                relParams = new RelativeLayout.LayoutParams((int) getResources()
                        .getDimension(R.dimen.dip260),
                        LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relParams.addRule(RelativeLayout.BELOW, dayTotal.getId());
                weekTotal.setLayoutParams(relParams);
                weekTotal
                        .setBackgroundResource(android.R.drawable.editbox_background);
                weekTotal.setGravity(Gravity.RIGHT);
                rl.addView(weekTotal);

                TextView weekTotalLabel = new TextView(this);
                weekTotalLabel.setId(_lastID++);
                weekTotalLabel.setPadding(0, 5, 0, 0);

                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.BELOW, dayTotal.getId());
                relParams.addRule(RelativeLayout.LEFT_OF, weekTotal.getId());
                weekTotalLabel.setLayoutParams(relParams);
                weekTotalLabel.setGravity(Gravity.CENTER_VERTICAL);
                weekTotalLabel.setText("Total for Week: ");
                rl.addView(weekTotalLabel);

                // An empty spacer fills the space from the left edge up to the "Total for Today:"
                // label.
                TextView txtBlankSpacer = new TextView(this);
                txtBlankSpacer.setId(_lastID++);
                txtBlankSpacer.setPadding(10, 5, 0, 0);
                txtBlankSpacer.setText("");
                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.BELOW, textView.getId());
                relParams.addRule(RelativeLayout.LEFT_OF,
                        dayTotalLabel.getId());
                relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                txtBlankSpacer.setLayoutParams(relParams);
                txtBlankSpacer.setGravity(Gravity.CENTER_VERTICAL);
                rl.addView(txtBlankSpacer);

                SharedPreferences companyPrefs = Utility.CompanySettings(this);
                // Only the week total and its label are hidden. The today total stays pinned to
                // the right edge.
                if (companyPrefs.getBoolean("HideWeeklyTotals", false)) {
                    weekTotal.setVisibility(View.GONE);
                    weekTotalLabel.setVisibility(View.GONE);
                }

            } else {
                // no employees selected
                TableRow row = new TableRow(this);

                RelativeLayout rl = new RelativeLayout(this);
                row.addView(rl);
                rl.setId(_lastID++);

                TextView txtWarning = new TextView(this);
                txtWarning.setId(_lastID++);
                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                txtWarning.setLayoutParams(relParams);
                txtWarning.setText("No Employees selected");
                rl.addView(txtWarning);

                _lstEmployeeRows.add(row);
            }
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "creating employee rows", true);
        }
    }

	/**
	 * Toggles equipment availability after a confirmation. Field 10 must equal this project's ID,
	 * or only an explanatory alert is shown. A flag of "0" offers "Available" and passes true to
	 * the database; any other value offers "Not Available" and passes false. Choosing Yes reloads
	 * the equipment tab.
	 */
	private void LongClickEquipmentRow(final String[] equipmentInfo) {
		Utility.Vibrate(this);

		final Context ctx = this;

		if (!equipmentInfo[10].equals(_projectID)) {
			Utility.ShowAlert(this, "Equipment not on project",
					"This equipment is not currently located at this project.");
			return;
		}

		Utility.ShowAlert(
				this,
				"Set Equipment " + (equipmentInfo[9].equals("0") ? "" : "Not ")
						+ "Available?",
				"Do you want to set this equipment as "
						+ (equipmentInfo[9].equals("0") ? "" : "Not ")
						+ "Available?", "Yes", "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utility.Vibrate(ctx);

						FMPDatabase db = new FMPDatabase(ctx);
						db.SetEquipmentAvailable(equipmentInfo[0],
								equipmentInfo[9].equals("0"));
						RefreshDataEquipment();
					}
				}, null);
	}

    /**
     * Fills one equipment cell with the same right-to-left layout as the employee version. The
     * header shows ID then description, coloured by the availability flag. There is no
     * verification icon and there are no hidden fields. Notes sit under the today box. Long-press
     * handlers are added when dispatch rules allow.
     */
    private void CreateEquipmentRow(RelativeLayout rl, final String[] equipmentInfo) {
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView txtEquipment = new TextView(this);

        txtEquipment.setId(_lastID++);

		// A flag of "1" gives a bright green header, "-1" a yellow one, both with black text. Any
		// other value keeps the dark green header with white text that employee rows use.
		if (equipmentInfo[9].equals("1")) {
			txtEquipment.setBackgroundColor(0xff00ff00);
			txtEquipment.setTextColor(Color.BLACK);
		} else if (equipmentInfo[9].equals("-1")) {
			txtEquipment.setBackgroundColor(0xffffff00);
			txtEquipment.setTextColor(Color.BLACK);
		} else {
			txtEquipment.setBackgroundColor(0xff127312);
			txtEquipment.setTextColor(Color.WHITE);
		}
		txtEquipment.setText(equipmentInfo[0] + " ~ " + equipmentInfo[1]);
		txtEquipment.setPadding(5, 0, 0, 0);
		relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		txtEquipment.setLayoutParams(relParams);
		txtEquipment.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		txtEquipment.setTag(equipmentInfo[0]);
        rl.addView(txtEquipment);

        // Parsed like the employee hours: an empty string is 0, and a non-numeric value throws
        // into CreateEquipmentRows' catch.
        double todayWorkTime = 0;
        if (equipmentInfo[5].equals("") == false) {
            todayWorkTime = Double.valueOf(equipmentInfo[5]);
        }
        double todayStandbyTime = 0;
        if (equipmentInfo[6].equals("") == false) {
            todayStandbyTime = Double.valueOf(equipmentInfo[6]);
        }
        double todayDownTime = 0;
        if (equipmentInfo[7].equals("") == false) {
            todayDownTime = Double.valueOf(equipmentInfo[7]);
        }
        double previousWorkTime = 0;
        if (equipmentInfo[2].equals("") == false) {
            previousWorkTime = Double.valueOf(equipmentInfo[2]);
        }
        double previousStandbyTime = 0;
        if (equipmentInfo[3].equals("") == false) {
            previousStandbyTime = Double.valueOf(equipmentInfo[3]);
        }
        double previousDownTime = 0;
        if (equipmentInfo[4].equals("") == false) {
            previousDownTime = Double.valueOf(equipmentInfo[4]);
        }

        // accumulate totals
        _equipmentPreviousWorkTime += previousWorkTime;
        _equipmentPreviousStandbyTime += previousStandbyTime;
        _equipmentPreviousDownTime += previousDownTime;
        _equipmentWorkTime += todayWorkTime;
        _equipmentStandbyTime += todayStandbyTime;
        _equipmentDownTime += todayDownTime;

        TextView txtWeekTime = new TextView(this);
        txtWeekTime.setId(_lastID++);

        // Week values combine previous and today per category. Previous work 20 plus today 4 shows
        // 24 work hours.
        txtWeekTime.setText(Utility.FormatHours(previousWorkTime + todayWorkTime,
                previousStandbyTime + todayStandbyTime, previousDownTime + todayDownTime));
        txtWeekTime.setTextColor(Color.BLACK);
        relParams = new RelativeLayout.LayoutParams((int) getResources()
                .getDimension(R.dimen.dip200), LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relParams.addRule(RelativeLayout.BELOW, txtEquipment.getId());
        txtWeekTime.setLayoutParams(relParams);
        txtWeekTime
                .setBackgroundResource(android.R.drawable.editbox_background);
        txtWeekTime.setGravity(Gravity.RIGHT);
        txtWeekTime.setTag(equipmentInfo[0]);
        rl.addView(txtWeekTime);

        TextView txtWeekTimeLabel = new TextView(this);
        txtWeekTimeLabel.setId(_lastID++);
        txtWeekTimeLabel.setPadding(10, 5, 0, 0);
        relParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.BELOW, txtEquipment.getId());
        relParams.addRule(RelativeLayout.LEFT_OF, txtWeekTime.getId());
        txtWeekTimeLabel.setLayoutParams(relParams);
        txtWeekTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtWeekTimeLabel.setText("Week:");
        txtWeekTimeLabel.setTag(equipmentInfo[0]);
        rl.addView(txtWeekTimeLabel);

        TextView txtDayTime = new TextView(this);
        txtDayTime.setId(_lastID++);
        txtDayTime.setText(Utility.FormatHours(todayWorkTime, todayStandbyTime,
                todayDownTime));
        txtDayTime.setTextColor(Color.BLACK);
        relParams = new RelativeLayout.LayoutParams((int) getResources()
                .getDimension(R.dimen.dip200), LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.LEFT_OF, txtWeekTimeLabel.getId());
        relParams.addRule(RelativeLayout.BELOW, txtEquipment.getId());
        txtDayTime.setLayoutParams(relParams);
        txtDayTime.setBackgroundResource(android.R.drawable.editbox_background);
        txtDayTime.setGravity(Gravity.RIGHT);
        txtDayTime.setTag(equipmentInfo[0]);
        rl.addView(txtDayTime);

        TextView txtDayTimeLabel = new TextView(this);
        txtDayTimeLabel.setId(_lastID++);
        txtDayTimeLabel.setPadding(0, 5, 0, 0);
        relParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.BELOW, txtEquipment.getId());
        relParams.addRule(RelativeLayout.LEFT_OF, txtDayTime.getId());
        txtDayTimeLabel.setLayoutParams(relParams);
        txtDayTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtDayTimeLabel.setText("Today: ");
        txtDayTimeLabel.setTag(equipmentInfo[0]);
        rl.addView(txtDayTimeLabel);

        TextView txtNotes = new TextView(this);

        // Non-empty notes sit under the today box, not the week box, so hiding weekly totals below
        // needs no re-anchoring.
        if (equipmentInfo[8].equals("")) {
            txtNotes.setVisibility(View.GONE);
            txtNotes.setText("");
        } else {
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            p2.leftMargin = 20;
            p2.addRule(RelativeLayout.ALIGN_RIGHT, txtDayTime.getId());
            p2.addRule(RelativeLayout.BELOW, txtDayTime.getId());
            txtNotes.setLayoutParams(p2);
            txtNotes.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(equipmentInfo[8]).replace("\n", "<br>") + "</i>"));
        }
        txtNotes.setId(_lastID++);
        rl.addView(txtNotes);
        txtNotes.setTag(equipmentInfo[0]);


        SharedPreferences companyPrefs = Utility.CompanySettings(this);

        // Moves the today box to the right edge, as the employee version does, once the week box
        // and label are GONE.
        if (companyPrefs.getBoolean("HideWeeklyTotals", false)) {
            txtWeekTime.setVisibility(View.GONE);
            txtWeekTimeLabel.setVisibility(View.GONE);

            relParams = new RelativeLayout.LayoutParams((int) getResources()
                    .getDimension(R.dimen.dip200), LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relParams.addRule(RelativeLayout.BELOW, txtEquipment.getId());
            txtDayTime.setLayoutParams(relParams);
        }

        // add click handlers for fields
        rl.setOnClickListener(this);
        txtEquipment.setOnClickListener(this);
        txtDayTime.setOnClickListener(this);
        txtWeekTimeLabel.setOnClickListener(this);
        txtDayTimeLabel.setOnClickListener(this);
        txtNotes.setOnClickListener(this);

		// Long-press toggling is offered only outside the demo, with dispatch enabled, and for
		// equipment whose flag is not "-1".
		if (!_demoVersion && _hasDispatch) {
			if (!equipmentInfo[9].equals("-1")) {
				// Each of the six views gets its own listener sharing the captured record.
				// Returning true consumes the long press, so the tap listener does not also fire
				// and open the editor.
				rl.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						LongClickEquipmentRow(equipmentInfo);
						return true;
					}
				});

				txtEquipment.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						LongClickEquipmentRow(equipmentInfo);
						return true;
					}
				});

				txtDayTime.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						LongClickEquipmentRow(equipmentInfo);
						return true;
					}
				});

				txtWeekTimeLabel.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						LongClickEquipmentRow(equipmentInfo);
						return true;
					}
				});

				txtDayTimeLabel.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						LongClickEquipmentRow(equipmentInfo);
						return true;
					}
				});

				txtNotes.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						LongClickEquipmentRow(equipmentInfo);
						return true;
					}
				});
			}
		}

    }

    /**
     * Runs on a worker thread. It mirrors CreateEmployeeRows for equipment: it resets the sums,
     * builds one tagged row per record plus an untagged totals row, or a single untagged warning
     * row, all into _lstEquipmentRows for handlerEquipment or handlerDataRefresh to attach.
     */
    private void CreateEquipmentRows() {
        Log.i("Log:EditTimeCard", "CreateEquipmentRows");
        try {
            RelativeLayout.LayoutParams relParams;
            _equipmentPreviousWorkTime = 0;
            _equipmentPreviousStandbyTime = 0;
            _equipmentPreviousDownTime = 0;
            _equipmentWorkTime = 0;
            _equipmentStandbyTime = 0;
            _equipmentDownTime = 0;

            // _lstEquipment must already be loaded. An empty array leads to the warning row.
            if (_lstEquipment.length > 0) {
                for (String item : _lstEquipment) {
                    String[] equipmentInfo = Utility.SplitString(item);

                    TableRow row = new TableRow(this);
                    _lstEquipmentRows.add(row);

                    TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
                    rowParams.rightMargin = 5;
                    rowParams.bottomMargin = 10;
                    row.setLayoutParams(rowParams);

                    RelativeLayout rl = new RelativeLayout(this);
                    rl.setId(_lastID++);
                    rl.setTag(equipmentInfo[0]);
                    row.addView(rl);

                    // The row's tag feeds GetSelected, and the cell's tag feeds EditEquipmentTime.
                    row.setTag(equipmentInfo[0]);

                    CreateEquipmentRow(rl, equipmentInfo);
                }

                // Insert totals line
                TableRow row = new TableRow(this);
                // The untagged totals row is always last, which GetSelected relies on.
                _lstEquipmentRows.add(row);

                TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();

                rowParams.rightMargin = 5;
                rowParams.bottomMargin = 10;
                row.setLayoutParams(rowParams);

                RelativeLayout rl = new RelativeLayout(this);
                rl.setId(_lastID++);
                row.addView(rl);

                TextView textView = new TextView(this);
                rl.addView(textView);
                textView.setId(_lastID++);

                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        Utility.DipToPx(getResources(), 1));

                textView.setBackgroundColor(0xff127312);
                textView.setLayoutParams(relParams);

                TextView dayTotal = new TextView(this);
                dayTotal.setId(_lastID++);
                dayTotal.setText(Utility.FormatHours(_equipmentWorkTime,
                        _equipmentStandbyTime, _equipmentDownTime));
                dayTotal.setTextColor(Color.BLACK);
                relParams = new RelativeLayout.LayoutParams((int) getResources()
                        .getDimension(R.dimen.dip260),
                        LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relParams.addRule(RelativeLayout.BELOW, textView.getId());
                dayTotal.setLayoutParams(relParams);
                dayTotal.setBackgroundResource(android.R.drawable.editbox_background);
                dayTotal.setGravity(Gravity.RIGHT);
                rl.addView(dayTotal);

                TextView dayTotalLabel = new TextView(this);
                dayTotalLabel.setId(_lastID++);
                dayTotalLabel.setPadding(0, 5, 0, 0);
                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.BELOW, textView.getId());
                relParams.addRule(RelativeLayout.LEFT_OF, dayTotal.getId());
                dayTotalLabel.setLayoutParams(relParams);
                dayTotalLabel.setGravity(Gravity.CENTER_VERTICAL);
                dayTotalLabel.setText("Total for Today: ");
                rl.addView(dayTotalLabel);

                TextView weekTotal = new TextView(this);
                weekTotal.setId(_lastID++);
                // Combines previous and today sums for the week. For example, 40 previous work
                // plus 8 today shows 48.
                weekTotal.setText(Utility.FormatHours(
                        _equipmentPreviousWorkTime + _equipmentWorkTime,
                        _equipmentPreviousStandbyTime + _equipmentStandbyTime,
                        _equipmentPreviousDownTime + _equipmentDownTime));
                weekTotal.setTextColor(Color.BLACK);
                relParams = new RelativeLayout.LayoutParams((int) getResources()
                        .getDimension(R.dimen.dip260),
                        LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relParams.addRule(RelativeLayout.BELOW, dayTotal.getId());
                weekTotal.setLayoutParams(relParams);
                weekTotal
                        .setBackgroundResource(android.R.drawable.editbox_background);
                weekTotal.setGravity(Gravity.RIGHT);
                rl.addView(weekTotal);

                TextView weekTotalLabel = new TextView(this);
                weekTotalLabel.setId(_lastID++);
                weekTotalLabel.setPadding(10, 5, 0, 0);
                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.BELOW, dayTotal.getId());
                relParams.addRule(RelativeLayout.LEFT_OF, weekTotal.getId());
                weekTotalLabel.setLayoutParams(relParams);
                weekTotalLabel.setGravity(Gravity.CENTER_VERTICAL);
                weekTotalLabel.setText("Total for Week: ");
                rl.addView(weekTotalLabel);

                TextView txtBlankSpacer = new TextView(this);
                txtBlankSpacer.setId(_lastID++);
                txtBlankSpacer.setPadding(10, 5, 0, 0);
                txtBlankSpacer.setText("");
                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.BELOW, textView.getId());
                relParams.addRule(RelativeLayout.LEFT_OF,
                        dayTotalLabel.getId());
                relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                txtBlankSpacer.setLayoutParams(relParams);
                txtBlankSpacer.setGravity(Gravity.CENTER_VERTICAL);

                rl.addView(txtBlankSpacer);

                SharedPreferences companyPrefs = Utility
                        .CompanySettings(this);
                if (companyPrefs.getBoolean("HideWeeklyTotals", false)) {
                    weekTotal.setVisibility(View.GONE);
                    weekTotalLabel.setVisibility(View.GONE);
                }

            } else {
                // no equipment selected
                TableRow row = new TableRow(this);

                RelativeLayout rl = new RelativeLayout(this);

                row.addView(rl);
                rl.setId(_lastID++);

                TextView txtWarning = new TextView(this);
                txtWarning.setId(_lastID++);
                relParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                txtWarning.setLayoutParams(relParams);
                txtWarning.setText("No Equipment selected");
                rl.addView(txtWarning);

                _lstEquipmentRows.add(row);
            }
        } catch (Exception ex) {
            Utility.HandleException(this, ex, "creating equipment rows", true);
        }
    }

    /**
     * Reloads only the employee tab. A dialog opens unless one is already showing. The worker
     * thread loads the records and the scheduled flag and builds the pending rows. Its final
     * message makes handlerEmployees attach them on the handler's thread, so every shared field is
     * written before the handler reads it.
     */
    public void RefreshDataEmployees() {
        Log.i("Log:EditTimeCard", "Refresh data emp");
        if (_pdEmployees == null) {
            _pdEmployees = ProgressDialog.show(this, "Loading..",
                    "Loading Employees", true, false);
        }
        new Thread(new Runnable() {
            public void run() {
                // Attaches a Looper to the worker thread. Looper.loop is never called, so the
                // thread still ends when run returns.
                Looper.prepare();
                FMPDatabase db = new FMPDatabase(EditDiaryTimeCard.this);
                _lstEmployees = db.PopulateTimeCardEmployees(_diaryDate,
                        _dailyDiaryID);

                _employeesScheduled = db.ItemScheduled(_diaryDate, "employees");

                CreateEmployeeRows();

                handlerEmployees.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * The equipment counterpart of RefreshDataEmployees. It first clears unused equipment time
     * cards for this diary, then loads, builds and posts to handlerEquipment.
     */
    public void RefreshDataEquipment() {
        Log.i("Log:EditTimeCard", "refresh data eq");
        if (_pdEquipment == null) {
            _pdEquipment = ProgressDialog.show(this, "Loading..",
                    "Loading Equipment", true, false);
        }
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                Log.d("EditTimeCard", "begin refresh data equipment");

                FMPDatabase db2 = new FMPDatabase(EditDiaryTimeCard.this);

                // Clearing comes before PopulateTimeCardEquipment2, so the list read next reflects
                // the cleanup.
                db2.ClearUnusedEquipmentTimeCards(_dailyDiaryID);

                _lstEquipment = db2.PopulateTimeCardEquipment2(_diaryDate,
                        _dailyDiaryID);


                _equipmentScheduled = db2.ItemScheduled(_diaryDate, "equipment");

                CreateEquipmentRows();

                Log.d("EditTimeCard", "end refresh data equipment");

                handlerEquipment.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Reloads both tabs in sequence on one worker thread, showing only the employee dialog. It
     * does not update the scheduled flags.
     */
    public void RefreshData() {
        Log.i("Log:EditTimeCard", "Refresh data");
        if (_pdEmployees == null) {
            _pdEmployees = ProgressDialog.show(this, "Loading..",
                    "Loading Employees", true, false);
        }
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    FMPDatabase db = new FMPDatabase(EditDiaryTimeCard.this);
                    _lstEmployees = db.PopulateTimeCardEmployees(_diaryDate,
                            _dailyDiaryID);
                    CreateEmployeeRows();

                    db.ClearUnusedEquipmentTimeCards(_dailyDiaryID);

                    _lstEquipment = db.PopulateTimeCardEquipment2(_diaryDate,
                            _dailyDiaryID);

                    CreateEquipmentRows();
                } finally {
                    // The finally block sends the message even if loading or building throws, so
                    // handlerDataRefresh always runs and dismisses whatever dialog is showing.
                    handlerDataRefresh.sendEmptyMessage(0);
                }
            }
        }).start();
    }

	/**
	 * Attaches the pending employee rows. It empties the table, sets the tab title count, adds the
	 * rows, sets the buttons from the transmitted flag, clears the pending vector and dismisses
	 * the dialog.
	 */
	private SafeHandler handlerEmployees = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Log:EditTimeCard", "refresh data emp handler");
			_tlEmployees.removeAllViews();

			// The count is the number of records, not of table rows. Three employees show
			// "Employees (3)" even though the table also holds a totals row.
			_indicator.SetTabTitle(0, "Employees ("
					+ Utility.IntToString(_lstEmployees.length) + ")");

			for (TableRow row : _lstEmployeeRows) {
				_tlEmployees.addView(row);
			}

			// The buttons live in the adapter's employee page view. Both are disabled once the
			// time card is transmitted.
			final Button btnSelect = (Button) _adapter._viewListEmployees
					.findViewById(R.id.btnSelect);
			btnSelect.setEnabled(!_timecardTransmitted);
			final Button btnCopyPrevious = (Button) _adapter._viewListEmployees
					.findViewById(R.id.btnCopyPrevious);
			btnCopyPrevious.setEnabled(!_timecardTransmitted);
			// Clearing after the rows are attached leaves the vector empty for the next build.
			// Otherwise the same rows would be added again.
			_lstEmployeeRows.clear();
			if (_pdEmployees != null) {
				_pdEmployees.dismiss();
				_pdEmployees = null;
			}
		}
	};

	/**
	 * The equipment counterpart of handlerEmployees, for tab index 1 and the equipment page
	 * buttons.
	 */
	private SafeHandler handlerEquipment = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Log:EditTimeCard", "refresh data eq handler");
			_tlEquipment.removeAllViews();

			_indicator.SetTabTitle(1, "Equipment ("
					+ Utility.IntToString(_lstEquipment.length) + ")");

			for (TableRow row : _lstEquipmentRows) {
				_tlEquipment.addView(row);
			}
			final Button btnSelect = (Button) _adapter._viewListEquipment
					.findViewById(R.id.btnSelect);
			btnSelect.setEnabled(!_timecardTransmitted);
			final Button btnCopyPrevious = (Button) _adapter._viewListEquipment
					.findViewById(R.id.btnCopyPrevious);
			btnCopyPrevious.setEnabled(!_timecardTransmitted);
			_lstEquipmentRows.clear();
			if (_pdEquipment != null) {
				_pdEquipment.dismiss();
				_pdEquipment = null;
			}
		}
	};

	/**
	 * Runs the employee and then the equipment attach steps from the two handlers above, for
	 * RefreshData's combined load. It dismisses both dialogs.
	 */
	private SafeHandler handlerDataRefresh = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Log:EditTimeCard", "refresh data");
			_tlEmployees.removeAllViews();

			_indicator.SetTabTitle(0, "Employees ("
					+ Utility.IntToString(_lstEmployees.length) + ")");

			for (TableRow row : _lstEmployeeRows) {
				_tlEmployees.addView(row);
			}
			final Button btnSelect = (Button) _adapter._viewListEmployees
					.findViewById(R.id.btnSelect);
			btnSelect.setEnabled(!_timecardTransmitted);
			final Button btnCopyPrevious = (Button) _adapter._viewListEmployees
					.findViewById(R.id.btnCopyPrevious);
			btnCopyPrevious.setEnabled(!_timecardTransmitted);
			_lstEmployeeRows.clear();
			if (_pdEmployees != null) {
				_pdEmployees.dismiss();
				_pdEmployees = null;
			}

			_tlEquipment.removeAllViews();

			_indicator.SetTabTitle(1, "Equipment ("
					+ Utility.IntToString(_lstEquipment.length) + ")");

			for (TableRow row : _lstEquipmentRows) {
				_tlEquipment.addView(row);
			}
			final Button btnSelect2 = (Button) _adapter._viewListEquipment
					.findViewById(R.id.btnSelect);
			btnSelect2.setEnabled(!_timecardTransmitted);
			final Button btnCopyPrevious2 = (Button) _adapter._viewListEquipment.findViewById(R.id.btnCopyPrevious);
			btnCopyPrevious2.setEnabled(!_timecardTransmitted);
			_lstEquipmentRows.clear();
			if (_pdEquipment != null) {
				_pdEquipment.dismiss();
				_pdEquipment = null;
			}
		}
	};

	/**
	 * The import dialog is dropped first because RefreshDataEmployees only shows its own "Loading
	 * Employees" dialog while _pdEmployees is null.
	 */
	private SafeHandler handlerAddEmployeesFromSchedule = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			if (_pdEmployees != null) {
				_pdEmployees.dismiss();
				_pdEmployees = null;
			}

			RefreshDataEmployees();
		}
	};

	/**
	 * Clears the import dialog for the same reason before RefreshDataEquipment shows its loading
	 * dialog.
	 */
	private SafeHandler handlerAddEquipmentFromSchedule = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			if (_pdEquipment != null) {
				_pdEquipment.dismiss();
				_pdEquipment = null;
			}

			RefreshDataEquipment();
		}
	};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Log:EditTimeCard", "act result");
        super.onActivityResult(requestCode, resultCode, data);

        // Select and Copy Previous results refresh only on RESULT_OK. Both editor screens trigger
        // a full RefreshData whatever the result code. The legend result is ignored.
        switch (requestCode) {
            case SELECT_EMPLOYEES:
                if (resultCode == Activity.RESULT_OK) {
                    RefreshDataEmployees();
                }
                break;
            case SELECT_EQUIPMENT:
                if (resultCode == Activity.RESULT_OK) {
                    RefreshDataEquipment();
                }
                break;
            case EDIT_EMPLOYEES:
                RefreshData();
                break;
            case EDIT_EQUIPMENT:
                RefreshData();
                break;
            case COPY_PREVIOUS:
                if (resultCode == Activity.RESULT_OK) {
                    RefreshData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects the row tags, which are the record IDs, of every row except the last, which is the
     * totals row. Four children (three records and totals) give three IDs. An untagged first child
     * means the warning row, and yields an empty array. The table must hold at least one row, so a
     * refresh has to have run first.
     */
    private String[] GetSelected(TableLayout tl) {
        boolean HasData = false;
        if (tl.getChildAt(0).getTag() != null) {
            HasData = true;
        }
        if (HasData) {
			String[] selected = new String[tl.getChildCount() - 1];
            for (int i = 0; i < tl.getChildCount() - 1; i++) {
                selected[i] = ((TableRow) tl.getChildAt(i)).getTag().toString();
			}

			return selected;
		} else {
			return new String[0];
        }
    }

    public void onClickSelect(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
		Log.i("Log:EditTimeCard", "select " + v.getTag());
		Utility.Vibrate(this);

		// The button's tag picks the screen: "Employees" opens the employee picker, and any other
		// tag the equipment picker. The current IDs are passed so the picker can mark them.
		if (v.getTag().equals("Employees")) {
			Intent viewEmployees;
			viewEmployees = new Intent(this, SelectEmployees.class);
			viewEmployees.putExtra("selectedEmployees",
					GetSelected(_tlEmployees));

			viewEmployees.putExtra("dailyDiaryID", _dailyDiaryID);
			viewEmployees.putExtra("diaryDate", _diaryDate);

			// A RESULT_OK from the picker triggers RefreshDataEmployees in onActivityResult.
			startActivityForResult(viewEmployees, SELECT_EMPLOYEES);
		} else {
			Intent viewEquipment;
			viewEquipment = new Intent(this, SelectEquipment.class);
			viewEquipment.putExtra("selectedEquipment",
					GetSelected(_tlEquipment));
			viewEquipment.putExtra("dailyDiaryID", _dailyDiaryID);
			viewEquipment.putExtra("diaryDate", _diaryDate);

			startActivityForResult(viewEquipment, SELECT_EQUIPMENT);
		}
	}

    /**
     * The same handler serves both tabs. The Copy Previous screen gets the project, diary ID and
     * date, and on RESULT_OK both tabs are reloaded.
     */
    public void onClickCopyPrevious(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
		Log.i("Log:EditTimeCard", "copy previous");
		Utility.Vibrate(this);

		Intent viewCopyPrevious;
		viewCopyPrevious = new Intent(this, CopyPrevious.class);
		viewCopyPrevious.putExtra("project", _project);
		viewCopyPrevious.putExtra("dailyDiaryID", _dailyDiaryID);
		viewCopyPrevious.putExtra("diaryDate", _diaryDate);
		startActivityForResult(viewCopyPrevious, COPY_PREVIOUS);
	}

    /**
     * Each tap is mapped to its row cell. A RelativeLayout is used directly; a TextView or
     * ImageView is replaced by its parent cell. The cell's grandparent is the TableLayout, which
     * picks the employee or the equipment editor. Only data-row views have this listener, so the
     * cell's tag is always a record ID.
     */
    public void onClick(View v) {
        if (!Utility.AllowClick()) {
            return;
        }
		Utility.Vibrate(this);
		RelativeLayout rl = null;
		if (v instanceof RelativeLayout) {
			rl = (RelativeLayout) v;
		} else {
			if (v instanceof TextView) {
				TextView txtView = (TextView) v;
				rl = (RelativeLayout) txtView.getParent();
			} else {
				if (v instanceof ImageView) {
					ImageView imgView = (ImageView) v;
					rl = (RelativeLayout) imgView.getParent();
				}
			}
		}
		// The cell's parent is its TableRow and the row's parent is the table, so this compares
		// the table itself against _tlEmployees.
		if (rl.getParent().getParent() == _tlEmployees) {
			EditEmployeeTime(rl);
		} else {
			EditEquipmentTime(rl);
		}
	}

	/**
	 * Opens the employee time editor with the diary context and the employee ID from the cell's
	 * tag. Its result leads to a full RefreshData.
	 */
	private void EditEmployeeTime(RelativeLayout rl) {
		Log.i("Log:EditTimeCard", "edit emp time");
		Intent viewEmployeeTime;
		viewEmployeeTime = new Intent(this, EditEmployeeTime.class);
		viewEmployeeTime.putExtra("project", _project);
		viewEmployeeTime.putExtra("projectID", _projectID);
		viewEmployeeTime.putExtra("diaryDate", _diaryDate);
		viewEmployeeTime.putExtra("foremanID", _foremanID);
		viewEmployeeTime.putExtra("timecardTransmitted", _timecardTransmitted);
        viewEmployeeTime.putExtra("employeeID", rl.getTag().toString());
        viewEmployeeTime.putExtra("dailyDiaryID", _dailyDiaryID);

        startActivityForResult(viewEmployeeTime, EDIT_EMPLOYEES);
    }

    /**
     * Opens the equipment time editor the same way, passing the equipment ID from the cell's tag.
     */
    private void EditEquipmentTime(RelativeLayout rl) {
        Log.i("Log:EditTimeCard", "edit eq time");
        Intent viewEquipmentTime;
        viewEquipmentTime = new Intent(this, EditEquipmentTime.class);
        viewEquipmentTime.putExtra("project", _project);
        viewEquipmentTime.putExtra("projectID", _projectID);
        viewEquipmentTime.putExtra("diaryDate", _diaryDate);
        viewEquipmentTime.putExtra("foremanID", _foremanID);
		viewEquipmentTime.putExtra("timecardTransmitted", _timecardTransmitted);
        viewEquipmentTime.putExtra("equipmentID", rl.getTag().toString());
        viewEquipmentTime.putExtra("dailyDiaryID", _dailyDiaryID);

        startActivityForResult(viewEquipmentTime, EDIT_EQUIPMENT);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.legend, menu);

		// The legend item starts hidden. The page listener shows it only while the equipment tab
		// is selected.
		mnuLegend = menu.findItem(R.id.action_legend);
		mnuLegend.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_legend:
			// Display Legend
			final Intent legend = new Intent(this, EquipmentLegend.class);
			// The timeCard flag is passed to the legend screen. Its result has no case in
			// onActivityResult.
			legend.putExtra("timeCard", true);
			startActivityForResult(legend, EQUIPMENT_LEGEND);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Handles popup menu choices. Adding project equipment runs its database call directly and
	 * then reloads equipment. Schedule imports are offered only when the refresh found scheduled
	 * items, and they ask before overwriting a table that already has diary data.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		FMPDatabase db = new FMPDatabase(this);

		switch (item.getItemId()) {
		case R.id.action_addProjectEquipment:
			db.TimeCardAddEquipmentFromProject(_dailyDiaryID, _diaryDate,
					_projectID);
			// Clears the database object's _parent field before the refresh starts its own
			// FMPDatabase instance.
			db._parent = null;
			RefreshDataEquipment();
			break;
		case R.id.action_addScheduledEmployees:
			if (_employeesScheduled) {
				// Confirms first when TimeCardEmployees already has rows for this diary. Choosing
				// Yes runs the import, and No does nothing.
				if (db.TableHasDiaryData(_dailyDiaryID, "TimeCardEmployees")) {
					Utility.ShowAlert(this,
							"Delete existing Employees and time",
							"Do you want to overwrite the existing Employees and time?",
							"Yes", "No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Utility.Vibrate(EditDiaryTimeCard.this);
									AddScheduledEmployees();
								}
							}, null);
				} else {
					AddScheduledEmployees();
				}
			} else {
				Toast.makeText(	this,
						"No Employees scheduled on this project for this day",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.action_addScheduledEquipment:
			if (_equipmentScheduled) {
				// Confirms the same way when TimeCardEquipment already has data for this diary.
				if (db.TableHasDiaryData(_dailyDiaryID, "TimeCardEquipment")) {
					Utility.ShowAlert(this,
							"Delete existing Equipment and time",
							"Do you want to overwrite the existing Equipment and time?",
							"Yes", "No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Utility.Vibrate(EditDiaryTimeCard.this);
									AddScheduledEquipment();
								}
							}, null);
				} else {
					AddScheduledEquipment();
				}
			} else {
				// The toast is shown using the equipment page view's context rather than the
				// activity.
				Toast.makeText(	_adapter._viewListEquipment.getContext(),
						"No Equipment scheduled on this project for this day",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			return false;
		}

		return true;
	}
	
	/**
	 * Shows an import dialog unless one is showing, runs db.AddScheduledEmployees on a worker
	 * thread, then posts to handlerAddEmployeesFromSchedule. That handler replaces the dialog and
	 * reloads the employee tab.
	 */
	private void AddScheduledEmployees() {
		if (_pdEmployees == null) {
			_pdEmployees = ProgressDialog.show(EditDiaryTimeCard.this,
					"Loading..", "Adding Employees from the Schedule", true,
					false);
		}
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				FMPDatabase db = new FMPDatabase(EditDiaryTimeCard.this);

				db.AddScheduledEmployees(_dailyDiaryID, _diaryDate);
				handlerAddEmployeesFromSchedule.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * The equipment counterpart. It imports the scheduled equipment on a worker thread, then
	 * handlerAddEquipmentFromSchedule clears the dialog and reloads the equipment tab.
	 */
	private void AddScheduledEquipment() {
		if (_pdEquipment == null) {
			_pdEquipment = ProgressDialog.show(EditDiaryTimeCard.this,
					"Loading..", "Adding Equipment from the Schedule", true,
					false);
		}
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				FMPDatabase db = new FMPDatabase(EditDiaryTimeCard.this);

				db.AddScheduledEquipment(_dailyDiaryID, _diaryDate);
				handlerAddEquipmentFromSchedule.sendEmptyMessage(0);
			}
		}).start();
	}

}
