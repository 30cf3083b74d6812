/*
 * Paged list of notifications of one type, built by filling in the hooks of its refresh base
 * class. These hooks supply the recycler view, adapter and empty view, the list action
 * queryPageMSGByType.do, the page and type parameters, and the parsing of a reply into MessageData
 * items. The type comes from the "type" argument; it picks the activity title and is passed both
 * to the adapter and to each request.
 */
package com.norronor.redpay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.redpay.R;
import com.norronor.redpay.adapter.MessageListAdapter;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.base.BaseRefreshFragment;
import com.norronor.redpay.bean.MessageData;
import com.norronor.redpay.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListFragment extends BaseRefreshFragment<MessageData> implements BaseRecyclerAdapter.OnItemClickListener<MessageData> {

    private MessageListAdapter mRecyclerAdapter;
    private RefreshRecyclerView mRecyclerView;
    private EmptyView mEmptyView;

    private int mType;      //1消费通知，2提现通知，3红包领取通知

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Defaults to 1 when there are no arguments or no "type" key.
        mType = getArguments()!=null?getArguments().getInt("type",1):1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container,false);
        mRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty);
        // The empty text comes from getEmptyText, overridden below.
        mEmptyView.setEmptyDrawable(getEmptyDrawable());
        mEmptyView.setEmptyText(getEmptyText());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any type other than 2 or 3, including 1 and unknown values, gets the consumption title.
        switch (mType){
            case 2:
                getActivity().setTitle("大鹅提现通知");
                break;
            case 3:
                getActivity().setTitle("红包领取通知");
                break;
            default:
                getActivity().setTitle("大鹅消费通知");
                break;
        }
    }

    @Override
    protected RefreshRecyclerView getRefreshRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // Built on the first call and reused after that; it captures mType, which onAttach has set
        // by then.
        if (null ==mRecyclerAdapter){
            mRecyclerAdapter = new MessageListAdapter(getActivity(),mType);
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
        return "queryPageMSGByType.do";
    }

    @Override
    protected void initListRequestParams(RequestParams params) {
        // mPage comes from the base class; both values are sent as strings.
        params.put("page", String.valueOf(mPage));
        params.put("type", String.valueOf(mType));
    }

    @Override
    protected List<MessageData> bindResultData(JSONObject jsonResult) {
        List<MessageData> list = new ArrayList<>();
        // A missing MSGRecord array yields an empty list rather than an error.
        JSONArray jsonArray = jsonResult.optJSONArray("MSGRecord");
        if (jsonArray!=null){
            for (int i = 0;i<jsonArray.length();i++){
                list.add(new MessageData(jsonArray.optJSONObject(i)));
            }
        }
        return list;
    }

    @Override
    public void OnItemClick(MessageData messageData) {

    }

    @Override
    protected String getEmptyText() {
        return "暂无任何通知~";
    }
}
