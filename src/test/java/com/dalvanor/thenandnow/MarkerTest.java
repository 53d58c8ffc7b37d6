/*
 * Tests MarkerActivity and its MarkerEditorImageView. A line dragged in the editor is saved and
 * drawn on the then photo in MainActivity, a photo that does not decode closes the screen
 * cancelled, and touches start, move or erase lines. openMarker builds the activity from an intent
 * that carries thenImageUri, then draws the editor once before any touch. drag sends a down, one
 * move at the midpoint and an up. Because the then photo is as wide as the editor, touch and line
 * coordinates can be compared directly.
 */
package com.dalvanor.thenandnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerTest {
    /**
     * photo is set in setUp; marker and editor are set only by openMarker, which every touching
     * test must call first.
     */
    private Uri photo;
    private ActivityController<MarkerActivity> marker;
    private MarkerEditorImageView editor;

    /**
     * The then photo is as wide as the editor (320) and short, so bitmap and view coordinates
     * are the same (scale 1).
     */
    @Before
    public void setUp() throws Exception {
        photo = Host.addPhoto(Host.solid(320, 100, Color.WHITE), 1000);
    }

    private void openMarker(Intent intent) {
        marker = Robolectric.buildActivity(MarkerActivity.class, intent).setup();
        editor = marker.get().findViewById(R.id.imageView);
        // Draws the editor once into a bitmap before touches are sent.
        Host.draw(editor);
    }

    private void openMarker() {
        openMarker(new Intent(RuntimeEnvironment.getApplication(), MarkerActivity.class)
                .putExtra("thenImageUri", photo.toString()));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        Host.touch(editor, MotionEvent.ACTION_DOWN, fromX, fromY);
        // One move at the midpoint: dragging from (40, 50) to (280, 50) passes through (160, 50).
        Host.touch(editor, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        Host.touch(editor, MotionEvent.ACTION_UP, toX, toY);
    }

    private List<MarkerEditorImageView.Line> lines() {
        return editor.getMarkerData().lines;
    }

    private static void assertLine(MarkerEditorImageView.Line line, float startX, float startY, float endX, float endY) {
        // Each coordinate may be off by up to 0.01.
        assertEquals(startX, line.startX, 0.01);
        assertEquals(startY, line.startY, 0.01);
        assertEquals(endX, line.endX, 0.01);
        assertEquals(endY, line.endY, 0.01);
    }

    @After
    public void tearDown() throws Exception {
        // Every test shuts BackCamera down, though only the first test installs it.
        BackCamera.shutdown();
    }

    @Test
    public void lineDrawnOnTheMarkerScreenIsSavedAndDrawnOnTheThenPhoto() throws Exception {
        BackCamera.install();
        Host.mainPrefs().edit().putString("thenImageUri", photo.toString()).commit();
        MainActivity main = Host.startMain().get();
        // The marker button starts MarkerActivity for a result; its intent is then used to build
        // the marker screen.
        main.findViewById(R.id.markerActivityButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MarkerActivity.class.getName(), started.intent.getComponent().getClassName());

        openMarker(started.intent);
        // No marker file yet: none is read.
        assertNull(FileUtils.readFile(MarkerActivity.MarkerData.genNameFromUri(main, photo.toString())));
        assertTrue(lines().isEmpty());
        drag(40, 50, 280, 50);
        // Back: finish() hands on the result set so far, then onPause saves.
        marker.get().onBackPressed();
        // RESULT_OK is already set when back is pressed, before pause runs.
        assertEquals(Activity.RESULT_OK, shadowOf(marker.get()).getResultCode());
        marker.pause();
        // Delivering the result to MainActivity makes it show the then photo with the saved line.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.thenImageView)).getDrawable()).getBitmap();
        // (160, 50) lies on the line from (40, 50) to (280, 50) and is red. (160, 80) is 30 px
        // below it and shows the white photo.
        assertTrue(Host.isColor(shown.getPixel(160, 50), Color.RED));
        assertTrue(Host.isColor(shown.getPixel(160, 80), Color.WHITE));
    }

    @Test
    public void photoThatDoesNotDecodeClosesTheScreenCancelled() throws Exception {
        // A 1x1 photo row whose JPEG is then overwritten with plain text, so decoding fails.
        Uri text = Host.addPhoto(Host.solid(1, 1, Color.WHITE), 1000);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        MarkerActivity activity = Robolectric.buildActivity(MarkerActivity.class, new Intent()
                .putExtra("thenImageUri", text.toString())).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void dragsTheSystemCancelsLeaveTheEditorReadyForTheNextTouch() {
        openMarker();
        drag(40, 50, 280, 50);
        // A down on the line's end and a down on its middle are each cancelled. Neither adds a
        // line, and the next drag still starts a new one.
        Host.touch(editor, MotionEvent.ACTION_DOWN, 280, 50);
        Host.touch(editor, MotionEvent.ACTION_CANCEL, 290, 60);
        Host.touch(editor, MotionEvent.ACTION_DOWN, 160, 50);
        Host.touch(editor, MotionEvent.ACTION_CANCEL, 170, 60);
        drag(100, 300, 200, 300);
        assertEquals(2, lines().size());
        // New lines go in at index 0, so the latest drag comes first.
        assertLine(lines().get(0), 100, 300, 200, 300);
    }

    @Test
    public void eraseRemovesOnlyTheTouchedLine() {
        openMarker();
        drag(40, 20, 280, 20);
        drag(40, 90, 280, 90);
        marker.get().findViewById(R.id.radioErase).performClick();
        Host.touch(editor, MotionEvent.ACTION_DOWN, 160, 22);
        assertEquals(1, lines().size());
        assertLine(lines().get(0), 40, 90, 280, 90);
    }

    @Test
    public void touchDistanceIsToTheSegmentOrItsNearerEnd() {
        openMarker();
        drag(40, 50, 280, 50);
        MarkerEditorImageView.Line line = lines().get(0);
        // (160, 80) is 30 px above the segment. (320, 50) is past the end (280, 50) by 40. (0, 80)
        // is nearest the start (40, 50): the square root of 40² + 30² is 50.
        assertEquals(30, editor.distFromPointToLine(160, 80, line), 0.01);
        assertEquals(40, editor.distFromPointToLine(320, 50, line), 0.01);
        assertEquals(50, editor.distFromPointToLine(0, 80, line), 0.01);

        Host.touch(editor, MotionEvent.ACTION_DOWN, 160, 200);
        // A tap away from the line makes a new zero-length line at (160, 200). (190, 240) lies at
        // the square root of 30² + 40², which is 50, from it.
        Host.touch(editor, MotionEvent.ACTION_UP, 160, 200);
        assertEquals(50, editor.distFromPointToLine(190, 240, lines().get(0)), 0.01);
    }

    @Test
    public void touchPicksAnEndAMiddleOrStartsANewLine() {
        openMarker();
        drag(40, 50, 280, 50);
        // The end thumb moves the end.
        drag(280, 50, 300, 80);
        assertLine(lines().get(0), 40, 50, 300, 80);
        // The start thumb moves the start; the other end stays.
        drag(45, 50, 20, 10);
        assertLine(lines().get(0), 300, 80, 20, 10);
        // The middle moves the whole line.
        drag(160, 45, 170, 55);
        assertLine(lines().get(0), 310, 90, 30, 20);
        // Away from every line, a new line starts.
        drag(100, 300, 200, 300);
        assertEquals(2, lines().size());
        assertLine(lines().get(0), 100, 300, 200, 300);
    }
}
