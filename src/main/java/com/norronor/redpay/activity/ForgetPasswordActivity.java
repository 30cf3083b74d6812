/*
 * Resets the password by phone verification. The phone field is prefilled from a stored user
 * record. One button requests an SMS code and, once the server confirms, starts a 120-second
 * countdown; another button submits the phone, code and new password. Both requests go through
 * HttpRequestManager with this activity as listener, and callback tells them apart by task
 * constant. The countdown's isFinish flag blocks repeat code requests, and onDestroy cancels the
 * countdown.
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
import com.norronor.redpay.bean.UserData;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;

public class ForgetPasswordActivity extends BaseActivity {

    private TextView mPhone;
    private EditText mPhoneCode, mPassword;
    private TextView mObtainPhoneCode;
    private Button mDone;

    /**
     * Countdown that turns the send-code label into a seconds display. isFinish is true whenever
     * no count is running, and onClick reads it to block a second code request in the middle of a
     * countdown.
     */
    private class TimeCounter extends CountDownTimer {

        /**
         * Starts true so the very first tap is allowed to request a code.
         */
        private boolean isFinish = true;

        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Clears isFinish after starting, so taps are ignored until onFinish or cancelCounter sets
         * it again.
         */
        public void startCount() {
            start();
            isFinish = false;
        }

        public void cancelCounter() {
            cancel();
            isFinish = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 119500 ms shows as 119.
            mObtainPhoneCode.setText("" + millisUntilFinished / 1000);
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.text_c9));
        }

        @Override
        public void onFinish() {
            // Re-enables code requests and restores the resend text and blue color after the count
            // runs out.
            isFinish = true;
            mObtainPhoneCode.setText("重新发送");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    private TimeCounter mTimeCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        mPhone = (TextView) findViewById(R.id.phone);
        mPhoneCode = (EditText) findViewById(R.id.phone_code);
        mObtainPhoneCode = (TextView) findViewById(R.id.action_obtain_phone_code);
        mPassword = (EditText) findViewById(R.id.password);
        mDone = (Button) findViewById(R.id.action_done);

        mDone.setOnClickListener(this);

        findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);

        // 120000 ms in total with a tick every 1000 ms, so the label counts down from about 120 to
        // 1 before onFinish.
        mTimeCounter = new TimeCounter(120 * 1000, 1000);
        mObtainPhoneCode.setText("发送验证码");

        //加载用户信息
        String userInfo = PreferenceUtils.getString("userInfo");
        // The phone field is filled only when the stored record is non-empty and its cell is
        // non-empty; otherwise it keeps the layout's text.
        if (!TextUtils.isEmpty(userInfo)) {
            UserData user = new UserData(userInfo);
            if (!Utils.empty(user.cell)) {
                mPhone.setText(user.cell);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.action_obtain_phone_code:
                // While a countdown is running, taps fall through to break and send no request.
                if (mTimeCounter.isFinish) {
                    String phone = mPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        Utils.showToast("请输入手机号");
                        break;
                    }
                    // The label keeps this sending text until callback either starts the countdown
                    // or restores the resend text.
                    mObtainPhoneCode.setText("发送中");
                    RequestParams params = new RequestParams("smsSend.do");
                    params.put("cell", phone);
                    HttpRequestManager.sendRequestTask(this, params, TASK_SEND_CODE, this);
                }
                break;
            case R.id.action_done:
                doDone();
                break;
        }
    }

    private void doDone() {
        String phone = mPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast("请输入手机号");
            return;
        }

        String code = mPhoneCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Utils.showToast("请输入验证码");
            return;
        }

        // The length check counts characters, so any 4-character entry passes this step.
        if (code.length() != 4) {
            Utils.showToast("验证码必须为4位");
            return;
        }


        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Utils.showToast("请输入密码");
            return;
        }

        startProgressDialog();
        RequestParams params = new RequestParams("modifyPassword.do");
        params.put("password", password);
        params.put("checkCode", mPhoneCode.getText().toString());
        params.put("cell", phone);
        HttpRequestManager.sendRequestTask(this, params, TASK_MODIFY_PASSWORD, this);
    }

    private static final int TASK_SEND_CODE = 0;
    private static final int TASK_MODIFY_PASSWORD = 1;

    @Override
    public void callback(ResponseData result, int taskType) {
        // Responses that arrive while the activity is finishing are dropped before they touch
        // views or reach the base handler.
        if (isFinishing())
            return;
        super.callback(result, taskType);

        switch (taskType) {
            case TASK_SEND_CODE:
                // A failed send shows the server's message, falls back to the generic server error
                // string when it is empty, and re-enables the label text without starting a
                // countdown.
                if (result.isErrorCaught()) {
                    if (!TextUtils.isEmpty(result.getErrorMessage()))
                        Utils.showToast(result.getErrorMessage());
                    else
                        Utils.showToast(R.string.error_server);
                    mObtainPhoneCode.setText("重新发送");
                } else {
                    Utils.showToast("验证码已发送，请注意查收！");
                    // The countdown starts only after the server confirms the send, so a failed
                    // request leaves isFinish true and allows an immediate retry.
                    mTimeCounter.startCount();
                }
                break;
            case TASK_MODIFY_PASSWORD:
                if (result.isErrorCaught()) {
                    Utils.showToast(result.getErrorMessage());
                } else {
                    Utils.showToast("修改密码成功");
                    // On success the activity closes and returns to the previous screen.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimeCounter != null) {
            // Cancelling stops pending ticks from updating the label after destroy, and nulling
            // the field makes a second onDestroy pass skip this block.
            mTimeCounter.cancelCounter();
            mTimeCounter = null;
        }
    }

}
