/*
 * Decodes a command-129 message, reading only tag 1. Its first byte becomes an unsigned errorCode,
 * while timeStamp and encryptData are never filled here.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdSendUuidRet extends BleCommand {
    private static final String TAG = "BleCmdSendUuidRet";

    public long timeStamp;

    public BleCmdSendUuidRet() {
        this.cmdid = 129;
    }

    public BleCmdSendUuidRet(int seqId) {
        this.seqId = seqId;
        this.cmdid = 129;
    }
    
    public int errorCode = -1;
    public byte[] encryptData;
    /**
     * A null map, or an absent or empty tag 1, leaves errorCode at -1.
     */
    public BleCmdSendUuidRet(int seqId, HashMap<Integer, byte[]> params){
    	super(seqId);
    	this.cmdid = 129;

        if(params != null) {
        	if (params.containsKey(1)){
				byte[] msgType = params.get(1);
				if(msgType != null && msgType.length > 0){
					errorCode = msgType[0] & 0xff;
					MyLogger.ddLog(TAG).d("errorCode:" + errorCode);
				}
			}
        }
    }
}
