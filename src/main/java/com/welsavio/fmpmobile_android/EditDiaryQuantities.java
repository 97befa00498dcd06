/*
 * Shows one diary day's quantity entries as a table of cost-code rows, or equipment rows, and lets
 * the foreman edit today's quantity, quantity details, notes and meter hours. onCreate reads the
 * project, date and foreman from the intent and sets up the buttons from company settings.
 * RefreshData then loads one delimited string per row from FMPDatabase, CreateRows and CreateRow
 * turn each string into a RelativeLayout of text views, and the rows are moved into the table.
 * Each tap launches an editor activity with a request code. onActivityResult finds the edited row
 * by its cost code tag, patches and saves that row's entry string, rebuilds only that row, and may
 * open the editor of a neighbouring row. Table child positions and positions in
 * _lstQuantityEntries must stay aligned, because the result handler uses one index for both.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * The activity is itself the popup listener, so choices from the long-press menu on the cost-code
 * button arrive in onMenuItemClick.
 */
@SuppressWarnings("Convert2Diamond")
public class EditDiaryQuantities extends Activity
        implements PopupMenu.OnMenuItemClickListener
{
    private String _project;
    /**
     * Used only to build _dailyDiaryID in onCreate.
     */
    private String _projectID;
    /**
     * Expected in "MM/dd/yyyy" form: onCreate parses it with that pattern for the header, and
     * strips its slashes when building _dailyDiaryID.
     */
    private String _diaryDate = null;
    private String _foremanID = "";
    /**
     * Key passed to every database call and child activity for this diary. It is projectID, then
     * the diary date with each '/' removed (eight digits for "MM/dd/yyyy"), then foremanID, with
     * no separators. For example, projectID "P7" and foremanID "F2" give "P7" + those eight digits
     * + "F2".
     */
    private String _dailyDiaryID = null;
    /**
     * When true the screen is read-only. The select and change-order buttons are disabled,
     * CreateRow attaches no quantity, meter-hour or notes edit listeners, and an empty notes
     * placeholder is hidden.
     */
    private boolean _quantitiesTransmitted = false;
    /**
     * Source of view ids for every row view; rows are built with relative layout rules that refer
     * to sibling ids. The counter is never reset, so ids keep growing across refreshes for the
     * life of the activity.
     */
    private int _lastID = 0;
    /**
     * Staging list: CreateRows fills it, RefreshData moves its rows into the table and then clears
     * it, so the next refresh does not add the old rows again.
     */
    private Vector<TableRow> _lstCostCodeRows = new Vector<TableRow>();
    /**
     * One entry string per table row, in table order. onActivityResult splits entry [index] for
     * the row at table index [index] and writes the patched string back.
     */
    private String[] _lstQuantityEntries = null;
    /**
     * Demo installs block onClickAddChangeOrder with an error dialog.
     */
    private boolean _demoVersion = false;
    /**
     * Switches every row into fuel and meter-hours mode and changes the button captions,
     * navigation and the editor launched by the long press.
     */
    private boolean _equipmentServiceProject = false;
    /**
     * True when either FieldProductionRpt or FieldCostData is set. Only then does tapping the
     * percent-complete box open ProductionSummary, and never in equipment mode.
     */
    private boolean _canShowProductionReport = false;
    /**
     * Three decimals with grouping, so 1234.5 is shown as "1,234.500". Editors strip the commas
     * again before using the text.
     */
    private DecimalFormat _dec = new DecimalFormat("###,###,##0.000");
    /**
     * The % in the pattern multiplies by 100, so a ratio of 0.925 is shown as "92.5%".
     */
    private DecimalFormat _decPct = new DecimalFormat("###,###,##0.0%");
    /**
     * One decimal place, so meter hours of 1234.56 show as "1,234.6".
     */
    DecimalFormat _decMeterHours = new DecimalFormat("###,###,##0.0");

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to decide which extras
     * to read and what to refresh, so each value only needs to differ from the others.
     */
    private final int SELECTCOSTCODES=100;
    private final int EDITQUANTITY=200;
    private final int EDITNOTES=300;
    private final int ADDCHANGEORDER=400;
    private final int PRODUCTION_SUMMARY=500;
    private final int SELECT_PROJECT=600;
    private final int EDITMETERHOURS=700;
    private final int EDIT_DETAIL=800;
    /**
     * Positions of the fields in a split quantity entry string. CreateRow reads by these positions
     * and onActivityResult rewrites entries in the same positional order, so they must match the
     * layout of the strings from PopulateQuantityEntries.
     */
    private static class QEFields
    {
        public static int CostCodeID=0;
        public static int CostCodeDescription=1;
        public static int PlanQuantity=2;
        public static int Unit=3;
        public static int PreviousQuantity=4;
        public static int QuantityUsed=5;
        public static int Notes=6;
        public static int CostCodeNotes=7;
        public static int MeterHours=8;
        public static int CrewProductionRate=9;
        public static int DetailCount=10;
        public static int UniqueID=11;
        public static int ScheduledQuantity=12;
    }

    /**
     * Order matters here: the extras must be read before RefreshData, because loading depends on
     * _diaryDate and _dailyDiaryID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // display customer name in main menu bar
        SharedPreferences sharedPref = Utility.GlobalSettings(this);
        // Shows the stored customer name in the action bar, or "FMP Mobile" when none is stored.
        getActionBar().setTitle(sharedPref.getString("CustomerName", "FMP Mobile"));

        setContentView(R.layout.editdiaryquantities);

        Bundle extras = getIntent().getExtras();
        // Without extras the project, date and diary id fields keep their defaults.
        if (extras !=null)
        {
            _project=extras.getString("project");
            _projectID=extras.getString("projectID");
            _diaryDate=extras.getString("diaryDate");
            _foremanID=extras.getString("foremanID");
            _dailyDiaryID=_projectID+_diaryDate.replace("/","")+_foremanID;
            _quantitiesTransmitted=extras.getBoolean("quantitiesTransmitted");
        }

        // Demo mode comes from the global settings; the remaining flags come from the company
        // settings.
        SharedPreferences companySettings = Utility.CompanySettings(this);
        _demoVersion = sharedPref.getBoolean("DemoVersion", false);
        _equipmentServiceProject = companySettings.getBoolean("EquipmentServiceProject",false);
        _canShowProductionReport = companySettings.getBoolean("FieldProductionRpt",false) || companySettings.getBoolean("FieldCostData",false);

        Button btnAddChangeOrder =(Button)findViewById(R.id.btnAddChangeOrder);
        // ChangeOrderEnabled defaults to true. When it is false the button is hidden and neither
        // long-press branch below runs, so the select button then gets no long-press action at
        // all.
        if (!companySettings.getBoolean("ChangeOrderEnabled",true))
            btnAddChangeOrder.setVisibility(View.GONE);
        else if (_equipmentServiceProject)
        {
            btnAddChangeOrder.setText("New Equipment");

            Button btnSelectCostCodes= (Button) findViewById(R.id.btnselectcostcodes);
            btnSelectCostCodes.setText("Add/Remove Equipment");
            // In equipment mode a long press picks another project. Its result, SELECT_PROJECT,
            // copies that project's equipment into this diary.
            btnSelectCostCodes.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    Utility.Vibrate(EditDiaryQuantities.this);

                    Intent mIntent = new Intent(EditDiaryQuantities.this, SelectProject.class);
                    mIntent.putExtra("selectedProject", "");
                    EditDiaryQuantities.this.startActivityForResult(mIntent, SELECT_PROJECT);
                    return true;
                }
            });
        }
        else
        {
            final Button btnCostCodes = (Button) findViewById(R.id.btnselectcostcodes);
            // Otherwise a long press opens the cost-code popup menu. Its only handled item, adding
            // scheduled cost codes, goes through onMenuItemClick.
            btnCostCodes.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    PopupMenu popup = new PopupMenu(EditDiaryQuantities.this, btnCostCodes);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.addtimecardcostcodes, popup.getMenu());

                    popup.setOnMenuItemClickListener(EditDiaryQuantities.this);
                    popup.show();
                    return true;
                }
            });
        }

        ((TextView) findViewById(R.id.txtProject)).setText(_project);
        TextView txtDiaryDate = (TextView)findViewById(R.id.txtDiaryDate);
        // The raw date is parsed as a US month/day/year string and shown with the full weekday and
        // month names. If parsing fails, the catch shows the raw string unchanged.
        try
        {
            SimpleDateFormat t = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy",t.parse(_diaryDate)));
        }
        catch (ParseException ex)
        {
            txtDiaryDate.setText(_diaryDate);
        }

        // Loads the entries and fills the table for the first time.
        RefreshData();
    }

    /**
     * Opens the numeric keypad for a row's today's quantity, or for fuel in equipment mode. The
     * result returns as EDITQUANTITY with the number in "numberToEdit", the row's cost code in
     * "id" and a "direction" that onActivityResult uses to move to the previous or next editor.
     */
    private void EditTodaysQuantity(String costCodeID,String title,String description)
    {
        Intent intent = new Intent(EditDiaryQuantities.this, NumericKeypadEntry.class);

        intent.putExtra("formatNumber", false);
        intent.putExtra("title", title);
        // Equipment rows store fuel in the today's-quantity field, so only the keypad caption
        // changes; "hideDash" is passed only in this mode.
        if (_equipmentServiceProject)
        {
            intent.putExtra("description", "Fuel");
            intent.putExtra("hideDash", true);
        }
        else
            intent.putExtra("description", "Today\'s Quantity");
        // The description arrives as formatted text, so grouping commas are removed first:
        // "1,234.500" becomes "1234.500".
        intent.putExtra("numberToEdit",description.replace(",",""));
        intent.putExtra("id",costCodeID);

        // hide the previous button on the first row and the next button on the last row
        int currentCostCodeIndex = GetCostCodeIndex(costCodeID);
        TableLayout table = (TableLayout) findViewById(R.id.tlCostCode);

        // The Prev button is hidden on the first row. If the id is not found the index is -1 and
        // neither button is hidden.
        if (currentCostCodeIndex==0)
            intent.putExtra("hidePrev",true);

        // Next is hidden on the last row only outside equipment mode. In equipment mode Next from
        // fuel goes to the same row's meter hours, which exist even on the last row.
        if (currentCostCodeIndex==table.getChildCount()-1 && !_equipmentServiceProject)
            intent.putExtra("hideNext",true);

        EditDiaryQuantities.this.startActivityForResult(intent, EDITQUANTITY);
    }

    /**
     * Opens the quantity detail editor for one entry, identified by its UniqueID field. Its
     * EDIT_DETAIL result carries the new total in "quantity" and the new "detailCount", which
     * decides whether the row then offers details or the keypad.
     */
    private void EditQuantityDetail(String quantityEntryID, String costCodeID, String costCodeDescription, String unit)
    {
        Intent intent = new Intent(this,EditQuantityDetails.class);
        intent.putExtra("project", _project);
        intent.putExtra("diaryDate", _diaryDate);
        intent.putExtra("quantityEntryID",quantityEntryID);
        intent.putExtra("costCodeID",costCodeID);
        intent.putExtra("costCodeDescription",costCodeDescription);
        intent.putExtra("units",unit);
        intent.putExtra("quantitiesTransmitted",_quantitiesTransmitted);
        startActivityForResult(intent, EDIT_DETAIL);
    }

    /**
     * Reads the title and id from child 0 (the cost-code title) and the current value from child
     * 10 (the meter-hours box). These positions follow the order of addView calls in CreateRow, so
     * moving any addView there breaks this lookup.
     */
    private void EditMeterHours(RelativeLayout layout)
    {
        Intent intent = new Intent(this,NumericKeypadEntry.class);
        intent.putExtra("formatNumber", false);
        intent.putExtra("title",((TextView)layout.getChildAt(0)).getText().toString());
        intent.putExtra("description", "Meter Hours");
        intent.putExtra("hideDash",true);
        intent.putExtra("formatNumber", false);
        // "formatNumber" is put twice with the same value; commas are removed so "1,234.5" reaches
        // the keypad as "1234.5".
        intent.putExtra("numberToEdit",((TextView)layout.getChildAt(10)).getText().toString().replace(",",""));
        intent.putExtra("id",((TextView)layout.getChildAt(0)).getTag().toString());

        // No Prev button is hidden here, because Prev from meter hours opens the same row's fuel
        // entry. Next opens the next row's fuel, so it is hidden only on the last row.
        if (GetCostCodeIndex(((TextView)layout.getChildAt(0)).getTag().toString())==((TableLayout) findViewById(R.id.tlCostCode)).getChildCount()-1)
            intent.putExtra("hideNext",true);

        EditDiaryQuantities.this.startActivityForResult(intent, EDITMETERHOURS);
    }

    /**
     * Opens the notes editor with the row title and its current notes text. The EDITNOTES result
     * returns the text in "notes" and the row in "id".
     */
    private void EditNotes(RelativeLayout layout,String notes)
    {
        Intent intent = new Intent(EditDiaryQuantities.this, EditNotes.class);
        intent.putExtra("title", ((TextView)layout.getChildAt(0)).getText().toString());
        intent.putExtra("description", "Notes");
        intent.putExtra("notes", notes);

        intent.putExtra("id",((TextView)layout.getChildAt(0)).getTag().toString());

        EditDiaryQuantities.this.startActivityForResult(intent, EDITNOTES);
    }
    /**
     * Whether the schedule has cost codes for this date. It is set by RefreshData and checked
     * before the popup menu adds scheduled codes.
     */
    private boolean _costCodesScheduled = false;

    /**
     * Reloads every entry from the database and rebuilds the whole table. Edits to single rows go
     * through onActivityResult instead, and this full reload is used after changes to the set of
     * rows.
     */
    private void RefreshData()
    {
        try
        {
            FMPDatabase fmpdb = new FMPDatabase(EditDiaryQuantities.this);
            // Replaces the entry strings; the rows built below come from this array in this order.
            _lstQuantityEntries = fmpdb.PopulateQuantityEntries(_diaryDate,_dailyDiaryID);
            _costCodesScheduled = fmpdb.ItemScheduled(_diaryDate, "costcodes");
            CreateRows();
        }
        catch (Exception ex)
        {
            // If loading fails, the table below is still rebuilt from whatever rows had been
            // staged before the exception.
            Utility.HandleException(this, ex, "loading quantity data", true);
        }

        TableLayout table=(TableLayout)findViewById(R.id.tlCostCode);

        // Old rows must be removed before the staged rows are added, or the table would hold both
        // sets.
        table.removeAllViews();
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);

        for (TableRow row : _lstCostCodeRows)
            table.addView(row);

        Button  btnSelectCostCodes = (Button) findViewById(R.id.btnselectcostcodes);
        // Once quantities are transmitted, rows can no longer be added or removed.
        btnSelectCostCodes.setEnabled(!_quantitiesTransmitted);

        Button btnAddChangeOrder = (Button) findViewById(R.id.btnAddChangeOrder);
        btnAddChangeOrder.setEnabled(!_quantitiesTransmitted);

        // The staged rows now belong to the table; clearing the list keeps the next refresh from
        // adding them twice.
        _lstCostCodeRows.clear();
    }

    /**
     * Fills one row layout with its views from an entry's fields and attaches the click handlers.
     * It is used both for new rows and to rebuild a row in place after an edit. It modifies fields
     * in place (plan quantity default, commas removed), and the listeners keep a reference to that
     * same array.
     */
    private void CreateRow(RelativeLayout layout,final String[] fields)
    {
        // The " ~ " separator is used again at the percent click, to split the cost code id back
        // out of this title.
        final String concatenatedCostCode = fields[QEFields.CostCodeID] + " ~ " + fields[QEFields.CostCodeDescription];
        final String notes = fields[QEFields.CostCodeNotes];

        final TextView txtCostCode1 = new TextView(this);
        // Each view gets its id from the counter before any later view's layout rule refers to it
        // with getId.
        txtCostCode1.setId(_lastID++);
        txtCostCode1.setBackgroundColor(0xFF127312); // dark green
        txtCostCode1.setTextColor(Color.WHITE);
        txtCostCode1.setPadding(5, 0, 0, 0);

        String costCodeTitleIndicator = "";
        // When the cost code has notes, the title gets a " *" marker and tapping it shows those
        // notes, even after transmission. Otherwise a tap shows the full title in an alert, and
        // only while the quantities are untransmitted.
        if (!fields[QEFields.CostCodeNotes].equals(""))
        {
            costCodeTitleIndicator = " *";
            txtCostCode1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!Utility.AllowClick()) return;

                    Utility.Vibrate(EditDiaryQuantities.this);
                    Utility.ShowAlert(EditDiaryQuantities.this, "Notes for Cost Code: " + concatenatedCostCode, notes);
                }
            });
        }
        else if (!_quantitiesTransmitted)
        {
            txtCostCode1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!Utility.AllowClick()) return;

                    Utility.Vibrate(EditDiaryQuantities.this);
                    Utility.ShowAlert(EditDiaryQuantities.this, "Cost Code", concatenatedCostCode);
                }
            });
        }

        txtCostCode1.setText(concatenatedCostCode + costCodeTitleIndicator);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        txtCostCode1.setLayoutParams(relativeParams);
        txtCostCode1.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        // Every view in the row is tagged with the cost code id, so any tapped view, the row and
        // its layout all identify the same entry.
        txtCostCode1.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtCostCode1);

        final TextView txtDailyUnit = new TextView(this);
        txtDailyUnit.setId(_lastID++);
        txtDailyUnit.setText(fields[QEFields.Unit]);
        txtDailyUnit.setTextColor(Color.BLACK);
        // The unit boxes form a right-hand column, each BELOW the one before it. Each value box
        // sits LEFT_OF one of these boxes, and each label sits LEFT_OF its value, so these id
        // references set out the row's grid.
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip175),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.BELOW, txtCostCode1.getId());
        relativeParams.topMargin = 5;
        txtDailyUnit.setLayoutParams(relativeParams);
        txtDailyUnit.setBackgroundResource(android.R.drawable.editbox_background);
        txtDailyUnit.setGravity(Gravity.CENTER_VERTICAL);
        txtDailyUnit.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtDailyUnit);

        // A non-numeric plan quantity is replaced by "0" in the fields array itself. The other
        // numbers fall back to 0 only in the conversions below.
        if (!Utility.isNumeric(fields[QEFields.PlanQuantity]))
            fields[QEFields.PlanQuantity] = "0";
        fields[QEFields.PlanQuantity]=fields[QEFields.PlanQuantity].replace(",","");
        fields[QEFields.PreviousQuantity]=fields[QEFields.PreviousQuantity].replace(",","");
        fields[QEFields.QuantityUsed] = fields[QEFields.QuantityUsed].replace(",","");

        double planQuantity = Utility.isNumeric(fields[QEFields.PlanQuantity]) ? Double.valueOf(fields[QEFields.PlanQuantity]) : 0;
        double previousQuantity = Utility.isNumeric(fields[QEFields.PreviousQuantity]) ? Double.valueOf(fields[QEFields.PreviousQuantity]) : 0;
        double todaysQuantity = Utility.isNumeric(fields[QEFields.QuantityUsed]) ? Double.valueOf(fields[QEFields.QuantityUsed]) : 0;
        // To-date is the earlier total plus today's entry: previous 80 and today 10 give 90.
        double toDateQuantity = previousQuantity+todaysQuantity;
        double meterHours =  Utility.isNumeric(fields[QEFields.MeterHours]) ? Double.valueOf(fields[QEFields.MeterHours]) : 0;
        double productionRate = Utility.isNumeric(fields[QEFields.CrewProductionRate]) ? Double.valueOf(fields[QEFields.CrewProductionRate]) : 0;
        double scheduledQuantity = Utility.isNumeric(fields[QEFields.ScheduledQuantity]) ? Double.valueOf(fields[QEFields.ScheduledQuantity]) : 0;
        double percentComplete = 0;

        // The ratio is left at 0 when the plan is 0, so no percentage is computed from a division
        // by zero. For example, to-date 90 over plan 100 gives 0.9.
        if (planQuantity!=0)
            percentComplete = toDateQuantity/planQuantity;

        final TextView txtDailyUnit2 = new TextView(this);
        txtDailyUnit2.setId(_lastID++);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip175),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.BELOW, txtDailyUnit.getId());
        relativeParams.topMargin = 5;
        txtDailyUnit2.setLayoutParams(relativeParams);
        txtDailyUnit2.setText(fields[QEFields.Unit]);
        txtDailyUnit2.setTextColor(Color.BLACK);
        txtDailyUnit2.setBackgroundResource(android.R.drawable.editbox_background);
        txtDailyUnit2.setGravity(Gravity.CENTER_VERTICAL);
        txtDailyUnit2.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtDailyUnit2);

        final TextView txtGoalUnit = new TextView(this);
        txtGoalUnit.setId(_lastID++);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip175),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.BELOW, txtDailyUnit2.getId());
        relativeParams.topMargin = 5;
        txtGoalUnit.setLayoutParams(relativeParams);
        txtGoalUnit.setText(fields[QEFields.Unit]);
        txtGoalUnit.setTextColor(Color.BLACK);
        txtGoalUnit.setBackgroundResource(android.R.drawable.editbox_background);
        txtGoalUnit.setGravity(Gravity.CENTER_VERTICAL);
        txtGoalUnit.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtGoalUnit);

        final TextView txtToDateUnit = new TextView(this);
        txtToDateUnit.setId(_lastID++);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip175),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.BELOW, txtGoalUnit.getId());
        relativeParams.topMargin = 5;
        txtToDateUnit.setLayoutParams(relativeParams);
        txtToDateUnit.setText(fields[QEFields.Unit]);
        txtToDateUnit.setTextColor(Color.BLACK);
        txtToDateUnit.setBackgroundResource(android.R.drawable.editbox_background);
        txtToDateUnit.setGravity(Gravity.CENTER_VERTICAL);
        txtToDateUnit.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtToDateUnit);

        final TextView txtPctComplete = new TextView(this);
        txtPctComplete.setId(_lastID++);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip175),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.BELOW, txtToDateUnit.getId());
        relativeParams.topMargin = 5;
        txtPctComplete.setLayoutParams(relativeParams);
        // Formatted as a percentage, so 0.9 shows as "90.0%".
        txtPctComplete.setText(_decPct.format(percentComplete));
        txtPctComplete.setTextColor(Color.BLACK);
        txtPctComplete.setBackgroundResource(android.R.drawable.editbox_background);
        txtPctComplete.setGravity(Gravity.CENTER_VERTICAL);
        txtPctComplete.setTag(fields[QEFields.CostCodeID]);

        // The tap that opens the production summary is added only for cost-code projects when the
        // company allows production reporting.
        if (!_equipmentServiceProject && _canShowProductionReport)
        {
            txtPctComplete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                if (!Utility.AllowClick()) return;

                Intent intent = new Intent(EditDiaryQuantities.this, ProductionSummary.class);
                intent.putExtra("project", _project);
                intent.putExtra("diaryDate", _diaryDate);
                // Splitting the title on " ~ " and taking the first part recovers the cost code
                // id.
                intent.putExtra("costCodeID", Utility.SplitString(concatenatedCostCode, " ~ ")[0]);
                intent.putExtra("unit", fields[QEFields.Unit]);
                startActivityForResult(intent, PRODUCTION_SUMMARY);
                }
            });
        }

        layout.addView(txtPctComplete);

        // The colour warns about overruns: over 100% of plan is tinted red, and 90% to 100%
        // yellow. With to-date 90 and plan 100 the ratio is exactly 0.9, so the box turns yellow.
        if (percentComplete > 1.0)
            txtPctComplete.getBackground().setColorFilter(Color.RED,PorterDuff.Mode.MULTIPLY);
        else if (percentComplete >= .9)
            txtPctComplete.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);

        final TextView txtPlanQuantity = new TextView(this);
        txtPlanQuantity.setId(_lastID++);
        txtPlanQuantity.setText(_dec.format(planQuantity));
        txtPlanQuantity.setTextColor(Color.BLACK);
        txtPlanQuantity.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip250),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Plan quantity sits in the first line under the title, left of the first unit box.
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtDailyUnit.getId());
        relativeParams.addRule(RelativeLayout.BELOW, txtCostCode1.getId());
        relativeParams.topMargin = 5;
        txtPlanQuantity.setLayoutParams(relativeParams);
        txtPlanQuantity.setBackgroundResource(android.R.drawable.editbox_background);
        txtPlanQuantity.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtPlanQuantity);

        final TextView txtTodaysQuantity = new TextView(this);
        txtTodaysQuantity.setId(_lastID++);
        txtTodaysQuantity.setText(_dec.format(todaysQuantity));
        txtTodaysQuantity.setTextColor(Color.BLUE);
        txtTodaysQuantity.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip250),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtDailyUnit2.getId());
        relativeParams.addRule(RelativeLayout.BELOW, txtDailyUnit.getId());
        relativeParams.topMargin = 5;
        txtTodaysQuantity.setLayoutParams(relativeParams);
        txtTodaysQuantity.setBackgroundResource(android.R.drawable.editbox_background);
        txtTodaysQuantity.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtTodaysQuantity);

        // Any detail count other than "0" marks today's quantity with a yellow tint and black
        // text. Tapping it then opens the detail editor instead of the keypad.
        if (!fields[QEFields.DetailCount].equals("0"))
        {
            txtTodaysQuantity.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
            txtTodaysQuantity.setTextColor(Color.BLACK);
            txtTodaysQuantity.setTextColor(Color.BLACK);
        }

        final TextView txtScheduledQuantity = new TextView(this);
        txtScheduledQuantity.setId(_lastID++);
        txtScheduledQuantity.setText(_dec.format(scheduledQuantity));
        txtScheduledQuantity.setTextColor(Color.BLACK);
        txtScheduledQuantity.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip250),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtPctComplete.getId());
        relativeParams.addRule(RelativeLayout.BELOW, txtDailyUnit2.getId());
        relativeParams.topMargin = 5;
        txtScheduledQuantity.setLayoutParams(relativeParams);
        txtScheduledQuantity.setBackgroundResource(android.R.drawable.editbox_background);
        txtScheduledQuantity.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtScheduledQuantity);

          final TextView txtDailyGoal = new TextView(this);
        txtDailyGoal.setId(_lastID++);
        txtDailyGoal.setText(_dec.format(productionRate));
        txtDailyGoal.setTextColor(Color.BLACK);
        txtDailyGoal.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip250),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtToDateUnit.getId());
        relativeParams.addRule(RelativeLayout.BELOW, txtGoalUnit.getId());
        relativeParams.topMargin = 5;
        txtDailyGoal.setLayoutParams(relativeParams);
        txtDailyGoal.setBackgroundResource(android.R.drawable.editbox_background);
        txtDailyGoal.setTag(fields[QEFields.CostCodeID]);

        layout.addView(txtDailyGoal);

        final TextView txtMeterHours = new TextView(this);
        txtMeterHours.setId(_lastID++);
        relativeParams = new RelativeLayout.LayoutParams(
                (int) this.getResources().getDimension(R.dimen.dip250),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, txtDailyGoal.getId());
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtDailyUnit2.getId());
        relativeParams.topMargin = 5;
        txtMeterHours.setLayoutParams(relativeParams);
        txtMeterHours.setText(_decMeterHours.format(meterHours));
        txtMeterHours.setTextColor(Color.BLUE);
        txtMeterHours.setBackgroundResource(android.R.drawable.editbox_background);
        txtMeterHours.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        txtMeterHours.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtMeterHours);
        // Meter hours are added hidden on every row and shown only in equipment mode at the end of
        // this method. They still hold child position 10, which EditMeterHours relies on.
        txtMeterHours.setVisibility(View.GONE);

        final TextView txtToDateQuantity = new TextView(this);
        txtToDateQuantity.setId(_lastID++);
        txtToDateQuantity.setText(_dec.format(toDateQuantity));
        txtToDateQuantity.setBackgroundResource(android.R.drawable.editbox_background);
        txtToDateQuantity.setTextColor(Color.BLACK);
        txtToDateQuantity.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        relativeParams = new RelativeLayout.LayoutParams(
                (int)this.getResources().getDimension(R.dimen.dip250),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtPctComplete.getId());
        relativeParams.addRule(RelativeLayout.BELOW, txtToDateUnit.getId());
        relativeParams.topMargin = 5;
        txtToDateQuantity.setLayoutParams(relativeParams);
        // Same thresholds as the percent box: over 1.0 red, from 0.9 yellow.
        if (percentComplete > 1.0)
            txtToDateQuantity.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        else if (percentComplete >= .9)
            txtToDateQuantity.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
        txtToDateQuantity.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtToDateQuantity);

        final TextView txtPlanQuantityLabel = new TextView(this);
        txtPlanQuantityLabel.setId(_lastID++);
        txtPlanQuantityLabel.setPadding(0,5,0,0);
        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.addRule(RelativeLayout.BELOW, txtCostCode1.getId());
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtPlanQuantity.getId());
        relativeParams.topMargin = 5;
        txtPlanQuantityLabel.setLayoutParams(relativeParams);
        txtPlanQuantityLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtPlanQuantityLabel.setText("Plan Quantity: ");
        txtPlanQuantityLabel.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtPlanQuantityLabel);

        final TextView txtTodaysQuantityLabel = new TextView(this);
        txtTodaysQuantityLabel.setId(_lastID++);
        txtTodaysQuantityLabel.setPadding(0, 5, 0, 0);
        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, txtDailyUnit.getId());
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtTodaysQuantity.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.topMargin = 5;
        txtTodaysQuantityLabel.setLayoutParams(relativeParams);
        txtTodaysQuantityLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtTodaysQuantityLabel.setText("Today's Quantity: ");
        txtTodaysQuantityLabel.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtTodaysQuantityLabel);

          final TextView txtScheduledQuantityLabel = new TextView(this);
        txtScheduledQuantityLabel.setId(_lastID++);
        txtScheduledQuantityLabel.setPadding(0, 5, 0, 0);
        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, txtDailyUnit2.getId());
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtScheduledQuantity.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.topMargin = 5;
        txtScheduledQuantityLabel.setLayoutParams(relativeParams);
        txtScheduledQuantityLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtScheduledQuantityLabel.setText("Scheduled Quantity: ");
        txtScheduledQuantityLabel.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtScheduledQuantityLabel);

        final TextView txtDailyGoalLabel = new TextView(this);
        txtDailyGoalLabel.setId(_lastID++);
        txtDailyGoalLabel.setPadding(0, 5, 0, 0);
        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, txtGoalUnit.getId());
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtDailyGoal.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.topMargin = 5;
        txtDailyGoalLabel.setLayoutParams(relativeParams);
        txtDailyGoalLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtDailyGoalLabel.setText("Daily Goal: ");
        txtDailyGoalLabel.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtDailyGoalLabel);

        final TextView txtToDateLabel = new TextView(this);
        txtToDateLabel.setId(_lastID++);
        txtToDateLabel.setPadding(0, 5, 0, 0);
        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, txtToDateUnit.getId());
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtToDateQuantity.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.topMargin = 5;
        txtToDateLabel.setLayoutParams(relativeParams);
        txtToDateLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtToDateLabel.setText("To Date Quantity: ");
        txtToDateLabel.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtToDateLabel);

        final TextView txtMeterHoursLabel = new TextView(this);
        txtMeterHoursLabel.setId(_lastID++);
        txtMeterHoursLabel.setPadding(0, 5, 0, 0);
        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, txtDailyUnit2.getId());
        relativeParams.addRule(RelativeLayout.LEFT_OF, txtToDateQuantity.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.topMargin = 5;
        txtMeterHoursLabel.setLayoutParams(relativeParams);
        txtMeterHoursLabel.setGravity(Gravity.CENTER_VERTICAL);
        txtMeterHoursLabel.setText("Meter Hours: ");
        txtMeterHoursLabel.setTag(fields[QEFields.CostCodeID]);
        layout.addView(txtMeterHoursLabel);
        txtMeterHoursLabel.setVisibility(View.GONE);

        // Hidden and without layout rules. It holds the formatted previous quantity and keeps the
        // positions of the children after it fixed.
        final TextView txtPreviousQuantity = new TextView(this);
        txtPreviousQuantity.setId(_lastID++);
        txtPreviousQuantity.setText(_dec.format(previousQuantity));
        txtPreviousQuantity.setVisibility(View.GONE);
        layout.addView(txtPreviousQuantity);

        final TextView txtNotes = new TextView(this);
        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.leftMargin = 20;
        relativeParams.rightMargin = 20;
        relativeParams.topMargin = 8;
        // Empty notes show an italic placeholder, which the notes click handler recognises by its
        // text. After transmission an empty note is hidden instead, since it can no longer be
        // edited.
        if (fields[QEFields.Notes].equals(""))
        {
            txtNotes.setText(Html.fromHtml("<i>Click Here To Enter Notes</i>"));
            if (_quantitiesTransmitted) txtNotes.setVisibility(View.GONE);
        }
        else
        {
            // Only real notes are limited on the right to the unit column; the placeholder spans
            // the full width.
            relativeParams.addRule(RelativeLayout.ALIGN_RIGHT, txtDailyUnit.getId());
            // html encode to fix blank lines, etc
            txtNotes.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(fields[QEFields.Notes]).replace("\n","<br>") + "</i>"));
        }
        // The notes go below the last visible box, which is meter hours in equipment mode and
        // to-date quantity otherwise.
        if (_equipmentServiceProject)
            relativeParams.addRule(RelativeLayout.BELOW, txtMeterHours.getId());
        else
            relativeParams.addRule(RelativeLayout.BELOW, txtToDateQuantity.getId());
        txtNotes.setLayoutParams(relativeParams);
        // The id must be set before the spacer's BELOW rule reads it.
        txtNotes.setId(_lastID++);
        layout.addView(txtNotes);
        txtNotes.setTag(fields[QEFields.CostCodeID]);

        // add spacer at the bottom so it doesn't look crowded
        final TextView txtSpacer = new TextView(this);
        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                10);
        // The spacer adds 10 pixels of space below the notes before the next row.
        relativeParams.addRule(RelativeLayout.BELOW, txtNotes.getId());
        txtSpacer.setLayoutParams(relativeParams);
        layout.addView(txtSpacer);

        View.OnClickListener editTodaysQuantity = null;
        View.OnLongClickListener onLongClick = null;

        // The order of checks matters: existing details take priority over the transmitted flag.
        // Such rows always open the detail editor on tap, even after transmission. Rows with no
        // details get the keypad on tap and the detail editor on long press, and only while
        // untransmitted.
        if (!fields[QEFields.DetailCount].equals("0"))
        {
            // Quantity Details exist, clicking on today's quantity lets you edit them
            editTodaysQuantity = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    if (!Utility.AllowClick()) return;
                    Utility.Vibrate(EditDiaryQuantities.this);
                    EditQuantityDetail(fields[QEFields.UniqueID], fields[QEFields.CostCodeID], fields[QEFields.CostCodeDescription], fields[QEFields.Unit]);
                }
            };

        }
        else if (!_quantitiesTransmitted)
        {
            // allow clicking anywhere in the row to edit quantity
            onLongClick = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    if (!Utility.AllowClick()) return false;
                    Utility.Vibrate(EditDiaryQuantities.this);
                    EditQuantityDetail(fields[QEFields.UniqueID],fields[QEFields.CostCodeID],fields[QEFields.CostCodeDescription],fields[QEFields.Unit]);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            };

               editTodaysQuantity = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!Utility.AllowClick()) return;
                    Utility.Vibrate(EditDiaryQuantities.this);
                    EditTodaysQuantity(fields[QEFields.CostCodeID], concatenatedCostCode, txtTodaysQuantity.getText().toString());
                }
             };

               // The long press goes only on today's quantity in equipment mode. Otherwise it also
               // goes on the whole row, its unit box and its label.
               txtTodaysQuantity.setOnLongClickListener(onLongClick);

            if (!_equipmentServiceProject)
            {
                // Outside equipment mode, pressing anywhere on the row, not just the value box,
                // edits today's quantity.
                layout.setOnLongClickListener(onLongClick);
                txtDailyUnit2.setOnLongClickListener(onLongClick);
                txtTodaysQuantityLabel.setOnLongClickListener(onLongClick);
            }

        }

        // Null here means no quantity editing for this row: it has no details and quantities are
        // transmitted.
        if (editTodaysQuantity != null)
        {
            txtTodaysQuantity.setOnClickListener(editTodaysQuantity);

            if (!_equipmentServiceProject)
            {
                // As with the long press, the tap target is widened to the whole row only outside
                // equipment mode.
                layout.setOnClickListener(editTodaysQuantity);
                txtDailyUnit2.setOnClickListener(editTodaysQuantity);
                txtTodaysQuantityLabel.setOnClickListener(editTodaysQuantity);
            }
        }

        // Meter hours and notes are editable only before transmission; afterwards these views have
        // no listener.
        if (!_quantitiesTransmitted)
        {
            txtMeterHours.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!Utility.AllowClick()) return;
                    Utility.Vibrate(EditDiaryQuantities.this);

                    String txt = ((TextView)view).getText().toString();
                    // The parent of the tapped view is the row layout, which EditMeterHours reads
                    // by child position.
                    RelativeLayout layout =(RelativeLayout)view.getParent();
                    EditMeterHours(layout);
                }
            });

            txtNotes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!Utility.AllowClick()) return;
                    Utility.Vibrate(EditDiaryQuantities.this);

                    String txt = ((TextView)view).getText().toString();
                    RelativeLayout layout =(RelativeLayout)view.getParent();
                    // getText on the Html-built placeholder returns plain text without the italic
                    // tags, so it equals this string. The editor then starts empty instead of with
                    // the placeholder wording.
                    if (txt.equals("Click Here To Enter Notes"))
                        EditNotes(layout,"");
                    else
                        EditNotes(layout,txt);

                }
            });
        }

        // The daily goal line and its unit are hidden when there is no crew production rate, and
        // always in equipment mode.
        if (_equipmentServiceProject || productionRate==0)
        {
            txtDailyGoalLabel.setVisibility(View.GONE);
            txtDailyGoal.setVisibility(View.GONE);
            txtToDateUnit.setVisibility(View.GONE);
        }

        // The scheduled quantity line and its unit are hidden when nothing is scheduled, and
        // always in equipment mode.
        if (_equipmentServiceProject || scheduledQuantity==0)
        {
            txtScheduledQuantityLabel.setVisibility(View.GONE);
            txtScheduledQuantity.setVisibility(View.GONE);
            txtGoalUnit.setVisibility(View.GONE);
        }

        // Equipment rows show only fuel, meter hours and notes. Plan, to-date and percent complete
        // are hidden and today's-quantity label is renamed.
        if (_equipmentServiceProject)
        {
            txtPlanQuantityLabel.setVisibility(View.GONE);
            txtToDateLabel.setVisibility(View.GONE);
            txtPlanQuantity.setVisibility(View.GONE);
            txtToDateQuantity.setVisibility(View.GONE);
            txtDailyUnit.setVisibility(View.GONE);
            txtPctComplete.setVisibility(View.GONE);
            txtMeterHoursLabel.setVisibility(View.VISIBLE);
            txtMeterHours.setVisibility(View.VISIBLE);
            txtTodaysQuantityLabel.setText("Fuel:");
        }
    }

    /**
     * Builds one table row per entry string into _lstCostCodeRows, or a single untagged
     * placeholder row when there are none. A null entry array makes the length check throw, and
     * the catch reports it like any other load error.
     */
    private void CreateRows()
    {
        try
        {
            if (_lstQuantityEntries.length>0)
            {
                for (String entry : _lstQuantityEntries)
                {
                    String[] fields = Utility.SplitString(entry);
                    TableRow row = new TableRow(this);
                    // Rows are added in entry order, which is what keeps table indexes equal to
                    // indexes into _lstQuantityEntries.
                    _lstCostCodeRows.add(row);

                    RelativeLayout layout = new RelativeLayout(this);
                    layout.setId(_lastID++);
                    layout.setTag(fields[QEFields.CostCodeID]);
                    row.addView(layout);

                    // The row tag is what GetCostCodeIndex and GetSelectedCostCodes read.
                    row.setTag(fields[QEFields.CostCodeID]);
                    CreateRow(layout, fields);
                }
            }
            else
            {
                // The placeholder row has no tag, which GetSelectedCostCodes checks to tell an
                // empty selection from a real one.
                TableRow row = new TableRow(this);
                RelativeLayout layout = new RelativeLayout(this);
                row.addView(layout);
                layout.setId(_lastID++);

                TextView text1 = new TextView(this);
                text1.setId(_lastID++);
                RelativeLayout.LayoutParams relativeParams =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                text1.setLayoutParams(relativeParams);
                // The empty-table message names equipment or cost codes to match the mode.
                if (_equipmentServiceProject)
                    text1.setText("No Equipment selected");
                else
                    text1.setText("No Cost Codes selected");
                layout.addView(text1);

                _lstCostCodeRows.add(row);
            }

        }
        catch (Exception ex)
        {
            Utility.HandleException(this,ex,"loading quantity data",true);
        }
    }

    /**
     * Collects the cost code ids from the row tags in table order. The untagged placeholder row
     * means nothing is selected, so an empty array is returned.
     */
    private String[] GetSelectedCostCodes()
    {
        TableLayout table = (TableLayout)findViewById(R.id.tlCostCode);

        // Only the first row is checked, because the placeholder is only ever created as the sole
        // row.
        if (table.getChildAt(0).getTag() != null)
        {
            String[] selectedCostCodes = new String[table.getChildCount()];

            for (int i=0;i<table.getChildCount();i++)
                selectedCostCodes[i] = ((TableRow)table.getChildAt(i)).getTag().toString();

            return selectedCostCodes;
        }
        else
            return new String[0];
    }

    /**
     * Opens the cost-code chooser preset with the current rows. A SELECTCOSTCODES result reloads
     * everything, because rows may have been added or removed.
     */
    public void onClickSelectCostCodes(View target)
    {
        if (!Utility.AllowClick()) return;

        Utility.Vibrate(this);

        Intent mIntent = new Intent(this,SelectQuantityEntryCostCodes.class);
        mIntent.putExtra("selectedCostCodes", GetSelectedCostCodes());
        mIntent.putExtra("dailyDiaryID", _dailyDiaryID);
        mIntent.putExtra("diaryDate", _diaryDate);
        this.startActivityForResult(mIntent, SELECTCOSTCODES);
    }

    /**
     * Starts a new change order, or new equipment in equipment mode, for this diary. An
     * ADDCHANGEORDER result reloads the table.
     */
    public void onClickAddChangeOrder(View target)
    {
        if (!Utility.AllowClick()) return;

        Utility.Vibrate(this);
        // Demo installs get an error dialog instead, worded for the current mode, and nothing is
        // started.
        if (_demoVersion)
        {
            if (_equipmentServiceProject)
                Utility.ShowError(this, "Add Equipment not enabled",
                        "Adding Equipment is not enabled in the demo version of this application.  Please contact Example Vendor Sales for licensing information.", false);
            else
                Utility.ShowError(this, "Change Order not enabled",
                "Adding a Change Order is not enabled in the demo version of this application.  Please contact Example Vendor Sales for licensing information.", false);

            return;
        }

        Intent mIntent = null;
        if (_equipmentServiceProject)
            mIntent = new Intent(this,NewEquipmentServiceChangeOrder.class);
        else
            mIntent = new Intent(this,NewChangeOrder.class);

        mIntent.putExtra("dailyDiaryID", _dailyDiaryID);
        mIntent.putExtra("diaryDate",_diaryDate);
        this.startActivityForResult(mIntent, ADDCHANGEORDER);
    }

    /**
     * Linear search for the first row whose tag equals id, returning its table position or -1.
     * Callers use that position both for the table and for _lstQuantityEntries.
     */
    public int GetCostCodeIndex(String id)
    {
        final TableLayout table = (TableLayout)findViewById(R.id.tlCostCode);

        for (int checkIndex=0;checkIndex < table.getChildCount(); checkIndex++)
        {
            if (table.getChildAt(checkIndex).getTag().toString().equals(id))
                return checkIndex;
        }

        return -1;
    }

    /**
     * Applies the result of whichever editor returned, chosen by request code. Single-field edits
     * patch one row in memory and in the database. Changes to the set of rows reload everything
     * through RefreshData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // This is checked before the RESULT_OK test because -3 is not RESULT_OK. For the
        // production summary, this result code brings up the no-connection alert.
        if (requestCode==PRODUCTION_SUMMARY && resultCode == -3)
        {
            Utility.ShowAlert(this, "No Internet Connection", "This summary is only available while connected to the internet.  Please try again when you are connected.");
            return;
        }

        // Cancelled or failed editors change nothing.
        if (resultCode != RESULT_OK) return;

        if (requestCode == SELECTCOSTCODES)
        {
            // some of the selected cost codes could have been removed
            // refresh list

            RefreshData();
        }
        else if (requestCode == EDITQUANTITY || requestCode == EDITNOTES || requestCode == EDITMETERHOURS || requestCode == EDIT_DETAIL)
        {
            // Each of these editors echoes back the row id it was given, so the row is found again
            // by its tag.
            String editedCostCodeID = data.getExtras().getString("id");
            int index = GetCostCodeIndex(editedCostCodeID);

            final TableLayout table = (TableLayout)findViewById(R.id.tlCostCode);

            // If the row is no longer in the table, the result is dropped: nothing is saved and
            // nothing is redrawn.
            if (index > -1)
            {
                RelativeLayout modifiedRow = (RelativeLayout)((TableRow)table.getChildAt(index)).getChildAt(0);
                // The fields come from the stored entry string, not from the views, so values
                // formatted for display are not written back.
                String[] fields = Utility.SplitString(_lstQuantityEntries[index]);

                // Each request code changes only its own field. For EDITQUANTITY the keypad's
                // "numberToEdit" becomes the new QuantityUsed.
                if (requestCode == EDITQUANTITY)
                    // user edited today's quantity
                    fields[QEFields.QuantityUsed]=data.getExtras().getString("numberToEdit");
                else if (requestCode == EDIT_DETAIL)
                {
                    // Detail edits return both the new total and the new detail count. The count
                    // decides which editor the rebuilt row opens on tap.
                    fields[QEFields.QuantityUsed] = data.getExtras().getString("quantity");
                    fields[QEFields.DetailCount] = data.getExtras().getString("detailCount");
                }
                else if (requestCode == EDITNOTES)
                    // user edited the notes
                    fields[QEFields.Notes] = data.getExtras().getString("notes");
                else if (requestCode == EDITMETERHOURS)
                    fields[QEFields.MeterHours]=data.getExtras().getString("numberToEdit");

                // The fields are joined back with "~" in QEFields order into the cached string.
                // The next edit of this row then starts from the updated values.
                String serialized = fields[QEFields.CostCodeID];
                for (int i = 1; i < fields.length; i++) {
                    serialized = serialized + "~" + fields[i];
                }
                _lstQuantityEntries[index] = serialized;

                FMPDatabase fmpdb = new FMPDatabase(EditDiaryQuantities.this);
                // Only today's quantity, notes and meter hours are saved, whichever field was
                // edited.
                fmpdb.SaveQuantityEntry(_dailyDiaryID,_diaryDate,fields[QEFields.CostCodeID],fields[QEFields.QuantityUsed],fields[QEFields.Notes],fields[QEFields.MeterHours]);

                // The row is rebuilt inside its existing layout, so its table position and the
                // index alignment stay unchanged.
                modifiedRow.removeAllViews();
                CreateRow(modifiedRow,fields);

                // In equipment mode the keypad alternates between fuel and meter hours. From fuel,
                // Prev opens the previous row's meter hours and Next opens this row's meter hours.
                // The index check on Next always holds for a row that was found.
                if (requestCode == EDITQUANTITY && _equipmentServiceProject)
                {
                    // allow user to previous/next through meter hours
                    if (data.getExtras().getString("direction").equals("Prev") && index>0)
                        EditMeterHours((RelativeLayout)((TableRow)table.getChildAt(index-1)).getChildAt(0));
                    else if (data.getExtras().getString("direction").equals("Next") && index<table.getChildCount())
                        EditMeterHours((RelativeLayout)((TableRow)table.getChildAt(index)).getChildAt(0));
                }
                else if (requestCode == EDITMETERHOURS)
                {
                    // allow user to previous/next through quantities
                    if (data.getExtras().getString("direction").equals("Prev"))
                    {
                        // From meter hours, Prev goes back to this row's fuel entry. Child 7 is
                        // today's-quantity box, whose displayed value is passed to the keypad.
                        RelativeLayout currentLayout = (RelativeLayout)((TableRow)table.getChildAt(index)).getChildAt(0);
                        EditTodaysQuantity(((TextView)currentLayout.getChildAt(0)).getTag().toString(),((TextView)currentLayout.getChildAt(0)).getText().toString(),((TextView)currentLayout.getChildAt(7)).getText().toString());
                    }
                    else if (data.getExtras().getString("direction").equals("Next") && index<table.getChildCount()-1)
                    {
                        // Next from meter hours moves on to the following row's fuel, except on
                        // the last row.
                        RelativeLayout currentLayout = (RelativeLayout)((TableRow)table.getChildAt(index+1)).getChildAt(0);
                        EditTodaysQuantity(((TextView)currentLayout.getChildAt(0)).getTag().toString(),((TextView)currentLayout.getChildAt(0)).getText().toString(),((TextView)currentLayout.getChildAt(7)).getText().toString());
                    }
                }
                else if (requestCode == EDITQUANTITY && !_equipmentServiceProject)
                {
                    // allow user to previous/next through quantities
                    if (data.getExtras().getString("direction").equals("Prev") && index>0)
                    {
                        // For cost-code rows, Prev and Next step through today's quantity of the
                        // neighbouring rows and stop at the first and last row. Child 7 is read
                        // for the current value.
                        RelativeLayout currentLayout = (RelativeLayout)((TableRow)table.getChildAt(index-1)).getChildAt(0);
                        EditTodaysQuantity(((TextView)currentLayout.getChildAt(0)).getTag().toString(),((TextView)currentLayout.getChildAt(0)).getText().toString(),((TextView)currentLayout.getChildAt(7)).getText().toString());
                    }
                    else if (data.getExtras().getString("direction").equals("Next") && index<table.getChildCount()-1)
                    {
                        RelativeLayout currentLayout = (RelativeLayout)((TableRow)table.getChildAt(index+1)).getChildAt(0);
                        EditTodaysQuantity(((TextView)currentLayout.getChildAt(0)).getTag().toString(),((TextView)currentLayout.getChildAt(0)).getText().toString(),((TextView)currentLayout.getChildAt(7)).getText().toString());
                    }
                }

            }
        }
        else if (requestCode == ADDCHANGEORDER)
        {
            // A new change order or new equipment may add rows, so the whole table is reloaded.
            RefreshData();
        }
        else if (requestCode == SELECT_PROJECT)
        {
            // new equipment to add to this daily diary
            String newProjectID = Utility.SplitString(data.getExtras().getString("selectedProject").toString())[0];
            FMPDatabase fmpParts = new FMPDatabase(this);
            // Equipment from the chosen project is copied into this diary by the database helper,
            // then the table is reloaded to show it. The project id is the first field of the
            // returned selection string.
            fmpParts.EquipmentServiceQuantitiesAddEquipmentFromProject(_dailyDiaryID, _diaryDate, newProjectID);
            RefreshData();
        }
    }

    /**
     * The progress dialog for adding scheduled codes. It is non-null while the background add
     * runs, and the handler dismisses it and sets it back to null.
     */
    ProgressDialog _pd = null;
    /**
     * Only the add-scheduled-cost-codes item is handled and reported as consumed with true; every
     * other item returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.action_addScheduledCostCodes:
                // The flag was loaded by the last RefreshData; when nothing is scheduled a toast
                // explains why nothing happens.
                if (_costCodesScheduled)
                {
                    FMPDatabase fmpdb = new FMPDatabase(this);

                    // When quantities already exist for this diary, the add runs only after the
                    // user confirms overwriting them. With no existing data it runs at once.
                    if (fmpdb.TableHasDiaryData(_dailyDiaryID, "QuantityEntries"))
                        Utility.ShowAlert(this, "Delete existing Quantities", "Do you want to overwrite the existing Quantities?", "Yes", "No",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Utility.Vibrate(EditDiaryQuantities.this);
                                        AddScheduledCostCodes();
                                    }
                                }, null);
                    else
                        AddScheduledCostCodes();
                }
                else
                    Toast.makeText(this,"No Cost Codes scheduled on this project for this day",Toast.LENGTH_LONG).show();
                return true;
            default:
        }

        return false;
    }

    /**
     * Adds the scheduled cost codes on a worker thread while a non-cancelable progress dialog is
     * shown. Dismissing the dialog and refreshing are left to the handler.
     */
    private void AddScheduledCostCodes()
    {
        // A dialog already showing is reused instead of stacking a second one.
        if (_pd == null)
            _pd = ProgressDialog.show(this, "Loading..", "Adding Cost Codes from the Schedule", true, false);
        // The database work runs off the UI thread; views are touched only in the handler.
        new Thread(new Runnable()
        {
            public void run()
            {
                // Each run uses a new thread, so the Looper is prepared exactly once per thread.
                Looper.prepare(); // For Preparing Message Pool for the child Thread
                try
                {
                    // The finally block sends the message even if this call throws. The dialog is
                    // therefore always dismissed and the table refreshed.
                    FMPDatabase fmpdb = new FMPDatabase(EditDiaryQuantities.this);
                    fmpdb.AddScheduledCostCodesToQuantityEntries(_dailyDiaryID, _diaryDate);
                }
                finally
                {
                     // Dismiss the spinning wheel
                    handlerAddCostCodesFromSchedule.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    // handler for the background updating
    private SafeHandler handlerAddCostCodesFromSchedule =
        new SafeHandler(this)
        {
            // Runs after the background add, whether or not it succeeded. It closes the progress
            // dialog and reloads the table so the added rows appear.
            @Override
            public void handleMessage(Message msg)
            {
                if (_pd != null)
                {
                    _pd.dismiss();
                    // Setting this back to null lets the next AddScheduledCostCodes show a new
                    // dialog.
                    _pd = null;
                }
                RefreshData();
            }
        };
}
