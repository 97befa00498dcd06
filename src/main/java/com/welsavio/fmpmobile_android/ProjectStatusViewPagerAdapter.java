/*
 * Builds the project-status pages on demand and keeps them for reuse. The first time a position is
 * instantiated, its layout is inflated into the matching public field and the ProjectStatus loader
 * for that page is called; later calls reuse the stored view without loading it again. The fields
 * are public so the activity's loaders can find their widgets.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class ProjectStatusViewPagerAdapter extends ViewPagerAdapter {

	public View _viewProjectInfo, _viewDays;
	public View _viewManHours;
	private ProjectStatus _context;

	public ProjectStatusViewPagerAdapter(ProjectStatus pStatus, String[] pTabList) {
		super(pTabList);

		_viewProjectInfo = null;
		_viewDays = null;
		_viewManHours = null;

		_context = pStatus;
	}

	/**
	 * Delegates to the base class.
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public Object instantiateItem(View collection, int position) {

		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (position) {
			case 0:   
				// The view must be assigned before the loader runs, because LoadProjectInfo reads
				// _viewProjectInfo.
				if (_viewProjectInfo == null) {
					_viewProjectInfo = inflater.inflate(R.layout.projectstatusprojectinformation, null);
					_context.LoadProjectInfo();
				}
				((ViewPager) collection).addView(_viewProjectInfo, 0);	
				return _viewProjectInfo;
			case 1:
				if (_viewDays == null) {
					// Assigned before LoadGraphDays, which reads _viewDays to find the plot.
					_viewDays = inflater.inflate(R.layout.projectstatusdays, null);
					_context.LoadGraphDays();
				}
				((ViewPager) collection).addView(_viewDays, 0);	
				return _viewDays;
			case 2:
				if (_viewManHours == null) {
					// LoadManHours reads _viewManHours only later, on the UI thread, but the field
					// is still set first.
					_viewManHours = inflater.inflate(R.layout.productionsummarytab1, null);
					_context.LoadManHours();
				}
				((ViewPager) collection).addView(_viewManHours, 0);	
				return _viewManHours;
		}
		// Positions past 2 produce no page.
		return null;
	}

	/**
	 * Only detaches the view; the cached field keeps it, so bringing the page back reuses it
	 * without reloading.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);  
	}

}
