/*
 * Shows the signed-in user's avatar and a QR code that encodes a registration page URL carrying
 * the user's invitation code. It also lets the user share a generated image to WeChat, WeChat
 * Moments or QQ. On create it loads the avatar, sends one request for the invitation code, and
 * wires three share buttons that all go through getShareImage. The returned code is kept in a
 * field and used both to draw the QR bitmap and to build the share image, which doShare hands to
 * the share SDK. The lifecycle overrides forward activity results, saved state and release to
 * UMShareAPI.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.norronor.redpay.R;
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.bean.UserData;
import com.norronor.redpay.utils.ImageLoaderUtil;
import com.norronor.redpay.utils.ShareUtils;
import com.norronor.redpay.utils.Utils;

import org.json.JSONObject;

import java.io.File;

public class UserQrcodeActivity extends BaseActivity {
    private ImageView mUserPhoto;
    private View mQrcodeContainer;
    private ImageView mQrcode;
    /**
     * Set only from the task 0 response, so a share tapped before that response arrives passes
     * whatever value the field holds then, which is null at first.
     */
    private String mInvitationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qrcode);
        mQrcodeContainer = findViewById(R.id.qrcode_container);
        mUserPhoto = (ImageView) findViewById(R.id.user_photo);
        mQrcode = (ImageView) findViewById(R.id.user_qrcode);

        // The avatar comes from the user data cached in the application, not from this screen's
        // request.
        UserData userData = ShopApplication.getInstance().getUserData();
        ImageLoaderUtil.displayImage(userData.headUrl, mUserPhoto, R.drawable.img_good_default);
        //二维码生成
        netWorkRequest();
        findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareImage(SHARE_MEDIA.WEIXIN);
            }
        });
        findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareImage(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareImage(SHARE_MEDIA.QQ);
            }
        });
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("queryInvitationCode.do");
        // Task id 0 routes the response to the matching case in callback, with this activity as
        // the listener.
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int taskId) {
        super.callback(data, taskId);
        switch (taskId) {
            case 0:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                    // Without an invitation code there is nothing to show, so the screen closes
                    // after the error toast.
                    finish();
                } else {
                    JSONObject jsonObject = data.getJsonResult();
                    mInvitationCode = jsonObject.optString("invitationCode");
                    // For example, with code ABC the QR encodes base_url followed by
                    // "webRegisterHtml.html?invitationCode=ABC"; if the key is absent, optString
                    // yields an empty code.
                    String url = getResources().getString(R.string.base_url) + "webRegisterHtml.html?invitationCode=" + mInvitationCode;
                    // The same pixel size is used for width and height, so the QR bitmap is
                    // square.
                    int qrcodeSize = getResources().getDimensionPixelSize(R.dimen.user_qrcode_size);
                    // No share callback is passed because this ShareUtils instance is used only to
                    // render the QR bitmap.
                    Bitmap bitmap = new ShareUtils(this, null, mInvitationCode).createQrcodeImage(url, qrcodeSize, qrcodeSize);
                    mQrcode.setImageBitmap(bitmap);
                }
                break;
        }
    }

    private void getShareImage(final SHARE_MEDIA share_media) {
        // The dialog stays up until ShareUtils reports back through getImage, which stops it on
        // both the success and the failure path.
        startProgressDialog();
        ShareUtils utils = new ShareUtils(this, new ShareUtils.ShareImageCallback() {
            @Override
            public void getImage(File file) {
                stopProgressDialog();
                if (file != null) {
                    // The empty url makes doShare send a plain image rather than a web link.
                    doShare("分享有礼", "更多优惠等您咯", "", file, share_media);
                } else {
                    Utils.showToast("生产分享图片失败");
                }
            }
        }, mInvitationCode);
        utils.getShareImage();
    }

    private void doShare(final String title, final String content, final String url, File file, SHARE_MEDIA share_media) {
        ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(share_media);
        // With a URL, the file becomes the thumbnail of a web link; without one, the file itself
        // is the shared media.
        if (!TextUtils.isEmpty(url)) {
            UMWeb umWeb = new UMWeb(url);
            umWeb.setTitle(title);
            umWeb.setThumb(new UMImage(this, file));
            umWeb.setDescription(content);
            shareAction.withMedia(umWeb);
        } else {
            UMImage image = new UMImage(this, file);
            image.setTitle(title);
            image.setDescription(content);
            shareAction.withMedia(image);
        }
        // The content is also attached as plain text, but only when it is non-empty.
        if (!TextUtils.isEmpty(content)) {
            shareAction.withText(content);
        }
        shareAction.setCallback(mUMShareListener);
        shareAction.share();
    }
    /**
     * One listener serves every share started from this screen; each outcome only shows a toast,
     * and onStart does nothing.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Utils.showToast("分享成功");

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Utils.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Utils.showToast("分享取消");
        }


    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so shares that return through another
        // activity can report back to mUMShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when the screen is destroyed.
        UMShareAPI.get(this).release();
    }
}
