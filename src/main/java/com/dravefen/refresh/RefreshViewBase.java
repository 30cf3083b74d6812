/*
 * Wraps a view supplied by a subclass inside a SwipeRefreshLayout: each constructor asks the
 * subclass for the view and adds it at full width, and refreshComplete stops the refresh
 * indicator.
 */
package com.dravefen.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class RefreshViewBase<T extends View> extends SwipeRefreshLayout {
    protected T mRefreshView;

    protected abstract T getRefreshView();

    public RefreshViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Only the attribute-set constructor applies the primary color scheme.
        setColorSchemeResources(R.color.colorPrimary);
    }

    public RefreshViewBase(Context context) {
        super(context);
        init();
    }

    private void init() {
        // getRefreshView runs from the superclass constructor, so fields declared in the subclass
        // are not yet initialized when it is called.
        this.mRefreshView = getRefreshView();
        addView(this.mRefreshView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
