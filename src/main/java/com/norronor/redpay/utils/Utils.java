/*
 * Static helpers shared by the screens: toasts through ToastUtils, money and date formatting,
 * string lookup through the application object, a loose emptiness test, and hiding the soft
 * keyboard.
 */
package com.norronor.redpay.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norronor.redpay.ShopApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static void showToast(String text) {
        ToastUtils.getInstance().showToast(text);
    }

    public static void showToast(int resId) {
        ToastUtils.getInstance().showToast(resId);
    }

    /**
     * 金额保留两位小数，showSymbol为true时前面加"¥"
     */
    public static String formatPrice(double price, boolean showSymbol) {
        // Locale.US keeps a dot as the decimal separator whatever the device language; 3.456
        // becomes "3.46".
        String text = String.format(Locale.US, "%.2f", price);
        return showSymbol ? "¥" + text : text;
    }

    /**
     * 收支金额，收入前面加"+"
     */
    public static String formatBalancePrice(double price) {
        // Only positive amounts get "+". So 12.5 gives "+12.50", -3 gives "-3.00" from the sign
        // already in the number, and 0 gives "0.00".
        return (price > 0 ? "+" : "") + formatPrice(price, false);
    }

    /**
     * 毫秒转成"yyyy-MM-dd"
     */
    public static String formatDayDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String getString(int resId) {
        // Uses the application object, so it works where no Activity is at hand.
        return ShopApplication.getInstance().getString(resId);
    }

    /**
     * null、""和"null"都算空
     */
    public static boolean empty(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
