/*
 * Builds the byte frames sent to a Bluetooth lock and turns received bytes back into messages.
 * Most senders fill a map from integer tag to byte value, serialize it as tag-length-value
 * records, and some append a status record and a CRC record. Many then encrypt the result, and
 * each result passes through StackL2 for a command slice and StackL1 for the final frame. There
 * are three families of methods: the unsuffixed ones (uuid from index 10, 32-byte key stream), the
 * NewProtocol ones (token from index 16, uuid from index 24, 16-byte key stream) and the IDSquare
 * ones (two-byte tags, AESUtil.encryptAESCCM with a date nonce). Receiving goes through parse,
 * which keeps partial input in the static mBuffer between calls, so it should be fed one incoming
 * byte stream at a time.
 */
package com.norbetro.ydbleapi.stack;

import android.text.TextUtils;
import android.util.Log;

import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.norbetro.ydbleapi.security.AESUtil;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map.Entry;

public class BleStack {
	/**
	 * Bytes received but not yet turned into a message. parse appends each fragment here, keeps it
	 * when StackL1 cannot yet parse a message, and resets it to null after an ACK or a parsed
	 * command.
	 */
	public static byte[] mBuffer;
	/**
	 * Required length for the key token: encryptBlekey compares it with the byte length, and
	 * encryptBlekeyIDSquare compares it with the string length.
	 */
	private static final int BLE_KEY_LENGTH = 32;
	private static final String TAG = "BleStack";

	/**
	 * 构建开门命令
	 * 
	 * @param key
	 * @return
	 */
	public static byte[] constructUnlock(BleKeyInfo key, int electric_quantity,
			int verification_method) {
		// Returns null without building anything when the key is null or its token or uuid is
		// empty. Other missing fields, such as the AES secret, are not checked here.
		if (key != null && !TextUtils.isEmpty(key.getToken())
				&& !TextUtils.isEmpty(key.getUuid())) {
			MyLogger.ddLog("111").e("open lock key.getUuid():" + key.getUuid());
			MyLogger.ddLog("111").e("open lock key.getId():" + key.getId());

			// Device clock in whole seconds. The same reading goes into the key derivation and
			// into the L2 slice, so the two must not be taken separately.
			long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;
			// The uuid is used from index 10, so a uuid shorter than 10 characters throws
			// StringIndexOutOfBoundsException. If the token is not exactly 32 bytes, encryptBlekey
			// returns null and that null is handed on to StackL2.
			byte[] encryptData = encryptBlekey(key.getToken().getBytes(),
					key.getAesSecret(), key.getUuid().substring(10),
					encrypt_time);

			// The charge value is offset by 255 before it is passed on. For example, 80 is sent as
			// 335.
			byte[] slice = StackL2.constructL2Unlock(key.getId(), encryptData,
					electric_quantity + 255,
					verification_method, encrypt_time);
			byte[] cmdByte = StackL1.constructRequest(slice);
			return cmdByte;
		} else {
			return null;
		}
	}

	/**
	 * Unlock frame for the NewProtocol family. The token is encrypted against the lock's challenge
	 * bytes, and both the device time and the caller's servertime go into the slice. Returns null
	 * under the same key checks as constructUnlock.
	 */
	public static byte[] constructUnlockNewProtocol(BleKeyInfo key,
			int electric_quantity, int verification_method,
			byte[] challenge_random, long servertime) {
		if (key != null && !TextUtils.isEmpty(key.getToken())
				&& !TextUtils.isEmpty(key.getUuid())) {
			MyLogger.ddLog(TAG).e("open lock key.getId():" + key.getId());

			long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;
			// substring(16) of a 32-character token leaves 16 characters, which is the length
			// encryptBlekeyNewProtocol requires. The time string loses its first two digits: for
			// example, 1700000000 becomes "00000000". A uuid shorter than 24 characters throws.
			byte[] encryptData = encryptBlekeyNewProtocol(key.getToken()
					.substring(16), key.getAesSecret(), key.getUuid()
					.substring(24), String.valueOf(encrypt_time).substring(2),
					challenge_random);
			byte[] slice = StackL2.constructL2UnlockNewProtocol(key.getId(),
					encryptData,
					electric_quantity + 255,
					verification_method, encrypt_time, servertime);
			byte[] cmdByte = StackL1.constructRequest(slice);
			return cmdByte;
		} else {
			return null;
		}
	}

	/**
	 * Unlock frame for the IDSquare family. A TLV block with two-byte tags is built and encrypted
	 * with AES-CCM, using as nonce the 16 challenge bytes folded down to 8. Time comes from
	 * servertime, not from the device clock.
	 */
	public static byte[] constructUnlockIDSquare(BleKeyInfo key,
			int electric_quantity, int verification_method,
			byte[] challenge_random, String sn, long servertime) {
		if (key != null && !TextUtils.isEmpty(key.getToken())
				&& !TextUtils.isEmpty(key.getUuid())) {
			MyLogger.ddLog(TAG).e("open lock key.getId():" + key.getId());
			// servertime is in milliseconds. Dividing by 1000 gives the seconds value from which
			// DingUtils takes the six date fields.
			long encrypt_time = servertime / 1000;
			byte[] encrypt_time_b = new byte[6];
			encrypt_time_b[0] = (byte) DingUtils.getYear(encrypt_time);
			encrypt_time_b[1] = (byte) DingUtils.getMonth(encrypt_time);
			encrypt_time_b[2] = (byte) DingUtils.getDay(encrypt_time);
			encrypt_time_b[3] = (byte) DingUtils.getHour(encrypt_time);
			encrypt_time_b[4] = (byte) DingUtils.getMinute(encrypt_time);
			encrypt_time_b[5] = (byte) DingUtils.getSecond(encrypt_time);
			HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
			// A fixed 16-byte value sent under tag 273. The tag is above 255, so it only fits
			// because the IDSquare records use two-byte tags.
			byte[] owerpassword = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 108, 111, 111, 99, 107 };
			data.put(273, owerpassword);
			// Charge is offset by 255 (80 becomes 335) and passed through shortBytes1, which
			// yields a single byte. Verification method and the constant 1 are single bytes too.
			data.put(173, BytesUtilsBE.shortBytes1(electric_quantity + 255));
			data.put(244, BytesUtilsBE.shortBytes1(verification_method));
			data.put(247, BytesUtilsBE.shortBytes1(1));
			data.put(128, encrypt_time_b);
			// Serialized as bare two-byte-tag records, with no status or CRC record, before the
			// AES-CCM step.
			byte[] origindata_spare = constructOriginalData2IDSquare(data);
			MyLogger.ddLog(TAG).d(
					"constructUnlockIDSquare unlock challenge_random:"
							+ DingTextUtils
									.convertToHexString(challenge_random));
			byte[] xor_challenge_random = new byte[8];
			byte[] xor_challenge_random_footer = new byte[8];
			// challenge_random must hold at least 16 bytes. Otherwise System.arraycopy throws
			// ArrayIndexOutOfBoundsException, which is not caught here.
			System.arraycopy(challenge_random, 0, xor_challenge_random, 0, 8);
			System.arraycopy(challenge_random, 8, xor_challenge_random_footer,
					0, 8);
			MyLogger.ddLog(TAG).d(
					"constructUnlockIDSquare unlock xor_challenge_random:"
							+ DingTextUtils
									.convertToHexString(xor_challenge_random));
			MyLogger.ddLog(TAG).d(
					"constructUnlockIDSquare unlock xor_challenge_random_footer:"
							+ DingTextUtils
									.convertToHexString(xor_challenge_random_footer));
			// 挑战随机数前后两半异或，得到 8 字节
			for (int i = 0; i < 8; i++) {
				// Byte i is XORed with byte i+8. For example, 0x12 and 0x34 give 0x26. The 8-byte
				// result is both the CCM nonce and a field of the L2 slice, so the two uses must
				// see the same array.
				xor_challenge_random[i] ^= xor_challenge_random_footer[i];
			}
			// Returns null if the token is not 32 characters long or the CCM call throws. That
			// null still reaches StackL2.
			byte[] encryptData = encryptBlekeyIDSquare(key.getToken(),
					origindata_spare, xor_challenge_random);
			byte[] slice = StackL2.constructL2UnlockIDSquare(
					xor_challenge_random, sn, key.getId(), encryptData);
			byte[] cmdByte = StackL1.constructRequest(slice);
			MyLogger.ddLog(TAG).d(
					"constructUnlockIDSquare unlock blekeydata:"
							+ DingTextUtils.convertToHexString(cmdByte));
			return cmdByte;
		} else {
			return null;
		}
	}

	/**
	 * 构建获取uuid命令
	 * 
	 * @return
	 */
	public static byte[] constructGetUuid() {
		// Not encrypted: StackL2 builds the slice by itself and StackL1 wraps it.
		byte[] slice = StackL2.constructL2GetUuid();
		return StackL1.constructRequest(slice);
	}

	/**
	 * 构建验证token命令
	 * 
	 * @return
	 */
	public static byte[] constructCheckToken(int ble_cmd,
			HashMap<Integer, byte[]> data) {
		// The caller's map goes straight to StackL2 with the command number. No TLV encoding, CRC
		// or encryption happens in this class.
		byte[] slice = StackL2.constructL2SetDeviceStatus(ble_cmd, data);
		return StackL1.constructRequest(slice);
	}

	/**
	 * 构建获取蓝牙门锁配置参数命令
	 * 
	 * @return
	 */
	public static byte[] constructRequestConfig(int ble_key_id) {
		// Asks StackL2 for a config request slice for the given key id and frames it.
		byte[] slice = StackL2.constructL2RequestConfig(ble_key_id);
		return StackL1.constructRequest(slice);
	}
	/**
	 * 构建获取sn参数配置参数命令
	 * 
	 * @return
	 */
	public static byte[] constructRequestSn(int ble_key_id) {
		// Makes the same StackL2 call as constructRequestConfig, so for the same key id both
		// methods return the same frame.
		byte[] slice = StackL2.constructL2RequestConfig(ble_key_id);
		return StackL1.constructRequest(slice);
	}

	/**
	 * 构建发送主动断开命令
	 * 
	 * @return
	 */
	public static byte[] constructDisconnect() {
		// Disconnect slice from StackL2, wrapped by StackL1. No key material is involved.
		byte[] prefix = StackL2.constructL2Disconnect();
		return StackL1.constructRequest(prefix);
	}

	/**
	 * 构建设置蓝牙门锁待机状态命令
	 * 
	 * @return
	 */
	public static byte[] constructSetDeviceStatus(int ble_key_id) {
		// Standby-status slice for the given key id. Unlike the map overloads of the same name,
		// this one is not encrypted.
		byte[] prefix = StackL2.constructL2SetDeviceStatus(ble_key_id);
		return StackL1.constructRequest(prefix);
	}

	/**
	 * 构建发送uuid命令
	 * 
	 * @return
	 */
	public static byte[] constructSendUuid(String uuid, String bleKeyToken) {
		// The uuid and token are handed to StackL2 unchanged. Any encoding or hashing of them
		// happens there.
		byte[] prefix = StackL2.constructL2SendUuid(uuid, bleKeyToken);
		return StackL1.constructRequest(prefix);
	}

	/**
	 * 构建发送uuid命令
	 * 
	 * @return
	 */
	public static byte[] constructSendUuidNewProtocol(String uuid,
			long servertime) {
		// NewProtocol variant: the uuid goes to StackL2 together with the server time instead of a
		// token.
		byte[] prefix = StackL2.constructL2SendUuidNewProtocol(uuid,
				servertime);
		return StackL1.constructRequest(prefix);
	}

	public static byte[] constructSendUuidIDSquare(String uuid,
			long servertime, String ID) {
		// IDSquare variant: StackL2 also receives the lock ID along with the uuid and server time.
		byte[] prefix = StackL2.constructL2SendUuidIDSquare(uuid, servertime,
				ID);
		return StackL1.constructRequest(prefix);
	}

	public static byte[] constructSendIDSquareServiceStart(String ID,
			int service_id) {
		// Starts the IDSquare service identified by service_id for the given ID. No payload map is
		// sent.
		byte[] prefix = StackL2
				.constructL2SendIDSquareServiceStart(ID, service_id);
		return StackL1.constructRequest(prefix);
	}

	public static byte[] constructOpenDoorStatusSquareServiceStart(
			int service_id, HashMap<Integer, byte[]> data) {
		// Sends service_id with a caller-built map. StackL2 encodes the map, and this class does
		// not encrypt it.
		byte[] prefix = StackL2.constructL2SendIDSquareServiceStartWithHashMap(
				service_id, data);
		return StackL1.constructRequest(prefix);
	}

	/**
	 * 构建返回utc时间命令
	 * 
	 * @return
	 */
	public static byte[] constructGetUtcTime(String uuid, String bleKeyToken,
			long servertime) {
		// Sends the server time as six date bytes under tag 128, with 20 as the command value in
		// the status record. With a token, the block carries CRCs and is encrypted under L2
		// command 145. Without one, the unsigned block goes to StackL1 with no L2 slice and no
		// encryption.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] time = new byte[6];
		// Milliseconds to seconds. For example, 1700000000123 becomes 1700000000 before the date
		// fields are taken.
		long stime = servertime / 1000;
		time[0] = (byte) DingUtils.getYear(stime);
		time[1] = (byte) DingUtils.getMonth(stime);
		time[2] = (byte) DingUtils.getDay(stime);
		time[3] = (byte) DingUtils.getHour(stime);
		time[4] = (byte) DingUtils.getMinute(stime);
		time[5] = (byte) DingUtils.getSecond(stime);
		data.put(128, time);
		byte[] reply = null;
		if (bleKeyToken != null) {
			byte[] originalData = constructOriginalData(data, bleKeyToken, 20);

			long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

			// The key stream comes from the uuid from index 10 and the device time. The same
			// encrypt_time is passed to StackL2 on the next line.
			byte[] encryptData = encryptBleData(originalData, bleKeyToken,
					uuid.substring(10), encrypt_time);
			byte[] slice = StackL2.constructL2EncryptData(145, encryptData,
					encrypt_time);
			reply = StackL1.constructRequest(slice);
		} else {
			byte[] originalData = constructUnsignOriginalData(data, 20);
			reply = StackL1.constructRequest(originalData);
		}
		return reply;
	}

	/**
	 * 构建返回utc时间命令
	 * 
	 * @return
	 */
	public static byte[] constructGetUtcTimeNewProtocol(String uuid,
			String bleKeyToken, long servertime, int blekey_id) {
		// NewProtocol version of constructGetUtcTime. The full uuid is passed, because
		// encryptBleDataNewProtocol takes substring(24) itself, and the L2 slice also carries
		// blekey_id.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] time = new byte[6];
		long stime = servertime / 1000;
		time[0] = (byte) DingUtils.getYear(stime);
		time[1] = (byte) DingUtils.getMonth(stime);
		time[2] = (byte) DingUtils.getDay(stime);
		time[3] = (byte) DingUtils.getHour(stime);
		time[4] = (byte) DingUtils.getMinute(stime);
		time[5] = (byte) DingUtils.getSecond(stime);
		data.put(128, time);
		byte[] reply = null;
		if (bleKeyToken != null) {
			byte[] originalData = constructOriginalDataNewProtocol(data,
					bleKeyToken, 20);

			long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

			byte[] encryptData = encryptBleDataNewProtocol(originalData,
					bleKeyToken, uuid, encrypt_time);
			byte[] slice = StackL2.constructL2EncryptDataNewProtocol(145,
					encryptData, encrypt_time, blekey_id);
			reply = StackL1.constructRequest(slice);
		} else {
			// Without a token, the plain status-tagged block is framed directly, just as in the
			// unsuffixed variant.
			byte[] originalData = constructUnsignOriginalData(data, 20);
			reply = StackL1.constructRequest(originalData);
		}
		return reply;
	}

	/**
	 * IDSquare version: two-byte-tag records with a status record but no CRC, encrypted with
	 * AES-CCM under a nonce built from the device time. sn is passed only to StackL2.
	 */
	public static byte[] constructGetUtcTimeIDSquare(String sn,
			String bleKeyToken, long servertime, int blekey_id) {
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] time = new byte[6];
		long stime = servertime / 1000;
		time[0] = (byte) DingUtils.getYear(stime);
		time[1] = (byte) DingUtils.getMonth(stime);
		time[2] = (byte) DingUtils.getDay(stime);
		time[3] = (byte) DingUtils.getHour(stime);
		time[4] = (byte) DingUtils.getMinute(stime);
		time[5] = (byte) DingUtils.getSecond(stime);
		data.put(128, time);
		byte[] reply = null;
		if (bleKeyToken != null) {
			// constructOriginalDataIDSquare takes no token: integrity here depends on the CCM
			// step, not on CRC records.
			byte[] originalData = constructOriginalDataIDSquare(data, 20);

			long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

			byte[] encryptData = encryptBleDataIDSquare(bleKeyToken,
					originalData, encrypt_time);
			byte[] slice = StackL2.constructL2EncryptDataIDSquare(145,
					encrypt_time, sn, blekey_id, encryptData);
			reply = StackL1.constructRequest(slice);
		} else {
			byte[] originalData = constructUnsignOriginalData(data, 20);
			reply = StackL1.constructRequest(originalData);
		}
		return reply;
	}

	/**
	 * 构建回复服务端下发蓝牙门锁状态命令
	 * 
	 * @return
	 */
	public static byte[] constructSetDeviceStatus(String uuid,
			String bleKeyToken, int ble_cmd, HashMap<Integer, byte[]> data) {
		// Encrypts the caller's map, plus a status record carrying ble_cmd and a CRC record, with
		// the unsuffixed key stream under L2 command 145. bleKeyToken must not be null, because
		// the CRC step calls getBytes on it.
		byte[] originalData = constructOriginalData(data, bleKeyToken, ble_cmd);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleData(originalData, bleKeyToken,
				uuid.substring(10), encrypt_time);
		byte[] slice = StackL2.constructL2EncryptData(145, encryptData,
				encrypt_time);
		return StackL1.constructRequest(slice);
	}

	/**
	 * 构建回复服务端下发蓝牙门锁状态命令
	 * 
	 * @return
	 */
	public static byte[] constructSetDeviceStatusNewProtocol(String uuid,
			String bleKeyToken, int ble_cmd, HashMap<Integer, byte[]> data,
			int blekey_id) {
		// NewProtocol counterpart. The CRC uses only the token from index 16, and the L2 slice
		// also carries blekey_id.
		byte[] originalData = constructOriginalDataNewProtocol(data,
				bleKeyToken, ble_cmd);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataNewProtocol(originalData,
				bleKeyToken, uuid, encrypt_time);
		byte[] slice = StackL2.constructL2EncryptDataNewProtocol(145,
				encryptData, encrypt_time, blekey_id);
		return StackL1.constructRequest(slice);
	}

	public static byte[] constructSetDeviceStatusIDSqure(String ID,
			String bleKeyToken, int ble_cmd, HashMap<Integer, byte[]> data,
			int blekey_id) {
		// IDSquare counterpart, with a status record but no CRC. The lock ID and key id go into
		// the L2 slice, not into the encryption.
		byte[] originalData = constructOriginalDataIDSquare(data, ble_cmd);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2EncryptDataIDSquare(145,
				encrypt_time, ID, blekey_id, encryptData);
		return StackL1.constructRequest(slice);
	}

	public static byte[] constructAddNfcCommand(String ID, String bleKeyToken,
			HashMap<Integer, byte[]> data, int blekey_id) {
		// The map is serialized as bare two-byte-tag records, with no status or CRC record, and
		// sent under L2 command 150.
		byte[] originalData = constructOriginalData2IDSquare(data);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2EncryptDataIDSquare(150,
				encrypt_time, ID, blekey_id, encryptData);
		return StackL1.constructRequest(slice);
	}

	/**
	 * 构建添加蓝牙钥匙命令
	 * 
	 * @return
	 */
	public static byte[] constructBLEAddService(BleKeyInfo bleKey, String uuid,
			String bleKeyToken) {
		// The key record is a 64-byte value under tag 93. Its layout is: id in bytes 0-1, token in
		// 2-33, AES secret in 34-49, permission status in 50, default flag in 51, start date in
		// 52-57, end date in 58-63. A token shorter than 32 bytes or a secret shorter than 16
		// bytes makes arraycopy throw.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[64];
		System.arraycopy(BytesUtilsBE.shortBytes(bleKey.getId()), 0, value, 0,
				2);
		System.arraycopy(bleKey.getToken().getBytes(), 0, value, 2, 32);
		System.arraycopy(bleKey.getAesSecret().getBytes(), 0, value, 34, 16);
		System.arraycopy(BytesUtilsBE.shortBytes1(bleKey.getPermission_status()), 0, value, 50, 1);
		System.arraycopy(BytesUtilsBE.shortBytes1(bleKey.getIs_default()), 0, value, 51, 1);
		
		long permission_begin = bleKey.getPermission_begin();
		byte time1[] = new byte[6];
		// Status 1 sends an all-zero start date. Any other status converts the stored value into
		// six date fields.
		if (bleKey.getPermission_status() == 1) {
			time1[0] = 0;
			time1[1] = 0;
			time1[2] = 0;
			time1[3] = 0;
			time1[4] = 0;
			time1[5] = 0;
		} else {
			// permission_begin goes to DingUtils as stored on the key, without the division by
			// 1000 applied to servertime elsewhere. Its unit must match what DingUtils expects.
			time1[0] = (byte) DingUtils.getYear(permission_begin);
			time1[1] = (byte) DingUtils.getMonth(permission_begin);
			time1[2] = (byte) DingUtils.getDay(permission_begin);
			time1[3] = (byte) DingUtils.getHour(permission_begin);
			time1[4] = (byte) DingUtils.getMinute(permission_begin);
			time1[5] = (byte) DingUtils.getSecond(permission_begin);
		}
		System.arraycopy(time1, 0, value, 52, 6); 

		long permission_end = bleKey.getPermission_end();
		byte time2[] = new byte[6];
		// Same rule as the start date: status 1 zeroes the end date too.
		if (bleKey.getPermission_status() == 1) {
			time2[0] = 0;
			time2[1] = 0;
			time2[2] = 0;
			time2[3] = 0;
			time2[4] = 0;
			time2[5] = 0;
		} else {
			time2[0] = (byte) DingUtils.getYear(permission_end);
			time2[1] = (byte) DingUtils.getMonth(permission_end);
			time2[2] = (byte) DingUtils.getDay(permission_end);
			time2[3] = (byte) DingUtils.getHour(permission_end);
			time2[4] = (byte) DingUtils.getMinute(permission_end);
			time2[5] = (byte) DingUtils.getSecond(permission_end);
		}
		System.arraycopy(time2, 0, value, 58, 6);

		data.put(93, value);
		// Legacy CRC block with no status record, encrypted with the unsuffixed key stream and
		// wrapped by constructL2BLEAddService.
		byte[] originalData = constructOriginalData2(data, bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleData(originalData, bleKeyToken,
				uuid.substring(10), encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddService(encryptData,
				encrypt_time);
		byte[] cmdByte = StackL1.constructRequest(slice);
		Log.d(TAG, "构建蓝牙钥匙命令成功");

		return cmdByte;
	}

	/**
	 * 构建同步蓝牙钥匙ID列表命令
	 * 
	 * @return
	 */
	public static byte[] constructSyncBleKeyIdListService(
			ArrayList<Integer> bleKeyIdList, String uuid, String bleKeyToken) {
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		// Each key id takes two bytes, so n ids give a list of 2n bytes.
		int len = bleKeyIdList.size() * 2;
		byte[] listDate = new byte[len];
		int index = 0;
		for (int i = 0; i < bleKeyIdList.size(); i++) {
			System.arraycopy(BytesUtilsBE.shortBytes(bleKeyIdList.get(i)), 0,
					listDate, index, 2);
			index += 2;
		}

		// Layout: 0x45, a two-byte length len+3, 0x46, a two-byte length len, then the ids. For 3
		// ids, len is 6 and value holds 12 bytes, with 9 and 6 as its two lengths.
		byte[] value = new byte[len + 3 + 3];
		value[0] = 0x45;
		System.arraycopy(BytesUtilsBE.shortBytes(len + 3), 0, value, 1, 2);
		value[3] = 0x46;
		System.arraycopy(BytesUtilsBE.shortBytes(len), 0, value, 4, 2);// ble list
																		// len
		System.arraycopy(listDate, 0, value, 6, len);// 将蓝牙钥匙列表id 拷贝进去

		data.put(162, value);

		byte[] originalData = constructOriginalData2(data, bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleData(originalData, bleKeyToken,
				uuid.substring(10), encrypt_time);
		// Sent through the remote-service L2 slice rather than the add-service one used by the key
		// and password commands.
		byte[] slice = StackL2.constructL2RequestRemoteService(encryptData,
				encrypt_time);
		byte[] cmdByte = StackL1.constructRequest(slice);
		Log.d(TAG, "构建同步蓝牙钥匙ID列表命令成功");
		return cmdByte;
	}

	/**
	 * 构建添加业主密码命令(Owner)
	 * 
	 * @return
	 */
	public static byte[] constructOwnerPwdAddService(LockPasswordInfo pwd,
			String uuid, String bleKeyToken) {
		// The password record is a 22-byte value under tag 85. Its layout is: id in bytes 0-1,
		// password text in 2-7, permission status in 8, default flag in 9, start date in 10-15,
		// end date in 16-21. A password string shorter than 6 bytes makes arraycopy throw.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[22];
		System.arraycopy(BytesUtilsBE.shortBytes(pwd.getId()), 0, value, 0, 2);

		System.arraycopy(pwd.getPwdValue().getBytes(), 0, value, 2, 6);

		System.arraycopy(
				BytesUtilsBE.shortBytes1(pwd.getPermission().getStatus()), 0,
				value, 8, 1);

		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getIs_default()), 0,
				value, 9, 1);
		byte time1[] = new byte[6];
		// Permission status 1 zeroes both six-byte dates. Other statuses take begin and end from
		// the permission object.
		if (pwd.getPermission().getStatus() == 1) {
			time1[0] = 0;
			time1[1] = 0;
			time1[2] = 0;
			time1[3] = 0;
			time1[4] = 0;
			time1[5] = 0;
		} else {
			long permission_begin = pwd.getPermission().getBegin();
			Log.d(TAG, "beginTime:" + permission_begin);
			time1[0] = (byte) DingUtils.getYear(permission_begin);
			time1[1] = (byte) DingUtils.getMonth(permission_begin);
			Log.d(TAG, "---month:" + DingUtils.getMonth(permission_begin));
			time1[2] = (byte) DingUtils.getDay(permission_begin);
			time1[3] = (byte) DingUtils.getHour(permission_begin);
			time1[4] = (byte) DingUtils.getMinute(permission_begin);
			time1[5] = (byte) DingUtils.getSecond(permission_begin);
		}
		System.arraycopy(time1, 0, value, 10, 6);

		byte time2[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time2[0] = 0;
			time2[1] = 0;
			time2[2] = 0;
			time2[3] = 0;
			time2[4] = 0;
			time2[5] = 0;
		} else {
			long permission_end = pwd.getPermission().getEnd();
			Log.d(TAG, "---endTime:" + DingUtils.getYear(permission_end)
					+ DingUtils.getMonth(permission_end));
			time2[0] = (byte) DingUtils.getYear(permission_end);
			time2[1] = (byte) DingUtils.getMonth(permission_end);
			time2[2] = (byte) DingUtils.getDay(permission_end);
			time2[3] = (byte) DingUtils.getHour(permission_end);
			time2[4] = (byte) DingUtils.getMinute(permission_end);
			time2[5] = (byte) DingUtils.getSecond(permission_end);
		}
		System.arraycopy(time2, 0, value, 16, 6);

		data.put(85, value);
		// Legacy path: CRC record over the records plus the full token, the unsuffixed key stream,
		// and the add-service L2 slice.
		byte[] originalData = constructOriginalData2(data, bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleData(originalData, bleKeyToken,
				uuid.substring(10), encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddService(encryptData,
				encrypt_time);
		byte[] cmdByte = StackL1.constructRequest(slice);
		Log.d(TAG, "构建下发密码命令成功");

		return cmdByte;
	}

	/**
	 * 构建添加业主密码命令(Owner)
	 * 
	 * @return
	 */
	public static byte[] constructOwnerPwdAddServiceNewProtocol(
			LockPasswordInfo pwd, String uuid, String bleKeyToken,
			int blekey_id) {
		// Builds the same 22-byte tag 85 record as constructOwnerPwdAddService, then takes the
		// NewProtocol path: CRC with the token from index 16, a 16-byte key stream, and blekey_id
		// in the L2 slice.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[22];
		System.arraycopy(BytesUtilsBE.shortBytes(pwd.getId()), 0, value, 0, 2);

		System.arraycopy(pwd.getPwdValue().getBytes(), 0, value, 2, 6);

		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getPermission().getStatus()), 0, value, 8, 1);

		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getIs_default()), 0,value, 9, 1);
		byte time1[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time1[0] = 0;
			time1[1] = 0;
			time1[2] = 0;
			time1[3] = 0;
			time1[4] = 0;
			time1[5] = 0;
		} else {
			long permission_begin = pwd.getPermission().getBegin();
			Log.d(TAG, "beginTime:" + permission_begin);
			time1[0] = (byte) DingUtils.getYear(permission_begin);
			time1[1] = (byte) DingUtils.getMonth(permission_begin);
			Log.d(TAG, "---month:" + DingUtils.getMonth(permission_begin));
			time1[2] = (byte) DingUtils.getDay(permission_begin);
			time1[3] = (byte) DingUtils.getHour(permission_begin);
			time1[4] = (byte) DingUtils.getMinute(permission_begin);
			time1[5] = (byte) DingUtils.getSecond(permission_begin);
		}
		System.arraycopy(time1, 0, value, 10, 6);

		byte time2[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time2[0] = 0;
			time2[1] = 0;
			time2[2] = 0;
			time2[3] = 0;
			time2[4] = 0;
			time2[5] = 0;
		} else {
			long permission_end = pwd.getPermission().getEnd();
			Log.d(TAG, "---endTime:" + DingUtils.getYear(permission_end)
					+ DingUtils.getMonth(permission_end));
			time2[0] = (byte) DingUtils.getYear(permission_end);
			time2[1] = (byte) DingUtils.getMonth(permission_end);
			time2[2] = (byte) DingUtils.getDay(permission_end);
			time2[3] = (byte) DingUtils.getHour(permission_end);
			time2[4] = (byte) DingUtils.getMinute(permission_end);
			time2[5] = (byte) DingUtils.getSecond(permission_end);
		}
		System.arraycopy(time2, 0, value, 16, 6);

		data.put(85, value);
		// The only differences from the legacy method start here. The bytes of the record itself
		// are identical.
		byte[] originalData = constructOriginalData2NewProtocol(data,
				bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataNewProtocol(originalData,
				bleKeyToken, uuid, encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceNewProtocol(
				encryptData, encrypt_time, blekey_id);
		byte[] cmdByte = StackL1.constructRequest(slice);
		Log.d(TAG, "构建下发密码命令成功");

		return cmdByte;
	}

	/**
	 * Builds the same 22-byte tag 85 record. It is encrypted with AES-CCM, and the lock ID and key
	 * id are passed to the IDSquare add-service slice.
	 */
	public static byte[] constructOwnerPwdAddServiceIDSquare(
			LockPasswordInfo pwd, String ID, String bleKeyToken, int blekey_id) {
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[22];
		System.arraycopy(BytesUtilsBE.shortBytes(pwd.getId()), 0, value, 0, 2);
		System.arraycopy(pwd.getPwdValue().getBytes(), 0, value, 2, 6);
		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getPermission().getStatus()), 0, value, 8, 1);
		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getIs_default()), 0,value, 9, 1);
		byte time1[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time1[0] = 0;
			time1[1] = 0;
			time1[2] = 0;
			time1[3] = 0;
			time1[4] = 0;
			time1[5] = 0;
		} else {
			long permission_begin = pwd.getPermission().getBegin();
			MyLogger.ddLog(TAG).d("beginTime:" + permission_begin);
			time1[0] = (byte) DingUtils.getYear(permission_begin);
			time1[1] = (byte) DingUtils.getMonth(permission_begin);
			MyLogger.ddLog(TAG).d("---month:" + DingUtils.getMonth(permission_begin));
			time1[2] = (byte) DingUtils.getDay(permission_begin);
			time1[3] = (byte) DingUtils.getHour(permission_begin);
			time1[4] = (byte) DingUtils.getMinute(permission_begin);
			time1[5] = (byte) DingUtils.getSecond(permission_begin);
		}
		System.arraycopy(time1, 0, value, 10, 6);

		byte time2[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time2[0] = 0;
			time2[1] = 0;
			time2[2] = 0;
			time2[3] = 0;
			time2[4] = 0;
			time2[5] = 0;
		} else {
			long permission_end = pwd.getPermission().getEnd();
			MyLogger.ddLog(TAG).d("---endTime:" + DingUtils.getYear(permission_end) + DingUtils.getMonth(permission_end));
			time2[0] = (byte) DingUtils.getYear(permission_end);
			time2[1] = (byte) DingUtils.getMonth(permission_end);
			time2[2] = (byte) DingUtils.getDay(permission_end);
			time2[3] = (byte) DingUtils.getHour(permission_end);
			time2[4] = (byte) DingUtils.getMinute(permission_end);
			time2[5] = (byte) DingUtils.getSecond(permission_end);
		}
		System.arraycopy(time2, 0, value, 16, 6);

		data.put(85, value);
		// Bare two-byte-tag records. This path adds no CRC or status record.
		byte[] originalData = constructOriginalData2IDSquare(data);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceIDSquare(encrypt_time,
				ID, blekey_id, encryptData);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("ID2加密方式构建下发密码命令成功");

		return cmdByte;
	}

	/**
	 * 构建删除密码命令
	 * 
	 * @param pwdId
	 * @param uuid
	 * @param bleKeyToken
	 * @return
	 */
	public static byte[] constructPwdDeleteService(int pwdId, String uuid,
			String bleKeyToken) {
		// Delete-password payload: just the two-byte id under tag 86, sent through the same
		// add-service slice as additions.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[2];
		System.arraycopy(BytesUtilsBE.shortBytes(pwdId), 0, value, 0, 2);
		data.put(86, value);

		byte[] originalData = constructOriginalData2(data, bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleData(originalData, bleKeyToken,
				uuid.substring(10), encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddService(encryptData,
				encrypt_time);
		byte[] cmdByte = StackL1.constructRequest(slice);
		Log.d(TAG, "构建删除密码命令成功");

		return cmdByte;
	}

	/**
	 * 构建删除密码命令
	 * 
	 * @param pwdId
	 * @param uuid
	 * @param bleKeyToken
	 * @return
	 */
	public static byte[] constructPwdDeleteServiceNewProtocol(int pwdId,
			String uuid, String bleKeyToken, int blekey_id) {
		// NewProtocol delete under tag 86. blekey_id goes into the L2 slice.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[2];
		System.arraycopy(BytesUtilsBE.shortBytes(pwdId), 0, value, 0, 2);
		data.put(86, value);

		byte[] originalData = constructOriginalData2NewProtocol(data,
				bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataNewProtocol(originalData,
				bleKeyToken, uuid, encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceNewProtocol(
				encryptData, encrypt_time, blekey_id);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("构建删除密码命令成功");

		return cmdByte;
	}

	public static byte[] constructPwdDeleteServiceIDSquare(int pwdId,
			String ID, String bleKeyToken, int blekey_id) {
		// IDSquare delete under tag 86, serialized with a two-byte tag and encrypted with AES-CCM.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[2];
		System.arraycopy(BytesUtilsBE.shortBytes(pwdId), 0, value, 0, 2);
		data.put(86, value);

		byte[] originalData = constructOriginalData2IDSquare(data);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceIDSquare(encrypt_time,
				ID, blekey_id, encryptData);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("ID2构建删除密码命令成功");

		return cmdByte;
	}

	/**
	 * 构建删除智能钥匙命令
	 * 
	 * @param pwdId
	 * @param uuid
	 * @param bleKeyToken
	 * @return
	 */
	public static byte[] constructIntelligentKeyDeleteServiceNewProtocol(
			int pwdId, String uuid, String bleKeyToken, int blekey_id) {
		// Deletes a smart key under tag 95. The parameter is named pwdId, but it holds the key's
		// two-byte id.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[2];
		System.arraycopy(BytesUtilsBE.shortBytes(pwdId), 0, value, 0, 2);
		data.put(95, value);

		byte[] originalData = constructOriginalData2NewProtocol(data,
				bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataNewProtocol(originalData,
				bleKeyToken, uuid, encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceNewProtocol(
				encryptData, encrypt_time, blekey_id);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("构建删除除智能钥匙命令成功");

		return cmdByte;
	}

	public static byte[] constructIntelligentKeyDeleteServiceIDSquare(
			int pwdId, String ID, String bleKeyToken, int blekey_id) {
		// IDSquare form of the tag 95 delete.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[2];
		System.arraycopy(BytesUtilsBE.shortBytes(pwdId), 0, value, 0, 2);
		data.put(95, value);

		byte[] originalData = constructOriginalData2IDSquare(data);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceIDSquare(encrypt_time,
				ID, blekey_id, encryptData);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("构建删除除智能钥匙命令成功");

		return cmdByte;
	}

	public static byte[] constructRemoteRsp(String uuid, String bleKeyToken,
			int remoteCmd, int err) {
		// Reply to a remote command: tag 130 carries the command number from intBytes and tag 1
		// the error code as one byte. It is sent under L2 command 154.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		// 命令号
		data.put(130, BytesUtilsBE.intBytes(remoteCmd));
		data.put(1, BytesUtilsBE.shortBytes1(err));
		byte[] originalData = constructOriginalData2(data, bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleData(originalData, bleKeyToken,
				uuid.substring(10), encrypt_time);
		byte[] slice = StackL2.constructL2EncryptData(154, encryptData,
				encrypt_time);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("构建FinRemoteServiceRsp命令成功");

		return cmdByte;
	}

	public static byte[] constructRemoteRspNewProtocol(String uuid,
			String bleKeyToken, int remoteCmd, int err, int blekey_id) {
		// NewProtocol form of the tag 130 and tag 1 reply, with blekey_id in the slice.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		// 命令号
		data.put(130, BytesUtilsBE.intBytes(remoteCmd));
		data.put(1, BytesUtilsBE.shortBytes1(err));
		byte[] originalData = constructOriginalData2NewProtocol(data,
				bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataNewProtocol(originalData,
				bleKeyToken, uuid, encrypt_time);
		byte[] slice = StackL2.constructL2EncryptDataNewProtocol(154,
				encryptData, encrypt_time, blekey_id);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("构建FinRemoteServiceRsp NewProtocol命令成功");

		return cmdByte;
	}

	public static byte[] constructRemoteRspIDSquare(String ID,
			String bleKeyToken, int remoteCmd, int err, int blekey_id) {
		// IDSquare form of the reply. The records use two-byte tags, so tags 130 and 1 each take
		// two bytes.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		// 命令号
		data.put(130, BytesUtilsBE.intBytes(remoteCmd));
		data.put(1, BytesUtilsBE.shortBytes1(err));
		byte[] originalData = constructOriginalData2IDSquare(data);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2EncryptDataIDSquare(154,
				encrypt_time, ID, blekey_id, encryptData);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("constructRemoteRspIDSquare ID2 命令成功");

		return cmdByte;
	}

	/**
	 * Appends the fragment to mBuffer and asks StackL1 for a message. A null result means not
	 * enough bytes yet, and the buffer is kept for the next call. An ACK clears the buffer and
	 * returns a BleAck with the sequence id. Any other message is handed to StackL2.parseCmd after
	 * clearing the buffer.
	 */
	public static BleMessage parse(byte[] data) {
		// Fragments are merged in arrival order. A fragment from another connection fed in between
		// would be mixed into the same buffer.
		mBuffer = DingUtils.byteMerger(mBuffer, data);
		MyLogger.ddLog(TAG).d(
				"BleStack parse data: "
						+ DingTextUtils.convertToHexString(mBuffer));
		BleMessage msg = StackL1.parseMsg(mBuffer);
		MyLogger.ddLog(TAG).d("BleStack parse StackL1 ok");
		if (msg == null) {
			MyLogger.ddLog(TAG).d("BleStack parse L1 return null");
			return null;
		} else if (msg.msgType == BleMessage.MSG_TYPE_ACK) {
			MyLogger.ddLog(TAG)
					.d("BleStack commond BleMessage.MSG_TYPE_ACK");
			// Cleared only once a whole message is recognized. Otherwise the next fragment would
			// be appended to stale bytes.
			mBuffer = null;
			return new BleAck(msg.seqId);
		} else {
			// 错误码 3：CRC 校验失败，裁剪缓冲区后重新解析
			while (msg != null && msg.errorCode == BleMessage.ERROR_CODE_CRC_ERROR) {
				MyLogger.ddLog(TAG).d("BleStack ERROR_CODE_CRC_ERROR");
				byte[] subbuffer = {(byte) StackL1.L1_MAGIC_NUMBER};
				mBuffer = DingUtils.byteSub(mBuffer, subbuffer);
				// For-each evaluates mBuffer once, so the loop walks the array as it was before
				// this pass, even though mBuffer is reassigned inside it.
				for (byte tempbyte : mBuffer) {
					if ((tempbyte & 0xff) != StackL1.L1_MAGIC_NUMBER) {
						byte[] subbuffer2 = {tempbyte};
						mBuffer = DingUtils.byteSub(mBuffer, subbuffer2);
					}
				}
				msg = StackL1.parseMsg(mBuffer);
			}
			if (msg == null) {
				MyLogger.ddLog(TAG).d("BleStack parse L1 return null");
				return null;
			}
			MyLogger.ddLog(TAG).d(
					"BleStack start parse StackL2: "
							+ StackL2.parseCmd((BleCommand) msg).cmdid);
			mBuffer = null;
			return StackL2.parseCmd((BleCommand) msg);
		}
	}

	/**
	 * Returns null if the key bytes are null or not 32 bytes long, or if AES throws. Otherwise the
	 * key is AESUtil.encryptEbc with aesSecret over the uuid text followed by the decimal time,
	 * and its first 32 bytes are XORed with the key bytes. For example, suffix "ABCDEF" with time
	 * 1700000000 gives "ABCDEF1700000000". A cipher output shorter than 32 bytes throws outside
	 * the try block.
	 */
	public static byte[] encryptBlekey(byte[] blekey, String aesSecret,
			String uuid, long autoIncrement) {
		if (blekey == null) {
			MyLogger.ddLog(TAG).e("blekey is null");
			return null;
		}
		if (blekey.length != BLE_KEY_LENGTH) {
			MyLogger.ddLog(TAG).e("blekey is invalide, length=" + blekey.length);
			return null;
		}
		byte[] secret;
		String constructKey = uuid + autoIncrement;
		try {
			secret = AESUtil.encryptEbc(aesSecret, constructKey.getBytes());
		} catch (Exception e) {
			MyLogger.ddLog(TAG).e("encryptEbc error: " + e);
			return null;
		}
		for (int i = 0; i < blekey.length; i++) {
			secret[i] ^= blekey[i];
		}
		return secret;
	}

	/**
	 * Requires a token of exactly 16 characters. It encrypts challenge_random with the token, then
	 * XORs the first 16 bytes with a fixed mask decoded from xor_key. Returns null on a null or
	 * wrong-length token or an AES exception.
	 */
	public static byte[] encryptBlekeyNewProtocol(String token,
			String aesSecret, String uuid, String autoIncrement,
			byte[] challenge_random) {
		if (token == null) {
			MyLogger.ddLog(TAG).e("blekey is null");
			return null;
		}
		if (token.length() != 16) {
			MyLogger.ddLog(TAG).e("blekey is invalide, length=" + token.length());
			return null;
		}
		byte[] secret;
		try {
			secret = AESUtil.encryptEbc(token, challenge_random);
		} catch (Exception e) {
			MyLogger.ddLog(TAG).e("encryptEbc error: " + e);
			return null;
		}
		String xor_key = "01000000000000000000006C6F6F636B";
		for (int i = 0; i < token.length(); i++) {
			secret[i] ^= BytesUtilsBE.hexStringToBytes(xor_key)[i];
		}
		return secret;
	}

	/**
	 * Checks that the token is exactly 32 characters long. Its last 16 characters, as bytes,
	 * become the AES-CCM key, and challenge_random is the nonce. Returns null on a bad token or
	 * any exception.
	 */
	public static byte[] encryptBlekeyIDSquare(String bletoken,
			byte[] origindata, byte[] challenge_random) {
		if (bletoken == null) {
			MyLogger.ddLog(TAG).e("blekey is null");
			return null;
		}
		if (bletoken.length() != BLE_KEY_LENGTH) {
			MyLogger.ddLog(TAG).e(
					"blekey is invalide, length=" + bletoken.length());
			return null;
		}
		byte[] secret;
		try {
			secret = AESUtil
					.encryptAESCCM(bletoken.substring(16).getBytes(),
							origindata, challenge_random);
		} catch (Exception e) {
			MyLogger.ddLog(TAG).e("encryptBlekeyIDSquare error: " + e);
			return null;
		}
		return secret;
	}

	/**
	 * Serializes one record as a one-byte tag, a two-byte length and the value. For example, tag
	 * 128 with a 6-byte value gives 9 bytes. The cast keeps only the low 8 bits of the tag, and a
	 * null value throws.
	 */
	public static byte[] constructData(int variable, byte[] value) {
		byte[] data = new byte[value.length + 3];
		data[0] = (byte) variable;
		System.arraycopy(BytesUtilsBE.shortBytes(value.length), 0, data, 1, 2);
		System.arraycopy(value, 0, data, 3, value.length);

		return data;
	}

	/**
	 * IDSquare record: two-byte tag, two-byte length, then the value, which is 4 bytes of
	 * overhead. For example, tag 273 with a 16-byte value gives 20 bytes.
	 */
	public static byte[] constructDataIDSquare(int variable, byte[] value) {
		byte[] data = new byte[value.length + 4];
		System.arraycopy(BytesUtilsBE.shortBytes(variable), 0, data, 0, 2);
		System.arraycopy(BytesUtilsBE.shortBytes(value.length), 0, data, 2, 2);
		System.arraycopy(value, 0, data, 4, value.length);

		return data;
	}

	/**
	 * Two passes over the same map: the first sums record sizes, the second copies. A HashMap
	 * gives no insertion order, but both passes see the same order while the map is unchanged.
	 */
	public static byte[] constructDataFromMap(HashMap<Integer, byte[]> mapData) {
		int len = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			len += constructData(entry.getKey(), entry.getValue()).length;
		}
		byte[] data = new byte[len];

		int index = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			System.arraycopy(unitData, 0, data, index, unitData.length);
			index += unitData.length;
		}

		return data;
	}

	/**
	 * Output: the records, then a status record (tag 10, length 1, ble_cmd), then a CRC record
	 * (tag 9, length 4). The CRC record holds two CRC16 values: the first over records, status and
	 * token bytes, the second over records and status only. That adds 11 bytes. For example, one
	 * 9-byte record gives 20 bytes, with the CRC record at offsets 13 to 19.
	 */
	public static byte[] constructOriginalData(
			HashMap<Integer, byte[]> mapData, String bleKeyToken, int ble_cmd) {
		int len = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			len += unitData.length;
		}
		// 最后增加蓝牙门锁 状态区域
		len += 11;
		byte[] data = new byte[len];
		int index = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			System.arraycopy(unitData, 0, data, index, unitData.length);
			index += unitData.length;
		}
		// 再次从此处增加二次封状返回区域 的TLV处理
		// 待机状态 设置返回内容
		data[index] = 10;
		index++;
		System.arraycopy(BytesUtilsBE.shortBytes(1), 0, data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes1(ble_cmd), 0, data, index, 1);
		index += 1;
		// Drops the CRC record but keeps the 4-byte status record. In the 20-byte example, len
		// becomes 13, the span both CRCs are computed over.
		len = len - 11 + 4;
		byte[] subData = new byte[len];
		System.arraycopy(data, 0, subData, 0, len);
		// END
		// CRC 区域
		data[index] = 9;
		index += 1;
		System.arraycopy(BytesUtilsBE.shortBytes(4), 0, data, index, 2);
		index += 2;
		// The token bytes are appended only inside this temporary array for the keyed CRC. They
		// are not part of the output.
		byte[] tempData = new byte[len + bleKeyToken.getBytes().length];
		System.arraycopy(subData, 0, tempData, 0, len);
		System.arraycopy(bleKeyToken.getBytes(), 0, tempData, len,
				bleKeyToken.getBytes().length);

		// The keyed CRC comes first in the record, followed by the CRC of the data alone. Swapping
		// them changes what the receiver checks.
		System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(tempData)), 0,
				data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(subData)), 0,
				data, index, 2);
		return data;
	}

	/**
	 * Same layout and 11-byte overhead as constructOriginalData. The only difference is that the
	 * keyed CRC uses the token from index 16, so the token needs at least 16 characters.
	 */
	public static byte[] constructOriginalDataNewProtocol(
			HashMap<Integer, byte[]> mapData, String bleKeyToken, int ble_cmd) {
		int len = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			len += unitData.length;
		}
		// 最后增加蓝牙门锁 状态区域
		len += 11;
		byte[] data = new byte[len];
		int index = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			System.arraycopy(unitData, 0, data, index, unitData.length);
			index += unitData.length;
		}
		// 再次从此处增加二次封状返回区域 的TLV处理
		// 待机状态 设置返回内容
		data[index] = 10;
		index++;
		System.arraycopy(BytesUtilsBE.shortBytes(1), 0, data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes1(ble_cmd), 0, data, index, 1);
		index += 1;
		len = len - 11 + 4;
		byte[] subData = new byte[len];
		System.arraycopy(data, 0, subData, 0, len);
		// END
		// CRC 区域
		data[index] = 9;
		index += 1;
		System.arraycopy(BytesUtilsBE.shortBytes(4), 0, data, index, 2);
		index += 2;
		// For a 32-character token this appends 16 bytes. A token shorter than 16 characters
		// throws.
		byte[] tempData = new byte[len
				+ bleKeyToken.substring(16).getBytes().length];
		System.arraycopy(subData, 0, tempData, 0, len);
		System.arraycopy(bleKeyToken.substring(16).getBytes(), 0, tempData,
				len, bleKeyToken.substring(16).getBytes().length);

		System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(tempData)), 0,
				data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(subData)), 0,
				data, index, 2);
		return data;
	}

	/**
	 * IDSquare block: two-byte-tag records followed by a 5-byte status record (two-byte tag 10,
	 * length 1, ble_cmd), with no CRC. For example, one 10-byte tag 128 record gives 15 bytes.
	 */
	public static byte[] constructOriginalDataIDSquare(
			HashMap<Integer, byte[]> mapData, int ble_cmd) {
		int len = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructDataIDSquare(entry.getKey(),
					entry.getValue());
			len += unitData.length;
		}
		// 最后增加蓝牙门锁 状态区域
		len += 5;
		byte[] data = new byte[len];
		int index = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructDataIDSquare(entry.getKey(),
					entry.getValue());
			System.arraycopy(unitData, 0, data, index, unitData.length);
			index += unitData.length;
		}
		// 再次从此处增加二次封状返回区域 的TLV处理
		// 待机状态 设置返回内容
		System.arraycopy(BytesUtilsBE.shortBytes(10), 0, data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes(1), 0, data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes1(ble_cmd), 0, data, index, 1);
		MyLogger.ddLog(TAG).d(
				"constructOriginalDataIDSquare: "
						+ DingTextUtils.convertToHexString(data) + len);
		return data;
	}

	/**
	 * Records followed by a 4-byte status record (tag 10, length 1, ble_cmd), with no CRC and no
	 * token. Used when a frame is sent unencrypted.
	 */
	public static byte[] constructUnsignOriginalData(
			HashMap<Integer, byte[]> mapData, int ble_cmd) {
		int len = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			len += unitData.length;
		}
		// 最后增加蓝牙门锁 状态区域
		len += 4;
		byte[] data = new byte[len];
		int index = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			System.arraycopy(unitData, 0, data, index, unitData.length);
			index += unitData.length;
		}
		// 再次从此处增加二次封状返回区域 的TLV处理
		// 待机状态 设置返回内容
		data[index] = 10;
		index++;
		System.arraycopy(BytesUtilsBE.shortBytes(1), 0, data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes1(ble_cmd), 0, data, index, 1);
		index += 1;

		return data;
	}

	/**
	 * Records followed by a 7-byte CRC record, without a status record. The keyed CRC covers the
	 * records plus the full token, and the second CRC covers the records alone. For example, a
	 * 5-byte tag 86 record gives 12 bytes.
	 */
	public static byte[] constructOriginalData2(
			HashMap<Integer, byte[]> mapData, String bleKeyToken) {
		int len = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			len += unitData.length;
		}
		// 最后增加 CRC 区域
		len += 7;
		byte[] data = new byte[len];
		int index = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			System.arraycopy(unitData, 0, data, index, unitData.length);
			index += unitData.length;
		}
		len = len - 7;
		byte[] subData = new byte[len];
		System.arraycopy(data, 0, subData, 0, len);
		byte[] tempData = new byte[len + bleKeyToken.getBytes().length];
		System.arraycopy(subData, 0, tempData, 0, len);
		System.arraycopy(bleKeyToken.getBytes(), 0, tempData, len,
				bleKeyToken.getBytes().length);
		// END
		data[index] = 9;
		index += 1;
		System.arraycopy(BytesUtilsBE.shortBytes(4), 0, data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(tempData)), 0,
				data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(subData)), 0,
				data, index, 2);
		return data;
	}

	/**
	 * Same as constructOriginalData2, except that the keyed CRC appends only the token from index
	 * 16.
	 */
	public static byte[] constructOriginalData2NewProtocol(
			HashMap<Integer, byte[]> mapData, String bleKeyToken) {
		int len = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			len += unitData.length;
		}
		// 最后增加 CRC 区域
		len += 7;
		byte[] data = new byte[len];
		int index = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructData(entry.getKey(), entry.getValue());
			System.arraycopy(unitData, 0, data, index, unitData.length);
			index += unitData.length;
		}
		len = len - 7;
		byte[] subData = new byte[len];
		System.arraycopy(data, 0, subData, 0, len);
		byte[] tempData = new byte[len
				+ bleKeyToken.substring(16).getBytes().length];
		System.arraycopy(subData, 0, tempData, 0, len);
		System.arraycopy(bleKeyToken.substring(16).getBytes(), 0, tempData,
				len, bleKeyToken.substring(16).getBytes().length);
		// END
		data[index] = 9;
		index += 1;
		System.arraycopy(BytesUtilsBE.shortBytes(4), 0, data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(tempData)), 0,
				data, index, 2);
		index += 2;
		System.arraycopy(BytesUtilsBE.shortBytes(CRC16.getCrc(subData)), 0,
				data, index, 2);
		Log.d(TAG,
				"constructOriginalData2NewProtocol: "
						+ DingTextUtils.convertToHexString(data) + data.length);
		return data;
	}

	/**
	 * Only the two-byte-tag records, without status or CRC. An empty map gives an empty array.
	 */
	public static byte[] constructOriginalData2IDSquare(
			HashMap<Integer, byte[]> mapData) {
		int len = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructDataIDSquare(entry.getKey(),
					entry.getValue());
			len += unitData.length;
		}
		byte[] data = new byte[len];
		int index = 0;
		for (Entry<Integer, byte[]> entry : mapData.entrySet()) {
			byte[] unitData = constructDataIDSquare(entry.getKey(),
					entry.getValue());
			System.arraycopy(unitData, 0, data, index, unitData.length);
			index += unitData.length;
		}
		MyLogger.ddLog(TAG).d(
				"constructOriginalData2IDSquare: "
						+ DingTextUtils.convertToHexString(data) + len);
		return data;
	}

	/**
	 * Reads one-byte-tag records until the data ends or a tag 9 record starts. The tag 9 record is
	 * not checked. A repeated tag keeps its last value. Any exception, such as a length running
	 * past the end, is logged, and the records read so far are returned.
	 */
	public static HashMap<Integer, byte[]> originalDataToMap(byte[] data) {
		HashMap<Integer, byte[]> mapData = new HashMap<Integer, byte[]>();
		int pos = 0;
		byte[] payload = null;
		try {
			while (true) {
				if (data.length - pos <= 0) {
					break;
				}
				byte[] key = new byte[1];
				byte[] length = new byte[2];
				System.arraycopy(data, pos, key, 0, 1);
				int realIndex = key[0] & 0xFF;
				pos += 1;

				// 读到 CRC 区域即结束
				if (realIndex == 9) {
					break;
				}

				System.arraycopy(data, pos, length, 0, 2);
				pos += 2;
				int payloadLength = BytesUtilsBE
						.getShort(length[0], length[1]);
				payload = new byte[payloadLength];
				System.arraycopy(data, pos, payload, 0, payloadLength);
				pos += payloadLength;

				mapData.put(realIndex, payload);
			}
		} catch (Exception e) {
			MyLogger.ddLog(TAG).e("originalDataToMap e :" + e);
			e.printStackTrace();
		}
		return mapData;
	}

	/**
	 * Same reader as originalDataToMap, but with no stop at tag 9, so a tag 9 record ends up in
	 * the map like any other.
	 */
	public static HashMap<Integer, byte[]> payLoadDataToMap(byte[] data) {
		HashMap<Integer, byte[]> mapData = new HashMap<Integer, byte[]>();
		int pos = 0;
		byte[] payload = null;
		try {
			while (true) {
				if (data.length - pos <= 0) {
					break;
				}
				byte[] key = new byte[1];
				byte[] length = new byte[2];
				System.arraycopy(data, pos, key, 0, 1);
				int realIndex = key[0] & 0xFF;
				pos += 1;
				System.arraycopy(data, pos, length, 0, 2);
				pos += 2;
				int payloadLength = BytesUtilsBE
						.getShort(length[0], length[1]);
				payload = new byte[payloadLength];
				System.arraycopy(data, pos, payload, 0, payloadLength);
				pos += payloadLength;

				mapData.put(realIndex, payload);
			}
		} catch (Exception e) {
			MyLogger.ddLog(TAG).e("originalDataToMap e :" + e);
			e.printStackTrace();
		}
		return mapData;
	}

	/**
	 * Reads IDSquare records: two-byte tag, two-byte length, value. It does not stop at any tag.
	 * On an exception it logs and returns what was read so far.
	 */
	public static HashMap<Integer, byte[]> originalDataToMapIDSquare(byte[] data) {
		HashMap<Integer, byte[]> mapData = new HashMap<Integer, byte[]>();
		int pos = 0;
		byte[] payload = null;
		try {
			while (true) {
				if (data.length - pos <= 0) {
					break;
				}
				byte[] key = new byte[2];
				byte[] length = new byte[2];
				System.arraycopy(data, pos, key, 0, 2);
				int realIndex = BytesUtilsBE.getShort(key[0], key[1]);
				pos += 2;

				System.arraycopy(data, pos, length, 0, 2);
				pos += 2;
				int payloadLength = BytesUtilsBE
						.getShort(length[0], length[1]);
				payload = new byte[payloadLength];
				System.arraycopy(data, pos, payload, 0, payloadLength);
				pos += payloadLength;

				mapData.put(realIndex, payload);
			}
		} catch (Exception e) {
			MyLogger.ddLog(TAG).e("ID2 originalDataToMap e :" + e);
			e.printStackTrace();
		}
		return mapData;
	}

	/**
	 * Returns null on null input. The key stream is AESUtil.encryptEbc with the token over the
	 * uuid text followed by the decimal time. It is repeated every 32 bytes and XORed with the
	 * data. If AES throws, the exception is logged and an empty array is returned.
	 */
	public static byte[] encryptBleData(byte[] orignalData,
			String bleKeyToken, String uuid, long autoIncrement) {
		if (orignalData == null) {
			Log.d(TAG, "originalData is null");
			return null;
		}
		byte[] secret = new byte[0];
		String constructKey = uuid + autoIncrement;
		try {
			byte[] keyStream = AESUtil.encryptEbc(bleKeyToken,
					constructKey.getBytes());
			// 异或
			if (orignalData.length < 32) {
				secret = new byte[32];
				byte[] dataArray = new byte[32];
				System.arraycopy(orignalData, 0, dataArray, 0,
						orignalData.length);
				for (int i = orignalData.length; i < 32; i++) {
					dataArray[i] = 0;
				}
				for (int i = 0; i < 32; i++) {
					keyStream[i] ^= dataArray[i];
				}
				return keyStream;
			} else {
				// Output keeps the input length. For example, 40 bytes give unitCount 2: the data
				// is padded to 64, XORed with the stream twice, and cut back to 40.
				if (orignalData.length % 32 != 0) {
					secret = new byte[orignalData.length];
					int unitCount = orignalData.length / 32 + 1;
					byte[] dataArray = new byte[unitCount * 32];
					System.arraycopy(orignalData, 0, dataArray, 0,
							orignalData.length);
					for (int i = orignalData.length; i < unitCount * 32; i++) {
						dataArray[i] = 0;
					}
					byte[] temp = new byte[unitCount * 32];
					for (int i = 0; i < unitCount * 32; i++) {
						temp[i] = (byte) (dataArray[i] ^ keyStream[i % 32]);
					}
					System.arraycopy(temp, 0, secret, 0, orignalData.length);

				} else {
					secret = new byte[orignalData.length];
					byte[] temp = new byte[orignalData.length];
					for (int i = 0; i < orignalData.length; i++) {
						temp[i] = (byte) (orignalData[i] ^ keyStream[i % 32]);
					}
					System.arraycopy(temp, 0, secret, 0, orignalData.length);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "encryptEbc error: " + e);
			e.printStackTrace();
		}
		return secret;
	}

	public static byte[] encryptBleDataNewProtocol(byte[] orignalData,
			String bleKeyToken, String uuid, long autoIncrement) {
		if (orignalData == null) {
			Log.d(TAG, "originalData is null");
			return null;
		}
		byte[] secret = new byte[0];
		// The key-stream input is the uuid from index 24 plus the time without its first two
		// digits. A 32-character uuid and 1700000000 give 8 + 8 = 16 characters.
		String aesiv = uuid.substring(24)
				+ String.valueOf(autoIncrement).substring(2);
		try {
			byte[] keyStream = AESUtil.encryptEbc(bleKeyToken.substring(16),
					aesiv.getBytes());
			MyLogger.ddLog(TAG).e(
					"encryptBleDataNewProtocol out: "
							+ DingTextUtils.convertToHexString(keyStream)
							+ keyStream.length);
			// 异或
			if (orignalData.length < 16) {
				secret = new byte[16];
				byte[] dataArray = new byte[16];
				System.arraycopy(orignalData, 0, dataArray, 0,
						orignalData.length);
				for (int i = orignalData.length; i < 16; i++) {
					dataArray[i] = 0;
				}
				for (int i = 0; i < 16; i++) {
					keyStream[i] ^= dataArray[i];
				}
				secret = keyStream;
			} else {
				if (orignalData.length % 16 != 0) {
					secret = new byte[orignalData.length];
					int unitCount = orignalData.length / 16 + 1;
					byte[] dataArray = new byte[unitCount * 16];
					System.arraycopy(orignalData, 0, dataArray, 0,
							orignalData.length);
					for (int i = orignalData.length; i < unitCount * 16; i++) {
						dataArray[i] = 0;
					}
					byte[] temp = new byte[unitCount * 16];
					for (int i = 0; i < unitCount * 16; i++) {
						temp[i] = (byte) (dataArray[i] ^ keyStream[i % 16]);
					}
					System.arraycopy(temp, 0, secret, 0, orignalData.length);

				} else {
					secret = new byte[orignalData.length];
					for (int i = 0; i < orignalData.length; i++) {
						secret[i] = (byte) (orignalData[i] ^ keyStream[i % 16]);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "encryptEbc error: " + e);
			e.printStackTrace();
		}
		MyLogger.ddLog(TAG).e(
				"encryptBleDataNewProtocol ret:"
						+ DingTextUtils.convertToHexString(secret));
		return secret;
	}

	/**
	 * The AES-CCM nonce is the six date fields of autoIncrement followed by a zero byte, so
	 * callers must pass seconds. The key is the token from index 16. If an exception is thrown it
	 * is logged and an empty array is returned.
	 */
	public static byte[] encryptBleDataIDSquare(String bletoken,
			byte[] orignalData, long autoIncrement) {
		if (orignalData == null) {
			MyLogger.ddLog(TAG).d("encryptBleDataIDSquare originalData is null");
			return null;
		}
		byte[] secret = new byte[0];
		try {
			byte[] challenge_random = new byte[7];
			byte year = (byte) DingUtils.getYear(autoIncrement);
			byte mon = (byte) DingUtils.getMonth(autoIncrement);
			byte day = (byte) DingUtils.getDay(autoIncrement);
			byte hour = (byte) DingUtils.getHour(autoIncrement);
			byte minute = (byte) DingUtils.getMinute(autoIncrement);
			byte second = (byte) DingUtils.getSecond(autoIncrement);
			challenge_random[0] = year;
			challenge_random[1] = mon;
			challenge_random[2] = day;
			challenge_random[3] = hour;
			challenge_random[4] = minute;
			challenge_random[5] = second;
			// The seventh nonce byte is fixed at zero.
			challenge_random[6] = 0;
			secret = AESUtil.encryptAESCCM(bletoken.substring(16).getBytes(),
					orignalData, challenge_random);
		} catch (Exception e) {
			MyLogger.ddLog(TAG).e("encryptBleDataIDSquare error: " + e);
			e.printStackTrace();
		}
		MyLogger.ddLog(TAG).e(
				"encryptBleDataIDSquare ret:"
						+ DingTextUtils.convertToHexString(secret));
		return secret;
	}

	public static byte[] constructAck(int sn, boolean success) {
		// Acknowledgment frame built entirely by StackL1. No L2 slice is involved.
		return StackL1.constructAck(sn, success);
	}

	/**
	 * 构建删除指纹命令
	 * 
	 * @param fingerId
	 * @param uuid
	 * @param bleKeyToken
	 * @return
	 */
	public static byte[] constructFingerPrintDeleteService(int fingerId,
			String uuid, String bleKeyToken) {
		// Fingerprint delete: two-byte id under tag 81, legacy CRC, key stream and add-service
		// slice.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[2];
		System.arraycopy(BytesUtilsBE.shortBytes(fingerId), 0, value, 0, 2);
		data.put(81, value);

		byte[] originalData = constructOriginalData2(data, bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleData(originalData, bleKeyToken,
				uuid.substring(10), encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddService(encryptData,
				encrypt_time);
		byte[] cmdByte = StackL1.constructRequest(slice);
		Log.d(TAG, "构建删除指纹命令成功");

		return cmdByte;
	}

	public static byte[] constructFingerPrintDeleteServiceNewProtocol(
			int fingerId, String uuid, String bleKeyToken, int blekey_id) {
		// NewProtocol form of the tag 81 delete, with blekey_id in the slice.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[2];
		System.arraycopy(BytesUtilsBE.shortBytes(fingerId), 0, value, 0, 2);
		data.put(81, value);

		byte[] originalData = constructOriginalData2NewProtocol(data,
				bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataNewProtocol(originalData,
				bleKeyToken, uuid, encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceNewProtocol(
				encryptData, encrypt_time, blekey_id);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("新加密构建删除指纹命令成功");

		return cmdByte;
	}

	public static byte[] constructFingerPrintDeleteServiceIDSquare(
			int fingerId, String ID, String bleKeyToken, int blekey_id) {
		// IDSquare form of the tag 81 delete.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[2];
		System.arraycopy(BytesUtilsBE.shortBytes(fingerId), 0, value, 0, 2);
		data.put(81, value);

		byte[] originalData = constructOriginalData2IDSquare(data);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceIDSquare(encrypt_time,
				ID, blekey_id, encryptData);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("ID2构建删除指纹命令成功");

		return cmdByte;
	}

	public static byte[] constructBleData(int ble_cmd,
			HashMap<Integer, byte[]> data) {
		// The map is passed to StackL2 together with the command number, with no encoding or
		// encryption in this class.
		byte[] slice = StackL2.constructL2Data(ble_cmd, data);
		return StackL1.constructRequest(slice);
	}

	/**
	 * 构建回复服务端下发蓝牙门锁状态命令
	 * 
	 * @return
	 */
	public static byte[] constructSetDeviceStatus(HashMap<Integer, byte[]> data) {
		// Map-only overload: StackL2 chooses the command and encoding itself.
		byte[] slice = StackL2.constructL2SetDeviceStatus(data);
		return StackL1.constructRequest(slice);
	}

	/**
	 * 构建回复服务端下发蓝牙门锁状态命令
	 * 
	 * @return
	 */
	public static byte[] constructSetDeviceVoiceStatus(String uuid,
			String bleKeyToken, HashMap<Integer, byte[]> data) {
		// Legacy encrypted CRC block under L2 command 145, with no status record.
		byte[] originalData = constructOriginalData2(data, bleKeyToken);
		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;
		byte[] encryptData = encryptBleData(originalData, bleKeyToken,
				uuid.substring(10), encrypt_time);
		byte[] slice = StackL2.constructL2EncryptData(145, encryptData,
				encrypt_time);
		return StackL1.constructRequest(slice);
	}

	public static byte[] constructGetDeviceVoiceStatus(
			HashMap<Integer, byte[]> data, int ble_cmd) {
		// Sent unencrypted: the L2 header for command 145 is prepended to a status-tagged block
		// without CRC.
		byte[] originalData = constructUnsignOriginalData(data, ble_cmd);
		byte[] header = StackL2.constructL2Header(145);
		byte[] slice = BytesUtilsBE.mergeArray(header, originalData);
		return StackL1.constructRequest(slice);
	}

	public static byte[] constructGetDeviceVoiceStatusIDSquare(String ID,
			HashMap<Integer, byte[]> data, int ble_cmd) {
		// IDSquare unencrypted form: the status-tagged block goes to StackL2 with the ID, with no
		// CCM step.
		byte[] originalData = constructOriginalDataIDSquare(data, ble_cmd);
		byte[] sliceIDSquare = StackL2.constructL2UnencryptDataIDSquare(145,
				ID, originalData);
		return StackL1.constructRequest(sliceIDSquare);
	}

	public static byte[] constructAddPeriodicityPwdCmd(LockPasswordInfo pwd,
			String uuid, String bleKeyToken, int blekey_id) {
		// Sends the 22-byte tag 85 password record together with a 30-byte repeat record under tag
		// 214. Both use the NewProtocol CRC, key stream and slice.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[22];
		System.arraycopy(BytesUtilsBE.shortBytes(pwd.getId()), 0, value, 0, 2);

		System.arraycopy(pwd.getPwdValue().getBytes(), 0, value, 2, 6);

		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getPermission().getStatus()), 0, value, 8, 1);

		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getIs_default()), 0,value, 9, 1);
		byte time1[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time1[0] = 0;
			time1[1] = 0;
			time1[2] = 0;
			time1[3] = 0;
			time1[4] = 0;
			time1[5] = 0;
		} else {
			long permission_begin = pwd.getPermission().getBegin();
			Log.d(TAG, "beginTime:" + permission_begin);
			time1[0] = (byte) DingUtils.getYear(permission_begin);
			time1[1] = (byte) DingUtils.getMonth(permission_begin);
			Log.d(TAG, "---month:" + DingUtils.getMonth(permission_begin));
			time1[2] = (byte) DingUtils.getDay(permission_begin);
			time1[3] = (byte) DingUtils.getHour(permission_begin);
			time1[4] = (byte) DingUtils.getMinute(permission_begin);
			time1[5] = (byte) DingUtils.getSecond(permission_begin);
		}
		System.arraycopy(time1, 0, value, 10, 6);

		byte time2[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time2[0] = 0;
			time2[1] = 0;
			time2[2] = 0;
			time2[3] = 0;
			time2[4] = 0;
			time2[5] = 0;
		} else {
			long permission_end = pwd.getPermission().getEnd();
			Log.d(TAG, "---endTime:" + DingUtils.getYear(permission_end)
					+ DingUtils.getMonth(permission_end));
			time2[0] = (byte) DingUtils.getYear(permission_end);
			time2[1] = (byte) DingUtils.getMonth(permission_end);
			time2[2] = (byte) DingUtils.getDay(permission_end);
			time2[3] = (byte) DingUtils.getHour(permission_end);
			time2[4] = (byte) DingUtils.getMinute(permission_end);
			time2[5] = (byte) DingUtils.getSecond(permission_end);
		}
		System.arraycopy(time2, 0, value, 16, 6);

		// 构造获取密码的Repeat的一串
		byte valRepeatInfo[] = new byte[30];
		// attr id = 0
		System.arraycopy(
				BytesUtilsBE.shortBytes1(pwd.getPeriodicityInfo().getType()),
				0, valRepeatInfo, 0, 1);

		String Begin = pwd.getPeriodicityInfo().getBegin();
		String End = pwd.getPeriodicityInfo().getEnd();

		byte[] begin_time = new byte[3];
		// Begin and End are read as "HHMM". For example, "0830" gives 8 and 30. A string shorter
		// than 4 characters, or with non-digits, throws.
		begin_time[0] = (byte) (Integer.parseInt(Begin.substring(0, 2)));
		begin_time[1] = (byte) (Integer.parseInt(Begin.substring(2, 4)));
		begin_time[2] = 0;

		byte[] end_time = new byte[3];
		end_time[0] = (byte) (Integer.parseInt(End.substring(0, 2)));
		end_time[1] = (byte) (Integer.parseInt(End.substring(2, 4)));
		end_time[2] = 0;

		System.arraycopy(begin_time, 0, valRepeatInfo, 1, 3);
		System.arraycopy(end_time, 0, valRepeatInfo, 4, 3);

		// Type 1 sends a zero day mask. Any other type builds the mask from the valid days.
		if (pwd.getPeriodicityInfo().getType() == 1) {// value array
			byte[] types = new byte[4];// 00 00 00 00

			System.arraycopy(types, 0, valRepeatInfo, 7, 4);
		} else {
			long Repeat_data = 0;
			long mask = 0;
			int daysLenth = pwd.getPeriodicityInfo().getValid_days().length;

			for (int index = 0; index < daysLenth; index++) {
				int value_index = pwd.getPeriodicityInfo()
						.getValid_days()[index];
				if (value_index == 0)// no days
					continue;
				// Day d sets bit d-1 and day 0 is skipped. For example, days {1, 3, 5} give 1 | 4
				// | 16 = 21. The shift is done in int, so day numbers 1 to 31 each set their own
				// bit.
				mask = (long) (1 << (value_index - 1));
				Repeat_data = Repeat_data | mask;
			}

			// Four bytes are copied from long2Bytes. Which four bytes of the long they are depends
			// on that helper.
			System.arraycopy(BytesUtilsBE.long2Bytes(Repeat_data), 0,
					valRepeatInfo, 7, 4);

		}

		// attr interval
		System.arraycopy(
				BytesUtilsBE.shortBytes1(pwd.getPeriodicityInfo()
						.getInterval()), 0, valRepeatInfo, 11, 1);

		// attr Createtime
		System.arraycopy(BytesUtilsBE.long2Bytes(pwd.getCreateTime()), 0,
				valRepeatInfo, 12, 4);

		MyLogger.ddLog("").e(
				"repeat info is:"
						+ BytesUtilsBE.bytes2HexString(valRepeatInfo));

		data.put(85, value);
		data.put(214, valRepeatInfo);
		byte[] originalData = constructOriginalData2NewProtocol(data,
				bleKeyToken);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataNewProtocol(originalData,
				bleKeyToken, uuid, encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceNewProtocol(
				encryptData, encrypt_time, blekey_id);
		byte[] cmdByte = StackL1.constructRequest(slice);
		Log.d(TAG, "构建下发密码命令成功");

		return cmdByte;
	}

	public static byte[] constructAddPeriodicityPwdCmdIDSquare(
			LockPasswordInfo pwd, String ID, String bleKeyToken, int blekey_id) {
		// IDSquare version of the periodic password: the same 22-byte and 30-byte values, stored
		// as two-byte-tag records and encrypted with AES-CCM.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] value = new byte[22];
		System.arraycopy(BytesUtilsBE.shortBytes(pwd.getId()), 0, value, 0, 2);
		System.arraycopy(pwd.getPwdValue().getBytes(), 0, value, 2, 6);
		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getPermission().getStatus()), 0, value, 8, 1);
		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getIs_default()), 0,value, 9, 1);
		byte time1[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time1[0] = 0;
			time1[1] = 0;
			time1[2] = 0;
			time1[3] = 0;
			time1[4] = 0;
			time1[5] = 0;
		} else {
			long permission_begin = pwd.getPermission().getBegin();
			MyLogger.ddLog(TAG).d("beginTime:" + permission_begin);
			time1[0] = (byte) DingUtils.getYear(permission_begin);
			time1[1] = (byte) DingUtils.getMonth(permission_begin);
			MyLogger.ddLog(TAG).d("---month:" + DingUtils.getMonth(permission_begin));
			time1[2] = (byte) DingUtils.getDay(permission_begin);
			time1[3] = (byte) DingUtils.getHour(permission_begin);
			time1[4] = (byte) DingUtils.getMinute(permission_begin);
			time1[5] = (byte) DingUtils.getSecond(permission_begin);
		}
		System.arraycopy(time1, 0, value, 10, 6);

		byte time2[] = new byte[6];
		if (pwd.getPermission().getStatus() == 1) {
			time2[0] = 0;
			time2[1] = 0;
			time2[2] = 0;
			time2[3] = 0;
			time2[4] = 0;
			time2[5] = 0;
		} else {
			long permission_end = pwd.getPermission().getEnd();
			MyLogger.ddLog(TAG).d("---endTime:" + DingUtils.getYear(permission_end) + DingUtils.getMonth(permission_end));
			time2[0] = (byte) DingUtils.getYear(permission_end);
			time2[1] = (byte) DingUtils.getMonth(permission_end);
			time2[2] = (byte) DingUtils.getDay(permission_end);
			time2[3] = (byte) DingUtils.getHour(permission_end);
			time2[4] = (byte) DingUtils.getMinute(permission_end);
			time2[5] = (byte) DingUtils.getSecond(permission_end);
		}
		System.arraycopy(time2, 0, value, 16, 6);

		// 构造获取密码的Repeat的一串
		byte valRepeatInfo[] = new byte[30];
		// attr id = 0
		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getPeriodicityInfo().getType()),0, valRepeatInfo, 0, 1);
		// Same "HHMM" parsing as the NewProtocol method, with the same exceptions for short or
		// non-numeric strings.
		String Begin = pwd.getPeriodicityInfo().getBegin();
		String End = pwd.getPeriodicityInfo().getEnd();

		byte[] begin_time = new byte[3];
		begin_time[0] = (byte) (Integer.parseInt(Begin.substring(0, 2)));
		begin_time[1] = (byte) (Integer.parseInt(Begin.substring(2, 4)));
		begin_time[2] = 0;

		byte[] end_time = new byte[3];
		end_time[0] = (byte) (Integer.parseInt(End.substring(0, 2)));
		end_time[1] = (byte) (Integer.parseInt(End.substring(2, 4)));
		end_time[2] = 0;

		System.arraycopy(begin_time, 0, valRepeatInfo, 1, 3);
		System.arraycopy(end_time, 0, valRepeatInfo, 4, 3);

		if (pwd.getPeriodicityInfo().getType() == 1) {// value array
			byte[] types = new byte[4];// 00 00 00 00
			System.arraycopy(types, 0, valRepeatInfo, 7, 4);
		} else {
			long Repeat_data = 0;
			long mask = 0;
			int daysLenth = pwd.getPeriodicityInfo().getValid_days().length;

			for (int index = 0; index < daysLenth; index++) {
				int value_index = pwd.getPeriodicityInfo().getValid_days()[index];
				if (value_index == 0)// no days
					continue;

				// Same bit rule: day d sets bit d-1, and day 0 is ignored.
				mask = (long) (1 << (value_index - 1));
				Repeat_data = Repeat_data | mask;
			}

			System.arraycopy(BytesUtilsBE.long2Bytes(Repeat_data), 0,valRepeatInfo, 7, 4);
		}

		// attr interval
		System.arraycopy(BytesUtilsBE.shortBytes1(pwd.getPeriodicityInfo().getInterval()), 0, valRepeatInfo, 11, 1);

		// attr Createtime
		System.arraycopy(BytesUtilsBE.long2Bytes(pwd.getCreateTime()), 0,valRepeatInfo, 12, 4);

		MyLogger.ddLog("").e("repeat info is:"+ BytesUtilsBE.bytes2HexString(valRepeatInfo));

		data.put(85, value);
		data.put(214, valRepeatInfo);
		byte[] originalData = constructOriginalData2IDSquare(data);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2BLEAddServiceIDSquare(encrypt_time,
				ID, blekey_id, encryptData);
		byte[] cmdByte = StackL1.constructRequest(slice);
		MyLogger.ddLog(TAG).d("ID2构建下发同期性密码命令成功");

		return cmdByte;
	}

	public static byte[] constructFirmwareUpdateNewProtocol(String uuid,
			String bleKeyToken, int ble_cmd, HashMap<Integer, byte[]> data,
			int blekey_id) {
		// Firmware command under L2 command 155, carrying the status record with ble_cmd and the
		// NewProtocol CRC and key stream.
		byte[] originalData = constructOriginalDataNewProtocol(data,
				bleKeyToken, ble_cmd);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataNewProtocol(originalData,
				bleKeyToken, uuid, encrypt_time);
		byte[] slice = StackL2.constructL2EncryptDataNewProtocol(155,
				encryptData, encrypt_time, blekey_id);
		return StackL1.constructRequest(slice);
	}

	public static byte[] constructFirmwareUpdateIDSquare(String ID,
			String bleKeyToken, int ble_cmd, HashMap<Integer, byte[]> data,
			int blekey_id) {
		// IDSquare firmware command under 155, encrypted with AES-CCM using the device time.
		byte[] originalData = constructOriginalDataIDSquare(data, ble_cmd);

		long encrypt_time = Calendar.getInstance().getTimeInMillis() / 1000;

		byte[] encryptData = encryptBleDataIDSquare(bleKeyToken, originalData,
				encrypt_time);
		byte[] slice = StackL2.constructL2EncryptDataIDSquare(155,
				encrypt_time, ID, blekey_id, encryptData);
		return StackL1.constructRequest(slice);
	}

	/**
	 * 构建返回升级成功时间命令
	 * 
	 * @return
	 */
	public static byte[] constructFirmwareUpdate(String uuid,
			String bleKeyToken, HashMap<Integer, byte[]> data, int ble_cmd) {
		// Unencrypted firmware reply: the L2 header for 155 is placed before a status-tagged block
		// without CRC.
		byte[] originalData = constructUnsignOriginalData(data, ble_cmd);
		byte[] header = StackL2.constructL2Header(155);
		byte[] slice = BytesUtilsBE.mergeArray(header, originalData);
		return StackL1.constructRequest(slice);
	}

	public static byte[] constructFirmwareUpdateIDSquare(String ID,
			HashMap<Integer, byte[]> data, int ble_cmd) {
		// Unencrypted IDSquare firmware reply: the block with its two-byte status record goes to
		// StackL2 with the ID.
		byte[] originalData = constructOriginalDataIDSquare(data, ble_cmd);
		byte[] sliceIDSquare = StackL2.constructL2UnencryptDataIDSquare(155,
				ID, originalData);
		return StackL1.constructRequest(sliceIDSquare);
	}

	/**
	 * 构建返回utc时间命令
	 * 
	 * @return
	 */
	public static byte[] constructGetUtcTimeNewProtocolSpecial(String uuid,
			String bleKeyToken, long servertime, long encryptTime, int blekey_id) {
		// Same as constructGetUtcTimeNewProtocol, but the encryption time comes from the caller's
		// encryptTime in milliseconds instead of the device clock. The caller can therefore fix
		// the time used in the key stream and the slice.
		HashMap<Integer, byte[]> data = new HashMap<Integer, byte[]>();
		byte[] time = new byte[6];
		long stime = servertime / 1000;
		time[0] = (byte) DingUtils.getYear(stime);
		time[1] = (byte) DingUtils.getMonth(stime);
		time[2] = (byte) DingUtils.getDay(stime);
		time[3] = (byte) DingUtils.getHour(stime);
		time[4] = (byte) DingUtils.getMinute(stime);
		time[5] = (byte) DingUtils.getSecond(stime);
		data.put(128, time);
		byte[] reply = null;
		if (bleKeyToken != null) {
			byte[] originalData = constructOriginalDataNewProtocol(data,
					bleKeyToken, 20);

			// Milliseconds to seconds, the unit that encryptBleDataNewProtocol and StackL2 receive
			// elsewhere.
			long encrypt_time = encryptTime / 1000;

			byte[] encryptData = encryptBleDataNewProtocol(originalData,
					bleKeyToken, uuid, encrypt_time);
			byte[] slice = StackL2.constructL2EncryptDataNewProtocol(145,
					encryptData, encrypt_time, blekey_id);
			reply = StackL1.constructRequest(slice);
		} else {
			byte[] originalData = constructUnsignOriginalData(data, 20);
			reply = StackL1.constructRequest(originalData);
		}
		return reply;
	}

	public static byte[] constructPassThroughIDSquare(byte[] IDSquareL2) {
		MyLogger.ddLog(TAG).d("constructPassThroughIDSquare ID2 L2: "+ BytesUtilsBE.bytes2HexString(IDSquareL2));
		// Only L1 framing is added to a slice the caller already built. Nothing is encoded or
		// encrypted here.
		byte[] sliceIDSquare = StackL1.constructRequest(IDSquareL2);
		MyLogger.ddLog(TAG).d("constructPassThroughIDSquare ID2 L1: "+ BytesUtilsBE.bytes2HexString(sliceIDSquare));
		return sliceIDSquare;
	}
	
	public static byte[] constructdata_redcard(int ble_cmd, HashMap<Integer, byte[]> data) {
		// Uses the _redcard variants of both the StackL2 and the StackL1 calls instead of the
		// usual constructRequest.
		byte[] slice = StackL2.constructL2RequestConfig_redcard(ble_cmd, data);
		return StackL1.constructRequest_redcard(slice);
	}
}
