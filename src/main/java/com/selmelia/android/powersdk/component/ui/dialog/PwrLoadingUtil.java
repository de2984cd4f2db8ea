/*
 * Shows a ProgressDialog with the given message and returns it for the caller to dismiss.
 */
package com.selmelia.android.powersdk.component.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中弹窗
 */
public class PwrLoadingUtil {

    public static Dialog showLoading(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Not cancelable, so the back key and outside taps cannot close it; only dismiss on the
        // returned dialog does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
