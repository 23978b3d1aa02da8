/*
 * Holds a device's reply to command 0x91: tag 3 becomes timeStamp through BytesUtilsBE.byteInt and
 * the first byte of tag 1 becomes errorCode, each only when present and non-empty.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdUtcTimeRet extends BleCommand {
    private static final String TAG = "BleCmdUtcTimeRet";
    public long timeStamp;
    /**
     * Stays -1 when tag 1 is absent or empty.
     */
    public int errorCode = -1;
    public byte[] encryptData;

    public BleCmdUtcTimeRet() {
        super();
        cmdid = 0x91;
    }

    public BleCmdUtcTimeRet(int seqId) {
        super();
        this.seqId = seqId;
        cmdid = 0x91;
    }

    public BleCmdUtcTimeRet(int seqId, HashMap<Integer, byte[]> params) {
        super(seqId);
        cmdid = 0x91;

        byte[] paramBytes;
        //utc time
        if (params != null && params.containsKey(3)) {
            paramBytes = params.get(3);
            if (paramBytes != null && paramBytes.length > 0) {
                MyLogger.ddLog(TAG).d("timeStamp: "+ DingTextUtils.convertToHexString(paramBytes));
                // timeStamp stays 0 when tag 3 is missing or empty.
                this.timeStamp = BytesUtilsBE.byteInt(paramBytes);
            }
        }
        //error code
        if (params != null && params.containsKey(1)) {
            paramBytes = params.get(1);
            if (paramBytes != null && paramBytes.length > 0) {
                MyLogger.ddLog(TAG).d("encrypt_data: " + DingTextUtils.convertToHexString(paramBytes));
                // Only the first byte counts, masked to 0..255.
                errorCode = paramBytes[0] & 0xff;
            }
        }
    }
}
