/*
 * Stand-in for the radio side of the BLE devices the app talks to (lock, button key), which can't
 * be had here: a device takes the frames the phone writes on its write characteristic, acks each
 * one, and sends its answers as notifications of at most 20 bytes, one frame at a time, the next
 * after the phone acked the one before (LockFrames has the framing). What a device answers is its
 * own (answer). The radio itself (scan, GATT) is joined by the test-side installer
 * standin.lock.LockRadio through Robolectric's Bluetooth shadows.
 */
package standin.lock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static standin.lock.LockFrames.cat;
import static standin.lock.LockFrames.u16;

public abstract class Peripheral {

    public static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A notification carries at most 20 bytes; the next frame waits for the phone's ack. */
    private static final int CHUNK = 20;
    private static final long REPLY_DELAY_MS = 100, NEXT_FRAME_GAP_MS = 1000, ACK_TIMEOUT_MS = 3000;

    /** Carries one notification from the device to the phone. */
    public interface Link {
        void notify(byte[] value);
    }

    /** The devices on the air, by MAC. */
    private static final Map<String, Peripheral> AIR = new LinkedHashMap<>();

    public final String mac;
    /** The GATT service the device offers, its write characteristic and its notify characteristic. */
    public final UUID service, writeCharacteristic, notifyCharacteristic;
    final ScheduledExecutorService cpu;

    // radio state, touched on the device's own thread only
    private Link link;
    private byte[] rx = new byte[0];
    private final ArrayDeque<byte[]> outbox = new ArrayDeque<>();
    private int seq;
    private int awaitedAck = -1;
    private ScheduledFuture<?> nextSend;

    Peripheral(String mac, UUID service, UUID writeCharacteristic, UUID notifyCharacteristic) {
        this.mac = mac.toUpperCase();
        this.service = service;
        this.writeCharacteristic = writeCharacteristic;
        this.notifyCharacteristic = notifyCharacteristic;
        cpu = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-ble-" + this.mac);
            t.setDaemon(true);
            return t;
        });
    }

    /** Puts device on the air; a device already there under its MAC is taken off. */
    static synchronized <T extends Peripheral> T onAir(T device) {
        Peripheral old = AIR.put(device.mac, device);
        if (old != null) {
            old.cpu.shutdownNow();
        }
        return device;
    }

    static synchronized List<Peripheral> onAir() {
        return new ArrayList<>(AIR.values());
    }

    /** Takes every device off the air. */
    public static synchronized void offAir() {
        for (Peripheral device : AIR.values()) {
            device.cpu.shutdownNow();
        }
        AIR.clear();
    }

    /** Still on the air (not replaced or taken off). */
    public boolean isOnAir() {
        synchronized (Peripheral.class) {
            return AIR.get(mac) == this;
        }
    }

    /** The advertised name. */
    public abstract String name();

    /** The advertising data. */
    public abstract byte[] advertisement();

    /** The L2 payloads the device answers an L2 request with; called holding the device's lock. */
    abstract List<byte[]> answer(byte[] payload);

    /** A frame the device sends through the phone on to the cloud: the transport flag (the sequence id's top bit) set. */
    boolean throughCloud(byte[] payload) {
        return false;
    }

    /** A second GATT service the device offers (its uuid, write and notify characteristics), or null. */
    public UUID[] secondService() {
        return null;
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    /** A phone connected: notifications go through link from now on. */
    public void connect(Link link) {
        synchronized (this) {
            this.link = link;
        }
        onRadio(this::resetRadio);
    }

    public void disconnect() {
        synchronized (this) {
            link = null;
        }
        onRadio(this::resetRadio);
    }

    /** One write of the phone on the write characteristic. */
    public void write(byte[] value) {
        final byte[] chunk = value.clone();
        onRadio(() -> receive(chunk));
    }

    /** What the phone does over the radio reaches the device only while it is on the air. */
    private void onRadio(Runnable task) {
        try {
            cpu.execute(task);
        } catch (RejectedExecutionException offAir) {
            // taken off the air (replaced, or the test ended): nothing hears it
        }
    }

    private void resetRadio() {
        rx = new byte[0];
        outbox.clear();
        awaitedAck = -1;
        if (nextSend != null) {
            nextSend.cancel(false);
            nextSend = null;
        }
    }

    private void receive(byte[] chunk) {
        rx = cat(rx, chunk);
        while (rx.length > 0) {
            if ((rx[0] & 0xFF) != LockFrames.MAGIC) {
                rx = Arrays.copyOfRange(rx, 1, rx.length);
                continue;
            }
            if (rx.length < LockFrames.HEADER) {
                return;
            }
            boolean isAck = (rx[1] & LockFrames.FLAG_ACK) != 0;
            int size = LockFrames.HEADER + (isAck ? 0 : u16(rx, 2));
            if (rx.length < size) {
                return;
            }
            byte[] frame = Arrays.copyOf(rx, size);
            rx = Arrays.copyOfRange(rx, size, rx.length);
            int frameSeq = u16(frame, 6);
            if (isAck) {
                onAck(frameSeq);
                continue;
            }
            byte[] payload = Arrays.copyOfRange(frame, LockFrames.HEADER, size);
            if (u16(frame, 4) != LockFrames.crc16(payload)) {
                continue;
            }
            air(LockFrames.ack(frameSeq));
            List<byte[]> replies;
            synchronized (this) {
                replies = answer(payload);
            }
            for (byte[] reply : replies) {
                outbox.add(reply);
            }
            if (awaitedAck < 0 && nextSend == null && !outbox.isEmpty()) {
                nextSend = cpu.schedule(this::sendNext, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** A frame the device sends of itself (not an answer to a request), after those waiting. */
    void post(byte[] payload) {
        cpu.execute(() -> {
            outbox.add(payload);
            if (awaitedAck < 0 && nextSend == null) {
                nextSend = cpu.schedule(this::sendNext, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    /** Sends the next queued frame and waits for the phone's ack before the one after it. */
    private void sendNext() {
        nextSend = null;
        byte[] payload = outbox.poll();
        if (payload == null) {
            return;
        }
        final int frameSeq = seq | (throughCloud(payload) ? 0x8000 : 0);
        seq = (seq + 1) & 0xFFFF;
        awaitedAck = frameSeq;
        air(LockFrames.frame(frameSeq, payload));
        nextSend = cpu.schedule(() -> onAck(frameSeq), ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    private void onAck(int ackSeq) {
        if (ackSeq != awaitedAck) {
            return;
        }
        awaitedAck = -1;
        if (nextSend != null) {
            nextSend.cancel(false);
        }
        nextSend = outbox.isEmpty() ? null : cpu.schedule(this::sendNext, NEXT_FRAME_GAP_MS, TimeUnit.MILLISECONDS);
    }

    private void air(byte[] frame) {
        Link target;
        synchronized (this) {
            target = link;
        }
        for (int i = 0; target != null && i < frame.length; i += CHUNK) {
            target.notify(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK)));
        }
    }
}
