/*
 * Decodes a reply tagged with command id 145 that carries a device time and an error code. Param 3
 * is converted to timeStamp through BytesUtilsBE.byteInt, and the first byte of param 1 becomes an
 * unsigned error code. Both fields keep their defaults when their param is missing or empty.
 */
package com.norbetro.ydbleapi.stack;

import android.util.Log;

import com.norbetro.ydbleapi.util.DingTextUtils;

import java.util.HashMap;

public class BleCmdUtcTimeRet extends BleCommand {
    private static final String TAG = "BleCmdUtcTimeRet";
    public int errorCode = -1;
    /**
     * Left at 0 when param 3 is absent or empty, so 0 cannot be told apart from a missing time.
     */
    public long timeStamp;
    public byte[] encryptData;

    public BleCmdUtcTimeRet() {
        cmdid = 145;
    }

    public BleCmdUtcTimeRet(int seqId) {
        this.seqId = seqId;
        cmdid = 145;
    }

    public BleCmdUtcTimeRet(int seqId, HashMap<Integer, byte[]> paramsMap) {
        super(seqId);
        cmdid = 145;

        if(paramsMap != null){
            if(paramsMap.containsKey(3)){
                byte[] timeArray = paramsMap.get(3);
                if(timeArray != null && timeArray.length > 0){
                    Log.d(TAG, "timeStamp: " + DingTextUtils.convertToHexString(timeArray));

                    // The resulting value depends entirely on how BytesUtilsBE.byteInt combines
                    // the bytes of param 3.
                    timeStamp = BytesUtilsBE.byteInt(timeArray);
                }
            }
            
            if(paramsMap.containsKey(1)){
                byte[] dataArray = paramsMap.get(1);
                if(dataArray != null && dataArray.length > 0){
                    Log.d(TAG, "encrypt_data: " + DingTextUtils.convertToHexString(dataArray));

                    // Only the first byte counts, read unsigned, e.g. 0x01 gives 1; errorCode
                    // stays -1 if param 1 is missing or empty.
                    errorCode = dataArray[0] & 0xff;
                }
            }
        }
    }
}
