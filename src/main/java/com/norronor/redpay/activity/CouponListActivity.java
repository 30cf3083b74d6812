/*
 * Shows the coupon list by placing a CouponListFragment as the whole content view.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;

import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.fragment.CouponListFragment;

/**
 * 我的优惠券
 */
public class CouponListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的优惠券");
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CouponListFragment()).commit();
        }
    }
}
