package com.norbetro.ydblesdk.manager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.google.gson.Gson;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.Constants;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.IntelligentKeyInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.LockStatusInfo;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.openapi.YDBleOpenApiImpl;
import com.norbetro.ydblesdk.stack.BleCmdBatteryRet;
import com.norbetro.ydblesdk.stack.BleCmdEncryptRet;
import com.norbetro.ydblesdk.stack.BleCmdIntelligentKeyInfoRet;
import com.norbetro.ydblesdk.stack.BleCmdPostDeviceRet;
import com.norbetro.ydblesdk.stack.BleCmdRequestConfigRet;
import com.norbetro.ydblesdk.stack.BleCmdSignErrorRet;
import com.norbetro.ydblesdk.stack.BleCmdUnlockRet;
import com.norbetro.ydblesdk.stack.BleCommand;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds the state of one lock session: the GATT connection, the current uuid, the action mode and
 * the callbacks waiting on the lock. Incoming frames are routed by command id and then by
 * mActionMode.
 */
public class YDBleManager {

    private String TAG = "YDBleManager";

    /**
     * Shared by all instances; cached BLE keys are looked up by lock uuid.
     */
    private static DeviceInfoManager mDeviceInfoManger;

    /**
     * A single HTTP client shared by all instances.
     */
    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    private BluetoothGatt mCurGatt = null;
    private BluetoothGattService mUartService;
    private Context mContext = null;
    private byte[] mData;
    private BleKeyInfo mBleKey;
    private LockPasswordInfo mNeedAddPwd;
    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.OperateFpCallback mOperateFpCallback = null;
    private YDBleCallback.GeneralCallback mVoiceSizeCallback = null;
    private YDBleCallback.GeneralCallback mGetLockInfoCallback = null;

    private int mActionMode = 0;
    private int mSyncTimezone;
    private int mSyncDstOffset;

    private List<Integer> mPwdIdList = new ArrayList<>();
    private static int mPwdId;
    private List<Integer> fingerPrintIdList = new ArrayList<>();
    private List<Integer> mThemeIdList = new ArrayList<>();
    private String mCurUuid = "";
    private boolean mIsFirstDisconnect;
    private int mBleKeyUsed = 2;//1已使用，2未使用
    private ArrayList<LockPasswordInfo> mLockPasswords = new ArrayList<>();
    private ArrayList<FingerPrint> mLockFingerPrints = new ArrayList<>();
    private ArrayList<BleKeyInfo> mServerBleKeyList =new ArrayList<>();
    private ArrayList<LockPasswordInfo> mServerPasswordList = new ArrayList<>();
    private ArrayList<FingerPrint> mServerFpList = new ArrayList<>();


    private long mRspStamp = 0;


    private BluetoothGattCharacteristic mUartROCharatoristic = null;


    private int mVoiceSize;
    private int mLockStatusSetType = -1;
    private int mLockThemeSyncType = -1;
    private int mSetLockThemeId;

    private int mUseProtocolType = 0;//Protocol in use
    // 0 old protocol  1 new symmetric encryption algorithm;  2 IDSquare protocol

    private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback;

    private boolean mIsSendLockBufkeyToLock;

    private IntelligentKeyInfo mIntelligentKeyInfo;

    private int mDeleteIntelligentKyeId;

    private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback;

    public YDBleCallback.GeneralCallback mGetLockVersionInfoCallback;

    private String mIntelligentKeyChallengeCode;
    private int mDeviceType;//0 门锁设备  1 KeyPad设备
    private String mIntelligentKeyLockBuf;

    public YDBleCallback.GeneralCallback mSyncTimeCallback;
    public YDBleCallback.GeneralCallback mSyncLockThemesCallback;

    private long mSyncTime;

    private YDBleCallback.GeneralCallback mAddKeypadCallback;

    /**
     * The write position into mData. sendDataPrepare resets it to 0 before every new send.
     */
    private int mOffset = 0;

    private boolean mNormalDisconnected;//是否为正常断开连接的

    private int mAddFPId;

    /**
     * A value of 7 selects the IDSquare parsers and decryption for every tag below. Other values
     * use the older parsers.
     */
    private int mL2HeaderVersion = 4;

    private YDBleCallback.GeneralCallback mUpdateFirmwareCallback;

    private boolean mNotBleConnectTypeAuth = false;

    private YDBleCallback.GeneralCallback mGetDeviceVersionsCallback;
    
    private YDBleCallback.GeneralCallback mGetLockStatusCallback;
    private YDBleCallback.GeneralCallback mCloseLockCallback;

    private YDBleCallback.GeneralCallback mGetWifiCallback;
    //用于设置门锁连接wifi
    private YDBleCallback.GeneralCallback mSetApInfoCallback;

    /**
     * Sending stops with only a log entry when mData is null or the service or characteristic
     * cannot be found, and no callback is told.
     */
    private void sendDataPrepare() {
        if (mData == null) {
            MyLogger.ddLog(TAG).e("send data prepare: data null");
            return;
        }
        MyLogger.ddLog(TAG).d("send data prepare: mData:" + DingTextUtils.convertToHexString(mData));

        // When mCurGatt is null, mUartService keeps the service found on an earlier call.
        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("send data prepare: get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("send data prepare: get mUartROCharatoristic null");
            return;
        }
        // A no-response write gets no acknowledgement from the peripheral for each packet.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(mCurGatt);
    }

    private void handleCommand(BleCommand cmd) {
        MyLogger.ddLog(TAG).e("start handle command is: " + cmd);
        if(cmd != null){
            // The command id and transport flag are read from static fields of BleCommand, not
            // from cmd, so they describe the most recently parsed frame; handleCommand has to run
            // before another frame is parsed, or the switch will route cmd by the wrong id and the
            // casts below will fail.
            MyLogger.ddLog(TAG).e("start handle command id is: " + BleCommand.cmdid + ", transport flag: " + BleCommand.l1_header_transport_flag);
            switch (BleCommand.cmdid) {
                // Transport flag 1 carries data that is forwarded to the server. Otherwise the
                // frame is a config request and is cast for device registration.
                case 1:
                    if (BleCommand.l1_header_transport_flag == 1) {
                        sendUuidResultToServer(cmd.through_data);
                    } else {
                        deviceRegistToServer((BleCmdRequestConfigRet)cmd);
                    }
                    break;
                // Command ids 2 and 3 share one handler and must both parse as BleCmdEncryptRet.
                case 2:
                case 3:
                    sendBleKeyResult((BleCmdEncryptRet)cmd);
                    break;
                //开关锁结果
                case 4:
                    BleCmdUnlockRet unlockRet = (BleCmdUnlockRet)cmd;
                    int unlockErrorCode = unlockRet.errorCode;
                    int hardlock = unlockRet.hardlock;
                    // For header version 7 with an encrypted payload, the clear error code is
                    // replaced by the first byte of tag 1 of the decrypted map. The byte is read
                    // unsigned, so 0xF0 gives 240, not -16. If tag 1 is missing, the clear code is
                    // kept.
                    if(mL2HeaderVersion == 7 && unlockRet.encryptData != null){
                        HashMap unlockMap = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                unlockRet.encryptData,
                                unlockRet.signData,
                                unlockRet.nonce);
                        if(unlockMap.containsKey(1)){
                            unlockErrorCode = ((byte[]) unlockMap.get(1))[0] & 0xFF;
                        }
                    }
                    MyLogger.ddLog(TAG).e("handleCommand onUnlockResult errorcode: " + unlockErrorCode);
                    // The finished flag is set before any callback runs, on both the success and
                    // the failure path.
                    YDBleOpenApiImpl.mLastCommunicationFinish = true;
                    // On success, unlock mode (1) reports through mGeneralCallback and keeps it
                    // set; close mode (37) reports once and clears mCloseLockCallback. Any other
                    // mode gets no callback. The break skips the failure mapping.
                    if(unlockErrorCode == 0){
                        if(mActionMode == 1 && mGeneralCallback != null){
                            MyLogger.ddLog(TAG).e("handleCommand 11 onUnlockResult mGeneralCallback: " + mGeneralCallback);
                            mGeneralCallback.onSuccess(0, hardlock, "开锁成功");
                        }else if(mActionMode == 37){
                            if(mCloseLockCallback != null){
                                mCloseLockCallback.onSuccess(0, hardlock, "关锁成功");
                                mCloseLockCallback = null;
                            }
                        }
                        break;
                    }
                    // Lock error codes are mapped to SDK fail codes: 4 gives 3 (plus a token reset
                    // request), 6 gives 4 (plus a server reset-state update), 5 gives 5, 1 gives
                    // 6, 15 gives 5028 and 16 gives 5029. Codes 2 and 3 keep the default 2, and
                    // any other code gives 1.
                    int failCode = 2;
                    if(unlockErrorCode == 4){
                        // The fail callback below fires right away with failCode 3; it does not
                        // wait for this request. The new key replaces mBleKey and the cached key
                        // only when the server result in obj[0] is 0. Otherwise the old key stays
                        // in use.
                        mHttpMethod4C.resetBleToken(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... obj) {
                                if(((Integer) obj[0]).intValue() == 0){
                                    BleKeyInfo bleKeyInfo = (BleKeyInfo) obj[1];
                                    mBleKey = bleKeyInfo;
                                    mBleKeyUsed = bleKeyInfo.getUsed();
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                    MyLogger.ddLog(TAG).e("重置蓝牙钥匙");
                                }
                            }
                            @Override
                            public void onError(int code, String reason) {
                            }
                            @Override
                            public void onWrong(String message) {
                            }
                        });
                        failCode = 3;
                    }else if(unlockErrorCode != 2 && unlockErrorCode != 3){
                        if(unlockErrorCode == 6){
                            // In unlock mode, mGeneralCallback first gets failCode 4 from the code
                            // below. When this request finishes, it can get a second onError,
                            // either code 6 or the server's own code.
                            HttpMethod4C.updateLockResetState(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                                @Override
                                public void onSuccess(Object... obj) {
                                    if(mGeneralCallback!=null){
                                        mGeneralCallback.onError(6, "门锁已被重置");
                                    }
                                }

                                @Override
                                public void onError(int code, String reason) {
                                    if(mGeneralCallback!=null){
                                        mGeneralCallback.onError(code, reason);
                                    }
                                }

                                @Override
                                public void onWrong(String message) {
                                }
                            });
                            failCode = 4;
                        }else if(unlockErrorCode == 5){
                            failCode = 5;
                        }else if(unlockErrorCode == 1){
                            failCode = 6;
                        }else if(unlockErrorCode == 15){
                            failCode = 5028;
                        }else if(unlockErrorCode == 16){
                            failCode = 5029;
                        }else{
                            failCode = 1;
                        }
                    }
                    // The unlock callback is not cleared after an error, but the close callback is
                    // cleared so that it reports at most once.
                    if(mActionMode == 1 && mGeneralCallback != null){
                        mGeneralCallback.onError(failCode, "开锁失败");
                        break;
                    }
                    if(mActionMode == 37 && mCloseLockCallback != null){
                        mCloseLockCallback.onError(failCode, "关锁失败");
                        mCloseLockCallback = null;
                    }
                    break;

                case 134:
                    if(mActionMode == 20){
                        BleCmdIntelligentKeyInfoRet keyInfoRet = (BleCmdIntelligentKeyInfoRet)cmd;
                        if(keyInfoRet != null){
                            int bleCmd = keyInfoRet.ble_cmd;
                            int keyErrorCode = keyInfoRet.errorCode;
                            if(bleCmd == 45){
                                mIntelligentKeyInfo = new IntelligentKeyInfo();
                                mIntelligentKeyInfo.setSn(keyInfoRet.device_sn);
                                mIntelligentKeyInfo.setMac(keyInfoRet.device_mac);
                                mIntelligentKeyInfo.setModel(keyInfoRet.device_model);
                                mIntelligentKeyInfo.setApp_version(keyInfoRet.app_version);
                                mIntelligentKeyInfo.setHardware_version(keyInfoRet.hardware_version);
                                mIntelligentKeyInfo.setBle_version(keyInfoRet.ble_version);
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY mIntelligentKeyInfo:" + mIntelligentKeyInfo.toString());
                                // The device info is stored first, then command 44 is requested;
                                // its challenge code is handled in the next branch, which
                                // registers the key.
                                sendLockInfoCommand(44);
                            }else if(bleCmd == 44){
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY challenge code:" + keyInfoRet.challengeCode);
                                mIntelligentKeyChallengeCode = BytesUtilsBE.bytes2HexString(keyInfoRet.challengeCode);
                                registerIntelligentKey();
                            }else if(bleCmd == 46 && keyErrorCode == 0){
                                if(mAddIntelligentKeyCallback != null){
                                    mAddIntelligentKeyCallback.onProgress(6032, "向sKey发送key_buf成功");
                                }
                                MyLogger.ddLog(TAG).e("-------向智能钥匙发送key_buf成功-----");
                            }
                        }
                    }else if(mActionMode == 29 || mActionMode == 32){
                        BleCmdIntelligentKeyInfoRet keypadRet = (BleCmdIntelligentKeyInfoRet)cmd;
                        if(keypadRet != null){
                            int bleCmd = keypadRet.ble_cmd;
                            int keypadErrorCode = keypadRet.errorCode;
                            if(bleCmd == 69){
                                mIntelligentKeyInfo = new IntelligentKeyInfo();
                                mIntelligentKeyInfo.setSn(keypadRet.device_sn);
                                mIntelligentKeyInfo.setMac(keypadRet.device_mac);
                                mIntelligentKeyInfo.setModel(keypadRet.device_model);
                                mIntelligentKeyInfo.setApp_version(keypadRet.app_version);
                                mIntelligentKeyInfo.setHardware_version(keypadRet.hardware_version);
                                mIntelligentKeyInfo.setBle_version(keypadRet.ble_version);
                                mIntelligentKeyInfo.setChallenge_code(BytesUtilsBE.bytes2HexString(keypadRet.challengeCode));
                                mIntelligentKeyInfo.setBattery(keypadRet.battery);
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_KEYPAD mIntelligentKeyInfo:" + mIntelligentKeyInfo.toString());
                                registerKeypad();
                            }else if(bleCmd == 70){
                                MyLogger.ddLog(TAG).e("YD_BLE_MODE_ADD_INTELLIGENT_KEY challenge code:" + keypadRet.challengeCode);
                                if(mUpdateFirmwareCallback != null){
                                    mUpdateFirmwareCallback.onProgress(6046, "启动keypad OTA");
                                }
                                getKeypadOtaStartData(BytesUtilsBE.bytes2HexString(keypadRet.challengeCode));
                            }else if(bleCmd == 71){
                                if(keypadErrorCode == 0){
                                    // On success, message 117 is cancelled and the disconnect is
                                    // marked normal before disBleConnect runs. Message 116 is then
                                    // posted after 100 ms.
                                    mHandler.removeMessages(117);
                                    if(mAddKeypadCallback != null){
                                        mAddKeypadCallback.onProgress(6039, "向Keypad发送key_buf成功");
                                    }
                                    MyLogger.ddLog(TAG).e("-------向keypad发送key_buf成功-----");
                                    mNormalDisconnected = true;
                                    disBleConnect();
                                    mHandler.sendEmptyMessageDelayed(116, 100L);
                                }else{
                                    // The add-keypad callback is cleared on failure, so it reports
                                    // only once.
                                    if(mAddKeypadCallback != null){
                                        mAddKeypadCallback.onError(5030, "error: " + keypadErrorCode);
                                        mAddKeypadCallback = null;
                                    }
                                }
                            }else if(bleCmd == 74){
                                if(keypadErrorCode == 0){
                                    MyLogger.ddLog(TAG).e("-------启动keypad ota成功-----");
                                    // The flag is set before scanning, so that the next connection
                                    // is marked as not a normal BLE connect for authentication.
                                    mNotBleConnectTypeAuth = true;
                                    scanNewMacForOtaBle();
                                }else{
                                    MyLogger.ddLog(TAG).e("-------启动keypad ota失败-----");
                                    if(mUpdateFirmwareCallback != null){
                                        mUpdateFirmwareCallback.onError(6204, "启动keypad ota失败");
                                    }
                                }
                            }
                        }
                    }else if(mActionMode == 34 && mDeviceType == 1){
                        BleCmdIntelligentKeyInfoRet versionRet = (BleCmdIntelligentKeyInfoRet)cmd;
                        if(versionRet != null){
                            int bleCmd = versionRet.ble_cmd;
                            if(bleCmd == 75){
                                if(mGetDeviceVersionsCallback !=null){
                                    mGetDeviceVersionsCallback.onProgress(6047,"从keypad获取版本成功");
                                }
                                uploadKeypadVersions(versionRet.app_version, versionRet.hardware_version);
                            }
                        }
                    }else if(mActionMode == 39){
                        BleCmdPostDeviceRet wifiRet = (BleCmdPostDeviceRet)cmd;
                        if(mGetWifiCallback != null){
                            mGetWifiCallback.onSuccess(wifiRet.ssidList);
                            mGetWifiCallback = null;
                        }
                    }else {
                        BleCmdPostDeviceRet bleCmdPostDeviceRet= (BleCmdPostDeviceRet)cmd;
                        if (mActionMode == 19) {
                            LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo(bleCmdPostDeviceRet.settingsData, mL2HeaderVersion);
                            if(mGetLockInfoCallback != null&&lockStatusInfo != null){
                                MyLogger.ddLog(TAG).d("lockStatusInfo: " + lockStatusInfo.toString());
                                mGetLockInfoCallback.onSuccess(lockStatusInfo);
                            }
                        }else if(mActionMode == 1){                //收到挑战码后发送开锁
                            byte[] challengeRandom = bleCmdPostDeviceRet.challengeRandom;
                            MyLogger.ddLog(TAG).e("YD_BLE_MODE_UNLOCK challenge random:"+challengeRandom);
                            if((mUseProtocolType == 1 || mUseProtocolType == 2) && challengeRandom != null) {
                                sendUnlockCommandNewProtocol(challengeRandom);
                                break;
                            }

                        }else if(mActionMode == 37){//收到挑战码后发送关锁
                            byte[] challengeRandom = bleCmdPostDeviceRet.challengeRandom;
                            MyLogger.ddLog(TAG).e("YD_BLE_MODE_CLOSE_LOCK challenge random:"+challengeRandom);
                            if((mUseProtocolType == 1 || mUseProtocolType == 2) && challengeRandom != null) {
                                sendCloseLockCommand(mBleKey,0xFFFFFF01,1, challengeRandom);
                                break;
                            }
                        }
                        // This timestamp is multiplied by 1000 wherever it is uploaded, so 1234
                        // becomes 1234000. timeStamp2 is a long, so the product does not overflow
                        // int.
                        long timeStamp2= bleCmdPostDeviceRet.timeStamp;
                        MyLogger.ddLog(TAG).e("接收到post_device_data 数据" + bleCmdPostDeviceRet.toString());
                        HashMap map2 = null ;
                        // The payload is decrypted with the IDSquare routine when mL2HeaderVersion
                        // is 7, and with the new-protocol routine only when mUseProtocolType is 1.
                        // Any other combination, or a frame without encryptData, leaves map2 null,
                        // and the frame goes to the unencrypted OTA handler instead.
                        if(bleCmdPostDeviceRet.encryptData != null ){
                            if(mL2HeaderVersion == 7){
                                map2 = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                        bleCmdPostDeviceRet.encryptData,
                                        bleCmdPostDeviceRet.signData,
                                        cmd.nonce);
                            }else if(mUseProtocolType == 1){
                                map2 = StackL2.decryptDataNewProtocol(bleCmdPostDeviceRet.encryptData, mCurUuid,timeStamp2,mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                            }
                        }
                        if(map2 == null){
                            customUnencryptOTAProcess(bleCmdPostDeviceRet);
                            break;
                        }
                        // Tags are tested in this fixed order and the chain stops at the first
                        // hit, so a decrypted map that carries several of these tags is handled
                        // only for the earliest one listed here.
                        if (map2.containsKey(16)) {
                            // Only the constructor runs; the object is not kept.
                            new BleCmdBatteryRet( cmd.seqId, map2);
                        }else if (map2.containsKey(164)) {
                            byte[] bleKeyIds = (byte[])map2.get(164);
                            MyLogger.ddLog(TAG).e("蓝牙钥匙id列表："+BytesUtilsBE.byte2HexStr(bleKeyIds));
                            if(mL2HeaderVersion == 7) {
                                StackL2.parsePwdIdListIDSquare(bleKeyIds);
                            }else {
                                StackL2.parsePwdIdList(bleKeyIds);
                            }
                        }else if (map2.containsKey(68)) {
                            // The id list replaces mPwdIdList. An empty list uploads the collected
                            // passwords at once, because the upload in the tag 71 branch waits for
                            // the counts to match.
                            byte[] pwdIdBytes = (byte[])map2.get(68);
                            if(mL2HeaderVersion == 7) {
                                mPwdIdList = StackL2.parsePwdIdListIDSquare(pwdIdBytes);
                            }else {
                                mPwdIdList = StackL2.parsePwdIdList(pwdIdBytes);
                            }
                            MyLogger.ddLog(TAG).e("mPwdIdList size:"+mPwdIdList.size());
                            if(mPwdIdList.size() == 0){
                                uploadPwdListToServer4C(mLockPasswords, timeStamp2*1000l);
                            }
                        }else if (map2.containsKey(71)) {
                            // Password details can arrive over several frames. They are added to
                            // mLockPasswords, and the merge and upload run only when that count
                            // equals the id count from tag 68. For example, 5 ids sent as frames
                            // of 3 and 2: the first frame breaks here and the second one uploads.
                            // Nothing here clears mLockPasswords, so the counts match only if it
                            // was empty when the sync began.
                            byte[] pwdListBytes = (byte[])map2.get(71);
                            MyLogger.ddLog(TAG).e("pwd lock post data："+BytesUtilsBE.byte2HexStr(pwdListBytes));
                            ArrayList<LockPasswordInfo> pwdList;
                            if(mL2HeaderVersion == 7) {
                                pwdList = StackL2.parsePwdListIDSquare(pwdListBytes);
                            }else {
                                pwdList = StackL2.parsePasswordList(pwdListBytes);
                            }
                            MyLogger.ddLog(TAG).e("parse pwd data to gson："+new Gson().toJson(pwdList));
                            if(pwdList != null){
                                MyLogger.ddLog(TAG).e("pwdList size:"+pwdList.size());
                                mLockPasswords.addAll(pwdList);
                            }

                            MyLogger.ddLog(TAG).e("mLockPasswords size:"+mLockPasswords.size() + " mPwdIdList size is: " + mPwdIdList.size());

                            if(mLockPasswords.size() != mPwdIdList.size()){
                                break ;
                            }

                            for (LockPasswordInfo lockPasswordInfo: mServerPasswordList
                                 ) {
                                MyLogger.ddLog(TAG).e("localPwdList :"+lockPasswordInfo.toString());
                            }

                            // Server fields are copied onto the lock entry with the same id,
                            // taking the first match only. A lock-side state of 2 becomes 5;
                            // otherwise the server state is taken. Lock entries with no server
                            // match keep their lock values, and server entries the lock does not
                            // report are dropped.
                            if(mLockPasswords.size() >0 && mServerPasswordList.size()>0){
                                    for(int j = 0 ; j < mServerPasswordList.size(); j++){
                                        LockPasswordInfo serverPwdInfo = mServerPasswordList.get(j);
                                        LockPasswordInfo localPwdInfo ;
                                        for(int i = 0 ; i < mLockPasswords.size(); i++){
                                            localPwdInfo = mLockPasswords.get(i);
                                            int pwdId = localPwdInfo.getId();
                                            if(serverPwdInfo.getId() == pwdId){
                                                mLockPasswords.get(i).setName(serverPwdInfo.getName());
                                                mLockPasswords.get(i).setOperation(serverPwdInfo.getOperation());
                                                mLockPasswords.get(i).setOperation_stage(serverPwdInfo.getOperation_stage());
                                                if(mLockPasswords.get(i).getPwd_state() == 2){
                                                    mLockPasswords.get(i).setPwd_state(5);
                                                }else {
                                                    mLockPasswords.get(i).setPwd_state(serverPwdInfo.getPwd_state());
                                                }
                                                mLockPasswords.get(i).setNotify(serverPwdInfo.getNotify());
                                                mLockPasswords.get(i).setTime(serverPwdInfo.getTime());
                                                mLockPasswords.get(i).setUserid(serverPwdInfo.getUserid());
                                                break ;
                                            }
                                    }
                                }
                            }

                            uploadPwdListToServer4C(mLockPasswords, timeStamp2*1000l);

                        }else if (map2.containsKey(84)) {//指纹录入进度
                            byte[] blekeyResultByte = (byte[])map2.get(84);
                            HashMap blekey_resultMap;
                            if(mL2HeaderVersion == 7) {
                                blekey_resultMap = BleStack.originalDataToMapIDSquare(blekeyResultByte);
                            }else {
                                blekey_resultMap = BleStack.originalDataToMap(blekeyResultByte);
                            }
                            // All four values start at -1. A missing tag 131 therefore counts as
                            // an error and ends enrolment with 6019, and a missing step reports
                            // nothing.
                            int stepNum = -1;
                            int totleCount = -1;
                            int currentCount = -1;
                            int errorCode2 = -1;
                            if(blekey_resultMap.containsKey( 142)){//进度
                                byte[] addFpProgressByte =  (byte[])blekey_resultMap.get( 142);
                                stepNum = BytesUtilsBE.getShort(addFpProgressByte[0], addFpProgressByte[1]);
                            }
                            if(blekey_resultMap.containsKey( 143)){//总进度
                                byte[] addFpStageProgressByte =  (byte[])blekey_resultMap.get( 143);
                                totleCount = BytesUtilsBE.getShort(addFpStageProgressByte[0], addFpStageProgressByte[1]);
                                // Tag 143 holds two two-byte values: the total count first, then
                                // the current count.
                                currentCount = BytesUtilsBE.getShort(addFpStageProgressByte[2], addFpStageProgressByte[3]);
                            }
                            if(blekey_resultMap.containsKey( 131)){
                                byte[] errorCodeByte = (byte[])blekey_resultMap.get( 131);
                                errorCode2 = BytesUtilsBE.getShort(errorCodeByte[0], errorCodeByte[1]);
                            }
                            if(blekey_resultMap.containsKey( 73 )){
                                byte[] fpIdByte = (byte[])blekey_resultMap.get( 73 );
                                // mAddFPId is kept for the save-complete report sent when tag 223
                                // returns 1002.
                                mAddFPId = BytesUtilsBE.getShort(fpIdByte[0], fpIdByte[1]);
                                MyLogger.ddLog(TAG).e("add fp id:"+mAddFPId);
                            }
                            MyLogger.ddLog(TAG).e("addFp errorCode:" + errorCode2 + ", mStepNum:"+stepNum+ ", mTotleCount:"+totleCount+ ", mCurrentCount:"+currentCount);
                            // Error 1000 means enrolment goes on. Step 1000 reports 6049, steps
                            // 1001 and 1003 report 6017, and step 1003 also asks the lock to save
                            // the fingerprint. Other steps are silent.
                            if(errorCode2 == 1000){
                                if(stepNum==1000){
                                    if(mOperateFpCallback !=null){
                                        mOperateFpCallback.onStage(6049, totleCount, currentCount);
                                    }
                                }else if(stepNum==1001){
                                    if(mOperateFpCallback !=null){
                                        mOperateFpCallback.onStage(6017, totleCount, currentCount);
                                    }
                                }else if(stepNum==1003){
                                    if(mOperateFpCallback !=null){
                                        mOperateFpCallback.onStage(6017, totleCount, currentCount);
                                    }
                                    sendSaveFingerPrintCommand();
                                }
                            }else{
                                if (mOperateFpCallback != null) {
                                    mOperateFpCallback.onError(6019, ""+errorCode2);
                                    mOperateFpCallback = null;
                                }
                            }
                        }else if (map2.containsKey(83)) {
                            // The id list is stored in fingerPrintIdList because the code 103
                            // branch waits until that many fingerprint details have arrived.
                            byte[] fpIdListByte = (byte[])map2.get(83);
                            if(mL2HeaderVersion == 7) {
                                fingerPrintIdList = StackL2.parsePwdIdListIDSquare(fpIdListByte);
                            }else {
                                fingerPrintIdList = StackL2.parsePwdIdList(fpIdListByte);
                            }
                            ArrayList<FingerPrint> lastFpList = new ArrayList<>();
                            FingerPrint fingerPrint ;
                            MyLogger.ddLog(TAG).d("fingerPrintIdList size:"+fingerPrintIdList.size());
                            for (int i = 0 ; i <fingerPrintIdList.size() ; i++){
                                fingerPrint = new FingerPrint() ;
                                boolean findLocalSaved = false ;
                                // A known id reuses the server FingerPrint object itself. An
                                // unknown id gets a new entry with only its id and notify set to
                                // 1. The result keeps the lock's id order.
                                for (int j = 0 ; j < mServerFpList.size(); j++) {
                                    FingerPrint fpIfoInDb = mServerFpList.get(j);
                                    if(fpIfoInDb.getId()==fingerPrintIdList.get(i)){
                                        findLocalSaved = true ;
                                        fingerPrint = fpIfoInDb;
                                        break ;
                                    }
                                }
                                if (findLocalSaved){
                                    MyLogger.ddLog(TAG).e("found local fp:"+fingerPrint.getName() + "id:"+fingerPrint.getId()+ "userid:"+fingerPrint.getUserid());
                                    lastFpList.add(fingerPrint);
                                } else {
                                    FingerPrint unionFingerPrint = new FingerPrint();
                                    unionFingerPrint.setId(fingerPrintIdList.get(i));
                                    unionFingerPrint.setNotify(1);
                                    lastFpList.add(unionFingerPrint);
                                }
                            }
                            if(mOperateFpCallback !=null){
                                mOperateFpCallback.onStage(6020, true, timeStamp2, lastFpList);
                            }
                            MyLogger.ddLog(TAG).d("---sync fp list to server: "+timeStamp2);
                            uploadFpList2Server4C(lastFpList, timeStamp2*1000L, true);
                        }else if (map2.containsKey(113)) {
                            // Tag 113 frames go to the older history handler.
                            oldServiceHistoryProcessing(map2);
                        } else if (map2.containsKey(179)) {
                            byte[] themIdByte = (byte[])map2.get(179);
                            if(mL2HeaderVersion == 7) {
                                mThemeIdList = StackL2.parsePwdIdListIDSquare(themIdByte);
                            }else {
                                mThemeIdList = StackL2.parsePwdIdList(themIdByte);
                            }
                            MyLogger.ddLog(TAG).e("mThemeIdList size:"+mThemeIdList.size());
                        } else if (map2.containsKey(180)) {
                            MyLogger.ddLog(TAG).e("主题列表返回结果:");
                            byte[] cmdThemeDataByte = (byte[]) map2.get(180);
                            MyLogger.ddLog(TAG).e("主题返回数据："+BytesUtilsBE.byte2HexStr(cmdThemeDataByte));
                            ArrayList cmd_theme_list = StackL2.parseThemeListIDSquare(cmdThemeDataByte, mL2HeaderVersion);
                            MyLogger.ddLog(TAG).e("解析后的主题数据："+new Gson().toJson(cmd_theme_list));
                            if(cmd_theme_list != null){
                                MyLogger.ddLog(TAG).e("themeList size:"+cmd_theme_list.size());
                                if(mSyncLockThemesCallback != null && mLockThemeSyncType == 0){
                                    mSyncLockThemesCallback.onSuccess(cmd_theme_list);
                                }
                            }
                        }else if (map2.containsKey(10)) {//门锁上报的指令id
                            // Only the first byte of tag 10 is read, unsigned, and it selects
                            // which pending setting result this frame completes.
                            int errorCode2= ((byte[])map2.get(10))[0] & 0xFF;
                            MyLogger.ddLog(TAG).i("lock post ble cmd: " + errorCode2);
                            // Codes 79, 80, 81, 95, 52 and 102 clear mVoiceSizeCallback after
                            // reporting. Codes 91, 55, 96, 84 and 85 leave it set, so a later
                            // report can reach the same callback.
                            if(errorCode2 == 72){
                                if(mAddKeypadCallback != null){
                                    mAddKeypadCallback.onProgress(6040, "添加Keypad到门锁完成");
                                }
                                addKeypadRegisterFinish();
                            }else if(errorCode2 == 79){
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess("从门锁解绑keypad成功");
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 80){
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess("重置门锁成功");
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 81){
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess("冻结或解冻Keypad成功");
                                }
                                mVoiceSizeCallback = null;
                            }else if (errorCode2 == 91) {
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置自动开锁");
                                }
                            }else if(errorCode2 == 95){
                                // Tag 215 is read as a two-byte wait time, and tag 254 as a
                                // one-byte dumpster mode. Each defaults to 0 when the lock omits
                                // it.
                                int wait_time = 0;
                                if(map2.containsKey(215)){
                                    byte[] wait_time_arr = (byte[])map2.get(215);
                                    wait_time = BytesUtilsBE.getShort(wait_time_arr[0],wait_time_arr[1]);
                                }
                                int dumpsterMode = map2.containsKey(254) ? ((byte[])map2.get(254))[0] & 0xFF : 0;//dumpsterMode
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess(wait_time,dumpsterMode);
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 52){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置自动上锁时间成功");
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 55){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置未关门及时间成功");
                                }
                            }else if(errorCode2 == 96){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置虚掩报警成功");
                                }
                            }else if(errorCode2 == 84){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("设置倒垃圾模式成功");
                                }
                            }else if(errorCode2 == 102){
                                if (mVoiceSizeCallback != null) {
                                    mVoiceSizeCallback.onSuccess("set auto lock disable time success");
                                }
                                mVoiceSizeCallback = null;
                            }else if(errorCode2 == 85){
                                // The auto-lock time defaults to -1 when tag 190 is absent, so it
                                // can be told apart from a reported 0. The other two values
                                // default to 0.
                                int mAutoLockTime = -1;
                                int mNoClosedLockWaitTime = 0;
                                int dumpsterMode = 0;
                                if(map2.containsKey(190)){
                                    byte[] mAutoLockTimeByte = (byte[])map2.get(190);
                                    mAutoLockTime = BytesUtilsBE.byteToInt(mAutoLockTimeByte[0]);
                                }
                                if(map2.containsKey(215)){
                                    byte[] noClosedLockWaitTimeArr = (byte[])map2.get(215);
                                    mNoClosedLockWaitTime = BytesUtilsBE.getShort(noClosedLockWaitTimeArr[0],noClosedLockWaitTimeArr[1]);
                                }
                                if(map2.containsKey(254)){
                                    byte[] dumpsterModeArr = (byte[])map2.get(254);//dumpsterMode
                                    dumpsterMode = BytesUtilsBE.byteToInt(dumpsterModeArr[0]);
                                }
                                if (mVoiceSizeCallback != null){
                                    mVoiceSizeCallback.onSuccess(mAutoLockTime,mNoClosedLockWaitTime,dumpsterMode);
                                }
                            }
                            else if(errorCode2 == 90){//门锁上现有的钥匙、密码、指纹id列表
                                // Each category list stays null, not empty, when its tag is
                                // missing. uploadKeyListToServer therefore receives null for any
                                // category the lock did not report.
                                ArrayList<BleKeyInfo> cmd_bleKey_uid_findedList = null;
                                if (map2.containsKey( 203 )){
                                    cmd_bleKey_uid_findedList = new ArrayList<>();
                                    byte[] bleKeyDataListByte = (byte[]) map2.get( 203 );
                                    HashMap bleKeyListMap = mL2HeaderVersion == 7?
                                            StackL2.parseMapIDSquare(bleKeyDataListByte) : StackL2.parseMap(bleKeyDataListByte);
                                    byte[] cmd_bleKey_uid_list_byte= (byte[])bleKeyListMap.get(70);
                                    MyLogger.ddLog(TAG).i("ble_list_bytes: " + BytesUtilsBE.bytes2HexString(cmd_bleKey_uid_list_byte));
                                    int cmd_bleKey_uid;
                                    for (int i = 0; i < cmd_bleKey_uid_list_byte.length; i++) {
                                        // A BLE key slot becomes a key id by adding 999 to the
                                        // unsigned byte, so slot 1 becomes 1000 and slot 255
                                        // becomes 1254. Slots with no matching server key are left
                                        // out.
                                        cmd_bleKey_uid = (cmd_bleKey_uid_list_byte[i]&0xFF) + 999;
                                        MyLogger.ddLog(TAG).d("blekey_id ff: " + (cmd_bleKey_uid_list_byte[i]&0xFF));
                                        MyLogger.ddLog(TAG).d("blekey_id: " + cmd_bleKey_uid);
                                        for (int j = 0; j < mServerBleKeyList.size(); j++) {
                                            BleKeyInfo bleKey = mServerBleKeyList.get(j);
                                            if(cmd_bleKey_uid == bleKey.getId()){
                                                cmd_bleKey_uid_findedList.add(bleKey);
                                                break ;
                                            }
                                        }
                                    }
                                }

                                ArrayList<LockPasswordInfo> cmd_pwd_uid_findList = null;
                                if (map2.containsKey( 204 )){
                                    cmd_pwd_uid_findList = new ArrayList<>();
                                    byte[] pwdDataListByte = (byte[]) map2.get( 204 );
                                    HashMap pwdListMap = mL2HeaderVersion == 7?
                                            StackL2.parseMapIDSquare(pwdDataListByte) : StackL2.parseMap(pwdDataListByte);
                                    byte[] cmd_pwd_uid_list_byte= (byte[])pwdListMap.get(70);
                                    MyLogger.ddLog(TAG).i("password_list_bytes: " + BytesUtilsBE.bytes2HexString(cmd_pwd_uid_list_byte));
                                    int pwd_info_uid;
                                    for (int i = 0; i < cmd_pwd_uid_list_byte.length; i++) {
                                        // The lock slot number is turned into a password id. Slots
                                        // up to 50 add 999, so slot 1 becomes 1000 and slot 50
                                        // becomes 1049. Higher slots add 3849, so slot 51 becomes
                                        // 3900 and slot 255 becomes 4104.
                                        pwd_info_uid = (cmd_pwd_uid_list_byte[i]&0xFF);
                                        //门锁槽位号换算为密码id
                                        if(pwd_info_uid<=50){
                                            pwd_info_uid +=999;
                                        }else{
                                            pwd_info_uid +=3849;
                                        }
                                        MyLogger.ddLog(TAG).d("password_id: " + pwd_info_uid);
                                        for (int j = 0; j < mServerPasswordList.size(); j++) {
                                            LockPasswordInfo pwdInfo = mServerPasswordList.get(j);
                                            if(pwd_info_uid == pwdInfo.getId()){
                                                cmd_pwd_uid_findList.add(pwdInfo);
                                                break ;
                                            }
                                        }
                                    }
                                }

                                ArrayList<FingerPrint> cmd_finger_uid_findList = null;
                                if (map2.containsKey( 11 )){
                                    cmd_finger_uid_findList = new ArrayList<>();
                                    byte[] fingerDataListByte = (byte[]) map2.get( 11 );
                                    HashMap fingerListMap = mL2HeaderVersion == 7?
                                            StackL2.parseMapIDSquare(fingerDataListByte) : StackL2.parseMap(fingerDataListByte);
                                    byte[] cmd_finger_uid_list_byte= (byte[])fingerListMap.get(70);
                                    MyLogger.ddLog(TAG).i("fp_list_bytes: " + BytesUtilsBE.bytes2HexString(cmd_finger_uid_list_byte));
                                    int finger_uid;
                                    for (int i = 0; i < cmd_finger_uid_list_byte.length; i++) {
                                        // Fingerprint slots are compared to server ids with no
                                        // offset, unlike key and password slots.
                                        finger_uid = (cmd_finger_uid_list_byte[i]&0xFF);
                                        MyLogger.ddLog(TAG).d("fp_id: " + finger_uid);
                                        for (int j = 0; j < mServerFpList.size(); j++) {
                                            FingerPrint fpInfo = mServerFpList.get(j);
                                            if(finger_uid == fpInfo.getId()){
                                                cmd_finger_uid_findList.add(fpInfo);
                                                break ;
                                            }
                                        }
                                    }
                                }

                                uploadKeyListToServer(cmd_bleKey_uid_findedList, cmd_pwd_uid_findList, cmd_finger_uid_findList, timeStamp2*1000l);
                            }else if(errorCode2 == 103){
                                byte[] fpDetailsBytes = (byte[])map2.get(69);
                                MyLogger.ddLog(TAG).e("fp details lock post data："+BytesUtilsBE.byte2HexStr(fpDetailsBytes));
                                ArrayList<FingerPrint> fpList = StackL2.parseFpDetailsList(fpDetailsBytes);
                                MyLogger.ddLog(TAG).e("parse fp data to gson："+new Gson().toJson(fpList));
                                if(fpList != null){
                                    MyLogger.ddLog(TAG).e("fpList size:"+fpList.size());
                                    mLockFingerPrints.addAll(fpList);
                                }
                                MyLogger.ddLog(TAG).e("mLockFingerPrints size:"+mLockFingerPrints.size() + " fingerPrintIdList size is: " + fingerPrintIdList.size());
                                // Details are collected over several frames and merged only when
                                // their count equals the id list from tag 83. The merge copies the
                                // same fields as for passwords except the time, and lock state 2
                                // again becomes 5.
                                if(mLockFingerPrints.size() == fingerPrintIdList.size()){
                                    for (FingerPrint lockFp: mServerFpList) {
                                        MyLogger.ddLog(TAG).e("lock fp :"+lockFp.toString());
                                    }
                                    if(mLockFingerPrints.size() >0 && mServerFpList.size()>0){
                                        for(int j = 0 ; j < mServerFpList.size(); j++){
                                            FingerPrint serverFpInfo = mServerFpList.get(j);
                                            for(int i = 0 ; i < mLockFingerPrints.size(); i++){
                                                if(serverFpInfo.getId() == mLockFingerPrints.get(i).getId()){
                                                    mLockFingerPrints.get(i).setName(serverFpInfo.getName());
                                                    mLockFingerPrints.get(i).setOperation(serverFpInfo.getOperation());
                                                    mLockFingerPrints.get(i).setOperation_stage(serverFpInfo.getOperation_stage());
                                                    if(mLockFingerPrints.get(i).getFp_state() == 2){
                                                        mLockFingerPrints.get(i).setFp_state(5);
                                                    }else {
                                                        mLockFingerPrints.get(i).setFp_state(serverFpInfo.getFp_state());
                                                    }
                                                    mLockFingerPrints.get(i).setNotify(serverFpInfo.getNotify());
                                                    mLockFingerPrints.get(i).setUserid(serverFpInfo.getUserid());
                                                    break ;
                                                }
                                            }
                                        }
                                    }
                                    uploadFpList2Server4C(mLockFingerPrints, timeStamp2*1000L, true);
                                }
                            }
                        }else if(map2.containsKey( 223 )){
                            byte[] dfuByte = (byte[])map2.get(223);
                            int dfuStartCommand = BytesUtilsBE.getShort(dfuByte[0],dfuByte[1]);
                            // The error code is read from top-level tag 131 of this same map, not
                            // from a nested map.
                            byte[] errorCodeByte = (byte[])map2.get( 131);
                            int dfuErrorCode = BytesUtilsBE.getShort(errorCodeByte[0],errorCodeByte[1]);
                            MyLogger.ddLog(TAG).i("start dfu return ble_cmd_id: " + dfuStartCommand + ", err_code: " + dfuErrorCode);
                            // Command 1002 reports the finished fingerprint save with the id
                            // stored from tag 73. Every other command value is passed on to the
                            // encrypted OTA handler with its error code.
                            if(dfuStartCommand == 1002){
                                if(mOperateFpCallback !=null){
                                    mOperateFpCallback.onStage(6018, true, timeStamp2,mAddFPId);
                                }
                            }else{
                                customEncryptOTAProcess(map2,dfuStartCommand,dfuErrorCode,bleCmdPostDeviceRet);
                            }
                        }else if(map2.containsKey(47)){//解析门锁版本号
                            MyLogger.ddLog(TAG).i("get lock version");
                            LockVersionInfo lockVersionInfo = StackL2.getLockVersionInfo(map2,mL2HeaderVersion);
                            MyLogger.ddLog(TAG).i("get lock version version object: " + lockVersionInfo);
                            if (lockVersionInfo != null) {
                                MyLogger.ddLog(TAG).i("get lock version version string: " + lockVersionInfo.toString());
                                // Mode 34 reports once and clears its callback; mode 42 keeps its
                                // callback. Other modes parse the version and drop it.
                                if(mActionMode == 34){
                                    if(mGetDeviceVersionsCallback != null){
                                        mGetDeviceVersionsCallback.onSuccess(lockVersionInfo);
                                    }
                                    mGetDeviceVersionsCallback = null;
                                }else if(mActionMode == 42){
                                    if(mGetLockVersionInfoCallback != null){
                                        mGetLockVersionInfoCallback.onSuccess(lockVersionInfo);
                                    }
                                }
                            }
                        }else if(map2.containsKey(25)){//解析门锁返回状态
                            MyLogger.ddLog(TAG).i("get lock settting status");
                            LockStatusInfo lockStatusInfo = StackL2.getLockStatusInfo((byte[])map2.get(25), mL2HeaderVersion);
                            MyLogger.ddLog(TAG).i("get lock settting status info: " + lockStatusInfo);
                            if (lockStatusInfo != null) {
                                MyLogger.ddLog(TAG).i("get lock settting status: " + lockStatusInfo.toString());
                                if(mGetLockStatusCallback != null){
                                    mGetLockStatusCallback.onSuccess(lockStatusInfo);
                                }
                            }
                        }
                    }

                    break;
                // mRspStamp is updated before the null check, so even a frame without payload
                // moves the timestamp used by the fingerprint upload below.
                case 139:
                    MyLogger.ddLog(TAG).e("进入BleProtocol.L2_CMD_POST_REMOTE_SERVICE_RSP");
                    BleCmdEncryptRet cmdEncryptRet = (BleCmdEncryptRet)cmd;
                    mRspStamp = cmdEncryptRet.timeStamp;
                    if(cmdEncryptRet.encryptData == null){
                        MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData is null");
                        return;
                    }
                    MyLogger.ddLog(TAG).i("cmdEncryptRet.encryptData:" + BytesUtilsBE.bytes2HexString(cmdEncryptRet.encryptData));
                    MyLogger.ddLog(TAG).i("cmdEncryptRet.timeStamp:"+ cmdEncryptRet.timeStamp );
                    HashMap map = null;
                    if(mL2HeaderVersion == 7){
                        map = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                cmdEncryptRet.encryptData,
                                cmdEncryptRet.signData,
                                cmd.nonce);
                    }else if(mUseProtocolType == 1 ) {
                        map = StackL2.decryptDataNewProtocol(
                                cmdEncryptRet.encryptData,
                                mCurUuid,
                                cmdEncryptRet.timeStamp,
                                mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                    }
                    // A payload that fails to decrypt is reported to mGeneralCallback as a
                    // timestamp error, whatever the current action mode is.
                    if (map == null) {
                        MyLogger.ddLog(TAG).i("map 3 data parsing error");
                        YDBleCallback.GeneralCallback generalCallback = mGeneralCallback;
                        if (generalCallback != null) {
                            generalCallback.onError(Constants.YD_BLE_ERROR_CODE_TIMESTAMP_ERROR, "data parsing error");
                        }
                        return;
                    }
                    if (map.containsKey(82)) {//删除指纹返回结果
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        MyLogger.ddLog(TAG).d("cmdIdByteString:"+ DingTextUtils.convertToHexString(cmdIdByteString));
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        MyLogger.ddLog(TAG).d("deleteFingerprint cmdId:" + cmdId);
                        byte[] deleteResultByte = (byte[]) map.get(82);
                        MyLogger.ddLog(TAG).d("mDeleteResultByte:"+ DingTextUtils.convertToHexString((byte[]) map.get(82)));
                        int deleteError = BytesUtilsBE.getShort(deleteResultByte[0], deleteResultByte[1]);
                        int deleteFPId = BytesUtilsBE.getShort(deleteResultByte[2], deleteResultByte[3]);
                        MyLogger.ddLog(TAG).d("deleteId:" + deleteFPId + " deleteError:" + deleteError);
                        // The lock is acknowledged before the result is checked, so it also gets a
                        // response when the delete failed.
                        sendRemoteRspCommand(cmdId, 0,4);
                        // On success, the first server entry with that id is removed (scanning
                        // from the end), the shortened list is uploaded, and a fresh fingerprint
                        // list is requested. The callback stays set so that the 6020 list report
                        // can follow.
                        if(deleteError == 1000){
                            for (int i = mServerFpList.size()-1; i>=0; i--) {
                                if(deleteFPId == mServerFpList.get(i).getId()){
                                    mServerFpList.remove(i);
                                    break ;
                                }
                            }
                            uploadFpList2Server4C(mServerFpList, mRspStamp*1000l, false);

                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onStage(6026, "delete fp success");
                            }

                            this.sendSyncFingerPrintList();
                        }else {
                            if (mOperateFpCallback != null) {
                                mOperateFpCallback.onError(6027, "delete fp fail");
                                mOperateFpCallback = null;
                            }
                        }
                    } else if (map.containsKey(94)) {
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdID = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(94);
                        int addBlekeyError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("L2_KEY_BLE_ADD_SERVICE_RESULT blekeyError:"+addBlekeyError);
                        // Both 1000 and 1101 count as success. Any other code ends here with no
                        // callback.
                        if (addBlekeyError == 1000 || addBlekeyError==1101) {
                            MyLogger.ddLog(TAG).e("添加完蓝牙钥匙后，更新钥匙状态");
                            // The smart-key path needs both the flag and mode 21. It finishes
                            // registration and clears the flag, and sends no acknowledgement to
                            // the lock.
                            if (mIsSendLockBufkeyToLock && mActionMode == 21) {
                                if (mAddIntelligentKeyCallback != null) {
                                    mAddIntelligentKeyCallback.onProgress(6033, "添加sKey全部完成");
                                }
                                addIntelligentKeyRegisterFinish();
                                mIsSendLockBufkeyToLock = false;
                            } else {
                                mHttpMethod4C.updateBleUsedState(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                                    @Override
                                    public void onSuccess(Object... obj) {
                                        if (mBleKey != null) {
                                            BleKeyInfo bleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                                            if (bleKey == null) {
                                                mBleKey.setUsed(1);
                                                mDeviceInfoManger.addBleKey(mBleKey);
                                            } else {
                                                bleKey.setUsed(1);
                                                mDeviceInfoManger.addBleKey(bleKey);
                                            }
                                        }
                                    }
                                    @Override
                                    public void onError(int code, String reason) {
                                    }
                                    @Override
                                    public void onWrong(String message) {
                                    }
                                });
                                // The used flag is set locally at once. The cached key is only
                                // updated when the server request succeeds.
                                mBleKeyUsed = 1;

                                MyLogger.ddLog(TAG).i("L2_CMD_POST_REMOTE_SERVICE_RSP mL2HeaderVersion: " + mL2HeaderVersion + ", mUseProtocolType: " + mUseProtocolType);
                                // For these protocols, the cached key is reloaded and marked used
                                // before it is acknowledged, so later frames for this uuid are
                                // handled with a used key.
                                if(mUseProtocolType == 1 || mUseProtocolType == 2 || mL2HeaderVersion == 7){

                                    mBleKey = mDeviceInfoManger.getBleKey(mCurUuid);
                                    MyLogger.ddLog(TAG).e("开始发送 sendRemoteRspCommand mBleKey.getUsed(): " + mBleKey.getUsed());
                                    mBleKey.setUsed(1);
                                    mDeviceInfoManger.addBleKey(mBleKey);
                                }
                                sendRemoteRspCommand(cmdID, 0, 1);
                                MyLogger.ddLog(TAG).e("下发完蓝牙钥匙开始处理  mUseProtocolType: " + mUseProtocolType + ", mActionMode："+mActionMode);
                                //钥匙下发完成后继续执行当前操作
                                if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                                    if(mActionMode == 18){
                                        this.sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
                                    }else if(mActionMode == 15){
                                        this.sendAddFingerPrintCommand();
                                    }else if(mActionMode == 4){
                                        this.sendAddPwdCommand(mNeedAddPwd);
                                    }else if(mActionMode == 6){
                                        this.setLockHistoryCharacteristicNotification();
                                    }else if(mActionMode == 5){
                                        this.sendDeletePwdCommand();
                                    }else if(mActionMode == 3){
                                        this.sendGetPwdListCommand();
                                    }else if(mActionMode == 38){
                                        this.sendUpdateKeyCommand();
                                    }else if(mActionMode == 16){
                                        sendDeleteFingerPrintCommand();
                                    }else if(mActionMode == 21){
                                        // The flag makes the next BLE key result finish smart-key
                                        // registration instead of resuming an action.
                                        mIsSendLockBufkeyToLock = true;
                                        sendLockBufToLockCommand(mIntelligentKeyLockBuf);
                                    }else if(mActionMode == 30) {
                                        mIsSendLockBufkeyToLock = true;
                                        mNormalDisconnected = false;
                                        sendLockBufToLockCommand(mIntelligentKeyLockBuf);
                                    }else if(mActionMode == 22){
                                        sendDeleteIntelligentKeyCommand(mDeleteIntelligentKyeId);
                                    }else if(mActionMode == 28){
                                        sendSyncLockThemeCommand(mLockThemeSyncType, mSetLockThemeId);
                                    }else if(mActionMode == 37){
                                        sendLockInfoCommand(39);
                                    }else if(mActionMode == 36) {
                                        sendLockVoiceCommand(mLockStatusSetType, mVoiceSize);
                                    }else if(mActionMode == 9){
                                        sendUtcTimeCommand(mSyncTime, mSyncTimezone, mSyncDstOffset);
                                    }else if(mActionMode == 11){
                                        sendBatteryCommand();
                                    }else if(mActionMode == 42){
                                        sendLockInfoCommandNewProtocol(mCurUuid, 6, null);
                                    }else if(mActionMode == 14){
                                        sendSyncFingerPrintList();
                                    }
                                }
                            }
                        }
                    } else if (map.containsKey(87)) {
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdID = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(87);
                        int addPwdError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        mPwdId = BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        // The pending password gets the lock's id and stage 3, and its plain value
                        // is blanked. This happens even when the add failed.
                        if (mNeedAddPwd != null) {
                            mNeedAddPwd.setId(mPwdId);
                            mNeedAddPwd.setOperation_stage(3);
                            mNeedAddPwd.setPwdValue("");
                        }
                        if (addPwdError == 1000 || addPwdError == 1101) {
                            MyLogger.ddLog(TAG).e("---------write pwd to lock success---------");
                            sendRemoteRspCommand(cmdID, 0,2);
                        } else {
                            // Codes 1002 and 1003 are reported as a too-similar password, and
                            // every other code as a failed add. This single-add branch does not
                            // clear mOperatePwdCallback.
                            if (addPwdError == 1002 || addPwdError == 1003) {
                                if(mOperatePwdCallback!=null){
                                    mOperatePwdCallback.onError(addPwdError, "添加密码相似");
                                }
                            } else {
                                if(mOperatePwdCallback!=null){
                                    mOperatePwdCallback.onError(addPwdError, "添加密码失败");
                                }
                            }
                        }
                    } else if (map.containsKey(88)) {//删除密码返回结果
                        MyLogger.ddLog(TAG).e("删除密码返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(88);
                        int deleteError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        mPwdId = BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("deletepwdError:" + deleteError + " deletepwdId:" + mPwdId);
                        if (deleteError == 1000) {
                            sendRemoteRspCommand(cmdId, 0, 3);
                        } else {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(deleteError, "删除密码失败");
                                mOperatePwdCallback = null;
                            }
                        }
                    }else if (map.containsKey(161)) {//更新
                        MyLogger.ddLog(TAG).e("更新密码返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        // This logs the id left by the previous result; it is replaced just below.
                        MyLogger.ddLog(TAG).e("pwdId:"+mPwdId);
                        byte[] blekeyResultByte = (byte[])map.get(161);
                        int updateKeyError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        mPwdId = BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("更新密码返回结果 mPwdId:"+mPwdId+", pwdError:"+updateKeyError);
                        if(updateKeyError == 1000){
                            sendRemoteRspCommand(cmdId, 0 ,6);
                        }else{
                            if(mOperatePwdCallback!=null){
                                mOperatePwdCallback.onError(updateKeyError, "update pwd fail");
                                mOperatePwdCallback = null;
                            }
                        }
                    }else if (map.containsKey(177)) {
                        MyLogger.ddLog(TAG).e("批量添加密码返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] add_pwd_result = (byte[]) map.get(177);
                        MyLogger.ddLog(TAG).e("add_pwd_result:"+ BytesUtilsBE.byte2HexStr(add_pwd_result));
                        HashMap add_pwd_result_map ;
                        if(mL2HeaderVersion == 7) {
                            add_pwd_result_map = BleStack.originalDataToMapIDSquare(add_pwd_result);
                        }else {
                            add_pwd_result_map = BleStack.originalDataToMap(add_pwd_result);
                        }
                        // The batch result is nested: tag 131 holds the error, tag 204 holds a
                        // password result with a two-byte id under tag 73, and tag 203 holds a BLE
                        // key result. If neither 204 nor 203 is present, nothing is reported.
                        byte[] blekeyResultByte = (byte[])add_pwd_result_map.get(131);
                        int errorCode = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        MyLogger.ddLog(TAG).e("add_pwd_result err_code:"+errorCode);
                        if(add_pwd_result_map.containsKey(204)){
                            byte[] map_paylod = (byte[])add_pwd_result_map.get(204);
                            HashMap pwd_id_map;
                            if(mL2HeaderVersion == 7) {
                                pwd_id_map = BleStack.originalDataToMapIDSquare(map_paylod);
                            }else {
                                pwd_id_map = BleStack.originalDataToMap(map_paylod);
                            }
                            byte[] password_id_bytes = (byte[]) pwd_id_map.get(73);
                            mPwdId = BytesUtilsBE.getShort(password_id_bytes[0],password_id_bytes[1]);
                            MyLogger.ddLog(TAG).e("add_pwd_result password id :"+mPwdId);
                            if (mNeedAddPwd != null) {
                                mNeedAddPwd.setId(mPwdId);
                                mNeedAddPwd.setOperation_stage(3);
                                mNeedAddPwd.setPwdValue("");
                            }
                            if (errorCode == 1000 || errorCode == 1101) {
                                MyLogger.ddLog(TAG).e("---------write pwd to lock success---------");
                                sendRemoteRspCommand(cmdId, 0,2);
                            } else {
                                if (errorCode == 1002 || errorCode == 1003) {
                                    if(mOperatePwdCallback!=null){
                                        mOperatePwdCallback.onError(errorCode, "添加密码相似");
                                        mOperatePwdCallback = null;
                                    }
                                } else {
                                    if(mOperatePwdCallback!=null){
                                        mOperatePwdCallback.onError(errorCode, "添加密码失败");
                                        mOperatePwdCallback = null;
                                    }
                                }
                            }
                        }else if(add_pwd_result_map.containsKey(203)) {
                            MyLogger.ddLog(TAG).e("---------write blekey to lock success---------");
                            addBlekeyResultHandle(errorCode,BytesUtilsBE.byteInt(cmdIdByteString) );
                        }

                    }else if (map.containsKey(178)) {
                        MyLogger.ddLog(TAG).e("批量删除密钥返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(178);
                        HashMap delete_pwd_result_map ;
                        if(mL2HeaderVersion == 7) {
                            delete_pwd_result_map = BleStack.originalDataToMapIDSquare(blekeyResultByte);
                        }else {
                            delete_pwd_result_map = BleStack.originalDataToMap(blekeyResultByte);
                        }
                        byte[] blekeyResultByte2 = (byte[])delete_pwd_result_map.get(131);
                        int deleteError = BytesUtilsBE.getShort(blekeyResultByte2[0], blekeyResultByte2[1]);

                        if(delete_pwd_result_map.containsKey(204)){
                            byte[] map_paylod = (byte[])delete_pwd_result_map.get(204);
                            HashMap pwd_id_map;
                            if(mL2HeaderVersion == 7) {
                                pwd_id_map = BleStack.originalDataToMapIDSquare(map_paylod);
                            }else {
                                pwd_id_map = BleStack.originalDataToMap(map_paylod);
                            }
                            byte[] password_id_bytes = (byte[]) pwd_id_map.get(70);
                            // The same slot-to-id rule as for single deletes applies: 50 or less
                            // adds 999, otherwise 3849. If tag 204 is missing, mPwdId keeps
                            // whatever the last result set.
                            mPwdId = BytesUtilsBE.byteToInt(password_id_bytes[0]);
                            //门锁槽位号换算为密码id
                            if(mPwdId<=50){
                                mPwdId +=999;
                            }else{
                                mPwdId +=3849;
                            }

                        }
                        MyLogger.ddLog(TAG).e("deleteKeyError:" + deleteError + " deleteKeyId:" + mPwdId);
                        if (deleteError == 1000) {
                            sendRemoteRspCommand(cmdId, 0, 3);
                        } else {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onError(deleteError, "删除密钥失败");
                                mOperatePwdCallback = null;
                            }
                        }
                    }else if (map.containsKey(186)) {//更新
                        MyLogger.ddLog(TAG).e("更新密钥返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] update_key_result = (byte[]) map.get(186);
                        HashMap update_key_result_map;
                        if(mL2HeaderVersion == 7) {
                            update_key_result_map = BleStack.originalDataToMapIDSquare(update_key_result);
                        }else {
                            update_key_result_map = BleStack.originalDataToMap(update_key_result);
                        }
                        byte[] blekeyResultByte2 = (byte[])update_key_result_map.get(131);
                        int updateKeyError = BytesUtilsBE.getShort(blekeyResultByte2[0], blekeyResultByte2[1]);
                        if(update_key_result_map.containsKey(204)){
                            byte[] map_paylod = (byte[])update_key_result_map.get(204);
                            HashMap pwd_id_map;
                            if(mL2HeaderVersion == 7) {
                                pwd_id_map = BleStack.originalDataToMapIDSquare(map_paylod);
                            }else {
                                pwd_id_map = BleStack.originalDataToMap(map_paylod);
                            }
                            byte[] password_id_bytes = (byte[]) pwd_id_map.get(70);
                            // Same slot conversion as above, for example slot 10 becomes 1009 and
                            // slot 60 becomes 3909. If tag 204 is missing, the previous mPwdId is
                            // reported.
                            mPwdId = BytesUtilsBE.byteToInt(password_id_bytes[0]);
                            if(mPwdId<=50){
                                mPwdId +=999;
                            }else{
                                mPwdId +=3849;
                            }

                        }
                        MyLogger.ddLog(TAG).e("updateKeyError:" + updateKeyError + " updateKeyId:" + mPwdId);
                        if (updateKeyError == 1000) {
                            sendRemoteRspCommand(cmdId, 0,6);
                        } else {
                            if(mOperatePwdCallback!=null){
                                mOperatePwdCallback.onError(updateKeyError, "updateKey fail");
                                mOperatePwdCallback = null;
                            }
                        }
                    }else if (map.containsKey(96)) {//删除智能钥匙返回结果
                        MyLogger.ddLog(TAG).e("删除智能钥匙返回结果");
                        byte[] cmdIdByteString = (byte[]) map.get(130);
                        int cmdId = BytesUtilsBE.byteInt(cmdIdByteString);
                        byte[] blekeyResultByte = (byte[]) map.get(96);
                        int deleteError = BytesUtilsBE.getShort(blekeyResultByte[0], blekeyResultByte[1]);
                        mDeleteIntelligentKyeId = BytesUtilsBE.getShort(blekeyResultByte[2], blekeyResultByte[3]);
                        MyLogger.ddLog(TAG).e("deleteIntelligentkeyError:"+deleteError+" deleteIntelligentKeyId:"+mDeleteIntelligentKyeId);
                        if (deleteError == 1000) {
                            sendRemoteRspCommand(cmdId,0,5);
                        } else {
                            // The delete-smart-key callback is not cleared on failure.
                            if (mDeleteIntelligentKeyCallback != null) {
                                mDeleteIntelligentKeyCallback.onError(deleteError, "删除sKey失败");
                            }
                        }
                    } else if (map.containsKey(163)) {
                        byte[] updateNotifyFlagByte = (byte[]) map.get(163);
                        // The notify flag is read and not used, and no acknowledgement is sent for
                        // this tag.
                        BytesUtilsBE.getShort(updateNotifyFlagByte[0], updateNotifyFlagByte[1]);
                    }
                    break;

                // Mode 7 answers with a battery request. Modes other than -1 and 9 may report a
                // theme set or a Wi-Fi setup. Modes -1 and 9 report time sync from the clear error
                // code, without clearing the callback. Decryption below runs for every mode.
                case 145:
                    if(mActionMode == 7){
                        sendBatteryCommand();
                    }else if(mActionMode != -1 && mActionMode != 9){
                        if(mActionMode == 28 && mLockThemeSyncType == 1 && mSyncLockThemesCallback != null){
                            mSyncLockThemesCallback.onSuccess("设置门锁主题成功");
                            mIsFirstDisconnect = false;
                        }else if(mActionMode == 40 && mSetApInfoCallback != null){
                            BleCmdEncryptRet cmdEncryptRet2= (BleCmdEncryptRet)cmd;
                            // The Wi-Fi result is one-shot, and the connection is dropped after
                            // either outcome.
                            if(cmdEncryptRet2.errorCode == 0){
                                mSetApInfoCallback.onSuccess(true);
                                mSetApInfoCallback = null;
                            }else {
                                mSetApInfoCallback.onError(cmdEncryptRet2.errorCode, "连接WiFi超时");
                                mSetApInfoCallback = null;
                            }
                            disBleConnect();
                        }
                    }else if (mSyncTimeCallback != null) {
                        if(cmd.errorCode == 0){
                            mSyncTimeCallback.onSuccess();
                        }else{
                            mSyncTimeCallback.onError(cmd.errorCode, "同步时间失败");
                        }
                    }
                    BleCmdEncryptRet ret = (BleCmdEncryptRet) cmd;
                    long timeStamp = ret.timeStamp;
                    MyLogger.ddLog(TAG).e("L2_CMD_SET_DEVICE_STATUS error code  is: " + ret.errorCode);

                    HashMap map3 = null;
                    if(mDeviceInfoManger.getBleKey(mCurUuid) != null){
                        // Here the IDSquare routine is chosen by mUseProtocolType 2, not by header
                        // version 7. With no cached key for mCurUuid, or with protocol 0, map3
                        // stays null and the frame is ignored.
                        if(mUseProtocolType == 1){
                            MyLogger.ddLog(TAG).i("id:" + mDeviceInfoManger.getBleKey(mCurUuid).getId());
                            map3 = StackL2.decryptDataNewProtocol(ret.encryptData, mCurUuid, timeStamp, mDeviceInfoManger.getBleKey(mCurUuid).getToken());
                        }else if(mUseProtocolType == 2) {
                            map3 = StackL2.decryptDataIDSquare(mDeviceInfoManger.getBleKey(mCurUuid).getToken(),
                                    ret.encryptData,
                                    ret.signData,
                                    cmd.nonce);
                        }
                    }

                    if(map3 == null){
                        break;
                    }
                    // ble_err_code stays -1 when tag 1 is missing or empty, so mode 18 then
                    // reports -1 as the error.
                    int ble_err_code = -1;
                    if(map3.containsKey( 1 )){
                        byte[] ble_err_code_map = (byte[]) map3.get( 1 );
                        if(ble_err_code_map !=null && ble_err_code_map.length > 0){
                            MyLogger.ddLog(TAG).d("ble_err_code: " + DingTextUtils.convertToHexString(ble_err_code_map));
                            ble_err_code = ble_err_code_map[0] & 0xFF;
                        }
                    }

                    if (mActionMode == 18) {
                        if (mVoiceSizeCallback != null) {
                            mIsFirstDisconnect = false;
                            if(ble_err_code == 0){
                                mVoiceSizeCallback.onSuccess("设置门锁状态成功");
                                mVoiceSizeCallback = null;
                            }else {
                                // In mode 18, error 12 gives 5023 and error 1 gives 5021; other
                                // codes are passed through as they are. Error 13 starts
                                // calibration sync and keeps the callback for its result.
                                if(ble_err_code == 12){//未处理完逻辑
                                    mVoiceSizeCallback.onError(5023,"门锁还没处理完逻辑："+ ble_err_code);
                                    mVoiceSizeCallback = null;
                                }else if(ble_err_code == 13){
                                    syncLockCalibrateStatus(1);
                                }else if(ble_err_code == 1){
                                    mVoiceSizeCallback.onError(5021, "设置门锁状态失败：" + ble_err_code);
                                    mVoiceSizeCallback = null;
                                }else{
                                    mVoiceSizeCallback.onError(ble_err_code, "设置门锁状态失败：" + ble_err_code);
                                    mVoiceSizeCallback = null;
                                }

                            }
                        }
                    }
                    break;
                case 150:
                    MyLogger.ddLog(TAG).i("handleCommand -- L2_CMD_REQUEST_REMOTE_SERVICE" );
                    break;

                case 161:
                    // Each sign error code picks a message, and all of them end in
                    // callBackDisconnect with the raw code. Code 6 also updates the server reset
                    // state, whose reply can reach mGeneralCallback after the disconnect callback.
                    int errorCode = ((BleCmdSignErrorRet)cmd).errorCode;
                    String erroMessage;
                    if(errorCode == 50){
                        erroMessage = "签名错误" ;
                    }else if(errorCode == 2){
                        erroMessage = "锁时间错误" ;
                    }else if(errorCode == 6){
                        HttpMethod4C.updateLockResetState(mContext, mCurUuid, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... obj) {
                                if(mGeneralCallback!=null){
                                    mGeneralCallback.onError(6, "门锁已被重置");
                                }
                            }

                            @Override
                            public void onError(int code, String reason) {
                                if(mGeneralCallback!=null){
                                    mGeneralCallback.onError(code, reason);
                                }
                            }

                            @Override
                            public void onWrong(String message) {
                            }
                        });
                        erroMessage = "锁已经被重置";
                    }else if(errorCode == 52){
                        erroMessage = "权限错误"  ;
                    }else if(errorCode == 53){
                        erroMessage = "ID2解密错误"  ;
                    }else if(errorCode == 17){
                        erroMessage = "keypad已重置"  ;
                    }else{
                        erroMessage = "ble error";
                    }

                    MyLogger.ddLog(TAG).e("L2_CMD_POST_SIGN_ERROR_INFO errorCode: " + errorCode + ", errorMessage: " + erroMessage);

                    callBackDisconnect(0, errorCode, erroMessage);
                    break;

                default:
                    break;
            }

        }
    }

}
