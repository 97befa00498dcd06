/*
 * Lists the images attached to one maintenance work order and, unless the screen is in history
 * mode or the work order is completed, lets the user take a photo, add images from the gallery,
 * edit descriptions, upload and delete them. onCreate resolves the work order, derives mwo_id and
 * isCompleted, and registers four result launchers. Each result path writes through FMPDatabase
 * and then calls reDrawUpdatedImages, which closes the add-image dialog and rebuilds the list with
 * Draw. Draw decodes each thumbnail on its own background thread and posts it to the UI thread.
 * Thumbnails are tracked in bitmapsToDispose and recycled at the next Draw or at onStop. The
 * camera target URI survives recreation through the saved instance state.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

@SuppressLint("ValidFragment")
public class WorkOrderImages extends Fragment {		
	private WorkOrder workOrder;	
	private boolean isHistory;
	private ActivityResultLauncher<Intent> maintenanceWorkOrderImageViewActivityResultLauncher;
	private ActivityResultLauncher<Intent> maintenanceWorkOrderImageDescriptionActivityResultLauncher;
	private ActivityResultLauncher<Intent> maintenanceWorkOrderTakePictureActivityResultLauncher;
	private ActivityResultLauncher<Intent> maintenanceWorkOrderLoadPicturesActivityResultLauncher;
	private String foremanID = "";
	private String mwo_id = "";
	/**
	 * True only when the status equals exactly "Completed". Together with isHistory it puts the
	 * screen in read-only mode.
	 */
	private boolean isCompleted = false;
	private ArrayList<MaintenanceWOImage> maintenanceWOImages = null;	
	/**
	 * The file URI the camera writes to. It is set just before the capture intent is launched and
	 * read by the take-picture result callback.
	 */
	private Uri imageUri = null;
	/**
	 * Holds the resized thumbnails currently shown. A Vector is used because its methods are
	 * synchronized and the decoder threads add to it concurrently.
	 */
	private Vector<Object> bitmapsToDispose = new Vector<>();
	/**
	 * Upload progress dialog. It is separate from addImageProgressDialog, which covers adding
	 * images from the camera or gallery.
	 */
	private ProgressDialog progressDialog = null;
	private SafeHandler handlerUploadImage;
	private ProgressDialog addImageProgressDialog = null;	
	
	public WorkOrderImages() {}

	public WorkOrderImages(WorkOrder workOrder, boolean isHistory) {
		this.workOrder = workOrder;
		this.isHistory = isHistory;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// With the no-argument constructor, both values come from the intent, and isHistory
		// defaults to false when its extra is missing.
		if (workOrder == null) {
			workOrder = requireActivity().getIntent().getParcelableExtra("workOrder");
			isHistory = requireActivity().getIntent().getBooleanExtra("isHistory", false);
		}
		
		SharedPreferences globalSettings = Utility.GlobalSettings(requireActivity());		
		foremanID = globalSettings.getString("EmployeeID", "");
		// Needs a work order from the constructor or the intent; otherwise getMwo_id throws here.
		// Every load and insert uses this id.
		mwo_id = workOrder.getMwo_id();		
		isCompleted = Objects.equals(workOrder.getStatus(), "Completed");
		
		// Any message closes and clears the upload dialog, then redraws. The upload thread sends
		// its message from a finally block, so this happens whether the upload succeeded or
		// failed.
		handlerUploadImage = new SafeHandler(requireActivity()) {
            @Override
            public void handleMessage(Message msg) {
            	if(progressDialog != null)
					progressDialog.dismiss();
            	progressDialog = null;
            	reDrawUpdatedImages();				
            }
        };		
		// The viewer's result code is ignored; any return redraws, because the image may have been
		// changed there.
		maintenanceWorkOrderImageViewActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), 
			result -> reDrawUpdatedImages());
		
		maintenanceWorkOrderImageDescriptionActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), 
			result -> {
				switch(result.getResultCode()) {
					case Activity.RESULT_OK:										
						Intent intent = result.getData();
						Bundle extras = intent.getExtras();
						if(extras != null){
							// EditNotes returns the image's unique id that was sent with the
							// request, plus the edited text, which is then stored before the
							// redraw.
							String imageID = extras.getString("id");
							String notes = extras.getString("notes");							
							FMPDatabase fmpDatabase = new FMPDatabase(getActivity());
							fmpDatabase.SetMaintenanaceWOImageDescriptionSQL(imageID, notes);								
							reDrawUpdatedImages();
						}
						break;
				}													
			}
		);
		
		maintenanceWorkOrderTakePictureActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				//noinspection SwitchIntDef
				switch(result.getResultCode()){
					case Activity.RESULT_OK:
						// The dialog is created only if none is showing; reDrawUpdatedImages
						// dismisses it and clears the field.
						if(addImageProgressDialog == null)
							addImageProgressDialog = ProgressDialog.show(requireActivity(), "Loading Images", "Loading Maintenance Work Order Images", true, false);
							
						Criteria criteria = new Criteria();		
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setPowerRequirement(Criteria.POWER_HIGH);
						CurrentLocation currentLocation = new CurrentLocation(requireActivity());
						// A location is attached only when CurrentLocation can supply one and
						// neither coordinate is exactly 0. For example, latitude 0 with longitude
						// 12.5 stores the image with a null location.
						Location location = currentLocation.canGetLocation() && currentLocation.Latitude() != 0 && currentLocation.Longitude() != 0 ? currentLocation.location : null;
						
						FMPDatabase fmpDatabase = new FMPDatabase(requireActivity());						
						// Stores the file the camera wrote to imageUri, which was passed to it as
						// EXTRA_OUTPUT.
						fmpDatabase.AddMaintenanceWOImage(imageUri, mwo_id, false, location);
						reDrawUpdatedImages();
						break;
				}
			}
		); 
		maintenanceWorkOrderLoadPicturesActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), 
			result -> {
				//noinspection SwitchIntDef
				switch (result.getResultCode()) {
					case Activity.RESULT_OK:						
						if(addImageProgressDialog == null)
							addImageProgressDialog = ProgressDialog.show(requireActivity(), "Loading Images", "Loading Maintenance Work Order Images", true, false);
						
						Criteria criteria = new Criteria();		
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setPowerRequirement(Criteria.POWER_HIGH);
						CurrentLocation currentLocation = new CurrentLocation(requireActivity());
						Location location = currentLocation.canGetLocation() && currentLocation.Latitude() != 0 && currentLocation.Longitude() != 0 ? currentLocation.location : null;
												
						FMPDatabase fmpDatabase = new FMPDatabase(requireActivity());
						Intent intent = result.getData();
						if(intent != null){
							// A multiple selection arrives as ClipData and each item is stored
							// separately; a single pick arrives only in getData.
							if (intent.getClipData() != null) {
								for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
									Uri uri = intent.getClipData().getItemAt(i).getUri();
									fmpDatabase.AddMaintenanceWOImage(uri, mwo_id, false, location);
								}
							}else{
								fmpDatabase.AddMaintenanceWOImage(intent.getData(), mwo_id, false, location);
							}
							reDrawUpdatedImages();
						}						
						break;
				}
			}
		);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Draw();
	}	
	
	@Override
	public void onStop(){
		super.onStop();
		// Recycles every tracked thumbnail when the fragment stops; onResume's Draw decodes fresh
		// ones.
		while(bitmapsToDispose.size() > 0){
			((Bitmap) bitmapsToDispose.get(0)).recycle();
			bitmapsToDispose.remove(0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.workorderimages, container, false);
	}
	
	public void Draw(){		
		final FMPDatabase fmpDatabase = new FMPDatabase(requireActivity());
		
		final Button takePicture = requireActivity().findViewById(R.id.workOrderImagesTakePictureButton);		
		final Button addFromGallary = requireActivity().findViewById(R.id.workOrderImagesAddFromGallaryButton);
		TextView buttonLine = requireActivity().findViewById(R.id.workOrderImagesButtonLine);
		LinearLayout buttonLayout = requireActivity().findViewById(R.id.workOrderImagesButtonsLinearLayout);
		
		// Hides the add buttons in read-only mode, so the two listeners below cannot be reached
		// there.
		if(isHistory || isCompleted)
			buttonLayout.setVisibility(View.GONE);
		
		takePicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without the camera permission, the user is shown an explanation and then asked
				// for storage and camera access, and this click ends without launching. After
				// granting, the user has to tap again.
				if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					
					Utility.ShowRequiredAlert(requireActivity(), "Permission Request", "In order to be able to take pictures in FMP Mobile, you will need to grant the app permissions to access photos, media, and files on your device.", "Ok", (dialog1, which) -> {
						Utility.RequestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
					});
					return;
				}
				Intent pictureTakenIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The URI is kept in the field because the capture result does not carry it back.
				imageUri = Utility.getOutputMediaFileUri(requireActivity(), 1);					
				pictureTakenIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);									
				maintenanceWorkOrderTakePictureActivityResultLauncher.launch(pictureTakenIntent);
			}
		});
		
		addFromGallary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
                Intent intent = new Intent();
				intent.setType("image/*");
				// Allows the picker to return several images, which arrive as the ClipData handled
				// in the load-pictures callback.
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                               
                maintenanceWorkOrderLoadPicturesActivityResultLauncher.launch(intent);				
			}
		});			
		
		LinearLayout mainLayout = requireActivity().findViewById(R.id.workOrderImagesMainLinearLayout);
		mainLayout.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(requireActivity());
		try{
			// The old views were removed just above, so their thumbnails can be recycled before
			// new ones are decoded.
			while(bitmapsToDispose.size() > 0){
				((Bitmap) bitmapsToDispose.get(0)).recycle();
				bitmapsToDispose.remove(0);
			}
			maintenanceWOImages = fmpDatabase.PopulateMaintenanceWOImages(mwo_id);			
			// A null or empty result leaves the list empty.
			if(maintenanceWOImages != null && maintenanceWOImages.size() > 0){
				 for (final MaintenanceWOImage maintenanceWOImage : maintenanceWOImages) {					
					 final View view = inflater.inflate(R.layout.maintenancewoimage, null, false);
					 if (view == null) 
						 continue;					 										 					
					 									
					final ImageView imageView = view.findViewById(R.id.maintenanceWorkOrderImageImageView);					
					final TextView description = view.findViewById(R.id.maintenanceWorkOrderImageDescriptionTextView);
					final Button transfer = view.findViewById(R.id.maintenanceWorkOrderImageTransferButton);
					final Button remove = view.findViewById(R.id.maintenanceWorkOrderImageRemoveButton);
					
					new Thread(() -> {						
						try {
							byte[] imageBytes;
							// Images not yet transferred are looked up by their unique id;
							// transferred ones are looked up by their image id.
							if (maintenanceWOImage.getTransferred() == 0)
								imageBytes = fmpDatabase.GetImageBytes(maintenanceWOImage.getUniqueID(),"MaintenanceWOImage");
							else
								imageBytes = fmpDatabase.GetImageBytes(maintenanceWOImage.getImageID(),"MaintenanceWOImage");

							if (imageBytes != null && imageBytes.length > 0){
								Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);															
								// The full-size decode is recycled immediately after resizing to
								// 200 by 200, so only the thumbnail stays in memory.
								Bitmap resizedBitmap = Utility.GetResizedBitmap(bmp, 200, 200);
								bmp.recycle();

								// If the fragment has been detached by the time decoding finishes,
								// the thumbnail is neither shown nor tracked.
								if(getActivity() != null){
									getActivity().runOnUiThread(() -> imageView.setImageBitmap(resizedBitmap));

									bitmapsToDispose.add(resizedBitmap);
								}
							}
						}catch(Exception e){
							Utility.HandleException(getActivity(), e, "loading work order image bytes", true);
						}
					}).start();
					
					description.setText(maintenanceWOImage.getDescription());				
					// A transferred value of 1 hides the upload button; any other value gives it
					// an upload action.
					if(maintenanceWOImage.getTransferred() == 1){
						transfer.setVisibility(View.GONE);
					}else{
						transfer.setOnClickListener(view1 -> {
							Utility.Vibrate(requireActivity());							
							
							// Repeated taps reuse the dialog that is already open instead of
							// opening a second one.
							if(progressDialog == null)
								progressDialog = ProgressDialog.show(requireActivity(), "Uploading..", "Uploading Work Order Image");
							
							new Thread(){
								@Override
								public void run(){															
									// Gives this worker thread a Looper, which Android requires
									// before code running on it creates a Handler.
									Looper.prepare();	
									try{																						
										if (!fmpDatabase.UploadMaintenanceWOImage(maintenanceWOImage.getUniqueID()))
											Utility.ShowError(requireActivity(), "Image Upload Failed", "There was an error uploading the image.  Please check your internet connection and try again.", false);
									}
									finally{
										// Being in finally guarantees that the dialog is closed
										// and the list redrawn even if the upload throws.
										handlerUploadImage.sendEmptyMessage(0);	
									}
								}
							}.start();					
						});
					}
					
					imageView.setOnClickListener(view12 -> {
						Utility.Vibrate(requireActivity());

						Intent intent = new Intent(requireActivity(), ViewImage.class);
						intent.putExtra("imageID", maintenanceWOImage.getImageID());
						// The viewer opens read-only under the same condition that hides editing
						// here.
						intent.putExtra("readOnly", isHistory || isCompleted);
						maintenanceWorkOrderImageViewActivityResultLauncher.launch(intent);
					});

					if (isHistory || isCompleted) {
						// The button divider is hidden from inside the loop, so this happens only
						// when at least one image is listed.
						buttonLine.setVisibility(View.GONE);
						description.setEnabled(false);
						description.setBackgroundResource(R.drawable.maintenance_round_disabled);
						description.setTextColor(Color.WHITE);
						remove.setVisibility(View.GONE);
					} else {
						description.setHint("Enter image description");
						description.setOnClickListener(view13 -> {
							Intent intent = new Intent(getActivity(), EditNotes.class);
							// Work-order number 0 means no number has been assigned, so the
							// editor's title reads "Pending WO#".
							if (workOrder.getWorkOrderNumber() == 0)
								intent.putExtra("title", "Pending WO#");
							else
								intent.putExtra("title", String.format("WO# %s", workOrder.getWorkOrderNumber()));
							intent.putExtra("description", "Edit WO Image Description");
							intent.putExtra("notes", maintenanceWOImage.getDescription());
							// The unique id is sent so that it comes back as "id" in the
							// description result and the right row is updated.
							intent.putExtra("id", maintenanceWOImage.getUniqueID());
							intent.putExtra("maxLength", 4000);
							intent.putExtra("isMaintenance", true);
							maintenanceWorkOrderImageDescriptionActivityResultLauncher.launch(intent);
						});

						remove.setOnClickListener(view14 -> {
							Utility.Vibrate(requireActivity());

							new AlertDialog.Builder(getActivity())
									.setTitle("Remove Image?")
									.setMessage("Do you want to delete this Image?")
									.setPositiveButton("Yes", (dialog2, which2) -> new Thread() {
										@Override
										public void run() {
											Looper.prepare();
											Utility.Vibrate(requireActivity());
											fmpDatabase.DeleteMaintenanaceWOImage(maintenanceWOImage.getUniqueID());
											requireActivity().runOnUiThread(() -> reDrawUpdatedImages());
										}
									}.start())
									.setNegativeButton("No", null)
									.show();
						});
					}
					mainLayout.addView(view);
				}	
			}
		}catch(Exception e){
			Utility.HandleException(getActivity(), e, "drawing work order images", true);
		}finally{
			// Any redraw, including one caused by another result, closes the upload dialog and
			// clears the field, so the next upload opens a new one.
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		// Saves the camera target so that a recreated fragment can still store the photo when the
		// capture result arrives.
		savedInstanceState.putParcelable("imageURI", imageUri);		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	private void RestoreInstanceState(Bundle savedInstanceState){		
		// Restores only when the field is empty, so a URI that is still live is not replaced.
		if(imageUri == null && savedInstanceState != null){
			if (savedInstanceState.containsKey("imageURI"))
				imageUri = savedInstanceState.getParcelable("imageURI");				
		}
	}	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState){
		super.onViewStateRestored(savedInstanceState);
		// onViewStateRestored runs before onStart, and AndroidX delivers results to launchers only
		// once the fragment is started. This puts imageUri back before the take-picture callback
		// reads it.
		RestoreInstanceState(savedInstanceState);		
	}
	
	public void reDrawUpdatedImages(){
		// Closes the add-image dialog opened by the camera or gallery callbacks before rebuilding
		// the list.
		if(addImageProgressDialog != null){
			addImageProgressDialog.dismiss();
			addImageProgressDialog = null;
		}
		Draw();
	}
}
