/*
 * Shows a one-line text prompt in an AlertDialog and passes the trimmed text to the Callback only
 * when Okay is tapped, while Cancel or dismissal reports nothing. The dialog asks for focus once
 * it is shown, and the focus listener then asks for the soft keyboard.
 */
package com.dalvanor.thenandnow;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class TextInputDialog {

    public static void show(Context context, String title, String currentText, Callback callback){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);

        // Text box
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        input.setText(currentText);
        // currentText must not be null because its length is read here, though selectAll then
        // selects the whole text anyway.
        input.setSelection(currentText.length());
        input.selectAll();
        input.setHint("Enter input here");

        alert.setPositiveButton("Okay", (dialog, whichButton) -> {
            callback.onEvent(input.getText().toString().trim());
        });

        // Posting waits to call showSoftInput until the view sits in the dialog window, and it
        // runs on any focus change, gained or lost.
        input.setOnFocusChangeListener((v, hasFocus) -> input.post(() -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }));

        alert.setCancelable(true);
        alert.setNegativeButton("Cancel", null);

        // Build the dialog
        AlertDialog dialog = alert.create();

        // Set the view with padding applied
        int scaleFactor = (int)context.getResources().getDisplayMetrics().density;
        // density is cut to an int, so 1.5 becomes 1 and gives 50 and 28 px of padding, while 3.0
        // gives 150 and 84.
        int vertPadding = scaleFactor * 50;
        int horizPadding = scaleFactor * 28;
        dialog.setView(input, horizPadding, vertPadding, horizPadding, vertPadding);

        dialog.setOnShowListener(dialog1 -> {
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            input.requestFocus();
        });

        dialog.show();
    }

    public interface Callback {
        void onEvent(String text);
    }
}
