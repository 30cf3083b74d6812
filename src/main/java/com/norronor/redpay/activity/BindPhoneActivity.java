/*
 * Lets the user bind a phone number in two server round trips. Tapping the send button posts the
 * number to smsSend.do under tag 0. A successful reply starts the two-minute TimeCounter, whose
 * isFinish flag then blocks further sends until the counter runs out or is cancelled. Tapping bind
 * checks the number and a 4-character code locally, then posts both to bindUserCell.do under tag
 * 2; a successful reply closes the screen. Every reply comes back through callback, which picks
 * its branch by the tag given when the request was sent.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.utils.Utils;

import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class BindPhoneActivity extends BaseActivity {
    /**手机号*/
    private EditText mPhone;
    /**手机验证码*/
    private EditText mPhoneCode;
    /**获取手机验证码*/
    private TextView mObtainPhoneCode;
    /**验证码计时器*/
    private TimeCounter mTimeCounter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        mPhone = (EditText) findViewById(R.id.phone);
        mPhoneCode = (EditText) findViewById(R.id.phone_code);
        mObtainPhoneCode = (TextView) findViewById(R.id.action_obtain_phone_code);

        findViewById(R.id.action_bind).setOnClickListener(this);
        findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);

        // The counter runs 120 000 ms and ticks every 1000 ms, but it is created idle; only a
        // successful send reply in callback starts it.
        mTimeCounter = new TimeCounter(120 * 1000, 1000);
        mObtainPhoneCode.setText("发送验证码");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.action_bind:
                doBind();
                break;
            case R.id.action_obtain_phone_code:
                // While a countdown runs, isFinish is false and the tap does nothing, so a new
                // code cannot be requested until the counter ends or is cancelled.
                if(mTimeCounter.isFinish){
                    String phone = mPhone.getText().toString();
                    if(TextUtils.isEmpty(phone)){
                        Utils.showToast("请输入手机号");
                        return;
                    }
                    mObtainPhoneCode.setText("发送中");
                    RequestParams params = new RequestParams("smsSend.do");
                    params.put("cell", phone);
                    // Tag 0 routes the reply to the send-code branch of callback, which either
                    // starts the countdown or restores the button text.
                    HttpRequestManager.sendRequestTask(this, params, 0, this);
                }
                break;
        }
    }

    private void doBind(){
        String phone = mPhone.getText().toString();
        if(TextUtils.isEmpty(phone)){
            Utils.showToast("请输入手机号码");
            return;
        }
        String phoneCode = mPhoneCode.getText().toString();
        if(TextUtils.isEmpty(phoneCode)){
            Utils.showToast("请输入验证码");
            return;
        }
        // A code of 3 or 5 characters stops here; only exactly 4 characters reach the request.
        if(phoneCode.length() != 4){
            Utils.showToast("验证码必须为4位");
            return;
        }
        RequestParams params = new RequestParams("bindUserCell.do");
        params.put("cell", phone);
        params.put("checkCode", phoneCode);
        // Tag 2 sends the reply to the branch of callback that closes the screen on success.
        HttpRequestManager.sendRequestTask(this, params, 2, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        // Replies that arrive once the activity is finishing are dropped before the base class
        // sees them, so no toast or view update runs for a closing screen.
        if(isFinishing()){
            return;
        }
        super.callback(data, tag);
        switch (tag){
            case 0:
                // On a failed send the server's message is shown if it has one, else a generic
                // error string. The counter is not started, so isFinish stays true and the user
                // can tap resend at once.
                if(data.isErrorCaught()){
                    if(!TextUtils.isEmpty(data.getErrorMessage())){
                        Utils.showToast(data.getErrorMessage());
                    }else{
                        Utils.showToast(R.string.error_server);
                    }
                    mObtainPhoneCode.setText("重新发送");
                }else{
                    Utils.showToast("验证码已发送，请注意查收！");
                    // Starting the counter only after the server accepts is what sets isFinish to
                    // false and begins the lockout.
                    mTimeCounter.startCount();
                }
                break;
            case 1:
                if(data.isErrorCaught()){
                    Utils.showToast(data.getErrorMessage());
                }else{
                    JSONObject jsonResult = data.getJsonResult();
                    String cellUserId = jsonResult.optString("cellUserId");
                    if(TextUtils.isEmpty(cellUserId) || "null".equalsIgnoreCase(cellUserId)){
                        RequestParams params = new RequestParams("bindUserCell.do");
                        params.put("cell", mPhone.getText().toString());
                        params.put("checkCode", mPhoneCode.getText().toString());
                        HttpRequestManager.sendRequestTask(this, params, 2, this);
                    }else{
                        Utils.showToast("该手机号已注册，请换个手机号");
                        mPhone.setText("");
                        mPhoneCode.setText("");
                    }
                }
                break;
            case 2:
                if(data.isErrorCaught()){
                    Utils.showToast(data.getErrorMessage());
                }else{
                    Utils.showToast("绑定手机号成功");
                    // Success closes the screen; on failure the entered number and code stay so
                    // the user can retry.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops pending ticks, so onTick and onFinish no longer write to the button of
        // a destroyed activity. The null check and reset make a second call do nothing.
        if(mTimeCounter != null) {
            mTimeCounter.cancelCounter();
            mTimeCounter = null;
        }
    }

    /**
     * 验证码计时器
     */
    private class TimeCounter extends CountDownTimer {
        /**
         * true means no countdown is running and a new code may be requested; it starts true so
         * the first tap is allowed.
         */
        private boolean isFinish = true;
        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Callers use this and cancelCounter instead of start and cancel so the flag stays in step
         * with the timer.
         */
        public void startCount(){
            this.start();
            isFinish = false;
        }

        public void cancelCounter(){
            this.cancel();
            isFinish = true;
        }

        /**
         * Integer division drops the fraction, so 45 800 ms remaining shows as 45. The label turns
         * grey while counting.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // 倒计时显示
            mObtainPhoneCode.setText(millisUntilFinished / 1000 + "");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.text_c9));
        }

        @Override
        public void onFinish() {
            // Clearing the flag re-enables the send tap in onClick, and the label goes back to
            // blue.
            isFinish = true;
            // 倒计时结束
            mObtainPhoneCode.setText("重新发送");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.blue));
        }
    }
}
