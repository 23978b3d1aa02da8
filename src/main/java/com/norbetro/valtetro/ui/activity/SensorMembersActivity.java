/*
 * Lists the members authorised on one sensor, showing each with the portrait and nickname from the
 * account's member list. Each onResume fetches the auth entries, refreshes the list and, when
 * there are any, fetches the member details; both fetches post to a main-thread handler that
 * redraws the adapter. Rows are matched to members by userid, so a row shows a default portrait
 * and a blank name until the second fetch supplies a match. Tapping a row opens its detail screen,
 * and the title bar's right button opens the add-member flow with both lists.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.SensorAuthMemberInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SensorMembersActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.lv_member_list)
    ListView lv_member_list;

    /**
     * mMemberList holds the account's member details and is replaced wholesale by getMemberList.
     * mSensorAuthMemberList is cleared and refilled rather than reassigned, so it stays the object
     * the adapter was built with.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    private List<SensorAuthMemberInfo> mSensorAuthMemberList = new ArrayList<>();
    private String mParent, mUuid;
    private DeviceInfoManager mDeviceInfoManager;
    public static final String TAG = "SensorMembersActivity";
    private DeviceBaseInfo mDeviceInfo;
    private CommonAdapter<SensorAuthMemberInfo> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_sensor_members);
        ButterKnife.bind(this);
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        initView();
    }

    private void initView() {
        mParent = getIntent().getStringExtra("parent");
        mUuid = getIntent().getStringExtra("uuid");
        mDeviceInfo = (DeviceBaseInfo) getIntent().getSerializableExtra("deviceInfo");

        // Each row is one auth entry; the row layout has a portrait, a name and a manager badge
        // that is shown only for role 1.
        adapter = new CommonAdapter<SensorAuthMemberInfo>(this, mSensorAuthMemberList, R.layout.sensor_member_list_item) {
            @Override
            public void convert(ViewHolder helper, SensorAuthMemberInfo item, View convertView, int position) throws ParseException {
                // The row is reset to the default portrait and an empty name first, so a row whose
                // auth entry has no matching member shows defaults rather than whatever the view
                // held before.
                helper.setImageResource(R.id.civ_member_portrait, R.mipmap.user_default);
                helper.setText(R.id.tv_user_name, "");
                // Every member is checked and the loop never breaks, so if several members share
                // the userid, the last one's data is shown.
                for (int i = 0; i < mMemberList.size(); i++) {
                    if (item.getUserid().equals(mMemberList.get(i).getUserid())) {
                        if (TextUtils.isEmpty(mMemberList.get(i).getAvatar())) {
                            helper.setImageResource(R.id.civ_member_portrait, R.mipmap.user_default);
                        } else {
                            helper.setImageByUrl(R.id.civ_member_portrait, mMemberList.get(i).getAvatar());
                        }
                        helper.setText(R.id.tv_user_name, mMemberList.get(i).getNickname());
                    }
                }

                // 非管理员隐藏管理员标识
                if (item.getRole() != 1) {
                    helper.setHideGone(R.id.btn_manager);
                } else {
                    helper.setVisible(R.id.btn_manager);
                }
            }
        };
        lv_member_list.setAdapter(adapter);
        lv_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The role is forced to 0 before the detail screen opens; with that value the
                // detail screen shows the rename row and hides the manager badge.
                GlobalParam.mCurUserRole = 0;
                Intent intent = new Intent(mContext, SensorMemberDetailActivity.class);
                intent.putExtra("uuid", mUuid);
                intent.putExtra("parent", mParent);
                // Rows with no member matching the auth entry's userid are not opened.
                MemberInfo member = getMemberInfoByAuth(mSensorAuthMemberList.get(position));
                if (member == null) {
                    return;
                }
                intent.putExtra("member", member);
                startActivity(intent);
            }
        });
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                    case R.id.iv_right:
                        // Hands both current lists to the add screen; the casts rely on the lists
                        // being serializable objects at runtime.
                        Intent intent = new Intent(SensorMembersActivity.this, AddSensorMember1Activity.class);
                        intent.putExtra("uuid", mUuid);
                        intent.putExtra("parent", mParent);
                        intent.putExtra("members", (Serializable) mMemberList);
                        intent.putExtra("auths", (Serializable) mSensorAuthMemberList);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * A linear scan over mMemberList by userid. It returns the last match, or null when the member
     * list has no such userid, for example before getMemberList has succeeded.
     */
    public MemberInfo getMemberInfoByAuth(SensorAuthMemberInfo memberInfo) {
        MemberInfo member = null;
        for (int i = 0; i < mMemberList.size(); i++) {
            if (memberInfo.getUserid().equals(mMemberList.get(i).getUserid())) {
                member = mMemberList.get(i);
            }
        }
        return member;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the add or detail screens shows current
        // membership.
        getAuthMemberList();
    }

    private void getAuthMemberList() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/auth/");

        // Only device type "103" adds the sensor's uuid to the request, taken from the device
        // object cast to SensorInfo; other types send only the general parameters.
        if (mDeviceInfo.getDeviceType().equals("103")) {
            requestParams.put("uuid", ((SensorInfo) mDeviceInfo.getDeviceObj()).getUuid());
        }
        GlobalParam.gHttpMethod.getSensorMembers(this,
                requestParams, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // The adapter is refreshed even for an empty result so cleared rows
                        // disappear. The member fetch is skipped when there are no auth entries.
                        mSensorAuthMemberList.clear();
                        mSensorAuthMemberList.addAll((List<SensorAuthMemberInfo>) result[0]);
                        mUIHandler.sendEmptyMessage(REFRESH_MEMBER_INFO);
                        if (mSensorAuthMemberList == null || mSensorAuthMemberList.size() <= 0) {
                            return;
                        }
                        getMemberList();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        DingUtils.showErrorAndWrongToastCommon(mContext, code, msg);
                    }

                    @Override
                    public void onWrong(int code, String msg) {
                        DingUtils.showErrorAndWrongToastCommon(mContext, code, msg);
                    }
                });
    }

    /**
     * Both network callbacks post REFRESH_MEMBER_INFO here instead of touching the adapter. The
     * handler is created on the main thread along with the activity, so notifyDataSetChanged runs
     * there.
     */
    private final int REFRESH_MEMBER_INFO = 1;
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_MEMBER_INFO:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void getMemberList() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        requestParams.put("timestamp", System.currentTimeMillis());
        requestParams.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, requestParams,
                new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // The member list is swapped for the server's list, and the adapter's
                        // convert reads this field on each draw, so the new names and portraits
                        // show after the refresh. An empty result skips the refresh and rows keep
                        // their defaults.
                        mMemberList = (List<MemberInfo>) result[0];
                        if (mMemberList == null || mMemberList.size() <= 0) {
                            return;
                        }
                        mUIHandler.sendEmptyMessage(REFRESH_MEMBER_INFO);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        DingUtils.showErrorAndWrongToastCommon(mContext, code, msg);
                    }

                    @Override
                    public void onWrong(int code, String msg) {
                        DingUtils.showErrorAndWrongToastCommon(mContext, code, msg);
                    }
                });
    }
}
