/*
 * A placeholder for empty or failed lists. It inflates a layout holding an optional loading view
 * and a text view. The bind calls hide the loading view and show a message with a drawable above
 * it. Defaults for the empty text and both drawables come from resources and can be replaced
 * before binding.
 */
package com.norronor.redpay.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norronor.redpay.R;

public class EmptyView extends FrameLayout {

    private String mEmptyText;
    private String mErrorText;
    private Drawable mEmptyDrawable;
    private Drawable mErrorDrawable;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view first, so later findViewById calls can locate the
     * loading and empty_text children.
     */
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_list_empty, this);
        mEmptyText = getResources().getString(R.string.list_no_data);
        mEmptyDrawable = getResources().getDrawable(R.drawable.img_empty);
        mErrorDrawable = getResources().getDrawable(R.drawable.img_error);
    }

    public void bindEmpty() {
        bindEmpty(mEmptyText);
    }

    /**
     * Hides the loading view and shows the given text over the empty drawable. bindError does the
     * same with the error drawable.
     */
    public void bindEmpty(String emptyText) {
        showLoadingView(false);
        showEmptyText(true, emptyText, mEmptyDrawable);
    }

    public void bindError(String errorText) {
        showLoadingView(false);
        showEmptyText(true, errorText, mErrorDrawable);
    }

    private void showLoadingView(boolean show) {
        View loading = findViewById(R.id.loading);
        // Either child may be absent from the inflated layout; a missing one is skipped silently.
        if (loading != null) loading.setVisibility(show ? VISIBLE : GONE);
    }

    private void showEmptyText(boolean show, String text, Drawable drawable) {
        TextView empty = (TextView) findViewById(R.id.empty_text);
        if (empty != null) {
            empty.setVisibility(show ? VISIBLE : GONE);
            empty.setText(text);
            // Bounds must be set before setCompoundDrawables, which draws at the given bounds;
            // here they take the drawable's minimum size. The drawable must be non-null, since its
            // methods are called directly.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            empty.setCompoundDrawables(null, drawable, null, null);
        }
    }

    //region set
    public void setEmptyDrawable(Drawable emptyDrawable) {
        mEmptyDrawable = emptyDrawable;
    }

    /**
     * Read by the no-argument bindEmpty on its next call.
     */
    public void setEmptyText(String emptyText) {
        mEmptyText = emptyText;
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        mErrorDrawable = errorDrawable;
    }

    public void setErrorText(String errorText) {
        mErrorText = errorText;
    }
    //endregion

    public String getText() {
        // Returns the text currently shown, or null when the layout has no empty_text view.
        TextView empty = (TextView) findViewById(R.id.empty_text);
        return empty != null ? empty.getText().toString() : null;
    }
}
