package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.ota.BleConnectionEvent;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class YDBleManager implements BluetoothAdapter.LeScanCallback {

    private String TAG = "YDBleManager";
    private BluetoothGatt mCurGatt = null;
    //绑定锁的回调
    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    //操作锁的回调
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    //读取特征值的回调
    private YDBleCallback.GeneralCallback mReadCharacteristic = null;
    //连接设备的回调
    public YDBleCallback.GeneralCallback mConnectGattCallback = null;

    private int mActionMode = 0;

    private byte[] mReceivedData;

    private boolean sendAckSuccess = false; //发送接收确认帧是否成功

    private class MyBluetoothGattCallback extends BluetoothGattCallback {
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            MyLogger.ddLog(TAG).e("onReadRemoteRssi rssi=" + rssi + " status=" + status);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            UUID charName = null;
            UUID serviceName = null;
            MyLogger.ddLog(TAG).e("onServiceDiscovered status: " + status);
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                try {
                    // Blocks this GATT callback thread for 100 ms before the service lookup.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(gatt == null)
                {
                    // Each connect callback is cleared after it fires, so one connect attempt
                    // reports exactly one success or error.
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(status , "onServicesDiscovered gatt null");
                        mConnectGattCallback = null;
                    }
                    return;
                }
                // Mode 20 selects the 0783b03e... UUID set and any other mode the 6e400001... set.
                // The same choice is repeated in onDescriptorWrite, onCharacteristicWrite and
                // onCharacteristicChanged, so change all of them together, and keep mActionMode
                // unchanged for the whole connection, or later events get logged as unsupported
                // and ignored.
                if(mActionMode == 20){
                    serviceName = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
                    charName = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
                }else{
                    serviceName = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
                    charName = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
                }


                BluetoothGattService myService = gatt.getService(serviceName);
                if (myService == null) {
                    for(int i=0;i<gatt.getServices().size();i++)
                    {
                        MyLogger.ddLog(TAG).d("service:" + gatt.getServices().get(i).getUuid());
                    }
                    MyLogger.ddLog(TAG).e( "not get dingding service");
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(status , "onServicesDiscovered not get service");
                        mConnectGattCallback = null;
                    }
                    // The service list is logged first so a device without the expected service
                    // can be identified from the log.
                    gatt.disconnect();
                    return;
                }

                BluetoothGattCharacteristic mCharacteristic = myService.getCharacteristic(charName);
                //先设置使能
                boolean isEnable = setCharacteristicNotification(gatt, mCharacteristic, true);
                if(!isEnable) {
                    MyLogger.ddLog(TAG).e( "setCharacteristicNotification error");
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(status , "setCharacteristicNotification error");
                        mConnectGattCallback = null;
                    }
                    gatt.disconnect();
                    return;
                }
            }else if(status != BluetoothGatt.GATT_SUCCESS){
                if(mBindMethodCallback != null){
                    mBindMethodCallback.onError(6001, "连接设备失败");
                }
                mCurGatt.disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String CharactoristicUUIDStr = descriptor.getCharacteristic().getUuid().toString();
            MyLogger.ddLog(TAG).e("onDescriptorWrite descriptor:" + descriptor.getUuid().toString() + " in charatoristic:" + descriptor.getCharacteristic().getUuid().toString());
            String support_charactoristic = mActionMode == 20 ? "0783b03e-8535-b5a0-7140-a304d2495cb8" : "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
            // Only the notify characteristic enabled in onServicesDiscovered counts; descriptor
            // writes on anything else are logged and dropped.
            if(support_charactoristic.equals(CharactoristicUUIDStr))
            {
                MyLogger.ddLog(TAG).e( "write uart rx charactor notify status:" + status);
                if(status == BluetoothGatt.GATT_SUCCESS)
                {
                    // The link counts as connected only after notifications are enabled. The
                    // request is sent before onSuccess and the state change, so the device reply
                    // cannot arrive before notifications are on.
                    doSendReq();
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onSuccess(status , "connect successfully");
                        mConnectGattCallback = null;
                    }
                    // The connected state is set before the event is posted, so EventBus listeners
                    // see state 1.
                    setmBleConnectState(1);
                    BleConnectionEvent eventBle = new BleConnectionEvent(true);
                    EventBus.getDefault().post(eventBle);
                }
                else
                {
                    if(mConnectGattCallback != null){
                        mConnectGattCallback.onError(status , "write uart rx characteristic notify status:" + status);
                        mConnectGattCallback = null;
                    }
                    // A failed notify setup ends the connection and reports error 6001 to every
                    // pending callback, not just the connect one.
                    mCurGatt.disconnect();
                    if(mBindMethodCallback != null){
                        mBindMethodCallback.onError(6001, "连接设备失败");
                    }
                    if(mGeneralCallback != null){
                        mGeneralCallback.onError(6001, "连接设备失败");
                    }
                }
            }
            else
            {
                MyLogger.ddLog(TAG).e( "should not write to this charactoristic: " + CharactoristicUUIDStr);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String strUUID = characteristic.getUuid().toString();
            String local_UART_TX_UUID_STR = mActionMode == 20 ? "0783b03e-8535-b5a0-7140-a304d2495cba" : "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
            MyLogger.ddLog(TAG).e( "onCharacteristicWrite uuidStr:" + strUUID + ", local_UART_TX_UUID_STR:" + local_UART_TX_UUID_STR );
            if(local_UART_TX_UUID_STR.equals(strUUID))
            {
                if(status == BluetoothGatt.GATT_SUCCESS){
                    MyLogger.ddLog(TAG).e( "onCharacteristicWrite write data");
                    // A successful write on the TX characteristic marks the frame as delivered and
                    // triggers the next send. A failed write is only logged, so nothing is resent
                    // from here.
                    sendAckSuccess = true;
                    sendData(gatt); //发送完接收申请帧之后，继续发送数据
                }else{
                    MyLogger.ddLog(TAG).e( "onCharacteristicWrite write failed" );
                }
            }
            else
            {
                MyLogger.ddLog(TAG).e( " onCharacteristicWrite not support charactoristic: " + strUUID);
            }
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            // Stored before the UUID check, so a notification from any characteristic overwrites
            // mReceivedData, but only the supported one reaches receiveData.
            mReceivedData = ch.getValue();
            MyLogger.ddLog(TAG).e( "onCharacteristicChanged: " + DingTextUtils.convertToHexString(mReceivedData));
            String strUUID = ch.getUuid().toString();

            String support_charactoristic = mActionMode == 20 ? "0783b03e-8535-b5a0-7140-a304d2495cb8" : "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
            if(support_charactoristic.equals(strUUID))
            {
                receiveData(mReceivedData);
            }
            else
            {
                MyLogger.ddLog(TAG).e( " onCharacteristicChanged not support charactoristic: " + strUUID);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            mReadCharacteristic.onSuccess(new Object[]{characteristic.getValue()});
        }
    }

}
