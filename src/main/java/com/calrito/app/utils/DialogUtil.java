package com.calrito.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Dialog helpers.
 */
public class DialogUtil {

    /**
     * A dialog that only its two buttons close; both report to listener with BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    public static AlertDialog show_custom_pos_neg_Dialog(Context context, String title, String msg, String positiveText,
                                                         String negativeText, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .create();
        dialog.show();
        return dialog;
    }
}
