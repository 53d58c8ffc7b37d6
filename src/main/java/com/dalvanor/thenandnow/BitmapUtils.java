package com.dalvanor.thenandnow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Reads a content:// or file:// Uri. Returns null when the picture is missing or does not
     * decode; a refused read permission (SecurityException) reaches the caller.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        // A missing picture makes openInputStream throw FileNotFoundException, an IOException, so
        // it ends up as the null below.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for bytes that are not a picture, and that null is returned
            // as it is.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the aspect ratio: 800x600 scaled to width 1200 gives 1200x900.
     */
    public static Bitmap scaleW(Bitmap bitmap, int width) {
        // The float cast comes before the multiply, so the ratio is not cut to an int first.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Same rule by height: 800x600 scaled to height 300 gives 400x300.
     */
    public static Bitmap scaleH(Bitmap bitmap, int height) {
        int width = Math.round((float) bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
