/*
 * Customer-service hub with three entries. Online chat opens WebViewActivity with
 * ShopApplication.KEFU_URL passed as the "url" extra. The question and feedback entries each start
 * their own activity with no extras.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norronor.redpay.R;
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.base.BaseActivity;

/**
 * 客服中心
 */

public class KefuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);

        findViewById(R.id.action_kefu).setOnClickListener(this);
        findViewById(R.id.action_question).setOnClickListener(this);
        findViewById(R.id.action_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids that are not in the switch do nothing more
        // here.
        super.onClick(v);

        switch (v.getId()) {
            //在线联系客服
            case R.id.action_kefu:
                Intent kefuIntent = new Intent(this, WebViewActivity.class);
                kefuIntent.putExtra("url", ShopApplication.KEFU_URL);
                startActivity(kefuIntent);
                break;
            //常见问题
            case R.id.action_question:
                Intent questionIntent = new Intent(this, QuestionActivity.class);
                startActivity(questionIntent);
                break;
            //意见反馈
            case R.id.action_feedback:
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
        }
    }
}
