/*
 * Decodes the command id 4 reply from a param map. Param 1 gives an unsigned error code, param 8
 * the encrypted data and param 261 the signature bytes. The two byte arrays are logged in hex
 * before they are kept.
 */
package com.norbetro.ydbleapi.stack;

import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.HashMap;

public class BleCmdUnlockRet extends BleCommand {
	private static final String TAG = "BleCmdUnlockRet";
	/**
	 * Stays -1 when param 1 is missing or empty, so "no code" can be told apart from a real code
	 * of 0.
	 */
	public int errorCode = -1;
	public byte[] encryptData;
	public byte[] signData;

	public BleCmdUnlockRet() {
		cmdid = 4;
	}

	public BleCmdUnlockRet(int seqId) {
		this.seqId = seqId;
		cmdid = 4;
	}

	public BleCmdUnlockRet(int seqId, HashMap<Integer, byte[]> paramsMap) {
		super(seqId);
		cmdid = 4;
		if (paramsMap != null) {
			if (paramsMap.containsKey(1)) {
				byte[] dataArray = paramsMap.get(1);
				if (dataArray != null && dataArray.length > 0) {
					errorCode = dataArray[0] & 0xff;
				}
			}
			
			if (paramsMap.containsKey(8)) {
				byte[] dataArray = paramsMap.get(8);
				if (dataArray != null && dataArray.length > 0) {
					MyLogger.ddLog(TAG).d("encrypt_data: " + DingTextUtils.convertToHexString(dataArray));
					
					// The map's array is kept by reference, so the field and the map share the
					// same bytes.
					encryptData = dataArray;
				}
			}
			
			if (paramsMap.containsKey(261)) {
				byte[] dataArray = paramsMap.get(261);
				if (dataArray != null && dataArray.length > 0) {
					MyLogger.ddLog(TAG).d("sign_data: " + DingTextUtils.convertToHexString(dataArray));
					
					// Stays null when param 261 is absent or empty, like encryptData for param 8.
					signData = dataArray;
				}
			}
		}
	}

}
