/*
 * Runs callbacks behind Android runtime permission checks. Each exec method builds a request
 * object for one permission, or a batch through BatchRequestInstance, and calls exec on it.
 * requestPermission keeps one pending request in a static field and opens the system dialog with a
 * fixed request code. The activity must forward its results to onRequestPermissionsResult, which
 * hands them to that pending request once.
 */
package com.dalvanor.thenandnow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHandler {
    private final static int REQUEST_CODE = 336;

    /**
     * Only one request can be pending, so a new call to requestPermission replaces any earlier
     * one.
     */
    private static RequestInstanceBase instance;

    public static void execWithReadPerm(Activity activity, String errorText, EventCb onGranted, EventCb onRefused) {
        RequestInstanceBase ri = new RequestInstance(Manifest.permission.READ_EXTERNAL_STORAGE, onGranted, onRefused,
                errorText, "storage read");
        ri.exec(activity);
    }

    public static void execWithWritePerm(Activity activity, String errorText, EventCb onGranted, EventCb onRefused) {
        RequestInstanceBase ri = new RequestInstance(Manifest.permission.WRITE_EXTERNAL_STORAGE, onGranted, onRefused,
                errorText, "storage write");
        ri.exec(activity);
    }

    public static void execWithPerms(Activity activity, String[] perms, EventCb onGranted, EventCb onRefused) {
        RequestInstanceBase ri = BatchRequestInstance.create(activity, perms, onGranted, onRefused);
        ri.exec(activity);
    }

    public static void execWithInternetPerm(Activity activity, String errorText, EventCb onGranted, EventCb onRefused) {
        RequestInstanceBase ri = new RequestInstance(Manifest.permission.INTERNET, onGranted, onRefused,
                errorText, "internet");
        ri.exec(activity);
    }

    public static void execWithReadPerm(Activity activity, String errorText, EventCb onGranted) {
        execWithReadPerm(activity, errorText, onGranted, null);
    }

    public static void execWithCameraWritePerm(Activity activity, String errorText, EventCb onGranted) {
        RequestInstanceBase ri = new RequestInstance(Manifest.permission.CAMERA, onGranted, null,
                errorText, "camera");
        ri.exec(activity);
    }

    static void requestPermission(Activity activity, String[] perms,
                                          RequestInstanceBase ri) {
        instance = ri;
        ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                           int[] grantResults) {
        // Results with another code, or with nothing pending, are ignored.
        if (requestCode != REQUEST_CODE || instance == null) {
            return;
        }
        RequestInstanceBase ri = instance;
        // Cleared before the callback so the callback can start a new request without it being
        // wiped.
        instance = null;
        ri.onResult(activity, grantResults);
    }

    /**
     * Returns true only when every permission is granted, and so also for an empty array.
     */
    public static boolean hasPermissions(Context context, String[] perms) {
        for (String perm : perms) {
            int res = ContextCompat.checkSelfPermission(context, perm);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
