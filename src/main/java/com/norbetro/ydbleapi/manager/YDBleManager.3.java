package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.google.gson.Gson;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.ScanDeviceInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This instance is the LE scan callback, so startLeScan and stopLeScan must both pass the same
 * object.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    /** 蓝牙管理general tag. */
    private String TAG = "YDBleManager";
    // 蓝牙扫描周期时间 3s(3000)
    private static int TASK_SCAN_BLE_PEROID = 3000; //3s
    private static int TASK_SCAN_BLE_EXPIRED_WITHOUT_GATEWAY = 120000; //120s

    /**
     * Shared by all instances.
     */
    private static HttpMethod mHttpMethod = new HttpMethod();

    /** 蓝牙适配器. */
    private BluetoothAdapter mBleAdapter = null;

    /** 当前蓝牙GATT对象. */
    private BluetoothGatt mCurGatt = null;

    /** 应用程序资源对象 */
    private Context mContext = null;

    /**定时器，用来周期性扫描. */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    //蓝牙连接管理modify mode
    private int mActionMode = 0;

    /**蓝牙钥匙名称 */
    private String mBleKeyName;

    /**kv信息：发送用户手机号码. */
    private String mPhoneNum;

    //扫描的BLE设备列表
    private List<ScanDeviceInfo> mScanDeviceList = new ArrayList<>();

    private String mCurUuid = "";
    private String mCurTranskey = "";

    private YDPermission mPermission = null;

    //gatt连接的状态
    private boolean mIsConnect = false;
    /** 使用的协议类型，1、2时走新协议流程. */
    private int mUseProtocolType = 0;
    /**是否扫描 */
    private boolean mIsScanBluetoothDevice;
    /**是否直接连接 */
    private boolean mIsDirectConnect;
    /**当前需要连接设备地址 */
    private String needDirectConnectAddress;

    /**待添加的锁密码 */
    private LockPasswordInfo mNeedAddPwd;

    /**蓝牙直接连接设备--直连扫描到的设备 */
    private BluetoothDevice mBluetoothDevice = null;

    /**
     * 发送添加密码命令
     *
     * @param model 待添加的密码
     */
    public void addPwd2Lock(LockPasswordInfo model) {
        MyLogger.ddLog(TAG).i("-------------\u53d1\u9001\u6dfb\u52a0\u5bc6\u7801\u547d\u4ee4-------------");
        // Clears the shared static buffer in BleStack before a new command starts.
        BleStack.mBuffer = null;
        // 发送蓝牙key添加密码
        mNeedAddPwd = model;

        // Protocol types 1 and 2 use the new flow; every other type sends the add-password command
        // directly.
        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
            // The suffix after the first 10 characters of mCurUuid is the key, so mCurUuid must
            // have at least 10 characters or substring throws. Only a stored value of 1 sends the
            // command at once. A missing entry reads as 2, which first goes through the token step
            // with true.
            if ((int) SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2) == 1) {
                sendAddPwdCommand(mCurGatt, model, mCurUuid, mCurTranskey);
            } else {
                sendBleTokenNewProtocol(true);
            }
        } else {
            sendAddPwdCommand(mCurGatt, model, mCurUuid, mCurTranskey);
        }
    }

    //数据交互部分
    public void sendBleKey2User(Context context, final String uuid, final String phoneNum, final String keyName
            , final YDPermission permission, final YDBleCallback.GeneralCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = phoneNum;
        mBleKeyName = keyName;
        mPermission = permission;
        Gson gs = new Gson();
        String permisstion = gs.toJson(permission);
        mHttpMethod.authorizeBleKey2User(mContext, uuid, phoneNum, keyName, permisstion, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                actionListener.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                actionListener.onError(errorCode, errorMessage);

            }

            @Override
            public void onWrong(String errorMsg) {

            }
        });
    }

    private void startScanTask() {
        MyLogger.ddLog(TAG).e("------------\u5f00\u542f\u84dd\u7259\u626b\u63cf\u5b9a\u65f6\u4efb\u52a1-----------");
        // Direct connect posts message 100 once and message 107 after 30 s, with no periodic
        // timer.
        if (mIsDirectConnect) {
            refreshDeviceCache();
            mIsScanBluetoothDevice = false;
            mHandler.sendEmptyMessage(100);
            mHandler.sendEmptyMessageDelayed(107, 30000);
        } else {
            // Modes 7 and 8 also post message 107, after 120 s.
            if (mActionMode == 8
                    || mActionMode == 7) {
                mHandler.sendEmptyMessageDelayed(107, 120000);
            }
            // A GATT that is not connected has its cache refreshed and is then closed and dropped.
            // Refresh must come first, because refreshDeviceCache does nothing once mCurGatt is
            // null. A connected GATT is only disconnected and the object is kept.
            if (mCurGatt != null && !mIsConnect) {
                refreshDeviceCache();
                mCurGatt.close();
                mCurGatt = null;
            }
            if (mCurGatt != null && mIsConnect) {
                mCurGatt.disconnect();
            }
            mScanDeviceList.clear();
            if (null == mTimer) {
                mTimer = new Timer();
            }
            // Cancels any earlier task so that only one periodic task posts message 100.
            if (null != mTimerTask) {
                mTimerTask.cancel();
                mTimerTask = null;
            }


            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, not the handler's thread.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(100);
                    }
                }
            };
            // The first tick runs at once, then one every 3000 ms, which is about 40 ticks inside
            // the 120000 ms limit.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, TASK_SCAN_BLE_PEROID);
            // 扫描超时后终止扫描
            mHandler.sendEmptyMessageDelayed(101, TASK_SCAN_BLE_EXPIRED_WITHOUT_GATEWAY);
        }
    }

    private void startScan() {
        MyLogger.ddLog(TAG).e("-------------\u5f00\u59cb\u626b\u63cf\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        if (mBleAdapter != null && mBleAdapter.isEnabled()
                && 12 == mBleAdapter.getState()) {
            mBleAdapter.startLeScan(this);
        }
        if (!mIsDirectConnect) {
            mHandler.sendEmptyMessageDelayed(102, 1000);
        }
    }

    /**
     * 开始扫描，并在特定时间内停止
     *
     * @param miniSeconds 扫描时长（毫秒）
     */
    private void startScan2(int miniSeconds) {
        MyLogger.ddLog(TAG).e("startScan");
        if (mBleAdapter != null && mBleAdapter.isEnabled()
                && 12 == mBleAdapter.getState()) {
            mBleAdapter.startLeScan(this);
        }
        // The stop is posted even if the scan did not start.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, miniSeconds);
    }

    private void stopScan() {
        MyLogger.ddLog(TAG).i("-------------\u505c\u6b62\u84dd\u7259\u626b\u63cf\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        if (mBleAdapter != null && mBleAdapter.isEnabled()) {
            if (mBleAdapter.isDiscovering()) {
                mBleAdapter.cancelDiscovery();
            }
            mBleAdapter.stopLeScan(this);
            MyLogger.ddLog(TAG).e("BleTouchService stop ble scan");
        } else {
            MyLogger.ddLog(TAG).e("BluetoothAdapter is disable.");
        }
    }

    /**
     * 停止蓝牙扫描任务
     */
    public void stopScanTask() {
        MyLogger.ddLog(TAG).i( " -------------\u505c\u6b62\u84dd\u7259\u5b9a\u65f6\u626b\u63cf\u4efb\u52a1\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so mTimer is set to null and
            // startScanTask builds a new one.
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * 检查扫描结果，并选择最强Gatway
     */
    private void checkScanResult() {
        MyLogger.ddLog(TAG).e("\u5f00\u59cb\u68c0\u67e5\u626b\u63cf\u7ed3\u679c");

        // While a target address is set, each check returns early until that address is in the
        // scan list. The address is cleared after connecting, so later checks fall back to the
        // strongest device.
        if (null != needDirectConnectAddress && !needDirectConnectAddress.isEmpty()) {
            if (!isScanResultListContainNeedBleAdress()) {
                return;
            }
            MyLogger.ddLog(TAG).i(" MSG_STOP_SCAN_BLE_DEVICE checkScanResult");
            stopScanTask();
            BluetoothDevice device = mBleAdapter.getRemoteDevice(needDirectConnectAddress);
            // Closes the previous GATT before opening a new one, so only one is held.
            if (mCurGatt != null) {
                mCurGatt.close();
                mCurGatt = null;
            }
            mCurGatt = connectGatt(device);
            MyLogger.ddLog(TAG).i("\u8fde\u63a5\u9700bond\u8bbe\u5907");
            needDirectConnectAddress = null;
        } else {
            final BluetoothDevice device = getNearestDevice();
            if (null != device) {
                MyLogger.ddLog(TAG).e("\u626b\u63cf\u7ed3\u679c\u4e2d\u6700\u5f3a\u4fe1\u53f7\uff1a" + device.getAddress());
                MyLogger.ddLog(TAG).i(" checkScanResult stopScanTask");
                stopScanTask();
                // The connection starts 50 ms after the scan task stops, on the handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurGatt = connectGatt(device);
                    }
                }, 50);
            } else {
                MyLogger.ddLog(TAG).e("not found device");
            }
        }

    }

    /**
     * 检查直接连接扫描结果
     */
    private void checkDirectConnectScanResult(){
        MyLogger.ddLog(TAG).e("checkDirectConnectScanResult \u68c0\u67e5\u626b\u63cf\u7ed3\u679c");
        if (null != mBluetoothDevice){
            MyLogger.ddLog(TAG).e("\u76f4\u8fde\u626b\u63cf\u5230\u7684\u5730\u5740\uff1a" + mBluetoothDevice.getAddress());
            stopScanTask();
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
     * 尝试连接Gatt
     *
     * @param device BLE设备
     * @return gatt
     */
    public BluetoothGatt connectGatt(final BluetoothDevice device) {
        if (!isBluetoothEnabled()) {
            return null;
        }

        if (null == device) {
            return null;
        }

        MyLogger.ddLog(TAG).w("----------------\u8fde\u63a5\u8bbe\u5907\uff0c\u83b7\u53d6gatt------------------getmBleConnectState():"
                        + getmBleConnectState() + ", !mIsConnect:" + !mIsConnect);
        // 已处于状态3时不重复发起连接
        if (getmBleConnectState() != 3) {
            setmBleConnectState(3);
            // autoConnect is false, so this is a direct connection attempt.
            mCurGatt = device.connectGatt(mContext, false, new MyBluetoothGattCallback());
        }
        return mCurGatt;
    }

    /**
     * 刷新设备
     *
     * @return 是否刷新成功
     */
    public boolean refreshDeviceCache() {
        if (null != mCurGatt) {
            try {
                // refresh is not a public BluetoothGatt method, so it is reached by reflection.
                // Any failure is logged and gives false.
                final Method refresh = mCurGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return ((Boolean) refresh.invoke(mCurGatt));
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }
        }
        return false;
    }
    /**
     * 刷新设备
     *
     * @param gatt 要刷新的gatt
     * @return 是否刷新成功
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (null != mCurGatt) {
            try {
                // Calls refresh on the gatt passed in, but only when mCurGatt is not null.
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return ((Boolean) refresh.invoke(gatt));
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }
        }
        return false;
    }

}
