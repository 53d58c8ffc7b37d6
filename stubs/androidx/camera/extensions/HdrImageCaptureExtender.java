/*
 * Stand-in for CameraX's HdrImageCaptureExtender, which is gone from the CameraX that the registry
 * serves (1.5.3). HDR capture is the camera vendor's capability, which this host's camera lacks, so
 * the extension is never available here and capture keeps its default mode.
 */
package androidx.camera.extensions;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;

public class HdrImageCaptureExtender {
    private HdrImageCaptureExtender() {
    }

    public static HdrImageCaptureExtender create(ImageCapture.Builder builder) {
        return new HdrImageCaptureExtender();
    }

    /**
     * Fixed false; CameraX asks the vendor's extension library.
     */
    public boolean isExtensionAvailable(CameraSelector cameraSelector) {
        return false;
    }

    public void enableExtension(CameraSelector cameraSelector) {
        throw new IllegalStateException("HDR extension is not available on this camera");
    }
}
