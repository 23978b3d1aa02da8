/*
 * Shows the members who are not yet bound to the device given by the "uuid" extra. Each time the
 * screen resumes it fetches all members, keeps those whose device list lacks that uuid, and
 * refreshes the list view. The adapter is built once in initView over mUnAuthMembers. Later
 * fetches refill that same list object in place and then notify the adapter.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.MemberDeviceInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;

import java.util.ArrayList;
import java.util.List;

public class CatCameraAddMembersActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.lv_other_members)
    ListView lvOtherMembers;
    private String mUuid;
    /**
     * Full member list from the last successful fetch, refilled on each response.
     */
    private List<MemberInfo> mAllMembers = new ArrayList<>();
    /**
     * Backing list of the adapter; it must be cleared and refilled rather than reassigned, or the
     * adapter would keep showing the old list.
     */
    private List<MemberInfo> mUnAuthMembers = new ArrayList<>();
    private CommonAdapter<MemberInfo> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_camera_add_members);
        ButterKnife.bind(this);
        mUuid = getIntent().getStringExtra("uuid");
        initView();
    }

    public void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                view.getId();
            }
        });

        // Each row shows the member's avatar and nickname, and puts the userid in the
        // tv_device_type text view.
        mAdapter = new CommonAdapter<MemberInfo>(this, mUnAuthMembers, R.layout.exist_member_list_item) {
            @Override
            public void convert(ViewHolder helper, MemberInfo item, View convertView, int position) {
                helper.setImageByUrl(R.id.civ_member_portrait, item.getAvatar());
                helper.setText(R.id.tv_user_name, item.getNickname());
                helper.setText(R.id.tv_device_type, item.getUserid());
            }
        };
        lvOtherMembers.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume makes the list reflect changes made on screens opened from
        // here.
        getMemberList();
    }

    private void getMemberList() {
        RequestParams param = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        // With no base parameters no request is sent, and the list keeps whatever it showed
        // before.
        if (param == null) {
            return;
        }
        param.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(CatCameraAddMembersActivity.this, param, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Both lists are cleared first, so repeated resumes replace the contents instead
                // of appending duplicates.
                mAllMembers.clear();
                mUnAuthMembers.clear();
                mAllMembers.addAll((List<MemberInfo>) params[0]);
                // Collect the members not yet authorised on this device
                for (MemberInfo member: mAllMembers) {
                    if (!checkMemberHasThisDevice(member)) {
                        mUnAuthMembers.add(member);
                    }
                }
                // Notifying after filtering updates the view with the new contents of
                // mUnAuthMembers.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, msg);
            }

            @Override
            public void onWrong(int wrongCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, wrongCode, msg);
            }
        });
    }

    /**
     * Scans the member's devices and returns true at the first one whose uuid equals mUuid; a
     * member with no devices yields false and is therefore listed. For example, devices with uuids
     * A and B and mUuid B return true, so that member is hidden.
     */
    public boolean checkMemberHasThisDevice(MemberInfo memberInfo) {
        boolean has = false;
        for (MemberDeviceInfo device: memberInfo.getDevices()) {
            // Comparison is on the device's uuid, so if mUuid is null no device matches and every
            // member is listed.
            if (device.getUuid().equals(mUuid)) {
                has = true;
                break;
            }
        }
        return has;
    }
}
