/*
 * Collects an advertisement red-packet order (image, slogan, amount per packet, packet count,
 * payment type and delivery area), uploads the image to OSS, submits the order and then follows it
 * with the chosen payment. Startup requests the system config with tag 0, and its reply builds the
 * OSS client that image upload needs; image picking is refused until that client exists.
 * Submission with tag 1 either finishes at once for payment type 1 or fetches a payment order with
 * tag 2 or 3, which PayManager then pays. Each success path clears the form through resetInput and
 * returns to MainActivity's home. All HTTP replies arrive in callback, where the integer tag sent
 * with each request tells them apart.
 */
package com.norronor.redpay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.services.core.PoiItem;
import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.activity.LocationSearchActivity;
import com.norronor.redpay.activity.MainActivity;
import com.norronor.redpay.activity.PhotoPickActivity;
import com.norronor.redpay.base.BaseFragment;
import com.norronor.redpay.base.Consumer;
import com.norronor.redpay.bean.ConfigData;
import com.norronor.redpay.pay.AlipayData;
import com.norronor.redpay.pay.PayManager;
import com.norronor.redpay.pay.WeiXinData;
import com.norronor.redpay.utils.Utils;
import com.norronor.redpay.widget.PasswordEditText;
import com.norronor.redpay.widget.PayPasswordDialog;
import com.norronor.redpay.widget.PayTypeDialog;

import java.io.File;

import org.json.JSONObject;

public class AdvertisePublishFragment extends BaseFragment implements TextWatcher{

    private ImageView mImage;
    private EditText mContent;
    private TextView mPayTypeText;
    private ImageView mPayTypeImage;
    private EditText mPrice;
    private EditText mCount;
    private TextView mLocationText;
    private TextView mPayPrice;

    /**
     * OSS object key of the uploaded image, not a local path. It is set only after a successful
     * upload, and doPay requires it before submitting.
     */
    private String mImageUrl;
    /**
     * 0 means no payment type is chosen; 1, 2 and 3 are the types shown by bindCheckType. The
     * value held when the submission reply arrives decides the follow-up in callback tag 1.
     */
    private int mCheckPayType;
    /**
     * Delivery range taken from the location search result: 0 means unset, and 1 to 4 map to the
     * labels in getLocationText and choose the address format in doPay.
     */
    private int mLocationType;
    private PoiItem mPoiItem;

    /**
     * mConfigData and mOSS are built together in initOSS from the config reply. mOSS stays null
     * until then, which blocks image picking and upload.
     */
    private ConfigData mConfigData;
    private OSS mOSS;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the upload thread can
     * hand UI work back to it. Message 1000 carries the local file path to preview; message 2000
     * reports a failed upload.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1000:
                    Utils.showToast("图片获取成功");
                    // The preview is decoded from the local file, not downloaded from the uploaded
                    // key.
                    mImage.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                    break;
                case 2000:
                    Utils.showToast("图片获取失败");
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advertise_publish, null);
        mImage = (ImageView) view.findViewById(R.id.image);
        // Clicks are dispatched to this fragment's onClick, which also first calls the base
        // class's onClick.
        mImage.setOnClickListener(this);
        mContent = (EditText) view.findViewById(R.id.content);
        mPayTypeImage = (ImageView) view.findViewById(R.id.pay_type_image);
        mPayTypeText = (TextView) view.findViewById(R.id.pay_type_text);
        view.findViewById(R.id.action_pay_type).setOnClickListener(this);
        mPrice = (EditText) view.findViewById(R.id.price);
        // The price and count fields share this TextWatcher, so an edit to either one recomputes
        // the total in afterTextChanged.
        mPrice.addTextChangedListener(this);
        mCount = (EditText) view.findViewById(R.id.count);
        mCount.addTextChangedListener(this);
        mLocationText = (TextView) view.findViewById(R.id.location_text);
        view.findViewById(R.id.action_location).setOnClickListener(this);
        mPayPrice = (TextView) view.findViewById(R.id.pay_price);
        view.findViewById(R.id.action_pay).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        // Tag 0 routes the config reply to initOSS in callback.
        HttpRequestManager.sendRequestTask(getActivity(), params, 0, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.image:
                // Picking is refused until the config reply has built the OSS client, because a
                // picked file could not be uploaded before then.
                if (mOSS == null){
                    Utils.showToast("图片服务器地址获取失败");
                    return;
                }
                Intent intent = new Intent(getActivity(), PhotoPickActivity.class);
                // Request code 100 returns the picked file to onActivityResult for upload; request
                // code 101 below returns the chosen delivery area.
                startActivityForResult(intent, 100);
                break;
            case R.id.action_pay_type:
                PayTypeDialog payTypeDialog = new PayTypeDialog(getActivity());
                // The dialog reports the chosen type number, which bindCheckType stores and
                // displays.
                payTypeDialog.setCheckConsumer(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        bindCheckType(integer);
                    }
                });
                payTypeDialog.show();
                break;
            case R.id.action_location:
                intent = new Intent(getActivity(), LocationSearchActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.action_pay:
                doPay();
                break;
        }
    }

    /**
     * The number is stored before the switch. Any value other than 1 to 3 clears the icon and the
     * label.
     */
    private void bindCheckType(int payType) {
        mCheckPayType = payType;
        switch (payType){
            case 1:
                mPayTypeImage.setImageResource(R.drawable.icon_balance_pay);
                mPayTypeText.setText("余额");
                break;
            case 2:
                mPayTypeImage.setImageResource(R.drawable.icon_alipay);
                mPayTypeText.setText("支付宝");
                break;
            case 3:
                mPayTypeImage.setImageResource(R.drawable.icon_weixin);
                mPayTypeText.setText("微信");
                break;
            default:
                mPayTypeImage.setImageBitmap(null);
                mPayTypeText.setText("");
                break;
        }
    }

    /**
     * Checks the inputs in screen order and stops with a toast at the first one missing: uploaded
     * image, slogan, payment type, amount, count, and finally a delivery area with a non-null POI,
     * since the submission takes its coordinates from that POI. Payment type 1 first asks for the
     * pay password in a dialog and submits once entry is complete; the other types submit with an
     * empty password.
     */
    private void doPay() {
        if (TextUtils.isEmpty(mImageUrl)){
            Utils.showToast("请选择广告图");
            return;
        }
        final String content = mContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Utils.showToast("请输入广告语");
            return;
        }
        if (mCheckPayType <= 0) {
            Utils.showToast("请选择支付方式");
            return;
        }
        final String price = mPrice.getText().toString();
        if (TextUtils.isEmpty(price)){
            Utils.showToast("请输入红包金额");
            return;
        }
        final String count = mCount.getText().toString();
        if (TextUtils.isEmpty(count)){
            Utils.showToast("请输入红包个数");
            return;
        }
        if (mLocationType <= 0 || mPoiItem == null){
            Utils.showToast("请选择投放区域");
            return;
        }
        if (mCheckPayType == 1){
            PayPasswordDialog passwordDialog = new PayPasswordDialog(getActivity());
            passwordDialog.setPasswordListener(new PasswordEditText.PasswordListener() {
                @Override
                public void inputComplete(String password) {
                    doPay(mCheckPayType, count, price, mLocationType, mPoiItem, content, mImageUrl, password);
                }
            });
            passwordDialog.show();
        } else {
            doPay(mCheckPayType, count, price, mLocationType, mPoiItem, content, mImageUrl, "");
        }
    }

    /**
     * Builds the addArRedPacket.do request and sends it with tag 1. The address depends on
     * locationType: type 4 sends the POI snippet, type 3 sends the province name followed by the
     * city name, type 2 sends the province name, and any other type sends the fixed country
     * string. Coordinates always come from the POI, so poiItem must be non-null here. The type
     * field is always 1, and the password is sent only when it is non-empty.
     */
    public void doPay(int checkPayType, String count, String price, int locationType, PoiItem poiItem, String content, String imageUrl, String password) {
        RequestParams params = new RequestParams("addArRedPacket.do");
        params.put("payType", String.valueOf(checkPayType));
        params.put("redNum", count);
        params.put("funds", price);
        params.put("receiveRange", String.valueOf(locationType));
        if (locationType == 4) {
            params.put("address", poiItem.getSnippet());
        } else if (locationType == 3) {
            params.put("address", poiItem.getProvinceName() + poiItem.getCityName());
        } else if (locationType == 2) {
            params.put("address", poiItem.getProvinceName());
        } else {
            params.put("address", "中国");
        }
        params.put("longitude", String.valueOf(poiItem.getLatLonPoint().getLongitude()));
        params.put("latitude", String.valueOf(poiItem.getLatLonPoint().getLatitude()));
        params.put("type", "1");
        params.put("advertising", content);
        params.put("advertisingImg", imageUrl);
        if (!TextUtils.isEmpty(password)){
            params.put("payPassword", password);
        }
        HttpRequestManager.sendRequestTask(getActivity(), params , 1, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or missing data leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK && data != null){
            switch (requestCode){
                case 100:
                    File resultFile = (File) data.getSerializableExtra("imageResult");
                    // Upload needs the OSS client; without it the picked file is dropped and no
                    // toast is shown.
                    if (mOSS != null){
                        pushPhotoImage(resultFile);
                    }
                    break;
                case 101:
                    mLocationType = data.getIntExtra("type", 0);
                    mPoiItem = data.getParcelableExtra("poi");
                    // The type and POI are stored whatever the result, but the area label changes
                    // only for a positive type.
                    if (mLocationType > 0)
                        mLocationText.setText(getLocationText(mLocationType));
                    break;
            }
        }
    }

    /**
     * Maps range types 1 to 4 to their labels; any other value returns an empty string.
     */
    private String getLocationText(int type){
        String location = "";
        switch (type){
            case 1:
                location = "全国";
                break;
            case 2:
                location = "全省";
                break;
            case 3:
                location = "全市";
                break;
            case 4:
                location = "3公里";
                break;
        }
        return location;
    }

    /**
     * Uploads on a new thread because putObject blocks. The object key is image/freebuy/ followed
     * by the file name, so files with the same name share one key. On success this thread sets
     * mImageUrl and posts 1000 with the local path; a null result or either OSS exception posts
     * 2000.
     */
    private void pushPhotoImage(final File resultFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String imageUrl = "image/freebuy/" + resultFile.getName();
                    PutObjectRequest request = new PutObjectRequest(mConfigData.oss_bucketName,
                            imageUrl, resultFile.getAbsolutePath());
                    PutObjectResult result = mOSS.putObject(request);
                    if (result != null){
                        mImageUrl = imageUrl;
                        Message message = mHandler.obtainMessage(1000);
                        message.obj = resultFile.getPath();
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(2000));
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(2000));
                } catch (ServiceException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(2000));
                }
            }
        }).start();
    }

    @Override
    public void callback(ResponseData responseData, int tag) {
        // An error on tag 0 is ignored, so mOSS stays null and image picking stays blocked. Errors
        // on tags 1 to 3 show the server's error message.
        super.callback(responseData, tag);
        switch (tag){
            case 0:
                if (!responseData.isErrorCaught()) {
                    initOSS(responseData.getJsonResult());
                }
                break;
            case 1:
                if (responseData.isErrorCaught()) {
                    Utils.showToast(responseData.getErrorMessage());
                } else {
                    Utils.showToast("提交成功");
                    // For payment type 1 a successful submission completes the order, so the form
                    // is cleared and the host goes home; the cast requires the host to be
                    // MainActivity.
                    if (mCheckPayType == 1) {
                        resetInput();
                        ((MainActivity)getActivity()).goHome();
                    } else if (mCheckPayType == 2){
                        // For types 2 and 3 the submission only records the order. A payment order
                        // is then requested with tag 2 or 3 and paid in the matching branch below.
                        RequestParams params = new RequestParams("alipayOrder.do");
                        HttpRequestManager.sendRequestTask(getActivity(), params, 2, this);
                    } else if (mCheckPayType == 3){
                        RequestParams params = new RequestParams("unifiedorder.do");
                        HttpRequestManager.sendRequestTask(getActivity(), params, 3, this);
                    }
                }
                break;
            case 2:
                if (responseData.isErrorCaught()) {
                    Utils.showToast(responseData.getErrorMessage());
                } else {
                    JSONObject jsonResult = responseData.getJsonResult();
                    // The orderInfo string from the reply is passed on unchanged for payment. A
                    // successful payment clears the form and goes home; a failed one leaves the
                    // entries as they are.
                    String orderInfo = jsonResult.optString("orderInfo");
                    PayManager payManager = new PayManager(getActivity(), new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean){
                                resetInput();
                                ((MainActivity)getActivity()).goHome();
                            }
                        }
                    });
                    payManager.doAliPay(new AlipayData("", orderInfo));
                }
                break;
            case 3:
                if (responseData.isErrorCaught()) {
                    Utils.showToast(responseData.getErrorMessage());
                } else {
                    JSONObject jsonResult = responseData.getJsonResult();
                    // Here orderInfo is a JSON object, which WeiXinData combines with the config
                    // data; success is handled the same way as for tag 2.
                    JSONObject orderInfo = jsonResult.optJSONObject("orderInfo");
                    PayManager payManager = new PayManager(getActivity(), new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean){
                                resetInput();
                                ((MainActivity)getActivity()).goHome();
                            }
                        }
                    });
                    WeiXinData weiXinData = new WeiXinData(orderInfo, mConfigData);
                    payManager.doWeixin(weiXinData);
                }
                break;
        }
    }

    /**
     * Returns each input and selection to the unset value that doPay rejects, so the next order
     * must be filled in from scratch; the total is set straight to 0.00.
     */
    public void resetInput() {
        mImageUrl = null;
        mImage.setImageResource(R.drawable.icon_image_add);
        mPoiItem = null;
        mLocationType = 0;
        mLocationText.setText("");
        mCheckPayType = 0;
        mPayTypeImage.setImageBitmap(null);
        mPayTypeText.setText("");
        mContent.setText("");
        mPrice.setText("");
        mCount.setText("");
        mPayPrice.setText("0.00");
    }

    /**
     * Wraps the reply in ConfigData, then builds an OSS client for the configured endpoint using
     * the temporary key, secret and security token it carries. The client is given the application
     * context rather than the activity.
     */
    private void initOSS(JSONObject jsonResult) {
        mConfigData = new ConfigData(jsonResult);
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(mConfigData.accessKeyId,
                mConfigData.accessKeySecret, mConfigData.securityToken);
        mOSS = new OSSClient(getActivity().getApplicationContext(),
                mConfigData.oss_endPoint, credentialProvider);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads both fields whichever one changed and multiplies them: amount 2.5 and count 4 give
     * 10.0, which Utils.formatPrice formats. If either field is empty the total shows 0.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String price = mPrice.getText().toString();
        String count = mCount.getText().toString();
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(count)){
            mPayPrice.setText(Utils.formatPrice(0, false));
        } else {
            try {
                double dprice = Double.parseDouble(price);
                double dcount = Double.parseDouble(count);
                double payPrice = dprice * dcount;
                mPayPrice.setText(Utils.formatPrice(payPrice, false));
            } catch (NumberFormatException e) { //只输入了小数点
                mPayPrice.setText(Utils.formatPrice(0, false));
            }
        }
    }
}
