package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyBufInfo;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds the state of one lock operation at a time in instance fields. Each public entry point
 * overwrites context, uuid, phone and callbacks, so starting a new operation replaces the previous
 * one's listeners. mDeviceInfoManger is static and shared by all instances.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    private String TAG = "YDBleManager";

    /**
     * Current operation. 1 opens the lock, 4 adds and 5 deletes a password, 15 adds and 16 deletes
     * a fingerprint.
     */
    private int mActionMode = 0;
    private int mDeleteFpId;
    private int mDeletePwdId;

    private String mPhoneNum;
    private String mCurTranskey = "";
    private String mCurUuid = "";
    private String mCurrentLockMac;
    private String mCurrentLockSn;

    /**
     * 1 means the key can be used directly. The initial 2 makes the first operation send the key
     * first.
     */
    private int mBleKeyUsed = 2;
    private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();

    private static DeviceInfoManager mDeviceInfoManger;

    private static HttpMethod mHttpMethod = new HttpMethod();
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    private BleKeyInfo mBleKey;
    private BleKeyBufInfo mBleKeyBufInfo;
    private byte[] mData;
    private int mOffset;
    private BluetoothGattService mUartService;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    private BluetoothGatt mCurGatt = null;
    private BluetoothDevice mBluetoothDevice = null;
    private Context mContext = null;
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;

    /**
     * 0 selects the old command set. 1 and 2 select the challenge-based frames built in
     * sendUnlockCommandNewProtocol.
     */
    private int mUseProtocolType = 0;


    private long mServerTime;

    private boolean mIsFirstDisconnect;

    public void openLock4CNewProtocol(final Context context, int lockType, final String uuid,
                                      String phoneNum,long serverTime, final YDBleCallback.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).e("---------------开始开门----------------");
        // Clears the shared static buffer in BleStack before a new open starts.
        BleStack.mBuffer = null;
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = phoneNum;
        mServerTime = serverTime;
        mGeneralCallback = actionListener;
        setActionMode(1);
        //连接设备 直接开门
        boolean isConnectBlueTooth = false;
        // Counts as connected only when the GATT state is connected and the connected device's
        // address equals mCurrentLockMac. Any other case starts over from
        // getCurrentConnectLockInfo.
        if (getmBleConnectState() == BluetoothGatt.STATE_CONNECTED) {
            //判断是否是连接设备
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {
            // A connected state without a GATT handle cannot carry a write, so the connection is
            // reset and this open request ends here.
            if (mCurGatt == null) {
                resetConnectBluetoothDevice();
                return;
            }
            //本地是否有BleKey
            final BleKeyInfo bleKey = mDeviceInfoManger.getBleKey(mCurUuid);
            if(lockType == 0) {
                if (bleKey == null || bleKey.getToken() == null) {
                    MyLogger.ddLog(TAG).e("openLock4CNewProtocol 拉取token");
                    mHttpMethod4C.resetBleToken(context, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objects) {
                            // The response holds the error code at index 0, the BleKeyInfo at
                            // index 1 and, optionally, the BleKeyBufInfo at index 2.
                            int errorCode = (int) objects[0];
                            if (errorCode == 0) {
                                BleKeyInfo blekey = (BleKeyInfo) objects[1];
                                mBleKey = blekey;
                                mBleKeyUsed = blekey.getUsed();
                                mDeviceInfoManger.addBleKey(blekey);

                                MyLogger.ddLog(TAG).e("openLock4CNewProtocol ble token is:" + blekey.getToken());
                                if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                                    if (objects.length > 2) {
                                        mBleKeyBufInfo = (BleKeyBufInfo) objects[2];
                                    }
                                    // mBleKeyUsed == 1 sends the next command directly. Any other
                                    // value sends the key to the lock first.
                                    if(mBleKeyUsed == 1){
                                        sendLockInfoCommand(mCurGatt, 39);
                                    }else{
                                        sendBleKeyCommandNewProtocol(mCurGatt,mBleKeyBufInfo,mCurUuid);
                                    }
                                }else {
                                    if (mBleKeyUsed == 1) {
                                        // rssi is passed as -255 and unlockType as 1 on every open
                                        // path.
                                        sendUnlockCommand(mCurGatt, mBleKey, -255, 1);
                                    } else {
                                        sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                                    }
                                }

                            } else if (errorCode == 5020) {
                                 mGeneralCallback.onError(errorCode, "openLock4CNewProtocol 绑定信息不存在");
                           }
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            mGeneralCallback.onError(errorCode, error);
                        }

                        @Override
                        public void onWrong(String error) {

                        }
                    });

                }else {
                    mBleKey = bleKey;
                    mBleKeyUsed = bleKey.getUsed();
                    MyLogger.ddLog(TAG).e("openLock4CNewProtocol 本地有蓝牙钥匙 mBleKeyUsed:"+mBleKeyUsed+", mUseProtocolType:"+mUseProtocolType);
                    if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                        if(mBleKeyUsed == 1){
                            // With protocol 1 or 2 and a key already marked used, the lock info
                            // command (39) is sent instead of the key.
                            sendLockInfoCommand(mCurGatt, 39);
                        }else{
                            //重新拉取token后发送蓝牙钥匙
                            mHttpMethod4C.resetBleToken(context, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    int errorCode = (int) objects[0];
                                    if (errorCode == 0) {
                                        BleKeyInfo blekey = (BleKeyInfo) objects[1];
                                        mBleKey = blekey;
                                        mBleKeyUsed = blekey.getUsed();
                                        mDeviceInfoManger.addBleKey(blekey);
                                        // The key buffer is sent only when the response carries a
                                        // third element. Otherwise nothing is written to the lock.
                                        if (objects.length > 2) {
                                            mBleKeyBufInfo = (BleKeyBufInfo) objects[2];
                                            sendBleKeyCommandNewProtocol(mCurGatt, mBleKeyBufInfo, mCurUuid);
                                        }
                                    } else if (errorCode == 5020) {
                                        mGeneralCallback.onError(errorCode, "openLock4CNewProtocol 绑定信息不存在");
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String error) {
                                    mGeneralCallback.onError(errorCode, error);
                                }

                                @Override
                                public void onWrong(String error) {

                                }
                            });
                        }
                    }else {
                        if (mBleKeyUsed == 1) {
                            sendUnlockCommand(mCurGatt, mBleKey, -255, 1);
                        } else {
                            sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey);
                        }
                    }
                }
            }else {
                // For any lockType other than 0, getBleToken is used instead of resetBleToken. The
                // fetched key is forced to used = 1 and stored, so the unlock goes out without
                // sending the key first.
                if (bleKey == null || bleKey.getToken() == null) {
                    MyLogger.ddLog(TAG).e("老锁拉取token");
                    mHttpMethod4C.getBleToken(context, mCurUuid, getCryptSecret(),new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objects) {
                            int code = (int) objects[0];
                            if (code == 0) {
                                mBleKey = (BleKeyInfo) objects[1];
                                MyLogger.ddLog(TAG).e("ble token is:" + mBleKey.getToken());
                                mBleKey.setUsed(1);
                                mBleKeyUsed = 1;
                                mDeviceInfoManger.addBleKey(mBleKey);
                                sendUnlockCommand(mCurGatt, mBleKey, -255, 1);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String error) {

                        }

                        @Override
                        public void onWrong(String error) {

                        }
                    });
                }else {
                    MyLogger.ddLog(TAG).e("老锁本地有蓝牙钥匙");
                    mBleKey = bleKey;
                    // For this lock type the transkey comes from the stored key, and used is
                    // forced to 1 whatever the key holds.
                    mCurTranskey = mBleKey.getTransKey();
                    mBleKeyUsed = 1;
                    sendUnlockCommand(mCurGatt, mBleKey, -255, 1);
                }

            }


        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void addFp(final Context context, final String uuid, final String phone,
                      final YDBleCallback.OperateFpCallback actionListener) {
        MyLogger.ddLog(TAG).e("--addFp---");
        mContext = context;
        mCurUuid = uuid;
        mOperateFpCallback = actionListener;
        mPhoneNum = phone;
        setActionMode(15);
        // The fingerprint list is requested from the server before the connection check, so it is
        // fetched on both the connected and the unconnected path.
        getFpListFromServer4C(mCurUuid);

        mIsFirstDisconnect = true;
        //如果连上设备 直接添加
        boolean isConnectBlueTooth = false;
        if (getmBleConnectState() == BluetoothGatt.STATE_CONNECTED) {
            //判断是否是连接设备
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {
            // When already connected, only progress 6002 is reported here and no command is
            // written.
            if (mCurGatt != null) {
                if (mOperateFpCallback != null) {
                    mOperateFpCallback.onProgress(6002, "添加指纹-----连接设备成功");
                }
            } else {
                resetConnectBluetoothDevice();
            }

        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void deleteFp(final Context context, final String uuid, final String phone, final int fpId,
                         final YDBleCallback.OperateFpCallback actionListener) {
        mContext = context;
        mCurUuid = uuid;
        mOperateFpCallback = actionListener;
        mPhoneNum = phone;
        mDeleteFpId = fpId;
        setActionMode(16);
        getFpListFromServer4C(mCurUuid);      //请求指纹信息

        mIsFirstDisconnect = true;
        boolean isConnectBlueTooth = false;
        if (getmBleConnectState() == BluetoothGatt.STATE_CONNECTED) {
            //判断是否是连接设备
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {
            if (mCurGatt != null) {

                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // mCurUuid.substring(10) throws StringIndexOutOfBoundsException when the uuid
                    // is shorter than 10 characters, so this path needs a uuid of at least that
                    // length. The stored flag defaults to 2 when absent, which counts as not used.
                    int isUsed = (int) SPUtil.getInstance(mContext).get("ble_used"+mCurUuid.substring(10),2);
                    // Only a stored flag of 1 lets the delete go out at once. Any other value
                    // sends the token first through sendBleTokenNewProtocol(true).
                    if(isUsed == 1) {
                        sendDeleteFingerPrintCommand(mCurGatt, mDeleteFpId, mCurTranskey);
                    }else {
                        sendBleTokenNewProtocol(true);
                    }
                }else {
                    sendDeleteFingerPrintCommand(mCurGatt, mDeleteFpId, mCurTranskey);
                }
            }else {
                resetConnectBluetoothDevice();
            }

        } else {
            getCurrentConnectLockInfo(uuid);
        }

    }


    public void saveFpAndSync2Server(FingerPrint fingerPrint, long lastTime) {
        // Runs only while adding a fingerprint (mode 15). The list sync waits 1000 ms after the
        // fingerprint is stored locally.
        if (mActionMode == 15) {
            mDeviceInfoManger.addFingerPrint(mCurUuid, fingerPrint);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendSyncFingerPrintList(mCurGatt, mCurUuid, mCurTranskey);
                }
            }, 1000);
        }
    }


     public void updateBleUsedState(final String uuid){
        mHttpMethod.updateBleUsedState(mContext,uuid, new HttpInterface.GeneralCallbackInBle(){

               @Override
               public void onSuccess(Object... objects) {
                   int errorCode = (int) objects[0];
                   MyLogger.ddLog(TAG).e("updateBleUsedState errorCode:"+errorCode+"mUseProtocolType:"+mUseProtocolType);
                   // On success the flow continues with lock info (39) for protocols 1 and 2, or
                   // with an unlock using the locally stored key for the old protocol.
                   if (errorCode == 0) {
                       // 发送数据
                       if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                           sendLockInfoCommand(mCurGatt, 39);
                       }else {
                           BleKeyInfo bleKey = mDeviceInfoManger.getBleKey(uuid);
                           sendUnlockCommand(mCurGatt, bleKey, -255, 1);
                       }

                   }else if (errorCode == 1003) {
                       mGeneralCallback.onError(1003,"连接服务器失败");
                   }

               }

               @Override
               public void onError(int errorCode, String error) {
                   MyLogger.ddLog(TAG).e("updateBleUsedState onError code:"+errorCode+", erro:"+error);
                   // Every error from this request is reported to the caller as 1002, whatever
                   // code arrived. The received code is only logged.
                   mGeneralCallback.onError(1002,"连接服务器失败");
               }

               @Override
               public void onWrong(String error) {
                   MyLogger.ddLog(TAG).e("updateBleUsedState onError erro:"+error);
               }
           });
     }


    /**
     * 添加密码
     */
    public void addPwd(final Context context, final String uuid, final String phone,
                       final YDBleCallback.OperatePwdCallback actionListener) {
        MyLogger.ddLog(TAG).i("--------------添加密码连接开始---------------");
        // Clears the password list left from an earlier operation before the server list for this
        // lock is requested.
        mLockPasswords.clear();
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        mPhoneNum = phone;
        setActionMode(4);
        getPwdListFromServer4C(context,mCurUuid);

        mIsFirstDisconnect = true;
        boolean isConnectBlueTooth = false;
        if (getmBleConnectState() == BluetoothGatt.STATE_CONNECTED) {
            //判断是否是连接设备
            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {
            if (mCurGatt != null) {
                if (mOperatePwdCallback != null) {
                    mOperatePwdCallback.onProgress(6002, "设备已连接");
                }
            } else {
                resetConnectBluetoothDevice();
            }

        } else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void deletePwd(final Context context, final String uuid, final String phone, final int pwdId,
                          final YDBleCallback.OperatePwdCallback actionListener) {
        mLockPasswords.clear();
        mContext = context;
        mCurUuid = uuid;
        mOperatePwdCallback = actionListener;
        mPhoneNum = phone;
        mDeletePwdId = pwdId;
        setActionMode(5);
        getPwdListFromServer4C(context,mCurUuid);      //请求密码信息


        mIsFirstDisconnect = true;
        boolean isConnectBlueTooth = false;
        if (getmBleConnectState() == BluetoothGatt.STATE_CONNECTED) {
            //判断是否是连接设备

            if (mBluetoothDevice != null && TextUtils.equals(mCurrentLockMac, mBluetoothDevice.getAddress())) {
                isConnectBlueTooth = true;

            }
        }
        if (isConnectBlueTooth) {

            if (mCurGatt != null) {
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // Same rule as deleteFp: the uuid needs at least 10 characters for substring,
                    // and a missing flag reads as 2, so the token is sent before the delete.
                    int isUsed = (int) SPUtil.getInstance(mContext).get("ble_used"+mCurUuid.substring(10),2);
                    if(isUsed == 1) {
                        sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                    }else {
                        sendBleTokenNewProtocol(true);
                    }
                }else {
                    sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                }

            }else {
                resetConnectBluetoothDevice();
            }


        } else {
            getCurrentConnectLockInfo(uuid);
        }


    }


    /**
     * 发送开锁控制命令
     */
    private void sendUnlockCommand(BluetoothGatt gatt, BleKeyInfo bleKey, int rssi, int unlockType) {
        MyLogger.ddLog(TAG).e("sendUnlockCommand blekey:" + bleKey.getToken());
        mData = BleStack.constructUnlock(bleKey, rssi, unlockType); //转为字节流
        if (mData == null) {
            return;
        }
        // Any missing piece (frame, service or characteristic) ends the send silently, with no
        // callback to the caller.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null) {         //设备没有相关蓝牙服务
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {                  //特征值未获取
            return;
        }

        // Writes without response. mOffset is reset to 0 so sendData starts from the first byte of
        // the new mData.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE); //write command
        mOffset = 0;
        sendData(gatt);

    }



    //按协议类型构造并发送开锁命令
    private void sendUnlockCommandNewProtocol(BluetoothGatt gatt, BleKeyInfo bleKey, int rssi, int unlockType, byte[] challenge_random) {
        MyLogger.ddLog(TAG).e("sendUnlockCommandNewProtocol blekey:" + bleKey.getToken()+", mCurrentLockSn："+mCurrentLockSn);
        // Protocol 1 builds the frame from the challenge and server time. Protocol 2 also puts
        // mCurrentLockSn into the frame.
        if(mUseProtocolType == 1){
            mData = BleStack.constructUnlockNewProtocol(bleKey, rssi, unlockType,challenge_random,mServerTime); //转为字节流
        }else if(mUseProtocolType == 2){
            mData = BleStack.constructUnlockIDSquare(bleKey, rssi, unlockType,challenge_random,mCurrentLockSn,mServerTime); //转为字节流
        }


        if (mData == null) {
            return;
        }

        if (gatt != null) {
            mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {         //设备没有相关蓝牙服务
            return;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {                  //特征值未获取
            return;
        }

        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE); //write command
        // Starts sending from the first byte of the newly built frame.
        mOffset = 0;
        sendData(gatt);

    }


 }
