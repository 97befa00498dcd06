/*
 * Supplies the work-order pages to MaintenanceWorkOrderScreen's ViewPager, using the work order
 * and history flag given at construction. History mode drops the History page, so the later pages
 * move down one position. Any position outside the switch gets the detail page. The page order and
 * count must match MaintenanceWorkOrderScreen.setTabText, which names the tabs by index.
 */
package com.welsavio.fmpmobile_android;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MaintenanceWorkOrderScreenFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private MaintenanceWorkOrderScreen maintenanceWorkOrderScreen;
    private WorkOrder workOrder;
    private boolean isHistory;

    public MaintenanceWorkOrderScreenFragmentPagerAdapter(FragmentManager fm, MaintenanceWorkOrderScreen maintenanceWorkOrderScreen, WorkOrder workOrder, boolean isHistory) {
        super(fm);
        this.maintenanceWorkOrderScreen = maintenanceWorkOrderScreen;
        this.workOrder = workOrder;
        this.isHistory = isHistory;
    }

    @Override
    public Fragment getItem ( int position ) {
        if ( isHistory ) {
            switch ( position ) {
                case 1:
                    return new EquipmentDetail(workOrder, isHistory);
                case 2:
                    return new WorkOrderImages(workOrder, isHistory);
                case 3:
                    return new WorkOrderParts(workOrder, isHistory);
                case 4:
                    return new WorkOrderDropbox(workOrder);
                case 0:
                default:
                    return new WorkOrderDetail(workOrder, isHistory);
            }
        } else {
            switch ( position ) {
                case 1:
                    return new EquipmentDetail(workOrder, isHistory);
                case 2:
                    return new WorkOrderHistory(workOrder);
                case 3:
                    return new WorkOrderImages(workOrder, isHistory);
                case 4:
                    return new WorkOrderParts(workOrder, isHistory);
                case 5:
                    return new WorkOrderDropbox(workOrder);
                case 0:
                default:
                    return new WorkOrderDetail(workOrder, isHistory);
            }
        }
    }

    @Override
    public int getCount() {
        if ( isHistory ) return 5;
        else return 6;
    }

    @Override
    public int getItemPosition ( Object object) {
        /*
            Returning POSITION_NONE makes every page be recreated on notifyDataSetChanged,
            refreshing the fragments while the pager keeps its current position.
         */
        return POSITION_NONE;
    }
}
