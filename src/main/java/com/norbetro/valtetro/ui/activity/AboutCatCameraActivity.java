/*
 * Shows a device's serial number, a type or model string and a display version in three text
 * fields, first from a DDMDevice passed in the launching intent and then from a server reply.
 * onCreate binds the views and fills them from the intent extra. Every onResume asks the shared
 * HTTP method object for hardware info by the uuid extra and overwrites the fields on success. The
 * error and wrong-result callbacks are empty, so on failure the intent values stay on screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.model.DDMDevice;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

public class AboutCatCameraActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_sn)
    TextView tv_sn;
    @BindView(R.id.tv_cc3200_version)
    TextView tv_cc3200_version;

    @BindView(R.id.tv_kernel_3518e_version)
    TextView tv_kernel_3518e_version;

    private DDMDevice mDdmDevice;

    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(AboutCatCameraActivity.this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_about_door_mirror);
        ButterKnife.bind(this);
        // May be null when the extra is absent; setVersionInfo then leaves the fields untouched.
        mDdmDevice = (DDMDevice)getIntent().getSerializableExtra("ddmdevice");
        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId()==R.id.iv_left)
                    finish();
            }
        });
        setVersionInfo(mDdmDevice);
        // Read after the intent values are shown but before onResume, so the first request already
        // has the uuid.
        mUuid = getIntent().getStringExtra("uuid");

    }

    private void setVersionInfo(DDMDevice ddmDevice) {
        if (ddmDevice == null || ddmDevice.getHardware_info() == null) {
            return;
        }
        tv_sn.setText(ddmDevice.getHardware_info().getSn());
        // From the intent copy this field shows the device type, while the refresh in
        // getDoorMirrorHardwareInfo writes the hardware model into it.
        tv_cc3200_version.setText(ddmDevice.getDevice_type());

        // The versions block is optional; without it the third field keeps whatever text it
        // already had.
        if(ddmDevice.getHardware_info().getVersions() != null){
            tv_kernel_3518e_version.setText(ddmDevice.getHardware_info().getVersions().getShow_version());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the values are fetched again every time, not once.
        getDoorMirrorHardwareInfo();
    }

    public void getDoorMirrorHardwareInfo() {
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(AboutCatCameraActivity.this, mUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                // Only the first callback value is read, cast to DDMDevice, and it replaces the
                // stored device.
                mDdmDevice = (DDMDevice)objs[0];
                if(mDdmDevice != null && mDdmDevice.getHardware_info() != null){
                    tv_sn.setText(mDdmDevice.getHardware_info().getSn());
                    tv_cc3200_version.setText(mDdmDevice.getHardware_info().getModel());
                    if(mDdmDevice.getHardware_info().getVersions() != null){
                        tv_kernel_3518e_version.setText(mDdmDevice.getHardware_info().getVersions().getShow_version());
                    }
                }
            }

            @Override
            public void onError(int state, String msg) {

            }

            @Override
            public void onWrong(int ret, String msg) {

            }
        });


    }
}
