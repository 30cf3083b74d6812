package com.norronor.redpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.norronor.redpay.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

    private TextView mMessage;
    private TextView mNativeButton;
    private TextView mButton;

    private String mMessageStr;
    private String mNativeButtonStr;
    private String mButtonStr;

    private View.OnClickListener mNativeButtonListener;
    private View.OnClickListener mButtonListener;

    public MessageDialog(@NonNull Context context) {
        super(context, R.style.TranslucentDialog);
        setCanceledOnTouchOutside(true);

        mNativeButtonStr = context.getResources().getString(R.string.cancel);
        mButtonStr = context.getResources().getString(R.string.confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_dialog);
        mMessage = (TextView) findViewById(R.id.message);
        mMessage.setText(mMessageStr);

        mNativeButton = (TextView) findViewById(R.id.action_cancel);
        mNativeButton.setOnClickListener(this);

        mButton = (TextView) findViewById(R.id.action_done);
        mButton.setText(mButtonStr);
        mButton.setOnClickListener(this);

        mNativeButton.setText(mNativeButtonStr);
        mNativeButton.setOnClickListener(this);
    }



    public void setMessage(String message) {
        mMessageStr = message;
        if (mMessage != null) mMessage.setText(message);
    }

    public void setButtonText(String text) {
        mButtonStr = text;
        if (mButton != null) mButton.setText(text);
    }

    public void setNativeButtonText(String text) {
        mNativeButtonStr = text;
        if (mNativeButton != null) mNativeButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_done:
                if (mButtonListener != null) mButtonListener.onClick(v);
                dismiss();
                break;
            case R.id.action_cancel:
                if (mNativeButtonListener != null) mNativeButtonListener.onClick(v);
                cancel();
                break;
        }
    }

    public void setButtonListener(View.OnClickListener buttonListener) {
        mButtonListener = buttonListener;
    }

    public void setNativeButtonListener(View.OnClickListener nativeButtonListener) {
        mNativeButtonListener = nativeButtonListener;
    }


}
