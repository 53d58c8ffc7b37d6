/*
 * Implements a touch editor for straight marker lines drawn over a bitmap that is scaled to fit
 * the view. Each Line is stored in the original bitmap's pixel space. scaleB2C converts those
 * coordinates to view pixels when drawing, and touches are divided by it to map back. In DRAW
 * mode, touches go through a small state machine held in drawEventHandler. DefaultDrawEventHandler
 * handles the press and picks ThumbMoveEventHandler or LineMoveEventHandler for the rest of the
 * gesture, and each of those hands back to the default on release or cancel. In any other mode, a
 * touch removes the nearest line within reach.
 */
package com.dalvanor.thenandnow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class MarkerEditorImageView extends AppCompatImageView {
    /**
     * Measured in view pixels, because distFromPointToLine and the thumb checks scale their
     * distances back up before comparing.
     */
    private static final float touchRadius = 65f;

    /**
     * The background scaled to the view; null means onDraw must recompute scaleB2C and rebuild it.
     */
    private Bitmap canvasBitmap;
    private Bitmap originalBitmap;
    private final LinePainter linePainter = new LinePainter();
    private final Paint currentLinePaint = new Paint();
    private final Paint thumbStrokePaint = new Paint();
    private DrawEventHandler drawEventHandler = new DefaultDrawEventHandler();
    private Line currentLine;
    /**
     * Lines are kept in bitmap coordinates, and the most recently touched or created line sits at
     * the head, so hit tests, which scan from the head, find it first.
     */
    private LinkedList<Line> lines = new LinkedList<>();
    private Mode currentMode = Mode.DRAW;
    private boolean drawBg = true;
    /**
     * Stays 1 until the first onDraw, so width conversions done before then use an unscaled
     * factor.
     */
    private float scaleB2C = 1;
    /**
     * Kept in bitmap pixels; updateLineWidth multiplies it by scaleB2C to get the on-screen
     * stroke.
     */
    private float lineWidth = 10;

    public MarkerEditorImageView(Context context) {
        super(context);
        setup();
    }

    public MarkerEditorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MarkerEditorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private static float calcDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Projects the point onto the segment, with param as the fraction along it, and returns the
     * distance in view pixels. For example, with the line (0,0)-(10,0), scale 2 and a touch at
     * (10,6), px=5 and py=3, dot=50, len_sq=100 and param=0.5, so the projection is (5,0), the
     * distance is 3 and the result is 6.
     */
    public double distFromPointToLine(float px, float py, Line line) {
        px /= scaleB2C;
        py /= scaleB2C;
        float A = px - line.startX;
        float B = py - line.startY;
        float C = line.endX - line.startX;
        float D = line.endY - line.startY;

        float dot = A * C + B * D;
        float len_sq = C * C + D * D;
        float param = -1f;

        // A zero-length line keeps param at -1, so the result is its distance to the endpoints.
        if (len_sq != 0) //in case of 0 length line
            param = dot / len_sq;

        float xx, yy;

        if (param < 0) {
            xx = line.startX;
            yy = line.startY;
        }
        else if (param > 1) {
            xx = line.endX;
            yy = line.endY;
        }
        else {
            xx = line.startX + param * C;
            yy = line.startY + param * D;
        }

        if (param >= 0f && param <= 1f) {
            return scaleB2C * calcDistance(xx, yy, px, py);
        }
        else {
            return scaleB2C * Math.min(
                    (double) calcDistance(line.startX, line.startY, px, py),
                    (double) calcDistance(line.endX, line.endY, px, py)
            );
        }
    }

    private void setup() {
        currentLinePaint.setAntiAlias(true);
        currentLinePaint.setStyle(Paint.Style.STROKE);
        currentLinePaint.setColor(Color.BLUE);
        currentLinePaint.setPathEffect(new DashPathEffect(new float[] {8, 13, 18, 23}, 0));

        thumbStrokePaint.setAntiAlias(true);
        thumbStrokePaint.setStyle(Paint.Style.FILL);
        thumbStrokePaint.setColor(Color.WHITE);
        thumbStrokePaint.setStrokeWidth(4);
    }

    /**
     * A null markerData still replaces the bitmap but keeps the current lines, colour and width.
     */
    public void setData(Bitmap bitmap, MarkerActivity.MarkerData markerData) {
        originalBitmap = bitmap;
        if(markerData == null) return;
        lineWidth = markerData.lineWidth;
        linePainter.paint.setColor(markerData.color);
        // The list is new, but the Line objects in it are shared, so moving a line here changes
        // those same objects.
        lines = new LinkedList<Line>(markerData.lines);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dropping the scaled bitmap makes the next onDraw refit the image and recompute scaleB2C
        // for the new size.
        canvasBitmap = null;
        invalidate();
    }

    // the scaled background bitmap is rebuilt whenever it has been reset,
    // e.g. after a configuration change
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // setData must have supplied a bitmap before the first draw.
        if (canvasBitmap == null) {
            float w = canvas.getWidth();
            float h = canvas.getHeight();
            float bw = originalBitmap.getWidth();
            float bh = originalBitmap.getHeight();

            // Fits the whole image inside the canvas. For a 1000x500 canvas and a 400x400 bitmap,
            // 400/400*500=500 is less than 1000, so the height limits it: scale=1.25 and the
            // scaled image is 500x500.
            if( w > bw / bh * h ) {
                scaleB2C = h / bh;
            } else {
                scaleB2C = w / bw;
            }

            float aw = scaleB2C * bw;
            float ah = scaleB2C * bh;
            canvasBitmap = Bitmap.createScaledBitmap(originalBitmap, (int)aw, (int)ah, true);
            // Stroke widths depend on the new scale.
            updateLineWidth();
        }

        if (drawBg) {
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
        }

        // The selected line is skipped here so it is drawn only once, dashed and on top, with its
        // thumbs.
        for (Line line: lines) {
            if (line != currentLine) {
                linePainter.drawLine(canvas, line, scaleB2C);
            }
        }
        if (currentLine != null) {
            drawCurrentLine(canvas);
        }
    }

    private void drawCurrentLine(Canvas canvas) {
        linePainter.drawLine(canvas, currentLine, currentLinePaint, scaleB2C);

        drawThumb(canvas, currentLine.startX * scaleB2C, currentLine.startY * scaleB2C);
        drawThumb(canvas, currentLine.endX * scaleB2C, currentLine.endY * scaleB2C);
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        // Twice the stroke width, clamped to 23..30 px; a 10 px stroke gives 20, which is raised
        // to 23. A white disc of two-thirds that radius over a grey disc leaves a grey ring.
        float radius = Math.max(23, Math.min(30, 2 * linePainter.paint.getStrokeWidth()));
        thumbStrokePaint.setColor(Color.GRAY);
        canvas.drawCircle(x, y, radius, thumbStrokePaint);
        thumbStrokePaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 2f * radius / 3f, thumbStrokePaint);
    }

    /**
     * Runs for every touch action, moves included, so dragging erases each line the finger passes
     * near.
     */
    public boolean handleEraseEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        for (Iterator<Line> iterator = lines.iterator(); iterator.hasNext();) {
            Line line = iterator.next();
            if (distFromPointToLine(x, y, line) < touchRadius) {
                iterator.remove();
                invalidate();
                // At most one line is removed per event.
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any mode other than DRAW is handled by handleEraseEvent.
        if (currentMode == Mode.DRAW) {
            return drawEventHandler.onTouchEvent(event);
        }
        return handleEraseEvent(event);
    }

    public void setColor(String color) {
        linePainter.paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setMode(Mode mode) {
        currentMode = mode;
        // Leaving DRAW clears the selection so no dashed line or thumbs are drawn.
        if (mode != Mode.DRAW) {
            currentLine = null;
            invalidate();
        }
    }

    public void setDrawBackground(boolean drawBg) {
        this.drawBg = drawBg;
        invalidate();
    }

    public MarkerActivity.MarkerData getMarkerData() {
        return new MarkerActivity.MarkerData(lineWidth, linePainter.paint.getColor(), lines);
    }

    public float getLineWidth() {
        // Inverse of setLineWidth, turning the stored bitmap-space width back into the UI value.
        return (lineWidth - 3) * scaleB2C / 2f;
    }

    public void setLineWidth(float lineWidth) {
        // For a UI value of 10 at scale 2, the stored width is 2*10/2+3=13, the stroke is 26 px,
        // and getLineWidth gives (13-3)*2/2=10 again.
        this.lineWidth = 2f * lineWidth / scaleB2C + 3;
        updateLineWidth();
    }

    private void updateLineWidth() {
        linePainter.paint.setStrokeWidth(lineWidth * scaleB2C);
        currentLinePaint.setStrokeWidth(lineWidth * scaleB2C);
        invalidate();
    }

    private interface DrawEventHandler {
        boolean onTouchEvent(MotionEvent event);
    }

    enum Mode {
        DRAW,
        ERASE,
        MOVE,
    }

    /**
     * Drags the whole selected line by the finger's offset from where the press began.
     */
    private class LineMoveEventHandler implements DrawEventHandler {
        private final float touchStartX;
        private final float touchStartY;
        private final Line oldLine;

        public LineMoveEventHandler(MotionEvent event, Line oldLine) {
            touchStartX = event.getX();
            touchStartY = event.getY();
            // A snapshot is taken so each move sets the position to snapshot plus total offset,
            // rather than adding up per-event steps.
            this.oldLine = new Line(oldLine);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    addDiffs(event);
                    break;
                case MotionEvent.ACTION_UP:
                    addDiffs(event);
                    // The gesture has ended, so the next press is handled by the default handler
                    // again; the line stays selected.
                    drawEventHandler = new DefaultDrawEventHandler();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    drawEventHandler = new DefaultDrawEventHandler();
                    break;
                // Other actions, such as a second pointer, are not consumed and trigger no redraw.
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        private void addDiffs(MotionEvent event) {
            if (currentLine == null) {
                return;
            }
            // Converted to bitmap units; a 40 px drag at scale 2 moves the line by 20.
            float dx = (event.getX() - touchStartX) / scaleB2C;
            float dy = (event.getY() - touchStartY) / scaleB2C;
            currentLine.startX = oldLine.startX + dx;
            currentLine.startY = oldLine.startY + dy;
            currentLine.endX = oldLine.endX + dx;
            currentLine.endY = oldLine.endY + dy;
        }
    }

    /**
     * Moves the selected line's end point to the finger, in bitmap coordinates. Callers arrange
     * that the dragged point is always the end.
     */
    private class ThumbMoveEventHandler implements DrawEventHandler {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() / scaleB2C;
            float y = event.getY() / scaleB2C;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (currentLine != null) {
                        currentLine.endX = x;
                        currentLine.endY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentLine != null) {
                        currentLine.endX = x;
                        currentLine.endY = y;
                    }
                    drawEventHandler = new DefaultDrawEventHandler();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    drawEventHandler = new DefaultDrawEventHandler();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }
    }

    private class DefaultDrawEventHandler implements DrawEventHandler {
        public boolean onTouchEvent(MotionEvent event) {
            // Only a press starts a gesture; the handler it chooses receives the events that
            // follow.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            float x = event.getX();
            float y = event.getY();

            invalidate();
            for (Iterator<Line> iterator = lines.iterator(); iterator.hasNext();) {
                Line line = iterator.next();
                if (distFromPointToLine(x, y, line) < touchRadius) {
                    currentLine = line;
                    // The hit line is moved to the head and the method returns straight away, so
                    // the iterator is never used after the list has changed.
                    iterator.remove();
                    lines.addFirst(currentLine);
                    // When the start thumb is grabbed, the endpoints are swapped so
                    // ThumbMoveEventHandler can always move the end.
                    if (calcDistance(x, y, scaleB2C * line.startX, scaleB2C * line.startY) < touchRadius) {
                        float tmp = line.startX;
                        line.startX = line.endX;
                        line.endX = tmp;
                        tmp = line.startY;
                        line.startY = line.endY;
                        line.endY = tmp;
                        drawEventHandler = new ThumbMoveEventHandler();
                        return true;
                    }
                    if (calcDistance(x, y, scaleB2C * line.endX, scaleB2C * line.endY) < touchRadius) {
                        drawEventHandler = new ThumbMoveEventHandler();
                        return true;
                    }
                    drawEventHandler = new LineMoveEventHandler(event, line);
                    return true;
                }
            }
            // A press on empty space starts a zero-length line at the touch, and its end then
            // follows the finger.
            currentLine = new Line(x / scaleB2C, y / scaleB2C, x / scaleB2C, y / scaleB2C);
            lines.addFirst(currentLine);
            drawEventHandler = new ThumbMoveEventHandler();

            invalidate();
            return true;
        }
    }

    /**
     * A segment in original-bitmap pixel coordinates, with public fields that the handlers change
     * in place.
     */
    public static class Line implements Serializable {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        private Line(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public Line(Line line) {
            this.startX = line.startX;
            this.startY = line.startY;
            this.endX = line.endX;
            this.endY = line.endY;
        }
    }
}
