/*
 * Supplies the four contact tabs to a ViewPager, titled Project, Sub, Supplier and Employees for
 * positions 0 to 3. Each page is a contactslist layout inflated on first use, with the matching
 * TableLayout from ContactList placed inside its ScrollView1. The page view is cached in a field,
 * so rows ContactList adds to a table later appear without rebuilding the page.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.viewpager.widget.ViewPager;

public class ContactViewPagerAdapter extends ViewPagerAdapter 
{
	/**
	 * Cached page views, null until first instantiated; destroyItem only detaches them from the
	 * pager, so they survive being swiped away.
	 */
	private View _viewProject = null;
	private View _viewSub = null;
	private View _viewSupplier = null;
	private View _viewEmployee = null;
	private TableLayout _tlProject, _tlSub, _tlSupplier, _tlEmployee;

	public ContactViewPagerAdapter(TableLayout Project, TableLayout Sub, TableLayout Supplier, TableLayout Employee) 
	{
		// This title order must match the switch positions in instantiateItem.
		super(new String[] {"Project", "Sub", "Supplier", "Employees" });
		
		_tlProject = Project;
		_tlSub = Sub;
		_tlSupplier = Supplier;
		_tlEmployee = Employee;
	}

	@Override
	public Object instantiateItem(View collection, int position) 
	{
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;

		// Each case puts the table into the ScrollView only on first inflation. A view can have
		// only one parent, so adding the table again when a cached page returns would throw.
		// Positions outside 0 to 3 return null.
		switch (position) 
		{
			case 3:
			{
				TableLayout tlc = _tlEmployee;
				if (_viewEmployee == null) 
				{
					_viewEmployee = inflater.inflate(R.layout.contactslist, null);
					((ViewPager) collection).addView(_viewEmployee, 0);
					((ScrollView)_viewEmployee.findViewById(R.id.ScrollView1)).addView(tlc);
				}
				else 
				{
					((ViewPager) collection).addView(_viewEmployee, 0);
				}
				view = _viewEmployee;
				break;
			}
			case 2:
			{
				TableLayout tlc = _tlSupplier;
				if (_viewSupplier == null) 
				{
					_viewSupplier = inflater.inflate(R.layout.contactslist, null);
					((ViewPager) collection).addView(_viewSupplier, 0);
					((ScrollView)_viewSupplier.findViewById(R.id.ScrollView1)).addView(tlc);
				}
				else 
				{
					((ViewPager) collection).addView(_viewSupplier, 0);
				}
				view = _viewSupplier;
				break;
			}
			case 1:
			{
				TableLayout tlc = _tlSub;
				if (_viewSub == null) 
				{
					_viewSub = inflater.inflate(R.layout.contactslist, null);
					((ViewPager) collection).addView(_viewSub, 0);
					((ScrollView)_viewSub.findViewById(R.id.ScrollView1)).addView(tlc);
				}
				else 
				{
					((ViewPager) collection).addView(_viewSub, 0);
				}
				view = _viewSub;
				break;
			}
			case 0:
			{
				TableLayout tlc = _tlProject;
				if (_viewProject == null) 
				{
					_viewProject = inflater.inflate(R.layout.contactslist, null);
					((ViewPager) collection).addView(_viewProject, 0);
					((ScrollView)_viewProject.findViewById(R.id.ScrollView1)).addView(tlc);
				}
				else 
				{
					((ViewPager) collection).addView(_viewProject, 0);
				}
				view = _viewProject;
				break;
			}
		}
		return view;
	}

	/**
	 * Detaches the page but keeps the cached view and its table for reuse.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) 
	{
		((ViewPager) collection).removeView((View) view);
	}
}
