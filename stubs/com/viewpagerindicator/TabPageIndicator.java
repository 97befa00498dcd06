/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator. The served library lacks SetTabTitle and
 * targets the old support ViewPager, so this small replacement was written from this app's
 * callers (CrewDetail, EditDiary, EditDiaryTimeCard, EditEmployeeTime, EditEquipmentTime,
 * ProjectEquipment, ...): a scrolling row of tabs titled from the pager adapter's getPageTitle,
 * for an androidx ViewPager. A tap selects the page, the selected tab is bold on a tinted
 * background, SetTabTitle renames a tab, and page changes are passed on to the listener given to
 * setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabPageIndicator extends HorizontalScrollView {

    private static final int SELECTED_BACKGROUND = 0xFFB3D4FC;

    private final LinearLayout _tabs;
    private ViewPager _pager;
    private ViewPager.OnPageChangeListener _listener;

    private final ViewPager.OnPageChangeListener _pageListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (_listener != null) {
                _listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        public void onPageSelected(int position) {
            selectTab(position);
            if (_listener != null) {
                _listener.onPageSelected(position);
            }
        }

        public void onPageScrollStateChanged(int state) {
            if (_listener != null) {
                _listener.onPageScrollStateChanged(state);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        _tabs = new LinearLayout(context);
        _tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(_tabs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Binds to the pager and builds one tab per page of its adapter. */
    public void setViewPager(ViewPager view) {
        if (_pager != null) {
            _pager.removeOnPageChangeListener(_pageListener);
        }
        _pager = view;
        _pager.addOnPageChangeListener(_pageListener);

        _tabs.removeAllViews();
        PagerAdapter adapter = _pager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    _pager.setCurrentItem(page);
                }
            });
            _tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(_pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        _listener = listener;
    }

    public void setCurrentItem(int item) {
        _pager.setCurrentItem(item);
        selectTab(item);
    }

    /** Renames the tab at index. */
    public void SetTabTitle(int index, String title) {
        ((TextView) _tabs.getChildAt(index)).setText(title);
    }

    private void selectTab(int position) {
        for (int i = 0; i < _tabs.getChildCount(); i++) {
            TextView tab = (TextView) _tabs.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
        }
        final View tab = _tabs.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
