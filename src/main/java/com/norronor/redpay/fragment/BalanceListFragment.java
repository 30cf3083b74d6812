/*
 * Shows paged wallet records of one type in a refreshable list, while BaseRefreshFragment handles
 * paging, requests and the empty state through the hooks overridden here. Each page posts
 * queryPageWalletRecord.do with the page number and the type argument, and each entry of the
 * reply's walletRecord array becomes a BalanceData item. The full reply for the first page is also
 * passed to the host BalanceActivity. Tapping a record opens BalanceDetailActivity with the
 * record's id.
 */
package com.norronor.redpay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.redpay.R;
import com.norronor.redpay.activity.BalanceActivity;
import com.norronor.redpay.activity.BalanceDetailActivity;
import com.norronor.redpay.adapter.BalanceListAdapter;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.base.BaseRefreshFragment;
import com.norronor.redpay.bean.BalanceData;
import com.norronor.redpay.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceListFragment extends BaseRefreshFragment<BalanceData>
        implements BaseRecyclerAdapter.OnItemClickListener<BalanceData>{

    private RefreshRecyclerView mRecyclerView;
    private EmptyView mEmptyView;

    private BalanceListAdapter mRecyclerAdapter;
    private String mType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The type is read once, on attach, so the arguments must contain a type string; that type
        // is sent with every page request.
        mType = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        mRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty);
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
        // Created on first call and then reused, so the click listener is attached only once, to
        // the same adapter the base class always receives.
        if (mRecyclerAdapter == null){
            mRecyclerAdapter = new BalanceListAdapter(getActivity());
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
        return "queryPageWalletRecord.do";
    }

    @Override
    protected void initListRequestParams(RequestParams params) {
        params.put("page", String.valueOf(mPage));
        params.put("type", mType);
    }

    @Override
    protected List<BalanceData> bindResultData(JSONObject jsonResult) {
        List<BalanceData> datas = new ArrayList<>();
        // A reply without a walletRecord array gives an empty list rather than an error.
        JSONArray profitArray = jsonResult.optJSONArray("walletRecord");
        if (profitArray != null){
            for (int i=0;i<profitArray.length();i++){
                datas.add(new BalanceData(profitArray.optJSONObject(i)));
            }
        }
        return datas;
    }

    @Override
    protected void bindResponseData(JSONObject jsonResult) {
        super.bindResponseData(jsonResult);
        // Only the first page calls updateData, so loading later pages does not call it again; the
        // cast requires the host to be BalanceActivity.
        if (mPage == 1) {
            BalanceActivity activity = (BalanceActivity) getActivity();
            activity.updateData(jsonResult);
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无收益~";
    }

    @Override
    public void OnItemClick(BalanceData data) {
        Intent intent = new Intent(getActivity(), BalanceDetailActivity.class);
        // Only the record id is passed, under the key balanceId.
        intent.putExtra("balanceId", data.id);
        startActivity(intent);
    }

    @Override
    protected boolean cacheData() {
        return false;
    }
}
