/*
 * Holds configuration values copied one-for-one from a JSON object into public fields, with one
 * constructor call per response.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class ConfigData {
  public String yuntuTableid;
  public String accessKeyId;
  public String accessKeySecret;
  public String securityToken;
  public String oss_domain;
  public String oss_bucketName;
  public String oss_endPoint;
  public String WaChat_secret;
  public String Baidu_MerchantBridge;
  public String yuntuKey;
  public String redReceiveRange;
  public String redLoadNum;
  public String Jpush_appKey;
  public double seniorMemberPrice;
  public String WaChat_appId;
  public double memberPrice;
  public String oss_Url;
  public String Jpush_masterSecret;


  /**
   * Each key is read with an opt getter, so a missing key never throws: string fields become an
   * empty string and the two price fields become NaN.
   */
  public ConfigData(JSONObject object) {
    accessKeyId = object.optString("accessKeyId");
    accessKeySecret = object.optString("accessKeySecret");
    securityToken = object.optString("securityToken");
    oss_Url = object.optString("oss_Url");
    oss_domain = object.optString("oss_domain");
    oss_bucketName = object.optString("oss_bucketName");
    oss_endPoint = object.optString("oss_endPoint");
    WaChat_appId = object.optString("WaChat_appId");
    WaChat_secret = object.optString("WaChat_secret");
    Baidu_MerchantBridge = object.optString("Baidu_MerchantBridge");
    Jpush_appKey = object.optString("Jpush_appKey");
    Jpush_masterSecret = object.optString("Jpush_masterSecret");
    // A missing price leaves NaN rather than 0, so comparisons against it are false; check with
    // Double.isNaN before use.
    memberPrice = object.optDouble("memberPrice");
    seniorMemberPrice = object.optDouble("seniorMemberPrice");
    yuntuKey = object.optString("yuntuKey");
    yuntuTableid = object.optString("yuntuTableid");
    // redReceiveRange and redLoadNum are kept as strings, so any numeric use needs parsing by the
    // caller.
    redReceiveRange=object.optString("redReceiveRange");
    redLoadNum=object.optString("redLoadNum");
  }
}
