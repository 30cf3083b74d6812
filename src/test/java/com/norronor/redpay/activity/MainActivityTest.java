/*
 * Tests MainActivity's startup version check against the version the backend reports. A version
 * equal to the app's shows no dialog. A newer one shows a dialog with the backend's message, and
 * its done button starts an intent whose data is the apk URL. tearDown puts the backend back to
 * version 1.0 with empty fields, so later tests see no update dialog.
 */
package com.norronor.redpay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import redpay.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动时检查新版本
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // Resets the shared backend so the newer version does not leak into other tests.
        TestSupport.backend().setVersion("1.0", "", "");
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndTheSameVersionShowsNothing() throws Exception {
        TestSupport.grantPermissions();
        Backend backend = TestSupport.backend();
        TestSupport.login();
        backend.setVersion("1.0", "http://127.0.0.1:8086/redpay/redpay-1.0.apk", "当前版本");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Absence cannot be waited for, so the looper is drained for about one second (50 rounds
        // of 20 ms) to let the check reply first.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNull(ShadowDialog.getLatestDialog());

        backend.setVersion("1.1", "http://127.0.0.1:8086/redpay/redpay-1.1.apk", "修复了领取红包的问题");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了领取红包的问题", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The done button starts an intent that carries the apk URL as its data.
        dialog.findViewById(R.id.action_done).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("http://127.0.0.1:8086/redpay/redpay-1.1.apk"), download.getData());
    }
}
