/*
 * Starts payments through the Alipay and WeChat SDKs for one activity. Alipay's blocking payV2
 * runs on a new thread, and its result comes back as a MSG_ALIPAY message to a Handler made in the
 * constructor. There, bindAlipayResult shows a toast and reports success to the consumer. WeChat
 * requests are handed to the WeChat app, and their outcome does not come back through this class.
 */
package com.norronor.redpay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norronor.redpay.R;
import com.norronor.redpay.base.Consumer;
import com.norronor.redpay.utils.Utils;

import java.util.Map;

public class PayManager implements Handler.Callback {
    private Activity mActivity;
    private Handler mCallbackHandler;
    private static final int MSG_ALIPAY = 1;
    public static final int MSG_WEIXIN = 2;
    /**
     * Called with true only after an Alipay success; cancels and failures show a toast without
     * calling it.
     */
    private Consumer<Boolean> mConsumer;

    public PayManager(Activity activity, Consumer<Boolean> consumer) {
        mActivity = activity;
        // A Handler built without a Looper uses the Looper of the constructing thread. Build this
        // object on the main thread so the result toasts and the consumer run there.
        mCallbackHandler = new Handler(this);
        mConsumer = consumer;
    }

    public void doAliPay(final AlipayData data) {
        final String payInfo = data.getAliRes();
        Log.i("PayManager", "payInfo = " + payInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // Blocks until the user finishes or leaves the payment, which is why this call
                // runs off the calling thread.
                Map<String, String> result = alipay.payV2(payInfo, true);
                data.setResult(result);
                Message msg = new Message();
                msg.what = MSG_ALIPAY;
                msg.obj = data;
                // Hands the filled data back to the handler's thread for bindAlipayResult.
                mCallbackHandler.sendMessage(msg);
            }
        }).start();
    }

    public void doWeixin(WeiXinData data) {
        boolean isPaySupported;
        IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity, null);
        // The app id comes from the order data and is registered before the version check and
        // sendReq.
        wxapi.registerApp(data.getAppId());
        // lowest WeChat API level that supports payment
        if(wxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
            isPaySupported = true;
        } else {
            isPaySupported = false;
        }
        if(isPaySupported) {
            PayReq payReq = new PayReq();
            payReq.appId = data.getAppId();
            payReq.partnerId = data.getPartnerId();
            payReq.prepayId = data.getPrepayId();
            payReq.nonceStr = data.getNonce();
            payReq.timeStamp = data.getTimeStamp();
            payReq.packageValue = data.getPackageValue();
            payReq.sign = data.getSign();
            // Opens WeChat with the signed order fields; this method returns without waiting for
            // the payment.
            wxapi.sendReq(payReq);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.wx_app_version_low), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ALIPAY:
                AlipayData data = (AlipayData) msg.obj;
                bindAlipayResult(data);
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void bindAlipayResult(AlipayData data) {
        Log.i("PayManager", "payInfo = " + data.getResult());
        // A resultStatus of "9000" is treated as paid and "6001" as cancelled. Any other value, or
        // a missing key, falls through to the failure toast.
        String resultStatus = data.getResult().get("resultStatus");

        if (TextUtils.equals(resultStatus, "9000")) {
            Utils.showToast(R.string.pay_success);
            if (mConsumer != null) {
                mConsumer.accept(true);
            }
        } else {
            if (TextUtils.equals(resultStatus, "6001")) {
                Utils.showToast(R.string.pay_cancel);
            } else {
                Utils.showToast(R.string.wx_pay_fail);
            }
        }
    }
}
