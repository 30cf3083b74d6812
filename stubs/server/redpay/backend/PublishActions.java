// 代替后台的发红包和支付订单接口：发布广告或代金券红包（余额、支付宝、微信）、支付宝订单串、微信统一下单
package redpay.backend;

import java.net.URLEncoder;
import java.util.Map;

import redpay.backend.Backend.Red;
import redpay.backend.Backend.Req;
import redpay.backend.Backend.User;

import static redpay.backend.Backend.fail;
import static redpay.backend.Backend.map;
import static redpay.backend.Backend.money;
import static redpay.backend.Backend.ok;
import static redpay.backend.Backend.r2;

final class PublishActions {

    static Object handle(Backend b, String action, Req r) throws java.io.UnsupportedEncodingException {
        User u = r.user;
        switch (action) {
            case "addArRedPacket.do": {
                int type = r.i("type"), range = r.i("receiveRange"), num = r.i("redNum"), payType = r.i("payType");
                double funds = r2(r.d("funds")), total = r2(num * funds);
                if (type != 1 && type != 2) return fail("红包类型错误");
                if (funds <= 0) return fail("请输入红包金额");
                if (num <= 0) return fail("请输入红包个数");
                if (range < 1 || range > 4) return fail("请选择投放区域");
                if (payType < 1 || payType > 3) return fail("请选择支付方式");
                if (payType == 1) {
                    if (u.payPassword == null) return fail("请先设置支付密码");
                    if (!u.payPassword.equals(r.s("payPassword"))) return fail("支付密码错误");
                    if (u.funds < total) return fail("余额不足");
                }
                Red red = newRed(b, u, type, range, r.d("longitude"), r.d("latitude"), num, funds);
                red.address = r.s("address");
                red.advertising = r.s("advertising");
                red.advertisingImg = r.s("advertisingImg");
                red.fullAmount = r2(r.d("fullAmount"));
                red.reductionAmount = r2(r.d("reductionAmount"));
                red.overdueDate = r.s("overdueDate");
                if (payType == 1) {
                    b.record(u, 1, -total);
                    paid(b, red);
                } else {
                    u.orders.add(0, map("id", String.valueOf(b.mSeq++), "kind", "RED", "red", red, "amount", total, "payType", payType, "paid", false));
                }
                return ok("redId", String.valueOf(red.id));
            }
            case "alipayOrder.do":
            case "unifiedorder.do": {
                Map<String, Object> order = unpaid(u);
                if (order == null) return fail("没有待支付的订单");
                String no = "RP" + order.get("id"), amount = money((Double) order.get("amount"));
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                if (action.equals("alipayOrder.do")) {
                    String content = "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"大鹅红包\"}";
                    String info = "app_id=2016000000000000&biz_content=" + URLEncoder.encode(content, "UTF-8")
                            + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + time + "&version=1.0";
                    // The sign is an MD5 hex digest of the parameter string, unlike Alipay, where
                    // sign_type RSA2 means a Base64 SHA256-with-RSA signature made with the
                    // merchant's private key.
                    return ok("orderInfo", info + "&sign=" + Backend.md5(info.getBytes("UTF-8")));
                }
                String prepayId = "wx" + time + no, nonce = Backend.md5(no.getBytes("UTF-8")).substring(0, 16);
                // The signed string leaves out partnerid and the merchant API key, which WeChat
                // Pay's APP payment sign includes, so this sign would not match one WeChat Pay
                // computes.
                String sign = Backend.md5(("appid=" + HomeActions.WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&prepayid="
                        + prepayId + "&timestamp=" + time).getBytes("UTF-8")).toUpperCase();
                return ok("orderInfo", map("appid", HomeActions.WX_APPID, "partnerid", "1500000000", "prepayid", prepayId,
                        "noncestr", nonce, "timestamp", time, "package", "Sign=WXPay", "sign", sign));
            }
        }
        return null;
    }

    static Red newRed(Backend b, User owner, int type, int range, double lng, double lat, int num, double funds) {
        Red red = new Red();
        red.id = b.mSeq++;
        red.owner = owner;
        red.type = type;
        red.range = range;
        red.lng = lng;
        red.lat = lat;
        red.num = num;
        red.left = num;
        red.funds = funds;
        red.area = b.mAmap.area(lng, lat);
        red.createDate = Backend.now();
        b.mReds.add(red);
        return red;
    }

    /** 红包已付款：上地图，记一条消费消息 */
    private static void paid(Backend b, Red red) {
        red.paid = true;
        b.msg(red.owner, 1, "您发布的" + (red.type == 1 ? "广告" : "代金券") + "红包已支付成功，共" + red.num + "个，合计"
                + money(red.num * red.funds) + "元");
    }

    /** 最近一笔未支付订单 */
    static Map<String, Object> unpaid(User u) {
        for (Map<String, Object> order : u.orders) {
            if (Boolean.FALSE.equals(order.get("paid"))) return order;
        }
        return null;
    }

    /** 支付平台通知付款成功：红包上地图，或开通会员 */
    static boolean pay(Backend b, User u) {
        Map<String, Object> order = unpaid(u);
        if (order == null) return false;
        order.put("paid", true);
        if (order.get("red") != null) {
            paid(b, (Red) order.get("red"));
        } else {
            u.level = Math.max(u.level, "VIP".equals(order.get("kind")) ? 1 : 2);
            u.vipPayDate = System.currentTimeMillis();
        }
        return true;
    }
}
