/*
 * Shows one work order in a tabbed pager, with an extra History tab unless the launching Intent
 * marks the order as history. onCreate reads the work order and flags from the Intent extras,
 * builds the pager adapter from them, links the TabLayout to the ViewPager and names the tabs.
 * Each page selection refreshes all pages, names the tabs again and scrolls the tab strip. A
 * horizontal scroll view wraps the tabs and shows left or right arrows while more tabs lie off
 * screen. Activity results are passed on to every attached fragment.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Objects;

public class MaintenanceWorkOrderScreen extends AppCompatActivity {
    private ViewPager maintenanceWorkOrderScreenViewPager;
    private HorizontalScrollView maintenanceWorkOrderScreenHorizontalScrollView;
    private TabLayout maintenanceWorkOrderScreenTabLayout;
    private ImageView maintenanceWorkOrderScreenTabLayoutLeftScrollArrow, maintenanceWorkOrderScreenTabLayoutRightScrollArrow;
    private TextView maintenanceWorkOrderScreenLabel;
    private WorkOrder workOrder;
    /**
     * Request code checked in onActivityResult to pick out the assignment result.
     */
    private final int SELECT_ASSIGNED_TO = 1111111;
    /**
     * Set once in onCreate, before the adapter is built. The adapter and setTabText both read it,
     * and it decides between 5 and 6 tabs.
     */
    private boolean isHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenanceworkorderscreen);

        maintenanceWorkOrderScreenLabel = findViewById ( R.id.maintenanceWorkOrderScreenLabel );
        maintenanceWorkOrderScreenLabel.bringToFront ();

        Bundle maintenanceBundle = getIntent ().getExtras();
        // The Intent must carry extras; without them requireNonNull throws and the activity fails
        // to start.
        Objects.requireNonNull(maintenanceBundle);
        if ( maintenanceBundle.getBoolean("isOpen", false) ) maintenanceWorkOrderScreenLabel.setText(R.string.openworkorder);

        maintenanceBundle = getIntent ().getExtras();
        Objects.requireNonNull(maintenanceBundle);
        if ( maintenanceBundle.getBoolean("isHistory", false) ) isHistory = true;

        maintenanceBundle = getIntent ().getExtras();
        Objects.requireNonNull(maintenanceBundle);
        // If the extra is missing, workOrder stays null and the getWorkOrderNumber call below
        // throws NullPointerException.
        workOrder = (WorkOrder) maintenanceBundle.get("workOrder");

        maintenanceWorkOrderScreenTabLayout = (TabLayout) findViewById(R.id.maintenanceWorkOrderScreenTabLayout);
        maintenanceWorkOrderScreenViewPager = (ViewPager) findViewById(R.id.maintenanceWorkOrderScreenViewPager);
        maintenanceWorkOrderScreenHorizontalScrollView = findViewById(R.id.maintenanceWorkOrderScreenHorizontalScrollView);
        maintenanceWorkOrderScreenTabLayoutLeftScrollArrow = findViewById(R.id.maintenanceWorkOrderScreenTabLayoutLeftScrollArrow);
        maintenanceWorkOrderScreenTabLayoutRightScrollArrow = findViewById(R.id.maintenanceWorkOrderScreenTabLayoutRightScrollArrow);

        MaintenanceWorkOrderScreenFragmentPagerAdapter maitnenaceWorkOrderScreenFragmentPageAdapter = new MaintenanceWorkOrderScreenFragmentPagerAdapter ( getSupportFragmentManager (), this, workOrder, isHistory);

        maintenanceWorkOrderScreenViewPager.setAdapter( maitnenaceWorkOrderScreenFragmentPageAdapter );
        // setupWithViewPager creates one tab per adapter page. The adapter supplies no page
        // titles, so setTabText has to name the tabs afterwards.
        maintenanceWorkOrderScreenTabLayout.setupWithViewPager ( maintenanceWorkOrderScreenViewPager );
        maintenanceWorkOrderScreenViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(maintenanceWorkOrderScreenTabLayout));

        maintenanceWorkOrderScreenViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled ( int i, float v, int i1 ) { }

            @Override
            public void onPageSelected ( int i ) {
                // Because the adapter returns POSITION_NONE, this recreates every page, and the
                // linked TabLayout rebuilds its tabs from the adapter, wiping their titles.
                // setTabText runs right after to restore them.
                maitnenaceWorkOrderScreenFragmentPageAdapter.notifyDataSetChanged ();
                setTabText ();
                // Keep the previous tab visible to the left of the selected one
                int tabWidth = i > 0 ? MaintenanceWorkOrderScreen.this.maintenanceWorkOrderScreenTabLayout.getTabAt (i-1).view.getWidth() : 0;
                // Example: selecting tab 2, whose left edge is at 300 px, while tab 1 is 150 px
                // wide scrolls the strip to 150. For tab 0 the offset is 0 and the strip scrolls
                // to tab 0's left edge.
                maintenanceWorkOrderScreenHorizontalScrollView.scrollTo(MaintenanceWorkOrderScreen.this.maintenanceWorkOrderScreenTabLayout.getTabAt (i).view.getLeft() - tabWidth,0);
            }
            @Override
            public void onPageScrollStateChanged ( int i ) { }
        });

        setTabText();
        TextView workOrderNumberTextView = findViewById ( R.id.maintenanceWorkOrderScreenNumberTextView );
        // A work order number of 0 is shown as Pending instead of a number.
        if ( workOrder.getWorkOrderNumber() == 0 )
            workOrderNumberTextView.setText ("Pending");
        else
            workOrderNumberTextView.setText (String.valueOf ( workOrder.getWorkOrderNumber () ));

        maintenanceWorkOrderScreenHorizontalScrollView.setOnScrollChangeListener((scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The left arrow hides within 40 px of the start, so a small scroll does not bring it
            // up.
            if ( scrollX <= 40 )
                maintenanceWorkOrderScreenTabLayoutLeftScrollArrow.setVisibility(View.GONE);
            else
                maintenanceWorkOrderScreenTabLayoutLeftScrollArrow.setVisibility(View.VISIBLE);

            // Example: with a 1200 px tab strip and the scroll view's right edge at 1080, the
            // threshold is 1200 - 1080 + 20 = 140, so the right arrow hides once scrollX reaches
            // 140.
            if ( scrollX >= maintenanceWorkOrderScreenHorizontalScrollView.getChildAt(0).getWidth() - maintenanceWorkOrderScreenHorizontalScrollView.getRight() + 20 )
                maintenanceWorkOrderScreenTabLayoutRightScrollArrow.setVisibility(View.GONE);
            else
                maintenanceWorkOrderScreenTabLayoutRightScrollArrow.setVisibility(View.VISIBLE);
        });

        // Measuring with 0,0 (unspecified) gives the natural width of the whole tab strip before
        // layout has run.
        maintenanceWorkOrderScreenHorizontalScrollView.measure(0,0);
        int maintenanceWorkOrderScreenHorizontalScrollViewMeasuredWidth = maintenanceWorkOrderScreenHorizontalScrollView.getMeasuredWidth();
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // When every tab fits on screen, no right arrow is needed and the TabLayout is stretched
        // to the parent's width.
        if ( maintenanceWorkOrderScreenHorizontalScrollViewMeasuredWidth < screenWidth ) {
            maintenanceWorkOrderScreenTabLayoutRightScrollArrow.setVisibility(View.GONE);
            maintenanceWorkOrderScreenTabLayout.setLayoutParams ( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) );
        }
    }

    /**
     * The indices here must follow the adapter's getItem order and page count. requireNonNull
     * throws if the TabLayout has no tab at an index.
     */
    private void setTabText() {
        TabLayout.Tab  tab;
        if ( isHistory ) {
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(0));
            tab.setText("Detail");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(1));
            tab.setText("Equipment");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(2));
            tab.setText("Images");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(3));
            tab.setText("Parts");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(4));
            tab.setText("Dropbox");
        } else {
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(0));
            tab.setText("Detail");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(1));
            tab.setText("Equipment");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(2));
            tab.setText("History");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(3));
            tab.setText("Images");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(4));
            tab.setText("Parts");
            tab = Objects.requireNonNull(maintenanceWorkOrderScreenTabLayout.getTabAt(5));
            tab.setText("Dropbox");
        }
    }

    /**
     * Returns at once when Utility.AllowClick reports false; otherwise it vibrates and closes the
     * screen.
     */
    public void onClickBack ( View view ) {
        if ( !Utility.AllowClick () ) return;
        Utility.Vibrate ( this );
        finish ();
    }

    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult ( requestCode, resultCode, data );

        // Passes each result to every fragment the support manager holds, so a page that started
        // an activity still gets the result that arrives here.
        List<Fragment> fragments = getSupportFragmentManager ().getFragments ();
        for (Fragment f : fragments) {
            f.onActivityResult ( requestCode, resultCode, data );
            // This check sits inside the loop, so a matching result is logged once per fragment.
            // Only mwo_id and the assigned flag are read, and nothing else changes.
            if ( requestCode == SELECT_ASSIGNED_TO ) {
                if ( resultCode == Activity.RESULT_OK ) {
                    Bundle bundle = data.getExtras ();
                    if ( bundle != null ) {
                        String mwo_id = bundle.getString ( "mwo_id" );
                        boolean isAssigned = bundle.getBoolean ( "assigned" );
                        Log.d ( toString(), String.format ( "MaintenanceWorkOrderScreen onActivityResult mwo_id: %s assigned: %s", mwo_id, isAssigned ) );
                    }
                }
            }
        }
    }
}
