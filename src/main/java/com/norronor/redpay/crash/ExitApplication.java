/*
 * Keeps a static list of live activities so they can all be finished at once, optionally followed
 * by ending the process. BaseActivity adds each activity in onCreate and removes it in onDestroy.
 */
package com.norronor.redpay.crash;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，用于一次关闭全部界面或退出应用
 */
public class ExitApplication {

    private static final List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * 关闭所有界面
     */
    public static void clearActivities() {
        // Loops over a copy so that removals made while finishing cannot upset the iteration.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
        sActivities.clear();
    }

    /**
     * 关闭所有界面并退出应用
     */
    public static void exitApp(int code) {
        clearActivities();
        System.exit(code);
    }
}
