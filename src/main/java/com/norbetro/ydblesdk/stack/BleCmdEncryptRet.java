/*
 * Decodes a message whose command id is passed in by the caller, copying tagged byte arrays from
 * the params map into public fields. Tags 131, 5 and 10 need at least two bytes and are combined
 * from the first two by BytesUtilsBE.getShort. Tag 3 goes through BytesUtilsBE.byteInt. Tags 8,
 * 261 and 293 are stored as the very arrays held in the map. Absent, null or too-short values
 * leave fields at their defaults: errorCode -1, timeStamp 0, encryptionId and bleCmd 0, and the
 * arrays null.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdEncryptRet extends BleCommand {
    private static final String TAG = "BleCmdEncryptRet";

    public int errorCode = -1;
    public long timeStamp = 0;
    public byte[] encryptData;
    public byte[] signData;
    public int encryptionId;
    public int bleCmd;
    public byte[] publicKey;

    /**
     * Sets only cmdid; seqId and all parsed fields keep their defaults.
     */
    public BleCmdEncryptRet(int cmdid) {
        this.cmdid = cmdid;
    }

    public BleCmdEncryptRet(int cmdid, int seqId, HashMap<Integer, byte[]> params) {
        super(seqId);

        this.cmdid = cmdid;
        if (params != null) {
            if (params.containsKey(131)) {
                byte[] byteArray = params.get(131);
                // A one-byte value is skipped here, so errorCode stays -1 unless both bytes are
                // present.
                if (byteArray != null && byteArray.length > 1) {
                    errorCode = BytesUtilsBE.getShort(byteArray[0], byteArray[1]);
                    MyLogger.ddLog(TAG).d("errorCode: " + errorCode);
                }
            }

            if (params.containsKey(5)) {
                byte[] byteArray = params.get(5);
                if (byteArray != null && byteArray.length > 1) {
                    encryptionId = BytesUtilsBE.getShort(byteArray[0], byteArray[1]);
                    MyLogger.ddLog(TAG).d("encryptionId: " + encryptionId);
                }
            }

            if (params.containsKey(3)) {
                byte[] byteArray = params.get(3);
                if (byteArray != null && byteArray.length > 0) {
                    timeStamp = BytesUtilsBE.byteInt(byteArray);
                    MyLogger.ddLog(TAG).d("timeStamp: " + timeStamp);
                }
            }

            if (params.containsKey(8)) {
                byte[] byteArray = params.get(8);
                if (byteArray != null && byteArray.length > 0) {
                    MyLogger.ddLog(TAG).d("encrypt_data: " + DingTextUtils.convertToHexString(byteArray));
                    // The map's array is kept by reference, so later changes to it show through
                    // encryptData. The same holds for signData and publicKey.
                    encryptData = byteArray;
                }
            }

            if (params.containsKey(261)) {
                byte[] byteArray = params.get(261);
                if (byteArray != null && byteArray.length > 0) {
                    MyLogger.ddLog(TAG).d("sign_data: " + DingTextUtils.convertToHexString(byteArray));
                    signData = byteArray;
                }
            }

            if (params.containsKey(10)) {
                byte[] byteArray = params.get(10);
                if (byteArray != null && byteArray.length > 1) {
                    bleCmd = BytesUtilsBE.getShort(byteArray[0], byteArray[1]);
                    MyLogger.ddLog(TAG).d("ble cmd: " + bleCmd);
                }
            }

            if (params.containsKey(293)) {
                byte[] byteArray = params.get(293);
                if (byteArray != null && byteArray.length > 0) {
                    MyLogger.ddLog(TAG).d("public key: " + DingTextUtils.convertToHexString(byteArray));
                    publicKey = byteArray;
                }
            }
        }
    }
}
