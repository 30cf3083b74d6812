/*
 * Robolectric tests of the me tab and the screens it reaches. Each test logs in through
 * TestSupport, seeds data with backend posts or by changing the objects from backend(), and builds
 * the activity. It then waits for the asynchronous loads to fill the views and asserts on view
 * text or on the intent the activity started. The team tests build an invitation tree with invite.
 * The QR test decodes the shown bitmap with ZXing and checks that the shared poster carries the
 * same URL. It then follows that URL to register a new user under the code.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norronor.redpay.R;
import com.norronor.redpay.TestSupport;
import com.norronor.redpay.utils.PreferenceUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static com.norronor.redpay.TestSupport.backend;
import static com.norronor.redpay.TestSupport.newCell;
import static com.norronor.redpay.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 个人中心、我的团队、推广二维码与分享
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Test
    public void meTabShowsTheUserAndOpensEachScreenOfItsMenu() throws Exception {
        String userId = TestSupport.login();
        // The signature is set on the server before the activity is built, so the nick_name wait
        // below only passes once the tab has loaded the user's info.
        TestSupport.post("modifyUserInfo.do", "userId=" + userId + "&autograph=" + URLEncoder.encode("天天抢红包", "UTF-8"));
        TestSupport.grantPermissions();
        // indexPage 3 is what this test passes to open MainActivity on the me tab; the tab's views
        // are then looked up under frame_container.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("indexPage", 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View me = activity.findViewById(R.id.frame_container);
        TestSupport.waitText(me, R.id.nick_name, "天天抢红包");
        assertEquals(backend().user(userId).userName, ((TextView) me.findViewById(R.id.user_name)).getText().toString());
        // The loaded user info must also be cached in preferences under the key userInfo, so the
        // signature has to appear in that string.
        assertTrue(PreferenceUtils.getString("userInfo").contains("天天抢红包"));

        // ids and screens are parallel arrays: the menu item at index i must start the activity at
        // index i. Both must be edited together and keep the same length.
        int[] ids = {R.id.action_settings, R.id.action_team, R.id.action_balance, R.id.action_coupon,
                R.id.action_popularize, R.id.action_vip, R.id.action_shop, R.id.action_feedback};
        Class<?>[] screens = {SettingsActivity.class, TeamActivity.class, BalanceActivity.class, CouponListActivity.class,
                UserQrcodeActivity.class, UserVipActivity.class, ShopDetailActivity.class, KefuActivity.class};
        for (int i = 0; i < ids.length; i++) {
            me.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes the oldest started intent off the list, so each click
            // is checked right after it. Skipping one check would shift every later comparison by
            // one.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** 用 userId 的邀请码注册一个新用户 */
    static String invite(String userId) throws Exception {
        // Returns the new user's id as register returns it, so calls can be nested to go deeper:
        // invite(invite(first)) puts a user two levels under first.
        return register(newCell(), backend().user(userId).invitationCode);
    }

    @Test
    public void teamCountsAndListsTheThreeLevelsOfInvitedUsers() throws Exception {
        String userId = TestSupport.login();
        // Tree built here: userId invites first and one more (level one, 2). first invites A
        // (level two, 1), and A invites third (level three, 1). third invites one more, four
        // levels down and not counted, and the last register uses no code. Total 2 + 1 + 1 = 4.
        String first = invite(userId);
        invite(userId);
        String third = invite(invite(first));
        invite(third);
        register(newCell(), null);

        TeamActivity activity = Robolectric.buildActivity(TeamActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TestSupport.waitText(root, R.id.total_count, "团队总人数：4");
        assertEquals("2人", ((TextView) activity.findViewById(R.id.first_level_count)).getText().toString());
        assertEquals("1人", ((TextView) activity.findViewById(R.id.second_level_count)).getText().toString());
        assertEquals("1人", ((TextView) activity.findViewById(R.id.third_level_count)).getText().toString());
        // With only two first-level members the third photo slot must be INVISIBLE, so it keeps
        // its place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.first_level_user_3).getVisibility());

        // Expanding the third level must list third's cell number and turn the button into a
        // collapse toggle.
        activity.findViewById(R.id.action_third_level_more).performClick();
        TestSupport.waitText(root, R.id.phone, backend().user(third).cell);
        assertEquals("收起", ((TextView) activity.findViewById(R.id.action_third_level_collapse)).getText().toString());
    }

    @Test
    public void teamShowsSixPhotosAndPagesTenMembersAtATime() throws Exception {
        String userId = TestSupport.login();
        // Eleven invites is more than the six photo slots and one more than a ten-item page, so
        // both the photo cap and a second page are exercised.
        for (int i = 0; i < 11; i++) {
            invite(userId);
        }
        TeamActivity activity = Robolectric.buildActivity(TeamActivity.class).setup().get();
        final TextView collapse = (TextView) activity.findViewById(R.id.action_first_level_collapse);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.first_level_recycler);
        TestSupport.waitText(activity.getWindow().getDecorView(), R.id.first_level_count, "11人");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_level_user_6).getVisibility());

        // The first click shows ten members and the button offers a next page because one remains.
        // The next click loads the 11th and the label turns to collapse, and a third click hides
        // the list.
        activity.findViewById(R.id.action_first_level_more).performClick();
        TestSupport.waitText(activity.getWindow().getDecorView(), R.id.action_first_level_collapse, "下一页");
        assertEquals(10, list.getAdapter().getItemCount());
        collapse.performClick();
        TestSupport.waitText(activity.getWindow().getDecorView(), R.id.action_first_level_collapse, "收起");
        assertEquals(11, list.getAdapter().getItemCount());
        collapse.performClick();
        assertEquals(View.GONE, list.getVisibility());
    }

    static String decode(Bitmap bitmap) throws Exception {
        // Copies the pixels row by row (stride = width) into the int array that RGBLuminanceSource
        // takes, then binarizes and reads one QR code. QRCodeReader throws when it finds none,
        // which fails the test.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrcodeAndSharedPosterLeadToThePageThatRegistersUnderTheCode() throws Exception {
        String userId = TestSupport.login();
        String code = backend().user(userId).invitationCode;
        UserQrcodeActivity activity = Robolectric.buildActivity(UserQrcodeActivity.class).setup().get();
        final ImageView qrcode = (ImageView) activity.findViewById(R.id.user_qrcode);
        // The QR image arrives asynchronously; until then the ImageView holds no BitmapDrawable.
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return qrcode.getDrawable() instanceof BitmapDrawable;
            }
        });
        String url = decode(((BitmapDrawable) qrcode.getDrawable()).getBitmap());
        // The code must hold the web registration page for this user's invitation code, prefixed
        // by the base_url string resource.
        assertEquals(activity.getString(R.string.base_url) + "webRegisterHtml.html?invitationCode=" + code, url);

        // The list size before the click is the index the new share action will take, so only the
        // share made by this click is read.
        final int shared = UMShareAPI.getShared().size();
        activity.findViewById(R.id.share_circle).performClick();
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return UMShareAPI.getShared().size() > shared;
            }
        });
        ShareAction share = UMShareAPI.getShared().get(shared);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.platform);
        // The poster saved to a file for sharing must hold a QR code with the same URL.
        assertEquals(url, decode(BitmapFactory.decodeFile(((UMImage) share.media).file.getPath())));

        InputStream in = new URL(url).openStream();
        // The \\A delimiter makes Scanner return the whole stream as one token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The page must prefill the invitation code in its form.
        assertTrue(page.contains("name=\"invitationCode\" value=\"" + code + "\""));
        String cell = newCell();
        // Registers the way the page would: ask for an SMS code, read it back from the backend,
        // then submit it. The new user must record userId as its inviter.
        TestSupport.post("smsSend.do", "cell=" + cell);
        String answer = TestSupport.post("webRegister.do", "invitationCode=" + code + "&cell=" + cell
                + "&checkCode=" + backend().smsCode(cell) + "&password=654321");
        assertTrue(answer.contains("注册成功"));
        assertEquals(userId, backend().user(cell).fromUserId);
    }
}
