/*
 * Builds the pages of a ViewPager, each showing budgeted against actual man-hours and cost for one
 * period, read from one row of the summaries array. The tab titles go to the base adapter; with
 * allForemen the "Last Month" tab is left out, leaving six pages. Each page is inflated once on
 * first request, cached in a field, and filled by Init, which calls SetValues. The man-hours icon
 * can flip _showMHPerUnit, which is shared by every page. Each flip saves the choice to the global
 * settings and redraws every cached page.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ProductionSummaryViewPagerAdapter extends ViewPagerAdapter {
    /**
     * Rows 0 to 6 are Today, Yesterday, This Week, Last Week, This Month, Last Month and All.
     * Columns are budgeted MH, actual MH, budgeted cost, actual cost, budgeted MH per unit, and
     * the divisor for actual MH per unit.
     */
    private double[][] _lstSummary = null;

    /**
     * One cached page per period; once inflated, a page is reused, so Init runs only once for it.
     */
    private View _viewToday = null;
    private View _viewYesterday = null;
    public View _viewThisWeek = null;
    public View _viewLastWeek = null;
    public View _viewThisMonth = null;
    public View _viewLastMonth = null;
    public View _viewAll = null;

    /**
     * Appended to the man-hours labels when per-unit values are shown.
     */
    private String _unit = "";
    private boolean _allowMHPerUnit = false;
    private boolean _showMHPerUnit = false;
    private boolean _allForemen = false;
    private boolean _showCost = false;
    private boolean _showProduction = false;

    Activity _context = null;

    public ProductionSummaryViewPagerAdapter(Activity context, double[][] summaries, boolean showProduction, boolean showCost, String unit, boolean allowMHPerUnit, boolean showMHPerUnit, boolean allForemen) {
        super(allForemen ? new String[] {"Today", "Yesterday", "This Week", "Last Week", "This Month", "All"} :
                        new String[] {"Today", "Yesterday", "This Week", "Last Week", "This Month", "Last Month", "All"});
        _context = context;
        _lstSummary = summaries;
        _showCost = showCost;
        _showProduction = showProduction;
        _unit = unit;
        _allowMHPerUnit = allowMHPerUnit;
        _showMHPerUnit = showMHPerUnit;
        _allForemen = allForemen;
    }

    /**
     * The position picks the cached page, and the row it reads is normally the same number. The
     * page is added at child index 0 and returned as its own key object. Positions outside 0 to 6
     * return null.
     */
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                if (_viewToday == null) {
                    _viewToday = inflater.inflate(R.layout.productionsummarytab1, null);
                    Init(position, _viewToday);
                }
                ((ViewPager) container).addView(_viewToday, 0);
                return _viewToday;

            case 1:
                if (_viewYesterday == null) {
                    _viewYesterday = inflater.inflate(R.layout.productionsummarytab1, null);
                    Init(position, _viewYesterday);
                }
                ((ViewPager) container).addView(_viewYesterday, 0);
                return _viewYesterday;

            case 2:
                if (_viewThisWeek == null) {
                    _viewThisWeek = inflater.inflate(R.layout.productionsummarytab1, null);
                    Init(position, _viewThisWeek);
                }
                ((ViewPager) container).addView(_viewThisWeek, 0);
                return _viewThisWeek;

            case 3:
                if (_viewLastWeek == null) {
                    _viewLastWeek = inflater.inflate(R.layout.productionsummarytab1, null);
                    Init(position, _viewLastWeek);
                }
                ((ViewPager) container).addView(_viewLastWeek, 0);
                return _viewLastWeek;

            case 4:
                if (_viewThisMonth == null) {
                    _viewThisMonth = inflater.inflate(R.layout.productionsummarytab1, null);
                    Init(position, _viewThisMonth);
                }
                ((ViewPager) container).addView(_viewThisMonth, 0);
                return _viewThisMonth;

            case 5:
                if (_allForemen) {
                    // Without the "Last Month" tab, position 5 shows the "All" summary row
                    if (_viewAll == null) {
                        _viewAll = inflater.inflate(R.layout.productionsummarytab1, null);
                        // Row 6 is the same index the toggle loop in Init uses for _viewAll, so
                        // both paths read the "All" row.
                        Init(position + 1, _viewAll);
                    }
                    ((ViewPager) container).addView(_viewAll, 0);
                    return _viewAll;
                }
                else {
                    if (_viewLastMonth == null) {
                        _viewLastMonth = inflater.inflate(R.layout.productionsummarytab1, null);
                        Init(position, _viewLastMonth);
                    }
                    ((ViewPager) container).addView(_viewLastMonth, 0);
                    return _viewLastMonth;
                }

            case 6:
                if (_viewAll == null) {
                    _viewAll = inflater.inflate(R.layout.productionsummarytab1, null);
                    Init(position, _viewAll);
                }
                ((ViewPager) container).addView(_viewAll, 0);
                return _viewAll;
        }
        return null;
    }

    /**
     * The click listener goes on every page's icon, but each one flips the same shared flag and
     * redraws all pages.
     */
    private void Init(final int index, final View view) {
        if (_allowMHPerUnit) {
            ImageView imgManHours = (ImageView) view.findViewById(R.id.imgManHours);
            imgManHours.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    _showMHPerUnit = !_showMHPerUnit;
                    SharedPreferences.Editor editor = Utility.GlobalSettings(_context).edit();
                    editor.putBoolean("ShowMHPerUnit", _showMHPerUnit);
                    editor.commit();
                    // The array order matches the summary row numbers, so views[i] is redrawn from
                    // row i. Pages not yet inflated, and _viewLastMonth when allForemen is set,
                    // stay null and are skipped.
                    View[] views = new View[]{_viewToday, _viewYesterday, _viewThisWeek, _viewLastWeek, _viewThisMonth, _viewLastMonth, _viewAll};
                    for (int i = 0; i < 7; i++) {
                        if (views[i] != null)
                            SetValues(i, views[i]);
                    }
                }
            });
        }
        SetValues(index, view);
    }

    /**
     * Rewrites every value and label on an existing page, so calling it again after a toggle is
     * enough to refresh that page.
     */
    private void SetValues(int index, View view) {
        double budgetedMH = 0;
        double actualMH = 0;
        // Gives two decimals with thousands separators, for example 1234.5 becomes "1,234.50".
        DecimalFormat prettyFormatter = new DecimalFormat("#,##0.00");
        prettyFormatter.setRoundingMode(RoundingMode.HALF_UP);

        budgetedMH = _lstSummary[index][0];
        actualMH = _lstSummary[index][1];
        // In per-unit mode, budget comes from column 4 and actual is column 1 divided by column 5.
        // For example, 40 actual hours over 8 gives 5.00.
        if (_allowMHPerUnit && _showMHPerUnit) {
            budgetedMH = _lstSummary[index][4];
            // A zero divisor shows 0 instead of dividing by zero.
            if (_lstSummary[index][5] != 0) {
                actualMH = _lstSummary[index][1] / _lstSummary[index][5] ;
            }
            else {
                actualMH = 0;
            }
        }

        // A positive value means under budget. For example, budget 10 and actual 12.5 gives -2.5.
        double manHoursVariance = budgetedMH - actualMH;

        ((TextView) view.findViewById(R.id.txtBudgetManHours)).setText(prettyFormatter.format(budgetedMH));
        ((TextView) view.findViewById(R.id.txtActualManHours)).setText(prettyFormatter.format(actualMH));

        TextView txtManHoursVariance = ((TextView) view.findViewById(R.id.txtManHoursVariance));
        // The absolute value is shown (2.50 in that example), and the sign is carried by the red
        // colour and the x icon instead.
        if (manHoursVariance < 0) {
            manHoursVariance = manHoursVariance * -1;
            ((ImageView) view.findViewById(R.id.imgManHours)).setImageDrawable(_context.getResources().getDrawable(R.drawable.xwhite));
            txtManHoursVariance.setTextColor(Color.RED);
        }
        else {
            ((ImageView) view.findViewById(R.id.imgManHours)).setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_check32));
            txtManHoursVariance.setTextColor(Color.BLACK);
        }
        txtManHoursVariance.setText(prettyFormatter.format(manHoursVariance));

        double budgetedCost = 0;
        double actualCost = 0;
        budgetedCost = _lstSummary[index][2];
        actualCost = _lstSummary[index][3];
        double costVariance = budgetedCost - actualCost;

        ((TextView) view.findViewById(R.id.txtBudgetCost)).setText(prettyFormatter.format(budgetedCost));
        ((TextView) view.findViewById(R.id.txtActualCost)).setText(prettyFormatter.format(actualCost));

        TextView txtCostVariance = ((TextView) view.findViewById(R.id.txtCostVariance));
        // Cost uses the same sign convention as man-hours; in the non-negative case the icon and
        // colour are left as they are.
        if (costVariance < 0) {
            costVariance = costVariance * -1;
            ((ImageView) view.findViewById(R.id.imgCost)).setImageDrawable(_context.getResources().getDrawable(R.drawable.xwhite));
            txtCostVariance.setTextColor(Color.RED);
        }
        txtCostVariance.setText(prettyFormatter.format(costVariance));

        UpdateMHLabels(view);

        // The shared separator is hidden when either section is hidden.
        if (!_showCost) {
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rlCost);
            rl.setVisibility(View.GONE);

            rl = (RelativeLayout) view.findViewById(R.id.rlSeparator);
            rl.setVisibility(View.GONE);
        }
        if (!_showProduction) {
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rlManHours);
            rl.setVisibility(View.GONE);

            rl = (RelativeLayout) view.findViewById(R.id.rlSeparator);
            rl.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the per-unit or plain label set using the same condition as SetValues, so the labels
     * match the numbers. For example, with _unit "ft" the heading reads "Man Hours/ft".
     */
    private void UpdateMHLabels(View view) {
        TextView txtManHours = (TextView) view.findViewById(R.id.lblManHours);
        TextView txtBudgetMH = (TextView) view.findViewById(R.id.lblBudgetManHours);
        TextView txtActualMH = (TextView) view.findViewById(R.id.lblActualManHours);

        if (_allowMHPerUnit && _showMHPerUnit) {
            txtManHours.setText("Man Hours/" + _unit);
            txtBudgetMH.setText("Budgeted MH/" + _unit);
            txtActualMH.setText("Actual MH/" + _unit);
        }
        else {
            txtManHours.setText("Man Hours");
            txtBudgetMH.setText("Budgeted MH");
            txtActualMH.setText("Actual MH");
        }
    }

    /**
     * This only detaches the page from the pager; the cached field keeps it, so a later
     * instantiateItem re-adds it without running Init again.
     */
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }
}
