/*
 * Exercises the home map from start to envelope collection. `setUp` turns on both location
 * providers so the app can get a fix. Each test creates envelopes through the backend, then calls
 * `locate`. `locate` keeps feeding the same GPS fix and polling the map markers (read by `ids`)
 * until the expected envelope ids appear. The collection test taps a marker with synthetic touch
 * events and follows the resulting Intent into the detail page. `open` builds a detail page and
 * waits for either the amount text or a fresh toast, so it covers both a successful collection and
 * a refusal.
 */
package com.norronor.redpay.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.norronor.redpay.R;
import com.norronor.redpay.TestSupport;
import com.norronor.redpay.activity.AdvertiseDetailActivity;
import com.norronor.redpay.activity.MainActivity;
import com.norronor.redpay.bean.RedEnvelopeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import redpay.backend.Backend;
import redpay.backend.Backend.Red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页地图：手机定位后显示附近红包（不足时同城、全省、全国），点开红包领取
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** 杭州西湖附近（GPS 坐标，地图换成高德坐标后约在 120.141,30.243） */
    private static final double LAT = 30.2455, LNG = 120.1366;

    /**
     * Backend shared with the app under test; tests create envelopes through it and read users'
     * funds back from it.
     */
    private Backend mBackend;
    /**
     * Newly registered user who owns every envelope the tests create.
     */
    private String mOwner;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantPermissions();
        mBackend = TestSupport.backend();
        mOwner = TestSupport.register(TestSupport.newCell(), null);
        // Both the GPS and network providers are enabled on the application's location service, so
        // any provider the map asks for is available.
        ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void showsNearbyEnvelopesThenCityProvinceAndCountryOnes() throws Exception {
        TestSupport.login();
        // Each envelope is placed near the fix, in Hangzhou or Zhejiang, or in Shenzhen or
        // Guangdong. The third argument changes with the label: 4 near, 3 city, 2 province. The
        // Shenzhen and Guangdong envelopes have the same third argument as a matching Hangzhou or
        // Zhejiang one but lie elsewhere, so they must not show.
        String near = id(mBackend.addRed(mOwner, 1, 4, 120.15, 30.25, 5, 1, "附近"));
        String far = id(mBackend.addRed(mOwner, 1, 4, 114.06, 22.54, 5, 1, "深圳三公里"));
        String city = id(mBackend.addRed(mOwner, 1, 3, 120.2126, 30.2908, 5, 1, "杭州全市"));
        String otherCity = id(mBackend.addRed(mOwner, 1, 3, 114.06, 22.54, 5, 1, "深圳全市"));
        String province = id(mBackend.addRed(mOwner, 1, 2, 120.0262, 30.2792, 5, 1, "浙江全省"));
        String otherProvince = id(mBackend.addRed(mOwner, 1, 2, 113.3245, 23.1064, 5, 1, "广东全省"));
        String country = id(mBackend.addRed(mOwner, 2, 1, 113.3245, 23.1064, 5, 1, "全国"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // `locate` only returns once the nearby, city, province and country envelopes are all on
        // the map; the asserts below then check that the ones in other places are absent.
        List<String> ids = locate(main, near, city, province, country);
        assertFalse(ids.contains(far));
        assertFalse(ids.contains(otherCity));
        assertFalse(ids.contains(otherProvince));
    }

    @Test
    public void settingsMissedWhileOfflineAreFetchedOnReturn() throws Exception {
        TestSupport.login();
        String near = id(mBackend.addRed(mOwner, 1, 4, 120.15, 30.25, 5, 1, "附近"));
        // Network is off while the activity starts, so its first settings request fails with the
        // offline toast.
        TestSupport.network(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitToast("亲爱哒，网络不给力哦");
        TestSupport.network(true);
        // Pausing and resuming with the network back is what should trigger the retry; `locate`
        // then only succeeds if the settings were fetched on that return.
        controller.pause().resume();
        locate(controller.get(), near);
    }

    @Test
    public void tappingAMarkerReceivesTheEnvelopeOnceAndItLeavesTheMap() throws Exception {
        String me = TestSupport.login();
        // Two envelopes of 1.5 each: after one collection the detail page must report one left and
        // the user's funds must be 1.5.
        Red red = mBackend.addRed(mOwner, 1, 4, 120.155, 30.235, 2, 1.5, "大鹅广告");
        final String other = id(mBackend.addRed(mOwner, 1, 4, 120.13, 30.23, 2, 1, "另一个"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        locate(main, id(red), other);

        tap(main, id(red));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvertiseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id(red), intent.getStringExtra("advertiseId"));
        // The province, city and district extras joined together must name the area of the
        // simulated fix.
        assertEquals("浙江省杭州市西湖区", intent.getStringExtra("province") + intent.getStringExtra("city")
                + intent.getStringExtra("district"));
        final AdvertiseDetailActivity detail = Robolectric.buildActivity(AdvertiseDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return text(detail, R.id.funds).length() > 0;
            }
        });
        assertEquals("恭喜您获得¥1.50，已存入钱包", text(detail, R.id.funds));
        assertEquals("大鹅广告", text(detail, R.id.content));
        assertEquals("红包还剩1个", text(detail, R.id.rest_num));
        assertEquals(1.5, mBackend.user(me).funds, 0);

        // Opening the same Intent a second time must be refused by toast, with the funds and the
        // remaining count unchanged.
        open(intent);
        assertEquals("您已经领取过该红包", ShadowToast.getTextOfLatestToast());
        assertEquals(1.5, mBackend.user(me).funds, 0);
        assertEquals(1, red.left);

        // Pause and resume makes the map reload; the wait only ends once the collected envelope is
        // gone and the other one is still shown.
        controller.pause().resume();
        final MainActivity back = main;
        final String received = id(red);
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return !ids(back).contains(received) && ids(back).contains(other);
            }
        });
    }

    @Test
    public void anEnvelopeWithNoneLeftIsRefused() throws Exception {
        // Only one envelope: the first logged-in user takes it, leaving 0, so the second login is
        // refused and keeps funds of 0.
        Red red = mBackend.addRed(mOwner, 2, 4, 120.15, 30.25, 1, 2, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertiseDetailActivity.class);
        intent.putExtra("advertiseId", id(red));
        TestSupport.login();
        open(intent);
        assertEquals(0, red.left);
        String late = TestSupport.login();
        open(intent);
        assertEquals("红包已被领完", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mBackend.user(late).funds, 0);
    }

    private static String id(Red red) {
        return String.valueOf(red.id);
    }

    private static String text(AdvertiseDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 打开红包详情，等它的请求应答 */
    private static void open(Intent intent) {
        // The toast count is taken before the page is built, so only a toast raised by this page
        // ends the wait.
        final int toasts = ShadowToast.shownToastCount();
        final AdvertiseDetailActivity detail = Robolectric.buildActivity(AdvertiseDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return text(detail, R.id.funds).length() > 0 || ShadowToast.shownToastCount() > toasts;
            }
        });
    }

    /**
     * Map instance of the activity's `MapView`, used both to read markers and to project marker
     * positions to screen points.
     */
    private static AMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.map)).getMap();
    }

    /** 地图上红包的 id */
    private static List<String> ids(MainActivity main) {
        // Only markers carrying `RedEnvelopeData` count; any other marker on the map is skipped.
        List<String> ids = new ArrayList<>();
        for (Marker marker : map(main).getMapScreenMarkers()) {
            if (marker.getObject() instanceof RedEnvelopeData) {
                ids.add(((RedEnvelopeData) marker.getObject()).red_id);
            }
        }
        return ids;
    }

    /** 给手机一个 GPS 位置（地图每 2 秒定位一次），等这些红包都上地图 */
    private static List<String> locate(final MainActivity main, final String... expected) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setAccuracy(10);
        final ShadowLocationManager manager = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // Each poll stamps the fix with the current time, sends it again and runs main-looper work
        // due within one second. The poll ends once every expected id is on the map, so late
        // network answers are still waited for.
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                location.setTime(System.currentTimeMillis());
                manager.simulateLocation(location);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                for (String id : expected) {
                    if (!ids(main).contains(id)) return false;
                }
                return true;
            }
        });
        // The full list is returned so callers can also check which ids did not appear.
        return ids(main);
    }

    /** 像手指一样点地图上的红包 */
    private static void tap(MainActivity main, String id) {
        for (Marker marker : map(main).getMapScreenMarkers()) {
            if (marker.getObject() instanceof RedEnvelopeData && ((RedEnvelopeData) marker.getObject()).red_id.equals(id)) {
                // The marker's map position is converted to screen pixels; the touch is sent one
                // pixel above that point.
                Point point = map(main).getProjection().toScreenLocation(marker.getPosition());
                MapView view = (MapView) main.findViewById(R.id.map);
                long time = SystemClock.uptimeMillis();
                // A DOWN and an UP at the same point 50 ms apart make a tap; the looper is then
                // idled so the click handler runs before the method returns.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y - 1, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y - 1, 0));
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
        }
    }
}
