/*
 * Shows one day's crew schedule as a table built in code, with one row per crew record read from
 * the local database. The user changes the day by swiping the date label or by picking a day from
 * a calendar screen. Each row opens a detail screen when tapped, and can copy that crew's
 * scheduled employees, equipment and cost codes into the day's time card after date and transfer
 * checks. Database and server work runs on background threads, which report back through
 * SafeHandler messages; these update and persist the shared _updatesAvailable flag and the sync
 * button icon. A timer runs while the screen is visible and checks every minute for pending sync
 * work.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavio.calendardatepicker.CalendarActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class Crew extends Activity {
	
	/**
	 * Employee ID from global settings, or an empty string if unset; it is appended to the project
	 * ID and date to form the daily diary key.
	 */
	private String _foremanID;
	/**
	 * The day on screen; it starts from FMPMobileActivity._crewDate and changes through the
	 * calendar result or MoveDate.
	 */
	private Date _selectedDate;

	/**
	 * Source of IDs for views created in code; it is never reset, so IDs stay distinct across
	 * refreshes, which the RelativeLayout rules (BELOW, LEFT_OF, RIGHT_OF) need in order to find
	 * their anchors.
	 */
	private int _lastID = 0;
	/**
	 * Rows built by CreateRows, moved into the table by RefreshData and then cleared.
	 */
	private Vector<TableRow> _lstCrewRows = new Vector<TableRow>();
	/**
	 * One delimited record per scheduled crew; Utility.SplitString turns each into fields indexed
	 * by CRWFields.
	 */
	private String[] _lstCrews = null;
	private int _rowNumber = 1;
	Drawable _editBoxBackgroundWhite;
	
	/**
	 * Request codes that onActivityResult uses to tell apart the screens this activity starts.
	 */
	private final int VIEW_CREW_DETAIL = 100;
	final int SET_SELECTED_DATE		=900;
	/**
	 * Date lists handed to the calendar screen; the local list is always sent empty.
	 */
	protected String[] _lstLocalDiaryDates;
	protected String[] _lstServerDiaryDates;
	ProgressDialog _pd = null;
	protected KeepInForegroundProgressDialog _pdCheckForUpdates = null;
	/**
	 * Result of the last sync; null means the sync stopped before CheckForUpdates returned, and
	 * the result handler then skips the refresh.
	 */
	private String[] _checkForUpdatesNotifications = null;
	/**
	 * Mirrored into company settings as "UpdatesAvailable"; when true, the sync button shows the
	 * red icon.
	 */
	private boolean _updatesAvailable = false;
	private java.util.Timer _timer = null;
	/**
	 * X position recorded at ACTION_DOWN, measured against ACTION_UP to detect a swipe.
	 */
	private float _startX = 0;
	private int _maxFutureDays = 7;
	
	/**
	 * Positions of each field in a split crew record; CreateRow reads fields only through these
	 * indexes.
	 */
	private static class CRWFields 
	{
		public static int UniqueID  	= 0;
		public static int StartTime  	= 1;
		public static int EndTime   	= 2;
		public static int ProjectID 	= 3;
		public static int ProjectName 	= 4;
		public static int Description 	= 5;
		public static int EmployeeCount = 6;
		public static int EquipmentCount= 7;
		public static int CostCodeCount = 8;
	}

	/**
	 * Runs on the main thread after the Sync thread ends, because that thread messages it from its
	 * finally block, even when the sync threw.
	 */
	private SafeHandler handlerCheckForUpdates = new SafeHandler(this)
	{
		@Override public void handleMessage(Message msg)
		{
			try
			{
				// An early return still reaches the finally block, so the progress dialog is
				// dismissed on every path.
				if ( _checkForUpdatesNotifications == null ) return;
				if ( _checkForUpdatesNotifications.length > 0 )
					Utility.ShowError(Parent(), "Check for Updates", _checkForUpdatesNotifications, false);
				// A finished sync clears the pending flag and stores it, then reloads the rows and
				// resets the icon to match.
				_updatesAvailable = false;
				SharedPreferences.Editor editor = Utility.CompanySettings(Parent()).edit();
				editor.putBoolean("UpdatesAvailable", _updatesAvailable);
				editor.apply();

				RefreshData();
				SetCheckForUpdatesIcon();
			}
			catch (Exception e)
			{
				Utility.HandleException(Parent(), e, "checking for updates", true);
			}
			finally
			{
				if ( _pdCheckForUpdates != null ) { _pdCheckForUpdates.dismiss(); _pdCheckForUpdates = null; }
			}
		}
	};
	
	/**
	 * msg.what carries the flag as it stood before the check (0 or 1), so the alert fires only on
	 * a change from false to true. For example, what=0 with a server reply of true vibrates and
	 * toasts once; the next poll sends what=1 and stays silent.
	 */
	private SafeHandler handlerCheckIfSyncNeeded = new SafeHandler(this)
	{
		@Override public void handleMessage(Message msg)
		{
			if ( msg.what == 0 && _updatesAvailable)
			{
				Utility.Vibrate(Crew.this);
				Toast.makeText(Parent(), "Ready to Sync data.", Toast.LENGTH_LONG).show();
			}
			
			SharedPreferences.Editor editor = Utility.CompanySettings(Parent()).edit();
			editor.putBoolean("UpdatesAvailable", _updatesAvailable);
			editor.apply();

			SetCheckForUpdatesIcon();
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// Background drawable for the value fields in every row.
		_editBoxBackgroundWhite = getResources().getDrawable(android.R.drawable.editbox_background);
		
		SharedPreferences preferences = Utility.GlobalSettings(this);
		getActionBar().setTitle(preferences.getString("CustomerName", "FMP Mobile"));

		SharedPreferences cpref = Utility.CompanySettings(this);
		_foremanID = preferences.getString("EmployeeID", "");

		_updatesAvailable = cpref.getBoolean("UpdatesAvailable", false);
		_maxFutureDays = cpref.getInt("MaxFutureDays", 7);

		setContentView(R.layout.crew);

		_selectedDate = FMPMobileActivity._crewDate;
		TextView txt = (TextView)findViewById(R.id.txtSelectedDate);
		txt.setText(android.text.format.DateFormat.format("EEEE, MMMM dd, yyyy", _selectedDate));
		
		// swipe left/right to change the day, tap to pick a date from the calendar
		txt.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event)
			{
				// Every event on the date label comes here, and the method returns true so that
				// ACTION_UP follows ACTION_DOWN.
				Log.d("OnTouchDiaryDate", event.toString());;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					_startX = event.getX();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Returns true even when the click is refused, so the gesture is still
					// consumed.
					if ( Utility.AllowClick() == false ) return true;
					
					float upX = event.getX();

					// Moves of more than 50 pixels count as swipes. A finger going right shows the
					// previous day and one going left the next; for example, down at 300 and up at
					// 200 gives -100, so MoveDate(1). Anything between -50 and 50 counts as a tap.
					if (upX - _startX > 50) MoveDate(-1);
					else if (upX - _startX < -50) MoveDate(1);
					else
					{
						// A tap gathers the dates that have crew data. The calendar is opened from
						// finally, so it still opens if the query throws, sending whatever the
						// date lists hold at that point.
						try
						{
	    					FMPDatabase db = new FMPDatabase(Crew.this);
	    					_lstLocalDiaryDates = new String[0];
	    					_lstServerDiaryDates = db.PopulateDatesWithCrewData();
						}
						catch(Exception e) 
						{
							Utility.HandleException(Crew.this, e, "Setting Date", true);
						}
						finally {
							Log.i("Log:Crew","populate dates handler");
		    				Intent intent = new Intent(Crew.this, CalendarActivity.class);
		    				intent.putExtra("diaryDate", android.text.format.DateFormat.format("MM/dd/yyyy", _selectedDate).toString());
		    				intent.putExtra("localDiaryDates",_lstLocalDiaryDates);
		    				intent.putExtra("serverDiaryDates",_lstServerDiaryDates);
		    				startActivityForResult(intent, SET_SELECTED_DATE);	
						}
					}
				}
				return true;
			}
		});		

		// Loads the rows at once and starts a first sync check; onResume also schedules a check
		// with zero delay.
		RefreshData();
		CheckIfSyncNeeded();
		
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps it to one timer. The task runs on the timer's own thread, and
        // CheckIfSyncNeeded reports back through its handler.
        if (_timer == null) {
            _timer = new java.util.Timer();
            _timer.schedule(new java.util.TimerTask() {
				@Override public void run() {
					CheckIfSyncNeeded();
				}
			}, 0, 60000);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the screen is hidden. A cancelled Timer cannot be rescheduled, so it
		// is nulled and onResume creates a new one.
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    	// Dismisses any open progress dialogs so they do not outlive the destroyed activity's
    	// window.
    	if ( _pd != null ) { _pd.dismiss(); _pd = null; }
		if ( _pdCheckForUpdates != null ) { _pdCheckForUpdates.dismiss(); _pdCheckForUpdates = null; }
    }
    
	/**
	 * Rebuilds the table for _selectedDate: CreateRows fills _lstCrewRows, the table is emptied,
	 * and the new rows are added.
	 */
	private void RefreshData()
    {
		TextView txtRow = (TextView)findViewById(R.id.txtSelectedDate);
		txtRow.setText(android.text.format.DateFormat.format("EEEE, MMMM dd, yyyy", _selectedDate));

	    // Load the crew schedule for the selected day
		FMPDatabase db = new FMPDatabase(this);
	    _lstCrews = db.PopulateCrewScheduleForSelectedDate(_selectedDate);
	    CreateRows();

	    TableLayout tl = (TableLayout)findViewById(R.id.tlCrews);
	    tl.removeAllViews();
		
        //Set the new contents of the table.
		tl.setStretchAllColumns(true);
		tl.setShrinkAllColumns(true);
		
		for (TableRow row: _lstCrewRows) 
			tl.addView(row);
		
		// Clearing the list keeps the next refresh from adding these rows a second time.
		_lstCrewRows.clear();
	}
    
    /**
     * Fills rl with a green header strip (project ID plus the Add to Time Card button),
     * label/value pairs for project name and start and end times, a line of counts and optional
     * notes. Tapping anywhere in rl opens CrewDetail for this crew.
     */
    private void CreateRow(RelativeLayout rl, final String[] crewInfo)
    {
		rl.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				if ( Utility.AllowClick() == false ) return;
				Utility.Vibrate(Crew.this);
				Intent intent = new Intent(Crew.this, CrewDetail.class);
				// The tag is the crew UniqueID that CreateRows set on rl.
				intent.putExtra("crewUniqueID", rl.getTag().toString());
				intent.putExtra("selectedDate", android.text.format.DateFormat.format("MM/dd/yyyy", _selectedDate).toString());
			    startActivityForResult(intent, VIEW_CREW_DETAIL);
			}
		});	    

	    final Resources r = getResources();

	    RelativeLayout subRL = new RelativeLayout(this);
	    // The header strip needs an ID because the project name field is placed BELOW it.
	    subRL.setId(_lastID++);
	    RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    subRL.setLayoutParams(rlp1);
	    subRL.setTag(crewInfo[CRWFields.UniqueID]);
		rl.addView(subRL);

		// ********** Add to Time Card **********
		
	    Button btnAddScheduledItemsToTimeCard = new Button(this);
	    btnAddScheduledItemsToTimeCard.setId(_lastID++);
	    btnAddScheduledItemsToTimeCard.setText("Add to Time Card");
		btnAddScheduledItemsToTimeCard.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  15);
	    rlp1            = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utility.DipToPx(r, 40));
	    rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnAddScheduledItemsToTimeCard.setLayoutParams(rlp1);
		btnAddScheduledItemsToTimeCard.setTag(crewInfo[CRWFields.UniqueID]);
		subRL.addView(btnAddScheduledItemsToTimeCard);
		
		// This schedule has no data
		if ( crewInfo[CRWFields.EmployeeCount].equalsIgnoreCase("0") && 
			 crewInfo[CRWFields.EquipmentCount].equalsIgnoreCase("0") &&
			 crewInfo[CRWFields.CostCodeCount].equalsIgnoreCase("0"))
		{
			btnAddScheduledItemsToTimeCard.setVisibility(View.GONE);
		}
		else
		{
			btnAddScheduledItemsToTimeCard.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(final View view)
				{
					if ( Utility.AllowClick() == false ) return;
					Utility.Vibrate(Crew.this);
					
					// The key is the project ID, then the date as eight digits (MMddyyyy), then
					// the foreman ID. The same key is used for the diary lookup, the existence
					// checks and the insert.
					final String dailyDiaryID = crewInfo[CRWFields.ProjectID] + android.text.format.DateFormat.format("MMddyyyy", _selectedDate) + _foremanID;

					FMPDatabase db = new FMPDatabase(Crew.this);
					String value = db.PopulateDailyDiary(dailyDiaryID);
					String[] diaryItems = null;
					// An empty result means there is no diary yet, so diaryItems stays null and
					// the transfer check passes.
					if ( value.equals("") == false )
						diaryItems = Utility.SplitString(value);
					
					// do not allow if items have already been transfered for this diary
					if ( diaryItems != null && (diaryItems[1].equals("1") || diaryItems[2].equals("1")))
					{
						Toast.makeText(Crew.this, "Items have already been transferred for this day and cannot be overwritten from the schedule.", Toast.LENGTH_LONG).show();
						return;
					}
					
					// The limit is today's midnight plus _maxFutureDays. With 7, a day seven days
					// ahead sits exactly at the limit and is allowed, because only "after" is
					// rejected; eight days ahead is refused.
					Calendar max = Calendar.getInstance();
					max.set(Calendar.HOUR_OF_DAY, 0);
					max.set(Calendar.MINUTE, 0);
					max.set(Calendar.SECOND, 0);
					max.set(Calendar.MILLISECOND, 0);
					max.add(Calendar.DATE, _maxFutureDays);
					Date maxDate  = max.getTime();
					
					// get the project start date to test for valid time card date
					Calendar start = Calendar.getInstance();
					try { start.setTime(db.GetProjectStartDate(crewInfo[CRWFields.ProjectID])); }
					catch (Exception e) { start.setTime(maxDate); start.set(2000, 1, 1); }
					Date startDate = start.getTime();
					
					// The selected date is set to midnight so that both comparisons work on whole
					// days.
					Calendar current = Calendar.getInstance();
					current.setTime(_selectedDate);
					current.set(Calendar.HOUR_OF_DAY, 0);
					current.set(Calendar.MINUTE, 0);
					current.set(Calendar.SECOND, 0);
					current.set(Calendar.MILLISECOND, 0);
					if (current.getTime().after(maxDate))
					{
						Toast.makeText(Crew.this, "Date cannot be set to more than " + Utility.IntToString(_maxFutureDays) + " days in the future.", Toast.LENGTH_LONG).show();
						return;
					}
					if (current.getTime().before(startDate))
					{
						Toast.makeText(Crew.this, "Date cannot be set before the project start date.", Toast.LENGTH_LONG).show();
						return;
					}

					String titleMessage, bodyMessage;

					// Only the dialog wording depends on whether a time card or quantity entries
					// exist; Yes calls AddScheduledItems in both cases.
					if (db.TimeCardExists(dailyDiaryID) || db.TableHasDiaryData(dailyDiaryID, "QuantityEntries"))
					{
						titleMessage = "Delete existing Time Card and Quantities";
						bodyMessage = "Do you want to overwrite the existing Time Card and Quantities?";
					}
					else
					{
						titleMessage = "Add scheduled items to Time Card";
						bodyMessage = "Do you want to add the scheduled items to the time card?";
					}

					Utility.ShowAlert(Crew.this, titleMessage,
							bodyMessage, "Yes", "No", (dialogInterface, i) -> {
								Utility.Vibrate(Crew.this);
								// The button's tag is the crew UniqueID.
								AddScheduledItems(dailyDiaryID, view.getTag().toString());
							}, null);
				}
			});
		}

	    // ********** Project ID **********

	    TextView txtRow = new TextView(this);
	    txtRow.setId(_lastID++);
	    // Padding is given in raw pixels, not dip.
	    txtRow.setPadding(80, 20, 0, 20);
	    txtRow.setText(crewInfo[CRWFields.ProjectID]);
		txtRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  15);
	    rlp1            = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // Placing the text LEFT_OF the button keeps a long project ID from running under it.
	    rlp1.addRule(RelativeLayout.LEFT_OF, btnAddScheduledItemsToTimeCard.getId());
	    txtRow.setLayoutParams(rlp1);
	    txtRow.setGravity(Gravity.CENTER_VERTICAL);
	    txtRow.setTag(crewInfo[CRWFields.UniqueID]);
		
		subRL.addView(txtRow);
		subRL.setBackgroundColor(0xFF127312);
	    txtRow.setTextColor(0xFFFFFFFF);

		// ********** Project Name **********

		TextView lblRow1 = new TextView(this);
		lblRow1.setId(_lastID++);
		TextView txtRow1 = new TextView(this);
		txtRow1.setId(_lastID++);

		// ********** Start Time **********
		
		TextView lblRow2 = new TextView(this);
		lblRow2.setId(_lastID++);
		TextView txtRow2 = new TextView(this);
		txtRow2.setId(_lastID++);

		// ********** End Time **********
		
		TextView lblRow3 = new TextView(this);
		lblRow3.setId(_lastID++);
		TextView txtRow3 = new TextView(this);
		txtRow3.setId(_lastID++);
		
		rlp1            = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rlp1.addRule(RelativeLayout.RIGHT_OF, lblRow2.getId());
	    rlp1.addRule(RelativeLayout.BELOW, subRL.getId());
	    rlp1.leftMargin = Utility.DipToPx(r, 5);
	    txtRow1.setLayoutParams(rlp1);
		txtRow1.setText(crewInfo[CRWFields.ProjectName]);
		txtRow1.setTextColor(Color.BLACK);
		txtRow1.setBackground(_editBoxBackgroundWhite);
	    rl.addView(txtRow1);
	    RelativeLayout.LayoutParams rlpLbl1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // The label sits on its value's baseline, so it moves with the value rather than being
	    // placed on its own.
	    rlpLbl1.addRule(RelativeLayout.ALIGN_BASELINE, txtRow1.getId());
	    lblRow1.setLayoutParams(rlpLbl1);
    	lblRow1.setText("Project:");
	    rl.addView(lblRow1);
		
	    rlp1            = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rlp1.addRule(RelativeLayout.RIGHT_OF, lblRow2.getId());
	    rlp1.addRule(RelativeLayout.BELOW, txtRow1.getId());
	    rlp1.leftMargin = Utility.DipToPx(r, 5);
		txtRow2.setLayoutParams(rlp1);
		
		try
		{
			// Stored times in "yyyy-MM-dd HH:mm:ss" are rewritten in crewInfo in place as a long
			// readable date; if parsing fails the raw text is shown.
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date date = utc.parse(crewInfo[CRWFields.StartTime]);								
			crewInfo[CRWFields.StartTime] = android.text.format.DateFormat.format("EEEE, MMMM dd, yyyy hh:mm aa", date).toString();
		}
	    catch(Exception e) { }
		
		txtRow2.setText(crewInfo[CRWFields.StartTime]);
		txtRow2.setBackground(_editBoxBackgroundWhite);
		txtRow2.setTextColor(Color.BLACK);
		rl.addView(txtRow2);
	    RelativeLayout.LayoutParams rlpLbl2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rlpLbl2.addRule(RelativeLayout.ALIGN_BASELINE, txtRow2.getId());
	    lblRow2.setLayoutParams(rlpLbl2);
    	lblRow2.setText("Start Time:");
	    rl.addView(lblRow2);
		
	    rlp1            = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rlp1.addRule(RelativeLayout.RIGHT_OF, lblRow2.getId());
	    rlp1.addRule(RelativeLayout.BELOW, txtRow2.getId());
	    rlp1.leftMargin = Utility.DipToPx(r, 5);
		txtRow3.setLayoutParams(rlp1);
		
		try
		{
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date date = utc.parse(crewInfo[CRWFields.EndTime]);
			crewInfo[CRWFields.EndTime] = android.text.format.DateFormat.format("EEEE, MMMM dd, yyyy hh:mm aa", date).toString();
		}
	    catch(Exception e) { }
		
		txtRow3.setText(crewInfo[CRWFields.EndTime]);
		txtRow3.setBackground(_editBoxBackgroundWhite);
		txtRow3.setTextColor(Color.BLACK);
		rl.addView(txtRow3);
	    RelativeLayout.LayoutParams rlpLbl3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    rlpLbl3.addRule(RelativeLayout.ALIGN_BASELINE, txtRow3.getId());
	    lblRow3.setLayoutParams(rlpLbl3);
    	lblRow3.setText("End Time:");
	    rl.addView(lblRow3);

		TextView txtRow4 = new TextView(this);
		txtRow4.setId(_lastID++);
		// The three counts share the line under the end time, placed left, centre and right.
		txtRow4.setText(crewInfo[CRWFields.EmployeeCount]  + " Employees");
		RelativeLayout.LayoutParams rlp2  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.BELOW, txtRow3.getId());
		rlp2.leftMargin = Utility.DipToPx(r, 5);
		txtRow4.setLayoutParams(rlp2);
		rl.addView(txtRow4);

		TextView txtRow5 = new TextView(this);
		txtRow5.setId(_lastID++);
		txtRow5.setText(crewInfo[CRWFields.EquipmentCount] + " Equipment");
		rlp2  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.BELOW, txtRow3.getId());
		rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp2.rightMargin = Utility.DipToPx(r, 5);
		txtRow5.setLayoutParams(rlp2);
		rl.addView(txtRow5);

		TextView txtRow6 = new TextView(this);
		txtRow6.setId(_lastID++);
		txtRow6.setText(crewInfo[CRWFields.CostCodeCount] + " Cost Codes");
		rlp2  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.BELOW, txtRow3.getId());
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp2.leftMargin = Utility.DipToPx(r, 5);
		txtRow6.setLayoutParams(rlp2);
		rl.addView(txtRow6);

		// ********** Description **********

		if ( crewInfo[CRWFields.Description].equals("") == false )
		{
			TextView lblDesc = new TextView(this);
		    lblDesc.setId(_lastID++);
		    TextView txtDesc = new TextView(this);
		    txtDesc.setId(_lastID++);
		    
			RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp0.addRule(RelativeLayout.ALIGN_BASELINE, txtDesc.getId());
			lblDesc.setLayoutParams(rlp0);
		    lblDesc.setText("Notes:");
		    rl.addView(lblDesc);
		    
		    RelativeLayout.LayoutParams rlpDesc = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    rlpDesc.leftMargin = Utility.DipToPx(r, 10);
		    rlpDesc.bottomMargin = Utility.DipToPx(r, 10);
		    rlpDesc.addRule(RelativeLayout.BELOW, txtRow4.getId());
		    rlpDesc.addRule(RelativeLayout.RIGHT_OF, lblRow2.getId());
			txtDesc.setLayoutParams(rlpDesc);
			txtDesc.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(crewInfo[CRWFields.Description]).replace("\n","<br>") + "</i>"));

			txtDesc.setTag(crewInfo[CRWFields.UniqueID]);
		    rl.addView(txtDesc);
		}		
    }
   	
	/**
	 * Builds one TableRow per crew record into _lstCrewRows, or a single placeholder row when
	 * there are none. Any exception is passed to Utility.HandleException, and RefreshData then
	 * adds whatever rows were built.
	 */
	private void CreateRows()
	{
		try
		{
			if ( _lstCrews.length > 0 )
			{
				_rowNumber = 1;
				for ( String crew: _lstCrews)
				{
					final String[] crewInfo    	 = Utility.SplitString(crew);
					
					// one table row per scheduled crew
					TableRow row1 = new TableRow(this);
					_lstCrewRows.add(row1);
					RelativeLayout rl1 = new RelativeLayout(this);
					rl1.setId(_lastID++);
					rl1.setTag(crewInfo[CRWFields.UniqueID]);
	
					row1.addView(rl1);
		            row1.setTag(crewInfo[CRWFields.UniqueID]);

					CreateRow(rl1, crewInfo);
				}
			}
			else
			{
				TableRow row1 = new TableRow(this);
				RelativeLayout rl1 = new RelativeLayout(this);
				row1.addView(rl1);
				rl1.setId(_lastID++);
	
				final Resources r = getResources();
				
				TextView alert = new TextView(this);
				alert.setId(_lastID++);
				RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(Utility.DipToPx(r, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
				alertParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The top margin of 100 is in raw pixels.
				alertParams.setMargins(0, 100, 0, 0);
			    alert.setLayoutParams(alertParams);
			    alert.setGravity(Gravity.CENTER);
			    alert.setText("Nothing scheduled for this day");
			    alert.setTextSize(25.0f);
			    rl1.addView(alert);
	
				_lstCrewRows.add(row1);
			}
		}
		catch(Exception e)
		{
			Utility.HandleException(Crew.this, e, "loading schedule data", true);
		}
	}
	
    /**
     * Only the calendar result is handled; the result from CrewDetail is passed to super and
     * otherwise ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode)
      {
      	case SET_SELECTED_DATE:
	      	if (resultCode != RESULT_OK) { break; }
	    	Bundle extras = data.getExtras();
	    	int intYear = extras.getInt("year");
	    	int intMonth = extras.getInt("month");
	    	int intDay = extras.getInt("day");
			Calendar calendar = Calendar.getInstance();
			// Clearing the time fields before set(year, month, day) leaves the new date at
			// midnight. Calendar months start at zero, so a month extra of 0 means January.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(intYear, intMonth, intDay);
			_selectedDate = calendar.getTime();

			TextView txt = (TextView)findViewById(R.id.txtSelectedDate);
			txt.setText(android.text.format.DateFormat.format("EEEE, MMMM dd, yyyy", _selectedDate));
			
			RefreshData();
	    	break;
      }
    }

	/**
	 * Manual sync button: runs the version check, then a full Sync with its progress dialog.
	 */
	public void onClickCheckForUpdates(View v)
	{
		if ( Utility.AllowClick() == false ) return;
		Utility.Vibrate(this);
		Utility.CheckVersion(this);

		Sync(true);
	}

	/**
	 * Runs CheckForUpdates on a worker thread. If TransferOtherData then reports that data was
	 * sent, it calls CheckForUpdates again with its first argument true. handlerCheckForUpdates
	 * receives a message on every path.
	 */
	private void Sync(final boolean hideProgressDismissLoginPage)
	{
		if ( _pdCheckForUpdates == null )
			_pdCheckForUpdates = KeepInForegroundProgressDialog.show(this, "Updating...", "Synchronizing Data");
		// Cleared so the handler cannot show notifications left over from an earlier sync.
		_checkForUpdatesNotifications = null;
		
		Thread thread = new Thread(new Runnable()
		{
			@Override public void run()
			{
				try
				{
					// Gives the worker thread a Looper, which Android requires before a Handler
					// can be created on that thread.
					Looper.prepare();
					final FMPDatabase db = new FMPDatabase(Crew.this);
					_checkForUpdatesNotifications = db.CheckForUpdates(false, false, false);
					if ( _checkForUpdatesNotifications == null ) return;
					if ( db.TransferOtherData().DataTransferred() )
						db.CheckForUpdates(true, false, false);
				}
				catch (Exception e)
				{
					Utility.HandleException(Crew.this, e, "synchronizing with the server", true);
				}
				finally
				{
					handlerCheckForUpdates.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Called on the main thread from onCreate and on the timer thread every minute. Any local
	 * pending data sets the flag straight away; the server is asked only when nothing is pending
	 * locally.
	 */
	private void CheckIfSyncNeeded()
	{
		// Captures the flag before it can change, for the handler's what value.
		final int updatesAvailable = (_updatesAvailable ? 1 : 0);

		FMPDatabase db = new FMPDatabase(this);
		// The == false applies to the whole OR, so this branch means no flag and no pending
		// dispatch, haul, equipment request or contact data.
		if ( (_updatesAvailable == true || 
			  db.CheckForDataToTransferDispatch() == true || 
			  db.CheckForDataToTransferHaul() == true ||
			  db.CheckForDataToTransferDispatchEquipmentRequests() == true ||
			  db.CheckForDataToTransferContacts() == true) == false)
		{		
			Thread thread = new Thread(new Runnable()
			{
				@Override public void run()
				{
					try
					{
						Looper.prepare();
						WebServices ws = new WebServices(Crew.this);
						_updatesAvailable = ws.CheckForAvailableUpdates();
					}
					catch (Exception e)
					{
						Utility.HandleException(Crew.this, e, "", false);
					}
					finally
					{
						// Sent even if the server call throws, in which case the flag keeps its
						// old value.
						handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable);
					}
				}
			});
			thread.start();
		}
		else
		{
			_updatesAvailable = true;
			handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable);
		}
	}
		
	/**
	 * setCompoundDrawables draws using the drawable's bounds, so the bounds are set to the dip50
	 * dimension first.
	 */
	private void SetCheckForUpdatesIcon()
	{
		Button btn  = (Button)findViewById(R.id.btnCheckForUpdates);
		Drawable icon = this.getResources().getDrawable(R.drawable.refresh40);
		if (_updatesAvailable)
			icon = this.getResources().getDrawable(R.drawable.refreshred40);
		icon.setBounds(0, 0, (int)this.getResources().getDimension(R.dimen.dip50), (int)this.getResources().getDimension(R.dimen.dip50));
		btn.setCompoundDrawables(icon, null, null, null);
	}
		
	public void onClickBack(View v)
	{
		if ( Utility.AllowClick() == false ) return;
		Utility.Vibrate(this);
		finish();
	}

	/**
	 * Shifts the day, passes it to the main activity, then closes this screen and has the main
	 * activity open a new Crew screen for it. The slide direction follows the sign of days.
	 */
	private void MoveDate(int days)
	{
		Utility.Vibrate(Crew.this);
		final Calendar cal = Calendar.getInstance();
		cal.setTime(_selectedDate);
		cal.add(Calendar.DATE, days);
		_selectedDate = cal.getTime();
		FMPMobileActivity.mainActivity.SetCrewDate(_selectedDate);
    	finish();
		FMPMobileActivity.mainActivity.LoadCrew();
		if ( days > 0 )
    		overridePendingTransition(R.anim.animate_infromright, R.anim.animate_outtoleft);
    	else
    		overridePendingTransition(R.anim.animate_infromleft, R.anim.animate_outtoright);
	}
	
    /**
     * Shows a modal, non-cancelable dialog, then adds employees, equipment and cost codes in that
     * order on a worker thread. Completion is handled in handlerAddFromSchedule.
     */
    private void AddScheduledItems(final String dailyDiaryID, final String crewUniqueID)
    {
		if ( _pd == null )
			_pd = ProgressDialog.show(this, "Loading..", "Adding items from the Schedule", true, false);

    	Thread thread = new Thread(new Runnable()
		{
			@Override public void run()
			{
				Looper.prepare();
				FMPDatabase db = new FMPDatabase(Crew.this);
				db.AddScheduledEmployees(_selectedDate, dailyDiaryID, crewUniqueID);
				db.AddScheduledEquipment(_selectedDate, dailyDiaryID, crewUniqueID);
				db.AddScheduledCostCodes(_selectedDate, dailyDiaryID, crewUniqueID);
				handlerAddFromSchedule.sendEmptyMessage(0);
			}
		});
		thread.start();
    }

	/**
	 * Runs on the main thread once all three inserts are done: it closes the dialog and finishes
	 * with RESULT_OK.
	 */
	private SafeHandler handlerAddFromSchedule = new SafeHandler(this)
	{
		@Override public void handleMessage(Message msg)
		{
			if ( _pd != null ) { _pd.dismiss(); _pd = null; }
			Intent intent = new Intent();
			Crew.this.setResult(RESULT_OK, intent);
			finish();
		}
	};
}
