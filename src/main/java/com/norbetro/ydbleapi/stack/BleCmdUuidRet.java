/*
 * Decodes the command id 5 reply. Param 1 supplies an error code, and param 2 supplies UUID bytes,
 * which are logged in hex and turned into a String.
 */
package com.norbetro.ydbleapi.stack;

import android.util.Log;

import com.norbetro.ydbleapi.util.DingTextUtils;

import java.util.HashMap;

public class BleCmdUuidRet extends BleCommand {
	private static final String TAG = "BleCmdUuidRet";

	/**
	 * Unlike the sibling reply classes, this field has no explicit initial value.
	 */
	public int errorCode;
	public String uuid;
	
	public BleCmdUuidRet(){
		cmdid = 5;
	}
	
	public BleCmdUuidRet(int seqId){
		this.seqId = seqId;
		cmdid = 5;
	}
	
	public BleCmdUuidRet(int seqId, HashMap<Integer, byte[]> paramsMap){
		super(seqId);
		cmdid = 5;
		
		if(paramsMap != null){
    		if(paramsMap.containsKey(1)){
    	        byte[] dataArray = paramsMap.get(1);
    	        if (dataArray != null && dataArray.length > 0) {
    	        	// The byte is read unsigned, so 0x80 or above gives 128..255,
    	        	// and a missing param leaves 0 rather than -1.
    	        	errorCode = dataArray[0] & 0xFF;
				}
    		}
    		
    		if(paramsMap.containsKey(2)){
    			byte[] uuidData = paramsMap.get(2);
    			if(uuidData != null && uuidData.length > 0){
    				Log.d(TAG, "uuid: " + DingTextUtils.convertToHexString(uuidData));
    				
    				// Decoded with the platform default charset; uuid stays null when param 2 is
    				// absent or empty.
    				uuid = new String(uuidData);
    			}
    		}
    	}
		
	}

}
