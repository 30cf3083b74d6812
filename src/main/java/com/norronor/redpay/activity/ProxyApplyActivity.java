/*
 * Collects an agent application (name, phone, address and the front and back ID card images) and
 * submits it with a level read from the launching intent, defaulting to 3. On creation it makes
 * two requests. One fetches system config, from which initOSS builds the OSS client. The other
 * checks for a recent enrollment at the same level and closes the screen if one exists. Image taps
 * open PhotoPickActivity only once the client exists; the picked file is uploaded on a worker
 * thread, its object key is stored in mImageUrl1 or mImageUrl2, and mHandler shows the preview on
 * the main thread.
 */
package com.norronor.redpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.bean.ConfigData;
import com.norronor.redpay.utils.Utils;

import java.io.File;

import org.json.JSONObject;

public class ProxyApplyActivity extends BaseActivity {

    private EditText mName, mPhone, mAddress;
    private ImageView mImage1, mImage2;

    /**
     * Object keys of the uploaded front and back images; null until an upload succeeds, and
     * doSubmit refuses to send while either is empty.
     */
    private String mImageUrl1;
    private String mImageUrl2;

    /**
     * Built by initOSS from the config response and null until then, which blocks picking in
     * onClick and uploading in onActivityResult.
     */
    private OSS mOSS;
    private ConfigData mConfigData;

    /**
     * Sent with both the enrollment check and the submission; 4 picks the first title in onCreate,
     * any other value the second.
     */
    private int mLevel;

    // 1000/1001: upload of front/back ID image done, 2000: upload failed
    private Handler mHandler = new Handler() {
        // Runs on the main thread, where the handler was created, so the image views may be
        // touched; msg.obj carries the local file path, which is decoded again for the preview.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    Utils.showToast("图片获取成功");
                    mImage1.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                case 1001:
                    Utils.showToast("图片获取成功");
                    mImage2.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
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
        setContentView(R.layout.activity_proxy_apply);
        mName = (EditText) findViewById(R.id.name);
        mPhone = (EditText) findViewById(R.id.phone);
        mAddress = (EditText) findViewById(R.id.address);

        mImage1 = (ImageView) findViewById(R.id.image_1);
        mImage1.setOnClickListener(this);
        mImage2 = (ImageView) findViewById(R.id.image_2);
        mImage2.setOnClickListener(this);
        findViewById(R.id.action_submit).setOnClickListener(this);

        // A missing extra falls back to 3, which takes the else branch below just like any value
        // other than 4.
        mLevel = getIntent().getIntExtra("level", 3);
        if (mLevel == 4) {
            setTitle("市级代理申请");
        } else {
            setTitle("县级代理申请");
        }
        // Called after mLevel is set, because the enrollment check sends it.
        netWorkRequest();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_submit:
                doSubmit();
                break;
            case R.id.image_1:
                // The upload needs mOSS, so picking is refused until the config response has built
                // it.
                if (mOSS == null) {
                    Utils.showToast("图片服务器地址获取失败");
                } else {
                    // Request codes 100 and 101 mark the front and back slot; onActivityResult
                    // passes them on unchanged as the upload tag.
                    startActivityForResult(new Intent(this, PhotoPickActivity.class), 100);
                }
                break;
            case R.id.image_2:
                if (mOSS == null) {
                    Utils.showToast("图片服务器地址获取失败");
                } else {
                    startActivityForResult(new Intent(this, PhotoPickActivity.class), 101);
                }
                break;
        }
    }

    /**
     * Checks fields in screen order and returns at the first empty one with a toast, so each tap
     * reports one problem; the image checks use the stored object keys, not the previews.
     */
    private void doSubmit() {
        String name = mName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Utils.showToast("姓名不能为空");
            return;
        }

        String phone = mPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast("电话号码不能为空");
            return;
        }

        String address = mAddress.getText().toString();
        if (TextUtils.isEmpty(address)) {
            Utils.showToast("地址所在地区不能为空");
            return;
        }

        if (TextUtils.isEmpty(mImageUrl1)) {
            Utils.showToast("请上传身份证正面");
            return;
        }

        if (TextUtils.isEmpty(mImageUrl2)) {
            Utils.showToast("请上传身份证反面");
            return;
        }

        // The phone number goes under the key cell; the outcome is handled in callback as tag 1,
        // which closes the screen on success.
        RequestParams params = new RequestParams("addAgentEnroll.do");
        params.put("level", String.valueOf(mLevel));
        params.put("name", name);
        params.put("cell", phone);
        params.put("address", address);
        params.put("idCardImage1", mImageUrl1);
        params.put("idCardImage2", mImageUrl2);
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    @Override
    protected void netWorkRequest() {
        // Two separate requests, told apart in callback by tag: 0 for config, 2 for an existing
        // enrollment.
        super.netWorkRequest();
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        HttpRequestManager.sendRequestTask(this, params, 0, this);

        RequestParams enrollParams = new RequestParams("selectLatelyAgentEnroll.do");
        enrollParams.put("level", String.valueOf(mLevel));
        HttpRequestManager.sendRequestTask(this, enrollParams, 2, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        super.callback(data, tag);
        switch (tag) {
            case 0:
                // A failed config request is silent; mOSS stays null and image taps show a toast
                // instead.
                if (!data.isErrorCaught()) {
                    initOSS(data.getJsonResult());
                }
                break;
            case 1:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    Utils.showToast("代理申请提交成功");
                    finish();
                }
                break;
            case 2:
                if (!data.isErrorCaught()) {
                    // A non-null agentEnroll object means an application at this level already
                    // exists, so a pending notice is shown and the screen closes; without it the
                    // form stays open.
                    JSONObject jsonObject = data.getJsonResult().optJSONObject("agentEnroll");
                    if (jsonObject != null) {
                        Utils.showToast("您申请的代理正在处理中，请稍候");
                        finish();
                    }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; both request codes share one branch and the code becomes
        // the upload tag.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 101:
                    // PhotoPickActivity returns the chosen File as a serializable extra named
                    // imageResult.
                    File photoFile = (File) data.getSerializableExtra("imageResult");
                    if (mOSS != null) {
                        pushPhotoImage(photoFile, requestCode);
                    }
                    break;
            }
        }
    }

    /**
     * Uploads on a worker thread because putObject blocks; every outcome is posted to mHandler,
     * since views may only change on the main thread.
     */
    private void pushPhotoImage(final File photoFile, final int tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the file name goes under a fixed prefix; for example front.jpg becomes
                    // image/freebuy/front.jpg.
                    String objectKey = "image/freebuy/" + photoFile.getName();
                    PutObjectRequest put = new PutObjectRequest(mConfigData.oss_bucketName, objectKey,
                            photoFile.getAbsolutePath());
                    PutObjectResult result = mOSS.putObject(put);
                    // A null result counts as failure (message 2000), just like either SDK
                    // exception below.
                    if (result != null) {
                        switch (tag) {
                            case 100:
                                // The key is stored before the preview message is posted, so
                                // doSubmit can use it at once.
                                mImageUrl1 = objectKey;
                                Message message1 = mHandler.obtainMessage(1000);
                                message1.obj = photoFile.getPath();
                                mHandler.sendMessage(message1);
                                break;
                            case 101:
                                mImageUrl2 = objectKey;
                                Message message2 = mHandler.obtainMessage(1001);
                                message2.obj = photoFile.getPath();
                                mHandler.sendMessage(message2);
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
