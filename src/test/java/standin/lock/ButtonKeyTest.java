package standin.lock;

import android.app.Application;
import android.content.Intent;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.AddIntelligentKeyPrepareActivity;
import com.norbetro.valtetro.ui.activity.IntelligentKeyDetailActivity;
import com.norbetro.valtetro.ui.activity.IntelligentKeyInstructionsActivity;
import com.norbetro.ydbleapi.manager.YDBleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a button key to a member of a new-protocol lock: the screen pairs the key on the air with
 * the lock, hands the lock the phone's key and then the button key the cloud issued, and opens the
 * key's instructions. Unbinding it from its page over Bluetooth takes it out of the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonKeyTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void addingAButtonKeyPairsItWithTheLock() throws Exception {
        StandInLock lock = addButtonKey("13800138031", "C4:7F:51:0A:12:B1");
        assertEquals(2, lock.bleKeys().size()); // the phone's key and the button key
    }

    @Test
    public void unbindingAButtonKeyTakesItOutOfTheLock() throws Exception {
        StandInLock lock = addButtonKey("13800138032", "C4:7F:51:0A:12:B2");
        Application app = RuntimeEnvironment.getApplication();
        StandInLock.BleKey buttonKey = lock.bleKeys().stream().filter(k -> !k.isDefault).findFirst().get();
        java.lang.reflect.Field registered = YDBleManager.class.getDeclaredField("mIntelligentKeyUuid");
        registered.setAccessible(true);
        // as the key's row on its member's page opens its page
        Intent intent = new Intent(app, IntelligentKeyDetailActivity.class).putExtra("intelligent_key_uuid",
                (String) registered.get(YDBleManager.getInstance())).putExtra("intelligent_key_id", buttonKey.id)
                .putExtra("lock_uuid", lock.uuid).putExtra("parent", "GOD");
        IntelligentKeyDetailActivity page = Robolectric.buildActivity(IntelligentKeyDetailActivity.class, intent).setup().get();

        page.findViewById(R.id.tv_unbind_intelligent_key).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_wnd_action1).performClick();
        LockPageTest.pumpUntil(page::isFinishing, "unbound");
        assertEquals(1, lock.bleKeys().size()); // the phone's key only
    }

    /** A new-protocol lock bound to phone, and a button key at mac added to its owner as the member page adds it. */
    private static StandInLock addButtonKey(String phone, String mac) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk(phone);
        StandInLock lock = StartSupport.bindLock(phone, "2.4.0.0");
        StandInKey key = LockRadio.install(StandInKey.install(mac, "BK" + phone.substring(7)));

        Intent intent = new Intent(app, AddIntelligentKeyPrepareActivity.class).putExtra("uuid", lock.uuid)
                .putExtra("user_id", phone).putExtra("parent", "GOD").putExtra("lock_model", "DSL-C05");
        AddIntelligentKeyPrepareActivity screen = Robolectric.buildActivity(AddIntelligentKeyPrepareActivity.class, intent).setup().get();
        LockPageTest.pumpUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, "added");
        assertEquals(IntelligentKeyInstructionsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(lock.uuid, key.lockUuid); // the key took the key_buf for its challenge
        return lock;
    }
}
