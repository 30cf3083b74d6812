/*
 * A dialog with a password field and two buttons. Confirming reads the field; an empty value is
 * refused with a toast and the dialog stays open. Otherwise the text goes to the registered
 * listener and the dialog is dismissed. Cancelling or tapping outside closes it without calling
 * the listener.
 */
package com.norronor.redpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.utils.Utils;

public class PasswordDialog extends Dialog implements View.OnClickListener {

    private EditText mPassword;
    private TextView mButton;
    private OnPasswordListener mPasswordListener;

    public PasswordDialog(@NonNull Context context) {
        super(context, R.style.TranslucentDialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_password_dialog);
        mPassword = (EditText) findViewById(R.id.password);

        findViewById(R.id.action_cancel).setOnClickListener(this);

        mButton = (TextView) findViewById(R.id.action_done);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_done:
                // The field is read at click time, so it needs the view found in onCreate. On
                // empty input the method returns before dismiss, leaving the dialog open.
                String password = mPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Utils.showToast("请输入密码");
                    return;
                }
                if (mPasswordListener != null) mPasswordListener.password(password);
                dismiss();
                break;
            case R.id.action_cancel:
                cancel();
                break;
        }
    }

    public void setPasswordListener(OnPasswordListener passwordListener) {
        mPasswordListener = passwordListener;
    }

    /**
     * Callback that receives the non-empty password text when the user confirms.
     */
    public interface OnPasswordListener {
        void password(String password);
    }
}
