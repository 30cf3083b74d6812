/*
 * Application singleton that sets up toasts, the image loader and ApplicationInitializer when the
 * process starts, and reads the logged-in user from preferences. The user id and user info are
 * stored under the keys userId and userInfo. logout removes both, then on the main thread clears
 * the tracked activities and opens the login screen in a new task.
 */
package com.norronor.redpay;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norronor.redpay.activity.LoginActivity;
import com.norronor.redpay.bean.UserData;
import com.norronor.redpay.crash.ApplicationInitializer;
import com.norronor.redpay.crash.ExitApplication;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口
 */
public class ShopApplication extends Application {
    /*客服地址*/
    public static String KEFU_URL;
    /*推广费*/
    public static double mMemberPrice;
    /*高级会员推广费*/
    public static double mSeniorMemberPrice;

    private static ShopApplication sInstance;

    public static ShopApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance is non-null for everything that runs after it.
        sInstance = this;
        ToastUtils.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ApplicationInitializer.initialize(this);
    }

    public String getLoginUserId() {
        return PreferenceUtils.getString("userId");
    }

    public UserData getUserData() {
        // Builds a new UserData from the stored string on each call.
        return new UserData(PreferenceUtils.getString("userInfo"));
    }

    /**
     * 退出登录，回到登录页（可在子线程调用）
     */
    public void logout() {
        PreferenceUtils.removeString("userId");
        PreferenceUtils.removeString("userInfo");
        // Posting to the main looper lets logout be called from a background thread; preferences
        // are cleared at once and the screen change happens on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ExitApplication.clearActivities();
                Intent intent = new Intent(ShopApplication.this, LoginActivity.class);
                // NEW_TASK is needed to start an activity from the application context, and
                // CLEAR_TASK removes whatever is left in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
