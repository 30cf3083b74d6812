package com.dravefen.refresh;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private HeaderRecyclerViewAdapter adapter;
    private int mSpanSize = 1;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override // android.support.v7.widget.GridLayoutManager.SpanSizeLookup
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter;
        if (!this.adapter.isHeader(position) && !this.adapter.isFooter(position)) {
            isHeaderOrFooter = false;
        } else {
            isHeaderOrFooter = true;
        }
        if (isHeaderOrFooter) {
            return this.mSpanSize;
        }
        return 1;
    }
}
