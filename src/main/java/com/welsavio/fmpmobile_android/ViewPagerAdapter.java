package com.welsavio.fmpmobile_android;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the tabbed pagers: one page per title, in title order. Subclasses build and cache the
 * page views in instantiateItem(View, int) and detach them in destroyItem(View, int, Object); the
 * ViewGroup forms of PagerAdapter forward to those. The tab indicator reads the titles through
 * getPageTitle.
 */
public abstract class ViewPagerAdapter extends PagerAdapter
{
	private String[] _titles = null;

	public ViewPagerAdapter(String[] titles)
	{
		_titles = titles;
	}

	/**
	 * Replaces the pages. The pager is told at once, so the page count it expects always matches
	 * getCount.
	 */
	protected void SetTitles(String[] titles)
	{
		_titles = titles;
		notifyDataSetChanged();
	}

	/**
	 * A position with no page gives "".
	 */
	public String getTitle(int position)
	{
		if (position < 0 || position >= _titles.length)
			return "";

		return _titles[position];
	}

	@Override
	public int getCount()
	{
		return _titles.length;
	}

	/**
	 * instantiateItem returns the page view itself.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return getTitle(position);
	}

	/**
	 * After SetTitles every page is built again, because a subclass may have dropped its cached
	 * views (EditTimePagerAdapter.UpdateLayouts). Subclasses that keep their views simply re-add
	 * them.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}
}
