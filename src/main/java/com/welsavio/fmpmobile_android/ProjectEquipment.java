/*
 * Shows one project's equipment in three swipeable tabs: equipment on the project, equipment move
 * requests, and equipment offered as available, each filled from the local FMPDatabase. Every tab
 * refresh follows one path. A RefreshData method shows a progress dialog and starts a worker
 * thread that loads the delimited records and builds TableRows into a pending list. The matching
 * handler then moves those rows into the tab's table, puts the record count in the tab title and
 * dismisses the dialog. Long-pressing a row writes a change to the local database and calls Sync,
 * whose handler reloads the built tabs when the server exchange returns notifications. While the
 * activity is resumed, a one-minute timer checks whether local or server data is waiting, keeps
 * that flag in company settings and turns the sync button icon red when it is set.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ProjectEquipment extends Activity {
	/**
	 * Source of view IDs for every view built at run time. Each view takes the next value and the
	 * counter is never reset, so IDs keep growing across refreshes and the RelativeLayout rules
	 * inside a row always refer to distinct IDs.
	 */
	private int _lastID = 0;
    
    /**
     * Raw delimited move-request records, one per entry. Each is split with Utility.SplitString
     * and read by the EMRFields indexes.
     */
    private Vector<String> _lstEquipmentRequests = null;
    /**
     * Raw delimited available-equipment records, split and read by the EQAFields indexes.
     */
    private Vector<String> _lstAvailableEquipment = null;
    /**
     * Raw delimited project-equipment records, split and read by the PEQFields indexes; null when
     * the load fails.
     */
    private String[] _lstProjectEquipment = null;
    /**
     * Set only when the launching intent carries a "project" extra.
     */
    private String _projectID;
    /**
     * Rows built on a worker thread and waiting to be attached. The matching handler adds them to
     * its table and then clears the list, so each list is the handoff between a load thread and
     * its handler.
     */
    private Vector<TableRow> _lstEquipmentListRows = new Vector<TableRow>();
    private Vector<TableRow> _lstEquipmentRequestRows = new Vector<TableRow>();
    private Vector<TableRow> _lstEquipmentAvailabilityRows = new Vector<TableRow>();
    /**
     * Edit-box backgrounds for the date boxes. The yellow and red ones are tinted copies made in
     * onCreate.
     */
    Drawable _editBoxBackgroundWhite;
    Drawable _editBoxBackgroundYellow;
    Drawable _editBoxBackgroundRed;
    /**
     * Class icon image bytes keyed by equipment class ID. Rows whose class has no entry fall back
     * to the built-in truck drawable. The table stays null if loading fails.
     */
    private Hashtable<String, byte[]> _hstEquipmentClassIcons = null;
    /**
     * The demo and dispatch flags gate the long-press actions and the two add buttons.
     */
    private boolean _demoVersion = false;
    private boolean _hasDispatch = false;
    
    private ProjectEquipmentViewPagerAdapter _adapter;
    private ViewPager _pager;
    private TabPageIndicator _indicator;
    
    /**
     * Column positions inside a split project-equipment record. Index 0 is the unique ID, which
     * the row builder uses as the tag.
     */
    private static class PEQFields {
    	public static int UniqueID = 0;
    	public static int EquipmentID = 1;
    	public static int EquipmentDescription = 2;
    	public static int EquipmentStatus = 3;
    	public static int EquipmentAvailable = 4;
    	public static int EquipmentClassID = 5;
    	public static int Rental = 6;
    }

    /**
     * Column positions inside a split move-request record. Here the unique ID sits at index 4 and
     * the class name at index 0, unlike the other two layouts. The row builder labels MoveStatus
     * "1" as acknowledged, "-1" as requested and "0" as scheduled.
     */
    private static class EMRFields {
    	public static int UniqueID = 4;
    	public static int DateNeeded = 1;
    	public static int Notes = 2;
    	public static int RequestedOn = 3;
    	public static int EquipmentID = 5;
    	public static int EquipmentDescription = 6;
    	public static int ScheduledDate = 7;
    	public static int MoveStatus = 8;
    	public static int MoveAcknowledgedDate = 9;
    	public static int MovePickedUpDate  = 10;
    	public static int MoveCompletedDate = 11;
    	public static int MoveNotes = 12;
    	public static int EquipmentClassID = 13;
    	public static int EquipmentStatus = 14;
    	public static int Rental = 15;
    	public static int EquipmentClass = 0;
    }
    
    /**
     * Column positions inside a split available-equipment record. MoveScheduled "0" or "1" picks
     * the row colour, the date shown, and whether the row can be withdrawn by long-press.
     */
    private static class EQAFields {
    	public static int EquipmentID = 0;
    	public static int EquipmentDescription = 1;
    	public static int SetAvailableBy = 2;
    	public static int SetAvailableOn = 3;
    	public static int UniqueID = 4;
    	public static int ScheduledDate = 5;
    	public static int MoveScheduled = 6;
    	public static int EquipmentClassID = 7;
    	public static int EquipmentStatus = 8;
    	public static int Rental = 9;
    }

    MenuItem mnuLegend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SharedPreferences prefs = Utility.GlobalSettings(this);
        
        // Set the view
        setContentView(R.layout.projectequipment);

        TextView txtProject = (TextView) findViewById(R.id.txtProjectID);
        TextView txtProjectDescription = (TextView) findViewById(R.id.txtProjectDescription);
        
        // The "project" extra is one delimited record: field 0 is the project ID kept for this
        // screen and field 1 its description. Without extras, both header fields stay empty.
        Bundle b = getIntent().getExtras();
		if(b != null) 
		{
			String projectInfo = b.getString("project");
			String[] projectInfoArray = Utility.SplitString(projectInfo);
			txtProject.setText(_projectID = projectInfoArray[0]);
			txtProjectDescription.setText(projectInfoArray[1]);
		}
		
		// The updates flag and the dispatch licence come from company settings; the demo flag
		// comes from global settings.
		SharedPreferences companyPrefs = Utility.CompanySettings(this);
	    _updatesAvailable = companyPrefs.getBoolean("UpdatesAvailable", false);
	    _demoVersion = prefs.getBoolean("DemoVersion", false);
	    _hasDispatch = companyPrefs.getBoolean("HasDispatch", false);
		
		_editBoxBackgroundWhite = getResources().getDrawable(android.R.drawable.editbox_background);
    	// mutate() gives the yellow and red copies their own drawable state, so the MULTIPLY tint
    	// does not spread to the white background or to other users of the same system drawable.
    	_editBoxBackgroundYellow = getResources().getDrawable(android.R.drawable.editbox_background).mutate();
        _editBoxBackgroundYellow.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
    	_editBoxBackgroundRed = getResources().getDrawable(android.R.drawable.editbox_background).mutate();
        _editBoxBackgroundRed.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
    	
    	String[] titles = new String[] { "Project Equipment", "Requests", "Available"};
    	// The order of the titles fixes the tab indexes: 0 is project equipment, 1 is requests and
    	// 2 is available. The handlers' SetTabTitle calls and the legend choice rely on these
    	// indexes.
    	_adapter = new ProjectEquipmentViewPagerAdapter(this, titles);
    	
    	// Instantiate a ViewPager and a PagerAdapter.
    	_pager = (ViewPager) findViewById(R.id.viewpager);
    	_pager.setAdapter(_adapter);
    	
    	// Bind the title indicator to the pager
		_indicator = (TabPageIndicator) findViewById(R.id.indicator);
    	_indicator.setViewPager(_pager);
    	// Records the visible tab so the legend actions can open the request legend when tab 1 is
    	// showing.
    	_pager.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				tabSelectedIndex = index;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	    
	    // A failure here is reported through Utility.HandleException and leaves the table null.
	    // The icon lookup in each row builder then throws, and that builder's catch block reports
	    // the error.
	    try {
	    	_hstEquipmentClassIcons = (new FMPDatabase(this)).PopulateEquipmentClassIcons();
	    } catch(Exception e) {
	    	Utility.HandleException(ProjectEquipment.this, e, "loading project equipment class icons", true);
	    }
    }
    
    /**
     * The timer exists only between onResume and onPause. The null check stops a second timer from
     * starting if onResume runs again without a pause.
     */
    private Timer _timer = null;
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if(_timer == null) {
        	_timer = new Timer();
        	// The first check runs at once (delay 0) and then every 60000 ms, one minute, on the
        	// Timer's own thread rather than the UI thread.
        	_timer.schedule(new TimerTask() {         
		        @Override
		        public void run() {
		        	CheckIfSyncNeeded();
		        }
		    }, 0, 60000);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Cancelling and nulling the timer lets the next onResume build a fresh Timer, because a
        // cancelled java.util.Timer cannot take new tasks.
        if(_timer != null) {
	        _timer.cancel();
	        _timer = null;
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if(_timer != null) {
	        _timer.cancel();
	        _timer = null;
    	}
    	// Dismisses any progress dialog still showing so none outlives the activity.
    	if(_pdCheckForUpdates != null) {
    		_pdCheckForUpdates.dismiss();
    		_pdCheckForUpdates = null;
    	}
    	if(_pdEquipmentList != null) {
	    	_pdEquipmentList.dismiss();
	    	_pdEquipmentList = null;
    	}
    	if(_pdEquipmentRequests != null) {
	    	_pdEquipmentRequests.dismiss();
	    	_pdEquipmentRequests = null;
    	}
    	if(_pdEquipmentAvailability != null) {
    	_pdEquipmentAvailability.dismiss();
    	_pdEquipmentAvailability = null;
    	}
    }

    /**
     * Reloads only the tabs whose view the adapter already holds, because each handler looks up
     * its table inside that view. Each call starts its own worker thread, so the tabs load side by
     * side.
     */
    private void RefreshData() {
    	if(_adapter._viewProjectEquipment != null) {
    		RefreshDataProjectEquipment();
    	}
    	if(_adapter._viewEquipmentRequests != null) {
    		RefreshDataEquipmentRequests();
    	}
    	if(_adapter._viewAvailableEquipment != null) {
    		RefreshDataAvailableEquipment();
    	}
    	try {
	    	_hstEquipmentClassIcons = (new FMPDatabase(this)).PopulateEquipmentClassIcons();
	    } catch(Exception e) {
	    	Utility.HandleException(ProjectEquipment.this, e, "loading project equipment class icons", true);
	    }
    }

    /**
     * Progress dialog for the equipment tab. It is non-null while a load is pending and cleared by
     * the handler, so repeated refreshes share one dialog.
     */
    private ProgressDialog _pdEquipmentList = null;
	/**
	 * Loads and builds the equipment tab off the UI thread. The finally block always posts to
	 * handlerEquipmentList, so the dialog is dismissed even when loading throws.
	 */
	public void RefreshDataProjectEquipment(){
    	if(_pdEquipmentList == null) {
	 		_pdEquipmentList = ProgressDialog.show(ProjectEquipment.this, 
	    			"Loading..", "Loading Project Equipment List", true, false);
    	}
		new Thread() {
			public void run() {
				// Gives the worker thread a message queue, so code it calls that needs a Looper,
				// such as the error reporting, can run here.
				Looper.prepare();
				try {
					FMPDatabase db = new FMPDatabase(ProjectEquipment.this);
					_lstProjectEquipment = db.PopulateProjectEquipment();
					// Only creates the row views; attaching them to the table is left to the
					// handler.
					CreateProjectEquipmentRows();
		        } catch (Exception e) {
		        	Utility.HandleException(ProjectEquipment.this, e, "loading project equipment", true);
		        } finally {
		        	handlerEquipmentList.sendEmptyMessage(0);
		        }
			}

		}.start();
    }
    /**
     * Runs after each equipment load. It empties the tab's table, moves the pending rows into it
     * and clears the pending list so the next load starts empty. It needs
     * _adapter._viewProjectEquipment to exist.
     */
    private SafeHandler handlerEquipmentList = new SafeHandler(this){
        @Override
        public void handleMessage(Message msg){
        	TableLayout ll = (TableLayout) _adapter._viewProjectEquipment.findViewById(R.id.tlEquipment);
        	ll.removeAllViews();
            ll.setStretchAllColumns(true);
            ll.setShrinkAllColumns(true);

        	ll.removeAllViews();
        	
        	// The count comes from the records, not the rows. With 3 records the title reads
        	// "Equipment (3)"; with none it reads "Equipment (0)" while the table still gets the
        	// single message row.
        	_indicator.SetTabTitle(0, "Equipment (" + Utility.IntToString(_lstProjectEquipment == null ? 0 : _lstProjectEquipment.length) + ")");
        	
    		for(TableRow tr : _lstEquipmentListRows) {
    			ll.addView(tr);
    		}
    		_lstEquipmentListRows.clear();
    		
    		if(_pdEquipmentList != null) {
    			_pdEquipmentList.dismiss();
    			_pdEquipmentList = null;
    		}
        }
    };

    /**
     * Builds one TableRow per record, each holding a RelativeLayout tagged with the record's
     * unique ID. A null or empty list yields one row with a centred message instead. An exception
     * is reported, and rows built before it stay in the pending list.
     */
    private void CreateProjectEquipmentRows() {
    	try {
    		String[] fields = null;
    		TableRow row = null;
    		RelativeLayout rlRow = null;

    		if(_lstProjectEquipment != null && _lstProjectEquipment.length > 0) {
	    	    for(String eqInfo : _lstProjectEquipment) {
	    	    	fields = Utility.SplitString(eqInfo);
		    	    row = new TableRow(this);
		    	    _lstEquipmentListRows.add(row);
		        	rlRow = new RelativeLayout(this);
		        	rlRow.setId(_lastID++);
		        	rlRow.setTag(fields[0]);
		        	row.addView(rlRow);
		    	    row.setTag(fields[0]);
		    	    CreateProjectEquipmentRow(rlRow, fields);
	    	    }
    		} else {
    			row = new TableRow(this);
        		rlRow = new RelativeLayout(this);
        		row.addView(rlRow);
        		rlRow.setId(_lastID++);
        		Resources r = getResources();
        		TextView txtNoItems = new TextView(this);
        		txtNoItems.setId(_lastID++);
        		LayoutParams txtNoItemsLayout = new RelativeLayout.LayoutParams(Utility.DipToPx(r,200), LayoutParams.WRAP_CONTENT);
        	    txtNoItemsLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        	    txtNoItemsLayout.setMargins(0, 100, 0, 0);
        	    txtNoItems.setLayoutParams(txtNoItemsLayout);
        	    txtNoItems.setGravity(Gravity.CENTER);
        	    txtNoItems.setText("No Equipment on this Project");
        	    txtNoItems.setTextSize(25);
        	    rlRow.addView(txtNoItems);
        	    _lstEquipmentListRows.add(row);
    		}
    	} catch(Exception e) {
	    	Utility.HandleException(ProjectEquipment.this, e, "loading project equipment", true);
    	}
    }
 
    /**
     * Lays out one record. An inner line holds the class icon, the "ID - description" text and an
     * optional out-of-service mark, followed by a 10dp separator beneath it.
     */
    private void CreateProjectEquipmentRow(RelativeLayout rlEquipment, final String[] eqi) {
    	rlEquipment.setTag(eqi[PEQFields.UniqueID]);
    	RelativeLayout.LayoutParams lp = null;
		Resources r = getResources();
    	// Long-press toggling is offered only outside the demo, with a dispatch licence, and when
    	// EquipmentAvailable is not "-1". The prompt and the write both flip the current value:
    	// "1" becomes not available, anything else becomes available, and a sync follows.
    	if(!_demoVersion && _hasDispatch && !eqi[PEQFields.EquipmentAvailable].equals("-1")) {
	        rlEquipment.setOnLongClickListener(new OnLongClickListener() {
	        	@Override
				public boolean onLongClick(View view) {
					Utility.ShowAlert(ProjectEquipment.this, "Set Equipment as " + 
							(eqi[PEQFields.EquipmentAvailable].equals("1") ? "Not " : "") + "Available", 
							"Do you want to set this equipment as " + 
							(eqi[PEQFields.EquipmentAvailable].equals("1") ? "not " : "") + "available?", 
						"Yes", "No", new OnClickListener() {			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utility.Vibrate(ProjectEquipment.this);
								(new FMPDatabase(ProjectEquipment.this)).SetEquipmentAvailable(eqi[PEQFields.EquipmentID], eqi[PEQFields.EquipmentAvailable].equals("1") ? false : true);
								// Sync sends the change; when the exchange returns notifications,
								// its handler reloads the tabs and this row is rebuilt with the
								// new state.
								Sync(false);
							}
						}, null);
			        return true;
				}
				
			});
    	}
        RelativeLayout rlEquipment2 = new RelativeLayout(this);
        rlEquipment2.setId(_lastID++);
        rlEquipment2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rlEquipment.addView(rlEquipment2);
        
    	RelativeLayout rlEquipmentClassIcon = new RelativeLayout(this);
    	rlEquipmentClassIcon.setId(_lastID++);
    	
    	// A rental shows as a red frame. The 44dp box is red and the 40dp icon sits 2dp in from
    	// its left and top, leaving 2dp of red on every side (44 - 40 = 4).
    	if(eqi[PEQFields.Rental].equals("1")) {
        	rlEquipmentClassIcon.setBackgroundColor(Color.RED);
        }
    	
    	RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
    			Utility.DipToPx(r,44), Utility.DipToPx(r,44));
    	lp0.leftMargin = Utility.DipToPx(r,10);
    	lp0.rightMargin = Utility.DipToPx(r,10);
    	rlEquipmentClassIcon.setLayoutParams(lp0);
    	        	
    	rlEquipment2.addView(rlEquipmentClassIcon);

    	ImageView imgEquipmentClassIcon = new ImageView(this);
    	imgEquipmentClassIcon.setId(_lastID++);
    	// The black background showing through the 2px padding gives the icon a thin black border
    	// inside the frame.
    	imgEquipmentClassIcon.setBackgroundColor(Color.BLACK);
    	imgEquipmentClassIcon.setPadding(2, 2, 2, 2);
    	lp = new RelativeLayout.LayoutParams(Utility.DipToPx(r,40), Utility.DipToPx(r,40));
		lp.leftMargin = Utility.DipToPx(r,2);
		lp.topMargin = Utility.DipToPx(r,2);
    	imgEquipmentClassIcon.setLayoutParams(lp);
    	
    	// Stored image bytes are decoded again for every row that uses the class.
    	if(_hstEquipmentClassIcons.containsKey(eqi[PEQFields.EquipmentClassID])) {
    		byte[] image = _hstEquipmentClassIcons.get(eqi[PEQFields.EquipmentClassID]);
    		imgEquipmentClassIcon.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    	} else {
			imgEquipmentClassIcon.setImageDrawable(getResources().getDrawable(R.drawable.dumptruck32x64)); 
    	}
    	
    	rlEquipmentClassIcon.addView(imgEquipmentClassIcon);

    	TextView txtEquipment = new TextView(this);
    	txtEquipment.setId(_lastID++);
    	txtEquipment.setPadding(20, 15, 0, 15);
    	txtEquipment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    	LayoutParams txtEquipmentLayout = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    	// The text is positioned RIGHT_OF the icon box through the box's generated ID. This is why
    	// each view gets setId before any rule refers to it.
    	txtEquipmentLayout.addRule(RelativeLayout.RIGHT_OF, rlEquipmentClassIcon.getId());
    	txtEquipment.setLayoutParams(txtEquipmentLayout);
    	txtEquipment.setGravity(Gravity.CENTER_VERTICAL);
    	txtEquipment.setTag(eqi[PEQFields.UniqueID]);
    	txtEquipment.setText(eqi[PEQFields.EquipmentID] + " - " + eqi[PEQFields.EquipmentDescription]);
        
        rlEquipment2.addView(txtEquipment);
        
        txtEquipment.setTextColor(Color.WHITE);
        // Colour code: "-1" is yellow and "1" is green, both with black text. Any other value
        // keeps white text on the default background.
        if(eqi[PEQFields.EquipmentAvailable].equals("-1")) {
        	txtEquipment.setBackgroundColor(Color.YELLOW);
        	txtEquipment.setTextColor(Color.BLACK);
        } else if(eqi[PEQFields.EquipmentAvailable].equals("1")) {
        	txtEquipment.setBackgroundColor(Color.GREEN);
        	txtEquipment.setTextColor(Color.BLACK);
        }
        
        // Matched by exact status text. The mark has no position rule and the same 10dp left
        // margin as the icon box, so it lands over the class icon as a slash.
        if(eqi[PEQFields.EquipmentStatus].equals("Temporarily Out Of Service")) {
        	ImageView imgOutOfService = new ImageView(this);
        	imgOutOfService.setId(_lastID++);
        	RelativeLayout.LayoutParams ImgLayout2 = new RelativeLayout.LayoutParams(Utility.DipToPx(r,40), Utility.DipToPx(r,40));
        	ImgLayout2.leftMargin = Utility.DipToPx(r,10);
        	imgOutOfService.setLayoutParams(ImgLayout2);
        	imgOutOfService.setImageDrawable(getResources().getDrawable(R.drawable.slashred)); 
        	rlEquipment2.addView(imgOutOfService);
        }
        
        // The separator is a 10dp strip below the content, with a 1dp green line centred in it.
        RelativeLayout rlRowSeperatorEquipRow = new RelativeLayout(this);
    	rlRowSeperatorEquipRow.setId(_lastID++);
    	lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT, 
    			Utility.DipToPx(r,10));
    	lp.addRule(RelativeLayout.BELOW, rlEquipment2.getId());
    	rlRowSeperatorEquipRow.setLayoutParams(lp);
        rlEquipment.addView(rlRowSeperatorEquipRow);

        TextView txtSeperatorEquipRow = new TextView(this);
    	txtSeperatorEquipRow.setId(_lastID++);
    	txtSeperatorEquipRow.setBackgroundColor(Color.GREEN);
    	lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT,
    			Utility.DipToPx(r,1));
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	txtSeperatorEquipRow.setLayoutParams(lp);
    	
    	rlRowSeperatorEquipRow.addView(txtSeperatorEquipRow);
    }

    private ProgressDialog _pdEquipmentRequests = null;
	/**
	 * Same load pattern as the equipment tab, applied to move requests. handlerEquipmentRequests
	 * is posted whether or not the load succeeds.
	 */
	public void RefreshDataEquipmentRequests(){
    	if(_pdEquipmentRequests == null) {
	 		_pdEquipmentRequests = ProgressDialog.show(ProjectEquipment.this, 
	    			"Loading..", "Loading Equipment Requests", true, false);
    	}

		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					FMPDatabase db = new FMPDatabase(ProjectEquipment.this);
					_lstEquipmentRequests = db.PopulateEquipmentMoveRequests();
					CreateEquipmentRequestRows();
		        } catch (Exception e) {
		        	Utility.HandleException(ProjectEquipment.this, e, "loading equipment requests", true);
		        } finally {
		        	handlerEquipmentRequests.sendEmptyMessage(0);
		        }
			}

		}.start();
    }
    /**
     * Fills tab 1 the same way as handlerEquipmentList, titled with the request count, for example
     * "Requests (2)" for two records.
     */
    private SafeHandler handlerEquipmentRequests = new SafeHandler(this){
        @Override
        public void handleMessage(Message msg){
        	TableLayout ll = (TableLayout) _adapter._viewEquipmentRequests.findViewById(R.id.tlEquipmentMoves);
        	ll.removeAllViews();
            ll.setStretchAllColumns(true);
            ll.setShrinkAllColumns(true);

        	ll.removeAllViews();
        	
        	_indicator.SetTabTitle(1, "Requests (" + Utility.IntToString(_lstEquipmentRequests == null ? 0 : _lstEquipmentRequests.size()) + ")");
        	
    		for(TableRow tr : _lstEquipmentRequestRows) {
    			ll.addView(tr);
    		}
    		_lstEquipmentRequestRows.clear();
    		
    		if(_pdEquipmentRequests != null) {
    			_pdEquipmentRequests.dismiss();
    			_pdEquipmentRequests = null;
    		}
        }
    };

    /**
     * Lays out one move request. A header line comes first, then label and value lines for the
     * needed date, the scheduled date and a status date, then notes and move notes, then a
     * separator. It rewrites DateNeeded, and for scheduled requests ScheduledDate, inside emr with
     * their display text once they parse.
     */
    private void CreateEquipmentRequestRow(RelativeLayout rlEquipment, final String[] emr) {
    	rlEquipment.setTag(emr[EMRFields.UniqueID]);
    	RelativeLayout.LayoutParams lp = null;
		Resources r = getResources();
    	
        // Only requests with MoveStatus "-1" can be cancelled by long-press, and not in the demo.
        // The delete uses the row's tag, which the first line of this method set to the record's
        // unique ID.
        if(!_demoVersion && emr[EMRFields.MoveStatus].equals("-1")) {
	        rlEquipment.setOnLongClickListener(new OnLongClickListener() {
	        	@Override
				public boolean onLongClick(View view) {
					Utility.ShowAlert(ProjectEquipment.this, "Cancel Equipment Request?", "Do you want to cancel this equipment request?", 
						"Yes", "No", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utility.Vibrate(ProjectEquipment.this);
								(new FMPDatabase(ProjectEquipment.this)).DeleteEquipmentMoveRequest(rlEquipment.getTag().toString());
								Sync(false);
							}
						}, null);
			        return true;
				}
				
			});
        }
        
        RelativeLayout rlEquipment2 = new RelativeLayout(this);
        rlEquipment2.setId(_lastID++);
        rlEquipment2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rlEquipment.addView(rlEquipment2);
        
    	RelativeLayout rlEquipmentClassIcon = new RelativeLayout(this);
    	rlEquipmentClassIcon.setId(_lastID++);
    	
    	if(emr[EMRFields.Rental].equals("1")) {
        	rlEquipmentClassIcon.setBackgroundColor(Color.RED);
        }
    	
    	RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
    			Utility.DipToPx(r,44), Utility.DipToPx(r,44));
    	lp0.leftMargin = Utility.DipToPx(r,10);
    	lp0.rightMargin = Utility.DipToPx(r,10);
    	rlEquipmentClassIcon.setLayoutParams(lp0);
    	        	
    	rlEquipment2.addView(rlEquipmentClassIcon);

    	ImageView imgEquipmentClassIcon = new ImageView(this);
    	imgEquipmentClassIcon.setId(_lastID++);
    	imgEquipmentClassIcon.setBackgroundColor(Color.BLACK);
    	imgEquipmentClassIcon.setPadding(2, 2, 2, 2);
    	lp = new RelativeLayout.LayoutParams(Utility.DipToPx(r,40), Utility.DipToPx(r,40));
		lp.leftMargin = Utility.DipToPx(r,2);
		lp.topMargin = Utility.DipToPx(r,2);
    	imgEquipmentClassIcon.setLayoutParams(lp);
    	
    	if(_hstEquipmentClassIcons.containsKey(emr[EMRFields.EquipmentClassID])) {
    		byte[] image = _hstEquipmentClassIcons.get(emr[EMRFields.EquipmentClassID]);
    		imgEquipmentClassIcon.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    	} else {
			imgEquipmentClassIcon.setImageDrawable(getResources().getDrawable(R.drawable.dumptruck32x64)); 
    	}
    	
    	rlEquipmentClassIcon.addView(imgEquipmentClassIcon);

    	TextView txtEquipment = new TextView(this);
    	txtEquipment.setId(_lastID++);
    	txtEquipment.setPadding(20, 15, 0, 15);
    	txtEquipment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    	LayoutParams txtEquipmentLayout = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    	txtEquipmentLayout.addRule(RelativeLayout.RIGHT_OF, rlEquipmentClassIcon.getId());
    	txtEquipment.setLayoutParams(txtEquipmentLayout);
    	txtEquipment.setGravity(Gravity.CENTER_VERTICAL);
    	txtEquipment.setTag(emr[EMRFields.UniqueID]);
        
        rlEquipment2.addView(txtEquipment);

        if(emr[EMRFields.EquipmentStatus].equals("Temporarily Out Of Service")) {
        	ImageView imgOutOfService = new ImageView(this);
        	imgOutOfService.setId(_lastID++);
        	RelativeLayout.LayoutParams ImgLayout2 = new RelativeLayout.LayoutParams(Utility.DipToPx(r,40), Utility.DipToPx(r,40));
        	ImgLayout2.leftMargin = Utility.DipToPx(r,10);
        	imgOutOfService.setLayoutParams(ImgLayout2);
        	imgOutOfService.setImageDrawable(getResources().getDrawable(R.drawable.slashred)); 
        	rlEquipment2.addView(imgOutOfService);
        }

        TextView txtEquipmentStatusHeader = new TextView(this);
        txtEquipmentStatusHeader.setId(_lastID++);
        TextView txtEquipmentStatus = new TextView(this);
        txtEquipmentStatus.setId(_lastID++);
        TextView txtDateNeededHeader = new TextView(this);
        txtDateNeededHeader.setId(_lastID++);
        TextView txtDateNeeded = new TextView(this);
        txtDateNeeded.setId(_lastID++);
        TextView txtActionHeader = new TextView(this);
        txtActionHeader.setId(_lastID++);
        TextView txtActionDate  = new TextView(this);
        txtActionDate.setId(_lastID++);

        // An invisible "Acknowledged:" label still takes its width, because it is INVISIBLE rather
        // than GONE. Every value field is placed RIGHT_OF it, so all values start in one column
        // just past that label's width.
        TextView txtAcknowlegde = new TextView(this);
        txtAcknowlegde.setId(_lastID++);
        txtAcknowlegde.setText("Acknowledged:");
        rlEquipment.addView(txtAcknowlegde);
        txtAcknowlegde.setVisibility(View.INVISIBLE);
        
        // Requests with status "-1" show the class name on yellow with a yellow date box. Other
        // statuses show "ID - description" in white on dark green (0xFF127312).
        if(emr[EMRFields.MoveStatus].equals("-1")) {
        	txtEquipment.setText(emr[EMRFields.EquipmentClass]);
        	txtEquipment.setBackgroundColor(Color.YELLOW);
        	txtEquipment.setTextColor(Color.BLACK);
        	txtDateNeeded.setBackground(_editBoxBackgroundYellow);
        } else {
	        txtEquipment.setText(emr[EMRFields.EquipmentID] + " - " + emr[EMRFields.EquipmentDescription]);
	        txtEquipment.setBackgroundColor(0xFF127312);
	        txtEquipment.setTextColor(Color.WHITE);
	        txtDateNeeded.setBackground(_editBoxBackgroundWhite);
        }
        
    	lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.RIGHT_OF, txtAcknowlegde.getId());
    	lp.addRule(RelativeLayout.BELOW, rlEquipment2.getId());
    	lp.leftMargin = Utility.DipToPx(r,5);
    	txtDateNeeded.setLayoutParams(lp);
    	txtDateNeeded.setTextColor(Color.BLACK);
    	rlEquipment.addView(txtDateNeeded);
    	
    	lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.RIGHT_OF, txtAcknowlegde.getId());
    	lp.addRule(RelativeLayout.BELOW, txtDateNeeded.getId());
    	lp.leftMargin = Utility.DipToPx(r,5);
    	txtActionDate.setLayoutParams(lp);
    	txtActionDate.setBackground(_editBoxBackgroundWhite);
    	txtActionDate.setTextColor(Color.BLACK);
    	rlEquipment.addView(txtActionDate);

    	// Dates arrive as "yyyy-MM-dd HH:mm:ss" in the US locale and are shown as "EEE, MMMM dd,
    	// yyyy hh:mm aa". s starts as the current time in display form and keeps that value only
    	// if the status switch below matches no case.
    	Date dt = new Date();
    	String s = "";
    	try {
    		
    		s = DateFormat.format("EEE, MMMM dd, yyyy hh:mm aa", dt).toString();
    		Date dtNeeded = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(emr[EMRFields.DateNeeded]); 
    		emr[EMRFields.DateNeeded] = DateFormat.format("EEE, MMMM dd, yyyy hh:mm aa", dtNeeded).toString();
    		txtDateNeeded.setText(emr[EMRFields.DateNeeded]);
    		
    		// The needed date turns red with white text once it is already past.
    		if(dtNeeded.compareTo(dt) < 0) {
    			txtDateNeeded.setBackground(_editBoxBackgroundRed);
    			txtDateNeeded.setTextColor(Color.WHITE);
    		}

    		// For statuses other than "-1", the needed date also turns red when the scheduled date
    		// falls after it. The scheduled date is reformatted in place so later code reads
    		// display text.
    		if(!emr[EMRFields.MoveStatus].equals("-1")) {
	    		Date dtScheduled = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(emr[EMRFields.ScheduledDate]);
	    		emr[EMRFields.ScheduledDate] = DateFormat.format("EEE, MMMM dd, yyyy hh:mm aa", dtScheduled).toString();
	    		if(dtNeeded.compareTo(dtScheduled) < 0) {
	    			txtDateNeeded.setBackground(_editBoxBackgroundRed);
	    			txtDateNeeded.setTextColor(Color.WHITE);
	    		}
    		}
    		
    		
    		txtActionDate.setText(emr[EMRFields.ScheduledDate]);
    		
    	} catch(Exception exc) {
    		txtDateNeeded.setText(emr[EMRFields.DateNeeded]);
    		txtActionDate.setText(emr[EMRFields.ScheduledDate]);
    	}
    	
    	// Labels are baseline-aligned to their values and have no horizontal rule, so they sit at
    	// the left edge under the invisible anchor label.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_BASELINE, txtDateNeeded.getId());
    	txtEquipmentStatusHeader.setLayoutParams(lp);
    	txtEquipmentStatusHeader.setText("Needed:");
    	rlEquipment.addView(txtEquipmentStatusHeader);

    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_BASELINE, txtActionDate.getId());
    	txtEquipmentStatus.setLayoutParams(lp);
    	txtEquipmentStatus.setText("Scheduled:");
    	rlEquipment.addView(txtEquipmentStatus);
    	
    	// The status date line goes under the scheduled date. When txtActionDate is GONE,
    	// RelativeLayout follows the gone view's own BELOW rule, so this line moves up under the
    	// needed date.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.RIGHT_OF, txtAcknowlegde.getId());
    	lp.addRule(RelativeLayout.BELOW, txtActionDate.getId());
    	lp.leftMargin = Utility.DipToPx(r,5);
    	lp.bottomMargin = Utility.DipToPx(r,10);
    	txtActionHeader.setLayoutParams(lp);
    	txtActionHeader.setTextColor(Color.BLACK);
    	txtActionHeader.setBackground(_editBoxBackgroundWhite);
    	rlEquipment.addView(txtActionHeader);

    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_BASELINE, txtActionHeader.getId());
    	txtDateNeededHeader.setLayoutParams(lp);
    	rlEquipment.addView(txtDateNeededHeader);
    	
    	// Picks the status label and source date. "1" uses the acknowledged date and "-1" the
    	// requested-on date. "0" uses the scheduled date, which is already in display form. For
    	// "-1" and "0", the separate Scheduled label and value are hidden.
    	switch(emr[EMRFields.MoveStatus]) {
    	case "1":
    		txtDateNeededHeader.setText("Acknowledged:");
    		s = emr[EMRFields.MoveAcknowledgedDate];
        	break;
    	case "-1":
    		txtDateNeededHeader.setText("Requested:");
    		s = emr[EMRFields.RequestedOn];
    		txtEquipmentStatus.setVisibility(View.GONE);
    		txtActionDate.setVisibility(View.GONE);
    		break;
    	case "0":
    		txtDateNeededHeader.setText("Scheduled:");
    		s = emr[EMRFields.ScheduledDate];
    		txtEquipmentStatus.setVisibility(View.GONE);
    		txtActionDate.setVisibility(View.GONE);
    		break;
    	}
   	
		// Reformats s when it still holds a raw timestamp. The empty catch leaves text that is
		// already in display form, or cannot be parsed, exactly as it is.
		try {
    		Date dtAck = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s); 
    		s = DateFormat.format("EEE, MMMM dd, yyyy hh:mm aa", dtAck).toString();
    	} catch(Exception exc) {
    	}
		
    	txtActionHeader.setText(s);
    	    	
        TextView txtNotesHeader = new TextView(this);
        txtNotesHeader.setId(_lastID++);
        TextView txtNotes = new TextView(this);
        txtNotes.setId(_lastID++);

    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_BASELINE, txtNotes.getId());
    	txtNotesHeader.setLayoutParams(lp);
    	txtNotesHeader.setText("Notes:");
    	rlEquipment.addView(txtNotesHeader);
        
        // Notes are HTML-escaped before newlines become <br>, and the whole is wrapped in italics,
        // so characters in the note are shown literally rather than read as markup.
        txtNotes.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(emr[EMRFields.Notes]).replace("\n", "<br>") + "</i>"));
        
    	lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
    	lp.leftMargin = Utility.DipToPx(r,10);
    	lp.bottomMargin = Utility.DipToPx(r,10);
    	lp.addRule(RelativeLayout.BELOW, txtActionHeader.getId());
    	lp.addRule(RelativeLayout.RIGHT_OF, txtAcknowlegde.getId());
    	txtNotes.setLayoutParams(lp);
    	txtNotes.setTag(emr[EMRFields.Notes]);
    	rlEquipment.addView(txtNotes);
        
        // Empty notes hide both the label and the text. Views anchored BELOW txtNotes then resolve
        // through it up to the status date line.
        if(emr[EMRFields.Notes].equals("")) {
        	txtNotesHeader.setVisibility(View.GONE);
        	txtNotes.setVisibility(View.GONE);
        }
        
        TextView txtNotesMoveHeader = new TextView(this);
        txtNotesMoveHeader.setId(_lastID++);
        TextView txtNotesMove = new TextView(this);
        txtNotesMove.setId(_lastID++);
        
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_BASELINE, txtNotesMove.getId());
    	txtNotesMoveHeader.setLayoutParams(lp);
    	txtNotesMoveHeader.setText("Move Notes:");
    	rlEquipment.addView(txtNotesMoveHeader);

        txtNotesMove.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(emr[EMRFields.MoveNotes]).replace("\n", "<br>") + "</i>"));
        
    	lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
    	lp.leftMargin = Utility.DipToPx(r,10);
    	lp.bottomMargin = Utility.DipToPx(r,10);
    	lp.addRule(RelativeLayout.BELOW, txtNotes.getId());
    	lp.addRule(RelativeLayout.RIGHT_OF, txtAcknowlegde.getId());
    	txtNotesMove.setLayoutParams(lp);
    	txtNotesMove.setTag(emr[EMRFields.MoveNotes]);
    	rlEquipment.addView(txtNotesMove);
        
        if(emr[EMRFields.MoveNotes].equals("")) {
        	txtNotesMoveHeader.setVisibility(View.GONE);
        	txtNotesMove.setVisibility(View.GONE);
        }
        
    	//Separator
        RelativeLayout rlRowSeperatorForemanRow = new RelativeLayout(this);
    	rlRowSeperatorForemanRow.setId(_lastID++);
    	lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT, 
    			Utility.DipToPx(r,10));
    	// The separator strip is anchored below txtNotes, or below the status line when the notes
    	// are hidden.
    	lp.addRule(RelativeLayout.BELOW, txtNotes.getId());
    	rlRowSeperatorForemanRow.setLayoutParams(lp);
        rlEquipment.addView(rlRowSeperatorForemanRow);

        TextView txtSeperatorForemanRow2 = new TextView(this);
        txtSeperatorForemanRow2.setId(_lastID++);
    	txtSeperatorForemanRow2.setBackgroundColor(Color.GREEN);
    	lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT,
    			Utility.DipToPx(r,1));
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	txtSeperatorForemanRow2.setLayoutParams(lp);
    	
    	rlRowSeperatorForemanRow.addView(txtSeperatorForemanRow2);
    }
    
    /**
     * Same row building as the equipment tab, but rows are tagged with EMRFields.UniqueID (index
     * 4) and the empty message reads "No Equipment Requests".
     */
    private void CreateEquipmentRequestRows() {
    	try {
    		String[] fields = null;
    		TableRow row = null;
    		RelativeLayout rlRow = null;

    		if(_lstEquipmentRequests != null && _lstEquipmentRequests.size() > 0) {
	    	    for(String eqInfo : _lstEquipmentRequests) {
	    	    	fields = Utility.SplitString(eqInfo);
		    	    row = new TableRow(this);
		    	    _lstEquipmentRequestRows.add(row);
		        	rlRow = new RelativeLayout(this);
		        	rlRow.setId(_lastID++);
		        	rlRow.setTag(fields[EMRFields.UniqueID]);
		        	row.addView(rlRow);
		    	    row.setTag(fields[EMRFields.UniqueID]);
		    	    CreateEquipmentRequestRow(rlRow, fields);
	    	    }
    		} else {
    			row = new TableRow(this);
        		rlRow = new RelativeLayout(this);
        		row.addView(rlRow);
        		rlRow.setId(_lastID++);
        		Resources r = getResources();
        		TextView txtNoItems = new TextView(this);
        		txtNoItems.setId(_lastID++);
        		LayoutParams txtNoItemsLayout = new RelativeLayout.LayoutParams(Utility.DipToPx(r,200), LayoutParams.WRAP_CONTENT);
        	    txtNoItemsLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        	    txtNoItemsLayout.setMargins(0, 100, 0, 0);
        	    txtNoItems.setLayoutParams(txtNoItemsLayout);
        	    txtNoItems.setGravity(Gravity.CENTER);
        	    txtNoItems.setText("No Equipment Requests");
        	    txtNoItems.setTextSize(25);
        	    rlRow.addView(txtNoItems);
        	    _lstEquipmentRequestRows.add(row);
    		}
    	} catch(Exception e) {
	    	Utility.HandleException(ProjectEquipment.this, e, "loading equipment requests", true);
    	}
    }
 
    private ProgressDialog _pdEquipmentAvailability = null;
	/**
	 * Same load pattern for the available-equipment tab. handlerEquipmentAvailability is always
	 * posted.
	 */
	public void RefreshDataAvailableEquipment(){
    	if(_pdEquipmentAvailability == null) {
	 		_pdEquipmentAvailability = ProgressDialog.show(ProjectEquipment.this, 
	    			"Loading..", "Loading Equipment Availability", true, false);
    	}

		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					FMPDatabase db = new FMPDatabase(ProjectEquipment.this);
					_lstAvailableEquipment = db.PopulateAvailableEquipment();
					CreateAvailableEquipmentRows();
		        } catch (Exception e) {
		        	Utility.HandleException(ProjectEquipment.this, e, "loading available equipment", true);
		        } finally {
		        	handlerEquipmentAvailability.sendEmptyMessage(0);
		        }
			}

		}.start();
    }
 
    /**
     * Fills tab 2 the same way, titled for example "Available (4)" for four records.
     */
    private SafeHandler handlerEquipmentAvailability = new SafeHandler(this){
        @Override
        public void handleMessage(Message msg){
        	TableLayout ll = (TableLayout) _adapter._viewAvailableEquipment.findViewById(R.id.tlAvailableEquipment);
        	ll.removeAllViews();
            ll.setStretchAllColumns(true);
            ll.setShrinkAllColumns(true);

        	ll.removeAllViews();
			
			_indicator.SetTabTitle(2, "Available (" + Utility.IntToString(_lstAvailableEquipment == null ? 0 : _lstAvailableEquipment.size()) + ")");
        	
    		for(TableRow tr : _lstEquipmentAvailabilityRows) {
    			ll.addView(tr);
    		}
    		_lstEquipmentAvailabilityRows.clear();
    		
    		if(_pdEquipmentAvailability != null) {
    			_pdEquipmentAvailability.dismiss();
    			_pdEquipmentAvailability = null;
    		}
        }
    };
    
    /**
     * Lays out one available-equipment record: a header line, one label and value pair for the
     * availability or schedule date, then a separator. When MoveScheduled is "1" it rewrites
     * ScheduledDate in eqa to display text.
     */
    private void CreateAvailableEquipmentRow(RelativeLayout rlEquipment, final String[] eqa) {
    	rlEquipment.setTag(eqa[EQAFields.UniqueID]);
    	RelativeLayout.LayoutParams lp = null;
		Resources r = getResources();
        
    	// Withdrawal by long-press is offered only when MoveScheduled is "0" and outside the demo.
    	// Unlike the project tab, the write always sets the equipment to not available.
    	if(!_demoVersion && eqa[EQAFields.MoveScheduled].equals("0")) {
	        rlEquipment.setOnLongClickListener(new OnLongClickListener() {
	        	@Override
				public boolean onLongClick(View view) {
					Utility.ShowAlert(ProjectEquipment.this, "Mark Equipment Not Available", "Do you want to mark this equipment as not available?", 
						"Yes", "No", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utility.Vibrate(ProjectEquipment.this);
								(new FMPDatabase(ProjectEquipment.this)).SetEquipmentAvailable(eqa[EQAFields.EquipmentID], false);
								Sync(false);
							}
						}, null);
			        return true;
				}
				
			});
        }
        
        RelativeLayout rlEquipment2 = new RelativeLayout(this);
        rlEquipment2.setId(_lastID++);
        rlEquipment2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rlEquipment.addView(rlEquipment2);
        
    	RelativeLayout rlEquipmentClassIcon = new RelativeLayout(this);
    	rlEquipmentClassIcon.setId(_lastID++);
    	
    	// The rental frame works as on the project tab: a red 44dp box around the 40dp icon.
    	if(eqa[EQAFields.Rental].equals("1")) {
        	rlEquipmentClassIcon.setBackgroundColor(Color.RED);
        }
    	
    	RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
    			Utility.DipToPx(r,44), Utility.DipToPx(r,44));
    	lp0.leftMargin = Utility.DipToPx(r,10);
    	lp0.rightMargin = Utility.DipToPx(r,10);
    	rlEquipmentClassIcon.setLayoutParams(lp0);
    	        	
    	rlEquipment2.addView(rlEquipmentClassIcon);

    	ImageView imgEquipmentClassIcon = new ImageView(this);
    	imgEquipmentClassIcon.setId(_lastID++);
    	imgEquipmentClassIcon.setBackgroundColor(Color.BLACK);
    	imgEquipmentClassIcon.setPadding(2, 2, 2, 2);
    	lp = new RelativeLayout.LayoutParams(Utility.DipToPx(r,40), Utility.DipToPx(r,40));
		lp.leftMargin = Utility.DipToPx(r,2);
		lp.topMargin = Utility.DipToPx(r,2);
    	imgEquipmentClassIcon.setLayoutParams(lp);
    	
    	if(_hstEquipmentClassIcons.containsKey(eqa[EQAFields.EquipmentClassID])) {
    		byte[] image = _hstEquipmentClassIcons.get(eqa[EQAFields.EquipmentClassID]);
    		imgEquipmentClassIcon.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    	} else {
			imgEquipmentClassIcon.setImageDrawable(getResources().getDrawable(R.drawable.dumptruck32x64)); 
    	}
    	
    	rlEquipmentClassIcon.addView(imgEquipmentClassIcon);

    	TextView txtEquipment = new TextView(this);
    	txtEquipment.setId(_lastID++);
    	txtEquipment.setPadding(20, 15, 0, 15);
    	txtEquipment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    	txtEquipment.setTextColor(Color.BLACK);
    	LayoutParams txtEquipmentLayout = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    	txtEquipmentLayout.addRule(RelativeLayout.RIGHT_OF, rlEquipmentClassIcon.getId());
    	txtEquipment.setLayoutParams(txtEquipmentLayout);
    	txtEquipment.setGravity(Gravity.CENTER_VERTICAL);
    	txtEquipment.setTag(eqa[EQAFields.UniqueID]);
        
        rlEquipment2.addView(txtEquipment);

        if(eqa[EQAFields.EquipmentStatus].equals("Temporarily Out Of Service")) {
        	ImageView imgOutOfService = new ImageView(this);
        	imgOutOfService.setId(_lastID++);
        	RelativeLayout.LayoutParams ImgLayout2 = new RelativeLayout.LayoutParams(Utility.DipToPx(r,40), Utility.DipToPx(r,40));
        	ImgLayout2.leftMargin = Utility.DipToPx(r,10);
        	imgOutOfService.setLayoutParams(ImgLayout2);
        	imgOutOfService.setImageDrawable(getResources().getDrawable(R.drawable.slashred)); 
        	rlEquipment2.addView(imgOutOfService);
        }

        TextView txtEquipmentStatusHeader = new TextView(this);
        txtEquipmentStatusHeader.setId(_lastID++);
        TextView txtEquipmentStatus = new TextView(this);
        txtEquipmentStatus.setId(_lastID++);
        TextView txtDateNeededHeader = new TextView(this);
        txtDateNeededHeader.setId(_lastID++);
        TextView txtDateNeeded = new TextView(this);
        txtDateNeeded.setId(_lastID++);

        TextView txtAcknowlegde = new TextView(this);
        txtAcknowlegde.setId(_lastID++);
        txtAcknowlegde.setText("Acknowledged:");
        rlEquipment.addView(txtAcknowlegde);
        txtAcknowlegde.setVisibility(View.INVISIBLE);

        txtEquipment.setText(eqa[EQAFields.EquipmentID] + " - " + eqa[EQAFields.EquipmentDescription]);
        // Green when MoveScheduled is "0", yellow for any other value; the text is black in both
        // cases.
        if(eqa[EQAFields.MoveScheduled].equals("0")) {
        	txtEquipment.setBackgroundColor(Color.GREEN);
        } else {
	        txtEquipment.setBackgroundColor(Color.YELLOW);
        }
        
    	lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.RIGHT_OF, txtAcknowlegde.getId());
    	lp.addRule(RelativeLayout.BELOW, rlEquipment2.getId());
    	lp.leftMargin = Utility.DipToPx(r,5);
    	txtDateNeeded.setLayoutParams(lp);
    	txtDateNeeded.setBackground(_editBoxBackgroundWhite);
    	txtDateNeeded.setTextColor(Color.BLACK);
    	rlEquipment.addView(txtDateNeeded);

    	Date dt = new Date();
    	String s = "";
    	try {
    		s = DateFormat.format("EEE, MMMM dd, yyyy hh:mm aa", dt).toString();
    		// Only a record with MoveScheduled "1" has its date parsed and reformatted. Otherwise
    		// the field shows the raw value.
    		if(eqa[EQAFields.MoveScheduled].equals("1")) {
	    		Date dtNeeded = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(eqa[EQAFields.ScheduledDate]); 
	    		eqa[EQAFields.ScheduledDate] = DateFormat.format("EEE, MMMM dd, yyyy hh:mm aa", dtNeeded).toString();
    		}
    		
    		txtDateNeeded.setText(eqa[EQAFields.ScheduledDate]);
    		
    	} catch(Exception exc) {
    		txtDateNeeded.setText(eqa[EQAFields.ScheduledDate]);
    	}
    	
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_BASELINE, txtDateNeeded.getId());
    	txtEquipmentStatusHeader.setLayoutParams(lp);
    	txtEquipmentStatusHeader.setText("Scheduled:");
    	rlEquipment.addView(txtEquipmentStatusHeader);

    	lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.RIGHT_OF, txtAcknowlegde.getId());
    	lp.addRule(RelativeLayout.BELOW, txtDateNeeded.getId());
    	lp.leftMargin = Utility.DipToPx(r,5);
    	lp.bottomMargin = Utility.DipToPx(r,10);
    	txtEquipmentStatus.setLayoutParams(lp);
    	txtEquipmentStatus.setTextColor(Color.BLACK);
    	txtEquipmentStatus.setBackground(_editBoxBackgroundWhite);
    	rlEquipment.addView(txtEquipmentStatus);

    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.ALIGN_BASELINE, txtEquipmentStatus.getId());
    	txtDateNeededHeader.setLayoutParams(lp);
    	rlEquipment.addView(txtDateNeededHeader);

    	// For "0" the value line shows when the equipment was made available; for "1" it shows the
    	// schedule date. Both cases hide the upper label and date field, so the value box moves up
    	// under the header line. Any other value leaves s as the current time and keeps both lines
    	// visible.
    	switch(eqa[EQAFields.MoveScheduled]) {
    	case "0":
    		txtDateNeededHeader.setText("Available:");
    		s = eqa[EQAFields.SetAvailableOn];
    		txtEquipmentStatusHeader.setVisibility(View.GONE);
    		txtDateNeeded.setVisibility(View.GONE);
    		break;
    	case "1":
    		txtDateNeededHeader.setText("Scheduled:");
    		s = eqa[EQAFields.ScheduledDate];
    		txtEquipmentStatusHeader.setVisibility(View.GONE);
    		txtDateNeeded.setVisibility(View.GONE);
    		break;
    	}
   	
		// The empty catch keeps s unchanged when it is already in display form, as the reformatted
		// schedule date is.
		try {
    		Date dtAck = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s); 
    		s = DateFormat.format("EEE, MMMM dd, yyyy hh:mm aa", dtAck).toString();
    	} catch(Exception exc) {
    	}
		
    	txtEquipmentStatus.setText(s);
  
    	//Separator
        RelativeLayout rlRowSeperatorForemanRow = new RelativeLayout(this);
    	rlRowSeperatorForemanRow.setId(_lastID++);
    	lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT, 
    			Utility.DipToPx(r,10));
    	lp.addRule(RelativeLayout.BELOW, txtEquipmentStatus.getId());
    	rlRowSeperatorForemanRow.setLayoutParams(lp);
        rlEquipment.addView(rlRowSeperatorForemanRow);

        TextView txtSeperatorForemanRow2 = new TextView(this);
        txtSeperatorForemanRow2.setId(_lastID++);
    	txtSeperatorForemanRow2.setBackgroundColor(Color.GREEN);
    	lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT,
    			Utility.DipToPx(r,1));
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	txtSeperatorForemanRow2.setLayoutParams(lp);
    	
    	rlRowSeperatorForemanRow.addView(txtSeperatorForemanRow2);
    }
    
    private void CreateAvailableEquipmentRows() {
    	try {
    		String[] fields = null;
    		TableRow row = null;
    		RelativeLayout rlRow = null;

    		if(_lstAvailableEquipment != null && _lstAvailableEquipment.size() > 0) {
	    	    for(String eqInfo : _lstAvailableEquipment) {
	    	    	fields = Utility.SplitString(eqInfo);
		    	    row = new TableRow(this);
		    	    _lstEquipmentAvailabilityRows.add(row);
		        	rlRow = new RelativeLayout(this);
		        	rlRow.setId(_lastID++);
		        	rlRow.setTag(fields[EQAFields.UniqueID]);
		        	row.addView(rlRow);
		    	    row.setTag(fields[EQAFields.UniqueID]);
		    	    CreateAvailableEquipmentRow(rlRow, fields);
	    	    }
    		} else {
    			row = new TableRow(this);
        		rlRow = new RelativeLayout(this);
        		row.addView(rlRow);
        		rlRow.setId(_lastID++);
        		Resources r = getResources();
        		TextView txtNoItems = new TextView(this);
        		txtNoItems.setId(_lastID++);
        		LayoutParams txtNoItemsLayout = new RelativeLayout.LayoutParams(Utility.DipToPx(r,200), LayoutParams.WRAP_CONTENT);
        	    txtNoItemsLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        	    txtNoItemsLayout.setMargins(0, 100, 0, 0);
        	    txtNoItems.setLayoutParams(txtNoItemsLayout);
        	    txtNoItems.setGravity(Gravity.CENTER);
        	    txtNoItems.setText("No Available Equipment");
        	    txtNoItems.setTextSize(25);
        	    rlRow.addView(txtNoItems);
        	    _lstEquipmentAvailabilityRows.add(row);
    		}
    	} catch(Exception e) {
	    	Utility.HandleException(ProjectEquipment.this, e, "loading available equipment", true);
    	}
    }
    
	/**
	 * Results from the legend screens are ignored. For any other request code, such as 100 or 200
	 * from the add screens, a result of -1 (RESULT_OK) starts a sync.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case (EQUIPMENT_LEGEND) : {
				break;
			}
		  	default: {
				switch (resultCode) {
					case -1: {
						Sync(false);
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Request codes for startActivityForResult. Only EQUIPMENT_LEGEND gets its own branch in
	 * onActivityResult.
	 */
	private final int ADD_EQUIPMENT_REQUEST = 100;
	private final int ADD_AVAILABLE_EQUIPMENT = 200;
	private final int EQUIPMENT_LEGEND = 300;
	/**
	 * Sync progress dialog. It is non-null while a sync runs, so overlapping Sync calls share one
	 * dialog.
	 */
	protected KeepInForegroundProgressDialog _pdCheckForUpdates = null;

	public void onClickCheckForUpdates(View view)
	{
		// Returns early whenever Utility.AllowClick refuses the click.
		if(!Utility.AllowClick()) {return;}
		Utility.Vibrate(this);   
		Utility.CheckVersion(ProjectEquipment.this);
		Sync(true);
	}
	
	/**
	 * Result of the last server check. The sync worker writes it and handlerCheckForUpdates reads
	 * it after the worker posts. A null value means the check returned nothing or threw.
	 */
	private String[] _checkForUpdatesNotifications = null;
	/**
	 * Runs the server exchange on a worker thread. CheckForUpdates(false, false, false) runs
	 * first. Only when it returns an array is other data transferred, and if anything was
	 * transferred CheckForUpdates runs again with its first flag true. The handler is always
	 * posted.
	 */
	private void Sync(final boolean showLoadingStatus) {
	    if(_pdCheckForUpdates == null) {
	 		_pdCheckForUpdates = KeepInForegroundProgressDialog.show(ProjectEquipment.this, "Updating...", "Synchronizing Data");
	    }
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					// Cleared first, so a failure below leaves it null and the handler skips the
					// refresh.
					_checkForUpdatesNotifications = null;
				    FMPDatabase db = new FMPDatabase(ProjectEquipment.this);
				    if((_checkForUpdatesNotifications = db.CheckForUpdates(false, false, false)) != null) {
				    	if(db.TransferOtherData().DataTransferred()) {
				    		db.CheckForUpdates(true, false, false);
				    	}
				    }
				} catch (Exception e) {
					Utility.HandleException(ProjectEquipment.this, e, "synchronizing with the server", true);
				} finally {
					handlerCheckForUpdates.sendEmptyMessage(0);
				}
			}

		}.start();
	}
	
	/**
	 * Only a non-null notifications array counts as a finished sync. Any messages are shown, the
	 * updates flag is cleared in memory and in company settings, the built tabs reload and the
	 * icon is reset. An empty array still refreshes but shows nothing. The dialog is dismissed in
	 * every case.
	 */
	private SafeHandler handlerCheckForUpdates = new SafeHandler(this){
	    @Override
	    public void handleMessage(Message msg){
			try {
			    if(_checkForUpdatesNotifications != null) {
			    	if(_checkForUpdatesNotifications.length > 0) {
			    		Utility.ShowError(Parent(), "Check for Updates", _checkForUpdatesNotifications, false);
			    	}
			    	_updatesAvailable = false;
			        SharedPreferences prefs = Utility.CompanySettings(Parent());
					SharedPreferences.Editor ed = prefs.edit();
					ed.putBoolean("UpdatesAvailable", _updatesAvailable);
					ed.apply();
					RefreshData();
					SetCheckForUpdatesIcon();
			    }
			} catch (Exception e) {
				Utility.HandleException(Parent(), e, "checking for updates", true);
			} finally {
			    if(_pdCheckForUpdates != null) {
			    	_pdCheckForUpdates.dismiss();
			    	_pdCheckForUpdates = null;
			    }
			}
	    }
	};
	
	/**
	 * True when local or server data is waiting. SetCheckForUpdatesIcon reads it, and it is saved
	 * under "UpdatesAvailable" in company settings.
	 */
	private boolean _updatesAvailable = false;
	/**
	 * Called on the Timer thread. Pending local data is checked directly in the database. Only
	 * when there is none and the flag is false is the server asked, on a separate thread. The
	 * posted code is 1 if the flag was already set before this check, and 0 otherwise.
	 */
	private void CheckIfSyncNeeded() {
		final boolean showLoadingStatus = _updatesAvailable;
		FMPDatabase db = new FMPDatabase(ProjectEquipment.this);
		// The || short-circuits: once the flag is true, no database checks run and each tick
		// simply re-posts.
		if(_updatesAvailable || db.CheckForDataToTransferDispatch() || db.CheckForDataToTransferHaul() 
				|| db.CheckForDataToTransferDispatchEquipmentRequests() || db.CheckForDataToTransferContacts()) {
			_updatesAvailable = true;
			// Example: on the first tick with pending local data, the flag was false, so the code
			// is 0 and the handler shows the toast. On the next tick the flag is already true, the
			// code is 1 and the toast does not repeat.
			handlerCheckIfSyncNeeded.sendEmptyMessage(showLoadingStatus ? 1 : 0);
		} else {
			new Thread() {
				public void run() {
					try {
						Looper.prepare();
					    WebServices wmd = new WebServices(ProjectEquipment.this);
					    _updatesAvailable = wmd.CheckForAvailableUpdates();
					} catch (Exception e) {
						// If the server check throws, the flag keeps its previous value and the
						// handler is still posted.
						Utility.HandleException(ProjectEquipment.this, e, "", false);
					} finally {
						handlerCheckIfSyncNeeded.sendEmptyMessage(showLoadingStatus ? 1 : 0);
					}
				}
			}.start();

		}
	}
	
	/**
	 * Shows "Ready to Sync data." only for code 0 with the flag now set, so it appears on the tick
	 * where the flag turns on. It always saves the flag and refreshes the icon.
	 */
	private SafeHandler handlerCheckIfSyncNeeded = new SafeHandler(this){
	    @Override
	    public void handleMessage(Message msg){
		    if(msg.what == 0) {
				if(_updatesAvailable) {
					Utility.Vibrate(ProjectEquipment.this);
					Toast.makeText(Parent(), "Ready to Sync data.", Toast.LENGTH_LONG).show();
				}
		    }
	        SharedPreferences prefs = Utility.CompanySettings(Parent());
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("UpdatesAvailable", _updatesAvailable);
			ed.apply();

			SetCheckForUpdatesIcon();
	    }
	};

	/**
	 * Index of the visible tab, set by the pager listener; it stays 0 until the user changes page.
	 */
	int tabSelectedIndex = 0;
	//Sets the icon of the Check for Updates button
	//  using _updatesAvailable
	private void SetCheckForUpdatesIcon() {
		Button btnCheckForUpdates = (Button) findViewById(R.id.btnCheckForUpdates);
		Drawable refresh = getResources().getDrawable(R.drawable.refresh40);
		if(_updatesAvailable) {
			refresh = getResources().getDrawable(R.drawable.refreshred40);
		}
		// setCompoundDrawables uses the drawable's own bounds, so they are set to the dip50
		// dimension first; without bounds the icon would be drawn with no size.
		refresh.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dip50), (int) getResources().getDimension(R.dimen.dip50));
		btnCheckForUpdates.setCompoundDrawables(refresh, null, null, null);
	}

	
	public void onClickBack(View view)
    {
		if(!Utility.AllowClick()) {return;}
        Utility.Vibrate(this);
        finish();
    }
 
	/**
	 * Blocked in the demo and blocked without a dispatch licence, each with its own message.
	 * Otherwise it opens NewEquipmentRequest, and an OK result starts a sync through
	 * onActivityResult.
	 */
	public void onClickAddEquipmentRequest(View view) {
		if(_demoVersion) {
			Utility.ShowError(ProjectEquipment.this, "Equipment requests not enabled", 
					"Equipment requests are not enabled in the demo version of this application.  Please contact Acme " +
							"Software Sales for licensing information.", false);
			return;
		}
		if(!_hasDispatch) {
			Utility.ShowError(ProjectEquipment.this, "Equipment requests not enabled", 
					"Your company does not have a license for FMP Dispatch.  Please contact Acme " +
							"Software Sales for licensing information.", false);
			return;
		}
    	Intent intent = new Intent(this, NewEquipmentRequest.class);
    	startActivityForResult(intent, ADD_EQUIPMENT_REQUEST);
	}
	
	/**
	 * Same gates as adding a request. It opens SelectAvailableEquipment under code 200, whose OK
	 * result also starts a sync.
	 */
	public void onClickAddAvailableEquipment(View view) {
		if(_demoVersion) {
			Utility.ShowError(ProjectEquipment.this, "Available Equipment not enabled", 
					"Available Equipment is not enabled in the demo version of this application.  Please contact Acme " +
							"Software Sales for licensing information.", false);
			return;
		}
		if(!_hasDispatch) {
			Utility.ShowError(ProjectEquipment.this, "Equipment requests not enabled", 
					"Your company does not have a license for FMP Dispatch.  Please contact Acme " +
							"Software Sales for licensing information.", false);
			return;
		}
		Intent intent = new Intent(this, SelectAvailableEquipment.class);
		startActivityForResult(intent, ADD_AVAILABLE_EQUIPMENT);
	}
	
	/**
	 * Tab 1 (requests) opens the request legend and every other tab opens the equipment legend.
	 * The code 300 result is ignored.
	 */
	public void onClickButtonMenu(View view) {
		Intent intent;
		if(tabSelectedIndex == 1) {
			intent = new Intent(this, EquipmentRequestLegend.class);
		} else {
			intent = new Intent(this, EquipmentLegend.class);
		}
		startActivityForResult(intent, EQUIPMENT_LEGEND);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.legend, menu);
	    // Kept after inflating; the options handler matches the item by its ID rather than through
	    // this field.
	    mnuLegend = menu.findItem(R.id.action_legend);
	    return true;
	}
	
	/**
	 * Makes the same legend choice as onClickButtonMenu. Other items return false so the platform
	 * handles them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	  int itemId = menuItem.getItemId();
	  if (itemId == R.id.action_legend) {
		Intent intent;
		if(tabSelectedIndex == 1) {
			intent = new Intent(this, EquipmentRequestLegend.class);
		} else {
			intent = new Intent(this, EquipmentLegend.class);
		}
		startActivityForResult(intent, EQUIPMENT_LEGEND);
	    return true;
	  } else {
	    return false;
	  }
	}
}
