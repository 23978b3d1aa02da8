/*
 * Displays a device's model, serial number and five version strings, first from a CenterInfo in
 * the launching intent and then from a server reply. initView installs the back action, renders
 * the intent copy, then sends a request for the gateway info path with the device uuid and
 * re-renders from any non-null reply. Errors and wrong results both go to a shared toast helper
 * with their code and message. The intent extra must be present, because its uuid is read right
 * away to build the request.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CenterInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

public class AboutCenterActivity extends BaseActivity {
    private ToastCommon mToastCommon;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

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
    @BindView(R.id.rl_ble)
    RelativeLayout rl_ble;
    @BindView(R.id.rl_fingerprint)
    RelativeLayout rl_fingerprint;
    /**
     * Holds the intent copy; the server reply is rendered but not stored here.
     */
    private CenterInfo mCenterInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(AboutCenterActivity.this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_about_center);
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

        mCenterInfo = (CenterInfo) getIntent().getSerializableExtra("centerinfo");
        // Rendered before the request so values appear even if the request fails.
        setVersionInfo(mCenterInfo);
        //重新请求下设备信息接口
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/gateway/v1/info");
        // The shared builder supplies the common parameters for this path; only the uuid is added
        // on top.
        requestParams.put("uuid", mCenterInfo.getUuid());
        GlobalParam.gHttpMethod.getCenterDeviceInfo(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                CenterInfo centerInfo = (CenterInfo) objs[0];
                // A null reply leaves the intent values on screen.
                if (centerInfo != null) {
                    setVersionInfo(centerInfo);
                }
            }

            @Override
            public void onError(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(AboutCenterActivity.this, code,error);
            }

            @Override
            public void onWrong(int code, String error) {

                DingUtils.showErrorAndWrongToastCommon(AboutCenterActivity.this, code,error);
            }
        });


    }

    private void setVersionInfo(CenterInfo centerInfo) {
        // Nothing is drawn unless both the hardware info and its app version exist, so such a
        // reply keeps the earlier text in every field.
        if (centerInfo.getHardwareInfo() == null || centerInfo.getHardwareInfo().getVersions().getApp_version() == null) {
            return;
        }
        tv_device_type.setText(centerInfo.getModel());
        tv_sn.setText(centerInfo.getHardwareInfo().getSn());
        tv_version.setText(centerInfo.getHardwareInfo().getVersions().getApp_version());
        tv_zigbee.setText(centerInfo.getHardwareInfo().getVersions().getZigbee_version());
        tv_hardware.setText(centerInfo.getHardwareInfo().getVersions().getHardware_version());
        // The ble row is filled from the kernel version and the fingerprint row from the media
        // version.
        tv_ble.setText(centerInfo.getHardwareInfo().getVersions().getKernel_version());
        tv_fingerprint.setText(centerInfo.getHardwareInfo().getVersions().getMedia_version());
    }
}
