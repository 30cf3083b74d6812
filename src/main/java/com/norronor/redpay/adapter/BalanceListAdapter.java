/*
 * Shows balance records in a RecyclerView list, with one row per BalanceData taken from the base
 * adapter's data source. onCreateViewHolder inflates the item_balance layout and caches its views
 * in a BalanceViewHolder, and onBindViewHolder fills those views according to the record type. The
 * adapter itself is the click listener for every row. Binding stores the record as the row's tag,
 * and onClick reads it back and hands it to the item listener if one has been set.
 */
package com.norronor.redpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.bean.BalanceData;
import com.norronor.redpay.utils.Utils;

/**
 * 余额列表Adapter
 */
public class BalanceListAdapter extends BaseRecyclerAdapter<BalanceData, BalanceListAdapter.BalanceViewHolder> implements View.OnClickListener{

    public BalanceListAdapter(Context context) {
        super(context);
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_balance, parent, false);
        return new BalanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BalanceViewHolder holder, int position) {
        BalanceData data = getDataSource().get(position);
        // Types 1, 2, 3 and 5 differ only in their title text. Each of them shows the formatted
        // amount and the creation date. A type outside 1 to 5 matches no case, so none of the
        // three text views is set here.
        switch (data.type){
            case 1:
                holder.title.setText("广告红包");
                holder.price.setText(Utils.formatBalancePrice(data.amount));
                holder.price.setVisibility(View.VISIBLE);
                holder.time.setText(data.createDate);
                break;
            case 2:
                holder.title.setText("团队返利");
                holder.price.setText(Utils.formatBalancePrice(data.amount));
                holder.price.setVisibility(View.VISIBLE);
                holder.time.setText(data.createDate);
                break;
            case 3:
                holder.title.setText("邀请好友");
                holder.price.setText(Utils.formatBalancePrice(data.amount));
                holder.price.setVisibility(View.VISIBLE);
                holder.time.setText(data.createDate);
                break;
            // Type 4 hides the amount and puts a fixed label in the time field instead of
            // createDate, so no date is shown for this type.
            case 4:
                holder.title.setText("期权股（100股）");
                holder.price.setText(Utils.formatBalancePrice(data.amount));
                holder.price.setVisibility(View.GONE);
                holder.time.setText("推广员");
                break;
            case 5:
                holder.title.setText("提现");
                holder.price.setText(Utils.formatBalancePrice(data.amount));
                holder.price.setVisibility(View.VISIBLE);
                holder.time.setText(data.createDate);
                break;
        }
        // One listener object serves all rows, so the tag set next is what lets onClick tell which
        // record was tapped.
        holder.item.setOnClickListener(this);
        holder.item.setTag(data);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the view with id item_balance are handled. That is the same view the
        // holder looks up as item and registers here.
        if (v.getId() == R.id.item_balance) {
            BalanceData data = (BalanceData) v.getTag();
            if (mOnItemClickListener != null){
                mOnItemClickListener.OnItemClick(data);
            }
        }
    }

    /**
     * Finds the row's views once, when the row is created, so each later bind only sets values on
     * them.
     */
    class BalanceViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView time;
        TextView price;
        View item;
        public BalanceViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            price = (TextView) itemView.findViewById(R.id.price);
            item = itemView.findViewById(R.id.item_balance);
        }
    }
}
