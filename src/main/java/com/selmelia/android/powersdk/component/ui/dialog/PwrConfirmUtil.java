/*
 * Builds and shows an AlertDialog whose positive and negative buttons each dismiss the dialog and
 * then run an optional View.OnClickListener. The short overload uses fixed confirm and cancel
 * labels and no cancel action.
 */
package com.selmelia.android.powersdk.component.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认弹窗
 */
public class PwrConfirmUtil {

    public static AlertDialog showConfirm(Context context, String title, String content, View.OnClickListener yes) {
        return showConfirm(context, title, content, "确定", yes, "取消", null);
    }

    public static AlertDialog showConfirm(Context context, String title, String content, String okText,
                                          View.OnClickListener ok, String cancelText, View.OnClickListener cancel) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(okText, null)
                .setNegativeButton(cancelText, null)
                .show();
        // Buttons are bound after show() because AlertDialog creates its buttons only when shown,
        // so getButton would return null earlier.
        bind(dialog, DialogInterface.BUTTON_POSITIVE, ok);
        bind(dialog, DialogInterface.BUTTON_NEGATIVE, cancel);
        return dialog;
    }

    private static void bind(AlertDialog dialog, int which, View.OnClickListener listener) {
        // The dialog is dismissed before the listener runs, so a listener that opens another
        // dialog does not overlap this one. A null listener just dismisses.
        dialog.getButton(which).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
