/*
 * Builds a user profile from a raw JSON string whose fields sit under a userInfo object; the
 * no-argument constructor leaves every field at its default.
 */
package com.norronor.redpay.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {

    public int id;
    public int status;
    public String userName;
    public String autograph;
    public String userId;
    public String cell;
    public String weixinId;
    public String fromUserId;
    public String headUrl;
    public int userLevel;
    public long vipPayDate;
    public String password;

    public UserData(String strInfo) {

        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            // If userInfo is absent or JSON null, nothing is read and all fields keep their
            // defaults: null strings and zero numbers.
            if (jsonObject.has("userInfo") && !jsonObject.isNull("userInfo")) {
                JSONObject object = jsonObject.optJSONObject("userInfo");
                id = object.optInt("id");
                status = object.optInt("status");
                userName = object.optString("userName");
                userId = object.optString("userId");
                headUrl = object.optString("headUrl");
                cell = object.optString("cell");
                fromUserId = object.optString("fromUserId");
                weixinId = object.optString("weixinId");
                userLevel = object.optInt("userLevel");
                vipPayDate = object.optLong("vipPayDate");
                autograph = object.optString("autograph");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UserData() {

    }
}
