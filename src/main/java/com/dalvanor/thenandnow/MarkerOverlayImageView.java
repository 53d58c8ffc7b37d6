/*
 * Shows a zoomable image that composites a background bitmap at an adjustable alpha with its saved
 * marker lines. loadBgImageBitmap loads the bitmap and any marker data found from its URI, makes a
 * mutable ARGB copy, and shows that copy. setBgImageAlpha redraws the copy: it clears it to
 * transparent, paints the original through the alpha paint, then paints the lines at full
 * strength. The copy is full-size, so lines in bitmap coordinates and the stored line width are
 * used unscaled.
 */
package com.dalvanor.thenandnow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;

import com.ortiz.touchview.TouchImageView;

public class MarkerOverlayImageView extends TouchImageView {
    private final Paint bgImagePaint = new Paint();
    private final LinePainter linePainter = new LinePainter();
    private Bitmap originalBitmap;
    private Bitmap mutableBitmap;
    private Canvas canvas;
    private MarkerActivity.MarkerData markerData;

    public MarkerOverlayImageView(Context context) {
        super(context);
        setup();
    }

    public MarkerOverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MarkerOverlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // Starts the background at half opacity out of 255.
        bgImagePaint.setAlpha(128);
    }

    public int getBgImageAlpha() {
        return bgImagePaint.getAlpha();
    }

    public void setBgImageAlpha(int alpha) {
        bgImagePaint.setAlpha(alpha);
        // Clearing first stops the translucent image from building up over the previous composite.
        if(mutableBitmap != null) mutableBitmap.eraseColor(Color.TRANSPARENT);
        if(canvas != null) {
            if(originalBitmap != null) canvas.drawBitmap(originalBitmap, 0, 0, bgImagePaint);
            if(markerData != null) linePainter.drawLines(canvas, markerData.lines);
        }
        invalidate();
    }

    public void loadBgImageBitmap(Uri uri) {
        originalBitmap = BitmapUtils.loadBitmap(getContext(), uri);
        // A failed load returns early and leaves the earlier marker data, copy and canvas in
        // place.
        if(originalBitmap == null) return;

        markerData = MarkerActivity.MarkerData.fromFile(MarkerActivity.MarkerData.genNameFromUri(getContext(), uri.toString()));
        if(markerData != null) {
            linePainter.paint.setColor(markerData.color);
            linePainter.paint.setStrokeWidth(markerData.lineWidth);
        }
        // A mutable ARGB_8888 copy is needed because the Canvas draws into it. A photo decodes as
        // opaque, and the copy would keep that, so the see-through composite is marked as having
        // alpha.
        mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mutableBitmap.setHasAlpha(true);
        canvas = new Canvas(mutableBitmap);
        setImageDrawable(null);
        setImageBitmap(mutableBitmap);
        // Draws the first composite at the current alpha.
        setBgImageAlpha(getBgImageAlpha());
    }
}
