/*
 * Holds its own copy of the items, which onlyAddAll replaces whole, and shows each one as its
 * String.valueOf text in a TextView built in code. The background is a StateListDrawable of two
 * rounded boxes, so when a FlowTagLayout sets the selected state on a tag, its colour changes
 * without a rebind.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags of a FlowTagLayout: each item shown as its text in a rounded box that turns yellow when
 * selected.
 */
public class TagAdapter<T> extends BaseAdapter {

    private final Context mContext;
    /**
     * Filled only by onlyAddAll, which copies the caller's list in, so later changes to that list
     * are not seen.
     */
    private final List<T> mDataList = new ArrayList<>();

    public TagAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view already has its padding and background, so only the text is set.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : newTagView();
        // A null item is shown as the text "null".
        tv.setText(String.valueOf(getItem(position)));
        return tv;
    }

    private TextView newTagView() {
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#333333"));
        int h = (int) (14 * density);
        int v = (int) (6 * density);
        tv.setPadding(h, v, h, v);
        StateListDrawable bg = new StateListDrawable();
        // Order matters: the first state set that matches wins, and the empty set matches every
        // state, so it has to come after the selected one.
        bg.addState(new int[]{android.R.attr.state_selected}, box(Color.parseColor("#FDD835"), density));
        bg.addState(new int[]{}, box(Color.parseColor("#F5F6FA"), density));
        tv.setBackground(bg);
        return tv;
    }

    private static GradientDrawable box(int color, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // The corner radius is 16 dp, turned into pixels by density.
        d.setCornerRadius(16 * density);
        return d;
    }

    /** Replaces the tags with datas. */
    public void onlyAddAll(List<T> datas) {
        // A null list just clears the tags.
        mDataList.clear();
        if (datas != null) {
            mDataList.addAll(datas);
        }
        notifyDataSetChanged();
    }
}
