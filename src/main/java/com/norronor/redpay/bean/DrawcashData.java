/*
 * Holds one drawcash record parsed from a JSON object; missing keys leave status at 0, amount at
 * NaN and the strings empty.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class DrawcashData {

    public String reason;
    public String createDate;
    public double amount;
    public int status;
    public DrawcashData(JSONObject object){
        status = object.optInt("status");
        createDate = object.optString("createDate");
        amount = object.optDouble("amount");
        reason =  object.optString("reason");
    }


}
