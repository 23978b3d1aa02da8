/*
 * Exercises the ydbleapi frame layer. StackL1 wraps a payload in a header holding a magic number,
 * length, CRC16 and sequence id, and parseMsg reverses that, flagging a CRC mismatch.
 * BleStack.parse collects 20-byte notifications in its static mBuffer until a frame is complete,
 * then turns the payload into a typed command. Each payload starts with a command id and a flag
 * byte, followed by TLVs of two type bytes (low first), one length byte and the value. Two tests
 * drive YDBleManager against a shadow GATT that offers a write characteristic, checking the bytes
 * written and that a lock command reaches the callback.
 */
package com.norbetro.ydbleapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.stack.BleAck;
import com.norbetro.ydbleapi.stack.BleCmdUnlockRet;
import com.norbetro.ydbleapi.stack.BleCommand;
import com.norbetro.ydbleapi.stack.BleMessage;
import com.norbetro.ydbleapi.stack.BleStack;
import com.norbetro.ydbleapi.stack.CRC16;
import com.norbetro.ydbleapi.stack.StackL1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** L1 framing (magic, flag, length, CRC16, seq), a command's frame as written to the lock, and reassembly of lock notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockFrameTest {

    @Test
    public void frameWhoseCrcIsAbove0x7fffParsesIntactAndACorruptedOneIsFlagged() {
        // 0x29B1 is the CRC-16/CCITT check value for "123456789", which pins this CRC variant.
        assertEquals((short) 0x29B1, CRC16.getCrc("123456789".getBytes(StandardCharsets.US_ASCII)));
        // Command 4, flag 0, then TLV type 1 (bytes 1, 0) with length 1 and a value byte that the
        // loop below changes.
        byte[] payload = {4, 0, 1, 0, 1, 0};
        // Raises the last payload byte until the CRC has its top bit set. A CRC above 0x7fff is
        // negative when held in a short, and that is the case this test needs.
        while ((CRC16.getCrc(payload) & 0x8000) == 0) {
            payload[5]++;
        }
        byte[] frame = StackL1.constructRequest(payload);
        BleCommand cmd = (BleCommand) StackL1.parseMsg(frame);
        assertEquals(0, cmd.errorCode);
        assertArrayEquals(payload, cmd.data);

        // Flipping the low bit of the last frame byte breaks the CRC. parseMsg still returns a
        // BleCommand, but with ERROR_CODE_CRC_ERROR and null data.
        frame[frame.length - 1] ^= 0x01;
        BleCommand broken = (BleCommand) StackL1.parseMsg(frame);
        assertEquals(BleMessage.ERROR_CODE_CRC_ERROR, broken.errorCode);
        assertNull(broken.data);
    }

    @Test
    public void replyNotifiedIn20ByteChunksBecomesATypedCommandAndAnAckStaysAnAck() {
        // unlock reply: L2 header (cmd 4, flags 0), TLV 1 = error 0, TLV 8 = 24 bytes of encrypt data
        byte[] encrypt = new byte[24];
        Arrays.fill(encrypt, (byte) 0x5a);
        // Size: 2 header bytes, 4 for TLV 1 (type 1,0, length 1, value 0), 3 for the TLV 8 header
        // (type 8,0 and length) and 24 data bytes, giving 33.
        byte[] payload = new byte[2 + 4 + 3 + encrypt.length];
        // Command id 4. Byte 1 (flags) stays 0.
        payload[0] = 4;
        payload[2] = 1;
        // TLV 1 has length 1. Its value byte at offset 5 stays 0, meaning error 0.
        payload[4] = 1;
        payload[6] = 8;
        // TLV 8 has length 24, and its value is copied from offset 9 onwards.
        payload[8] = (byte) encrypt.length;
        System.arraycopy(encrypt, 0, payload, 9, encrypt.length);
        byte[] frame = StackL1.constructRequest(payload);

        // mBuffer is static and holds a partial frame between calls. Clearing it keeps bytes left
        // over from earlier parsing from being joined to this frame.
        BleStack.mBuffer = null;
        BleMessage msg = null;
        // Feeds the frame as successive notifications of up to 20 bytes, the last one possibly
        // shorter. The assertNull at the top of each pass proves parse returns null until the
        // final chunk completes the frame.
        for (int off = 0; off < frame.length; off += 20) {
            assertNull(msg);
            msg = BleStack.parse(Arrays.copyOfRange(frame, off, Math.min(frame.length, off + 20)));
        }
        assertTrue(msg instanceof BleCmdUnlockRet);
        assertEquals(0, ((BleCmdUnlockRet) msg).errorCode);
        assertArrayEquals(encrypt, ((BleCmdUnlockRet) msg).encryptData);

        // An ack frame for sequence 0x1234 parses as a BleAck carrying that id, not as a command.
        BleMessage ack = BleStack.parse(StackL1.constructAck(0x1234, true));
        assertTrue(ack instanceof BleAck);
        assertEquals(0x1234, ack.seqId);
    }

    @Test
    public void aBleDataFrameCarriesItsCommandIdAheadOfItsFields() {
        java.util.HashMap<Integer, byte[]> fields = new java.util.HashMap<>();
        fields.put(81, new byte[]{1, 2});
        // constructBleData puts command id 150 in the first payload byte. The fields follow from
        // offset 2, so field 81 with value {1, 2} becomes 81, 0, 2, 1, 2.
        BleCommand cmd = (BleCommand) StackL1.parseMsg(BleStack.constructBleData(150, fields));
        assertEquals(150, cmd.data[0] & 0xFF);
        assertArrayEquals(new byte[]{81, 0, 2, 1, 2}, Arrays.copyOfRange(cmd.data, 2, cmd.data.length));
    }

    @Test
    public void theLongLinkCommandIsTheFrameWrittenToTheLock() {
        // A shadow GATT for a remote device whose uart service has a write-without-response
        // characteristic. The manager writes to it and the test reads it back.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7F:51:0A:12:9E"));
        BluetoothGattService uart = new BluetoothGattService(java.util.UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(java.util.UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        uart.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(uart);
        // discoverServices reports through the GATT callback, so a callback is set first, even an
        // empty one.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        gatt.discoverServices();

        YDBleManager.getInstance().sendLongLinkCommand(gatt, "a1b2c3d4e5f60718293a4b5c6d7e8f90", "8f05b8526ed97829b0d1e767757ceb1a");
        // getValue gives the value written to the characteristic, 20 bytes here. Byte 0 is the L1
        // magic number and byte 8 holds the command value 145.
        byte[] sent = write.getValue();
        assertEquals(20, sent.length);
        assertEquals(StackL1.L1_MAGIC_NUMBER, sent[0] & 0xFF);
        assertEquals(145, sent[8] & 0xFF);
    }

    @Test
    public void aCommandFromTheLockIsHandledWhenItsAckWriteIsConfirmedBeforeTheWriteReturns() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // BLE is declared as a system feature before initialize4C, which here gets an empty
        // string.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        YDBleManager sdk = YDBleManager.getInstance();
        sdk.initialize4C(app, "");
        // the SDK's own GATT callback, which Robolectric calls within writeCharacteristic (a phone's binder thread may too)
        BluetoothGatt gatt = sdk.connectGatt(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7F:51:0A:12:9F"));
        BluetoothGattService uart = new BluetoothGattService(java.util.UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(java.util.UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(uart);
        // Keeps the SDK's callback and swaps in an empty one for discovery. The empty callback
        // receives the discovery result, and restoring the SDK's callback afterwards makes the
        // following writes and their confirmations reach it.
        BluetoothGattCallback sdkCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        gatt.discoverServices();
        shadowOf(gatt).setGattCallback(sdkCallback);
        sdk.sendUuidCommand(gatt, "a1b2c3d4e5f60718293a4b5c6d7e8f90", "8f05b8526ed97829b0d1e767757ceb1a"); // the lock in hand
        // A one-element array lets the anonymous callback set a flag that the test thread reads.
        boolean[] synced = {false};
        sdk.sendUtcTimeCommandForOpenApi(System.currentTimeMillis(), new com.norbetro.ydbleapi.blecallback.YDBleCallback.GeneralCallback() {
            public void onProgress(int stage, String message) {
            }

            public void onSuccess(Object... args) {
                synced[0] = true;
            }

            public void onError(int errorCode, String message) {
            }
        });

        sdk.receiveData(StackL1.constructRequest(new byte[]{(byte) 145, 0, 1, 0, 1, 0})); // the lock's answer (error 0), acked first
        // Polls for up to 3 s. Each round runs 20 ms of main-looper work and sleeps 20 ms so work
        // on other threads can progress, until onSuccess sets the flag.
        long end = System.currentTimeMillis() + 3000;
        while (!synced[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("the time sync answered", synced[0]);
    }

    @Test
    public void repliesWithoutParamsStillParse() {
        // parseCommand with null params still builds a command: reply 129 gets lockInfoType 2, and
        // reply 134 keeps 134 as its cmdid.
        assertEquals(2, BleCommand.parseCommand(129, null, 3).lockInfoType);
        assertEquals(134, BleCommand.parseCommand(134, null, 3).cmdid);
    }
}
