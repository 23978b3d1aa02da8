package com.norbetro.ydblesdk.manager;

import android.content.Context;
import android.text.TextUtils;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.security.AESUtil;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

/*
 * BLE command handling that follows a key or lock operation: reacting to add-key results,
 * sending the follow-up command to the lock for the current action mode, and
 * decoding lock status notifications.
 */
public class YDBleManager {
    private String TAG = "YDBleManager";

    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    private static DeviceInfoManager mDeviceInfoManger;

    private BleKeyInfo mBleKey;
    private int mDeleteIntelligentKyeId;
    private String mIntelligentKeyLockBuf;
    private boolean mIsSendLockBufkeyToLock;
    private LockPasswordInfo mNeedAddPwd;
    private boolean mNormalDisconnected;
    private int mSetLockThemeId;
    private int mSyncDstOffset;
    private long mSyncTime;
    private int mSyncTimezone;
    private int mVoiceSize;

    private Context mContext = null;
    private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback = null;

    private YDBleCallback.GeneralCallback mLockStatusCallback = null;

    private YDBleCallback.GeneralCallback mDoorStatusCallback = null;

    private String mCurUuid = "";

    private int mActionMode = 0;

    private int mBleKeyUsed = 2;
    private int mLockStatusSetType = -1;
    private int mLockThemeSyncType = -1;
    private int mUseProtocolType = 0;
    private int mL2HeaderVersion = 4;


    private void addBlekeyResultHandle(int error_code, final int cmdid) {
        if (error_code == 0x3e8 || error_code == 0x44d) { //直接更新蓝牙钥匙的使用状态
            MyLogger.ddLog(TAG).e("添加完蓝牙钥匙后，更新钥匙状态");
            if (mIsSendLockBufkeyToLock == true && mActionMode == 21) {
                if (mAddIntelligentKeyCallback != null) {
                    mAddIntelligentKeyCallback.onProgress(6033, "添加sKey全部完成");
                }
                addIntelligentKeyRegisterFinish();
                mIsSendLockBufkeyToLock = false;
            } else {
                mHttpMethod4C.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... arg0) {
                        if (mBleKey != null) {  //在添加蓝牙的时候可能为null
                            BleKeyInfo ble_key = mDeviceInfoManger.getBleKey(mCurUuid);
                            if (ble_key == null) {
                                mBleKey.setUsed(1); //更新已使用
                                mDeviceInfoManger.addBleKey(mBleKey);
                            } else {
                                ble_key.setUsed(1);
                                mDeviceInfoManger.addBleKey(ble_key);
                            }
                        }
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                    }

                    @Override
                    public void onWrong(String arg0) {
                    }
                });

                mBleKeyUsed = 1;

                MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion + ", mUseProtocolType: " + mUseProtocolType);

                if (mUseProtocolType == 1 ||
                        mUseProtocolType == 2 || mL2HeaderVersion == 0x07) {
                    mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                    MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommand mBleKey.getUsed(): " + mBleKey.getUsed());
                    mBleKey.setUsed(1);
                    mDeviceInfoManger.addBleKey(mBleKey);

                }
                sendRemoteRspCommand(cmdid, 0, 1);

                mHandler.sendEmptyMessageDelayed(118, 600);

            }
        }

    }


    //添加完蓝牙钥匙后，按当前操作模式给锁端发送后续指令
    private void addBleKeyFinishSendFollowCommandToLock() {

        MyLogger.ddLog(TAG).e("下发完蓝牙钥匙开始处理  mUseProtocolType: " + mUseProtocolType + ", mActionMode：" + mActionMode);
        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
            if (mActionMode == 18) {
                sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
            } else if (mActionMode == 15) {
                sendAddFingerPrintCommand();
            } else if (mActionMode == 4) {
                sendAddPwdCommand(mNeedAddPwd);
            } else if (mActionMode == 6) {
                setLockHistoryCharacteristicNotification();

            } else if (mActionMode == 5) {
                sendDeletePwdCommand();
            } else if (mActionMode == 3) {
                sendGetPwdListCommand();
            } else if (mActionMode == 38) {
                sendUpdateKeyCommand();
            } else if (mActionMode == 16) {
                sendDeleteFingerPrintCommand();
            } else if (mActionMode == 21) {
                mIsSendLockBufkeyToLock = true;
                sendLockBufToLockCommand(mIntelligentKeyLockBuf);
            } else if (mActionMode == 30) {

                mIsSendLockBufkeyToLock = true;
                mNormalDisconnected = false;
                sendLockBufToLockCommand(mIntelligentKeyLockBuf);
            } else if (mActionMode == 22) {

                sendDeleteIntelligentKeyCommand(mDeleteIntelligentKyeId);
            } else if (mActionMode == 28) {
                sendSyncLockThemeCommand(mLockThemeSyncType, mSetLockThemeId);
            } else if (mActionMode == 37) {
                sendLockInfoCommand(39);
            } else if (mActionMode == 36) {
                sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
            } else if (mActionMode == 9) {
                sendUtcTimeCommand(mSyncTime, mSyncTimezone, mSyncDstOffset);
            } else if (mActionMode == 11) {
                sendBatteryCommand();
            } else if (mActionMode == 42) {
                sendLockInfoCommandNewProtocol(mCurUuid, 6, null);
            } else if (mActionMode == 14) {
                sendSyncFingerPrintList();
            }

        }
    }


    //同步门锁状态上传到服务器
    private void syncLockStatusToServer(byte[] data, String uuid) {
        byte[] decrypt_data = null;
        try {
            String pwd = mCurUuid.substring(16);
            decrypt_data = AESUtil.decryptEbc(pwd, data);

            MyLogger.ddLog(TAG).e("decryptData: " + DingTextUtils.convertToHexString(decrypt_data));
            if (StackL2.statusSignCheck(decrypt_data)) {
                int hardLock = 0;
                int door = 0;

                if (TextUtils.equals(uuid, "00002220-0000-6b63-6f6c-2e6b636f6f6c")) {
                    hardLock = decrypt_data[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("hardLock: " + hardLock);

                    if (mLockStatusCallback != null) {
                        mLockStatusCallback.onSuccess(hardLock);
                    }
                    if (hardLock == 255) {
                        return;
                    }
                } else if (TextUtils.equals(uuid, "00002222-0000-6b63-6f6c-2e6b636f6f6c")) {
                    door = decrypt_data[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("door: " + door);

                    if (mDoorStatusCallback != null) {
                        mDoorStatusCallback.onSuccess(door);
                    }

                    if (door == 255) {
                        return;
                    }
                }


                long time = StackL2.parseStatusTime(decrypt_data);

                HttpMethod4C.syncLockDoorStatus(mContext, mCurUuid, hardLock, door, time, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... arg0) {
                    }

                    @Override
                    public void onError(int arg0, String arg1) {

                    }

                    @Override
                    public void onWrong(String arg0) {

                    }
                });
            } else {
                if (TextUtils.equals(uuid, "00002220-0000-6b63-6f6c-2e6b636f6f6c")) {
                    if (mLockStatusCallback != null) {
                        mLockStatusCallback.onSuccess(0);
                    }
                } else if (TextUtils.equals(uuid, "00002222-0000-6b63-6f6c-2e6b636f6f6c")) {
                    if (mDoorStatusCallback != null) {
                        mDoorStatusCallback.onSuccess(0);
                    }
                }

            }

        } catch (Exception e) {
            MyLogger.ddLog(TAG).e("e: " + e);
        }


    }

}
