package com.dalvanor.thenandnow;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app in its host as a phone would: mvn test -Dtest=AppStart. The user taps Allow on
 * the permission request; the window is then saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackCamera.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        for (int i = 0; i < 30; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        boolean cameraMode = activity.findViewById(R.id.cameraPreviewView).getVisibility() == View.VISIBLE;
        boolean overlay = activity.findViewById(R.id.opacityGroup).getVisibility() == View.VISIBLE;
        System.out.println("Screenshot: " + png);
        System.out.println("Screen: " + (cameraMode ? "camera" : "gallery") + " mode, " + (overlay ? "overlay" : "split")
                + " layout; buttons say " + ((TextView) activity.findViewById(R.id.galleryCameraToggleButtonText)).getText()
                + " and " + ((TextView) activity.findViewById(R.id.displayLayoutToggleButtonText)).getText());
        BackCamera.shutdown();
    }
}
