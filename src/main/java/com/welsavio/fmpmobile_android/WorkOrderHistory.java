/*
 * Shows the maintenance work-order history rows that the database returns for one work order's
 * equipment id and work-order id, as a list of read-only cards. The work order comes from the
 * constructor or, failing that, from the hosting activity's "workOrder" intent extra in onCreate.
 * onCreate also registers the result launcher, and onResume calls Draw. Draw rebuilds the whole
 * list on every call. Each card's View button opens MaintenanceWorkOrderScreen in history mode
 * through that launcher.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class WorkOrderHistory extends Fragment {	
	private WorkOrder workOrder;
	private int _ID = 0;	
	ActivityResultLauncher<Intent> maintenanceWorkOrderHistoryActivityResultLauncher;	
	/**
	 * Employee id read from the global settings in onCreate; it stays "" when no "EmployeeID"
	 * value is stored.
	 */
	private String _foremanID = "";
	
	public WorkOrderHistory(){		
		super();
	}
	/**
	 * Draw dereferences this work order. When the no-arg constructor is used, onCreate takes it
	 * from the screen's intent.
	 */
	public WorkOrderHistory(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The intent is consulted only when no work order was passed in. If the extra is also
		// absent, workOrder stays null, Draw's database call throws, and its catch logs this and
		// leaves the list empty.
		if (workOrder == null) workOrder = requireActivity().getIntent().getParcelableExtra("workOrder");
		SharedPreferences globalSettings = Utility.GlobalSettings(requireActivity());		
		_foremanID = globalSettings.getString("EmployeeID", "");
		
		// AndroidX requires launchers to be registered during creation, before the fragment is
		// started, which is why this happens here and not in Draw. Only a RESULT_OK result reaches
		// the extras branch.
		maintenanceWorkOrderHistoryActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				switch(result.getResultCode()) {
					case Activity.RESULT_OK:					
						Bundle extras = result.getData().getExtras();			
						break;
				}
		});
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Drawing on every resume means that returning from the detail screen re-reads the history
		// from the database.
		Draw();
	}	
	@Override
	public void onStop(){
		super.onStop();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.workorderhistory, container, false);
	}
	
	public void Draw(){							
		// The container is looked up on the activity rather than the fragment's view, so it must
		// already be attached; onResume runs after onCreateView. Clearing it first keeps repeated
		// Draw calls from stacking duplicate cards.
		LinearLayout mainLayout = requireActivity().findViewById(R.id.maintenanceWorkOrderHistoryLinearLayout);
		
		mainLayout.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		try {
			FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
			ArrayList<WorkOrder> workOrders = fmpDatabase.PopulateMaintenanceWorkOrderHistory(workOrder.getEq_id(), workOrder.getMwo_id());
						
			// This loop variable shadows the field, so inside the loop and its listeners workOrder
			// means the history row being drawn, not the work order the screen was opened for.
			for (final WorkOrder workOrder : workOrders){					
				View view = inflater.inflate(R.layout.maintenanceworkorder, null, false);
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				((LinearLayout.LayoutParams)view.getLayoutParams()).setMargins(25, 15, 25, 15);
				
				RelativeLayout relativeLayout = view.findViewById(R.id.maintenanceWorkOrderRelativeLayout);
				relativeLayout.setBackground(getResources().getDrawable(workOrder.getBorder()));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(25, 15, 25, 15);
				relativeLayout.setLayoutParams(layoutParams);
				relativeLayout.setPadding(5, 5, 5, 5);
				
				Spinner statusSpinner = view.findViewById(R.id.maintenanceWorkOrderStatusSpinner);
				String[] statusItems = new String[] {"Open", "In Progress", "Completed"};
				ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(getActivity(), R.layout.maintenance_spinner, statusItems);
				statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				statusSpinner.setAdapter(statusAdapter);
				statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Child 0 is the spinner's displayed item view, which may be null before
						// layout. It is restyled whenever a selection is applied, with the colour
						// and arrow taken from this row.
						TextView text = (TextView) parent.getChildAt(0);
						if (text != null){
							text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							text.setTextColor(workOrder.getStatusColor());
							text.setTextSize(14);
															
							// A "Completed" status shows no trailing arrow; "Open" and "In
							// Progress" show the row's status arrow on the right.
							if (Objects.equals("Completed", parent.getItemAtPosition(position).toString()))
								text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							else
								text.setCompoundDrawablesWithIntrinsicBounds(0, 0, workOrder.getStatusArrow(), 0);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}						
				});
				statusSpinner.setBackground(getResources().getDrawable(workOrder.getStatusBorder()));
				statusSpinner.setSelected(false);
				// Selects the entry that equals the stored status string, for example "In
				// Progress" gives index 1.
				statusSpinner.setSelection(Arrays.asList(statusItems).indexOf(workOrder.getStatus()));
				// The spinner is disabled, so the status is display-only on history cards.
				statusSpinner.setEnabled(false);
				
				TextView priority = view.findViewById(R.id.maintenanceWorkOrderPriorityTextView);
				priority.setText(workOrder.getPriority());
				priority.setTextColor(workOrder.getTextColor());
				priority.setBackgroundColor(workOrder.getBackgroundColor());
				
				TextView line1 = view.findViewById(R.id.line1);
				line1.setBackgroundColor(workOrder.getBackgroundColor());
				
				TextView line2 = view.findViewById(R.id.line2);
				line2.setBackgroundColor(workOrder.getBackgroundColor());
				
				TextView workOrderNumber = view.findViewById(R.id.maintenanceWorkOrderWorkOrderNumberTextView);
				// A work-order number of 0 means none has been assigned yet, so "Pending..." is
				// shown instead of "0".
				if (workOrder.getWorkOrderNumber() == 0)
					workOrderNumber.setText("Pending...");
				else
					workOrderNumber.setText(String.valueOf(workOrder.getWorkOrderNumber()));
				
				TextView equipmentNumberDescription = view.findViewById(R.id.maintenanceWorkOrderEquipmentTextView);					
				equipmentNumberDescription.setText(String.format("%s - %s", workOrder.getEquipmentNumber(), workOrder.getEquipmentDescription()));
				
				TextView equipmentGroup = view.findViewById(R.id.maintenanceWorkOrderGroupNameTextView);
				equipmentGroup.setText(workOrder.getGroupName());
				
				TextView workOrderItem = view.findViewById(R.id.maintenanceWorkOrderWorkOrderItemTextView);
				workOrderItem.setText(workOrder.getWorkOrderItem());
																													
				Button view1 = view.findViewById(R.id.maintenanceWorkOrderViewButton);						
				view1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!Utility.AllowClick()){return;}
						
						Intent intent = new Intent(getActivity(), MaintenanceWorkOrderScreen.class);
						// The detail screen receives this history row with isOpen false and
						// isHistory true.
						intent.putExtra("workOrder", workOrder);
						intent.putExtra("isOpen", false);
						intent.putExtra("isHistory", true);
						maintenanceWorkOrderHistoryActivityResultLauncher.launch(intent);
					}
				});
				Button assign = view.findViewById(R.id.maintenanceWorkOrderAssignButton);
				// History cards offer only viewing, so the Assign button is removed from the
				// layout.
				assign.setVisibility(View.GONE);
				
				// The catch below ends the loop on the first exception. Cards already added stay
				// on screen, and the error is only logged.
				mainLayout.addView(view);											
			}
			
		} catch(Exception e){Log.d(this.toString(), "MaintenanceOpenWorkOrders Draw exception: " + e);}
	}
	
	/**
	 * Lets the host trigger a refresh; it is identical to Draw.
	 */
	public void reDrawUpdatedHistory(){
		Draw();
	}
}
