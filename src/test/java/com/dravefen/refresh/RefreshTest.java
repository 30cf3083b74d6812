/*
 * Robolectric test that HeaderRecyclerViewAdapter, wrapped around a plain adapter, follows an
 * insert in that adapter. After a second row is added, the list must show both rows followed by
 * the footer text.
 */
package com.dravefen.refresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * 分页列表：底部视图跟着列表的增删
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    @Test
    public void insertedRowShowsAboveFooter() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> rows = new ArrayList<String>(Arrays.asList("第一行"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> inner = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass around a TextView.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new HeaderRecyclerViewAdapter(inner));
        // Laying out once before the change makes the insert an update to a list that already has
        // children.
        layout(list);

        rows.add("第二行");
        // Only the inner adapter is told; the wrapper must pass the change on for the new row to
        // appear.
        inner.notifyItemInserted(1);
        layout(list);
        // The count is two rows plus the footer: index 1 is the new row and index 2 the footer.
        assertEquals(3, list.getChildCount());
        assertEquals("第二行", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("没有更多了", ((TextView) list.getChildAt(2)).getText().toString());
    }

    /**
     * The list is never attached to a window, so measuring it at exactly 480x800 and laying it out
     * by hand is what makes it create its children.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
