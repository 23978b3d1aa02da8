package com.norbetro.ydblesdk.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import com.norbetro.ydblesdk.bean.OpenDoorHistoryInfo;
import com.norbetro.ydblesdk.blecallback.YDBleCallback;
import com.norbetro.ydblesdk.httpclient.HttpInterface;
import com.norbetro.ydblesdk.httpclient.HttpMethod4C;
import com.norbetro.ydblesdk.stack.BleCmdPostDeviceRet;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * ble的调度中心
 */

public class YDBleManager {
    public static int MAX_PACKET_ITEM_NUM = 40;
    private String TAG = "YDBleManager";

    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    private Context mContext = null;

    private YDBleCallback.GeneralCallback mGeneralCallback = null;
    private YDBleCallback.GeneralCallback mHistoryCallback = null;
    private YDBleCallback.GeneralCallback mUpdateFirmwareCallback = null;
    private YDBleCallback.GeneralCallback mSyncLockFirmwareVersion = null;
    private int mActionMode = 0;


    private static int mHistoryNum = -1;

    private String mCurUuid = "";
    /**
     * 门锁固件升级使用
     */
    private byte[] mOtaAppFileByte;
    private int mAppFileOffset;
    private int mPackageLength;
    private int mOtaAppCount;

    private ArrayList<OpenDoorHistoryInfo> mOpenDoorHistory = new ArrayList<OpenDoorHistoryInfo>();

    /**
     * l2头的版本
     */
    private int mL2HeaderVersion = 4;

    private void customUnencryptOTAProcess(BleCmdPostDeviceRet bleCmdRet) {
        int bleCmdId = -1;
        if (bleCmdRet.map.containsKey(223)) {
            byte[] temp = bleCmdRet.map.get(223);
            bleCmdId = BytesUtilsBE.getShort(temp[0], temp[1]);
        }
        MyLogger.ddLog(TAG).i((new StringBuilder()).append("unencrypt ota ble_cmd_id :").append(bleCmdId).toString());
        if (bleCmdId == 1310) {
            //准备OTA回复
            MyLogger.ddLog(TAG).i((new StringBuilder()).append("门锁准备OTA Response").toString());
            if (bleCmdRet.map.containsKey(58)) {
                int cur_errCode = bleCmdRet.map.get(58)[0] & 0x000000FF;
                MyLogger.ddLog(TAG).i((new StringBuilder()).append("门锁准备OTA Response bleCmdRet2.errorCode: ").append(bleCmdRet.errorCode).toString());
                if (mUpdateFirmwareCallback != null) {
                    mUpdateFirmwareCallback.onProgress(6205, "" + cur_errCode);
                }
            }

        } else if (bleCmdId == 1301) {
            MyLogger.ddLog(TAG).i("门锁开始OTA Response ");
            int errCode = -1;
            int otaType = -1;
            if (bleCmdRet.map.containsKey(131)) {
                byte[] temp = bleCmdRet.map.get(131);
                errCode = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            if (bleCmdRet.map.containsKey(58)) {
                otaType = bleCmdRet.map.get(58)[0] & 0x000000FF;
            }
            switch (otaType) {
                case 12:
                case 6: {
                    disBleConnect();
                    MyLogger.ddLog(TAG).i(" 扫描新蓝牙地址 进行ota ble");
                    scanNewMacForOtaBle();

                }
                break;

                case 10:
                case 1: {
                    if (bleCmdRet.map.containsKey(56)) {
                        mAppFileOffset = BytesUtilsBE.byteInt(bleCmdRet.map.get(56));
                    }
                    if (bleCmdRet.map.containsKey(57)) {
                        byte[] temp = bleCmdRet.map.get(57);
                        mPackageLength = BytesUtilsBE.getShort(temp[0], temp[1]);
                    }
                    if (bleCmdRet.map.containsKey(216)) {
                        byte[] temp = bleCmdRet.map.get(216);
                        mOtaAppCount = BytesUtilsBE.getShort(temp[0], temp[1]);
                    }

                    MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errCode);
                    if ((errCode == 1000 || errCode == 1303) && !isOtaRangeValid(mAppFileOffset, mPackageLength)) {
                        mUpdateFirmwareCallback.onError(-1, "固件包偏移或长度无效 :" + mAppFileOffset + "/" + mPackageLength);
                    } else if (errCode == 1000 || errCode == 1303) {
                        mUpdateFirmwareCallback.onProgress(6201,"" + mAppFileOffset * 100 / mOtaAppFileByte.length);
                        byte[] mOtaPak = new byte[mPackageLength];
                        MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);

                        System.arraycopy(mOtaAppFileByte, mAppFileOffset, mOtaPak, 0, mPackageLength);
                        YDBleManager.getInstance().transOTAData(mOtaPak, mPackageLength, mAppFileOffset, mOtaAppCount);

                        mAppFileOffset += mPackageLength;
                    } else {
                        mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
                    }
                }
                break;
                case 7: {
                    if (bleCmdRet.map.containsKey(56)) {
                        mAppFileOffset = BytesUtilsBE.byteInt(bleCmdRet.map.get(56));
                    }
                    if (bleCmdRet.map.containsKey(57)) {
                        byte[] temp = bleCmdRet.map.get(57);
                        mPackageLength = BytesUtilsBE.getShort(temp[0], temp[1]);
                    }
                    if (bleCmdRet.map.containsKey(216)) {
                        byte[] temp = bleCmdRet.map.get(216);
                        mOtaAppCount = BytesUtilsBE.getShort(temp[0], temp[1]);
                    }

                    MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errCode);
                    if (errCode == 1000 && !isOtaRangeValid(mAppFileOffset, mPackageLength)) {
                        mUpdateFirmwareCallback.onError(-1, "固件包偏移或长度无效 :" + mAppFileOffset + "/" + mPackageLength);
                    } else if (errCode == 1000) {
                        mUpdateFirmwareCallback.onProgress(6201,"" + mAppFileOffset * 100 / mOtaAppFileByte.length);
                        byte[] mOtaPak = new byte[mPackageLength];
                        MyLogger.ddLog(TAG).i("start ota response -- offset:" + mAppFileOffset + " total:" + mOtaAppFileByte.length + " mOtaAppCount" + mOtaAppCount);

                        System.arraycopy(mOtaAppFileByte, mAppFileOffset, mOtaPak, 0, mPackageLength);
                        YDBleManager.getInstance().transOTAData(mOtaPak, mPackageLength, mAppFileOffset, mOtaAppCount);

                        mAppFileOffset += mPackageLength;
                    } else if (errCode == 1306) {
                        mUpdateFirmwareCallback.onProgress(6202,"指纹固件下载完成");
                        mUpdateFirmwareCallback.onSuccess();
                    } else {
                        mUpdateFirmwareCallback.onError(errCode, "响应开始升级指纹 :" + errCode);
                    }
                }
                break;
                default:
                    break;
            }

        } else if (bleCmdId == 1302) {
            MyLogger.ddLog(TAG).i("Trans data Response");
            int otaType = -1;
            if (bleCmdRet.map.containsKey(58)) {
                otaType = bleCmdRet.map.get(58)[0] & 0x000000FF;
            }
            int errCode = -1;
            if (bleCmdRet.map.containsKey(131)) {
                byte[] temp = bleCmdRet.map.get(131);
                errCode = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            if (bleCmdRet.map.containsKey(56)) {
                mAppFileOffset = BytesUtilsBE.byteInt(bleCmdRet.map.get(56));
            }
            if (bleCmdRet.map.containsKey(57)) {
                byte[] temp = bleCmdRet.map.get(57);
                mPackageLength = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            if (bleCmdRet.map.containsKey(216)) {
                byte[] temp = bleCmdRet.map.get(216);
                mOtaAppCount = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            MyLogger.ddLog(TAG).e("otaType:" + otaType + " errCode:" + errCode);

            if ((errCode == 1000 || errCode == 1303) && (mPackageLength < 0 || !isOtaRangeValid(mAppFileOffset, 0))) {
                mUpdateFirmwareCallback.onError(-1, "固件包偏移或长度无效 :" + mAppFileOffset + "/" + mPackageLength);
            } else if (errCode == 1000 || errCode == 1303) {
                int progress = mAppFileOffset * 100 / mOtaAppFileByte.length;
                mUpdateFirmwareCallback.onProgress(6201,"" + progress);
                byte[] mOtaPak;
                if (mOtaAppFileByte.length - mAppFileOffset >= mPackageLength) {
                    mOtaPak = new byte[mPackageLength];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, mOtaPak, 0, mPackageLength);
                    MyLogger.ddLog(TAG).e(TAG + "_ota" + "继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                    YDBleManager.getInstance().transOTAData(mOtaPak, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset += mPackageLength;
                } else {
                    MyLogger.ddLog(TAG + "_ota").e("最后一个包");
                    mOtaPak = new byte[mOtaAppFileByte.length - mAppFileOffset];
                    System.arraycopy(mOtaAppFileByte, mAppFileOffset, mOtaPak, 0, mOtaAppFileByte.length - mAppFileOffset);
                    MyLogger.ddLog(TAG).e(TAG + "_ota" + "继续发送：" + mAppFileOffset + " mPackageLength：" + mPackageLength + "mOtaFileByte.length" + mOtaAppFileByte.length + "mOtaCount:" + mOtaAppCount);
                    YDBleManager.getInstance().transOTAData(mOtaPak, mPackageLength, mAppFileOffset, mOtaAppCount);
                    mAppFileOffset = mOtaAppFileByte.length;
                }
            } else {
                mUpdateFirmwareCallback.onError(errCode, "响应传输固件包 :" + errCode);
            }

        } else if (bleCmdId == 1303) {
            MyLogger.ddLog(TAG).i(" 门锁结束OTA Response ");
            int errCode = -1;
            if (bleCmdRet.map.containsKey(131)) {
                byte[] temp = bleCmdRet.map.get(131);
                errCode = BytesUtilsBE.getShort(temp[0], temp[1]);
            }

            int otaType = -1;
            if (bleCmdRet.map.containsKey(58)) {
                otaType = bleCmdRet.map.get(58)[0] & 0x000000FF;
            }
            if (otaType == 0x07) {
                MyLogger.ddLog(TAG).i("门锁结束OTA  type=-fp- Response");
                mUpdateFirmwareCallback.onProgress(6202,"指纹升级完成");
                mUpdateFirmwareCallback.onSuccess();
            } else {
                if (errCode == 1000) {
                    mUpdateFirmwareCallback.onProgress(6202,"主控升级完成");
                    mUpdateFirmwareCallback.onSuccess();
                } else {
                    mUpdateFirmwareCallback.onError(errCode, "响应开始升级主控 :" + errCode);
                }
            }
        } else if (bleCmdId == 1305) {
            int errCode = -1;
            if (bleCmdRet.map.containsKey(131)) {
                byte[] temp = bleCmdRet.map.get(131);
                errCode = BytesUtilsBE.getShort(temp[0], temp[1]);
            }
            MyLogger.ddLog(TAG).i("sync lock firmware version result " + "errCode: " + errCode);
            if (errCode == 1000) {
                mSyncLockFirmwareVersion.onSuccess();
            } else {
                mSyncLockFirmwareVersion.onError(errCode, "sync lock firmware version fail");
            }
        }
    }

    private boolean isOtaRangeValid(int offset, int length) {
        return mOtaAppFileByte != null && offset >= 0 && length >= 0
                && offset <= mOtaAppFileByte.length
                && length <= mOtaAppFileByte.length - offset;
    }

    private void oldServiceHistoryProcessing(final HashMap<Integer, byte[]> map) {
        byte[] data = map.get(0x71);
        MyLogger.ddLog(TAG).e("历史记录列表返回结果: " + BytesUtilsBE.byte2HexStr(data));
        //设置历史记录总长度
        byte[] byteHistoryNum = map.get(0xf1);
        int returnHistoryNum = BytesUtilsBE.getShort(byteHistoryNum[0], byteHistoryNum[1]);
        MyLogger.ddLog(TAG).e("本次返回记录条数：" + returnHistoryNum);
        if (mHistoryNum == -1) {
            mHistoryNum = returnHistoryNum;
        }
        ArrayList<OpenDoorHistoryInfo> openDoorHistoryInfos;
        if (mL2HeaderVersion == 7) {
            openDoorHistoryInfos = StackL2.parseHistoryListIDSquare(data);
        } else {
            openDoorHistoryInfos = StackL2.parseLockHistoryList(data);
        }
        if (openDoorHistoryInfos != null) {
            mOpenDoorHistory.addAll(openDoorHistoryInfos);
        }

        if (returnHistoryNum == 0) {
            //倒转list
            Collections.reverse(mOpenDoorHistory);
            List<OpenDoorHistoryInfo> localHistory = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(mCurUuid);
            mOpenDoorHistory.addAll(localHistory);
            DeviceInfoManager.getInstance(mContext).syncHistoryToFile((ArrayList<OpenDoorHistoryInfo>) mOpenDoorHistory, mCurUuid);
            if (mActionMode == 6) {
                if (mHistoryNum == MAX_PACKET_ITEM_NUM) {
                    MyLogger.ddLog(TAG).e("本次大包同步完成，再请求下个大包");
                    ArrayList<OpenDoorHistoryInfo> localSavedHistories = DeviceInfoManager.getInstance(mContext).syncHistoryFromFile(this.mCurUuid);
                    long finalLocalLastTime = 0L;
                    if (localSavedHistories == null || localSavedHistories.size() == 0) {
                        finalLocalLastTime = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                    } else {
                        finalLocalLastTime = localSavedHistories.get(0).getTime() / 1000;
                    }

                    final long finalLocalLastTime1 = finalLocalLastTime;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendTimeCommand(finalLocalLastTime1);
                        }
                    }, 500);

                    mHistoryNum = -1;
                } else {
                    if (mActionMode == 6) {
                        if (mHistoryCallback != null) {
                            mHistoryCallback.onProgress(5000,"同步历史记录成功");
                            mHistoryCallback.onSuccess(mOpenDoorHistory);
                        }
                    }
                    MyLogger.ddLog(TAG).e("所有历史记录同步完成，开始上传服务器");

                    mHttpMethod4C.getLatestHistoryTimeStampFromServer(mContext, mCurUuid, new HttpInterface.GeneralCallback() {

                        @Override
                        public void onSuccess(Object... objs) {
                            int result = (int) objs[0];
                            if (result == 0) {
                                long latestHistoryTimeStamp = (long) objs[1];
                                MyLogger.ddLog(TAG).e("把新的历史记录上传到服务器" + mOpenDoorHistory.size());
                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                    int index = 0;
                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                        if (mOpenDoorHistory.get(i).getTime() > latestHistoryTimeStamp) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    List<OpenDoorHistoryInfo> uploadhistory = new ArrayList<>();
                                    uploadhistory = mOpenDoorHistory.subList(index, mOpenDoorHistory.size());
                                    historyBatchUpload(uploadhistory);

                                } else if (mOpenDoorHistory.size() == 0 && mHistoryCallback != null) {
                                    mHistoryCallback.onProgress(6010,"上传开门历史记录成功");
                                    mHistoryCallback = null;
                                }
                                MyLogger.ddLog(TAG).e("向锁发送删除锁里的旧的记录的命令");

                            } else if (result == 1004) {
                                Long latestHistoryTimeStamp = DingUtils.date2TimeStamp("20010101", "yyyymmdd");
                                if (mOpenDoorHistory != null && mOpenDoorHistory.size() > 0) {
                                    int index = 0;
                                    for (int i = 0; i < mOpenDoorHistory.size(); i++) {
                                        if (mOpenDoorHistory.get(i).getTime() > latestHistoryTimeStamp) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    List<OpenDoorHistoryInfo> uploadhistory = new ArrayList<>();
                                    uploadhistory = mOpenDoorHistory.subList(index, mOpenDoorHistory.size());
                                    historyBatchUpload(uploadhistory);
                                    return;
                                }
                                if (result == 4001) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(result, "token 无效");
                                    }
                                } else if (result == 1002) {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(result, "网络连接错误");
                                    }
                                } else {
                                    if (mGeneralCallback != null) {
                                        mGeneralCallback.onError(result, "上传开门历史记录失败");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String errorMessage) {

                        }

                        @Override
                        public void onWrong(String message) {

                        }
                    });

                }
            }
        }
    }
    /**
     * 设置成可以常驻通知
     */
    private boolean setCharacteristicNotification(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic,
                                                  boolean enable) {
        if (gatt == null) {
            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) {
            return false;
        }
        final boolean ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (ret == false) {
            return false;
        }

        final boolean ret2 = gatt.writeDescriptor(descriptor);
        if (ret2 == false) {
            return false;
        }


        boolean success = gatt.setCharacteristicNotification(characteristic,
                enable);

        if (success == false) {
            return false;
        }
        MyLogger.ddLog(TAG).e("set Characteristic Notification successful");

        return true;
    }

    private boolean setCharacteristicNotification2(BluetoothGatt gatt,
                                                   BluetoothGattCharacteristic characteristic,
                                                   boolean enable) {
        if (gatt == null) {
            MyLogger.ddLog(TAG).w("setCharacteristicNotification2 gatt: " + gatt);

            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) {
            MyLogger.ddLog(TAG).w("setCharacteristicNotification2 descriptor: " + descriptor);
            return false;
        }
        final boolean ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (ret == false) {
            MyLogger.ddLog(TAG).w("11 setCharacteristicNotification2 ret: " + ret);
            return false;
        }

        final boolean ret2 = gatt.writeDescriptor(descriptor);
        if (ret2 == false) {
            MyLogger.ddLog(TAG).w("22 setCharacteristicNotification2 ret: " + ret2);
            return false;
        }


        boolean success = gatt.setCharacteristicNotification(characteristic,
                enable);

        if (success == false) {
            MyLogger.ddLog(TAG).w("33 setCharacteristicNotification2 ret: " + success);
            return false;
        }
        MyLogger.ddLog(TAG).w("44 set Characteristic Notification successful");
        return true;
    }
 
}
