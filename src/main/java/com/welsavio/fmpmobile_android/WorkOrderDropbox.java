/*
 * Shows a button that opens the work order's Dropbox folder in DropboxView, or starts the Dropbox
 * OAuth login when no token is stored. onCreate fills workOrder from the host activity's intent
 * when the no-argument constructor was used, and registers the result launcher. onResume calls
 * Draw, which refreshes the login state and button label and rebinds the click handler. When
 * DropboxView returns, the launcher callback redraws, so the label follows any change in token
 * state.
 */
package com.welsavio.fmpmobile_android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

public class WorkOrderDropbox extends Fragment {

	private Dropbox dropbox = new Dropbox();
	private boolean _isDropboxEnabled = true;
	private boolean _isDropboxLoggedIn = false;
	private WorkOrder workOrder;
	ActivityResultLauncher<Intent> dropboxActivityResultLauncher;
	/**
	 * Framework re-creation uses this constructor; onCreate then takes workOrder from the screen's
	 * intent.
	 */
	public WorkOrderDropbox() { }

	public WorkOrderDropbox(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Draw dereferences workOrder to build the folder path, so it must be filled here when the
		// no-argument constructor left it null.
		if (workOrder == null) workOrder = requireActivity().getIntent().getParcelableExtra("workOrder");

		// The launcher is registered in onCreate, before the fragment starts; the result itself is
		// ignored, and any return just triggers a redraw.
		dropboxActivityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> reDrawUpdatedDropbox()
		);
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		Draw();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.workorderdropbox, container, false);
	}


	public void Draw() {
		_isDropboxLoggedIn = dropbox.hasToken(getActivity());
		dropbox.setAccessToken(getActivity());

		handleDropboxStatus();

		// The button is looked up through the activity, so the fragment's view must already be
		// attached, which holds by the time onResume runs.
		Button openDropbox = requireActivity().findViewById(R.id.workOrderOpenDropboxButton);
		// Example: an mwo_id of "abc" gives the folder "Maintenance/abc".
		String folder = String.format("Maintenance/%s", workOrder.getMwo_id());
		openDropbox.setOnClickListener(v -> {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				new AlertDialog.Builder(getActivity())
						.setTitle("Outdated Android Version")
						.setMessage("Android version 4.4 or higher is required for the proper functioning of Dropbox.")
						.setPositiveButton("Okay", null)
						.show();

				return;
			}

			if(_isDropboxLoggedIn){
				// The token is checked again at click time, because it may have been removed after
				// Draw ran.
				if (dropbox.hasToken(getActivity())) {
					Intent i = new Intent(getActivity(), DropboxView.class);
					i.putExtra("folder", folder);
					i.putExtra("changeFolder", true);
					i.putExtra("label", "Work Order: ");
					// Number 0 is labelled as pending; otherwise number 42, equipment "E7" and
					// description "Loader" give "42  E7 - Loader".
					if(workOrder.getWorkOrderNumber() == 0){
						i.putExtra("name", String.format("Pending WO#  %s - %s",
								workOrder.getEquipmentNumber(),
								workOrder.getEquipmentDescription()));
					}
					else {
						i.putExtra("name", String.format("%d  %s - %s", workOrder.getWorkOrderNumber(),
								workOrder.getEquipmentNumber(),
								workOrder.getEquipmentDescription()));
					}

					dropboxActivityResultLauncher.launch(i);
				}
			}
			else{
				dropboxLogin();
			}
		});
	}

	//this method updates the dropbox button to reflect the login status
	private void handleDropboxStatus() {
		Button openDropbox = requireActivity().findViewById(R.id.workOrderOpenDropboxButton);
		TextView openDropboxDisabledText = requireActivity().findViewById(R.id.workOrderOpenDropboxTextView);

		_isDropboxLoggedIn = dropbox.hasToken(getActivity());

		// When disabled, the button is hidden and the text shown, but its label is still set
		// below.
		if (!_isDropboxEnabled) {
			openDropbox.setVisibility(View.GONE);
			openDropboxDisabledText.setVisibility(View.VISIBLE);
		}

		if(_isDropboxLoggedIn){
			openDropbox.setText(R.string.dropbox_access);
		}
		else{
			openDropbox.setText(R.string.dropbox_login);
		}
	}

	private void dropboxLogin(){
		// Login starts off the UI thread, and exceptions are only logged, so a failed start leaves
		// the button unchanged until the next Draw.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					dropbox.startOAuth2Authentication(getActivity(), getString(R.string.dropbox_appkey));

				} catch (Exception e) {
					Log.d(this.toString(), "Dropbox Exception: " + e.getMessage());
				}
			}

		});

		thread.start();
	}

	//Run this when the dropbox view returns
	public void reDrawUpdatedDropbox(){
		Draw();
	}

}
