/*
 * Gives header and footer positions of a grid RecyclerView the configured span count so they
 * stretch across the row, while every other position takes a single span.
 */
package com.dravefen.refresh;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private HeaderRecyclerViewAdapter adapter;
    private int mSpanSize = 1;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        if (this.adapter.isHeader(position) || this.adapter.isFooter(position)) {
            return this.mSpanSize;
        }
        return 1;
    }
}
