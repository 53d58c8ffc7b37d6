/*
 * A finger-drawing view: touches build a Path that shows live over a backing bitmap, and when the
 * finger lifts the stroke is painted into that bitmap through drawCanvas. One of the setupView
 * overloads must run before any drawing or touch, because onDraw and ACTION_UP use canvasBitmap
 * and drawCanvas. getBitmap returns the live backing bitmap, which holds finished strokes but not
 * one in progress.
 */
package com.dalvanor.thenandnow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TransparentCanvasView extends View{
    /**
     * drawPath holds only the stroke in progress, and finished strokes live in canvasBitmap.
     */
    private Path drawPath;
    private Paint drawPaint, canvasPaint;
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;
    private int paintColor = Color.RED;

    public TransparentCanvasView(Context context, AttributeSet attrs){
        super(context, attrs);
        setupDrawing();
    }

    private void setupDrawing(){
        drawPath = new Path();
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(10);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    public void setupView(int width, int height){
        // View is changed in size
        if(canvasBitmap!=null)
            canvasBitmap.recycle();

        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    public void setupView(Bitmap bitmap){
        if(canvasBitmap!=null)
            canvasBitmap.recycle();

        // Strokes go into a mutable copy, so the bitmap passed in is not drawn on, and it must not
        // be null.
        canvasBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawCanvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Draw view
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        canvas.drawPath(drawPath, drawPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        float touchX = event.getX();
        float touchY = event.getY();

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // Painting the path into the bitmap and then resetting it makes the stroke
                // permanent and keeps drawPath to one stroke.
                drawCanvas.drawPath(drawPath, drawPaint);
                drawPath.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped, not baked in.
                drawPath.reset();
                break;
            default:
                // Returning false for other actions leaves the current path in place.
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * invalidate only asks for a later redraw, so that redraw uses the new colour, which also
     * applies to any stroke in progress, and parseColor throws IllegalArgumentException on a
     * string it cannot read.
     */
    public void setColor(String color){
        invalidate();
        paintColor = Color.parseColor(color);
        drawPaint.setColor(paintColor);
    }

    public Bitmap getBitmap() {
        return canvasBitmap;
    }
}
