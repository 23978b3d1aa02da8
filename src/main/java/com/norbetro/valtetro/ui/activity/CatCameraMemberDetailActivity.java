/*
 * Shows one member's details for a cat-camera device and lets the viewer switch that member's
 * alerts or remove the member. The device uuid, parent, target userid and an optional
 * AuthMemberInfo arrive through the Intent. onCreate reads these, then initView builds the option
 * rows and fetches all members to fill the avatar, nickname and account header. Each onResume
 * re-queries the device's users, and when the entry matching mUserid arrives it replaces
 * mMemberInfo and redraws the list so the toggle follows the server state. The toggle and the
 * delete confirmation each send their own request through GlobalParam.gHttpMethod, reporting
 * failures with DingUtils toasts.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.KeyInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.PwdKeyInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.TextView;

public class CatCameraMemberDetailActivity extends BaseActivity {
    private static final String         TAG = "CatCameraMemberDetailActivity";

    /**
     * Message codes for mUIhHandler: the refresh code re-queries the device's users every 3000 ms,
     * and the update code redraws the list every 1000 ms.
     */
    private static final int UI_MSG_REFRESH_LIST = 1;
    private static final int UI_MSG_UPDATE_TIME = 2;

    @BindView(R.id.titlebar)
    CustomTitlebar                      titlebar;
    @BindView(R.id.civ_user_portrait)
    CircleImageView                     civ_user_portrait;
    @BindView(R.id.tv_user_name)
    TextView                            tv_user_name;
    @BindView(R.id.tv_user_account)
    TextView                            tv_user_account;
    @BindView(R.id.elv_detail)
    ExpandableListView                  elv_detail;
    @BindView(R.id.manager_icon)
    TextView                            manager_icon;

    /**
     * Member whose settings drive the alert toggle. It starts as the Intent extra and is replaced
     * by the matching entry of each device-user response; while it is null the toggle shows on and
     * gets no listener.
     */
    private AuthMemberInfo              mMemberInfo = null;

    /**
     * uuid names the device in every request below; parent is only logged; userid selects which
     * response entry belongs to this screen and is compared with equals, so it is read from the
     * Intent before any request is sent.
     */
    private String                      mUuid = "";
    private String                      mParent = "";
    private String                      mUserid = "";

    /**
     * Rows shown by ListAdapter, filled once in initListView; positions 0 and 1 are tied to the
     * alert and delete rows by index checks in getGroupView and onGroupClick.
     */
    private List<GroupBean>             mGroupList = new ArrayList<GroupBean>();

    private ListAdapter                 mAdapter = null;

    private List<KeyInfo>               mFpList = new ArrayList<KeyInfo>();
    private List<PwdKeyInfo>            mPwdList = new ArrayList<PwdKeyInfo>();

    private ToastCommon                 mToastCommon;

    /**
     * Each case queues its own code again after handling it, so once either message is sent it
     * keeps repeating until onPause removes it.
     */
    Handler mUIhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_REFRESH_LIST:
                    // 刷新列表
                    getAuthMemberList();
                    // 发送下一轮刷新命令
                    mUIhHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST, 3000);
                    break;
                case UI_MSG_UPDATE_TIME:
                    mAdapter.notifyDataSetChanged();
                    mUIhHandler.sendEmptyMessageDelayed(UI_MSG_UPDATE_TIME, 1000);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the status bar with the title colour before the layout is set.
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_door_mirror_member_detail_setting);
        // Views must be bound here before initView, which uses titlebar, elv_detail and
        // manager_icon.
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");

        MyLogger.ddLog(TAG).e("mParent：" + mParent);

        initView();
    }

    private void initView() {
        // The Intent's member gives the toggle an initial state before the first device-user reply
        // arrives.
        mMemberInfo = (AuthMemberInfo) getIntent().getSerializableExtra("member");

        mUserid = getIntent().getStringExtra("userid");

        // Only the left title icon is handled; it closes the screen.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        // 初始化listview
        initListView();

        getMemberList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page and duration statistics start here and end in onPause, so the two stay paired.
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长

        // 获取成员列表
        getAuthMemberList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops both repeating messages so nothing refreshes or redraws while the screen is
        // paused.
        mUIhHandler.removeMessages(UI_MSG_REFRESH_LIST);
        mUIhHandler.removeMessages(UI_MSG_UPDATE_TIME);

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    private void getMemberList() {
        // Asks for every member with detail=1 and the current time as timestamp; only the entry
        // whose userid equals mUserid fills the header.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);

        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                List<MemberInfo> list = (List<MemberInfo>) obj[0];

                // An empty or null list leaves the header at its layout defaults; the first
                // matching entry wins and the loop stops.
                if (null != list && list.size() > 0) {
                    for (int index = 0; index < list.size(); index++) {
                        if (mUserid.equals(list.get(index).getUserid())) {
                            ImageLoader.getInstance().displayImage(list.get(index).getAvatar(), civ_user_portrait, GlobalParam.mDisplayOptions);
                            tv_user_name.setText(list.get(index).getNickname());
                            tv_user_account.setText("账号 " + list.get(index).getUserid());
                            break;
                        }
                    }
                }
            }

            // Errors from this request show nothing; the header simply stays unfilled.
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onWrong(int errorCode, String msg) {

            }
        });
    }

    private void getAuthMemberList() {
        // Fetches the users bound to device mUuid; the response is read as a list of
        // AuthMemberInfo.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/device_user_list");
        params.put("uuid", mUuid);

        GlobalParam.gHttpMethod.getCatCameraDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                List<AuthMemberInfo> list = (List<AuthMemberInfo>) obj[0];

                if (null != list && list.size() > 0) {
                    for (int index = 0; index < list.size(); index++) {
                        // The matching entry replaces mMemberInfo and the adapter rebinds, so row
                        // 0's toggle reads its fresh notify state.
                        if (mUserid.equals(list.get(index).getUserid())) {
                            mMemberInfo = list.get(index);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraMemberDetailActivity.this, code, msg);
            }

            @Override
            public void onWrong(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraMemberDetailActivity.this, errorCode, msg);
            }
        });
    }

    /**
     * 设置数据源
     */
    private void initListView() {
        // When GlobalParam.mCurUserRole is 1 neither row is added and manager_icon is shown
        // instead, leaving an empty list; for any other role the alert row lands at index 0 and
        // the delete row at index 1.
        GroupBean item1 = new GroupBean();
        item1.mainTitle = "接收猫眼提醒";
        if (GlobalParam.mCurUserRole != 1) {
            mGroupList.add(item1);
        }

        GroupBean item2 = new GroupBean();
        item2.mainTitle = "删除该成员";
        if (GlobalParam.mCurUserRole != 1) {
            mGroupList.add(item2);
        } else {
            manager_icon.setVisibility(View.VISIBLE);
        }

        mAdapter = new ListAdapter();
        elv_detail.setAdapter(mAdapter);

        elv_detail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Position 1 is the delete row; the unbind request goes out only after the
                // dialog's OK button is pressed.
                if (groupPosition == 1) {
                    DialogUtils dialog = new DialogUtils(mContext);
                    dialog.setTitle("确认删除");
                    dialog.setContent("是否确定删除该成员？");
                    dialog.setOkBtnText("确认");
                    dialog.setCancelBtnText("取消");
                    dialog.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            deleteSlave();
                        }
                    });
                    dialog.show();
                }
                // Returning false keeps the list's default group click handling; groups have no
                // children, so there is nothing to expand.
                return false;
            }
        });
    }

    /**
     * 删除该成员
     */
    private void deleteSlave() {
        HttpManager.getGeneralParam(this, "/api/ddm/v1/unbind_user_device");

        // The unbind call takes mUserid and mUuid directly.
        GlobalParam.gHttpMethod.unBindDoorMirror(this, mUserid, mUuid, new HttpInterface.GeneralCallback(){

            @Override
            public void onSuccess(Object... obj) {
                // A result of 0 shows the deleted toast and closes the screen; any other result
                // does nothing here.
                if ((Integer) obj[0] == 0) {
                    mToastCommon.ToastShow(CatCameraMemberDetailActivity.this, R.drawable.toast_style, -1, "成员已删除");
                    finish();
                }
            }

            @Override
            public void onError(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraMemberDetailActivity.this, code, msg);
            }

            @Override
            public void onWrong(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraMemberDetailActivity.this, errorCode, msg);
            }
        });
    }

    /**
     * 设置猫眼通知开关状态
     * @param isOpen 是否打开提醒
     */
    private void setNotifyStatus(boolean isOpen) {
        // Sends the alert switch for target_userid on device mUuid: is_on is 1 when opened and 2
        // when closed, and way is always 1.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/set_user_notify");
        params.put("uuid", mUuid);
        params.put("target_userid", mUserid);
        if (isOpen) {
            params.put("is_on", 1);
        } else {
            params.put("is_on", 2);
        }
        params.put("way", 1);

        GlobalParam.gHttpMethod.setCatCameraNofifyStatus(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // Only a toast follows success; the local notify value was already changed by the
                // toggle listener.
                Toast.makeText(mContext, "提醒状态修改成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraMemberDetailActivity.this, code, msg);
            }

            @Override
            public void onWrong(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraMemberDetailActivity.this, errorCode, msg);
            }
        });
    }

    /**
     * groupView数据内容封装类
     */
    private class GroupBean {
        public String                 mainTitle;
        public String                 subTitle;
        public boolean                switch_status;
    }

    /**
     * groupView item布局封装类
     */
    private class GroupHolder {
        /**
         * Caches a row's views so findViewById runs once per inflated row rather than on every
         * bind.
         */
        TextView                mainTitle;
        TextView                subtitle;
        ImageView               moreArrow;
        ToggleButton            toggleButton;
        View                    line;
    }

    /**
     * listview列表适配器
     */
    public class ListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Zero or two rows, depending on the role check in initListView.
            return mGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Rows have no children, so the child methods below only fill out the adapter
            // contract.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupList.get(groupPosition);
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
            // Ids equal positions, and the row list does not change after initListView.
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // A recycled row already carries its holder as its tag; a new one is inflated and
            // tagged.
            if (convertView == null) {
                convertView = View.inflate(CatCameraMemberDetailActivity.this, R.layout.member_detail_group_item, null);
                holder = new GroupHolder();
                holder.mainTitle = (TextView) convertView.findViewById(R.id.tv_main_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
                holder.moreArrow = (ImageView) convertView.findViewById(R.id.iv_more_arrow);
                holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_app_unlock);
                holder.line = convertView.findViewById(R.id.divider_line);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.mainTitle.setText(mGroupList.get(groupPosition).mainTitle);


            // Row 0 is the alert row: the subtitle and arrow are hidden and the toggle is shown.
            if (groupPosition == 0) {
                holder.subtitle.setVisibility(View.GONE);
                holder.moreArrow.setVisibility(View.GONE);
                holder.toggleButton.setVisibility(View.VISIBLE);

                // With no member info the toggle shows on and no listener is attached in this
                // bind.
                if (null == mMemberInfo) {
                    holder.toggleButton.setToggleOn();
                } else {
                    // A missing notify object also shows on; otherwise only is_on equal to 1 shows
                    // on and any other value shows off.
                    if (mMemberInfo.getSettings().getNotify() == null) {
                        holder.toggleButton.setToggleOn();
                    } else {
                        if (mMemberInfo.getSettings().getNotify().getIs_on() == 1) {
                            holder.toggleButton.setToggleOn();
                        } else {
                            holder.toggleButton.setToggleOff();
                        }
                    }

                    // A new listener is set on every bind. It writes 1 or 0 into the local notify
                    // object first, so redraws keep the user's choice until a refresh replaces
                    // mMemberInfo, and then sends the request.
                    holder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                        @Override
                        public void onToggle(boolean on) {
                            if (on) {
                                if (mMemberInfo.getSettings().getNotify() != null) {
                                    mMemberInfo.getSettings().getNotify().setIs_on(1);
                                }
                            } else {
                                if (mMemberInfo.getSettings().getNotify() != null) {
                                    mMemberInfo.getSettings().getNotify().setIs_on(0);
                                }
                            }

                            setNotifyStatus(on);
                        }
                    });
                }
            } else if (groupPosition == 1) {
                // Row 1 is the delete row: only the arrow is shown, and its click is handled by
                // the group click listener.
                holder.subtitle.setVisibility(View.GONE);
                holder.moreArrow.setVisibility(View.VISIBLE);
                holder.toggleButton.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // Child rows are not used, so the recycled view is returned unchanged.
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
