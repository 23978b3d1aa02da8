/*
 * Lists the members who do not yet have access to one device and lets the owner grant one of them
 * access, or go on to add a new member. Each time the screen resumes, the member list is fetched
 * with device details and filtered against the device uuid from the intent. The filtered list
 * replaces mDataList, so adapter rows and list positions always refer to the same entries. Tapping
 * a row opens a confirmation dialog that sends the grant request and then opens that member's
 * detail screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddDeviceMemberActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.lv_exist_member)
    ListView lv_exist_member;

    private CommonAdapter mAdapter = null;

    /**
     * Set from the "uuid" extra in initView; it names the device whose access is being granted and
     * drives the list filter.
     */
    private String mUuid = "";
    private String mParent = "";

    /**
     * After each fetch this holds only the filtered members, which is what the adapter shows, so a
     * tapped position indexes the right member here.
     */
    private List<MemberInfo> mDataList = new ArrayList<>();

    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(AddDeviceMemberActivity.this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_device_member);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        mParent = getIntent().getStringExtra("parent");

        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        mUuid = getIntent().getStringExtra("uuid");

        // Each row shows the member's avatar and nickname, plus the nicknames of all the member's
        // devices joined with ", "; for devices named "A" and "B" the row reads "A, B".
        mAdapter = new CommonAdapter<MemberInfo>(AddDeviceMemberActivity.this, mDataList, R.layout.exist_member_list_item) {
            @Override
            public void convert(ViewHolder helper, MemberInfo item, View convertView, int position) {
                helper.setImageByUrl(R.id.civ_member_portrait, item.getAvatar());
                helper.setText(R.id.tv_user_name, item.getNickname());

                String ls_device = "";
                for (int i = 0; i < item.getDevices().size();i++) {
                    // The separator is added only once the text is non-empty, so an empty first
                    // nickname makes the next name appear without a leading comma.
                    if (TextUtils.isEmpty(ls_device)) {
                        ls_device += item.getDevices().get(i).getNickname();
                    } else {
                        ls_device += ", " + item.getDevices().get(i).getNickname();
                    }
                }
                helper.setText(R.id.tv_device_type, ls_device);
            }
        };
        lv_exist_member.setAdapter(mAdapter);
        lv_exist_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                String title = "向 " + mDataList.get(position).getNickname() + " 授权门锁";

                final DialogUtils dialogUtils = new DialogUtils(AddDeviceMemberActivity.this);

                dialogUtils.setTitle(title);
                dialogUtils.setContent(mContext.getString(R.string.authorize_promption));
                dialogUtils.setOkBtnText("确认授权");
                dialogUtils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        // The grant request is sent without waiting for its result; the detail
                        // screen below opens straight away, while success or failure is shown
                        // later as a toast.
                        saveAuthorization(position);

                        // The shared role value is set to 0 before the detail screen opens.
                        GlobalParam.mCurUserRole = 0;
                        Intent intent = new Intent(mContext, MemberDetailActivity.class);
                        intent.putExtra("uuid", mUuid);
                        intent.putExtra("userid", mDataList.get(position).getUserid());
                        intent.putExtra("parent", mParent);
                        startActivity(intent);
                    }
                });
                dialogUtils.setCancelBtnText("取消");
                dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                    @Override
                    public void onCancelClicked() {

                    }
                });
                dialogUtils.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here instead of in onCreate refreshes the list whenever the user returns, for
        // example after adding a member on the next screen.
        getMemberList();
    }

    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("timestamp", System.currentTimeMillis());
        // The detail flag asks for each member's device list, which both the row text and the
        // filter below read.
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objArray) {
                // mDataList takes the raw server list first. If it is null or empty, the adapter
                // is given the empty filtered list, so no earlier row stays.
                mDataList = (List<MemberInfo>) objArray[0];
                final List<MemberInfo> filterDataList = new ArrayList<>();

                if(null != mDataList && mDataList.size() > 0) {
                    // keep only members not yet authorized for this device
                    for (int i = 0; i < mDataList.size();i++) {
                        boolean isExist = false;
                        for (int j = 0; j < mDataList.get(i).getDevices().size();j++) {
                            // A member is dropped as soon as any of their devices has this uuid;
                            // for example, a member whose devices include the current uuid leaves
                            // the list.
                            if (mDataList.get(i).getDevices().get(j).getUuid().equals(mUuid)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            filterDataList.add(mDataList.get(i));
                        }
                    }
                }
                mDataList = filterDataList;
                mAdapter.update(mDataList);
            }

            @Override
            public void onError(int wrongNo, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddDeviceMemberActivity.this, wrongNo, wrongMsg);
            }

            @Override
            public void onWrong(int wrongNo, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddDeviceMemberActivity.this, wrongNo, wrongMsg);
            }
        });
    }

    @OnClick(R.id.btn_add)
    public void onAddClicked() {
        Intent intent = new Intent(AddDeviceMemberActivity.this, AddMemberActivity.class);
        // The cast holds because mDataList is always an ArrayList here: either the initial empty
        // one or the filtered list built in getMemberList.
        intent.putExtra("memberinfos", (Serializable) mDataList);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        startActivity(intent);
    }

    private void saveAuthorization(int position) {
        // Grants fingerprint, password and Bluetooth access together for the chosen member on this
        // device.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_ADD_MEMBER_4_DEVICE);
        params.put("uuid", mUuid);
        // Reads the member at the tapped position from the filtered list, the same entry the
        // dialog title was built from.
        params.put("userid", mDataList.get(position).getUserid());
        params.put("fp_on", true);
        params.put("pwd_on", true);
        params.put("ble_on", true);
        GlobalParam.gHttpMethod.addMember4Device(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objArray) {
                mToastCommon.ToastShow(AddDeviceMemberActivity.this, R.drawable.toast_style, -1, "添加成员成功");
            }

            @Override
            public void onError(int wrongNo, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddDeviceMemberActivity.this, wrongNo, wrongMsg);
            }

            @Override
            public void onWrong(int wrongNo, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddDeviceMemberActivity.this, wrongNo, wrongMsg);
            }
        });
    }
}
