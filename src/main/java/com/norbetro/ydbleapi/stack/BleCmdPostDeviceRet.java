/*
 * Holds a device reply with command id 134 and keeps the whole tag map in the public map field, so
 * tags without a field of their own stay reachable. The map constructor checks each tag
 * separately. Tag 3 goes through BytesUtilsBE.byteInt into timeStamp, and tags 1, 173, 67, 253 and
 * 277 take their first byte as an unsigned value from 0 to 255. Tags 8, 83, 193, 210 and 261 are
 * stored as raw byte arrays. A tag that is missing, null or empty leaves its field at its default:
 * -1 for errorCode, 0 for other numbers and null for arrays.
 */
package com.norbetro.ydbleapi.stack;

import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.HashMap;
import java.util.Map;

public class BleCmdPostDeviceRet extends BleCommand {
    private static final String TAG = "BleCmdUtcTimeRet";

    /**
     * -1 can only mean tag 1 was absent or empty, because a parsed byte is masked into 0 to 255.
     */
    public int errorCode = -1;
    public long timeStamp;
    public byte[] encryptData;
    /**
     * Stored unsigned, so a device byte of 0xC8 reads as 200, not -56.
     */
    public int bleRssi;
    public int has_super;
    public int paswordLocalInputCnt;

    public int openDoorDirection;
    public byte[] fingerPrintIdListData;
    public byte[] settingsData;
    public byte[] challengeRandom;
    public byte[] signData;
    /**
     * This is the same HashMap instance passed to the constructor, not a copy. Later changes by
     * its owner show up here, and changes made here show up for the owner.
     */
    public Map<Integer, byte[]> map;

    public BleCmdPostDeviceRet() {
        super();
        this.cmdid = 134;
    }

    public BleCmdPostDeviceRet(int seqId) {
        super();
        this.seqId = seqId;
        this.cmdid = 134;
    }

    public BleCmdPostDeviceRet(int seqId, HashMap<Integer, byte[]> map) {
        super(seqId);
        this.cmdid = 134;
        // Assigned before the null check, so map is null when a null map is passed.
        this.map = map;

        if (map != null) {
            if (map.containsKey(1)) {
                byte[] errorCodeBer = map
                        .get(1);
                if (errorCodeBer != null && errorCodeBer.length > 0) {
                    errorCode = errorCodeBer[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("errorCode:" + errorCode);
                }
            }

            if (map.containsKey(3)) {
                byte[] timeStampBer = map
                        .get(3);
                if (timeStampBer != null && timeStampBer.length > 0) {
                    MyLogger.ddLog(TAG).d("timeStamp: "
                            + DingTextUtils.convertToHexString(timeStampBer));
                    // timeStamp is a long filled from the result of byteInt, and it stays 0 when
                    // tag 3 is absent.
                    timeStamp = BytesUtilsBE.byteInt(timeStampBer);
                }
            }

            if (map.containsKey(8)) {
                byte[] dataBer = map
                        .get(8);
                if (dataBer != null && dataBer.length > 0) {
                    MyLogger.ddLog(TAG).d("encrypt_data: "
                            + DingTextUtils.convertToHexString(dataBer));
                    // Raw arrays from the map are kept by reference, so the same bytes back both
                    // encryptData and the map entry.
                    encryptData = dataBer;
                }

            }

            if (map.containsKey(173)) {
                byte[] rssiBer = map
                        .get(173);
                if (rssiBer != null && rssiBer.length > 0) {
                    bleRssi = rssiBer[0] & 0xFF;
                }
            }

            if (map.containsKey(67)) {
                byte[] batteryLowBer = map
                        .get(67);
                if (batteryLowBer != null && batteryLowBer.length > 0) {
                    MyLogger.ddLog(TAG).d("has_super: "
                            + DingTextUtils.convertToHexString(batteryLowBer));
                    // has_super comes from tag 67 and is read the same unsigned first-byte way as
                    // the other single-byte tags.
                    has_super = batteryLowBer[0] & 0xFF;
                }
            }

            if (map.containsKey(253)) {
                byte[] passwordLocalCntBer = map
                        .get(253);
                if (passwordLocalCntBer != null && passwordLocalCntBer.length > 0) {
                    MyLogger.ddLog(TAG).d("paswordLocalInputCnt: "
                            + DingTextUtils.convertToHexString(passwordLocalCntBer));
                    paswordLocalInputCnt = passwordLocalCntBer[0] & 0xFF;
                }
            }

            if (map.containsKey(83)) {
                byte[] dataBer = map
                        .get(83);
                if (dataBer != null && dataBer.length > 0) {
                    MyLogger.ddLog(TAG).d("fingerPrintIdListData: "
                            + DingTextUtils.convertToHexString(dataBer));
                    fingerPrintIdListData = dataBer;
                }
            }

            if (map.containsKey(193)) {
                byte[] dataBer = map
                        .get(193);
                if (dataBer != null && dataBer.length > 0) {
                    MyLogger.ddLog(TAG).d("lock info data: "
                            + DingTextUtils.convertToHexString(dataBer));
                    settingsData = dataBer;
                }
            }

            if (map.containsKey(210)) {
                byte[] ber = map
                        .get(210);
                if (ber != null && ber.length > 0) {
                    MyLogger.ddLog(TAG).d("challenge random: "
                            + DingTextUtils.convertToHexString(ber));
                    challengeRandom = ber;
                }
            }
            if (map.containsKey(261)) {
                byte[] ber = map
                        .get(261);
                if (ber != null && ber.length > 0) {
                    MyLogger.ddLog(TAG).d("sign_data: "
                            + DingTextUtils.convertToHexString(ber));
                    signData = ber;
                }
            }
            if (map.containsKey(277)) {
                byte[] ber = map
                        .get(277);
                if (ber != null && ber.length > 0) {
                    MyLogger.ddLog(TAG).d("open_door_dirction:" + DingTextUtils.convertToHexString(ber));
                    // Only the first byte of tag 277 is used, and any further bytes are ignored.
                    openDoorDirection = ber[0] & 0xFF;
                }
            }
        }
    }


}
