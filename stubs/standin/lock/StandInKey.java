/*
 * Stand-in for a button BLE key (a device that can't be had here), written from what the app's
 * BLE SDK (com.norbetro.ydbleapi, adding a key) scans for, writes and parses: it advertises under
 * the name the SDK's scan looks for, offers its own GATT service, and answers unsigned requests
 * (L2 command 145, the request in field 10) with reports (command 134): 45 its sn, model, MAC and
 * versions, 44 a fresh challenge, and 46 whether the key_buf it was given carries that challenge.
 * A key_buf that does makes the key belong to the lock it names. The cloud stand-in issues the
 * key_buf (keyBuf); the radio side is Peripheral's.
 * It takes a firmware update as a SUOTA device does: the start the cloud issues for its challenge (otaBuf,
 * request 54) puts it in update mode, then it takes the image over its SUOTA service (spota: memory device,
 * block length, the blocks, the end, whose check byte it verifies, and the reboot) and runs the version
 * the image's header names from then on.
 */
package standin.lock;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.lock.LockFrames.ascii;
import static standin.lock.LockFrames.cat;
import static standin.lock.LockFrames.field;

public final class StandInKey extends Peripheral {

    public static final UUID SERVICE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    public static final UUID WRITE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
    public static final UUID NOTIFY = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    /** The name every button key advertises (the SDK's scan picks a key by it). */
    public static final String NAME = "Valtetro Smart Key";
    /** Requests: its information, a challenge, the key_buf, the start of a firmware update. */
    static final int INFO = 45, CHALLENGE = 44, KEY_BUF = 46, START_OTA = 54;
    /** Its SUOTA service: memory device (control), GPIO map, memory info, block length, image data, status (notify). */
    public static final UUID SPOTA_SERVICE = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SPOTA_MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID SPOTA_PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    /** SUOTA status: image started, block (or the whole image) taken, check byte wrong. */
    static final int IMG_STARTED = 0x10, CMP_OK = 0x02, CRC_ERR = 0x04;

    public final String sn;
    public final String model = "BK-01";
    public final String hardwareVersion = "1.0.0", bleVersion = "4.2";
    /** Its app version: 1.0.0, or the version of the last image it took. */
    public volatile String appVersion = "1.0.0";
    /** The uuid of the lock the key belongs to: "" until a key_buf for it was taken. */
    public volatile String lockUuid = "";
    private byte[] challenge;
    /** In update mode (the start of an update taken), the block length set, the block and the image taken so far. */
    private boolean updating;
    private int blockLength;
    private byte[] block = new byte[0], image = new byte[0];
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

    /** The start of a firmware update the cloud issues for a key that told challenge: an L1 frame of request 54 with it. */
    public static byte[] otaBuf(byte[] challenge) {
        return LockFrames.frame(0, cat(new byte[]{(byte) 145, 0}, field(10, new byte[]{START_OTA}), field(210, challenge)));
    }

    /**
     * A firmware image of the key in its plainest form: a 64-byte image header (signature 70 51, no code, the
     * version at byte 12, 16 bytes zero-padded) and no code.
     */
    public static byte[] image(String version) {
        byte[] header = new byte[64];
        header[0] = 0x70;
        header[1] = 0x51;
        byte[] v = ascii(version);
        System.arraycopy(v, 0, header, 12, Math.min(16, v.length));
        return header;
    }

    /**
     * The phone wrote value to a characteristic of its SUOTA service (taken in update mode only): the status
     * notifications the key answers with.
     */
    public synchronized List<Integer> spota(UUID characteristic, byte[] value) {
        List<Integer> status = new ArrayList<>();
        long v = 0;
        for (int i = Math.min(4, value.length) - 1; i >= 0; i--) {
            v = (v << 8) | (value[i] & 0xFF); // little-endian
        }
        if (!updating) {
            return status;
        }
        if (SPOTA_PATCH_LEN.equals(characteristic)) {
            blockLength = (int) v;
        } else if (SPOTA_PATCH_DATA.equals(characteristic)) {
            block = cat(block, value);
            if (block.length >= blockLength) {
                image = cat(image, block);
                block = new byte[0];
                status.add(CMP_OK);
            }
        } else if (SPOTA_MEM_DEV.equals(characteristic) && (v >>> 24) == 0xFE) { // the end: the check byte makes the XOR 0
            byte check = 0;
            for (byte b : image) {
                check ^= b;
            }
            status.add(check == 0 && image.length > 28 ? CMP_OK : CRC_ERR);
        } else if (SPOTA_MEM_DEV.equals(characteristic) && (v >>> 24) == 0xFD) { // reboot: it runs the image's version
            appVersion = new String(image, 12, 16, StandardCharsets.US_ASCII).trim();
            updating = false;
        } else if (SPOTA_MEM_DEV.equals(characteristic)) { // the memory device to write the image to
            image = new byte[0];
            block = new byte[0];
            status.add(IMG_STARTED);
        }
        return status;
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
        } else if (request == START_OTA) {
            updating = challenge != null && Arrays.equals(challenge, in.get(210));
            challenge = null;
            out.add(cat(new byte[]{(byte) 134, 0}, field(1, new byte[]{(byte) (updating ? 0 : 1)}), field(10, new byte[]{START_OTA})));
            return out;
        } else {
            return out;
        }
        out.add(cat(new byte[]{(byte) 134, 0}, field(1, new byte[]{0}), field(10, new byte[]{(byte) request}), report));
        return out;
    }

}
