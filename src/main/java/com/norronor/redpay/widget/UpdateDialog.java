/*
 * A message dialog with confirm and cancel buttons that neither the back key nor an outside tap
 * can close. Confirm only calls the caller's listener and leaves the dialog open, so closing on
 * that path is up to the listener. Cancel calls its listener and then cancels. The message may be
 * set before or after the dialog is shown.
 */
package com.norronor.redpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.norronor.redpay.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private TextView mMessage;
    private TextView mNegativeButton;
    private TextView mButton;

    private String mMessageStr;

    private View.OnClickListener mNegativeButtonListener;
    private View.OnClickListener mButtonListener;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.TranslucentDialog);
        setCanceledOnTouchOutside(false);
        // With outside cancelling also off, the cancel button is the only control here that closes
        // the dialog.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_dialog);
        mMessage = (TextView) findViewById(R.id.message);
        mMessage.setText(mMessageStr);

        mNegativeButton = (TextView) findViewById(R.id.action_cancel);
        mNegativeButton.setOnClickListener(this);

        mButton = (TextView) findViewById(R.id.action_done);
        mButton.setOnClickListener(this);
    }

    /**
     * Stored for onCreate when called before first show, and applied directly once the view
     * exists.
     */
    public void setMessage(String message) {
        mMessageStr = message;
        if (mMessage != null) mMessage.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_done:
                // There is no dismiss here, so the dialog stays visible after confirm.
                if (mButtonListener != null) mButtonListener.onClick(v);
                break;
            case R.id.action_cancel:
                if (mNegativeButtonListener != null) mNegativeButtonListener.onClick(v);
                cancel();
                break;
        }
    }

    public void setButtonListener(View.OnClickListener buttonListener) {
        mButtonListener = buttonListener;
    }

    public void setNegativeButtonListener(View.OnClickListener negativeButtonListener) {
        mNegativeButtonListener = negativeButtonListener;
    }


}
