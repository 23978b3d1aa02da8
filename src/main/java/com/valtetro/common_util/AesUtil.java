package com.valtetro.common_util;

import android.util.Base64;

import com.valtetro.ydservice.constants.DingConstants;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-CBC (PKCS5 padding, IV DING_CBC_IV) for the secrets the server sends encrypted. */
public class AesUtil {

    /** Decrypts Base64 text with key (its UTF-8 bytes) and returns the UTF-8 plain text. */
    public static String cbcDecrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(DingConstants.DING_CBC_IV.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
