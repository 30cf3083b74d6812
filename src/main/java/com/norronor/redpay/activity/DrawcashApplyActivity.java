/*
 * Lets the user withdraw wallet funds to an Alipay account. On creation it loads the wallet from
 * queryUserWallet.do under tag 1 and writes the balance into mBalancePrice, whose text later
 * serves as the upper limit for the amount. As the amount is typed, a 10% fee and the net payout
 * are recalculated. Submitting checks the fields and asks for the pay password in a dialog. Only
 * when the password is complete does it post the withdrawal under tag 0; success opens the result
 * screen and closes this one.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.utils.Utils;
import com.norronor.redpay.widget.PasswordEditText;
import com.norronor.redpay.widget.PayPasswordDialog;

import org.json.JSONObject;

/**
 * 提现申请
 */
public class DrawcashApplyActivity extends BaseActivity implements TextWatcher{

    /**余额*/
    private TextView mBalancePrice;
    /**支付宝账号*/
    private EditText mAlipay;
    /**姓名*/
    private EditText mName;
    /**提现金额*/
    private EditText mPrice;
    /**手续费*/
    private TextView mServicePrice;
    /**实付款*/
    private TextView mPayPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawcash_apply);
        mBalancePrice = (TextView) findViewById(R.id.balance_price);
        mAlipay = (EditText) findViewById(R.id.alipay);
        mName = (EditText) findViewById(R.id.name);
        mPrice = (EditText) findViewById(R.id.price);
        // The activity itself is the watcher, so every edit of the amount runs afterTextChanged.
        mPrice.addTextChangedListener(this);
        mServicePrice = (TextView) findViewById(R.id.service_price);
        mPayPrice = (TextView) findViewById(R.id.pay_price);

        findViewById(R.id.action_drawcash_apply).setOnClickListener(this);
        findViewById(R.id.action_all).setOnClickListener(this);
        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        startProgressDialog();
        RequestParams params = new RequestParams("queryUserWallet.do");
        // Tag 1 routes the reply to the branch of callback that fills in the balance.
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.action_drawcash_apply:
                // These values are final because the password listener below reads them after
                // onClick has returned.
                final String alipay = mAlipay.getText().toString();
                if(TextUtils.isEmpty(alipay)){
                    Utils.showToast("请输入支付宝账号");
                    return;
                }
                final String name = mName.getText().toString();
                if(TextUtils.isEmpty(name)){
                    Utils.showToast("请输入本人姓名");
                    return;
                }
                final String price = mPrice.getText().toString();
                if(TextUtils.isEmpty(price)){
                    Utils.showToast("请输入提现金额");
                    return;
                }
                // Only whole multiples of 10 pass: 105 leaves remainder 5 and is rejected, while
                // 110 goes on.
                if(Long.parseLong(price) % 10 > 0){
                    Utils.showToast("提现金额必须为10的整数倍");
                    return;
                }
                // The limit is read back from the balance text on screen. An amount equal to the
                // balance passes; only a larger one is rejected.
                if(Double.parseDouble(price) > Double.parseDouble(mBalancePrice.getText().toString())){
                    Utils.showToast("提现金额必须小于余额");
                    return;
                }
                PayPasswordDialog passwordDialog = new PayPasswordDialog(this);
                // The request is built only inside inputComplete, so it carries the password
                // entered in the dialog together with the values checked above.
                passwordDialog.setPasswordListener(new PasswordEditText.PasswordListener() {
                    @Override
                    public void inputComplete(String password) {
                        RequestParams params = new RequestParams("addWithdrawRecord.do");
                        params.put("userName", name);
                        params.put("userAccount", alipay);
                        params.put("payPassword", password);
                        params.put("amount", price);
                        HttpRequestManager.sendRequestTask(DrawcashApplyActivity.this, params, 0, DrawcashApplyActivity.this);
                    }
                });
                passwordDialog.show();

                break;
            case R.id.action_all:
                double balancePrice = Double.parseDouble(mBalancePrice.getText().toString());
                // Casting to int drops the fraction, so a balance of 123.45 fills in 123.
                mPrice.setText(String.valueOf((int)balancePrice)); // 取整
                break;
        }
    }

    @Override
    public void callback(ResponseData data, int tag) {
        super.callback(data, tag);

        switch (tag){
            case 0:
                if(data.isErrorCaught()){
                    Utils.showToast(data.getErrorMessage());
                }else{
                    // Finishing after starting the result page removes the filled form from the
                    // back stack.
                    startActivity(new Intent(this, DrawcashResultActivity.class));
                    finish();
                }
                break;
            case 1:
                // On a failed wallet query the balance text is left as it was.
                if(!data.isErrorCaught()){
                    JSONObject jsonResult = data.getJsonResult();
                    JSONObject wallet = jsonResult.optJSONObject("wallet");
                    // optDouble gives NaN when funds is missing from the wallet object.
                    double funds = wallet.optDouble("funds");
                    mBalancePrice.setText(Utils.formatPrice(funds, false));
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing 100 gives a fee of 10 and a payout of 90. Clearing the field skips the update, so
        // the last fee and payout stay on screen.
        if(!TextUtils.isEmpty(s)){
            double price = Double.parseDouble(s.toString());
            double servicePrice = price * 0.1;
            double payPrice = price - servicePrice;
            mServicePrice.setText(Utils.formatPrice(servicePrice, false));
            mPayPrice.setText(Utils.formatPrice(payPrice, false));
        }
    }
}
