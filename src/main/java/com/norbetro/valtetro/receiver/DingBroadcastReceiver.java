/*
 * Decides each known sensor's at-home flag from a Wi-Fi scan when the network state changes, and
 * uploads the flags that changed. onReceive keeps the last connection state in the "wifi_connect"
 * preference and, when a check is warranted and location permission allows, calls doCheckHomeFlag.
 * A sensor is marked home (1) when its MAC appears among the scanned BSSIDs and away (2)
 * otherwise; the list is stored through the device manager, and handleAtHomeChange sends one
 * request per changed sensor. A failed upload resets the flag to 0 so a later pass sends it again,
 * and both writers lock on the class object.
 */
package com.norbetro.valtetro.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.SensorInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.DingWifiManager;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class DingBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "DingBroadcastReceiver";

    private DeviceInfoManager mDataManager;
    private DingWifiManager mWifiManager;
    private boolean wifiHasConnect;
    /**
     * Reset to false at the start of every handled broadcast; only the branches below set it.
     */
    private boolean shouldCheckSensorState = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both managers are fetched on every broadcast, and doCheckHomeFlag reads these fields, so
        // it must only run after onReceive has set them.
        mDataManager = DeviceInfoManager.getInstance(context);
        mWifiManager = DingWifiManager.getInstance(context);
        String action = intent.getAction();
        if (TextUtils.equals(action, WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = null;
            shouldCheckSensorState = false;
            wifiHasConnect = (boolean) SPUtil.getInstance(context).get("wifi_connect",false);
            // The active network may be of any type, not only Wi-Fi, even though the action is
            // Wi-Fi specific.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null)
                info = manager.getActiveNetworkInfo();
            if(info != null){

                if(info.isConnected()){
                    if(wifiHasConnect ==false){
                        SPUtil.getInstance(context).put("wifi_connect", true);
                    }
                    // On connect, a scan is only worth running when at least one sensor is known.
                    if (mDataManager.getSensorCount()!=0){
                        shouldCheckSensorState = true;
                    }
                }else{
                    MyLogger.ddLog(TAG).e("wifi已断开");
                    SPUtil.getInstance(context).put("wifi_connect", false);
                    shouldCheckSensorState = true;
                }
            }else {
                // With no active network, act only when the stored state was connected, so
                // repeated disconnect broadcasts trigger a single check.
                if(wifiHasConnect){
                    SPUtil.getInstance(context).put("wifi_connect", false);
                    shouldCheckSensorState = true;
                }
            }

            if (shouldCheckSensorState){
                // From Android 6.0, scan results need location permission, so the check is skipped
                // without it; older versions always check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        doCheckHomeFlag(context);
                    }
                }else {
                    doCheckHomeFlag(context);
                }
            }
        }
    }

    public void doCheckHomeFlag(Context mContext){

        List<SensorInfo> changeList = new ArrayList<>();

        boolean isWifiAvilable = mWifiManager.isWifiAvailable();
        List<ScanResult> wifiList = mWifiManager.getSanList();
        ArrayList<SensorInfo> allSensor = mDataManager.getmSensors();
        synchronized (DingBroadcastReceiver.class) {
            for (SensorInfo sensor : allSensor) {
                // With Wi-Fi unavailable the loop exits at once: no flag changes, the unchanged
                // list is stored and no request is sent.
                if (!isWifiAvilable ) {
                    break;
                }
                if (wifiList == null){
                    continue;
                }
                boolean findSensor = false;
                for (ScanResult result:wifiList){
                    // A sensor whose inet is null never matches and so ends up marked away.
                    if (sensor.getInet() != null && TextUtils.equals(result.BSSID, sensor.getInet().getMac())) {
                        findSensor = true;
                        // 0: default, 1: at home, 2: away
                        if (sensor.getAt_home() == 2 || sensor.getAt_home() == 0) {
                            sensor.setAt_home(1);
                            changeList.add(sensor);
                            break;
                        }
                    }
                }
                // Unmatched sensors are set to 2 and queued even when they already were 2, so away
                // sensors are uploaded again on each pass.
                if (!findSensor) {
                    sensor.setAt_home(2);
                    changeList.add(sensor);
                    continue;
                }

            }
            mDataManager.replaceSensorList(allSensor);
        }
        //send the changed at_home flags to the server
        handleAtHomeChange(mContext,changeList);

    }

    /**
     * 发送请求到服务器，修改at_home字段
     * @param changeList
     */
    private void handleAtHomeChange(Context mContext, List<SensorInfo> changeList) {
        for (SensorInfo tmp:changeList){
            RequestParams params = HttpManager.getGeneralParam(mContext, HttpUrl.METHOD_MODIFY_SENSOR_AT_HOME);
            // If the shared parameters can't be built, this sensor and all remaining ones are
            // dropped for this pass.
            if (params == null) return;
            params.put("uuid", tmp.getUuid());
            params.put("at_home", ""+tmp.getAt_home());
            GlobalParam.gHttpMethod.uploadSensorAtHome(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objects) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // onError and onWrong both reset the flag so the change is retried.
                    markAtHomeUnsynced(tmp);
                }

                @Override
                public void onWrong(int wrongCode, String wrongMsg) {
                    markAtHomeUnsynced(tmp);
                }
            });
        }
    }

    /**
     * 上传失败时将at_home恢复为默认值，下次网络变化时重新发送
     * @param sensor
     */
    private void markAtHomeUnsynced(SensorInfo sensor) {
        synchronized (DingBroadcastReceiver.class) {
            sensor.setAt_home(0);
            ArrayList<SensorInfo> sensors = mDataManager.getmSensors();
            for (SensorInfo s : sensors) {
                // Uuids are compared by their string forms, and every list entry with that uuid is
                // reset, not only the first.
                if (String.valueOf(s.getUuid()).equals(String.valueOf(sensor.getUuid()))) {
                    s.setAt_home(0);
                }
            }
            // The edited list is stored back so the reset outlasts this receiver instance.
            mDataManager.replaceSensorList(sensors);
        }
    }
}
