/*
 * Binds a phone number to the account in two server steps that share this screen's fields. Tapping
 * the code link sends the number to the SMS endpoint with tag 0. A successful reply starts a
 * two-minute TimeCounter that shows the remaining seconds on the link and ignores further sends
 * until it ends. The done button checks the phone, a four-character code and a password typed
 * twice, shows a progress dialog and posts all three with tag 1. callback routes each reply by
 * tag, and onDestroy cancels the counter.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.utils.Utils;

/**
 * 类描述：手机号修改
 **/

public class ModifyPhoneActivity extends BaseActivity {
    private EditText mPhone;
    private EditText mPhoneCode;
    private TextView mObtainPhoneCode;
    private EditText mPassword;
    private EditText mPasswordAgain;
    private Button mDone;

    /**
     * Gates and labels the code link; its isFinish flag is true whenever no countdown is running.
     */
    private TimeCounter mTimeCounter;   //倒计时的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        mPhone = (EditText) findViewById(R.id.phone);
        mPhoneCode = (EditText) findViewById(R.id.phone_code);
        mObtainPhoneCode = (TextView) findViewById(R.id.action_obtain_phone_code);
        mPassword = (EditText) findViewById(R.id.password);
        mPasswordAgain = (EditText) findViewById(R.id.password_again);
        mDone = (Button) findViewById(R.id.action_done);
        mDone.setOnClickListener(this);
        findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);
        // 120000 ms in total with a 1000 ms tick gives about 120 label updates before onFinish.
        mTimeCounter = new TimeCounter(60 * 2 * 1000, 1000);
        mObtainPhoneCode.setText("发送验证码");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_obtain_phone_code:
                // While a countdown runs, taps on the link do nothing. Otherwise the label
                // switches to a sending state at once as feedback before the reply arrives.
                if (mTimeCounter.isFinish) {
                    String phone = mPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)){
                        Utils.showToast("请输入手机号");
                        return;
                    }
                    mObtainPhoneCode.setText("发送中");
                    RequestParams params = new RequestParams("smsSend.do");
                    params.put("cell", phone);
                    HttpRequestManager.sendRequestTask(this, params, 0, this);
                }
                break;
            case R.id.action_done:
                doDone();
                break;
        }
    }

    //绑定手机号
    private void doDone() {
        String phone = mPhone.getText().toString();     //手机号
        if (TextUtils.isEmpty(phone)){
            Utils.showToast("请输入手机号");
            return;
        }
        String phoneCode = mPhoneCode.getText().toString();     //手机验证码
        if (TextUtils.isEmpty(phoneCode)) {
            Utils.showToast("请输入验证码");
            return;
        }
        // Only the length is checked, so a code like 12345 is rejected here before the password
        // fields are read.
        if (phoneCode.length() != 4) {
            Utils.showToast("验证码必须为4位");
            return;
        }
        String password = mPassword.getText().toString();   //输入密码
        if (TextUtils.isEmpty(password)) {
            Utils.showToast("请输入密码");
            return;
        }
        String passwordAgain = mPasswordAgain.getText().toString(); //再次输入密码
        if (TextUtils.isEmpty(passwordAgain)) {
            Utils.showToast("请再次输入密码");
            return;
        }
        if (!password.equals(passwordAgain)) {
            Utils.showToast("两次输入的密码不一致");
            return;
        }
        startProgressDialog();
        RequestParams params = new RequestParams("bindUserCell.do");
        params.put("password", password);
        params.put("checkCode", phoneCode);
        params.put("cell", phone);
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        if (isFinishing()) {
            return;
        }
        super.callback(data, tag);
        switch (tag) {
            case 0:
                if (data.isErrorCaught()) {
                    // An error with an empty message falls back to the generic server-error
                    // string, so the toast is never blank.
                    if (TextUtils.isEmpty(data.getErrorMessage())) {
                        Utils.showToast(R.string.error_server);
                    } else {
                        Utils.showToast(data.getErrorMessage());
                    }
                    // The counter was never started, so isFinish is still true and the user can
                    // retry at once.
                    mObtainPhoneCode.setText("重新发送");
                } else {
                    Utils.showToast("验证码已发送，请注意查收！");
                    // Counting starts only after the server confirms the send, not when the link
                    // is tapped.
                    mTimeCounter.startCount();
                }
                break;
            case 1:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    Utils.showToast("手机绑定成功");
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick calls that would touch this activity's views after it is
        // destroyed.
        if (mTimeCounter != null) {
            mTimeCounter.cancelCounter();
            mTimeCounter = null;
        }
    }

    /**
     * Wraps CountDownTimer with an isFinish flag that the activity reads to decide whether a new
     * code may be requested.
     */
    private class TimeCounter extends CountDownTimer {
        private boolean isFinish = true;

        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void startCount() {
            start();
            // Set after start() so that onClick sees the countdown as running until onFinish or
            // cancelCounter resets it.
            isFinish = false;
        }

        public void cancelCounter() {
            cancel();
            isFinish = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds, truncated: 119500 ms left shows 119.
            mObtainPhoneCode.setText(millisUntilFinished / 1000 + "");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.text_c9));
        }

        @Override
        public void onFinish() {
            // Reopens the link for sending and restores the blue colour, undoing the grey set in
            // onTick.
            isFinish = true;
            mObtainPhoneCode.setText("重新发送");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.blue));
        }
    }
}
