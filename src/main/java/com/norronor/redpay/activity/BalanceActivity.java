package com.norronor.redpay.activity;

import com.norronor.redpay.base.BaseActivity;

import org.json.JSONObject;

public class BalanceActivity extends BaseActivity {

    public void updateData(JSONObject jsonObject) {
    }
}
