/*
 * Shows one balance record. onCreate puts a bare RecyclerView with the shared list adapter on
 * screen and calls netWorkRequest, which shows the progress dialog and asks "queryWalletRecord.do"
 * for the record named by the "balanceId" extra. callback then either toasts the error or shows
 * the returned "walletRecord" as the only row.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.adapter.BalanceListAdapter;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.bean.BalanceData;
import com.norronor.redpay.utils.Utils;

import java.util.Collections;

/**
 * 收支详情：按 balanceId 查一条收支记录，和列表里一样显示
 */
public class BalanceDetailActivity extends BaseActivity {

    private BalanceListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("收支详情");
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BalanceListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        setContentView(recyclerView);
        // Runs after the adapter is attached, so callback always has an adapter to fill.
        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        startProgressDialog();
        RequestParams params = new RequestParams("queryWalletRecord.do");
        params.put("balanceId", getIntent().getStringExtra("balanceId"));
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        // super.callback dismisses the progress dialog first, on success and on error alike.
        super.callback(data, tag);
        if (data.isErrorCaught()) {
            Utils.showToast(data.getErrorMessage());
        } else {
            // Wrapping the one record in a singleton list lets the list adapter draw it exactly
            // like a row of the full list.
            mAdapter.resetList(Collections.singletonList(new BalanceData(data.getJsonResult().optJSONObject("walletRecord"))));
        }
    }
}
