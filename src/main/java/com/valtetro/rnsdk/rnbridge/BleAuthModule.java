/*
 * Runs a key agreement for BLE device registration on behalf of JavaScript. getPublicKey creates a
 * fresh key pair, keeps it in mKeyPair and returns the public key as hex.
 * getEncryptContentWithDevPubKey then combines the kept private key with the device's hex public
 * key to derive a session key. Calls must follow that order, because the second method reads the
 * mKeyPair set by the first.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.CRC16;
import com.norbetro.ydblesdk.util.BleAuthUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

public class BleAuthModule extends ReactContextBaseJavaModule{
    private static final String TAG = "BleAuthModule";
    private static final String MODULE_NAME = "BridgeBleAuth";
    private ReactContext mReactContext;  //用来发送事件的ReactContext，而不是上下文
    private Context mContext;
    /**
     * Replaced on every getPublicKey call, so the session key is always computed against the most
     * recently returned public key.
     */
    private KeyPair mKeyPair;


    public BleAuthModule(Context context, ReactApplicationContext reactContext){
        mContext = context;
        mReactContext = reactContext;
    }

    /**
     *获取公钥
     * @param promise
     */
    @ReactMethod
    public void getPublicKey(Promise promise){
        // Only NoSuchAlgorithmException is caught here. It rejects with code "0" and is also
        // logged.
        try {
            mKeyPair = BleAuthUtils.genKeyPair();
            PublicKey publicKey = mKeyPair.getPublic();
            String data = BytesUtilsBE.bytes2HexString(BleAuthUtils.getPublicKeyData(publicKey));
            promise.resolve(data);
        } catch (NoSuchAlgorithmException e) {
            String code = String.valueOf(0);
            promise.reject(code, "get public key fail: " + e.getMessage());
            MyLogger.ddLog(TAG).e("get public key fail: " + e);
        }
    }

    /**
     * 设备公钥+uuid获取session和加密加密内容
     * @param devPubKey
     * @param uuid
     * @param promise
     */
    @ReactMethod
    public void getEncryptContentWithDevPubKey(String devPubKey, String uuid, Promise promise){
        // The shared secret s comes from the kept private key and the device key decoded from hex.
        // The session key is then derived from the uuid bytes, a fixed salt string and s.
        try {
            byte[] s = BleAuthUtils.dhComputeShareSecret(mKeyPair.getPrivate(),
                    BleAuthUtils.getPublicKey(BytesUtilsBE.hexString2Bytes(devPubKey)));
            byte[] sessionKey = BleAuthUtils.hkdfComputeSessionSecret(uuid.getBytes(), "VALTETRO_BLE_REG_SALT".getBytes(), s);
            // encryptContent is the CRC16 of the raw device public key bytes, returned as an int.
            // It does not depend on the session key or the uuid.
            int crc16 = CRC16.getCrc(BytesUtilsBE.hexString2Bytes(devPubKey));
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("sessionKey", BytesUtilsBE.bytes2HexString(sessionKey));
            writableMap.putInt("encryptContent", crc16);
            promise.resolve(writableMap);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidParameterSpecException | InvalidKeyException e) {
            String code = String.valueOf(0);
            promise.reject(code, "get encrypt content with dev public key fail: " + e.getMessage());
            MyLogger.ddLog(TAG).e("get encrypt content with dev public key fail: " + e);
        }
    }



    /**
     * JavaScript reaches this module as BridgeBleAuth.
     */
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
