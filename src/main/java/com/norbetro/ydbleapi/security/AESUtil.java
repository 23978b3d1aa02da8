package com.norbetro.ydbleapi.security;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES primitives of the lock protocol.
 * <ul>
 * <li>encryptEbc: AES/ECB/NoPadding; BleStack and StackL2 use its output as a key stream that is
 * XORed with the TLV data (old protocol: 32-byte token key, new protocol: 16-byte key).</li>
 * <li>encryptAESCCM / decryptAESCCM: AES-CCM (RFC 3610) of the ID² protocol, no associated data,
 * 4-byte tag appended to the cipher text, nonce of 7 to 13 bytes (the lock uses 7).</li>
 * <li>encrypt: AES/CBC/PKCS5Padding with the given IV, for the account passwords.</li>
 * </ul>
 */
public final class AESUtil {

    private static final String ALGORITHM_NAME = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String TRANSFORMATION_EBC = "AES/ECB/NoPadding";
    /** CCM tag length in bytes (32 bits). */
    private static final int CCM_TAG_LENGTH = 4;

    private AESUtil() {
    }

    /**
     * AES/CBC/PKCS5Padding of data with key (its bytes) and IV; an empty IV lets the cipher pick one.
     */
    public static byte[] encrypt(String IV, String key, byte[] data) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM_NAME);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        if (TextUtils.isEmpty(IV)) {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(IV.getBytes()));
        }
        return cipher.doFinal(data);
    }

    /**
     * AES/ECB/NoPadding of data (a multiple of 16 bytes) with the bytes of key.
     */
    public static byte[] encryptEbc(String key, byte[] data) throws Exception {
        return encryptEbc(key.getBytes(), data);
    }

    public static byte[] encryptEbc(byte[] key, byte[] data) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM_NAME);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_EBC);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(data);
    }

    /**
     * AES-CCM encryption of data: cipher text followed by the 4-byte tag.
     */
    public static byte[] encryptAESCCM(byte[] key, byte[] data, byte[] nonce) throws Exception {
        Cipher ecb = ecb(key);
        byte[] tag = ccmMac(ecb, nonce, data);
        byte[] out = new byte[data.length + CCM_TAG_LENGTH];
        ccmCtr(ecb, nonce, data, 0, data.length, out);
        byte[] s0 = ecb.doFinal(counterBlock(nonce, 0));
        for (int i = 0; i < CCM_TAG_LENGTH; i++) {
            out[data.length + i] = (byte) (tag[i] ^ s0[i]);
        }
        return out;
    }

    /**
     * AES-CCM decryption of cipher text followed by its 4-byte tag; throws when the tag does not
     * match.
     */
    public static byte[] decryptAESCCM(byte[] key, byte[] data, byte[] nonce) throws Exception {
        if (data.length < CCM_TAG_LENGTH) {
            throw new GeneralSecurityException("ccm data too short");
        }
        Cipher ecb = ecb(key);
        int len = data.length - CCM_TAG_LENGTH;
        byte[] plain = new byte[len];
        ccmCtr(ecb, nonce, data, 0, len, plain);
        byte[] tag = ccmMac(ecb, nonce, plain);
        byte[] s0 = ecb.doFinal(counterBlock(nonce, 0));
        byte[] expected = new byte[CCM_TAG_LENGTH];
        byte[] received = new byte[CCM_TAG_LENGTH];
        for (int i = 0; i < CCM_TAG_LENGTH; i++) {
            expected[i] = (byte) (tag[i] ^ s0[i]);
            received[i] = data[len + i];
        }
        if (!MessageDigest.isEqual(expected, received)) {
            throw new GeneralSecurityException("ccm tag mismatch");
        }
        return plain;
    }

    private static Cipher ecb(byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_EBC);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM_NAME));
        return cipher;
    }

    /** A_i = flags(L-1) | nonce | counter i (L = 15 - nonce length bytes, big-endian). */
    private static byte[] counterBlock(byte[] nonce, long counter) {
        int l = 15 - nonce.length;
        byte[] block = new byte[16];
        block[0] = (byte) (l - 1);
        System.arraycopy(nonce, 0, block, 1, nonce.length);
        for (int i = 15; i > nonce.length; i--) {
            block[i] = (byte) counter;
            counter >>>= 8;
        }
        return block;
    }

    /** CBC-MAC over B_0 and the message blocks (no associated data). */
    private static byte[] ccmMac(Cipher ecb, byte[] nonce, byte[] msg) throws Exception {
        if (nonce.length < 7 || nonce.length > 13) {
            throw new GeneralSecurityException("ccm nonce must be 7 to 13 bytes");
        }
        int l = 15 - nonce.length;
        byte[] b0 = new byte[16];
        b0[0] = (byte) ((((CCM_TAG_LENGTH - 2) / 2) << 3) | (l - 1));
        System.arraycopy(nonce, 0, b0, 1, nonce.length);
        long len = msg.length;
        for (int i = 15; i > nonce.length; i--) {
            b0[i] = (byte) len;
            len >>>= 8;
        }
        byte[] x = ecb.doFinal(b0);
        for (int off = 0; off < msg.length; off += 16) {
            byte[] block = new byte[16];
            System.arraycopy(x, 0, block, 0, 16);
            for (int i = 0; i < 16 && off + i < msg.length; i++) {
                block[i] ^= msg[off + i];
            }
            x = ecb.doFinal(block);
        }
        return x;
    }

    /** CTR part: out[i] = in[i] ^ E(A_(1 + i/16)). */
    private static void ccmCtr(Cipher ecb, byte[] nonce, byte[] in, int offset, int len, byte[] out) throws Exception {
        for (int off = 0; off < len; off += 16) {
            byte[] s = ecb.doFinal(counterBlock(nonce, off / 16 + 1));
            for (int i = 0; i < 16 && off + i < len; i++) {
                out[off + i] = (byte) (in[offset + off + i] ^ s[i]);
            }
        }
    }
}
