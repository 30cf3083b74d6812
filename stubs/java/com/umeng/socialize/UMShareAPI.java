// Stand-in for the Umeng social SDK (share and WeChat sign-in, not served). Sign-in answers what the real
// SDK answers when WeChat is not on the phone (onError), unless a test's own call has set a WeChat profile.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI sInstance = new UMShareAPI();
    private static Map<String, String> sWeChatProfile;
    /*已分享的内容*/
    static final List<ShareAction> sShared = new ArrayList<ShareAction>();

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    /**
     * 仅供测试调用：微信授权返回的用户资料（openid、unionid、name...），null 表示手机上没有微信
     */
    public static void setWeChatProfile(Map<String, String> profile) {
        sWeChatProfile = profile;
    }

    public static List<ShareAction> getShared() {
        return sShared;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, listener);
    }

    private void answer(SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (sWeChatProfile == null) {
            listener.onError(platform, 0, new Throwable("没有安装微信"));
        } else {
            listener.onComplete(platform, 0, sWeChatProfile);
        }
    }

    /**
     * Does nothing here; the real SDK passes this result on to the waiting platform callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
