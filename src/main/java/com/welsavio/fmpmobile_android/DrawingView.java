/*
 * Custom view for finger drawing. Single-finger touches build a Path that is shown live over an
 * off-screen bitmap, and on lift the stroke is painted into that bitmap and recorded in four
 * parallel lists of path, paint, colour and brush size. undo and load clear the bitmap and repaint
 * every recorded stroke from those lists, restoring each stroke's colour, width and erase mode
 * before drawing it. save and load hand the lists to DrawingPath under imageName. onSizeChanged
 * must have run before anything draws into the bitmap, because canvas is created there.
 */
package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class DrawingView extends View {

    /**
     * Stroke currently being drawn; replaced by a new Path after each finger lift and whenever a
     * stroke is dropped.
     */
    private Path path;
    /**
     * Single Paint used for all strokes; every entry in paintArrayList is this same object, which
     * is why colour and width are kept separately for each stroke.
     */
    private Paint paint;
    private Paint canvasPaint;
    /**
     * Draws into canvasBitmap, which holds every committed stroke; this is not the canvas passed
     * to onDraw.
     */
    private Canvas canvas;
    private Bitmap canvasBitmap;
    /**
     * brushSize is the stroke width in pixels applied to paint; lastBrushSize is the unconverted
     * value last given to setBrushSize.
     */
    private float brushSize;
    private float lastBrushSize;
    private String imagePath;
    private String imageName;
    /**
     * Selects the CLEAR transfer mode for paint; undo and load restore it after repainting.
     */
    private boolean isErasing;
    /**
     * False after a two-finger event, until the next single-finger lift.
     */
    private boolean isDrawing;
    /**
     * Makes onDraw skip drawing while undo or load is rebuilding the bitmap.
     */
    private boolean isRedrawing;
    /**
     * Colour last set through setColor, restored to paint after repaints.
     */
    private int lastPaintColor;
    private ArrayList<Path> pathArrayList = new ArrayList<Path>();
    private ArrayList<Paint> paintArrayList = new ArrayList<Paint>();
    private ArrayList<Integer> colorArrayList = new ArrayList<Integer>();
    private ArrayList<Float> brushSizeArrayList = new ArrayList<Float>();

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDrawing();
    }
    
    private void setupDrawing() {
            isRedrawing = false;
            isErasing = false;
            isDrawing = true;
            lastPaintColor = Color.WHITE;

            path = new Path();
        paint = new Paint();
        // Must come after paint is created, because setColor writes to paint; it also records
        // white as lastPaintColor.
        setColor(lastPaintColor);
        paint.setAntiAlias(true);

        // Set directly in pixels, unlike setBrushSize, which squares its argument and converts it
        // from dp.
        brushSize = 4;
        lastBrushSize = 4;

        paint.setStrokeWidth(brushSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Dithering paint used only to copy the bitmap to the screen in onDraw.
        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("DrawingView", "onSizeChanged fired");

        super.onSizeChanged(w, h, oldw, oldh);
        
        // Each size change replaces the bitmap with an empty one of the new size, so strokes
        // painted earlier are not carried over, although the lists still hold them.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The committed bitmap is drawn first and the live path on top, so a stroke shows while it
        // is still in progress.
        if (!isRedrawing) {
            canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
            canvas.drawPath(path, paint);
        }
    }
    
    // We only want to accept single finger editing touch events
    // Two finger (or more) events can be used for drawing panning, etc.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with three or more pointers match neither branch; they fall through to the
        // refresh and return true.
        if (event.getPointerCount() == 1) {
            float touchX = event.getX();
            float touchY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // After a two-finger event isDrawing is false, so single-finger down and move
                    // events discard the path instead of extending it until a lift turns drawing
                    // back on.
                    if (isDrawing) {
                        path.moveTo(touchX, touchY);
                    }
                    else {
                        path = new Path();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isDrawing) {
                        path.lineTo(touchX, touchY);
                    }
                    else {
                        path = new Path();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (isDrawing) {
                        path.lineTo(touchX, touchY);

                        if (pathArrayList == null) {
                            pathArrayList = new ArrayList<Path>();
                        }

                        if (paintArrayList == null) {
                            paintArrayList = new ArrayList<Paint>();
                        }

                        if (colorArrayList == null) {
                            colorArrayList = new ArrayList<Integer>();
                        }

                        if (brushSizeArrayList == null) {
                            brushSizeArrayList = new ArrayList<Float>();
                        }

                        // The same paint object is stored for every stroke, so its colour and
                        // width at this moment are copied into their own lists for undo and load
                        // to reapply.
                        pathArrayList.add(path);
                        paintArrayList.add(paint);
                        colorArrayList.add(Integer.valueOf(paint.getColor()));
                        brushSizeArrayList.add(Float.valueOf(paint.getStrokeWidth()));

                        // Paints the finished stroke into the bitmap with the current paint,
                        // including CLEAR mode when erasing.
                        canvas.drawPath(path, paint);
                    }

                    // Every lift, whether or not a stroke was drawn, re-enables drawing and starts
                    // a fresh path.
                    isDrawing = true;
                    path = new Path();
                    break;

                default:
                    return false;
            }
        }
        else if (event.getPointerCount() == 2) {
            // Stays off until a later single-finger lift, so the single-finger events in between
            // draw nothing.
            isDrawing = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path = new Path();
                    break;

                case MotionEvent.ACTION_UP:
                    path = new Path();
                    break;

                // Other two-finger actions return false without refreshing the view.
                default:
                    return false;
            }
        }

        // Force a view drawing refresh on screen
        invalidate();
        return true;
    }
    
    /**
     * Drops the last stroke from all four lists and rebuilds the bitmap from the rest, doing
     * nothing unless all four lists are non-empty. For example, with three strokes the third is
     * removed, the bitmap is cleared, and strokes one and two are repainted in order with their
     * own colour and width.
     */
    public void undo() {
        if (pathArrayList != null && paintArrayList != null && colorArrayList != null && brushSizeArrayList != null && pathArrayList.size() > 0 && paintArrayList.size() > 0 && colorArrayList.size() > 0 && brushSizeArrayList.size() > 0) {
            isRedrawing = true;

            pathArrayList.remove(pathArrayList.size() - 1);
            paintArrayList.remove(paintArrayList.size() - 1);
            colorArrayList.remove(colorArrayList.size() - 1);
            brushSizeArrayList.remove(brushSizeArrayList.size() - 1);

            startNew();
            invalidate();

            // Redraw what's left on the canvas
            for (int i = 0; i < pathArrayList.size(); i++) {
                Paint p = paintArrayList.get(i);
                // Every stored Paint is the shared paint, so each stroke's colour and width must
                // be set again before that stroke is drawn.
                p.setColor(colorArrayList.get(i));
                p.setStrokeWidth(brushSizeArrayList.get(i));

                // A stroke recorded with Color.TRANSPARENT is repainted with CLEAR so that it
                // removes pixels again; any other colour draws normally.
                if (colorArrayList.get(i) == Color.TRANSPARENT) {
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                else {
                    p.setXfermode(null);
                }

                canvas.drawPath(pathArrayList.get(i), p);
                invalidate();
            }

            // Reset the brush to the last known size
            // And reset the paint color
            paint.setStrokeWidth(brushSize);
            // After the loop, paint holds the settings of the last repainted stroke, so the
            // current width, colour and erase mode are put back; the width uses brushSize
            // directly, with no dp conversion.
            setColor(getLastPaintColor());

            // Take care of what is left
            if (isErasing) {
                paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            }
            else {
                paint.setXfermode(null);
            }
        }

        // Reset even when nothing was undone.
        isRedrawing = false;
    }

    /**
     * Renders the view into a new full-size ARGB_8888 bitmap over its background, or over white
     * when it has none, so erased pixels come out white or background rather than transparent.
     * draw() runs onDraw, so the stroke in progress is included.
     */
    public Bitmap getBitmapFromView() {
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }
        else {
            canvas.drawColor(Color.WHITE);
        }
        this.draw(canvas);
        return returnedBitmap;
    }

    public void save() {
    	// Saves only when all four lists are non-empty, and shows a toast otherwise. An
    	// IOException is printed and reported with a toast.
    	if (pathArrayList != null && paintArrayList != null && colorArrayList != null && brushSizeArrayList != null && pathArrayList.size() > 0 && paintArrayList.size() > 0 && colorArrayList.size() > 0 && brushSizeArrayList.size() > 0) {
			// Passes the live lists with the current imagePath and imageName; setImageName must
			// have been called first, or the file names contain "null".
			DrawingPath savedPath = new DrawingPath(pathArrayList, paintArrayList, colorArrayList, brushSizeArrayList, imagePath, imageName);
            try {
            	savedPath.save();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Unable to save!",Toast.LENGTH_SHORT).show();
            }
    	}
        else {
            Toast.makeText(getContext(), "Unable to save: nothing to save!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the files named after the current imageName and, on success, takes the loaded lists as
     * its own and repaints every stroke the way undo does.
     */
    public void load() {
        DrawingPath loadedPath = new DrawingPath(imagePath, imageName);

        try {
            loadedPath.load();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Unable to load!",Toast.LENGTH_SHORT).show();
            return;
        } catch (ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Unable to load!",Toast.LENGTH_SHORT).show();
            return;
        }

        // The lists are replaced only when loading succeeded.
        pathArrayList = loadedPath.getPathArrayList();
        paintArrayList = loadedPath.getPaintArrayList();
        colorArrayList = loadedPath.getColorArrayList();
        brushSizeArrayList = loadedPath.getBrushSizeArrayList();

        // Empty loaded lists still replace the previous ones; only the repaint and the brush reset
        // are skipped.
        if (pathArrayList != null && paintArrayList != null && colorArrayList != null && brushSizeArrayList != null && pathArrayList.size() > 0 && paintArrayList.size() > 0 && colorArrayList.size() > 0 && brushSizeArrayList.size() > 0) {
            isRedrawing = true;
            startNew();
            invalidate();

            // Redraw what's left on the canvas
            for (int i = 0; i < pathArrayList.size(); i++) {
                Paint p = paintArrayList.get(i);
                p.setColor(colorArrayList.get(i));
                p.setStrokeWidth(brushSizeArrayList.get(i));

                if (colorArrayList.get(i) == Color.TRANSPARENT) {
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                else {
                    p.setXfermode(null);
                }

                canvas.drawPath(pathArrayList.get(i), p);
                invalidate();
            }

            // Reset the brush to the last known size
            // And reset the paint color
            setBrushSize(getLastBrushSize());
            // The width reset just before this line goes through setBrushSize, unlike in undo, so
            // a lastBrushSize of 4 is squared to 16 dp, which is 32 px at density 2.0.
            setColor(getLastPaintColor());

            // Take care of what is left
            if (isErasing) {
                paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            }
            else {
                paint.setXfermode(null);
            }
        }
        else {
            Toast.makeText(getContext(), "Unable to load: nothing to load!",Toast.LENGTH_SHORT).show();
        }

        isRedrawing = false;
    }

    public void setColor(int newColor) {
        // Force a view refresh
        // Then set the new paint color
        invalidate();
        paint.setColor(newColor);
        // Remembered so that undo and load can restore this colour after repainting strokes with
        // their own colours.
        setLastPaintColor(newColor);
    }

    public void setBrushSize(float newSize) {
        // The size is squared and then treated as dp: a newSize of 3 becomes 9 dp, which is 18 px
        // at density 2.0.
        float pixelAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize * newSize, getResources().getDisplayMetrics());
        brushSize = pixelAmount;
        paint.setStrokeWidth(brushSize);
        // Stores the unsquared value, so setBrushSize(getLastBrushSize()) produces the same width
        // again.
        setLastBrushSize(newSize);
    }

    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    public void setLastPaintColor(int lastPaintColor) {
        this.lastPaintColor = lastPaintColor;
    }

    public int getLastPaintColor() {
        return lastPaintColor;
    }

    public void setErasing(boolean isErase){
        isErasing = isErase;
        
        if (isErasing) {
            // CLEAR makes strokes set bitmap pixels to transparent instead of painting colour; the
            // stroke's recorded colour is still paint's colour.
            paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        }
        else {
            paint.setXfermode(null);
        }
    }
    
    /**
     * Clears the bitmap only and leaves the stroke lists untouched, which is what lets undo and
     * load repaint from them.
     */
    public void startNew(){
        canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        invalidate();
    }

    /**
     * Replaces the lists with new ones rather than clearing them, so lists already handed to or
     * taken from a DrawingPath are left unchanged.
     */
    public void undoAll(){
        startNew();
        pathArrayList = new ArrayList<Path>();
        paintArrayList = new ArrayList<Paint>();
        colorArrayList = new ArrayList<Integer>();
        brushSizeArrayList = new ArrayList<Float>();
    }

    public void setImagePath(String newPath) {
        imagePath = newPath;

    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImageName(String newImageName) {
        imageName = newImageName;

    }

    public String getImageName() {
        return imageName;
    }
}
