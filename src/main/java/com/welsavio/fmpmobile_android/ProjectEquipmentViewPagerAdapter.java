/*
 * Supplies the three pages of the ProjectEquipment screen: the project equipment list, equipment
 * requests, and available equipment. Each page is inflated only the first time its position is
 * requested, then stored in a public field. Right after storing it, the adapter calls the screen's
 * matching refresh method. Later requests re-add the cached view without refreshing it again.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ProjectEquipmentViewPagerAdapter extends ViewPagerAdapter {
    public View _viewProjectEquipment = null;
    public View _viewEquipmentRequests = null;
    public View _viewAvailableEquipment = null;

    private ProjectEquipment _context;

    public ProjectEquipmentViewPagerAdapter(ProjectEquipment context, String[] titles) {
        super(titles);
        _context = context;
    }

    /**
     * The field is assigned before the refresh call. Positions other than 0 to 2 return null.
     */
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                if (_viewProjectEquipment == null) {
                    _viewProjectEquipment = inflater.inflate(R.layout.projectequipmentlist, null);
                    _context.RefreshDataProjectEquipment();
                }
                ((ViewPager) container).addView(_viewProjectEquipment, 0);
                return _viewProjectEquipment;
            case 1:
                if (_viewEquipmentRequests == null) {
                    _viewEquipmentRequests = inflater.inflate(R.layout.dispatchequipmentrequest, null);
                    _context.RefreshDataEquipmentRequests();
                }
                ((ViewPager) container).addView(_viewEquipmentRequests, 0);
                return _viewEquipmentRequests;
            case 2:
                if (_viewAvailableEquipment == null) {
                    _viewAvailableEquipment = inflater.inflate(R.layout.availableequipment, null);
                    _context.RefreshDataAvailableEquipment();
                }
                ((ViewPager) container).addView(_viewAvailableEquipment, 0);
                return _viewAvailableEquipment;
        }
        return null;
    }

    /**
     * This removes the view from the pager but keeps it cached, so coming back to the page skips
     * the refresh.
     */
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }
}
