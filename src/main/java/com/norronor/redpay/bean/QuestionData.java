/*
 * Holds one question-and-answer item parsed from JSON, along with offset and limit values; every
 * missing numeric key reads as 0.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class QuestionData {

    public long id;
    public String answer;
    public String ask;
    public int offset;
    public int limit;
    public QuestionData(JSONObject object){
        id = object.optLong("id");
        ask = object.optString("ask");
        answer =object.optString("answer");
        offset = object.optInt("offset");
        limit = object.optInt("limit");
    }



}
