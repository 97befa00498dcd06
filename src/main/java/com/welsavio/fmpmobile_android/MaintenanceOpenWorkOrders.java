/*
 * Shows the signed-in employee's open maintenance work orders as a list of rows and lets them
 * change a status, toggle on-site, view an order, take ownership of it or add a new one. onCreate
 * reads the employee ID from global settings, looks up its unique ID through FMPDatabase and
 * registers two result launchers. onStart then calls Draw, which rebuilds the rows from the
 * database. Each edit writes through FMPDatabase and calls Draw again, so rows are rebuilt from
 * stored data rather than patched in place. Taking ownership saves the assignment, notifies the
 * host through AssignWorkOrder and moves the host's Maintenance tabs to the first tab.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.List;

/**
 * The host activity is expected to implement AssignWorkOrder; onAttach casts it to that interface.
 */
public class MaintenanceOpenWorkOrders extends Fragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement AssignWorkOrder, the cast throws; the exception is only
        // logged and assignWorkOrder stays null.
        try {
            // capture the callback from the activity here
            assignWorkOrder = (AssignWorkOrder) getActivity();
        } catch (Exception e) {
            Log.d(this.toString(), "MaintenanceOpenWorkOrders onAttach exception: " + e);
        }
        // A value already passed to the constructor is kept; the host is used only when none was
        // given and the host is a Maintenance.
        if (maintenance == null && context instanceof Maintenance)
            maintenance = (Maintenance) context;
    }

    /**
     * Host callback that receives the mwo_id of each work order this employee takes ownership of.
     */
    MaintenanceOpenWorkOrders.AssignWorkOrder assignWorkOrder;
    ActivityResultLauncher<Intent> maintenanceOpenWorkOrdersActivityResultLauncher;
    ActivityResultLauncher<Intent> addNewWorkOrderActivityResultLauncher;
    /**
     * Key for reading the open-work-order list; an absent EmployeeID setting leaves it empty, and
     * the empty value is still used for the lookup and the query.
     */
    private String foremanID = "";
    /**
     * Passed to every database write made here: status, completion, on-site and assignment.
     */
    private String foremanUniqueID = "";
    /**
     * Result code distinct from RESULT_OK and RESULT_CANCELED; a launched screen returns it with
     * an mwo_id extra to have that order loaded again and reopened.
     */
    private final int RELOAD_WORK_ORDER = 123456789;

    /**
     * The host activity implements this; assign gets the mwo_id that was just saved as assigned to
     * this employee.
     */
    interface AssignWorkOrder
    {
        void assign(String id);
    }

    public MaintenanceOpenWorkOrders() {

    }

    private Maintenance maintenance;

    /**
     * This constructor sets maintenance, which assignWorkOrder uses to switch tabs. When the
     * system recreates the fragment it calls the no-argument constructor, and onAttach sets
     * maintenance from the host activity.
     */
    public MaintenanceOpenWorkOrders(Maintenance maintenance)
    {
        this.maintenance = maintenance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences userSettings = Utility.GlobalSettings(requireActivity());
        foremanID = userSettings.getString("EmployeeID","");
        FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
        foremanUniqueID = fmpDatabase.GetUniqueIDFromEmployeeID(foremanID);

        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment is started. This one serves the NewWorkOrder screen: on
        // RELOAD_WORK_ORDER it loads the order named by mwo_id and opens
        // MaintenanceWorkOrderScreen with isOpen false. That screen's result then goes to the
        // other launcher, which exists by the time any callback runs.
        addNewWorkOrderActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == RELOAD_WORK_ORDER)
                    {
                        Bundle bundle = result.getData().getExtras();
                        if(bundle != null)
                        {
                            String id = bundle.getString("mwo_id");
                            WorkOrder workOrder = new FMPDatabase(getActivity()).GetMaintenanceWorkOrder(id);
                            Intent maintenanceWorkOrderScreenIntent = new Intent(getActivity(), MaintenanceWorkOrderScreen.class);
                            maintenanceWorkOrderScreenIntent.putExtra("workOrder", workOrder);
                            maintenanceWorkOrderScreenIntent.putExtra("isOpen", false);
                            maintenanceOpenWorkOrdersActivityResultLauncher.launch(maintenanceWorkOrderScreenIntent);
                        }
                    }
                });

        // Handles results from MaintenanceWorkOrderScreen. RESULT_OK with an mwo_id passes that id
        // to assignWorkOrder. RELOAD_WORK_ORDER reopens the screen on a freshly loaded copy with
        // isOpen true, and its next result comes back here again.
        maintenanceOpenWorkOrdersActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == Activity.RESULT_OK)
                    {
                        Bundle bundle = result.getData().getExtras();
                        if(bundle != null)
                        {
                            String id = bundle.getString("mwo_id");
                            assignWorkOrder(id);
                        }
                    }
                    else if(result.getResultCode() == RELOAD_WORK_ORDER)
                    {
                        Bundle bundle = result.getData().getExtras();
                        if(bundle != null)
                        {
                            String id = bundle.getString("mwo_id");
                            WorkOrder workOrder = new FMPDatabase(getActivity()).GetMaintenanceWorkOrder(id);
                            Intent maintenanceWorkOrderScreenIntent = new Intent(getActivity(), MaintenanceWorkOrderScreen.class);
                            maintenanceWorkOrderScreenIntent.putExtra("workOrder", workOrder);
                            maintenanceWorkOrderScreenIntent.putExtra("isOpen", true);
                            maintenanceOpenWorkOrdersActivityResultLauncher.launch(maintenanceWorkOrderScreenIntent);
                        }
                    }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Rebuilds the rows each time the fragment starts, so values changed by screens opened
        // from here show when the user returns.
        Draw();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // hasUpdate is only true when setHasUpdate flagged the list or an earlier Draw ran before
        // the list layout existed, so this retries it once the view is there.
        if(hasUpdate)
            Draw();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.maintenanceopenworkorders, container, false);
    }

    private Boolean hasUpdate = false;
    /**
     * Marks the list as stale. Only onResume reads the flag, so the redraw happens at the next
     * resume.
     */
    public void setHasUpdate(Boolean hasUpdate)
    {
        this.hasUpdate = hasUpdate;
    }

    public void Draw()
    {
        // Cleared first so that a completed draw uses up any pending request; it is set again
        // below if the layout cannot be found yet.
        hasUpdate = false;

        // retrieve views
        LinearLayout layout = requireActivity().findViewById(R.id.maintenanceOpenWorkOrdersLinearLayout);

        // The layout is looked up in the activity, not in this fragment's view. If it is null, the
        // layout is not in the hierarchy yet, so the draw is left for onResume.
        if(layout == null)
        {
            hasUpdate = true;
            return;
        }

        // Each Draw starts from an empty list, so rows never pile up across redraws.
        layout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Hidden while rows are added; the finally block shows it again even when building a row
        // throws, leaving visible the rows built so far.
        layout.setVisibility(View.GONE);

        try
        {
            FMPDatabase fmpDatabase = new FMPDatabase(getActivity());

            List<WorkOrder> workOrders = fmpDatabase.PopulateMaintenanceOpenWorkOrders(foremanID);

            for(WorkOrder workOrder : workOrders)
            {
                View view = inflater.inflate(R.layout.maintenanceworkorder, null);

                RelativeLayout relativeLayout = view.findViewById(R.id.maintenanceWorkOrderRelativeLayout);
                relativeLayout.setBackground(getResources().getDrawable(workOrder.getBorder()));

                Spinner spinner = view.findViewById(R.id.maintenanceWorkOrderStatusSpinner);

                // These strings are both the spinner items and the values compared with
                // workOrder.getStatus(). For example, a stored status of In Progress selects
                // position 1.
                String[] items = new String[] { "Open","In Progress","Completed" };
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.maintenance_spinner, items);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);

                spinner.setBackground(getResources().getDrawable(android.R.drawable.btn_default));

                // indexOf gives -1 when the stored status matches none of the three strings
                // exactly, letter case included.
                int position = Arrays.asList(items).indexOf(workOrder.getStatus());
                spinner.setSelection(position);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
                    {
                        // Child 0 is the view that shows the selected item. If it is null, nothing
                        // is styled or saved for this callback.
                        TextView textView = (TextView) parent.getChildAt(0);
                        if (textView != null)
                        {
                            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                            String status = parent.getItemAtPosition(position).toString();

                            textView.setTextColor(workOrder.getStatusColor());
                            // A Completed status gets no arrow drawable; the other statuses show
                            // the order's status arrow on the right.
                            if("Completed".equals(status))
                            {
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            } else {
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, workOrder.getStatusArrow(), 0);
                            }

                            // Only a status that differs from the stored one is saved. This stops
                            // the spinner's initial selection callback, and the one after each
                            // redraw, from writing again. Example: stored Open, user picks In
                            // Progress, so SetWorkOrderStatus runs and Draw rebuilds the row
                            // showing In Progress.
                            if(!status.equals(workOrder.getStatus()))
                            {
                                // Moving to Completed needs confirmation; any other status change
                                // is saved at once.
                                if("Completed".equals(status))
                                {
                                    String message;
                                    // A work order number of 0 is treated as not yet numbered, so
                                    // the message leaves the number out, matching the Pending...
                                    // label on the row.
                                    if(workOrder.getWorkOrderNumber() == 0)
                                    {
                                        message = "Are you sure you change the status to Completed?";
                                    } else {
                                        message = String.format("Are you sure you change the status to Completed for Work Order %s?", workOrder.getWorkOrderNumber());
                                    }

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Complete Work Order?")
                                            .setMessage(message)
                                            .setPositiveButton("Yes", (dialog, which) -> new Thread()
                                            {
                                                // The worker thread only posts back to the UI
                                                // thread, where the completion is saved and Draw
                                                // rebuilds the views. Looper.prepare gives this
                                                // thread a Looper first.
                                                public void run()
                                                {
                                                    Looper.prepare();
                                                    getActivity().runOnUiThread(() ->
                                                    {
                                                        new FMPDatabase(getActivity()).SetWorkOrderStatusCompleted(foremanUniqueID, workOrder.getMwo_id(), status);

                                                        Draw();
                                                    });
                                                }

                                            }.start())
                                            .setNegativeButton("No", (dialog, which) -> new Thread()
                                            {
                                                // Declining saves nothing and redraws from the
                                                // database, which puts the spinner back on the
                                                // stored status.
                                                public void run()
                                                {
                                                    Looper.prepare();
                                                    getActivity().runOnUiThread(MaintenanceOpenWorkOrders.this::Draw);
                                                }

                                            }.start())
                                            .show();
                                } else {
                                    // A status other than Completed is saved without a dialog,
                                    // then the list is rebuilt.
                                    getActivity().runOnUiThread(() ->
                                    {
                                        new FMPDatabase(getActivity()).SetWorkOrderStatus(foremanUniqueID, workOrder.getMwo_id(), status);

                                        Draw();
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                CheckBox checkBox = view.findViewById(R.id.maintenanceWorkOrderOnSiteCheckBox);
                // An onSite value of 1 shows as checked; any other value shows as unchecked.
                checkBox.setChecked(workOrder.getOnSite() == 1);
                checkBox.setOnClickListener(v -> {

                    Utility.Vibrate(getActivity());

                    // Writes 1 or 0 based on the state the click left the box in, then redraws.
                    new FMPDatabase(getActivity()).SetWorkOrderOnSite(foremanUniqueID, workOrder.getMwo_id(), checkBox.isChecked() ? 1 : 0);
                    Draw();
                });

                // Replaces the btn_default background set earlier with the order's status border
                // drawable.
                spinner.setBackground(getResources().getDrawable(workOrder.getStatusBorder()));

                // For a Completed order, the status and the on-site flag can no longer be changed
                // from this row.
                if("Completed".equals(workOrder.getStatus()))
                {
                    spinner.setEnabled(false);
                    checkBox.setEnabled(false);
                } else {
                    spinner.setEnabled(true);
                    checkBox.setEnabled(true);
                }

                TextView priorityTextView = view.findViewById(R.id.maintenanceWorkOrderPriorityTextView);
                priorityTextView.setText(workOrder.getPriority());
                priorityTextView.setTextColor(workOrder.getTextColor());
                priorityTextView.setBackgroundColor(workOrder.getBackgroundColor());

                TextView line1TextView = view.findViewById(R.id.line1);
                line1TextView.setBackgroundColor(workOrder.getBackgroundColor());

                TextView line2TextView = view.findViewById(R.id.line2);
                line2TextView.setBackgroundColor(workOrder.getBackgroundColor());

                TextView workOrderNumberTextView = view.findViewById(R.id.maintenanceWorkOrderWorkOrderNumberTextView);
                if(workOrder.getWorkOrderNumber() == 0)
                {
                    workOrderNumberTextView.setText("Pending...");
                } else {
                    workOrderNumberTextView.setText(String.valueOf(workOrder.getWorkOrderNumber()));
                }

                TextView textView = view.findViewById(R.id.maintenanceWorkOrderEquipmentTextView);

                textView.setText(String.format("%s - %s", workOrder.getEquipmentNumber(), workOrder.getEquipmentDescription()));

                textView = view.findViewById(R.id.maintenanceWorkOrderGroupNameTextView);
                textView.setText(workOrder.getGroupName());
                textView = view.findViewById(R.id.maintenanceWorkOrderWorkOrderItemTextView);
                textView.setText(workOrder.getWorkOrderItem());

                Button button = view.findViewById(R.id.maintenanceWorkOrderViewButton);
                // Opens the order with isOpen true; its result returns to the launcher registered
                // in onCreate.
                button.setOnClickListener(v -> {
                    Intent maintenanceWorkOrderScreenIntent = new Intent(getActivity(), MaintenanceWorkOrderScreen.class);
                    maintenanceWorkOrderScreenIntent.putExtra("workOrder", workOrder);
                    maintenanceWorkOrderScreenIntent.putExtra("isOpen", true);
                    maintenanceOpenWorkOrdersActivityResultLauncher.launch(maintenanceWorkOrderScreenIntent);
                });

                button = view.findViewById(R.id.maintenanceWorkOrderAssignButton);
                // Asks before assigning. Confirming runs assignWorkOrder on a new thread, so that
                // method cannot touch views directly.
                button.setOnClickListener(v -> {

                    String message;
                    if(workOrder.getWorkOrderNumber() == 0)
                    {
                        message = "Are you sure you want to take ownership of Work Order?";
                    } else {
                        message = String.format("Are you sure you want to take ownership of Work Order %s?", workOrder.getWorkOrderNumber());
                    }

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Assign Work Order to Self")
                            .setMessage(message)
                            .setPositiveButton("Yes", (dialog, which) -> new Thread() {

                                public void run() {
                                    Looper.prepare();
                                    assignWorkOrder(workOrder.getMwo_id());
                                }

                            }.start())
                            .setNegativeButton("No", null).show();
                });

                layout.addView(view);
            }
        } catch (Exception e) {
            Log.d(this.toString(), "MaintenanceOpenWorkOrders Draw exception: " + e);
        } finally {
            layout.setVisibility(View.VISIBLE);
        }

        // If the setting is missing it counts as false, and the add button is hidden.
        boolean canMechanicsNewWorkOrder = Utility.CompanySettings(getActivity()).getBoolean("canMechanicsNewWorkOrders", false);

        // Looked up in the activity, like the list layout. It is set up on every Draw, even when
        // building a row threw.
        FloatingActionButton addNewWorkFoldingActionButton = requireActivity().findViewById(R.id.maintenanceOpenWorkOrdersAddNewWorkOrderFloatingActionButton);
        if(canMechanicsNewWorkOrder)
        {
            addNewWorkFoldingActionButton.setVisibility(View.VISIBLE);
            // bringToFront puts the button above sibling views that would otherwise cover it.
            addNewWorkFoldingActionButton.bringToFront();
            addNewWorkFoldingActionButton.setOnClickListener(view -> {

                Intent newWorkOrderIntent = new Intent(getActivity(), NewWorkOrder.class);
                // The NewWorkOrder result goes to addNewWorkOrderActivityResultLauncher, which
                // reopens the new order when the screen returns RELOAD_WORK_ORDER.
                addNewWorkOrderActivityResultLauncher.launch(newWorkOrderIntent);
            });
        } else {
            addNewWorkFoldingActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the assignment of order id to this employee, tells the host through AssignWorkOrder,
     * then moves the Maintenance tabs to tab 0. The Assign dialog calls it from a worker thread
     * and a result callback calls it on the UI thread, so the tab switch is posted to the main
     * looper rather than run directly.
     */
    public void assignWorkOrder(String id)
    {
        try
        {
            FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
            fmpDatabase.SaveMaintenanceWorkOrderAssignedToEmployee(id, foremanUniqueID);

            assignWorkOrder.assign(id);

            // switch the maintenance tab layout to the first tab
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = () -> maintenance.setMaintenanceTabLayoutTab(0);
            mainHandler.post(myRunnable);

        } catch (Exception e) {
            // A failure in the save, the host callback or posting the tab switch goes to
            // Utility.HandleException with a label describing the action.
            Utility.HandleException(getActivity(), e, "assigning work order to self", true);
        }
    }
}
