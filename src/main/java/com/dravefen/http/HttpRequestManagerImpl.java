/*
 * Queues HTTP request tasks behind a single worker thread and refuses a request whose key is
 * already pending. sendRequestTask derives a key from the RequestParams and records the task in
 * mTaskMap. It then queues the task, and run takes tasks one at a time and calls them. Each
 * RequestTask builds its Request and hands it to the shared OkHttpClient asynchronously, then
 * removes its own key through removeRequestKey once a result is ready. stop ends the worker with a
 * sentinel and clears the shared state.
 */
package com.dravefen.http;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;

class HttpRequestManagerImpl implements Runnable {

    /**
     * Sentinel compared by identity in run; it can never be mistaken for a RequestTask.
     */
    private static final Object FINISHED = new Object();

    private static HttpRequestManagerImpl sRequestManager;
    private final BlockingQueue<Object> mTaskQueue;
    private final HashMap<String, Object> mTaskMap;

    /**
     * Static, so every task built through sendRequestTask shares one client until stop sets it to
     * null.
     */
    private static OkHttpClient mHttpClient;

    private HttpRequestManagerImpl() {
        mTaskQueue = new LinkedBlockingQueue<Object>();
        mTaskMap = new HashMap<String, Object>();
        initHttpClient();
        // Each new instance starts its own worker thread, which runs until it takes FINISHED or is
        // interrupted.
        new Thread(this).start();
    }

    public static HttpRequestManagerImpl getInstance() {
        if (sRequestManager == null) {
            synchronized (HttpRequestManagerImpl.class) {
                if (sRequestManager == null) {
                    sRequestManager = new HttpRequestManagerImpl();
                }
            }
        }
        return sRequestManager;
    }

    /**
     * 初始化OkHttpClient
     */
    private void initHttpClient() {
        mHttpClient = initOkHttpClient();
    }

    /**
     * 默认tag为0
     */
    public void sendRequestTask(final Context context,
                                final RequestParams requestParams,
                                final IRequestCallback callback) {
        sendRequestTask(context, requestParams, 0, callback, null);
    }

    public void sendRequestTask(final Context context,
                                final RequestParams requestParams,
                                final int tag,
                                final IRequestCallback callback) {
        sendRequestTask(context, requestParams, tag, callback, null);
    }

    public void sendRequestTask(final Context context,
                                final RequestParams requestParams,
                                final int tag,
                                final IRequestCallback callback,
                                final ResponseData data) {
        // The shared client goes into the task, and the RequestTask constructor throws
        // NullPointerException if it is null.
        RequestTask requestTask = new RequestTask(context, mHttpClient, requestParams, tag, data);
        requestTask.setCallback(callback);
        sendRequestTask(requestTask);
    }

    public void sendRequestTask(RequestTask requestTask) {
        if (requestTask != null) {
            // The key is RequestParams.toString, computed before createRequest adds default
            // parameters. For example, action "order/list" with page=1 gives "order/list-&page=1",
            // so a second identical send while the first is pending hits the duplicate branch.
            String requestKey = getRequestKey(requestTask.getRequestParams());
            if (mTaskMap.containsKey(requestKey)) {
                Log.e("HttpRequestManager", "this task has already request when action + params =" + requestKey);
                // On a duplicate, only the new task's ResponseData is marked with an error.
                // Nothing is queued, and the earlier task keeps the key.
                requestTask.doDuplicateRequest();
            } else {
                requestTask.setRequestKey(requestKey);
                mTaskMap.put(requestKey, requestTask);
                mTaskQueue.offer(requestTask);
            }
        }
    }

    @Override
    public void run() {
        for (;;) {
            Object task = null;
            try {
                // take blocks until a task arrives; an interrupt leaves task null, which ends the
                // loop below.
                task = mTaskQueue.take();
            } catch (InterruptedException e) {
                Log.e("HttpRequestManager", "RequestService - InterruptedException in take task", e);
            }
            if (task == null || task == FINISHED) {
                break;
            }
            // Runs on the worker thread, but the network exchange itself happens on OkHttp's
            // threads after call enqueues it.
            handleRequest(task);
        }
    }

    private void handleRequest(Object task) {
        if (task instanceof RequestTask) {
            RequestTask requestTask = (RequestTask) task;
            try {
                // If call throws before enqueuing, no removeRequestKey runs for this task. Its key
                // stays in mTaskMap until stop clears it.
                requestTask.call();
            } catch (Exception e) {
                Log.e("HttpRequestManager", "request network happen exception e=\n" + e);
                e.printStackTrace();
            }
        }
    }

    public void removeRequestKey(String mRequestKey) {
        // Called by RequestTask before it posts its callback, so the same request may be sent
        // again from inside the callback.
        mTaskMap.remove(mRequestKey);
    }

    public String getRequestKey(RequestParams requestParams) {
        return requestParams.getRequestKey();
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    public void stop() {
        // FINISHED goes behind any tasks already queued, so the old worker still calls those
        // before exiting. They keep their own client reference even though the static one is
        // nulled here.
        mTaskQueue.offer(FINISHED);
        mTaskMap.clear();
        mHttpClient = null;
        sRequestManager = null;
    }

    /**
     * 使用系统默认的TLS证书与主机名验证
     */
    private OkHttpClient initOkHttpClient() {
        // Plain builder defaults: no custom timeouts, interceptors or certificate settings.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

}
