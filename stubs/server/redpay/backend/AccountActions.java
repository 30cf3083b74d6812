// 代替后台的账号接口：短信验证码（自带短信网关，打印在控制台）、注册、登录、微信登录、密码、手机号、用户资料、邀请码与邀请注册网页
package redpay.backend;

import java.util.Map;
import java.util.Random;

import redpay.backend.Backend.Req;
import redpay.backend.Backend.User;

import static redpay.backend.Backend.fail;
import static redpay.backend.Backend.ok;

final class AccountActions {

    private static final Random RANDOM = new Random();

    static Object handle(Backend b, String action, Req r) {
        User u = r.user;
        String cell = r.s("cell");
        switch (action) {
            case "smsSend.do": {
                if (!cell.matches("1\\d{10}")) return fail("请输入正确的手机号");
                String code = String.format("%04d", RANDOM.nextInt(10000));
                b.mSmsCodes.put(cell, code);
                // The code is only printed to the console, not sent out as a text message; tests
                // read it back through Backend.smsCode.
                System.out.println("[SMS] " + cell + " " + code);
                return ok();
            }
            case "userRegister.do":
                return register(b, r);
            case "userLogin.do": {
                User found = byCell(b, cell);
                if (found == null) return fail("该手机号未注册");
                if (!r.s("checkCode").isEmpty()) {
                    String error = checkCode(b, r);
                    if (error != null) return fail(error);
                } else if (!r.s("loginPwd").equals(found.password)) {
                    return fail("密码错误");
                }
                return b.userInfo(found);
            }
            case "weChatlogin.do": {
                String openId = r.s("openId");
                if (openId.isEmpty()) return fail("微信授权失败");
                for (User w : b.mUsers) {
                    if (w.weixinId.equals(openId)) return b.userInfo(w);
                }
                User w = b.newUser();
                w.weixinId = openId;
                w.userName = "未知".equals(r.s("userName")) ? "" : r.s("userName");
                w.headUrl = "未知".equals(r.s("headUrl")) ? "" : r.s("headUrl");
                return b.userInfo(w);
            }
            case "modifyPassword.do": {
                User found = byCell(b, cell);
                if (found == null) return fail("该手机号未注册");
                if (r.s("password").isEmpty()) return fail("请输入密码");
                String error = checkCode(b, r);
                if (error != null) return fail(error);
                found.password = r.s("password");
                return ok();
            }
            case "bindUserCell.do": {
                if (!cell.matches("1\\d{10}")) return fail("请输入正确的手机号");
                User other = byCell(b, cell);
                if (other != null && other != u) return fail("该手机号已被绑定");
                String error = checkCode(b, r);
                if (error != null) return fail(error);
                u.cell = cell;
                if (!r.s("password").isEmpty()) u.password = r.s("password");
                return ok();
            }
            case "modifyPayPassword.do":
                if (u.password == null || !u.password.equals(r.s("password"))) return fail("登录密码错误");
                if (!r.s("payPassword").matches("\\d{6}")) return fail("支付密码必须为6位数字");
                u.payPassword = r.s("payPassword");
                return ok();
            case "modifyUserInfo.do":
                if (r.p.containsKey("userName")) u.userName = r.s("userName");
                if (r.p.containsKey("autograph")) u.autograph = r.s("autograph");
                if (r.p.containsKey("headUrl")) u.headUrl = r.s("headUrl");
                return ok();
            case "users.do":
                return b.userInfo(u);
            case "queryInvitationCode.do":
                return ok("invitationCode", u.invitationCode);
        }
        return null;
    }

    private static User byCell(Backend b, String cell) {
        return cell.matches("1\\d{10}") ? b.user(cell) : null;
    }

    /** 校验并用掉短信验证码，错时返回提示 */
    private static String checkCode(Backend b, Req r) {
        String code = b.mSmsCodes.get(r.s("cell"));
        if (r.s("checkCode").isEmpty()) return "请输入验证码";
        if (code == null || !code.equals(r.s("checkCode"))) return "验证码错误";
        b.mSmsCodes.remove(r.s("cell"));
        return null;
    }

    /** 注册，可带邀请码 */
    private static Map<String, Object> register(Backend b, Req r) {
        String cell = r.s("cell");
        if (!cell.matches("1\\d{10}")) return fail("请输入正确的手机号");
        if (r.s("password").isEmpty()) return fail("请输入密码");
        if (byCell(b, cell) != null) return fail("该手机号已注册");
        User inviter = null;
        if (!r.s("invitationCode").isEmpty()) {
            for (User x : b.mUsers) {
                if (x.invitationCode.equals(r.s("invitationCode"))) inviter = x;
            }
            if (inviter == null) return fail("邀请码不存在");
        }
        String error = checkCode(b, r);
        if (error != null) return fail(error);
        User u = b.newUser();
        u.cell = cell;
        u.password = r.s("password");
        u.userName = "大鹅" + cell.substring(7);
        if (inviter != null) u.fromUserId = inviter.userId;
        return b.userInfo(u);
    }

    /** 邀请注册网页，和它的表单提交 */
    static String page(Backend b, String action, Req r) {
        String body;
        if (action.equals("webRegister.do")) {
            Map<String, Object> res = register(b, r);
            body = Boolean.TRUE.equals(res.get("status")) ? "<p>注册成功！请下载大鹅红包App，用手机号登录。</p>"
                    : "<p>" + escape((String) res.get("msg")) + "</p><p><a href=\"javascript:history.back()\">返回</a></p>";
        } else {
            body = "<form method=\"post\" action=\"webRegister.do\">"
                    + "<input type=\"hidden\" name=\"invitationCode\" value=\"" + escape(r.s("invitationCode")) + "\">"
                    + "<p>手机号 <input name=\"cell\" id=\"cell\"></p>"
                    + "<p>验证码 <input name=\"checkCode\" size=\"6\"> <button type=\"button\" onclick=\"sms()\">获取验证码</button></p>"
                    + "<p>密码 <input type=\"password\" name=\"password\"></p>"
                    + "<p><button type=\"submit\">注册</button></p></form>"
                    + "<script>function sms(){var x=new XMLHttpRequest();x.open('POST','smsSend.do');"
                    + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                    + "x.send('cell='+encodeURIComponent(document.getElementById('cell').value));}</script>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>注册大鹅红包</title></head><body><h3>注册大鹅红包</h3>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
