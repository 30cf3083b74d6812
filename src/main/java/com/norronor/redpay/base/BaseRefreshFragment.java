/*
 * Base fragment for a paged, pull-to-refresh list that uses a RefreshRecyclerView and a
 * BaseRecyclerAdapter supplied by the subclass. On creation it wires the view and adapter, then
 * shows any first-page JSON cached in preferences before the network answers. A refresh sets mPage
 * to 1 and a next-page request increments it; both send the request through netWorkRequest with
 * tag 0. callback then replaces or appends the parsed items, turns load-more on when a full page
 * arrived, toggles the empty view and caches page one. Refreshes start on resume, on being shown
 * or made visible (later ones only if isNeedRefresh allows) and on a tap on the empty view.
 */
package com.norronor.redpay.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.dravefen.refresh.OnNextPageListener;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.redpay.R;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;
import com.norronor.redpay.widget.EmptyView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRefreshFragment<T> extends BaseFragment implements View.OnClickListener{

    /**
     * Page being requested, starting at 1; page 1 replaces the adapter's list and later pages are
     * appended to it.
     */
    protected int mPage = 1;
    /**
     * Set when a swipe starts a refresh and cleared when the tag-0 response arrives, so swipes
     * made before then are ignored.
     */
    protected boolean isPullRefresh = false;
    private RefreshRecyclerView mRefreshRecyclerView;
    private BaseRecyclerAdapter mRefreshRecyclerAdapter;
    private String mKeyPreferenceJsonResult;
    /**
     * True until the first requestRefresh call, which refreshes no matter what isNeedRefresh
     * returns.
     */
    private boolean isFirstRefresh = true;
    private View mEmptyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRefreshRecyclerView = getRefreshRecyclerView();
        // The subclass must have its views ready by now; a null list view or adapter fails at
        // once.
        if(mRefreshRecyclerView==null){
            throw new NullPointerException("getRefreshRecyclerView can not return null");
        }
        mRefreshRecyclerAdapter = getRecyclerAdapter();
        if(mRefreshRecyclerAdapter==null){
            throw new NullPointerException("mRecyclerAdapter can not return null");
        }
        mEmptyView = getEmptyView();
        if(mEmptyView!=null){
            // The fragment handles the tap itself, and onClick sends it to onEmptyClick.
            mEmptyView.setOnClickListener(this);
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRefreshRecyclerView.setLayoutManager(layoutManager);
        mRefreshRecyclerView.setAdapter(mRefreshRecyclerAdapter);
        mRefreshRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!isPullRefresh){
                    isPullRefresh = true;
                    BaseRefreshFragment.this.onRefresh();
                }
            }
        });
        mRefreshRecyclerView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                BaseRefreshFragment.this.onNextPage();
            }
        });
        // Load-more stays off until a response shows that a full page arrived.
        mRefreshRecyclerView.setLoadMoreEnable(false);
        // The key combines the concrete class name with getPreferenceSub, so instances of the same
        // class share one cache unless the subclass supplies a suffix.
        mKeyPreferenceJsonResult = "key.preference.json.result-"+getClass().getName()+getPreferenceSub();
        String json = PreferenceUtils.getString(mKeyPreferenceJsonResult);
        if(!TextUtils.isEmpty(json)){
            if(cacheData()) {
                try {
                    List<T> list = bindResultData(new JSONObject(json));
                    // mPage is still 1 here, so the cached page replaces the list; a malformed
                    // cached string is only logged.
                    if (mPage == 1) {
                        mRefreshRecyclerAdapter.resetList(list);
                    } else {
                        mRefreshRecyclerAdapter.addList(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume refreshes even if the fragment is not visible yet; later resumes
        // refresh only while it is visible.
        if(isVisible() || isFirstRefresh){
            requestRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && mRefreshRecyclerView!=null){
            requestRefresh();
        }
    }

    protected void requestRefresh(){
        // isFirstRefresh is cleared whether or not a refresh ran, so only the very first call
        // skips the isNeedRefresh check.
        if(isFirstRefresh  || isNeedRefresh()){
            startRefresh();
        }
        isFirstRefresh = false;
    }

    public void startRefresh(){
        // Posted to the view's message queue, so the spinner and request run on the UI thread
        // after the current call returns.
        mRefreshRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRefreshRecyclerView.setRefreshing(true);
                onRefresh();
            }
        });
    }

    protected void onRefresh(){
        mPage = 1;
        netWorkRequest();
    }

    protected void onNextPage(){
        // Advanced before the request is sent, so bindResponseData sees the new page and appends.
        mPage += 1;
        netWorkRequest();
    }


    /**
     * 网络请求
     */
    @Override
    protected void netWorkRequest(){
        super.netWorkRequest();
        if(getListAction()!=null) {
            RequestParams params = new RequestParams(getListAction(), getRequestType());
            initListRequestParams(params);
            // Tag 0 is the only tag this class handles in callback.
            HttpRequestManager.sendRequestTask(getActivity(), params, 0,this);
        }
    }

    @Override
    public void callback(ResponseData data, int tag) {
        if(getActivity() != null && !getActivity().isFinishing()){
            // The base call dismisses any progress dialog, such as the one onEmptyClick shows.
            super.callback(data, tag);
            switch (tag){
                case 0:
                    if(data.isErrorCaught()){
                        // Result code 3045 clears the current items first, so the empty view then
                        // appears with the error message.
                        if(data.getResultCode() == 3045){
                            mRefreshRecyclerAdapter.emptyList();
                        }
                        if(mPage > 1){
                            mPage--; //下一页没取到，再加载时重取这一页
                        }
                        bindError(data.getErrorMessage());
                    }else{
                        bindResponseData(data.getJsonResult());
                    }
                    // Cleared after both success and error, which lets the next swipe refresh
                    // again.
                    isPullRefresh = false;
                    break;
                default:
                    break;
            }
        }
    }

    protected void bindResponseData(JSONObject result){
        List<T> list = bindResultData(result);
        if (mPage == 1) {
            mRefreshRecyclerAdapter.resetList(list);
        } else {
            mRefreshRecyclerAdapter.addList(list);
        }
        // A page shorter than getPageCount means the end was reached; with the default of 10, a
        // page of 7 items turns load-more off, while 10 items keep it on.
        boolean isMore = list.size()>=getPageCount();
        mRefreshRecyclerView.setLoadMoreEnable(isMore);
        bindEmpty();
        // Only page one is cached, which matches the restore in onActivityCreated that treats the
        // cache as the first page.
        if(mPage==1 && cacheData()){
            PreferenceUtils.saveString(mKeyPreferenceJsonResult,result.toString());
        }
    }

    protected void bindError(String message){
        mRefreshRecyclerView.refreshComplete();
        if(mEmptyView!=null){
            if(mEmptyView instanceof EmptyView){
                ((EmptyView)mEmptyView).bindError(message);
            }
            // When an empty view exists, either it or the list is shown, depending on whether the
            // adapter has items.
            mEmptyView.setVisibility(mRefreshRecyclerAdapter.isEmpty() ? View.VISIBLE:View.GONE);
            mRefreshRecyclerView.setVisibility(!mRefreshRecyclerAdapter.isEmpty() ? View.VISIBLE:View.GONE);
        }
    }


    protected void bindEmpty(){
        bindEmpty(getEmptyText());
    }

    protected void bindEmpty(String message){
        mRefreshRecyclerView.refreshComplete();
        if(mEmptyView!=null){
            if(mEmptyView instanceof EmptyView){
                ((EmptyView)mEmptyView).setEmptyDrawable(getEmptyDrawable());
                ((EmptyView)mEmptyView).bindEmpty(message);
            }
            mEmptyView.setVisibility(mRefreshRecyclerAdapter.isEmpty() ? View.VISIBLE:View.GONE);
            mRefreshRecyclerView.setVisibility(!mRefreshRecyclerAdapter.isEmpty() ? View.VISIBLE:View.GONE);
        }
    }

    protected boolean isEmpty(){
        return mRefreshRecyclerAdapter.isEmpty();
    }

    @Override
    public void onClick(View v) {
        if(v == mEmptyView){
            onEmptyClick();
        }
    }

    protected void onEmptyClick(){
        startProgressDialog();
        onRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check skips calls that arrive before onActivityCreated has set up the views.
        if(isVisibleToUser && isNeedRefresh() && mRefreshRecyclerView!=null){
            onRefresh();
        }
    }

    protected int getPageCount(){
        return 10;
    }

    protected boolean isNeedRefresh(){
        return true;
    }

    protected String getEmptyText(){
        return Utils.getString(R.string.list_no_data);
    }

    protected Drawable getEmptyDrawable(){
        return getResources().getDrawable(R.drawable.img_empty);
    }

    /**
     * Returning false turns off both reading and writing of the preference cache.
     */
    protected boolean cacheData(){
        return true;
    }

    protected RequestParams.RequestType getRequestType() {
        return RequestParams.RequestType.POST;
    }

    /**
     * Suffix for the cache key; override it when several instances of one class show different
     * lists.
     */
    protected String getPreferenceSub(){
        return "";
    }

    protected abstract RefreshRecyclerView getRefreshRecyclerView();
    protected abstract BaseRecyclerAdapter getRecyclerAdapter();
    protected abstract View getEmptyView();
    protected abstract String getListAction();
    protected abstract void initListRequestParams(RequestParams params);
    protected abstract List<T> bindResultData(JSONObject result);
}
