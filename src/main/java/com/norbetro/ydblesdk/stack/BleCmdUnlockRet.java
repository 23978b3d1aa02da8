/*
 * Holds a device's reply to command 0x04, built from a map of tag to bytes: tag 1 gives errorCode,
 * tag 119 hardlock, tag 8 encryptData and tag 261 signData. Each tag is read only when present and
 * non-empty, so a missing tag leaves its field at the default.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdUnlockRet extends BleCommand {
    private static final String TAG = "BleCmdUnlockRet";
    public int hardlock;
    /**
     * Stays -1 when tag 1 is absent or empty.
     */
    public int errorCode = -1;
    public byte[] encryptData;
    public byte[] signData;

    public BleCmdUnlockRet() {
        super();
        // cmdid is static in BleCommand, so this sets the one value shared by every command
        // object.
        cmdid = 0x04;
    }

    public BleCmdUnlockRet(int seqId) {
        super();
        this.seqId = seqId;
        cmdid = 0x04;
    }

    public BleCmdUnlockRet(int seqId, HashMap<Integer, byte[]> params) {
        super(seqId);
        cmdid = 0x04;

        byte[] paramBytes;
        //error code
        if (params != null && params.containsKey(1)) {
            paramBytes = params.get(1);
            if (paramBytes != null && paramBytes.length > 0) {
                // Only the first byte is read; masking with 0xff gives 0..255, so a byte 0xFE
                // becomes 254 rather than -2.
                errorCode = paramBytes[0] & 0xff;
            }
        }
        //hard lock
        if (params != null && params.containsKey(119)) {
            paramBytes = params.get(119);
            if (paramBytes != null && paramBytes.length > 0) {
                hardlock = paramBytes[0] & 0xff;
            }
        }

        //encrypt
        if (params != null && params.containsKey(8)) {
            paramBytes = params.get(8);
            if (paramBytes != null && paramBytes.length > 0) {
                MyLogger.ddLog(TAG).d("encrypt_data: "+ DingTextUtils.convertToHexString(paramBytes));
                // The map's array is stored by reference.
                encryptData = paramBytes;
            }
        }
        //sign
        if (params != null && params.containsKey(261)) {
            paramBytes = params.get(261);
            if (paramBytes != null && paramBytes.length > 0) {
                MyLogger.ddLog(TAG).d("sign_data: "+ DingTextUtils.convertToHexString(paramBytes));
                signData = paramBytes;
            }
        }
    }
}
