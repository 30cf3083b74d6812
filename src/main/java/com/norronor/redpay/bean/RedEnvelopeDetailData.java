/*
 * Parses a red-envelope detail response: the top-level type, funds and restNum, plus three
 * optional nested objects for the advertisement, coupon and shop. Each nested object has its own
 * inner-class parser, built only when its key is present and not JSON null.
 */
package com.norronor.redpay.bean;

import org.json.JSONObject;

public class RedEnvelopeDetailData {

    public RedAdvertiseData redPackage;
    public RedCouponData coupon;
    public RedShopData shop;

    public double funds;
    public int type;
    public int restNum;

    public RedEnvelopeDetailData(JSONObject object){
        type = object.optInt("type");
        funds = object.optDouble("funds");
        restNum =  object.optInt("restNum");
        // Both checks are needed, because has alone would accept an explicit null and
        // optJSONObject would then hand null to the nested constructor. When either check fails,
        // the field stays null, so callers must null-check redPackage, coupon and shop.
        if(object.has("redPackage") && !object.isNull("redPackage"))
        {
            redPackage = new RedAdvertiseData(object.optJSONObject("redPackage"));
        }

        if(object.has( "coupon") && !object.isNull("coupon")){
            coupon = new RedCouponData(object.optJSONObject("coupon"));
        }
        if(object.has( "shop") && !object.isNull("shop")){
            shop = new RedShopData(object.optJSONObject("shop"));
        }

    }

    /**
     * These are inner non-static classes, so each one can only be created with an enclosing
     * RedEnvelopeDetailData, which the constructor above supplies implicitly.
     */
    public class RedShopData{
        public String address ;
        public String name ;
        public String businessDate ;
        public String shopImgUrl1 ;
        public String shopImgUrl2 ;
        public String shopImgUrl3 ;
        public String doorwayUrl ;
        public String cell ;

        public RedShopData(JSONObject object){
            address = object.optString("address") ;
            name = object.optString("name") ;
            businessDate = object.optString("businessDate") ;
            shopImgUrl1 = object.optString("shopImgUrl1") ;
            shopImgUrl2 = object.optString("shopImgUrl2") ;
            shopImgUrl3 = object.optString("shopImgUrl3") ;
            doorwayUrl = object.optString("doorwayUrl") ;
            cell = object.optString("cell") ;
        }
    }

    public class RedCouponData {

        /**
         * Unlike CouponData, overdueDate here is read as a long number, and a missing key gives 0.
         */
        public long overdueDate;
        public double fullAmount;
        public double reductionAmount;
        public String couponName;

        public RedCouponData(JSONObject object){
            fullAmount = object.optDouble("fullAmount");
            reductionAmount =    object.optDouble("reductionAmount");
            couponName = object.optString("couponName");
            overdueDate =  object.optLong("overdueDate");
        }
    }

    public class RedAdvertiseData{
        public String advertising;
        public String advertisingImg;

        public RedAdvertiseData(JSONObject object){
            advertising = object.optString("advertising");
            advertisingImg = object.optString("advertisingImg");
        }
    }
}
