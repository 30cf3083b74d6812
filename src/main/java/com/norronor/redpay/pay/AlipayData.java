/*
 * Carries one Alipay payment: the order number, the signed order string handed to the SDK, and the
 * result map that PayManager fills after payV2 returns.
 */
package com.norronor.redpay.pay;

import java.util.Map;

public class AlipayData {
    /**
     * Null until PayManager sets it on its worker thread.
     */
    private Map<String, String> mResult;
    private String mOrderSn;
    private String aliRes;

    public AlipayData(String orderSn, String aliRes) {
        mOrderSn = orderSn;
        this.aliRes = aliRes;
    }

    public String getOrderSn() {
        return mOrderSn;
    }

    public void setOrderSn(String orderSn) {
        mOrderSn = orderSn;
    }

    public Map<String, String> getResult() {
        return mResult;
    }

    public void setResult(Map<String, String> result) {
        mResult = result;
    }

    public String getAliRes() {
        return aliRes;
    }

    public void setAliRes(String aliRes) {
        this.aliRes = aliRes;
    }
}
