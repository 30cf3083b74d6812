/*
 * Shows the latest message in three categories and opens a full list for each one. netWorkRequest,
 * called from onCreate, posts queryMSG.do with request code 0, with this activity receiving the
 * reply. callback then fills each row's content and time from one JSON object per category.
 * Tapping a row starts MessageListActivity with a type extra that identifies the category.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    private TextView mRechargeContent;
    private TextView mRechargeTime;
    private TextView mDrawcashContent;
    private TextView mDrawcashTime;
    private TextView mCouponContent;
    private TextView mCouponTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mRechargeContent = (TextView) findViewById(R.id.recharge_content);
        mRechargeTime = (TextView) findViewById(R.id.recharge_time);
        mDrawcashContent = (TextView) findViewById(R.id.drawcash_content);
        mDrawcashTime = (TextView) findViewById(R.id.drawcash_time);
        mCouponContent = (TextView) findViewById(R.id.coupon_content);
        mCouponTime = (TextView) findViewById(R.id.coupon_time);

        findViewById(R.id.item_message_recharge).setOnClickListener(this);
        findViewById(R.id.item_message_drawcash).setOnClickListener(this);
        findViewById(R.id.item_message_coupon).setOnClickListener(this);

        netWorkRequest();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Each row maps to a type: recharge is 1, draw-cash is 2 and coupon is 3. Clicks on other
        // views fall through with no case.
        switch (v.getId()) {
            case R.id.item_message_recharge:
                Intent recharge = new Intent(this, MessageListActivity.class);
                recharge.putExtra("type", 1);
                startActivity(recharge);
                break;
            case R.id.item_message_drawcash:
                Intent drawcash = new Intent(this, MessageListActivity.class);
                drawcash.putExtra("type", 2);
                startActivity(drawcash);
                break;
            case R.id.item_message_coupon:
                Intent coupon = new Intent(this, MessageListActivity.class);
                coupon.putExtra("type", 3);
                startActivity(coupon);
                break;
        }
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();

        RequestParams params = new RequestParams("queryMSG.do");
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int what) {
        super.callback(data, what);
        switch (what) {
            case 0:
                // If the request fails, nothing changes and the rows keep the text from the
                // layout.
                if (!data.isErrorCaught()) {
                    JSONObject jsonObject = data.getJsonResult();
                    // sendRedRecord fills the recharge row, withdrawRecord the draw-cash row and
                    // receiveRedRecord the coupon row. A missing object leaves its row unchanged.
                    // A missing content or createDate key shows an empty string, since optString
                    // defaults to "".
                    JSONObject sendRedRecord = jsonObject.optJSONObject("sendRedRecord");
                    if (sendRedRecord != null) {
                        mRechargeContent.setText(sendRedRecord.optString("content"));
                        mRechargeTime.setText(sendRedRecord.optString("createDate"));
                    }

                    JSONObject withdrawRecord = jsonObject.optJSONObject("withdrawRecord");
                    if (withdrawRecord != null) {
                        mDrawcashContent.setText(withdrawRecord.optString("content"));
                        mDrawcashTime.setText(withdrawRecord.optString("createDate"));
                    }

                    JSONObject receiveRedRecord = jsonObject.optJSONObject("receiveRedRecord");
                    if (receiveRedRecord != null) {
                        mCouponContent.setText(receiveRedRecord.optString("content"));
                        mCouponTime.setText(receiveRedRecord.optString("createDate"));
                    }
                }
                break;
        }
    }


}
