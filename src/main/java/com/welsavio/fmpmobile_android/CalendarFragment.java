/*
 * Shows a six-by-seven month grid for a Maintenance activity, colouring days that have maintenance
 * entries for the EmployeeID from global settings, and passes a tapped date back to the activity.
 * Draw loads the entry and transferred-entry dates from FMPDatabase, wires the month buttons and
 * points a MonthDisplayHelper at the month of diaryDateString. RefreshDays then fills the grid's
 * TextViews and records in calendarDaysHashTable which CalendarDay each view shows, so onDayClick
 * can turn a tapped view back into a date. Draw runs on every onStart, and on onResume after
 * setHasUpdate(true). Views are found on the host activity, so its layout must be in place before
 * Draw.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

public class CalendarFragment extends Fragment {

	/**
	 * Set by the second constructor or, for the no-argument constructor Android uses when it
	 * recreates fragments, by onAttach.
	 */
	private Maintenance activity;

	Date diaryDate = new Date();


	/**
	 * Maps each grid TextView to the day it currently shows; rebuilt on every RefreshDays.
	 */
	Hashtable<TextView,CalendarDay> calendarDaysHashTable = new Hashtable<TextView,CalendarDay>();
	/**
	 * Holds the diary date after Draw, or now after onClickToday; RefreshDays paints the cell
	 * matching it in red.
	 */
	Calendar calendar = Calendar.getInstance();
	
	/**
	 * Set to the construction day as yyyy-MM-dd; Draw parses it to choose the month first shown.
	 */
	String diaryDateString;
	
	
	MonthDisplayHelper monthDisplayHelper;
	
    Button todayButton;
    Button previousMonthButton;
    Button nextMonthButton;
	
	/**
	 * Dates as yyyy-MM-dd strings, matched exactly by isEntryDate and isTransferredEntryDate.
	 */
	Vector<String> entryDatesVector = new Vector<String>();
	Vector<String> transferredEntryDatesVector = new Vector<String>();
	
	protected String[] entryDatesStringArray;
	protected String[] transferredEntryDatesStringArray;

	private String foremanID="";
	
	/**
	 * Cleared at the start of Draw so one setHasUpdate(true) causes one redraw on resume.
	 */
	private Boolean hasUpdate = false;

	public CalendarFragment() {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	    diaryDateString = sdf.format(new Date());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only the first attach to a Maintenance sets the fields, so an activity passed to the
		// constructor is kept.
		if (activity == null && context instanceof Maintenance) {
			activity = (Maintenance) context;
			foremanID = Utility.GlobalSettings(activity).getString("EmployeeID", "");
		}
	}

	public CalendarFragment(Maintenance activity) {
		this.activity=activity;
		SharedPreferences prefs = Utility.GlobalSettings(activity);
		foremanID = prefs.getString("EmployeeID", "");
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	    diaryDateString = sdf.format(new Date());
	}

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Draw();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasUpdate) {
        	Draw();
        }
        
    }

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calendarfragment, container, false);
	}
	
	public void Draw() {
		
		hasUpdate = false;
		
		try
		{
			FMPDatabase database = new FMPDatabase(activity);
		
			entryDatesStringArray = database.PopulateMaintenanceEntryDates(foremanID, false);
			transferredEntryDatesStringArray = database.PopulateMaintenanceEntryDates(foremanID, true);
		
			todayButton = (Button) activity.findViewById(R.id.todayButton);
	        previousMonthButton = (Button) activity.findViewById(R.id.btnPreviousMonth);
	        nextMonthButton = (Button) activity.findViewById(R.id.btnNextMonth);

	        // Listeners are set again on every Draw and replace the earlier ones.
	        todayButton.setOnClickListener(v -> onClickToday());
			previousMonthButton.setOnClickListener(v -> onClickPreviousMonth());
			nextMonthButton.setOnClickListener(v -> onClickNextMonth());

			diaryDate = new SimpleDateFormat("yyyy-MM-dd").parse(diaryDateString);

			// Cleared before refilling so dates no longer returned by the database stop being
			// coloured.
			transferredEntryDatesVector.clear();
			entryDatesVector.clear();

			if (transferredEntryDatesStringArray != null && transferredEntryDatesStringArray.length > 0)
				transferredEntryDatesVector.addAll(Arrays.asList(transferredEntryDatesStringArray));

			if (entryDatesStringArray != null && entryDatesStringArray.length > 0)
				entryDatesVector.addAll(Arrays.asList(entryDatesStringArray));

			calendar.setTime(diaryDate);
			monthDisplayHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH));

			RefreshDays();
		
		}
		catch (Exception ex)
		{ Log.d(this.toString(),"CalendarFragment exception: " + ex); }
		
	}

	private void RefreshDays()
	{
		int month = 0;
		int year = 0;
		CalendarDay[][] days = new CalendarDay[6][7];
		boolean temp;
		
		
		
		calendarDaysHashTable.clear();
		
        // Indexed by MonthDisplayHelper.getMonth, which counts from 0 for January.
        String monthName[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"}; 
		
		((TextView)this.requireActivity().findViewById(R.id.txtMonth)).setText(monthName[monthDisplayHelper.getMonth()]); 
		((TextView)this.requireActivity().findViewById(R.id.txtYear)).setText(String.valueOf(monthDisplayHelper.getYear())); 

		// A day numbered 1 toggles between leading/trailing days of adjacent months and days of this month
		temp = false;
		for (int i=0;i<6;i++)
		{
			int[] currentWeek = monthDisplayHelper.getDigitsForRow(i);
			for (int j=0;j<currentWeek.length;j++)
			{
				// For a row reading 29 30 1 2 3 4 5, the 29 and 30 get false, the 1 switches to
				// true, and the next month's 1 in a later row switches back to false.
				if (!temp && currentWeek[j] == 1) { temp=true; }
				else if (temp && currentWeek[j] == 1) { temp=false; }
					
				days[i][j] = new CalendarDay(currentWeek[j], temp);
			}
		}
		
		LinearLayout calendarLayout = (LinearLayout) this.requireActivity().findViewById(R.id.calendarLayout);
		for (int i=0; i < 6; i++)
		{
			// The first two children of calendarLayout are not week rows, so week i is child i+2.
			LinearLayout week = (LinearLayout) calendarLayout.getChildAt(i+2);
			for (int j=0; j < 7; j++)
			{
				TextView day = (TextView)week.getChildAt(j);
				calendarDaysHashTable.put(day, days[i][j]);
				
				day.setText(String.valueOf(days[i][j].dayOfMonth));
				day.setBackgroundColor(Color.WHITE);
				day.setTextColor(Color.BLACK);
				
				if (days[i][j].isThisMonth==true)
				{
					if (isEntryDate(monthDisplayHelper.getYear(), monthDisplayHelper.getMonth(), days[i][j].dayOfMonth))
						day.setBackgroundColor(Color.YELLOW);

					// Checked after the entry date, so green overrides yellow when a date is in
					// both lists.
					if (isTransferredEntryDate(monthDisplayHelper.getYear(), monthDisplayHelper.getMonth(), days[i][j].dayOfMonth))
						day.setBackgroundColor(Color.rgb(0,170,0));
					
					if ((calendar.get(Calendar.YEAR) == monthDisplayHelper.getYear()) && (calendar.get(Calendar.MONTH) == monthDisplayHelper.getMonth()) && (calendar.get(Calendar.DAY_OF_MONTH) == days[i][j].dayOfMonth))
						day.setTextColor(Color.RED);
					
					day.setOnClickListener(v -> onDayClick(v, true));
				}
				else
				{
					
					// Cells outside the shown month are placed by size: 15 and above belong to the
					// previous month, below 15 to the next. Showing month 0, a 30 gives -1, which
					// wraps to 11 of the year before; showing 11, a 2 gives 12, which wraps to 0
					// of the year after.
					month = monthDisplayHelper.getMonth() - 1;
					year = monthDisplayHelper.getYear();
					
					if (days[i][j].dayOfMonth < 15)
						month = month + 2;
					
					if (month < 0) 
					{
						month = 11;
						year--;
					}
					else if (month > 11)
					{
						month = 0;
						year++;
					}
					
					day.setBackgroundColor(Color.rgb(190,190,190));
					
					if (isEntryDate(year, month, days[i][j].dayOfMonth))
						day.setBackgroundColor(Color.YELLOW);
					
					if (isTransferredEntryDate(year, month, days[i][j].dayOfMonth))
						day.setBackgroundColor(Color.rgb(0,170,0));
					

					if ((calendar.get(Calendar.YEAR) == year) && (calendar.get(Calendar.MONTH) == month) && (calendar.get(Calendar.DAY_OF_MONTH) == days[i][j].dayOfMonth))
						day.setTextColor(Color.RED);
					
					day.setOnClickListener(v -> onDayClick(v, false));
				}

			}
		}

	}
	
	private boolean isTransferredEntryDate(int year, int month, int date)
	{
		DecimalFormat zeroFormat = new DecimalFormat("00");
		
		// month is 0-based, so month 2 and date 7 give a string ending in -03-07.
		String dateToFind = String.format("%s-%s-%s", year, zeroFormat.format(month+1), zeroFormat.format(date));
		
		return transferredEntryDatesVector.contains(dateToFind);
	}
	
	private boolean isEntryDate(int year, int month, int date)
	{
		DecimalFormat zeroFormat = new DecimalFormat("00");
		
		String dateToFind = String.format("%s-%s-%s", year, zeroFormat.format(month+1), zeroFormat.format(date));
		
		return entryDatesVector.contains(dateToFind);
	}
	
    /**
     * One grid cell: its day number and whether it lies in the displayed month.
     */
    static class CalendarDay {
        public int dayOfMonth;
        public boolean isThisMonth;

        public CalendarDay(int _dayOfMonth, boolean _isThisMonth) {
            dayOfMonth = _dayOfMonth;
            isThisMonth = _isThisMonth;
        }
    }

	private void onDayClick(View v, boolean selectedDay)
	{
		int year,month,day;
		
		CalendarDay temp = calendarDaysHashTable.get(v);
		// Throws if the view was never mapped by RefreshDays.
		temp = Objects.requireNonNull(temp);
		
		day = temp.dayOfMonth;
		month = monthDisplayHelper.getMonth();
		year = monthDisplayHelper.getYear();
		
		if (selectedDay==false)
		{
			// Moves the helper to the tapped day's month, so the month and year read next belong
			// to that day; the grid itself is not redrawn here.
			if (day > 15)
				monthDisplayHelper.previousMonth();
			else
				monthDisplayHelper.nextMonth();

			month = monthDisplayHelper.getMonth();
			year = monthDisplayHelper.getYear();
		}
		
		getSelectedDate(year, month, day);
	}

	public void onClickPreviousMonth()
	{
		// MonthDisplayHelper handles the year change when stepping past January or December.
		monthDisplayHelper.previousMonth();

		RefreshDays();
	}
	
	public void onClickNextMonth()
	{
		monthDisplayHelper.nextMonth();

		RefreshDays();
	}
	
	public void onClickToday()
	{
		// Moves calendar to now but leaves the displayed month unchanged; only the date is
		// reported.
		calendar.setTime(new Date());

		getSelectedDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
	}
	

	public void getSelectedDate(int year, int month, int date)
	{

		// month is passed 0-based, as Calendar and MonthDisplayHelper give it.
		activity.getSelectedMaintenanceTimeDate(year, month, date);
	}
	
	public void setHasUpdate(Boolean hasUpdate){
		this.hasUpdate = hasUpdate;
	}


}
