/*
 * Holds the reply for command id 161, whose only content is an error code read from param 1.
 */
package com.norbetro.ydbleapi.stack;

import java.util.HashMap;

public class BleCmdSignErrorRet extends BleCommand {
    public int errorCode = -1;
	
	public BleCmdSignErrorRet(){
		cmdid = 161;
	}

	public BleCmdSignErrorRet(int seqId){
		this.seqId = seqId;
		cmdid = 161;
	}
	
	public BleCmdSignErrorRet(int seqId, HashMap<Integer, byte[]> paramsMap){
		super(seqId);
		cmdid = 161;
        if(paramsMap != null){
            if(paramsMap.containsKey(1)){
                byte[] dataArray = paramsMap.get(1);
                if (dataArray != null && dataArray.length > 0) {
                	// Read unsigned, so the code spans 0..255, e.g. byte 0xFE gives 254; errorCode
                	// stays -1 when param 1 is absent, null or empty.
                	errorCode = dataArray[0] & 0xff;
                }
            }
    	}
	}

}
