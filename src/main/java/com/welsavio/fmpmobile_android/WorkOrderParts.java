/*
 * Shows the parts recorded against one work order and lets the user edit or remove them. Draw
 * reads the work order's parts and the full maintenance-part list from FMPDatabase, joins them on
 * the mpm id, and inflates one card per matched part into a linear layout. Tapping quantity,
 * default unit price or notes opens an entry screen; the matching result launcher writes the
 * returned value to the database and calls Draw again. The delete button asks for confirmation,
 * then deletes the row and redraws. Draw also sets foremanUniqueID, which the result callbacks
 * pass to the database setters.
 */
package com.welsavio.fmpmobile_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkOrderParts extends Fragment {

    /**
     * When true the list is read-only: the add button is hidden, the three editable fields are
     * disabled and greyed, and the delete row is hidden.
     */
    private boolean isHistory = false;
    /**
     * All four launchers are registered in onCreate, as the Activity Result API requires
     * registration before the fragment is started.
     */
    ActivityResultLauncher<Intent> workOrderPartQuantityActivityResultLauncher;
    ActivityResultLauncher<Intent> maintenancePartDefaultUnitPriceActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderPartNotesActivityResultLauncher;
    ActivityResultLauncher<Intent> workOrderPartsAddPartsActivityResultLauncher;
    /**
     * Set by the two-argument constructor, or read from the hosting activity's intent in onCreate
     * when that constructor was not used.
     */
    private WorkOrder workOrder;
    /**
     * Employee id read from the global settings in onCreate; empty when the setting is absent.
     */
    private String _foremanID = "";
    /**
     * Resolved from _foremanID on every Draw and sent with each quantity, price and notes update.
     */
    private String foremanUniqueID = "";
    /**
     * Both lists are reloaded from the database on every Draw, so they reflect the latest saved
     * edits.
     */
    private ArrayList<WOPart> woPartsList;
    private ArrayList<MaintenancePart> maintenancePartsList;

    /**
     * Fragments need a public no-argument constructor for the system to recreate them; in that
     * case workOrder stays null and onCreate falls back to the intent extras.
     */
    public WorkOrderParts() {}

    /**
     * These values are kept only in fields, not in the arguments bundle, so a recreated fragment
     * gets them from the activity intent instead.
     */
    public WorkOrderParts(WorkOrder wo, boolean isH){

        workOrder = wo;
        isHistory = isH;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills the fields when no work order was passed in, so an explicitly constructed
        // fragment keeps its own values.
        if (workOrder == null) {
            workOrder = requireActivity().getIntent().getParcelableExtra("workOrder");
            isHistory = requireActivity().getIntent().getBooleanExtra("isHistory", false);
        }

        _foremanID = Utility.GlobalSettings(requireActivity()).getString("EmployeeID", "");

        // Redraws whatever result code comes back, so the list is refreshed even when part
        // selection is cancelled.
        workOrderPartsAddPartsActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> reDrawUpdatedParts());

        // On RESULT_OK the keypad screen returns the same id it was given (the part's mpe id) and
        // the edited number as a string, which is stored without parsing.
        workOrderPartQuantityActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent returnIntent = result.getData();
                        Bundle newBundleValues = returnIntent.getExtras();
                        if (newBundleValues != null) {
                            String id = newBundleValues.getString("id");
                            String numberToEdit = newBundleValues.getString("numberToEdit");
                            new FMPDatabase(getActivity()).SetWorkOrderPartQuantity(foremanUniqueID, id, numberToEdit);
                            reDrawUpdatedParts();
                        }
                    }
                });

        // Here the id returned is the mpm id sent by the price field, so the update targets the
        // maintenance-part record rather than the work-order part row.
        maintenancePartDefaultUnitPriceActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent returnIntent = result.getData();
                        Bundle newBundleValues = returnIntent.getExtras();
                        if (newBundleValues != null) {
                            String id = newBundleValues.getString("id");
                            String numberToEdit = newBundleValues.getString("numberToEdit");
                            new FMPDatabase(getActivity()).SetMaintenancePartDefaultUnitPrice(foremanUniqueID, id, numberToEdit);
                            reDrawUpdatedParts();
                        }
                    }
                });

        // Same flow as the quantity launcher, but the returned notes text is written against the
        // work-order part's mpe id.
        workOrderPartNotesActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent returnIntent = result.getData();
                        Bundle newBundleValues = returnIntent.getExtras();
                        if (newBundleValues != null) {
                            String id = newBundleValues.getString("id");
                            String notes = newBundleValues.getString("notes");
                            new FMPDatabase(getActivity()).SetWorkOrderPartNotes(foremanUniqueID, id, notes);
                            reDrawUpdatedParts();
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Redraws on every resume, so the list is rebuilt after returning from any launched screen, on
     * top of the redraw done by the result callbacks.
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

    /**
     * Inflated without attaching, as the fragment machinery adds the view to its container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workorderparts, container, false);
    }

    /**
     * Both the list layout and the add button are looked up through the activity, not through this
     * fragment's own view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Draw();

        FloatingActionButton fab = requireActivity().findViewById(R.id.workOrderPartsAddPartsFloatingActionButton);

        // In history mode no click listener is set and the button is removed from layout.
        if (!isHistory) {
            fab.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), SelectMaintenanceParts.class);
                // The selection screen receives the whole work order; its result only triggers a
                // redraw here.
                intent.putExtra("workOrder", workOrder);
                workOrderPartsAddPartsActivityResultLauncher.launch(intent);

            });
        }else{
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the list and rebuilds it from the database. Parts whose mpm id has no matching
     * maintenance part are skipped without a card. Any exception is passed to
     * Utility.HandleException, leaving the cards built before the failure on screen.
     */
    public void Draw()
    {
        LinearLayout ll = requireActivity().findViewById(R.id.workOrderPartsLinearLayout);
        // Removing old cards first keeps repeated calls from onViewCreated, onResume and the
        // callbacks from duplicating entries.
        ll.removeAllViews();

        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        try{
            FMPDatabase db = new FMPDatabase(getActivity());
            foremanUniqueID = db.GetUniqueIDFromEmployeeID(_foremanID);

            woPartsList = db.PopulateWorkOrderParts(workOrder.getMwo_id());

            maintenancePartsList = db.PopulateMaintenaceParts();

            // Indexes the maintenance parts by mpm id so each work-order part is matched by a
            // lookup; if two parts share an mpm id the later one wins.
            HashMap<String, MaintenancePart> hashMap = new HashMap<>();

            for(MaintenancePart mp:maintenancePartsList) {
                hashMap.put(mp.getMpm_id(), mp);
            }

            for(WOPart wop : woPartsList)
            {
                // Inflated with no parent, so the layout params are set by hand below.
                @SuppressLint("InflateParams") View[] item = new View[]{mInflater.inflate(R.layout.workorderpart, null, false)};

                MaintenancePart mp = hashMap.get(wop.getMpm_id());

                if(mp != null) {

                    // Margins and padding are given in raw pixels, so their visual size changes
                    // with screen density.
                    int numberOfPixelsLeft = 25;
                    int numberOfPixelsTop = 15;
                    int numberOfPixelsRight = 25;
                    int numberOfPixelsBottom = 15;

                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rl.setMargins(numberOfPixelsLeft, numberOfPixelsTop, numberOfPixelsRight, numberOfPixelsBottom);

                    item[0].setLayoutParams(rl);

                    RelativeLayout rlLayout = item[0].findViewById(R.id.workOrderPartRelativeLayout);

                    RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rl2.setMargins(numberOfPixelsLeft, numberOfPixelsTop, numberOfPixelsRight, numberOfPixelsBottom);

                    rlLayout.setLayoutParams(rl2);
                    // Tags the card with the work-order part's mpe id.
                    rlLayout.setTag(wop.getMpe_id());

                    numberOfPixelsLeft = 20;
                    numberOfPixelsTop = 20;
                    numberOfPixelsRight = 20;
                    numberOfPixelsBottom = 20;

                    rlLayout.setPadding(numberOfPixelsLeft, numberOfPixelsTop, numberOfPixelsRight, numberOfPixelsBottom);

                    // For a part ID of 1234 this gives "Part ID: 1234"; the same text is reused in
                    // the edit titles and the delete prompt.
                    String description = "Part ID: " + String.format("%s", mp.getPartID());

                    TextView tv = item[0].findViewById(R.id.workOrderPartPartIDTextView);
                    tv.setText(description);

                    tv = item[0].findViewById(R.id.workOrderPartDescriptionTextView);
                    tv.setText(String.valueOf(mp.getDescription()));

                    tv = item[0].findViewById(R.id.workOrderPartUnitValueTextView);
                    tv.setText(String.valueOf(mp.getUnitOfMeasure()));

                    tv = item[0].findViewById(R.id.workOrderPartQuantityValueTextView);
                    tv.setText(String.valueOf(wop.getQuantity()));

                    // Keeps this view because tv is reassigned below, and the history block at the
                    // end still needs to disable it.
                    TextView finalTv = tv;
                    tv.setOnClickListener(v -> {
                        Utility.Vibrate(getActivity());
                        Intent intent = new Intent(getActivity(), NumericKeypadEntry.class);
                        // A work order number of 0 marks a pending order, titled "Pending WO#";
                        // number 512 gives "WO# 512".
                        if(workOrder.getWorkOrderNumber() == 0)
                            intent.putExtra("title", "Pending WO#");
                        else
                            intent.putExtra("title", String.format("WO# %s", workOrder.getWorkOrderNumber()));
                        intent.putExtra("description", String.format("Quantity for %s", description));
                        // Prefills the keypad with the current quantity and passes the mpe id back
                        // so the callback knows which row to update.
                        intent.putExtra("numberToEdit", String.valueOf(wop.getQuantity()));
                        intent.putExtra("id", wop.getMpe_id());
                        intent.putExtra("formatNumber", false);
                        intent.putExtra("hidePrev", true);
                        intent.putExtra("hideNext", true);
                        intent.putExtra("hideDot", false);
                        intent.putExtra("hideDash", true);
                        intent.putExtra("isMaintenance", true);

                        workOrderPartQuantityActivityResultLauncher.launch(intent);
                    });

                    // Looks up the vendor per card and shows the element at index 1 of the
                    // returned array.
                    String[] vendor = db.GetVendor(mp.getVendorID());

                    tv = item[0].findViewById(R.id.workOrderPartVendorValueTextView);
                    tv.setText(vendor[1]);

                    tv = item[0].findViewById(R.id.workOrderPartDefaultUnitPriceValueTextView);
                    tv.setText(String.valueOf(mp.getDefaultUnitPrice()));

                    TextView finalTv1 = tv;
                    tv.setOnClickListener(v -> {
                        Utility.Vibrate(getActivity());
                        Intent intent = new Intent(getActivity(), NumericKeypadEntry.class);
                        if(workOrder.getWorkOrderNumber() == 0)
                            intent.putExtra("title", "Pending WO#");
                        else
                            intent.putExtra("title", String.format("WO# %s", workOrder.getWorkOrderNumber()));
                        intent.putExtra("description", String.format("Default Unit Price for %s", description));
                        // The edit starts from the maintenance part's default price, but the id
                        // sent is the mpm id, unlike the quantity and notes editors.
                        intent.putExtra("numberToEdit", String.valueOf(mp.getDefaultUnitPrice()));
                        intent.putExtra("id", wop.getMpm_id());
                        intent.putExtra("formatNumber", false);
                        intent.putExtra("hidePrev", true);
                        intent.putExtra("hideNext", true);
                        intent.putExtra("hideDot", false);
                        intent.putExtra("hideDash", true);
                        intent.putExtra("isMaintenance", true);

                        maintenancePartDefaultUnitPriceActivityResultLauncher.launch(intent);
                    });

                    tv = item[0].findViewById(R.id.workOrderPartNotesValueTextView);
                    tv.setText(String.valueOf(wop.getNotes()));

                    TextView finalTv2 = tv;
                    tv.setOnClickListener(v -> {
                        Utility.Vibrate(getActivity());
                        Intent intent = new Intent(getActivity(), EditNotes.class);
                        if(workOrder.getWorkOrderNumber() == 0)
                            intent.putExtra("title", "Pending WO#");
                        else
                            intent.putExtra("title", String.format("WO# %s", workOrder.getWorkOrderNumber()));
                        intent.putExtra("description", String.format("Notes for %s", description));
                        // The notes editor gets the current text and the mpe id, which come back
                        // unchanged in its result.
                        intent.putExtra("notes", wop.getNotes());
                        intent.putExtra("id", wop.getMpe_id());
                        intent.putExtra("isMaintenance", true);

                        workOrderPartNotesActivityResultLauncher.launch(intent);
                    });

                    Button btnDelete = item[0].findViewById(R.id.workOrderPartDeleteButton);
                    // Builds the prompt from the same description and work order number rules used
                    // for the edit titles.
                    btnDelete.setOnClickListener(view -> {
                        String message = workOrder.getWorkOrderNumber() == 0 ? String.format("Are you sure you want to remove %s from Pending WO#?", description) : String.format("Are you sure you want to remove %s from WO# %s?", description, workOrder.getWorkOrderNumber());

                        new AlertDialog.Builder(getActivity())
                                .setTitle("Remove Part from Work Order")
                                .setMessage(message)
                                .setPositiveButton("Yes", (dialog, whichButton) -> new Thread()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Looper.prepare();
                                        Utility.AllowClick();

                                        // requireActivity throws if the fragment has been detached
                                        // before this runs.
                                        WorkOrderParts.this.requireActivity().runOnUiThread(() -> removePart(wop.getMpe_id()));
                                    }
                                }.start()).setNegativeButton("No", null).show();
                    });

                    ll.addView(item[0]);

                    // Uses the saved text views because tv now points at the notes field only.
                    if (isHistory) {
                        finalTv.setEnabled(false);
                        finalTv1.setEnabled(false);
                        finalTv2.setEnabled(false);

                        btnDelete.setEnabled(false);

                        finalTv.setBackgroundResource(R.drawable.maintenance_round_disabled);
                        finalTv1.setBackgroundResource(R.drawable.maintenance_round_disabled);
                        finalTv2.setBackgroundResource(R.drawable.maintenance_round_disabled);

                        finalTv.setTextColor(Color.WHITE);
                        finalTv1.setTextColor(Color.WHITE);
                        finalTv2.setTextColor(Color.WHITE);

                        // Hides both the delete button's container and the separator above it so
                        // no empty gap is left.
                        LinearLayout llD = item[0].findViewById(R.id.workOrderPartDeleteLinearLayout);
                        llD.setVisibility(View.GONE);

                        TextView vL = item[0].findViewById(R.id.line3);
                        vL.setVisibility(View.GONE);
                    }
                }
            }

        }catch(Exception unknownError) {
            // Any database or view error while building the cards is reported here instead of
            // escaping the fragment.
            Utility.HandleException(getActivity(), unknownError, "drawing work order parts", true);
        }
    }

    /**
     * Deletes the work-order part by its mpe id, then rebuilds the list so the card disappears.
     */
    private void removePart(String id)
    {
        FMPDatabase db = new FMPDatabase(getActivity());
        db.DeleteWorkOrderPart(id);
        reDrawUpdatedParts();
    }

    /**
     * Entry point used by the result callbacks and removePart; it simply rebuilds the whole list
     * through Draw.
     */
    public void reDrawUpdatedParts()
    {
        Draw();
    }
}
