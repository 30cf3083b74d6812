/*
 * Phone login screen that signs a user in with either a password or a four-character SMS code.
 * Taps route through onClick: the mode switch flips mLoginModel and bindLoginModel swaps which
 * fields show, the code button posts smsSend.do, and the login button validates input in doLogin
 * before posting userLogin.do. Both replies come back through callback and are told apart by tag
 * 0x00 and 0x01. A successful code send starts TimeCounter, whose isFinish flag blocks further
 * sends until the 120-second countdown ends. A successful login saves the user data to preferences
 * and replaces the host activity with MainActivity.
 */
package com.norronor.redpay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.activity.ForgetPasswordActivity;
import com.norronor.redpay.activity.LoginActivity;
import com.norronor.redpay.activity.MainActivity;
import com.norronor.redpay.base.BaseFragment;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;

import org.json.JSONObject;

/**
 * 登录fragment
 */

public class LoginFragment extends BaseFragment {

    /**
     * The two values mLoginModel can take; bindLoginModel, onClick and doLogin only compare it
     * against these.
     */
    public static final int LOGIN_PASSWORD = 0X0c;         //密码登录
    public static final int LOGIN_PHONE_CODE = 0X0d;        //验证码登录

    private EditText mPhone;
    private View mPasswordContainer, mPhoneCodeContainer;
    private EditText mPassword;
    private ImageView mPasswordLook;
    private EditText mPhoneCode;
    private TextView mObtainPhoneCode;
    private TextView mLoginPhoneCode, mLoginPassword;

    /**
     * Starts in password mode; bindLoginModel must run after every change so the visible fields
     * match the mode that doLogin validates.
     */
    private int mLoginModel = LOGIN_PASSWORD;
    private TimeCounter mTimeCounter;
    /**
     * True while the password is shown as plain text; starts false, so the password starts masked.
     */
    private boolean isPasswordNormal = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);
        mPhone = (EditText) view.findViewById(R.id.phone);
        mPasswordContainer = view.findViewById(R.id.password_container);
        mPassword = (EditText) view.findViewById(R.id.password);
        mPasswordLook = (ImageView) view.findViewById(R.id.password_look);
        mPasswordLook.setOnClickListener(this);
        mPhoneCodeContainer = view.findViewById(R.id.phone_code_container);
        mPhoneCode = (EditText) view.findViewById(R.id.phone_code);
        mObtainPhoneCode = (TextView) view.findViewById(R.id.action_obtain_phone_code);
        mLoginPhoneCode = (TextView) view.findViewById(R.id.tv_login_phone_code);
        mLoginPassword = (TextView) view.findViewById(R.id.tv_login_password);
        view.findViewById(R.id.action_login).setOnClickListener(this);
        view.findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);
        view.findViewById(R.id.action_login_model).setOnClickListener(this);
        view.findViewById(R.id.action_forget_password).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindLoginModel();
        // 120 * 1000 ms with 1000 ms ticks gives a two-minute cooldown updated once a second. It
        // is created here, after onCreateView has found the views, because onTick and onFinish
        // write to mObtainPhoneCode.
        mTimeCounter = new TimeCounter(120 * 1000, 1000);
        mObtainPhoneCode.setText("发送验证码");
    }

    /**
     * Each mode shows one input block and one switch label: password mode shows the password
     * container and mLoginPhoneCode, code mode shows the code container and mLoginPassword.
     */
    private void bindLoginModel() {
        mPasswordContainer.setVisibility(mLoginModel == LOGIN_PHONE_CODE ? View.GONE : View.VISIBLE);
        mPhoneCodeContainer.setVisibility(mLoginModel == LOGIN_PHONE_CODE ? View.VISIBLE : View.GONE);
        mLoginPhoneCode.setVisibility(mLoginModel == LOGIN_PHONE_CODE ? View.GONE : View.VISIBLE);
        mLoginPassword.setVisibility(mLoginModel == LOGIN_PHONE_CODE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_login:
                doLogin();
                break;
            case R.id.action_login_model:
                // Two-way toggle; text typed into the field that gets hidden is kept, but doLogin
                // reads only the field for the current mode.
                if (mLoginModel == LOGIN_PHONE_CODE) {
                    mLoginModel = LOGIN_PASSWORD;
                } else {
                    mLoginModel = LOGIN_PHONE_CODE;
                }
                bindLoginModel();
                break;
            case R.id.action_register:
                ((LoginActivity) getActivity()).showRegister();
                break;
            case R.id.password_look:
                // Each tap swaps the icon and the input type together, then flips the flag, so the
                // next tap takes the other branch.
                if (isPasswordNormal){
                    mPasswordLook.setImageResource(R.drawable.icon_password_unlook);
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }else {
                    mPasswordLook.setImageResource(R.drawable.icon_password_look);
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                isPasswordNormal = !isPasswordNormal;
                break;
            case R.id.action_obtain_phone_code:
                // Taps during a running countdown are ignored without a message; isFinish is false
                // only from startCount until onFinish or cancelCounter.
                if (mTimeCounter.isFinish) {
                    String phone = mPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        Utils.showToast("请输入手机号");
                        return;
                    }
                    // The button reads this until callback sets the resend text on failure or the
                    // countdown takes over the text on success.
                    mObtainPhoneCode.setText("发送中");
                    RequestParams params = new RequestParams("smsSend.do");
                    params.put("cell", phone);
                    // Tag 0x00 sends the reply to the SMS branch of callback.
                    HttpRequestManager.sendRequestTask(getActivity(), params, 0x00, this);
                }
                break;
            case R.id.action_forget_password:
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
                break;
        }
    }

    /**
     * 登录请求
     */
    private void doLogin() {
        // Checks run phone first, then the credential for the current mode, and stop at the first
        // failure with a toast, so no request and no progress dialog start on bad input.
        String userName = mPhone.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Utils.showToast("请输入手机号码");
            return;
        }

        if (mLoginModel == LOGIN_PASSWORD) {
            String password = mPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Utils.showToast("请输入密码");
                return;
            }
        } else {
            String phoneCode = mPhoneCode.getText().toString();
            if (TextUtils.isEmpty(phoneCode)) {
                Utils.showToast("请输入验证码");
                return;
            }
            // Exact length check: "123" and "12345" are both rejected; the characters are not
            // checked to be digits.
            if (phoneCode.length() != 4) {
                Utils.showToast("验证码必须为4位");
                return;
            }
        }
        // The dialog starts only once validation has passed; tag 0x01 below sends the reply to the
        // login branch of callback.
        startProgressDialog();
        RequestParams params = new RequestParams("userLogin.do");
        params.put("cell", userName);
        // Only one credential is sent, chosen by the same mode test as the validation above.
        if (mLoginModel == LOGIN_PASSWORD) {
            params.put("loginPwd", mPassword.getText().toString());
        } else {
            params.put("checkCode", mPhoneCode.getText().toString());
        }
        HttpRequestManager.sendRequestTask(getActivity(), params, 0x01, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        // Replies that arrive after the host activity is gone or finishing are dropped before any
        // handling, the base class's included, since the branches below use the activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.callback(data, tag);
        switch (tag) {
            case 0x00:
                if (data.isErrorCaught()) {
                    // The server's message is preferred; otherwise a generic server-error string
                    // is shown.
                    if (!TextUtils.isEmpty(data.getErrorMessage())) {
                        Utils.showToast(data.getErrorMessage());
                    } else {
                        Utils.showToast(R.string.error_server);
                    }
                    // The countdown is not started on failure, so isFinish stays true and the user
                    // can tap again right away.
                    mObtainPhoneCode.setText("重新发送");
                } else {
                    Utils.showToast("验证码已发送，请注意查收！");
                    mTimeCounter.startCount();
                }
                break;
            case 0x01:
                if (data.isErrorCaught()) {
                    if (!TextUtils.isEmpty(data.getErrorMessage())) {
                        Utils.showToast(data.getErrorMessage());
                    } else {
                        // With no message, result code -1 is reported as wrong credentials; any
                        // other code falls back to the generic error.
                        if (data.getResultCode() == -1){
                            Utils.showToast("用户名或密码不正确，登录失败，请重试！");
                        }else {
                            Utils.showToast(R.string.error_server);
                        }

                    }
                } else {
                    Utils.showToast("登录成功！");
                    JSONObject jsonObject = data.getJsonResult();
                    JSONObject userInfo = jsonObject.optJSONObject("userInfo");
                    String userId = userInfo.optString("userId");
                    // userId comes from the nested userInfo object, while the whole raw result
                    // string is stored under "userInfo".
                    PreferenceUtils.saveString("userId", userId);
                    PreferenceUtils.saveString("userInfo", data.getResult());
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing the host keeps back navigation from returning to the login screen.
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so onTick and onFinish stop writing to the views and resources of
        // a destroyed fragment; the null check covers destruction before onActivityCreated.
        if (null != mTimeCounter) {
            mTimeCounter.cancelCounter();
            mTimeCounter = null;
        }
    }

    /**
     * CountDownTimer that also records whether a countdown is running, which onClick reads to gate
     * SMS sends.
     */
    private class TimeCounter extends CountDownTimer {

        private boolean isFinish;

        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            isFinish = true;
        }

        public void startCount() {
            // The flag clears right after start(), so the send button is locked from this point.
            start();
            isFinish = false;
        }

        public void cancelCounter() {
            cancel();
            isFinish = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated by integer division: 45500 ms shows 45.
            mObtainPhoneCode.setText((millisUntilFinished / 1000) + "");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.text_c9));
        }

        @Override
        public void onFinish() {
            // Re-enables sending and restores the button's resend text and blue colour.
            isFinish = true;
            mObtainPhoneCode.setText("重新发送");
            mObtainPhoneCode.setTextColor(getResources().getColor(R.color.blue));
        }
    }
}
