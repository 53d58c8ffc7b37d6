/*
 * Saves a bitmap as a JPEG to a location the user picks in the system document picker. save wraps
 * the write in a callback, and startSaveLocationActivity launches the picker through the shared
 * ActivityResultHandler. The result either opens an output stream on the chosen URI or counts as a
 * cancel. The bitmap is recycled on both paths, so callers must not use it after save.
 */
package com.dalvanor.thenandnow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

class BitmapSaver {
    private static final String TAG = "BitmapSaver";
    private final Activity activity;
    private final ActivityResultHandler handler;
    private final String fileName;

    public BitmapSaver(Activity activity, ActivityResultHandler handler, String baseName) {
        this.activity = activity;
        this.handler = handler;
        this.fileName = baseName;
    }

    public void save(Bitmap bitmap) {
        Callback cb = (uri -> {
            OutputStream out = BitmapSaver.createOutputStream(activity, uri);
            if (out != null) {
                // Quality 100 is the highest JPEG setting; the bitmap is only read here, after the
                // picker returns, so it must stay valid until then.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recycled even when no stream could be opened.
            bitmap.recycle();
        });
        startSaveLocationActivity(cb, bitmap::recycle);
    }

    public interface Callback {
        void onResult(Uri uri);
    }

    private void startSaveLocationActivity(Callback cb, EventCb onCancel) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TITLE, fileName + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Optionally, specify a URI for the file that should appear in the
            // system file picker when it loads.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOWNLOADS);
        }
        handler.start(intent, (resultCode, data) -> {
            // A missing data intent or URI is treated like the user backing out.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                cb.onResult(data.getData());
            } else {
                onCancel.onEvent();
            }
        });
    }

    @Nullable
    protected static OutputStream createOutputStream(Context context, Uri uri) {
        Log.v(TAG, "uri: " + uri);
        try {
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            Log.v(TAG, ", OutputStream: " + out);
            return out;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            UiUtils.showToast(context, "Error creating output file.", Toast.LENGTH_LONG);
        }
        return null;
    }
}
