/*
 * Drives both publish pages of the main screen: picking an area and an ad image, and paying by
 * wallet, Alipay or WeChat. `open` builds a `MainActivity` on the wanted page and stores that
 * fragment in `mPage`; `click`, `edit` and `text` all act on that fragment. The image and area
 * pickers are not really run. `requestImage`, `image` and `fill` capture the started request and
 * answer it with `receiveResult`. Outcomes are checked through toasts and backend user state, and
 * through `mine`, which queries the same map search the home page uses. `PayTask`'s static answer
 * is shared by all tests, so `tearDown` puts it back to "6001" (cancelled).
 */
package com.norronor.redpay.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.norronor.redpay.R;
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.TestSupport;
import com.norronor.redpay.activity.LocationSearchActivity;
import com.norronor.redpay.activity.MainActivity;
import com.norronor.redpay.activity.PhotoPickActivity;
import com.norronor.redpay.base.BaseRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import redpay.backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 发红包：投放区域、广告图、余额/支付宝/微信支付，各页自己的检查
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Backend whose users, orders and stored objects the tests inspect directly.
     */
    private Backend mBackend;
    /**
     * Logged-in user; funds, messages and orders are read from this object after each payment.
     */
    private Backend.User mUser;
    /**
     * Rebuilt by every `open` call; an earlier instance is dropped.
     */
    private MainActivity mMain;
    private Fragment mPage;
    /**
     * Server system config, which supplies the file-store URL and the search key and table id used
     * by `mine` and the upload test.
     */
    private JSONObject mConfig;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantPermissions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mBackend = TestSupport.backend();
        mUser = mBackend.user(TestSupport.login());
        mConfig = new JSONObject(TestSupport.post("findSystemConfigApp.do", ""));
    }

    @After
    public void tearDown() {
        // Restores the unpaid answer that `PayTask.payV2` reports, so a "9000" set in one test
        // does not leak into later ones.
        PayTask.setResultStatus("6001");
    }

    @Test
    public void areaComesFromPlacesAroundTheUserOrFoundByWord() throws Exception {
        // Page 2 is the coupon page; its area picker returns a range type.
        open(2);
        click(R.id.action_location);
        Intent request = shadowOf(mMain).getNextStartedActivityForResult().intent;
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, request).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.result_recycler);
        EditText word = (EditText) search.findViewById(R.id.content);
        // 还没定位：关键字在全国找
        word.setText("西湖");
        search.findViewById(R.id.action_search).performClick();
        // Before any fix the keyword search runs without a location, so the first hit is the Xihu
        // place.
        waitForFirst(list, "西湖");
        // GPS 定位在深圳：周边的地点，近的在前
        word.setText("");
        final LocationManager manager = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is resent with fresh wall and elapsed times on every poll until the nearby list
        // starts with the Shenzhen civic centre.
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(22.5431);
                location.setLongitude(114.0579);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(manager).simulateLocation(location);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return list.getAdapter().getItemCount() > 0 && title(list, 0).equals("市民中心");
            }
        });
        word.setText("广州塔");
        search.findViewById(R.id.action_search).performClick();
        waitForFirst(list, "广州塔");
        // Switching to city scope before picking the first Guangzhou Tower result makes the
        // returned type 3, which the publish page shows as 全市.
        search.findViewById(R.id.location_city).performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent result = shadowOf(search).getResultIntent();
        assertTrue(search.isFinishing());
        PoiItem poi = result.getParcelableExtra("poi");
        assertEquals(3, result.getIntExtra("type", 0));
        assertEquals("广东省广州市", poi.getProvinceName() + poi.getCityName());
        // The picker's result is passed back to the main activity by hand, as the framework would.
        shadowOf(mMain).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("全市", text(R.id.location_text));
    }

    @Test
    public void pickedImageIsUploadedToTheFileStoreAndServedBack() throws Exception {
        open(1);
        Intent request = requestImage();
        PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class, request).setup().get();
        pick.findViewById(R.id.use_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // A media URI stands for the album choice; the picker must then ask for a crop.
        shadowOf(pick).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // No crop app runs, so the test writes a JPEG at the crop's output path itself; the picker
        // must return that exact file.
        File cropped = jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(pick).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(cropped, shadowOf(pick).getResultIntent().getSerializableExtra("imageResult"));
        shadowOf(mMain).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        TestSupport.waitToast("图片获取成功");
        // The upload key is the fixed prefix plus the cropped file's name.
        String key = "image/freebuy/" + cropped.getName();
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), mBackend.object(key));
        // The stored bytes are fetched over HTTP from the configured file-store URL to show they
        // are served back.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(mConfig.getString("oss_Url") + key).build())
                .execute().body().bytes();
        assertArrayEquals(mBackend.object(key), served);
        assertNotNull(((ImageView) mPage.getView().findViewById(R.id.image)).getDrawable());
    }

    /** 裁剪时选图页被系统重建（内存不足），回来后仍用原来的裁剪文件 */
    @Test
    public void cropResultReachesTheCallerAfterThePickerIsRecreated() throws Exception {
        ActivityController<PhotoPickActivity> pick = Robolectric.buildActivity(PhotoPickActivity.class, new Intent()).setup();
        pick.get().findViewById(R.id.use_album).performClick();
        Intent album = shadowOf(pick.get()).getNextStartedActivityForResult().intent;
        shadowOf(pick.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(pick.get()).getNextStartedActivityForResult().intent;
        File cropped = jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The picker is recreated between starting the crop and receiving its result, so the crop
        // output path must survive in its saved state.
        pick.recreate();
        shadowOf(pick.get()).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(cropped, shadowOf(pick.get()).getResultIntent().getSerializableExtra("imageResult"));
    }

    @Test
    public void adPaidFromTheWalletGoesOnTheMapAndIsRecorded() throws Exception {
        // Wallet of 100 with five envelopes of 2 each: 10 is spent, leaving 90.
        wallet(100);
        open(1);
        fillAd(R.id.action_balance, "5");
        pay("123456", "提交成功");
        assertEquals(90.0, mUser.funds, 0.001);
        // The map search is centred on the POI that `fill` supplies, with a 3000 m radius.
        Backend.Red red = mine("around", "&center=114.059563,22.543096&radius=3000");
        assertTrue(red.paid);
        assertEquals("开业大酬宾", red.advertising);
        assertEquals(5, red.num);
        assertEquals("福中三路", red.address);
        assertTrue(red.advertisingImg.startsWith("image/freebuy/"));
        assertEquals(1, mUser.msgs.get(0).get("type"));
        assertTrue(homeShown());
    }

    @Test
    public void wrongPayPasswordOrTooLittleInTheWalletTakesNothing() throws Exception {
        // Funds of 5 are below the 2 × 5 = 10 the ad costs.
        wallet(5);
        open(1);
        fillAd(R.id.action_balance, "5");
        pay("654321", "支付密码错误");
        // 密码一次来了多个字符：只取满六个方框的
        click(R.id.action_pay);
        // "12" then "34567" give seven characters; the expected low-balance toast shows the first
        // six, 123456, were accepted as the password.
        EditText password = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password);
        password.setText("12");
        password.setText("34567");
        TestSupport.waitToast("余额不足");
        assertEquals(5.0, mUser.funds, 0.001);
        // Neither failure may spend money or send the user a message.
        assertTrue(mUser.msgs.isEmpty());
    }

    @Test
    public void couponWithItsExpiryReachesTheUserWhoReceivesIt() throws Exception {
        wallet(10);
        open(2);
        edit(R.id.full_price, "100");
        edit(R.id.reduce_price, "10");
        click(R.id.action_overdue_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the picker must show 2030-01-15.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-01-15", text(R.id.overdue_time));
        // Three coupons at 1 each with range 3 cost 3, leaving 7 of the 10.
        fill(R.id.action_balance, "1", "3", 3);
        pay("123456", "提交成功");
        assertEquals(7.0, mUser.funds, 0.001);
        Backend.Red red = mine("local", "&keywords=city_&city=广东省深圳市");
        assertEquals(2, red.type);
        assertEquals(10.0, red.reductionAmount, 0.001);
        String other = TestSupport.register(TestSupport.newCell(), null);
        // Another user collects the coupon, which must then list the threshold and expiry set on
        // the page.
        TestSupport.post("receiveArRedPacket.do", "userId=" + other + "&advertiseId=" + red.id);
        JSONObject coupon = new JSONObject(TestSupport.post("queryPageCoupon.do", "userId=" + other + "&page=1"))
                .getJSONArray("coupon").getJSONObject(0);
        assertEquals(100.0, coupon.getDouble("fullAmount"), 0.001);
        assertEquals("2030-01-15", coupon.getString("overdueDate"));
    }

    @Test
    public void alipayUnpaidStaysOffTheMapPaidResetsThePageAndWeChatIsMissing() throws Exception {
        open(1);
        fillAd(R.id.action_alipay, "5");
        // `PayTask` answers "6001" here, so the order is kept but unpaid, and the envelope stays
        // off the map.
        click(R.id.action_pay);
        TestSupport.waitToast("支付已取消");
        Map<String, Object> order = mUser.orders.get(0);
        assertEquals(false, order.get("paid"));
        assertFalse(((Backend.Red) order.get("red")).paid);
        assertNull(mine("around", "&center=114.059563,22.543096&radius=3000"));
        // With "9000" the same page pays, is cleared and returns to the home tab.
        PayTask.setResultStatus("9000");
        click(R.id.action_pay);
        TestSupport.waitToast("支付成功");
        assertEquals("", text(R.id.content));
        assertEquals("", text(R.id.location_text));
        assertTrue(homeShown());
        mMain.findViewById(R.id.tab_advertise).performClick();
        fillAd(R.id.action_weixin, "5");
        click(R.id.action_pay);
        TestSupport.waitToast("微信版本过低，不支持支付");
        // Orders are counted for the cancelled Alipay attempt, the paid one and the WeChat
        // attempt, so even the failed payments leave one each.
        assertEquals(3, mUser.orders.size());
    }

    @Test
    public void eachPageChecksItsFieldsAndSendsNothing() throws Exception {
        // Each `check` presses pay and waits for the toast of the first missing field; filling
        // that field moves on to the next message.
        open(1);
        check("请选择广告图");
        image();
        check("请输入广告语");
        edit(R.id.content, "开业大酬宾");
        check("请选择支付方式");
        payType(R.id.action_alipay);
        check("请输入红包金额");
        edit(R.id.price, "2");
        check("请输入红包个数");
        edit(R.id.count, "5");
        // A lone "." as the price gives a total of 0.00 rather than an error.
        edit(R.id.price, ".");
        assertEquals("0.00", text(R.id.pay_price));
        check("请选择投放区域");
        // The coupon page has its own checks, including the threshold, discount and expiry.
        open(2);
        edit(R.id.count, ".");
        edit(R.id.price, "1");
        assertEquals("0.00", text(R.id.pay_price));
        check("请输入满减金额");
        edit(R.id.full_price, "100");
        edit(R.id.reduce_price, "10");
        check("请选择到期时间");
        // None of the failed checks may create an order.
        assertTrue(mUser.orders.isEmpty());
    }

    /** 打开首页的发布页：1 发广告，2 发代金券 */
    private void open(int indexPage) {
        // `indexPage` is passed as an extra so the activity opens straight on the publish tab.
        mMain = Robolectric.buildActivity(MainActivity.class,
                new Intent(ShopApplication.getInstance(), MainActivity.class).putExtra("indexPage", indexPage)).setup().get();
        for (Fragment tab : mMain.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                // With 1 the advertise page is chosen; with 2 any child page that is not the
                // advertise page is chosen. If several match, the last one wins.
                if ((indexPage == 1) == (page instanceof AdvertisePublishFragment)) mPage = page;
            }
        }
    }

    private void wallet(double funds) {
        // Adds funds and sets the payment password that `pay` types in tests that succeed.
        mBackend.addFunds(mUser.userId, funds);
        mUser.payPassword = "123456";
    }

    /** 点广告图，等平台参数到后打开选图页 */
    private Intent requestImage() {
        // The click is repeated on every poll until it starts an activity for result. Peeking does
        // not consume that request, so the `get` below returns it.
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                click(R.id.image);
                return shadowOf(mMain).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(mMain).getNextStartedActivityForResult().intent;
    }

    /** 选图页返回一张图，等上传完 */
    private void image() throws Exception {
        Intent request = requestImage();
        // `nanoTime` in the name gives each call its own file in the cache directory.
        File file = jpeg(new File(ShopApplication.getInstance().getCacheDir(), "ad" + System.nanoTime() + ".jpg"));
        shadowOf(mMain).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("imageResult", file));
        TestSupport.waitToast("图片获取成功");
    }

    private void fillAd(int payType, String count) throws Exception {
        image();
        edit(R.id.content, "开业大酬宾");
        // Every ad costs 2 per envelope and uses range 4.
        fill(payType, "2", count, 4);
    }

    /** 支付方式、单个金额、个数、投放区域（市民中心） */
    private void fill(int payType, String price, String count, int range) {
        payType(payType);
        edit(R.id.price, price);
        edit(R.id.count, count);
        click(R.id.action_location);
        // POI at the civic centre: `LatLonPoint` takes latitude first, while `mine` queries with
        // longitude first.
        PoiItem poi = new PoiItem("B00", new LatLonPoint(22.543096, 114.059563), "市民中心", "福中三路");
        poi.setProvinceName("广东省");
        poi.setCityName("深圳市");
        shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("type", range).putExtra("poi", poi));
    }

    private void payType(int id) {
        click(R.id.action_pay_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // The choice only takes effect after the dialog's confirm button is pressed.
        dialog.findViewById(R.id.action_check).performClick();
    }

    /** 余额支付：在支付密码框输入 6 位密码 */
    private void pay(String password, String toast) {
        click(R.id.action_pay);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password)).setText(password);
        TestSupport.waitToast(toast);
    }

    private void check(String toast) {
        click(R.id.action_pay);
        TestSupport.waitToast(toast);
    }

    /** 云图检索（首页地图用的）答案里本用户的红包 */
    private Backend.Red mine(String action, String params) throws Exception {
        // The query uses the same key and table as the home map; its results are mapped to backend
        // envelopes.
        JSONArray datas = new JSONObject(TestSupport.post("datasearch/" + action, "key=" + mConfig.getString("yuntuKey")
                + "&tableid=" + mConfig.getString("yuntuTableid") + params)).getJSONArray("datas");
        for (int i = 0; i < datas.length(); i++) {
            Backend.Red red = mBackend.red(datas.getJSONObject(i).getString("red_id"));
            // Compared by reference against the logged-in user; null when none of the results
            // belong to that user.
            if (red.owner == mUser) return red;
        }
        return null;
    }

    private boolean homeShown() {
        // Reports the visibility of the first top-level `HomeFragment`, or false if there is none.
        for (Fragment tab : mMain.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) return tab.isVisible();
        }
        return false;
    }

    private void click(int id) {
        // Needs a prior `open`, since `mPage` is null until then.
        mPage.getView().findViewById(id).performClick();
    }

    private void edit(int id, String text) {
        ((EditText) mPage.getView().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) mPage.getView().findViewById(id)).getText().toString();
    }

    private static String title(RecyclerView list, int position) {
        // Reads the `PoiItem` behind a list row through the adapter's data, not its view.
        return ((PoiItem) ((BaseRecyclerAdapter) list.getAdapter()).getItemData(position)).getTitle();
    }

    private static void waitForFirst(final RecyclerView list, final String title) {
        TestSupport.waitFor(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() > 0 && title(list, 0).equals(title);
            }
        });
    }


    private static File jpeg(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // An 8 × 8 JPEG at quality 90 is enough to decode and upload; the same file is returned so
        // calls can be nested.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
