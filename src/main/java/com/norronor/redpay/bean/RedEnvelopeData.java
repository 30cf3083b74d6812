/*
 * Holds one red-envelope location record parsed from JSON, keeping the underscore-prefixed key
 * names as field names.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class RedEnvelopeData {

    public String _id;
    public String _location;
    public String _name;
    public String _address;
    public String receive_user_ids;
    public String red_id;
    public String _createtime;
    public String _updatetime;
    public String _province;
    public String _city;
    public String _district;

    /**
     * Every field, including _location and receive_user_ids, is stored as the raw string from the
     * object with no further parsing, and an absent key yields an empty string.
     */
    public RedEnvelopeData(JSONObject object){
        _id = object.optString("_id");
        _location = object.optString("_location");
        _name = object.optString(  "_name");
        _address = object.optString("_address");
        receive_user_ids = object.optString("receive_user_ids");
        red_id = object.optString("red_id");
        _createtime = object.optString(  "_createtime");
        _updatetime = object.optString( "_updatetime");
        _province = object.optString("_province");
        _city = object.optString("_city");
        _district = object.optString("_district");
    }
}
