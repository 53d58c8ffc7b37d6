/*
 * Lists the device's images through a MediaStore cursor, newest first, and gives each position's
 * file URI or small thumbnail. The constructor queries at once, and refresh replaces the cursor,
 * so positions hold only for the query they came from.
 */
package com.dalvanor.thenandnow;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class LocalMediaProvider {
    private final String TAG = "LocalMediaProvider";
    Context context;
    private Cursor cursor;
    int idColumnIndex;
    int dataColumnIndex;

    public LocalMediaProvider (Context context) {
        this.context = context;
        refresh();
    }

    public void refresh() {
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        if (cursor != null) cursor.close();
        cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // Column indices are looked up again after every query and used by getUri and getThumb.
        idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    }

    public int getSize() {
        return cursor.getCount();
    }

    public Uri getUri(int position) {
        // Each getter moves the single shared cursor first; position 0 is the most recently taken
        // image.
        cursor.moveToPosition(position);

        String largeImagePath = cursor.getString(dataColumnIndex);
        return Uri.parse("file://" + largeImagePath);
    }

    public Bitmap getThumb(int position) {
        cursor.moveToPosition(position);

        long thisId = cursor.getLong(idColumnIndex);

        // The row's _ID selects the thumbnail, and MINI_KIND asks for the small size.
        Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                thisId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        Log.d(TAG, "getThumb: " + position + " : " + thumbnail);

        return thumbnail;
    }
}
