/*
 * Shows the settings screen for one sensor, which arrives as a serialized SensorInfo extra, and
 * sends each row tap either to another screen or into the unbind flow. onCreate binds the views
 * and reads the sensor. initView then fills the name row and hides the unbind and connection-type
 * rows when the role extra is 0. Unbinding first passes a minute-based time check and, when
 * needed, a gesture unlock screen. After that, showDialog asks for confirmation and unbindSensor
 * sends the request. A renamed sensor comes back through onActivityResult under request code 1000,
 * and the shown name is updated from it.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.SensorInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.ToastCommon;

/**
 * 传感器设置初始界面
 */

public class SensorSettingActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_sensor_name)
    TextView tv_sensor_name;
    @BindView(R.id.tv_center_name)
    TextView tv_center_name;

    @BindView(R.id.rl_unbind)
    RelativeLayout rl_unbind;
    @BindView(R.id.rl_connect_type)
    RelativeLayout rl_connect_type;

    private ToastCommon mToastCommon;
    /**
     * Current time in whole minutes since the epoch. It is set on each unbind tap and compared
     * with the stored "memberscurtime" minute value.
     */
    private int curTime;

    private SensorInfo mSensorInfo = null;
    private String mUuid;
    /**
     * Role taken from the "role" extra, defaulting to 0. Role 0 hides the unbind and
     * connection-type rows, and only role 1 lets the connection-type row open its screen.
     */
    private int mRole = 0;  //角色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_setting);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();

        // The caller must pass a "sensorInfo" extra: getSerializableExtra gives null without it,
        // and the uuid read on the next line needs a non-null object.
        mSensorInfo = (SensorInfo) getIntent().getSerializableExtra("sensorInfo");
        mUuid = mSensorInfo.getUuid();

        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Only the left title-bar icon is handled. It closes the screen without setting a result.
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

        mRole = getIntent().getIntExtra("role", 0); //获取权限
        mSensorInfo = (SensorInfo) getIntent().getSerializableExtra("sensorInfo");
        mUuid = mSensorInfo.getUuid();

        // The nickname is shortened by DingUtils.getLimitLengthName before display. A name
        // returned by the rename screen gets the same shortening in onActivityResult.
        tv_sensor_name.setText(DingUtils.getLimitLengthName(mSensorInfo.getNickname()));
        tv_center_name.setText("网关连接");

        // Role 0 hides both rows, so onUnbind and onConnectTypeClicked cannot be reached from the
        // screen. Every other role leaves the rows visible.
        if (mRole == 0) {
            rl_unbind.setVisibility(View.GONE);
            rl_connect_type.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.rl_device_name)
    public void onNameClicked() {
        // Request code 1000 lets onActivityResult match the returned "lockname" extra to the name
        // row. The starting name is the text as currently shown, which may already be shortened.
        Intent intent = new Intent(SensorSettingActivity.this, ModifySensorNameActivity.class);
        intent.putExtra("extra_uuid", mUuid);
        intent.putExtra("name", tv_sensor_name.getText().toString());
        startActivityForResult(intent, 1000);
    }

    @OnClick(R.id.rl_about)
    public void onAboutClicked() {
        Intent i = new Intent(SensorSettingActivity.this, AboutSensorActivity.class);
        // The whole SensorInfo is forwarded, so the about screen reads the same sensor data this
        // screen received.
        i.putExtra("sensorInfo", mSensorInfo);
        startActivity(i);
    }

    @OnClick(R.id.rl_sensor_guarantee)
    public void onSensorGuaranteeClicked() {
        Intent intent = new Intent(this, SensorGuaranteeActivity.class);
        intent.putExtra("sensorInfo", mSensorInfo);
        startActivity(intent);
    }

    @OnClick(R.id.rl_legal_information)
    public void enterLegalInformationClicked() {
        Intent intent = new Intent(this, LegalIformationActivity.class);
        intent.putExtra("device_name", mSensorInfo.getNickname());
        intent.putExtra("privacy_policy_uuid", mUuid);
        intent.putExtra("privacy_policy_model", mSensorInfo.getModel());
        // getHardware_info() has to be non-null here, since getSn() is called on it directly.
        intent.putExtra("privacy_policy_sn", mSensorInfo.getHardware_info().getSn());
        intent.putExtra("privacy_policy_role", mRole);
        intent.putExtra("privacy_policy_type", "30");
        startActivity(intent);
    }

    /**
     * 解绑按钮跳转到手机解锁密码页面
     */
    @OnClick(R.id.rl_unbind)
    public void onUnbind() {

        // Converts to minutes since the epoch. For example, 1,700,000,000,000 ms / 60000 =
        // 28,333,333, which fits easily in an int.
        curTime = (int) (System.currentTimeMillis() / 60000);
        // The stored minute value defaults to 0 when no entry exists, and 0 always forces
        // verification.
        int lastTime = (Integer) SPUtil.getInstance(SensorSettingActivity.this).get("memberscurtime", 0);

        // Verification is skipped only when a nonzero stored minute is at most one minute old.
        // With stored 100: now 101 gives a difference of 1 and goes straight to the dialog, while
        // now 102 gives 2 and asks for the gesture again.
        if (lastTime == 0 || curTime - lastTime > 1) {
            //需要验证手机解锁密码
            if (ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                Intent intent = new Intent();
                intent.setClass(SensorSettingActivity.this, UnLockGestureActivity.class);
                intent.putExtra("gestureId", "member");
                startActivityForResult(intent, 1);

            } else {
                Intent intent = new Intent(SensorSettingActivity.this, LockGestureActivity.class);
                startActivity(intent);
            }
        } else {
            showDialog();
        }
    }

    /**
     * activity返回事件
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1000 is the rename screen, and its data carries the new name under "lockname".
        if (resultCode == RESULT_OK && requestCode == 1000) {
            String lockname = data.getStringExtra("lockname");
            tv_sensor_name.setText(DingUtils.getLimitLengthName(lockname));
        }

        // Result code 1 is compared literally here; it differs from RESULT_OK, which is -1. Code 1
        // with result 1 means the gesture check passed, so the confirmation dialog appears.
        if (requestCode == 1 && resultCode == 1) {
            showDialog();
        }
    }

    @OnClick(R.id.rl_connect_type)
    public void onConnectTypeClicked() {
        // Only role 1 opens the gateway replacement screen. For any other role whose row is
        // visible, the tap does nothing.
        if (mRole != 1) {
            return;
        }

        Intent intent = new Intent(this, ReplaceSensorGatewayActivity.class);
        // The sensor's parent value is passed as "center_name".
        intent.putExtra("center_name", mSensorInfo.getParent());
        startActivity(intent);
    }

    /**
     * 根据uuid,删除门磁锁
     */
    private void unbindSensor() {
        // When getGeneralParam gives null, nothing is sent and the screen stays as it is.
        RequestParams requestParams = HttpManager.getGeneralParam(getApplicationContext(), "/api/dds/v1/operations/unbind_device");

        if (requestParams == null) {
            return;
        }

        // Concatenating with "" turns a null uuid into the text "null" instead of throwing.
        requestParams.put("uuid", mUuid + "");
        GlobalParam.gHttpMethod.unBindSensor(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... responses) {
                Log.i("unBindSensor", "onSuccess");

                // Once unbound, this sensor's screens no longer apply, so the app returns to
                // MainActivity and closes this one; the result closes SensorDetailActivity too.
                Intent intent = new Intent(SensorSettingActivity.this, MainActivity.class);
                startActivity(intent);
                setResult(SensorDetailActivity.ACTIVITY_RESULT_UNBIND);
                finish();
            }

            @Override
            public void onError(int statusCode, String error) {
                Log.i("unBindSensor", "onError");
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                Log.i("unBindSensor", "onWrong");
            }
        });
    }

    /**
     * Builds the delete confirmation dialog. Only the OK button is wired, to unbindSensor; no
     * cancel listener is set here. Both onUnbind and the gesture result path come through this
     * method.
     */
    public void showDialog() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("你确定要删除当前门磁吗？");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                unbindSensor();
            }
        });
        dialogUtils.show();
    }

}
