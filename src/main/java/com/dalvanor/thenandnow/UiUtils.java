package com.dalvanor.thenandnow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class UiUtils {
    /**
     * Shows a centered android.widget.Toast.
     * @param context the context
     * @param message the message
     * @param toastLength the toast duration
     * @return Toast instance
     */
    public static Toast showToast(Context context, String message, int toastLength){
        // toastLength should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(context, message, toastLength);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    /**
     * Shows a centered android.widget.Toast.
     * Toast duration is Toast.LENGTH_SHORT.
     * @param context the context
     * @param message the message
     * @return Toast instance
     */
    public static Toast showToast(Context context, String message){
        return showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Handles showing of simple alert dialogs without fuss.
     * @param context the context (activity)
     * @param message the text to show in the dialog
     * @param positive the positive button text
     * @param negative the negative button text
     * @param cancelable true if cancellable
     * @param onPositive callback for positive, pass null if no callback
     * @param onNegative callback for negative, pass null if no callback
     * @param onDismiss callback for dismiss, pass null if no callback
     */
    public static AlertDialog showSimpleAlertDialog(Context context, String message, String positive, String negative,
                                                    boolean cancelable, EventCb onPositive, EventCb onNegative,
                                                    EventCb onDismiss, String title){
        AlertDialog.Builder builder = getSimpleAlertDialog(context, message, positive, negative, cancelable,
                onPositive, onNegative, onDismiss, title);

        // The builder's show() creates and displays the dialog, then returns it so the caller can
        // dismiss it.
        return builder.show();
    }

    /**
     * Show simple alert dialog
     * @param context activity
     * @param message message to show in the dialog
     * @param positive text of the positive button
     * @param negative text of the negative button
     * @param onPositive callback on positive
     */
    public static AlertDialog showSimpleAlertDialog(Context context, String message, String positive, String negative,
                                                    boolean cancelable, EventCb onPositive, String title){
        return getSimpleAlertDialog(context, message, positive, negative, cancelable, onPositive, null, null,
                title).show();
    }

    /**
     * Shows a caution alert dialog (for dangerous actions)
     * @param context activity
     * @param message message to show in the dialog
     * @param positive text of the positive button
     * @param negative text of the negative button
     * @param onPositive callback on positive
     */
    public static void showCautionAlertDialog(Context context, String message, String positive, String negative,
                                              boolean cancelable, EventCb onPositive, EventCb onNegative,
                                              EventCb onDismiss, String title){
        // Get the simple alert dialog
        AlertDialog dialog = getSimpleAlertDialog(context, message, positive, negative,
                cancelable, onPositive, onNegative, onDismiss, title).create();

        // The buttons and title view exist only after show(), so they are colored afterward;
        // calling getButton before show would return null.
        dialog.show();

        // Sets the positive button to red
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(button != null)
            button.setTextColor(Color.RED);

        // Sets the textview of the alert to red
        @SuppressLint("PrivateResource")
        TextView alertTitle = dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
        // Without a title, alertTitle can be null or hidden, so it is checked first.
        if(alertTitle != null){
            alertTitle.setTextColor(Color.RED);
        }
    }

    /**
     * Show a simple aler dialog without title
     * @param context activity
     * @param message message of the alert dialog
     * @param positive text of the positive button
     * @param negative text of the negative button
     * @param onPositive callback of the positive button
     */
    public static void showSimpleAlertDialog(Context context, String message, String positive, String negative,
                                             boolean cancelable, EventCb onPositive){
        // A null title means setTitle is skipped, so the dialog has no title bar.
        showSimpleAlertDialog(context, message, positive, negative, cancelable, onPositive, null, null, null);
    }

    /**
     * Get the simple alert dialog builder
     * @param context activity
     * @param message message of the alert dialog
     * @param positive text of the positive button
     * @param negative text of the negative button
     * @param onPositive callback for positive
     * @param onNegative callback for negative
     * @param onDismiss callback for dismiss event
     * @return the builder
     */
    public static AlertDialog.Builder getSimpleAlertDialog(Context context, String message, String positive,
                                                           String negative, boolean cancelable,
                                                           EventCb onPositive, EventCb onNegative,
                                                           EventCb onDismiss, String title){
        // Every callback is optional; a null callback makes its button just close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null title is skipped so no empty title area is shown.
        if(title != null)
            builder.setTitle(title);

        builder.setMessage(message)
        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                // User clicked "Okay"
                if(id == DialogInterface.BUTTON_POSITIVE) {
                    if (onPositive != null) {
                        onPositive.onEvent();
                    }
                }
            }
        }).setNegativeButton(negative, (dialog, id) -> {
            // User cancelled the dialog
            if(onNegative != null){
                onNegative.onEvent();
            }
        }).setCancelable(cancelable);

        // Dismiss also fires after a positive or negative click, so onDismiss runs in addition to
        // those callbacks.
        builder.setOnDismissListener(dialogInterface -> {
            if(onDismiss != null){
                onDismiss.onEvent();
            }
        });

        return builder;
    }
}
