package com.dalvanor.thenandnow;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * <p>This class handles the entire process of requesting for a permission
 * all thanks to PermissionHandler.
 * You just need to create an instance, call exec, and you will get callbacks</p>
 */
class RequestInstance extends RequestInstanceBase {
    /**
     * Manifest permission string checked and requested by exec.
     */
    private final String permission;
    private final String message;
    /**
     * action and message are joined into the dialog title, e.g. "Camera requires photos
     * permission. ".
     */
    private final String action;

    /**
     * <p>Permission of the request</p>
     * <p>onSuccess: successfully granted permission</p>
     * <p>onFailure: failed to allow permission from the user</p>
     * @param permission One of the string values of the permission available in Manifest.permission
     * @param onSuccess CB success
     * @param onFailure CB if failure
     * @param action Message of the action that will occur. Example: happiness to mint (action)
     * requires trees in forest (message) permission.
     * @param message Message on why the permission is needed. Example: happiness to mint
     * requires trees in forest (message) permission.
     */
    public RequestInstance(String permission, EventCb onSuccess,
                           EventCb onFailure, String action,
                           String message){
        super(onSuccess, onFailure);
        this.permission = permission;
        this.message = message;
        this.action = action;
    }

    void exec(Activity activity){
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) !=
                PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Log.d(TAG, "Permission is not granted: " + permission);
            // Registers this instance with PermissionHandler so the system result comes back
            // through onResult.
            PermissionHandler.requestPermission(activity, new String[]{permission}, this);
        }
        else {
            Log.d(TAG, "Permission has already been granted: " + permission);
            // Already granted: success fires at once and no dialog or system prompt is shown.
            onSuccess.onEvent();
        }
    }

    @Override
    public void onResult(Activity activity, int[] grantResults){
        // An empty grantResults is handled like a denial, so the user still sees the explanation
        // dialog.
        if (grantResults.length == 0) {
            // If the grantResults (length) is 0, the interaction was interrupted
            // probably outside click to stop showing it
            showExplanation(activity,
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
        }
        else if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the permission is granted call CB for success
            Log.d(TAG, "onRequestPermissionsResult: " + grantResults[0]);
            onSuccess.onEvent();
        }
        else {
            // Show the reason from the request
            showExplanation(activity,
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
        }
    }

    /**
     * When the rationale may be shown, "Okay" asks again; otherwise the text points the user to
     * settings.
     */
    private void showExplanation(Activity activity, boolean shouldShowRequestPermissionRationale) {
        showExplanation(activity, shouldShowRequestPermissionRationale,
                action + " requires " + message + " permission. ",
                        shouldShowRequestPermissionRationale
                                ? "Tap Okay to grant " + message + " permission."
                                : "Please grant permission in settings.", () ->
                                PermissionHandler.requestPermission(activity,
                                        new String[]{permission}, this));
    }
}
