/*
 * Draws straight marker lines with one shared red stroke paint and one reused Path.
 */
package com.dalvanor.thenandnow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

class LinePainter {
    public final Paint paint = new Paint();
    public final Path drawPath = new Path();

    /**
     * Static so other Paint objects can be given the same 10-pixel, round-ended red stroke.
     */
    public static void setupPaint(Paint paint) {
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public LinePainter() {
        setupPaint(paint);
    }

    public void drawLines(Canvas canvas, List<MarkerEditorImageView.Line> lines) {
        for (MarkerEditorImageView.Line line : lines) {
            // A scale of 1.0 draws lines at their stored coordinates.
            drawLine(canvas, line, paint, 1.0f);
        }
    }

    public void drawLine(Canvas canvas, MarkerEditorImageView.Line line, float scale) {
        drawLine(canvas, line, paint, scale);
    }

    public void drawLine(Canvas canvas, MarkerEditorImageView.Line line, Paint paint, float scale) {
        // The Path is reused, so reset drops the previous segment; e.g. scale 2 turns a line from
        // (10,20) to (30,40) into one from (20,40) to (60,80).
        drawPath.reset();
        drawPath.moveTo(line.startX*scale, line.startY*scale);
        drawPath.lineTo(line.endX*scale, line.endY*scale);
        canvas.drawPath(drawPath, paint);
    }
}
