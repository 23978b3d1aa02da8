/*
 * Holds a device reply with command id 134, and the map constructor decodes tagged fields from a
 * map. The numeric tags 1 (errorCode) and 10 (ble_cmd) take only their first byte as an unsigned
 * value from 0 to 255. The text tags 35, 32, 36, 51, 52 and 40 become Strings built from the raw
 * bytes, and tag 210 is kept as a raw array in challengeCode. Each tag is checked on its own, so
 * their order does not matter. A missing, null or empty tag leaves its field at its default.
 */
package com.norbetro.ydbleapi.stack;

import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.HashMap;

public class BleCmdIntelligentKeyInfoRet extends BleCommand {
    private static final String TAG = "BleCmdIntelligentKeyInfoRet";

    /**
     * -1 means tag 1 was absent or empty, because a parsed code always lies in 0 to 255.
     */
    public int errorCode = -1;
    public byte[] challengeCode;

    /**
     * Defaults to 0 when tag 10 is absent, so that case cannot be told apart from a reported zero.
     */
    public int ble_cmd;
    public String device_sn;
    public String device_model;
    public String device_mac;
    public String hardware_version;
    public String app_version;
    public String ble_version;


    public BleCmdIntelligentKeyInfoRet(){
        super();
        cmdid = 134;
    }

    public BleCmdIntelligentKeyInfoRet(int seqId){
        super();
        this.seqId = seqId;
        cmdid = 134;
    }

    public BleCmdIntelligentKeyInfoRet(int seqId, HashMap<Integer, byte[]> map){
        super();
        this.seqId = seqId;
        cmdid = 134;
        if(map != null){
            if(map.containsKey(1)){
                byte[] errorCodeBer = map.get(1);
                if (errorCodeBer != null && errorCodeBer.length > 0) {
                    // Only the first byte is read. For example, bytes {0x81, 0x02} give errorCode
                    // 129 and the 0x02 is ignored.
                    errorCode = errorCodeBer[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("errorCode:" + errorCode);
                }
            }

            if(map.containsKey(10)){
                byte[] berData = map.get(10);
                if (berData != null && berData.length > 0) {
                    ble_cmd = berData[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("ble_cmd:" + ble_cmd);
                }
            }

            if(map.containsKey(35)){
                byte[] serialBer = map.get(35);
                if (serialBer != null && serialBer.length > 0) {
                    MyLogger.ddLog(TAG).d("device sn: " + DingTextUtils.convertToHexString(serialBer));
                    // new String(byte[]) decodes with the platform default charset, which is UTF-8
                    // on Android. Nothing is trimmed, so any zero or space bytes in the payload
                    // remain in the string.
                    device_sn = new String(serialBer);
                    MyLogger.ddLog(TAG).d("sn:" + device_sn);
                }
            }

            if(map.containsKey(32)){
                byte[] modelBer = map.get(32);
                if (modelBer != null && modelBer.length > 0) {
                    MyLogger.ddLog(TAG).d("device model: " + DingTextUtils.convertToHexString((modelBer)));
                    device_model = new String(modelBer);
                }
            }

            if(map.containsKey(36)){
                byte[] designBer = map.get(36);
                if (designBer != null && designBer.length > 0) {
                    MyLogger.ddLog(TAG).d("device mac: " + DingTextUtils.convertToHexString(designBer));
                    // device_mac holds the tag's bytes decoded as text, not formatted from binary,
                    // so its form depends on what the device sends.
                    device_mac = new String(designBer);
                }
            }
            if(map.containsKey(51)){
                byte[] hardwareBer = map.get(51);
                if (hardwareBer != null && hardwareBer.length > 0) {
                    MyLogger.ddLog(TAG).d("hardware_version: " + DingTextUtils.convertToHexString(hardwareBer));
                    hardware_version = new String(hardwareBer);
                }
            }
            if(map.containsKey(52)) {
                byte[] appBer = map.get(52);
                if (appBer != null && appBer.length > 0) {
                    MyLogger.ddLog(TAG).d("app_version: " + DingTextUtils.convertToHexString(appBer));
                    app_version = new String(appBer);
                }
            }

            if(map.containsKey(40)){
                byte[] bleBer = map.get(40);
                if (bleBer != null && bleBer.length > 0) {
                    MyLogger.ddLog(TAG).d("ble version: " + DingTextUtils.convertToHexString(bleBer));
                    ble_version = new String(bleBer);
                }
            }
            if(map.containsKey(210)){
                byte[] bcData = map.get(210);
                if(bcData != null && bcData.length>0){
                    MyLogger.ddLog(TAG).d("challenge code: " + DingTextUtils.convertToHexString(bcData));
                    // The map's array is kept by reference, not copied.
                    challengeCode = bcData;
                }
            }
        }
    }
}
