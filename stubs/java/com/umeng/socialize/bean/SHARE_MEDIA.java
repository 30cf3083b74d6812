// Stand-in for the Umeng social SDK (share and WeChat sign-in, not served): the platforms the app names.
package com.umeng.socialize.bean;

/**
 * Only three platforms here; the real enum has many more.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
