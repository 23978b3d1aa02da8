/*
 * Decodes a command-134 message from a map of integer tags to byte arrays. The whole map is kept
 * in the public field map, so callers can read tags not parsed here. One-byte tags become unsigned
 * ints and binary tags are stored by reference. Tag 166 is walked as a run of length-prefixed
 * entries that become ssidList. Absent or empty values leave fields at their defaults, with
 * errorCode at -1.
 */
package com.norbetro.ydblesdk.stack;

import com.norbetro.ydblesdk.util.DingTextUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleCmdPostDeviceRet extends BleCommand {
	private static final String TAG = "BleCmdUtcTimeRet";
	public int errorCode = -1;
	public long timeStamp;
	public byte[] encryptData;
	public int bleRssi;
	public int has_super;
	public int paswordLocalInputCnt;
	public List<String> ssidList;
	public byte[] fingerPrintIdListData;
	public byte[] settingsData;
	public byte[] challengeRandom;
	public byte[] signData;
	/**
	 * This is the same map object passed to the constructor, not a copy. It is null when the map
	 * passed in was null or when another constructor was used.
	 */
	public Map<Integer, byte[]> map;

	public BleCmdPostDeviceRet() {
		cmdid = 134;
	}

	public BleCmdPostDeviceRet(int seqId) {
		this.seqId = seqId;
		cmdid = 134;
	}

	public BleCmdPostDeviceRet(int seqId, HashMap<Integer, byte[]> params) {
		super(seqId);
		cmdid = 134;
		map = params;
		if (params != null) {
			if (params.containsKey(1)) {
				byte[] msgType = params.get(1);
				if (msgType != null && msgType.length > 0) {
					errorCode = msgType[0] & 0xff;
					MyLogger.ddLog(TAG).d("errorCode:" + errorCode);
				}
			}

			if (params.containsKey(3)) {
				byte[] byteArray = params.get(3);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("timeStamp: " + DingTextUtils.convertToHexString(byteArray));
					timeStamp = BytesUtilsBE.byteInt(byteArray);
				}
			}

			if (params.containsKey(8)) {
				byte[] byteArray = params.get(8);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("encrypt_data: " + DingTextUtils.convertToHexString(byteArray));
					encryptData = byteArray;
				}
			}

			if (params.containsKey(173)) {
				byte[] byteArray = params.get(173);
				if (byteArray != null && byteArray.length > 0) {
					// Unsigned first byte, 0 to 255. Unlike the neighbouring tags, this one is not
					// logged.
					bleRssi = byteArray[0] & 0xFF;
				}
			}

			if (params.containsKey(67)) {
				byte[] byteArray = params.get(67);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("has_super: " + DingTextUtils.convertToHexString(byteArray));
					has_super = byteArray[0] & 0xFF;
				}
			}

			if (params.containsKey(253)) {
				byte[] byteArray = params.get(253);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("paswordLocalInputCnt: " + DingTextUtils.convertToHexString(byteArray));
					paswordLocalInputCnt = byteArray[0] & 0xFF;
				}
			}

			if (params.containsKey(83)) {
				byte[] byteArray = params.get(83);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("fingerPrintIdListData: " + DingTextUtils.convertToHexString(byteArray));
					fingerPrintIdListData = byteArray;
				}
			}

			if (params.containsKey(193)) {
				byte[] byteArray = params.get(193);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("lock info data: " + DingTextUtils.convertToHexString(byteArray));
					settingsData = byteArray;
				}
			}

			if (params.containsKey(210)) {
				byte[] byteArray = params.get(210);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("challenge random: " + DingTextUtils.convertToHexString(byteArray));
					challengeRandom = byteArray;
				}
			}

			if (params.containsKey(261)) {
				byte[] byteArray = params.get(261);
				if (byteArray != null && byteArray.length > 0) {
					MyLogger.ddLog(TAG).d("sign_data: " + DingTextUtils.convertToHexString(byteArray));
					signData = byteArray;
				}
			}

			if (params.containsKey(166)) {
				byte[] byteArray = params.get(166);
				// The list is created as soon as tag 166 is present, so a present tag yields a
				// non-null list even when parsing fails at once.
				ssidList = new ArrayList<>();

				byte ssidType;//数据类型
				int ssidLen;//数据长度
				byte[] fingerPrintIdData = null;
				int getByteArrayIndex = 0;//当前解析位置

				// Any exception in the loop is caught and logged, for example one from a null
				// value or from an index past the end of the array. ssidList then keeps only the
				// entries parsed before the failure.
				try {
					// each entry: 1 type byte, 2 length bytes, then the UTF-8 SSID
					while (byteArray.length - getByteArrayIndex > 0) {
						ssidType = byteArray[getByteArrayIndex];
						ssidLen = BytesUtilsBE.getShort(byteArray[getByteArrayIndex + 1], byteArray[getByteArrayIndex + 2]);
						fingerPrintIdData = new byte[ssidLen];
						System.arraycopy(byteArray, getByteArrayIndex + 3, fingerPrintIdData, 0, ssidLen);
						// Entries keep the order in which they appear in the value.
						ssidList.add(new String(fingerPrintIdData, "utf-8"));
						getByteArrayIndex = getByteArrayIndex + 3 + ssidLen;
					}
				} catch (Exception exception) {
					MyLogger.ddLog(TAG).w("parse params error: " + exception);
				}
			}
		}
	}
}
