/*
 * Shows a paged, pull-to-refresh list of coupons by filling in the hooks of BaseRefreshFragment.
 * The layout supplies the RefreshRecyclerView and the EmptyView. getListAction and
 * initListRequestParams describe the request for the current page, and bindResultData turns each
 * reply into CouponData rows for the lazily built adapter. Item taps are routed back to this
 * fragment through OnItemClick.
 */
package com.norronor.redpay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.redpay.R;
import com.norronor.redpay.adapter.CouponListAdapter;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.base.BaseRefreshFragment;
import com.norronor.redpay.bean.CouponData;
import com.norronor.redpay.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListFragment extends BaseRefreshFragment<CouponData>
        implements BaseRecyclerAdapter.OnItemClickListener<CouponData>{
    private RefreshRecyclerView mRecyclerView;
    private EmptyView mEmptyView;
    private CouponListAdapter mRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list,container,false);
        mRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        mEmptyView = (EmptyView)view.findViewById(R.id.empty);
        // The empty-state look is applied once, at inflation, from getEmptyDrawable and this
        // class's getEmptyText override, so the view shows their values at that moment.
        mEmptyView.setEmptyDrawable(getEmptyDrawable());
        mEmptyView.setEmptyText(getEmptyText());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected RefreshRecyclerView getRefreshRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // The adapter is built on the first call and then reused, so repeated calls share one
        // adapter and register the click listener only once.
        if(mRecyclerAdapter==null){
            mRecyclerAdapter = new CouponListAdapter(getActivity());
            mRecyclerAdapter.setOnItemClickListener(this);
        }
        return mRecyclerAdapter;
    }

    @Override
    protected EmptyView getEmptyView() {
        return mEmptyView;
    }

    @Override
    protected String getListAction() {
        return "queryPageCoupon.do";
    }

    @Override
    protected void initListRequestParams(RequestParams requestParams) {
        // mPage is inherited, and its current value is sent as a string, so the server receives
        // whatever page the base class is on.
        requestParams.put("page",String.valueOf(mPage));
    }

    @Override
    protected List<CouponData> bindResultData(JSONObject jsonResult) {
        List<CouponData> list = new ArrayList<>();
        // A missing or non-array "coupon" key gives an empty list instead of an exception. An
        // array element that is not an object reaches CouponData as null from optJSONObject.
        JSONArray array = jsonResult.optJSONArray("coupon");
        if(array!=null){
            for (int i=0;i<array.length();i++){
                list.add(new CouponData(array.optJSONObject(i)));
            }
        }
        return list;
    }

    @Override
    public void OnItemClick(CouponData couponData) {

    }

    @Override
    protected String getEmptyText() {
        return "暂无任何优惠券~";
    }
}
