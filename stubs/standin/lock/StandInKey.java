/*
 * Stand-in for a button BLE key (a device that can't be had here), written from what the app's
 * BLE SDK (com.norbetro.ydbleapi, adding a key) scans for, writes and parses: it advertises under
 * the name the SDK's scan looks for, offers its own GATT service, and answers unsigned requests
 * (L2 command 145, the request in field 10) with reports (command 134): 45 its sn, model, MAC and
 * versions, 44 a fresh challenge, and 46 whether the key_buf it was given carries that challenge.
 * A key_buf that does makes the key belong to the lock it names. The cloud stand-in issues the
 * key_buf (keyBuf); the radio side is Peripheral's.
 */
package standin.lock;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.lock.LockFrames.cat;
import static standin.lock.LockFrames.field;

public final class StandInKey extends Peripheral {

    public static final UUID SERVICE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    public static final UUID WRITE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
    public static final UUID NOTIFY = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    /** The name every button key advertises (the SDK's scan picks a key by it). */
    public static final String NAME = "Valtetro Smart Key";
    /** Requests: its information, a challenge, the key_buf. */
    static final int INFO = 45, CHALLENGE = 44, KEY_BUF = 46;

    public final String sn;
    public final String model = "BK-01";
    public final String appVersion = "1.0.0", hardwareVersion = "1.0.0", bleVersion = "4.2";
    /** The uuid of the lock the key belongs to: "" until a key_buf for it was taken. */
    public volatile String lockUuid = "";
    private byte[] challenge;
    private final SecureRandom random = new SecureRandom();

    private StandInKey(String mac, String sn) {
        super(mac, SERVICE, WRITE, NOTIFY);
        this.sn = sn;
    }

    /** Puts a new button key on the air (belonging to no lock); a device already there under that MAC is replaced. */
    public static StandInKey install(String mac, String sn) {
        return onAir(new StandInKey(mac, sn));
    }

    /**
     * The key_buf the cloud issues for a key that told challenge, to add it to the lock lockUuid:
     * an L1 frame of the key_buf request with the challenge and the lock's uuid.
     */
    public static byte[] keyBuf(byte[] challenge, String lockUuid) {
        return LockFrames.frame(0, cat(new byte[]{(byte) 145, 0}, field(10, new byte[]{KEY_BUF}),
                field(210, challenge), field(2, lockUuid.getBytes(StandardCharsets.US_ASCII))));
    }

    @Override
    public String name() {
        return NAME;
    }

    /** Flags and the complete name. */
    @Override
    public byte[] advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        return cat(new byte[]{2, 0x01, 0x06}, new byte[]{(byte) (name.length + 1), 0x09}, name);
    }

    @Override
    List<byte[]> answer(byte[] payload) {
        List<byte[]> out = new ArrayList<>();
        if (payload.length < 2 || (payload[0] & 0xFF) != 145) {
            return out;
        }
        Map<Integer, byte[]> in = LockFrames.fields(payload, 2, false);
        int request = in.containsKey(10) ? in.get(10)[0] & 0xFF : -1;
        byte[] report;
        if (request == INFO) {
            StringBuilder mac = new StringBuilder();
            for (String part : this.mac.split(":")) {
                mac.insert(0, part);
            }
            report = cat(field(35, ascii(sn)), field(32, ascii(model)), field(36, ascii(mac.toString())),
                    field(51, ascii(hardwareVersion)), field(52, ascii(appVersion)), field(40, ascii(bleVersion)));
        } else if (request == CHALLENGE) {
            challenge = new byte[8];
            random.nextBytes(challenge);
            report = field(210, challenge);
        } else if (request == KEY_BUF) {
            boolean answered = challenge != null && Arrays.equals(challenge, in.get(210)) && in.containsKey(2);
            if (answered) {
                lockUuid = new String(in.get(2), StandardCharsets.US_ASCII);
                challenge = null;
            }
            out.add(cat(new byte[]{(byte) 134, 0}, field(1, new byte[]{(byte) (answered ? 0 : 1)}), field(10, new byte[]{KEY_BUF})));
            return out;
        } else {
            return out;
        }
        out.add(cat(new byte[]{(byte) 134, 0}, field(1, new byte[]{0}), field(10, new byte[]{(byte) request}), report));
        return out;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
