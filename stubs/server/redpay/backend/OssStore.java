// 代替阿里云 OSS 文件存储：OSS SDK 2.9.21 对 IP 端点用路径式地址 PUT /桶/对象键 上传，这里保存对象，并用 GET 同一地址取回
package redpay.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class OssStore {

    private final Map<String, byte[]> mObjects = new HashMap<>();
    private final Map<String, String> mTypes = new HashMap<>();

    void handle(HttpExchange ex, String key, byte[] body) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", Backend.md5(key.getBytes("UTF-8")));
        if ("PUT".equals(ex.getRequestMethod())) {
            mObjects.put(key, body);
            mTypes.put(key, ex.getRequestHeaders().getFirst("Content-Type"));
            ex.getResponseHeaders().set("ETag", "\"" + Backend.md5(body).toUpperCase() + "\"");
            Backend.send(ex, 200, null, new byte[0]);
        } else if (mObjects.containsKey(key)) {
            Backend.send(ex, 200, mTypes.get(key), mObjects.get(key));
        } else {
            Backend.send(ex, 404, null, new byte[0]);
        }
    }

    byte[] get(String key) {
        return mObjects.get(key);
    }

    void clear() {
        mObjects.clear();
        mTypes.clear();
    }
}
