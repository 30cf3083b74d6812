/*
 * Robolectric tests of the HTTP request library. One test starts a local server that answers with
 * a body shorter than its Content-Length, and checks that each of two identical requests reaches
 * the callback as an error response. The other checks that GET parameters with reserved characters
 * come back unchanged from the built request's URL.
 */
package com.dravefen.http;

import android.app.Application;

import com.norronor.redpay.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 网络请求库：请求的组成与回调
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void failedBodyReadReachesCallerAndRequestCanRepeat() throws Exception {
        TestSupport.grantPermissions();
        TestSupport.backend();
        // 应答正文只发出一半就断开的服务器
        final ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server handles exactly two connections, one for each request in the loop
                    // below.
                    for (int i = 0; i < 2; i++) {
                        Socket socket = server.accept();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Reads header lines up to the blank line that ends them, so the reply is
                        // sent only after the whole request head has arrived.
                        while (reader.readLine().length() > 0) {
                        }
                        // Content-Length claims 100 bytes, but only 10 are sent before the socket
                        // closes, so reading the body ends early.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"status\":".getBytes("UTF-8"));
                        socket.close();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();

        final List<ResponseData> answers = new ArrayList<ResponseData>();
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public void callback(ResponseData data, int requestTag) {
                answers.add(data);
            }
        };
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/users.do";
        for (int i = 1; i <= 2; i++) {
            HttpRequestManager.sendRequestTask(mApp, new RequestParams(url), 0, callback);
            // The anonymous Condition can only capture a final local, hence the copy of i.
            final int count = i;
            TestSupport.waitFor(new TestSupport.Condition() {
                public boolean holds() {
                    return answers.size() == count;
                }
            });
            // The second pass shows that a failed read does not stop the next request from getting
            // its own answer.
            assertTrue(answers.get(i - 1).isErrorCaught());
        }
        server.close();
    }

    @Test
    public void getQueryKeepsReservedCharacters() {
        TestSupport.grantPermissions();
        TestSupport.backend();
        RequestParams params = new RequestParams("http://127.0.0.1/search.do", RequestParams.RequestType.GET);
        params.put("keyword", "Tom & Jerry");
        params.put("page", "1+1=2");
        HttpUrl url = params.createRequest(mApp).url();
        // queryParameter decodes the query, so equality shows both values were encoded. A raw "&"
        // would split keyword into two parameters, and a raw "+" would decode as a space.
        assertEquals("Tom & Jerry", url.queryParameter("keyword"));
        assertEquals("1+1=2", url.queryParameter("page"));
    }
}
