/*
 * Shows team members in a RecyclerView list. Each row gets the creation date, user name, phone and
 * avatar of one TeamData. The avatar is loaded through ImageLoaderUtil, and each bind attaches a
 * click listener that passes the row's record to the item listener when one is set.
 */
package com.norronor.redpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.bean.TeamData;
import com.norronor.redpay.utils.ImageLoaderUtil;

/**
 * 团队列表Adapter
 */
public class TeamListAdapter extends BaseRecyclerAdapter<TeamData, TeamListAdapter.TeamViewHolder> {

    public TeamListAdapter(Context context) {
        super(context);
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_team, parent, false);
        return new TeamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TeamViewHolder holder, int position) {
        final TeamData data = getDataSource().get(position);

        holder.time.setText(data.createDate);
        holder.name.setText(data.userName);
        holder.phone.setText(data.cell);

        // The avatar is loaded from headUrl into the row's image view, with img_good_default
        // passed as the default drawable argument.
        ImageLoaderUtil.displayImage(data.headUrl, holder.image, R.drawable.img_good_default);

        // A fresh listener on each bind captures this row's final data. A recycled view therefore
        // reports the member it currently shows.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(data);
                }
            }
        });

    }

    /**
     * Finds the row's views once, when the row is inflated, so binds can reuse them without
     * searching the view hierarchy again.
     */
    class TeamViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView time;
        TextView phone;
        View item;

        public TeamViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            phone = (TextView) itemView.findViewById(R.id.phone);
            item = itemView.findViewById(R.id.item_team);
        }
    }
}
