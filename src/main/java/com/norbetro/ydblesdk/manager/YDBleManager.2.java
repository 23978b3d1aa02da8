package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.util.BleScanConfig;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;

public class YDBleManager {

    private String TAG = "YDBleManager";

    private static YDBleManager instance = null;
    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mBleAdapter = null;
    /**
     *存储当前连接的蓝牙
     */
    private BluetoothGatt mCurGatt = null;
    /**
     * 全局的context
     */
    private Context mContext = null;
    /**
     * 目标锁的mac地址
     */
    private String mCurrentLockMac;
    /**
     * 是否已扫描到目标设备
     */
    private boolean mIsScanBluetoothDevice;
    /**
     * 连接成功后的发现gatt服务
     */
    private boolean mIsDiscoverServices;
    /**
     * 扫描回调
     */
    private YDBleCallback.ScanResultCallback mScanCallback = null;
    /**
     * ble 连接状态
     */
    private int mBleConnectState = 0;
    /**
     * 开锁类型，默认 1
     */
    private int mOpenLockType = 1;
    /**
     * 计时器
     */
    private Timer mTimer = null;
    /**
     * action mode 匹配其他加锁等操作有些特殊的逻辑
     */
    private int mActionMode = 0;
    /**
     * 存储当前扫描到的蓝牙
     */
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * 判断连接失败时是否回调callback
     */
    private boolean mIsCallbackConnectFail = true;
    /**
     * 标识是否正常手动断开ble
     */
    private boolean mNormalDisconnected;
    // 添加指纹时需要具备的参数
    private FingerPrint mNeedAddFp;
    // 添加密码时需要具备的参数
    private LockPasswordInfo mNeedAddPwd;
    // 绑定的键盘的蓝牙名称
    private String mBindDeviceName;
    // 绑定的键盘的设备类型，或者产品
    private int mBindDeviceId;
    // ble 使用哪个密钥，最新的还是老的
    private int mBleKeyUsed = 2;

    /**
     * BluetoothGattCallback 回调类
     */
    private MyBluetoothGattCallback mBluetoothGattCallback = new MyBluetoothGattCallback();


    private YDBleManager(){
    }

    /**
     * Lazily creates the single shared instance; the constructor is private.
     */
    public static YDBleManager getInstance() {
        if (instance == null) {
            synchronized (YDBleManager.class) {
                if (instance == null) {
                    instance = new YDBleManager();
                }
            }
        }
        return instance;
    }

    public int getBleConnectState() {
        return this.mBleConnectState;
    }


    public void setBleConnectState(int state) {
        this.mBleConnectState = state;
        MyLogger.ddLog(TAG).i(" ble connect state: " + state);
    }

    public void setActionMode(int mode) {
        this.mActionMode = mode;
    }

    public void setAddFpInfo(FingerPrint fp) {
        this.mNeedAddFp = fp;
    }

    public void addFp2Lock() {
        MyLogger.ddLog(TAG).i("-------------发送添加指纹命令-------------");
        // The shared BleStack buffer is cleared before each new command.
        BleStack.mBuffer = null;
        // With key 2 (the default) a BLE token is sent through the new protocol. Otherwise the
        // add-fingerprint command is sent directly.
        if (mBleKeyUsed != 2) {
            sendAddFingerPrintCommand();
        } else {
            sendBleTokenNewProtocol();
        }
    }

    public void addPwd2Lock(LockPasswordInfo pwdInfo) {
        MyLogger.ddLog(TAG).i("-------------发送添加密码命令-------------");
        BleStack.mBuffer = null;
        // Kept in a field so the password is still available when the token path is taken.
        this.mNeedAddPwd = pwdInfo;
        if (mBleKeyUsed != 2) {
            sendAddPwdCommand(pwdInfo);
        } else {
            sendBleTokenNewProtocol();
        }
    }

    private interface ScannerApi {
        void startScanning();
        void stopScanning();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback(){

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            if (device != null) {
                MyLogger.ddLog(TAG).e("le scan callback action mode:" + mActionMode + ", name:" + device.getName()
                        + ", address:" + device.getAddress() + ", rssi: " + rssi);
            }
            // Stays empty when the record has no manufacturer data, so the scan callback and
            // isSupportBind get "" rather than null.
            String manufaturerInfo = "";
            // The type (byte) -1 is 0xFF, the advertising-data type for manufacturer-specific
            // data.
            byte[] manufacturerData = adv_report_parse((byte) -1, scanRecord);
            if (manufacturerData != null) {
                manufaturerInfo = DingTextUtils.convertToHexString(manufacturerData);
                MyLogger.ddLog(TAG).e("le scan callback manufacturer information:" + manufaturerInfo);
            }
            if (mScanCallback != null) {
                mScanCallback.onDeviceFounded(device, manufaturerInfo, rssi, scanRecord);
            }
            // Only the first matching device per scan is taken. mIsScanBluetoothDevice blocks
            // later hits until startScanTask clears it, so message 106 is sent once.
            switch (mActionMode) {
                case 29:
                    // && binds tighter than ||, so this matches any device named "Lockin Keypad",
                    // or a device named mBindDeviceName whose manufacturer data passes
                    // isSupportBind. In both cases it must be the first hit of this scan.
                    if ((TextUtils.equals("Lockin Keypad", device.getName())
                            || TextUtils.equals(device.getName(), mBindDeviceName)
                            && DingUtils.isSupportBind(manufaturerInfo, mBindDeviceId))
                            && !mIsScanBluetoothDevice) {
                        MyLogger.ddLog(TAG).e("le scan callback target keypad-------");
                        mBluetoothDevice = device;
                        mIsScanBluetoothDevice = true;
                        mHandler.sendEmptyMessage(106);
                    }
                    break;
                case 20:
                    if (TextUtils.equals("Valtetro Smart Key", device.getName()) && !mIsScanBluetoothDevice) {
                        MyLogger.ddLog(TAG).e("le scan callback target smart key-------");
                        mBluetoothDevice = device;
                        mIsScanBluetoothDevice = true;
                        mHandler.sendEmptyMessage(106);
                    }
                    break;
                default:
                    // Any other action mode matches on the MAC address in mCurrentLockMac.
                    if (TextUtils.equals(device.getAddress(), mCurrentLockMac) && !mIsScanBluetoothDevice) {
                        mBluetoothDevice = device;
                        MyLogger.ddLog(TAG).e("le scan callback target mac -------- :" + mCurrentLockMac);
                        mIsScanBluetoothDevice = true;
                        mHandler.sendEmptyMessage(106);
                    }
                    break;
            }
        }
    };

    /**
     * Scanner for devices below API 21, using the adapter's startLeScan.
     */
    private ScannerApi mScannerApi19 = new ScannerApi() {
        @Override
        public void startScanning() {
            try{
                mBleAdapter.startLeScan(mLeScanCallback);
            }catch (Exception e){
                MyLogger.ddLog(TAG).e("ble scan exception");
                // A scan start failure resets the state to 0 and reports code 6001, as a connect
                // failure does.
                setBleConnectState(0);
                callBackDisconnect(0, 6001, "ble connect exception");
            }
        }

        @Override
        public void stopScanning() {
            try{
                mBleAdapter.stopLeScan(mLeScanCallback);
            }catch (Exception e){
                MyLogger.ddLog(TAG).e("ble stop scan exception");
            }
        }
    };

    /**
     * The API 21+ scanner and its callback are created once and reused, so stopScan passes the
     * same callback instance that startScan registered.
     */
    private ScannerApi mScannerApi21 = new ScannerApi() {
        ScanCallback callback;
        BluetoothLeScanner scanner;

        @Override
        public void startScanning() {
            try{
                if (scanner == null) {
                    scanner = mBleAdapter.getBluetoothLeScanner();
                    callback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            // Each ScanResult is passed to mLeScanCallback, so both scanner paths
                            // share one matching routine.
                            mLeScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                                    result.getScanRecord().getBytes());
                        }

                        @Override
                        public void onBatchScanResults(List<ScanResult> results) {
                            for (ScanResult result : results) {
                                mLeScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                                        result.getScanRecord().getBytes());
                            }
                        }
                    };
                }
                scanner.startScan(BleScanConfig.buildScanFilters(),
                        BleScanConfig.buildScanSettings(), callback);
            }catch (Exception e){
                MyLogger.ddLog(TAG).e("ble 21 scan exception");
                setBleConnectState(0);
                callBackDisconnect(0, 6001, "ble connect exception");
            }
        }

        @Override
        public void stopScanning() {
            try{
                if (scanner != null) {
                    scanner.stopScan(callback);
                }
            }catch (Exception e){
                MyLogger.ddLog(TAG).e("ble 21 stop scan exception");
            }
        }
    };

    private ScannerApi mScannerApi;

    private void startScanTask() {
        MyLogger.ddLog(TAG).e("------------start ble scan timer task-----------");
            mIsScanBluetoothDevice = false;
            // Mode 1 with open type 2 enables scan filters and starts scanning after 2 s. Both
            // delays count from now, so with the 10 s timeout scanning runs about 8 s. Other cases
            // start at once with a 30 s timeout.
            if (mActionMode == 1 && mOpenLockType == 2) {
                BleScanConfig.setNotSetScanFilter(false);
                mHandler.sendEmptyMessageDelayed(100, 2000);
                // 扫描10s
                mHandler.sendEmptyMessageDelayed(107, 10 * 1000);
            } else {
                mHandler.sendEmptyMessage(100);
                // 扫描30s
                mHandler.sendEmptyMessageDelayed(107, 30 * 1000);
            }
    }

    private void startScan() {
        MyLogger.ddLog(TAG).e("-------------start scan-----------");
        // Scanning starts only when the adapter is present and fully on. Otherwise the state is
        // left unchanged and no scan runs.
        if (mBleAdapter != null && mBleAdapter.isEnabled() &&
                mBleAdapter.getState() == BluetoothAdapter.STATE_ON) {
            setBleConnectState(6);
            mScannerApi.startScanning();
        }
    }

    private void startScan2(int scanTime) {
        MyLogger.ddLog(TAG).e("-------------start scan 2-----------");
        // Unlike startScan, this also clears mNormalDisconnected before scanning.
        mNormalDisconnected = false;
        if (mBleAdapter != null && mBleAdapter.isEnabled() &&
                mBleAdapter.getState() == BluetoothAdapter.STATE_ON) {
            setBleConnectState(6);
            mScannerApi.startScanning();
        }
    }

    private void stopScan() {
        MyLogger.ddLog(TAG).i("-------------stop scan-----------");
        // Classic discovery is cancelled as well as the LE scan.
        if (mBleAdapter != null && mBleAdapter.isEnabled()) {
            try {
                if (mBleAdapter.isDiscovering()) {
                    mBleAdapter.cancelDiscovery();
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).e("ble cancel discovery exception");
            }
            mScannerApi.stopScanning();
            MyLogger.ddLog(TAG).e("BleTouchService stop ble scan");
        } else {
            MyLogger.ddLog(TAG).e("BluetoothAdapter is disable.");
        }
    }

    public void stopScanTask() {
        MyLogger.ddLog(TAG).i(" -------------stop ble scan timer task-----------");
        // Only the Timer is cancelled; messages already queued on mHandler stay queued.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * 通过直接连接是否连接成功检测该蓝牙是否在周围
     */
    private void checkDirectConnectScanResult() {
        MyLogger.ddLog(TAG).e("check scan result, start connect device: " + mBluetoothDevice);
        // 延时50ms后再连接
        if (mBluetoothDevice != null) {
            // The device is fetched again from the adapter by address, and the connect runs 50 ms
            // later on mHandler.
            final BluetoothDevice device = mBleAdapter.getRemoteDevice(mBluetoothDevice.getAddress());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurGatt = connectGatt(device);
                }
            }, 50);
        }
    }

    /**
     * 主动连接主锁，连接成功后会触发onConnectionStateChange
     */
    public BluetoothGatt connectGatt(final BluetoothDevice device) {
        if (!isBluetoothEnabled()) return null;
        if (device == null)
            return null;
        MyLogger.ddLog(TAG).w("----------------start connect ble------------------ble state:" + getBleConnectState());
        // A new attempt is made only when the state is neither 3 (set just below) nor 1. Otherwise
        // no second connectGatt is issued and the current mCurGatt is returned.
        if (getBleConnectState() != 3
                && getBleConnectState() != 1) {
            setBleConnectState(3);
            // Reset per attempt so a failure of this connection is reported and service discovery
            // starts fresh.
            mIsCallbackConnectFail = true;
            mIsDiscoverServices = false;
            mBluetoothDevice = device;
            //connect to the GATT server on the device
            try {
                // autoConnect is false, so this is a direct connection attempt. Transport 2 is
                // TRANSPORT_LE. On API 26+, PHY mask 3 allows LE 1M and 2M.
                if (Build.VERSION.SDK_INT >= 26) {
                    mCurGatt = device.connectGatt(mContext, false, mBluetoothGattCallback, 2, 3);
                } else if (Build.VERSION.SDK_INT >= 23) {
                    mCurGatt = device.connectGatt(mContext, false, mBluetoothGattCallback, 2);
                } else {
                    mCurGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
                }
            } catch (Exception e) {
                // On failure the state returns to 0 and callers get a disconnect with code 6001.
                MyLogger.ddLog(TAG).e("ble connect exception: " + e);
                setBleConnectState(0);
                callBackDisconnect(0, 6001, "ble connect exception");
            }
        }
        return mCurGatt;
    }

    /**
     * ble mtu 长度设置
     */
    public boolean setMTU(int mtu) {
        boolean flag = false;
        MyLogger.ddLog(TAG).e("setMTU " + mtu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Values of 20 or less are not requested. True only means the request was started; the
            // negotiated size arrives later through the GATT callback.
            if (mtu > 20 && mCurGatt != null) {
                flag = mCurGatt.requestMtu(mtu);
                MyLogger.ddLog(TAG).e("requestMTU " + mtu + " ret=" + flag);
            }
        }
        return flag;
    }

    /**
     * 通过反射调用 refresh 清除已有的设备缓存
     */
    public boolean refreshDeviceCache() {
        if (mCurGatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = mCurGatt;
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                    return bool;
                }
            } catch (Exception localException) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }

        }
        return false;
    }

    /**
     * Same as above, but for the given gatt instead of mCurGatt.
     */
    public boolean refreshDeviceCache(BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt != null) {
            try {
                Method localMethod = bluetoothGatt.getClass().getMethod("refresh", new Class[0]);
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(bluetoothGatt, new Object[0])).booleanValue();
                    return bool;
                }
            } catch (Exception localException) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }

        }
        return false;
    }
}
