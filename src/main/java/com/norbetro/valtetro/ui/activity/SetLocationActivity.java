/*
 * showLocation refreshes the three location fields together, once at start and again whenever
 * LbsManager runs the registered task. onConfirm reads them exactly as they were last shown.
 * Location and network callbacks reach the views only through mMainHandler. onDestroy empties that
 * handler after unregistering the task.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.LbsManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;

/**
 * Sets the home location of a door sensor ("extra_uuid") from the phone's current position. With
 * "needSetWifi" the home Wi-Fi is chosen next (SelectSensorWifiActivity uploads both); otherwise
 * the location alone is uploaded. Either way the caller gets "address" back with RESULT_OK.
 */
public class SetLocationActivity extends BaseActivity {
    /**
     * Request code for the Wi-Fi screen; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int REQUEST_SELECT_WIFI = 1000;

    private CustomTitlebar titlebar;
    private TextView tv_location_address;
    private Button btn_next_step;

    private String mUuid;
    private boolean mNeedSetWifi;
    private LbsManager mLbsManager;
    private double mLatitude;
    private double mLongitude;
    private String mAddress;
    /**
     * Bound to the main looper, so runnables posted from worker-thread callbacks touch the views
     * on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Runs on a worker thread after each location fix; the view is updated on the main thread. */
    private final Runnable mLocationTask = new Runnable() {
        @Override
        public void run() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the update once the activity is finishing, since the task can still
                    // fire between finish() and onDestroy removing it.
                    if (!isFinishing()) {
                        showLocation();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_set_location);
        // mUuid is null if the extra is absent; it is passed on unchanged to the upload or to the
        // Wi-Fi screen.
        mUuid = getIntent().getStringExtra("extra_uuid");
        mNeedSetWifi = getIntent().getBooleanExtra("needSetWifi", false);

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setTilte("设置位置");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        tv_location_address = (TextView) findViewById(R.id.tv_location_address);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_next_step.setText(mNeedSetWifi ? "下一步" : "确定");
        btn_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        mLbsManager = LbsManager.getInstance(this);
        // Shows whatever position LbsManager already holds, so a known location appears at once.
        // The task is registered before updateLbs, so the fix that follows is not missed.
        showLocation();
        mLbsManager.addPendingTask(mLocationTask);
        mLbsManager.updateLbs();
    }

    private void showLocation() {
        mLatitude = mLbsManager.getLatitude();
        mLongitude = mLbsManager.getLongitude();
        mAddress = mLbsManager.getAddress();
        // Falls back to "lon,lat" text when there is no address but there is a longitude. For
        // example, longitude 113.9 and latitude 22.5 give "113.9,22.5". With longitude 0 the
        // address stays empty and the locating placeholder is shown.
        if (TextUtils.isEmpty(mAddress) && mLongitude != 0) {
            mAddress = mLongitude + "," + mLatitude;
        }
        tv_location_address.setText(TextUtils.isEmpty(mAddress) ? "正在定位…" : mAddress);
    }

    private void onConfirm() {
        // Treats 0,0 as no fix yet and asks the user to enable location. A fix where only one
        // coordinate is zero still passes.
        if (mLongitude == 0 && mLatitude == 0) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, getString(R.string.please_open_location));
            return;
        }
        if (mNeedSetWifi) {
            Intent intent = new Intent(this, SelectSensorWifiActivity.class);
            intent.putExtra("extra_uuid", mUuid);
            intent.putExtra("latitude", mLatitude);
            intent.putExtra("longitude", mLongitude);
            intent.putExtra("address", mAddress);
            // The Wi-Fi screen gets the coordinates and address as shown; its result comes back
            // through onActivityResult.
            startActivityForResult(intent, REQUEST_SELECT_WIFI);
        } else {
            uploadLocation();
        }
    }

    private void uploadLocation() {
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), HttpUrl.METHOD_MODIFY_SENSOR_UPLOAD_GEO_AND_WIFI);
        // With no parameter set the upload ends here without any message to the user.
        if (params == null) return;
        params.put("uuid", mUuid);
        params.put("lon", "" + mLongitude);
        params.put("lat", "" + mLatitude);
        params.put("radius", "" + 300);
        params.put("address", "" + mAddress);
        GlobalParam.gHttpMethod.uploadSensorGeoAndWifi(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                // The toast, the result and finish are posted to mMainHandler, so they run on the
                // UI thread whatever thread delivers the callback.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "设置完成");
                        Intent result = new Intent();
                        result.putExtra("address", mAddress);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }

            @Override
            public void onError(int errcode, String msg) {
                // Errors and wrong responses only show a toast; the screen stays open, so the user
                // can confirm again.
                DingUtils.showErrorAndWrongToastCommon(mContext, errcode, msg);
            }

            @Override
            public void onWrong(int errcode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errcode, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Wi-Fi screen uploaded the location with the network; its result goes on to the caller.
        if (requestCode == REQUEST_SELECT_WIFI && resultCode == RESULT_OK) {
            // data is forwarded unchanged, so the caller receives the Wi-Fi screen's extras. Any
            // other result code leaves this screen open for another attempt.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops LbsManager from running this activity's task after it is gone.
        // Clearing the handler drops any pending location update or success runnable.
        mLbsManager.removePendingTask(mLocationTask);
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
