package com.norronor.redpay.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 分享图片（邀请二维码海报）
 */
public class ShareUtils {

    public interface ShareImageCallback {
        void getImage(File file);
    }

    public ShareUtils(Activity activity, ShareImageCallback callback, String invitationCode) {
    }

    public Bitmap createQrcodeImage(String content, int width, int height) {
        return null;
    }

    public void getShareImage() {
    }
}
