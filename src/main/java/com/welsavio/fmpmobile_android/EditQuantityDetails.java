/*
 * Edits the itemized detail lines that make up one quantity entry for a cost code on a diary date.
 * onCreate reads the entry's identifiers from the launching intent, fills the header and calls
 * RefreshData. RefreshData reloads the detail strings from FMPDatabase, and CreateDetailRows
 * rebuilds the table with one CreateDetailRow per line plus a running total. Taps on a line open
 * NumericKeypadEntry or EditNotes for a result; onActivityResult saves the returned value and
 * refreshes again, as do the add, delete and clear actions. When the entry is marked as
 * transmitted, the clear button is disabled and no add button or line listeners are created.
 * Closing, by OK or back, returns the total, line count and cost code id.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class EditQuantityDetails extends Activity {
	
	private String _diaryDate = "";
	private String _project;
	private String _quantityEntryID = "";
	private String _costCodeID = "";
	private String _costCodeDescription = "";
	private String _units = "";
	private boolean _quantitiesTransmitted = false;
	private String[] _lstQuantityEntryDetail = null;
	/**
	 * Next view id handed out to dynamically created views. It only grows, so ids from earlier
	 * refreshes are not reused, and the LEFT_OF rule in CreateDetailRow can anchor the description
	 * to the quantity view's id.
	 */
	private int _lastID = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * quantity edit from a description edit.
	 */
	private final int EDIT_QUANTITY = 100;
	private final int EDIT_DESCRIPTION = 200;
	/**
	 * Groups thousands and keeps up to three decimals without trailing zeros, so 1234.5 shows as
	 * "1,234.5" and 2 as "2"; the commas must be stripped before the text is parsed or saved
	 * again.
	 */
	DecimalFormat _decQuantity = new DecimalFormat("#,###,###,###,###.###");
	Drawable _editBoxBackground;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		_editBoxBackground = this.getResources().getDrawable(android.R.drawable.editbox_background);
		
		try 
		{

			SharedPreferences gSettings = Utility.GlobalSettings(this);
			
			this.getActionBar().setTitle(gSettings.getString("CustomerName", "FMP Mobile"));
			
			setContentView(R.layout.editquantitydetails);
			
			// Get bundle of extras
			// The extras can come from other activities
			Bundle extras = getIntent().getExtras();
			// The bundle is dereferenced directly, so launching without extras throws and lands in
			// the catch below.
			_project = extras.getString("project");
			_diaryDate = extras.getString("diaryDate");
			_quantityEntryID = extras.getString("quantityEntryID");
			_costCodeID = extras.getString("costCodeID");
			_costCodeDescription = extras.getString("costCodeDescription");
			_units = extras.getString("units");
			_quantitiesTransmitted = extras.getBoolean("quantitiesTransmitted");
			
			TextView txtProject = (TextView)findViewById(R.id.txtProject);
			txtProject.setText(_project);
			
			// Set the date
			TextView txtDiaryDate = (TextView)findViewById(R.id.txtDiaryDate);
			// The incoming date must be MM/dd/yyyy; a parse failure also goes to the catch,
			// leaving the rest of the header unfilled and the grid unbuilt.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			Date dtDiaryDate = sdf.parse(_diaryDate);
			txtDiaryDate.setText(DateFormat.format("EEEE, MMMM dd, yyyy", dtDiaryDate));
			
			TextView txtCostCode = (TextView)findViewById(R.id.txtCostCode);
			txtCostCode.setText(_costCodeID + " - " + _costCodeDescription);
			
			// Units is dynamic based on the cost code
			TextView lblQuantity = (TextView)findViewById(R.id.lblQuantity);
			lblQuantity.setText("Quantity(" + _units + ")");
			
			// If quantities have been transmitted, they can't be deleted
			if(_quantitiesTransmitted == true)
			{
				Button btnClearDetail = (Button)findViewById(R.id.btnClearDetail);
				btnClearDetail.setEnabled(false);
			}
			
			// Fill the grid
			RefreshData();

		}
		catch (Exception ex) 
		{
			Utility.HandleException(this, ex, "initializing employee time screen", true);
		}
	}
	/**
	 * Adds the quantity and description views for one detail line to its panel. Both carry the
	 * detail id as their tag, which the delete, quantity and description handlers read back to
	 * know which database row to change.
	 */
	private void CreateDetailRow(RelativeLayout rlLayout, String detailDescription, double quantity, String quantityEntryDetailID)
	{
		RelativeLayout.LayoutParams lp;
		TextView tvDetail = new TextView(this);
		tvDetail.setId(_lastID++);
		tvDetail.setText(_decQuantity.format(quantity));
		tvDetail.setTextColor(Color.BLUE);
		// The quantity box has a fixed width pinned to the right edge; the description fills the
		// space to its left.
		lp = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dip250), LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvDetail.setLayoutParams(lp);
		tvDetail.setBackground(_editBoxBackground);
		tvDetail.setGravity(Gravity.RIGHT);
		tvDetail.setTag(quantityEntryDetailID);
		rlLayout.addView(tvDetail);
		
		final TextView tvDescription= new TextView(this);
		tvDescription.setId(_lastID++);
		tvDescription.setText(detailDescription);
		tvDescription.setTextColor(Color.BLUE);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.LEFT_OF, tvDetail.getId());
		tvDescription.setLayoutParams(lp);
		tvDescription.setBackground(this.getResources().getDrawable(android.R.drawable.editbox_background));
		tvDescription.setTag(quantityEntryDetailID);
		rlLayout.addView(tvDescription);
		
		// The detail entries are only editable when new
		if(_quantitiesTransmitted == false)
		{
			// Long click will allow the detail item to be deleted by the user
			tvDescription.setOnLongClickListener(new View.OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) 
				{
					// Create local reference so the dialog can access the view
					final TextView textViewDetail = (TextView)v;
					// Only a Yes handler is supplied and the No choice gets none. On Yes, the row
					// whose id is in the view's tag is deleted and the grid is rebuilt.
					Utility.ShowAlert(EditQuantityDetails.this, "Remove Detail Item?", "Do you want to delete this detail item: '" + textViewDetail.getText().toString() + "'?", "Yes", "No", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							Utility.Vibrate(EditQuantityDetails.this);
							FMPDatabase db = new FMPDatabase(EditQuantityDetails.this);
							db.DeleteQuantityEntryDetail(textViewDetail.getTag().toString());
							RefreshData();
						}
					}, null);
					// Returning true consumes the long press so the plain click handler does not
					// also open the editor.
					return true;
				}
			});
		
			// Clicking on the quantity brings up a numeric keypad to edit
			tvDetail.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The description view is passed so the keypad can show the line's text and
					// read its id tag.
					EditQuantity((TextView)v, tvDescription);
				}
			});
			
			// Clicking on the description will bring up a full screen edit control to edit the notes so a lot of data can be entered.
			tvDescription.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					EditDescription((TextView)v);
				}
			});
		}
	}
	/**
	 * Rebuilds the table from _lstQuantityEntryDetail and sums the quantities into the total
	 * label. Each entry is split into description, quantity and id at indexes 0, 1 and 2; for two
	 * lines of 1.5 and 2 the total reads "3.5".
	 */
	private void CreateDetailRows(TableLayout tl) 
	{
		try 
		{
			// Clearing first keeps repeated refreshes from stacking duplicate rows.
			tl.removeAllViews();
			double total = 0;
			
			for(String quantityEntryDetail : _lstQuantityEntryDetail)
			{
				String[] detail = Utility.SplitString(quantityEntryDetail);
				
				// Create the table row
				TableRow row = new TableRow(this);
				tl.addView(row);

				// Create a panel that will hold the quantity and the description
				RelativeLayout rlLayout = new RelativeLayout(this);
				rlLayout.setId(_lastID++);
				rlLayout.setTag(detail[2]);
				row.addView(rlLayout);
				row.setTag(detail[2]);
				
				// A quantity that does not parse as a double throws and stops the rebuild in the
				// catch below, keeping the rows added so far.
				double quantity = Double.parseDouble(detail[1]);
				
				CreateDetailRow(rlLayout, detail[0], quantity, detail[2]);
	
				total += quantity;
			}
			
			// The add row is appended after the loop so the button sits under the existing lines.
			if(_quantitiesTransmitted == false)
			{
				// Create the table row
				TableRow row = new TableRow(this);
				// Create a panel that will hold the add button
				RelativeLayout rlLayout = new RelativeLayout(this);
				rlLayout.setId(_lastID++);
				row.addView(rlLayout);
				tl.addView(row);
				
				Resources r = getResources();
				
				Button btnAdd = new Button(this);
				LayoutParams lp = new RelativeLayout.LayoutParams(Utility.DipToPx(r, 50), Utility.DipToPx(r, 50));
				((RelativeLayout.LayoutParams)lp).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btnAdd.setLayoutParams(lp);
				Drawable d = getResources().getDrawable(R.drawable.add48);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// here or the icon would have no size.
				d.setBounds(0, 0, 
						(int)getResources().getDimension(R.dimen.dip50), 
						(int)getResources().getDimension(R.dimen.dip50));
				btnAdd.setBackgroundColor(0);
				btnAdd.setCompoundDrawables(d, null, null, null);
				btnAdd.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Utility.Vibrate(EditQuantityDetails.this);
						FMPDatabase db = new FMPDatabase(EditQuantityDetails.this);
	
						UUID quantityEntryDetailID = UUID.randomUUID();
						// A new line is stored straight away with a fresh random id and quantity
						// "0", then shown by the refresh.
						db.SaveQuantityEntryDetailQuantity(_quantityEntryID, quantityEntryDetailID.toString(), "0");
						RefreshData();
					}
				});
				rlLayout.addView(btnAdd);
			}
			// Set the summary information
			TextView txtTotal = (TextView)findViewById(R.id.txtTotal);
			txtTotal.setText(_decQuantity.format(total));
		} 
		catch(Exception ex)
		{
			// Builds one text line per stack frame for the error log before handing the exception
			// to the shared handler.
			StackTraceElement[] lst = ex.getStackTrace();
			String stack = "";
					
			for(StackTraceElement el : lst)
			{
				stack += "File: " + el.getFileName() + " Method: " + el.getMethodName() + " Line Number: " + el.getLineNumber() + "\r\n";
			}
			
			Log.e(ex.toString(), stack);	
			
			Utility.HandleException(this, ex, "creating employee rows", true);
		
		}
	}
	
	/**
	 * Reloads the detail strings for this entry and redraws the grid. Every change path calls it
	 * after writing to the database.
	 */
	public void RefreshData() 
	{
		// Get the details
		FMPDatabase db = new FMPDatabase(this);
		_lstQuantityEntryDetail = db.PopulateQuantityEntryDetails(_quantityEntryID);
		
		// Recreate the layout
		CreateDetailRows((TableLayout)findViewById(R.id.tlDetail));	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled edits return before touching the database or redrawing.
		if(resultCode != Activity.RESULT_OK)
		{
			return;
		}
		
		FMPDatabase db = new FMPDatabase(this);
		
		switch(requestCode)
		{
			// The returned number may contain thousands separators, so commas are removed before
			// saving; "1,250.5" is stored as "1250.5".
			case EDIT_QUANTITY:
			{
				// Strip the thousands separators from the entered quantity
				String quantityString = ((String)data.getExtras().get("numberToEdit")).replace(",", "");
				
				// Save the quantity to the database
				db.SaveQuantityEntryDetailQuantity(_quantityEntryID, data.getExtras().getString("id"), quantityString);
				
				break;
			}
			case EDIT_DESCRIPTION:
			{
				// The edited text is saved as the description of the line whose id came back in
				// the result.
				String notes = (String)data.getExtras().get("notes");
				db.SaveQuantityEntryDetailDescription(_quantityEntryID, data.getExtras().getString("id"), notes);
			
				break;
			}
		}

		RefreshData();
	}
    /**
     * Opens the numeric keypad with the line's current quantity, separators removed, and its id.
     * The id comes back in the result so onActivityResult can save to the right line.
     */
    private void EditQuantity(TextView txtQuantity, TextView txtDescription)
    {
		Intent i = new Intent(this, NumericKeypadEntry.class);

		i.putExtra("title", _costCodeID + " - " + _costCodeDescription);
		i.putExtra("description", txtDescription.getText().toString());
		i.putExtra("numberToEdit", txtQuantity.getText().toString().replace(",", ""));
		i.putExtra("id", txtDescription.getTag().toString());
		// The keypad's previous and next controls are hidden for this single-line edit.
		i.putExtra("hidePrev", true);
		i.putExtra("hideNext", true);

		startActivityForResult(i, EDIT_QUANTITY);
    }
    /**
     * Opens the full-screen notes editor on the line's description, passing its id for the same
     * round trip as EditQuantity.
     */
    private void EditDescription(TextView tvDescription)
    {
		String notes = tvDescription.getText().toString();
		Intent i = new Intent(this, EditNotes.class);
		i.putExtra("title", _costCodeID + " - " + _costCodeDescription);
		i.putExtra("description", "Detail Item");
		i.putExtra("notes", notes);
		i.putExtra("id", tvDescription.getTag().toString());
		startActivityForResult(i, EDIT_DESCRIPTION);
    }
	/**
	 * After confirmation, deletes every detail line of this quantity entry and redraws, leaving an
	 * empty grid with a total of 0.
	 */
	public void onClickClearDetail(View v)
	{
		// Remove all detail items for this cost code
		Utility.ShowAlert(this, "Clear Detail?", "Do you want to clear all the detail for this cost code?", "Yes", "No", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Utility.Vibrate(EditQuantityDetails.this);
				FMPDatabase db = new FMPDatabase(EditQuantityDetails.this);
				db.DeleteQuantityEntryDetails(_quantityEntryID);
				RefreshData();
			}
		}, null);
	}

	public void onClickOK(View v)
	{
		TextView txtTotal = (TextView)findViewById(R.id.txtTotal);
		
		Intent intent = new Intent();
		// The total goes back as the formatted label text, separators included, not as a number.
		intent.putExtra("quantity", txtTotal.getText());
		// Count of lines loaded by the last refresh, sent as a string.
		intent.putExtra("detailCount", Utility.IntToString(_lstQuantityEntryDetail.length));
		intent.putExtra("id", _costCodeID);
		setResult(RESULT_OK, intent);
		
		// Close screen
		this.finish();
	}
	/**
	 * Back behaves like OK, so leaving this screen returns RESULT_OK with the current total.
	 */
	@Override
	public void onBackPressed() 
	{
		onClickOK(null);

	}
}
