/*
 * Holder that records a view-type code alongside its item view and exposes a public slot for
 * another, wrapped holder.
 */
package com.dravefen.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RefreshViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView.ViewHolder mViewHolder;
    public final int mType;

    public RefreshViewHolder(View itemView, int type) {
        super(itemView);
        this.mType = type;
    }
}
