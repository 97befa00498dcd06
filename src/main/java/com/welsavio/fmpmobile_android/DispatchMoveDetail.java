/*
 * Shows one equipment move from the local database and lets the user advance it, reset it to
 * scheduled, open a map search for either address or dial either phone. RefreshData reads the move
 * on a worker thread into _moveInfo and _scheduledDate, then messages handler, which binds the
 * views on the UI thread and dismisses the loading dialog. A status change is written to
 * FMPDatabase and then Sync runs on a worker thread and messages handlerCheckForUpdates. That
 * handler either finishes the activity or calls RefreshData again. _moveInfo is read by index:
 * 0–11 are names, addresses and phones, 12 the date, 13 the status, 14 notes and 17 the rental
 * flag.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DispatchMoveDetail extends Activity {
	
	/**
	 * Stays null until a load succeeds, and again whenever the database returns no row. It is
	 * written by the worker thread and read by both handlers and by the click methods.
	 */
	private String[] _moveInfo=null;
	private boolean _demoVersion=false;
	String _uniqueID;
	/**
	 * Holds midnight of the scheduled day, so the overdue check compares days only.
	 */
	Date _scheduledDate;
	Drawable _editBoxBackgroundWhite;
	/**
	 * Loaded from the same resource as the white background; the colour filter below is the only
	 * difference. MULTIPLY with opaque yellow turns the white areas yellow.
	 */
	Drawable _editBoxBackgroundYellow;
	ProgressDialog _pd=null;
	/**
	 * Kept apart from _pd so the sync dialog and the load dialog are tracked separately. Each
	 * field is set back to null on dismiss, so the show guards create at most one dialog of each
	 * kind.
	 */
	protected KeepInForegroundProgressDialog _pdCheckForUpdates=null;
	/**
	 * Filled by the Sync worker and read by handlerCheckForUpdates. Null tells the handler to skip
	 * its follow-up work.
	 */
	private String[] _checkForUpdatesNotifications=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set the title bar of this activity
		SharedPreferences settings = Utility.GlobalSettings(this);
		android.app.ActionBar actionBar =getActionBar();
		actionBar.setTitle(settings.getString("CustomerName", "FMP Mobile"));
		
		_demoVersion=settings.getBoolean("DemoVersion", false);

		Bundle extras = getIntent().getExtras();   
		// The launching Intent must carry a "uniqueID" string extra; every database call here is
		// keyed by it.
		_uniqueID=extras.getString("uniqueID").toString();

		_editBoxBackgroundWhite=getResources().getDrawable(android.R.drawable.editbox_background);
		_editBoxBackgroundYellow=getResources().getDrawable(android.R.drawable.editbox_background);
		_editBoxBackgroundYellow.setColorFilter(0xFFFFFF00,PorterDuff.Mode.MULTIPLY);

		//Set the currently selected contentView 
		setContentView(R.layout.dispatchmovedetail);
		
		// Runs after setContentView because the handler looks up views in this layout when the
		// load finishes.
		RefreshData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps either dialog from outliving the activity's window.
		if (_pd!=null) {
			_pd.dismiss();
			_pd=null;
		}
		if (_pdCheckForUpdates!=null) {
			_pdCheckForUpdates.dismiss();
			_pdCheckForUpdates=null;
		}
	}
	
	private void RefreshData()
	{
		// Reuses an open dialog. It is null again after each load finishes, so every reload after
		// a sync shows a fresh one.
		if (_pd==null)
		{
			_pd = ProgressDialog.show(this, "Loading..", "Loading Move Detail", true, false);
		}
		
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				try {
					//Load the move detail from the local database
					FMPDatabase fmpDatabase = new FMPDatabase(DispatchMoveDetail.this);
					_moveInfo=fmpDatabase.PopulateEquipmentMoveDetail(_uniqueID);
					if (_moveInfo!=null)
					{
						// The stored value is in yyyy-MM-dd HH:mm:ss form. Element 12 is replaced
						// by the long display text, then the date is formatted back to yyyy-MM-dd
						// and reparsed, which drops the time of day.
						_scheduledDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse (_moveInfo[12]);
						_moveInfo[12]=DateFormat.format("EEEE, MMMM dd, yyyy hh:mm aa", _scheduledDate).toString();
						_scheduledDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse (DateFormat.format("yyyy-MM-dd", _scheduledDate).toString());
					}
					else
					{
						// _moveInfo stays null on this path, so the handler only dismisses the
						// dialog.
						Toast.makeText(DispatchMoveDetail.this,"Move Info Missing", Toast.LENGTH_LONG).show();
						DispatchMoveDetail.this.finish();
					}
				}
				catch (Exception ex)
				{
					// Parse and database errors land here; the finally block still messages the
					// handler.
					Utility.HandleException(DispatchMoveDetail.this, ex, "loading dispatch move detail data", true);
				}
				finally
				{
					//This code will always run
					handler.sendEmptyMessage(0);
				}
			}}); 
		thread.start();  
	}
	
	//Define the Handler that receives messages from the thread and update the progress
	private SafeHandler handler = new SafeHandler(this) {
		// Runs on the UI thread after each load. It returns early when _moveInfo is null.
		public void handleMessage(Message msg) {
			if (_moveInfo==null)
			{
				if (_pd!=null)
				{
					_pd.dismiss();
					_pd=null;
				}
				return;
			}
			
			RelativeLayout rlHeader=(RelativeLayout) Parent().findViewById(R.id.rlHeader);
			// Green is the default for the pick-up and drop-off statuses; only status "0"
			// overrides it.
			rlHeader.setBackgroundColor(0xFF127312); //Green
			
			TextView txtEquipment=(TextView) Parent().findViewById(R.id.txtEquipment);
			txtEquipment.setTextColor(0xFFFFFFFF); 
			
			Button btnAction=(Button)Parent().findViewById(R.id.btnAction);
			// Any status other than "0", "1" or "2" keeps the button text from the layout and the
			// green header.
			if (_moveInfo[13].equals("0")) //Schedule
			{
				rlHeader.setBackgroundColor(0xFFFFFF00); //Yellow
				txtEquipment.setTextColor(0xFF000000); //Black
				btnAction.setText("Acknowledge");
			}
			else if (_moveInfo[13].equals("1")) //Pick Up
				btnAction.setText("Pick Up");
			else if (_moveInfo[13].equals("2")) //Drop Off
				btnAction.setText("Drop Off");
			
			// Reset to scheduled is offered only once the move is past status "0".
			if (!_moveInfo[13].equals("0"))
			{
				btnAction.setOnLongClickListener(new View.OnLongClickListener() {
			        @Override
			        public boolean onLongClick(View v) {
			        	if (_demoVersion)
			        	{
			        		Utility.ShowError(DispatchMoveDetail.this, "Move Status Toggle not enabled", "Move Status Toggle is not enabled in the" +
		        				" demo version of this application.  Please contact Northwind Software Sales for licensing information.",false);
			        		// Returning false leaves the long press unconsumed.
			        		return false;
			        	}
			        	else
			        	{
			        		Utility.ShowAlert(DispatchMoveDetail.this, "Reset Move Status?", 
									"Do you want to reset this move back to scheduled?", "Yes","No", 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which){ 
											// Uses the same click throttle as the buttons.
											if(!Utility.AllowClick()) return;
											Utility.Vibrate(DispatchMoveDetail.this);
											
											//Reset the move status locally
											FMPDatabase fmpDatabase = new FMPDatabase(DispatchMoveDetail.this);
											fmpDatabase.ResetMoveStatus(_uniqueID);
											
											// The local copy is updated too, because
											// handlerCheckForUpdates reads element 13. With "0" it
											// reloads the screen instead of finishing.
											_moveInfo[13]="0";

											//Sync with the server
											Sync();
										} }, 
									null);
			        		return true;
			        	}
			        }
		        });
			}
			
			// The first lookup is the equipment header, despite the variable's name. Elements 0
			// and 1 are joined with " ~ ".
			TextView txtFromProject=(TextView) Parent().findViewById(R.id.txtEquipment);
			txtFromProject.setText(_moveInfo[0]+" ~ "+_moveInfo[1]);
			
			txtFromProject=(TextView) Parent().findViewById(R.id.txtFromProject);
			txtFromProject.setText(_moveInfo[2]+" ~ "+_moveInfo[3]);
			
			txtFromProject=(TextView) Parent().findViewById(R.id.txtFromAddress);
			txtFromProject.setText(_moveInfo[4]);

			txtFromProject=(TextView) Parent().findViewById(R.id.txtFromCityStateZip);
			txtFromProject.setText(_moveInfo[5]);
			
			TextView txtFromPhone=(TextView) Parent().findViewById(R.id.txtFromPhone);
			txtFromPhone.setText(_moveInfo[6]);
	        Button btnCallFromProject=(Button)findViewById(R.id.btnCallFromProject);
			// INVISIBLE hides the call button but keeps its space, so the layout does not shift
			// when the phone fails validation.
			if (!Utility.ValidatePhoneNumber(txtFromPhone.getText().toString()))
			{
				btnCallFromProject.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnCallFromProject.setVisibility(View.VISIBLE);
			}

			TextView txtToProject=(TextView) Parent().findViewById(R.id.txtToProject);
			txtToProject.setText(_moveInfo[7]+" ~ "+_moveInfo[8]);
			
			txtToProject=(TextView) Parent().findViewById(R.id.txtToAddress);
			txtToProject.setText(_moveInfo[9]);
			
			txtToProject=(TextView) Parent().findViewById(R.id.txtToCityStateZip);
			txtToProject.setText(_moveInfo[10]);
			
			TextView txtToPhone=(TextView) Parent().findViewById(R.id.txtToPhone);
			txtToPhone.setText(_moveInfo[11]);
	        Button btnCallToProject=(Button)findViewById(R.id.btnCallToProject);
			if (!Utility.ValidatePhoneNumber(txtToPhone.getText().toString()))
			{
				btnCallToProject.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnCallToProject.setVisibility(View.VISIBLE);
			}
						
			//Bind the date scheduled (it was already reformatted earlier)
			TextView txtDate=(TextView) Parent().findViewById(R.id.txtDate);
			txtDate.setText(_moveInfo[12]);
			
			//Compare the date to today's date without the time portion
			Date today=new Date();
			try {
				// Today is truncated the same way as _scheduledDate. A move scheduled for today
				// compares equal (0) and stays white. One scheduled yesterday compares below zero
				// and gets the yellow background. If the parse fails, today keeps its time of day.
				today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse (DateFormat.format("yyyy-MM-dd", today).toString());
			}catch (Exception ex) {}
			if (_scheduledDate.compareTo(today)<0)
				txtDate.setBackground(_editBoxBackgroundYellow);
			else
				txtDate.setBackground(_editBoxBackgroundWhite);
			
			//Bind the equipment rental notes if any
			TextView txtNotes=(TextView) Parent().findViewById(R.id.txtNotes);
			// An empty notes string hides both the label and the text.
			if (_moveInfo[14].equals(""))
			{
				TextView lblNotes=(TextView) Parent().findViewById(R.id.lblNotes);
				lblNotes.setVisibility(View.GONE);			
				txtNotes.setVisibility(View.GONE);
			}
			else
			{
				TextView lblNotes=(TextView) Parent().findViewById(R.id.lblNotes);
				lblNotes.setVisibility(View.VISIBLE);
				txtNotes.setVisibility(View.VISIBLE);
				txtNotes.setText(_moveInfo[14]);
			}
			
			// Rental flag "0" hides the rental label and the red circle; any other value leaves
			// them as the layout defines.
			if (_moveInfo[17].equals("0"))
			{
				TextView txtRental=(TextView) Parent().findViewById(R.id.txtRental);
				txtRental.setVisibility(View.GONE);			
				ImageView imgCircle=(ImageView) Parent().findViewById(R.id.imgRedCircle);
				imgCircle.setVisibility(View.GONE);
			}

			// Dismissed only after every view is bound.
			if (_pd!=null)
			{
				_pd.dismiss();
				_pd=null;
			}
		}
    };
	
	/**
	 * IncrementMoveStatus changes only the database; _moveInfo[13] keeps the old value until the
	 * reload. For example, status "1" (pick up) is incremented and synced. The handler then sees
	 * "1" and reloads, which shows Drop Off. From "2" it finishes instead.
	 */
	public void onClickAction(View v) 
	{
		//Reinforce that button was clicked
		if(!Utility.AllowClick()) return;
		Utility.Vibrate(this);

		if (_demoVersion)
    	{
    		Utility.ShowError(DispatchMoveDetail.this, "Move Status Toggle not enabled", "Move Status Toggle is not enabled in the" +
				" demo version of this application.  Please contact Northwind Software Sales for licensing information.",false);
    		return;
    	}
		
		//Increment the move status locally
		FMPDatabase fmpDatabase = new FMPDatabase(DispatchMoveDetail.this);
		fmpDatabase.IncrementMoveStatus(_uniqueID);
		
		//Warn user if user has new version of the app available to them
		Utility.CheckVersion(this);
		
		//Sync with the server
		Sync();
	}
	
	public void onClickNavigateFromAddress(View v) 
	{
		if(!Utility.AllowClick()) return;
		Utility.Vibrate(this);
		
		// Street and city/state/zip are joined with a space to form the map search text.
		NavigateTo(_moveInfo[4]+" "+_moveInfo[5]);
	}
	
	public void onClickCallFromProject(View v) 
	{
		if(!Utility.AllowClick()) return;
		Utility.Vibrate(this);
		
		CallProject(_moveInfo[6]);
	}
	
	public void onClickNavigateToAddress(View v) 
	{
		if(!Utility.AllowClick()) return;
		Utility.Vibrate(this);
		
		NavigateTo(_moveInfo[9]+" "+_moveInfo[10]);
	}
	
	public void onClickCallToProject(View v) 
	{
		if(!Utility.AllowClick()) return;
		Utility.Vibrate(this);
		
		CallProject(_moveInfo[11]);
	}
    
	private void NavigateTo(String Address)
	{
		// A geo URI with 0,0 and a q parameter asks for a search by text rather than by
		// coordinates. Uri.encode escapes spaces and commas in the address.
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
	    		   Uri.parse("geo:0,0?q="+Uri.encode(Address))));
	}
	
	private void CallProject(String PhoneNumber)
	{
		try
		{
		    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in. Any
		    // exception from startActivity is swallowed.
		    Intent callIntent = new Intent(android.content.Intent.ACTION_VIEW);
		    callIntent.setData(Uri.parse("tel:"+PhoneNumber));
		    startActivity(callIntent);
		}
		catch (Exception ex) { }
	}
	
	/*****************************************  These routines are used for additional synchronization *****************************************/
	
	private void Sync()
	{
		// The dialog is shown on the UI thread before the worker starts and is dismissed by
		// handlerCheckForUpdates.
		if (_pdCheckForUpdates==null)
		{
			_pdCheckForUpdates = KeepInForegroundProgressDialog.show(this, "Updating...", "Synchronizing Data");
		}
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try
				{
					Looper.prepare(); //For Preparing Message Pool for the child Thread

					//Check for updates
					FMPDatabase fmpDatabase = new FMPDatabase(DispatchMoveDetail.this);
					// Cleared first so that a failed or empty check leaves null, and the handler
					// then skips the reload.
					_checkForUpdatesNotifications = null;
					_checkForUpdatesNotifications=fmpDatabase.CheckForUpdates(false, false, false);
					
					// The return still runs the finally block, so the handler is messaged on every
					// path.
					if (_checkForUpdatesNotifications==null) return;
					
					//Transfer other data and check for updates again if anything was transferred
					if (fmpDatabase.TransferOtherData().DataTransferred())
						fmpDatabase.CheckForUpdates(true, false, false);
				}
				catch (Exception ex)
				{
					Utility.HandleException(DispatchMoveDetail.this, ex, "synchronizing with the server", true);
				}
				finally
				{
					//This code will always run
					handlerCheckForUpdates.sendEmptyMessage(0);
				}
			}}); 
			thread.start();  
	}
	
    //Define the Handler that receives messages from the thread and update the progress
	private SafeHandler handlerCheckForUpdates = new SafeHandler(this) {
	    public void handleMessage(Message msg) {
	    	try
	        {
	        	// A null result skips the reload or finish; the finally block below still closes
	        	// the dialog.
	        	if (_checkForUpdatesNotifications==null) return;
	        	
	        	// An empty array means there are no notices, but the flag reset and the reload
	        	// still happen.
	        	if (_checkForUpdatesNotifications.length>0)
	        		Utility.ShowError(Parent(), "Check for Updates", _checkForUpdatesNotifications, false);
				
	    		SharedPreferences settings = Utility.CompanySettings(Parent());
				SharedPreferences.Editor editor = settings.edit();
				// Clears the updates-available flag once the check has completed.
				editor.putBoolean("UpdatesAvailable",false);
				editor.apply();
				
				// Element 13 still holds the status from before the increment. The old "2" means
				// the drop-off was just recorded, so the screen closes.
				if (_moveInfo[13].equals("2")) //Drop Off
				{
					//Close this screen
					DispatchMoveDetail.this.finish();
				}
				else
				{
					//Reload this detail for the next step in the move
					RefreshData();
				}
	        }
	        catch (Exception ex)
	        {
	        	Utility.HandleException(DispatchMoveDetail.this, ex, "checking for updates", true);
	        }
	        finally
	        {
	        	// Runs after the early return and after exceptions alike, so the sync dialog is
	        	// always released.
	        	if (_pdCheckForUpdates!=null)
				{
					_pdCheckForUpdates.dismiss();
					_pdCheckForUpdates=null;
				}
	        }
	    }
	};
	
	/**
	 * Same throttle and vibration as the other buttons, then returns to the previous screen.
	 */
	public void onClickBack(View v) 
	{
		if(!Utility.AllowClick()) return;
		Utility.Vibrate(this);
		
		finish();
	}
}
