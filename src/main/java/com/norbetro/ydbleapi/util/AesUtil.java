package com.norbetro.ydbleapi.util;

import android.util.Base64;

import com.valtetro.ydservice.constants.DingConstants;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the IV DingConstants.DING_CBC_IV, for lock passwords and tokens
 * exchanged with the cloud: the key is the UTF-8 bytes of the secret (16, 24 or 32 characters),
 * cipher text travels as Base64. Decryption is the cloud layer's com.valtetro.common_util.AesUtil.
 */
public class AesUtil {

    public static String cbcEncrypt(String plainText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(DingConstants.DING_CBC_IV.getBytes(StandardCharsets.UTF_8)));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String cbcDecrypt(String cipherText, String key) throws Exception {
        return com.valtetro.common_util.AesUtil.cbcDecrypt(cipherText, key);
    }
}
