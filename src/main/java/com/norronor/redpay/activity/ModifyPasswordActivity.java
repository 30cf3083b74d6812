/*
 * Collects a new password and, when the screen is opened for that case, the old one too. The
 * intent extra isOldPassword (default false) decides whether the old-password field and the
 * forget-password action are visible. The same flag decides whether doSubmit requires an old
 * password. Replies passed to callback reach the base class only while the activity is not
 * finishing.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.utils.Utils;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText mOldPassword;
    private EditText mNewPassword;
    private View mOldPasswordContainer;
    private View mActionForgetPassword;

    /**
     * Read once in onCreate. When true, the old-password field is shown and must not be empty on
     * submit.
     */
    private boolean isOldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        mOldPasswordContainer = findViewById(R.id.old_password_container);
        mOldPassword = (EditText) findViewById(R.id.old_password);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mActionForgetPassword = findViewById(R.id.action_forget_password);
        mActionForgetPassword.setOnClickListener(this);

        findViewById(R.id.action_submit).setOnClickListener(this);

        isOldPassword = getIntent().getBooleanExtra("isOldPassword", false);
        mOldPasswordContainer.setVisibility(isOldPassword ? View.VISIBLE : View.GONE);
        // Both views follow the same flag; the negated condition still gives VISIBLE when
        // isOldPassword is true.
        mActionForgetPassword.setVisibility(!isOldPassword ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the submit button is handled here; any other click stops after super.onClick.
        switch (v.getId()) {
            case R.id.action_submit:
                doSubmit();
                break;
        }
    }

    /**
     * Inputs are checked in order, old password first and then new password; the first empty field
     * shows a toast and ends the method. With isOldPassword false, an empty old-password field
     * passes.
     */
    private void doSubmit() {
        String oldPassword = mOldPassword.getText().toString();
        if (isOldPassword) {
            if (TextUtils.isEmpty(oldPassword)) {
                Utils.showToast("请输入原密码");
                return;
            }
        }

        String newPassword = mNewPassword.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            Utils.showToast("请输入新密码");
            return;
        }


    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void callback(ResponseData data, int what) {
        // A reply that arrives after finish() has been called is dropped instead of being passed
        // to the base handler.
        if (!isFinishing()) {
            super.callback(data, what);
        }
    }
}
