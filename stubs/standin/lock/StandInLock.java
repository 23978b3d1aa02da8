/*
 * Stand-in for a BLE smart lock (a device that can't be had here), written from what the app's
 * BLE SDK (com.norbetro.ydbleapi) writes and parses: it advertises, takes the frames the phone
 * writes on its UART characteristic, acks each one, and answers with the frames the SDK reads as
 * the lock's result, computed from the frame it got (sequence ids, CRCs, the session keys).
 * It speaks the SDK's classic protocol (lock model DSL-C05 below app 2.4, protocol type 0): open
 * with a BLE key (id, 32-character token, 16-character secret), and remote services signed and
 * encrypted with the lock's trans key. A lock installed at app 2.4 or later (the new protocol's
 * generation, which takes button keys) answers the same unsigned reads, takes the remote services
 * the cloud signed for it with its trans key (a phone's or a button key's BLE key) and those a
 * phone signs with its BLE key (deleting a button key), and answers them in the new protocol's
 * cipher; it takes the passwords (a periodic one's repeat info too) and the password list a phone signs with
 * its BLE key, not the new protocol's opening. A lock of protocol 2 (ID², PFPL803 and the other card-reader
 * models) takes its key as those do and, in the ID² header, tells its settings with its screen's wake-up mode,
 * keeps the wake-up mode set, adds an NFC card laid on its reader when asked, deletes one when told and lists its cards. It keeps its own BLE
 * keys, passwords, fingerprints and record of openings, and takes the passwords its gateway hands
 * it from the cloud. It enrols a fingerprint when the phone asks, a finger on its reader (telling
 * each press taken and the new id), keeps it when told, and tells the ids it keeps (cards are ID²
 * only: a lock of protocol 2 above). Of the ID² header it also takes the alarm settings a phone
 * signs with its BLE key (after how many wrong tries, the alarm times) and keeps them. A lock
 * installed new (installNew) is in pairing mode: it advertises the maker
 * data the SDK's bind scan looks for, tells its configuration and whether it has an owner
 * password (and, to join a gateway, its sn, Zigbee install code and address), takes the uuid
 * and trans key the phone writes (as the cloud issued them at registration) and is bound from
 * then on, then answers the bind's time sync and battery read.
 * One installed new with an owner password typed on its keypad tells the phone it has one and asks
 * for it on the keypad before it goes on (typeOnKeypad: right or wrong, it tells the phone).
 * A lock of the new protocol's generation shows the theme a phone signing with its BLE key sets,
 * and tells it the themes it holds and which one it shows.
 * It deletes a fingerprint when told, and keeps the setting tags a phone sets (command 145), reporting them when read (38).
 * One of the new protocol's generation takes a firmware upgrade the phone signs with its BLE key (the app
 * image, frame by frame, checked against the length and CRC its start told) and runs that version from then on.
 * Its radio side (framing, acks) is Peripheral's.
 */
package standin.lock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static standin.lock.LockFrames.be16;
import static standin.lock.LockFrames.be32;
import static standin.lock.LockFrames.cat;
import static standin.lock.LockFrames.field;
import static standin.lock.LockFrames.u16;

public final class StandInLock extends Peripheral {

    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /** Result codes of the lock's remote services (the SDK reads 1000 as done). */
    static final int DONE = 1000, NOT_FOUND = 1001, SIMILAR_PASSWORD = 1002;
    /** Unlock results: 0 opened, 2 time out of step, 4 unknown or wrong BLE key. */
    static final int OPENED = 0, BAD_TIME = 2, BAD_KEY = 4;
    /** What the lock tells of itself besides model and app version: battery (%), hardware and protocol versions. */
    private static final int BATTERY = 90;
    private static final String HARDWARE_VERSION = "1.0.0", PROTOCOL_VERSION = "1.0";
    /** How often the lock takes the finger on its reader to enrol a fingerprint. */
    private static final int FP_PRESSES = 12;

    /** A BLE key the lock accepts: its id, token and AES secret; the owner's (default) key or another. */
    public static final class BleKey {
        public final int id;
        public final String token;
        public final String secret;
        final boolean isDefault;

        BleKey(int id, String token, String secret, boolean isDefault) {
            this.id = id;
            this.token = token;
            this.secret = secret;
            this.isDefault = isDefault;
        }
    }

    /** A password kept by the lock (6 digits, permission status 1 = always, 2 = begin..end). */
    public static final class Password {
        public final int id;
        public final String value;
        final int status;
        final int isDefault;
        final byte[] begin;
        final byte[] end;
        /** A periodic password's repeat info (field 214: type, from, to, days, interval, created), or null. */
        byte[] repeat;

        Password(int id, String value, int status, int isDefault, byte[] begin, byte[] end) {
            this.id = id;
            this.value = value;
            this.status = status;
            this.isDefault = isDefault;
            this.begin = begin;
            this.end = end;
        }
    }

    /** One opening: seconds since 1970 and the BLE key id that opened. */
    public static final class Opening {
        public final long time;
        public final int keyId;

        Opening(long time, int keyId) {
            this.time = time;
            this.keyId = keyId;
        }
    }

    /** The lock's uuid and trans key: "" until a phone binds a lock installed new. */
    public volatile String uuid;
    public final String sn;
    public volatile String transKey;
    public final String model;
    /** Its app version: the one it was installed at, or the last firmware it took (firmware). */
    public volatile String appVersion;

    private final Map<Integer, BleKey> keys = new TreeMap<>();
    private final Map<Integer, Password> passwords = new TreeMap<>();
    private final List<Opening> openings = new ArrayList<>();
    /** The fingerprints the lock keeps (ids), and the one enrolled but not yet kept (0: none). */
    private final java.util.Set<Integer> fingerprints = new java.util.TreeSet<>();
    private int enrolled;
    /** Alarm settings: after how many wrong tries in a row (5 until set), and the alarm times (s; 0 off) it was given, by kind (1 local). */
    private int wrongTriesAlarm = 5;
    private final Map<Integer, Integer> alarmTimes = new TreeMap<>();
    /** Settings the lock reports: voice on (1), volume (0..3; an F3 model's 0 loud, 7, 14 quiet, 100 silent, 101 auto), back-locked from inside (1) or not (0). */
    private int voice = 1, volume = 2, backLocked = 0;
    /** The F3 family (its own volume page, and volume codes): DSL-C05, DSL-C07A and the protocol-2 models. */
    static final List<String> F3_MODELS = Arrays.asList("DSL-C05", "DSL-C07A", "DSL-C09", "TFPL801", "PFPL802", "PFPL803", "PFPL905");
    /** The setting tags a phone set (command 145 without a command of its own: local alarm 0xB9/0xBF, volume …), reported as set. */
    private final Map<Integer, byte[]> settings = new TreeMap<>();
    private int remoteCmd = 0x1000;
    /** The themes the lock holds (ids 1 to THEMES), and the one it shows (1 until a phone sets another). */
    private static final int THEMES = 3;
    private int theme = 1;
    /** Protocol 2 (ID²) locks: the wake-up mode of their screen (1 infrared, 2 touch) and the NFC cards they keep (id, card id). */
    public static final List<String> PROTOCOL2_MODELS = Arrays.asList("DSL-C09", "TFPL801", "PFPL802", "PFPL803", "PFPL905");
    private int wakeUpMode = 1;
    private final Map<Integer, String> cards = new TreeMap<>();
    /** In pairing mode with an owner password: asking for it on the keypad, and the wrong entries so far. */
    private boolean asksOwnerPassword;
    private int wrongEntries;
    private long clockOffset;

    private StandInLock(String uuid, String mac, String sn, String transKey, String appVersion) {
        this(uuid, mac, sn, transKey, appVersion, "DSL-C05");
    }

    private StandInLock(String uuid, String mac, String sn, String transKey, String appVersion, String model) {
        super(mac, UART_SERVICE, UART_WRITE, UART_NOTIFY);
        this.model = model;
        this.volume = F3_MODELS.contains(model) ? 7 : volume;
        this.uuid = uuid;
        this.sn = sn;
        this.transKey = transKey;
        this.appVersion = appVersion;
    }

    /**
     * Puts a lock on the air, bound to the lock uuid (32 characters) with its trans key (an AES
     * key of 16 or 32 characters), as the cloud knows them; a lock already there under that MAC
     * is replaced.
     */
    public static StandInLock install(String uuid, String mac, String sn, String transKey) {
        return install(uuid, mac, sn, transKey, "2.3.0.0");
    }

    /** As install, a lock of that app version (2.4.0.0 or later: the new protocol's generation). */
    public static StandInLock install(String uuid, String mac, String sn, String transKey, String appVersion) {
        return onAir(new StandInLock(uuid, mac, sn, transKey, appVersion));
    }

    /** As install, a lock of that model and app version (PFPL803 and the other ID² models: protocol 2). */
    public static StandInLock install(String uuid, String mac, String sn, String transKey, String appVersion, String model) {
        return onAir(new StandInLock(uuid, mac, sn, transKey, appVersion, model));
    }

    /**
     * Puts a new lock on the air, in pairing mode: no uuid, trans key, BLE keys or passwords yet; a
     * lock already there under that MAC is replaced.
     */
    public static StandInLock installNew(String mac, String sn) {
        return install("", mac, sn, "");
    }

    /** As installNew, with an owner password (id 999) set on the lock's keypad before binding. */
    public static StandInLock installNew(String mac, String sn, String ownerPassword) {
        StandInLock lock = installNew(mac, sn);
        synchronized (lock) {
            lock.passwords.put(999, new Password(999, ownerPassword, 1, 1, new byte[6], new byte[6]));
        }
        return lock;
    }

    /** Asking, on its keypad, for the owner password it told the binding phone it has. */
    public synchronized boolean asksOwnerPassword() {
        return asksOwnerPassword && isConnected();
    }

    /**
     * Someone at the lock types digits and # on its keypad. While the lock asks for its owner
     * password, it tells the phone whether they are that password (0) or not (1, with the wrong
     * entries so far); right, it asks no more.
     */
    public synchronized boolean typeOnKeypad(String digits) {
        if (!asksOwnerPassword) {
            return false;
        }
        Password owner = null;
        for (Password p : passwords.values()) {
            owner = p.isDefault == 1 ? p : owner;
        }
        boolean right = owner != null && owner.value.equals(digits);
        asksOwnerPassword = !right;
        wrongEntries = right ? 0 : wrongEntries + 1;
        post(cat(new byte[]{(byte) 134, 0}, field(1, new byte[]{(byte) (right ? 0 : 1)}),
                right ? new byte[0] : field(253, new byte[]{(byte) wrongEntries})));
        return right;
    }

    /** The lock with this MAC or uuid, or null. */
    public static StandInLock find(String macOrUuid) {
        for (StandInLock lock : all()) {
            if (lock.mac.equalsIgnoreCase(macOrUuid) || (!lock.uuid.isEmpty() && lock.uuid.equals(macOrUuid))) {
                return lock;
            }
        }
        return null;
    }

    public static Collection<StandInLock> all() {
        List<StandInLock> locks = new ArrayList<>();
        for (Peripheral device : onAir()) {
            if (device instanceof StandInLock) {
                locks.add((StandInLock) device);
            }
        }
        return locks;
    }

    /** Takes every lock (and every other stand-in device) off the air. */
    public static void removeAll() {
        offAir();
    }

    /** Registers a BLE key (as binding or the cloud's key issue leaves it in the lock). */
    public synchronized StandInLock addBleKey(int id, String token, String secret) {
        keys.put(id, new BleKey(id, token, secret, false));
        return this;
    }

    public synchronized List<BleKey> bleKeys() {
        return new ArrayList<>(keys.values());
    }

    public synchronized List<Password> passwords() {
        return new ArrayList<>(passwords.values());
    }

    /**
     * The lock's gateway hands it a password (over Zigbee), as the remote service adding one (id 0: the next free id;
     * an id it holds is replaced): true when the lock took it.
     */
    public synchronized boolean takePassword(int id, String value, int isDefault) {
        byte[] v = cat(be16(id), value.getBytes(StandardCharsets.US_ASCII), new byte[]{1, (byte) isDefault}, new byte[12]);
        return value.length() == 6 && u16(service(java.util.Collections.singletonMap(85, v)), 3) == DONE;
    }

    /** The lock's gateway has it delete a password, as the remote service does: true when it held one of that id. */
    public synchronized boolean removePassword(int id) {
        return u16(service(java.util.Collections.singletonMap(86, be16(id))), 3) == DONE;
    }

    public synchronized List<Opening> openings() {
        return new ArrayList<>(openings);
    }

    /** The advertised name: model and the last MAC byte. */
    @Override
    public String name() {
        return model + "-" + mac.substring(mac.length() - 2);
    }

    /** Bound to an account: it has the uuid the cloud gave it. */
    public boolean isBound() {
        return !uuid.isEmpty();
    }

    /**
     * The advertising data: flags, complete name, the UART service and, while the lock is not
     * bound (pairing mode), the maker data d9 d9 0a that the SDK's bind scan looks for.
     */
    @Override
    public synchronized byte[] advertisement() {
        byte[] name = name().getBytes(StandardCharsets.UTF_8);
        byte[] service = new byte[16];
        long lo = UART_SERVICE.getLeastSignificantBits(), hi = UART_SERVICE.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            service[i] = (byte) (lo >>> (8 * i));
            service[8 + i] = (byte) (hi >>> (8 * i));
        }
        byte[] ad = cat(new byte[]{2, 0x01, 0x06}, new byte[]{(byte) (name.length + 1), 0x09}, name,
                new byte[]{17, 0x07}, service);
        return isBound() ? ad : cat(ad, new byte[]{4, (byte) 0xFF, (byte) 0xD9, (byte) 0xD9, 0x0A});
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    /** The L2 payloads the lock answers an L2 request with. */
    @Override
    List<byte[]> answer(byte[] payload) {
        List<byte[]> out = new ArrayList<>();
        if (payload.length < 2) {
            return out;
        }
        int cmd = payload[0] & 0xFF;
        if ((payload[1] & 0xF0) != 0 && PROTOCOL2_MODELS.contains(model)) {
            // a lock of protocol 2: its settings, wake-up mode and NFC cards in the ID² header
            out.addAll(id2Request(cmd, LockFrames.fields2(payload, 2)));
            if (!out.isEmpty()) {
                return out;
            }
        }
        if ((payload[1] & 0xF0) != 0) {
            // of the ID² header only the alarm settings a phone signs with its BLE key are spoken here (result 0);
            // any other ID² frame gets "ID² decrypt error"
            out.add(cmd == 145 && alarmSetting(LockFrames.fields2(payload, 2)) ? cat(new byte[]{(byte) 145, 0}, field(1, new byte[]{0}))
                    : cat(new byte[]{(byte) 161, 0}, field(1, new byte[]{53})));
            return out;
        }
        Map<Integer, byte[]> in = LockFrames.fields(payload, 2, false);
        long time = in.containsKey(3) ? LockFrames.u32(in.get(3)) : now();
        List<byte[]> firmware = firmware(cmd, in, time);
        if (firmware != null) {
            return firmware;
        }
        if (cmd == 4) {
            out.add(cat(new byte[]{4, 0}, field(1, new byte[]{(byte) unlock(in, time)}), field(3, be32(now()))));
            return out;
        }
        if (cmd == 129 && in.containsKey(2) && in.containsKey(7)) {
            // binding: the uuid (32 characters) and trans key (16) the cloud issued; 0 taken, 1 refused
            out.add(cat(new byte[]{(byte) 129, 0}, field(1, new byte[]{(byte) (bind(in.get(2), in.get(7)) ? 0 : 1)})));
            return out;
        }
        if (cmd != 145 && cmd != 150 && cmd != 154) {
            return out;
        }
        if (cmd == 145 && !in.containsKey(8)) {
            // an unsigned request: 38 reads the lock's settings (voice, volume, back-locked state),
            // 128 whether it has an owner password, 1 its configuration
            int bleCmd = in.containsKey(10) ? in.get(10)[0] & 0xFF : -1;
            if (bleCmd == 38) {
                out.add(cat(new byte[]{(byte) 134, 0}, field(193, cat(field(0xC0, new byte[]{(byte) voice}),
                        field(0xC2, new byte[]{(byte) volume}), field(0xCF, new byte[]{(byte) backLocked}), settingFields()))));
            } else if (bleCmd == 128) {
                // a lock in pairing mode with an owner password then asks for it on its keypad
                asksOwnerPassword = !isBound() && hasSuper() == 1;
                out.add(cat(new byte[]{(byte) 134, 0}, field(67, new byte[]{(byte) hasSuper()})));
            } else if (bleCmd == 1) {
                out.add(cat(new byte[]{(byte) 129, 0}, configuration()));
            } else if (bleCmd == 25) {
                // 25 its sn, with what a gateway needs to let it join over Zigbee: install code, IEEE address
                out.add(cat(new byte[]{(byte) 144, 0}, field(35, sn.getBytes(StandardCharsets.US_ASCII)),
                        field(144, installCode()), field(156, zigbeeAddress())));
            }
            return out;
        }
        if (!isBound()) {
            // nothing is signed with a trans key before binding: "sign error"
            out.add(cat(new byte[]{(byte) 161, 0}, field(1, new byte[]{50})));
            return out;
        }
        if (cmd == 145 && in.containsKey(5) && appVersion.compareTo("2.4.0.0") >= 0) {
            List<byte[]> themes = themes(in, time);
            if (themes != null) {
                return themes;
            }
        }
        // the new protocol signs a service, a request (145) and the phone's answer to a service (154) with the phone's
        // BLE key (its id in field 5); the cloud signs with the trans key
        boolean newProtocol = appVersion.compareTo("2.4.0.0") >= 0 || PROTOCOL2_MODELS.contains(model);
        BleKey signer = newProtocol && in.containsKey(5) ? keys.get(u16(in.get(5), 0)) : null;
        Map<Integer, byte[]> body = signer != null
                ? openedBy(signer, in.get(8), time)
                : LockFrames.open(in.get(8), transKey, uuid.substring(10) + time);
        if (body == null) {
            // not signed with this lock's trans key: "sign error"
            out.add(cat(new byte[]{(byte) 161, 0}, field(1, new byte[]{50})));
            return out;
        }
        if (cmd == 150) {
            byte[] result = service(body);
            if (result != null && newProtocol) {
                out.add(newProtocolAnswer(result, signer));
            } else if (result != null) {
                out.add(encrypted(139, cat(result, field(130, be32(remoteCmd++)))));
            }
        } else if (cmd == 145 && signer != null) {
            out.addAll(newProtocolRequest(body, signer));
        } else if (cmd == 145) {
            int bleCmd = body.containsKey(10) ? body.get(10)[0] & 0xFF : -1;
            if (bleCmd == 0x03) {
                out.add(encrypted(134, field(68, passwordIds())));
                out.add(encrypted(134, field(71, passwordList())));
            } else if (bleCmd == 21) {
                out.add(encrypted(134, field(16, new byte[]{(byte) BATTERY})));
            } else if (bleCmd == 32) {
                // 32: the ids of the fingerprints it keeps
                out.add(encrypted(134, field(83, idList(fingerprints))));
            } else if (bleCmd == 0x16) {
                // the bind's end (register finish): the lock reports itself done, as device data
                out.add(encrypted(134, field(1, new byte[]{0})));
            } else {
                if (bleCmd == 20 && body.containsKey(128)) {
                    clockOffset = setTime(body.get(128)) - System.currentTimeMillis() / 1000;
                }
                if (bleCmd == -1) { // a setting: the lock keeps each tag it is given but the time (128) and signature (9)
                    body.forEach((tag, value) -> {
                        if (tag != 9 && tag != 128) {
                            settings.put(tag, value);
                        }
                    });
                }
                if (bleCmd == 31 && enrolled > 0) { // 31: keep the fingerprint just enrolled
                    fingerprints.add(enrolled);
                    enrolled = 0;
                }
                out.add(cat(new byte[]{(byte) 145, 0}, field(1, new byte[]{0}),
                        encryptedFields(field(1, new byte[]{0}))));
                if (bleCmd == 29) { // 29: enrol a fingerprint, with a finger on the reader
                    out.addAll(enrolment());
                }
            }
        }
        // 154: the phone's answer to a remote service; the ack above is all it gets
        return out;
    }

    /**
     * A remote service's answer in the new protocol: encrypted under the token of the BLE key that
     * signed it or, for one the cloud signed, of the owner's (default) key, the AES-ECB of the
     * uuid's last 8 characters and the time's last 8 digits under the token's second half; in clear
     * while the lock holds no owner's key.
     */
    private byte[] newProtocolAnswer(byte[] result, BleKey signer) {
        long t = now();
        BleKey owner = signer;
        for (BleKey key : keys.values()) {
            if (signer == null && key.isDefault) {
                owner = key; // the newest owner's key
            }
        }
        if (owner == null) {
            return cat(new byte[]{(byte) 139, 0}, field(3, be32(t)), result);
        }
        byte[] stream = LockFrames.keyStream(owner.token.substring(16), uuid.substring(24) + String.valueOf(t).substring(2));
        return cat(new byte[]{(byte) 139, 0}, field(3, be32(t)), field(8, LockFrames.xor(cat(result, field(130, be32(remoteCmd++))), stream)));
    }

    /** The image data one firmware frame carries at most, as the lock tells the phone when an upgrade starts. */
    private static final int OTA_PACKAGE = 16;
    /** A firmware upgrade going on: the version, CRC and length its start told, and the image taken so far (null: none). */
    private String otaVersion;
    private int otaCrc, otaLength;
    private byte[] otaImage;

    /**
     * The firmware upgrade, which a phone signs with its BLE key (a lock of the new protocol's generation):
     * 145 request 6 reads the versions; 155 runs the upgrade: 53 prepare, 24 start (OTA type, version, CRC,
     * length; an app image, type 1, is taken), then the image's frames (35, in clear, acked only, each at the
     * offset taken so far), and 36 the end: an image of that length and CRC is installed and the lock runs its
     * version from then on. Null for any other frame.
     */
    private List<byte[]> firmware(int cmd, Map<Integer, byte[]> in, long time) {
        List<byte[]> out = new ArrayList<>();
        int request = in.containsKey(10) ? in.get(10)[0] & 0xFF : -1;
        if (cmd == 155 && request == 35 && !in.containsKey(8)) {
            if (otaImage != null && in.containsKey(65) && in.containsKey(56) && LockFrames.u32(in.get(56)) == otaImage.length) {
                otaImage = cat(otaImage, in.get(65));
            }
            return out;
        }
        BleKey signer = appVersion.compareTo("2.4.0.0") >= 0 && (cmd == 145 || cmd == 155) && in.containsKey(5) && in.containsKey(8)
                ? keys.get(u16(in.get(5), 0)) : null;
        Map<Integer, byte[]> body = signer == null ? null
                : openedBy(signer, in.get(8), time);
        request = body != null && body.containsKey(10) ? body.get(10)[0] & 0xFF : -1;
        byte[] answer;
        if (cmd == 145 && request == 6) {
            answer = field(0x2F, cat(field(0x33, HARDWARE_VERSION.getBytes(StandardCharsets.US_ASCII)),
                    field(0x34, appVersion.getBytes(StandardCharsets.US_ASCII))));
        } else if (cmd == 155 && request == 53 && body.containsKey(58)) {
            answer = cat(field(223, be16(1310)), field(131, be16(DONE)), field(58, body.get(58)));
        } else if (cmd == 155 && request == 24 && body.containsKey(58)) {
            boolean app = body.get(58)[0] == 1 && body.containsKey(59) && body.containsKey(62) && body.containsKey(63)
                    && LockFrames.u32(body.get(63)) > 0;
            otaImage = app ? new byte[0] : null;
            otaVersion = app ? new String(body.get(59), StandardCharsets.US_ASCII) : null;
            otaCrc = app ? u16(body.get(62), 0) : 0;
            otaLength = app ? (int) LockFrames.u32(body.get(63)) : 0;
            int size = Math.min(OTA_PACKAGE, Math.max(otaLength, 1));
            answer = cat(field(223, be16(1301)), field(131, be16(app ? DONE : NOT_FOUND)), field(58, body.get(58)),
                    field(56, be32(0)), field(57, be16(size)), field(216, be16((otaLength + size - 1) / size)));
        } else if (cmd == 155 && request == 36) {
            boolean installed = otaImage != null && otaImage.length == otaLength && LockFrames.crc16(otaImage) == otaCrc;
            if (installed) {
                appVersion = otaVersion;
            }
            otaImage = null;
            answer = cat(field(223, be16(1303)), field(131, be16(installed ? DONE : NOT_FOUND)), field(58, new byte[]{1}));
        } else {
            return null;
        }
        out.add(cat(new byte[]{(byte) 134, 0}, sealedFor(signer, answer)));
        return out;
    }

    /**
     * A request a phone signs with its BLE key in the new protocol (145): 3 reads the password ids and list,
     * answered under that key as newProtocolAnswer; the others aren't spoken here ("sign error", as before).
     */
    private List<byte[]> newProtocolRequest(Map<Integer, byte[]> body, BleKey signer) {
        int bleCmd = body.containsKey(10) ? body.get(10)[0] & 0xFF : -1;
        List<byte[]> out = new ArrayList<>();
        if (bleCmd == 0x03) {
            out.add(cat(new byte[]{(byte) 134, 0}, sealedFor(signer, field(68, passwordIds()))));
            out.add(cat(new byte[]{(byte) 134, 0}, sealedFor(signer, field(71, passwordList()))));
        } else {
            out.add(cat(new byte[]{(byte) 161, 0}, field(1, new byte[]{50})));
        }
        return out;
    }

    /**
     * A request of a protocol-2 lock's ID² header, or none when it is not one of these: 145 unsigned 38 reads the
     * settings (field 193, with the wake-up mode 0x123); signed with a BLE key (AES-CCM, its time as nonce):
     * 145 94 sets the wake-up mode (291), 145 67 reads the NFC cards (286 the list, 287 their count), and
     * 150 with 279 adds a card: a card laid on the reader is taken under the next free id (281: result, id); 150 with
     * 280 (one byte) deletes the card of that id (282: result, id).
     */
    private List<byte[]> id2Request(int cmd, Map<Integer, byte[]> in) {
        List<byte[]> out = new ArrayList<>();
        if (cmd == 145 && !in.containsKey(8) && in.containsKey(10) && (in.get(10)[0] & 0xFF) == 38) {
            out.add(cat(new byte[]{(byte) 134, 0x70}, LockFrames.field2(193, cat(LockFrames.field2(0xC0, new byte[]{(byte) voice}),
                    LockFrames.field2(0xC2, new byte[]{(byte) volume}), LockFrames.field2(0xCF, new byte[]{(byte) backLocked}),
                    LockFrames.field2(0x123, new byte[]{(byte) wakeUpMode})))));
            return out;
        }
        BleKey key = in.containsKey(5) && in.containsKey(272) && in.containsKey(8) && in.containsKey(261)
                && sn.equals(new String(in.getOrDefault(35, new byte[0]), StandardCharsets.US_ASCII)) ? keys.get(u16(in.get(5), 0)) : null;
        byte[] plain = key == null ? null : LockFrames.ccmOpen(key.token.substring(16), in.get(272), in.get(8), in.get(261));
        Map<Integer, byte[]> body = plain == null ? new TreeMap<>() : LockFrames.fields2(plain, 0);
        int bleCmd = body.containsKey(10) ? body.get(10)[0] & 0xFF : -1;
        if (cmd == 145 && bleCmd == 94 && body.containsKey(291)) {
            wakeUpMode = body.get(291)[0] & 0xFF;
            out.add(cat(new byte[]{(byte) 145, 0x70}, LockFrames.field2(1, new byte[]{0}), id2Sealed(LockFrames.field2(1, new byte[]{0}), key)));
        } else if (cmd == 145 && bleCmd == 67) {
            byte[] list = new byte[0];
            for (Map.Entry<Integer, String> card : cards.entrySet()) {
                list = cat(list, LockFrames.field2(0x49, be16(card.getKey())), LockFrames.field2(0x11B, card.getValue().getBytes(StandardCharsets.US_ASCII)));
            }
            out.add(cat(new byte[]{(byte) 134, 0x70}, id2Sealed(cat(LockFrames.field2(286, LockFrames.field2(0x45, list)),
                    LockFrames.field2(287, new byte[]{(byte) cards.size()})), key)));
        } else if (cmd == 150 && body.containsKey(279)) {
            int id = 1;
            while (cards.containsKey(id)) {
                id++; // the next free id
            }
            addCards(id);
            out.add(cardDone(281, DONE, id, key));
        } else if (cmd == 150 && body.containsKey(280)) {
            int id = body.get(280)[0] & 0xFF;
            out.add(cardDone(282, cards.remove(id) != null ? DONE : 1401 /* no such card */, id, key));
        }
        return out;
    }

    /** A card add's (281) or delete's (282) answer: its result and the card's id, and the lock's command number (130). */
    private byte[] cardDone(int tag, int result, int id, BleKey key) {
        return cat(new byte[]{(byte) 139, 0x70}, id2Sealed(cat(LockFrames.field2(tag, cat(be16(result), be16(id))), LockFrames.field2(130, be32(remoteCmd++))), key));
    }

    /** An ID² answer's time (3), the lock's time as nonce (272) and the fields sealed with AES-CCM under key's token (8, 261). */
    private byte[] id2Sealed(byte[] fields, BleKey key) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(now() * 1000);
        byte[] nonce = {(byte) (c.get(java.util.Calendar.YEAR) - 2000), (byte) (c.get(java.util.Calendar.MONTH) + 1), (byte) c.get(java.util.Calendar.DAY_OF_MONTH),
                (byte) c.get(java.util.Calendar.HOUR_OF_DAY), (byte) c.get(java.util.Calendar.MINUTE), (byte) c.get(java.util.Calendar.SECOND), 0};
        byte[] sealed = LockFrames.ccmSeal(key.token.substring(16), nonce, fields);
        return cat(LockFrames.field2(3, be32(now())), LockFrames.field2(272, nonce),
                LockFrames.field2(8, Arrays.copyOf(sealed, sealed.length - 4)), LockFrames.field2(261, Arrays.copyOfRange(sealed, sealed.length - 4, sealed.length)));
    }

    /** The wake-up mode of its screen (1 infrared, 2 touch), as set. */
    public synchronized int wakeUpMode() {
        return wakeUpMode;
    }

    /** The NFC cards it keeps: id and the card's own id. */
    public synchronized Map<Integer, String> cards() {
        return new TreeMap<>(cards);
    }

    /** NFC cards added on the lock before (as a phone's add leaves them), each with its own id (16 characters). */
    public synchronized StandInLock addCards(int... ids) {
        for (int id : ids) {
            cards.put(id, String.format("%08X%08X", sn.hashCode(), id));
        }
        return this;
    }

    /** 1 when the lock holds an owner (default) password, 2 when it has none yet. */
    private int hasSuper() {
        for (Password p : passwords.values()) {
            if (p.isDefault == 1) {
                return 1;
            }
        }
        return 2;
    }

    /** The configuration fields: sn, model, MAC as the lock tells it (bytes reversed, no colons), versions, owner password. */
    private byte[] configuration() {
        StringBuilder mac = new StringBuilder();
        for (String part : this.mac.split(":")) {
            mac.insert(0, part);
        }
        return cat(field(35, sn.getBytes(StandardCharsets.US_ASCII)), field(32, model.getBytes(StandardCharsets.US_ASCII)),
                field(36, mac.toString().getBytes(StandardCharsets.US_ASCII)), field(51, HARDWARE_VERSION.getBytes(StandardCharsets.US_ASCII)),
                field(52, appVersion.getBytes(StandardCharsets.US_ASCII)), field(46, PROTOCOL_VERSION.getBytes(StandardCharsets.US_ASCII)),
                field(67, new byte[]{(byte) hasSuper()}));
    }

    /** The Zigbee install code printed on the lock: 16 bytes, from its sn. */
    private byte[] installCode() {
        UUID code = UUID.nameUUIDFromBytes(sn.getBytes(StandardCharsets.US_ASCII));
        return cat(be32(code.getMostSignificantBits() >>> 32), be32(code.getMostSignificantBits()),
                be32(code.getLeastSignificantBits() >>> 32), be32(code.getLeastSignificantBits()));
    }

    /** The Zigbee radio's IEEE (EUI-64) address: the MAC's first three bytes, ff fe, its last three. */
    private byte[] zigbeeAddress() {
        String[] b = mac.split(":");
        byte[] eui = new byte[8];
        for (int i = 0; i < 8; i++) {
            eui[i] = i == 3 ? (byte) 0xFF : i == 4 ? (byte) 0xFE : (byte) Integer.parseInt(b[i < 3 ? i : i - 2], 16);
        }
        return eui;
    }

    /** Takes the uuid and trans key of a binding, unless the lock is bound already. */
    private boolean bind(byte[] newUuid, byte[] newTransKey) {
        if (isBound() || newUuid.length != 32 || newTransKey.length != 16) {
            return false;
        }
        transKey = new String(newTransKey, StandardCharsets.US_ASCII);
        uuid = new String(newUuid, StandardCharsets.US_ASCII);
        return true;
    }

    private int unlock(Map<Integer, byte[]> in, long time) {
        BleKey key = in.containsKey(5) ? keys.get(u16(in.get(5), 0)) : null;
        byte[] sent = in.get(4);
        if (key == null || sent == null || sent.length != 32) {
            return BAD_KEY;
        }
        byte[] stream = LockFrames.keyStream(key.secret, uuid.substring(10) + time);
        if (stream == null || !Arrays.equals(LockFrames.xor(sent, stream), key.token.getBytes(StandardCharsets.UTF_8))) {
            return BAD_KEY;
        }
        if (Math.abs(now() - time) > 600) {
            return BAD_TIME;
        }
        openings.add(new Opening(now(), key.id));
        return OPENED;
    }

    /** A remote service (field 93 BLE key, 95 delete a button key's BLE key, 85 add password, 86 delete password). */
    private byte[] service(Map<Integer, byte[]> body) {
        if (body.containsKey(93)) {
            byte[] v = body.get(93);
            int id = u16(v, 0);
            keys.put(id, new BleKey(id, new String(v, 2, 32, StandardCharsets.UTF_8), new String(v, 34, 16, StandardCharsets.UTF_8),
                    v.length > 51 && v[51] == 1));
            return field(94, cat(be16(DONE), be16(id)));
        }
        if (body.containsKey(95)) {
            int id = u16(body.get(95), 0);
            return field(96, cat(be16(keys.remove(id) != null ? DONE : NOT_FOUND), be16(id)));
        }
        if (body.containsKey(85)) {
            byte[] v = body.get(85);
            int id = u16(v, 0);
            String value = new String(v, 2, 6, StandardCharsets.US_ASCII);
            for (Password p : passwords.values()) {
                if (p.id != id && p.value.equals(value)) {
                    return field(87, cat(be16(SIMILAR_PASSWORD), be16(id)));
                }
            }
            if (id == 0) {
                while (passwords.containsKey(++id)) {
                    // next free id
                }
            }
            passwords.put(id, new Password(id, value, v[8] & 0xFF, v[9] & 0xFF,
                    Arrays.copyOfRange(v, 10, 16), Arrays.copyOfRange(v, 16, 22)));
            passwords.get(id).repeat = body.get(214);
            return field(87, cat(be16(DONE), be16(id)));
        }
        if (body.containsKey(86)) {
            int id = u16(body.get(86), 0);
            return field(88, cat(be16(passwords.remove(id) != null ? DONE : NOT_FOUND), be16(id)));
        }
        if (body.containsKey(81)) { // 81 delete a fingerprint
            int id = u16(body.get(81), 0);
            return field(82, cat(be16(fingerprints.remove(id) ? DONE : NOT_FOUND), be16(id)));
        }
        return null;
    }

    /**
     * Enrolling the finger on the reader, one frame a press: each press taken (step 1001, the
     * presses asked for and those taken so far), then the enrolment done (step 1003) under the
     * lowest id it keeps no fingerprint under.
     */
    private List<byte[]> enrolment() {
        List<byte[]> steps = new ArrayList<>();
        for (int press = 1; press <= FP_PRESSES; press++) {
            steps.add(encrypted(134, field(84, cat(field(142, be16(1001)), field(143, cat(be16(FP_PRESSES), be16(press))),
                    field(131, be16(DONE))))));
        }
        for (enrolled = 1; fingerprints.contains(enrolled); enrolled++) {
            // the next free id
        }
        steps.add(encrypted(134, field(84, cat(field(142, be16(1003)), field(131, be16(DONE)), field(73, be16(enrolled))))));
        return steps;
    }

    /**
     * An alarm setting in an ID² frame (its time as nonce, sn, BLE key id, the body sealed with
     * AES-CCM under the key's token's second half): 64 the wrong tries in a row before it raises
     * the alarm (field 278), 92 and 93 the times of its local and other alarm (289, 290). True
     * when it took one.
     */
    private boolean alarmSetting(Map<Integer, byte[]> in) {
        BleKey key = in.containsKey(5) && in.containsKey(272) && in.containsKey(8) && in.containsKey(261)
                && sn.equals(new String(in.getOrDefault(35, new byte[0]), StandardCharsets.US_ASCII)) ? keys.get(u16(in.get(5), 0)) : null;
        byte[] plain = key == null ? null : LockFrames.ccmOpen(key.token.substring(16), in.get(272), in.get(8), in.get(261));
        Map<Integer, byte[]> body = plain == null ? new TreeMap<>() : LockFrames.fields2(plain, 0);
        int bleCmd = body.containsKey(10) ? body.get(10)[0] & 0xFF : -1;
        if (bleCmd == 64 && body.containsKey(278)) {
            wrongTriesAlarm = body.get(278)[0] & 0xFF;
        } else if ((bleCmd == 92 || bleCmd == 93) && body.containsKey(bleCmd == 92 ? 289 : 290)) {
            alarmTimes.put(bleCmd - 91, body.get(bleCmd == 92 ? 289 : 290)[0] & 0xFF);
        } else {
            return false;
        }
        return true;
    }

    /** The kept setting tags, as fields. */
    private byte[] settingFields() {
        byte[] out = new byte[0];
        for (Map.Entry<Integer, byte[]> e : settings.entrySet()) {
            out = cat(out, field(e.getKey(), e.getValue()));
        }
        return out;
    }

    /** After how many wrong tries in a row the lock raises its alarm. */
    public synchronized int wrongTriesAlarm() {
        return wrongTriesAlarm;
    }

    /** The time (s) of its alarm of that kind (1: local, 2: other) as set, 0 when off or never set. */
    public synchronized int alarmTime(int kind) {
        return alarmTimes.getOrDefault(kind, 0);
    }

    /**
     * A theme command a phone signs with its BLE key (new protocol), answered under that key: 60
     * the ids of the themes the lock holds, then each theme (field 73 its id, 0xB6 its state: 4
     * the one it shows, 1 another); 61 show the theme given under key 73 (result 0), one it
     * doesn't hold refused (1). Null for another command.
     */
    private List<byte[]> themes(Map<Integer, byte[]> in, long time) {
        BleKey signer = keys.get(u16(in.get(5), 0));
        Map<Integer, byte[]> body = signer == null ? null
                : openedBy(signer, in.get(8), time);
        int bleCmd = body != null && body.containsKey(10) ? body.get(10)[0] & 0xFF : -1;
        if (bleCmd == 61 && body.containsKey(73)) {
            int id = u16(body.get(73), 0);
            byte[] result = field(1, new byte[]{(byte) (id >= 1 && id <= THEMES ? 0 : 1)});
            theme = id >= 1 && id <= THEMES ? id : theme;
            return java.util.Collections.singletonList(cat(new byte[]{(byte) 145, 0}, result, sealedFor(signer, result)));
        }
        if (bleCmd != 60) {
            return null;
        }
        java.util.Set<Integer> ids = new java.util.TreeSet<>();
        byte[] list = new byte[0];
        for (int id = 1; id <= THEMES; id++) {
            ids.add(id);
            list = cat(list, field(73, be16(id)), field(0xB6, new byte[]{(byte) (id == theme ? 4 : 1)}));
        }
        return Arrays.asList(cat(new byte[]{(byte) 134, 0}, sealedFor(signer, field(179, idList(ids)))),
                cat(new byte[]{(byte) 134, 0}, sealedFor(signer, field(180, field(0x45, field(0xB5, list))))));
    }

    /** The fields a phone sealed at time under that BLE key's token in the new protocol's cipher, or null when they don't check. */
    private Map<Integer, byte[]> openedBy(BleKey key, byte[] sealed, long time) {
        return LockFrames.open(sealed, key.token.substring(16), uuid.substring(24) + String.valueOf(time).substring(2));
    }

    /** Time (field 3) and the fields (field 8) in the new protocol's cipher under that BLE key's token. */
    private byte[] sealedFor(BleKey key, byte[] fields) {
        long t = now();
        return cat(field(3, be32(t)), field(8, LockFrames.xor(fields,
                LockFrames.keyStream(key.token.substring(16), uuid.substring(24) + String.valueOf(t).substring(2)))));
    }

    /** The id of the theme the lock shows. */
    public synchronized int theme() {
        return theme;
    }

    /** Fingerprints enrolled on the lock's own reader before (as a phone's enrolment leaves them kept). */
    public synchronized StandInLock addFingerprints(int... ids) {
        for (int id : ids) {
            fingerprints.add(id);
        }
        return this;
    }

    public synchronized List<Integer> fingerprints() {
        return new ArrayList<>(fingerprints);
    }

    /** An id list (fingerprints): result header 0x45, status, length, then the ids. */
    private static byte[] idList(java.util.Set<Integer> ids) {
        byte[] list = new byte[0];
        for (int id : ids) {
            list = cat(list, be16(id));
        }
        return cat(new byte[]{0x45, 0, 0, 0}, be16(list.length), list);
    }

    /** Password id list: result header 0x45, status, length, then the ids. */
    private byte[] passwordIds() {
        byte[] ids = new byte[0];
        for (int id : passwords.keySet()) {
            ids = cat(ids, be16(id));
        }
        return cat(new byte[]{0x45, 0, 0, 0}, be16(ids.length), ids);
    }

    /** Password list: 0x45 { 0x48 { per password: id, value, state, default, permission[, repeat] } }. */
    private byte[] passwordList() {
        byte[] list = new byte[0];
        for (Password p : passwords.values()) {
            byte[] permission = field(0x4C, new byte[]{(byte) p.status});
            if (p.status == 2) {
                permission = cat(permission, field(0x4D, p.begin), field(0x4E, p.end));
            }
            list = cat(list, field(0x49, be16(p.id)), field(105, p.value.getBytes(StandardCharsets.US_ASCII)),
                    field(106, new byte[]{1}), field(0x4A, new byte[]{(byte) p.isDefault}), field(0x4B, permission));
            if (p.repeat != null) { // a periodic one's repeat: type, from and to (hour, minute), days (bits), interval
                list = cat(list, field(0xD9, cat(field(0xDA, new byte[]{p.repeat[0]}), field(0xDB, Arrays.copyOfRange(p.repeat, 1, 4)),
                        field(0xDC, Arrays.copyOfRange(p.repeat, 4, 7)), field(0xDD, Arrays.copyOfRange(p.repeat, 7, 11)),
                        field(0xDE, new byte[]{p.repeat[11]}))));
            }
        }
        return field(0x45, field(0x48, list));
    }

    private static long setTime(byte[] t) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(2000 + (t[0] & 0xFF), (t[1] & 0xFF) - 1, t[2] & 0xFF, t[3] & 0xFF, t[4] & 0xFF, t[5] & 0xFF);
        return c.getTimeInMillis() / 1000;
    }

    /** Time (field 3) and the signed, encrypted fields (field 8). */
    private byte[] encryptedFields(byte[] fields) {
        return sealed(uuid, transKey, now(), fields);
    }

    private static byte[] sealed(String uuid, String transKey, long t, byte[] fields) {
        byte[] stream = LockFrames.keyStream(transKey, uuid.substring(10) + t);
        return cat(field(3, be32(t)), field(8, LockFrames.xor(LockFrames.signed(fields, transKey), stream)));
    }

    /**
     * The BLE key service (remote service, field 93: id, 32-character token, 16-character secret,
     * permission 1 (always), default (the owner's key) or not, no begin and end) as an L1 frame that
     * the cloud signs and encrypts for the lock with that uuid and trans key, for a phone to pass on
     * unread: a new-protocol lock's key (the buf of a token reset), a button key's lock_buf.
     */
    public static byte[] bleKeyService(String uuid, String transKey, int id, String token, String secret, boolean isDefault) {
        byte[] key = cat(be16(id), token.getBytes(StandardCharsets.UTF_8), secret.getBytes(StandardCharsets.UTF_8),
                new byte[]{1, (byte) (isDefault ? 1 : 0)}, new byte[12]);
        return LockFrames.frame(0, cat(new byte[]{(byte) 150, 0},
                sealed(uuid, transKey, System.currentTimeMillis() / 1000, field(93, key))));
    }

    private byte[] encrypted(int cmd, byte[] fields) {
        return cat(new byte[]{(byte) cmd, 0}, encryptedFields(fields));
    }
}
