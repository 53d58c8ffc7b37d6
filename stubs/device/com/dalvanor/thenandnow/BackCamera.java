/*
 * Stand-in for the phone's camera (the device): a back camera added to Robolectric's camera
 * service, with what CameraX needs to bind preview, analysis and capture. The host has no real
 * camera, so no frames come and a capture never completes. Compiled with the tests and the start.
 */
package com.dalvanor.thenandnow;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import androidx.camera.lifecycle.ProcessCameraProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.concurrent.Future;

class BackCamera {
    static void install() {
        Context context = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // Only two output sizes per format, far fewer than a real back camera offers.
        for (int format : new int[]{0x21, 0x22, 0x23}) {
            map.addOutputSize(format, new Size(640, 480));
            map.addOutputSize(format, new Size(320, 240));
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /**
     * The provider outlives a test; it is shut down after each one, once pending binds are done.
     */
    static void shutdown() throws Exception {
        ProcessCameraProvider provider = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get();
        // The app's bind is posted to the main looper when the provider is ready, which may be
        // just now; it runs before the shutdown.
        Thread.sleep(200);
        Host.pump(1000);
        Future<Void> shutdown = provider.shutdownAsync();
        for (int i = 0; i < 100 && !shutdown.isDone(); i++) Host.pump(100);
    }
}
