/*
 * Derives a session key from a device's P-256 public key and an ID string, then uses it for
 * AES-CBC. encryptData makes a fresh phone key pair and runs ECDH against the device key. It feeds
 * the shared secret into an HKDF-SHA256 extract and expand, with a fixed salt and the UTF-8 ID as
 * info, and stores the result in sSessionKey. It then returns the CRC16 of the device key, as a
 * string, encrypted under that key. decryptData reuses the stored key, so it depends on an earlier
 * successful encryptData.
 */
package com.valtetro.ydblecore.utils;

import com.valtetro.ydblecore.protocol.CRC16;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TwoAuthUtils {

    /**
     * Written only by encryptData and read by decryptData. While it is still null, cbcDecrypt
     * throws and decryptData returns null. It is assigned before the CRC and encryption steps, so
     * it can be set even when encryptData goes on to return null.
     */
    private static byte[] sSessionKey;


    private static final String KA_ALG = "ECDH";
    /**
     * The single counter byte of the first and only HKDF expand block.
     */
    private static final byte[] CONSTANT_01 = {0x01};
    private static final String AES = "AES";
    private static final String EC_ALG = "EC";
    private static final String EC_P256_OPENSSL_NAME = "prime256v1";
    private static final String EC_P256_COMMON_NAME = "secp256r1";
    private static final String HmacSHA256 = "HmacSHA256";
    private static final String SALT = "VALTETRO_BLE_REG_SALT";


    /**
     * Its 16 UTF-8 bytes serve as the CBC IV, matching the AES block size. Encryption and
     * decryption must both use this same IV.
     */
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Tries the OpenSSL curve name first, then the standard name, because a provider may recognise
     * only one of them. Fails only if both are rejected.
     */
    public static KeyPair genKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(EC_ALG);
        try {
            kpg.initialize(new ECGenParameterSpec(EC_P256_OPENSSL_NAME));
            return kpg.generateKeyPair();
        } catch (InvalidAlgorithmParameterException e) {
            try {
                kpg.initialize(new ECGenParameterSpec(EC_P256_COMMON_NAME));
                return kpg.generateKeyPair();
            } catch (InvalidAlgorithmParameterException e2) {
                throw new NoSuchAlgorithmException("Unable to find the NIST P-256 curve", e2);
            }
        }
    }

    /**
     * BigInteger.toByteArray is minimal two's complement. Each coordinate can therefore be 33
     * bytes (leading sign byte) or shorter than 32, so the result is not always 64 bytes.
     */
    private static byte[] getPublicKeyData(PublicKey publicKey) {
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
        BigInteger xCoord = ecPublicKey.getW().getAffineX();
        BigInteger yCoord = ecPublicKey.getW().getAffineY();
        return ByteUtil.concat(xCoord.toByteArray(), yCoord.toByteArray());
    }

    /**
     * Single-phase ECDH between two parties, so doPhase is called once with lastPhase true. For
     * P-256 the secret is the 32-byte X coordinate of the shared point.
     */
    private static byte[] dhComputeShareSecret(PrivateKey ourPrivateKey, PublicKey theirPublicKey) throws NoSuchAlgorithmException, InvalidKeyException {
        KeyAgreement ka = KeyAgreement.getInstance(KA_ALG);
        try {
            ka.init(ourPrivateKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        ka.doPhase(theirPublicKey, true);
        return ka.generateSecret();
    }

    /**
     * Runs extract and then one expand block, so the result is always one 32-byte HMAC-SHA256
     * output. Used as an AES key in cbcEncrypt, that gives AES-256.
     */
    public static byte[] hkdfComputeSessionSecret(byte[] sharedSecret, byte[] salt, byte[] info) throws InvalidKeyException {
        Objects.requireNonNull(sharedSecret, "HKDF requires master key to be set.");
        Objects.requireNonNull(salt, "HKDF requires a salt.");
        Objects.requireNonNull(info, "No data provided to HKDF.");

        byte[] pseudoRandomKey = hkdfSha256Extract(sharedSecret, salt);
        return hkdfSha256Expand(pseudoRandomKey, info);
    }

    private static byte[] hkdfSha256Expand(byte[] pseudoRandomKey, byte[] info) throws InvalidKeyException {
        Mac mac;
        try {
            mac = Mac.getInstance(HmacSHA256);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
        // The Mac uses only the raw key bytes; the AES label on the SecretKeySpec plays no part in
        // HMAC.
        mac.init(new SecretKeySpec(pseudoRandomKey, AES));

        // Computes HMAC(PRK, info followed by 0x01). No second block is produced, so output length
        // is fixed at 32 bytes.
        mac.update(info);
        mac.update(CONSTANT_01);
        return mac.doFinal();
    }

    private static byte[] hkdfSha256Extract(byte[] sharedSecret, byte[] salt) throws InvalidKeyException {
        Mac mac;
        try {
            mac = Mac.getInstance(HmacSHA256);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
        // The salt acts as the HMAC key and the shared secret as the message, giving the
        // pseudo-random key.
        mac.init(new SecretKeySpec(salt, AES));
        return mac.doFinal(sharedSecret);
    }

    public static byte[] encryptData(byte[] dev_pub, String biid) {

        try {
            KeyPair keyPair = genKeyPair();
            PrivateKey phone_pri = keyPair.getPrivate();
            ECPublicKey dev_ecPubKey = getPublicKey(dev_pub);
            byte[] sharedSecret1 = dhComputeShareSecret(phone_pri, dev_ecPubKey);

            sSessionKey = hkdfComputeSessionSecret(sharedSecret1,
                    SALT.getBytes(StandardCharsets.UTF_8),
                    biid.getBytes(StandardCharsets.UTF_8));

            // The value from CRC16.getCrc is turned into text with String.valueOf, and that text's
            // UTF-8 bytes become the plaintext.
            String dev_crc16Str = String.valueOf(CRC16.getCrc(dev_pub));

            // Any failure in key generation, agreement, derivation or encryption is caught and
            // reported as null.
            return cbcEncrypt(dev_crc16Str.getBytes(StandardCharsets.UTF_8), sSessionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptData(byte[] data) {

        try {
            String str = cbcDecrypt(data, sSessionKey);

            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects raw X followed by Y with no format prefix: for a 64-byte input, bytes 0–31 are X and
     * 32–63 are Y. With an odd length the last byte is dropped. A 65-byte input that starts with a
     * prefix byte would be split at the wrong place.
     */
    public static ECPublicKey getPublicKey(byte[] pk) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException {
        // first half is the X coordinate, second half the Y coordinate
        byte[] x = new byte[pk.length / 2];
        byte[] y = new byte[pk.length / 2];

        for (int i = 0; i < (pk.length) / 2; ++i) {
            x[i] = pk[i];
            y[i] = pk[pk.length / 2 + i];
        }
        // Signum +1 reads each half as unsigned big-endian, so a half whose top bit is set still
        // yields a positive coordinate.
        ECPoint w = new ECPoint(new BigInteger(+1, x), new BigInteger(+1, y));
        AlgorithmParameters parameters = AlgorithmParameters.getInstance(EC_ALG);
        ECGenParameterSpec parameterSpec = new ECGenParameterSpec(EC_P256_OPENSSL_NAME);
        parameters.init(parameterSpec);
        ECParameterSpec ecParameterSpec =
                parameters.getParameterSpec(ECParameterSpec.class);
        ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(w, ecParameterSpec);

        KeyFactory keyFactory = KeyFactory.getInstance(EC_ALG);
        return (ECPublicKey) keyFactory.generatePublic(publicKeySpec);
    }

    /**
     * Reads the bytes as an unsigned big-endian scalar on the same P-256 parameters as
     * getPublicKey.
     */
    public static ECPrivateKey getPrivateKey(byte[] pk) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance(EC_ALG);
        ECGenParameterSpec parameterSpec = new ECGenParameterSpec(EC_P256_OPENSSL_NAME);
        parameters.init(parameterSpec);
        ECParameterSpec ecParameterSpec =
                parameters.getParameterSpec(ECParameterSpec.class);
        ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(new BigInteger(+1, pk), ecParameterSpec);

        KeyFactory keyFactory = KeyFactory.getInstance(EC_ALG);
        return (ECPrivateKey) keyFactory.generatePrivate(privateKeySpec);
    }

    public static byte[] cbcEncrypt(byte[] encrypted, byte[] secretKey) throws Exception {
        SecretKeySpec sKeySpec = new SecretKeySpec(secretKey, AES);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivData = HEX.getBytes(StandardCharsets.UTF_8);
        IvParameterSpec iv = new IvParameterSpec(ivData);
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);
        // The output size already includes PKCS5 padding. A 5-byte input fills one 16-byte block;
        // a 16-byte input needs 32 bytes because a full padding block is added.
        int ctlen = encrypted.length;
        byte[] cts = new byte[cipher.getOutputSize(ctlen)];
        int mlen = cipher.update(encrypted, 0, ctlen, cts, 0);
        // doFinal writes the padded last block just after the bytes that update already produced.
        cipher.doFinal(cts, mlen);
        return cts;
    }

    /**
     * Null input or key is turned into a checked Exception before any cipher work, so decryptData
     * returns null instead of crashing.
     */
    public static String cbcDecrypt(byte[] encrypted, byte[] secretKey) throws Exception {
        if (encrypted == null) {
            throw new Exception("encrypted can't null");
        }
        if (secretKey == null) {
            throw new Exception("secretKey can't null");
        }

        SecretKeySpec sKeySpec = new SecretKeySpec(secretKey, AES);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivData = HEX.getBytes(StandardCharsets.UTF_8);
        IvParameterSpec iv = new IvParameterSpec(ivData);
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);

        // Throws if the padding does not check out, for example when the wrong key or IV is used.
        // decryptData turns that into null.
        byte[] original = cipher.doFinal(encrypted);

        // Decodes with the platform default charset, not the explicit UTF-8 used on the encrypt
        // side.
        String originalString = new String(original);
        return originalString;

    }

    /**
     * Reads two hex characters per byte and ignores an odd trailing character. For example, "0AFF"
     * gives {0x0A, -1}, since 255 narrows to -1. A non-hex pair throws NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }
}
