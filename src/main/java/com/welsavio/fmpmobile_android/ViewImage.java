/*
 * Shows one stored image sized to an ImageView and lets the user rotate it, open an annotation
 * screen with a long press, or copy it to the device gallery. onCreate reads imageID, diaryImage
 * and readOnly from the intent extras, and LoadImage then fetches the bitmap from FMPDatabase at
 * the view's measured size. Because the view has no size yet during onCreate, loading is retried
 * whenever the window gains focus. Rotation and annotation set _edited, and onClickOK reports that
 * to the caller along with the image id.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ViewImage extends Activity {
	/**
	 * The bitmap on screen: rotation replaces it, saving to the gallery reads from it, and
	 * onDestroy recycles it.
	 */
	private Bitmap _bmp = null;
	private String _imageID = "";
	/**
	 * Chooses the database update used by rotation: UpdateDailyDiaryImage when true, UpdateImage
	 * otherwise.
	 */
	private boolean _diaryImage = false;
	private final int ANNOTATE_IMAGE = 100;
    /**
     * Set after a rotation or a successful annotation; it decides whether onClickOK returns a
     * result.
     */
    private boolean _edited = false;
    private boolean _readOnly = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try {
            SharedPreferences GlobalSettings = Utility.GlobalSettings(this);
            android.app.ActionBar toolbar = getActionBar();
            // Show the customer name on the title
            toolbar.setTitle(GlobalSettings.getString("CustomerName", "FMP Mobile"));

            setContentView(R.layout.viewimage);
            Bundle bundle = getIntent().getExtras();
            _imageID = bundle.getString("imageID");
            _diaryImage = bundle.getBoolean("diaryImage");
            _readOnly = bundle.getBoolean("readOnly");
            // In read-only mode the rotate button is removed from the layout, and LoadImage also
            // skips the long-press editor.
            if (_readOnly) {
                Button btnRotate = (Button) findViewById(R.id.btnRotate);
                btnRotate.setEnabled(false);
                btnRotate.setVisibility(View.GONE);
            }

            LoadImage();
        }
        catch (Exception ex) {
            Utility.HandleException(this, ex, "initializing view image screen", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_bmp != null) {
            _bmp.recycle();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            LoadImage();
        }
    }

    private void LoadImage() {
        ImageView imgViewer = ((ImageView) findViewById(R.id.imgViewer));
        // Before layout both dimensions are 0, so the database cannot size the image yet;
        // onWindowFocusChanged calls this again once the window is shown.
        if (imgViewer.getWidth() == 0 && imgViewer.getHeight() == 0) {
            // We will reload this in onwindowfocuschanged
            return;
        }

        FMPDatabase db = new FMPDatabase(this);
        try {
		    // If this throws, the error goes to Utility.HandleException and _bmp keeps its earlier
		    // value.
		    _bmp = db.GetImage(_imageID, imgViewer.getWidth(), imgViewer.getHeight());
        }
        catch (Exception ex) {
            Utility.HandleException(this, ex, "loading image", true);
        }
		if (_bmp != null) {
		    imgViewer.setImageBitmap(_bmp);
        }
        if (!_readOnly) {
            imgViewer.setOnLongClickListener(v -> {
                Intent intent = new Intent(ViewImage.this, EditImage.class);
                intent.putExtra("imageID", _imageID);
                // The result arrives in onActivityResult under ANNOTATE_IMAGE.
                startActivityForResult(intent, ANNOTATE_IMAGE);
                return false;
            });
        }
	}
	
    public void onClickRotate(View v)
    {
        ByteArrayOutputStream stream = null;
        try {
        	if (_bmp != null) {
	            // Each tap turns the image 90 degrees, then stores it as JPEG at quality 95, so
	            // the change persists in the database and not only on screen.
	            _bmp = Utility.RotateImage(_bmp, 90);
	
	            FMPDatabase db = new FMPDatabase(this);
	            stream = new ByteArrayOutputStream();
	            _bmp.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                if (_diaryImage) {
                    db.UpdateDailyDiaryImage(_imageID, stream.toByteArray());
                }
                else {
                    db.UpdateImage(_imageID, stream.toByteArray());
                }
	            ((ImageView)findViewById(R.id.imgViewer)).setImageBitmap(_bmp);
	            _edited = true;
        	}
        }
        catch (Exception ex) {
        	Utility.HandleException(this, ex, "rotating image", true);
        }
        finally {
        	if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					;
				}
        }
    }	

    public void onClickOK(View v) {
        if (!Utility.AllowClick()) {
            return;
        }

        // Without edits no result is set, so the caller receives the default RESULT_CANCELED.
        if (_edited) {
            Intent i = new Intent();
            i.putExtra("imageID", _imageID);
            setResult(RESULT_OK, i);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled annotation leaves _edited and the picture untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ANNOTATE_IMAGE) {
            _edited = true;
            LoadImage();
        }
    }

    public void onClickSaveToGallery(View v) {
        // insertImage returns null when the gallery insert fails, and a missing bitmap is treated
        // the same way; the image id serves as both title and description.
        String url = _bmp == null ? null
                : MediaStore.Images.Media.insertImage(getContentResolver(), _bmp, _imageID, _imageID);
        if (url == null) {
            Utility.ShowAlert(this, "Image Not Saved", "The image could not be saved to your gallery.");
            return;
        }
        Utility.ShowAlert(this, "Image Saved", "The image has been saved to your gallery.");
        Button btnSave = (Button) findViewById(R.id.btnSaveToGallery);
        // Disabling the button after a successful save keeps a second tap from adding another
        // copy.
        btnSave.setEnabled(false);
    }
}
