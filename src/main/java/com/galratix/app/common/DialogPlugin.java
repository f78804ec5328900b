/*
 * Shows native alert dialogs for callers that may be off the UI thread. Each method posts the
 * building and showing of an AlertDialog to the activity's UI thread. Every button gets a null
 * listener, so pressing it only dismisses the dialog.
 */
package com.galratix.app.common;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Native alert dialogs Unity asks for (title, message, buttons that only close the dialog).
 */
public class DialogPlugin {
    /**
     * Title, message and two buttons, and nothing reports back which button was pressed.
     */
    public static void showAlertViewDefaultCancel(final Activity activity, final String title, final String message, final String positive, final String negative) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .show());
    }

    public static void showAlertViewSingle(final Activity activity, final String title, final String message, final String button) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show());
    }
}
