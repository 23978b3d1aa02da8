/*
 * Shows a lock's model, serial number, app version and Bluetooth version, plus a button that
 * displays the serial as a QR code. initView hides the hardware, BLE and fingerprint rows and
 * relabels the zigbee row as the Bluetooth version. It then asks the server for device info using
 * the uuid from the intent. A successful reply replaces mLockInfo and fills the text views. The QR
 * button works only once that reply has supplied hardware info.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.LockInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.ui.fragment.SnQRCodeFragment;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

public class LockRedCardAboutActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_device_type)
    TextView tv_device_type;
    @BindView(R.id.tv_sn)
    TextView tv_sn;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.rl_hardware)
    RelativeLayout rl_hardware;
    @BindView(R.id.tv_hardware_title)
    TextView tv_hardware_title;
    @BindView(R.id.tv_hardware)
    TextView tv_hardware;
    @BindView(R.id.rl_ble)
    RelativeLayout rl_ble;
    @BindView(R.id.tv_ble)
    TextView tv_ble;
    @BindView(R.id.rl_fingerprint)
    RelativeLayout rl_fingerprint;
    @BindView(R.id.tv_fingerprint)
    TextView tv_fingerprint;
    @BindView(R.id.tv_zigbee_title)
    TextView tv_zigbee_title;
    @BindView(R.id.tv_zigbee)
    TextView tv_zigbee;
    @BindView(R.id.tv_generate_bitmap)
    TextView tv_generate_bitmap;

    private ToastCommon mToastCommon;

    /**
     * Starts as the intent's LockInfo and is replaced by the server's copy. If the reply holds
     * null, this becomes null and the QR button stops working.
     */
    private LockInfo mLockInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_redcard_about_lock);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        // The caller must pass a LockInfo under "lockinfo"; its uuid is read below without a null
        // check.
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");

        rl_hardware.setVisibility(View.GONE);
        rl_ble.setVisibility(View.GONE);
        rl_fingerprint.setVisibility(View.GONE);
        // The zigbee row is reused, so tv_zigbee shows the BLE version set in setVersionInfo.
        tv_zigbee_title.setText("蓝牙版本号");

        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_INFO);
        params.put("uuid", mLockInfo.getUuid());

        GlobalParam.gHttpMethod.getDeviceInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Replaces the intent's object wholesale, so only data from the server is shown
                // afterwards.
                mLockInfo = (LockInfo) params[0];
                if (mLockInfo != null) {
                    setVersionInfo(mLockInfo);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                // Error and wrong replies share the same toast helper and leave the fields blank.
                DingUtils.showErrorAndWrongToastCommon(LockRedCardAboutActivity.this, errcode, errmsg);
            }

            @Override
            public void onWrong(int ret, String msg) {
                DingUtils.showErrorAndWrongToastCommon(LockRedCardAboutActivity.this, ret, msg);
            }
        });
    }

    @OnClick(R.id.tv_generate_bitmap)
    public void generateBitmap() {
        // Nothing to encode until the server reply has supplied hardware info with a serial
        // number.
        if (mLockInfo == null || mLockInfo.getHardwareInfo() == null) {
            return;
        }
        SnQRCodeFragment fragmentQRCode = new SnQRCodeFragment();
        Bundle bundle = new Bundle();
        // The fragment reads the serial from its arguments under the key "sn".
        bundle.putString("sn", mLockInfo.getHardwareInfo().getSn());
        fragmentQRCode.setArguments(bundle);
        fragmentQRCode.show(getSupportFragmentManager(), "");
    }

    /**
     * The model is always set, but the serial and versions only when hardware info exists. Its
     * versions object is read without a null check.
     */
    private void setVersionInfo(LockInfo lockInfo) {
        tv_device_type.setText(lockInfo.getModel());
        if (lockInfo.getHardwareInfo() != null) {
            tv_sn.setText(lockInfo.getHardwareInfo().getSn());
            tv_version.setText(lockInfo.getHardwareInfo().getVersions().getApp_version());
            tv_zigbee.setText(lockInfo.getHardwareInfo().getVersions().getBle_version());
        }
    }
}
