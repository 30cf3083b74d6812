/*
 * Profile screen that shows the user's avatar, name and signature and links to account pages. Each
 * time the screen becomes shown, through onResume, onHiddenChanged or setUserVisibleHint, it first
 * binds the application's current user data and then calls netWorkRequest for users.do. A
 * successful reply is saved under the "userInfo" preference and the views are bound again; a
 * failed reply leaves the earlier values on screen. Each menu entry in onClick just starts its own
 * activity.
 */
package com.norronor.redpay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.activity.BalanceActivity;
import com.norronor.redpay.activity.CouponListActivity;
import com.norronor.redpay.activity.KefuActivity;
import com.norronor.redpay.activity.SettingsActivity;
import com.norronor.redpay.activity.ShopDetailActivity;
import com.norronor.redpay.activity.TeamActivity;
import com.norronor.redpay.activity.UserQrcodeActivity;
import com.norronor.redpay.activity.UserVipActivity;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.base.BaseFragment;
import com.norronor.redpay.bean.UserData;
import com.norronor.redpay.utils.ImageLoaderUtil;
import com.norronor.redpay.utils.PreferenceUtils;

/**
 * 个人中心
 */

public class MeFragment extends BaseFragment {

    private ImageView mUserPhoto;
    private TextView mUserName, mNickName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, null);
        mUserPhoto = (ImageView) view.findViewById(R.id.user_photo);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        mNickName = (TextView) view.findViewById(R.id.nick_name);

        view.findViewById(R.id. action_settings).setOnClickListener(this);
        view.findViewById(R.id. action_team).setOnClickListener(this);
        view.findViewById(R.id. action_balance).setOnClickListener(this);
        view.findViewById(R.id. action_coupon).setOnClickListener(this);
        view.findViewById(R.id. action_popularize).setOnClickListener(this);
        view.findViewById(R.id.action_vip).setOnClickListener(this);
        view.findViewById(R.id.action_shop).setOnClickListener(this);
        view.findViewById(R.id.action_feedback).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is handled like a show event, but only when the fragment is not hidden, so a
        // hidden tab does not refresh.
        onHiddenChanged(isHidden());
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("users.do");
        HttpRequestManager.sendRequestTask(getActivity(), params, 0x00, this);
    }

    private void bindUserData() {
        // Reads the application object's user data, not the reply itself.
        UserData data = ShopApplication.getInstance().getUserData();
        ImageLoaderUtil.displayImage(data.headUrl, mUserPhoto, R.drawable.img_good_default);
        mUserName.setText(data.userName);
        // An empty or null signature shows a placeholder text instead.
        mNickName.setText(TextUtils.isEmpty(data.autograph) ? "暂未设置个性签名" : data.autograph);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case only opens a screen; none passes extras or waits for a result.
        switch (v.getId()){
            case R.id.action_vip:
                startActivity(new Intent(getActivity(), UserVipActivity.class));
                break;
            case R.id.action_feedback:
                startActivity(new Intent(getActivity(), KefuActivity.class));
                break;
            case R.id.action_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.action_team:
                startActivity(new Intent(getActivity(), TeamActivity.class));
                break;
            case R.id.action_balance:
                startActivity(new Intent(getActivity(), BalanceActivity.class));
                break;
            case R.id.action_coupon:
                startActivity(new Intent(getActivity(), CouponListActivity.class));
                break;
            case R.id.action_popularize:
                startActivity(new Intent(getActivity(), UserQrcodeActivity.class));
                break;
            case R.id.action_shop:
                startActivity(new Intent(getActivity(), ShopDetailActivity.class));
                break;
        }
    }

    @Override
    public void callback(ResponseData data, int tag) {
        super.callback(data, tag);
        switch (tag){
            case 0x00:
                // Errors are ignored without a message, so the screen keeps what bindUserData
                // showed before the request.
                if (!data.isErrorCaught()){
                    PreferenceUtils.saveString("userInfo",data.getResult());
                    bindUserData();
                }
                break;
        }
    }

    /**
     * fragment切换事件，显示时刷新界面并重新请求用户信息
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Hides the host's action bar each time the screen is shown; the cast requires the
            // host to be a BaseActivity.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.hiddenActionbar();
            // Cached data is bound first so something shows at once, then the request refreshes
            // it.
            bindUserData();
            netWorkRequest();
        }
    }

    /**
     * 对用户可见时按显示处理，刷新界面
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Being made visible is treated as being un-hidden; becoming invisible does nothing here.
        if (isVisibleToUser) {
            onHiddenChanged(false);
        }
    }
}
