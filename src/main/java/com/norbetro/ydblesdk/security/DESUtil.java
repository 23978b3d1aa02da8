package com.norbetro.ydblesdk.security;

import android.util.Log;

import com.norbetro.ydblesdk.manager.YDBleManager;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil {
	private static final String DES = "DES/CBC/PKCS5Padding";

    private static final Charset SECURITY_CHARSET = Charset.forName("utf-8");

	// 加密字符串，返回十六进制表示的密文
	public static String encrypt(String strMing) {
        byte[] byteMing = strMing.getBytes(SECURITY_CHARSET);
		byte[] byteMi = DESUtil.encrypt(byteMing, getEncryptKey());
		return DESUtil.parseByte2HexStr(byteMi);
	}

	// 解密十六进制表示的密文
	public static String decrypt(String strMi) throws Exception {
		byte[] byteMi = DESUtil.parseHexStr2Byte(strMi);
		byte[] byteMing = DESUtil.decrypt(byteMi, getEncryptKey());
		return new String(byteMing, SECURITY_CHARSET);
	}

	/**
	 * 加密
	 *
	 * @param datasource
	 *            byte[]
	 * @param password
	 *            String
	 * @return byte[]，失败时返回null
	 */

	public static byte[] encrypt(byte[] datasource, String password) {
		byte[] bt = null;
		try {
			byte[] byteKey = password.getBytes();
			IvParameterSpec zeroIv = new IvParameterSpec(getEncryptIV());
			DESKeySpec desKey = new DESKeySpec(byteKey);
			// create a key factory，then the new secret key according
			// the specific encrypted key material
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
			// Cipher performs actual password operation
			Cipher cipher = Cipher.getInstance(DES);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, zeroIv);
			bt = cipher.doFinal(datasource);
		} catch (Throwable e) {
            Log.e("des_log", "------e: " + e.toString());
			e.printStackTrace();
		}
		return bt;
	}

	/**
	 * 解密
	 *
	 * @param src
	 *            byte[]
	 * @param password
	 *            String
	 * @return byte[]
	 * @throws Exception
	 */

	public static byte[] decrypt(byte[] src, String password) throws Exception {
		byte[] byteKey = password.getBytes();
		IvParameterSpec zeroIv = new IvParameterSpec(getEncryptIV());
		DESKeySpec desKey = new DESKeySpec(byteKey);
		// create a key factory，then the new secret key according
		// the specific encrypted key material
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
		// Cipher performs actual password operation
		Cipher cipher = Cipher.getInstance(DES);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, zeroIv);
		return cipher.doFinal(src);
	}

	/**
	 * 字节数组转大写十六进制字符串
	 *
	 * @param byteIn
	 *            byte[]
	 * @return String
	 */
	public static String parseByte2HexStr(byte byteIn[]) {
		String sHex = null;
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < byteIn.length; n++) {
			sHex = Integer.toHexString(0xFF & byteIn[n]);
			if (sHex.length() == 1) {
				sHex = '0' + sHex;
			}
			sb.append(sHex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组，空字符串返回null
	 *
	 * @param strIn
	 *            String
	 * @return byte[]
	 */
	public static byte[] parseHexStr2Byte(String strIn) {
		if (strIn.length() < 1)
			return null;
		byte[] result = new byte[strIn.length() / 2];
		for (int i = 0; i < strIn.length() / 2; i++) {
			int high = Integer.parseInt(strIn.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(strIn.substring(i * 2 + 1, i * 2 + 2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	private static String getEncryptKey() {
		return YDBleManager.getInstance().getLogSecretKey();
	}

	private static byte[] getEncryptIV(){
		return YDBleManager.getInstance().getLogSecretIV().getBytes();
	}
}
