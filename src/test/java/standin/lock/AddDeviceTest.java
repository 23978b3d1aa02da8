/*
 * Binds a new lock of the later generation in two ways. One walks the app's path from the
 * add-device list through the terms dialog and the Wi-Fi page to the bind screen and the rename
 * screen. The other opens the bind screen directly and switches Bluetooth off once the lock is
 * bound, to show the lock still reaches naming without joining Wi-Fi. Each test installs its lock
 * on LockRadio, and the lock is taken off the air after each test.
 */
package standin.lock;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.test.BindLockActivity;
import com.norbetro.valtetro.test.DeviceWifiConfigActivity;
import com.norbetro.valtetro.ui.activity.AddDeviceActivity;
import com.norbetro.valtetro.ui.activity.DeviceRenameActivity;
import com.norbetro.ydblesdk.openapi.YDBleOpenApi;
import com.norbetro.ydblesdk.openapi.YDBleOpenApiImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.PhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device from the home's "+": the new lock of the later generation is listed by its product
 * name, and 确认添加 leads through the Wi-Fi page to the bind through the later BLE SDK and the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @After
    public void off() {
        // Takes the installed lock off the air, so the next test's scan does not see it.
        Peripheral.offAir();
    }

    @Test
    public void plusListsTheNewLockAndBindsItWithTheHomeWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedIn("13800138033");
        // Without these location and Bluetooth permissions granted, the add screen's scan would
        // find nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        // The phone joins HomeNet first, since the Wi-Fi page offers the network the phone is on.
        PhoneWifi.onAir("HomeNet", java.net.InetAddress.getLoopbackAddress());
        PhoneWifi.join("HomeNet");
        // The lock is told HomeNet's password, so it joins only when the app sends the matching
        // credentials.
        StandInV2Lock lock = LockRadio.install(StandInV2Lock.installNew("C4:7F:51:0A:12:C3", "V20033", "HomeNet", "home1234"));

        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        RecyclerView found = add.findViewById(R.id.rvFindDeviceList);
        // Exactly one device is expected in the list, and it is shown under its product name.
        LockPageTest.pumpUntil(() -> found.getChildCount() == 1, "listed");
        assertEquals("智能门锁F1", ((TextView) found.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString());
        assertFalse(add.findViewById(R.id.tvSureAddDevice).isShown()); // 确认添加 only once a device is chosen
        found.getChildAt(0).performClick();
        add.findViewById(R.id.tvSureAddDevice).performClick();
        // Pressing 确认添加 opens the terms dialog, and the Wi-Fi page starts only after the box is
        // ticked and the agree button pressed.
        LockPageTest.pumpUntil(() -> ShadowDialog.getLatestDialog() != null, "asked to agree");
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.checkbox)).setChecked(true);
        terms.findViewById(R.id.btn_agree).performClick();

        Intent wifiPage = shadowOf(add).getNextStartedActivity();
        // The product id chosen in the list travels on to the bind through this extra.
        assertEquals("0006", wifiPage.getStringExtra("bind_device_pid"));
        DeviceWifiConfigActivity wifi = Robolectric.buildActivity(DeviceWifiConfigActivity.class, wifiPage).setup().get();
        ((EditText) wifi.findViewById(R.id.edit_wifi_pwd)).setText("home1234");
        wifi.findViewById(R.id.btn_next_step).performClick();

        // The Wi-Fi page's next intent carries the network and password to the bind screen.
        BindLockActivity bind = Robolectric.buildActivity(BindLockActivity.class, shadowOf(wifi).getNextStartedActivity()).setup().get();
        LockPageTest.pumpUntil(() -> shadowOf(bind).peekNextStartedActivity() != null, "bound");
        Intent naming = shadowOf(bind).getNextStartedActivity();
        assertEquals(DeviceRenameActivity.class.getName(), naming.getComponent().getClassName());
        assertTrue(lock.isBound());
        assertEquals(lock.uuid, naming.getStringExtra("device_uuid"));
        // Joining Wi-Fi happens after the bind, so it is polled for separately.
        LockPageTest.pumpUntil(() -> "HomeNet".equals(lock.joined()), "on the home Wi-Fi");
    }

    @Test
    public void aLockBoundWhoseWifiCantBeSetIsStillNamed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedIn("13800138034");
        // Only the permissions this path needs are granted, and freshLaterSdk runs before the bind
        // screen uses the SDK.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        freshLaterSdk();
        StandInV2Lock lock = LockRadio.install(StandInV2Lock.installNew("C4:7F:51:0A:12:C4", "V20034", "HomeNet", "home1234"));
        // The same extras the Wi-Fi page would pass, so the bind starts without the pages before
        // it.
        Intent intent = new Intent(app, BindLockActivity.class).putExtra("bind_device_pid", "0006")
                .putExtra("wifi_ssid", "HomeNet").putExtra("wifi_password", "home1234");
        BindLockActivity bind = Robolectric.buildActivity(BindLockActivity.class, intent).setup().get();
        // Bluetooth is turned off only once the bind itself has gone through.
        LockPageTest.pumpUntil(lock::isBound, "bound");
        // Bluetooth goes off before the Wi-Fi settings can be sent
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(false);

        LockPageTest.pumpUntil(() -> shadowOf(bind).peekNextStartedActivity() != null, "named");
        assertEquals(DeviceRenameActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // The failure is shown as a toast with a custom view, so the text is read from its
        // tv_toast.
        assertEquals("门锁Wi-Fi配置失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(null, lock.joined());
    }

    /** The later BLE SDK as the app's start finds it (its singletons hold an earlier test's application). */
    private static void freshLaterSdk() throws Exception {
        // For YDBleManager and DeviceInfoManager, clears every static field whose type is exactly
        // that class; fields typed as a subclass or interface are left alone.
        for (Class<?> c : new Class<?>[]{com.norbetro.ydblesdk.manager.YDBleManager.class, com.norbetro.ydblesdk.manager.DeviceInfoManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The constructor is not public, so reflection makes a new YDBleOpenApiImpl and stores it
        // in YDBleOpenApi's static sYDBleOpenApi.
        java.lang.reflect.Constructor<YDBleOpenApiImpl> impl = YDBleOpenApiImpl.class.getDeclaredConstructor();
        impl.setAccessible(true);
        java.lang.reflect.Field api = YDBleOpenApi.class.getDeclaredField("sYDBleOpenApi");
        api.setAccessible(true);
        api.set(null, impl.newInstance());
        // Marks the last communication as finished, so the new instance starts as if idle.
        YDBleOpenApiImpl.mLastCommunicationFinish = true;
    }
}
