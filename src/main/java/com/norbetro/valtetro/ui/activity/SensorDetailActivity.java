/*
 * Shows one sensor's live status, its protection time windows and, for the master role, its
 * authorized members, and routes taps to the history, settings, time-window and member screens.
 * onCreate loads the cached SensorInfo for the uuid extra, picks one of two layouts by role, then
 * binds views and builds the adapters in initView. While the screen is resumed, mUIHandler polls
 * the server every three seconds through getSensorInfo, which replaces mSensorInfo, merges it into
 * DeviceInfoManager and redraws the status and time windows; onPause stops the loop. Member
 * screens need a gesture unlock unless the stored memberscurtime minute is within one minute of
 * now, and the answers come back through onActivityResult, keyed by result code. Flags in SPUtil
 * limit the no-network, timeout and wrong-status dialogs to one showing until the flags are reset.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.Remind_time;
import com.valtetro.ydservice.model.SensorAuthMemberInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.SensorMemberRecyclerViewAdapter;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.SensorAnimView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SensorDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SensorDetailActivity";
    /**
     * Message codes handled by mUIHandler; UI_REFRESH_DEVICE_INFO re-posts itself and so drives
     * the polling loop.
     */
    private static final int UI_REFRESH_DEVICE_INFO = 101;
    private static final int UI_REFRESH_MEMBER_INFO = 102;
    private static final int UI_REFRESH_DEFEND_TIME = 103;
    private static final int SHOW_DIALOG_REQUEST_ERROR = 104;
    private static final int SHOW_DIALOG_REQUEST_WRONG = 105;
    /**
     * Request code used to start SensorSettingActivity; onActivityResult ignores request codes and
     * acts only on result codes.
     */
    private static final int ACTIVITY_REQUEST = 200;

    /**
     * Result code that a launched screen returns after the sensor is unbound; when it arrives,
     * this screen stops polling and closes.
     */
    public static final int ACTIVITY_RESULT_UNBIND = 201;

    @BindView(R.id.iv_lock)
    ImageView iv_lock;
    @BindView(R.id.iv_network)
    ImageView iv_network;
    @BindView(R.id.iv_battery)
    ImageView iv_battery;
    @BindView(R.id.iv_switch)
    ImageView iv_switch;

    @BindView(R.id.tv_connect_desc)
    TextView tv_connect_desc;
    @BindView(R.id.tv_battery)
    TextView tv_battery;

    @BindView(R.id.ll_sensor_history)
    LinearLayout ll_sensor_history;

    @BindView(R.id.rl_open_lock)
    RelativeLayout rl_open_lock;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.tv_sensor_state)
    TextView tv_sensor_state;

    @BindView(R.id.iv_circle1)
    ImageView iv_circle1;

    @BindView(R.id.iv_circle2)
    ImageView iv_circle2;

    @BindView(R.id.iv_circle3)
    ImageView iv_circle3;

    @BindView(R.id.tv_network)
    TextView tv_network;

    @BindView(R.id.ll_up_locked)
    LinearLayout ll_up_locked;

    @BindView(R.id.ll_insurance)
    LinearLayout ll_insurance;

    @BindView(R.id.tv_up_locked)
    TextView tv_up_locked;

    @BindView(R.id.iv_up_locked)
    ImageView iv_up_locked;

    @BindView(R.id.tv_protected_time)
    TextView tv_protected_time;

    @BindView(R.id.tv_insurance)
    TextView tv_insurance;

    @BindView(R.id.iv_insurance)
    ImageView iv_insurance;

    @BindView(R.id.tv_member)
    TextView tv_member;

    @BindView(R.id.iv_open_animation_ring)
    ImageView iv_open_animation_ring;

    @BindView(R.id.ll_member_container)
    RecyclerView ll_member_container;

    @BindView(R.id.lv_defend)
    ListView lv_defend;

    @BindView(R.id.ll_more)
    LinearLayout ll_more;

    @BindView(R.id.sensor_anim_view)
    SensorAnimView sensor_anim_view;

    @BindView(R.id.rl_layoutmember)
    RelativeLayout rl_layoutmember;

    private CommonAdapter defendAdapter = null;
    private SensorMemberRecyclerViewAdapter memberAdapter = null;

    /**
     * Refilled in place with clear and addAll and never reassigned, unlike the two member lists
     * below.
     */
    private List<Remind_time> mRemindList = new ArrayList<>();
    /**
     * Both member lists are replaced with new objects by getMemberList and getAuthMemberList, so
     * refreshMemberRecycler has to hand the new references to memberAdapter again.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    private List<SensorAuthMemberInfo> mSensorAuthMemberList = new ArrayList<>();

    private DeviceBaseInfo mDeviceInfo = null;
    private SensorInfo mSensorInfo;
    private String mSensorSn;
    private String mUuid;
    /**
     * 1 when the cached sensor role is ROLE_MASTER, else 0; it picks the layout, decides whether
     * the member section is shown and whether time windows are listed.
     */
    private int mRole = 0;
    /**
     * Minutes since the epoch at the last member tap, compared with the stored memberscurtime
     * minute to decide whether a gesture unlock is needed.
     */
    private int curTime = 0;


    private int mState = 0;
    private final int STATE_CONNECTING = 0;
    private final int STATE_CONNECTED_SUCCESS = 1;
    private final int STATE_CONNECTED_FAIL = 0;
    private final int STATE_CLOSED = 2;
    private final int STATE_OPEN = 1;

    private DeviceInfoManager mDeviceInfoManager;
    private boolean mUpdatePrivacyPolicy = true;

    private ToastCommon mToastCommon;

    private DialogUtils mNotNetConnectdialog;
    private DialogUtils mPrivacyDialog;
    /**
     * Member tapped just before a gesture unlock was started; used when that unlock returns result
     * code 3.
     */
    private MemberInfo mOnItemMemberInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sensor for this uuid must already be cached in DeviceInfoManager, because its role is
        // read below without a null check.
        mUuid = getIntent().getStringExtra("uuid");
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        mSensorInfo = mDeviceInfoManager.getSensorInfo(mUuid);
        Log.i("mSensorInfo", new Gson().toJson(mSensorInfo));
        if (mSensorInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
            setContentView(R.layout.activity_sensor_detail);
            mRole = 1;
        } else {
            mRole = 0;
            setContentView(R.layout.activity_sensor_detail_2);
        }
        // Binding must come after setContentView so ButterKnife finds the views of the chosen
        // layout, and initView must come after binding because it uses those views.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();

    }

    private void showMemberPortrait(final List<SensorAuthMemberInfo> memberList) {
        if (memberList == null || memberList.size() <= 0) {
            return;
        }
    }

    /**
     * Posts to the UI thread so it can be called from the member-list network callback, and passes
     * the current list objects because the fetches replace the fields.
     */
    public void refreshMemberRecycler() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                memberAdapter.setAuthList(mSensorAuthMemberList);
                memberAdapter.setMemberList(mMemberList);
                memberAdapter.notifyDataSetChanged();
            }
        });
    }


    @OnClick(R.id.ll_more)
    public void onMoreClicked() {
        // Example: a stored minute of 1000 with now at 1001 gives 1, which is not above 1, so the
        // gesture is skipped; with now at 1002 the gap is 2 and a gesture is required. A stored 0
        // means no minute was saved yet.
        curTime = (int) (System.currentTimeMillis() / 1000 / 60);
        int savedCurTime = (int) SPUtil.getInstance(this).get("memberscurtime", 0);
        if (savedCurTime == 0 || curTime - savedCurTime > 1) {
            if (ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                Intent intent = new Intent();
                intent.setClass(this, UnLockGestureActivity.class);
                intent.putExtra("gestureId", "member");
                // Request code 1 is never checked; onActivityResult reacts to a returned result
                // code 1 by calling enterMemberActivity.
                startActivityForResult(intent, 1);
            } else {
                startActivity(new Intent(this, LockGestureActivity.class));
            }
        } else {
            enterMemberActivity();
        }

    }

    /**
     * Collects into mDataList the members that have no auth entry for this sensor and whose
     * contact phone is not NO_PHONE, then opens AddSensorMember1Activity if any exist, or
     * AddSensorMember2Activity otherwise.
     */
    private void enterMemberActivity() {

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mDataList.clear();
        MyLogger.ddLog(TAG).e("mDataList:" + mDataList.size());
        for (int i = 0; i < mMemberList.size(); i++) {
            for (int a = 0; a < mSensorAuthMemberList.size(); a++) {
                if (!mMemberList.get(i).getUserid().equals(mSensorAuthMemberList.get(a).getUserid())) {

                    if (!TextUtils.equals(mMemberList.get(i).getContact().getPhone(), "NO_PHONE")) {
                        // A member is added only when the scan reaches the last auth entry without
                        // a match, since a match breaks out first. Example: members A and B with
                        // auth list [A]: A breaks at index 0, B misses at index 0, which is the
                        // last index, so only B is added. With an empty auth list the inner loop
                        // never runs and nothing is added.
                        if (a == mSensorAuthMemberList.size() - 1) {
                            mDataList.add(mMemberList.get(i));
                        }
                    }
                } else {
                    break;
                }
            }
        }

        if (mDataList != null) {
            if (mDataList.size() > 0) {
                // Candidates exist, so the auth list, the full member list, the uuid and the
                // parent are all passed on.
                Intent intent = new Intent(this, AddSensorMember1Activity.class);
                intent.putExtra("auths", (Serializable) mSensorAuthMemberList);
                intent.putExtra("members", (Serializable) mMemberList);
                intent.putExtra("uuid", mSensorInfo.getUuid());
                intent.putExtra("parent", mSensorInfo.getParent());
                startActivity(intent);
            } else {
                // No candidate, which includes the empty auth list case; only the member list,
                // uuid and parent are passed.
                Intent intent = new Intent(this, AddSensorMember2Activity.class);
                intent.putExtra("memberinfos", (Serializable) mMemberList);
                intent.putExtra("uuid", mUuid);
                intent.putExtra("parent", mSensorInfo.getParent());
                startActivity(intent);
            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any launched screen that returns one of
        // these codes triggers the action.
        switch (resultCode) {
            case ACTIVITY_RESULT_UNBIND://解绑传感器后返回
                // Polling is cancelled before finishing so no queued refresh stays pending.
                mUIHandler.removeMessages(UI_REFRESH_DEVICE_INFO);
                finish();
                break;
            case 1:
                enterMemberActivity();
                break;
            case 3:
                // Nothing to open unless a member item was tapped before the unlock started.
                if (mOnItemMemberInfo == null) {
                    return;
                }
                enterSensorMemberDetail(mOnItemMemberInfo);

                break;
            default:
                break;
        }

    }

    public void setDeviceStatus(SensorInfo sensorInfo) {
        changeCircle(sensorInfo);
        changeIcon(sensorInfo);
    }

    public void changeCircle(SensorInfo sensorInfo) {
        // onoff_line 1 counts as online; any other value shows the no-response circle and hides
        // the animation.
        if (sensorInfo.getOnoff_line() == 1) {
            sensor_anim_view.setVisibility(View.VISIBLE);
            iv_circle1.setVisibility(View.VISIBLE);
            // open_state 2 shows the closed image and stops the animation, 1 shows the open image
            // and starts it; any other value leaves the previous image and text.
            if (sensorInfo.getOpen_state() == 2) {
                iv_circle1.setImageResource(R.mipmap.sensor_close);
                tv_sensor_state.setText("关闭");
                sensor_anim_view.setColor("#4EE4A8");
                sensor_anim_view.stopRun();
            } else if (sensorInfo.getOpen_state() == 1) {
                iv_circle1.setImageResource(R.mipmap.sensor_open);
                sensor_anim_view.setColor("#FFE82641");
                tv_sensor_state.setText("打开");
                sensor_anim_view.startRun();
                sensor_anim_view.startAnimFromActivity();
            }
            iv_circle2.setVisibility(View.INVISIBLE);
        } else {
            iv_circle2.setVisibility(View.VISIBLE);
            iv_circle2.setImageResource(R.mipmap.sensor_no_response);
            iv_circle1.setVisibility(View.INVISIBLE);
            sensor_anim_view.setVisibility(View.INVISIBLE);
        }
    }

    public void changeIcon(SensorInfo sensorInfo) {
        if (sensorInfo.getOnoff_line() == 1) {
            iv_network.setImageResource(R.mipmap.network);
            tv_network.setText("在线");
            // lqi bands: 80 and above strong, 40 to 79 medium, 1 to 39 weak; 0 or below keeps the
            // online text and full icon set just above.
            int lqi = sensorInfo.getLqi();
            if (lqi >= 80) {
                tv_network.setText("强");
                iv_network.setImageResource(R.mipmap.network);
            } else if (lqi >= 40 && lqi < 80) {
                tv_network.setText("中");
                iv_network.setImageResource(R.mipmap.lock_detail_wifi_middle);
            } else if (lqi > 0 && lqi < 40) {
                tv_network.setText("弱");
                iv_network.setImageResource(R.mipmap.lock_detail_wifi_weak);
            }

        } else if (sensorInfo.getOnoff_line() == 2) {
            iv_network.setImageResource(R.mipmap.network_disconnect);
            tv_network.setText("断开");
        } else {
            iv_network.setImageResource(R.mipmap.network_disconnect);
            tv_network.setText("未知");
        }

        // Battery bands: 41 to 100 normal icon, 11 to 40 light warning, 0 to 10 warning; anything
        // outside 0 to 100 shows the warning icon with unknown text. Example: 40 falls in the
        // light-warning band, 101 is unknown.
        if (sensorInfo.getPower() > 40 && sensorInfo.getPower() <= 100) {
            iv_battery.setImageResource(R.mipmap.battery);
            tv_battery.setText(sensorInfo.getPower() + "%");
        } else if (sensorInfo.getPower() <= 40 && sensorInfo.getPower() > 10) {
            iv_battery.setImageResource(R.mipmap.battery_light_warning);
            tv_battery.setText(sensorInfo.getPower() + "%");
        } else if (sensorInfo.getPower() <= 10 && sensorInfo.getPower() >= 0) {
            iv_battery.setImageResource(R.mipmap.battery_warning);
            tv_battery.setText(sensorInfo.getPower() + "%");
        } else {
            iv_battery.setImageResource(R.mipmap.battery_warning);
            tv_battery.setText("电量未知");
        }

    }

    @Override
    public void onClick(View v) {
        // Only the history row registers this listener, in initView, so every other id is ignored.
        if (v.getId() == R.id.ll_sensor_history) {
            Log.i("startActivity", "SensorDetailActivity.this,SensorHistoryActivity.class");
            Intent intent = new Intent(SensorDetailActivity.this, SensorHistoryActivity.class);
            intent.putExtra("extra_uuid", mUuid);
            intent.putExtra("nickname", mSensorInfo.getNickname());
            startActivity(intent);
        }
    }


    private void initView() {


        defendAdapter = new CommonAdapter<Remind_time>(SensorDetailActivity.this, mRemindList, R.layout.defend_time_item) {
                    @Override
                    public void convert(ViewHolder helper, Remind_time item, View convertView, int position) throws ParseException {
                        int beginH = item.getBegin_h();
                        int beginM = item.getBegin_m();
                        int endH = item.getEnd_h();
                        int endM = item.getEnd_m();
                        // Equal begin and end times, for example 8:00 to 8:00, mark an all-day
                        // window.
                        if (beginH == endH && beginM == endM) {
                            helper.setText(R.id.tv_defend, "默认防护");
                            helper.setText(R.id.tv_defend_time, "全天24小时");
                        } else {
                            // Numbered 1 for the first row and 2 for every later row, so the
                            // labels expect at most two windows.
                            helper.setText(R.id.tv_defend, "防护时段" + (position == 0 ? 1 : 2));
                            helper.setText(R.id.tv_defend_time, item.beginTimeToString() + "-" + item.endTimeToString());
                        }

                    }

                }

        ;

        memberAdapter = new SensorMemberRecyclerViewAdapter(SensorDetailActivity.this);
        memberAdapter.setAuthList(mSensorAuthMemberList);
        memberAdapter.setMemberList(mMemberList);
        memberAdapter.setListener(new SensorMemberRecyclerViewAdapter.IMemberRecyclerViewListener() {
            @Override
            public void memberItemOnClick(MemberInfo member, SensorAuthMemberInfo authMember) {
                // Stores the tapped entry's role in the global GlobalParam.mCurUserRole before any
                // navigation.
                GlobalParam.mCurUserRole = authMember.getRole();
                curTime = (int) (System.currentTimeMillis() / 1000 / 60);
                int savedCurTime = (int) SPUtil.getInstance(SensorDetailActivity.this).get("memberscurtime", 0);
                // Same one-minute gesture window as onMoreClicked.
                if (savedCurTime == 0 || curTime - savedCurTime > 1) {
                    if (ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                        Intent intent = new Intent();
                        intent.setClass(SensorDetailActivity.this, UnLockGestureActivity.class);
                        // The userid add_button marks the add entry rather than a real member; it
                        // sends the gesture id member instead of memberdetail.
                        if (TextUtils.equals(authMember.getUserid(), "add_button")) {
                            intent.putExtra("gestureId", "member");
                        } else {
                            intent.putExtra("gestureId", "memberdetail");
                        }
                        startActivityForResult(intent, 1);
                        // Kept so that result code 3 from the unlock can open this member's
                        // detail.
                        mOnItemMemberInfo = member;
                    } else {
                        startActivity(new Intent(SensorDetailActivity.this, LockGestureActivity.class));
                    }
                } else {
                    // Within the window, the add entry takes the onMoreClicked path, which
                    // rechecks the window and goes straight to enterMemberActivity.
                    if (TextUtils.equals(authMember.getUserid(), "add_button")) {
                        onMoreClicked();
                    } else {
                        enterSensorMemberDetail(member);
                    }
                }


            }
        });
        // Members scroll horizontally in one row.
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        ll_member_container.setLayoutManager(lm);
        ll_member_container.setAdapter(memberAdapter);
        lv_defend.setAdapter(defendAdapter);
        lv_defend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
                Intent rtIntent = new Intent(SensorDetailActivity.this, SettingDefendTimeActivity.class);
                Bundle bundle = new Bundle();
                rtIntent.putExtra("extra_uuid", mUuid);
                // Passes the tapped window together with the whole list, plus the sensor's geo and
                // inet values.
                rtIntent.putExtra("remind_time", (Serializable) mRemindList.get(position));
                rtIntent.putExtra("remind_time_list", (Serializable) mRemindList);
                rtIntent.putExtra("geo", mSensorInfo.getGeo());
                rtIntent.putExtra("inet", mSensorInfo.getInet());
                startActivity(rtIntent);
            }
        });

        ll_sensor_history.setOnClickListener(this);

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        SensorDetailActivity.this.finish();
                        break;
                    // Settings is started for a result so that an unbind there, returned as
                    // ACTIVITY_RESULT_UNBIND, closes this screen too.
                    case R.id.iv_right:
                        Intent intent = new Intent(mContext, SensorSettingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("sensorInfo", mSensorInfo);
                        intent.putExtras(bundle);
                        intent.putExtra("role", mRole);
                        startActivityForResult(intent, ACTIVITY_REQUEST);
                        break;
                }
            }
        });

        MyLogger.ddLog(TAG).e("lockdetail uuid:" + mUuid);

        String nickName = mSensorInfo.getNickname();
        titlebar.setTilte(DingUtils.getLimitLengthName(nickName));

        long sinceTime = mSensorInfo.getTime();

        // The two rows are hidden for any model other than DSL-C05; INVISIBLE keeps their space in
        // the layout. getModel must not return null here.
        if (!mSensorInfo.getModel().equals("DSL-C05")) {
            ll_up_locked.setVisibility(View.INVISIBLE);
            ll_insurance.setVisibility(View.INVISIBLE);
        }
        long interval = System.currentTimeMillis() - sinceTime;
        // 86400000 is the number of milliseconds in a day, and the count starts at day 1. Example:
        // a since-time 36 hours ago gives 129600000 ms, which is 1 whole day, shown as day 2.
        long days = interval / 86400000L;
        tv_protected_time.setText("守护中：第" + (days + 1) + "天");


    }

    /**
     * Opens one member's detail for this sensor, passing the uuid, the parent and the member
     * object.
     */
    private void enterSensorMemberDetail(MemberInfo member) {
        Intent intent = new Intent(mContext, SensorMemberDetailActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mSensorInfo.getParent());
        intent.putExtra("member", member);
        startActivity(intent);
    }

    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SensorDetailActivity.this == null) {
                MyLogger.ddLog(TAG).i("SensorDetailActivity.this == null return");
                return;
            } else if (SensorDetailActivity.this.isFinishing()) {
                MyLogger.ddLog(TAG).i("SensorDetailActivity.this .isFinishing() return");
                return;
            }

            switch (msg.what) {
                case UI_REFRESH_DEVICE_INFO:
                    // Connected: re-arm the no-network flag so a later outage shows the dialog
                    // again, close any open no-network dialog, and fetch the status.
                    if (NetUtils.isConnected(SensorDetailActivity.this)) {
                        SPUtil.getInstance(SensorDetailActivity.this).put("is_show_not_net_connect", true);
                        if (mNotNetConnectdialog != null && mNotNetConnectdialog.isShowing()) {
                            mNotNetConnectdialog.disMiss();
                        }
                        getSensorInfo();
                    } else {
                        // Offline: the dialog shows only while the flag is true, and the flag is
                        // then cleared, so one outage shows it once.
                        boolean isCanShow = (boolean) SPUtil.getInstance(SensorDetailActivity.this).get("is_show_not_net_connect", true);
                        if (isCanShow) {
                            SPUtil.getInstance(SensorDetailActivity.this).put("is_show_not_net_connect", false);
                            showNetConnectDialog();
                        }
                    }
                    // Rescheduled whatever the outcome, so polling continues every 3 seconds until
                    // onPause or an unbind removes the message.
                    sendEmptyMessageDelayed(UI_REFRESH_DEVICE_INFO, 3 * 1000);
                    break;
                case UI_REFRESH_DEFEND_TIME:
                    // Posted by getSensorInfo after mRemindList is refilled; setHeight has to
                    // follow so the list is resized to fit the new rows.
                    defendAdapter.notifyDataSetChanged();
                    setHeight();

                    break;
                case SHOW_DIALOG_REQUEST_ERROR:
                    showRequestErrorDialog();
                    break;
                case SHOW_DIALOG_REQUEST_WRONG:
                    showRequestWrongDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void getSensorInfo() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/info");
        requestParams.put("uuid", mSensorInfo.getUuid());
        GlobalParam.gHttpMethod.getSensorInfo(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // args[0] is cast to SensorInfo; a null result leaves all state unchanged.
                // getHardware_info must not return null on the line below.
                SensorInfo sensorInfo = (SensorInfo) args[0];
                Log.i("getSensorInfo", new Gson().toJson(sensorInfo));
                if (sensorInfo != null) {
                    String nickName = sensorInfo.getNickname();
                    titlebar.setTilte(DingUtils.getLimitLengthName(nickName));

                    mSensorInfo = sensorInfo;
                    mSensorSn = mSensorInfo.getHardware_info().getSn();

                    try {
                        // Reflection failures while merging into the DeviceInfoManager cache are
                        // only printed; the screen still updates from the fetched info.
                        mDeviceInfoManager.mergeSensorInfo(sensorInfo);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    setDeviceStatus(mSensorInfo);

                    // Cleared on every success, so non-master roles always get an empty window
                    // list, and masters get windows only when the server sends some.
                    mRemindList.clear();
                    if (mSensorInfo.getRemind_time() != null && mSensorInfo.getRemind_time().size() > 0) {
                        if (mRole == 1) {
                            mRemindList.addAll(mSensorInfo.getRemind_time());
                        }
                    }
                    // The adapter refresh and resize are routed through mUIHandler.
                    mUIHandler.sendEmptyMessage(UI_REFRESH_DEFEND_TIME);

                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The timeout dialog is shown at most once until onResume re-arms
                // is_request_error; onWrong below does the same with is_request_wrong.
                boolean isCanShow = (boolean) SPUtil.getInstance(SensorDetailActivity.this).get("is_request_error", true);
                if (isCanShow) {
                    SPUtil.getInstance(SensorDetailActivity.this).put("is_request_error", false);
                    mUIHandler.sendEmptyMessage(SHOW_DIALOG_REQUEST_ERROR);
                }
            }

            @Override
            public void onWrong(int status_code, String errorMsg) {
                boolean isCanShow = (boolean) SPUtil.getInstance(SensorDetailActivity.this).get("is_request_wrong", true);
                if (isCanShow) {
                    SPUtil.getInstance(SensorDetailActivity.this).put("is_request_wrong", false);
                    mUIHandler.sendEmptyMessage(SHOW_DIALOG_REQUEST_WRONG);
                }
            }
        });
    }

    private void getAuthMemberList() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/auth/");
        requestParams.put("uuid", mSensorInfo.getUuid());
        GlobalParam.gHttpMethod.getSensorMembers(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // The fetched list replaces the field and is sorted by ascending role. Members are
                // fetched only when at least one auth entry exists, so an empty result leaves the
                // old member list and the adapter untouched.
                mSensorAuthMemberList = (List<SensorAuthMemberInfo>) args[0];
                Collections.sort(mSensorAuthMemberList, new ComparatorMember());
                if (mSensorAuthMemberList != null && mSensorAuthMemberList.size() > 0) {
                    getMemberList();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int status_code, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, status_code, errorMsg);
            }
        });
    }

    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... args) {
                // Replaces the field; an empty or null result skips the refresh, so the adapter
                // keeps the lists it had before.
                mMemberList = (List<MemberInfo>) args[0];
                if (mMemberList != null && mMemberList.size() > 0) {
                    refreshMemberRecycler();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int status_code, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, status_code, errorMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUpdatePrivacyPolicy = true;
        // Re-arms the three once-only dialog flags so each visit can show each dialog again.
        SPUtil.getInstance(this).put("is_request_wrong", true);
        SPUtil.getInstance(this).put("is_request_error", true);
        SPUtil.getInstance(this).put("is_show_not_net_connect", true);
        // Starts the polling loop, which onPause cancels.
        mUIHandler.sendEmptyMessage(UI_REFRESH_DEVICE_INFO);
        // Only masters fetch members; other roles have that section hidden.
        if (mRole == 1) {
            getAuthMemberList();
        } else {
            rl_layoutmember.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the poll loop and the animation while the screen is not in front; onResume starts
        // the poll again.
        mUIHandler.removeMessages(UI_REFRESH_DEVICE_INFO);
        sensor_anim_view.stopRun();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 按所有子项的高度重新设定ListView的高度
     */
    public void setHeight() {
        //获取listview的adapter
        CommonAdapter listAdapter = defendAdapter;
        // An empty adapter leaves the height at 0.
        int totalHeight = 0;

        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, lv_defend);
            // measure(0, 0) passes an UNSPECIFIED spec in both directions, so each row reports its
            // unconstrained size.
            listItem.measure(0, 0); //计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = lv_defend.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;//ListView高度

        lv_defend.setLayoutParams(params);
    }

    /**
     * Created anew on each call and kept in mNotNetConnectdialog so the poll can dismiss it once
     * the network returns.
     */
    private void showNetConnectDialog() {
        mNotNetConnectdialog = new DialogUtils(this);
        mNotNetConnectdialog.setTitle("提示");
        mNotNetConnectdialog.setContent("当前网络不可用，请检查网络连接");
        mNotNetConnectdialog.setOkBtnText("我知道了");
        mNotNetConnectdialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // The flag is already false from the poll; it turns true again only after the
                // network is back or on resume.
                SPUtil.getInstance(SensorDetailActivity.this).put("is_show_not_net_connect", false);
            }
        });
        mNotNetConnectdialog.show();
    }

    /**
     * Shown through SHOW_DIALOG_REQUEST_ERROR; confirming keeps is_request_error false until
     * onResume.
     */
    private void showRequestErrorDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent("请求超时");
        dialog.setOkBtnText("我知道了");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                SPUtil.getInstance(SensorDetailActivity.this).put("is_request_error", false);
            }
        });
        dialog.show();
    }

    /**
     * Shown through SHOW_DIALOG_REQUEST_WRONG; confirming keeps is_request_wrong false until
     * onResume.
     */
    private void showRequestWrongDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent("状态获取错误");
        dialog.setOkBtnText("我知道了");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                SPUtil.getInstance(SensorDetailActivity.this).put("is_request_wrong", false);
            }
        });
        dialog.show();
    }

    private void showPrivacyPolicies() {
        // Returns early while the previous dialog is still showing, so repeated calls do not stack
        // dialogs.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }
        // Uses the text stored under clause_ssDDS-02, or the bundled resource string when nothing
        // is stored.
        String latestPP = (String) SPUtil.getInstance(SensorDetailActivity.this).get("clause_ssDDS-02", "");
        if (TextUtils.isEmpty(latestPP)) {
            latestPP = getString(R.string.representation_warranties_sensor);
        }

        mPrivacyDialog = new DialogUtils(this);
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(latestPP);
        mPrivacyDialog.setCancelBtnText("不同意");
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                // Declining closes this screen.
                SensorDetailActivity.this.finish();
            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                // The two link handlers pass 1 and 2 respectively, with the sensor model, to
                // HttpRequestUtils.enterHtmlPage.
                HttpRequestUtils.enterHtmlPage(SensorDetailActivity.this, 1, "30", mSensorInfo.getModel());
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.enterHtmlPage(SensorDetailActivity.this, 2, "30", mSensorInfo.getModel());

            }
        });

        mPrivacyDialog.showPrivacyPolicies(true);
    }

    private void updateLockPrivacyPolicy() {
    }

    /**
     * Rebuilt on each enterMemberActivity call; only its size decides which add-member screen
     * opens.
     */
    private List<MemberInfo> mDataList;

    /**
     * Orders auth entries by ascending role; Collections.sort is stable, so entries with equal
     * roles keep the order the server sent.
     */
    private class ComparatorMember implements Comparator<SensorAuthMemberInfo> {
        @Override
        public int compare(SensorAuthMemberInfo authMember1, SensorAuthMemberInfo authMember2) {
            if (authMember1.getRole() > authMember2.getRole()) {
                return 1;
            } else if (authMember1.getRole() == authMember2.getRole()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

}
