/*
 * Builds the translucent loading dialog. Touches outside it do not close it, but the back key
 * still can, since cancelable is left at its default.
 */
package com.norronor.redpay.widget;

import android.app.Dialog;
import android.content.Context;

import com.norronor.redpay.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog {

    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.TranslucentDialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
