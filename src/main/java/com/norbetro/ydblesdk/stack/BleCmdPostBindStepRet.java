/*
 * Decodes a command-160 message, taking only tag 172 from the params map. Its first byte, read as
 * unsigned 0 to 255, becomes lock_bind_step_num.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdPostBindStepRet extends BleCommand {
	private static final String TAG = "BleCmdPostBindStepRet";
	public int errorCode = -1;
	public int lock_bind_step_num;
	public BleCmdPostBindStepRet(){
		cmdid = 160;
	}
	
	public BleCmdPostBindStepRet(int seqId){
		this.seqId = seqId;
		cmdid = 160;
	}
	
	/**
	 * A null map, or an absent or empty tag 172, leaves lock_bind_step_num at 0. errorCode is
	 * never set in this class and stays -1.
	 */
	public BleCmdPostBindStepRet(int seqId, HashMap<Integer, byte[]> params){
		this.seqId = seqId;
		cmdid = 160;
		if(params != null){
			if (params.containsKey(172)) {
				byte[] byteArray = params.get(172);
				
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("device sn: " + DingTextUtils.convertToHexString(byteArray));
					lock_bind_step_num = byteArray[0] & 0xFF;
					MyLogger.ddLog(TAG).d("lock_bind_step_num:" + lock_bind_step_num);
				}
			}
		}
	}
}
