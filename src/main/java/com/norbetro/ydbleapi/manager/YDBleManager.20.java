package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.ota.BleConnectionEvent;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.util.MyLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Tracks one GATT connection at a time in mCurGatt and routes its state changes to the callback
 * chosen by mActionMode.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    private String TAG="YDBleManager";

    private Context mContext=null;

    private BluetoothGatt mCurGatt = null;				// 当前的gatt
    /**
     * Selects which callback receives connection events. Each branch below matches one value, and
     * a mode with no branch gets only the shared callbacks and the event.
     */
    private int mActionMode=0;		//执行蓝牙操作的功能

    private YDBleCallback.BindLockCallback mBindMethodCallback=null;//无网关绑定的回调
    private YDBleCallback.GeneralCallback mGeneralCallback=null;//做一些常规的事情的回调，如配置门锁,蓝牙门锁连接
    //密码相关的回调
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback=null;
    //历史记录的回调
    private YDBleCallback.HistoryCallback mHistoryCallback=null;

    //指纹相关的操作
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;

    //nfc 相关的操作
    private YDBleCallback.OperateNfcCallback mOperateNfcCallback = null;

    //连接门锁的回调
    private YDBleCallback.GeneralCallback mConnectLockCallback = null;

    //设置当前获取的语音的size
    private YDBleCallback.VoiceSizeCallback mVoiceSizeCallback = null;

    //设置指纹试错报警次数
    private YDBleCallback.LookWarnNumCallback mLookWarnNumCallback = null;

    //设置报警时间
    private YDBleCallback.LookWarnTimeCallback mLookWarnTimeCallback = null;

    //获取门锁信息的回调
    private YDBleCallback.GeneralCallback mGetLockInfoCallback = null;
    private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback	= null;

    private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback	= null;

    private YDBleCallback.ConnectResponseCallback mConnectResponseCallback = null;

    public YDBleCallback.GeneralCallback mConnectGattCallback = null;

    public YDBleCallback.GeneralCallback mSyncLockThemesCallback = null;

    private String mBindLockWithGatewayBlekeyAddress;

    //是否从服务器上获取密码列表
    private boolean mIsGetPasswordFromServer=false;

    /**
     * Passed as is to the server password fetch, including when still empty.
     */
    private String mCurUuid = "";

    private boolean mIsFirstDisconnect;
    private boolean mIsCallbackConnectFail = true;


    /**
     * True only from a successful connect until the next failure or disconnect.
     */
    private boolean mIsConnect = false;

    /**
     * Handles GATT connection state changes.
     */
    private class MyBluetoothGattCallback extends BluetoothGattCallback {
        private int count=0;
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The count covers every state callback since this object was created. It is used only
            // in the log, and the first call logs 0.
            MyLogger.ddLog(TAG).e(" onConnectionStateChanged status: "+status+" newState: "+newState+" addr:"+gatt.getDevice().getAddress()+", connect count:"+(count++));
            // Recorded on every state change, including failures and disconnects, so it holds the
            // last device that reported any state.
            mBindLockWithGatewayBlekeyAddress = gatt.getDevice().getAddress();
				/*
				 * status值为0的时候也不一定是连接上的，只有newState为2的时候才是连接远程设备成功。
				 * STATE_CONNECTED：已连接。
				 * STATE_CONNECTING：正在连接中。
				 * STATE_DISCONNECTED：连接断开。
				 * STATE_DISCONNECTING：正在断开连接.
				 * */
            if (newState == 2) {
                // A link that did come up never counts as a first disconnect, so a later drop
                // never takes the 109 retry path.
                mIsFirstDisconnect = false;
                // Each successful connect re-enables the failure callbacks for the next
                // disconnect.
                mIsCallbackConnectFail = true;
                // A state of 2 with a non-success status is still a failed connect. Everything is
                // torn down and mIsConnect is left false, and discoverServices is never reached.
                if(status != BluetoothGatt.GATT_SUCCESS) {
                    BleConnectionEvent event = new BleConnectionEvent(false);
                    event.setStatus(status);
                    EventBus.getDefault().post(event);
                    setmBleConnectState(2);
                    if(mActionMode == 7) {
                        if(mBindMethodCallback != null)
                            mBindMethodCallback.onError(6001, "连接设备失败");
                    }
                    else if(mActionMode == 3) {
                        if(mOperatePwdCallback != null) {
                            mOperatePwdCallback.onStage(6001, "设备断开，开始读取服务器上的历史数据");
                            // The flag is cleared before the server fetch, so one failed connect
                            // or disconnect triggers at most one fetch.
                            if(mIsGetPasswordFromServer){
                                mIsGetPasswordFromServer = false;
                                MyLogger.ddLog(TAG).e("connect lock failed, and get pwd list from serverr");
                                getPasswordsFromServerWithoutUpdate(mContext, mCurUuid, mOperatePwdCallback);
                            }
                        }
                    }
                    else if(mActionMode == 5) {
                        if(mOperatePwdCallback != null)
                            mOperatePwdCallback.onStage(6001, "设备断开，请将手机尽量靠近设备");
                    }
                    else if(mActionMode == 6) {
                        // 历史记录模式下此处不回调
                    }
                    else if(mActionMode == 18) {
                        if(mVoiceSizeCallback != null)
                            mVoiceSizeCallback.onStage(6001, "连接设备失败");
                    }
                    else if(mActionMode == 19) {
                        if(mGetLockInfoCallback != null)
                            mGetLockInfoCallback.onError(6001, "连接设备失败");
                    }
                    else if(mActionMode == 12) {
                        if(mBindMethodCallback != null)
                            mBindMethodCallback.onProgress(-1,"连接设备失败");
                    }
                    else if(mActionMode == 17) {
                        if(mConnectLockCallback != null)
                            mConnectLockCallback.onError(6001, "连接设备失败");
                        // Nulled here so the shared check below skips it, and mode 17 gets only
                        // one onError.
                        if(mConnectGattCallback != null){
                            mConnectGattCallback.onError(6001, "connect failure newState:"+newState+" status"+status);
                            mConnectGattCallback = null;
                        }
                    }
                    else if(mActionMode == 20) {
                        if(mAddIntelligentKeyCallback != null)
                            mAddIntelligentKeyCallback.onError(6001, "连接设备失败");
                    }
                    else if(mActionMode == 21) {
                        if(mAddIntelligentKeyCallback != null)
                            mAddIntelligentKeyCallback.onError(6001, "连接设备失败");
                    }
                    else if(mActionMode == 22) {
                        if(mDeleteIntelligentKeyCallback != null)
                            mDeleteIntelligentKeyCallback.onError(6001, "连接设备失败");
                    }else if(mActionMode == 28){
                        if(mSyncLockThemesCallback != null){
                            mSyncLockThemesCallback.onError(6001, "同步主题连接设备失败");
                        }
                    }
                    else if(mActionMode == 29){
                        if(mLookWarnNumCallback != null){
                            mLookWarnNumCallback.onFail(6001, "设置指纹试错报警次数失败");
                        }
                    }
                    else if(mActionMode == 30) {
                        if(mOperateNfcCallback != null)
                            mOperateNfcCallback.onStage(6001, "添加nfc card 失败");
                    }
                    else if(mActionMode == 31) {
                        if(mOperateNfcCallback != null)
                            mOperateNfcCallback.onStage(6001, "删除nfc card 失败");
                    }else if(mActionMode == 32) {
                        if(mLookWarnTimeCallback != null)
                            mLookWarnTimeCallback.onStage(6001, "设置报警时间 失败");
                    }

                    // One-shot: it fires for whichever mode is active and is cleared so a later
                    // disconnect cannot report again.
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(6001, "connect failure newState:"+newState+" status"+status);
                        mConnectGattCallback = null;
                    }
                    // connectResponse gets 0 on failure and 2 on success, and is cleared after
                    // either so each connect attempt answers once.
                    if (mConnectResponseCallback != null){
                        mConnectResponseCallback.connectResponse(0);
                        mConnectResponseCallback = null;
                    }

                    MyLogger.ddLog(TAG).e("connection is wrong, status is: "+status);
                    // Both the callback's gatt and the stored one are disconnected, because they
                    // need not be the same object. mCurGatt is also closed and cleared so no stale
                    // handle survives.
                    gatt.disconnect();
                    if(mCurGatt != null) {
                        mCurGatt.disconnect();
                        mCurGatt.close();
                        mCurGatt = null;
                    }

                    mIsConnect = false;

                    return;
                }
                //连接成功的回调
                if (mConnectResponseCallback != null){
                    mConnectResponseCallback.connectResponse(2);
                    mConnectResponseCallback = null;
                }
                // mCurGatt is only ever set here, after a connect with GATT_SUCCESS.
                mCurGatt = gatt;
                mIsConnect = true;
                // Pending handler messages 101, 107 and 108 are dropped now that the link is up.
                mHandler.removeMessages(101);
                mHandler.removeMessages(107);
                mHandler.removeMessages(108);
                if(mActionMode == 6) {
                    if(mHistoryCallback != null) {
                        MyLogger.ddLog(TAG).e("无网关同步家庭记录连接成功");
                        mHistoryCallback.onStage(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 7) {
                    if(mBindMethodCallback != null) {
                        MyLogger.ddLog(TAG).e("无网关绑定连接成功");
                        mBindMethodCallback.onProgress(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 8) {
                    if(mBindMethodCallback != null) {
                        MyLogger.ddLog(TAG).e("有网关绑定连接成功");
                        mBindMethodCallback.onProgress(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 14) {
                    if(mOperateFpCallback != null) {
                        MyLogger.ddLog(TAG).e("指纹管理连接成功");
                        mOperateFpCallback.onProgress(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 2) {
                    if(mGeneralCallback != null) {
                        MyLogger.ddLog(TAG).e("配置门锁连接成功");
                        mGeneralCallback.onProgress(6002, "连接设备成功");
                    }
                }
                if(mActionMode == 20) {
                    if(mAddIntelligentKeyCallback != null) {
                        MyLogger.ddLog(TAG).e("连接智能钥匙连接成功");
                        // In modes 20 and 21 the connect itself is reported as onSuccess, before
                        // any service discovery.
                        mAddIntelligentKeyCallback.onSuccess();
                    }
                }
                if(mActionMode == 21) {
                    if(mAddIntelligentKeyCallback != null) {
                        MyLogger.ddLog(TAG).e("添加智能钥匙连接门锁成功");
                        mAddIntelligentKeyCallback.onSuccess();
                    }
                }
                if(mActionMode == 22) {
                    if(mDeleteIntelligentKeyCallback != null) {
                        MyLogger.ddLog(TAG).e("删除智能钥匙连接门锁成功");
                        mDeleteIntelligentKeyCallback.onSuccess();
                    }
                }
                if(mActionMode == 30) {
                    if(mOperateNfcCallback != null) {
                        mOperateNfcCallback.onStage(6002, "添加nfc card 成功");
                    }
                }
                if(mActionMode == 31) {
                    if(mOperateNfcCallback != null) {
                        mOperateNfcCallback.onStage(6002, "删除nfc card 成功");
                    }
                }
                // 短暂等待后开始发现服务
                try {
                    // This blocks the GATT callback thread for 300 ms before discovery. An
                    // interrupt is only logged, and discovery still runs.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gatt.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setmBleConnectState(2);
                MyLogger.ddLog(TAG).e("BluetoothProfile.STATE_DISCONNECTED "+gatt);
                // The shared stack buffer is cleared on every disconnect, so nothing from the old
                // link carries into the next one.
                BleStack.mBuffer = null;
                if(mActionMode == 7) {
                    if(mBindMethodCallback != null )
                        mBindMethodCallback.onProgress(6003, "连接已断开");
                }
                else if(mActionMode == 8) {
                    if(mBindMethodCallback != null ) {
                        MyLogger.ddLog(TAG).e("有网关绑定连接断开");
                        mBindMethodCallback.onProgress(6003, "有网关绑定连接断开");
                    }
                }
                else if(mActionMode == 3) {
                    if(mOperatePwdCallback != null) {
                        mOperatePwdCallback.onStage(6001, "连接已断开");
                        // Same one-shot rule as the connect-failure path: the flag is cleared
                        // before fetching from the server.
                        if(mIsGetPasswordFromServer) {
                            mIsGetPasswordFromServer = false;
                            MyLogger.ddLog(TAG).e("connect lock failed, and get pwd list from server");
                            getPasswordsFromServerWithoutUpdate(mContext, mCurUuid, mOperatePwdCallback);
                        }
                    }
                }
                else if(mActionMode == 14) {
                    if(mOperateFpCallback != null) {
                        mOperateFpCallback.onStage(6001, "连接已断开");
                    }
                }
                else if(mActionMode == 2) {
                    if(mGeneralCallback != null) {
                        mGeneralCallback.onError(6001, "连接已断开");
                    }
                }
                else if(mActionMode == 23) {
                    if(mGetLockInfoCallback != null) {
                        mGetLockInfoCallback.onProgress(6001, "连接设备失败，请重试");
                        MyLogger.ddLog(TAG).e("connect lock failed, and get pwd list from server");
                    }
                }
                else if(mActionMode == 12) {
                    if(mBindMethodCallback != null) {
                        mBindMethodCallback.onError(6001, "连接已断开");
                    }
                }
                else if(mActionMode == 1) {
                    if(mGeneralCallback != null) {
                        mGeneralCallback.onError(6001, "连接已断开");
                    }
                }

                // The device cache is refreshed before close. close() runs on both the callback
                // gatt and mCurGatt, which may be the same object.
                refreshDeviceCache(gatt);
                gatt.close();
                if(mCurGatt != null) {
                    mCurGatt.close();
                    mCurGatt = null;
                }

                mIsConnect = false;

                // The event is posted after cleanup, so a receiver sees mIsConnect already false.
                // The connect-failure path also posts this event, but before its cleanup.
                BleConnectionEvent event = new BleConnectionEvent(false);
                event.setStatus(status);
                EventBus.getDefault().post(event);

                MyLogger.ddLog(TAG).e("connect lock failed, mIsFirstDisconnect:"+mIsFirstDisconnect);
                // A status of 133 on the first disconnect since the last connect schedules message
                // 109 after 2000 ms instead of reporting failure. The flag is cleared first, so a
                // second 133 falls through to the failure callbacks below.
                if(mIsFirstDisconnect && status == 133) {
                    mIsFirstDisconnect = false;
                    mHandler.sendEmptyMessageDelayed(109, 2000);
                }
                else {
                    MyLogger.ddLog(TAG).e("connect lock failed, mIsCallbackConnectFail:"+mIsCallbackConnectFail);
                    if(mIsCallbackConnectFail) {
                        // These modes are told of the disconnect only when it is not being retried
                        // and callbacks are enabled. The modes above this check are always told.
                        if(mActionMode == 17) {
                            if(mConnectLockCallback != null)
                                mConnectLockCallback.onError(6001, "连接已断开");
                        }
                        else if(mActionMode == 15) {
                            if(mOperateFpCallback != null)
                                mOperateFpCallback.onStage(6001, "连接已断开");
                        }
                        else if(mActionMode == 16) {
                            if(mOperateFpCallback != null)
                                mOperateFpCallback.onStage(6001, "连接已断开");
                        }
                        else if(mActionMode == 6) {
                            if(mHistoryCallback != null)
                                mHistoryCallback.onStage(6001, "连接设备失败，请重试");
                        }
                        else if(mActionMode == 19) {
                            if(mGetLockInfoCallback != null)
                                mGetLockInfoCallback.onProgress(6001, "连接设备失败，请重试");
                        }
                        else if(mActionMode == 18) {
                            if(mVoiceSizeCallback != null)
                                mVoiceSizeCallback.onStage(6001, "连接设备失败，请重试");
                        }
                        else if(mActionMode == 4) {
                            if(mOperatePwdCallback != null)
                                mOperatePwdCallback.onStage(6001, "连接已断开");
                        }
                        else if(mActionMode == 5) {
                            if(mOperatePwdCallback != null)
                                mOperatePwdCallback.onStage(6001, "连接已断开");
                        }
                        else if(mActionMode == 20) {
                            if(mAddIntelligentKeyCallback != null)
                                mAddIntelligentKeyCallback.onStage(6001, "添加sKey连接已断开");
                        }
                        else if(mActionMode == 22) {
                            if(mDeleteIntelligentKeyCallback != null)
                                mDeleteIntelligentKeyCallback.onError(6001, "删除sKey连接已断开");
                        }
                        else if(mActionMode == 21) {
                            // Mode 21 reports 6035 here, unlike the 6001 used for every other
                            // disconnect.
                            if(mAddIntelligentKeyCallback != null)
                                mAddIntelligentKeyCallback.onError(6035, "添加sKey连接已断开");
                        }
                        else if(mActionMode == 28){
                            if(mSyncLockThemesCallback != null){
                                mSyncLockThemesCallback.onError(6001, "同步主题连接已断开");
                            }
                        }
                        else if(mActionMode == 29){
                            if(mLookWarnNumCallback != null){
                                mLookWarnNumCallback.onFail(6001, "更改指纹试错次数连接断开");
                            }
                        }
                        else if(mActionMode == 32) {
                            if(mLookWarnTimeCallback != null)
                                mLookWarnTimeCallback.onStage(6001, "设置报警时间 连接已断开");
                        }
                        else if(mActionMode == 30) {
                            if(mOperateNfcCallback != null)
                                mOperateNfcCallback.onError(6001, "添加nfc card 连接已断开");
                        }
                        else if(mActionMode == 31) {
                            if(mOperateNfcCallback != null)
                                mOperateNfcCallback.onError(6001, "删除nfc card 连接已断开");
                        }
                    }

                    // Restored to true only on this branch, so a false value suppresses the
                    // failure callbacks for exactly one final disconnect. A 133 retry leaves it
                    // unchanged.
                    mIsCallbackConnectFail = true;
                }

            }

        }

    }

}
