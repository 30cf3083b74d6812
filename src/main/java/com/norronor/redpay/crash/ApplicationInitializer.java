/*
 * Installs a CrashHandler built from the application as the default uncaught-exception handler,
 * then runs init on a new background thread so initialize returns at once.
 */
package com.norronor.redpay.crash;

import android.app.Application;

public class ApplicationInitializer {

    public static void initialize(final Application application) {
        // 1.Catch Exception
        CrashHandler crashHandler = new CrashHandler(application);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(application);
            }
        }).start();
    }

    private synchronized static void init(Application application) {

    }
}
