/*
 * Carries one request from the manager's worker thread to the caller's IRequestCallback. call
 * checks connectivity, and either fills mData with an offline error or builds the Request and
 * enqueues it on the OkHttpClient. OkHttp's callback then writes status, error flag and body into
 * mData. It removes the task's key from the manager so the same request can be sent again, and
 * posts MSG_CALLBACK. handleMessage finally delivers mData and mTag on the Handler's thread, which
 * is the thread that constructed the task.
 */
package com.dravefen.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RequestTask implements Callable<String>, Handler.Callback {

    /**
     * Only this message code triggers delivery in handleMessage.
     */
    public static final int MSG_CALLBACK = 3001;

    private IRequestCallback mCallback;

    private IProgressUpdate mProgressUpdate;

    private final int mTag;
    private final Context mContext;
    private final OkHttpClient mHttpClient;

    /**
     * 请求参数
     */
    private RequestParams mRequestParams;
    private final ResponseData mData;

    private String mRequestKey;

    private Handler mHandler;

    public RequestTask(Context context,
                       OkHttpClient httpClient,
                       RequestParams requestParams,
                       int tag,
                       ResponseData data) {
        if (context == null) {
            throw new NullPointerException("RequestTask context can not be null");
        }
        if (httpClient == null) {
            throw new NullPointerException("RequestTask httpClient can not be null");
        }
        if (requestParams == null) {
            throw new NullPointerException("RequestTask RequestParams can not be null");
        }
        if (data == null) {
            // The same ResponseData object is filled and handed back, so a caller-supplied
            // instance receives the result in place.
            data = new ResponseData();
        }
        mContext = context;
        mHttpClient = httpClient;
        mRequestParams = requestParams;
        mTag = tag;
        mData = data;
        // Handler(Callback) binds to the constructing thread's Looper and throws if that thread
        // has none, so tasks must be built on a Looper thread.
        mHandler = new Handler(this);
    }

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    /**
     * @return the mCallback
     */
    public IRequestCallback getCallback() {
        return mCallback;
    }

    /**
     * @param callback the mCallback to set
     */
    public void setCallback(IRequestCallback callback) {
        mCallback = callback;
    }

    public void setProgressUpdate(IProgressUpdate progressUpdate) {
        mProgressUpdate = progressUpdate;
    }

    public String getRequestKey() {
        return mRequestKey;
    }

    public void setRequestKey(String mRequestKey) {
        this.mRequestKey = mRequestKey;
    }

    @Override
    public String call() throws Exception {
        if (!isNetworkAvailable(mContext)) {
            // Offline path: no HTTP call is made, a fixed offline message is set, the key is
            // released and the callback is still posted.
            mData.setErrorCaught(true);
            mData.setErrorMessage("亲爱哒，网络不给力哦");
            HttpRequestManager.removeRequestKey(mRequestKey);
            mHandler.sendEmptyMessage(MSG_CALLBACK);
            return getRequestKey();
        }
        // createRequest runs here on the worker thread; enqueue returns at once, so the worker is
        // free before any response arrives.
        mHttpClient.newCall(mRequestParams.createRequest(mContext)).enqueue(mRequestCallback);
        return getRequestKey();
    }

    public void doDuplicateRequest() {
        // Only marks mData. No message is posted and the key is not touched, because it belongs to
        // the earlier pending task.
        mData.setErrorCaught(true);
        mData.setErrorMessage("请不要重复请求");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CALLBACK) {
            if (mCallback != null) {
                mCallback.callback(mData, mTag);
            }
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing by
        // default.
        return false;
    }

    /**
     * Both methods run on OkHttp's threads; they only touch mData and the key map before handing
     * off to mHandler.
     */
    private Callback mRequestCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // The message stays unset here, so getErrorMessage later returns its default failure
            // text.
            mData.setStatusCode(-1);
            mData.setErrorCaught(true);
            HttpRequestManager.removeRequestKey(mRequestKey);
            mHandler.sendEmptyMessage(MSG_CALLBACK);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String result;
            try {
                // The body is read fully as a string; a read failure is reported through onFailure
                // like a network error.
                result = response.body().string();
            } catch (IOException e) {
                // 读取响应体失败时按请求失败回调
                onFailure(call, e);
                return;
            }
            // The status code must be set before bindResponseData, which treats anything but 200
            // as an error.
            mData.setStatusCode(response.code());
            // Reset first so that only bindResponseData's checks decide the final error flag.
            mData.setErrorCaught(false);
            mData.bindResponseData(mContext, result);
            // Removed before posting, so code inside the callback can send the same request again
            // without it being treated as a duplicate.
            HttpRequestManager.removeRequestKey(mRequestKey);
            mHandler.sendEmptyMessage(MSG_CALLBACK);
        }

    };

    private boolean isNetworkAvailable(Context context) {
        // Defaults to available, so any exception below lets the request proceed.
        boolean result = true;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connManager) {
                result = false;
            } else {
                NetworkInfo netinfo = connManager.getActiveNetworkInfo();
                // With no connected active network, the mobile network state decides. If it is not
                // CONNECTED the result is false, and a missing mobile entry throws and leaves the
                // result true.
                if (null == netinfo || !netinfo.isConnected()) {
                    NetworkInfo.State mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                    if (mobile != NetworkInfo.State.CONNECTED) {
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
