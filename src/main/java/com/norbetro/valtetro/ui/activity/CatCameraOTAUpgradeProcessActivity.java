/*
 * Shows the progress of a camera firmware upgrade by polling the server and animating a percentage
 * view. onResume seeds the percentage from a start time kept in SPUtil, then starts two 10-second
 * loops on mHandler. One loop calls checkOTA, which stores the latest server status in
 * mIsUpgradeOTA; the other reads that status to advance the display. Once status 3 (upgrading) has
 * been seen, a later 1 or 2 counts as completion and runs a fast count to 100%, while status 4 or
 * a 15-minute timeout ends the screen with a failure toast.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.SPUtil;

public class CatCameraOTAUpgradeProcessActivity extends BaseActivity{

    private static final String TAG = CatCameraOTAUpgradeProcessActivity.class.getSimpleName();

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.circle_cat_camera_ota_upgrade_process)
    CirclePercentView circle_cat_camera_ota_upgrade_process;

    @BindView(R.id.tv_cat_camera_ota_upgrade_process)
    TextView tv_cat_camera_ota_upgrade_process;

    /**
     * Last status code from the server. It starts at 0, which the display loop ignores, and keeps
     * its old value when a request fails.
     */
    private int mIsUpgradeOTA = 0;

    /**
     * Message codes for mHandler; CHECK_OTA_STATUS, UPDATE_TV_UPGRADE and OTA_FINISH re-post
     * themselves to form loops.
     */
    private static final int CHECK_OTA_STATUS = 1;
    private static final int UPDATE_TV_UPGRADE = 0;
    private static final int OTA_FINISH = 2;
    private static final int OTA_TIME_OUT = 3;

    /**
     * Shown percentage, held at 0 to 99 while upgrading; only the end of the OTA_FINISH count
     * shows 100.
     */
    private int mUpgradePercent = 0;

    private String mUuid;

    private ToastCommon mToastCommon;

    private String tv_new_version = "";

    private String lastOtaVersion = "";

    /**
     * Set once status 3 has been seen, so that a 1 or 2 reported before any upgrade was seen is
     * not taken as success.
     */
    private boolean everOTA = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));

        setContentView(R.layout.activity_cat_camera_ota_upgrade_process);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        mUuid = getIntent().getStringExtra("uuid");

        tv_new_version = getIntent().getStringExtra("tv_new_version");

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left)
                {
                    setResult(RESULT_OK);
                    // Drops queued polls and the timeout so none of them runs after leaving.
                    mHandler.removeCallbacksAndMessages(null);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadProgressFromLocal();

        // Both loops start at once and then re-post every 10 s until onPause removes them.
        mHandler.sendEmptyMessage(CHECK_OTA_STATUS);
        mHandler.sendEmptyMessage(UPDATE_TV_UPGRADE);

        long currentTime = System.currentTimeMillis();
        // When the key is missing, the default is the current time, which gives the full 15
        // minutes.
        long otaBackgroundStartTime = (long) SPUtil.getInstance(mContext).get("cat_camera_ota_progress_start_time",currentTime);

        // 15-minute overall timeout, counted from the stored start time
        if(otaBackgroundStartTime == 0){
            mHandler.sendEmptyMessageDelayed(OTA_TIME_OUT,900000L);
        }else{
            // Example: a start 5 minutes ago leaves 900000 - 300000 = 600000 ms. A start more than
            // 15 minutes back gives a negative delay, which Handler treats as zero, so the timeout
            // fires at once.
            mHandler.sendEmptyMessageDelayed(OTA_TIME_OUT,900000L-(currentTime-otaBackgroundStartTime));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the two polling loops stop; the timeout stays queued and still fires while paused.
        mHandler.removeMessages(CHECK_OTA_STATUS);
        mHandler.removeMessages(UPDATE_TV_UPGRADE);
    }

    private void checkOTA(){
        RequestParams requestParams = HttpManager.getGeneralParam(CatCameraOTAUpgradeProcessActivity.this, "/api/ddm/v1/check_ota");
        requestParams.put("uuid",mUuid);
        GlobalParam.gHttpMethod.peepholeCheckOTA(CatCameraOTAUpgradeProcessActivity.this,requestParams,new HttpInterface.GeneralCallback(){
            @Override
            public void onSuccess(Object... obj) {
                // obj[1] carries the status as a string; a non-numeric value makes parseInt throw
                // NumberFormatException.
                mIsUpgradeOTA = Integer.parseInt((String)obj[1]);
                Log.i("Cat_OTA",""+mIsUpgradeOTA);

                switch (mIsUpgradeOTA){
                    case 1: // 1 表示已经是最新
                        Log.i("Cat_OTA","最新");
                        MyLogger.ddLog(TAG).i("最新");
                        break;
                    case 2: // 2 表示有可以升级的版本
                        Log.i("Cat_OTA","可升级");
                        MyLogger.ddLog(TAG).i("可升级");
                        break;
                    case 3: //3 表示正在升级
                        Log.i("Cat_OTA","正在升级");
                        MyLogger.ddLog(TAG).i("正在升级");
                        break;
                    case 4:  //4 表示OTA升级失败
                        Log.i("Cat_OTA","升级失败");
                        MyLogger.ddLog(TAG).i("升级失败");
                        break;
                    default:
                        Log.i("Cat_OTA","其他"+mIsUpgradeOTA);
                        MyLogger.ddLog(TAG).i("升级失败");
                        break;
                }
            }

            // A failed request leaves mIsUpgradeOTA unchanged, so the display keeps acting on the
            // last known status.
            @Override
            public void onWrong(int errorCode, String errorMsg) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Created on the main thread, so every message, view update and shared field is handled on
     * that one thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (CatCameraOTAUpgradeProcessActivity.this == null)
            {
                return;
            }

            // Messages already queued when finish() was called end here instead of touching the
            // closing screen.
            if (CatCameraOTAUpgradeProcessActivity.this.isFinishing())
            {
                return;
            }

            switch (msg.what)
            {
                case CHECK_OTA_STATUS:
                    checkOTA();
                    mHandler.sendEmptyMessageDelayed(CHECK_OTA_STATUS,10*1000); //10S
                    break;
                case UPDATE_TV_UPGRADE:
                        // Statuses 1 and 2 mean finished only after an upgrade was seen on this
                        // screen.
                        if(mIsUpgradeOTA == 1){
                            if(everOTA){
                                mHandler.sendEmptyMessage(OTA_FINISH);
                            }
                        }
                        else if(mIsUpgradeOTA == 2){
                            if(everOTA){
                                mHandler.sendEmptyMessage(OTA_FINISH);
                            }
                        }
                        else if(mIsUpgradeOTA == 3){
                            everOTA = true;
                            // Adds one percent per 10 s tick, the same rate loadProgressFromLocal
                            // uses, and holds at 99 until the server reports completion.
                            mUpgradePercent ++;
                            if(mUpgradePercent<=99){
                                circle_cat_camera_ota_upgrade_process.setCurPercentSync(mUpgradePercent);
                                tv_cat_camera_ota_upgrade_process.setText(mUpgradePercent +"%");
                            }else{
                                circle_cat_camera_ota_upgrade_process.setCurPercentSync(99);
                                tv_cat_camera_ota_upgrade_process.setText("99%");
                            }

                        }
                        else if(mIsUpgradeOTA == 4){
                            mToastCommon.ToastShow(CatCameraOTAUpgradeProcessActivity.this, R.drawable.toast_style_red, -1, "升级失败");
                            setResult(RESULT_OK);
                            finish();
                        }
                        // Re-posted for every status, including after the status 4 finish; the
                        // isFinishing check then drops it.
                        mHandler.sendEmptyMessageDelayed(UPDATE_TV_UPGRADE,10*1000); //10S
                    break;
                case OTA_FINISH:
                    // Counts the rest up at 1% per 100 ms. From 40% this takes 60 steps, about 6
                    // s, before showing 100% and leaving.
                    mUpgradePercent ++;
                    if(mUpgradePercent<=99){
                        circle_cat_camera_ota_upgrade_process.setCurPercentSync(mUpgradePercent);
                        tv_cat_camera_ota_upgrade_process.setText(mUpgradePercent +"%");
                        mHandler.sendEmptyMessageDelayed(OTA_FINISH,100);
                    }else{
                        circle_cat_camera_ota_upgrade_process.setPercent(100);
                        tv_cat_camera_ota_upgrade_process.setText("100%");
                        mToastCommon.ToastShow(CatCameraOTAUpgradeProcessActivity.this, R.drawable.toast_style, -1, "升级成功");
                        // Stops both polls and the timeout so no failure toast follows the
                        // success.
                        mHandler.removeCallbacksAndMessages(null);
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case OTA_TIME_OUT:
                    mToastCommon.ToastShow(CatCameraOTAUpgradeProcessActivity.this, R.drawable.toast_style, -1, "升级失败");
                    mHandler.removeCallbacksAndMessages(null);
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The back key leaves the same way as the title bar's back icon.
            setResult(RESULT_OK);
            mHandler.removeCallbacksAndMessages(null);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 从本地加载进度
     */
    public void loadProgressFromLocal(){
        long currentTime = System.currentTimeMillis();
        // Same key and default as onResume, so a missing start time reads as now.
        long otaBackgroundStartTime = (long) SPUtil.getInstance(mContext).get("cat_camera_ota_progress_start_time",currentTime);

        // A stored 0, or a missing key that defaults to now, gives 0 elapsed.
        long time = otaBackgroundStartTime == 0 ? 0 : System.currentTimeMillis() - otaBackgroundStartTime;
        // One percent per 10000 ms. For example, 250 s elapsed gives 25%, and anything past 990 s
        // is capped at 99.
        long ota_progress = time/10000;

        mUpgradePercent = ota_progress>99?99:(int)ota_progress;

        tv_cat_camera_ota_upgrade_process.setText(mUpgradePercent +"%");
        circle_cat_camera_ota_upgrade_process.setCurPercentSync(mUpgradePercent);

    }
}
