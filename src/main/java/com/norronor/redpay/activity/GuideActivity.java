/*
 * Shows the start-up guide as three GuideFragment pages in a ViewPager, with the action bar
 * hidden. Each page learns its position through the "indexPage" argument (0, 1, 2).
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.norronor.redpay.R;
import com.norronor.redpay.adapter.FragmentCommonPagerAdapter;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenActionbar();
        setContentView(R.layout.activity_guide);
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("indexPage", i);
            fragment.setArguments(args);
            fragments.add(fragment);
            // An empty title per page keeps the title list as long as the fragment list, because
            // the pager adapter looks up a title by the same position.
            titles.add("");
        }
        FragmentCommonPagerAdapter adapter = new FragmentCommonPagerAdapter(getSupportFragmentManager());
        // The adapter is filled before setAdapter, so the pager sees all three pages on its first
        // layout.
        adapter.resetData(fragments, titles);
        ((ViewPager) findViewById(R.id.guide_pager)).setAdapter(adapter);
    }
}
