// 代替应用的 HTTP 后台：服务器、请求分发、JSON 输出、用户与登录态，以及测试和后台人员用的 Java 调用
package redpay.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend implements HttpHandler {

    /** 对象存储的桶 */
    static final String BUCKET = "redpay";
    /** 列表每页条数 */
    static final int PAGE = 10;
    private static final String JSON = "application/json;charset=utf-8", HTML = "text/html;charset=utf-8";
    /** 不需要登录的接口 */
    private static final List<String> PUBLIC = Arrays.asList("smsSend.do", "userRegister.do", "userLogin.do",
            "weChatlogin.do", "modifyPassword.do", "findSystemConfigApp.do", "detectionUpdate.do", "selectProblemApp.do");
    private static final String KEFU = "<html><head><meta charset=\"utf-8\"><title>大鹅红包客服</title></head>"
            + "<body><h3>大鹅红包在线客服</h3><p>客服工作时间：9:00-18:00，请留言，我们会尽快回复您。</p></body></html>";

    private static Backend sInstance;

    private final List<HttpServer> mServers = new ArrayList<>();
    int mPort;
    final List<User> mUsers = new ArrayList<>();
    final List<Red> mReds = new ArrayList<>();
    final Map<String, String> mSmsCodes = new HashMap<>();
    final List<Map<String, Object>> mFeedback = new ArrayList<>();
    final List<Map<String, Object>> mAgents = new ArrayList<>();
    /** 各接口收到的请求数 */
    final Map<String, Integer> mCalls = new HashMap<>();
    /** 最新版本：版本号、下载地址、更新说明 */
    String[] mVersion;
    int mSeq = 1;
    final OssStore mOss = new OssStore();
    final AmapService mAmap;
    final File mData;

    /** 用户 */
    public static class User {
        public int id, level, shopState; // shopState：0 未申请 1 审核中 2 已拒绝 3 已通过
        public String userId, invitationCode, createDate, password, payPassword;
        public String cell = "", userName = "", headUrl = "", autograph = "", weixinId = "", fromUserId = "";
        public long vipPayDate;
        public double funds;
        public Map<String, Object> shop;
        public final List<Map<String, Object>> wallet = new ArrayList<>(), withdraws = new ArrayList<>(),
                msgs = new ArrayList<>(), coupons = new ArrayList<>(), orders = new ArrayList<>();
    }

    /** 红包：type 1 广告 2 代金券；range 1 全国 2 全省 3 全市 4 三公里 */
    public static class Red {
        public int id, type, range, num, left;
        public double funds, lng, lat, fullAmount, reductionAmount;
        public boolean paid;
        public User owner;
        public String address = "", advertising = "", advertisingImg = "", overdueDate = "", createDate;
        /** 省、市、区 */
        public String[] area;
        public final List<String> receivers = new ArrayList<>();
    }

    /** 一次请求的参数和调用者 */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        User user;

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key) {
            return (int) d(key);
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    Backend(int port) throws IOException {
        mPort = port;
        mData = new File(System.getProperty("redpay.data", "stubs/server/data"));
        mAmap = new AmapService(new File(mData, "gazetteer.txt"));
    }

    /** 启动（同一进程内只启动一次）：appPort 给应用，amapPort 给 restapi.amap.com */
    public static synchronized Backend start(int appPort, int amapPort) throws IOException {
        if (sInstance == null) {
            sInstance = new Backend(appPort);
            sInstance.listen(appPort);
            if (amapPort > 0 && amapPort != appPort) sInstance.listen(amapPort);
        }
        return sInstance;
    }

    /** 在端口上应答；端口已被本进程另一个类加载器（如 Robolectric 的沙箱）里的实例打开时，改由本实例应答 */
    private void listen(int port) throws IOException {
        String key = "redpay.backend.port." + port;
        HttpServer server = (HttpServer) System.getProperties().get(key);
        if (server == null) {
            // The server binds only to the loopback address, so only clients on the same machine
            // reach it, unlike a hosted backend.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.start();
            System.getProperties().put(key, server);
        } else {
            server.removeContext("/");
        }
        server.createContext("/", this);
        mServers.add(server);
    }

    public void stop() {
        synchronized (Backend.class) {
            for (HttpServer server : mServers) {
                server.stop(0);
                System.getProperties().values().remove(server);
            }
            sInstance = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        int amapPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(port, amapPort);
        System.out.println("RedPay backend: http://127.0.0.1:" + port + "/  AMap web service (restapi.amap.com): http://127.0.0.1:" + amapPort + "/v3/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = read(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/" + BUCKET + "/")) {
                    mOss.handle(ex, path.substring(BUCKET.length() + 2), body);
                    return;
                }
                Req r = new Req();
                parse(r.p, ex.getRequestURI().getRawQuery());
                parse(r.p, new String(body, "UTF-8"));
                if (path.startsWith("/v3/")) {
                    // Paths under /v3/ get the gazetteer answers that stand in for
                    // restapi.amap.com, on whichever port the request came in.
                    send(ex, 200, JSON, json(mAmap.handle(path, r)));
                    return;
                }
                String action = path.substring(1);
                mCalls.put(action, calls(action) + 1);
                for (User u : mUsers) {
                    if (u.userId.equals(r.s("userId"))) r.user = u;
                }
                if (action.equals("kefu.html")) {
                    send(ex, 200, HTML, KEFU);
                    return;
                }
                if (action.equals("webRegisterHtml.html") || action.equals("webRegister.do")) {
                    send(ex, 200, HTML, AccountActions.page(this, action, r));
                    return;
                }
                Object res;
                if (r.user == null && action.endsWith(".do") && !PUBLIC.contains(action)) {
                    res = map("status", false, "code", 401, "msg", "登录已失效，请重新登录");
                } else {
                    res = AccountActions.handle(this, action, r);
                    if (res == null) res = HomeActions.handle(this, action, r);
                    if (res == null) res = PublishActions.handle(this, action, r);
                    if (res == null) res = WalletActions.handle(this, action, r);
                    if (res == null) res = ServiceActions.handle(this, action, r);
                }
                send(ex, res == null ? 404 : 200, JSON, json(res == null ? fail("接口不存在") : res));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, json(fail("服务器异常")));
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void parse(Map<String, String> params, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** 小型 JSON 输出 */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Double) {
            double d = (Double) o;
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "0" : String.valueOf(d));
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) o) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, item);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("status", true, "code", 0, "msg", "");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return map("status", false, "code", 1, "msg", msg);
    }

    /** 第 page 页（从 1 起） */
    static List<Object> page(List<?> all, int page) {
        int from = Math.min((Math.max(page, 1) - 1) * PAGE, all.size());
        return new ArrayList<Object>(all.subList(from, Math.min(from + PAGE, all.size())));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 对象键转成可访问的地址 */
    String url(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) return key == null ? "" : key;
        return "http://127.0.0.1:" + mPort + "/" + BUCKET + "/" + key;
    }

    User newUser() {
        User u = new User();
        u.id = mUsers.size() + 1;
        u.userId = String.valueOf(10000 + u.id);
        u.invitationCode = "DE" + u.userId;
        u.createDate = now();
        mUsers.add(u);
        return u;
    }

    Map<String, Object> userInfo(User u) {
        return ok("userInfo", map("id", u.id, "status", 1, "userName", u.userName, "userId", u.userId,
                "headUrl", url(u.headUrl), "cell", u.cell, "fromUserId", u.fromUserId, "weixinId", u.weixinId,
                "userLevel", u.level, "vipPayDate", u.vipPayDate, "autograph", u.autograph));
    }

    /** 记一笔钱包收支，改余额 */
    void record(User u, int type, double amount) {
        u.funds = r2(u.funds + amount);
        u.wallet.add(0, map("id", String.valueOf(mSeq++), "amount", r2(amount), "createDate", now(), "type", type));
    }

    /** 记一条消息：1 消费 2 提现 3 红包领取 */
    void msg(User u, int type, String content) {
        String[] titles = {"", "大鹅消费通知", "大鹅提现通知", "红包领取通知"};
        u.msgs.add(0, map("type", type, "title", titles[type], "content", content, "createDate", now()));
    }

    // ---------- 测试和后台人员用的 Java 调用 ----------

    /** 按 userId 或手机号找用户 */
    public synchronized User user(String userIdOrCell) {
        for (User u : mUsers) {
            if (u.userId.equals(userIdOrCell) || (!u.cell.isEmpty() && u.cell.equals(userIdOrCell))) return u;
        }
        return null;
    }

    public synchronized Red red(String id) {
        for (Red red : mReds) {
            if (String.valueOf(red.id).equals(id)) return red;
        }
        return null;
    }

    /** 清空全部数据 */
    public synchronized void reset() {
        mUsers.clear();
        mReds.clear();
        mSmsCodes.clear();
        mFeedback.clear();
        mAgents.clear();
        mOss.clear();
        mVersion = null;
    }

    /** 最后发给这个手机号的短信验证码 */
    public synchronized String smsCode(String cell) {
        return mSmsCodes.get(cell);
    }

    /** 给钱包充值 */
    public synchronized void addFunds(String userId, double amount) {
        User u = user(userId);
        u.funds = r2(u.funds + amount);
    }

    /** 直接放一个已支付的红包 */
    public synchronized Red addRed(String userId, int type, int range, double lng, double lat, int num, double funds, String text) {
        Red red = PublishActions.newRed(this, user(userId), type, range, lng, lat, num, funds);
        red.advertising = text;
        red.address = red.area[0] + red.area[1] + red.area[2];
        red.paid = true;
        return red;
    }

    /** 发布新版本 */
    public synchronized void setVersion(String version, String downloadUrl, String content) {
        mVersion = new String[]{version, downloadUrl, content};
    }

    /** 审核店铺申请 */
    public synchronized void approveShop(String userId) {
        if (user(userId).shop != null) user(userId).shopState = 3;
    }

    public synchronized void refuseShop(String userId) {
        if (user(userId).shop != null) user(userId).shopState = 2;
    }

    /** 支付平台通知：用户最近一笔未支付订单已付款 */
    public synchronized boolean payLatestOrder(String userId) {
        return PublishActions.pay(this, user(userId));
    }

    /** 这个接口收到的请求数 */
    public synchronized int calls(String action) {
        Integer n = mCalls.get(action);
        return n == null ? 0 : n;
    }

    /** 已上传的对象 */
    public synchronized byte[] object(String key) {
        return mOss.get(key);
    }

    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(mFeedback);
    }

    public synchronized List<Map<String, Object>> agentApplications() {
        return new ArrayList<>(mAgents);
    }
}
