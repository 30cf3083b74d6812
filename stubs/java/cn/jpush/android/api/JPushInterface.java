// Stand-in for the JPush client SDK (push service, not served): keeps only whether push is stopped.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean sStopped = false;

    /**
     * Here init only clears the stopped flag; the real JPush init also starts the push service and
     * registration.
     */
    public static void init(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    /**
     * 没有推送服务，注册ID为空（调用方改用设备号）
     */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
