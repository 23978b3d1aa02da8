/*
 * Lets the user pick an existing member and give that member a new way to open the lock named by
 * the intent's uuid: fingerprint, password, phone unlock, button Bluetooth key or NFC card.
 * onResume clears the lists and starts two paged downloads that run side by side. One gets the
 * member count and then pages of 25 members into mAllMembersList; the other gets the lock's
 * authorized members into mAuthMembersList. After the last member page, members not linked to this
 * lock are copied into mDataList, and the shown list is sorted and refreshed. Tapping a row either
 * authorizes the member for the lock first or checks the five-item cap, then starts the add flow
 * that mOpenType selects.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.Card;
import com.valtetro.ydservice.model.IntelligentKey;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberDeviceInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.ui.fragment.AddIntelligentKeyFragment;
import com.norbetro.valtetro.utils.DingNetUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

/**
 * @Description: 选择已有成员添加开门方式
 */
public class SelectMembersActivity extends BaseActivity {

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy, so other code
     * can reach or close it.
     */
    public static Activity instance = null;
    /**
     * Request code that onActivityResult handles by passing RESULT_OK on to this screen's caller
     * and finishing.
     */
    public static final int REQUEST_SEND_MEMBER_PWD = 1234;
    /**
     * Same value as Android's Activity.RESULT_OK, so comparisons with results from
     * framework-started activities still match.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCEL = 2;
    private static final String TAG = "SelectMembersActivity";
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.lv_exist_member)
    ListView lv_exist_member;
    @BindView(R.id.tv_title_1)
    TextView tv_title_1;
    @BindView(R.id.btn_add_new)
    Button btn_add_new;
    /**
     * Bound to mDataList in phone-unlock mode and to mAllMembersList in every other mode; the
     * choice is made once, in initView.
     */
    private CommonAdapter<MemberInfo> mAdapter;
    private DeviceInfoManager mDeviceInfoManager;
    /**
     * Every member of the account, filled page by page by getMemberList and cleared on each
     * onResume.
     */
    private List<MemberInfo> mAllMembersList = new ArrayList<>();
    /**
     * Members with no device entry for mUuid, rebuilt after the last member page arrives; in
     * phone-unlock mode it also leaves out members whose phone is "NO_PHONE".
     */
    private List<MemberInfo> mDataList = new ArrayList<>();
    /**
     * Members already authorized on this lock, with their per-method lists; the cap checks in the
     * item click listener read it.
     */
    private List<AuthMemberInfo> mAuthMembersList = new ArrayList<>();
    private ToastCommon mToastCommon; // ToastCommon对象
    private LockInfo mLockInfo;
    /**
     * 添加开门方式的区分
     * 1：代表添加指纹，
     * 2：代表添加密码，
     * 3：代表添加手机开锁功能，
     * 4：代表添加纽扣蓝牙钥匙，
     * 5：代表添加NFC门卡
     */
    private int mOpenType;
    /**
     * 属性parent，为GOD时添加密码和蓝牙钥匙前需先确认门锁已配置
     */
    private String mParent;
    /**
     * 属性 mMaster表示管理员的用户id
     */
    private String mMaster;
    private int mMembersCount; // 已有成员数
    /**
     * Number of 25-member pages to request, worked out in getMemberCount from the total count,
     * rounded up.
     */
    private int mGetCount; // 需要分页获取的次数
    /**
     * Pages received so far; reset to 0 before the first page is requested.
     */
    private int mHasGetCount; // 已经分页获取的次数
    private String mUuid; // 设备UUID
    private YDBleManager mYDBleManager;
    /**
     * Matches the value 4 that the mOpenType doc uses for the button Bluetooth key.
     */
    public static final int AUTH_TYPE_INTELLIGENT_KEY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加状态栏颜色设置
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // ButterKnife.bind must follow setContentView so the @BindView fields find their views in
        // this layout.
        setContentView(R.layout.activity_add_sensor_member_1); // 布局
        ButterKnife.bind(this);

        instance = this;

        // initView reads mUuid from the intent, so it has to run before initialize4C below, which
        // is given that uuid.
        initView();

        mYDBleManager = YDBleManager.getInstance();
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        // Prepares the BLE manager for this lock; the isLockHasMatch checks in the add methods use
        // this manager.
        mYDBleManager.initialize4C(this, mUuid);

        mToastCommon = ToastCommon.createToastConfig();

    }

    public void initView() {
        // Every later request and every child activity takes these extras from here; a missing
        // extra leaves the field null.
        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        mMaster = getIntent().getStringExtra("master");

        // The default of -1 matches no branch below, so the titles keep their layout text and the
        // all-members adapter is used.
        mOpenType = getIntent().getIntExtra("add_open_type", -1);

        if (mOpenType == LockDetailActivity.OPEN_TYPE_BLE) {
            titlebar.setTilte("添加手机开锁");
            tv_title_1.setText("添加手机开锁到已有成员");
            btn_add_new.setText("添加手机开锁到新成员");
        } else if (mOpenType == LockDetailActivity.OPEN_TYPE_PWD) {
            titlebar.setTilte("添加密码");
            tv_title_1.setText("添加密码到已有成员");
            btn_add_new.setText("添加密码到新成员");
        } else if (mOpenType == LockDetailActivity.OPEN_TYPE_FP) {
            titlebar.setTilte("添加指纹");
            tv_title_1.setText("添加指纹到已有成员");
            btn_add_new.setText("添加指纹到新成员");
        } else if (mOpenType == AUTH_TYPE_INTELLIGENT_KEY) {
            titlebar.setTilte("选择成员");
            tv_title_1.setText("添加纽扣蓝牙钥匙到已有成员");
            btn_add_new.setText("添加纽扣蓝牙钥匙到新成员");
            // In button-key mode the help dialog opens at most once, controlled by a stored flag.
            showAddIntelligentKeyFragment();
        } else if (mOpenType == LockDetailActivity.OPEN_TYPE_NFCCARD) {
            titlebar.setTilte("添加NFC门卡");
            tv_title_1.setText("添加NFC门卡到已有成员");
            btn_add_new.setText("添加NFC门卡到新成员");
        }

        // Phone unlock shows only members not yet linked to this lock; every other mode lists all
        // members, and the click handler then decides whether to authorize first.
        if (mOpenType == LockDetailActivity.OPEN_TYPE_BLE) {
            mAdapter = new CommonAdapter<MemberInfo>(this, mDataList, R.layout.exist_member_list_item) {
                @Override
                public void convert(ViewHolder helper, MemberInfo item, View convertView, int position) {
                    helper.setImageByUrl(R.id.civ_member_portrait, item.getAvatar());
                    // Badge rule: the admin (mMaster) gets "管理员", a member with no device entry
                    // for this lock gets "其他成员", and a member already linked shows no badge.
                    if (item.getUserid().equalsIgnoreCase(mMaster)) {
                        helper.setVisible(R.id.type_icon);
                        helper.setText(R.id.type_icon, "管理员");
                    } else if (!checkDeviceIsThisDevice(item)) {
                        helper.setVisible(R.id.type_icon);
                        helper.setText(R.id.type_icon, "其他成员");
                    } else {
                        helper.setHideInvisible(R.id.type_icon);
                    }

                    String nickname = item.getNickname();
                    // Only names longer than 8 characters change: one equal to the current user's
                    // phone becomes "我", any other is cut to its first and last three characters,
                    // e.g. "abcdefghij" becomes "abc...hij".
                    if (!TextUtils.isEmpty(nickname) && nickname.length() > 8) {
                        if (TextUtils.equals(nickname, GlobalParam.mUserInfo.getPhone())) {
                            nickname = "我";
                        } else {
                            // 过长的昵称只显示前3位和后3位
                            String nickname1 = nickname.substring(0, 3);
                            String nickname2 = nickname.substring(nickname.length() - 3, nickname.length());
                            nickname = nickname1 + "..." + nickname2;
                        }
                    }
                    helper.setText(R.id.tv_user_name, nickname);
                }
            };
        } else {
            // Same row layout and badge and nickname rules as the phone-unlock adapter, but backed
            // by the full member list.
            mAdapter = new CommonAdapter<MemberInfo>(this, mAllMembersList, R.layout.exist_member_list_item) {
                @Override
                public void convert(ViewHolder helper, MemberInfo item, View convertView, int position) {
                    MyLogger.ddLog(TAG).e("mMaster" + mMaster + "item.getMaster():" + item.getMaster());
                    if (item.getUserid().equalsIgnoreCase(mMaster)) {
                        helper.setVisible(R.id.type_icon);
                        helper.setText(R.id.type_icon, "管理员");
                    } else if (!checkDeviceIsThisDevice(item)) {
                        helper.setVisible(R.id.type_icon);
                        helper.setText(R.id.type_icon, "其他成员");
                    } else {
                        helper.setHideInvisible(R.id.type_icon);
                    }
                    helper.setImageByUrl(R.id.civ_member_portrait, item.getAvatar());

                    String nickname = item.getNickname();
                    if (!TextUtils.isEmpty(nickname) && nickname.length() > 8) {
                        if (TextUtils.equals(nickname, GlobalParam.mUserInfo.getPhone())) {
                            nickname = "我";
                        } else {
                            // 过长的昵称只显示前3位和后3位
                            String nickname1 = nickname.substring(0, 3);
                            String nickname2 = nickname.substring(nickname.length() - 3, nickname.length());
                            nickname = nickname1 + "..." + nickname2;
                        }
                    }
                    helper.setText(R.id.tv_user_name, nickname);
                }
            };
        }

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left title icon is handled; it closes the screen without setting a
                // result.
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        lv_exist_member.setAdapter(mAdapter);
        lv_exist_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                MyLogger.ddLog(TAG).e("mOpenType:" + mOpenType);
                if (mOpenType != LockDetailActivity.OPEN_TYPE_BLE) {
                    // Guards against a tap on a row whose list entry is gone, e.g. when onResume
                    // has just cleared the list.
                    if (i >= mAllMembersList.size()) {
                        return;
                    }
                    MyLogger.ddLog(TAG).e("mAllMembersList.get(i).getUserid():" + i + mAllMembersList.get(i).getUserid());
                    // 寻找AllMembersList中的userid与DataList中有无相同
                    boolean newMember = true;
                    for (MemberInfo memberInfo : mDataList) {
                        if (TextUtils.equals(memberInfo.getUserid(), mAllMembersList.get(i).getUserid())) {
                            MyLogger.ddLog(TAG).e("memberInfo.getUserid():" + memberInfo.getUserid());
                            newMember = false;
                            break;
                        }
                    }
                    if (!newMember) {
                        MyLogger.ddLog(TAG).e("先授权");
                        // saveAuthorization, once it succeeds, calls the same add method that
                        // mOpenType selects, so the cap checks below are not reached for this
                        // member.
                        saveAuthorization(mAllMembersList.get(i));
                        return;
                    }

                    MemberInfo memberInfo = mAllMembersList.get(i);
                    AuthMemberInfo authMemberInfo = null;
                    // Finds the member's authorized record. It stays null when none matches,
                    // including while getAuthMemberList is still paging, and then no cap is
                    // checked.
                    for (int j = 0; j < mAuthMembersList.size(); j++) {
                        if (TextUtils.equals(memberInfo.getUserid(), mAuthMembersList.get(j).getUserid())) {
                            authMemberInfo = mAuthMembersList.get(j);
                            break;
                        }
                    }


                    if (mOpenType == LockDetailActivity.OPEN_TYPE_FP) {
                        if (authMemberInfo != null) {
                            // A member may hold at most 5 fingerprints on this lock; at 5 the add
                            // is refused with a red toast.
                            if (authMemberInfo.getSettings().getPermission().getFp().getList().size() >= 5){
                                mToastCommon.ToastShow(SelectMembersActivity.this, R.drawable.toast_style_red, -1, "该成员可添加的指纹数已满！");
                                return;
                            }
                        }
                        addFp(mAllMembersList.get(i));
                    } else if (mOpenType == LockDetailActivity.OPEN_TYPE_PWD) {
                        if (authMemberInfo != null) {
                            if (authMemberInfo.getSettings().getPermission().getPwd().getList().size() >= 5){
                                mToastCommon.ToastShow(SelectMembersActivity.this, R.drawable.toast_style_red, -1, "该成员可添加的密码数已满！");
                                return;
                            }
                        }

                        addPwd(mAllMembersList.get(i));
                    } else if (mOpenType == AUTH_TYPE_INTELLIGENT_KEY) {
                        if (authMemberInfo != null) {
                            // A null button-key entry counts as no keys, so the add goes ahead.
                            IntelligentKey intelligentKey = authMemberInfo.getSettings().getPermission().getBle_key();
                            if (intelligentKey != null) {
                                if (intelligentKey.getList().size() >= 5){
                                    mToastCommon.ToastShow(SelectMembersActivity.this, R.drawable.toast_style_red, -1, "该成员可添加的纽扣蓝牙钥匙数已满！");
                                    return;
                                }
                            }
                        }
                        addIntelligentKey(mAllMembersList.get(i));
                    }
                    else if (mOpenType == LockDetailActivity.OPEN_TYPE_NFCCARD) {
                        if (authMemberInfo != null) {
                            // The card entry and its list may both be null; either one null counts
                            // as no cards.
                            Card card = authMemberInfo.getSettings().getPermission().getCard();
                            if (card != null && card.getList() != null) {
                                if (card.getList().size() >= 5){
                                    mToastCommon.ToastShow(SelectMembersActivity.this, R.drawable.toast_style_red, -1, "该成员可添加的NFC门卡数已满！");
                                    return;
                                }
                            }
                        }
                        addNfcCard(mAllMembersList.get(i));

                    }
                } else {
                    // 添加手机开锁
                    if (i >= mDataList.size()) {
                        return;
                    }
                    // Confirmation dialog; the lock is authorized only from its OK button.
                    String title = "向 " + mDataList.get(i).getNickname() + " 授权门锁";
                    DialogUtils dialogUtils = new DialogUtils(SelectMembersActivity.this);
                    dialogUtils.setTitle(title);
                    dialogUtils.setContent(mContext.getString(R.string.authorize_promption));
                    dialogUtils.setOkBtnText("确认授权");
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            // 保存授权
                            saveAuthorization(mDataList.get(i));
                        }
                    });

                    dialogUtils.setCancelBtnText("取消");
                    dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                        @Override
                        public void onCancelClicked() {
                        }
                    });
                    // 对话框显示
                    dialogUtils.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears both lists on every return to the screen, so members changed by a child activity
        // are fetched again rather than added twice.
        mAllMembersList.clear();
        mAuthMembersList.clear();
        // Outside phone mode the adapter shows the emptied full list right away; in phone mode
        // mDataList keeps its old rows until the new fetch replaces it.
        if (mOpenType != LockDetailActivity.OPEN_TYPE_BLE) {
            mAdapter.update(mAllMembersList); // 刷新列表数据
        }
        mAdapter.notifyDataSetChanged(); // 刷新界面视图
        // Starts the member paging, which first needs the total count.
        getMemberCount(); // 获得成员数量
        // Runs alongside the member paging; neither waits for the other.
        getAuthMemberList(0);
    }

    /**
     * function：获得成员数量
     */
    private void getMemberCount() {
        // Null params means no request is sent and the list stays empty, with no message shown.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_PERSONS);
        if (params == null) {
            return;
        }
        HttpMethods.getPersonNum(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... arg) {
                // Page count is rounded up: 60 members gives 60 / 25 = 2 with remainder 10, so 3
                // pages. With 0 members it gives 0 pages, yet one page at offset 0 is still
                // fetched, and since 1 is not below 0 the filter step runs after it.
                int personNum = (int) arg[0];
                mHasGetCount = 0;

                mGetCount = personNum / 25;
                if (personNum % 25 != 0) {
                    mGetCount += 1;
                }
                getMemberList(0);
            }

            @Override
            public void onError(int errCode, String description) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errCode, description);
            }

            @Override
            public void onWrong(int logicCode, String description) {
                DingUtils.showErrorAndWrongToastCommon(mContext, logicCode, description);
            }
        });
    }

    private void getMemberList(final int offset) {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        if (params == null) {
            return;
        }
        // Asks for member details in pages of 25, the same size getMemberCount divides by.
        params.put("detail", 1);
        params.put("offset", offset);
        params.put("limit", 25);
        GlobalParam.gHttpMethod.getMembers(SelectMembersActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... arg) {
                List<MemberInfo> data = (List<MemberInfo>) arg[0];
                // Pages are appended in order; the list was cleared in onResume.
                mAllMembersList.addAll(data);
                mHasGetCount += 1;
                com.norbetro.valtetro.utils.MyLogger.ddLog("DevTag").d("getMembers memberInfos.size(): "
                        + data.size() + ", mAllMembersList.size(): " + mAllMembersList.size()
                        + ", mHasGetCount: " + mHasGetCount + ", mGetCount: " + mGetCount);
                // Requests one page at a time, each only after the last one arrives. The next
                // offset is pages so far × 25, e.g. 25 after the first page and 50 after the
                // second.
                if (mHasGetCount < mGetCount) {
                    // 继续获取下一页
                    getMemberList(mHasGetCount * 25);
                } else {
                    List<MemberInfo> dataList = new ArrayList<>();
                    // With no members at all, neither mDataList nor the adapter is touched.
                    if (mAllMembersList != null && mAllMembersList.size() > 0) {
                        for (int j = 0; j < mAllMembersList.size(); j++) {
                            boolean isMember = false;
                            // A member counts as linked when any of its devices has the uuid
                            // mUuid.
                            for (int z = 0; z < mAllMembersList.get(j).getDevices().size(); z++) {
                                if (mAllMembersList.get(j).getDevices().get(z).getUuid().equals(mUuid)) {
                                    isMember = true;
                                    break;
                                }
                            }
                            // 手机开锁时，未绑定手机号的成员不列出
                            if (mOpenType == LockDetailActivity.OPEN_TYPE_BLE) {
                                // In phone-unlock mode a member with the phone value "NO_PHONE" is
                                // marked as linked only so that the filter leaves it out.
                                if (TextUtils.equals(mAllMembersList.get(j).getContact().getPhone(), "NO_PHONE")) {
                                    isMember = true;
                                }
                            }
                            if (!isMember) {
                                dataList.add(mAllMembersList.get(j));
                            }
                        }
                        // mDataList now points to a new list, so the phone-unlock adapter, built
                        // on the old one, needs the update call below.
                        mDataList = dataList;
                        if (mOpenType == LockDetailActivity.OPEN_TYPE_BLE) {
                            // Sorted with DeviceTypeComparator: the admin first, then members
                            // linked to this lock, then the rest.
                            Collections.sort(mDataList, new DeviceTypeComparator());
                            mAdapter.update(mDataList); // 刷新列表数据
                        } else {
                            Collections.sort(mAllMembersList, new DeviceTypeComparator());
                            mAdapter.update(mAllMembersList); // 刷新列表数据
                        }
                    }
                }
            }

            @Override
            public void onError(int errCode, String description) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errCode, description);
            }

            @Override
            public void onWrong(int logicCode, String description) {
                DingUtils.showErrorAndWrongToastCommon(mContext, logicCode, description);
            }
        });
    }

    /**
     * Links the member to the lock with fingerprint and password on; phone unlock is on only when
     * the member's phone is not "NO_PHONE".
     */
    private void saveAuthorization(final MemberInfo memberInfo) {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_ADD_MEMBER_4_DEVICE);
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid);
        params.put("userid", memberInfo.getUserid());
        params.put("fp_on", true);
        params.put("pwd_on", true);
        params.put("ble_on", !TextUtils.equals(memberInfo.getContact().getPhone(), "NO_PHONE"));
        GlobalParam.gHttpMethod.addMember4Device(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... arg) {
                // The adapter refresh is posted to the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
                // Phone-unlock mode ends here: a toast, GlobalParam.mCurUserRole set to 0, the
                // member's detail screen opened with the same uuid and parent, and this screen
                // closed.
                if (mOpenType == LockDetailActivity.OPEN_TYPE_BLE) {
                    mToastCommon.ToastShow(SelectMembersActivity.this, R.drawable.toast_style, -1, "添加手机开锁成功");

                    GlobalParam.mCurUserRole = 0;
                    Intent i = new Intent(mContext, MemberDetailActivity.class);
                    i.putExtra("uuid", mUuid);
                    i.putExtra("member", memberInfo);
                    i.putExtra("userid", memberInfo.getUserid());
                    i.putExtra("parent", mParent);
                    startActivity(i);
                    SelectMembersActivity.this.finish();
                } else {
                    // In the other modes the add flow for mOpenType starts as soon as
                    // authorization succeeds, with no cap check.
                    if (mOpenType == LockDetailActivity.OPEN_TYPE_FP) {
                        addFp(memberInfo);
                    } else if (mOpenType == LockDetailActivity.OPEN_TYPE_PWD) {
                        addPwd(memberInfo);
                    } else if (mOpenType == AUTH_TYPE_INTELLIGENT_KEY) {
                        addIntelligentKey(memberInfo);
                    } else if (mOpenType == LockDetailActivity.OPEN_TYPE_NFCCARD) {
                        addNfcCard(memberInfo);
                    }
                }
            }

            @Override
            public void onError(int errCode, String description) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errCode, description);
            }

            @Override
            public void onWrong(int logicCode, String description) {
                DingUtils.showErrorAndWrongToastCommon(mContext, logicCode, description);
            }
        });
    }

    /**
     * 1添加指纹
     *
     * @param mMemberInfo
     */
    public void addFp(MemberInfo mMemberInfo) {
        // The network state is read first, but the lock-match check decides before it:
        // fingerprints always need a configured lock, whatever mParent is.
        boolean isNetworkAvailable = DingNetUtils.isNetworkAvailable(this);
        if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "请先去配置门锁");
            return;
        }
        if (isNetworkAvailable == true) {
            Intent i = new Intent(SelectMembersActivity.this, AddFpActivity.class);
            i.putExtra("device_id", mUuid);
            i.putExtra("user_id", mMemberInfo.getUserid());
            i.putExtra("user_name", mMemberInfo.getNickname());
            MyLogger.ddLog("TAG").e("username2:" + mMemberInfo.getNickname());
            i.putExtra("parent", mParent);
            i.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
            i.putExtra("is_danger", getIntent().getIntExtra("is_danger", 0));
            // Request 3008; an OK result from the fingerprint screen closes this screen in
            // onActivityResult.
            startActivityForResult(i, 3008);
        } else {
            DialogUtils dialogUtils = new DialogUtils(this);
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

    /**
     * 2添加密码
     *
     * @param mMemberInfo
     */
    public void addPwd(MemberInfo mMemberInfo) {
        // Unlike fingerprints, a password needs a configured lock only when mParent is "GOD" (case
        // ignored).
        boolean isNetworkAvailable = DingNetUtils.isNetworkAvailable(this);
        if (mParent != null && mParent.equalsIgnoreCase("GOD") && !mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "请先去配置门锁");
            return;
        }
        // No child screen is opened: the chosen member goes back to this screen's caller with
        // RESULT_OK, and "is_enter_details" is set to true.
        if (isNetworkAvailable == true) {
            Intent i = new Intent();
            i.putExtra("parent", mParent);
            i.putExtra("master", mMaster);
            i.putExtra("user_id", mMemberInfo.getUserid());
            i.putExtra("user_name", mMemberInfo.getNickname());
            i.putExtra("is_enter_details", true);
            setResult(RESULT_OK, i);
            finish();
        } else {
            DialogUtils dialogUtils = new DialogUtils(this);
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
     * 4添加智能钥匙
     *
     * @param mMemberInfo
     */
    public void addIntelligentKey(MemberInfo mMemberInfo) {
        // Same "GOD"-only lock check as for passwords.
        if (mParent != null && mParent.equalsIgnoreCase("GOD") && !mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "请先去配置门锁");
            return;
        }

        if (DingNetUtils.isNetworkAvailable(this)) {
            Intent i = new Intent(mContext, AddIntelligentKeyPrepareActivity.class);
            i.putExtra("uuid", mUuid);
            i.putExtra("parent", mParent);
            i.putExtra("user_id", mMemberInfo.getUserid());
            i.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
            // Request 2020; an OK result from the key setup screen closes this screen.
            startActivityForResult(i, 2020);
        } else {
            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.setTitle("当前网络不可用，无法添加纽扣蓝牙钥匙！");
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
     * 第一次显示添加蓝牙钥匙的时候弹出说明和图片
     */
    private void showAddIntelligentKeyFragment() {
        // The flag defaults to true and is set to false before the dialog is shown, so later
        // visits skip it even if this one is dismissed at once.
        boolean isFirst = (boolean) SPUtil.getInstance(this).get("is_first_add_intelligent_key", true);
        if (isFirst) {
            SPUtil.getInstance(this).put("is_first_add_intelligent_key", false);
            AddIntelligentKeyFragment fragment = new AddIntelligentKeyFragment();
            fragment.show(getSupportFragmentManager(), "");
        }
    }

    @OnClick(R.id.btn_add_new)
    public void onAddClicked() {
        // Passes the full member list, which as an ArrayList is Serializable, along with the lock
        // and mode extras.
        Intent i = new Intent(this, AddMemberActivity.class);
        i.putExtra("memberinfos", (Serializable) mAllMembersList);
        i.putExtra("uuid", mUuid);
        i.putExtra("parent", mParent);
        i.putExtra("add_open_type", mOpenType);
        i.putExtra("is_danger", getIntent().getIntExtra("is_danger", 0));
        i.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
        // Request 1000; onActivityResult closes this screen only in button-key and fingerprint
        // modes.
        startActivityForResult(i, 1000);
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only while it still points here, so a newer instance that
        // already replaced it keeps its handle.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //对返回的页面做出判断
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SEND_MEMBER_PWD:
                setResult(RESULT_OK);
                finish();
                break;
            // In password, NFC and phone modes an OK result from adding a new member leaves this
            // screen open.
            case 1000:
                if (mOpenType == AUTH_TYPE_INTELLIGENT_KEY) {
                    this.finish();
                }
                if (mOpenType == LockDetailActivity.OPEN_TYPE_FP) {
                    this.finish();
                }
                break;
            case 2020:
                this.finish();
                break;
            case 3008:
                this.finish();
                break;

            case 3011:
                this.finish();
                break;
        }
    }

    /**
     * Pages the lock's authorized members in sets of 25 and keeps going while a full page comes
     * back. The next offset is the number held so far: pages of 25 and then 10 mean requests at
     * offsets 0 and 25. An exact multiple of 25 costs one more request.
     */
    private void getAuthMemberList(final int offset) {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid);
        params.put("detail", "1");
        params.put("offset", offset);
        params.put("limit", 25);
        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... arg) {
                List<AuthMemberInfo> authMemberInfos = (List<AuthMemberInfo>) arg[0];
                mAuthMembersList.addAll(authMemberInfos);
                if (authMemberInfos.size() >= 25) {
                    getAuthMemberList(mAuthMembersList.size());
                }
            }

            @Override
            public void onError(int errCode, String description) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errCode, description);
            }

            @Override
            public void onWrong(int logicCode, String description) {
                DingUtils.showErrorAndWrongToastCommon(mContext, logicCode, description);
            }
        });
    }

    /**
     * True when any of the member's devices has mUuid, meaning the member is already linked to
     * this lock.
     */
    public boolean checkDeviceIsThisDevice(MemberInfo item) {
        for (MemberDeviceInfo deviceInfo : item.getDevices()) {
            if (deviceInfo.getUuid().equals(mUuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 5添加NFC门卡
     *
     * @param mMemberInfo
     */
    public void addNfcCard(MemberInfo mMemberInfo) {
        // Like fingerprints, NFC cards always need a configured lock, whatever mParent is.
        boolean isNetworkAvailable = DingNetUtils.isNetworkAvailable(this);
        if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "请先去配置门锁");
            return;
        }
        if (isNetworkAvailable == true) {
            MyLogger.ddLog("-----SelectMembersActivity----uuid--" + mUuid);
            Intent i = new Intent(SelectMembersActivity.this, AddNfcCardPrepareActivity.class);
            i.putExtra("uuid", mUuid);
            i.putExtra("user_id", mMemberInfo.getUserid());
            i.putExtra("user_name", mMemberInfo.getNickname());
            i.putExtra("parent", mParent);
            // Request 3011; an OK result from the NFC setup screen closes this screen.
            startActivityForResult(i, 3011);
        } else {
            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.setTitle("当前网络不可用，无法添加NFC门卡！");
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
     * Orders members for display: the admin (mMaster) first, then members linked to this lock,
     * then all others. Equal pairs return 0, and Collections.sort is stable, so they keep the
     * server's order.
     */
    class DeviceTypeComparator implements Comparator<MemberInfo> {

        @Override
        public int compare(MemberInfo o1, MemberInfo o2) {
            // 先判断管理员
            if (o1.getUserid().equalsIgnoreCase(mMaster)) {
                return -1;
            } else if (o2.getUserid().equalsIgnoreCase(mMaster)) {
                return 1;
            } else {
                if (checkDeviceIsThisDevice(o1)) {
                    if (checkDeviceIsThisDevice(o2)) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    if (checkDeviceIsThisDevice(o2)) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }

        }
    }
}
