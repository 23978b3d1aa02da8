package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Base64;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.KeyInfo;
import com.norbetro.ydblesdk.bean.KeyUpdateInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.stack.BleCommand;
import com.norbetro.ydblesdk.stack.BleMessage;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.CRC16;
import com.norbetro.ydblesdk.util.BleAuthUtils;
import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Manages Bluetooth Low Energy communication with locks.
 * This part handles receiving and dispatching device responses, sending acks, and
 * sending registration, synchronisation and key or fingerprint management commands.
 * Members used here but declared elsewhere in the class:
 *   public int sendData(BluetoothGatt gatt)
 *   private void sendDataPrepare()
 *   private void setConfigWifiCommand()
 *   private void sendUnlockCommand()
 *   private void sendGetPwdListCommand()
 *   private void sendGetKeyListCommand()
 *   private void uploadPwdListToServer4C(final ArrayList<LockPasswordInfo> localPwdList, long localLastTime)
 *   public void sendLockInfoCommand(int ble_cmd)
 *   private void sendNextOtaPackage()
 *   private BleKeyInfo getCurrentBleKeyInfo()
 *   private void updateLocalKeyList()
 */
public class YDBleManager {
    private String TAG = "YDBleManager";

    private static DeviceInfoManager mDeviceInfoManger;

    private BluetoothGatt mCurGatt = null;

    private byte[] mData;

    private BluetoothGattService mUartService;
    private BluetoothGattCharacteristic mUartROCharatoristic = null;

    private int mOffset;

    private String blekey;
    private int blekeyid;
    private String uuid;
    private BleCommand mCmdTemp;
    private String mCurrentLockSn;
    private boolean mIsHandleCommand;
    private boolean mIsSendAck;
    private String mLockModel;
    private LockPasswordInfo mNeedAddPwd;
    private YDBleCallback.OperatePwdCallback mOperatePwdCallback = null;
    private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback = null;
    private int mActionMode = 0;
    private String mCurUuid = "";
    private int mUseProtocolType = 0;
    private static int mSeqIdUpdateKey = -1;

    /**
     * Parses one frame from the lock. It returns -1 only when BleStack cannot parse it, and 0
     * otherwise. A msgType of 1 is treated as a reply to a request this class sent, matched by
     * seqId. Any other type is a command the lock started itself.
     */
    public int receiveData(byte[] receivedData) {
        MyLogger.ddLog(TAG).e("received ble data: " + DingTextUtils.convertToHexString(receivedData));
        BleMessage msg = BleStack.parse(receivedData);

        MyLogger.ddLog(TAG).i("received ble cmd == null ? " + "|| " + (msg == null));

        if (msg == null) {
            return -1;
        } else {
            MyLogger.ddLog(TAG).e("msg type:" + msg.msgType + " cmd.seqId:" + msg.seqId + " mSeqIdAddPwd:" + mSeqIdAddPwd);
            // Each branch below runs only if the reply's seqId equals the seqId saved for that
            // request and mActionMode matches. Any other reply falls through to the OTA check at
            // the end.
            if (msg.msgType == 1) {
                if (msg.seqId == mSeqIdAddPwd) {
                    if (mActionMode == 4) {
                        // In mode 4, a password id of 999 ends the flow with a success callback
                        // and no list refresh. Any other id is added to the local list and a
                        // password list sync follows.
                        if (mPwdId == 999) {
                            if (mOperatePwdCallback != null) {
                                mOperatePwdCallback.onSuccess("修改密码成功");
                            }
                            return 0;
                        } else {
                            // 设置完密码之后，还需要获取最新的密码列表
                            mServerPasswordList.add(mNeedAddPwd);
                            MyLogger.ddLog(TAG).e("mNeedAddPwd:" + mNeedAddPwd.toString());
                            sendGetPwdListCommand();
                            return 0;
                        }
                    } else if (mActionMode == 7) {
                        MyLogger.ddLog(TAG).e("重置后无网关绑定，上传管理员密码");
                        // mNeedAddPwd must be set before this reply arrives, because it is used
                        // here without a null check. It is marked with the upload fields and sent
                        // as a one-element list.
                        ArrayList<LockPasswordInfo> pwdList = new ArrayList<>();
                        mNeedAddPwd.setOperation(1);
                        mNeedAddPwd.setOperation_stage(3);
                        mNeedAddPwd.setPwd_state(2);
                        mNeedAddPwd.setNotify(1);
                        pwdList.add(mNeedAddPwd);
                        uploadPwdListToServer4C(pwdList, System.currentTimeMillis());
                        return 0;
                    }
                } else if (msg.seqId == mSeqIdAddBlekey) {
                    if (mActionMode == 1) {
                        MyLogger.ddLog(TAG).e("开锁命令之前没有蓝牙钥匙，所以添加完蓝牙钥匙之后，发送开锁命令SENDUNLOCK");

                        // Protocol types 1 and 2 send lock info command 39 in place of the direct
                        // unlock command.
                        if (mUseProtocolType == 1
                                || mUseProtocolType == 2) {
                            sendLockInfoCommand(39);
                        } else {
                            sendUnlockCommand();
                        }
                    }
                    return 0;
                } else if (msg.seqId == mSeqIdDeletePwd) {
                    if (mActionMode == 5) {
                        MyLogger.ddLog(TAG).e("delete pwd success, sync pwd list");
                        if (TextUtils.equals(mLockModel, "QG-WZ01")) {
                            // 删除密码返回这里之后, 需要删除本地pwd, 以和lock端保持一致
                            for (int i = mServerPasswordList.size() - 1; i >= 0; i--) {
                                // The list is walked from the end, and the loop breaks after one
                                // removal. This keeps the index valid and removes at most one
                                // entry with mPwdId.
                                if (mPwdId == mServerPasswordList.get(i).getId()) {
                                    mServerPasswordList.remove(i);
                                    break;
                                }
                            }

                            // 走到这里, 需要重新同步 pwd list
                            sendGetPwdListCommand();
                            return 0;
                        }

                        // 以下其余锁，从本地列表中移除 mKeyInfoList 中已删除的钥匙
                        for (int i = 0; i < mKeyInfoList.size(); i++) {
                            // Every entry in mKeyInfoList was sent in the delete frame built by
                            // sendDeletePwdCommand. Its type picks which local list to prune: 1 is
                            // Bluetooth keys, 2 is passwords, 3 is fingerprints. Only the first
                            // match from the end is removed for each id.
                            KeyInfo keyInfo = mKeyInfoList.get(i);
                            if (keyInfo.getType() == 2) {
                                if (mServerPasswordList.size() > 0) {
                                    for (int j = mServerPasswordList.size() - 1; j >= 0; j--) {
                                        if (keyInfo.getId() == mServerPasswordList.get(j).getId()) {
                                            mServerPasswordList.remove(j);
                                            break;
                                        }
                                    }
                                }
                            } else if (keyInfo.getType() == 1) {
                                if (mServerBleKeyList.size() > 0) {
                                    for (int j = mServerBleKeyList.size() - 1; j >= 0; j--) {
                                        if (keyInfo.getId() == mServerBleKeyList.get(j).getId()) {
                                            mServerBleKeyList.remove(j);
                                            break;
                                        }
                                    }
                                }
                            } else if (keyInfo.getType() == 3) {
                                if (mServerFpList.size() > 0) {
                                    for (int j = mServerFpList.size() - 1; j >= 0; j--) {
                                        if (keyInfo.getId() == mServerFpList.get(j).getId()) {
                                            mServerFpList.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // The key list is fetched again after the local prune, so lock and app are
                        // compared again.
                        sendGetKeyListCommand();
                    }
                    return 0;
                } else if (msg.seqId == mSeqIdUpdateKey) {
                    if (mActionMode == 38) {
                        MyLogger.ddLog(TAG).e("无网关更新密钥列表");
                        //到这里说明updatekey的消息回复确认了。 那么, 客户端就需要更新本地的密钥lst
                        updateLocalKeyList();

                        if (TextUtils.equals(mLockModel, "QG-WZ01")) {
                            sendGetPwdListCommand();
                        } else {
                            // add/delete key/pwd 成功之后, 都要重新同步一下数据
                            sendGetKeyListCommand();
                        }
                    }
                    return 0;
                } else if (msg.seqId == mSeqIdDeleteIntelligentKey) {
                    if (mActionMode == 22) {
                        if (mDeleteIntelligentKeyCallback != null) {
                            mDeleteIntelligentKeyCallback.onProgress(6034, "删除sKey成功");
                        }
                    }
                    return 0;
                } else if (msg.seqId == mSeqIdSetApInfo) {
                    // This callback is not cleared, so a later reply with the same seqId fires it
                    // again.
                    if (mSetApInfoCallback != null) {
                        isReceiveResponse = true;
                        mSetApInfoCallback.onSuccess();
                    }
                } else if (msg.seqId == mSeqIdActivateNet) {
                    // The callback is cleared after it fires, so activation success is reported at
                    // most once.
                    if (mActivateNetCallback != null) {
                        MyLogger.ddLog(TAG).i("ActivateNetCallback success");
                        mActivateNetCallback.onSuccess();
                        mActivateNetCallback = null;
                    }
                }

                // Only replies that did not return above reach this point. These are the AP info
                // reply, the network activation reply, the add-password reply in modes other than
                // 4 and 7, and any unmatched seqId.
                if (isTransOtaData && isLastPackage) {
                    sendNextOtaPackage();
                }
                return 0;
            }

            // 设备主动发来的命令：先回复 ack，再交由后续处理
            sendAck(msg.seqId, true);
            // For a command started by the lock, the ack is sent first. The message is then kept
            // in mCmdTemp for later handling. The cast assumes every message that is not a reply
            // parses as a BleCommand.
            isReceiveResponse = true;
            mIsHandleCommand = true;
            mCmdTemp = (BleCommand) msg;
            return 0;
        }
    }

    /**
     * Returns -1 when the UART service or its write characteristic cannot be found, and 0 once the
     * ack is handed to sendData.
     */
    public int sendAck(int seqId, boolean ok) {
        byte[] ackCmd = BleStack.constructAck(seqId, ok);
        MyLogger.ddLog(TAG).e("sendAck len: " + ackCmd.length);
        // mData is the one outgoing buffer, so any frame held there before is replaced by the ack,
        // even when the send then fails.
        mData = ackCmd;
        // Without a current gatt, the service found on an earlier call is reused.
        if (mCurGatt != null) {
            mUartService = mCurGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        if (mUartService == null) {
            MyLogger.ddLog(TAG).e("sendAck mUartService: " + mUartService);

            return -1;
        }

        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        if (mUartROCharatoristic == null) {
            MyLogger.ddLog(TAG).e("sendAck mUartROCharatoristic: " + mUartROCharatoristic);

            return -1;
        }

        // Acks are written without waiting for a write response.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        // sendData starts from mOffset, so it is reset to begin the ack at byte 0.
        mOffset = 0;

        mIsSendAck = true;
        sendData(mCurGatt);

        return 0;
    }

    public void sendRequestConfigCommand() {
        MyLogger.ddLog(TAG).e("construct request config");
        mData = BleStack.constructRequestConfig(1);

        sendDataPrepare();
    }

    private void sendUuidCommand(String uuid) {
        mData = Base64.decode(uuid, Base64.DEFAULT);

        sendDataPrepare();
    }

    private void sendBleKeyCommand(String bleKey) {
        mData = Base64.decode(bleKey, Base64.DEFAULT);
        sendDataPrepare();
    }

    private void sendUtcTimeCommand(long timestamp, int timezoneOffset, int dstOffset) {
        BleStack.mBuffer = null;
        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        // The lock gets whole seconds. For example, 12345 ms becomes 12, and the remainder is
        // dropped.
        byte[] timestampBytes = BytesUtilsBE.long2Bytes(timestamp / 1000);
        tlv_map.put(0x80, timestampBytes);

        byte[] timezoneBytes = BytesUtilsBE.shortBytes(timezoneOffset);
        tlv_map.put(0xEB, timezoneBytes);

        byte[] dstOffsetBytes = BytesUtilsBE.shortBytes(dstOffset);
        tlv_map.put(0x89, dstOffsetBytes);

        // The frame is built with the registration uuid, blekey and blekeyid, not the key of the
        // current lock.
        mData = BleStack.constructSetDeviceStatus(uuid, blekey, 20, tlv_map, blekeyid);
        sendDataPrepare();
    }

    public void sendRegisterFinishCommand() {
        BleStack.mBuffer = null;

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        mData = BleStack.constructSetDeviceStatus(uuid, blekey, 22, tlv_map, blekeyid);
        sendDataPrepare();
    }

    public void sendBatteryCommand() {
        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        mData = BleStack.constructSetDeviceStatus(uuid, blekey, 21, tlv_map, blekeyid);
        sendDataPrepare();
    }

    private KeyPair keyPair;

    /**
     * A new key pair is made on every call. sendAuthInfoCommand needs its private half, so this
     * must run first. If key generation fails, nothing is sent and keyPair keeps its earlier
     * value.
     */
    private void sendPublicKeyCommand() {
        try {
            BleStack.mBuffer = null;

            HashMap<Integer, byte[]> tlv_map = new HashMap<>();
            keyPair = BleAuthUtils.genKeyPair();
            MyLogger.ddLog(TAG).e("get pub key : " + DingTextUtils.convertToHexString(keyPair.getPublic().toString().getBytes()));

            tlv_map.put(0x125, BleAuthUtils.getPublicKeyData(keyPair.getPublic()));

            mData = BleStack.constructSetDeviceStatus(tlv_map, 200);
            sendDataPrepare();
        } catch (NoSuchAlgorithmException e) {
            MyLogger.ddLog(TAG).e("get pub key e: " + e);
        }
    }

    private byte[] sessionKeyBytes;

    private void sendAuthInfoCommand(byte[] serverPublicKey) { // server PublicKey
        try {
            BleStack.mBuffer = null;

            HashMap<Integer, byte[]> tlv_map = new HashMap<>();
            // Tag 0x3E carries a CRC16 of the server public key, so the lock can check which key
            // was used.
            tlv_map.put(0x3E, BytesUtilsBE.shortBytes(CRC16.getCrc(serverPublicKey)));

            // The shared secret comes from this side's private key and the server public key. It
            // is then put through HKDF with the uuid bytes and the fixed salt string to get the
            // session key.
            byte[] shareKeyBytes = BleAuthUtils.dhComputeShareSecret(keyPair.getPrivate(),
                    BleAuthUtils.getPublicKey(serverPublicKey));

            // 计算 session secret
            sessionKeyBytes = BleAuthUtils.hkdfComputeSessionSecret(uuid.getBytes(),
                    "VALTETRO_BLE_REG_SALT".getBytes(), shareKeyBytes);

            MyLogger.ddLog(TAG).d("send auth info, session key computed");
            // 发送蓝牙命令, 设置 Tlv 区域
            mData = BleStack.constructSetDeviceStatus(uuid, sessionKeyBytes, 201, tlv_map, 997);
            sendDataPrepare();
        } catch (NoSuchAlgorithmException e) {
            MyLogger.ddLog(TAG).e("send auth info e: " + e);
        } catch (InvalidKeySpecException e) {
            MyLogger.ddLog(TAG).e("send auth info e: " + e);
        } catch (InvalidParameterSpecException e) {
            MyLogger.ddLog(TAG).e("send auth info e: " + e);
        } catch (InvalidKeyException e) {
            MyLogger.ddLog(TAG).e("send auth info e: " + e);
        }
    }

    /**
     * The SSID goes in tag 768 and the password in tag 769, as String.getBytes in the default
     * charset. Sending goes through setConfigWifiCommand, not sendDataPrepare.
     */
    public void sendWifiConfigCommand(String ssid, String password) {
        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        tlv_map.put(768, ssid.getBytes());
        tlv_map.put(769, password.getBytes());

        mData = BleStack.constructSetDeviceStatus(uuid, blekey, 202, tlv_map, blekeyid);

        setConfigWifiCommand();
    }

    public void sendRequestSnCommand() {
        MyLogger.ddLog(TAG).d("请求门锁SN");

        mData = BleStack.constructRequestSn(25);
        sendDataPrepare();
    }

    public void sendBindQuitCommand() {
        MyLogger.ddLog(TAG).d("退出绑定");

        mData = BleStack.constructSetDeviceStatus(27);
        sendDataPrepare();
    }

    private boolean mSyncFpCallback;
    private ArrayList<FingerPrint> mLockFingerPrints = new ArrayList<>();

    public void sendSyncFingerPrintList() {
        MyLogger.ddLog(TAG).e("--send sync fp list cmd--");

        mSyncFpCallback = true;
        HashMap<Integer, byte[]> tlv_map = new HashMap<>();
        int cmd = 32;

        if (mUseProtocolType == 1) {
            // With protocol type 1, the XFPL106 model asks for the detailed list (command 103).
            // mLockFingerPrints is cleared first so replies build a fresh list.
            if (TextUtils.equals(mLockModel, "XFPL106")) {
                cmd = 103;

                mLockFingerPrints.clear();
            }
            mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), cmd, tlv_map, getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 32, tlv_map, getCurrentBleKeyInfo().getId());
        } else {
            // Any protocol type other than 1 or 2 sends plain command 32 with no key or TLV data.
            mData = BleStack.constructSetDeviceStatus(32);
        }

        sendDataPrepare();
    }

    public void sendSyncFpDetailsList() {
        MyLogger.ddLog(TAG).e("--send sync fp details list cmd--");

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();

        if (mUseProtocolType == 1) {
            int cmd = 103;
            mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), cmd, tlv_map, getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 103, tlv_map, getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }

    private FingerPrint mNeedAddFp;
    public void sendAddFingerPrintCommand() {
        MyLogger.ddLog(TAG).d("send add fp cmd protocol type:" + mUseProtocolType);

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();

        if (mUseProtocolType == 1) {
            // The fingerprint data is added only when mNeedAddFp is set. Otherwise the add command
            // goes out with empty TLVs.
            if (mNeedAddFp != null) {
                mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 29, BleStack.getAddFpMap(mNeedAddFp), getCurrentBleKeyInfo().getId());
            } else {
                mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 29, tlv_map, getCurrentBleKeyInfo().getId());
            }
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 29, tlv_map, getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }

    public void sendCancelAddFingerPrintCommand() {
        MyLogger.ddLog(TAG).d("---send cancel add fp----");

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 30, tlv_map, getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }

    public void sendSaveFingerPrintCommand() {
        MyLogger.ddLog(TAG).d("发送sendSaveFingerPrintCommand");

        HashMap<Integer, byte[]> tlv_map = new HashMap<>();

        if (mUseProtocolType == 1) {
            mData = BleStack.constructSetDeviceStatus(mCurUuid, getCurrentBleKeyInfo().getToken(), 31, tlv_map, getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructSetDeviceStatusIDSqure(mCurrentLockSn, getCurrentBleKeyInfo().getToken(), 31, tlv_map, getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }

    private static int mPwdId;
    /**
     * All entries of mKeyInfoList go into one delete frame. The reply handler for mSeqIdDeletePwd
     * then removes the same ids from the local lists.
     */
    public void sendDeletePwdCommand() {
        MyLogger.ddLog(TAG).d("send delete pwd");

        if (mUseProtocolType == 1) {
            mData = BleStack.constructPasswordDeleteService(mKeyInfoList, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructPwdDeleteServiceIDSquare(mKeyInfoList, mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }

        sendDataPrepare();
    }

    private KeyUpdateInfo mKeyUpdateInfo;
    private int mUpdateKeyType;
    public void sendUpdateKeyCommand() {
        MyLogger.ddLog(TAG).d("send update key");

        if (mUseProtocolType == 1) {
            mData = BleStack.constructUpdateKeyService(mUpdateKeyType, mKeyUpdateInfo, mCurUuid, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructUpdateKeyServiceIDSquare(mUpdateKeyType, mKeyUpdateInfo, mCurrentLockSn, mDeviceInfoManger.getBleKey(mCurUuid).getToken(), mDeviceInfoManger.getBleKey(mCurUuid).getId());
        } else {
            // Unlike the other senders, an unknown protocol type returns here without calling
            // sendDataPrepare.
            return;
        }

        sendDataPrepare();
    }

    public void sendDeleteFingerPrintCommand() {
        MyLogger.ddLog(TAG).d("发送DeleteFingerPrint");

        if (mUseProtocolType == 1) {
            mData = BleStack.constructFingerPrintDeleteServiceNewProtocol(mDeleteFpId, mCurUuid, getCurrentBleKeyInfo().getToken(), getCurrentBleKeyInfo().getId());
        } else if (mUseProtocolType == 2) {
            mData = BleStack.constructFingerPrintDeleteServiceIDSquare(mDeleteFpId, mCurrentLockSn, getCurrentBleKeyInfo().getToken(), getCurrentBleKeyInfo().getId());
        }

        sendDataPrepare();
    }

    private int mDeleteFpId;


    /**
     * Reply seqIds are static, so every instance shares them. -1 means no request of that kind has
     * been recorded yet.
     */
    private static int mSeqIdAddBlekey = -1;

    private static int mSeqIdAddPwd = -1;

    private static int mSeqIdDeletePwd = -1;

    private List<KeyInfo> mKeyInfoList;

    private static int mSeqIdDeleteIntelligentKey = -1;

    private ArrayList<BleKeyInfo> mServerBleKeyList = new ArrayList<>();

    private ArrayList<LockPasswordInfo> mServerPasswordList = new ArrayList<>();

    private ArrayList<FingerPrint> mServerFpList = new ArrayList<>();

    private static int mSeqIdActivateNet = -1;
    private static int mSeqIdSetApInfo = -1;
    private YDBleCallback.GeneralCallback mSetApInfoCallback = null;
    private YDBleCallback.GeneralCallback mActivateNetCallback = null;

    private boolean isTransOtaData;
    private boolean isLastPackage;

    private boolean isReceiveResponse = false;
}
