/*
 * Shows one center device, picked by the "uuid" intent extra, together with every lock and sensor
 * whose parent equals that uuid, in a horizontal list. All device data comes from the shared
 * DeviceInfoManager. onCreate reads the center once, builds the member list and wires the views.
 * Each onResume posts a refresh message whose handler re-reads the center, rebuilds the list and
 * hands it to the adapter again. Tapping a member opens a lock or sensor detail screen according
 * to its type tag, and the title bar's right icon opens the settings screen for a result.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.CenterMemberRecyclerViewAdapter;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.ArrayList;
import java.util.List;

public class CenterDetailActivity extends BaseActivity {


    private static final String TAG = "CenterDetailActivity";


    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.ll_member_container)
    RecyclerView ll_member_container;

    @BindView(R.id.tv_no_member)
    TextView tv_no_member;

    @BindView(R.id.iv_open_animation_ring)
    ImageView iv_open_animation_ring;

    @BindView(R.id.rl_layoutmember)
    RelativeLayout rl_layoutmember;


    /**
     * Created once in initView; the refresh path reuses it instead of building a new adapter.
     */
    private CenterMemberRecyclerViewAdapter memberAdapter = null;

    /**
     * Snapshot of the center from the manager, replaced on every refresh; a null result on refresh
     * closes the screen.
     */
    private CenterInfo mCenterInfo;
    /**
     * Cleared and refilled in place by getCenterDeviceMemberList, so this field keeps pointing at
     * the same list object that is handed to the adapter.
     */
    private List<DeviceBaseInfo> mDeviceBaseInfo = new ArrayList<>();
    /**
     * Sent to the settings screen as "role"; nothing in this class changes it from 0.
     */
    private int mRole = 0;

    private DialogUtils mPrivacyDialog;

    private static final int UI_REFRESH_DEVICE_INFO  = 101;
    private DeviceInfoManager mDeviceInfoManager;

    private ToastCommon mToastCommon;

    private String mUuid;

    /**
     * Request code used when the settings screen is opened for a result.
     */
    private static final int ACTIVITY_REQUEST = 200;

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates it, here the
     * main thread that constructs the activity, so handleMessage runs on the UI thread.
     */
    Handler mUIHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UI_REFRESH_DEVICE_INFO:
                    // Re-read on every refresh so the title and status show whatever the manager
                    // holds now.
                    mCenterInfo = mDeviceInfoManager.getCenterInfo(mUuid);
                    // The manager no longer has a record for this uuid, so the screen closes
                    // instead of showing stale data.
                    if (mCenterInfo == null) {
                        finish();
                        break;
                    }

                    if (mCenterInfo != null) {
                        if (mCenterInfo.getSettings() != null) {
                            titlebar.setTilte(DingUtils.getLimitLengthName(mCenterInfo.getSettings().getNickname()));
                        }
                    }
                    // Rebuild first so the adapter gets the fresh list; refreshMemberRecycler also
                    // redraws the online/offline ring.
                    getCenterDeviceMemberList();
                    refreshMemberRecycler();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Key for every lookup: the center itself and the parent match for its members.
        mUuid = getIntent().getStringExtra("uuid");

        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        mCenterInfo = mDeviceInfoManager.getCenterInfo(mUuid);
        Log.i("mCenterInfo", new Gson().toJson(mCenterInfo));
        // Views must be bound before getCenterDeviceMemberList, which toggles the member layout
        // and the empty label.
        setContentView(R.layout.activity_center_detail);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        // Fills the member list before initView hands it to the new adapter.
        getCenterDeviceMemberList();

        initView();

    }


    /**
     * Pushes the member list into the adapter and sets the ring image: an onoff_line value of 1
     * picks the online picture, and any other value picks the offline one. runOnUiThread runs the
     * block at once when already on the UI thread, as it is from the handler.
     */
    public void refreshMemberRecycler() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                memberAdapter.setCenterDeviceMemberList(mDeviceBaseInfo);
                memberAdapter.notifyDataSetChanged();
                if (mCenterInfo.getOnoff_line() == 1) {
                    iv_open_animation_ring.setImageResource(R.mipmap.center_detail_page_online);
                } else {
                    iv_open_animation_ring.setImageResource(R.mipmap.center_detail_page_offline);
                }
            }
        });

    }

    private void initView() {
        memberAdapter = new CenterMemberRecyclerViewAdapter(CenterDetailActivity.this);
        memberAdapter.setCenterDeviceMemberList(mDeviceBaseInfo);

        memberAdapter.setListener(new CenterMemberRecyclerViewAdapter.IMemberRecyclerViewListener() {
            @Override
            public void memberItemOnClick(DeviceBaseInfo authInfo) {
                // Type tags come from getCenterDeviceMemberList: "102" marks a lock and "103" a
                // sensor; any other tag is ignored on tap.
                if (TextUtils.equals(authInfo.getDeviceType(), "102")) {
                    // The lock screen needs Bluetooth Low Energy; without that system feature a
                    // red toast appears and nothing opens.
                    boolean ble_ok = CenterDetailActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);//如果不具备蓝牙功能
                    if (!ble_ok) {
                        mToastCommon.ToastShow(CenterDetailActivity.this, R.drawable.toast_style_red, -1, "该设备暂不支持低功耗蓝牙");
                        return;
                    }

                    Intent it_InitLock = new Intent(CenterDetailActivity.this, LockDetailActivity.class);

                    Bundle bundle_InitLock = new Bundle();
                    // The whole DeviceBaseInfo wrapper is passed as a Serializable under
                    // "deviceobj".
                    bundle_InitLock.putSerializable("deviceobj", authInfo);

                    it_InitLock.putExtras(bundle_InitLock);

                    CenterDetailActivity.this.startActivity(it_InitLock);
                } else if (TextUtils.equals(authInfo.getDeviceType(), "103")) {

                    Intent it_InitSensor = new Intent(CenterDetailActivity.this, SensorDetailActivity.class);
                    // The cast is valid because getCenterDeviceMemberList stores a SensorInfo in
                    // every "103" entry; only its uuid is passed on.
                    it_InitSensor.putExtra("uuid", ((SensorInfo) authInfo.getDeviceObj()).getUuid());
                    CenterDetailActivity.this.startActivity(it_InitSensor);
                }
            }
        });

        // Horizontal and not reversed, so members appear left to right in list order.
        LinearLayoutManager deviceLayout = new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
        ll_member_container.setLayoutManager(deviceLayout);
        ll_member_container.setAdapter(memberAdapter);


        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                    case R.id.iv_right:
                        /*
                         * 进入中心设置界面
                         */
                        Intent gotoCenterSettingActivityIntent = new Intent(mContext, CenterSettingActivity.class);
                        Bundle centerBundle = new Bundle();
                        centerBundle.putSerializable("centerinfo", mCenterInfo);
                        gotoCenterSettingActivityIntent.putExtras(centerBundle);
                        gotoCenterSettingActivityIntent.putExtra("role", mRole);
                        // Passes the current center snapshot and role; ACTIVITY_REQUEST tags the
                        // result when the settings screen returns.
                        startActivityForResult(gotoCenterSettingActivityIntent, ACTIVITY_REQUEST);

                        break;

                    default:
                        break;
                }

            }
        });

        // The nickname is shortened by getLimitLengthName, the same as on refresh.
        String nickname = mCenterInfo.getSettings().getNickname();
        titlebar.setTilte(DingUtils.getLimitLengthName(nickname));

        // Same online/offline choice as refreshMemberRecycler.
        if (mCenterInfo.getOnoff_line() == 1) {
            iv_open_animation_ring.setImageResource(R.mipmap.center_detail_page_online);
        } else {
            iv_open_animation_ring.setImageResource(R.mipmap.center_detail_page_offline);
        }
    }


    /**
     * Rebuilds mDeviceBaseInfo from the manager's full lock and sensor lists, keeping only entries
     * whose parent equals mUuid. Locks are added first and sensors after them, which sets the
     * display order. Example: locks A (parent = uuid) and B (another parent) plus sensor S (parent
     * = uuid) give [A tagged "102", S tagged "103"]. TextUtils.equals treats two nulls as equal,
     * so a null mUuid matches only entries whose parent is null.
     */
    private void getCenterDeviceMemberList() {
        mDeviceBaseInfo.clear();

        List<LockInfo> mLockNameInfo = mDeviceInfoManager.getmLockers();

        for (int i = 0; i < mLockNameInfo.size(); i++) {
            if (TextUtils.equals(mLockNameInfo.get(i).getParent(), mUuid)) {
                DeviceBaseInfo deviceInfo = new DeviceBaseInfo();
                deviceInfo.setDeviceType("102");
                deviceInfo.setDeviceObj(mLockNameInfo.get(i));
                mDeviceBaseInfo.add(deviceInfo);
            }
        }

        List<SensorInfo> mSensorNameInfo = mDeviceInfoManager.getmSensors();
        for (int i = 0; i < mSensorNameInfo.size(); i++) {
            if (TextUtils.equals(mSensorNameInfo.get(i).getParent(), mUuid)) {
                DeviceBaseInfo deviceInfo = new DeviceBaseInfo();
                deviceInfo.setDeviceType("103");
                deviceInfo.setDeviceObj(mSensorNameInfo.get(i));
                mDeviceBaseInfo.add(deviceInfo);
            }
        }

        // An empty result hides the list container and shows the no-member label instead.
        if (mDeviceBaseInfo.size() > 0) {
            rl_layoutmember.setVisibility(View.VISIBLE);
            tv_no_member.setVisibility(View.GONE);
        } else {
            rl_layoutmember.setVisibility(View.GONE);
            tv_no_member.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground triggers a refresh through the handler.
        mUIHandler.sendEmptyMessage(UI_REFRESH_DEVICE_INFO);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a refresh that has not been handled yet, so it does not run while the screen is in
        // the background.
        mUIHandler.removeMessages(UI_REFRESH_DEVICE_INFO);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the terms dialog and returns early if one is already showing. The text comes from
     * preferences under "clause_gy" plus the center model, falling back to a string resource when
     * that value is empty. Declining finishes this screen, and the OK handler does nothing.
     */
    private void showPrivacyPolicies() {
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) return;
        String privacyMsg = (String) SPUtil.getInstance(this).get("clause_gy" + mCenterInfo.getModel(), "");
        if (TextUtils.isEmpty(privacyMsg)) privacyMsg = getString(R.string.representation_warranties);
        mPrivacyDialog = new DialogUtils(CenterDetailActivity.this);
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(privacyMsg);
        mPrivacyDialog.setCancelBtnText("不同意");
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                finish();
            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });

        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                // The two link handlers differ only in the first argument: 1 here and 2 in the
                // other one.
                HttpRequestUtils.enterHtmlPage(CenterDetailActivity.this, 1, "20", mCenterInfo.getModel());
            }
        });

        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.enterHtmlPage(CenterDetailActivity.this, 2, "20", mCenterInfo.getModel());
            }
        });

        mPrivacyDialog.showPrivacyPolicies(true);
    }
}
