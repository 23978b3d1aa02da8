/*
 * Holds a device reply with command id 129 that carries device identity, version and status
 * values, filled from a tag-to-bytes map by the third constructor. The text tags 35, 32, 36, 51,
 * 52, 46, 53, 40, 41, 292 and 293 become Strings built from the raw bytes. Tags 67, 126 and 205
 * take only their first byte as an unsigned value from 0 to 255. Every tag is checked on its own,
 * so a missing, null or empty tag just leaves its field null or 0. Only the lockbody fields have
 * getters and setters, and the rest are read and written directly.
 */
package com.norbetro.ydbleapi.stack;

import android.util.Log;

import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.HashMap;

public class BleCmdRequestConfigRet extends BleCommand {
    private static final String TAG = "BleCmdRequestConfigRet";

    public int errorCode = -1;
    public String device_sn;
    public String device_model;
    public String device_mac;
    public String hardware_version;
    public String app_version;
    public String protocol_version;

    /**
     * These int fields default to 0, so a reported 0 cannot be told apart from an absent tag.
     */
    public int has_super;
    public int factory_state;
    public String zigbee_version;
    public String ble_version;

    public String fp_version;
    public int thimble_status;
    public String lockbody_version;
    public String lockbody_sn;

    public String getLockbody_sn() {
        return lockbody_sn;
    }

    /**
     * Lets callers replace the value parsed from tag 293, and no check is made on the new value.
     */
    public void setLockbody_sn(String lockbody_sn) {
        this.lockbody_sn = lockbody_sn;
    }

    /**
     * Returns the text parsed from tag 292, or null if that tag was missing or empty.
     */
    public String getLockbody_version() {
        return lockbody_version;
    }

    public void setLockbody_version(String lockbody_version) {
        this.lockbody_version = lockbody_version;
    }

    public BleCmdRequestConfigRet(){
        super();
        cmdid = 129;
    }

    public BleCmdRequestConfigRet(int seqId){
        super();
        this.seqId = seqId;
        cmdid = 129;
    }

    public BleCmdRequestConfigRet(int seqId, HashMap<Integer, byte[]> map){
        super();
        this.seqId = seqId;
        cmdid = 129;
        if(map != null){
            if(map.containsKey(35)){
                byte[] serialNumberBer = map.get(35);
                if (serialNumberBer != null && serialNumberBer.length > 0) {
                    Log.d(TAG, "device sn: " + DingTextUtils.convertToHexString(serialNumberBer));
                    // new String(byte[]) decodes with the platform default charset, which is UTF-8
                    // on Android, and trims nothing.
                    device_sn = new String(serialNumberBer);
                    Log.d(TAG, "sn:" + device_sn);
                }
            }
            if(map.containsKey(32)){
                byte[] modelBer = map.get(32);
                if (modelBer != null && modelBer.length > 0) {
                    Log.d(TAG, "device model: " + DingTextUtils.convertToHexString(modelBer));
                    // Every space character is removed, so bytes for "AB 12 " become "AB12". Tabs
                    // and other whitespace are kept, and the hex log above shows the bytes before
                    // removal.
                    device_model = new String(modelBer).replace(" ", "");
                }
            }
            if(map.containsKey(36)){
                byte[] macBer = map.get(36);
                if (macBer != null && macBer.length > 0) {
                    Log.d(TAG, "device mac: " + DingTextUtils.convertToHexString(macBer));
                    // The MAC is kept as the decoded text of the bytes, not reformatted.
                    device_mac = new String(macBer);
                }
            }
            if(map.containsKey(51)){
                byte[] hardwareBer = map.get(51);
                if (hardwareBer != null && hardwareBer.length > 0) {
                    Log.d(TAG, "hardware_version: " + DingTextUtils.convertToHexString(hardwareBer));
                    hardware_version = new String(hardwareBer);
                }
            }
            if(map.containsKey(52)){
                byte[] appBer = map.get(52);
                if (appBer != null && appBer.length > 0) {
                    Log.d(TAG, "app_version: " + DingTextUtils.convertToHexString(appBer));
                    app_version = new String(appBer);
                }
            }
            if(map.containsKey(46)){
                byte[] protoBer = map.get(46);
                if (protoBer != null && protoBer.length > 0) {
                    Log.d(TAG, "protocol_version: " + DingTextUtils.convertToHexString(protoBer));
                    protocol_version = new String(protoBer);
                }
            }
            if(map.containsKey(67)){
                byte[] batteryBer = map.get(67);
                if (batteryBer != null && batteryBer.length > 0) {
                    Log.d(TAG, "has_super: " + DingTextUtils.convertToHexString(batteryBer));
                    // Tag 67 fills has_super. Only byte 0 is read, so {0x01, 0x00} gives 1.
                    has_super = batteryBer[0] & 0xFF;
                }
            }
            if(map.containsKey(126)){
                byte[] factoryStateBer = map.get(126);
                if (factoryStateBer != null && factoryStateBer.length > 0) {
                    Log.d(TAG, "factory_state: " + DingTextUtils.convertToHexString(factoryStateBer));
                    // A byte of 0x80 gives 128 here, because & 0xFF drops the sign extension that
                    // a plain cast would keep.
                    factory_state = factoryStateBer[0] & 0xFF;
                }
            }
            if(map.containsKey(53)){
                byte[] zigbeeBer = map.get(53);
                if (zigbeeBer != null && zigbeeBer.length > 0) {
                    Log.d(TAG, "zigbee version: " + DingTextUtils.convertToHexString(zigbeeBer));
                    zigbee_version = new String(zigbeeBer);
                }
            }
            if(map.containsKey(40)){
                byte[] bleBer = map.get(40);
                if (bleBer != null && bleBer.length > 0) {
                    Log.d(TAG, "ble version: " + DingTextUtils.convertToHexString(bleBer));
                    ble_version = new String(bleBer);
                }
            }
            if(map.containsKey(41)){
                byte[] fpBer = map.get(41);
                if (fpBer != null && fpBer.length > 0) {
                    Log.d(TAG, "fp version: " + DingTextUtils.convertToHexString(fpBer));
                    fp_version = new String(fpBer);
                }
            }
            if(map.containsKey(205)){
                byte[] thimbleStatusBer = map.get(205);
                if (thimbleStatusBer != null && thimbleStatusBer.length > 0) {
                    Log.d(TAG, "thimble_status: " + DingTextUtils.convertToHexString(thimbleStatusBer));
                    // Uses the same unsigned first-byte read as has_super and factory_state.
                    thimble_status = thimbleStatusBer[0] & 0xFF;
                }
            }

            if(map.containsKey(292)){
                byte[] lockbodyVersionBer = map.get(292);
                if (lockbodyVersionBer != null && lockbodyVersionBer.length > 0) {
                    // These two tags log through MyLogger rather than the android.util.Log used
                    // for the earlier tags.
                    MyLogger.ddLog(TAG).d("lockbody_version_status:" + DingTextUtils.convertToHexString(lockbodyVersionBer));
                    lockbody_version = new String(lockbodyVersionBer);
                }
            }

            // Tag 293 is decoded as text the same way as tag 35, so any padding bytes the device
            // sends stay in lockbody_sn.
            if(map.containsKey(293)){
                byte[] lockbodySnBer = map.get(293);
                if (lockbodySnBer != null && lockbodySnBer.length > 0) {
                    MyLogger.ddLog(TAG).d("lockbody_sn:" + DingTextUtils.convertToHexString(lockbodySnBer));
                    lockbody_sn = new String(lockbodySnBer);
                }
            }
        }
    }

}
