package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Screen for assigning a warranty to a work order's equipment. On Add it returns RESULT_OK with
 * the new "maw_id" extra. Cancel closes it without setting a result.
 */
public class WorkOrderAssignWarranty extends Activity {

	private String _foremanID  = "";
	private String foremanUniqueID = "";
	private String mwo_id = "";
	private String equipmentUniqueID = "";
	private String equipmentID = "";
	private String equipmentDescription = "";
	private String purchaseDate = "";
	private String mwa_id = "";
	/**
	 * Request codes that tell the two child screens apart in onActivityResult.
	 */
	private final int SELECT_WARRANTY = 1111111;
	private final int EDIT_NOTES = 2222222;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workorderassignwarranty);
		
		SharedPreferences GlobalSettings = Utility.GlobalSettings(WorkOrderAssignWarranty.this);
		_foremanID = GlobalSettings.getString("EmployeeID", "");
		
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			mwo_id = b.getString("mwo_id");
			equipmentUniqueID = b.getString("equipmentUniqueID");
			equipmentID = b.getString("equipmentID");
			equipmentDescription = b.getString("equipmentDescription");
			purchaseDate = b.getString("purchaseDate");
		}
		
		Draw();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume always follows onCreate, so Draw runs twice on first start and again after
		// every child screen returns. Draw must be safe to repeat.
		Draw();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void Draw() {
		FMPDatabase mDatabase = new FMPDatabase(WorkOrderAssignWarranty.this);
		// mwa_id starts as "" and only changes when a warranty is picked. Everything below treats
		// a null warranty as nothing selected.
		final Warranty warranty = mDatabase.PopulateWarranty(mwa_id);
		
		//Look up the foreman's unique ID
		foremanUniqueID = mDatabase.GetUniqueIDFromEmployeeID(_foremanID);

		//Get Text Views
		final TextView equipmentTextView = (TextView)findViewById(R.id.workOrderAssignWarrantyEquipmentTextView);
		final TextView notesTextView = (TextView)findViewById(R.id.workOrderAssignWarrantyNotesValueTextView);
		
		//Initialize Variables
		String equipment = String.format("%s - %s", 
											equipmentID, 
											equipmentDescription);
		equipmentTextView.setText(equipment);
		Button cancelWarranty = (Button) findViewById(R.id.workOrderAssignWarrantyCancelButton);
        Button addWarranty = (Button) findViewById(R.id.workOrderAssignWarrantyAddButton);
        
        final SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // datePattern1 is M/D/YYYY and datePattern2 is YYYY-M-D. The parts below are read by
        // splitting on the separator. For example, 03/15/2021 gives month 2, day 15 and year 2021.
        final Pattern datePattern1 = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)");
    	final Pattern datePattern2 = Pattern.compile("(19[0-9]{2}|2[0-9]{3})[-]([1-9]|0[1-9]|1[012])[-]([123]0|[012][1-9]|31|[1-9])");

    	final TextView expirationTextView = (TextView) findViewById(R.id.workOrderAssignWarrantyExpirationValueTextView);
    	final TextView startTextView = (TextView) findViewById(R.id.workOrderAssignWarrantyStartValueTextView);
    	
    	//Set the start date to the system's. If a purchaseDate is available from the equipment, set it to such.
    	if(purchaseDate == null || "".equals(purchaseDate) || "1900-01-01".equals(purchaseDate)){
    		startTextView.setText(date_format.format(new Date()));
    	}
    	else{
    		startTextView.setText(purchaseDate);
    	}
        
	    //Setup Start Date Listener
	    //when the start date is picked, the expiration is recalculated from the warranty's duration
	    startTextView.setOnClickListener(v -> {
	        final Calendar c = Calendar.getInstance();
	        
	        DatePickerDialog.OnDateSetListener callBack = (view, year, monthOfYear, dayOfMonth) -> {

			    // Updates the start date only when the callback comes from a picker that is still
			    // on screen.
			    if (!view.isShown()) {
			        return;
			    }

			    // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored
			    // unchanged.
			    c.set(Calendar.YEAR, year);
			    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			    c.set(Calendar.MONTH, monthOfYear);
		       
			    //update the date in the start text box
			    startTextView.setText(date_format.format(c.getTime()));
			    
			    // The expiration is recalculated only once a warranty with a non-null duration is
			    // selected.
			    if(warranty != null && warranty.getDuration() != null){
			    	calculateExpiration(warranty.getDuration(), warranty.getMilesHours());
			    }
		    };
		    
		    DatePickerDialog dpDialog;
		    
		    //the date picker will have the default date based upon the current start date
		    if(datePattern1.matcher(startTextView.getText().toString()).matches()) {
		    	// DatePickerDialog months are zero-based, hence the -1.
		    	int start_month = Integer.parseInt(startTextView.getText().toString().split("/")[0]) - 1;
		    	int start_day = Integer.parseInt(startTextView.getText().toString().split("/")[1]);
		    	int start_year = Integer.parseInt(startTextView.getText().toString().split("/")[2]);
		    	dpDialog =  new DatePickerDialog(WorkOrderAssignWarranty.this, callBack, start_year, start_month, start_day);
		    }
		    else if(datePattern2.matcher(startTextView.getText().toString()).matches()) {
		    	int start_month = Integer.parseInt(startTextView.getText().toString().split("-")[1]) - 1;
		    	int start_day = Integer.parseInt(startTextView.getText().toString().split("-")[2]);
		    	int start_year = Integer.parseInt(startTextView.getText().toString().split("-")[0]);
		    	dpDialog = new DatePickerDialog(WorkOrderAssignWarranty.this, callBack, start_year, start_month, start_day);
		    }
		    else {
		        // When the text matches neither pattern, the picker opens on today's date.
		        dpDialog = new DatePickerDialog(WorkOrderAssignWarranty.this, callBack, 
												c.get(Calendar.YEAR), 
												c.get(Calendar.MONTH), 
												c.get(Calendar.DAY_OF_MONTH));
		    }
		    		// The empty listener only creates the neutral button. Its real handler is
		    		// attached after show(), because getButton returns null until the dialog is
		    		// shown. Replacing the button's own click listener also keeps the dialog open
		    		// when it is tapped.
		    		dpDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Today", (dialog, which) -> {
			});
		    		dpDialog.show();
	        
	    	//Enable the "Today" Button and set the action to update the current date into the textbox
		    	Button bTodayButton = dpDialog.getButton(DatePickerDialog.BUTTON_NEUTRAL);
		    	final DatePickerDialog dp = dpDialog;
		    	bTodayButton.setOnClickListener(v1 -> {
			        Calendar today = Calendar.getInstance();
			        // This only moves the picker to today. The start text changes only when the
			        // user confirms through the date callback.
			        dp.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
			    });
	    });
		    	
		    	
		//set info in SELECTWARRANTYTEXTVIEW OnclickListener
        //When the Warranty Select text is clicked, a list of warranties is displayed and allows the user to pick one
		final TextView warrantySelectTextView = (TextView)findViewById(R.id.workOrderAssignWarrantySelectValueTextView);
		warrantySelectTextView.setOnClickListener(v -> {
			Utility.Vibrate(WorkOrderAssignWarranty.this);

			// Index 0 holds the warranty ids and index 1 the matching labels. The two arrays are
			// parallel.
			Object[] parameters = mDatabase.PopulateWarrantyLists();
    		
    		String[] idLabels = (String[]) parameters[0];
    		String[] labels = (String[]) parameters[1];
			if (idLabels == null || idLabels.length == 0 || labels == null || labels.length == 0){//ensure there are warranties available
				Toast.makeText(WorkOrderAssignWarranty.this, "No Warranties Found...", Toast.LENGTH_LONG).show();
    			return;	
			}

	        Intent i = new Intent(WorkOrderAssignWarranty.this, ListViewSelector.class);
	        	i.putExtra("id", mwo_id);
	        	i.putExtra("selectorID", warrantySelectTextView.getId());
		    	// The choice comes back in onActivityResult under SELECT_WARRANTY as
		    	// "selectedItem".
		    	i.putExtra("selectedValue", mwa_id);
		    	i.putExtra("promptText", "Select Warranty");
		    	i.putExtra("listValue", labels);
		    	i.putExtra("hasIDList", true);
		    	i.putExtra("listID", idLabels);
		    	
	    	startActivityForResult(i, SELECT_WARRANTY);
		});
		
		
		//Set CANCELBUTTON OnclickListener
        //When the Cancel Button is clicked, the window is closed
        cancelWarranty.setOnClickListener(v -> finish());
	    
        
        //Set ADDBUTTON OnclickListener
        //When the Add Button is clicked, the warranty is assigned to the equipment and the work order
        addWarranty.setOnClickListener(v -> {
			// Nothing is written until a warranty has been selected.
			if("".equals(mwa_id)) {
				Toast.makeText(WorkOrderAssignWarranty.this, "No Warranty Selected...", Toast.LENGTH_LONG).show();
			}
			else {

				// Both database writes share this try block. If either one throws, the error is
				// handled, no result is set and the screen stays open.
				try {
					// A fresh id is made on every Add. Both writes use it, and it is returned to
					// the caller.
					String maw_id = UUID.randomUUID().toString();

					String notes = String.valueOf(notesTextView.getText());
					// Values are saved exactly as displayed. The expiration may be a date, "" or
					// text such as "1000.0 Miles/Hours", and the start may keep the purchase
					// date's own format.
					String expiration = String.valueOf(expirationTextView.getText());
					String start = String.valueOf(startTextView.getText());

					//Add the warranty into the db
					mDatabase.AddMaintenanceAssignedWarranty(maw_id, equipmentUniqueID, mwa_id, foremanUniqueID, notes, start, expiration);

					//Add the warranty ID to the work order for future reference
					mDatabase.SetWorkOrderWarrantyID(foremanUniqueID, mwo_id, maw_id);

					Intent intent = new Intent();
					intent.putExtra("maw_id", maw_id);//MAINTENANCE_ASSIGNED_WARRANTY_UNIQUE_ID
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					Utility.HandleException(WorkOrderAssignWarranty.this, e, "adding assigned warranty", true);
				}
			}
		});
        

        //Set NOTES OnclickListener
        //When the Notes area is clicked, an Edit Notes object is displayed and allows the user to modify or leave notes
        notesTextView.setOnClickListener(v -> {
			Utility.Vibrate(WorkOrderAssignWarranty.this);
			Intent intent = new Intent(WorkOrderAssignWarranty.this, EditNotes.class);
			intent.putExtra("title", String.format("Warranty Notes"));//HEADER_TEXT
			intent.putExtra("description", equipment);//HEADER_DESCRIPTION
			intent.putExtra("notes", String.valueOf(notesTextView.getText()));//NOTES_TEXT
			intent.putExtra("id", mwo_id);
			intent.putExtra("isMaintenance", true);
			startActivityForResult(intent, EDIT_NOTES);
		});

		
        // Warranty details are filled in only after a selection has been made.
        if(warranty != null){
        	//show the selected warranty's details
        	warrantySelectTextView.setText(warranty.getWarrantyDescription());
        	((TextView) findViewById(R.id.workOrderAssignWarrantyTypeValueTextView)).setText(warranty.getWarrantyType());
        	((TextView) findViewById(R.id.workOrderAssignWarrantyVendorValueTextView)).setText(mDatabase.GetVendor(warranty.getVendorID())[1]);
        	((TextView) findViewById(R.id.workOrderAssignWarrantyDurationValueTextView)).setText(warranty.getDuration());
        	((TextView) findViewById(R.id.workOrderAssignWarrantyMilesHoursValueTextView)).setText(String.valueOf(warranty.getMilesHours()));
        	
        	// The expiration is computed from whatever start date is currently shown.
        	calculateExpiration(warranty.getDuration(), warranty.getMilesHours());
        }
	}

	/**
	 * Sets the expiration text from the shown start date plus the duration. duration must not be
	 * null, because a switch on a null String throws.
	 */
	private void calculateExpiration(String duration, Double milesHours){
		final TextView expirationTextView = (TextView) findViewById(R.id.workOrderAssignWarrantyExpirationValueTextView);
		final TextView startTextView = (TextView) findViewById(R.id.workOrderAssignWarrantyStartValueTextView);
		
		if("".equals(duration)){//if the duration is "", then the warranty is miles or hours based so display it as such and don't calculate
			// milesHours prints through %s, so 1000.0 becomes "1000.0 Miles/Hours".
			expirationTextView.setText(String.format("%s Miles/Hours", milesHours));
		}
		else{//get the date the warranty starts and find the date the warranty will expire given duration
			boolean validDuration = false;

			// The calendar starts at now, so a start text that matches neither pattern is measured
			// from today.
			final Calendar c = Calendar.getInstance();
			final SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	        final Pattern datePattern1 = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)");
	    	final Pattern datePattern2 = Pattern.compile("(19[0-9]{2}|2[0-9]{3})[-]([1-9]|0[1-9]|1[012])[-]([123]0|[012][1-9]|31|[1-9])");
	        
	    	if(datePattern1.matcher(startTextView.getText().toString()).matches()) {
		    	int start_month = Integer.parseInt(startTextView.getText().toString().split("/")[0]) - 1;
		    	int start_day = Integer.parseInt(startTextView.getText().toString().split("/")[1]);
		    	int start_year = Integer.parseInt(startTextView.getText().toString().split("/")[2]);
			    c.set(Calendar.YEAR, start_year);
			    c.set(Calendar.DAY_OF_MONTH, start_day);
			    c.set(Calendar.MONTH, start_month);
		    }
		    else if(datePattern2.matcher(startTextView.getText().toString()).matches()) {
		    	int start_month = Integer.parseInt(startTextView.getText().toString().split("-")[1]) - 1;
		    	int start_day = Integer.parseInt(startTextView.getText().toString().split("-")[2]);
		    	int start_year = Integer.parseInt(startTextView.getText().toString().split("-")[0]);
			    c.set(Calendar.YEAR, start_year);
			    c.set(Calendar.DAY_OF_MONTH, start_day);
			    c.set(Calendar.MONTH, start_month);
		    }
	    	
	    	//Based upon the duration for the warranty, find the expiration
	    	switch (duration){
		    	case "2 Years":
		    		validDuration = true;
		    		c.add(Calendar.YEAR, 2);
		    		break;
		    	case "3 Years":
		    		validDuration = true;
		    		c.add(Calendar.YEAR, 3);
		    		break;
		    	case "4 Years":
		    		validDuration = true;
		    		c.add(Calendar.YEAR, 4);
		    		break;
		    	case "10 Years":
		    		validDuration = true;
		    		c.add(Calendar.YEAR, 10);
		    		break;
		    	case "6 Months":
		    		validDuration = true;
		    		c.add(Calendar.MONTH, 6);
		    		break;
		    	case "5 Years":
		    		validDuration = true;
		    		c.add(Calendar.YEAR, 5);
		    		break;
		    	case "1 Year":
		    		validDuration = true;
		    		c.add(Calendar.YEAR, 1);
		    }
	    	
	    	//if the duration isn't valid clear the value shown
	    	if(validDuration){
	    		// Any duration not listed above leaves the expiration blank.
	    		expirationTextView.setText(date_format.format(c.getTime()));
	    	}
	    	else{
	    		expirationTextView.setText("");
	    	}
		}

	}
	
	/**
	 * Picking a warranty replaces any typed notes with that warranty's stored notes. Draw never
	 * sets the notes text, so the new notes survive the redraw.
	 */
	private void updateNotes() {
		FMPDatabase db = new FMPDatabase(WorkOrderAssignWarranty.this);
		final Warranty warranty = db.PopulateWarranty(mwa_id);
		
		((TextView) findViewById(R.id.workOrderAssignWarrantyNotesValueTextView)).setText(warranty.getNotes());
		
		Draw();
	}
	
    //handles the results of the warranty selector and the notes editor
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// This runs before onResume, so a selection triggers Draw here through updateNotes and
    	// again in onResume.
    	if(requestCode == SELECT_WARRANTY){
	        if (resultCode == Activity.RESULT_OK) {
	            Bundle extras = data.getExtras();
	            if (extras != null) {

	            	mwa_id = extras.getString("selectedItem");
	            
	            	updateNotes();
	            }
	        }
    	}
    	else if(requestCode == EDIT_NOTES){
	        if (resultCode == Activity.RESULT_OK) {
	            Bundle extras = data.getExtras();
	            if (extras != null) {
	            	// Edited notes live only in the text view until Add saves them.
	            	String notes = extras.getString("notes");
					((TextView) findViewById(R.id.workOrderAssignWarrantyNotesValueTextView)).setText(notes);
	            }
	        }
    	}
    }
}
