/*
 * Decodes a command-144 message from a map of integer tags into device fields. Tag 35 becomes the
 * device_sn text and tag 126 an unsigned factoryState. Tags 144 and 156 are turned into strings by
 * DingTextUtils.convertToHexString rather than decoded as text. The mere presence of tag 228 sets
 * is_zigbee_panid. Absent or empty tags leave fields at their defaults.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdPostSnRet extends BleCommand {
	private static final String TAG = "BleCmdPostSnRet";
	public int errorCode = -1;
	public String device_sn;
	public int factoryState;
	public String install_code;
	public String zigbee_addr;
	public boolean is_zigbee_panid;
	public BleCmdPostSnRet(){
		cmdid = 144;
	}

	public BleCmdPostSnRet(int seqId){
		this.seqId = seqId;
		cmdid = 144;
	}

	/**
	 * errorCode is never assigned in this class, so it stays -1 whatever the map holds.
	 */
	public BleCmdPostSnRet(int seqId, HashMap<Integer, byte[]> params){
		this.seqId = seqId;
		cmdid = 144;
		if(params != null){
			if (params.containsKey(35)) {
				byte[] byteArray = params.get(35);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("device sn: " + DingTextUtils.convertToHexString(byteArray));
					device_sn = new String(byteArray);
					MyLogger.ddLog(TAG).d("sn:" + device_sn);
				}
			}

            if (params.containsKey(126)) {
                byte[] factoryStateArray = params.get(126);
                if (factoryStateArray != null && factoryStateArray.length > 0) {
                    factoryState = factoryStateArray[0] & 0xFF;
                    MyLogger.ddLog(TAG).d("factoryState:" + factoryState);
                }
            }

			if (params.containsKey(144)) {
				byte[] installCodeArray = params.get(144);
				if (installCodeArray != null && installCodeArray.length > 0) {
					install_code = DingTextUtils.convertToHexString(installCodeArray);
					MyLogger.ddLog(TAG).d("install_code:" + install_code);
				}
			}

			if (params.containsKey(156)) {
				byte[] zigbeeAddrArray = params.get(156);
				if (zigbeeAddrArray != null && zigbeeAddrArray.length > 0) {
					zigbee_addr = DingTextUtils.convertToHexString(zigbeeAddrArray);
					MyLogger.ddLog(TAG).d("zigbee_addr:" + zigbee_addr);
				}
			}

			// Only presence is checked, so the flag becomes true even when tag 228 maps to null or
			// an empty array.
			if (params.containsKey(228)) {
				is_zigbee_panid = true;
				MyLogger.ddLog(TAG).d("is_zigbee_panid: " + is_zigbee_panid);
			}
		}
	}
}
