/*
 * Shows a lock's model, serial number and several firmware versions, and can pop up a QR code
 * dialog for its serial number. initView renders the LockInfo from the launching intent, then asks
 * the server for fresh device info by uuid and re-renders from any non-null reply, with errors and
 * wrong results routed to a shared toast helper. setVersionInfo also decides row visibility: the
 * ble and fingerprint rows need a model listed in YDBleManager.F3_MODEL_ARR, and the lock body
 * rows need DingUtils.isNOHaveZigbee to return true, both also needing hardware info.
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
import com.norbetro.ydbleapi.manager.YDBleManager;

public class AboutLockActivity extends BaseActivity {

    private ToastCommon mToastCommon;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.rl_ble)
    RelativeLayout rl_ble;
    @BindView(R.id.rl_fingerprint)
    RelativeLayout rl_fingerprint;
    @BindView(R.id.tv_sn)
    TextView tv_sn;
    @BindView(R.id.tv_device_type)
    TextView tv_device_type;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.tv_zigbee)
    TextView tv_zigbee;
    @BindView(R.id.tv_hardware)
    TextView tv_hardware;
    @BindView(R.id.tv_ble)
    TextView tv_ble;
    @BindView(R.id.tv_fingerprint)
    TextView tv_fingerprint;
    @BindView(R.id.tv_generate_bitmap)
    TextView tv_generate_bitmap;
    @BindView(R.id.rl_lockbody_type)
    RelativeLayout rl_lockbody_type;
    @BindView(R.id.tv_lockbody_hardware)
    TextView tv_lockbody_hardware;
    @BindView(R.id.rl_lockbody_sn)
    RelativeLayout rl_lockbody_sn;
    @BindView(R.id.tv_lockbody_sn)
    TextView tv_lockbody_sn;
    /**
     * Only the intent copy is kept; generateBitmap reads its serial number, not the server
     * reply's.
     */
    private LockInfo mLockInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(AboutLockActivity.this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_about_lock);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left)
                    finish();
            }
        });

        // The extra must be present, since its uuid is read just below to build the request.
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");
        setVersionInfo(mLockInfo);
        RequestParams requestParams = HttpManager.getGeneralParam(AboutLockActivity.this, HttpUrl.METHOD_GET_DEVICE_INFO);
        requestParams.put("uuid", mLockInfo.getUuid());
        GlobalParam.gHttpMethod.getDeviceInfo(AboutLockActivity.this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                LockInfo lockInfo = (LockInfo) objs[0];
                if (lockInfo != null) {
                    setVersionInfo(lockInfo);
                }
            }

            @Override
            public void onError(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(AboutLockActivity.this, code,error);
            }

            @Override
            public void onWrong(int code, String error) {

                DingUtils.showErrorAndWrongToastCommon(AboutLockActivity.this, code,error);
            }
        });
    }

    /**
     * Does nothing without hardware info; otherwise passes the serial number under the key "sn" to
     * a new SnQRCodeFragment and shows it as a dialog with an empty tag.
     */
    @OnClick(R.id.tv_generate_bitmap)
    public void generateBitmap() {
        if (mLockInfo.getHardwareInfo() == null) {
            return;
        }
        SnQRCodeFragment snQRCodeFragment = new SnQRCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sn", mLockInfo.getHardwareInfo().getSn());
        snQRCodeFragment.setArguments(bundle);
        snQRCodeFragment.show(getSupportFragmentManager(), "");

    }

    /**
     * Fills the text that does not depend on the model first, then sets the visibility of the
     * ble/fingerprint rows and of the lock body rows, so the same method serves both the intent
     * copy and the server reply.
     */
    private void setVersionInfo(LockInfo lockInfo) {

        tv_device_type.setText(lockInfo.getModel());
        // Without hardware info only the model is written; the other fields keep their previous
        // text.
        if (lockInfo.getHardwareInfo() != null) {
            tv_sn.setText(lockInfo.getHardwareInfo().getSn());
            tv_version.setText(lockInfo.getHardwareInfo().getVersions().getApp_version());
            tv_zigbee.setText(lockInfo.getHardwareInfo().getVersions().getZigbee_version());
            tv_hardware.setText(lockInfo.getHardwareInfo().getVersions().getHardware_version());
            tv_lockbody_sn.setText(lockInfo.getHardwareInfo().getLock_body_sn());
        }
        // Example: a model not in the array, or missing hardware info, hides both rows; a listed
        // model with hardware info fills the ble and fingerprint versions instead.
        if (!DingUtils.isHave(YDBleManager.F3_MODEL_ARR, lockInfo.getModel()) || lockInfo.getHardwareInfo() == null) {
            rl_ble.setVisibility(View.GONE);
            rl_fingerprint.setVisibility(View.GONE);
        } else {
            tv_ble.setText(lockInfo.getHardwareInfo().getVersions().getBle_version());
            tv_fingerprint.setText(lockInfo.getHardwareInfo().getVersions().getFp_version());
        }
        // Note the negation: the lock body rows show only when isNOHaveZigbee returns true and
        // hardware info exists, and that branch sets them VISIBLE explicitly.
        if (!DingUtils.isNOHaveZigbee(lockInfo) || lockInfo.getHardwareInfo() == null) {
            rl_lockbody_type.setVisibility(View.GONE);
            rl_lockbody_sn.setVisibility(View.GONE);
        } else {
            tv_lockbody_hardware.setText(lockInfo.getHardwareInfo().getVersions().getLock_body_version());
            rl_lockbody_type.setVisibility(View.VISIBLE);
            rl_lockbody_sn.setVisibility(View.VISIBLE);
        }
    }
}
