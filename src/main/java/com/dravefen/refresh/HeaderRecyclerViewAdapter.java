/*
 * Wraps another RecyclerView adapter and adds one footer row after its items, whose text shows
 * whether more pages are loading. Positions below the inner count go straight to the inner
 * adapter, and the position equal to the inner count is the footer. Every change the inner adapter
 * reports is re-sent as a full data-set change. An empty inner list shows no footer at all.
 */
package com.dravefen.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 包装列表的适配器，在列表末尾加上"加载中..."/"没有更多了"的底部视图
 */
public class HeaderRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any inner view type equal to this value would be built as the footer in onCreateViewHolder.
     */
    private static final int TYPE_FOOTER = -1000;

    private RecyclerView.Adapter mInnerAdapter;
    private boolean mLoadMoreEnable;

    public HeaderRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        // 列表变空或不再为空时底部视图随之消失或出现, 所以各种变化都按整体变化通知
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        // Rebinds all rows so the footer text switches between loading and no-more.
        notifyDataSetChanged();
    }

    /**
     * 没有头部视图
     */
    public boolean isHeader(int position) {
        return false;
    }

    /**
     * 列表不为空时最后一项是底部视图
     */
    public boolean isFooter(int position) {
        // With 5 inner items the footer is at position 5; with 0 items no position is a footer.
        return mInnerAdapter.getItemCount() > 0 && position == mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        int count = mInnerAdapter.getItemCount();
        // 5 inner items give 6 rows, while 0 inner items give 0 rows, so an empty list also hides
        // the footer.
        return count > 0 ? count + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // onBindViewHolder casts the inflated root to TextView, so the refresh_footer layout's
            // root must be a TextView.
            return new RefreshViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.refresh_footer, parent, false), viewType);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            ((TextView) holder.itemView).setText(mLoadMoreEnable ? "加载中..." : "没有更多了");
        } else {
            // Non-footer positions equal inner positions because the footer comes after all items.
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }
}
