/*
 * Shows messages in a RecyclerView list. Each row gets the date, title and HTML-rendered content
 * of one MessageData, plus an icon. The icon depends on the list type given at construction, not
 * on the message itself. Each bind attaches a new click listener that captures that row's record
 * and passes it to the item listener when one is set.
 */
package com.norronor.redpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.bean.MessageData;

/**
 * 消息列表Adapter
 */
public class MessageListAdapter extends BaseRecyclerAdapter<MessageData, MessageListAdapter.MessageViewHolder> {
    /**
     * List type fixed for the adapter's whole lifetime; every row uses the icon it selects.
     */
    private int mType;

    public MessageListAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_message_list, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final MessageData data = getDataSource().get(position);

        holder.time.setText(data.createDate);
        holder.title.setText(data.title);
        // The content is parsed as HTML, so tags in it are rendered as styled text rather than
        // shown as literal markup.
        holder.content.setText(Html.fromHtml(data.content));


        // The listener is rebuilt on each bind so that it captures this row's final data rather
        // than a record from an earlier use of the view.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(data);
                }
            }
        });
        // Types 2 and 3 have their own icons. Any other value, such as 0 or 1, falls to the
        // default icon.
        switch (mType){
            case 2:
                holder.image.setImageResource(R.drawable.icon_message_drawcash);
                break;
            case 3:
                holder.image.setImageResource(R.drawable.icon_message_coupon);
                break;
            default:
                holder.image.setImageResource(R.drawable.icon_message_recharge);
                break;
        }


    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        TextView content;
        View item;

        public MessageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            item = itemView.findViewById(R.id.item_message);
        }
    }
}
