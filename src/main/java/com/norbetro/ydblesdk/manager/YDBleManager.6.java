package com.norbetro.ydblesdk.manager;

import android.util.Base64;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.norbetro.ydblesdk.bean.v2.BleDataProcessRes;
import com.norbetro.ydblesdk.bean.v2.BleKeyRes;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistFinishRes;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistReq;
import com.norbetro.ydblesdk.bean.v2.DeviceRegistRes;
import com.norbetro.ydblesdk.bean.v2.TimeRes;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.http.impl.NetDeviceRegistManager;
import com.norbetro.ydblesdk.stack.BleCmdEncryptRet;
import com.norbetro.ydblesdk.stack.BleCmdPostDeviceRet;
import com.norbetro.ydblesdk.stack.BleCmdRequestConfigRet;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.HashMap;

public class YDBleManager {
    private String TAG = YDBleManager.class.getSimpleName();

    private YDBleCallback.BindLockCallback mBindMethodCallback = null;
    private YDBleCallback.GeneralCallback mBatteryCallback = null;
    private YDBleCallback.GeneralCallback mUpdateFirmwareCallback = null;
    private YDBleCallback.GeneralCallback mSetApInfoCallback = null;
    private YDBleCallback.GeneralCallback mSyncLockFirmwareVersion = null;

    /**
     * This key is used only to decrypt responses with encryption id 997.
     */
    private byte[] sessionKeyBytes;

    private String uuid;
    private String blekey;
    private int blekeyid;

    /**
     * 设备注册到服务器，成功后下发uuid
     */
    private void deviceRegistToServer(BleCmdRequestConfigRet bleCmdRequestConfigRet) {
        DeviceRegistReq req = new DeviceRegistReq();
        req.setDid(bleCmdRequestConfigRet.did);
        req.setModel(bleCmdRequestConfigRet.model);
        req.setMac(bleCmdRequestConfigRet.mac);
        req.setSn(bleCmdRequestConfigRet.sn);
        NetDeviceRegistManager.getInstance().deviceRegist(req, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    DeviceRegistRes res = (DeviceRegistRes) t;
                    // On success, the raw data from the server is forwarded to the lock as the
                    // uuid command.
                    sendUuidCommand(res.getData().getRawData());
                }
            }
        });
    }

    /**
     * 上报门锁返回的uuid下发结果
     */
    private void sendUuidResultToServer(byte[] errCodeBytes) {
        try {
            // Base64.DEFAULT inserts line breaks, and the replace strips all whitespace, so the
            // server receives a single line.
            String raw = Base64.encodeToString(errCodeBytes, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
            MyLogger.ddLog(TAG).d("send uuid result to server  raw: " + raw);
            NetDeviceRegistManager.getInstance().bleDataProcess(raw, new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean result, Object t) {
                    if (result) {
                        mBindMethodCallback.onProgress(6006, "下发uuid成功");
                        BleDataProcessRes res = (BleDataProcessRes) t;
                        // The uuid must be stored before userBindToServer, which reads the field.
                        uuid = res.getData().getUuid();
                        userBindToServer();
                    } else {
                        bindFailCallback(6009, (String) t);
                    }
                }
            });
        } catch (Exception e) {
            MyLogger.ddLog(TAG).d("send uuid result to server  e: " + e);
        }
    }

    /**
     * This step binds the user to the uuid reported by the lock. On success it requests a new
     * Bluetooth key, and on failure it ends the bind with 6009.
     */
    private void userBindToServer() {
        NetDeviceRegistManager.getInstance().userBind(uuid, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    resetBleKey();
                } else {
                    bindFailCallback(6009, (String) t);
                }
            }
        });
    }

    /**
     * 获取新的蓝牙钥匙并下发给门锁
     */
    private void resetBleKey() {
        NetDeviceRegistManager.getInstance().resetBleKey(uuid, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    mBindMethodCallback.onProgress(7000, "开始下发蓝牙钥匙");
                    BleKeyRes res = (BleKeyRes) t;
                    // The key and its id are kept before the command is sent, because later lock
                    // responses are decrypted with blekey.
                    blekey = res.getData().getBleKey();
                    blekeyid = res.getData().getBleKeyId();
                    // The key is stored locally under the current uuid.
                    setLocalBleKey(uuid, res);
                    sendBleKeyCommand(res.getData().getRawData());
                } else {
                    bindFailCallback(6009, (String) t);
                }
            }
        });
    }

    /**
     * 门锁加密数据响应
     */
    private void sendBleKeyResult(BleCmdEncryptRet bleCmdEncryptRet) {
        // Without encrypted data, only command 200 continues, and it sends the auth info using the
        // returned public key.
        if (bleCmdEncryptRet.encryptData == null) {
            if (bleCmdEncryptRet.bleCmd == 200) {
                sendAuthInfoCommand(bleCmdEncryptRet.publicKey);
            }
            return;
        }
        // Responses with encryption id 997 are decrypted with the session key. All others use the
        // new-protocol decryption with blekey, which resetBleKey must have set first.
        if (bleCmdEncryptRet.encryptionId == 997) {
            //使用会话密钥解密
            HashMap map = StackL2.decryptData(bleCmdEncryptRet.encryptData, uuid, sessionKeyBytes);
            if (map.containsKey(10)) {
                int bleCmd = BytesUtilsBE.getShort(((byte[]) map.get(10))[0], ((byte[]) map.get(10))[1]);
                int errCode = BytesUtilsBE.getShort(((byte[]) map.get(131))[0], ((byte[]) map.get(131))[1]);
                MyLogger.ddLog(TAG).i("device control session key ble cmd: " + bleCmd + ", err code: " + errCode);
                // The callback is cleared after use, so this success is reported at most once.
                if (bleCmd == 201 && errCode == 1000) {
                    if (mSetApInfoCallback != null) {
                        mSetApInfoCallback.onSuccess("ble login success");
                        mSetApInfoCallback = null;
                    }
                }
            }
            return;
        }
        HashMap map = StackL2.decryptDataNewProtocol(bleCmdEncryptRet.encryptData, uuid, bleCmdEncryptRet.timeStamp,
                blekey);
        if (map != null) {
            // Tag 177 is checked before tag 10. A response carrying both is handled only as the
            // key-result step.
            if (map.containsKey(177)) {
                HashMap subMap = BleStack.originalDataToMapIDSquare((byte[]) map.get(177));
                if (subMap.containsKey(131)) {
                    byte[] errorValue = (byte[]) subMap.get(131);
                    // Only 1000 in the nested tag 131 moves the bind on to setting the lock time.
                    if (BytesUtilsBE.getShort(errorValue[0], errorValue[1]) == 1000) {
                        sendTimeToLock();
                    }
                }
            } else if (map.containsKey(10)) {
                int bleCmd = BytesUtilsBE.getShort(((byte[]) map.get(10))[0], ((byte[]) map.get(10))[1]);
                int errCode = BytesUtilsBE.getShort(((byte[]) map.get(131))[0], ((byte[]) map.get(131))[1]);
                MyLogger.ddLog(TAG).i("device control ble cmd: " + bleCmd + ", err code: " + errCode);
                // Commands 20 and 22 continue the bind flow: 20 sends the register-finish command
                // and 22 reports bind completion to the server.
                if (bleCmd == 20) {
                    sendRegisterFinishCommand();
                } else if (bleCmd == 22) {
                    deviceBindFinishToServer();
                } else if (bleCmd == 202) {
                    // The Wi-Fi callback is cleared before the disconnect, so success is reported
                    // once.
                    if (mSetApInfoCallback != null) {
                        mSetApInfoCallback.onSuccess("set wifi success");
                        mSetApInfoCallback = null;
                    }
                    disBleConnect();
                } else if (bleCmd == 21) {
                    // The battery level is the first byte of tag 16, read as an int.
                    int battery = BytesUtilsBE.byteToInt(((byte[]) map.get(16))[0]);
                    MyLogger.ddLog(TAG).i("device control battery: " + battery);
                    if (mBatteryCallback != null) {
                        mBatteryCallback.onSuccess(battery);
                    }
                }
            }
        }
    }

    /**
     * 从服务器获取时间后下发给门锁
     */
    private void sendTimeToLock() {
        // The time comes from the server, not from the phone clock.
        NetDeviceRegistManager.getInstance().getTime(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    TimeRes res = (TimeRes) t;
                    // The lock gets the server time, the phone's current timezone and 0.
                    sendUtcTimeCommand(res.getData().getTime(), DingUtils.getPhoneCurrentTimezone(true), 0);
                } else {
                    bindFailCallback(6009, (String) t);
                }
            }
        });
    }

    private void deviceBindFinishToServer() {
        NetDeviceRegistManager.getInstance().deviceBindFinish(uuid, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean result, Object t) {
                if (result) {
                    DeviceRegistFinishRes res = (DeviceRegistFinishRes) t;
                    // The bind callback is cleared after success, so the final result is delivered
                    // once.
                    mBindMethodCallback.onSuccess(6008, "device bind success", res);
                    mBindMethodCallback = null;
                } else {
                    bindFailCallback(6009, (String) t);
                }
            }
        });
    }

    /**
     * 门锁下发响应
     * @param bleCmdRet
     */
    private void customEncryptOTAProcess(HashMap<Integer, byte[]> dataMap,int bleCommand,int errorCode, BleCmdPostDeviceRet bleCmdRet) {
        int ble_cmd_id = bleCommand;
        // If the caller passes -1 and tag 223 is absent, the id stays -1 and no branch below
        // handles the response.
        if(ble_cmd_id == -1){
            //命令码为-1时，从返回数据中解析cmd_id
            if(bleCmdRet.map.containsKey(223)){
                byte[] data = bleCmdRet.map.get(223);
                ble_cmd_id = BytesUtilsBE.getShort(data[0], data[1]);
            }
        }

        int err_code = errorCode;
        MyLogger.ddLog(TAG).i("encrypt ota ble_cmd_id :"+ble_cmd_id);
        if (ble_cmd_id == 1310) {
            MyLogger.ddLog(TAG).i("门锁准备OTA 11 Response");
            //门锁进入OTA准备好了
            int ota_type = -1;
            if (dataMap.containsKey(58)) {
                // The first byte is masked to read it as unsigned, giving 0 to 255.
                ota_type = dataMap.get(58)[0] & 0xFF;
                MyLogger.ddLog(TAG).i("门锁准备OTA Response bleCmdRet2.errorCode: " + bleCmdRet.errorCode);
                if (mUpdateFirmwareCallback != null) {
                    mUpdateFirmwareCallback.onProgress(6205,"" + ota_type);
                }
            }

        } else if (ble_cmd_id == 1301) {
            MyLogger.ddLog(TAG).i("门锁开始OTA Response ");
            //主控或者指纹开始文件传输下发OTA数据
            int errCode = -1;
            if (dataMap.containsKey(131)) {
                byte[] errorValue = dataMap.get(131);
                errCode = BytesUtilsBE.getShort(errorValue[0], errorValue[1]);
            }

            int ota_type = -1;
            if (dataMap.containsKey(58)) {
                ota_type = dataMap.get(58)[0] & 0xFF;

            }
            if (ota_type == 1) {
                if (dataMap.containsKey(56)) {
                    mAppFileOffset = BytesUtilsBE.byteInt(dataMap.get(56));
                }
                if (dataMap.containsKey(57)) {
                    mPackageLength = BytesUtilsBE.getShort(dataMap.get(57)[0],
                            dataMap.get(57)[1]);
                }
                if (dataMap.containsKey(216)) {
                    mOtaAppCount = BytesUtilsBE.getShort(dataMap.get(216)[0],
                            dataMap.get(216)[1]);
                }

                MyLogger.ddLog(TAG).e("otaType:" + ota_type + " errCode:" + errCode);
                // Tag 56 gives the offset, 57 the packet length and 216 the count. Each keeps its
                // previous value when its tag is missing.
                if (errCode == 1000 || errCode == 1303) {
                    if (!isOtaRangeValid(mAppFileOffset, mPackageLength)) {
                        mUpdateFirmwareCallback.onError(6204, "dfu fail");
                        return;
                    }
                    mUpdateFirmwareCallback.onProgress(6201, "" + (int) (mAppFileOffset * 100 / mOtaAppFileByte.length));
                    byte[] dataSend = new byte[mPackageLength];
                    MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataSend, 0, mPackageLength);
                    YDBleManager.getInstance().transOTAData(dataSend, mPackageLength, mAppFileOffset, mOtaAppCount);
                    // The local offset is advanced after sending. The next response replaces it
                    // whenever the response carries tag 56.
                    mAppFileOffset += mPackageLength;
                } else {
                    mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
                }

            } else if (ota_type == 7) {
                if (dataMap.containsKey(56)) {
                    mAppFileOffset = BytesUtilsBE.byteInt(dataMap.get(56));
                }
                if (dataMap.containsKey(57)) {
                    mPackageLength = BytesUtilsBE.getShort(dataMap.get(57)[0],
                            dataMap.get(57)[1]);
                }
                if (dataMap.containsKey(216)) {
                    mOtaAppCount = BytesUtilsBE.getShort(dataMap.get(216)[0],
                            dataMap.get(216)[1]);
                }

                MyLogger.ddLog(TAG).e("otaType:" + ota_type + " errCode:" + errCode);
                // Only 1000 sends the next packet for type 7. 1306 ends the transfer as a success,
                // and any other code stops it.
                if (errCode == 1000) {
                    if (!isOtaRangeValid(mAppFileOffset, mPackageLength)) {
                        mUpdateFirmwareCallback.onError(6204, "dfu fail");
                        return;
                    }
                    mUpdateFirmwareCallback.onProgress(6201, "" + (int) (mAppFileOffset * 100 / mOtaAppFileByte.length));
                    byte[] dataSend = new byte[mPackageLength];
                    MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataSend, 0, mPackageLength);
                    YDBleManager.getInstance().transOTAData(dataSend, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset += mPackageLength;
                } else if (errCode == 1306) {
                    mUpdateFirmwareCallback.onProgress(6202, "指纹固件下载完成");
                    mUpdateFirmwareCallback.onSuccess();
                } else {
                    //其他错误直接返回 不再下发升级指令
                    mUpdateFirmwareCallback.onError(errCode, "响应开始升级指纹 :" + errCode);
                }
            } else if (ota_type == 6 || ota_type == 12) {
                //断开连接后扫描新的蓝牙地址进行OTA
                disBleConnect();
                MyLogger.ddLog(TAG).i(" 扫描新蓝牙地址 进行ota ble");
                if (ble_cmd_id == 1301) {
                    // This branch reads the errorCode argument, not the tag-131 value parsed
                    // above.
                    if (err_code == 1000) {
                        // The scan for the new Bluetooth address runs 10 seconds after the
                        // disconnect above.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanNewMacForOtaBle();
                            }
                        }, 10000L);
                    } else if (err_code == 1307) {
                        if (mUpdateFirmwareCallback != null) {
                            mUpdateFirmwareCallback.onError(5027, "lock low battery");
                        }
                    } else {
                        if (mUpdateFirmwareCallback != null) {
                            mUpdateFirmwareCallback.onError(6204, "dfu fail");
                        }
                    }
                }
            }

        } else if (ble_cmd_id == 1303) {
            MyLogger.ddLog(TAG).i(" 门锁结束OTA Response ");

            //主控或者指纹传输完成
            int errCode = -1;
            if (dataMap.containsKey(131)) {
                byte[] errorValue = dataMap.get(131);
                errCode = BytesUtilsBE.getShort(errorValue[0], errorValue[1]);
            }

            int ota_type = -1;
            if (dataMap.containsKey(58)) {
                ota_type = dataMap.get(58)[0] & 0xFF;
            }
            // For type 7 the end response is reported as success without checking errCode.
            if (ota_type == 7) {
                MyLogger.ddLog(TAG).i("门锁结束OTA  type=-fp- Response");
                mUpdateFirmwareCallback.onProgress(6202, "指纹升级完成");
                mUpdateFirmwareCallback.onSuccess();
            } else {
                //门锁结束OTA 主控下载完成
                if (errCode == 1000) {
                    mUpdateFirmwareCallback.onProgress(6202, "主控升级完成");
                    mUpdateFirmwareCallback.onSuccess();
                } else {
                    mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
                }
            }

        } else if (ble_cmd_id == 1302) {
            MyLogger.ddLog(TAG).i("Trans data Response");
            //主控或者指纹开始文件传输下发OTA数据
            int ota_type = -1;
            if (dataMap.containsKey(58)) {
                ota_type = dataMap.get(58)[0] & 0xFF;
            }


            int errCode = -1;
            if (dataMap.containsKey(131)) {
                byte[] errorValue = dataMap.get(131);
                errCode = BytesUtilsBE.getShort(errorValue[0], errorValue[1]);
            }

            if (dataMap.containsKey(56)) {
                mAppFileOffset = BytesUtilsBE.byteInt(dataMap.get(56));
            }
            if (dataMap.containsKey(57)) {
                mPackageLength = BytesUtilsBE.getShort(dataMap.get(57)[0],
                        dataMap.get(57)[1]);
            }
            if (dataMap.containsKey(216)) {
                mOtaAppCount = BytesUtilsBE.getShort(dataMap.get(216)[0],
                        dataMap.get(216)[1]);
            }
            MyLogger.ddLog(TAG).e("otaType:" + ota_type + " errCode:" + errCode);
            MyLogger.ddLog(TAG).e("mAppFileOffset===" + mAppFileOffset + "mPackageLength===" + mPackageLength + "mOtaAppCount==" + mOtaAppCount);
            if (errCode == 1000 || errCode == 1303) {
                // The range is checked with length 0 because the last packet may be shorter than
                // mPackageLength. The else branch below then sends only the remainder.
                if (mPackageLength < 0 || !isOtaRangeValid(mAppFileOffset, 0)) {
                    mUpdateFirmwareCallback.onError(6204, "dfu fail");
                    return;
                }
                // The percentage uses int arithmetic and truncates. An offset of 512 in a
                // 2048-byte file gives 25.
                int progress = (int) (mAppFileOffset * 100 / mOtaAppFileByte.length);
                mUpdateFirmwareCallback.onProgress(6201, "" + progress);
                if (mOtaAppFileByte.length - mAppFileOffset >= mPackageLength) {
                    byte[] dataSend = new byte[mPackageLength];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataSend, 0, mPackageLength);
                    MyLogger.ddLog(TAG).e(TAG + "_" + "ota" + "继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                    YDBleManager.getInstance().transOTAData(dataSend, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset += mPackageLength;
                } else {
                    //最后一个包
                    MyLogger.ddLog(TAG + "_" + "ota").e("最后一个包");
                    // For the last packet, the remainder is copied instead of a full packet. With
                    // a 1000-byte file, offset 900 and packet length 256, 100 bytes are sent and
                    // the offset is pinned to 1000.
                    byte[] dataSend = new byte[mOtaAppFileByte.length - mAppFileOffset];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, dataSend, 0, mOtaAppFileByte.length - mAppFileOffset);
                    MyLogger.ddLog(TAG).e(TAG + "_" + "ota" + "继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                    YDBleManager.getInstance().transOTAData(dataSend, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset = mOtaAppFileByte.length;
                }
            } else {
                //其他错误直接返回 不再下发升级指令
                mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
            }
        } else if (ble_cmd_id == 1305) {
            int errCode = -1;
            if (dataMap.containsKey(131)) {
                byte[] errorValue = dataMap.get(131);
                errCode = BytesUtilsBE.getShort(errorValue[0], errorValue[1]);
            }

            MyLogger.ddLog(TAG).i("sync lock firmware version result errCode: " + errCode);
            // Only 1000 is passed on as success; every other code goes to onError.
            if(errCode == 1000){
                mSyncLockFirmwareVersion.onSuccess();
            }else{
                mSyncLockFirmwareVersion.onError(errCode,"sync lock firmware version fail");
            }
        }
    }

    /**
     * The OTA transfer state is shared across responses. mOtaAppFileByte holds the whole image,
     * and mAppFileOffset is the next byte to send.
     */
    private int mOtaAppCount;
    private int mPackageLength;
    private int mAppFileOffset;
    private byte[] mOtaAppFileByte;

    private boolean isOtaRangeValid(int offset, int length) {
        // The subtraction form keeps offset + length from overflowing int. With a 1000-byte file,
        // offset 900 and length 200 fail because 200 > 100. An offset equal to the file length
        // passes only with length 0.
        return mOtaAppFileByte != null && offset >= 0 && length >= 0
                && offset <= mOtaAppFileByte.length
                && length <= mOtaAppFileByte.length - offset;
    }
}
