/*
 * Holds one message parsed from a JSON object: content, title and createDate as strings, each
 * empty when its key is absent.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class MessageData {

    public String content;
    public String createDate;

    public String title;

    public MessageData(JSONObject object){
        content = object.optString("content");
        title = object.optString("title");
        createDate = object.optString("createDate");
    }

}
