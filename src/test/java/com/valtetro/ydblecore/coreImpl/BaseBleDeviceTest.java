/*
 * Runs BaseBleDevice against Robolectric's Bluetooth shadows. Each test connects a device, has the
 * link discover one service, then issues reads, writes and notify requests. It waits on a queue
 * for the callbacks, which arrive off the test thread. Several tests swap in a GATT callback that
 * makes the remote side reject or ignore requests, or feed link drops straight into the device's
 * own callback. These check that every queued request still gets an answer and the queue keeps
 * running. The last test checks that device screens leave no connection listener behind once
 * destroyed.
 */
package com.valtetro.ydblecore.coreImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.valtetro.ydblecore.activity.BaseBleDeviceDemoActivity;
import com.valtetro.ydblecore.activity.DeviceBindActivity;
import com.valtetro.ydblecore.itf.BaseBleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The BLE core's device: its link, its queue of characteristic writes and the screens that watch it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseBleDeviceTest {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * CHAR is the one characteristic the discovered service holds; OTHER is never discovered and
     * is used both as a missing service and as a missing characteristic.
     */
    private static final UUID CHAR = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID OTHER = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * The Client Characteristic Configuration descriptor, whose value turns notifications on.
     */
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static {
        // Runs when the class loads, before the field initialisers below build the device.
        XLog.init(LogLevel.ALL); // as the application does before the BLE core logs
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The adapter's shadow makes this remote record every link opened to it, which is where the
     * tests find each BluetoothGatt.
     */
    private final BluetoothDevice remote = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
            .getAdapter().getRemoteDevice("A4:C1:38:00:00:07");
    /**
     * Each test gets a fresh device, since JUnit builds a new test instance for each test method.
     */
    private final BaseBleDevice device = new BaseBleDevice(app, remote);

    /**
     * Connects and discovers one service with one readable, writable, notifying characteristic (its user
     * description descriptor before its configuration descriptor); returns the link.
     */
    private BluetoothGatt connected() {
        device.connect(new Connect());
        // Each connect opens a new link, so the newest one is the last in the list.
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(shadowOf(remote).getBluetoothGatts().size() - 1);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHAR, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The user description descriptor is added first, so code taking the characteristic's
        // first descriptor for notify would write the wrong one.
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"), 0));
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, 0));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the shadow link accept notification setup for this characteristic.
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        gatt.discoverServices();
        // Checked once discovery has run, so every caller starts from a connected, discovered
        // link.
        assertEquals(BluetoothProfile.STATE_CONNECTED, device.getConnectionState());
        return gatt;
    }

    @Test
    public void lateDisconnectOfTheOldLinkLeavesTheNewOneOpen() {
        BluetoothGatt old = connected();
        device.disconnect(new Disconnect());
        device.connect(new Connect());
        // The first connect made link 0 and the reconnect made link 1.
        BluetoothGatt fresh = shadowOf(remote).getBluetoothGatts().get(1);
        // the old link's disconnect arrives after the new connect started
        shadowOf(old).getGattCallback().onConnectionStateChange(old, 0, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(old).isClosed());
        assertFalse(shadowOf(fresh).isClosed());
    }

    @Test
    public void aWriteThatCannotStartFailsAndTheNextOneRuns() throws Exception {
        BluetoothGatt gatt = connected();
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        // A non-zero result makes the write refuse to start. The device must fail that request
        // with 10008 rather than wait for a callback that never comes, then go on to the next
        // request.
        shadowOf(gatt).setWriteCharacteristicResult(1);
        device.writeChar(SERVICE.toString(), CHAR.toString(), new byte[]{1}, false, new Write(results));
        // poll waits up to five seconds because the device answers on another thread; a queue left
        // empty makes poll return null and the assert fail.
        assertEquals("fail 10008", results.poll(5, TimeUnit.SECONDS));
        shadowOf(gatt).setWriteCharacteristicResult(0);
        device.writeChar(SERVICE.toString(), CHAR.toString(), new byte[]{2}, false, new Write(results));
        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aWriteToAServiceTheDeviceLacksFails() throws Exception {
        connected();
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        // The service lookup fails here, and a write reports that as 10008.
        device.writeChar(OTHER.toString(), CHAR.toString(), new byte[]{1}, false, new Write(results));
        assertEquals("fail 10008", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aNotifyOnAServiceTheDeviceLacksFails() throws Exception {
        connected();
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        device.setNotify(OTHER.toString(), CHAR.toString(), new Notify(results));
        // The same service lookup failure on a notify request is reported as 10005.
        assertEquals("fail 10005", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aNotifyEnablesTheConfigDescriptorNotTheFirstOne() throws Exception {
        BluetoothGatt gatt = connected();
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        device.setNotify(SERVICE.toString(), CHAR.toString(), new Notify(results));
        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
        // The enable value must land on the configuration descriptor, not on the user description
        // one added before it.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, gatt.getService(SERVICE).getCharacteristic(CHAR).getDescriptor(CONFIG).getValue());
    }

    @Test
    public void aReadOfACharacteristicTheServiceLacksFails() throws Exception {
        connected();
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        device.readChar(SERVICE.toString(), OTHER.toString(), new Read(results));
        // The service exists but holds no such characteristic; a read reports that as 10007.
        assertEquals("fail 10007", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aReadTheDeviceRejectsFails() throws Exception {
        BluetoothGatt gatt = connected();
        // A value is present, so the failure can come only from the rejected status.
        gatt.getService(SERVICE).getCharacteristic(CHAR).setValue(new byte[]{7});
        rejectEach(gatt);
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        device.readChar(SERVICE.toString(), CHAR.toString(), new Read(results));
        assertEquals("fail 10007", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aWriteTheDeviceRejectsFails() throws Exception {
        rejectEach(connected());
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        device.writeChar(SERVICE.toString(), CHAR.toString(), new byte[]{1}, false, new Write(results));
        assertEquals("fail 10008", results.poll(5, TimeUnit.SECONDS));
        device.setNotify(SERVICE.toString(), CHAR.toString(), new Notify(results));
        // The notify fails too, because its descriptor write comes back with an authentication
        // error.
        assertEquals("fail 10005", results.poll(5, TimeUnit.SECONDS));
    }

    /** Makes the device answer each read, write and notify request of the link with an error status. */
    private void rejectEach(BluetoothGatt gatt) {
        // Wraps the device's own callback: the shadow routes the link's answers to the wrapper,
        // which forwards read, write and descriptor-write answers with an error status. Callbacks
        // not overridden here, such as connection changes, no longer reach the device.
        BluetoothGattCallback callback = device.mBleGattCallback;
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                callback.onCharacteristicRead(g, c, BluetoothGatt.GATT_READ_NOT_PERMITTED);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                callback.onCharacteristicWrite(g, c, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                callback.onDescriptorWrite(g, d, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
            }
        });
    }

    @Test
    public void aLinkDropWhileTheHandlerAnswersARequestLeavesItsQueueWorking() throws Exception {
        BluetoothGatt gatt = connected();
        BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        device.setNotify(SERVICE.toString(), CHAR.toString(), new Notify(results));
        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
        // the link drops, on a binder thread, while the handler thread answers the next request
        device.setNotify(SERVICE.toString(), CHAR.toString(), new Notify(results) {
            @Override public void onSuccess(Void v) {
                Thread binder = new Thread(() -> device.mBleGattCallback.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED));
                binder.start();
                try { binder.join(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
                super.onSuccess(v);
            }
        });
        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
        // After the drop and the reply, the queue must still run the next request; a queue left
        // waiting on the answered request would leave this write unanswered.
        device.writeChar(SERVICE.toString(), CHAR.toString(), new byte[]{1}, false, new Write(results));
        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aLinkDropAnswersTheQueuedNotifies() throws Exception {
        BluetoothGatt gatt = connected();
        // This callback replies to no request, so both notifies stay queued until the link drops.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() { }); // the device answers no notify request
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        device.setNotify(SERVICE.toString(), CHAR.toString(), new Notify(results));
        device.setNotify(SERVICE.toString(), CHAR.toString(), new Notify(results));
        // The drop must answer the pending notify and the one waiting behind it, each with 10005.
        device.mBleGattCallback.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("fail 10005", results.poll(5, TimeUnit.SECONDS));
        assertEquals("fail 10005", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void closedDeviceScreensLeaveNoListenerOnTheCachedDevice() {
        // Initialises the singleton, so that the screens and the final lookup share its cached
        // device for this address.
        BaseBle.instance().init(app);
        String mac = "A4:C1:38:00:00:08";
        Intent intent = new Intent().putExtra("mac", mac);
        // Each screen goes through setup and destroy; after both, no listener may remain on the
        // cached device.
        Robolectric.buildActivity(DeviceBindActivity.class, intent).setup().destroy();
        Robolectric.buildActivity(BaseBleDeviceDemoActivity.class, intent).setup().destroy();
        assertTrue(((BaseBleDevice) BaseBle.instance().getBluetoothDevice(mac)).connectionListeners.isEmpty());
    }

    private static class Connect implements BaseBleCallback.ConnectCallback {
        @Override public void onSuccess(Integer result) { }
        @Override public void onFailure(int errCode, String msg) { }
    }

    private static class Disconnect implements BaseBleCallback.DisconnectCallback {
        @Override public void onSuccess(Integer result) { }
        @Override public void onFailure(int errCode, String msg) { }
    }

    /**
     * Each helper callback records "ok" or "fail" plus the error code in the shared queue. add
     * throws once the queue is full, so each queue is sized to the answers its test expects.
     */
    private static class Notify implements BaseBleCallback.SetNotifyCallback {
        private final BlockingQueue<String> results;
        Notify(BlockingQueue<String> results) { this.results = results; }
        @Override public void onSuccess(Void v) { results.add("ok"); }
        @Override public void onFailure(int errCode, String msg) { results.add("fail " + errCode); }
    }

    private static class Read implements BaseBleCallback.CharReadCallback {
        private final BlockingQueue<String> results;
        Read(BlockingQueue<String> results) { this.results = results; }
        @Override public void onSuccess(byte[] value) { results.add("ok"); }
        @Override public void onFailure(int errCode, String msg) { results.add("fail " + errCode); }
    }

    private static class Write implements BaseBleCallback.CharWriteCallback {
        private final BlockingQueue<String> results;
        Write(BlockingQueue<String> results) { this.results = results; }
        @Override public void onSuccess(Void v) { results.add("ok"); }
        @Override public void onFailure(int errCode, String msg) { results.add("fail " + errCode); }
    }
}
