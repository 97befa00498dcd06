/*
 * Builds the seven pages of the diary editor pager (general, images, four entry lists whose titles
 * the caller names, and notes) and hands each page's data loading to the EditDiary activity. Each
 * position inflates its layout once and caches it in a public field, and on that first build the
 * adapter calls the activity's matching Load method. For pages with a list, the caller's
 * TableLayout is placed in the page's scroll view before that load. A read-only flag given at
 * construction disables the add-style buttons. When it is false, the image buttons instead get
 * long-click handlers taken from the activity.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class EditDiaryViewPagerAdapter extends ViewPagerAdapter {
	/**
	 * Page roots stay null until first built. destroyItem leaves them set, so each Load method
	 * runs at most once per adapter.
	 */
	public View _viewEditDiaryGeneral = null;
	public View _viewEditDiaryImages = null;
	public View _viewEditDiaryWorkPerformed = null;
	public View _viewEditDiaryDelaysToWork = null;
	public View _viewEditDiaryInstructions = null;
	public View _viewEditDiaryPeopleVisiting = null;
	public View _viewEditDiaryNotes = null;

	/**
	 * Tables owned by the activity are attached once, each to the scroll view of one page. A view
	 * can have only one parent, so they must be free of any parent when their page is first built.
	 */
	private TableLayout _tlImages = null;
	private TableLayout _tlWorkPerformed = null;
	private TableLayout _tlDelaysToWork = null;
	private TableLayout _tlInstructions = null;
	private TableLayout _tlPeopleVisiting = null;
	/**
	 * Fixed at construction; nothing here changes it later.
	 */
	private boolean _diaryReadOnly = false;
	EditDiary _context = null;

	public EditDiaryViewPagerAdapter(EditDiary context, TableLayout tlImages, TableLayout tlWorkPerformed, 
			TableLayout tlDelaysToWork, TableLayout tlInstructions, TableLayout tlPeopleVisiting,
			boolean diaryReadOnly, String workPerformedName, String delaysName, String instructionsName, String peopleVisitingName) {
		// The order of these seven titles matches the switch below, so for example position 2 is
		// the page titled by workPerformedName.
		super(new String[] { "General", "Images", workPerformedName, delaysName, instructionsName, peopleVisitingName, "Notes" });
		_context = context;
		this._tlImages = tlImages;
		this._tlWorkPerformed = tlWorkPerformed;
		this._tlDelaysToWork = tlDelaysToWork;
		this._tlInstructions = tlInstructions;
		this._tlPeopleVisiting = tlPeopleVisiting;
		this._diaryReadOnly = diaryReadOnly;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (position) {

		case 0:
			if (_viewEditDiaryGeneral == null) {
				_viewEditDiaryGeneral = inflater.inflate(R.layout.editdiarygeneral, null);
				// Loading runs after inflation, so the general page view exists when the activity
				// fills it.
				_context.LoadDataGeneral();
			}
			((ViewPager) collection).addView(_viewEditDiaryGeneral, 0);

			return _viewEditDiaryGeneral;
		case 1:
			if (_viewEditDiaryImages == null) {
				_viewEditDiaryImages = inflater.inflate(R.layout.images, null);

				ScrollView scrDiaryImages = (ScrollView) _viewEditDiaryImages
						.findViewById(R.id.scrDiaryImages);
				scrDiaryImages.addView(_tlImages);

				TextView projName = (TextView) _viewEditDiaryImages
						.findViewById(R.id.lblProject);
				// The project label and text are removed from the layout with GONE, while line1
				// uses INVISIBLE, which hides it but keeps its space.
				projName.setVisibility(View.GONE);
				projName = (TextView) _viewEditDiaryImages
						.findViewById(R.id.txtProject);
				projName.setVisibility(View.GONE);
				projName = (TextView) _viewEditDiaryImages
						.findViewById(R.id.line1);
				projName.setVisibility(View.INVISIBLE);

				Button btnTakePicture = (Button) _viewEditDiaryImages
						.findViewById(R.id.btnTakePicture);
				// In read-only mode the button is only disabled. Otherwise it gets the activity's
				// long-click handler, and no plain click handler is set here.
				if (_diaryReadOnly) {
					btnTakePicture.setEnabled(false);
				} else {
					btnTakePicture
							.setOnLongClickListener(_context.onLongClickTakePicture);
				}

				Button btnLoadFromGallery = (Button) _viewEditDiaryImages
						.findViewById(R.id.btnLoadFromGallery);
				if (_diaryReadOnly) {
					btnLoadFromGallery.setEnabled(false);
				} else {
					btnLoadFromGallery
							.setOnLongClickListener(_context.onLongClickLoadFromGallery);
				}

				// Images are loaded last, after the table is in the scroll view and the buttons
				// are set up.
				_context.LoadDiaryImages();
			} 
			((ViewPager) collection).addView(_viewEditDiaryImages, 0);

			return _viewEditDiaryImages;
		case 2:
			if (_viewEditDiaryWorkPerformed == null) {
				_viewEditDiaryWorkPerformed = inflater.inflate(
						R.layout.editdiaryworkperformed, null);

				ScrollView scrDiaryWork = (ScrollView) _viewEditDiaryWorkPerformed
						.findViewById(R.id.scrworkperformed);

				scrDiaryWork.addView(_tlWorkPerformed);

// Same pattern as the other list pages: attach the table, then have the activity load its entries.
_context.LoadDataEntriesWork();
			}
			((ViewPager) collection).addView(_viewEditDiaryWorkPerformed, 0);
			// Unlike the build block above, this check runs every time the page is added. Inside
			// it, !_diaryReadOnly is always false, so both buttons end up disabled.
			if (_diaryReadOnly) {
				Button btn = (Button) _viewEditDiaryWorkPerformed.findViewById(R.id.btnloadprevious);
				btn.setEnabled(!_diaryReadOnly);
				btn = (Button) _viewEditDiaryWorkPerformed.findViewById(R.id.btnnewentry);
				btn.setEnabled(!_diaryReadOnly);
			}

			return _viewEditDiaryWorkPerformed;
		case 3:
			if (_viewEditDiaryDelaysToWork == null) {
				_viewEditDiaryDelaysToWork = inflater.inflate(
						R.layout.editdiarydelaystowork, null);

				ScrollView scrDiaryDelays = (ScrollView) _viewEditDiaryDelaysToWork
						.findViewById(R.id.scrdelaystowork);

				scrDiaryDelays.addView(_tlDelaysToWork);
				_context.LoadDataEntriesDelays();
			}
			((ViewPager) collection).addView(_viewEditDiaryDelaysToWork, 0);
			if (_diaryReadOnly) {
				Button btn = (Button) _viewEditDiaryDelaysToWork.findViewById(R.id.btnloadprevious);
				btn.setEnabled(!_diaryReadOnly);
				btn = (Button) _viewEditDiaryDelaysToWork.findViewById(R.id.btnnewentry);
				btn.setEnabled(!_diaryReadOnly);
			}

			return _viewEditDiaryDelaysToWork;
		case 4:
			if (_viewEditDiaryInstructions == null) {
				_viewEditDiaryInstructions = inflater.inflate(
						R.layout.editdiaryinstructions, null);

				ScrollView scrDiaryInstructions = (ScrollView) _viewEditDiaryInstructions
						.findViewById(R.id.scrinstructions);

				scrDiaryInstructions.addView(_tlInstructions);
				_context.LoadDataEntriesInstructions();
			}
			((ViewPager) collection).addView(_viewEditDiaryInstructions, 0);
			if (_diaryReadOnly) {
				Button btn = (Button) _viewEditDiaryInstructions.findViewById(R.id.btnloadprevious);
				btn.setEnabled(!_diaryReadOnly);
				btn = (Button) _viewEditDiaryInstructions.findViewById(R.id.btnnewentry);
				btn.setEnabled(!_diaryReadOnly);
			}

			return _viewEditDiaryInstructions;
		case 5:
			if (_viewEditDiaryPeopleVisiting == null) {
				_viewEditDiaryPeopleVisiting = inflater.inflate(
						R.layout.editdiarypeoplevisiting, null);

				ScrollView scrDiaryPeopleVisiting = (ScrollView) _viewEditDiaryPeopleVisiting
						.findViewById(R.id.scrpeoplevisiting);

				scrDiaryPeopleVisiting.addView(_tlPeopleVisiting);
				_context.LoadDataEntriesVisitors();
			}
			((ViewPager) collection).addView(_viewEditDiaryPeopleVisiting, 0);
			if (_diaryReadOnly) {
				Button btn = (Button) _viewEditDiaryPeopleVisiting.findViewById(R.id.btnloadprevious);
				btn.setEnabled(!_diaryReadOnly);
				btn = (Button) _viewEditDiaryPeopleVisiting.findViewById(R.id.btnnewentry);
				btn.setEnabled(!_diaryReadOnly);
			}


			return _viewEditDiaryPeopleVisiting;
		// The notes page has no table, only the layout and the activity's LoadDataNotes.
		case 6:
			if (_viewEditDiaryNotes == null) {
				_viewEditDiaryNotes = inflater.inflate(R.layout.editdiarynotes,
						null);
				_context.LoadDataNotes();
			}
			((ViewPager) collection).addView(_viewEditDiaryNotes, 0);

			return _viewEditDiaryNotes;
		}
		// Positions outside 0–6 get no page.
		return null;
	}

	/**
	 * Only removes the view from the pager; the cached field and loaded data stay for the next
	 * instantiateItem.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

}
