/*
 * Base class for decoded device commands, and the factory that turns a command id plus its param
 * map into the matching reply subclass. parseCommand first copies params 260 and 272 into static
 * fields that every command shares, then switches on the id. Ids 129 and 134 choose between two
 * subclasses by inspecting the params, and any other unlisted id yields null. Subclass
 * constructors call super(seqId) and then set cmdid themselves.
 */
package com.norbetro.ydbleapi.stack;

import android.util.Log;

import com.norbetro.ydbleapi.util.MyLogger;

import java.util.HashMap;

public class BleCommand extends BleMessage {
	private static final String TAG = "BleCommand";
	
    public int cmdid;
    public int lockInfoType;
    public int l2_header_version;

    /**
     * Raw payload bytes; StackL1.parseMsg stores the length- and CRC-checked frame payload here.
     */
    public byte[] data;
    public byte[] through_data;
    /**
     * Static, so it holds the last nonce seen by parseCommand across all commands until another
     * param 272 replaces it; it can become null if the map maps 272 to null.
     */
    public static byte[] nonce;
    /**
     * Also static; it keeps the unsigned first byte of the last param 260, e.g. 0x81 gives 129,
     * and is left unchanged when that param is absent or empty.
     */
    public static int target_address;

    public BleCommand(){
    	msgType = MSG_TYPE_CMD;
    }

	public BleCommand(int seqId){
		super(seqId);
		msgType = MSG_TYPE_CMD;
	}
    
	/**
	 * Updates the static target_address and nonce before building the reply, even when cmdid is
	 * unknown; the result is null for any id not listed, so callers must check for null.
	 */
	public static BleCommand parseCommand(int cmdid, HashMap<Integer, byte[]> paramsMap, int seqId) {
		MyLogger.ddLog(TAG).d("parseCommand: cmdid=" + cmdid + ", seqId=" + seqId + ", ");
		
		if(paramsMap != null){
    		if(paramsMap.containsKey(260)){
                byte[] dataArray = paramsMap.get(260);
                if (dataArray != null && dataArray.length > 0) {
                	target_address = dataArray[0] & 0xff;
                	
                	MyLogger.ddLog(TAG).d("target_address:" + target_address);
                }
    		}
    		
    		if(paramsMap.containsKey(272)){
				nonce = paramsMap.get(272);
    			
				MyLogger.ddLog(TAG).d("nonce:" + BytesUtilsBE.bytes2HexString(nonce));
    		}
    	}
		
		BleCommand cmd = null;
		
		switch (cmdid) {
		case 139:
			// Ids 139 and 145 both map to BleCmdEncryptRet, which is passed the id it stands for.
			cmd = new BleCmdEncryptRet(139, seqId, paramsMap);
			break;
		case 5:
			cmd = new BleCmdUuidRet(seqId, paramsMap);
			break;
		case 4:
			cmd = new BleCmdUnlockRet(seqId, paramsMap);
			break;
		case 161:
			cmd = new BleCmdSignErrorRet(seqId, paramsMap);
			break;
		case 144:
			cmd = new BleCmdPostSnRet(seqId, paramsMap);
			break;
		case 145:
			cmd = new BleCmdEncryptRet(145, seqId, paramsMap);
			break;
		case 160:
			cmd = new BleCmdPostBindStepRet(seqId, paramsMap);
			break;
		case 1:
			cmd = new BleCmdPostServerRet(seqId, paramsMap);
			break;
		// A 129 reply without params (null map) is taken as a config request.
		case 129:
			
			if (paramsMap != null && paramsMap.containsKey(1)) {
				cmd = new BleCmdSendUuidRet(seqId, paramsMap);
				// lockInfoType is set on the created object to record which of the two 129
				// variants was chosen: 1 here, 2 below.
				cmd.lockInfoType=1;

				Log.d(TAG, "发送uuid返回");

			} else {
				cmd = new BleCmdRequestConfigRet(seqId, paramsMap);
				cmd.lockInfoType=2;
				
				Log.d(TAG, "requestConfigCmd device_sn:" + ((BleCmdRequestConfigRet)cmd).device_sn);
			}

			break;
		case 134:
			
			// Param 10 selects the variant: e.g. a first byte of 45 gives the key-info reply,
			// while 12 or a missing param gives BleCmdPostDeviceRet.
			if (isGetIntelligentKeyInfo(paramsMap)) {
				cmd = new BleCmdIntelligentKeyInfoRet(seqId, paramsMap);
			} else {
				cmd = new BleCmdPostDeviceRet(seqId, paramsMap);
			}

			break;
		default:
			break;
		}
		
		return cmd;
	}
	
	/**
	 * True only when param 10's unsigned first byte is 44, 45, 46 or 54; false for a null
	 * paramsMap.
	 */
	private static boolean isGetIntelligentKeyInfo(HashMap<Integer, byte[]> paramsMap) {
		boolean ret = false;
		
		if (paramsMap != null && paramsMap.containsKey(10)) {
            byte[] dataArray = paramsMap.get(10);
            if (dataArray != null && dataArray.length > 0) {
            	int ble_cmd = dataArray[0] & 0xff;
            	MyLogger.ddLog(TAG).d("ble_cmd:" + ble_cmd);
            	if (ble_cmd == 45
            			|| ble_cmd == 44
            			|| ble_cmd == 46
            			|| ble_cmd == 54) {
            		ret = true;
            	}
            }
		}
		
		MyLogger.ddLog(TAG).d("isGetIntelligentKeyInfo is:" + ret);
		return ret;
	}
	
	public int getL2_header_version() {
		return l2_header_version;
	}

	public void setL2_header_version(int l2_header_version) {
		this.l2_header_version = l2_header_version;
	}

	public byte[] getThrough_data() {
		MyLogger.ddLog(TAG).i("through_data: " + through_data);
		return through_data;
	}

	public void setThrough_data(byte[] through_data) {
		this.through_data = through_data;
	}
	
}
