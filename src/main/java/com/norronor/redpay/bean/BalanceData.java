/*
 * Holds one balance record read from a JSON object; the constructor fills every field once, and
 * callers then read them directly.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class BalanceData {

    public String createDate;
    public String id;
    public int type;
    public double amount;
    public BalanceData(JSONObject object){
        id = object.optString("id");
        amount = object.optDouble("amount");
        createDate = object.optString("createDate");
        type = object.optInt("type");
    }
}
