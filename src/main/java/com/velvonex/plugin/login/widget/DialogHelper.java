/*
 * Holds at most one progress dialog in a static field. Each show first dismisses the one before it
 * and then builds a new dialog. The dialog cannot be cancelled by the user, so it stays up until
 * hideProgressDialog is called.
 */
package com.velvonex.plugin.login.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a float-menu page waits for the server.
 */
public class DialogHelper {
    private static ProgressDialog sProgressDialog;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, "请稍候...");
    }

    public static void showProgressDialog(Context context, int msgResId) {
        showProgressDialog(context, context.getString(msgResId));
    }

    public static void showProgressDialog(Context context, String msg) {
        // Dismissing first means two shows in a row never leave an earlier dialog stranded with no
        // reference to close it.
        hideProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(msg);
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    /**
     * A hide with nothing showing does nothing, so extra calls are harmless.
     */
    public static void hideProgressDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }
}
