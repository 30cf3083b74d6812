/*
 * Runs the phone-number sign-up screen. It reads the phone, password, confirm-password and
 * SMS-code fields, asks the server for an SMS code and then submits the registration through
 * HttpRequestManager, which answers on callback with the tag each request was sent with (0 for the
 * code, 1 for the account). A two-minute TimeCounter locks the code button after a code is sent
 * and redraws its label each second. A successful registration stores the returned user data
 * through PreferenceUtils and replaces the host activity with MainActivity. The host must be a
 * LoginActivity, because the login link casts to it.
 */
package com.norronor.redpay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.umeng.socialize.UMShareAPI;
import com.norronor.redpay.R;
import com.norronor.redpay.activity.LoginActivity;
import com.norronor.redpay.activity.MainActivity;
import com.norronor.redpay.base.BaseFragment;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;

public class RegisterFragment extends BaseFragment {
    private EditText mPhone;
    private EditText mPassword;
    private EditText mPasswordAgain;
    private EditText mPhoneCode;
    private boolean isPasswordNormal = false;
    private UMShareAPI mShareAPI;
    private TextView mObtainPhoneCode;
    private TimeCounter mTimeCounter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent view; the fields bound below are later used by onClick,
        // callback and the timer.
        View view = inflater.inflate(R.layout.fragment_register, null);
        mPhone = (EditText) view.findViewById(R.id.phone);
        mPassword = (EditText) view.findViewById(R.id.password);
        mPasswordAgain = (EditText) view.findViewById(R.id.password_again);
        mPhoneCode = (EditText) view.findViewById(R.id.phone_code);
        mObtainPhoneCode = (TextView) view.findViewById(R.id.action_obtain_phone_code);
        view.findViewById(R.id.action_register).setOnClickListener(this);
        view.findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);
        view.findViewById(R.id.action_login).setOnClickListener(this);
        view.findViewById(R.id.action_agreement).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mShareAPI = UMShareAPI.get(getActivity());
        // The countdown lasts 120 000 ms with a tick every 1 000 ms, so the label counts down from
        // about 120 seconds before onFinish restores it.
        mTimeCounter = new TimeCounter(120 * 1000, 1000L);
        mObtainPhoneCode.setText("发送验证码");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_obtain_phone_code:
                // Taps are ignored while a countdown runs. isFinish starts true and only turns
                // false once a send has succeeded.
                if (mTimeCounter.isFinish) {
                    String phone = mPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        Utils.showToast("请输入手机号");
                        return;
                    }
                    // The label reads as sending until callback tag 0 replaces it, with a retry
                    // prompt on error or with the countdown on success.
                    mObtainPhoneCode.setText("发送中");
                    RequestParams params = new RequestParams("smsSend.do");
                    params.put("cell", phone);
                    // Tag 0 routes the server's answer to the SMS branch of callback.
                    HttpRequestManager.sendRequestTask(getActivity(), params, 0, this);
                }
                break;
            // Switches the host LoginActivity back to its login view; the cast throws if the
            // fragment sits in any other activity.
            case R.id.action_login:
                ((LoginActivity)getActivity()).showLogin();
                break;
            case R.id.action_register:
                doRegister();
                break;
        }
    }

    /**
     * Checks the inputs in a fixed order (phone, password, confirmation, equality, then code) and
     * stops at the first problem with a toast, so one message shows per tap. The account is posted
     * only when every check passes.
     */
    private void doRegister() {
        String userName = mPhone.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Utils.showToast("请输入手机号码");
            return;
        }
        String password = mPassword.getText().toString();

        if (TextUtils.isEmpty(password)) {
            Utils.showToast("请输入密码");
            return;
        }
        String passwordAgain = mPasswordAgain.getText().toString();
        if (TextUtils.isEmpty(passwordAgain)) {
            Utils.showToast("请输入确认密码");
            return;
        }
        if (!password.equals(passwordAgain)) {
            Utils.showToast("两次密码输入不一致");
            return;
        }
        String phoneCode = mPhoneCode.getText().toString();
        if (TextUtils.isEmpty(phoneCode)) {
            Utils.showToast("请输入验证码");
            return;
        }
        // The code must be exactly four characters, so an entry such as 12345 is refused here
        // before any request is made.
        if (phoneCode.length() != 4) {
            Utils.showToast("验证码必须为4位");
            return;
        }
        RequestParams params = new RequestParams("userRegister.do");
        params.put("cell", userName);
        params.put("password", password);
        params.put("checkCode", phoneCode);
        // Tag 1 routes the server's answer to the registration branch of callback.
        HttpRequestManager.sendRequestTask(getActivity(), params, 1, this);
    }

    /**
     * Dispatches server answers by the tag that was given to sendRequestTask.
     */
    @Override
    public void callback(ResponseData data, int tag) {
        // Returns early when the fragment has no activity or the activity is closing, so toasts,
        // view updates and finish() are not run against a closed screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.callback(data, tag);
        switch (tag) {
            case 0:
                // On a failed send, the server's message is shown if present, or a generic error
                // string if it is empty, and the label becomes a retry prompt. The timer is not
                // started, so the button stays usable.
                if (data.isErrorCaught()) {
                    if (!TextUtils.isEmpty(data.getErrorMessage())) {
                        Utils.showToast(data.getErrorMessage());
                    } else {
                        Utils.showToast(R.string.error_server);
                    }
                    mObtainPhoneCode.setText("重新发送");
                } else {
                    Utils.showToast("验证码已发送，请注意查收！");
                    // Starting the timer sets isFinish to false, which blocks further sends until
                    // the two minutes run out or the timer is cancelled.
                    mTimeCounter.startCount();
                }
                break;
            case 1:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                }  else {
                    Utils.showToast("注册成功！");
                    // Reads userInfo.userId from the JSON body; the raw body is also saved whole
                    // under the userInfo key.
                    String userId = data.getJsonResult().optJSONObject("userInfo").optString("userId");
                    PreferenceUtils.saveString("userId", userId);
                    PreferenceUtils.saveString("userInfo", data.getResult());
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing the host removes the sign-up screen, so Back from MainActivity
                    // does not return to it.
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so its tick and finish callbacks no longer write to this fragment's
        // views after it is destroyed.
        if (mTimeCounter != null) {
            mTimeCounter.cancelCounter();
            mTimeCounter = null;
        }
    }

    //倒计时功能类
    private class TimeCounter extends CountDownTimer {
        /**
         * True while no countdown is running; onClick reads it to decide whether a new code may be
         * requested.
         */
        private boolean isFinish = true;

        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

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
            // Whole seconds left, by integer division; for example 65 400 ms shows 65. The text_c9
            // colour marks the button as waiting.
            mObtainPhoneCode.setText(millisUntilFinished / 1000 + "");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.text_c9));
        }

        @Override
        public void onFinish() {
            // Resetting the flag here lets the next tap send again, and the blue colour shows the
            // button is active once more.
            isFinish = true;
            mObtainPhoneCode.setText("重新发送");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.blue));
        }
    }
}
