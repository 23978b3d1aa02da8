/*
 * Base for list adapters. A subclass supplies convert, and getView gets a ViewHolder for the row,
 * reused or newly inflated from mItemLayoutId, then passes it with the item and position to
 * convert.
 */
package com.norbetro.valtetro.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T, each row inflated from one layout and filled by convert. A
 * ParseException from convert leaves that row as it was.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        // The given list is kept, not copied, so changes made to it show after
        // notifyDataSetChanged. Null becomes an empty list, so getCount never sees null.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mItemLayoutId = itemLayoutId;
    }

    /** Shows datas instead. */
    public void update(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        // A ParseException is printed and the row is returned anyway, with whatever convert had
        // set before the throw.
        try {
            convert(holder, getItem(position), holder.getConvertView(), position);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return holder.getConvertView();
    }

    /**
     * Called on every bind, reused rows included, so a view convert leaves untouched keeps the
     * value from its last item.
     */
    public abstract void convert(ViewHolder helper, T item, View convertView, int position) throws ParseException;
}
