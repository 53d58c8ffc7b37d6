/*
 * Maps request codes to callbacks: start launches an intent under a fresh code, and the host
 * activity must pass its results to onActivityResult, which runs the matching callback.
 */
package com.dalvanor.thenandnow;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultHandler {
    /**
     * Static, so codes stay distinct across all handlers in the process.
     */
    static private int counter = 0;

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }
    final private Activity activity;
    final private Map<Integer, Callback> map = new HashMap<>();

    public ActivityResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void start(Intent intent, Callback callback) {
        activity.startActivityForResult(intent, counter);
        map.put(counter, callback);
        counter++;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // remove fires each callback at most once and ignores unknown codes.
        Callback cb = map.remove(requestCode);
        if (cb != null) {
            cb.onActivityResult(resultCode, data);
        }
    }
}
