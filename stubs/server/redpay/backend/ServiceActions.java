// 代替后台的服务接口：会员订单、代理申请、店铺申请与店铺、常见问题（data/faq.txt）、意见反馈
package redpay.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import redpay.backend.Backend.Req;
import redpay.backend.Backend.User;

import static redpay.backend.Backend.fail;
import static redpay.backend.Backend.map;
import static redpay.backend.Backend.ok;

final class ServiceActions {

    static Object handle(Backend b, String action, Req r) throws IOException {
        User u = r.user;
        switch (action) {
            case "createVipOrderApp.do": {
                String kind = r.s("type");
                if (!kind.equals("VIP") && !kind.equals("SENIOR_VIP")) return fail("会员类型错误");
                if (r.i("payType") != 2 && r.i("payType") != 3) return fail("请选择支付方式");
                u.orders.add(0, map("id", String.valueOf(b.mSeq++), "kind", kind,
                        "amount", kind.equals("VIP") ? HomeActions.MEMBER_PRICE : HomeActions.SENIOR_PRICE, "payType", r.i("payType"), "paid", false));
                return ok();
            }
            case "selectLatelyAgentEnroll.do":
                for (int i = b.mAgents.size() - 1; i >= 0; i--) {
                    Map<String, Object> enroll = b.mAgents.get(i);
                    if (enroll.get("userId").equals(u.userId) && enroll.get("status").equals(0)) return ok("agentEnroll", enroll);
                }
                return ok("agentEnroll", null);
            case "addAgentEnroll.do":
                if (r.i("level") != 3 && r.i("level") != 4) return fail("代理级别错误");
                if (r.s("name").isEmpty() || r.s("cell").isEmpty() || r.s("address").isEmpty()) return fail("请填写完整的申请资料");
                if (r.s("idCardImage1").isEmpty() || r.s("idCardImage2").isEmpty()) return fail("请上传身份证照片");
                b.mAgents.add(map("id", String.valueOf(b.mSeq++), "userId", u.userId, "level", r.i("level"), "name", r.s("name"),
                        "cell", r.s("cell"), "address", r.s("address"), "idCardImage1", b.url(r.s("idCardImage1")),
                        "idCardImage2", b.url(r.s("idCardImage2")), "status", 0, "createDate", Backend.now()));
                return ok();
            case "selectShop.do":
                return ok("shopEnroll", u.shopState == 1 || u.shopState == 2 ? u.shopState : 0, "shop", u.shopState == 3 ? shop(b, u) : null);
            case "addShopEnroll.do": {
                if (r.s("name").isEmpty() || r.s("cell").isEmpty() || r.s("address").isEmpty()) return fail("请填写完整的店铺资料");
                Map<String, Object> shop = map("shopId", "S" + u.userId);
                for (String key : new String[]{"name", "cell", "address", "businessDate", "licenseUrl", "doorwayUrl", "shopImgUrl1", "shopImgUrl2", "shopImgUrl3"}) {
                    shop.put(key, r.s(key));
                }
                u.shop = shop;
                u.shopState = 1;
                return ok();
            }
            case "selectProblemApp.do": {
                List<Object> data = new ArrayList<>();
                int id = 0;
                for (String line : Files.readAllLines(new File(b.mData, "faq.txt").toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty() || line.startsWith("#")) continue;
                    String[] qa = line.split("\\|", 2);
                    data.add(map("id", ++id, "ask", qa[0], "answer", qa[1], "offset", (Math.max(r.i("page"), 1) - 1) * Backend.PAGE, "limit", Backend.PAGE));
                }
                return ok("data", Backend.page(data, r.i("page")));
            }
            case "submitAdviseApp.do":
                if (r.s("adviseValue").isEmpty()) return fail("请输入反馈内容");
                b.mFeedback.add(map("userId", u.userId, "adviseValue", r.s("adviseValue"), "adviseImg", r.s("adviseImg"), "createDate", Backend.now()));
                return ok();
        }
        return null;
    }

    /** 审核通过的店铺，图片为地址 */
    static Map<String, Object> shop(Backend b, User u) {
        Map<String, Object> shop = map();
        for (Map.Entry<String, Object> e : u.shop.entrySet()) {
            shop.put(e.getKey(), e.getKey().endsWith("Url") || e.getKey().startsWith("shopImgUrl") ? b.url((String) e.getValue()) : e.getValue());
        }
        return shop;
    }
}
