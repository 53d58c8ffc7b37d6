package com.dalvanor.thenandnow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * <p>This class handles the entire process of requesting for a permission
 * all thanks to PermissionHandler.
 * You just need to create an instance or extend as an instance, call exec, and you will get callbacks</p>
 * <p><p>onSuccess: successfully granted permission</p>
 *  <p>onFailure: failed to allow permission from the user</p>
 */
abstract class RequestInstanceBase {
    protected static final String TAG = "RequestInstance";
    protected final EventCb onSuccess;
    protected final EventCb onFailure;

    /**
     * Constructor
     * @param onSuccess success callback
     * @param onFailure failure callback
     */
    protected RequestInstanceBase(EventCb onSuccess, EventCb onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    /**
     * Opens this app's system details page, where a permanently denied permission can be turned
     * on.
     */
    protected static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        try {
            // Devices without a details-settings screen throw here; the exception is swallowed, so
            // nothing opens.
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // do nothing
        }
    }

    /**
     *
     * @param shouldShowRequestPermissionRationale Show the reason of the rationale
     */
    protected void showExplanation(Activity activity, boolean shouldShowRequestPermissionRationale,
                                   String title, String message, EventCb onGranted) {
        Log.d(TAG, "shouldShowRequestPermissionRationale: " + shouldShowRequestPermissionRationale);

        // The dialog is not cancelable, so the user must press one of the two buttons.
        UiUtils.showSimpleAlertDialog(activity, title + message,
                shouldShowRequestPermissionRationale ? "Okay" : "Settings", "Cancel",
                false, () -> {
            // With no rationale to show, the system will not prompt again, so settings is opened
            // and the request counts as failed.
            if(!shouldShowRequestPermissionRationale) {
                openAppSettings(activity);
                // onFailure may be null; failure is then silent.
                if(onFailure != null){
                    onFailure.onEvent();
                }
            }
            else {
                // With a rationale available, onGranted runs the request again instead of
                // reporting success.
                onGranted.onEvent();
            }
        }, () -> {
            if(onFailure != null){
                onFailure.onEvent();
            }
        }, null, "Permission required");
    }

    /**
     * Asks for the permission, or reports success at once when nothing is left to ask for.
     */
    abstract void exec(Activity activity);

    /**
     * Permission callback, this is where the result will be catched,
     * resend it to this instance.
     * @param activity pass the current activity
     * @param grantResults pass the grantResults
     */
    abstract void onResult(Activity activity, int[] grantResults);
}
