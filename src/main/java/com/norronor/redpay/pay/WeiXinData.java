/*
 * Holds seven payment request fields, read once from the order's JSON and exposed only through
 * getters afterwards.
 */
package com.norronor.redpay.pay;

import com.norronor.redpay.bean.ConfigData;

import org.json.JSONObject;

/**
 * 微信支付参数（统一下单返回的 orderInfo）
 */
public class WeiXinData {
    private String mAppId;
    private String mPartnerId;
    private String mPrepayId;
    private String mNonce;
    private String mTimeStamp;
    private String mPackageValue;
    private String mSign;

    public WeiXinData(JSONObject orderInfo, ConfigData configData) {
        // Falls back to the app id from ConfigData when the order carries no "appid".
        mAppId = orderInfo.optString("appid", configData.WaChat_appId);
        // This field and the ones below become an empty string when their key is absent.
        mPartnerId = orderInfo.optString("partnerid");
        mPrepayId = orderInfo.optString("prepayid");
        mNonce = orderInfo.optString("noncestr");
        mTimeStamp = orderInfo.optString("timestamp");
        mPackageValue = orderInfo.optString("package");
        mSign = orderInfo.optString("sign");
    }

    public String getAppId() {
        return mAppId;
    }

    public String getPartnerId() {
        return mPartnerId;
    }

    public String getPrepayId() {
        return mPrepayId;
    }

    public String getNonce() {
        return mNonce;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getPackageValue() {
        return mPackageValue;
    }

    public String getSign() {
        return mSign;
    }
}
