// Stand-in for Android-PullToRefresh's PullToRefreshListView (not served by any registry): a
// PullToRefreshBase around a real ListView; the pull indicators sit in the list as its header and
// footer rows, so adapter position p is list position p + 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addIndicators(View header, View footer) {
        ListView listView = getRefreshableView();
        listView.addHeaderView(wrap(header), null, false);
        listView.addFooterView(wrap(footer), null, false);
    }

    private View wrap(View indicator) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return frame;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
