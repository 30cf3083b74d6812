// 代替后台的首页接口：平台参数、版本检测、高德云图 datasearch（周边、本地红包）、领取红包、消息
package redpay.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import redpay.backend.Backend.Red;
import redpay.backend.Backend.Req;
import redpay.backend.Backend.User;

import static redpay.backend.Backend.fail;
import static redpay.backend.Backend.map;
import static redpay.backend.Backend.money;
import static redpay.backend.Backend.ok;

final class HomeActions {

    static final String YUNTU_KEY = "redpay-yuntu-key", YUNTU_TABLE = "redpay-red-table", WX_APPID = "wxredpay0000000000";
    static final double MEMBER_PRICE = 99, SENIOR_PRICE = 299;
    /** 云图数据的名称前缀，按投放范围 */
    private static final String[] KINDS = {"", "country_", "province_", "city_", "around_"};

    static Object handle(final Backend b, String action, Req r) {
        User u = r.user;
        switch (action) {
            case "findSystemConfigApp.do": {
                String host = "http://127.0.0.1:" + b.mPort;
                String[] sts = b.mOss.issue();
                return ok("accessKeyId", sts[0], "accessKeySecret", sts[1], "securityToken", sts[2], "oss_endPoint", host,
                        "oss_bucketName", Backend.BUCKET, "oss_domain", host + "/" + Backend.BUCKET,
                        "oss_Url", host + "/" + Backend.BUCKET + "/", "WaChat_appId", WX_APPID, "WaChat_secret", "redpay-wx-secret",
                        "Baidu_MerchantBridge", host + "/kefu.html", "Jpush_appKey", "", "Jpush_masterSecret", "",
                        "memberPrice", MEMBER_PRICE, "seniorMemberPrice", SENIOR_PRICE, "yuntuKey", YUNTU_KEY,
                        "yuntuTableid", YUNTU_TABLE, "redReceiveRange", "3000", "redLoadNum", "10");
            }
            case "detectionUpdate.do": {
                boolean newer = b.mVersion != null && compare(b.mVersion[0], r.s("version")) > 0;
                return ok("updateState", newer, "downloadUrl", newer ? b.mVersion[1] : "", "updateContent", newer ? b.mVersion[2] : "");
            }
            case "datasearch/around":
            case "datasearch/local":
                return search(b, action.endsWith("around"), r);
            case "receiveArRedPacket.do": {
                Red red = b.red(r.s("advertiseId"));
                if (red == null || !red.paid) return fail("红包不存在");
                if (red.receivers.contains(u.userId)) return fail("您已经领取过该红包");
                if (red.left <= 0) return fail("红包已被领完");
                red.left--;
                red.receivers.add(u.userId);
                b.record(u, 1, red.funds);
                String name = red.owner.shopState == 3 ? (String) red.owner.shop.get("name") : red.owner.userName;
                b.msg(u, 3, "您领取了" + name + "的" + (red.type == 1 ? "广告" : "代金券") + "红包，获得"
                        + money(red.funds) + "元，已存入钱包");
                Map<String, Object> coupon = null;
                if (red.type == 2) {
                    u.coupons.add(0, map("fullAmount", red.fullAmount, "reductionAmount", red.reductionAmount,
                            "status", 1, "name", name, "overdueDate", red.overdueDate));
                    long overdue = 0;
                    try {
                        overdue = new SimpleDateFormat("yyyy-MM-dd").parse(red.overdueDate).getTime();
                    } catch (Exception e) {
                        // 没有到期时间
                    }
                    coupon = map("fullAmount", red.fullAmount, "reductionAmount", red.reductionAmount,
                            "couponName", name, "overdueDate", overdue);
                }
                return ok("type", red.type, "funds", red.funds, "restNum", red.left,
                        "redPackage", red.type == 1 ? map("advertising", red.advertising, "advertisingImg", b.url(red.advertisingImg)) : null,
                        "coupon", coupon, "shop", red.owner.shopState == 3 ? ServiceActions.shop(b, red.owner) : null);
            }
            case "queryMSG.do":
                return ok("sendRedRecord", latest(u, 1), "withdrawRecord", latest(u, 2), "receiveRedRecord", latest(u, 3));
            case "queryPageMSGByType.do": {
                List<Map<String, Object>> msgs = new ArrayList<>();
                for (Map<String, Object> msg : u.msgs) {
                    if (msg.get("type").equals(r.i("type"))) msgs.add(msg);
                }
                return ok("MSGRecord", Backend.page(msgs, r.i("page")));
            }
        }
        return null;
    }

    private static Map<String, Object> latest(User u, int type) {
        for (Map<String, Object> msg : u.msgs) {
            if (msg.get("type").equals(type)) return msg;
        }
        return null;
    }

    /** 比较版本号，如 1.2 和 1.10 */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** 云图名称：范围前缀 + 范围内容，如 city_广东省深圳市 */
    private static String name(Red red) {
        String[] texts = {"", "全国", red.area[0], red.area[0] + red.area[1], red.address};
        return KINDS[red.range] + texts[red.range];
    }

    /** 云图检索：已支付、还有剩余、调用者没领过的红包；周边按距离找三公里红包，本地按名称找全市、全省、全国红包 */
    private static Map<String, Object> search(Backend b, boolean around, Req r) {
        if (!YUNTU_KEY.equals(r.s("key")) || !YUNTU_TABLE.equals(r.s("tableid"))) {
            return map("status", 0, "info", "INVALID_USER_KEY", "count", 0, "datas", new ArrayList<>());
        }
        String[] center = r.s("center").split(",");
        final double lng = center.length == 2 ? Double.parseDouble(center[0]) : 0;
        final double lat = center.length == 2 ? Double.parseDouble(center[1]) : 0;
        double radius = r.d("radius") > 0 ? r.d("radius") : 3000;
        List<Red> hits = new ArrayList<>();
        for (int i = b.mReds.size() - 1; i >= 0; i--) {
            Red red = b.mReds.get(i);
            if (!red.paid || red.left <= 0 || red.receivers.contains(r.s("userId"))) continue;
            // Local search here keeps a record only when its name equals the keywords followed by
            // the city, compared exactly, whereas Amap's cloud-map local search matches keywords
            // among records within the given city.
            if (around ? red.range == 4 && AmapService.distance(lng, lat, red.lng, red.lat) <= radius
                    : name(red).equals(r.s("keywords") + r.s("city"))) hits.add(red);
        }
        if (around) {
            Collections.sort(hits, new Comparator<Red>() {
                @Override
                public int compare(Red x, Red y) {
                    return Double.compare(AmapService.distance(lng, lat, x.lng, x.lat), AmapService.distance(lng, lat, y.lng, y.lat));
                }
            });
        }
        // The page parameter is ignored, so every call returns the first limit hits, unlike Amap's
        // datasearch, which pages through results.
        int limit = r.i("limit") > 0 ? r.i("limit") : 20;
        List<Object> datas = new ArrayList<>();
        for (Red red : hits.subList(0, Math.min(limit, hits.size()))) {
            StringBuilder ids = new StringBuilder();
            for (String id : red.receivers) ids.append(ids.length() > 0 ? "," : "").append(id);
            datas.add(map("_id", String.valueOf(red.id), "_location", red.lng + "," + red.lat, "_name", name(red),
                    "_address", red.address, "receive_user_ids", ids.toString(), "red_id", String.valueOf(red.id),
                    "_createtime", red.createDate, "_updatetime", red.createDate, "_province", red.area[0],
                    "_city", red.area[1], "_district", red.area[2]));
        }
        return map("status", 1, "info", "OK", "count", hits.size(), "datas", datas);
    }
}
