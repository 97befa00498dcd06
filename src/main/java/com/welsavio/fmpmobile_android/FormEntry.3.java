package com.welsavio.fmpmobile_android;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the views for each kind of form field. Each builder gives its view the id _lastID and
 * writes fieldInfo[0] at that same index of _fieldEntryIDList, so a view id can be mapped back to
 * its field.
 */
public class FormEntry extends BaseActivity {
		/**
		 * Indexed by view id. List.add(index, value) inserts rather than replaces, so _lastID must
		 * not exceed the list size or the add throws IndexOutOfBoundsException.
		 */
		private List<String> _fieldEntryIDList;

		private boolean _isMissingRequiredFields = false; 
		/**
		 * When true, pickers and edit handlers do nothing and checkboxes and phone fields are
		 * disabled.
		 */
		private boolean _isTransferred;
		/**
		 * These three carry a saved 24-hour time from the date field click handler into onDateSet.
		 * The flag is cleared after one use.
		 */
		private boolean _useSavedTime;
		
		private int _hourOfDay;
		/**
		 * Builders use this value as their view id without advancing it. GetAdvancedCheckbox also
		 * takes _lastID + 1.
		 */
		private int _lastID;
		private int _minute;

	//Checkboxes

	private RelativeLayout GetCheckbox(final String[] fieldInfo) {
    	Resources r = getResources();

		final RelativeLayout relativeLayoutSectionCheckBox = new RelativeLayout(this);
		// Zero width with weight 1 lets the parent share out the width. A weight-5 sibling gets
		// five times this share.
		LinearLayout.LayoutParams paramRLCheckbox = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		paramRLCheckbox.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionCheckBox.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionCheckBox.setLayoutParams(paramRLCheckbox);
		relativeLayoutSectionCheckBox.requestLayout();
		
		 final CheckBox checkBoxSectionCheckBox = new CheckBox(this);
		 LinearLayout.LayoutParams paramCheckbox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				 LinearLayout.LayoutParams.MATCH_PARENT);
		 checkBoxSectionCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
		 checkBoxSectionCheckBox.setGravity(Gravity.CENTER_VERTICAL); 
		 checkBoxSectionCheckBox.setLayoutParams(paramCheckbox);
		 checkBoxSectionCheckBox.requestLayout();
		 
		 checkBoxSectionCheckBox.setId(_lastID);
		 // The checkbox is registered under the field's own ID, so its id maps straight to
		 // fieldInfo[0].
		 _fieldEntryIDList.add(_lastID, fieldInfo[0]);

		 relativeLayoutSectionCheckBox.addView(checkBoxSectionCheckBox);
		 
		 // Null means unchecked. Otherwise only "1", "true" or "t" count as checked, in any case.
		 checkBoxSectionCheckBox.setChecked(fieldInfo[8] == null ? false : ("1".equalsIgnoreCase(fieldInfo[8]) || "true".equalsIgnoreCase(fieldInfo[8]) || "t".equalsIgnoreCase(fieldInfo[8])));
		 checkBoxSectionCheckBox.setEnabled(!_isTransferred);
		 checkBoxSectionCheckBox.setOnClickListener(new View.OnClickListener()
		 { 
		   @Override
		   public void onClick(View view)
		   {
			   // While required fields are flagged as missing, each change saves and rebuilds the
			   // screen so the flags are recomputed. Otherwise only this field's outline is
			   // updated.
			   if(_isMissingRequiredFields){
		    		SaveData();
		    		RefreshView();
			   } else{
				   if ("1".equalsIgnoreCase(fieldInfo[5]))
					   SetRedOutline((RelativeLayout)relativeLayoutSectionCheckBox.getParent().getParent().getParent(),
								!checkBoxSectionCheckBox.isChecked());	
			   }
		   }
		 });
		return relativeLayoutSectionCheckBox;
	}
	
	//Advanced Checkboxes
	private RelativeLayout GetAdvancedCheckbox(final String[] fieldInfo, final CheckBox checkBoxSectionCheckBox) {
		Resources r = getResources();

		final RelativeLayout relativeLayoutSectionCheckBox = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLCheckbox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramRLCheckbox.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionCheckBox.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionCheckBox.setLayoutParams(paramRLCheckbox);
		relativeLayoutSectionCheckBox.requestLayout();

		final TextView sectionTextView = new TextView(this);
		sectionTextView.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sectionTextView.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
		sectionTextView.setTextColor(Color.BLACK);
		sectionTextView.setTextSize(12);
		sectionTextView.setSingleLine(false);
		sectionTextView.setLayoutParams(paramsTextView);
		sectionTextView.requestLayout();
		sectionTextView.setVisibility(View.GONE);
		sectionTextView.setTag("AdvancedCheckBox");

		// This takes two ids. The checkbox gets _lastID with an empty field ID, and the text view
		// gets _lastID + 1 with the real field ID. Only the text's id leads back to the field.
		checkBoxSectionCheckBox.setId(_lastID);
		_fieldEntryIDList.add(_lastID,"");

		sectionTextView.setId(++_lastID);
		_fieldEntryIDList.add(_lastID,fieldInfo[0]);

		sectionTextView.setText(fieldInfo[8]);
		sectionTextView.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
		{
			if (!_isTransferred)
			EditTextField(sectionTextView.getId());
		}
		});
		relativeLayoutSectionCheckBox.addView(sectionTextView);

		// The tag must hold the attribute JSON before setChecked below runs, because the listener
		// reads it. If the tag does not parse, the JSONException is thrown before the save, so
		// nothing is saved.
		checkBoxSectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					sectionTextView.setVisibility(View.VISIBLE);
				else
					sectionTextView.setVisibility(View.GONE);
				boolean isRequired = (fieldInfo[5] != null && "1".equalsIgnoreCase(fieldInfo[5]));
				boolean isRequiredAndChecked = false;
				try {
					JSONObject checkBoxJSON = new JSONObject(buttonView.getTag().toString());
					checkBoxJSON.put("Checked", isChecked);
					buttonView.setTag(checkBoxJSON.toString());
					(new FMPDatabase(FormEntry.this)).SaveAdvancedCheckboxAttributes(
							((RelativeLayout)buttonView.getParent()).getTag().toString(),
								checkBoxJSON.toString());
					if (checkBoxJSON.has("Checked") && checkBoxJSON.getBoolean("Checked") &&
							checkBoxJSON.has("requiretextifchecked") &&
							"Yes".equalsIgnoreCase(checkBoxJSON.getString("requiretextifchecked")))
						isRequiredAndChecked = true;
				} catch (JSONException e){
					isRequiredAndChecked = false;
				}
				// The initial setChecked can fire this listener before the wrapper is attached.
				// The parent check skips the outline in that case, though the attributes are still
				// saved.
				if (relativeLayoutSectionCheckBox.getParent() != null)
					SetRedOutline((RelativeLayout) relativeLayoutSectionCheckBox.getParent().getParent(),
							(isRequired && !checkBoxSectionCheckBox.isChecked()) ||
									(isRequiredAndChecked && "".equals(sectionTextView.getText())));
			}
		});

		checkBoxSectionCheckBox.setTag(fieldInfo[7]);
		try {
			JSONObject checkBoxJSON = new JSONObject(fieldInfo[7]);
			sectionTextView.setHint(checkBoxJSON.getString("textboxlabel"));
			// If "Checked" is absent the box starts unchecked.
			checkBoxSectionCheckBox.setChecked(checkBoxJSON.has("Checked") && checkBoxJSON.getBoolean("Checked"));
		} catch (JSONException e) {
			sectionTextView.setHint(fieldInfo[3]);
			checkBoxSectionCheckBox.setChecked(!"".equals(fieldInfo[8]));
		}
		checkBoxSectionCheckBox.setEnabled(!_isTransferred);

		return relativeLayoutSectionCheckBox;
	}

	//Text field
	private RelativeLayout GetTextField(final String[] fieldInfo) {
		Resources r = getResources();

		RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();

		final TextView sectionTextView = new TextView(this);
		sectionTextView.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sectionTextView.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
		sectionTextView.setTextColor(Color.BLACK);
		sectionTextView.setTextSize(12);
		sectionTextView.setSingleLine(false);
		sectionTextView.setLayoutParams(paramsTextView);
		sectionTextView.requestLayout();

		sectionTextView.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relativeLayoutSectionTextField.addView(sectionTextView);
		sectionTextView.setText(fieldInfo[8]);
		sectionTextView.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
			{
				if (!_isTransferred)
					EditTextField(sectionTextView.getId());
			}
		});
		return relativeLayoutSectionTextField;
	}

	//Number field
	private RelativeLayout GetNumberField(final String[] fieldInfo) {
		Resources r = getResources();

		RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();

		final TextView sectionTextView = new TextView(this);
		sectionTextView.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		sectionTextView.setGravity(Gravity.RIGHT | Gravity.END | Gravity.CENTER_VERTICAL);
		sectionTextView.setTextColor(Color.BLACK);
		sectionTextView.setTextSize(12);
		sectionTextView.setSingleLine(true);
		sectionTextView.setLayoutParams(paramsTextView);
		sectionTextView.requestLayout();
		sectionTextView.setTag(fieldInfo[0]);

		sectionTextView.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relativeLayoutSectionTextField.addView(sectionTextView);
		// The literal text "null", in any case, and the empty string both leave the field blank.
		if(fieldInfo[8] != null && !"null".equalsIgnoreCase(fieldInfo[8]) && !"".equals(fieldInfo[8]))
			sectionTextView.setText(fieldInfo[8]);
		sectionTextView.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
			{
				if (!_isTransferred)
					EditNumberField(sectionTextView.getId());
			}
		});
		return relativeLayoutSectionTextField;
	}

	//Total field (read only)
	private RelativeLayout GetTotalField(final String[] fieldInfo) {
		Resources r = getResources();

		RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 2), Utility.DpToPx(r, 0), Utility.DpToPx(r, 2));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();

		EditText sectionEditText = new EditText(this);
		// Read only: the EditText is disabled and has no click handler. Its tag is fieldInfo[1],
		// not the field ID.
		sectionEditText.setBackgroundResource(R.drawable.totalfield);
		LinearLayout.LayoutParams paramsEditText = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsEditText.setMargins(Utility.DpToPx(r, 1), Utility.DpToPx(r, 1), Utility.DpToPx(r, 10), Utility.DpToPx(r, 1));
		sectionEditText.setGravity(Gravity.RIGHT | Gravity.END | Gravity.CENTER_VERTICAL);
		sectionEditText.setTextColor(Color.BLACK);
		sectionEditText.setTextSize(12);
		sectionEditText.setSingleLine(true);
		sectionEditText.setLayoutParams(paramsEditText);
		sectionEditText.requestLayout();
		sectionEditText.setTag(fieldInfo[1]);
		sectionEditText.setEnabled(false);

		sectionEditText.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relativeLayoutSectionTextField.addView(sectionEditText);
		if(fieldInfo[8] != null && !"null".equalsIgnoreCase(fieldInfo[8]))
			sectionEditText.setText(fieldInfo[8]);
		return relativeLayoutSectionTextField;
	}

	//Day picker
	private RelativeLayout GetDateField(final String[] fieldInfo) {
		Resources r = getResources();

		final RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();

		final TextView sectionDatePicker = new TextView(this);
		sectionDatePicker.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsDatePicker = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		sectionDatePicker.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
		sectionDatePicker.setTextColor(Color.BLACK);
		sectionDatePicker.setTextSize(12);
		sectionDatePicker.setSingleLine(true);
		sectionDatePicker.setLayoutParams(paramsDatePicker);
		sectionDatePicker.requestLayout();
		sectionDatePicker.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
			{
				if (_isTransferred)
					return;
				// Only refresh the screen when the field already held a value
				final Boolean refreshScreen = sectionDatePicker.getText() != null
						&& !"".equals(sectionDatePicker.getText());
				final Calendar myCalendar = Calendar.getInstance();
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Only a callback from a picker that is still on screen writes the field.
						if (!view.isShown())
							return;
						myCalendar.set(Calendar.YEAR, year);
						myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						myCalendar.set(Calendar.MONTH, monthOfYear);
						// Restores the hour and minute parsed from the saved text, so the time
						// picker that follows opens at the saved time rather than the current one.
						if (fieldInfo[7].toLowerCase().contains("time") && _useSavedTime) {
							myCalendar.set(Calendar.HOUR_OF_DAY, _hourOfDay);
							myCalendar.set(Calendar.MINUTE, _minute);
							_useSavedTime = false;
						}
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
						sectionDatePicker.setText(dateFormat.format(myCalendar.getTime()));
						if (fieldInfo[7].toLowerCase().contains("time")) {
							// The false argument gives a 12-hour picker, matching the "hh:mm aaa"
							// text format.
							new TimePickerDialog(FormEntry.this, new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
									myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									myCalendar.set(Calendar.MINUTE, minute);
									SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa",
											Locale.US);
									sectionDatePicker.setText(dateTimeFormat.format(myCalendar.getTime()));
									if (_isMissingRequiredFields && refreshScreen) {
										SaveData();
										RefreshView();
									}
								}
							}, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false).show();
						} else if (_isMissingRequiredFields
								&& !fieldInfo[7].toLowerCase().contains("time") && refreshScreen) {
							SaveData();
							RefreshView();
						}
						// The required outline reflects the text just written. For time fields
						// this runs once the date is set, before a time is chosen.
						if ("1".equalsIgnoreCase(fieldInfo[5]))
							SetRedOutline((RelativeLayout) relativeLayoutSectionTextField.getParent().getParent().getParent(),
									"".equals(sectionDatePicker.getText()));
					}
				};
				Pattern datePattern = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)");
				Pattern dateTimePattern = Pattern.compile("(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d) (0?[1-9]|1[012])[:]([0-5][0-9]) [A|P]M");
				String text = sectionDatePicker.getText().toString();
				// The else branch parses only the date part. It is taken when the text is a plain
				// date, or when a date-only field holds date-and-time text. A time field with
				// date-and-time text restores its saved time. Any other text opens the picker at
				// today's date.
				if (!datePattern.matcher(text).matches() && (fieldInfo[7].toLowerCase().contains("time")
						|| !dateTimePattern.matcher(text).matches())) {
					if (fieldInfo[7].toLowerCase().contains("time") && dateTimePattern.matcher(text).matches()) {
						// The fixed offsets assume zero-padded text as the formatters produce:
						// month 0-2, day 3-5, year 6-10, hour 11-13, minute 14-16, A or P at 17.
						// Calendar months start at 0, hence the - 1.
						int month = Integer.parseInt(sectionDatePicker.getText().toString().substring(0, 2)) - 1;
						int day = Integer.parseInt(sectionDatePicker.getText().toString().substring(3, 5));
						int year = Integer.parseInt(sectionDatePicker.getText().toString().substring(6, 10));
						_useSavedTime = true;
						_hourOfDay = Integer.parseInt(sectionDatePicker.getText().toString().substring(11, 13));
						_minute = Integer.parseInt(sectionDatePicker.getText().toString().substring(14, 16));
						// Convert the saved 12-hour time to 24-hour
						if (_hourOfDay != 12 && "P".equals(sectionDatePicker.getText().toString().substring(17, 18)))
							_hourOfDay += 12;
						else if (_hourOfDay == 12 && "A".equals(sectionDatePicker.getText().toString().substring(17, 18)))
							_hourOfDay = 0;
						new DatePickerDialog(FormEntry.this, dateListener, year, month, day).show();
					} else {
						new DatePickerDialog(FormEntry.this, dateListener, myCalendar.get(Calendar.YEAR),
								myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
					}
				} else {
					int month = Integer.parseInt(sectionDatePicker.getText().toString().substring(0, 2)) - 1;
					int day = Integer.parseInt(sectionDatePicker.getText().toString().substring(3, 5));
					int year = Integer.parseInt(sectionDatePicker.getText().toString().substring(6, 10));
					new DatePickerDialog(FormEntry.this, dateListener, year, month, day).show();
				}
			}
		});

		sectionDatePicker.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relativeLayoutSectionTextField.addView(sectionDatePicker);
		if(fieldInfo[8] != null && !"null".equalsIgnoreCase(fieldInfo[8]))
			sectionDatePicker.setText(fieldInfo[8]);
		return relativeLayoutSectionTextField;
	}

	//Phone number field
	private RelativeLayout GetPhoneField(final String[] fieldInfo) {
	   	Resources r = getResources();

		RelativeLayout relativeLayoutSectionTextField = new RelativeLayout(this);
		LinearLayout.LayoutParams paramRLTextField = new LinearLayout.LayoutParams(Utility.DpToPx(r, 0),
				LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
		paramRLTextField.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relativeLayoutSectionTextField.setGravity(Gravity.CENTER_VERTICAL); 
		relativeLayoutSectionTextField.setLayoutParams(paramRLTextField);
		relativeLayoutSectionTextField.requestLayout();
		
		TextView sectionTextView = new TextView(this);
		sectionTextView.setBackgroundResource(android.R.drawable.editbox_background);
		LinearLayout.LayoutParams paramsTextView = new LinearLayout.
				LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		sectionTextView.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
		sectionTextView.setInputType(InputType.TYPE_CLASS_PHONE);
		sectionTextView.setTextColor(Color.BLACK);
		sectionTextView.setTextSize(12);
		sectionTextView.setSingleLine(true);
		sectionTextView.setLayoutParams(paramsTextView);
		sectionTextView.requestLayout();
		
		sectionTextView.setId(_lastID);
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);
		
		relativeLayoutSectionTextField.addView(sectionTextView);
		if(fieldInfo[8] != null && !"null".equalsIgnoreCase(fieldInfo[8]))
			sectionTextView.setText(fieldInfo[8]);
		// A final copy so the anonymous listener can refer to the view.
		final TextView tempTextView = sectionTextView;
	    sectionTextView.setOnClickListener(new View.OnClickListener()
		{   @Override
			public void onClick(View arg0)
			{
				if (!_isTransferred)
					EditPhoneField(tempTextView.getId());
			}
		});
		// The view is disabled as well as the click being ignored, so a transferred form shows the
		// field as inactive.
		sectionTextView.setEnabled(!_isTransferred);
		return relativeLayoutSectionTextField;
	}
	
}
