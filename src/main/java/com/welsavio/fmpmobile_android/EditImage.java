/*
 * Lets the user draw over a stored image and write the combined picture back over the same file.
 * onCreate finds the views, loads the image named by the "imageID" extra into an ImageView, and
 * passes the path, colour and brush size to a DrawingView that takes the strokes. The colour and
 * pen-width strips act as collapsible pickers. A flag per strip records whether the next tap
 * should expand the strip or pick an item. hideColors/hidePenWidths collapse a strip to the chosen
 * item and showColors/showPenWidths expand it. Save flattens both views into one JPEG and finishes
 * with RESULT_OK.
 */
package com.welsavio.fmpmobile_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @file EditImage.java
 * @brief Handles annotation of specific images
 */
public class EditImage extends Activity {
    DrawingView             _drawingView;
    ImageView				_colorBlackImageView, _colorWhiteImageView, _colorRedImageView, _colorGreenImageView;
    ImageView				_colorBlueImageView, _colorCyanImageView, _colorYellowImageView, _colorMagentaImageView, _colorTransparentImageView;
    ImageView				_plusOneImageView, _minusOneImageView;
    ImageView				_setOneImageView, _setTwoImageView, _setThreeImageView, _setFourImageView, _setFiveImageView, _setSixImageView;
    ImageView				_editImageImageView;
    Button  				_editImageSaveButton, _editImageCancelButton;
    /**
     * penWidth is kept within 1..6 by the plus/minus handlers; chosenColor is the colour whose
     * swatch stays visible when the colour strip is collapsed.
     */
    int						penWidth, chosenColor;
    /**
     * True means the strip is collapsed to one item, so the next tap on it expands the strip
     * instead of choosing.
     */
    Boolean                 _showColor = true, _showPenWidth = true;
    ImageView               _toolPencilImageView, _toolEraserImageView, _selectUndo;
    LinearLayout            _editImageMenuLinearLayout;
    ImageView               chosenTool;
    /**
     * Colour saved when erase mode is entered through the pencil icon, and restored when leaving
     * it through the eraser icon.
     */
    int previousColor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editimage);
        
        chosenTool = _toolPencilImageView;
        chosenColor = Color.RED;
        penWidth = 2;

        _editImageMenuLinearLayout = (LinearLayout) findViewById(R.id.editImageMenuLinearLayout);
        _drawingView = (DrawingView) findViewById(R.id.drawingView);
        _colorBlackImageView = (ImageView) findViewById(R.id.colorBlackImageView);
        _colorWhiteImageView = (ImageView) findViewById(R.id.colorWhiteImageView);
        _colorRedImageView = (ImageView) findViewById(R.id.colorRedImageView);
        _colorGreenImageView = (ImageView) findViewById(R.id.colorGreenImageView);
        _colorBlueImageView = (ImageView) findViewById(R.id.colorBlueImageView);
        _colorCyanImageView = (ImageView) findViewById(R.id.colorCyanImageView);
        _colorYellowImageView = (ImageView) findViewById(R.id.colorYellowImageView);
        _colorMagentaImageView = (ImageView) findViewById(R.id.colorMagentaImageView);
        _colorTransparentImageView = (ImageView) findViewById(R.id.colorTransparentImageView);
        _minusOneImageView = (ImageView) findViewById(R.id.minusOneImageView);
        _plusOneImageView = (ImageView) findViewById(R.id.plusOneImageView);
        _setOneImageView = (ImageView) findViewById(R.id.setOneImageView);
        _setTwoImageView = (ImageView) findViewById(R.id.setTwoImageView);
        _setThreeImageView = (ImageView) findViewById(R.id.setThreeImageView);
        _setFourImageView = (ImageView) findViewById(R.id.setFourImageView);
        _setFiveImageView = (ImageView) findViewById(R.id.setFiveImageView);
        _setSixImageView = (ImageView) findViewById(R.id.setSixImageView);
        _toolPencilImageView = (ImageView) findViewById(R.id.toolPencilImageView);
        _toolEraserImageView = (ImageView) findViewById(R.id.toolEraserImageView);
        _selectUndo = (ImageView) findViewById(R.id.selectUndo);
        _editImageImageView = (ImageView) findViewById(R.id.editImageImageView);
        _editImageSaveButton = (Button) findViewById(R.id.editImageSaveButton);
        _editImageCancelButton = (Button) findViewById(R.id.editImageCancelButton);

        _drawingView.setBrushSize(penWidth);

        // undo all with long click
        _selectUndo.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
		        // The dialog's positive button clears every stroke; the cancel side passes null,
		        // so dismissing does nothing.
		        Utility.ShowAlert(EditImage.this, "Undo All Edits?", "Are you sure you want to undo all edits? This action CANNOT be undone!", "Undo All", "Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                // The clear runs only when Utility.AllowClick permits the tap.
		                if (!Utility.AllowClick())
                            return;
		                _drawingView.undoAll();
		            }
		          }, null);
				
		        // Returning true consumes the long click, so the view's normal click
		        // handling does not run when the finger lifts.
		        return true;
			}
        	
        });
        
        // Receive picture details from caller
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	// The folder path ends with a slash because the image name is appended directly to it,
        	// both here for loading and in onClickSaveImage for writing.
        	_drawingView.setImagePath(getFilesDir().getPath() + "/Images/");
        	_drawingView.setImageName(extras.getString("imageID"));
        }

        // populate the image 
        Uri selectedImage = Uri.parse(_drawingView.getImagePath() + _drawingView.getImageName());
        _editImageImageView.setImageURI(selectedImage);

        // Collapses the colour strip to the red swatch, pushes red to the DrawingView and shows
        // the pencil icon, because red is not transparent.
        hideColors(chosenColor);

        // Sets the brush and collapses the width strip to the width-two icon.
        setPenWidth(penWidth);
    }
    
    /**
     * onClickColorBlack
     * @param v
     */
    public void onClickColorBlack(View v) {
    	// Same two-tap pattern for every colour: when the strip is collapsed, the tap only expands
    	// it. When it is expanded, the tap picks this colour, collapses the strip and turns
    	// erasing off. For example, with only red shown, tap red to expand the strip, then tap
    	// black to set BLACK.
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.BLACK;
			hideColors(chosenColor);

		    _drawingView.setColor(chosenColor);
		    _drawingView.setErasing(false);
		}
    }

    /**
     * onClickColorWhite
     * @param v
     */
    public void onClickColorWhite(View v) {
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.WHITE;
			hideColors(chosenColor);

		    _drawingView.setColor(chosenColor);
		    _drawingView.setErasing(false);
		}
    }

    /**
     * onClickColorRed
     * @param v
     */
    public void onClickColorRed(View v) {
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.RED;
			hideColors(chosenColor);

		    _drawingView.setColor(chosenColor);
		    _drawingView.setErasing(false);
		}
    }

    /**
     * onClickColorGreen
     * @param v
     */
    public void	onClickColorGreen(View v) {
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.GREEN;
			hideColors(chosenColor);

		    _drawingView.setColor(chosenColor);
		    _drawingView.setErasing(false);
		}
    }

    /**
     * onClickColorBlue
     * @param v
     */
    public void	onClickColorBlue(View v) {
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.BLUE;
			hideColors(chosenColor);

		    _drawingView.setColor(chosenColor);
		    _drawingView.setErasing(false);
		}
    }

    /**
     * onClickColorCyan
     * @param v
     */
    public void	onClickColorCyan(View v) {
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.CYAN;
			hideColors(chosenColor);
 
		    _drawingView.setColor(chosenColor);
		    _drawingView.setErasing(false);
		}
    }

    /**
     * onClickColorYellow
     * @param v
     */
    public void	onClickColorYellow(View v) {
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.YELLOW;
			hideColors(chosenColor);

		    _drawingView.setColor(chosenColor);
		    _drawingView.setErasing(false);
		}
    }

    /**
     * onClickColorMagenta
     * @param v
     */
    public void	onClickColorMagenta(View v) {
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.MAGENTA;
			hideColors(chosenColor);

		    _drawingView.setColor(chosenColor);
		    _drawingView.setErasing(false);
		}
    }

    /**
     * onClickColorTransparent
     * @param v
     */
    public void	onClickColorTransparent(View v) {
    	if (_showColor)
    		showColors();
		else {
			chosenColor = Color.TRANSPARENT;
			hideColors(chosenColor);
 
		    _drawingView.setColor(chosenColor);
		    // Transparent is the one colour that switches the DrawingView into erasing, instead of
		    // drawing with a colour.
		    _drawingView.setErasing(true);
		}
    }

    /**
     * onClickMinusOne
     * @param v
     */
    public void onClickMinusOne(View v) {
        // Decrement then clamp, so at width 1 a tap leaves it at 1.
        penWidth--;
        if(penWidth <1) penWidth = 1;
        setPenWidth(penWidth);
    }

    /**
     * onClickPlusOne
     * @param v
     */
    public void onClickPlusOne(View v) {
        penWidth++;
        // Increment then clamp, so at width 6 a tap leaves it at 6 and the six-width icon stays
        // shown.
        if(penWidth >6) penWidth = 6;
        setPenWidth(penWidth);
    }

    /**
     * setPenWidth
     * @param width
     */
    public void setPenWidth(int width) {
    	_drawingView.setBrushSize(width);

        // Maps the width to the icon left visible. Any value outside 1..6 shows the width-one
        // icon, while the brush still gets the raw width set above.
        switch(width) {
	        case 1: hidePenWidths(_setOneImageView); break;
	        case 2: hidePenWidths(_setTwoImageView); break;
	        case 3: hidePenWidths(_setThreeImageView); break;
	        case 4: hidePenWidths(_setFourImageView); break;
	        case 5: hidePenWidths(_setFiveImageView); break;
	        case 6: hidePenWidths(_setSixImageView); break;
	        default: hidePenWidths(_setOneImageView); break;        	
        }
    }
    
    /**
     * onClickSetOne
     * @param v
     */
    public void onClickSetOne(View v) {
    	// Same expand-or-pick pattern as the colour swatches. Picking stores penWidth too, so
    	// later plus/minus taps continue from the chosen width.
    	if (_showPenWidth)
    		showPenWidths();
    	else {
    		hidePenWidths(_setOneImageView);
    		penWidth = 1;
    		_drawingView.setBrushSize(penWidth);
    	}
    }

    /**
     * onClickSetTwo
     * @param v
     */
    public void onClickSetTwo(View v) {
    	if (_showPenWidth)
    		showPenWidths();
    	else {
	        hidePenWidths(_setTwoImageView);
	        penWidth = 2;
	        _drawingView.setBrushSize(penWidth);
    	}
    }

    /**
     * onClickSetThree
     * @param v
     */
    public void onClickSetThree(View v) {
    	if (_showPenWidth)
    		showPenWidths();
    	else {
        	hidePenWidths(_setThreeImageView);
        	penWidth = 3;
        	_drawingView.setBrushSize(penWidth);
    	}
    }

    /**
     * onClickSetFour
     * @param v
     */
    public void onClickSetFour(View v) {
    	if (_showPenWidth)
    		showPenWidths();
    	else {
        	hidePenWidths(_setFourImageView);
           	penWidth = 4;
           	_drawingView.setBrushSize(penWidth);
    	}
    }

    /**
     * onClickSetFive
     * @param v
     */
    public void onClickSetFive(View v) {
    	if (_showPenWidth)
    		showPenWidths();
    	else {
        	hidePenWidths(_setFiveImageView);
           	penWidth = 5;
           	_drawingView.setBrushSize(penWidth);
    	}
    }

    /**
     * onClickSetSix
     * @param v
     */
    public void onClickSetSix(View v) {
    	if (_showPenWidth)
    		showPenWidths();
    	else {
        	hidePenWidths(_setSixImageView);
           	penWidth = 6;
           	_drawingView.setBrushSize(penWidth);
    	}
    }

    /**
     * onClickToolPencil
     * @param v
     */
    public void onClickToolPencil(View v) {
    	// Tapping the pencil icon turns erasing on and saves the current colour. It then switches
    	// the visible colour to transparent and the visible tool icon to the eraser, so only the
    	// eraser icon can be tapped next.
    	_drawingView.setErasing(true);
           
    	previousColor = chosenColor;
    	chosenColor = Color.TRANSPARENT;
    	chosenTool = _toolEraserImageView;
    	// hideColors also sends TRANSPARENT to the DrawingView and collapses the colour strip.
    	hideColors(chosenColor);
           
    	hideDrawTools(_toolEraserImageView);
    }
    
    /**
     * onClickToolEraser
     * @param v
     */
    public void onClickToolEraser(View v) {
    	// Reverses onClickToolPencil: erasing off, the saved colour restored and pushed to the
    	// DrawingView, and the pencil icon shown again.
    	_drawingView.setErasing(false);
           
    	chosenColor = previousColor;
    	previousColor = Color.TRANSPARENT;
    	chosenTool = _toolPencilImageView;
    	hideColors(chosenColor);
 
    	hideDrawTools(_toolPencilImageView);
    }

     /**
     * onClickSelectUndo
     * @param v
     */
    public void onClickSelectUndo(View v) {
    	_drawingView.undo();
    }

    /**
     * hideColors
     * Hide unselected colors
     * @param color of image that is to be visible
     */
    private void hideColors(int color) {
		// Every swatch is hidden first so that exactly one is left visible below; unknown colours
		// fall to the black swatch.
		_colorBlackImageView.setVisibility(View.GONE);
		_colorWhiteImageView.setVisibility(View.GONE);
		_colorRedImageView.setVisibility(View.GONE);
		_colorGreenImageView.setVisibility(View.GONE);
		_colorBlueImageView.setVisibility(View.GONE);
		_colorCyanImageView.setVisibility(View.GONE);
		_colorYellowImageView.setVisibility(View.GONE);
		_colorMagentaImageView.setVisibility(View.GONE);
		_colorTransparentImageView.setVisibility(View.GONE);
		
		// Every call, including the collapse in onCreate and the tool toggles, also sets the
		// drawing colour.
		_drawingView.setColor(color);

		switch(color){
		case  Color.BLACK: _colorBlackImageView.setVisibility(View.VISIBLE); break;
		case  Color.WHITE: _colorWhiteImageView.setVisibility(View.VISIBLE); break;
		case  Color.RED: _colorRedImageView.setVisibility(View.VISIBLE); break;
		case  Color.GREEN: _colorGreenImageView.setVisibility(View.VISIBLE); break;
		case  Color.BLUE: _colorBlueImageView.setVisibility(View.VISIBLE); break;
		case  Color.CYAN: _colorCyanImageView.setVisibility(View.VISIBLE); break;
		case  Color.YELLOW: _colorYellowImageView.setVisibility(View.VISIBLE); break;
		case  Color.MAGENTA: _colorMagentaImageView.setVisibility(View.VISIBLE); break;
		case Color.TRANSPARENT: _colorTransparentImageView.setVisibility(View.VISIBLE); break;
		default: _colorBlackImageView.setVisibility(View.VISIBLE); break;
		}
		
		// The tool icon follows the colour: transparent shows the eraser, any other colour the
		// pencil.
		if (color == Color.TRANSPARENT)
    		hideDrawTools(_toolEraserImageView);
		else
			hideDrawTools(_toolPencilImageView);
		
		// Collapsed state, so the next swatch tap expands the strip.
		_showColor = true;
	}

    /**
     * showColors
     * Shows all selectable colors
     */
	private void showColors() {
		// The transparent swatch is not touched here, so it is visible in the expanded strip only
		// if it was the current choice.
		_colorBlackImageView.setVisibility(View.VISIBLE);
		_colorWhiteImageView.setVisibility(View.VISIBLE);
		_colorRedImageView.setVisibility(View.VISIBLE);
		_colorGreenImageView.setVisibility(View.VISIBLE);
		_colorBlueImageView.setVisibility(View.VISIBLE);
		_colorCyanImageView.setVisibility(View.VISIBLE);
		_colorYellowImageView.setVisibility(View.VISIBLE);
		_colorMagentaImageView.setVisibility(View.VISIBLE);
		// Expanded state, so the next swatch tap picks a colour.
		_showColor = false;
	}

	/**
	 * hidePenWidths
	 * Hides all pen widths except the given one
	 * @param penWidthImageView
	 */
    private void hidePenWidths(ImageView penWidthImageView){
		_setOneImageView.setVisibility(View.GONE);
		_setTwoImageView.setVisibility(View.GONE);
		_setThreeImageView.setVisibility(View.GONE);
		_setFourImageView.setVisibility(View.GONE);
		_setFiveImageView.setVisibility(View.GONE);
		_setSixImageView.setVisibility(View.GONE);
		
		// Shown after hiding all six, so exactly one width icon remains.
		penWidthImageView.setVisibility(View.VISIBLE);

		_showPenWidth = true;
    }
    
    /**
     * showPenWidths
     * Show all pen widths
     */
    private void showPenWidths(){
		_setOneImageView.setVisibility(View.VISIBLE);
		_setTwoImageView.setVisibility(View.VISIBLE);
		_setThreeImageView.setVisibility(View.VISIBLE);
		_setFourImageView.setVisibility(View.VISIBLE);
		_setFiveImageView.setVisibility(View.VISIBLE);
		_setSixImageView.setVisibility(View.VISIBLE);
		
		_showPenWidth = false;
	}

    /**
     * hideDrawTools
     * Hide drawing tools except the given one
     * @param toolImageView
     */
    private void hideDrawTools(ImageView toolImageView){
		// Hides both tool icons, then shows the one passed in, so exactly one tool is visible at a
		// time.
		_toolPencilImageView.setVisibility(View.GONE);
		_toolEraserImageView.setVisibility(View.GONE);

		toolImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * onClickSaveImage
	 * Save and close drawing editor
	 * @param v
	 */
	@SuppressLint("SdCardPath")
	public void onClickSaveImage(View v) {
		// The bitmap takes the ImageView's current on-screen size, so the saved file has the
		// displayed dimensions rather than those of the source image.
		Bitmap bitmap = Bitmap.createBitmap(_editImageImageView.getWidth(), _editImageImageView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// The image is drawn first and the strokes second, so the annotations sit on top of the
		// picture.
		_editImageImageView.draw(c);
		_drawingView.draw(c);
		
		FileOutputStream out = null;
		try {
			if (bitmap != null) {
				try {
					// Writes to the same path the image was loaded from, replacing the original
					// file.
					out = new FileOutputStream(_drawingView.getImagePath() + _drawingView.getImageName());
					// Compresses as JPEG at quality 95, then recycles the bitmap because it is no
					// longer needed once written.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
					bitmap.recycle();
				} catch (Exception ex) {
					// On a failure the method returns without setting a result or finishing, so
					// the editor stays open; the finally block still closes the stream.
					Utility.HandleException(this, ex, "saving annotated image", true);
					return;
				}
			}
		} finally {
			// out is null if opening the file failed, so it is closed only when it was created.
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {}
		}
		 
		// Return back to caller
		setResult(RESULT_OK, new Intent());
		// The empty result Intent only signals success; the caller reloads the file from its known
		// path.
		finish();
	}

	/**
	 * onClickCancel
	 * Cancels drawing
	 * @param v
	 */
	public void onClickCancel(View v) {
		// Finishing without setResult gives the caller RESULT_CANCELED, and the file on disk is
		// left unchanged.
		finish();
	}
}
