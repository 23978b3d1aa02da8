/*
 * Shows one device's members in a list sorted by role, with a footer row that counts temporary
 * passwords. The device uuid, parent and member list come from intent extras read in initView.
 * From here, the title bar's right button opens AddDeviceMemberActivity with the same data, and a
 * member tap opens MemberDetailActivity and closes this screen. The footer opens
 * TempPwdListActivity. Each onResume recomputes the footer count from DeviceInfoManager's stored
 * password list.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.qiujuer.genius.ui.widget.TextView;

public class MembersActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.lv_member_list)
    ListView lv_member_list;

    /**
     * Footer count label; initView gives it a first value, and setTempPwdCount overwrites it on
     * every resume.
     */
    private TextView mPwdCount = null;
    private CommonAdapter mAdapter = null;
    /**
     * Replaced in initView by the list from the intent; the adapter, the click handlers and the
     * add-member extra all use that one object, so its in-place sort sets the order shown.
     */
    private List<AuthMemberInfo> mMemberList = new ArrayList<>();
    private String mUuid = "";
    private String mParent = "";

    private DeviceInfoManager mDeviceInfoManager;
    private YDBleManager mYDBleManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_members);

        // Binding must follow setContentView so titlebar and lv_member_list can be found, and it
        // must precede initView, which uses them.
        ButterKnife.bind(this);
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        mYDBleManager = YDBleManager.getInstance();

        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.iv_right:
                        Intent intent = new Intent(mContext, AddDeviceMemberActivity.class);
                        intent.putExtra("uuid", mUuid);
                        intent.putExtra("parent", mParent);
                        // Passes the current members so the add screen receives the same list
                        // shown here.
                        intent.putExtra("members", (Serializable) mMemberList);
                        startActivity(intent);
                        break;
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // Requires the members extra: a missing one leaves the list null, and the sort below
        // dereferences it.
        mMemberList = (List<AuthMemberInfo>) getIntent().getSerializableExtra("members");
        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");

        // Sorts in place by ascending role; for example, roles 2, 1, 3 become 1, 2, 3.
        // Collections.sort is stable, so members with equal roles keep their intent order.
        Collections.sort(mMemberList, new ComparatorMember());

        mAdapter = new CommonAdapter<AuthMemberInfo>(this, mMemberList, R.layout.member_list_item) {
            @Override
            public void convert(ViewHolder helper, AuthMemberInfo item, View convertView, int position) {
                // Only role 1 shows the manager badge.
                if (item.getRole() == 1) {
                    helper.setVisible(R.id.btn_manager);
                } else {
                    helper.setHideInvisible(R.id.btn_manager);
                }

                helper.setImageByUrl(R.id.civ_member_portrait, item.getPortraitUrl());
                helper.setText(R.id.tv_user_name, item.getUserName());

                String auth_desc = "";
                // The fingerprint label is considered only when GlobalParam.mCurDeviceModel is in
                // YDBleManager.F3_MODEL_ARR, as DingUtils.isHave checks.
                if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, GlobalParam.mCurDeviceModel)) {
                    if (item.getSettings().getPermission().getFp().getIs_on() == 1) {
                        auth_desc += "指纹解锁";
                    }
                }

                // Labels are joined with a full-width comma only after the first one; with
                // fingerprint off and App and password on, the text is "App解锁，密码解锁", and with all
                // three off it stays empty.
                if (item.getSettings().getPermission().getBle().getIs_on() == 1) {
                    if (TextUtils.isEmpty(auth_desc)) {
                        auth_desc += "App解锁";
                    } else {
                        auth_desc += "，App解锁";
                    }
                }

                if (item.getSettings().getPermission().getPwd().getIs_on() == 1) {
                    if (TextUtils.isEmpty(auth_desc)) {
                        auth_desc += "密码解锁";
                    } else {
                        auth_desc += "，密码解锁";
                    }
                }

                helper.setText(R.id.tv_auth_desc, auth_desc);
            }
        };

        // Inflated with no parent because the ListView adds it as a footer below all member rows.
        View footview = LayoutInflater.from(this).inflate(R.layout.temp_pwd_footview, null);
        RelativeLayout rl = (RelativeLayout) footview.findViewById(R.id.rl_temp_pwd);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toTempPwdListActivity();
            }
        });
        mPwdCount = (TextView) footview.findViewById(R.id.tv_pwd_count);
        // This first figure is the stored count minus one; onResume runs after onCreate and
        // replaces it with the filtered count from setTempPwdCount.
        mPwdCount.setText((mDeviceInfoManager.getPwdCount(mUuid)-1) + "个");
        // The footer is added before setAdapter, which older Android releases require for ListView
        // headers and footers.
        lv_member_list.addFooterView(footview);

        lv_member_list.setAdapter(mAdapter);

        lv_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到成员详情页
                GlobalParam.mCurUserRole = mMemberList.get(position).getRole();
                Intent intent = new Intent(mContext, MemberDetailActivity.class);
                intent.putExtra("uuid", mUuid);
                intent.putExtra("parent", mParent);
                intent.putExtra("userid", mMemberList.get(position).getUserid());
                startActivity(intent);
                // Finishing here means leaving the detail screen does not return to this list.
                finish();
            }
        });
    }

    public void toTempPwdListActivity() {
        Intent intent = new Intent(this, TempPwdListActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mParent);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("MembersActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // The count is recomputed on every resume, including the first, so the footer is refreshed
        // whenever the screen returns.
        setTempPwdCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MembersActivity");
        MobclickAgent.onPause(this);
    }

    private void setTempPwdCount() {
        // Requests the password list from the server before reading the copy stored for this uuid;
        // the count uses only what syncPwdFromFile returns.
        mYDBleManager.getPwdListFromServer4C(this, mUuid);
        ArrayList<LockPasswordInfo> mPwds = mDeviceInfoManager.syncPwdFromFile(mUuid);
        int temp_count = 0;
        for (int i = 0; i < mPwds.size(); i++) {
            LockPasswordInfo pwdInfo = mPwds.get(i);
            // A password counts as temporary only if it has no userid, is not the default
            // (is_default not 1) and has pwd_state 2. For example, entries (userid "", default 0,
            // state 2) and (userid "a", default 0, state 2) give a count of 1.
            if ((pwdInfo.getUserid() == null || pwdInfo.getUserid().isEmpty())
                    && pwdInfo.getIs_default() != 1
                    && pwdInfo.getPwd_state() == 2) {
                temp_count++;
            }
        }
        mPwdCount.setText(temp_count + "个");

        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/");
        // If no general parameters can be built, the method returns early; by then the label has
        // already been updated.
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid);

    }

    /**
     * Orders members by role, smallest first.
     */
    private class ComparatorMember implements Comparator<AuthMemberInfo> {

        @Override
        public int compare(AuthMemberInfo memberInfo1, AuthMemberInfo memberInfo2) {
            // Compares roles explicitly, so the result is always -1, 0 or 1 and equal roles return
            // 0.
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
