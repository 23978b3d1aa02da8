package com.norbetro.ydblesdk.util;

import com.valtetro.ydblecore.utils.TwoAuthUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.KeyAgreement;

/**
 * Key agreement for BLE registration: a P-256 key pair, the public key as 64 bytes (X then Y,
 * 32 bytes each, big-endian), ECDH, and the HKDF-SHA256 session key. The curve and HKDF work is
 * shared with ydblecore's TwoAuthUtils.
 */
public class BleAuthUtils {

    private static final int COORD_LEN = 32;

    public static KeyPair genKeyPair() throws NoSuchAlgorithmException {
        return TwoAuthUtils.genKeyPair();
    }

    public static byte[] getPublicKeyData(PublicKey publicKey) {
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
        byte[] data = new byte[COORD_LEN * 2];
        putCoordinate(ecPublicKey.getW().getAffineX(), data, 0);
        putCoordinate(ecPublicKey.getW().getAffineY(), data, COORD_LEN);
        return data;
    }

    /** Rebuilds a public key from X||Y (first half X, second half Y). */
    public static PublicKey getPublicKey(byte[] data) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException {
        return TwoAuthUtils.getPublicKey(data);
    }

    public static byte[] dhComputeShareSecret(PrivateKey ourPrivateKey, PublicKey theirPublicKey) throws NoSuchAlgorithmException, InvalidKeyException {
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(ourPrivateKey);
        ka.doPhase(theirPublicKey, true);
        return ka.generateSecret();
    }

    /**
     * HKDF-SHA256 of the shared secret with salt, and info (the device uuid) as context; 32 bytes.
     */
    public static byte[] hkdfComputeSessionSecret(byte[] info, byte[] salt, byte[] sharedSecret) throws InvalidKeyException {
        return TwoAuthUtils.hkdfComputeSessionSecret(sharedSecret, salt, info);
    }

    private static void putCoordinate(BigInteger value, byte[] out, int offset) {
        byte[] raw = value.toByteArray();
        // toByteArray may add a sign byte or be shorter than 32 bytes.
        int copy = Math.min(raw.length, COORD_LEN);
        System.arraycopy(raw, raw.length - copy, out, offset + COORD_LEN - copy, copy);
    }
}
