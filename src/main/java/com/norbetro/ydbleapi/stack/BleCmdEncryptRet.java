/*
 * Holds a device reply whose command id the caller supplies, so one class serves several reply
 * types. The map constructor reads tag 1 as an unsigned first-byte error code and passes tag 3
 * through BytesUtilsBE.byteInt into timeStamp. It stores tags 8, 193 and 261 as raw byte arrays. A
 * missing, null or empty tag leaves errorCode at -1 and the other fields at 0 or null.
 */
package com.norbetro.ydbleapi.stack;

import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.HashMap;

public class BleCmdEncryptRet extends BleCommand {
    private static final String TAG = "BleCmdEncryptRet";

    /**
     * Stays -1 unless tag 1 carries at least one byte. A parsed value lies in 0 to 255, so byte
     * 0xFF gives 255, not -1.
     */
    public int errorCode = -1;
    public long timeStamp;
    public byte[] encryptData;
    public byte[] settingsData;
    public byte[] signData;

    public BleCmdEncryptRet(int cmdid) {
        super();
        this.cmdid = cmdid;
    }

    public BleCmdEncryptRet(int cmdid, int seqId) {
        super();
        this.seqId = seqId;
        this.cmdid = cmdid;
    }

    public BleCmdEncryptRet(int cmdid, int seqId, HashMap<Integer, byte[]> map) {
        super(seqId);
        this.cmdid = cmdid;

        if (map != null) {
            if (map.containsKey(1)) {
                byte[] errorCodeBer = map
                        .get(1);
                if (errorCodeBer != null && errorCodeBer.length > 0) {
                    MyLogger.ddLog(TAG).d("errorCode: "
                            + DingTextUtils.convertToHexString(errorCodeBer));
                    errorCode = errorCodeBer[0] & 0xFF;
                }
            }

            if (map.containsKey(3)) {
                byte[] timeStampBer = map
                        .get(3);
                if (timeStampBer != null && timeStampBer.length > 0) {
                    timeStamp = BytesUtilsBE.byteInt(timeStampBer);
                    // This tag logs the converted number, while the other tags log their raw
                    // bytes.
                    MyLogger.ddLog(TAG).d("timeStamp: " + timeStamp);
                }
            }

            if (map.containsKey(8)) {
                byte[] dataBer = map
                        .get(8);
                if (dataBer != null && dataBer.length > 0) {
                    MyLogger.ddLog(TAG).d("encrypt_data: "
                            + DingTextUtils.convertToHexString(dataBer));
                    // The array from the map is stored as it is, not copied, so encryptData,
                    // settingsData and signData share their arrays with the caller's map.
                    encryptData = dataBer;
                }
            }

            if (map.containsKey(193)) {
                byte[] dataBer = map
                        .get(193);
                if (dataBer != null && dataBer.length > 0) {
                    MyLogger.ddLog(TAG).d("_data: "
                            + DingTextUtils.convertToHexString(dataBer));
                    settingsData = dataBer;
                }
            }

            if (map.containsKey(261)) {
                byte[] dataBer = map
                        .get(261);
                if (dataBer != null && dataBer.length > 0) {
                    MyLogger.ddLog(TAG).d("sign_data: "
                            + DingTextUtils.convertToHexString(dataBer));
                    signData = dataBer;
                }
            }
        }
    }

}
