/*
 * Hosts the maintenance screen: a five-page ViewPager2 tied to a scrollable TabLayout, with arrow
 * images that show when more tabs lie off either side. While the activity is resumed, a Timer
 * polls CheckIfSyncNeeded, which checks the local database and then the web service and records
 * the answer in _updatesAvailable. A handler saves that flag to company settings and tints the
 * refresh button. A manual refresh runs Sync on a worker thread; its handler clears the flag,
 * marks every page as updated and redraws the visible one. _updatesGeneration, bumped under the
 * activity's lock on each clear, stops an older poll from setting the flag back.
 */
package com.welsavio.fmpmobile_android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives assign calls through MaintenanceOpenWorkOrders.AssignWorkOrder and forwards them to the
 * first page.
 */
public class Maintenance extends AppCompatActivity implements MaintenanceOpenWorkOrders.AssignWorkOrder {
    private TabLayout maintenanceTabLayout;
    private ViewPager2 maintenanceViewPager;
    private MaintenanceFragmentPagerAdapter maintenanceFragmentPageAdapter;
    private HorizontalScrollView maintenanceHorizontalScrollView;
    private ImageView maintenanceTabLayoutLeftScrollArrow, maintenanceTabLayoutRightScrollArrow;
    ActivityResultLauncher<Intent> maintenanceTimeActivityResultLauncher;
    private Timer timer = null;	// see CheckIfSyncNeeded()
    /**
     * Non-null while a Sync is running; Sync reuses an existing dialog, and handlerCheckForUpdates
     * dismisses and clears it whether the sync succeeded or not.
     */
    protected ProgressDialog checkForUpdatesProgressDialog = null;
    /**
     * Written by the timer thread, worker threads and the refresh handler, and read by the
     * handlers and SetCheckForUpdatesIcon, hence volatile; writes that must respect
     * _updatesGeneration are made under the activity's lock.
     */
    private volatile boolean _updatesAvailable = false;
    private int _updatesGeneration = 0;	// guarded by this; advanced each time a sync clears _updatesAvailable
    /**
     * Set by the Sync worker and read by handlerCheckForUpdates; null means the sync failed or
     * returned nothing, and then the handler leaves the flag and the pages untouched.
     */
    private String[] _checkForUpdatesNotifications = null;
    private String foremanID = "";

    protected ViewPager2 getMaintenanceViewPager() {
        return maintenanceViewPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance);

        maintenanceTabLayout = findViewById(R.id.maintenanceTabLayout);
        maintenanceViewPager = findViewById(R.id.maintenanceViewPager);
        maintenanceHorizontalScrollView = findViewById(R.id.maintenanceHorizontalScrollView);
        maintenanceTabLayoutLeftScrollArrow = findViewById(R.id.maintenanceTabLayoutLeftScrollArrow);
        maintenanceTabLayoutRightScrollArrow = findViewById(R.id.maintenanceTabLayoutRightScrollArrow);

        SharedPreferences globalSettings = Utility.GlobalSettings(this);
        foremanID = globalSettings.getString("EmployeeID", "");

        maintenanceFragmentPageAdapter = new MaintenanceFragmentPagerAdapter(getSupportFragmentManager(), getLifecycle(),this);
        maintenanceViewPager.setAdapter(maintenanceFragmentPageAdapter);
        // Keeps one page on each side of the current one alive, so neighbouring tabs are not
        // rebuilt on every swipe.
        maintenanceViewPager.setOffscreenPageLimit(1);

        new TabLayoutMediator(maintenanceTabLayout, maintenanceViewPager,
                (tab, position) -> tab.setText(setTabText(position))
        ).attach();

        maintenanceViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                maintenanceFragmentPageAdapter.notifyDataSetChanged();
                // Scrolls the tab strip so the previous tab stays in view. For example, selecting
                // tab 2 whose left edge is 500 px, after a 300 px wide tab 1, scrolls to 500 − 300
                // = 200; tab 0 scrolls to its own left edge.
                int x = 0;
                if (position > 0) {
                    x = maintenanceTabLayout.getTabAt(position - 1).view.getWidth();
                }
                maintenanceHorizontalScrollView.scrollTo(maintenanceTabLayout.getTabAt(position).view.getLeft() - x, 0);
            }
        });

        // Shows each arrow only while tabs remain hidden on that side; the 40 px and 20 px margins
        // keep an arrow from flickering when the strip is almost at an end.
        maintenanceHorizontalScrollView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollX <= 40) {
                maintenanceTabLayoutLeftScrollArrow.setVisibility(View.GONE);
            } else {
                maintenanceTabLayoutLeftScrollArrow.setVisibility(View.VISIBLE);
            }
            // With a 1500 px tab strip and the scroll view's right edge at 1080, the right arrow
            // hides once scrollX reaches 1500 − 1080 + 20 = 440.
            if (scrollX >= (maintenanceHorizontalScrollView.getChildAt(0).getWidth() - maintenanceHorizontalScrollView.getRight()) + 20) {
                maintenanceTabLayoutRightScrollArrow.setVisibility(View.GONE);
            } else {
                maintenanceTabLayoutRightScrollArrow.setVisibility(View.VISIBLE);
            }
        });

        // A measure spec of 0 is UNSPECIFIED, so this yields the tabs' natural width. If they fit
        // on the screen, the right arrow is not needed and the tab layout is stretched to the full
        // width.
        maintenanceHorizontalScrollView.measure(0, 0);
        if (maintenanceHorizontalScrollView.getMeasuredWidth() < getResources().getDisplayMetrics().widthPixels) {
            maintenanceTabLayoutRightScrollArrow.setVisibility(View.GONE);
            maintenanceTabLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        // When the MaintenanceTime screen closes, the calendar page is redrawn whatever the result
        // code, so times entered there appear at once.
        maintenanceTimeActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                    }
                    CalendarFragment frag = (CalendarFragment) maintenanceFragmentPageAdapter.createFragment(1);
                    frag.Draw();
                });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polls only while the activity is in the foreground: first after 5 seconds, then every 15
        // seconds. The null check stops a second timer from starting.
        if (timer==null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Maintenance.this.CheckIfSyncNeeded();
                }
            }, 5000, 15000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A cancelled Timer cannot be scheduled again, so the field is cleared and onResume builds
        // a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //region Sync
    private final SafeHandler handlerCheckIfSyncNeeded = new SafeHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // what is 0 only when the flag was false before the check, so the vibration and toast
            // fire once, on the change to available, and not on every later poll.
            if ((msg.what == 0) && (_updatesAvailable)) {
                Utility.Vibrate(Maintenance.this);
                Toast.makeText(Parent(), "Ready to Sync data.", Toast.LENGTH_LONG).show();
            }
            // Every poll stores the current flag in company settings and refreshes the button
            // icon, even when nothing changed.
            SharedPreferences.Editor companyEditor = Utility.CompanySettings(Parent()).edit();
            companyEditor.putBoolean("UpdatesAvailable", _updatesAvailable);
            companyEditor.apply();
            SetCheckForUpdatesIcon();
        }
    };

    private void CheckIfSyncNeeded() {
        // Snapshots the generation before any slow work; a Sync that completes in the meantime
        // bumps it, and the stale result below is then dropped.
        final int generation;
        synchronized (this) {
            generation = _updatesGeneration;
        }
        // The value before this check decides which message code is sent.
        boolean updatesAvailable = _updatesAvailable;
        FMPDatabase db = new FMPDatabase(this);

        // Once the flag is set, the database checks are skipped. Any pending local dispatch, haul,
        // equipment request or contact data counts as needing a sync without asking the server.
        if ((_updatesAvailable) || (db.CheckForDataToTransferDispatch()) || (db.CheckForDataToTransferHaul())
                || (db.CheckForDataToTransferDispatchEquipmentRequests()) || (db.CheckForDataToTransferContacts())) {
            synchronized (this) {
                // Example: a poll snapshots generation 3, then a Sync clears the flag and moves
                // the generation to 4; the poll's later true result sees 3 ≠ 4 and leaves the flag
                // false.
                if (generation == _updatesGeneration) {
                    _updatesAvailable = true;
                }
            }
            handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable ? 1 : 0);
            return;
        }

        // The server query runs on its own thread, started afresh on each poll that finds no local
        // data.
        new Thread(() -> {
            try {
                // Gives this worker thread a Looper, which Android requires before anything on the
                // thread creates a Handler.
                Looper.prepare();
                WebServices webServices = new WebServices(Maintenance.this);
                boolean available = webServices.CheckForAvailableUpdates();
                synchronized (Maintenance.this) {
                    if (generation == _updatesGeneration) {
                        _updatesAvailable = available;
                    }
                }
            } catch (Exception e) {
                Utility.HandleException(Maintenance.this, e, "", false);
            } finally {
                // Sent in finally so the handler still saves and redraws after a failed server
                // call; the flag then keeps its earlier value.
                handlerCheckIfSyncNeeded.sendEmptyMessage(updatesAvailable ? 1 : 0);
            }
        }).start();
    }

    private void SetCheckForUpdatesIcon() {
        Button btn = (Button) findViewById(R.id.btnCheckForUpdates);

        // A red icon signals pending updates; the plain one is the default.
        Drawable d = getResources().getDrawable(R.drawable.refresh40);
        if (_updatesAvailable) {
            d = getResources().getDrawable(R.drawable.refreshred40);
        }
        // setCompoundDrawables draws only within the drawable's bounds, so they are set to a 50 dp
        // square first.
        d.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dip50), (int) getResources().getDimension(R.dimen.dip50));
        btn.setCompoundDrawables(d, null, null, null);
    }

    public void onClickCheckForUpdates(View view) {
        // AllowClick guards against repeated taps; a rejected tap does nothing.
        if (!Utility.AllowClick()) {
            return;
        }
        Utility.Vibrate(this);

        Utility.CheckVersion(this);
        Sync();
    }

    private final SafeHandler handlerCheckForUpdates = new SafeHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A null result means the sync failed, so the flag, the icon and the pages are
                // left as they were and only the dialog is closed.
                if (_checkForUpdatesNotifications != null) {
                    if (_checkForUpdatesNotifications.length > 0) {
                        Utility.ShowError(Parent(), "Check for Updates From Maintenance", _checkForUpdatesNotifications, false);
                    }
                    // Bumping the generation under the same lock that CheckIfSyncNeeded uses makes
                    // any poll already under way discard its result, so a finished sync is not
                    // marked pending again.
                    synchronized (Maintenance.this) {
                        _updatesGeneration++;
                        _updatesAvailable = false;
                    }
                    SharedPreferences.Editor companyEditor = Utility.CompanySettings(Parent()).edit();
                    companyEditor.putBoolean("UpdatesAvailable", _updatesAvailable);
                    companyEditor.apply();
                    SetCheckForUpdatesIcon();

                    // Marks all five pages, in the same order as setTabText, so each one reloads
                    // when next shown.
                    MaintenanceMyWorkOrders myFrag = (MaintenanceMyWorkOrders) maintenanceFragmentPageAdapter.createFragment(0);
                    myFrag.setHasUpdate(true);
                    CalendarFragment calFrag = (CalendarFragment) maintenanceFragmentPageAdapter.createFragment(1);
                    calFrag.setHasUpdate(true);
                    MaintenanceOpenWorkOrders openFrag = (MaintenanceOpenWorkOrders) maintenanceFragmentPageAdapter.createFragment(2);
                    openFrag.setHasUpdate(true);
                    MaintenanceTriggers trigFrag = (MaintenanceTriggers) maintenanceFragmentPageAdapter.createFragment(3);
                    trigFrag.setHasUpdate(true);
                    MaintenanceRentals rentalFrag = (MaintenanceRentals) maintenanceFragmentPageAdapter.createFragment(4);
                    rentalFrag.setHasUpdate(true);
                    // Only the page now on screen is redrawn at once; the cast is chosen by the
                    // fragment's type at the current index.
                    if (maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem()) instanceof MaintenanceMyWorkOrders) {
                        MaintenanceMyWorkOrders frag = (MaintenanceMyWorkOrders) maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem());
                        frag.Draw();
                    } else if (maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem()) instanceof CalendarFragment) {
                        CalendarFragment frag = (CalendarFragment) maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem());
                        frag.Draw();
                    } else if (maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem()) instanceof MaintenanceOpenWorkOrders) {
                        MaintenanceOpenWorkOrders frag = (MaintenanceOpenWorkOrders) maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem());
                        frag.Draw();
                    } else if (maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem()) instanceof MaintenanceTriggers) {
                        MaintenanceTriggers frag = (MaintenanceTriggers) maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem());
                        frag.Draw();
                    } else if (maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem()) instanceof MaintenanceRentals) {
                        MaintenanceRentals frag = (MaintenanceRentals) maintenanceFragmentPageAdapter.createFragment(maintenanceViewPager.getCurrentItem());
                        frag.Draw();
                    }
                }
            } catch (Exception e) {
                Utility.HandleException(Parent(), e, "checking for updates from maintenance", true);
            } finally {
                // Done in finally so the dialog closes even if the handler's own work throws.
                if (checkForUpdatesProgressDialog != null) {
                    checkForUpdatesProgressDialog.dismiss();
                    checkForUpdatesProgressDialog = null;
                }
            }
        }
    };

    private void Sync() {
        // A dialog already on screen from a sync still running is reused, not stacked.
        if (checkForUpdatesProgressDialog == null) {
            checkForUpdatesProgressDialog = ProgressDialog.show(this, "Updating...", "Synchronizing Data");
        }

        new Thread(() -> {
            try {
                Looper.prepare();
                FMPDatabase db = new FMPDatabase(Maintenance.this);
                _checkForUpdatesNotifications = db.CheckForUpdates(false, false, true);
                // Returning here still runs finally, so the handler is called with a null result.
                if (_checkForUpdatesNotifications == null) {
                    return;
                }
                // If the extra data transfer moved anything, the update check runs again with its
                // first argument true.
                if (db.TransferOtherData().DataTransferred()) {
                    db.CheckForUpdates(true, false, true);
                }
            } catch (Exception e) {
                // Cleared on failure so the handler treats the sync as failed and does not reset
                // the flag.
                _checkForUpdatesNotifications = null;
                Utility.HandleException(Maintenance.this, e, "synchronizing with the server from maintenance", true);
            } finally {
                handlerCheckForUpdates.sendEmptyMessage(0);
            }
        }).start();
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from the first tab; from any other tab it returns to the
        // first.
        if (maintenanceViewPager.getCurrentItem() == 0) {
            super.onBackPressed();
            Utility.Vibrate(this);
            finish();
        } else {
            maintenanceViewPager.setCurrentItem(0);
        }
    }

    public void onClickBack(View view) {
        if (!Utility.AllowClick()) {
            return;
        }
        Utility.Vibrate(this);
        finish();
    }

    //region Utility
    public void setMaintenanceTabLayoutTab(int position) {
        // Throws NullPointerException if position has no tab, that is, outside 0 to 4.
        Objects.requireNonNull(maintenanceTabLayout.getTabAt(position)).select();
    }

    public void getSelectedMaintenanceTimeDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // month is passed on unchanged and follows Calendar's zero-based numbering (0 is January).
        cal.set(year, month, day);
        Intent intent = new Intent(this, MaintenanceTime.class);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("day", day);
        maintenanceTimeActivityResultLauncher.launch(intent);
    }
    //endregion

    @Override
    public void assign(String orderNo) {
        // The pages are the adapter's own fragments (ViewPager2 tags them "f0", ...); the first
        // one draws the order it now owns when it shows again.
        MaintenanceMyWorkOrders frag = (MaintenanceMyWorkOrders) maintenanceFragmentPageAdapter.createFragment(0);
        frag.setHasUpdate(true);
        frag.assignWorkOrder(orderNo);
    }

    private String setTabText (int position) {
        // The order must match the fragment indexes used in handlerCheckForUpdates: 0 My Work
        // Orders, 1 calendar, 2 open orders, 3 triggers (Action Items), 4 rentals. Any other
        // position falls back to the first title.
        switch (position) {
            case 1 -> { return "My Time"; }
            case 2 -> { return "Open Work Orders"; }
            case 3 -> { return "Action Items"; }
            case 4 -> { return "Rentals"; }
            default -> { return "My Work Orders"; }
        }
    }
}
