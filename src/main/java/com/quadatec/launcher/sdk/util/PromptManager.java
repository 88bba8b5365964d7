/*
 * Static helpers that keep one toast and one tracked progress dialog; each new toast cancels the
 * previous one, and the dialog is built from the caller's Context.
 */
package com.quadatec.launcher.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class PromptManager {
    private static Toast mToast;
    private static ProgressDialog dialog;
    /** 显示ProgressDialog */
    public static void showProgressDialog(Context context, String msg) {
        // The held dialog is closed before it is replaced, so closeProgressDialog reaches every
        // dialog shown.
        closeProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
    }
    /** 关闭ProgressDialog */
    public static void closeProgressDialog() {
        // Only a showing dialog is dismissed; the reference stays set afterwards, so a repeat call
        // does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /** 显示Toast */
    public static void showToast(Context context, CharSequence msg, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, duration);
        mToast.show();
    }
    /** 显示Toast */
    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }
    /** 显示Toast */
    public static void showToast(Context context, int msgID) {
        // The id is resolved through the Context's resources, so an unknown id throws
        // Resources.NotFoundException.
        showToast(context, context.getResources().getText(msgID),
                Toast.LENGTH_SHORT);
    }
}
