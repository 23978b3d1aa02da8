/*
 * Bridges a BLE library to React Native JavaScript. Scanning, connecting, reading, writing and
 * notifications are forwarded to the BaseBle singleton and to the per-device objects it hands out,
 * and each async result comes back through a Promise. getBleDevice creates device objects on first
 * use and caches them by identifier; that first lookup also attaches the listeners that turn
 * connection and characteristic changes into device events. Phone Bluetooth switch changes and
 * scan results reach JavaScript through listeners registered once in the constructor. getConstants
 * exports event names, connection states, characteristic property flags and error codes, so
 * JavaScript compares against the same values.
 */
package com.valtetro.rnsdk.rnbridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydblecore.constants.BleConst;
import com.valtetro.ydblecore.coreImpl.BaseBle;
import com.valtetro.ydblecore.itf.BaseBleCallback;
import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IBaseBle;
import com.valtetro.ydblecore.itf.IBaseBleDevice;
import com.valtetro.ydblecore.utils.ByteUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleModule extends ReactContextBaseJavaModule implements IBaseBle, IBaseBleDeviceClient {
    private static final String TAG = "BleModule";
    public static final String MODULE_NAME = "BridgeBluetooth";
    private ReactContext reactContext;
    /**
     * Same singleton that the constructor initialises. Every call below goes through it.
     */
    private IBaseBle iBaseBle = BaseBle.instance();
    /**
     * Cache of device objects keyed by identifier. Only getBleDevice adds entries and none are
     * removed, so listeners are attached once per identifier for the module's lifetime.
     */
    private Map<String, IBaseBleDevice> baseBleDeviceMap = new HashMap<>();


    /**
     * Listeners are registered on the singleton before init runs. init receives the application
     * context rather than the context passed in.
     */
    public BleModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        initNativeEventEmitter();
        BaseBle.instance().init(context.getApplicationContext());
    }

    /**
     * Each field name equals its value, and getConstants exports each one as a string constant.
     */
    public static class NativeEvent{
        public static final String PHONE_BLE_SWITCH_CHANGE = "PHONE_BLE_SWITCH_CHANGE";
        public static final String BLE_DEVICE_FOUND = "BLE_DEVICE_FOUND";
        public static final String CONNECTION_STATE_CHANGE = "CONNECTION_STATE_CHANGE";
        public static final String CHARACTERISTIC_CHANGE = "CHARACTERISTIC_CHANGE";
    }

    /**
     * Each value is the name of a BluetoothProfile field. getConstants resolves it to that field's
     * int and exports it under the field name here; for example, CONNECTED becomes
     * STATE_CONNECTED, which is 2.
     */
    public static class BleState {
        public static final String CONNECTED = "STATE_CONNECTED";
        public static final String CONNECTING = "STATE_CONNECTING";
        public static final String DISCONNECTED = "STATE_DISCONNECTED";
        public static final String DISCONNECTING = "STATE_DISCONNECTING";
    }

    /**
     * Each value is the name of a BluetoothGattCharacteristic field, resolved the same way. For
     * example, NOTIFY exports PROPERTY_NOTIFY, which is 16, and JavaScript can test that against
     * the properties bitmask from getServicesAndCharacteristics.
     */
    public static class BleCharProperties {
        public static final String BROADCAST = "PROPERTY_BROADCAST";
        public static final String EXTENDED_PROPS = "PROPERTY_EXTENDED_PROPS";
        public static final String INDICATE = "PROPERTY_INDICATE";
        public static final String NOTIFY = "PROPERTY_NOTIFY";
        public static final String READ = "PROPERTY_READ";
        public static final String SIGNED_WRITE = "PROPERTY_SIGNED_WRITE";
        public static final String WRITE = "PROPERTY_WRITE";
        public static final String WRITE_NO_RESPONSE = "PROPERTY_WRITE_NO_RESPONSE";
    }

    private void initNativeEventEmitter(){
        iBaseBle.addPhoneBleSwitchListener(new BaseBleListener.PhoneBleSwitchListener() {  //手机蓝牙改变状态
            @Override
            public void onChange(int state) {
                // Only the settled on and off states are forwarded, as a boolean. Intermediate
                // states such as STATE_TURNING_ON send nothing.
                if(state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF){
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putBoolean("state", state==BluetoothAdapter.STATE_ON);
                    sendEvent(reactContext, NativeEvent.PHONE_BLE_SWITCH_CHANGE, writableMap);
                }
            }
        });
        iBaseBle.addBleDeviceFoundListener(new BaseBleListener.ScanListener() {  //搜索开锁蓝牙设备
            @Override
            public void onDeviceFound(BluetoothDevice lockBleDevice, int rssi, byte[] scanRecord) {
                WritableMap writableMap = Arguments.createMap();
                // A device without a name is reported as the literal string "null", so name is
                // always a string. identifier is the MAC address, which the later calls take as
                // their identifier.
                writableMap.putString("name", lockBleDevice.getName() != null ? lockBleDevice.getName() : "null");
                writableMap.putString("identifier", lockBleDevice.getAddress());
                writableMap.putInt("rssi", rssi);
                writableMap.putString("scanRecord", ByteUtil.bytesToHex(scanRecord));
                sendEvent(reactContext, NativeEvent.BLE_DEVICE_FOUND, writableMap);
            }
        });
    }

    /**
     * 发送事件到 js
     * @param reactContext
     * @param eventName
     * @param params
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params){
        // Emits through RCTDeviceEventEmitter, so JavaScript subscribes by eventName.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Returns nothing to JavaScript. The resulting state change arrives as a
     * PHONE_BLE_SWITCH_CHANGE event.
     */
    @Override
    @ReactMethod
    public void enableControlPhoneBle(boolean enable) {     //控制手机蓝牙开关
        iBaseBle.enableControlPhoneBle(enable);
    }

    /**
     * Runs synchronously on the JavaScript thread and returns the switch state directly.
     * checkBluetoothIsEnabled delivers the same value through a callback instead.
     */
    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean getPhoneBleSwitch() {   //获取手机蓝牙开关状态
        return iBaseBle.getPhoneBleSwitch();
    }

    @ReactMethod   //获取蓝牙状态
    public void checkBluetoothIsEnabled(Callback callback) {
        boolean enabled = iBaseBle.getPhoneBleSwitch();
        callback.invoke(enabled);
    }

    /**
     * This listener method, like removePhoneBleSwitchListener and addBleDeviceFoundListener, takes
     * no action. JavaScript gets switch and scan events from the listeners that
     * initNativeEventEmitter registers on iBaseBle.
     */
    @Override
    public void addPhoneBleSwitchListener(BaseBleListener.PhoneBleSwitchListener phoneBleSwitchListener) {

    }

    @Override
    public void removePhoneBleSwitchListener(BaseBleListener.PhoneBleSwitchListener phoneBleSwitchListener) {

    }

    /**
     * scanDuration is passed to the singleton unchanged. Results reach JavaScript only as
     * BLE_DEVICE_FOUND events.
     */
    @ReactMethod
    @Override
    public void startLeScan(int scanDuration) {     //扫描外围设备(会收到 `BLE_DEVICE_FOUND` 事件)
        Logger.getInstance().d(TAG, "startLeScan");
        iBaseBle.startLeScan(scanDuration);
    }

    @ReactMethod
    @Override
    public void stopLeScan() {   //停止扫描外围设备
        iBaseBle.stopLeScan();
    }

    @Override
    public void addBleDeviceFoundListener(BaseBleListener.ScanListener onDeviceFound) {

    }

    /**
     * Builds the constants map by reflection over four groups, in this order: event names as
     * strings, then connection states, characteristic properties and error codes as ints. Any
     * exception ends the whole build, but entries added before it stay, the remaining groups are
     * skipped, and the partial map is still returned.
     */
    @Override
    public Map<String, Object> getConstants() {   //rn代码调用会进入此方法 获取常量
        Map<String, Object> contants = new HashMap<>();
        try {
            // i only numbers the log lines. getFields returns fields in no particular order, so
            // the index carries no meaning for JavaScript.
            int i = 0;
            Field[] nativeEventFs = NativeEvent.class.getFields();
            for(Field f : nativeEventFs){
                String key = f.getName();
                String value = (String)f.get(null);
                Logger.getInstance().v(TAG, "NativeEvent constatns index" + i + ":", key, value);
                contants.put(key, value);
                i++;
            }

            i = 0;
            Field[] bleStateFs = BleState.class.getFields();
            for(Field f : bleStateFs){
                String key = f.getName();
                String bleStateStr = (String)f.get(null);
                // The string value is used as a field name on BluetoothProfile and read as a
                // static int. A value that matches no field throws NoSuchFieldException, which the
                // catch below handles.
                int bleStateInt = BluetoothProfile.class.getField(bleStateStr).getInt(null);
                Logger.getInstance().v(TAG, "BleState constatns index" + i + ":", key, bleStateInt);
                contants.put(key, bleStateInt);
                i++;
            }

            i = 0;
            Field[] bleCharPropertyFs =  BleCharProperties.class.getFields();
            for(Field f : bleCharPropertyFs){
                String key = f.getName();
                String propertyStr = (String)f.get(null);
                int propertyInt = BluetoothGattCharacteristic.class.getField(propertyStr).getInt(null);
                Logger.getInstance().v(TAG, "BleCharProperties constatns index" + i + ":", key, propertyInt);
                contants.put(key, propertyInt);
                i++;
            }

            i = 0;
            Field[] bleErrCodeFs =  BleConst.BleErrCode.class.getFields();
            for(Field f : bleErrCodeFs){
                String key = f.getName();
                // Every public error-code field must hold an Integer. A field of another type
                // throws ClassCastException, which ends the build.
                int value = (Integer) f.get(null);
                Logger.getInstance().v(TAG, "BleErrCode constatns index_" + i + ":", key, value);
                contants.put(key, value);
                i++;
            }
        }catch (Exception e){
            Logger.getInstance().e(TAG, "getContants 出错", e.getMessage().toString());
        }
        return contants;
    }

    /**
     * The promise settles from the device callback: it resolves with the Integer the library
     * reports, or rejects with errCode turned into a string. The state change itself also arrives
     * as a CONNECTION_STATE_CHANGE event.
     */
    @ReactMethod
    @Override
    public void connect(String identifier, Promise promise) {    //连接(根据Identifier连接,连接成功会收到 `CONNECTION_STATE_CHANGE` 事件通知)
        Logger.getInstance().d(TAG, "connect mac", identifier);
        getBleDevice(identifier).connect(new BaseBleCallback.ConnectCallback() {
            @Override
            public void onSuccess(Integer data) {
                promise.resolve(data);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Logger.getInstance().d(TAG, "connect onFailure", msg);
                promise.reject(errCode + "", msg);
            }
        });
    }

    @ReactMethod
    @Override
    public void disconnect(String identifier, Promise promise) {  //断开连接(收到 `CONNECTION_STATE_CHANGE` 事件通知)
        Logger.getInstance().d(TAG, "disconnect", identifier);
        // An empty or null identifier resolves at once with the string "0", without looking up or
        // creating a device. The normal path resolves with an Integer instead.
        if(TextUtils.isEmpty(identifier)){
            promise.resolve("0");
            return;
        }
        getBleDevice(identifier).disconnect(new BaseBleCallback.DisconnectCallback() {
            @Override
            public void onSuccess(Integer data) {
                promise.resolve(data);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                promise.reject(errCode + "", msg);
            }
        });
    }

    /**
     * Returns an empty string for any identifier. Device names reach JavaScript in
     * BLE_DEVICE_FOUND events.
     */
    @Override
    public String getDeviceName(String identifer) {
        return "";
    }

    /**
     * data must be a hex string, which is converted to bytes before the write. Success resolves
     * with null because the callback carries Void.
     */
    @ReactMethod
    @Override
    public void writeChar(String identifier, String serviceUUID, String charUUID, String data, Promise promise) {  //往蓝牙写入数据
        getBleDevice(identifier).writeChar(serviceUUID, charUUID, ByteUtil.hexToByteArray(data), false, new BaseBleCallback.CharWriteCallback() {
            @Override
            public void onSuccess(Void data) {
                promise.resolve(data);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                promise.reject(errCode + "", msg);
            }
        });
    }

    @ReactMethod
    @Override
    public void readChar(String identifier, String serviceUUID, String charUUID, Promise promise) {   //从蓝牙读数据
        getBleDevice(identifier).readChar(serviceUUID, charUUID, new BaseBleCallback.CharReadCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // A null or empty read resolves with null rather than an empty string. Otherwise
                // the bytes come back as hex.
                if(data != null && data.length > 0){
                    promise.resolve(ByteUtil.bytesToHex(data));
                }else {
                    promise.resolve(null);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                promise.reject(errCode + "", msg);
            }
        });
    }

    /**
     * Enables notifications for one characteristic. Later value changes reach JavaScript as
     * CHARACTERISTIC_CHANGE events from the listener attached in getBleDevice.
     */
    @ReactMethod
    @Override
    public void setNotify(String identifier, String serviceUUID, String charUUID, Promise promise) {  //设置特征通知
        Logger.getInstance().i(TAG, "setNotify", identifier, serviceUUID, charUUID);
        getBleDevice(identifier).setNotify(serviceUUID, charUUID, new BaseBleCallback.SetNotifyCallback() {
            @Override
            public void onSuccess(Void data) {
                Logger.getInstance().i(TAG, "setNotify success" + serviceUUID + "   " + charUUID);
                promise.resolve(data);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Logger.getInstance().i(TAG, "setNotify Failure", errCode, msg);
                promise.reject(errCode + "", msg);
            }
        });
    }

    /**
     * Resolves with the Integer MTU from the device callback, or rejects with errCode as a string.
     */
    @ReactMethod
    @Override
    public void getMtu(String identifier, Promise promise) {
        getBleDevice(identifier).getMtu(new BaseBleCallback.MtuCallback() {
            @Override
            public void onSuccess(Integer data) {
                promise.resolve(data);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                promise.reject(errCode + "", msg);
            }
        });
    }

    /**
     * Returns 0 for any identifier. Connection state reaches JavaScript through
     * CONNECTION_STATE_CHANGE events.
     */
    @Override
    public int getConnectionState(String identifer) {
        return 0;
    }

    /**
     * Resolves a map keyed by service UUID string, where each entry is an array of {uuid,
     * properties} for that service's characteristics. properties is the raw bitmask that the
     * BleCharProperties constants describe. Two services with the same UUID write the same key, so
     * the later one replaces the earlier. A device with no services yields an empty map.
     */
    @ReactMethod
    @Override
    public void getServicesAndCharacteristics(String mac, Promise promise) {
        Logger.getInstance().d("getServicesAndCharacteristics mac:", mac);
        List<BluetoothGattService> services=getBleDevice(mac).getServicesAndCharacteristics();
        WritableMap devInfo = Arguments.createMap();
        for (BluetoothGattService service : services) {
            WritableArray serviceArray = Arguments.createArray();
            for (BluetoothGattCharacteristic character : service.getCharacteristics()) {
                WritableMap charaMap = Arguments.createMap();
                WritableArray chaArray = Arguments.createArray();
                int charaProp = character.getProperties();
                charaMap.putString("uuid", character.getUuid().toString());
                charaMap.putInt("properties", charaProp);
                serviceArray.pushMap(charaMap);
            }
            devInfo.putArray(service.getUuid().toString(), serviceArray);
        }
        Logger.getInstance().d("getServicesAndCharacteristics 2");
        promise.resolve(devInfo);   //{serviceUuid: [{uuid, properties}, ...], ...}
    }

    /**
     * Returns the cached device for identifier. On a miss, it asks the singleton for one, attaches
     * the connection and characteristic listeners, and caches it. Because only the first call
     * attaches listeners, repeated calls for one identifier do not produce duplicate events.
     */
    private IBaseBleDevice getBleDevice(final String identifier){
        if(baseBleDeviceMap.containsKey(identifier)){
            return baseBleDeviceMap.get(identifier);
        }
        final IBaseBleDevice iBaseBleDevice = iBaseBle.getBluetoothDevice(identifier);
        iBaseBleDevice.addConnectionListener(new BaseBleListener.ConnectionListener() {  //连接状态
            @Override
            public void onStateChange(int state) {
                WritableMap writableMap = Arguments.createMap();
                // The event carries the MAC from getMac rather than the identifier string passed
                // in.
                writableMap.putString("identifier", iBaseBleDevice.getMac());
                writableMap.putInt("state", state);
                sendEvent(reactContext, NativeEvent.CONNECTION_STATE_CHANGE, writableMap);
            }

            @Override
            public void onConnectProgress() {

            }
        });

        iBaseBleDevice.setCharChangeListener(new BaseBleListener.CharChangeListener() {  //更新数据通知
            @Override
            public void onValueChange(String serviceUUID, String charUUID, byte[] data) {
                Logger.getInstance().i(TAG, "onValueChange", serviceUUID, charUUID, ByteUtil.bytesToHex(data));
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("identifier", iBaseBleDevice.getMac());
                writableMap.putString("service", serviceUUID);
                writableMap.putString("characteristic", charUUID);
                // Value bytes are sent as a hex string, the same encoding writeChar accepts.
                writableMap.putString("value", ByteUtil.bytesToHex(data));
                sendEvent(reactContext, NativeEvent.CHARACTERISTIC_CHANGE, writableMap);
            }
        });
        // Cached under the identifier exactly as given. The same device looked up by differently
        // written identifiers therefore gets separate entries and separate listeners.
        baseBleDeviceMap.put(identifier, iBaseBleDevice);
        return iBaseBleDevice;
    }

    /**
     * Returns null for any identifier. This module obtains its device objects through getBleDevice
     * instead.
     */
    @Override
    public IBaseBleDevice getBluetoothDevice(String identifier) {
        return null;
    }

    /**
     * JavaScript reaches this module as BridgeBluetooth, the public MODULE_NAME.
     */
    @Override
    public String getName(){
        return MODULE_NAME;
    }
}
