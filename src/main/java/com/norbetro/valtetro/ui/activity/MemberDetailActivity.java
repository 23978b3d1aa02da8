/*
 * Shows one member's keys on one lock and lets the current user add, open or remove them, switch
 * that member's door-open notification, delete the member and change the member's avatar. Lock
 * uuid, parent value and member userid come from the launching Intent. getMemberList fills the
 * header from the account-wide member list, and getAuthMemberList copies the matching authorised
 * member's fingerprint, password, button-key and NFC lists into shared fields that ListAdapter
 * draws. While resumed with a gateway parent, mUIhHandler refetches every 3 seconds and redraws
 * every second so the 120-second countdowns move. The avatar path chains request codes 1, 2 and 3
 * through onActivityResult.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.FpKeyInfo;
import com.valtetro.ydservice.model.IntelligentKeyInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.Permission;
import com.valtetro.ydservice.model.PwdKeyInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.valtetro.ydservice.model.ble.SyncPwdsResult;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingNetUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CustomDialog;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * mContext and ydShowToast are used throughout without being declared here, so they come from
 * BaseActivity; callbacks and toasts pass either mContext or this as the context.
 */
public class MemberDetailActivity extends BaseActivity {
    private ToastCommon mToastCommon;
    /**
     * These ButterKnife fields are null until ButterKnife.bind runs in onCreate, so initView and
     * initListView, which touch titlebar, elv_detail and manager_icon, must run after the bind.
     */
    @BindView(R.id.civ_user_portrait)CircleImageView civ_user_portrait;
    @BindView(R.id.tv_user_name) net.qiujuer.genius.ui.widget.TextView tv_user_name;  //用户名字
    @BindView(R.id.tv_user_account) net.qiujuer.genius.ui.widget.TextView tv_user_account;  //账号--手机号
    @BindView(R.id.manager_icon) TextView manager_icon;
    @BindView(R.id.titlebar) CustomTitlebar titlebar;
    @BindView(R.id.member_detail_setting_icon) RelativeLayout member_detail_setting_icon; //头像
    @BindView(R.id.elv_detail) ExpandableListView elv_detail;
    //用于保存选择的头像的URI
    private Uri mPhotoUri;
    private Uri mUritempFile;
    /**
     * Fetches the lock's fingerprint list and sends the gateway password delete. The NFC list is
     * fetched through a static method of the same class instead.
     */
    private HttpMethod4C mHttpMethod4C;
    //选择头像的对话框
    private Dialog mPhotoSelectDialog;
    //图像的根路径
    private final String mAvatarPath = Environment.getExternalStorageDirectory().getPath() + "/valtetro/pictures/";
    /**
     * Request code of the first camera permission request made by requestCameraPermissions. Its
     * granted result opens the camera and also dismisses the picker dialog. Code 111 is used for
     * the storage request and 222 for later camera requests.
     */
    public static final int REQUESTCODE = 8;
    //底层功能标识
    private boolean mIsShowIntelligentKey;
    /**
     * Set once in onCreate from the lock info. initListView reads them a single time to decide
     * whether the button-key and NFC groups exist, so changing them later does not change the
     * group list.
     */
    private boolean mShowNfcCard;
    private static final String TAG = "MemberDetailActivity";
    /**
     * The entry of this lock's authorised-member list whose userid equals mUserid. It stays null
     * until a getAuthMemberList response contains that userid. getGroupView returns early on null,
     * while getChildView's countdown branches and the add flows read it directly.
     */
    private AuthMemberInfo mMemberInfo = null;

    /**
     * Both extras fall back to "" when absent, so later string calls on them do not meet null.
     */
    private String mUuid = "";
    /**
     * Not defaulted in onCreate, so it can be null. It is compared with "GOD" and tested for
     * emptiness to choose between the gateway and no-gateway branches throughout.
     */
    private String mParent = "";
    private String mUserid = "";
    /**
     * Only the value "sendMemberPwd" changes behaviour: the title bar back button then sets
     * RESULT_OK before finishing.
     */
    private String from =""; //进入的标识，是否由添加成员进入
    private YDBleManager mYDBleManager;
    /**
     * The untruncated nickname found by getMemberList. It is passed to the add and detail screens,
     * while the header shows the shortened form.
     */
    private String mUserName = ""; //成员昵称

    /**
     * Loaded in onCreate before the capability flags and initListView. Both the
     * intelligent-key/NFC flags and the Zigbee check read it.
     */
    private LockInfo mLockInfo;
    private PwdKeyInfo pwdKeyInfoTemp;

    //动态添加进去的组
    private List<GroupBean> mGroupList = new ArrayList<>();
    /**
     * mGroupList holds one GroupBean per visible group in display order and is filled once by
     * initListView. The adapter and both click listeners turn a group position into a type_key by
     * indexing it, so positions are never compared with the KEY_TYPE constants directly.
     */
    private ListAdapter mAdapter = null;

    //定义分类标识符
    public static final int KEY_TYPE_FINGER = 0; //指纹
    /**
     * These values are stored in GroupBean.type_key and drive both row rendering and click
     * handling. The group's screen position can differ from its value when optional groups are
     * left out.
     */
    public static final int KEY_TYPE_PW = 1; //密码列表
    public static final int KEY_TYPE_INTELLIGENT = 2; //智能钥匙键列表
    public static final int KEY_TYPE_NFC = 3; //NFC门卡列表
    public static final int KEY_TYPE_OPEN_NOICE = 4;  //开门通知
    public static final int KEY_TYPE_DELETE_PERSION = 5; //删除成员

    /**
     * On the last auth-list page the matching member's lists replace these fields outright, so
     * after a refresh they refer to the response's own list objects. getChildrenCount,
     * getChildView and onChildClick all index them by child position, so they must agree with what
     * was last drawn.
     */
    private List<FpKeyInfo> mFpList = new ArrayList<>();
    private List<PwdKeyInfo> mPwdList = new ArrayList<>();
    private List<IntelligentKeyInfo> mIntelligentKeyList = new ArrayList<>();
    private List<NfcCardInfo> mNfcCardList = new ArrayList<>();
    /**
     * REFRESH_LIST and UPDATE_TIME reschedule themselves and run only while resumed with a gateway
     * parent. NO_CENTER_DELETE_PWD is a one-shot refresh posted after a Bluetooth delete.
     */
    private static final int UI_MSG_REFRESH_LIST = 1;  //定时启动刷新界面
    private static final int UI_MSG_UPDATE_TIME = 2;//定时启动刷新界面
    private static final int UI_MSG_NO_CENTER_DELETE_PWD = 3;//定时启动刷新密码界面
    private CustomDialog.Builder mCustomDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour and layout must be set before ButterKnife.bind, because the bind
        // looks the annotated views up in the inflated layout.
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_member_detail_setting);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();

        // Defaulting to "" lets later concatenations, such as the SharedPreferences keys and
        // substring(10) in getChildView, run without a null check.
        mUuid = getIntent().getStringExtra("uuid");
        if (mUuid == null){
            mUuid = "";
        }
        mParent = getIntent().getStringExtra("parent");

        // TextUtils.isEmpty treats both null and "" as missing, so from never stays null
        // afterwards.
        from =   getIntent().getStringExtra("wherefrom");
        if(TextUtils.isEmpty(from))  {
            from = "";
        }

        // Bluetooth setup gets the lock uuid before any later BLE match checks or deletes are made
        // on it.
        mYDBleManager = YDBleManager.getInstance();
        // The lock info must be loaded before the flags below and before initView, because
        // initListView calls isNOHaveZigbee on it.
        mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);
        //初始化蓝牙
        mYDBleManager.initialize4C(this, mUuid);

        mHttpMethod4C = new HttpMethod4C();
        // 初始化底层功能适配
        mIsShowIntelligentKey = DingUtils.isShowIntelligentKey(mLockInfo);
        mShowNfcCard = DingUtils.isShowNfcCard(mLockInfo);
        MyLogger.ddLog(TAG).e("mParent："+mParent);
        // Finishes any still-open instances of these flow screens through their static instance
        // fields, which removes them from the task so back from here does not return to them.
        if (SelectMembersActivity.instance != null) {
            SelectMembersActivity.instance.finish();
        }
        if (SendMemberPwdActivity.instance != null) {
            SendMemberPwdActivity.instance.finish();
        }
        if (AddPwdTypeActivity.instance != null) {
            AddPwdTypeActivity.instance.finish();
        }

        // initView runs last, after the bind, the lock info, the Bluetooth setup and the
        // capability flags are all in place.
        initView();
    }

    /**
     * Reads mUserid here rather than in onCreate. Both list loaders compare it with
     * TextUtils.equals, which tolerates null. It then builds the groups and starts the first
     * member page.
     */
    private void initView() {
        //获取userid
        mUserid = getIntent().getStringExtra("userid");
        // Only the left icon is handled. The caller receives RESULT_OK only when this screen was
        // entered with "wherefrom" equal to "sendMemberPwd"; otherwise the result stays at its
        // default.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() { //titlebar设置监听器
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    if (from.equals("sendMemberPwd")) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });

        //初始化列表数据
        initListView();
        //需要刷新总的成员的信息
        mMemberInfoList.clear();
        // The list is cleared first because getMemberList appends page by page and uses the list
        // size for the next offset; leftover entries would shift that offset.
        getMemberList(0);//获取最新的用户信息
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start. It is paired with the page end in onPause.
        MobclickAgent.onPageStart("MemberDetailActivity");
        MobclickAgent.onResume(this);
        // Clearing and refetching on every resume makes keys added or removed on screens started
        // from here show up on return, since getAuthMemberList appends to this list.
        mAuthMemberInfoList.clear();
        getAuthMemberList(0); //获取当前为某个用户授权的信息
        // The timers start only when the parent is non-null and not "GOD" (case-insensitive). The
        // list refresh first fires after 3 seconds, and the time update fires at once and then
        // every second; onPause removes both.
        if (mParent != null && !mParent.equalsIgnoreCase("GOD")) {
            mUIhHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST,3000);
            mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
        }
    }

    //刷新列表
    List<MemberInfo> mMemberInfoList = new ArrayList<>();
    /**
     * Accumulates pages of this lock's authorised members. It is cleared before every fresh fetch
     * because getAuthMemberList appends and derives the next offset from its size.
     */
    List<AuthMemberInfo> mAuthMemberInfoList = new ArrayList<>();

    //定时更新的Handle
    Handler mUIhHandler = new Handler() {
        // Runs on the thread whose Looper was current when the activity was constructed, the main
        // thread, so the handlers can touch the adapter and views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Restarts the auth-list paging from offset 0 and reschedules itself 3 seconds
                // later without waiting for the response.
                case UI_MSG_REFRESH_LIST:
                    mAuthMemberInfoList.clear();
                    getAuthMemberList(0);
                    mUIhHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST, 3000);
                    break;
                // Only redraws. getChildView recomputes each countdown from the stored timestamps
                // and the current time, so this 1-second redraw is what makes the seconds text
                // count down.
                case UI_MSG_UPDATE_TIME:
                    mAdapter.notifyDataSetChanged();
                    mUIhHandler.sendEmptyMessageDelayed(UI_MSG_UPDATE_TIME, 1000);
                    break;
                // Refreshes once and does not reschedule. It is posted by deletePwdByBle on
                // success, so it also runs when no periodic refresh is active.
                case UI_MSG_NO_CENTER_DELETE_PWD:
                    mAuthMemberInfoList.clear();
                    getAuthMemberList(0);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // UI_MSG_REFRESH_LIST and UI_MSG_UPDATE_TIME both reschedule themselves, so without
        // removal they would keep running while paused. onResume starts them again.
        mUIhHandler.removeMessages(UI_MSG_REFRESH_LIST);
        mUIhHandler.removeMessages(UI_MSG_UPDATE_TIME);
        // Analytics page end and pause, paired with the calls in onResume.
        MobclickAgent.onPageEnd("MemberDetailActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Pages through the account's members 25 at a time into mMemberInfoList and then fills the
     * header for mUserid. Each later page is requested one item early: offset = size − 1. The
     * first item of that page repeats the last one already held and is dropped.
     */
    private void getMemberList(final int offset) {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        // With no general params, nothing is requested and the header keeps its layout defaults.
        if (params == null) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis());
        params.put("offset", offset);
        params.put("limit", 25);

        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                // data[0] is cast to a member list without a check, so the HTTP layer must put
                // that list first.
                List<MemberInfo> memberInfos = (List<MemberInfo>) data[0];
                final int size = memberInfos.size();
                // Worked example: the first page returns 25 members. The next call asks for offset
                // 24, its first entry equals member 24 already held, and remove(0) discards it
                // before the rest is appended.
                if (offset != 0) {
                    if (size >= 1) {
                        memberInfos.remove(0);
                    }
                }

                mMemberInfoList.addAll(memberInfos);
                com.norbetro.valtetro.utils.MyLogger.ddLog("liuyuchuan").d("getMemberList memberInfos.size(): " + memberInfos.size() + ", mMemberList.size(): " + mMemberInfoList.size());

                // The test uses size, taken before the duplicate was removed, so any full page of
                // 25 triggers another request. A page of 24 or fewer ends the paging and runs the
                // header search.
                if (size >= 25) {
                    getMemberList(mMemberInfoList.size() - 1);
                } else {
                    if (mMemberInfoList != null && mMemberInfoList.size() > 0) {
                        // The search stops at the first matching userid through the return below.
                        // If no entry matches, the header keeps its layout defaults.
                        for (int i =0  ;i < mMemberInfoList.size();i++) {
                            if(TextUtils.equals(mUserid, mMemberInfoList.get(i).getUserid())) {
                                //设置成员头像
                                ImageLoader.getInstance().displayImage(mMemberInfoList.get(i).getAvatar(), civ_user_portrait, GlobalParam.mDisplayOptions);
                                //用户名字
                                String display_name = mMemberInfoList.get(i).getNickname();
                                // Names of 8 characters or fewer are shown unchanged. A longer
                                // name that equals the current user's phone becomes a fixed label;
                                // any other long name keeps 3 characters at each end, e.g.
                                // "ABCDEFGHIJ" becomes "ABC...HIJ". getNickname must not return
                                // null here.
                                if (display_name.length() >8) {
                                    if (TextUtils.equals(display_name,GlobalParam.mUserInfo.getPhone())) {
                                        display_name = "\u6211";
                                    }
                                    else {
                                        display_name = display_name.substring(0, 3) + "..." + display_name.substring(display_name.length() - 3);
                                    }
                                }
                                tv_user_name.setText(display_name);
                                //手机号码
                                if (mMemberInfoList.get(i).getUserid().length() <=11) {
                                    // Reached only when the userid has at most 11 characters; a
                                    // longer userid leaves the account line blank instead.
                                    tv_user_account.setText(mMemberInfoList.get(i).getUserid());
                                }
                                else {
                                    tv_user_account.setText("");
                                }
                                // The full nickname is stored rather than the shortened
                                // display_name, so the screens started later receive the complete
                                // name.
                                mUserName = mMemberInfoList.get(i).getNickname();

                                return;
                            }
                        }

                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Both failure kinds go through the same DingUtils toast helper, and
                // mMemberInfoList keeps whatever pages had already arrived.
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity.this, code, msg);
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity.this, errorNo, strMsg);
            }
        });
    }

    /**
     * 获得特指用户下的授权列表
     */
    private void getAuthMemberList(final int offset) {
        // Pages through the lock's authorised members with detail=1, 25 per page. The next offset
        // equals the count already held, so there is no overlap and nothing is dropped. Example:
        // 25 entries held, so the next request uses offset 25.
        MyLogger.ddLog(TAG).e("-----getAuthMemberList----");
        // Unlike getMemberList, the result of getGeneralParam is used without a null check before
        // params.put.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("uuid", mUuid);
        params.put("detail", "1");
        params.put("offset", offset);
        params.put("limit", 25);

        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                MyLogger.ddLog(TAG).e("-----getAuthMemberList------onSuccess--");
                List<AuthMemberInfo> authmemberInfo = (List<AuthMemberInfo>) data[0];
                // Pages are appended. A page of 25 or more triggers another request, and only a
                // shorter page reaches the search and the redraw.
                mAuthMemberInfoList.addAll(authmemberInfo);
                //如果超过25个，继续进行网络请求
                if (authmemberInfo.size() >= 25) {
                    getAuthMemberList(mAuthMemberInfoList.size());
                } else {
                    // After the last page, the member with userid mUserid is found and the key
                    // lists are copied from its permission settings.
                    if (mAuthMemberInfoList != null && mAuthMemberInfoList.size() > 0) {
                        for (int i =0  ;i<mAuthMemberInfoList.size();i++) {
                            if(TextUtils.equals(mUserid,mAuthMemberInfoList.get(i).getUserid())) {
                                mMemberInfo = mAuthMemberInfoList.get(i);
                                // The NFC list is replaced only when the whole settings →
                                // permission → card chain exists. Otherwise mNfcCardList keeps the
                                // list from the previous refresh.
                                if (mMemberInfo != null && mMemberInfo.getSettings() != null && mMemberInfo.getSettings().getPermission() != null && mMemberInfo.getSettings().getPermission().getCard() != null) {
                                    mNfcCardList = mMemberInfo.getSettings().getPermission().getCard().getList();
                                }
                                //列出指纹数目
                                mFpList.clear();
                                // clear() empties the list object held until now, and the field is
                                // then pointed at the response's fingerprint list. The fp and pwd
                                // chains are dereferenced without null checks, so they must be
                                // present in the response.
                                mFpList = mMemberInfo.getSettings().getPermission().getFp().getList();
                                //列出密码列表
                                mPwdList.clear();
                                // After assignment, FpComparator sorts the response's password
                                // list in place by ascending id. Child row positions and the ids
                                // used by the click handler therefore follow id order.
                                mPwdList = mMemberInfo.getSettings().getPermission().getPwd().getList();
                                //密码按id升序排列
                               Collections.sort(mPwdList ,new FpComparator());
                                //列出智能钥匙列表
                                mIntelligentKeyList.clear();
                                // The loop ends early only when the member has a button-key list.
                                // Without one, the key list stays empty and the scan continues
                                // over the remaining entries.
                                if (mMemberInfo.getSettings().getPermission().getBle_key() != null) {
                                    mIntelligentKeyList = mMemberInfo.getSettings().getPermission().getBle_key().getList();
                                    break;
                                }
                            }
                        }
                    }
                    // The redraw happens after the last page whether or not a match was found.
                    // Errors are ignored, so a failed refresh leaves the key lists as they were.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onWrong(int errorNo, String strMsg) {

            }
        });
    }

    //设置组界面的数据
    private void initListView() {

        //指纹
        GroupBean groupbean = new GroupBean();
        // The fingerprint group is created unconditionally, but it is added below only when the
        // current device model is listed in F3_MODEL_ARR.
        groupbean.mainTitle = "\u6307\u7eb9";
        groupbean.type_key = KEY_TYPE_FINGER;

        if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel)) {
            this.mGroupList.add(groupbean);
        }
        //APP解锁
        GroupBean APPunlock_bean = new GroupBean();
        APPunlock_bean.mainTitle = "APP\u89e3\u9501";
        // This bean is built but not added to mGroupList, so the adapter never draws it.
        APPunlock_bean.subTitle = "\u5305\u542b\u89e6\u6478\u89e3\u9501";

        //密码，类型标识为1，指纹为0
        GroupBean pwd_bean = new GroupBean();
        pwd_bean.mainTitle = "\u5bc6\u7801";
        pwd_bean.type_key = KEY_TYPE_PW;
        // The password group is the only group added without a condition.
        this.mGroupList.add(pwd_bean);

        //纽扣蓝牙钥匙
        GroupBean intelligent_key_bean = new GroupBean();
        intelligent_key_bean.mainTitle = "\u7ebd\u6263\u84dd\u7259\u94a5\u5319";
        intelligent_key_bean.type_key = KEY_TYPE_INTELLIGENT;
        // The button-key and NFC groups follow the flags taken from the lock info in onCreate.
        if (mIsShowIntelligentKey) {
            this.mGroupList.add(intelligent_key_bean);
        }

        //NFC门卡
        GroupBean nfc_card_bean = new GroupBean();
        nfc_card_bean.mainTitle = "NFC\u95e8\u5361";
        nfc_card_bean.type_key = KEY_TYPE_NFC;
        if (mShowNfcCard) {
            this.mGroupList.add(nfc_card_bean);
        }

        //开门通知
        GroupBean notify_bean = new GroupBean();
        notify_bean.mainTitle = "\u5f00\u95e8\u901a\u77e5";
        notify_bean.type_key = KEY_TYPE_OPEN_NOICE;
        //没有Zigbee的设备不显示开门通知
        if ((DingUtils.isNOHaveZigbee(mLockInfo))!= true) {
            // The door-open notification group is added only when isNOHaveZigbee does not return
            // true for this lock.
            this.mGroupList.add(notify_bean);
        }

        //删除成员
        GroupBean delete_persion = new GroupBean();
        delete_persion.mainTitle = "\u5220\u9664\u8be5\u6210\u5458";
        delete_persion.type_key = KEY_TYPE_DELETE_PERSION;

        //若是超级管理员，隐藏删除成员操作
        if (GlobalParam.mCurUserRole != 1) {
            // For role 1 the delete group is left out and manager_icon is shown instead. Every
            // other role gets the delete-member row at the end.
            this.mGroupList.add(delete_persion);
        }else {
            manager_icon.setVisibility(View.VISIBLE);
        }

        // The adapter is created only after mGroupList is complete. Groups are never added or
        // removed later, so getGroupCount stays fixed.
        mAdapter = new ListAdapter();
        elv_detail.setAdapter(mAdapter);

        //打开expandlist组
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            // Every group is expanded after setAdapter; expanding before the adapter exists would
            // have no groups to act on. The group click listener returns true, so the groups stay
            // expanded.
            elv_detail.expandGroup(i);
        }

        //第二级点击事件
        elv_detail.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Handles taps on key rows. The group position is mapped through mGroupList to a
            // type_key, and childPosition indexes the matching key list as it was when the row was
            // drawn.
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, final int groupPosition, final int childPosition, long l) {
                MyLogger.ddLog(TAG).e("------onChildClick-----groupPosition=" + groupPosition + "----childPosition=" + childPosition);
                //点击的某个组
                int type_key = mGroupList.get(groupPosition).type_key;
                switch (type_key) {
                    case KEY_TYPE_FINGER:
                        // Fingerprint names containing a fixed text start the stress-fingerprint
                        // add flow. A non-empty parent other than "GOD" goes straight to
                        // addDangerFp; "GOD" or an empty parent shows the gateway dialog first,
                        // whose OK also calls addDangerFp.
                        if (mFpList.get(childPosition).getName().contains("\u6dfb\u52a0\u80c1\u8feb\u6307\u7eb9")) {
                            if (!mParent.equals("GOD")) {
                                if (!TextUtils.isEmpty(mParent)) {
                                    addDangerFp();
                                } else {
                                    showAddStressFpNeedGatewayDialog();
                                }
                            } else {
                                //如果是无网关模式
                                showAddStressFpNeedGatewayDialog();
                            }
                        } else {
                            //点击指纹
                            //判断是不是胁迫指纹
                            if (mFpList.get(childPosition).getIs_danger()== 0) {
                                // is_danger 0 opens the normal fingerprint detail screen. A value
                                // of 1 fetches the lock's fingerprint list before opening the
                                // stress detail screen. Any other value does nothing.
                                Intent intent = new Intent(MemberDetailActivity.this, FpDetailActivity.class);
                                intent.putExtra("fp_id", mFpList.get(childPosition).getId());
                                intent.putExtra("device_id", mUuid);
                                intent.putExtra("fp_name", mFpList.get(childPosition).getName());
                                intent.putExtra("userid", mUserid);
                                intent.putExtra("parent", mParent);
                                intent.putExtra("lock_model", GlobalParam.mCurDeviceModel);
                                intent.putExtra("user_name", mUserName);
                                startActivity(intent);
                            }
                            //如果是胁迫指纹
                            else if (mFpList.get(childPosition).getIs_danger() == 1) {
                                // The fingerprint list arrives as objects[1]. The stress detail
                                // screen opens only after this fetch succeeds; errors show a toast
                                // and no screen opens.
                                mHttpMethod4C.getFpListFromServer(mContext, mUuid, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        ProgressUtils.cancel();
                                        SyncFingerprintsResult mResult;
                                        mResult = (SyncFingerprintsResult)objects[1];
                                        ArrayList<FingerPrint> fingerPrints = mResult.getFingerPrints();
                                        for(FingerPrint print:fingerPrints) {
                                             if(print.getIs_danger()==1) {
                                                 print.getAlarm_call();
                                             }
                                        }
                                        Intent stressintent = new Intent(MemberDetailActivity.this, StressFpDetailActivity.class);
                                        // childPosition is read again inside the callback, after
                                        // the network round trip, to pick the fingerprint's id and
                                        // name from mFpList.
                                        stressintent.putExtra("fp_id", mFpList.get(childPosition).getId());
                                        stressintent.putExtra("uuid", mUuid);
                                        stressintent.putExtra("nickname", mFpList.get(childPosition).getName());
                                        stressintent.putExtra("userid", mUserid);
                                        stressintent.putExtra("parent", mParent);
                                        startActivity(stressintent);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, ""+msg);
                                    }

                                    @Override
                                    public void onWrong(String strMsg) {
                                        mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "\u7f51\u7edc\u5f02\u5e38");
                                    }
                                });
                            }
                        }
                        break;
                    case KEY_TYPE_PW:  //密码
                        //点击密码 弹出对话框 进行某项操作
                        showModifyOrDeletePwdWind(mPwdList.get(childPosition).getId(), mPwdList.get(childPosition).getName());
                        // Id 999 offers the modify-initial-password action; any other id goes to
                        // the delete choice in deletePwd.
                        break;
                    case KEY_TYPE_INTELLIGENT:  //智能钥匙列表

                        Intent intent = new Intent(MemberDetailActivity.this, IntelligentKeyDetailActivity.class);
                        intent.putExtra("intelligent_key_uuid", mIntelligentKeyList.get(childPosition).getUuid());
                        intent.putExtra("intelligent_key_id", mIntelligentKeyList.get(childPosition).getId());
                        intent.putExtra("lock_uuid", mUuid);
                        intent.putExtra("parent",mParent);
                        startActivity(intent);
                        break;
                    case KEY_TYPE_NFC: //NFC钥匙列表
                        // The NFC detail screen is opened through its static helper with the
                        // card's id and name and a true flag.
                        NfcKeyDetailActivity.toJumpNfcKeyDetailActivty(MemberDetailActivity.this, mUuid, mNfcCardList.get(childPosition).getId(), mUserid, mNfcCardList.get(childPosition).getName(),true);
                        break;
                    default:
                        break;
                }
                // Returning true marks the click as handled for every group type, including those
                // without a case.
                return true;
            }
        });

        //第一级点击事件
        elv_detail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // A tap on a group header starts that group's add action. Each add first checks a
            // lock-wide limit from the server and then a per-member limit of 5.
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                GroupBean groupBean = mGroupList.get(i);
                MyLogger.ddLog(TAG).e("------setOnGroupClickListener----groupBean-type_key=="+groupBean.type_key + "--------"+groupBean.mainTitle);
                if (groupBean != null) {
                    //指纹列表
                    if (groupBean.type_key == KEY_TYPE_FINGER) {
                        // Adding a fingerprint always requires the phone to be matched with the
                        // lock over Bluetooth.
                        if (!(mYDBleManager.isLockHasMatch(mUuid,GlobalParam.mUserInfo.getPhone()))) {
                            showNoMatchLockDialog();
                        }
                        else {
                            getFpTotal();
                        }
                    } else if (groupBean.type_key == KEY_TYPE_PW) {  //进行密码列表的增加
                        // For passwords and button keys the Bluetooth match is needed only when
                        // the parent is "GOD"; with any other parent the add goes ahead.
                        if (!mParent.equalsIgnoreCase("GOD") ||mYDBleManager.isLockHasMatch(mUuid,GlobalParam.mUserInfo.getPhone())) {
                            getPwdTotal();
                        }
                        else {
                            showNoMatchLockDialog();
                        }
                    } else if (groupBean.type_key == KEY_TYPE_INTELLIGENT) {  //进行列表的增加
                        if (!mParent.equalsIgnoreCase("GOD") ||mYDBleManager.isLockHasMatch(mUuid,GlobalParam.mUserInfo.getPhone())) {
                            getIntelligentKeyTotal();
                        }
                        else {
                            showNoMatchLockDialog();
                        }
                    } else if (groupBean.type_key == KEY_TYPE_NFC) {  //进行NFC门卡的增加
                        // The NFC add has no match check here. getNfcCountToal goes straight to
                        // the limit checks.
                        getNfcCountToal();
                    }
                    else if (groupBean.type_key == KEY_TYPE_OPEN_NOICE) {
                        // The notify header itself only shows a toast in the no-gateway case. With
                        // a gateway, the toggle drawn in the row does the work through
                        // setNotifyStatus.
                        if (TextUtils.isEmpty(mParent) || TextUtils.equals(mParent, "GOD")) {
                            mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u65e0\u7f51\u5173\u4e0d\u652f\u6301\u5f00\u95e8\u63d0\u9192");
                        }
                    } else if(groupBean.type_key == KEY_TYPE_DELETE_PERSION) { //是否是删除成员
                        // Only a single idle fingerprint, with operation 0 and fp_state 0, does
                        // not block deletion. Example: one fingerprint with operation 2 sets
                        // fp_only, and so do two idle fingerprints. Any password, button key or
                        // NFC card also blocks, and then a notice is shown instead of the delete
                        // action.
                        boolean fp_only = false;
                        if (mFpList.size() > 1) {
                            fp_only = true;
                        } else if (mFpList.size() == 1 && (mFpList.get(0).getOperation() != 0 || mFpList.get(0).getFp_state() != 0)) {
                            fp_only = true;
                        }
                        // 无任何指纹密码，列表弹出删除选择
                        if (fp_only || mPwdList.size() > 0 || mIntelligentKeyList.size() > 0 || mNfcCardList.size() > 0) {
                            // 提示用户成员下还有 指纹，密码，或者NFC门卡的对话框
                            DialogUtils utils3 = new DialogUtils(mContext);
                            utils3.setTitle("\u63d0\u793a ");
                            utils3.setContent("\u8bf7\u786e\u4fdd\u8be5\u6210\u5458\u540d\u4e0b\u6ca1\u6709\u6307\u7eb9\u3001\u5bc6\u7801\u3001NFC\u95e8\u5361\u548c\u7ebd\u6263\u84dd\u7259\u94a5\u5319");
                            utils3.setOkBtnText("\u786e\u5b9a");
                            // The OK button only closes the notice; nothing is deleted.
                            utils3.setOkListener(new DialogUtils.OKListener() {
                                @Override
                                public void onOKClicked() {
                                }
                            });
                            utils3.show();

                        } else {
                            //头部-删除对话框
                            BottomPopupWnd deleteWnd = new BottomPopupWnd(mContext);
                            // A bottom popup with a single action. Only the first action is wired,
                            // and it calls deleteSlave.
                            deleteWnd.showWnd("", "\u5220\u9664", "", new BottomPopupWnd.actionListener() {
                                @Override
                                public void onActionClicked() {
                                    //确定删除之后，删除当前的用户信息，返回上一张列表界面
                                    deleteSlave();
                                }

                                @Override
                                public void onSecondActionClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                        }
                    }
                }
                // Returning true stops ExpandableListView from collapsing or expanding the tapped
                // group, so headers act only as add buttons.
                return true;
            }
        });
    }

    //删除用户名
    private void deleteSlave() {
        // Asks the server to remove mUserid from lock mUuid. The "" + prefixes turn the values
        // into strings and would turn null into the text "null".
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("uuid", "" + mUuid);
        params.put("userid", "" + mUserid);

        GlobalParam.gHttpMethod.deleteMember(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                // Only response code 0 confirms the deletion and closes the screen. Other codes
                // and both failure callbacks leave the screen open with no message.
                int code = (int) data[0];
                if (code == 0) {
                    mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u6210\u5458\u5df2\u5220\u9664");
                    finish();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onWrong(int errorNo, String strMsg) {

            }
        });
    }

    //添加指纹功能
    public void addFp() {
        // The network state is read before the match check, but it is used only when the lock is
        // matched. Order of checks: Bluetooth match first, then network, then the add screen.
        boolean isWifiConnected = DingNetUtils.isNetworkAvailable(this);
        if (!(mYDBleManager.isLockHasMatch(mUuid,GlobalParam.mUserInfo.getPhone()))) {
            mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u8bf7\u5148\u53bb\u914d\u7f6e\u95e8\u9501");
        }
        else {
            if (isWifiConnected) { //网络可连接的时候
                Intent intent = new Intent(MemberDetailActivity.this,AddFpActivity.class);
                intent.putExtra("device_id", mUuid);
                if(mMemberInfo!=null) {
                    // user_id is sent only once mMemberInfo has loaded. user_name always comes
                    // from mUserName, which can still be "" if the member list has not arrived.
                    intent.putExtra("user_id", mMemberInfo.getUserid());
                }
                intent.putExtra("user_name", mUserName);
                intent.putExtra("parent", mParent);
                intent.putExtra("lock_model", GlobalParam.mCurDeviceModel);
                startActivity(intent);
            } else { //网络不可连接的时候
                DialogUtils utils = new DialogUtils(MemberDetailActivity.this);
                utils.setTitle("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u65e0\u6cd5\u6dfb\u52a0\u6307\u7eb9\uff01");
                utils.setOkBtnText("\u786e\u5b9a");
                //自定义监听
                utils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {

                    }
                });
                //显示弹框
                utils.show();
            }
        }
    }

    //添加智能钥匙
    private void addIntelligentKey() {
        // Starts the button-key add screen with the lock uuid, parent, member id and current
        // device model. It does not check limits itself; getIntelligentKeyTotal checks them before
        // calling it.
        Intent intent = new Intent(mContext, AddIntelligentKeyPrepareActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent",mParent);
        intent.putExtra("user_id", mUserid);
        intent.putExtra("lock_model", GlobalParam.mCurDeviceModel);
        startActivity(intent);
    }
    //添加胁迫指纹
    public void addDangerFp() {
        // Uses the same match-then-network gate as addFp, but marks the new fingerprint with
        // is_danger 1. user_name comes from mMemberInfo.getUserName, so it is sent only after the
        // auth list has loaded.
        boolean isWifiConnected = DingNetUtils.isNetworkAvailable(this);
        if (!(mYDBleManager.isLockHasMatch(mUuid,GlobalParam.mUserInfo.getPhone()))) {
            mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u8bf7\u5148\u53bb\u914d\u7f6e\u95e8\u9501");
        }
        else {
            if (isWifiConnected) { //网络可连接的时候
                Intent intent = new Intent(this, AddFpActivity.class);
                intent.putExtra("device_id", mUuid);
                if(mMemberInfo!=null) {
                    intent.putExtra("user_id", mMemberInfo.getUserid());
                    intent.putExtra("user_name", mMemberInfo.getUserName());
                }
                intent.putExtra("is_danger", 1);
                intent.putExtra("parent", mParent);
                intent.putExtra("lock_model", GlobalParam.mCurDeviceModel);
                startActivity(intent);

            } else { //网络不可连接的时候
                DialogUtils utils = new DialogUtils(MemberDetailActivity.this);
                utils.setTitle("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u65e0\u6cd5\u6dfb\u52a0\u6307\u7eb9\uff01");
                utils.setOkBtnText("\u786e\u5b9a");
                //自定义监听
                utils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {

                    }
                });
                //显示弹框
                utils.show();
            }
        }
    }

    //添加密码
    public void addPwd() {
        boolean isWifiConnected = DingNetUtils.isNetworkAvailable(this);
        // The Bluetooth match is required only in "GOD" mode, matching the group-click rule for
        // passwords. A null parent skips the check.
        if (mParent!=null && mParent.equalsIgnoreCase("GOD") && !mYDBleManager.isLockHasMatch(mUuid,GlobalParam.mUserInfo.getPhone())) {
            mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u8bf7\u5148\u53bb\u914d\u7f6e\u95e8\u9501");
        }
        else {
            if (isWifiConnected) { //网络可连接的时候
                Intent intent = new Intent(this, PermanentPwdActivity.class);
                intent.putExtra("uuid", mUuid);
                intent.putExtra("parent", mParent);
                if(mMemberInfo!=null) {
                    intent.putExtra("user_id", mMemberInfo.getUserid());
                }

                intent.putExtra("user_name", mUserName);
                // role is sent as 1 only when the current role is 1 and as 0 for every other role.
                // is_enter_details and from tell the started screen how it was entered.
                intent.putExtra("role", GlobalParam.mCurUserRole == 1 ? 1 : 0);
                intent.putExtra("is_enter_details", true);
                intent.putExtra("from", 1);
                startActivity(intent);

            } else { //网络不可连接的时候
                DialogUtils utils = new DialogUtils(MemberDetailActivity.this);
                utils.setTitle("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u65e0\u6cd5\u6dfb\u52a0\u5bc6\u7801\uff01");
                utils.setOkBtnText("\u786e\u5b9a");
                //自定义监听
                utils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {

                    }
                });
                //显示弹框
                utils.show();
            }
        }
    }

    /**
     * Sends the notification switch for this member on this lock. is_on is 1 for on and 2 for off,
     * and way is always 1. Success is silent; both failure kinds show the shared error toast. The
     * toggle listener writes 1 or 0 into the local model just before calling this.
     */
    private void setNotifyStatus(boolean status) {
        String methodNofify = "/api/lock/v1/auth/notify";
        RequestParams params = HttpManager.getGeneralParam(this, methodNofify);
        params.put("uuid", mUuid);
        params.put("userid", mUserid);
        if (status) {
            params.put("is_on", 1);
        } else {
            params.put("is_on", 2);
        }
        params.put("way", 1);
        GlobalParam.gHttpMethod.setNofifyStatus(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {

            }

            @Override
            public void onError(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity.this, code, msg);
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity.this, errorNo, strMsg);
            }


        });
    }

    /**
     * 加载密码列表页面的时候，获取数据
     */
    private void getPwdTotal() {
            // Shows progress until the response arrives, then counts passwords still in progress
            // on the lock. Adding is refused when that count reaches 50 or when this member
            // already has 5 passwords.
            ProgressUtils.showProgress2(this);
            RequestParams params2 = HttpManager.getGeneralParam(MemberDetailActivity.this, "/api/lock/v1/pwd/");
            params2.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getPwdListFromServer(this, params2, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                // The progress indicator is cancelled first on success as well as in both failure
                // callbacks, so it never stays up after a response.
                ProgressUtils.cancel(); //如果获取到的有数据就不显示progressUtils
                SyncPwdsResult syncPwdsResult = (SyncPwdsResult) data[0];
                ArrayList<LockPasswordInfo> passwords = syncPwdsResult.getPasswords();
                //判断是否已经处于同步状态
                int ing_size = 0;
                // A null password list ends the click silently after the progress is cancelled.
                if (passwords != null) {
                    // In-progress means: operation 1 with stage 1, operation 1 with stage 3 and
                    // pwd_state 2 or 3, or operation 2 with stage 1 or 2. Example: entries (1,1),
                    // (1,3,state 2), (2,2) and (1,3,state 1) give ing_size 3.
                    for (int i=0; i < passwords.size(); i++) {
                        LockPasswordInfo password = passwords.get(i);
                        if (password.getOperation() == 1) {
                            if (password.getOperation_stage() == 1) {//添加数据进行时
                                ing_size++;
                            }else if (password.getOperation_stage() == 3) {
                                if(password.getPwd_state() == 2 ||password.getPwd_state() == 3) {//状态为 2 或 3时
                                    ing_size++;
                                }
                            }
                        }else if (password.getOperation() == 2) { //删除数据进行时
                            if (password.getOperation_stage() == 1) {
                                ing_size++;
                            }else if (password.getOperation_stage() == 2) {
                                ing_size++;
                            }
                        }
                    }
                    //小于50可继续添加
                    if (ing_size < 50) {
                        // The per-member cap uses mPwdList, the member's list from the last auth
                        // refresh, not the lock-wide response.
                        if (mPwdList.size() >= 5) {
                            mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u8be5\u6210\u5458\u53ef\u6dfb\u52a0\u7684\u5bc6\u7801\u6570\u5df2\u6ee1\uff01");
                        } else {
                            addPwd();  //增加密码
                        }
                    } else { //当大于50时
                        mToastCommon.ToastShow(MemberDetailActivity.this,R.drawable.toast_style_red,-1,"\u95e8\u9501\u5bc6\u7801\u5df2\u6ee1\uff01");
                    }
                }
            }
            @Override
            public void onError(int code, String msg) {
                ProgressUtils.cancel();
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity.this, code, msg);
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                ProgressUtils.cancel();
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity.this, errorNo, strMsg);
            }
        });
    }

    //获得指纹数目
    private void getFpTotal() {
        // The request params built here are not passed to the call below; getFpListFromServer
        // takes only the context and uuid.
        ProgressUtils.showProgress2(this);
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/fp/");
        params.put("uuid", mUuid);
        mHttpMethod4C.getFpListFromServer(mContext, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                ProgressUtils.cancel();
                // The result is read from objects[1]. Whether the lock has room is decided by
                // DingUtils.isAllowedAddFp from the device model and the lock's total fingerprint
                // count. A null list counts as full.
                SyncFingerprintsResult mResult = (SyncFingerprintsResult)objects[1];
                ArrayList<FingerPrint> fingerPrintList = mResult.getFingerPrints();

                if(fingerPrintList !=null &&DingUtils.isAllowedAddFp (GlobalParam.mCurDeviceModel,fingerPrintList.size())) {
                    // Even with room on the lock, a member holding 5 or more fingerprints gets the
                    // member-full toast instead of addFp.
                    if(mFpList.size()>=5) {
                        mToastCommon.ToastShow(MemberDetailActivity.this,R.drawable.toast_style_red,-1,"\u8be5\u6210\u5458\u53ef\u6dfb\u52a0\u7684\u6307\u7eb9\u6570\u5df2\u6ee1\uff01");
                    }else {
                        addFp();
                    }
                }else {
                    mToastCommon.ToastShow(MemberDetailActivity.this,R.drawable.toast_style_red,-1,"\u95e8\u9501\u6307\u7eb9\u5df2\u6ee1\uff01");
                }
            }

            @Override
            public void onError(int code, String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, ""+msg);
            }

            @Override
            public void onWrong(String strMsg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "\u7f51\u7edc\u5f02\u5e38");
            }
        });
    }

    //获得智能钥匙的数目
    private void getIntelligentKeyTotal() {
        // Collects the button keys of every member in the response and allows an add only while
        // that total is under 50 and this member holds fewer than 5.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                List<IntelligentKeyInfo> fullBleKeyList = new ArrayList<>();
                List<AuthMemberInfo> memberInfos = (List<AuthMemberInfo>) data[0];
                for (int i = 0; i < memberInfos.size(); i++) {
                    // Settings and permission are dereferenced without checks for every member.
                    // Only getBle_key is tested for null before its list is added.
                    Permission permission = memberInfos.get(i).getSettings().getPermission();
                    if (permission.getBle_key() != null) {
                        fullBleKeyList.addAll(permission.getBle_key().getList());
                    }
                }
                //条数小于50就往下执行，如果大于就显示已经满了
                if (fullBleKeyList.size() < 50) {
                    if (mIntelligentKeyList.size() >= 5) {
                        mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u8be5\u6210\u5458\u53ef\u6dfb\u52a0\u7684\u7ebd\u6263\u84dd\u7259\u94a5\u5319\u6570\u5df2\u6ee1\uff01");
                    } else {
                        addIntelligentKey(); //可以进行列表的增加
                    }

                } else {
                    mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u95e8\u9501\u7ebd\u6263\u84dd\u7259\u94a5\u5319\u5df2\u6ee1\uff01");
                }
            }

            // Failures are ignored, so a failed count check simply does nothing visible.
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onWrong(int errorNo, String strMsg) {

            }
        });
    }


    @OnClick(R.id.member_detail_setting_icon)
    public void getMemberIcon() {
        // Both storage permissions must be granted. If either is missing, both are requested with
        // code 111 and this click ends; onRequestPermissionsResult resumes at getMemberIconRequest
        // when the first result is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
            return;
        }

        getMemberIconRequest();
    }

    public void getMemberIconRequest() {
        // Any role other than 1 first asks the server about this member. data[0] == 1 opens the
        // picker, and any other value shows a toast instead. Role 1 opens the picker without
        // asking.
        if (GlobalParam.mCurUserRole != 1){
            String method = "/api/v1/member/avatar";
            RequestParams params = HttpManager.getGeneralParam(this, method);
            params.put("userid", mUserid);
            GlobalParam.gHttpMethod.getMemberAvatar(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... data) {
                    int isMineSlave = (int) data[0];
                    if (isMineSlave == 1) {
                        setImage();
                    }else {
                        mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "\u8be5\u6210\u5458\u53ef\u767b\u5f55\u81ea\u5df1\u7684\u8d26\u53f7\u4fee\u6539\u5934\u50cf~");
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }

                @Override
                public void onWrong(int errorNo, String strMsg) {

                }
            });
        }else {
            setImage();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked. For code 111 that is WRITE_EXTERNAL_STORAGE, the first
        // entry of the requested array, so a denied READ alone would not stop the flow.
        switch (requestCode) {
            case REQUESTCODE:  //打开相机权限申请
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用相机
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // mPhotoUri was set by the dialog's camera button before the permission
                    // request, so the capture goes to the member's member_head.jpg file.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    startActivityForResult(openCameraIntent, 1);
                    mPhotoSelectDialog.dismiss();
                } else {
                    // A denial shows the same message for all three request codes.
                    ydShowToast(2, "\u672a\u6388\u6743\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u5230\u6211\u7684-\u6743\u9650\u7ba1\u7406\u4e2d\u8bbe\u7f6e");
                }

                break;
            case 111:  //存储权限申请
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getMemberIconRequest();
                }
                else {
                    ydShowToast(2, "\u672a\u6388\u6743\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u5230\u6211\u7684-\u6743\u9650\u7ba1\u7406\u4e2d\u8bbe\u7f6e");
                }
                break;
            case 222:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用相机
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    // Code 222 opens the camera the same way as code 8 but does not dismiss the
                    // picker dialog here; the camera button handler already dismissed it after
                    // requesting.
                    startActivityForResult(openCameraIntent, 1);

                } else {
                    ydShowToast(2, "\u672a\u6388\u6743\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u5230\u6211\u7684-\u6743\u9650\u7ba1\u7406\u4e2d\u8bbe\u7f6e");
                }

                break;
        }
    }


    /**
     * 从底部弹出PopupWindow选择头像
     */
    private void setImage() {

        // The same file name is used by the capture target, the crop output and the saved file.
        // Each member's image lives at mAvatarPath + userid + "/member_head.jpg".
        final String imageName = "member_head.jpg";
        mPhotoSelectDialog = new Dialog(this, R.style.customDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(MemberDetailActivity.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its size comes from the minimum width set
        // below and the dialog window attributes.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.customdialog_photo_layout, null);
        //设置对话框宽度为屏幕宽度
        layout.setMinimumWidth(10000);
        //根据id在布局中找到控件对象
        TextView camera = (TextView) layout.findViewById(R.id.item_popupwindows_camera);
        TextView photo = (TextView) layout.findViewById(R.id.item_popupwindows_Photo);
        TextView cancel = (TextView) layout.findViewById(R.id.item_popupwindows_cancel);
        //为按钮绑定点击事件监听器
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击拍照
                // The camera option needs mounted external storage. Otherwise a toast is shown and
                // the dialog stays open.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File takePhotoFolder = new File(mAvatarPath + mUserid + "/");
                    if (!takePhotoFolder.exists()) {
                        // mkdirs creates both the pictures folder and the per-user folder when
                        // needed.
                        takePhotoFolder.mkdirs();
                    }
                    File tempFile= new File(takePhotoFolder, imageName);
                    // A previous capture is deleted before the new Uri is handed to the camera.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    // On API 24 and later this is a FileProvider content Uri, and before that a
                    // file Uri (see getUriForFile).
                    mPhotoUri = getUriForFile(mContext, tempFile);
                    if (ActivityCompat.checkSelfPermission(MemberDetailActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without the camera permission, a request is made and the result handler
                        // opens the camera. The dialog is dismissed right after either way.
                        requestCameraPermissions(new View(MemberDetailActivity.this));
                    }else {
                        //调用相机
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                        startActivityForResult(openCameraIntent, 1);
                    }
                    mPhotoSelectDialog.dismiss();

                } else {
                    Toast.makeText(mContext, "\u8bf7\u5b89\u88c5SD\u5361", Toast.LENGTH_SHORT).show();
                }
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //点击从相册中选择
                File takePhotoFolder = new File(mAvatarPath + mUserid + "/");
                if (!takePhotoFolder.exists()) {
                    takePhotoFolder.mkdirs();
                }

                File tempFile= new File(takePhotoFolder, imageName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                mPhotoUri = getUriForFile(mContext, tempFile);

                // The gallery result comes back with request code 2, and its data Uri is what gets
                // cropped. mPhotoUri is prepared as for the camera.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, 2);
                mPhotoSelectDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //取消按钮
                mPhotoSelectDialog.dismiss();
            }
        });
        Window window = mPhotoSelectDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        // The dialog is anchored to the bottom of the screen. These attributes are applied through
        // onWindowAttributesChanged before the content view is set.
        wl.x = 0;
        wl.y = -1000;

        wl.gravity = Gravity.BOTTOM;
        mPhotoSelectDialog.onWindowAttributesChanged(wl);
        mPhotoSelectDialog.setContentView(layout);
        //点击外围可取消
        mPhotoSelectDialog.setCanceledOnTouchOutside(true);
        // The dialog is not shown if the activity is already finishing, because a finishing
        // activity's window cannot host a new dialog.
        if (!isFinishing()) {
            mPhotoSelectDialog.show(); //最后再显示dialog
        }
    }


    /**
     * 用户修改头像
     *
     */
    public void modifyMemberIcon(String mImagePath) {
        // Uploads the saved image as this member's avatar. If the file does not exist, image stays
        // null and is still passed to modifyMemberAvatar. Success and both failures each show a
        // toast.
        String methodChangeImage = "/api/v1/member/avatar";
        RequestParams params = HttpManager.getGeneralParam(this, methodChangeImage);
        params.put("userid", mUserid);
        File image = null;
        if (new File(mImagePath).exists()) {
            String absolutePath = new File(mImagePath).getAbsolutePath();
            image = new File(absolutePath);
        }

        GlobalParam.gHttpMethod.modifyMemberAvatar(image, mContext, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "\u4fee\u6539\u5934\u50cf\u6210\u529f");
            }

            @Override
            public void onError(int code, String msg) {
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u4fee\u6539\u5934\u50cf\u5931\u8d25");
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u4fee\u6539\u5934\u50cf\u5931\u8d25");
            }
        });
    }

    //修改管理员的头像
    private void modifyAdministratorAvatar(String mImagePath) {
        // Used for role 1. The absolute path is stored under "headuri" before the upload, even
        // when it is null because the file was missing.
        String absolutePath = null;
        File image = null;
        if (new File(mImagePath).exists()) {
            absolutePath = new File(mImagePath).getAbsolutePath();
            image = new File(absolutePath);
        }

        SPUtil.getInstance(this).put("headuri", absolutePath);
        // A new RequestParams carries only the image part as image/jpeg, unlike the general params
        // used elsewhere.
        RequestParams params = new RequestParams();

        try {
            params.put("image", image, "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u4fee\u6539\u5934\u50cf\u5931\u8d25");
            return;
        }
        GlobalParam.gHttpMethod.submitHeadImage(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u4fee\u6539\u5934\u50cf\u6210\u529f");
            }

            @Override
            public void onError(int code, String msg) {
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u4fee\u6539\u5934\u50cf\u5931\u8d25");
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u4fee\u6539\u5934\u50cf\u5931\u8d25");
            }
        });
    }

    /**
     * 设置本地保存头像
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three-step avatar chain. Code 1 is a camera capture and code 2 a gallery pick, both
        // passed to the crop screen. Code 3 is the crop result, which is saved, uploaded and
        // shown.
        Bitmap bitmap = null;
        Log.d("tag", "requestCode:" + requestCode + "resultCode:" + resultCode);

        if (requestCode == 1) { //如果是相机
            if (resultCode == RESULT_OK) {
                // A camera capture is cropped from mPhotoUri, the file the camera wrote, because
                // the capture intent returns no data Uri.
                startPhotoZoomTX(mPhotoUri, false);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A gallery pick supplies its image Uri in data. With RESULT_OK, data is assumed
                // non-null.
                Uri uri = data.getData();
                startPhotoZoomTX(uri, true);
            }
        } else if (requestCode == 3) { //截取图片后

            if (resultCode == RESULT_OK) {

                try {
                    Bundle extras = data.getExtras();
                    // The file written by the crop, mUritempFile, is decoded when the result
                    // carries a Uri or has no extras. Otherwise the inline bitmap in the "data"
                    // extra is used. Exceptions leave bitmap null.
                    if (data.getData() != null || extras == null) {
                        bitmap = BitmapFactory.decodeFile(mUritempFile.getPath());
                    } else {
                        bitmap = extras.getParcelable("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    // The bitmap is written as JPEG at quality 100, replacing any earlier
                    // member_head.jpg. The stream is closed in the inner finally even when
                    // compress or flush fails.
                    String avatarImagePath = mAvatarPath + mUserid + "/" + "member_head.jpg";
                    try {
                        File takePhotoFolder = new File(mAvatarPath + mUserid + "/");
                        if (!takePhotoFolder.exists()) {
                            takePhotoFolder.mkdirs();
                        }
                        File file = new File(avatarImagePath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (FileNotFoundException ex) {
                        Log.d("tag", "" + ex);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // The upload runs in finally, so it is attempted even when writing the
                            // file failed. Role 1 goes through the administrator avatar call;
                            // every other role goes through the member avatar call.
                            if (GlobalParam.mCurUserRole != 1) {
                                modifyMemberIcon(avatarImagePath);
                            } else {
                                modifyAdministratorAvatar(avatarImagePath);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // If no bitmap could be read, the default image is shown and nothing is saved
                    // or uploaded.
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_user_img);
                }

                //显示头像
                civ_user_portrait.setImageBitmap(bitmap);
            }
        }
        // super runs for every request code after this class's handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws mGroupList as headers and the four key lists as children. It is an inner class, so it
     * reads the activity's fields directly on every call, and notifyDataSetChanged picks up
     * replaced list objects.
     */
    public class ListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mGroupList.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // Child counts come from the list for the group's type_key. A null list counts as 0,
            // and the notify and delete groups never have children.
            int type_key = mGroupList.get(i).type_key;
            if (type_key == KEY_TYPE_FINGER) {
                if (mFpList != null) {
                    return mFpList.size();
                } else {
                    return 0;
                }
            } else if (type_key == KEY_TYPE_PW) {
                if (mPwdList != null) {
                    return mPwdList.size();
                } else {
                    return 0;
                }
            } else if (type_key == KEY_TYPE_INTELLIGENT) {
                if (mIntelligentKeyList != null) {
                    return mIntelligentKeyList.size();
                } else {
                    return 0;
                }
            } else if(type_key == KEY_TYPE_NFC) {
                if (mNfcCardList != null) {
                    return mNfcCardList.size();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int i) {
            return mGroupList.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            // Returns null; getChildView and the click listener read the key lists directly
            // instead.
            return null;
        }

        @Override
        public long getGroupId(int i) {
            // Group and child ids are just their positions.
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int i, boolean b, View convertview, ViewGroup viewGroup) {
            //为了 复用，取值是比较耗时的，完全可以使用 一个ViewHolder来存储
            GroupHolder holder;
            // Rows are recycled across different group types, so every branch below sets the
            // visibility of each view it relies on. tv_delete_member is hidden first so that only
            // the delete branch shows it.
            if (convertview == null) {
                convertview = View.inflate(MemberDetailActivity.this, R.layout.member_detail_group_item, null);
                holder = new GroupHolder();
                holder.mainTitle = (net.qiujuer.genius.ui.widget.TextView) convertview.findViewById(R.id.tv_main_title);
                holder.subtitle = (net.qiujuer.genius.ui.widget.TextView) convertview.findViewById(R.id.tv_subtitle);
                holder.iv_more_arrow = (ImageView) convertview.findViewById(R.id.iv_more_arrow);
                holder.moreArrow = (net.qiujuer.genius.ui.widget.TextView) convertview.findViewById(R.id.tv_more_arrow);
                holder.toggleButton = (ToggleButton) convertview.findViewById(R.id.toggle_app_unlock);
                holder.line = convertview.findViewById(R.id.divider_line);
                holder.group_divider_line = convertview.findViewById(R.id.group_divider_line);
                holder.rl_member_detail_group_item_add = (RelativeLayout)convertview.findViewById(R.id.rl_member_detail_group_item_add);
                holder.tv_delete_member = (net.qiujuer.genius.ui.widget.TextView) convertview.findViewById(R.id.tv_delete_member);

                convertview.setTag(holder);

            } else {
                holder = (GroupHolder) convertview.getTag();
            }

            holder.mainTitle.setText(mGroupList.get(i).mainTitle);
            holder.tv_delete_member.setVisibility(View.GONE);
            int type_key = mGroupList.get(i).type_key;

            //指纹
            if (type_key == KEY_TYPE_FINGER) {
                    holder.subtitle.setVisibility(View.GONE);
                    holder.toggleButton.setVisibility(View.GONE);
                    holder.group_divider_line.setVisibility(View.GONE);
                    holder.moreArrow.setVisibility(View.VISIBLE);
                    // The line under a header is shown only when that group has rows below it.
                    if (mFpList.size()!=0) {
                        holder.line.setVisibility(View.VISIBLE);   //横线
                    }
                    else {
                        holder.line.setVisibility(View.GONE);
                    }

            } else if (type_key == KEY_TYPE_PW) { //密码
                    holder.subtitle.setVisibility(View.GONE);
                    holder.toggleButton.setVisibility(View.GONE);
                    holder.group_divider_line.setVisibility(View.VISIBLE);
                    holder.moreArrow.setVisibility(View.VISIBLE);

                if (mPwdList.size()!=0) {
                    holder.line.setVisibility(View.VISIBLE);
                }
                else {
                    holder.line.setVisibility(View.GONE);
                }

            } else if (type_key == KEY_TYPE_INTELLIGENT) { //智能钥匙
                    holder.subtitle.setVisibility(View.GONE);
                    holder.toggleButton.setVisibility(View.GONE);
                    holder.group_divider_line.setVisibility(View.VISIBLE);
                    holder.moreArrow.setVisibility(View.VISIBLE);
                if (mIntelligentKeyList.size()!=0) {
                        holder.line.setVisibility(View.VISIBLE);
                }
                else {
                    holder.line.setVisibility(View.GONE);
                }

            } else if (type_key == KEY_TYPE_NFC) { //NFC门卡
                    // The NFC branch does not set holder.line, so a recycled row keeps the line
                    // state from its earlier use.
                    holder.subtitle.setVisibility(View.GONE);
                    holder.toggleButton.setVisibility(View.GONE);
                    holder.group_divider_line.setVisibility(View.VISIBLE);
                    holder.moreArrow.setVisibility(View.VISIBLE);
            } else if (type_key == KEY_TYPE_OPEN_NOICE) {//开门通知
                    // The notify row shows the toggle instead of the arrow. Its line is shown for
                    // every role other than 1, the only case in which the delete row follows.
                    holder.subtitle.setVisibility(View.GONE);
                    holder.moreArrow.setVisibility(View.GONE);
                    holder.toggleButton.setVisibility(View.VISIBLE);
                    holder.group_divider_line.setVisibility(View.VISIBLE);
                    holder.iv_more_arrow.setVisibility(View.GONE);
                    if (GlobalParam.mCurUserRole != 1) {
                        holder.line.setVisibility(View.VISIBLE);
                    } else {
                        holder.line.setVisibility(View.GONE);
                    }
                    // Until the member's auth entry has loaded, the toggle is shown off and the
                    // rest of the binding is skipped.
                    if (mMemberInfo == null) {
                        holder.toggleButton.setToggleOff();
                        return convertview;
                    }

                    // With a non-empty parent other than "GOD", the toggle is on only when
                    // notify.is_on is 1; a missing notify object shows off. A new listener is
                    // attached each time the row binds.
                    if (!TextUtils.isEmpty(mParent) && !TextUtils.equals(mParent,"GOD")) { //1、带网关 2、进行连接
                        if (mMemberInfo.getSettings().getNotify() == null) {
                            holder.toggleButton.setToggleOff();
                        }else if (mMemberInfo.getSettings().getNotify().getIs_on() == 1) {
                            holder.toggleButton.setToggleOn();
                        } else {
                            holder.toggleButton.setToggleOff();
                        }

                        holder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                            @Override
                            public void onToggle(final boolean on) {
                                // The local model is updated first, 1 for on and 0 for off, so the
                                // next redraw keeps the new state. The server request follows.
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

                    } else {
                        // In the no-gateway case the toggle is forced off and made not clickable.
                        holder.toggleButton.setToggleOff();
                        holder.toggleButton.setClickable(false);
                    }
                }
                //删除成员
            else if(type_key == KEY_TYPE_DELETE_PERSION) {
                // The delete row blanks the main title and shows the group's text in
                // tv_delete_member with all other views hidden.
                holder.mainTitle.setText("");
                holder.tv_delete_member.setText(mGroupList.get(i).mainTitle);
                holder.tv_delete_member.setVisibility(View.VISIBLE);
                holder.subtitle.setVisibility(View.GONE);
                holder.toggleButton.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
                holder.group_divider_line.setVisibility(View.VISIBLE);
                holder.moreArrow.setVisibility(View.GONE);
                holder.iv_more_arrow.setVisibility(View.GONE);
            }
            return convertview;
        }

        @Override
        public View getChildView(int i, final int i1, boolean b, View contentView, ViewGroup viewGroup) {
            //为了 复用，取值是比较耗时的，完全可以使用 一个ViewHolder来存储
            ChildHolder holder = new ChildHolder();

            // When a row is recycled, the new holder is discarded and the one stored in the view's
            // tag is used.
            if (contentView == null) {
                contentView = View.inflate(MemberDetailActivity.this, R.layout.member_detail_child_item, null);
                holder.title = (net.qiujuer.genius.ui.widget.TextView) contentView.findViewById(R.id.tv_title);
                holder.desc = (net.qiujuer.genius.ui.widget.TextView) contentView.findViewById(R.id.tv_desc);
                holder.moreArrow = (ImageView) contentView.findViewById(R.id.iv_right_arrow);
                holder.child_divider_line = contentView.findViewById(R.id.child_divider_line);
                contentView.setTag(holder);
            }else {
                holder = (ChildHolder) contentView.getTag();
            }

            int type_key = mGroupList.get(i).type_key;

            //指纹列表
            if (type_key == KEY_TYPE_FINGER) {

                    // Every child shows a divider except the last child of its group.
                    holder.child_divider_line.setVisibility(View.VISIBLE);
                    if (mFpList.size() - 1 == i1) { //如果是最后一个的话
                        holder.child_divider_line.setVisibility(View.GONE);
                    }

                    FpKeyInfo fp_info = mFpList.get(i1);
                    Gson gson = new Gson();
                    MyLogger.ddLog(TAG).i("gson "+gson.toJson(fp_info));
                    // A stress fingerprint keeps its full name plus a fixed suffix. Other names
                    // longer than 8 characters are shortened to their first and last 3 characters.
                    if (fp_info.getIs_danger() == 1) {
                        //如果是胁迫指纹
                        holder.title.setText(fp_info.getName()+"(\u80c1\u8feb\u6307\u7eb9)");
                    } else {
                        String display_name = fp_info.getName();
                        if (display_name.length() >8) {
                            display_name = display_name.substring(0, 3) + "..." + display_name.substring(display_name.length()-3, display_name.length());
                        }
                        holder.title.setText(display_name);
                    }
                    holder.desc.setText("");
                    //文字描述
                    if (fp_info.getOperation() == 1) {
                        // A fingerprint add or delete in stage 1 shows a countdown from a
                        // timestamp in seconds read from SharedPreferences. mUuid must have at
                        // least 10 characters for substring(10), and mMemberInfo must be loaded.
                        if (fp_info.getOperation_stage() == 1) {
                            //指纹添加
                            final long time = System.currentTimeMillis() / 1000; //Unix的时间戳
                            //获取存储的值
                            long add_fp_time = (long)com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).get("delete_fp_refresh_time" + mUuid.substring(10) + mMemberInfo.getSettings().getPermission().getFp().getList().get(i1).getId(), time);
                            // The stored time defaults to now, so a missing entry shows 120.
                            // Example: stored 1000, now 1045 gives 120 − 45 = 75 seconds.
                            int refresh_time = (int) (120 - (time - add_fp_time));
                            holder.desc.setText("\u6dfb\u52a0\u4e2d " + refresh_time + "s");
                        } else if (fp_info.getOperation_stage() == 2) {
                            holder.desc.setText("\u6dfb\u52a0\u5931\u8d25");
                        }
                    } else if (fp_info.getOperation() == 2) {
                        if (fp_info.getOperation_stage() == 1) {
                            //指纹删除
                            final long time = System.currentTimeMillis() / 1000; //Unix的时间戳
                            //获取存储的值
                            long delete_fp_time = (long)com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).get("delete_fp_refresh_time" + mUuid.substring(10) + mMemberInfo.getSettings().getPermission().getFp().getList().get(i1).getId(), time);
                            int refresh_time = (int) (120 - (time - delete_fp_time));
                            MyLogger.ddLog(TAG).i("\u5220\u9664\u4e2d " + refresh_time + "s");
                            // Once 120 seconds have passed the number is dropped and only the
                            // deleting text remains.
                            if (refresh_time > 0) {
                                holder.desc.setText("\u5220\u9664\u4e2d " + refresh_time + "s");
                            } else {
                                holder.desc.setText("\u5220\u9664\u4e2d");
                            }
                        } else if (fp_info.getOperation_stage() == 2) {
                            MyLogger.ddLog(TAG).i("\u5220\u9664\u5931\u8d25");
                            holder.desc.setText("\u5220\u9664\u5931\u8d25");
                        }
                    }

                } else if (type_key == KEY_TYPE_PW) { //密码列表

                    holder.child_divider_line.setVisibility(View.VISIBLE);
                    // Id 999 is always titled with a fixed text instead of its name. Other names
                    // follow the same 3 + "..." + 3 shortening as fingerprints.
                    if (mPwdList.get(i1).getId() != 999) {
                        //如果超出8个字符就只显示前三个后三个
                        String display_name = mPwdList.get(i1).getName();
                        if (display_name.length() >8) {
                            display_name = display_name.substring(0, 3) + "..." + display_name.substring(display_name.length()-3, display_name.length());
                        }
                        holder.title.setText(display_name);
                    } else {
                        holder.title.setText("\u521d\u59cb\u5bc6\u7801");
                    }

                    if (i1 == mPwdList.size() - 1) { //如果是最后一个的话
                        holder.child_divider_line.setVisibility(View.GONE);
                    }
                    PwdKeyInfo pwdKeyInfo = mPwdList.get(i1);
                    //文字描述
                    if (pwdKeyInfo.getOperation() == 1) {
                        if (pwdKeyInfo.getOperation_stage() == 1) {
                            // For id 999 the stage-1 countdown reads a key with a fixed suffix.
                            // Other passwords read a key built from the password's name.
                            if (pwdKeyInfo.getId() == 999) {
                                //初始密码修改
                                final long time = System.currentTimeMillis() / 1000; //Unix的时间戳
                                //获取存储的值
                                long add_pwd_time = (long)com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).get("add_pwd_refresh_time"+"\u521d\u59cb\u5bc6\u7801", time);
                                int refresh_time = (int) (120 - (time - add_pwd_time));
                                holder.desc.setText("\u4fee\u6539\u4e2d " + refresh_time + "s");
                            } else {
                                //密码添加
                                final long time = System.currentTimeMillis() / 1000; //Unix的时间戳
                                //获取存储的值
                                long add_pwd_time = (long)com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).get("add_pwd_refresh_time" + mMemberInfo.getSettings().getPermission().getPwd().getList().get(i1).getName(), time);
                                int refresh_time = (int) (120 - (time - add_pwd_time));
                                holder.desc.setText("\u6dfb\u52a0\u4e2d " + refresh_time + "s");
                            }
                        } else if (pwdKeyInfo.getOperation_stage() == 2) {
                            if (pwdKeyInfo.getId() == 999) {
                                holder.desc.setText("\u4fee\u6539\u5931\u8d25");
                            } else {
                                holder.desc.setText("\u6dfb\u52a0\u5931\u8d25");
                            }
                        } else {
                            // For passwords with operation 1 that are neither adding nor failed,
                            // time is read as milliseconds since creation and shown as whole days
                            // plus one. Example: 36 hours gives 1 + 1 = 2 days, and a password a
                            // few minutes old shows 1.
                            long currentTime = System.currentTimeMillis();
                            long createTimeStamp = pwdKeyInfo.getTime();
                            long tempTime = (currentTime - createTimeStamp)/(24*3600*1000L);
                            long time_minus = tempTime + 1;

                            holder.desc.setText("\u5df2\u4f7f\u7528" + time_minus + "\u5929");
                        }
                    } else if (pwdKeyInfo.getOperation() == 2) {
                        // The delete countdown reads the key that deletePwdGateway writes under
                        // "delete_pwd_refresh_time" plus the password name, so the two places must
                        // build the key the same way.
                        if (pwdKeyInfo.getOperation_stage() == 1) {
                            //密码删除
                            final long time = System.currentTimeMillis() / 1000; //Unix的时间戳
                            //获取存储的值
                            long delete_pwd_time = (long)com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).get("delete_pwd_refresh_time" +mMemberInfo.getSettings().getPermission().getPwd().getList().get(i1).getName(), time);
                            int refresh_time = (int) (120 - (time - delete_pwd_time));
                            if (refresh_time > 0) {
                                holder.desc.setText("\u5220\u9664\u4e2d " + refresh_time + "s");
                            } else {
                                holder.desc.setText("\u5220\u9664\u4e2d");
                            }
                        } else if (pwdKeyInfo.getOperation_stage() == 2) {
                            holder.desc.setText("\u5220\u9664\u5931\u8d25");
                        }
                    }

                } else if (type_key == KEY_TYPE_INTELLIGENT) {
                    //智能钥匙列表
                    holder.child_divider_line.setVisibility(View.VISIBLE);
                    // Button-key and NFC rows show only the name, with the description cleared
                    // because recycled rows may hold countdown text.
                    if (mIntelligentKeyList.size() - 1 == i1) { //如果是最后一个的话
                        holder.child_divider_line.setVisibility(View.GONE);
                    }
                    IntelligentKeyInfo intelligent_key_info = mIntelligentKeyList.get(i1);
                    holder.title.setText(intelligent_key_info.getName());
                    holder.desc.setText("");
                } else if (type_key == KEY_TYPE_NFC) {
                    //NFC门卡列表
                    holder.child_divider_line.setVisibility(View.VISIBLE);
                    if (mNfcCardList.size() - 1 == i1) { //如果是最后一个的话
                        holder.child_divider_line.setVisibility(View.GONE);
                    }
                    NfcCardInfo nfc_card_info = mNfcCardList.get(i1);
                    holder.title.setText(nfc_card_info.getName());
                    holder.desc.setText("");
                }
            return contentView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Children must be selectable for the list to pass taps on them to the
            // OnChildClickListener.
            return true;
        }
    }

    //填充GroupView
    private class GroupHolder {
        /**
         * Holds the views found once per inflated header row, stored in the row's tag and reused
         * when the row is recycled.
         */
        net.qiujuer.genius.ui.widget.TextView mainTitle;
        net.qiujuer.genius.ui.widget.TextView subtitle;
        View line;  //分割线
        View group_divider_line;
        net.qiujuer.genius.ui.widget.TextView moreArrow;
        ToggleButton toggleButton;
        ImageView iv_more_arrow;
        RelativeLayout rl_member_detail_group_item_add;
        net.qiujuer.genius.ui.widget.TextView tv_delete_member;
    }

    //填充ChildView
    private class ChildHolder {
        /**
         * Child row views cached the same way. getChildView reads them back from the tag for
         * recycled rows.
         */
        public net.qiujuer.genius.ui.widget.TextView title;
        public net.qiujuer.genius.ui.widget.TextView desc;
        public ImageView moreArrow;
        public View child_divider_line;
    }

    //组实体类
    private class GroupBean {
        public String mainTitle;
        public String subTitle;
        /**
         * type_key selects both the header's rendering in getGroupView and its click behaviour.
         * mainTitle is the text the header shows.
         */
        public int type_key;
        public boolean switch_status;
    }


    /**
     * 申请相机权限
     */
    protected void requestCameraPermissions(View view) {
        // The first request ever uses REQUESTCODE and records that it happened. Every later
        // request uses 222. Both codes open the camera when granted.
        if ((boolean)SPUtil.getInstance(this).get("firstRequestCamera", true)) {
            SPUtil.getInstance(this).put("firstRequestCamera", false);
            //申请相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 222);
        }
    }

    /**
     * 独立的处理头像
     */
    public void startPhotoZoomTX(Uri uri, boolean isPhoto) {
        // Sends the image to the system crop action as a 1:1 square of 180×180 pixels. The crop is
        // asked both to return the bitmap inline and to write member_head.jpg, and the result
        // arrives with request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        mUritempFile = Uri.parse("file://" + mAvatarPath + mUserid + "/" + "member_head.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // 授予读取uri的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Read permission on the source Uri is granted so the crop activity can open FileProvider
        // or gallery content.
        startActivityForResult(intent, 3);
    }


    /**
     * 获取文件对应的Uri
     * @param mContext
     * @param imageFile
     * @return
     */
    public static Uri getUriForFile(Context mContext, File imageFile) {
        // Both arguments are required; null throws immediately.
        if (mContext == null || imageFile == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.lockin.valtetro.fileprovider", imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        return uri;
    }

    //显示蓝牙没有绑定的时候的对话框
    private void showNoMatchLockDialog() {
        // Tells the user the lock is not configured. OK sets RESULT_OK and closes this screen; the
        // cancel button only closes the dialog.
        DialogUtils utils = new DialogUtils(MemberDetailActivity.this);
        utils.setTitle("\u63d0\u793a");
        utils.setContent("\u60a8\u672a\u8fdb\u884c\u95e8\u9501\u914d\u7f6e\uff0c\u8bf7\u5148\u914d\u7f6e\u540e\u518d\u5c1d\u8bd5\u6dfb\u52a0");
        utils.setCancelBtnText("\u53d6\u6d88");
        utils.setOkBtnText("\u524d\u53bb\u914d\u7f6e");
        //自定义监听
        utils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                setResult(RESULT_OK);
                finish();
            }
        });
        //显示弹框
        utils.show();
    }

    /**
     * 添加胁迫指纹的时候，如果没有绑定网关进行的提示信息
     */
    private void showAddStressFpNeedGatewayDialog() {
        DialogUtils dn = new DialogUtils(MemberDetailActivity.this);
        dn.setTitle("\u63d0\u793a");
        dn.setContent("\u80c1\u8feb\u6307\u7eb9\u4f7f\u7528\u9700\u7f51\u5173\u652f\u6301\uff0c\u5f53\u524d\u672a\u7ed1\u5b9a\u7f51\u5173\u6216\u7f51\u5173\u79bb\u7ebf\uff0c\u662f\u5426\u7ee7\u7eed\u6dfb\u52a0\uff1f");
        // OK continues to addDangerFp regardless, which still applies its own Bluetooth match and
        // network checks.
        dn.setOkBtnText(getString(R.string.ok));
        //自定义监听
        dn.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                addDangerFp();
            }
        });
        dn.show();
    }


    //点击密码：初始密码可修改，其余密码进行删除
    private void showModifyOrDeletePwdWind(final int keyId, final String name) {
        BottomPopupWnd wnd = new BottomPopupWnd(MemberDetailActivity.this);
        // Id 999 gets a popup whose action opens the initial-password modify screen and then
        // closes the popup. Any other id goes straight to the delete choices.
        if (keyId == 999) {
            wnd.showWnd("", "\u4fee\u6539\u521d\u59cb\u5bc6\u7801", "", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    //修改初始密码
                    modifyAdministratorPwd(keyId, name);
                    wnd.closeWnd();
                }

                @Override
                public void onSecondActionClicked() {

                }

                @Override
                public void onCancelClicked() {

                }
            });
        } else {
            deletePwd(keyId, name);
        }
    }

    //修改初始密码
    private void modifyAdministratorPwd(int keyId, String keyName) {

        // Passes the lock, password id and name, parent and member fields to the modify screen; no
        // deletion happens here.
        Intent intent = new Intent(MemberDetailActivity.this, ModifyAdministratorPwdActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("pwdid", keyId);
        intent.putExtra("parent", mParent);
        intent.putExtra("user_id", mUserid);
        intent.putExtra("user_name", mUserName);
        intent.putExtra("pwd_name", keyName);
        startActivity(intent);
    }

    /**
     * Offers only Bluetooth deletion when the parent is "GOD". Any other parent gets the gateway
     * delete as the first action and Bluetooth as the second. mParent must be non-null here.
     */
    private void deletePwd(final int keyId, final String pwd_name) {
        final BottomPopupWnd wnd = new BottomPopupWnd(MemberDetailActivity.this);
        if (mParent.equalsIgnoreCase("GOD")) {
            wnd.showWnd("\u60a8\u5f53\u524d\u662f\u65e0\u7f51\u5173\u72b6\u6001\uff0c\u9700\u6253\u5f00\u624b\u673a\u84dd\u7259\u7ad9\u5230\u95e8\u9501\u524d\u65b9\u64cd\u4f5c\u3002\u786e\u5b9a\u73b0\u5728\u8fdb\u884c\u5220\u9664\u64cd\u4f5c\u5417\uff1f", "\u901a\u8fc7\u84dd\u7259\u5220\u9664", "", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    //如果说是无网关的状态，就自动变成蓝牙处理的状态
                    //调用蓝牙功能
                    deletePwdByBle(keyId);
                }

                @Override
                public void onSecondActionClicked() {

                }

                @Override
                public void onCancelClicked() {

                }
            });
        } else {
            wnd.showWnd("\u5982\u679c\u60a8\u9009\u62e9\u201c\u901a\u8fc7\u84dd\u7259\u5220\u9664\u201d\u8bf7\u6253\u5f00\u84dd\u7259\uff0c\u5e76\u7ad9\u5728\u95e8\u524d", "\u4f7f\u7528\u7f51\u5173\u5220\u9664", "\u901a\u8fc7\u84dd\u7259\u5220\u9664", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    deletePwdGateway(keyId, pwd_name);
                    //调用网关功能
                }

                @Override
                public void onSecondActionClicked() {
                    deletePwdByBle(keyId);
                    //调用蓝牙功能
                }

                @Override
                public void onCancelClicked() {

                }
            });
        }
    }


    //蓝牙删除密码
    private void deletePwdByBle(final int pwdId) {
        ProgressUtils.showProgress2(this);
        // Deletes over Bluetooth as the current user's phone. Stage 6001 is handled as a failure,
        // while success and error each end the progress indicator.
        mYDBleManager.deletePwd(this, mUuid, GlobalParam.mUserInfo.getPhone(), pwdId, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int stageCode, Object... objects) {
                // 6001：删除失败
                if (stageCode == 6001) {
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u5220\u9664\u5bc6\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
            }

            @Override
            public void onSuccess(Object... code) {
                // A successful delete posts the one-shot refresh message so the row disappears
                // after the auth list is fetched again.
                mUIhHandler.sendEmptyMessage(UI_MSG_NO_CENTER_DELETE_PWD);
                ProgressUtils.cancel();

                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u5220\u9664\u5bc6\u7801\u6210\u529f");
            }

            @Override
            public void onProgress(int stage, String message) {

            }


            @Override
            public void onError(int errno, String pvalue) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u5220\u9664\u5bc6\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
        });
    }

    /**
     * Asks the server to delete the password through the gateway. The deletion is not confirmed
     * here, so the row is left in place and its countdown starts from the timestamp stored below.
     */
    public void deletePwdGateway(int keyId, final String pwd_name) {
        //进行网关模式的密码删除
        HashMap map = HttpManager.getGeneralParamMap(MemberDetailActivity.this, "/api/lock/v1/pwd/operations/delete");
        map.put("uuid", mUuid);
        map.put("userid", ""+ mUserid);
        map.put("passwordid", "" + keyId);
        RequestParams params = new RequestParams(map);

        mHttpMethod4C.deletePwd(MemberDetailActivity.this, params, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u5bc6\u7801\u5220\u9664\u4e2d");
                // The timestamp is stored in seconds under the password's name, and getChildView
                // counts 120 seconds from it. Example: stored 500, next redraw at 503 shows 117.
                com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).put("delete_pwd_refresh_time" + pwd_name, System.currentTimeMillis() / 1000);

            }

            @Override
            public void onError(int code, String msg) {
                // A particular message text arriving through onError is handled as a successful
                // deletion and starts the countdown.
                if (msg.equals("\u5220\u9664\u6210\u529f")){
                    mToastCommon.ToastShow(MemberDetailActivity.this,R.drawable.toast_style,-1,"\u5220\u9664\u5bc6\u7801\u6210\u529f");
                    //更新时间，变成灰色，然后显示对应的字符
                    com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).put("delete_pwd_refresh_time" + pwd_name, System.currentTimeMillis() / 1000);
                }
                else {
                    // Code 5037 is handled as an accepted request and also starts the countdown.
                    // Other errors show a toast without storing a timestamp.
                    if (code == 5037) {
                        mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u5220\u9664\u5bc6\u7801\u8bf7\u6c42\u6210\u529f");
                        //更新时间，变成灰色，然后显示对应的字符
                        com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).put("delete_pwd_refresh_time" + pwd_name, System.currentTimeMillis() / 1000);
                    } else {
                        mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style, -1, "\u5bc6\u7801\u5220\u9664\u4e2d");
                    }
                }
            }

            @Override
            public void onWrong(String strMsg) {
                // onWrong handles only the same specific message text; any other text is ignored.
                if (strMsg.equals("\u5220\u9664\u6210\u529f")){
                    mToastCommon.ToastShow(MemberDetailActivity.this,R.drawable.toast_style,-1,"\u5220\u9664\u5bc6\u7801\u6210\u529f");
                    //更新时间，变成灰色，然后显示对应的字符
                    com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity.this).put("delete_pwd_refresh_time" + pwd_name, System.currentTimeMillis() / 1000);
                }
            }
        });
    }


    /**
     * 加载门锁、网关上所有的NFC门卡
     */
    private void getNfcCountToal() {
        ProgressUtils.showProgress2(this);
        // Fetches every NFC card on the lock. Adding is refused when the lock holds more than 25
        // cards or when this member already holds 5.
        HttpMethod4C.getNfcListFromServer(MemberDetailActivity.this, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                ProgressUtils.cancel();
                // The result is read from objects[0]. A null result or null card list ends the
                // click silently after the progress is cancelled.
                SyncNfcCardResult mResult = (SyncNfcCardResult) objects[0];
                if (mResult != null && mResult.getNfcCardList() != null) {
                    // The fetched list is saved per lock through the BLE library's
                    // DeviceInfoManager, a different class from the app's DeviceInfoManager used
                    // in onCreate.
                    com.norbetro.ydbleapi.manager.DeviceInfoManager.getInstance(MemberDetailActivity.this).syncNfcCardListToFile(mResult,mUuid);
                    // The test is strictly greater than 25, so a lock with exactly 25 cards still
                    // reaches the per-member check.
                    if (mResult.getNfcCardList().size() > 25) {
                        mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u95e8\u9501NFC\u95e8\u5361\u5df2\u6ee1\uff01");
                    } else {

                        if (mNfcCardList.size() >= 5) {
                            mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u8be5\u6210\u5458\u53ef\u6dfb\u52a0\u7684NFC\u95e8\u5361\u6570\u5df2\u6ee1\uff01");
                            return;
                        }
                        //添加NFC门卡
                        AddNfcCardPrepareActivity.toJumpAddNfcActivty(MemberDetailActivity.this, mUuid, mUserid, mParent);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, ""+msg);
            }

            @Override
            public void onWrong(String strMsg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(MemberDetailActivity.this, R.drawable.toast_style_red, -1, "\u7f51\u7edc\u5f02\u5e38");
            }
        });
    }

    /**
     * 密码列表比较器（按id升序）
     */
    private class FpComparator implements Comparator<PwdKeyInfo> {

        @Override
        public int compare(PwdKeyInfo pwd, PwdKeyInfo pwd2) {
            // Uses comparisons rather than subtraction, so the result sign cannot overflow.
            // Collections.sort is stable, so passwords with equal ids keep their response order.
            if (pwd.getId() > pwd2.getId()) {
                return 1;
            }else if (pwd.getId() < pwd2.getId()) {
                return -1;
            } else {
                return 0;
            }
        }
    }


}
