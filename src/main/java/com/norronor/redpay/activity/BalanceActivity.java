/*
 * Shows the balance screen: an amount header, a withdraw button and two swipeable tabs. onCreate
 * builds a balance-list fragment (given "type" "0") and a withdrawal-list fragment, hands both
 * with their titles to the pager adapter and binds the tab strip to the pager. updateData is where
 * the amount gets filled in from a JSON object. The withdraw button opens DrawcashApplyActivity.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.adapter.FragmentCommonPagerAdapter;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.fragment.BalanceListFragment;
import com.norronor.redpay.fragment.DrawcashListFragment;
import com.norronor.redpay.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的余额：收支明细、提现记录
 */
public class BalanceActivity extends BaseActivity {

    private TextView mBalancePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        setTitle("我的余额");
        mBalancePrice = (TextView) findViewById(R.id.balance_price);
        // The activity itself is the listener, which works because BaseActivity implements
        // View.OnClickListener; clicks arrive in onClick below.
        findViewById(R.id.action_drawcash).setOnClickListener(this);

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        BalanceListFragment balanceFragment = new BalanceListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "0");
        balanceFragment.setArguments(bundle);
        fragmentList.add(balanceFragment);
        titleList.add("收支明细");

        fragmentList.add(new DrawcashListFragment());
        titleList.add("提现记录");

        ViewPager viewPager = (ViewPager) findViewById(R.id.balance_pager);
        FragmentCommonPagerAdapter pagerAdapter = new FragmentCommonPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // resetData runs after setAdapter and calls notifyDataSetChanged, so the pager picks up
        // both pages. Filling the adapter before setupWithViewPager lets the tab strip read both
        // titles from getPageTitle when it is bound.
        pagerAdapter.resetData(fragmentList, titleList);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.action_drawcash) {
            startActivity(new Intent(this, DrawcashApplyActivity.class));
        }
    }

    /**
     * 收支明细第一页返回时显示余额
     */
    public void updateData(JSONObject jsonObject) {
        // optDouble yields NaN when "funds" is missing, which String.format prints as "NaN".
        // Otherwise 12.5 shows as "12.50", with no currency sign.
        mBalancePrice.setText(Utils.formatPrice(jsonObject.optDouble("funds"), false));
    }
}
