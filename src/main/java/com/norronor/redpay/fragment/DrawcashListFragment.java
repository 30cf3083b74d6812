/*
 * Shows the user's withdrawal records as a paged, pull-to-refresh list. It gives
 * BaseRefreshFragment the list view, the empty view, the adapter, the queryPageWithdrawRecord.do
 * action and the page parameter. It then turns each reply into DrawcashData rows, and item taps
 * come back to OnItemClick here.
 */
package com.norronor.redpay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.redpay.R;
import com.norronor.redpay.adapter.DrawcashListAdapter;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.base.BaseRefreshFragment;
import com.norronor.redpay.bean.DrawcashData;
import com.norronor.redpay.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawcashListFragment extends BaseRefreshFragment<DrawcashData>
        implements BaseRecyclerAdapter.OnItemClickListener<DrawcashData>{
    private RefreshRecyclerView mRecyclerView;
    private EmptyView mEmptyView;
    private DrawcashListAdapter mRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list,container,false);
        mRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        mEmptyView = (EmptyView)view.findViewById(R.id.empty);
        // The empty-state drawable and text come from the inherited getters and are applied once,
        // when the view is built.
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
        // The adapter is created lazily on the first call and then reused, so the click listener
        // is attached only once.
        if(mRecyclerAdapter==null){
            mRecyclerAdapter = new DrawcashListAdapter(getActivity());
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
        return "queryPageWithdrawRecord.do";
    }

    @Override
    protected void initListRequestParams(RequestParams requestParams) {
        // The inherited mPage counter is sent as the only query parameter.
        requestParams.put("page",String.valueOf(mPage));
    }

    @Override
    protected List<DrawcashData> bindResultData(JSONObject jsonResult) {
        List<DrawcashData> list = new ArrayList<>();
        // A reply without a "withdrawRecord" array produces an empty list. Elements are wrapped in
        // their array order, and any element that is not an object is passed on as null.
        JSONArray array = jsonResult.optJSONArray("withdrawRecord");
        if(array!=null){
            for (int i=0;i<array.length();i++){
                list.add(new DrawcashData(array.optJSONObject(i)));
            }
        }
        return list;
    }

    @Override
    public void OnItemClick(DrawcashData drawcashData) {

    }
}
