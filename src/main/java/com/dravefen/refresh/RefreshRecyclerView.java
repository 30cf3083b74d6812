/*
 * Pull-to-refresh list that also loads pages. After each scroll it checks whether the footer row
 * from HeaderRecyclerViewAdapter is the last visible item, and if so asks the listener for the
 * next page. The isLoadingMore flag blocks further requests until refreshComplete clears it, and
 * refreshComplete ends both a pull refresh and a page load. The load-more switch is stored here
 * and passed to the wrapper adapter whenever one exists.
 */
package com.dravefen.refresh;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 下拉刷新、滑到底部加载下一页的列表
 */
public class RefreshRecyclerView extends RefreshViewBase<RecyclerView> {
    private HeaderRecyclerViewAdapter mAdapter;
    private OnNextPageListener mOnNextPageListener;
    private boolean mLoadMoreEnable;
    private boolean isLoadingMore;

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkNextPage();
            }
        });
    }

    @Override
    protected RecyclerView getRefreshView() {
        return new RecyclerView(getContext());
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRefreshView.setLayoutManager(layoutManager);
    }

    /**
     * Set the layout manager first: the grid span lookup is installed only if a GridLayoutManager
     * is already present.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = new HeaderRecyclerViewAdapter(adapter);
        // Applies a load-more setting made before any adapter existed.
        mAdapter.setLoadMoreEnable(mLoadMoreEnable);
        if (mRefreshView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) mRefreshView.getLayoutManager();
            grid.setSpanSizeLookup(new HeaderSpanSizeLookup(mAdapter, grid.getSpanCount()));
        }
        mRefreshView.setAdapter(mAdapter);
    }

    public void setOnNextPageListener(OnNextPageListener onNextPageListener) {
        mOnNextPageListener = onNextPageListener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        if (mAdapter != null) {
            mAdapter.setLoadMoreEnable(enable);
        }
    }

    /**
     * 下拉刷新和加载下一页都由此结束
     */
    @Override
    public void refreshComplete() {
        super.refreshComplete();
        isLoadingMore = false;
    }

    /**
     * 底部视图可见时加载下一页
     */
    private void checkNextPage() {
        // Returns early while paging is off, a page or a refresh is running, or no listener is
        // set, so only one request goes out until refreshComplete.
        if (!mLoadMoreEnable || isLoadingMore || isRefreshing() || mOnNextPageListener == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRefreshView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so both are checked; other layout
        // managers never trigger paging.
        if (layoutManager instanceof LinearLayoutManager
                && mAdapter.isFooter(((LinearLayoutManager) layoutManager).findLastVisibleItemPosition())) {
            // Set before the callback, so a scroll during onNextPage cannot ask for the same page
            // again.
            isLoadingMore = true;
            mOnNextPageListener.onNextPage();
        }
    }
}
