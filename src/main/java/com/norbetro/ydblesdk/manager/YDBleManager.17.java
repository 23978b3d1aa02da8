package com.norbetro.ydblesdk.manager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.norbetro.ydblesdk.bean.ApInfo;
import com.norbetro.ydblesdk.bean.v2.BleKeyRes;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.http.impl.NetDeviceRegistManager;
import com.norbetro.ydblesdk.openapi.YDCode;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.util.ACache;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.UUID;

/**
 * ble manager
 */
public class YDBleManager
{
    private String TAG = YDBleManager.class.getSimpleName();
    //current connect gatt
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;


    private String ssid, password;
    private BluetoothListenerReceiver receiver;

    /**
     * The default payload of 20 bytes matches the minimum BLE MTU of 23 minus the 3-byte ATT
     * header; onMtuChanged replaces it.
     */
    private int mMtu = 20;
    //sequence id of set wifi ap information and activate net
    private static int mSeqIdSetApInfo = -1, mSeqIdActivateNet = -1;
    private boolean mNormalDisconnected, mIsHandleCommand, mIsDiscoverServices, mNotScanConnect, mIsFirstDisconnect;


    //ble operation listener
    private YDBleCallback.GeneralCallback mReadCharacteristic = null;
    private YDBleCallback.GeneralCallback mGetWifiCallback = null;
    private YDBleCallback.GeneralCallback mSetApInfoCallback = null;
    private YDBleCallback.GeneralCallback mActivateNetCallback = null;

    private int mActionMode = 0;
    private String mLockModel;

    private String uuid;
    private int blekeyid;
    private String blekey;

    private long mHistoryLatestTime = 0;
    private boolean mIsConnect = false;
    private BluetoothDevice mBluetoothDevice = null;

    private boolean  isHandleHistoryCommand; // lock history feedback
    private boolean isReceiveResponse;
    private boolean isWriteCharacteristicSuccess;

    private byte[] mReceivedData;
    private byte[] mData;
    private int mDelayedDiscoverTime = 100;
    private ACache mLockACache;


    private boolean mIsCallbackConnectFail = true;
    private String mCurrentLockMac; //current connect lock mac address
    /**
     * get wifi information from ble center
     *
     * @param generalCallback callback for returning data
     */
    public void getWifiFromBleCenter(YDBleCallback.GeneralCallback generalCallback)
    {
        mGetWifiCallback = generalCallback;
        // Unlike setApInfo and activateNet, this path sends without checking the connection first.
        mActionMode = 39;
        sendGetWifiCmd();
    }

    /**
     * send get wifi command
     */
    public void sendGetWifiCmd()
    {
        // The shared stack buffer is cleared before each new command is built.
        BleStack.mBuffer = null;
        mData = BleStack.constuctGetWifi();
        MyLogger.ddLog(TAG).d("发送sendGetWifiCmd");
        sendDataPrepare();
    }

    /**
     * set wifi information to lock
     *
     * @param apInfo          information to be set
     * @param callback        for returning data
     */
    public void setApInfo(ApInfo apInfo, String sn,YDBleCallback.GeneralCallback callback)
    {
        mSetApInfoCallback = callback;
        isReceiveResponse = false;
        mActionMode = 40;
        // The callback must be non-null, because a missing connection is reported through it with
        // code 1999.
        if(isConnect())
            sendApInfo(apInfo, sn);
        else
            callback.onError(1999, YDCode.toString(1999));
    }

    /**
     * send ap information to lock
     */
    public void sendApInfo(ApInfo apInfo, String sn)
    {
        BleStack.mBuffer = null;
        mData = BleStack.constuctSetAPInfo(apInfo, sn);
        // The sequence id is read from bytes 6 and 7 of the built frame, so constuctSetAPInfo must
        // return at least 8 bytes.
        mSeqIdSetApInfo = BytesUtilsBE.getShort(mData[6], mData[7]);
        MyLogger.ddLog(TAG).d("发送sendApInfo");
        sendDataPrepare();
    }


    /**
     * activate net
     * @param callback  for returning data
     */
    public void activateNet(YDBleCallback.GeneralCallback callback)
    {
        mActivateNetCallback = callback;
        mActionMode = 41;
        if(isConnect())
            sendActivateNet();
        else
            callback.onError(1999, YDCode.toString(1999));
    }

    /**
     * send activate net
     */
    public void sendActivateNet()
    {
        BleStack.mBuffer = null;
        mData = BleStack.constuctActivateNet();
        // The sequence id comes from bytes 6 and 7, the same offsets used for the AP info frame.
        mSeqIdActivateNet = BytesUtilsBE.getShort(mData[6], mData[7]);
        MyLogger.ddLog(TAG).d("发送sendActivateNet");
        sendDataPrepare();
    }

    public void clearCurrentLockMac() //clear current lock mac address
    {
        // The address is set to an empty string rather than null.
        mCurrentLockMac = "";
    }

    /**
     * check whether the connected ble device is the current lock
     *
     * @param uuid lock uuid (not used in the check)
     * @return true connected false not connected
     */
    public boolean isBleConnectCurrentLock(String uuid)
    {
        // The uuid argument is ignored. TextUtils.equals also matches two nulls, but a null device
        // returns false first.
        return mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress());
    }

    public void interruptCallbackBleDisconnect()
    {
        // The disconnect is reported with GATT_SUCCESS as its status, because the app, not the
        // link, ended it.
        callBackDisconnect(BluetoothGatt.GATT_SUCCESS, 6001, "app interrupt ble");
    }

    public void setLockInfo(String uuid, String mac)
    {
        mCurrentLockMac = mac;
        this.uuid = uuid;
        // The key is cached under uuid + "blekey". On a miss it is fetched asynchronously, so
        // blekey and blekeyid keep their old values until the reply arrives, and keep them for
        // good if the fetch fails.
        BleKeyRes bleKeyRes = (BleKeyRes) mLockACache.getAsObject(uuid + "blekey");
        if (bleKeyRes != null)
        {
            blekeyid = bleKeyRes.getData().getBleKeyId();
            blekey = bleKeyRes.getData().getBleKey();
            MyLogger.ddLog(TAG).d("set lock info blekeyid："+blekeyid+", blekey: " + blekey);
        } else {
            NetDeviceRegistManager.getInstance().getBleKey(this.uuid, new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean isSuccess, Object response) {
                    if (isSuccess) {
                        BleKeyRes r = (BleKeyRes) response;
                        blekey = r.getData().getBleKey();
                        blekeyid = r.getData().getBleKeyId();
                        setLocalBleKey(YDBleManager.this.uuid, r);
                    }
                }
            });
        }
    }

    // ble receive
    private class MyBluetoothGattCallback extends BluetoothGattCallback
    {

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState)
        {
            MyLogger.ddLog(TAG).e(" onConnectionStateChanged status: " + status + " newState: " + newState + " addr:" + bluetoothGatt.getDevice().getAddress());
            if (newState == BluetoothAdapter.STATE_CONNECTED)
            {
                mIsFirstDisconnect = false;
                // A connected state with a non-zero status counts as a failed connect, not a
                // usable link.
                if(status != 0)
                {
                    setBleConnectState(2);
                    // The retry runs once, because the flag is cleared before message 108 is
                    // posted.
                    if (mNotScanConnect)
                    {
                        mNotScanConnect = false;
                        mHandler.sendEmptyMessageDelayed(108, 1000);
                    }
                    else
                    {
                        callBackDisconnect(status, 6001, "connect ble disconnected"); //lock failed to connect
                        MyLogger.ddLog(TAG).e("connection is wrong, status is: " + status);
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        disBleConnect();
                        mIsConnect = false;
                    }
                    return;
                }
                // The gatt is stored and the pending 101 and 108 messages are dropped so that a
                // late retry does not act on this live link.
                mCurGatt = bluetoothGatt;
                mIsConnect = true;
                mNotScanConnect = false;
                mHandler.removeMessages(101);
                mHandler.removeMessages(108);
                try
                {
                    // This sleep blocks the GATT callback thread for 300 ms before discovery
                    // starts.
                    Thread.sleep(300);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                MyLogger.ddLog(TAG).w("start discover ble services");
                boolean isSuccess = bluetoothGatt.discoverServices();
                MyLogger.ddLog(TAG).w("discover ble services result: " + isSuccess);
                // When discoverServices cannot start, message 113 follows after 500 ms. Messages
                // 120 and 121 are posted either way.
                if(!isSuccess) mHandler.sendEmptyMessageDelayed(113, 500);
                mHandler.sendEmptyMessageDelayed(120, 2000);
                mHandler.sendEmptyMessageDelayed(121, 4000);

            }
            else if (newState == BluetoothAdapter.STATE_DISCONNECTED)
            {
                setBleConnectState(2);
                MyLogger.ddLog(TAG).e("ble connect state change disconnected gatt: " + bluetoothGatt);
                // The shared stack buffer is cleared so no partial frame carries over to the next
                // connection. The gatt is closed before the device cache is refreshed.
                BleStack.mBuffer = null;
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                disBleConnect();
                refreshDeviceCache(bluetoothGatt);
                mIsConnect = false;
                if (mNotScanConnect)
                {
                    mNotScanConnect = false;
                    mHandler.sendEmptyMessageDelayed(108, 1000);
                }
                else
                {
                    MyLogger.ddLog(TAG).e("connect lock failed, action mode: "+mActionMode+", is first disconnect:"+mIsFirstDisconnect);
                    // A first disconnect with status 133 or 62 gets exactly one silent retry. A
                    // connect clears mIsFirstDisconnect, so later failures go to the callback
                    // path.
                    if(mIsFirstDisconnect
                            && (status == 133 || status == 62))
                    {
                        mIsFirstDisconnect = false;
                        if(mActionMode == 7)
                            mHandler.sendEmptyMessageDelayed(109, 5000);
                        else
                            mHandler.sendEmptyMessageDelayed(108, 1500);
                    }
                    else
                    {
                        MyLogger.ddLog(TAG).e("connect lock failed, is callback connect fail:"+mIsCallbackConnectFail);
                        // A false value suppresses only the next disconnect report, because the
                        // flag is reset to true right after.
                        if(mIsCallbackConnectFail)
                            callBackDisconnect(status, 6001, "ble disconnected");
                        mIsCallbackConnectFail = true;
                    }
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status)
        {
            MyLogger.ddLog(TAG).e("onReadRemoteRssi rssi=" + rssi + " status=" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status)
        {
            MyLogger.ddLog(TAG).w("onServiceDiscovered status: " + status+", is discover services: " + mIsDiscoverServices+", lock mode: "+mLockModel);
            // Removing 120 and 121 here means those delayed messages fire only if discovery has
            // not reported within 2 and 4 seconds.
            mHandler.removeMessages(120);
            mHandler.removeMessages(121);
            if (BluetoothGatt.GATT_SUCCESS == status)
            {
                // Only these two models request MTU 183 and a 200 ms settle delay. The delay is
                // never set back here, so later connections also wait 200 ms.
                if(TextUtils.equals(mLockModel, "QG-WZ01") || TextUtils.equals(mLockModel, "XFPL106"))
                {
                    setMTU(183);
                    mDelayedDiscoverTime = 200;
                }
                // Only the first successful discovery sets up the rx notification. Repeated
                // discovery results just return until this flag is cleared.
                if (!mIsDiscoverServices)
                {
                    mIsDiscoverServices = true;
                    try
                    {
                        Thread.sleep(mDelayedDiscoverTime);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    BluetoothGattService uartService = bluetoothGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
                    if (uartService == null)
                    {
                        for(int k = 0; k< bluetoothGatt.getServices().size(); k++)
                        {
                            MyLogger.ddLog(TAG).d("service:"+bluetoothGatt.getServices().get(k).getUuid());
                        }
                        MyLogger.ddLog(TAG).e("not get dingding service");
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        return;
                    }
                    BluetoothGattCharacteristic rxCharactoristic = uartService.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
                    if (!setCharacteristicNotification(bluetoothGatt, rxCharactoristic, true))
                    {
                        MyLogger.ddLog(TAG).e("set characteristic notification error");
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                        return;
                    }
                }
                return;
            }
            else if (BluetoothGatt.GATT_SUCCESS != status)
            {
                disBleConnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            MyLogger.ddLog(TAG).e("onDescriptorWrite descriptor:" + descriptor.getUuid().toString() + " in charatoristic:" + descriptor.getCharacteristic().getUuid().toString());
            if (BluetoothGatt.GATT_SUCCESS == status)
            {
                UUID characterUuid = descriptor.getCharacteristic().getUuid();
                String uuidStr = characterUuid.toString();
                if ("6e400003-b5a3-f393-e0a9-e50e24dcca9e".equals(uuidStr))
                {
                    MyLogger.ddLog(TAG).e("write uart rx charactor notify status:" + status);
                    // Sending starts only after notification on the rx characteristic is
                    // confirmed, so no reply can arrive before it is being listened for.
                    doSendReq();
                }
                else if(TextUtils.equals(uuidStr, "00000003-0000-6b63-6f6c-2e6b636f6f6c"))
                {
                    sendLockHistoryCommand(mHistoryLatestTime);
                }
                else if(TextUtils.equals(uuidStr, "00002230-0000-6b63-6f6c-2e6b636f6f6c")) // lock event uuid
                {
                    setLockStatusNotify();  //set lock status notify
                }
                else if( TextUtils.equals(uuidStr, "00002220-0000-6b63-6f6c-2e6b636f6f6c") ) // lock state uuid
                {
                    setDoorStatusNotify();  //set door status notify
                }
                else if(TextUtils.equals(uuidStr, "00002222-0000-6b63-6f6c-2e6b636f6f6c")) // door state uuid, last notify in the chain
                {
                }
                else if(TextUtils.equals(uuidStr, "00000004-0000-6b63-6f6c-2e6b636f6f6c"))
                {
                    sendWifiConfigCommand(ssid, password);
                }
                else{
                    MyLogger.ddLog(TAG).e("should not write to this charactoristic: "+uuidStr);
                }
            }
            else
            {
                MyLogger.ddLog(TAG).e("onDescriptorWrite fail connect");
                disBleConnect();
                callBackDisconnect(status, 6001, "connect ble fail");
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            if (BluetoothGatt.GATT_SUCCESS == status)
            {
                UUID characterUUID = characteristic.getUuid();
                String uuidStr = characterUUID.toString();
                MyLogger.ddLog(TAG).e("onCharacteristicWrite uuidStr:" + uuidStr+"  mIsHandleCommand "+mIsHandleCommand);
                if("6e400002-b5a3-f393-e0a9-e50e24dcca9e".equals(uuidStr))
                {
                    MyLogger.ddLog(TAG).e("onCharacteristicWrite write data is handle command: " + mIsHandleCommand);
                    // Message 119 is posted only once per command, because the flag is cleared on
                    // the first confirmed write.
                    if(mIsHandleCommand) //if is handle command
                    {
                        mIsHandleCommand = false;
                        mHandler.sendEmptyMessage(119);
                    }
                   // Each confirmed write calls sendData again for as long as
                   // isWriteCharacteristicSuccess stays set.
                   if(isWriteCharacteristicSuccess)
                   {
                       MyLogger.ddLog(TAG).e("onCharacteristicWrite send data");
                       sendData(gatt);
                   }
                }
                else if( TextUtils.equals("00000002-0000-6b63-6f6c-2e6b636f6f6c", uuidStr) )
                {
                    if (isHandleHistoryCommand)
                    {
                        isHandleHistoryCommand = false;
                        mHandler.sendEmptyMessage(111);
                    }
                    sendLockHistoryData(gatt, characteristic);
                }
                else if(TextUtils.equals("00002250-0000-6b63-6f6c-2e6b636f6f6c", uuidStr)) //lock event notify
                {
                    setLockEventNotify();
                }
                else if(TextUtils.equals("00000005-0000-6b63-6f6c-2e6b636f6f6c", uuidStr))
                {
                    if (mIsHandleCommand)
                    {
                        mIsHandleCommand = false;
                        mHandler.sendEmptyMessage(119);
                    }
                    if(isWriteCharacteristicSuccess)
                    {
                        MyLogger.ddLog(TAG).e("onCharacteristicWrite send config wifi data");
                        setConfigWifiData(gatt, characteristic);
                    }
                }
                else
                {
                    MyLogger.ddLog(TAG).e(" onCharacteristicWrite not support charactoristic: " + uuidStr);
                }
            }
            else
            {
                // A failed write is only logged. No callback is issued and no further data is sent
                // from here.
                MyLogger.ddLog(TAG).e("onCharacteristicWrite write failed");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            MyLogger.ddLog(TAG).e("onCharacteristicChanged: " +  DingTextUtils.convertToHexString(characteristic.getValue()));
            UUID characterUUID = characteristic.getUuid();
            String uuidStr = characterUUID.toString();
            MyLogger.ddLog(TAG).d("onCharacteristicChanged serice uuid: "+characteristic.getService().getUuid().toString()+", RX uuid: "+uuidStr);
            if ("6e400003-b5a3-f393-e0a9-e50e24dcca9e".equals(uuidStr))
            {
                // Message 114 is removed only when data arrives on the rx, history or wifi-config
                // characteristics. Lock, door and event notifications leave it pending.
                mHandler.removeMessages(114);
                mReceivedData = characteristic.getValue();
                receiveData(mReceivedData);
            }
            else if( TextUtils.equals(uuidStr, "00002222-0000-6b63-6f6c-2e6b636f6f6c") ) //door status
            {
                MyLogger.ddLog(TAG).d("---------DOOR_STATE_UUID_STR---------");
                syncLockStatusToServer(characteristic.getValue(), uuidStr);
            }
            else if( TextUtils.equals(uuidStr, "00000003-0000-6b63-6f6c-2e6b636f6f6c") )
            {
                MyLogger.ddLog(TAG).d("---------LOCK_HISTORY_RX---------");
                mHandler.removeMessages(114);
                receiveLockHistoryData(characteristic.getValue());
            }
            else if( TextUtils.equals(uuidStr, "00002220-0000-6b63-6f6c-2e6b636f6f6c") ) // lock status
            {
                MyLogger.ddLog(TAG).d("---------LOCK_STATE_UUID_STR---------");
                syncLockStatusToServer(characteristic.getValue(), uuidStr);
            }
            else if(TextUtils.equals(uuidStr, "00002230-0000-6b63-6f6c-2e6b636f6f6c")) //lock event notify
            {
                MyLogger.ddLog(TAG).d("---------LOCK_LOG_UUID_STR---------");
                uploadLockEventToServer(characteristic.getValue());
            }
            else if(TextUtils.equals(uuidStr, "00000004-0000-6b63-6f6c-2e6b636f6f6c"))
            {
                MyLogger.ddLog(TAG).d("---------LOCK_WIFI_CONFIG_RX---------");
                mHandler.removeMessages(114);
                mReceivedData = characteristic.getValue();
                receiveData(mReceivedData);
            }
            else
            {
                MyLogger.ddLog(TAG).e(" onCharacteristicChanged not support charactoristic: " + uuidStr);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);
            String uuid = characteristic.getService().getUuid().toString();
            MyLogger.ddLog(TAG).d("onCharacteristicRead serviceUuid: " + uuid + ", characteristicUuid: " + characteristic
                    .getUuid().toString()+", status: " +status);
            // The read callback is one-shot and is cleared after use. The status is not checked,
            // so the value is passed on even when the read fails.
            if (mReadCharacteristic != null)
            {
                mReadCharacteristic.onSuccess(characteristic.getValue(), characteristic.getUuid().toString());
                mReadCharacteristic = null;
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            MyLogger.ddLog(TAG).e("onMtuChanged "+mtu);
            if(mtu > 23)
            {
                mMtu = mtu-3;
            }
        }
    }
    // ble receive end


    // system ble adapter receive
    private class BluetoothListenerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            switch(action)
            {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra defaults to 0, which matches no case and is ignored.
                    switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0))
                    {
                        case BluetoothAdapter.STATE_OFF:
                            MyLogger.ddLog(TAG).e("onReceive---------蓝牙已经关闭");
                            // Turning the adapter off tears the link down and reports code 6001
                            // with status 0.
                            mNormalDisconnected = false;
                            disBleConnect();
                            callBackDisconnect(0, 6001, "manual close ble");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            MyLogger.ddLog(TAG).e("onReceive---------蓝牙正在打开中");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            MyLogger.ddLog(TAG).e("onReceive---------蓝牙已经打开");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            MyLogger.ddLog(TAG).e("onReceive---------蓝牙正在关闭中");
                            break;
                    }
                    break;
            }
        }
    }
    // system ble adapter receive end


    // unregister bluetooth state receiver
    public void unregisterBluetoothReceiver()
    {
        try
        {
            if (receiver != null)
            {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // In that case the receiver field is not cleared.
                mContext.unregisterReceiver(receiver);
            }
            receiver = null;
        }
        catch(IllegalArgumentException e)
        {
            MyLogger.ddLog(TAG).e("unregister ble exception");
        }
    }
    // unregister bluetooth state receiver end

    private interface ScannerApi
    {
        void startScanning();

        void stopScanning();
    }


}
