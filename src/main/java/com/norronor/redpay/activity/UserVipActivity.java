/*
 * Shows the user's membership level and lets them buy one of two paid levels, or open an
 * application screen for the two agent levels. Each resume re-fetches user info (task 0) and app
 * config (task 5), so returning from payment or another screen refreshes the display. A purchase
 * runs as a chain of requests keyed by task id. The pay-type dialog stores the chosen type in
 * mPayType and creates an order (task 2 or 1); a successful order then requests payment parameters
 * for Alipay (task 3) or WeChat (task 4), and PayManager carries out the payment. A successful
 * payment calls onResume to reload.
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
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.base.Consumer;
import com.norronor.redpay.bean.ConfigData;
import com.norronor.redpay.bean.UserData;
import com.norronor.redpay.pay.AlipayData;
import com.norronor.redpay.pay.PayManager;
import com.norronor.redpay.pay.WeiXinData;
import com.norronor.redpay.utils.ImageLoaderUtil;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;
import com.norronor.redpay.widget.PayTypeDialog;

import org.json.JSONObject;

public class UserVipActivity extends BaseActivity {
    private ImageView mUserPhoto;
    private TextView mUserName;
    private TextView mUserMessage;
    private TextView mPromoterTitle;
    private TextView mPromoterDescription;
    private TextView mPromoterPrice;
    private TextView mActionPromoterBuy;

    private TextView mPartnerTitle;
    private TextView mPartnerDescription;
    private TextView mPartnerPrice;

    private TextView mActionPartnerBuy;

    private TextView mCityTitle;
    private TextView mCityDescription;

    private TextView mActionCityBuy;

    private TextView mProvinceTitle;
    private TextView mProvinceDescription;

    private TextView mActionProvinceBuy;
    /**
     * Holds the pay type picked in the dialog and is read later, when the order response arrives.
     * In callback, 2 leads to Alipay and 3 to WeChat; any other value ends the chain once the
     * order is created.
     */
    private int mPayType;
    /**
     * Filled by the config response (task 5) and passed into WeChat payment; it is null until that
     * response succeeds.
     */
    private ConfigData mConfigData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);
        mUserPhoto = (ImageView) findViewById(R.id.user_photo);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserMessage = (TextView) findViewById(R.id.user_message);
        mPromoterTitle = (TextView) findViewById(R.id.vip_promoter_title);
        mPromoterDescription = (TextView) findViewById(R.id.vip_promoter_description);
        mPromoterPrice = (TextView) findViewById(R.id.vip_promoter_price);
        mActionPromoterBuy = (TextView) findViewById(R.id.action_vip_promoter_buy);
        // Every buy button routes its clicks to onClick, with this activity as the listener.
        mActionPromoterBuy.setOnClickListener(this);

        mPartnerTitle = (TextView) findViewById(R.id.vip_partner_title);
        mPartnerDescription = (TextView) findViewById(R.id.vip_partner_description);
        mPartnerPrice = (TextView) findViewById(R.id.vip_partner_price);
        mActionPartnerBuy = (TextView) findViewById(R.id.action_vip_parnter_buy);
        mActionPartnerBuy.setOnClickListener(this);

        mCityTitle = (TextView) findViewById(R.id.vip_city_title);
        mCityDescription = (TextView) findViewById(R.id.vip_city_description);
        mActionCityBuy = (TextView) findViewById(R.id.action_vip_city_buy);
        mActionCityBuy.setOnClickListener(this);

        mProvinceTitle = (TextView) findViewById(R.id.vip_province_title);
        mProvinceDescription = (TextView) findViewById(R.id.vip_province_description);
        mActionProvinceBuy = (TextView) findViewById(R.id.action_vip_province_buy);
        mActionProvinceBuy.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting in onResume rather than onCreate reloads the shown level after a payment or
        // after returning from ProxyApplyActivity.
        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("users.do");
        HttpRequestManager.sendRequestTask(this, params, 0, this);
        RequestParams configParams = new RequestParams("findSystemConfigApp.do");
        // Both requests go out together, so their responses can arrive in either order; callback
        // tells them apart by task ids 0 and 5.
        HttpRequestManager.sendRequestTask(this, configParams, 5, this);
    }

    @Override
    public void callback(ResponseData data, int taskId) {
        super.callback(data, taskId);
        switch (taskId) {
            case 0:
                if (!data.isErrorCaught()) {
                    // A failed user-info request is ignored, leaving the previous display in
                    // place.
                    PreferenceUtils.saveString("userInfo", data.getResult());
                    bindUserData();
                }
                break;
            // Task 1 is the SENIOR_VIP order and task 2 the VIP order; both continue the same way,
            // since they differ only in the type sent when the order was created.
            case 1:
            case 2:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    // For example, choosing pay type 2 and getting a successful order leads to
                    // task 3 and Alipay, while type 3 leads to task 4 and WeChat.
                    if (mPayType == 2) {
                        RequestParams params = new RequestParams("alipayOrder.do");
                        HttpRequestManager.sendRequestTask(UserVipActivity.this, params, 3, UserVipActivity.this);
                    } else if (mPayType == 3) {
                        RequestParams requestParams = new RequestParams("unifiedorder.do");
                        HttpRequestManager.sendRequestTask(UserVipActivity.this, requestParams, 4, UserVipActivity.this);
                    }
                }
                break;
            case 3:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    JSONObject alipayObject = data.getJsonResult();
                    // Here orderInfo is read as a string, whereas the WeChat branch reads the same
                    // key as a JSON object.
                    String orderInfo = alipayObject.optString("orderInfo");
                    PayManager payManager = new PayManager(this, new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                // Reloads user info and config so that a successful upgrade shows
                                // the new level; a false result does nothing.
                                onResume();
                            }
                        }
                    });
                    payManager.doAliPay(new AlipayData("", orderInfo));
                }
                break;
            case 4:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    JSONObject wxObject = data.getJsonResult();
                    JSONObject jsonObject = wxObject.optJSONObject("orderInfo");
                    PayManager payManager = new PayManager(this, new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                onResume();
                            }
                        }
                    });
                    // mConfigData comes from task 5, so this step relies on that response having
                    // been handled before the payment starts; otherwise it is still null.
                    payManager.doWeixin(new WeiXinData(jsonObject, mConfigData));
                }
                break;
            case 5:
                if (!data.isErrorCaught()) {
                    initConfigData(data.getJsonResult());
                }
                break;
        }
    }

    private void initConfigData(JSONObject result) {
        mConfigData = new ConfigData(result);
    }

    private void bindUserData() {
        UserData userData = ShopApplication.getInstance().getUserData();
        ImageLoaderUtil.displayImage(userData.headUrl, mUserPhoto, R.drawable.img_good_default);
        mUserName.setText(userData.userName);
        // Prices come from static fields on the application and are set for every user; for level
        // 1 the text set below then replaces the promoter price.
        mPromoterPrice.setText("推广费" + ShopApplication.mMemberPrice + "元");
        mPartnerPrice.setText("推广费" + ShopApplication.mSeniorMemberPrice + "元");
        // Each level from 1 to 4 marks its own card as current and hides that card's buy button;
        // levels 3 and 4 have no price view to change. Only the matching card is touched, so for
        // level 2 the promoter card and its button stay as they were. Any other level, for example
        // 0, keeps all buttons and shows the join message.
        switch (userData.userLevel) {
            case 1:
                mUserMessage.setText("当前身份：推广员");
                mPromoterTitle.setText("当前身份：推广员");
                mPromoterDescription.setText("快去推广吧");
                mPromoterPrice.setText("您的权益");
                mActionPromoterBuy.setVisibility(View.GONE);
                break;
            case 2:
                mUserMessage.setText("当前身份：合伙人");
                mPartnerTitle.setText("当前身份：合伙人");
                mPartnerDescription.setText("快去推广吧");
                mPartnerPrice.setText("您的权益");
                mActionPartnerBuy.setVisibility(View.GONE);
                break;
            case 3:
                mUserMessage.setText("当前身份：县级代理");
                mCityTitle.setText("当前身份：县级代理");
                mCityDescription.setText("快去推广吧");
                mActionCityBuy.setVisibility(View.GONE);
                break;
            case 4:
                mUserMessage.setText("当前身份：市级代理");
                mProvinceTitle.setText("当前身份：市级代理");
                mProvinceDescription.setText("快去推广吧");
                mActionProvinceBuy.setVisibility(View.GONE);
                break;
            default:
                mUserMessage.setText("快来加入我们");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.action_vip_promoter_buy:
                doPromoterBuy();
                break;
            case R.id.action_vip_parnter_buy:
                doPartnerBuy();
                break;
            case R.id.action_vip_city_buy:
                intent = new Intent(this, ProxyApplyActivity.class);
                // The agent levels are not paid for here; ProxyApplyActivity receives level 3 or 4
                // as the "level" extra.
                intent.putExtra("level", 3);
                startActivity(intent);
                break;
            case R.id.action_vip_province_buy:
                intent = new Intent(this, ProxyApplyActivity.class);
                intent.putExtra("level", 4);
                startActivity(intent);
                break;
        }
    }

    private void doPromoterBuy() {
        PayTypeDialog dialog = new PayTypeDialog(this, false);
        // The consumer runs once a pay type is chosen and records it before sending, so the order
        // response can pick the payment route.
        dialog.setCheckConsumer(new Consumer<Integer>() {
            @Override
            public void accept(Integer payType) {
                mPayType = payType;
                RequestParams params = new RequestParams("createVipOrderApp.do");
                params.put("payType", String.valueOf(payType));
                params.put("type", "VIP");
                // Task id 2 marks the VIP order; the partner purchase below sends SENIOR_VIP under
                // task 1.
                HttpRequestManager.sendRequestTask(UserVipActivity.this, params, 2, UserVipActivity.this);
            }
        });
        dialog.show();
    }

    private void doPartnerBuy() {
        PayTypeDialog dialog = new PayTypeDialog(this, false);
        dialog.setCheckConsumer(new Consumer<Integer>() {
            @Override
            public void accept(Integer payType) {
                mPayType = payType;
                RequestParams params = new RequestParams("createVipOrderApp.do");
                params.put("payType", String.valueOf(payType));
                params.put("type", "SENIOR_VIP");
                // Task 1 shares its callback case with task 2, so both orders continue to the same
                // payment step.
                HttpRequestManager.sendRequestTask(UserVipActivity.this, params, 1, UserVipActivity.this);
            }
        });
        dialog.show();
    }
}
