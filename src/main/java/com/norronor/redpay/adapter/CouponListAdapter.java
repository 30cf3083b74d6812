/*
 * Shows coupons in a RecyclerView list. Each row gets the reduction amount, name, expiry date and
 * minimum spend of one CouponData, plus a background and action text chosen by its status. Each
 * bind attaches a new click listener that captures that row's record and passes it to the item
 * listener when one is set.
 */
package com.norronor.redpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.bean.CouponData;

/**
 * 优惠券列表Adapter
 */
public class CouponListAdapter extends BaseRecyclerAdapter<CouponData, CouponListAdapter.CouponViewHolder> {

    public CouponListAdapter(Context context) {
        super(context);
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_coupon, parent, false);
        return new CouponViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        final CouponData data = getDataSource().get(position);
        // Both amounts are cast to int, which drops any fractional part, so a reductionAmount of
        // 10.5 would show as 10.
        holder.reducePrice.setText((int) data.reductionAmount + "");
        holder.name.setText(data.name);
        holder.overdueTime.setText("有效期至" + data.overdueDate);
        holder.fullPrice.setText("全店满" +(int) data.fullAmount + "使用");
        // Status 1 is the only case that gets the enabled background. For any other status, 2 gets
        // one label and every remaining value, including 0 or unknown codes, gets the other; both
        // use the disabled background.
        if (data.status == 1) {
            holder.actionUse.setText("使用");
            holder.item.setBackgroundResource(R.drawable.img_coupon_enable);
        } else {
            holder.actionUse.setText(data.status == 2 ? "已用" : "失效");
            holder.item.setBackgroundResource(R.drawable.img_coupon_disable);
        }

        // A new listener is created on every bind because it captures this position's final data.
        // A recycled row therefore reports the coupon it currently shows, not one it showed
        // earlier.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(data);
                }
            }
        });
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView reducePrice;
        TextView name;
        TextView overdueTime;
        TextView fullPrice;
        TextView actionUse;
        View item;

        public CouponViewHolder(View itemView) {
            super(itemView);
            reducePrice = (TextView) itemView.findViewById(R.id.reduce_price);
            name = (TextView) itemView.findViewById(R.id.coupon_name);
            overdueTime = (TextView) itemView.findViewById(R.id.overdue_time);
            fullPrice = (TextView) itemView.findViewById(R.id.full_price);
            actionUse = (TextView) itemView.findViewById(R.id.action_use);
            item = itemView.findViewById(R.id.item_coupon);
        }
    }
}
