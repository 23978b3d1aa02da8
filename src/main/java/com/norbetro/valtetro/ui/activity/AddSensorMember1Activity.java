/*
 * Lists lock members who can still be given access to a sensor and grants it on tap. initView
 * reads the uuid, parent, full member list and existing authorizations from the intent. It filters
 * already-authorized members and "NO_PHONE" members out into mData, which backs the list.
 * Confirming the dialog sends an add request and opens the member detail screen; the row leaves
 * mData only when the server reports success. The add-new button opens the second step, and a
 * result code of 1 from it closes this screen.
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
import com.valtetro.ydservice.model.MemberDeviceInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.SensorAuthMemberInfo;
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

import net.qiujuer.genius.ui.widget.Button;

public class AddSensorMember1Activity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.lv_exist_member)
    ListView lv_exist_member;
    @BindView(R.id.btn_add_new)
    Button btn_add_new;

    /**
     * RESULT_OK hides Activity.RESULT_OK inside this class, so unqualified uses here mean 1 rather
     * than the platform value -1.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 2;

    private String mUuid, mParent;

    /**
     * Replaced in initView by the "auths" intent extra.
     */
    private List<SensorAuthMemberInfo> mSensorAuthMemberList = new ArrayList<>();

    private List<MemberInfo> mMemberList = new ArrayList<>();
    /**
     * Backs the adapter. A successful authorization removes rows from it, so later positions shift
     * down by one after each success.
     */
    private List<MemberInfo> mData = new ArrayList<>();  //授权了一部分的门磁，剩下要添加的成员

    private CommonAdapter<MemberInfo> mAdapter;

    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_sensor_member_1);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    public void initView() {
        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        // The "members" and "auths" extras must both be present, because the loop below calls
        // size() and isEmpty() on them.
        mMemberList = (List<MemberInfo>) getIntent().getSerializableExtra("members");
        mSensorAuthMemberList = (List<SensorAuthMemberInfo>) getIntent().getSerializableExtra("auths");

        // A member is added only when the inner loop reaches the last auth without breaking. That
        // requires no auth with the same userid and a phone other than "NO_PHONE". Example:
        // members A, B, C with auth for B gives A, C. With an empty auth list the inner loop never
        // runs, so every member whose phone is not "NO_PHONE" is added directly.
        for (int i = 0; i < mMemberList.size(); i++) {
            if (mSensorAuthMemberList.isEmpty()
                    && !TextUtils.equals(mMemberList.get(i).getContact().getPhone(), "NO_PHONE")) {
                mData.add(mMemberList.get(i));
            }
            for (int j = 0; j < mSensorAuthMemberList.size(); j++) {
                if (mMemberList.get(i).getUserid().equals(mSensorAuthMemberList.get(j).getUserid())
                        || TextUtils.equals(mMemberList.get(i).getContact().getPhone(), "NO_PHONE")) {
                    break;
                }
                // A member is added only on the last index, so it is added at most once even when
                // several auths are checked.
                if (j == mSensorAuthMemberList.size() - 1) {
                    mData.add(mMemberList.get(i));
                }
            }
        }

        mAdapter = new CommonAdapter<MemberInfo>(AddSensorMember1Activity.this,
                mData, R.layout.exist_member_list_item) {
            @Override
            public void convert(ViewHolder helper, MemberInfo item, View convertView, int position) {
                helper.setImageByUrl(R.id.civ_member_portrait, item.getAvatar());
                helper.setText(R.id.tv_user_name, item.getNickname());

                // Joins device nicknames with ", " and no leading separator. For example, devices
                // "A" and "B" give "A, B", and a member with no devices shows an empty string.
                String deviceName = "";

                for (int i = 0; i < item.getDevices().size(); i++) {
                    if (TextUtils.isEmpty(deviceName)) {
                        deviceName = deviceName + item.getDevices().get(i).getNickname();
                    } else {
                        deviceName = deviceName + ", " + item.getDevices().get(i).getNickname();
                    }
                }
                helper.setText(R.id.tv_device_type, deviceName);
            }
        };

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        lv_exist_member.setAdapter(mAdapter);
        lv_exist_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // position indexes mData, the same list the adapter displays.
                String dialogTitle = "向 " + mData.get(position).getNickname()
                        + " 授权门磁";

                DialogUtils dialogUtils = new DialogUtils(AddSensorMember1Activity.this);
                dialogUtils.setTitle(dialogTitle);
                dialogUtils.setContent(mContext.getString(R.string.authorize_sensor_promption));
                dialogUtils.setOkBtnText("确认授权");
                dialogUtils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        // The tapped row is not removed here but only in saveAuthorization's
                        // success callback.
                        saveAuthorization(position);
                        mAdapter.notifyDataSetChanged();
                        GlobalParam.mCurUserRole = 0;
                        Intent intent = new Intent(mContext, SensorMemberDetailActivity.class);
                        intent.putExtra("uuid", mUuid);
                        intent.putExtra("member", (Serializable) mData.get(position));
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


    /**
     * Posts the lock uuid and the chosen member's userid to the add endpoint. On success it
     * removes the row at pos and refreshes the list. Error and wrong replies both pass their code
     * and message to DingUtils.showErrorAndWrongToastCommon, and the row stays in the list.
     */
    private void saveAuthorization(final int pos) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/dds/v1/auth/operations/add");
        params.put("uuid", mUuid);
        params.put("userid", mData.get(pos).getUserid());
        GlobalParam.gHttpMethod.addSensorMember(AddSensorMember1Activity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                // Removes by the index that was captured when the row was tapped.
                mData.remove(pos);
                mAdapter.notifyDataSetChanged();

                mToastCommon.ToastShow(AddSensorMember1Activity.this, R.drawable.toast_style, -1, "添加门磁成员成功");
            }

            @Override
            public void onError(int error_code, String error_msg) {
                DingUtils.showErrorAndWrongToastCommon(AddSensorMember1Activity.this, error_code, error_msg);
            }

            @Override
            public void onWrong(int error_code, String wrong_msg) {
                DingUtils.showErrorAndWrongToastCommon(AddSensorMember1Activity.this, error_code, wrong_msg);
            }
        });
    }

    @OnClick(R.id.btn_add_new)
    public void onAddClicked() {
        Intent intent = new Intent(this, AddSensorMember2Activity.class);
        // The second step receives the full member list, not the filtered mData.
        intent.putExtra("memberinfos", (Serializable) mMemberList);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, and it is compared with this class's constant 1. Request 1
        // is the only one started here, so a child returning 1 closes this screen.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
