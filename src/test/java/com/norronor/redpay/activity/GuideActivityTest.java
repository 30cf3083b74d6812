/*
 * A single Robolectric test of the guide pager. Tapping the image on the first page starts
 * nothing. Tapping it on the page at index 2 starts LoginActivity and finishes the guide, with no
 * user saved in this test.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.norronor.redpay.R;
import com.norronor.redpay.adapter.FragmentCommonPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void tapOnTheLastGuidePageLeadsToLoginWhenNobodyIsLoggedIn() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Drains so the pager creates its page fragments and their views before any view lookup.
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
        FragmentCommonPagerAdapter pages = (FragmentCommonPagerAdapter) pager.getAdapter();
        pages.getItem(0).getView().findViewById(R.id.guide_imageview).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Index 2 is the page where the tap navigates. Idling after the switch lets its view be
        // ready before the click.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        pages.getItem(2).getView().findViewById(R.id.guide_imageview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
