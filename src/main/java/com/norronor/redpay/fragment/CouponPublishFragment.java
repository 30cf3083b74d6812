/*
 * Collects the terms of a coupon-style red packet and pays for publishing it: spend threshold,
 * reduction, expiry date, amount per packet, count and delivery range. On start it fetches the
 * system config, whose ConfigData the WeChat path needs later. doPay validates the form, asks for
 * a password only for balance payment and posts addArRedPacket.do. callback then either finishes
 * (balance) or requests an Alipay or WeChat order and hands it to PayManager. Every network reply
 * returns through callback, told apart by msgType 0 to 3, and a confirmed payment clears the form
 * and returns to the home screen.
 */
package com.norronor.redpay.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.activity.LocationSearchActivity;
import com.norronor.redpay.activity.MainActivity;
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

import java.util.Date;

import org.json.JSONObject;

public class CouponPublishFragment extends BaseFragment implements TextWatcher{
    private EditText mFullPrice;
    private EditText mReducePrice;
    private TextView mOverdueTime;
    private ImageView mPayTypeImage;
    private TextView mPayTypeText;

    private EditText mPrice;
    private EditText mCount;

    private TextView mLocationText;
    private TextView mPayPrice;

    /**
     * Delivery range chosen in LocationSearchActivity, from 1 to 4; 0 means none chosen.
     * getLocationText maps it to a label, and the second doPay maps it to an address.
     */
    private int mLocationType;
    /**
     * The point returned along with the range. Its coordinates are sent for every range, so
     * publishing requires it to be non-null.
     */
    private PoiItem mPoiItem;

    private ConfigData mConfigData;
    /**
     * Pay type: 1 balance, 2 Alipay, 3 WeChat, 0 none chosen. It decides both the password prompt
     * and which order request follows a successful submit.
     */
    private int mCheckPayType;
    /**
     * Formatted by Utils.formatDayDate and sent as overdueDate. It is null until a date is picked
     * and again after resetInput.
     */
    private String mCheckOverdueTime;//到期时间
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_coupon_publish,null);
        mFullPrice = (EditText) view.findViewById(R.id.full_price);
        mReducePrice = (EditText) view.findViewById(R.id.reduce_price);
        mOverdueTime = (TextView) view.findViewById(R.id.overdue_time);
        view.findViewById(R.id.action_overdue_time).setOnClickListener(this);

        mPayTypeImage = (ImageView) view.findViewById(R.id.pay_type_image);
        mPayTypeText = (TextView) view.findViewById(R.id.pay_type_text);
        view.findViewById(R.id.action_pay_type).setOnClickListener(this);

        mPrice = (EditText) view.findViewById(R.id.price);
        // Both the amount field and the count field feed afterTextChanged, which recomputes the
        // total to pay whenever either one changes.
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
        // The config is requested when the host activity is ready, and its reply arrives in
        // callback as msgType 0.
        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams requestParams = new RequestParams("findSystemConfigApp.do");
        HttpRequestManager.sendRequestTask(getActivity(),requestParams,0,this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.action_pay_type:
                PayTypeDialog dialog = new PayTypeDialog(getActivity());
                // The dialog reports the chosen type through this Consumer. bindCheckType both
                // stores the type and updates the icon and label.
                dialog.setCheckConsumer(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer checkType) {
                        bindCheckType(checkType);
                    }
                });
                dialog.show();
                break;
            case R.id.action_location:
                // Request code 101 is matched in onActivityResult, which reads the chosen range
                // and POI.
                startActivityForResult(new Intent(getActivity(), LocationSearchActivity.class),101);
                break;
            case R.id.action_pay:
                doPay();
                break;
            case R.id.action_overdue_time:
                Date date = new Date();
                Dialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The deprecated Date constructor counts years from 1900, hence the
                        // subtraction. The month is zero-based there, as it is in the picker, so
                        // it passes through unchanged.
                        Date checkDate = new Date(year-1900,monthOfYear,dayOfMonth);
                        mCheckOverdueTime = Utils.formatDayDate(checkDate.getTime());
                        mOverdueTime.setText(mCheckOverdueTime);
                    }
                },date.getYear()+1900,date.getMonth(),date.getDate());
                dateDialog.show();
                break;
        }
    }

    /**
     * Stores the chosen pay type and shows its icon and name. Any value other than 1, 2 or 3 is
     * still stored, but the icon and label are cleared.
     */
    private void bindCheckType(int checkType){
        mCheckPayType = checkType;
        switch (checkType){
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
     * Checks the fields in screen order and stops at the first gap with a toast, so only one
     * message shows per tap. The pay type must be positive, and the range needs both a positive
     * type and a POI, because the request reads the POI's coordinates.
     */
    private void doPay(){
        final String fullPrice = mFullPrice.getText().toString();
        if(TextUtils.isEmpty(fullPrice)){
            Utils.showToast("请输入满减金额");
            return;
        }
        final String reducePrice = mReducePrice.getText().toString();
        if(TextUtils.isEmpty(reducePrice)){
            Utils.showToast("请输入满减金额");
            return;
        }

        if(TextUtils.isEmpty(mCheckOverdueTime)){
            Utils.showToast("请选择到期时间");
            return ;
        }

        if(mCheckPayType<=0){
            Utils.showToast("请选择支付方式");
            return ;
        }
        final String price = mPrice.getText().toString();
        if(TextUtils.isEmpty(price)){
            Utils.showToast("请输入红包金额");
            return;
        }
        final String count = mCount.getText().toString();
        if(TextUtils.isEmpty(count)){
            Utils.showToast("请输入红包个数");
            return;
        }
        if(mLocationType<=0||mPoiItem == null){
            Utils.showToast("请选择投放区域");
            return ;
        }

        // Balance payment needs the password before sending. The form strings were captured above,
        // but the pay type, range, POI and date are read from the fields at the moment the
        // password is completed.
        if(mCheckPayType==1){
            //输入密码
            PayPasswordDialog payPasswordDialog = new PayPasswordDialog(getActivity());
            payPasswordDialog.setPasswordListener(new PasswordEditText.PasswordListener() {
                @Override
                public void inputComplete(String password) {
                    doPay(mCheckPayType,count,price,mLocationType,mPoiItem,fullPrice,reducePrice,mCheckOverdueTime,password);
                }
            });
            payPasswordDialog.show();
        }else{
            // Alipay and WeChat send no password; the empty string keeps the payPassword key out
            // of the request.
            doPay(mCheckPayType,count,price,mLocationType,mPoiItem,fullPrice,reducePrice,mCheckOverdueTime,"");
        }

    }

    /**
     * Builds and sends the publish request. Its reply comes back to callback as msgType 1, where
     * the pay type decides the next step.
     */
    private void doPay(int checkType,String count,String price,int locationType,PoiItem poiItem,
                       String fullPrice,String reducePrice,String overdueDate,String payPassword){
        RequestParams requestParams = new RequestParams("addArRedPacket.do");
        requestParams.put("payType",String.valueOf(checkType));
        requestParams.put("redNum",count);
        requestParams.put("funds",price);

        requestParams.put("receiveRange",String.valueOf(locationType));
        // The address narrows with the range: 4 sends the POI snippet, 3 sends province plus city,
        // 2 sends the province alone, and 1 or any other value sends a fixed country name.
        if(locationType==4){
            requestParams.put("address",poiItem.getSnippet());
        }else if(locationType==3){
            requestParams.put("address",poiItem.getProvinceName()+poiItem.getCityName());
        }else if(locationType==2){
            requestParams.put("address",poiItem.getProvinceName());
        }else{
            requestParams.put("address","中国");
        }

        // Coordinates are sent for every range, including the nationwide one, so poiItem must
        // never be null here.
        requestParams.put("longitude",String.valueOf(poiItem.getLatLonPoint().getLongitude()));
        requestParams.put("latitude",String.valueOf(poiItem.getLatLonPoint().getLatitude()));

        requestParams.put("type","2");

        requestParams.put("fullAmount",fullPrice);
        requestParams.put("reductionAmount",reducePrice);
        requestParams.put("overdueDate",overdueDate);

        // Only balance payment passes a non-empty password, so the other pay types omit the key
        // entirely.
        if(!TextUtils.isEmpty(payPassword)){
            requestParams.put("payPassword",payPassword);
        }

        HttpRequestManager.sendRequestTask(getActivity(),requestParams,1,this);
    }

    @Override
    public void callback(ResponseData responseData, int msgType) {
        // Each case checks isErrorCaught first. A failed config request is silent, while failures
        // of the later steps show the server's message.
        super.callback(responseData, msgType);
        switch (msgType){
            case 0:
                if(!responseData.isErrorCaught()){
                    initConfigData(responseData.getJsonResult());
                }
                break;
            case 1:
                if(responseData.isErrorCaught()){
                    Utils.showToast(responseData.getErrorMessage());
                }else{
                    Utils.showToast("提交成功");
                    // The pay type is read from the field when the reply arrives. Balance is
                    // settled by the publish call itself, while Alipay and WeChat need a separate
                    // order request, tagged 2 and 3 so that their replies land in the cases below.
                    if(mCheckPayType == 1){
                        resetInput();
                        ((MainActivity)getActivity()).goHome();
                    }else if(mCheckPayType == 2){
                        RequestParams requestParams = new RequestParams("alipayOrder.do");
                        HttpRequestManager.sendRequestTask(getActivity(),requestParams,2,this);
                    }else if(mCheckPayType == 3){
                        RequestParams requestParams = new RequestParams("unifiedorder.do");
                        HttpRequestManager.sendRequestTask(getActivity(),requestParams,3,this);
                    }
                }
                break;
            case 2:
                if(responseData.isErrorCaught()){
                    Utils.showToast(responseData.getErrorMessage());
                }else{
                    String orderInfo = responseData.getJsonResult().optString("orderInfo");
                    // The form is cleared and the user sent home only when PayManager reports
                    // true; on false the input stays in place.
                    PayManager payManager = new PayManager(getActivity(), new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) {
                            if(success){
                                resetInput();
                                ((MainActivity)getActivity()).goHome();
                            }
                        }
                    });
                    AlipayData alipayData = new AlipayData("",orderInfo);
                    payManager.doAliPay(alipayData);
                }
                break;
            case 3:
                if(responseData.isErrorCaught()){
                    Utils.showToast(responseData.getErrorMessage());
                }else{
                    JSONObject orderInfo = responseData.getJsonResult().optJSONObject("orderInfo");
                    PayManager payManager = new PayManager(getActivity(), new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) {
                            if(success){
                                resetInput();
                                ((MainActivity)getActivity()).goHome();
                            }
                        }
                    });
                    // Unlike the Alipay path, the WeChat data combines the order object with
                    // mConfigData from the start-up config request.
                    WeiXinData weiXinData = new WeiXinData(orderInfo,mConfigData);
                    payManager.doWeixin(weiXinData);
                }
                break;
        }
    }

    private void initConfigData(JSONObject result){
        mConfigData = new ConfigData(result);
    }

    /**
     * Returns the form to its unselected state, so doPay rejects a resubmit until the pay type,
     * range and date are chosen again. Clearing mPrice and mCount triggers afterTextChanged, and
     * the total is then set to 0.00 explicitly.
     */
    public void resetInput(){
        this.mPoiItem = null;
        this.mLocationType = 0;
        mLocationText.setText("");

        this.mCheckPayType = 0;
        this.mPayTypeImage.setImageBitmap(null);
        this.mPayTypeText.setText("");


        mFullPrice.setText("");
        mReducePrice.setText("");
        mOverdueTime.setText("");
        mCheckOverdueTime = null;
        mPrice.setText("");
        mCount.setText("");
        mPayPrice.setText("0.00");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, leaves the earlier choice untouched.
        if(resultCode == Activity.RESULT_OK&&data!=null){
            switch (requestCode){
                case 101:
                    // A missing type extra reads as 0. That skips the label update and makes doPay
                    // reject the form, although the POI is still stored.
                    mLocationType = data.getIntExtra("type",0);
                    mPoiItem = data.getParcelableExtra("poi");
                    if(mLocationType>0){
                        mLocationText.setText(getLocationText(mLocationType));
                    }
                    break;
            }
        }
    }

    /**
     * Maps ranges 1 to 4 onto their labels; any other value gives an empty string.
     */
    private String getLocationText(int locationType){
        String locationText = "";
        switch (locationType){
            case 1:
                locationText = "全国";
                break;
            case 2:
                locationText = "全省";
                break;
            case 3:
                locationText = "全市";
                break;
            case 4:
                locationText = "3公里";
                break;
        }
        return locationText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires for edits in either field and multiplies count by the amount per packet. For example,
     * count 5 and amount 2.5 give 12.5 before formatting, and an empty field shows zero.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String price = mPrice.getText().toString();
        String countString = mCount.getText().toString();
        if(TextUtils.isEmpty(price)||TextUtils.isEmpty(countString)){
            mPayPrice.setText(Utils.formatPrice(0,false));
            return;
        }
        try {
            double count = Double.parseDouble(countString);
            double redPrice = Double.parseDouble(price);
            double payPrice = count*redPrice;
            mPayPrice.setText(Utils.formatPrice(payPrice,false));
        } catch (NumberFormatException e) { //只输入了小数点
            mPayPrice.setText(Utils.formatPrice(0,false));
        }
    }
}
