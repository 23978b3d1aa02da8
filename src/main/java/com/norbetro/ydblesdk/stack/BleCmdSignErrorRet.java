/*
 * Decodes a command-161 message, reading just the first byte of tag 1 as an unsigned errorCode. If
 * that tag is absent or empty, errorCode stays -1.
 */
package com.norbetro.ydblesdk.stack;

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
	
	public BleCmdSignErrorRet(int seqId, HashMap<Integer, byte[]> params){
		super(seqId);
		cmdid = 161;
		
		if(params != null) {
        	if (params.containsKey(1)){
				byte[] msgType = params.get(1);
				if(msgType != null && msgType.length > 0){
					errorCode = msgType[0] & 0xff;
				}
			}

		}
	}
}
