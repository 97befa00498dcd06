/*
 * Shows one daily diary's material entries and lets the user edit them: each material's quantities
 * received and used today, and its notes. Plan percentage and inventory are worked out from those
 * values. onCreate reads the project, date and foreman from the launching intent. RefreshData then
 * loads entry strings from FMPDatabase, has CreateRows and CreateRow build one TableRow per
 * material, and swaps them into the tlMaterials table. Tapping a field opens a keypad or notes
 * screen for a result; onActivityResult saves the returned value, rebuilds only that row from its
 * own views, and may open the next or previous field at once. All of this depends on CreateRow
 * adding each row's child views in a fixed order, because the edit and result code reads them back
 * by child index.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * After a refresh no list of entries is kept in memory: each row's views, including two hidden
 * ones, are the only copy of its values, and the result handling rebuilds rows from them.
 */
public class EditDiaryMaterials extends Activity {

	/**
	 * Date string in MM/dd/yyyy form from the launching intent; it is parsed for the header and
	 * passed to the database and to every child screen.
	 */
	private String _diaryDate = null;
	private String _foremanID = "";
	private String _project;
	private String _projectID;
	/**
	 * Key for this diary, built in onCreate from project ID, date digits and foreman ID; it stays
	 * null when the intent carries no extras.
	 */
	private String _dailyDiaryID = null;
	/**
	 * When true, CreateRow attaches no edit listeners, an empty notes placeholder is hidden, and
	 * RefreshData disables the select button, so the screen becomes read-only apart from the
	 * detail button.
	 */
	private boolean _materialsTransmitted = false;

	/**
	 * Running counter for view IDs, raised for every view created and never reset, so IDs stay
	 * unique across rebuilds; the RelativeLayout placement rules refer to these IDs.
	 */
	private int _lastID = 0;
	/**
	 * Staging list only: CreateRows fills it and RefreshData empties it once its rows have been
	 * moved into the table.
	 */
	private Vector<TableRow> _lstMaterialRows = new Vector<TableRow>();
	/**
	 * Raw entry strings from the database, one per material; Utility.SplitString turns each one
	 * into the field array CreateRow reads.
	 */
	private String[] _lstMaterialEntries = null;

	/**
	 * Three decimals with grouping, so 1234.5 shows as "1,234.500"; the commas are stripped again
	 * wherever displayed text is parsed back or sent on.
	 */
	DecimalFormat _dec = new DecimalFormat("###,###,##0.000");
	/**
	 * The percent pattern multiplies by 100, so a ratio of 0.95 shows as "95.0%".
	 */
	DecimalFormat _decPct = new DecimalFormat("###,###,##0.0%");

	/**
	 * Request codes tell onActivityResult which child screen is returning; EDIT_DETAIL has no case
	 * there, so returning from the detail screen changes nothing here.
	 */
	private final int SELECT_MATERIALS = 100;
	private final int EDIT_RECEIVED = 200;
	private final int EDIT_USED = 300;
	private final int EDIT_NOTES = 400;
	private final int EDIT_DETAIL = 500;

	/**
	 * The header must be filled and the key fields set from the extras before RefreshData, because
	 * the database query and every row's edit intents use them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefGlobalSettings = Utility.GlobalSettings(this);
		
		getActionBar().setTitle(prefGlobalSettings.getString("CustomerName", "FMP Mobile"));
		
		setContentView(R.layout.editdiarymaterials);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_project = extras.getString("project");
			_projectID = extras.getString("projectID");
			_diaryDate = extras.getString("diaryDate");
			_foremanID = extras.getString("foremanID");
			// Slashes are removed from the date, so for example project "P1", a date whose digits
			// are MMddyyyy, and foreman "F2" give "P1" + those eight digits + "F2".
			_dailyDiaryID = _projectID + _diaryDate.replace("/", "") + _foremanID;
			_materialsTransmitted = extras.getBoolean("materialsTransmitted");
		}

		final TextView txtProject = (TextView) findViewById(R.id.txtProject);
		txtProject.setText(_project);

		TextView txtDiaryDate = (TextView) findViewById(R.id.txtDiaryDate);

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		CharSequence dateString = null;
		try {
			// A date like "12/31/1999" is shown in the long form with the full weekday and month
			// names.
			dateString = DateFormat.format("EEEE, MMMM dd, yyyy", sdf.parse(_diaryDate));
			txtDiaryDate.setText(dateString);
		} catch (ParseException e) {
			// If the stored date does not match MM/dd/yyyy, the raw string is shown instead of
			// failing.
			txtDiaryDate.setText(_diaryDate);
		}

		RefreshData();
	}

	/**
	 * Opens the numeric keypad on this row's received-today value. It sends the title from child 1
	 * (the "ID ~ name" label), the current value from child 8 with commas stripped (e.g.
	 * "1,234.500" becomes "1234.500"), and the material ID from child 0's tag. The keypad's answer
	 * comes back through onActivityResult as EDIT_RECEIVED.
	 */
	private void EditMaterialsReceivedToday(RelativeLayout row_ll) {
		Intent myIntent = new Intent(EditDiaryMaterials.this, NumericKeypadEntry.class);
		myIntent.putExtra("formatNumber", false);
		myIntent.putExtra("title", ((TextView) row_ll.getChildAt(1)).getText().toString());
		myIntent.putExtra("description", "Received Today");
		myIntent.putExtra("numberToEdit", ((TextView) row_ll.getChildAt(8)).getText().toString().replace(",", ""));
		myIntent.putExtra("id", ((TextView) row_ll.getChildAt(0)).getTag().toString());
		// Received today is the first field of the first row in the Prev/Next walk, so there is
		// nothing before it.
		if (GetMaterialIndex(((TextView) row_ll.getChildAt(0)).getTag().toString()) == 0) {
			myIntent.putExtra("hidePrev", true);
		}
		startActivityForResult(myIntent, EDIT_RECEIVED);
	}

	/**
	 * Same keypad flow for used today, read from child 11 and answered as EDIT_USED; used today is
	 * the last field of each row in the Prev/Next walk.
	 */
	private void EditMaterialsUsedToday(RelativeLayout row_ll) {
		Intent myIntent = new Intent(EditDiaryMaterials.this, NumericKeypadEntry.class);
		myIntent.putExtra("formatNumber", false);
		myIntent.putExtra("title", ((TextView) row_ll.getChildAt(1)).getText().toString());
		myIntent.putExtra("description", "Used Today");
		myIntent.putExtra("numberToEdit", ((TextView) row_ll.getChildAt(11)).getText().toString().replace(",", ""));
		myIntent.putExtra("id", ((TextView) row_ll.getChildAt(0)).getTag().toString());
		// Prev is hidden only on the first row and only when child 8 (received today) is gone;
		// otherwise Prev would move back to this row's own received field.
		if (GetMaterialIndex(((TextView) row_ll.getChildAt(0)).getTag().toString()) == 0 && 
				((TextView) row_ll.getChildAt(8)).getVisibility() == View.GONE) {
			myIntent.putExtra("hidePrev", true);
		}
		// Used today on the last table row ends the walk, so Next is hidden there.
		if (GetMaterialIndex(((TextView) row_ll.getChildAt(0)).getTag().toString()) == ((TableLayout) findViewById(R.id.tlMaterials)).getChildCount() - 1) {
			myIntent.putExtra("hideNext", true);		
		}
		startActivityForResult(myIntent, EDIT_USED);
	}

	/**
	 * Opens the notes editor with the row label and current notes; the result comes back as
	 * EDIT_NOTES carrying the same material ID.
	 */
	private void EditNotes(RelativeLayout row_ll, String notes) {
		Intent myIntent = new Intent(EditDiaryMaterials.this, EditNotes.class);
		myIntent.putExtra("title", ((TextView) row_ll.getChildAt(1)).getText().toString());
		myIntent.putExtra("description", "Notes");
		myIntent.putExtra("notes", notes);
		myIntent.putExtra("id", ((TextView) row_ll.getChildAt(0)).getTag().toString());
		startActivityForResult(myIntent, EDIT_NOTES);
	}

	/**
	 * The full reload path: query the database, build fresh rows, then replace everything in the
	 * table. It is used on start and after material selection changes.
	 */
	private void RefreshData() {
		FMPDatabase db = new FMPDatabase(this);	
		_lstMaterialEntries = db.PopulateMaterialEntries(_diaryDate, _dailyDiaryID);
		CreateRows();

		TableLayout layout = (TableLayout) findViewById(R.id.tlMaterials);
		// Old rows are removed first so the table holds only the rows just built.
		layout.removeAllViews();

		layout.setStretchAllColumns(true);
		layout.setShrinkAllColumns(true);

		for (TableRow tr : _lstMaterialRows) {
			layout.addView(tr);                            
		}

		//material selection is only allowed while the materials have not been transmitted
		Button btnSelectMaterials = (Button) findViewById(R.id.btnselectmaterials);	
		btnSelectMaterials.setEnabled(!_materialsTransmitted);

		// Without this, the next refresh would add these same rows again next to the new ones.
		_lstMaterialRows.clear();
	}

	/**
	 * Fills one row's RelativeLayout from a twelve-field array. Index 0 is the material ID, 1 its
	 * name, 2 and 3 the cost-code pair, 4 is "1" to show received and inventory, 5 is plan
	 * quantity, 6 is unit, 7 and 8 are received and used before today, 9 and 10 are received and
	 * used today, and 11 is notes. The order of the addView calls fixes the child indices 0 to 21
	 * that the edit and result code depend on.
	 */
	private void CreateRow(final RelativeLayout row_ll, String[] materialData) {
		final Resources r = getResources();

		Button btnDetail = new Button(EditDiaryMaterials.this);
		// The detail button is added first so it is child 0; its tag is the material ID the edit
		// methods read.
		btnDetail.setId(_lastID++);
		RelativeLayout.LayoutParams btnDetailParams = new RelativeLayout.LayoutParams(
				Utility.DipToPx(r, 24), Utility.DipToPx(r, 24));
		btnDetailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnDetailParams.rightMargin = Utility.DipToPx(r, 5);
		btnDetail.setLayoutParams(btnDetailParams);
		btnDetail.setBackgroundResource(R.drawable.productionsummary48);
		btnDetail.setTag(materialData[0]);
		row_ll.addView(btnDetail);
		// Unlike the edit listeners, this one is attached even after transmission and passes the
		// flag on to the detail screen.
		btnDetail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				if (!Utility.AllowClick()) {
					return;
				}
				Utility.Vibrate(EditDiaryMaterials.this);
				Intent myIntent = new Intent(EditDiaryMaterials.this, EditDiaryMaterialsDetail.class);
				myIntent.putExtra("project", _project);
				myIntent.putExtra("projectID", _projectID);
				myIntent.putExtra("dailyDiaryID", _dailyDiaryID);
				myIntent.putExtra("materialID", v.getTag().toString());
				myIntent.putExtra("diaryDate", _diaryDate);
				myIntent.putExtra("materialsTransmitted", _materialsTransmitted);
				startActivityForResult(myIntent, EDIT_DETAIL);
			}
		});	

		TextView txtMaterialID = new TextView(EditDiaryMaterials.this);
		txtMaterialID.setId(_lastID++);
		txtMaterialID.setBackgroundColor(Color.argb(255, 18, 115, 18));
		txtMaterialID.setTextColor(Color.WHITE);					
		txtMaterialID.setPadding(5, 0, 0, 0);
		// Child 1 shows "ID ~ name"; onActivityResult later splits this text on " ~ " to get the
		// name back.
		txtMaterialID.setText(materialData[0] + " ~ " + materialData[1]);	
		RelativeLayout.LayoutParams txtMaterialIDParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtMaterialIDParams.addRule(RelativeLayout.LEFT_OF, btnDetail.getId());
		txtMaterialIDParams.setMargins(0, Utility.DipToPx(r, 2), Utility.DipToPx(r, 5), 0);			
		txtMaterialID.setLayoutParams(txtMaterialIDParams);
		txtMaterialID.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		txtMaterialID.setTag(materialData[0]);
		row_ll.addView(txtMaterialID);

		// anchorID is the view the next line of fields sits BELOW; it moves forward only past
		// views that stay visible, so hidden sections leave no gap.
		int anchorID = txtMaterialID.getId();

		TextView txtCostCode = new TextView(EditDiaryMaterials.this);
		txtCostCode.setId(_lastID++);
		RelativeLayout.LayoutParams txtCostCodeParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip425), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtCostCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtCostCodeParams.addRule(RelativeLayout.BELOW, txtMaterialID.getId());
		txtCostCode.setLayoutParams(txtCostCodeParams);
		// Child 2 shows the cost-code pair joined by " ~ "; the result code splits it back into
		// fields 2 and 3.
		txtCostCode.setText(materialData[2] + " ~ " + materialData[3]);				
		txtCostCode.setTextColor(Color.BLACK);
		txtCostCode.setBackgroundResource(android.R.drawable.editbox_background);
		txtCostCode.setGravity(Gravity.CENTER_VERTICAL);
		txtCostCode.setTag(materialData[0]);
		row_ll.addView(txtCostCode);

		TextView txtCostCodeTitle = new TextView(EditDiaryMaterials.this);
		txtCostCodeTitle.setId(_lastID++);
		txtCostCodeTitle.setPadding(0, 5, 0, 0);
		RelativeLayout.LayoutParams txtCostCodeTitleParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtCostCodeTitleParams.addRule(RelativeLayout.BELOW, txtMaterialID.getId());		
		txtCostCodeTitleParams.addRule(RelativeLayout.LEFT_OF, txtCostCode.getId());
		txtCostCodeTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		txtCostCodeTitle.setLayoutParams(txtCostCodeTitleParams);
		txtCostCodeTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtCostCodeTitle.setText("Cost Code: ");			
		txtCostCodeTitle.setTag(materialData[0]);
		row_ll.addView(txtCostCodeTitle);

		// An empty cost code hides both cost-code views, and the plan line then anchors directly
		// under the material label.
		if (materialData[2].equals("")) {
			txtCostCode.setVisibility(View.GONE);
			txtCostCodeTitle.setVisibility(View.GONE);
		} else {
			anchorID = txtCostCode.getId();
		}

		// Blank quantity fields count as zero; commas are removed because the values may carry
		// grouping separators.
		double planQuantity = new Double(0);
		if (!materialData[5].equals("")) {
			planQuantity = Double.valueOf(materialData[5].replace(",", ""));
		}

		double receivedToDatePrior = 0;

		if (!materialData[7].equals("")) {
			receivedToDatePrior = Double.valueOf(materialData[7].replace(",", ""));
		}

		double receivedToday = 0;
		if (!materialData[9].equals("")) {
			receivedToday = Double.valueOf(materialData[9].replace(",", ""));
		}		

		double usedToDatePrior = 0;
		if (!materialData[8].equals("")) {
			usedToDatePrior = Double.valueOf(materialData[8].replace(",", ""));
		}						

		double usedToday = 0;
		if (!materialData[10].equals("")) {
			usedToday = Double.valueOf(materialData[10].replace(",", ""));
		}

		// Worked example: plan 200, used before today 150, used today 40 gives 190 used to date, a
		// ratio of 0.95, shown as "95.0%".
		double usedToDate = usedToDatePrior + usedToday;

		double usedToDatePct = usedToDate;
		// A plan quantity of zero gives a ratio of 0 instead of dividing by it, so such rows never
		// get the warning colours.
		if (planQuantity != 0) {
			usedToDatePct = usedToDate / (planQuantity);
		} else {
			usedToDatePct = 0;
		}

		// Example: received before 300, used before 150, received today 10, used today 40 gives
		// inventory 300 - 150 + 10 - 40 = 120.
		double inventory = receivedToDatePrior - usedToDatePrior + 
				receivedToday - usedToday;

		TextView txtPlannedUnit = new TextView(EditDiaryMaterials.this);
		txtPlannedUnit.setId(_lastID++);
		RelativeLayout.LayoutParams txtPlannedUnitParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip175), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtPlannedUnitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtPlannedUnitParams.addRule(RelativeLayout.BELOW, anchorID);
		txtPlannedUnit.setLayoutParams(txtPlannedUnitParams);
		txtPlannedUnit.setText(materialData[6]);
		txtPlannedUnit.setTextColor(Color.BLACK);
		txtPlannedUnit.setBackgroundResource(android.R.drawable.editbox_background);
		txtPlannedUnit.setGravity(Gravity.CENTER_VERTICAL);
		txtPlannedUnit.setTag(materialData[0]);
		row_ll.addView(txtPlannedUnit);																

		TextView txtPlannedQuantity = new TextView(EditDiaryMaterials.this);
		txtPlannedQuantity.setId(_lastID++);
		txtPlannedQuantity.setText(_dec.format(planQuantity));
		txtPlannedQuantity.setTextColor(Color.BLACK);
		txtPlannedQuantity.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams txtPlannedQuantityParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip250), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtPlannedQuantityParams.addRule(RelativeLayout.LEFT_OF, txtPlannedUnit.getId());
		txtPlannedQuantityParams.addRule(RelativeLayout.BELOW, anchorID);
		txtPlannedQuantity.setLayoutParams(txtPlannedQuantityParams);
		txtPlannedQuantity.setBackgroundResource(android.R.drawable.editbox_background);
		txtPlannedQuantity.setTag(materialData[0]);
		row_ll.addView(txtPlannedQuantity);					

		TextView txtPlannedQuantityTitle = new TextView(EditDiaryMaterials.this);
		txtPlannedQuantityTitle.setId(_lastID++);
		txtPlannedQuantityTitle.setPadding(0, 5, 0, 0);
		RelativeLayout.LayoutParams txtPlannedQuantityTitleParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtPlannedQuantityTitleParams.addRule(RelativeLayout.BELOW, anchorID);		
		txtPlannedQuantityTitleParams.addRule(RelativeLayout.LEFT_OF, txtPlannedQuantity.getId());
		txtPlannedQuantityTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		txtPlannedQuantityTitle.setLayoutParams(txtPlannedQuantityTitleParams);
		txtPlannedQuantityTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtPlannedQuantityTitle.setText("Plan Quantity: ");			
		txtPlannedQuantityTitle.setTag(materialData[0]);
		row_ll.addView(txtPlannedQuantityTitle);

		// The received line always sits under the plan line, which is always visible.
		anchorID = txtPlannedUnit.getId();

		TextView txtReceivedUnit = new TextView(EditDiaryMaterials.this);
		txtReceivedUnit.setId(_lastID++);
		RelativeLayout.LayoutParams txtReceivedUnitParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip175), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtReceivedUnitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtReceivedUnitParams.addRule(RelativeLayout.BELOW, anchorID);
		txtReceivedUnit.setLayoutParams(txtReceivedUnitParams);
		txtReceivedUnit.setText(materialData[6]);
		txtReceivedUnit.setTextColor(Color.BLACK);
		txtReceivedUnit.setBackgroundResource(android.R.drawable.editbox_background);
		txtReceivedUnit.setGravity(Gravity.CENTER_VERTICAL);
		txtReceivedUnit.setTag(materialData[0]);
		row_ll.addView(txtReceivedUnit);

		TextView txtReceivedTodayQuantity = new TextView(EditDiaryMaterials.this);
		txtReceivedTodayQuantity.setId(_lastID++);
		txtReceivedTodayQuantity.setText(_dec.format(receivedToday));
		txtReceivedTodayQuantity.setTextColor(Color.BLUE);
		txtReceivedTodayQuantity.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams txtReceivedTodayQuantityParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip250), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtReceivedTodayQuantityParams.addRule(RelativeLayout.LEFT_OF, txtReceivedUnit.getId());
		txtReceivedTodayQuantityParams.addRule(RelativeLayout.BELOW, anchorID);
		txtReceivedTodayQuantity.setLayoutParams(txtReceivedTodayQuantityParams);
		txtReceivedTodayQuantity.setBackgroundResource(android.R.drawable.editbox_background);
		txtReceivedTodayQuantity.setTag(materialData[0]);
		row_ll.addView(txtReceivedTodayQuantity);					

		TextView txtReceivedTodayQuantityTitle = new TextView(EditDiaryMaterials.this);
		txtReceivedTodayQuantityTitle.setId(_lastID++);
		txtReceivedTodayQuantityTitle.setPadding(0, 5, 0, 0);
		RelativeLayout.LayoutParams txtReceivedTodayQuantityTitleParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtReceivedTodayQuantityTitleParams.addRule(RelativeLayout.BELOW, anchorID);		
		txtReceivedTodayQuantityTitleParams.addRule(RelativeLayout.LEFT_OF, txtReceivedTodayQuantity.getId());
		txtReceivedTodayQuantityTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		txtReceivedTodayQuantityTitle.setLayoutParams(txtReceivedTodayQuantityTitleParams);
		txtReceivedTodayQuantityTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtReceivedTodayQuantityTitle.setText("Received Today: ");			
		txtReceivedTodayQuantityTitle.setTag(materialData[0]);
		row_ll.addView(txtReceivedTodayQuantityTitle);

		// Tapping the unit, value or title of the received line opens the keypad; the listener
		// finds the row through the tapped view's parent.
		if (_materialsTransmitted == false) {
			OnClickListener cl = new OnClickListener () {
				public void onClick(View v) {
					if (!Utility.AllowClick()) {
						return;
					}
					Utility.Vibrate(EditDiaryMaterials.this);
					RelativeLayout rl = (RelativeLayout) v.getParent();
					EditMaterialsReceivedToday(rl);
				}
			};

			txtReceivedUnit.setOnClickListener(cl);
			txtReceivedTodayQuantity.setOnClickListener(cl);
			txtReceivedTodayQuantityTitle.setOnClickListener(cl);
		}

		// Only the value "1" keeps the received line visible and lets the used line anchor below
		// it; any other value hides all three views.
		if (materialData[4].equals("1")) {
			anchorID = txtReceivedUnit.getId();
		} else {
			txtReceivedUnit.setVisibility(View.GONE);
			txtReceivedTodayQuantity.setVisibility(View.GONE);
			txtReceivedTodayQuantityTitle.setVisibility(View.GONE);
		}

		TextView txtUsedUnit = new TextView(EditDiaryMaterials.this);
		txtUsedUnit.setId(_lastID++);
		RelativeLayout.LayoutParams txtUsedUnitParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip175), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtUsedUnitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtUsedUnitParams.addRule(RelativeLayout.BELOW, anchorID);
		txtUsedUnit.setLayoutParams(txtUsedUnitParams);
		txtUsedUnit.setText(materialData[6]);
		txtUsedUnit.setTextColor(Color.BLACK);
		txtUsedUnit.setBackgroundResource(android.R.drawable.editbox_background);
		txtUsedUnit.setGravity(Gravity.CENTER_VERTICAL);
		txtUsedUnit.setTag(materialData[0]);
		row_ll.addView(txtUsedUnit);

		TextView txtUsedTodayQuantity = new TextView(EditDiaryMaterials.this);
		txtUsedTodayQuantity.setId(_lastID++);
		txtUsedTodayQuantity.setText(_dec.format(usedToday));
		txtUsedTodayQuantity.setTextColor(Color.BLUE);
		txtUsedTodayQuantity.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams txtUsedTodayQuantityParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip250), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtUsedTodayQuantityParams.addRule(RelativeLayout.LEFT_OF, txtUsedUnit.getId());
		txtUsedTodayQuantityParams.addRule(RelativeLayout.BELOW, anchorID);
		txtUsedTodayQuantity.setLayoutParams(txtUsedTodayQuantityParams);
		txtUsedTodayQuantity.setBackgroundResource(android.R.drawable.editbox_background);
		txtUsedTodayQuantity.setTag(materialData[0]);
		row_ll.addView(txtUsedTodayQuantity);					

		TextView txtUsedTodayQuantityTitle = new TextView(EditDiaryMaterials.this);
		txtUsedTodayQuantityTitle.setId(_lastID++);
		txtUsedTodayQuantityTitle.setPadding(0, 5, 0, 0);
		RelativeLayout.LayoutParams txtUsedTodayQuantityTitleParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtUsedTodayQuantityTitleParams.addRule(RelativeLayout.BELOW, anchorID);		
		txtUsedTodayQuantityTitleParams.addRule(RelativeLayout.LEFT_OF, txtUsedTodayQuantity.getId());
		txtUsedTodayQuantityTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
		txtUsedTodayQuantityTitle.setLayoutParams(txtUsedTodayQuantityTitleParams);
		txtUsedTodayQuantityTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtUsedTodayQuantityTitle.setText("Used Today: ");			
		txtUsedTodayQuantityTitle.setTag(materialData[0]);
		row_ll.addView(txtUsedTodayQuantityTitle);

		if (_materialsTransmitted == false) {
			OnClickListener cl2 = new OnClickListener () {
				public void onClick(View v) {
					if (!Utility.AllowClick()) {
						return;
					}
					Utility.Vibrate(EditDiaryMaterials.this);
					RelativeLayout rl = (RelativeLayout) v.getParent();
					EditMaterialsUsedToday(rl);
				}
			};

			txtUsedUnit.setOnClickListener(cl2);
			txtUsedTodayQuantity.setOnClickListener(cl2);
			txtUsedTodayQuantityTitle.setOnClickListener(cl2);
		}

		// The used line is never hidden, so the percentage line always anchors under it.
		anchorID = txtUsedUnit.getId();

		TextView txtUsedToDatePct = new TextView(EditDiaryMaterials.this);
		txtUsedToDatePct.setId(_lastID++);
		RelativeLayout.LayoutParams txtUsedToDatePctParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip175), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtUsedToDatePctParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtUsedToDatePctParams.addRule(RelativeLayout.BELOW, anchorID);
		txtUsedToDatePct.setLayoutParams(txtUsedToDatePctParams);
		//get percent used = total used to date / plan quantity
		txtUsedToDatePct.setText(_decPct.format(usedToDatePct));
		txtUsedToDatePct.setTextColor(Color.BLACK);
		txtUsedToDatePct.setBackgroundResource(android.R.drawable.editbox_background);
		txtUsedToDatePct.setGravity(Gravity.CENTER_VERTICAL);
		txtUsedToDatePct.setTag(materialData[0]);
		row_ll.addView(txtUsedToDatePct);

		TextView txtUsedToDateQuantity = new TextView(EditDiaryMaterials.this);
		txtUsedToDateQuantity.setId(_lastID++);
		txtUsedToDateQuantity.setText(_dec.format(usedToDate));
		txtUsedToDateQuantity.setBackgroundResource(android.R.drawable.editbox_background);
		txtUsedToDateQuantity.setTextColor(Color.BLACK);
		txtUsedToDateQuantity.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams txtUsedToDateQuantityParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip250), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtUsedToDateQuantityParams.addRule(RelativeLayout.LEFT_OF, txtUsedToDatePct.getId());
		txtUsedToDateQuantityParams.addRule(RelativeLayout.BELOW, anchorID);
		txtUsedToDateQuantity.setLayoutParams(txtUsedToDateQuantityParams);

		// A row with nothing received or used today gets no detail button.
		if (usedToday == 0 && receivedToday == 0) {
			//nothing received or used today - hide the detail button
			btnDetail.setVisibility(View.GONE);				
		}

		// Using the 0.95 example above gives yellow; a ratio of 1.2 gives red; below 0.9 the
		// default background stays.
		if (usedToDatePct > 1) {
			//usedToDate > planQuantity - display pctUsed and usedToDate in background color red
			txtUsedToDatePct.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
			txtUsedToDateQuantity.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		} else if (usedToDatePct >= .9) {
			//usedToDate >= 90% planQuantity - display pctUsed and usedToDate in background color yellow
			txtUsedToDatePct.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
			txtUsedToDateQuantity.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
		}	

		txtUsedToDateQuantity.setTag(materialData[0]);
		row_ll.addView(txtUsedToDateQuantity);

		TextView txtUsedToDateTitle = new TextView(EditDiaryMaterials.this);
		txtUsedToDateTitle.setId(_lastID++);
		txtUsedToDateTitle.setPadding(0, 5, 0, 0);
		RelativeLayout.LayoutParams txtUsedToDateTitleParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtUsedToDateTitleParams.addRule(RelativeLayout.BELOW, anchorID);		
		txtUsedToDateTitleParams.addRule(RelativeLayout.LEFT_OF, txtUsedToDateQuantity.getId());
		txtUsedToDateTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
		txtUsedToDateTitle.setLayoutParams(txtUsedToDateTitleParams);
		txtUsedToDateTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtUsedToDateTitle.setText("Used To Date:");			
		txtUsedToDateTitle.setTag(materialData[0]);
		row_ll.addView(txtUsedToDateTitle);

		anchorID = txtUsedToDatePct.getId();

		TextView txtInventoryUnit = new TextView(EditDiaryMaterials.this);
		txtInventoryUnit.setId(_lastID++);
		RelativeLayout.LayoutParams txtInventoryUnitParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip175), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtInventoryUnitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtInventoryUnitParams.addRule(RelativeLayout.BELOW, anchorID);
		txtInventoryUnit.setLayoutParams(txtInventoryUnitParams);
		txtInventoryUnit.setText(materialData[6]);
		txtInventoryUnit.setTextColor(Color.BLACK);
		txtInventoryUnit.setBackgroundResource(android.R.drawable.editbox_background);
		txtInventoryUnit.setGravity(Gravity.CENTER_VERTICAL);
		txtInventoryUnit.setTag(materialData[0]);
		row_ll.addView(txtInventoryUnit);																

		TextView txtInventoryQuantity = new TextView(EditDiaryMaterials.this);
		txtInventoryQuantity.setId(_lastID++);
		txtInventoryQuantity.setText(_dec.format(inventory));
		txtInventoryQuantity.setTextColor(Color.BLACK);
		txtInventoryQuantity.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams txtInventoryQuantityParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.dip250), RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtInventoryQuantityParams.addRule(RelativeLayout.LEFT_OF, txtInventoryUnit.getId());
		txtInventoryQuantityParams.addRule(RelativeLayout.BELOW, anchorID);
		txtInventoryQuantity.setLayoutParams(txtInventoryQuantityParams);
		txtInventoryQuantity.setBackgroundResource(android.R.drawable.editbox_background);
		txtInventoryQuantity.setTag(materialData[0]);
		row_ll.addView(txtInventoryQuantity);					

		TextView txtInventoryQuantityTitle = new TextView(EditDiaryMaterials.this);
		txtInventoryQuantityTitle.setId(_lastID++);
		txtInventoryQuantityTitle.setPadding(0, 5, 0, 0);
		RelativeLayout.LayoutParams txtInventoryQuantityTitleParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtInventoryQuantityTitleParams.addRule(RelativeLayout.BELOW, anchorID);		
		txtInventoryQuantityTitleParams.addRule(RelativeLayout.LEFT_OF, txtInventoryQuantity.getId());
		txtInventoryQuantityTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		txtInventoryQuantityTitle.setLayoutParams(txtInventoryQuantityTitleParams);
		txtInventoryQuantityTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtInventoryQuantityTitle.setText("Inventory: ");			
		txtInventoryQuantityTitle.setTag(materialData[0]);
		row_ll.addView(txtInventoryQuantityTitle);

		// Inventory follows the same "1" flag as the received line, so both appear or disappear
		// together.
		if (materialData[4].equals("1") == true) {
			anchorID = txtInventoryUnit.getId();
		} else {
			//if tracking inventory is off then hide the inventory fields for the material
			txtInventoryUnit.setVisibility(View.GONE);				
			txtInventoryQuantity.setVisibility(View.GONE);
			txtInventoryQuantityTitle.setVisibility(View.GONE);				
		}

		TextView txtNotes = new TextView(EditDiaryMaterials.this);
		RelativeLayout.LayoutParams txtNotesParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtNotesParams.leftMargin = 20;
		// Empty notes show an italic placeholder, which reads back as plain "Click Here To Enter
		// Notes"; after transmission there is nothing to show, so it is hidden.
		if (materialData[11].equals("")) {
			txtNotes.setText(Html.fromHtml("<i>Click Here To Enter Notes</i>"));
			
			if (_materialsTransmitted == true) {
				txtNotes.setVisibility(View.GONE);
			}
		} else {
			// Real notes are also aligned to the right edge of the last visible line.
			txtNotesParams.addRule(RelativeLayout.ALIGN_RIGHT, anchorID);
			// The user's text is HTML-escaped before being wrapped in markup, so characters like
			// "<" show as typed, and newlines become <br> line breaks.
			txtNotes.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(materialData[11]).replace("\n", "<br>") + "</i>"));
		}
		txtNotesParams.addRule(RelativeLayout.BELOW, anchorID);
		txtNotes.setLayoutParams(txtNotesParams);
		txtNotes.setId(_lastID++);
		row_ll.addView(txtNotes);
		txtNotes.setTag(materialData[0]);

		if (_materialsTransmitted == false) {
			txtNotes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!Utility.AllowClick()) {
						return;
					}
					Utility.Vibrate(EditDiaryMaterials.this);
					TextView textView = (TextView) view;
					String text = textView.getText().toString();
					
					// The displayed text doubles as the stored value, so the placeholder has to be
					// mapped back to an empty note before editing.
					if (text.equals("Click Here To Enter Notes")) {
						EditDiaryMaterials.this.EditNotes((RelativeLayout) view.getParent(), "");
					} else {
						EditDiaryMaterials.this.EditNotes((RelativeLayout) view.getParent(), text);
					}
				}
			});
		}

		// Children 20 and 21 are invisible copies of the before-today totals; onActivityResult
		// reads them to rebuild the row without another database query.
		TextView txtHiddenReceivedTodayPrior = new TextView(EditDiaryMaterials.this);
		txtHiddenReceivedTodayPrior.setId(_lastID++);
		row_ll.addView(txtHiddenReceivedTodayPrior);
		txtHiddenReceivedTodayPrior.setText(_dec.format(receivedToDatePrior));
		txtHiddenReceivedTodayPrior.setVisibility(View.GONE);

		TextView txtHiddenUsedTodayPrior = new TextView(EditDiaryMaterials.this);
		txtHiddenUsedTodayPrior.setId(_lastID++);
		row_ll.addView(txtHiddenUsedTodayPrior);
		txtHiddenUsedTodayPrior.setText(_dec.format(usedToDatePrior));
		txtHiddenUsedTodayPrior.setVisibility(View.GONE);

	}

	/**
	 * Builds one TableRow per entry, each tagged with the material ID on both the row and its
	 * inner layout, with CreateRow filling the content. Failures are passed to
	 * Utility.HandleException instead of ending the activity.
	 */
	private void CreateRows() {		
		try {
			if (_lstMaterialEntries.length > 0) {
				for (String materialString : _lstMaterialEntries) {
					String[] materialAry = Utility.SplitString(materialString);
					// add to the main list view
					TableRow tr = new TableRow(this);		
					_lstMaterialRows.add(tr);
					TableLayout.LayoutParams lp = new TableLayout.LayoutParams();
					lp.bottomMargin = 10;
					tr.setLayoutParams(lp);					
					RelativeLayout row_ll = new RelativeLayout(this);
					row_ll.setId(_lastID++);							
					row_ll.setTag(materialAry[0]);
					tr.addView(row_ll);
					tr.setTag(materialAry[0]);

					CreateRow(row_ll, materialAry);
				}
			} else {
				// With no entries, a single untagged placeholder row is built;
				// GetSelectedMaterials uses its null tag to tell this case apart.
				TableRow tr = new TableRow(this);
				RelativeLayout row_ll = new RelativeLayout(this);
				tr.addView(row_ll);
				row_ll.setId(_lastID++);
				TextView txtNoJobs = new TextView(this);							
				txtNoJobs.setId(_lastID++);				
				RelativeLayout.LayoutParams lpDescription = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpDescription.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
				txtNoJobs.setLayoutParams(lpDescription);
				txtNoJobs.setText("No Materials selected");		
				row_ll.addView(txtNoJobs);				

				_lstMaterialRows.add(tr);
			}
		} catch (Exception e) {
			Utility.HandleException(EditDiaryMaterials.this, e, "loading material data", true);
		}
	}

	/**
	 * Returns the material IDs of the table rows in display order, read from the row tags, or an
	 * empty array when only the placeholder row is shown.
	 */
	private String[] GetSelectedMaterials() {
		TableLayout tlProjects = (TableLayout) findViewById(R.id.tlMaterials);
		if (tlProjects.getChildAt(0).getTag() == null) {
			return new String[0];
		} else {
			String[] projects = new String[tlProjects.getChildCount()];
			for (int i = 0; i < tlProjects.getChildCount(); i++) {
				TableRow row = (TableRow) tlProjects.getChildAt(i);
				projects[i] = row.getTag().toString();
			}
			return projects;
		}
	}

	/**
	 * Opens material selection with the IDs already shown; a RESULT_OK reply triggers a full
	 * RefreshData.
	 */
	public void onClickSelectMaterials(View view) {
		if (!Utility.AllowClick()) {
			return;
		}
		Utility.Vibrate(EditDiaryMaterials.this);
		Intent myIntent = new Intent(EditDiaryMaterials.this, SelectMaterials.class);
		myIntent.putExtra("selectedMaterials", GetSelectedMaterials());
		myIntent.putExtra("dailyDiaryID", _dailyDiaryID);
		myIntent.putExtra("diaryDate", _diaryDate);	
		startActivityForResult(myIntent, SELECT_MATERIALS);		
	}

	/**
	 * Linear search of the table rows by tag: returns the row's position, or -1 if no row has that
	 * ID.
	 */
	public int GetMaterialIndex(String materialIDSearch) {
		TableLayout tl = (TableLayout) findViewById(R.id.tlMaterials);
		for (int iTab = 0; iTab < tl.getChildCount(); iTab++) {
			View tr = tl.getChildAt(iTab);
			if (tr.getTag().equals(materialIDSearch)) {				
				return iTab;
			}
		}
		return -1;
	}

	/**
	 * Only RESULT_OK replies are handled. Keypad and notes results save the changed entry, then
	 * rebuild just the affected row from its current views plus the returned value, which avoids
	 * reloading the whole table.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case Activity.RESULT_OK: {
			switch (requestCode) {
			case SELECT_MATERIALS: { 
				RefreshData();

				break; 
			}
			case EDIT_RECEIVED:
			case EDIT_USED: {
				// The child screen returns the same material ID it was given, and that ID is used
				// to find the row again.
				int tableLayoutIndex = GetMaterialIndex(data.getExtras().getString("id"));
				TableLayout tl = (TableLayout) findViewById(R.id.tlMaterials);	
				if (tableLayoutIndex > -1) {
					TableRow tr = (TableRow) tl.getChildAt(tableLayoutIndex);
					RelativeLayout row_ll = (RelativeLayout) tr.getChildAt(0);				

					String receivedToday = "";
					String usedToday = "";

					// Only the edited quantity comes from the keypad; the other one is read from
					// the row so the save keeps it unchanged.
					if (requestCode == EDIT_RECEIVED) {
						receivedToday = data.getExtras().getString("numberToEdit");		
						usedToday = ((TextView) row_ll.getChildAt(11)).getText().toString().replace(",", "");
					} else {
						receivedToday = ((TextView) row_ll.getChildAt(8)).getText().toString().replace(",", "");
						usedToday = data.getExtras().getString("numberToEdit");
					}	

					// Child 19 is the notes view; the placeholder is mapped back to an empty
					// string so it is never saved as a note.
					String notes = ((TextView) row_ll.getChildAt(19)).getText().toString();
					if (notes.equals("Click Here To Enter Notes")) {
						notes = "";
					}
					
					FMPDatabase db = new FMPDatabase(this);
					// The database is written before the row is rebuilt, so what is displayed
					// matches what was saved.
					db.SaveMaterialEntry(_dailyDiaryID, _diaryDate, data.getExtras().getString("id"), 
							receivedToday, usedToday, notes);

					String[] materialData = new String[12];

					materialData[0] = data.getExtras().getString("id");
					// The field array is rebuilt from displayed text; for example "M1 ~ Pipe" in
					// child 1 gives back "Pipe" as field 1.
					materialData[1] = ((TextView) row_ll.getChildAt(1)).getText().toString().split(" ~ ")[1];
					materialData[2] = Utility.SplitString(((TextView) row_ll.getChildAt(2)).getText().toString(), " ~ ")[0];
					materialData[3] = Utility.SplitString(((TextView) row_ll.getChildAt(2)).getText().toString(), " ~ ")[1];
					// Field 4 is inferred from whether child 8 was hidden, which CreateRow did
					// only when the flag was not "1".
					if (((TextView) row_ll.getChildAt(8)).getVisibility() == View.GONE) {
						materialData[4] = "0";
					} else {
						materialData[4] = "1";
					}
					materialData[5] = ((TextView) row_ll.getChildAt(5)).getText().toString().replace(",", "");
					materialData[6] = ((TextView) row_ll.getChildAt(4)).getText().toString();
					// Before-today totals come from the hidden children 20 and 21; numbers lose
					// their commas but keep three decimals, e.g. "1234.500".
					materialData[7] = ((TextView) row_ll.getChildAt(20)).getText().toString().replace(",", "");
					materialData[8] = ((TextView) row_ll.getChildAt(21)).getText().toString().replace(",", "");
					materialData[9] = receivedToday;
					materialData[10] = usedToday;			
					materialData[11] = notes;					

					// The row's own RelativeLayout is cleared and refilled, so the TableRow keeps
					// its tag and position in the table.
					row_ll.removeAllViews();

					CreateRow(row_ll, materialData);


					// Any direction other than "Done" moves straight into another field. The walk
					// goes through each row's received field (when shown) and then its used field.
					if (data.getExtras().getString("direction").equals("Done") == false) {
						if (requestCode == EDIT_RECEIVED) {
							// From received today, Prev goes to the previous row's used field and
							// Next to this row's used field.
							if (data.getExtras().getString("direction").equals("Prev") && tableLayoutIndex > 0) {
								TableRow tr2 = (TableRow) tl.getChildAt(tableLayoutIndex - 1);
								RelativeLayout row_ll2 = (RelativeLayout) tr2.getChildAt(0);	
								EditMaterialsUsedToday(row_ll2);
							} else if (data.getExtras().getString("direction").equals("Next") &&  
									tableLayoutIndex <= tl.getChildCount() - 1) {
								EditMaterialsUsedToday(row_ll);
							}					
						} else {
							// From used today, Prev goes to this row's received field if it is
							// shown; otherwise it goes to the previous row's used field.
							if (data.getExtras().getString("direction").equals("Prev") && tableLayoutIndex >= 0) {
								if (((TextView) row_ll.getChildAt(8)).getVisibility() == View.GONE) {								
									TableRow tr2 = (TableRow) tl.getChildAt(tableLayoutIndex - 1);
									RelativeLayout row_ll2 = (RelativeLayout) tr2.getChildAt(0);	
									EditMaterialsUsedToday(row_ll2);
								} else {
									EditMaterialsReceivedToday(row_ll);
								}
							} else if (data.getExtras().getString("direction").equals("Next") &&  
									tableLayoutIndex < tl.getChildCount() - 1) {
								// Next looks at child 8 of the following row to decide whether
								// that row starts with its received field or its used field.
								if (((TextView) ((RelativeLayout) ((TableRow) tl.getChildAt(tableLayoutIndex + 1)).getChildAt(0)).getChildAt(8)).getVisibility() == View.GONE) {								
									TableRow tr2 = (TableRow) tl.getChildAt(tableLayoutIndex + 1);
									RelativeLayout row_ll2 = (RelativeLayout) tr2.getChildAt(0);	
									EditMaterialsUsedToday(row_ll2);
								} else { 
									TableRow tr2 = (TableRow) tl.getChildAt(tableLayoutIndex + 1);
									RelativeLayout row_ll2 = (RelativeLayout) tr2.getChildAt(0);	
									EditMaterialsReceivedToday(row_ll2);
								}
							}					
						}
					}
				}
				break; 
			}
			// A notes result keeps both quantities as displayed and saves the returned notes with
			// them, then rebuilds the row the same way as a keypad result; there is no Prev/Next
			// walk afterwards.
			case EDIT_NOTES: {
				String materialID = data.getExtras().getString("id");
				int tableLayoutIndex = GetMaterialIndex(materialID);
				TableLayout tl = (TableLayout) findViewById(R.id.tlMaterials);	
				if (tableLayoutIndex > -1) {
					TableRow tr = (TableRow) tl.getChildAt(tableLayoutIndex);
					RelativeLayout row_ll = (RelativeLayout) tr.getChildAt(0);				

					// The current quantities come from children 8 and 11 with commas stripped, so
					// the save does not change them.
					String receivedToday = ((TextView) row_ll.getChildAt(8)).getText().toString().replace(",", "");		
					String usedToday = ((TextView) row_ll.getChildAt(11)).getText().toString().replace(",", "");
					String notes = data.getExtras().getString("notes");
					
					FMPDatabase db = new FMPDatabase(this);
					db.SaveMaterialEntry(_dailyDiaryID, _diaryDate, materialID, 
							receivedToday, usedToday, notes);

					String[] materialData = new String[12];

					materialData[0] = data.getExtras().getString("id");
					materialData[1] = ((TextView) row_ll.getChildAt(1)).getText().toString().split(" ~ ")[1];
					materialData[2] = Utility.SplitString(((TextView) row_ll.getChildAt(2)).getText().toString(), " ~ ")[0];
					materialData[3] = Utility.SplitString(((TextView) row_ll.getChildAt(2)).getText().toString(), " ~ ")[1];
					if (((TextView) row_ll.getChildAt(8)).getVisibility() == View.GONE) {
						materialData[4] = "0";
					} else {
						materialData[4] = "1";
					}
					materialData[5] = ((TextView) row_ll.getChildAt(5)).getText().toString().replace(",", "");
					materialData[6] = ((TextView) row_ll.getChildAt(4)).getText().toString();
					materialData[7] = ((TextView) row_ll.getChildAt(20)).getText().toString().replace(",", "");
					materialData[8] = ((TextView) row_ll.getChildAt(21)).getText().toString().replace(",", "");
					materialData[9] = receivedToday;
					materialData[10] = usedToday;			
					materialData[11] = notes;

					row_ll.removeAllViews();

					// The rebuilt row shows the new notes, or the placeholder when the returned
					// notes are empty.
					CreateRow(row_ll, materialData);		
				}

				break; 
			}			
			}
		}
		}
	}
}
