/*
 * Shows an on-screen keypad for editing one value passed in through the launching intent's extras,
 * then validates it and returns it to the caller as an activity result. onCreate reads the extras,
 * fills a read-only edit box and hides the buttons the caller turned off; the keypad, backspace
 * and clear handlers only change that box's text. A direction button calls sendResult, which
 * checks the text by the rules for _timeEditType and returns it formatted, or raw when the type or
 * _formatNumber calls for that, together with the direction and the caller's id. Every handler
 * reads the edit box field assigned in onCreate.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Locale;

public class NumericKeypadEntry extends Activity {
	private String _title = "";
	private String _description = "";
	private String _numberToEdit = "";
	/**
	 * Options read from the extras: each hide flag makes the matching button invisible,
	 * _singleZero picks "0" over "0.00" when an empty entry is accepted, and a false _formatNumber
	 * returns the text unformatted.
	 */
	private Boolean _hideDash = false, _hideDot = false, _hidePrev = false, _hideNext = false, _singleZero = false, _formatNumber = false;
	private String _id = "";
	/**
	 * Selects the validation and output mode. Empty means a plain number limited to plus or minus
	 * 1000000000; the other values checked are NumberField, PhoneNumber, Employee, Maintenance,
	 * Equipment and Haul.
	 */
	private String _timeEditType = "";
	private EditText _txtNumberToEdit = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			SharedPreferences settings = Utility.GlobalSettings(this);
			this.getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));
			
			setContentView(R.layout.numerickeypadentry);
			
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	this._title = extras.getString("title");
	        	this._description = extras.getString("description");
	        	// Commas are stripped, so a value such as "1,250.5" is edited as "1250.5";
	        	// sendResult adds the grouping back when it formats the result.
	        	this._numberToEdit = extras.getString("numberToEdit").replaceAll(",", "");
	        	this._id = extras.getString("id");
	        	this._hideDash = extras.getBoolean("hideDash");
	        	this._hideDot = extras.getBoolean("hideDot");
	        	this._hidePrev = extras.getBoolean("hidePrev");
	        	this._hideNext = extras.getBoolean("hideNext");	  
	        	// When false the raw value is returned instead of a formatted one
	        	this._formatNumber = extras.getBoolean("formatNumber", true);
	        	this._singleZero = extras.getBoolean("singleZero", false);
	        	
	        	if (extras.containsKey("timeEditType"))
	        		this._timeEditType = extras.getString("timeEditType");
	        }
	        ((TextView)this.findViewById(R.id.txtTitle)).setText(this._title);
	        
	        TextView txtDescription = ((TextView)this.findViewById(R.id.lblDescription));
	        txtDescription.setText(this._description);
	        txtDescription.setMovementMethod(new ScrollingMovementMethod());
	        
	        _txtNumberToEdit = ((EditText)this.findViewById(R.id.txtNumberToEdit));
	        _txtNumberToEdit.setText(_numberToEdit);
	        // With no key listener the box takes no typed input, so only the on-screen buttons
	        // change its text.
	        _txtNumberToEdit.setKeyListener(null);
	        // The whole starting value is selected so that the first keypad press replaces it
	        // instead of appending to it (see onClickNumericKeypad).
	        _txtNumberToEdit.selectAll();
	        _txtNumberToEdit.setOnClickListener(new View.OnClickListener()
	        {		  
				@Override
				public void onClick(View v) {				
					// Tapping the box drops the full selection, so the next key appends to the old
					// value instead of clearing it.
					Selection.removeSelection(_txtNumberToEdit.getText());
				}			
			});
	        
	        if (_timeEditType.equals("PhoneNumber")) {
	        	// Set phone input constraints when dealing with phone numbers
	        	InputFilter[] filters = new InputFilter[1];
	        	filters[0] = new InputFilter.LengthFilter(20);
	        	_txtNumberToEdit.setFilters(filters);	 
	        	
	        	// Format phone number if module is phone number
	        	_txtNumberToEdit.addTextChangedListener(new TextWatcher()
	             {
					// Set while formatNumber rewrites the Editable; those edits call
					// afterTextChanged again, and the flag makes that nested call do nothing.
					private boolean mFormatting;
	        	    private int mAfter;
	        	    
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						// Number of characters this change inserts; it is zero for a pure
						// deletion.
						mAfter = after;
					}
	
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
	
					@Override
					public void afterTextChanged(Editable s) {
						if(!mFormatting) {
	        	            mFormatting = true;
	        	            // Only insertions are reformatted, so backspacing over a separator the
	        	            // formatter added is not undone by formatting it straight back.
	        	            if(mAfter != 0)
	        	                PhoneNumberUtils.formatNumber(s, PhoneNumberUtils.getFormatTypeForLocale(Locale.US));
	        	            mFormatting = false;
	        	        }
					}
	             });
	        }
	        
	        if (this._hideDash) {
	        	this.findViewById(R.id.btnDash).setVisibility(Button.INVISIBLE);
	        }
	        
	        if (this._hideDot) {
	        	this.findViewById(R.id.btnDot).setVisibility(Button.INVISIBLE);
	        }
	        
	        if (this._hidePrev) {
	        	this.findViewById(R.id.btnPrev).setVisibility(Button.INVISIBLE);
	        }
	        
	        if (this._hideNext) {
	        	this.findViewById(R.id.btnNext).setVisibility(Button.INVISIBLE);
	        }	
		} catch (Exception e) {
			Utility.HandleException(this, e, "initializing numeric entry", true);
		}
	}
	
	@SuppressWarnings("unused")
	public void onClickNumericKeypad(View v) {
	    Utility.Vibrate(this);
	    Button button = (Button) v;	 
	    
	    //* Make sure first character entered deletes entire string if all data is selected
	    int cursorSelectedLength = _txtNumberToEdit.getSelectionEnd() - _txtNumberToEdit.getSelectionStart();
	    int fullStringLength = _txtNumberToEdit.getText().length();
	    
	    if (cursorSelectedLength == fullStringLength) {
	    	_txtNumberToEdit.setText("");
	    }
	    
	    // The button's own label is the character appended, so the digits, the dash and the dot
	    // all share this handler.
	    _txtNumberToEdit.setText(String.format("%s%s", _txtNumberToEdit.getText(), button.getText().toString()));
	}
	
	@SuppressWarnings("unused")
	public void onClickBackSpace(View v) {
	    Utility.Vibrate(this);
	    if (_txtNumberToEdit.getText().toString().equals("")) return;
	    // Removes the last character whatever the cursor position, for example "12.5" becomes
	    // "12.".
	    _txtNumberToEdit.setText(_txtNumberToEdit.getText().toString().substring(0, _txtNumberToEdit.getText().toString().length() - 1));
	}
	
	@SuppressWarnings("unused")
	public void onClickClear(View v) {
	    Utility.Vibrate(this);  
	    _txtNumberToEdit.setText("");
	}	
	
	public void onClickDirection(View v) {
		//* This prevents multiple clicks if user is double clicking on button
		if (!Utility.AllowClick()) {
			return;
		}
		
	    Utility.Vibrate(this);
	    // The button label becomes the direction passed back, and sendResult compares it with
	    // "Done" and "Next" to pick the exit animation.
	    sendResult(((Button)v).getText().toString());
	}
	
	public void EntryError(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();   
	}
	
	/**
	 * Validates the box for the current _timeEditType, showing a toast and returning with no
	 * result on the first failure; on success it sets RESULT_OK with numberToEdit, direction and
	 * id and finishes. The catch below may rewrite the box before its text is read for the result.
	 */
	public void sendResult(String direction) {
		try {	
			//*************VALIDATION
			double numberToCheck;
			String[] splitTime;
			
			if (_timeEditType.equals("")) {
				numberToCheck = Double.valueOf(_txtNumberToEdit.getText().toString().replaceAll(",", ""));
				// The limits are strict comparisons: exactly 1000000000 passes while 1000000000.01
				// fails.
				if (numberToCheck > 1000000000) {
					EntryError("Value for " + this._description + " cannot exceed 1000000000");
					return;
				} else if (numberToCheck < -1000000000) {
					EntryError("Value for " + _description + " cannot be less than -1000000000");
					return;
				}
			} else if (_timeEditType.equals("NumberField")) {
				numberToCheck = Double.valueOf(_txtNumberToEdit.getText().toString().replaceAll(",", ""));
				if (numberToCheck > 1000000000000.0) {
					EntryError("Value for " + this._description + " cannot exceed 1000000000000");
					return;
				} else if (numberToCheck < -1000000000000.0) {
					EntryError("Value for " + _description + " cannot be less than -1000000000000");
					return;
				}
			} else if (_timeEditType.equals("PhoneNumber")) {
				if (_txtNumberToEdit.getText().length() > 20) {
					EntryError("A Phone number cannot be more than 20 digits");
					return;
				}
			} else if (_timeEditType.equals("Employee")) {	
				// Employee time is dash-separated hours: "8" or "8-2-1" pass, while "8-2-1-1" has
				// four parts and fails. Each part is parsed in its own try so the message names
				// the part that is not a number.
				splitTime = Utility.SplitString(_txtNumberToEdit.getText().toString(), "-");
				if (splitTime.length > 3 || splitTime[0].equals("")) {
					EntryError("Employee Time must be in the form of 'r' or 'r-o-d' where r is regular hours and o is overtime hours and d is doubletime hours.");
					return;
				} else {
					try
					{
						if (!splitTime[0].equals("") && Double.valueOf(splitTime[0]) > 1000) {
							EntryError("Regular time cannot exceed 1000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for regular time");
						return;
					}
					try {
						// An empty or absent overtime part is not checked; only parts that are
						// present must parse and stay at or below 1000.
						if (splitTime.length > 1 && !splitTime[1].equals("") && Double.valueOf(splitTime[1]) > 1000) {
							EntryError("Overtime cannot exceed 1000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for over time");
						return;
					}
					try {
						if (splitTime.length > 2 && !splitTime[2].equals("") && Double.valueOf(splitTime[2]) > 1000) {
							EntryError("Doubletime cannot exceed 1000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for double time");
						return;
					}				
				}
			} else if (_timeEditType.equals("Maintenance")) {	
				splitTime = Utility.SplitString(_txtNumberToEdit.getText().toString(), "-");
				if (splitTime.length > 3 || splitTime[0].equals("")) {
					EntryError("Maintenance Time must be in the form of 'r' or 'r-o-d' where r is regular hours and o is overtime hours and d is doubletime hours.");
					return;
				} else {
					try
					{
						if (!splitTime[0].equals("") && Double.valueOf(splitTime[0]) > 1000) {
							EntryError("Regular time cannot exceed 1000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for regular time");
						return;
					}
					try {
						if (splitTime.length > 1 && !splitTime[1].equals("") && Double.valueOf(splitTime[1]) > 1000) {
							EntryError("Overtime cannot exceed 1000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for over time");
						return;
					}
					try {
						if (splitTime.length > 2 && !splitTime[2].equals("") && Double.valueOf(splitTime[2]) > 1000) {
							EntryError("Doubletime cannot exceed 1000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for double time");
						return;
					}				
				}
			} else if (_timeEditType.equals("Equipment")) {	
				splitTime = Utility.SplitString(_txtNumberToEdit.getText().toString(), "-");
				if (splitTime.length > 3 || splitTime[0].equals("")) {
					EntryError("Equipment Time must be in the form of 'w' or 'w-s' or 'w-s-d' where w is work hours and s is standby hours and d is down time hours.");
					return;
				} else {
					try
					{
						// Work time allows up to 1000000 hours, while standby and down time keep
						// the 1000-hour limit.
						if (!splitTime[0].equals("") && Double.valueOf(splitTime[0]) > 1000000) {
							EntryError("Work time cannot exceed 1000000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for work time");
						return;
					}
					try {
						if (splitTime.length > 1 && !splitTime[1].equals("") && Double.valueOf(splitTime[1]) > 1000) {
							EntryError("Standby time cannot exceed 1000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for standby time");
						return;
					}
					try {
						if (splitTime.length > 2 && !splitTime[2].equals("") && Double.valueOf(splitTime[2]) > 1000) {
							EntryError("Down time cannot exceed 1000 hours");
							return;
						}
					} catch (Exception ex) {
						EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid entry for down time");
						return;
					}				
				}
				
			} else if (_timeEditType.equals("Haul")) {	
				// An empty box is rejected here before any parsing, so Haul never reaches the zero
				// default in the catch below; a value of exactly 0 or one above 999 is refused.
				if (_txtNumberToEdit.getText().toString().equals("") || Double.valueOf(_txtNumberToEdit.getText().toString().replaceAll(",", "")) == 0) {
					EntryError("Pickup quantity cannot be 0");
					return;
				} else if (Double.valueOf(_txtNumberToEdit.getText().toString().replaceAll(",", "")) > 999) {
					EntryError("Pickup quantity cannot exceed 999");
					return;
				}
			}
		} catch (Exception e) {
			// Reached when a Double.valueOf above throws. An empty entry, except for NumberField,
			// is accepted as zero: the box is set to "0" or "0.00" by _singleZero and the method
			// carries on to return it. Any other unparseable text, such as "-" or "1.2.3", is
			// rejected.
			if (_txtNumberToEdit.getText().toString().equals("") && !_timeEditType.equals("NumberField")) {
				if (this._singleZero)
				{
					_txtNumberToEdit.setText("0");
				}
				else
				{
					_txtNumberToEdit.setText("0.00");
				}
			} else {
				EntryError("'" + _txtNumberToEdit.getText().toString() + "' is not a valid number");
				return;
			}
		}
		//*******************
		
		
		Intent resultIntent = new Intent();
		// These types keep their dashes and layout, so their text is returned exactly as entered;
		// every other case goes through the formatting below.
		if (_timeEditType.equals("PhoneNumber") || _timeEditType.equals("Employee") || _timeEditType.equals("Maintenance") || _timeEditType.equals("Equipment") || _formatNumber == false) {
			resultIntent.putExtra("numberToEdit", _txtNumberToEdit.getText().toString());
		}
		else {
			if (this._timeEditType.equals("NumberField") && "".equals(_txtNumberToEdit.getText().toString()))
			{
				resultIntent.putExtra("numberToEdit", "");
			}
			else
			{
				// Groups by thousands and keeps up to seven decimals rounded half up, dropping
				// trailing zeros: 1234567.123456789 becomes "1,234,567.1234568" and 12.50 becomes
				// "12.5".
				DecimalFormat myFormatter = new DecimalFormat("#,###,###,###,###.#######");
				myFormatter.setRoundingMode(java.math.RoundingMode.HALF_UP);		
				resultIntent.putExtra("numberToEdit", myFormatter.format(Double.valueOf(_txtNumberToEdit.getText().toString())));
			}
		}	

		resultIntent.putExtra("direction", direction);
		resultIntent.putExtra("id", _id);
		
		// The result is set before finish so that the caller receives it.
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
		
		if (!direction.equals("Done")) {
			int slideIn = R.anim.animate_infromleft;
			int slideOut = R.anim.animate_outtoright;

			if (direction.equals("Next")) {
				slideIn = R.anim.animate_infromright;
				slideOut = R.anim.animate_outtoleft;
			}

			// Called right after finish so the transition applies to this screen closing; "Next"
			// slides it out to the left, and any other direction but "Done" slides it out to the
			// right.
			overridePendingTransition(slideIn, slideOut);
		}
	}
}
