/*
 * Round-trips lock data through the ydbleapi cipher helpers. BleStack builds TLV fields and
 * encrypts them with a token, a uuid and a time, and StackL2 decrypts them into a map keyed by TLV
 * type. One test covers the key-stream protocol. One covers the IDSquare mode, whose nonce comes
 * from the time's date fields and whose tag must verify. Another covers the cloud AES-CBC and MD5
 * helpers, and the last pins the OS id string. concat joins the separately built TLVs into one
 * payload for the encrypt calls.
 */
package com.norbetro.ydbleapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbetro.ydbleapi.security.MD5Util;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.StackL2;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.DingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

/** The encryption of the lock commands and of the secrets sent to the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockCipherTest {

    /**
     * The encrypt and decrypt calls share these values, so both sides work from the same token and
     * uuid.
     */
    private static final String TOKEN = "0123456789abcdefFEDCBA9876543210";
    private static final String UUID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    @Test
    public void newProtocolKeyStreamDecryptsBackToTheTlvs() {
        byte[] tlvs = concat(BleStack.constructData(3, new byte[]{0x11, 0x22, 0x33, 0x44}),
                BleStack.constructData(10, new byte[]{39}),
                BleStack.constructData(12, "open-the-door-please".getBytes()));
        long time = 1600000000L;
        byte[] secret = BleStack.encryptBleDataNewProtocol(tlvs, TOKEN, UUID, time);
        // Index 3 differs between the plain and encrypted bytes, so the output is not the input
        // passed through.
        assertNotEquals(tlvs[3], secret[3]);

        HashMap<Integer, byte[]> map = StackL2.decryptDataNewProtocol(secret, UUID, time, TOKEN);
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44}, map.get(3));
        assertArrayEquals(new byte[]{39}, map.get(10));
        assertArrayEquals("open-the-door-please".getBytes(), map.get(12));
        // another time stamp gives another key stream
        assertFalse(Arrays.equals(map.get(12), StackL2.decryptDataNewProtocol(secret, UUID, time + 1, TOKEN).get(12)));
    }

    @Test
    public void idSquareCcmDecryptsWithTheTimeNonceAndRejectsATamperedTag() {
        byte[] tlvs = concat(BleStack.constructDataIDSquare(0x0115, new byte[]{1}),
                BleStack.constructDataIDSquare(0x0120, "sn-0001".getBytes()));
        long time = 1600000000L;
        byte[] sealed = BleStack.encryptBleDataIDSquare(TOKEN, tlvs, time);
        // The sealed output is the ciphertext followed by a 4-byte tag. For N bytes of TLVs it
        // holds N + 4 bytes: the first N are split off as cipher and the last 4 as tag.
        assertEquals(tlvs.length + 4, sealed.length);
        // The seven-byte nonce is year, month, day, hour, minute and second of the same time, each
        // cast to a byte, then a zero. Decryption succeeds only when this matches what the encrypt
        // side used.
        byte[] nonce = {(byte) DingUtils.getYear(time), (byte) DingUtils.getMonth(time), (byte) DingUtils.getDay(time),
                (byte) DingUtils.getHour(time), (byte) DingUtils.getMinute(time), (byte) DingUtils.getSecond(time), 0};
        byte[] cipher = Arrays.copyOf(sealed, tlvs.length);
        byte[] tag = Arrays.copyOfRange(sealed, tlvs.length, sealed.length);

        HashMap<Integer, byte[]> map = StackL2.decryptDataIDSquare(TOKEN, cipher, tag, nonce);
        assertArrayEquals(new byte[]{1}, map.get(0x0115));
        assertArrayEquals("sn-0001".getBytes(), map.get(0x0120));

        // Flipping one bit of the tag makes verification fail. decryptDataIDSquare reports that
        // failure by returning null instead of a map.
        tag[0] ^= 1;
        assertNull(StackL2.decryptDataIDSquare(TOKEN, cipher, tag, nonce));
    }

    @Test
    public void passwordEncryptedForTheCloudIsReadByTheCloudLayerAndLoginMd5IsLowerHex() throws Exception {
        String secret = "abcdefghijklmnop";
        String sent = AesUtil.cbcEncrypt("135790", secret);
        // The ydbleapi AesUtil encrypts and the common_util AesUtil decrypts, so the two must
        // agree on key, mode and IV.
        assertEquals("135790", com.valtetro.common_util.AesUtil.cbcDecrypt(sent, secret));
        assertEquals(AesUtil.cbcEncrypt("135790", secret), sent); // fixed IV: same text, same cipher
        // The boolean selects the hex case of the same digest: false gives lowercase and true
        // gives uppercase. The value is the standard MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.toMd5("abc".getBytes(), false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.toMd5("abc".getBytes(), true));
    }

    @Test
    public void theOsIdSentAtLoginNamesAnAndroidReleaseOfTwoCharacters() {
        assertEquals("AND15", DingUtils.getOsId()); // Robolectric's SDK 35 is release "15"
    }

    /**
     * Sums the part lengths first so the output is allocated once, then copies each part at the
     * running offset pos.
     */
    private static byte[] concat(byte[]... parts) {
        int len = 0;
        for (byte[] p : parts) {
            len += p.length;
        }
        byte[] out = new byte[len];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }
}
