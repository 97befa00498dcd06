/*
 * Shows one scheduled material move (a haul) as a card built entirely in code, and lets the
 * foreman step the current trip through start, pick up and drop off. onCreate reads settings and
 * the move passed in the intent, optionally starts a background sync, then calls DrawHaulDetail,
 * which reloads the move and its details from FMPDatabase and rebuilds the view tree. Click
 * handlers write each status change through FMPDatabase and then call Sync; the sync thread ends
 * by messaging handlerCheckForUpdates, which redraws and dismisses the progress dialog. Pick up
 * goes through NumericKeypadEntry and comes back in onActivityResult, while a long press asks to
 * undo and then relaunches this activity with sync set. The first entry of _listMaterialMoveDetail
 * is treated throughout as the current trip and decides colours, labels and what a click does.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavio.fmpmobile_android.FMPDatabase.MaterialMoveDetail;
import com.welsavio.fmpmobile_android.FMPDatabase.ScheduledMaterialMove;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HaulDetail extends Activity {
	/**
	 * Counter for view IDs. Each view created in DrawHaulDetail takes the next value so that
	 * RelativeLayout BELOW and RIGHT_OF rules can refer to siblings. It only grows, so a redraw
	 * hands out new, higher IDs rather than reusing old ones.
	 */
	private int _ID = 0;
	private boolean _demoVersion = false;
	/**
	 * Arrives as a parcel in the intent extras, then is replaced on each draw by a fresh copy
	 * loaded from the database with the same unique ID.
	 */
	private ScheduledMaterialMove _scheduledMaterialMove;
	/**
	 * Move details for this foreman and move. Entry 0 is read with get(0) and no size check in
	 * drawing, clicks and undo, so the list must hold at least one entry.
	 */
	private ArrayList<MaterialMoveDetail> _listMaterialMoveDetail;
	private String _foremanID = "";
	/**
	 * Loaded from company settings in onCreate and written back as false once a sync returns
	 * notifications.
	 */
	private boolean _updatesAvailable = false;
	/**
	 * Progress dialog shown while a sync runs. Sync only creates it when this is null, and the
	 * handler dismisses it and sets it back to null, so overlapping syncs share one dialog.
	 */
	protected KeepInForegroundProgressDialog _pdCheckForUpdates = null;
	/**
	 * Written by the sync thread and read by the handler. Null means the check returned null or
	 * threw, and the handler then skips the redraw.
	 */
	private String[] _checkForUpdatesNotifications = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = Utility.GlobalSettings(this);
		// The action bar title comes from the CustomerName setting, falling back to "FMP Mobile"
		// when it is absent.
		getActionBar().setTitle(sp.getString("CustomerName", "FMP Mobile"));

		_demoVersion = sp.getBoolean("DemoVersion", false);
		_foremanID = sp.getString("EmployeeID", "");
		_updatesAvailable = Utility.CompanySettings(this).getBoolean("UpdatesAvailable", false);

		setContentView(R.layout.hauldetail);
		Bundle extras = getIntent().getExtras();
		// getExtras is used without a null check, so the launching intent must carry extras that
		// include the parcelled move.
		_scheduledMaterialMove = extras.getParcelable("scheduledMaterialMove");

		// The relaunch done after an undo sets this flag, so the new instance pulls server data
		// before showing the reverted state.
		if (extras.getBoolean("sync", false)) {
			Sync(true);
		}

		String[] permissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_BACKGROUND_LOCATION
		};
		Utility.RequestPermissions(this, permissions);

		// Drawing starts at once from local data; if a sync was started above, its completion
		// message triggers a second draw with the updated data.
		DrawHaulDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onClickBack(View v) {
		// When Utility.AllowClick returns false the tap is ignored, with no vibration and no
		// finish.
		if(!Utility.AllowClick()) { return; }
		Utility.Vibrate(this);
		finish();
	}

	private void Sync(boolean showPleaseWaitDialog) {
		// If a dialog is already showing it is kept. The first completion message to arrive
		// dismisses it, and any later message finds null and skips the dismiss.
		if (_pdCheckForUpdates == null) {
			_pdCheckForUpdates = KeepInForegroundProgressDialog.show(HaulDetail.this, "Updating...", "Synchronizing Data");
		}

		Thread checkForUpdates = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Gives this worker thread a message queue, which Android requires before a
					// Handler can be created on the thread by code it calls.
					Looper.prepare();

					FMPDatabase data = new FMPDatabase(HaulDetail.this);
					// Cleared first so that an exception thrown by CheckForUpdates leaves null
					// behind, and the handler then skips the settings write and the redraw.
					_checkForUpdatesNotifications = null;
					_checkForUpdatesNotifications = data.CheckForUpdates(false, false, true);

					// Returning here still runs the finally block, so the handler is messaged and
					// the dialog is closed.
					if(_checkForUpdatesNotifications == null) return;

					// When TransferOtherData reports that data moved, CheckForUpdates runs again
					// with its first flag set. Its result is not kept, so the notifications shown
					// later come only from the first call.
					if(data.TransferOtherData().DataTransferred()) { data.CheckForUpdates(true, false, true); }
				}
				catch (Exception e) {
					Utility.HandleException(HaulDetail.this, e, "synchronizing with the server from haul detail", true);
				}
				finally {
					// Sent in finally so that success, an early return and an exception all end
					// with the handler running.
					handlerCheckForUpdates.sendEmptyMessage(0);
				}
			}
		});
		checkForUpdates.start();
	}

	/**
	 * Receives the empty message posted by the sync thread when it finishes, whatever the outcome.
	 */
	private SafeHandler handlerCheckForUpdates = new SafeHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// A null array leaves the flag and the screen as they were, and only the dialog is
				// closed. An empty array shows no error but still clears the flag and redraws.
				if (_checkForUpdatesNotifications != null) {
					if (_checkForUpdatesNotifications.length > 0) {
						String tag = "Check for Updates From Haul Detail";
						Utility.ShowError(Parent(), tag, _checkForUpdatesNotifications, false);
					}

					_updatesAvailable = false;
					// Persists the cleared flag so that the next onCreate reads false. apply
					// writes in the background without blocking.
					SharedPreferences.Editor editor = Utility.CompanySettings(Parent()).edit();
					editor.putBoolean("UpdatesAvailable", _updatesAvailable);
					editor.apply();
					DrawHaulDetail();
				}
			}
			catch (Exception ex) {
				Utility.HandleException(Parent(), ex, "checking for updates from haul detail", true);
			}
			finally {
				// Runs in finally so the dialog closes even when showing errors or redrawing
				// throws.
				if (_pdCheckForUpdates != null) {
					_pdCheckForUpdates.dismiss();
					_pdCheckForUpdates = null;
				}
			}
		};
	};

	/**
	 * Request codes compared in onActivityResult; EDIT_NUMBERFIELD tags the quantity keypad
	 * started for a pick up.
	 */
	private final int RELOAD_HAULDETAIL = 10000;
	private final int EDIT_NUMBERFIELD = 30000;

	private void DrawHaulDetail() {
		LinearLayout scrollLinearLayout = (LinearLayout)findViewById(R.id.scrollLinearLayoutHaulDetail);
		// Every call rebuilds the screen from scratch, so clearing first keeps redraws after a
		// sync or undo from stacking duplicate cards.
		scrollLinearLayout.removeAllViews();

		// Converts 27 dp to pixels for this screen and truncates the result: at density 1.5 it is
		// 40.5, stored as 40. It sets the fixed height of the Start, Call and Map buttons.
		int height27 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
		Resources res = getResources();

		try {
			FMPDatabase data = new FMPDatabase(this);
			// Reloads the move by its unique ID, then loads its details for this foreman. If
			// either call throws, the exception is reported and drawing goes on with the values
			// already held in the fields.
			_scheduledMaterialMove = data.GetScheduledMaterialMove(_scheduledMaterialMove.getUniqueID());
		    _listMaterialMoveDetail = new FMPDatabase(this).PopulateMaterialMoveDetail(_foremanID, _scheduledMaterialMove.getUniqueID());
		}
		catch (Exception e) {
			Utility.HandleException(this, e, "drawing haul detail", true);
		}

		for(MaterialMoveDetail materialMoveDetail : _listMaterialMoveDetail) {
			// indexOf returns the first equal element, so if two details compare equal the logged
			// index repeats.
			Log.d(this.toString(), String.format("materialMoveDetail(%d): %s", _listMaterialMoveDetail.indexOf(materialMoveDetail), materialMoveDetail.toString()));
		}

		LinearLayout newLinearLayout = null;
		LinearLayout.LayoutParams newLinearParams = null;
		RelativeLayout newRelativeLayout = null;
		RelativeLayout.LayoutParams newRelativeParams = null;
		TextView newTextView = null;
		RelativeLayout.LayoutParams newTextParams = null;
		LinearLayout.LayoutParams newTextLinearParams = null;
		Button newButton = null;
		LinearLayout.LayoutParams newButtonLinearParams = null;
		ImageView newImageView = null;
		RelativeLayout.LayoutParams newImageParams = null;

		// The outer card. Every later section is a direct child placed by BELOW rules that point
		// at sibling IDs, which is why each view is given an ID.
		newRelativeLayout = new RelativeLayout(this);
		newRelativeParams = new RelativeLayout.LayoutParams((int) (LinearLayout.LayoutParams.MATCH_PARENT), (int) (LinearLayout.LayoutParams.WRAP_CONTENT));
		newRelativeLayout.setId(_ID++);
		newRelativeLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_main));
		// setMargins takes raw pixels, so these gaps are not scaled by screen density.
		newRelativeParams.setMargins(5, 5, 5, 20);
		newRelativeLayout.setLayoutParams(newRelativeParams);

		RelativeLayout haulLayout = newRelativeLayout;
		newRelativeLayout = new RelativeLayout(this);
		newRelativeLayout.setId(_ID++);
		newLinearParams = new LinearLayout.LayoutParams((int) (LinearLayout.LayoutParams.MATCH_PARENT), (int) (LinearLayout.LayoutParams.MATCH_PARENT), (float)0.5);
		newLinearParams.setMargins(0, 0, 0, 0);
		newRelativeLayout.setLayoutParams(newLinearParams);
		// Status 0 or 3 gives a yellow title strip with black text, as in the same check just
		// below; any other status gives green with white text.
		if(_listMaterialMoveDetail.get(0).getMoveStatus() == 0 || _listMaterialMoveDetail.get(0).getMoveStatus() == 3) {
			newRelativeLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_border_yellow_top));
		}
		else{
			newRelativeLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_border_green_top));
		}

		RelativeLayout titleLayout = newRelativeLayout;
		newTextView = new TextView(this);
		// The material ID and description go on two lines of the title.
		newTextView.setText(String.format("%s\n%s", _scheduledMaterialMove.getMaterialID(), _scheduledMaterialMove.getMaterialDescription()));
		if(_listMaterialMoveDetail.get(0).getMoveStatus() == 0 || _listMaterialMoveDetail.get(0).getMoveStatus() == 3) {
			newTextView.setTextColor(Color.BLACK);
		}
		else{
			newTextView.setTextColor(Color.WHITE);
		}
		newTextView.setId(_ID++);
		newTextView.setGravity(Gravity.CENTER_VERTICAL);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.setMargins(25, 5, 25, 30);
		newTextView.setLayoutParams(newTextParams);

		TextView titleTextView = newTextView;

		//Row
		newLinearLayout = new LinearLayout(this);
		newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		newLinearLayout.setId(_ID++);
		newRelativeParams = new RelativeLayout.LayoutParams((int)(LinearLayout.LayoutParams.MATCH_PARENT), (int)(LinearLayout.LayoutParams.WRAP_CONTENT));
		newRelativeParams.setMargins(5, 5, 5, 5);
		// newRelativeLayout still refers to the title strip at this point, so the row holding the
		// two trip panels sits under it.
		newRelativeParams.addRule(RelativeLayout.BELOW, newRelativeLayout.getId());
		newLinearLayout.setLayoutParams(newRelativeParams);

		LinearLayout tripsRowLayout = newLinearLayout;

		//My Trips Detail
		newRelativeLayout = new RelativeLayout(this);
		newRelativeLayout.setId(_ID++);
		newLinearParams = new LinearLayout.LayoutParams((int) (LinearLayout.LayoutParams.MATCH_PARENT), (int) (LinearLayout.LayoutParams.MATCH_PARENT), (float)0.5);
		newLinearParams.setMargins(5, 5, 5, 5);
		newRelativeLayout.setLayoutParams(newLinearParams);
		newRelativeLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_yellow));

		newTextView = new TextView(this);
		newTextView.setText("My Trips");
		newTextView.setTextColor(Color.BLACK);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_yellow_top));
		newTextView.setId(_ID++);
		newTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		newTextParams = new RelativeLayout.LayoutParams((int) (RelativeLayout.LayoutParams.MATCH_PARENT), (int) (RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
		newTextView.setLayoutParams(newTextParams);

		TextView myTripsHeader = newTextView;
		newTextView = new TextView(this);
		newTextView.setText("Trips:");
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int) (RelativeLayout.LayoutParams.WRAP_CONTENT), (int) (RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, myTripsHeader.getId());
		newTextParams.setMargins(10, 10, 5, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView myTripsLoadsTextView = newTextView;
		newTextView = new TextView(this);
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(30, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int) (RelativeLayout.LayoutParams.MATCH_PARENT), (int) (RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, myTripsHeader.getId());
		// The trip count box sits to the right of the "Trips:" label and on the same line.
		newTextParams.addRule(RelativeLayout.RIGHT_OF, myTripsLoadsTextView.getId());
		newTextParams.setMargins(5, 10, 10, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView myTripsLoadsNumber = newTextView;
		newTextView = new TextView(this);
		newTextView.setText(Utility.FormattedUnit(_scheduledMaterialMove.getUnit()) + ":");
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.WRAP_CONTENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, myTripsLoadsTextView.getId());
		newTextParams.setMargins(10, 5, 5, 10);
		newTextView.setLayoutParams(newTextParams);

		TextView myTripsUnitTextView = newTextView;
		newTextView = new TextView(this);
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(30, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, myTripsLoadsTextView.getId());
		// This box is also placed right of the "Trips:" label, not the unit label, so both number
		// boxes share one left edge.
		newTextParams.addRule(RelativeLayout.RIGHT_OF, myTripsLoadsTextView.getId());
		newTextParams.setMargins(5, 5, 10, 10);
		newTextView.setLayoutParams(newTextParams);

		TextView myTripsUnitsNumber = newTextView;

		newRelativeLayout.addView(myTripsHeader);
		newRelativeLayout.addView(myTripsLoadsTextView);
		newRelativeLayout.addView(myTripsLoadsNumber);
		newRelativeLayout.addView(myTripsUnitTextView);
		newRelativeLayout.addView(myTripsUnitsNumber);

		newLinearLayout.addView(newRelativeLayout);

		//Current Trip Detail
		newRelativeLayout = new RelativeLayout(this);
		newRelativeLayout.setId(_ID++);
		newLinearParams = new LinearLayout.LayoutParams((int) (LinearLayout.LayoutParams.MATCH_PARENT), (int) (LinearLayout.LayoutParams.MATCH_PARENT), (float)0.5);
		newLinearParams.setMargins(5, 5, 5, 5);
		newRelativeLayout.setLayoutParams(newLinearParams);

		newRelativeLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_green));

		RelativeLayout currentTripLayout = newRelativeLayout;

		newTextView = new TextView(this);
		newTextView.setText("Current Trip");
		newTextView.setTextColor(Color.BLACK);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_green_top));
		newTextView.setId(_ID++);
		newTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
		newTextView.setLayoutParams(newTextParams);

		TextView currentTripHeader = newTextView;
		newTextView = new TextView(this);
		newTextView.setText(Utility.FormattedUnit(_scheduledMaterialMove.getUnit()) + ":");
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.WRAP_CONTENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, currentTripHeader.getId());
		newTextParams.setMargins(10, 10, 5, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView currentTripUnitTextView = newTextView;
		newTextView = new TextView(this);
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(30, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int) (RelativeLayout.LayoutParams.MATCH_PARENT), (int) (RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, currentTripHeader.getId());
		newTextParams.addRule(RelativeLayout.RIGHT_OF, currentTripUnitTextView.getId());
		newTextParams.setMargins(5, 10, 10, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView currentTripUnitsNumber = newTextView;
		newImageView = new ImageView(this);
		// A blank truck image is the default; it is swapped for the empty or the full truck when
		// the current status is 1 or 2.
		Drawable dumpTruckDrawable = getResources().getDrawable(R.drawable.haul_truck_blank);
		newImageView.setImageDrawable(dumpTruckDrawable);
		newImageView.setId(_ID++);
		newImageView.setPadding(10, 10, 10, 10);
		newImageParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.WRAP_CONTENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newImageParams.addRule(RelativeLayout.BELOW, currentTripUnitTextView.getId());
		newImageParams.setMargins(40, 5, 10, 10);
		newImageView.setLayoutParams(newImageParams);

		Button currentLoadButton = new Button(this);
		// "Start" stays as the label unless the current status is 1 or 2, which relabel the button
		// further down.
		currentLoadButton.setText("Start");
		currentLoadButton.setTextColor(Color.BLACK);
		currentLoadButton.setId(_ID++);
		currentLoadButton.setGravity(Gravity.CENTER);
		currentLoadButton.setTextSize(14);
		currentLoadButton.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		currentLoadButton.setPadding(10, 10, 10, 10);

		newRelativeParams = new RelativeLayout.LayoutParams((int) (RelativeLayout.LayoutParams.MATCH_PARENT), height27);
		newRelativeParams.addRule(RelativeLayout.BELOW, currentTripUnitTextView.getId());
		newRelativeParams.addRule(RelativeLayout.RIGHT_OF, newImageView.getId());
		newRelativeParams.setMargins(50, 5, 50, 10);
		currentLoadButton.setLayoutParams(newRelativeParams);

		newRelativeLayout.addView(currentTripHeader);
		newRelativeLayout.addView(currentTripUnitTextView);
		newRelativeLayout.addView(currentTripUnitsNumber);
		newRelativeLayout.addView(newImageView);
		newRelativeLayout.addView(currentLoadButton);

		newLinearLayout.addView(newRelativeLayout);

		//All Trips Measurements
		newRelativeLayout = new RelativeLayout(this);
		newRelativeLayout.setId(_ID++);
		newRelativeLayout.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));

		newRelativeParams = new RelativeLayout.LayoutParams((int) (RelativeLayout.LayoutParams.MATCH_PARENT), (int) (RelativeLayout.LayoutParams.WRAP_CONTENT));
		// newLinearLayout is still the two-panel row here, so the all-drivers totals appear
		// beneath it.
		newRelativeParams.addRule(RelativeLayout.BELOW, newLinearLayout.getId());
		newRelativeParams.setMargins(10, 10, 10, 10);
		newRelativeLayout.setLayoutParams(newRelativeParams);

		RelativeLayout totalTripsLayout = newRelativeLayout;

		newTextView = new TextView(this);
		newTextView.setText("Total Trips - All Drivers");
		newTextView.setTextColor(Color.BLACK);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray_top));
		newTextView.setId(_ID++);
		newTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextView.setLayoutParams(newTextParams);

		TextView totalTripsHeader = newTextView;

		newLinearLayout = new LinearLayout(this);
		newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		newLinearLayout.setId(_ID++);

		newRelativeParams = new RelativeLayout.LayoutParams((int)(LinearLayout.LayoutParams.MATCH_PARENT), (int)(LinearLayout.LayoutParams.WRAP_CONTENT));
		newRelativeParams.addRule(RelativeLayout.BELOW, totalTripsHeader.getId());
		newRelativeParams.setMargins(0, 5, 0, 5);
		newLinearLayout.setLayoutParams(newRelativeParams);

		newRelativeLayout = new RelativeLayout(this);
		newRelativeLayout.setId(_ID++);
		newLinearParams = new LinearLayout.LayoutParams((int)(LinearLayout.LayoutParams.WRAP_CONTENT), (int)(LinearLayout.LayoutParams.WRAP_CONTENT), (float)0.5);
		newRelativeLayout.setLayoutParams(newLinearParams);

		newTextView = new TextView(this);
		newTextView.setText("Trips:");
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.WRAP_CONTENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.setMargins(10, 10, 5, 10);
		newTextView.setLayoutParams(newTextParams);

		TextView totalTripsLoadTextView = newTextView;
		newTextView = new TextView(this);
		// Trip count for all drivers, formatted with no decimals; the unit total below it uses
		// two.
		newTextView.setText(Utility.FormatDouble(_scheduledMaterialMove.getAllLoads(), 0));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(30, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, totalTripsHeader.getId());
		newTextParams.addRule(RelativeLayout.RIGHT_OF, totalTripsLoadTextView.getId());
		newTextParams.setMargins(5, 10, 10, 10);
		newTextView.setLayoutParams(newTextParams);

		TextView totalTripsTripsNumberTextView = newTextView;
		newRelativeLayout.addView(totalTripsLoadTextView);
		newRelativeLayout.addView(totalTripsTripsNumberTextView);

		newLinearLayout.addView(newRelativeLayout);

		newRelativeLayout = new RelativeLayout(this);
		newRelativeLayout.setId(_ID++);
		newLinearParams = new LinearLayout.LayoutParams((int)(LinearLayout.LayoutParams.WRAP_CONTENT), (int)(LinearLayout.LayoutParams.WRAP_CONTENT), (float)0.5);
		newRelativeLayout.setLayoutParams(newLinearParams);

		newTextView = new TextView(this);
		newTextView.setText(Utility.FormattedUnit(_scheduledMaterialMove.getUnit()) + ":");
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.WRAP_CONTENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, totalTripsHeader.getId());
		newTextParams.setMargins(10, 10, 5, 10);
		newTextView.setLayoutParams(newTextParams);

		TextView totalTripsUnitTextView = newTextView;
		newTextView = new TextView(this);
		newTextView.setText(Utility.FormatDouble(_scheduledMaterialMove.getAllTotal(), 2));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(30, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, totalTripsHeader.getId());
		newTextParams.addRule(RelativeLayout.RIGHT_OF, totalTripsUnitTextView.getId());
		newTextParams.setMargins(5, 10, 10, 10);
		newTextView.setLayoutParams(newTextParams);

		TextView totalTripsUnitsTextView = newTextView;
		newRelativeLayout.addView(totalTripsUnitTextView);
		newRelativeLayout.addView(totalTripsUnitsTextView);

		newLinearLayout.addView(newRelativeLayout);

		totalTripsLayout.addView(totalTripsHeader);
		totalTripsLayout.addView(newLinearLayout);

		//From Project Detail
		TextView fromHeaderTextView = new TextView(this);
		fromHeaderTextView.setText("From Project:");
		fromHeaderTextView.setTextColor(Color.BLACK);
		fromHeaderTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_green_top));
		fromHeaderTextView.setId(_ID++);
		fromHeaderTextView.setPadding(10, 10, 10, 10);
		newRelativeParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The From Project section begins under the totals panel, with a wider top margin that
		// separates the sections.
		newRelativeParams.addRule(RelativeLayout.BELOW, totalTripsLayout.getId());
		newRelativeParams.setMargins(5, 20, 5, 5);
		fromHeaderTextView.setLayoutParams(newRelativeParams);

		newTextView = new TextView(this);
		newTextView.setText(String.format("%s - %s", _scheduledMaterialMove.getFromProjectID(), _scheduledMaterialMove.getFromProjectName()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, fromHeaderTextView.getId());
		newTextParams.setMargins(10, 10, 10, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView fromTextViewTitle = newTextView;
		newTextView = new TextView(this);
		newTextView.setText(String.format("%s", _scheduledMaterialMove.getFromProjectAddress()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, fromTextViewTitle.getId());
		newTextParams.setMargins(10, 5, 10, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView fromAddressTextView = newTextView;
		newTextView = new TextView(this);
		newTextView.setText(String.format("%s, %s %s", _scheduledMaterialMove.getFromProjectCity(), _scheduledMaterialMove.getFromProjectState(), _scheduledMaterialMove.getFromProjectZipCode()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, fromAddressTextView.getId());
		newTextParams.setMargins(10, 5, 10, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView fromCityStateZipTextView = newTextView;
		newLinearLayout = new LinearLayout(this);
		newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		newLinearLayout.setId(_ID++);
		newRelativeParams = new RelativeLayout.LayoutParams((int)(LinearLayout.LayoutParams.MATCH_PARENT), (int)(LinearLayout.LayoutParams.WRAP_CONTENT));
		newRelativeParams.addRule(RelativeLayout.BELOW, fromCityStateZipTextView.getId());
		newRelativeParams.setMargins(10, 5, 10, 20);
		newLinearLayout.setLayoutParams(newRelativeParams);

		LinearLayout fromContactLayout = newLinearLayout;

		newTextView = new TextView(this);
		newTextView.setText(String.format("%s", _scheduledMaterialMove.getFromProjectPhoneNumber()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_phone));
		newTextView.setPadding(10, 10, 10, 10);
		// Zero width with weight 0.5 lets the phone number take half the row, and the Call and Map
		// buttons take 0.25 each, so the weights add up to 1.
		newTextLinearParams = new LinearLayout.LayoutParams((int) (0), (int) (RelativeLayout.LayoutParams.WRAP_CONTENT), (float)0.5);
		newTextView.setLayoutParams(newTextLinearParams);

		TextView contactNumberTextView = newTextView;
		newButton = new Button(this);
		newButton.setText("Call");
		newButton.setTextColor(Color.BLACK);
		newButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		newButton.setTextSize(14);
		newButton.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newButton.setId(_ID++);

		Drawable callDrawable = res.getDrawable(R.drawable.phone48);
		// The icon is scaled to a 16 dp square. setCompoundDrawables draws a drawable only at the
		// bounds already set on it, so this line is what makes the icon appear.
		callDrawable.setBounds(0, 0, Utility.DipToPx(res,16), Utility.DipToPx(res,16));
		newButton.setCompoundDrawables(callDrawable, null, null, null);
		newButton.setPadding(10, 10, 10, 10);
		newButtonLinearParams = new LinearLayout.LayoutParams((int)(0), height27, (float)0.25);
		newButtonLinearParams.setMargins(5, 0, 0, 0);
		newButton.setLayoutParams(newButtonLinearParams);
		newButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.AllowClick()) { return; }
				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// throws a SecurityException from startActivity if the CALL_PHONE permission has
				// not been granted. trim removes surrounding whitespace from the stored number.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + _scheduledMaterialMove.getFromProjectPhoneNumber().trim()));
				startActivity(intent);
			}
		});

		TextView fromCallButton = newButton;
		newButton = new Button(this);
		newButton.setText("Map");
		newButton.setTextColor(Color.BLACK);
		newButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		newButton.setTextSize(14);
		newButton.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newButton.setId(_ID++);

		Drawable mapDrawable = res.getDrawable(R.drawable.map48);
		mapDrawable.setBounds(0, 0, Utility.DipToPx(res,16), Utility.DipToPx(res,16));
		newButton.setCompoundDrawables(mapDrawable, null, null, null);
        newButton.setPadding(10, 10, 10, 10);
		newButtonLinearParams = new LinearLayout.LayoutParams((int)(0), height27, (float)0.25);
		newButtonLinearParams.setMargins(5, 0, 0, 0);
		newButton.setLayoutParams(newButtonLinearParams);
		newButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.AllowClick()) { return; }
				// The address fields are joined with '+', then spaces become '+'. For example, "A
				// B", "C", "D", "E" gives "A+B+C+D+E". trim runs first, so only outer spaces are
				// dropped. Other reserved characters are percent-encoded.
				String address = String.format("%s+%s+%s+%s", _scheduledMaterialMove.getFromProjectAddress(), _scheduledMaterialMove.getFromProjectCity(), _scheduledMaterialMove.getFromProjectState(), _scheduledMaterialMove.getFromProjectZipCode()).trim().replace(" ", "+");
				// The geo:0,0?q= form asks the map app to search for the query text instead of
				// using coordinates.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( "geo:0,0?q="+Uri.encode(address, "+") ));
				startActivity(intent);
			}
		});

		// The order of these calls sets the left-to-right order: number, Call, Map.
		newLinearLayout.addView(contactNumberTextView);
		newLinearLayout.addView(fromCallButton);
		newLinearLayout.addView(newButton);

		//To Project Detail
		TextView toHeaderTextView = new TextView(this);
		toHeaderTextView.setText("To Project:");
		toHeaderTextView.setTextColor(Color.BLACK);
		toHeaderTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_green_top));
		toHeaderTextView.setId(_ID++);
		toHeaderTextView.setPadding(10, 10, 10, 10);
		newRelativeParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		// newLinearLayout is still the From contact row, so the To Project section starts below
		// it.
		newRelativeParams.addRule(RelativeLayout.BELOW, newLinearLayout.getId());
		newRelativeParams.setMargins(5, 20, 5, 5);
		toHeaderTextView.setLayoutParams(newRelativeParams);

		newTextView = new TextView(this);
		newTextView.setText(String.format("%s - %s", _scheduledMaterialMove.getToProjectID(), _scheduledMaterialMove.getToProjectName()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, toHeaderTextView.getId());
		newTextParams.setMargins(10, 10, 10, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView toNameTextView = newTextView;
		newTextView = new TextView(this);
		newTextView.setText(String.format("%s", _scheduledMaterialMove.getToProjectAddress()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, toNameTextView.getId());
		newTextParams.setMargins(10, 5, 10, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView toAddressTextView = newTextView;
		newTextView = new TextView(this);
		newTextView.setText(String.format("%s, %s %s", _scheduledMaterialMove.getToProjectCity(), _scheduledMaterialMove.getToProjectState(), _scheduledMaterialMove.getToProjectZipCode()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, toAddressTextView.getId());
		newTextParams.setMargins(10, 5, 10, 5);
		newTextView.setLayoutParams(newTextParams);

		TextView toCityStateZipTextView = newTextView;

		newLinearLayout = new LinearLayout(this);
		newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		newLinearLayout.setId(_ID++);
		newRelativeParams = new RelativeLayout.LayoutParams((int)(LinearLayout.LayoutParams.MATCH_PARENT), (int)(LinearLayout.LayoutParams.WRAP_CONTENT));
		newRelativeParams.addRule(RelativeLayout.BELOW, toCityStateZipTextView.getId());
		newRelativeParams.setMargins(10, 5, 10, 20);
		newLinearLayout.setLayoutParams(newRelativeParams);

		newTextView = new TextView(this);
		newTextView.setText(String.format("%s", _scheduledMaterialMove.getToProjectPhoneNumber()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_phone));
		newTextView.setPadding(10, 10, 10, 10);
		newTextLinearParams = new LinearLayout.LayoutParams((int) (0), (int) (RelativeLayout.LayoutParams.WRAP_CONTENT), (float)0.5);
		newTextView.setLayoutParams(newTextLinearParams);

		// The same local variable is reused for the To number once the From row is complete.
		contactNumberTextView = newTextView;
		newButton = new Button(this);
		newButton.setText("Call");
		newButton.setTextColor(Color.BLACK);
		newButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		newButton.setTextSize(14);
		newButton.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newButton.setId(_ID++);
	
		// A separate drawable is loaded for the To Call button and given its own bounds, exactly
		// as for the From Call button.
		callDrawable = res.getDrawable(R.drawable.phone48);
		callDrawable.setBounds(0, 0, Utility.DipToPx(res,16), Utility.DipToPx(res,16));
		newButton.setCompoundDrawables(callDrawable, null, null, null);
        newButton.setPadding(10, 10, 10, 10);
		newButtonLinearParams = new LinearLayout.LayoutParams((int)(0), height27, (float)0.25);
		newButtonLinearParams.setMargins(5, 0, 0, 0);
		newButton.setLayoutParams(newButtonLinearParams);
		newButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.AllowClick()) { return; }
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + _scheduledMaterialMove.getToProjectPhoneNumber().trim()));
				startActivity(intent);
			}
		});

		TextView toCallButton = newButton;

		newButton = new Button(this);
		newButton.setText("Map");
		newButton.setTextColor(Color.BLACK);
		newButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		newButton.setTextSize(14);
		newButton.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		newButton.setId(_ID++);

		mapDrawable = res.getDrawable(R.drawable.map48);
		mapDrawable.setBounds(0, 0, Utility.DipToPx(res,16), Utility.DipToPx(res,16));
		newButton.setCompoundDrawables(mapDrawable, null, null, null);
		newButton.setPadding(10, 10, 10, 10);
		newButtonLinearParams = new LinearLayout.LayoutParams((int)(0), height27, (float)0.25);
		newButtonLinearParams.setMargins(5, 0, 0, 0);
		newButton.setLayoutParams(newButtonLinearParams);
		newButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.AllowClick()) { return; }
				// Builds the address in the same way as the From Map button, using the To
				// project's fields.
				String address = String.format("%s+%s+%s+%s", _scheduledMaterialMove.getToProjectAddress(), _scheduledMaterialMove.getToProjectCity(), _scheduledMaterialMove.getToProjectState(), _scheduledMaterialMove.getToProjectZipCode()).trim().replace(" ", "+");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( "geo:0,0?q="+Uri.encode(address, "+") ));
				startActivity(intent);
			}
		});

		TextView toMapButton = newButton;

		newLinearLayout.addView(contactNumberTextView);
		newLinearLayout.addView(toCallButton);
		newLinearLayout.addView(toMapButton);

		TextView scheduledDateHeaderTextView = new TextView(this);
		scheduledDateHeaderTextView.setText("Scheduled On:");
		scheduledDateHeaderTextView.setTextColor(Color.BLACK);
		scheduledDateHeaderTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_green_top));
		scheduledDateHeaderTextView.setId(_ID++);
		scheduledDateHeaderTextView.setPadding(10, 10, 10, 10);
		newRelativeParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		// newLinearLayout now refers to the To contact row, so the schedule date is placed below
		// it.
		newRelativeParams.addRule(RelativeLayout.BELOW, newLinearLayout.getId());
		newRelativeParams.setMargins(5, 20, 5, 5);
		scheduledDateHeaderTextView.setLayoutParams(newRelativeParams);

		newTextView = new TextView(this);
		try {
			// The stored value is read as "yyyy-MM-dd HH:mm:ss" and redisplayed with weekday,
			// month name and a 12-hour time.
			String scheduledOn = String.format("%s", DateFormat.format("EEEE, MMMM dd, yyyy h:mm a", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(_scheduledMaterialMove.getScheduledDate())));
			newTextView.setText(scheduledOn);

			// Whole days elapsed since the scheduled date; past dates are highlighted
			Date currentDate = new Date();
			// Parsed again with a date-only pattern. SimpleDateFormat.parse(String) ignores the
			// trailing time, so the date is taken as midnight and the day count depends only on
			// the day.
			Date scheduledDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(_scheduledMaterialMove.getScheduledDate());
			// The difference is truncated to whole days. Yesterday's midnight against 09:00 today
			// is 33 hours, giving 1 and a yellow highlight; earlier today gives 0 and gray; a
			// future date gives a negative number and gray.
			long dateDifference = TimeUnit.DAYS.convert(currentDate.getTime() - scheduledDate.getTime(), TimeUnit.MILLISECONDS);

			if(dateDifference <= 0) {
				newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
			}
			else {
				newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_yellow_date));
			}
		}
		catch(Exception ex) {
			// Any parse failure, including an unexpected format, leaves the date blank on a gray
			// background rather than stopping the draw.
			newTextView.setText("");
			newTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_gray));
		}

		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, scheduledDateHeaderTextView.getId());
		newTextParams.setMargins(10, 10, 10, 10);
		newTextView.setLayoutParams(newTextParams);

		TextView scheduledDateTextView = newTextView;

		TextView notesHeaderTextView = new TextView(this);
		notesHeaderTextView.setText("Notes:");
		notesHeaderTextView.setTextColor(Color.BLACK);
		notesHeaderTextView.setBackground(getResources().getDrawable(R.drawable.haul_round_green_top));
		notesHeaderTextView.setId(_ID++);
		notesHeaderTextView.setPadding(10, 10, 10, 10);
		newRelativeParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The Notes header follows the date field. It and the notes text are only added further
		// down when the notes are not empty.
		newRelativeParams.addRule(RelativeLayout.BELOW, scheduledDateTextView.getId());
		newRelativeParams.setMargins(5, 20, 5, 5);
		notesHeaderTextView.setLayoutParams(newRelativeParams);

		newTextView = new TextView(this);
		newTextView.setText(String.format("%s", _scheduledMaterialMove.getNotes()));
		newTextView.setTextColor(Color.BLACK);
		newTextView.setId(_ID++);
		newTextView.setPadding(10, 10, 10, 10);
		newTextParams = new RelativeLayout.LayoutParams((int)(RelativeLayout.LayoutParams.MATCH_PARENT), (int)(RelativeLayout.LayoutParams.WRAP_CONTENT));
		newTextParams.addRule(RelativeLayout.BELOW, notesHeaderTextView.getId());
		newTextParams.setMargins(10, 10, 10, 10);
		newTextView.setLayoutParams(newTextParams);

		TextView notesTextView = newTextView;

		// The title text is nested inside the title strip, and the sections are then added to the
		// card. RelativeLayout places them by their rules, while the order of addition only sets
		// drawing order.
		titleLayout.addView(titleTextView);
		haulLayout.addView(titleLayout);
		haulLayout.addView(tripsRowLayout);
		haulLayout.addView(totalTripsLayout);

		haulLayout.addView(fromHeaderTextView);
		haulLayout.addView(fromTextViewTitle);
		haulLayout.addView(fromAddressTextView);
		haulLayout.addView(fromCityStateZipTextView);
		haulLayout.addView(fromContactLayout);

		haulLayout.addView(toHeaderTextView);
		haulLayout.addView(toNameTextView);
		haulLayout.addView(toAddressTextView);
		haulLayout.addView(toCityStateZipTextView);
		haulLayout.addView(newLinearLayout);

		haulLayout.addView(scheduledDateHeaderTextView);
		haulLayout.addView(scheduledDateTextView);

		// Only an empty notes string hides the Notes header and text.
		if(!"".equals(_scheduledMaterialMove.getNotes())) {
			haulLayout.addView(notesHeaderTextView);
			haulLayout.addView(notesTextView);
		}

		// The finished card becomes the only child of the scrolling container that was cleared at
		// the top.
		scrollLinearLayout.addView(haulLayout);

		// Counts are filled only when the current detail has a unique ID and a non-zero status.
		// With no ID yet, the else branch shows zeros instead.
		if(!"".equals(_listMaterialMoveDetail.get(0).getUniqueID()) && _listMaterialMoveDetail.get(0).getMoveStatus() != 0) {
			MaterialMoveDetail currentMoveDetail = _listMaterialMoveDetail.get(0);
			if (currentMoveDetail.getMoveStatus() > 0) {
				double unitCount = 0.0;
				int loadCount = 0;
				// Every detail with status 3 counts as a completed trip. For statuses [2, 3, 3],
				// where the two 3s picked up 5.0 and 7.5, the result is 2 trips and 12.50 units.
				for (MaterialMoveDetail md : _listMaterialMoveDetail) {
					if (md.getMoveStatus() == 3) {
						loadCount += 1;
						unitCount += md.getQuantityPickedUp();
					}
				}

				// Status 1 keeps 0.00 here; status 2 overwrites it with the quantity picked up on
				// the current trip.
				currentTripUnitsNumber.setText("0.00");
				myTripsLoadsNumber.setText(Utility.FormatDouble(loadCount, 0));
				myTripsUnitsNumber.setText(Utility.FormatDouble(unitCount, 2));

				// Status 1 shows an empty truck and a Pick Up button, status 2 a full truck and
				// Drop Off. Status 3 matches neither branch, so the blank truck and Start remain.
				if (_listMaterialMoveDetail.get(0).getMoveStatus() == 1) {
					dumpTruckDrawable = getResources().getDrawable(R.drawable.haul_truck_empty);
					newImageView.setImageDrawable(dumpTruckDrawable);
					currentLoadButton.setText("Pick Up");
				}
				else if (_listMaterialMoveDetail.get(0).getMoveStatus() == 2) {
					currentTripUnitsNumber.setText(Utility.FormatDouble(_listMaterialMoveDetail.get(0).getQuantityPickedUp(), 2));
					dumpTruckDrawable = getResources().getDrawable(R.drawable.haul_truck_full);
					newImageView.setImageDrawable(dumpTruckDrawable);
					currentLoadButton.setText("Drop Off");
				}
			}
		}
		else
		{
			currentTripUnitsNumber.setText("0.0");
			myTripsLoadsNumber.setText("0");
			myTripsUnitsNumber.setText("0.0");
		}

		// One listener serves both the Current Trip button and its panel. It acts on the status
		// held at the last draw, not on a fresh read.
		OnClickListener currentLoadListener = new OnClickListener() {
			public void onClick(View v) {
				if(!Utility.AllowClick()) { return; }

				Log.d(this.toString(), "currentLoadButton OnClickListener _listMaterialMoveDetail.get(0): " + _listMaterialMoveDetail.get(0).toString());

				// With no trip yet, or after the last trip was dropped off, a new move is started
				// for this scheduled move and foreman. Sync runs even if the start threw, so the
				// screen is refreshed either way.
				if("".equals(_listMaterialMoveDetail.get(0).getUniqueID()) || _listMaterialMoveDetail.get(0).getMoveStatus() == 3) {
					try {
						new FMPDatabase(HaulDetail.this).StartMaterialMove(_scheduledMaterialMove.getUniqueID(), _foremanID);
					}
					catch (Exception e) {
						Utility.HandleException(HaulDetail.this, e, "starting haul", true);
					}

					Sync(true);
				}
				else {
					// Status 1 opens the keypad for the quantity. The detail ID travels as the
					// "id" extra, and onActivityResult reads "id" and "numberToEdit" back from the
					// result to record the pick up. Status 0 matches neither branch, so a tap does
					// nothing.
					if(_listMaterialMoveDetail.get(0).getMoveStatus() == 1) {
						Intent numberFieldEdit = new Intent(HaulDetail.this, NumericKeypadEntry.class);
						numberFieldEdit.putExtra("title", "Enter Quantity");
						numberFieldEdit.putExtra("description", String.format("Enter the number of %s picked up.", Utility.FormattedUnit(_scheduledMaterialMove.getUnit())));
						numberFieldEdit.putExtra("numberToEdit", "0");
						numberFieldEdit.putExtra("singleZero", true);
						numberFieldEdit.putExtra("timeEditType", "Haul");
						numberFieldEdit.putExtra("id", _listMaterialMoveDetail.get(0).getUniqueID());
						numberFieldEdit.putExtra("hidePrev", true);
						numberFieldEdit.putExtra("hideNext", true);
						numberFieldEdit.putExtra("hideDash", true);
						startActivityForResult(numberFieldEdit, EDIT_NUMBERFIELD);
					}
					else if(_listMaterialMoveDetail.get(0).getMoveStatus() == 2) {
						try {
							// The drop off is written before the dialog is built, so it stays
							// recorded whichever choice is made in the dialog, or if building the
							// dialog fails.
							new FMPDatabase(HaulDetail.this).DropOffMaterialMove(_listMaterialMoveDetail.get(0).getUniqueID());

							AlertDialog.Builder builder = new AlertDialog.Builder(HaulDetail.this);
							TextView customTitle = new TextView(HaulDetail.this);
							customTitle.setTextSize(20);
							customTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							customTitle.setText(Html.fromHtml("<font color='#ffffff'><b>Start Haul?</b><br /><small>Which Haul would you like to start?</small></font>"));

							builder.setCustomTitle(customTitle); //set title
							// Two passes over the same moves build the dialog. The first lists each
							// eligible move's unique ID. The second fills haulList in the same
							// order. haulList is sized by the number of eligible moves, so both
							// passes must see the same statuses.
							final ArrayList<ScheduledMaterialMove> moves = new FMPDatabase(HaulDetail.this).PopulateScheduledMaterialMoves(_foremanID);

							String title = "";
							final ArrayList<String> eligibleIDs = new ArrayList<String>();
							for(ScheduledMaterialMove move : moves) {
								// Each pass queries details once per move, so opening the dialog
								// for 4 moves makes 8 detail queries on top of the move list.
								ArrayList<MaterialMoveDetail> moveDetail = new FMPDatabase(HaulDetail.this).PopulateMaterialMoveDetail(_foremanID, move.getUniqueID());

								if(moveDetail.get(0).getMoveStatus() == 0 || moveDetail.get(0).getMoveStatus() == 3) {
									eligibleIDs.add(move.getUniqueID());
								}
							}

							final String[] haulList = new String[eligibleIDs.size()];

							int index = 0;
							for(ScheduledMaterialMove move : moves) {
								ArrayList<MaterialMoveDetail> moveDetail = new FMPDatabase(HaulDetail.this).PopulateMaterialMoveDetail(_foremanID, move.getUniqueID());

								if(moveDetail.get(0).getMoveStatus() == 0 || moveDetail.get(0).getMoveStatus() == 3) {
									title = String.format("%s<br /><small>From: %s</small><br /><small>To: %s</small>", String.format("%s - %s", move.getMaterialID(), move.getMaterialDescription()), String.format("%s - %s", move.getFromProjectID(), move.getFromProjectName()), String.format("%s - %s", move.getToProjectID(), move.getToProjectName()));
									// fromHtml turns the br tags into line breaks and drops the
									// small tags, so each item shows three plain lines: material,
									// from and to.
									title = Html.fromHtml(title).toString();
									haulList[index] = title;
									index++;
								}
							}

							builder.setItems(haulList, new DialogInterface.OnClickListener() {
								// which is the tapped row index, and eligibleIDs holds the unique
								// IDs in the same order as haulList.
								public void onClick(DialogInterface dialog, int which) {
									// The result of AllowClick is ignored here, so a choice is
									// always carried out.
									Utility.AllowClick();

									dialog.dismiss();

									try {
										new FMPDatabase(HaulDetail.this).StartMaterialMove(eligibleIDs.get(which), _foremanID);
									}
									catch (Exception e) {
										Utility.HandleException(HaulDetail.this, e, "starting haul", true);
									}

									// Picking a different move returns its ID to the caller with
									// RESULT_OK and closes this screen; picking this same move
									// stays here and syncs.
									if (!_scheduledMaterialMove.getUniqueID().equals(eligibleIDs.get(which))) {
										Intent intent = new Intent();
										intent.putExtra("uniqueID", eligibleIDs.get(which));
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
									else {
										Sync(true);
									}
								}
							});

							// Choosing None or cancelling the dialog still syncs, so the screen
							// redraws to show the drop off that was already written.
							builder.setNegativeButton("None", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Utility.AllowClick();

									Sync(true);
								}
							});

							builder.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									Utility.AllowClick();

									Sync(true);
								}
							});

							AlertDialog selectNewLoadMode = builder.create();

							// Wrap the list adapter to shrink the item text
							selectNewLoadMode.setOnShowListener(new OnShowListener() {
								@Override
								public void onShow(DialogInterface dialogInterface) {
									ListView lv = ((AlertDialog)dialogInterface).getListView();
									final ListAdapter listAdapter = lv.getAdapter();

									// Every method forwards to the dialog's own adapter except
									// getView, so items, count and observers stay those of the
									// original list.
									lv.setAdapter(new ListAdapter() {
										@Override
										public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
											listAdapter.unregisterDataSetObserver(dataSetObserver);
										}

										@Override
										public void registerDataSetObserver(DataSetObserver dataSetObserver) {
											listAdapter.registerDataSetObserver(dataSetObserver);
										}

										@Override
										public View getView(int i, View view, ViewGroup viewGroup) {
											view = listAdapter.getView(i, view, viewGroup);
											((TextView)view).setTextSize(12);
											return view;
										}

										@Override
										public int getViewTypeCount() {
											return listAdapter.getViewTypeCount();
										}

										@Override
										public Object getItem(int i) {
											return listAdapter.getItem(i);
										}

										@Override
										public boolean isEmpty() {
											return listAdapter.isEmpty();
										}

										@Override
										public boolean isEnabled(int i) {
											return listAdapter.isEnabled(i);
										}

										@Override
										public boolean areAllItemsEnabled() {
											return listAdapter.areAllItemsEnabled();
										}

										@Override
										public boolean hasStableIds() {
											return listAdapter.hasStableIds();
										}

										@Override
										public int getCount() {
											return listAdapter.getCount();
										}

										@Override
										public long getItemId(int i) {
											return listAdapter.getItemId(i);
										}

										@Override
										public int getItemViewType(int i) {
											return listAdapter.getItemViewType(i);
										}
									});
								}
							});

							selectNewLoadMode.show();
						}
						catch(Exception e) {
							// Covers both the drop off and the dialog setup. If the drop off
							// succeeded but building the list failed, no sync is started from
							// here.
							Utility.HandleException(HaulDetail.this, e, "incrementing haul status", true);
						}
					}
				}
			}
		};

		currentLoadButton.setOnClickListener(currentLoadListener);
		currentTripLayout.setOnClickListener(currentLoadListener);

		View.OnLongClickListener undoListener = new View.OnLongClickListener() {
			// A long press on the button or the panel offers to undo the last status step.
			@Override
			public boolean onLongClick(View view) {
				if("".equals(_listMaterialMoveDetail.get(0).getUniqueID())) {
					// With no trip recorded there is nothing to undo, but the long press is still
					// consumed.
					return true;
				}
				doUndo();
				// doUndo only shows the confirmation, so this redraw runs before any answer; the
				// reverted state appears in the relaunched activity once the undo thread finishes.
				DrawHaulDetail();
				// Returning true marks the long press handled, so no click follows it when the
				// finger lifts.
				return true;
			}
		};

		currentLoadButton.setOnLongClickListener(undoListener);
		currentTripLayout.setOnLongClickListener(undoListener);
	}

	private void doUndo() {
		String alertTitle;
		String alertMessage;

		// The dialog text follows the current status: 1 is a start, 2 a pick up, and any other
		// value is described as a drop off.
		if(_listMaterialMoveDetail.get(0).getMoveStatus() == 1) {
			alertTitle = "Undo Start";
			alertMessage = "Do you want to undo this start?";
		}
		else if(_listMaterialMoveDetail.get(0).getMoveStatus() == 2) {
			alertTitle = "Undo Pick Up";
			alertMessage = "Do you want to undo this pick up?";
		}
		else{
			alertTitle = "Undo Drop Off";
			alertMessage = "Do you want to undo this drop off?";
		}

		new AlertDialog.Builder(HaulDetail.this)
				.setTitle(alertTitle)
				.setMessage(alertMessage)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The undo runs on a worker thread. The finally block relaunches this
						// screen with sync set and closes the current one, whether HaulUndo
						// succeeded or threw.
						Thread undoHaulStatus = new Thread() {
							@Override
							public void run() {
								Utility.AllowClick();

								try {
									// HaulUndo receives the current detail's ID and the status
									// read at the last draw.
									new FMPDatabase(HaulDetail.this).HaulUndo(_listMaterialMoveDetail.get(0).getUniqueID(), _listMaterialMoveDetail.get(0).getMoveStatus());
								}
								catch (Exception e) {
									Utility.HandleException(HaulDetail.this, e, "reverting haul status", true);
								}
								finally {
									Intent intent = new Intent(HaulDetail.this, HaulDetail.class);
									intent.putExtra("foreman", _foremanID);
									intent.putExtra("scheduledMaterialMove", _scheduledMaterialMove);
									intent.putExtra("sync", true);
									// FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result
									// target to the new instance, so a later setResult there, such
									// as choosing another haul, reaches the original caller.
									intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
									startActivity(intent);

									finish();
								}
							}
						};
						undoHaulStatus.start();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			// Nothing is done for this code; only the keypad result is acted on.
			case (RELOAD_HAULDETAIL): { break; }
			case (EDIT_NUMBERFIELD): {
				// A cancelled keypad leaves the trip at status 1 with no database write and no
				// sync.
				if (resultCode == Activity.RESULT_OK) {
					Bundle extras = data.getExtras();
					String id = extras.getString("id");
					String numberToSave = extras.getString("numberToEdit");

					try {
						// Thousands separators are removed before saving, so "1,250.5" is passed
						// on as "1250.5".
						new FMPDatabase(HaulDetail.this).PickUpMaterialMove(id, numberToSave.replace(",", ""));
					}
					catch (Exception e) {
						Utility.HandleException(HaulDetail.this, e, "picking up haul", true);
					}

					// Syncs even if the pick up threw, so the screen is redrawn from whatever the
					// database now holds.
					Sync(true);
				}
				break;
			}
		}
	}
}
