package com.welsavio.fmpmobile_android;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that builds the input views for form fields. A field's view id doubles as its position
 * in _fieldEntryIDList, which maps the view back to the form field entry.
 */
public class FormEntry extends BaseActivity
{


	/**
	 * When true, list fields are disabled and the image buttons are disabled and hidden (GONE).
	 */
	private boolean _isTransferred;

	//Set once a list field's selector is opened, so it is not opened twice
	private boolean _isTouched = false;

	/**
	 * Scratch buffer that CreateImageRows fills. GetImageField moves the rows out and clears it,
	 * so each image field starts from an empty buffer.
	 */
	private Vector<TableRow> _lstDiaryImageRows = new Vector<TableRow>();

	/**
	 * Position is the view id given to a field, and the value is that field's entry id
	 * (fieldInfo[0]).
	 */
	private List<String> _fieldEntryIDList;
	/**
	 * Used as both the view id and the insert position in _fieldEntryIDList.
	 */
	private int _lastID;


	/**
	 * Builds a dropdown for a list field. fieldInfo[0] is the entry id, fieldInfo[7] names the
	 * list source and fieldInfo[8] is the stored value. Returns null when fieldInfo[7] names no
	 * known list, so callers must handle null. The warning suppression covers getDrawable(int).
	 */
	@SuppressWarnings("deprecation")
	private RelativeLayout GetSpinner(final String[] attrFieldInfo)
	{

		Resources r = null;
		RelativeLayout outRelLayout;
		LinearLayout.LayoutParams outRelLayoutParams;
		String[] listEntries = null;

		int cellHeight;
		final String[] fieldInfo;
		String[] listOfRandom;

		fieldInfo = attrFieldInfo;

		r = this.getResources();

		outRelLayout = new RelativeLayout(FormEntry.this);
		outRelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		outRelLayoutParams.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		outRelLayout.setGravity(Gravity.CENTER_VERTICAL);
		outRelLayout.setLayoutParams(outRelLayoutParams);
		outRelLayout.requestLayout();

		final Spinner spinnerSectionSpinner = new Spinner(FormEntry.this);

		cellHeight = ViewGroup.LayoutParams.MATCH_PARENT;

		LinearLayout.LayoutParams spinnerParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
		spinnerSectionSpinner.setGravity(Gravity.CENTER_VERTICAL);
		spinnerSectionSpinner.setLayoutParams(spinnerParms);
		spinnerSectionSpinner.setBackground(getResources().getDrawable(android.R.drawable.btn_default));

		spinnerSectionSpinner.setId(_lastID);

		// List.add(index, ...) inserts and shifts later entries. _lastID must be between 0 and the
		// current size, or this throws IndexOutOfBoundsException.
		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		boolean blnWasImportedCustomList = false;
		// Substring match is case-insensitive, and customlist is checked first. A value that
		// contains both customlist and another list name takes this branch.
		if (fieldInfo[7].toLowerCase().contains("customlist")) {
			try {
				JSONObject listInfo = null;
				JSONArray listArr = null;

				listInfo = new JSONObject(fieldInfo[7]);
				listArr = listInfo.getJSONArray("customlist");
				listEntries = new String[listArr.length() + 1];
				// A blank first entry lets the user deselect. The JSON items fill positions 1..n.
				listEntries[0] = "";
				for (int i = 0, max = listArr.length(); i < max; ++i) {
					try {
						listEntries[i + 1] = listArr.get(i).toString();
					} catch (JSONException e) {
						// A failing item is skipped and its slot stays null, while the other items
						// are kept.
						e.printStackTrace();
					}
				}

				spinnerSectionSpinner.setPrompt(getString(R.string.selectcustomitem));
				spinnerSectionSpinner.setAdapter(null); // clear

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(FormEntry.this, android.R.layout.simple_spinner_item, listEntries);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerSectionSpinner.setAdapter(arrayAdapter);
				final String[] finalEntryArray = listEntries;
				spinnerSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					private boolean firstStart = true;

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The selected view can be null before layout. In that case styling and
						// the hint wait, and firstStart stays true until a view exists.
						TextView textView = (TextView) parent.getChildAt(0);
						if(textView != null) {
							textView.setTextSize(14);
							textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_ic_arrow_down_normal_holo_dark, 0);
							// The first callback comes from the adapter's default selection of the
							// blank entry. The prompt is shown in its place.
							if (firstStart) { //trigger the hint
								textView.setText(R.string.selectcustomitem);
								// The literal text "null" counts as no stored value, the same as
								// null or empty.
								if(fieldInfo[8] != null && !"".equals(fieldInfo[8]) && !"null".equalsIgnoreCase(fieldInfo[8])){
									// The match ignores case and does not stop at the first hit,
									// so the last matching entry is selected. setSelection fires a
									// later callback, and because firstStart is false by then that
									// callback leaves the text alone.
									for (int index = 0; index < finalEntryArray.length; ++index) {	
										if(finalEntryArray[index].equalsIgnoreCase(fieldInfo[8])){
											spinnerSectionSpinner.setSelection(index);
											textView.setText(spinnerSectionSpinner.getSelectedItem().toString());
										}
									}
								}
								firstStart = false;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) { }
				});
				spinnerSectionSpinner.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// this is to stop the normal spinner list from being opened when user clicks it.
						//we instead show our own special list. 
						if(!_isTouched && event.getActionMasked() == MotionEvent.ACTION_UP){
							_isTouched = true;
							Intent intent = new Intent(FormEntry.this, ListViewSelector.class);
							// All list fields use request code 100000, and this id tells their
							// results apart.
							intent.putExtra("selectorID", spinnerSectionSpinner.getId());

                            String selectedValue = "";
                            // Position 0 is the blank entry, so an unselected field sends "".
                            if(spinnerSectionSpinner.getSelectedItem().toString() != null && !spinnerSectionSpinner.getSelectedItem().toString().equals("")){
                                selectedValue = spinnerSectionSpinner.getSelectedItem().toString();
                            }
							intent.putExtra("selectedValue", selectedValue);
							intent.putExtra("promptText", spinnerSectionSpinner.getPrompt().toString());
							intent.putExtra("listValue", finalEntryArray);
							startActivityForResult(intent, 100000);

							return true;
						}else
							return false;
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This line is reached even when the JSON failed to parse. The field still gets a
			// spinner, with no adapter set.
			blnWasImportedCustomList = true;
		} 
		else if (fieldInfo[7].toLowerCase().contains("employeelist") 
				|| fieldInfo[7].toLowerCase().contains("equipmentlist") 
				|| fieldInfo[7].toLowerCase().contains("vendorlist")
				|| fieldInfo[7].toLowerCase().contains("costcodelist")
				|| fieldInfo[7].toLowerCase().contains("materiallist")
				|| fieldInfo[7].toLowerCase().contains("projectlist")
				|| fieldInfo[7].toLowerCase().contains("distributionlist")) {

			// The else-if chain below must follow the same order as the condition above, because
			// the first name that matches picks the list.
			FMPDatabase db = new FMPDatabase(FormEntry.this);
			String promptText = "";

			if (fieldInfo[7].toLowerCase().contains("employeelist")) {
				listOfRandom = db.PopulateEmployeeNameList();
				promptText = getString(R.string.selectemployee);
			}
			else if (fieldInfo[7].toLowerCase().contains("equipmentlist")) {
				listOfRandom = db.PopulateEquipmentNameList();
				promptText = getString(R.string.selectequipment);
			}
			else if (fieldInfo[7].toLowerCase().contains("vendorlist")) {
				listOfRandom = db.PopulateVendorNameList();
				promptText = getString(R.string.selectvendor);
			}
			else if (fieldInfo[7].toLowerCase().contains("costcodelist")) {
				listOfRandom = db.PopulateCostCodeNameList();
				promptText = getString(R.string.selectcostcode);
			}
			else if (fieldInfo[7].toLowerCase().contains("materiallist")) {
				listOfRandom = db.PopulateMaterialNameList();
				promptText = getString(R.string.selectmaterial);
			}
			else if (fieldInfo[7].toLowerCase().contains("projectlist")) {
				listOfRandom = db.PopulateProjectNameList();
				promptText = getString(R.string.selectproject);
			}
			else if (fieldInfo[7].toLowerCase().contains("distributionlist")) {
				listOfRandom = db.PopulateDistributionList();
				promptText = getString(R.string.selectdistributionlist);
			}
			else {
				listOfRandom = new String[]{""};
			}

			listEntries = new String[listOfRandom.length + 1];
			// Shifting by one gives, for example, 3 database names → 4 entries, with the names at
			// positions 1 to 3.
			listEntries[0] = "";//adding "" to start of list so selections are blank and the user can deselect.
			for (int i = 0; i < listOfRandom.length; ++i) {
				listEntries[i + 1] = listOfRandom[i];
			}
			final String[] finalEntryArray = listEntries;

			spinnerSectionSpinner.setPrompt(promptText);
			spinnerSectionSpinner.setAdapter(null); //clear
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(FormEntry.this, android.R.layout.simple_spinner_item, finalEntryArray);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerSectionSpinner.setAdapter(arrayAdapter);

			final String prompt = promptText;
			spinnerSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				private boolean firstStart = true;
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					TextView textView = (TextView) parent.getChildAt(0);

					if(textView != null) {
						textView.setTextSize(14);
						textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_ic_arrow_down_normal_holo_dark, 0);

						if (firstStart) { //trigger the hint

							textView.setText(prompt);
							// The same stored-value rule applies as for custom lists: null, empty
							// or "null" means no preselection, and the last case-insensitive match
							// wins.
							if(fieldInfo[8] != null && !"".equals(fieldInfo[8]) && !"null".equalsIgnoreCase(fieldInfo[8])){
								int count = 0;
								while (count < finalEntryArray.length) {	
									if(finalEntryArray[count].equalsIgnoreCase(fieldInfo[8])){
										spinnerSectionSpinner.setSelection(count);
										textView.setText(spinnerSectionSpinner.getSelectedItem().toString());
									}
									++count;
								}
							}
							firstStart = false;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			spinnerSectionSpinner.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v,MotionEvent event) {
					// this is to stop the normal spinner list from being opened when user clicks it.
					//we instead show our own special list. 
					if(!_isTouched && event.getActionMasked() == MotionEvent.ACTION_UP){
						_isTouched = true;
						Intent intent = new Intent(FormEntry.this, ListViewSelector.class);
						intent.putExtra("selectorID", spinnerSectionSpinner.getId());
                        String selectedValue = "";
                        if(spinnerSectionSpinner.getSelectedItem().toString() != null && !spinnerSectionSpinner.getSelectedItem().toString().equals("")){
                            selectedValue = spinnerSectionSpinner.getSelectedItem().toString();
                        }
						intent.putExtra("selectedValue",selectedValue);
						intent.putExtra("promptText", spinnerSectionSpinner.getPrompt().toString());
						intent.putExtra("listValue", finalEntryArray);
						startActivityForResult(intent, 100000);

						return true;
					}else
						return false;
				}
			});

			blnWasImportedCustomList = true;
		} else {
			blnWasImportedCustomList = false;
		}

		if (!blnWasImportedCustomList) return null;

		outRelLayout.addView(spinnerSectionSpinner);

		// Transferred forms show the value but cannot be changed.
		spinnerSectionSpinner.setEnabled(!_isTransferred);
		return(outRelLayout);
	}


	/**
	 * Builds an image field. It has a strip of the entry's stored images, scrollable in both
	 * directions, and camera and gallery buttons below it.
	 */
	@SuppressWarnings("deprecation")
	private RelativeLayout GetImageField(final String[] fieldInfo)
	{
		Resources r = null;
		RelativeLayout relLayout;
		LinearLayout.LayoutParams relLayoutParams;
		RelativeLayout outRelLayout;
		LinearLayout.LayoutParams outRelLayoutParams;
		final String formFieldEntryID = fieldInfo[0];
		ScrollView scrollImageSelect = null;
		TableLayout tbleImageLayout;
		LinearLayout outmostLayout;
		LinearLayout.LayoutParams outmostLayoutParams;
		LinearLayout.LayoutParams tbleImageLayoutParams = null;

		final Button btnTakePicture;
		final Button btnLoadFromGallery;
		RelativeLayout.LayoutParams paramsTakePicture;
		RelativeLayout.LayoutParams paramsLoadFromGallery;


		r = this.getResources();

		relLayout = new RelativeLayout(FormEntry.this);
		outRelLayout = new RelativeLayout(FormEntry.this);
		outmostLayout = new LinearLayout(FormEntry.this);
		tbleImageLayout = new TableLayout(FormEntry.this);

		outRelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		outRelLayoutParams.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		outRelLayout.setGravity(Gravity.CENTER_VERTICAL);
		outRelLayout.setLayoutParams(outRelLayoutParams);
		outRelLayout.requestLayout();

		outmostLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		outmostLayout.setOrientation(LinearLayout.VERTICAL);
		outmostLayout.setLayoutParams(outmostLayoutParams);
		outmostLayout.requestLayout();

		relLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relLayoutParams.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 5), Utility.DpToPx(r, 1));
		relLayout.setGravity(Gravity.BOTTOM);
		relLayout.setLayoutParams(relLayoutParams);
		relLayout.requestLayout();

		outmostLayout.addView(relLayout);

		tbleImageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tbleImageLayoutParams.setMargins(0, 0, 0, 10);

		tbleImageLayout.setLayoutParams(tbleImageLayoutParams);
		tbleImageLayout.requestLayout();

		// All images go into this single row, so they line up side by side and scroll sideways.
		// The placeholder is added first and takes column 0.
		TableRow tbleImageRow = new TableRow(FormEntry.this);

		tbleImageLayout.addView(tbleImageRow);

		RelativeLayout placeHolder = new RelativeLayout(FormEntry.this);
		tbleImageRow.addView(placeHolder);

		HorizontalScrollView hScrollImageSelect = new HorizontalScrollView(FormEntry.this);
		hScrollImageSelect.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
		hScrollImageSelect.setScrollbarFadingEnabled(false);
		// ScrollView wraps HorizontalScrollView, which wraps the table, so a wide strip scrolls
		// sideways within the vertical scroll.
		hScrollImageSelect.addView(tbleImageLayout);

		scrollImageSelect = new ScrollView(FormEntry.this);

		scrollImageSelect.addView(hScrollImageSelect);

		// The scroll view takes the field's id and the "ImageViewer" tag, and its id is registered
		// in _fieldEntryIDList the same way as the spinner's.
		scrollImageSelect.setId(_lastID);
		scrollImageSelect.setTag("ImageViewer");

		_fieldEntryIDList.add(_lastID, fieldInfo[0]);

		relLayout.addView(scrollImageSelect);


		FMPDatabase db = new FMPDatabase(FormEntry.this);
		ImageInfo[] imgList = db.PopulateImageFieldImageList(fieldInfo[0],false);
		CreateImageRows(imgList);

		// This drains the rows that CreateImageRows just produced for this field's images.
		// Clearing afterwards keeps them out of the next image field.
		for (TableRow row : _lstDiaryImageRows) {
			tbleImageRow.addView(row);
		}
		_lstDiaryImageRows.clear();

		RelativeLayout relImageButtons = new RelativeLayout(FormEntry.this);

		RelativeLayout.LayoutParams paramsImageButtons = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsImageButtons.setMargins(Utility.DpToPx(r, 0), Utility.DpToPx(r, 1), Utility.DpToPx(r, 0), Utility.DpToPx(r, 1));
		paramsImageButtons.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

		relImageButtons.setLayoutParams(paramsImageButtons);
		relImageButtons.requestLayout();

		btnTakePicture = new Button(FormEntry.this);
		btnTakePicture.setText(R.string.btnTakePicture);
		btnTakePicture.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera48, 0, 0, 0);
		btnTakePicture.setTextSize(14);

		paramsTakePicture = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTakePicture.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);

		btnTakePicture.setLayoutParams(paramsTakePicture);

		btnLoadFromGallery = new Button(FormEntry.this);
		btnLoadFromGallery.setText(R.string.btnLoadFromGallery);
		btnLoadFromGallery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gallery48, 0, 0, 0);
		btnLoadFromGallery.setTextSize(14);

		paramsLoadFromGallery = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsLoadFromGallery.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

		btnLoadFromGallery.setLayoutParams(paramsLoadFromGallery);

		btnTakePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utility.AllowClick()) return;	
				Utility.Vibrate(FormEntry.this);
				// A plain tap always takes a normal-quality picture. High quality is offered only
				// through a long press.
				TakePicture(false, formFieldEntryID, btnTakePicture, btnLoadFromGallery);
			}
		});
		btnTakePicture.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning false leaves the long press unconsumed.
				if (!Utility.AllowClick()) return false;
				Utility.ShowAlert(FormEntry.this, "High Quality Image?", "A high quality image will take much longer to transfer to the server.  \n\nDo you want to take a high quality or normal quality picture?",
						"High Quality", "Normal Quality",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Utility.Vibrate(FormEntry.this);
								TakePicture(true, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
							}}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Utility.Vibrate(FormEntry.this);
								TakePicture(false, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
							}});
				// Returning true consumes the long press, so the plain-tap handler does not also
				// run.
				return true;
			}});
		btnLoadFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utility.AllowClick()) return;
				Utility.Vibrate(FormEntry.this);
				// A plain tap loads at normal quality. A long press offers high quality.
				LoadFromGallery(false, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
			}
		});
		btnLoadFromGallery.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (!Utility.AllowClick()) return false;
				Utility.ShowAlert(FormEntry.this, "High Quality Image?", "A high quality image will take much longer to transfer to the server.  \n\nDo you want to load a high quality or normal quality image from the gallery?",
						"High Quality", "Normal Quality",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Utility.Vibrate(FormEntry.this);
								LoadFromGallery(true, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Utility.Vibrate(FormEntry.this);
								LoadFromGallery(false, formFieldEntryID,btnTakePicture,btnLoadFromGallery);
							}
						});
				return true;
			}
		});
		relImageButtons.addView(btnTakePicture);
		relImageButtons.addView(btnLoadFromGallery);

		btnTakePicture.setEnabled(!_isTransferred);
		btnLoadFromGallery.setEnabled(!_isTransferred);

		// When transferred, both buttons are hidden as well as disabled, so only the existing
		// images remain.
		btnLoadFromGallery.setVisibility(_isTransferred ? View.GONE : View.VISIBLE);
		btnTakePicture.setVisibility(_isTransferred ? View.GONE : View.VISIBLE);

		outmostLayout.addView(relImageButtons);
		outRelLayout.addView(outmostLayout);
		return(outRelLayout);	
	}

}
