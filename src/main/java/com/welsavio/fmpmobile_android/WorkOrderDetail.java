/*
 * Shows one maintenance work order as an editable detail screen inside a fragment and writes each
 * accepted edit to the local FMPDatabase. onCreate takes the work order from the constructor or
 * the host intent, reads the employee id and the assignee label from settings, and registers one
 * result launcher per editor screen. Each resume calls reDrawUpdatedWorkOrder, which reloads the
 * row by its mwo_id and runs Draw to look up the views, fill them and attach listeners;
 * drawCompleted then enables or greys out the fields. A tap opens a selector, keypad or notes
 * screen through its launcher, and the matching callback saves the returned value and redraws.
 * Equipment and assignment changes instead finish the host activity with a result that carries
 * mwo_id.
 */
package com.welsavio.fmpmobile_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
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
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class WorkOrderDetail extends Fragment {

    /**
     * The work order on screen. Draw and every listener read this field when they run rather than
     * a captured copy, so reDrawUpdatedWorkOrder replacing it is enough for later taps and
     * callbacks to see fresh values.
     */
    private WorkOrder workOrder;
    /**
     * History mode. Together with a Completed status it makes drawCompleted grey out the fields,
     * and it makes the status spinner ask before reopening instead of saving directly. The reopen
     * path sets it back to false after the status is written.
     */
    private boolean isHistory;

    /**
     * One launcher per screen this fragment opens. All are registered in onCreate; most callbacks
     * read the returned extras, store the value through FMPDatabase and then call
     * reDrawUpdatedWorkOrder.
     */
    ActivityResultLauncher<Intent> addNewMaintenanceItemActivityResultLauncher;
    ActivityResultLauncher<Intent> addNewMaintenanceItemFromEquipmentActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderEquipmentActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderItemActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderNotesActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderBeginMeterHoursActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderEndMeterHoursActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderVendorActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderAdditionalMechanicsResultLauncher;
    ActivityResultLauncher<Intent> workOrderWarrantyActivityResultLauncher;
    ActivityResultLauncher<Intent> newWarrantyActivityResultLauncher;

    /**
     * Employee id read from global settings in onCreate, empty when the setting is missing. Draw
     * turns it into foremanUniqueID, and the assign-to-self action and the additional-mechanics
     * picker also use it directly.
     */
    private String _foremanID = "";
    /**
     * Unique id of the current user, looked up again from _foremanID on every Draw. It is the
     * first argument of each FMPDatabase setter here, and it is compared with the work order's
     * emp_id to decide whether un-assign is offered and whether the assignee field shows its icon.
     */
    private String foremanUniqueID = "";
    /**
     * Company-specific caption for the assignee row, 'Assigned To' when the setting is absent;
     * Draw shows it with a trailing colon.
     */
    private String assignedToLabel;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay; the work order then comes from the intent in onCreate.
     */
    public WorkOrderDetail() {}

    /**
     * The no-argument constructor leaves workOrder null until onCreate takes it from the screen's
     * intent. reDrawUpdatedWorkOrder runs on every resume and reads workOrder.getMwo_id().
     */
    public WorkOrderDetail(WorkOrder workOrder, boolean isHistory) {
        this.workOrder = workOrder;
        this.isHistory = isHistory;
    }

    /**
     * Result code returned with an mwo_id extra after an equipment change, so the caller can tell
     * it apart from the RESULT_OK results of assign and un-assign. Activity.RESULT_OK is -1, so
     * this value cannot collide with it.
     */
    private final int RELOAD_WORK_ORDER = 123456789;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only when no work order was supplied is the intent read; 'isHistory' falls back to false
        // when that extra is absent.
        if (workOrder == null) {
            workOrder = requireActivity().getIntent().getParcelableExtra("workOrder");
            isHistory = requireActivity().getIntent().getBooleanExtra("isHistory", false);
        }

        // The employee id and the assignee label are read once here, while Draw reads the company
        // feature flags again on every redraw.
        SharedPreferences settings = Utility.GlobalSettings(requireActivity());
        SharedPreferences company_settings = Utility.CompanySettings(requireActivity());

        _foremanID = settings.getString("EmployeeID", "");
        assignedToLabel = String.format("%s", company_settings.getString("MaintenanceMechanicLabel", "Assigned To"));

        // registerForActivityResult must be called before the fragment is started, which is why
        // every launcher is set up in onCreate and never in Draw. This first one handles the
        // equipment selector: the returned selection text is mapped to an equipment unique id and
        // class, an item id for the new equipment is chosen, and nothing is saved until the user
        // confirms.
        workOrderEquipmentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // A RESULT_OK reply is expected to carry data; only its extras bundle is
                    // null-checked, and a missing bundle or id leaves the work order unchanged.
                    Bundle bundle = result.getData().getExtras();
                    if (bundle != null) {
                        final String id = bundle.getString("id");
                        final String selectedItem = bundle.getString("selectedItem");
                        if (id != null) {
                            FMPDatabase fmp = new FMPDatabase(getActivity());

                            fmp.GetMaintenanceWorkOrder(id);

                            // The selector returns display text, so it is mapped back to an
                            // equipment unique id before its class and item lists can be looked
                            // up.
                            String equipmentUniqueID = fmp.GetEquipmentUniqueIDFromMaintenanceSelect(selectedItem);

                            String equipmentClassID = fmp.GetEquipmentClassID(equipmentUniqueID);

                            // Class of the equipment currently on the work order. Comparing it
                            // with the new class decides both whether the current item can be kept
                            // and whether the dialog warns about a reset.
                            String originalEquipmentClassID = fmp.GetEquipmentClassID(workOrder.getEq_id());

                            // PopulateWorkOrderItemsLists returns two parallel arrays: item ids at
                            // index 0 and display names at index 1.
                            Object[] workOrderItemsLists = fmp.PopulateWorkOrderItemsLists(equipmentUniqueID);

                            String[] workOrderItemIDs = (String[]) workOrderItemsLists[0];
                            String[] workOrderItems = (String[]) workOrderItemsLists[1];

                            // An empty mit_id is later read by the confirm handler as the signal
                            // to route the user to adding a new maintenance item. Example: same
                            // class, new ids [a, b] and current item b keeps b; a different class
                            // gives a; empty lists leave it empty.
                            String mit_id = "";
                            if ((workOrderItemIDs != null && workOrderItemIDs.length != 0) && (workOrderItems != null && workOrderItems.length != 0)) {
                                // Within the same equipment class the current item is kept when the
                                // new equipment's list contains it. Otherwise the first id in that
                                // list is used. It stays empty when either list is null or empty.
                                if (equipmentClassID != null && equipmentClassID.equals(originalEquipmentClassID)
                                        && Arrays.asList(workOrderItemIDs).contains(workOrder.getMit_id())) {
                                    mit_id = workOrder.getMit_id();
                                } else {
                                    mit_id = workOrderItemIDs[0];
                                }
                            }

                            // A missing or empty class stops the change: only an information
                            // dialog is shown and nothing is saved.
                            if (equipmentClassID == null || "".equals(equipmentClassID)) {

                                @SuppressLint("StringFormatMatches") final String message = String.format("No Equipment Class assigned to %s. Please contact your administrator.",
                                    selectedItem);
                                // Launcher callbacks arrive on the UI thread, and runOnUiThread
                                // runs the block at once there, so the dialog appears immediately.
                                requireActivity().runOnUiThread(() ->
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("No Equipment Class assigned")
                                                .setMessage(message)
                                                .setPositiveButton("Okay", null)
                                                .show()
                                );
                            } else {
                                String classChange = "";
                                // Only a class change resets the selected item, so only then is
                                // the user warned about it.
                                if (!equipmentClassID.equals(originalEquipmentClassID)) {
                                    classChange = " The new equipment is part of a different Equipment Class, and will reset the selected Work Order Item.";
                                }
                                // classChange is either empty or starts with a space, so the
                                // question reads correctly with or without the class warning
                                // appended.
                                @SuppressLint("StringFormatMatches") final String message = String.format("Are you sure you want to change the assigned equipment for Work Order %d?%s",
                                    workOrder.getWorkOrderNumber(),
                                    classChange);
                                String finalEquipmentClassID1 = equipmentClassID;
                                // mit_id is reassigned above, so the dialog lambdas need this
                                // effectively final copy.
                                String finalMit_id = mit_id;
                                requireActivity().runOnUiThread(() ->
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("Change equipment for Work Order?")
                                                .setMessage(message)
                                                .setPositiveButton("Okay", (dialogInterface, i) -> new Thread() {
                                                    @SuppressLint("StringFormatMatches")
                                                    public void run() {
                                                        // Looper.prepare gives the worker thread a message
                                                        // queue, which Android requires before code running
                                                        // on it can create a Handler, for example to build a
                                                        // Toast.
                                                        Looper.prepare();

                                                        try {
                                                            // The whole job, database write included, is posted
                                                            // back to the UI thread, so the worker thread only
                                                            // hands it over.
                                                            requireActivity().runOnUiThread(() -> {
                                                                // No item could be chosen for the new equipment, so
                                                                // nothing is saved here; the add-new-item path saves
                                                                // equipment and item together once an item exists.
                                                                if ("".equals(finalMit_id)) {
                                                                    addNewMaintenanceItemFromEquipmentSelect(equipmentUniqueID, finalEquipmentClassID1);
                                                                } else {
                                                                    // Equipment and item are written together in one
                                                                    // call; the host activity is then finished with
                                                                    // RELOAD_WORK_ORDER and the mwo_id instead of
                                                                    // redrawing in place.
                                                                    fmp.SetWorkOrderEquipmentUniqueID(foremanUniqueID, id, equipmentUniqueID, finalMit_id);
                                                                    Intent intent = new Intent();
                                                                    intent.putExtra("mwo_id", workOrder.getMwo_id());
                                                                    getActivity().setResult(RELOAD_WORK_ORDER, intent);
                                                                    getActivity().finish();
                                                                }

                                                            });
                                                        } catch (Exception error) {
                                                            // Only exceptions thrown on the worker thread before
                                                            // the hand-off are caught here; anything thrown
                                                            // inside the posted block happens on the UI thread,
                                                            // outside this try.
                                                            Utility.HandleException(getActivity(), error, "changing work order equipment", true);
                                                        }
                                                    }
                                                }.start())
                                                .setNegativeButton("Cancel", null)
                                                .show()
                                );
                            }
                        }
                    }
                }
            }
        );

        // Work item selector result: the returned selection is saved as the item of the work order
        // named by 'id', which is the mwo_id the listener sent, then the screen reloads.
        workOrderItemActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Bundle bundle = result.getData().getExtras();
                    if (bundle != null) {
                        final String id = bundle.getString("id");
                        final String selectedItem = bundle.getString("selectedItem");
                        FMPDatabase fmp = new FMPDatabase(getActivity());
                        fmp.SetWorkOrderItemID(foremanUniqueID, id, selectedItem);

                        reDrawUpdatedWorkOrder();
                    }
                }
            }
        );

        // Notes editor result: the edited text comes back under 'notes' and the work order id
        // under 'id', the same keys the notes listener sent.
        workOrderNotesActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Bundle bundle = result.getData().getExtras();
                    if (bundle != null) {
                        final String id = bundle.getString("id");
                        final String notes = bundle.getString("notes");
                        FMPDatabase fmp = new FMPDatabase(getActivity());
                        fmp.SetWorkOrderNotes(foremanUniqueID, id, notes);

                        reDrawUpdatedWorkOrder();
                    }
                }
            }
        );

        // The keypad returns the begin reading as text under 'numberToEdit', the key the listener
        // used to send the old value, and it is passed on as text.
        workOrderBeginMeterHoursActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Bundle bundle = result.getData().getExtras();
                    if (bundle != null) {
                        final String id = bundle.getString("id");
                        final String number = bundle.getString("numberToEdit");
                        FMPDatabase fmp = new FMPDatabase(getActivity());
                        fmp.SetWorkOrderBeginMeterHours(foremanUniqueID, id, number);

                        reDrawUpdatedWorkOrder();
                    }
                }
            }
        );

        // Same flow as the begin-hours callback, but the value is stored as the end reading.
        workOrderEndMeterHoursActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Bundle bundle = result.getData().getExtras();
                    if (bundle != null) {
                        final String id = bundle.getString("id");
                        final String number = bundle.getString("numberToEdit");
                        FMPDatabase fmp = new FMPDatabase(getActivity());
                        fmp.SetWorkOrderEndMeterHours(foremanUniqueID, id, number);

                        reDrawUpdatedWorkOrder();
                    }
                }
            }
        );

        // The vendor selector returns display text, possibly the blank first entry Draw prepends,
        // and GetVendorIDFromMaintenanceSelect maps it to a vendor id before saving.
        workOrderVendorActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Bundle bundle = result.getData().getExtras();
                    if (bundle != null) {
                        final String id = bundle.getString("id");
                        final String selectedItem = bundle.getString("selectedItem");
                        FMPDatabase fmp = new FMPDatabase(getActivity());

                        String vendorID = fmp.GetVendorIDFromMaintenanceSelect(selectedItem);

                        fmp.SetWorkOrderVendorID(foremanUniqueID, id, vendorID);

                        reDrawUpdatedWorkOrder();
                    }
                }
            }
        );

        // No result handling here: when the picker closes the host resumes, and the onResume
        // redraw re-reads the additional mechanics list.
        workOrderAdditionalMechanicsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {}
        );

        // Warranty selector result: the returned selection is saved as the warranty of the work
        // order named by 'id', then the screen reloads.
        workOrderWarrantyActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Bundle bundle = result.getData().getExtras();
                    if (bundle != null) {
                        final String id = bundle.getString("id");
                        final String selectedItem = bundle.getString("selectedItem");
                        FMPDatabase fmp = new FMPDatabase(getActivity());
                        fmp.SetWorkOrderWarrantyID(foremanUniqueID, id, selectedItem);

                        reDrawUpdatedWorkOrder();
                    }
                }
            }
        );

        // Nothing is read from this reply; RESULT_OK only triggers a redraw.
        newWarrantyActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    reDrawUpdatedWorkOrder();
                }
            }
        );

        // Result of the Add New Maintenance Item button: the new item id arrives under 'mit_id'
        // and is set on the work order named by 'mwo_id'.
        addNewMaintenanceItemActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Bundle bundle = result.getData().getExtras();
                        if (bundle != null) {
                            final String mwo_id = bundle.getString("mwo_id");
                            final String mit_id = bundle.getString("mit_id");
                            FMPDatabase fmp = new FMPDatabase(getActivity());
                            fmp.SetWorkOrderItemID(foremanUniqueID, mwo_id, mit_id);

                            reDrawUpdatedWorkOrder();
                        }
                    }
                }
        );

        // Result of adding an item after an equipment change that found no items: equipment and
        // new item are saved together and the screen redraws in place, unlike the direct path in
        // the equipment callback, which finishes the activity.
        addNewMaintenanceItemFromEquipmentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Bundle bundle = result.getData().getExtras();
                        if (bundle != null) {
                            final String mwo_id = bundle.getString("mwo_id");
                            final String mit_id = bundle.getString("mit_id");
                            final String equipmentUniqueID = bundle.getString("equipmentUniqueID");
                            FMPDatabase fmp = new FMPDatabase(getActivity());
                            fmp.SetWorkOrderEquipmentUniqueID(foremanUniqueID, mwo_id, equipmentUniqueID, mit_id);

                            reDrawUpdatedWorkOrder();
                        }
                    }
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up writes made while an editor screen was in front, and
        // rebinds all views, since Draw is the only place they are looked up.
        reDrawUpdatedWorkOrder();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Only inflates the layout; Draw finds the views later through the activity, which works
        // because the fragment's view is attached by the time onResume runs.
        View view = inflater.inflate(R.layout.workorderdetail, group, false);

        return view;
    }

    /**
     * View references refilled by every Draw call and read by drawCompleted, so drawCompleted has
     * to run after Draw has set them.
     */
    private TextView workOrderEquipmentValueTextView;
    private TextView workOrderDetailAssignedToTextView;
    private TextView workOrderItemValueTextView;
    private Spinner workOrderDetailPrioritySpinner;
    private Spinner workOrderDetailStatusSpinner;
    private TextView workOrderDetailAssignedToValueTextView;
    private TextView workOrderDetailAdditionalMechanicsValueTextView;
    private LinearLayout workOrderDetailAdditionalMechanicsLinearLayout;
    private Button workOrderDetailAssignedToMeButton;
    private TextView workOrderDetailVendorValueTextView;
    private Button workOrderDetailAddNewMaintenanceItemButton;
    private Button workOrderDetailNewWarrantyButton;
    private CheckBox workOrderDetailOnSiteCheckBox;
    private TextView workOrderDetailBeginMeterHoursValueTextView;
    private TextView workOrderDetailEndMeterHoursValueTextView;
    private TextView workOrderDetailCompletedOnValueTextView;
    private TextView workOrderDetailWarrantyValueTextView;
    private TextView workOrderDetailNotesValueTextView;
    private TextView workOrderDetailCreatedByValueTextView;
    private TextView workOrderDetailCreatedOnValueTextView;
    private TextView workOrderDetailUpdatedByValueTextView;
    private TextView workOrderDetailUpdatedOnValueTextView;

    /**
     * Rebuilds the screen from workOrder: looks up views, applies company feature flags, fills
     * values and replaces every listener. Because it runs on each resume and after each save,
     * spinner listeners must write nothing when the selection already equals the stored value.
     */
    public void Draw() {
        FMPDatabase fmp = new FMPDatabase(getActivity());

        // Refreshed here, before any listener that passes it to the database can fire.
        foremanUniqueID = fmp.GetUniqueIDFromEmployeeID(_foremanID);

        // getActivity().findViewById searches the whole host hierarchy, so these ids must be
        // unique within the activity's layout.
        workOrderEquipmentValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderEquipmentValueTextView);
        workOrderDetailAssignedToTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailAssignedToTextView);
        workOrderItemValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderItemValueTextView);
        workOrderDetailPrioritySpinner = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailPrioritySpinner);
        workOrderDetailStatusSpinner = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailStatusSpinner);
        workOrderDetailAssignedToValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailAssignedToValueTextView);
        workOrderDetailAdditionalMechanicsValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailAdditionalMechanicsValueTextView);
        workOrderDetailAssignedToMeButton = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailAssignedToMeButton);
        workOrderDetailVendorValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailVendorValueTextView);
        workOrderDetailAddNewMaintenanceItemButton = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailAddNewMaintenanceItemButton);
        workOrderDetailNewWarrantyButton = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailNewWarrantyButton);
        workOrderDetailOnSiteCheckBox = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailOnSiteCheckBox);
        workOrderDetailBeginMeterHoursValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailBeginMeterHoursValueTextView);
        workOrderDetailEndMeterHoursValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailEndMeterHoursValueTextView);
        workOrderDetailCompletedOnValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailCompletedOnValueTextView);
        workOrderDetailWarrantyValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailWarrantyValueTextView);
        workOrderDetailNotesValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailNotesValueTextView);
        workOrderDetailCreatedByValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailCreatedByValueTextView);
        workOrderDetailCreatedOnValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailCreatedOnValueTextView);
        workOrderDetailUpdatedByValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailUpdatedByValueTextView);
        workOrderDetailUpdatedOnValueTextView = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailUpdatedOnValueTextView);
        workOrderDetailAdditionalMechanicsLinearLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.workOrderDetailAdditionalMechanicsLinearLayout);

        SharedPreferences companySettings = Utility.CompanySettings(getActivity());

        // With the flag off the whole add-item row is hidden and no click listener is attached to
        // its button.
        final boolean canMechanicsAddNewWOItems = companySettings.getBoolean("canMechanicsAddNewWOItems", false);
        LinearLayout workOrderDetailAddNewMaintenanceItemLinearLayout = getActivity().findViewById(R.id.workOrderDetailAddNewMaintenanceItemLinearLayout);

        if (canMechanicsAddNewWOItems) {
            workOrderDetailAddNewMaintenanceItemLinearLayout.setVisibility(View.VISIBLE);
            workOrderDetailAddNewMaintenanceItemButton.setOnClickListener(view -> {
                Utility.Vibrate(getActivity());

                FMPDatabase database = new FMPDatabase(getActivity());

                WOEquipment woEquipment = database.PopulateWorkOrderEquipment(workOrder.getEq_id());

                // The new-item screen is given the current equipment's class id, so without a
                // class a toast is shown and nothing opens.
                if (woEquipment.getEquipmentClassID() == null || "".equals(woEquipment.getEquipmentClassID())) {
                    Toast.makeText(getActivity(),"Equipment doesn't have an Equipment Class set!", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), WorkOrderNewItem.class);
                    intent.putExtra("mwo_id", workOrder.getMwo_id());
                    intent.putExtra("equipmentClassID", woEquipment.getEquipmentClassID());

                    addNewMaintenanceItemActivityResultLauncher.launch(intent);
                }
            });
        } else {
            workOrderDetailAddNewMaintenanceItemLinearLayout.setVisibility(View.GONE);
        }

        // The vendor row is shown or hidden on every Draw according to the company setting, which
        // defaults to hidden.
        boolean canAllowVendors = companySettings.getBoolean("canAllowVendors", false);
        LinearLayout workOrderDetailVendorLinearLayout = getActivity().findViewById(R.id.workOrderDetailVendorLinearLayout);
        if (canAllowVendors) {
            workOrderDetailVendorLinearLayout.setVisibility(View.VISIBLE);
        } else {
            workOrderDetailVendorLinearLayout.setVisibility(View.GONE);
        }

        // Display text such as 'E12 - Loader'; it is also passed as selectedValue when the
        // equipment selector opens.
        String equipment = String.format("%s - %s", workOrder.getEquipmentNumber(), workOrder.getEquipmentDescription());
        workOrderEquipmentValueTextView.setText(equipment);
        workOrderEquipmentValueTextView.setOnClickListener(view -> {
            Utility.Vibrate(getActivity());

            // Read on each tap, so the list reflects the database at that moment.
            String[] equipmentNumbers = fmp.PopulateEquipmentNameList();

            if (equipmentNumbers == null || equipmentNumbers.length == 0) {
                Toast.makeText(getActivity(),"No Equipment List Found??", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getActivity(), ListViewSelector.class);
                intent.putExtra("id", workOrder.getMwo_id());
                intent.putExtra("selectorID", workOrderEquipmentValueTextView.getId());
                intent.putExtra("selectedValue", equipment);
                // A work order number of 0 is shown as 'Pending WO#' in the selector prompts and
                // editor titles on this screen.
                if (workOrder.getWorkOrderNumber() == 0) {
                    intent.putExtra("promptText", "Select Equipment\nPending WO#");
                } else {
                    intent.putExtra("promptText", String.format("Select Equipment\nWork Order %s", workOrder.getWorkOrderNumber()));
                }
                intent.putExtra("listValue", equipmentNumbers);

                workOrderEquipmentActivityResultLauncher.launch(intent);
            }
        });

        workOrderDetailAssignedToTextView.setText(String.format("%s:", assignedToLabel));

        // A null, empty or all-zero emp_id counts as unassigned: the name is hidden and the
        // assign-to-self button shown, and the reverse otherwise.
        if (workOrder.getEmp_id() == null || "".equals(workOrder.getEmp_id()) || "00000000-0000-0000-0000-000000000000".equals(workOrder.getEmp_id())) {
            workOrderDetailAssignedToValueTextView.setVisibility(View.GONE);
            workOrderDetailAssignedToMeButton.setVisibility(View.VISIBLE);
        } else {
            workOrderDetailAssignedToValueTextView.setVisibility(View.VISIBLE);
            workOrderDetailAssignedToMeButton.setVisibility(View.GONE);
        }

        workOrderItemValueTextView.setText(workOrder.getWorkOrderItem());
        workOrderItemValueTextView.setOnClickListener(view -> {
            Utility.Vibrate(getActivity());

            // Items are listed per equipment, so a null, empty or all-zero equipment id blocks the
            // selector with a toast.
            if (workOrder.getEq_id() == null || "".equals(workOrder.getEq_id()) ||
                    "00000000-0000-0000-0000-000000000000".equals(workOrder.getEq_id())) {
                Toast.makeText(getActivity(),"Equipment must be selected first!", Toast.LENGTH_LONG).show();
            } else {
                Object[] workOrderItemsLists = fmp.PopulateWorkOrderItemsLists(workOrder.getEq_id());

                String[] workOrderItemIDs = (String[]) workOrderItemsLists[0];
                String[] workOrderItems = (String[]) workOrderItemsLists[1];

                // Either array null or empty means there is nothing to pick; the toast names the
                // equipment string built above.
                if ((workOrderItems == null || workOrderItems.length == 0) || (workOrderItemIDs == null || workOrderItemIDs.length == 0)) {
                    @SuppressLint("StringFormatMatches") String message = String.format("No Work Order Items assigned to %s", equipment);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), ListViewSelector.class);
                    intent.putExtra("id", workOrder.getMwo_id());
                    intent.putExtra("selectorID", workOrderEquipmentValueTextView.getId());
                    // Here selectedValue is the current item id, matching the ids in listID,
                    // whereas the equipment and vendor selectors pass display text.
                    intent.putExtra("selectedValue", workOrder.getMit_id());
                    if (workOrder.getWorkOrderNumber() == 0) {
                        intent.putExtra("promptText", "Select Work Order Item\nPending WO#");
                    } else {
                        intent.putExtra("promptText", String.format("Select Work Order Item\nWork Order %s", workOrder.getWorkOrderNumber()));
                    }
                    intent.putExtra("listValue", workOrderItems);
                    intent.putExtra("hasIDList", true);
                    intent.putExtra("listID", workOrderItemIDs);

                    workOrderItemActivityResultLauncher.launch(intent);
                }
            }
        });

        // The labels double as stored values: the listener saves the chosen label, and
        // setSelection below finds the current one by exact, case-sensitive match.
        String[] priorities = {"Low", "Medium", "High", "Urgent"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.maintenance_spinner, priorities);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workOrderDetailPrioritySpinner.setAdapter(arrayAdapter);

        // Listener for priorities spinner
        workOrderDetailPrioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt(0) is the view showing the closed spinner's current item; it is null
                // before layout, and then neither styling nor saving happens.
                TextView selectView = ((TextView) parent.getChildAt(0));
                if (selectView != null) {
                    selectView.setGravity(Gravity.START|Gravity.CENTER);
                    selectView.setTextColor(workOrder.getPriorityColor());
                    selectView.setTextSize(14);

                    // A completed or history work order shows no arrow icon; otherwise the arrow
                    // drawable comes from the work order.
                    if ("Completed".equals(workOrder.getStatus()) || isHistory) {
                        selectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        selectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, workOrder.getPriorityArrow(), 0);
                    }

                    String selectedItem = parent.getItemAtPosition(position).toString();

                    // The equality check ends a loop: a save redraws, Draw sets a new adapter and
                    // selection, this listener fires again and now finds a match. Example: stored
                    // 'High' selects index 2 and saves nothing; picking 'Urgent' saves once, and
                    // the redraw's call sees 'Urgent' and stops.
                    if (!selectedItem.equals(workOrder.getPriority())) {
                        fmp.SetWorkOrderPriority(foremanUniqueID, workOrder.getMwo_id(), selectedItem);

                        reDrawUpdatedWorkOrder();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        workOrderDetailPrioritySpinner.setBackground(getResources().getDrawable(workOrder.getBorder()));
        // setSelected clears the view's selected state only; the chosen item is set by
        // setSelection on the next line.
        workOrderDetailPrioritySpinner.setSelected(false);
        // The listener above is then told the position and writes nothing, because the label
        // equals the stored priority.
        workOrderDetailPrioritySpinner.setSelection(Arrays.asList(priorities).indexOf(workOrder.getPriority()), true);

        // As with priorities, these labels are the stored status values and are matched exactly by
        // indexOf below.
        String[] statuses = {"Open", "In Progress", "Completed"};
        ArrayAdapter<String> statusArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.maintenance_spinner, statuses);
        statusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workOrderDetailStatusSpinner.setAdapter(statusArrayAdapter);

        // Listener for statuses spinner
        workOrderDetailStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                TextView selectView = ((TextView) parent.getChildAt(0));
                if (selectView != null) {
                    selectView.setGravity(Gravity.START|Gravity.CENTER);
                    selectView.setTextColor(workOrder.getStatusColor());
                    selectView.setTextSize(14);

                    if (isHistory || "Completed".equals(workOrder.getStatus())) {
                        selectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, workOrder.getStatusArrow(), 0);
                    } else {
                        selectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, workOrder.getStatusArrow(), 0);
                    }

                    String selectedItem = parent.getItemAtPosition(position).toString();

                    // In history mode any choice other than Completed asks before reopening, and
                    // choosing Completed does nothing. On Yes the write runs on a worker thread
                    // and only the redraw is posted back to the UI thread.
                    if (isHistory) {
                        if (!"Completed".equals(selectedItem)) {
                            @SuppressLint("StringFormatMatches") final String message = String.format("Are you sure you want to reopen Work Order %s?",
                                    workOrder.getWorkOrderNumber());
                            new AlertDialog.Builder(getActivity())
                            .setTitle("Reopen Completed Work Order?")
                            .setMessage(message)
                            .setPositiveButton("Yes", (dialogInterface, i) -> new Thread() {
                                public void run() {
                                    Looper.prepare();

                                    try {
                                        fmp.SetWorkOrderStatus(foremanUniqueID, workOrder.getMwo_id(), selectedItem);
                                        // Clearing history mode before the redraw lets
                                        // drawCompleted re-enable the fields and makes later
                                        // status changes save directly.
                                        isHistory = false;
                                        getActivity().runOnUiThread(() -> {
                                            reDrawUpdatedWorkOrder();
                                        });
                                    } catch (Exception error) {
                                        Utility.HandleException(getActivity(), error, "reopening work order after completed", true);
                                    }
                                }
                            }.start())
                            .setNegativeButton("No", null)
                            .show();
                        }
                    } else {
                        // Outside history mode a change is saved at once: Completed through its
                        // own setter, any other status through SetWorkOrderStatus. The redraw then
                        // lets drawCompleted lock the fields when the new status is Completed.
                        if (!selectedItem.equals(workOrder.getStatus())) {
                            if ("Completed".equals(selectedItem)) {
                                fmp.SetWorkOrderStatusCompleted(foremanUniqueID, workOrder.getMwo_id(), selectedItem);
                            } else {
                                fmp.SetWorkOrderStatus(foremanUniqueID, workOrder.getMwo_id(), selectedItem);
                            }

                            reDrawUpdatedWorkOrder();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Background comes from the work order's status border, then the stored status is
        // selected, which the listener sees as unchanged.
        workOrderDetailStatusSpinner.setBackground(getResources().getDrawable(workOrder.getStatusBorder()));
        workOrderDetailStatusSpinner.setSelected(false);
        workOrderDetailStatusSpinner.setSelection(Arrays.asList(statuses).indexOf(workOrder.getStatus()), true);

        // After confirmation the current user's unique id is looked up again and saved as assignee
        // on a worker thread; the host activity is then finished with RESULT_OK and the mwo_id
        // instead of redrawing.
        workOrderDetailAssignedToMeButton.setOnClickListener(view -> {
            Utility.Vibrate(getActivity());

            String message;
            if (0 == workOrder.getWorkOrderNumber()) {
                message = "Are you sure you want to take ownership of Pending WO#?";
            } else {
                @SuppressLint("StringFormatMatches") String messageTemplate = "Are you sure you want to take ownership of Work Order %s?";
                message = String.format(messageTemplate, workOrder.getWorkOrderNumber());
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle("Assign Work Order to Self")
                    .setMessage(message)
                    .setPositiveButton("Assign", (dialogInterface, i) -> new Thread() {
                        public void run() {
                            Looper.prepare();

                            try {
                                String uniqueID = fmp.GetUniqueIDFromEmployeeID(_foremanID);

                                fmp.SaveMaintenanceWorkOrderAssignedToEmployee(workOrder.getMwo_id(), uniqueID);

                                getActivity().runOnUiThread(() -> {
                                    Intent intent = new Intent();
                                    intent.putExtra("mwo_id", workOrder.getMwo_id());
                                    getActivity().setResult(Activity.RESULT_OK, intent);

                                    getActivity().finish();
                                });
                            } catch (Exception error) {
                                Utility.HandleException(getActivity(), error, "assigning work order to self from detail screen", true);
                            }
                        }
                    }.start())
                    .setNegativeButton("No", null)
                    .show();
        });

        // The assignee's name; tapping it acts only when the assignee is the current user.
        String assignedToEmployee = fmp.GetEmployee(workOrder.getEmp_id());
        workOrderDetailAssignedToValueTextView.setText(assignedToEmployee);
        workOrderDetailAssignedToValueTextView.setOnClickListener(view -> {
            // Only the assigned user can un-assign, which saves an empty employee id and finishes
            // the host activity like the assign action; drawCompleted marks this case with an icon
            // on the same field.
            if (foremanUniqueID.equals(workOrder.getEmp_id())) {
                Utility.Vibrate(getActivity());

                String message;
                if (0 == workOrder.getWorkOrderNumber()) {
                    message = "Are you sure you want to Un-Assign Pending WO# from Self?";
                } else {
                    @SuppressLint("StringFormatMatches") String messageTemplate = "Are you sure you want to Un-Assign Work Order %s from Self?";
                    message = String.format(messageTemplate, workOrder.getWorkOrderNumber());
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle("Un-Assign Work Order from Self")
                        .setMessage(message)
                        .setPositiveButton("Un-Assign", (dialogInterface, i) -> new Thread() {
                            public void run() {
                                Looper.prepare();

                                try {
                                    fmp.SaveMaintenanceWorkOrderAssignedToEmployee(workOrder.getMwo_id(), "");

                                    getActivity().runOnUiThread(() -> {
                                        Intent intent = new Intent();
                                        intent.putExtra("mwo_id", workOrder.getMwo_id());
                                        getActivity().setResult(Activity.RESULT_OK, intent);

                                        getActivity().finish();
                                    });
                                } catch (Exception error) {
                                    Utility.HandleException(getActivity(), error, "un-assigning work order from self from detail screen", true);
                                }
                            }
                        }.start())
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // The additional mechanics are shown as one string from the database and reread on every
        // Draw.
        String assignedMechanics = fmp.PopulateMaintenanceAssignedMechanics(workOrder.getMwo_id());
        workOrderDetailAdditionalMechanicsValueTextView.setText(assignedMechanics);
        workOrderDetailAdditionalMechanicsValueTextView.setOnClickListener(view -> {
            Utility.Vibrate(getActivity());

            // The current additional mechanics are sent as the picker's preselected employee ids.
            ArrayList<String> assignedEmployeeGuids = fmp.PopulateMaintenanceAssignedMechanicsEmployeeIDs(workOrder.getMwo_id());

            // Midnight today in the device's time zone; the yyyy-MM-dd format below keeps only the
            // date part, which is sent as diaryDate.
            Calendar calendar = Calendar.getInstance();

            Date date = new Date();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);

            Intent intent = new Intent(getActivity(), SelectEmployees.class);
            intent.putExtra("selectedEmployees", assignedEmployeeGuids.toArray(new String[assignedEmployeeGuids.size()]));
            intent.putExtra("diaryDate", String.valueOf(DateFormat.format("yyyy-MM-dd", calendar.getTime())));
            intent.putExtra("isAdditionalMechanics", true);
            intent.putExtra("mwoID", workOrder.getMwo_id());
            intent.putExtra("foremanID", _foremanID);
            workOrderAdditionalMechanicsResultLauncher.launch(intent);
        });

        // The additional mechanics row is hidden when canAllowMultipleMechanics is false or
        // absent.
        boolean canAllowMultipleMechanics = companySettings.getBoolean("canAllowMultipleMechanics", false);
        if (!canAllowMultipleMechanics) {
            workOrderDetailAdditionalMechanicsLinearLayout.setVisibility(View.GONE);
        }

        // GetVendor returns an array whose index 1 is shown as the vendor name; the tap handler
        // joins index 0 and 1 as 'x - y' for selectedValue.
        String[] vendor = fmp.GetVendor(workOrder.getVendor_id());
        String vendorString = vendor[1];
        workOrderDetailVendorValueTextView.setText(vendorString);
        workOrderDetailVendorValueTextView.setOnClickListener(view -> {
            Utility.Vibrate(getActivity());

            String[] vendor1 = fmp.GetVendor(workOrder.getVendor_id());
            String[] vendors = fmp.PopulateVendorList();

            // A blank first entry is prepended so the user can pick no vendor; vendors ['A', 'B']
            // become ['', 'A', 'B'] with length 3.
            int length = vendors.length + 1;

            String[] arrayWithEmpty = new String[length];
            arrayWithEmpty[0] = "";

            for (int index = 0; index < vendors.length; index++) {
                arrayWithEmpty[index + 1] = vendors[index];
            }

            if (length == 0) {
                Toast.makeText(getActivity(),"No Vendor List Found", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getActivity(), ListViewSelector.class);
                intent.putExtra("id", workOrder.getMwo_id());
                intent.putExtra("selectorID", workOrderDetailVendorValueTextView.getId());
                intent.putExtra("selectedValue", String.format("%s - %s", vendor1[0], vendor1[1]));
                if (workOrder.getWorkOrderNumber() == 0) {
                    intent.putExtra("promptText", "Select Vendor\nPending WO#");
                } else {
                    intent.putExtra("promptText", String.format("Select Vendor\nWork Order %s", workOrder.getWorkOrderNumber()));
                }
                intent.putExtra("listValue", arrayWithEmpty);

                workOrderVendorActivityResultLauncher.launch(intent);
            }
        });

        // The warranty name is looked up from the work order's maw_id on every Draw.
        String warrantyName = fmp.GetWarrantyName(workOrder.getMaw_id());
        workOrderDetailWarrantyValueTextView.setText(warrantyName);
        workOrderDetailWarrantyValueTextView.setOnClickListener(view -> {
            Utility.Vibrate(getActivity());

            // Warranties for the current equipment come as parallel arrays, ids at index 0 and
            // names at index 1; the current warranty id is sent as selectedValue.
            Object[] warrantyListLists = fmp.PopulateAssignedWarrantyLists(workOrder.getEq_id());

            String[] warrantyIDList = (String[]) warrantyListLists[0];
            String[] warrantyList = (String[]) warrantyListLists[1];

            if ((warrantyIDList == null || warrantyIDList.length == 0) || (warrantyList == null || warrantyList.length == 0)) {
                @SuppressLint("StringFormatMatches") String message = String.format("No Warranties assigned to %s", equipment);
                Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getActivity(), ListViewSelector.class);
                intent.putExtra("id", workOrder.getMwo_id());
                intent.putExtra("selectorID", workOrderDetailWarrantyValueTextView.getId());
                intent.putExtra("selectedValue", workOrder.getMaw_id());
                if (workOrder.getWorkOrderNumber() == 0) {
                    intent.putExtra("promptText", "Select Warranty\nPending WO#");
                } else {
                    intent.putExtra("promptText", String.format("Select Warranty\nWork Order %s", workOrder.getWorkOrderNumber()));
                }
                intent.putExtra("listValue", warrantyList);
                intent.putExtra("hasIDList", true);
                intent.putExtra("listID", warrantyIDList);

                workOrderWarrantyActivityResultLauncher.launch(intent);
            }
        });

        if (workOrder != null) {
            // onSite is stored as an int, and only the value 1 checks the box.
            workOrderDetailOnSiteCheckBox.setChecked(workOrder.getOnSite() == 1);

            workOrderDetailBeginMeterHoursValueTextView.setText(String.valueOf(workOrder.getStartMeterHours()));
            workOrderDetailEndMeterHoursValueTextView.setText(String.valueOf(workOrder.getEndMeterHours()));
            workOrderDetailNotesValueTextView.setText(workOrder.getNotes());
            workOrderDetailCreatedByValueTextView.setText(fmp.GetEmployeeNoID(workOrder.getCreatedby_usr_id()));
            workOrderDetailUpdatedByValueTextView.setText(fmp.GetEmployeeNoID(workOrder.getUpdatedby_usr_id()));

            // The completion time is shown only while the status is Completed, so a reopened order
            // shows an empty field even if a time is still stored.
            if ("Completed".equals(workOrder.getStatus())) {
                workOrderDetailCompletedOnValueTextView.setText(workOrder.getCompletedOn());
            } else {
                workOrderDetailCompletedOnValueTextView.setText("");
            }

            workOrderDetailCreatedOnValueTextView.setText(workOrder.getCreatedOn());
            workOrderDetailUpdatedOnValueTextView.setText(workOrder.getUpdatedOn());

            workOrderDetailBeginMeterHoursValueTextView.setOnClickListener(view -> {
                Utility.Vibrate(getActivity());

                String description = String.format("Begin Meter Hours\n%s ~ %s", workOrder.getEquipmentNumber(),
                        workOrder.getEquipmentDescription());
                // The keypad gets the current reading as text under 'numberToEdit' and the work
                // order id under 'id'; the flags hide the previous, next and dash keys and keep
                // the decimal point.
                Intent intent = new Intent(getActivity(), NumericKeypadEntry.class);
                if (workOrder.getWorkOrderNumber() == 0) {
                    intent.putExtra("title", "Pending WO#");
                } else {
                    intent.putExtra("title", String.format("WO# %s", workOrder.getWorkOrderNumber()));
                }
                intent.putExtra("description", description);
                intent.putExtra("numberToEdit", String.valueOf(workOrder.getStartMeterHours()));
                intent.putExtra("id", workOrder.getMwo_id());
                intent.putExtra("formatNumber", false);
                intent.putExtra("hidePrev", true);
                intent.putExtra("hideNext", true);
                intent.putExtra("hideDot", false);
                intent.putExtra("hideDash", true);
                intent.putExtra("isMaintenance", true);

                workOrderBeginMeterHoursActivityResultLauncher.launch(intent);
            });

            workOrderDetailEndMeterHoursValueTextView.setOnClickListener(view -> {
                Utility.Vibrate(getActivity());

                String description = String.format("End Meter Hours\n%s ~ %s", workOrder.getEquipmentNumber(),
                        workOrder.getEquipmentDescription());
                // Same keypad setup as the begin reading, but it edits the end reading and returns
                // through the end-hours launcher.
                Intent intent = new Intent(getActivity(), NumericKeypadEntry.class);
                if (workOrder.getWorkOrderNumber() == 0) {
                    intent.putExtra("title", "Pending WO#");
                } else {
                    intent.putExtra("title", String.format("WO# %s", workOrder.getWorkOrderNumber()));
                }
                intent.putExtra("description", description);
                intent.putExtra("numberToEdit", String.valueOf(workOrder.getEndMeterHours()));
                intent.putExtra("id", workOrder.getMwo_id());
                intent.putExtra("formatNumber", false);
                intent.putExtra("hidePrev", true);
                intent.putExtra("hideNext", true);
                intent.putExtra("hideDot", false);
                intent.putExtra("hideDash", true);
                intent.putExtra("isMaintenance", true);

                workOrderEndMeterHoursActivityResultLauncher.launch(intent);
            });

            workOrderDetailOnSiteCheckBox.setOnClickListener(v -> {
                Utility.Vibrate(getActivity());

                // Inside the click listener isChecked already reflects the new state, so checking
                // stores 1 and unchecking stores 0.
                fmp.SetWorkOrderOnSite(foremanUniqueID, workOrder.getMwo_id(), workOrderDetailOnSiteCheckBox.isChecked() ? 1 : 0);

                reDrawUpdatedWorkOrder();
            });

            workOrderDetailNotesValueTextView.setOnClickListener(view -> {
                Utility.Vibrate(getActivity());

                // Example: equipment 'E12', description 'Loader', group 'Crew A' and item 'Oil
                // change' give 'E12 ~ Loader', 'Crew A' and 'Oil change' on three lines.
                String description = String.format("%s ~ %s\n%s\n%s", workOrder.getEquipmentNumber(),
                        workOrder.getEquipmentDescription(),
                        workOrder.getGroupName(),
                        workOrder.getWorkOrderItem());
                Intent intent = new Intent(getActivity(), EditNotes.class);
                if (workOrder.getWorkOrderNumber() == 0) {
                    intent.putExtra("title", "Pending WO# Notes");
                } else {
                    intent.putExtra("title", String.format("WO# %s Notes", workOrder.getWorkOrderNumber()));
                }
                intent.putExtra("description", description);
                intent.putExtra("notes", workOrder.getNotes());
                intent.putExtra("id", workOrder.getMwo_id());
                intent.putExtra("isMaintenance", true);

                workOrderNotesActivityResultLauncher.launch(intent);
            });

            // With canMechanicsWarrantyStatus off, the new-warranty row is hidden and its button
            // gets no listener.
            final boolean canMechanicsWarrantyStatus = companySettings.getBoolean("canMechanicsWarrantyStatus", false);
            LinearLayout workOrderDetailAddNewWarrantyLinearLayout = getActivity().findViewById(R.id.workOrderDetailNewWarrantyLinearLayout);

            if (canMechanicsWarrantyStatus) {
                workOrderDetailAddNewWarrantyLinearLayout.setVisibility(View.VISIBLE);
                workOrderDetailNewWarrantyButton.setOnClickListener(view -> {
                    Utility.Vibrate(getActivity());

                    FMPDatabase database = new FMPDatabase(getActivity());
                    WOEquipment woEquipment = database.PopulateWorkOrderEquipment(workOrder.getEq_id());

                    Intent intent = new Intent(getActivity(), WorkOrderAssignWarranty.class);
                    intent.putExtra("mwo_id", workOrder.getMwo_id());
                    intent.putExtra("equipmentUniqueID", woEquipment.getUniqueID());
                    intent.putExtra("equipmentID", woEquipment.getEquipmentID());
                    intent.putExtra("equipmentDescription", woEquipment.getEquipmentDescription());
                    // Only the text before the first run of whitespace is sent, so a date followed
                    // by a time keeps just the date.
                    intent.putExtra("purchaseDate", woEquipment.getPurchaseDate().split("\\s+")[0]);

                    newWarrantyActivityResultLauncher.launch(intent);
                });
            } else {
                workOrderDetailAddNewWarrantyLinearLayout.setVisibility(View.GONE);
            }
        }

        // drawCompleted runs last because it overrides the enabled state, backgrounds and arrows
        // left by the steps above.
        drawCompleted();
    }

    /**
     * Applies read-only or editable styling based on status and history mode, overriding what Draw
     * set. Read-only means disabled fields, the disabled background and no arrow icons; editable
     * means enabled fields, the normal background and arrows on the fields that open selectors.
     */
    private void drawCompleted() {
        if ("Completed".equals(workOrder.getStatus()) || isHistory) {
            // The status spinner is not disabled in this branch, so in history mode its listener
            // can still offer to reopen the work order.
            workOrderDetailPrioritySpinner.setEnabled(false);
            workOrderDetailAddNewMaintenanceItemButton.setEnabled(false);
            workOrderDetailAssignedToMeButton.setEnabled(false);
            workOrderDetailNewWarrantyButton.setEnabled(false);
            workOrderDetailOnSiteCheckBox.setEnabled(false);
            workOrderEquipmentValueTextView.setEnabled(false);
            workOrderItemValueTextView.setEnabled(false);
            workOrderDetailVendorValueTextView.setEnabled(false);
            workOrderDetailAssignedToValueTextView.setEnabled(false);
            workOrderDetailAdditionalMechanicsValueTextView.setEnabled(false);
            workOrderDetailBeginMeterHoursValueTextView.setEnabled(false);
            workOrderDetailEndMeterHoursValueTextView.setEnabled(false);
            workOrderDetailCompletedOnValueTextView.setEnabled(false);
            workOrderDetailWarrantyValueTextView.setEnabled(false);
            workOrderDetailNotesValueTextView.setEnabled(false);
            workOrderDetailCreatedByValueTextView.setEnabled(false);
            workOrderDetailCreatedOnValueTextView.setEnabled(false);
            workOrderDetailUpdatedByValueTextView.setEnabled(false);
            workOrderDetailUpdatedOnValueTextView.setEnabled(false);

            workOrderEquipmentValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderEquipmentValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderItemValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailVendorValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailAssignedToValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailAdditionalMechanicsValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailBeginMeterHoursValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailEndMeterHoursValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailCompletedOnValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailWarrantyValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailNotesValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailCreatedByValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailCreatedOnValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailUpdatedByValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
            workOrderDetailUpdatedOnValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);

            workOrderDetailPrioritySpinner.setBackgroundResource(R.drawable.maintenance_round_disabled);

            workOrderEquipmentValueTextView.setTextColor(Color.WHITE);
            workOrderEquipmentValueTextView.setTextColor(Color.WHITE);
            workOrderItemValueTextView.setTextColor(Color.WHITE);
            workOrderDetailVendorValueTextView.setTextColor(Color.WHITE);
            workOrderDetailAssignedToValueTextView.setTextColor(Color.WHITE);
            workOrderDetailAdditionalMechanicsValueTextView.setTextColor(Color.WHITE);
            workOrderDetailBeginMeterHoursValueTextView.setTextColor(Color.WHITE);
            workOrderDetailEndMeterHoursValueTextView.setTextColor(Color.WHITE);
            workOrderDetailCompletedOnValueTextView.setTextColor(Color.WHITE);
            workOrderDetailWarrantyValueTextView.setTextColor(Color.WHITE);
            workOrderDetailNotesValueTextView.setTextColor(Color.WHITE);
            workOrderDetailCreatedByValueTextView.setTextColor(Color.WHITE);
            workOrderDetailCreatedOnValueTextView.setTextColor(Color.WHITE);
            workOrderDetailUpdatedByValueTextView.setTextColor(Color.WHITE);
            workOrderDetailUpdatedOnValueTextView.setTextColor(Color.WHITE);

            workOrderEquipmentValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            workOrderItemValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            workOrderDetailAssignedToValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            workOrderDetailAdditionalMechanicsValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            workOrderDetailVendorValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            workOrderDetailWarrantyValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            workOrderDetailStatusSpinner.setEnabled(true);
            workOrderDetailPrioritySpinner.setEnabled(true);
            workOrderDetailAddNewMaintenanceItemButton.setEnabled(true);
            workOrderDetailAssignedToMeButton.setEnabled(true);
            workOrderDetailNewWarrantyButton.setEnabled(true);
            workOrderDetailOnSiteCheckBox.setEnabled(true);
            workOrderEquipmentValueTextView.setEnabled(true);
            workOrderItemValueTextView.setEnabled(true);
            workOrderDetailVendorValueTextView.setEnabled(true);
            workOrderDetailAssignedToValueTextView.setEnabled(true);
            workOrderDetailAdditionalMechanicsValueTextView.setEnabled(true);
            workOrderDetailBeginMeterHoursValueTextView.setEnabled(true);
            workOrderDetailEndMeterHoursValueTextView.setEnabled(true);
            workOrderDetailCompletedOnValueTextView.setEnabled(true);
            workOrderDetailWarrantyValueTextView.setEnabled(true);
            workOrderDetailNotesValueTextView.setEnabled(true);
            workOrderDetailCreatedByValueTextView.setEnabled(true);
            workOrderDetailCreatedOnValueTextView.setEnabled(true);
            workOrderDetailUpdatedByValueTextView.setEnabled(true);
            workOrderDetailUpdatedOnValueTextView.setEnabled(true);

            workOrderEquipmentValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderEquipmentValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderItemValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailVendorValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailAssignedToValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailAdditionalMechanicsValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailBeginMeterHoursValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailEndMeterHoursValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailCompletedOnValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailWarrantyValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailNotesValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailCreatedByValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailCreatedOnValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailUpdatedByValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);
            workOrderDetailUpdatedOnValueTextView.setBackgroundResource(R.drawable.maintenance_round_low);

            workOrderEquipmentValueTextView.setTextColor(Color.WHITE);
            workOrderEquipmentValueTextView.setTextColor(Color.WHITE);
            workOrderItemValueTextView.setTextColor(Color.WHITE);
            workOrderDetailVendorValueTextView.setTextColor(Color.WHITE);
            workOrderDetailAssignedToValueTextView.setTextColor(Color.WHITE);
            workOrderDetailAdditionalMechanicsValueTextView.setTextColor(Color.WHITE);
            workOrderDetailBeginMeterHoursValueTextView.setTextColor(Color.WHITE);
            workOrderDetailEndMeterHoursValueTextView.setTextColor(Color.WHITE);
            workOrderDetailCompletedOnValueTextView.setTextColor(Color.WHITE);
            workOrderDetailWarrantyValueTextView.setTextColor(Color.WHITE);
            workOrderDetailNotesValueTextView.setTextColor(Color.WHITE);
            workOrderDetailCreatedByValueTextView.setTextColor(Color.WHITE);
            workOrderDetailCreatedOnValueTextView.setTextColor(Color.WHITE);
            workOrderDetailUpdatedByValueTextView.setTextColor(Color.WHITE);
            workOrderDetailUpdatedOnValueTextView.setTextColor(Color.WHITE);

            workOrderEquipmentValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
            workOrderItemValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);

            // The icon appears only when the current user is the assignee, the same case in which
            // tapping the name offers to un-assign.
            if (foremanUniqueID.equals(workOrder.getEmp_id())) {
                workOrderDetailAssignedToValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_x32, 0);
            } else {
                workOrderDetailAssignedToValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            workOrderDetailVendorValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
            workOrderDetailWarrantyValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
        }
    }

    /**
     * Replaces workOrder with a fresh copy read by its mwo_id, then redraws; callbacks and
     * listeners call it after each save, so the screen shows stored values rather than what the
     * user picked.
     */
    public void reDrawUpdatedWorkOrder() {
        FMPDatabase fmp = new FMPDatabase(getActivity());

        workOrder = fmp.GetMaintenanceWorkOrder(workOrder.getMwo_id());

        Draw();
    }

    /**
     * Offered when the chosen equipment has no items to keep or pick. With
     * canMechanicsAddNewWOItems the user can open the new-item screen with the equipment and its
     * class, and the from-equipment launcher saves both afterwards; otherwise only an information
     * dialog appears and the equipment stays unchanged.
     */
    private void addNewMaintenanceItemFromEquipmentSelect(String equipmentUniqueID, String equipmentClassID) {
        SharedPreferences companySettings = Utility.CompanySettings(requireActivity());

        boolean canMechanicsAddWOItems = companySettings.getBoolean("canMechanicsAddNewWOItems", false);

        if (canMechanicsAddWOItems) {
            @SuppressLint("StringFormatMatches") final String message = String.format("No Maintenance Items assigned to Equipment Class: %s. Please add a new maintenance class.",
                    equipmentClassID);
            // The caller is already on the UI thread, so runOnUiThread shows this dialog
            // immediately.
            requireActivity().runOnUiThread(() ->
                    new AlertDialog.Builder(getActivity())
                    .setTitle("No Maintenance Items")
                    .setMessage(message)
                    .setPositiveButton("Add", (dialogInterface, i) -> {
                        Utility.Vibrate(requireActivity());

                        Intent intent = new Intent(getActivity(), WorkOrderNewItem.class);
                        intent.putExtra("mwo_id", workOrder.getMwo_id());
                        intent.putExtra("equipmentUniqueID", equipmentUniqueID);
                        intent.putExtra("equipmentClassID", equipmentClassID);

                        addNewMaintenanceItemFromEquipmentActivityResultLauncher.launch(intent);
                    })
                    .setNegativeButton("Cancel", null)
                    .show()
            );
        } else {
            @SuppressLint("StringFormatMatches") final String message = String.format("No Maintenance Items assigned to Equipment Class: %s. Please contact your administrator.",
                    equipmentClassID);
            // Built directly without runOnUiThread, so this branch depends on the caller running
            // on the UI thread, as the equipment confirm handler does.
            new AlertDialog.Builder(getActivity())
                    .setTitle("No Maintenance Items")
                    .setMessage(message)
                    .setPositiveButton("Okay", null)
                    .show();
        }
    }
}
