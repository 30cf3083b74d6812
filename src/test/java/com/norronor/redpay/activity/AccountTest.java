/*
 * Robolectric tests for the account screens, run against the backend double. Each test builds real
 * activities, fills fields with type and taps with click (which drains the main looper). It waits
 * for the toast the app shows after a backend reply, then checks two things: the next started
 * intent and the user record the backend holds. Preferences userId and userInfo are the state
 * shared between the app and these checks. Every login path must leave them set, and logout must
 * empty them. The stubbed WeChat profile on UMShareAPI is the one other shared state, and tearDown
 * resets it.
 */
package com.norronor.redpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.TestSupport;
import com.norronor.redpay.fragment.LoginFragment;
import com.norronor.redpay.fragment.RegisterFragment;
import com.norronor.redpay.utils.PreferenceUtils;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import redpay.backend.Backend;

import static com.norronor.redpay.TestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 账号相关的界面：注册、登录、微信登录、找回密码、绑定手机、支付密码、昵称签名、退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Makes sure the backend is up before any activity sends requests.
        backend();
    }

    @After
    public void tearDown() {
        // A null profile makes the next WeChat click report authorization failure, as
        // loginWithWeChatMakesOrFindsTheUser relies on.
        UMShareAPI.setWeChatProfile(null);
    }

    @Test
    public void registerFromTheRegisterTab() {
        LoginActivity activity = loginActivity();
        click(activity.findViewById(R.id.tab_register));
        View view = fragmentView(activity, RegisterFragment.class);
        String cell = TestSupport.newCell();
        String code = sendCode(view, cell);
        type(view, R.id.password, "abc123");
        // The confirmation differs in its last character. The app rejects this locally, so the
        // toast is read at once without waiting for a request.
        type(view, R.id.password_again, "abc124");
        type(view, R.id.phone_code, code);
        click(view.findViewById(R.id.action_register));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(view, R.id.password_again, "abc123");
        click(view.findViewById(R.id.action_register));

        TestSupport.waitToast("注册成功！");
        // On success the login screen finishes and starts MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next(activity));
        Backend.User user = backend().user(cell);
        // The backend keeps the password exactly as typed, so it can be compared directly.
        assertEquals("abc123", user.password);
        assertEquals(user.userId, PreferenceUtils.getString("userId"));
        // userInfo is saved as the backend's user reply, which contains the registered cell.
        assertTrue(PreferenceUtils.getString("userInfo").contains(cell));
    }

    @Test
    public void smsCodeIsRefusedForABadPhoneOrAWrongCode() {
        View view = fragmentView(loginActivity(), LoginFragment.class);
        // An empty phone in the default password mode is refused locally before any request.
        click(view.findViewById(R.id.action_login));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Switches to SMS-code login so the obtain-code button is used with a phone that is only
        // five digits.
        click(view.findViewById(R.id.action_login_model));
        type(view, R.id.phone, "12345");
        click(view.findViewById(R.id.action_obtain_phone_code));
        TestSupport.waitToast("请输入正确的手机号");
        // After the refusal the code button shows its resend label.
        assertEquals("重新发送", ((TextView) view.findViewById(R.id.action_obtain_phone_code)).getText().toString());

        // A fresh activity is used for the registration half, since tabs and fields of the first
        // one are already changed.
        LoginActivity activity = loginActivity();
        click(activity.findViewById(R.id.tab_register));
        view = fragmentView(activity, RegisterFragment.class);
        String cell = TestSupport.newCell();
        String code = sendCode(view, cell);
        type(view, R.id.password, "abc123");
        type(view, R.id.password_again, "abc123");
        // Picks a code that cannot match: if the backend issued "1234" the test types "4321", and
        // otherwise "1234".
        type(view, R.id.phone_code, "1234".equals(code) ? "4321" : "1234");
        click(view.findViewById(R.id.action_register));
        TestSupport.waitToast("验证码错误");
        assertFalse(activity.isFinishing());
        // The wrong code leaves the screen open and creates no user for this cell.
        assertNull(backend().user(cell));
    }

    @Test
    public void loginWithPasswordOrSmsCode() throws Exception {
        String cell = TestSupport.newCell();
        // Registered through the API, so the account's password is the fixed 123456.
        String userId = TestSupport.register(cell, null);

        LoginActivity activity = loginActivity();
        View view = fragmentView(activity, LoginFragment.class);
        type(view, R.id.phone, cell);
        type(view, R.id.password, "wrong1");
        click(view.findViewById(R.id.action_login));
        // A wrong password keeps the screen open.
        TestSupport.waitToast("密码错误");
        assertFalse(activity.isFinishing());
        type(view, R.id.password, "123456");
        click(view.findViewById(R.id.action_login));
        TestSupport.waitToast("登录成功！");
        assertEquals(MainActivity.class.getName(), next(activity));
        assertEquals(userId, PreferenceUtils.getString("userId"));

        // A new activity is needed because the previous one finished after the successful login.
        activity = loginActivity();
        view = fragmentView(activity, LoginFragment.class);
        click(view.findViewById(R.id.action_login_model));
        // sendCode fills the phone and requests the code. Its result fills the code field of the
        // SMS mode.
        type(view, R.id.phone_code, sendCode(view, cell));
        click(view.findViewById(R.id.action_login));
        TestSupport.waitToast("登录成功！");
        assertEquals(MainActivity.class.getName(), next(activity));
        assertEquals(userId, PreferenceUtils.getString("userId"));
    }

    @Test
    public void loginWithWeChatMakesOrFindsTheUser() {
        // A union id built from a fresh phone number, so the first WeChat login must create a new
        // user.
        String unionId = "union" + TestSupport.newCell();
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "open" + unionId);
        profile.put("unionid", unionId);
        profile.put("name", "微信小鹅");
        profile.put("gender", "男");
        profile.put("iconurl", "http://127.0.0.1:8086/redpay/wx.png");

        LoginActivity activity = loginActivity();
        click(activity.findViewById(R.id.action_login_by_wx));
        // No profile is stubbed yet, so authorization fails: a toast, and no navigation.
        TestSupport.waitToast("授权失败");
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        UMShareAPI.setWeChatProfile(profile);
        click(activity.findViewById(R.id.action_login_by_wx));
        TestSupport.waitToast("登录成功！");
        assertEquals(MainActivity.class.getName(), next(activity));
        String userId = PreferenceUtils.getString("userId");
        Backend.User user = backend().user(userId);
        assertEquals(unionId, user.weixinId);
        // The backend user takes its name from the WeChat profile.
        assertEquals("微信小鹅", user.userName);

        // A second login with the same profile must find the same user: the stored userId is
        // unchanged.
        activity = loginActivity();
        click(activity.findViewById(R.id.action_login_by_wx));
        TestSupport.waitToast("登录成功！");
        assertEquals(userId, PreferenceUtils.getString("userId"));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        String cell = TestSupport.newCell();
        TestSupport.register(cell, null);
        LoginActivity login = loginActivity();
        click(fragmentView(login, LoginFragment.class).findViewById(R.id.action_forget_password));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so whatever the login screen put in it reaches the reset
        // screen.
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        View view = root(activity);
        type(view, R.id.phone_code, sendCode(view, cell));
        type(view, R.id.password, "newpw1");
        click(view.findViewById(R.id.action_done));
        TestSupport.waitToast("修改密码成功");
        assertTrue(activity.isFinishing());
        // Checked straight against the login API: the old password now fails and the new one
        // succeeds.
        assertFalse(new JSONObject(TestSupport.post("userLogin.do", "cell=" + cell + "&loginPwd=123456")).getBoolean("status"));
        assertTrue(new JSONObject(TestSupport.post("userLogin.do", "cell=" + cell + "&loginPwd=newpw1")).getBoolean("status"));
    }

    @Test
    public void bindPhoneFromSettingsOrBindPhoneScreen() throws Exception {
        // A WeChat user has no phone, so settings shows the bind row.
        String userId = weChatUser();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        final View bindRow = settings.get().findViewById(R.id.action_phone_bind);
        assertEquals(View.VISIBLE, bindRow.getVisibility());
        click(bindRow);
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(ModifyPhoneActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing makes the later resume() a valid lifecycle step. Resuming is what makes settings
        // reflect the newly bound phone.
        settings.pause();

        ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class, intent).setup().get();
        View view = root(modify);
        String cell = TestSupport.newCell();
        type(view, R.id.phone_code, sendCode(view, cell));
        type(view, R.id.password, "bind01");
        type(view, R.id.password_again, "bind01");
        click(view.findViewById(R.id.action_done));
        TestSupport.waitToast("手机绑定成功");
        assertTrue(modify.isFinishing());
        assertEquals(cell, backend().user(userId).cell);
        // Binding from settings also sets the login password typed on the form.
        assertEquals("bind01", backend().user(userId).password);

        settings.resume();
        // The bind row disappears once the resumed settings sees the user now has a phone.
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return bindRow.getVisibility() == View.GONE;
            }
        });

        // A second phoneless user exercises the standalone bind screen, which needs only the SMS
        // code.
        userId = weChatUser();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        view = root(bind);
        cell = TestSupport.newCell();
        type(view, R.id.phone_code, sendCode(view, cell));
        click(view.findViewById(R.id.action_bind));
        TestSupport.waitToast("绑定手机号成功");
        assertTrue(bind.isFinishing());
        assertEquals(cell, backend().user(userId).cell);
    }

    @Test
    public void payPasswordIsCheckedAgainstTheLoginPassword() throws Exception {
        String userId = TestSupport.login();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings.findViewById(R.id.action_pay_password));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ModifyPayPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ModifyPayPasswordActivity activity = Robolectric.buildActivity(ModifyPayPasswordActivity.class, intent).setup().get();
        View view = root(activity);
        type(view, R.id.password, "123456");
        // Five digits are refused locally with no request, so the toast is read without waiting.
        type(view, R.id.new_password, "88888");
        type(view, R.id.new_password_again, "88888");
        click(view.findViewById(R.id.action_done));
        assertEquals("支付密码必须为6位数字", ShadowToast.getTextOfLatestToast());
        // Valid six-digit pay password but wrong login password: the backend refuses and nothing
        // is stored.
        type(view, R.id.password, "654321");
        type(view, R.id.new_password, "888888");
        type(view, R.id.new_password_again, "888888");
        click(view.findViewById(R.id.action_done));
        TestSupport.waitToast("登录密码错误");
        assertNull(backend().user(userId).payPassword);

        // Only the login password is corrected. The new pay password fields still hold 888888 from
        // before.
        type(view, R.id.password, "123456");
        click(view.findViewById(R.id.action_done));
        TestSupport.waitToast("设置支付密码成功");
        assertTrue(activity.isFinishing());
        assertEquals("888888", backend().user(userId).payPassword);
    }

    @Test
    public void nameAndSignatureAreChangedFromSettings() throws Exception {
        TestSupport.login();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        final TextView name = (TextView) settings.findViewById(R.id.user_name);
        final TextView nick = (TextView) settings.findViewById(R.id.nick_name);
        // Waits until settings has loaded the user's name from the backend before editing it.
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return name.getText().toString().startsWith("大鹅");
            }
        });
        // The name editor opens with the current name, while the signature editor opens empty for
        // a new user.
        edit(settings, R.id.action_name, "用户昵称", name.getText().toString(), "小鹅");
        edit(settings, R.id.action_nick, "个性签名", "", "天天开心");

        // Pause and resume make settings read the user again, so the edited values must come back
        // from the backend.
        controller.pause().resume();
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return name.getText().toString().equals("小鹅") && nick.getText().toString().equals("天天开心");
            }
        });
    }

    @Test
    public void logoutFromSettingsAndForcedLogoutLeadToLogin() throws Exception {
        // A saved userId that none of this test's logins produced: settings must force a logout to
        // the login screen.
        PreferenceUtils.saveString("userId", "99999999");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitLogin(settings);

        TestSupport.login();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final TextView name = (TextView) settings.findViewById(R.id.user_name);
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // A non-empty name means the user has loaded, so the logout tap below acts on a
                // loaded screen.
                return name.length() > 0;
            }
        });
        click(settings.findViewById(R.id.action_logout));
        waitLogin(settings);
    }

    // ---------- 辅助 ----------

    /** 从设置页点一行进入编辑页，改成 text 并保存 */
    private static void edit(SettingsActivity settings, int row, String title, String content, String text) {
        click(settings.findViewById(row));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        NickNameEditActivity activity = Robolectric.buildActivity(NickNameEditActivity.class, intent).setup().get();
        // Both rows open the same editor. Its title tells which field it is editing.
        assertEquals(title, activity.getTitle().toString());
        EditText field = (EditText) activity.findViewById(R.id.nick_name);
        assertEquals(content, field.getText().toString());
        field.setText(text);
        click(activity.findViewById(R.id.action_submit));
        TestSupport.waitToast("修改成功");
        assertTrue(activity.isFinishing());
    }

    /** 回到登录页，保存的用户已清除 */
    private static void waitLogin(final Activity activity) {
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // The login start is read from the application's started-activity queue, not the
        // activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Cleared preferences read back as the empty string.
        assertEquals("", PreferenceUtils.getString("userId"));
        assertEquals("", PreferenceUtils.getString("userInfo"));
    }

    /** 用微信登录接口建一个没有手机号的用户，并像应用那样保存 */
    private static String weChatUser() throws Exception {
        // The openId is made unique with a fresh phone number. The whole reply body is saved as
        // userInfo, as the app does after login.
        String body = TestSupport.post("weChatlogin.do", "openId=wx" + TestSupport.newCell());
        String userId = new JSONObject(body).getJSONObject("userInfo").getString("userId");
        PreferenceUtils.saveString("userId", userId);
        PreferenceUtils.saveString("userInfo", body);
        return userId;
    }

    private static LoginActivity loginActivity() {
        // Permissions are granted before each build, so the login activity starts with them in
        // place.
        TestSupport.grantPermissions();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static View fragmentView(LoginActivity activity, Class<?> type) {
        // Draining first applies fragment transactions the activity queued at start, so
        // getFragments() includes the tabs.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails with the simple name of the fragment type that was not found.
        throw new AssertionError(type.getSimpleName());
    }

    private static View root(Activity activity) {
        // The decor view lets findViewById search the whole window of a plain activity.
        return activity.getWindow().getDecorView();
    }

    /** 填手机号、点发送验证码，返回后台发出的验证码 */
    private static String sendCode(View view, String cell) {
        type(view, R.id.phone, cell);
        click(view.findViewById(R.id.action_obtain_phone_code));
        // The code is fetched only after the success toast, so the backend has already issued it
        // for this cell.
        TestSupport.waitToast("验证码已发送，请注意查收！");
        return backend().smsCode(cell);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        // Draining after the click runs handlers the click posted before the caller asserts.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }


    private static String next(Activity activity) {
        // Consumes the next started intent. If nothing was started, getNextStartedActivity returns
        // null and this throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
