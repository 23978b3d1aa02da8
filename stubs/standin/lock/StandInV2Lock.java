/*
 * Stand-in for a BLE smart lock of the later generation (a device that can't be had here), written
 * from what the later BLE SDK (com.norbetro.ydblesdk, YDBleOpenApi.bindLock and setWifiConfig) and
 * the add-device screen scan for, write and parse. Installed new it is in bind mode: it advertises
 * the bind name "Lockin" and the maker's record 4C 4B (its MAC, product id, bind mode), tells the
 * phone its did, sn, model and MAC (config request), takes the uuid the cloud issued at registration
 * (a frame the phone passes on unread) and answers it through the phone to the cloud (the transport
 * flag), takes the BLE key the cloud issued (id and 32-character token), and from then on takes
 * the phone's commands sealed with that key (AES-ECB of the uuid's second half under the token's
 * second half, XORed; field 9 the CRC of the fields with and without the key): the time, the bind's
 * end (register finish, after which it is bound and leaves bind mode), the battery, and the Wi-Fi
 * network (name and password) it then joins when it is one in its reach with that password. Its
 * answers use the two-byte field keys the SDK parses. The Wi-Fi settings come on its second GATT
 * service; it answers on its UART. Its radio side (framing, acks) is Peripheral's.
 */
package standin.lock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static standin.lock.LockFrames.ascii;
import static standin.lock.LockFrames.be16;
import static standin.lock.LockFrames.be32;
import static standin.lock.LockFrames.cat;
import static standin.lock.LockFrames.field2;
import static standin.lock.LockFrames.u16;

public final class StandInV2Lock extends Peripheral {

    /** The Wi-Fi setup service, its write and notify characteristics. */
    public static final UUID WIFI_SERVICE = UUID.fromString("00004000-0000-6b63-6f6c-2e6b636f6f6c");
    static final UUID WIFI_WRITE = UUID.fromString("00000005-0000-6b63-6f6c-2e6b636f6f6c");
    static final UUID WIFI_NOTIFY = UUID.fromString("00000004-0000-6b63-6f6c-2e6b636f6f6c");
    /** The name locks in bind mode advertise, the model and its product id (manufacturer data bytes 8-9). */
    public static final String NAME = "Lockin";
    public static final String MODEL = "XNLL902";
    public static final int PRODUCT_ID = 6;
    /** L2 commands: the phone's config request and sealed commands (2), the cloud's uuid (129) and BLE key (150); the lock's answers 1 and 2. */
    static final int CONFIG = 2, UUID_FRAME = 129, KEY_FRAME = 150, ANSWER = 1;
    /** Results: done, refused. */
    static final int DONE = 1000, REFUSED = 1001;
    private static final int BATTERY = 88;

    public final String sn;
    public final String did;
    /** The uuid the cloud issued, the BLE key's id and token: "" and 0 until taken. */
    public volatile String uuid = "";
    private int keyId;
    private String token = "";
    /** Bound: the bind ended (register finish). */
    private boolean bound;
    private long clockOffset;
    /** The Wi-Fi networks in its reach: name → password; the one it joined (null: none). */
    private final Map<String, String> reach = new TreeMap<>();
    private volatile String joined;

    private StandInV2Lock(String mac, String sn) {
        super(mac, StandInLock.UART_SERVICE, StandInLock.UART_WRITE, StandInLock.UART_NOTIFY);
        this.sn = sn;
        this.did = "D" + mac.replace(":", "").toUpperCase();
    }

    /** Puts a new lock on the air in bind mode, the Wi-Fi network ssid (with password) in its reach; a device there under that MAC is replaced. */
    public static StandInV2Lock installNew(String mac, String sn, String ssid, String password) {
        StandInV2Lock lock = new StandInV2Lock(mac, sn);
        lock.reach.put(ssid, password);
        return onAir(lock);
    }

    /** The lock with this MAC or uuid on the air, or null. */
    public static StandInV2Lock find(String macOrUuid) {
        for (Peripheral device : onAir()) {
            if (device instanceof StandInV2Lock && (device.mac.equalsIgnoreCase(macOrUuid) || ((StandInV2Lock) device).uuid.equals(macOrUuid))) {
                return (StandInV2Lock) device;
            }
        }
        return null;
    }

    public synchronized boolean isBound() {
        return bound;
    }

    /** The Wi-Fi network it joined, or null. */
    public String joined() {
        return joined;
    }

    @Override
    public String name() {
        return NAME;
    }

    /** Flags, the complete name and the maker's record: 4C 4B, the MAC, the product id, 1 in bind mode. */
    @Override
    public synchronized byte[] advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        byte[] maker = new byte[]{12, (byte) 0xFF, 0x4C, 0x4B, 0, 0, 0, 0, 0, 0, 0, (byte) PRODUCT_ID, (byte) (bound ? 0 : 1)};
        String[] b = mac.split(":");
        for (int i = 0; i < 6; i++) {
            maker[4 + i] = (byte) Integer.parseInt(b[i], 16);
        }
        return cat(new byte[]{2, 0x01, 0x06}, new byte[]{(byte) (name.length + 1), 0x09}, name, maker);
    }

    @Override
    public UUID[] secondService() {
        return new UUID[]{WIFI_SERVICE, WIFI_WRITE, WIFI_NOTIFY};
    }

    /** Its answer to the cloud's uuid goes through the phone to the cloud. */
    @Override
    boolean throughCloud(byte[] payload) {
        return (payload[0] & 0xFF) == ANSWER && LockFrames.fields2(payload, 2).containsKey(2);
    }

    @Override
    List<byte[]> answer(byte[] payload) {
        List<byte[]> out = new ArrayList<>();
        if (payload.length < 2) {
            return out;
        }
        int cmd = payload[0] & 0xFF;
        Map<Integer, byte[]> in = LockFrames.fields2(payload, 2);
        if (cmd == CONFIG && !in.containsKey(8) && in.containsKey(10) && u16(in.get(10), 0) == 1) {
            // the config request: did, sn, model, MAC
            out.add(cat(new byte[]{ANSWER, 0}, field2(17, ascii(did)), field2(35, ascii(sn)), field2(32, ascii(MODEL)),
                    field2(36, ascii(mac.replace(":", "")))));
        } else if (cmd == UUID_FRAME && in.containsKey(2) && in.containsKey(17)) {
            // the cloud's uuid for this lock (by its did), taken in bind mode only
            boolean taken = !bound && did.equals(new String(in.get(17), StandardCharsets.US_ASCII)) && in.get(2).length == 32;
            if (taken) {
                uuid = new String(in.get(2), StandardCharsets.US_ASCII);
            }
            out.add(cat(new byte[]{ANSWER, 0}, field2(131, be16(taken ? DONE : REFUSED)), field2(17, ascii(did)), field2(2, in.get(2))));
        } else if (cmd == KEY_FRAME && in.containsKey(93) && !uuid.isEmpty() && !bound) {
            // the cloud's BLE key: id and 32-character token
            byte[] key = in.get(93);
            keyId = u16(key, 0);
            token = new String(key, 2, key.length - 2, StandardCharsets.US_ASCII);
            out.add(sealed(field2(177, field2(131, be16(DONE)))));
        } else if (cmd == CONFIG && in.containsKey(8) && in.containsKey(5) && !token.isEmpty() && u16(in.get(5), 0) == keyId) {
            Map<Integer, byte[]> body = open(in.get(8));
            int bleCmd = body == null || !body.containsKey(10) ? -1 : u16(body.get(10), 0);
            byte[] more = new byte[0];
            if (bleCmd == 20 && body.containsKey(0x80)) {
                clockOffset = LockFrames.u32(body.get(0x80)) - System.currentTimeMillis() / 1000;
            } else if (bleCmd == 22) {
                bound = true;
                System.out.println("[stand-in lock] " + sn + " bound (uuid " + uuid + ")");
            } else if (bleCmd == 21) {
                more = field2(16, new byte[]{BATTERY});
            } else if (bleCmd == 202 && body.containsKey(768) && body.containsKey(769)) {
                wifi(new String(body.get(768), StandardCharsets.UTF_8), new String(body.get(769), StandardCharsets.UTF_8));
            } else {
                return out;
            }
            out.add(sealed(cat(field2(10, be16(bleCmd)), field2(131, be16(DONE)), more)));
        }
        return out;
    }

    /** Takes the Wi-Fi network the phone handed it and joins it when it is in reach with that password. */
    private void wifi(String ssid, String password) {
        boolean right = password.equals(reach.get(ssid));
        joined = right ? ssid : null;
        System.out.println("[stand-in lock] " + sn + " Wi-Fi " + ssid + (right ? ": joined" : ": can't join (not in reach or wrong password)"));
    }

    /** The phone's sealed fields, or null when they don't check with the BLE key. */
    private Map<Integer, byte[]> open(byte[] cipher) {
        byte[] plain = LockFrames.xor(cipher, stream(uuid, token));
        Map<Integer, byte[]> map = LockFrames.fields2(plain, 0);
        int end = 0;
        for (Map.Entry<Integer, byte[]> e : map.entrySet()) {
            if (e.getKey() == 9) {
                break;
            }
            end += 4 + e.getValue().length;
        }
        byte[] sig = map.get(9);
        byte[] body = java.util.Arrays.copyOf(plain, end);
        boolean ok = sig != null && sig.length == 4 && u16(sig, 0) == LockFrames.crc16(body, ascii(token.substring(16)))
                && u16(sig, 2) == LockFrames.crc16(body);
        return ok ? map : null;
    }

    /** An answer sealed with the BLE key: the time, the key's id, the fields encrypted. */
    private byte[] sealed(byte[] fields) {
        long now = System.currentTimeMillis() / 1000 + clockOffset;
        return cat(new byte[]{2, 0}, field2(3, be32(now)), field2(5, be16(keyId)), field2(8, LockFrames.xor(fields, stream(uuid, token))));
    }

    /** The key stream: AES-ECB of the uuid's second half under the token's second half. */
    private static byte[] stream(String uuid, String token) {
        return LockFrames.keyStream(token.substring(16), uuid.substring(16));
    }

    /**
     * The cloud's uuid for the lock with that did, an L1 frame (with the transport flag) for the
     * phone to pass on unread: the uuid (32 characters) and the did.
     */
    public static byte[] uuidFrame(String did, String uuid) {
        return LockFrames.frame(0x8000, cat(new byte[]{(byte) UUID_FRAME, 0}, field2(2, ascii(uuid)), field2(17, ascii(did))));
    }

    /** The cloud's BLE key for the lock: its id and 32-character token, as an L1 frame the phone passes on. */
    public static byte[] keyFrame(int id, String token) {
        return LockFrames.frame(0x8000, cat(new byte[]{(byte) KEY_FRAME, 0}, field2(93, cat(be16(id), ascii(token)))));
    }

    /**
     * The did and uuid a lock's answer to the cloud's uuid (its L1 frame, passed on by the phone)
     * says it took, or null when the frame doesn't check or the lock refused.
     */
    public static String[] uuidTaken(byte[] frame) {
        if (frame.length < LockFrames.HEADER || (frame[0] & 0xFF) != LockFrames.MAGIC || (u16(frame, 6) & 0x8000) == 0) {
            return null;
        }
        byte[] payload = java.util.Arrays.copyOfRange(frame, LockFrames.HEADER, frame.length);
        if (payload.length != u16(frame, 2) || u16(frame, 4) != LockFrames.crc16(payload) || (payload[0] & 0xFF) != ANSWER) {
            return null;
        }
        Map<Integer, byte[]> in = LockFrames.fields2(payload, 2);
        if (!in.containsKey(131) || u16(in.get(131), 0) != DONE || !in.containsKey(2) || !in.containsKey(17)) {
            return null;
        }
        return new String[]{new String(in.get(17), StandardCharsets.US_ASCII), new String(in.get(2), StandardCharsets.US_ASCII)};
    }

}
