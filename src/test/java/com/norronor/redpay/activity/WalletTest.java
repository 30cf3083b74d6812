/*
 * Tests the wallet screens: the balance with its records and withdrawals, a single balance record,
 * the withdrawal form with its checks, and the coupon list. Data is seeded through backend posts
 * and by changing backend user objects directly. Because screens load asynchronously, assertions
 * poll through waitForText and then look up exact texts with find. apply and typePayPassword split
 * a withdrawal into filling the form and typing the pay password in the dialog that follows. This
 * lets a test change funds between the two steps.
 */
package com.norronor.redpay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.TestSupport;
import com.norronor.redpay.widget.PayPasswordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import redpay.backend.Backend;

import static com.norronor.redpay.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的余额、收支详情、提现、优惠券
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** 界面里显示这段文字的控件 */
    static View find(View view, String text) {
        // Depth-first search: a view is checked before its children, and children in index order,
        // so the first match in that order wins. The whole text must match exactly, and null means
        // no TextView shows it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitForText(final View root, final String text) {
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return find(root, text) != null;
            }
        });
    }

    /** 别人放一个深圳的红包，userId 通过后台领取它 */
    static void receive(String userId, int type, double funds, String overdueDate) throws Exception {
        // Each call registers a new owner. The amounts set after creation go in before the receive
        // post, so the received packet carries them; fullAmount 100 shows up in the coupon test's
        // expected text.
        Backend.Red red = backend().addRed(TestSupport.register(TestSupport.newCell(), null), type, 4, 114.06, 22.54, 5, funds, "开业大吉");
        red.fullAmount = 100;
        red.reductionAmount = 20;
        red.overdueDate = overdueDate;
        TestSupport.post("receiveArRedPacket.do", "userId=" + userId + "&advertiseId=" + red.id);
    }

    @Test
    public void balanceShowsFundsRecordsAndWithdrawalsAndLeadsToDetailAndWithdraw() throws Exception {
        String userId = TestSupport.login();
        receive(userId, 1, 5, "");
        // Balance 105.00 = 5 from the received packet + 100 added directly.
        backend().addFunds(userId, 100);
        // A withdrawal with status 2 is pushed straight into the user's list; the screen must show
        // the refused label and the reason as a note.
        Map<String, Object> refused = new HashMap<>();
        refused.put("status", 2);
        refused.put("amount", 30.0);
        refused.put("reason", "账号有误");
        backend().user(userId).withdraws.add(refused);

        BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitForText(root, "广告红包");
        waitForText(root, "备注：账号有误");
        assertEquals("105.00", ((TextView) activity.findViewById(R.id.balance_price)).getText().toString());
        assertNotNull(find(root, "+5.00"));
        assertNotNull(find(root, "审核拒绝"));

        ((View) find(root, "广告红包").getParent()).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BalanceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(backend().user(userId).wallet.get(0).get("id"), detail.getStringExtra("balanceId"));

        activity.findViewById(R.id.action_drawcash).performClick();
        assertEquals(DrawcashApplyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsTheRecordOfItsIdOrTheError() throws Exception {
        String userId = TestSupport.login();
        receive(userId, 1, 8.5, "");
        Map<String, Object> record = backend().user(userId).wallet.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceDetailActivity.class).putExtra("balanceId", (String) record.get("id"));
        View root = Robolectric.buildActivity(BalanceDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        waitForText(root, "广告红包");
        assertNotNull(find(root, "+8.50"));
        assertNotNull(find(root, (String) record.get("createDate")));

        // balanceId 0 matches no record, so the second activity must report the error as a toast.
        intent.putExtra("balanceId", "0");
        Robolectric.buildActivity(BalanceDetailActivity.class, intent).setup();
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return "记录不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** 填好提现单并点申请提现 */
    static DrawcashApplyActivity apply(String userId, String price) {
        final DrawcashApplyActivity activity = Robolectric.buildActivity(DrawcashApplyActivity.class).setup().get();
        // The funds are formatted with two decimals, as the screen shows them, so the wait ends
        // only after the form has loaded the current balance.
        final String funds = String.format("%.2f", backend().user(userId).funds);
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return ((TextView) activity.findViewById(R.id.balance_price)).getText().toString().equals(funds);
            }
        });
        ((EditText) activity.findViewById(R.id.alipay)).setText("pay@example.com");
        ((EditText) activity.findViewById(R.id.name)).setText("张三");
        ((EditText) activity.findViewById(R.id.price)).setText(price);
        activity.findViewById(R.id.action_drawcash_apply).performClick();
        return activity;
    }

    /** 在支付密码框里逐位输入 */
    static void typePayPassword(String password) {
        // The pay-password dialog must be the latest one shown. Each digit replaces the field's
        // whole text, so the dialog has to collect one character per change.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.password);
        for (char c : password.toCharArray()) {
            edit.setText(String.valueOf(c));
        }
    }


    @Test
    public void withdrawTakesTheAmountAndRecordsIt() throws Exception {
        String userId = TestSupport.login();
        // The post sends the login password along with the new pay password 135790.
        TestSupport.post("modifyPayPassword.do", "userId=" + userId + "&password=123456&payPassword=135790");
        backend().addFunds(userId, 100);

        final DrawcashApplyActivity activity = apply(userId, "50");
        // Withdrawing 50 must show a fee of 5.00 and a payout of 45.00, that is 10 percent taken.
        assertEquals("5.00", ((TextView) activity.findViewById(R.id.service_price)).getText().toString());
        assertEquals("45.00", ((TextView) activity.findViewById(R.id.pay_price)).getText().toString());
        typePayPassword("135790");
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // After a correct password the form finishes itself and starts the result screen.
        assertEquals(DrawcashResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Backend.User user = backend().user(userId);
        // 100 − 50 leaves 50. The wallet record holds −50 with type 5, the withdrawal has status 0
        // with the entered account, and a message states the 5.00 fee.
        assertEquals(50.0, user.funds, 0.001);
        assertEquals(-50.0, user.wallet.get(0).get("amount"));
        assertEquals(5, user.wallet.get(0).get("type"));
        assertEquals(0, user.withdraws.get(0).get("status"));
        assertEquals("pay@example.com", user.withdraws.get(0).get("userAccount"));
        assertTrue(((String) user.msgs.get(0).get("content")).contains("手续费5.00元"));
    }

    @Test
    public void withdrawChecksAmountAndPayPasswordAndFundsAndTakesNothingWhenRefused() throws Exception {
        String userId = TestSupport.login();
        TestSupport.post("modifyPayPassword.do", "userId=" + userId + "&password=123456&payPassword=135790");
        backend().addFunds(userId, 100);

        // The form must refuse each bad amount with its toast before any pay-password dialog
        // opens: 15 is not a multiple of 10, and 110 exceeds the balance of 100.
        for (String[] check : new String[][]{{"15", "提现金额必须为10的整数倍"}, {"110", "提现金额必须小于余额"}}) {
            apply(userId, check[0]);
            TestSupport.waitToast(check[1]);
            assertFalse(ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
        }

        apply(userId, "100");
        typePayPassword("111111");
        TestSupport.waitToast("支付密码错误");

        // Funds drop from 100 to 50 after the form accepts 60 but before the password is typed, so
        // the submit must be refused for lack of funds.
        apply(userId, "60");
        backend().addFunds(userId, -50);
        typePayPassword("135790");
        TestSupport.waitToast("余额不足");

        Backend.User user = backend().user(userId);
        // No refused attempt may leave a trace: funds stay at 50 (only the direct −50 change),
        // with no record, withdrawal or message.
        assertEquals(50.0, user.funds, 0.001);
        assertTrue(user.wallet.isEmpty() && user.withdraws.isEmpty() && user.msgs.isEmpty());
    }

    @Test
    public void couponsListTheCouponsOfOpenedEnvelopes() throws Exception {
        String userId = TestSupport.login();
        // One coupon expires far in the future and one has already expired, so the list must show
        // both a usable and an expired entry.
        receive(userId, 2, 1, "2099-12-31");
        receive(userId, 2, 1, "2020-01-01");

        View root = Robolectric.buildActivity(CouponListActivity.class).setup().get().getWindow().getDecorView();
        waitForText(root, "有效期至2099-12-31");
        assertNotNull(find(root, "全店满100使用"));
        assertNotNull(find(root, "使用"));
        assertNotNull(find(root, "失效"));
    }
}
