/*
 * Small working replacement for the TouchImageView library, which no registry here serves: an
 * ImageView that the user can pinch-zoom and drag, with only the members that the app calls.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    /**
     * Zoom stops at 4×, where the library's default maximum is 3×.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * The visible part of the image, in fractions 0..1 of the image; fitted into the view.
     */
    private final RectF zoomedRect = new RectF(0, 0, 1, 1);
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] focus = toImageFraction(detector.getFocusX(), detector.getFocusY());
                float k = Math.max(1 / MAX_ZOOM, Math.min(1, zoomedRect.width() / detector.getScaleFactor())) / zoomedRect.width();
                zoomedRect.set(focus[0] - (focus[0] - zoomedRect.left) * k, focus[1] - (focus[1] - zoomedRect.top) * k,
                        focus[0] + (zoomedRect.right - focus[0]) * k, focus[1] + (zoomedRect.bottom - focus[1]) * k);
                fit();
                return true;
            }
        });
        fit();
    }

    /**
     * The part of the image now visible, in fractions 0..1; 0,0,1,1 when not zoomed.
     */
    public RectF getZoomedRect() {
        return new RectF(zoomedRect);
    }

    public void resetZoom() {
        zoomedRect.set(0, 0, 1, 1);
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (scaleDetector != null) fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Only a pinch or a one-finger drag moves the image here; there is no double-tap zoom or
     * fling, unlike the TouchImageView library, which has both.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasImage()) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            float[] from = toImageFraction(lastX, lastY);
            float[] to = toImageFraction(event.getX(), event.getY());
            zoomedRect.offset(from[0] - to[0], from[1] - to[1]);
            fit();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private float[] toImageFraction(float x, float y) {
        Drawable drawable = getDrawable();
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point);
        point[0] /= drawable.getIntrinsicWidth();
        point[1] /= drawable.getIntrinsicHeight();
        return point;
    }

    private boolean hasImage() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }

    /**
     * Keeps the visible part inside the image and shows it centred in the view.
     */
    private void fit() {
        zoomedRect.offset(Math.max(0, -zoomedRect.left) - Math.max(0, zoomedRect.right - 1),
                Math.max(0, -zoomedRect.top) - Math.max(0, zoomedRect.bottom - 1));
        if (!hasImage()) return;
        Drawable drawable = getDrawable();
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        matrix.setRectToRect(new RectF(zoomedRect.left * w, zoomedRect.top * h, zoomedRect.right * w, zoomedRect.bottom * h),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }
}
