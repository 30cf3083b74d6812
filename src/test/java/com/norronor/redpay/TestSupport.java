/*
 * Shared helpers for the Robolectric tests. They start the in-process backend, create and log in
 * users by posting forms straight to it, and poll the main looper until a condition holds. Every
 * helper that talks to the backend first goes through backend(), so the simulated device's
 * ANDROID_ID is written before any request is built. waitFor is the single polling loop behind
 * waitText, waitToast and the test classes' own waits. network changes the shadowed connectivity
 * state that the app reads.
 */
package com.norronor.redpay;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.norronor.redpay.utils.PreferenceUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import redpay.backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试公用：在测试进程里启动后台替身、注册并登录用户、等待网络回调
 */
public class TestSupport {

    /**
     * Checked by waitFor on the test thread after each main-looper drain, so it should return
     * quickly and must not block.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * Seeded from the clock so phone numbers from separate runs are unlikely to repeat. Each
     * newCell call increments it atomically.
     */
    private static final AtomicInteger sCell = new AtomicInteger((int) (System.nanoTime() % 10000000));

    /** 后台替身（应用端口 8086，restapi.amap.com 用 80）；也给模拟手机一个设备号（请求的 token） */
    public static Backend backend() {
        // Rewritten on every call, so the device id is in place before any activity or request
        // reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        try {
            // Checked exceptions from starting the server are rethrown unchecked, so callers such
            // as setUp need no throws clause.
            return Backend.start(8086, 80);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 每次一个没用过的手机号 */
    public static String newCell() {
        // Example: a counter of 1234567 gives "139" + "01234567" = "13901234567". The modulo and
        // the %08d padding always keep the number at 11 digits.
        return "139" + String.format("%08d", sCell.incrementAndGet() % 100000000);
    }

    /** 通过后台的接口注册一个用户（密码 123456），返回其 userId */
    public static String register(String cell, String invitationCode) throws Exception {
        backend();
        // The SMS must be requested first so the backend holds a code for this cell when smsCode
        // is asked below.
        post("smsSend.do", "cell=" + cell);
        String body = "cell=" + cell + "&password=123456&checkCode=" + backend().smsCode(cell)
                + (invitationCode == null ? "" : "&invitationCode=" + URLEncoder.encode(invitationCode, "UTF-8"));
        // A reply without userInfo.userId throws JSONException, which fails the calling test.
        return new JSONObject(post("userRegister.do", body)).getJSONObject("userInfo").getString("userId");
    }

    /** 注册新用户并像应用登录后那样保存 userId 和 userInfo */
    public static String login() throws Exception {
        String userId = register(newCell(), null);
        PreferenceUtils.saveString("userId", userId);
        // userInfo is stored as the whole users.do reply body, not just the nested object.
        PreferenceUtils.saveString("userInfo", post("users.do", "userId=" + userId));
        return userId;
    }

    /** 授予清单里申请的权限 */
    public static void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** 处理主线程消息直到条件成立（最多 10 秒） */
    public static void waitFor(Condition condition) {
        // Wall-clock deadline of 10 s. The condition is tested before the deadline, so a condition
        // that is already true always returns.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Draining the main looper first runs callbacks posted by background request threads,
            // which is what lets the condition change.
            ShadowLooper.idleMainLooper();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, and that is the only way out of the loop besides
                // return.
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 等到 view 里这个 id 的文字是 text */
    public static void waitText(final View view, final int id, final String text) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // findViewById can return null before the layout is in place. The poll then simply
                // continues.
                TextView found = (TextView) view.findViewById(id);
                return found != null && text.equals(found.getText().toString());
            }
        });
    }

    /** 等到最近一条 Toast 是这段文字，然后清掉 */
    public static void waitToast(final String text) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Only the latest toast counts, so a matching toast that was followed by a
                // different one does not satisfy this wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toasts means a later waitToast for the same text cannot match this one
        // again.
        ShadowToast.reset();
    }

    /** 直接向后台发表单请求，返回应答正文 */
    public static String post(String action, String form) throws Exception {
        backend();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8086/" + action).openConnection();
        // setDoOutput makes the request a POST that carries the form in its body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // HttpURLConnection throws IOException here on an HTTP error status, so backend failures
        // surface as exceptions in the test.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream. The loop stops on any value of 0 or less.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /** 手机断网（关 Wi-Fi，没有可用网络）或重新联网 */
    public static void network(boolean on) {
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        ((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // When off there is no active network, so getActiveNetworkInfo() returns null. The mobile
        // entry still reports DISCONNECTED by type.
        shadowOf(connectivity).setActiveNetworkInfo(on ? mobile : null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }
}
