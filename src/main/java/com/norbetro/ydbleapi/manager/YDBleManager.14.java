package com.norbetro.ydbleapi.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.BleKeyBufInfo;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.FileUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;
import java.util.HashMap;

/**
 * Drives lock binding and password setup through server calls. Most steps run in server callbacks
 * or worker threads and share the mutable fields below, so the order in which they are set
 * matters.
 */
public class YDBleManager implements BluetoothAdapter.LeScanCallback {
    private static DeviceInfoManager mDeviceInfoManger;
    private String TAG = "YDBleManager";
    private String mBindAddress = "";
    private BluetoothAdapter mBleAdapter = null;
    private BluetoothGatt mCurGatt = null;
    private Context mContext = null;
    private int mBleKeyUsed = 2;
    private boolean mIsConnect = false;
    int checkPwdCode;


    //all callbacks
    private YDBleCallback.BindLockCallback mBindMethodCallback = null;

    //bind part
    private int mActionMode = 0;
    private String mCurUuid = "";
    private String mCenterUuid = "";
    private String mPhoneNum;

    private static HttpMethod4C mHttpMethod4C = new HttpMethod4C();
    //蓝牙协议类型
    private int mUseProtocolType = 0;

    public int bindWaitTime = 20;
    private int addPwdTime = 20;
    /**
     * -1 means the register check has not reported a super-user flag yet. Binding continues only
     * once this is something else.
     */
    private int hasSuper = -1;

    private Gson gson = new Gson();

    /**
     * 轮询服务器确认注册结果，成功后绑定用户设备，超时则回调错误。
     */
    private void checkBindSendResult(final String serviceId, String centerUuid, final String lockerSn) {
        // Up to 30 polls, 4 seconds apart, so the wait is about 120 seconds. This overrides the
        // field's initial 20.
        bindWaitTime = 30;
        // Cleared so that a non-empty value after the loop can only come from this round's
        // register check.
        mCurUuid = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (bindWaitTime > 0) {
                    try {
                        Thread.sleep(4000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HashMap generalParamMap = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/operations/register_check");
                    if (generalParamMap == null) {
                        // With no parameter map the thread ends here and the caller gets neither
                        // success nor a timeout error.
                        return;
                    }
                    generalParamMap.put("serviceid", "" + serviceId);
                    generalParamMap.put("uuid", "" + mCenterUuid);
                    generalParamMap.put("sn", "" + lockerSn);
                    RequestParams params = new RequestParams(generalParamMap);
                    HttpMethod4C.registerCheck(mContext, params, new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objs) {
                            // Setting the counter to 0 ends the loop once control returns to the
                            // while test. The result fields are read after the loop.
                            bindWaitTime = 0;
                            mCurUuid = (String) objs[1];
                            hasSuper = (Integer) objs[2];
                        }

                        @Override
                        public void onError(int showerrorcode, String errstr) {
                            // Error 5006 is not passed on and polling continues. Any other error
                            // is reported as 6009, but the loop still runs until the counter runs
                            // out.
                            if (mBindMethodCallback != null && showerrorcode != 5006) {
                                mBindMethodCallback.onError(6009, errstr);
                            }
                        }

                        @Override
                        public void onWrong(String res_str) {

                        }
                    });
                    bindWaitTime--;
                }
                MyLogger.ddLog(TAG).e("mCurUuid:" + mCurUuid + ", hasSuper:" + hasSuper);
                // Binding needs both a uuid and a super-user flag from the server. Otherwise the
                // poll timed out and 6009 is reported.
                if (!mCurUuid.isEmpty() && hasSuper != -1) {
                    bindUserDevice();
                    return;
                }
                mBindMethodCallback.onError(6009, "绑定超时");
            }
        }).start();
    }

    /**
     * Adds a password for the given lock. The result goes only to the given callback, and success
     * is reported with code 0.
     */
    public void addTempPwd(String uuid, LockPasswordInfo pwd, String phone, String country_code, final HttpInterface.GeneralCallbackInBle generalCallback) {
        HashMap generalParamMap = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/pwd/operations/add");
        generalParamMap.put("uuid", uuid);
        try {
            // The password is AES-CBC encrypted with the shared crypt secret. If encryption
            // throws, the request is still sent, without a password field.
            generalParamMap.put("password", AesUtil.cbcEncrypt(pwd.getPwdValue(), getCryptSecret()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        generalParamMap.put("is_default", "" + pwd.getIs_default());
        generalParamMap.put("notify", "" + pwd.getNotify());
        generalParamMap.put("name", "" + pwd.getName());
        // The phone number is sent only when it is non-empty. Country code is always sent, as
        // text.
        if (!TextUtils.isEmpty(phone)) {
            generalParamMap.put("phone", "" + phone);
        }
        generalParamMap.put("country_code", "" + country_code);
        // Permission rules travel as a JSON string built by Gson.
        generalParamMap.put("permission", gson.toJson(pwd.getPermission()));
        RequestParams params = new RequestParams(generalParamMap);
        HttpMethod4C.addPwd(mContext, params, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                String serviceId = (String) objs[1];
                if (generalCallback != null) {
                    generalCallback.onSuccess(0, "发送密码成功");
                }
            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                generalCallback.onError(showerrorcode, errstr);
            }

            @Override
            public void onWrong(String res_str) {
                generalCallback.onWrong(res_str);
            }
        });
    }

    /**
     * Password add used in the binding flow. On success it starts polling for the result. Failures
     * go to the bind callback as 6009.
     */
    public void addPwdGateway(LockPasswordInfo pwd, String uuid, String phone, String country_code, String userId) {
        HashMap generalParamMap = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/pwd/operations/add");
        generalParamMap.put("uuid", mCurUuid);
        try {
            generalParamMap.put("password", AesUtil.cbcEncrypt(pwd.getPwdValue(), getCryptSecret()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        generalParamMap.put("is_default", "" + pwd.getIs_default());
        generalParamMap.put("name", "" + pwd.getName());
        if (!TextUtils.isEmpty(phone)) {
            generalParamMap.put("phone", "" + phone);
        }
        generalParamMap.put("country_code", "" + country_code);
        generalParamMap.put("userid", "" + userId);
        RequestParams params = new RequestParams(generalParamMap);
        HttpMethod4C.addPwd(mContext, params, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                String serviceId = (String) objs[1];
                // objs[1] is the server's service id, and the add-check poll is keyed by it.
                checkAddPwdSendResult(serviceId);
            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                if (mBindMethodCallback != null) {
                    mBindMethodCallback.onError(6009, "绑定错误");
                }
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }

    /**
     * 轮询服务器确认密码是否添加成功。
     */
    private void checkAddPwdSendResult(final String serviceId) {
        // Action mode 8 waits at most 5 polls of 6 seconds (about 30 s). Other modes wait 20 polls
        // (about 120 s).
        if (mActionMode == 8) {
            addPwdTime = 5;
        } else {
            addPwdTime = 20;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (addPwdTime > 0) {
                    try {
                        Thread.sleep(6000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HashMap generalParamMap = HttpManager.getGeneralParamMap(mContext, "/api/lock/v1/pwd/operations/check");
                    if (generalParamMap == null) {
                        return;
                    }
                    generalParamMap.put("serviceid", "" + serviceId);
                    generalParamMap.put("uuid", "" + mCurUuid);
                    RequestParams params = new RequestParams(generalParamMap);
                    HttpMethod4C.addPwdCheck(mContext, params, new HttpInterface.GeneralCallbackInBle() {
                        @Override
                        public void onSuccess(Object... objs) {
                            addPwdTime = 0;
                            int code = (Integer) objs[0];
                            String result = (String) objs[1];
                            // In mode 8, a confirmed password moves binding on to the
                            // register-finish step.
                            if (mActionMode == 8) {
                                registFinish4C();
                            }
                        }

                        @Override
                        public void onError(int showerrorcode, String errstr) {
                            // 5014 stops polling and is kept in checkPwdCode. Other errors leave
                            // the poll running.
                            if (showerrorcode == 5014) {
                                addPwdTime = 0;
                                checkPwdCode = 5014;
                            }
                        }

                        @Override
                        public void onWrong(String res_str) {

                        }
                    });
                    addPwdTime--;
                }
                if (mActionMode == 8 && mBindMethodCallback != null) {
                    mBindMethodCallback.onError(6009, "绑定超时");
                }
            }
        }).start();
    }


    public void registFinish4C() {
        mHttpMethod4C.registFinish(mContext, mCurUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {

                MyLogger.ddLog(TAG).e("registFinish4C mActionMode:" + mActionMode + ", mBindMethodCallback:" + mBindMethodCallback);
                // Mode 7 ends here with progress 6016 and a reset to mode 0, without fetching a
                // new BLE token.
                if (mActionMode == 7 && mBindMethodCallback != null) {
                    mBindMethodCallback.onProgress(6016, "4");
                    setActionMode(0);
                } else {
                    // Protocol types 1 and 2 use the newer key format. Others use the original
                    // reset flow.
                    if(mUseProtocolType == 1 || mUseProtocolType == 2) {
                        // Per-lock preference keys use the uuid from index 10 onward, so the uuid
                        // must be at least 10 characters. For example, "0123456789abcdef" gives
                        // "ble_used" + "abcdef". The lock starts with used = 2 and no pending
                        // update.
                        SPUtil.getInstance(mContext).put("ble_used" + mCurUuid.substring(10), 2);
                        SPUtil.getInstance(mContext).put("update_used" + mCurUuid.substring(10), false);
                        resetBleTokenNewProtocol();
                    } else {
                        resetBleToken();
                    }

                }

            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                mBindMethodCallback.onError(6009, "绑定错误");
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }

    /**
     * 拿到服务器reset的钥匙，下发到门锁或保存门锁地址。
     */
    public void resetBleToken() {
        mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                MyLogger.ddLog(TAG).e("调用reset token成功， 开始回调返回");
                // In mode 7 the new key is written to the lock over the current GATT connection,
                // using the current transkey, and is also recorded locally. In other modes only
                // the uuid-to-address mapping is saved.
                if (mActionMode == 7) {
                    // 把返回的蓝牙钥匙下发到门锁
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) objs[1];
                    bleKeyInfo.setIs_default(1);
                    MyLogger.ddLog(TAG).e("向门锁下发蓝牙钥匙, mCurGatt is: " + mCurGatt);
                    sendBleKeyCommand(mCurGatt, bleKeyInfo, mCurUuid, mCurTranskey);
                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                } else {
                    MyLogger.ddLog(TAG).i("ble:" + mBindAddress);
                    MyLogger.ddLog(TAG).i("phone" + mPhoneNum);
                    MyLogger.ddLog(TAG).i("uuid" + mCurUuid);
                    // The mapping is stored in a file per phone number, so it is written only when
                    // address, phone and uuid are all known.
                    if(!TextUtils.isEmpty(mBindAddress) && !TextUtils.isEmpty(mPhoneNum) && !TextUtils.isEmpty(mCurUuid)){
                        HashMap<String,String> hashMapUUIDAddr;
                        hashMapUUIDAddr = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                        if(hashMapUUIDAddr.containsValue(mCurUuid)){
                            hashMapUUIDAddr.remove(mCurUuid);
                        }
                        // put replaces any address already stored for this uuid.
                        hashMapUUIDAddr.put(mCurUuid, mBindAddress);
                        FileUtils.syncHashMapToFile(mContext, hashMapUUIDAddr, mPhoneNum + "_uuid_addr");
                    }
                    if (mBindMethodCallback != null) {
                        mBindMethodCallback.onProgress(6015, "4");
                        setActionMode(0);
                    }
                }

            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                // Only errors carrying the network-error text reach the bind callback. Other
                // failures end the flow without a callback.
                if (errstr.equalsIgnoreCase("网络错误")) {
                    mBindMethodCallback.onError(6009, "绑定错误");
                }
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }


    public void resetBleTokenNewProtocol() {
        mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                MyLogger.ddLog(TAG).e("resetBleTokenNewProtocol 调用reset token成功， 开始回调返回");
                if (mActionMode == 7) {
                    // 把返回的蓝牙钥匙下发到门锁
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) objs[1];
                    bleKeyInfo.setIs_default(1);
                    MyLogger.ddLog(TAG).e("resetBleTokenNewProtocol 向门锁下发蓝牙钥匙, mCurGatt is: " + mCurGatt);
                    // The key buffer is sent to the lock only when the server returned a third
                    // result. The key is recorded either way.
                    if (objs.length > 2) {
                        BleKeyBufInfo bleKeyBufInfo = (BleKeyBufInfo) objs[2];
                        sendBleKeyCommandNewProtocol(mCurGatt, bleKeyBufInfo, mCurUuid);
                    }
                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                } else {
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) objs[1];
                    // Keeps the server's usage count for the key that was just reset.
                    mBleKeyUsed = bleKeyInfo.getUsed();
                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                    MyLogger.ddLog(TAG).i("resetBleTokenNewProtocol ble:" + mBindAddress);
                    MyLogger.ddLog(TAG).i("resetBleTokenNewProtocol phone：" + mPhoneNum);
                    MyLogger.ddLog(TAG).i("resetBleTokenNewProtocol uuid：" + mCurUuid);
                    if(!TextUtils.isEmpty(mBindAddress) && !TextUtils.isEmpty(mPhoneNum) && !TextUtils.isEmpty(mCurUuid)){
                        HashMap<String,String> hashMapUUIDAddr;
                        hashMapUUIDAddr = FileUtils.syncHashMapFromFile(mContext, mPhoneNum + "_uuid_addr");
                        if(hashMapUUIDAddr.containsValue(mCurUuid)){
                            hashMapUUIDAddr.remove(mCurUuid);
                        }
                        hashMapUUIDAddr.put(mCurUuid, mBindAddress);
                        FileUtils.syncHashMapToFile(mContext, hashMapUUIDAddr, mPhoneNum + "_uuid_addr");
                    }
                    if (mBindMethodCallback != null) {
                        mBindMethodCallback.onProgress(6015, "4");
                        setActionMode(0);
                    }
                }

            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                if (errstr.equalsIgnoreCase("网络错误")) {
                    mBindMethodCallback.onError(6009, "绑定错误");
                }
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }

    /**
     * Fetches a fresh token and, only when isLimitError is true, delivers it to the lock stored in
     * mBindLockWithGatewayBlekeyAddress. It connects first if needed.
     */
    public void sendBleTokenNewProtocol(final boolean isLimitError) {
        mHttpMethod4C.resetBleToken(mContext, mCurUuid, getCryptSecret(), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objs) {
                MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol 调用reset token成功， 开始回调返回");
                if (isLimitError) {
                    // 把返回的蓝牙钥匙下发到门锁，未连接时先连接门锁
                    BleKeyInfo bleKeyInfo = (BleKeyInfo) objs[1];
                    bleKeyInfo.setIs_default(1);
                    MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol 向门锁下发蓝牙钥匙, mCurGatt is: " + mCurGatt + ", mPhoneNum:" + mPhoneNum + ", mCurUuid:" + mCurUuid);
                    if (objs.length > 2) {
                        BleKeyBufInfo bleKeyBufInfo = (BleKeyBufInfo) objs[2];
                        // addrStr is only logged. The device used below comes from
                        // mBindLockWithGatewayBlekeyAddress.
                        String addrStr = mDeviceInfoManger.getAddressByUuid(mCurUuid, mPhoneNum);
                        MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol address：" + addrStr + ", mBindLockWithGatewayBlekeyAddress:" + mBindLockWithGatewayBlekeyAddress);
                        try {
                            // getRemoteDevice throws IllegalArgumentException for a malformed
                            // address. That case is caught below, and no key is sent.
                            BluetoothDevice device = mBleAdapter.getRemoteDevice(mBindLockWithGatewayBlekeyAddress);
                            if(mCurGatt == null || !mIsConnect) {
                                MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol start connect Gatt, mCurGatt is null:" + (mCurGatt == null));
                                // A GATT that exists but is not connected is closed before
                                // reconnecting, so two connections to the lock are never open at
                                // once.
                                if(mCurGatt != null) {
                                    mCurGatt.close();
                                    mCurGatt = null;
                                }
                                // Stored before connecting so the GATT callback can send this
                                // buffer once the connection is up.
                                mBindLockWithGatewayBlekeyBufInfo = bleKeyBufInfo;
                                // autoConnect is false, so this makes one direct connection
                                // attempt instead of waiting in the background.
                                mCurGatt = device.connectGatt(mContext, false, new MyBluetoothGattCallback());
                            } else {
                                MyLogger.ddLog(TAG).e("sendBleTokenNewProtocol start connect Gatt, mCurGatt has connected");
                                sendBleKeyCommandNewProtocol(mCurGatt, bleKeyBufInfo, mCurUuid);
                            }

                        }catch (IllegalArgumentException ex){
                            MyLogger.ddLog(TAG).e("get bluetoothdevice failed");
                        }
                    }
                    mDeviceInfoManger.addBleKey(bleKeyInfo);
                }

            }

            @Override
            public void onError(int showerrorcode, String errstr) {
                if (errstr.equalsIgnoreCase("网络错误")) {
                    mBindMethodCallback.onError(6009, "绑定错误");
                }
            }

            @Override
            public void onWrong(String res_str) {

            }
        });
    }

    private String mCurTranskey = "";

    private BleKeyBufInfo mBindLockWithGatewayBlekeyBufInfo;

    private String mBindLockWithGatewayBlekeyAddress;

}
