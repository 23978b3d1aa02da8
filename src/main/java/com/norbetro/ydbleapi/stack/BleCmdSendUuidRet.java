/*
 * Holds a device reply with command id 129. Its map constructor reads only tag 1, taking the first
 * byte as an unsigned errorCode from 0 to 255, and leaves errorCode at -1 when the tag is missing,
 * null or empty.
 */
package com.norbetro.ydbleapi.stack;

import android.util.Log;

import java.util.HashMap;

public class BleCmdSendUuidRet extends BleCommand {

    private static final String TAG = "BleCmdSendUuidRet";
    public byte[] encryptData;
    public int errorCode = -1;
    public long timeStamp;


    public BleCmdSendUuidRet(){
        super();
        cmdid = 129;
    }

    public BleCmdSendUuidRet(int seqId){
        super();
        this.seqId = seqId;
        cmdid = 129;
    }

    public BleCmdSendUuidRet(int seqId, HashMap<Integer, byte[]> map) {
        // This constructor passes seqId to super(seqId), while the other constructors call super()
        // and assign seqId afterwards.
        super(seqId);
        this.cmdid = 129;
        if (map != null) {
            if (map.containsKey(1)) {
                byte[] errorCodeBer = map
                        .get(1);
                if (errorCodeBer != null && errorCodeBer.length > 0) {
                    errorCode = errorCodeBer[0] & 0xFF;
                    Log.d(TAG, "errorCode:" + errorCode);
                }
            }
        }
    }
}
