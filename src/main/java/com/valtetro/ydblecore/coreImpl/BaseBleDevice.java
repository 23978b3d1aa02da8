/*
 * Wraps one Android Bluetooth LE device: it connects, discovers services, and runs notify-enable,
 * characteristic-read and characteristic-write requests one at a time. Public request methods post
 * messages to a private handler thread. There each request joins its own FIFO queue. The queue
 * head is started only when none of the three busy flags is set. GATT completions arrive on the
 * Bluetooth callback thread and are reposted to the same handler. The handler pops the finished
 * head, answers its callback and tries to start the next queued operation of each kind. Connection
 * results go to pending connect callbacks and to every registered connection listener.
 */
package com.valtetro.ydblecore.coreImpl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.valtetro.ydblecore.bean.NotifyServiceCharInfo;
import com.valtetro.ydblecore.bean.ReadServiceCharInfo;
import com.valtetro.ydblecore.bean.WriteServiceCharInfo;
import com.valtetro.ydblecore.constants.BleConst;
import com.valtetro.ydblecore.itf.BaseBleCallback;
import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IBaseBleDevice;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydblecore.utils.MyLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 蓝牙设备封装类
 */
@SuppressWarnings({"unused"})
public class BaseBleDevice implements IBaseBleDevice {
    // The first three codes carry request objects from the public writeChar, readChar and
    // setNotify methods. The last three carry GATT completions, with the status in arg1.
    // BleEventHandler dispatches on all six.
    private final static int SET_NOTIFY_MSG = 1;
    private final static int READ_CHAR_MSG = 2;
    private final static int WRITE_CHAR_MSG = 3;
    private final static int ON_CHAR_READ_MSG = 4;
    private final static int ON_CHAR_WRITE_MSG = 5;
    private final static int ON_DESCRIPTOR_MSG = 6;
    protected static final String TAG = "BaseBleDevice";
    // Started in the constructor. Its looper runs every queue operation and completion handler, so
    // the queues and current-item fields are touched from this one thread.
    private final HandlerThread mHandlerThread;
    protected Context CTX;
    protected BluetoothDevice mBleDevice;
    // Holds BluetoothProfile STATE_* values. The initial 0 equals STATE_DISCONNECTED, and
    // disconnect() sets STATE_DISCONNECTING. It changes only through changeConnectState.
    protected int mConnectState = 0;
    // Collects callbacks while a connection attempt is in progress. handleConnectResult answers
    // every one of them once and then empties the list.
    protected List<BaseBleCallback.ConnectCallback> connectCallbacks = new ArrayList<>();
    // A LinkedHashSet ignores a listener added twice and notifies listeners in the order they were
    // first added.
    protected Set<BaseBleListener.ConnectionListener> connectionListeners = new LinkedHashSet<>();
    protected int tryConnectLimit = 1;
    protected BluetoothGatt mGatt;
    // Busy flags: at most one notify, read or write is in flight across all three queues. A flag
    // is set when a GATT start returns true. It is cleared by the matching completion handler, by
    // a checkIs* call on an empty queue, or by resetStatus after a disconnect.
    protected volatile boolean isSetNotifying = false;
    protected volatile boolean isReadingChar = false;
    protected volatile boolean isWritingChar = false;
    // Called directly on the GATT callback thread from onCharacteristicChanged, not on the handler
    // thread.
    protected BaseBleListener.CharChangeListener charChangeListener = null;
    protected BlockingQueue<Message> sPoolSync = new ArrayBlockingQueue<>(1);
    private final BleEventHandler mBleEventHandler;
    // These three fields are filled in onServicesDiscovered and emptied in
    // standardReleaseGattForDisconnect. serviceMap is keyed by the UUID's toString form.
    private List<BluetoothGattService> services = new ArrayList<>();
    private List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
    private final Map<String, BluetoothGattService> serviceMap = new HashMap<>();
    // In each queue the head is the operation in flight or about to start. It is popped only after
    // its completion arrives or its start fails, so getFirst and pop always refer to the same
    // item.
    private final LinkedList<NotifyServiceCharInfo> mNotifySerCharInfoList = new LinkedList<>();
    private final LinkedList<WriteServiceCharInfo> mWriteServiceCharInfoList = new LinkedList<>();
    private final LinkedList<ReadServiceCharInfo> mReadServiceCharInfoList = new LinkedList<>();
    // Keys are "serviceUUID|charUUID" built from UUID.toString, which gives lowercase hex. Lookups
    // lowercase the caller's strings, so "0000FFE0-...|0000FFE1-..." still matches the stored key.
    private final HashSet<String> mAlreadyNotifySerCharSuccess = new HashSet<>();
    protected BluetoothGattCallback mBleGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            MyLogger.ddLog(TAG).i("onConnectionStateChange mac:" + gatt.getDevice().getAddress() + " newState:" + newState + " status:" + status);
            // A STATE_CONNECTED report with a non-zero status counts as a failed connect. The gatt
            // is released and pending connect callbacks get CONNECT_FAIL.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (status != 0) {
                    changeConnectState(BluetoothProfile.STATE_DISCONNECTED);
                    standardReleaseGattForDisconnect(gatt);
                    handleConnectResult(false, BleConst.BleErrCode.CONNECT_FAIL, "蓝牙连接失败 - " + status);
                } else {
                    MyLogger.ddLog(TAG).i("开始发现服务 mac:" + gatt.getDevice().getAddress());
                    // Connect callbacks stay pending here. They are answered only after
                    // onServicesDiscovered reports the outcome.
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Captured before changeConnectState overwrites mConnectState. The value 2
                // (STATE_CONNECTED) separates a dropped link, DISCONNECT, from a failed attempt,
                // CONNECT_FAIL.
                int preState = mConnectState;
                // Release comes before the result callbacks, so they already see cleared service
                // data. The notify queue and the busy flags belong to the handler thread, so they
                // are cleared and reset there, after the request or completion it is handling.
                standardReleaseGattForDisconnect(gatt);
                mBleEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetStatus();
                    }
                });
                changeConnectState(BluetoothProfile.STATE_DISCONNECTED);
                // Status 0 maps to DISCONNECT_ACTIVE and status 19 to DISCONNECT_PASSIVE. Any
                // other status maps by the previous state.
                if (status == 0) {
                    // 自发请求断开
                    handleConnectResult(false, BleConst.BleErrCode.DISCONNECT_ACTIVE, "自发主动断开 - " + status);
                } else if (status == 19) {
                    handleConnectResult(false, BleConst.BleErrCode.DISCONNECT_PASSIVE, "被对端主动断开 - " + status);
                } else {
                    if (preState == 2) {
                        handleConnectResult(false, BleConst.BleErrCode.DISCONNECT, "蓝牙连接断开 - " + status);
                    } else {
                        handleConnectResult(false, BleConst.BleErrCode.CONNECT_FAIL, "蓝牙连接失败 - " + status);
                    }

                }
            } else {
                // Other states, such as connecting or disconnecting, are only logged.
                MyLogger.ddLog(TAG).e("onConnectionStateChange 怎么走到这？");
            }
        }

        // Posted to the handler thread by the disconnect branch, so it runs after any message
        // already queued there.
        private void resetStatus() {
            isWritingChar = false;
            isReadingChar = false;
            isSetNotifying = false;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // An empty service list leaves the connect callbacks unanswered here. They are
                // answered by whichever later state change calls handleConnectResult.
                if (gatt.getServices() == null || gatt.getServices().size() == 0) {
                    MyLogger.ddLog(TAG).i("onServicesDiscovered - service is null");
                    changeConnectState(BluetoothProfile.STATE_DISCONNECTED);
                    gatt.disconnect();
                    return;
                }
                for (BluetoothGattService service : gatt.getServices()) {
                    MyLogger.ddLog(TAG).i("onServicesDiscovered - " + service.getUuid().toString());
                    // Appended without clearing first. The lists stay free of duplicates only
                    // because standardReleaseGattForDisconnect empties them on each disconnect.
                    services.add(service);
                    serviceMap.put(service.getUuid().toString(), service);
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        MyLogger.ddLog(TAG).i("-----characteristicDiscovered -" + characteristic.getUuid().toString());
                        characteristics.add(characteristic);
                    }
                }
                // The state becomes CONNECTED only after discovery. Success passes 0 to onSuccess,
                // whereas connect() on an already-connected device passes 1.
                changeConnectState(BluetoothProfile.STATE_CONNECTED);
                handleConnectResult(true, 0, "");
            } else {
                // A failed discovery only disconnects. The connect callbacks are answered by the
                // later state-change callback.
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            MyLogger.ddLog(TAG).i("onCharacteristicRead - service " + characteristic.getService().getUuid().toString() + "  char " + characteristic.getUuid().toString());
            // GATT callbacks arrive on a binder thread. Reposting onto the handler thread keeps
            // all queue and flag changes on one thread. The handler treats every completion as the
            // end of the current read; the status in arg1 decides success or 10007.
            Message message = Message.obtain();
            message.what = ON_CHAR_READ_MSG;
            // The characteristic object itself is passed. Its value is read later on the handler
            // thread through getValue.
            message.obj = characteristic;
            message.arg1 = status;
            mBleEventHandler.sendMessage(message);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            MyLogger.ddLog(TAG).i("onCharacteristicWrite - service " + characteristic.getService().getUuid().toString() + "  char " + characteristic.getUuid().toString());
            // Only the status travels with this message, in arg1; any completion ends the current
            // write, which succeeds on status 0 and otherwise fails with 10008.
            Message message = Message.obtain();
            message.what = ON_CHAR_WRITE_MSG;
            message.arg1 = status;
            mBleEventHandler.sendMessage(message);

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (charChangeListener != null) {
                // Passes the service UUID, the characteristic UUID and the characteristic's
                // current value, all on the Bluetooth callback thread.
                charChangeListener.onValueChange(characteristic.getService().getUuid().toString(), characteristic.getUuid().toString(), characteristic.getValue());
            }
        }

        // This override and the reliable-write, RSSI and MTU overrides below only call super, so
        // those events have no effect on the queues.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(getClass().getName(), "onDescroptorWrite");
            // The descriptor is posted so that handlerOnDescriptorWrite can rebuild the
            // "service|char" key from its characteristic.
            Message message = Message.obtain();
            message.what = ON_DESCRIPTOR_MSG;
            message.obj = descriptor;
            message.arg1 = status;
            mBleEventHandler.sendMessage(message);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

    };
    // These three fields each hold the head of their queue while it is being started or awaited.
    // They are null when that kind of operation is idle.
    private NotifyServiceCharInfo mCurrentNotifySerCharInfo;

    private ReadServiceCharInfo mCurrentReadServiceCharInfo;

    private WriteServiceCharInfo mCurrentWriteServiceCharInfo;

    // The handler holds this device only through a weak reference, so messages that arrive after
    // the device is collected are dropped.
    protected BaseBleDevice(Context context, BluetoothDevice bluetoothDevice) {
        Logger.getInstance().i(TAG);
        this.CTX = context;
        this.mBleDevice = bluetoothDevice;
        mHandlerThread = new HandlerThread("ble_thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mBleEventHandler = new BleEventHandler(this, mHandlerThread.getLooper());
    }

    /**
     * 处理onCharread回调
     */
    private void handlerOnCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        // Cleared first so that the start attempts below are not blocked by this finished read.
        isReadingChar = false;
        // If no read is tracked, the queue is left untouched and only the follow-up starts run.
        if (null != mCurrentReadServiceCharInfo) {
            mReadServiceCharInfoList.pop();
            //这个操作最好异步
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCurrentReadServiceCharInfo.getCharReadCallback().onSuccess(characteristic.getValue());
            } else {
                mCurrentReadServiceCharInfo.getCharReadCallback().onFailure(BleConst.BleErrCode.CHARACTER_READ_FAIL, "status:" + status);
            }
            mCurrentReadServiceCharInfo = null;
        }
        // After a read, the next read gets first chance, then a write, then a notify. The first
        // start that succeeds sets its flag, and the later calls return early. Example: with no
        // reads queued and one write queued, readAllChar returns and writeAllChar sets
        // isWritingChar. checkIsWriting sees a non-empty queue and leaves the flag set, and
        // descriptorAllNotify returns at its guard.
        readAllChar();
        checkIsReading();
        writeAllChar();
        checkIsWriting();
        descriptorAllNotify();
        checkIsSetNotifying();
    }

    /**
     * 处理onCharWrite回调
     */
    private void handlerOnCharacteristicWrite(int status) {
        // Cleared first so that the writeAllChar call below can start the next write.
        isWritingChar = false;
        if (null != mCurrentWriteServiceCharInfo) {
            mWriteServiceCharInfoList.pop();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCurrentWriteServiceCharInfo.getWriteCallback().onSuccess(null);
            } else {
                mCurrentWriteServiceCharInfo.getWriteCallback().onFailure(BleConst.BleErrCode.CHARACTER_WRITE_FAIL, "status:" + status);
            }
            mCurrentWriteServiceCharInfo = null;
        }
        // After a write completes, writes get priority over reads, and reads over notifies.
        writeAllChar();
        checkIsWriting();
        readAllChar();
        checkIsReading();
        descriptorAllNotify();
        checkIsSetNotifying();
    }

    /**
     * 处理onDescriptorWrite回调
     */
    private void handlerOnDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        // Cleared first so that the next queued operation can start below.
        isSetNotifying = false;
        String serviceUUID = descriptor.getCharacteristic().getService().getUuid().toString();
        String charUUID = descriptor.getCharacteristic().getUuid().toString();
        MyLogger.ddLog(TAG).i("onDescriptorWrite service:" + serviceUUID + " char:" + charUUID);
        // Cleared only by standardReleaseGattForDisconnect, so after a reconnect every notify
        // request is written to the device again. A write the device rejected is not recorded.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mAlreadyNotifySerCharSuccess.add(serviceUUID + "|" + charUUID);
        }
        if (null != mCurrentNotifySerCharInfo) {
            mNotifySerCharInfoList.pop();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCurrentNotifySerCharInfo.getNotifyCallback().onSuccess(null);
            } else {
                mCurrentNotifySerCharInfo.getNotifyCallback().onFailure(BleConst.BleErrCode.NOTIFY_FAIL, "status:" + status);
            }
            mCurrentNotifySerCharInfo = null;
        }
        // After a descriptor write, notify requests get priority, then writes, then reads.
        descriptorAllNotify();
        checkIsSetNotifying();
        writeAllChar();
        checkIsWriting();
        readAllChar();
        checkIsReading();
    }


    @Override
    public String getMac() {
        return mBleDevice.getAddress();
    }

    @Override
    public String getDeviceName() {
        return mBleDevice.getName();
    }

    @Override
    public int getConnectionState() {
        // Returns the last value passed to changeConnectState.
        return mConnectState;
    }

    /**
     * 尝试发送特征值通知
     */
    private void descriptorAllNotify() {
        // Nothing starts while any operation is in flight. The completion handlers call this
        // method again once their flag is cleared.
        if (isWritingChar || isReadingChar || isSetNotifying) return;
        if (mNotifySerCharInfoList.isEmpty()) return;
        mCurrentNotifySerCharInfo = mNotifySerCharInfoList.getFirst();
        MyLogger.ddLog(TAG).i("descriptorAllNotify: " + mCurrentNotifySerCharInfo.getServiceUUID() + "   " + mCurrentNotifySerCharInfo.getCharUUID());
        // A characteristic already enabled since the last disconnect is answered with success
        // without a GATT write. The method then recurses to the next queued request.
        if (mAlreadyNotifySerCharSuccess.contains((mCurrentNotifySerCharInfo.getServiceUUID() + "|" + mCurrentNotifySerCharInfo.getCharUUID()).toLowerCase())) {
            mCurrentNotifySerCharInfo.getNotifyCallback().onSuccess(null);
            mCurrentNotifySerCharInfo = null;
            mNotifySerCharInfoList.pop();
            descriptorAllNotify();
            return;
        }
        // A start that returns false is answered with NOTIFY_FAIL and dropped. The recursion depth
        // equals the number of consecutive failed starts.
        if (!gattSetCharNotify(mGatt, mCurrentNotifySerCharInfo.getServiceUUID(), mCurrentNotifySerCharInfo.getCharUUID(), true)) {
            mCurrentNotifySerCharInfo.getNotifyCallback().onFailure(BleConst.BleErrCode.NOTIFY_FAIL, "");
            mCurrentNotifySerCharInfo = null;
            mNotifySerCharInfoList.pop();
            descriptorAllNotify();
            return;
        }
        isSetNotifying = true;
    }

    /**
     * 检查是否setNotify是否发送完毕
     */
    private void checkIsSetNotifying() {
        // While a request is awaiting its completion, it is still in the queue, so this clears the
        // flag only when nothing is in flight or waiting.
        if (mNotifySerCharInfoList.isEmpty()) {
            isSetNotifying = false;
        }
    }

    /**
     * 尝试发送写特征值
     */
    private void writeAllChar() {
        // Same pattern as descriptorAllNotify, without the already-done shortcut.
        if (isWritingChar || isReadingChar || isSetNotifying) return;
        if (mWriteServiceCharInfoList.isEmpty()) return;
        mCurrentWriteServiceCharInfo = mWriteServiceCharInfoList.getFirst();
        MyLogger.ddLog(TAG).i("writeAllChar: " + mCurrentWriteServiceCharInfo.getServiceUUID() + "   " + mCurrentWriteServiceCharInfo.getCharUUID());
        // A noRsp request uses WRITE_TYPE_NO_RESPONSE, and every other request uses
        // WRITE_TYPE_DEFAULT.
        if (!gattWriteChar(mGatt, mCurrentWriteServiceCharInfo.getServiceUUID(), mCurrentWriteServiceCharInfo.getCharUUID(), mCurrentWriteServiceCharInfo.getWriteData(), mCurrentWriteServiceCharInfo.isNoRsp() ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)) {
            mCurrentWriteServiceCharInfo.getWriteCallback().onFailure(BleConst.BleErrCode.CHARACTER_WRITE_FAIL, "");
            mCurrentWriteServiceCharInfo = null;
            mWriteServiceCharInfoList.pop();
            writeAllChar();
            return;
        }
        isWritingChar = true;
    }

    /**
     * 检查是否write char是否发送完毕
     */
    private void checkIsWriting() {
        // Clears the flag only when the write queue is empty.
        if (mWriteServiceCharInfoList.isEmpty()) {
            isWritingChar = false;
        }
    }

    /**
     * 尝试发送读特征值
     */
    private void readAllChar() {
        // Same pattern as writeAllChar, for the read queue.
        if (isWritingChar || isReadingChar || isSetNotifying) return;
        if (mReadServiceCharInfoList.isEmpty()) return;
        mCurrentReadServiceCharInfo = mReadServiceCharInfoList.getFirst();
        MyLogger.ddLog(TAG).i("readAllChar: " + mCurrentReadServiceCharInfo.getServiceUUID() + "   " + mCurrentReadServiceCharInfo.getCharUUID());
        if (!gattReadChar(mGatt, mCurrentReadServiceCharInfo.getServiceUUID(), mCurrentReadServiceCharInfo.getCharUUID())) {
            mCurrentReadServiceCharInfo.getCharReadCallback().onFailure(BleConst.BleErrCode.CHARACTER_READ_FAIL, "");
            mCurrentReadServiceCharInfo = null;
            mReadServiceCharInfoList.pop();
            readAllChar();
            return;

        }

        isReadingChar = true;
    }

    /**
     * 检查是否read char 是否发送完毕
     */
    private void checkIsReading() {
        // Clears the flag only when the read queue is empty.
        if (mReadServiceCharInfoList.isEmpty()) {
            isReadingChar = false;
        }
    }

    @Override
    public void connect(BaseBleCallback.ConnectCallback connectCallback) {
        Logger.getInstance().i(TAG);
        // Runs on the caller's thread. When already connected, the callback gets onSuccess(1) at
        // once. When connecting, it joins the pending list. Otherwise, including the DISCONNECTING
        // state, a new attempt starts with autoConnect false and replaces mGatt.
        if (mConnectState == BluetoothProfile.STATE_CONNECTED) {
            connectCallback.onSuccess(1);
        } else if (mConnectState == BluetoothProfile.STATE_CONNECTING) {
            connectCallbacks.add(connectCallback);
        } else {
            changeConnectState(BluetoothProfile.STATE_CONNECTING);
            connectCallbacks.add(connectCallback);
            mGatt = mBleDevice.connectGatt(CTX, false, mBleGattCallback);
        }

    }


    @Override
    public void addConnectionListener(BaseBleListener.ConnectionListener connectionListener) {
        // The set ignores a listener that is already registered.
        connectionListeners.add(connectionListener);
    }

    @Override
    public void removeConnectionListener(BaseBleListener.ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }


    @Override
    public void disconnect(BaseBleCallback.DisconnectCallback disconnectCallback) {
        MyLogger.ddLog(TAG).i("disconnect");
        // With isRunning false, only the connection check applies. It reports UN_CONNECT and
        // returns unless a gatt exists and the state is STATE_CONNECTED.
        if (handleCommonFailure(false, disconnectCallback)) return;
        // The callback is used only for the failure path. The end of the disconnect reaches
        // listeners and pending connect callbacks through onConnectionStateChange.
        changeConnectState(BluetoothProfile.STATE_DISCONNECTING);
        mGatt.disconnect();
    }

    @Override
    public void setCharChangeListener(BaseBleListener.CharChangeListener charChangeListener) {
        this.charChangeListener = charChangeListener;
    }


    @Override
    public void writeChar(String serviceUUID, String charUUID, byte[] writeData, boolean noRsp, BaseBleCallback.CharWriteCallback charWriteCallback) {
        // Only posts the request. Queueing and starting happen on the handler thread in
        // handlerWriteChar.
        Message message = Message.obtain();
        message.what = WRITE_CHAR_MSG;
        message.obj = new WriteServiceCharInfo(serviceUUID, charUUID, writeData, noRsp, charWriteCallback);
        mBleEventHandler.sendMessage(message);
    }

    private void handlerWriteChar(String serviceUUID, String charUUID, byte[] writeData, boolean noRsp, BaseBleCallback.CharWriteCallback charWriteCallback) {
        // Only a null gatt is rejected. mGatt is set as soon as a connection attempt starts and
        // stays set after a disconnect, so mConnectState is not checked here.
        if (null == mGatt) {
            charWriteCallback.onFailure(BleConst.BleErrCode.UN_CONNECT, "mGatt is null");
            return;
        }
        WriteServiceCharInfo writeServiceCharInfo = new WriteServiceCharInfo(serviceUUID, charUUID, writeData, noRsp, charWriteCallback);
        // Added at the tail of the queue, so writes start in the order their messages reach the
        // handler.
        mWriteServiceCharInfoList.add(writeServiceCharInfo);
        if (!isSetNotifying && !isReadingChar && !isWritingChar) {
            // writeAllChar starts the first queued write; a failed start reports 10008, drops the
            // item and moves on to the next queued write.
            writeAllChar();
        }
    }


    @Override
    public void readChar(String serviceUUID, String charUUID, BaseBleCallback.CharReadCallback charReadCallback) {
        // Only posts the request. handlerReadChar queues it on the handler thread.
        Message message = Message.obtain();
        message.what = READ_CHAR_MSG;
        message.obj = new ReadServiceCharInfo(serviceUUID, charUUID, charReadCallback);
        mBleEventHandler.sendMessage(message);
    }

    // Repeats the readAllChar start logic inline after queueing the request at the tail.
    private void handlerReadChar(String serviceUUID, String charUUID, BaseBleCallback.CharReadCallback charReadCallback) {
        if (null == mGatt) {
            charReadCallback.onFailure(BleConst.BleErrCode.UN_CONNECT, "mGatt is null");
            return;
        }
        ReadServiceCharInfo readServiceCharInfo = new ReadServiceCharInfo(serviceUUID, charUUID, charReadCallback);
        mReadServiceCharInfoList.add(readServiceCharInfo);
        if (!isSetNotifying && !isReadingChar && !isWritingChar) {
            Logger.getInstance().i("readChar", serviceUUID, charUUID);
            // The head may be an older request rather than the one just added, if the queue
            // already held items.
            mCurrentReadServiceCharInfo = mReadServiceCharInfoList.getFirst();
            if (!gattReadChar(mGatt, mCurrentReadServiceCharInfo.getServiceUUID(), mCurrentReadServiceCharInfo.getCharUUID())) {
                mCurrentReadServiceCharInfo.getCharReadCallback().onFailure(BleConst.BleErrCode.CHARACTER_READ_FAIL, "");
                mCurrentReadServiceCharInfo = null;
                mReadServiceCharInfoList.pop();
                readAllChar();
                return;
            }
            isReadingChar = true;
        }
    }

    @Override
    public void setNotify(String serviceUUID, String charUUID, BaseBleCallback.SetNotifyCallback notifyCallback) {
        // Only posts the request. handlerSetNotify queues it on the handler thread.
        Message message = Message.obtain();
        message.what = SET_NOTIFY_MSG;
        message.obj = new NotifyServiceCharInfo(serviceUUID, charUUID, notifyCallback);
        mBleEventHandler.sendMessage(message);
    }


    // Queues the request and, when nothing is in flight, starts the head exactly as
    // descriptorAllNotify would, including the already-enabled shortcut.
    private void handlerSetNotify(String serviceUUID, String charUUID, BaseBleCallback.SetNotifyCallback notifyCallback) {
        if (null == mGatt) {
            notifyCallback.onFailure(BleConst.BleErrCode.UN_CONNECT, "mGatt is null");
            return;
        }
        NotifyServiceCharInfo notifyServiceCharInfo = new NotifyServiceCharInfo(serviceUUID, charUUID, notifyCallback);
        mNotifySerCharInfoList.add(notifyServiceCharInfo);
        Logger.getInstance().i("setNotify", "isSetNotifying", isSetNotifying, isReadingChar, isWritingChar);
        if (!isSetNotifying && !isReadingChar && !isWritingChar) {
            Logger.getInstance().i("setNotify", serviceUUID, charUUID);
            mCurrentNotifySerCharInfo = mNotifySerCharInfoList.getFirst();
            // Lowercased so that caller strings in upper case still match keys stored from
            // UUID.toString.
            if (mAlreadyNotifySerCharSuccess.contains((mCurrentNotifySerCharInfo.getServiceUUID() + "|" + mCurrentNotifySerCharInfo.getCharUUID()).toLowerCase())) {
                mCurrentNotifySerCharInfo.getNotifyCallback().onSuccess(null);
                mCurrentNotifySerCharInfo = null;
                mNotifySerCharInfoList.pop();
                descriptorAllNotify();
                return;
            }
            if (!gattSetCharNotify(mGatt, mCurrentNotifySerCharInfo.getServiceUUID(), mCurrentNotifySerCharInfo.getCharUUID(), true)) {
                mCurrentNotifySerCharInfo.getNotifyCallback().onFailure(BleConst.BleErrCode.NOTIFY_FAIL, "");
                mCurrentNotifySerCharInfo = null;
                mNotifySerCharInfoList.pop();
                descriptorAllNotify();
                return;
            }
            isSetNotifying = true;
        }
    }

    // Reports a fixed 20 whenever a gatt exists. It neither queries the stack nor uses
    // onMtuChanged.
    @Override
    public void getMtu(BaseBleCallback.MtuCallback mtu) {
        if (null == mGatt) {
            mtu.onFailure(BleConst.BleErrCode.UN_CONNECT, "");
            return;
        }
        mtu.onSuccess(20);
    }


    // Only used for logging. STATE_DISCONNECTING, for example, prints as "unknown:3".
    protected String getStrFromConnectState(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            default:
                return "unknown:" + state;
        }
    }


    // Listeners are called synchronously on the calling thread. That thread may be the Bluetooth
    // callback thread or the thread that called connect or disconnect.
    protected void changeConnectState(int state) {
        MyLogger.ddLog(TAG).d("changeConnectState old:" + getStrFromConnectState(mConnectState) + " new:" + getStrFromConnectState(state));
        mConnectState = state;
        // 回调所有监听
        for (BaseBleListener.ConnectionListener listener : this.connectionListeners) {
            listener.onStateChange(mConnectState);
        }
    }


    // On success, errCode is passed to onSuccess as its value. The index only numbers the log
    // lines. Clearing afterwards means each callback is answered at most once.
    protected void handleConnectResult(boolean isSuccess, int errCode, String errMsg) {
        MyLogger.ddLog(TAG).i("handleConnectResult connect:" + isSuccess + " code:" + errCode + " msg:" + errMsg);
        int index = 1;
        for (BaseBleCallback.ConnectCallback callback : this.connectCallbacks) {
            MyLogger.ddLog(TAG).d("handleConnectResult connectCallbacks : " + index + "/" + connectCallbacks.size());
            if (isSuccess) {
                callback.onSuccess(errCode);
            } else {
                callback.onFailure(errCode, errMsg);
            }
            index++;
        }
        connectCallbacks.clear();
    }

    protected void standardReleaseGattForDisconnect(BluetoothGatt gatt) {
        MyLogger.ddLog(TAG).i("standardReleaseGattForDisconnect");
        // Works on the gatt argument, so a late callback of an earlier link leaves a newer mGatt
        // open. Only the notify queue (each queued request answered with 10005) and the
        // enabled-notify set are cleared, on the handler thread; the read and write queues keep
        // their items.
        gatt.disconnect();
        gatt.close();
        // The cache refresh runs after close on the same gatt object. Its return value is ignored
        // here.
        refreshDeviceCache(gatt);
        // These lists are cleared on the calling thread, while the notify state is cleared on the
        // handler thread below.
        services.clear();
        characteristics.clear();
        serviceMap.clear();
        mBleEventHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlreadyNotifySerCharSuccess.clear();
                for (NotifyServiceCharInfo notifyServiceCharInfo : mNotifySerCharInfoList) {
                    notifyServiceCharInfo.getNotifyCallback().onFailure(BleConst.BleErrCode.NOTIFY_FAIL, "");
                }
                mCurrentNotifySerCharInfo = null;
                mNotifySerCharInfoList.clear();
            }
        });
    }

    // Because && binds tighter than ||, this returns false either when a gatt exists and the state
    // is connected, or when the callback is null. With isRunning true and a callback present,
    // ON_GOING is reported first.
    protected boolean handleCommonFailure(boolean isRunning, BaseBleCallback.CommonCallback commonCallback) {
        if (isRunning && null != commonCallback) {
            commonCallback.onFailure(BleConst.BleErrCode.ON_GOING, "还在执行");
            return true;
        }
        if (null != mGatt && getConnectionState() == BluetoothProfile.STATE_CONNECTED || null == commonCallback) {
            return false;
        }
        commonCallback.onFailure(BleConst.BleErrCode.UN_CONNECT, "未连接");
        return true;
    }

    // Looks up the service and then the characteristic. It returns the result of
    // readCharacteristic, whose completion arrives in onCharacteristicRead.
    protected boolean gattReadChar(BluetoothGatt gatt, String serviceUUID, String charUUID) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        if (null != service) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUUID));
            return null != characteristic && gatt.readCharacteristic(characteristic);
        }
        // A missing service or characteristic yields false, which callers report as 10007.
        return false;
    }

    // The enable flag only affects setCharacteristicNotification. The descriptor is always written
    // with ENABLE_NOTIFICATION_VALUE, and every caller passes true.
    protected boolean gattSetCharNotify(BluetoothGatt gatt, String serviceUUID, String charUUID, boolean enable) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        BluetoothGattCharacteristic characteristic = null == service ? null : service.getCharacteristic(UUID.fromString(charUUID));
        // A missing service or characteristic yields false, which callers report as 10005.
        if (null == characteristic) {
            return false;
        }
        // The client characteristic configuration descriptor (0x2902) is the one to write.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (null == descriptor) {
            Logger.getInstance().d("gattSetCharNotify failure no descriptor");
            return false;
        }
        if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            Logger.getInstance().d("gattSetCharNotify failure set value ");
            return false;
        }
        // Local notification routing is turned on before the descriptor write, so that updates can
        // reach onCharacteristicChanged.
        if (!mGatt.setCharacteristicNotification(characteristic, enable)) {
            Logger.getInstance().d("gattSetCharNotify failure set char notification ");
            return false;
        }
        // On success the outcome arrives later in onDescriptorWrite, which ends the in-flight
        // notify.
        if (!mGatt.writeDescriptor(descriptor)) {
            Logger.getInstance().d("gattSetCharNotify failure write descriptor ");
            return false;
        }
        return true;
    }

    protected boolean gattWriteChar(BluetoothGatt gatt, String serviceUUID, String charUUID, byte[] data, int writeType) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        BluetoothGattCharacteristic characteristic = null == service ? null : service.getCharacteristic(UUID.fromString(charUUID));
        // A missing service or characteristic yields false, which callers report as 10008.
        if (null == characteristic) {
            return false;
        }
        // The value and write type are set on the shared characteristic object before the write.
        // Completion arrives in onCharacteristicWrite.
        characteristic.setValue(data);
        characteristic.setWriteType(writeType);
        return gatt.writeCharacteristic(characteristic);
    }

    // Looks up a public no-argument method named refresh by reflection and returns its Boolean
    // result. A null gatt, or any exception such as a missing method, gives false.
    protected boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                MyLogger.ddLog(TAG).i("An exception occured while refreshing device");
            }

        }
        return false;
    }

    /**
     * 获取设备的服务与特征
     */
    @Override
    public List<BluetoothGattService> getServicesAndCharacteristics() {
        // Returns the live list rather than a copy. A disconnect empties it.
        return this.services;
    }


    // Runs on mHandlerThread's looper and routes each message code to the matching handler method
    // of the device.
    private static class BleEventHandler extends Handler {
        private WeakReference<BaseBleDevice> mWk;

        public BleEventHandler(BaseBleDevice baseBleDevice, Looper looper) {
            super(looper);
            mWk = new WeakReference<>(baseBleDevice);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseBleDevice baseBleDevice = mWk.get();
            if (null == baseBleDevice) {
                return;
            }
            // Message codes not listed are ignored.
            switch (msg.what) {
                case SET_NOTIFY_MSG:
                    NotifyServiceCharInfo notifyServiceCharInfo = (NotifyServiceCharInfo) msg.obj;
                    baseBleDevice.handlerSetNotify(notifyServiceCharInfo.getServiceUUID(), notifyServiceCharInfo.getCharUUID(), notifyServiceCharInfo.getNotifyCallback());
                    break;
                case READ_CHAR_MSG:
                    ReadServiceCharInfo readServiceCharInfo = (ReadServiceCharInfo) msg.obj;
                    baseBleDevice.handlerReadChar(readServiceCharInfo.getServiceUUID(), readServiceCharInfo.getCharUUID(), readServiceCharInfo.getCharReadCallback());
                    break;
                case WRITE_CHAR_MSG:
                    WriteServiceCharInfo writeServiceCharInfo = (WriteServiceCharInfo) msg.obj;
                    baseBleDevice.handlerWriteChar(writeServiceCharInfo.getServiceUUID(), writeServiceCharInfo.getCharUUID(), writeServiceCharInfo.getWriteData(), writeServiceCharInfo.isNoRsp(), writeServiceCharInfo.getWriteCallback());
                    break;
                case ON_CHAR_READ_MSG:
                    BluetoothGattCharacteristic readCharacteristic = (BluetoothGattCharacteristic) msg.obj;
                    baseBleDevice.handlerOnCharacteristicRead(readCharacteristic, msg.arg1);
                    break;
                case ON_CHAR_WRITE_MSG:
                    baseBleDevice.handlerOnCharacteristicWrite(msg.arg1);
                    break;
                case ON_DESCRIPTOR_MSG:
                    BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) msg.obj;
                    baseBleDevice.handlerOnDescriptorWrite(descriptor, msg.arg1);
                    break;
            }
        }
    }

}
