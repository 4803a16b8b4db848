/*
 * Stand-in for EssFilePicker's dialog helper, which no registry serves.
 */
package com.ess.filepicker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ModalUtil {

    /**
     * A dialog whose buttons, confirm and (when asked) cancel, both call the listener.
     */
    public static void showDialog(Context context, String title, String message, Boolean isShowCancel,
                                  DialogInterface.OnClickListener listener) {
        showDialog2(context, title, message, Boolean.TRUE.equals(isShowCancel), listener, listener, true);
    }

    public static void showDialog2(Context context, String title, String message, boolean isShowCancel,
                                   DialogInterface.OnClickListener confirmListener,
                                   DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", confirmListener);
        if (isShowCancel) {
            builder.setNegativeButton("取消", cancelListener);
        }
        builder.show();
    }
}
