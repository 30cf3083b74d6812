/*
 * Shows a MessageListFragment as the whole content view and passes this activity's Intent extras
 * to it as its arguments.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;

import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.fragment.MessageListFragment;

/**
 * 消息列表（1 红包发放，2 提现，3 红包领取）
 */
public class MessageListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消息列表");
        // This runs only on a fresh start. After recreation the fragment manager has already
        // restored the fragment together with its arguments.
        if (savedInstanceState == null) {
            MessageListFragment fragment = new MessageListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
