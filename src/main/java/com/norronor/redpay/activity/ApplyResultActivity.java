/*
 * Shows the result of a shop application as one centred line, chosen from the intent's status
 * extra.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.norronor.redpay.base.BaseActivity;

/**
 * 店铺申请结果（1 或无：已提交待审核，2 未通过）
 */
public class ApplyResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("申请结果");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        // Only status 2 means rejected. A missing extra defaults to 1, and every other value also
        // shows the pending message.
        if (getIntent().getIntExtra("status", 1) == 2) {
            textView.setText("很抱歉，您的申请未通过审核");
        } else {
            textView.setText("申请已提交，请耐心等待审核");
        }
        setContentView(textView);
    }
}
