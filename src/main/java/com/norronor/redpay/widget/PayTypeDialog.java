/*
 * A payment method picker. The balance, alipay and weixin rows each select a type code of 1, 2 or
 * 3, shown by marking the matching check image as selected. The confirm button passes the chosen
 * code to the consumer and dismisses, or shows a toast when nothing has been chosen. A constructor
 * flag can hide the balance row.
 */
package com.norronor.redpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.norronor.redpay.R;
import com.norronor.redpay.base.Consumer;
import com.norronor.redpay.utils.Utils;

public class PayTypeDialog extends Dialog implements View.OnClickListener {

    private ImageView mBalanceCheck;
    private ImageView mAlipayCheck;
    private ImageView mWeixinCheck;
    private Consumer<Integer> mCheckConsumer;
    /**
     * 0 means nothing has been picked yet; 1 is balance, 2 alipay and 3 weixin. Only bindCheck
     * changes it.
     */
    private int mCheckType = 0;
    private boolean isShowBalance;

    public PayTypeDialog(@NonNull Context context) {
        this(context, true);
    }

    public PayTypeDialog(@NonNull Context context, boolean isShowBalance) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.isShowBalance = isShowBalance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_type_dialog);
        mBalanceCheck = (ImageView) findViewById(R.id.balance_check);
        // A hidden balance row still gets a listener, but a gone view receives no clicks, so only
        // codes 2 and 3 can be chosen then.
        findViewById(R.id.action_balance).setVisibility(isShowBalance ? View.VISIBLE : View.GONE);
        findViewById(R.id.action_balance).setOnClickListener(this);
        mAlipayCheck = (ImageView) findViewById(R.id.alipay_check);
        findViewById(R.id.action_alipay).setOnClickListener(this);
        mWeixinCheck = (ImageView) findViewById(R.id.weixin_check);
        findViewById(R.id.action_weixin).setOnClickListener(this);

        findViewById(R.id.action_close).setOnClickListener(this);
        findViewById(R.id.action_check).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_balance:
                bindCheck(1);
                break;
            case R.id.action_alipay:
                bindCheck(2);
                break;
            case R.id.action_weixin:
                bindCheck(3);
                break;
            case R.id.action_check:
                // Confirm requires a choice above 0. For example, tapping alipay and then confirm
                // passes 2 to the consumer and closes the dialog.
                if (mCheckType > 0) {
                    if (mCheckConsumer != null) mCheckConsumer.accept(mCheckType);
                    dismiss();
                } else {
                    Utils.showToast("请选择支付方式");
                }
                break;
            case R.id.action_close:
                dismiss();
                break;
        }
    }

    private void bindCheck(int checkType) {
        this.mCheckType = checkType;
        // For codes 1 to 3, exactly one check image is selected; the other two are cleared.
        mBalanceCheck.setSelected(checkType == 1);
        mAlipayCheck.setSelected(checkType == 2);
        mWeixinCheck.setSelected(checkType == 3);
    }

    public void setCheckConsumer(Consumer<Integer> consumer) {
        mCheckConsumer = consumer;
    }

}
