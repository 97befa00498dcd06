package com.welsavio.fmpmobile_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the signature and toggle button field views for a form entry.
 */
public class FormEntry extends BaseActivity
{
	/**
	 * When true, signature checkboxes cannot be tapped. Text rows stay clickable only for signed
	 * attendees.
	 */
	private boolean _documentsTransmitted;
	private List<String> _fieldEntryIDList;
	/**
	 * When true, attendee editing, signature removal and toggle taps are disabled.
	 */
	private boolean _isTransferred;
	private String _foremanID = "";
	private String _dailyDiaryID = null;
	/**
	 * This is the next view ID. It is also the next index in _fieldEntryIDList.
	 */
	private int _lastID;
	/**
	 * Time card import runs only when this is above 0. Otherwise an alert is shown.
	 */
	private int _timeCardEmployeeCount;

	/* This gets the view for the signature field when signing forms */
	private RelativeLayout GetSignatureField(final String[] fieldInfo)
	{
		final Resources res = getResources();
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(Utility.DpToPx(res, 0), Utility.DpToPx(res, 1), Utility.DpToPx(res, 5), Utility.DpToPx(res, 1));
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		relativeLayout.setLayoutParams(layoutParams2);
		relativeLayout.requestLayout();
		
		/* Layout table provides the grid layout for the signature field and signature view items */
		final TableLayout layoutTable = new TableLayout(this);
		relativeLayout.addView(layoutTable);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutTable.setStretchAllColumns(true);
		layoutTable.setShrinkAllColumns(true);
		layoutTable.setLayoutParams(layoutParams);
		layoutTable.setId(_lastID);
		// List.add(index, value) inserts at that index, so _lastID must never exceed the list size
		// or it throws IndexOutOfBoundsException. Every view given an ID gets its own slot here,
		// so a view's ID can be used as its index. The post-increment inserts at the old value.
		_fieldEntryIDList.add(_lastID++,"");
		layoutTable.setTag(fieldInfo[0]);
		
		/* Now need to get any signatures that were previously saved */
		FMPDatabase db = new FMPDatabase(this);
		String[] files = null;
		// For foreman fields, the foreman is saved as an attendee each time this view is built.
		// Adding, removing and time card import stay disabled for them.
		if (fieldInfo[7].toLowerCase().contains("foreman")) {
			// The foreman is always added as an attendee
			db.SaveDocumentAttendee(fieldInfo[0], this._foremanID);
			files = db.PopulateDocumentForemanName(fieldInfo[0], this._foremanID);
		} else {
			files = db.PopulateDocumentAttendeeNames(fieldInfo[0]);
		}//end if
				
		if (files.length > 0) {
			int count = 0; // For alternating row colors 
			for (String file : files) {
				count++;
				// Split attendee information: ID|name|signed
				String[] subData = Utility.SplitString(file, "|");
				
				RelativeLayout layout = new RelativeLayout(this);
				layout.setMinimumHeight(Utility.DipToPx(res, 20)); // Minimum Height to be acceptable
				layout.setId(_lastID);
				// Force Alternating Background Row Colors
				if (count % 2 == 0) {
					layout.setBackgroundColor(0xfff2f2f2); 
				}
				
				_fieldEntryIDList.add(_lastID,"");
				_lastID++;
				// The tag is fieldID~attendeeID~name. The listeners below read it back by
				// position: indexes 1 and 2 go to SignDocument, and 0 and 1 go to
				// DeleteDocumentAttendee. Keep the order.
				layout.setTag(fieldInfo[0] + "~" + subData[0] + "~" + subData[1]);
				layoutTable.addView(layout);
					
				/* Checkbox showing whether the attendee has signed */
				CheckBox signatureCheckboxImageView = new CheckBox(this);
				signatureCheckboxImageView.setId(_lastID);
				_fieldEntryIDList.add(_lastID,"");
				_lastID++;
				RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams4.rightMargin = Utility.DipToPx(res, 5);
				signatureCheckboxImageView.setTop(Utility.DpToPx(res, -5));
				signatureCheckboxImageView.setLayoutParams(layoutParams4);
				layout.addView(signatureCheckboxImageView);
								
				Boolean isChecked = true;
				if (subData[2].equals("1")) {
					isChecked = true;
				} else {
					isChecked = false;
				}
				signatureCheckboxImageView.setChecked(isChecked);
					
				/* Use the built-in holo checkbox drawable */
				int checkboxResourceID = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
				signatureCheckboxImageView.setButtonDrawable(checkboxResourceID);
				signatureCheckboxImageView.setClickable(!this._documentsTransmitted);
				
				// Toggles Signature Checkbox Based on Value
				if (!this._documentsTransmitted) {
					signatureCheckboxImageView.setOnCheckedChangeListener(new OnCheckedChangeListener(){
						@Override
					    public void onCheckedChanged(CompoundButton button, boolean isChecked) {						
							// Vibrate phone to validate button usage
							Utility.Vibrate(FormEntry.this);

							View parent = (View)button.getParent();
							String[] tagInformation = Utility.SplitString(parent.getTag().toString());
						    
							// The listener gets the new state, so passing !isChecked sends the
							// state before the tap. This matches the click handler, which passes
							// whether the row was signed when built.
							FormEntry.this.SignDocument(fieldInfo[0], fieldInfo[3], tagInformation[1], tagInformation[2], fieldInfo[4], !isChecked);
					    }
					});
				}
				
				/* Display the signature name */
				TextView signatureTextView = new TextView(this);
				signatureTextView.setId(_lastID);
				_fieldEntryIDList.add(_lastID,"");
				_lastID++;
				signatureTextView.setPadding(0, 0, 0, 0);
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The checkbox ID must already be set so the name can sit to its left.
				layoutParams3.addRule(RelativeLayout.LEFT_OF, signatureCheckboxImageView.getId());
				layoutParams3.setMargins(Utility.DipToPx(res, 10), Utility.DipToPx(res, 5), Utility.DipToPx(res, 0), Utility.DipToPx(res, 0));
				signatureTextView.setLayoutParams(layoutParams3);
				signatureTextView.setText(subData[1]);
				signatureTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				signatureTextView.setTextColor(Color.BLACK);
				
				layout.addView(signatureTextView);
				
				/* Once documents are transmitted only signed attendees stay clickable */
				if ((!this._documentsTransmitted) || (this._documentsTransmitted && subData[2].equals("1"))) {
					/* Add the onclick listener to call the signature function */
					signatureTextView.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							if (!Utility.AllowClick())
								return;
							
							// Vibrate phone to validate button usage
							Utility.Vibrate(FormEntry.this);
	
							View parent = (View)v.getParent();
							String[] tagInformation = Utility.SplitString(parent.getTag().toString());
						    
							// subData is captured when the row is built, so this reflects the
							// signed state at that time, not later checkbox taps.
							FormEntry.this.SignDocument(fieldInfo[0], fieldInfo[3], tagInformation[1], tagInformation[2], fieldInfo[4], subData[2].equals("1"));
			       		}
					});
					
					signatureTextView.setOnLongClickListener(new OnLongClickListener(){
						@Override
					    public boolean onLongClick(View v) {
							// Returning true in every case consumes the long press, so the row's
							// click handler does not also fire.
							if (!FormEntry.this._isTransferred && !fieldInfo[7].toLowerCase().contains("foreman")) {
								
					            final String[] attendeeInfo = Utility.SplitString(((View)v.getParent()).getTag().toString());
					            
					            // Ask before removing the attendee's signature
					            Utility.ShowAlert(FormEntry.this,"Remove Signature?", "Do you want to remove this signature?", "Yes", "No", new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int id) {
					                	if (!Utility.AllowClick())
					                		return;
					                	
					                	FMPDatabase db = new FMPDatabase(FormEntry.this);
										db.DeleteDocumentAttendee(attendeeInfo[0], attendeeInfo[1]);
										FormEntry.this.RefreshView();
					                }
					            }, null);
							}				
							
							return true;
			       		}
					});
				}
			}
		}
		
		/* Show line after the signatures if there are signatures added */
			
		RelativeLayout middlelayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams locationLayoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		middlelayout.setLayoutParams(locationLayoutParams3);
		
		layoutTable.addView(middlelayout);		
		// Adds Divider
		TextView divider = new TextView(this);
		
		if (files.length > 0) {
			divider.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
		}
		
		middlelayout.addView(divider);
		divider.setId(_lastID);
		_fieldEntryIDList.add(_lastID,"");
		_lastID++;
		divider.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams5.setMargins(Utility.DpToPx(res, 5), Utility.DpToPx(res, 2), Utility.DpToPx(res, 5), Utility.DpToPx(res, 2));
		divider.setLayoutParams(layoutParams5);
		divider.requestLayout();
			
		// Add Attendees From Time Card Button
		Button addTimeCardButton = new Button(this);
		addTimeCardButton.setId(_lastID);
		_fieldEntryIDList.add(_lastID,"");
		_lastID++;
		addTimeCardButton.setTag(fieldInfo[0]);
		RelativeLayout.LayoutParams layoutParams5b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams5b.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		addTimeCardButton.setLayoutParams(layoutParams5b);
		addTimeCardButton.setText(R.string.addtimecard);
		addTimeCardButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		// The same drawable with 32dp bounds is shared by both buttons. setCompoundDrawables uses
		// these bounds as set, so they must be set before use.
		Drawable d5 = res.getDrawable(R.drawable.people48);
		d5.setBounds(0, 0, Utility.DipToPx(res, 32), Utility.DipToPx(res, 32));
		addTimeCardButton.setCompoundDrawables(d5,null,null,null);
			
		addTimeCardButton.setOnClickListener(new OnClickListener(){
			public void onClick(final View view) {
				if (!Utility.AllowClick()) 
					return;						
				
				// Vibrate to validate touch
				Utility.Vibrate(FormEntry.this);
				
				// Get Attendees from Timecard List
				if (FormEntry.this._timeCardEmployeeCount > 0) {
					// Save current entries first
					FormEntry.this.SaveData();
					
					// Add Time Card Records
					FMPDatabase db = new FMPDatabase(FormEntry.this);
					// The tag holds fieldInfo[0], set when the button was built.
					db.AddAttendeesFromTimeCard(FormEntry.this._dailyDiaryID, view.getTag().toString());
					
					// Refresh View
					FormEntry.this.RefreshView();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(FormEntry.this);
					builder.setTitle("Empty Time Card");
					builder.setMessage("There is currently no employees added to the Time Card.");
					builder.setPositiveButton("Okay", null);
					builder.show();
				}
       		}
		});
			
		middlelayout.addView(addTimeCardButton);
			
		// Add/Remove Attendees Button
		Button addRemoveAttendeesButton = new Button(this);
		addRemoveAttendeesButton.setId(_lastID);
		_fieldEntryIDList.add(_lastID,"");
		addRemoveAttendeesButton.setTag(fieldInfo[0]);
		RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		addRemoveAttendeesButton.setLayoutParams(layoutParams10);
		addRemoveAttendeesButton.setText(R.string.addremove);
		addRemoveAttendeesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

		addRemoveAttendeesButton.setCompoundDrawables(d5,null,null,null);
			
		addRemoveAttendeesButton.setOnClickListener(new OnClickListener(){
			public void onClick(final View view) {
				if (!Utility.AllowClick()) 
					return;						
				
				// Vibrate to validate touch
				Utility.Vibrate(FormEntry.this);
				
				FormEntry.this.SelectAttendees(view.getTag().toString());
       		}
		});
		
		addRemoveAttendeesButton.setOnLongClickListener(new OnLongClickListener(){
			@Override
		    public boolean onLongClick(View v) {
				// Opens the signature screen without a selected attendee
				FormEntry.this.SignDocument(fieldInfo[0], fieldInfo[3], "", "", fieldInfo[4], false);
				
				return true;
       		}
		});
			
		middlelayout.addView(addRemoveAttendeesButton);
			
		/* Hint label shown below the add/remove attendees button */
		TextView addNewSignatureButton = new TextView(this);
		
		addNewSignatureButton.setText(R.string.AddNewSignature);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addNewSignatureButton.setMaxWidth(middlelayout.getWidth() / 2);
		// The label is placed below the button by the ID set just above.
		layoutParams3.addRule(RelativeLayout.BELOW, addRemoveAttendeesButton.getId());
		addNewSignatureButton.setGravity(Gravity.CENTER_HORIZONTAL);
		addNewSignatureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		addNewSignatureButton.setTextColor(Color.BLACK);
		addNewSignatureButton.setPadding(Utility.DpToPx(res, 5), Utility.DpToPx(res, 0), Utility.DpToPx(res, 5), Utility.DpToPx(res, 0));
		addNewSignatureButton.setLayoutParams(layoutParams3);
		middlelayout.addView(addNewSignatureButton);
			
		/* Set the visibility of the add row and add new signature button */
		addRemoveAttendeesButton.setEnabled((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))));
		addTimeCardButton.setEnabled((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))));
		addRemoveAttendeesButton.setVisibility((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))) ? View.VISIBLE : View.GONE);
		addTimeCardButton.setVisibility((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))) ? View.VISIBLE : View.GONE);
		
		// Sets Label And Divider Visibility
		addNewSignatureButton.setVisibility((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman"))) ? View.VISIBLE : View.GONE);
		// This overrides the visibility set earlier. The divider also hides for transferred or
		// foreman fields.
		divider.setVisibility((!this._isTransferred && (!fieldInfo[7].toLowerCase().contains("foreman")) && (files.length > 0)) ? View.VISIBLE : View.GONE);
		
		return relativeLayout;
	}
	
	/* This gets the view for the toggle button field */
	private RelativeLayout GetToggleButton(final String[] fieldInfo)
	{
		final Resources res = getResources();
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(Utility.DpToPx(res, 0), Utility.DpToPx(res, 1), Utility.DpToPx(res, 5), Utility.DpToPx(res, 1));
		
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		relativeLayout.setLayoutParams(layoutParams2);
		relativeLayout.requestLayout();
		
		/* Add a RadioGroup to house the toggle buttons */
		try
		{
			final RadioGroup radioGroup = new RadioGroup(this);
			radioGroup.setTag(fieldInfo[1]);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utility.DipToPx(res, 35));
			layoutParams.setMargins(Utility.DpToPx(res, 1), Utility.DpToPx(res, 1), Utility.DpToPx(res, 1), Utility.DpToPx(res, 1));
			radioGroup.setLayoutParams(layoutParams);
			radioGroup.setOrientation(LinearLayout.HORIZONTAL);
			
			final ToggleButton toggleButton1 = new ToggleButton(this);
			final ToggleButton toggleButton2 = new ToggleButton(this);
			final ToggleButton toggleButton3 = new ToggleButton(this);
				
			radioGroup.addView(toggleButton1);
			radioGroup.addView(toggleButton2);
			radioGroup.addView(toggleButton3);
			
			// fieldInfo[7] holds JSON with buttoncount and buttonoptions. A missing key, or fewer
			// options than buttoncount, throws before the radio group is added. The catch then
			// returns the empty container.
			JSONObject field = new JSONObject(fieldInfo[7]);
			final Integer buttonCount = field.getInt("buttoncount");
			final JSONArray fieldArray = field.getJSONArray("buttonoptions");
			
			LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, Utility.DipToPx(res, 35));
			layoutParams4.setMargins(0, 0, 0, 0);
			
			// A count of 0 or less hides all three buttons.
			if (buttonCount >= 1)
			{
				toggleButton1.setText(fieldArray.getString(0));
				// The on and off texts match the label, so toggling never changes what the button
				// says.
				toggleButton1.setTextOn(fieldArray.getString(0));
				toggleButton1.setTextOff(fieldArray.getString(0));
				toggleButton1.setBackgroundResource(R.drawable.togglebutton_left);
				layoutParams4.weight = 1;
			}
			else
			{
				toggleButton1.setVisibility(View.GONE);
			}
			
			if (buttonCount >= 2)
			{
				toggleButton2.setText(fieldArray.getString(1));
				toggleButton2.setTextOn(fieldArray.getString(1));
				toggleButton2.setTextOff(fieldArray.getString(1));
				toggleButton2.setBackgroundResource(R.drawable.togglebutton_right);
				
				layoutParams4.weight = (float) 0.5;
			}
			else
			{
				// With a single button, its left background is replaced by the middle one. Two
				// buttons use left and right; three use left, middle and right.
				toggleButton1.setBackgroundResource(R.drawable.togglebutton_middle);
				
				toggleButton2.setVisibility(View.GONE);
			}
			
			if (buttonCount >= 3)
			{
				toggleButton3.setText(fieldArray.getString(2));
				toggleButton3.setTextOn(fieldArray.getString(2));
				toggleButton3.setTextOff(fieldArray.getString(2));
				toggleButton2.setBackgroundResource(R.drawable.togglebutton_middle);
				toggleButton3.setBackgroundResource(R.drawable.togglebutton_right);
				
				layoutParams4.weight = (float) 0.33;
			}
			else
			{
				toggleButton3.setVisibility(View.GONE);
			}
			
			// All three buttons share one LayoutParams object, so they all get the weight from the
			// highest count reached. With 0 width, visible buttons split the row evenly: for 3
			// buttons, each gets 0.33 of a 0.99 total, a third each. For 2, each gets 0.5.
			toggleButton1.setLayoutParams(layoutParams4);
			toggleButton2.setLayoutParams(layoutParams4);
			toggleButton3.setLayoutParams(layoutParams4);
			
			toggleButton1.setMaxLines(1);
			toggleButton2.setMaxLines(1);
			toggleButton3.setMaxLines(1);
			
			toggleButton1.setEllipsize(android.text.TextUtils.TruncateAt.END);
			toggleButton2.setEllipsize(android.text.TextUtils.TruncateAt.END);
			toggleButton3.setEllipsize(android.text.TextUtils.TruncateAt.END);
			
			// With no unit given, this size is in sp.
			toggleButton1.setTextSize(12);
			toggleButton2.setTextSize(12);
			toggleButton3.setTextSize(12);
			
			radioGroup.requestLayout();
			
			radioGroup.setId(_lastID);
			// Unlike the layout-only views, which store "", this slot holds the field ID.
			_fieldEntryIDList.add(_lastID,fieldInfo[0]);	
			
			relativeLayout.addView(radioGroup);
					
			/* Check the previous selections, if necessary */
			if ((fieldInfo[8] == null) || ("null".equalsIgnoreCase(fieldInfo[8])))
			{
				toggleButton1.setSelected(false);
				toggleButton2.setSelected(false);
				toggleButton3.setSelected(false);
			}
			else
			{
				// The saved value is matched against the button labels, so at most the first
				// matching button is checked.
				if ((toggleButton1.getText().equals(fieldInfo[8])))
				{
					toggleButton1.setChecked(true);
					toggleButton1.setTextColor(Color.BLACK);
				}
				else if ((toggleButton2.getText().equals(fieldInfo[8])))
				{
					toggleButton2.setChecked(true);
					toggleButton2.setTextColor(Color.BLACK);
				}
				else if ((toggleButton3.getText().equals(fieldInfo[8])))
				{
					toggleButton3.setChecked(true);
					toggleButton3.setTextColor(Color.BLACK);
				}
			}
			
			// Only clicks are blocked. The listeners stay attached, so setChecked calls still run
			// them.
			if (this._isTransferred)
			{
				radioGroup.setClickable(false);
				toggleButton1.setClickable(false);
				toggleButton2.setClickable(false);
				toggleButton3.setClickable(false);
			}
			
			/* Add onchangelisteners to unselect the other buttons */
			toggleButton1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	// RadioGroup does not manage ToggleButtons, so checking one must clear the
			    	// other two by hand. Each setChecked(false) that changes state runs that
			    	// button's own listener, which turns its text white.
			    	if (isChecked)
			    	{
			    		toggleButton2.setChecked(false);
			    		toggleButton3.setChecked(false);
			    		toggleButton1.setTextColor(Color.BLACK);
			    		toggleButton2.setTextColor(Color.WHITE);
			    		toggleButton3.setTextColor(Color.WHITE);
			    	}
			    	else
			    	{
			    		toggleButton1.setTextColor(Color.WHITE);
			    	}
			    	
			    	/* If the toggle button should be red when none are selected, then detect that here */
					if ("1".equalsIgnoreCase(fieldInfo[5]))
					{								
						// This assumes the field view sits two levels inside a RelativeLayout, or
						// the cast throws. The outline is set while no button is checked.
						FormEntry.this.SetRedOutline((RelativeLayout)relativeLayout.getParent().getParent(),
								(!toggleButton1.isChecked() && !toggleButton2.isChecked() && !toggleButton3.isChecked()));
					}
			    }
			});
			
			toggleButton2.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	if (isChecked)
			    	{
			    		toggleButton1.setChecked(false);
			    		toggleButton3.setChecked(false);
			    		toggleButton1.setTextColor(Color.WHITE);
			    		toggleButton2.setTextColor(Color.BLACK);
			    		toggleButton3.setTextColor(Color.WHITE);
			    	}
			    	else
			    	{
			    		toggleButton2.setTextColor(Color.WHITE);
			    	}
			    	
			    	/* If the toggle button should be red when none are selected, then detect that here */
					if ("1".equalsIgnoreCase(fieldInfo[5]))
					{								
						FormEntry.this.SetRedOutline((RelativeLayout)relativeLayout.getParent().getParent(),
								(!toggleButton1.isChecked() && !toggleButton2.isChecked() && !toggleButton3.isChecked()));
					}
			    }
			});
			
			toggleButton3.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	if (isChecked)
			    	{
			    		toggleButton1.setChecked(false);
			    		toggleButton2.setChecked(false);
			    		toggleButton1.setTextColor(Color.WHITE);
			    		toggleButton2.setTextColor(Color.WHITE);
			    		toggleButton3.setTextColor(Color.BLACK);
			    	}
			    	else
			    	{
			    		toggleButton3.setTextColor(Color.WHITE);
			    	}
			    	
			    	/* If the toggle button should be red when none are selected, then detect that here */
					if ("1".equalsIgnoreCase(fieldInfo[5]))
					{								
						FormEntry.this.SetRedOutline((RelativeLayout)relativeLayout.getParent().getParent(),
								(!toggleButton1.isChecked() && !toggleButton2.isChecked() && !toggleButton3.isChecked()));
					}
			    }
			});
		}
		catch (JSONException ex)
		{
			
		}
	
		return relativeLayout;
	}
}
