package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.IntelligentKeyInfo;
import com.valtetro.ydservice.model.ble.ScanDeviceInfo;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.ota.OtaErrorEvent;
import com.norbetro.ydbleapi.ota.OtaProgressEvent;
import com.norbetro.ydbleapi.otaDfu.Dfu;
import com.norbetro.ydbleapi.otaDfu.DfuServiceListenerHelper;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.BytesUtilsBE;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.FileUtil;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    private String TAG = "YDBleManager";

    private String mIntelligentKeyLockBuf;
    private String mCurrentLockMac;//当前链接的锁的Mac地址
    private String mCurrentLockSn;//当前链接的锁的SN
    private String mIntelligentKeyUuid;
    private String mUserId;
    private String mPhoneNum;
    private String mIntelligentKeyChallengeCode;//挑战码
    private int mDeleteIntelligentKyeId;
    private IntelligentKeyInfo mIntelligentKeyInfo;
    private YDBleCallback.BindLockCallback mAddIntelligentKeyCallback = null;
    private YDBleCallback.GeneralCallback mDeleteIntelligentKeyCallback = null;
    private boolean mIsFirstDisconnect;//is first disconnect
    /**
     * 用于保存当前使用蓝牙的对象
     */
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;
    private boolean mIsDirectConnect;//是否需要继续连接
    private String needDirectConnectAddress;//需要重连的设备的Mac地址
    /**
     *  存放扫描结果的List
     */
    private List<ScanDeviceInfo> mScanDeviceList =  new ArrayList<>();

    /**
     * 记录当前动作模式
     */
    private int mActionMode = 0;

    private byte[] mData;

    private String mCurTranskey = "";
    /**
     * 记录当前链接到的蓝牙锁的UUID号
     */
    private String mCurUuid ="";

    /**
     * 向特征发写数据 ，WO
     */
    private BluetoothGattCharacteristic mUartROCharatoristic = null;
    //上次发送数据的偏移的长度
    private int mOffset;
    private BluetoothGattService mUartService;

    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    private static DeviceInfoManager mDeviceInfoManger;
    private static YDBleManager instance;


    /**
     * 用来保存具体使用的蓝牙连接协议
     */
    private int mUseProtocolType = 0;

    /**
     * 保存当前链接的锁的蓝牙设备
     */
    private BluetoothDevice mBluetoothDevice = null;

    private String mOTaFilePath="";

    private File mOtaAppFile;//ota 更新app的文件

    /**
     * 用于保存Ota的整个app文件的字节流
     */
    private byte[] mOtaAppFileByte;

    private int mPackageLength;//每个包的长度

    private int  mAppFileOffset;//下一个包的偏移量

    //OTA包计数
    private int mOtaAppCount;

    /**
     * 标记是否正在传输数据
     */
    private boolean isTransOtaData;

    private String mSignVerifyStr;  // 用于升级时的校验字段
    public BluetoothDevice mOtaDevice = null;

    public void sendStartOtaCmd(String uuid
            ,int otaType
            ,String otaAppName
            ,int appFileCRC
            ,String appOtaFileName
            ,int appFileLength) {
        MyLogger.ddLog(TAG).i("sendStartOtaCmd 发送 Start Ota命令");

        // Clears the shared receive buffer and the write offset so nothing left over from an
        // earlier command mixes into this one. Every OTA command repeats this reset.
        com.norbetro.ydbleapi.stack.BleStack.mBuffer = null;
        mOffset = 0;
        // The action mode records which OTA step is in flight: 25 start, 26 data packet, 27
        // complete.
        mActionMode = 25;
        mOTaFilePath = appOtaFileName;
        mOtaAppFile = new File(appOtaFileName);
        // The whole image is read into memory here, because sendNextOtaPackage slices its packets
        // from this array. The path is also kept for the DFU transfer in updateOtaFile.
        mOtaAppFileByte = FileUtil.getBytesFromFile(mOtaAppFile);
        HashMap<Integer, byte[]> map = new HashMap<>();
        map.put(58, BytesUtilsBE.shortBytes1(otaType));
        map.put(59, new String(otaAppName).getBytes());
        map.put(62,BytesUtilsBE.shortBytes(appFileCRC));
        map.put(63,BytesUtilsBE.intBytes(appFileLength));
        sendFirmwareUpdateCommandNewProtocol(mCurGatt,uuid,24,map);
    }

    public void transOTAData(byte[] otaData,int dataLength,int offset,int otaCount) {
        MyLogger.ddLog(TAG).i("transOtaData ");
        com.norbetro.ydbleapi.stack.BleStack.mBuffer = null;
        mOffset = 0;
        mActionMode = 26;
        HashMap<Integer, byte[]> map = new HashMap<>();
        map.put(65,otaData);
        map.put(57,BytesUtilsBE.shortBytes(dataLength));
        map.put(56,BytesUtilsBE.intBytes(offset));
        map.put(216,BytesUtilsBE.shortBytes(otaCount));
        // Stays true from the first data packet until sendCompleteOtaCmd clears it.
        isTransOtaData = true;
        // Unlike the start and complete commands, data packets go out through the older sender
        // with the current transkey.
        sendFirmwareUpdateCommand(mCurGatt,mCurUuid,mCurTranskey,35,map);
    }
    /**
     * Sends the next slice of the image, or the complete command once the whole file has been
     * sent. The count is decremented before it is checked, so once it drops below 1 nothing more
     * is sent, not even the complete command. Example: a 1000-byte file with 256-byte packets
     * sends offsets 0, 256 and 512, then the last 232 bytes at 768. The offset then equals 1000,
     * so the next call sends complete.
     */
    private void sendNextOtaPackage(){

        if (mAppFileOffset>=mOtaAppFile.length()){

            getInstance().sendCompleteOtaCmd();
            MyLogger.ddLog(TAG+"_ota").e("发送completeOTA");
        }else if (--mOtaAppCount>=1){
            MyLogger.ddLog(TAG+"_ota").e("mOtaAppCount:"+mOtaAppCount);
            byte[] packsge ;
            // A full packet fits only while at least mPackageLength bytes remain. Otherwise the
            // remainder is sent as a shorter final packet.
            if (mOtaAppFileByte.length-mAppFileOffset>=mPackageLength){

               packsge = new byte[mPackageLength];
               System.arraycopy(mOtaAppFileByte,mAppFileOffset,packsge,0,mPackageLength);
                MyLogger.ddLog(TAG).i("继续发送："+mAppFileOffset+" mPackageLength："+mPackageLength+"mOtaFileByte.length"+mOtaAppFileByte.length+"mOtaCount:"+mOtaAppCount);
                getInstance().transOTAData(packsge,mPackageLength,mAppFileOffset,mOtaAppCount);
                mAppFileOffset+=mPackageLength;
            }else {//最后一个包
                MyLogger.ddLog(TAG+"_ota").e("最后一个包");
                packsge = new byte[mOtaAppFileByte.length-mAppFileOffset];
                System.arraycopy(mOtaAppFileByte,mAppFileOffset,packsge,0,mOtaAppFileByte.length-mAppFileOffset);

                MyLogger.ddLog(TAG).i("继续发送："+mAppFileOffset+" mPackageLength："+mPackageLength+"mOtaFileByte.length"+mOtaAppFileByte.length+"mOtaCount:"+mOtaAppCount);
                getInstance().transOTAData(packsge,mOtaAppFileByte.length-mAppFileOffset,mAppFileOffset,mOtaAppCount);
                mAppFileOffset = mOtaAppFileByte.length;
            }
            // Measured after the offset has moved past the packet just sent. Example: 256 of 1000
            // bytes gives 25.6, which the event truncates to 25.
            float progress = (float) mAppFileOffset/mOtaAppFileByte.length*100;
            // Logs only near the quarter marks, to keep the log short. The event below is posted
            // for every packet.
            if ((progress<=25&&progress>=24)||(progress<=50&&progress>=49)||(progress<=75&&progress>=74)||(progress<=100&&progress>=99)){
                MyLogger.ddLog(TAG+"_ota").e("progress:"+progress);
            }

            OtaProgressEvent otaProgressEvent = new OtaProgressEvent(1,(int)progress,1);
            EventBus.getDefault().post(otaProgressEvent );

        }
    }

    public void sendCompleteOtaCmd() {
        MyLogger.ddLog(TAG).i("sendCompleteOtaCmd 发送 End Ota 命令");
        com.norbetro.ydbleapi.stack.BleStack.mBuffer = null;
        mOffset = 0;
        isTransOtaData = false;
        mActionMode = 27;
        HashMap<Integer, byte[]> map = new HashMap<>();

        sendFirmwareUpdateCommandNewProtocol(mCurGatt,mCurUuid,36,map);
    }
    /**
     * 扫描新的mac
     */
    public void scanNewMacForOtaBle(){
        mOtaDevice = null;
        int timeOut = 30;
        startLeScan(timeOut, new YDBleCallback.ScanResultCallback() {
            @Override
            public void onStartScan() {
                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onStartScan");
            }

            @Override
            public void onDeviceFounded(final BluetoothDevice device) {

                if (device!=null&&device.getName()!=null&&!device.getName().isEmpty()) {
                    // The mOtaDevice null check stops later scan results from starting a second
                    // transfer.
                    if (device.getName().equals("YD") && mOtaDevice == null) {
                        mOtaDevice = device;
                        MyLogger.ddLog(TAG).i("for new mac cancelLeScan");
                        cancelLeScan();
                        // The scan is cancelled first and the DFU start waits 300 ms after that.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateOtaFile(device);
                            }
                        },300);
                    }
                }

            }

            @Override
            public void onScanStop() {

                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onScanStop");
                // An error is reported only when the scan stops without any "YD" device found.
                if (mOtaDevice == null) {
                    OtaErrorEvent otaErrorEvent = new OtaErrorEvent("找不到升级蓝牙的Mac地址",-1);
                    EventBus.getDefault().post(otaErrorEvent);
                }
            }

            @Override
            public void onScanCancel() {
                MyLogger.ddLog(TAG).i(" scan new mac for ota ble onScanCancel");
            }
        });
    }

    public void setTransOtaData(boolean transOtaData) {
        isTransOtaData = transOtaData;
    }


    public void updateOtaFile(final BluetoothDevice device) {
        MyLogger.ddLog(TAG+"_ota").e(" 已经进入OTA模式，开始传输数据");
      // Runs off the calling thread. The progress listener is registered before the transfer
      // starts, so no early progress is missed.
      new Thread(){
          @Override
          public void run() {
              DfuServiceListenerHelper.registerProgressListener(mContext, mDfuProgressListener);
              dfu = new Dfu(mContext);
              MyLogger.ddLog(TAG+"_ota").e(" mOtaFileName:"+mOTaFilePath);
              dfu.setFilePath(mOTaFilePath);
              dfu.setSignVerifyStr(mSignVerifyStr);
              dfu.setDeviceAddress(device.getAddress());
              dfu.init();
              dfu.startOTA();
          }
      }.start();

    }

    Dfu dfu;


    /**
     * 判断扫描回来的集合列表是否有mac地址
     */
    public boolean isScanResultListContainNeedBleAdress(){
        boolean isContain = false;
        for (ScanDeviceInfo scanDeviceInfo:mScanDeviceList){
            if (scanDeviceInfo.getBleDevice().getAddress().equals(needDirectConnectAddress)){
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Updates the protocol in memory and also stores it for this lock uuid.
     */
    public void setCurrentLockProtocol(String uuid, int protocol) {
        mUseProtocolType = protocol;
        setLocalLockEncryptProtocol(uuid,protocol);
    }

    /**
     * First step of adding a smart key: register the key, then bind it to the user, then write the
     * token to the lock.
     */
    private void registerIntelligentKey() {
        mHttpMethod4C.registerIntelligentKey(mContext, mCurUuid, mIntelligentKeyInfo, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... result) {
                mIntelligentKeyUuid = (String) result[0];
                //智能钥匙uuid注册成功以后，将钥匙与用户绑定
                intelligentKeyBindUser(mIntelligentKeyUuid);
            }

            @Override
            public void onWrong(String error) {
            }

            @Override
            public void onError(int errorCode, String error) {
                // Only errorCode 0 is passed on to the caller, as 6031. Other codes and onWrong
                // are ignored.
                if (errorCode == 0) {
                    if (mAddIntelligentKeyCallback != null) {
                        mAddIntelligentKeyCallback.onError(6031, error);
                    }
                }
            }
        });
    }

    /**
     * to get token & lockBuf
     * @param intelligent_key_uuid uuid of intelligent key
     */
    private void intelligentKeyBindUser(String intelligent_key_uuid) {
        mHttpMethod4C.intelligentKeyBindUser(mContext, mCurUuid, intelligent_key_uuid,mIntelligentKeyChallengeCode, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... result) {
                // The lockBuf is kept for sendLockBufToLockCommand. The token is written to the
                // lock straight away.
                mIntelligentKeyLockBuf = (String) result[0];
                String token = (String) result[1];
                sendIntelligentKeyCommand(mCurGatt,token);
            }

            @Override
            public void onWrong(String error) {
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    /**
     * 设置手机到蓝牙锁的token到锁
     *
     */
    private void sendIntelligentKeyCommand(BluetoothGatt gatt,String token) {
        MyLogger.ddLog(TAG).e("sendIntelligentKeyCommand--------------- ");

        try {
            // UTF-8 is always supported, so the catch does not run in practice. The token arrives
            // Base64-encoded and the lock receives the raw bytes.
            mData = Base64.decode(token.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyLogger.ddLog(TAG).e("sendIntelligentKeyCommand data:" + BytesUtilsBE.bytes2HexString(mData));
        // Each early return leaves mData set but sends nothing and reports nothing to the caller.
        if (gatt == null){
            return;
        }
        // The token goes to this service and characteristic. The lockBuf and delete commands use
        // the Nordic UART service instead.
        mUartService = gatt.getService(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"));
        if (mUartService == null){
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba"));
        if (mUartROCharatoristic == null){
            return;
        }
        // Writes without response. The pieces are sent by sendData starting from offset 0.
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;

        sendData(gatt);
    }

    /**
     * send intelligent key lockBuf to Lock
     */
    private void sendLockBufToLockCommand(BluetoothGatt gatt) {
        MyLogger.ddLog(TAG).e("sendLockBufToLockCommand--------------- ");

        try {
            mData = Base64.decode(mIntelligentKeyLockBuf.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyLogger.ddLog(TAG).e("sendLockBufToLockCommand data:" + mData.toString());

        if (gatt == null){
            return;
        }
        // Nordic UART Service. 6e400002 is its write (RX) characteristic.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null){
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null){
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;

        sendData(gatt);
    }

    public void addIntelligentKeySendLockBufToLock(Context context, String uuid, String phoneNum,String user_id, YDBleCallback.BindLockCallback actionListener) {
        com.norbetro.ydbleapi.stack.BleStack.mBuffer = null;
        //保存锁的uuid
        mContext = context;
        mCurUuid = uuid;
        mPhoneNum = phoneNum;
        mUserId = user_id;
        mAddIntelligentKeyCallback = actionListener;
        // Mode 21 together with direct connect and first-disconnect drives the connect flow
        // started by getCurrentConnectLockInfo.
        mIsDirectConnect = true;
        setActionMode(21);
        mIsFirstDisconnect = true;

        getCurrentConnectLockInfo(uuid);
    }

    /**
     * finish register
     * send a message to tell server intelligent key registers to lock success
     */
    private void addIntelligentKeyRegisterFinish() {
        // Disconnects from the lock before telling the server the key was registered.
        disBleConnect();
        mHttpMethod4C.addIntelligentKeyRegisterFinish(mContext, mCurUuid, mIntelligentKeyUuid,mUserId, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... result) {
                mAddIntelligentKeyCallback.onProgress(6037,"添加sKey全部完成");
                MyLogger.ddLog(TAG).e("添加智能钥匙全部完成");
            }

            @Override
            public void onWrong(String error) {
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    public void deleteIntelligentKeyFromLock(Context context, String uuid, String phone, int intelligentKeyId,YDBleCallback.GeneralCallback actionListener) {

        mContext = context;
        mCurUuid = uuid;
        mDeleteIntelligentKeyCallback = actionListener;
        mPhoneNum = phone;
        mDeleteIntelligentKyeId = intelligentKeyId;
        setActionMode(22);
        mIsFirstDisconnect = true;
        // The open connection is reused only when it is up and belongs to the lock being handled.
        // Otherwise the lock info is fetched again to connect.
        if (getmBleConnectState() == 1 && mBluetoothDevice!=null&&TextUtils.equals(mCurrentLockMac,mBluetoothDevice.getAddress())) {
            if (mCurGatt!=null) {
                // Only protocols 1 and 2 are handled. Any other protocol sends nothing.
                if (mUseProtocolType == 1 || mUseProtocolType == 2) {
                    // The uuid must be at least 10 characters long for substring(10). The stored
                    // flag defaults to 2, and 1 means the delete can be sent at once. Otherwise a
                    // BLE token is sent first.
                    boolean isUserTempBle = (int) SPUtil.getInstance(mContext).get("ble_used" + mCurUuid.substring(10), 2) == 1;
                    if (isUserTempBle) {
                        sendDeleteIntelligentKeyCommand(mCurGatt, mDeleteIntelligentKyeId);
                    }else {
                        sendBleTokenNewProtocol(true);
                    }
                }
            }else {
                resetConnectBluetoothDevice();
            }
        }else {
            getCurrentConnectLockInfo(uuid);
        }
    }

    public void sendDeleteIntelligentKeyCommand(BluetoothGatt gatt,int intelligentKeyId) {
        MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand-------");
        // Protocol 1 addresses the lock by uuid and protocol 2 by its SN. Both use the stored BLE
        // key's token and id. For any other protocol mData keeps its previous contents.
        if (mUseProtocolType == 1) {
            mData = BleStack.constructIntelligentKeyDeleteServiceNewProtocol(intelligentKeyId , mCurUuid
                    , mDeviceInfoManger.getBleKey(mCurUuid).getToken()
                    ,mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }else if (mUseProtocolType == 2){
            mData = BleStack.constructIntelligentKeyDeleteServiceIDSquare(intelligentKeyId , mCurrentLockSn
                    , mDeviceInfoManger.getBleKey(mCurUuid).getToken()
                    ,mDeviceInfoManger.getBleKey(mCurUuid).getId());
        }
        MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand mData:"+ DingTextUtils.convertToHexString(mData));
        // gatt must not be null. It is used here without a check.
        mUartService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartService == null){
            MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand get mUartService null");
            return;
        }
        mUartROCharatoristic = mUartService.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        if (mUartROCharatoristic == null){
            MyLogger.ddLog(TAG).d("sendDeleteIntelligentKeyCommand get mUartROCharatoristic null");
            return;
        }
        mUartROCharatoristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOffset = 0;
        sendData(gatt);
    }


}
