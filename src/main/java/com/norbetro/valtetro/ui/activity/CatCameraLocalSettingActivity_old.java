/*
 * Shows and edits the alarm and detection settings of one device, identified by the "uuid" intent
 * extra, as five fixed rows in an ExpandableListView. getDoorMirrorHardwareInfo fetches the
 * device's hardware config and copies it into the int flag fields. The adapter renders each row
 * from those flags. Toggle and child clicks change the flags, and updateDDMDeviceConfig posts all
 * of them back to the server in one request. Redraws go through mUIhHandler, which calls
 * notifyDataSetChanged, so the rows always reflect the shared flag fields rather than any state
 * stored in the views.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.drawable.Drawable;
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

/**
 * Row positions 0 to 4 are fixed by initListView. The group click listener, the child click
 * listener and the adapter all branch on those same indices, so reordering or inserting a row
 * means updating every one of them.
 */
public class CatCameraLocalSettingActivity_old extends BaseActivity  {
    /**
     * Used as the page name for the MobclickAgent page start and page end calls.
     */
    private static final String TAG = "CatCameraLocalSettingActivity";
    //标题栏和图像
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.civ_user_portrait)
    CircleImageView civ_user_portrait;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    @BindView(R.id.tv_user_account)
    TextView tv_user_account;
    @BindView(R.id.manager_icon)
    TextView manager_icon;

    @BindView(R.id.elv_detail)
    ExpandableListView elv_detail;

    /**
     * The only message mUIhHandler handles; each one triggers a full adapter refresh.
     */
    private static final int UI_MSG_UPDATE_TIME = 1;

    /**
     * Sent as "uuid" on every fetch and update request.
     */
    private String mUuid = "";
    /**
     * One bean per row, in display order.
     */
    private List<GroupBean> mGroupList = new ArrayList();                           //标题集合
    /**
     * Child choices for row 2. Each name is parsed with Integer.parseInt as a number of seconds,
     * so names must stay numeric.
     */
    private List<KeyInfo> mPushTime = new ArrayList();                              //有人停留提醒时间选项
    /**
     * Child choices for row 4. Index 0 holds "2", shown as low, and index 1 holds "1", shown as
     * high.
     */
    private List<KeyInfo> mSensitivity = new ArrayList();                           //人体移动监测灵敏度
    private ListAdapter mAdapter = null;

    /**
     * Encoding taken from the code: 1 means phone push is on and 2 means off. At 2, row 2
     * collapses and refuses to expand.
     */
    private int mIsOpenPush = 1;
    private int mIsReportOpen = 1;
    /**
     * Filled from the config's phone_push_time and sent back unchanged as report_time; this screen
     * never edits it.
     */
    private int mReportTime = 45;
    /**
     * Seconds shown in row 2's title and compared against each row 2 child to pick the enlarged
     * one.
     */
    private int mPushAppTime = 15;                                                  //手机推送时间
    private int mOpenGesturesRecognition = 0;
    /**
     * Inverted encoding: 0 shows row 0's toggle as on and 1 shows it as off.
     */
    private int mIsOpenDeviceWarn = 1;                                              //是否开启设备报警
    /**
     * Inverted encoding: 0 means body detection is on and 1 means off. At 1, rows 0 and 1 refuse
     * to switch on, and row 4 collapses and refuses to expand.
     */
    private int mOpenBodyDetection = 0;
    /**
     * Not edited here; the fetched value is sent back as is_open_face_detect.
     */
    private int mIsOpenFaceDetect = 2;                                              //是否开启人脸检测
    /**
     * Sent as pir_sensitivity. A value of 2 is labelled low, and any other value is labelled high.
     */
    private int mBobySensitivity = 1;                                               //pir 灵敏度

    /**
     * Last config received from the server; kept only as the source the flags are copied from.
     */
    private HardwareConfigInfo mHardwareConfigInfo;
    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_door_mirror_local_setting_old);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        // If the extra is absent, mUuid becomes null and that null is what the requests carry.
        mUuid = getIntent().getStringExtra("uuid");
        // The flag fields keep the defaults above until this asynchronous fetch succeeds. On first
        // start the fetch also runs again from onResume.
        getDoorMirrorHardwareInfo();
        initView();
    }

    /**
     * Wires the back action of the title bar's left icon to finish, then builds the list.
     */
    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if(view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });
        initListView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);        //统计时长
        // Re-fetches on every resume so changes made elsewhere show up when the user returns.
        getDoorMirrorHardwareInfo();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Drops any queued refresh so the adapter is not redrawn while the screen is in the
        // background.
        mUIhHandler.removeMessages(UI_MSG_UPDATE_TIME);
        MobclickAgent.onPageEnd( TAG);      //统计页面
        MobclickAgent.onPause(this);        //统计时长
    }
    /**
     * Titles for rows 2 and 4 set here are placeholders; getGroupView overwrites both from
     * mPushAppTime and mBobySensitivity.
     */
    private void initListView() {
        GroupBean groupBean = new GroupBean();
        groupBean.mainTitle = "本地报警";
        groupBean.subTitle = "有人停留超过15s后，猫眼将自动播报「您已在门前逗留很久，请向主人留言」";
        mGroupList.add(groupBean);

        groupBean = new GroupBean();
        groupBean.mainTitle = "报警消息手机提醒";
        mGroupList.add(groupBean);

        groupBean = new GroupBean();
        groupBean.mainTitle = "有人停留超过15s后提醒我";
        mGroupList.add(groupBean);

        groupBean = new GroupBean();
        groupBean.mainTitle = "人体监测";
        groupBean.subTitle = "开启后，系统将自动检测到门口的人员动态并记录下来";
        mGroupList.add(groupBean);

        groupBean = new GroupBean();
        groupBean.mainTitle = "人体移动监测灵敏度：高";
        mGroupList.add(groupBean);

        // Two delay options, 15s and 45s. Picking one only changes mPushAppTime; the value is sent
        // when the row is collapsed.
        KeyInfo iem = new KeyInfo();
        iem.setName("15");
        mPushTime.add(iem);
        iem = new KeyInfo();
        iem.setName("45");
        mPushTime.add(iem);

        // Stored as sensitivity codes in the order low, then high, matching the labels
        // getChildView assigns by position.
        KeyInfo it = new KeyInfo();
        it.setName("2");
        mSensitivity.add(it);
        it = new KeyInfo();
        it.setName("1");
        mSensitivity.add(it);

        mAdapter = new ListAdapter();
        elv_detail.setAdapter(mAdapter);

        // Returning true consumes the click so the group does not expand. Returning false lets the
        // list expand or collapse it.
        elv_detail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // With push off (2), row 2 stays shut. With push on, a click on an already
                // expanded row is the "完成" (done) action: it collapses the row and saves the
                // chosen delay.
                if(groupPosition == 2) {
                    if(mIsOpenPush == 2) {
                        return true;
                    } else if(mIsOpenPush == 1) {
                        if(elv_detail.isGroupExpanded(groupPosition)) {
                            updateDDMDeviceConfig();
                        }
                    }
                } else if(groupPosition == 4) {
                    // Same gate for row 4, keyed on body detection. At 1 (off) the row stays shut;
                    // at 0, collapsing it saves the chosen sensitivity.
                    if(mOpenBodyDetection == 1) {
                        return true;
                    } else if(mOpenBodyDetection == 0) {
                        if(elv_detail.isGroupExpanded(groupPosition)) {
                            updateDDMDeviceConfig();
                        }
                    }
                }
                return false;
            }
        });

        // A child click only records the choice and redraws so the picked child is enlarged.
        // Nothing is sent to the server until the group collapses.
        elv_detail.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if(groupPosition == 2) {
                    // Example: tapping child 1 parses "45", so mPushAppTime becomes 45 and row 2
                    // reads "…超过45s后提醒我".
                    mPushAppTime = Integer.parseInt(mPushTime.get(childPosition).getName());
                } else if(groupPosition == 4) {
                    // Example: tapping child 0 parses "2", so mBobySensitivity becomes 2 and row 4
                    // reads "灵敏度：低".
                    mBobySensitivity = Integer.parseInt(mSensitivity.get(childPosition).getName());
                }
                // The refresh goes through the handler instead of calling notifyDataSetChanged
                // directly here.
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
                return true;
            }
        });
    }
    /**
     * Tells the user to turn on body detection first. It is shown when row 0 or row 1 is tapped
     * while mOpenBodyDetection is 1, and its OK handler does nothing further.
     */
    private void  OpenDeviceWarn(){
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent("请先开启\"人体监测\"");
        dialog.setOkBtnText("确定");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        dialog.show();
    }
    /**
     * Confirmation before turning body detection off. Only OK changes the toggle; cancelling
     * leaves it on and leaves the flags untouched.
     */
    private void showOpenBodyDetectionDialog(final ToggleButton tb) {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent("关闭人体监测功能后，将同时关闭本地报警和提醒功能，是否确认关闭？");
        dialog.setOkBtnText("确定");
        dialog.setCancelBtnText("取消");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // The toggle change set by setOnToggleChanged in row 3 is what writes
                // mOpenBodyDetection = 1 and clears the alarm and push flags.
                tb.toggle(true);
                tb.setToggleOff();
            }
        });
        dialog.show();
    }
    /**
     * Sends the complete current flag set, not just the changed field, so every call overwrites
     * all nine settings on the server with the local values.
     */
    private void updateDDMDeviceConfig() {
        String sign_url = "/api/ddm/v1/update_device_config";
        RequestParams params = HttpManager.getGeneralParam(this, sign_url);
        params.put("uuid",mUuid);
        params.put("is_open_push",mIsOpenPush);
        params.put("is_report_open",mIsReportOpen);
        params.put("report_time",mReportTime);
        params.put("push_app_time",mPushAppTime);
        params.put("is_open_device_warn",mIsOpenDeviceWarn);
        params.put("open_gestures_recognition",mOpenGesturesRecognition);
        params.put("open_body_detection",mOpenBodyDetection);
        params.put("is_open_face_detect",mIsOpenFaceDetect);
        params.put("pir_sensitivity",mBobySensitivity);
        // On success a toast confirms the change. Both onError and onWrong show the same shared
        // error toast.
        GlobalParam.gHttpMethod.updateDDMDeviceConfig(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mToastCommon.ToastShow(CatCameraLocalSettingActivity_old.this, R.drawable.toast_style, -1, "状态修改成功啦");
            }

            @Override
            public void onError(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity_old.this, code, error);
            }

            @Override
            public void onWrong(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity_old.this, code, error);
            }
        });

    }
    /**
     * Builds the signed params, but the request itself goes through getDoorMirrorHardwareInfo with
     * only the uuid.
     */
    private void getDoorMirrorHardwareInfo() {
        String sign_url = "/api/ddm/v1/get_device_info";
        HttpManager.getGeneralParam(this, sign_url);
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(this, mUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                // The first callback argument is expected to be the DDMDevice.
                DDMDevice ddmDevice = (DDMDevice) data[0];
                //更新猫眼硬件配置信息
                mHardwareConfigInfo = ddmDevice.getHardware_config();
                mReportTime = mHardwareConfigInfo.getPhone_push_time();
                mPushAppTime = mHardwareConfigInfo.getApp_push_time();
                mIsReportOpen = mHardwareConfigInfo.getIs_report_open();
                mIsOpenPush = mHardwareConfigInfo.getIs_open_push();
                mOpenGesturesRecognition = mHardwareConfigInfo.getOpen_gestures_recognition();
                mIsOpenDeviceWarn = mHardwareConfigInfo.getIs_open_device_warn();
                mOpenBodyDetection = mHardwareConfigInfo.getOpen_body_detection();
                mIsOpenFaceDetect = mHardwareConfigInfo.getIs_open_face_detect();
                mBobySensitivity = mHardwareConfigInfo.getPir_sensitivity();
                // Every flag is overwritten from the server before the redraw, so any local edit
                // not yet saved is replaced.
                mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
            }

            @Override
            public void onError(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity_old.this,code,error);
            }

            @Override
            public void onWrong(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraLocalSettingActivity_old.this,code,error);
            }
        });
    }
    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity.
     * Its single message case redraws the whole list.
     */
    Handler mUIhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UI_MSG_UPDATE_TIME :
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Cached views of one group row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    private class GroupHolder {
       public  TextView mainTitle;
       public  TextView subtitle;
       public  TextView tvModify;
       public  ImageView moreArrow;
       public  ToggleButton toggleButton;
       public  View divider_line;
       public  RelativeLayout rl_door_mirror_local_setting_ground;
       /**
        * Captured once when the row is inflated. Rows 2 and 4 swap in another background, so every
        * bind restores this one first.
        */
       public  Drawable defaultBackground;
    }
    /**
     * Static text for one row. The adapter reads only mainTitle and subTitle.
     */
    private class GroupBean {
        public String mainTitle;
        public String subTitle;
        public boolean switch_status;
    }
    /**
     * Cached title view of a child row.
     */
    private class ChildHolder {
        public TextView title;
    }
    /**
     * Draws the five rows straight from the activity's lists and flags. There is no per-item
     * state, so any flag change needs a notifyDataSetChanged to show.
     */
    public class ListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mGroupList.size();                                   //组的数量
        }
        /**
         * Only rows 2 and 4 expand, with two children each; every other row has none.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if(groupPosition == 2) {
                return mPushTime.size();
            } else if(groupPosition == 4) {
                return mSensitivity.size();
            } else {
                return 0;
            }
        }
        @Override
        public Object getGroup(int groupPosition) {
            return mGroupList.get(groupPosition);                       //组的对象
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }
        /**
         * IDs are just positions. This holds as stable because the row and child lists never
         * change after initListView.
         */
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
        /**
         * Binds one row by its fixed position. Listeners are reattached on every bind because a
         * recycled view may have served a different row.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = View.inflate(CatCameraLocalSettingActivity_old.this, R.layout.door_mirror_local_setting_group_item, null);
                groupHolder = new GroupHolder();
                groupHolder.rl_door_mirror_local_setting_ground = (RelativeLayout) convertView.findViewById(R.id.rl_door_mirror_local_setting_ground);
                groupHolder.mainTitle = (TextView) convertView.findViewById(R.id.tv_main_title);
                groupHolder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
                groupHolder.moreArrow = (ImageView) convertView.findViewById(R.id.iv_more_arrow);
                groupHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_app_unlock);
                groupHolder.divider_line = convertView.findViewById(R.id.divider_line);
                groupHolder.tvModify = (TextView) convertView.findViewById(R.id.tv_modify);
                groupHolder.defaultBackground = groupHolder.rl_door_mirror_local_setting_ground.getBackground();
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // Row 2's title from the bean is overwritten further down with the live delay.
            groupHolder.mainTitle.setText(mGroupList.get(groupPosition).mainTitle);
            groupHolder.subtitle.setText(mGroupList.get(groupPosition).subTitle);
            // Visibility and background are reset here because a recycled view may still carry
            // settings from another row.
            groupHolder.subtitle.setVisibility(View.VISIBLE);
            groupHolder.toggleButton.setVisibility(View.VISIBLE);
            groupHolder.rl_door_mirror_local_setting_ground.setBackgroundDrawable(groupHolder.defaultBackground);
            // Row 0, the local alarm. Its toggle shows on when mIsOpenDeviceWarn is 0.
            if (groupPosition == 0) {
                groupHolder.moreArrow.setVisibility(View.GONE);
                groupHolder.tvModify.setVisibility(View.GONE);
                groupHolder.divider_line.setVisibility(View.VISIBLE);
                if(mIsOpenDeviceWarn==1){
                    groupHolder.toggleButton.setToggleOff();
                }else {
                    groupHolder.toggleButton.setToggleOn();
                }
                // With body detection off (1), the tap is refused: the toggle is forced off and
                // the hint dialog opens. Otherwise the toggle flips and the change listener below
                // saves it.
                groupHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton tb = (ToggleButton) v;
                        if (mOpenBodyDetection==1){
                            tb.setToggleOff();
                            OpenDeviceWarn();
                        }else {
                            tb.toggle(true);
                        }
                    }
                });
                // Turning on stores 0 and turning off stores 1, then saves immediately.
                groupHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if(on){
                            mIsOpenDeviceWarn=0;
                        }else {
                            mIsOpenDeviceWarn=1;
                            notifyDataSetChanged();
                        }
                        updateDDMDeviceConfig();
                    }
                });
            } else if (groupPosition == 1) {
                // Row 1, phone push. It shows on only if body detection is on (0) and push is on
                // (1), so turning detection off always shows this row off.
                groupHolder.subtitle.setVisibility(View.GONE);
                groupHolder.moreArrow.setVisibility(View.GONE);
                groupHolder.divider_line.setVisibility(View.GONE);
                groupHolder.tvModify.setVisibility(View.GONE);
                groupHolder.toggleButton.setVisibility(View.VISIBLE);
                if(mOpenBodyDetection == 0&&mIsOpenPush==1){
                    groupHolder.toggleButton.setToggleOn();
                }else {
                    groupHolder.toggleButton.setToggleOff();
                }
                // Changing push redraws first, so row 2 collapses or becomes expandable right
                // away, then saves.
                groupHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if(on){
                            mIsOpenPush=1;
                        }else {
                            mIsOpenPush=2;
                        }
                        notifyDataSetChanged();
                        updateDDMDeviceConfig();
                    }
                });
                // Tapping goes through the same detection gate as row 0.
                groupHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton tb = (ToggleButton) v;
                        if (mOpenBodyDetection==1){
                            tb.setToggleOff();
                            OpenDeviceWarn();
                        }else {
                            tb.toggle(true);
                        }
                    }
                });
            }else if (groupPosition==2){
                // Rendering itself collapses row 2 once push is off, so an already open list shuts
                // when push is turned off.
                if(mIsOpenPush == 2) {
                    elv_detail.collapseGroup(groupPosition);
                }
                groupHolder.subtitle.setVisibility(View.GONE);
                groupHolder.toggleButton.setVisibility(View.GONE);
                groupHolder.tvModify.setVisibility(View.VISIBLE);
                groupHolder.divider_line.setVisibility(View.VISIBLE);
                // Example: with mPushAppTime 15 the title reads "\t\t有人停留超过15s后提醒我", indented by
                // two tabs under row 1.
                groupHolder.mainTitle.setText("\t\t有人停留超过" + mPushAppTime + "s后提醒我");
                groupHolder.rl_door_mirror_local_setting_ground.setBackgroundResource(R.drawable.fingerprint_info_style);
                // The arrow and the action label follow the expanded state: down arrow and "完成"
                // when open, and "修改" (modify) when shut.
                if (elv_detail.isGroupExpanded(groupPosition)) {
                    groupHolder.moreArrow.setImageResource(R.mipmap.more_arrow_down);
                    groupHolder.tvModify.setText("完成");
                } else {
                    groupHolder.moreArrow.setImageResource(R.mipmap.more_arrow);
                    groupHolder.tvModify.setText("修改");
                }
            }else if (groupPosition==3){
                groupHolder.moreArrow.setVisibility(View.GONE);
                groupHolder.tvModify.setVisibility(View.GONE);
                groupHolder.divider_line.setVisibility(View.GONE);
                // Row 3, body detection. The toggle shows on when mOpenBodyDetection is 0.
                if (mOpenBodyDetection==1){
                    groupHolder.toggleButton.setToggleOff();
                }else {
                    groupHolder.toggleButton.setToggleOn();
                }
                // Turning on stores 0 and saves. Turning off stores 1 and also switches row 0 to
                // off (1) and push to off (2), then redraws and saves all three at once.
                groupHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        if(on){
                            mOpenBodyDetection=0;
                        }else {
                            mOpenBodyDetection=1;
                            /**当关闭人体监测时，关闭设备提醒，关闭提醒*/
                            mIsOpenDeviceWarn = 1;
                            mIsOpenPush = 2;
                            notifyDataSetChanged();
                        }
                        updateDDMDeviceConfig();
                    }
                });
                // Turning off asks for confirmation first; turning on happens without a prompt.
                groupHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton tb = (ToggleButton) v;
                        if (tb.isToggleOn()){
                            showOpenBodyDetectionDialog(tb);
                        }else {
                            tb.toggle(true);
                        }
                    }
                });
            }else if (groupPosition==4){
                // Like row 2, this row collapses during rendering when body detection is off.
                if(mOpenBodyDetection == 1) {
                    elv_detail.collapseGroup(groupPosition);
                }
                groupHolder.rl_door_mirror_local_setting_ground.setBackgroundResource(R.drawable.fingerprint_info_style);
                groupHolder.subtitle.setVisibility(View.GONE);
                groupHolder.toggleButton.setVisibility(View.GONE);
                groupHolder.tvModify.setVisibility(View.VISIBLE);
                groupHolder.divider_line.setVisibility(View.VISIBLE);
                // Example: a fetched pir_sensitivity of 2 gives "灵敏度：低". Values 1, 0 or any other
                // value show "高".
                if(mBobySensitivity == 2) {
                    groupHolder.mainTitle.setText("人体移动监测灵敏度：低");
                } else {
                    groupHolder.mainTitle.setText("人体移动监测灵敏度：高");
                }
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
        /**
         * Labels children and enlarges the one matching the current value.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder = new ChildHolder();
            if (convertView == null) {
                convertView = View.inflate(CatCameraLocalSettingActivity_old.this, R.layout.door_mirror_remind_child_item, null);
                childHolder.title = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // Example: with mPushAppTime 45, "15s" is drawn at 16 and "45s" at 20. If the fetched
            // value matches neither option, for example 30, neither child is enlarged.
            if(groupPosition == 2) {
                childHolder.title.setText(mPushTime.get(childPosition).getName() + "s");
                if(mPushAppTime == Integer.parseInt(mPushTime.get(childPosition).getName())) {
                    childHolder.title.setTextSize(20f);
                } else {
                    childHolder.title.setTextSize(16f);
                }
            } else if(groupPosition == 4) {
                // Labels come from the position, not from the stored code: position 0 is low and
                // matches code "2".
                if(childPosition == 0) {
                    childHolder.title.setText("低");
                } else {
                    childHolder.title.setText("高");
                }
                // The enlarged child marks the current sensitivity, comparing the parsed code with
                // mBobySensitivity.
                if(mBobySensitivity == Integer.parseInt(mSensitivity.get(childPosition).getName())) {
                    childHolder.title.setTextSize(20f);
                } else {
                    childHolder.title.setTextSize(16f);
                }
            }
            return convertView;
        }
        /**
         * Must return true, or the list never delivers child clicks to the listener that records
         * the chosen value.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
