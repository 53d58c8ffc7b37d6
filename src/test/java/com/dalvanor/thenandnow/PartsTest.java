/*
 * Checks separate parts of the app in one plain Robolectric Activity: the name and MediaStore
 * values of a captured shot, a stroke on TransparentCanvasView, PermissionHandler's grant and
 * refusal paths, ActivityResultHandler's routing by request code, and how TimerAnimator's duration
 * percentage changes a MarkerOverlayImageView fade. Host delivers the touches, dialog clicks and
 * frames, and native graphics mode lets drawn pixels be read back from bitmaps.
 */
package com.dalvanor.thenandnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set-up
     * activity, with no permissions or dialogs left from another test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void captureContentValuesNameTheShotAndShareOneInstant() {
        String name = MainActivity.genNewName();
        // The name is eight, six and three digits joined by underscores.
        assertTrue(name.matches("\\d{8}_\\d{6}_\\d{3}"));
        ContentValues values = MainActivity.genContentValues(name);
        assertEquals(name, values.getAsString(MediaStore.Images.Media.TITLE));
        assertEquals(name, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        long added = values.getAsLong(MediaStore.Images.Media.DATE_ADDED);
        // DATE_ADDED is in seconds, so it is compared with the clock divided by 1000, with two
        // seconds of slack.
        assertEquals(System.currentTimeMillis() / 1000, added, 2);
        assertEquals(added, (long) values.getAsLong(MediaStore.Images.Media.DATE_MODIFIED));
        // DATE_TAKEN is in milliseconds and must be exactly the added seconds times 1000, so all
        // three times come from one reading with its sub-second part dropped.
        assertEquals(added * 1000, (long) values.getAsLong(MediaStore.Images.Media.DATE_TAKEN));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void strokeOnTheTransparentCanvasEndsUpInItsBitmap() {
        TransparentCanvasView view = new TransparentCanvasView(activity, null);
        view.setupView(100, 100);
        Host.touch(view, MotionEvent.ACTION_DOWN, 10, 50);
        Host.touch(view, MotionEvent.ACTION_MOVE, 90, 50);
        // Midway along the line the pixel is still transparent while the finger is down; the
        // stroke reaches the bitmap only on ACTION_UP.
        assertEquals(Color.TRANSPARENT, view.getBitmap().getPixel(50, 50));
        Host.touch(view, MotionEvent.ACTION_UP, 90, 50);
        assertEquals(Color.RED, view.getBitmap().getPixel(50, 50));
        // A point 30 px below the horizontal line stays transparent, so the stroke covers only a
        // band around its path.
        assertEquals(Color.TRANSPARENT, view.getBitmap().getPixel(50, 80));
    }

    @Test
    public void singlePermissionRequestRunsTheCallbackWhenGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> events = new ArrayList<>();
        // Only CAMERA is granted, and the callback has already run when the call returns.
        PermissionHandler.execWithCameraWritePerm(activity, "Capture", () -> events.add("granted"));
        assertEquals(List.of("granted"), events);
    }

    @Test
    public void singlePermissionRefusedShowsTheExplanationAndCancelReportsIt() {
        List<String> events = new ArrayList<>();
        PermissionHandler.execWithReadPerm(activity, "Import", () -> events.add("granted"), () -> events.add("refused"));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back under the request code actually used; the explanation dialog that
        // follows quotes the action label passed in.
        PermissionHandler.onRequestPermissionsResult(activity, shadowOf(activity).getLastRequestedPermission().requestCode,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Import requires storage read permission. Please grant permission in settings.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancelling that dialog runs only the refusal callback, never the grant one.
        Host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("refused"), events);
    }

    @Test
    public void activityResultCallbacksFireOnceForTheirOwnRequest() {
        ActivityResultHandler handler = new ActivityResultHandler(activity);
        List<String> events = new ArrayList<>();
        handler.start(new Intent("first"), (resultCode, data) -> events.add("first " + resultCode));
        int first = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        handler.start(new Intent("second"), (resultCode, data) -> events.add("second " + resultCode));
        int second = shadowOf(activity).getNextStartedActivityForResult().requestCode;

        // The second result arrives twice and once under an unknown code, yet only one event is
        // logged: a callback fires once, and codes with no pending request are ignored. The first
        // request is still pending and gets its own result, so events follow delivery order, not
        // start order.
        handler.onActivityResult(second, Activity.RESULT_OK, null);
        handler.onActivityResult(second, Activity.RESULT_OK, null);
        handler.onActivityResult(second + 100, Activity.RESULT_OK, null);
        handler.onActivityResult(first, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("second " + Activity.RESULT_OK, "first " + Activity.RESULT_CANCELED), events);
    }

    @Test
    public void higherTimerPercentageFadesFaster() {
        // The fade never ends: frames come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        MarkerOverlayImageView slow = new MarkerOverlayImageView(activity);
        MarkerOverlayImageView fast = new MarkerOverlayImageView(activity);
        TimerAnimator slowAnimator = new TimerAnimator(slow);
        TimerAnimator fastAnimator = new TimerAnimator(fast);
        slowAnimator.setDurationPercentage(0);
        // At 75 % the fade takes a quarter of the 0 % time: 657 × 25 / 100 ≈ 164 ms.
        fastAnimator.setDurationPercentage(75);
        slowAnimator.start();
        fastAnimator.start();
        // Both fade from 128 toward 178: in 657 ms at 0 %, in 164 ms at 75 %.
        // The first frame starts them; 100 ms later:
        Host.pump(200);
        // 100 ms is about a sixth of the slow fade but more than half of the fast one, hence slow
        // is still near 128 and fast is past 150.
        assertTrue(slow.getBgImageAlpha() > 128 && slow.getBgImageAlpha() < 150);
        assertTrue(fast.getBgImageAlpha() > 150);
        fastAnimator.stop();
        int stopped = fast.getBgImageAlpha();
        Host.pump(300);
        // stop freezes the alpha: 300 ms more of frames leave it unchanged, while the slow fade,
        // about 400 ms into its 657, has still not reached 178.
        assertEquals(stopped, fast.getBgImageAlpha());
        assertTrue(slow.getBgImageAlpha() < 178);

        // Started again, it fades down to 26 in about 440 ms and then back up.
        fastAnimator.start();
        Host.pump(800);
        // 800 ms is well past the 440 ms fall, so the alpha has turned back up from 26.
        assertTrue(fast.getBgImageAlpha() > 26);
    }
}
