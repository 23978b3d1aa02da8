package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.Constants;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.IntelligentKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.valtetro.ydservice.model.ble.UuidAndSecretInfo;
import com.norbetro.ydbleapi.R;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.ota.OtaErrorEvent;
import com.norbetro.ydbleapi.ota.OtaPrepareEvent;
import com.norbetro.ydbleapi.ota.OtaProgressEvent;
import com.norbetro.ydbleapi.stack.BleCmdBatteryRet;
import com.norbetro.ydbleapi.stack.BleCmdEncryptRet;
import com.norbetro.ydbleapi.stack.BleCmdIntelligentKeyInfoRet;
import com.norbetro.ydbleapi.stack.BleCmdPostBindStepRet;
import com.norbetro.ydbleapi.stack.BleCmdPostDeviceRet;
import com.norbetro.ydbleapi.stack.BleCmdPostSnRet;
import com.norbetro.ydbleapi.stack.BleCmdRequestConfigRet;
import com.norbetro.ydbleapi.stack.BleCmdSendUuidRet;
import com.norbetro.ydbleapi.stack.BleCmdSignErrorRet;
import com.norbetro.ydbleapi.stack.BleCmdUnlockRet;
import com.norbetro.ydbleapi.stack.BleCmdUuidRet;
import com.norbetro.ydbleapi.stack.BleCommand;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.stack.StackL2;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.FileUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    /**
     * Compared with the first history frame's record count to decide whether another batch must be
     * requested.
     */
    public static int MAX_PACKET_ITEM_NUM = 40;
    private static DeviceInfoManager mDeviceInfoManger;
    /**
     * -1 means no history frame has been counted yet. Being static, it is shared across instances.
     */
    private static int mHistoryNum = -1;
    private static int mPwdId;
    private static HttpMethod mHttpMethod = new HttpMethod();
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    /**
     * Set before binding; cleared after the first direction report so that later device data takes
     * the normal path.
     */
    private boolean isF4FirstStep;
    private int mAddFPId;
    private int mAppFileOffset;
    //当前需要绑定的锁信息
    private LockerInfo mBindLockerInfo;
    private BleKeyInfo mBleKey;
    private String mCurrentLockMac;
    private String mCurrentLockSn;
    private String mCurtransSecretKey;
    private int mDeleteFpId;
    private int mDeleteIntelligentKyeId;
    private int mDeletePwdId;
    private String mIntelligentKeyChallengeCode;
    private IntelligentKeyInfo mIntelligentKeyInfo;
    private boolean mIsAddFPNewProcess;
    private boolean mIsFirstDisconnect;
    private boolean mIsSendLockBufkeyToLock;
    private boolean mIsSupportLockBleOTA;
    private LockPasswordInfo mNeedAddPwd;
    private int mNfcId;
    private int mOtaAppCount;
    private byte[] mOtaAppFileByte;
    private int mOtaType;
    private int mPackageLength;
    private String mPhoneNum;
    private long mServerTime;
    private int mSetLockThemeId;
    private String mUserId;
    private int mVoiceSize;
    private int mWarnNum;
    private int mWarnTime;
    private int mWarnType;
    private ArrayList<NfcCardInfo> nfcCardList;
    private int nfcCountNum;
    private String TAG = "YDBleManager";
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;
    //绑定锁回调
    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    //获取和操作密码的回调
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    //获取和操作历史记录的回调
    private YDBleCallback.HistoryCallback mHistoryCallback = null;
    //获取电量的回调
    private YDBleCallback.GeneralCallback mBatteryCallback = null;
    //指纹操作的回调
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.OperateNfcCallback mOperateNfcCallback = null;
    //操作锁属性的回调
    private YDBleCallback.VoiceSizeCallback mVoiceSizeCallback = null;
    private YDBleCallback.LookWarnNumCallback mLookWarnNumCallback = null;
    //获取锁属性的回调
    private YDBleCallback.GeneralCallback mGetLockInfoCallback = null;
    private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback = null;
    private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback = null;
    public YDBleCallback.GeneralCallback mGetLockVersionInfoCallback = null;
    public YDBleCallback.GeneralCallback mSyncTimeCallback = null;
    public YDBleCallback.GeneralCallback mSyncLockThemesCallback = null;
    private YDBleCallback.LookWarnTimeCallback mLookWarnTimeCallback = null;
    private int mUserType = 0;
    private int mActionMode = 0;
    private List<Integer> mPwdIdList = new ArrayList<>();
    private List<Integer> fingerPrintIdList = new ArrayList<>();
    private List<Integer> mThemeIdList = new ArrayList<>();
    /**
     * Collects merged NFC cards across frames until the announced count is reached, and is cleared
     * after each upload attempt.
     */
    ArrayList<NfcCardInfo> nfcCardInfoList = new ArrayList<>();
    private String mCurUuid = "";
    private String mLockerSn = "";
    private String mZigbeeInstallCode = "";
    private String mZigbeeAddress = "";
    private String mCurTranskey = "";
    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<>();
    private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();
    private long mHistoryLatestTime = 0L;
    private long mRspStamp = 0L;
    private boolean mIsGetPasswordFromServer = false;
    private int mLockStatusSetType = -1;
    private int mLockThemeSyncType = -1; //-1,第一次到蓝牙连接成功，0=获取主题；1=设置主题
    private String mBindAddress = "";
    private int mUseProtocolType = 0; //0:使用老协议 ， 1：使用新加密协议
    private int mIsHasSuper = 1;
    /**
     * Replaced by the header version of every incoming command.
     */
    private int mL2HeaderVersion = 4;
    private boolean isSetOpenDoorDirection = false;
    private boolean isHaveSuper = false;

    /**
     * Dispatches a decoded lock frame by command id. Most branches branch again on mActionMode,
     * which records the operation in progress, and continue that operation by sending the next
     * command or calling the matching callback.
     */
    private void handleCommand(BleCommand cmd) {
        MyLogger.ddLog(TAG).e("start handleCommand cmd.cmdid is: " + cmd.cmdid);
        MyLogger.ddLog(TAG).e("start handleCommand cmd.errorCode is: " + cmd.errorCode);
        if (cmd != null) {
            // The header version is refreshed from every incoming command before dispatch. Pending
            // callbacks read the field when they run, not the value current when they were
            // created.
            mL2HeaderVersion = cmd.getL2_header_version();
            MyLogger.ddLog(TAG).e("handleCommand mL2HeaderVersion: " + mL2HeaderVersion + ", cmd.target_address: " + BleCommand.target_address);
            // With header version 7 and target address 1, the frame is not processed here. Its
            // pass-through data is wrapped and forwarded, and the switch is skipped.
            if (mL2HeaderVersion == 7 && BleCommand.target_address == 1) {
                MyLogger.ddLog(TAG).e("cmd.getThrough_data(): " + BytesUtilsBE.bytes2HexString(cmd.getThrough_data()));
                passThroughDataPackage(BleStack.constructPassThroughIDSquare(cmd.getThrough_data()));
                return;
            }
            switch (cmd.cmdid) {

                // 绑定步骤
                case 160: {
                    BleCmdPostBindStepRet cmdPostBindStepRet = (BleCmdPostBindStepRet) cmd;
                    MyLogger.ddLog(TAG).d("step:" + cmdPostBindStepRet.lock_bind_step_num);
                    switch (cmdPostBindStepRet.lock_bind_step_num) {
                        case 1:
                            mBindMethodCallback.onProgress(6015, "2");
                            break;
                        case 2:
                            mBindMethodCallback.onProgress(6015, "3");
                            // The device address is recorded at bind step 2, and only while a GATT
                            // connection exists.
                            if (mCurGatt != null) {
                                mBindAddress = mCurGatt.getDevice().getAddress();
                            }
                            break;
                    }
                }
                break;
                // 锁的sn
                case 144: {
                    BleCmdPostSnRet cmdPostSnRet = (BleCmdPostSnRet) cmd;
                    MyLogger.ddLog(TAG).e("sn:" + cmdPostSnRet.device_sn);
                    // Install code and address are stored only together with a non-null serial
                    // number.
                    if (cmdPostSnRet.device_sn != null) {
                        mLockerSn = cmdPostSnRet.device_sn;
                        mZigbeeInstallCode = cmdPostSnRet.install_code;
                        mZigbeeAddress = cmdPostSnRet.zigbee_addr;
                        getBindDeviceChannel(mLockerSn);
                    }
                }
                break;
                // 签名错误
                case 161: {
                    BleCmdSignErrorRet cmdSignErrorRet = (BleCmdSignErrorRet) cmd;
                    // Error 50 clears the new-protocol key state, or fetches a new trans key under
                    // the old protocol. It also fails a pending unlock in mode 1.
                    if (cmdSignErrorRet.errorCode == 50) {
                        if (mOperateFpCallback != null) {
                            mOperateFpCallback.onError(6023, "签名错误");
                        }
                        if (mOperatePwdCallback != null) {
                            mOperatePwdCallback.onError(6023, "签名错误");
                        }
                        MyLogger.ddLog(TAG).e("签名错误");
                        OtaErrorEvent errorEvent = new OtaErrorEvent("请先进行一次手机开锁后重试", -1);
                        EventBus.getDefault().post(errorEvent);
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            // Writes 2 and false: the values that mark the stored key as not
                            // accepted by the lock.
                            SPUtil.getInstance(mContext).put("ble_used" + mCurUuid.substring(10), 2);
                            SPUtil.getInstance(mContext).put("update_used" + mCurUuid.substring(10), false);
                        } else {
                            fetchTransKey(mBleKey, mCurUuid);
                        }

                        if (mActionMode == 1) {
                            if (mGeneralCallback != null) {
                                mGeneralCallback.onError(6023, "签名错误");
                            }
                        }
                    } else if (cmdSignErrorRet.errorCode == 2) {
                        MyLogger.ddLog(TAG).e("锁时间错误");
                    } else if (cmdSignErrorRet.errorCode == 6) {
                        MyLogger.ddLog(TAG).e("锁已经被重置");
                        mHttpMethod4C.updateLockResetState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                if (mGeneralCallback != null) {
                                    mGeneralCallback.onSuccess(6, "门锁已被重置");
                                }
                            }

                            @Override
                            public void onWrong(String message) {
                            }

                            @Override
                            public void onError(int code, String error) {
                                mGeneralCallback.onError(code, error);
                            }
                        });

                    } else if (cmdSignErrorRet.errorCode == 52) {
                        MyLogger.ddLog(TAG).e("权限错误");
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            SPUtil.getInstance(mContext).put("ble_used" + mCurUuid.substring(10), 2);
                            SPUtil.getInstance(mContext).put("update_used" + mCurUuid.substring(10), false);
                        }
                    } else if (cmdSignErrorRet.errorCode == 53) {
                        MyLogger.ddLog(TAG).e("ID2解密错误");
                        // Unlike codes 50 and 52, this resets the stored key state whatever the
                        // protocol type.
                        SPUtil.getInstance(mContext).put("ble_used" + mCurUuid.substring(10), 2);
                        SPUtil.getInstance(mContext).put("update_used" + mCurUuid.substring(10), false);
                    }
                }
                break;

                // 锁上报的设备数据
                case 139: {
                    // In mode 20 the sub-commands chain: 45 stores the key info and asks for 44,
                    // 44 stores the challenge as hex and registers, and 46 only reports success.
                    // Each of them returns before the device-data handling below. Other
                    // sub-commands fall through to it.
                    if (mActionMode == 20) {
                        BleCmdIntelligentKeyInfoRet intelligentKeyInfoRet = (BleCmdIntelligentKeyInfoRet) cmd;
                        if (intelligentKeyInfoRet != null) {
                            int ble_cmd_id = intelligentKeyInfoRet.ble_cmd;
                            int errorCode = intelligentKeyInfoRet.errorCode;
                            if (ble_cmd_id == 45) {
                                mIntelligentKeyInfo = new IntelligentKeyInfo();
                                mIntelligentKeyInfo.setSn(intelligentKeyInfoRet.device_sn);
                                mIntelligentKeyInfo.setMac(intelligentKeyInfoRet.device_mac);
                                mIntelligentKeyInfo.setModel(intelligentKeyInfoRet.device_model);
                                mIntelligentKeyInfo.setApp_version(intelligentKeyInfoRet.app_version);
                                mIntelligentKeyInfo.setHardware_version(intelligentKeyInfoRet.hardware_version);
                                mIntelligentKeyInfo.setBle_version(intelligentKeyInfoRet.ble_version);
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY mIntelligentKeyInfo:" + mIntelligentKeyInfo.toString());
                                sendLockInfoCommand(mCurGatt, 44);
                                return;
                            }
                            if (ble_cmd_id == 44) {
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY challenge code:" + intelligentKeyInfoRet.challengeCode);
                                mIntelligentKeyChallengeCode = BytesUtilsBE.bytes2HexString(intelligentKeyInfoRet.challengeCode);
                                registerIntelligentKey();
                                return;
                            }
                            if (ble_cmd_id == 46) {
                                if (errorCode == 0) {
                                    mAddIntelligentKeyCallback.onProgress(6032, "向sKey发送key_buf成功");
                                    MyLogger.ddLog(TAG).e("-------向智能钥匙发送key_buf成功-----");
                                }
                                return;
                            }
                        }
                    }
                    BleCmdPostDeviceRet bleCmdRet2 = (BleCmdPostDeviceRet) cmd;
                    // The direction report is handled only once per bind, while isF4FirstStep is
                    // set. isHaveSuper is kept for the direction-set response. Example progress
                    // text: direction 2 with a super admin gives "2#true".
                    if (bleCmdRet2.openDoorDirection != 0 && mBindMethodCallback != null && isF4FirstStep) {
                        isF4FirstStep = false;
                        isHaveSuper = bleCmdRet2.has_super == 1;
                        MyLogger.ddLog(TAG).e("F4------1---检测到 F4-----");
                        mBindMethodCallback.onProgress(6039, bleCmdRet2.openDoorDirection + "#" + (bleCmdRet2.has_super == 1));
                    } else {
                        MyLogger.ddLog(TAG).e("enter L2_CMD_POST_DEVICE_DATA branch");
                        if (bleCmdRet2.has_super != 0) {
                            MyLogger.ddLog(TAG).d("has_super:" + bleCmdRet2.has_super);
                            if (bleCmdRet2.has_super == 1) {
                                mBindMethodCallback.onProgress(6011, "true");
                            } else if (bleCmdRet2.has_super == 2) {
                                if (mActionMode == 7) {
                                    sendRequestConfigCommand(mCurGatt);
                                    mBindMethodCallback.onProgress(6013, "true");
                                } else if (mActionMode == 8) {
                                    //返回锁类型
                                    mBindMethodCallback.onProgress(6013, "true");
                                    //获取锁的sn
                                    sendRequestSnCommand(mCurGatt);
                                }
                            }
                        }
                    }

                    if (mActionMode == 13) {
                        MyLogger.ddLog(TAG).d("bleCmdRet2.errorCode:" + bleCmdRet2.errorCode);
                    } else if (mActionMode == 19) {
                        MyLogger.ddLog(TAG).e("YD_BLE_MODE_GET_LOCK_INFO settingsData:" + bleCmdRet2.settingsData);
                        LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo(bleCmdRet2.settingsData, mL2HeaderVersion);
                        if (mGetLockInfoCallback != null && lockStatusInfo != null) {
                            MyLogger.ddLog(TAG).d("lockStatusInfo: " + lockStatusInfo.toString());
                            mGetLockInfoCallback.onSuccess(lockStatusInfo.getVoice_size(),
                                    lockStatusInfo.getLocked_status(), lockStatusInfo);
                        }
                    } else if (mActionMode == 1) {
                        MyLogger.ddLog(TAG).e("YD_BLE_MODE_UNLOCK challenge random:" + bleCmdRet2.challengeRandom);
                        if ((mUseProtocolType == 1 || mUseProtocolType == 2) && bleCmdRet2.challengeRandom != null) {
                            sendUnlockCommandNewProtocol(mCurGatt, mBleKey, -255, 1, bleCmdRet2.challengeRandom);
                        }
                    } else if (mActionMode == 2) {
                        MyLogger.ddLog(TAG).e("YD_BLE_MODE_CONFIG challenge random:" + bleCmdRet2.challengeRandom);
                        if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                            sendUnlockCommandNewProtocol(mCurGatt, mBleKey, -255, 1, bleCmdRet2.challengeRandom);
                        }
                    } else if (bleCmdRet2.errorCode != -1) {
                        if (bleCmdRet2.errorCode == 0) {
                            mBindMethodCallback.onProgress(6013, "true");
                            MyLogger.ddLog(TAG).e("验证管理员密码验证通过 mActionMode:" + mActionMode);
                            if (mActionMode == 7) {
                                sendRequestConfigCommand(mCurGatt);
                            } else if (mActionMode == 8) {
                                sendRequestSnCommand(mCurGatt);
                            }
                        } else {
                            MyLogger.ddLog(TAG).d("paswordLocalInputCnt:" + bleCmdRet2.paswordLocalInputCnt);
                            mBindMethodCallback.onProgress(6012, "" + bleCmdRet2.paswordLocalInputCnt);
                        }
                    }

                    long timeStamp = bleCmdRet2.timeStamp;
                    // An empty uuid gives an empty prefix. Any other uuid must be at least 10
                    // characters long, or substring(10) throws.
                    String counterPrefix = !mCurUuid.isEmpty() ? mCurUuid.substring(10) : "";

                    MyLogger.ddLog(TAG).e("接收到post_device_data 数据" + bleCmdRet2.toString());
                    HashMap bigMap = null;
                    if (mIsSupportLockBleOTA) {
                        MyLogger.ddLog(TAG).i("OTA流程相关的");
                        if (bleCmdRet2.encryptData != null) {
                            boolean otaResult;
                            try {
                                // Header version 7 needs the sign data and nonce, while other
                                // versions decrypt with the frame timestamp and the uuid.
                                if (mL2HeaderVersion == 7) {
                                    bigMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleCmdRet2.encryptData, bleCmdRet2.signData, BleCommand.nonce);
                                } else {
                                    bigMap = StackL2.decryptDataNewProtocol(bleCmdRet2.encryptData, mCurUuid, timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                                }
                                otaResult = true;
                            } catch (Exception e) {
                                // A failed decryption leaves bigMap null. The generic decryption
                                // step below then tries the same frame again, outside this try
                                // block.
                                bigMap = null;
                                otaResult = false;
                            }
                            if (otaResult && bigMap != null) {
                                if (mActionMode == 23) {
                                    MyLogger.ddLog(TAG).i("获取门锁版本信息");
                                    LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo(bigMap, mL2HeaderVersion);
                                    if (mGetLockVersionInfoCallback != null && lockStatusInfo != null) {
                                        mGetLockVersionInfoCallback.onSuccess(lockStatusInfo.getVoice_size(),
                                                lockStatusInfo.getLocked_status(), lockStatusInfo);
                                    }
                                }
                                int ble_cmd_id = -1;
                                // The command id comes from the decrypted map first, then from the
                                // plaintext map when the decrypted one has no tag 223.
                                if (bigMap.containsKey(223)) {
                                    byte[] cmidBytes = (byte[]) bigMap.get(223);
                                    ble_cmd_id = BytesUtilsBE.getShort(cmidBytes[0], cmidBytes[1]);
                                }
                                if (ble_cmd_id == -1 && bleCmdRet2.map.containsKey(223)) {
                                    byte[] cmidBytes = bleCmdRet2.map.get(223);
                                    ble_cmd_id = BytesUtilsBE.getShort(cmidBytes[0], cmidBytes[1]);
                                }
                                MyLogger.ddLog(TAG).i("ble_cmd_id :" + ble_cmd_id);
                                if (ble_cmd_id == 1310) {
                                    MyLogger.ddLog(TAG).i("门锁准备OTA Response");
                                    MyLogger.ddLog(TAG).i("response  --  mActionMode  Constants.YD_BLE_MODE_PREPARE_OTA ");
                                    if (bigMap.containsKey(58)) {
                                        byte[] otaTypeByte = (byte[]) bigMap.get(58);
                                        // The OTA type is one byte read as unsigned.
                                        mOtaType = otaTypeByte[0] & 0xff;
                                        OtaPrepareEvent readyEvent = new OtaPrepareEvent(bleCmdRet2.errorCode, mOtaType);
                                        EventBus.getDefault().post(readyEvent);
                                    }
                                } else if (ble_cmd_id == 1301) {
                                    MyLogger.ddLog(TAG).i("门锁开始OTA Response ");
                                    int errorCode = -1;
                                    int otaType = -1;
                                    if (bigMap.containsKey(131)) {
                                        byte[] errorCodeByte = (byte[]) bigMap.get(131);
                                        errorCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                    }
                                    if (bigMap.containsKey(58)) {
                                        byte[] otaTypeByte = (byte[]) bigMap.get(58);
                                        otaType = otaTypeByte[0] & 0xff;
                                        mOtaType = otaType;
                                    }
                                    // Types 6 and 13 continue on a different address. The link is
                                    // disconnected only when connected, but the GATT is closed
                                    // whenever one exists, before scanning.
                                    if (otaType == 6 || otaType == 13) {
                                        if (isConnect()) {
                                            mCurGatt.disconnect();
                                        }
                                        if (mCurGatt != null) {
                                            mCurGatt.close();
                                        }
                                        MyLogger.ddLog(TAG).i(" 扫描新蓝牙地址 进行ota ble");
                                        scanNewMacForOtaBle();
                                    } else if (otaType == 1 || otaType == 10) {
                                        if (bigMap.containsKey(56)) {
                                            mAppFileOffset = BytesUtilsBE.byteInt((byte[]) bigMap.get(56));
                                        }
                                        if (bigMap.containsKey(57)) {
                                            byte[] packageLengthByte = (byte[]) bigMap.get(57);
                                            mPackageLength = BytesUtilsBE.getShort(packageLengthByte[0], packageLengthByte[1]);
                                        }
                                        if (bigMap.containsKey(216)) {
                                            byte[] totalByte = (byte[]) bigMap.get(216);
                                            mOtaAppCount = BytesUtilsBE.getShort(totalByte[0], totalByte[1]);
                                        }
                                        MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errorCode);
                                        // Types 1 and 10 accept both 1000 and 1303 as a go-ahead.
                                        // Anything else, or a chunk outside the image, ends with
                                        // an error event.
                                        if ((errorCode != 1000 && errorCode != 1303) || !isOtaChunkInRange(mAppFileOffset, mPackageLength)) {
                                            OtaErrorEvent errorEvent = new OtaErrorEvent("响应开始升级主控 :" + errorCode, errorCode);
                                            EventBus.getDefault().post(errorEvent);
                                        } else {
                                            OtaProgressEvent progressEvent = new OtaProgressEvent(1, mAppFileOffset * 100 / mOtaAppFileByte.length, 1);
                                            EventBus.getDefault().post(progressEvent);
                                            byte[] bytes = new byte[mPackageLength];
                                            MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);
                                            // The range check above guarantees the copy stays
                                            // within the image.
                                            System.arraycopy(mOtaAppFileByte, mAppFileOffset, bytes, 0, mPackageLength);
                                            getInstance().transOTAData(bytes, mPackageLength, mAppFileOffset, mOtaAppCount);
                                            // This local advance is replaced by the offset in tag
                                            // 56 when the next response arrives.
                                            mAppFileOffset = mAppFileOffset + mPackageLength;
                                        }
                                    } else if (otaType == 7) {
                                        if (bigMap.containsKey(56)) {
                                            mAppFileOffset = BytesUtilsBE.byteInt((byte[]) bigMap.get(56));
                                        }
                                        if (bigMap.containsKey(57)) {
                                            byte[] packageLengthByte = (byte[]) bigMap.get(57);
                                            mPackageLength = BytesUtilsBE.getShort(packageLengthByte[0], packageLengthByte[1]);
                                        }
                                        if (bigMap.containsKey(216)) {
                                            byte[] totalByte = (byte[]) bigMap.get(216);
                                            mOtaAppCount = BytesUtilsBE.getShort(totalByte[0], totalByte[1]);
                                        }
                                        MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errorCode);
                                        // Type 7 accepts only 1000 as a go-ahead.
                                        if (errorCode == 1000 && isOtaChunkInRange(mAppFileOffset, mPackageLength)) {
                                            OtaProgressEvent progressEvent = new OtaProgressEvent(1, mAppFileOffset * 100 / mOtaAppFileByte.length, 1);
                                            EventBus.getDefault().post(progressEvent);
                                            byte[] bytes = new byte[mPackageLength];
                                            MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);
                                            System.arraycopy(mOtaAppFileByte, mAppFileOffset, bytes, 0, mPackageLength);
                                            getInstance().transOTAData(bytes, mPackageLength, mAppFileOffset, mOtaAppCount);
                                            mAppFileOffset = mAppFileOffset + mPackageLength;
                                        } else if (errorCode == 1306) {
                                            // 1306 reports completion at 100 percent without
                                            // sending any data.
                                            OtaProgressEvent progressEvent = new OtaProgressEvent(7, 100, 4);
                                            EventBus.getDefault().post(progressEvent);
                                        } else {
                                            OtaErrorEvent errorEvent = new OtaErrorEvent("响应开始升级主控 :" + errorCode, errorCode);
                                            EventBus.getDefault().post(errorEvent);
                                        }
                                    }
                                } else if (ble_cmd_id == 1303) {
                                    MyLogger.ddLog(TAG).i(" 门锁结束OTA Response ");
                                    int errCode = -1;
                                    if (bigMap.containsKey(131)) {
                                        byte[] errorCodeByte = (byte[]) bigMap.get(131);
                                        errCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                    }
                                    // For type 7 the end response counts as finished whatever its
                                    // error code. The other types need 1000.
                                    if (mOtaType == 7) {
                                        MyLogger.ddLog(TAG).i("门锁结束OTA  type=-fp- Response");
                                        OtaProgressEvent progressEvent = new OtaProgressEvent(7, 100, 2);
                                        EventBus.getDefault().post(progressEvent);
                                    } else if (errCode == 1000) {
                                        OtaProgressEvent progressEvent = new OtaProgressEvent(1, 100, 2);
                                        EventBus.getDefault().post(progressEvent);
                                    } else {
                                        OtaProgressEvent progressEvent = new OtaProgressEvent(1, -1, 3);
                                        EventBus.getDefault().post(progressEvent);
                                    }
                                } else if (ble_cmd_id == 1302) {
                                    MyLogger.ddLog(TAG).i("Trans data Response");
                                    int otaType = bigMap.containsKey(58) ? ((byte[]) bigMap.get(58))[0] & 0xff : -1;
                                    int errorCode = -1;
                                    if (bigMap.containsKey(131)) {
                                        byte[] errorCodeByte = (byte[]) bigMap.get(131);
                                        errorCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                    }
                                    if (bigMap.containsKey(56)) {
                                        mAppFileOffset = BytesUtilsBE.byteInt((byte[]) bigMap.get(56));
                                    }
                                    if (bigMap.containsKey(57)) {
                                        byte[] packageLengthByte = (byte[]) bigMap.get(57);
                                        mPackageLength = BytesUtilsBE.getShort(packageLengthByte[0], packageLengthByte[1]);
                                    }
                                    if (bigMap.containsKey(216)) {
                                        byte[] totalByte = (byte[]) bigMap.get(216);
                                        mOtaAppCount = BytesUtilsBE.getShort(totalByte[0], totalByte[1]);
                                    }
                                    MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errorCode);
                                    MyLogger.ddLog(TAG).e("mAppFileOffset===" + mAppFileOffset + "mPackageLength===" + mPackageLength + "mOtaAppCount==" + mOtaAppCount);
                                    // The range check passes length 0, so only the offset is
                                    // tested here. A negotiated package longer than the remaining
                                    // bytes is allowed because the branch below shortens the last
                                    // chunk instead of rejecting it.
                                    if ((errorCode == 1000 || errorCode == 1303) && mPackageLength >= 0 && isOtaChunkInRange(mAppFileOffset, 0)) {
                                        // Progress is a whole percent of the image already
                                        // acknowledged by the lock. Example: offset 2048 of an
                                        // 8192-byte image gives 25.
                                        int progress = mAppFileOffset * 100 / mOtaAppFileByte.length;
                                        OtaProgressEvent progressEvent = new OtaProgressEvent(1, progress, 1);
                                        progressEvent.setProgress(progress);
                                        EventBus.getDefault().post(progressEvent);
                                        // Example: a 1000-byte image, offset 960 and package
                                        // length 64 leave 40 bytes. That is fewer than 64, so the
                                        // final-packet branch runs and sends a 40-byte array.
                                        if ((mOtaAppFileByte.length - mAppFileOffset) >= mPackageLength) {
                                            byte[] dataout = new byte[mPackageLength];
                                            System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataout, 0, mPackageLength);
                                            MyLogger.ddLog(TAG).e(TAG + "_ota继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                                            getInstance().transOTAData(dataout, mPackageLength, mAppFileOffset, mOtaAppCount);
                                            mAppFileOffset = mAppFileOffset + mPackageLength;
                                        } else {
                                            // In the final-packet case the array holds only the
                                            // remaining bytes, but the length argument passed on
                                            // is still the negotiated package length. The offset
                                            // is then pinned to the image size, not advanced by a
                                            // full package.
                                            MyLogger.ddLog(TAG + "_ota").e("最后一个包");
                                            byte[] dataout = new byte[mOtaAppFileByte.length - mAppFileOffset];
                                            System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataout, 0, mOtaAppFileByte.length - mAppFileOffset);
                                            MyLogger.ddLog(TAG).e(TAG + "_ota继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                                            getInstance().transOTAData(dataout, mPackageLength, mAppFileOffset, mOtaAppCount);
                                            mAppFileOffset = mOtaAppFileByte.length;
                                        }
                                    } else {
                                        OtaErrorEvent errorEvent = new OtaErrorEvent("响应传输固件包:" + errorCode, errorCode);
                                        EventBus.getDefault().post(errorEvent);
                                    }
                                }
                            }
                        } else {
                            // 未加密的OTA响应直接从明文数据里取
                            int ble_cmd_id = -1;
                            if (bleCmdRet2.map.containsKey(223)) {
                                byte[] cmidBytes = bleCmdRet2.map.get(223);
                                ble_cmd_id = BytesUtilsBE.getShort(cmidBytes[0], cmidBytes[1]);
                            }
                            MyLogger.ddLog(TAG).i("ble_cmd_id :" + ble_cmd_id);
                            if (ble_cmd_id == 1302) {
                                MyLogger.ddLog(TAG).i("Trans data Response");
                                int otaType = bleCmdRet2.map.containsKey(58) ? bleCmdRet2.map.get(58)[0] & 0xff : -1;
                                int errorCode = -1;
                                if (bleCmdRet2.map.containsKey(131)) {
                                    byte[] errorCodeByte = bleCmdRet2.map.get(131);
                                    errorCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                }
                                if (bleCmdRet2.map.containsKey(56)) {
                                    mAppFileOffset = BytesUtilsBE.byteInt(bleCmdRet2.map.get(56));
                                }
                                if (bleCmdRet2.map.containsKey(57)) {
                                    byte[] packageLengthByte = bleCmdRet2.map.get(57);
                                    mPackageLength = BytesUtilsBE.getShort(packageLengthByte[0], packageLengthByte[1]);
                                }
                                if (bleCmdRet2.map.containsKey(216)) {
                                    byte[] totalByte = bleCmdRet2.map.get(216);
                                    mOtaAppCount = BytesUtilsBE.getShort(totalByte[0], totalByte[1]);
                                }
                                MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errorCode);
                                if ((errorCode == 1000 || errorCode == 1303) && mPackageLength >= 0 && isOtaChunkInRange(mAppFileOffset, 0)) {
                                    int progress = mAppFileOffset * 100 / mOtaAppFileByte.length;
                                    OtaProgressEvent progressEvent = new OtaProgressEvent(1, progress, 1);
                                    progressEvent.setProgress(progress);
                                    EventBus.getDefault().post(progressEvent);
                                    if ((mOtaAppFileByte.length - mAppFileOffset) >= mPackageLength) {
                                        byte[] dataout = new byte[mPackageLength];
                                        System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataout, 0, mPackageLength);
                                        MyLogger.ddLog(TAG).e(TAG + "_ota继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                                        getInstance().transOTAData(dataout, mPackageLength, mAppFileOffset, mOtaAppCount);
                                        mAppFileOffset = mAppFileOffset + mPackageLength;
                                    } else {
                                        MyLogger.ddLog(TAG + "_ota").e("最后一个包");
                                        byte[] dataout = new byte[mOtaAppFileByte.length - mAppFileOffset];
                                        System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataout, 0, mOtaAppFileByte.length - mAppFileOffset);
                                        MyLogger.ddLog(TAG).e(TAG + "_ota继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                                        getInstance().transOTAData(dataout, mPackageLength, mAppFileOffset, mOtaAppCount);
                                        mAppFileOffset = mOtaAppFileByte.length;
                                    }
                                } else {
                                    OtaErrorEvent errorEvent = new OtaErrorEvent("响应传输固件包:" + errorCode, errorCode);
                                    EventBus.getDefault().post(errorEvent);
                                }
                            } else if (ble_cmd_id == 1303) {
                                MyLogger.ddLog(TAG).i(" 门锁结束OTA Response ");
                                int errCode = -1;
                                if (bleCmdRet2.map.containsKey(131)) {
                                    byte[] errorCodeByte = bleCmdRet2.map.get(131);
                                    errCode = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                                }
                                if (mOtaType == 7) {
                                    MyLogger.ddLog(TAG).i("门锁结束OTA  type=-fp- Response");
                                    OtaProgressEvent progressEvent = new OtaProgressEvent(7, 100, 2);
                                    EventBus.getDefault().post(progressEvent);
                                } else if (errCode == 1000) {
                                    OtaProgressEvent progressEvent = new OtaProgressEvent(1, 100, 2);
                                    EventBus.getDefault().post(progressEvent);
                                } else {
                                    OtaProgressEvent progressEvent = new OtaProgressEvent(1, -1, 3);
                                    EventBus.getDefault().post(progressEvent);
                                }
                            }
                            // This path only runs when the frame carried no encrypted payload, so
                            // the decryption step below is skipped too. Leaving bigMap null makes
                            // the handler return at the null check without reaching the key-based
                            // dispatch.
                            bigMap = null;
                        }
                    }

                    // Decrypts only when the OTA block above did not already produce a map. Header
                    // version 7 uses the token, sign data and nonce. Protocol types other than 1
                    // and 2 use the uuid counter prefix, the frame timestamp and the trans key.
                    // Types 1 and 2 use the full uuid, the timestamp and the stored key token.
                    if (bigMap == null && bleCmdRet2.encryptData != null) {
                        if (mL2HeaderVersion == 7) {
                            bigMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleCmdRet2.encryptData, bleCmdRet2.signData, BleCommand.nonce);
                        } else if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                            bigMap = StackL2.decryptData(bleCmdRet2.encryptData, counterPrefix, timeStamp, mCurTranskey);
                        } else {
                            bigMap = StackL2.decryptDataNewProtocol(bleCmdRet2.encryptData, mCurUuid, timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                        }
                    }
                    if (bigMap == null) {
                        return;
                    }

                    // In the new add-fingerprint flow, the 6018 stage is reported when the command
                    // id is 1002. At step 1003 further down, that report is skipped so the caller
                    // does not get it twice.
                    if (mActionMode == 15 && mIsAddFPNewProcess) {
                        int addFpCmdId = -1;
                        if (bigMap.containsKey(223)) {
                            byte[] cmdIdByte = (byte[]) bigMap.get(223);
                            addFpCmdId = BytesUtilsBE.getShort(cmdIdByte[0], cmdIdByte[1]);
                        }
                        MyLogger.ddLog(TAG).d("---是否回调同步指纹列表-----add_fp_ble_cmd_id：" + addFpCmdId);
                        if (addFpCmdId == 1002) {
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onStage(6018, true, timeStamp, mAddFPId);
                            }
                        }
                    }

                    // Only the first matching key in this chain is handled. A map that carries,
                    // for example, both tag 16 and tag 164 is treated as a battery report only.
                    if (bigMap.containsKey(16)) {
                        final BleCmdBatteryRet batteryRet = new BleCmdBatteryRet(cmd.seqId, bigMap);
                        if (mActionMode == 7) {
                            MyLogger.ddLog(TAG).e("向服务器上传电量" + batteryRet.battery);
                            if (mUserType == 0) {
                                mHttpMethod.uploadBattery(mContext, mBindLockerInfo, mCurUuid, batteryRet.battery, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            MyLogger.ddLog(TAG).d("跳转页面1");
                                            if (mBindLockerInfo.getHas_super() == 2) {
                                                mBindMethodCallback.onStage(6014, "true", mCurUuid);
                                            } else {
                                                mBindMethodCallback.onStage(6014, "false", mCurUuid);
                                                MyLogger.ddLog(TAG).e("服务器生成蓝牙钥匙");
                                                // The access token must be at least 16 characters
                                                // long.
                                                mHttpMethod.resetBleToken(mContext, mCurUuid, getAccessToken().substring(0, 16), new HttpInterface.GeneralCallbackInBle() {
                                                    @Override
                                                    public void onSuccess(Object... objects) {
                                                        int errorCode = (int) objects[0];
                                                        if (errorCode == 0) {
                                                            if (mActionMode == 7 || mActionMode == 12) {
                                                                BleKeyInfo bleKeyInfo = (BleKeyInfo) objects[1];
                                                                MyLogger.ddLog(TAG).e("bleKeyInfo is: " + bleKeyInfo.toString());
                                                                bleKeyInfo.setUuid(mCurUuid);
                                                                bleKeyInfo.setAddress(mCurGatt.getDevice().getAddress());
                                                                bleKeyInfo.setTransKey(mCurTranskey);
                                                                // Mode is already limited to 7 or 12 by the outer
                                                                // check, so is_default is always 1 on this path.
                                                                if (mActionMode == 7 || mActionMode == 12) {
                                                                    bleKeyInfo.setIs_default(1);
                                                                } else {
                                                                    bleKeyInfo.setIs_default(0);
                                                                }
                                                                mDeviceInfoManger.addBleKey(bleKeyInfo);

                                                                MyLogger.ddLog(TAG).e("向门锁下发牙钥匙, mCurGatt is: " + String.valueOf(mCurGatt));
                                                                sendBleKeyCommand(mCurGatt, bleKeyInfo, mCurUuid, mCurTranskey); // 发送给设备，蓝牙钥匙信息
                                                            } else if (mActionMode == 1) {
                                                                ArrayList<OpenDoorHistoryInfo> localList = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(mCurUuid);
                                                                final long finalLocalLastTime;
                                                                if (localList == null || localList.size() == 0) {
                                                                    // With no local history, the request starts from a
                                                                    // fixed early date.
                                                                    finalLocalLastTime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                                                                } else {
                                                                    // Stored times are in milliseconds, and the lock
                                                                    // takes seconds.
                                                                    finalLocalLastTime = localList.get(0).getTime() / 1000L;
                                                                }
                                                                sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, finalLocalLastTime);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onWrong(String s) {

                                                    }

                                                    @Override
                                                    public void onError(int i, String s) {

                                                        bindFailCallback(mBindMethodCallback, s);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {

                                        bindFailCallback(mBindMethodCallback, s);
                                    }

                                    @Override
                                    public void onError(int i, String s) {

                                        bindFailCallback(mBindMethodCallback, s);
                                    }
                                });
                            }
                            /** 企业用户：获取电量之后上传电量*/
                            else if (mUserType == 1) {
                                mBindMethodCallback.onProgress(6016, "3");
                                mHttpMethod4C.uploadBattery(mContext, mBindLockerInfo, mCurUuid, batteryRet.battery, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            if (mUseProtocolType != 1 && mUseProtocolType != 2 && mL2HeaderVersion != 7) {
                                                if (mBindLockerInfo.getHas_super() == 2) {
                                                    MyLogger.ddLog(TAG).e("上传电量成功，开始回调返回");
                                                    mBindMethodCallback.onStage(6014, "true", mCurUuid);
                                                } else {
                                                    mBindMethodCallback.onStage(6014, "false", mCurUuid);
                                                    resetBleToken();
                                                }
                                            } else {
                                                if (mBindLockerInfo.getHas_super() == 2) {
                                                    MyLogger.ddLog(TAG).e("上传电量成功，新加密协议开始回调返回");
                                                    mBindMethodCallback.onStage(6014, "true", mCurUuid);
                                                } else {
                                                    mBindMethodCallback.onStage(6014, "false", mCurUuid);
                                                    MyLogger.ddLog(TAG).e("绑定过程中，新加密协议通知锁注册成功");
                                                    // The 500 ms delay separates the registration-finish
                                                    // command from the preceding exchange.
                                                    mHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mL2HeaderVersion == 7) {
                                                                sendRegisterFinishCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                                            } else {
                                                                sendRegisterFinishCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                                            }
                                                        }
                                                    }, 500L);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {
                                        bindFailCallback(mBindMethodCallback, s);

                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        bindFailCallback(mBindMethodCallback, s);

                                    }
                                });
                            }
                        } else if (mActionMode == 12) {
                            MyLogger.ddLog(TAG).e("暗绑过程中向服务器上传电量" + batteryRet.battery);
                            mHttpMethod.uploadBattery(mContext, mBindLockerInfo, mCurUuid, batteryRet.battery, new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    MyLogger.ddLog(TAG).e("暗绑过程中向服务器上传电量结束");

                                    int errorCode = (int) objects[0];
                                    if (errorCode == 0) {
                                        MyLogger.ddLog(TAG).e("向锁发送注册完成命令");

                                        sendRegisterFinishCommand(mCurGatt, mCurUuid, mCurTranskey);
                                    }
                                }

                                @Override
                                public void onWrong(String s) {

                                    bindFailCallback(mBindMethodCallback, s);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    bindFailCallback(mBindMethodCallback, s);
                                }
                            });
                        } else if (mActionMode == 11) {
                            mHttpMethod.uploadBattery(mContext, mBindLockerInfo, mCurUuid, batteryRet.battery, new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    mBatteryCallback.onSuccess(0, batteryRet.battery + "");
                                }

                                @Override
                                public void onWrong(String s) {

                                }

                                @Override
                                public void onError(int i, String s) {
                                    mBatteryCallback.onError(i, s);
                                }
                            });
                        }
                    } else if (bigMap.containsKey(164)) {
                        byte[] blekeyIdListByte = (byte[]) bigMap.get(164);
                        MyLogger.ddLog(TAG).e("密码id列表：" + BytesUtilsBE.byte2HexStr(blekeyIdListByte));
                        List<Integer> blekeyIdList;
                        if (mL2HeaderVersion == 7) {
                            blekeyIdList = StackL2.parsePwdIdListIDSquare(blekeyIdListByte);
                        } else {
                            blekeyIdList = StackL2.parsePwdIdList(blekeyIdListByte);
                        }
                        mHttpMethod.uploadBleKeyIdList2Server(mContext, mCurUuid, blekeyIdList, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... objects) {
                                mGeneralCallback.onSuccess();
                            }

                            @Override
                            public void onWrong(int errorCode, String error) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                mGeneralCallback.onError(errorCode, errorMsg);
                            }
                        });
                    } else if (bigMap.containsKey(68)) {
                        byte[] pwdIdListByte = (byte[]) bigMap.get(68);
                        if (mL2HeaderVersion == 7) {
                            mPwdIdList = StackL2.parsePwdIdListIDSquare(pwdIdListByte);
                        } else {
                            mPwdIdList = StackL2.parsePwdIdList(pwdIdListByte);
                        }

                        MyLogger.ddLog(TAG).e("mPwdIdList size:" + mPwdIdList.size());

                    } else if (bigMap.containsKey(71)) {
                        MyLogger.ddLog(TAG).e("密码列表返回结果:");

                        byte[] mPwdListByte = (byte[]) bigMap.get(71);
                        MyLogger.ddLog(TAG).e("密码返回数据：" + BytesUtilsBE.byte2HexStr(mPwdListByte));

                        ArrayList<LockPasswordInfo> pwdList;
                        if (mL2HeaderVersion == 7) {
                            pwdList = StackL2.parsePwdListIDSquare(mPwdListByte);
                        } else {
                            pwdList = StackL2.parsePwdList(mPwdListByte);
                        }
                        MyLogger.ddLog(TAG).e("解析后的密码数据：" + new Gson().toJson(pwdList));
                        MyLogger.ddLog(TAG).i("CEN" + new Gson().toJson(pwdList));

                        if (pwdList != null) {
                            MyLogger.ddLog(TAG).e("pwdList size:" + pwdList.size());
                            mLockPasswords.addAll(pwdList);
                        }
                        MyLogger.ddLog(TAG).e("mLockPasswords size:" + mLockPasswords.size() + " mPwdIdList size is: " + mPwdIdList.size());
                        // Passwords arrive over several frames and are appended to mLockPasswords.
                        // Processing waits until their count equals the id list from tag 68, so
                        // that list must arrive first. Example: 5 ids received, then frames of 3
                        // and 2 entries; processing runs after the second frame.
                        if (mLockPasswords.size() == mPwdIdList.size()) {
                            if (mUserType == 0) {
                                // For personal users every password from the lock is marked
                                // operation 1, stage 3 before upload.
                                for (int i = 0; i < mLockPasswords.size(); i++) {
                                    mLockPasswords.get(i).setOperation(1);
                                    mLockPasswords.get(i).setOperation_stage(3);
                                }
                                if (mActionMode == 3) {
                                    mHttpMethod.uploadPwdList2Server(mContext, mCurUuid, mLockPasswords, timeStamp, new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {

                                            mOperatePwdCallback.onStage(0, "密码列表已经更新");
                                            if (mIsGetPasswordFromServer) {
                                                mIsGetPasswordFromServer = false;
                                                getPasswordsFromServerWithoutUpdate(mContext, mCurUuid, mOperatePwdCallback);
                                            }
                                        }

                                        @Override
                                        public void onWrong(String error) {

                                        }

                                        @Override
                                        public void onError(int code, String error) {

                                            mOperatePwdCallback.onStage(-1, "更新密码列表失败");
                                        }
                                    });
                                } else if (mActionMode == 5) {
                                    MyLogger.ddLog(TAG).e("取得锁里的密码列表，开始删除指定密码，" + " pwdid is：" + mPwdId);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendDelPwdListCommand(mCurGatt, mCurUuid, mPwdId, mCurTranskey);
                                        }
                                    }, 500L);

                                }

                            } else if (mUserType == 1) {
                                ArrayList<LockPasswordInfo> localPwdList;
                                localPwdList = DeviceInfoManager.getInstance(mContext).syncPwdFromFile(mCurUuid);
                                for (LockPasswordInfo pwd : localPwdList) {
                                    MyLogger.ddLog(TAG).e("localPwdList id:" + pwd.getId() + "userid:" + pwd.getUserid());
                                }
                                // Fields of a local entry with the same id overwrite the values
                                // parsed from the lock. Lock entries with no local match keep
                                // their parsed values.
                                if (mLockPasswords.size() > 0 && localPwdList.size() > 0) {
                                    for (int k = 0; k < localPwdList.size(); k++) {
                                        for (int j = 0; j < mLockPasswords.size(); j++) {
                                            if (localPwdList.get(k).getId() == mLockPasswords.get(j).getId()) {
                                                mLockPasswords.get(j).setName(localPwdList.get(k).getName());
                                                mLockPasswords.get(j).setIs_default(localPwdList.get(k).getIs_default());
                                                mLockPasswords.get(j).setOperation(localPwdList.get(k).getOperation());
                                                mLockPasswords.get(j).setOperation_stage(localPwdList.get(k).getOperation_stage());
                                                mLockPasswords.get(j).setPwd_state(localPwdList.get(k).getPwd_state());
                                                mLockPasswords.get(j).setNotify(localPwdList.get(k).getNotify());
                                                mLockPasswords.get(j).setStatus(localPwdList.get(k).getStatus());
                                                mLockPasswords.get(j).setTime(localPwdList.get(k).getTime());
                                                mLockPasswords.get(j).setUserid(localPwdList.get(k).getUserid());
                                                mLockPasswords.get(j).setPermission(localPwdList.get(k).getPermission());
                                                mLockPasswords.get(j).setPeriodicityInfo(localPwdList.get(k).getPeriodicityInfo());
                                                MyLogger.ddLog(TAG).e("pwd.getUserid:" + localPwdList.get(k).getUserid());
                                            }
                                        }
                                    }
                                }
                                //同步到本地，上传到服务器
                                DeviceInfoManager.getInstance(mContext).syncPwdToFile(mLockPasswords, mCurUuid);
                                // The lock timestamp is in seconds and the upload expects
                                // milliseconds.
                                uploadPwdListToServer4C(mLockPasswords, timeStamp * 1000L);

                                if (mActionMode != 3) {
                                    if (mActionMode == 5) {
                                        if (mOperatePwdCallback != null) {
                                            mOperatePwdCallback.onSuccess("删除成功");
                                            setActionMode(0);
                                        }
                                    } else if (mActionMode == 4 || mActionMode == 23) {
                                        //添加密码服务器反馈
                                        if (mOperatePwdCallback != null) {
                                            mOperatePwdCallback.onSuccess("添加密码成功");
                                        }
                                    }
                                }
                            }
                        }
                    } else if (bigMap.containsKey(84)) {
                        byte[] addFpResultByte = (byte[]) bigMap.get(84);
                        HashMap fpMap;
                        if (mL2HeaderVersion == 7) {
                            fpMap = BleStack.originalDataToMapIDSquare(addFpResultByte);
                        } else {
                            fpMap = BleStack.originalDataToMap(addFpResultByte);
                        }
                        // Fields absent from the result stay at -1. Tag 143 packs two shorts, the
                        // total count first, then the current count. Example: bytes 00 06 00 02
                        // give total 6 and current 2.
                        int stepNum = -1, totleCount = -1, currentCount = -1, errorCode = -1, fpId = -1;
                        if (fpMap.containsKey(142)) {
                            byte[] stepByte = (byte[]) fpMap.get(142);
                            stepNum = BytesUtilsBE.getShort(stepByte[0], stepByte[1]);
                        }
                        if (fpMap.containsKey(143)) {
                            byte[] stepsByte = (byte[]) fpMap.get(143);
                            totleCount = BytesUtilsBE.getShort(stepsByte[0], stepsByte[1]);
                            currentCount = BytesUtilsBE.getShort(stepsByte[2], stepsByte[3]);
                        }
                        if (fpMap.containsKey(131)) {
                            byte[] errCodeByte = (byte[]) fpMap.get(131);
                            errorCode = BytesUtilsBE.getShort(errCodeByte[0], errCodeByte[1]);
                        }
                        if (fpMap.containsKey(73)) {
                            byte[] fpIdByte = (byte[]) fpMap.get(73);
                            fpId = BytesUtilsBE.getShort(fpIdByte[0], fpIdByte[1]);
                            mAddFPId = fpId;
                        }
                        MyLogger.ddLog(TAG).e("addFp errorCode:" + errorCode +
                                ", mStepNum:" + stepNum + ", mTotleCount:" + totleCount + ", mCurrentCount:" + currentCount);
                        if (errorCode == 1000) {
                            if (stepNum == 1001) {
                                if (mOperateFpCallback != null) {
                                    MyLogger.ddLog(TAG).d("---添加指纹成功回调");
                                    mOperateFpCallback.onStage(6017, totleCount, currentCount);
                                }
                            } else if (stepNum == 1003 && mOperateFpCallback != null) {
                                MyLogger.ddLog(TAG).d("---是否回调同步指纹列表-----mIsAddFPNewProcess：" + mIsAddFPNewProcess);

                                if (!mIsAddFPNewProcess) {
                                    mOperateFpCallback.onStage(6018, true, timeStamp, fpId);
                                }
                                MyLogger.ddLog(TAG).d("---发送添加指纹完成广播");
                                sendSaveFingerPrintCommand(mCurGatt, mCurUuid, mCurTranskey);
                            }
                        } else {
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onStage(6019, false, timeStamp, fpId, errorCode);
                                MyLogger.ddLog(TAG).d("---发送添加指纹失败广播" + errorCode);
                                setActionMode(0);
                            }
                        }
                    } else if (bigMap.containsKey(83)) {
                        if (mL2HeaderVersion == 7) {
                            fingerPrintIdList = StackL2.parsePwdIdListIDSquare((byte[]) bigMap.get(83));
                        } else {
                            fingerPrintIdList = StackL2.parsePwdIdList((byte[]) bigMap.get(83));
                        }

                        ArrayList<FingerPrint> localFingerPrintList = new ArrayList<>();
                        MyLogger.ddLog(TAG).d("fingerPrintIdList size:" + fingerPrintIdList.size());
                        ArrayList<FingerPrint> fingerPrintIdList4Save = DeviceInfoManager.getInstance(mContext).syncFingerPrintListFromFile(mCurUuid);
                        // The lock's id list decides which fingerprints exist. A local entry is
                        // kept only if its id is still on the lock, and unknown ids get a default
                        // name and notify set to 1. Example: lock ids [1, 3] with local ids [1, 2]
                        // keep local 1, drop 2 and create "指纹3".
                        for (int m = 0; m < fingerPrintIdList.size(); m++) {
                            FingerPrint fp = new FingerPrint();
                            boolean isExist = false;
                            for (int n = 0; n < fingerPrintIdList4Save.size(); n++) {
                                if (fingerPrintIdList4Save.get(n).getId() == fingerPrintIdList.get(m)) {
                                    isExist = true;
                                    fp = fingerPrintIdList4Save.get(n);
                                    break;
                                }
                            }
                            // An existing local entry keeps its name, user id and other settings
                            // unchanged.
                            if (isExist) {
                                MyLogger.ddLog(TAG).e("found local fp:" + fp.getName() + "id:" + fp.getId() + "userid:" + fp.getUserid());
                                localFingerPrintList.add(fp);
                            } else {
                                FingerPrint fp2 = new FingerPrint();
                                fp2.setId(fingerPrintIdList.get(m));
                                fp2.setName("指纹" + String.valueOf(fingerPrintIdList.get(m)));
                                fp2.setNotify(1);
                                fp2.setAlarm_call("");
                                fp2.setIs_danger(0);
                                localFingerPrintList.add(fp2);
                            }

                        }
                        DeviceInfoManager.getInstance(mContext).syncFingerPrintListToFile(localFingerPrintList, mCurUuid);
                        if (mOperateFpCallback != null) {
                            mOperateFpCallback.onStage(6020, true, timeStamp, localFingerPrintList);
                            uploadFpList2Server4C(localFingerPrintList, timeStamp * 1000L);

                            MyLogger.ddLog(TAG).d("---发送同步指纹完成广播" + timeStamp);
                            // The sync time is stored only when a fingerprint callback is
                            // registered, together with the upload above.
                            SPUtil.getInstance(mContext).put("pfp_local_last_time" + mCurUuid.substring(10), timeStamp);

                        }
                    } else if (bigMap.containsKey(113)) {
                        byte[] mHistoryListByte = (byte[]) bigMap.get(113);
                        MyLogger.ddLog(TAG).e("历史记录列表返回结果: " + BytesUtilsBE.byte2HexStr(mHistoryListByte));
                        // Tag 241 must accompany every history frame; it holds the number of
                        // records in that frame as a short.
                        byte[] historyCountNum = (byte[]) bigMap.get(241);
                        int historyNum = BytesUtilsBE.getShort(historyCountNum[0], historyCountNum[1]);
                        MyLogger.ddLog(TAG).e("本次返回记录条数：" + historyNum);
                        // mHistoryNum is static, so the first frame's count is shared across
                        // instances. It stays set until a follow-up batch is requested.
                        if (mHistoryNum == -1) {
                            mHistoryNum = historyNum;
                        }
                        ArrayList<OpenDoorHistoryInfo> openDoorList;

                        if (mL2HeaderVersion == 7) {
                            openDoorList = StackL2.parseHistoryListIDSquare(mHistoryListByte);
                        } else {
                            openDoorList = StackL2.parseHistoryList(mHistoryListByte);
                        }

                        if (openDoorList != null) {
                            mOpenDoorHistory.addAll(openDoorList);
                        }

                        int totalCurrentHistorySize = mOpenDoorHistory.size();
                        //0代表锁里的所有历史记录都已经传完
                        if (historyNum == 0) {
                            // The lock batch is reversed and then placed ahead of the entries
                            // already in the local file before saving. The saved list therefore
                            // starts with the batch just received.
                            Collections.reverse(mOpenDoorHistory);
                            ArrayList<OpenDoorHistoryInfo> localHistoryList;
                            localHistoryList = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(mCurUuid);
                            mOpenDoorHistory.addAll(localHistoryList);
                            DeviceInfoManager.getInstance(mContext).syncHistoryToFile(mOpenDoorHistory, mCurUuid);

                            if (mActionMode == 6) {
                                // A first frame of exactly MAX_PACKET_ITEM_NUM records means the
                                // lock may hold more. Another batch is requested after 500 ms,
                                // starting from the head of the saved list, and mHistoryNum
                                // returns to -1.
                                if (mHistoryNum == MAX_PACKET_ITEM_NUM) {
                                    MyLogger.ddLog(TAG).e("本次大包同步完成，再请求下个大包");
                                    ArrayList<OpenDoorHistoryInfo> localHistorys;
                                    localHistorys = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(mCurUuid);
                                    final long finalLocalLastTime;
                                    if (localHistorys == null || localHistorys.size() == 0) {
                                        finalLocalLastTime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                                    } else {
                                        finalLocalLastTime = localHistorys.get(0).getTime() / 1000L;
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, finalLocalLastTime);
                                        }
                                    }, 500L);
                                    mHistoryNum = -1;
                                } else {
                                    if (mActionMode == 6) {
                                        if (mHistoryCallback != null) {
                                            mHistoryCallback.onStage(5000, "同步历史记录成功");
                                            mHistoryCallback.onSuccess(mOpenDoorHistory);
                                        }
                                    }
                                    MyLogger.ddLog(TAG).e("所有历史记录同步完成，开始上传服务器");

                                    mHttpMethod.getLatestHistoryTimeStampFromServer(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {

                                            int errorCode = (int) objects[0];
                                            if (errorCode == 0) {
                                                final long latestHistoryTimeStamp = (long) objects[1];
                                                MyLogger.ddLog(TAG).e("把新的历史记录上传到服务器" + mOpenDoorHistory.size());

                                                int startPosition = 0;
                                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                                    // The scan stops at the first entry whose time is
                                                    // later than the server's latest stamp. Uploading
                                                    // starts from that position.
                                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                                        if (mOpenDoorHistory.get(i).getTime() > latestHistoryTimeStamp) {
                                                            startPosition = i;
                                                            break;
                                                        }
                                                    }
                                                    List<OpenDoorHistoryInfo> tmpList = new ArrayList<>();
                                                    // subList is a view backed by mOpenDoorHistory, not
                                                    // a copy.
                                                    tmpList = mOpenDoorHistory.subList(startPosition, mOpenDoorHistory.size());
                                                    historyBatchUpload(tmpList);
                                                } else if (mOpenDoorHistory.size() == 0) {
                                                    if (mHistoryCallback != null) {
                                                        mHistoryCallback.onStage(6010, "上传开门历史记录成功");
                                                        mHistoryCallback = null;
                                                    }
                                                }
                                                MyLogger.ddLog(TAG).e("向锁发送删除锁里的旧的记录的命令");
                                                // The server stamp is in milliseconds, and the lock
                                                // takes seconds.
                                                sendDeleteHistoryCommand(mCurGatt, mCurUuid, mCurTranskey, latestHistoryTimeStamp / 1000L);

                                            } else if (errorCode == 1004) {
                                                Long last_used_time = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                                                int startPosition = 0;
                                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                                        if (mOpenDoorHistory.get(i).getTime() > last_used_time) {
                                                            startPosition = i;
                                                            break;
                                                        }
                                                    }
                                                    List<OpenDoorHistoryInfo> tmpList = new ArrayList<>();
                                                    tmpList = mOpenDoorHistory.subList(startPosition, mOpenDoorHistory.size());
                                                    historyBatchUpload(tmpList);
                                                    return;
                                                }
                                                if (errorCode == 4001) {
                                                    mGeneralCallback.onError(errorCode, "token 无效");

                                                } else if (errorCode == 1002) {
                                                    mGeneralCallback.onError(errorCode, "网络连接错误");
                                                } else {
                                                    mGeneralCallback.onError(errorCode, "上传开门历史记录失败");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onWrong(String error) {
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                        }
                                    });
                                }

                            } else if (mActionMode == 1) {
                                mHttpMethod.getServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            Long serverTime = Long.parseLong((String) objects[1]);
                                            sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, serverTime);
                                        }
                                    }

                                    @Override
                                    public void onWrong(String error) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        mGeneralCallback.onError(errorCode, "get server time failed");
                                    }
                                });

                            }

                        }

                    } else if (bigMap.containsKey(179)) {

                        byte[] themeIdByte = (byte[]) bigMap.get(179);
                        if (mL2HeaderVersion == 7) {
                            mThemeIdList = StackL2.parsePwdIdListIDSquare(themeIdByte);
                        } else {
                            mThemeIdList = StackL2.parsePwdIdList(themeIdByte);
                        }
                        MyLogger.ddLog(TAG).e("mThemeIdList size:" + mThemeIdList.size());

                    } else if (bigMap.containsKey(180)) {
                        MyLogger.ddLog(TAG).e("主题列表返回结果:");
                        byte[] themeListByte = (byte[]) bigMap.get(180);
                        MyLogger.ddLog(TAG).e("主题返回数据：" + BytesUtilsBE.byte2HexStr(themeListByte));
                        ArrayList themeList = StackL2.parseThemeListIDSquare(themeListByte, mL2HeaderVersion);
                        MyLogger.ddLog(TAG).e("解析后的主题数据：" + new Gson().toJson(themeList));
                        if (themeList != null) {
                            MyLogger.ddLog(TAG).e("themeList size:" + themeList.size());
                            if (mSyncLockThemesCallback != null && mLockThemeSyncType == 0) {
                                mSyncLockThemesCallback.onSuccess(themeList);
                            }
                        }
                    } else if (bigMap.containsKey(193)) {
                        MyLogger.ddLog(TAG).e("L2_CMD_KEY_SYS_SETTING_INFO");
                        LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo((byte[]) bigMap.get(193), mL2HeaderVersion);
                        if (mGetLockInfoCallback != null && lockStatusInfo != null) {
                            MyLogger.ddLog(TAG).d("L2_CMD_KEY_SYS_SETTING_INFO lockStatusInfo: " + lockStatusInfo.toString());
                            mGetLockInfoCallback.onSuccess(lockStatusInfo.getVoice_size(),
                                    lockStatusInfo.getLocked_status(), lockStatusInfo);
                        }
                    } else if (bigMap.containsKey(286)) {
                        if (mL2HeaderVersion == 7) {
                            MyLogger.ddLog(TAG).e("-----nfc--list--" + BytesUtilsBE.byte2HexStr((byte[]) bigMap.get(286)));
                            if (bigMap.containsKey(287)) {
                                byte[] nfcCount = (byte[]) bigMap.get(287);
                                // The expected card count is a single unsigned byte, so 0 to 255.
                                nfcCountNum = nfcCount[0] & 0xff;
                                MyLogger.ddLog(TAG).e("-----nfc--list--" + nfcCountNum);
                            }
                            // This local list shadows the field. this.nfcCardList is the list read
                            // from the local file, while nfcCardList here is what the lock just
                            // sent.
                            ArrayList<NfcCardInfo> nfcCardList = StackL2.parseNfcListIDSquare((byte[]) bigMap.get(286));
                            SyncNfcCardResult result = DeviceInfoManager.getInstance(mContext).syncNfcCardListFromFile(mCurUuid);
                            if (result != null) {
                                this.nfcCardList = result.getNfcCardList();
                            }
                            for (int i = 0; i < nfcCardList.size(); i++) {
                                NfcCardInfo nfcCardInfo = new NfcCardInfo();
                                boolean isExist = false;
                                // A card already stored locally is kept as is. Its cid is filled
                                // from the lock only when the stored one is empty.
                                if (this.nfcCardList != null && this.nfcCardList.size() > 0) {
                                    for (int j = 0; j < this.nfcCardList.size(); j++) {
                                        if (nfcCardList.get(i).getId() == this.nfcCardList.get(j).getId()) {
                                            nfcCardInfo = this.nfcCardList.get(j);
                                            if (nfcCardInfo != null && TextUtils.isEmpty(nfcCardInfo.getCid())) {
                                                nfcCardInfo.setCid(nfcCardList.get(i).getCid());
                                            }

                                            isExist = true;
                                            break;
                                        }
                                    }
                                }
                                if (isExist) {
                                    nfcCardInfoList.add(nfcCardInfo);
                                } else {
                                    nfcCardInfo.setUserid(mUserId);
                                    nfcCardInfo.setId(nfcCardList.get(i).getId());
                                    nfcCardInfo.setCid(nfcCardList.get(i).getCid());
                                    nfcCardInfo.setNotify(1);
                                    nfcCardInfoList.add(nfcCardInfo);

                                }
                            }
                            // Cards from several frames accumulate in nfcCardInfoList. The upload
                            // runs only when the collected count matches the count the lock
                            // announced.
                            if (nfcCountNum == nfcCardInfoList.size()) {
                                long timeStamp1 = System.currentTimeMillis();
                                mHttpMethod4C.syncNfcList(mContext, nfcCardInfoList, mCurUuid, timeStamp1, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        // The list is cleared on success and on both failure
                                        // paths, so the next sync starts empty.
                                        nfcCardInfoList.clear();
                                        mOperateNfcCallback.onSuccess("同步服务器成功");
                                    }

                                    @Override
                                    public void onWrong(String s) {
                                        nfcCardInfoList.clear();
                                        mOperateNfcCallback.onError(6045, s);

                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        nfcCardInfoList.clear();
                                        mOperateNfcCallback.onError(6045, s);
                                    }
                                });
                            }
                        }
                    } else {
                        HashMap uuidAddrMap;
                        // A decrypted map with none of the keys above counts as registration
                        // finished. The uuid-to-address file is rewritten with the current device
                        // address.
                        uuidAddrMap = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                        if (uuidAddrMap.containsValue(mCurUuid)) {
                            uuidAddrMap.remove(mCurUuid);
                        }
                        if (mCurGatt != null) {
                            uuidAddrMap.put(mCurUuid, mCurGatt.getDevice().getAddress());
                        }
                        FileUtils.syncHashMapToFile(mContext, uuidAddrMap, mPhoneNum + "_uuid_addr");
                        MyLogger.ddLog(TAG).e("registFinish");

                        // Mode 12 reports the finished binding to the server. Mode 7 does so only
                        // for enterprise users (type 1).
                        if (mActionMode == 12) {
                            mHttpMethod.deviceRegisterOk(mContext, mCurUuid, "ok", new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    int errorCode = (int) objects[0];
                                    MyLogger.ddLog(TAG).e("registFinish errorCode" + errorCode);
                                    if (errorCode == 0) {
                                        mBindMethodCallback.onSuccess(6008, "设备绑定成功");
                                    }
                                }

                                @Override
                                public void onWrong(String s) {
                                }

                                @Override
                                public void onError(int i, String s) {
                                }
                            });
                        } else if (mActionMode == 7 && mUserType == 1) {
                            MyLogger.ddLog(TAG).e("绑定完毕，开始通知服务器注册结束");
                            updateBleUserState();

                        }
                    }
                }
                break;

                // 锁状态设置结果
                case 145: {
                    MyLogger.ddLog(TAG).e("---response----opendoor-msgType" + cmd.msgType + "_-----data--" + cmd.getThrough_data());
                    // In bind modes, the response to setting the door direction is handled here
                    // and returns before the cast to BleCmdEncryptRet. The flag is cleared first
                    // so that only one response is treated this way.
                    if ((mActionMode == 7 || mActionMode == 8) && isSetOpenDoorDirection) {
                        isSetOpenDoorDirection = false;
                        if (cmd.errorCode == 0) {
                            mBindMethodCallback.onProgress(6040, "设置左右开关门成功");
                            MyLogger.ddLog(TAG).e("设置左右开关门成功");
                            // A lock without a super administrator continues binding the same way
                            // as the has_super == 2 path: config request in mode 7, SN request in
                            // mode 8.
                            if (!isHaveSuper) {
                                if (mActionMode == 7) {
                                    sendRequestConfigCommand(mCurGatt);
                                    mBindMethodCallback.onProgress(6013, "true");
                                } else if (mActionMode == 8) {
                                    mBindMethodCallback.onProgress(6013, "true");
                                    sendRequestSnCommand(mCurGatt);
                                    MyLogger.ddLog(TAG).e("设置左右开关门成功---sendRequestSnCommand");
                                }
                            }
                        } else {
                            mBindMethodCallback.onProgress(6041, "设置左右开关门失败");
                        }
                        return;
                    }
                    BleCmdEncryptRet bleCmdRet2 = (BleCmdEncryptRet) cmd;
                    if (mActionMode == 7) {
                        if (mL2HeaderVersion == 7) {
                            sendBatteryCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                        } else if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                            sendBatteryCommand(mCurGatt, mCurUuid, mCurTranskey);
                        } else {
                            sendBatteryCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
                        }
                    } else if (mActionMode == 12) {
                        MyLogger.ddLog(TAG).e("向锁发送电量请求");
                        try {
                            // Sleeps the thread that delivers lock commands for 500 ms before
                            // requesting the battery level, so no other frame is handled
                            // meanwhile.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendBatteryCommand(mCurGatt, mCurUuid, mCurTranskey);
                    } else if (mActionMode == 18) {
                        HashMap bigMap;
                        int errorCode = -1;
                        if (mL2HeaderVersion == 7) {
                            bigMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleCmdRet2.encryptData, bleCmdRet2.signData, BleCommand.nonce);
                            MyLogger.ddLog(TAG).e(" mL2HeaderVersion ==0=: " + mL2HeaderVersion);
                        } else {
                            MyLogger.ddLog(TAG).i("mUseProtocolType : " + mUseProtocolType);
                            if (mUseProtocolType == 1) {
                                MyLogger.ddLog(TAG).i("id:" + mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                bigMap = StackL2.decryptDataNewProtocol(bleCmdRet2.encryptData, mCurUuid, bleCmdRet2.timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                            } else {
                                MyLogger.ddLog(TAG).e(" mL2HeaderVersion ==1=: " + mL2HeaderVersion);
                                bigMap = StackL2.decryptData(bleCmdRet2.encryptData,
                                        mCurUuid.substring(10),
                                        bleCmdRet2.timeStamp, mCurTranskey);
                            }
                        }
                        if (bigMap != null) {
                            // The result is the first byte of tag 1, read as unsigned. A missing
                            // tag or a failed decryption leaves -1 and takes the failure path.
                            byte[] errorCodeByte = (byte[]) bigMap.get(1);
                            if (errorCodeByte != null && errorCodeByte.length > 0) {
                                errorCode = errorCodeByte[0] & 0xff;
                                MyLogger.ddLog(TAG).e("bleCmdRet==" + "errorCode=" + errorCode);
                            }
                        }
                        if (mVoiceSizeCallback != null) {
                            mIsFirstDisconnect = false;
                            if (errorCode == 0) {
                                mVoiceSizeCallback.onSuccess("设置门锁音量成功");
                            } else {
                                // mLockStatusSetType chooses which failure stage code reaches the
                                // callback. Unlisted types fall back to 6038.
                                if (mLockStatusSetType == 6) {
                                    mVoiceSizeCallback.onStage(6042, "设置失败");
                                } else if (mLockStatusSetType == 7) {
                                    mVoiceSizeCallback.onStage(6043, "设置失败");
                                } else if (mLockStatusSetType == 8) {
                                    mVoiceSizeCallback.onStage(6052, "设置失败");
                                } else {
                                    mVoiceSizeCallback.onStage(6038, "设置失败");
                                }
                            }
                        }

                    } else if (mActionMode == -1) {
                        // The callback is cleared before it is invoked, so a second response
                        // cannot complete the same sync twice.
                        YDBleCallback.GeneralCallback syncTimeCallback = mSyncTimeCallback;
                        if (syncTimeCallback != null) {
                            mSyncTimeCallback = null;
                            if (cmd.errorCode == 0) {
                                syncTimeCallback.onSuccess();
                            } else {
                                syncTimeCallback.onError(cmd.errorCode, "同步时间失败");
                            }
                        }
                    } else if (mActionMode == 28 && mLockThemeSyncType == 1) {
                        if (mSyncLockThemesCallback != null) {
                            mSyncLockThemesCallback.onSuccess("设置门锁主题成功");
                            mIsFirstDisconnect = false;
                        }
                    } else if (mActionMode == 29) {
                        if (mLookWarnNumCallback != null) {
                            mIsFirstDisconnect = false;
                            mLookWarnNumCallback.onSuccess("设置指纹试错报警次数成功");
                        }
                    } else if (mActionMode == 32) {
                        if (mLookWarnTimeCallback != null) {
                            mIsFirstDisconnect = false;
                            if (cmd.errorCode == 0) {
                                mLookWarnTimeCallback.onSuccess("设置报警时间成功");
                            } else {
                                mLookWarnTimeCallback.onFail(cmd.errorCode, "设置报警时间失败");
                            }

                        }
                    }

                }
                break;

                case 150:
                    MyLogger.ddLog(TAG).i("handleCommand -- L2_CMD_REQUEST_REMOTE_SERVICE");
                    break;

                // 远程服务应答
                case 134: {
                    MyLogger.ddLog(TAG).e("进入BleProtocol.L2_CMD_POST_REMOTE_SERVICE_RSP");
                    MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion);
                    BleCmdEncryptRet cmdEncryptRet = (BleCmdEncryptRet) cmd;
                    mRspStamp = cmdEncryptRet.timeStamp;
                    // Unlike the device-data branch, this takes the suffix unconditionally. An
                    // empty uuid, or one shorter than 10 characters, throws here.
                    String counterPrefix = mCurUuid.substring(10);

                    // A response without an encrypted payload only matters while a key buffer is
                    // pending in mode 21. There it counts as completion; in every other case the
                    // frame is dropped.
                    if (cmdEncryptRet.encryptData == null) {
                        MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData is null");
                        if (mIsSendLockBufkeyToLock && mActionMode == 21) {
                            MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData is null--add blekey---明文--cmid==" + cmd.cmdid);
                            mAddIntelligentKeyCallback.onProgress(6033,
                                    "添加sKey全部完成");
                            addIntelligentKeyRegisterFinish();
                            mIsSendLockBufkeyToLock = false;
                        }

                        return;
                    }
                    MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData:" + BytesUtilsBE.bytes2HexString(cmdEncryptRet.encryptData));
                    MyLogger.ddLog(TAG).i("counterPrefix3:" + counterPrefix);
                    MyLogger.ddLog(TAG).i("cmdEncryptRet.timeStamp:" + cmdEncryptRet.timeStamp);
                    MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion);

                    HashMap map2;
                    if (mL2HeaderVersion == 7) {
                        map2 = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), cmdEncryptRet.encryptData, cmdEncryptRet.signData, BleCommand.nonce);
                    } else {
                        MyLogger.ddLog(TAG).i("mUseProtocolType : " + mUseProtocolType);
                        if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                            map2 = StackL2.decryptData(cmdEncryptRet.encryptData, counterPrefix, cmdEncryptRet.timeStamp, mCurTranskey);
                        } else {
                            MyLogger.ddLog(TAG).i("id:" + mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            map2 = StackL2.decryptDataNewProtocol(cmdEncryptRet.encryptData, mCurUuid, cmdEncryptRet.timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                        }
                    }

                    // Any decryption failure is reported to the caller with the timestamp error
                    // code. The command-specific callback for the pending operation is not called.
                    if (map2 == null) {
                        MyLogger.ddLog(TAG).i("数据完整性解析错误");

                        if (mGeneralCallback != null) {
                            mGeneralCallback.onError(Constants.YD_BLE_ERROR_CODE_TIMESTAMP_ERROR, "数据完整性解析错误");
                        }
                        return;
                    }
                    //删除指纹
                    if (map2.containsKey(82)) {
                        // Tag 130 carries the command id the lock expects echoed back in the
                        // response acknowledgement. Tag 82 holds two shorts: the result code
                        // first, then the fingerprint id.
                        byte[] cmdIdByteString = (byte[]) map2.get(130);
                        MyLogger.ddLog(TAG).d("cmdIdByteString:" + DingTextUtils.convertToHexString(cmdIdByteString));
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        MyLogger.ddLog(TAG).d("deleteFingerprint cmdId:" + cmdId);
                        byte[] delResultByte = (byte[]) map2.get(82);
                        MyLogger.ddLog(TAG).d("mDeleteResultByte:" + DingTextUtils.convertToHexString((byte[]) map2.get(82)));
                        int deleteError = BytesUtilsBE.getShort(delResultByte[0], delResultByte[1]);
                        int deleteId = BytesUtilsBE.getShort(delResultByte[2], delResultByte[3]);
                        MyLogger.ddLog(TAG).d("deleteId:" + deleteId + " deleteError:" + deleteError);
                        // The acknowledgement carrying the echoed command id is sent before the
                        // result is checked, so the lock gets it whether the delete succeeded or
                        // failed.
                        sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, cmdId, 0, 4);
                        if (deleteError == 1000) {
                            mDeviceInfoManger.deleteFingerPrint(mCurUuid, deleteId);
                            uploadFpList2Server4COnly(mDeviceInfoManger.syncFingerPrintListFromFile(mCurUuid), mRspStamp * 1000L);
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onProgress(6026, "删除指纹成功");
                            }

                            sendSyncFingerPrintList(mCurGatt, mCurUuid, mCurTranskey);

                        } else {
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onProgress(6026, "删除指纹失败");
                            }
                        }
                    } else if (map2.containsKey(94)) {
                        int bleKeyCmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        byte[] blekeyError = (byte[]) map2.get(94);
                        int bleKeyError = BytesUtilsBE.getShort(blekeyError[0], blekeyError[1]);
                        BytesUtilsBE.getShort(blekeyError[2], blekeyError[3]);
                        MyLogger.ddLog(TAG).e("L2_KEY_BLE_ADD_SERVICE_RESULT blekeyError:" + bleKeyError);
                        // Both 1000 and 1101 count as success for key delivery, the same pair
                        // accepted for password writes.
                        if (bleKeyError == 1000 || bleKeyError == 1101) {
                            MyLogger.ddLog(TAG).e("添加完蓝牙钥匙后，更新钥匙状态");

                            if (mIsSendLockBufkeyToLock && mActionMode == 21) {
                                mAddIntelligentKeyCallback.onProgress(6033,
                                        "添加sKey全部完成");
                                addIntelligentKeyRegisterFinish();
                                mIsSendLockBufkeyToLock = false;
                            } else {
                                if (mUserType == 0) {
                                    mHttpMethod.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {
                                        }

                                        @Override
                                        public void onWrong(String s) {
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            if (mGeneralCallback != null) {
                                                mGeneralCallback.onError(i, s);
                                            }
                                        }
                                    });
                                } else {
                                    mHttpMethod4C.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {
                                            if (mBleKey != null) {
                                                BleKeyInfo bleKeyInfo = mDeviceInfoManger.getBleKey(mCurUuid);
                                                if (bleKeyInfo == null) {
                                                    mDeviceInfoManger.addBleKey(mBleKey);
                                                } else {
                                                    bleKeyInfo.setUsed(1);
                                                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onWrong(String s) {

                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            if (mGeneralCallback != null) {
                                                mGeneralCallback.onError(i, s);
                                            }
                                        }
                                    });
                                }

                                MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion);
                                if (mL2HeaderVersion == 7) {
                                    // For header version 7 the stored key is marked used and saved
                                    // before the acknowledgement goes out. The acknowledgement
                                    // then reads the token and id back from storage.
                                    mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                                    mBleKey.setUsed(1);
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                    sendRemoteRspCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleKeyCmdId, 0, 1, mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                } else {
                                    MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommand mUseProtocolType: " + mUseProtocolType);
                                    if (mUseProtocolType != 1 && mUseProtocolType != 2) {
                                        sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, bleKeyCmdId, 0, 1);
                                    } else {
                                        mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                                        MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommandNewProtocol mBleKey.getUsed(): " + mBleKey.getUsed());
                                        mBleKey.setUsed(1);
                                        mDeviceInfoManger.addBleKey(mBleKey);
                                        MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommandNewProtocol id:" + mBleKey.getId());
                                        sendRemoteRspCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), bleKeyCmdId, 0, 1, mDeviceInfoManger.getBleKey(mCurUuid).getId());
                                    }
                                }
                                MyLogger.ddLog(TAG).e("下发完蓝牙钥匙开始处理  mUseProtocolType: " + mUseProtocolType
                                        + ", mActionMode：" + mActionMode);

                                // Only the new-protocol types resume the operation that was
                                // waiting for the key. Action modes not listed here do nothing
                                // further after the acknowledgement.
                                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                                    // These two stored values are the reverse of what the
                                    // sign-error and permission-error paths write: 1 and true
                                    // after a key is accepted, 2 and false after a rejection.
                                    // Every key uses the uuid suffix from index 10.
                                    SPUtil.getInstance(mContext).put("ble_used" + mCurUuid.substring(10), 1);
                                    SPUtil.getInstance(mContext).put("update_used" + mCurUuid.substring(10), true);
                                    // 钥匙下发完成后继续执行挂起的操作
                                    if (mActionMode == 18) {
                                        sendLockVoiceCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000L, mLockStatusSetType, mVoiceSize);
                                    } else if (mActionMode == 15) {
                                        sendAddFingerPrintCommand(mCurGatt, mCurUuid, mCurTranskey);
                                    } else if (mActionMode == 4) {
                                        sendAddPwdCommand(mCurGatt, mNeedAddPwd, mCurUuid, mCurTranskey);
                                    } else if (mActionMode == 6) {
                                        sendTimeCommand(mCurGatt, mCurUuid, mCurTranskey, mHistoryLatestTime / 1000L);
                                    } else if (mActionMode == 5) {
                                        sendDeletePwdCommand(mCurGatt, mDeletePwdId, mCurTranskey);
                                    } else if (mActionMode == 16) {
                                        sendDeleteFingerPrintCommand(mCurGatt, mDeleteFpId, mCurTranskey);
                                    } else if (mActionMode == 21) {
                                        mIsSendLockBufkeyToLock = true;
                                        sendLockBufToLockCommand(mCurGatt);
                                    } else if (mActionMode == 22) {
                                        sendDeleteIntelligentKeyCommand(mCurGatt, mDeleteIntelligentKyeId);
                                    } else if (mActionMode == 28) {
                                        sendSyncLockThemeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000L, mLockThemeSyncType, mSetLockThemeId);
                                    } else if (mActionMode == 30) {
                                        sendAddNfcCommand(mCurGatt, mCurUuid, mCurTranskey);
                                    } else if (mActionMode == 31) {
                                        senddeleteNfcCommand(mCurGatt, mCurUuid, mCurTranskey, mNfcId);
                                    } else if (mActionMode == 29) {
                                        sendLockWarnNumCommand(mCurGatt, mCurUuid, mCurTranskey, System.currentTimeMillis() / 1000L, mWarnNum);
                                    } else if (mActionMode == 23) {
                                        sendLockInfoCommandNewProtocol(mCurGatt, mCurUuid, 6, null);
                                    } else if (mActionMode == 32) {
                                        sendLockWarnTimeCommand(mCurGatt, mCurUuid, System.currentTimeMillis() / 1000L, mWarnTime, mWarnType);
                                    }
                                }
                            }
                        }
                    } else if (map2.containsKey(87)) {
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        byte[] mWriteResultByte = (byte[]) map2.get(87);
                        int pwdError = BytesUtilsBE.getShort(mWriteResultByte[0], mWriteResultByte[1]);
                        MyLogger.ddLog(TAG).e("密码写入: pwdError" + pwdError);
                        int pwdId = BytesUtilsBE.getShort(mWriteResultByte[2], mWriteResultByte[3]);
                        // The id from the result is stored, and the pending password is updated to
                        // stage 3, before the error code is checked. A failed write therefore
                        // still changes the pending password's id and stage.
                        mPwdId = pwdId;
                        if (mNeedAddPwd != null) {
                            mNeedAddPwd.setId(pwdId);
                            mNeedAddPwd.setOperation_stage(3);
                        }
                        // The acknowledgement format follows the protocol: type 1 uses the new
                        // protocol, type 2 or header version 7 uses the nonce-based form, and
                        // anything else uses the trans-key form.
                        if (pwdError == 1000 || pwdError == 1101) {
                            MyLogger.ddLog(TAG).e("密码写入成功---------mUseProtocolType: " + mUseProtocolType);
                            if (mUseProtocolType == 1) {
                                sendRemoteRspCommandNewProtocol(mCurGatt, mCurUuid,
                                        mDeviceInfoManger.getBleKey(mCurUuid).getToken(), cmdId, 0, 2,
                                        mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            } else if (mUseProtocolType == 2 || mL2HeaderVersion == 7) {
                                sendRemoteRspCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                        cmdId, 0, 2, mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            } else {
                                sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, cmdId, 0, 2);
                            }
                        } else if (pwdError == 1002 || pwdError == 1003) {
                            // Result codes 1002 and 1003 are both reported as "已有相似密码"; every
                            // other failure becomes a generic add failure.
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(pwdError, "已有相似密码");
                            }
                        } else {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(pwdError, "添加密码失败");
                            }
                        }
                    } else if (map2.containsKey(88)) {
                        MyLogger.ddLog(TAG).e("删除密码返回结果");
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        byte[] mDeletePwdResultByte = (byte[]) map2.get(88);
                        int deletePwdError = BytesUtilsBE.getShort(mDeletePwdResultByte[0], mDeletePwdResultByte[1]);
                        mPwdId = BytesUtilsBE.getShort(mDeletePwdResultByte[2], mDeletePwdResultByte[3]);
                        MyLogger.ddLog(TAG).e("deletepwdError:" + deletePwdError + " deletepwdId:" + mPwdId);
                        // Only success sends the acknowledgement. A failed delete is reported to
                        // the callback with the lock's own result code.
                        if (deletePwdError == 1000) {
                            sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, cmdId, 0, 3);
                        } else {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(deletePwdError, "删除密码失败");
                            }
                        }
                    } else if (map2.containsKey(96)) {

                        MyLogger.ddLog(TAG).e("删除智能钥匙返回结果");
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        byte[] mDeleteIntelligentKeyResultByte = (byte[]) map2.get(96);
                        int deleteIntelligentKeyError = BytesUtilsBE.getShort(mDeleteIntelligentKeyResultByte[0], mDeleteIntelligentKeyResultByte[1]);
                        mDeleteIntelligentKyeId = BytesUtilsBE.getShort(mDeleteIntelligentKeyResultByte[2], mDeleteIntelligentKeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("deleteIntelligentkeyError:" + deleteIntelligentKeyError + " deleteIntelligentKeyId:" + mDeleteIntelligentKyeId);
                        if (deleteIntelligentKeyError == 1000) {
                            sendRemoteRspCommand(mCurGatt, mCurUuid, mCurTranskey, cmdId, 0, 5);
                        } else {
                            if (mDeleteIntelligentKeyCallback != null) {
                                mDeleteIntelligentKeyCallback.onError(deleteIntelligentKeyError, "删除sKey失败");
                            }
                        }
                    } else if (map2.containsKey(163)) {
                        byte[] mFingerFeatureReceiveResultByte = (byte[]) map2.get(163);
                        BytesUtilsBE.getShort(mFingerFeatureReceiveResultByte[0], mFingerFeatureReceiveResultByte[1]);
                    } else if (map2.containsKey(281)) {
                        byte[] mAddNfcByte = (byte[]) map2.get(281);
                        int mNfcAddError = BytesUtilsBE.getShort(mAddNfcByte[0], mAddNfcByte[1]);
                        int nfcId = BytesUtilsBE.getShort(mAddNfcByte[2], mAddNfcByte[3]);
                        MyLogger.ddLog(TAG).e("---add--nfc-----addNfcError---" + mNfcAddError + "---nfcId" + nfcId);
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        MyLogger.ddLog(TAG).e("---add--nfc-----cmdId---=" + cmdId);
                        // Both 1000 and 1405 re-request the card list from the lock. For 1405 the
                        // error callback still runs first.
                        if (mNfcAddError == 1000) {
                            mOperateNfcCallback.onStage(6046, "添加到门锁成功");
                            sendSyncNfcCardListCommand(mCurGatt, mCurUuid);
                        } else if (mNfcAddError == 1400) {
                            mOperateNfcCallback.onError(6047, "NFC门卡满了");
                        } else if (mNfcAddError == 1402) {
                            mOperateNfcCallback.onError(6047, "管理员权限于本地不符");
                        } else if (mNfcAddError == 1403) {
                            mOperateNfcCallback.onError(6047, "激活失败");
                        } else if (mNfcAddError == 1404) {
                            mOperateNfcCallback.onError(6047, "非Acme卡片");
                        } else if (mNfcAddError == 1405) {
                            mOperateNfcCallback.onError(6047, "已经激活过");
                            sendSyncNfcCardListCommand(mCurGatt, mCurUuid);
                        } else if (mNfcAddError == 1406) {
                            mOperateNfcCallback.onError(6047, "操作失败");
                        } else if (mNfcAddError == 1408) {
                            mOperateNfcCallback.onError(6047, "NFC卡片非法");
                        } else if (mNfcAddError == 1409) {
                            mOperateNfcCallback.onError(6047, "添加超时");
                        } else {
                            mOperateNfcCallback.onError(6047, "未知错误");
                        }
                        MyLogger.ddLog(TAG).e("-----nfc----" + BytesUtilsBE.byte2HexStr(mAddNfcByte));
                    } else if (map2.containsKey(282)) {
                        byte[] mDeleteNfcByte = (byte[]) map2.get(282);
                        int mNfcDeleteError = BytesUtilsBE.getShort(mDeleteNfcByte[0], mDeleteNfcByte[1]);
                        MyLogger.ddLog(TAG).e("---delete-------nfc----deleteNfcError----" + mNfcDeleteError);
                        int cmdId = BytesUtilsBE.byteInt((byte[]) map2.get(130));
                        MyLogger.ddLog(TAG).e("---delete--nfc-----cmdId---=" + cmdId);
                        if (mNfcDeleteError == 1000) {
                            mOperateNfcCallback.onStage(6050, "门锁NFC卡片删除成功");
                            //请求nfc列表
                            sendSyncNfcCardListCommand(mCurGatt, mCurUuid);
                        } else if (mNfcDeleteError == 1401) {
                            mOperateNfcCallback.onError(6051, "NFC卡片ID未找到");
                        } else if (mNfcDeleteError == 1402) {
                            mOperateNfcCallback.onError(6051, "管理员权限于本地不符");
                        } else {
                            mOperateNfcCallback.onError(6051, "未知错误");
                        }
                        MyLogger.ddLog(TAG).e("-----nfc----" + BytesUtilsBE.byte2HexStr(mDeleteNfcByte));
                    }
                }
                break;

                // 门锁配置信息
                case 129: {
                    MyLogger.ddLog(TAG).e("门锁配置信息:" + cmd.lockInfoType);
                    // Type 2 carries the lock configuration, and type 1 is the reply to sending
                    // the uuid.
                    if (cmd.lockInfoType == 2) {
                        BleCmdRequestConfigRet requestConfigRet = (BleCmdRequestConfigRet) cmd;
                        mBindLockerInfo = new LockerInfo();
                        mBindLockerInfo.setSn(requestConfigRet.device_sn);
                        mBindLockerInfo.setMac(requestConfigRet.device_mac);
                        mBindLockerInfo.setModelName(requestConfigRet.device_model);
                        mBindLockerInfo.setHardware_version(requestConfigRet.hardware_version);
                        mBindLockerInfo.setProtocol_version(requestConfigRet.protocol_version);
                        mBindLockerInfo.setHas_super(requestConfigRet.has_super);
                        mBindLockerInfo.setFactory_state(requestConfigRet.factory_state);
                        mBindLockerInfo.setApp_version(requestConfigRet.app_version);
                        mBindLockerInfo.setZigbee_version(requestConfigRet.zigbee_version);
                        mBindLockerInfo.setBle_version(requestConfigRet.ble_version);
                        mBindLockerInfo.setFp_version(requestConfigRet.fp_version);
                        mBindLockerInfo.setThimble_status(requestConfigRet.thimble_status);
                        // The lock-body fields are set only when non-empty, so the LockerInfo
                        // defaults remain otherwise.
                        if (!TextUtils.isEmpty(requestConfigRet.lockbody_version)) {
                            mBindLockerInfo.setLockbody_version(requestConfigRet.lockbody_version);
                        }
                        if (!TextUtils.isEmpty(requestConfigRet.lockbody_sn)) {
                            mBindLockerInfo.setLockbody_sn(requestConfigRet.lockbody_sn);
                        }
                        mIsHasSuper = mBindLockerInfo.getHas_super();
                        mCurrentLockSn = mBindLockerInfo.getSn();
                        MyLogger.ddLog(TAG).d("mBindLockerInfo:" + mBindLockerInfo.getSn() + "mac:" + mBindLockerInfo.getMac()
                                + ", modelname:" + mBindLockerInfo.getModelName() + ", factory sn:" + mBindLockerInfo.getFactory_state());
                        if (mActionMode == 7 || mActionMode == 12) {
                            /**
                             * 向服务器发送请求，拿uuid 与secret
                             * */
                            if (mUserType == 0) {
                                mHttpMethod.getServerUuid(mContext, mCurUuid, mBindLockerInfo, new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            UuidAndSecretInfo uuidAndSecretInfo = (UuidAndSecretInfo) objects[1];
                                            // The trans key and secret key must be stored before
                                            // the uuid is sent. Later commands in the bind flow
                                            // encrypt with mCurTranskey.
                                            mCurTranskey = uuidAndSecretInfo.getTrans_secret();
                                            mCurtransSecretKey = uuidAndSecretInfo.getTrans_secret_key();
                                            //向蓝牙锁发送uuid与跨域密钥
                                            sendUuidCommand(mCurGatt, uuidAndSecretInfo.getUuid(), mCurtransSecretKey);
                                        } else {
                                            bindFailCallback(mBindMethodCallback, mContext.getString(R.string.accessToken_invalid));
                                        }

                                    }

                                    @Override
                                    public void onWrong(String s) {

                                        bindFailCallback(mBindMethodCallback, s);
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        bindFailCallback(mBindMethodCallback, s);
                                    }
                                });
                            } else if (mUserType == 1) {
                                getBindDeviceChannel(mBindLockerInfo.getSn());
                            }
                        }
                    } else if (cmd.lockInfoType == 1) {
                        MyLogger.ddLog(TAG).d("发送uuid成功");
                        if (mActionMode == 7) {
                            BleCmdSendUuidRet cmdSendUuidRet = (BleCmdSendUuidRet) cmd;
                            if (cmdSendUuidRet.errorCode == 0) {
                                // The condition reduces to user type 1.
                                if (mUserType != 0 && mUserType == 1) {
                                    mHttpMethod4C.deviceRegisterOk(mContext, mCurUuid, "ok", new HttpInterface.GeneralCallbackInBle() {
                                        @Override
                                        public void onSuccess(Object... objects) {
                                            int errorCode = (int) objects[0];
                                            if (errorCode == 0) {
                                                bindUserDevice();
                                            }
                                        }

                                        @Override
                                        public void onWrong(String s) {
                                            bindFailCallback(mBindMethodCallback, s);

                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            bindFailCallback(mBindMethodCallback, s);
                                        }
                                    });
                                }
                            }
                        } else if (mActionMode == 12) {
                            MyLogger.ddLog(TAG).e("暗绑进程：开始取系统时间并且发送给设备");
                            mHttpMethod.fetchServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    int errorCode = (int) objects[0];
                                    if (errorCode == 0) {
                                        long serverTime = (long) objects[1];
                                        sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, serverTime);
                                    }
                                }

                                @Override
                                public void onWrong(String s) {
                                    bindFailCallback(mBindMethodCallback, s);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    bindFailCallback(mBindMethodCallback, s);
                                }
                            });
                        }
                    }
                }
                break;

                // uuid 返回
                case 5: {
                    BleCmdUuidRet cmdUuidRet = (BleCmdUuidRet) cmd;
                    MyLogger.ddLog(TAG).e("handleCommand on Uuid Return, errorCode=" + cmdUuidRet.errorCode + " uuid=" + cmdUuidRet.uuid);

                    if (cmdUuidRet.errorCode == 0) {
                        if (!TextUtils.isEmpty(cmdUuidRet.uuid)) {
                            if (mActionMode == 1) {
                                MyLogger.ddLog(TAG).e("开锁配置过程中，比较uuid， mCurUuid is: " + mCurUuid + "  获得的uuid is: " + cmdUuidRet.uuid);
                                // A mismatching uuid returns before setActionMode(0), so mode 1
                                // stays active after the error.
                                if (!mCurUuid.equals(cmdUuidRet.uuid)) {
                                    mGeneralCallback.onError(5019, "门锁匹配错误");
                                    return;
                                }
                                HashMap uuidAddrMap;
                                uuidAddrMap = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                                if (uuidAddrMap.containsKey(mCurUuid)) {
                                    uuidAddrMap.remove(mCurUuid);
                                }
                                uuidAddrMap.put(mCurUuid, mCurGatt.getDevice().getAddress());
                                MyLogger.ddLog(TAG).e("match mPhoneNum:" + mPhoneNum);

                                FileUtils.syncHashMapToFile(mContext, uuidAddrMap, mPhoneNum + "_uuid_addr");
                                if (mGeneralCallback != null) {
                                    mGeneralCallback.onSuccess(5020, "门锁匹配成功");
                                }
                                // The access token must be at least 16 characters long; only its
                                // first 16 are sent.
                                mHttpMethod.getBleKey(mContext, cmdUuidRet.uuid, getAccessToken().substring(0, 16), new HttpInterface.GeneralCallbackInBle() {
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        int errorCode = (int) objects[0];
                                        if (errorCode == 0) {
                                            mBleKey = (BleKeyInfo) objects[1];
                                            sendBleKeyCommand(mCurGatt, mBleKey, mCurUuid, mCurTranskey); // 发送给设备，蓝牙钥匙信息
                                        }
                                    }

                                    @Override
                                    public void onWrong(String s) {

                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        mGeneralCallback.onError(5019, "配置设备失败");
                                    }
                                });
                            } else if (mActionMode == 2) {

                                MyLogger.ddLog(TAG).e("配置过程中，比较uuid， mCurUuid is: " + mCurUuid + "  获得的uuid is: " + cmdUuidRet.uuid);
                                if (mCurUuid.equals(cmdUuidRet.uuid)) {
                                    HashMap uuidAddrMap;
                                    uuidAddrMap = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                                    if (uuidAddrMap.containsValue(mCurUuid)) {
                                        uuidAddrMap.remove(mCurUuid);
                                    }
                                    uuidAddrMap.put(mCurUuid, mCurGatt.getDevice().getAddress());
                                    FileUtils.syncHashMapToFile(mContext, uuidAddrMap, mPhoneNum + "_uuid_addr");
                                    mGeneralCallback.onSuccess("恭喜您，配置成功啦");
                                } else {
                                    mGeneralCallback.onError(5019, "配置设备失败");
                                    if (mCurGatt != null) {
                                        mCurGatt.disconnect();
                                    }
                                }

                            }
                        } else {
                            mGeneralCallback.onError(5019, "获取uuid失败");
                        }
                    }
                    // Every other outcome of the uuid reply, including a non-zero error code, ends
                    // with the action mode reset to 0.
                    setActionMode(0);

                }
                break;

                // 开锁结果
                case 4: {
                    BleCmdUnlockRet cmdUnlockRet = (BleCmdUnlockRet) cmd;
                    int errcode = cmdUnlockRet.errorCode;
                    // With header version 7 and an encrypted payload, the first byte of tag 1 is
                    // read as unsigned and replaces the plain error code from the frame header.
                    if (mL2HeaderVersion == 7 && cmdUnlockRet.encryptData != null) {
                        HashMap bigMap2 = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(), cmdUnlockRet.encryptData, cmdUnlockRet.signData, BleCommand.nonce);
                        if (bigMap2.containsKey(1)) {
                            byte[] errorCodeByte = (byte[]) bigMap2.get(1);
                            errcode = errorCodeByte[0] & 0xff;
                        }
                    }
                    MyLogger.ddLog(TAG).e("handleCommand onUnlockResult errorcode=" + errcode);

                    if (errcode == 0) {
                        if (mGeneralCallback != null) {
                            mGeneralCallback.onSuccess(0, "开锁成功");
                        }
                        MyLogger.ddLog(TAG).e("---开锁成功----");
                        // 每天一次
                        long lastUtcTime = (long) SPUtil.getInstance(mContext).get("sp_sync_utc_time" + mCurrentLockMac, new Long(0L));
                        MyLogger.ddLog(TAG).e("sendUtcTimeCommand--difftime" + (mServerTime - lastUtcTime));
                        // Resends UTC time at most once per 24 hours per lock MAC, which requires
                        // mServerTime in milliseconds: 86,400,000 ms is one day. Example: a stored
                        // value of 1,000,000 and a server time of 87,400,000 differ by exactly one
                        // day, so the sync runs. The stamp is written before sending, so a failed
                        // send is not retried until the next day.
                        if ((mServerTime - lastUtcTime) >= 60 * 60 * 24 * 1000L) {
                            SPUtil.getInstance(mContext).put("sp_sync_utc_time" + mCurrentLockMac, mServerTime);
                            if (mL2HeaderVersion == 7) {
                                MyLogger.ddLog(TAG).e("sendUtcTimeCommandIDSquare()");
                                sendUtcTimeCommandIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                        mServerTime, mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            } else if (mUseProtocolType == 1) {
                                MyLogger.ddLog(TAG).e("sendUtcTimeCommandNewProtocol()");
                                sendUtcTimeCommandNewProtocol(mCurGatt, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mServerTime,
                                        mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            } else {
                                sendUtcTimeCommand(mCurGatt, mCurUuid, mCurTranskey, mServerTime);
                            }
                        }
                        return;
                    }
                    // Maps the lock's unlock error onto the code passed to the callback. Lock 4
                    // becomes 3 and also requests a new key. Lock 2 or 3 becomes 2. Lock 6 becomes
                    // 4 and reports the reset to the server. Lock 5 stays 5, lock 1 becomes 6, and
                    // any other value stays 1.
                    int errorCode = 1;
                    if (errcode == 4) {
                        // The key reset completes asynchronously. The "开锁失败" error callback below
                        // fires before this request returns, so a caller retrying at once may
                        // still hold the old key.
                        mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                int errorCode = (int) objects[0];
                                if (errorCode == 0) {
                                    mBleKey = (BleKeyInfo) objects[1];
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                    MyLogger.ddLog(TAG).e("重置蓝牙钥匙");
                                }
                            }

                            @Override
                            public void onWrong(String s) {

                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
                        errorCode = 3;
                    } else if (errcode == 2 || errcode == 3) {
                        errorCode = 2;
                    } else if (errcode == 6) {
                        mHttpMethod4C.updateLockResetState(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
                            @Override
                            public void onSuccess(Object... objects) {
                                mGeneralCallback.onSuccess(6, "门锁已被重置");

                            }

                            @Override
                            public void onWrong(String s) {

                            }

                            @Override
                            public void onError(int i, String s) {
                                mGeneralCallback.onError(i, s);

                            }
                        });
                        errorCode = 4;
                    } else if (errcode == 5) {
                        errorCode = 5;
                    } else if (errcode == 1) {
                        errorCode = 6;
                    }

                    if (mGeneralCallback != null) {
                        mGeneralCallback.onError(errorCode, "开锁失败");
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns false whenever no firmware image is loaded. The bound is written as `length <= size
     * - offset` rather than `offset + length <= size`, so a large offset plus a large length
     * cannot overflow int and pass. Example: a 1000-byte image with offset 990 and length 16
     * fails, because only 10 bytes remain. Offset 1000 with length 0 passes, since a chunk may end
     * exactly at the end of the image.
     */
    private boolean isOtaChunkInRange(int offset, int length) {
        return mOtaAppFileByte != null && offset >= 0 && length >= 0
                && offset <= mOtaAppFileByte.length && length <= mOtaAppFileByte.length - offset;
    }
}
