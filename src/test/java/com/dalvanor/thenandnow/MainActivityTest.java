/*
 * Drives MainActivity under Robolectric with native graphics by acting as the user through Host:
 * granting or refusing permissions, adding media store photos, tapping, pinching and answering
 * dialogs. The tests then check views, shared preferences, toasts, dialogs and the saved or shared
 * image. Most tests start through Host.startMain, which grants both permissions and runs three
 * seconds of fake clock before anything is touched. The permission tests instead build the
 * activity directly, so its request is still waiting for an answer. startWithPhotos and save chain
 * the steps that the save and share tests need.
 */
package com.dalvanor.thenandnow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Order and content must match what MainActivity requests when neither permission is held,
     * because assertArrayEquals compares element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};

    @Before
    public void setUp() {
        BackCamera.install();
    }

    /**
     * BackCamera is installed before every test and shut down after it, and Glide's static
     * instance is torn down, so the next test starts with a fresh Glide.
     */
    @After
    public void tearDown() throws Exception {
        BackCamera.shutdown();
        Glide.tearDown();
    }

    @Test
    public void startAsksForMissingPermissionsAndGrantingWiresTheScreen() {
        // Built directly, not through Host.startMain, so nothing is granted and the permission
        // request made during setup is still unanswered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        View toggle = activity.findViewById(R.id.galleryCameraToggleButton);
        // Before any answer the toggle has no listener: the screen is wired only once the
        // permissions are granted.
        assertFalse(toggle.hasOnClickListeners());

        // answerPermissions grants the requested permissions in the shadow application before it
        // delivers the result, so later checks inside the activity see them as held.
        Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(toggle.hasOnClickListeners());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraPreviewView).getVisibility());
    }

    @Test
    public void refusingPermissionsShowsTheExplanationAndCancelFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every requested permission is answered with Deny, which must bring up the explanation
        // dialog rather than wiring the screen.
        Host.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("The app requires all requested permissions"));
        assertFalse(activity.isFinishing());
        // The negative button of the explanation dialog is the one that must finish the activity.
        Host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interruptedPermissionRequestIsRefusedNotGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Empty arrays are what the platform delivers when the request is interrupted. They
        // contain no denied entry, yet they must count as a refusal: the explanation is shown and
        // the toggle stays unwired.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("The app requires all requested permissions"));
        assertFalse(activity.findViewById(R.id.galleryCameraToggleButton).hasOnClickListeners());
    }

    @Test
    public void onlyThePermissionsNotYetGrantedAreAskedFor() {
        // CAMERA is granted beforehand, so the request must name only READ_MEDIA_IMAGES.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.findViewById(R.id.galleryCameraToggleButton).hasOnClickListeners());
    }

    @Test
    public void zoomButtonsMoveTheZoomSliderBy25Within0To100() {
        MainActivity activity = Host.startMain().get();
        SeekBar seekZoom = activity.findViewById(R.id.seekZoom);
        View zoomIn = activity.findViewById(R.id.zoom_in);
        // One zoom-out from the start position leaves the slider at 0.
        activity.findViewById(R.id.zoom_out).performClick();
        assertEquals(0, seekZoom.getProgress());
        // Steps of 25: 0, 25, 50, 75.
        for (int i = 0; i < 3; i++) zoomIn.performClick();
        assertEquals(75, seekZoom.getProgress());
        // 75 + 25 gives 100. The next step would give 125, which the slider holds at 100, and one
        // zoom-out then gives 75.
        zoomIn.performClick();
        zoomIn.performClick();
        assertEquals(100, seekZoom.getProgress());
        activity.findViewById(R.id.zoom_out).performClick();
        assertEquals(75, seekZoom.getProgress());
    }

    @Test
    public void galleryShowsTheNewestPhotoFirstAndThenThePickedOne() throws Exception {
        // DATE_TAKEN 1000 and 2000 make red the newer photo, so red must be shown first and blue
        // sits at index 1.
        Host.addPhoto(Host.solid(60, 40, Color.BLUE), 1000);
        Host.addPhoto(Host.solid(60, 40, Color.RED), 2000);
        MainActivity activity = Host.startMain().get();
        activity.findViewById(R.id.galleryCameraToggleButton).performClick();
        ImageView galleryImage = activity.findViewById(R.id.galleryImage);
        // Glide loads off the main thread, so waitForBitmap polls the view until a red bitmap
        // appears.
        Host.waitForBitmap(galleryImage, Color.RED);
        Gallery gallery = activity.findViewById(R.id.gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(2, gallery.getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cameraPreviewView).getVisibility());

        // Selecting index 1, the older blue photo, must load it into the same image view.
        gallery.setSelection(1);
        Host.waitForBitmap(galleryImage, Color.BLUE);
    }

    @Test
    public void galleryWithOnePhotoShowsItAndSaveWithoutAThenPhotoSaysSo() throws Exception {
        Host.addPhoto(Host.solid(60, 40, Color.RED), 1000);
        MainActivity activity = Host.startMain().get();
        activity.findViewById(R.id.galleryCameraToggleButton).performClick();
        Host.waitForBitmap(activity.findViewById(R.id.galleryImage), Color.RED);
        // With a single photo the gallery strip is GONE; with two photos it was VISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.gallery).getVisibility());

        // No then photo is stored, so save must stop at a toast and open no dialog.
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("A then photo and a gallery photo are needed.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pickedThenPhotoIsShownStoredAndReloadedAtTheNextStart() throws Exception {
        Uri photo = Host.addPhoto(Host.solid(80, 60, Color.GREEN), 1000);
        MainActivity activity = Host.startMain().get();
        activity.findViewById(R.id.selectThenImageButton).performClick();
        // The select button opens a document picker for a result. The test answers it with the
        // media store Uri, as if the user had picked that photo.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));

        assertEquals(80, thenBitmap(activity).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.selectThenImageBannerButton).getVisibility());
        // The pick is stored as a Uri string under thenImageUri, in the preferences file named
        // after MainActivity's class.
        assertEquals(photo.toString(), Host.mainPrefs().getString("thenImageUri", null));

        // A second startMain builds a fresh activity, which must restore the then photo from the
        // stored Uri alone.
        MainActivity next = Host.startMain().get();
        assertEquals(80, thenBitmap(next).getWidth());
        assertEquals(View.GONE, next.findViewById(R.id.selectThenImageBannerButton).getVisibility());
    }

    @Test
    public void storedThenPhotoWhoseReadPermissionIsGoneShowsTheBanner() throws Exception {
        Uri photo = Host.addPhoto(Host.solid(80, 60, Color.GREEN), 1000);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // From here on, reading that Uri throws SecurityException, the same as when a read grant
        // has been lost. The activity must still start.
        shadowOf(resolver).registerInputStreamSupplier(photo, () -> {
            throw new SecurityException("read permission revoked");
        });
        Host.mainPrefs().edit().putString("thenImageUri", photo.toString()).commit();
        MainActivity activity = Host.startMain().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectThenImageBannerButton).getVisibility());
        // Without a BitmapDrawable, no then photo was set; the banner offers to pick one again.
        assertFalse(((ImageView) activity.findViewById(R.id.thenImageView)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void layoutToggleSwitchesSplitAndOverlayWhereTheSliderSetsOpacity() throws Exception {
        Uri photo = Host.addPhoto(Host.solid(80, 60, Color.RED), 1000);
        Host.mainPrefs().edit().putString("thenImageUri", photo.toString()).commit();
        MainActivity activity = Host.startMain().get();
        MarkerOverlayImageView then = activity.findViewById(R.id.thenImageView);
        View preview = activity.findViewById(R.id.cameraPreviewView);
        View seekOpacity = activity.findViewById(R.id.seekOpacity);
        // In split layout the then view lies wholly above the preview, and the opacity slider is
        // hidden.
        assertTrue(then.getBottom() <= preview.getTop());
        assertEquals(View.GONE, seekOpacity.getVisibility());

        activity.findViewById(R.id.displayLayoutToggleButton).performClick();
        // pump lets the layout change and any animation run before positions are read.
        Host.pump(200);
        // In overlay layout the button text reads Split.
        assertEquals("Split", ((TextView) activity.findViewById(R.id.displayLayoutToggleButtonText)).getText());
        assertEquals(View.VISIBLE, seekOpacity.getVisibility());
        assertEquals(preview.getTop(), then.getTop());
        assertEquals(preview.getBottom(), then.getBottom());
        // The then view covers the preview exactly, and its image alpha starts at 128, about half
        // of 255.
        assertEquals(128, then.getBgImageAlpha());
        // The then photo shows half through over the (black) preview.
        int[] at = new int[2];
        then.getLocationInWindow(at);
        // Draws the whole decor view and samples the centre of the then view. Red (255, 0, 0) at
        // alpha 128 over a black preview gives about (128, 0, 0), opaque; isColor allows 23 per
        // channel.
        int pixel = Host.draw(activity.getWindow().getDecorView()).getPixel(at[0] + then.getWidth() / 2, at[1] + then.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Host.isColor(pixel, Color.rgb(128, 0, 0)) && Color.alpha(pixel) == 255);
        ((SeekBar) seekOpacity).setProgress(100);
        // Progress 100 maps to full alpha 255, and 50 maps to 127, half of 255 rounded down.
        assertEquals(255, then.getBgImageAlpha());
        ((SeekBar) seekOpacity).setProgress(50);
        assertEquals(127, then.getBgImageAlpha());

        // Switching back to split restores alpha 255, hides the slider and puts the then view
        // above the preview again.
        activity.findViewById(R.id.displayLayoutToggleButton).performClick();
        Host.pump(200);
        assertEquals(255, then.getBgImageAlpha());
        assertEquals(View.GONE, seekOpacity.getVisibility());
        assertTrue(then.getBottom() <= preview.getTop());
    }

    @Test
    public void timerModeFadesTheThenPhotoAndStoresTheDuration() {
        // The fade never ends: frames come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        // No then photo is stored here; only the view's alpha is checked.
        MainActivity activity = Host.startMain().get();
        MarkerOverlayImageView then = activity.findViewById(R.id.thenImageView);
        activity.findViewById(R.id.displayLayoutToggleButton).performClick();
        // Timer mode is entered from overlay layout. There the slider value is stored as duration
        // in the preferences instead of setting the opacity.
        activity.findViewById(R.id.timerToggleButton).performClick();
        ((SeekBar) activity.findViewById(R.id.seekOpacity)).setProgress(80);
        assertEquals(80, Host.mainPrefs().getInt("duration", -1));
        Host.pump(200);
        int fading = then.getBgImageAlpha();
        // After 200 ms the alpha is above the overlay's 128, and it differs after another 200 ms,
        // so the fade advances with the fake clock.
        assertTrue(fading > 128);
        Host.pump(200);
        assertTrue(then.getBgImageAlpha() != fading);

        // A second tap stops the fade, and the alpha then stays fixed over 500 ms.
        activity.findViewById(R.id.timerToggleButton).performClick();
        int stopped = then.getBgImageAlpha();
        Host.pump(500);
        assertEquals(stopped, then.getBgImageAlpha());
    }

    @Test
    public void editingALabelSetsItAndAnEmptyLabelIsHidden() {
        MainActivity activity = Host.startMain().get();
        TextView thenLabel = activity.findViewById(R.id.thenLabel);
        // Tapping a label opens a dialog whose text box holds the label's current text, here the
        // default Then.
        thenLabel.performClick();
        EditText input = Host.dialogInput();
        assertEquals("Then", input.getText().toString());
        // The entry is trimmed, so "  1950 " becomes "1950".
        input.setText("  1950 ");
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1950", thenLabel.getText().toString());

        TextView nowLabel = activity.findViewById(R.id.nowLabel);
        nowLabel.performClick();
        // A single space trims to empty, and an empty label hides its view with GONE.
        Host.dialogInput().setText(" ");
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, nowLabel.getVisibility());
    }

    /** Starts in gallery mode with a then photo and one gallery photo, shown. */
    private static ActivityController<MainActivity> startWithPhotos(Bitmap thenPhoto, Bitmap nowPhoto, int nowCenterColor) throws Exception {
        // The then photo is dated 1000 and the gallery photo 2000, so the gallery shows the
        // gallery photo first. The then Uri is stored before start so that it loads at start.
        Uri then = Host.addPhoto(thenPhoto, 1000);
        Host.addPhoto(nowPhoto, 2000);
        Host.mainPrefs().edit().putString("thenImageUri", then.toString()).commit();
        ActivityController<MainActivity> controller = Host.startMain();
        controller.get().findViewById(R.id.galleryCameraToggleButton).performClick();
        // waitForBitmap samples three quarters across and down the bitmap, so nowCenterColor is
        // the colour expected at that point, not at the centre.
        Host.waitForBitmap(controller.get().findViewById(R.id.galleryImage), nowCenterColor);
        return controller;
    }

    /**
     * Taps save, confirms the alignment question, answers the create-document picker with a temp
     * file Uri, and decodes whatever the activity wrote to it.
     */
    private static Bitmap save(MainActivity activity) throws Exception {
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Did you align images?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        File file = File.createTempFile("saved", ".jpg");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    @Config(qualifiers = "land")
    public void saveInLandscapePutsThenBesideNowAtTheTallerHeight() throws Exception {
        // Landscape: then is 400x800 and now is 100x100. Scaled to the taller height 800 with its
        // 1:1 ratio kept, now becomes 800x800.
        MainActivity activity = startWithPhotos(Host.solid(400, 800, Color.GREEN), Host.solid(100, 100, Color.RED), Color.RED).get();
        Bitmap saved = save(activity);
        // Worked: 400 px of then, a 5 px gap (columns 400 to 404) and 800 px of now give 1205.
        assertEquals(400 + 800 + 5, saved.getWidth());
        assertEquals(800, saved.getHeight());
        assertTrue(Host.isColor(saved.getPixel(200, 400), Color.GREEN));
        // Column 402 lies in the gap, which is black; column 800 lies inside the now part, which
        // starts at 405.
        assertTrue(Host.isColor(saved.getPixel(402, 400), Color.BLACK));
        assertTrue(Host.isColor(saved.getPixel(800, 400), Color.RED));
    }

    @Test
    public void saveInPortraitStacksThenOverTheZoomedPartOfNowAtTheWiderWidth() throws Exception {
        // Green top-left quarter, blue elsewhere; shown at most view-sized, so narrower than then.
        Bitmap quarters = Host.solid(200, 200, Color.BLUE);
        // Paints the top-left 100x100 quarter green over the blue photo.
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(quarters).drawRect(0, 0, 100, 100, green);
        MainActivity activity = startWithPhotos(Host.solid(800, 400, Color.RED), quarters, Color.BLUE).get();
        ImageView galleryImage = activity.findViewById(R.id.galleryImage);
        // A quarter across and down the drawable is (50, 50), the centre of the green quarter. The
        // image matrix maps it to view coordinates, because the view shows the photo scaled and
        // offset.
        float[] point = {galleryImage.getDrawable().getIntrinsicWidth() / 4f, galleryImage.getDrawable().getIntrinsicHeight() / 4f};
        galleryImage.getImageMatrix().mapPoints(point);
        // Two fingers around that point spread from 200 px apart to four times that distance,
        // zooming the gallery image.
        Host.pinch(galleryImage, point[0], point[1], 4);

        Bitmap saved = save(activity);
        // Portrait: then (800x400) lies above now, at the wider width 800. The 200x200 now photo
        // scaled to width 800 becomes 800x800, so the height is 400 + 5 + 800.
        assertEquals(800, saved.getWidth());
        assertEquals(400 + 800 + 5, saved.getHeight());
        assertTrue(Host.isColor(saved.getPixel(400, 200), Color.RED));
        assertTrue(Host.isColor(saved.getPixel(400, 402), Color.BLACK));
        // Row 425 is 20 px into the now part, which starts at row 405, after the then rows 0 to
        // 399 and the black gap rows 400 to 404.
        assertTrue(Host.isColor(saved.getPixel(20, 425), Color.GREEN));
        // Three quarters across and down the gallery photo's part: blue when not zoomed.
        assertTrue(Host.isColor(saved.getPixel(600, 405 + 600), Color.GREEN));
    }

    @Test
    public void shareSendsAMediaStoreCopyThatIsDeletedWhenTheScreenIsDestroyed() throws Exception {
        // Both photos are 80x40, and the gallery photo is red.
        ActivityController<MainActivity> controller = startWithPhotos(Host.solid(80, 40, Color.GREEN), Host.solid(80, 40, Color.RED), Color.RED);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.shareButton).performClick();
        // The positive button confirms the share dialog, after which a chooser is started.
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent carries the Uri of a media store copy as its stream.
        Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = activity.getContentResolver();
        // The target may read the copy after the chooser has returned.
        controller.pause().resume();
        try (Cursor cursor = resolver.query(copy, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        // Destroying the screen must delete the copy, so the same query then finds no row.
        controller.pause().stop().destroy();
        try (Cursor cursor = resolver.query(copy, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void recreationKeepsGalleryModeAndOverlayLayout() {
        ActivityController<MainActivity> controller = Host.startMain();
        controller.get().findViewById(R.id.galleryCameraToggleButton).performClick();
        controller.get().findViewById(R.id.displayLayoutToggleButton).performClick();
        // recreate goes through saved instance state, and pump gives the new activity a second of
        // fake clock to set up.
        controller.recreate();
        Host.pump(1000);
        MainActivity activity = controller.get();
        // Gallery mode survives: preview hidden, gallery image shown, and the opacity slider shown
        // for overlay.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cameraPreviewView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.galleryImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekOpacity).getVisibility());

        // A tap after recreation switches back to the camera, so the toggle acts on the restored
        // mode.
        activity.findViewById(R.id.galleryCameraToggleButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraPreviewView).getVisibility());
    }

    @Test
    public void recreationWhilePermissionsAreMissingKeepsTheSavedScreenForSetup() {
        ActivityController<MainActivity> controller = Host.startMain();
        controller.get().findViewById(R.id.galleryCameraToggleButton).performClick();
        controller.get().findViewById(R.id.displayLayoutToggleButton).performClick();
        // Permissions are revoked before recreating, so the new activity asks again. The saved
        // gallery mode and overlay layout must still apply once the answer wires the screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        controller.recreate();
        MainActivity activity = controller.get();
        Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.galleryImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekOpacity).getVisibility());
    }

    private static Bitmap thenBitmap(MainActivity activity) {
        // Runs posted main-thread work first, so the then view has been given its drawable.
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.thenImageView)).getDrawable()).getBitmap();
    }
}
