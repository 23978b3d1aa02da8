/*
 * Decodes a command-134 message from a map of integer tags to byte arrays into public fields
 * describing a device. One-byte tags 1, 10 and 209 are read as unsigned values. Text tags 35, 32,
 * 36, 51, 52 and 40 become Strings, and tag 210 is kept as a raw byte array. Each tag is read only
 * when present with a non-empty value. Otherwise errorCode stays -1, ble_cmd and battery stay 0,
 * and the other fields stay null.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.HashMap;

public class BleCmdIntelligentKeyInfoRet extends BleCommand {
	private static final String TAG = "BleCmdIntelligentKeyInfoRet";
	public int errorCode = -1;
	public int ble_cmd;
	public String device_sn;
	public String device_model;
	public String device_mac;
	public String hardware_version;
	public String app_version;
	public String ble_version;
	public byte[] challengeCode;
	public int battery;

	public BleCmdIntelligentKeyInfoRet(){
		cmdid = 134;
	}
	
	/**
	 * Leaves all parsed fields at their defaults; only seqId and cmdid are set.
	 */
	public BleCmdIntelligentKeyInfoRet(int seqId){
		this.seqId = seqId;
		cmdid = 134;
	}
	
	/**
	 * Each tag writes its own field, so the order of the checks has no effect on the result. A
	 * null map leaves every field at its default.
	 */
	public BleCmdIntelligentKeyInfoRet(int seqId, HashMap<Integer, byte[]> params){
		this.seqId = seqId;
		cmdid = 134;

		if(params != null){
			if (params.containsKey(1)){
				byte[] msgType = params.get(1);
				if(msgType != null && msgType.length > 0){
					errorCode = msgType[0] & 0xff;
					MyLogger.ddLog(TAG).d("errorCode:" + errorCode);
				}
			}

			if (params.containsKey(10)) {
				byte[] msgType = params.get(10);
				if (msgType != null && msgType.length > 0) {
					// Only the first byte counts, masked to 0 to 255, so a longer value such as
					// bytes 0x01 0x02 yields ble_cmd 1.
					ble_cmd = msgType[0] & 0xff;
					MyLogger.ddLog(TAG).d("ble_cmd:" + ble_cmd);
				}
			}

			if (params.containsKey(35)) {
				byte[] byteArray = params.get(35);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("device sn: " + DingTextUtils.convertToHexString(byteArray));
					// new String(byte[]) decodes with the platform default charset. No trimming is
					// done, so any padding bytes in the value stay in the string; the same applies
					// to the other text tags below.
					device_sn = new String(byteArray);
					MyLogger.ddLog(TAG).d("sn:" + device_sn);
				}
			}

			if (params.containsKey(32)) {
				byte[] byteArray = params.get(32);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("device model: " + DingTextUtils.convertToHexString(byteArray));
					device_model = new String(byteArray);
				}
			}

			if (params.containsKey(36)) {
				byte[] byteArray = params.get(36);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("device mac: " + DingTextUtils.convertToHexString(byteArray));
					device_mac = new String(byteArray);
				}
			}

			if (params.containsKey(51)) {
				byte[] byteArray = params.get(51);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("hardware_version: " + DingTextUtils.convertToHexString(byteArray));
					hardware_version = new String(byteArray);
				}
			}

			if (params.containsKey(52)) {
				byte[] byteArray = params.get(52);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("app_version: " + DingTextUtils.convertToHexString(byteArray));
					app_version = new String(byteArray);
				}
			}

			if (params.containsKey(40)) {
				byte[] byteArray = params.get(40);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("ble version: " + DingTextUtils.convertToHexString(byteArray));
					ble_version = new String(byteArray);
				}
			}

			if (params.containsKey(210)) {
				byte[] byteArray = params.get(210);

				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("challenge code: " + DingTextUtils.convertToHexString(byteArray));
					// Stored by reference, not copied.
					challengeCode = byteArray;
				}
			}

			//电池电量
			if (params.containsKey(209)) {
				byte[] byteArray = params.get(209);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("battery: " + DingTextUtils.convertToHexString(byteArray));
					// Same unsigned first-byte rule as errorCode; a value of 0x64 gives battery
					// 100.
					battery = byteArray[0] & 0xFF;
				}
			}
		}
	}
}
