/*
 * Static entry points that forward every call to the lazily created HttpRequestManagerImpl
 * singleton, so callers never hold the manager themselves. Any of these calls, stop included, goes
 * through getInstance and can therefore build a new manager, client and worker thread.
 */
package com.dravefen.http;

import android.content.Context;

import okhttp3.OkHttpClient;

public class HttpRequestManager {

    /**
     * 自定义RequestTask
     */
    public static void sendRequestTask(final RequestTask requestTask) {
        HttpRequestManagerImpl.getInstance().sendRequestTask(requestTask);
    }

    public static void sendRequestTask(final Context context,
                                       final RequestParams requestParams,
                                       final int tag,
                                       final IRequestCallback callback) {
        // A null ResponseData is replaced by a fresh instance inside the RequestTask constructor.
        sendRequestTask(context, requestParams, tag, callback, null);
    }

    public static void sendRequestTask(final Context context,
                                       final RequestParams requestParams,
                                       final int tag,
                                       final IRequestCallback callback,
                                       final ResponseData data) {
        HttpRequestManagerImpl.getInstance().sendRequestTask(context, requestParams, tag, callback, data);
    }

    public static void stop() {
        // After stop the singleton is cleared, so the next call here builds a new manager with a
        // new OkHttpClient and a new worker thread.
        HttpRequestManagerImpl.getInstance().stop();
    }

    public static void removeRequestKey(String mRequestKey) {
        HttpRequestManagerImpl.getInstance().removeRequestKey(mRequestKey);
    }

    public static OkHttpClient getHttpClient(){
        return HttpRequestManagerImpl.getInstance().getHttpClient();
    }
}
