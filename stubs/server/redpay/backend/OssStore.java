// 代替阿里云 OSS 文件存储：OSS SDK 2.9.21 对 IP 端点用路径式地址 PUT /桶/对象键 上传，这里保存对象，并用 GET 同一地址取回；
// 上传只认后台发给客户端的临时凭证（代替 STS：访问键、密钥和安全令牌）
package redpay.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class OssStore {

    private final Map<String, byte[]> mObjects = new HashMap<>();
    private final Map<String, String> mTypes = new HashMap<>();
    /** 发出的临时凭证：访问键 → 安全令牌 */
    private final Map<String, String> mTokens = new HashMap<>();

    /** 发一份临时凭证：访问键、密钥、安全令牌 */
    String[] issue() {
        String[] sts = {"STS." + UUID.randomUUID(), UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        mTokens.put(sts[0], sts[2]);
        return sts;
    }

    void handle(HttpExchange ex, String key, byte[] body) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", Backend.md5(key.getBytes("UTF-8")));
        if ("PUT".equals(ex.getRequestMethod()) && !signedWithIssued(ex)) {
            Backend.send(ex, 403, null, new byte[0]);
        } else if ("PUT".equals(ex.getRequestMethod())) {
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

    /** Authorization 是 "OSS 访问键:签名"，x-oss-security-token 须是发给这个访问键的令牌 */
    private boolean signedWithIssued(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        // Only the access key and the security token are checked here, and the signature after the
        // colon is never verified, unlike OSS, which rejects a request whose signature does not
        // match with 403.
        return auth != null && auth.matches("OSS [^:]+:.+") && token != null
                && token.equals(mTokens.get(auth.substring(4, auth.indexOf(':'))));
    }

    byte[] get(String key) {
        return mObjects.get(key);
    }

    void clear() {
        mObjects.clear();
        mTypes.clear();
    }
}
