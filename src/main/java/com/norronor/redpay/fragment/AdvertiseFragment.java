/*
 * Hosts two publishing screens, AdvertisePublishFragment and CouponPublishFragment, as tabs in a
 * ViewPager that is linked to a TabLayout. The pager is built in onActivityCreated, after
 * onCreateView has found both views, and an optional indexPage argument picks the starting tab.
 * The fragment becomes shown by resuming, by being unhidden or by a visible-to-user hint. Each of
 * these paths ends in onHiddenChanged(false), which hides the host activity's action bar and calls
 * netWorkRequest.
 */
package com.norronor.redpay.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norronor.redpay.R;
import com.norronor.redpay.adapter.FragmentCommonPagerAdapter;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseFragment extends BaseFragment{

    private ViewPager mViewPage;
    private TabLayout mTabIndicator;

    private FragmentCommonPagerAdapter mPagerAdapter;

    private List<Fragment> mFragmentList;
    private List<String> mTitleList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advertise, null);
        mViewPage = (ViewPager) view.findViewById(R.id.order_pager);
        mTabIndicator = (TabLayout) view.findViewById(R.id.tabs);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewPager();
    }

    private void initViewPager() {
        // The two lists stay parallel: the fragment at index i is titled by the string at index i,
        // so any new tab must be added to both lists in the same order.
        mFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();

        AdvertisePublishFragment advertiseFragment = new AdvertisePublishFragment();
        mFragmentList.add(advertiseFragment);
        mTitleList.add("发广告");

        CouponPublishFragment couponFragment = new CouponPublishFragment();
        mFragmentList.add(couponFragment);
        mTitleList.add("发代金券");

        mPagerAdapter = new FragmentCommonPagerAdapter(getChildFragmentManager());
        mViewPage.setAdapter(mPagerAdapter);
        mPagerAdapter.resetData(mFragmentList, mTitleList);
        mTabIndicator.setupWithViewPager(mViewPage);

        int indexPage;
        if (getArguments() == null) {
            indexPage = 0;
        } else {
            indexPage = getArguments().getInt("indexPage", 0);
        }
        // indexPage counts from one: 1 opens the first tab and 2 opens the second. A value of 0, a
        // negative value or a missing argument opens the first tab.
        if (indexPage > 0)
            mViewPage.setCurrentItem(indexPage - 1);
        else
            mViewPage.setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Routing through onHiddenChanged makes a resume while visible repeat the action-bar and
        // refresh steps of unhiding; a resume while hidden does nothing here.
        onHiddenChanged(isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The cast requires the host activity to be a BaseActivity.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.hiddenActionbar();
            netWorkRequest();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onHiddenChanged(false);
        }
    }
}
