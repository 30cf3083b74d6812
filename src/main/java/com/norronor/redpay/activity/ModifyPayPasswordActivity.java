/*
 * Lets the user set a new payment password after re-entering the login password. The done button
 * triggers doSubmit, which checks the three fields and stops at the first failure with a toast.
 * Only when every check passes does it post the login password and the new payment password. The
 * reply comes back through callback with tag 0, which shows the server error or, on success, a
 * confirmation and closes the screen.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.utils.Utils;

/**
 * 类描述：修改支付密码
 **/

public class ModifyPayPasswordActivity extends BaseActivity {
    private EditText mPassword;
    private EditText mNewPassword;
    private EditText mNewPasswordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_password);
        mPassword = (EditText) findViewById(R.id.password);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mNewPasswordAgain = (EditText) findViewById(R.id.new_password_again);
        findViewById(R.id.action_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_done:
                doSubmit();
                break;
        }
    }

    /**
     * Checks run in a fixed order so the user sees one message at a time: login password, payment
     * password, confirmation, match, then length.
     */
    private void doSubmit() {
        String password = mPassword.getText().toString();   //登录密码
        if (TextUtils.isEmpty(password)) {
            Utils.showToast("请输入登录密码");
            return;
        }
        String newPassword = mNewPassword.getText().toString(); //支付密码
        if (TextUtils.isEmpty(newPassword)) {
            Utils.showToast("请输入支付密码");
            return;
        }
        String newPasswordAgain = mNewPasswordAgain.getText().toString();   //确认支付密码
        if (TextUtils.isEmpty(newPasswordAgain)) {
            Utils.showToast("请输入确认密码");
            return;
        }
        if (!newPassword.equals(newPasswordAgain)) {
            Utils.showToast("两次输入的密码不一致");
            return;
        }
        // This counts characters: a six-character entry such as 123456 passes, while 12345 is
        // rejected here after the match check has already passed.
        if (newPassword.length() != 6) {
            Utils.showToast("支付密码必须为6位数字");
            return;
        }
        RequestParams params = new RequestParams("modifyPayPassword.do");
        params.put("password", password);
        params.put("payPassword", newPassword);
        // Tag 0 is the value callback switches on to recognise the reply to this request.
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        // Skips the toasts and finish() when the reply arrives after the screen is already
        // closing.
        if (isFinishing()) {
            return;
        }
        super.callback(data, tag);
        switch (tag) {
            case 0:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    Utils.showToast("设置支付密码成功");
                    finish();
                }
                break;
        }
    }
}
