/*
 * Lets the user pick which lock member gets a new button Bluetooth key. On resume two requests
 * start: getMemberList(false) stores the general member list, and getAuthMemberList fetches the
 * lock's members. The second request sorts the members by role, builds each one's unlock-method
 * label and key count, then calls getMemberList(true) so the adapter refreshes with both lists. A
 * lock with no members hands off to AddMemberActivity and closes. A tap opens
 * AddIntelligentKeyPrepareActivity unless that member already has 5 keys, and a RESULT_OK for
 * request 2020 closes this screen as well.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.Permission;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LockMembersListAdapter;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.ui.fragment.AddIntelligentKeyFragment;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class IntelligentKeySelectMembersListActivity extends BaseActivity {

    @BindView(R.id.lock_members_container)
    RecyclerView lock_members_container;

    // 自定义的标题栏
    @BindView(R.id.titlebar)
    CustomTitlebar mTitlebar;

    private LockMembersListAdapter mLockMembersListAdapter;

    private List<MemberInfo> mMemberList = new ArrayList<>();

    private List<AuthMemberInfo> mAuthMemberList = new ArrayList<>();

    //记录每个成员已经绑定的蓝牙钥匙的数量，用HashMap来保存,key 为user_Id，value为绑定的蓝牙钥匙的数量
    private HashMap<String, Integer> mUserIdKeyList = new HashMap<>();

    // 门锁的uuid
    private String mUuid;

    private String mParent;

    private ToastCommon mToastCommon;

    /**
     * Forwarded as "add_open_type" to AddMemberActivity on both of its launch paths.
     */
    private int mOpenType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));// 设置状态栏颜色
        setContentView(R.layout.activity_intelligent_key_select_members_list);
        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("uuid");
        // Defaults to the same value IntelligentKeyListActivity sends.
        mOpenType = getIntent().getIntExtra("add_open_type", LockDetailActivity.OPEN_TYPE_INTELLIGENT_KEY);
        mParent = getIntent().getStringExtra("parent");
        mToastCommon = ToastCommon.createToastConfig();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two requests run concurrently and their callbacks may come back in either order. The
        // redraw happens only in the getMemberList(true) call, which starts after the lock's
        // members are processed, so the adapter then sees both lists.
        getMemberList(false);
        getAuthMemberList();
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

        // The adapter starts with the empty initial lists. Both success callbacks replace the
        // fields with new list objects, so refreshMemberRecycler must pass them to the adapter
        // again.
        mLockMembersListAdapter = new LockMembersListAdapter(this);
        mLockMembersListAdapter.setAuthList(mAuthMemberList);
        mLockMembersListAdapter.setMemberList(mMemberList);

        mLockMembersListAdapter.setListener(new LockMembersListAdapter.IMemberRecyclerViewListener() {
            @Override
            public void memberItemOnClick(int position) {
                // enterAddIntelligentPrepare uses this position as an index into mAuthMemberList.
                enterAddIntelligentPrepare(position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lock_members_container.setLayoutManager(layoutManager);
        lock_members_container.setAdapter(mLockMembersListAdapter);

        //显示添加中介绍
        showAddIntelligentKeyFragment();
    }

    private void getAuthMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);

        // This request is tied to one lock through its uuid.
        params.put("uuid", mUuid);

        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The field now points at the returned list, and the adapter keeps the old one
                // until refreshMemberRecycler runs.
                mAuthMemberList = (List<AuthMemberInfo>) result[0];

                ComparatorMember compar = new ComparatorMember();
                if (mAuthMemberList != null) {
                    // Sorted ascending by role. Collections.sort is stable, so members with equal
                    // roles keep the server's order.
                    Collections.sort(mAuthMemberList, compar);
                }

                //授权列表为空时，进入普通的添加成员界面
                if (mAuthMemberList == null || mAuthMemberList.size() <= 0) {
                    // Started without a request code. The current screen closes, so returning does
                    // not open the add-member screen again.
                    Intent intent = new Intent(mContext, AddMemberActivity.class);
                    intent.putExtra("memberinfos", (java.io.Serializable) mMemberList);
                    intent.putExtra("uuid", mUuid);
                    intent.putExtra("add_open_type", mOpenType);
                    startActivity(intent);
                    finish();
                }
                else {
                    for (int i=0; i<mAuthMemberList.size(); i++) {
                        AuthMemberInfo authMemberInfo = mAuthMemberList.get(i);

                        Permission permission = authMemberInfo.getSettings().getPermission();

                        // The label joins fingerprint, password, phone and button-key unlock names
                        // in that order, adding the full-width comma only when the label is not
                        // empty. For example, 2 fingerprints, no password, phone on and 1 key
                        // gives three names with two commas.
                        String openLockType = "";

                        int fingerNum = permission.getFp().getList().size();
                        if (fingerNum > 0) {
                            openLockType += "指纹开锁";
                        }

                        int pwdNum = permission.getPwd().getList().size();
                        if (pwdNum > 0) {
                            if (openLockType.length() > 0) {
                                openLockType += "，密码开锁";
                            }
                            else {
                                openLockType += "密码开锁";
                            }
                        }

                        int app_key = permission.getBle().getIs_on();
                        if (app_key == 1) {
                            if (openLockType.length() > 0) {
                                openLockType += "，手机开锁";
                            }
                            else {
                                openLockType += "手机开锁";
                            }
                        }

                        // buttonNum stays 0 when the member has no ble_key, so such a member can
                        // still be chosen.
                        int buttonNum = 0;
                        if (permission != null && permission.getBle_key() != null) {
                            buttonNum = permission.getBle_key().getList().size();
                        }

                        if (buttonNum > 0) {
                            if (openLockType.length() > 0) {
                                openLockType += "，纽扣蓝牙钥匙开锁";
                            }
                            else {
                                openLockType += "纽扣蓝牙钥匙开锁";
                            }
                        }

                        // Keyed by user id; a repeated user id keeps only the last count.
                        mUserIdKeyList.put(authMemberInfo.getUserid(), buttonNum);

                        authMemberInfo.setOpenlocktype(openLockType);
                    }

                    //此处应该是获取到的授权列表不为空，获取完数据之后刷新
                    getMemberList(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onWrong(int wrongCode, String msg) {

            }
        });
    }

    //获取所有成员，刷新时重新加载成员列表
    private void getMemberList(final boolean isRefresh) {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);

        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);

        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                //保存最新的成员列表
                mMemberList = (List<MemberInfo>) objects[0];

                //如果成员列表有刷新，需要重新加载成员列表
                if(isRefresh && mMemberList != null && mMemberList.size() > 0) {
                    refreshMemberRecycler();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isRefresh) {
                    refreshMemberRecycler();
                }
            }

            @Override
            public void onWrong(int wrongCode, String msg) {

            }
        });
    }

    public void enterAddIntelligentPrepare(int position) {
        //如果要添加的用户，已经绑定的蓝牙钥匙数量达到5，就不再进入蓝牙钥匙的绑定流程
        if (mUserIdKeyList.get(mAuthMemberList.get(position).getUserid()) < 5) {
            //保存所选成员的角色
            GlobalParam.mCurUserRole = mAuthMemberList.get(position).getRole();

            Intent intent = new Intent(mContext, AddIntelligentKeyPrepareActivity.class);
            intent.putExtra("uuid", mUuid);
            intent.putExtra("parent", mParent);
            intent.putExtra("user_id", mAuthMemberList.get(position).getUserid());
            // Request code 2020 is matched in onActivityResult.
            startActivityForResult(intent, 2020);
        }
        else {
            mToastCommon.ToastShow(IntelligentKeySelectMembersListActivity.this, R.drawable.toast_style_red, -1, "该成员可添加的纽扣蓝牙钥匙数已满！");
        }
    }

    public void refreshMemberRecycler() {
        // Posted to the UI thread because the network callbacks' thread is not fixed by this code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLockMembersListAdapter.setAuthList(mAuthMemberList);
                mLockMembersListAdapter.setMemberList(mMemberList);
                mLockMembersListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showAddIntelligentKeyFragment() {
        // The stored flag defaults to true. It is cleared before the intro is shown, so the intro
        // appears once unless something sets the flag back to true.
        boolean is_first_add = (boolean) SPUtil.getInstance(this).get("is_first_add_intelligent_key", true);
        if (is_first_add) {
            SPUtil.getInstance(this).put("is_first_add_intelligent_key", false);

            AddIntelligentKeyFragment addIntelligentKeyFragment = new AddIntelligentKeyFragment();
            addIntelligentKeyFragment.show(getSupportFragmentManager(), "");
        }
    }

    //============================================================================================
    // 事件区域
    //============================================================================================

    @OnClick(R.id.btn_add_new_intelligent_key)
    public void addIntelligentKeyToNewMember() {
        // Adds a key for a new member. The current member list goes along so the add screen has
        // it, and a successful result closes this screen.
        Intent intent = new Intent(mContext, AddMemberActivity.class);
        intent.putExtra("memberinfos", (java.io.Serializable) mMemberList);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("add_open_type", mOpenType);
        startActivityForResult(intent, 2020);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the prepare screen and the add-member screen use request 2020, so a successful add
        // from either one closes this screen too.
        if (resultCode == RESULT_OK && requestCode == 2020) {
            finish();
        }
    }

    /**
     * Orders members by ascending role: role 1 against role 2 returns -1, so role 1 comes first,
     * and equal roles compare as 0.
     */
    private class ComparatorMember implements Comparator<AuthMemberInfo> {
        /**
         * 成员列表排序器
         */
        public int compare(AuthMemberInfo s1, AuthMemberInfo s2) {
            if (s1.getRole() > s2.getRole()) {
                return 1;
            } else if (s1.getRole() == s2.getRole()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
