/*
 * A shop enrollment form that needs the server's system config before it can take any photos.
 * Startup sends config request task 0, and its success builds an OSS client from temporary STS
 * credentials. Each of five image slots opens the photo picker with its own request code, 100 to
 * 104. The picked file is uploaded on a worker thread, its object key is stored in the matching
 * field, and a Handler message with code request code + 900 (100 gives 1000) shows the local file
 * in that slot on the main thread. Submit checks all four texts and five keys, then sends task 1.
 */
package com.norronor.redpay.activity;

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

public class ShopApplyActivity extends BaseActivity {

    /**
     * The four text inputs are read only by doSubmit, and each must be non-empty before anything
     * is sent.
     */
    private EditText mName;
    private EditText mPhone;
    private EditText mAddress;
    private EditText mShopTime;
    /**
     * Each image slot opens the picker with its own request code, and that code later picks which
     * key field and which Handler message the upload uses.
     */
    private ImageView mImageLicense;
    private ImageView mImageShop;
    private ImageView mImageGood1;
    private ImageView mImageGood2;
    private ImageView mImageGood3;

    /**
     * Parsed from the task 0 response in initOSS, it supplies the bucket name used by every
     * upload.
     */
    private ConfigData mConfigData;
    /**
     * This stays null until the config request succeeds, and while it is null the image taps only
     * show a toast and picked results are not uploaded.
     */
    private OSS mOSS;

    /**
     * These hold object keys of uploaded images, not full URLs. They are set on the upload thread,
     * and each must be non-empty before doSubmit will send.
     */
    private String mLicenseUrl;
    private String mShopUrl;
    private String mGoodUrl1;
    private String mGoodUrl2;
    private String mGoodUrl3;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the ImageView updates that the upload thread asks for run there. For
     * codes 1000 to 1004, msg.obj is the local file path.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    Utils.showToast("图片获取成功");
                    // The full local file is decoded and shown, not the uploaded copy.
                    mImageLicense.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                case 1001:
                    Utils.showToast("图片获取成功");
                    mImageShop.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                case 1002:
                    Utils.showToast("图片获取成功");
                    mImageGood1.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                case 1003:
                    Utils.showToast("图片获取成功");
                    mImageGood2.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                case 1004:
                    Utils.showToast("图片获取成功");
                    mImageGood3.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;

                // Code 2000 covers a failed upload for any slot, carries no path and leaves every
                // view unchanged.
                case 2000:
                    Utils.showToast("图片获取失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_apply);

        mName = (EditText) findViewById(R.id.name);
        mPhone = (EditText) findViewById(R.id.phone);
        mAddress = (EditText) findViewById(R.id.address);
        mShopTime = (EditText) findViewById(R.id.shop_time);

        mImageLicense = (ImageView) findViewById(R.id.image_license);
        // The activity itself is the listener, so every tap goes through onClick below.
        mImageLicense.setOnClickListener(this);
        mImageShop = (ImageView) findViewById(R.id.image_shop);
        mImageShop.setOnClickListener(this);
        mImageGood1 = (ImageView) findViewById(R.id.image_good_1);
        mImageGood1.setOnClickListener(this);
        mImageGood2 = (ImageView) findViewById(R.id.image_good_2);
        mImageGood2.setOnClickListener(this);
        mImageGood3 = (ImageView) findViewById(R.id.image_good_3);
        mImageGood3.setOnClickListener(this);
        findViewById(R.id.action_submit).setOnClickListener(this);

        // The config fetch starts at once so the OSS client is likely ready before the user taps
        // an image.
        netWorkRequest();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_submit:
                doSubmit();
                break;
            case R.id.image_license:
                // The same mOSS check repeats for each slot, and only the request code passed to
                // the picker differs.
                if (mOSS == null) {
                    Utils.showToast("图片服务器地址获取失败");
                } else {
                    // Request code 100 marks the license slot, and onActivityResult passes it on
                    // to pushPhotoImage as the tag.
                    startActivityForResult(new Intent(ShopApplyActivity.this, PhotoPickActivity.class), 100);
                }
                break;
            case R.id.image_shop:
                if (mOSS == null) {
                    Utils.showToast("图片服务器地址获取失败");
                } else {
                    startActivityForResult(new Intent(ShopApplyActivity.this, PhotoPickActivity.class), 101);
                }
                break;
            case R.id.image_good_1:
                if (mOSS == null) {
                    Utils.showToast("图片服务器地址获取失败");
                } else {
                    startActivityForResult(new Intent(ShopApplyActivity.this, PhotoPickActivity.class), 102);
                }
                break;
            case R.id.image_good_2:
                if (mOSS == null) {
                    Utils.showToast("图片服务器地址获取失败");
                } else {
                    startActivityForResult(new Intent(ShopApplyActivity.this, PhotoPickActivity.class), 103);
                }
                break;
            case R.id.image_good_3:
                if (mOSS == null) {
                    Utils.showToast("图片服务器地址获取失败");
                } else {
                    startActivityForResult(new Intent(ShopApplyActivity.this, PhotoPickActivity.class), 104);
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows. For
     * example, a filled name with an empty phone gives the phone toast and sends nothing.
     */
    private void doSubmit() {
        String name = mName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Utils.showToast("门店名称不能为空");
            return;
        }
        String phone = mPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast("联系电话不能为空");
            return;
        }
        String address = mAddress.getText().toString();
        if (TextUtils.isEmpty(address)) {
            Utils.showToast("地址不能为空");
            return;
        }
        String shopTime = mShopTime.getText().toString();
        if (TextUtils.isEmpty(shopTime)) {
            Utils.showToast("营业时间不能为空");
            return;
        }
        // The image checks only see keys set after an upload succeeds, so a photo that failed or
        // is still uploading counts as missing.
        if (TextUtils.isEmpty(mLicenseUrl)) {
            Utils.showToast("请上传营业执照");
            return;
        }
        if (TextUtils.isEmpty(mShopUrl)) {
            Utils.showToast("请上传门头图片");
            return;
        }
        if (TextUtils.isEmpty(mGoodUrl1)) {
            Utils.showToast("请上传第一张产品图片");
            return;
        }
        if (TextUtils.isEmpty(mGoodUrl2)) {
            Utils.showToast("请上传第二张产品图片");
            return;
        }
        if (TextUtils.isEmpty(mGoodUrl3)) {
            Utils.showToast("请上传第三张产品图片");
            return;
        }

        // Form fields map to server names as follows: phone goes to cell, shop time to
        // businessDate and the shop-front photo to doorwayUrl.
        RequestParams params = new RequestParams("addShopEnroll.do");
        params.put("name", name);
        params.put("cell", phone);
        params.put("address", address);
        params.put("businessDate", shopTime);
        params.put("licenseUrl", mLicenseUrl);
        params.put("doorwayUrl", mShopUrl);
        params.put("shopImgUrl1", mGoodUrl1);
        params.put("shopImgUrl2", mGoodUrl2);
        params.put("shopImgUrl3", mGoodUrl3);
        // Task id 1 lets callback tell the submit response apart from the config response.
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        // Task id 0 marks the config request in callback.
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int taskId) {
        super.callback(data, taskId);
        switch (taskId) {
            case 0:
                // On error, initOSS is skipped and mOSS stays null, so every image tap shows the
                // failure toast.
                if (!data.isErrorCaught()) {
                    initOSS(data.getJsonResult());
                }
                break;
            case 1:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    // On success it opens the result screen without a status extra and finishes,
                    // so Back does not return to the filled form.
                    startActivity(new Intent(ShopApplyActivity.this, ApplyResultActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * It builds ConfigData from the response, wraps its three credential values in an STS provider
     * and binds a client to the configured endpoint with the application context. A later call
     * replaces the earlier client.
     */
    private void initOSS(JSONObject jsonObject) {
        mConfigData = new ConfigData(jsonObject);

        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(mConfigData.accessKeyId, mConfigData.accessKeySecret, mConfigData.securityToken);
        mOSS = new OSSClient(getApplicationContext(), mConfigData.oss_endPoint, credentialProvider);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, and that slot keeps any key it already had.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                    // The picker returns the chosen File as the serializable extra "imageResult".
                    File photoFile = (File) data.getSerializableExtra("imageResult");
                    if (mOSS != null) {
                        pushPhotoImage(photoFile, requestCode);
                    }
                    break;
            }
        }
    }

    /**
     * The blocking putObject call runs on a new thread for each pick, and tag is the request code
     * from 100 to 104. Key fields are written on that thread, and views change only through
     * mHandler.
     */
    private void pushPhotoImage(final File photoFile, final int tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key uses only the file's name under a fixed prefix, and this same key
                    // string is what the form later submits.
                    String objectKey = "image/freebuy/" + photoFile.getName();
                    PutObjectRequest put = new PutObjectRequest(mConfigData.oss_bucketName, objectKey, photoFile.getAbsolutePath());
                    PutObjectResult result = mOSS.putObject(put);
                    // A non-null result is taken as success. A null result, a ClientException or a
                    // ServiceException all send 2000 and leave the slot's key unchanged.
                    if (result != null) {
                        switch (tag) {
                            case 100:
                                // The key is stored before the message is sent, so by the time the
                                // preview shows, doSubmit will accept this slot.
                                mLicenseUrl = objectKey;
                                Message message1 = mHandler.obtainMessage(1000);
                                message1.obj = photoFile.getPath();
                                mHandler.sendMessage(message1);
                                break;
                            case 101:
                                mShopUrl = objectKey;
                                Message message2 = mHandler.obtainMessage(1001);
                                message2.obj = photoFile.getPath();
                                mHandler.sendMessage(message2);
                                break;
                            case 102:
                                mGoodUrl1 = objectKey;
                                Message message3 = mHandler.obtainMessage(1002);
                                message3.obj = photoFile.getPath();
                                mHandler.sendMessage(message3);
                                break;
                            case 103:
                                mGoodUrl2 = objectKey;
                                Message message4 = mHandler.obtainMessage(1003);
                                message4.obj = photoFile.getPath();
                                mHandler.sendMessage(message4);
                                break;
                            case 104:
                                mGoodUrl3 = objectKey;
                                Message message5 = mHandler.obtainMessage(1004);
                                message5.obj = photoFile.getPath();
                                mHandler.sendMessage(message5);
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
