/*
 * Collects the fields of a new maintenance part in a form, then writes one part record and hands
 * its part ID back to the calling screen. onCreate reads the employee ID from settings and the
 * group options from the launching intent, and Draw then binds the views, fills both spinners and
 * attaches click handlers that open editor or picker activities under distinct request codes.
 * onActivityResult routes each returned value by request code back into its text view, or into the
 * mig_id and vendorID fields that the save step reads. The camera path keeps the photo URI in a
 * field so the result handler can run ML Kit barcode detection on that file and put the decoded
 * value into the Part ID field.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Form screen whose state lives partly in its text views and partly in the id fields below;
 * onClickMaintenanceCreateNewPartAddPart reads both when it saves.
 */
public class MaintenanceCreateNewPart extends Activity 
{
	private Spinner maintenanceCreateNewPartUnitSpinner,maintenanceCreateNewPartTypeSpinner;
	private TextView maintenanceCreateNewPartPartIDValueTextView,maintenanceCreateNewPartDescriptionValueTextView;
	private TextView maintenanceCreateNewPartGroupValueTextView,maintenanceCreateNewPartVendorValueTextView;
	private TextView maintenanceCreateNewPartUnitPriceValueTextView,maintenanceCreateNewPartInventoryValueTextView,maintenanceCreateNewPartMinimumValueTextView;
	private TextView maintenanceCreateNewPartNotesValueTextView;
	/**
	 * _foremanID comes from settings in onCreate; foremanUniqueID is looked up from it in Draw and
	 * is stored with the new part.
	 */
	private String _foremanID = "",foremanUniqueID = "";
	private CheckBox maintenanceCreateNewPartInactiveCheckBox;
	/**
	 * Spinner positions index straight into these arrays at save time, so each array must match
	 * its spinner's adapter item for item.
	 */
	private String[] typeItemList,unitItemList;
	/**
	 * Stays empty until a vendor is picked; the empty value is passed to the database as is when
	 * no vendor was chosen.
	 */
	private String vendorID = "";
	/**
	 * Group id of the part; it may arrive through the intent or from the group picker, and saving
	 * is refused while it is empty.
	 */
	private String mig_id = "";
	/**
	 * When false, the group is fixed to the mig_id given by the caller and its field is disabled
	 * in Draw.
	 */
	private boolean allowGroupChange = true;
	//uri for barcode processing
	private Uri imageUri; 
   
	/**
	 * Request codes; each value routes one child activity's result to its own branch in
	 * onActivityResult, so they must stay distinct.
	 */
	private final int BARCODESCANNING = 1111111;
	private final int EDITPARTID = 2222222;
	private final int EDITPARTDESCRIPTION = 3333333;
	private final int EDITPARTGROUP = 4444444;
	private final int EDITPARTVENDOR = 5555555;
	private final int EDITPARTUNITPRICE = 6666666;
	private final int EDITPARTINVENTORY = 7777777;
	private final int EDITPARTMINIMUM = 8888888;
	private final int EDITPARTNOTES = 9999999;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The layout must be set before Draw, because Draw finds every control by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenancecreatenewpart);
		
		SharedPreferences settings = Utility.GlobalSettings(this);
		// Read before Draw, which turns this employee ID into foremanUniqueID.
		_foremanID = settings.getString("EmployeeID", "");    
		
		//get the extras  
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// An absent key falls back to the empty string, so mig_id is never null here.
			mig_id = extras.getString("mig_id", "");
			// Both extras must be read before Draw, since Draw decides from them whether the group
			// field is a picker or a fixed, disabled value.
			allowGroupChange = extras.getBoolean("allowGroupChange",true);
		}
		
		Draw();
	}
	
	private void Draw()
	{
		// This helper is a local captured by the group and vendor click handlers below, so those
		// handlers keep using this same instance after Draw returns.
		FMPDatabase mDbHelper = new FMPDatabase(this);
		foremanUniqueID = mDbHelper.GetUniqueIDFromEmployeeID(_foremanID);
		
		//basic controls
		maintenanceCreateNewPartPartIDValueTextView = (TextView)findViewById(R.id.maintenanceCreateNewPartPartIDValueTextView);
		maintenanceCreateNewPartDescriptionValueTextView = (TextView)findViewById(R.id.maintenanceCreateNewPartDescriptionValueTextView);
		maintenanceCreateNewPartGroupValueTextView = (TextView)findViewById(R.id.maintenanceCreateNewPartGroupValueTextView);
		maintenanceCreateNewPartVendorValueTextView = (TextView)findViewById(R.id.maintenanceCreateNewPartVendorValueTextView);
		maintenanceCreateNewPartUnitPriceValueTextView = (TextView)findViewById(R.id.maintenanceCreateNewPartUnitPriceValueTextView);
		maintenanceCreateNewPartInventoryValueTextView = (TextView)findViewById(R.id.maintenanceCreateNewPartInventoryValueTextView);
		maintenanceCreateNewPartMinimumValueTextView = (TextView)findViewById(R.id.maintenanceCreateNewPartMinimumValueTextView);
		maintenanceCreateNewPartNotesValueTextView = (TextView)findViewById(R.id.maintenanceCreateNewPartNotesValueTextView);
		maintenanceCreateNewPartInactiveCheckBox = (CheckBox)findViewById(R.id.maintenanceCreateNewPartInactiveCheckBox);
		maintenanceCreateNewPartTypeSpinner = (Spinner)findViewById(R.id.maintenanceCreateNewPartTypeSpinner);
		maintenanceCreateNewPartUnitSpinner = (Spinner)findViewById(R.id.maintenanceCreateNewPartUnitSpinner);
		
		//type spinner
		typeItemList = new String[]{"Maintenance","Repair"};
		
		ArrayAdapter<String> maintenanceCreateNewPartTypeSpinnerAdapter = new ArrayAdapter<String>(this,R.layout.maintenance_spinner,typeItemList);
		maintenanceCreateNewPartTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maintenanceCreateNewPartTypeSpinner.setAdapter(maintenanceCreateNewPartTypeSpinnerAdapter);
		// The handler restyles the collapsed spinner view, which is child 0 of the spinner, after
		// each selection; the null check covers the case where that child has not been laid out
		// yet.
		maintenanceCreateNewPartTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
		        TextView tv = (TextView)parent.getChildAt(0);
	        
		        if (tv != null)
		        {
		        	tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		        	tv.setTextColor(Color.WHITE);
		        	tv.setTextSize(14);
		        	tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
		        }
			}

		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		    	
		    }
		});
	     
		maintenanceCreateNewPartTypeSpinner.setSelected(false);
		
		int typeSelectedItem =  Arrays.asList(typeItemList).indexOf("Maintenance");
		
		maintenanceCreateNewPartUnitSpinner.setSelection(typeSelectedItem);
		
		//unit spinner
		unitItemList = new String[]{"BAG","EACH","GAL","L.S.","PAIR","QUART","UNIT"};
		
		ArrayAdapter<String> maintenanceCreateNewPartUnitSpinnerAdapter = new ArrayAdapter<String>(this,R.layout.maintenance_spinner,unitItemList);
		maintenanceCreateNewPartUnitSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maintenanceCreateNewPartUnitSpinner.setAdapter(maintenanceCreateNewPartUnitSpinnerAdapter);
		maintenanceCreateNewPartUnitSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
		        TextView tv = (TextView)parent.getChildAt(0);
	        
		        if (tv != null)
		        {
		        	tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		        	tv.setTextColor(Color.WHITE);
		        	tv.setTextSize(14);
		        	tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
		        }
			}

		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		    	
		    }
		});
	     
		maintenanceCreateNewPartUnitSpinner.setSelected(false);
		
		// "EACH" sits at index 1 of unitItemList, so the unit spinner opens on EACH; the selection
		// is set after setAdapter because a position needs adapter items to refer to.
		int selectedItem =  Arrays.asList(unitItemList).indexOf("EACH");
		
		maintenanceCreateNewPartUnitSpinner.setSelection(selectedItem);
		
		// Opens the text editor with the current Part ID; the edited text comes back under the
		// "notes" key and is handled in the EDITPARTID branch.
		maintenanceCreateNewPartPartIDValueTextView.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	Utility.Vibrate(MaintenanceCreateNewPart.this);
            	
                Intent intent = new Intent(MaintenanceCreateNewPart.this,EditNotes.class);
                intent.putExtra("title","New Maintenance Part");
                intent.putExtra("description","Part ID");
                intent.putExtra("notes",String.valueOf(maintenanceCreateNewPartPartIDValueTextView.getText()));
                intent.putExtra("id","");
                intent.putExtra("isMaintenance",true);
                startActivityForResult(intent,MaintenanceCreateNewPart.this.EDITPARTID);
            }
        });
		
		maintenanceCreateNewPartDescriptionValueTextView.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	Utility.Vibrate(MaintenanceCreateNewPart.this);
            	
                Intent intent = new Intent(MaintenanceCreateNewPart.this,EditNotes.class);
                intent.putExtra("title","New Maintenance Part");
                intent.putExtra("description","Description");
                intent.putExtra("notes",String.valueOf(maintenanceCreateNewPartDescriptionValueTextView.getText()));
                intent.putExtra("id","");
                intent.putExtra("isMaintenance",true);
                startActivityForResult(intent,MaintenanceCreateNewPart.this.EDITPARTDESCRIPTION);
            }
        });
		
		// The three numeric fields share one pattern: the keypad gets the current text and display
		// flags, and its value returns under "numberToEdit" for the matching request code.
		maintenanceCreateNewPartUnitPriceValueTextView.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	Intent intent = new Intent(MaintenanceCreateNewPart.this,NumericKeypadEntry.class);
                intent.putExtra("title","New Maintenance Part");
                intent.putExtra("description","Unit Price");
                intent.putExtra("numberToEdit",String.valueOf(maintenanceCreateNewPartUnitPriceValueTextView.getText()));
                intent.putExtra("id","");
                intent.putExtra("formatNumber", false);	
                intent.putExtra("hidePrev",true);
                intent.putExtra("hideNext",true);
                intent.putExtra("hideDot",false);
                intent.putExtra("hideDash",true);
                intent.putExtra("isMaintenance",true);
                startActivityForResult(intent,MaintenanceCreateNewPart.this.EDITPARTUNITPRICE);
            }
        });
		
		maintenanceCreateNewPartInventoryValueTextView.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {		
            	Intent intent = new Intent(MaintenanceCreateNewPart.this,NumericKeypadEntry.class);
                intent.putExtra("title","New Maintenance Part");
                intent.putExtra("description","Current Inventory");
                intent.putExtra("numberToEdit",String.valueOf(maintenanceCreateNewPartInventoryValueTextView.getText()));
                intent.putExtra("id","");
                intent.putExtra("formatNumber", false);	
                intent.putExtra("hidePrev",true);
                intent.putExtra("hideNext",true);
                intent.putExtra("hideDot",false);
                intent.putExtra("hideDash",true);
                intent.putExtra("isMaintenance",true);
                startActivityForResult(intent,MaintenanceCreateNewPart.this.EDITPARTINVENTORY);
            }
        });
		
		maintenanceCreateNewPartMinimumValueTextView.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {		
            	Intent intent = new Intent(MaintenanceCreateNewPart.this,NumericKeypadEntry.class);
                intent.putExtra("title","New Maintenance Part");
                intent.putExtra("description","Minimum Inventory");
                intent.putExtra("numberToEdit",String.valueOf(maintenanceCreateNewPartMinimumValueTextView.getText()));
                intent.putExtra("id","");
                intent.putExtra("formatNumber", false);	
                intent.putExtra("hidePrev",true);
                intent.putExtra("hideNext",true);
                intent.putExtra("hideDot",false);
                intent.putExtra("hideDash",true);
                intent.putExtra("isMaintenance",true);
                startActivityForResult(intent,MaintenanceCreateNewPart.this.EDITPARTMINIMUM);
            }
        });
		
		maintenanceCreateNewPartNotesValueTextView.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	Utility.Vibrate(MaintenanceCreateNewPart.this);
            	
                Intent intent = new Intent(MaintenanceCreateNewPart.this,EditNotes.class);
                intent.putExtra("title","New Maintenance Part");
                intent.putExtra("description","Notes");
                intent.putExtra("notes",String.valueOf(maintenanceCreateNewPartNotesValueTextView.getText()));
                intent.putExtra("id","");
                intent.putExtra("isMaintenance",true);
                startActivityForResult(intent,MaintenanceCreateNewPart.this.EDITPARTNOTES);
            }
        });
		
		// The vendor field always shows the drop-down arrow, while the group field gets it only
		// when the group may be changed.
		maintenanceCreateNewPartVendorValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
		
		if(allowGroupChange)
		{
			maintenanceCreateNewPartGroupValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_green, 0);
			
			maintenanceCreateNewPartGroupValueTextView.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	Utility.Vibrate(MaintenanceCreateNewPart.this);
	            	
	            	//get the list of part groups
					Object[] item = mDbHelper.PopulateMaintenanceItemGroupsLists();
	        		String[] item_id = (String[]) item[0];
	        		String[] click_descr = (String[]) item[1];
	        		
	        		// The picker is launched only when both arrays hold rows; otherwise a toast is
	        		// shown and nothing else happens.
	        		if(item_id == null || item_id.length == 0 || click_descr == null || click_descr.length == 0)
	        		{
	        			Toast.makeText(MaintenanceCreateNewPart.this, "No Part Groups Found...", Toast.LENGTH_LONG).show();
	        		}
	        		else
	        		{
	        			Intent intent = new Intent(MaintenanceCreateNewPart.this,ListViewSelector.class);
		                intent.putExtra("id","");
		                intent.putExtra("selectorID",maintenanceCreateNewPartGroupValueTextView.getId());
		                // Passing mig_id preselects the current group; the picker returns an id
		                // from listID as "selectedItem", which the EDITPARTGROUP branch stores in
		                // mig_id.
		                intent.putExtra("selectedValue",mig_id);
		                intent.putExtra("promptText","New Maintenance Part\nSelect Part Group");
		                intent.putExtra("listValue", click_descr);
		                intent.putExtra("hasIDList", true);
		                intent.putExtra("listID", item_id);
		                startActivityForResult(intent,MaintenanceCreateNewPart.this.EDITPARTGROUP);
	        		}
	            }
	        });
		}
		else
		{
			//show the default value
			String groupName = mDbHelper.GetGroupNameFromMaintenanceSelect(mig_id);
			maintenanceCreateNewPartGroupValueTextView.setText(groupName);
			
			maintenanceCreateNewPartGroupValueTextView.setEnabled(false);
			maintenanceCreateNewPartGroupValueTextView.setBackgroundResource(R.drawable.maintenance_round_disabled);
			maintenanceCreateNewPartGroupValueTextView.setTextColor(Color.WHITE);
		}
		
		maintenanceCreateNewPartVendorValueTextView.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	Utility.Vibrate(MaintenanceCreateNewPart.this);
            	
            	// Loads the currently chosen vendor so its first two entries can be sent as the
            	// preselected text.
            	String[] item = mDbHelper.GetVendor(vendorID);
    			
    			String[] list = mDbHelper.PopulateVendorList();
    			
    			//put an empty option in front of the vendor list
    			String[] withSelectOneList = new String[list.length + 1];
    			
    			withSelectOneList[0] = "";
    			
    			for(int i=0;i<list.length;i++)
    			{
    				withSelectOneList[i+1] = list[i];
    			}
            	
                Intent intent = new Intent(MaintenanceCreateNewPart.this,ListViewSelector.class);
                intent.putExtra("id","");
                intent.putExtra("selectorID",maintenanceCreateNewPartVendorValueTextView.getId());
                // Joins the current vendor's first two entries with " - ", for example "a" and "b"
                // become "a - b".
                intent.putExtra("selectedValue", String.format("%s - %s", item[0],item[1]));
                intent.putExtra("promptText","New Maintenance Part\nSelect Vendor");
                intent.putExtra("listValue", withSelectOneList);
                startActivityForResult(intent,MaintenanceCreateNewPart.this.EDITPARTVENDOR);
            }
        });
	}
	
	public void onClickMaintenanceCreateNewPartCancel(View v)
	{
		MaintenanceCreateNewPart.this.finish();
	}
	
	/**
	 * Validates the required fields, then builds and stores the part from the form and the id
	 * fields, and returns its Part ID to the caller.
	 */
	public void onClickMaintenanceCreateNewPartAddPart(View v)
	{
		Utility.Vibrate(MaintenanceCreateNewPart.this);
		
		String partID = String.valueOf(maintenanceCreateNewPartPartIDValueTextView.getText());
		String description = String.valueOf(maintenanceCreateNewPartDescriptionValueTextView.getText());
		
		// Part ID, description and group are required; every missing one is listed in a single
		// dialog instead of stopping at the first.
		if("".equals(partID) || "".equals(description) || "".equals(mig_id))
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("Please fix the following to continue:\n");
			
			// For example a blank Part ID with no group selected gives the header followed by two
			// lines: the Part ID message and the group message.
			if("".equals(partID))
			{
				sb.append("\nPart ID cannot be blank");
			}
			
			if("".equals(description))
			{
				sb.append("\nDescription cannot be blank");
			}
			
			if("".equals(mig_id))
			{
				sb.append("\nPart Group must be selected");
			}
			
			new AlertDialog.Builder(MaintenanceCreateNewPart.this)
			.setTitle("Warning: Cannot Save New Part!")
			.setMessage(sb.toString())
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) { 
			    	//do nothing
			    }
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
			
			// Returning here leaves the form open and writes nothing, so the user can correct the
			// fields and press add again.
			return;
		}
		
		FMPDatabase mDbHelper = new FMPDatabase(this);
		
		// A fresh random UUID serves as the record key, separate from the user-entered Part ID.
		String maint_id = UUID.randomUUID().toString();
		
		// The checkbox is stored as an integer flag: 1 when checked, 0 otherwise.
		int inactive = 0;
		
		if(maintenanceCreateNewPartInactiveCheckBox.isChecked())
		{
			inactive = 1;
		}
		
		// Spinner positions map back to the same arrays that fed the adapters, so the stored text
		// is exactly the shown item.
		String partType = Arrays.asList(typeItemList).get(maintenanceCreateNewPartTypeSpinner.getSelectedItemPosition());
		
		String unitOfMeasure = Arrays.asList(unitItemList).get(maintenanceCreateNewPartUnitSpinner.getSelectedItemPosition());
		
		String notes = String.valueOf(maintenanceCreateNewPartNotesValueTextView.getText());
		
		// Each numeric field defaults to 0 and keeps it when parsing fails; for example "12.5"
		// gives 12.5, while "" or "abc" throws inside the try and leaves 0.
		double inventory = 0;
		
		try
		{
			inventory = Double.parseDouble(String.valueOf(maintenanceCreateNewPartInventoryValueTextView.getText()));
		}
		catch(Exception ex)
		{
			//ignore
		}
		
		double unitPrice = 0;
		
		try
		{
			unitPrice = Double.parseDouble(String.valueOf(maintenanceCreateNewPartUnitPriceValueTextView.getText()));
		}
		catch(Exception ex)
		{
			//ignore
		}
		
		double minInventory = 0;
		
		try
		{
			minInventory = Double.parseDouble(String.valueOf(maintenanceCreateNewPartMinimumValueTextView.getText()));
		}
		catch(Exception ex)
		{
			//ignore
		}
		
		// The record is written only after all fields are gathered and validated; mig_id and
		// vendorID come from the fields set by the pickers or the intent.
		mDbHelper.CreateNewMaintenancePart(foremanUniqueID, maint_id, partID, description, inactive, partType, unitOfMeasure, mig_id, vendorID,inventory, unitPrice, minInventory, notes);
		
		Intent intent = new Intent();
        // The caller receives the user-entered Part ID under "id", not the generated record key.
        intent.putExtra("id",partID);
        setResult(RESULT_OK,intent);
        finish();
	}
	
	/**
	 * Asks a camera app to write a photo to a new file; the URI is kept in a field because
	 * onActivityResult needs it to read the image back.
	 */
	public void onClickMaintenanceCreateNewPartScanner(View v)
	{
		
	   //Creating media file to save image
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
      imageUri = Utility.getOutputMediaFileUri(this,1);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      startActivityForResult(intent, BARCODESCANNING);
	}
	
	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
           // Each branch acts only on RESULT_OK, so a cancelled child activity leaves the form
           // unchanged.
           super.onActivityResult(requestCode,resultCode,data);
           
           if(requestCode==BARCODESCANNING)
           {
                  if(resultCode==RESULT_OK)
                  {
                	  Criteria cri = new Criteria();
                      cri.setAccuracy(Criteria.ACCURACY_FINE);
                      cri.setPowerRequirement(Criteria.POWER_HIGH);      
                     
                      try
                      {
                    	  // Loading from the URI can throw an IOException, which the catch below
                    	  // sends to Utility.HandleException.
                    	  InputImage image = InputImage.fromFilePath(this, imageUri);
                      
                    	  BarcodeScannerOptions options =
                    			    new BarcodeScannerOptions.Builder()
                    			        .setBarcodeFormats(
                    			                Barcode.FORMAT_ALL_FORMATS)
                    			        .build();
                    	  
                    	  final BarcodeScanner scanner;
                    	  
                    	  scanner = BarcodeScanning.getClient(options);
                    	  
                    	  // Detection runs asynchronously; this method returns at once and one of
                    	  // the two listeners later updates the form.
                    	  scanner.process(image)
                    			  .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                    				    @Override
                    				    public void onSuccess(List<Barcode> barcodes) {
                    				    	// The scanner is closed in both the success and
                    				    	// failure listeners, since only one of them runs for a
                    				    	// given process call.
                    				    	scanner.close();
                    					
                	                    	  if(barcodes.isEmpty())
                	                    	  {
                	                    		  Toast.makeText(MaintenanceCreateNewPart.this, "No Barcode Detected! Please try again...", Toast.LENGTH_LONG).show();
                	                    		  
                	                    	  }
                	                    	  else
                	                    	  {
	                    				    	// Each detected barcode overwrites the field, so
	                    				    	// with several codes in one photo the raw value of
	                    				    	// the last one in the list remains.
	                    				    	for (Barcode barcode: barcodes) 
	                    				    	{
	                    				    		maintenanceCreateNewPartPartIDValueTextView.setText(barcode.getRawValue());
	                    					    }
	                    				    }
	                                }
                    				})
                    				.addOnFailureListener(new OnFailureListener() 
                    				{
                    				    @Override
                    				    public void onFailure(Exception ex) 
                    				    {
                    				    	scanner.close();
                    				    	Toast.makeText(MaintenanceCreateNewPart.this, "Barcode Scanning Failed! Please try again...", Toast.LENGTH_LONG).show();
                    				    }
                    				});
                    	 
                      }
                      catch(Exception e)
                      {
                    	  Utility.HandleException(MaintenanceCreateNewPart.this, e,"create new maintenance part barcode scanning", true);
                      }
                      
                  }
           }
           else if(requestCode == EDITPARTID)
		    {
		    	if(resultCode == RESULT_OK)
		    	{
		    		// The editor returns its text under "notes"; a result without extras leaves
		    		// the field as it was.
		    		Bundle b = data.getExtras();
					
					if(b != null)
					{
						String pStr = b.getString("notes");
						
						//save the part id
						maintenanceCreateNewPartPartIDValueTextView.setText(pStr);
					}
		    	}
		    }
           else if(requestCode == EDITPARTDESCRIPTION)
		    {
		    	if(resultCode == RESULT_OK)
		    	{
		    		Bundle b = data.getExtras();
					
					if(b != null)
					{
						String pStr = b.getString("notes");
						
						//save the description
						maintenanceCreateNewPartDescriptionValueTextView.setText(pStr);
					}
		    	}
		    }
           else if(requestCode == EDITPARTGROUP)
		    {
		    	if(resultCode == RESULT_OK)
		    	{
		    		Bundle b = data.getExtras();
					
					if(b != null)
					{
						// The picker returns the chosen group id, which replaces mig_id and so
						// satisfies the group check on save; the name is then looked up for
						// display.
						mig_id = b.getString("selectedItem");
						
						FMPDatabase mDbHelper = new FMPDatabase(this);
						
						String groupName = mDbHelper.GetGroupNameFromMaintenanceSelect(mig_id);
						
						//save the details
						maintenanceCreateNewPartGroupValueTextView.setText(groupName);
					}
		    	}
		    }
           else if(requestCode == EDITPARTVENDOR)
		    {
		    	if(resultCode == RESULT_OK)
		    	{
		    		Bundle b = data.getExtras();
					
					if(b != null)
					{
						String pStr = b.getString("selectedItem");
						
						FMPDatabase mDbHelper = new FMPDatabase(this);
						
						// The selected list text is turned back into a vendor id, which is stored
						// for saving while only the vendor record's second entry is shown.
						vendorID = mDbHelper.GetVendorIDFromMaintenanceSelect(pStr);
						
						//get the vendor information
						String[] vendorItem = mDbHelper.GetVendor(vendorID);
						
						pStr = vendorItem[1];
						
						//save the vendor
						maintenanceCreateNewPartVendorValueTextView.setText(pStr);
					}
		    	}
		    }
           else if(requestCode == EDITPARTUNITPRICE)
		    {
		    	if(resultCode == RESULT_OK)
		    	{
		    		Bundle b = data.getExtras();
					
					if(b != null)
					{
						// The keypad returns its value as text under "numberToEdit"; it is shown
						// as is and is parsed to a number only when the part is saved.
						String pStr = b.getString("numberToEdit");
						
						//save the unit price
						maintenanceCreateNewPartUnitPriceValueTextView.setText(pStr);
					}
		    	}
		    }
           else if(requestCode == EDITPARTINVENTORY)
		    {
		    	if(resultCode == RESULT_OK)
		    	{
		    		Bundle b = data.getExtras();
					
					if(b != null)
					{
						String pStr = b.getString("numberToEdit");
						
						//save the inventory
						maintenanceCreateNewPartInventoryValueTextView.setText(pStr);
					}
		    	}
		    }
           else if(requestCode == EDITPARTMINIMUM)
		    {
		    	if(resultCode == RESULT_OK)
		    	{
		    		Bundle b = data.getExtras();
					
					if(b != null)
					{
						String pStr = b.getString("numberToEdit");
						
						//save the minimum inventory
						maintenanceCreateNewPartMinimumValueTextView.setText(pStr);
					}
		    	}
		    }
           else if(requestCode == EDITPARTNOTES)
		    {
		    	if(resultCode == RESULT_OK)
		    	{
		    		Bundle b = data.getExtras();
					
					if(b != null)
					{
						// Notes go back into the field unchanged and are saved as plain text with
						// the part.
						String pStr = b.getString("notes");
						
						//save the notes
						maintenanceCreateNewPartNotesValueTextView.setText(pStr);
					}
		    	}
		    }
    }
}
