package standin.lock;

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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts stand-in devices (locks, button keys) on the air of Robolectric's Bluetooth shadows, for
 * tests and the start: the adapter is on, the device advertises to every LE scan while nothing is
 * connected to it, connectGatt to its MAC reaches it with its GATT service, the phone's writes go
 * to the device and its notifications come back (a button key also offers its SUOTA service). GATT callbacks reach the app on the main looper, after the call
 * that caused them, and none after the app closed the GATT, as on a phone.
 */
public final class LockRadio {

    /**
     * The air thread sleeps this long between rounds, so an unconnected device reaches open scans
     * about five times a second (1000 / 200).
     */
    private static final long ADVERTISING_INTERVAL_MS = 200;

    private LockRadio() {
    }

    /** Joins lock (or another stand-in device) to the current application's Bluetooth and starts its advertising. */
    public static <T extends Peripheral> T install(T lock) {
        Application app = RuntimeEnvironment.getApplication();
        // Reports LE support and sets the shadow adapter both on and enabled, so the adapter that
        // install reads here looks usable.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        // The interceptor runs connect with the new shadow GATT whenever connectGatt is called on
        // the device object for this MAC.
        BluetoothDevice device = adapter.getRemoteDevice(lock.mac);
        shadowOf(device).setName(lock.name());
        shadowOf(device).setGattConnectionInterceptor(gatt -> connect(lock, gatt));
        advertise(app, adapter, device, lock);
        return lock;
    }

    /** Every interval, while this application runs: the lock's advertisement to each LE scan. */
    private static void advertise(Application app, BluetoothAdapter adapter, BluetoothDevice device, Peripheral lock) {
        Handler main = new Handler(Looper.getMainLooper());
        // Holds at most one advertisement post in the queue. If the main looper is not pumped, a
        // later round finds the flag still set and skips, so posts do not pile up.
        AtomicBoolean pending = new AtomicBoolean();
        Thread air = new Thread(() -> {
            // The thread ends once Robolectric swaps in a new application (the next test) or the
            // device stops being on air.
            while (RuntimeEnvironment.getApplication() == app && lock.isOnAir()) {
                // A device that is connected does not advertise, so scans stop seeing it until it
                // disconnects.
                if (!lock.isConnected() && pending.compareAndSet(false, true)) {
                    main.post(() -> {
                        pending.set(false);
                        // Iterates a copy, so a callback that stops its own scan does not change
                        // the list being looped over.
                        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                            scan.onLeScan(device, -58, lock.advertisement());
                        }
                        // and to each scan of the LE scanner whose filters (if any) it passes
                        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(lock.advertisement()), -58, System.nanoTime());
                        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())) {
                            // A scan with no filters, or an empty filter list, gets every result.
                            // Otherwise at least one filter must match.
                            if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                                    || scan.scanFilters().stream().anyMatch(filter -> filter.matches(result)))) {
                                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                            }
                        }
                    });
                }
                try {
                    Thread.sleep(ADVERTISING_INTERVAL_MS);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread quietly.
                    return;
                }
            }
        }, "standin-air-" + lock.mac);
        // Daemon, so a thread still running does not keep the test JVM alive.
        air.setDaemon(true);
        air.start();
    }

    private static void connect(Peripheral lock, BluetoothGatt gatt) {
        ShadowBluetoothGatt radio = shadowOf(gatt);
        BluetoothGattService uart = new BluetoothGattService(lock.service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write characteristic accepts both write types, so the app may write with or without
        // a response.
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(lock.writeCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = notifying(lock.notifyCharacteristic);
        uart.addCharacteristic(write);
        uart.addCharacteristic(notify);
        radio.addDiscoverableService(uart);
        radio.allowCharacteristicNotification(notify);
        // When present, the array holds the extra service UUID, then its write characteristic,
        // then its notify characteristic.
        UUID[] second = lock.secondService();
        if (second != null) { // its writes reach the device as the UART's do; it answers on the UART
            BluetoothGattService other = new BluetoothGattService(second[0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic otherNotify = notifying(second[2]);
            other.addCharacteristic(new BluetoothGattCharacteristic(second[1], write.getProperties(), write.getPermissions()));
            other.addCharacteristic(otherNotify);
            radio.addDiscoverableService(other);
            radio.allowCharacteristicNotification(otherNotify);
        }
        // Only a StandInKey gets the SUOTA service. For other devices the status characteristic is
        // null.
        BluetoothGattCharacteristic spotaStatus = lock instanceof StandInKey ? spota(radio) : null;
        AtomicBoolean spotaNotifying = new AtomicBoolean();

        Handler main = new Handler(Looper.getMainLooper());
        // Keeps the app's own callback before it is replaced. The wrapper below forwards every
        // event to it.
        BluetoothGattCallback app = radio.getGattCallback();
        AtomicBoolean notifying = new AtomicBoolean();
        radio.setGattCallback(new BluetoothGattCallback() {
            // Posting makes each callback arrive after the GATT call that caused it has returned.
            // The isClosed check drops anything pending once the app closed the GATT.
            void later(Runnable r) {
                main.post(() -> {
                    if (!radio.isClosed()) {
                        r.run();
                    }
                });
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    // The device side is disconnected at once, before the app hears of it, so
                    // advertising can resume on the next round.
                    lock.disconnect();
                }
                later(() -> app.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                later(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // Compares by identity with this connection's own characteristic. The resulting
                // flag decides whether the device's UART values reach the app.
                if (d.getCharacteristic() == notify) {
                    notifying.set(Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                }
                if (d.getCharacteristic() == spotaStatus) {
                    spotaNotifying.set(Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                }
                later(() -> app.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The key computes all status answers at once. The app first gets its write
                // callback, then one status notification per answer, in order. Each notification
                // is sent only if status notifications are on when it runs.
                if (c.getService().getUuid().equals(StandInKey.SPOTA_SERVICE)) { // the key's firmware update: its status notifications follow the write
                    java.util.List<Integer> answers = ((StandInKey) lock).spota(c.getUuid(), c.getValue());
                    later(() -> app.onCharacteristicWrite(g, c, status));
                    for (int answer : answers) {
                        later(() -> {
                            if (spotaNotifying.get()) {
                                spotaStatus.setValue(new byte[]{(byte) answer});
                                app.onCharacteristicChanged(g, spotaStatus, spotaStatus.getValue());
                            }
                        });
                    }
                    // Returning here keeps SUOTA bytes away from the device's UART input.
                    return;
                }
                // Writes to the UART and to the second service both go to the same device input.
                lock.write(c.getValue());
                later(() -> app.onCharacteristicWrite(g, c, status));
            }
        });
        // The device's outgoing values are posted to the main looper. A value is lost if the GATT
        // is closed or the app has not yet written the enable value to the CCC descriptor.
        lock.connect(value -> main.post(() -> {
            if (!radio.isClosed() && notifying.get()) {
                notify.setValue(value);
                app.onCharacteristicChanged(gatt, notify, value);
            }
        }));
        // Posted, so connectGatt returns before the app gets its connected state change.
        main.post(() -> radio.notifyConnection(lock.mac));
    }

    /** A button key's SUOTA service (StandInKey.spota takes what is written to it): its status characteristic notifies. */
    private static BluetoothGattCharacteristic spota(ShadowBluetoothGatt radio) {
        // The five data characteristics can be read and written, but only the status
        // characteristic notifies.
        BluetoothGattService spota = new BluetoothGattService(StandInKey.SPOTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (java.util.UUID uuid : new java.util.UUID[]{StandInKey.SPOTA_MEM_DEV, StandInKey.SPOTA_GPIO_MAP, StandInKey.SPOTA_MEM_INFO,
                StandInKey.SPOTA_PATCH_LEN, StandInKey.SPOTA_PATCH_DATA}) {
            spota.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        BluetoothGattCharacteristic status = notifying(StandInKey.SPOTA_SERV_STATUS);
        spota.addCharacteristic(status);
        radio.addDiscoverableService(spota);
        radio.allowCharacteristicNotification(status);
        return status;
    }

    /** A characteristic that notifies, with the descriptor a phone writes to turn that on. */
    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        // Notify-only characteristic. Its CCC descriptor can be written, and that write is how
        // onDescriptorWrite sees the app switch notifications on or off.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(Peripheral.CCC_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }
}
