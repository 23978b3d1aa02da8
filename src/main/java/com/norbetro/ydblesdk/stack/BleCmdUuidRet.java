/*
 * Holds a device's reply to command 0x05: the first byte of tag 1 becomes errorCode and the bytes
 * of tag 2 become the uuid string.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdUuidRet extends BleCommand{
    private static final String TAG = "BleCmdUuidRet";
    public String uuid;
    /**
     * Unlike the other replies this has no -1 default, so a missing tag 1 leaves 0.
     */
    public int errorCode;

    public BleCmdUuidRet(){
        super();
        cmdid = 0x05;
    }

    public BleCmdUuidRet(int seqId){
        super();
        this.seqId = seqId;
        cmdid = 0x05;
    }

    public BleCmdUuidRet(int seqId, HashMap<Integer, byte[]> params){
        super(seqId);
        cmdid = 0x05;

        byte[] paramBytes;
        //status code
        if(params!=null && params.containsKey(1)){
            paramBytes = params.get(1);
            if(paramBytes!=null && paramBytes.length >0)
                errorCode = paramBytes[0] & 0xFF;
        }
        //uuid
        if(params!=null && params.containsKey(2)){
            paramBytes = params.get(2);
            if(paramBytes!=null && paramBytes.length >0) {
                MyLogger.ddLog(TAG).d("uuid: "+DingTextUtils.convertToHexString(paramBytes));
                // Decodes with the platform default charset; uuid stays null if tag 2 is absent or
                // empty.
                uuid = new String(paramBytes);
            }
        }
    }
}
