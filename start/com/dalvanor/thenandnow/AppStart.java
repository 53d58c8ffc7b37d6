package com.dalvanor.thenandnow;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: mvn test -Dtest=AppStart starts the app in its host as a phone would.
 * The user taps Allow on the permission request; the window is then saved as
 * target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The back camera is added before the activity is built and set up, so it is already
        // listed when the app looks for one.
        BackCamera.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);

        Bitmap bitmap = Host.draw(activity.getWindow().getDecorView());
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Camera mode is read from the preview's visibility, and overlay layout from the opacity
        // controls' visibility.
        boolean cameraMode = activity.findViewById(R.id.cameraPreviewView).getVisibility() == View.VISIBLE;
        boolean overlay = activity.findViewById(R.id.opacityGroup).getVisibility() == View.VISIBLE;
        System.out.println("Screenshot: " + png);
        System.out.println("Screen: " + (cameraMode ? "camera" : "gallery") + " mode, " + (overlay ? "overlay" : "split")
                + " layout; buttons say " + ((TextView) activity.findViewById(R.id.galleryCameraToggleButtonText)).getText()
                + " and " + ((TextView) activity.findViewById(R.id.displayLayoutToggleButtonText)).getText());
        // Last, after the screenshot, so binds still pending finish before the provider shuts
        // down.
        BackCamera.shutdown();
    }
}
