/*
 * Stand-in for a BLE smart lock (a device that can't be had here): the lock side of its UART
 * framing, written from what the app's SDK sends and parses, with JDK classes only.
 * L1: 0xAB, flags (0x08 = ack), payload length, CRC-16/CCITT-FALSE of the payload and the sequence
 * id, each 2 bytes big-endian, then the payload. L2 payload: command id, version byte, then fields
 * of a 1-byte key, 2-byte length and the value. Encrypted bodies are XORed with the AES-ECB
 * output of a key over a counter text, and end in field 9: CRC of body + key, CRC of body.
 * ID² bodies have fields of a 2-byte key and are sealed with AES-CCM.
 */
package standin.lock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class LockFrames {

    static final int MAGIC = 0xAB;
    static final int FLAG_ACK = 0x08;
    static final int HEADER = 8;

    private LockFrames() {
    }

    static int crc16(byte[]... parts) {
        int crc = 0xFFFF;
        for (byte[] part : parts) {
            for (byte b : part) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    /** A text's ASCII bytes. */
    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] be16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    static byte[] be32(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    static int u16(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    static long u32(byte[] b) {
        long v = 0;
        for (byte x : b) {
            v = (v << 8) | (x & 0xFF);
        }
        return v;
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static byte[] field(int key, byte[] value) {
        return cat(new byte[]{(byte) key}, be16(value.length), value);
    }

    /** L1 request frame around an L2 payload. */
    static byte[] frame(int seq, byte[] payload) {
        return cat(new byte[]{(byte) MAGIC, 0}, be16(payload.length), be16(crc16(payload)), be16(seq), payload);
    }

    static byte[] ack(int seq) {
        return cat(new byte[]{(byte) MAGIC, FLAG_ACK, 0, 0, 0, 0}, be16(seq));
    }

    /** Fields of data from offset on; with stopAtSignature, parsing ends at field 9. */
    static Map<Integer, byte[]> fields(byte[] data, int offset, boolean stopAtSignature) {
        Map<Integer, byte[]> map = new LinkedHashMap<>();
        while (offset + 3 <= data.length) {
            int key = data[offset] & 0xFF;
            int len = u16(data, offset + 1);
            if (offset + 3 + len > data.length) {
                break;
            }
            map.put(key, Arrays.copyOfRange(data, offset + 3, offset + 3 + len));
            if (key == 9 && stopAtSignature) {
                map.put(-1, Arrays.copyOf(data, offset));
                break;
            }
            offset += 3 + len;
        }
        return map;
    }

    /** Fields of an ID² body from offset on: a 2-byte key, 2-byte length and the value each. */
    static Map<Integer, byte[]> fields2(byte[] data, int offset) {
        Map<Integer, byte[]> map = new LinkedHashMap<>();
        while (offset + 4 <= data.length && offset + 4 + u16(data, offset + 2) <= data.length) {
            map.put(u16(data, offset), Arrays.copyOfRange(data, offset + 4, offset + 4 + u16(data, offset + 2)));
            offset += 4 + u16(data, offset + 2);
        }
        return map;
    }

    /**
     * AES-CCM (RFC 3610: no associated data, a 4-byte tag, 8-byte counter) of an ID² body: the
     * plain text of cipher under key and the 7-byte nonce, or null when its tag doesn't check.
     */
    static byte[] ccmOpen(String key, byte[] nonce, byte[] cipher, byte[] tag) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = new byte[cipher.length];
            byte[] mac = aes.doFinal(cat(new byte[]{0x0F}, nonce, new byte[4], be32(cipher.length)));
            byte[] s0 = aes.doFinal(cat(new byte[]{0x07}, nonce, new byte[4], be32(0)));
            for (int i = 0; i < cipher.length; i += 16) {
                byte[] s = aes.doFinal(cat(new byte[]{0x07}, nonce, new byte[4], be32(i / 16 + 1)));
                byte[] block = new byte[16];
                for (int j = i; j < Math.min(cipher.length, i + 16); j++) {
                    plain[j] = (byte) (cipher[j] ^ s[j - i]);
                    block[j - i] = plain[j];
                }
                mac = aes.doFinal(xor(mac, block));
            }
            for (int i = 0; i < 4; i++) {
                if ((byte) (mac[i] ^ s0[i]) != tag[i]) {
                    return null;
                }
            }
            return plain;
        } catch (Exception e) {
            return null;
        }
    }

    /** An ID² field: a 2-byte key, 2-byte length and the value. */
    static byte[] field2(int key, byte[] value) {
        return cat(be16(key), be16(value.length), value);
    }

    /** AES-CCM sealing as ccmOpen opens it: the cipher text and then its 4-byte tag. */
    static byte[] ccmSeal(String key, byte[] nonce, byte[] plain) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] cipher = new byte[plain.length];
            byte[] mac = aes.doFinal(cat(new byte[]{0x0F}, nonce, new byte[4], be32(plain.length)));
            for (int i = 0; i < plain.length; i += 16) {
                byte[] s = aes.doFinal(cat(new byte[]{0x07}, nonce, new byte[4], be32(i / 16 + 1)));
                byte[] block = Arrays.copyOf(Arrays.copyOfRange(plain, i, Math.min(plain.length, i + 16)), 16);
                for (int j = i; j < Math.min(plain.length, i + 16); j++) {
                    cipher[j] = (byte) (plain[j] ^ s[j - i]);
                }
                mac = aes.doFinal(xor(mac, block));
            }
            return cat(cipher, Arrays.copyOf(xor(Arrays.copyOf(mac, 4), aes.doFinal(cat(new byte[]{0x07}, nonce, new byte[4], be32(0)))), 4));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-ECB of counter under key (the key stream); null when the key or counter doesn't fit AES. */
    static byte[] keyStream(String key, String counter) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return c.doFinal(counter.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] xor(byte[] data, byte[] stream) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ stream[i % stream.length]);
        }
        return out;
    }

    /** The signed body: fields, then field 9 with CRC(fields + key) and CRC(fields). */
    static byte[] signed(byte[] fields, String key) {
        return cat(fields, field(9, cat(be16(crc16(fields, key.getBytes(StandardCharsets.UTF_8))), be16(crc16(fields)))));
    }

    /** Decrypted, signature-checked fields of an encrypted body, or null when it doesn't check. */
    static Map<Integer, byte[]> open(byte[] cipher, String key, String counter) {
        byte[] stream = keyStream(key, counter);
        if (cipher == null || stream == null) {
            return null;
        }
        Map<Integer, byte[]> map = fields(xor(cipher, stream), 0, true);
        byte[] body = map.remove(-1);
        byte[] sig = map.get(9);
        if (body == null || sig.length != 4) {
            return null;
        }
        boolean ok = u16(sig, 0) == crc16(body, key.getBytes(StandardCharsets.UTF_8)) && u16(sig, 2) == crc16(body);
        return ok ? map : null;
    }
}
