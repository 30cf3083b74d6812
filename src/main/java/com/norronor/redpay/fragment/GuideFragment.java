/*
 * One page of the first-run guide. The "indexPage" argument selects one of three images, and a tap
 * on the last page (index 2) leaves the guide. Leaving opens MainActivity when a login user id is
 * stored and LoginActivity otherwise, then finishes the host activity so the guide is not returned
 * to.
 */
package com.norronor.redpay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.activity.LoginActivity;
import com.norronor.redpay.activity.MainActivity;
import com.norronor.redpay.base.BaseFragment;

/**
 * 引导页
 */
public class GuideFragment extends BaseFragment {

    /**
     * Set from the arguments in onAttach, before onCreateView uses it. Without arguments it stays
     * 0, the first page.
     */
    private int indexPage = 0;
    /**
     * 图片
     */
    private ImageView mGuideIv = null;
    /**
     * 关闭引导页
     */
    private TextView mGuideFinish = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            indexPage = getArguments().getInt("indexPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.item_guide, null);
        fillView(view);
        return view;
    }

    public void fillView(View view) {
        mGuideIv = (ImageView) view.findViewById(R.id.guide_imageview);
        mGuideIv.setOnClickListener(this);

        mGuideFinish = (TextView) view.findViewById(R.id.guide_finish);
        mGuideFinish.setOnClickListener(this);
        // The finish label is hidden here, so taps reach onClick through the image unless other
        // code shows the label.
        mGuideFinish.setVisibility(View.GONE);
        // An index outside 0 to 2 keeps whatever image the layout defines.
        if (indexPage == 0) {
            mGuideIv.setImageResource(R.drawable.p1);
        } else if (indexPage == 1) {
            mGuideIv.setImageResource(R.drawable.p2);
        } else if (indexPage == 2) {
            mGuideIv.setImageResource(R.drawable.p3);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.guide_imageview:
            case R.id.guide_finish:
                // Taps on pages 0 and 1 do nothing here.
                if (indexPage == 2) { //最后一页
                    goHome();
                }
                break;
            default:
                break;
        }
    }
    private void goHome(){
        String userId = ShopApplication.getInstance().getLoginUserId();
        Intent intent;
        // A null or empty user id counts as logged out and leads to the login screen.
        if(!TextUtils.isEmpty(userId)){
            intent = new Intent(getActivity(),MainActivity.class);
            startActivity(intent);
        }else{
            intent = new Intent(getActivity(),LoginActivity.class);
            startActivity(intent);
        }
        getActivity().finish();
    }
}
