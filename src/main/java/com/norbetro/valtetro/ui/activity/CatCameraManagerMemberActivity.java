/*
 * Lists the users authorized on one cat camera, chosen by the uuid intent extra, and lets the user
 * revoke one or add more. Each onResume fetches the device's authorized users and sorts them by
 * role, then fetches the account's members. Both lists reach the adapter only in
 * refreshMemberRecycler, on the UI thread. The member response also fills mOtherDeviceMembers,
 * which decides whether the title bar's right button opens the new-member screen or the member
 * picker. Confirming the revoke dialog unbinds that user and reloads the list.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.CatCameraMembersListAdapter;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CatCameraManagerMemberActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar mTitlebar;

    @BindView(R.id.ll_cat_camera_members)
    RecyclerView llCatCameraMembers;

    private ToastCommon mToastCommon;

    private CatCameraMembersListAdapter mCatCameraMembersListAdapter;

    /**
     * Sent with the user-list request and the unbind request, and compared with each member's
     * device uuids. It is null if the intent has no uuid extra.
     */
    private String mUuid;

    /**
     * Each response replaces these lists instead of changing them. The adapter sees new lists only
     * once refreshMemberRecycler runs.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    private List<AuthMemberInfo> mAuthMemberList = new ArrayList<>();
    // The auth list last handed to the adapter, so row clicks match the rows on screen.
    private List<AuthMemberInfo> mShownAuthList = mAuthMemberList;
    /**
     * This stays null until a member list has loaded. Until then the add
     * button does nothing.
     */
    private List<MemberInfo> mOtherDeviceMembers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_camera_member);

        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        mUuid = getIntent().getStringExtra("uuid");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means returning from the add-member screens shows any newly
        // authorized user.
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
                    case R.id.iv_right:
                        addCatCameraMember();
                        break;
                }
            }
        });

        mCatCameraMembersListAdapter = new CatCameraMembersListAdapter(this);
        // The empty starting lists give the adapter rows to work with before the first load
        // finishes.
        mCatCameraMembersListAdapter.setAuthList(mAuthMemberList);
        mCatCameraMembersListAdapter.setMemberList(mMemberList);
        mCatCameraMembersListAdapter.setListener(new CatCameraMembersListAdapter.IMemberRecyclerViewListener() {
            @Override
            public void memberItemOnClick(int position) {
                // Position 0 never gets the cancel dialog. Other positions index mShownAuthList,
                // the list the adapter's rows were built from.
                if (position != 0) {
                    showCancelShareDialog(mShownAuthList.get(position).getUserid());
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        llCatCameraMembers.setLayoutManager(layoutManager);
        llCatCameraMembers.setAdapter(mCatCameraMembersListAdapter);
    }

    private void getAuthMemberList() {
        RequestParams generalParam = HttpManager.getGeneralParam(this, "/api/ddm/v1/device_user_list");
        generalParam.put("uuid", mUuid);

        GlobalParam.gHttpMethod.getCatCameraDeviceMembers(this, generalParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // If the list is null or empty, the member request is skipped. The adapter then
                // keeps its previous rows, and mOtherDeviceMembers keeps its previous value.
                mAuthMemberList = (List<AuthMemberInfo>) params[0];

                if (mAuthMemberList != null && mAuthMemberList.size() > 0) {
                    // Sorts in place by ascending role before the member request, so rows appear
                    // in role order. For example roles 2, 0, 1 become 0, 1, 2. Equal roles keep
                    // the server's order, because Collections.sort is stable.
                    Collections.sort(mAuthMemberList, new ComparatorMember());

                    getMemberList();
                }
            }

            @Override
            public void onError(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraManagerMemberActivity.this, code, error);
            }

            @Override
            public void onWrong(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraManagerMemberActivity.this, code, error);
            }
        });
    }

    // 获取成员列表
    private void getMemberList() {
        RequestParams generalParam = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        generalParam.put("timestamp", System.currentTimeMillis());
        generalParam.put("detail", 1);

        GlobalParam.gHttpMethod.getMembers(this, generalParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                mMemberList = (List<MemberInfo>) params[0];

                if (null != mMemberList && mMemberList.size() > 0) {
                    // Runs only when the member list is non-empty, so an empty response leaves the
                    // previous rows on screen.
                    refreshMemberRecycler();

                    // 收集未绑定当前设备的成员
                    List<MemberInfo> otherDeviceMembers = new ArrayList<>();
                    // For example, with mUuid "B", a member with devices A and B is skipped. A
                    // member with no devices whose phone is not "NO_PHONE" is added to the
                    // other-device list.
                    for(int i = 0; i< mMemberList.size(); i++){
                        boolean flag = false;

                        // This check runs for every member, with or without devices.
                        if (TextUtils.equals(mMemberList.get(i).getContact().getPhone(), "NO_PHONE")) {
                            flag = true;
                        }

                        // A member with no devices skips the device check below.
                        for(int j = 0; j< mMemberList.get(i).getDevices().size(); j++){
                            if(TextUtils.equals(mMemberList.get(i).getDevices().get(j).getUuid(), mUuid)){
                                flag = true;
                                break;
                            }
                        }

                        if(!flag){
                            otherDeviceMembers.add(mMemberList.get(i));
                        }
                    }

                    mOtherDeviceMembers = otherDeviceMembers;
                } else if (null != mMemberList) {
                    mOtherDeviceMembers = new ArrayList<>();
                }
            }

            @Override
            public void onError(int code, String error) {
                // Failures of the member request show the raw error text as a plain Toast. The
                // user-list request uses DingUtils for this instead.
                Toast.makeText(mContext, error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWrong(int code, String error) {
                Toast.makeText(mContext, error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    //刷新成员recycler
    private void refreshMemberRecycler() {
        // runOnUiThread runs at once on the UI thread and posts otherwise. Either way, the adapter
        // lists and mShownAuthList change on the UI thread, right before notifyDataSetChanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCatCameraMembersListAdapter.setAuthList(mAuthMemberList);
                // Updated in the same runnable as the adapter's auth list, so a row position
                // always indexes the list those rows came from.
                mShownAuthList = mAuthMemberList;
                mCatCameraMembersListAdapter.setMemberList(mMemberList);
                mCatCameraMembersListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void addCatCameraMember() {
        if (mOtherDeviceMembers == null) {
            return;
        }

        // 无其他可选成员，直接添加新成员
        if (mOtherDeviceMembers.size() == 0) {
            Intent intent = new Intent(mContext, AddCatCameraNewMemberActivity.class);
            // The cast needs the list's runtime class to implement Serializable. The member list
            // is passed so the next screen knows the existing members.
            intent.putExtra("memberinfos", (Serializable) mMemberList);
            intent.putExtra("uuid", mUuid);
            startActivity(intent);
        }
        // 有其他设备的成员，进入成员选择页
        else{
            Intent intent = new Intent(mContext, AddCatCameraMembersActivity.class);
            intent.putExtra("uuid", mUuid);
            // If DeviceInfoManager has no info for this uuid, the parent and master extras are
            // simply left out.
            CatCameraInfo catCameraInfo = DeviceInfoManager.getInstance(mContext).getCatCameraInfo(mUuid);
            if (catCameraInfo != null) {
                intent.putExtra("parent", catCameraInfo.getParent());
                intent.putExtra("master", catCameraInfo.getMaster());
            }
            startActivity(intent);
        }
    }

    private void showCancelShareDialog(final String userId) {
        DialogUtils dialogUtils = new DialogUtils(mContext);
        dialogUtils.setTitle("确定取消授权？");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setOkBtnText("确认");
        dialogUtils.setCancelBtnText("不取消");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                deleteSlave(userId);
            }
        });
        dialogUtils.show();
    }

    // 取消授权
    private void deleteSlave(String uid) {
        HttpManager.getGeneralParam(this, "/api/ddm/v1/unbind_user_device");

        GlobalParam.gHttpMethod.unBindDoorMirror(this, uid, mUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Only code 0 shows the toast and reloads the authorized users. Any other code
                // passed to onSuccess shows nothing.
                int code = (int) params[0];
                if (code == 0) {
                    mToastCommon.ToastShow(CatCameraManagerMemberActivity.this, R.drawable.toast_style, -1, "成员已删除");
                    getAuthMemberList();
                }
            }

            @Override
            public void onError(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraManagerMemberActivity.this, code, msg);
            }

            @Override
            public void onWrong(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(CatCameraManagerMemberActivity.this, code, msg);
            }
        });
    }

    /**
     * Orders authorized users by ascending role and returns only -1, 0 or 1, so equal roles
     * compare as 0 and keep their order in the stable sort.
     */
    private class ComparatorMember implements Comparator<AuthMemberInfo> {

        @Override
        public int compare(AuthMemberInfo memberInfo1, AuthMemberInfo memberInfo2) {

            if (memberInfo1.getRole() > memberInfo2.getRole()) {
                return 1;
            } else if (memberInfo1.getRole() == memberInfo2.getRole()) {
                return 0;
            } else {
                return -1;
            }

        }

    }
}
