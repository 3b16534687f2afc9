package com.brivavik.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Yes/No and OK-only dialogs over an activity.
 */
public class ConfirmDialogHelper {
    private final Activity activity;

    private ConfirmDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public static ConfirmDialogHelper with(Activity activity) {
        return new ConfirmDialogHelper(activity);
    }

    /**
     * onYes runs on "Yes"; "No", back or a tap outside just close the dialog.
     */
    public AlertDialog confirm(String title, DialogInterface.OnClickListener onYes, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", onYes)
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * A single "OK" that runs onOk; back and taps outside do not close it.
     */
    public AlertDialog confirmNoCancel(String title, DialogInterface.OnClickListener onOk, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onOk)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
