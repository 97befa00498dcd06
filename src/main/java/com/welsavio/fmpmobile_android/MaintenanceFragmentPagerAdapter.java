/*
 * Supplies the five pages of a ViewPager2 from fragments built once in the constructor; two of
 * them receive the Maintenance object passed in. createFragment maps a page position to one of
 * those stored instances, and getItemCount fixes the page count at five.
 */
package com.welsavio.fmpmobile_android;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class MaintenanceFragmentPagerAdapter extends FragmentStateAdapter {

    private Fragment calendar;
    private Fragment openWorkOrders;
    private Fragment maintenanceTriggers;
    private Fragment maintenanceRentals;
    private Fragment myWorkOrders;
    private Maintenance maintenance;

    public MaintenanceFragmentPagerAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle, Maintenance maintenance) {
        super(fragmentManager, lifecycle);
        this.maintenance = maintenance;
        this.calendar = new CalendarFragment(this.maintenance);
        this.openWorkOrders = new MaintenanceOpenWorkOrders(this.maintenance);
        this.maintenanceTriggers = new MaintenanceTriggers();
        this.maintenanceRentals = new MaintenanceRentals();
        this.myWorkOrders = new MaintenanceMyWorkOrders();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Page 0 is the my-work-orders list and page 1 the calendar, so this switch sets the page
        // order.
        switch (position) {
            case 0:
                return this.myWorkOrders;
            case 1:
                return this.calendar;
            case 2:
                return this.openWorkOrders;
            case 3:
                return this.maintenanceTriggers;
            case 4:
                return this.maintenanceRentals;
        }
        // Any position outside 0 to 4 falls back to the my-work-orders page.
        return this.myWorkOrders;
    }

    @Override
    public int getItemCount() {
        // Must equal the number of positions handled in createFragment.
        return 5;
    }
}
