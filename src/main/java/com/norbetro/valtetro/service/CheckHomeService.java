/*
 * Background service that polls the home-presence check every five seconds once startCheckHomeTask
 * runs. A Timer task posts a message to a handler, which calls the location manager's
 * checkHomeFlag on the handler's thread. The manager is created only if coarse-location permission
 * was granted at onCreate. Start commands are only logged, and the service asks the system to
 * restart it.
 */
package com.norbetro.valtetro.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import com.norbetro.valtetro.Manager.LbsManager;
import com.norbetro.valtetro.Manager.WifiAdmin;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.Timer;
import java.util.TimerTask;

public class CheckHomeService extends Service {
    public static final String TAG = "CheckHomeService";

    private TimerTask mTimerTask;
    private Timer mTimer;
    private static final int UI_MSG_CHECK_HOME_FLAG = 1;

    private WifiAdmin mWifiAdmin;
    private LbsManager mLbsManager = null;
    public CheckHomeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWifiAdmin = new WifiAdmin(this);
        // Without the permission at creation time, mLbsManager stays null and every timed check
        // does nothing until the service is created again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLbsManager = LbsManager.getInstance(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogger.ddLog(TAG).e("onStartCommand--->");
        // After a START_STICKY restart the system may deliver a null intent, so an empty one keeps
        // handleStartCommand free of null checks.
        if(intent == null) {
            intent = new Intent();
        }
        // 处理Intent
        handleStartCommand(intent);
        return START_STICKY;
    }

    private void handleStartCommand(Intent intent) {
        String action = intent.getAction();
        MyLogger.ddLog(TAG).e("handleStartCommand action=" + action);
    }

    private void startCheckHomeTask() {

        if (mTimer == null) {
            mTimer = new Timer();
        }

        // Each call adds a new task to the shared timer, first run at once, then every 5 * 1000
        // ms; calling twice runs two schedules side by side.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mUIHandler != null) {
                    mUIHandler.sendEmptyMessage(UI_MSG_CHECK_HOME_FLAG);
                }
            }
        };

        mTimer.scheduleAtFixedRate(mTimerTask, 0, 5 * 1000);

    }

    /**
     * Bound to the thread that constructs the service, normally the main thread, so checkHomeFlag
     * runs there and not on the timer thread.
     */
    Handler mUIHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case UI_MSG_CHECK_HOME_FLAG: {
                        if (mLbsManager != null) {
                            mLbsManager.checkHomeFlag();
                        }
                }
                break;

                default:
                    // do nothing
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling drops all scheduled tasks; nulling lets a later start create a fresh timer,
        // since a cancelled Timer can't schedule again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
