/*
 * Collects feedback text and up to three photos and submits them. On creation it fetches the
 * system config under tag 0 and builds an OSS client from the returned endpoint and temporary
 * credentials. Until that reply arrives, mOSS is null and the photo slots refuse to open the
 * picker. Each slot opens the picker with request code 100, 101 or 102, then uploads the returned
 * file on a background thread. The upload stores the object key in the matching mImageUrl field
 * and posts message 1000, 1001 or 1002 to mHandler to show the preview, or 2000 on failure.
 * Submitting joins the stored keys with commas and posts them with the text under tag 1.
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

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity {
    private EditText mContent;
    /**
     * Each photo view has a matching delete view. Deleting clears only the stored key and the
     * preview; nothing is removed from the bucket.
     */
    private ImageView mPhoto1;
    private ImageView mPhoto2;
    private ImageView mPhoto3;
    private ImageView mPhotoDelete1;
    private ImageView mPhotoDelete2;
    private ImageView mPhotoDelete3;

    /**图片地址1*/
    private String mImageUrl1;
    /**图片地址2*/
    private String mImageUrl2;
    /**图片地址3*/
    private String mImageUrl3;

    /**系统配置信息*/
    private ConfigData mConfigData;
    /**OSS操作接口*/
    private OSS mOSS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mContent = (EditText) findViewById(R.id.content);
        mPhoto1 = (ImageView) findViewById(R.id.photo1);
        mPhoto1.setOnClickListener(this);
        mPhoto2 = (ImageView) findViewById(R.id.photo2);
        mPhoto2.setOnClickListener(this);
        mPhoto3 = (ImageView) findViewById(R.id.photo3);
        mPhoto3.setOnClickListener(this);
        mPhotoDelete1 = (ImageView) findViewById(R.id.photo_delete1);
        mPhotoDelete1.setOnClickListener(this);
        mPhotoDelete2 = (ImageView) findViewById(R.id.photo_delete2);
        mPhotoDelete2.setOnClickListener(this);
        mPhotoDelete3 = (ImageView) findViewById(R.id.photo_delete3);
        mPhotoDelete3.setOnClickListener(this);
        findViewById(R.id.action_submit).setOnClickListener(this);
        netWorkRequest();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.action_submit:
                doSubmit();
                break;
            case R.id.photo1:
                // mOSS stays null until the config reply has been handled, and for good if that
                // request fails, so picking is blocked instead of producing a file that cannot be
                // uploaded.
                if(mOSS == null){
                    Utils.showToast("图片服务器地址获取失败");
                    return;
                }
                // Request code 100 ties the picker result to slot 1; 101 and 102 do the same for
                // slots 2 and 3.
                startActivityForResult(new Intent(this, PhotoPickActivity.class), 100);
                break;
            case R.id.photo_delete1:
                // An empty string counts as no image in doSubmit, the same as null.
                mImageUrl1 = "";
                mPhoto1.setImageResource(R.drawable.icon_image_add);
                break;
            case R.id.photo2:
                if(mOSS == null){
                    Utils.showToast("图片服务器地址获取失败");
                    return;
                }
                startActivityForResult(new Intent(this, PhotoPickActivity.class), 101);
                break;
            case R.id.photo_delete2:
                mImageUrl2 = "";
                mPhoto2.setImageResource(R.drawable.icon_image_add);
                break;
            case R.id.photo3:
                if(mOSS == null){
                    Utils.showToast("图片服务器地址获取失败");
                    return;
                }
                startActivityForResult(new Intent(this, PhotoPickActivity.class), 102);
                break;
            case R.id.photo_delete3:
                mImageUrl3 = "";
                mPhoto3.setImageResource(R.drawable.icon_image_add);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored, so the slot keeps its previous image and key.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 100:
                case 101:
                case 102:
                    // The picker returns the chosen image as a File under the imageResult extra.
                    File photoFile = (File) data.getSerializableExtra("imageResult");
                    if(mOSS != null) {
                        pushPhotoImage(photoFile, requestCode);
                    }
                    break;
            }
        }
    }

    /**主线程全局Handler*/
    private Handler mHandler = new Handler(){
        // As a field, the Handler binds to the looper of the thread that constructs the activity,
        // the main thread. The view updates here therefore run on the main thread even though
        // uploads post from a worker.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1000:
                    Utils.showToast("图片获取成功");
                    // msg.obj carries the local file path, which is decoded again at full size for
                    // the preview.
                    mPhoto1.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                case 1001:
                    Utils.showToast("图片获取成功");
                    mPhoto2.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                case 1002:
                    Utils.showToast("图片获取成功");
                    mPhoto3.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                // The failure message names no slot, so no key or preview is changed.
                case 2000:
                    Utils.showToast("图片获取失败");
                    break;
            }
        }
    };

    /**
     * 获取OSS照片上传事件
     * @param photoFile 照片对象
     */
    private void pushPhotoImage(final File photoFile, final int tag) {
        // putObject is a blocking call, so it runs on a new thread, and results reach the views
        // only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Objects are keyed by file name alone under a fixed prefix, so two files with
                    // the same name map to the same key.
                    String objectKey = "image/freebuy/" + photoFile.getName();
                    // mConfigData is set together with mOSS in initOSS, so the bucket name is
                    // present whenever this upload runs.
                    PutObjectRequest put = new PutObjectRequest(mConfigData.oss_bucketName, objectKey, photoFile.getAbsolutePath());
                    PutObjectResult putResult = mOSS.putObject(put);
                    if(putResult != null){
                        Message message;
                        switch (tag){
                            case 100:
                                // The object key, not a full address, is what gets stored and
                                // later submitted.
                                mImageUrl1 = objectKey;
                                message = mHandler.obtainMessage(1000);
                                message.obj = photoFile.getPath();
                                mHandler.sendMessage(message);
                                break;
                            case 101:
                                mImageUrl2 = objectKey;
                                message = mHandler.obtainMessage(1001);
                                message.obj = photoFile.getPath();
                                mHandler.sendMessage(message);
                                break;
                            case 102:
                                mImageUrl3 = objectKey;
                                message = mHandler.obtainMessage(1002);
                                message.obj = photoFile.getPath();
                                mHandler.sendMessage(message);
                                break;
                        }
                    }else{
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

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        // Tag 0 routes the config reply to initOSS through callback.
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    /**
     * 执行提交反馈
     */
    private void doSubmit(){
        String content = mContent.getText().toString();
        if(TextUtils.isEmpty(content)){
            Utils.showToast("反馈内容不能为空");
            return;
        }
        // With slot 1 empty and slots 2 and 3 holding a and b, the result is a,b. A comma is added
        // only when the buffer already has content, so there is never a leading comma.
        StringBuffer images = new StringBuffer();
        if(!TextUtils.isEmpty(mImageUrl1)){
            images.append(mImageUrl1);
        }
        if(!TextUtils.isEmpty(mImageUrl2)){
            if(!TextUtils.isEmpty(images)){
                images.append(",");
            }
            images.append(mImageUrl2);
        }
        if(!TextUtils.isEmpty(mImageUrl3)){
            if(!TextUtils.isEmpty(images)){
                images.append(",");
            }
            images.append(mImageUrl3);
        }
        // At least one uploaded photo is required along with the text.
        if(TextUtils.isEmpty(images)){
            Utils.showToast("反馈图片至少一张");
            return;
        }

        RequestParams params = new RequestParams("submitAdviseApp.do");
        params.put("adviseValue", content);
        params.put("adviseImg", images.toString());
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        super.callback(data, tag);
        switch (tag){
            case 0:
                // If the config request fails nothing is set, so mOSS stays null and photo taps
                // keep showing the server-address toast.
                if(!data.isErrorCaught()){
                    initOSS(data.getJsonResult());
                }
                break;
            case 1:
                if(data.isErrorCaught()){
                    Utils.showToast(data.getErrorMessage());
                }else{
                    Utils.showToast("问题反馈成功");
                    finish();
                }
                break;
        }
    }

    private void initOSS(JSONObject jsonResult){
        mConfigData = new ConfigData(jsonResult);
        // Temporary STS credentials from the config reply authorise the client. mConfigData is
        // kept because uploads read the bucket name from it.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(mConfigData.accessKeyId, mConfigData.accessKeySecret, mConfigData.securityToken);
        mOSS = new OSSClient(getApplicationContext(), mConfigData.oss_endPoint, credentialProvider);
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }
}
