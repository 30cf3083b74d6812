/*
 * A payment password dialog built around PasswordEditText. When the boxed field reports a complete
 * entry, the caller's listener gets it and the dialog dismisses. Outside taps do not close it. The
 * close button dismisses without a callback, and the forgot-password button opens
 * ModifyPayPasswordActivity while leaving the dialog open.
 */
package com.norronor.redpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.norronor.redpay.R;
import com.norronor.redpay.activity.ModifyPayPasswordActivity;

public class PayPasswordDialog extends Dialog implements View.OnClickListener {

    private PasswordEditText mPassword;
    private PasswordEditText.PasswordListener mPasswordListener;

    public PayPasswordDialog(@NonNull Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_password_dialog);
        mPassword = (PasswordEditText) findViewById(R.id.password);
        // The inner listener forwards the password first and then dismisses, so the caller's
        // listener runs while the dialog is still showing. It must be set before entry completes
        // to receive the password.
        mPassword.setPasswordListener(new PasswordEditText.PasswordListener() {
            @Override
            public void inputComplete(String psw) {
                if (mPasswordListener != null) mPasswordListener.inputComplete(psw);
                dismiss();
            }
        });

        findViewById(R.id.action_close).setOnClickListener(this);
        findViewById(R.id.action_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_forget_password:
                // Started from the dialog's context; the dialog keeps showing underneath.
                getContext().startActivity(new Intent(getContext(), ModifyPayPasswordActivity.class));
                break;
            case R.id.action_close:
                dismiss();
                break;
        }
    }

    public void setPasswordListener(PasswordEditText.PasswordListener passwordListener) {
        mPasswordListener = passwordListener;
    }

}
