/*
 * Shows one work-order equipment record on an editable form and writes each change straight to the
 * local FMPDatabase. onCreate reads the foreman's EmployeeID from global settings and the record
 * from the "woEquipment" intent extra, then calls Draw, which inflates a fresh form, rebinds every
 * view field, fills in the values and attaches the listeners. Text fields open EditNotes,
 * NumericKeypadEntry or ListViewSelector through startActivityForResult, and onActivityResult
 * saves the returned value according to the request code. The date pickers, the two spinners, the
 * rental checkbox and the Renew button save directly. Every save path ends in
 * reDrawUpdatedEquipment, which reloads the record by its unique ID and runs Draw again, while the
 * canMechanicsEquipmentDetail company setting decides whether any input stays enabled.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Activity for the equipment edit screen; its view fields and woEquipment are the state shared by
 * Draw, the listeners Draw attaches, and onActivityResult.
 */
public class EditEquipmentDetail extends Activity {

    // View Fields
    TextView equipmentDetailNumberValueTextView;
    /**
     * These view references, like every group below, are reassigned on each Draw call from a newly
     * inflated layout, so a reference kept from before a redraw points at a view that has already
     * been removed from the screen.
     */
    TextView equipmentDetailDescriptionValueTextView;
    TextView equipmentDetailNotesValueTextView;
    TextView equipmentDetailYearValueTextView;
    TextView equipmentDetailMakeValueTextView;
    TextView equipmentDetailModelValueTextView;
    TextView equipmentDetailVINValueTextView;
    TextView equipmentDetailWeightValueTextView;
    TextView equipmentDetailStartingMeterValueTextView;
    TextView equipmentDetailPurchaseValueTextView;
    TextView equipmentDetailTagValueTextView;
    TextView equipmentDetailExpiresValueTextView;
    TextView equipmentDetailRentalEndDateValueTextView;
    TextView equipmentDetailRentalStartDateValueTextView;
    TextView equipmentDetailRentalPriceValueTextView;
    TextView equipmentDetailEquipmentClassValueTextView;
    TextView equipmentDetailLastLocationValueTextView;
    /**
     * Holds the two fixed entries, In-Service and Temporarily Out Of Service, which Draw sets up.
     */
    Spinner equipmentDetailStatusSpinner;
    /**
     * Wraps the tag-expiry row; Draw hides it when the tag number text is empty.
     */
    LinearLayout equipmentDetailExpiresLinearLayout;

    // Additional Info Fields
    TextView equipmentDetailOwnershipCostValueTextView;
    TextView equipmentDetailOperationalCostValueTextView;
    TextView equipmentDetailBillRateOneValueTextView;
    TextView equipmentDetailBillRateTwoValueTextView;

    // Rental Fields
    TextView equipmentDetailRentedFromValueTextView;
    /**
     * Mirrors the record's rental flag, where any nonzero value reads as checked; a tap saves 1 or
     * 0.
     */
    CheckBox equipmentDetailRentalCheckBox;
    /**
     * Offers Day, Week and Month; the chosen text is saved as the rental term.
     */
    Spinner equipmentDetailRentalTermSpinner;
    /**
     * Adds one year to the tag renewal date; it only gets a listener when the
     * canMechanicsLicenseStatus company setting is true.
     */
    Button equipmentDetailRenewButton;

    // Additional Linear Layouts
    LinearLayout equipmentDetailRenewLinearLayout;
    /**
     * Holds the rental fields and is shown only while the rental checkbox is checked.
     */
    LinearLayout equipmentRentalDataLinearLayout;

    // Class Level Fields
    private WOEquipment woEquipment;
    /**
     * Employee ID from global settings; stays the empty string when the EmployeeID preference is
     * absent.
     */
    private String foremanID = "";
    /**
     * Filled in Draw by looking up foremanID in the database, so it is looked up again on every
     * redraw.
     */
    private String foremanUniqueID = "";
    /**
     * Request codes passed to startActivityForResult and matched in the switch of
     * onActivityResult; as case labels they must stay distinct constants, and each pairs one
     * editor with one result key.
     */
    private final int SELECT_EQUIPMENT_CLASS = 1111111;
    /**
     * The description, notes, make, model, VIN and tag codes all open EditNotes and read the
     * edited text back from the "notes" extra.
     */
    private final int UPDATE_DESCRIPTION = 2100000;
    private final int UPDATE_NOTES = 2200000;
    /**
     * The year, weight, starting meter and rental price codes open NumericKeypadEntry and read the
     * result from "numberToEdit" as a string.
     */
    private final int UPDATE_YEAR = 3100000;
    private final int UPDATE_MAKE = 3200000;
    private final int UPDATE_MODEL = 3300000;
    private final int UPDATE_VIN = 4444444;
    private final int UPDATE_WEIGHT = 5555555;
    private final int UPDATE_STARTING_METER = 6666666;
    private final int UPDATE_TAG = 7777777;
    private final int UPDATE_RENTAL_PRICE = 8100000;
    /**
     * This code and SELECT_EQUIPMENT_CLASS open ListViewSelector and read the picked list text
     * from "selectedItem", which is turned into an ID before saving.
     */
    private final int UPDATE_RENTAL_COMPANY = 8200000;

    /**
     * Order matters here: foremanID must be set before Draw looks up the unique ID, and
     * setContentView must run before Draw searches for the container RelativeLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get the foreman's EmployeeID from global settings
        android.content.SharedPreferences goPreferences = Utility.GlobalSettings(this);
        // The empty string is the default when the preference is missing, so later lookups receive
        // "" rather than null.
        foremanID = goPreferences.getString("EmployeeID", "");

        // Get the intent data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is read with Bundle.get and cast, so it must hold a WOEquipment instance;
            // any other type throws ClassCastException here.
            woEquipment = (WOEquipment) extras.get("woEquipment");
        }

        // Set up the view
        setContentView(R.layout.editequipmentdetail);

        // Draw the form
        Draw();

    }

    /**
     * This override and the next two only delegate to the superclass and add no behavior.
     */
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    // Top level Draw method
    private void Draw(){

        // Draw runs from onCreate and again from reDrawUpdatedEquipment after every save. Each
        // call builds the whole form from scratch and adds it to the container only at the very
        // end, so if anything in between throws, the catch reports it and the container stays
        // empty.
        RelativeLayout newRelativeLayout;

        // Get the main relative layout to insert the view into
        newRelativeLayout = (RelativeLayout)findViewById(R.id.editEquipmentDetailMainRelativeLayout);
        // Without this clearing, each redraw would stack another copy of the form in the
        // container.
        newRelativeLayout.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // rowView is inflated with no parent and attached only at the end, so every lookup below
        // goes through rowView rather than the activity.
        View rowView;

        // A single try covers database access, view lookups and listener setup; an index, cast or
        // null failure anywhere drops to the handler at the end of Draw.
        try {

            // Inflate the page
            rowView = layoutInflater.inflate(R.layout.equipmentdetail, null, false);

            // Get the database
            FMPDatabase fmpDatabase = new FMPDatabase(this);

            // Get the foreman's unique id from the foreman's id
            foremanUniqueID = fmpDatabase.GetUniqueIDFromEmployeeID(foremanID);

            // Get views for Expires info
            equipmentDetailExpiresLinearLayout = (LinearLayout) rowView.findViewById(R.id.equipmentDetailExpiresLinearLayout);
            // Lookups use rowView.findViewById because rowView is not attached to the activity
            // until addView at the end of Draw.
            equipmentDetailRenewLinearLayout = (LinearLayout) rowView.findViewById(R.id.equipmentDetailRenewLinearLayout);
            equipmentRentalDataLinearLayout = (LinearLayout) rowView.findViewById(R.id.equipmentRentalDataLinearLayout);

            // Get the EquipmentDetail view fields
            equipmentDetailNumberValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailNumberValueTextView);
            // Each lookup assumes the id exists in the equipmentdetail layout; a missing id
            // returns null and fails at its first use, inside the try.
            equipmentDetailDescriptionValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailDescriptionValueTextView);
            equipmentDetailNotesValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailNotesValueTextView);
            equipmentDetailYearValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailYearValueTextView);
            equipmentDetailMakeValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailMakeValueTextView);
            equipmentDetailModelValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailModelValueTextView);
            equipmentDetailVINValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailVINValueTextView);
            equipmentDetailWeightValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailWeightValueTextView);
            equipmentDetailStartingMeterValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailStartingMeterValueTextView);
            equipmentDetailPurchaseValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailPurchaseValueTextView);
            equipmentDetailTagValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailTagValueTextView);
            equipmentDetailExpiresValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailExpiresValueTextView);
            equipmentDetailRentalStartDateValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailRentalStartDateValueTextView);
            equipmentDetailRentalEndDateValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailRentalEndDateValueTextView);
            equipmentDetailRentalPriceValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailRentalPriceValueTextView);
            equipmentDetailOwnershipCostValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailOwnershipCostValueTextView);
            equipmentDetailOperationalCostValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailOperationalCostValueTextView);
            equipmentDetailBillRateOneValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailBillRateOneValueTextView);
            equipmentDetailBillRateTwoValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailBillRateTwoValueTextView);
            equipmentDetailEquipmentClassValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailEquipmentClassValueTextView);
            equipmentDetailStatusSpinner = (Spinner) rowView.findViewById(R.id.equipmentDetailStatusSpinner);
            equipmentDetailLastLocationValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailLastLocationValueTextView);

            // Rental fields
            equipmentDetailRentedFromValueTextView = (TextView) rowView.findViewById(R.id.equipmentDetailRentedFromValueTextView);
            equipmentDetailRentalTermSpinner = (Spinner) rowView.findViewById(R.id.equipmentDetailRentalTermSpinner);
            equipmentDetailRenewButton = (Button) rowView.findViewById(R.id.equipmentDetailRenewButton);
            equipmentDetailRentalCheckBox = (CheckBox) rowView.findViewById(R.id.equipmentDetailRentalCheckBox);

            // Set up the Class, Status and Vendor
            final String equipmentClass = fmpDatabase.GetEquipmentClass(woEquipment.getEquipmentClassID());
            // The class name is resolved from the record's class ID on each draw, and the same
            // name is passed to the selector as the current value.
            equipmentDetailEquipmentClassValueTextView.setText(equipmentClass);
            // The arguments are left, top, right and bottom drawable resources; only the
            // right-side arrow is set, marking the field as a picker. The read-only branch later
            // clears it.
            equipmentDetailEquipmentClassValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
            // Opens the class picker. The class list is fetched at tap time, so it reflects the
            // database at that moment; the result arrives in onActivityResult under
            // SELECT_EQUIPMENT_CLASS, with the chosen text in selectedItem.
            equipmentDetailEquipmentClassValueTextView.setOnClickListener(eClassValueTextView -> {

                // Vibrate the device
                Utility.Vibrate(this);

                // Get a list of equipment classes
                String[] classValues = fmpDatabase.PopulateEquipmentClassList();
                Intent editEquipmentClass = new Intent(EditEquipmentDetail.this, ListViewSelector.class);
                // The record's unique ID goes to the selector as "id" and comes back in the
                // result; onActivityResult saves against that returned ID.
                editEquipmentClass.putExtra("id", woEquipment.getUniqueID());
                editEquipmentClass.putExtra("selectorID", equipmentDetailEquipmentClassValueTextView.getId());
                editEquipmentClass.putExtra("selectedValue", equipmentClass);
                // The prompt has two lines: a fixed title, then the equipment ID and description
                // joined by " - ".
                editEquipmentClass.putExtra("promptText", String.format("Select Equipment Class\n%s - %s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription()));
                editEquipmentClass.putExtra("listValue", classValues);

                // Start the activity.  Must use startActivityForResult so the user's selection is returned.
                startActivityForResult(editEquipmentClass, SELECT_EQUIPMENT_CLASS);

            });

            // Set up a new SpinnerAdapter and add it to the Status spinner
            String[] status = new String[]{"In-Service", "Temporarily Out Of Service"};
            // The two statuses are fixed strings, and the stored status must match one exactly,
            // case included, for setSelection below to find it.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(EditEquipmentDetail.this, R.layout.maintenance_spinner, status);
            // The closed spinner uses maintenance_spinner, while the open list uses the platform's
            // simple dropdown item.
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            equipmentDetailStatusSpinner.setAdapter(spinnerArrayAdapter);

            // Make sure the listener does not fire on the load of the page
            equipmentDetailStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, final int i, final long l) {

                    // Child 0 is the view that shows the current selection. It is null when the
                    // spinner has no child laid out yet, and then neither the styling nor the save
                    // runs.
                    TextView statusTextView = (TextView)adapterView.getChildAt(0);

                    if (statusTextView != null) {
                        // The selected view is restyled on each selection: aligned left and
                        // centered vertically, white, 14sp, with the green arrow on its right.
                        statusTextView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                        statusTextView.setTextColor(Color.WHITE);
                        statusTextView.setTextSize(14f);
                        statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);

                        // Get the selected item
                        String equipmentStatus = adapterView.getItemAtPosition(i).toString();

                        // Only update if not the same value
                        if (!equipmentStatus.equals(woEquipment.getEquipmentStatus())){
                            // Setting the selection during Draw also fires this listener, but with
                            // the stored status, which equals the record's status, so the test
                            // skips the save. A real change saves, reloads and redraws; on that
                            // redraw the selection equals the reloaded status and the cycle stops.
                            fmpDatabase.SaveEquipmentStatus(woEquipment.getUniqueID(), equipmentStatus);
                            // reDrawUpdatedEquipment rebuilds the form, so this spinner and this
                            // listener are replaced by new instances.
                            reDrawUpdatedEquipment();
                        }
                    }

                }

                // Nothing happens when the selection clears; the stored status is left unchanged.
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Make sure no default is displayed, set the appearance, and then set the selected status
            equipmentDetailStatusSpinner.setBackground(getResources().getDrawable(R.drawable.maintenance_round_low));
            equipmentDetailStatusSpinner.setSelected(false);
            // indexOf gives 0 or 1 for the two known statuses and -1 when the stored status is
            // neither, for example an empty or differently spelled value. The true argument
            // requests an animated change.
            equipmentDetailStatusSpinner.setSelection(Arrays.asList(status).indexOf(woEquipment.getEquipmentStatus()), true);

			// Set the Rented From value

            String[] companyData = fmpDatabase.GetVendor(woEquipment.getRentalCompany());
            // GetVendor returns an array read by index: index 1 is shown here, and the click
            // handler joins indexes 0 and 1. An array with fewer than two entries throws, which
            // lands in the catch at the end of Draw.
            String rentedFromValue = companyData[1];
            equipmentDetailRentedFromValueTextView.setText(rentedFromValue);
            equipmentDetailRentedFromValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
            // Opens the vendor picker. The vendor data is fetched again at tap time, and the
            // choice returns under UPDATE_RENTAL_COMPANY, where onActivityResult maps it to an ID.
            equipmentDetailRentedFromValueTextView.setOnClickListener(eClassValueTextView -> {

                // Vibrate the device
                Utility.Vibrate(this);

                // Get the vendor data
                String[] vendor = fmpDatabase.GetVendor(woEquipment.getRentalCompany());

                // Get a list of vendors
                String[] vendorValuesArray = fmpDatabase.PopulateVendorList();

                // Add a blank line to the beginning of the array
                String[] vendorValues = new String[(vendorValuesArray.length + 1)];
                // A blank first entry gives the list an empty choice and shifts every vendor up
                // one slot, so a list of 3 vendors becomes 4 entries with the vendors at positions
                // 1 to 3.
                vendorValues[0] = "";
                for (int i1 = 0; i1 < vendorValuesArray.length; i1++) {
                    // Copies element i1 to i1 + 1, the same effect as System.arraycopy from
                    // position 0 of the source to position 1 of the target.
                    vendorValues[i1 + 1] = vendorValuesArray[i1];
                }

                Intent editVendor = new Intent(EditEquipmentDetail.this, ListViewSelector.class);
                editVendor.putExtra("id", woEquipment.getUniqueID());
                editVendor.putExtra("selectorID", equipmentDetailRentedFromValueTextView.getId());
                // selectedValue uses the "first - second" form built from the two GetVendor
                // fields, whereas the class picker passes the bare class name.
                editVendor.putExtra("selectedValue", String.format("%s - %s", vendor[0], vendor[1]));
                editVendor.putExtra("promptText", String.format("Select Rental Company\n%s - %s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription()));
                editVendor.putExtra("listValue", vendorValues);

                // Start the activity.  Must use startActivityForResult so the user's selection is returned.
                startActivityForResult(editVendor, UPDATE_RENTAL_COMPANY);

            });

            // Fill the rental term spinner
            String[] term = new String[]{"Day", "Week", "Month"};
            // The term choices are fixed strings; the stored rental term must match one exactly to
            // be preselected.
            ArrayAdapter<String> spinnerTermArrayAdapter = new ArrayAdapter<>(EditEquipmentDetail.this, R.layout.maintenance_spinner, term);
            spinnerTermArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            equipmentDetailRentalTermSpinner.setAdapter(spinnerTermArrayAdapter);

            // Make sure the listener does not fire on the load of the page
            equipmentDetailRentalTermSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, final int i, final long l) {

                    // Same guard as the status spinner: a null child skips both the restyling and
                    // the save.
                    TextView rentalTermTextView = (TextView)adapterView.getChildAt(0);

                    if (rentalTermTextView != null) {
                        rentalTermTextView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                        rentalTermTextView.setTextColor(Color.WHITE);
                        rentalTermTextView.setTextSize(14f);
                        rentalTermTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);

                        // Get the selected item
                        String rentalTerm = adapterView.getItemAtPosition(i).toString();

                        // Only update if not the same value
                        if (!rentalTerm.equals(woEquipment.getRentalTerm())){
                            // The equality test keeps the setSelection call below from saving on
                            // load; only a different term is saved, followed by a redraw.
                            fmpDatabase.SaveEquipmentRentalTerm(woEquipment.getUniqueID(), rentalTerm);
                            reDrawUpdatedEquipment();
                        }
                    }
                }

                // No-op when the selection clears.
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Make sure no default is displayed, set the appearance, and then set the selected rentalTerm
            equipmentDetailRentalTermSpinner.setBackground(getResources().getDrawable(R.drawable.maintenance_round_low));
            equipmentDetailRentalTermSpinner.setSelected(false);
            // indexOf gives -1 when the stored term is not Day, Week or Month, including an empty
            // term.
            equipmentDetailRentalTermSpinner.setSelection(Arrays.asList(term).indexOf(woEquipment.getRentalTerm()), true);

            // Set the values
            if (woEquipment != null) {

                // All the values and the per-field listeners below sit inside the woEquipment null
                // check, so with no record nothing here is filled in or wired.
                equipmentDetailNumberValueTextView.setText(woEquipment.getEquipmentID());
                equipmentDetailDescriptionValueTextView.setText(woEquipment.getEquipmentDescription());
                equipmentDetailNotesValueTextView.setText(woEquipment.getNotes());
                equipmentDetailYearValueTextView.setText(woEquipment.getYearManufactured());
                equipmentDetailMakeValueTextView.setText(woEquipment.getMake());
                equipmentDetailModelValueTextView.setText(woEquipment.getModel());
                equipmentDetailVINValueTextView.setText(woEquipment.getVin());
                // Numeric getters are converted to text with String.valueOf; the starting-meter
                // field shows the last meter reading.
                equipmentDetailWeightValueTextView.setText(String.valueOf(woEquipment.getWeight()));
                equipmentDetailStartingMeterValueTextView.setText(String.valueOf(woEquipment.getLastMeterReading()));

                // Splitting on runs of whitespace keeps only the leading date part of a "date
                // time" value. An empty value yields one empty element, so index 0 still exists.
                String[] purchaseDate = woEquipment.getPurchaseDate().split("\\s+");
                equipmentDetailPurchaseValueTextView.setText(purchaseDate[0]);

                // Set the tag number
                equipmentDetailTagValueTextView.setText(woEquipment.getTagNumber());

                // Set the tag renewal date
                String[] renewDate = woEquipment.getTagRenewalDate().split("\\s+");
                equipmentDetailExpiresValueTextView.setText(renewDate[0]);

                // Set the last location
                equipmentDetailLastLocationValueTextView.setText(fmpDatabase.PopulateProjectName(woEquipment.getLastLocation()));

                // Check the rental checkbox
                equipmentDetailRentalCheckBox.setChecked(woEquipment.getRental() != 0);

                String[] rentStartDate = woEquipment.getRentalStart().split("\\s+");
                equipmentDetailRentalStartDateValueTextView.setText(rentStartDate[0]);

				// Set the rental end date
				String[] rentEndDate = woEquipment.getRentalEnd().split("\\s+");
				equipmentDetailRentalEndDateValueTextView.setText(rentEndDate[0]);

                // Highlight if a date is soon and overdue if necessary
                if (!"".equals(rentEndDate[0])) {

                    // Today is cut to midnight so the comparisons below work on whole days.
                    Calendar calendarToday = Calendar.getInstance();
                    // With the time zeroed, a rental ending today parses to midnight and is not
                    // before today, so it is not overdue; it still falls inside the due-soon
                    // window below.
                    calendarToday.set(Calendar.HOUR_OF_DAY, 00);
                    calendarToday.set(Calendar.MINUTE, 00);
                    calendarToday.set(Calendar.SECOND, 00);
                    calendarToday.set(Calendar.MILLISECOND, 00);

                    try {

                        // Convert the rental end date to a calendar
                        Calendar calendarRent = Calendar.getInstance();
                        // Parsing uses the full stored value, and SimpleDateFormat.parse(String)
                        // stops after yyyy-MM-dd, ignoring any trailing time text. A value in
                        // another layout throws ParseException, which clears the field in the
                        // catch.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        calendarRent.setTime(simpleDateFormat.parse(woEquipment.getRentalEnd()));

                        // Check to see if the row is overdue
                        if (calendarRent.before(calendarToday)) {
                            // A past end date gets a red background and red text.
                            equipmentDetailRentalEndDateValueTextView.setBackgroundResource(R.drawable.maintenance_round_red_dark_bg);
                            equipmentDetailRentalEndDateValueTextView.setTextColor(Color.RED);
                        } else {

                            // Check to see if the row is due soon
                            calendarRent.add(Calendar.DATE, -7);
                            // Moved back 7 days, the end date falls before today when the end is 0
                            // to 6 days away. An end 3 days out becomes 4 days ago and turns
                            // yellow; an end exactly 7 days out becomes today, which is not before
                            // today, so it gets no highlight.
                            if (calendarRent.before(calendarToday)) {
                                equipmentDetailRentalEndDateValueTextView.setBackgroundResource(R.drawable.maintenance_round_yellow_dark_bg);
                                equipmentDetailRentalEndDateValueTextView.setTextColor(Color.parseColor("#fdeb29"));
                            }
                        }

                    } catch (Exception ex) {
                        // An unparseable end date clears the displayed text, and no highlight is
                        // applied.
                        equipmentDetailRentalEndDateValueTextView.setText("");
                    }

                }

				// Show the rental price
				equipmentDetailRentalPriceValueTextView.setText(String.valueOf(woEquipment.getRentalRate()));
                
                // Show the additional info
                equipmentDetailOwnershipCostValueTextView.setText(String.valueOf(woEquipment.getOwnershipCost()));
                // The cost and billing-rate numbers are shown with String.valueOf and get no edit
                // handler on this screen.
                equipmentDetailOperationalCostValueTextView.setText(String.valueOf(woEquipment.getOperationalCost()));
                equipmentDetailBillRateOneValueTextView.setText(String.valueOf(woEquipment.getBillingRate1()));
                equipmentDetailBillRateTwoValueTextView.setText(String.valueOf(woEquipment.getBillingRate2()));

                // Hide or show the expires information based on if there is a tag number
                if ("".equals(String.valueOf(equipmentDetailTagValueTextView.getText()))) {
                    // The tag check reads the text just set from getTagNumber, so an empty tag
                    // hides both the expiry and the renew rows. The renew row's visibility is set
                    // again further down from the canMechanicsLicenseStatus setting.
                    equipmentDetailExpiresLinearLayout.setVisibility(View.GONE);
                    equipmentDetailRenewLinearLayout.setVisibility(View.GONE);
                } else {
                    equipmentDetailExpiresLinearLayout.setVisibility(View.VISIBLE);
                    equipmentDetailRenewLinearLayout.setVisibility(View.VISIBLE);
                }

                // Hide or show the rental data based on if the rental checkbox is checked
                if (!equipmentDetailRentalCheckBox.isChecked()) {
                    // The rental rows follow the checkbox state that was just set from the record.
                    equipmentRentalDataLinearLayout.setVisibility(View.GONE);
                } else {
                    equipmentRentalDataLinearLayout.setVisibility(View.VISIBLE);
                }

                // Set the rental check box.  Use setOnClickListener, otherwise onChangeListener will fire on creation and mess things up
                equipmentDetailRentalCheckBox.setOnClickListener(view -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    // By the time a click listener runs, the checkbox has already toggled, so
                    // isChecked gives the new state. It is saved as 1 or 0, and the redraw reloads
                    // the record, which also shows or hides the rental rows.
                    fmpDatabase.SaveEquipmentRental(woEquipment.getUniqueID(), equipmentDetailRentalCheckBox.isChecked() ? 1 : 0);

                    // Refresh this equipment
                    reDrawUpdatedEquipment();

                });

                // *****> 1: Edit Equipment Description
                equipmentDetailDescriptionValueTextView.setOnClickListener(descriptionValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    // The editor header is the equipment ID and the description on two lines;
                    // every field editor below builds the same header.
                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editDescriptionValue = new Intent(EditEquipmentDetail.this, EditNotes.class);
                    editDescriptionValue.putExtra("title", "Update Equipment Description");
                    editDescriptionValue.putExtra("description", equipmentDescription);
                    // The current description is prefilled as the text to edit; onActivityResult
                    // reads the edited text back from "notes".
                    editDescriptionValue.putExtra("notes", woEquipment.getEquipmentDescription());
                    // The unique ID goes out as "id" and is read back from the result, so the save
                    // targets the ID the editor returns.
                    editDescriptionValue.putExtra("id", woEquipment.getUniqueID());
                    // isMaintenance is passed as true by every EditNotes and NumericKeypadEntry
                    // launch on this screen.
                    editDescriptionValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editDescriptionValue, UPDATE_DESCRIPTION);

                });

                // *****> 2: Edit Equipment Notes
                equipmentDetailNotesValueTextView.setOnClickListener(notesValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editNotesValue = new Intent(EditEquipmentDetail.this, EditNotes.class);
                    editNotesValue.putExtra("title", "Update Equipment Notes");
                    editNotesValue.putExtra("description", equipmentDescription);
                    // Same EditNotes flow as the description, prefilled with the notes and
                    // answered under UPDATE_NOTES.
                    editNotesValue.putExtra("notes", woEquipment.getNotes());
                    editNotesValue.putExtra("id", woEquipment.getUniqueID());
                    editNotesValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editNotesValue, UPDATE_NOTES);

                });

                // *****> 3: Edit Equipment Year
                equipmentDetailYearValueTextView.setOnClickListener(yearValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    // The year goes through the numeric keypad rather than EditNotes; the value is
                    // passed as text and comes back under "numberToEdit".
                    Intent editYearValue = new Intent(EditEquipmentDetail.this, NumericKeypadEntry.class);
                    editYearValue.putExtra("title", "Update Equipment Year");
                    editYearValue.putExtra("description", equipmentDescription);
                    editYearValue.putExtra("numberToEdit", String.valueOf(woEquipment.getYearManufactured()));
                    editYearValue.putExtra("id", woEquipment.getUniqueID());
                    editYearValue.putExtra("formatNumber", false);
                    editYearValue.putExtra("hidePrev", true);
                    editYearValue.putExtra("hideNext", true);
                    editYearValue.putExtra("hideDot", true);
                    editYearValue.putExtra("hideDash", true);
                    editYearValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editYearValue, UPDATE_YEAR);

                });

                // *****> 4: Edit Equipment Make
                equipmentDetailMakeValueTextView.setOnClickListener(makeValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editMakeValue = new Intent(EditEquipmentDetail.this, EditNotes.class);
                    editMakeValue.putExtra("title", "Update Equipment Make");
                    editMakeValue.putExtra("description", equipmentDescription);
                    // Make, model, VIN and tag number each reuse the EditNotes flow with their own
                    // title, prefilled text and request code.
                    editMakeValue.putExtra("notes", woEquipment.getMake());
                    editMakeValue.putExtra("id", woEquipment.getUniqueID());
                    editMakeValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editMakeValue, UPDATE_MAKE);

                });

                // *****> 5: Edit Equipment Model
                equipmentDetailModelValueTextView.setOnClickListener(modelValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editModelValue = new Intent(EditEquipmentDetail.this, EditNotes.class);
                    editModelValue.putExtra("title", "Update Equipment Model");
                    editModelValue.putExtra("description", equipmentDescription);
                    editModelValue.putExtra("notes", woEquipment.getModel());
                    editModelValue.putExtra("id", woEquipment.getUniqueID());
                    editModelValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editModelValue, UPDATE_MODEL);

                });

                // *****> 6: Edit Equipment Vin Number
                equipmentDetailVINValueTextView.setOnClickListener(vinNumberValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editVINNumberValue = new Intent(EditEquipmentDetail.this, EditNotes.class);
                    editVINNumberValue.putExtra("title", "Update Equipment VIN Number");
                    editVINNumberValue.putExtra("description", equipmentDescription);
                    editVINNumberValue.putExtra("notes", woEquipment.getVin());
                    editVINNumberValue.putExtra("id", woEquipment.getUniqueID());
                    editVINNumberValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editVINNumberValue, UPDATE_VIN);

                });

                // *****> 7: Edit Equipment Weight
                equipmentDetailWeightValueTextView.setOnClickListener(weightValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editWeightValue = new Intent(EditEquipmentDetail.this, NumericKeypadEntry.class);
                    editWeightValue.putExtra("title", "Update Equipment Weight");
                    editWeightValue.putExtra("description", equipmentDescription);
                    // Weight is passed as its String.valueOf text and comes back as a string,
                    // which SaveEquipmentWeight receives without conversion here.
                    editWeightValue.putExtra("numberToEdit", String.valueOf(woEquipment.getWeight()));
                    editWeightValue.putExtra("id", woEquipment.getUniqueID());
                    editWeightValue.putExtra("formatNumber", false);
                    editWeightValue.putExtra("hidePrev", true);
                    editWeightValue.putExtra("hideNext", true);
                    // Weight differs from the year editor only in passing hideDot as false; the
                    // starting meter and rental price editors pass the same flags as weight.
                    editWeightValue.putExtra("hideDot", false);
                    editWeightValue.putExtra("hideDash", true);
                    editWeightValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editWeightValue, UPDATE_WEIGHT);

                });

                // *****> 8: Edit Equipment Starting Meter
                equipmentDetailStartingMeterValueTextView.setOnClickListener(startingMeterValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editStartingMeterValue = new Intent(EditEquipmentDetail.this, NumericKeypadEntry.class);
                    editStartingMeterValue.putExtra("title", "Update Equipment Starting Meter");
                    editStartingMeterValue.putExtra("description", equipmentDescription);
                    // The keypad opens on the last meter reading, the same value the field
                    // displays.
                    editStartingMeterValue.putExtra("numberToEdit", String.valueOf(woEquipment.getLastMeterReading()));
                    editStartingMeterValue.putExtra("id", woEquipment.getUniqueID());
                    editStartingMeterValue.putExtra("formatNumber", false);
                    editStartingMeterValue.putExtra("hidePrev", true);
                    editStartingMeterValue.putExtra("hideNext", true);
                    editStartingMeterValue.putExtra("hideDot", false);
                    editStartingMeterValue.putExtra("hideDash", true);
                    editStartingMeterValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editStartingMeterValue, UPDATE_STARTING_METER);

                });

                // *****> 9: Edit Equipment Tag Number
                equipmentDetailTagValueTextView.setOnClickListener(tagNumberValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editTagNumberValue = new Intent(EditEquipmentDetail.this, EditNotes.class);
                    editTagNumberValue.putExtra("title", "Update Equipment Tag Number");
                    editTagNumberValue.putExtra("description", equipmentDescription);
                    // A saved tag change triggers a redraw, which re-evaluates whether the expiry
                    // row is visible.
                    editTagNumberValue.putExtra("notes", woEquipment.getTagNumber());
                    editTagNumberValue.putExtra("id", woEquipment.getUniqueID());
                    editTagNumberValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editTagNumberValue, UPDATE_TAG);

                });

                // *****> 10: Edit Rental Price
                equipmentDetailRentalPriceValueTextView.setOnClickListener(rentalValueTextView -> {

                    // Vibrate the device
                    Utility.Vibrate(this);

                    String equipmentDescription = String.format("%s\n%s", woEquipment.getEquipmentID(), woEquipment.getEquipmentDescription());

                    Intent editRentalPriceValue = new Intent(EditEquipmentDetail.this, NumericKeypadEntry.class);
                    editRentalPriceValue.putExtra("title", "Update Equipment Rental Price");
                    editRentalPriceValue.putExtra("description", equipmentDescription);
                    // The rental price is passed as the String.valueOf text of getRentalRate and
                    // saved under UPDATE_RENTAL_PRICE.
                    editRentalPriceValue.putExtra("numberToEdit", String.valueOf(woEquipment.getRentalRate()));
                    editRentalPriceValue.putExtra("id", woEquipment.getUniqueID());
                    editRentalPriceValue.putExtra("formatNumber", false);
                    editRentalPriceValue.putExtra("hidePrev", true);
                    editRentalPriceValue.putExtra("hideNext", true);
                    editRentalPriceValue.putExtra("hideDot", false);
                    editRentalPriceValue.putExtra("hideDash", true);
                    editRentalPriceValue.putExtra("isMaintenance", true);

                    // Start the activity.  Must use startActivityForResult so information is returned to this activity.
                    startActivityForResult(editRentalPriceValue, UPDATE_RENTAL_PRICE);

                });

                // Allows formatting of calendar date to save in database
                SimpleDateFormat sdfDashed = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // Regular expression to test for correct short US style date
                Pattern datePattern = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)");

                // Regular expression to test for correct long date
                Pattern longDatePattern = Pattern.compile("(19[0-9]{2}|2[0-9]{3})[-]([1-9]|0[1-9]|1[012])[-]([123]0|[012][1-9]|31|[1-9])");

                // "Renew" button click event.  Renew the tag renewal date
                boolean canMechanicLicense = Utility.CompanySettings(this).getBoolean("canMechanicsLicenseStatus", false);
                // The setting defaults to false. When it is true, the renew row is shown whatever
                // the tag check above decided; when false, the row is hidden and the button gets
                // no listener.
                if (canMechanicLicense) {

                    equipmentDetailRenewLinearLayout.setVisibility(View.VISIBLE);

                    // Renew reads the displayed expiry text, not the record, and starts from today
                    // when that text matches neither date pattern; in every case the year is
                    // raised by one.
                    equipmentDetailRenewButton.setOnClickListener(renewButton -> {

                        // Today's month, day and year are the fallback for empty text or text in
                        // another layout, which gives a date one year from today.
                        Calendar myCalendar = Calendar.getInstance();
                        int tempMonth = myCalendar.get(Calendar.MONTH);
                        int tempDay = myCalendar.get(Calendar.DAY_OF_MONTH);
                        int tempYear = myCalendar.get(Calendar.YEAR);

                        // Check to see of this is a correct US localized date
                        if (datePattern.matcher(equipmentDetailExpiresValueTextView.getText().toString()).matches()) {
                            // The pattern accepts month 1-12 and day 1-31 with an optional leading
                            // zero, and years 1900-2099. The parts are read split at "/".
                            // Calendar months are zero-based, hence the minus one:
                            // month field 03 becomes index 2.
                            tempMonth = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[0]) - 1;
                            tempDay = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[1]);
                            tempYear = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[2]);

                        }

                        // Check to see of this is a correct long date
                        if (longDatePattern.matcher(equipmentDetailExpiresValueTextView.getText().toString()).matches()) {
                            // The pattern accepts years 1900-2999, month 1-12 and day 1-31,
                            // leading zero optional. The parts are read split at "-", as in the
                            // yyyy-MM-dd form that sdfDashed writes. A text can match at most one of the two
                            // patterns, since one uses slashes and the other dashes.
                            tempMonth = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[1]) - 1;
                            tempDay = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[2]);
                            tempYear = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[0]);
                        }

                        // Add one year to the renewal date
                        myCalendar.set(Calendar.YEAR, tempYear + 1);
                        // Year, day and month are all set before getTime resolves them together.
                        // Calendar is lenient by default, so a 29th of February carried into a
                        // non-leap year rolls over to the 1st of March.
                        myCalendar.set(Calendar.DAY_OF_MONTH, tempDay);
                        myCalendar.set(Calendar.MONTH, tempMonth);

                        // Format the date and save it to the database
                        String prettyDate = sdfDashed.format(myCalendar.getTime());
                        // The new date is stored as yyyy-MM-dd. If the reloaded value keeps that
                        // form, longDatePattern matches it after the redraw, and each further
                        // press adds another year.
                        fmpDatabase.SaveEquipmentTagRenewalDate(woEquipment.getUniqueID(), prettyDate);

                        // Refresh this equipment
                        reDrawUpdatedEquipment();

                    });
                } else {
                    // Without the setting, the renew row stays hidden even when a tag number
                    // exists.
                    equipmentDetailRenewLinearLayout.setVisibility(View.GONE);
                }

                // *****> 11: Edit Equipment Purchase Date
                equipmentDetailPurchaseValueTextView.setOnClickListener(purchaseDateValueTextView -> {

                    // Pop up a date picker for the user to select a date
                    final Calendar myCalendar = Calendar.getInstance();
                    // Picking a purchase date saves it at once as yyyy-MM-dd and redraws;
                    // myCalendar supplies the time fields, which the format drops.
                    DatePickerDialog.OnDateSetListener date = (datePicker, year, monthOfYear, dayOfMonth) -> {

                        // This is needed in order to not fire twice
                        if (!datePicker.isShown()) {
                            return;
                        }
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The month is set after the day, but the fields are only resolved at
                        // getTime, so the order of these calls does not clip the day.
                        myCalendar.set(Calendar.MONTH, monthOfYear);

                        // Format the date and save it to the database
                        String prettyDate = sdfDashed.format(myCalendar.getTime());
                        // The purchase date goes to SaveEquipmentPurchase; the other three pickers
                        // differ only in the field they read and the save call they make.
                        fmpDatabase.SaveEquipmentPurchase(woEquipment.getUniqueID(), prettyDate);

                        // Refresh this equipment
                        reDrawUpdatedEquipment();
                    };

                    // Create a DatePickerDialog so the correct date can be displayed.
                    DatePickerDialog datePickerDialog;

                    // Check to see of this is a correct US localized date
                    if (datePattern.matcher(equipmentDetailPurchaseValueTextView.getText().toString()).matches()) {

                        // These parts read M/d/yyyy, split at "/". The minus one turns
                        // the month into the zero-based index that DatePickerDialog takes.
                        int tempMonth = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("/")[0]) - 1;
                        int tempDay = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("/")[1]);
                        int tempYear = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("/")[2]);

                        // DatePickerDialog takes the year, the zero-based month and the day, so
                        // the picker opens on the displayed date.
                        datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, tempYear, tempMonth, tempDay);

                    } else {

                        // Check to see of this is a correct long date
                        if (longDatePattern.matcher(equipmentDetailPurchaseValueTextView.getText().toString()).matches()) {

                            // These parts read yyyy-M-d split at "-", as this screen saves it.
                            int tempMonth = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("-")[1]) - 1;
                            // The dashed layout puts the year first: part 0 is the year, part 1
                            // the month and part 2 the day.
                            int tempDay = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("-")[2]);
                            int tempYear = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("-")[0]);

                            datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, tempYear, tempMonth, tempDay);

                        } else {
                            // Text in neither layout, including an empty field, opens the picker
                            // on today.
                            datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                        }
                    }

                    // Add the "Today" button
                    datePickerDialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, "Today", (dialogInterface, i) -> {
                    });

                    // Show the datePickerDialog so its button can be retrieved
                    datePickerDialog.show();

                    // Listener for the "Today"
                    final DatePickerDialog finalDatePickerDialog = datePickerDialog;
                    // getButton returns the button only after show, hence this order. Replacing
                    // the button's click listener bypasses the dialog's own click handling, so
                    // Today moves the picker without closing the dialog or saving; a save happens
                    // only through the date-set callback.
                    datePickerDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
                        Calendar tempCalendar = Calendar.getInstance();
                        // updateDate only moves the date the picker shows to today.
                        finalDatePickerDialog.updateDate(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH));

                    });
                });

                // *****> 12: Edit Equipment Tag Renewal Date
                equipmentDetailExpiresValueTextView.setOnClickListener(tagRenewalDateValueTextView -> {

                    // Pop up a date picker for the user to select a date
                    final Calendar myCalendar = Calendar.getInstance();
                    // Same flow as the purchase date, but the choice is saved as the tag renewal
                    // date, the same value the Renew button updates.
                    DatePickerDialog.OnDateSetListener date = (datePicker, year, monthOfYear, dayOfMonth) -> {

                        // This is needed in order to not fire twice
                        if (!datePicker.isShown()) {
                            return;
                        }
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        myCalendar.set(Calendar.MONTH, monthOfYear);

                        // Format the date and save it to the database
                        String prettyDate = sdfDashed.format(myCalendar.getTime());
                        fmpDatabase.SaveEquipmentTagRenewalDate(woEquipment.getUniqueID(), prettyDate);

                        // Refresh this equipment
                        reDrawUpdatedEquipment();
                    };

                    // Create a DatePickerDialog so the correct date can be displayed.
                    DatePickerDialog datePickerDialog;

                    // Check to see of this is a correct US localized date
                    if (datePattern.matcher(equipmentDetailExpiresValueTextView.getText().toString()).matches()) {

                        // The expiry text is read as M/d/yyyy here and as yyyy-M-d in the branch
                        // below, matching the two patterns.
                        int tempMonth = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[0]) - 1;
                        int tempDay = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[1]);
                        int tempYear = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[2]);

                        datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, tempYear, tempMonth, tempDay);

                    } else {

                        // Check to see of this is a correct long date
                        if (longDatePattern.matcher(equipmentDetailExpiresValueTextView.getText().toString()).matches()) {

                            int tempMonth = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[1]) - 1;
                            int tempDay = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[2]);
                            int tempYear = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[0]);

                            datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, tempYear, tempMonth, tempDay);

                        } else {
                            datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                        }
                    }

                    // Add the "Today" button
                    datePickerDialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, "Today", (dialogInterface, i) -> {
                    });

                    // Show the datePickerDialog so its button can be retrieved
                    datePickerDialog.show();

                    // Listener for the "Today"
                    final DatePickerDialog finalDatePickerDialog = datePickerDialog;
                    // The Today button works as in the purchase-date picker.
                    datePickerDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
                        Calendar tempCalendar = Calendar.getInstance();
                        finalDatePickerDialog.updateDate(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH));

                    });
                });

                // *****> 13: Edit Equipment Rental Start Date
                equipmentDetailRentalStartDateValueTextView.setOnClickListener(rentalStartDateValueTextView -> {

                    // Pop up a date picker for the user to select a date
                    final Calendar myCalendar = Calendar.getInstance();
                    // Rental start date flow; the choice is saved with
                    // SaveEquipmentRentalStartDate.
                    DatePickerDialog.OnDateSetListener date = (datePicker, year, monthOfYear, dayOfMonth) -> {

                        // This is needed in order to not fire twice
                        if (!datePicker.isShown()) {
                            return;
                        }
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        myCalendar.set(Calendar.MONTH, monthOfYear);

                        // Format the date and save it to the database
                        String prettyDate = sdfDashed.format(myCalendar.getTime());
                        fmpDatabase.SaveEquipmentRentalStartDate(woEquipment.getUniqueID(), prettyDate);

                        // Refresh this equipment
                        reDrawUpdatedEquipment();
                    };

                    // Create a DatePickerDialog so the correct date can be displayed.
                    DatePickerDialog datePickerDialog;

                    // Check to see of this is a correct US localized date
                    if (datePattern.matcher(equipmentDetailRentalStartDateValueTextView.getText().toString()).matches()) {

                        // The same three-way choice of starting date as the other pickers: the
                        // slash form, then the dashed form, otherwise today.
                        int tempMonth = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("/")[0]) - 1;
                        int tempDay = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("/")[1]);
                        int tempYear = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("/")[2]);

                        datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, tempYear, tempMonth, tempDay);

                    } else {

                        // Check to see of this is a correct long date
                        if (longDatePattern.matcher(equipmentDetailRentalStartDateValueTextView.getText().toString()).matches()) {

                            int tempMonth = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("-")[1]) - 1;
                            int tempDay = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("-")[2]);
                            int tempYear = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("-")[0]);

                            datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, tempYear, tempMonth, tempDay);

                        } else {
                            datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                        }
                    }

                    // Add the "Today" button
                    datePickerDialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, "Today", (dialogInterface, i) -> {
                    });

                    // Show the datePickerDialog so its button can be retrieved
                    datePickerDialog.show();

                    // Listener for the "Today"
                    final DatePickerDialog finalDatePickerDialog = datePickerDialog;
                    datePickerDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
                        Calendar tempCalendar = Calendar.getInstance();
                        finalDatePickerDialog.updateDate(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH));

                    });
                });

				// *****> 14: Edit Equipment Rental End Date
				equipmentDetailRentalEndDateValueTextView.setOnClickListener(rentalEndDateValueTextView -> {

					// Pop up a date picker for the user to select a date
					final Calendar myCalendar = Calendar.getInstance();
					// Rental end date flow; after the save, the redraw runs the overdue and
					// due-soon highlighting again against the new date.
					DatePickerDialog.OnDateSetListener date = (datePicker, year, monthOfYear, dayOfMonth) -> {

						// This is needed in order to not fire twice
						if (!datePicker.isShown()) {
							return;
						}
						myCalendar.set(Calendar.YEAR, year);
						myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						myCalendar.set(Calendar.MONTH, monthOfYear);

						// Format the date and save it to the database
						String prettyDate = sdfDashed.format(myCalendar.getTime());
						fmpDatabase.SaveEquipmentRentalEndDate(woEquipment.getUniqueID(), prettyDate);

						// Refresh this equipment
						reDrawUpdatedEquipment();
					};

					// Create a DatePickerDialog so the correct date can be displayed.
					DatePickerDialog datePickerDialog;

					// Check to see of this is a correct US localized date
					if (datePattern.matcher(equipmentDetailRentalEndDateValueTextView.getText().toString()).matches()) {

						int tempMonth = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("/")[0]) - 1;
						int tempDay = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("/")[1]);
						int tempYear = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("/")[2]);

						datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, tempYear, tempMonth, tempDay);

					} else {

						// Check to see of this is a correct long date
						if (longDatePattern.matcher(equipmentDetailRentalEndDateValueTextView.getText().toString()).matches()) {

							int tempMonth = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("-")[1]) - 1;
							int tempDay = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("-")[2]);
							int tempYear = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("-")[0]);

							datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, tempYear, tempMonth, tempDay);

						} else {
							datePickerDialog = new DatePickerDialog(EditEquipmentDetail.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
						}
					}

					// Add the "Today" button
					datePickerDialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, "Today", (dialogInterface, i) -> {
					});

					// Show the datePickerDialog so its button can be retrieved
					datePickerDialog.show();

					// Listener for the "Today"
					final DatePickerDialog finalDatePickerDialog = datePickerDialog;
					datePickerDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
						Calendar tempCalendar = Calendar.getInstance();
						finalDatePickerDialog.updateDate(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH));

					});
				});
			}

			// No editing unless the company setting allows it
			boolean canMechanicEquipment = Utility.CompanySettings(this).getBoolean("canMechanicsEquipmentDetail", false);
			// The setting defaults to false, so without it every field is read-only. The listeners
			// attached above stay in place, but disabled views deliver no clicks.
			if (!canMechanicEquipment) {

				equipmentDetailNumberValueTextView.setEnabled(false);
				equipmentDetailDescriptionValueTextView.setEnabled(false);
				equipmentDetailNotesValueTextView.setEnabled(false);
				equipmentDetailYearValueTextView.setEnabled(false);
				equipmentDetailMakeValueTextView.setEnabled(false);
				equipmentDetailModelValueTextView.setEnabled(false);
				equipmentDetailVINValueTextView.setEnabled(false);
				equipmentDetailWeightValueTextView.setEnabled(false);
				equipmentDetailStartingMeterValueTextView.setEnabled(false);
				equipmentDetailPurchaseValueTextView.setEnabled(false);
				equipmentDetailTagValueTextView.setEnabled(false);
				equipmentDetailExpiresValueTextView.setEnabled(false);
				equipmentDetailRentalStartDateValueTextView.setEnabled(false);
				equipmentDetailRentalEndDateValueTextView.setEnabled(false);
				equipmentDetailRentalPriceValueTextView.setEnabled(false);
				equipmentDetailEquipmentClassValueTextView.setEnabled(false);
				equipmentDetailStatusSpinner.setEnabled(false);
				equipmentDetailLastLocationValueTextView.setEnabled(false);
				equipmentDetailRentedFromValueTextView.setEnabled(false);
				equipmentDetailRentalTermSpinner.setEnabled(false);
				// The renew button is disabled as well, even when the license setting shows its
				// row.
				equipmentDetailRenewButton.setEnabled(false);
				equipmentDetailRentalCheckBox.setEnabled(false);

				equipmentDetailNumberValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailDescriptionValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailNotesValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailYearValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailMakeValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailModelValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailVINValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailWeightValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailStartingMeterValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailPurchaseValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailTagValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailExpiresValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailRentalStartDateValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				// This replaces the red or yellow due-date background set earlier, and the white
				// text below replaces the red or yellow text, so a read-only form shows no
				// rental-end highlight.
				equipmentDetailRentalEndDateValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailRentalPriceValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailEquipmentClassValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailLastLocationValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailRentedFromValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
				// The spinners lose the maintenance_round_low background set earlier in Draw.
				equipmentDetailStatusSpinner.setBackgroundResource(R.drawable.maintenance_round_disabled);
				equipmentDetailRentalTermSpinner.setBackgroundResource(R.drawable.maintenance_round_disabled);

				equipmentDetailNumberValueTextView.setTextColor(Color.WHITE);
				equipmentDetailDescriptionValueTextView.setTextColor(Color.WHITE);
				equipmentDetailNotesValueTextView.setTextColor(Color.WHITE);
				equipmentDetailYearValueTextView.setTextColor(Color.WHITE);
				equipmentDetailMakeValueTextView.setTextColor(Color.WHITE);
				equipmentDetailModelValueTextView.setTextColor(Color.WHITE);
				equipmentDetailVINValueTextView.setTextColor(Color.WHITE);
				equipmentDetailWeightValueTextView.setTextColor(Color.WHITE);
				equipmentDetailStartingMeterValueTextView.setTextColor(Color.WHITE);
				equipmentDetailPurchaseValueTextView.setTextColor(Color.WHITE);
				equipmentDetailTagValueTextView.setTextColor(Color.WHITE);
				equipmentDetailExpiresValueTextView.setTextColor(Color.WHITE);
				equipmentDetailRentalStartDateValueTextView.setTextColor(Color.WHITE);
				equipmentDetailRentalEndDateValueTextView.setTextColor(Color.WHITE);
				equipmentDetailRentalPriceValueTextView.setTextColor(Color.WHITE);
				equipmentDetailEquipmentClassValueTextView.setTextColor(Color.WHITE);
				equipmentDetailLastLocationValueTextView.setTextColor(Color.WHITE);
				equipmentDetailRentedFromValueTextView.setTextColor(Color.WHITE);

				// The picker arrows are removed from the class and vendor fields, since those
				// fields can no longer open their selectors.
				equipmentDetailEquipmentClassValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				equipmentDetailRentedFromValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            }

            // Add the populated view to the RelativeLayout
            newRelativeLayout.addView(rowView);

        } catch (Exception e) {
            // The message has no format arguments and is passed to Utility.HandleException
            // together with the exception.
            String message = String.format("drawing edit equipment detail");
            Utility.HandleException(this, e, message, true);
        }

    }

    // Back button click event
    public void backButtonClick(View view) {

        // Make sure not to allow double clicks
        if(!Utility.AllowClick()){
            // A click that Utility.AllowClick rejects returns before the vibration and before the
            // activity finishes.
            return;
        }

        // Vibrate the device
        Utility.Vibrate(this);

        // Finish and return back to calling activity
        this.finish();

    }

    // Redraw the equipment after an update
    public void reDrawUpdatedEquipment(){

        // Get a new database connection
        FMPDatabase fmpDatabase = new FMPDatabase(this);

        // Refresh equipment in the woEquipment field
        woEquipment = fmpDatabase.PopulateWorkOrderEquipment(woEquipment.getUniqueID());

        // Refresh the layout
        Draw();

    }

    // Update database based on the result from calling Activity
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The superclass call comes first; the switch then handles only this screen's request
        // codes, and any other code passes through with no effect.
        super.onActivityResult(requestCode, resultCode, data);

        // Get the intent data
        Bundle extras;

        switch (requestCode) {
            case UPDATE_DESCRIPTION:

                // Only RESULT_OK saves; a cancelled editor leaves the record and the form
                // untouched, with no redraw.
                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        // The ID comes from the result extras, echoed back from the "id" sent when
                        // the editor was opened.
                        String wOEquipmentID = extras.getString("id");
                        String description = extras.getString("notes");
                        // Each case opens its own FMPDatabase to save, and reDrawUpdatedEquipment
                        // then opens another to reload the record.
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentDescription(wOEquipmentID, description);
                        // The redraw reloads by the unique ID held in woEquipment, not by the ID
                        // just returned.
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_NOTES:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        String notes = extras.getString("notes");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentNotes(wOEquipmentID, notes);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_YEAR:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        // Keypad results come back under "numberToEdit" as text and are handed to
                        // the save method as strings.
                        String year = extras.getString("numberToEdit");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentYear(wOEquipmentID, year);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_MAKE:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        String make = extras.getString("notes");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentMake(wOEquipmentID, make);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_MODEL:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        String model = extras.getString("notes");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentModel(wOEquipmentID, model);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_VIN:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        String vin = extras.getString("notes");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentVIN(wOEquipmentID, vin);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_WEIGHT:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        String weight = extras.getString("numberToEdit");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentWeight(wOEquipmentID, weight);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_STARTING_METER:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        String startingMeter = extras.getString("numberToEdit");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentStartingMeter(wOEquipmentID, startingMeter);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_TAG:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        String tag = extras.getString("notes");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentTag(wOEquipmentID, tag);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_RENTAL_PRICE:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        String rentalPrice = extras.getString("numberToEdit");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentRentalPrice(wOEquipmentID, rentalPrice);
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case UPDATE_RENTAL_COMPANY:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        // ListViewSelector returns the displayed list text, and
                        // GetVendorIDFromMaintenanceSelect turns it into the vendor ID that is
                        // saved; the blank first entry goes through the same lookup.
                        String rentalCompany = extras.getString("selectedItem");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentRentalCompany(wOEquipmentID, fmpDatabase.GetVendorIDFromMaintenanceSelect(rentalCompany));
                        reDrawUpdatedEquipment();
                    }
                }
                break;
            case SELECT_EQUIPMENT_CLASS:

                if (resultCode == Activity.RESULT_OK) {
                    extras = data.getExtras();
                    if (extras != null) {
                        String wOEquipmentID = extras.getString("id");
                        // The chosen class name is converted to its ID with
                        // GetEquipmentClassIDFromMaintenanceSelect before saving.
                        String equipmentClass = extras.getString("selectedItem");
                        FMPDatabase fmpDatabase = new FMPDatabase(this);
                        fmpDatabase.SaveEquipmentClass(wOEquipmentID, fmpDatabase.GetEquipmentClassIDFromMaintenanceSelect(equipmentClass));
                        reDrawUpdatedEquipment();
                    }
                }

                // There is no default case, so other request codes do nothing here.
                break;
        }

    }

}
