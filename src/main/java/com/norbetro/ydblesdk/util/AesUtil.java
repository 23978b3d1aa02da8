package com.norbetro.ydblesdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers of the SDK. The server's encrypted secrets use the app's one AES-CBC scheme
 * (com.valtetro.common_util.AesUtil); encrypt runs any AES transformation with a given IV.
 */
public class AesUtil {

    /** Decrypts Base64 text sent by the server with key and returns the plain text. */
    public static String cbcDecrypt(String data, String key) throws Exception {
        return com.valtetro.common_util.AesUtil.cbcDecrypt(data, key);
    }

    /** Encrypts data with transformation (e.g. "AES/CFB128/NoPadding"), the UTF-8 key and iv. */
    public static byte[] encrypt(String transformation, byte[] data, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
