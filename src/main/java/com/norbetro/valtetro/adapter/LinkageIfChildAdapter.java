/*
 * Feeds an ExpandableListView from a list of LinkageifChildEntity. Each entity is a group row
 * showing getChildTitle, and the strings of its getChildchildTitleList are its child rows. Both
 * kinds of row are plain TextViews built in code by row, differing only in indent and colour; ids
 * are positions and are not stable.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.valtetro.ydservice.model.linkageModel.LinkageifChildEntity;

import java.util.List;

/**
 * The inner list of a linkage condition: each entity's title is a group and its sub-titles are
 * the group's rows.
 */
public class LinkageIfChildAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<LinkageifChildEntity> mList;

    public LinkageIfChildAdapter(Context context, List<LinkageifChildEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as no groups.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> titles = mList.get(groupPosition).getChildchildTitleList();
        // A null title list gives a group with no rows.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public LinkageifChildEntity getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getChildchildTitleList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses convertView when it is a TextView and sets every property again, so a recycled row
     * carries nothing over from its old use. The indent is given in dp and turned into pixels by
     * density: 32 dp at density 2 is 64 px.
     */
    private TextView row(View convertView, int leftPaddingDp, int textColor) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Uses AbsListView.LayoutParams because the row sits straight in the list; the height
        // comes from the linkage_general_height dimension.
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.linkage_general_height)));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding((int) (leftPaddingDp * density), 0, 0, 0);
        tv.setTextColor(textColor);
        // setTextSize with no unit is in sp.
        tv.setTextSize(15);
        return tv;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv = row(convertView, 32, Color.parseColor("#333333"));
        tv.setText(getGroup(groupPosition).getChildTitle());
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children are indented 48 dp against 32 dp for groups and drawn in a lighter grey, so
        // they read as nested.
        TextView tv = row(convertView, 48, Color.parseColor("#666666"));
        tv.setText(getChild(groupPosition, childPosition));
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts clicks.
        return true;
    }
}
