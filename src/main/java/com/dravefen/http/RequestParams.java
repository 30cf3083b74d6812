/*
 * Collects one request's action, values, files and optional JSON array, then turns them into an
 * OkHttp Request. createRequest adds common fields once and adds the stored userId. It resolves a
 * relative action against the base_url string resource and picks the body by method and by which
 * kind of parameters exist. Files win over plain values, plain values win over the array, and the
 * array wins over an empty body. toString doubles as the duplicate key that HttpRequestManagerImpl
 * checks before queuing.
 */
package com.dravefen.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norronor.redpay.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    /**
     * PATH is sent with OkHttp's patch method in createRequest.
     */
    public enum RequestType {
        GET,
        POST,
        DELETE,
        PATH,
        PUT
    }

    /**
     * Media type for the JSON array body, the JSON part of a multipart body and the empty POST
     * body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final RequestType mRequestType;
    private final String mAction;
    /**
     * Values may be String, JSONObject, JSONArray or the Long stime; every consumer serialises
     * them with toString or JSONObject.put.
     */
    private HashMap<String, Object> mUrlParams;
    private HashMap<String, File> mFileParams;
    /**
     * Set after the first createRequest, so a reused instance keeps its first stime and sign
     * instead of regenerating them.
     */
    private boolean isAddDefault = false;
    private JSONArray mArrayParams;

    /**
     * 构造方法
     */
    public RequestParams(String action, RequestType requestType) {
        // A null or empty action is rejected with NullPointerException, not
        // IllegalArgumentException.
        if (TextUtils.isEmpty(action)) {
            throw new NullPointerException("RequestTask action can not be null.");
        }
        mAction = action;
        mRequestType = requestType;
        mUrlParams = new HashMap<String, Object>();
        mFileParams = new HashMap<String, File>();
    }

    /**
     * 默认用POST
     */
    public RequestParams(String action) {
        this(action, RequestType.POST);
    }

    /**
     * 添加请求参数
     */
    public void put(String key, String value) {
        // An empty key or value is silently dropped, so putting an empty value never clears an
        // earlier entry for that key.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mUrlParams.put(key, value);
        }
    }

    /**
     * 保存键值对
     */
    public void put(String key, JSONObject value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            mUrlParams.put(key, value);
        }
    }

    /**
     * 保存键值对
     */
    public void put(String key, JSONArray value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            mUrlParams.put(key, value);
        }
    }

    /**
     * 添加文件上传
     */
    public void put(String key, File file) {
        // Files that do not exist at put time are ignored without any error.
        if (!TextUtils.isEmpty(key) && file != null && file.exists()) {
            mFileParams.put(key, file);
        }
    }

    /**
     * 移除指定key的参数
     */
    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Clears the key from both maps; the JSON array is left untouched.
            mUrlParams.remove(key);
            mFileParams.remove(key);
        }
    }

    public void setArrayParams(JSONArray array) {
        // Used only when there are no files and no entries in mUrlParams, since createRequest
        // checks those first.
        mArrayParams = array;
    }

    /**
     * 添加公共请求参数
     */
    protected void initDefaultParams(Context context) {
        final String version = getVersion(context);//当前应用的版本号
        final long time = System.currentTimeMillis();
        // The push registration ID is preferred, and the device identifier from getIMEI is used
        // when it is empty.
        String token = JPushInterface.getRegistrationID(context);//极光推送注册ID，为空时用设备IMEI号
        if (TextUtils.isEmpty(token)) {
            token = getIMEI(context);
        }

        mUrlParams.put("appType", "ANDROID");
        mUrlParams.put("version", version);
        // Stored as a Long, so it is turned into text later by toString or JSONObject.put.
        mUrlParams.put("stime", time);
        mUrlParams.put("token", token);
        // The sign is the time and version joined as text and passed to MD5.string2MD5. For
        // example, time 1000 and version "2.0" hash "10002.0".
        mUrlParams.put("sign", MD5.string2MD5(time + version));
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    private String getVersion(Context context) {
        // Stays empty when the package lookup throws, so version and the signed text then lack a
        // version part.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(),
                    0);
            version = packInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 统一获取UniqueId
     */
    @SuppressLint("MissingPermission")
    private String getIMEI(Context context) {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            deviceUniqueIdentifier = tm.getDeviceId();

        }
        // Falls back to ANDROID_ID when the telephony ID is null or empty, or when no
        // TelephonyManager is available.
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return deviceUniqueIdentifier;
    }

    public Request createRequest(Context context) {
        if (!isAddDefault) {
            initDefaultParams(context);
            isAddDefault = true;
        }
        Request.Builder requestBuilder = new Request.Builder();
        SharedPreferences sp = context.getSharedPreferences("com.dravefen.basic_preference", Context.MODE_PRIVATE);
        // Read again on every build and added only when non-empty. An empty value does not remove
        // a userId put earlier on the same instance.
        String userId = sp.getString("userId", "");
        if (!TextUtils.isEmpty(userId)) {
            mUrlParams.put("userId", userId);
        }
        String url = getRealUrl(context, mAction);
        if (mRequestType == RequestType.GET) {
            StringBuilder urlBuilder = new StringBuilder();
            String params = getParamString();
            urlBuilder.append(url);
            if (params.length() > 0) {
                // Joins with the right separator. For example, "…/list?page=1" plus params
                // "size=10" becomes "…/list?page=1&size=10".
                if (url.contains("?")) {
                    urlBuilder.append("&");
                } else {
                    urlBuilder.append("?");
                }
                urlBuilder.append(params);
            }
            requestBuilder.url(urlBuilder.toString());
        } else if (mRequestType == RequestType.DELETE) {
            requestBuilder.url(url);
            if (mFileParams.size() > 0) {
                requestBuilder.delete(addMultiBody());
            } else if (mUrlParams.size() > 0) {
                requestBuilder.delete(addRequestBody());
            } else if (mArrayParams != null) {
                requestBuilder.delete(addRequestArrayBody());
            } else {
                // DELETE with nothing to send uses OkHttp's bodiless delete.
                requestBuilder.delete();
            }
        } else if (mRequestType == RequestType.PATH) {
            requestBuilder.url(url);
            if (mFileParams.size() > 0) {
                requestBuilder.patch(addMultiBody());
            } else if (mUrlParams.size() > 0) {
                requestBuilder.patch(addRequestBody());
            } else if (mArrayParams != null) {
                requestBuilder.patch(addRequestArrayBody());
            } 
        } else if (mRequestType == RequestType.PUT) {
            requestBuilder.url(url);
            if (mFileParams.size() > 0) {
                requestBuilder.put(addMultiBody());
            } else if (mUrlParams.size() > 0) {
                requestBuilder.put(addRequestBody());
            } else if (mArrayParams != null) {
                requestBuilder.put(addRequestArrayBody());
            }
        } else {
            requestBuilder.url(url);
            if (mFileParams.size() > 0) {
                requestBuilder.post(addMultiBody());
            } else if (mUrlParams.size() > 0) {
                requestBuilder.post(addRequestBody());
            } else if (mArrayParams != null) {
                requestBuilder.post(addRequestArrayBody());
            } else {
                // An empty JSON body is sent because OkHttp's post needs a body.
                requestBuilder.post(RequestBody.create(JSON, ""));
            }
        }
        return requestBuilder.build();
    }

    private MultipartBody addMultiBody() {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // All plain values are packed into one JSON object sent as a single unnamed part ahead of
        // the files.
        Iterator<Map.Entry<String, Object>> iterator = mUrlParams.entrySet().iterator();
        try {
            JSONObject obj = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> item = iterator.next();
                String key = item.getKey();
                Object value = item.getValue();
                obj.put(key, value);
            }
            multipartBuilder.addPart(MultipartBody.Part.create(RequestBody.create(JSON, obj.toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator<Map.Entry<String, File>> fileIterator = mFileParams.entrySet().iterator();
        while (fileIterator.hasNext()) {
            Map.Entry<String, File> item = fileIterator.next();
            String key = item.getKey();
            File file = item.getValue();
            // Each file becomes a form-data part named by its key and file name, with no media
            // type set.
            multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
        }
        return multipartBuilder.build();
    }

    private RequestBody addRequestBody() {
        Iterator<Map.Entry<String, Object>> iterator = mUrlParams.entrySet().iterator();
        FormBody.Builder requestBodyBuilder = new FormBody.Builder();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> item = iterator.next();
            String key = item.getKey();
            Object value = item.getValue();
            // Every value is sent as its toString text, so JSON values become their JSON text
            // inside a form field.
            requestBodyBuilder.add(key, value.toString());
        }
        return requestBodyBuilder.build();
    }

    private RequestBody addRequestArrayBody() {
        return RequestBody.create(JSON, mArrayParams.toString());
    }

    public String getRequestKey() {
        return toString();
    }

    public String getParamString() {
        StringBuilder paramStringBuilder = new StringBuilder();
        // Order follows HashMap iteration, not insertion order.
        Iterator<Map.Entry<String, Object>> iterator = mUrlParams.entrySet().iterator();
        try {
            while (iterator.hasNext()) {
                Map.Entry<String, Object> item = iterator.next();
                if (paramStringBuilder.length() > 0) {
                    paramStringBuilder.append("&");
                }
                // Keys and values are URL-encoded as UTF-8 and joined by "&".
                paramStringBuilder.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                paramStringBuilder.append("=");
                paramStringBuilder.append(URLEncoder.encode(item.getValue().toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return paramStringBuilder.toString();
    }

    @Override
    public String toString() {
        // The builder is never empty, so "&" precedes even the first entry. For example, action
        // "a" with x=1 gives "a-&x=1".
        StringBuilder builder = new StringBuilder(mAction + "-");
        Iterator<Map.Entry<String, Object>> iterator = mUrlParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> item = iterator.next();
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(item.getKey());
            builder.append("=");
            builder.append(item.getValue().toString());
        }
        Iterator<Map.Entry<String, File>> fileIterator = mFileParams.entrySet().iterator();
        while (fileIterator.hasNext()) {
            Map.Entry<String, File> item = fileIterator.next();
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(item.getKey());
            builder.append("=");
            // Files contribute only key=FILE, so two sends under the same key with different files
            // produce the same request key.
            builder.append("FILE");
        }
        return builder.toString();
    }

    private String getRealUrl(Context context, String url) {
        // Any action starting with "http" (which includes "https") is used as is; anything else is
        // appended to the base_url string resource.
        if (url != null && !url.startsWith("http")) {
            url = context.getString(R.string.base_url) + url;
        }
        return url;
    }

}
