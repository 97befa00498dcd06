package com.welsavio.fmpmobile_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: single-finger strokes in black, drawn over a signature given as image bytes.
 * getSignature renders both on white, the size of the view, or returns null while the pad is
 * blank.
 */
public class SignatureView extends View {

    private Path path = new Path();
    private Paint paint = new Paint();
    /**
     * True once a stroke has been drawn since the last clear or setSignature.
     */
    private boolean hasStrokes = false;
    /**
     * The stored signature, or null when none was given or it could not be decoded.
     */
    private Bitmap signatureBitmap = null;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    /**
     * Shows a stored signature (PNG or JPEG bytes) and drops any strokes. Null or empty bytes
     * leave the pad blank.
     */
    public void setSignature(byte[] signature) {
        path = new Path();
        hasStrokes = false;
        signatureBitmap = null;

        if (signature != null && signature.length > 0) {
            signatureBitmap = BitmapFactory.decodeByteArray(signature, 0, signature.length);
        }

        invalidate();
    }

    /**
     * A new bitmap each call, so the caller may recycle it. The background is white because the
     * caller stores it as JPEG, which has no transparency.
     */
    public Bitmap getSignature() {
        if (!hasStrokes && signatureBitmap == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawSignature(canvas);

        return bitmap;
    }

    public void clear() {
        path = new Path();
        hasStrokes = false;
        signatureBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSignature(canvas);
    }

    /**
     * The stored signature is scaled to fit the view, keeping its proportions, and centred; the
     * strokes go on top.
     */
    private void drawSignature(Canvas canvas) {
        if (signatureBitmap != null && signatureBitmap.getWidth() > 0 && signatureBitmap.getHeight() > 0) {
            float scale = Math.min((float) getWidth() / signatureBitmap.getWidth(),
                    (float) getHeight() / signatureBitmap.getHeight());
            float width = signatureBitmap.getWidth() * scale;
            float height = signatureBitmap.getHeight() * scale;
            float left = (getWidth() - width) / 2;
            float top = (getHeight() - height) / 2;

            canvas.drawBitmap(signatureBitmap, null, new RectF(left, top, left + width, top + height), null);
        }

        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.moveTo(touchX, touchY);
                break;

            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are drawn too, so fast strokes stay smooth.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(touchX, touchY);
                hasStrokes = true;
                break;

            case MotionEvent.ACTION_UP:
                // A tap without movement leaves a dot (the stroke has round caps).
                path.lineTo(touchX, touchY);
                hasStrokes = true;
                break;

            default:
                return false;
        }

        invalidate();
        return true;
    }
}
