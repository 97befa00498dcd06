/*
 * Supplies the four pages of a crew detail pager: three tabs that each wrap a TableLayout passed
 * in by the caller inside a ScrollView, plus a schedule tab. Each page view is inflated once,
 * cached in a field and handed back on later calls, while destroyItem only detaches it from the
 * pager. When a page is first created, the adapter calls back into the hosting CrewDetail activity
 * to fill it, so the context passed in must be a CrewDetail or the cast throws.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.viewpager.widget.ViewPager;

public class CrewDetailPagerAdapter extends ViewPagerAdapter
{
    Context _context;
    public TableLayout _tlEmployees;
    public TableLayout _tlEquipment;
    public TableLayout _tlCostCodes;
    private String _projectID;
    /**
     * Cached page views stay null until their page is first instantiated and outlive destroyItem,
     * so each page is inflated and refreshed once per adapter.
     */
    public View _viewListEmployees = null;
    public View _viewListEquipment = null;
    public View _viewListCostCodes = null;
    public View _viewScheduleInformation = null;

    public CrewDetailPagerAdapter(Context c, TableLayout tlEmployees, TableLayout tlEquipment, TableLayout tlCostCode, String projID)
    {
        // Labels in position order, matching switch cases 0 to 3 in instantiateItem, so reordering
        // one without the other mismatches pages.
        super(new String[] { "Employees","Equipment","Cost Codes","Schedule"});

        _context = c;
        _tlEmployees = tlEmployees;
        _tlEquipment = tlEquipment;
        _tlCostCodes = tlCostCode;
        _projectID = projID;
    }

    @Override
    public Object instantiateItem(View pager, int position) {
        LayoutInflater inflater = (LayoutInflater) pager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScrollView lv;
        switch(position) {
            case 0:
                // The table is put into the ScrollView only on this first pass, because a view can
                // have only one parent and adding it a second time would throw. The pager receives
                // the view before the refresh, so CrewDetail fills a table that is already
                // attached.
                if( _viewListEmployees == null )
                {
                    _viewListEmployees = inflater.inflate(R.layout.crewresourcetab, null);
                    lv = (ScrollView) _viewListEmployees.findViewById(R.id.scrollList);
                    lv.addView(_tlEmployees);

                    ((ViewPager) pager).addView(_viewListEmployees, 0);

                    ((CrewDetail)_context).RefreshDataEmployees();
                }
                else
                {
                    ((ViewPager) pager).addView(_viewListEmployees, 0);
                }

                return _viewListEmployees;
            case 1:
                if( _viewListEquipment == null )
                {
                    _viewListEquipment = inflater.inflate(R.layout.crewresourcetab, null);
                    lv = (ScrollView) _viewListEquipment.findViewById(R.id.scrollList);
                    lv.addView(_tlEquipment);

                    ((ViewPager) pager).addView(_viewListEquipment, 0);

                    ((CrewDetail)_context).RefreshDataEquipment();
                }
                else
                {
                    ((ViewPager) pager).addView(_viewListEquipment, 0);
                }

                return _viewListEquipment;
            case 2:
                if( _viewListCostCodes == null )
                {
                    _viewListCostCodes = inflater.inflate(R.layout.crewresourcetab, null);
                    lv = (ScrollView) _viewListCostCodes.findViewById(R.id.scrollList);
                    lv.addView(_tlCostCodes);

                    ((ViewPager) pager).addView(_viewListCostCodes, 0);

                    ((CrewDetail)_context).RefreshDataCostCodes();
                }
                else
                {
                    ((ViewPager) pager).addView(_viewListCostCodes, 0);
                }

                return _viewListCostCodes;
            case 3:
                // No table is passed in for this page, so RefreshDataSchedule is left to fill the
                // inflated layout.
                if (_viewScheduleInformation == null) 
                {
                    _viewScheduleInformation = inflater.inflate(R.layout.crewscheduletab, null);

                    ((ViewPager) pager).addView(_viewScheduleInformation, 0);

                    ((CrewDetail)_context).RefreshDataSchedule();
                }
                else
                {
                    ((ViewPager) pager).addView(_viewScheduleInformation, 0);
                }

                return _viewScheduleInformation;
            default:
                // Positions past the fourth tab yield no page.
                return null;
        }
    }

    /**
     * Only detaches the view, and the cached field still holds it, so instantiateItem re-adds the
     * same instance without running another refresh.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) 
    {
        ((ViewPager) collection).removeView((View) view);
    }
}
