/*
 * Shows the first step of adding a central hub, reached either from the lock-adding flow or the
 * sensor-adding flow as told by the "jump_from" extra. The title is chosen from that flow and from
 * the "bind_locker_type" extra. The next-step button needs the camera permission before it opens
 * CameraActivity, which receives the same lock type and a normalized flow value. In the lock flow
 * the title bar's right button lets the user skip the hub after a confirmation dialog and go
 * straight to the next lock-adding step. Permission handling uses a stored first-request flag to
 * tell a never-asked state from a permanently denied one.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.norbetro.valtetro.Manager.AppManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import net.qiujuer.genius.ui.widget.Button;

public class AddCenterStep1Activity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "AddCenterStep1Activity";

    private CustomTitlebar titlebar;

    private Button mBtnNextStep;
    private ImageView mIvCenter;

    /**
     * Read from the "bind_locker_type" extra; it picks the title in the lock flow and is forwarded
     * to every screen started from here.
     */
    private String mBindLockType;

    /**
     * Defaults to 0 when the extra is absent; only ChooseCenterActivity.JUMP_FROM_ADD_SENSOR is
     * treated specially, and every other value follows the lock flow.
     */
    private int mJumpFrom;

    /**
     * Request code used for the camera permission request and checked again in
     * onRequestPermissionsResult.
     */
    public static final int REQUESTCODE = 8;

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(AddCenterStep1Activity.this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_center_step1);

        AppManager.getAppManager().addActivity(this);

        mBindLockType = getIntent().getStringExtra("bind_locker_type");
        mJumpFrom = getIntent().getIntExtra("jump_from", 0);

        instance = this;

        initUI();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this activity, so destroying an older instance does
        // not wipe the handle of a newer one created after it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    void initUI() {
        titlebar = findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        jumpToAddLock();
                        break;
                }
            }
        });

        // The sensor flow hides the skip button, since skipping the hub only makes sense when
        // adding a lock.
        if (mJumpFrom == ChooseCenterActivity.JUMP_FROM_ADD_SENSOR) {
            titlebar.setShow_right_button(false);
            titlebar.setTilte("添加门窗传感器");
        } else {
            // Lock types are compared ignoring case; a type that matches none of these leaves the
            // title from the layout unchanged.
            if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1S)) {
                titlebar.setTilte("添加Number");
            } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2)) {
                titlebar.setTilte("添加Touch");
            } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2S)) {
                titlebar.setTilte("添加T1 Pro");
            } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2P)) {
                titlebar.setTilte("添加Touch2 Pro");
            } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPECHEVY)) {
                titlebar.setTilte("添加Touch2");
            } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEF4)) {
                titlebar.setTilte("添加P1");
            } else if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPEP3)) {
                titlebar.setTilte("添加P3");
            }
        }

        mIvCenter = findViewById(R.id.iv_center);

        mBtnNextStep = findViewById(R.id.btn_next_step);
        mBtnNextStep.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                // Without the camera permission the tap only starts the permission flow; the
                // camera screen is then opened from onRequestPermissionsResult once the user
                // grants it.
                if (ActivityCompat.checkSelfPermission(AddCenterStep1Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    /*** 相机权限申请*/
                    requestCameraPermissions(new View(this));
                } else {
                    // Any flow value other than the sensor flow is sent on as JUMP_FROM_ADD_LOCK;
                    // this branch must stay in step with the same branch in
                    // onRequestPermissionsResult.
                    if(mJumpFrom == ChooseCenterActivity.JUMP_FROM_ADD_SENSOR) {
                        Intent intent = new Intent(AddCenterStep1Activity.this, CameraActivity.class);
                        intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_SENSOR);
                        intent.putExtra("bind_locker_type", mBindLockType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddCenterStep1Activity.this, CameraActivity.class);
                        intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
                        intent.putExtra("bind_locker_type", mBindLockType);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void jumpToAddLock() {

        final DialogUtils dialogUtils = new DialogUtils(AddCenterStep1Activity.this);

        dialogUtils.setTitle("确定跳过绑定网关步骤？");
        dialogUtils.setContent("没有通信网关，您将无法远程获知门锁的实时动态，也无法远程管理指纹和密码");
        dialogUtils.setOkBtnText("继续绑定");
        // The confirm button keeps the user on this screen; its listener runs no action of its
        // own.
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.setCancelBtnText("仍旧跳过");
        // Only the cancel button skips the hub: it opens AddLockStep2Activity marked as the no-hub
        // path, with the same lock type.
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                Intent intent = new Intent(AddCenterStep1Activity.this, AddLockStep2Activity.class);
                intent.putExtra("jump_from", DingConstants.JUMP_FROM_NO_CENTER_ADD);
                intent.putExtra("bind_locker_type", mBindLockType);
                startActivity(intent);
            }
        });
        dialogUtils.show();
    }

    /**
     * 权限申请
     */
    protected void requestCameraPermissions(View view) {
        // The platform reports no rationale both before the first request and after a permanent
        // denial, so this value alone cannot tell the two apart; the stored flag below settles it.
        Log.d(TAG, "是否应该弹窗" + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));

        /*** 第一次请求权限*/
        if ((Boolean) SPUtil.getInstance(this).get("firstRequestCameraPermission", true)) {
            // The flag is cleared before asking, so every later call falls through to the
            // rationale check or the settings dialog.
            SPUtil.getInstance(this).put("firstRequestCameraPermission", false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);
            return;
        }

        /*** 之前请求过权限且没点不再询问 */
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // The rationale flag is true after an earlier denial without "don't ask again", so the
            // system dialog can still be shown.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);
            return;
        }

        /*** 之前请求权限被拒绝，且点了不再询问 */
        final DialogUtils dialogUtils = new DialogUtils(AddCenterStep1Activity.this);
        dialogUtils.setTitle("“鹿客”想访问您的相机");
        dialogUtils.setContent(getString(R.string.hint_alert_camera_permission));
        dialogUtils.setOkBtnText("好");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent mIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                mIntent.setData(Uri.parse("package:" + getPackageName())); // 根据包名跳转到系统设置页面
                startActivity(mIntent);
            }
        });
        dialogUtils.setCancelBtnText("不允许");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        dialogUtils.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE: {
                // An empty result array, which the platform gives when the request is interrupted,
                // is handled as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MyLogger.ddLog(TAG).e("同意了授权");

                    if (mJumpFrom == ChooseCenterActivity.JUMP_FROM_ADD_SENSOR) {
                        Intent intent = new Intent(AddCenterStep1Activity.this, CameraActivity.class);
                        intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_SENSOR);
                        intent.putExtra("bind_locker_type", mBindLockType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddCenterStep1Activity.this, CameraActivity.class);
                        intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
                        intent.putExtra("bind_locker_type", mBindLockType);
                        startActivity(intent);
                    }
                } else {
                    MyLogger.ddLog(TAG).e("拒绝了授权");

                    ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
                break;
            }
        }
    }

}
