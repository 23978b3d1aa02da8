/*
 * Runs a location client that requests a fix every 5 seconds, and uses each fix to decide whether
 * each sensor is at home. Callers queue work with checkHomeFlag or checkHomeForNotify and then
 * start the client. When the next fix arrives, the listener stores latitude, longitude and
 * accuracy radius, then starts every queued task on its own thread and empties the queue. A task
 * first tries to match scanned Wi-Fi BSSIDs against each sensor's MAC, and only otherwise compares
 * the sensor's stored position with the fix. Changed states are uploaded; an upload that fails
 * resets the sensor to state 0 under the same class lock the check uses.
 */
package com.norbetro.valtetro.Manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.SensorInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.service.CheckHomeService;
import com.norbetro.valtetro.utils.GeoUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图，定位使用
 */

public class LbsManager {
    private final static String TAG = "LbsManager";
    private LocationClient mLocationClient;
    private Context mContext;
    private MyLocationListener mMyLocationListener;
    private double mLongitude = 0.0d;
    private double mLatitude = 0.0d;
    /**
     * Starts at 1000 m, which already passes the leave-home limit of under 2100 m before the first
     * fix replaces it.
     */
    private double mLastRadius = 1000;

    private DeviceInfoManager mDataManager;
    private DingWifiManager mWifiManager;
    /**
     * Shared by all sensors: it is reset when any sensor leaves home and counts checks that did
     * not end in a leave, wrapping back to 0 at 30.
     */
    private int mLeaveHomeCheckCnt = 0;

    private static LbsManager sInstance = null;
    private String mAddress;

    /**
     * Guarded by its own monitor; the listener empties it under that lock after starting the
     * tasks.
     */
    private List<Runnable> mPendingTask = new ArrayList<>();

    private List<String> mListGsmInfo = new ArrayList<>();


    private LbsManager(Context context) {
        mContext = context.getApplicationContext();
        mDataManager = DeviceInfoManager.getInstance(context);
        mWifiManager = DingWifiManager.getInstance(context);
        initial();
    }

    public static LbsManager getInstance(Context context) {
        if (sInstance == null) {
            if (context == null) return null;
            sInstance = new LbsManager(context);
        }
        return (sInstance);
    }

    private void initial() {
        //初始化 BMapApiEngine
        SDKInitializer.initialize(mContext);
        InitLocation();
        // Starts the client as soon as the singleton is built, so fixes begin arriving before any
        // task is queued.
        updateLbs();
    }

    private void InitLocation() {
        //定位客户端
        mLocationClient = new LocationClient(mContext);

        //设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);   //精确高模式,其中有三种模式
        option.setCoorType("bd09ll");   //返回的定位结果是百度经纬度
        option.setScanSpan(5000);    //如果设置为4000，那么就4000毫秒发起一次定位请求
        option.setIsNeedAddress(true);   //返回结果包含地址信息
        mLocationClient.setLocOption(option);   //设置客户端参数

        //监听函数
        //当条件满足时，调用监听到的方法
        mMyLocationListener = new MyLocationListener();
        //registerLocationListner接口是给mLocationClient，也就是给定位客户端设置一个监听器
        mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听器
    }


    /**
     * The listener is removed and the client is stopped, so pending tasks no longer get
     * started.
     */
    public void stopLbs() {
        if (mLocationClient == null) {
            return;
        }
        mLocationClient.unRegisterLocationListener(mMyLocationListener);
        mLocationClient.stop();
    }

    public void updateLbs() {
        doUpdateLbs();
    }


    private void doUpdateLbs() {
        if (mLocationClient == null) return;
        Log.d(TAG, "start request location");
        mLocationClient.start();
    }


    public void addPendingTask(Runnable task) {
        synchronized (mPendingTask) {
            mPendingTask.add(task);
        }
    }

    public void removePendingTask(Runnable task) {
        synchronized (mPendingTask) {
            mPendingTask.remove(task);
        }
    }

    private void clearPendingTask() {
        // Does not lock on its own; callers must already hold the mPendingTask monitor, as the
        // listener does.
        mPendingTask.clear();
    }

    public void checkHomeForNotify(String deviceid) {
        // Without any center, nothing is queued and location is not requested.
        if (mDataManager.getCenterCount() == 0) return;
        synchronized (mPendingTask) {
            addPendingTask(new AtHomeCheckForNotifyTask(deviceid));
        }
        // The task does not run now; it waits for the next fix the listener receives.
        updateLbs();
    }

    //仅设置userCenter的情况下才会启动定位服务
    public void checkHomeFlag() {
        if (mDataManager.getCenterCount() == 0) {
            if (isServiceRunning()) {
                mContext.stopService(new Intent(mContext, CheckHomeService.class));
            }
            return;
        }
        synchronized (mPendingTask) {
            addPendingTask(new AtHomeChangeTask());
        }
        updateLbs();
    }

    public void doCheckHomeFlag() {
        MyLogger.ddLog(TAG).d("doCheckHomeFlag");
        List<SensorInfo> changeSensorInfo = new ArrayList<>();
        boolean wifiEnabled = mWifiManager.isWifiAvailable();
        List<ScanResult> wifiResult = mWifiManager.getSanList();
        ArrayList<SensorInfo> listSensorInfo = mDataManager.getmSensors();
        // The class lock is the same one markAtHomeUnsynced takes, so an upload-failure reset
        // can't interleave with this pass over the shared list.
        synchronized (LbsManager.class) {
            for (SensorInfo sensorInfo : listSensorInfo) {
                MyLogger.ddLog(TAG).e("info.getUuid():" + sensorInfo.getUuid() + "info.getInet():" + sensorInfo.getInet());
                if (wifiEnabled && wifiResult != null) {
                    boolean matched = false;
                    for (ScanResult result : wifiResult) {
                        // Any scanned BSSID equal to the sensor's network MAC counts as home; a
                        // sensor already in state 1 is not re-uploaded but still skips the
                        // distance check.
                        if (sensorInfo.getInet() != null && TextUtils.equals(result.BSSID, sensorInfo.getInet().getMac())) {
                            if (sensorInfo.getAt_home() == 2 || sensorInfo.getAt_home() == 0) {
                                MyLogger.ddLog(TAG).e("Bingo!!! Mac Come home match");
                                sensorInfo.setAt_home(1);
                                changeSensorInfo.add(sensorInfo);
                            }
                            matched = true;
                        }
                    }
                    if (matched) {
                        continue;
                    }
                }


                // The distance check runs only with a valid fix; sensors without a stored position
                // are skipped and keep their state.
                if (GeoUtils.locationValid(getLongitude(), getLatitude())) {
                    MyLogger.ddLog(TAG).e("info.getUuid():" + sensorInfo.getUuid() + "info.getGeo():" + sensorInfo.getGeo());
                    if (sensorInfo.getGeo() == null) continue;
                    double dis = GeoUtils.GetShortDistance(sensorInfo.getGeo().getLon(), sensorInfo.getGeo().getLat(), getLongitude(), getLatitude());
                    Log.d(TAG, "Distance=" + dis + " Radius=" + getRadius());
                    if (sensorInfo.getAt_home() == 1 || sensorInfo.getAt_home() == 0) {   //在家
                        Log.d(TAG, "device at home: " + sensorInfo.getSettings().getNickname());
                        // States 1 and 0 are treated as home. Leaving needs more than 60 m when
                        // Wi-Fi is available, else more than 200 m, and a fix radius under 2100 m.
                        // For example, at 150 m with radius 40 the sensor is marked away only when
                        // Wi-Fi is unavailable.
                        double distance_ref = wifiEnabled ? 60 : 200;
                        if (GeoUtils.distanceLeaveHomeReasonable(dis) && this.getRadius() < 2100 && dis > distance_ref) {
                            Log.d(TAG, "Bingo!!! Leave home match");
                            sensorInfo.setAt_home(2);
                            int thresGap;
                            if (dis <= 100) {
                                thresGap = (int) dis / 10;
                            } else if (dis <= 1000) {
                                thresGap = (int) dis / 100;
                            }
                            mLeaveHomeCheckCnt = 0;
                            changeSensorInfo.add(sensorInfo);
                        } else {
                            mLeaveHomeCheckCnt++;
                            if (mLeaveHomeCheckCnt >= 30) {

                                mLeaveHomeCheckCnt = 0;
                            }
                        }
                    } else {
                        // A sensor in state 2 is marked home within 60 m whatever the Wi-Fi state,
                        // a tighter bound than the leave threshold without Wi-Fi.
                        if (dis <= 60) { // 小于60米则可能回家
                            Log.d(TAG, "Bingo!!! Come home match");
                            sensorInfo.setAt_home(1);
                            changeSensorInfo.add(sensorInfo);
                        }
                    }
                }
                // Runs only for sensors that neither matched by Wi-Fi nor lacked a position. It
                // stores the whole list, so earlier sensors' changes are saved with it.
                mDataManager.replaceSensorList(listSensorInfo);
            }
        }
        // Uploads start outside the class lock; their callbacks arrive later and take the lock
        // again only on failure.
        handleAtHomeChange(changeSensorInfo);
    }

    @SuppressWarnings("unchecked")
    private void handleAtHomeChange(List<SensorInfo> changeSensorInfo) {
        MyLogger.ddLog(TAG).e("handleAtHomeChange" + changeSensorInfo.size());
        for (SensorInfo info : changeSensorInfo) {
            RequestParams params = HttpManager.getGeneralParam(mContext, HttpUrl.METHOD_MODIFY_SENSOR_AT_HOME);
            // A null parameter set ends the whole loop, so the remaining changed sensors are not
            // uploaded in this pass.
            if (params == null) return;
            params.put("uuid", info.getUuid());
            params.put("at_home", "" + info.getAt_home());
            // The local status is already changed before the upload; a failed upload puts it back
            // to 0 (default), so the next check sends it again.
            GlobalParam.gHttpMethod.uploadSensorAtHome(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... results) {

                }

                @Override
                public void onError(int retCode, String Msg) {
                    markAtHomeUnsynced(info);
                }

                @Override
                public void onWrong(int retCode, String Msg) {
                    markAtHomeUnsynced(info);
                }
            });
        }
    }

    /**
     * Looks the sensor up by uuid in the current list, since the list may have been replaced since
     * the pass that changed it. State 0 lets the next pass move it again: a Wi-Fi match promotes 0
     * to 1, and the distance check treats 0 as home.
     */
    private void markAtHomeUnsynced(SensorInfo sensor) {
        synchronized (LbsManager.class) {
            ArrayList<SensorInfo> sensors = mDataManager.getmSensors();
            for (SensorInfo s : sensors) {
                if (TextUtils.equals(s.getUuid(), sensor.getUuid())) {
                    s.setAt_home(0);
                }
            }
            mDataManager.replaceSensorList(sensors);
        }
    }

    /**
     * Checks whether one device looks near home, using its hardware MAC rather than the network
     * MAC. It returns true on a BSSID match or, with a valid fix, within 60 m when Wi-Fi is
     * available and 200 m otherwise; with no matching uuid the result is false.
     */
    private boolean checkAtHomeForDevice(String deviceid) {
        List<SensorInfo> changeSensorinfo = new ArrayList<>();
        boolean wifiEnabled = mWifiManager.isWifiAvailable();
        List<ScanResult> wifiScanResult = mWifiManager.getSanList();
        ArrayList<SensorInfo> listSensor = mDataManager.getmSensors();
        for (SensorInfo info : listSensor) {
            if (!TextUtils.equals(deviceid, info.getUuid())) {
                continue;
            }
            if (wifiEnabled) {
                for (ScanResult result : wifiScanResult) {
                    if (TextUtils.equals(result.BSSID, info.getHardware_info().getMac())) {
                        return true;
                    }
                }
            }
            if (GeoUtils.locationValid(getLongitude(), getLatitude()) && info.getGeo() != null) {
                double dis = GeoUtils.GetShortDistance(info.getGeo().getLon(), info.getGeo().getLat(), getLongitude(), getLatitude());
                Log.d(TAG, "checkAtHomeRough distance=" + dis);
                double distance_ref = wifiEnabled ? 60 : 200;
                if (dis <= distance_ref) {
                    return true;
                }
            }
        }
        return false;
    }

    public double getRadius() {
        return mLastRadius;
    }

    public void setRadius(double mLastRadius) {
        this.mLastRadius = mLastRadius;
    }


    /**
     * Compares class names of all running services against CheckHomeService.
     */
    private boolean isServiceRunning() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(CheckHomeService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
        // Each new value is also saved under "longitude", and latitude likewise under "latitude".
        SPUtil.getInstance(mContext).put("longitude", mLongitude);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
        SPUtil.getInstance(mContext).put("latitude", mLatitude);
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            MyLogger.ddLog("LbsManager").e("location return");
            if (bdLocation == null) {
                return;
            }

            // Position and radius are set before the tasks start, so each task reads this fix.
            setLatitude(bdLocation.getLatitude());
            setLongitude(bdLocation.getLongitude());
            MyLogger.ddLog(TAG).e("location.getAddrStr():" + bdLocation.getAddrStr());
            setAddress(bdLocation.getAddrStr());
            setRadius(bdLocation.getRadius());
            synchronized (mPendingTask) {
                for (Runnable task : mPendingTask) {
                    // Each queued task runs once, on a new thread, and the tasks run in parallel;
                    // queueing it again is needed for another run.
                    Thread thread = new Thread(task);
                    thread.start();
                }
                clearPendingTask();
            }

        }
    }

    private class AtHomeCheckForNotifyTask implements Runnable {
        private String mDeviceId;

        public AtHomeCheckForNotifyTask(String deviceid) {
            mDeviceId = deviceid;
        }

        @Override
        public void run() {
            // The full pass over all sensors runs only when this device looks near home; otherwise
            // no state changes.
            if (checkAtHomeForDevice(mDeviceId)) {
                Log.d(TAG, "checkAtHomeForDevice true");
                doCheckHomeFlag();
            } else {
                Log.d(TAG, "checkAtHomeForDevice false");
            }

        }
    }

    private class AtHomeChangeTask implements Runnable {
        @Override
        public void run() {
            // Runs the full pass without any rough check first.
            doCheckHomeFlag();
        }
    }
}
