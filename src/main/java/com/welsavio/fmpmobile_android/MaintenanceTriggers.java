/*
 * Shows a maintenance screen in which a spinner switches one shared list container between four
 * card lists: triggered items, maintenance requests, tag renewals and warranty status. Draw builds
 * the spinner on the UI thread. Choosing an item saves it to global settings and, after a short
 * delay, calls the matching draw method, which clears the container and refills it from
 * FMPDatabase. Work-order creation runs the database writes and sync on a worker thread, then
 * sends a message to a SafeHandler that shows notifications and a toast and redraws the list. One
 * progress-dialog field is shared by all these paths, and the hasUpdate flag decides whether a
 * page that becomes visible needs a redraw.
 */
package com.welsavio.fmpmobile_android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Deprecation warnings come from ProgressDialog, the no-argument Handler constructor and
 * Resources.getDrawable(int), all of which are used below.
 */
@SuppressWarnings("deprecation")
public class MaintenanceTriggers extends Fragment {
	/**
	 * Employee ID read from global settings in onCreate, or empty if none is stored. It is passed
	 * unchanged to SetWarrantyExpired and is the lookup key for foremanUniqueID.
	 */
	private String foremanID = "";
	/**
	 * Resolved once from foremanID in onCreate. It is the user argument for AddNewWorkOrder,
	 * SetMaintenanceRequestWorkOrder and RejectMaintenanceRequestWorkOrder.
	 */
	private String foremanUniqueID = "";
	/**
	 * Must exactly equal one of the four spinner labels in Draw, because Draw finds the spinner
	 * position with indexOf and the delayed switch compares the label as a string.
	 */
	private String lastSelectedActionItem = "";
	/**
	 * Looked up again from the activity on every Draw rather than once from the fragment's own
	 * view.
	 */
	private Spinner maintenanceTriggersSelectSpinner;
    /**
     * Set by a creation worker to the new work order's random UUID and read later by the
     * completion handler to look up the order number. The handler therefore sees the id from the
     * most recent creation that assigned it.
     */
    String mwo_id = "";

	/**
	 * Shared by Draw, the spinner listener, the four draw methods and both handlers. Each place
	 * that shows it first checks for null and reuses an open dialog, and each place that dismisses
	 * it also sets it back to null, so a later show creates a new one.
	 */
	protected ProgressDialog checkForUpdatesProgressDialog = null;

	/**
	 * This is written by the worker thread and read by the handlers. Null means CheckForUpdates
	 * returned null or did not run. An empty array shows no error dialog but still gives the toast and redraw.
	 */
	private String[] checkForUpdatesNotifications = null;
    /**
     * Both handlers reset this to false and store it under "UpdatesAvailable" in company settings
     * after a creation finishes.
     */
    private boolean updatesAvailable = false;
    /**
     * Receives the worker's empty message after a maintenance request is turned into a work order,
     * then redraws the maintenance request list.
     */
    private SafeHandler handlerMaintenanceRequestsCheckForUpdates;
	/**
	 * Same role for work orders created from triggered items; it redraws the triggered item list.
	 */
	private SafeHandler handlerTriggeredItemsCheckForUpdates;

    /**
     * Launches EditEquipmentDetail from the View buttons on tag renewal and warranty cards.
     */
    ActivityResultLauncher<Intent> woEquipmentViewActivityResultLauncher;

	/**
	 * True at construction, so the first time the page becomes visible it is drawn. Draw sets it
	 * to false, and a draw method that finds no list container sets it back to true.
	 */
	private  Boolean hasUpdate = true;


	/**
	 * Loads the foreman settings, registers the activity result launcher and builds both
	 * completion handlers. The Activity Result API needs the launcher registered while the
	 * fragment is being created, not later from a click.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Settings are read only here, so a change to EmployeeID takes effect only when the
		// fragment is created again.
		SharedPreferences GlobalSettings = Utility.GlobalSettings(getActivity());
		//get foreman information from global settings
		foremanID = GlobalSettings.getString("EmployeeID", "");
		// Defaults to the first spinner label, so a first run opens on triggered items.
		lastSelectedActionItem = GlobalSettings.getString("LastSelectedActionItem", "Triggered Items");

		//Foreman unique ID
		foremanUniqueID = new FMPDatabase(getActivity()).GetUniqueIDFromEmployeeID(foremanID);

        // The result code and data are ignored. Coming back from the detail screen for any reason
        // redraws whichever list is selected.
        woEquipmentViewActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Draw();
                });
		
		// The creation worker's finally block sends the empty message, so this runs once per
		// creation attempt, including attempts where the worker threw.
		handlerMaintenanceRequestsCheckForUpdates = new SafeHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The worker sets this to null before it starts, so null also covers a failure
                    // before CheckForUpdates returned. In that case no toast or redraw happens,
                    // and only the finally block runs.
                    if (checkForUpdatesNotifications != null) {
                        if (checkForUpdatesNotifications.length > 0) {
                            Utility.ShowError(Parent(), "Check for Updates From Maintenance Requests", checkForUpdatesNotifications, false);
                        }

                        // The flag is cleared in memory and in company settings at the same point,
                        // so the two stay in step.
                        updatesAvailable = false;

                        SharedPreferences.Editor editSettingsCompany = Utility.CompanySettings(Parent()).edit();
                        editSettingsCompany.putBoolean("UpdatesAvailable", updatesAvailable);
                        editSettingsCompany.apply();

                        // Looks up the number of the order the worker just added, using the shared
                        // mwo_id.
                        int workOrderNumber = new FMPDatabase(getActivity()).GetMaintenanceWorkOrderNumber(mwo_id);
                        // A number of 0 gives the generic toast. Any other number is formatted in,
                        // so 1234 gives "New Work Order (1234) Added to My Work Orders".
                        if (workOrderNumber == 0 || "".equals(workOrderNumber)) {
                            Toast.makeText(getActivity(), "New Work Order Added to My Work Orders", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), String.format("New Work Order (%d) Added to My Work Orders", workOrderNumber), Toast.LENGTH_LONG).show();
                        }

                        // Rebuilds the request list; the converted request should no longer appear
                        // among the cards.
                        drawMaintenanceRequests();
                    }
                } catch (Exception e) {
                    // A failure while reporting is handed to Utility.HandleException instead of
                    // ending the handler.
                    Utility.HandleException(Parent(), e, "checking for updates from maintenance requests", true);
                } finally {
                    // Runs even after an exception, so the "Creating Work Order" dialog does not
                    // stay on screen.
                    if (checkForUpdatesProgressDialog != null) {
                        checkForUpdatesProgressDialog.dismiss();
                        checkForUpdatesProgressDialog = null;
                    }
                }
            }
        };

        // Mirrors the maintenance-request handler. It differs only in the error title, the
        // exception context and which list it redraws.
        handlerTriggeredItemsCheckForUpdates = new SafeHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (checkForUpdatesNotifications != null) {
                        if (checkForUpdatesNotifications.length > 0) {
                            Utility.ShowError(Parent(), "Check for Updates From Triggered Items", checkForUpdatesNotifications, false);
                        }

                        updatesAvailable = false;

                        SharedPreferences.Editor editSettingsCompany = Utility.CompanySettings(Parent()).edit();
                        editSettingsCompany.putBoolean("UpdatesAvailable", updatesAvailable);
                        editSettingsCompany.apply();

                        int workOrderNumber = new FMPDatabase(getActivity()).GetMaintenanceWorkOrderNumber(mwo_id);
                        // Same toast rule as the other handler: 0 gives the generic text,
                        // otherwise the number is shown.
                        if (workOrderNumber == 0 || "".equals(workOrderNumber)) {
                            Toast.makeText(getActivity(), "New Work Order Added to My Work Orders", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), String.format("New Work Order (%d) Added to My Work Orders", workOrderNumber), Toast.LENGTH_LONG).show();
                        }

                        // Rebuilds the triggered list; the worker deleted the source item before
                        // syncing.
                        drawTriggeredItems();
                    }
                } catch (Exception e) {
                    Utility.HandleException(Parent(), e, "checking for updates from triggered items", true);
                } finally {
                    // Dismisses and clears the shared dialog whether or not reporting succeeded.
                    if (checkForUpdatesProgressDialog != null) {
                        checkForUpdatesProgressDialog.dismiss();
                        checkForUpdatesProgressDialog = null;
                    }
                }
            }
        };
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.maintenancetriggers, container, false);
	}

	/**
	 * Called when this page becomes shown or hidden. It redraws only when the page is shown and a
	 * redraw is pending.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible && hasUpdate) {
			// hasUpdate is cleared inside Draw, so showing the page again does not redraw unless
			// something set the flag in the meantime.
			Draw();
		}
	}

	/**
	 * Rebuilds the spinner and, through its selection listener, the selected list. The work is
	 * posted with runOnUiThread, so it can be called from a background thread.
	 */
	public void Draw() {
		// Cleared before the posted work runs. A draw method that cannot find its container sets
		// it back to true.
		hasUpdate = false;
		getActivity().runOnUiThread(() -> {
			try {
				// Shown here and dismissed by whichever draw method the delayed switch runs, or by
				// that method's else branch.
				if (checkForUpdatesProgressDialog == null) {
					checkForUpdatesProgressDialog = ProgressDialog.show(getActivity(), "Loading", "Loading, Please Wait...");
				}

				// Skips building the spinner when the fragment is no longer attached to an
				// activity.
				if (isAdded() && getActivity() != null) {
					maintenanceTriggersSelectSpinner = (Spinner) getActivity().findViewById(R.id.maintenanceTriggersSelectSpinner);

					// The order sets the spinner positions 0 to 3. The strings must match the
					// switch cases below and the values saved under "LastSelectedActionItem".
					final String[] maintenanceActions = new String[]{"Triggered Items", "Maintenance Requests", "Tag Renewals", "Warranty Status"};
					// A new adapter and listener are set on every Draw. The closed spinner uses
					// maintenance_spinner and the dropdown uses the platform layout.
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(requireActivity(), R.layout.maintenance_spinner, maintenanceActions);
					spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					maintenanceTriggersSelectSpinner.setAdapter(spinnerArrayAdapter);
					maintenanceTriggersSelectSpinner.setOnItemSelectedListener(
							new Spinner.OnItemSelectedListener() {
								// Runs for the programmatic setSelection at the end of Draw as
								// well as for user choices, so each Draw ends by drawing a list.
								public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
									// Child 0 is the view that shows the current selection. It may
									// be null before layout, and then nothing is styled or drawn
									// for this event.
									TextView selectedItemText = (TextView) adapterView.getChildAt(0);
									if (selectedItemText != null) {
										// Shows a dialog here too, in case this selection came
										// from the user after the Draw dialog was dismissed.
										if (checkForUpdatesProgressDialog == null) {
											checkForUpdatesProgressDialog = ProgressDialog.show(getActivity(), "Loading", "Loading, Please Wait...");
										}
										// Restyles the shown selection on every change, because
										// the spinner may create a new child view for it.
										selectedItemText.setGravity(Gravity.START | Gravity.CENTER);
										selectedItemText.setTextColor(Color.WHITE);
										selectedItemText.setTextSize(14);
										selectedItemText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
										final String selectedItem = adapterView.getItemAtPosition(position).toString();

										// Save last selected action item setting then re-draw screen to show the new action item
										SharedPreferences GlobalSettings = Utility.GlobalSettings(requireActivity());
										// Persisted so the next onCreate restores this choice.
										GlobalSettings.edit().putString("LastSelectedActionItem", selectedItem).apply();
										lastSelectedActionItem = selectedItem;

										// The no-argument Handler is bound to the looper of the
										// current thread, which is the main thread here. The 100
										// ms post lets the selection event finish before the list
										// is rebuilt.
										Handler handler = new Handler();
										handler.postDelayed(() -> {
											// Reads the field, not the local selectedItem, so the
											// last choice made before the delay wins.
											switch (lastSelectedActionItem) {
												case "Triggered Items":
													drawTriggeredItems();
													break;
												case "Maintenance Requests":
													drawMaintenanceRequests();
													break;
												case "Tag Renewals":
													drawTagRenewals();
													break;
												case "Warranty Status":
													drawWarrantyStatus();
													break;
											}
										}, 100);
									}
								}

								public void onNothingSelected(AdapterView<?> adapterView) {
								}
							}
					);
					// getDrawable(int) is the deprecated overload covered by the class annotation.
					maintenanceTriggersSelectSpinner.setBackground(getResources().getDrawable(R.drawable.maintenance_round_low));
					maintenanceTriggersSelectSpinner.setSelected(false);
					// Maps the saved label to its position, for example "Tag Renewals" to 2. The
					// second argument animates the change, and selecting an item calls the
					// listener above.
					maintenanceTriggersSelectSpinner.setSelection(Arrays.asList(maintenanceActions).indexOf(lastSelectedActionItem), true);
				}
			} catch (Exception e) {
				Log.d(this.toString(), "Exception: " + e.getMessage());
			}
		});
	}

	/**
	 * Replaces the container's contents with one card per item from PopulateTriggeredItems. It
	 * ends by dismissing the shared dialog, both on success and when the container is missing.
	 */
	private void drawTriggeredItems() {
		LinearLayout listLinearLayout = (LinearLayout) getActivity().findViewById(R.id.maintenanceTriggersDataLinearLayout);

		// The container is null when the activity's layout is not inflated yet. The else branch
		// then marks a redraw as pending.
		if (listLinearLayout != null) {
			listLinearLayout.removeAllViews();

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			try {
				FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
				ArrayList<TriggeredItem> items = fmpDatabase.PopulateTriggeredItems();

				for (final TriggeredItem triggeredItem : items) {
					// Inflated with no parent, so the card's own layout params are not applied.
					// Margins and padding are set by hand below.
					View view = inflater.inflate(R.layout.triggereditemscard, null, false);
					RelativeLayout outerLayout = (RelativeLayout) view.findViewById(R.id.triggeredItemsRelativeLayout);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(25, 15, 25, 15);
					outerLayout.setLayoutParams(params);
					outerLayout.setPadding(20, 20, 20, 20);

					TextView equipmentID = (TextView) view.findViewById(R.id.triggeredItemsEquipmentIDValueTextView);
					TextView equipmentDescription = (TextView) view.findViewById(R.id.triggeredItemsEquipmentDescriptionTextView);
					TextView triggeredOn = (TextView) view.findViewById(R.id.triggeredItemsTriggeredOnValueTextView);
					TextView triggerType = (TextView) view.findViewById(R.id.triggeredItemsTriggerTypeValueTextView);
					TextView workType = (TextView) view.findViewById(R.id.triggeredItemsWorkTypeValueTextView);
					TextView notes = (TextView) view.findViewById(R.id.triggeredItemsNotesValueTextView);
					TextView line3 = (TextView) view.findViewById(R.id.line3);
					Button reset = (Button) view.findViewById(R.id.triggeredItemsResetButton);
					Button create = (Button) view.findViewById(R.id.triggeredItemsCreateButton);

					equipmentID.setText(triggeredItem.equipmentID);
					equipmentDescription.setText(triggeredItem.equipmentDescription);
					triggeredOn.setText(triggeredItem.triggeredOn);
					triggerType.setText(triggeredItem.triggerType);
					workType.setText(triggeredItem.workType);
					notes.setText(triggeredItem.notes);

					SharedPreferences CompanySettings = Utility.CompanySettings(requireActivity());
					// The "canMechanicsWOfromTriggers" company setting defaults to false. When it
					// is false, the Reset and Create buttons and the line3 divider are hidden.
					if (CompanySettings.getBoolean("canMechanicsWOfromTriggers", false)) {
						// This reference is captured by the Reset lambdas below, so clicks reuse
						// the same FMPDatabase object that built the list.
						final FMPDatabase finalFmpDatabase = fmpDatabase;
						reset.setOnClickListener(v -> {
							String message = String.format("Do you want to reset this triggered item for %s - %s?", triggeredItem.getEquipmentID(), triggeredItem.getEquipmentDescription());

							new AlertDialog.Builder(getActivity())
									.setTitle("Reset Triggered Item?")
									.setMessage(message)
									.setPositiveButton("Yes", (dialog, which) -> {
										// The thread posts straight back to the UI thread, so the
										// reset and the redraw run on the main thread.
										new Thread() {
											public void run() {
												Looper.prepare();

												getActivity().runOnUiThread(() -> {
													// The equipment's last trigger is recorded before
													// the item is reset, keyed by equipment ID and
													// trigger type.
													finalFmpDatabase.SetEquipmentLastTrigger(triggeredItem.getEquipmentID(), triggeredItem.getTriggerType());
													finalFmpDatabase.ResetTriggeredItem(triggeredItem.getMti_id());

													// Redrawing removes the reset item's card, provided
													// PopulateTriggeredItems no longer returns it.
													drawTriggeredItems();
												});
											}
										}.start();
									})
									.setNegativeButton("No", null)
									.show();
						});

						final FMPDatabase finalFmpDatabase1 = fmpDatabase;
						// After confirmation, a work order is created from this trigger and
						// synced. The result is reported through
						// handlerTriggeredItemsCheckForUpdates.
						create.setOnClickListener(v -> {
							String message = String.format("Do you want to create a new work order for %s - %s?", triggeredItem.getEquipmentID(), triggeredItem.getEquipmentDescription());

							new AlertDialog.Builder(getActivity())
									.setTitle("Create New Work Order?")
									.setMessage(message)
									.setPositiveButton("Yes", (dialog, which) -> {
										new Thread() {
											public void run() {
												Looper.prepare();

												getActivity().runOnUiThread(() -> {
													// The dialog is shown on the UI thread before the
													// worker starts. The handler's finally block
													// dismisses it.
													if (checkForUpdatesProgressDialog == null) {
														checkForUpdatesProgressDialog = ProgressDialog.show(getActivity(), "Creating Work Order", "Synchronizing Data...");
													}
													// The database writes and the sync calls run here,
													// off the main thread.
													Thread thread = new Thread(() -> {
														try {
															// Reset first so the handler sees null if anything
															// below throws before CheckForUpdates returns.
															checkForUpdatesNotifications = null;
															// A random UUID becomes the new order's id. It is
															// stored in the shared field so the handler can look
															// up the order number.
															mwo_id = UUID.randomUUID().toString();
															// Orders created from triggers always get priority
															// "Low" and status "Open". Equipment, item type and
															// on-site values come from the trigger.
															finalFmpDatabase1.AddNewWorkOrder(mwo_id, triggeredItem.getEq_id(), triggeredItem.getMit_id(), triggeredItem.getOnSite(), foremanUniqueID, "Low", "Open");
															// The trigger is deleted as soon as the order is
															// added, before syncing. A later sync failure does
															// not restore it.
															finalFmpDatabase1.DeleteTriggeredItem(triggeredItem.getMti_id());
															// The returned notifications are what the handler
															// shows and use to decide on the toast and redraw.
															checkForUpdatesNotifications = finalFmpDatabase1.CheckForUpdates(false, false, true);

															// Other data is transferred only after a non-null
															// result. If anything was transferred,
															// CheckForUpdates runs again with its first flag
															// true, and that second result is discarded.
															if (checkForUpdatesNotifications != null) {
																DataTransferResult transferredData = finalFmpDatabase1.TransferOtherData();

																if (transferredData.DataTransferred()) {
																	finalFmpDatabase1.CheckForUpdates(true, false, true);
																}
															}

														} catch (Exception e) {
															Utility.HandleException(getActivity(), e, "synchronizing maintenance request work order", true);
														} finally {
															// Sent from finally, so the handler runs and
															// dismisses the dialog even when the worker throws.
															handlerTriggeredItemsCheckForUpdates.sendEmptyMessage(0);
														}
													});
													thread.start();
												});
											}
										}.start();
									})
									.setNegativeButton("No", null)
									.show();
						});
					} else {
						// Without the "canMechanicsWOfromTriggers" setting, the card shows only
						// its data fields.
						reset.setVisibility(Button.GONE);
						create.setVisibility(Button.GONE);
						line3.setVisibility(TextView.GONE);
					}

					listLinearLayout.addView(view);
				}
			} catch (Exception e) {
				// A failure stops the loop, so cards built before it stay in the container.
				Utility.HandleException(getActivity(), e, "drawing triggered items action item", true);
			} finally {
				if (checkForUpdatesProgressDialog != null) {
					checkForUpdatesProgressDialog.dismiss();
					checkForUpdatesProgressDialog = null;
				}
			}
		} else {
			// layout not available yet, redraw when the page becomes visible again
			hasUpdate = true;
			// Dismissed here as well, because Draw or the spinner listener may have shown it.
			if (checkForUpdatesProgressDialog != null) {
				checkForUpdatesProgressDialog.dismiss();
				checkForUpdatesProgressDialog = null;
			}
		}
	}

	/**
	 * Fills the shared container with one card per pending maintenance request. The border, stripe
	 * and priority colors come from each request. Delete asks for a rejection reason; Create turns
	 * the request into a work order and syncs it.
	 */
	private void drawMaintenanceRequests() {
		LinearLayout listLinearLayout = (LinearLayout) getActivity().findViewById(R.id.maintenanceTriggersDataLinearLayout);
		if (listLinearLayout != null) {
			listLinearLayout.removeAllViews();

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			try {
				FMPDatabase fmpDatabase = new FMPDatabase(getActivity());

				ArrayList<MaintenanceRequest> items = fmpDatabase.PopulateMaintenanceRequests();

				for (final MaintenanceRequest maintenanceRequest : items) {
					View view = inflater.inflate(R.layout.maintenancerequestscard, null, false);
					// getBorder supplies a drawable resource id that is applied as the card
					// background.
					view.setBackground(getResources().getDrawable(maintenanceRequest.getBorder()));
					// Both the card and its inner RelativeLayout get margins, so the content is
					// inset within the border.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(25, 15, 25, 15);
					view.setLayoutParams(params);
					view.setPadding(0, 0, 0, 0);

					RelativeLayout outerLayout = (RelativeLayout) view.findViewById(R.id.maintenanceRequestsRelativeLayout);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params2.setMargins(25, 15, 25, 15);
					outerLayout.setLayoutParams(params2);
					outerLayout.setPadding(5, 5, 5, 5);

					TextView tvLine1 = (TextView) view.findViewById(R.id.line1);
					TextView tvLine2 = (TextView) view.findViewById(R.id.line2);
					TextView tvLine3 = (TextView) view.findViewById(R.id.line3);

					// The three divider lines take the request's background color so they match
					// the priority label.
					tvLine1.setBackgroundColor(maintenanceRequest.getBackgroundColor());
					tvLine2.setBackgroundColor(maintenanceRequest.getBackgroundColor());
					tvLine3.setBackgroundColor(maintenanceRequest.getBackgroundColor());

					TextView priority = (TextView) view.findViewById(R.id.maintenanceRequestsPriorityTextView);
					TextView equipmentID = (TextView) view.findViewById(R.id.maintenanceRequestsEquipmentIDValueTextView);
					TextView equipmentDescription = (TextView) view.findViewById(R.id.maintenanceRequestsEquipmentDescriptionTextView);
					TextView description = (TextView) view.findViewById(R.id.maintenanceRequestsDescriptionValueTextView);
					TextView type = (TextView) view.findViewById(R.id.maintenanceRequestsTypeValueTextView);
					TextView requestedBy = (TextView) view.findViewById(R.id.maintenanceRequestsRequestedByValueTextView);
					TextView requestedOn = (TextView) view.findViewById(R.id.maintenanceRequestsRequestedOnValueTextView);
					Button delete = (Button) view.findViewById(R.id.maintenanceRequestsDeleteButton);
					Button create = (Button) view.findViewById(R.id.maintenanceRequestsCreateButton);

					priority.setText(maintenanceRequest.getPriority());
					priority.setTextColor(maintenanceRequest.getTextColor());
					priority.setBackgroundColor(maintenanceRequest.getBackgroundColor());
					equipmentID.setText(maintenanceRequest.getEquipmentID());
					equipmentDescription.setText(maintenanceRequest.getEquipmentDescription());
					description.setText(maintenanceRequest.getWoItemDescription());
					type.setText(maintenanceRequest.getWorkType());
					requestedBy.setText(maintenanceRequest.getRequestedByName());
					requestedOn.setText(maintenanceRequest.getRequestedOn());

					SharedPreferences CompanySettings = Utility.CompanySettings(requireActivity());
					// The "canMechanicsWOfromRequests" company setting defaults to false. When it
					// is false, Delete, Create and the line3 divider are hidden.
					if (CompanySettings.getBoolean("canMechanicsWOfromRequests", false)) {
						delete.setOnClickListener(v -> {
							// The rejection dialog holds a single EditText for the reason.
							AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
							EditText comment = new EditText(getActivity());
							AlertDialog dialog;

							alert.setTitle("Reason for Rejecting Request");
							alert.setMessage("Message Here");
							// The later setView call with the vertical LinearLayout replaces this
							// one, so the EditText is shown inside that layout.
							alert.setView(comment);

							LinearLayout layout = new LinearLayout(getActivity());
							layout.setOrientation(LinearLayout.VERTICAL);
							layout.addView(comment);
							alert.setView(layout);

							// the dialog cannot be dismissed with back or an outside tap
							alert.setCancelable(false);

							// reject button
							alert.setPositiveButton("Reject Request", (dialog1, whichButton) -> getActivity().runOnUiThread(() -> {
								// The reason is read when Reject is pressed, which is only
								// possible after text was entered.
								String cmt = comment.getText().toString();
								// Records the rejection with the entered reason and the foreman's
								// unique ID. The redraw then rebuilds the request list.
								new FMPDatabase(getActivity()).RejectMaintenanceRequestWorkOrder(maintenanceRequest.getMre_id(), cmt, foremanUniqueID);
								drawMaintenanceRequests();
							}
							));

							// cancel button
							alert.setNegativeButton("Cancel", (dialog12, which) -> {
								// Cancelling closes the dialog and leaves the request unchanged.
								dialog12.cancel();
							});

							// The dialog is built before the listeners below are attached, because
							// both need the AlertDialog object to reach its positive button.
							dialog = alert.create();
							final AlertDialog alertDialog = dialog;

							// Reject button is enabled only while a reason is entered
							comment.addTextChangedListener(new TextWatcher() {
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									// Any non-empty text enables Reject, including a single space.
									// Clearing the field disables it again.
									if (!"".equals(s.toString())) {
										alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
									} else {
										alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
									}
								}

								@Override
								public void afterTextChanged(Editable s) {}
							});

							// Reject button is inactive at start
							alertDialog.setOnShowListener(dialog13 -> {
								// getButton returns null until the dialog is shown, which is why
								// the initial disabling is done in the show listener.
								AlertDialog dialog1 = (AlertDialog) dialog13;
								Button deleteBtn = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
								deleteBtn.setEnabled(false);
							});

							alertDialog.show();

						});

						// Same creation flow as for triggered items. Here the priority comes from
						// the request, and the request is linked to the new order instead of
						// deleted.
						create.setOnClickListener(v -> {
							String message = String.format("Do you want to create a new work order for %s - %s?", maintenanceRequest.getEquipmentID(), maintenanceRequest.getEquipmentDescription());

							new AlertDialog.Builder(getActivity())
									.setTitle("Create New Work Order?")
									.setMessage(message)
									.setPositiveButton("Yes", (dialog, which) -> {
										new Thread() {
											public void run() {
												Looper.prepare();

												getActivity().runOnUiThread(() -> {
													if (checkForUpdatesProgressDialog == null) {
														checkForUpdatesProgressDialog = ProgressDialog.show(getActivity(), "Creating Work Order", "Synchronizing Data...");
													}
													Thread thread = new Thread(() -> {
														try {
															checkForUpdatesNotifications = null;
															mwo_id = UUID.randomUUID().toString();
															// Each worker opens its own FMPDatabase instead of
															// using the one that built the list.
															FMPDatabase fmpDatabase1 = new FMPDatabase(getActivity());
															// The request's priority string is copied onto the
															// new order, and the status is "Open".
															fmpDatabase1.AddNewWorkOrder(mwo_id, maintenanceRequest.getEq_id(), maintenanceRequest.getMit_id(), maintenanceRequest.getOnSite(), foremanUniqueID, maintenanceRequest.getPriority(), "Open");
															// Stores the new order id on the request, with the
															// foreman's unique ID, before syncing.
															fmpDatabase1.SetMaintenanceRequestWorkOrder(maintenanceRequest.getMre_id(), mwo_id, foremanUniqueID);
															// A null result skips the data transfer and, in the
															// handler, the toast and the redraw.
															checkForUpdatesNotifications = fmpDatabase1.CheckForUpdates(false, false, true);

															if (checkForUpdatesNotifications != null) {
																DataTransferResult transferredData = fmpDatabase1.TransferOtherData();

																if (transferredData.DataTransferred()) {
																	fmpDatabase1.CheckForUpdates(true, false, true);
																}
															}
														} catch (Exception e) {
															Utility.HandleException(getActivity(), e, "synchronizing maintenance request work order", true);
														} finally {
															// Sent from finally, so each attempt reaches
															// handlerMaintenanceRequestsCheckForUpdates.
															handlerMaintenanceRequestsCheckForUpdates.sendEmptyMessage(0);
														}
													});
													thread.start();
												});
											}
										}.start();
									})
									.setNegativeButton("No", null)
									.show();

						});
					} else {
						// Without the setting, the card is view-only.
						delete.setVisibility(Button.GONE);
						create.setVisibility(Button.GONE);
						tvLine3.setVisibility(TextView.GONE);
					}

					listLinearLayout.addView(view);
				}
			} catch (Exception e) {
				Utility.HandleException(getActivity(), e, "drawing maintenance requests action item", true);
			} finally {
				if (checkForUpdatesProgressDialog != null) {
					checkForUpdatesProgressDialog.dismiss();
					checkForUpdatesProgressDialog = null;
				}
			}
		} else {
			// layout not available yet, redraw when the page becomes visible again
			hasUpdate = true;
			if (checkForUpdatesProgressDialog != null) {
				checkForUpdatesProgressDialog.dismiss();
				checkForUpdatesProgressDialog = null;
			}
		}
	}

	/**
	 * Lists equipment from PopulateTagRenewalEquipment. Each card is colored by how close its tag
	 * expiry is. Renew moves the expiry one year past the shown date and redraws the list.
	 */
	private void drawTagRenewals() {
		LinearLayout listLinearLayout = (LinearLayout) getActivity().findViewById(R.id.maintenanceTriggersDataLinearLayout);

		if (listLinearLayout != null) {
			listLinearLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			try {
				FMPDatabase fmpDatabase = new FMPDatabase(getActivity());

				ArrayList<WOEquipment> woEquipments = fmpDatabase.PopulateTagRenewalEquipment();
				// Starts at 1, so the first card is odd and gets the dark background, the second
				// light, and so on.
				int counter = 1;
				for (final WOEquipment equipment : woEquipments) {
					View view = inflater.inflate(R.layout.tagrenewalcard, null, false);
					RelativeLayout outerLayout = (RelativeLayout) view.findViewById(R.id.tagRenewalRelativeLayout);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(25, 15, 25, 15);
					outerLayout.setLayoutParams(params);
					outerLayout.setPadding(20, 20, 20, 20);

					if (counter % 2 == 0) {
						view.setBackground(getResources().getDrawable(R.drawable.maintenance_round_green_light_bg));
					} else {
						view.setBackground(getResources().getDrawable(R.drawable.maintenance_round_green_dark_bg));
					}
					counter++;

					TextView equipmentID = (TextView) view.findViewById(R.id.tagRenewalEquipmentIDValueTextView);
					TextView equipmentDescription = (TextView) view.findViewById(R.id.tagRenewalDescriptionTextView);
					TextView tagNumber = (TextView) view.findViewById(R.id.tagRenewalTagNumberValueTextView);
					TextView expires = (TextView) view.findViewById(R.id.tagRenewalExpiresValueTextView);
					TextView status = (TextView) view.findViewById(R.id.tagRenewalStatusValueTextView);
					Button view2 = (Button) view.findViewById(R.id.tagRenewalViewButton);
					Button renew = (Button) view.findViewById(R.id.tagRenewalRenewButton);

					equipmentID.setText(equipment.getEquipmentID());
					equipmentDescription.setText(equipment.getEquipmentDescription());
					tagNumber.setText((equipment.getTagNumber()));
					// Only the first whitespace-separated token is shown, so "2024-03-15 00:00:00"
					// shows as "2024-03-15". An empty date splits to a single empty string.
					expires.setText(equipment.getTagRenewalDate().split("\\s+")[0]);

					String renewalDate = equipment.getTagRenewalDate().split("\\s+")[0];
					expires.setText(renewalDate);
					// An empty date gets no color and keeps its empty text, so Renew falls back to
					// today's date.
					if (!"".equals(renewalDate)) {
						Calendar today = Calendar.getInstance();

						// Today is truncated to midnight, so an expiry dated today is not counted
						// as past.
						today.set(Calendar.HOUR_OF_DAY, 0);
						today.set(Calendar.MINUTE, 0);
						today.set(Calendar.SECOND, 0);
						today.set(Calendar.MILLISECOND, 0);

						try {
							Calendar calendar = Calendar.getInstance();
							SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
							// The full stored string is parsed. SimpleDateFormat.parse stops after
							// the pattern, so a trailing time is ignored, and a value that does
							// not parse throws into the catch below.
							calendar.setTime(mSDF.parse(equipment.getTagRenewalDate()));

							// An expiry before today's midnight gets a red background and red
							// text.
							if (calendar.before(today)) {
								expires.setBackgroundResource(R.drawable.maintenance_round_red_dark_bg);
								expires.setTextColor(Color.RED);
							} else {
								// Moves the expiry back 30 days. An expiry of 2024-03-15 becomes
								// 2024-02-14, and if that is before today the tag expires within
								// 30 days and is shown in yellow.
								calendar.add(Calendar.DAY_OF_MONTH, -30);

								if (calendar.before(today)) {
									expires.setBackgroundResource(R.drawable.maintenance_round_yellow_dark_bg);
									expires.setTextColor(Color.parseColor("#fdeb29"));
								}
							}
						} catch (Exception e) {
							// Unparseable dates are blanked. Renew then finds no date pattern and
							// uses today's date.
							expires.setText("");
						}
					}

					status.setText(equipment.getEquipmentStatus());
					// The equipment object is passed as the "woEquipment" extra. Returning from
					// the detail screen redraws through the launcher callback.
					view2.setOnClickListener(v -> {
						Intent i = new Intent(getActivity(), EditEquipmentDetail.class);
						i.putExtra("woEquipment", equipment);
                        woEquipmentViewActivityResultLauncher.launch(i);
                    });

					final FMPDatabase finalFmpDatabase = fmpDatabase;
					// Renewal dates are saved and shown in yyyy-MM-dd format.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					// Accepts month/day/year with 1 or 2 digit month and day and a year from 1900
					// to 2099. The ISO pattern below accepts year-month-day.
					Pattern datePattern = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)");
					Pattern dateIsoFormat = Pattern.compile("(19[0-9]{2}|2[0-9]{3})[-]([1-9]|0[1-9]|1[012])[-]([123]0|[012][1-9]|31|[1-9])");
					SharedPreferences CompanySettings = Utility.CompanySettings(requireActivity());

					// The "canMechanicsLicenseStatus" company setting defaults to false. Without
					// it, Renew is hidden and View is centered.
					if (CompanySettings.getBoolean("canMechanicsLicenseStatus", false)) {
						renew.setOnClickListener(v -> {
							Utility.Vibrate(getActivity());
							
							// Today's date is the base when the shown text matches neither
							// pattern.
							Calendar calendar = Calendar.getInstance();
							int month = calendar.get(Calendar.MONTH);
							int date = calendar.get(Calendar.DAY_OF_MONTH);
							int year = calendar.get(Calendar.YEAR);
							Matcher match = datePattern.matcher(expires.getText().toString());
							Matcher match1 = dateIsoFormat.matcher(expires.getText().toString());

							// The fixed substring offsets read "03/15/2024" as month index 2, day
							// 15 and year 2024.
							if (match.matches()) {
								month = Integer.parseInt(expires.getText().toString().substring(0, 2)) - 1;
								date = Integer.parseInt(expires.getText().toString().substring(3, 5));
								year = Integer.parseInt(expires.getText().toString().substring(6, 10));
							} else if (match1.matches()) {
								// "2024-03-15" gives month index 2, day 15 and year 2024, which is
								// saved as "2025-03-15".
								month = Integer.parseInt(expires.getText().toString().substring(5, 7)) - 1;
								date = Integer.parseInt(expires.getText().toString().substring(8, 10));
								year = Integer.parseInt(expires.getText().toString().substring(0, 4));
							}

							// The new date is the shown date's month and day in the following
							// year. The time of day from getInstance is kept, but only the date
							// part is formatted.
							calendar.set(Calendar.YEAR, year + 1);
							calendar.set(Calendar.DAY_OF_MONTH, date);
							calendar.set(Calendar.MONTH, month);

							// Saved by the equipment's unique ID. drawTagRenewals then rebuilds
							// every card from the database.
							finalFmpDatabase.SaveEquipmentTagRenewalDate(equipment.getUniqueID(), sdf.format(calendar.getTime()));

							expires.setText(sdf.format(calendar.getTime()));
							drawTagRenewals();
						});
					} else {
						renew.setVisibility(Button.GONE);
						// A rule value of 0 leaves ALIGN_PARENT_START unset. With
						// CENTER_HORIZONTAL, the View button sits alone in the middle.
						RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						viewParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
						viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						view2.setLayoutParams(viewParams);
					}

					listLinearLayout.addView(view);
				} // for : equipment list
			} catch (Exception e) {
				// A failure stops the loop, and the cards built so far stay on screen.
				Utility.HandleException(getActivity(), e, "drawing tag renewal action item", true);
			} finally {
				if (checkForUpdatesProgressDialog != null) {
					checkForUpdatesProgressDialog.dismiss();
					checkForUpdatesProgressDialog = null;
				}
			}
		} else {
			// layout not available yet, redraw when the page becomes visible again
			hasUpdate = true;
			// A missing container leaves hasUpdate true, so the next time the page becomes visible
			// Draw runs again.
			if (checkForUpdatesProgressDialog != null) {
				checkForUpdatesProgressDialog.dismiss();
				checkForUpdatesProgressDialog = null;
			}
		}
	}

	/**
	 * Lists assigned warranties from PopulateMaintenanceAssignedWarranty. Background and button
	 * text depend on whether the warranty is expired. The toggle button flips that state after
	 * confirmation.
	 */
	private void drawWarrantyStatus() {
		LinearLayout listLinearLayout = (LinearLayout) getActivity().findViewById(R.id.maintenanceTriggersDataLinearLayout);
		if (listLinearLayout != null) {
			listLinearLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			try {
				FMPDatabase fmpDatabase = new FMPDatabase(getActivity());

				ArrayList<MaintenanceAssignedWarranty> maintenanceAssignedWarranties = fmpDatabase.PopulateMaintenanceAssignedWarranty();

				int counter = 1;
				for (final MaintenanceAssignedWarranty maintenanceAssignedWarranty : maintenanceAssignedWarranties) {
					View view = inflater.inflate(R.layout.warrantystatuscard, null, false);
					RelativeLayout linearLayout = (RelativeLayout) view.findViewById(R.id.warrantyStatusRelativeLayout);
					RelativeLayout.LayoutParams RLPpararms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					RLPpararms.setMargins(25, 15, 25, 15);
					linearLayout.setLayoutParams(RLPpararms);
					linearLayout.setPadding(20, 20, 20, 20);

					// The position decides light or dark, and the expired value decides green or
					// red. A value of 0 is treated as active and any other value as expired, so
					// the third card, if expired, is dark red.
					if (counter % 2 == 0) {
						if (maintenanceAssignedWarranty.getWarrantyExpired() == 0) {
							view.setBackground(getResources().getDrawable(R.drawable.maintenance_round_green_light_bg));
						} else {
							view.setBackground(getResources().getDrawable(R.drawable.maintenance_round_red_light_bg));
						}
					} else {
						if (maintenanceAssignedWarranty.getWarrantyExpired() == 0) {
							view.setBackground(getResources().getDrawable(R.drawable.maintenance_round_green_dark_bg));
						} else {
							view.setBackground(getResources().getDrawable(R.drawable.maintenance_round_red_dark_bg));
						}
					}
					counter++;

					TextView equipmentID = (TextView) view.findViewById(R.id.warrantyStatusEquipmentIDValueTextView);
					TextView equipmentDescription = (TextView) view.findViewById(R.id.warrantyStatusEquipmentDescriptionTextView);
					TextView description = (TextView) view.findViewById(R.id.warrantyStatusDescriptionValueTextView);
					TextView type = (TextView) view.findViewById(R.id.warrantyStatusTypeValueTextView);
					TextView start = (TextView) view.findViewById(R.id.warrantyStatusStartValueTextView);
					TextView expires = (TextView) view.findViewById(R.id.warrantyStatusExpiresValueTextView);
					Button view2 = (Button) view.findViewById(R.id.warrantyStatusViewButton);
					Button deactivate = (Button) view.findViewById(R.id.warrantyStatusDeactivateButton);

					equipmentID.setText(maintenanceAssignedWarranty.getEquipmentID());
					equipmentDescription.setText(maintenanceAssignedWarranty.getEquipmentDescription());
					description.setText(maintenanceAssignedWarranty.warrantyDescription);
					type.setText(maintenanceAssignedWarranty.getWarrantyType());
					// Start and expiry show only their first whitespace token, for example the
					// date without a time.
					start.setText(maintenanceAssignedWarranty.getStartDate().split("\\s+")[0]);
					expires.setText(maintenanceAssignedWarranty.getExpirationDate().split("\\s+")[0]);

					// Runs one database lookup per card on the UI thread, by the warranty's unique
					// ID, so the View button can open the equipment details.
					final WOEquipment equipment = fmpDatabase.PopulateWorkOrderEquipment(maintenanceAssignedWarranty.getUniqueID());

					view2.setOnClickListener(v -> {
                        Intent i = new Intent(getActivity(), EditEquipmentDetail.class);
                        i.putExtra("woEquipment", equipment);
                        woEquipmentViewActivityResultLauncher.launch(i);
                    });

					// The button label shows the action a click will take, based on the expired
					// value read when the list was drawn.
					if (maintenanceAssignedWarranty.getWarrantyExpired() == 0) {
						deactivate.setText("Deactivate Warranty");
					} else {
						deactivate.setText("Re-activate Warranty");
					}

					// Reads company settings, like the other permission checks, despite the
					// variable name.
					SharedPreferences GlobalSettings = Utility.CompanySettings(requireActivity());
					if (GlobalSettings.getBoolean("canMechanicsWarrantyStatus", false)) {
						final FMPDatabase finalFmpDatabase = fmpDatabase;
						deactivate.setOnClickListener(v -> {
							// Decides at click time from the warranty captured when the card was
							// drawn. The redraw afterwards rebuilds the cards with the new state.
							if (maintenanceAssignedWarranty.getWarrantyExpired() == 0) {
								String message = String.format("Do you want to deactivate this warranty for %s - %s?", maintenanceAssignedWarranty.getEquipmentID(), maintenanceAssignedWarranty.getEquipmentDescription());

								new AlertDialog.Builder(getActivity())
										.setTitle("Deactivate Warranty")
										.setMessage(message)
										.setPositiveButton("Yes", (dialog, which) -> {
											new Thread() {
												public void run() {
													Looper.prepare();
													getActivity().runOnUiThread(() -> {
														// Writes 1, marking the warranty expired for this
														// foreman ID and warranty id.
														finalFmpDatabase.SetWarrantyExpired(foremanID, maintenanceAssignedWarranty.getMaw_id(), 1);
														drawWarrantyStatus();
													});
												}
											}.start();
										})
										.setNegativeButton("No", null)
										.show();
							} else {
								String message = String.format("Do you want to re-activate this warranty for %s - %s?", maintenanceAssignedWarranty.getEquipmentID(), maintenanceAssignedWarranty.getEquipmentDescription());

								new AlertDialog.Builder(getActivity())
										.setTitle("Re-activate Warranty")
										.setMessage(message)
										.setPositiveButton("Yes", (dialog, which) -> {
											new Thread() {
												public void run() {
													Looper.prepare();
													getActivity().runOnUiThread(() -> {
														// Writes 0, which the next draw shows as active with
														// a green background.
														finalFmpDatabase.SetWarrantyExpired(foremanID, maintenanceAssignedWarranty.getMaw_id(), 0);
														drawWarrantyStatus();
													});
												}
											}.start();
										})
										.setNegativeButton("No", null)
										.show();
							}
						});
					} else {
						// Without "canMechanicsWarrantyStatus", the toggle is hidden and View is
						// centered as on the tag renewal cards.
						deactivate.setVisibility(Button.GONE);
						RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						viewParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
						viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						view2.setLayoutParams(viewParams);
					}

					listLinearLayout.addView(view);
				}
			} catch (Exception e) {
				// Reported with the warranty context. The finally block below still clears the
				// dialog.
				Utility.HandleException(getActivity(), e, "drawing warranty status action item", true);
			} finally {
				if (checkForUpdatesProgressDialog != null) {
					checkForUpdatesProgressDialog.dismiss();
					checkForUpdatesProgressDialog = null;
				}
			}
		} else {
			// layout not available yet, redraw when the page becomes visible again
			hasUpdate = true;
			// The shared dialog is dismissed here too, because the caller may have shown it before
			// finding no container.
			if (checkForUpdatesProgressDialog != null) {
				checkForUpdatesProgressDialog.dismiss();
				checkForUpdatesProgressDialog = null;
			}
		}
	}

	/**
	 * Lets other code mark this page stale, so the next setMenuVisibility(true) calls Draw.
	 */
	public void setHasUpdate(Boolean status) {
		hasUpdate = status;
	}

}
