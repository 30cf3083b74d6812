/*
 * Holds one team entry parsed from JSON: cell, userName, headUrl and createDate, each an empty
 * string when its key is absent.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class TeamData {
	public String userName;
	public String createDate;
	public String headUrl;
	public String cell;
	public TeamData(JSONObject object){
		cell = object.optString("cell");
		userName = object.optString("userName");
		headUrl = object.optString("headUrl");
		createDate = object.optString("createDate");
	}
}
