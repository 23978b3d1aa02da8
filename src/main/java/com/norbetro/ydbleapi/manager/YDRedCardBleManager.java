/*
 * Runs one request at a time through a fixed chain. request either reuses a ready link or scans
 * for SCAN_TIME and connects to the strongest config-mode device; the GATT callbacks find the UART
 * service and enable notifications before sendPending runs. The frame goes out in chunks paced by
 * onCharacteristicWrite. onReceive reassembles notifications, acknowledges each command frame and
 * matches it against mPendingCmd before the stored callback gets onSuccess or onError. The pending
 * command, callback, outgoing buffer and write flag are shared by these steps, and most of the
 * work is posted to a main-looper Handler. init must come before any request, or the request fails
 * with 6002.
 */
package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norbetro.ydbleapi.blecallback.YDYinghuaBleCallBack;
import com.norbetro.ydbleapi.stack.BleAck;
import com.norbetro.ydbleapi.stack.BleCommand;
import com.norbetro.ydbleapi.stack.BleMessage;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.stack.StackL1;
import com.norbetro.ydbleapi.stack.StackL2;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * BLE access to a red-card lock while it is added: read its versions, its cpuid / activation
 * code / serial number, and activate it. The lock is the strongest nearby lock advertising the
 * configuration mode (manufacturer data d9 d9 0a); requests are framed by
 * BleStack.constructdata_redcard (L1 flag 0x40, L2 header flag 0x40) and written to the UART
 * service in 20-byte chunks; the reply is one L1 frame whose payload is cmdid, header byte and
 * TLVs (1-byte key, 2-byte length):
 * <ul>
 * <li>CMD_GET_VERSION (129): key 52 lock version, key 40 BLE version</li>
 * <li>CMD_GET_SN (144): key 37 cpuid, key 38 activation code, key 35 serial number</li>
 * <li>CMD_ACTIVATE (145): key 1 result (0 = activated)</li>
 * </ul>
 * One operation runs at a time; the link stays up between operations until stopConnect.
 */
public class YDRedCardBleManager {

    private static final String TAG = "YDRedCardBleManager";

    public static final int CMD_GET_VERSION = 129;
    public static final int CMD_GET_SN = 144;
    public static final int CMD_ACTIVATE = 145;

    private static final int KEY_RESULT = 1;
    private static final int KEY_SN = 35;
    private static final int KEY_CPUID = 37;
    private static final int KEY_ACTIVATE_CODE = 38;
    private static final int KEY_BLE_VERSION = 40;
    private static final int KEY_LOCK_VERSION = 52;

    private static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] CONFIG_MODE_DATA = {(byte) 0xd9, (byte) 0xd9, (byte) 0x0a};

    /**
     * A fixed scan window; the strongest device is chosen only when the window ends, not on the
     * first match.
     */
    private static final long SCAN_TIME = 3000;
    private static final long REPLY_TIMEOUT = 10000;

    private static YDRedCardBleManager instance;

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private boolean mConnected;
    private boolean mScanning;
    private BluetoothDevice mBestDevice;
    /**
     * Starts at the lowest int so the first config-mode advertisement always wins; request resets
     * both fields before each scan.
     */
    private int mBestRssi = Integer.MIN_VALUE;

    /**
     * -1 means no request is pending. fail, onReceive and stopConnect reset it, and the disconnect
     * handler reports an error only when it is set.
     */
    private int mPendingCmd = -1;
    private YDYinghuaBleCallBack.GeneralCallback mCallback;
    /**
     * The outgoing bytes and the cursor into them. The request frame and the acks share them, so
     * an ack replaces whatever is left of the previous buffer.
     */
    private byte[] mData;
    private int mOffset;
    /**
     * True while a write is waiting for onCharacteristicWrite; it gates sendChunk so that only one
     * GATT write is outstanding at a time.
     */
    private boolean mWriting;
    private final Runnable mReplyTimeout = new Runnable() {
        @Override
        public void run() {
            fail(6003, "门锁无响应");
        }
    };

    private YDRedCardBleManager() {
    }

    public static synchronized YDRedCardBleManager getInstance() {
        if (instance == null) {
            instance = new YDRedCardBleManager();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no Bluetooth service or adapter this stays null, and every request fails with 6002.
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    /** onSuccess(cpuid, activation code, serial number). */
    public void getSnFromLock(YDYinghuaBleCallBack.GeneralCallback callback) {
        request(CMD_GET_SN, callback);
    }

    /** onSuccess(lock version, BLE version). */
    public void getVersionInfo(YDYinghuaBleCallBack.GeneralCallback callback) {
        request(CMD_GET_VERSION, callback);
    }

    /** onSuccess() once the lock reports itself activated. */
    public void ActivateLock(YDYinghuaBleCallBack.GeneralCallback callback) {
        request(CMD_ACTIVATE, callback);
    }

    public void stopScan() {
        if (mScanning && mAdapter != null) {
            mAdapter.stopLeScan(mScanCallback);
        }
        mScanning = false;
    }

    public void stopConnect() {
        // Drops the pending scan timer, the reply timeout and any queued posts, so nothing reports
        // after stopping; the dropped callback gets neither success nor error.
        mHandler.removeCallbacksAndMessages(null);
        stopScan();
        mPendingCmd = -1;
        mCallback = null;
        mConnected = false;
        mWriting = false;
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    private void request(int cmd, YDYinghuaBleCallBack.GeneralCallback callback) {
        // Stored before any check so that fail reports to this callback. A second request replaces
        // an earlier pending one's command and callback without notifying the earlier callback.
        mPendingCmd = cmd;
        mCallback = callback;
        if (mAdapter == null || !mAdapter.isEnabled()) {
            fail(6002, "请打开手机蓝牙");
            return;
        }
        if (mConnected && mGatt != null) {
            sendPending();
            return;
        }
        if (callback != null) {
            callback.onProgress(6000, "正在搜索门锁");
        }
        mBestDevice = null;
        mBestRssi = Integer.MIN_VALUE;
        // If the scan fails to start, the timer still runs; with no device found, it reports 6001
        // after SCAN_TIME.
        mScanning = mAdapter.startLeScan(mScanCallback);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
                if (mBestDevice == null) {
                    fail(6001, "未搜索到门锁");
                } else {
                    // Sending waits for the chain onConnectionStateChange, onServicesDiscovered,
                    // onDescriptorWrite; the last of these calls sendPending.
                    mGatt = mBestDevice.connectGatt(mContext, false, mGattCallback);
                }
            }
        }, SCAN_TIME);
    }

    private void sendPending() {
        // Nothing is sent until the write characteristic is known; onDescriptorWrite calls this
        // again once it is.
        if (mPendingCmd < 0 || mWriteCharacteristic == null) {
            return;
        }
        // Discards any partial reply so that the next frame is reassembled from scratch.
        BleStack.mBuffer = null;
        mData = BleStack.constructdata_redcard(mPendingCmd, new HashMap<Integer, byte[]>());
        mOffset = 0;
        mHandler.removeCallbacks(mReplyTimeout);
        mHandler.postDelayed(mReplyTimeout, REPLY_TIMEOUT);
        sendChunk();
    }

    private void sendChunk() {
        if (mWriting || mData == null || mGatt == null || mWriteCharacteristic == null) {
            return;
        }
        // Chunks are up to 20 bytes: a 45-byte frame goes out as 20, 20 and 5, and mData is
        // cleared when the last chunk is taken.
        int len = Math.min(20, mData.length - mOffset);
        byte[] chunk = Arrays.copyOfRange(mData, mOffset, mOffset + len);
        mOffset += len;
        if (mOffset >= mData.length) {
            mData = null;
            mOffset = 0;
        }
        mWriteCharacteristic.setValue(chunk);
        // The write result is stored so that onCharacteristicWrite, which clears the flag, drives
        // the next chunk.
        mWriting = mGatt.writeCharacteristic(mWriteCharacteristic);
    }

    private void onReceive(byte[] value) {
        // A frame can be split across notifications; the pieces accumulate here until
        // StackL1.parseMsg yields a message.
        BleStack.mBuffer = BytesUtilsBE.mergeArray(BleStack.mBuffer, value);
        BleMessage msg = StackL1.parseMsg(BleStack.mBuffer);
        if (msg == null) {
            return; // frame not complete yet
        }
        BleStack.mBuffer = null;
        if (msg instanceof BleAck) {
            return;
        }
        BleCommand cmd = (BleCommand) msg;
        // The data must hold at least the cmdid and the header byte ahead of the TLVs.
        if (cmd.errorCode != 0 || cmd.data == null || cmd.data.length < 2) {
            fail(6004, "门锁数据校验失败");
            return;
        }
        // Every valid command frame is acknowledged before dispatch. If a write is still
        // outstanding, sendChunk returns and onCharacteristicWrite sends the ack later.
        mData = StackL1.constructAck(cmd.seqId, true);
        mOffset = 0;
        sendChunk();
        int cmdid = cmd.data[0] & 0xFF;
        HashMap<Integer, byte[]> params = StackL2.parseMap(Arrays.copyOfRange(cmd.data, 2, cmd.data.length));
        MyLogger.ddLog(TAG).d("reply cmd " + cmdid + ": " + DingTextUtils.convertToHexString(cmd.data));
        // A reply for another command, or one whose TLVs fail to parse, is acknowledged but
        // ignored, and the reply timeout stays armed.
        if (cmdid != mPendingCmd || params == null) {
            return;
        }
        mHandler.removeCallbacks(mReplyTimeout);
        // Cleared before the callback runs, so the callback can start the next request from inside
        // onSuccess or onError.
        YDYinghuaBleCallBack.GeneralCallback callback = mCallback;
        mPendingCmd = -1;
        mCallback = null;
        if (callback == null) {
            return;
        }
        switch (cmdid) {
            case CMD_GET_VERSION:
                callback.onSuccess(string(params, KEY_LOCK_VERSION), string(params, KEY_BLE_VERSION));
                break;
            case CMD_GET_SN:
                callback.onSuccess(string(params, KEY_CPUID), string(params, KEY_ACTIVATE_CODE), string(params, KEY_SN));
                break;
            case CMD_ACTIVATE:
                byte[] result = params.get(KEY_RESULT);
                // Activation counts as successful only when key 1 is present and its first byte is
                // 0.
                if (result != null && result.length > 0 && result[0] == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(6005, "门锁激活失败");
                }
                break;
            default:
                break;
        }
    }

    private static String string(HashMap<Integer, byte[]> params, int key) {
        byte[] value = params.get(key);
        // A missing key yields an empty string; the bytes are decoded with the platform default
        // charset and then trimmed.
        return value == null ? "" : new String(value).trim();
    }

    private void fail(final int code, final String msg) {
        // Always posted, so the error reaches the callback on the main thread after the current
        // step, even when fail is called from the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YDYinghuaBleCallBack.GeneralCallback callback = mCallback;
                mPendingCmd = -1;
                mCallback = null;
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    private static boolean isConfigMode(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            // Each AD structure is a length byte followed by that many bytes, type first and then
            // data; a zero length ends the walk.
            if (len == 0 || i + len >= scanRecord.length + 1) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            // The first manufacturer-specific (0xFF) structure with exactly three data bytes
            // decides the result; e.g. 04 FF d9 d9 0a matches.
            if (type == 0xFF && len - 1 == CONFIG_MODE_DATA.length) {
                return Arrays.equals(Arrays.copyOfRange(scanRecord, i + 2, i + 1 + len), CONFIG_MODE_DATA);
            }
            i += len + 1;
        }
        return false;
    }

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && isConfigMode(scanRecord) && rssi > mBestRssi) {
                mBestDevice = device;
                mBestRssi = rssi;
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                mWriting = false;
                mWriteCharacteristic = null;
                // Closing the GATT and clearing mGatt means the next request scans and connects
                // anew; an error is reported only while a command is pending.
                gatt.close();
                if (gatt == mGatt) {
                    mGatt = null;
                }
                if (mPendingCmd >= 0) {
                    fail(6001, "连接门锁失败");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UART_SERVICE);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UART_NOTIFY);
            BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG);
            // Fails unless the UART service, its notify characteristic and that characteristic's
            // client configuration descriptor all exist.
            if (status != BluetoothGatt.GATT_SUCCESS || config == null) {
                fail(6001, "连接门锁失败");
                gatt.disconnect();
                return;
            }
            mWriteCharacteristic = service.getCharacteristic(UART_WRITE);
            gatt.setCharacteristicNotification(notify, true);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Notifications need both the local flag and this descriptor write; the write's
            // completion arrives in onDescriptorWrite.
            gatt.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && mWriteCharacteristic != null) {
                // Set only after notifications are on, so request reuses the link only when
                // replies can arrive.
                mConnected = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendPending();
                    }
                });
            } else {
                fail(6001, "连接门锁失败");
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            // Posted so that mWriting changes on the same thread as sendChunk; after a failed
            // write, the next chunk is not sent from here.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWriting = false;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        sendChunk();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (UART_NOTIFY.equals(characteristic.getUuid())) {
                // The value is read in the GATT callback and handed to the main thread, where
                // onReceive assembles it.
                final byte[] value = characteristic.getValue();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReceive(value);
                    }
                });
            }
        }
    };
}
