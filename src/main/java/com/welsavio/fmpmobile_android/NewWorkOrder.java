/*
 * Creates a maintenance work order: the user picks equipment, a work order item, a priority, a
 * status and an on-site flag, and the record is then saved and synchronized. Selections live in
 * fields, and Draw rebinds every view and listener from those fields on create, on resume and
 * after each picker returns through onActivityResult. Pickers are started with
 * startActivityForResult, and their results update the fields before the next Draw. Sync checks
 * the inputs, then writes the order and checks for updates on a worker thread.
 * handlerCheckForUpdates then reports on the UI thread, dismisses the progress dialog and, once a
 * work order number exists, hands the new ID back to the caller.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.UUID;

public class NewWorkOrder extends Activity {

    /**
     * Selection state that survives redraws: mwo_id keys the new work order, mit_id is the chosen
     * work order item's ID and equipmentUniqueID the chosen equipment. An empty string means
     * nothing is chosen yet, which the click handlers and Sync test for.
     */
    private String _foremanID = "", foremanUniqueID = "", mwo_id = "", mit_id = "", equipment = "", equipmentUniqueID = "", previousEquipmentUniqueID = "", equipmentClassUniqueID = "", assignedToLabel = "";
    private boolean isOnSite = false;
    private TextView newWorkOrderEquipmentValueTextView, newWorkOrderWorkOrderItemValueTextView, newWorkOrderAssignedToTextView, newWorkOrderAssignedToValueTextView;
    private Button newWorkOrderAddButton, newWorkOrderCancelButton, newWorkOrderAddNewMaintenanceItemButton;
    private CheckBox newWorkOrderOnSiteCheckBox;
    /**
     * Non-null only while a sync is in progress; Sync creates it only when it is null, and the
     * handler dismisses it and sets it back to null.
     */
    protected KeepInForegroundProgressDialog checkForUpdatesProgressDialog = null;
    private Spinner newWorkOrderPrioritySpinner, newWorkOrderStatusSpinner;
    private String priority = "", status = "";
    /**
     * Written by the worker thread in Sync and read by the handler afterwards; null makes the
     * handler skip reporting and the result step entirely.
     */
    private String[] checkForUpdatesNotifications = null;
    private boolean updatesAvailable = false;


    /**
     * The first three are request codes matched in onActivityResult; RELOAD_WORK_ORDER is instead
     * the result code handed back to the calling activity once the work order has a number.
     */
    final private int RELOAD_WORK_ORDER = 123456789, SELECT_EQUIPMENT = 1111111, SELECT_WORK_ORDER_ITEM = 2222222, ADD_NEW_MAINTENANCE_ITEM = 3333333;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.newworkorder);

        // Generated once per activity instance, so each opening of this screen builds a distinct
        // work order; the same ID goes as the id extra to both pickers and to WorkOrderNewItem.
        mwo_id = UUID.randomUUID().toString();

        SharedPreferences globalSettings = Utility.GlobalSettings(this);
        SharedPreferences companySettings = Utility.CompanySettings(this);

        // The signed-in employee's ID; Draw maps it to a unique ID, which supplies both the
        // assigned-to name shown and the foreman written with the new work order.
        _foremanID = globalSettings.getString("EmployeeID", "");
        // Falls back to "Assigned To" when the company has no custom label; Draw appends the
        // colon.
        assignedToLabel = String.format("%s", companySettings.getString("MaintenanceMechanicLabel", "Assigned To"));

        // onResume follows right after onCreate, so the first showing draws twice; Draw is
        // repeatable because each setter replaces the earlier listener rather than adding one.
        Draw();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs after onActivityResult, so returning from a picker redraws even when that
        // callback returned early.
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

    /**
     * Finds the views, pushes the current field values into them and reattaches every listener.
     * All listeners capture the thisDB created here, so each call rebinds them to a fresh database
     * object.
     */
    private void Draw() {
        final FMPDatabase thisDB = new FMPDatabase(this);

        foremanUniqueID = thisDB.GetUniqueIDFromEmployeeID(_foremanID);

        newWorkOrderEquipmentValueTextView = (TextView) findViewById(R.id.newWorkOrderEquipmentValueTextView);
        newWorkOrderWorkOrderItemValueTextView = (TextView) findViewById(R.id.newWorkOrderWorkOrderItemValueTextView);
        newWorkOrderAssignedToTextView  = (TextView) findViewById(R.id.newWorkOrderAssignedToTextView);
        newWorkOrderAssignedToValueTextView  = (TextView) findViewById(R.id.newWorkOrderAssignedToValueTextView);
        newWorkOrderAddNewMaintenanceItemButton = (Button) findViewById(R.id.newWorkOrderAddNewMaintenanceItemButton);
        newWorkOrderCancelButton = (Button) findViewById(R.id.newWorkOrderCancelButton);
        newWorkOrderAddButton = (Button) findViewById(R.id.newWorkOrderAddButton);
        newWorkOrderOnSiteCheckBox = (CheckBox) findViewById(R.id.newWorkOrderOnSiteCheckBox);
        newWorkOrderPrioritySpinner = (Spinner) findViewById(R.id.newWorkOrderPrioritySpinner);
        newWorkOrderStatusSpinner = (Spinner) findViewById(R.id.newWorkOrderStatusSpinner);

        // Populate Data
        newWorkOrderAssignedToTextView.setText(String.format("%s:", assignedToLabel));
        String foremanName = thisDB.GetEmployee(foremanUniqueID);
        newWorkOrderAssignedToValueTextView.setText(foremanName);

        // Restored from the field because Draw runs again after every picker; the click listener
        // keeps the field in step with the box.
        newWorkOrderOnSiteCheckBox.setChecked(isOnSite);
        newWorkOrderOnSiteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.Vibrate(NewWorkOrder.this);
                isOnSite = newWorkOrderOnSiteCheckBox.isChecked();
            }
        });

        // The name is reloaded from the unique ID only when one is set; otherwise the last name
        // shown, initially empty, is kept.
        if ((equipmentUniqueID != null) && (!"".equals(equipmentUniqueID)))
            equipment = thisDB.PopulateEquipmentNameFromUniqueID(equipmentUniqueID);

        newWorkOrderEquipmentValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
        newWorkOrderEquipmentValueTextView.setText(equipment);
        newWorkOrderEquipmentValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.Vibrate(NewWorkOrder.this);

                // The picker receives names only; onActivityResult turns the chosen name back into
                // a unique ID through the database.
                String[] equipmentNameList = thisDB.PopulateEquipmentNameList();

                if((equipmentNameList == null) || (equipmentNameList.length == 0)) {
                    Toast.makeText(NewWorkOrder.this, "No Equipment List Found??", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(NewWorkOrder.this, ListViewSelector.class);
                intent.putExtra("id", mwo_id);
                intent.putExtra("selectorID", newWorkOrderEquipmentValueTextView.getId());
                intent.putExtra("selectedValue", equipment);
                intent.putExtra("promptText", "Select Equipment\nNew Work Order");
                intent.putExtra("listValue", equipmentNameList);
                startActivityForResult(intent, SELECT_EQUIPMENT);
            }
        });

        // Looked up on every redraw so the label follows mit_id, which onActivityResult sets after
        // a pick or after a new item is created.
        String workOrderItemDescription = thisDB.PopulateWorkOrderItemDescription(mit_id);
        newWorkOrderWorkOrderItemValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
        newWorkOrderWorkOrderItemValueTextView.setText(workOrderItemDescription);
        newWorkOrderWorkOrderItemValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.Vibrate(NewWorkOrder.this);

                // Items are fetched per equipment, so this picker is blocked until equipment is
                // chosen.
                if ((equipmentUniqueID == null) || "".equals(equipmentUniqueID)) {
                    Toast.makeText(NewWorkOrder.this, "Equipment must be selected first!", Toast.LENGTH_LONG).show();
                    return;
                }

                // Element 0 holds item unique IDs and element 1 their descriptions; both go to the
                // selector with hasIDList set, and the selectedItem it returns is stored straight
                // into mit_id.
                Object[] listsObj = thisDB.PopulateWorkOrderItemsLists(equipmentUniqueID);

                String[] workOrderItemUniqueIDList = (String[]) listsObj[0];
                String[] workOrderItemDescriptionList = (String[]) listsObj[1];

                if ((workOrderItemUniqueIDList == null) || (workOrderItemUniqueIDList.length == 0) ||
                        (workOrderItemDescriptionList == null) || (workOrderItemDescriptionList.length == 0)) {
                    Toast.makeText(NewWorkOrder.this, String.format("No Work Order Items assigned to %s", equipment), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(NewWorkOrder.this, ListViewSelector.class);
                intent.putExtra("id", mwo_id);
                intent.putExtra("selectorID", newWorkOrderWorkOrderItemValueTextView.getId());
                intent.putExtra("selectedValue", mit_id);
                intent.putExtra("promptText", "Select Work Order Item\nNew Work Order");
                intent.putExtra("listValue", workOrderItemDescriptionList);
                intent.putExtra("hasIDList", true);
                intent.putExtra("listID", workOrderItemUniqueIDList);
                startActivityForResult(intent, SELECT_WORK_ORDER_ITEM);
            }
        });

        // The stored priority is the label itself, and its index in this array restores the
        // spinner position on each redraw.
        final String[] prioritiesList = {"Low", "Medium", "High", "Urgent"};

        // Spinner for priorities
        ArrayAdapter<String> prioritiesSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.maintenance_spinner, prioritiesList);
        prioritiesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        newWorkOrderPrioritySpinner.setAdapter(prioritiesSpinnerAdapter);
        newWorkOrderPrioritySpinner.setBackground(getResources().getDrawable(android.R.drawable.btn_default));
        // Before any choice priority is empty, so indexOf yields -1 here.
        newWorkOrderPrioritySpinner.setSelection(Arrays.asList(prioritiesList).indexOf(priority));
        newWorkOrderPrioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int i, long l) {
                // Child 0 is the collapsed spinner's displayed view; it is restyled on every pick,
                // and the value is recorded only when that view exists.
                TextView selectedTextView = (TextView) parent.getChildAt(0);
                if (selectedTextView != null) {
                    selectedTextView.setGravity(Gravity.START | Gravity.CENTER);
                    selectedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_ic_arrow_down_normal_holo_dark, 0);

                    priority = parent.getItemAtPosition(i).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Intentionally empty
            }
        });

        // Status follows the same scheme as priority: the label is stored and its index restores
        // the selection.
        final String[] statusList = {"Open", "In Progress"};

        // Spinner for status
        ArrayAdapter<String> statusSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.maintenance_spinner, statusList);
        statusSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        newWorkOrderStatusSpinner.setAdapter(statusSpinnerAdapter);
        newWorkOrderStatusSpinner.setBackground(getResources().getDrawable(android.R.drawable.btn_default));
        newWorkOrderStatusSpinner.setSelection(Arrays.asList(statusList).indexOf(status));
        newWorkOrderStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int i, long l) {
                TextView selectedTextView = (TextView) parent.getChildAt(0);
                if (selectedTextView != null) {
                    selectedTextView.setGravity(Gravity.START | Gravity.CENTER);
                    selectedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_ic_arrow_down_normal_holo_dark, 0);

                    status = parent.getItemAtPosition(i).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Intentionally empty
            }
        });

        newWorkOrderAddNewMaintenanceItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.Vibrate(NewWorkOrder.this);

                if ((equipmentUniqueID == null) || "".equals(equipmentUniqueID)) {
                    Toast.makeText(NewWorkOrder.this, "Equipment must be selected first!", Toast.LENGTH_LONG).show();
                    return;
                }

                // WorkOrderNewItem is given the equipment's class ID, so equipment with no class
                // is refused before it is started.
                equipmentClassUniqueID = thisDB.GetEquipmentClassID(equipmentUniqueID);

                if ((equipmentClassUniqueID == null) || "".equals(equipmentClassUniqueID)) {
                    Toast.makeText(NewWorkOrder.this, "Equipment doesn't have an Equipment Class set!", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent theIntent = new Intent(NewWorkOrder.this, WorkOrderNewItem.class);
                theIntent.putExtra("mwo_id", mwo_id);
                theIntent.putExtra("equipmentClassID", equipmentClassUniqueID);
                startActivityForResult(theIntent, ADD_NEW_MAINTENANCE_ITEM);
            }
        });

        newWorkOrderCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving; no result is set, so the caller receives the default
                // canceled result.
                finish();
            }
        });

        newWorkOrderAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click handlers already run on the UI thread, where runOnUiThread executes the
                // runnable immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Sync();
                    }
                });
            }
        });
    }

    /**
     * Validates the two required picks, shows a progress dialog, then does the database work off
     * the UI thread; the handler always takes over afterwards.
     */
    private void Sync() {
        // Both values start as empty strings and are filled only by the pickers, so this catches a
        // screen where either pick was never made.
        if (("".equals(equipmentUniqueID)) || ("".equals(mit_id))) {
            new AlertDialog.Builder(NewWorkOrder.this)
                    .setTitle("Required Values Missing").setMessage("Please select Equipment and Work Order Item to add create a new Work Order.")
                    .setPositiveButton("Okay", null).show();
            return;
        }

        // Created only when none is showing; the handler dismisses it and clears the field.
        if (checkForUpdatesProgressDialog == null) {
            checkForUpdatesProgressDialog = KeepInForegroundProgressDialog.show(NewWorkOrder.this, "Updating...", "Synchronizing Data");
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Gives this worker thread a Looper, as Android requires before a Handler is
                    // created on a thread.
                    Looper.prepare();

                    FMPDatabase thisDB = new FMPDatabase(NewWorkOrder.this);

                    // isOnSite is stored as 1 or 0; priority and status are the spinner labels as
                    // chosen.
                    thisDB.AddNewWorkOrder(mwo_id, equipmentUniqueID, mit_id, isOnSite ? 1 : 0, foremanUniqueID, priority, status);

                    // Check for updates now that the new work order has been added
                    checkForUpdatesNotifications = thisDB.CheckForUpdates(false, false, true);

                    // Further transfer is attempted only when the first check returned a
                    // notifications array.
                    if(checkForUpdatesNotifications != null) {
	                    boolean data_transferred = thisDB.TransferOtherData().DataTransferred();
	    				
	    				// A second CheckForUpdates pass, with its first flag true, runs only when
	    				// TransferOtherData reports that data was moved.
	    				if(data_transferred) {
	    					thisDB.CheckForUpdates(true, false, true);
	    				}
                    }
                } catch (UnknownHostException uhe) {
                    // A host lookup failure closes the screen without going through
                    // HandleException; the finally block still signals the handler.
                    finish();
                } catch (Exception e) {
                    Utility.HandleException(NewWorkOrder.this, e, "synchronizing new maintenance work order", true);
                }
                finally {
                    // Sent in every outcome so the progress dialog is always dismissed, on the
                    // handler's thread.
                    handlerCheckForUpdates.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Shows the results of synchronizing and closes the progress dialog.
     */
    private SafeHandler handlerCheckForUpdates = new SafeHandler(this){@Override
    public void handleMessage(Message msg) {
        try {
            // Null notifications skip the whole result step, so the activity stays open and the
            // dialog is still dismissed below.
            if (checkForUpdatesNotifications != null) {
                if (checkForUpdatesNotifications.length > 0) {
                    // If there's an update, then show what happened.
                    Utility.ShowError(Parent(), "Check for Updates From New Work Order", checkForUpdatesNotifications, false);
                }

                // Clear the signal that says there's new data.
                updatesAvailable = false;
                // Written to company settings under UpdatesAvailable so the cleared flag outlives
                // this activity.
                SharedPreferences companySettings = Utility.CompanySettings(Parent());
                SharedPreferences.Editor companySettingsEdit = companySettings.edit();
                companySettingsEdit.putBoolean("UpdatesAvailable", updatesAvailable);
                companySettingsEdit.apply();

                FMPDatabase thisDB = new FMPDatabase(NewWorkOrder.this);

                // Only a non-zero work order number ends the screen; the caller then receives
                // RELOAD_WORK_ORDER with mwo_id in the extras.
                int workOrderNumber = thisDB.GetMaintenanceWorkOrderNumber(mwo_id);

                if ((workOrderNumber != 0) && (!"".equals(workOrderNumber))) {
                    Intent data = new Intent();
                    data.putExtra("mwo_id", mwo_id);
                    setResult(RELOAD_WORK_ORDER, data);
                    finish();
                }
            }
        } catch (Exception ex) {
            Utility.HandleException(Parent(), ex, "checking for updates from maintenance new work order", true);
        }
        finally {
            // Runs even when reporting throws, so the dialog never stays up after a sync.
            if(checkForUpdatesProgressDialog != null) {
                checkForUpdatesProgressDialog.dismiss();
                checkForUpdatesProgressDialog = null;
            }
        }
    }};

    /**
     * Each branch acts only on RESULT_OK (-1) with non-null extras, updates the fields and calls
     * Draw so the labels match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_EQUIPMENT:
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String selectedItem = extras.getString("selectedItem");

                        FMPDatabase thisDB = new FMPDatabase(NewWorkOrder.this);

                        // Kept so the choice can be rolled back when the new equipment has no
                        // class.
                        previousEquipmentUniqueID = equipmentUniqueID;

                        equipmentUniqueID = thisDB.GetEquipmentUniqueIDFromMaintenanceSelect(selectedItem);

                        // Picking the same equipment again returns early, which keeps the chosen
                        // work order item.
                        if (equipmentUniqueID.equals(previousEquipmentUniqueID)) {
                            return;
                        }

                        equipmentClassUniqueID = thisDB.GetEquipmentClassID(equipmentUniqueID);
                        // Fetched before the rollback so the alert can name the rejected
                        // equipment.
                        String equip_id = thisDB.GetEquipmentID(equipmentUniqueID);

                        // Example: switching from A to B where B has no class restores A and its
                        // class, leaves mit_id unchanged and shows an alert naming B.
                        if ((equipmentClassUniqueID == null) || ("".equals(equipmentClassUniqueID))) {
                            equipmentUniqueID = previousEquipmentUniqueID;

                            equipmentClassUniqueID = thisDB.GetEquipmentClassID(equipmentUniqueID);

                            final String eqp_id = equip_id;

                            // Posted through runOnUiThread so the dialog is built on the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(NewWorkOrder.this).setTitle("No Equipment Class assigned").setMessage(String.format("No Equipment Class assigned to %s. Please contact your administrator.", eqp_id)).setPositiveButton("Okay", null).show();
                                }
                            });
                        } else {
                            // Items are listed per equipment, so new equipment clears the previous
                            // item.
                            mit_id = "";
                        }

                        Draw();
                    }
                }
                break;
            case SELECT_WORK_ORDER_ITEM:
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The selector's selectedItem is taken as the item ID, which Draw resolves
                        // back to a description.
                        mit_id = extras.getString("selectedItem");

                        Draw();
                    }
                }
                break;
            case ADD_NEW_MAINTENANCE_ITEM:
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // WorkOrderNewItem returns the created item's ID under mit_id, which
                        // becomes the current selection.
                        mit_id = extras.getString("mit_id");

                        Draw();
                    }
                }
                break;
        }
    }

}
