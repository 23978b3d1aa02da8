/*
 * Builds the account settings page: views are bound when the view is created, and every resume
 * fills in the user's name, phone and avatar from the global user info, then asks the server for
 * an event label and for the app's version status. The version check stores a type code plus
 * download URL, title and text in fields. The upgrade row reuses these fields later, and they
 * decide which upgrade dialog appears: with a cancel button and at most once per day of year for
 * type 1, a latest-version notice for type 2, and no cancel button for type 3. Taps that need a
 * permission not yet granted leave a pending call intent or an update flag behind.
 * onRequestPermissionsResult consumes them once the app's permission helper reports everything
 * granted. A chained member-then-family-record fetch fills two lists that are forwarded to the
 * record screen.
 */
package com.norbetro.valtetro.ui.fragment.account.child;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtetro.rnsdk.activity.ReactNativeActivity;
import com.valtetro.rnsdk.utils.PermissionHelper;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.FamilyRecordInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.WorkOrderInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.service.UpdateService;
import com.norbetro.valtetro.ui.activity.AboutActivity;
import com.norbetro.valtetro.ui.activity.AboutValtetroActivity;
import com.norbetro.valtetro.ui.activity.ContactActivity;
import com.norbetro.valtetro.ui.activity.FamilyRecordActivity;
import com.norbetro.valtetro.ui.activity.LegalIformationActivity;
import com.norbetro.valtetro.ui.activity.LinkageNewActivity;
import com.norbetro.valtetro.ui.activity.MainActivity;
import com.norbetro.valtetro.ui.activity.ServiceScoreActivity;
import com.norbetro.valtetro.ui.activity.SysPermissionActivity;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.SettingView;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Network callbacks can arrive after onDestroyView has unbound the views, which is why several
 * callbacks null-check a bound field before touching it.
 */
public class MySettingFragment extends SupportFragment {
    @BindView(R.id.iv_mysetting_userimage)
    CircleImageView mIvMysettingUserimage;
    @BindView(R.id.iv_mysetting_image)
    ImageView mIvMysettingimage;
    @BindView(R.id.tv_mysetting_equipments)
    TextView mTvMysettingEquipments;
    @BindView(R.id.tv_mysetting_persons)
    TextView mTvMysettingPersons;
    @BindView(R.id.tv_mysetting_pday)
    TextView mTvMysettingPday;
    @BindView(R.id.tv_mysetting_user)
    TextView mTvMysettingUser;
    @BindView(R.id.tv_mysetting_user_detail)
    TextView tvMysettingUserDetail;
    @BindView(R.id.sv_mysetting_about)
    SettingView mSvMysettingAbout;
    @BindView(R.id.sv_mysetting_linkage)
    SettingView mSvMysettingLinkage;
    @BindView(R.id.sv_mysetting_event)
    SettingView mSvMysettingEvent;
    @BindView(R.id.sv_mysetting_rn)
    SettingView mSvMysettingRn;
    @BindView(R.id.sv_mysetting_suggestion)
    SettingView mSvMysettingSuggestion;
    @BindView(R.id.sv_mysetting_report)
    SettingView mSvMysettingReport;
    @BindView(R.id.tv_mysetting_user_phone)
    TextView mTvMysettingUserPhone;
    @BindView(R.id.sv_mysetting_version_upgrade)
    SettingView sv_mysetting_version_upgrade;
    @BindView(R.id.sv_mysetting_help_phone)
    SettingView sv_mysetting_help_phone;
    @BindView(R.id.sv_mysetting_insurance)
    SettingView svMysettingInsurance;
    @BindView(R.id.rl_mysetting_user_detail)
    RelativeLayout mRlMysettingUserDetail;
    /**
     * Holds the view bindings made in onCreateView; it is released in onDestroyView, which resets
     * the bound fields.
     */
    Unbinder mUnbinder;
    @BindView(R.id.tv_marquee)
    TextView tvMarquee;
    @BindView(R.id.ll_service_score)
    LinearLayout ll_service_score;
    @BindView(R.id.et_access_token)
    EditText etAccessToken;
    /**
     * Largest day count computed so far by setProtectDays; it persists across calls and only
     * grows.
     */
    private int maxPd = 0;
    private ToastCommon mToastCommon;
    /**
     * Set by a cast in onCreate, so this fragment must be hosted by MainActivity or onCreate
     * throws ClassCastException.
     */
    private MainActivity mActivity;
    private DeviceInfoManager mDeviceInfoManager;
    private HttpMethods mMethod;
    private String mHeadUrl;
    private String mNickname;
    /**
     * Starts empty so the record screen receives an empty list before any fetch completes; the
     * fetch callback replaces the whole list with whatever the response carries.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    private List<FamilyRecordInfo> mRecordList = new ArrayList<>();
    /**
     * onPause cancels the shared progress indicator only when this is false and then sets it back
     * to true; onResume also resets it to true.
     */
    private boolean mIsEnterSuggestion = true;

    /**
     * A call intent parked while CALL_PHONE is missing; the permission result handler starts it
     * after a full grant and then clears it.
     */
    private Intent mPermissionIntent = null;
    /**
     * Type code from the last successful version check (1, 2 or 3 as handled below); it stays 0
     * until the first check succeeds.
     */
    private int mNeedUpdateApp;
    /**
     * The URL, title and content are set only when the version check returns a type other than 2.
     */
    private String mUpdateAppFileUrl;
    private String mUpdateAppTitle;
    private String mUpdateAppContent;
    /**
     * Set when an upgrade tap finds storage permissions missing, so that a later full grant starts
     * the update.
     */
    private Boolean mPermissionUpdata = false;
    /**
     * Serial number of the first unevaluated work order; it is passed to the service score screen.
     */
    private String mLockSN;


    /**
     * Creates the fragment with an empty arguments bundle; the fragment reads no arguments.
     */
    public static MySettingFragment newInstance() {
        //init data
        Bundle args = new Bundle();
        MySettingFragment fragment = new MySettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mToastCommon = ToastCommon.createToastConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mysetting_home, container, false);
        // Binding must happen before any bound field is used; onResume relies on these views being
        // set.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Fetches members with details, and only when that list is non-empty goes on to fetch family
     * records. With no members, mRecordList keeps its previous value.
     */
    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(getActivity(), HttpUrl.METHOD_GET_MEMBERS);
        // A fresh millisecond timestamp accompanies each request.
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(getActivity(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // The unchecked cast assumes the callback's first argument is a list of
                // MemberInfo.
                mMemberList = (List<MemberInfo>) args[0];
                if (mMemberList != null && mMemberList.size() > 0) {
                    getRecordList();
                }
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(getContext(), requestCode, errorMsg);
            }

            @Override
            public void onWrong(int requestCode, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(getContext(), requestCode, wrongMsg);
            }
        });
    }


    /**
     * Requests only the first page of family records: offset 0, at most 10 entries.
     */
    private void getRecordList() {
        RequestParams params = HttpManager.getGeneralParam(getActivity(), HttpUrl.METHOD_GET_FAMILY_RECORD);
        if (params == null)
            return;
        params.put("timestamp", System.currentTimeMillis());
        params.put("offset", 0);
        params.put("limit", 10);
        GlobalParam.gHttpMethod.getFamilyRecord(getActivity(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // The list is stored only; the screen is not updated here, and the report tap
                // reads it later.
                mRecordList = (List<FamilyRecordInfo>) args[0];
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(getContext(), requestCode, errorMsg);
            }

            @Override
            public void onWrong(int requestCode, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(getContext(), requestCode, wrongMsg);
            }
        });
    }


    /**
     * Runs on every return to the page, so the event label and version status are refetched each
     * time. initView runs before setUserNikeName, and both read the same global user info.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MySettingFragment");
        initView();
        setUserNikeName();
        setUserImage();
        mIsEnterSuggestion = true;
        // A type 3 result opens its dialog on every resume; type 1 is limited by
        // isShowUpdateAppDialog.
        getMobEventName();
        checkAppVersion();
    }

    /**
     * Asks for devices still awaiting a service evaluation and keeps only the first item's serial
     * number.
     */
    public void requestServiceScoreNeed() {
        RequestParams params = HttpManager.getGeneralParam(getActivity(), "/api/v1/device/unevaluated");
        if (params == null)
            return;
        GlobalParam.gHttpMethod.getDeviceUnevaluatedList(getActivity(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                List<WorkOrderInfo> list = (List<WorkOrderInfo>) args[0];
                if (list != null && list.size() > 0) {
                    mLockSN = list.get(0).getSn();
                    if (ll_service_score!=null&&mLockSN!=null&&!TextUtils.isEmpty(mLockSN)) {//如果有需要评价的，将该布局显示出来
                        ll_service_score.setVisibility(View.VISIBLE);
                    }
                    // A TextView's marquee scrolling runs only while the view is selected, when
                    // its layout uses marquee ellipsizing.
                    if (tvMarquee != null)
                        tvMarquee.setSelected(true);
                }
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(getActivity(), requestCode, errorMsg);
            }

            @Override
            public void onWrong(int requestCode, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(getActivity(), requestCode, wrongMsg);
            }
        });
    }

    /**
     * Unlike the callback above, this does no null checks, so it may only run while the views are
     * bound.
     */
    private void initMarquee() {
        ll_service_score.setVisibility(View.VISIBLE);
        tvMarquee.setFocusable(true);
        tvMarquee.requestFocus();
        tvMarquee.setText(getString(R.string.tv_marquee_service_score));
    }

    /**
     * Ends the analytics page timing that onResume started with the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MySettingFragment");
        if (!mIsEnterSuggestion) {
            ProgressUtils.cancel();
            mIsEnterSuggestion = true;
        }
    }

    /**
     * Updates no views; it only saves the nickname under "sp_nikename", and only when the nickname
     * is longer than 8 characters. A nickname equal to the phone number is saved as "我". Nicknames
     * of 8 characters or fewer leave any earlier saved value as it was.
     */
    private void initView() {
        String nwTempName = GlobalParam.mUserInfo.getNickname();

        if (!TextUtils.isEmpty(nwTempName) && nwTempName.length() > 8) {
                if (TextUtils.equals(nwTempName, GlobalParam.mUserInfo.getPhone())) {
                    nwTempName = "我";
                }
                SPUtil.getInstance(getActivity()).put("sp_nikename", nwTempName);
        }
    }

    /**
     * Fills two counters from two separate requests whose callbacks may finish in either order.
     */
    private void setMembersAndDevicesCount() {
        RequestParams params = HttpManager.getGeneralParam(getContext(), HttpUrl.METHOD_GET_PERSONS);
        if (params == null)
            return;
        mMethod.getDeviceNum(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                Log.d("tagDev", ((Integer) args[0]) + "");
                // The shown device count excludes center devices: for example a server total of 5
                // with 1 center shows "4".
                mTvMysettingEquipments.setText((((Integer) args[0]) - mDeviceInfoManager.getCenterCount()) + "");
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                Log.d("tag", errorMsg + "1");
            }

            @Override
            public void onWrong(int requestCode, String wrongMsg) {
                Log.d("tag", "onSuccess ");
            }
        });
        // Uses the same persons endpoint as above, with has_device=1, to count the persons shown
        // in the second counter.
        RequestParams params2 = HttpManager.getGeneralParam(getContext(), HttpUrl.METHOD_GET_PERSONS);
        params2.put("has_device", 1);
        HttpMethods.getPersonNum(params2, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                Log.d("tagPer", ((Integer) args[0]) + "");
                mTvMysettingPersons.setText(((Integer) args[0]) + "");
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                Log.d("tag", errorMsg + "1");
            }

            @Override
            public void onWrong(int requestCode, String wrongMsg) {
                Log.d("tag", "error2");
            }
        });
    }

    /**
     * Shows the longest protection period in days across all locks, counting each lock's start day
     * as day 1.
     */
    private void setProtectDays() {
        ArrayList<LockInfo> lockers = DeviceInfoManager.getInstance(getActivity()).getmLockers();

        if (lockers != null && lockers.size() > 0) {
            // Integer division rounds down before adding 1: a lock whose time lies 36 hours back
            // gives 129600000 / 86400000 = 1, then 1 + 1 = 2 days.
            for (int i = 0; i < lockers.size(); i++) {
                // 86400000 ms per day
                int day = (int) ((System.currentTimeMillis() - lockers.get(i).getTime()) / 86400000L + 1);
                if (maxPd <= day) {
                    maxPd = day;
                }
            }

        }
        // With no locks the text shows the kept maximum, which is 0 before any lock was ever
        // counted.
        mTvMysettingPday.setText(maxPd + "");
    }

    /**
     * Shortens nicknames longer than 8 characters. A nickname equal to the phone number becomes
     * "我". Any other becomes its first three and last three characters joined by "...", so
     * "abcdefghij" becomes "abc...hij". Names of 8 characters or fewer are shown unchanged.
     */
    private void setUserNikeName() {
        String nwTempName = GlobalParam.mUserInfo.getNickname();

        if (!TextUtils.isEmpty(nwTempName) && nwTempName.length() > 8) {
            if (TextUtils.equals(nwTempName, GlobalParam.mUserInfo.getPhone())) {
                nwTempName = "我";
            } else {
                nwTempName = nwTempName.substring(0, 3) + "..." + nwTempName.substring(nwTempName.length() - 3, nwTempName.length());
            }
        }

        mTvMysettingUser.setText(nwTempName);
        mTvMysettingUserPhone.setText(GlobalParam.mUserInfo.getPhone());
    }

    /**
     * A locally stored avatar path takes priority over the remote avatar URL; the local path is
     * turned into a file URI for the image loader.
     */
    private void setUserImage() {
        String headUri = (String) SPUtil.getInstance(getActivity()).get("headuri", "");
        String headUrl = GlobalParam.mUserInfo.getOriginal_avatar_url();
        if (!TextUtils.isEmpty(headUri)) {
            ImageLoader.getInstance().displayImage("file:///" + headUri, mIvMysettingUserimage);
        } else {
            ImageLoader.getInstance().displayImage(headUrl, mIvMysettingUserimage);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding resets the bound view fields, so later callbacks must check them before use.
        mUnbinder.unbind();
    }

    /**
     * The event, equipment, protection-day and person ids are bound here but have no case below,
     * so tapping them does nothing.
     */
    @OnClick({
            R.id.sv_mysetting_help_phone,
            R.id.iv_mysetting_image, R.id.iv_mysetting_userimage,
            R.id.tv_mysetting_user, R.id.tv_mysetting_user_phone,
            R.id.sv_mysetting_about, R.id.sv_mysetting_linkage, R.id.sv_mysetting_rn,
            R.id.sv_mysetting_suggestion, R.id.sv_mysetting_report, R.id.rl_mysetting_user_detail,
            R.id.sv_mysetting_version_upgrade, R.id.sv_mysetting_legal_information,R.id.sv_mysetting_sys_permission,R.id.sv_mysetting_insurance,
            R.id.sv_mysetting_event, R.id.tv_mysetting_equipments, R.id.tv_mysetting_pday, R.id.tv_mysetting_persons
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_mysetting_image:
            // Every part of the user header area opens the same user settings screen in the host
            // activity.
            case R.id.iv_mysetting_userimage:
            case R.id.rl_mysetting_user_detail:
            case R.id.tv_mysetting_user_phone:
            case R.id.tv_mysetting_user:
                mActivity.openUserSet();
                break;
            case R.id.sv_mysetting_about:
                startActivity(new Intent(getActivity(), AboutValtetroActivity.class));
                break;
            case R.id.sv_mysetting_help_phone:
                showCallDialog();
                break;
            case R.id.sv_mysetting_insurance:
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                // intent_type 2 selects the page AboutActivity shows; the current access token
                // travels with it.
                intent.putExtra("intent_type",2);
                intent.putExtra("access_token", GlobalParam.mUserInfo.getAccessToken());
                startActivity(intent);
                break;
            case R.id.sv_mysetting_legal_information:
                Intent intent1 = new Intent(getActivity(), LegalIformationActivity.class);
                intent1.putExtra("privacy_policy_type","01");
                startActivity(intent1);
                break;
            case R.id.sv_mysetting_linkage:
                startActivity(new Intent(getActivity(), LinkageNewActivity.class));
                break;
            case R.id.sv_mysetting_report:
                Intent memberIntent = new Intent(getActivity(), FamilyRecordActivity.class);
                // The lists are passed as fetched, or empty if no fetch has finished yet.
                memberIntent.putExtra("memberlist", (Serializable) mMemberList);
                memberIntent.putExtra("recordlist", (Serializable) mRecordList);
                startActivity(memberIntent);
                break;
            case R.id.sv_mysetting_rn:
                // This uses the SDK's permission helper, not the app's own. When the check fails
                // nothing is parked in mPermissionIntent, so a later grant does not open the
                // screen by itself.
                if (PermissionHelper.checkPermission(getActivity(), new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                })) {
                    startActivity(new Intent(getActivity(), ReactNativeActivity.class));
                }
                break;
            case R.id.sv_mysetting_suggestion:
                startActivity(new Intent(getActivity(), ContactActivity.class));
                break;
            case R.id.sv_mysetting_sys_permission:
                startActivity(new Intent(getActivity(), SysPermissionActivity.class));
                break;
            case R.id.sv_mysetting_version_upgrade:
                // Passes the type from the last check, so the dialog reflects the most recent
                // server answer.
                showVersionUpgradeDialog(mNeedUpdateApp);
                break;
        }
    }

    /**
     * mLockSN is null until requestServiceScoreNeed finds an unevaluated order, and the score
     * screen then receives a null "sn".
     */
    @OnClick({R.id.ll_service_score ,R.id.tv_marquee})
    public void onViewClicked() {
        Intent intent = new Intent(getContext() ,ServiceScoreActivity.class);
        intent.putExtra("sn", mLockSN);
        startActivity(intent);
    }

    /**
     * Shows the server's event label on its setting row, with the hot marker only when the label
     * is non-empty.
     */
    private void getMobEventName() {
        RequestParams params = HttpManager.getGeneralParam(getActivity(), "/api/v1/mob_event");
        if (params == null)
            return;
        GlobalParam.gHttpMethod.getMobEvent(getActivity(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // Returns early when the view has already been unbound, because the response can
                // arrive after onDestroyView.
                if (mSvMysettingEvent == null) return;
                String mobEventName = (String) args[0];
                if (TextUtils.isEmpty(mobEventName)) {
                    mSvMysettingEvent.updateView("");
                    mSvMysettingEvent.showHotPicture(false);
                } else {
                    mSvMysettingEvent.updateView(mobEventName);
                    mSvMysettingEvent.showHotPicture(true);
                }
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(getContext(), requestCode, errorMsg);
            }

            @Override
            public void onWrong(int requestCode, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(getContext(), requestCode, wrongMsg);
            }
        });
    }


    /**
     * Handles results for the app's own permission helper, which the call and upgrade flows use.
     * After a full grant it replays the parked call first and then the pending update. After a
     * denial it shows a toast and closes the upgrade dialog. The parked intent and flag are
     * cleared only on success, so they survive a denial and run after any later full grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.norbetro.valtetro.utils.PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                new com.norbetro.valtetro.utils.PermissionHelper.OnPermissionHandleOverListener() {
                    @Override
                    public void onHandleOver(boolean isOkExactly, Map<String, Integer> summary) {
                        if (isOkExactly) {
                            // A non-null intent here was parked by the call dialog because
                            // CALL_PHONE was missing at tap time.
                            if (mPermissionIntent != null) {
                                startActivity(mPermissionIntent);
                                mPermissionIntent = null;

                            }
                            if (mPermissionUpdata) {
                                updateVersion();
                                mPermissionUpdata = false;

                            }
                        } else {
                            ((MainActivity) getActivity()).ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                            // Dismissing here keeps a type 3 dialog, which has no cancel button,
                            // from staying on screen after storage access was refused.
                            if (mVersionUpgradeDialog != null) {
                                mVersionUpgradeDialog.disMiss();
                            }
                        }
                    }
                });
    }


    /**
     * On confirm it calls directly if CALL_PHONE is granted. Otherwise it parks an identical call
     * intent for the permission result handler.
     */
    private void showCallDialog() {
        final DialogUtils dialog = new DialogUtils(getActivity());
        dialog.setTitle("提示");
        dialog.setContent("确定要拨打 " + getResources().getString(R.string.client_service_phone) + " 吗");
        dialog.setCancelBtnText("取消");
        dialog.setOkBtnText("确定");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                if (com.norbetro.valtetro.utils.PermissionHelper.checkPermission(getActivity(), new String[]{
                        Manifest.permission.CALL_PHONE
                })) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + getResources().getString(R.string.client_service_phone));
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    mPermissionIntent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + getResources().getString(R.string.client_service_phone));
                    mPermissionIntent.setData(data);
                }
            }
        });
        dialog.show();
    }

    /**
     * Kept so the permission handler can dismiss it and so a second dialog is not opened while one
     * is showing.
     */
    private DialogUtils mVersionUpgradeDialog;

    /**
     * 软件升级
     */
    private void showVersionUpgradeDialog(int type) {
        // Returns early when a dialog is already showing or there is no activity. Otherwise any
        // existing dialog reference is replaced by a new one.
        if ((mVersionUpgradeDialog != null && mVersionUpgradeDialog.isShowing()) || getActivity() == null) {
            return;
        }
        mVersionUpgradeDialog = new DialogUtils(getActivity());
        // Type 2 offers only an OK button; its empty listener adds no action of its own.
        if (type == 2) {
            mVersionUpgradeDialog.setTitle("已经是最新版本了");
            mVersionUpgradeDialog.setTitleTextSize(16);
            mVersionUpgradeDialog.setOkBtnText("确定");
            mVersionUpgradeDialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                }
            });
        } else if (type == 1) {
            // Type 1 has a cancel button; confirming needs both storage permissions before the
            // download can start.
            mVersionUpgradeDialog.setTitle(mUpdateAppTitle);
            mVersionUpgradeDialog.setContent(mUpdateAppContent);
            mVersionUpgradeDialog.setCancelBtnText("不升级");
            mVersionUpgradeDialog.setOkBtnText("升级");
            mVersionUpgradeDialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        updateVersion();
                    } else {
                        com.norbetro.valtetro.utils.PermissionHelper.checkPermission(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        });
                        // Set only on the denied path, so the result handler starts the update
                        // once both permissions are granted.
                        mPermissionUpdata = true;
                    }
                }
            });
        } else if (type == 3) {
            // Type 3 has no cancel button and is configured with setIsDismiss(false) and
            // setOnKeyListener(true), unlike type 1.
            mVersionUpgradeDialog.setTitle(mUpdateAppTitle);
            mVersionUpgradeDialog.setContent(mUpdateAppContent);
            mVersionUpgradeDialog.setOkBtnText("升级");
            mVersionUpgradeDialog.setIsDismiss(false);
            mVersionUpgradeDialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        updateVersion();
                    } else {
                        com.norbetro.valtetro.utils.PermissionHelper.checkPermission(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        });
                        mPermissionUpdata = true;
                    }
                }
            });
            mVersionUpgradeDialog.setOnKeyListener(true);
        }

        if (mVersionUpgradeDialog != null) {
            mVersionUpgradeDialog.show();
        }
    }

    /**
     * 升级APP版本
     */
    public void updateVersion() {
        // Skips the start when the update service is already running; the check matches the
        // service by its fully qualified class name string, which must follow any rename of
        // UpdateService.
        if (DingUtils.isServiceRunning(getContext(), "com.norbetro.valtetro.service.UpdateService")) {
            return;
        }
        // The service is started from a new thread using the URL from the last version check;
        // getActivity() is read inside the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent updateIntent = new Intent(getActivity(), UpdateService.class);
                updateIntent.putExtra("file_url", mUpdateAppFileUrl);
                getActivity().startService(updateIntent);
            }
        }).start();
    }


    /**
     * Reports the app version for Android. The callback receives the type in args[0] and, for
     * types other than 2, the URL, title and content in args[1] to args[3]. Errors and wrong
     * responses are ignored silently.
     */
    private void checkAppVersion() {
        RequestParams params = HttpManager.getGeneralParam(getActivity(), "/app/v1/version_check");
        if (params == null)
            return;
        params.put("os", "Android");
        params.put("app_version", DingUtils.getAppVersion(getContext()));
        GlobalParam.gHttpMethod.checkAppVersion(getActivity(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                int type = (int) args[0];
                // Stored before branching, so later taps on the upgrade row use the latest type
                // even if no dialog opened now.
                mNeedUpdateApp = type;
                if (type == 2) {
                    if (sv_mysetting_version_upgrade != null) {
                        sv_mysetting_version_upgrade.updateView("已经是最新版本");
                        sv_mysetting_version_upgrade.updateViewColor("#FFE8E8E8");
                    }
                } else {
                    mUpdateAppFileUrl = (String) args[1];
                    mUpdateAppTitle = (String) args[2];
                    mUpdateAppContent = (String) args[3];

                    if (type == 1) {
                        // A type 1 dialog opens at most once per day of year; the row below is
                        // marked as having an update regardless.
                        boolean isUpdate = isShowUpdateAppDialog();
                        if (isUpdate) {
                            showVersionUpgradeDialog(type);
                        }
                    } else if (type == 3) {
                        showVersionUpgradeDialog(type);
                    }
                    if (sv_mysetting_version_upgrade != null) {
                        sv_mysetting_version_upgrade.updateView("有更新");
                        sv_mysetting_version_upgrade.updateViewColor("#FFFF8C00");
                    }
                }
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
            }

            @Override
            public void onWrong(int requestCode, String wrongMsg) {
            }
        });
    }

    /**
     * 用于检测时间上是够是当天，不是当天就显示升级弹窗.
     */
    private boolean isShowUpdateAppDialog() {
        // Both tests and records: when it returns true it saves today's day of year, so a second
        // resume on the same day returns false. Only the day of year is stored, so day 45 of two
        // different years compares equal. The stored default -1 means a dialog has never been
        // shown.
        int oldTime = (int) SPUtil.getInstance(getContext()).get("update_app_current_day", -1);
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        if (oldTime != -1 && oldTime == day) {
            return false;
        } else {
            SPUtil.getInstance(getContext()).put("update_app_current_day", day);
            return true;
        }
    }

}
