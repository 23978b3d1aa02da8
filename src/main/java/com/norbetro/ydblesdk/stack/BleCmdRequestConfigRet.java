/*
 * Decodes a command-1 message, turning tags 17, 35, 32 and 36 of the params map into the did, sn,
 * model and mac strings with the platform default charset. Each tag is used only when present with
 * a non-empty value, so absent ones leave the string null.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdRequestConfigRet extends BleCommand {
	private static final String TAG = "BleCmdRequestConfigRet";
	public int errorCode = -1;
	public String did;
	public String model;
	public String mac;
	public String sn;

	public BleCmdRequestConfigRet(){
		cmdid = 1;
	}

	/**
	 * errorCode is never set in this class and stays -1. The order of the tag checks has no
	 * effect, since each one writes its own field.
	 */
	public BleCmdRequestConfigRet(int seqId, HashMap<Integer, byte[]> params){
		this.seqId = seqId;
		cmdid = 1;

		if(params != null){
			if(params.containsKey(17)){
				byte[] byteArray = params.get(17);

				if(byteArray != null && byteArray.length > 0){
					MyLogger.ddLog(TAG).d("did: " + DingTextUtils.convertToHexString(byteArray));
					did = new String(byteArray);
				}
			}

			if (params.containsKey(35)) {
				byte[] byteArray = params.get(35);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("sn: " + DingTextUtils.convertToHexString(byteArray));
					sn = new String(byteArray);
					MyLogger.ddLog(TAG).d("sn:" + sn);
				}
			}

			if (params.containsKey(32)) {
				byte[] byteArray = params.get(32);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("model: " + DingTextUtils.convertToHexString(byteArray));
					model = new String(byteArray);
				}
			}

			if (params.containsKey(36)) {
				byte[] byteArray = params.get(36);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("mac: " + DingTextUtils.convertToHexString(byteArray));
					mac = new String(byteArray);
				}
			}
		}
	}
}
