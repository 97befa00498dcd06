/*
 * Shows the scheduled material moves for the employee id stored in settings as a scrolling list of
 * cards, and lets the user start, pick up, drop off and undo each move while a GPS listener holds
 * the id of the current move. onCreate reads settings, shows a one-time location notice when
 * needed, and then starts location updates. onResume rebuilds every card from the local database
 * with DrawHaul and starts a timer that asks, locally and then from the server, whether a sync is
 * due. Most actions write to the local database and then call Sync, whose worker thread hands back
 * to a handler that redraws the cards, refreshes the sync icon and closes the progress dialog. The
 * _updatesAvailable flag is shared by the timer, worker threads and handlers, and it is kept in
 * company settings under UpdatesAvailable.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.welsavio.fmpmobile_android.FMPDatabase.MaterialMoveDetail;
import com.welsavio.fmpmobile_android.FMPDatabase.ScheduledMaterialMove;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every card is rebuilt from the database by each DrawHaul call, so the views hold no state that
 * has to survive a redraw; the fields below carry what outlives one: the view id counter, the sync
 * flag and dialog, the location objects and the timer.
 */
public class Haul extends Activity {

    /**
     * Next id to give a created view. Every view in a card takes one with _ID++, and the counter
     * is never reset, so ids keep rising across redraws and no id is handed out twice while this
     * activity lives. RelativeLayout rules point at siblings by these ids, so each view must get
     * its id before a rule names it.
     */
    private int _ID = 0;
    /**
     * Read from global settings in onCreate; false when the key is missing.
     */
    private boolean _demoVersion;
    /**
     * Employee id read from the EmployeeID setting, or an empty string when it is missing. It is
     * passed to every move query, to StartMaterialMove and to the location listener.
     */
    private String _foremanID = "";

    /**
     * Non-null only while the sync progress dialog is showing. Sync reuses a dialog that is
     * already showing instead of opening a second one, and the sync handler dismisses it and sets
     * this back to null.
     */
    protected ProgressDialog _pdCheckForUpdates = null;
    /**
     * Result of the last sync, written by Sync's worker thread and read by handlerCheckForUpdates.
     * It is set to null at the start of each run, so a run that throws leaves it null and the
     * handler then skips resetting the flag and redrawing.
     */
    private String[] _checkForUpdatesNotifications = null;
    /**
     * Cached "a sync is due" flag. It is loaded in onCreate, set to true by CheckIfSyncNeeded or
     * by the server check, and cleared after a sync that returns notifications. It picks the sync
     * icon image and the "Ready to Sync" toast.
     */
    private boolean _updatesAvailable = false;

    /**
     * Both are replaced on every StartLocationService call. DrawHaul, the card click handlers and
     * onActivityResult write the current move id into the listener, and onDestroy unregisters it.
     */
    private LocationManager locationManager;
    private MyLocationListener locationListener;
    /**
     * False until the first permission result for request code 1000 arrives. After that, any
     * further result for that code opens the settings dialog instead of retrying.
     */
    private boolean _permissionCheck = false;

    /**
     * Non-null only between onResume and onPause, while the periodic sync check is scheduled.
     */
    private Timer _timer = null;

    /**
     * onCreate loads the settings this screen needs, shows the layout, and then either asks once
     * for consent to background location or starts location updates at once.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Get global settings.
        final SharedPreferences GlobalSettings = Utility.GlobalSettings(this);

        // The title comes from the CustomerName setting and falls back to a fixed app name when it
        // is not set.
        getActionBar().setTitle(GlobalSettings.getString("CustomerName", "FMP Mobile"));

        // Get various info for later use.
        _demoVersion = GlobalSettings.getBoolean("DemoVersion", false);
        // An empty id is still used for the database queries; nothing here stops the screen when
        // no employee id is stored.
        _foremanID = GlobalSettings.getString("EmployeeID", "");

        // Get whether there are updates available.
        _updatesAvailable = Utility.CompanySettings(this).getBoolean("UpdatesAvailable", false);

        // Display the screen.
        setContentView(R.layout.haul);

        // The key turns true once the notice is accepted, so its default of false means the notice
        // has not been accepted yet and the dialog is shown. When it is already true, updates
        // start without asking.
        if (!GlobalSettings.getBoolean("isFirstTimeHaul", false)) {
            // The dialog cannot be cancelled, so one of its two buttons must be pressed. Okay
            // stores the acceptance and starts location updates; Cancel closes the screen without
            // registering anything.
            new AlertDialog.Builder(this)
                    .setTitle("FMP Haul - Location Data")
                    .setMessage("FMP Haul collects location data in the background for tracking of haul information, even when the app is closed or not in use."
                            + "\n\nThis information is only collected in the Haul area of the app, and is used to give location data to the Dispatcher to better track information regarding current and future hauls.")
                    .setPositiveButton("Okay",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Thread() {public void run() {
                                // This body runs on a new worker thread, so it prepares its own
                                // looper. Start registers the location listener on the main
                                // looper, which runs, unlike this one.
                                Looper.prepare();

                                // The acceptance is stored before Start runs, so the notice is not
                                // shown again on the next visit even if the permission request
                                // that follows is refused. apply writes to disk in the background.
                                SharedPreferences.Editor editor = GlobalSettings.edit();
                                editor.putBoolean("isFirstTimeHaul", true);
                                editor.apply();

                                Start();
                            }}.start();
                        }
                    }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new Thread() {public void run() {
                        // Nothing was registered on this path, so closing the screen leaves no
                        // location listener behind; onDestroy finds both location fields null.
                        finish();
                    }}.start();
                }
            }).setCancelable(false)
                    .show();
        }
        else {
            // The notice was accepted on an earlier visit, so updates start here on the main
            // thread during onCreate.
            Start();
        }
    }

    //region Start Location Manager

    protected void Start() {
        // Start is the single entry point both onCreate paths use; it only hands over to
        // StartLocationService.
        StartLocationService();
    }

    /**
     * Makes a new manager and listener on every call, so a retry after a permission result
     * replaces a listener that was never registered. GPS fixes are then requested at most every
     * 30000 ms (30 s) with a minimum distance of 0, so a fix arrives even when the device has not
     * moved. The listener is bound to the main looper, whichever thread calls this.
     */
    protected void StartLocationService() {
        // Location
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The listener gets the employee id now. The current move id is written into it later, by
        // DrawHaul and the click handlers, not here.
        locationListener = new MyLocationListener(this, _foremanID);

        // Updates are requested as long as any one of the three location permissions is granted.
        // The request is made only when all three are missing, and the method then returns without
        // registering; a later permission callback runs this method again.
        try {
            // Check permissions.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Request permissions.
                Utility.RequestPermissions(this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        });
                // Returning here leaves the new listener unregistered. Location updates begin only
                // when onRequestPermissionsResult runs this method again and a permission is held
                // by then.
                return;
            }
        }
        catch (Exception e) {
            // A failure while checking permissions is only logged. No updates are requested, and
            // the screen still works without location fixes.
            Log.d(this.toString(), "StartLocationService Exception: " + e.getMessage());
            return;
        }

        // Initialize location listener.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 0, locationListener, Looper.getMainLooper());
        }
        catch (SecurityException e) {
            // requestLocationUpdates throws SecurityException when location permission is not held
            // at the moment of the call. It is logged and the screen continues without fixes.
            Log.d(this.toString(), "StartLocationService Exception: " + e.getMessage());
        }
    }

    // Handler for permissions callback.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only request code 1000 is handled; results for any other code are ignored.
        if( requestCode == 1000 )
        {
            // The first result for this code sets the flag and, when the grant test passes, calls
            // StartLocationService again so the listener can be registered now. Every later result
            // for the code goes to the dialog branch instead.
            if( !_permissionCheck ) {
                _permissionCheck = true;
                if( !Arrays.asList( new int[][]{grantResults} ).contains( PackageManager.PERMISSION_DENIED ) )
                    StartLocationService();
            }
            else {
                // This dialog cannot be cancelled. View Settings opens the app's system details
                // page and then closes this screen; Ignore leaves the screen open with no location
                // updates.
                new AlertDialog.Builder(this)
                    .setTitle("Enable Location Permissions")
                    .setMessage("For proper use of FMP Haul, location permissions are required.")
                    .setPositiveButton("View Settings",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Thread() {public void run() {
                                try {
                                    // The package URI makes the system open this app's details
                                    // page, where its permissions can be changed. Any exception
                                    // from starting that page is dropped, and finally still closes
                                    // the screen.
                                    Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:com.welsavio.fmpmobile_android" ) );
                                    startActivity(intent);
                                }
                                catch( Exception ignored ) {}
                                finally {
                                    finish();
                                }
                            }}.start();
                        }
                    }).setNegativeButton("Ignore",null)
                    .setCancelable(false)
                    .show();
            }
        }
    }


    //endregion

    //region BG Worker

    @Override
    protected void onResume() {
        super.onResume();

        // The cards are redrawn on every resume so that rows written by HaulDetail, the keypad
        // screen or a finished sync appear. The framework calls onActivityResult before onResume,
        // so this redraw also follows any database write made there.
        DrawHaul();

        // The null check keeps a second timer from starting if onResume runs again before onPause
        // has cleared the field.
        if (_timer == null) {
            _timer = new Timer();
            // The first check runs after 1000 ms and then every 60000 ms (one minute). TimerTask
            // bodies run on the Timer's own background thread, so CheckIfSyncNeeded's local
            // database checks run off the main thread on this path.
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CheckIfSyncNeeded();
                }
            }, 1000, 60000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A cancelled java.util.Timer cannot be scheduled again, so the field is set to null.
        // onResume then creates a fresh Timer, and the checks stop while the screen is paused.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If onPause has already cleared the field, the null check skips this; otherwise the timer
        // is stopped here so no check runs after destruction.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

        // Both fields stay null when the location notice was cancelled and Start never ran.
        // Otherwise the listener registered on the main looper is removed so it stops getting
        // fixes after the screen is gone.
        if (locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
    }

    //endregion

    private final SafeHandler handlerCheckIfSyncNeeded = new SafeHandler(this) {
        // Gets the result of CheckIfSyncNeeded from the timer or worker thread. Toasts, vibration
        // and the icon change all happen in handleMessage instead of on those threads. msg.what
        // holds the flag as it was before the check: 0 for false, 1 for true.
        @Override
        public void handleMessage(Message msg) {
            // The toast fires only when the flag went from false to true during this check. If it
            // was false (what is 0) and local data or the server now says a sync is due, the user
            // is told; if it was already true (what is 1), the toast is not repeated every minute.
            if (msg.what == 0 && _updatesAvailable) {
                Utility.Vibrate(Haul.this);
                Toast.makeText(Parent(), "Ready to Sync data.", Toast.LENGTH_LONG).show();
            }

            // Store if there are updates available.
            SharedPreferences.Editor editor = Utility.CompanySettings(Parent()).edit();
            editor.putBoolean("UpdatesAvailable", _updatesAvailable);
            editor.apply();

            // Set the icon.
            SetCheckForUpdatesIcon();
        }
    };

    /**
     * Decides whether a sync is due, then reports to handlerCheckIfSyncNeeded. It is called from
     * the timer thread every minute and from onActivityResult on the main thread. The local checks
     * run on the calling thread, and only the server check gets its own thread.
     */
    private void CheckIfSyncNeeded() {
        // The value is taken before any check changes the flag and becomes the message's what, so
        // the handler can tell a new "sync due" from one it already knew about.
        final int updatesAvailable = _updatesAvailable ? 1 : 0;
        FMPDatabase db = new FMPDatabase(this);

        // Skip the server check if updates are already known or there is local data to transfer.
        if( _updatesAvailable ||
            db.CheckForDataToTransferDispatch() ||
            db.CheckForDataToTransferHaul() ||
            db.CheckForDataToTransferDispatchEquipmentRequests() ||
            db.CheckForDataToTransferContacts() )
        {
            // Example: the flag was false and CheckForDataToTransferHaul returns true. The flag
            // becomes true, the message carries 0, and the handler vibrates, shows the toast and
            // turns the icon red.
            _updatesAvailable = true;
            handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable);
            return;
        }

        // Check for updates status in a background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This path is reached only when the flag was false, so the message sent in
                // finally always carries 0. A true answer from the server therefore always brings
                // the toast.
                try {
                    Looper.prepare();

                    WebServices _webServices = new WebServices(Haul.this);
                    // The flag takes the server's answer. If CheckForAvailableUpdates throws, the
                    // assignment never happens and the flag stays false.
                    _updatesAvailable = _webServices.CheckForAvailableUpdates();
                } catch (Exception exception) {
                    Utility.HandleException(Haul.this, exception, "", false);

                } finally {
                    // Sent in finally so the handler runs even after a network failure. The stored
                    // flag and the icon then still match the current value.
                    handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable);
                }
            }
        }).start();
    }

    /**
     * Sets the sync button's left image: the red refresh drawable when a sync is due, otherwise
     * the plain one.
     */
    private void SetCheckForUpdatesIcon() {
        Button btnCheckForUpdates = (Button) findViewById(R.id.btnCheckForUpdates);
        Drawable img0 = this.getResources().getDrawable(R.drawable.refresh40);
        if (_updatesAvailable) img0 = this.getResources().getDrawable(R.drawable.refreshred40);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first. Here they form a square whose side is the dip50 dimension in pixels.
        img0.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dip50), (int) getResources().getDimension(R.dimen.dip50));
        btnCheckForUpdates.setCompoundDrawables(img0, null, null, null);
    }

    /**
     * Handler for the sync button. It ignores taps that Utility.AllowClick rejects, then vibrates,
     * runs the version check, and starts a sync with the progress dialog.
     */
    public void onClickCheckForUpdates(View v) {
        // Bail if out-clicked
        if( !Utility.AllowClick() )
            return;

        Utility.Vibrate(this);

        Utility.CheckVersion( this );

        Sync(true);
    }

    /**
     * Runs the update exchange on a new thread and always ends by posting to
     * handlerCheckForUpdates, which applies the result on the handler's side. The showProgress
     * argument is not read in this method: the dialog is shown whenever none is already showing.
     */
    private void Sync(final boolean showProgress) {
        // Show progress unless it is already shown.
        if (_pdCheckForUpdates == null)
            _pdCheckForUpdates = ProgressDialog.show(this, "Updating...", "Synchronizing Data", true, false);

        // Synchronize in a background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared before any work, so a run that throws leaves it null. The handler
                    // then skips resetting the flag and redrawing.
                    _checkForUpdatesNotifications = null;

                    Looper.prepare();

                    FMPDatabase db = new FMPDatabase(Haul.this);

                    // A non-null result means the exchange returned something; only then are other
                    // data transferred and the check run again.
                    _checkForUpdatesNotifications = db.CheckForUpdates(false, false, true);

                    if (_checkForUpdatesNotifications != null) {
                        // When TransferOtherData reports that data went across, CheckForUpdates
                        // runs again with true as its first argument. Its return value is not
                        // kept, so the handler shows only the first run's notifications.
                        if (db.TransferOtherData().DataTransferred())
                            // Check for updates again.
                            db.CheckForUpdates(true, false, true);
                    }
                }
                catch (Exception exception) {
                    Utility.HandleException( Haul.this, exception, "synchronizing with the server from haul", true );
                }
                finally {
                    // Posted from finally, so the dialog is closed whether the sync worked,
                    // returned null or threw.
                    handlerCheckForUpdates.sendEmptyMessage( 0 );
                }
            }
        }).start();
    }

    /**
     * Applies a finished sync. When notifications came back, non-empty ones are shown as an error
     * list, the flag is cleared and stored, the cards are redrawn from the updated database, and
     * the icon is reset. An empty array skips only the error dialog and does the rest.
     */
    private SafeHandler handlerCheckForUpdates = new SafeHandler(this) {
        @Override
        public void handleMessage( Message msg ) {
            try {
                if (_checkForUpdatesNotifications != null) {
                    if (_checkForUpdatesNotifications.length > 0)
                        Utility.ShowError(Parent(), "Check for Updates From Haul", _checkForUpdatesNotifications, false);

                    // Clearing the flag here is what turns the icon back from red, and storing it
                    // keeps the next onCreate from reading a stale true.
                    _updatesAvailable = false;
                    SharedPreferences.Editor editor = Utility.CompanySettings(Parent()).edit();
                    editor.putBoolean("UpdatesAvailable", _updatesAvailable);
                    editor.apply();

                    // Redraw haul.
                    DrawHaul();

                    // The icon is updated after the flag is cleared, so the plain image is chosen.
                    SetCheckForUpdatesIcon();
                }

            } catch (Exception exception) {
                Utility.HandleException(Parent(), exception, "checking for updates from haul", true);
            } finally {
                // The dialog is closed in finally so a failure while redrawing cannot leave the
                // screen stuck behind a dialog that cannot be cancelled. Setting the field to null
                // lets the next Sync show a new one.
                if (_pdCheckForUpdates != null) {
                    _pdCheckForUpdates.dismiss();
                    _pdCheckForUpdates = null;
                }
            }
        }
    };



    /**
     * Closes the screen when the back button is tapped. Taps rejected by Utility.AllowClick are
     * ignored.
     */
    public void onClickBack(View v) {
        // Bail if out-clicked
        if( !Utility.AllowClick() )
            return;

        Utility.Vibrate(this);
        finish();
    }

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult. A
     * private final int with a constant initializer is a compile-time constant, which a switch
     * case label needs. The three values must stay distinct.
     */
    private final int RELOAD_HAUL = 10000;
    private final int HAUL_DETAIL = 20000;
    private final int EDIT_NUMBERFIELD = 30000;

    /**
     * Clears the scroll panel and builds one card per scheduled move of this employee. Each card
     * holds a title, From and To rows, a My Trips panel, a Current Trip panel with the action
     * button, an all-driver totals box and collapsible notes. Click, long-click and notes-toggle
     * listeners are attached, and then the values are filled in from the move's detail rows. It
     * runs from onResume, from the sync handler and after a long press.
     */
    public void DrawHaul() {
        // Get the current panel.
        LinearLayout panel = (LinearLayout) findViewById(R.id.scrollLinearLayoutHaul);
        // Every view is removed first, so a redraw replaces the cards instead of adding a second
        // copy under the old ones.
        panel.removeAllViews();

        // The button font size is in scaled pixels, which setTextSize(float) uses. The paddings
        // and margins below are raw pixels passed to setPadding and setMargins, not
        // density-independent units. For example, horizontalPadding*6 gives the value boxes a 30
        // px left padding on every screen.
        float myButtonFontSize = 14;

        int horizontalPadding = 5;

        int verticalPadding = 5;

        int margin5 = 5;
        int margin10 = 10;

        // Converts 27 dp to pixels for the action button's height. On a display with density 2.0
        // this is 54 px; the cast drops any fraction.
        int controlHeight = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());

        try {
            // Create connection.
            FMPDatabase db = new FMPDatabase(this);
            // One query lists the moves; each move then gets its own query for its detail rows
            // inside the loop.
            ArrayList<ScheduledMaterialMove> materialMoves = db.PopulateScheduledMaterialMoves(_foremanID);

            // Draw all material moves.
            if (materialMoves != null && materialMoves.size() > 0) {
                for (final ScheduledMaterialMove scheduledMaterialMove : materialMoves) {
                    // Every code path below reads get(0) of this list. If it comes back empty, the
                    // call throws, the outer catch reports it, and the cards drawn before this one
                    // stay on screen.
                    ArrayList<MaterialMoveDetail> listMaterialMoveDetail = new FMPDatabase(this)
                            .PopulateMaterialMoveDetail(_foremanID, scheduledMaterialMove.getUniqueID());

                    // Set our current move.
                    if (locationListener != null && locationListener._materialMoveID.equals("")
                            && listMaterialMoveDetail != null && listMaterialMoveDetail.size() > 0
                            && listMaterialMoveDetail.get(0).getMoveStatus() != 3)
                        locationListener._materialMoveID = scheduledMaterialMove.getUniqueID();



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Setup container for entire move.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build layout item.
                    RelativeLayout.LayoutParams moveLayoutLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    RelativeLayout moveLayout = new RelativeLayout(this);
                    // The card container takes its id first so the children's rules can refer to
                    // the views added after it.
                    moveLayout.setId(_ID++);
                    moveLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_main));
                    // The 20 px bottom margin leaves a gap between cards, against 5 px on the
                    // other sides.
                    moveLayoutLParams.setMargins(5, 5, 5, 20);
                    moveLayout.setLayoutParams(moveLayoutLParams);

                    panel.addView(moveLayout);

                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Move material type.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // Build TextView item.
                    RelativeLayout moveTitleLayout = new RelativeLayout(this);
                    moveTitleLayout.setId(_ID++);

                    LinearLayout.LayoutParams moveTitleLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float)0.5);

                    moveTitleLayoutParams.setMargins(0, 0, 0, 0);
                    moveTitleLayout.setLayoutParams(moveTitleLayoutParams);

                    // A first detail in status 0 or 3 gets the yellow top border. Any other
                    // status, as with 1 or 2, gets the green one. The title text colour below
                    // follows the same test: black on yellow, white on green.
                    if (listMaterialMoveDetail.get(0).getMoveStatus() == 0 ||
                            listMaterialMoveDetail.get(0).getMoveStatus() == 3)
                        moveTitleLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_border_yellow_top));
                    else
                        moveTitleLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_border_green_top));

                    moveLayout.addView(moveTitleLayout);

                    TextView moveTitleTextView = new TextView(this);
                    moveTitleTextView.setText(String.format("%s - %s", scheduledMaterialMove.getMaterialID(),
                            scheduledMaterialMove.getMaterialDescription()));

                    if (listMaterialMoveDetail.get(0).getMoveStatus() == 0 ||
                            listMaterialMoveDetail.get(0).getMoveStatus() == 3)
                        moveTitleTextView.setTextColor(Color.BLACK);
                    else
                        moveTitleTextView.setTextColor(Color.WHITE);

                    moveTitleTextView.setId(_ID++);
                    moveTitleTextView.setGravity(0x10);
                    RelativeLayout.LayoutParams moveTitleTextViewLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The text sits 25 px in from each side and 30 px from the top and bottom of
                    // the title band.
                    moveTitleTextViewLParams.setMargins(margin5*5, margin10 * 3, margin5*5, margin10 * 3);
                    moveTitleTextView.setLayoutParams(moveTitleTextViewLParams);
                    moveTitleLayout.addView(moveTitleTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // "From:" Title.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // Build TextView item.
                    TextView fromTitleTextView = new TextView(this);
                    fromTitleTextView.setText("From:");
                    fromTitleTextView.setTextColor(Color.BLACK);
                    fromTitleTextView.setId(_ID++);
                    fromTitleTextView.setPadding(horizontalPadding*2, verticalPadding*2,
                            horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams fromTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // "From:" sits under the title band, and its value is placed to its right on
                    // the same row.
                    fromTitleLParams.addRule(RelativeLayout.BELOW, moveTitleLayout.getId());
                    fromTitleLParams.setMargins(horizontalPadding*2, verticalPadding*2, margin5, margin5);
                    fromTitleTextView.setLayoutParams(fromTitleLParams);

                    moveLayout.addView(fromTitleTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // "From:" Value.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // Build TextView item.
                    TextView fromValueTextView = new TextView(this);
                    fromValueTextView.setText(String.format("%s - %s", scheduledMaterialMove.getFromProjectID(),
                            scheduledMaterialMove.getFromProjectName()));
                    fromValueTextView.setTextColor(Color.BLACK);
                    fromValueTextView.setId(_ID++);
                    fromValueTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
                    fromValueTextView.setPadding(horizontalPadding*6, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams fromValueLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    fromValueLParams.addRule(RelativeLayout.BELOW, moveTitleLayout.getId());
                    // Both value boxes, From here and To below, sit to the right of the "From:"
                    // label. They therefore start at the same x even though "To:" is the shorter
                    // label.
                    fromValueLParams.addRule(RelativeLayout.RIGHT_OF, fromTitleTextView.getId());
                    fromValueLParams.setMargins(margin5, margin10, horizontalPadding*2, margin5);
                    fromValueTextView.setLayoutParams(fromValueLParams);

                    moveLayout.addView(fromValueTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // "To:" Title.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // Build TextView item.
                    TextView toTitleTextView = new TextView(this);
                    toTitleTextView.setText("To:");
                    toTitleTextView.setTextColor(Color.BLACK);
                    toTitleTextView.setId(_ID++);

                    toTitleTextView.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams toTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The To row hangs below the From value box instead of below the From label,
                    // so a From value that wraps onto two lines pushes the To row down.
                    toTitleLParams.addRule(RelativeLayout.BELOW, fromValueTextView.getId());
                    toTitleLParams.setMargins(horizontalPadding*2, margin5, margin5, margin10);
                    toTitleTextView.setLayoutParams(toTitleLParams);

                    moveLayout.addView(toTitleTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // "To:" Value.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // Build TextView item.
                    TextView toValueTextView = new TextView(this);
                    toValueTextView.setText(String.format("%s - %s", scheduledMaterialMove.getToProjectID(),
                            scheduledMaterialMove.getToProjectName()));
                    toValueTextView.setTextColor(Color.BLACK);
                    toValueTextView.setId(_ID++);
                    toValueTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
                    toValueTextView.setPadding(horizontalPadding*6, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams toValueLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    toValueLParams.addRule(RelativeLayout.BELOW, fromValueTextView.getId());
                    toValueLParams.addRule(RelativeLayout.RIGHT_OF, fromTitleTextView.getId());
                    toValueLParams.setMargins(margin5, margin5, horizontalPadding*2, margin10);
                    toValueTextView.setLayoutParams(toValueLParams);

                    moveLayout.addView(toValueTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Horizontal Layout for My Trips and Current Trip panels.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // Create layout parameters.
                    RelativeLayout.LayoutParams tripsLayoutLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // A horizontal row holding the My Trips and Current Trip panels side by side.
                    // It sits below the To value box.
                    LinearLayout tripsLayout = new LinearLayout(this);
                    tripsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    tripsLayout.setId(_ID++);

                    tripsLayoutLParams.setMargins(margin5, margin5, margin5, margin5);
                    tripsLayoutLParams.addRule(RelativeLayout.BELOW, toValueTextView.getId());
                    tripsLayout.setLayoutParams(tripsLayoutLParams);

                    moveLayout.addView(tripsLayout);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // My Trips.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build item.
                    RelativeLayout myTripsLayout = new RelativeLayout(this);
                    myTripsLayout.setId(_ID++);

                    // Both panels in the row use weight 0.5, so the row's width is shared equally
                    // between them whatever their content.
                    LinearLayout.LayoutParams myTripsLayoutLParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float)0.5);

                    myTripsLayoutLParams.setMargins(margin5, margin5, margin5, margin5);
                    myTripsLayout.setLayoutParams(myTripsLayoutLParams);
                    myTripsLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_yellow));

                    tripsLayout.addView(myTripsLayout);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // My Trips Label.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // create title.
                    TextView myTripsTitle = new TextView(this);
                    myTripsTitle.setText("My Trips");
                    myTripsTitle.setTextColor(Color.BLACK);
                    myTripsTitle.setBackground(getResources().getDrawable(R.drawable.haul_round_yellow_top));
                    myTripsTitle.setId(_ID++);
                    myTripsTitle.setGravity(Gravity.CENTER);

                    // Create layout parameters for the label.
                    RelativeLayout.LayoutParams myTripsLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    myTripsLParams.addRule(RelativeLayout.BELOW, fromValueTextView.getId());
                    myTripsTitle.setLayoutParams(myTripsLParams);

                    myTripsLayout.addView(myTripsTitle);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Trips Title
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView tripsTitleTextView = new TextView(this);
                    tripsTitleTextView.setText("Trips:");
                    tripsTitleTextView.setTextColor(Color.BLACK);
                    tripsTitleTextView.setId(_ID++);
                    tripsTitleTextView.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams tripsTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // "Trips:" sits under the My Trips heading, and its count box is placed to its
                    // right.
                    tripsTitleLParams.addRule(RelativeLayout.BELOW, myTripsTitle.getId());
                    tripsTitleLParams.setMargins(horizontalPadding*2, verticalPadding*2, margin5, margin5);
                    tripsTitleTextView.setLayoutParams(tripsTitleLParams);

                    myTripsLayout.addView(tripsTitleTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // My Trips Value.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView tripsValueTextView = new TextView(this);
                    // The count box starts without text; the "Fill in data" step sets it from this
                    // employee's finished detail rows.
                    tripsValueTextView.setTextColor(Color.BLACK);
                    tripsValueTextView.setId(_ID++);
                    tripsValueTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
                    tripsValueTextView.setPadding(horizontalPadding*6, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams tripsValueLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tripsValueLParams.addRule(RelativeLayout.BELOW, myTripsTitle.getId());
                    tripsValueLParams.addRule(RelativeLayout.RIGHT_OF, tripsTitleTextView.getId());
                    tripsValueLParams.setMargins(margin5, margin10, horizontalPadding*2, margin5);
                    tripsValueTextView.setLayoutParams(tripsValueLParams);

                    myTripsLayout.addView(tripsValueTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // My Unit Title
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView myUnitTitleTextView = new TextView(this);
                    // The unit label is the move's unit as formatted by Utility.FormattedUnit,
                    // with a colon added. The same label appears in the Current Trip panel and the
                    // totals box.
                    myUnitTitleTextView.setText(Utility.FormattedUnit(scheduledMaterialMove.getUnit()) + ":");
                    myUnitTitleTextView.setTextColor(Color.BLACK);
                    myUnitTitleTextView.setId(_ID++);
                    myUnitTitleTextView.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams myUnitTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    myUnitTitleLParams.addRule(RelativeLayout.BELOW, tripsTitleTextView.getId());
                    myUnitTitleLParams.setMargins(horizontalPadding*2, margin5, margin5, margin10);
                    myUnitTitleTextView.setLayoutParams(myUnitTitleLParams);

                    myTripsLayout.addView(myUnitTitleTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // My Unit Value.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView myUnitValueTextView = new TextView(this);
                    myUnitValueTextView.setTextColor(Color.BLACK);
                    myUnitValueTextView.setId(_ID++);
                    myUnitValueTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
                    myUnitValueTextView.setPadding(horizontalPadding*6, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams tripsUnitValueLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tripsUnitValueLParams.addRule(RelativeLayout.BELOW, tripsTitleTextView.getId());
                    // The unit box is right of the "Trips:" label and below it, so it lines up
                    // under the trips count box.
                    tripsUnitValueLParams.addRule(RelativeLayout.RIGHT_OF, tripsTitleTextView.getId());
                    tripsUnitValueLParams.setMargins(margin5, margin5, horizontalPadding*2, margin10);
                    myUnitValueTextView.setLayoutParams(tripsUnitValueLParams);

                    myTripsLayout.addView(myUnitValueTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Current Trip.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build item.
                    RelativeLayout currentTripLayout = new RelativeLayout(this);
                    currentTripLayout.setId(_ID++);

                    LinearLayout.LayoutParams currentTripLayoutLParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, (float)0.5);

                    currentTripLayoutLParams.setMargins(margin5, margin5, margin5, margin5);
                    currentTripLayout.setLayoutParams(currentTripLayoutLParams);
                    currentTripLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_green));

                    tripsLayout.addView(currentTripLayout);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Current Trip Label.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // create title.
                    TextView currentTripTitle = new TextView(this);
                    currentTripTitle.setText("Current Trip");
                    currentTripTitle.setTextColor(Color.BLACK);
                    currentTripTitle.setBackground(getResources().getDrawable(R.drawable.haul_round_green_top));
                    currentTripTitle.setId(_ID++);
                    currentTripTitle.setGravity(Gravity.CENTER);

                    // Create layout parameters for the label.
                    RelativeLayout.LayoutParams currentTripTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    currentTripTitleLParams.addRule(RelativeLayout.BELOW, fromValueTextView.getId());
                    currentTripTitle.setLayoutParams(currentTripTitleLParams);

                    currentTripLayout.addView(currentTripTitle);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Current Trip Unit Label.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView currentTripUnitTextView = new TextView(this);
                    currentTripUnitTextView.setText(Utility.FormattedUnit(scheduledMaterialMove.getUnit()) + ":");
                    currentTripUnitTextView.setTextColor(Color.BLACK);
                    currentTripUnitTextView.setId(_ID++);
                    currentTripUnitTextView.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams currentTripUnitLabelLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    currentTripUnitLabelLParams.addRule(RelativeLayout.BELOW, currentTripTitle.getId());
                    currentTripUnitLabelLParams.setMargins(horizontalPadding*2, verticalPadding*2, margin5, margin5);
                    currentTripUnitTextView.setLayoutParams(currentTripUnitLabelLParams);

                    currentTripLayout.addView(currentTripUnitTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Current Trip Unit Value.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView currentTripUnitValueTextView = new TextView(this);
                    // Left empty here and set by the "Fill in data" step: 0.00, or the quantity
                    // picked up while the move is in status 2.
                    currentTripUnitValueTextView.setTextColor(Color.BLACK);
                    currentTripUnitValueTextView.setId(_ID++);
                    currentTripUnitValueTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
                    currentTripUnitValueTextView.setPadding(horizontalPadding*6, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams currentTripUnitValueLabelLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    currentTripUnitValueLabelLParams.addRule(RelativeLayout.BELOW, currentTripTitle.getId());
                    currentTripUnitValueLabelLParams.addRule(RelativeLayout.RIGHT_OF, currentTripUnitTextView.getId());
                    currentTripUnitValueLabelLParams.setMargins(margin5, margin10, horizontalPadding*2, margin5);
                    currentTripUnitValueTextView.setLayoutParams(currentTripUnitValueLabelLParams);

                    currentTripLayout.addView(currentTripUnitValueTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Current Truck Image
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build ImageView item.
                    ImageView currentTripImage = new ImageView(this);

                    // The blank truck is the default; the "Fill in data" step swaps in the empty
                    // truck for status 1 and the full truck for status 2.
                    currentTripImage.setImageDrawable(getResources().getDrawable(R.drawable.haul_truck_blank));
                    currentTripImage.setId(_ID++);
                    currentTripImage.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams currentTripImageLabelLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    currentTripImageLabelLParams.addRule(RelativeLayout.BELOW, currentTripUnitTextView.getId());
                    currentTripImageLabelLParams.setMargins(margin5*8, margin5, margin5*2, margin10);
                    currentTripImage.setLayoutParams(currentTripImageLabelLParams);

                    currentTripLayout.addView(currentTripImage);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Current Truck Action
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // Create action button.
                    final Button currentTripAction = new Button(this);
                    // "Start" is the default label. It stays for a move with no detail id or in
                    // status 0 or 3, and becomes "Pick Up" or "Drop Off" for status 1 or 2 when
                    // the data is filled in.
                    currentTripAction.setText("Start");
                    currentTripAction.setTextColor(Color.BLACK);
                    currentTripAction.setId(_ID++);
                    currentTripAction.setGravity(Gravity.CENTER);
                    currentTripAction.setTextSize(myButtonFontSize);
                    currentTripAction.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
                    currentTripAction.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters for the button.
                    RelativeLayout.LayoutParams currentTripActionLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            controlHeight
                    );

                    currentTripActionLParams.addRule(RelativeLayout.BELOW, currentTripUnitTextView.getId());
                    currentTripActionLParams.addRule(RelativeLayout.RIGHT_OF, currentTripImage.getId());
                    // The button sits 50 px in from each side and to the right of the truck image,
                    // at the fixed 27 dp height computed above.
                    currentTripActionLParams.setMargins(margin10*5, margin5, margin10*5, margin5);
                    currentTripAction.setLayoutParams(currentTripActionLParams);

                    currentTripLayout.addView(currentTripAction);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Totals.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build item.
                    RelativeLayout moveTotalLayout = new RelativeLayout(this);
                    moveTotalLayout.setId(_ID++);
                    moveTotalLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));

                    // Create layout parameters.
                    RelativeLayout.LayoutParams moveTotalLayoutLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The totals box sits below the trips row and shows the all-driver figures
                    // stored on the move itself, not sums over this employee's detail rows.
                    moveTotalLayoutLParams.addRule(RelativeLayout.BELOW, tripsLayout.getId());
                    moveTotalLayoutLParams.setMargins(margin10, margin10, margin10, margin10);

                    moveTotalLayout.setLayoutParams(moveTotalLayoutLParams);

                    moveLayout.addView(moveTotalLayout);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Total Label.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

                    // Create title.
                    TextView moveTotalTitle = new TextView(this);
                    moveTotalTitle.setText("Total Trips - All Drivers");
                    moveTotalTitle.setTextColor(Color.BLACK);
                    moveTotalTitle.setBackground(getResources().getDrawable(R.drawable.haul_round_gray_top));
                    moveTotalTitle.setId(_ID++);
                    moveTotalTitle.setGravity(Gravity.CENTER);

                    // Create layout parameters for the label.
                    RelativeLayout.LayoutParams moveTotalTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    moveTotalTitle.setLayoutParams(moveTotalTitleLParams);

                    moveTotalLayout.addView(moveTotalTitle);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Horizontal Layout for Total Trips and Total Unit panels.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Create layout parameters.
                    RelativeLayout.LayoutParams totalTripsLayoutLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout totalTripsLayout = new LinearLayout(this);
                    totalTripsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    totalTripsLayout.setId(_ID++);

                    totalTripsLayoutLParams.addRule(RelativeLayout.BELOW, moveTotalTitle.getId());
                    totalTripsLayoutLParams.setMargins(0, margin5, 0, margin5);
                    totalTripsLayout.setLayoutParams(totalTripsLayoutLParams);

                    moveTotalLayout.addView(totalTripsLayout);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Total Trips.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build item.
                    RelativeLayout moveTotalTripsLayout = new RelativeLayout(this);
                    moveTotalTripsLayout.setId(_ID++);

                    // Both halves wrap their content with weight 0.5, so any width left in the row
                    // is split equally between the trips half and the unit half.
                    LinearLayout.LayoutParams moveTotalTripsLayoutLParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, (float)0.5);

                    moveTotalTripsLayout.setLayoutParams(moveTotalTripsLayoutLParams);

                    totalTripsLayout.addView(moveTotalTripsLayout);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Total Trips Labels.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView moveTripsTitleTextView = new TextView(this);
                    moveTripsTitleTextView.setText("Trips:");
                    moveTripsTitleTextView.setTextColor(Color.BLACK);
                    moveTripsTitleTextView.setId(_ID++);
                    moveTripsTitleTextView.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams moveTripsTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    moveTripsTitleLParams.setMargins(margin10, margin10, margin5, margin10);
                    moveTripsTitleTextView.setLayoutParams(moveTripsTitleLParams);

                    moveTotalTripsLayout.addView(moveTripsTitleTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Move Total Trips Values.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView moveTripsValueTextView = new TextView(this);
                    // getAllLoads is shown with no decimal places, and getAllTotal below with two,
                    // so 12 loads and 184.5 units appear as 12 and 184.50.
                    moveTripsValueTextView.setText(Utility.FormatDouble(scheduledMaterialMove.getAllLoads(), 0));
                    moveTripsValueTextView.setTextColor(Color.BLACK);
                    moveTripsValueTextView.setId(_ID++);
                    moveTripsValueTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
                    moveTripsValueTextView.setPadding(horizontalPadding*6, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams moveTripsValueTextViewLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    moveTripsValueTextViewLParams.addRule(RelativeLayout.BELOW, moveTotalTitle.getId());
                    moveTripsValueTextViewLParams.addRule(RelativeLayout.RIGHT_OF, moveTripsTitleTextView.getId());
                    moveTripsValueTextViewLParams.setMargins(margin5, margin10, horizontalPadding*2, margin10);
                    moveTripsValueTextView.setLayoutParams(moveTripsValueTextViewLParams);

                    moveTotalTripsLayout.addView(moveTripsValueTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Total Unit.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build item.
                    RelativeLayout moveTotalUnitLayout = new RelativeLayout(this);
                    moveTotalUnitLayout.setId(_ID++);

                    LinearLayout.LayoutParams moveTotalUnitLayoutLParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, (float)0.5);

                    moveTotalUnitLayout.setLayoutParams(moveTotalUnitLayoutLParams);

                    totalTripsLayout.addView(moveTotalUnitLayout);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Move Total Unit Labels.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView moveUnitTitleTextView = new TextView(this);
                    moveUnitTitleTextView.setText(Utility.FormattedUnit(scheduledMaterialMove.getUnit()) + ":");
                    moveUnitTitleTextView.setTextColor(Color.BLACK);
                    moveUnitTitleTextView.setId(_ID++);
                    moveUnitTitleTextView.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams moveUnitTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    moveUnitTitleLParams.addRule(RelativeLayout.BELOW, moveTotalTitle.getId());
                    moveUnitTitleLParams.setMargins(margin10, margin10, margin5, margin10);
                    moveUnitTitleTextView.setLayoutParams(moveUnitTitleLParams);

                    moveTotalUnitLayout.addView(moveUnitTitleTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Move Total Unit Value .
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build TextView item.
                    TextView moveUnitValueTextView = new TextView(this);
                    moveUnitValueTextView.setText(Utility.FormatDouble(scheduledMaterialMove.getAllTotal(), 2));
                    moveUnitValueTextView.setTextColor(Color.BLACK);
                    moveUnitValueTextView.setId(_ID++);
                    moveUnitValueTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
                    moveUnitValueTextView.setPadding(horizontalPadding*6, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams moveUnitValueTextViewLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    moveUnitValueTextViewLParams.addRule(RelativeLayout.BELOW, moveTotalTitle.getId());
                    moveUnitValueTextViewLParams.addRule(RelativeLayout.RIGHT_OF, moveUnitTitleTextView.getId());
                    moveUnitValueTextViewLParams.setMargins(margin5, margin10, horizontalPadding*2, margin10);
                    moveUnitValueTextView.setLayoutParams(moveUnitValueTextViewLParams);

                    moveTotalUnitLayout.addView(moveUnitValueTextView);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Notes.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build item.
                    final RelativeLayout moveNotesLayout = new RelativeLayout(this);
                    // The green notes frame is always added to the card. Its title and text are
                    // attached further down only when the move has notes.
                    moveNotesLayout.setId(_ID++);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams moveNotesLayoutLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    moveNotesLayoutLParams.addRule(RelativeLayout.BELOW, moveTotalLayout.getId());
                    moveNotesLayoutLParams.setMargins(margin10, margin10, margin10, margin10);
                    moveNotesLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_green));

                    moveNotesLayout.setLayoutParams(moveNotesLayoutLParams);

                    moveLayout.addView(moveNotesLayout);



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Notes Title.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build item.
                    final TextView notesTitleLTextView = new TextView(this);
                    // The notes start collapsed: the title offers to expand and the text is
                    // hidden.
                    notesTitleLTextView.setText("Notes (click to expand)");
                    notesTitleLTextView.setTextColor(Color.BLACK);
                    notesTitleLTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_green_filled));
                    notesTitleLTextView.setId(_ID++);
                    notesTitleLTextView.setGravity(Gravity.CENTER);

                    notesTitleLTextView.setPadding( horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2 );

                    // Create layout parameters.
                    RelativeLayout.LayoutParams notesTitleLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    notesTitleLParams.setMargins( 0, 0, 0, 0);
                    notesTitleLTextView.setLayoutParams(notesTitleLParams);

                    // Do not add until notes are set.



                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
                    // Notes Value.
                    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *



                    // Build item.
                    final TextView notesValueTextView = new TextView(this);
                    // Formatting with %s turns the notes value into its string form for display.
                    notesValueTextView.setText(String.format("%s", scheduledMaterialMove.getNotes()));
                    notesValueTextView.setTextColor(Color.BLACK);
                    notesValueTextView.setId(_ID++);

                    notesValueTextView.setPadding( horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                    // Create layout parameters.
                    RelativeLayout.LayoutParams notesTextViewLParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    notesTextViewLParams.addRule(RelativeLayout.BELOW, notesTitleLTextView.getId());
                    notesTextViewLParams.setMargins( margin5, margin5, margin5, margin5);
                    notesValueTextView.setLayoutParams(notesTextViewLParams);

                    // GONE means the hidden text takes no space, so a collapsed card is no taller
                    // than one without notes.
                    notesValueTextView.setVisibility(View.GONE);
                    notesValueTextView.setY(0);

                    // Toggles the notes. The visibility of the text is the only state: GONE means
                    // expand, anything else means collapse. Taps rejected by Utility.AllowClick do
                    // nothing.
                    notesTitleLTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Bail if out-clicked
                            if( !Utility.AllowClick() )
                                return;

                            if (notesValueTextView.getVisibility() == View.GONE) {
                                // The title changes to the open style and the collapse wording
                                // before the text appears.
                                notesTitleLTextView.setText("Notes (click to collapse)");
                                notesTitleLTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_green_top));
                                notesTitleLTextView.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                                notesValueTextView.clearAnimation();
                                // The text is made visible at alpha 0 first, so the fade to 1 that
                                // follows is what the user sees.
                                notesValueTextView.setVisibility(View.VISIBLE);
                                notesValueTextView.setY(0);
                                notesValueTextView.setAlpha(0);

                                // The view has one property animator, and setListener replaces its
                                // listener. Setting this empty listener drops the collapse
                                // listener, so a finished expand does not run the collapse code
                                // that sets GONE.
                                notesValueTextView
                                        .animate()
                                        .translationY(0)
                                        .alpha(1)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);

                                            }
                                        });
                            } else {
                                notesTitleLTextView.setText("Notes (click to expand)");
                                notesTitleLTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_green_filled));
                                notesTitleLTextView.setPadding(horizontalPadding*2, verticalPadding*2, horizontalPadding*2, verticalPadding*2);

                                notesValueTextView.clearAnimation();
                                // Fades the text out while sliding it up by its current Y. The
                                // view is not hidden until the animation ends.
                                notesValueTextView
                                        .animate()
                                        .translationY(-notesValueTextView.getY())
                                        .alpha(0)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                // Visibility becomes GONE only when the fade has
                                                // finished, so the card shrinks after the text has
                                                // disappeared, not before.
                                                notesValueTextView.setAlpha(0);
                                                notesValueTextView.setVisibility(View.GONE);
                                            }
                                        });

                            }
                        }
                    });

                    // Add notes if not empty.
                    if (!"".equals(scheduledMaterialMove.getNotes())) {
                        // Add to layouts so it gets displayed.
                        moveNotesLayout.addView(notesTitleLTextView);
                        // The title and text are attached together; when the notes are empty
                        // neither is, and the frame stays empty.
                        moveNotesLayout.addView(notesValueTextView);
                    }



                    // * * * * * * * * * * * * * * * * * * * * * *
                    // Set Events
                    // * * * * * * * * * * * * * * * * * * * * * *

                    // When moveLayout clicked, display details.
                    moveLayout.setOnClickListener(new View.OnClickListener() {
                        // Tapping the card body makes this move current and opens HaulDetail with
                        // the move object. Its result returns under HAUL_DETAIL with the move id,
                        // and onActivityResult reopens the detail from there.
                        @Override
                        public void onClick(View v) {
                            // Bail if out-clicked
                            if( !Utility.AllowClick() )
                                return;

                            // Set our current move.
                            locationListener._materialMoveID = scheduledMaterialMove.getUniqueID();

                            // Open dialog for haul detail
                            Intent intent = new Intent( Haul.this, HaulDetail.class );
                            // The whole move object goes in as an extra, so HaulDetail works from
                            // a copy taken at this moment.
                            intent.putExtra( "scheduledMaterialMove", scheduledMaterialMove );
                            startActivityForResult( intent, HAUL_DETAIL );
                        }
                    });

                    // When currentTripAction button clicked, display start / pick up / drop off dialog.
                    final ArrayList<MaterialMoveDetail> actionMoveDetails = listMaterialMoveDetail;
                    // These are the values the listener below reads, so each card's listener works
                    // on that card's own move and detail rows.
                    final ScheduledMaterialMove actionMove = scheduledMaterialMove;
                    final ArrayList<ScheduledMaterialMove> materialMovesForDialog = materialMoves;

                    // Allow action from button or layout.
                    View.OnClickListener actionClickListener = new View.OnClickListener() {
                        // One listener serves both the button and the Current Trip panel. It makes
                        // this move current and then acts on the first detail row. If that row has
                        // an id and its status is not 3, status 1 opens the quantity keypad and
                        // status 2 records the drop off and offers the next haul. Otherwise a new
                        // trip is started and a sync runs. A row with an id in any other status
                        // does nothing.
                        @Override
                        public void onClick(View view) {
                            // Bail if out-clicked
                            if( !Utility.AllowClick() )
                                return;

                            // Set our current move.
                            locationListener._materialMoveID = actionMove.getUniqueID();

                            // The full move list is needed to build the "Start Haul?" choices
                            // after a drop off.
                            final ArrayList<ScheduledMaterialMove> materialMoves = materialMovesForDialog;

                            // If a move is in progress, pick up or drop off; otherwise start a new move.
                            if (!"".equals(actionMoveDetails.get(0).getUniqueID()) && actionMoveDetails.get(0).getMoveStatus() != 3) {
                                // Pick up or drop off.
                                if (actionMoveDetails.get(0).getMoveStatus() == 1) {
                                    // Pick up.
                                    Intent intent = new Intent( Haul.this, NumericKeypadEntry.class );
                                    // The keypad screen opens with 0 as the value, and the detail
                                    // id travels as "id". Its result returns under
                                    // EDIT_NUMBERFIELD, where the entered quantity is recorded as
                                    // picked up against that id.
                                    intent.putExtra( "title", "Enter Quantity" );
                                    intent.putExtra( "description", String.format("Enter the number of %s picked up.", Utility.FormattedUnit(actionMove.getUnit())) );
                                    intent.putExtra( "numberToEdit", "0" );
                                    intent.putExtra( "singleZero", true );
                                    intent.putExtra( "timeEditType", "Haul" );
                                    intent.putExtra( "id", actionMoveDetails.get(0).getUniqueID() );

                                    intent.putExtra( "hidePrev", true );
                                    intent.putExtra( "hideNext", true );
                                    intent.putExtra( "hideDash", true );

                                    // Nothing is written yet; the pick-up is recorded only if the
                                    // keypad returns RESULT_OK.
                                    startActivityForResult( intent, EDIT_NUMBERFIELD );
                                }
                                else if (actionMoveDetails.get(0).getMoveStatus() == 2) {
                                    // Drop Off.
                                    try {
                                        FMPDatabase db = new FMPDatabase(Haul.this);
                                        // The drop off is written before the choice dialog opens,
                                        // so it stays recorded whichever button the user presses
                                        // afterwards.
                                        db.DropOffMaterialMove( actionMoveDetails.get(0).getUniqueID() );

                                        AlertDialog.Builder ad = new AlertDialog.Builder(Haul.this);

                                        // Build our title.
                                        TextView title = new TextView(Haul.this);
                                        title.setTextSize(20);
                                        title.setGravity(Gravity.CENTER);
                                        // The custom title shows a heading and a smaller subtitle
                                        // in white, drawn from the HTML markup.
                                        title.setText(Html.fromHtml("<font color='#ffffff'><b>Start Haul?</b><br /><small>Which Haul would you like to start?</small></font>"));
                                        ad.setCustomTitle(title);

                                        // Map each startable move's display text to its id.
                                        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
                                        // Holds the id of each move that can be started, in list
                                        // order; position i in the dialog maps to moveIds.get(i).
                                        final ArrayList<String> moveIds = new ArrayList<String>();
                                        for (ScheduledMaterialMove move : materialMoves) {
                                            db = new FMPDatabase(Haul.this);
                                            ArrayList<MaterialMoveDetail> listMaterialMoveDetailTmp = db.PopulateMaterialMoveDetail(_foremanID, move.getUniqueID());
                                            // A move can be started when its first detail row is
                                            // in status 0 or 3. The move just dropped off can
                                            // qualify too, if its first row now reads status 3
                                            // after the drop off.
                                            if (listMaterialMoveDetailTmp.get(0).getMoveStatus() == 0 ||
                                                    listMaterialMoveDetailTmp.get(0).getMoveStatus() == 3) {
                                                // Store move info in hashtable.
                                                hashtable.put(Html.fromHtml(String.format("%s<br /><small>From: %s</small><br /><small>To: %s</small>",
                                                        String.format("%s - %s", move.getMaterialID(), move.getMaterialDescription()),
                                                        String.format("%s - %s", move.getFromProjectID(), move.getFromProjectName()),
                                                        String.format("%s - %s", move.getToProjectID(), move.getToProjectName()))).toString(), move.getUniqueID());
                                                moveIds.add(move.getUniqueID());
                                            }
                                        }

                                        // Display list of hauls.
                                        String[] itemsArray = new String[moveIds.size()];
                                        // Next free slot in itemsArray. The array has exactly
                                        // moveIds.size() slots.
                                        int arrayCount = 0;
                                        // The second pass walks the same list with the same status
                                        // test, so the labels come out in the same order as
                                        // moveIds. Example: moves A (status 1), B (status 0) and C
                                        // (status 3) give moveIds [B, C] and two labels. Tapping
                                        // the second label starts C.
                                        for (ScheduledMaterialMove move : materialMoves) {
                                            FMPDatabase.ScheduledMaterialMove move1 = move;

                                            db = new FMPDatabase(Haul.this);
                                            ArrayList<MaterialMoveDetail> listMaterialMoveDetailTmp = db.PopulateMaterialMoveDetail(_foremanID, move1.getUniqueID());
                                            if (listMaterialMoveDetailTmp.get(0).getMoveStatus() == 0 ||
                                                    listMaterialMoveDetailTmp.get(0).getMoveStatus() == 3)
                                                // Store move info in the list.
                                                itemsArray[arrayCount++] = Html.fromHtml(String.format("%s<br /><small>From: %s</small><br /><small>To: %s</small>",
                                                        String.format("%s - %s", move1.getMaterialID(), move1.getMaterialDescription()),
                                                        String.format("%s - %s", move1.getFromProjectID(), move1.getFromProjectName()),
                                                        String.format("%s - %s", move1.getToProjectID(), move1.getToProjectName()))).toString();
                                        }

                                        // Choosing a haul starts it for this employee and then
                                        // syncs, so the redraw after the sync shows its new
                                        // status.
                                        ad.setItems(itemsArray, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The return value is ignored here; the choice goes
                                                // ahead whatever AllowClick returns.
                                                Utility.AllowClick();

                                                dialogInterface.dismiss();

                                                AlertDialog alert = (AlertDialog)dialogInterface;
                                                ListAdapter adapter = alert.getListView().getAdapter();

                                                try {
                                                    FMPDatabase db = new FMPDatabase(Haul.this);
                                                    // The chosen position is mapped back to the move id
                                                    // through the list built above.
                                                    db.StartMaterialMove(moveIds.get(i), _foremanID);
                                                }
                                                catch (Exception x) {
                                                    Utility.HandleException(Haul.this, x, "starting haul", true);
                                                }

                                                // Refresh database.
                                                Sync( true );
                                            }
                                        });
                                        // Choosing None, like cancelling below, still syncs so the
                                        // drop off reaches the server without starting another
                                        // haul.
                                        ad.setNegativeButton("None", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Utility.AllowClick();

                                                // Refresh database.
                                                Sync( true );
                                            }
                                        });
                                        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                Utility.AllowClick();

                                                // Refresh database.
                                                Sync( true );
                                            }
                                        });

                                        // The dialog is created instead of shown straight away, so
                                        // the show listener can be attached before it appears.
                                        final AlertDialog alert = ad.create();

                                        // Set smaller font size.
                                        alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                            // The dialog's list view and adapter exist only once
                                            // it is showing, so the adapter is wrapped here.
                                            @Override
                                            public void onShow(DialogInterface arg0) {
                                                ListView lv = alert.getListView();
                                                final ListAdapter listAdapter = lv.getAdapter();

                                                // Passes every call through to the dialog's own
                                                // adapter and changes only getView, so item count,
                                                // ids and enabled state stay as the dialog built
                                                // them.
                                                ListAdapter newAdapter =
                                                    new ListAdapter() {

                                                        @Override
                                                        public int getCount() {
                                                            return listAdapter.getCount();
                                                        }

                                                        @Override
                                                        public Object getItem(int position) {
                                                            return listAdapter.getItem(position);
                                                        }

                                                        @Override
                                                        public long getItemId(int position) {
                                                            return listAdapter.getItemId(position);
                                                        }

                                                        @Override
                                                        public int getItemViewType(int position) {
                                                            return listAdapter.getItemViewType(position);
                                                        }

                                                        @Override
                                                        public View getView(int position,
                                                                View convertView, ViewGroup parent) {
                                                            // Each row from the wrapped adapter is cast to
                                                            // TextView and its text set to 12 sp, smaller than
                                                            // the dialog's default, so the three-line labels
                                                            // fit.
                                                            TextView tv = (TextView) listAdapter.getView(position, convertView, parent);
                                                            tv.setTextSize(12);
                                                            return tv;
                                                        }

                                                        @Override
                                                        public int getViewTypeCount() {
                                                            return listAdapter.getViewTypeCount();
                                                        }

                                                        @Override
                                                        public boolean hasStableIds() {
                                                            return listAdapter.hasStableIds();
                                                        }

                                                        @Override
                                                        public boolean isEmpty() {
                                                            return listAdapter.isEmpty();
                                                        }

                                                        @Override
                                                        public void registerDataSetObserver(
                                                                DataSetObserver observer) {
                                                            listAdapter.registerDataSetObserver(observer);
                                                        }

                                                        @Override
                                                        public void unregisterDataSetObserver(
                                                                DataSetObserver observer) {
                                                            listAdapter.unregisterDataSetObserver(observer);
                                                        }

                                                        @Override
                                                        public boolean areAllItemsEnabled() {
                                                            return listAdapter.areAllItemsEnabled();
                                                        }

                                                        @Override
                                                        public boolean isEnabled(int position) {
                                                            return listAdapter.isEnabled(position);
                                                        }

                                                    };

                                                lv.setAdapter(newAdapter);
                                            }
                                        });

                                        alert.show();
                                    }
                                    catch (Exception x) {
                                        // Any failure while recording the drop off or building the
                                        // dialog is reported under the "drawing haul" context.
                                        Utility.HandleException(Haul.this, x, "drawing haul", true );
                                    }
                                }
                            }
                            else {
                                // Increment status count.
                                try {
                                    FMPDatabase db = new FMPDatabase(Haul.this);
                                    // A move with no detail id yet, or whose first row is status
                                    // 3, gets a new trip started for this employee.
                                    db.StartMaterialMove( actionMove.getUniqueID(), _foremanID );
                                }
                                catch (Exception x) {
                                    Utility.HandleException(Haul.this, x, "incrementing move status", true);
                                }

                                // Refresh database.
                                Sync( true );
                            }
                        }
                    };
                    currentTripAction.setOnClickListener(actionClickListener);
                    currentTripLayout.setOnClickListener(actionClickListener);

                    // Undo the last step of the material move.
                    View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {
                        // A long press offers to undo the last recorded step of this move. The
                        // dialog wording follows the first detail row's status: 1 is the start, 2
                        // is the pick up, and anything else is treated as a drop off.
                        @Override
                        public boolean onLongClick(View v) {
                            // Bail if out-clicked
                            if( !Utility.AllowClick() )
                                return true;

                            // Reads the same detail list that was used to draw this card, so the
                            // step offered is the one shown on screen.
                            final MaterialMoveDetail lastMoveDetail = listMaterialMoveDetail.get(0);
                            // With no detail id nothing has been recorded, so there is nothing to
                            // undo. Returning true still consumes the press, so the tap listener
                            // does not also fire.
                            if ("".equals(lastMoveDetail.getUniqueID()))
                                return true;

                            String title = "Undo Drop Off";
                            String message = "Do you want to undo this drop off?";
                            if (lastMoveDetail.getMoveStatus() == 1) {
                                title = "Undo Start";
                                message = "Do you want to undo this start?";
                            }
                            else if (lastMoveDetail.getMoveStatus() == 2) {
                                title = "Undo Pick Up";
                                message = "Do you want to undo this pick up?";
                            }

                            new AlertDialog.Builder(Haul.this)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The undo runs on a worker thread. Afterwards this
                                            // screen restarts itself instead of syncing or
                                            // redrawing in place.
                                            new Thread() {public void run() {
                                                Looper.prepare();

                                                // The return value is ignored; the undo goes ahead
                                                // whatever AllowClick returns.
                                                Utility.AllowClick();

                                                try{
                                                    // HaulUndo gets the detail id together with its
                                                    // status, so the step reversed is the one named in
                                                    // the dialog.
                                                    new FMPDatabase(Haul.this).HaulUndo(lastMoveDetail.getUniqueID(),lastMoveDetail.getMoveStatus());
                                                }
                                                catch (Exception x) {
                                                    Utility.HandleException(Haul.this, x, "reverting haul status", true);
                                                }
                                                finally {
                                                    // Whether or not the undo worked, this screen closes
                                                    // and a new Haul starts, so everything is drawn from
                                                    // the database again. Its result goes to this
                                                    // screen's caller.
                                                    Intent intent = new Intent(Haul.this, Haul.class);
                                                    intent.putExtra("foreman", _foremanID);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }}.start();
                                        }
                                    }).setNegativeButton("No",null).show();

                            // This redraw runs right after the dialog opens, before the user
                            // answers; the dialog is a separate window, so it stays up. A
                            // confirmed undo is then shown by the restarted screen.
                            DrawHaul();

                            // Returning true marks the long press as handled, so releasing the
                            // finger does not also run the action listener.
                            return true;
                        }
                    };
                    // The long press is attached to both the button and the panel, matching the
                    // tap listener.
                    currentTripAction.setOnLongClickListener(actionLongClickListener);
                    currentTripLayout.setOnLongClickListener(actionLongClickListener);



                    // * * * * * * * * * * * * * * * * * * * * * *
                    // Fill in data.
                    // * * * * * * * * * * * * * * * * * * * * * *



                    // * * * * * * * * * * * * * * * * * * * * * *
                    // Current Trip.
                    // * * * * * * * * * * * * * * * * * * * * * *

                    if (!"".equals(listMaterialMoveDetail.get(0).getUniqueID()) &&
                            listMaterialMoveDetail.get(0).getMoveStatus() != 0) {
                        // Reached only when the first row has an id and a status other than 0. The
                        // inner test lets only positive statuses fill in the values; a negative
                        // one leaves the boxes empty and the button on "Start".
                        if (listMaterialMoveDetail.get(0).getMoveStatus() > 0) {
                            // Sum trips and sum unit.
                            int trips = 0;
                            // Counts every detail row in status 3 as one trip and adds up its
                            // quantity picked up. Example: rows in statuses 2, 3 and 3 with
                            // quantities 8, 12.5 and 10 show 2 trips and 22.50 units.
                            double unit = 0;
                            for (MaterialMoveDetail moveDetail : listMaterialMoveDetail) {
                                if (moveDetail.getMoveStatus() == 3) {
                                    trips++;
                                    unit += moveDetail.getQuantityPickedUp();
                                }
                            }

                            // Show trips and unit and My Total Trips.
                            currentTripUnitValueTextView.setText("0.00");
                            // The current trip box is reset to 0.00 first, and only status 2
                            // replaces it with a quantity.
                            tripsValueTextView.setText(Utility.FormatDouble(trips, 0));
                            myUnitValueTextView.setText(Utility.FormatDouble(unit, 2));

                            if (listMaterialMoveDetail.get(0).getMoveStatus() == 1) {
                                // 1 == started, set image and text to pick up.
                                currentTripImage.setImageDrawable(getResources().getDrawable(R.drawable.haul_truck_empty));
                                currentTripAction.setText("Pick Up");
                            }
                            else if (listMaterialMoveDetail.get(0).getMoveStatus() == 2) {
                                // 2 == picked up, set image and text to drop off.
                                // Show pick up quantity of current move.
                                currentTripUnitValueTextView.setText(Utility.FormatDouble(listMaterialMoveDetail.get(0).getQuantityPickedUp(), 2));

                                // A loaded truck shows the quantity entered on the keypad for the
                                // first row, and the action button now records the drop off.
                                currentTripImage.setImageDrawable(getResources().getDrawable(R.drawable.haul_truck_full));
                                currentTripAction.setText("Drop Off");
                            }
                        }
                    } else {
                        // Set values to zero.
                        currentTripUnitValueTextView.setText("0.0");
                        // No detail id, or a first row in status 0: the move has no trips for this
                        // employee, so all three boxes show zero.
                        tripsValueTextView.setText("0");
                        myUnitValueTextView.setText("0.0");
                    }
                }
            }
            else {
                // Shown instead of cards when the move list is null or empty. Its height of 300 is
                // in pixels.
                TextView noHauls = new TextView(this);
                noHauls.setText(R.string.noHaulsAssigned);
                noHauls.setGravity(Gravity.CENTER);
                noHauls.setTextColor(Color.WHITE);
                noHauls.setBackgroundColor(0xff444444);
                noHauls.setHeight( 300 );
                noHauls.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                panel.addView(noHauls);
            }
        }
        catch (Exception x) {
            // Any exception while drawing is reported under "drawing haul". The cards already
            // added stay on screen, and the rest of the list is not drawn.
            Utility.HandleException(this, x, "drawing haul", true);
        }
    }

    /**
     * Handles results from HaulDetail and the quantity keypad. onResume follows this callback and
     * redraws the cards, so this method only writes to the database, starts a sync or reopens
     * HaulDetail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            // No call in this activity uses this code, so the case does nothing.
            case RELOAD_HAUL:
                break;

            case HAUL_DETAIL:
                if (resultCode == RESULT_OK) {
                    // HaulDetail returns the id of the move to show under "uniqueID".
                    String ids = data.getExtras().getString("uniqueID");

                    // Open haul dialog with id.
                    ScheduledMaterialMove scheduledMaterialMove = null;

                    try {
                        ArrayList<ScheduledMaterialMove> listScheduledMaterialMoves = new FMPDatabase(this)
                                .PopulateScheduledMaterialMoves(_foremanID);
                        if (listScheduledMaterialMoves != null && listScheduledMaterialMoves.size() > 0) {
                            // The loop does not stop at a match, so if the id appears more than
                            // once the last match is used.
                            for (ScheduledMaterialMove move : listScheduledMaterialMoves) {
                                if (move.getUniqueID().equals(ids))
                                    scheduledMaterialMove = move;
                            }

                            if (scheduledMaterialMove != null && scheduledMaterialMove.getUniqueID() != null &&
                                    scheduledMaterialMove.getUniqueID().equals(ids)) {

                                // The returned move becomes the listener's current move before its
                                // detail screen opens again.
                                locationListener._materialMoveID = scheduledMaterialMove.getUniqueID();

                                Intent intent = new Intent( this, HaulDetail.class );
                                intent.putExtra( "scheduledMaterialMove", scheduledMaterialMove );
                                intent.putExtra( "sync", true );
                                // Reopening under HAUL_DETAIL means the next OK result comes back
                                // to this case. The detail screen keeps reopening with sync set
                                // until it returns a result other than RESULT_OK or a move id no
                                // longer in the list.
                                startActivityForResult( intent, HAUL_DETAIL );
                            } else {
                                // Refresh database.
                                Sync( true );
                            }
                        } else {
                            // Refresh database.
                            Sync( true );
                        }
                    } catch (Exception x) {
                        Utility.HandleException(this, x, "starting haul", true);
                    }
                }
                else {
                    // A result other than RESULT_OK runs the sync check at once on the main thread
                    // instead of waiting for the next timer run. Only the server check, if
                    // reached, moves to its own thread.
                    CheckIfSyncNeeded();
                }
                break;

            case EDIT_NUMBERFIELD:
                if (resultCode == RESULT_OK) {
                    // Read in return values.
                    String ids = data.getExtras().getString("id");
                    // The keypad sends back the detail id under "id" and the entered value as a
                    // string under "numberToEdit".
                    String quantity = data.getExtras().getString("numberToEdit");

                    try {
                        FMPDatabase db = new FMPDatabase(this);
                        // Commas are removed before storing, so an entry of "1,250" is recorded as
                        // "1250". Any other character passes through unchanged.
                        db.PickUpMaterialMove( ids, quantity.replace(",", "") );
                    } catch (Exception exception) {
                        Utility.HandleException(this, exception, "starting haul", true);
                    }

                    // Refresh database.
                    Sync( true );
                }
                // A cancelled keypad writes nothing and starts no sync; the move stays in status
                // 1.
                break;
        }
    }
}
