/*
 * Logs each uncaught exception with the package and thread name. It then passes the exception to
 * whatever default handler was set when this object was built, so normal crash handling still
 * runs.
 */
package com.norronor.redpay.crash;

import android.app.Application;
import android.util.Log;

/**
 * 记录未捕获的异常，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private final Application mApplication;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Application application) {
        mApplication = application;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, mApplication.getPackageName() + " 崩溃，线程 " + thread.getName(), ex);
        // If there was no earlier handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
