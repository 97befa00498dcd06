/*
 * Shows one work order's equipment record and lets the user edit its fields, saving each change
 * straight to the local FMPDatabase. onCreate resolves the work order, loads the equipment row and
 * registers one result launcher per editor screen. onResume calls Draw, which looks up every view,
 * fills it, and wires click or selection handlers that open an editor, a list selector or a date
 * picker. Every save path ends in reDrawUpdatedEquipment, which reloads the work order and
 * equipment and runs Draw again. History mode, or a company setting that is off, turns the whole
 * form read-only.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class EquipmentDetail extends Fragment {

    /**
     * The equipment row that Draw renders. It is loaded in onCreate from the work order's eq_id
     * and replaced by reDrawUpdatedEquipment after each save. If loading fails it stays null, and
     * Draw then skips every field fill and every edit handler, running only the read-only block.
     */
    private WOEquipment woEquipment;
    /**
     * Employee ID read from global settings under "EmployeeID", or an empty string when that key
     * is unset. Draw resolves it to foremanUniqueID through the database on every call.
     */
    private String _foremanID = "";
    private String foremanUniqueID = "";
    /**
     * Supplies the equipment ID (getEq_id) used to load woEquipment and the maintenance work order
     * ID (getMwo_id) that reDrawUpdatedEquipment uses to reload this object before reloading the
     * equipment.
     */
    private WorkOrder workOrder;
    /**
     * When true, Draw disables and greys every input, and the two spinners draw their selected
     * item without the drop-down arrow.
     */
    private boolean isHistory;

    /**
     * Leaves workOrder null, which makes onCreate fall back to the hosting activity's intent
     * extras for both the work order and the history flag.
     */
    public EquipmentDetail() {}

    /**
     * Hands over the work order and history flag directly, so onCreate skips the intent lookup.
     */
    public EquipmentDetail(WorkOrder workOrder, boolean isHistory) {
        this.workOrder = workOrder;
        this.isHistory = isHistory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when no work order came through the constructor. It reads the parcelable
        // "workOrder" extra, and reads "isHistory" with false as the default when that extra is
        // absent.
        if (workOrder == null) {
            workOrder = requireActivity().getIntent().getParcelableExtra("workOrder");
            isHistory = requireActivity().getIntent().getBooleanExtra("isHistory", false);
        }

        // Only the employee ID is taken from the global settings here; the company settings that
        // gate editing are read later, inside Draw, on each redraw.
        SharedPreferences globalSettings = Utility.GlobalSettings(requireActivity());
        _foremanID = globalSettings.getString("EmployeeID", "");

        try
        {
            // Any exception is reported through Utility.HandleException and leaves woEquipment
            // null. Draw later checks for that and fills no equipment fields.
            woEquipment = new FMPDatabase(getActivity()).PopulateWorkOrderEquipment(workOrder.getEq_id());

        }
        catch (Exception error) {
           Utility.HandleException(getActivity(), error, "populating work order equipment", true);
        }

        // All launchers are registered here in onCreate because AndroidX requires
        // registerForActivityResult to be called before the fragment starts; Draw only launches
        // them later from click handlers. This launcher takes the ListViewSelector result. "id" is
        // the equipment unique ID that was sent out, and "selectedItem" is the chosen list text.
        // The database maps that text back to an equipment class ID before the save.
        equipmentDetailEquipmentClassActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A result code other than RESULT_OK, such as a cancel, is ignored: nothing is saved
            // and the form is not redrawn.
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                // A result without extras is dropped. Otherwise the value is stored, and
                // reDrawUpdatedEquipment reloads both records so the shown text matches what was
                // written.
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String selectedItem = bundle.getString("selectedItem");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    String unformattedEquipmentClassID = fmpDatabase.GetEquipmentClassIDFromMaintenanceSelect(selectedItem);
                    fmpDatabase.SaveEquipmentClass(id, unformattedEquipmentClassID);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // EditNotes returns free text under "notes". It is stored as the description of the
        // equipment whose unique ID came back as "id". The make, model, VIN and tag launchers
        // below follow the same shape, each with its own save call.
        equipmentDetailDescriptionActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String notes = bundle.getString("notes");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentDescription(id, notes);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // Same flow as the description launcher; the text returned under "notes" goes to
        // SaveEquipmentNotes.
        equipmentDetailNotesActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String notes = bundle.getString("notes");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentNotes(id, notes);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // NumericKeypadEntry returns its text under "numberToEdit". The year is passed to the
        // database as that string, with no parsing here. The weight, starting meter and rental
        // price launchers use the same key.
        equipmentDetailYearActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String numberToEdit = bundle.getString("numberToEdit");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentYear(id, numberToEdit);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // The make is saved from the "notes" text, as with the other EditNotes fields.
        equipmentDetailMakeActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String notes = bundle.getString("notes");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentMake(id, notes);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // The model is saved from the "notes" text.
        equipmentDetailModelActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String notes = bundle.getString("notes");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentModel(id, notes);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // The VIN is saved from the "notes" text.
        equipmentDetailVINActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String notes = bundle.getString("notes");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentVIN(id, notes);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // The weight is saved from the keypad's "numberToEdit" string.
        equipmentDetailWeightActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String numberToEdit = bundle.getString("numberToEdit");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentWeight(id, numberToEdit);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // The keypad value is saved as the starting meter. Draw shows getLastMeterReading in this
        // field and sends it as the number to edit.
        equipmentDetailStartingMeterActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String numberToEdit = bundle.getString("numberToEdit");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentStartingMeter(id, numberToEdit);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // The tag number is saved from the "notes" text. After the redraw, an empty tag hides the
        // expiry and renew rows.
        equipmentDetailTagActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String notes = bundle.getString("notes");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentTag(id, notes);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // The rental price is saved from the keypad's "numberToEdit" string. Draw shows it from
        // getRentalRate.
        equipmentDetailRentalPriceActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String numberToEdit = bundle.getString("numberToEdit");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    fmpDatabase.SaveEquipmentRentalPrice(id, numberToEdit);
                    reDrawUpdatedEquipment();
                }
            }
        });

        // Like the class launcher, this converts the selected display text to a vendor ID before
        // saving. The list Draw sends starts with a blank entry, and whatever text was picked, the
        // blank one included, goes through the same GetVendorIDFromMaintenanceSelect lookup.
        equipmentDetailRentalCompanyActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    String id = bundle.getString("id");
                    String selectedItem = bundle.getString("selectedItem");
                    FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
                    String unformattedRentalCompanyNumber = fmpDatabase.GetVendorIDFromMaintenanceSelect(selectedItem);
                    fmpDatabase.SaveEquipmentRentalCompany(id, unformattedRentalCompanyNumber);
                    reDrawUpdatedEquipment();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Draw runs on every resume, not once after inflation, so returning from an editor activity
     * repaints the form. Draw finds its views through the activity, which by now holds the layout
     * inflated in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        Draw();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to viewGroup (false), leaving the fragment
        // manager to add it. Draw reaches these views later through
        // requireActivity().findViewById.
        View view = layoutInflater.inflate(R.layout.equipmentdetail, viewGroup, false);

        return view;
    }

    /**
     * Rebuilds the whole form from woEquipment. It re-finds every view on each call, fills the
     * text, sets colours and assigns every click and selection listener again; setOnClickListener
     * and setOnItemSelectedListener replace the previous listener, so repeated calls do not stack
     * handlers. Each handler captures the fmpDatabase created here. The permission block at the
     * end runs even when woEquipment is null. Any exception thrown in the body is passed to
     * Utility.HandleException.
     */
    public void Draw() {
        FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
        // The employee ID from settings is resolved to its unique ID on every draw.
        foremanUniqueID = fmpDatabase.GetUniqueIDFromEmployeeID(_foremanID);

        // These three row containers have their visibility driven by the tag text, the rental
        // checkbox and the license-status company setting, further down in this method.
        equipmentDetailExpiresLinearLayout = requireActivity().findViewById(R.id.equipmentDetailExpiresLinearLayout);
        equipmentDetailRenewLinearLayout = requireActivity().findViewById(R.id.equipmentDetailRenewLinearLayout);
        equipmentRentalDataLinearLayout = requireActivity().findViewById(R.id.equipmentRentalDataLinearLayout);

        equipmentDetailNumberValueTextView = requireActivity().findViewById(R.id.equipmentDetailNumberValueTextView);
        equipmentDetailDescriptionValueTextView = requireActivity().findViewById(R.id.equipmentDetailDescriptionValueTextView);
        equipmentDetailNotesValueTextView = requireActivity().findViewById(R.id.equipmentDetailNotesValueTextView);
        equipmentDetailYearValueTextView = requireActivity().findViewById(R.id.equipmentDetailYearValueTextView);
        equipmentDetailMakeValueTextView = requireActivity().findViewById(R.id.equipmentDetailMakeValueTextView);
        equipmentDetailModelValueTextView = requireActivity().findViewById(R.id.equipmentDetailModelValueTextView);
        equipmentDetailVINValueTextView = requireActivity().findViewById(R.id.equipmentDetailVINValueTextView);
        equipmentDetailWeightValueTextView = requireActivity().findViewById(R.id.equipmentDetailWeightValueTextView);
        equipmentDetailStartingMeterValueTextView = requireActivity().findViewById(R.id.equipmentDetailStartingMeterValueTextView);
        equipmentDetailPurchaseValueTextView = requireActivity().findViewById(R.id.equipmentDetailPurchaseValueTextView);
        equipmentDetailTagValueTextView = requireActivity().findViewById(R.id.equipmentDetailTagValueTextView);
        equipmentDetailExpiresValueTextView = requireActivity().findViewById(R.id.equipmentDetailExpiresValueTextView);
        equipmentDetailRentalStartDateValueTextView = requireActivity().findViewById(R.id.equipmentDetailRentalStartDateValueTextView);
        equipmentDetailRentalEndDateValueTextView = requireActivity().findViewById(R.id.equipmentDetailRentalEndDateValueTextView);
        equipmentDetailRentalPriceValueTextView = requireActivity().findViewById(R.id.equipmentDetailRentalPriceValueTextView);
        equipmentDetailOwnershipCostValueTextView = requireActivity().findViewById(R.id.equipmentDetailOwnershipCostValueTextView);
        equipmentDetailOperationalCostValueTextView = requireActivity().findViewById(R.id.equipmentDetailOperationalCostValueTextView);
        equipmentDetailBillRateOneValueTextView = requireActivity().findViewById(R.id.equipmentDetailBillRateOneValueTextView);
        equipmentDetailBillRateTwoValueTextView = requireActivity().findViewById(R.id.equipmentDetailBillRateTwoValueTextView);

        equipmentDetailEquipmentClassValueTextView = requireActivity().findViewById(R.id.equipmentDetailEquipmentClassValueTextView);
        equipmentDetailStatusSpinner = requireActivity().findViewById(R.id.equipmentDetailStatusSpinner);
        equipmentDetailLastLocationValueTextView = requireActivity().findViewById(R.id.equipmentDetailLastLocationValueTextView);
        equipmentDetailRentedFromValueTextView = requireActivity().findViewById(R.id.equipmentDetailRentedFromValueTextView);
        equipmentDetailRentalTermSpinner = requireActivity().findViewById(R.id.equipmentDetailRentalTermSpinner);

        equipmentDetailRenewButton = requireActivity().findViewById(R.id.equipmentDetailRenewButton);
        equipmentDetailRentalCheckBox = requireActivity().findViewById(R.id.equipmentDetailRentalCheckBox);

        try {
            // Everything up to this block's closing brace needs the loaded equipment. With a null
            // row, the views keep whatever the inflated layout gave them.
            if (this.woEquipment != null) {
                // The stored class ID is turned into display text. The same string is later sent
                // as "selectedValue" so the selector can mark the current class.
                final String equipmentClassString = fmpDatabase.GetEquipmentClass(woEquipment.getEquipmentClassID());
                equipmentDetailEquipmentClassValueTextView.setText(equipmentClassString);
                equipmentDetailEquipmentClassValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
                equipmentDetailEquipmentClassValueTextView.setOnClickListener(view -> {

                    Utility.Vibrate(getActivity());

                    String[] equipmentClassList;

                    // The class list is fetched when the user taps, not when the form is drawn, so
                    // it reflects the database at the moment the selector opens.
                    equipmentClassList = fmpDatabase.PopulateEquipmentClassList();

                    Intent intent = new Intent(getActivity(), ListViewSelector.class);
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("selectorID", equipmentDetailEquipmentClassValueTextView.getId());
                    intent.putExtra("selectedValue", equipmentClassString);
                    // The prompt is a title line followed by "equipment ID - description". For an
                    // ID of 101 with description Loader, that second line reads "101 - Loader".
                    intent.putExtra("promptText", String.format("Select Equipment Class\n%s - %s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription()));
                    intent.putExtra("listValue", equipmentClassList);

                    equipmentDetailEquipmentClassActivityResultLauncher.launch(intent);
                });
                // The item order is fixed. The selection below looks up the stored status by exact
                // string match, so a stored value spelled differently from both items makes
                // indexOf return -1.
                final String[] statusItems = {"In-Service", "Temporarily Out Of Service"};
                final ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getActivity(), R.layout.maintenance_spinner, statusItems);
                statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                equipmentDetailStatusSpinner.setAdapter(statusAdapter);
                equipmentDetailStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Child 0 of the spinner is the view showing the current choice. When it
                        // is null, both the styling and the save are skipped, because the save
                        // sits inside this check.
                        TextView textView = (TextView) adapterView.getChildAt(0);
                        if (textView != null) {
                            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(14);
                            if (isHistory) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            } else {
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
                            }
                            // The save runs only when the choice differs from the stored status,
                            // which prevents a loop. setSelection in Draw fires this listener.
                            // After a save, reDrawUpdatedEquipment calls Draw, which selects the
                            // value now stored, so the comparison finds them equal and no second
                            // save or redraw follows.
                            String selectedPosition = adapterView.getItemAtPosition(position).toString();
                            if (!selectedPosition.equals(woEquipment.getEquipmentStatus())) {
                                fmpDatabase.SaveEquipmentStatus(woEquipment.getUniqueID(), selectedPosition);
                                reDrawUpdatedEquipment();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                equipmentDetailStatusSpinner.setBackground(getResources().getDrawable(R.drawable.maintenance_round_low));
                equipmentDetailStatusSpinner.setSelected(false);
                // The selection is applied after the listener is attached, so the listener runs
                // for it. The comparison inside the listener keeps that first call from writing
                // anything back.
                equipmentDetailStatusSpinner.setSelection(Arrays.asList(statusItems).indexOf(this.woEquipment.getEquipmentStatus()), true);

                // The vendor lookup returns an array, and its second element is the text shown
                // here. The click handler sends the first and second elements joined as "first -
                // second" for the selector to mark.
                String vendorString = fmpDatabase.GetVendor(this.woEquipment.getRentalCompany())[1];
                equipmentDetailRentedFromValueTextView.setText(vendorString);
                equipmentDetailRentedFromValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
                equipmentDetailRentedFromValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String[] vendorList;
                    // The vendor is read again at click time from the current woEquipment, so the
                    // marked value matches the latest save.
                    String[] vendor = fmpDatabase.GetVendor(this.woEquipment.getRentalCompany());

                    vendorList = fmpDatabase.PopulateVendorList();
                    // Blank first entry lets the user clear the rental company
                    String[] newVendorList = new String[vendorList.length + 1];
                    newVendorList[0] = "";
                    // Each vendor shifts up one slot. Three vendors, for example, become a
                    // four-entry array with "" at index 0 and the vendors at indexes 1 to 3.
                    for (int i = 0; i < vendorList.length; i++) {
                        newVendorList[i+1] = vendorList[i];
                    }

                    Intent intent = new Intent(getActivity(), ListViewSelector.class);
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("selectorID", equipmentDetailRentedFromValueTextView.getId());
                    intent.putExtra("selectedValue", String.format("%s - %s", vendor[0], vendor[1]));
                    intent.putExtra("promptText", String.format("Select Rental Company\n%s - %s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription()));
                    intent.putExtra("listValue", newVendorList);

                    equipmentDetailRentalCompanyActivityResultLauncher.launch(intent);
                });
                // Same pattern as the status spinner: a fixed list of terms, matched to
                // getRentalTerm by exact string.
                final String[] rentalTerms = {"Day", "Week", "Month"};
                final ArrayAdapter<String> rentalTermAdapter = new ArrayAdapter<>(getActivity(), R.layout.maintenance_spinner, rentalTerms);
                rentalTermAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                equipmentDetailRentalTermSpinner.setAdapter(rentalTermAdapter);
                equipmentDetailRentalTermSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        TextView textView = (TextView) adapterView.getChildAt(0);
                        if (textView != null) {
                            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(14);
                            if (isHistory) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            } else {
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
                            }
                            String selectedPosition = adapterView.getItemAtPosition(position).toString();
                            // The same equality guard as in the status spinner stops the redraw
                            // after a save from triggering another save.
                            if (!selectedPosition.equals(woEquipment.getRentalTerm())) {

                                fmpDatabase.SaveEquipmentRentalTerm(woEquipment.getUniqueID(), selectedPosition);
                                reDrawUpdatedEquipment();

                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                equipmentDetailRentalTermSpinner.setBackground(getResources().getDrawable(R.drawable.maintenance_round_low));
                equipmentDetailStatusSpinner.setSelected(false);
                // A stored term other than Day, Week or Month gives indexOf a result of -1.
                equipmentDetailRentalTermSpinner.setSelection(Arrays.asList(rentalTerms).indexOf(this.woEquipment.getRentalTerm()), true);

                equipmentDetailNumberValueTextView.setText(this.woEquipment.getEquipmentID());
                equipmentDetailDescriptionValueTextView.setText(this.woEquipment.getEquipmentDescription());
                equipmentDetailNotesValueTextView.setText(this.woEquipment.getNotes());
                equipmentDetailYearValueTextView.setText(this.woEquipment.getYearManufactured());
                equipmentDetailMakeValueTextView.setText(this.woEquipment.getMake());
                equipmentDetailModelValueTextView.setText(this.woEquipment.getModel());
                equipmentDetailVINValueTextView.setText(this.woEquipment.getVin());
                // The weight and meter values pass through String.valueOf, so they appear in
                // Java's default text form for their type.
                equipmentDetailWeightValueTextView.setText(String.valueOf(this.woEquipment.getWeight()));
                equipmentDetailStartingMeterValueTextView.setText(String.valueOf(this.woEquipment.getLastMeterReading()));
                // Splitting on whitespace keeps only the date part, so "2024-03-05 00:00:00"
                // becomes "2024-03-05". An empty stored value stays "", because splitting ""
                // yields a single empty element. The tag expiry and rental dates are trimmed the
                // same way, and the date pickers read this shown text back.
                equipmentDetailPurchaseValueTextView.setText(this.woEquipment.getPurchaseDate().split("\\s+")[0]);
                equipmentDetailTagValueTextView.setText(this.woEquipment.getTagNumber());
                equipmentDetailExpiresValueTextView.setText(this.woEquipment.getTagRenewalDate().split("\\s+")[0]);

                // The last location is stored as an ID, and the database turns it into the project
                // name shown here.
                final String projectName = fmpDatabase.PopulateProjectName(this.woEquipment.getLastLocation());

                equipmentDetailLastLocationValueTextView.setText(projectName);
                // Any nonzero rental flag counts as checked; the checkbox handler stores only 1 or
                // 0.
                equipmentDetailRentalCheckBox.setChecked((this.woEquipment.getRental() != 0) ? true : false);
                equipmentDetailRentalStartDateValueTextView.setText(this.woEquipment.getRentalStart().split("\\s+")[0]);
                String rentalEndDateFormatted = this.woEquipment.getRentalEnd().split("\\s+")[0];
                equipmentDetailRentalEndDateValueTextView.setText(rentalEndDateFormatted);
                // The end date is coloured only when one is shown. An empty value keeps the
                // default look.
                if (!"".equals(rentalEndDateFormatted)) {
                    // Today is cut back to midnight so the comparisons work by calendar day. An
                    // end date of today parses to midnight, is not before today, and so is not
                    // shown red.
                    Calendar today = Calendar.getInstance();
                    today.set(Calendar.HOUR_OF_DAY, 0);
                    today.set(Calendar.MINUTE, 0);
                    today.set(Calendar.SECOND, 0);
                    today.set(Calendar.MILLISECOND, 0);
                    try {
                        Calendar rentalEndDate = Calendar.getInstance();
                        // SimpleDateFormat.parse reads the leading yyyy-MM-dd and ignores any time
                        // text after it. Text it cannot parse lands in the catch, which blanks the
                        // shown end date.
                        rentalEndDate.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(this.woEquipment.getRentalEnd()));
                        if (rentalEndDate.before(today)) {
                            equipmentDetailRentalEndDateValueTextView.setBackgroundResource(R.drawable.maintenance_round_red_dark_bg);
                            equipmentDetailRentalEndDateValueTextView.setTextColor(Color.RED);
                        } else {
                            // Moving the end date back seven days tests whether the rental ends
                            // within the next week. Take today as June 1. An end of June 5 becomes
                            // May 29, which is before today, so the field turns yellow. An end of
                            // June 20 becomes June 13 and the field keeps its current look, since
                            // this branch has no else.
                            rentalEndDate.add(Calendar.DATE, -7);
                            if (rentalEndDate.before(today)) {
                                equipmentDetailRentalEndDateValueTextView.setBackgroundResource(R.drawable.maintenance_round_yellow_dark_bg);
                                equipmentDetailRentalEndDateValueTextView.setTextColor(Color.parseColor("#fdeb29"));
                            }
                        }
                    } catch (Exception error) {
                        equipmentDetailRentalEndDateValueTextView.setText("");
                    }
                }
                equipmentDetailRentalPriceValueTextView.setText(String.valueOf(this.woEquipment.getRentalRate()));
                equipmentDetailOwnershipCostValueTextView.setText(String.valueOf(this.woEquipment.getOwnershipCost()));
                equipmentDetailOperationalCostValueTextView.setText(String.valueOf(this.woEquipment.getOperationalCost()));
                equipmentDetailBillRateOneValueTextView.setText(String.valueOf(this.woEquipment.getBillingRate1()));
                equipmentDetailBillRateTwoValueTextView.setText(String.valueOf(this.woEquipment.getBillingRate2()));

                // The expiry and renew rows appear only when a tag number is shown. The renew row
                // can be hidden again further down when the license-status setting is off.
                if ("".equals(String.valueOf(equipmentDetailTagValueTextView.getText()))) {
                    equipmentDetailExpiresLinearLayout.setVisibility(View.GONE);
                    equipmentDetailRenewLinearLayout.setVisibility(View.GONE);
                } else {
                    equipmentDetailExpiresLinearLayout.setVisibility(View.VISIBLE);
                    equipmentDetailRenewLinearLayout.setVisibility(View.VISIBLE);
                }
                // The rental start, end, price and term rows follow the checkbox state read from
                // the stored flag.
                if (!equipmentDetailRentalCheckBox.isChecked()) {
                    equipmentRentalDataLinearLayout.setVisibility(View.GONE);
                } else {
                    equipmentRentalDataLinearLayout.setVisibility(View.VISIBLE);
                }

                // Click Listeners

                equipmentDetailRentalCheckBox.setOnClickListener(view -> {

                    Utility.Vibrate(getActivity());
                    // When the click listener runs, the checkbox has already toggled, so isChecked
                    // gives the new state, stored as 1 or 0. The redraw then shows or hides the
                    // rental rows to match.
                    fmpDatabase.SaveEquipmentRental(this.woEquipment.getUniqueID(), equipmentDetailRentalCheckBox.isChecked() ? 1 : 0);
                    reDrawUpdatedEquipment();

                });

                equipmentDetailDescriptionValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    // EditNotes gets a two-line header ("ID\ndescription"), the current value as
                    // "notes", and the unique ID as "id". The editor sends "id" back in its result
                    // so the launcher knows which row to save. The notes, make, model, VIN and tag
                    // handlers build the same extras.
                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), EditNotes.class);
                    intent.putExtra("title", "Update Equipment Description");
                    intent.putExtra("description", description);
                    intent.putExtra("notes", this.woEquipment.getEquipmentDescription());
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailDescriptionActivityResultLauncher.launch(intent);
                });
                equipmentDetailNotesValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), EditNotes.class);
                    intent.putExtra("title", "Update Equipment Notes");
                    intent.putExtra("description", description);
                    intent.putExtra("notes", this.woEquipment.getNotes());
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailNotesActivityResultLauncher.launch(intent);
                });
                equipmentDetailYearValueTextView.setOnClickListener(view -> {

                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    // The year opens the numeric keypad with hideDot true. The weight, meter and
                    // rental price handlers open the same screen with hideDot false, and all four
                    // send formatNumber false and hide the prev, next and dash keys.
                    Intent intent = new Intent(getActivity(), NumericKeypadEntry.class);
                    intent.putExtra("title", "Update Equipment Year");
                    intent.putExtra("description", description);
                    // The current value is sent as text, and the keypad returns it under the same
                    // "numberToEdit" key that the year launcher reads.
                    intent.putExtra("numberToEdit", String.valueOf(this.woEquipment.getYearManufactured()));
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("formatNumber", false);
                    intent.putExtra("hidePrev", true);
                    intent.putExtra("hideNext", true);
                    intent.putExtra("hideDot", true);
                    intent.putExtra("hideDash", true);
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailYearActivityResultLauncher.launch(intent);
                });
                equipmentDetailMakeValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), EditNotes.class);
                    intent.putExtra("title", "Update Equipment Make");
                    intent.putExtra("description", description);
                    intent.putExtra("notes", this.woEquipment.getMake());
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailMakeActivityResultLauncher.launch(intent);
                });
                equipmentDetailModelValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), EditNotes.class);
                    intent.putExtra("title", "Update Equipment Model");
                    intent.putExtra("description", description);
                    intent.putExtra("notes", this.woEquipment.getModel());
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailModelActivityResultLauncher.launch(intent);
                });
                equipmentDetailVINValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), EditNotes.class);
                    intent.putExtra("title", "Update Equipment VIN Number");
                    intent.putExtra("description", description);
                    intent.putExtra("notes", this.woEquipment.getVin());
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailVINActivityResultLauncher.launch(intent);
                });
                equipmentDetailWeightValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), NumericKeypadEntry.class);
                    intent.putExtra("title", "Update Equipment Weight");
                    intent.putExtra("description", description);
                    intent.putExtra("numberToEdit", String.valueOf(this.woEquipment.getWeight()));
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("formatNumber", false);
                    intent.putExtra("hidePrev", true);
                    intent.putExtra("hideNext", true);
                    intent.putExtra("hideDot", false);
                    intent.putExtra("hideDash", true);
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailWeightActivityResultLauncher.launch(intent);
                });
                equipmentDetailStartingMeterValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), NumericKeypadEntry.class);
                    intent.putExtra("title", "Update Equipment Starting Meter");
                    intent.putExtra("description", description);
                    intent.putExtra("numberToEdit", String.valueOf(this.woEquipment.getLastMeterReading()));
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("formatNumber", false);
                    intent.putExtra("hidePrev", true);
                    intent.putExtra("hideNext", true);
                    intent.putExtra("hideDot", false);
                    intent.putExtra("hideDash", true);
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailStartingMeterActivityResultLauncher.launch(intent);
                });
                equipmentDetailTagValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), EditNotes.class);
                    intent.putExtra("title", "Update Equipment Tag Number");
                    intent.putExtra("description", description);
                    intent.putExtra("notes", this.woEquipment.getTagNumber());
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailTagActivityResultLauncher.launch(intent);
                });
                equipmentDetailRentalPriceValueTextView.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    String description = String.format("%s\n%s", this.woEquipment.getEquipmentID(), this.woEquipment.getEquipmentDescription());
                    Intent intent = new Intent(getActivity(), NumericKeypadEntry.class);
                    intent.putExtra("title", "Update Equipment Rental Price");
                    intent.putExtra("description", description);
                    intent.putExtra("numberToEdit", String.valueOf(this.woEquipment.getRentalRate()));
                    intent.putExtra("id", this.woEquipment.getUniqueID());
                    intent.putExtra("formatNumber", false);
                    intent.putExtra("hidePrev", true);
                    intent.putExtra("hideNext", true);
                    intent.putExtra("hideDot", false);
                    intent.putExtra("hideDash", true);
                    intent.putExtra("isMaintenance", true);
                    equipmentDetailRentalPriceActivityResultLauncher.launch(intent);
                });

                // Every date save goes through this formatter, which writes zero-padded
                // year-month-day. A picked March 5 2024 becomes "2024-03-05". The ISO pattern
                // below accepts that form, so reopening a picker starts on the saved date.
                final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Matches month/day/year with or without leading zeros, for years 1900 to 2099,
                // such as "3/5/2024" or "12/31/2023".
                final Pattern datePatternUS = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)");
                // Matches year-month-day for years 1900 to 2999, with month and day written with
                // or without leading zeros, such as "2024-3-5" or "2024-03-05".
                final Pattern datePatternISO = Pattern.compile("(19[0-9]{2}|2[0-9]{3})[-]([1-9]|0[1-9]|1[012])[-]([123]0|[012][1-9]|31|[1-9])");

                // This company setting controls both the renew button and the expiry colouring.
                // When it is off, the renew row is hidden and the expiry keeps its plain look.
                boolean canMechanicsLicenseStatus = Utility.CompanySettings(getActivity()).getBoolean("canMechanicsLicenseStatus", false);

                if (canMechanicsLicenseStatus) {
                    // Renewing moves the tag expiry date one year forward
                    equipmentDetailRenewButton.setOnClickListener(view -> {
                        Utility.Vibrate(getActivity());

                        // Starts from today's date parts. If the shown expiry matches neither
                        // pattern, for example when it is empty, the renewal becomes one year from
                        // today.
                        Calendar tagExpiresDate = Calendar.getInstance();
                        int month = tagExpiresDate.get(Calendar.MONTH);
                        int day = tagExpiresDate.get(Calendar.DAY_OF_MONTH);
                        int year = tagExpiresDate.get(Calendar.YEAR);

                        if (datePatternUS.matcher(equipmentDetailExpiresValueTextView.getText().toString()).matches()) {
                            // The parts split at "/" read M/d/yyyy. The month is reduced by one
                            // because Calendar months start at 0, so a stored 12 becomes 11.
                            month = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[0]) - 1;
                            day = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[1]);
                            year = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[2]);
                        } else if (datePatternISO.matcher(equipmentDetailExpiresValueTextView.getText().toString()).matches()) {
                            // The parts split at "-" read yyyy-M-d, with the
                            // same zero-based month conversion.
                            month = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[1]) - 1;
                            day = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[2]);
                            year = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[0]);
                        }

                        // Two worked cases. "12/31/2023" gives month 11, day 31 and year 2023;
                        // after the increment, the saved value is "2024-12-31". "2024-03-05" takes
                        // the ISO branch and is saved as "2025-03-05".
                        year++;
                        tagExpiresDate.set(Calendar.YEAR, year);
                        tagExpiresDate.set(Calendar.DAY_OF_MONTH, day);
                        tagExpiresDate.set(Calendar.MONTH, month);

                        // The new date is stored as year-month-day, and the redraw shows it and
                        // applies the colouring again.
                        fmpDatabase.SaveEquipmentTagRenewalDate(this.woEquipment.getUniqueID(), dateFormatter.format(tagExpiresDate.getTime()));
                        reDrawUpdatedEquipment();
                    });

                    // Uses the same day-based comparison as the rental end date, but with a 30-day
                    // warning and an else branch that resets the field to the normal background
                    // and white text. With today as June 1, an expiry of June 20 becomes May 21
                    // and turns yellow, while July 15 becomes June 15 and stays normal.
                    if (!"".equals(this.woEquipment.getTagRenewalDate().split("\\s+")[0])) {
                        Calendar today = Calendar.getInstance();
                        today.set(Calendar.HOUR_OF_DAY, 0);
                        today.set(Calendar.MINUTE, 0);
                        today.set(Calendar.SECOND, 0);
                        today.set(Calendar.MILLISECOND, 0);
                        try {
                            Calendar tagDate = Calendar.getInstance();
                            tagDate.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(this.woEquipment.getTagRenewalDate()));
                            if (tagDate.before(today)) {
                                equipmentDetailExpiresValueTextView.setBackgroundResource(R.drawable.maintenance_round_red_dark_bg);
                                equipmentDetailExpiresValueTextView.setTextColor(Color.RED);
                            } else {
                                tagDate.add(Calendar.DATE, -30);
                                if (tagDate.before(today)) {
                                    equipmentDetailExpiresValueTextView.setBackgroundResource(R.drawable.maintenance_round_yellow_dark_bg);
                                    equipmentDetailExpiresValueTextView.setTextColor(Color.parseColor("#fdeb29"));
                                } else {
                                    equipmentDetailExpiresValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
                                    equipmentDetailExpiresValueTextView.setTextColor(Color.WHITE);
                                }
                            }
                        } catch (Exception error) {
                            equipmentDetailExpiresValueTextView.setText("");
                        }
                    }

                } else {
                    // This overrides the VISIBLE set earlier when a tag number exists, so without
                    // the setting the renew row never shows.
                    equipmentDetailRenewLinearLayout.setVisibility(View.GONE);
                }

                // Opens a date picker on the purchase date currently shown. Choosing a date stores
                // it as year-month-day and redraws the form.
                equipmentDetailPurchaseValueTextView.setOnClickListener(view -> {
                    final Calendar purchaseDate = Calendar.getInstance();
                    DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
                        // The save runs only while the picker view is shown. A callback that
                        // arrives when the picker is not shown does nothing.
                        if (!datePicker.isShown()) {
                            return;
                        }
                        // DatePickerDialog months start at 0, the same as Calendar's, so the month
                        // passes straight through. The formatter then writes it one-based, so
                        // month 2 becomes "03".
                        purchaseDate.set(Calendar.YEAR, year);
                        purchaseDate.set(Calendar.DAY_OF_MONTH, day);
                        purchaseDate.set(Calendar.MONTH, month);

                        fmpDatabase.SaveEquipmentPurchase(this.woEquipment.getUniqueID(), dateFormatter.format(purchaseDate.getTime()));
                        reDrawUpdatedEquipment();
                    };

                    DatePickerDialog datePickerDialog;

                    // The picker opens on the date currently shown, read the same way as
                    // the renew button.
                    if (datePatternUS.matcher(equipmentDetailPurchaseValueTextView.getText().toString()).matches()) {
                        int month = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("/")[0]) - 1;
                        int day = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("/")[1]);
                        int year = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("/")[2]);
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
                    } else if (datePatternISO.matcher(equipmentDetailPurchaseValueTextView.getText().toString()).matches()) {
                        int month = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("-")[1]) - 1;
                        int day = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("-")[2]);
                        int year = Integer.parseInt(equipmentDetailPurchaseValueTextView.getText().toString().split("-")[0]);
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
                    } else {
                        // When neither pattern matches, as with empty text, the picker opens on
                        // today, taken from the fresh Calendar.
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, purchaseDate.get(Calendar.YEAR), purchaseDate.get(Calendar.MONTH), purchaseDate.get(Calendar.DAY_OF_MONTH));
                    }

                    // An empty handler is enough to make a "Today" button exist. Its real handler
                    // is attached after show(), because getButton returns the button only once the
                    // dialog has been shown.
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Today", (dialogInterface, i) -> {

                    });
                    datePickerDialog.show();

                    final DatePickerDialog finalDate = datePickerDialog;
                    Button btnNeutral = (Button) datePickerDialog.getButton(DatePickerDialog.BUTTON_NEUTRAL);
                    // This replaces the button's own click listener, so pressing Today does not
                    // close the dialog. The user sees the picker jump to today and still has to
                    // confirm with the positive button.
                    btnNeutral.setOnClickListener(nView -> {
                        final Calendar today = Calendar.getInstance();
                        // updateDate only moves the picker to today's year, zero-based month and
                        // day. Nothing is saved until dateSetListener runs.
                        finalDate.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    });
                });

                // Follows the same flow as the purchase date but saves through
                // SaveEquipmentTagRenewalDate, the same call the renew button uses.
                equipmentDetailExpiresValueTextView.setOnClickListener(view -> {
                    final Calendar tagExpiresDate = Calendar.getInstance();
                    DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
                        if (!datePicker.isShown()) {
                            return;
                        }
                        tagExpiresDate.set(Calendar.YEAR, year);
                        tagExpiresDate.set(Calendar.DAY_OF_MONTH, day);
                        tagExpiresDate.set(Calendar.MONTH, month);

                        fmpDatabase.SaveEquipmentTagRenewalDate(this.woEquipment.getUniqueID(), dateFormatter.format(tagExpiresDate.getTime()));
                        reDrawUpdatedEquipment();
                    };

                    DatePickerDialog datePickerDialog;

                    if (datePatternUS.matcher(equipmentDetailExpiresValueTextView.getText().toString()).matches()) {
                        int month = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[0]) - 1;
                        int day = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[1]);
                        int year = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("/")[2]);
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
                    } else if (datePatternISO.matcher(equipmentDetailExpiresValueTextView.getText().toString()).matches()) {
                        int month = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[1]) - 1;
                        int day = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[2]);
                        int year = Integer.parseInt(equipmentDetailExpiresValueTextView.getText().toString().split("-")[0]);
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, tagExpiresDate.get(Calendar.YEAR), tagExpiresDate.get(Calendar.MONTH), tagExpiresDate.get(Calendar.DAY_OF_MONTH));
                    }
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Today", (dialogInterface, i) -> {

                    });
                    datePickerDialog.show();

                    final DatePickerDialog finalDate = datePickerDialog;
                    Button btnNeutral = (Button) datePickerDialog.getButton(DatePickerDialog.BUTTON_NEUTRAL);
                    btnNeutral.setOnClickListener(nView -> {
                        final Calendar today = Calendar.getInstance();
                        finalDate.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    });

                });

                // Follows the same flow as the purchase date and stores the chosen day as the
                // rental start.
                equipmentDetailRentalStartDateValueTextView.setOnClickListener(view -> {
                    final Calendar rentalStartDate = Calendar.getInstance();
                    DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
                        if (!datePicker.isShown()) {
                            return;
                        }
                        rentalStartDate.set(Calendar.YEAR, year);
                        rentalStartDate.set(Calendar.DAY_OF_MONTH, day);
                        rentalStartDate.set(Calendar.MONTH, month);
                        fmpDatabase.SaveEquipmentRentalStartDate(this.woEquipment.getUniqueID(), dateFormatter.format(rentalStartDate.getTime()));
                        reDrawUpdatedEquipment();
                    };

                    DatePickerDialog datePickerDialog;

                    if (datePatternUS.matcher(equipmentDetailRentalStartDateValueTextView.getText().toString()).matches()) {
                        int month = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("/")[0]) - 1;
                        int day = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("/")[1]);
                        int year = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("/")[2]);
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
                    } else if (datePatternISO.matcher(equipmentDetailRentalStartDateValueTextView.getText().toString()).matches()) {
                        int month = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("-")[1]) - 1;
                        int day = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("-")[2]);
                        int year = Integer.parseInt(equipmentDetailRentalStartDateValueTextView.getText().toString().split("-")[0]);
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, rentalStartDate.get(Calendar.YEAR), rentalStartDate.get(Calendar.MONTH), rentalStartDate.get(Calendar.DAY_OF_MONTH));
                    }
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Today", (dialogInterface, i) -> {

                    });
                    datePickerDialog.show();

                    final DatePickerDialog finalDate = datePickerDialog;
                    Button btnNeutral = (Button) datePickerDialog.getButton(DatePickerDialog.BUTTON_NEUTRAL);
                    btnNeutral.setOnClickListener(nView -> {
                        final Calendar today = Calendar.getInstance();
                        finalDate.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    });

                });

                // Follows the same flow again, storing the rental end. The redraw then colours the
                // end date under the seven-day rule.
                equipmentDetailRentalEndDateValueTextView.setOnClickListener(view -> {
                    final Calendar rentalEndDate = Calendar.getInstance();
                    DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
                        if (!datePicker.isShown()) {
                            return;
                        }
                        rentalEndDate.set(Calendar.YEAR, year);
                        rentalEndDate.set(Calendar.DAY_OF_MONTH, day);
                        rentalEndDate.set(Calendar.MONTH, month);
                        fmpDatabase.SaveEquipmentRentalEndDate(this.woEquipment.getUniqueID(), dateFormatter.format(rentalEndDate.getTime()));
                        reDrawUpdatedEquipment();
                    };

                    DatePickerDialog datePickerDialog;

                    if (datePatternUS.matcher(equipmentDetailRentalEndDateValueTextView.getText().toString()).matches()) {
                        int month = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("/")[0]) - 1;
                        int day = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("/")[1]);
                        int year = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("/")[2]);
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
                    } else if (datePatternISO.matcher(equipmentDetailRentalEndDateValueTextView.getText().toString()).matches()) {
                        int month = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("-")[1]) - 1;
                        int day = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("-")[2]);
                        int year = Integer.parseInt(equipmentDetailRentalEndDateValueTextView.getText().toString().split("-")[0]);
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, rentalEndDate.get(Calendar.YEAR), rentalEndDate.get(Calendar.MONTH), rentalEndDate.get(Calendar.DAY_OF_MONTH));
                    }

                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Today", (dialogInterface, i) -> {

                    });
                    datePickerDialog.show();

                    final DatePickerDialog finalDate = datePickerDialog;
                    Button btnNeutral = (Button) datePickerDialog.getButton(DatePickerDialog.BUTTON_NEUTRAL);
                    btnNeutral.setOnClickListener(nView -> {
                        final Calendar today = Calendar.getInstance();
                        finalDate.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    });
                });
            }

            // The form becomes read-only for history work orders, or when this company setting is
            // false or missing. This block runs even when woEquipment is null.
            boolean canMechanicsEquipmentDetail = Utility.CompanySettings(getActivity()).getBoolean("canMechanicsEquipmentDetail", false);

            if (isHistory || !canMechanicsEquipmentDetail) {

                // Disabled views do not deliver clicks, so the edit handlers attached above stay
                // in place but cannot fire.
                equipmentDetailNumberValueTextView.setEnabled(false);
                equipmentDetailDescriptionValueTextView .setEnabled(false);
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
                equipmentDetailRenewButton.setEnabled(false);
                equipmentDetailRentalCheckBox.setEnabled(false);

                // The ownership cost, operational cost and both bill rates are missing from these
                // lists and keep their inflated look.
                equipmentDetailNumberValueTextView .setBackgroundResource(R.drawable.maintenance_round_disabled);
                equipmentDetailDescriptionValueTextView .setBackgroundResource(R.drawable.maintenance_round_disabled);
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
                equipmentDetailRentalEndDateValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
                equipmentDetailRentalPriceValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
                equipmentDetailEquipmentClassValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
                equipmentDetailLastLocationValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
                equipmentDetailRentedFromValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
                equipmentDetailStatusSpinner.setBackgroundResource(R.drawable.maintenance_round_disabled);
                equipmentDetailRentalTermSpinner.setBackgroundResource(R.drawable.maintenance_round_disabled);

                equipmentDetailNumberValueTextView .setTextColor(Color.WHITE);
                equipmentDetailDescriptionValueTextView .setTextColor(Color.WHITE);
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
                // The arrow icons are removed from the class and vendor fields here. The spinners'
                // selected views get their arrow from onItemSelected, which checks isHistory
                // alone.
                equipmentDetailEquipmentClassValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                equipmentDetailRentedFromValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        catch (Exception error) {
            // Any exception thrown while filling or wiring the form ends up here, and the views
            // drawn so far stay as they are.
            Utility.HandleException(getActivity(), error, "drawing equipment detail", true);
        }
    }

    /**
     * Reloads the work order by its mwo_id first, then loads the equipment from that reloaded work
     * order's eq_id, so an eq_id changed elsewhere is picked up. It then runs Draw.
     * requireActivity throws if the fragment is no longer attached.
     */
    public void reDrawUpdatedEquipment() {
        FMPDatabase fmpDatabase = new FMPDatabase(requireActivity());
        this.workOrder = fmpDatabase.GetMaintenanceWorkOrder(workOrder.getMwo_id());
        this.woEquipment = fmpDatabase.PopulateWorkOrderEquipment(workOrder.getEq_id());
        Draw();
    }

    /**
     * These view references are found again on every Draw and are null before the first one.
     */
    TextView equipmentDetailNumberValueTextView;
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
    TextView equipmentDetailRentalStartDateValueTextView;
    TextView equipmentDetailRentalEndDateValueTextView;
    TextView equipmentDetailRentalPriceValueTextView;
    TextView equipmentDetailOwnershipCostValueTextView;
    TextView equipmentDetailOperationalCostValueTextView;
    TextView equipmentDetailBillRateOneValueTextView;
    TextView equipmentDetailBillRateTwoValueTextView;

    TextView equipmentDetailEquipmentClassValueTextView;
    Spinner equipmentDetailStatusSpinner;
    TextView equipmentDetailLastLocationValueTextView;
    TextView equipmentDetailRentedFromValueTextView;
    Spinner equipmentDetailRentalTermSpinner;

    Button equipmentDetailRenewButton;
    CheckBox equipmentDetailRentalCheckBox;

    /**
     * Each launcher is assigned once in onCreate and pairs one editor screen with one save call.
     */
    ActivityResultLauncher<Intent> equipmentDetailDescriptionActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailNotesActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailYearActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailMakeActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailModelActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailVINActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailWeightActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailStartingMeterActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailTagActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailRentalPriceActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailEquipmentClassActivityResultLauncher;
    ActivityResultLauncher<Intent> equipmentDetailRentalCompanyActivityResultLauncher;

    /**
     * These row containers are shown or hidden by Draw according to the tag text, the rental flag
     * and the license-status setting.
     */
    LinearLayout equipmentDetailExpiresLinearLayout;
    LinearLayout equipmentDetailRenewLinearLayout;
    LinearLayout equipmentRentalDataLinearLayout;
}
