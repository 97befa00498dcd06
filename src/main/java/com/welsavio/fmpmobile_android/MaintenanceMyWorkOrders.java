/*
 * Shows the signed-in foreman's maintenance work orders as cards, rebuilding the whole list in
 * Draw from the local database each time. Draw reads the show-completed checkbox and the saved
 * timeframe, queries FMPDatabase, then inflates one card per work order with a status spinner, an
 * on-site checkbox and a view button. Changing a status or the on-site box writes to the database
 * and calls Draw again. If the list layout is not yet in the activity, Draw sets hasUpdate
 * instead, and onResume redraws. Two result launchers reopen the work order screen when a result
 * comes back with RELOAD_WORK_ORDER.
 */
package com.welsavio.fmpmobile_android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

public class MaintenanceMyWorkOrders extends Fragment {
	/**
	 * foremanID comes from the EmployeeID setting; foremanUniqueID is looked up from it on every
	 * Draw and is the key used for database writes.
	 */
	private String foremanID = "";
	private String foremanUniqueID = "";
	/**
	 * Holds one of the spinner's timeframe strings, saved under LastTimeframe and passed to the
	 * work order query.
	 */
	private String timeframe = "";
	/**
	 * Both launchers are registered in onCreate, as the Activity Result API requires, before the
	 * fragment is started.
	 */
	ActivityResultLauncher<Intent> addNewWorkOrderActivityResultLauncher;
	ActivityResultLauncher<Intent> viewWorkOrderActivityResultLauncher;


	public MaintenanceMyWorkOrders() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = Utility.GlobalSettings(requireActivity());
		foremanID = prefs.getString("EmployeeID", "");
		timeframe = prefs.getString("LastTimeframe", "Current Week");
		// When the new work order screen returns RELOAD_WORK_ORDER with an mwo_id extra, the saved
		// work order is loaded and opened through the view launcher with isOpen set to false.
		addNewWorkOrderActivityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == RELOAD_WORK_ORDER) {
						Intent data = result.getData();
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String workOrderUniqueId = bundle.getString("mwo_id");
							FMPDatabase database = new FMPDatabase(getActivity());
							WorkOrder workOrder = database.GetMaintenanceWorkOrder(workOrderUniqueId);

							Intent intent = new Intent(getActivity(), MaintenanceWorkOrderScreen.class);
							intent.putExtra("workOrder", workOrder);
							intent.putExtra("isOpen", false);
							viewWorkOrderActivityResultLauncher.launch(intent);
						}
					}
				});

		// Relaunches the work order screen through this same launcher, so each RELOAD_WORK_ORDER
		// result reopens it with a fresh copy read from the database. It stops once the screen
		// returns any other code.
		viewWorkOrderActivityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == RELOAD_WORK_ORDER) {
						Intent data = result.getData();
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String workOrderUniqueId = bundle.getString("mwo_id");
							FMPDatabase database = new FMPDatabase(getActivity());
							WorkOrder workOrder = database.GetMaintenanceWorkOrder(workOrderUniqueId);

							Intent intent = new Intent(getActivity(), MaintenanceWorkOrderScreen.class);
							intent.putExtra("workOrder", workOrder);
							viewWorkOrderActivityResultLauncher.launch(intent);
						}
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws every time the fragment becomes visible, so changes made on other screens
		// appear.
		Draw();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// hasUpdate is set when an earlier Draw found no layout, or when another component calls
		// setHasUpdate.
		if (this.hasUpdate) {
			Draw();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.maintenancemyworkorders, container, false);
	}

	protected ProgressDialog loadingProgressDialog = null;
	/**
	 * Result code both launchers compare against; only results carrying this value reopen a work
	 * order.
	 */
	private final int RELOAD_WORK_ORDER = 123456789;

	/**
	 * Only logs the number; nothing else happens.
	 */
	protected void assignWorkOrder(String workOrderNumber) {
		Log.d(this.toString(), "MaintenanceMyWorkOrders WorkOrderNumber Assigned: " + workOrderNumber);
	}

	public void Draw() {
		// The flag is cleared first; if the layout turns out to be missing, it is set back to true
		// below.
		this.hasUpdate = false;
		FMPDatabase database = new FMPDatabase(getActivity());
		foremanUniqueID = database.GetUniqueIDFromEmployeeID(foremanID);

		// A dialog is created only if none is held, and the same call dismisses it at the end.
		if (loadingProgressDialog == null) {
			loadingProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please Wait");
		}

		// The layout is looked up through the activity, not this fragment's view, so it is null
		// until the page is in the activity's hierarchy.
		LinearLayout lo = (LinearLayout)requireActivity().findViewById(R.id.maintenanceMyWorkOrdersLinearLayout);
		if (lo != null) {
			// Clearing first keeps a redraw from stacking duplicate cards.
			lo.removeAllViews();

			CheckBox showCompletedWorkOrdersCheckbox = (CheckBox) requireActivity().findViewById(R.id.showCompletedWorkOrdersCheckBox);
			boolean showCompleted = showCompletedWorkOrdersCheckbox.isChecked();
			// The listener is set again on each Draw, so a click rereads the box and rebuilds the
			// list.
			showCompletedWorkOrdersCheckbox.setOnClickListener(v -> Draw());

			Spinner completedTimeFrameSpinner = (Spinner) requireActivity().findViewById(R.id.completedTimeFrameSpinner);
			// These strings are saved to preferences and passed to the query, so renaming one
			// leaves a previously saved value unmatched.
			String[] completedTimeFrameArray = new String[]{
					"Current Week",
					"Previous Week",
					"Last 2 Days",
					"Last 7 Days",
					"Last 30 Days",
					"Last 60 Days",
					"Last 90 Days"
			};
			ArrayAdapter<String> timeFrameAdapter = new ArrayAdapter<>(getActivity(), R.layout.maintenance_spinner, completedTimeFrameArray);
			timeFrameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			completedTimeFrameSpinner.setAdapter(timeFrameAdapter);
			// This listener also fires after the setSelection call below, and the comparison with
			// timeframe stops a loop. For example, picking Last 7 Days while timeframe is Current
			// Week saves it and redraws. The redraw then selects Last 7 Days again, which matches
			// and does nothing.
			completedTimeFrameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

					// Child 0 is the view showing the current choice; it can be null before
					// layout, and then both styling and saving are skipped.
					TextView selected = (TextView) adapterView.getChildAt(0);

					if (selected != null) {
						selected.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						selected.setTextColor(Color.WHITE);
						selected.setTextSize(14);
						selected.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);

						String selectedTimeFrame = adapterView.getItemAtPosition(i).toString();
						if (!selectedTimeFrame.equals(timeframe)) {
							SharedPreferences prefs = Utility.GlobalSettings(MaintenanceMyWorkOrders.this.requireActivity());
							prefs.edit()
									.putString("LastTimeframe", selectedTimeFrame)
									.apply();
							timeframe = selectedTimeFrame;
							Draw();
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {}
			});
			completedTimeFrameSpinner.setBackground(getResources().getDrawable(R.drawable.maintenance_round_low));
			completedTimeFrameSpinner.setSelected(false);
			// indexOf returns -1 when the saved timeframe is not one of these strings.
			completedTimeFrameSpinner.setSelection(Arrays.asList(completedTimeFrameArray).indexOf(timeframe), true);

			if (showCompleted) {
				showCompletedWorkOrdersCheckbox.setText("Show Completed");
				completedTimeFrameSpinner.setVisibility(View.VISIBLE);
			} else {
            	showCompletedWorkOrdersCheckbox.setText("Show Completed Work Orders");
				completedTimeFrameSpinner.setVisibility(View.GONE);
			}

			LayoutInflater inflater = LayoutInflater.from(getActivity());

			try {
				FMPDatabase db = new FMPDatabase(getActivity());
				// The query takes both foreman IDs, the checkbox state and the timeframe string.
				ArrayList<WorkOrder> workOrderArrayList = db.PopulateMaintenanceMyWorkOrders(foremanID, foremanUniqueID, showCompleted, timeframe);


				for (WorkOrder workOrder : workOrderArrayList) {
					// Inflated with no parent, so its layout params are set by hand before it is
					// added.
					View v = inflater.inflate(R.layout.maintenanceworkorder, null, false);
					LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayoutParams.setMargins(25, 15, 25, 15);
					v.setLayoutParams(linearLayoutParams);

					RelativeLayout relativeLayout = v.findViewById(R.id.maintenanceWorkOrderRelativeLayout);
					if ("Completed".equals(workOrder.getStatus())) {
						relativeLayout.setBackground(getResources().getDrawable(R.drawable.maintenance_round_disabled));
					} else {
						relativeLayout.setBackground(getResources().getDrawable(workOrder.getBorder()));
					}

					Spinner treezeStatusSpinner = (Spinner) v.findViewById(R.id.maintenanceWorkOrderStatusSpinner);
					String[] statusArray = new String[]{
							"Open",
							"In Progress",
							"Completed"
					};
					ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getActivity(), R.layout.maintenance_spinner, statusArray);
					statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					treezeStatusSpinner.setAdapter(statusAdapter);
					// Follows the same pattern as the timeframe spinner: the setSelection to the
					// stored status fires with an equal value and writes nothing. A change to
					// Completed asks for confirmation first; any other change is saved at once and
					// the list redrawn.
					treezeStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

							TextView selected = (TextView) adapterView.getChildAt(0);

							if (selected != null) {

								selected.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
								selected.setTextColor(workOrder.getStatusColor());
								selected.setTextSize(14);

								String newStatus = adapterView.getItemAtPosition(i).toString();
								if ("Completed".equals(newStatus)) {
									selected.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								} else {
									selected.setCompoundDrawablesWithIntrinsicBounds(0, 0, workOrder.getStatusArrow(), 0);
								}

								if (!newStatus.equals(workOrder.getStatus())) {
									if ("Completed".equals(newStatus)) {
										String message = "Are you sure you change the status to Completed?";

										// A work order number of 0 means none is assigned yet, the
										// case also shown as Pending below, so the number goes
										// into the message only when it is nonzero.
										if (workOrder.getWorkOrderNumber() != 0) {
											message = String.format("Are you sure you change the status to Completed for Work Order %s?", workOrder.getWorkOrderNumber());
										}

										AlertDialog completeDialog = new AlertDialog.Builder(MaintenanceMyWorkOrders.this.getActivity())
												.setTitle("Complete Work Order?")
												.setMessage(message)
												.setPositiveButton("Yes", (arg0, arg1) -> new Thread() {
													public void run() {
														Looper.prepare();

														MaintenanceMyWorkOrders.this.getActivity().runOnUiThread(() -> {
															database.SetWorkOrderStatusCompleted(foremanUniqueID, workOrder.getMwo_id(), newStatus);
															MaintenanceMyWorkOrders.this.Draw();
														});
													}
												}.start())
												.setNegativeButton("No", (arg0, arg1) -> new Thread() {
													public void run() {
														Looper.prepare();

														MaintenanceMyWorkOrders.this.getActivity().runOnUiThread(() -> MaintenanceMyWorkOrders.this.Draw());
													}
												}.start())
												.show();

									} else {
										MaintenanceMyWorkOrders.this.getActivity().runOnUiThread(() -> {
											database.SetWorkOrderStatus(foremanUniqueID, workOrder.getMwo_id(), newStatus);
											MaintenanceMyWorkOrders.this.Draw();
										});
									}
								}
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {}
					});
					treezeStatusSpinner.setBackground(getResources().getDrawable(workOrder.getStatusBorder()));
					treezeStatusSpinner.setSelected(false);
					// Selecting the stored status triggers the listener above with no change,
					// which only styles the spinner.
					treezeStatusSpinner.setSelection(Arrays.asList(statusArray).indexOf(workOrder.getStatus()), true);


					CheckBox workOrderOnSiteCheckBox = v.findViewById(R.id.maintenanceWorkOrderOnSiteCheckBox);
					// An onSite value of 1 means on site; any other value leaves the box
					// unchecked.
					workOrderOnSiteCheckBox.setChecked(workOrder.getOnSite() == 1);
					workOrderOnSiteCheckBox.setOnClickListener(v1 -> {
						Utility.Vibrate(getActivity());

						// Saves 1 or 0 from the new check state, then rebuilds the list from the
						// database.
						database.SetWorkOrderOnSite(foremanUniqueID, workOrder.getMwo_id(), workOrderOnSiteCheckBox.isChecked() ? 1 : 0);
						Draw();
					});

					// Completed work orders are locked, so neither their status nor their on-site
					// flag can change from this list.
					if ("Completed".equals(workOrder.getStatus())) {
						treezeStatusSpinner.setEnabled(false);
						workOrderOnSiteCheckBox.setEnabled(false);
					} else {
						treezeStatusSpinner.setEnabled(true);
						workOrderOnSiteCheckBox.setEnabled(true);
					}

					RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					relativeLayoutParams.setMargins(25, 15, 25, 15);
					relativeLayout.setLayoutParams(relativeLayoutParams);
					relativeLayout.setPadding(5, 5, 5, 5);

					TextView workOrderPriority = v.findViewById(R.id.maintenanceWorkOrderPriorityTextView);
					workOrderPriority.setText(workOrder.getPriority());

					// Completed cards keep the layout's default priority colours.
					if (!"Completed".equals(workOrder.getStatus())) {
						workOrderPriority.setTextColor(workOrder.getTextColor());
						workOrderPriority.setBackgroundColor(workOrder.getBackgroundColor());
					}

					TextView workOrderBorder1 = v.findViewById(R.id.line1);
					TextView workOrderBorder2 = v.findViewById(R.id.line2);
					workOrderBorder1.setBackgroundColor(workOrder.getBackgroundColor());
					workOrderBorder2.setBackgroundColor(workOrder.getBackgroundColor());

					TextView workOrderWorkOrderNumber = v.findViewById(R.id.maintenanceWorkOrderWorkOrderNumberTextView);
					if (workOrder.getWorkOrderNumber() == 0) {
						workOrderWorkOrderNumber.setText("Pending...");
					} else {
						workOrderWorkOrderNumber.setText(String.valueOf(workOrder.getWorkOrderNumber()));
					}

					TextView workOrderEquipment = v.findViewById(R.id.maintenanceWorkOrderEquipmentTextView);
					workOrderEquipment.setText(String.format("%s - %s", workOrder.getEquipmentNumber(), workOrder.getEquipmentDescription()));

					TextView workOrderGroupName = v.findViewById(R.id.maintenanceWorkOrderGroupNameTextView);
					workOrderGroupName.setText(workOrder.getGroupName());

					TextView workOrderWorkOrderItem = v.findViewById(R.id.maintenanceWorkOrderWorkOrderItemTextView);
					workOrderWorkOrderItem.setText(workOrder.getWorkOrderItem());

					Button assignWorkOrderButton = v.findViewById(R.id.maintenanceWorkOrderAssignButton);
					// Assigning is not offered on this page, so the button is always hidden.
					assignWorkOrderButton.setVisibility(View.GONE);

					Button viewWorkOrderButton = v.findViewById(R.id.maintenanceWorkOrderViewButton);
					viewWorkOrderButton.setOnClickListener(v1 -> {
						Intent intent = new Intent(getActivity(), MaintenanceWorkOrderScreen.class);
						intent.putExtra("workOrder", workOrder);
						// Completed work orders open with the isHistory extra set.
						if ("Completed".equals(workOrder.getStatus())) {
							intent.putExtra("isHistory", true);
						}
						viewWorkOrderActivityResultLauncher.launch(intent);
					});

					lo.addView(v);
				}
			} catch (Exception e) {
				// Any exception while building cards is handled here; cards already added stay on
				// screen.
				Utility.HandleException(getActivity(), e, "drawing my work orders", true);
			}


			// The company setting canMechanicsNewWorkOrders, false when absent, decides whether
			// the add button appears.
			Boolean canAddWorkOrders = Utility.CompanySettings(getActivity()).getBoolean("canMechanicsNewWorkOrders", false);
			FloatingActionButton addNewWorkOrderFloatingActionButton = requireActivity().findViewById(R.id.maintenanceMyWorkOrdersAddNewWorkOrderFloatingActionButton);
			if (canAddWorkOrders) {
				addNewWorkOrderFloatingActionButton.setVisibility(View.VISIBLE);
				addNewWorkOrderFloatingActionButton.bringToFront();
				addNewWorkOrderFloatingActionButton.setOnClickListener(v -> {
					Intent intent = new Intent(getActivity(), NewWorkOrder.class);
					addNewWorkOrderActivityResultLauncher.launch(intent);
				});
			} else {
				addNewWorkOrderFloatingActionButton.setVisibility(View.GONE);
			}

		} else {
			// The layout is not available yet, so the redraw is deferred to the next onResume.
			this.hasUpdate = true;
		}

		if (loadingProgressDialog != null) {
			loadingProgressDialog.dismiss();
			loadingProgressDialog = null;
		}
	}

	/**
	 * Draw reads and writes this flag, and setHasUpdate lets others request a redraw on the next
	 * onResume.
	 */
	private Boolean hasUpdate = false;
	public void setHasUpdate(Boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
