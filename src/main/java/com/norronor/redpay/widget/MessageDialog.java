/*
 * A two-button confirmation dialog. The message and button labels can be set before or after it is
 * shown: each is stored in a field and also pushed to its view once onCreate has inflated the
 * layout. A click on either button first calls the caller's listener, then closes the dialog. The
 * confirm button dismisses and the cancel button cancels.
 */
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
    private TextView mNegativeButton;
    private TextView mButton;

    private String mMessageStr;
    private String mNegativeButtonStr;
    private String mButtonStr;

    private View.OnClickListener mNegativeButtonListener;
    private View.OnClickListener mButtonListener;

    /**
     * Uses the translucent dialog style, and a tap outside closes it. Button labels default to the
     * cancel and confirm strings.
     */
    public MessageDialog(@NonNull Context context) {
        super(context, R.style.TranslucentDialog);
        setCanceledOnTouchOutside(true);

        mNegativeButtonStr = context.getResources().getString(R.string.cancel);
        mButtonStr = context.getResources().getString(R.string.confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on first show. Strings stored earlier are applied here because the views do not
        // exist before this point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_dialog);
        mMessage = (TextView) findViewById(R.id.message);
        mMessage.setText(mMessageStr);

        mNegativeButton = (TextView) findViewById(R.id.action_cancel);

        mButton = (TextView) findViewById(R.id.action_done);
        mButton.setText(mButtonStr);
        mButton.setOnClickListener(this);

        mNegativeButton.setText(mNegativeButtonStr);
        mNegativeButton.setOnClickListener(this);
    }



    /**
     * Before onCreate mMessage is null, so the text is only stored and applied later; afterwards
     * the view updates at once. The two button setters follow the same pattern.
     */
    public void setMessage(String message) {
        mMessageStr = message;
        if (mMessage != null) mMessage.setText(message);
    }

    public void setButtonText(String text) {
        mButtonStr = text;
        if (mButton != null) mButton.setText(text);
    }

    public void setNegativeButtonText(String text) {
        mNegativeButtonStr = text;
        if (mNegativeButton != null) mNegativeButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs before dismiss, so it still sees the dialog open. Dismissing does
            // not fire a cancel listener.
            case R.id.action_done:
                if (mButtonListener != null) mButtonListener.onClick(v);
                dismiss();
                break;
            // cancel() also runs any OnCancelListener set on the dialog, then dismisses it.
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
