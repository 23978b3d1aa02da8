package com.norbetro.ydblesdk.openapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norbetro.ydblesdk.bean.ApInfo;
import com.norbetro.ydblesdk.bean.BleCenter;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.util.BleScanConfig;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import com.norbetro.ydblesdk.util.ScanRecordUtil;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the gateway scan and the setup commands on top of YDBleManager. Commands share the
 * static mLastCommunicationFinish flag, so only one gateway command runs at a time across all
 * instances.
 */
public class YDBleOpenApiImpl extends YDBleOpenApi {
    private static final String TAG;
    //通用指令完成标志，此通用指令包括:网关设置ap，网关上传wifi列表等
    public static boolean mLastCommunicationFinish;
    private static String mPlatformSecret; //平台密钥
    private YDBleManager mYDBleManager = null;
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
        }
    };
    private AsyncTask<ApInfo, Void, Void> mAsyncTask = null; //对服务器请求进入智能等待状态查询
    /**
     * This counts remaining state checks, not seconds. setAp resets it to 180 before each poll.
     */
    private int loopRequestCount = 10; //请求超时时间
    private boolean requestResponse = true; //请求返回标志
    private boolean loopRequestInterruptForCenterInNet = false; //请求是否中断的标志，为了判断网关是否已经上网了

    private int wrongTimes = 0;//记录状态查询出错的次数，超过3次后停止，防止无用请求一直发送

    private String mLogPath;
    private Context mContext;

    private void syncKeypadBatteryToServer(String lockUuid,
                                           final int battery,
                                           final YDCallback.BleCallback<Integer, YDStage> callback) {
        HttpMethod4C.syncKeypadBattery(mContext, lockUuid, battery,
                new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... values) {

                    }

                    @Override
                    public void onError(int errCode, String errMsg) {

                    }

                    @Override
                    public void onWrong(String errMsg) {

                    }
                });
    }

    @Override
    public void scanBleCenter(int overtime, String needscan_deviceModel, final YDCallback.BleCenterFoundCallback callback) {
        MyLogger.ddLog(TAG).i("-------------call api scanBleCenter-------------");
        setLogSavePath(mLogPath);
        // The API must be initialised and Bluetooth switched on. Otherwise the scan returns
        // without calling any callback.
        if (null == mYDBleManager) {
            MyLogger.ddLog(TAG).i("scanBleCenter not init YDBleOpenApi");
            return;
        }
        //检测蓝牙状态，不打开蓝牙功能，将不扫描结果回调
        if (!mYDBleManager.isBluetoothEnabled()) {
            MyLogger.ddLog(TAG).i("scanBleCenter not open ble");
            return;
        }
        final HttpMethod4C method4c = new HttpMethod4C();

        // Holds the gateways found in this scan, keyed by MAC. A new scan starts with an empty
        // map.
        final HashMap<String, BleCenter> centerHashMap = new HashMap<>();
        //防止连接其它设备时出错
        mYDBleManager.clearCurrentLockMac();
        //指定名称扫描的时候，过滤条件修改，避免过滤导致无法扫描
        BleScanConfig.setNotSetScanFilter(true);
        // The bind name and id are computed once per scan from mPlatformSecret. A secret changed
        // mid-scan is not seen until the next scan.
        final String BindDeviceName = DingUtils.getBindDeviceName(mPlatformSecret);
        final int BindDeviceId = DingUtils.getBindDeviceId(mPlatformSecret, needscan_deviceModel);
        mYDBleManager.startLeScan(overtime, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {
                callback.onScanStart();
            }

            @Override
            public void onDeviceFounded(BluetoothDevice bluetoothDevice, String model, int rssi, byte[] scanRecord) {
                ScanRecordUtil.ScanRecordBean scanRecordBean = ScanRecordUtil.parseFromBytes(scanRecord);

                boolean needdo_common = false;
                final BluetoothDevice device = bluetoothDevice;
                String WZ_515_Model = "Wyze Lock";
                MyLogger.ddLog(TAG).i("model:" + model);

                // Adverts without manufacturer data are dropped before any name check.
                if (scanRecordBean.manufacturerData == null) return;
                if (scanRecordBean.localName != null && scanRecordBean.localName.contains("DD")) {
                    MyLogger.ddLog(TAG).i("找到了");
                }

                byte[] manufactoryData = scanRecordBean.manufacturerData;
                // A device is taken in one of two ways. Either it is one of our own gateways
                // (exactly 10 bytes of manufacturer data, a name containing "DD-", and the hex
                // dump containing "D9 D9 0A"), or its name equals the bind name for
                // mPlatformSecret and its model is supported.
                if (manufactoryData.length == 10 && scanRecordBean.localName != null
                        && scanRecordBean.localName.contains("DD-")
                        && BytesUtilsBE.byte2HexStr(manufactoryData).contains("D9 D9 0A")) {
                    //自己公司的特征
                    needdo_common = true;
                } else if (TextUtils.equals(scanRecordBean.localName, BindDeviceName)
                        && DingUtils.isSupportBind(model, BindDeviceId)) {
                    //指定厂家的扫描，按照指定厂家名称和model进行
                    needdo_common = true;
                }
                if (!needdo_common) return;


                // Each MAC is reported only once per scan, so onCenterFounded never fires twice
                // for the same device.
                if (centerHashMap.containsKey(device.getAddress())) {
                    return;
                }
                String ydwz515_ddDeviceInfo = null;
                //获得设备序列号
                String sn_base64;
                // The serial source depends on the advertised name. "Wyze Lock" and other bound
                // devices take it from the manufacturer data, and "DD-" names take it from the
                // name.
                if (TextUtils.equals(scanRecordBean.localName, WZ_515_Model)) {
                    sn_base64 = DingUtils.getBindDeviceSn(scanRecordBean.manufacturerData);
                } else if (scanRecordBean.localName.startsWith("DD-")) {
                    // Gateways named with "DD-" get a serial built from the name, with each "DD-"
                    // turned into "cnjl". For example "DD-12AB" becomes "cnjl12AB". setAp relies
                    // on that prefix when it talks to the device.
                    ydwz515_ddDeviceInfo = scanRecordBean.localName.replace("DD-", "cnjl");
                    sn_base64 = ydwz515_ddDeviceInfo;
                } else {
                    sn_base64 = DingUtils.getBindDeviceSn(scanRecordBean.manufacturerData);
                }
                MyLogger.ddLog(TAG).d("设备序列号：" + sn_base64);

                BleCenter bleCenter = new BleCenter(device.getAddress(), device.getName(),
                        sn_base64, rssi) {
                    @Override
                    public void getWifiList(final Context context, final YDCallback.BleCallback<List<String>, YDStage<Void>> callback) {
                        MyLogger.ddLog(TAG).i("-------------call api getWifiList-------------");
                        // The busy flag is raised before connecting. Every success and error path
                        // below clears it, so a second command is refused until this one ends.
                        mLastCommunicationFinish = false;
                        if (!mYDBleManager.isConnectByMac(getMac())) {
                            //进行连接操作
                            mYDBleManager.connectGattByMac(getMac(), new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... values) {
                                    // Stage -1002 is reported once the link is up, just before the
                                    // Wi-Fi list is read.
                                    callback.onStage(new YDStage<>(-1002));
                                    mYDBleManager.getWifiFromBleCenter(new YDBleCallback.GeneralCallback() {
                                        @Override
                                        public void onSuccess(Object... values) {
                                            mLastCommunicationFinish = true;
                                            MyLogger.ddLog(TAG).i("getWifiFromBleCenter onSuccess 1 ");
                                            //蓝牙连接正常，结果通过callback中返回
                                            List<String> wifiList = (List<String>) values[0];
                                            if (callback != null) {
                                                callback.onSuccess(wifiList);
                                            }
                                        }

                                        @Override
                                        public void onError(int errCode, String errMsg) {
                                            mLastCommunicationFinish = true;
                                            MyLogger.ddLog(TAG).e("getWifiList error," + errCode);
                                            if (callback != null) {
                                                // Callers only ever see 1999, and the device error
                                                // code is only logged.
                                                callback.onFailure(1999, YDCode.toString(1999));
                                            }
                                        }

                                        @Override
                                        public void onProgress(int stage, String description) {

                                        }
                                    });
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    mLastCommunicationFinish = true;
                                    MyLogger.ddLog(TAG).e(" connect before getWifiList error," + errCode);
                                    if (callback != null) {
                                        callback.onFailure(1999, YDCode.toString(1999));
                                    }
                                }

                                @Override
                                public void onProgress(int stage, String description) {
                                    callback.onStage(new YDStage<Void>(stage));
                                }
                            });
                        } else {
                            //当前蓝牙是连接状态执行获取列表的操作
                            callback.onStage(new YDStage<>(-1002));
                            mYDBleManager.getWifiFromBleCenter(new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... values) {
                                    MyLogger.ddLog(TAG).i("getWifiFromBleCenter onSuccess 2 ");
                                    //蓝牙连接正常，结果通过callback中返回
                                    mLastCommunicationFinish = true;
                                    List<String> wifiList = (List<String>) values[0];
                                    if (callback != null) {
                                        callback.onSuccess(wifiList);
                                    }
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    mLastCommunicationFinish = true;
                                    MyLogger.ddLog(TAG).e("getWifiList error," + errCode);
                                    if (callback != null) {
                                        callback.onFailure(1999, YDCode.toString(1999));
                                    }
                                }

                                @Override
                                public void onProgress(int stage, String description) {

                                }
                            });

                        }
                    }

                    //网关激活操作，只管网关上网，不对服务器做请求操作
                    @Override
                    public void activateNet(Context context, final YDCallback.BleCallback<Void, YDStage<Void>> callback) {
                        MyLogger.ddLog(TAG).i("-------------call api activateNet-------------");
                        // Setting this stops any running online-state poll before activation talks
                        // to the gateway.
                        loopRequestInterruptForCenterInNet = true;//通知智能等待停下来

                        // This refuses with 1011 only while another command is unfinished on the
                        // same connected gateway. When the link is down, activation goes ahead
                        // anyway.
                        if (!mLastCommunicationFinish && mYDBleManager.isConnectByMac(getMac())) {
                            callback.onFailure(1011, YDCode.toString(1011));
                            return;
                        }
                        if (!mYDBleManager.isConnectByMac(getMac())) {
                            //没有连接的时候连接后操作，同时只能有一个连接
                            mYDBleManager.connectGattByMac(getMac(), new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... values) {
                                    if (callback != null) {
                                        callback.onStage(new YDStage<>(-1002));
                                    }
                                    mYDBleManager.activateNet(new YDBleCallback.GeneralCallback() {
                                        @Override
                                        public void onSuccess(Object... values) {
                                            MyLogger.ddLog(TAG).i("activateNet success");
                                            mLastCommunicationFinish = true;
                                            if (callback != null) {
                                                // Success is posted through mUIHandler, so onSuccess
                                                // runs on the looper of the thread that created this
                                                // object, not on the BLE callback thread.
                                                mUIHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onSuccess(null);
                                                    }
                                                });

                                            }
                                        }

                                        @Override
                                        public void onError(final int errCode, final String errMsg) {
                                            MyLogger.ddLog(TAG).i("activateNet onError " + errCode + errMsg);
                                            mLastCommunicationFinish = true;
                                            if (callback != null) {
                                                callback.onFailure(1999, YDCode.toString(1999));
                                            }
                                        }

                                        @Override
                                        public void onProgress(int stage, String description) {

                                        }
                                    });
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    MyLogger.ddLog(TAG).i("connect fail before activateNet");
                                    mLastCommunicationFinish = true;
                                    if (callback != null) {
                                        callback.onFailure(1999, YDCode.toString(1999));
                                    }
                                }

                                @Override
                                public void onProgress(int stage, String description) {
                                    if (callback != null) {
                                        callback.onStage(new YDStage<>(stage));
                                    }
                                }
                            });
                        } else {
                            //当前蓝牙是连接状态执行激活的操作
                            if (callback != null) {
                                callback.onStage(new YDStage<>(-1002));
                            }
                            mYDBleManager.activateNet(new YDBleCallback.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... values) {
                                    mLastCommunicationFinish = true;
                                    if (callback != null) {
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess(null);
                                            }
                                        });

                                    }
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    mLastCommunicationFinish = true;
                                    if (callback != null) {
                                        callback.onFailure(1999, YDCode.toString(1999));
                                    }
                                }

                                @Override
                                public void onProgress(int stage, String description) {

                                }
                            });
                        }
                    }

                    @Override
                    public void setApInfo(final Context context, String name, String password, final YDCallback.BleCallback<String, YDStage<Integer>> callback) {
                        MyLogger.ddLog(TAG).i("-------------call api setApInfo-------------");
                        final ApInfo apInfo = new ApInfo();
                        apInfo.ssid = name;
                        apInfo.pwd = password;
                        // mLastCommunicationFinish is static, so one unfinished command on any
                        // gateway blocks setApInfo on every gateway with 1011.
                        if (!mLastCommunicationFinish) {
                            callback.onFailure(1011, YDCode.toString(1011));
                            return;
                        }
                        mLastCommunicationFinish = false;

                        MyLogger.ddLog(TAG).i("调用setApInfo " + apInfo.ssid);
                        final BleCenter that = this;
                        // The server is asked first. The ssid and serial must be accepted there
                        // before anything is written over BLE.
                        method4c.bleCenterNetAccess(context, this.getSn(), apInfo.ssid, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... values) {
                                int errorno = (Integer) values[0];
                                // Only errorno 0 continues. serviceId and masterServer come from
                                // the reply in positions 1 and 2.
                                if (errorno == 0) {
                                    apInfo.serviceId = (String) values[1];
                                    apInfo.masterServer = (String) values[2];
                                    MyLogger.ddLog("YDBleApi").i("设置的apInfo" + apInfo.ssid + " "
                                            + apInfo.serviceId + " " + apInfo.masterServer);
                                    if (!mYDBleManager.isConnectByMac(((BleCenter) that).getMac())) {
                                        //蓝牙未连接的时候建立连接
                                        mYDBleManager.connectGattByMac(((BleCenter) that).getMac(), new YDBleCallback.GeneralCallback() {
                                            @Override
                                            public void onSuccess(Object... values) {
                                                setAp(context, apInfo, (BleCenter) that, callback);
                                            }

                                            @Override
                                            public void onError(int errCode, String errMsg) {

                                                mLastCommunicationFinish = true;
                                                callback.onFailure(1999, YDCode.toString(1999));
                                            }

                                            @Override
                                            public void onProgress(int stage, String description) {

                                            }
                                        });
                                    } else {
                                        setAp(context, apInfo, (BleCenter) that, callback);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                mLastCommunicationFinish = true;
                                // Server-side failures report 2003, while BLE failures report
                                // 1999.
                                callback.onFailure(2003, YDCode.toString(2003));
                            }

                            @Override
                            public void onWrong(String errMsg) {
                                mLastCommunicationFinish = true;
                                callback.onFailure(2003, YDCode.toString(2003));
                            }
                        });
                    }
                };
                MyLogger.ddLog(TAG).i("找到网关了");
                // The message is the MAC followed by the hex dump of the manufacturer data, for
                // example "AA:BB:.. - D9 D9 0A ..".
                bleCenter.setMsg(bleCenter.getMac() + " - " + BytesUtilsBE.byte2HexStr(scanRecordBean.manufacturerData));
                centerHashMap.put(bluetoothDevice.getAddress(), bleCenter);
                callback.onCenterFounded(bleCenter);
            }

            // Both stop and cancel must restore the scan filter that was disabled before scanning.
            // Otherwise later scans keep running without it.
            @Override
            public void onScanStop() {
                //恢复扫描过滤条件
                BleScanConfig.setNotSetScanFilter(false);
                callback.onScanStop();
            }

            @Override
            public void onScanCancel() {
                //恢复扫描过滤条件
                BleScanConfig.setNotSetScanFilter(false);
            }
        });
    }

    /**
     * Writes the AP info to the gateway, then polls the server about once a second until the
     * gateway reports it is online, failing after 180 checks.
     */
    private void setAp(final Context context, final ApInfo apInfo, final BleCenter that, final YDCallback.BleCallback<String, YDStage<Integer>> callback) {

        final HttpMethod4C method4c = new HttpMethod4C();
        // The serial number is sent to the device with every "cnjl" removed. A gateway advertised
        // as "DD-12AB" is kept as "cnjl12AB" and sent here as "12AB", while the server polling
        // below still uses the full "cnjl12AB".
        mYDBleManager.setApInfo(apInfo, that.getSn().replace("cnjl",""), new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                // A result carrying values ends the command here with no server poll and no
                // callback. Only an empty result starts the online-state poll.
                if (values.length != 0) {
                    mLastCommunicationFinish = true;
                    return;
                }
                // Every poll flag is reset before a new poll starts. If they were not, the loop
                // could exit at once on a stale interrupt left by activateNet or an earlier
                // success, run on the initial count of 10, or wait forever on an unanswered
                // request.
                requestResponse = true;
                loopRequestInterruptForCenterInNet = false;
                loopRequestCount = 180;
                wrongTimes = 0;
                // The first progress stage -7000 is sent with 0 checks used.
                callback.onStage(new YDStage<>(-7000, 0));

                // A previous poll that is still running is cancelled, so two loops never share the
                // static-free poll fields.
                if (mAsyncTask != null) {
                    if (mAsyncTask.isCancelled() == false) {
                        mAsyncTask.cancel(true);
                        mAsyncTask = null;
                    }
                }

                mAsyncTask = new AsyncTask<ApInfo, Void, Void>() {
                    @Override
                    protected Void doInBackground(ApInfo... params) {
                        final ApInfo info = params[0];
                        MyLogger.ddLog(TAG).i("doInBackground " + info.ssid + " " + info.serviceId);
                        // The poll ends when the interrupt flag is set or the count reaches 0. The
                        // flag is set by a success, by an error other than 5006, or by
                        // activateNet.
                        while (!loopRequestInterruptForCenterInNet && loopRequestCount > 0) {
                            if (isCancelled()) {
                                return null;
                            }
                            // Only one state check is in flight at a time. A new request is sent
                            // only after the previous callback has set requestResponse back to
                            // true.
                            if (requestResponse) {
                                requestResponse = false;
                                method4c.bleCenterNetStateCheck(context, that.getSn(), info.serviceId, new HttpInterface.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... values) {
                                        // A success also uses up a check, and it stops the loop
                                        // through the interrupt flag.
                                        loopRequestCount--;
                                        requestResponse = true;
                                        loopRequestInterruptForCenterInNet = true;
                                        mLastCommunicationFinish = true;
                                        MyLogger.ddLog(TAG).i("bleCenterNetStateCheck  onSuccess");
                                        callback.onSuccess(that.getSn());
                                    }

                                    @Override
                                    public void onError(int errCode, String errMsg) {
                                        // 5006 means the gateway is not online yet, so polling
                                        // continues. Any other server error ends the wait with
                                        // 2003.
                                        if (errCode == 5006) {
                                            //继续请求
                                            loopRequestCount--;
                                            requestResponse = true;
                                            if (loopRequestCount <= 0) {
                                                mLastCommunicationFinish = true;
                                                callback.onFailure(2003, YDCode.toString(2003));
                                            } else {
                                                // Progress is the number of checks used so far.
                                                // After the first 5006 the count is 179, so progress
                                                // is 1.
                                                callback.onStage(new YDStage<>(-7000, 180 - loopRequestCount));
                                            }
                                        } else {
                                            //结束请求
                                            MyLogger.ddLog(TAG).i("state check loop timeout ");
                                            mLastCommunicationFinish = true;
                                            loopRequestInterruptForCenterInNet = true;
                                            callback.onFailure(2003, YDCode.toString(2003));
                                        }
                                    }

                                    @Override
                                    public void onWrong(String errMsg) {
                                        loopRequestCount--;
                                        requestResponse = true;
                                        wrongTimes++;

                                        // A poll fails when the checks run out or on the fourth
                                        // onWrong, because wrongTimes must exceed 3.
                                        if (loopRequestCount <= 0 || wrongTimes > 3) {
                                            mLastCommunicationFinish = true;
                                            callback.onFailure(2003, YDCode.toString(2003));
                                        } else {
                                            callback.onStage(new YDStage<>(-7000, 180 - loopRequestCount));
                                        }
                                    }
                                });
                            }
                            try {
                                // Each pass waits 1 s, so the 180 checks span at least about three
                                // minutes. cancel(true) interrupts this sleep, and the next pass
                                // then returns on isCancelled.
                                Thread.sleep(1000);
                            } catch (Exception e) {

                            }
                        }
                        return null;
                    }
                };
                MyLogger.ddLog(TAG).i("开始轮询 " + apInfo.ssid + " " + apInfo.serviceId);
                mAsyncTask.execute(apInfo);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                mLastCommunicationFinish = true;
                loopRequestInterruptForCenterInNet = true;
                MyLogger.ddLog(TAG).i("设置ApInfo 失败:"+errCode+errMsg);
                callback.onFailure(1999, YDCode.toString(1999));
            }

            @Override
            public void onProgress(int stage, String description) {

            }
        });

    }

    @Override
    public void setLockEventListener(final String lockMac, final YDCallback.BleCallback<Integer, YDStage> callback) {

    }

    @Override
    public void uploadFingerPrintList(final String lockMac, final YDCallback.BleCallback<List<FingerPrint>, Void> callback) {

    }

}
