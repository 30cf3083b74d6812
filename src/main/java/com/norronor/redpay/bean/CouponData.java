/*
 * Holds one coupon parsed from a JSON object.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class CouponData {

    public String overdueDate;

    public double fullAmount;
    public double reductionAmount;
    public int status;
    public String name;
    public CouponData(JSONObject object){
        // Missing amount keys give NaN, a missing status gives 0, and a missing name or
        // overdueDate gives an empty string.
        fullAmount = object.optDouble("fullAmount");
        reductionAmount =    object.optDouble("reductionAmount");
        status = object.optInt("status");
        name =  object.optString("name");
        overdueDate =  object.optString("overdueDate");
    }

}
