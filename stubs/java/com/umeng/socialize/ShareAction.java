// Stand-in for the Umeng social SDK (share and WeChat sign-in, not served): a share is kept by the
// stand-in (UMShareAPI.getShared()) and reported to the listener.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    public SHARE_MEDIA platform;
    public Object media;
    public String text;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Reports start and success at once; the real SDK first opens the platform's app.
     */
    public void share() {
        UMShareAPI.sShared.add(this);
        if (mListener != null) {
            mListener.onStart(platform);
            mListener.onResult(platform);
        }
    }
}
