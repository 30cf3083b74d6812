/*
 * Holds one shop record parsed from JSON, including three shop image URLs and a doorway URL, all
 * kept as strings.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

/**
 *       "address":  "string",
 "businessDate": "string",
 "shopImgUrl1": "string",
 "shopImgUrl2": "string",
 "shopImgUrl3": "string",
 "doorwayUrl": "string",
 "name": "string",
 "shopId": "string"
 */
public class ShopData {
	public String address;
	public String name;
	public String businessDate;
	public String shopImgUrl1;
	public String shopImgUrl2;
	public String shopImgUrl3;
	public String doorwayUrl;
	public String shopId;
	public String cell;

	public ShopData(JSONObject object){
		shopId = object.optString("shopId");
		address = object.optString("address");
		name = object.optString("name");
		businessDate = object.optString("businessDate");
		// cell is also read, although the key list in the class comment leaves it out; an absent
		// key yields an empty string, as with the other fields.
		cell = object.optString("cell");
		doorwayUrl = object.optString("doorwayUrl");
		shopImgUrl1 = object.optString("shopImgUrl1");
		shopImgUrl2 = object.optString("shopImgUrl2");
		shopImgUrl3 = object.optString("shopImgUrl3");
	}
}
