/*
 * Builds the two pages of a time-card pager, the employees list at position 0 and the equipment
 * list at position 1, from one shared list layout. Each page is inflated once and cached in a
 * public field, which then takes the caller's TableLayout inside its scroll view and gets a
 * labelled, tagged select button. The hosting context must be an EditDiaryTimeCard, because the
 * adapter asks it to refresh the table's data and to handle the button's popup-menu choices.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.viewpager.widget.ViewPager;

public class EditDiaryTimeCardPagerAdapter extends ViewPagerAdapter {
	/**
	 * Cached page roots stay null until their position is first built, and destroyItem does not
	 * clear them, so a revisited position reuses the same view and its contents.
	 */
	public View _viewListEmployees = null;
	public View _viewListEquipment = null;
	/**
	 * Tables from the caller are added to a scroll view once. A view can have only one parent, so
	 * they must not already be attached elsewhere when a page is first built.
	 */
	public TableLayout _tlEmployees = null;
	public TableLayout _tlEquipment = null;
	private String _projectID = "";
	private String _diaryDate = "";
	private String _dailyDiaryID = null;
	Context _context = null;
	public EditDiaryTimeCardPagerAdapter(Context context, TableLayout tlEmployees, TableLayout tlEquipment, String projectID, String dailyDiaryID, String diaryDate) {
	    // Passes two empty strings to the base adapter, one for each of the two positions that
	    // instantiateItem handles.
	    super(new String [] {"",""});
	this._context = context;
	this._tlEmployees = tlEmployees;
	this._tlEquipment = tlEquipment;
	this._projectID = projectID;
	this._diaryDate = diaryDate;
	this._dailyDiaryID = dailyDiaryID;
}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (position) {
		case 0:
			// The first visit builds and wires the page; later visits skip to the else branch and
			// only re-add the cached view.
			if (_viewListEmployees == null) {
			_viewListEmployees = inflater.inflate(R.layout.editdiarytimecardlist, null);
			ScrollView scr = (ScrollView) _viewListEmployees
					.findViewById(R.id.scrollList);
			scr.addView(this._tlEmployees);
			final Button btn = (Button) _viewListEmployees
					.findViewById(R.id.btnSelect);
			btn.setText("Add/Remove Employees");
			// The tag ("Employees" here, "Equipment" on the other page) gives shared handlers a
			// way to tell the two buttons apart.
			btn.setTag("Employees");
			
			int intResID = R.drawable.addemployees;
			btn.setCompoundDrawablesWithIntrinsicBounds(this._context.getResources().getDrawable(intResID), null, null, null);

			((ViewPager) collection).addView(_viewListEmployees, 0);
			// The data refresh runs only when the page is first built, after the table is placed
			// in the page and the page is added. The cast throws if the context is not an
			// EditDiaryTimeCard.
			Log.d("TimeCard", "Refresh Data Employees Start");
			((EditDiaryTimeCard)_context).RefreshDataEmployees();
			Log.d("TimeCard", "Refresh Data Employees End");
			btn.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					PopupMenu popup = new PopupMenu(_context, btn);
	                popup.getMenuInflater().inflate(R.menu.addtimecardemployees, popup.getMenu());
	                // The menu choices go to the activity, so the menu resource and the activity's
	                // item handling must agree on the item ids.
	                popup.setOnMenuItemClickListener((EditDiaryTimeCard)_context);
	                popup.show();
	                
					// Returning true marks the long press as consumed.
					return true;
				}
			});
			} else {
				((ViewPager) collection).addView(_viewListEmployees, 0);
			}
			return _viewListEmployees;
		case 1:
			if (_viewListEquipment == null) {
			_viewListEquipment = inflater.inflate(R.layout.editdiarytimecardlist, null);
			ScrollView scr = (ScrollView) _viewListEquipment
					.findViewById(R.id.scrollList);
			scr.addView(this._tlEquipment);
			final Button btn = (Button) _viewListEquipment
					.findViewById(R.id.btnSelect);
			btn.setText("Add/Remove Equipment");
			btn.setTag("Equipment");
			
			int intResID = R.drawable.addequipment;
			btn.setCompoundDrawablesWithIntrinsicBounds(this._context.getResources().getDrawable(intResID), null, null, null);

			((ViewPager) collection).addView(_viewListEquipment, 0);
			Log.d("TimeCard", "Refresh Data Equipment Start");
			((EditDiaryTimeCard)_context).RefreshDataEquipment();
			Log.d("TimeCard", "Refresh Data Equipment End");
			btn.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					PopupMenu popup = new PopupMenu(_context, btn);
	                popup.getMenuInflater().inflate(R.menu.addtimecardequipment, popup.getMenu());
	                popup.setOnMenuItemClickListener((EditDiaryTimeCard)_context);
	                popup.show();
	                
					return true;
				}
			});

			} else {
				((ViewPager) collection).addView(_viewListEquipment, 0);

			}
			return _viewListEquipment;
		}
		// Any position other than 0 or 1 gets no page.
		return null;
	}

	/**
	 * Only detaches the page view; the cached field keeps it for reuse.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
