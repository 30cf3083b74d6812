/*
 * Shows toasts one at a time from any thread. Each showToast posts a message to a Handler bound to
 * the thread that built the singleton, and that handler cancels the previous toast before showing
 * the new one, so rapid calls replace each other instead of queuing. init fixes the context if it
 * is called first; otherwise getInstance falls back to the application.
 */
package com.norronor.redpay.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norronor.redpay.ShopApplication;

import java.text.MessageFormat;

public class ToastUtils {
    private final Context mContext;
    private Toast mLastToast;
    private final Handler mHandler;
    private static ToastUtils sInstance;

    public static void init(Context context) {
        // Has an effect only before the first instance exists; later calls keep the existing
        // context.
        if (sInstance == null) {
            sInstance = new ToastUtils(context);
        }
    }

    public static ToastUtils getInstance() {
        if (sInstance == null) {
            synchronized (ToastUtils.class) {
                if (sInstance == null) {
                    sInstance = new ToastUtils(ShopApplication.getInstance());
                }
            }
        }
        return sInstance;
    }

    private ToastUtils(Context context) {
        mContext = context;
        // The no-argument Handler binds to the current thread's Looper, so the first instance
        // should be built on the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mLastToast != null) {
                    mLastToast.cancel();
                    mLastToast = null;
                }

                Toast toast = Toast.makeText(mContext, (String) msg.obj,
                        msg.arg1);
                mLastToast = toast;
                toast.show();
            }
        };
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(int res) {
        showToast(mContext.getString(res));
    }

    public void showToast(int res, int duration) {
        showToast(mContext.getString(res), duration);
    }

    public void showToast(String text, int duration) {
        Message msg = Message.obtain(mHandler, 0, text);
        // Any duration other than LENGTH_LONG or LENGTH_SHORT becomes short; for example, 5000 is
        // shown as LENGTH_SHORT.
        msg.arg1 = duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT ? duration : Toast.LENGTH_SHORT;
        msg.sendToTarget();
    }

    /**
     * Fills the {0}, {1}, … placeholders of the string resource with params, using MessageFormat.
     */
    public void showToast(int formatRes, Object[] params) {
        showToast(MessageFormat.format(mContext.getString(formatRes), params));
    }

    public void showToast(int formatRes, Object[] params, int duration) {
        showToast(MessageFormat.format(mContext.getString(formatRes), params),
                duration);
    }
}
