/*
 * Tests the ydblesdk registration crypto. Two P-256 key pairs exchange 64-byte public keys,
 * compute the same ECDH secret and stretch it with HKDF, using the lock uuid and SALT, into a
 * 32-byte session key. That key then seals a TLV command through BleStack and opens it through
 * StackL2. The security factor TLV is checked by recomputing its two CRC16 values. Two smaller
 * tests cover DeviceInfoManager finding a lock after its file is reloaded, and AES-CBC used
 * without an IV.
 */
package com.norbetro.ydblesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norbetro.ydblesdk.bean.LockerInfo;
import com.norbetro.ydblesdk.manager.DeviceInfoManager;
import com.norbetro.ydblesdk.security.AESUtil;
import com.norbetro.ydblesdk.stack.BleStack;
import com.norbetro.ydblesdk.stack.BytesUtilsBE;
import com.norbetro.ydblesdk.stack.CRC16;
import com.norbetro.ydblesdk.stack.StackL2;
import com.norbetro.ydblesdk.util.BleAuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.HashMap;

/** Registration key agreement (ECDH P-256 + HKDF) and the session-key encryption of commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BleAuthTest {

    /**
     * Both sides must pass the same salt, or the derived session keys differ.
     */
    private static final byte[] SALT = "VALTETRO_BLE_REG_SALT".getBytes();
    private static final String UUID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    @Test
    public void phoneAndLockDeriveTheSameSessionKey() throws Exception {
        // several pairs, so coordinates with a high first byte or a leading zero byte occur
        for (int i = 0; i < 12; i++) {
            KeyPair phone = BleAuthUtils.genKeyPair();
            KeyPair lock = BleAuthUtils.genKeyPair();
            // getPublicKeyData gives the raw point as 64 bytes, 32 per coordinate, and
            // getPublicKey rebuilds a PublicKey from those bytes.
            byte[] phonePub = BleAuthUtils.getPublicKeyData(phone.getPublic());
            byte[] lockPub = BleAuthUtils.getPublicKeyData(lock.getPublic());
            assertEquals(64, phonePub.length);

            // Each side combines its own private key with the other side's rebuilt public key, so
            // both arrive at one shared secret.
            byte[] s1 = BleAuthUtils.dhComputeShareSecret(phone.getPrivate(), BleAuthUtils.getPublicKey(lockPub));
            byte[] s2 = BleAuthUtils.dhComputeShareSecret(lock.getPrivate(), BleAuthUtils.getPublicKey(phonePub));
            assertArrayEquals(s1, s2);

            // The uuid bytes, the salt and the shared secret go in, and a 32-byte key comes out.
            // The same inputs on both sides give the same key.
            byte[] k1 = BleAuthUtils.hkdfComputeSessionSecret(UUID.getBytes(), SALT, s1);
            byte[] k2 = BleAuthUtils.hkdfComputeSessionSecret(UUID.getBytes(), SALT, s2);
            assertEquals(32, k1.length);
            assertArrayEquals(k1, k2);
            // the uuid is part of the derivation
            assertFalse(Arrays.equals(k1, BleAuthUtils.hkdfComputeSessionSecret("other".getBytes(), SALT, s1)));
        }
    }

    @Test
    public void sessionKeyCommandsDecryptWithTheSecondHalfOfTheKey() throws Exception {
        KeyPair phone = BleAuthUtils.genKeyPair();
        KeyPair lock = BleAuthUtils.genKeyPair();
        // Here the lock's PublicKey object is used directly, without the round trip through 64
        // bytes.
        byte[] shared = BleAuthUtils.dhComputeShareSecret(phone.getPrivate(), lock.getPublic());
        byte[] session = BleAuthUtils.hkdfComputeSessionSecret(UUID.getBytes(), SALT, shared);

        HashMap<Integer, byte[]> tlv = new HashMap<>();
        // TLV 0x3E carries the CRC16 of the lock's 64-byte public key, converted to two bytes by
        // shortBytes.
        byte[] lockPubCrc = BytesUtilsBE.shortBytes(CRC16.getCrc(BleAuthUtils.getPublicKeyData(lock.getPublic())));
        tlv.put(0x3E, lockPubCrc);
        // constructOriginalData adds a TLV 10 holding 201 and a TLV 9 security factor. The test
        // treats the last 8 bytes of its output as the factor and everything before them as the
        // body.
        byte[] original = BleStack.constructOriginalData(tlv, session, 201);
        byte[] sealed = BleStack.encryptBleData(original, session, UUID, 1600000000L);
        // Encryption keeps the length, so it adds no padding and no tag.
        assertEquals(original.length, sealed.length);
        assertFalse(Arrays.equals(original, sealed));

        HashMap<Integer, byte[]> map = StackL2.decryptData(sealed, UUID, session);
        assertArrayEquals(lockPubCrc, map.get(0x3E));
        assertArrayEquals(BytesUtilsBE.shortBytes(201), map.get(10));
        // the security factor: CRC16 of the TLVs with the key's second half, then of the TLVs
        byte[] body = Arrays.copyOf(original, original.length - 8);
        // The factor is the CRC16 of the body followed by session bytes 16 to 31, then the CRC16
        // of the body alone, as two 2-byte values forming the 4-byte TLV 9.
        byte[] mixed = BytesUtilsBE.mergeArray(body, Arrays.copyOfRange(session, 16, 32));
        assertArrayEquals(BytesUtilsBE.mergeArray(BytesUtilsBE.shortBytes(CRC16.getCrc(mixed)),
                BytesUtilsBE.shortBytes(CRC16.getCrc(body))), map.get(9));

        // another session key does not read it
        byte[] other = BleAuthUtils.hkdfComputeSessionSecret("x".getBytes(), SALT, shared);
        // Decrypting with a key derived from another uuid does not give back the TLV 0x3E value.
        assertFalse(Arrays.equals(lockPubCrc, StackL2.decryptData(sealed, UUID, other).get(0x3E)));
    }

    @Test
    public void aLockReloadedFromTheFileIsFoundWithItsEqualBleKey() {
        DeviceInfoManager manager = DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication());
        LockerInfo lock = new Gson().fromJson("{\"uuid\":\"" + UUID + "\",\"bleKey\":{\"token\":\"t1\",\"secret\":\"s1\"}}", LockerInfo.class);
        manager.addLockerInfo(lock);
        manager.getLockerList(); // reloads the lock file: the cached lock and its key are now copies
        // The reloaded copy and the original are different instances, so findLockerInfo must match
        // by value, including the bleKey.
        assertTrue(manager.findLockerInfo(lock));
    }

    @Test
    public void cbcWithoutAnIvStillEncrypts() throws Exception {
        byte[] sealed = AESUtil.encrypt(null, "0123456789abcdef", "abc".getBytes()); // a null IV means none is given
        // "abc" pads to one 16-byte AES block.
        assertEquals(16, sealed.length);
        assertArrayEquals("abc".getBytes(), AESUtil.decrypt("", "0123456789abcdef", sealed)); // and reads back without one
    }
}
