package com.norronor.redpay.activity;

import com.norronor.redpay.base.BaseActivity;

public class AdvertiseDetailActivity extends BaseActivity {
}
