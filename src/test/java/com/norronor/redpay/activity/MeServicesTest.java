/*
 * Robolectric tests for settings, VIP purchase, agent applications, the shop application and its
 * statuses, and customer service. Each runs against the backend double, with a freshly registered
 * and logged-in user from setUp. pick() is the shared photo path. It taps an image slot until
 * PhotoPickActivity is requested, replies with a file made by the test, and waits until the upload
 * reaches the backend's object store and a toast follows. Tests then assert on both the screens
 * and the backend records: orders, agent applications, feedback, and shop fields and state.
 */
package com.norronor.redpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.TestSupport;
import com.norronor.redpay.bean.ConfigData;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import redpay.backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 设置、会员、代理申请、店铺、客服：从界面走到后台替身
 */
@RunWith(RobolectricTestRunner.class)
public class MeServicesTest {

    private Backend mBackend;
    private String mUserId;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantPermissions();
        // A new user per test keeps orders, applications and shop state from earlier tests out of
        // this test's assertions.
        mUserId = TestSupport.login();
        mBackend = TestSupport.backend();
    }

    @Test
    public void settingsChangesPhotoOpensScreensSwitchesPushClearsCache() throws Exception {
        final File cached = new File(ShopApplication.getInstance().getCacheDir(), "image.cache");
        // A 2048-byte cache file makes the cache-size label non-empty, in KB.
        write(cached, new byte[2048]);
        SettingsActivity a = start(SettingsActivity.class, null);
        assertTrue(text(a, R.id.cache_text).endsWith("KB）"));

        final String key = pick(a, R.id.action_photo);
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                // The app keeps the avatar as the backend base URL plus the upload key, while the
                // backend stores only the key.
                return ShopApplication.getInstance().getUserData().headUrl.equals("http://127.0.0.1:8086/redpay/" + key);
            }
        });
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(key, mBackend.user(mUserId).headUrl);

        a.findViewById(R.id.action_name).performClick();
        assertEquals(NickNameEditActivity.TYPE_NAME, next(a, NickNameEditActivity.class).getIntExtra("type", 0));
        a.findViewById(R.id.action_nick).performClick();
        assertEquals(NickNameEditActivity.TYPE_SIGNATURE, next(a, NickNameEditActivity.class).getIntExtra("type", 0));
        // This user registered with a phone, so the bind row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.action_phone_bind).getVisibility());
        a.findViewById(R.id.action_pay_password).performClick();
        next(a, ModifyPayPasswordActivity.class);

        assertTrue(a.findViewById(R.id.push_switch).isSelected());
        a.findViewById(R.id.action_push).performClick();
        // Each tap on the push row flips both the push-stopped state and the switch's selected
        // state.
        assertTrue(JPushInterface.isPushStopped(a));
        assertFalse(a.findViewById(R.id.push_switch).isSelected());
        a.findViewById(R.id.action_push).performClick();
        assertFalse(JPushInterface.isPushStopped(a));
        assertTrue(a.findViewById(R.id.push_switch).isSelected());

        a.findViewById(R.id.action_cache).performClick();
        // The label empties at once, while the file's deletion is awaited.
        assertEquals("", text(a, R.id.cache_text));
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return !cached.exists();
            }
        });
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.action_about).performClick();
        Activity about = start(AboutActivity.class, next(a, AboutActivity.class));
        assertEquals("大鹅红包\n版本 1.0", content(about));
    }

    @Test
    public void settingsWithoutPhoneOpensPhoneBinding() throws Exception {
        // A second, phoneless user via the WeChat login API. Its openId comes from mUserId to be
        // unique, and it replaces the saved userId.
        JSONObject info = new JSONObject(TestSupport.post("weChatlogin.do", "openId=wx" + mUserId + "&userName=微信用户"));
        PreferenceUtils.saveString("userId", info.getJSONObject("userInfo").getString("userId"));
        final SettingsActivity a = start(SettingsActivity.class, null);
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return text(a, R.id.user_name).equals("微信用户");
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_phone_bind).getVisibility());
        a.findViewById(R.id.action_phone_bind).performClick();
        next(a, ModifyPhoneActivity.class);
        a.findViewById(R.id.action_pay_password).performClick();
        // Without a phone, the pay password row also leads to phone binding.
        next(a, ModifyPhoneActivity.class);
    }

    @Test
    public void vipOrdersStayUnpaidAndAgentButtonsOpenApplications() throws Exception {
        // Prices and the service URL are set from the backend config, as the home screen would do
        // before this one opens.
        homeConfig();
        ActivityController<UserVipActivity> controller = Robolectric.buildActivity(UserVipActivity.class).setup();
        final UserVipActivity a = controller.get();
        TestSupport.waitText(a.getWindow().getDecorView(), R.id.user_message, "快来加入我们");
        assertEquals("推广费99.0元", text(a, R.id.vip_promoter_price));
        assertEquals("推广费299.0元", text(a, R.id.vip_partner_price));

        a.findViewById(R.id.action_vip_promoter_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.action_check).performClick();
        // No payment method chosen: refused locally with no order sent.
        assertEquals("请选择支付方式", toast());
        dialog.findViewById(R.id.action_alipay).performClick();
        dialog.findViewById(R.id.action_check).performClick();
        // The pay step ends with the pay-cancel string, yet the order is recorded: kind VIP,
        // payType 2 and unpaid.
        TestSupport.waitToast(Utils.getString(R.string.pay_cancel));
        Map<String, Object> order = mBackend.user(mUserId).orders.get(0);
        assertEquals("VIP", order.get("kind"));
        assertEquals(2, order.get("payType"));
        assertEquals(false, order.get("paid"));

        a.findViewById(R.id.action_vip_parnter_buy).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.action_weixin).performClick();
        dialog.findViewById(R.id.action_check).performClick();
        // The payType 3 path ends with the version-too-low message, but its SENIOR_VIP order is
        // still created, and the level stays 0.
        TestSupport.waitToast(Utils.getString(R.string.wx_app_version_low));
        order = mBackend.user(mUserId).orders.get(0);
        assertEquals("SENIOR_VIP", order.get("kind"));
        assertEquals(3, order.get("payType"));
        assertEquals(0, mBackend.user(mUserId).level);

        // The backend marks the latest order paid. Pause and resume make the screen reload the
        // identity and hide the partner buy button.
        assertTrue(mBackend.payLatestOrder(mUserId));
        controller.pause().resume();
        TestSupport.waitText(a.getWindow().getDecorView(), R.id.user_message, "当前身份：合伙人");
        assertEquals(View.GONE, a.findViewById(R.id.action_vip_parnter_buy).getVisibility());

        a.findViewById(R.id.action_vip_city_buy).performClick();
        // The city button asks for level 3 and the province button for level 4.
        assertEquals(3, next(a, ProxyApplyActivity.class).getIntExtra("level", 0));
        a.findViewById(R.id.action_vip_province_buy).performClick();
        assertEquals(4, next(a, ProxyApplyActivity.class).getIntExtra("level", 0));
    }

    @Test
    public void agentApplicationIsKeptPendingAndClosesTheNextForm() throws Exception {
        final ProxyApplyActivity a = start(ProxyApplyActivity.class, new Intent().putExtra("level", 3));
        assertEquals("县级代理申请", a.getTitle());
        a.findViewById(R.id.action_submit).performClick();
        assertEquals("姓名不能为空", toast());
        type(a, R.id.name, "张三");
        type(a, R.id.phone, "13800000000");
        type(a, R.id.address, "广东省深圳市南山区");
        a.findViewById(R.id.action_submit).performClick();
        assertEquals("请上传身份证正面", toast());
        String front = pick(a, R.id.image_1);
        String back = pick(a, R.id.image_2);
        // The earlier refused submits sent nothing, so this user has no application yet.
        assertEquals(0, count(mUserId));
        a.findViewById(R.id.action_submit).performClick();
        waitFinished(a);
        assertEquals("代理申请提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> enroll = last(mBackend.agentApplications());
        assertEquals(mUserId, enroll.get("userId"));
        assertEquals(3, enroll.get("level"));
        assertEquals(0, enroll.get("status"));
        assertTrue(((String) enroll.get("idCardImage1")).endsWith(front));
        assertTrue(((String) enroll.get("idCardImage2")).endsWith(back));

        // A second application while one is pending closes the form with a notice and adds no
        // record.
        ProxyApplyActivity again = start(ProxyApplyActivity.class, new Intent().putExtra("level", 4));
        waitFinished(again);
        assertEquals("您申请的代理正在处理中，请稍候", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(mUserId));
    }

    @Test
    public void shopApplicationFormSendsFivePhotosAndStaysPending() throws Exception {
        // With no shop application, the detail screen finishes and opens the apply form.
        ShopDetailActivity detail = start(ShopDetailActivity.class, null);
        waitFinished(detail);
        ShopApplyActivity a = start(ShopApplyActivity.class, next(detail, ShopApplyActivity.class));
        a.findViewById(R.id.action_submit).performClick();
        assertEquals("门店名称不能为空", toast());
        type(a, R.id.name, "大鹅小店");
        type(a, R.id.phone, "075512345678");
        type(a, R.id.address, "深圳市南山区科技园");
        type(a, R.id.shop_time, "9:00-21:00");
        a.findViewById(R.id.action_submit).performClick();
        assertEquals("请上传营业执照", toast());
        // The order of keys matches the fields array below: license, doorway, then goods 1 to 3.
        String[] keys = {pick(a, R.id.image_license), pick(a, R.id.image_shop), pick(a, R.id.image_good_1),
                pick(a, R.id.image_good_2), pick(a, R.id.image_good_3)};
        assertEquals(0, mBackend.user(mUserId).shopState);
        a.findViewById(R.id.action_submit).performClick();
        waitFinished(a);
        Activity result = start(ApplyResultActivity.class, next(a, ApplyResultActivity.class));
        assertEquals("申请已提交，请耐心等待审核", content(result));

        Backend.User user = mBackend.user(mUserId);
        // Submitting moves shopState from 0 to 1.
        assertEquals(1, user.shopState);
        String[] fields = {"licenseUrl", "doorwayUrl", "shopImgUrl1", "shopImgUrl2", "shopImgUrl3"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(keys[i], user.shop.get(fields[i]));
        }
        assertEquals("申请已提交，请耐心等待审核", shopResult());
    }

    @Test
    public void shopStatusesLeadToResultOrDetails() throws Exception {
        // The application is posted straight to the API, then refused. The detail screen then
        // routes to the refusal result.
        TestSupport.post("addShopEnroll.do", "userId=" + mUserId + "&name=鹅店&cell=0755888&address=南山&businessDate=全天"
                + "&licenseUrl=a&doorwayUrl=b&shopImgUrl1=c&shopImgUrl2=d&shopImgUrl3=e");
        mBackend.refuseShop(mUserId);
        assertEquals("很抱歉，您的申请未通过审核", shopResult());

        // Once approved, the detail screen stays open and shows the submitted fields.
        mBackend.approveShop(mUserId);
        final ShopDetailActivity detail = start(ShopDetailActivity.class, null);
        TestSupport.waitText(detail.getWindow().getDecorView(), R.id.name, "鹅店");
        assertEquals("南山", text(detail, R.id.address));
        assertEquals("0755888", text(detail, R.id.phone));
        assertEquals("全天", text(detail, R.id.shop_time));
        detail.findViewById(R.id.action_publish).performClick();
        MainActivity main = start(MainActivity.class, next(detail, MainActivity.class));
        ShadowLooper.idleMainLooper();
        // Publish opens MainActivity with page 1 of the order pager selected.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.order_pager)).getCurrentItem());
    }

    @Test
    public void customerServiceOpensChatPagesFaqAndKeepsFeedback() throws Exception {
        ConfigData config = homeConfig();
        KefuActivity kefu = start(KefuActivity.class, null);
        kefu.findViewById(R.id.action_kefu).performClick();
        Activity web = start(WebViewActivity.class, next(kefu, WebViewActivity.class));
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(config.Baidu_MerchantBridge, shadowOf(webView).getLastLoadedUrl());

        kefu.findViewById(R.id.action_question).performClick();
        // Baseline call count, so only the list's own page requests are counted below.
        int pages = mBackend.calls("selectProblemApp.do");
        QuestionActivity question = start(QuestionActivity.class, next(kefu, QuestionActivity.class));
        final RecyclerView list = (RecyclerView) question.findViewById(R.id.question_recycler);
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                // Each poll scrolls to the last row, which binds it and lets the list ask for the
                // next page. The first page makes 10 rows.
                scroll(list, list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() == 10;
            }
        });
        // 第二页回来前滑回顶部再滑到底：最后一行再次绑定，不再多取一页
        for (int position : new int[]{0, 5, 9}) {
            scroll(list, position);
        }
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                scroll(list, list.getAdapter().getItemCount() - 1);
                // 16 rows once the second page arrives. Exactly two page calls prove that binding
                // the last row again did not fetch a third.
                return list.getAdapter().getItemCount() == 16;
            }
        });
        assertEquals(pages + 2, mBackend.calls("selectProblemApp.do"));

        kefu.findViewById(R.id.action_feedback).performClick();
        FeedbackActivity a = start(FeedbackActivity.class, next(kefu, FeedbackActivity.class));
        int feedbackBefore = mBackend.feedback().size();
        a.findViewById(R.id.action_submit).performClick();
        assertEquals("反馈内容不能为空", toast());
        type(a, R.id.content, "地图上的红包太少了");
        a.findViewById(R.id.action_submit).performClick();
        assertEquals("反馈图片至少一张", toast());
        // Both refused submits were local checks, and no feedback record was stored.
        assertEquals(0, mBackend.feedback().size() - feedbackBefore);
        String key = pick(a, R.id.photo2);
        a.findViewById(R.id.action_submit).performClick();
        waitFinished(a);
        assertEquals("问题反馈成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> feedback = last(mBackend.feedback());
        assertEquals(mUserId, feedback.get("userId"));
        assertEquals("地图上的红包太少了", feedback.get("adviseValue"));
        assertEquals(key, feedback.get("adviseImg"));
    }

    // ---------- 帮助 ----------

    /** 列表（100 像素高）滑到这一行 */
    private static void scroll(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Exact measure and layout at 480 by 100 make the list bind rows near the position without
        // a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
    }

    /** 首页定位后取平台参数，记下客服地址和会员价（HomeFragment 的做法） */
    private static ConfigData homeConfig() throws Exception {
        ConfigData config = new ConfigData(new JSONObject(TestSupport.post("findSystemConfigApp.do", "")));
        ShopApplication.KEFU_URL = config.Baidu_MerchantBridge;
        ShopApplication.mMemberPrice = config.memberPrice;
        ShopApplication.mSeniorMemberPrice = config.seniorMemberPrice;
        return config;
    }

    /** 点图片位（等平台参数到了才会打开 PhotoPickActivity），像它那样回一张测试做的图片，等上传和之后的提示 */
    private String pick(final Activity a, final int viewId) throws Exception {
        final ShadowActivity shadow = shadowOf(a);
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                a.findViewById(viewId).performClick();
                // peek leaves the request queued, so getNextStartedActivityForResult below takes
                // that same request.
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(), request.getComponent().getClassName());
        // The name is made unique by nanoTime, and the content includes the name, so each picked
        // file has different bytes.
        File file = new File(a.getFilesDir(), "p" + System.nanoTime() + ".jpg");
        byte[] bytes = ("photo " + file.getName()).getBytes("UTF-8");
        write(file, bytes);
        // The key under which the backend is expected to store this upload.
        final String key = "image/freebuy/" + file.getName();
        // A toast-count snapshot, so only a toast shown after this upload satisfies the wait.
        final int toasts = ShadowToast.shownToastCount();
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("imageResult", file));
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return mBackend.object(key) != null && ShadowToast.shownToastCount() > toasts;
            }
        });
        // The stored object must hold exactly the bytes written.
        assertArrayEquals(bytes, mBackend.object(key));
        return key;
    }

    /** ShopDetailActivity 按申请状态打开的结果页上的字 */
    private String shopResult() {
        ShopDetailActivity detail = start(ShopDetailActivity.class, null);
        waitFinished(detail);
        Intent intent = next(detail, ApplyResultActivity.class);
        return content(start(ApplyResultActivity.class, intent));
    }

    private int count(String userId) {
        int n = 0;
        for (Map<String, Object> enroll : mBackend.agentApplications()) {
            // Counts only this user's applications among all that the backend holds.
            if (enroll.get("userId").equals(userId)) n++;
        }
        return n;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity a, Class<?> cls) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String content(Activity a) {
        // On these screens the content view's first child is the TextView holding the message.
        return ((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Drains first so a toast posted by the preceding click is shown before it is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }


    private static void waitFinished(final Activity a) {
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return a.isFinishing();
            }
        });
    }

    private static <T> T last(java.util.List<T> list) {
        // Returns the newest entry. An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates the parent directory in case the app's cache or files directory does not exist
        // yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
