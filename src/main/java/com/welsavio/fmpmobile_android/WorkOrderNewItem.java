/*
 * Screen for composing a new maintenance item for an equipment class, with work type, on-site
 * flag, description, notes, maintenance group and a list of parts with quantities, which it writes
 * to the database before returning the new item's id. Draw rebuilds every view and listener from
 * the activity's fields, so each edit is made by changing fields and calling Draw again. Each
 * editor is a child activity started for a result, and onActivityResult routes the reply by
 * request code back into those fields. The parts list and the quantity table are shared state
 * keyed by mpm_id, and both are read again when the item is saved.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Started with mwo_id, equipmentUniqueID and equipmentClassID extras; on a successful save it
 * returns mwo_id, the new mit_id and equipmentUniqueID with RESULT_OK.
 */
public class WorkOrderNewItem  extends Activity {
	private String _foremanID = "";
	private String foremanUniqueID = "";
	/**
	 * Values received from the launching screen are held only to be echoed back in the result
	 * intent, except equipmentClassID, which Draw resolves for lookups and display.
	 */
	private String mwo_id = "";
	private String equipmentUniqueID = "";
	private String equipmentClassID = "";
	private String equipmentClassUniqueID = "";
	private String mig_id = "";
	private String groupName = "";
	private String workType = "";
	
	/**
	 * Parts currently attached to the new item; it is replaced wholesale when parts are reselected
	 * or the group changes.
	 */
	private ArrayList<MaintenancePart> maintenanceParts = new  ArrayList<MaintenancePart>();
	
	/**
	 * Quantity per mpm_id, kept separately from the parts list and never cleared, so a part that
	 * is removed and later picked again gets its earlier quantity back instead of the default 1.0.
	 */
	Hashtable<String, Double> maintenancePartQuantities = new Hashtable<String, Double>();
	
	Spinner workOrderNewItemWorkTypeSpinner;
	CheckBox workOrderNewItemOnSiteCheckBox;
	TextView workOrderNewItemDescriptionValueTextView;
	TextView workOrderNewItemMaintenanceGroupValueTextView;
	TextView workOrderNewItemEquipmentClassValueTextView;
	TextView workOrderNewItemNotesValueTextView;
	Button workOrderNewItemAddPartButton;
	LinearLayout workOrderNewItemPartListLinearLayout;
	Button workOrderNewItemCancelButton;
	Button workOrderNewItemAddButton;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the replies apart
	 * only by these values, so each must stay distinct.
	 */
	private final int SELECT_MAINTENANCE_GROUP = 1111111;
	private final int SELECT_PARTS = 2222222;
	private final int EDIT_NOTES = 3333333;
	private final int EDIT_DESCRIPTION = 4444444;
	private final int SET_PART_QUANTITY = 5555555;	
	private final int ADD_NEW_MAINTENANCE_PART = 6666666;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.workordernewitem);
    	
    	// The logged-in employee id is turned into a unique id inside Draw, where it is used when
    	// saving parts.
    	SharedPreferences settings = Utility.GlobalSettings(this);  
    	_foremanID = settings.getString("EmployeeID", "");
    	
    	// Without extras the ids keep their empty-string defaults.
    	Bundle extras = getIntent().getExtras();
    	if (extras != null)
    	{
    		mwo_id = extras.getString("mwo_id");  
    		equipmentUniqueID = extras.getString("equipmentUniqueID", "");
    		equipmentClassID = extras.getString("equipmentClassID");
    	}
    	
    	Draw();
    }
	
	@Override
    protected void onResume(){
		super.onResume();
		// Android calls onActivityResult before onResume, so every child-screen reply leads to a
		// redraw here as well, and on first launch Draw runs twice, once from onCreate and once
		// from here.
		Draw();
    }

    @Override
    protected void onPause(){
    	super.onPause();
    }  
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }

	/**
	 * Rebuilds the whole screen from the fields: it looks up the views, sets the spinner and
	 * equipment class text, attaches fresh listeners, and recreates the part rows. It is safe to
	 * repeat, because each listener and adapter replaces the one set before.
	 */
	private void Draw()
	{
		// This database instance is captured by every listener created below, so clicks use the
		// instance from the most recent Draw.
		FMPDatabase database = new FMPDatabase(this);
		
		// Both unique ids are resolved again on every redraw; the save handler reads them from the
		// fields.
		foremanUniqueID = database.GetUniqueIDFromEmployeeID(_foremanID);
		equipmentClassUniqueID = database.GetEquipmentClassUniqueID(equipmentClassID);
		
		workOrderNewItemWorkTypeSpinner = (Spinner) findViewById(R.id.workOrderNewItemWorkTypeSpinner);
		workOrderNewItemOnSiteCheckBox = (CheckBox) findViewById(R.id.workOrderNewItemOnSiteCheckBox);
		workOrderNewItemDescriptionValueTextView = (TextView) findViewById(R.id.workOrderNewItemDescriptionValueTextView);
		workOrderNewItemMaintenanceGroupValueTextView = (TextView) findViewById(R.id.workOrderNewItemMaintenanceGroupValueTextView);
		workOrderNewItemEquipmentClassValueTextView = (TextView) findViewById(R.id.workOrderNewItemEquipmentClassValueTextView);
		workOrderNewItemNotesValueTextView = (TextView) findViewById(R.id.workOrderNewItemNotesValueTextView);
		workOrderNewItemAddPartButton = (Button) findViewById(R.id.workOrderNewItemAddPartButton);
		workOrderNewItemPartListLinearLayout = (LinearLayout) findViewById(R.id.workOrderNewItemPartListLinearLayout);
		workOrderNewItemCancelButton = (Button) findViewById(R.id.workOrderNewItemCancelButton);
		workOrderNewItemAddButton = (Button) findViewById(R.id.workOrderNewItemAddButton);
				
		// The chosen label itself is stored in workType and passed to AddMaintenanceItem, so these
		// strings are what gets saved.
		String[] workTypeOptions = { "Maintenance", "Repair"};
       
		// Populate Work Type Spinner
        ArrayAdapter<String> workTypeSpinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.maintenance_spinner, workTypeOptions);
        workTypeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		workOrderNewItemWorkTypeSpinner.setAdapter(workTypeSpinnerArrayAdapter);
		workOrderNewItemWorkTypeSpinner.setBackground(getResources().getDrawable(android.R.drawable.btn_default));
		// Restores the previous choice after a redraw by mapping the stored label back to its
		// index; on the first draw workType is still empty, so indexOf returns -1.
		workOrderNewItemWorkTypeSpinner.setSelection(Arrays.asList(workTypeOptions).indexOf(workType));	
		workOrderNewItemWorkTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Adds the dropdown arrow icon to the spinner's displayed row each time a
				// selection is made.
				TextView v = (TextView) parent.getChildAt(0); 
	 	       
				if(v != null) 
				{
					v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_ic_arrow_down_normal_holo_dark, 0);
				} 
				
				// The spinner is the only place workType changes; before any selection it stays
				// empty.
				workType = parent.getItemAtPosition(position).toString();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}				
		});   
		
		// EVENT - Description
		workOrderNewItemDescriptionValueTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utility.Vibrate(WorkOrderNewItem.this);
				
				// The description is edited in the same EditNotes screen as the notes, and the
				// EDIT_DESCRIPTION request code is what sends the reply to the description field.
				Intent i = new Intent(WorkOrderNewItem.this, EditNotes.class);
				i.putExtra("title", "New Maintenance Item");
				i.putExtra("description", "Description");
				i.putExtra("notes", String.valueOf(workOrderNewItemDescriptionValueTextView.getText()));
				i.putExtra("id", "");
				i.putExtra("isMaintenance", true);
				startActivityForResult(i, EDIT_DESCRIPTION);
			}			   			
		});
		
		// EVENT - Maintenance Group
		workOrderNewItemMaintenanceGroupValueTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utility.Vibrate(WorkOrderNewItem.this);
				
				// The query returns two parallel arrays, ids at index 0 and names at index 1, and
				// the selector gets them as listID and listValue so the reply can carry the chosen
				// id.
				Object[] values = database.PopulateMaintenanceItemGroupsLists();
				String[] maintenanceGroupListID = (String[]) values[0];
				String[] maintenanceGroupName = (String[]) values[1];
				
				// If either array is empty no selector is opened, and the group stays unset.
				if (maintenanceGroupListID == null || maintenanceGroupListID.length == 0 || maintenanceGroupName == null || maintenanceGroupName.length == 0)
				{
					CharSequence text = "No Maintenance Groups Found...";
		   	   		int duration = Toast.LENGTH_LONG;
		   	   	    Toast toast = Toast.makeText(WorkOrderNewItem.this, text, duration);
		   	   	    toast.show();		   	        		   	        
				}
				else
				{						
					// The current mig_id is passed as selectedValue so the selector can mark the
					// current group.
					Intent intent = new Intent(WorkOrderNewItem.this, ListViewSelector.class);
					intent.putExtra("id", ""); 	
					intent.putExtra("selectorID", workOrderNewItemMaintenanceGroupValueTextView.getId());
					intent.putExtra("selectedValue", mig_id);
					intent.putExtra("promptText", "New Maintenance Item\nSelect Maintenance Group");
					intent.putExtra("listValue", maintenanceGroupName);
					intent.putExtra("hasIDList", true);
					intent.putExtra("listID", maintenanceGroupListID);
					startActivityForResult(intent, SELECT_MAINTENANCE_GROUP); 
				}
			}			
		});
		
		// Equipment Class
		String ecName = database.GetEquipmentClass(equipmentClassID);
		// The equipment class name is read-only on this screen and is refreshed on every draw.
		workOrderNewItemEquipmentClassValueTextView.setText(ecName);
		
		// EVENT - Notes
		workOrderNewItemNotesValueTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utility.Vibrate(WorkOrderNewItem.this);
				
				Intent i = new Intent(WorkOrderNewItem.this, EditNotes.class);
				i.putExtra("title", "New Maintenance Item");
				i.putExtra("description", "Notes");
				i.putExtra("notes", String.valueOf(workOrderNewItemNotesValueTextView.getText()));
				i.putExtra("id", "");
				i.putExtra("isMaintenance", true);
				startActivityForResult(i, EDIT_NOTES);
			}			   			
		});
		
		// EVENT - Add Part Button
		workOrderNewItemAddPartButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Parts are offered per maintenance group, so the button is blocked until
				// onActivityResult has stored a mig_id.
				if ("".equals(mig_id))
				{
					CharSequence text = "Select a Maintenance Group to add parts...";
		   	   		int duration = Toast.LENGTH_LONG;
		   	   	    Toast toast = Toast.makeText(WorkOrderNewItem.this, text, duration);
		   	   	    toast.show();		   	        		   	        
				}
				else
				{
					Utility.Vibrate(WorkOrderNewItem.this);
					
					// Parallel arrays again, with part ids at index 0 and descriptions at index 1,
					// for the chosen group.
					Object[] values = database.PopulateMaintenacePartsForNewItem(mig_id);
					String[] maintenancePartListID = (String[]) values[0];
					String[] maintenancePartDescription = (String[]) values[1];
					
					// The ids of parts already attached are sent as selectedValues so the
					// multi-select list starts with them checked; the reply then replaces the
					// whole list.
					String[] selectedValues = new String[maintenanceParts.size()];
					for (int i = 0; i < maintenanceParts.size(); i++)
					{
						selectedValues[i] = maintenanceParts.get(i).getMpm_id();
					}
					
					// When the group has no parts, the user is offered the part-creation screen
					// instead; its reply only triggers a redraw, so the new part is picked by
					// tapping Add Part again.
					if (maintenancePartListID == null || maintenancePartListID.length == 0 || maintenancePartDescription == null || maintenancePartDescription.length == 0)
					{
						CharSequence text = "No Parts Found...";
			   	   		int duration = Toast.LENGTH_LONG;
			   	   	    Toast toast = Toast.makeText(WorkOrderNewItem.this, text, duration);
			   	   	    toast.show();		
			   	   	    
						final String finalMessage = String.format("No parts found for Maintenance Group %s. Create new part?", groupName);
						
						new AlertDialog.Builder(WorkOrderNewItem.this)									
						.setTitle("Create New Part?")
						.setMessage(finalMessage)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
						{
						    public void onClick(DialogInterface dialog, int which) 
						    { 	
							    new Thread()
							    {
				    				public void run()
				    				{
				    					Looper.prepare();
				    					
				    					// startActivityForResult is posted back to the UI thread
				    					// from the worker thread started above.
				    					WorkOrderNewItem.this.runOnUiThread(new Runnable() 
				    					{										
				    						public void run() 
				    						{															
				    							Intent i = new Intent(WorkOrderNewItem.this, MaintenanceCreateNewPart.class);
				    							i.putExtra("mig_id", mig_id);
				    							i.putExtra("allowGroupChange", false);
				    							startActivityForResult(i, ADD_NEW_MAINTENANCE_PART);						
				    						}
				    					}); 
				    				}
				    			}.start();
						    }						    
						})   
						.setNegativeButton("No", null)						
						.show();
					}
					else
					{						
						// selectorID is the button's view id, and multiselectionlist makes the
						// reply come back as the selectedItems array read under SELECT_PARTS.
						Intent intent = new Intent(WorkOrderNewItem.this, ListViewSelector.class);
						intent.putExtra("id", ""); 	
						intent.putExtra("selectorID", workOrderNewItemAddPartButton.getId());
						intent.putExtra("selectedValues", selectedValues);
						intent.putExtra("multiselectionlist", true);
						intent.putExtra("promptText", "New Maintenance Item\nAdd Parts");
						intent.putExtra("listValue", maintenancePartDescription);
						intent.putExtra("hasIDList", true);
						intent.putExtra("listID", maintenancePartListID);
						startActivityForResult(intent, SELECT_PARTS); 			
					}
				}
			}			
		});
		
		// The list container is hidden when no parts are attached and is otherwise cleared before
		// the rows are rebuilt, so redraws do not pile up duplicate rows.
		if (maintenanceParts.isEmpty())
		{
			workOrderNewItemPartListLinearLayout.setVisibility(LinearLayout.GONE);
		}
		else
		{
			workOrderNewItemPartListLinearLayout.setVisibility(LinearLayout.VISIBLE);
			workOrderNewItemPartListLinearLayout.removeAllViews();
			
			try
			{
				for (final MaintenancePart maintenancePart : maintenanceParts)
				{
					LayoutInflater inflater = LayoutInflater.from(WorkOrderNewItem.this);
					View child = inflater.inflate(R.layout.workorderpart, null, false);		
					
					// Quantities come from the shared table by mpm_id; SELECT_PARTS fills a 1.0
					// default for each newly picked id before any redraw.
					final Double quantity = maintenancePartQuantities.get(maintenancePart.getMpm_id());
					
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, 0, 0);
					child.setLayoutParams(layoutParams);
									 
					RelativeLayout rl = (RelativeLayout) child.findViewById(R.id.workOrderPartRelativeLayout);
					LayoutParams llp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					rl.setBackground(getResources().getDrawable(R.drawable.maintenance_round_low));
					llp.setMargins(0, 0, 0, 25);
					rl.setLayoutParams(llp);
					// Each row is tagged with its part's mpm_id.
					rl.setTag(maintenancePart.getMpm_id());
					rl.setPadding(10, 10, 10, 10);
					
					String finalString = String.format("Part ID: %s", maintenancePart.getPartID());					
					TextView workOrderItemPartIDTextView = (TextView)child.findViewById(R.id.workOrderPartPartIDTextView);
					workOrderItemPartIDTextView.setText(finalString);
					
					TextView workOrderItemDescriptionTextView = (TextView)child.findViewById(R.id.workOrderPartDescriptionTextView);							
					workOrderItemDescriptionTextView.setText(String.valueOf(maintenancePart.getDescription()));
					
					TextView workOrderItemUnitTextView = (TextView)child.findViewById(R.id.workOrderPartUnitValueTextView);							
					workOrderItemUnitTextView.setText(String.valueOf(maintenancePart.getUnitOfMeasure()));
					
					TextView workOrderItemQuantityTextView = (TextView)child.findViewById(R.id.workOrderPartQuantityValueTextView);							
					workOrderItemQuantityTextView.setText(String.valueOf(quantity));
					
					workOrderItemQuantityTextView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Utility.Vibrate(WorkOrderNewItem.this);
							
							// The current quantity is sent as text, and the part's mpm_id travels
							// as id so the SET_PART_QUANTITY reply knows which table entry to
							// update.
							Intent i = new Intent(WorkOrderNewItem.this, NumericKeypadEntry.class);
							i.putExtra("title", String.format("Quantity for %s", finalString));
							i.putExtra("description", maintenancePart.getDescription());
							i.putExtra("numberToEdit", String.valueOf(quantity));
							i.putExtra("id", maintenancePart.getMpm_id());
							i.putExtra("formatNumber", false);
							i.putExtra("hidePrev", true);
							i.putExtra("hideNext", true);
							i.putExtra("hideDot", false);
							i.putExtra("hideDash", true);
							i.putExtra("isMaintenance", true);
							startActivityForResult(i, SET_PART_QUANTITY);
						}			   			
					});
					
					Button workOrderPartDeleteButton = (Button) child.findViewById(R.id.workOrderPartDeleteButton);	
					workOrderPartDeleteButton.setText("Remove Part");
					workOrderPartDeleteButton.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v) 
						{		        	
							final String finalMessage = String.format("Are you sure you want to remove %s?", finalString);
							
							new AlertDialog.Builder(WorkOrderNewItem.this)									
							.setTitle("Remove Part from New Maintenance Item?")
							.setMessage(finalMessage)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
							{
							    public void onClick(DialogInterface dialog, int which) 
							    { 	
								    new Thread()
								    {
					    				public void run()
					    				{
					    					Looper.prepare();
					    					
					    					// removePart redraws the screen, so it is run on the
					    					// UI thread rather than on the worker thread.
					    					WorkOrderNewItem.this.runOnUiThread(new Runnable() 
					    					{										
					    						public void run() 
					    						{															
					    							removePart(maintenancePart);							
					    						}
					    					}); 
					    				}
					    			}.start();
							    }						    
							})   
							.setNegativeButton("No", null)						
							.show();
						}
					});
					
					workOrderNewItemPartListLinearLayout.addView(child);	
				}
			}
			
			catch (Exception ex)
			{
				// A failure while building a row ends the loop, and rows added before it stay on
				// screen.
				Utility.HandleException(WorkOrderNewItem.this, ex, "drawing new maintenance part", true);
			}
		}
		
		workOrderNewItemCancelButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{		        	
				// Finishing without setResult gives the caller RESULT_CANCELED, and nothing is
				// written to the database.
				finish();  
			}
		});
				
		workOrderNewItemAddButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				Utility.Vibrate(WorkOrderNewItem.this);
				
				try
				{
					// A random UUID becomes the new item's mit_id, and each part row saved below
					// is linked to that id.
					String mit_id = UUID.randomUUID().toString();
					String description = String.valueOf(workOrderNewItemDescriptionValueTextView.getText());
					String notes = String.valueOf(workOrderNewItemNotesValueTextView.getText());
					int onSite = 0;
					if (workOrderNewItemOnSiteCheckBox.isChecked())
					{
						onSite = 1;
					}
					
					// Both a description and a group name are required, and groupName is set only
					// by a successful group selection. The work type and the parts list are not
					// checked here.
					if ("".equals(description) || groupName == null || "".equals(groupName))
					{
						new AlertDialog.Builder(WorkOrderNewItem.this)									
							.setTitle("Required Values Missing")
							.setMessage("A valid description and maintenance group are required to add the new Work Order Item.")
							.setPositiveButton("Okay", null)	
							.show();						
					}
					else
					{
						// The item is stored first with the 0/1 on-site flag and the equipment
						// class unique id, and then each part is linked to it with its quantity
						// from the table.
						database.AddMaintenanceItem(mit_id, workType, description, mig_id, onSite, equipmentClassUniqueID, 0, notes);
						
						for (MaintenancePart maintenancePart : maintenanceParts)
						{
							final Double quantity = maintenancePartQuantities.get(maintenancePart.getMpm_id());
							
							database.AddWorkOrderItemPartToMaintenanceItem(foremanUniqueID, mit_id, maintenancePart.getMpm_id(), quantity);
						}
						
						// The caller gets the new mit_id along with the ids it passed in.
						Intent intent = new Intent();
				    	intent.putExtra("mwo_id", mwo_id);
				    	intent.putExtra("mit_id", mit_id);
				    	intent.putExtra("equipmentUniqueID", equipmentUniqueID);
				    	setResult(RESULT_OK,intent); 
						finish(); 
					}		
				}
				catch (Exception ex)
				{
					// Errors from either database step are reported here, and the screen stays
					// open.
					Utility.HandleException(WorkOrderNewItem.this, ex, "adding new maintenance part", true);
				}				        
			}
		});
	}
	
	/**
	 * Removes the part from the list but keeps its quantity entry, then redraws so its row
	 * disappears.
	 */
	private void removePart(MaintenancePart maintenancePart)
	{
		maintenanceParts.remove(maintenancePart);
		Draw();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (requestCode == SELECT_MAINTENANCE_GROUP)
    	{
    		if (resultCode == RESULT_OK)  
    		{      	
    			Bundle extras = data.getExtras();
    			if (extras != null)
    			{  
    				// The selector replies with the chosen id, and the group name is looked up
    				// from it.
    				mig_id = extras.getString("selectedItem");    		
    				groupName = new FMPDatabase(this).GetGroupNameFromMaintenanceSelect(mig_id);
    				
    				// The old parts belong to the previous group, so the list is cleared only when
    				// the new name differs from the one shown. Picking the same group again keeps
    				// the parts, while mig_id and groupName are still updated.
    				if (!groupName.equals(String.valueOf(workOrderNewItemMaintenanceGroupValueTextView.getText())))
    				{
    					maintenanceParts = new ArrayList<MaintenancePart>();
    					workOrderNewItemMaintenanceGroupValueTextView.setText(groupName);
    					Draw();
    				}
    			}
    		}
    	}
    	else if (requestCode == SELECT_PARTS)
    	{
    		if (resultCode == RESULT_OK)
    		{
    			Bundle extras = data.getExtras();
    			if (extras != null)
    			{    				
    				// The reply holds the full selection, so the list is rebuilt from it. For
    				// example, if A had quantity 3 and A and B are chosen, A keeps 3 and B gets
    				// 1.0.
    				maintenanceParts = new ArrayList<MaintenancePart>();       				
       				String[] MPM_IDs = extras.getStringArray("selectedItems");         				
       				FMPDatabase database = new FMPDatabase(this);
       				
       				for (String MPM_ID : MPM_IDs)
       				{
       					maintenanceParts.add(database.PopulateMaintenacePart(MPM_ID));
       					if (!maintenancePartQuantities.containsKey(MPM_ID))
       					{
       						maintenancePartQuantities.put(MPM_ID, 1.0);
       					}
       				}
       					
       				Draw();
    			}
    		}
    	}
    	else if (requestCode == EDIT_NOTES)
    	{
    		if (resultCode == RESULT_OK)
    		{
    			Bundle extras = data.getExtras();
    			if (extras != null)
    			{
    				String notes = extras.getString("notes");
    				workOrderNewItemNotesValueTextView.setText(notes);
    			}
    		}
    	}
    	else if (requestCode == EDIT_DESCRIPTION)
    	{
    		if (resultCode == RESULT_OK)
    		{
    			Bundle extras = data.getExtras();
    			if (extras != null)
    			{
    				// EditNotes always replies under the notes key, even when it was used to edit
    				// the description.
    				String notes = extras.getString("notes");
    				workOrderNewItemDescriptionValueTextView.setText(notes);
    			}
    		}
    	}
    	else if (requestCode == SET_PART_QUANTITY)
    	{
    		if (resultCode == RESULT_OK)
         	{
    			Bundle extras = data.getExtras();
    			if (extras != null)
    			{
    				// This is the mpm_id that was sent as id when the keypad was opened for that
    				// part's row.
    				final String mpmID = extras.getString("id");
    			
    				String numberToEdit = extras.getString("numberToEdit");
    				 if (numberToEdit != null)
    				 {
    					 try
    					 {
    						 // For example, "2.5" is stored as 2.5 for that part; text that cannot
    						 // be parsed leaves the old quantity in place.
    						 Double numberToEditValue = Double.parseDouble(numberToEdit);
     				     	
    						 maintenancePartQuantities.put(mpmID, numberToEditValue);
    					 }
    					 catch (NumberFormatException nfe)
    					 {
    						 
    					 }
    				 	
    				 }
    				
    				// The screen is redrawn whether or not the new value was accepted, so the rows
    				// show what is in the table.
    				Draw();
    			}
         	}
    	}
    	else if (requestCode == ADD_NEW_MAINTENANCE_PART)
    	{
    		if (resultCode == RESULT_OK)
    		{
   		    	// Redrawing lets the newly created part show up the next time Add Part queries the
   		    	// group's parts.
   		    	Draw();
    		}
    	}
    }

}
