package standin.lock;

import android.app.Application;
import android.content.Intent;

import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.AddIntelligentKeyPrepareActivity;
import com.norbetro.valtetro.ui.activity.IntelligentKeyInstructionsActivity;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.valtetro.ydservice.GlobalParam;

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
 * key's instructions.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonKeyTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void addingAButtonKeyPairsItWithTheLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedIn("13800138031");
        YDBleManager sdk = LockJobsTest.freshSdk();
        sdk.setAccessToken4C(app, GlobalParam.mUserInfo.getAccessToken());
        sdk.setPhoneNum(app, "13800138031");
        StandInLock lock = StartSupport.bindLock("13800138031", "2.4.0.0");
        StandInKey key = LockRadio.install(StandInKey.install("C4:7F:51:0A:12:B1", "BK0031"));

        // as the member page's "纽扣蓝牙钥匙" opens it for the owner
        Intent intent = new Intent(app, AddIntelligentKeyPrepareActivity.class).putExtra("uuid", lock.uuid)
                .putExtra("user_id", "13800138031").putExtra("parent", "GOD").putExtra("lock_model", "DSL-C05");
        AddIntelligentKeyPrepareActivity screen = Robolectric.buildActivity(AddIntelligentKeyPrepareActivity.class, intent).setup().get();
        LockPageTest.pumpUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, "added");
        assertEquals(IntelligentKeyInstructionsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(lock.uuid, key.lockUuid); // the key took the key_buf for its challenge
        assertEquals(2, lock.bleKeys().size()); // the phone's key and the button key
    }
}
