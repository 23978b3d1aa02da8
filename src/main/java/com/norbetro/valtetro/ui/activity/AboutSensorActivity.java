/*
 * Shows read-only details of one sensor: its serial number, model and MAC address. onCreate tints
 * the status bar, inflates the layout and binds the views with ButterKnife before calling
 * initView. The order matters because initView wires the title bar and fills the text views, and
 * those fields stay null until binding has run. The sensor arrives from the launching screen as a
 * Serializable intent extra under the key "sensorInfo".
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.model.SensorInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

public class AboutSensorActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_sn)
    TextView tv_sn;
    @BindView(R.id.tv_device_type)
    TextView tv_device_type;
    @BindView(R.id.tv_mac)
    TextView tv_mac;

    /**
     * Read once from the intent extra in initView and then used only to fill the labels.
     */
    private SensorInfo mSensorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_about_sensor);
        ButterKnife.bind(this);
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
                    default:
                        break;
                }
            }
        });

        // The extra must be a SensorInfo, since the cast and the later getHardware_info call are
        // applied to it directly.
        mSensorInfo = (SensorInfo) getIntent().getSerializableExtra("sensorInfo");
        setVersionInfo(mSensorInfo);
    }

    /**
     * A label whose value is null keeps its layout default. The model text is read from the sensor
     * itself, but it is written only when hardware info is present. So with no hardware info, all
     * three labels stay unchanged.
     */
    private void setVersionInfo(SensorInfo sensorInfo) {
        if (sensorInfo.getHardware_info() != null) {
            if (sensorInfo.getHardware_info().getSn() != null) {
                tv_sn.setText(sensorInfo.getHardware_info().getSn());
            }

            tv_device_type.setText(sensorInfo.getModel());

            if (sensorInfo.getHardware_info().getMac() != null) {
                tv_mac.setText(sensorInfo.getHardware_info().getMac());
            }
        }
    }
}
