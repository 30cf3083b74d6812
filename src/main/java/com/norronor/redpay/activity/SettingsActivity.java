/*
 * Settings screen for the logged-in user: profile details, head image, push toggle, cache size,
 * links to the phone, password and pay password screens, and logout. onCreate requests system
 * config to build the OSS client. Each onResume refreshes the cache size, reloads the user through
 * users.do and reads the push preference. A head image change runs as a chain: pick a photo,
 * upload it on a worker thread, send the object key to modifyUserInfo.do from mHandler, then fetch
 * users.do again, whose response is saved and rebound. callback routes replies by tag: 0 user
 * data, 1 config, 2 profile update.
 */
package com.norronor.redpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.bean.ConfigData;
import com.norronor.redpay.bean.UserData;
import com.norronor.redpay.utils.FileUtils;
import com.norronor.redpay.utils.ImageLoaderUtil;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;

import java.io.File;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

    private TextView mNickName, mUserName, mCacheText;
    private ImageView mUserPhoto, mPushSwitch, mSoundSwitch, mShakeSwitch;

    /**
     * Null until the config response arrives; both the photo tap and the upload check it.
     */
    private OSS mOSS;
    private ConfigData mConfigData;

    /**
     * Object key of the last uploaded head image, written by the upload thread before it posts
     * message 1000 and read by mHandler to build the update request.
     */
    private String mUserPhotoUrl;

    // 1000: photo uploaded, save it as the new head image; 2000: upload failed
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1000 runs on the main thread and starts the profile update as tag 2; on
            // success callback reloads the user.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    RequestParams params = new RequestParams("modifyUserInfo.do");
                    params.put("headUrl", mUserPhotoUrl);
                    HttpRequestManager.sendRequestTask(SettingsActivity.this, params, 2, SettingsActivity.this);
                    break;
                case 2000:
                    Utils.showToast("图片获取失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mUserPhoto = (ImageView) findViewById(R.id.user_photo);
        findViewById(R.id.action_photo).setOnClickListener(this);

        mUserName = (TextView) findViewById(R.id.user_name);
        findViewById(R.id.action_name).setOnClickListener(this);

        mNickName = (TextView) findViewById(R.id.nick_name);
        findViewById(R.id.action_nick).setOnClickListener(this);

        findViewById(R.id.action_push).setOnClickListener(this);
        mPushSwitch = (ImageView) findViewById(R.id.push_switch);

        findViewById(R.id.action_sound).setOnClickListener(this);
        mSoundSwitch = (ImageView) findViewById(R.id.sound_switch);

        findViewById(R.id.action_shake).setOnClickListener(this);
        mShakeSwitch = (ImageView) findViewById(R.id.shake_switch);

        findViewById(R.id.action_phone_bind).setOnClickListener(this);
        findViewById(R.id.action_pay_password).setOnClickListener(this);
        findViewById(R.id.action_password_modify).setOnClickListener(this);

        findViewById(R.id.action_cache).setOnClickListener(this);
        mCacheText = (TextView) findViewById(R.id.cache_text);

        findViewById(R.id.action_about).setOnClickListener(this);
        findViewById(R.id.action_logout).setOnClickListener(this);

        netWorkRequest();
    }

    private void bindUserData() {
        // Reads the user held by ShopApplication, so it runs only after a users.do response has
        // been saved in callback.
        UserData userData = ShopApplication.getInstance().getUserData();
        // The phone-bind row is visible only while the user has no phone number in cell.
        findViewById(R.id.action_phone_bind).setVisibility(Utils.empty(userData.cell) ? View.VISIBLE : View.GONE);
        ImageLoaderUtil.displayImage(userData.headUrl, mUserPhoto, R.drawable.img_good_default);
        mUserName.setText(userData.userName);
        mNickName.setText(userData.autograph);
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        // Only config is requested here; user data is loaded in onResume, so it refreshes each
        // time the screen comes back.
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        super.callback(data, tag);
        switch (tag) {
            case 0:
                if (!data.isErrorCaught()) {
                    // The raw response is saved under the userInfo preference before bindUserData
                    // runs.
                    PreferenceUtils.saveString("userInfo", data.getResult());
                    bindUserData();
                }
                break;
            case 1:
                if (!data.isErrorCaught()) {
                    initOSS(data.getJsonResult());
                }
                break;
            case 2:
                if (!data.isErrorCaught()) {
                    Utils.showToast("头像修改成功");
                    // After a successful head update the user is fetched again as tag 0, which
                    // saves and rebinds the new headUrl.
                    RequestParams params = new RequestParams("users.do");
                    HttpRequestManager.sendRequestTask(this, params, 0, this);
                }
                break;
        }
    }

    private void initOSS(JSONObject jsonResult) {
        // STS credentials come from the config's key id, secret and security token, and the client
        // targets the configured endpoint.
        mConfigData = new ConfigData(jsonResult);
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(mConfigData.accessKeyId,
                mConfigData.accessKeySecret, mConfigData.securityToken);
        mOSS = new OSSClient(getApplicationContext(), mConfigData.oss_endPoint, credentialProvider);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_phone_bind:
                startActivity(new Intent(this, ModifyPhoneActivity.class));
                break;
            case R.id.action_password_modify:
                // Changing the password needs a bound phone: with no cell the phone screen opens
                // first, otherwise the forget-password flow.
                UserData userData = ShopApplication.getInstance().getUserData();
                if (Utils.empty(userData.cell)) {
                    startActivity(new Intent(this, ModifyPhoneActivity.class));
                } else {
                    startActivity(new Intent(this, ForgetPasswordActivity.class));
                }
                break;
            case R.id.action_photo:
                if (mOSS == null) {
                    Utils.showToast("图片服务器地址获取失败");
                } else {
                    startActivityForResult(new Intent(this, PhotoPickActivity.class), 100);
                }
                break;
            case R.id.action_name:
                // One editor serves both name and signature; type selects the field and content
                // carries the current text.
                Intent nameIntent = new Intent(this, NickNameEditActivity.class);
                nameIntent.putExtra("type", NickNameEditActivity.TYPE_NAME);
                nameIntent.putExtra("content", mUserName.getText().toString());
                startActivity(nameIntent);
                break;
            case R.id.action_nick:
                Intent nickIntent = new Intent(this, NickNameEditActivity.class);
                nickIntent.putExtra("type", NickNameEditActivity.TYPE_SIGNATURE);
                nickIntent.putExtra("content", mNickName.getText().toString());
                startActivity(nickIntent);
                break;
            case R.id.action_push:
                setPush();
                break;
            case R.id.action_pay_password:
                // Same phone check as the password row: no cell sends the user to the phone screen
                // before the pay password screen.
                UserData payUserData = ShopApplication.getInstance().getUserData();
                if (Utils.empty(payUserData.cell)) {
                    startActivity(new Intent(this, ModifyPhoneActivity.class));
                } else {
                    startActivity(new Intent(this, ModifyPayPasswordActivity.class));
                }
                break;
            case R.id.action_cache:
                clearCache();
                break;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.action_logout:
                ShopApplication.getInstance().logout();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on each return to the screen, so changes made in the name, signature or
        // phone screens appear here.
        refreshCacheSize();

        RequestParams params = new RequestParams("users.do");
        HttpRequestManager.sendRequestTask(this, params, 0, this);

        // Push counts as on when the preference was never written.
        mPushSwitch.setSelected(PreferenceUtils.getBoolean("receive_push_message", true));
    }

    private void refreshCacheSize() {
        // The size string is wrapped in full-width parentheses, so a string S appears as （S）.
        String fileSizeStr = FileUtils.getTotalCacheSize(this);
        mCacheText.setText("（" + fileSizeStr + "）");
    }

    private void clearCache() {
        // The worker thread is skipped when the label is already empty, as it is right after a
        // clear until the next onResume; the toast and the empty label follow either way without
        // waiting for the thread.
        if (!TextUtils.isEmpty(mCacheText.getText())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Clearing runs off the main thread because the disk cache involves file work.
                    ImageLoaderUtil.getImageLoader().clearMemoryCache();
                    FileUtils.clearAllCache(SettingsActivity.this);
                }
            }).start();
        }
        Utils.showToast("清除缓存成功");
        mCacheText.setText("");
    }

    private void setPush() {
        // Flips the stored flag: when on, push is stopped; when off, JPush is initialised and
        // resumed. Either way the switch then shows the inverse of the value read.
        boolean isPush = PreferenceUtils.getBoolean("receive_push_message", true);
        if (isPush) {
            JPushInterface.stopPush(this);
            PreferenceUtils.saveBoolean("receive_push_message", false);
        } else {
            JPushInterface.init(this);
            JPushInterface.resumePush(this);
            PreferenceUtils.saveBoolean("receive_push_message", true);
        }
        mPushSwitch.setSelected(!isPush);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Only request code 100 exists here; PhotoPickActivity returns the chosen File
                    // under imageResult.
                    File photoFile = (File) data.getSerializableExtra("imageResult");
                    if (mOSS != null) {
                        pushPhotoImage(photoFile, requestCode);
                    }
                    break;
            }
        }
    }

    private void pushPhotoImage(final File photoFile, final int tag) {
        // Uploads on a worker thread because putObject blocks; success posts message 1000 so
        // mHandler can send the key to the server, and a null result or either SDK exception posts
        // 2000.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the file name goes under a fixed prefix; for example me.png becomes
                    // image/freebuy/me.png.
                    String objectKey = "image/freebuy/" + photoFile.getName();
                    PutObjectRequest put = new PutObjectRequest(mConfigData.oss_bucketName, objectKey,
                            photoFile.getAbsolutePath());
                    PutObjectResult result = mOSS.putObject(put);
                    if (result != null) {
                        switch (tag) {
                            case 100:
                                // The key is stored before message 1000 is posted, because the
                                // handler reads it to build the update request.
                                mUserPhotoUrl = objectKey;
                                Message message1 = mHandler.obtainMessage(1000);
                                message1.obj = photoFile.getPath();
                                mHandler.sendMessage(message1);
                                break;
                        }
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(2000));
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(2000));
                } catch (ServiceException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(2000));
                }
            }
        }).start();
    }
}
