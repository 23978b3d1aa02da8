/*
 * Shows one member's access credentials for one lock in an expandable list, and lets the user add,
 * inspect or delete them, toggle door-open notifications, delete the member and change the
 * member's avatar. onCreate reads the lock uuid and other extras, and initView builds the fixed
 * group list before fetching the member's profile for the header. getAuthMemberList fills the
 * shared fingerprint, password and Bluetooth-key lists that the adapter and the click listeners
 * read by position. While the parent value is set and not GOD, a Handler re-fetches those lists
 * every 3 s and redraws every second, so the pending-operation countdowns tick. Group positions
 * are hard-coded in the click listeners, getChildrenCount and getGroupView, so they must follow
 * the order in which initListView adds groups.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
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
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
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
 * Group layout that every position check relies on: for F3 models it is fingerprints, passwords,
 * Bluetooth keys (only when mIsShowIntelligentKey), open notification, then delete member (only
 * when the current role is not 1). Other models get passwords, open notification, then delete
 * member.
 */
public class MemberDetailActivity_back extends BaseActivity {
    private static final String TAG = "MemberDetailActivity_back";

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.elv_detail)
    ExpandableListView elv_detail;
    /**
     * Filled by getMemberList. A nickname longer than 8 characters is shortened to its first three
     * and last three characters, or shown as "我" when it equals the logged-in user's phone.
     */
    @BindView(R.id.tv_user_name)
    net.qiujuer.genius.ui.widget.TextView tv_user_name;
    /**
     * Shows the member's userid only when it is at most 11 characters long; longer ids leave the
     * field blank.
     */
    @BindView(R.id.tv_user_account)
    net.qiujuer.genius.ui.widget.TextView tv_user_account;
    @BindView(R.id.civ_user_portrait)
    CircleImageView civ_user_portrait;
    @BindView(R.id.member_detail_setting_icon)
    RelativeLayout member_detail_setting_icon;
    /**
     * Made visible by initListView when the current user role is 1, in place of adding the
     * delete-member group.
     */
    @BindView(R.id.manager_icon)
    TextView manager_icon;

    /**
     * Stays null until the first successful getAuthMemberList that finds mUserid. getChildView
     * reads it for pending rows, and addFp and addPwd only pass user_id once it is set.
     */
    private AuthMemberInfo mMemberInfo = null;
    /**
     * The lock uuid from the "uuid" extra, replaced by an empty string when the extra is absent.
     * It keys the lock info, every server request and the countdown preference keys.
     */
    private String mUuid = "";
    /**
     * Taken from the "parent" extra without a default, so it may be null. Checks compare it with
     * GOD using TextUtils or "GOD".equalsIgnoreCase, or guard null first.
     */
    private String mParent = "";
    private String mUserid = "";
    /**
     * The "wherefrom" extra, kept non-null. When it is "sendMemberPwd", the title bar back button
     * returns RESULT_OK before finishing.
     */
    private String from = "";
    /**
     * The member's full, unshortened nickname, set by getMemberList. It stays empty until that
     * request returns and is passed as user_name to the add and detail screens.
     */
    private String mUserName = "";

    /**
     * Request code for the camera permission, matched as a case in onRequestPermissionsResult. It
     * must stay different from REQUEST_STORAGE_PERMISSION (111), or the two results would be
     * confused.
     */
    public static final int REQUESTCODE = 8;

    private YDBleManager mYDBleManager;

    private ToastCommon mToastCommon = null;

    /**
     * Built once in initListView. Its size is the group count, and its order defines the positions
     * that the click listeners and getGroupView test.
     */
    private List<GroupBean> mGroupList = new ArrayList<>();

    private LockInfo mLockInfo;
    /**
     * Created in initListView during onCreate, before onResume can post UI_MSG_UPDATE_TIME. That
     * message calls notifyDataSetChanged on this field, so it must exist first.
     */
    private ListAdapter mAdapter = null;
    /**
     * Decided once in onCreate from mLockInfo and the device model. It fixes whether the Bluetooth key group exists,
     * which shifts the indices of the later groups.
     */
    private boolean mIsShowIntelligentKey; //是否展示纽扣蓝牙钥匙

    /**
     * These three lists are replaced with the member's permission lists on every getAuthMemberList
     * success. The adapter and the child click listener index them directly by child position.
     */
    private List<FpKeyInfo> mFpList = new ArrayList<>();
    private List<PwdKeyInfo> mPwdList = new ArrayList<>();
    private List<IntelligentKeyInfo> mIntelligentKeyList = new ArrayList<>();

    /**
     * Self-repeating every 3 s: re-fetches the member's credentials.
     */
    private static final int UI_MSG_REFRESH_LIST = 1;
    /**
     * Self-repeating every 1 s: only redraws the list, so the countdown texts in getChildView are
     * recomputed.
     */
    private static final int UI_MSG_UPDATE_TIME = 2;
    /**
     * One-shot: re-fetches the credentials after a Bluetooth password deletion succeeds.
     */
    private static final int UI_MSG_NO_CENTER_DELETE_PWD = 3;
    private HttpMethod4C mHttpMethod4C;

    /**
     * 头像保存目录
     */
    private final String mAvatarPath = Environment.getExternalStorageDirectory().getPath() + "/valtetro/pictures/";
    /**
     * Target Uri for the camera output, set in setImage before the camera or gallery starts. It is
     * reused when a camera permission grant arrives later in onRequestPermissionsResult.
     */
    private Uri mPhotoUri;
    private Dialog mPhotoSelectDialog;
    private Uri mUritempFile;
    private CustomDialog.Builder mCustomDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours the status bar to match the title bar before the layout is set.
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_member_detail_setting);
        // Must follow setContentView so that the @BindView fields find their views in the inflated
        // layout.
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra("uuid");
        // A missing uuid becomes an empty string, so later string concatenations and equality
        // checks do not see null.
        if (mUuid == null) {
            mUuid = "";
        }
        mParent = getIntent().getStringExtra("parent");
        from = getIntent().getStringExtra("wherefrom");
        if (TextUtils.isEmpty(from)) {
            from = "";
        }

        mYDBleManager = YDBleManager.getInstance();
        // Lock details come from the device cache keyed by uuid, and the BLE manager is prepared
        // for the same lock before any Bluetooth operation on this screen.
        mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);
        mYDBleManager.initialize4C(this, mUuid);
        mHttpMethod4C = new HttpMethod4C();
        // Button keys are shown only when the lock allows them and the current model is in
        // F3_MODEL_ARR. The flag is fixed here, so the group positions it shifts stay stable for
        // the life of the screen.
        mIsShowIntelligentKey = DingUtils.isShowIntelligentKey(mLockInfo)
                && DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel);

        MyLogger.ddLog("MemberDetailActivity_back").e("mParent：" + mParent);
        // Finishes any live instances of the select-members, send-password and add-password-type
        // screens, so they are removed from the back stack once this screen opens.
        if (SelectMembersActivity.instance != null) {
            SelectMembersActivity.instance.finish();
        }
        if (SendMemberPwdActivity.instance != null) {
            SendMemberPwdActivity.instance.finish();
        }
        if (AddPwdTypeActivity.instance != null) {
            AddPwdTypeActivity.instance.finish();
        }
        // initView builds the list and adapter, so it must run before onResume starts the refresh
        // messages.
        initView();
    }

    private void initView() {
        // Read before getMemberList runs, because that callback and getAuthMemberList both pick
        // the member whose userid equals this value.
        mUserid = getIntent().getStringExtra("userid");

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    // When opened from the send-member-password flow, backing out reports
                    // RESULT_OK to the caller.
                    if (from.equals("sendMemberPwd")) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });
        // The groups and adapter are set up first, so the member fetch and later refreshes always
        // have an adapter to notify.
        initListView();
        getMemberList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd and onPause in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Refreshes the credentials on every resume, so changes made on screens opened from here
        // show up when the user returns.
        getAuthMemberList();
        // Polling runs only for a non-null parent that is not GOD. The list is re-fetched 3 s
        // after resume and then every 3 s, and the view redraws every second. onPause removes both
        // messages, so resumes do not stack duplicate loops.
        if (mParent != null && !mParent.equalsIgnoreCase("GOD")) {
            mUIhHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST, 3000);
            mUIhHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
        }

    }

    /**
     * Created on the UI thread, so its messages run there and may touch views and the adapter
     * directly.
     */
    Handler mUIhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_REFRESH_LIST:
                    // Re-fetches, then re-posts itself; the loop ends only when onPause removes
                    // the message.
                    getAuthMemberList();
                    mUIhHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST, 3000);
                    break;
                case UI_MSG_UPDATE_TIME:
                    // A redraw alone is enough here: getChildView derives each "120 - elapsed
                    // seconds" text from the clock, so every redraw shows the new remaining time.
                    mAdapter.notifyDataSetChanged();
                    mUIhHandler.sendEmptyMessageDelayed(UI_MSG_UPDATE_TIME, 1000);
                    break;
                case UI_MSG_NO_CENTER_DELETE_PWD:
                    // Not re-posted; this is a single refresh after a successful Bluetooth
                    // deletion.
                    getAuthMemberList();
                    break;
                default:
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
        // Only the two self-repeating messages are removed; a pending one-shot
        // UI_MSG_NO_CENTER_DELETE_PWD can still run.
        mUIhHandler.removeMessages(UI_MSG_REFRESH_LIST);
        mUIhHandler.removeMessages(UI_MSG_UPDATE_TIME);
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches the account's full member list with details and fills the header (avatar, name,
     * account) from the entry whose userid equals mUserid.
     */
    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        // When the general parameters cannot be built, the request is skipped and the header stays
        // empty.
        if (params == null) return;
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... response) {
                // The callback delivers the parsed member list as the first response element; an
                // empty or null list leaves the header unchanged.
                List<MemberInfo> list = (List<MemberInfo>) response[0];
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (TextUtils.equals(mUserid, list.get(i).getUserid())) {
                            ImageLoader.getInstance().displayImage(list.get(i).getAvatar(), civ_user_portrait, GlobalParam.mDisplayOptions);
                            String nickName = list.get(i).getNickname();
                            // Example of the shortening: a 14-character nickname "AlexanderSmith"
                            // becomes "Ale" + "..." + "ith". Names of 8 characters or fewer are
                            // shown as they are.
                            if (nickName.length() > 8) {
                                if (TextUtils.equals(nickName, GlobalParam.mUserInfo.getPhone())) {
                                    nickName = "我";
                                } else {
                                    nickName = nickName.substring(0, 3) + "..." + nickName.substring(nickName.length() - 3);
                                }
                            }

                            tv_user_name.setText(nickName);
                            if (list.get(i).getUserid().length() <= 11) {
                                tv_user_account.setText(list.get(i).getUserid());
                            } else {
                                tv_user_account.setText("");
                            }

                            // Keeps the full nickname, not the shortened text, for the intents
                            // that need the member's name.
                            mUserName = list.get(i).getNickname();
                            // Returns on the first match, so only one entry's data reaches the
                            // header.
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError(int status, String response) {
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity_back.this, status, response);
            }

            @Override
            public void onWrong(int status, String response) {
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity_back.this, status, response);
            }
        });
    }

    /**
     * Orders passwords by ascending id, used to sort mPwdList. For ids 3, 999 and 1 the order
     * becomes 1, 3, 999.
     */
    private class FpComparator implements Comparator<PwdKeyInfo> {
        @Override
        public int compare(PwdKeyInfo o1, PwdKeyInfo o2) {
            if (o1.getId() > o2.getId()) {
                return 1;
            } else if (o1.getId() < o2.getId()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Fetches every member authorised on this lock (uuid) with details, takes mUserid's entry as
     * mMemberInfo, replaces the fingerprint, password and key lists from its permissions, and
     * redraws. onError and onWrong do nothing, so a failed poll leaves the previous lists on
     * screen.
     */
    private void getAuthMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("uuid", mUuid);
        params.put("detail", "1");
        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... response) {
                List<AuthMemberInfo> list = (List<AuthMemberInfo>) response[0];
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (TextUtils.equals(mUserid, list.get(i).getUserid())) {
                            mMemberInfo = list.get(i);
                            // Each list field is pointed at the list inside the newly fetched
                            // member's permissions, so mMemberInfo and these fields describe the
                            // same fetch.
                            mFpList.clear();
                            mFpList = mMemberInfo.getSettings().getPermission().getFp().getList();
                            mPwdList.clear();
                            mPwdList = mMemberInfo.getSettings().getPermission().getPwd().getList();
                            // The password list is sorted in place by id; fingerprints and keys
                            // keep the server's order.
                            Collections.sort(mPwdList, new FpComparator()); //排序：密码

                            mIntelligentKeyList.clear();
                            // A member without a ble_key permission keeps the just-cleared, empty
                            // key list rather than a null one.
                            if (mMemberInfo.getSettings().getPermission().getBle_key() != null) {
                                mIntelligentKeyList = mMemberInfo.getSettings().getPermission().getBle_key().getList();
                            }

                            // Redraws so that the group rows and children reflect the new lists;
                            // break stops after the first matching userid.
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int status, String response) {

            }

            @Override
            public void onWrong(int status, String response) {

            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView() {

        // For F3 models the fingerprint group goes first, which puts passwords at position 1 and
        // shifts every later group by one.
        if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel)) {
            //only f3
            //ListView 指纹
            GroupBean groupBean_fp = new GroupBean();
            groupBean_fp.mainTitle = "指纹";
            if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel))
                mGroupList.add(groupBean_fp);


            GroupBean groupBean_app = new GroupBean();
            groupBean_app.mainTitle = "APP解锁";
            groupBean_app.subTitle = "包含触摸解锁";

            //ListView 密码
            GroupBean groupBean_pwdList = new GroupBean();
            groupBean_pwdList.mainTitle = "密码";
            mGroupList.add(groupBean_pwdList);


            GroupBean intelligentKey = new GroupBean();
            intelligentKey.mainTitle = "纽扣蓝牙钥匙";
            // With button keys shown, the notification group moves from 2 to 3 and the delete
            // group from 3 to 4, which the group click listener mirrors.
            if (mIsShowIntelligentKey) {
                mGroupList.add(intelligentKey);
            }


            GroupBean noticeDetail = new GroupBean();
            noticeDetail.mainTitle = "开门通知";
            mGroupList.add(noticeDetail);


            GroupBean lockDetail = new GroupBean();
            lockDetail.mainTitle = "开锁记录";

            GroupBean deleteMember = new GroupBean();
            deleteMember.mainTitle = "删除该成员";
            // Role 1 gets no delete-member group, and the manager badge is shown in its place;
            // every other role gets the delete group last.
            if (GlobalParam.mCurUserRole != 1) {
                mGroupList.add(deleteMember);
            } else {
                manager_icon.setVisibility(View.VISIBLE);
            }
        } else {
            // Branch for models outside F3_MODEL_ARR: no fingerprint group, so passwords take
            // position 0.
            GroupBean groupBean_app = new GroupBean();
            groupBean_app.mainTitle = "APP解锁";
            groupBean_app.subTitle = "包含触摸解锁";

            //ListView 密码
            GroupBean groupBean_pwdList = new GroupBean();
            groupBean_pwdList.mainTitle = "密码";
            mGroupList.add(groupBean_pwdList);


            GroupBean intelligentKey = new GroupBean();
            intelligentKey.mainTitle = "纽扣蓝牙钥匙";
            // Added only when mIsShowIntelligentKey is set, which onCreate derives with the same
            // F3_MODEL_ARR check that chose this branch.
            if (mIsShowIntelligentKey) {
                mGroupList.add(intelligentKey);
            }


            GroupBean noticeDetail = new GroupBean();
            noticeDetail.mainTitle = "开门通知";
            mGroupList.add(noticeDetail);

            GroupBean lockDetail = new GroupBean();
            lockDetail.mainTitle = "开锁记录";

            GroupBean deleteMember = new GroupBean();
            deleteMember.mainTitle = "删除该成员";
            // As in the F3 branch, the delete group is added last, and only for roles other than
            // 1.
            if (GlobalParam.mCurUserRole != 1) {
                mGroupList.add(deleteMember);
            } else {
                manager_icon.setVisibility(View.VISIBLE);
            }
        }

        // The adapter reads mGroupList directly, so the groups must all be added before it is
        // attached.
        mAdapter = new ListAdapter();
        elv_detail.setAdapter(mAdapter);
        // Expands every group up front, so the child rows are visible without tapping a header.
        // The count is taken now, and the group list is not changed afterwards.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            elv_detail.expandGroup(i);
        }

        // Routes a child tap by group position, which must match the order of initListView.
        // Returning true marks the click as handled.
        elv_detail.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel)) {
                    // Position 0 on F3 models is the fingerprint group.
                    if (groupPosition == 0) {
                        //指纹
                        if (mFpList.get(childPosition).getName().contains("添加胁迫指纹")) {
                            //跳转到指纹添加界面
                            if (TextUtils.isEmpty(mParent) || mParent.equals("GOD")) {
                                showAddStressFpNeedGatewayDialog();
                                return true;
                            }
                            addDangerFp();
                            return true;
                        }

                        // is_danger 0 marks an ordinary fingerprint, which opens the regular
                        // detail screen with its id, name and the member's context.
                        if (mFpList.get(childPosition).getIs_danger() == 0) {
                            //跳转到详情
                            Intent intent = new Intent(MemberDetailActivity_back.this, FpDetailActivity.class);
                            intent.putExtra("fp_id", mFpList.get(childPosition).getId());
                            intent.putExtra("device_id", mUuid);
                            intent.putExtra("fp_name", mFpList.get(childPosition).getName());
                            intent.putExtra("userid", mUserid);

                            intent.putExtra("parent", mParent);
                            intent.putExtra("lock_model", GlobalParam.mCurDeviceModel);

                            intent.putExtra("user_name", mUserName);
                            startActivity(intent);
                        } else if (mFpList.get(childPosition).getIs_danger() == 1) {
                            //危险指纹的详情
                            mHttpMethod4C.getFpListFromServer(mContext, mUuid, new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... response) {
                                    ProgressUtils.cancel();
                                    // In this callback type the fingerprint sync result is the
                                    // second response element; getFpTotal reads the same index.
                                    ArrayList<FingerPrint> fingerPrints = ((SyncFingerprintsResult) response[1]).getFingerPrints();
                                    for (FingerPrint fp : fingerPrints) {
                                        if (fp.getIs_danger() == 1) {
                                            fp.getAlarm_call();
                                        }
                                    }
                                    //跳转到详情界面
                                    Intent intent = new Intent(MemberDetailActivity_back.this, StressFpDetailActivity.class);
                                    intent.putExtra("fp_id", mFpList.get(childPosition).getId());
                                    intent.putExtra("uuid", mUuid);
                                    intent.putExtra("nickname", mFpList.get(childPosition).getName());
                                    intent.putExtra("userid", mUserid);
                                    intent.putExtra("parent", mParent);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(int status, String error) {
                                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "" + error);
                                }

                                @Override
                                public void onWrong(String response) {
                                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络异常");
                                }
                            });
                        }

                    } else if (groupPosition == 1) {
                        //密码
                        showModifyOrDeletePwdWind(mPwdList.get(childPosition).getId(), mPwdList.get(childPosition).getName());
                    } else if (mIsShowIntelligentKey) {
                        //判断是否显示纽扣蓝牙钥匙
                        if (groupPosition == 2) {
                            //纽扣蓝牙钥匙
                            //跳转到详情
                            Intent intent = new Intent(MemberDetailActivity_back.this, IntelligentKeyDetailActivity.class);
                            intent.putExtra("intelligent_key_uuid", mIntelligentKeyList.get(childPosition).getUuid());
                            intent.putExtra("intelligent_key_id", mIntelligentKeyList.get(childPosition).getId());
                            intent.putExtra("lock_uuid", mUuid);
                            intent.putExtra("parent", mParent);
                            startActivity(intent);
                        }
                    }
                } else {
                    //非F3
                    //密码
                    if (groupPosition == 0) {
                        showModifyOrDeletePwdWind(mPwdList.get(childPosition).getId(), mPwdList.get(childPosition).getName());
                    }

                }
                // Consumes every child click, including those on groups that take no action.
                return true;
            }
        });

        elv_detail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Group-header taps: the delete-member row deletes the member once its credentials
                // are gone, and headers 0 and 1 are kept from collapsing.
                if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel)) {
                    // The delete row sits at 4 with button keys and at 3 without, following the F3
                    // order fingerprints, passwords, [keys], notification, delete.
                    boolean position_delete;
                    if (mIsShowIntelligentKey) {
                        position_delete = groupPosition == 4;
                    } else {
                        position_delete = groupPosition == 3;
                    }
                    if (position_delete) {
                        //加一个判断 如果还有列表存在就不用删除
                        boolean b = (mFpList.size() > 1 || (mFpList.size() == 1 && (mFpList.get(0).getOperation() != 0 || mFpList.get(0).getFp_state() != 0))) || mPwdList.size() > 0 || mIntelligentKeyList.size() > 0;
                        if (b) {
                            // The dialog only tells the user to remove the credentials first; its
                            // OK listener does nothing.
                            DialogUtils dialogUtils = new DialogUtils(mContext);
                            dialogUtils.setTitle("提示 ");
                            dialogUtils.setContent("请确保该成员名下没有指纹、密码和纽扣蓝牙钥匙");
                            dialogUtils.setOkBtnText("确定");
                            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                                @Override
                                public void onOKClicked() {

                                }
                            });
                            dialogUtils.show();
                        } else {
                            // The popup's single "删除" action calls deleteSlave; cancelling leaves
                            // the member unchanged.
                            BottomPopupWnd bottomPopupWnd = new BottomPopupWnd(mContext);
                            bottomPopupWnd.showWnd("", "删除", "", new BottomPopupWnd.actionListener() {
                                @Override
                                public void onActionClicked() {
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

                    } else if (groupPosition == 0 || groupPosition == 1) {
                        return true;
                    }
                } else {
                    //不是F3
                    //指纹0去掉了

                    if (groupPosition == 2) {
                        boolean b = (mFpList.size() > 1 || (mFpList.size() == 1 && (mFpList.get(0).getOperation() != 0 || mFpList.get(0).getFp_state() != 0))) || mPwdList.size() > 0 || mIntelligentKeyList.size() > 0;
                        if (b) {
                            DialogUtils dialogUtils = new DialogUtils(mContext);
                            dialogUtils.setTitle("提示 ");
                            dialogUtils.setContent("请确保该成员名下没有指纹、密码和纽扣蓝牙钥匙");
                            dialogUtils.setOkBtnText("确定");
                            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                                @Override
                                public void onOKClicked() {

                                }
                            });
                            dialogUtils.show();
                        } else {
                            BottomPopupWnd bottomPopupWnd = new BottomPopupWnd(mContext);
                            bottomPopupWnd.showWnd("", "删除", "", new BottomPopupWnd.actionListener() {
                                @Override
                                public void onActionClicked() {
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
                    } else if (groupPosition == 0 || groupPosition == 1) {
                        return true;
                    }
                }

                // Any other header returns false, which leaves the list's default expand and
                // collapse handling in place.
                return false;

            }
        });

    }

    /**
     * 删除成员
     */
    private void deleteSlave() {
        // Removes mUserid from this lock on the server. Only a result of 0 in response[0] shows
        // the toast and closes the screen; other results and errors leave the screen as it is.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("uuid", "" + mUuid);
        params.put("userid", "" + mUserid);
        GlobalParam.gHttpMethod.deleteMember(params, new HttpInterface.GeneralCallback() {

            @Override
            public void onError(int status, String response) {

            }

            @Override
            public void onWrong(int status, String response) {

            }

            @Override
            public void onSuccess(Object... response) {
                int result = (int) response[0];
                if (result == 0) {
                    mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "成员已删除");
                    finish();
                }

            }

        });
    }

    //添加指纹
    public void addFp() {

        // The pairing check runs before the network check, so an unpaired lock always gets the
        // configure-lock toast, even when offline.
        boolean networkAvailable = DingNetUtils.isNetworkAvailable(this);
        boolean isHasMatch = mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone());
        if (!isHasMatch) {
            //没有配置门锁
            mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "请先去配置门锁");
            return;
        }
        if (networkAvailable) {
            Intent intent = new Intent(MemberDetailActivity_back.this, AddFpActivity.class);
            intent.putExtra("device_id", mUuid);
            // user_id is passed only once mMemberInfo has loaded; user_name comes from mUserName,
            // which may still be empty.
            if (mMemberInfo != null) {
                intent.putExtra("user_id", mMemberInfo.getUserid());
            }

            intent.putExtra("user_name", mUserName);

            intent.putExtra("parent", mParent);
            intent.putExtra("lock_model", GlobalParam.mCurDeviceModel);

            startActivity(intent);
        } else {
            // With no network the add screen is not opened, and the dialog only informs the user.
            DialogUtils dialogUtils = new DialogUtils(MemberDetailActivity_back.this);
            dialogUtils.setTitle("当前网络不可用，无法添加指纹！");
            dialogUtils.setOkBtnText("确定");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                }
            });
            dialogUtils.show();
        }
    }

    //添加智能蓝牙钥匙
    private void addIntelligentKey() {
        // Opens the key-adding screen with the lock, parent, member and model. The capacity checks
        // happen earlier, in getIntelligentKeyTotal.
        Intent intent = new Intent(mContext, AddIntelligentKeyPrepareActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("user_id", mUserid);
        intent.putExtra("lock_model", GlobalParam.mCurDeviceModel);
        startActivity(intent);
    }

    //添加危险指纹
    public void addDangerFp() {

        // Same checks as addFp, but the add screen receives is_danger 1, and the name comes from
        // mMemberInfo.getUserName rather than mUserName.
        boolean networkAvailable = DingNetUtils.isNetworkAvailable(this);
        boolean isHasMatch = mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone());
        if (!isHasMatch) {
            //没有配置门锁
            mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "请先去配置门锁");
            return;
        }
        if (networkAvailable) {
            Intent intent = new Intent(MemberDetailActivity_back.this, AddFpActivity.class);
            intent.putExtra("device_id", mUuid);
            if (mMemberInfo != null) {
                intent.putExtra("user_id", mMemberInfo.getUserid());
                intent.putExtra("user_name", mMemberInfo.getUserName());
            }

            //1 为胁迫指纹
            intent.putExtra("is_danger", 1);
            intent.putExtra("parent", mParent);
            intent.putExtra("lock_model", GlobalParam.mCurDeviceModel);

            startActivity(intent);
        } else {
            DialogUtils dialogUtils = new DialogUtils(MemberDetailActivity_back.this);
            dialogUtils.setTitle("当前网络不可用，无法添加指纹！");
            dialogUtils.setOkBtnText("确定");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                }
            });
            dialogUtils.show();
        }
    }


    //添加密码
    public void addPwd() {

        boolean networkAvailable = DingNetUtils.isNetworkAvailable(this);
        // Starts as true, so only a GOD parent is checked for pairing; other parents go straight
        // to the network check.
        boolean isHasMatch = true;
        if (mParent != null && mParent.equalsIgnoreCase("GOD")) {
            //管理员
            isHasMatch = mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone());
            if (!isHasMatch) {
                //没有配置门锁
                mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "请先去配置门锁");
                return;
            }
        }
        if (networkAvailable) {
            Intent intent = new Intent(MemberDetailActivity_back.this, PermanentPwdActivity.class);
            intent.putExtra("uuid", mUuid);
            intent.putExtra("parent", mParent);
            if (mMemberInfo != null) {
                intent.putExtra("user_id", mMemberInfo.getUserid());
            }
            intent.putExtra("user_name", mUserName);
            // Passes role 1 through unchanged and maps every other role to 0.
            intent.putExtra("role", (GlobalParam.mCurUserRole == 1) ? 1 : 0);
            intent.putExtra("is_enter_details", true);
            intent.putExtra("from", 1);
            startActivity(intent);
        } else {
            DialogUtils dialogUtils = new DialogUtils(MemberDetailActivity_back.this);
            dialogUtils.setTitle("当前网络不可用，无法添加密码！");
            dialogUtils.setOkBtnText("确定");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                }
            });
            dialogUtils.show();
        }
    }

    /**
     * Notify
     */
    private void setNotifyStatus(boolean mSwitch) {
        // Sends the member's notification switch for this lock: is_on 1 when on, 2 when off, with
        // way fixed at 1. Success does nothing further, so the toggle keeps the state the user
        // set.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/auth/notify");
        params.put("uuid", mUuid);
        params.put("userid", mUserid);
        if (mSwitch) {
            params.put("is_on", 1);
        } else {
            params.put("is_on", 2);
        }
        params.put("way", 1);
        GlobalParam.gHttpMethod.setNofifyStatus(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... response) {

            }

            @Override
            public void onError(int status, String response) {
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity_back.this, status, response);
            }

            @Override
            public void onWrong(int status, String response) {
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity_back.this, status, response);
            }
        });
    }

    private void getPwdTotal() {

        // The progress indicator is dismissed in each of the three callbacks.
        ProgressUtils.showProgress2(MemberDetailActivity_back.this);
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/");
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getPwdListFromServer(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... response) {
                ProgressUtils.cancel();
                // The password sync result is the first response element here. A null password
                // list ends the flow silently once the progress is dismissed.
                SyncPwdsResult syncPwdsResult = (SyncPwdsResult) response[0];
                ArrayList<LockPasswordInfo> passwords = syncPwdsResult.getPasswords();
                int tempNum = 0;
                if (passwords != null) {
                    for (int i = 0; i < passwords.size(); i++) {
                        LockPasswordInfo item = passwords.get(i);
                        // Counts the lock's passwords that hold or are claiming a slot: adds
                        // (operation 1) in stage 1, or in stage 3 with pwd_state 2 or 3, and
                        // deletes (operation 2) in stages 1 or 2. Example: (op 1, stage 1), (op 1,
                        // stage 3, state 1) and (op 2, stage 2) count as 2.
                        if (item.getOperation() == 1
                                && (item.getOperation_stage() == 1
                                || (item.getOperation_stage() == 3
                                && (item.getPwd_state() == 2 || item.getPwd_state() == 3)))) {
                            tempNum++;
                        } else if (item.getOperation() == 2
                                && (item.getOperation_stage() == 1 || item.getOperation_stage() == 2)) {
                            tempNum++;
                        }
                    }
                    // The lock-wide limit of 50 is checked first, then the member limit of 5
                    // against mPwdList. Only when both pass does addPwd run.
                    if (tempNum < 50) {
                        if (mPwdList.size() >= 5) {
                            mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "该成员可添加的密码数已满！");
                        } else {
                            addPwd();
                        }
                    } else {
                        mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "门锁密码已满！");
                    }
                }
            }

            @Override
            public void onError(int status, String response) {
                ProgressUtils.cancel();
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity_back.this, status, response);
            }

            @Override
            public void onWrong(int status, String response) {
                ProgressUtils.cancel();
                DingUtils.showErrorAndWrongToastCommon(MemberDetailActivity_back.this, status, response);
            }
        });

    }

    private void getFpTotal() {

        // Shows progress; every callback below dismisses it before acting.
        ProgressUtils.showProgress2(MemberDetailActivity_back.this);
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/fp/");
        params.put("uuid", mUuid);
        mHttpMethod4C.getFpListFromServer(mContext, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... response) {
                ProgressUtils.cancel();
                SyncFingerprintsResult syncFingerprintsResult = (SyncFingerprintsResult) response[1];
                ArrayList<FingerPrint> fingerPrints = syncFingerprintsResult.getFingerPrints();
                // A missing fingerprint list is treated like a full lock. Otherwise the lock
                // allows up to 29 and the member up to 5, since 30 lock-wide or 6 per member are
                // rejected.
                if (fingerPrints == null || fingerPrints.size() >= 30) {
                    mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "门锁指纹已满！");
                } else {
                    if (mFpList.size() >= 6) {
                        mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "该成员可添加的指纹数已满！");
                    } else {
                        addFp();
                    }
                }
            }

            @Override
            public void onError(int status, String error) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "" + error);
            }

            @Override
            public void onWrong(String error) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络异常");
            }
        });
    }

    private void getIntelligentKeyTotal() {
        // Fetches every member of this lock to total the Bluetooth keys across all of them, since
        // the lock-wide limit counts every member's keys.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... response) {
                List<IntelligentKeyInfo> totalAllIntelligentKeyList = new ArrayList<>(); //存储所有的智能钥匙
                List<AuthMemberInfo> list = (List<AuthMemberInfo>) response[0];
                // Members without a ble_key permission add nothing to the total.
                for (int i = 0; i < list.size(); i++) {
                    Permission permission = list.get(i).getSettings().getPermission();
                    if (permission.getBle_key() != null) {
                        totalAllIntelligentKeyList.addAll(permission.getBle_key().getList());
                    }
                }

                // Lock-wide fewer than 50 keys and member fewer than 5 are both required before
                // addIntelligentKey. onError and onWrong do nothing, so a failed fetch leaves the
                // tap without visible effect.
                if (totalAllIntelligentKeyList.size() < 50) {
                    if (mIntelligentKeyList.size() >= 5) {
                        mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "该成员可添加的纽扣蓝牙钥匙数已满！");
                    } else {
                        addIntelligentKey();
                    }
                } else {
                    mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "门锁纽扣蓝牙钥匙已满！");
                }
            }

            @Override
            public void onError(int status, String response) {

            }

            @Override
            public void onWrong(int status, String response) {

            }
        });
    }

    /**
     * Request code for the storage permissions, matched as a case in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 111;

    //更换会员的头像
    @OnClick(R.id.member_detail_setting_icon)
    public void getMemberIcon() {
        // Both storage permissions are needed to write and read member_head.jpg. The request uses
        // REQUEST_STORAGE_PERMISSION as its code, and onRequestPermissionsResult handles it under
        // that code.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getMemberIconRequest();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }


    /**
     * Roles other than 1 first ask the server whether this member's avatar may be changed. A
     * status of 1 opens the picker; any other status shows a toast saying the member can change it
     * from their own account. Role 1 opens the picker directly.
     */
    public void getMemberIconRequest() {
        if (GlobalParam.mCurUserRole != 1) {
            RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/avatar");
            params.put("userid", mUserid);
            GlobalParam.gHttpMethod.getMemberAvatar(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... response) {
                    int status = (int) response[0];
                    if (status == 1) {
                        //有权限
                        setImage();
                    } else {
                        mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "该成员可登录自己的账号修改头像~");
                    }
                }

                @Override
                public void onError(int status, String response) {

                }

                @Override
                public void onWrong(int status, String response) {

                }
            });
        } else {
            setImage();
        }
    }

    private void setImage() {
        // Builds a bottom-anchored dialog offering camera, gallery or cancel. Both sources write
        // to the member's member_head.jpg.
        mPhotoSelectDialog = new Dialog(this, R.style.customDialog);
        LinearLayout root = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customdialog_photo_layout, null);
        // A minimum width far larger than any screen makes the dialog content stretch across the
        // full window width.
        root.setMinimumWidth(10000);
        TextView cameraItem = (TextView) root.findViewById(R.id.item_popupwindows_camera);
        TextView photoItem = (TextView) root.findViewById(R.id.item_popupwindows_Photo);
        TextView cancelItem = (TextView) root.findViewById(R.id.item_popupwindows_cancel);

        cameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sdStatus = Environment.getExternalStorageState();
                // Taking a photo needs mounted external storage, because the photo is written
                // under mAvatarPath.
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
                    Toast.makeText(mContext, "请安装SD卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each member gets their own folder under mAvatarPath, named by userid, and mkdirs
                // creates any missing parents.
                File dir = new File(mAvatarPath + mUserid + "/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, "member_head.jpg");
                if (file.exists()) {
                    file.delete();
                }//对已存在的文件进行防护性删除

                // The Uri is stored before the permission check, so a later grant in
                // onRequestPermissionsResult can launch the camera with the same target.
                mPhotoUri = getUriForFile(mContext, file);
                // Without camera permission the request flow starts instead, and the dialog is
                // dismissed either way.
                if (ActivityCompat.checkSelfPermission(MemberDetailActivity_back.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermissions(new View(MemberDetailActivity_back.this));
                } else {
                    Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//设置Action为拍照
                    cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);//将拍取的照片保存到指定URI
                    // Request code 1 is handled in onActivityResult as a camera result, which
                    // leads to cropping mPhotoUri.
                    startActivityForResult(cameraintent, 1);//启动拍照
                }
                mPhotoSelectDialog.dismiss();
            }
        });
        photoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = new File(mAvatarPath + mUserid + "/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, "member_head.jpg");
                if (file.exists()) {
                    file.delete();
                }//对已存在的文件进行防护性删除
                mPhotoUri = getUriForFile(mContext, file);

                // Request code 2 is handled in onActivityResult as a gallery pick, which crops the
                // returned data Uri.
                Intent photointent = new Intent(Intent.ACTION_PICK, null);
                photointent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");//设置数据类型和类型
                photointent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);//将选取的照片保存在指定URI
                startActivityForResult(photointent, 2);//启动相册
                mPhotoSelectDialog.dismiss();

            }
        });
        cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoSelectDialog.dismiss();
            }
        });

        Window window = mPhotoSelectDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Bottom gravity with x 0 places the dialog along the bottom edge of the screen.
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        mPhotoSelectDialog.onWindowAttributesChanged(wl);
        mPhotoSelectDialog.setContentView(root);
        mPhotoSelectDialog.setCanceledOnTouchOutside(true);
        // The dialog is not shown once the activity is finishing, so no window is attached to an
        // activity that is going away.
        if (!this.isFinishing()) {
            mPhotoSelectDialog.show();
        }
    }

    public void modifyMemberIcon(String path) {
        // Uploads the saved file as this member's avatar. file is set only when something exists
        // at path; otherwise null is passed on.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/avatar");
        params.put("userid", mUserid);
        File file = null;
        if (new File(path).exists()) {
            path = new File(path).getAbsolutePath();
            file = new File(path);
        }
        GlobalParam.gHttpMethod.modifyMemberAvatar(file, mContext, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... response) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "修改头像成功");
            }

            @Override
            public void onError(int status, String response) {
                mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "修改头像失败");
            }

            @Override
            public void onWrong(int status, String response) {
                mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "修改头像失败");
            }
        });
    }


    private void modifyAdministratorAvatar(String path) {
        // Used when the current role is 1. It records the absolute path under the "headuri"
        // preference (null when the file is missing) and uploads the file as the "image" part with
        // type image/jpeg.
        String headUri = null;
        File file = null;
        if (new File(path).exists()) {
            headUri = new File(path).getAbsolutePath();
            file = new File(headUri);
        }
        //更改头像
        SPUtil.getInstance(this).put("headuri", headUri);
        RequestParams params = new RequestParams();
        // A FileNotFoundException is only printed, and the upload request is still sent.
        try {
            params.put("image", file, "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        GlobalParam.gHttpMethod.submitHeadImage(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... response) {
                mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "修改头像成功");
            }

            @Override
            public void onError(int status, String response) {
                mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "修改头像失败");
            }

            @Override
            public void onWrong(int status, String response) {
                mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "修改头像失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("tag", "requestCode:" + requestCode + "resultCode:" + resultCode);
        // Request codes: 1 is the camera capture, 2 the gallery pick, 3 the finished crop; the
        // first two both lead to a crop.
        if (requestCode == 1) {//如果是拍照
            if (resultCode == RESULT_OK) {
                // The camera wrote its photo to mPhotoUri, so that Uri is cropped. The result
                // Intent is not read here.
                startPhotoZoomTX(mPhotoUri, false);
            }
        } else if (requestCode == 2) {//从相册选取
            if (resultCode == RESULT_OK) {
                // A gallery pick delivers the chosen image's Uri in the result data.
                startPhotoZoomTX(data.getData(), true);
            }
        } else if (requestCode == 3) {//取得裁剪后的图片
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                try {
                    //取得此图片
                    Bundle bundle = data.getExtras();
                    //通过this.mUritempFile为路径找到此图片，转为Bitmap
                    if (data.getData() != null || bundle == null) {
                        bitmap = BitmapFactory.decodeFile(mUritempFile.getPath());
                    } else {
                        bitmap = bundle.getParcelable("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {//保存图片
                    // The bitmap is written as a JPEG at quality 100 over member_head.jpg in the
                    // member's folder, creating the folder and file when missing.
                    String path = mAvatarPath + mUserid + "/";
                    File file = new File(path + "member_head.jpg");
                    try {
                        File dir = new File(mAvatarPath + mUserid + "/");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {

                        Log.d("tag", "" + e);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The upload runs in finally, after any write failure as well. Roles other
                        // than 1 use the member-avatar API, and role 1 uses the administrator
                        // avatar upload.
                        try {
                            if (GlobalParam.mCurUserRole != 1) {
                                modifyMemberIcon(path + "member_head.jpg");
                            } else {
                                modifyAdministratorAvatar(path + "member_head.jpg");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no bitmap, the default user image is shown in the header, and nothing
                    // is saved or uploaded.
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_user_img);
                }
                civ_user_portrait.setImageBitmap(bitmap);
            }
        }

        // super runs last, after every request code has been handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoomTX(Uri uri, boolean isPhoto) {
        // Starts the system crop action on the given image, with request code 3 handled in
        // onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        // aspectX and aspectY of 1 force a square selection, which is scaled to the 180 by 180
        // output size below.
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        // Asks for the cropped bitmap in the result extras and also names a file output, so
        // onActivityResult can use either form.
        intent.putExtra("return-data", true);
        //设置裁剪之后的路径
        mUritempFile = Uri.parse("file://" + mAvatarPath + mUserid + "/" + "member_head.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Grants the crop activity read access to the input Uri, which is a FileProvider content
        // Uri for camera photos on API 24 and above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3);
    }

    protected void requestCameraPermissions(View view) {
        // On the first ever request, the stored flag starts as true and is cleared, and the
        // permission is requested directly.
        if ((boolean) SPUtil.getInstance(this).get("firstRequestCamera", true)) {
            SPUtil.getInstance(this).put("firstRequestCamera", false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);
        } else {
            // Later, when the platform says a rationale should be shown, the request is simply
            // repeated.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MemberDetailActivity_back.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(MemberDetailActivity_back.this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);
            } else {
                // Otherwise the prompt would not appear again, so a dialog offers to open this
                // app's system settings page, where the user can grant the camera.
                mCustomDialogBuilder = new CustomDialog.Builder(this);
                mCustomDialogBuilder.setTitle(R.string.title_hint).setMessage(R.string.hint_alert_camera_permission).setCancelable(true)
                        .setRightButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setLeftButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });

                CustomDialog dialog = mCustomDialogBuilder.create();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the first grant result is checked: WRITE_EXTERNAL_STORAGE for the storage request,
        // CAMERA for the camera request.
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // On a storage grant, the avatar flow resumes from the role and server check.
                    getMemberIconRequest();
                } else {
                    ydShowToast(2, "未授权，无法正常使用，请到我的-权限管理中设置");
                }

                break;
            case REQUESTCODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户允许拍照
                    // Launches the camera with the mPhotoUri chosen in setImage before the
                    // permission was requested, then dismisses the picker dialog again.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//设置Action为拍照
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);//将拍取的照片保存到指定URI
                    startActivityForResult(cameraIntent, 1);//启动拍照
                    mPhotoSelectDialog.dismiss();

                } else {//权限拒绝

                    ydShowToast(2, "未授权，无法正常使用，请到我的-权限管理中设置");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Android 7.0+ 用FileProvider生成文件Uri，避免 file:// 暴露到应用外
     */
    public static Uri getUriForFile(Context context, File file) {
        // Both arguments are required, and a null one throws immediately.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.lockin.valtetro.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void showNoMatchLockDialog() {
        // Shown when the lock is not paired with the current user's phone. OK returns RESULT_OK to
        // the caller and closes this screen.
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("您未进行门锁配置，请先配置后再尝试添加");
        dialogUtils.setCancelBtnText("取消");//设置取消按钮的文字
        dialogUtils.setOkBtnText("前去配置");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                setResult(RESULT_OK);
                finish();
            }
        });
        dialogUtils.show();
    }

    private void showAddStressFpNeedGatewayDialog() {
        // Shown before adding a stress fingerprint when the parent is empty or GOD. OK still
        // proceeds to addDangerFp.
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("胁迫指纹使用需网关支持，当前未绑定网关或网关离线，是否继续添加？");
        dialogUtils.setOkBtnText(getString(R.string.ok));
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                addDangerFp();
            }
        });
        dialogUtils.show();
    }

    /**
     * 初始密码弹出修改窗口，其他密码进入删除
     *
     * @param pwdid
     */
    private void showModifyOrDeletePwdWind(final int pwdid, final String pwd_name) {
        final BottomPopupWnd popupWnd = new BottomPopupWnd(this);
        // Id 999 is the initial password, which offers only a modify action. Any other id goes to
        // deletePwd, which shows its own choice of deletion methods.
        if (pwdid == 999) {
            popupWnd.showWnd("", "修改初始密码", "", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    modifyAdministratorPwd(pwdid, pwd_name);
                    popupWnd.closeWnd();
                }

                @Override
                public void onSecondActionClicked() {

                }

                @Override
                public void onCancelClicked() {

                }
            });
        } else {
            deletePwd(pwdid, pwd_name);
        }
    }

    //修改初始密码
    private void modifyAdministratorPwd(int pwdid, String pwdNickName) {
        // Opens the initial-password modify screen with the lock, password id and name, parent and
        // member.
        Intent intent = new Intent(this, ModifyAdministratorPwdActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("pwdid", pwdid);
        intent.putExtra("parent", mParent);

        intent.putExtra("user_id", mUserid);
        intent.putExtra("user_name", mUserName);
        intent.putExtra("pwd_name", pwdNickName);
        startActivity(intent);
    }


    //删除密码
    private void deletePwd(final int pwdId, final String pwd_name) {

        final BottomPopupWnd bottomPopupWnd = new BottomPopupWnd(this);
        // A GOD parent offers only deletion over Bluetooth. Any other parent offers deletion
        // through the gateway as the main action and Bluetooth as the second action.
        if ("GOD".equalsIgnoreCase(mParent)) {
            bottomPopupWnd.showWnd("您当前是无网关状态，需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？", "通过蓝牙删除", "", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    deletePwdByBle(pwdId);
                }

                @Override
                public void onSecondActionClicked() {

                }

                @Override
                public void onCancelClicked() {

                }
            });

        } else {
            bottomPopupWnd.showWnd("如果您选择“通过蓝牙删除”请打开蓝牙，并站在门前", "使用网关删除", "通过蓝牙删除", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    //删除密码
                    deletePwdGateway(pwdId, pwd_name);
                }

                @Override
                public void onSecondActionClicked() {
                    deletePwdByBle(pwdId);
                }

                @Override
                public void onCancelClicked() {

                }
            });
        }

    }

    private void deletePwdByBle(int pwdId) {
        // Deletes the password directly over BLE with the current user's phone. Success posts a
        // one-shot credential refresh.
        ProgressUtils.showProgress2(MemberDetailActivity_back.this);
        mYDBleManager.deletePwd(this, mUuid, GlobalParam.mUserInfo.getPhone(), pwdId,
                new YDBleCallback.OperatePwdCallback() {

                    @Override
                    public void onError(int stage, String error) {
                        ProgressUtils.cancel();
                        mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "删除密码失败，请重试");
                    }

                    @Override
                    public void onProgress(int stage, String content) {
                    }

                    @Override
                    public void onSuccess(Object... data) {
                        mUIhHandler.sendEmptyMessage(UI_MSG_NO_CENTER_DELETE_PWD);
                        ProgressUtils.cancel();
                        mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "删除密码成功");
                    }

                    @Override
                    public void onStage(int stage, Object... data) {
                        // Stage 6001 is treated as a failure, with the same toast as onError;
                        // other stages are ignored.
                        if (stage == 6001) {
                            ProgressUtils.cancel();
                            mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style_red, -1, "删除密码失败，请重试");
                        }
                    }
                });
    }

    //通过网关删除
    public void deletePwdGateway(int pwdId, final String pwd_name) {
        // Sends the delete request through the gateway API with the lock, member and password id.
        // The row's countdown is driven by a time stored under "delete_pwd_refresh_time" plus the
        // password name.
        HashMap param = HttpManager.getGeneralParamMap(this, "/api/lock/v1/pwd/operations/delete");
        param.put("uuid", mUuid);
        param.put("userid", "" + mUserid);
        param.put("passwordid", "" + pwdId);

        RequestParams params = new RequestParams(param);
        mHttpMethod4C.deletePwd(this, params, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... response) {
                mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "密码删除中");
                // Stores the current time in seconds, which getChildView subtracts from the clock
                // to show a 120-second countdown. Example: stored 1000, now 1030, shows "删除中 90s".
                com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).put("delete_pwd_refresh_time" + pwd_name, System.currentTimeMillis() / 1000);
            }

            @Override
            public void onError(int status, String error) {
                // The error message "删除成功" is treated as success, and status 5037 as an accepted
                // request; both store the countdown start. Any other error only shows "密码删除中" and
                // stores nothing.
                if (error.equals("删除成功")) {
                    mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "删除密码成功");
                    com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).put("delete_pwd_refresh_time" + pwd_name, System.currentTimeMillis() / 1000);
                } else if (status == 5037) {

                    mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "删除密码请求成功");
                    com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).put("delete_pwd_refresh_time" + pwd_name, System.currentTimeMillis() / 1000);

                } else {
                    mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "密码删除中");
                }
            }

            @Override
            public void onWrong(String error) {
                // onWrong reacts only to the "删除成功" message and is silent otherwise.
                if (error.equals("删除成功")) {
                    mToastCommon.ToastShow(MemberDetailActivity_back.this, R.drawable.toast_style, -1, "删除密码成功");
                    com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).put("delete_pwd_refresh_time" + pwd_name, System.currentTimeMillis() / 1000);
                }
            }
        });
    }


    /**
     * Caches a child row's views in its tag, so recycled rows skip findViewById.
     */
    private class ChildHolder {
        ImageView moreArrow;
        net.qiujuer.genius.ui.widget.TextView title;
        net.qiujuer.genius.ui.widget.TextView desc;

        public View child_divider_line;
    }

    /**
     * Caches a group row's views. Each branch of getGroupView sets the visibility of the views it
     * uses, because rows are recycled across positions.
     */
    private class GroupHolder {
        net.qiujuer.genius.ui.widget.TextView mainTitle;
        net.qiujuer.genius.ui.widget.TextView subtitle;

        net.qiujuer.genius.ui.widget.TextView moreArrow;
        ImageView iv_more_arrow;
        View line;

        ToggleButton toggleButton;

        View group_divider_line;

        RelativeLayout rl_member_detail_group_item_add;

        net.qiujuer.genius.ui.widget.TextView tv_delete_member;
    }

    /**
     * Draws the groups from mGroupList and the children from the three credential lists, branching
     * on the F3 model check, mIsShowIntelligentKey and the hard-coded positions.
     */
    public class ListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Only credential groups have children: on F3 models fingerprints (0), passwords (1)
            // and keys (2, when shown); otherwise passwords (0). Every other group reports 0.
            if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel)) {
                if (groupPosition == 0) {
                    return mFpList.size();
                } else if (groupPosition == 1) {
                    return mPwdList.size();
                } else if (groupPosition == 2 && mIsShowIntelligentKey) { //是否显示纽扣蓝牙钥匙
                    return mIntelligentKeyList.size();
                }
            } else {
                if (groupPosition == 0) {
                    return mPwdList.size();
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child data is never looked up through getChild; getChildView and the click listener
            // index the lists by position.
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupHolder groupHoler;
            if (convertView == null) {
                convertView = View.inflate(MemberDetailActivity_back.this, R.layout.member_detail_group_item, null);
                groupHoler = new GroupHolder();
                groupHoler.mainTitle = (net.qiujuer.genius.ui.widget.TextView) convertView.findViewById(R.id.tv_main_title);
                groupHoler.subtitle = (net.qiujuer.genius.ui.widget.TextView) convertView.findViewById(R.id.tv_subtitle);

                groupHoler.iv_more_arrow = (ImageView) convertView.findViewById(R.id.iv_more_arrow);
                groupHoler.moreArrow = (net.qiujuer.genius.ui.widget.TextView) convertView.findViewById(R.id.tv_more_arrow);
                groupHoler.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_app_unlock);
                groupHoler.line = convertView.findViewById(R.id.divider_line);
                groupHoler.group_divider_line = convertView.findViewById(R.id.group_divider_line);
                groupHoler.rl_member_detail_group_item_add = (RelativeLayout) convertView.findViewById(R.id.rl_member_detail_group_item_add);
                groupHoler.tv_delete_member = (net.qiujuer.genius.ui.widget.TextView) convertView.findViewById(R.id.tv_delete_member);
                convertView.setTag(groupHoler);

            } else {
                groupHoler = (GroupHolder) convertView.getTag();
            }
            groupHoler.mainTitle.setText(mGroupList.get(groupPosition).mainTitle);
            // Hidden first, so a recycled view that last showed the delete row does not keep
            // showing it.
            groupHoler.tv_delete_member.setVisibility(View.GONE);
            if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel)) {
                // F3 with keys: 0 fingerprints, 1 passwords, 2 keys, 3 notification, 4 delete
                // member.
                if (mIsShowIntelligentKey) {
                    if (groupPosition == 0) { //指纹
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.GONE);
                        groupHoler.moreArrow.setVisibility(View.VISIBLE);
                        // The divider under the header is shown only when the group has children
                        // below it.
                        if (mFpList.size() != 0) {
                            groupHoler.line.setVisibility(View.VISIBLE);
                        } else {
                            groupHoler.line.setVisibility(View.GONE);
                        }
                        // Adding a fingerprint always requires a paired lock; after that
                        // getFpTotal checks capacity before opening the add screen.
                        groupHoler.rl_member_detail_group_item_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //添加指纹
                                if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                                    showNoMatchLockDialog();
                                    return;
                                } else {
                                    getFpTotal();
                                }
                            }
                        });
                    } else if (groupPosition == 1) { //密码
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.VISIBLE);
                        groupHoler.moreArrow.setVisibility(View.VISIBLE);
                        if (mPwdList.size() != 0) {
                            groupHoler.line.setVisibility(View.VISIBLE);
                        } else {
                            groupHoler.line.setVisibility(View.GONE);
                        }

                        groupHoler.rl_member_detail_group_item_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //添加密码
                                if ("GOD".equalsIgnoreCase(mParent)
                                        && !mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                                    showNoMatchLockDialog();
                                    return;
                                } else {
                                    getPwdTotal();
                                }
                            }
                        });
                    } else if (groupPosition == 2) {//纽扣蓝牙钥匙
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.VISIBLE);
                        groupHoler.moreArrow.setVisibility(View.VISIBLE);
                        groupHoler.rl_member_detail_group_item_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Keys follow the password rule: a pairing check for a GOD parent,
                                // then getIntelligentKeyTotal checks capacity.
                                if ("GOD".equalsIgnoreCase(mParent)
                                        && !mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                                    showNoMatchLockDialog();
                                    return;
                                } else {
                                    getIntelligentKeyTotal();
                                }
                            }
                        });
                        if (mIntelligentKeyList.size() != 0) {
                            groupHoler.line.setVisibility(View.VISIBLE);
                        } else {
                            groupHoler.line.setVisibility(View.GONE);
                        }
                    } else if (groupPosition == 3) { //开门通知
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.moreArrow.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.VISIBLE);
                        groupHoler.group_divider_line.setVisibility(View.VISIBLE);
                        groupHoler.iv_more_arrow.setVisibility(View.GONE);
                        // The divider is shown only when a delete-member row follows, which
                        // initListView adds for roles other than 1.
                        if (GlobalParam.mCurUserRole != 1) {
                            groupHoler.line.setVisibility(View.VISIBLE);
                        } else {
                            groupHoler.line.setVisibility(View.GONE);
                        }
                        if (mMemberInfo != null) {
                            // The toggle works only for a non-empty parent that is not GOD. For
                            // other parents it is forced off and made unclickable.
                            if (!TextUtils.isEmpty(mParent) && !TextUtils.equals(mParent, "GOD")) {
                                if (mMemberInfo.getSettings().getNotify() == null) {
                                    groupHoler.toggleButton.setToggleOff();
                                } else {
                                    // Only is_on 1 shows as on. The local copy is set to 0 when
                                    // switched off, while setNotifyStatus sends 2, and both values
                                    // render as off.
                                    if (mMemberInfo.getSettings().getNotify().getIs_on() == 1) {
                                        groupHoler.toggleButton.setToggleOn();
                                    } else {
                                        groupHoler.toggleButton.setToggleOff();
                                    }
                                }
                                // The listener is set again on every bind, so a recycled view
                                // always writes to the current mMemberInfo.
                                groupHoler.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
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
                            } else {
                                groupHoler.toggleButton.setToggleOff();
                                groupHoler.toggleButton.setClickable(false);
                            }
                        } else {
                            // Before mMemberInfo loads, the toggle shows off without a listener
                            // being attached.
                            groupHoler.toggleButton.setToggleOff();
                        }
                    } else if (groupPosition == 4) {
                        // The delete row clears the main title and shows the group's text in
                        // tv_delete_member instead, hiding the subtitle, toggle, line and arrows.
                        groupHoler.mainTitle.setText("");
                        groupHoler.tv_delete_member.setText(mGroupList.get(groupPosition).mainTitle);
                        groupHoler.tv_delete_member.setVisibility(View.VISIBLE);
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.line.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.VISIBLE);
                        groupHoler.moreArrow.setVisibility(View.GONE);
                        groupHoler.iv_more_arrow.setVisibility(View.GONE);
                    } else if (groupPosition == 6) {
                        groupHoler.subtitle.setText(mGroupList.get(groupPosition).subTitle);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.line.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.GONE);
                        groupHoler.moreArrow.setVisibility(View.GONE);
                    }


                } else {
                    // F3 without keys: 0 fingerprints, 1 passwords, 2 notification, 3 delete
                    // member, so the branches below differ from those above only in position.
                    if (groupPosition == 0) { //指纹
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.GONE);
                        groupHoler.moreArrow.setVisibility(View.VISIBLE);
                        if (mFpList.size() != 0) {
                            groupHoler.line.setVisibility(View.VISIBLE);
                        } else {
                            groupHoler.line.setVisibility(View.GONE);
                        }
                        groupHoler.rl_member_detail_group_item_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //添加指纹
                                if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                                    showNoMatchLockDialog();
                                    return;
                                } else {
                                    getFpTotal();
                                }
                            }
                        });
                    } else if (groupPosition == 1) { //密码
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.VISIBLE);
                        groupHoler.moreArrow.setVisibility(View.VISIBLE);
                        if (mPwdList.size() != 0) {
                            groupHoler.line.setVisibility(View.VISIBLE);
                        } else {
                            groupHoler.line.setVisibility(View.GONE);
                        }

                        groupHoler.rl_member_detail_group_item_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //添加密码
                                if ("GOD".equalsIgnoreCase(mParent)
                                        && !mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                                    showNoMatchLockDialog();
                                    return;
                                } else {
                                    getPwdTotal();
                                }
                            }
                        });
                    } else if (groupPosition == 2) {
                        // Notification at position 2: the same toggle rules as with keys, one
                        // position earlier.
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.iv_more_arrow.setVisibility(View.GONE);
                        groupHoler.moreArrow.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.VISIBLE);
                        groupHoler.group_divider_line.setVisibility(View.VISIBLE);
                        if (GlobalParam.mCurUserRole != 1) {
                            groupHoler.line.setVisibility(View.VISIBLE);
                        } else {
                            groupHoler.line.setVisibility(View.GONE);
                        }
                        if (mMemberInfo != null) {
                            if (!TextUtils.isEmpty(mParent) && !TextUtils.equals(mParent, "GOD")) {
                                if (mMemberInfo.getSettings().getNotify() == null) {
                                    groupHoler.toggleButton.setToggleOff();
                                } else {
                                    if (mMemberInfo.getSettings().getNotify().getIs_on() == 1) {
                                        groupHoler.toggleButton.setToggleOn();
                                    } else {
                                        groupHoler.toggleButton.setToggleOff();
                                    }
                                }
                                groupHoler.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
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
                            } else {
                                groupHoler.toggleButton.setToggleOff();
                                groupHoler.toggleButton.setClickable(false);
                            }
                        } else {
                            groupHoler.toggleButton.setToggleOff();
                        }
                    } else if (groupPosition == 3) {
                        // The delete row at position 3 when no key group exists.
                        groupHoler.mainTitle.setText("");
                        groupHoler.tv_delete_member.setText(mGroupList.get(groupPosition).mainTitle);
                        groupHoler.tv_delete_member.setVisibility(View.VISIBLE);
                        groupHoler.subtitle.setVisibility(View.GONE);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.line.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.VISIBLE);
                        groupHoler.moreArrow.setVisibility(View.GONE);
                        groupHoler.iv_more_arrow.setVisibility(View.GONE);
                    } else if (groupPosition == 5) {
                        groupHoler.subtitle.setText(mGroupList.get(groupPosition).subTitle);
                        groupHoler.toggleButton.setVisibility(View.GONE);
                        groupHoler.line.setVisibility(View.GONE);
                        groupHoler.group_divider_line.setVisibility(View.GONE);
                        groupHoler.moreArrow.setVisibility(View.GONE);
                        groupHoler.iv_more_arrow.setVisibility(View.GONE);
                    }
                }
            } else {
                // Models outside F3: 0 passwords, 1 notification, 2 delete member.
                if (groupPosition == 0) { //密码
                    groupHoler.subtitle.setVisibility(View.GONE);
                    groupHoler.toggleButton.setVisibility(View.GONE);
                    groupHoler.group_divider_line.setVisibility(View.GONE);
                    groupHoler.moreArrow.setVisibility(View.VISIBLE);
                    if (mPwdList.size() != 0) {
                        groupHoler.line.setVisibility(View.VISIBLE);
                    } else {
                        groupHoler.line.setVisibility(View.GONE);
                    }

                    groupHoler.rl_member_detail_group_item_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //添加密码
                            if ("GOD".equalsIgnoreCase(mParent)
                                    && !mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                                showNoMatchLockDialog();
                                return;
                            } else {
                                getPwdTotal();
                            }
                        }
                    });
                } else if (groupPosition == 1) {
                    groupHoler.subtitle.setVisibility(View.GONE);
                    groupHoler.iv_more_arrow.setVisibility(View.GONE);
                    groupHoler.moreArrow.setVisibility(View.GONE);
                    groupHoler.toggleButton.setVisibility(View.VISIBLE);
                    groupHoler.group_divider_line.setVisibility(View.VISIBLE);
                    if (GlobalParam.mCurUserRole != 1) {
                        groupHoler.line.setVisibility(View.VISIBLE);
                    } else {
                        groupHoler.line.setVisibility(View.GONE);
                    }
                    if (mMemberInfo != null) {
                        if (!TextUtils.isEmpty(mParent) && !TextUtils.equals(mParent, "GOD")) {
                            if (mMemberInfo.getSettings().getNotify() == null) {
                                groupHoler.toggleButton.setToggleOff();
                            } else {
                                if (mMemberInfo.getSettings().getNotify().getIs_on() == 1) {
                                    groupHoler.toggleButton.setToggleOn();
                                } else {
                                    groupHoler.toggleButton.setToggleOff();
                                }
                            }
                            groupHoler.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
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
                        } else {
                            groupHoler.toggleButton.setToggleOff();
                            groupHoler.toggleButton.setClickable(false);
                        }
                    } else {
                        groupHoler.toggleButton.setToggleOff();
                    }
                } else if (groupPosition == 2) {
                    // The delete row for models outside F3; unlike the F3 rows, it leaves the text
                    // arrow visible and hides the group divider.
                    groupHoler.mainTitle.setText("");
                    groupHoler.tv_delete_member.setText(mGroupList.get(groupPosition).mainTitle);
                    groupHoler.tv_delete_member.setVisibility(View.VISIBLE);
                    groupHoler.subtitle.setVisibility(View.GONE);
                    groupHoler.toggleButton.setVisibility(View.GONE);
                    groupHoler.line.setVisibility(View.GONE);
                    groupHoler.group_divider_line.setVisibility(View.GONE);
                    groupHoler.moreArrow.setVisibility(View.VISIBLE);
                } else if (groupPosition == 4) {
                    groupHoler.subtitle.setText(mGroupList.get(groupPosition).subTitle);
                    groupHoler.toggleButton.setVisibility(View.GONE);
                    groupHoler.line.setVisibility(View.GONE);
                    groupHoler.group_divider_line.setVisibility(View.GONE);
                    groupHoler.moreArrow.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A fresh holder is built for new rows, and a recycled row's holder is taken from its
            // tag instead.
            ChildHolder childHoler = new ChildHolder();
            View childLayout;
            if (convertView == null) {
                childLayout = View.inflate(MemberDetailActivity_back.this, R.layout.member_detail_child_item, null);
                childHoler.title = (net.qiujuer.genius.ui.widget.TextView) childLayout.findViewById(R.id.tv_title);
                childHoler.desc = (net.qiujuer.genius.ui.widget.TextView) childLayout.findViewById(R.id.tv_desc);
                childHoler.moreArrow = (ImageView) childLayout.findViewById(R.id.iv_right_arrow);
                childHoler.child_divider_line = childLayout.findViewById(R.id.child_divider_line);
                childLayout.setTag(childHoler);
            } else {
                childLayout = convertView;
                childHoler = (ChildHolder) convertView.getTag();
            }
            if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel)) {
                if (groupPosition == 0) { //指纹
                    childHoler.child_divider_line.setVisibility(View.VISIBLE);
                    // The last child hides its divider, so the group ends without a trailing line.
                    if ((mFpList.size() - 1) == childPosition) {
                        childHoler.child_divider_line.setVisibility(View.GONE);
                    }
                    FpKeyInfo data = mFpList.get(childPosition);
                    MyLogger.ddLog(TAG).i("gson " + new Gson().toJson(data));
                    // Stress fingerprints show their full name with the "(胁迫指纹)" suffix; other
                    // names are shortened like nicknames once longer than 8 characters.
                    if (data.getIs_danger() == 1) {
                        childHoler.title.setText(data.getName() + "(胁迫指纹)");
                    } else {

                        String nickName = data.getName();
                        if (nickName.length() > 8) {
                            nickName = nickName.substring(0, 3)
                                    + "..." + nickName.substring(nickName.length() - 3, nickName.length());
                        }

                        childHoler.title.setText(nickName);
                    }
                    // Cleared first, so a recycled row shows no stale status when the fingerprint
                    // has no pending operation.
                    childHoler.desc.setText("");
                    if (data.getOperation() == 1) {
                        if (data.getOperation_stage() == 1) {
                            // The countdown start is read under "delete_fp_refresh_time", plus the
                            // uuid from index 10 onward, plus the fingerprint id. When no time is
                            // stored, the default is now, so the text starts at 120 s. Example:
                            // stored 1700, now 1745, shows "添加中 75s".
                            long time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).get("delete_fp_refresh_time" + mUuid.substring(10) +
                                    mMemberInfo.getSettings().getPermission().getFp().getList().get(childPosition).getId(), System.currentTimeMillis() / 1000);
                            long l = System.currentTimeMillis() / 1000 - time;
                            int i = (int) (120 - l);
                            childHoler.desc.setText("添加中 " + i + "s");
                        } else if (data.getOperation_stage() == 2) {
                            childHoler.desc.setText("添加失败");
                        }
                    } else if (data.getOperation() == 2) {
                        if (data.getOperation_stage() == 1) {
                            long time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).get("delete_fp_refresh_time" + mUuid.substring(10) +
                                    mMemberInfo.getSettings().getPermission().getFp().getList().get(childPosition).getId(), System.currentTimeMillis() / 1000);
                            long l = System.currentTimeMillis() / 1000 - time;
                            int i = (int) (120 - l);
                            MyLogger.ddLog(TAG).i("删除中 " + i + "s");
                            // Once 120 s have passed, the text drops the number and shows only
                            // "删除中".
                            if (i > 0) {
                                childHoler.desc.setText("删除中 " + i + "s");
                            } else {
                                childHoler.desc.setText("删除中");
                            }
                        } else if (data.getOperation_stage() == 2) {
                            MyLogger.ddLog(TAG).i("删除失败");
                            childHoler.desc.setText("删除失败");
                        }
                    }
                } else if (groupPosition == 1) { //密码

                    childHoler.child_divider_line.setVisibility(View.VISIBLE);
                    // The password with id 999 is labelled "初始密码" instead of its name; other names
                    // are shortened past 8 characters.
                    if (mPwdList.get(childPosition).getId() != 999) {
                        String nickName = mPwdList.get(childPosition).getName();
                        if (nickName.length() > 8) {
                            nickName = nickName.substring(0, 3)
                                    + "..." + nickName.substring(nickName.length() - 3, nickName.length());
                        }
                        childHoler.title.setText(nickName);
                    } else {
                        childHoler.title.setText("初始密码");
                    }

                    if (childPosition == mPwdList.size() - 1) {
                        childHoler.child_divider_line.setVisibility(View.GONE);
                    }
                    final PwdKeyInfo data = mPwdList.get(childPosition);
                    if (data.getOperation() == 1) {
                        if (data.getOperation_stage() == 1) {
                            if (data.getId() == 999) {
                                // The initial password's countdown key is fixed, while the other
                                // passwords are keyed by their name.
                                long time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).get("add_pwd_refresh_time初始密码", System.currentTimeMillis() / 1000);
                                long l = System.currentTimeMillis() / 1000 - time;
                                int i = (int) (120 - l);
                                childHoler.desc.setText("修改中 " + i + "s");
                            } else {
                                long time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).get("add_pwd_refresh_time" +
                                        mMemberInfo.getSettings().getPermission().getPwd().getList().get(childPosition).getName(), System.currentTimeMillis() / 1000);
                                long l = System.currentTimeMillis() / 1000 - time;
                                int i = (int) (120 - l);
                                childHoler.desc.setText("添加中 " + i + "s");
                            }
                        } else if (data.getOperation_stage() == 2) {
                            if (data.getId() == 999) {
                                childHoler.desc.setText("修改失败");
                            } else {
                                childHoler.desc.setText("添加失败");
                            }
                        } else {
                            // A settled password shows days in use: the millisecond difference
                            // divided by 86,400,000, plus 1. Example: 36 hours gives 1 whole day,
                            // so "已使用2天".
                            long l = (System.currentTimeMillis() - data.getTime());
                            long day = l / (24 * 60 * 60 * 1000);
                            childHoler.desc.setText("已使用" + (day + 1) + "天");
                        }

                    } else if (data.getOperation() == 2) {
                        if (data.getOperation_stage() == 1) {
                            // Read under the same "delete_pwd_refresh_time" plus name key that
                            // deletePwdGateway writes, so the 120-second countdown starts from the
                            // gateway request.
                            long time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).get("delete_pwd_refresh_time" +
                                    mMemberInfo.getSettings().getPermission().getPwd().getList().get(childPosition).getName(), System.currentTimeMillis() / 1000);
                            long l = System.currentTimeMillis() / 1000 - time;
                            int i = (int) (120 - l);
                            if (i > 0) {
                                childHoler.desc.setText("删除中 " + i + "s");
                            } else {
                                childHoler.desc.setText("删除中");
                            }
                        } else if (data.getOperation_stage() == 2) {

                            childHoler.desc.setText("删除失败");
                        }
                    }
                } else if (mIsShowIntelligentKey && groupPosition == 2) {
                    //智能钥匙
                    childHoler.child_divider_line.setVisibility(View.VISIBLE);
                    // Key rows show only the key name, with an empty status and no divider after
                    // the last row.
                    if ((mIntelligentKeyList.size() - 1) == childPosition) {
                        childHoler.child_divider_line.setVisibility(View.GONE);
                    }
                    IntelligentKeyInfo data = mIntelligentKeyList.get(childPosition);
                    childHoler.title.setText(data.getName());
                    childHoler.desc.setText("");
                }
            } else {
                // Password rows for models outside F3 use the same naming, countdown and day-count
                // rules, without the initial-password case.
                if (groupPosition == 0) { //密码
                    String nickName = mPwdList.get(childPosition).getName();
                    if (nickName.length() > 8) {
                        nickName = nickName.substring(0, 3)
                                + "..." + nickName.substring(nickName.length() - 3, nickName.length());
                    }
                    childHoler.title.setText(nickName);
                    childHoler.child_divider_line.setVisibility(View.VISIBLE);
                    if (childPosition == mPwdList.size() - 1) {
                        childHoler.child_divider_line.setVisibility(View.GONE);
                    }
                    final PwdKeyInfo data = mPwdList.get(childPosition);
                    if (data.getOperation() == 1) {
                        if (data.getOperation_stage() == 1) {
                            long time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).get("add_pwd_refresh_time" +
                                    mMemberInfo.getSettings().getPermission().getPwd().getList().get(childPosition).getName(), System.currentTimeMillis() / 1000);
                            long l = System.currentTimeMillis() / 1000 - time;
                            int i = (int) (120 - l);
                            childHoler.desc.setText("添加中 " + i + "s");
                        } else if (data.getOperation_stage() == 2) {
                            childHoler.desc.setText("添加失败");
                        } else {
                            long l = (System.currentTimeMillis() - data.getTime());
                            long day = l / (24 * 60 * 60 * 1000);
                            childHoler.desc.setText("已使用" + (day + 1) + "天");
                        }
                    } else if (data.getOperation() == 2) {
                        if (data.getOperation_stage() == 1) {
                            long time = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(MemberDetailActivity_back.this).get("delete_pwd_refresh_time" +
                                    mMemberInfo.getSettings().getPermission().getPwd().getList().get(childPosition).getName(), System.currentTimeMillis() / 1000);
                            long l = System.currentTimeMillis() / 1000 - time;
                            int i = (int) (120 - l);
                            if (i > 0) {
                                childHoler.desc.setText("删除中 " + i + "s");
                            } else {
                                childHoler.desc.setText("删除中");
                            }
                        } else if (data.getOperation_stage() == 2) {
                            childHoler.desc.setText("删除失败");
                        }
                    }
                }
            }
            return childLayout;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the list to deliver taps to the
            // OnChildClickListener.
            return true;
        }
    }

    /**
     * Header data for one group: mainTitle is the header text, and subTitle is read only by the
     * subtitle branches of getGroupView.
     */
    private class GroupBean {
        public String mainTitle;
        public String subTitle;
        public boolean switch_status;
    }
}
