/*
 * Runs the sign-in screen. Two tabs swap a login fragment and a register fragment inside one
 * container. The screen also offers WeChat sign-in through the Umeng share SDK, which runs as a
 * chain: a click starts doOauthVerify with mAuthListener, and that listener asks for profile data
 * through mPlatformInfoListener. The profile listener posts to weChatlogin.do with request code 4,
 * and callback handles code 4 by storing the user in preferences and opening MainActivity.
 * onActivityResult must pass results on to mShareAPI so the SDK can finish the chain. Manifest
 * permissions are requested on creation, and any denial closes the screen.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.fragment.LoginFragment;
import com.norronor.redpay.fragment.RegisterFragment;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;
import com.norronor.redpay.utils.permission.PermissionsManager;
import com.norronor.redpay.utils.permission.PermissionsResultAction;

import org.json.JSONObject;

import java.util.Map;

public class LoginActivity extends BaseActivity {

    private TextView mTabLogin;
    private TextView mTabRegister;

    private LoginFragment mLoginFragment;
    private RegisterFragment mRegisterFragment;

    private UMShareAPI mShareAPI;

    /**
     * First stage of WeChat sign-in. It runs when authorization returns and hands off to the
     * profile request in mPlatformInfoListener.
     */
    private UMAuthListener mAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.e("", "onComplete mAuthListener map keys = " + map.keySet());
            // Only WeChat results are checked for an openid. Results from any other platform go
            // straight on to the profile request.
            if (share_media == SHARE_MEDIA.WEIXIN) {
                String openid = map.get("openid");
                if (TextUtils.isEmpty(openid)) {
                    Utils.showToast("授权失败");
                    return;
                }
            }

            // mShareAPI is assigned in onCreate, so this relies on the authorization having been
            // started after onCreate, which the click handler guarantees.
            mShareAPI.getPlatformInfo(LoginActivity.this, share_media, mPlatformInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Utils.showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Utils.showToast("授权取消");
        }
    };

    /**
     * Second stage: it turns the platform profile map into a login request to the server.
     */
    private UMAuthListener mPlatformInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.e("", "onComplete mPlatformInfoListener map keys = " + map.keySet());


            String unionid = map.get("unionid");
            String city = map.get("city");
            String gender = map.get("gender");
            String province = map.get("province");
            String openid = map.get("openid");
            String country = map.get("country");
            String iconurl = map.get("iconurl");
            String name = map.get("name");

            // Only WeChat and QQ profiles lead to a request. For any other platform the chain ends
            // here with no toast and no request.
            if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.QQ) {
                if (TextUtils.isEmpty(unionid)) {
                    Utils.showToast("授权失败");
                    return;
                }

                // The unionid, not the openid, is sent under the openId key. An empty name, gender
                // or icon URL is replaced with a fixed placeholder string, so the server always
                // gets all four fields.
                RequestParams params = new RequestParams("weChatlogin.do");
                params.put("openId", unionid);
                params.put("userName", TextUtils.isEmpty(name) ? "未知" : name);
                params.put("sex", TextUtils.isEmpty(gender) ? "未知" : gender);
                params.put("headUrl", TextUtils.isEmpty(iconurl) ? "未知" : iconurl);
                startProgressDialog();
                // Request code 4 is what sends the reply to the case 4 branch of callback below.
                HttpRequestManager.sendRequestTask(LoginActivity.this, params,
                        4, LoginActivity.this);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Utils.showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Utils.showToast("授权取消");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mTabLogin = (TextView) findViewById(R.id.tab_login);
        mTabLogin.setOnClickListener(this);

        mTabRegister = (TextView) findViewById(R.id.tab_register);
        mTabRegister.setOnClickListener(this);

        findViewById(R.id.action_login_by_wx).setOnClickListener(this);

        mShareAPI = UMShareAPI.get(this);

        showLogin();

        requestPermission();

        hiddenActionbar();
    }

    /**
     * The login fragment is created and added only on the first call; later calls just show it
     * again. hiddenFragments runs first in the same transaction, so only one fragment is visible
     * once it commits.
     */
    public void showLogin() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hiddenFragments(transaction);
        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
            transaction.add(R.id.frame_container, mLoginFragment);
        }
        transaction.show(mLoginFragment);
        transaction.commit();

        tabSelected(mTabLogin, true);
        tabSelected(mTabRegister, false);
    }

    public void showRegister() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hiddenFragments(transaction);
        if (mRegisterFragment == null) {
            mRegisterFragment = new RegisterFragment();
            transaction.add(R.id.frame_container, mRegisterFragment);
        }
        transaction.show(mRegisterFragment);
        transaction.commit();

        tabSelected(mTabLogin, false);
        tabSelected(mTabRegister, true);
    }

    /**
     * The selected tab gets the large dimension and bold text, the other gets the middle size and
     * normal style. COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels.
     */
    private void tabSelected(TextView textView, boolean selected) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(selected ? R.dimen.text_font_large : R.dimen.text_font_middle));
        textView.setTypeface(Typeface.defaultFromStyle(selected ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * Null checks are needed because each fragment is created only the first time its tab is
     * shown.
     */
    private void hiddenFragments(FragmentTransaction transaction) {
        if (mLoginFragment != null) {
            transaction.hide(mLoginFragment);
        }

        if (mRegisterFragment != null) {
            transaction.hide(mRegisterFragment);
        }
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    private void requestPermission() {
        // Unlike MainActivity, denying any single permission calls finish, so this screen cannot
        // be used without every permission it asks for.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {}

            @Override
            public void onDenied(String permission) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tab_login:
                showLogin();
                break;
            case R.id.tab_register:
                showRegister();
                break;
            case R.id.action_login_by_wx:
                // The only entry point to the auth chain; the QQ branch in mPlatformInfoListener
                // is never started from this screen.
                mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, mAuthListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK receive the result of its authorization screen. The listeners above depend
        // on this to be called back.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void callback(ResponseData data, int what) {
        super.callback(data, what);
        switch (what) {
            case 4:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    Utils.showToast("登录成功！");
                    JSONObject result = data.getJsonResult();
                    // The server reply must contain a userInfo object; its userId is stored on its
                    // own, and the whole raw reply text is stored under userInfo.
                    String userId = result.optJSONObject("userInfo").optString("userId");
                    PreferenceUtils.saveString("userId", userId);
                    PreferenceUtils.saveString("userInfo", data.getResult());
                    startActivity(new Intent(this, MainActivity.class));
                    // Finishing here takes the login screen off the back stack, so pressing back
                    // in MainActivity does not return to it.
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
