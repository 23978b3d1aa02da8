/*
 * Shows a fixed list of nine safety items in a pull-to-refresh expandable list, where each group
 * has one child whose layout is picked by group position. It also fetches family safety status
 * from the server. onCreate binds the views, then initView wires the title bar's back action, the
 * refresh listener and the adapter. getSafeInfo runs at creation, on every resume and on a pull in
 * either direction. Its callback stores the event count and the SafeInfo list and stops the
 * refresh animation. The adapter builds its rows only from group_text_array and group_logo_array.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.SafeInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.TextView;

public class SafeQuestionActivity extends BaseActivity {


    /**
     * Set by ButterKnife.bind in onCreate; closeActivity reads it, so binding must happen before
     * initView.
     */
    @BindView(R.id.ct_home_titilebar)
    CustomTitlebar mCtHomeTitilebar;
    private PullToRefreshExpandableListView mRefresh;
    private ExpandableListView mLv;
    private MyAdapter mAdapter;
    private int expandPosition = -1;
    /**
     * Replaced with the callback's list reference on each successful fetch.
     */
    private List<SafeInfo> MsafeInfo = new ArrayList<>();
    /**
     * Holds the first value delivered by the safety-status callback.
     */
    private int mEventCount = 0;
    /**
     * Index 1 is the icon for the first five groups, index 0 the icon for the rest.
     */
    private int[] group_logo_array = new int[]{
            R.mipmap.icon_family_danger,
            R.mipmap.icon_family_venture
    };
    /**
     * Its length of nine is the adapter's group count. The order must match the position branches
     * in getGroupView (0–4 warning style, 5–8 normal style) and the child layouts chosen in
     * getChildView.
     */
    private String[] group_text_array = new String[]{
            "未开启软件通知权限",
            "网关未绑定",
            "电\uf97e低于10%",
            "门锁离线-网关在线",
            "门锁\u2f79关同时离线",
            "发生撬锁事件",
            "多次指纹解锁失败",
            "密码连续错误5次",
            "关门后主锁舌未弹出"
    };
    /**
     * Clicks on this view reach onClick through the generated binding.
     */
    @BindView(R.id.tv_danger_safe)
    TextView mTvDangerSafe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_safe_question);
        // Must follow setContentView, because the binding looks views up in the window's decor
        // view, and initView relies on the bound title bar.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        closeActivity();
        mRefresh = (PullToRefreshExpandableListView) findViewById(R.id.lv_danger_fragment);
        // With BOTH, pulling down and pulling up each call getSafeInfo with the same parameters,
        // so either gesture reloads the whole status rather than fetching another page.
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                getSafeInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                getSafeInfo();
            }
        });
        // The inner ExpandableListView takes the adapter and is asked for each group's expansion
        // state in getGroupView.
        mLv = mRefresh.getRefreshableView();
        initData();
    }

    /**
     * The fetch is asynchronous, so the adapter is attached at once from the static group arrays;
     * on the first call mAdapter is null and is created here.
     */
    private void initData() {
        getSafeInfo();
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mLv.setAdapter(mAdapter);
    }

    /**
     * onResume follows onCreate, so mAdapter is already set. On first start this sends a second
     * request after the one from initData.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSafeInfo();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the shared request parameters for the family-status path, adds the current time in
     * milliseconds and new_version=1, then passes them to the global HTTP method with a callback
     * that runs on completion.
     */
    public void getSafeInfo() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/safety/family_status");
        params.put("timestamp", System.currentTimeMillis());
        params.put("new_version", 1);
        GlobalParam.gHttpMethod.getSafeInfoList1(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The callback must deliver an Integer at index 0 and a List<SafeInfo> at index 1;
                // anything else throws ClassCastException here.
                int mEvent = (Integer) result[0];
                mEventCount = mEvent;
                List<SafeInfo> mSafeInfo = (List<SafeInfo>) result[1];
                MsafeInfo = mSafeInfo;
                // All three outcomes call onRefreshComplete so the pull spinner stops whatever the
                // server answers; any new outcome path needs the same call.
                mRefresh.onRefreshComplete();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                mRefresh.onRefreshComplete();
            }

            @Override
            public void onWrong(int wrongCode, String errorInfo) {
                mRefresh.onRefreshComplete();
            }
        });
    }

    /**
     * Nine groups with exactly one non-selectable child each; group and child ids are their
     * positions, and they stay stable because the group list is fixed.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return group_text_array.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group_text_array[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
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
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new row inflates home_title_item and keeps its holder in the view tag; a recycled
            // row reads the holder back from the tag.
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_title_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Built from the current clock at each bind, as date and time joined by a space, so
            // every row shows the moment it was last drawn.
            String timeString = DingUtils.getReadableDate(System.currentTimeMillis()) + " "
                    + DingUtils.getDisplayTimeTwo(System.currentTimeMillis());
            // The first five groups are warnings and get the warning icon and colour
            if (groupPosition == 0 || groupPosition == 1 || groupPosition == 2 || groupPosition == 3 || groupPosition == 4) {
                holder.mTvDangerInfo.setText(group_text_array[groupPosition]);
                holder.mIvDangerItem.setBackgroundResource(group_logo_array[1]);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
                holder.mTvDangerTime.setText(timeString);
            } else {
                holder.mTvDangerInfo.setText(group_text_array[groupPosition]);
                holder.mIvDangerItem.setBackgroundResource(group_logo_array[0]);
                // Restores the text colours the layout had when the holder was made, because a
                // recycled row may still carry the yellow set for groups 0–4.
                holder.mTvDangerInfo.setTextColor(holder.mInfoColors);
                holder.mTvDangerTime.setText(timeString);
            }
            // INVISIBLE hides the line and info while keeping their space, so the header height
            // does not change when a group expands.
            if (mLv.isGroupExpanded(groupPosition)) {
                holder.mTvDangerLine.setVisibility(View.INVISIBLE);
                holder.mTvDangerInfo.setVisibility(View.INVISIBLE);
            } else {
                holder.mTvDangerLine.setVisibility(View.VISIBLE);
                holder.mTvDangerInfo.setVisibility(View.VISIBLE);
            }
            return convertView;

        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (groupPosition == 0) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_venture__phoneper_item, null);
            } else if (groupPosition == 1) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_venture_unbindgateway_item, null);
            } else if (groupPosition == 2) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_venture_lowbattery_item, null);
            } else if (groupPosition == 3) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_venture_downkey_item, null);
            } else if (groupPosition == 4) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_venture_downboth_item, null);
            } else if (groupPosition == 5) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_danger_openkey_item, null);
            } else if (groupPosition == 6) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_danger_geserr_item, null);
            } else if (groupPosition == 7) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_danger_pwderr_item, null);
            } else if (groupPosition == 8) {
                convertView = View.inflate(SafeQuestionActivity.this, R.layout.home_danger_unclose_locktongue_item, null);
            }
            return convertView;
        }
    }

    /**
     * Its fields are filled by ButterKnife.bind(this, view) through the generated
     * SafeQuestionActivity$ViewHolder_ViewBinding.
     */
    static class ViewHolder {
        @BindView(R.id.iv_danger_item)
        ImageView mIvDangerItem;
        @BindView(R.id.tv_danger_type)
        android.widget.TextView mTvDangerType;
        @BindView(R.id.tv_danger_line)
        android.widget.TextView mTvDangerLine;
        @BindView(R.id.tv_danger_info)
        android.widget.TextView mTvDangerInfo;
        @BindView(R.id.tv_danger_time)
        android.widget.TextView mTvDangerTime;
        ColorStateList mInfoColors;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // Read right after binding, before any setTextColor, so it captures the inflated
            // layout's own colours for later restoring.
            mInfoColors = mTvDangerInfo.getTextColors();
        }
    }
    /**
     * Only a title-bar action from the iv_left view finishes the screen; actions from other view
     * ids are ignored.
     */
    private void closeActivity() {
        mCtHomeTitilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                   SafeQuestionActivity.this.finish();
                }
            }
        });

    }

    /**
     * Opens FamilySafeActivity without finishing this one, so pressing back returns here.
     */
    @OnClick(R.id.tv_danger_safe)
    public void onClick() {
        startActivity(new Intent(SafeQuestionActivity.this,FamilySafeActivity.class));
    }
}
