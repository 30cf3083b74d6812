/*
 * Shows the withdrawal result page, whose single action closes it.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.view.View;

import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;

/**
 * 提现结果页
 */
public class DrawcashResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawcash_result);
        // The apply screen has already finished itself, so closing this page does not lead back to
        // the form.
        findViewById(R.id.action_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
