/*
 * Shows the members of one lock, identified by the "uuid" extra, in a pull-to-refresh list. Two
 * loads run in parallel. getMemberList pages through every member so that names can be looked up.
 * getAuthMemberList loads 25 of the lock's authorized members at a time, sorts them by role, fills
 * in each member's unlock-method text and appends the history placeholder rows passed in the
 * intent. Each load sets its own loaded flag and posts MEMBER_LIST_REFRESH, and the handler
 * redraws only once both flags are set. Tapping a row opens member details or a history list, and
 * when member details return RESULT_OK this screen closes as well.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.Permission;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.valtetro.ydservice.model.ble.SyncPwdsResult;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LockMembersListActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar mTitlebar;

    @BindView(R.id.pullToRefresh_listview)
    PullToRefreshListView pullToRefresh_listview;

    /**
     * Bound to mAuthMemberList, so each row is either an authorized member or a history
     * placeholder.
     */
    private CommonAdapter mMembersAdapter = null;
    /**
     * Every member gathered over all pages; convert searches it by userid to find the nickname to
     * show.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    /**
     * Backing list for the rows: server pages sorted by role, followed by the history placeholders
     * at the tail.
     */
    private List<AuthMemberInfo> mAuthMemberList = new ArrayList<>();

    private String mUuid;
    private String mParent;

    /**
     * mMembersLoaded and mAuthMembersLoaded are set to true when their load finishes and are never
     * set back to false, so after the first complete load every later MEMBER_LIST_REFRESH redraws.
     */
    private boolean mMembersLoaded;
    private boolean mAuthMembersLoaded;
    private ToastCommon mToastCommon;
    /**
     * Number of placeholder rows at the tail of mAuthMemberList; subtracting it from the list size
     * gives the number of server entries, which is the next paging offset.
     */
    private int mNotMemberCount;
    /**
     * Placeholder rows from the intent, appended again after every successful page load.
     */
    private List<AuthMemberInfo> mHistoryAuthMemberList;
    private HttpMethod4C mHttpMethod4C;
    private static final int MEMBER_LIST_REFRESH = 0;

    /**
     * Joins the two asynchronous loads: a refresh is posted after each one, and only the later of
     * the two actually redraws.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MEMBER_LIST_REFRESH:
                    MyLogger.ddLog("devlog").d("MEMBER_LIST_REFRESH mMembersLoaded: " + mMembersLoaded + ", mAuthMembersLoaded: " + mAuthMembersLoaded);
                    // Both lists are needed because convert reads names from mMemberList for the
                    // rows in mAuthMemberList.
                    if (mMembersLoaded && mAuthMembersLoaded) {
                        refreshMemberRecycler();
                        pullToRefresh_listview.onRefreshComplete();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));

        setContentView(R.layout.activity_lock_members_list);
        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        // Unchecked cast; stays null when the extra is absent, and then no placeholders are added.
        mHistoryAuthMemberList = (List<AuthMemberInfo>) getIntent().getSerializableExtra("history_auth_members");
        if (mHistoryAuthMemberList != null) {
            // For example, a history list of 3 entries makes mNotMemberCount 3.
            mNotMemberCount = mHistoryAuthMemberList.size();
        }

        mToastCommon = ToastCommon.createToastConfig();
        mHttpMethod4C = new HttpMethod4C();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from member details; the list is cleared
        // first because the success callback appends.
        mAuthMemberList.clear();
        getAuthMemberList(0);
    }

    private void initView() {

        mTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        //-----------------------获取成员-----------------------------//
        mMemberList.clear();
        // The name lookup list is loaded once, at creation, and is not reloaded on resume.
        getMemberList(0);

        mMembersAdapter = new CommonAdapter<AuthMemberInfo>(this, mAuthMemberList, R.layout.lock_members_list_item) {
            @Override
            public void convert(final ViewHolder helper, final AuthMemberInfo item, View convertView, final int position) {

                final String userid = item.getUserid();

                // Rows are recycled, so the badge, any pending image load and the icon are reset
                // before the row is filled.
                helper.setHideGone(R.id.tv_administrator);
                ImageLoader.getInstance().cancelDisplayTask((ImageView) helper.getView(R.id.iv_icon));
                ((ImageView) helper.getView(R.id.iv_icon)).setImageResource(R.mipmap.user_default);
                // Placeholder userids get fixed labels instead of a member lookup.
                if (TextUtils.equals(userid, "history_fp")) {
                    helper.setText(R.id.tv_name, "历史指纹");
                    helper.setText(R.id.tv_open_type, "指纹开锁");
                } else if (TextUtils.equals(userid, "history_pwd")) {
                    helper.setText(R.id.tv_name, "历史密码");
                    helper.setText(R.id.tv_open_type, "密码开锁");
                } else if (TextUtils.equals(userid, "history_nfc")) {
                    helper.setText(R.id.tv_name, "历史门卡");
                    helper.setText(R.id.tv_open_type, "门卡开锁");
                } else {
                    // Linear search for the first member with the same userid; a row with no match
                    // gets no name or unlock-method text set here.
                    for (int i = 0; i < mMemberList.size(); i++) {
                        MemberInfo member = mMemberList.get(i);
                        if (userid.equals(member.getUserid())) {
                            helper.setImageByUrlHasDefaultIcon(R.id.iv_icon, item.getAvatar(), R.mipmap.user_default);

                            String nickname = member.getNickname();
                            // Names over 8 characters that equal the user's own phone are replaced
                            // by the word for "me"; others keep their first and last 3 characters,
                            // e.g. "abcdefghijk" becomes "abc...ijk".
                            if (nickname.length() > 8) {
                                if (TextUtils.equals(nickname, GlobalParam.mUserInfo.getPhone())) {
                                    nickname = "我";
                                } else {
                                    nickname = nickname.substring(0, 3) + "..." + nickname.substring(nickname.length() - 3);
                                }
                            }

                            // Role 1 shows the administrator badge.
                            if (item.getRole() == 1)
                                helper.setVisible(R.id.tv_administrator);
                            else
                                helper.setHideGone(R.id.tv_administrator);
                            helper.setText(R.id.tv_name, nickname);
                            helper.setText(R.id.tv_open_type, item.getOpenlocktype());
                            break;
                        }
                    }
                }

                // The icon and the whole row lead to the same place; position indexes
                // mAuthMemberList.
                helper.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.equals(userid, "history_fp") || TextUtils.equals(userid, "history_pwd") || TextUtils.equals(userid, "history_nfc")) {
                            enterHistoryFpOrPwd(userid);
                        } else {
                            enterMemberDetail(position);
                        }
                    }
                });

                helper.getView(R.id.lock_members_list_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.equals(userid, "history_fp") || TextUtils.equals(userid, "history_pwd") || TextUtils.equals(userid, "history_nfc")) {
                            enterHistoryFpOrPwd(userid);
                        } else {
                            enterMemberDetail(position);
                        }
                    }
                });
            }
        };

        // Both directions start enabled; getAuthMemberList switches to pull-down only when fewer
        // than 25 entries are held.
        pullToRefresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-down starts over from the first page.
                mAuthMemberList.clear();
                getAuthMemberList(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Example: 25 server rows plus 2 placeholders gives 27 rows and a count of 25, so
                // rows 26 and 25 are removed and offset 25 is requested. Removing from the end
                // keeps the lower indices valid.
                int totalCount = mAuthMemberList.size();
                int currentAuthmemberCount = totalCount - mNotMemberCount;

                MyLogger.ddLog("devlog").d("onPullUpToRefresh currentAuthmemberCount: " + currentAuthmemberCount);
                if (currentAuthmemberCount >= 25) {
                    if (mNotMemberCount > 0) {
                        for (int i = 0; i < mNotMemberCount; i++) {
                            mAuthMemberList.remove(totalCount - 1 - i);
                        }
                    }
                    getAuthMemberList(currentAuthmemberCount);
                } else {
                    // A count under 25 means the last page is already held; the delayed message
                    // only ends the refresh animation, redrawing if both loads are done.
                    mUIHandler.sendEmptyMessageDelayed(MEMBER_LIST_REFRESH, 1000);
                }
            }
        });
        pullToRefresh_listview.setAdapter(mMembersAdapter);
    }

    /**
     * offset is the number of server entries already held, and each request asks for 25 more for
     * this lock.
     */
    private void getAuthMemberList(final int offset) {
        /*
         * 用户列表 ********************************************************/
        RequestParams memberParams = HttpManager.getGeneralParam(LockMembersListActivity.this, HttpUrl.METHOD_GET_MEMBERS);
        memberParams.put("uuid", mUuid);
        memberParams.put("offset", offset);
        memberParams.put("limit", 25);
        GlobalParam.gHttpMethod.getDeviceMembers(LockMembersListActivity.this, memberParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                List<AuthMemberInfo> memberInfos = (List<AuthMemberInfo>) objects[0];

                // The whole accumulated list is re-sorted by role. The placeholders were already
                // stripped before paging, so they do not get mixed in, and Collections.sort is
                // stable, so entries with the same role keep their arrival order.
                mAuthMemberList.addAll(memberInfos);
                Collections.sort(mAuthMemberList, new ComparatorMember());
                if (mAuthMemberList != null && mAuthMemberList.size() > 0) {
                    for (int i = 0; i < mAuthMemberList.size(); i++) {
                        // Each enabled method adds its label to the text, joined by a full-width
                        // comma, in this order: fingerprint, password, phone, button Bluetooth
                        // key, NFC card.
                        String openLockType = "";
                        AuthMemberInfo authMemberInfo = mAuthMemberList.get(i);
                        // The fp, pwd and ble parts are read directly; the ble_key and card parts
                        // are checked for null first and count as absent when missing.
                        Permission permission = authMemberInfo.getSettings().getPermission();
                        if (permission.getFp().getList().size() > 0) {
                            openLockType = openLockType + "指纹开锁";
                        }

                        if (permission.getPwd().getList().size() > 0) {
                            if (openLockType.length() > 0) {
                                openLockType += "，密码开锁";
                            } else {
                                openLockType = openLockType + "密码开锁";
                            }
                        }

                        // 判断是否支持手机开锁
                        if (permission.getBle().getIs_on() == 1) {
                            if (openLockType.length() > 0) {
                                openLockType += "，手机开锁";
                            } else {
                                openLockType = openLockType + "手机开锁";
                            }
                        }

                        boolean isHasBleKey = false;
                        if (permission != null && permission.getBle_key() != null) {
                            isHasBleKey = permission.getBle_key().getList().size() > 0;
                        }

                        // 判断是否设置了纽扣蓝牙钥匙
                        if (isHasBleKey) {
                            if (openLockType.length() > 0) {
                                openLockType += "，纽扣蓝牙钥匙开锁";
                            } else {
                                openLockType = openLockType + "纽扣蓝牙钥匙开锁";
                            }
                        }


                        boolean isHasCard = false;
                        if (permission != null && permission.getCard() != null) {
                            isHasCard = permission.getCard().getList().size() > 0;
                        }
                        // 判断是否设置了门卡
                        if (isHasCard) {
                            if (openLockType.length() > 0) {
                                openLockType += "，NFC门卡开锁";
                            } else {
                                openLockType = openLockType + "NFC门卡开锁";
                            }
                        }

                        authMemberInfo.setOpenlocktype(openLockType);

                        // Compares the size of the accumulated list, so pull-up stays enabled once
                        // 25 or more entries are held.
                        if (mAuthMemberList.size() < 25) {
                            pullToRefresh_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                }

                // 追加历史指纹/密码/门卡项
                if (mHistoryAuthMemberList != null) {
                    // Appended after sorting, so the placeholders always sit at the bottom.
                    mAuthMemberList.addAll(mHistoryAuthMemberList);
                }
                mAuthMembersLoaded = true;
                mUIHandler.sendEmptyMessage(MEMBER_LIST_REFRESH);
            }

            @Override
            public void onError(int i, String s) {
                // On failure the loaded flag is not set; only the refresh animation stops.
                pullToRefresh_listview.onRefreshComplete();
            }

            @Override
            public void onWrong(int i, String s) {
                pullToRefresh_listview.onRefreshComplete();
            }
        });
    }

    /**
     * Asks for the person count with has_device=1 and returns early when the general parameters
     * cannot be built; all three callbacks ignore the outcome.
     */
    private void getMemberCount() {
        RequestParams params = HttpManager.getGeneralParam(LockMembersListActivity.this, HttpUrl.METHOD_GET_PERSONS);
        if (params == null) {
            return;
        }
        params.put("has_device", 1);

        HttpMethods.getPersonNum(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }

    /**
     * Loads all members by calling itself page by page until it gets a short page.
     */
    private void getMemberList(final int offset) {
        RequestParams memberParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        memberParams.put("timestamp", System.currentTimeMillis());
        memberParams.put("offset", offset);
        memberParams.put("limit", 25);
        GlobalParam.gHttpMethod.getMembers(this, memberParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                List<MemberInfo> memberInfos = (List<MemberInfo>) objects[0];

                int realCount = memberInfos.size();
                if (offset != 0 && realCount >= 1) {
                    // later pages start one item early, so the first entry is already in the list
                    memberInfos.remove(0);
                }
                mMemberList.addAll(memberInfos);
                MyLogger.ddLog("devlog").d("getMembers memberInfos.size(): " + memberInfos.size() + ", mMemberList.size(): " + mMemberList.size());
                // realCount is the size before the duplicate is removed, so a full page of 25
                // keeps paging. Example: the first page gives 25 and the next offset is 24; the
                // second full page adds 24, making 49, and the next offset is 48.
                if (realCount >= 25) {
                    getMemberList(mMemberList.size() - 1);
                } else {
                    // Set only after the last short page, or on failure, so the list is never
                    // drawn in the middle of paging.
                    mMembersLoaded = true;
                    mUIHandler.sendEmptyMessage(MEMBER_LIST_REFRESH);
                }
            }

            @Override
            public void onError(int i, String s) {
                // Marks the load as finished even on failure, so the authorized list can still be
                // drawn without names.
                mMembersLoaded = true;
                mUIHandler.sendEmptyMessage(MEMBER_LIST_REFRESH);
            }

            @Override
            public void onWrong(int i, String s) {
                mMembersLoaded = true;
                mUIHandler.sendEmptyMessage(MEMBER_LIST_REFRESH);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 2019 is the request code used by enterMemberDetail; a RESULT_OK from member details
            // closes this screen too.
            if (requestCode == 2019) {
                finish();
            }
        }
    }

    // 进入成员详情界面
    public void enterMemberDetail(int position) {
        // The member's role is stored globally before member details open.
        GlobalParam.mCurUserRole = mAuthMemberList.get(position).getRole();
        Intent intent = new Intent(mContext, MemberDetailActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("userid", mAuthMemberList.get(position).getUserid());
        startActivityForResult(intent, 2019);
    }

    public void refreshMemberRecycler() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because network callbacks may call it.
                mMembersAdapter.update(mAuthMemberList);
                mMembersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sorts by role in ascending order, e.g. roles 2, 1, 3 become 1, 2, 3, so administrators (role
     * 1) come before higher roles.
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

    /**
     * userid must be one of the three placeholder ids; the lock id is passed under the "device_id"
     * key.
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
        intent.putExtra("parent", mParent);
        startActivity(intent);
    }

    /**
     * Resets the placeholder count, then runs a chain: fingerprints, then passwords (getPwdTotal),
     * then NFC cards (getNfcCountToal). Each step adds at most one placeholder, stopping at the
     * first unassigned item. An error stops the chain.
     */
    private void getFpTotal() {
        mNotMemberCount = 0;
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/fp/");
        params.put("uuid", mUuid);

        mHttpMethod4C.getFpListFromServer(mContext, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                // The fingerprint result is read from objects[1], not objects[0].
                final SyncFingerprintsResult result = (SyncFingerprintsResult) objects[1];
                ArrayList<FingerPrint> fingerPrints = result.getFingerPrints();
                if (fingerPrints != null && fingerPrints.size() > 0) {
                    for (FingerPrint fingerPrint : fingerPrints) {
                        if (TextUtils.isEmpty(fingerPrint.getUserid())) {
                            AuthMemberInfo authMemberInfo = new AuthMemberInfo();
                            authMemberInfo.setUserid("history_fp");
                            mAuthMemberList.add(authMemberInfo);
                            mNotMemberCount++;
                            break;
                        }
                    }
                }
                getPwdTotal();
            }

            @Override
            public void onError(int i, String s) {
                pullToRefresh_listview.onRefreshComplete();
            }

            @Override
            public void onWrong(String s) {
                pullToRefresh_listview.onRefreshComplete();
            }
        });
    }

    private void getPwdTotal() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/");
        params.put("uuid", mUuid);
        params.put("detail", "1");

        GlobalParam.gHttpMethod.getPwdListFromServer(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                SyncPwdsResult syncPwdsResult = (SyncPwdsResult) objects[0];
                ArrayList<LockPasswordInfo> passwordInfos = syncPwdsResult.getPasswords();
                if (passwordInfos != null) {
                    for (LockPasswordInfo info : passwordInfos) {
                        // A password counts only if it has no userid, is not the default, is not
                        // in state 1 at stage 3, has a name and has permission status 1.
                        if (TextUtils.isEmpty(info.getUserid()) && info.getIs_default() != 1) {
                            if (!(info.getPwd_state() == 1 && info.getOperation_stage() == 3)) {
                                if (!TextUtils.isEmpty(info.getName())) {
                                    if (info.getPermission().getStatus() == 1) {
                                        AuthMemberInfo authMemberInfo = new AuthMemberInfo();
                                        authMemberInfo.setUserid("history_pwd");
                                        mAuthMemberList.add(authMemberInfo);
                                        mNotMemberCount++;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                getNfcCountToal();
            }

            @Override
            public void onError(int i, String s) {
                pullToRefresh_listview.onRefreshComplete();
            }

            @Override
            public void onWrong(int i, String s) {
                pullToRefresh_listview.onRefreshComplete();
            }
        });
    }

    private void getNfcCountToal() {
        HttpMethod4C.getNfcListFromServer(this, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {

                SyncNfcCardResult result = (SyncNfcCardResult) objects[0];
                if (result != null && result.getNfcCardList() != null) {
                    for (NfcCardInfo nfcCardInfo : result.getNfcCardList()) {
                        if (nfcCardInfo.getUserid() == null || nfcCardInfo.getUserid().isEmpty()) {
                            AuthMemberInfo authMemberInfo = new AuthMemberInfo();
                            authMemberInfo.setUserid("history_nfc");
                            mAuthMemberList.add(authMemberInfo);
                            mNotMemberCount++;

                            break;
                        }
                    }
                }

                // Last step of the chain: it redraws and ends the refresh; errors here also show
                // the message in a red toast.
                refreshMemberRecycler();
                pullToRefresh_listview.onRefreshComplete();
            }

            @Override
            public void onError(int i, String s) {
                pullToRefresh_listview.onRefreshComplete();
                mToastCommon.ToastShow(LockMembersListActivity.this, R.drawable.toast_style_red, -1, s);
            }

            @Override
            public void onWrong(String s) {
                pullToRefresh_listview.onRefreshComplete();
                mToastCommon.ToastShow(LockMembersListActivity.this, R.drawable.toast_style_red, -1, s);
            }
        });
    }
}
