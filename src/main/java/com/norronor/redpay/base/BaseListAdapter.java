/*
 * Generic ListView adapter that keeps its items in a private list, and every mutator changes that
 * list and then calls notifyDataSetChanged. getView calls the subclass's newView only when no
 * recycled view is offered, and it always calls bindView, so bindView must reset every field of a
 * reused row.
 */
package com.norronor.redpay.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<T> mDataSource;

    protected abstract View newView(LayoutInflater inflater,T detail,int pos);
    protected abstract void bindView(View view,T detail,int pos);

    public BaseListAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDataSource = new ArrayList<>();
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

    /**
     * Clears the list, then appends through addList, so the only notification comes from addList.
     */
    public void resetList(List<T> data){
        mDataSource.clear();
        addList(data);
    }

    public void emptyList(){
        mDataSource.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first element that is equal by equals(); if nothing matches, the list is
     * unchanged but observers are still notified.
     */
    public void removeData(T data){
        int index = mDataSource.indexOf(data);
        if(index>=0){
            mDataSource.remove(index);
        }
        notifyDataSetChanged();
    }

    public void removeData(int position){
        // Out-of-range positions such as -1 or getCount() are ignored instead of throwing.
        if(position>=0 && position<getCount()){
            mDataSource.remove(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource==null ? 0:mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null; with 3 items, getItem(3) is null.
        return mDataSource != null && mDataSource.size() > position ? mDataSource.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(mDataSource==null || position>=mDataSource.size()){
            throw new IndexOutOfBoundsException("the position must be small then the size but now position = "+position+" but the size is "+(mDataSource==null ? 0 : mDataSource.size()));
        }
        final T data = mDataSource.get(position);
        View view ;
        if(convertView==null){
            view = newView(mInflater,data,position);
        }else{
            view = convertView;
        }
        bindView(view,data,position);
        return view;
    }

    /**
     * Returns the backing list itself; changing it directly does not notify the view.
     */
    public List<T> getDataSource(){
        return mDataSource;
    }
}
