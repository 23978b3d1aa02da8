/*
 * Checks the account's lock-management screens against CloudServer. Each test registers and logs
 * in a phone through LockPageTest.loggedIn and binds devices with bindDevice. It then builds the
 * activity with Robolectric, taps its views and uses LockPageTest.pumpUntil to wait for the
 * asynchronous cloud replies to land. The device-manager tests enter delete mode through the 管理
 * popup menu. The NFC tests open the card list either from the lock settings hub or directly by
 * device id.
 */
package standin.lock;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.activity.DeviceManagerActivity;
import com.norbetro.valtetro.ui.activity.LockSettingActivity;
import com.norbetro.valtetro.ui.activity.NfcKeyListActivity;
import com.norbetro.valtetro.ui.activity.Clicks;
import com.valtetro.ydservice.model.ble.NfcCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.lock.LockPageTest.pumpUntil;

/**
 * The screens that manage the account's locks, against the cloud stand-in: the device manager's
 * delete mode deletes a lock; the lock settings' NFC card list lists the members' cards.
 */
@RunWith(RobolectricTestRunner.class)
public class LockManagementTest {

    @Test
    public void theDeviceManagersDeleteModeDeletesThePickedLock() throws Exception {
        // Each test in this class uses its own phone number, so its account and bound devices stay
        // apart from the others'.
        CloudServer server = LockPageTest.loggedIn("13800138031");
        server.bindDevice("13800138031", "v2", "V20031", "XFCL301", "V2LOCK", null);
        DeviceManagerActivity page = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.deviceList);
        // The list fills from the cloud's reply, so the test waits for its single entry before
        // touching the page.
        pumpUntil(() -> list.getAdapter().getItemCount() == 1, "listed");
        assertEquals("我的设备", ((TextView) page.findViewById(R.id.tv_titlebar_title)).getText().toString());
        // The delete bar stays hidden until delete mode is switched on.
        assertFalse(page.findViewById(R.id.ll_device_del).isShown());

        page.findViewById(R.id.tv_right).performClick(); // 管理
        // The menu opened by 管理 is a PopupWindow, reached through the application's shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.del_device).performClick();
        // The list is measured and laid out at 1080x1920 so the RecyclerView has a child view at
        // position 0 to click.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        page.findViewById(R.id.ll_device_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick(); // 确认
        // Waits until the latest dialog has an img_icon view, which tells the result dialog apart
        // from the confirmation dialog.
        pumpUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.img_icon) != null, "deleted");
        assertEquals("设备删除成功！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick(); // 我知道了
        // After 我知道了 is tapped, the list no longer holds the deleted lock.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void deletingWithNoLockPickedLeavesNoSpinner() throws Exception {
        CloudServer server = LockPageTest.loggedIn("13800138033");
        server.bindDevice("13800138033", "v2", "V20033", "XFCL301", "V2LOCK", null);
        DeviceManagerActivity page = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.deviceList);
        pumpUntil(() -> list.getAdapter().getItemCount() == 1, "listed");
        page.findViewById(R.id.tv_right).performClick(); // 管理
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.del_device).performClick();
        // No list entry was clicked, so delete runs with no lock picked; the test only requires
        // that no dialog is left showing after 确认.
        page.findViewById(R.id.ll_device_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick(); // 确认
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theNfcCardListListsTheMembersCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = LockPageTest.loggedIn("13800138032");
        // The uuid that bindDevice returns ties both the card entry and the blekey device to this
        // lock.
        String uuid = server.bindDevice("13800138032", "lock", "SN0032", "PFPL803", "DOOR", null); // a lock with a card reader
        server.addLockEntry(uuid, "card", 1, "13800138032", "CARD1");
        server.bindDevice("13800138032", "blekey", "BK0032", "BK-01", "KEY1", uuid);

        LockSettingActivity hub = Robolectric.buildActivity(LockSettingActivity.class,
                new Intent(app, LockSettingActivity.class).putExtra("lockinfo", LockPageTest.firstLock(app))).setup().get();
        Clicks.tap(hub.findViewById(R.id.rl_nfc_key));
        // Robolectric records started activities without launching them, so the intent the hub
        // started is taken from its shadow and built here as a new activity.
        NfcKeyListActivity cards = Robolectric.buildActivity(NfcKeyListActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView list = cards.findViewById(R.id.nfc_key_list);
        // Waits for any entry and then asserts exactly one, the card named CARD1 given to
        // addLockEntry.
        pumpUntil(() -> list.getAdapter().getCount() > 0, "listed");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CARD1", ((NfcCardInfo) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void theNfcCardListOffersAddingTheFirstCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = LockPageTest.loggedIn("13800138034");
        String uuid = server.bindDevice("13800138034", "lock", "SN0034", "PFPL803", "DOOR", null); // no cards yet
        NfcKeyListActivity cards = Robolectric.buildActivity(NfcKeyListActivity.class,
                new Intent(app, NfcKeyListActivity.class).putExtra("device_id", uuid)).setup().get();
        // With no cards on the lock, once loading has hidden the list, the iv_right button must be
        // visible.
        pumpUntil(() -> !cards.findViewById(R.id.nfc_key_list).isShown(), "loaded");
        assertTrue(cards.findViewById(R.id.iv_right).isShown());
    }
}
