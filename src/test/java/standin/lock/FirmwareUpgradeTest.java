/*
 * Tests firmware updates from the cloud for locks and for button keys. For a lock, the settings
 * page downloads the package and the progress page sends it over BLE, and the test waits until the
 * lock reports the new version both on its side and in the app's lock info. For a button key, its
 * detail page downloads the image and ScanActivity runs the update, returning its result to that
 * page. Further tests check the OTA order for a lock due two images and ScanActivity's cancel
 * paths when the cloud has no firmware or the phone cannot scan. Storage is mounted before each
 * test and locks are removed after it.
 */
package standin.lock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dialog.suota.activities.ScanActivity;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.IntelligentKeyDetailActivity;
import com.norbetro.valtetro.ui.activity.LockOtaInfoActivity;
import com.norbetro.valtetro.ui.activity.LockOtaProgressActivity;
import com.norbetro.valtetro.ui.activity.LockSettingActivity;
import com.norbetro.ydbleapi.util.FileUtils;
import com.norbetro.ydbleapi.util.VersionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware the maker put up: the lock's settings download it and the progress page upgrades the lock over
 * BLE, which then runs and reports the new version; a button key's page downloads the key's firmware and
 * the scan screen updates the key, which then reports its new version.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    /**
     * The Robolectric application, shared by the intents and by the file writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        // Mounts external storage and grants access to it, since the tests write firmware packages
        // to files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void off() {
        // Removes the installed locks, so the next test starts with none on the air.
        StandInLock.removeAll();
    }

    @Test
    public void theLockTakesItsNewFirmwareOverBle() throws Exception {
        CloudServer server = LockPageTest.loggedIn("13800138041");
        StandInLock lock = StartSupport.bindLock("13800138041", "2.8.0.0");
        server.addFirmware("DSL-C05", "2.9.1.0", "修复已知问题", CloudServer.lockFirmware("DSL-C05", "2.9.1.0"));
        // the user comes from the lock's page, linked to the lock (see LockPageTest)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        LockPageTest.openPage("13800138041");
        // The lock must be connected before the OTA page opens, as the upgrade goes over that
        // link.
        LockPageTest.pumpUntil(lock::isConnected, "connected");
        Intent intent = new Intent(app, LockOtaInfoActivity.class).putExtra("lockinfo", LockPageTest.firstLock(app));
        LockOtaInfoActivity offer = Robolectric.buildActivity(LockOtaInfoActivity.class, intent).setup().get();
        // The offer counts as ready once the page shows the release notes put up with the
        // firmware.
        LockPageTest.pumpUntil(() -> "修复已知问题".equals(text(offer, R.id.tv_new_content)), "offered");

        // The same button downloads first and upgrades on the second press.
        offer.findViewById(R.id.custom_pgb).performClick(); // 立即下载
        LockPageTest.pumpUntil(() -> offer.getOtaPackage() != null, "downloaded");
        // Advances the main looper by one second between the download and the upgrade press.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        offer.findViewById(R.id.custom_pgb).performClick(); // 立即升级
        LockOtaProgressActivity page = Robolectric.buildActivity(LockOtaProgressActivity.class,
                shadowOf(offer).getNextStartedActivity()).setup().get();
        // the lock restarts with the image; a minute on the page reads its versions again and reports them
        for (int s = 0; s < 300 && shadowOf(page).peekNextStartedActivity() == null; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertEquals(LockSettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2.9.1.0", lock.appVersion);
        // The new version must show both on the lock and in the app's stored lock info.
        assertEquals("2.9.1.0", LockPageTest.firstLock(app).getHardwareInfo().getVersions().getApp_version());
    }

    @Test
    public void aLockDueBothBleAndAppFirmwareIsOfferedEachOnce() {
        com.valtetro.ydservice.model.ble.OTA_meta_info ble = new com.valtetro.ydservice.model.ble.OTA_meta_info();
        ble.setOta_type(VersionUtils.OTA_TYPE_BLE);
        ble.setPriority(2);
        com.valtetro.ydservice.model.ble.OTA_meta_info appImage = new com.valtetro.ydservice.model.ble.OTA_meta_info();
        appImage.setOta_type(VersionUtils.OTA_TYPE_APP);
        appImage.setPriority(1);
        com.valtetro.ydservice.model.ble.LockStatusInfo lock = new com.valtetro.ydservice.model.ble.LockStatusInfo();
        lock.setApp_version("2.8.0.0");
        lock.setBle_version("1.0.0.0");
        assertEquals(java.util.Arrays.asList(VersionUtils.OTA_TYPE_BLE, VersionUtils.OTA_TYPE_APP),
                VersionUtils.getOtaSort(lock, java.util.Arrays.asList(ble, appImage)));
    }

    @Test
    public void aButtonKeyTakesItsNewFirmwareThroughTheScanScreen() throws Exception {
        CloudServer server = LockPageTest.loggedInWithSdk("13800138042");
        StandInLock lock = StartSupport.bindLock("13800138042");
        // Binds the key under the lock in the cloud and keeps the uuid the key page is opened
        // with.
        String keyUuid = server.bindDevice("13800138042", "blekey", "BK0042", "BK-01", "KEY1", lock.uuid);
        // The reported MAC is the radio address C4:7F:51:0A:12:B2 with its bytes in reverse order.
        server.deviceOnline("blekey", "BK0042", "B2120A517FC4", "BK-01", null); // its MAC as it told it when added
        StandInKey key = LockRadio.install(StandInKey.install("C4:7F:51:0A:12:B2", "BK0042"));
        server.addFirmware("BK-01", "9.9.9", "修复已知问题", StandInKey.image("9.9.9"));
        Intent intent = new Intent(app, IntelligentKeyDetailActivity.class).putExtra("intelligent_key_uuid", keyUuid)
                .putExtra("lock_uuid", lock.uuid).putExtra("parent", "GOD");
        IntelligentKeyDetailActivity page = Robolectric.buildActivity(IntelligentKeyDetailActivity.class, intent).setup().get();
        // The row's label reads 下载新版本 once the cloud's newer image is known.
        LockPageTest.pumpUntil(() -> "下载新版本".equals(text(page, R.id.tv_intelligent_key_hardware_upgrade_des)), "offered");

        page.findViewById(R.id.fl_intelligent_key_hardware_upgrade).performClick();
        // After the download the label turns to 点击升级, and the next press starts ScanActivity for a
        // result.
        LockPageTest.pumpUntil(() -> "点击升级".equals(text(page, R.id.tv_intelligent_key_hardware_upgrade_des)), "downloaded");
        page.findViewById(R.id.fl_intelligent_key_hardware_upgrade).performClick();
        // The intent is taken from the page's for-result start, so the result can be fed back
        // below.
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        LockPageTest.pumpUntil(screen::isFinishing, "updated");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("9.9.9", key.appVersion);

        // Robolectric does not return the screen's result to the page by itself, so it is
        // delivered here.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, null);
        // Once the key reports the new version, the upgrade row is hidden.
        LockPageTest.pumpUntil(() -> page.findViewById(R.id.fl_intelligent_key_hardware_upgrade).getVisibility() == View.GONE, "up to date");
    }

    @Test
    public void theScanScreenFailsWhenTheCloudHasNoFirmwareForTheKey() throws Exception {
        // The cloud is given no firmware for BK-01 here, so only the local file exists.
        CloudServer server = LockPageTest.loggedInWithSdk("13800138043");
        StandInLock lock = StartSupport.bindLock("13800138043");
        String keyUuid = server.bindDevice("13800138043", "blekey", "BK0043", "BK-01", "KEY1", lock.uuid);
        LockRadio.install(StandInKey.install("C4:7F:51:0A:12:B3", "BK0043"));
        // A local image is present, so the failure comes from the cloud lookup and not from a
        // missing file.
        FileUtils.writeSmartKeyOtaInFileByRdA(StandInKey.image("9.9.9"), app); // downloaded before the maker took it down
        Intent scan = new Intent(app, ScanActivity.class).putExtra("smart_key_mac", "C4:7F:51:0A:12:B3").putExtra("smart_key_uuid", keyUuid);
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class, scan).setup();
        LockPageTest.pumpUntil(screen.get()::isFinishing, "ended");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        // Destroying the screen stops whatever it started, before the next test runs.
        screen.destroy();
    }

    @Test
    public void theScanScreenFailsWhenThePhoneWillNotScan() {
        // No login or cloud setup is done here; the screen fails on scanning alone.
        FileUtils.writeSmartKeyOtaInFileByRdA(StandInKey.image("9.9.9"), app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Airplane mode with Bluetooth enabled leaves the adapter on but lets no LE scan run.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1); // Bluetooth left on, no LE scan
        Intent scan = new Intent(app, ScanActivity.class).putExtra("smart_key_mac", "C4:7F:51:0A:12:B4");
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class, scan).setup();
        // The screen finishes during setup itself, so no pumping is needed.
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        screen.destroy();
    }

    /**
     * Reads a TextView's current text, used to poll the pages' labels.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
