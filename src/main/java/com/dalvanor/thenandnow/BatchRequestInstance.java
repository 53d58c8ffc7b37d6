/*
 * Asks for a batch of runtime permissions and reports success only when every one is granted.
 * create drops those already granted, and exec either succeeds at once or hands the rest to
 * PermissionHandler with this instance as receiver. onResult checks the answers and, on the first
 * denial, shows an explanation that can ask again.
 */
package com.dalvanor.thenandnow;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BatchRequestInstance extends RequestInstanceBase {
    private final String[] perms;

    private BatchRequestInstance(String[] perms, EventCb onSuccess, EventCb onFailure) {
        super(onSuccess, onFailure);
        this.perms = perms;
    }

    public static BatchRequestInstance create(Activity activity, String[] perms, EventCb onSuccess, EventCb onFailure) {
        // Keeps only the permissions still missing; e.g. asking for camera and storage with camera
        // already granted leaves just storage.
        List<String> list = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), perm) == PackageManager.PERMISSION_GRANTED) {
                Log.d("RequestInstance", "Permission has already been granted: " + perm);
            } else {
                Log.d("RequestInstance", "Permission is not granted: " + perm);
                list.add(perm);
            }
        }
        return new BatchRequestInstance(list.toArray(new String[0]), onSuccess, onFailure);
    }

    void exec(Activity activity) {
        // Nothing is left to request, so success is reported without any system dialog.
        if (perms.length <= 0) {
            onSuccess.onEvent();
            return;
        }
        PermissionHandler.requestPermission(activity, perms, this);
    }

    @Override
    public void onResult(Activity activity, int[] results) {
        Log.d("RequestInstance", "onRequestPermissionsResult: " + Arrays.toString(results));
        // An empty result means the interaction was interrupted, which is handled like a denial.
        if (results.length == 0) {
            // The rationale flag for the first permission picks between the retry wording and the
            // settings wording of the explanation.
            showExplanation(activity, ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[0]));
            return;
        }
        for (int i = 0; i < results.length; i++) {
            // Stops at the first denial and reads the rationale flag for the permission at the
            // same index.
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                showExplanation(activity, ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[i]));
                return;
            }
        }
        Log.d("RequestInstance", "All permissions granted!");
        onSuccess.onEvent();
    }

    private void showExplanation(Activity activity, boolean actionable) {
        // The retry builds a new instance through create with the same callbacks, so grant status
        // is checked again before the new request.
        showExplanation(activity, actionable,
                "The app requires all requested permissions to function. ",
                actionable ? "Tap Okay to grant permissions." : "Please grant permissions in settings.",
                () -> PermissionHandler.requestPermission(activity, perms, BatchRequestInstance.create(activity, perms, onSuccess, onFailure))
        );
    }
}
