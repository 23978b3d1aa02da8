/*
 * Shows a lock picture chosen by the "bind_locker_type" extra and waits for the user to press the
 * next-step button, which passes the "device_id" extra on to MatchLockActivity and closes this
 * screen. On API 23 and later, that hand-off only happens while location services are on.
 * Otherwise a dialog offers to open the system location settings screen. That screen is started
 * for a result, and onActivityResult re-checks the location state when it returns.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.YDBleManager;

import net.qiujuer.genius.ui.widget.Button;

public class TouchLightActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    private Button mBtnNextStep;  // 下一步
    private String mUuid;
    /**
     * Request code that lets onActivityResult recognise the return from the system location
     * settings screen.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    @BindView(R.id.iv_lock)
    ImageView iv_lock;

    private String mLockType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_lock_touch_light);
        ButterKnife.bind(this);
        // The device id is not used on this screen; it is only forwarded to MatchLockActivity,
        // while the lock type only decides which image is shown.
        mUuid = getIntent().getStringExtra("device_id");
        mLockType = getIntent().getStringExtra("bind_locker_type");

        // Matching ignores case. Any type other than the two named constants, including an unknown
        // one, falls through to the f2 image.
        if (mLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2)) {
            iv_lock.setImageResource(R.mipmap.lock_type_f3);
        } else if (mLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2S)) {
            iv_lock.setImageResource(R.mipmap.lock_type_t1_pro);
        } else {
            iv_lock.setImageResource(R.mipmap.lock_type_f2);
        }

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left title bar icon is handled, and it just closes the screen; other
                // title bar clicks do nothing.
                if(view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });

        mBtnNextStep = (Button) findViewById(R.id.btn_next_step);
        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android 6.0 及以上需要打开定位服务
                if (Build.VERSION.SDK_INT >= 23) {
                    // When location is off, only the dialog appears and this activity stays open,
                    // so the user has to press next again after turning location on.
                    if (!DingUtils.isLocationEnable(TouchLightActivity.this)) {

                        showGpsDialog();
                    } else {
                        Intent intent = new Intent(TouchLightActivity.this, MatchLockActivity.class);
                        intent.putExtra("device_id", mUuid);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Below API 23 there is no location check; the hand-off is the same as in the
                    // enabled branch above.
                    Intent intent = new Intent(TouchLightActivity.this, MatchLockActivity.class);
                    intent.putExtra("device_id", mUuid);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /**
     * 跳转到系统的位置服务
     */
    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started for a result so that coming back from settings arrives in onActivityResult with
        // REQUEST_CODE_LOCATION_SETTINGS.
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_LOCATION_SETTINGS:
                // The returned location state is not acted on here, so moving on still needs
                // another press of the next-step button.
                DingUtils.isLocationEnable(this);
                break;
            default:
                // Any other request code goes to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The OK button opens the system location settings; the cancel listener has an empty body.
     */
    private void showGpsDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("权限申请");
        dialog.setContent("该功能需要打开您的定位服务");
        dialog.setOkBtnText("打开");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                setLocationService();
            }
        });
        dialog.setCancelBtnText("取消");
        dialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        dialog.show();
    }
}
