/*
 * Shows the user's registered shop, or sends the user to the right screen when there is none.
 * Startup sends selectShop.do as task 0. An error or an absent shop opens the application form,
 * and shopEnroll values 1 or 2 open the result screen with that status. Any other value binds the
 * shop's text and images to the views. The publish button calls ExitApplication.clearActivities
 * and then starts MainActivity with indexPage 2.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.bean.ShopData;
import com.norronor.redpay.crash.ExitApplication;
import com.norronor.redpay.utils.ImageLoaderUtil;

import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity {

    private ImageView mImage;
    private TextView mName;
    private TextView mAddress;
    private TextView mPhone;
    private ImageView mImageGood1;
    private ImageView mImageGood2;
    private ImageView mImageGood3;
    private TextView mShopTime;

    private ShopData mShopData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);

        mImage = (ImageView) findViewById(R.id.image);
        mName = (TextView) findViewById(R.id.name);
        mAddress = (TextView) findViewById(R.id.address);
        mPhone = (TextView) findViewById(R.id.phone);

        mImageGood1 = (ImageView) findViewById(R.id.image_good_1);
        mImageGood2 = (ImageView) findViewById(R.id.image_good_2);
        mImageGood3 = (ImageView) findViewById(R.id.image_good_3);

        mShopTime = (TextView) findViewById(R.id.shop_time);

        findViewById(R.id.action_publish).setOnClickListener(this);

        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("selectShop.do");
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int taskId) {
        super.callback(data, taskId);
        switch (taskId) {
            case 0:
                // Any request error is handled like having no shop, so the user is sent to fill in
                // the application form.
                if (data.isErrorCaught()) {
                    startActivity(new Intent(ShopDetailActivity.this, ShopApplyActivity.class));
                    finish();
                } else {
                    JSONObject jsonObject = data.getJsonResult();
                    // A missing shopEnroll defaults to 0 and goes on to the shop check. For
                    // example, shopEnroll 2 opens the result screen with status 2 and closes this
                    // screen.
                    int shopEnroll = jsonObject.optInt("shopEnroll", 0);
                    if (shopEnroll == 1) {
                        Intent intent = new Intent(ShopDetailActivity.this, ApplyResultActivity.class);
                        intent.putExtra("status", 1);
                        startActivity(intent);
                        finish();
                    } else if (shopEnroll == 2) {
                        Intent intent = new Intent(ShopDetailActivity.this, ApplyResultActivity.class);
                        intent.putExtra("status", 2);
                        startActivity(intent);
                        finish();
                    } else {
                        // Both checks are needed because a key that is present but JSON null would
                        // otherwise reach ShopData as a null object.
                        if (jsonObject.has("shop") && !jsonObject.isNull("shop")) {
                            ShopData shopData = new ShopData(jsonObject.optJSONObject("shop"));
                            bindShopData(shopData);
                        } else {
                            startActivity(new Intent(ShopDetailActivity.this, ShopApplyActivity.class));
                            finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Text fields go straight into views, while the shop-front image and the three product images
     * load through ImageLoaderUtil with the default image as placeholder.
     */
    private void bindShopData(ShopData shopData) {
        mShopData = shopData;

        ImageLoaderUtil.displayImage(shopData.doorwayUrl, mImage, R.drawable.img_good_default);

        mName.setText(shopData.name);

        mAddress.setText(shopData.address);

        mPhone.setText(shopData.cell);

        ImageLoaderUtil.displayImage(shopData.shopImgUrl1, mImageGood1, R.drawable.img_good_default);
        ImageLoaderUtil.displayImage(shopData.shopImgUrl2, mImageGood2, R.drawable.img_good_default);
        ImageLoaderUtil.displayImage(shopData.shopImgUrl3, mImageGood3, R.drawable.img_good_default);

        mShopTime.setText(shopData.businessDate);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_publish:
                // clearActivities is called before MainActivity starts, and indexPage 2 is passed
                // as an extra. This screen is not finished here.
                ExitApplication.clearActivities();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("indexPage", 2);
                startActivity(intent);
                break;
        }
    }
}
