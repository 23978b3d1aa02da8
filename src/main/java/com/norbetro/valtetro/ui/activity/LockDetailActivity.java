/*
 * Runs the detail screen for one lock or gateway taken from the "deviceobj" extra. On each resume
 * it connects to the lock over Bluetooth, shows wave, connected, opening, opened or failed states,
 * and opens the lock with a server timestamp. While the screen is in front, mUIHandler re-fetches
 * device info from the server every 3 s to redraw the network, battery, lift and door rows and
 * keep mLockInfo current. For the master role it pages in members and authorization entries, then
 * checks fingerprints, passwords and NFC cards in a chain and adds a history entry for any that
 * are not linked to a member. Settings, member detail and the add dialog need a gesture check
 * unless one passed within the last minute, and a stress-test mode clicks the open view in a loop
 * and appends results to a log file.
 */
package com.norbetro.valtetro.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.IntelligentKey;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.ble.Constants;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.valtetro.ydservice.model.ble.SyncPwdsResult;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LockMemberRecyclerViewAdapter;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.ui.fragment.BackLockHintFragment;
import com.norbetro.valtetro.ui.fragment.HardSafeHintFragment;
import com.norbetro.valtetro.ui.fragment.QuestionnaireFragment;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.MyDate;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

/**
 * BLE and HTTP callbacks never touch views directly; they post codes to mUIHandler, which runs the
 * UI work on the main thread. Many fields are declared next to the methods that use them rather
 * than at the top.
 */
public class LockDetailActivity extends BaseActivity {
    private static final String TAG = "LockDetailActivity";

    /**
     * Message codes for mUIHandler. Callbacks post them with sendEmptyMessage or with a Message
     * whose obj holds optional text; a code without a case in handleMessage falls through to the
     * default branch.
     */
    private static final int UI_MSG_GET_UUID_SUCCESS = 1;
    private static final int UI_MSG_CONNECT_SUCCESS = 2;
    private static final int UI_MSG_CONNECT_FAILED = 3;
    private static final int UI_MSG_OPEN_LOCK_SUCCESS = 4;
    private static final int UI_MSG_OPEN_LOCK_FAILED = 5;
    private static final int UI_MSG_LOCK_HAS_RESET = 6;
    private static final int UI_REFRESH_DEVICE_INFO = 7;
    private static final int UI_MSG_ELECTRIC_LOCK_SUCCESS = 8;
    private static final int UI_MSG_ELECTRIC_LOCK_FAIL = 9;
    private static final int UI_MSG_ELECTRIC_UNLOCK_SUCCESS = 10;
    private static final int UI_MSG_ELECTRIC_UNLOCK_FAIL = 11;
    private static final int UI_MSG_GET_ELECTRIC_LOCK_STATUS = 12;
    private static final int UI_MEMBER_LIST_REFRESH = 13;

    /**
     * Codes for the staggered connect wave and its step. The second circle starts at 600 ms and
     * the third at 2 × 600 = 1200 ms after the first, so the three rings pulse out of phase.
     */
    private static final int START_SECOND_ANIMATION = 256;
    private static final int START_THIRD_ANIMATION = 257;
    private static final int ANIMATIONEACHOFFSET = 600;

    /**
     * Request codes used when no gesture pattern exists yet and LockGestureActivity must create
     * one. onActivityResult maps result code 1 on each of them to the action the user first
     * tapped.
     */
    public static final int SET_GESTUR_BEFORE_SHOW_DIALOG = 201;
    public static final int SET_GESTUR_BEFORE_ENTER_SETTING = 202;
    public static final int SET_GESTUR_BEFORE_ENTER_MEMBER_DETAIL = 203;

    /**
     * Values passed as the "add_open_type" extra to tell the member-selection and add-member
     * screens which kind of key is being added.
     */
    public static final int OPEN_TYPE_FP = 1;
    public static final int OPEN_TYPE_PWD = 2;
    public static final int OPEN_TYPE_BLE = 3;
    public static final int OPEN_TYPE_INTELLIGENT_KEY = 4;
    public static final int OPEN_TYPE_NFCCARD = 5;

    /**
     * Preference key prefixes for the BLE library's own SPUtil. getDeviceInfo appends mUuid from
     * index 10 onward, so each lock has its own entries.
     */
    private static final String NEW_PROTOCOL_BLE_USED = "ble_used";
    private static final String NEW_PROTOCOL_UPDATE_BLE_USED = "update_used";

    private static final int BACKLOCK_Mechanical_OPEN = 1;

    /**
     * Values for mLockCanElectricLock; -1 means not decided yet, and getDeviceInfo only decides
     * while it is still -1.
     */
    private static final int CANNT = 0; //不可以进行电子反锁操作
    private static final int CAN = 1; //可以进行电子反锁操作

    /**
     * First-use guide overlay images; setGuideLocation places them from the measured screen
     * positions of the lock icon, member list and "more" entry.
     */
    @BindView(R.id.iv_guide_match)
    ImageView iv_guide_match;
    @BindView(R.id.iv_guide_fp)
    ImageView iv_guide_fp;
    @BindView(R.id.iv_guide_set)
    ImageView iv_guide_set;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.iv_lock)
    ImageView iv_lock;
    @BindView(R.id.iv_switch)
    ImageView iv_switch;
    @BindView(R.id.tv_unlock_text)
    TextView tv_unlock_text;
    @BindView(R.id.iv_circle1)
    ImageView iv_circle1;
    @BindView(R.id.iv_circle2)
    ImageView iv_circle2;
    @BindView(R.id.iv_circle3)
    ImageView iv_circle3;
    @BindView(R.id.tv_connect_desc)
    TextView tv_connect_desc;
    @BindView(R.id.iv_open_animation_ring)
    ImageView iv_open_animation_ring;

    @BindView(R.id.iv_network)
    ImageView iv_network;
    @BindView(R.id.iv_battery)
    ImageView iv_battery;
    @BindView(R.id.iv_up_locked)
    ImageView iv_up_locked;
    @BindView(R.id.iv_insurance)
    ImageView iv_insurance;
    @BindView(R.id.tv_clear_cache)
    net.qiujuer.genius.ui.widget.TextView tv_clear_cache;

    @BindView(R.id.tv_protected_time)
    TextView tv_protected_time;
    @BindView(R.id.ll_insurance)
    LinearLayout ll_insurance;
    @BindView(R.id.ll_up_locked)
    LinearLayout ll_up_locked;
    @BindView(R.id.tv_network)
    TextView tv_network;
    @BindView(R.id.tv_battery)
    TextView tv_battery;
    @BindView(R.id.tv_up_locked)
    TextView tv_up_locked;
    @BindView(R.id.tv_insurance)
    TextView tv_insurance;

    @BindView(R.id.iv_electronic_locked)
    ImageView iv_electronic_locked;
    @BindView(R.id.ll_status)
    LinearLayout ll_status;
    @BindView(R.id.tv_no_center)
    net.qiujuer.genius.ui.widget.TextView tv_no_center;
    @BindView(R.id.ll_more)
    LinearLayout ll_more;
    @BindView(R.id.tv_add_open_type)
    TextView tv_add_open_type;

    @BindView(R.id.rl_guide)
    RelativeLayout rl_guide;
    @BindView(R.id.rl_open_lock)
    RelativeLayout rl_open_lock;

    @BindView(R.id.rl_layoutmember)
    RelativeLayout rl_layoutmember;
    @BindView(R.id.iv_member)
    ImageView ivMember;
    @BindView(R.id.tv_member)
    TextView tv_member;
    @BindView(R.id.ll_iv_member)
    LinearLayout llIvMember;
    @BindView(R.id.ll_member_container_line)
    View llMemberContainerLine;

    @BindView(R.id.ll_member_container)
    RecyclerView ll_member_container;

    @BindView(R.id.rl_promption)
    LinearLayout rlPromption;

    @BindView(R.id.rl_open_lock_view)
    View rl_open_lock_view;

    /**
     * True between onResume and onPause; UI_MSG_CONNECT_SUCCESS queries back-lock status only
     * while the screen is in front.
     */
    private boolean isFront = false;
    /**
     * Members and authorization entries loaded page by page; memberAdapter is given both lists.
     * mAuthMemberList also receives synthetic "history_fp", "history_pwd" and "history_nfc"
     * entries so the recycler can show history tiles.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    private List<AuthMemberInfo> mAuthMemberList = new ArrayList<>();
    private List<AuthMemberInfo> mHistoryAuthMemberList = new ArrayList<>(); //历史指纹、密码、NFC 条目，传给成员列表页

    private com.norbetro.valtetro.Manager.DeviceInfoManager mDeviceInfoManager;
    private LockInfo mLockInfo;
    private DeviceBaseInfo mDeviceInfo = null;
    private Dialog dialog;

    /**
     * Wave animation sets for the three circles. showConnectAnimation creates new ones, and
     * clearConnectAnimation cancels them and sets them to null.
     */
    private AnimationSet mAniSet1, mAniSet2, mAniSet3;

    /**
     * Whole minutes since the epoch, compared with the "memberscurtime" preference to decide
     * whether a new gesture check is needed.
     */
    private int curTime = 0;

    /**
     * Members whose contact phone is not "NO_PHONE". It stays null until member paging first
     * finishes with a non-empty list, and enterMemberActivity does nothing while it is null.
     */
    private List<MemberInfo> mDataList;

    /**
     * Pixel offsets for the guide images, read once in initGuideConfig; the "HasNav" pair is used
     * on devices with a navigation bar.
     */
    private int mAddGuideToLeft, mAddGuideToTop;
    private int mMemberGuideToLeft, mMemberGuideToTop;
    private int mHasNavMemberGuideToLeft, mHasNavMemberGuideToTop;

    /**
     * Main-thread handler for all screen state changes. It returns early once the activity is
     * finishing, so late BLE or HTTP results cannot redraw or restart a screen that is closing.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }

            switch (msg.what) {
                // Both loaders send this message when they finish, so only the second one to
                // finish refreshes the recycler; later sends from the NFC history step refresh it
                // again to show the added history tiles.
                case UI_MEMBER_LIST_REFRESH: {
                    com.norbetro.valtetro.utils.MyLogger.ddLog(TAG).d("UI_MEMBER_LIST_REFRESH mMembersLoaded: " + mMembersLoaded + ", mAuthMembersLoaded: " + mAuthMembersLoaded);
                    if (mMembersLoaded && mAuthMembersLoaded) {
                        refreshMemberRecycler();
                    }
                }
                break;
                // mAniSet2 and mAniSet3 are null if clearConnectAnimation ran before this delayed
                // message arrived; the circle is then made visible but not animated.
                case START_SECOND_ANIMATION: {
                    iv_circle2.setVisibility(View.VISIBLE);

                    if (mAniSet2 != null) {
                        iv_circle2.startAnimation(mAniSet2);
                    }
                }
                break;

                case START_THIRD_ANIMATION: {
                    iv_circle3.setVisibility(View.VISIBLE);

                    if (mAniSet3 != null) {
                        iv_circle3.startAnimation(mAniSet3);
                    }
                }
                break;

                // If the lock supports electronic or mechanical back-lock and the screen is in
                // front, or the model string is the one named here, status is read over BLE first
                // so a back-locked lock shows the locked screen instead of the open button.
                // Otherwise the wave stops and the open button appears at once. This needs
                // mLockInfo.getModel() to be non-null.
                case UI_MSG_CONNECT_SUCCESS: {
                    if (mLockCanElectricLock == CAN && isFront) {
                        getLocklEctricLockStatus();
                    } else {
                        if (mLockInfo.getModel().equalsIgnoreCase("DSL-C05")) {
                            getLocklEctricLockStatus();
                        } else {
                            cancalWaveAnimation();
                            showConnectSuccess();
                        }
                    }
                    // In stress-test mode a successful connect goes straight into an open attempt
                    // by clicking the open-lock container.
                    if (mStressTestRunning) {
                        rl_open_lock.performClick();
                    }
                }
                break;

                case UI_MSG_CONNECT_FAILED: {
                    cancalWaveAnimation();
                    showConnectFailed();
                }
                break;

                // After an open succeeds, the unlocked state stays for 3 s and then the open
                // button returns. In stress-test mode a second 3 s delay disconnects BLE and sets
                // mIsDisconnected, which releases the stress loop. Both runnables sit on
                // mUIHandler, so a cancalWaveAnimation call in between removes them.
                case UI_MSG_OPEN_LOCK_SUCCESS: {
                    cancelOpenLockAnimation();
                    showLockOpenSuccessStatus();
                    // 开锁成功 3s 后 恢复可开锁状态
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showConnectSuccess();
                            // 压力测试时 再过 3s 断开连接
                            if (mStressTestRunning) {
                                mUIHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyLogger.ddLog("StressTest").i("与门锁蓝牙断开连接 ");
                                        try {
                                            if (out != null) {
                                                out.write(("\r\n" + MyDate.getDateEN() + " StressTest 与门锁蓝牙连接断开").getBytes());
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        YDBleManager.getInstance().stopConnect();
                                        mIsDisconnected = true;
                                    }
                                }, 3000);
                            }
                        }
                    }, 3000);
                }
                break;

                // msg.obj is a String when the failure came with server or timestamp text; empty
                // failures only change the screen and show no toast.
                case UI_MSG_OPEN_LOCK_FAILED: {
                    cancelOpenLockAnimation();
                    showLockOpenFailedStatus();
                    if (msg.obj != null) {
                        mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, (String) msg.obj);
                    }
                }
                break;
                // Self-rescheduling poll: each run fetches device info and queues the next run
                // 3000 ms later. onPause removes it, and cancalWaveAnimation clears it and queues
                // it again only while mIsKeepRefresh is true.
                case UI_REFRESH_DEVICE_INFO: {
                    getDeviceInfo();
                    mUIHandler.sendEmptyMessageDelayed(UI_REFRESH_DEVICE_INFO, 3000);
                }
                break;
                // The lock reported that it was reset, so the screen shows a toast and closes
                // instead of offering the open button.
                case UI_MSG_LOCK_HAS_RESET: {
                    mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style, -1, "门锁已被重置");
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Completion flags for the two member loaders; judgeRoleAndVersion sets both to false before
     * each reload, and UI_MEMBER_LIST_REFRESH waits for both.
     */
    private boolean mAuthMembersLoaded;
    private boolean mMembersLoaded;

    /**
     * getDimension returns pixels as a float for the current density; the cast to int drops the
     * fraction.
     */
    private void initGuideConfig() {
        mMemberGuideToLeft = (int) getResources().getDimension(R.dimen.lock_detail_member_guide_to_left);
        mMemberGuideToTop = (int) getResources().getDimension(R.dimen.lock_detail_member_guide_to_top);
        mHasNavMemberGuideToLeft = (int) getResources().getDimension(R.dimen.lock_detail_has_nav_member_guide_to_left);
        mHasNavMemberGuideToTop = (int) getResources().getDimension(R.dimen.lock_detail_has_nav_member_guide_to_top);
        mAddGuideToLeft = (int) getResources().getDimension(R.dimen.lock_detail_add_guide_to_left);
        mAddGuideToTop = (int) getResources().getDimension(R.dimen.lock_detail_add_guide_to_top);
    }

    private String mUuid;
    private ToastCommon mToastCommon;
    private LockMemberRecyclerViewAdapter memberAdapter = null;
    /**
     * Adapter position of the member tile last tapped, kept so onActivityResult can open that
     * member after a gesture check; -1 until a tile is tapped.
     */
    private int mPosition = -1;
    private boolean isShowTv = false;

    /**
     * Lets startAnim fade a view in only during the first hasCenter call, which sets this to
     * false, so the 3 s refresh does not replay the fade.
     */
    private boolean justOneTime = true;

    //电子反锁标志位，0，不可进行，1，可进行
    private int mLockCanElectricLock = -1;
    /**
     * Limits the questionnaire to one showing per activity instance, even though the tryout status
     * is requested on every device-info refresh.
     */
    private boolean mIsShowTryoutForm = true;
    private AnimatorSet set = null;

    /**
     * Set only when the phone supports Bluetooth LE; the open, add-key and status paths call it
     * without a null check.
     */
    private YDBleManager mYDBleManager;

    private DeviceInfoManager mBleDeviceInfoManager;
    private HttpMethod4C mHttpMethod4C;
    private String mLockModel;

    private boolean mUpdateLockPrivacyPolicy = true;
    private DialogUtils mPrivacyDialog;
    private String mLockSn;

    /**
     * initView reads mUuid from the extra, so initialize4C runs after it. mIsUpdateLocalProtocol is only set when the phone reports
     * BLE LE support, so the protocol push in getDeviceInfo is skipped without BLE.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_lock_detail);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mDeviceInfoManager = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(this);
        mBleDeviceInfoManager = com.norbetro.ydbleapi.manager.DeviceInfoManager.getInstance(this);
        mHttpMethod4C = new HttpMethod4C();

        initGuideConfig();
        initView();

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mYDBleManager = YDBleManager.getInstance();
            mYDBleManager.initialize4C(this, mUuid);
            mIsUpdateLocalProtocol = true;
        }
    }

    /**
     * Binds the title bar, reads the device from the intent, fills the title and bind time, hides
     * status rows by model, and sets up the horizontal member recycler. Type "102" marks a lock;
     * any other type is read as a gateway with its own settings object.
     */
    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        // Gesture gate based on whole minutes. With a stored minute of 1000, a
                        // current minute of 1001 gives a difference of 1, which is not greater
                        // than 1, so settings open directly; at 1002 the user must pass a gesture.
                        // A stored value of 0 always requires the gesture.
                        curTime = (int) (System.currentTimeMillis() / (60 * 1000));
                        int memberscurtime = (int) SPUtil.getInstance(LockDetailActivity.this).get("memberscurtime", 0);
                        if ((memberscurtime == 0) || (curTime - memberscurtime) > 1) {
                            // With a saved pattern the user unlocks it under request code 1 and id
                            // "setting", and result 4 opens settings. Without one the user first
                            // creates a pattern under SET_GESTUR_BEFORE_ENTER_SETTING.
                            if (ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                                Intent it = new Intent();
                                it.setClass(LockDetailActivity.this, UnLockGestureActivity.class);
                                it.putExtra("gestureId", "setting");
                                startActivityForResult(it, 1);
                            } else {
                                startActivityForResult(new Intent(LockDetailActivity.this, LockGestureActivity.class), SET_GESTUR_BEFORE_ENTER_SETTING);
                            }
                        } else {
                            enterSetting();
                        }

                        break;
                    default:
                        break;
                }
            }
        });

        long bindtime;
        // The extra must be a DeviceBaseInfo; for locks its device object must be a LockInfo,
        // because the uuid is read from it before the cached fallback below is tried.
        mDeviceInfo = (DeviceBaseInfo) getIntent().getSerializableExtra("deviceobj");
        String nickname;
        if (mDeviceInfo.getDeviceType().equals("102")) {
            mLockInfo = (LockInfo) mDeviceInfo.getDeviceObj();
            mUuid = ((LockInfo) mDeviceInfo.getDeviceObj()).getUuid();
            // Falls back to the lock cached in DeviceInfoManager for this uuid when the passed
            // object cast to null.
            if (mLockInfo == null) {
                mLockInfo = mDeviceInfoManager.getLockerInfo(mUuid);
            }

            // Publishes the model and role in GlobalParam so other screens and helpers can read
            // them without receiving them as extras.
            GlobalParam.mCurDeviceModel = mLockInfo.getModel();
            GlobalParam.mCurUserRole = mLockInfo.getRole();
            mLockModel = mLockInfo.getModel();
            if (mLockInfo.getHardwareInfo() != null) {
                mLockSn = mLockInfo.getHardwareInfo().getSn();
            }
            MyLogger.ddLog(TAG).e("lockdetail uuid:" + mUuid);
            nickname = ((LockInfo) mDeviceInfo.getDeviceObj()).getNickname();
            titlebar.setTilte(nickname);
            bindtime = ((LockInfo) mDeviceInfo.getDeviceObj()).getTime();
            //不是F3版设备，隐藏上提和童锁状态
            if (!DingUtils.isHave(YDBleManager.F3_MODEL_ARR, ((LockInfo) mDeviceInfo.getDeviceObj()).getModel())) {
                ll_up_locked.setVisibility(View.GONE);
                ll_insurance.setVisibility(View.GONE);
            } else { //F3版设备中 PFPL802 隐藏上提
                if (((LockInfo) mDeviceInfo.getDeviceObj()).getModel().equals("PFPL802")) {
                    ll_up_locked.setVisibility(View.GONE);
                }
            }
        } else {
            // For a gateway only the nickname and bind time are used; mLockInfo stays null on this
            // path.
            nickname = ((CenterInfo) mDeviceInfo.getDeviceObj()).getSettings().getNickname();

            titlebar.setTilte(nickname);
            bindtime = ((CenterInfo) mDeviceInfo.getDeviceObj()).getTime();
        }

        // Member taps use the same one-minute gesture gate as the title bar, with id
        // "memberdetail"; mPosition is saved first so result 3 or
        // SET_GESTUR_BEFORE_ENTER_MEMBER_DETAIL can open the same tile later.
        memberAdapter = new LockMemberRecyclerViewAdapter(LockDetailActivity.this);
        memberAdapter.setAuthList(mAuthMemberList);
        memberAdapter.setMemberList(mMemberList);
        memberAdapter.setListener(new LockMemberRecyclerViewAdapter.IMemberRecyclerViewListener() {
            @Override
            public void memberItemOnClick(int position) {
                mPosition = position;
                curTime = (int) (System.currentTimeMillis() / (60 * 1000));
                int memberscurtime = (int) SPUtil.getInstance(LockDetailActivity.this).get("memberscurtime", 0);
                if ((memberscurtime == 0) || (curTime - memberscurtime) > 1) {
                    if (ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                        Intent it = new Intent();
                        it.setClass(LockDetailActivity.this, UnLockGestureActivity.class);
                        it.putExtra("gestureId", "memberdetail");
                        startActivityForResult(it, 1);
                    } else {
                        startActivityForResult(new Intent(LockDetailActivity.this, LockGestureActivity.class), SET_GESTUR_BEFORE_ENTER_MEMBER_DETAIL);
                    }
                } else {
                    enterMemberDetail(mPosition);
                }
            }
        });
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ll_member_container.setLayoutManager(mLinearLayoutManager);
        ll_member_container.setAdapter(memberAdapter);

        // The first day count uses the bind time from the intent; getDeviceInfo later recomputes
        // it from the server copy.
        setProtectedTime(bindtime);

        //进入动画
        ll_status.setVisibility(View.INVISIBLE);
        tv_no_center.setVisibility(View.INVISIBLE);
        tv_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });
        // The clear-cache link is shown only by showLockOpenFailedStatus, and connectLock and
        // showConnectSuccess hide it again.
        tv_clear_cache.setVisibility(View.INVISIBLE);

        rl_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_guide.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Turns a bind time in milliseconds into a 1-based day count. A bind time of 0 shows day 1. A
     * bind 36 hours ago gives 129,600,000 / 86,400,000 = 1 whole day, plus 1, so day 2.
     */
    private void setProtectedTime(long bindtime) {
        if (bindtime == 0) {
            tv_protected_time.setText("守护中：第1天");
        } else {
            long deltaTime = System.currentTimeMillis() - bindtime;
            long deltaDays = deltaTime / (24 * 60 * 60 * 1000) + 1;
            tv_protected_time.setText("守护中：第" + deltaDays + "天");
        }
    }

    /**
     * Each resume starts a new cycle: layout adjusted for the navigation bar, guide shown once for
     * the master, BLE connect, member reload and the 3 s device-info poll.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mUpdateLockPrivacyPolicy = true;

        isFront = true;

        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

        // On devices with a navigation bar the open-lock block moves up by the bar height. Two
        // device-and-resolution pairs get their own margins for the open block and the "more",
        // member or status rows.
        if (StatusBarCompat.checkDeviceHasNavigationBar(this)) {
            int height = StatusBarCompat.getNavigationBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_open_lock.getLayoutParams();

            params.setMargins(0, (int) getResources().getDimension(R.dimen.lock_detail_has_nav_open_state_margin_top) - height, 0, 0);
            if (TextUtils.equals(StatusBarCompat.getDeviceModel(), "SM-G9550") && TextUtils.equals(StatusBarCompat.getResolution(this), "1080x2094")) {
                //适配三星SM-G9550
                params.setMargins(0, (int) getResources().getDimension(R.dimen.lock_detail_has_nav_SM_G9550_open_state_margin_top) - height, 0, 0);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ll_more.getLayoutParams();
                params1.setMargins(0, (int) getResources().getDimension(R.dimen.lock_detail_has_nav_SM_G9550_more_margin_top), 0, 0);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rl_layoutmember.getLayoutParams();
                params2.setMargins(0, (int) getResources().getDimension(R.dimen.lock_detail_has_nav_SM_G9550_members_list_margin_top), 0, 0);
            } else if (TextUtils.equals(StatusBarCompat.getDeviceModel(), "MIX") && TextUtils.equals(StatusBarCompat.getResolution(this), "1080x1920")) {
                //适配小米MIX
                params.setMargins(0, (int) getResources().getDimension(R.dimen.lock_detail_has_nav_MIX_open_state_margin_top) - height, 0, 0);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) ll_status.getLayoutParams();
                params2.setMargins(0, (int) getResources().getDimension(R.dimen.lock_detail_has_nav_MIX_lock_status_margin_top), 0, 0);
            }

        }

        // The guide is shown once per install and only for the master role. The flag is cleared
        // before measuring, so later resumes skip it even if measuring has not finished.
        boolean shouldShowGuide = (boolean) SPUtil.getInstance(this).get("guideLockDetailShowed", true);
        if (mLockInfo.getRole() == DeviceInfoManager.ROLE_MASTER && shouldShowGuide) {
            SPUtil.getInstance(this).put("guideLockDetailShowed", false);
            getstatusBarHeight();
            measureGuideLocation();
        } else {
            rl_guide.setVisibility(View.INVISIBLE);
        }

        //连接
        tv_connect_desc.setText("连接中...");

        // Runs the connect 50 ms later from a separate Handler rather than mUIHandler, so
        // cancalWaveAnimation's removeCallbacksAndMessages does not drop it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectLock();
            }
        }, 50);
        // Reloads member lists and resets the back-lock flag on each resume, so lists changed on
        // other screens are shown again when the user returns.
        judgeRoleAndVersion();

        mIsKeepRefresh = true;
        // Starts the poll at once; the handler then reschedules it every 3 s until onPause.
        mUIHandler.sendEmptyMessage(UI_REFRESH_DEVICE_INFO);
    }

    /**
     * Stops the poll, stops the recharge flag and cancels the wave sets. Pending START_ messages
     * may still arrive, but with null sets they only make circles visible.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isFront = false;
        mIsKeepRefresh = false;
        mIsStartRechargeAnimation = false;
        clearConnectAnimation();
        mUIHandler.removeMessages(UI_REFRESH_DEVICE_INFO);

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    private boolean mIsKeepRefresh;
    private boolean mIsUpdateLocalProtocol;

    /**
     * Fetches the device from the server and, on success, swaps it in as mLockInfo. Role, master,
     * settings and accepted state are copied from the old object before the swap, then status
     * rows, tryout check, cache, gateway view, back-lock flag and BLE protocol are updated in that
     * order. Errors are ignored, and the next poll tries again.
     */
    private void getDeviceInfo() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_INFO);
        // With no request parameters the fetch is skipped, but the handler still schedules the
        // next poll.
        if (params == null) {
            return;
        }

        if (mDeviceInfo.getDeviceType().equals("102")) {
            params.put("uuid", ((LockInfo) mDeviceInfo.getDeviceObj()).getUuid());
        } else {
            params.put("uuid", ((CenterInfo) mDeviceInfo.getDeviceObj()).getUuid());
        }
        GlobalParam.gHttpMethod.getDeviceInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                LockInfo lockInfo = (LockInfo) parms[0];
                if (null != lockInfo) {
                    titlebar.setTilte(lockInfo.getNickname());
                    // Status rows are drawn from the fresh server object before the kept fields
                    // are copied onto it.
                    setDeviceStatus(lockInfo);

                    // 以下字段沿用之前的值
                    lockInfo.setRole(mLockInfo.getRole());
                    lockInfo.setMaster(mLockInfo.getMaster());
                    lockInfo.setSettings(mLockInfo.getSettings());
                    lockInfo.setAccepted(mLockInfo.getAccepted());

                    mLockInfo = lockInfo;

                    if (mLockInfo.getHardwareInfo() != null) {
                        mLockSn = mLockInfo.getHardwareInfo().getSn();
                    }
                    getLockTryoutStatus(mLockSn);
                    updateLockPrivacyPolicy();

                    mDeviceInfoManager.replaceLockerInfo(mLockInfo);

                    hasCenter();  // 这里面写死了 mLockInfo，所以只能把 mLockInfo 放到这个之前来读哟

                    // 当前门锁是否支持电子反锁 进行标志位
                    if (mLockCanElectricLock == -1) {
                        // Only decided here while still -1; judgeRoleAndVersion normally sets it
                        // on resume before the first poll returns.
                        if (DingUtils.isShowBackLocking(mLockInfo)) {
                            mLockCanElectricLock = CAN;
                        } else if (DingUtils.isShowBackLockingMechanical(mLockInfo)) {
                            mLockCanElectricLock = CAN;
                        } else {
                            mLockCanElectricLock = CANNT;
                        }
                    }

                    // For protocol values 1 or 2, the first time this lock is seen (preference
                    // "set_used" plus the uuid suffix, default true) the BLE library's "ble_used"
                    // entry is set to 2 and "update_used" to false, and the marker is cleared so
                    // this runs once per lock. mUuid must have at least 10 characters for
                    // substring(10).
                    int isUseNewProtocol = DingUtils.getIsUseNewProtocol(mLockInfo);
                    if (isUseNewProtocol == 1 || isUseNewProtocol == 2) {
                        boolean isJustNow = (boolean) SPUtil.getInstance(mContext).get("set_used" + mUuid.substring(10), true);
                        if (isJustNow) {
                            SPUtil.getInstance(mContext).put("set_used" + mUuid.substring(10), false);

                            com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).put(NEW_PROTOCOL_BLE_USED + mUuid.substring(10), 2);
                            com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).put(NEW_PROTOCOL_UPDATE_BLE_USED + mUuid.substring(10), false);
                        }
                    }
                    // mIsUpdateLocalProtocol is set only in onCreate, so the protocol is pushed to
                    // the BLE manager once per activity instance, from the first successful poll.
                    if (mIsUpdateLocalProtocol) {
                        mIsUpdateLocalProtocol = false;
                        MyLogger.ddLog(TAG).e("onOpenLockClicked----" + mYDBleManager + "----" + isUseNewProtocol);

                        if (mYDBleManager != null) {
                            mYDBleManager.setCurrentLockProtocol(lockInfo.getUuid(), isUseNewProtocol);
                        }
                    }

                    setProtectedTime(lockInfo.getTime());
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {
            }
        });
    }

    /**
     * Draws the network, battery, lift and door rows from a server LockInfo. Network state 1 is
     * online and 2 is offline; any other value shows unknown.
     */
    private void setDeviceStatus(LockInfo lockInfo) {
        if (lockInfo.getOnoff_line() == 1) {
            iv_network.setImageResource(R.mipmap.network);
            tv_network.setText("在线");

            // Link quality picks the label when online: 100 or more is strong, 60 to 99 is medium,
            // 1 to 59 is weak. For 75 the medium icon and text are shown; 0 or a negative value
            // leaves the plain online label.
            int rssi = lockInfo.getLqi();
            if (rssi >= 100) {
                tv_network.setText("强");
                iv_network.setImageResource(R.mipmap.network);
            } else if (rssi >= 60 && rssi < 100) {
                tv_network.setText("中");
                iv_network.setImageResource(R.mipmap.lock_detail_wifi_middle);
            } else if (rssi > 0 && rssi < 60) {
                tv_network.setText("弱");
                iv_network.setImageResource(R.mipmap.lock_detail_wifi_weak);
            }

            tv_network.setTextColor(getResources().getColor(R.color.main_poing_grey));
        } else if (lockInfo.getOnoff_line() == 2) {
            iv_network.setImageResource(R.mipmap.network_disconnect);
            tv_network.setText("离线");
            tv_network.setTextColor(getResources().getColor(R.color.red));
        } else {
            iv_network.setImageResource(R.mipmap.network);
            tv_network.setText("未知");
        }

        // When charging, the charge icon and percentage are shown whatever the level. Otherwise
        // 41–100 is normal, 11–40 is a light warning and 0–10 is a warning; for 40 the light
        // warning is chosen, and values outside 0–100 show unknown.
        if (lockInfo.getCharge() == 1) {
            iv_battery.setImageResource(R.mipmap.lock_charge_battery_icon);
            tv_battery.setText(lockInfo.getPower() + "%");

        } else {
            if (lockInfo.getPower() > 40 && lockInfo.getPower() <= 100) {
                iv_battery.setImageResource(R.mipmap.battery);
                tv_battery.setText(lockInfo.getPower() + "%");
            } else if (lockInfo.getPower() <= 40 && lockInfo.getPower() > 10) {
                iv_battery.setImageResource(R.mipmap.battery_light_warning);
                tv_battery.setText(lockInfo.getPower() + "%");
            } else if (lockInfo.getPower() <= 10 && lockInfo.getPower() >= 0) {
                iv_battery.setImageResource(R.mipmap.battery_warning);
                tv_battery.setText(lockInfo.getPower() + "%");
            } else {
                iv_battery.setImageResource(R.mipmap.battery_warning);
                tv_battery.setText("电量未知");
            }
        }
        // For this model hardlock 1 shows lifted and backlock 1 shows the child lock as not
        // locked; without a status object both rows show their warning states.
        if (lockInfo.getModel().equals("DSL-C05")) {
            if (lockInfo.getLockStatus() != null) {
                if (lockInfo.getLockStatus().getHardlock() == 1) {
                    iv_up_locked.setImageResource(R.mipmap.up_locked);
                    tv_up_locked.setText("已上提");
                } else {
                    iv_up_locked.setImageResource(R.mipmap.locked_warning);
                    tv_up_locked.setText("未上提");
                }
                if (lockInfo.getLockStatus().getBacklock() == 1) {
                    iv_insurance.setImageResource(R.mipmap.insurance_warning);
                    tv_insurance.setText("童锁未锁");
                } else {
                    iv_insurance.setImageResource(R.mipmap.insurance_locked);
                    tv_insurance.setText("童锁已锁");
                }
            } else {
                iv_up_locked.setImageResource(R.mipmap.locked_warning);
                tv_up_locked.setText("未上提");
                iv_insurance.setImageResource(R.mipmap.insurance_warning);
                tv_insurance.setText("童锁未锁");
            }
        } else if (lockInfo.getModel().equals("DSL-C07A") || lockInfo.getModel().equals("DSL-C09") || lockInfo.getModel().equals("TFPL801") || lockInfo.getModel().equals("PFPL802")) {
            if (lockInfo.getLockStatus() != null) {
                if (lockInfo.getLockStatus().getHardlock() == 1) {
                    iv_up_locked.setImageResource(R.mipmap.up_locked);
                    tv_up_locked.setText("已上提");
                } else {
                    iv_up_locked.setImageResource(R.mipmap.locked_warning);
                    tv_up_locked.setText("未上提");
                }
                ll_insurance.setVisibility(View.VISIBLE);
                if (DingUtils.isShowLocalWarn(lockInfo)) {
                    if (lockInfo.getLockStatus().getThinmble() == 0) {
                        // 支持锁舌检测的门锁按锁舌状态显示，否则视为已关门
                        if (DingUtils.isSupportTongue(lockInfo) && lockInfo.getLockStatus().getLocktongue() == 1) {
                            iv_insurance.setImageResource(R.mipmap.lock_detail_has_close);
                            tv_insurance.setText("已关门");
                        } else if (DingUtils.isSupportTongue(lockInfo) && lockInfo.getLockStatus().getLocktongue() == 0) {
                            iv_insurance.setImageResource(R.mipmap.lock_detail_has_open);
                            tv_insurance.setText("虚掩");
                        } else if (DingUtils.isSupportTongue(lockInfo)) {
                            iv_insurance.setImageResource(R.mipmap.lock_detail_has_open);
                            tv_insurance.setText("未关门");
                        } else {
                            iv_insurance.setImageResource(R.mipmap.lock_detail_has_close);
                            tv_insurance.setText("已关门");
                            // If the lock supports the unlock check but it is not on (value other
                            // than 1), the door row is hidden rather than showing a state the lock
                            // does not track.
                            if (DingUtils.isShowUnlockCheck(lockInfo) && lockInfo.getLockStatus().getUnlockCheck() != 1) {
                                ll_insurance.setVisibility(View.GONE);
                            }
                        }
                    } else if (lockInfo.getLockStatus().getThinmble() == 2) {
                        ll_insurance.setVisibility(View.GONE);
                    } else {
                        iv_insurance.setImageResource(R.mipmap.lock_detail_has_open);
                        tv_insurance.setText("未关门");
                        if (DingUtils.isShowUnlockCheck(lockInfo) && lockInfo.getLockStatus().getUnlockCheck() != 1) {
                            ll_insurance.setVisibility(View.GONE);
                        }
                    }
                } else if (DingUtils.isShowUnCloseLockWarn(lockInfo)) {
                    if (lockInfo.getLockStatus().getThinmble() == 0) {
                        iv_insurance.setImageResource(R.mipmap.lock_detail_has_close);
                        tv_insurance.setText("已关门");
                    } else if (lockInfo.getLockStatus().getThinmble() == 2) {
                        ll_insurance.setVisibility(View.GONE);
                    } else {
                        iv_insurance.setImageResource(R.mipmap.lock_detail_has_open);
                        tv_insurance.setText("未关门");
                    }
                } else {
                    ll_insurance.setVisibility(View.GONE);
                }
            } else {
                iv_up_locked.setImageResource(R.mipmap.locked_warning);
                tv_up_locked.setText("未上提");

                ll_insurance.setVisibility(View.GONE);
            }
        } else if (lockInfo.getModel().equals("PFPL803")) {
            if (lockInfo.getLockStatus() != null) {
                if (lockInfo.getLockStatus().getBacklock() == 1) {
                    iv_up_locked.setImageResource(R.mipmap.insurance_warning);
                    tv_up_locked.setText("防猫眼锁已关");
                } else {
                    iv_up_locked.setImageResource(R.mipmap.insurance_locked);
                    tv_up_locked.setText("防猫眼锁已开");
                }
                //未开启未关门检测时，隐藏关门状态
                if (DingUtils.isShowUnlockCheck(lockInfo) && lockInfo.getLockStatus().getUnlockCheck() != 1) {
                    ll_insurance.setVisibility(View.GONE);
                } else {
                    ll_insurance.setVisibility(View.VISIBLE);
                }
                if (lockInfo.getLockStatus().getDoorstate() == 2) {
                    iv_insurance.setImageResource(R.mipmap.lock_detail_has_close);
                    tv_insurance.setText("已关门");
                } else if (lockInfo.getLockStatus().getDoorstate() == 1) {
                    iv_insurance.setImageResource(R.mipmap.lock_detail_has_open);
                    tv_insurance.setText("未关门");
                } else if (lockInfo.getLockStatus().getDoorstate() == 3) {
                    iv_insurance.setImageResource(R.mipmap.lock_detail_has_open);
                    tv_insurance.setText("虚掩");
                } else if (lockInfo.getLockStatus().getDoorstate() == 4) {
                    iv_insurance.setImageResource(R.mipmap.lock_detail_has_open);
                    tv_insurance.setText("未关门");
                } else {
                    ll_insurance.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Pages authorization entries 25 at a time, and each next offset is the count already
     * collected. With pages of 25 and 7, requests use offsets 0 and 25, giving 32 entries. A short
     * page ends paging: entries are sorted by role, the loaded flag is set, and the history chain
     * starts with getFpTotal(1).
     */
    private void getAuthMemberList(final int offset) {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        if (params == null) {
            return;
        }
        // Only a lock adds a uuid; for a gateway the request goes out without one.
        if (mDeviceInfo.getDeviceType().equals("102")) {
            params.put("uuid", ((LockInfo) mDeviceInfo.getDeviceObj()).getUuid());
        }

        params.put("offset", offset);
        params.put("limit", 25);
        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {

                List<AuthMemberInfo> list = (List<AuthMemberInfo>) parms[0];
                if (list != null) {
                    mAuthMemberList.addAll(list);
                }

                // A null page counts as short, so paging stops and the history chain still starts
                // with whatever was collected.
                if (list != null && list.size() >= 25) {
                    getAuthMemberList(mAuthMemberList.size());
                } else {
                    Collections.sort(mAuthMemberList, new ComparatorMember());
                    mAuthMembersLoaded = true;
                    mUIHandler.sendEmptyMessage(UI_MEMBER_LIST_REFRESH);

                    getFpTotal(1);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }

    /**
     * Pages members with a one-item overlap: each next offset is the collected count minus one,
     * and later pages drop their first item. A first page of 25 gives 25 members and next offset
     * 24; a second page of 10 loses its first item, adds 9 for 34 in all, and since 10 is under 25
     * paging stops.
     */
    private void getMemberList(final int offset) {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("timestamp", System.currentTimeMillis());
        params.put("offset", offset);
        params.put("limit", 25);
        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                List<MemberInfo> memberInfos = (List<MemberInfo>) parms[0];

                // The raw page size is read before the overlap item is removed, so a full page of
                // 25 still asks for the next page.
                int size = memberInfos.size();
                if (offset != 0 && size >= 1) {
                    memberInfos.remove(0); // 删除第一个成员
                }
                mMemberList.addAll(memberInfos);

                com.norbetro.valtetro.utils.MyLogger.ddLog(TAG).d("getMemberList memberInfos.size(): " + memberInfos.size() + ", mMemberList.size(): " + mMemberList.size());
                if (size >= 25) {
                    getMemberList(mMemberList.size() - 1);
                } else {
                    // With paging done, mDataList keeps only members whose contact phone is not
                    // "NO_PHONE"; each member needs a non-null contact. An empty result leaves
                    // mDataList as it was.
                    mMembersLoaded = true;
                    mUIHandler.sendEmptyMessage(UI_MEMBER_LIST_REFRESH);
                    List<MemberInfo> dataList = new ArrayList<>();
                    if (mMemberList != null && mMemberList.size() > 0) {
                        for (int i = 0; i < mMemberList.size(); i++) {
                            if (!TextUtils.equals(mMemberList.get(i).getContact().getPhone(), "NO_PHONE")) {
                                dataList.add(mMemberList.get(i));
                            }
                        }
                        mDataList = dataList;
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }

    private void showMemberPortrait(final List<AuthMemberInfo> list) {
        Collections.sort(list, new ComparatorMember());
        if (list != null && list.size() > 0) {
            ll_member_container.removeAllViews();

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(90, 90);
            param.gravity = Gravity.CENTER_VERTICAL;
            param.leftMargin = 20;
            param.rightMargin = 20;
            final int last;
            if (list.size() < 5) {
                last = list.size();
            } else {
                last = 5;
            }
            for (int i = 0; i <= last; i++) {
                CircleImageView iv = new CircleImageView(this);
                if (i != last) {
                    for (int j = 0; j < mMemberList.size(); j++) {
                        if (list.get(i).getUserid().equals(mMemberList.get(j).getUserid())) {
                            if (TextUtils.isEmpty(mMemberList.get(j).getAvatar())) {
                                iv.setImageResource(R.mipmap.user_default);
                            } else {
                                ImageLoader.getInstance().displayImage(mMemberList.get(j).getAvatar(), iv);
                            }
                            break;
                        }
                    }
                    final int finalI = i;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GlobalParam.mCurUserRole = list.get(finalI).getRole();

                            Intent intent = new Intent(mContext, MemberDetailActivity.class);
                            intent.putExtra("uuid", mUuid);
                            intent.putExtra("parent", mLockInfo.getParent());
                            intent.putExtra("userid", list.get(finalI).getUserid());
                            startActivity(intent);
                        }
                    });
                } else {
                    iv.setImageResource(R.mipmap.icon_add_member);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    });
                }
                ll_member_container.addView(iv, param);
            }
        }
    }

    /**
     * Same one-minute gesture gate as the title bar; a passed unlock returns to onActivityResult,
     * and a fresh pattern returns under SET_GESTUR_BEFORE_SHOW_DIALOG, both opening the add
     * dialog.
     */
    @OnClick(R.id.ll_more)
    public void onMoreClicked() {
        curTime = (int) (System.currentTimeMillis() / (60 * 1000));
        int memberscurtime = (int) SPUtil.getInstance(LockDetailActivity.this).get("memberscurtime", 0);
        if ((memberscurtime == 0) || (curTime - memberscurtime) > 1) {
            if (ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                Intent it = new Intent();
                it.setClass(this, UnLockGestureActivity.class);
                it.putExtra("gestureId", "more");
                it.putExtra("gestureId", "member");
                startActivityForResult(it, 1);
            } else {
                startActivityForResult(new Intent(this, LockGestureActivity.class), SET_GESTUR_BEFORE_SHOW_DIALOG);
            }
        } else {
            showDialog();
        }
    }

    /**
     * Opens the add-gateway flow with this lock's model and parent so the gateway can be bound to
     * this lock.
     */
    @OnClick(R.id.tv_no_center)
    public void enterBindCenter() {
        Intent intent = new Intent(LockDetailActivity.this, AddGatewayActivity.class); //进入添加网关页
        intent.putExtra("bind_locker_type", mLockInfo.getModel());
        intent.putExtra("center_name", mLockInfo.getParent());
        startActivity(intent);
    }

    @OnClick(R.id.rl_promption)
    public void clickOnPromption() {
    }


    /**
     * Builds the bottom add dialog. The fingerprint button is removed for models outside the F3
     * list, and the key and NFC buttons are shown only when the lock supports them. Each add
     * action first checks that this phone has been configured with the lock, then counts existing
     * entries on the server before the add screen opens. Each call replaces the dialog field that
     * later dismiss calls use.
     */
    public void showDialog() {
        dialog = new Dialog(LockDetailActivity.this, R.style.customDialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_add_temp_pwd, null);
        // An oversized minimum width makes the layout stretch to the full width the dialog window
        // allows.
        layout.setMinimumWidth(10000);

        Button add_finger_print = (Button) layout.findViewById(R.id.bt_add_finger_print);
        Button bt_send_temp_pwd = (Button) layout.findViewById(R.id.bt_send_temp_pwd);
        Button bt_add_lock_member = (Button) layout.findViewById(R.id.bt_add_lock_member);
        Button bt_add_intelligent_key = (Button) layout.findViewById(R.id.bt_add_intelligent_key);
        Button bt_add_nfc_card = (Button) layout.findViewById(R.id.bt_add_nfc_card);

        if (!DingUtils.isHave(YDBleManager.F3_MODEL_ARR, mLockInfo.getModel())) {
            layout.removeView(add_finger_print);
        }

        if (DingUtils.isShowIntelligentKey(mLockInfo)) {
            bt_add_intelligent_key.setVisibility(View.VISIBLE);
        }

        if (DingUtils.isShowNfcCard(mLockInfo)) {
            bt_add_nfc_card.setVisibility(View.VISIBLE);
        }

        Button bt_exitdialog_cancel = (Button) layout.findViewById(R.id.bt_exitdialog_cancel);
        bt_add_nfc_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must already have a BLE match record for this lock and user phone, or
                // the configure prompt appears instead. mYDBleManager must be non-null here, which
                // holds only on phones with Bluetooth LE.
                if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                    showNoMatchLockDialog();
                    return;
                }

                // The NFC path closes the dialog before counting; the other add paths close it
                // when their add screen opens.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                getNfcCountToal(0);
            }
        });

        add_finger_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                    showNoMatchLockDialog();
                    return;
                }
                getFpTotal(0);
            }
        });
        bt_send_temp_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LockDetailActivity.this, "NORBETRO_SEND_TEMP_PWD");

                // A lock whose parent is "GOD" needs the BLE match check before passwords; for
                // other parents the password count starts directly.
                if (TextUtils.equals(mLockInfo.getParent(), "GOD")) {
                    if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                        showNoMatchLockDialog();
                        return;
                    }
                    getPwdTotal(0);
                } else {
                    getPwdTotal(0);
                }
            }
        });
        // Adding a member needs mDataList to be loaded; before member paging finishes the tap only
        // closes the dialog.
        bt_add_lock_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMemberActivity();
                dialog.dismiss();
            }
        });
        bt_add_intelligent_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                    showNoMatchLockDialog();
                    return;
                }
                getIntelligentKeyTotal();
            }
        });

        bt_exitdialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Anchors the window at the bottom with a vertical offset, then attaches the layout and
        // lets an outside touch cancel it.
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = -1000;
        localLayoutParams.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(localLayoutParams);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Tells the user to configure the lock first; OK leads to the touch-light setup screen.
     */
    private void showNoMatchLockDialog() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("请先进行门锁配置");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                goTouchLockLight();
            }
        });

        dialogUtils.show();
    }

    /**
     * Maps the model to the lock type expected by the setup screen: two named models get their own
     * types and every other model gets the first type. It then closes the add dialog, which exists
     * because this path starts from its buttons.
     */
    private void goTouchLockLight() {
        Intent intent = new Intent(this, TouchLightActivity.class);
        intent.putExtra("device_id", mUuid);
        if (mLockInfo.getModel().equals("DSL-C05")) {
            intent.putExtra("bind_locker_type", YDBleManager.LOCKTYPE2);
        } else if (mLockInfo.getModel().equals("DSL-C07A")) {
            intent.putExtra("bind_locker_type", YDBleManager.LOCKTYPE2S);
        } else {
            intent.putExtra("bind_locker_type", YDBleManager.LOCKTYPE1);
        }
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Opens member selection for a fingerprint add, passing uuid, parent, master and model.
     */
    private void enterAddFp() {
        MobclickAgent.onEvent(LockDetailActivity.this, "NORBETRO_ADD_FINGERPRINT");

        Intent intent = new Intent(this, SelectMembersActivity.class);
        intent.putExtra("uuid", ((LockInfo) mDeviceInfo.getDeviceObj()).getUuid());
        MyLogger.ddLog("parent:" + mLockInfo.getParent());
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("master", mLockInfo.getMaster());
        intent.putExtra("add_open_type", OPEN_TYPE_FP);

        intent.putExtra("lock_model", mLockInfo.getModel());
        startActivity(intent);

        dialog.dismiss();
    }

    /**
     * Opens the temporary password screen; the lock's hardware info and its versions must be
     * non-null to read the app version.
     */
    private void enterSendPwd() {
        Intent intent = new Intent(this, AddPwdActivity.class);
        intent.putExtra("uuid", ((LockInfo) mDeviceInfo.getDeviceObj()).getUuid());
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("master", mLockInfo.getMaster());
        intent.putExtra("model", mLockInfo.getModel());
        intent.putExtra("appVersion", mLockInfo.getHardwareInfo().getVersions().getApp_version());
        intent.putExtra("from", 2);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * If any member has a real phone, the user picks members to get a BLE key; otherwise the
     * add-member screen opens with the full member list under request code 1000.
     */
    private void enterMemberActivity() {
        if (mDataList != null) {
            if (mDataList.size() > 0) {
                Intent intent = new Intent(LockDetailActivity.this, SelectMembersActivity.class);
                intent.putExtra("uuid", mUuid);
                MyLogger.ddLog("parent:" + mLockInfo.getParent());
                intent.putExtra("parent", mLockInfo.getParent());
                intent.putExtra("master", mLockInfo.getMaster());
                intent.putExtra("add_open_type", OPEN_TYPE_BLE);
                startActivity(intent);
            } else {
                Intent intent = new Intent(LockDetailActivity.this, AddMemberActivity.class);
                intent.putExtra("memberinfos", (Serializable) mMemberList);
                intent.putExtra("uuid", mUuid);
                intent.putExtra("parent", mLockInfo.getParent());
                intent.putExtra("add_open_type", OPEN_TYPE_BLE);
                startActivityForResult(intent, 1000);
            }
        }
    }

    public void enterSetting() {
        Intent intent = new Intent(mContext, LockSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lockinfo", mLockInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Positions past the end of mAuthMemberList are ignored. The three history ids open their
     * history lists; any other entry sets the current role globally and opens that member's
     * detail.
     */
    public void enterMemberDetail(int position) {
        if (position >= mAuthMemberList.size()) {
            return;
        }
        String userid = mAuthMemberList.get(position).getUserid();
        if (TextUtils.equals(userid, "history_fp")
                || TextUtils.equals(userid, "history_pwd")
                || TextUtils.equals(userid, "history_nfc")) {
            enterHistoryFpOrPwd(userid);
        } else {
            GlobalParam.mCurUserRole = mAuthMemberList.get(position).getRole();
            Intent intent = new Intent(mContext, MemberDetailActivity.class);
            intent.putExtra("uuid", mUuid);
            intent.putExtra("parent", mLockInfo.getParent());
            intent.putExtra("userid", mAuthMemberList.get(position).getUserid());
            startActivity(intent);
        }
    }

    /**
     * Only the three history ids set an intent; the caller filters to these ids before calling.
     */
    private void enterHistoryFpOrPwd(String userid) {
        Intent intent = null;
        if (TextUtils.equals(userid, "history_fp")) {
            intent = new Intent(mContext, HistoryFpListActivity.class);
        } else if (TextUtils.equals(userid, "history_pwd")) {
            intent = new Intent(mContext, HistoryPwdListActivity.class);
        } else if (TextUtils.equals(userid, "history_nfc")) {
            intent = new Intent(mContext, HistoryNfcListActivity.class);
        }
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mLockInfo.getParent());
        startActivity(intent);
    }

    /**
     * Request 1 returns from UnLockGestureActivity: results 1 and 5 open the add dialog, 3 opens
     * the saved member and 4 opens settings. Any other request returning result 1 is a freshly
     * created pattern, mapped by its request code; other pairs, including request 1000, do
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            switch (resultCode) {
                case 1:
                    showDialog();
                    break;

                case 3:
                    enterMemberDetail(mPosition);
                    break;

                case 4:
                    enterSetting();
                    break;

                case 5:
                    showDialog();
                    break;

                default:
                    break;
            }
        } else if (resultCode == 1) {
            switch (requestCode) {
                case SET_GESTUR_BEFORE_SHOW_DIALOG:
                    showDialog();
                    break;

                case SET_GESTUR_BEFORE_ENTER_SETTING:
                    enterSetting();
                    break;

                case SET_GESTUR_BEFORE_ENTER_MEMBER_DETAIL:
                    enterMemberDetail(mPosition);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Starts the opening ring, fetches server time, then sends the open command with that
     * timestamp and a flag telling whether the model is in the F2C list (1) or not (0). Results
     * and errors come back on BLE threads and are turned into handler messages.
     */
    public void onOpenLockClicked() {
        MobclickAgent.onEvent(LockDetailActivity.this, "NORBETRO_LANYA_CLICK");

        showOpenAnimation();
        mHttpMethod4C.fetchServerTime(LockDetailActivity.this, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... parms) {
                // parms[1] must be a boxed Long holding the server timestamp; parms[0] is not used
                // here.
                long timeStamp = (long) parms[1];
                int isF2c = DingUtils.isHave(YDBleManager.F2C_MODEL_ARR, mLockInfo.getModel()) ? 1 : 0;
                mYDBleManager.openLock4CNewProtocol(LockDetailActivity.this, isF2c, mUuid, GlobalParam.mUserInfo.getPhone(), timeStamp,
                        new YDBleCallback.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... parms) {
                                int result = (Integer) parms[0];
                                // Result 0 means opened and 6 means the lock was reset; any other
                                // success code posts nothing, so the opening ring keeps running.
                                if (result == 0) {
                                    mUIHandler.sendEmptyMessage(UI_MSG_OPEN_LOCK_SUCCESS);
                                } else if (result == 6) {
                                    mUIHandler.sendEmptyMessage(UI_MSG_LOCK_HAS_RESET);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                // Code 5020 is also handled as a reset. A timestamp error shows
                                // the lock's message, and code -1 posts no failure. Any other code
                                // shows the failed state, and code 2 also toasts that the phone
                                // time is wrong.
                                if (errorCode == 5020) {
                                    mUIHandler.sendEmptyMessage(UI_MSG_LOCK_HAS_RESET);
                                } else if (errorCode == Constants.YD_BLE_ERROR_CODE_TIMESTAMP_ERROR) {
                                    Message message = new Message();
                                    message.what = UI_MSG_OPEN_LOCK_FAILED;
                                    message.obj = msg;
                                    mUIHandler.sendMessage(message);
                                } else if (errorCode != -1) {
                                    MyLogger.ddLog(TAG).e("onOpenLockClicked----" + errorCode + "----" + msg);
                                    mUIHandler.sendEmptyMessage(UI_MSG_OPEN_LOCK_FAILED);
                                }

                                if (errorCode == 2) {
                                    mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style, -1,
                                                    "手机时间错误，请校准后重试");
                                        }
                                    });
                                }

                                // In stress-test mode each failure is appended to the log with a
                                // running failure count.
                                if (mStressTestRunning) {
                                    MyLogger.ddLog("StressTest").i("门锁开启 - 失败");
                                    try {
                                        if (out != null) {
                                            out.write(("\r\n" + MyDate.getDateEN() + " StressTest 门锁开启失败" + "第" + (++mOpenFail) + "次").getBytes());
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onProgress(int progress, String msg) {
                            }
                        });
            }

            // Failing to get server time shows the failed state with the server message, and no
            // BLE command is sent.
            @Override
            public void onError(int code, String msg) {
                Message message = new Message();
                message.what = UI_MSG_OPEN_LOCK_FAILED;
                message.obj = msg;
                mUIHandler.sendMessage(message);
            }

            @Override
            public void onWrong(String msg) {
                Message message = new Message();
                message.what = UI_MSG_OPEN_LOCK_FAILED;
                message.obj = msg;
                mUIHandler.sendMessage(message);
            }
        });

    }

    /**
     * Shows the lift hint sheet for this model; without lock info the sheet gets no model.
     */
    @OnClick(R.id.iv_up_locked)
    public void onHardLockHint() {
        MobclickAgent.onEvent(LockDetailActivity.this, "NORBETRO_UP_LOCKED");

        HardSafeHintFragment hardSafeHintFragment = new HardSafeHintFragment();
        if (mLockInfo != null) {
            hardSafeHintFragment.setLockModel(mLockInfo.getModel());
        }
        hardSafeHintFragment.show(getSupportFragmentManager(), "");
    }

    @OnClick(R.id.iv_insurance)
    public void onBackLockHint() {
        MobclickAgent.onEvent(LockDetailActivity.this, "NORBETRO_INSURANCE");

        BackLockHintFragment backLockHintFragment = new BackLockHintFragment();
        if (mLockInfo != null) {
            backLockHintFragment.setLockModel(mLockInfo.getModel());
        }
        backLockHintFragment.show(getSupportFragmentManager(), "");
    }

    private int statusBarHeight;

    /**
     * Looks up the platform status bar height resource; if it is missing, statusBarHeight stays at
     * its previous value, 0 at first.
     */
    private void getstatusBarHeight() {

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            System.out.println("dev:statusBarHeight" + statusBarHeight);
        }
    }

    private float xLocationLock;
    private float yLocationLock;

    private float xLocationTvMember;
    private float yLocationTvMember;

    private float xLocationSet;
    private float yLocationSet;

    private float xLocationRecyclerView;
    private float yLocationRecyclerView;

    private int[] locationLock = new int[2];
    private int[] locationTvMember = new int[2];
    private int[] locationSet = new int[2];
    private int[] locationRecyclerView = new int[2];
    private Rect rect = new Rect();

    /**
     * Waits one second on a worker thread, then reads the on-screen positions of the lock icon,
     * member label, "more" entry and member recycler into the fields below, and posts
     * setGuideLocation to the UI thread to place the guide images.
     */
    private void measureGuideLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                iv_lock.getLocationOnScreen(locationLock);

                tv_member.getLocationOnScreen(locationTvMember);

                ll_more.getLocationOnScreen(locationSet);

                ll_member_container.getLocationOnScreen(locationRecyclerView);

                xLocationLock = locationLock[0];
                yLocationLock = locationLock[1];

                xLocationTvMember = locationTvMember[0];
                yLocationTvMember = locationTvMember[1];

                xLocationSet = locationSet[0];
                yLocationSet = locationSet[1];

                xLocationRecyclerView = locationRecyclerView[0];
                yLocationRecyclerView = locationRecyclerView[1];

                System.out.println("dev:xLocationLock:" + xLocationLock + "yLocationLock:" + yLocationLock);

                // rect is never filled here, so this line prints its zero values.
                System.out.println("dev:rect.left:" + rect.left + "rect.top:" + rect.top + "rect.right" + rect.right + "rect.bottom" + rect.bottom);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setGuideLocation();
                    }
                });
            }
        }).start();

    }


    /**
     * Places the three guide images from the measured positions. The match guide is centered over
     * the lock: a 200 px lock at x 440 with a 300 px guide gives a left margin of 440 − (300 −
     * 200) / 2 = 390.
     */
    private void setGuideLocation() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_guide_match.getLayoutParams();
        int iv_lock_width = iv_lock.getMeasuredWidth();
        int guide_width = iv_guide_match.getMeasuredWidth();
        params.setMargins((int) (xLocationLock - (guide_width - iv_lock_width) / 2), (int) (yLocationLock), 0, 0);
        iv_guide_match.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_guide_fp.getLayoutParams();

        // The member guide sits above the recycler by half its height plus an offset: the
        // navigation-bar offset, a dimension for one device and resolution, or the plain offset
        // otherwise.
        int recyclerView_height = ll_member_container.getMeasuredHeight();

        if (StatusBarCompat.checkDeviceHasNavigationBar(this)) {
            //适配小米
            if (TextUtils.equals(StatusBarCompat.getDeviceModel(), "MIX") && TextUtils.equals(StatusBarCompat.getResolution(this), "1080x1920")) {
                int offset = (int) getResources().getDimension(R.dimen.lock_detail_has_nav_MIX_member_guide_margin_top);
                params1.setMargins((int) (xLocationRecyclerView - mHasNavMemberGuideToLeft), (int) (yLocationRecyclerView - recyclerView_height / 2 - offset), 0, 0);
            } else {
                params1.setMargins((int) (xLocationRecyclerView - mHasNavMemberGuideToLeft), (int) (yLocationRecyclerView - recyclerView_height / 2 - mHasNavMemberGuideToTop), 0, 0);
            }
        } else {
            params1.setMargins((int) (xLocationRecyclerView - mMemberGuideToLeft), (int) (yLocationRecyclerView - recyclerView_height / 2 - mMemberGuideToTop), 0, 0);
        }
        iv_guide_fp.setLayoutParams(params1);

        // F2 and F2C models use a different image for the settings guide.
        if (DingUtils.isHave(YDBleManager.F2_MODEL_ARR, mLockInfo.getModel())
                || DingUtils.isHave(YDBleManager.F2C_MODEL_ARR, mLockInfo.getModel())) {
            iv_guide_set.setImageResource(R.mipmap.lock_detail_guide_icon_middle_f2);
        }
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iv_guide_set.getLayoutParams();

        int ll_more_height = ll_more.getMeasuredHeight();
        // The settings guide is placed right of and above the "more" entry; one device and
        // resolution pair replaces both offsets.
        params2.setMargins((int) (xLocationSet + mAddGuideToLeft), (int) (yLocationSet - ll_more_height / 2 - mAddGuideToTop), 0, 0);
        //适配小米
        if (TextUtils.equals(StatusBarCompat.getDeviceModel(), "MIX") && TextUtils.equals(StatusBarCompat.getResolution(this), "1080x1920")) {
            int offsetX = (int) getResources().getDimension(R.dimen.lock_detail_has_nav_MIX_add_guide_margin_left);
            int offsetY = (int) getResources().getDimension(R.dimen.lock_detail_has_nav_MIX_add_guide_margin_top);
            params2.setMargins((int) (xLocationSet + offsetX), (int) (yLocationSet - ll_more_height / 2 - offsetY), 0, 0);
        }

        iv_guide_set.setLayoutParams(params2);

        rl_guide.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the open area, starts the wave, and connects to the lock by uuid. The BLE manager is
     * initialized again for this uuid before each connect, and the callbacks only post success or
     * failure messages.
     */
    private void connectLock() {
        hideAllControls();
        showConnectAnimation();
        tv_clear_cache.setVisibility(View.INVISIBLE);

        MyLogger.ddLog(TAG).e("mLockMac:" + mLockInfo);

        YDBleManager.getInstance().initialize4C(this, mUuid);
        YDBleManager.getInstance().connectLock4C(this, mUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                mUIHandler.sendEmptyMessage(UI_MSG_CONNECT_SUCCESS);
            }

            @Override
            public void onError(int errorCode, String msg) {
                MyLogger.ddLog(TAG).e("---getLockInfo----YD_BLE_PROGRESS_CODE_CONNETCT_FAILED-----");
                mUIHandler.sendEmptyMessage(UI_MSG_CONNECT_FAILED);
            }

            @Override
            public void onProgress(int progress, String msg) {
            }
        });
    }

    /**
     * Creates three new sets each time, so sets canceled by clearConnectAnimation are not reused.
     * The first circle starts now, and the other two follow by handler message.
     */
    private void showConnectAnimation() {
        mAniSet1 = getNewAnimationSet();
        mAniSet2 = getNewAnimationSet();
        mAniSet3 = getNewAnimationSet();

        tv_connect_desc.setVisibility(View.VISIBLE);
        iv_circle1.setVisibility(View.VISIBLE);
        iv_circle1.startAnimation(mAniSet1);

        mUIHandler.sendEmptyMessageDelayed(START_SECOND_ANIMATION, ANIMATIONEACHOFFSET);
        mUIHandler.sendEmptyMessageDelayed(START_THIRD_ANIMATION, 2 * ANIMATIONEACHOFFSET);
    }

    // 取消并释放连接波纹动画
    public void clearConnectAnimation() {
        // Setting the fields to null makes START_SECOND_ANIMATION and START_THIRD_ANIMATION skip
        // starting a canceled set.
        if (mAniSet1 != null) {
            mAniSet1.cancel();
            mAniSet1 = null;
        }
        if (mAniSet2 != null) {
            mAniSet2.cancel();
            mAniSet2 = null;
        }
        if (mAniSet3 != null) {
            mAniSet3.cancel();
            mAniSet3 = null;
        }
    }

    /**
     * Each ring grows from 1.0 to 1.7 times around its center while fading from 0.8 to 0 alpha.
     * The set's 1800 ms duration applies to both parts, and a repeat count of -1 repeats them
     * until cleared.
     */
    private AnimationSet getNewAnimationSet() {

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(-1);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
        alphaAnimation.setRepeatCount(-1);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(1800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Clears every message and callback on mUIHandler, including pending START_ messages, the poll
     * and the post-open delays, then queues the poll again if the screen is still in front.
     * Callers stop the wave this way before showing a new state.
     */
    private void cancalWaveAnimation() {

        mUIHandler.removeCallbacksAndMessages(null);

        // 页面显示时，刷新是否有数据更新
        if (mIsKeepRefresh) {
            mUIHandler.sendEmptyMessage(UI_REFRESH_DEVICE_INFO);
        }

        iv_circle1.clearAnimation();
        iv_circle2.clearAnimation();
        iv_circle3.clearAnimation();

        iv_circle1.setVisibility(View.INVISIBLE);
        iv_circle2.setVisibility(View.INVISIBLE);
        iv_circle3.setVisibility(View.INVISIBLE);

        tv_connect_desc.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the out-of-range state. A tap retries the connection and removes the listener, so
     * extra taps while connecting do not start more connects.
     */
    private void showConnectFailed() {
        iv_circle1.setImageResource(R.mipmap.circle);
        iv_circle1.setVisibility(View.VISIBLE);

        iv_switch.setVisibility(View.INVISIBLE);
        iv_electronic_locked.setVisibility(View.INVISIBLE);

        iv_lock.setVisibility(View.VISIBLE);
        iv_lock.setImageResource(R.mipmap.lock_status_unconnect);

        tv_unlock_text.setVisibility(View.VISIBLE);
        tv_unlock_text.setText("门锁可能不在附近");
        tv_unlock_text.setTextSize(12);
        tv_unlock_text.setTextColor(Color.parseColor("#aaaaaa"));

        rl_open_lock_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllControls();
                iv_circle1.setVisibility(View.VISIBLE);
                tv_connect_desc.setVisibility(View.VISIBLE);
                connectLock();
                rl_open_lock_view.setOnClickListener(null);
            }
        });
    }

    /**
     * Shows the ready-to-open state. A tap starts one open and removes the listener, and later
     * states set their own.
     */
    private void showConnectSuccess() {
        hideAllControls();
        iv_switch.setVisibility(View.VISIBLE);

        iv_lock.setVisibility(View.VISIBLE);
        iv_lock.setImageResource(R.mipmap.lock_status_locked);

        tv_unlock_text.setVisibility(View.VISIBLE);
        tv_unlock_text.setText("点击开锁");
        tv_unlock_text.setTextSize(13);
        tv_unlock_text.setTextColor(Color.WHITE);

        tv_clear_cache.setVisibility(View.INVISIBLE);

        rl_open_lock_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_circle1.setVisibility(View.INVISIBLE);
                onOpenLockClicked();
                rl_open_lock_view.setOnClickListener(null);
            }
        });

    }

    //已反锁状态界面
    public void showConnectSuccessElectronicLocked() {
        // Shows the back-locked state, where the open command is not offered. The master gets an
        // explanation dialog and other roles get a toast that depends on the lock's back-lock
        // type; this listener stays set, so repeated taps repeat the message.
        hideAllControls();
        iv_switch.setVisibility(View.INVISIBLE);
        iv_lock.setVisibility(View.INVISIBLE);
        iv_electronic_locked.setVisibility(View.VISIBLE);

        tv_unlock_text.setVisibility(View.INVISIBLE);
        tv_clear_cache.setVisibility(View.INVISIBLE);

        rl_open_lock_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((LockInfo) mDeviceInfo.getDeviceObj()).getRole() == DeviceInfoManager.ROLE_MASTER) {
                    showWhatIsElectronicLockDialog();
                } else {
                    if (DingUtils.isShowBackLockingMechanical(mLockInfo)) {
                        mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, "反锁状态下门外无法开锁，请联系家人在门内开锁");
                    } else {
                        mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, "请联系管理员解除反锁");
                    }
                }
            }
        });
    }

    //成员列表
    @OnClick(R.id.ll_iv_member)
    public void enterMemberList() {
        // Passes the history entries found by the history chain so the list screen can show them
        // next to members.
        Intent intent = new Intent(this, LockMembersListActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("history_auth_members", (Serializable) mHistoryAuthMemberList);
        startActivity(intent);
    }

    private void hideAllControls() {
        // Resets every control in the open-lock area to invisible; each show method then makes
        // visible only what its state needs.
        iv_switch.setVisibility(View.INVISIBLE);
        iv_electronic_locked.setVisibility(View.INVISIBLE);
        iv_lock.setVisibility(View.INVISIBLE);
        tv_unlock_text.setVisibility(View.INVISIBLE);
        iv_circle1.setVisibility(View.INVISIBLE);
        iv_circle2.setVisibility(View.INVISIBLE);
        iv_circle3.setVisibility(View.INVISIBLE);
        tv_connect_desc.setVisibility(View.INVISIBLE);
        iv_open_animation_ring.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the pulsing ring while opening. Each pulse lasts 1000 ms and repeats 20 times, so
     * about 21 s in all, unless a result message clears it first.
     */
    private void showOpenAnimation() {
        iv_switch.setVisibility(View.VISIBLE);

        tv_unlock_text.setText("开锁中...");
        tv_unlock_text.setTextColor(Color.WHITE);

        iv_open_animation_ring.setVisibility(View.VISIBLE);
        iv_lock.setImageResource(R.mipmap.lock_status_locked);


        // Stress-test mode logs each send with a running count; the counters start at 0 in
        // initStressTestLog, so the first entry is number 1.
        if (mStressTestRunning) {
            try {
                MyLogger.ddLog("StressTest").i("发送开锁命令");
                if (out != null) {
                    out.write(("\r\n" + MyDate.getDateEN() + " StressTest 发送开锁命令" + "第" + (++mSendOpenCmd) + "次").getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(20);

        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(20);

        AnimationSet alphaAndScaleAnimationSet = new AnimationSet(true);
        alphaAndScaleAnimationSet.addAnimation(alphaAnimation);
        alphaAndScaleAnimationSet.addAnimation(scaleAnimation);
        alphaAndScaleAnimationSet.setDuration(1000);

        iv_open_animation_ring.startAnimation(alphaAndScaleAnimationSet);
    }

    private void cancelOpenLockAnimation() {
        iv_open_animation_ring.clearAnimation();
    }

    /**
     * Shows the opened state. The empty listener replaces the previous one, so taps during the 3 s
     * display start nothing.
     */
    private void showLockOpenSuccessStatus() {
        hideAllControls();

        iv_circle1.setVisibility(View.VISIBLE);
        iv_circle1.setImageResource(R.mipmap.circle_green);

        iv_lock.setVisibility(View.VISIBLE);
        iv_lock.setImageResource(R.mipmap.lock_status_unlock);

        tv_unlock_text.setVisibility(View.VISIBLE);
        tv_unlock_text.setText("已开锁");
        tv_unlock_text.setTextSize(13);
        tv_unlock_text.setTextColor(Color.parseColor("#4ee4a8"));

        // This listener stays until the delayed showConnectSuccess sets the open listener again.
        rl_open_lock_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (mStressTestRunning) {
            MyLogger.ddLog("StressTest").i("门锁开启 - 成功");
            try {
                if (out != null) {
                    out.write(("\r\n" + MyDate.getDateEN() + " StressTest 门锁开启成功" + "第" + (++mOpenSuccess) + "次").getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the failed state with the clear-cache link; a tap reconnects and removes the listener.
     */
    private void showLockOpenFailedStatus() {
        hideAllControls();
        iv_circle1.setVisibility(View.VISIBLE);
        iv_circle1.setImageResource(R.mipmap.circle);
        iv_lock.setVisibility(View.VISIBLE);
        iv_lock.setImageResource(R.mipmap.lock_status_unconnect);
        tv_unlock_text.setVisibility(View.VISIBLE);

        tv_unlock_text.setText("连接失败，请重试");
        tv_clear_cache.setVisibility(View.VISIBLE);

        tv_unlock_text.setTextSize(12);
        tv_unlock_text.setTextColor(Color.parseColor("#aaaaaa"));

        rl_open_lock_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllControls();
                iv_circle1.setVisibility(View.VISIBLE);
                tv_connect_desc.setVisibility(View.VISIBLE);
                connectLock();
                rl_open_lock_view.setOnClickListener(null);
            }
        });
    }


    /**
     * Drops all pending handler work and stops the stress loop by clearing its flag, then closes
     * the log stream.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUIHandler.removeCallbacksAndMessages(null);
        if (mStressTestRunning) {
            mStressTestRunning = false;
        }
        unInitStressTestLog();
    }

    /**
     * Gives the adapter both current lists and redraws; when called from mUIHandler this already
     * runs on the UI thread, so runOnUiThread runs it at once.
     */
    public void refreshMemberRecycler() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                memberAdapter.setAuthList(mAuthMemberList);
                memberAdapter.setMemberList(mMemberList);
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    //判断是否绑定网关 || 是不是GOD管理员
    public void hasCenter() {
        // A parent that is null, empty or "GOD" (any case) counts as no gateway. The status row is
        // then hidden, and the master of a lock with Zigbee is offered the bind-gateway link; with
        // a gateway the status row is shown. The fade runs only on the first call.
        Log.i("mLockParent", String.valueOf(mLockInfo.getParent()));
        if (mLockInfo.getParent() == null
                || TextUtils.isEmpty(mLockInfo.getParent())
                || mLockInfo.getParent().equalsIgnoreCase("GOD")) {
            startAnim(tv_no_center);
            ll_status.setVisibility(View.INVISIBLE);
            if (mLockInfo.getRole() == DeviceInfoManager.ROLE_MASTER && !DingUtils.isNOHaveZigbee(mLockInfo)) {
                tv_no_center.setVisibility(View.VISIBLE);
            } else {
                tv_no_center.setVisibility(View.INVISIBLE);
            }
        } else {
            startAnim(ll_status);
            ll_status.setVisibility(View.VISIBLE);
            tv_no_center.setVisibility(View.INVISIBLE);
        }

        justOneTime = false;
    }

    public void startAnim(View view) {
        if (justOneTime) {
            // Fades the view's alpha from 0 to 1 over 1000 ms, starting slowly.
            ObjectAnimator ani = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            ani.setDuration(1000);
            ani.setInterpolator(new AccelerateInterpolator());
            ani.start();
        }
    }

    private void showQuestionnaire(final String sn) {
        // Shows the questionnaire sheet for the given serial number; the serial may be null when
        // hardware info was missing.
        QuestionnaireFragment questionnaireFragment = new QuestionnaireFragment();
        questionnaireFragment.setSn(sn);
        questionnaireFragment.show(getSupportFragmentManager(), "");

    }

    /**
     * OK opens the system app-details settings page for this app's package, where the user can
     * clear its data.
     */
    private void showClearCacheDialog() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setTitle("如果总是开锁失败，建议您到手机设置清除“鹿客管家”APP的软件数据进行尝试。现在是否前去清除数据？");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", ValtetroApplication.getInstance().getPackageName(), null));
                startActivity(intent);
            }
        });

        dialogUtils.show();
    }

    /**
     * Explains the back-locked state to the master; mechanical back-lock gets the open-from-inside
     * text, and the electronic kind gets the text about turning it off from the "more" page.
     */
    private void showWhatIsElectronicLockDialog() {

        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setTitle("已反锁");
        if (DingUtils.isShowBackLockingMechanical(mLockInfo)) {
            dialogUtils.setContent("反锁状态下门外无法开锁，请联系家人在门内开锁");
        } else {
            dialogUtils.setContent("当前为反锁状态，手机钥匙开锁不可使用。如需解除请从门内开锁，或者到“更多”页面连接门锁蓝牙后关闭反锁开关");
        }
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.show();
    }

    /**
     * Explains what the electronic back-lock does; the OK button only closes the dialog.
     */
    public void showElectronicLock() {

        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("电子反锁");
        dialogUtils.setContent("开启电子反锁，当前设备的所有指纹、密码、蓝牙钥匙将被临时停用，不能使用开锁。\n关闭电子反锁后，所有钥匙恢复使用，您可以通过手机App和" +
                "内面板下压手把的方式关闭反锁");
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.show();
    }

    /**
     * Reads the lock's state over BLE to choose between the back-locked and ready screens.
     * Mechanical locks take a LockStatusInfo from parms[2] where backlock 1 means locked; other
     * locks take an int from parms[1] where 0 means not locked. Both paths stop the wave first.
     */
    public void getLocklEctricLockStatus() {

        mYDBleManager.getLockInfo(LockDetailActivity.this, mUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                if (DingUtils.isShowBackLockingMechanical(mLockInfo)) {
                    LockStatusInfo status = (LockStatusInfo) parms[2];
                    // A null status returns without changing the screen, so the wave keeps running
                    // until another message replaces it.
                    if (status == null) {
                        return;
                    }
                    MyLogger.ddLog(TAG).i("获取门锁信息 机械反锁 " + status.getBacklock());
                    if (status.getBacklock() == 1) {
                        cancalWaveAnimation();
                        showConnectSuccessElectronicLocked();
                    } else {
                        cancalWaveAnimation();
                        showConnectSuccess();

                        if (mStressTestRunning) {
                            rl_open_lock.performClick();
                        }
                    }
                } else {
                    int status = (int) parms[1];
                    MyLogger.ddLog(TAG).i("获取门锁信息 电子反锁 " + status);
                    if (status == 0) {
                        cancalWaveAnimation();
                        showConnectSuccess();
                        if (mStressTestRunning) {
                            rl_open_lock.performClick();
                        }
                    } else {
                        cancalWaveAnimation();
                        showConnectSuccessElectronicLocked();
                    }
                }


            }

            @Override
            public void onProgress(int progress, String msg) {
                // Progress 6001 is handled as a connect failure, as is onError.
                if (progress == 6001) {
                    MyLogger.ddLog(TAG).e("---getLockInfo----YD_BLE_PROGRESS_CODE_CONNETCT_FAILED-----" + msg);
                    mUIHandler.sendEmptyMessage(UI_MSG_CONNECT_FAILED);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A read error is shown the same way as a failed connect, with retry on tap.
                mUIHandler.sendEmptyMessage(UI_MSG_CONNECT_FAILED);
            }
        });
    }


    //根据角色判断是否显示成员列表和更多入口，只有管理员显示
    public void judgeRoleAndVersion() {
        // For the master, the member and "more" entries are shown and both lists are cleared and
        // reloaded from offset 0, which restarts the history chain. Other roles hide those entries
        // and disable the bind-gateway link. Both paths set mLockCanElectricLock from the lock's
        // back-lock support.
        if (((LockInfo) mDeviceInfo.getDeviceObj()).getRole() == DeviceInfoManager.ROLE_MASTER) {
            showOrHideMoreAndMembers(true);
            mMembersLoaded = false;
            mAuthMembersLoaded = false;
            mMemberList.clear();
            getMemberList(0);
            mAuthMemberList.clear();
            getAuthMemberList(0);
            if (DingUtils.isShowBackLocking(mLockInfo)) {
                mLockCanElectricLock = CAN;
            } else if (DingUtils.isShowBackLockingMechanical(mLockInfo)) {
                mLockCanElectricLock = CAN;
            } else {
                mLockCanElectricLock = CANNT;
            }
        } else {
            if (DingUtils.isShowBackLocking(mLockInfo)) {
                mLockCanElectricLock = CAN;
            } else if (DingUtils.isShowBackLockingMechanical(mLockInfo)) {
                mLockCanElectricLock = CAN;
            } else {
                mLockCanElectricLock = CANNT;
            }
            showOrHideMoreAndMembers(false);
            tv_no_center.setVisibility(View.INVISIBLE);
            tv_no_center.setClickable(false);
            tv_no_center.setTextColor(getResources().getColor(R.color.text_color_grey1));
            tv_no_center.setBorder(0, 0, 0);
        }
    }

    //主管理员 - 显示查看门锁权限, 更多 入口
    //非主管理员 - 隐藏查看门锁权限、更多 入口
    public void showOrHideMoreAndMembers(boolean showed) {
        // Uses INVISIBLE, not GONE, so the layout keeps their space when they are hidden.
        if (showed) {
            rl_layoutmember.setVisibility(View.VISIBLE);
            ll_more.setVisibility(View.VISIBLE);
        } else {
            rl_layoutmember.setVisibility(View.INVISIBLE);
            ll_more.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the server for the tryout status on each device-info refresh; status 2 shows the
     * questionnaire once, and errors are ignored.
     */
    private void getLockTryoutStatus(final String sn) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/tryout_status");
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getLockTryoutStatus(LockDetailActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                int status = (int) parms[0];
                if (status == 2 && mIsShowTryoutForm) { // 查看过一次之后就不再显示了
                    mIsShowTryoutForm = false;
                    // 调用客户端问卷
                    showQuestionnaire(sn);
                }

            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }

    /**
     * Fetches passwords with details. With deal_type 0 it counts passwords that take a slot and
     * opens the send screen below 50, so 49 is allowed and 50 is full. With deal_type 1 it adds a
     * history tile if any qualifying password has no owner, then continues to the NFC step. Only
     * deal_type 0 shows progress or error toasts.
     */
    private void getPwdTotal(final int deal_type) {

        if (deal_type == 0) {
            ProgressUtils.showProgress2(this);
        }
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/");
        params.put("uuid", mUuid);
        params.put("detail", "1");
        GlobalParam.gHttpMethod.getPwdListFromServer(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                SyncPwdsResult syncPwdsResult = (SyncPwdsResult) parms[0];
                ArrayList<LockPasswordInfo> mPwdList = syncPwdsResult.getPasswords();

                if (mPwdList != null) {
                    if (deal_type == 0) {
                        int total = 0;
                        // 按操作类型和阶段统计占用的密码数
                        for (int i = 0; i < mPwdList.size(); i++) {
                            LockPasswordInfo info = mPwdList.get(i);
                            // Operation 1 takes a slot at stage 1, or at stage 3 with password
                            // state 2 or 3; operation 2 takes a slot at stages 1 and 2; other
                            // entries are not counted.
                            if (info.getOperation() == 1) {
                                if (info.getOperation_stage() == 1
                                        || (info.getOperation_stage() == 3
                                        && (info.getPwd_state() == 2 || info.getPwd_state() == 3))) {
                                    total++;
                                }
                            } else if (info.getOperation() == 2) {
                                if (info.getOperation_stage() == 1 || info.getOperation_stage() == 2) {
                                    total++;
                                }
                            }
                        }
                        ProgressUtils.cancel();
                        if (total < 50) {
                            enterSendPwd();
                        } else {
                            mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, "门锁密码已满！");
                        }

                    } else if (deal_type == 1) {
                        // 找到一条未关联成员的有效密码时，显示历史密码入口
                        for (LockPasswordInfo info : mPwdList) {
                            if (!TextUtils.isEmpty(info.getUserid())
                                    // 是默认密码 跳过
                                    || info.getIs_default() == 1
                                    || (info.getPwd_state() == 1 && info.getOperation_stage() == 3)
                                    || TextUtils.isEmpty(info.getName())
                                    || info.getPermission().getStatus() != 1
                                    || (info.getOperation() == 1 && info.getOperation_stage() == 2)
                                    || (info.getOperation() == 2 && info.getOperation_stage() == 3)
                                    ) {
                                continue;
                            } else {
                                AuthMemberInfo memberInfo = new AuthMemberInfo();
                                memberInfo.setUserid("history_pwd");
                                mAuthMemberList.add(memberInfo);
                                mHistoryAuthMemberList.add(memberInfo);
                                break;
                            }
                        }
                        getNfcCountToal(1);
                    }
                } else if (deal_type == 0) {
                    ProgressUtils.cancel();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (deal_type == 0) {
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, msg);
                }
            }

            @Override
            public void onWrong(int code, String msg) {
                if (deal_type == 0) {
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, msg);
                }
            }
        });
    }

    /**
     * Fetches fingerprints from the server. deal_type 0 checks whether the model allows one more
     * and opens the add screen; deal_type 1 adds a history tile for the first fingerprint without
     * a user id and then passes to the password step. mHistoryAuthMemberList is cleared first, so
     * each chain rebuilds it from empty.
     */
    private void getFpTotal(final int deal_type) {

        mHistoryAuthMemberList.clear();

        if (deal_type == 0) {
            ProgressUtils.showProgress2(this);
        }

        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/fp/");
        params.put("uuid", mUuid);

        mHttpMethod4C.getFpListFromServer(mContext, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... parms) {
                ArrayList<FingerPrint> mFpList = ((SyncFingerprintsResult) parms[1]).getFingerPrints();
                if (deal_type == 0) {
                    ProgressUtils.cancel();
                    if (mFpList != null && DingUtils.isAllowedAddFp(mLockModel, mFpList.size())) {
                        enterAddFp();
                    } else {
                        mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, "门锁指纹已满！");
                    }
                } else if (deal_type == 1) {
                    if (mFpList != null && mFpList.size() > 0) {
                        for (FingerPrint info : mFpList) {
                            if (!TextUtils.isEmpty(info.getUserid())) {
                                continue;
                            } else {
                                AuthMemberInfo memberInfo = new AuthMemberInfo();
                                memberInfo.setUserid("history_fp");
                                mAuthMemberList.add(memberInfo);
                                mHistoryAuthMemberList.add(memberInfo);
                                break;
                            }
                        }
                    }
                    getPwdTotal(deal_type);
                }
            }

            // Errors cancel progress and toast for both deal types, including the background
            // history pass, and the chain stops here.
            @Override
            public void onError(int code, String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, msg);
            }

            @Override
            public void onWrong(String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, msg);
            }
        });

    }

    /**
     * Fetches device members and totals the BLE button keys listed under every member's
     * permission; below 50 the member selection opens, so 49 is allowed and 50 is full. Members
     * with no key data add nothing, and errors are ignored.
     */
    private void getIntelligentKeyTotal() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                List mPwdList = new ArrayList<>();
                List<AuthMemberInfo> list = (List<AuthMemberInfo>) parms[0];
                for (int i = 0; i < list.size(); i++) {
                    IntelligentKey keyInfo = list.get(i).getSettings().getPermission().getBle_key();
                    if (keyInfo != null) {
                        mPwdList.addAll(keyInfo.getList());
                    }

                }
                if (mPwdList.size() < 50) {
                    enterAddIntelligentKeySelectMemberList();
                } else {
                    mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, "门锁纽扣蓝牙钥匙已满！");
                }

            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }

    private void getTotal() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                List mPwdList = new ArrayList<>();
                List<AuthMemberInfo> list = (List<AuthMemberInfo>) parms[0];
                for (int i = 0; i < list.size(); i++) {
                    IntelligentKey keyInfo = list.get(i).getSettings().getPermission().getBle_key();
                    if (keyInfo != null) {
                        mPwdList.addAll(keyInfo.getList());
                    }

                }
                if (mPwdList.size() < 50) {
                    enterAddIntelligentKeySelectMemberList();
                } else {
                    mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, "门锁纽扣蓝牙钥匙已满！");
                }

            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }

    /**
     * Opens member selection for a BLE button key, then closes the add dialog.
     */
    private void enterAddIntelligentKeySelectMemberList() {
        Intent intent = new Intent(LockDetailActivity.this, SelectMembersActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("add_open_type", OPEN_TYPE_INTELLIGENT_KEY);
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("master", mLockInfo.getMaster());
        intent.putExtra("lock_model", mLockInfo.getModel());
        startActivity(intent);

        dialog.dismiss();
    }

    /**
     * Opens member selection for an NFC card; the dialog was already closed before counting, and
     * dismiss on a closed dialog has no effect.
     */
    private void enterAddNfcCardMemberList() {
        Intent intent = new Intent(LockDetailActivity.this, SelectMembersActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("add_open_type", OPEN_TYPE_NFCCARD);
        intent.putExtra("parent", mLockInfo.getParent());
        intent.putExtra("master", mLockInfo.getMaster());
        intent.putExtra("lock_model", mLockInfo.getModel());
        startActivity(intent);

        dialog.dismiss();
    }

    /**
     * Shared between the UI thread and the stress worker, so both are volatile. mIsDisconnected
     * tells the worker when the previous cycle has ended.
     */
    private volatile boolean mStressTestRunning = false;
    private volatile boolean mIsDisconnected = false;
    private Thread mStressTestThread = null;

    /**
     * Toggles the stress test. When turned on, the log opens and a worker thread loops: it waits
     * up to 16 one-second sleeps for mIsDisconnected, clicks the open-lock view on the UI thread,
     * and clears the flag. The click runs whatever listener the view has at that moment, so it
     * reconnects after a failure or opens when ready.
     */
    public void stressTest() {
        if (!mStressTestRunning) {
            Toast.makeText(this, "开启：压力测试  （再次点击关闭）", Toast.LENGTH_LONG).show();
            initStressTestLog();
            mStressTestRunning = true;
            // Starts as disconnected so the first cycle clicks without waiting.
            mIsDisconnected = true;
            mStressTestThread = new Thread() {
                @Override
                public void run() {
                    while (mStressTestRunning) {
                        int count = 0;
                        try {
                            // If no disconnect arrives, the count reaches 16 after about 16 s and
                            // the worker clicks anyway, so a stuck cycle does not stop the loop.
                            while ((!mIsDisconnected) && (count < 16)) {
                                MyLogger.ddLog(TAG).i("压力测试  mIsDisconnected " + (count++));
                                Thread.sleep(1000);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv_switch.setVisibility(View.VISIBLE);
                                    rl_open_lock_view.performClick();
                                }
                            });
                            mIsDisconnected = false;

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mStressTestThread.start();
        } else {
            Toast.makeText(this, "关闭：压力测试 ", Toast.LENGTH_LONG).show();
            // The worker leaves its loop on its next check of the flag; the log stream closes now,
            // and later writers skip logging because out is null.
            mStressTestRunning = false;
            unInitStressTestLog();
        }
    }

    private String mStressTestFilePath = "";
    private FileOutputStream out = null;
    private int mTryConnect = -1, mSendOpenCmd = -1, mOpenSuccess = -1, mOpenFail = -1;

    private void initStressTestLog() {
        // Appends to OpenLockStressTestLog.txt in the valtetro_f3s folder of external storage. If the
        // file cannot be opened, out stays null and every writer skips its log line.
        mStressTestFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "valtetro_f3s";
        new File(mStressTestFilePath).mkdirs();

        File file = new File(mStressTestFilePath, "OpenLockStressTestLog.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            out = new FileOutputStream(file, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counters start at 0 so the pre-increment in each log line numbers entries from 1; -1
        // marks counters not yet started.
        mTryConnect = 0;
        mSendOpenCmd = 0;
        mOpenSuccess = 0;
        mOpenFail = 0;
    }

    /**
     * Closes the stream if open and always sets it to null, even if close throws, so writers stop
     * using it.
     */
    private void unInitStressTestLog() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                out = null;
            }
        }
    }

    //同步门锁版本号
    public void getLockVersionInfo() {
        // Reads the lock's version data over BLE and uploads the LockStatusInfo from parms[2] to
        // the server; it is also logged as JSON. Errors and progress are ignored.
        com.norbetro.valtetro.utils.MyLogger.ddLog(TAG).i("getLockVersionInfo");

        //这一步的目的就是获取门锁的版本号，获取到实体
        YDBleManager.getInstance().getLockInfoForVersion(
                LockDetailActivity.this, mLockInfo.getUuid(), new YDBleCallback.GeneralCallback() {

                    @Override
                    public void onSuccess(Object... parms) {
                        LockStatusInfo lockStatusInfo = (LockStatusInfo) parms[2];
                        Log.i(TAG, new Gson().toJson(lockStatusInfo));
                        syncToServerLockInfo(lockStatusInfo);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                    }

                    @Override
                    public void onProgress(int progress, String msg) {
                    }
                });
    }


    //同步时间到门锁，按门锁所用协议选择命令
    public void syncTimeToLock(long relativeTime, long appTimestamp) {
        // The protocol comes from the cached lock info for this uuid, not from mLockInfo.
        // Protocols 1 and 2 send the new command with both times, and any other value sends the
        // older command with the relative time only.
        int protocol = DingUtils.getIsUseNewProtocol(com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(mContext).getLockerInfo(mLockInfo.getUuid()));
        if (protocol == 1 ||
                protocol == 2
        ) {
            YDBleManager.getInstance().sendUtcTimeCommandNewProtocolForOpenApi(relativeTime, appTimestamp, new YDBleCallback.GeneralCallback() {
                @Override
                public void onSuccess(Object... parms) {
                    Toast.makeText(mContext, "同步时间成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int code, String msg) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(int progress, String msg) {

                }
            });
        } else {
            YDBleManager.getInstance().sendUtcTimeCommandForOpenApi(relativeTime, new YDBleCallback.GeneralCallback() {
                @Override
                public void onSuccess(Object... parms) {
                    Toast.makeText(mContext, "同步时间成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int code, String msg) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(int progress, String msg) {

                }
            });
        }
    }

    //同步门锁版本号到服务器
    public void syncToServerLockInfo(LockStatusInfo lockStatusInfo) {
        // Uploads the version data for this uuid and toasts on success; failures are silent.
        HttpMethods.syncToServerLockVersionInfo(LockDetailActivity.this, mLockInfo.getUuid(), lockStatusInfo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... parms) {
                Toast.makeText(mContext, "同步门锁版本号到服务器成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }

    private boolean mIsStartRechargeAnimation;

    private void startRechargeAnimation(ImageView imageview) {
        // 以图标底部中点为轴，纵向缩放的充电动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.5f, 1.0f,
                Animation.ABSOLUTE, imageview.getWidth() / 2f, Animation.ABSOLUTE, imageview.getHeight());
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        imageview.startAnimation(scaleAnimation);
    }

    /**
     * Fetches NFC cards and saves the list to the BLE library's local file for this uuid.
     * deal_type 0 opens the add screen unless there are more than 25 cards, so 25 still allows one
     * more and 26 is full. deal_type 1 adds a history tile for the first card without a user id
     * and refreshes the member recycler, which ends the history chain.
     */
    private void getNfcCountToal(final int deal_type) {

        if (deal_type == 0) {
            ProgressUtils.showProgress2(this);
        }

        HttpMethod4C.getNfcListFromServer(this, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... parms) {
                SyncNfcCardResult result = (SyncNfcCardResult) parms[0];
                if (result != null && result.getNfcCardList() != null) {
                    com.norbetro.ydbleapi.manager.DeviceInfoManager.getInstance(LockDetailActivity.this).syncNfcCardListToFile(result, mUuid);
                    if (deal_type == 0) {
                        ProgressUtils.cancel();
                        if (result.getNfcCardList().size() > 25) {
                            mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, "门锁NFC门卡已满！");
                        } else {
                            enterAddNfcCardMemberList();
                        }
                    } else if (deal_type == 1) {
                        for (NfcCardInfo info : result.getNfcCardList()) {
                            // A card counts as linked only when its user id is non-null and
                            // non-empty; the first unlinked card adds the tile.
                            if (info.getUserid() != null && !info.getUserid().isEmpty()) {
                                continue;
                            } else {
                                AuthMemberInfo memberInfo = new AuthMemberInfo();
                                memberInfo.setUserid("history_nfc");
                                mAuthMemberList.add(memberInfo);
                                mHistoryAuthMemberList.add(memberInfo);
                                break;
                            }
                        }
                        mUIHandler.sendEmptyMessage(UI_MEMBER_LIST_REFRESH);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, msg);
            }

            @Override
            public void onWrong(String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(LockDetailActivity.this, R.drawable.toast_style_red, -1, msg);
            }
        });
    }

    private void updateLockPrivacyPolicy() {
        if (!mUpdateLockPrivacyPolicy) {
            return;
        }
        mUpdateLockPrivacyPolicy = false;
    }

    private void showPrivacyPolicies() {
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }

        String content = (String) SPUtil.getInstance(this).get("clause_fp" + mLockModel, "");
        if (TextUtils.equals(mLockModel, "DSL-C04")) {
            content = (String) SPUtil.getInstance(this).get("clause_pwd" + mLockModel, "");
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.representation_warranties_ding);
            }
        } else {
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.representation_warranties);
            }
        }
        mPrivacyDialog = new DialogUtils(LockDetailActivity.this);
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(content);
        mPrivacyDialog.setCancelBtnText("不同意");
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                finish();
            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                TextUtils.equals(mLockModel, "DSL-C04");
            }
        });

        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                if (TextUtils.equals(mLockModel, "DSL-C04")) {
                    HttpRequestUtils.enterHtmlPage(LockDetailActivity.this, 1, "10", mLockModel);
                } else {
                    HttpRequestUtils.enterHtmlPage(LockDetailActivity.this, 1, "11", mLockModel);
                }
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                if (TextUtils.equals(mLockModel, "DSL-C04")) {
                    HttpRequestUtils.enterHtmlPage(LockDetailActivity.this, 2, "10", mLockModel);
                } else {
                    HttpRequestUtils.enterHtmlPage(LockDetailActivity.this, 2, "11", mLockModel);
                }
            }
        });
        mPrivacyDialog.showPrivacyPolicies(true);
    }

    /**
     * Sorts by role in ascending order, so role 1 comes before role 2. Collections.sort is stable,
     * so members with equal roles keep the server's order.
     */
    private class ComparatorMember implements Comparator<AuthMemberInfo> {
        @Override
        public int compare(AuthMemberInfo member1, AuthMemberInfo member2) {
            if (member1.getRole() > member2.getRole()) {
                return 1;
            } else if (member1.getRole() == member2.getRole()) {
                return 0;
            } else {

                return -1;
            }

        }

    }
}
