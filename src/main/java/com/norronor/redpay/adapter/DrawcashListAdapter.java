/*
 * Shows withdrawal records in a RecyclerView list. Each row gets a status label, creation date,
 * amount and reason from one DrawcashData. onBindViewHolder only sets text and attaches no click
 * handling, so rows of this adapter do not report taps.
 */
package com.norronor.redpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.bean.DrawcashData;

/**
 * 提现列表Adapter
 */
public class DrawcashListAdapter extends BaseRecyclerAdapter<DrawcashData, DrawcashListAdapter.DrawcashViewHolder> {

    public DrawcashListAdapter(Context context) {
        super(context);
    }

    @Override
    public DrawcashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_drawcash, parent, false);
        return new DrawcashViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DrawcashViewHolder holder, int position) {
        DrawcashData data = getDataSource().get(position);
        // The default label is the same text used for status 3. Any status other than 0, 1 or 2
        // therefore shows that text.
        String strStatus = "其他";
        switch (data.status) {
            case 0:
                strStatus = "待审核";
                break;
            case 1:
                strStatus = "审核通过";
                break;
            case 2:
                strStatus = "审核拒绝";
                break;
            case 3:
                strStatus = "其他";
                break;
        }
        holder.status.setText(strStatus);
        holder.time.setText(data.createDate);
        // The amount is turned into text by plain string conversion, with no formatting or
        // rounding, unlike the formatted price in the balance list.
        holder.price.setText(data.amount + "");
        // The reason is appended after a fixed prefix. A null reason would appear as the text
        // "null", because that is how Java string concatenation handles null.
        holder.remark.setText("备注：" + data.reason);

    }

    class DrawcashViewHolder extends RecyclerView.ViewHolder {
        TextView status;
        TextView time;
        TextView price;
        TextView remark;
        View item;

        public DrawcashViewHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.status);
            time = (TextView) itemView.findViewById(R.id.time);
            price = (TextView) itemView.findViewById(R.id.price);
            remark = (TextView) itemView.findViewById(R.id.remark);
            item = itemView.findViewById(R.id.item_balance);
        }
    }
}
