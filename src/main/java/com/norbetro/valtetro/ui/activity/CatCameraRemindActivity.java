/*
 * Shows and edits one device's reminder settings in an expandable list: a push switch, a
 * dwell-time picker for it, and rendering branches for a report switch and a second time picker.
 * The device uuid comes from the launching intent. getDoorMirrorHardwareInfo loads the current
 * config into the activity's int fields on create and on every resume, and mUIhHandler then
 * redraws the list from those fields. Switch changes, and collapsing an expanded time group, send
 * all eight fields back through updateDDMDeviceConfig; picking a time child only changes the field
 * and redraws. The flag fields use 1 for on and 2 for off.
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
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.HardwareConfigInfo;
import com.valtetro.ydservice.model.KeyInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.TextView;

public class CatCameraRemindActivity extends BaseActivity {

    private static final String TAG = CatCameraRemindActivity.class.getSimpleName();

    /**
     * The only message code mUIhHandler handles; it makes the adapter redraw every row from the
     * current field values.
     */
    private static final int UI_MSG_UPDATE_TIME = 1;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.civ_user_portrait)
    CircleImageView civ_user_portrait;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    @BindView(R.id.tv_user_account)
    TextView tv_user_account;
    @BindView(R.id.elv_detail)
    ExpandableListView elv_detail;
    @BindView(R.id.manager_icon)
    TextView manager_icon;

    /**
     * Filled from the "uuid" intent extra in onCreate and used as the key for both the load and
     * the update request; it becomes null if the caller did not supply the extra.
     */
    private String mUuid = "";
    private List<GroupBean> mGroupList = new ArrayList<GroupBean>();
    private ToastCommon mToastCommon;
    private ListAdapter mAdapter = null;
    /**
     * Shared choices for both time pickers. The three entries are named "5", "15" and "45", and
     * those names are parsed with Integer.parseInt as seconds.
     */
    private List<KeyInfo> mPushTime = new ArrayList<KeyInfo>();
    private HardwareConfigInfo mHardwareConfigInfo;
    /**
     * These initial values are what updateDDMDeviceConfig sends if it runs before a load has
     * succeeded; after a successful load they hold the server's values.
     */
    private int mIsOpenPush = 1;
    private int mIsReportOpen = 1;
    private int mReportTime = 45;
    private int mPushAppTime = 15;

    // 手势识别
    private int mOpenGesturesRecognition = 0;
    private int mIsOpenDeviceWarn = 1;
    /**
     * 1 on, 2 off, as the local settings set it. While this is 2, both switches are drawn off and a
     * click shows the body-detection dialog instead of toggling.
     */
    private int mOpenBodyDetection = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(CatCameraRemindActivity.this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_door_mirror_remind_setting);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra("uuid");
        // This load runs here and again in onResume, so a fresh start issues the request twice.
        getDoorMirrorHardwareInfo();
        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CatCameraRemindActivity");
        MobclickAgent.onResume(this);
        // Re-reads the config each time the screen comes back to the foreground, so values changed
        // elsewhere, such as body detection, are redrawn.
        getDoorMirrorHardwareInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending redraw is dropped while paused; the reload in onResume posts a new one when it
        // succeeds.
        mUIhHandler.removeMessages(UI_MSG_UPDATE_TIME);
        MobclickAgent.onPageEnd("CatCameraRemindActivity");
        MobclickAgent.onPause(this);
    }

    private void initListView() {
        GroupBean groupBean = new GroupBean();
        groupBean.mainTitle = "推送";
        mGroupList.add(groupBean);

        groupBean = new GroupBean();
        groupBean.mainTitle = "有人停留超过15s后提醒我";
        // After these two adds mGroupList holds positions 0 and 1, which is the count
        // getGroupCount reports.
        mGroupList.add(groupBean);

        groupBean = new GroupBean();
        groupBean.mainTitle = "电话提醒";
        groupBean = new GroupBean();
        groupBean.mainTitle = "有人停留超过45s后提醒我";

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setName("5");
        mPushTime.add(keyInfo);

        keyInfo = new KeyInfo();
        keyInfo.setName("15");
        mPushTime.add(keyInfo);

        keyInfo = new KeyInfo();
        keyInfo.setName("45");
        mPushTime.add(keyInfo);

        mAdapter = new ListAdapter();
        // The adapter reads the activity fields directly, so any later field change needs
        // notifyDataSetChanged, which mUIhHandler performs, before it shows.
        elv_detail.setAdapter(mAdapter);

        //设置父列表的点击监听
        elv_detail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click so the group cannot open or close; returning
                // false lets the list toggle it. While push is off (2), group 1 cannot open. When
                // the group is already open, this click closes it, and that is the moment the
                // chosen time is sent.
                if (groupPosition == 1) {
                    if (mIsOpenPush == 2) {
                        return true;
                    }
                    if (mIsOpenPush == 1) {
                        if (elv_detail.isGroupExpanded(groupPosition)){
                            updateDDMDeviceConfig();
                        }
                    }
                } else if (groupPosition == 3) {
                    if (mIsReportOpen == 2) {
                        return true;
                    }
                    if (mIsReportOpen == 1) {
                        if (elv_detail.isGroupExpanded(groupPosition)){
                            updateDDMDeviceConfig();
                        }
                    }
                }
                return false;
            }
        });
        elv_detail.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (groupPosition == 1) {
                    // Example: tapping child 2 parses "45", so mPushAppTime becomes 45; after the
                    // redraw the header reads 45s and that child is drawn larger. Nothing is sent
                    // until the header is clicked to close the group or a switch changes.
                    mPushAppTime = Integer.parseInt(mPushTime.get(childPosition).getName());
                } else if (groupPosition == 3) {
                    mReportTime = Integer.parseInt(mPushTime.get(childPosition).getName());
                }
                // The redraw goes through the handler, the same path the network callback uses.
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    /**
     * Group positions have fixed meanings: 0 is the push switch, 1 the push time, 2 the report
     * switch and 3 the report time. Only positions 1 and 3 have children, and both take them from
     * mPushTime.
     */
    public class ListAdapter extends BaseExpandableListAdapter {
        //返回父列表个数
        @Override
        public int getGroupCount() {
            return mGroupList.size();
        }
        //返回子列表个数
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 1) {
                return mPushTime.size();
            } else if (groupPosition == 3) {
                return mPushTime.size();
            }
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
            // IDs equal positions, and the groups never move, so these IDs stay stable as
            // hasStableIds promises.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Standard holder pattern: views are looked up once per inflated row, and recycled
            // rows get their holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(CatCameraRemindActivity.this, R.layout.door_mirror_remind_group_item, null);
                groupHolder = new GroupHolder();
                groupHolder.rl_door_mirror_remind_ground = convertView.findViewById(R.id.rl_door_mirror_remind_ground);
                groupHolder.mainTitle = convertView.findViewById(R.id.tv_main_title);
                groupHolder.subtitle = convertView.findViewById(R.id.tv_subtitle);
                groupHolder.moreArrow = convertView.findViewById(R.id.iv_more_arrow);
                groupHolder.toggleButton = convertView.findViewById(R.id.toggle_app_unlock);
                groupHolder.tvModify = convertView.findViewById(R.id.tv_modify);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // The bean title is applied first; positions 1 and 3 then overwrite it with text that
            // contains the current seconds.
            groupHolder.mainTitle.setText(mGroupList.get(groupPosition).mainTitle);
            if (groupPosition == 0) {
                groupHolder.subtitle.setVisibility(View.GONE);
                groupHolder.moreArrow.setVisibility(View.GONE);
                groupHolder.tvModify.setVisibility(View.GONE);
                groupHolder.toggleButton.setVisibility(View.VISIBLE);
                // The switch shows on only when body detection is not off (2) and pushing is 1.
                // Any other combination draws it off.
                if (mOpenBodyDetection != 2 && mIsOpenPush == 1) {
                    groupHolder.toggleButton.setToggleOn();
                } else {
                    groupHolder.toggleButton.setToggleOff();
                }
                // Listeners are attached again on every bind because a recycled row may last have
                // been bound to another position. On maps to 1 and off to 2; the list is then
                // redrawn and the whole config is sent.
                groupHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if (on) {
                            mIsOpenPush = 1;
                        } else {
                            mIsOpenPush = 2;
                        }
                        ListAdapter.this.notifyDataSetChanged();
                        updateDDMDeviceConfig();
                    }
                });
                // The click listener decides whether the switch may change. With body detection off
                // (2) it is forced off and the dialog explains why.
                groupHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton toggleButton = (ToggleButton) v;
                        if (mOpenBodyDetection == 2) {
                            toggleButton.setToggleOff();
                            showOpenDeviceWarnDialog();
                            return;
                        }
                        toggleButton.toggle(true);
                    }
                });
            } else if (groupPosition == 1) {
                // While push is off, every redraw closes group 1 so its choices disappear. Because
                // onGroupClick also refuses the click in that state, the group cannot be reopened.
                if (mIsOpenPush == 2) {
                    elv_detail.collapseGroup(groupPosition);
                }
                groupHolder.subtitle.setVisibility(View.GONE);
                groupHolder.toggleButton.setVisibility(View.GONE);
                // Example: with mPushAppTime at 15 the row reads "有人停留超过15s后提醒我", indented by two
                // tabs.
                groupHolder.mainTitle.setText("\t\t有人停留超过" + mPushAppTime + "s后提醒我");
                groupHolder.rl_door_mirror_remind_ground.setBackgroundResource(R.drawable.fingerprint_info_style);
                // The arrow and label follow the expansion state: a down arrow with "完成" while
                // open, the plain arrow with "修改" while closed. Clicking "完成" closes the group and
                // triggers the send in onGroupClick.
                if (elv_detail.isGroupExpanded(groupPosition)) {
                    groupHolder.moreArrow.setImageResource(R.mipmap.more_arrow_down);
                    groupHolder.tvModify.setText("完成");
                } else {
                    groupHolder.moreArrow.setImageResource(R.mipmap.more_arrow);
                    groupHolder.tvModify.setText("修改");
                }
            } else if (groupPosition == 2) {
                groupHolder.subtitle.setVisibility(View.GONE);
                groupHolder.moreArrow.setVisibility(View.GONE);
                groupHolder.tvModify.setVisibility(View.GONE);
                groupHolder.toggleButton.setVisibility(View.VISIBLE);
                if (mOpenBodyDetection != 2 && mIsReportOpen == 1) {
                    groupHolder.toggleButton.setToggleOn();
                } else {
                    groupHolder.toggleButton.setToggleOff();
                }
                groupHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if (on) {
                            // Unlike group 0, switching this one on also shows the body-detection
                            // dialog before mIsReportOpen is set to 1.
                            showOpenDeviceWarnDialog();
                            mIsReportOpen = 1;
                        } else {
                            mIsReportOpen = 2;
                        }
                        ListAdapter.this.notifyDataSetChanged();
                        updateDDMDeviceConfig();
                    }
                });
                groupHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton toggleButton = (ToggleButton) v;
                        if (mOpenBodyDetection == 2) {
                            toggleButton.setToggleOff();
                            showOpenDeviceWarnDialog();
                            return;
                        }
                        toggleButton.toggle(true);
                    }
                });
            } else if (groupPosition == 3) {
                // Same rule as group 1: while reporting is off (2), the time group is kept closed.
                if (mIsReportOpen == 2) {
                    elv_detail.collapseGroup(groupPosition);
                }
                groupHolder.rl_door_mirror_remind_ground.setBackgroundResource(R.drawable.fingerprint_info_style);
                groupHolder.subtitle.setVisibility(View.GONE);
                groupHolder.toggleButton.setVisibility(View.GONE);
                groupHolder.mainTitle.setText("\t\t有人停留超过" + mReportTime + "s后提醒我");
                if (elv_detail.isGroupExpanded(groupPosition)) {
                    groupHolder.moreArrow.setImageResource(R.mipmap.more_arrow_down);
                    groupHolder.tvModify.setText("完成");
                } else {
                    groupHolder.moreArrow.setImageResource(R.mipmap.more_arrow);
                    groupHolder.tvModify.setText("修改");
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder = new ChildHolder();
            if (convertView == null) {
                convertView = View.inflate(CatCameraRemindActivity.this, R.layout.door_mirror_remind_child_item, null);
                childHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            if (groupPosition == 1) {
                childHolder.title.setText(mPushTime.get(childPosition).getName() + "s");
                // The selected choice is the one whose parsed name equals the current time; it is
                // drawn at size 20 and the others at 16. If the loaded time matches none of 5, 15
                // or 45, every child is drawn at 16.
                if (mPushAppTime == Integer.parseInt(mPushTime.get(childPosition).getName())) {
                    childHolder.title.setTextSize(20);
                } else {
                    childHolder.title.setTextSize(16);
                }
            } else if (groupPosition == 3) {
                childHolder.title.setText(mPushTime.get(childPosition).getName() + "s");
                if (mReportTime == Integer.parseInt(mPushTime.get(childPosition).getName())) {
                    childHolder.title.setTextSize(20);
                } else {
                    childHolder.title.setTextSize(16);
                }
            }
            return convertView;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class GroupHolder {
        RelativeLayout rl_door_mirror_remind_ground;
        TextView mainTitle;
        TextView subtitle;
        TextView tvModify;
        ImageView moreArrow;
        ToggleButton toggleButton;
    }

    private class ChildHolder {
        public TextView title;
    }

    private class GroupBean {
        public boolean switch_status;
        public String mainTitle;
        public String subTitle;
    }

    /**
     * Created without an explicit looper, so it uses the looper of the thread that builds the
     * activity. Both the load callback and child clicks post UI_MSG_UPDATE_TIME here, which gives
     * redraws a single path.
     */
    Handler mUIhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //时间更新的消息
                case UI_MSG_UPDATE_TIME:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tells the user to turn on body detection in "本地设置" first. Its OK listener does nothing more.
     */
    private void showOpenDeviceWarnDialog() {
        DialogUtils dialogUtils = new DialogUtils(CatCameraRemindActivity.this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("请先往\"本地设置\"开启人体监测");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.show();
    }

    /**
     * Sends the full config, not just the field that changed. Fields this screen never edits
     * (gesture recognition, device warn and body detection) go back exactly as they were last
     * loaded. Success shows a toast; onError and onWrong both go to the shared error toast.
     */
    private void updateDDMDeviceConfig() {
        RequestParams requestParams = HttpManager.getGeneralParam(CatCameraRemindActivity.this, "/api/ddm/v1/update_device_config");
        requestParams.put("uuid", mUuid);
        requestParams.put("is_open_push", mIsOpenPush);
        requestParams.put("is_report_open", mIsReportOpen);
        requestParams.put("report_time", mReportTime);
        requestParams.put("push_app_time", mPushAppTime);
        requestParams.put("is_open_device_warn", mIsOpenDeviceWarn);
        requestParams.put("open_gestures_recognition", mOpenGesturesRecognition);
        requestParams.put("open_body_detection", mOpenBodyDetection);
        GlobalParam.gHttpMethod.updateDDMDeviceConfig(CatCameraRemindActivity.this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                mToastCommon.ToastShow(CatCameraRemindActivity.this, R.drawable.toast_style, -1, "提醒状态修改成功啦");
            }

            @Override
            public void onError(int stateCode, String responseString) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraRemindActivity.this, stateCode, responseString);
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraRemindActivity.this, errorNo, strMsg);
            }
        });
    }

    private void getDoorMirrorHardwareInfo() {
        HttpManager.getGeneralParam(CatCameraRemindActivity.this, "/api/ddm/v1/get_device_info");
        // On success args[0] is cast to DDMDevice, and its hardware config overwrites all seven
        // flag and time fields: phone_push_time feeds mReportTime and app_push_time feeds
        // mPushAppTime. A redraw is posted afterwards. Errors only show a toast and leave the
        // fields as they were.
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(CatCameraRemindActivity.this, mUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                DDMDevice device = (DDMDevice) args[0];
                mHardwareConfigInfo = device.getHardware_config();
                mReportTime = mHardwareConfigInfo.getPhone_push_time();
                mPushAppTime = mHardwareConfigInfo.getApp_push_time();
                mIsReportOpen = mHardwareConfigInfo.getIs_report_open();
                mIsOpenPush = mHardwareConfigInfo.getIs_open_push();
                mOpenGesturesRecognition = mHardwareConfigInfo.getOpen_gestures_recognition();
                mIsOpenDeviceWarn = mHardwareConfigInfo.getIs_open_device_warn();
                mOpenBodyDetection = mHardwareConfigInfo.getOpen_body_detection();
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
            }

            @Override
            public void onError(int stateCode, String responseString) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraRemindActivity.this, stateCode, responseString);
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraRemindActivity.this, errorNo, strMsg);
            }
        });
    }
}
