/*
 * An Android activity that shows one month as a 6×7 grid of day cells, colors days found in two
 * lists of "MM/dd/yyyy" strings passed in the launching intent, and returns a picked date as its
 * result. onCreate reads the extras, points a MonthDisplayHelper at the month of the given diary
 * date and calls RefreshDays to fill the grid. The previous and next buttons move the helper and
 * refill the grid. Each cell's TextView is mapped to a CalendarDay, which onDayClick looks up to
 * return the year, zero-based month and day before finishing.
 */
package com.welsavio.calendardatepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CalendarActivity extends Activity {

	Date _diaryDate = new Date();
	/**
	 * Maps each grid TextView to the CalendarDay it shows (6 rows × 7 columns = 42); it is cleared
	 * and refilled by RefreshDays and read by onDayClick.
	 */
	Hashtable<TextView, CalendarDay> _hstCalendarDays = new Hashtable<TextView, CalendarDay>(42);
	/**
	 * Selected date; its year, month and day are compared with every cell to draw the red text,
	 * and onClickToday overwrites it.
	 */
	Calendar _calDiaryDate = Calendar.getInstance();
	MonthDisplayHelper _monthHelper;
	/**
	 * Matched as exact strings, so entries must use the two-digit month, two-digit day and
	 * four-digit year form built by isServerDiaryDate.
	 */
	Vector<String> vctServerDiaryDates = new Vector<String>();
	Vector<String> vctLocalDiaryDates = new Vector<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			String strDiaryDate = bundle.getString("diaryDate");
			try { 
				// On a parse failure a toast shows the exception and _diaryDate keeps its default,
				// the current time.
				_diaryDate = new SimpleDateFormat("MM/dd/yyyy").parse(strDiaryDate);
			}
			catch(ParseException ex) {
				Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
			}

			String[] arrServerDiaryDate = bundle.getStringArray("serverDiaryDates");
			// The for-each reads the array directly, so callers must supply both date arrays
			// whenever they pass extras.
			for(String strServerDiaryDate : arrServerDiaryDate) vctServerDiaryDates.add(strServerDiaryDate);

			
			String[] arrLocalDiaryDate = bundle.getStringArray("localDiaryDates");
			for(String strLocalDiaryDate : arrLocalDiaryDate) vctLocalDiaryDates.add(strLocalDiaryDate);
			
		}
		
		_calDiaryDate.setTime(_diaryDate);
		// Calendar.MONTH is zero-based, the same as the month MonthDisplayHelper expects.
		_monthHelper = new MonthDisplayHelper(_calDiaryDate.get(Calendar.YEAR), _calDiaryDate.get(Calendar.MONTH));
		
		RefreshDays();
	}
	
	private void RefreshDays() {
		CalendarDay[][] days = new CalendarDay[6][7];
		_hstCalendarDays.clear();
		
		String[] arrMonths = new String[]{"January","February","March","April","May","June","July","August","September","October","November","December"};
		
		//Set month
		TextView txtMonth = (TextView)this.findViewById(R.id.txtMonth);
		txtMonth.setText( arrMonths[_monthHelper.getMonth()] );
		
		//Set year 
		TextView txtYear = (TextView)this.findViewById(R.id.txtYear);
		txtYear.setText( IntToString(_monthHelper.getYear()) );

		//Set days in matrix
		boolean blnThisMonth = false;
		// blnThisMonth flips at each cell holding 1: the first 1 starts the shown month and the
		// next 1 starts the following month. For example, a row of 29,30,31,1,2,3,4 marks the
		// first three cells as outside the month.
		for(int i=0; i<6; i++)
		{
			int[] intDays = _monthHelper.getDigitsForRow(i);
			for(int j=0; j<intDays.length; j++)
			{
				//Is this month?
				if(blnThisMonth == false && intDays[j]==1) {
					blnThisMonth = true;
				}
				else if(blnThisMonth == true && intDays[j]==1) {
					blnThisMonth = false;
				}
				
				CalendarDay day = new CalendarDay(intDays[j], blnThisMonth);
				days[i][j] = day;
			}
		}
		
		//Add days to GUI
		LinearLayout layoutCalendarDays = (LinearLayout) findViewById(R.id.calendarLayout);
		for(int i=0; i<6; i++) {

			// Day rows start at child index 2 of calendarLayout, so the layout must keep two
			// non-day children before the six rows.
			LinearLayout layoutDaysRow = (LinearLayout) layoutCalendarDays.getChildAt(i+2);
			
			for(int j=0; j<7; j++) {
				
				TextView txtDay = (TextView) layoutDaysRow.getChildAt(j);

				_hstCalendarDays.put(txtDay, days[i][j]);
				txtDay.setText( IntToString(days[i][j].dayOfMonth) );

				txtDay.setBackgroundColor(Color.WHITE);
				txtDay.setTextColor(Color.BLACK);

				//Day of this month
				if(days[i][j].isThisMonth) {
					
					//Is a local diary date?
					if( this.isLocalDiaryDate(_monthHelper.getYear(), _monthHelper.getMonth(), days[i][j].dayOfMonth) ) {
						txtDay.setBackgroundColor(Color.YELLOW);
					}
					//Is a server diary date?
					else if( this.isServerDiaryDate(_monthHelper.getYear(), _monthHelper.getMonth(), days[i][j].dayOfMonth) ) {
						txtDay.setBackgroundColor(Color.rgb(0, 170, 0) );
					}
					
					//Is the selected diary date?
					if(_calDiaryDate.get(Calendar.YEAR)==_monthHelper.getYear() &&
							_calDiaryDate.get(Calendar.MONTH)==_monthHelper.getMonth() &&
							_calDiaryDate.get(Calendar.DAY_OF_MONTH)==days[i][j].dayOfMonth) {
						txtDay.setTextColor(Color.RED);
					}
					
					txtDay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDayClick(v, true);
						}
					});
				}
				//Day of the previous or next month
				else {
					// For a cell outside the month, digits below 15 belong to the next month,
					// otherwise to the previous one. In January a leading 30 gives month -1, which
					// is normalized to 11 of the previous year.
					int intNormalizeMonth = _monthHelper.getMonth()-1;
					int intNormalizeYear = _monthHelper.getYear();
					
					//The month is next month
					if(days[i][j].dayOfMonth < 15) {
						intNormalizeMonth = _monthHelper.getMonth()+1;
					}
					
					//Normalize
					if(intNormalizeMonth < 0) {
						intNormalizeMonth = 11;
						intNormalizeYear--;
					}
					else if(intNormalizeMonth > 11) {
						intNormalizeMonth = 0;
						intNormalizeYear++;
					}
					
					//Is a local diary date?
					if( isLocalDiaryDate(intNormalizeYear, intNormalizeMonth, days[i][j].dayOfMonth) ) {
						txtDay.setBackgroundColor( Color.rgb(255, 255, 175) );
					}
					//Is a server diary date?
					else if( isServerDiaryDate(intNormalizeYear, intNormalizeMonth, days[i][j].dayOfMonth) ) {
						txtDay.setBackgroundColor( Color.rgb(85, 150, 85) );
					}
					else {
						txtDay.setBackgroundColor( Color.rgb(190, 190, 190) );
					}

					//Is the selected diary date?
					if( _calDiaryDate.get(Calendar.YEAR)==intNormalizeYear &&
							_calDiaryDate.get(Calendar.MONTH)==intNormalizeMonth &&
							_calDiaryDate.get(Calendar.DAY_OF_MONTH)==days[i][j].dayOfMonth) {
						txtDay.setTextColor(Color.RED);
					}
					
					txtDay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDayClick(v, false);
						}
					});
				}
			}
		}
	}
	
	private boolean isServerDiaryDate(int year, int month, int day) {
		DecimalFormat df = new DecimalFormat( "00" );
		// Month is shifted to one-based and both fields are zero-padded, so month 0, day 5 gives
		// "01/05/" followed by the year.
		String strDate = df.format(month+1) + "/" + df.format(day) + "/" + IntToString(year);
		return vctServerDiaryDates.contains(strDate);
	}

	private boolean isLocalDiaryDate(int year, int month, int day) {
		DecimalFormat df = new DecimalFormat( "00" );
		String strDate = df.format(month+1) + "/" + df.format(day) + "/" + IntToString(year);
		return vctLocalDiaryDates.contains(strDate);
	}

	private void onDayClick(View v, boolean blnCurrentMonth) {
		
		// The clicked view is the lookup key, and the day is read before the helper's month is
		// moved.
		CalendarDay calendarDay = _hstCalendarDays.get(v); 
		int intDay = calendarDay.dayOfMonth;
		
		// Uses the same split as RefreshDays, this time with digits above 15 meaning the previous
		// month. Moving the helper lets it carry the year across December and January.
		if(blnCurrentMonth==false) {
			if(calendarDay.dayOfMonth > 15) {
				_monthHelper.previousMonth();
			}
			else {
				_monthHelper.nextMonth();
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra("year", _monthHelper.getYear());
		// Zero-based month, as in Calendar.MONTH.
		intent.putExtra("month", _monthHelper.getMonth());
		intent.putExtra("day", intDay);
		
		setResult(RESULT_OK, intent);
		finish();		
	}

	
	/**
	 * The "###" pattern has no grouping separator, so 1234 becomes "1234". Any exception is
	 * swallowed and yields an empty string.
	 */
	private String IntToString(int intNumber) {
		
		String strReturn = "";
		try {
			
			DecimalFormat df = new DecimalFormat("###");
			strReturn = df.format(intNumber);
		}
		catch(Exception eErr) {}
		
		return strReturn;
	}
	
	class CalendarDay {
		
		public int dayOfMonth;
		/**
		 * False for the leading and trailing cells that belong to the adjacent months.
		 */
		public boolean isThisMonth;
		
		public CalendarDay(int dayOfMonth, boolean isThisMonth)
		{
			this.dayOfMonth = dayOfMonth;
			this.isThisMonth = isThisMonth;
		}
	}
	
	/**
	 * Takes a View so that it can be used as a layout onClick handler; it redraws the whole grid
	 * for the new month.
	 */
	public void onClickPreviousMonth(View view) {
		_monthHelper.previousMonth();
		RefreshDays();
	}
	
	public void onClickNextMonth(View view) {
		_monthHelper.nextMonth();
		RefreshDays();
	}
	
	/**
	 * Ignores the displayed month and returns the current date in the same extras as onDayClick.
	 */
	public void onClickToday(View view) {

		_calDiaryDate.setTime(new Date());
		
		Intent intent = new Intent();
		intent.putExtra("year", _calDiaryDate.get(Calendar.YEAR));
		intent.putExtra("month", _calDiaryDate.get(Calendar.MONTH));
		intent.putExtra("day", _calDiaryDate.get(Calendar.DAY_OF_MONTH));
		
		setResult(RESULT_OK, intent);
		finish();		
	}
}
