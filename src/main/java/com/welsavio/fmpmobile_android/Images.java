/*
 * Android screen that lists the images attached to one parent record and lets the user take a
 * photo, pick one from the gallery, edit each description, delete images and upload project images
 * that are not yet transferred. Intent extras set the title, image type, parent ID and read-only
 * flag. ReloadData clears the table and runs LoadData on a worker thread, which builds rows into
 * _lstImageRows; handlerLoadImages then attaches those rows on the UI thread. Camera and gallery
 * requests come back through onActivityResult, which stores the image through FMPDatabase and
 * reloads. The _reloading and _reloadPending flags keep to one loader thread at a time.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Vector;

public class Images extends Activity {
	private String _project = "";
	private String _imageType;
	private String _parentID;
	private Button _btnTakePicture;
	private Button _btnLoadFromGallery;
	/**
	 * Result of the latest PopulateImages call, replaced on every load.
	 */
	private ImageInfo[] _images = null; 
	/**
	 * Rows built off the UI thread by LoadData; handlerLoadImages adds them to _tlImages and then
	 * clears the list, so each load starts from an empty list.
	 */
	private Vector<TableRow> _lstImageRows = new Vector<TableRow>();
    /**
     * Thumbnails currently shown in the table; they are recycled at the start of every reload and
     * in onDestroy so their pixel memory is released.
     */
    private Vector<Object> _bitmapsToDispose = new Vector<Object>();
	/**
	 * File location the camera writes to. It is saved in onSaveInstanceState because the camera
	 * result is read from this field, not from the returned intent.
	 */
	private Uri _imageUri = null;
	private TableLayout _tlImages = null;
	private ProgressDialog _pd = null;
	private KeepInForegroundProgressDialog _pdTransfer = null;
	/**
	 * Source of IDs for generated views. It only grows across reloads, and RelativeLayout rules
	 * such as BELOW and RIGHT_OF refer to these IDs.
	 */
	private Integer _lastID = 0;
	/**
	 * True while a loader thread is running; a ReloadData call during that time only sets
	 * _reloadPending, so any number of requests collapse into one follow-up reload.
	 */
	private boolean _reloading = false;
	private boolean _reloadPending = false;

	/**
	 * Request codes routed through onActivityResult; each high-quality code differs from its
	 * normal code only in the flag passed to AddImage.
	 */
	private final int TAKE_PICTURE = 100;
	private final int LOAD_PICTURE = 200;
	private final int TAKE_HIGH_QUALITY_PICTURE = 101;
	private final int LOAD_HIGH_QUALITY_PICTURE = 201;
	private final int VIEW_PICTURE = 300;
	
	private boolean _demoVersion = false;
	/**
	 * Progress shown from a successful camera result until EnableButtons(true) dismisses it.
	 */
	protected ProgressDialog _pdAddImage = null;
	/**
	 * When true the take and load buttons stay disabled and every description field is locked.
	 */
	private boolean _readOnly = false;
    
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		try
		{
			SharedPreferences settings = Utility.GlobalSettings(this);
			this.getActionBar().setTitle(settings.getString("CustomerName", "FMP Mobile"));

			setContentView(R.layout.images);
			
			TextView txtProject = ((TextView)findViewById(R.id.txtProject));
			
			Bundle bun = getIntent().getExtras();
	    	// The project extra is required: if it is absent, toString throws and the outer catch
	    	// reports the error. imageType defaults to "Project", the only type with transfer and
	    	// upload behaviour.
	    	_project = bun.getString("project").toString();
	    	_imageType = bun.getString("imageType", "Project");
	    	_parentID = bun.getString("parentID", "");
	    	_readOnly = bun.getBoolean("readOnly", false);
	    	
	    	txtProject.setText(_project);
	    	_demoVersion = settings.getBoolean("DemoVersion", false);
    	
	    	//don't show soft keyboard
	    	this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    	 
    	// The table is built in code and placed inside the layout's scroll view; every row from
    	// LoadData goes into it.
    	_tlImages = new TableLayout(this);
    	_tlImages.setShrinkAllColumns( true);
    	_tlImages.setStretchAllColumns( true);


		ScrollView myslidingscr = (ScrollView)findViewById(R.id.scrDiaryImages);
		myslidingscr.addView( _tlImages);

		 _btnTakePicture = (Button)findViewById(R.id.btnTakePicture);
		// A long press asks for high or normal quality, while onClickTakePicture always takes
		// normal quality; the same pattern is used for the gallery button below.
		_btnTakePicture.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false when AllowClick refuses leaves the long press unconsumed.
				if(!Utility.AllowClick()) return false;
				
				Utility.ShowAlert(Images.this, "High Quality Image?", "A high quality image will take much longer to transfer to the server.  \n\nDo you want to take a high quality or normal quality picture?", "High Quality", "Normal Quality", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Utility.Vibrate(Images.this);
						TakePicture(true);						
					}
				}, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Utility.Vibrate(Images.this);
						TakePicture(false);						
					}
				});
				
				return true;
			}
	    	 
	    });
		 
		 _btnLoadFromGallery = (Button)findViewById(R.id.btnLoadFromGallery);
		_btnLoadFromGallery.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if(!Utility.AllowClick()) return false;
				
				Utility.ShowAlert(Images.this, "High Quality Image?", "A high quality image will take much longer to transfer to the server.  \n\nDo you want to load a high quality or normal quality image from the gallery?", "High Quality", "Normal Quality", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Utility.Vibrate(Images.this);
						LoadFromGallery(true);						
					}
				}, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Utility.Vibrate(Images.this);
						LoadFromGallery(false);						
					}
				});
				
				return true;
			}
	    	 
	    });
		

	    // Restoring before ReloadData makes a camera URI saved before the activity was recreated
	    // available to onActivityResult.
	    RestoreInstanceState(savedInstanceState);
	    
	    ReloadData();
	    Utility.RequestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA});

		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "initializing images screen", true);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Keeps text typed into the focused description before the screen is torn down.
		SaveCurrentImageDescription();
		
		if( _pdAddImage != null)
		{
			_pdAddImage.dismiss();
			_pdAddImage = null;
		}
		
		
		while(_bitmapsToDispose.size() > 0){
            ((Bitmap)_bitmapsToDispose.get(0)).recycle();

            _bitmapsToDispose.remove(0);
		}
		
		if(_pd != null){
			_pd.dismiss();
			_pd = null;
		}
		
		if(_pdTransfer != null){
			_pdTransfer.dismiss();
			_pdTransfer = null;
		}
	}	
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
      
      outState.putParcelable("imageURI", _imageUri);
      super.onSaveInstanceState(outState);
    }

    /**
     * Restores only when no URI is set yet, so the calls from onCreate and onRestoreInstanceState
     * never overwrite a URI that TakePicture has already set.
     */
    private void RestoreInstanceState(Bundle savedInstanceState)
    {
          
    	if( _imageUri == null && savedInstanceState != null && savedInstanceState.containsKey("imageURI"))
    		_imageUri = (Uri)savedInstanceState.getParcelable("imageURI");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        RestoreInstanceState(savedInstanceState);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Location gps = null;
	
	  switch (requestCode) {
	  case TAKE_PICTURE:
	  case TAKE_HIGH_QUALITY_PICTURE:
	      if (resultCode == RESULT_OK) {

	    	  // AddImage ends with EnableButtons(true), which dismisses this dialog once the image
	    	  // is stored.
	    	  if(_pdAddImage == null) _pdAddImage = ProgressDialog.show(this, "Loading..", "Loading Image", true, false);
	    	  Criteria locationCritera = new Criteria();
	    	  locationCritera.setAccuracy(Criteria.ACCURACY_FINE);
	    	  locationCritera.setPowerRequirement(Criteria.POWER_HIGH);
	    	  
	    	  // A location is attached only when one can be read and neither coordinate is exactly
	    	  // 0; for example, a latitude of 0.0 leaves gps null and the image is stored without
	    	  // a position.
	    	  CurrentLocation cl = new CurrentLocation(this); 
	    	  if(cl.canGetLocation()){
	    		  Double l = cl.Latitude();
	    		  if(l != 0 && cl.Longitude() != 0) gps = cl.location;
	    	  }
	    	  
	    	  AddImage(_imageUri, requestCode == TAKE_HIGH_QUALITY_PICTURE, gps);	    	  
	    	  ReloadData();	    		  
	      }
	      else{
	    	  Toast.makeText(this, "nothing returned", Toast.LENGTH_SHORT).show();
	      }
	      break;
	  case LOAD_PICTURE:
	  case LOAD_HIGH_QUALITY_PICTURE:
	      if (resultCode == RESULT_OK) {
	    	  // Gallery images get the picked content URI from the result intent and carry no
	    	  // location.
	    	  AddImage(data.getData(), requestCode == LOAD_HIGH_QUALITY_PICTURE, null);
	    	  ReloadData();
	      }
	      break;
		case VIEW_PICTURE:
			// Reloads after the viewer closes so the list matches the database again.
			ReloadData();
	  }
	  // Any cancelled or failed result re-enables the buttons that TakePicture or LoadFromGallery
	  // disabled; on success AddImage has already done so.
	  if(resultCode != RESULT_OK) {
		  EnableButtons(true);
	  }	  
	}
	
	/**
	 * Stores the image under the current image type and parent ID with the chosen quality and
	 * optional location. On success the buttons are re-enabled; on failure the error is reported.
	 */
	private void AddImage(Uri imageUri, boolean highQualityImage, Location gps){
		try{
			FMPDatabase db = new FMPDatabase(this);
			db.AddImage(imageUri, _imageType, _parentID, highQualityImage, gps);
    	  
			EnableButtons(true);
    	  
		}catch(Exception ex){
			Utility.HandleException(this, ex, "adding image", true);
		}
	}
	
	
	public void onClickTakePicture(View v) {
		if(!Utility.AllowClick()) return;
		TakePicture(false);
	}
	private void TakePicture(boolean highQuality){
		try{
			Utility.Vibrate(this);
	    	
	    	//check permissions
	    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
	    		
	    		Utility.ShowRequiredAlert(this, "Permission Request", "In order to be able to take pictures in FMP Mobile, you will need to grant the app permissions to access photos, media, and files on your device.", "OK", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							Utility.RequestPermissions(Images.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
						}
					});
	    		
	    		return;
	    	}
	    	
		  // Disabling the buttons stops a second capture from starting before the result arrives;
		  // it also blocks the back button through onBackPressed.
		  EnableButtons(false);
		  
		  // The reload after the result rebuilds every description field, so text typed into the
		  // focused one must be saved now or it is lost.
		  SaveCurrentImageDescription();
		  	
		  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		  // The camera writes the full image to this URI through EXTRA_OUTPUT, and
		  // onActivityResult reads it back from the field.
		  _imageUri = Utility.getOutputMediaFileUri(this, 1); 
		  intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);
		  if(highQuality){		  
			  startActivityForResult(intent, TAKE_HIGH_QUALITY_PICTURE);
		  }
		  else{
			  startActivityForResult(intent, TAKE_PICTURE);
		  }
		  
		}catch(Exception ex){
			Utility.HandleException(this, ex, "taking picture", true);
		}
	}

	public void onClickLoadFromGallery(View v) {
		if(!Utility.AllowClick()) return;
		LoadFromGallery(false);
	}
	/**
	 * Opens a chooser for any image content; the request code carries the quality choice to
	 * onActivityResult.
	 */
	private void LoadFromGallery(boolean highQuality){
		Utility.Vibrate(this);
		EnableButtons(false);
		
		SaveCurrentImageDescription();
		
		Intent i = new Intent(Intent.ACTION_GET_CONTENT, null); 
		i.setType("image/*"); 
		if(highQuality){
			startActivityForResult( Intent.createChooser(i, "Select Picture"), LOAD_HIGH_QUALITY_PICTURE);
		}
		else{			
			startActivityForResult( Intent.createChooser(i, "Select Picture"), LOAD_PICTURE);
		}
	}
	
    /**
     * Enabling also dismisses the add-image progress. In read-only mode both buttons stay disabled
     * whatever is passed.
     */
    private void EnableButtons(boolean enable){
    	if(enable && _pdAddImage != null){
    		_pdAddImage.dismiss();
    		_pdAddImage = null;
    	}
    	
    	_btnTakePicture.setEnabled(enable && !_readOnly);
    	_btnLoadFromGallery.setEnabled(enable && !_readOnly);
    }

	
    /**
     * Runs one background load at a time. If a load is already running, it only marks that another
     * is needed, and handlerLoadImages starts it when the current one finishes.
     */
    private void ReloadData(){
    	try{
	    	if(_reloading){
	    		_reloadPending = true;
	    		return;
	    	}
	    	if(_pd == null) _pd = ProgressDialog.show(this, "Loading..", "Loading Images", true, false);
	    	
	    	// Old rows are removed on the UI thread before the worker starts, because views may
	    	// only be changed there and every row is rebuilt from scratch.
	    	_tlImages.removeAllViews();
	    	new Thread(new Runnable() {
		          public void run() {

		        	  // Gives the worker thread a Looper, which Android needs before some UI
		        	  // helpers, such as Toasts, are created on a thread.
		        	  Looper.prepare();
		        	  try{
				          while(_bitmapsToDispose.size() > 0){ 
				        	  ((Bitmap)_bitmapsToDispose.get(0)).recycle();
				        	  _bitmapsToDispose.remove(0);
				          }	       		        	 
				          
				          LoadData(Images.this);
		        	  }
		        	  finally{
			           // Sending from finally means the handler runs even if loading throws, so
			           // _reloading is cleared and the progress dialog is dismissed.
			           handlerLoadImages.sendEmptyMessage(0);
		        	  }
		          }
	    	}).start();
	    	// Setting the flag after start is fine: the handler message is handled on this same UI
	    	// thread only after this method returns.
	    	_reloading = true;
    	}
		catch(Exception ex){
			Utility.HandleException(this, ex, "loading images - ReloadData - images", true);
		}
    }


	/**
	 * Attaches the rows built by the loader, re-enables the buttons (still honouring read-only),
	 * dismisses the progress dialog and starts the pending reload if one was requested meanwhile.
	 */
	private SafeHandler handlerLoadImages = new SafeHandler(this) {
        @Override
        public void handleMessage(Message msg) {
			for(TableRow row : _lstImageRows){
				_tlImages.addView(row);				
			}
			_lstImageRows.clear();
        	
        	_btnTakePicture.setEnabled(true && !_readOnly);
        	_btnLoadFromGallery.setEnabled(true && !_readOnly);

        	if(_pd != null){
        		_pd.dismiss();
        		_pd = null;
			}

        	_reloading = false;
        	if(_reloadPending){
        		_reloadPending = false;
        		ReloadData();
        	}
        }      
    };
    
    /**
     * Runs on the worker thread and builds views that are not yet attached to the window. Images
     * from PopulateImages are grouped by date: a header row starts each run of equal ImageDate
     * values. For example, dates A, A, B give header A, image, image, header B, image.
     */
    private void LoadData(final Activity parent){
    	try{
			FMPDatabase db = new FMPDatabase(parent);
			_images = db.PopulateImages(_imageType, _parentID);
        
			if(_images.length > 0){
				String lastImageDate = "";
				for(final ImageInfo image : _images){
					TableRow tr;
					// Transferred Project images are locked even outside read-only mode; all other
					// images follow _readOnly.
					final Boolean imageReadOnly = _imageType.equals("Project") && image.Transferred ? true : _readOnly;
					
					if(!lastImageDate.equals(image.ImageDate)){
						lastImageDate = image.ImageDate;
						
						tr = new TableRow(parent);
						_lstImageRows.add(tr);
						tr.setId(_lastID++);
						
						RelativeLayout rl = new RelativeLayout(parent);
						rl.setId(_lastID++);
						rl.setTag(image.ImageID);
						tr.addView(rl);
						
						TextView txtLine = new TextView(parent);
						txtLine.setId(_lastID++);
						txtLine.setTag(image.ImageID);
						txtLine.setHeight(1);
						txtLine.setBackgroundColor(Color.GREEN);
						txtLine.setPadding(0, 2, 0, 0);		
						RelativeLayout.LayoutParams lp;
						lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);						
						txtLine.setLayoutParams(lp);
						txtLine.setWidth(300);
						rl.addView(txtLine);	
						// Only the very first header makes the list size 1, so no green separator
						// appears above the first date.
						if(_lstImageRows.size() == 1)
							txtLine.setVisibility(View.INVISIBLE);
						
						TextView txtDate = new TextView(parent);						
						txtDate.setId(_lastID++);
						txtDate.setTag(image.ImageID);
						txtDate.setWidth(300);
						lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.BELOW, txtLine.getId());
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);						
						txtDate.setLayoutParams(lp);
						txtDate.setText("Date: " + image.ImageDate);						
						rl.addView(txtDate);
					}
					
					tr = new TableRow(parent);	
					tr.setId(_lastID++);					
					_lstImageRows.add(tr);
					
		        	// Each image row is a vertical layout that holds a thumbnail-and-description
		        	// RelativeLayout and, for untransferred Project images, a second layout with
		        	// the Upload button; the Upload click handler depends on this nesting.
		        	final LinearLayout ll = new LinearLayout(parent);
		        	ll.setId(_lastID++);
		        	ll.setOrientation(LinearLayout.VERTICAL);
		        	ll.setTag(image.ImageID);
					tr.addView(ll);

		            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		        	RelativeLayout rl = new RelativeLayout(parent);		        	
		        	rl.setLayoutParams(lp);
		        	rl.setId(_lastID++);
		        	rl.setTag(image.ImageID);
		        	ll.addView(rl);
		        	
		        	ImageView imgImage = new ImageView(parent);
		        	imgImage.setId(_lastID++);
		            
		            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            lp.addRule(RelativeLayout.CENTER_VERTICAL);
		            imgImage.setLayoutParams(lp);
		            imgImage.setTag(image.ImageID);
					// A failure while setting up one thumbnail or its listeners is reported, and
					// the row still gets its description field.
					try
					{
						 imgImage.setMinimumWidth((int)getResources().getDimension(R.dimen.dip200));
				          imgImage.setMaxWidth((int)getResources().getDimension(R.dimen.dip200));
				          imgImage.setMinimumHeight((int)getResources().getDimension(R.dimen.dip200));
				          imgImage.setMaxHeight((int)getResources().getDimension(R.dimen.dip200));
						
						imgImage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(!Utility.AllowClick()) return;
								
								Utility.Vibrate(Images.this);
								SaveCurrentImageDescription();
								
								Intent viewImage = new Intent(parent, ViewImage.class);
				            	// The tag holds the ImageID; the viewer also gets this image's
				            	// read-only state, and its VIEW_PICTURE result triggers a reload.
				            	viewImage.putExtra("imageID", v.getTag().toString());
				            	viewImage.putExtra("readOnly", imageReadOnly);
								startActivityForResult(viewImage, VIEW_PICTURE);								
							}
						});
						
						// A long press on a transferred Project image offers to remove it from the
						// list. Any other image offers deletion unless the screen is read-only.
						// Both paths call DeleteImage with the tagged ImageID.
						if(_imageType.equals("Project") && image.Transferred){
							imgImage.setOnLongClickListener(new OnLongClickListener() {
		
								@Override
								public boolean onLongClick(final View v) {
									Utility.Vibrate(Images.this);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			    					builder.setTitle("Remove Uploaded Item from list?");
			    					builder.setMessage("Do you want to remove this uploaded Diary Image from the list?");
			    					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											Utility.Vibrate(Images.this);
											DeleteImage(v.getTag().toString());
										}
									});
			    					builder.setNegativeButton("No", null);
			    					builder.show();
									return true;
								}
							});
						}
						else if (!_readOnly){
							imgImage.setOnLongClickListener(new OnLongClickListener() {
								
								@Override
								public boolean onLongClick(final View v) {
									Utility.Vibrate(Images.this);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(parent);
									builder.setTitle("Remove Image?");
									builder.setMessage("Do you want to delete this Image?");
									builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											Utility.Vibrate(Images.this);
											DeleteImage(v.getTag().toString());
										}
									});
									builder.setNegativeButton("No", null);
									builder.show();
									return true;
								}
							});
						}
						
						if(image.ImageFile != null && image.ImageFile.length > 0) {
				           // The full image is decoded, scaled to 200 by 200, and recycled at once
				           // so only the thumbnail stays in memory; the thumbnail is tracked for
				           // recycling on the next reload.
				           Bitmap pic = BitmapFactory.decodeByteArray(image.ImageFile, 0, image.ImageFile.length);
				           Bitmap smlBmp = Utility.GetResizedBitmap(pic, 200, 200);
				           pic.recycle();
				           imgImage.setImageBitmap(smlBmp);
				           _bitmapsToDispose.add(smlBmp);
				        }
						rl.addView(imgImage);
					}
					catch(Exception ex)
					{
						Utility.HandleException(this, ex, "loading images - LoadData:inner - images", true);
					}
			        
		        	EditText etDescription = new EditText(parent);
		        	etDescription.setId(_lastID++);
		            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            lp.addRule(RelativeLayout.RIGHT_OF, imgImage.getId());
		            etDescription.setGravity(Gravity.TOP);
		            // Multi-line text with sentence capitalisation, limited to 2000 characters
		            // below.
		            etDescription.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);		            
		            etDescription.setLayoutParams(lp);		            
		            etDescription.setMinimumHeight(200);
		            etDescription.setSingleLine(false);
		            Utility.SetMaxLength(etDescription, 2000);
		            etDescription.setText(image.ImageDescription);
		            etDescription.setTextColor(Color.BLACK);
		            etDescription.setBackgroundResource(android.R.drawable.editbox_background);
		            if(imageReadOnly){
			        	etDescription.setEnabled(false);
			        	etDescription.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY); 
			        }
			        else{		        	
				        // Edits are written to the database when the field loses focus. Text still
				        // focused is saved by SaveCurrentImageDescription before leaving the
				        // screen or reloading.
				        etDescription.setOnFocusChangeListener(new OnFocusChangeListener() {
							
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if(!hasFocus){
									SaveImageDescription(v);
								}							
							}
						});
			        }
			        etDescription.setTag(image.ImageID);
			        rl.addView(etDescription);

			        // Only Project images not yet transferred get an Upload button.
			        if(_imageType.equals("Project") && !image.Transferred){
						RelativeLayout rl2 = new RelativeLayout(parent);
						rl2.setId(_lastID++);
						ll.addView(rl2);
	
						Button btnUpload = new Button(parent);
						btnUpload.setId(_lastID++);
						lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
						btnUpload.setText("Upload");
						btnUpload.setLayoutParams(lp);
						btnUpload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.transferdata48, 0, 0, 0);
						btnUpload.setTag(image.ImageID);
						btnUpload.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(!Utility.AllowClick()) return;
								Utility.Vibrate(Images.this);
								
								// the description field is the second child of the row's image layout
								RelativeLayout rl = (RelativeLayout)((LinearLayout)v.getParent().getParent()).getChildAt(0);
								EditText et = (EditText)rl.getChildAt(1);
								
								// Saves the description first so text typed but not yet saved by a
								// focus change is in the database before the upload starts.
								SaveImageDescription(et);
								UploadImage(v.getTag().toString());
							}
						});
						rl2.addView(btnUpload);
		            }
				}
			}
			else {
	    		TableRow tr = new TableRow(parent);
	    		tr.setId(_lastID++);
				_lstImageRows.add(tr);
				
				RelativeLayout rl = new RelativeLayout(parent);
				rl.setId(_lastID++);
				tr.addView(rl);
				
				TextView txtNone = new TextView(parent);
				txtNone.setId(_lastID++);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				txtNone.setLayoutParams(lp);
				// A "ChangeOrder" type is shown as "Change Order" and other types as they are, for
				// example "No Images for this Project".
				txtNone.setText("No Images for this " + (_imageType.equals("ChangeOrder") ? "Change Order" : _imageType));
				rl.addView(txtNone);				
			}
		}
		catch(Exception ex)
		{
			Utility.HandleException(this, ex, "loading images - LoadData:outer - images", true);
		}
	}
    
	/**
	 * In the demo version the upload is refused. Otherwise the upload runs on a worker thread
	 * under a progress dialog; failure shows an error from that thread, which is why it prepares a
	 * Looper. The finally block always signals handlerUploadImage, which dismisses the dialog and
	 * reloads so the list shows the new transfer state.
	 */
	private void UploadImage(final String imageID){
		try{
			if(_demoVersion){
				Utility.ShowError(this, "Image Upload not enabled", "Uploading Images is not enabled in the demo version of this application.  Please contact Acme Software Sales for licensing information.", false);
		    	return;
			}

			if(_pdTransfer == null) _pdTransfer = KeepInForegroundProgressDialog.show(this, "Uploading..", "Uploading Image");
	
			new Thread(new Runnable() {
					public void run() {
					
						Looper.prepare();
						try{					
							FMPDatabase db = new FMPDatabase(Images.this);
							if(!db.UploadImage(imageID)){
								Utility.ShowError(Images.this, "Image Upload Failed", "There was an error uploading the image.  Please check your internet connection and try again.", false);
									
							}
						}finally {
							handlerUploadImage.sendEmptyMessage(0);
						}
					}
			}).start();
		}catch(Exception ex){
			Utility.HandleException(this, ex, "uploading image", true);
		}
	}
	
    private SafeHandler handlerUploadImage = new SafeHandler(this) {
        @Override
        public void handleMessage(Message msg) {
    	    	  
 	    	if(_pdTransfer != null){
				_pdTransfer.dismiss();
				_pdTransfer = null;	    	
			}       		

        	ReloadData();	
        }
        
        
    };
	
	private void DeleteImage(String imageID){
		try{
		     FMPDatabase db = new FMPDatabase(this);
		     db.DeleteImage(imageID);
		}catch(Exception ex){
			Utility.HandleException(this, ex, "deleting image", true);
		}
		// Reloads even when the delete threw, so the list always reflects what the database now
		// holds.
		ReloadData();
	}
	
	/**
	 * Writes the field's text to the database under the ImageID in the view's tag; views without a
	 * tag are ignored. Afterwards, only the text shown in the field has each '|' and '~' replaced
	 * by a space.
	 */
	private void SaveImageDescription(View v){
	    FMPDatabase db = new FMPDatabase(this);
		if(v != null && v.getTag() != null){
			EditText et = (EditText)v;
	    	if(et.getText() != null){
	    		db.UpdateImageDescription(v.getTag().toString(), et.getText().toString());
	    		et.setText(et.getText().toString().replace("|", " ").replace("~", " "));
	    	}
		}
	}

	private void SaveCurrentImageDescription(){
		// Only a focused EditText is saved; SaveImageDescription then skips it if it has no
		// ImageID tag.
		if(getCurrentFocus() instanceof EditText){
			SaveImageDescription(getCurrentFocus());
		}
	}

	
	@Override
	public void onBackPressed() {
		// only leave the screen while the buttons are enabled (no image being added) or in read-only mode
		if(_btnTakePicture.isEnabled() || _readOnly){
			super.onBackPressed();
		}		
	}	
	
}
