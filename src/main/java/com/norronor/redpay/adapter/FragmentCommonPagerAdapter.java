/*
 * Backs a ViewPager with a caller-supplied list of fragments and a parallel list of titles, which
 * resetData swaps in together.
 */
package com.norronor.redpay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的Fragment分页适配器，每页一个标题
 */
public class FragmentCommonPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();

    public FragmentCommonPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void resetData(List<Fragment> fragmentList, List<String> titleList) {
        // The lists are kept as given, not copied. The title list must be at least as long as the
        // fragment list, or getPageTitle throws for the missing positions.
        mFragmentList = fragmentList;
        mTitleList = titleList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }
}
