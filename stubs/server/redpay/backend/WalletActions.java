// 代替后台的钱包和团队接口：余额、收支明细、提现、提现记录、优惠券、三级团队
package redpay.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import redpay.backend.Backend.Req;
import redpay.backend.Backend.User;

import static redpay.backend.Backend.fail;
import static redpay.backend.Backend.map;
import static redpay.backend.Backend.money;
import static redpay.backend.Backend.ok;
import static redpay.backend.Backend.page;

final class WalletActions {

    static Object handle(Backend b, String action, Req r) {
        User u = r.user;
        switch (action) {
            case "queryUserWallet.do":
                return ok("wallet", map("funds", u.funds));
            case "queryPageWalletRecord.do": {
                List<Map<String, Object>> records = new ArrayList<>();
                for (Map<String, Object> record : u.wallet) {
                    if (r.i("type") == 0 || record.get("type").equals(r.i("type"))) records.add(record);
                }
                return ok("funds", u.funds, "walletRecord", page(records, r.i("page")));
            }
            case "queryWalletRecord.do":
                for (Map<String, Object> record : u.wallet) {
                    if (record.get("id").equals(r.s("balanceId"))) return ok("walletRecord", record);
                }
                return fail("记录不存在");
            case "addWithdrawRecord.do": {
                double amount = r.d("amount");
                if (r.s("userName").isEmpty() || r.s("userAccount").isEmpty()) return fail("请输入支付宝账号和本人姓名");
                if (amount <= 0 || amount % 10 != 0) return fail("提现金额必须为10的整数倍");
                if (u.payPassword == null) return fail("请先设置支付密码");
                if (!u.payPassword.equals(r.s("payPassword"))) return fail("支付密码错误");
                if (amount > u.funds) return fail("余额不足");
                b.record(u, 5, -amount);
                u.withdraws.add(0, map("id", String.valueOf(b.mSeq++), "status", 0, "createDate", Backend.now(), "amount", amount,
                        "reason", "", "userName", r.s("userName"), "userAccount", r.s("userAccount")));
                b.msg(u, 2, "您申请提现" + money(amount) + "元（手续费" + money(amount * 0.1)
                        + "元）到支付宝" + r.s("userAccount") + "，正在审核中");
                return ok();
            }
            case "queryPageWithdrawRecord.do":
                return ok("withdrawRecord", page(u.withdraws, r.i("page")));
            case "queryPageCoupon.do": {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                for (Map<String, Object> coupon : u.coupons) {
                    coupon.put("status", ((String) coupon.get("overdueDate")).compareTo(today) < 0 ? 3 : 1);
                }
                return ok("coupon", page(u.coupons, r.i("page")));
            }
            case "selectTeamHome.do": {
                Map<String, Object> res = ok("allCount", team(b, u, 1).size() + team(b, u, 2).size() + team(b, u, 3).size());
                for (int level = 1; level <= 3; level++) {
                    List<User> members = team(b, u, level);
                    List<String> heads = new ArrayList<>();
                    for (User m : members.subList(0, Math.min(6, members.size()))) heads.add(b.url(m.headUrl));
                    res.put("count" + level, members.size());
                    res.put("headUrl" + level, heads);
                }
                return res;
            }
            case "selectPageTeam.do": {
                List<Object> members = new ArrayList<>();
                for (User m : team(b, u, r.i("level"))) {
                    members.add(map("cell", m.cell, "userName", m.userName, "headUrl", b.url(m.headUrl), "createDate", m.createDate));
                }
                return ok("invitation", page(members, r.i("page")));
            }
        }
        return null;
    }

    /** 第 level 级团队：一级是用 u 的邀请码注册的用户，二级是他们邀请的，依此类推；新注册的在前 */
    private static List<User> team(Backend b, User u, int level) {
        List<String> ids = new ArrayList<>();
        ids.add(u.userId);
        List<User> members = new ArrayList<>();
        for (int i = 0; i < level; i++) {
            members = new ArrayList<>();
            for (int j = b.mUsers.size() - 1; j >= 0; j--) {
                if (ids.contains(b.mUsers.get(j).fromUserId)) members.add(b.mUsers.get(j));
            }
            ids = new ArrayList<>();
            for (User m : members) ids.add(m.userId);
        }
        return members;
    }
}
