/*
 * Generic RecyclerView adapter base that owns a list of items and leaves holder creation and
 * binding to subclasses. Every mutator ends with notifyDataSetChanged, which redraws the whole
 * list instead of animating single changes. It also holds optional click and long-click listeners
 * for subclasses to call with the item concerned.
 */
package com.norronor.redpay.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T,G extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<G> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<T> mDataSource;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;

    public BaseRecyclerAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataSource = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mDataSource==null ? 0:mDataSource.size();
    }

    public void addData(T data){
        mDataSource.add(data);
        notifyDataSetChanged();
    }

    public void addData(int position,T data){
        mDataSource.add(position,data);
        notifyDataSetChanged();
    }

    public void addList(List<T> data){
        mDataSource.addAll(data);
        notifyDataSetChanged();
    }

    public void resetList(List<T> data){
        mDataSource.clear();
        // Clear then append, so a new first page replaces the old content with one notification
        // from addList.
        addList(data);
    }

    public void emptyList(){
        mDataSource.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the first equal item is removed; a miss still triggers a full redraw.
     */
    public void removeDetail(T data){
        int index = mDataSource.indexOf(data);
        if(index>=0){
            mDataSource.remove(index);
        }
        notifyDataSetChanged();
    }

    public T getItemData(int position){
        // Unlike getItem in the list adapter, this throws IndexOutOfBoundsException for any
        // position outside 0 to size-1.
        return mDataSource.get(position);
    }

    public List<T> getDataSource(){
        // This is the backing list itself, so direct edits skip notification.
        return mDataSource;
    }

    public boolean isEmpty(){
        return mDataSource==null || mDataSource.isEmpty();
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * The listener fields use these types raw, so the record passed in is not checked against the
     * adapter's T.
     */
    public interface OnItemClickListener<T>{
        void OnItemClick(T record);
    }

    public interface OnItemLongClickListener<T>{
        void OnItemLongClick(T record);
    }
}
