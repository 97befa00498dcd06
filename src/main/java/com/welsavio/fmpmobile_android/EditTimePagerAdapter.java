package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager with one page per TableLayout. Page views are inflated on first use and cached by
 * position.
 */
public class EditTimePagerAdapter extends ViewPagerAdapter
{
	private View[] _lstViews = null;
	private TableLayout[] _lstLayouts = null;	
	Context _context = null;

	public EditTimePagerAdapter(Context context) 
	{
		// Starts with no pages until UpdateLayouts or ClearLayouts is called.
		super(new String[0]);
		
		_context = context;

		_lstViews = new View[0];
	}

	public void ClearLayouts()
	{
		// Leaves one page with a blank title and a null layout, so that page inflates with no name
		// and no table.
		_lstViews = new View[1];
		_lstLayouts = new TableLayout[1];
		
		super.SetTitles(new String[] {""});
	}
	public void UpdateLayouts(String[] pageTitles, TableLayout[] layouts)
	{
		_lstLayouts = layouts;
		// The view cache is reset whenever the layouts change, so every page is inflated again.
		_lstViews = new View[_lstLayouts.length];
		
		super.SetTitles(pageTitles);
	}
	
	// Create the page for the given position.  The adapter is responsible
    // for adding the view to the container given here, although it only
    // must ensure this is done by the time it returns from finishUpdate().
 	@Override
    public Object instantiateItem(View container, int position) 
    {
 		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	
 		// If view is null, than has not been created yet
 		if(_lstViews[position] == null)
 		{
 	 		_lstViews[position] = inflater.inflate(R.layout.edittimelist, null);
 	 		
 	 		if(_lstLayouts[position] != null)
 	 		{
 				TextView Name = (TextView)_lstViews[position].findViewById(R.id.txtEmployeeName);
 				// The layout's tag must be a String holding the name for the page header.
 				Name.setText((String)(_lstLayouts[position].getTag()));
 				
 				// Set the name outline
 				GradientDrawable border = new GradientDrawable();
 		        border.setColor(Color.WHITE); //white background
 		        border.setStroke(1, Color.BLACK);
 		        border.setGradientType(GradientDrawable.LINEAR_GRADIENT);
 		
 				Drawable[] layers = new Drawable[1];
 				layers[0] = border;
 		
 				LayerDrawable layerDrawable = new LayerDrawable(layers);
 				// Parameters of the layer inset: int l, int t, int r, int b
 				layerDrawable.setLayerInset(0, -2, -2, -2, 1);
 				Name.setBackground(layerDrawable);
 		
 				((ScrollView)_lstViews[position].findViewById(R.id.scrollList)).addView(_lstLayouts[position]);
 	 		}
 			((ViewPager) container).addView(_lstViews[position], 0);
 		}
 		else
 		{
 			((ViewPager) container).addView(_lstViews[position], 0);
 		}
 		
 		return _lstViews[position];
    }	
    // Remove a page for the given position.  The adapter is responsible
    // for removing the view from its container, although it only must ensure
    //this is done by the time it returns from finishUpdate().
    @Override
    public void destroyItem(View container, int position, Object object) 
    {
        ((ViewPager) container).removeView((View) object);
    }		
}
