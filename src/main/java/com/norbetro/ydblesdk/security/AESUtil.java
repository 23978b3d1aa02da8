/*
 * Static AES helpers over javax.crypto: CBC with PKCS5 padding keyed by strings, ECB without
 * padding, and CCM with a short tag over byte keys and a nonce. Each call builds and initialises a
 * fresh Cipher, so calls share no state and need no order. Key bytes go straight into
 * SecretKeySpec, so init rejects keys that are not 16, 24 or 32 bytes.
 */
package com.norbetro.ydblesdk.security;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESUtil {

    private static final String TAG = "AESUtil";

    private static final String ALGORITHM_NAME = "AES";
    /**
     * Padding always adds 1 to 16 bytes: 20 bytes of plaintext become 32, and 16 become 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String TRANSFORMATION_CCM = "AES/CCM/NoPadding";

    /**
     * Without padding, doFinal throws unless the data length is a multiple of 16 bytes.
     */
    private static final String TRANSFORMATION_EBC = "AES/ECB/NoPadding";

    private AESUtil() {}

    /**
     * 使用AES/CBC/PKCS5Padding加密内容
     *
     * @param IV   初始化向量值，为空时用全零的初始化向量
     * @param key  加密密钥
     * @param data 待加密数据
     * @return 加密后的数据
     * @throws Exception
     */
    public static byte[] encrypt(String IV, String key, byte[] data) throws Exception {
        // 密钥
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM_NAME);
        // 算法
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // TextUtils.isEmpty treats null and "" alike; a non-empty IV string must encode to exactly
        // 16 bytes or init throws.
        IvParameterSpec iv = TextUtils.isEmpty(IV) ? null : new IvParameterSpec(IV.getBytes());
        if (TextUtils.isEmpty(IV)) {
            // An absent IV falls back to 16 zero bytes, so decrypt must take the same path to
            // recover the data.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        }
        // 加密数据
       return cipher.doFinal(data);
    }

    /**
     * 使用AES/CBC/PKCS5Padding解密内容
     *
     * @param IV   初始化向量值，为空时用全零的初始化向量
     * @param key  加密密钥
     * @param data 要解密的数据
     * @return 解密后的内容
     * @throws Exception
     */
    public static byte[] decrypt(String IV, String key, byte[] data) throws Exception {
        // 密钥
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM_NAME);
        // 算法
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV rules match encrypt, so both sides must pass the same IV string or both leave it
        // empty.
        IvParameterSpec iv = TextUtils.isEmpty(IV) ? null : new IvParameterSpec(IV.getBytes());
        if (TextUtils.isEmpty(IV)) {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        }
        // 解密数据
        return cipher.doFinal(data);
    }

    /**
     * 使用AES/ECB/NoPadding加密内容
     *
     * @param key  加密密钥
     * @param data 待加密数据
     * @return 加密后的数据
     * @throws Exception
     */
    public static byte[] encryptEbc(String key, byte[] data) throws Exception {
        // getBytes uses the platform default charset, so a key string must encode to a valid AES
        // key length.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM_NAME); // 转换为AES专用密钥
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_EBC); // 创建密码器
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec); // 初始化为加密模式的密码器
        return cipher.doFinal(data); // 加密
    }

    /**
     * Same as the string-key variant, but the caller supplies the raw key bytes.
     */
    public static byte[] encryptEbc(byte[] key, byte[] data) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM_NAME); // 转换为AES专用密钥
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_EBC); // 创建密码器
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec); // 初始化为加密模式的密码器
        return cipher.doFinal(data); // 加密
    }

    /**
     * Output length equals input length, since no padding is stripped.
     */
    public static byte[] decryptEbc(String key, byte[] data) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM_NAME); // 转换为AES专用密钥
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_EBC); // 创建密码器
        cipher.init(Cipher.DECRYPT_MODE, skeySpec); // 初始化为解密模式的密码器
        return cipher.doFinal(data); // 解密
    }

    public static byte[] encryptAESCCM(byte[] key, byte[] authKey, byte[] nonce) throws Exception {
            // GCMParameterSpec only carries the tag length in bits and the nonce here; 32 bits
            // gives a 4-byte tag.
            GCMParameterSpec spec = new GCMParameterSpec(32, nonce);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_CCM);
            SecretKeySpec skKeySpec = new SecretKeySpec(key, ALGORITHM_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, skKeySpec, spec);
            // authKey is the plaintext; the returned array is its ciphertext with the tag
            // appended, so it is 4 bytes longer.
            return cipher.doFinal(authKey);
    }


    public static byte[] decryptAESCCM(byte[] key, byte[] data, byte[] nonce) throws Exception {
        GCMParameterSpec spec = new GCMParameterSpec(32, nonce);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_CCM);
        SecretKeySpec skKeySpec = new SecretKeySpec(key, ALGORITHM_NAME);
        // Parameters must match encryptAESCCM; a tag that does not verify makes doFinal throw
        // instead of returning data.
        cipher.init(Cipher.DECRYPT_MODE, skKeySpec, spec);
        return cipher.doFinal(data);
    }
}
