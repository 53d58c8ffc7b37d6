package com.dalvanor.thenandnow;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * What the tests do as the phone and its user: start the app, add photos, wait, tap and pinch.
 */
class Host {
    static ActivityController<MainActivity> startMain() {
        // Both are granted before the activity is built, so it asks for nothing and wires its
        // screen in setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Thirty steps of 100 ms, time for the camera and the first posted loads to start.
        pump(3000);
        return controller;
    }

    /** The user answers the permission request: Allow or Deny for each. */
    static void answerPermissions(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Only an Allow is recorded in the application, so the activity's own permission checks
        // agree with the results passed in.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        pump(3000);
    }

    /** Lets the fake clock run, so that CameraX, animations and posted work go on. */
    static void pump(int ms) {
        // The clock moves in 100 ms steps rather than one jump, so work posted during a step still
        // runs in order. A value of 150 runs two steps (200 ms), and 0 runs none.
        for (int i = 0; i < ms; i += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static SharedPreferences mainPrefs() {
        // The tests read and write the activity's stored state here ("thenImageUri", "duration").
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), 0);
    }

    /** A photo as the camera saves it: a media store row, then the JPEG written to it. */
    static Uri addPhoto(Bitmap photo, long dateTaken) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = MainActivity.genContentValues(MainActivity.genNewName());
        // Gallery order follows DATE_TAKEN, so the tests pass 1000 and 2000 to say which photo is
        // newer.
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Quality 100 keeps colours near the source, but isColor still allows for JPEG drift.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri;
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Waits for a background load (Glide) to put a bitmap of that colour in the view. */
    static Bitmap waitForBitmap(ImageView view, int color) throws InterruptedException {
        // Up to 100 tries with a real 50 ms sleep each, about 5 s in all.
        for (int i = 0; i < 100; i++) {
            // idle runs what Glide posts back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // The pixel sampled is 3/4 across and down, (45, 30) for a 60x40 photo, so a photo
                // with a differently coloured top-left quarter is judged by the rest.
                if (isColor(bitmap.getPixel(bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4), color)) return bitmap;
            }
            // A real sleep, not a clock advance, since the decode runs on Glide's own threads.
            Thread.sleep(50);
        }
        throw new AssertionError("no bitmap of that colour in the view");
    }

    /** Close enough for JPEG. */
    static boolean isColor(int pixel, int color) {
        // Each channel may be off by up to 23. A difference of 24 fails.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    static void clickDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        // Runs the dismissal and whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text box of the dialog now shown. */
    static EditText dialogInput() {
        return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
    }

    /**
     * Depth first, in child order: the first view of that type is returned, or null when none is
     * found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static Bitmap draw(View view) {
        // The view has to be laid out already, since createBitmap throws for a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A touch at x, y: each pair of values after the action is one finger. */
    static void touch(View view, int action, float... xy) {
        // An odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // The ids are 0, 1, … and so match the pointer index.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // The event goes straight to onTouchEvent, so touch listeners and parent views are not
        // involved.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Moves the clock on, so the next event is 20 ms later than this one.
        SystemClock.sleep(20);
    }

    /**
     * Two fingers around x, y move apart until they are factor times as far apart. They start
     * 200 px apart, past the platform's minimum scaling span (27 mm); the first small move starts
     * the gesture.
     */
    static void pinch(View view, float x, float y, float factor) {
        float span = 100;
        touch(view, MotionEvent.ACTION_DOWN, x - span, y);
        // Pointer index 1 in the index bits marks the second finger as the one going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - span, y, x + span, y);
        // Kept outside the loop so both fingers lift at the final spread.
        float s = span;
        for (int i = 0; i <= 10; i++) {
            // With factor 4 the fingers start 220 px apart (s = 110) and end 800 px apart (s =
            // 400), four times the 200 they went down at.
            s = span * (1.1f + (factor - 1.1f) * i / 10f);
            touch(view, MotionEvent.ACTION_MOVE, x - s, y, x + s, y);
        }
        // The second finger lifts first, and the last finger ends the gesture with ACTION_UP.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - s, y, x + s, y);
        touch(view, MotionEvent.ACTION_UP, x - s, y);
    }
}
