/*
 * Shows a stored "then" photo next to or over either the live back-camera preview or a browsable
 * strip of device images, and merges the then photo with a gallery photo into one image to share
 * or save. Views are wired only after the permissions are granted, by setup, which hands off to
 * the three inner handlers: DisplayLayoutHandler switches between split and overlay layouts,
 * CameraModeHandler runs the camera, and GalleryModeHandler runs the gallery. galleryCameraToggle
 * pauses one mode before resuming the other. The mode and layout flags are kept in the
 * instance-state bundle, and the then-photo URI is kept in preferences.
 */
package com.dalvanor.thenandnow;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.extensions.HdrImageCaptureExtender;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.util.concurrent.ListenableFuture;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Activity results arrive through onActivityResult and are passed to this object, which runs
     * the callback given to its start call.
     */
    private final ActivityResultHandler activityResultHandler = new ActivityResultHandler(this);
    /**
     * From Android 13 captures go straight into the media store through the content resolver. On
     * older versions a file is written under DCIM and then registered in the media store.
     */
    private final CameraModeHandler cameraModeHandler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new CameraHandlerNew() : new CameraHandlerOld();
    private final GalleryModeHandler galleryModeHandler = new GalleryModeHandler();
    private final DisplayLayoutHandler displayLayoutHandler = new DisplayLayoutHandler();

    private MarkerOverlayImageView thenImageView;
    private ImageView galleryCameraToggleButton;
    private PreferencesHandler prefs;
    private LocalMediaProvider mediaProvider;

    /**
     * True while the camera preview is shown and false in gallery mode. galleryCameraToggle sets
     * it, and it is saved and restored across recreation.
     */
    private boolean isCameraMode = true;

    /**
     * The name is a timestamp down to milliseconds, so two captures in the same second still get
     * different names. Locale.US keeps the digits the same whatever the device locale.
     */
    public static String genNewName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static ContentValues genContentValues(String name) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The media store keeps DATE_ADDED and DATE_MODIFIED in seconds but DATE_TAKEN in
        // milliseconds. That is why the time is cut to whole seconds here and multiplied by 1000
        // for DATE_TAKEN.
        long now = System.currentTimeMillis() / 1000;
        values.put(MediaStore.Images.Media.DATE_ADDED, now);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now * 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return values;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be removed before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Preferences are stored under this class's name, so the then-image URI and the timer
        // duration survive restarts.
        prefs = new PreferencesHandler(getClass().getName(), this);
        // The saved camera/gallery mode is read before setup, which shows the mode that
        // isCameraMode holds.
        if (savedInstanceState != null) isCameraMode = savedInstanceState.getBoolean("isCameraMode", true);

        // When any permission is missing, execWithPerms gets setup as the grant callback and
        // finish as the refusal callback. onRequestPermissionsResult passes the answer on to it.
        if (!isAllPermissionsGranted()) {
            PermissionHandler.execWithPerms(this, getRequiredPermissions(), this::setup, () -> finish());
        } else {
            setup();
        }

        // The saved layout flag is applied here, or by setup once the permissions are granted.
        if (savedInstanceState != null) restoreInstanceState(savedInstanceState);
    }

    /**
     * Builds the list from the camera handler's permissions plus the image-read permission for the
     * SDK. On Android 13+ that gives CAMERA and READ_MEDIA_IMAGES. Earlier versions get CAMERA,
     * WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE.
     */
    private String[] getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        cameraModeHandler.addRequiredPermissions(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * Views are looked up and listeners set here rather than in onCreate because this may run
     * later, after the permission dialog.
     */
    private void setup() {
        thenImageView = findViewById(R.id.thenImageView);

        galleryCameraToggleButton = findViewById(R.id.galleryCameraToggleButton);
        // The current camera flag is passed as the "to gallery" argument, so each click switches
        // to the other mode.
        galleryCameraToggleButton.setOnClickListener(view -> galleryCameraToggle(isCameraMode));

        mediaProvider = new LocalMediaProvider(this);

        TextView thenLabel = findViewById(R.id.thenLabel);
        thenLabel.setOnClickListener(
                view -> TextInputDialog.show(this, "Edit label", thenLabel.getText().toString(),
                        text -> {
                            thenLabel.setText(text);
                            // An empty label hides its view instead of showing blank text.
                            if (text.length() == 0) thenLabel.setVisibility(View.GONE);
                        }));

        TextView nowLabel = findViewById(R.id.nowLabel);
        nowLabel.setOnClickListener(
                view -> TextInputDialog.show(this, "Edit label", nowLabel.getText().toString(),
                        text -> {
                            nowLabel.setText(text);
                            if (text.length() == 0) nowLabel.setVisibility(View.GONE);
                        }));

        // The layout handler goes first because it loads the then image. The final toggle resumes
        // the mode held in isCameraMode, which may have come from the saved bundle.
        displayLayoutHandler.setup();
        galleryModeHandler.setup();
        cameraModeHandler.setup();

        galleryCameraToggle(!isCameraMode);
    }

    /**
     * The mode being left is paused before the other is resumed, so the camera is unbound before
     * the gallery shows and the gallery views are hidden before the camera rebinds. The flag is
     * updated last.
     */
    private void galleryCameraToggle(boolean toGalleryMode) {
        if (toGalleryMode) {
            cameraModeHandler.pause();
            galleryModeHandler.resume();
            isCameraMode = false;
        } else {
            galleryModeHandler.pause();
            cameraModeHandler.resume();
            isCameraMode = true;
        }
    }

    private void setDrawable(int id, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableResId);
        ImageView btn = findViewById(id);
        btn.setImageDrawable(drawable);
    }

    /**
     * Returns false at the first permission that is not granted, so every permission must be
     * granted for true.
     */
    private boolean isAllPermissionsGranted() {
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calls super first, then hands the result to the handler that runs the callback
        // registered for this request.
        activityResultHandler.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to PermissionHandler, which then calls setup or finish.
        PermissionHandler.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Removes the media-store copies that were made for sharing. Each failure is swallowed so one
     * bad URI does not stop the remaining deletes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Uri uri : galleryModeHandler.sharedCopies) {
            try {
                getContentResolver().delete(uri, null, null);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The layout flag goes into its own nested bundle under "displayLayoutBundle", and
        // restoreInstanceState reads it back from there.
        outState.putBoolean("isCameraMode", isCameraMode);

        Bundle displayLayoutBundle = new Bundle();
        displayLayoutHandler.saveState(displayLayoutBundle);
        outState.putBundle("displayLayoutBundle", displayLayoutBundle);
    }

    /**
     * Android calls this after onStart only when there is saved state. onCreate has already
     * restored the same values, so running it again sets them to what they already are.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }

    /**
     * Reads only the flags. The camera/gallery mode itself is applied by setup's final toggle,
     * while the layout is reapplied by restoreState once the views exist.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        isCameraMode = savedInstanceState.getBoolean("isCameraMode", true);
        Bundle displayLayoutBundle = savedInstanceState.getBundle("displayLayoutBundle");
        if (displayLayoutBundle != null) displayLayoutHandler.restoreState(displayLayoutBundle);
    }

    /**
     * Holds the split/overlay choice and the then-image loading. The split layout is the default
     * until a saved flag or the toggle button changes it.
     */
    private class DisplayLayoutHandler {
        private boolean isSplitLayout = true;
        private final OverlayLayout overlayLayout = new OverlayLayout();
        private final SplitLayout splitLayout = new SplitLayout();

        private void setup() {
            overlayLayout.setup();
            splitLayout.setup();

            findViewById(R.id.displayLayoutToggleButton).setOnClickListener(view -> toggle(!isSplitLayout));
            // Applies the current flag, which is split by default or a restored value, so the
            // right layout and controls show on first setup.
            toggle(isSplitLayout);

            findViewById(R.id.markerActivityButton).setOnClickListener(view -> startMarkerActivity());
            findViewById(R.id.selectThenImageButton).setOnClickListener(view -> selectThenImage());
            findViewById(R.id.selectThenImageBannerButton).setOnClickListener(view -> selectThenImage());

            // Reloads the then image chosen in an earlier session. If the stored URI can no longer
            // be loaded, the banner asking for a new image is shown. With no stored URI, the
            // banner keeps its layout visibility.
            String uriStr = prefs.getString("thenImageUri", null);
            if (uriStr != null) {
                Uri thenImageUri = Uri.parse(uriStr);
                try {
                    loadThenImage(thenImageUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    findViewById(R.id.selectThenImageBannerButton).setVisibility(View.VISIBLE);
                }
            }
        }

        public void saveState(Bundle outState) {
            outState.putBoolean("isSplitLayout", isSplitLayout);
        }

        public void restoreState(Bundle savedInstanceState) {
            // The current value is the fallback, so a bundle missing the key keeps the present
            // layout. Before setup has wired the views, setup applies it.
            isSplitLayout = savedInstanceState.getBoolean("isSplitLayout", isSplitLayout);
            if (thenImageView != null) toggle(isSplitLayout);
        }

        /**
         * Does nothing until a then image has been chosen. When the marker activity returns, the
         * same URI is reloaded whatever its result code, so any change it made to that image shows
         * up.
         */
        private void startMarkerActivity() {
            Intent markerActivity = new Intent(MainActivity.this, MarkerActivity.class);
            String uriStr = prefs.getString("thenImageUri", null);
            if (uriStr == null) return;
            markerActivity.putExtra("thenImageUri", uriStr);
            activityResultHandler.start(markerActivity, (resultCode, data) -> loadThenImage(Uri.parse(uriStr)));
        }

        /**
         * The parameter shadows the field. The field is written only after the matching pair of
         * pause and resume has run.
         */
        private void toggle(boolean isSplitLayout) {
            if (!isSplitLayout) {
                overlayLayout.resume();
                splitLayout.pause();
                this.isSplitLayout = false;
            } else {
                overlayLayout.pause();
                splitLayout.resume();
                this.isSplitLayout = true;
            }
        }

        /**
         * ACTION_OPEN_DOCUMENT returns a document URI that can keep read access across restarts.
         */
        private void selectThenImage() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activityResultHandler.start(intent,
                    (resultCode, data) -> {
                        // A cancelled or empty result is ignored. The null check on data only runs
                        // for RESULT_OK because of short-circuit evaluation.
                        if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                            Uri uri = data.getData();
                            loadThenImage(uri);
                            // Taking the persistable read grant lets setup reload this URI from
                            // preferences after the app restarts.
                            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            prefs.put("thenImageUri", uri.toString());
                        }
                    });
        }

        /**
         * In overlay mode onImageLoaded resets the new image to half opacity unless the timer is
         * running. The pick banner is then hidden.
         */
        private void loadThenImage(Uri uri) {
            thenImageView.loadBgImageBitmap(uri);
            if (!isSplitLayout) overlayLayout.onImageLoaded();
            findViewById(R.id.selectThenImageBannerButton).setVisibility(View.GONE);
        }

    }

    /**
     * Arranges the then image and the camera preview inside the parent ConstraintLayout by
     * rewriting their constraints.
     */
    private class SplitLayout {
        private ConstraintLayout layout;

        private void setup() {
            layout = findViewById(R.id.parentLayout);
        }

        /**
         * Pins all four edges of both views to the placeholder, so they fill the same area and the
         * then image can be drawn over the preview.
         */
        public void pause() {
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            expandToPlaceholder(set, R.id.thenImageView);
            expandToPlaceholder(set, R.id.cameraPreviewView);
            set.applyTo(layout);
        }

        private void expandToPlaceholder(ConstraintSet set, int id) {
            set.connect(id, ConstraintSet.TOP, R.id.placeholder, ConstraintSet.TOP, 0);
            set.connect(id, ConstraintSet.BOTTOM, R.id.placeholder, ConstraintSet.BOTTOM, 0);
            set.connect(id, ConstraintSet.START, R.id.placeholder, ConstraintSet.START, 0);
            set.connect(id, ConstraintSet.END, R.id.placeholder, ConstraintSet.END, 0);
        }

        /**
         * Only the facing edges are reconnected. The outer edges stay pinned to the placeholder,
         * so the two views form a chain that splits the placeholder in two: top and bottom in
         * portrait, side by side in landscape.
         */
        public void resume() {
            // In split layout the button and its text offer the overlay layout as the next choice.
            setDrawable(R.id.displayLayoutToggleButton, R.drawable.layers_48px);
            ((TextView) findViewById(R.id.displayLayoutToggleButtonText)).setText("Overlay");

            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                set.connect(R.id.cameraPreviewView, ConstraintSet.TOP, R.id.thenImageView, ConstraintSet.BOTTOM, 0);
                set.connect(R.id.thenImageView, ConstraintSet.BOTTOM, R.id.cameraPreviewView, ConstraintSet.TOP, 0);
            } else {
                set.connect(R.id.cameraPreviewView, ConstraintSet.START, R.id.thenImageView, ConstraintSet.END, 0);
                set.connect(R.id.thenImageView, ConstraintSet.END, R.id.cameraPreviewView, ConstraintSet.START, 0);
            }
            set.applyTo(layout);
        }
    }

    /**
     * Controls the then image's opacity in overlay layout. One seek bar serves two purposes: a
     * null timerAnimator means it sets opacity, otherwise it sets the timer duration.
     */
    private class OverlayLayout {
        private SeekBar seekOpacity;
        private TimerAnimator timerAnimator;

        private void setup() {
            seekOpacity = findViewById(R.id.seekOpacity);

            setupOpacityMode();
            // The button switches between timer and opacity modes, using the null check on
            // timerAnimator as the mode flag.
            findViewById(R.id.timerToggleButton).setOnClickListener(
                    view -> {
                        if (timerAnimator == null) setupTimerMode();
                        else setupOpacityMode();
                    });

        }

        /**
         * Creates a new animator on each entry into timer mode. The listener is set before the
         * stored duration, which defaults to 50, is put on the seek bar.
         */
        private void setupTimerMode() {
            timerAnimator = new TimerAnimator(thenImageView);

            seekOpacity.setOnSeekBarChangeListener(new SeekbarCb() {
                @Override
                protected void onChange(int progress) {
                    timerAnimator.setDurationPercentage(progress);
                    prefs.put("duration", progress);
                }
            });
            seekOpacity.setProgress(prefs.getInt("duration", 50));

            setDrawable(R.id.timerToggleButton, R.drawable.time_auto_fill_48px);
            timerAnimator.start();
        }

        /**
         * Stops any running timer first, so the animator no longer changes the image's alpha once
         * the slider controls it.
         */
        private void setupOpacityMode() {
            if (timerAnimator != null) timerAnimator.stop();

            seekOpacity.setOnSeekBarChangeListener(new SeekbarCb() {
                @Override
                protected void onChange(int progress) {
                    // Maps the 0–100 slider to 0–255 alpha with integer division. For example, 50
                    // gives 50*255/100 = 127.
                    int alpha255 = progress * 255 / 100;
                    thenImageView.setBgImageAlpha(alpha255);
                }
            });
            // The reverse mapping is also truncated. For example, alpha 128 gives 128*100/255 =
            // 50, so the slider sits at 50 after overlay resume.
            seekOpacity.setProgress(thenImageView.getBgImageAlpha() * 100 / 255);

            setDrawable(R.id.timerToggleButton, R.drawable.time_auto_48px);
            // Setting null marks opacity mode for the toggle button and for onImageLoaded.
            timerAnimator = null;
        }


        public void resume() {
            setDrawable(R.id.displayLayoutToggleButton, R.drawable.splitscreen_left_48px);
            ((TextView) findViewById(R.id.displayLayoutToggleButtonText)).setText("Split");
            findViewById(R.id.opacityGroup).setVisibility(View.VISIBLE);
            // Half opacity is set before setupOpacityMode so the slider starts at the matching
            // position, 50.
            thenImageView.setBgImageAlpha(128);
            setupOpacityMode();
        }

        /**
         * Full opacity is restored because in split layout the then image is shown by itself.
         */
        public void pause() {
            if (timerAnimator != null) timerAnimator.stop();
            thenImageView.setBgImageAlpha(255);
            findViewById(R.id.opacityGroup).setVisibility(View.GONE);
        }

        /**
         * Skipped while the timer runs so the animator keeps control of the alpha.
         */
        public void onImageLoaded() {
            if (timerAnimator == null) thenImageView.setBgImageAlpha(128);
        }
    }

    /**
     * Runs the CameraX preview, zoom and capture. Subclasses supply the permissions and the way a
     * photo is saved. cameraProvider and cameraControl are set only while the camera is bound and
     * are cleared by stopCamera.
     */
    private abstract class CameraModeHandler {
        /**
         * Each zoom button moves the 0–100 zoom slider by this many points.
         */
        private static final int ZOOM_JUMP_STEP = 25;

        private PreviewView previewView;
        private ProcessCameraProvider cameraProvider;
        /**
         * Capture callbacks run on this single background thread. Both subclasses post their
         * result back to the UI thread.
         */
        private final Executor executor = Executors.newSingleThreadExecutor();
        private CameraControl cameraControl;

        public abstract void addRequiredPermissions(List<String> permissions);

        public abstract void capture(ImageCapture imageCapture, Executor executor, CaptureHandlerCb cb);

        void setup() {
            previewView = findViewById(R.id.cameraPreviewView);

            SeekBar seekZoom = findViewById(R.id.seekZoom);

            seekZoom.setOnSeekBarChangeListener(new SeekbarCb() {
                @Override
                protected void onChange(int progress) {
                    // Zoom changes made before the camera is bound, or after it is stopped, are
                    // ignored.
                    if (cameraControl == null) return;
                    // Linear zoom expects 0.0–1.0, so for example slider 25 gives 0.25.
                    cameraControl.setLinearZoom((float) (progress / 100.0));
                }
            });
            seekZoom.setProgress(0);

            // Clamped to the slider range. For example, 90 plus 25 becomes 100 and 10 minus 25
            // becomes 0.
            findViewById(R.id.zoom_in).setOnClickListener(v -> seekZoom.setProgress(Math.min(100, seekZoom.getProgress() + ZOOM_JUMP_STEP)));
            findViewById(R.id.zoom_out).setOnClickListener(v -> seekZoom.setProgress(Math.max(0, seekZoom.getProgress() - ZOOM_JUMP_STEP)));
        }

        void pause() {
            findViewById(R.id.cameraGroup).setVisibility(View.INVISIBLE);
            findViewById(R.id.zoomGroup).setVisibility(View.GONE);
            // The preview is made INVISIBLE rather than GONE, so it keeps its layout space and the
            // then image's constraints to it stay valid.
            findViewById(R.id.cameraPreviewView).setVisibility(View.INVISIBLE);
            stopCamera();
        }

        /**
         * Binding is asynchronous: resumeCamera returns at once and the preview starts when the
         * provider future completes.
         */
        void resume() {
            resumeCamera();
            loadFirstImage();
            ((TextView) findViewById(R.id.galleryCameraToggleButtonText)).setText("Gallery");
            findViewById(R.id.cameraGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.zoomGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.cameraPreviewView).setVisibility(View.VISIBLE);
        }

        /**
         * Puts the first media item on the gallery button as its icon. With no media, the button
         * keeps its current image.
         */
        private void loadFirstImage() {
            int size = mediaProvider.getSize();
            if (size == 0) return;
            loadToGalleryIcon(mediaProvider.getUri(0));
        }

        /**
         * Glide is given the application context, so the load is tied to the application's
         * lifecycle rather than to this activity's views.
         */
        private void loadToGalleryIcon(Uri uri) {
            Glide.with(getApplicationContext())
                    .load(uri)
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15)))
                    .into(galleryCameraToggleButton);
        }

        /**
         * The listener runs on the main thread. If getting the provider fails, the error is
         * swallowed and the camera stays unbound with a null provider.
         */
        private void resumeCamera() {
            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(MainActivity.this);
            cameraProviderFuture.addListener(
                    () -> {
                        try {
                            cameraProvider = cameraProviderFuture.get();
                            cameraModeHandler.bindPreview(cameraProvider);
                        } catch (ExecutionException | InterruptedException ignored) {
                        }
                    }, ContextCompat.getMainExecutor(MainActivity.this));
        }

        /**
         * unbindAll releases every use case. The fields are cleared so zoom changes stop reaching
         * a camera that is no longer bound.
         */
        private void stopCamera() {
            if (cameraProvider != null) cameraProvider.unbindAll();
            cameraProvider = null;
            cameraControl = null;
        }

        /**
         * Builds preview, analysis and capture use cases for the back lens and binds them to the
         * activity lifecycle. HDR is enabled on the capture builder only when the device reports
         * the extension as available.
         */
        private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
            Preview preview = new Preview.Builder().build();
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
            ImageCapture.Builder icBuilder = new ImageCapture.Builder();
            HdrImageCaptureExtender hdrImageCaptureExtender = HdrImageCaptureExtender.create(icBuilder);
            if (hdrImageCaptureExtender.isExtensionAvailable(cameraSelector)) {
                hdrImageCaptureExtender.enableExtension(cameraSelector);
            }
            // Target rotation is read once at bind time from the current display rotation.
            ImageCapture imageCapture = icBuilder
                    .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                    .build();

            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            Camera camera = cameraProvider.bindToLifecycle(MainActivity.this, cameraSelector, preview, imageAnalysis, imageCapture);
            this.cameraControl = camera.getCameraControl();

            // The capture button is rebound on each bind so it always uses the current
            // ImageCapture. The saved photo's URI becomes the gallery button icon.
            findViewById(R.id.captureImg).setOnClickListener(view -> capture(imageCapture, executor, this::loadToGalleryIcon));
        }
    }

    /**
     * Used from Android 13, where CameraX inserts the photo into the media store itself and only
     * CAMERA needs to be requested.
     */
    class CameraHandlerNew extends CameraModeHandler {
        @Override
        public void addRequiredPermissions(List<String> permissions) {
            permissions.add(Manifest.permission.CAMERA);
        }

        @Override
        public void capture(ImageCapture imageCapture, Executor executor, CaptureHandlerCb cb) {
            ContentValues contentValues = genContentValues(genNewName());
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(
                    getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
            ).build();
            imageCapture.takePicture(
                    outputOptions,
                    executor,
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            // The saved-image callback runs on the capture executor, so the UI
                            // callback is posted to the main thread.
                            runOnUiThread(() -> cb.onImageSaved(outputFileResults.getSavedUri()));
                        }

                        @Override
                        public void onError(@NonNull ImageCaptureException error) {
                            error.printStackTrace();
                        }
                    }
            );
        }
    }

    /**
     * Used before Android 13. Photos are written to the public DCIM/Camera/ThenAndNow directory,
     * which needs storage write permission.
     */
    class CameraHandlerOld extends CameraModeHandler {
        @Override
        public void addRequiredPermissions(List<String> permissions) {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        @Override
        public void capture(ImageCapture imageCapture, Executor executor, CaptureHandlerCb cb) {
            final File baseDir = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "ThenAndNow");
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
            final String fileName = genNewName();
            // The same timestamp is used as the file name, with ".jpg" added, and as the
            // media-store title.
            final File file = new File(baseDir, fileName + ".jpg");
            imageCapture.takePicture(
                    new ImageCapture.OutputFileOptions.Builder(file).build(),
                    executor,
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            // After the file is written, a media-store row with its absolute path
                            // in DATA is inserted so gallery queries can find it. The UI callback
                            // then gets a file URI.
                            final ContentValues values = genContentValues(fileName);
                            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            runOnUiThread(() -> cb.onImageSaved(Uri.fromFile(file)));
                        }

                        @Override
                        public void onError(@NonNull ImageCaptureException error) {
                            error.printStackTrace();
                        }
                    }
            );
        }
    }

    /**
     * Both camera handlers call this on the UI thread with the URI of the saved photo.
     */
    interface CaptureHandlerCb {
        void onImageSaved(Uri savedUri);
    }

    /**
     * Acts as the Gallery's adapter and selection listener. Each thumbnail position indexes
     * mediaProvider, and selecting one loads that image at full size into the zoomable view, which
     * is what gets merged with the then image.
     */
    private class GalleryModeHandler extends BaseAdapter implements AdapterView.OnItemSelectedListener, View.OnClickListener {
        /**
         * Pixel width of the black gap left between the two merged photos.
         */
        private static final int IMAGE_SEPARATOR_SIZE = 5;

        private TouchImageView galleryImageView;
        private Gallery gallery;
        private Drawable thumbLoading;
        /**
         * URIs of media-store copies made for sharing. onDestroy deletes them.
         */
        private final List<Uri> sharedCopies = new ArrayList<>();

        void pause() {
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.galleryGroup).setVisibility(View.GONE);
            findViewById(R.id.galleryImage).setVisibility(View.GONE);
        }

        void resume() {
            setDrawable(R.id.galleryCameraToggleButton, R.drawable.photo_camera_48px);
            ((TextView) findViewById(R.id.galleryCameraToggleButtonText)).setText("Camera");
            findViewById(R.id.gallery).setVisibility(View.VISIBLE);
            findViewById(R.id.galleryGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.galleryImage).setVisibility(View.VISIBLE);
            // The provider is refreshed and the adapter notified before the position is reset, so
            // new captures appear and the Gallery reads the new count.
            mediaProvider.refresh();
            notifyDataSetChanged();
            resetPosition();
            galleryImageView.resetZoom();
        }

        public void setup() {
            galleryImageView = findViewById(R.id.galleryImage);

            gallery = findViewById(R.id.gallery);
            gallery.setAdapter(this);
            gallery.setOnItemSelectedListener(this);
            thumbLoading = ContextCompat.getDrawable(MainActivity.this, R.drawable.thumb_loading);

            findViewById(R.id.shareButton).setOnClickListener(
                    view -> showAlignAlert(() -> shareBitmap(genBitmap())));
            findViewById(R.id.saveButton).setOnClickListener(view -> {
                // A new saver is created for each click and shares the activity's result handler
                // for any activity it starts.
                BitmapSaver bitmapSaver = new BitmapSaver(MainActivity.this, activityResultHandler, "ThenAndNow");
                showAlignAlert(() -> bitmapSaver.save(genBitmap()));
            });
        }

        /**
         * Runs the callback only through the confirmation dialog, and only when both views hold a
         * loaded bitmap.
         */
        private void showAlignAlert(EventCb cb) {
            // Only two shown photos can be merged; a view without one holds its placeholder.
            if (!(thenImageView.getDrawable() instanceof BitmapDrawable) || !(galleryImageView.getDrawable() instanceof BitmapDrawable)) {
                UiUtils.showToast(MainActivity.this, "A then photo and a gallery photo are needed.");
                return;
            }
            UiUtils.showSimpleAlertDialog(MainActivity.this,
                    getString(R.string.save_confirmation),
                    "Already did that!", "Do that now", true,
                    cb, "Did you align images?");
        }

        private void shareBitmap(Bitmap bitmap) {
            // insertImage writes a copy to the media store so that the share target can read it by
            // URI. The chooser can return before the target has read it, so that copy is deleted
            // only when this screen is destroyed.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "ThenAndNow", null));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharedCopies.add(uri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
            // The bitmap is recycled after insertImage has written its copy, since the share
            // target reads the stored copy, not this bitmap.
            bitmap.recycle();
        }

        /**
         * The then photo goes on top in portrait and on the left in landscape. Each photo is first
         * cropped to the part visible at its current zoom.
         */
        private Bitmap genBitmap() {
            Bitmap thenBitmap = getCroppedBitmap(thenImageView);
            Bitmap nowBitmap = getCroppedBitmap(galleryImageView);

            return mergeBitmap(thenBitmap, nowBitmap,
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        }


        /**
         * getZoomedRect gives the visible area as fractions of the image. For example, on a
         * 4000x3000 bitmap, left 0.25, top 0, right 0.75 and bottom 1 give x 1000, y 0, width 2000
         * and height 3000. Values are truncated to whole pixels.
         */
        private Bitmap getCroppedBitmap(TouchImageView imageView) {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            RectF rect = imageView.getZoomedRect();

            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();

            int x = (int) (rect.left * bmpWidth);
            int y = (int) (rect.top * bmpHeight);
            int width = (int) ((rect.right - rect.left) * bmpWidth);
            int height = (int) ((rect.bottom - rect.top) * bmpHeight);

            return Bitmap.createBitmap(bitmap, x, y, width, height);
        }

        /**
         * In portrait the narrower photo is scaled to the wider one's width, and in landscape the
         * shorter photo is scaled to the taller one's height, so the shared edge lines up.
         */
        public Bitmap mergeBitmap(Bitmap topBitmap, Bitmap bottomBitmap, boolean isPortrait) {
            if (isPortrait) {
                if (topBitmap.getWidth() < bottomBitmap.getWidth()) {
                    topBitmap = BitmapUtils.scaleW(topBitmap, bottomBitmap.getWidth());
                } else {
                    bottomBitmap = BitmapUtils.scaleW(bottomBitmap, topBitmap.getWidth());
                }
            } else {
                if (topBitmap.getHeight() < bottomBitmap.getHeight()) {
                    topBitmap = BitmapUtils.scaleH(topBitmap, bottomBitmap.getHeight());
                } else {
                    bottomBitmap = BitmapUtils.scaleH(bottomBitmap, topBitmap.getHeight());
                }
            }
            // The canvas takes the first photo's size and adds the second photo's height in
            // portrait, or its width in landscape, plus the separator. For example, portrait
            // photos of 1200x900 and 1200x1600 give a 1200x2505 canvas.
            int height = topBitmap.getHeight();
            int width = topBitmap.getWidth();
            if (isPortrait) {
                height += bottomBitmap.getHeight();
            } else {
                width += bottomBitmap.getWidth();
            }
            if (isPortrait) {
                height += IMAGE_SEPARATOR_SIZE;
            } else {
                width += IMAGE_SEPARATOR_SIZE;
            }
            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The black fill shows through as the separator line between the photos.
            canvasBitmap.eraseColor(Color.BLACK);

            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(topBitmap, 0f, 0f, null);
            // The second photo starts just past the first photo and the gap. In the portrait
            // example above it is drawn at y = 900 + 5 = 905.
            canvas.drawBitmap(bottomBitmap,
                    isPortrait ? 0f : topBitmap.getWidth() + IMAGE_SEPARATOR_SIZE,
                    isPortrait ? topBitmap.getHeight() + IMAGE_SEPARATOR_SIZE : 0f,
                    null);
            return canvasBitmap;
        }

        int getCurrentPosition() {
            return gallery.getSelectedItemPosition();
        }

        /**
         * The current image is used as the placeholder and animation is disabled, so switching
         * images does not flash blank. A thumbnail at 0.2 of full size is shown first while the
         * full image loads.
         */
        void updateImage(int position) {
            Glide.with(getApplicationContext())
                    .load(mediaProvider.getUri(position))
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .fitCenter()
                            .placeholder(galleryImageView.getDrawable()))
                    .thumbnail(0.2f)
                    .into(galleryImageView);
        }

        private void resetPosition() {
            int size = mediaProvider.getSize();
            // The first image is shown whenever there is one. The thumbnail strip appears only
            // with at least two images; with one image or none, it is hidden.
            if (size > 0) updateImage(0);
            if (size > 1) {
                // Selects the first thumbnail so the strip's highlight matches the image just
                // shown.
                gallery.setSelection(0, true);
                gallery.setVisibility(View.VISIBLE);
            } else {
                gallery.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
            // Each selection change loads that position's full image into the zoomable view.
            updateImage(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            Log.d(TAG, "onNothingSelected");
        }

        /**
         * The count comes straight from mediaProvider, so it only changes after refresh and
         * notifyDataSetChanged in resume.
         */
        @Override
        public int getCount() {
            return mediaProvider.getSize();
        }

        @Override
        public Object getItem(int position) {
            // Positions serve as both items and ids, since the data lives in mediaProvider.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view is reused, so the Glide load below replaces whatever thumbnail it
            // held before.
            if (convertView == null) {
                imageView = new ImageView(getApplicationContext());
            } else {
                imageView = (ImageView) convertView;
            }
            int shapeSizePx = (int) getResources().getDimension(R.dimen.gallery_image_height);
            // The minimum size leaves room for the selection border on both sides. For example, a
            // 60 px thumbnail with a 2 px border gives 64 px.
            int selectedShapeSizePx = shapeSizePx + ((int) getResources().getDimension(R.dimen.selected_border_thickness) * 2);
            imageView.setMinimumHeight(selectedShapeSizePx);
            imageView.setMinimumWidth(selectedShapeSizePx);

            // Each thumbnail is decoded at the fixed square size, center-cropped and rounded, with
            // the loading drawable shown until it arrives.
            Glide.with(getApplicationContext())
                    .load(mediaProvider.getUri(position))
                    .apply(new RequestOptions()
                            .override(shapeSizePx, shapeSizePx)
                            .dontAnimate()
                            .placeholder(thumbLoading)
                            .transforms(new CenterCrop(), new RoundedCorners(15)))
                    .into(imageView);
            return imageView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onClick(View view) {

        }
    }
}
