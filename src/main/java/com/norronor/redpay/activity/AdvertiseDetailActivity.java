/*
 * Claims a red packet for an advert and shows what was received. netWorkRequest sends
 * receiveArRedPacket.do with the advert id and the province, city and district from the launching
 * intent, and the reply comes back through callback with request code 0. On error it shows the
 * message and closes. Otherwise it shows the amount, the advert text and image or a coupon with
 * the shop's details, and how many packets are left.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.bean.RedEnvelopeDetailData;
import com.norronor.redpay.utils.ImageLoaderUtil;
import com.norronor.redpay.utils.Utils;

/**
 * 红包详情：领取红包，展示广告或代金券
 */
public class AdvertiseDetailActivity extends BaseActivity {

    private TextView mFunds;
    private ImageView mImage;
    private TextView mContent;
    private TextView mShop;
    private TextView mRestNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_detail);
        setTitle("红包详情");

        mFunds = (TextView) findViewById(R.id.funds);
        mImage = (ImageView) findViewById(R.id.image);
        mContent = (TextView) findViewById(R.id.content);
        mShop = (TextView) findViewById(R.id.shop);
        mRestNum = (TextView) findViewById(R.id.rest_num);

        // Runs after the views are found, because callback writes into them.
        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("receiveArRedPacket.do");
        params.put("advertiseId", getIntent().getStringExtra("advertiseId"));
        params.put("province", getIntent().getStringExtra("province"));
        params.put("city", getIntent().getStringExtra("city"));
        params.put("district", getIntent().getStringExtra("district"));
        // 0 is returned as what in callback; this activity is also the receiver.
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int what) {
        super.callback(data, what);
        // Any error closes the screen, so nothing from a failed claim is shown.
        if (data.isErrorCaught()) {
            Utils.showToast(data.getErrorMessage());
            finish();
            return;
        }
        RedEnvelopeDetailData detail = new RedEnvelopeDetailData(data.getJsonResult());
        mFunds.setText("恭喜您获得" + Utils.formatPrice(detail.funds, true) + "，已存入钱包");
        // Advert and coupon are checked separately. When both are present, the coupon text
        // replaces the advert text, and the shop photo replaces the advert image if a shop is
        // given.
        if (detail.redPackage != null) {
            mContent.setText(detail.redPackage.advertising);
            ImageLoaderUtil.displayImage(detail.redPackage.advertisingImg, mImage, R.drawable.img_good_default);
        }
        if (detail.coupon != null) {
            // Amounts are cast to int and lose any fraction, so a threshold of 100.5 shows as 100.
            mContent.setText(detail.coupon.couponName + "代金券：全店满" + (int) detail.coupon.fullAmount + "减"
                    + (int) detail.coupon.reductionAmount + "，有效期至" + Utils.formatDayDate(detail.coupon.overdueDate));
            if (detail.shop != null) {
                mShop.setText(detail.shop.name + "\n" + detail.shop.address + "\n" + detail.shop.cell);
                ImageLoaderUtil.displayImage(detail.shop.doorwayUrl, mImage, R.drawable.img_good_default);
            }
        }
        mRestNum.setText("红包还剩" + detail.restNum + "个");
    }
}
