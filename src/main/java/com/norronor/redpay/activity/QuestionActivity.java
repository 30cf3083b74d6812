/*
 * Shows a paged list of questions with their answers, loading page 1 on creation and appending
 * each later page. Paging is driven from the adapter: binding the last row while mLoadMoreEnable
 * is true clears the flag and requests the next page. callback sets the flag again only when a
 * page came back full, or when a later page failed and mPage was rolled back.
 */
package com.norronor.redpay.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.bean.QuestionData;
import com.norronor.redpay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class QuestionActivity extends BaseActivity {

    private RecyclerView mRecycler;
    private QuestionRecyclerAdapter mAdapter;

    /**
     * One-based number of the page last requested; raised in onNextPage and lowered only after a
     * later page fails.
     */
    private int mPage = 1;
    /**
     * Blocks duplicate page requests; false while a page is in flight and after a short page.
     */
    private boolean mLoadMoreEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        mRecycler = (RecyclerView) findViewById(R.id.question_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new QuestionRecyclerAdapter(this);
        mRecycler.setAdapter(mAdapter);

        // The progress dialog is started for the first load only; onNextPage calls netWorkRequest
        // without it.
        startProgressDialog();
        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("selectProblemApp.do");
        params.put("page", String.valueOf(mPage));
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    private void onNextPage() {
        mPage++;
        netWorkRequest();
    }

    @Override
    public void callback(ResponseData data, int tag) {
        super.callback(data, tag);
        switch (tag) {
            case 0:
                // A failed first page leaves the flag false and the list empty, so nothing more is
                // requested.
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                    if (mPage > 1) { // 下一页没取到：再滑到底时重取这一页
                        mPage--;
                        mLoadMoreEnable = true;
                    }
                } else {
                    // A missing data array is treated as an empty page, which also ends paging.
                    JSONArray jsonArray = data.getJsonResult().optJSONArray("data");
                    List<QuestionData> questionList = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            questionList.add(new QuestionData(jsonArray.optJSONObject(i)));
                        }
                    }
                    // Pages are appended, never replaced; with the threshold below, 10 rows keep
                    // paging on and 7 turn it off.
                    mAdapter.addList(questionList);
                    // a full page means more may follow
                    mLoadMoreEnable = questionList.size() >= 10;
                }
                break;
        }
    }

    /**
     * Rows come from BaseRecyclerAdapter's list via getItemData, and binding the last row is what
     * starts the next page load.
     */
    private class QuestionRecyclerAdapter extends BaseRecyclerAdapter<QuestionData, QuestionViewHolder> {

        public QuestionRecyclerAdapter(Context context) {
            super(context);
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.item_question, null);
            return new QuestionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, int position) {
            QuestionData data = getItemData(position);
            holder.content.setText(data.answer);
            // Numbering follows the row position across all appended pages, e.g. position 0 shows
            // 1. before the question and position 10 shows 11.
            holder.title.setText((position + 1) + "." + data.ask);
            // True only for the last row; with 20 rows that is position 19.
            if (position >= getItemCount() - 1 && mLoadMoreEnable) {
                mLoadMoreEnable = false; // 这一页回来前不再取下一页
                onNextPage();
            }
        }
    }

    /**
     * Holds the title and content views of item_question so binding does no lookups.
     */
    private class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView title, content;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
