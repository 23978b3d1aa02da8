package standin.lock;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.LockDetailActivity;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The lock page of a lock bound in the cloud stand-in: it connects through the SDK to the stand-in
 * lock, and a tap opens it (the SDK first hands the lock the BLE key the cloud issued). A lock on a
 * free trial asks its user for the trial questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPageTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    /** The user's bound lock's page, opened as the home screen opens it; onTrial: the lock is lent on a free trial. */
    private static LockDetailActivity openPage(StandInLock[] lock, boolean onTrial) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = StartSupport.prepare();
        server.register("13800138011", "pw1234");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800138011"), UserInfoBean.class);
        lock[0] = StartSupport.bindLock("13800138011");
        if (onTrial) {
            server.lockOnTrial("SN0001");
        }
        LockJobsTest.freshSdk().setPhoneNum(app, "13800138011");

        DeviceBaseInfo device = new DeviceBaseInfo();
        device.setDeviceType("102");
        device.setDeviceObj(firstLock(app));
        Intent intent = new Intent(app, LockDetailActivity.class).putExtra("deviceobj", device);
        return Robolectric.buildActivity(LockDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aLockOnTrialAsksForTheTrialQuestionnaire() throws Exception {
        LockDetailActivity page = openPage(new StandInLock[1], true);
        pumpUntil(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.norbetro.valtetro.ui.fragment.QuestionnaireFragment), "asked");
    }

    @Test
    public void tapOpensTheBoundLock() throws Exception {
        StandInLock[] lock = new StandInLock[1];
        LockDetailActivity page = openPage(lock, false);

        TextView state = page.findViewById(R.id.tv_unlock_text);
        pumpUntil(() -> state.isShown() && "点击开锁".contentEquals(state.getText()), "connected");
        // ButterKnife re-enables clicks from a posted task that an earlier test's end may have dropped
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        page.findViewById(R.id.rl_open_lock_view).performClick();
        pumpUntil(() -> "已开锁".contentEquals(state.getText()), "opened");
        assertEquals(1, lock[0].openings().size());
    }

    /** The first lock of the logged-in user's device list, read as the home screen reads it. */
    @SuppressWarnings("unchecked")
    static LockInfo firstLock(Application app) throws InterruptedException {
        Object[][] devices = new Object[1][];
        RequestParams params = HttpManager.getGeneralParam(app, HttpUrl.METHOD_GET_DEVICES);
        HttpMethods.getUserDeviceList(app, params, new HttpInterface.GeneralCallback() {
            public void onSuccess(Object... objects) {
                devices[0] = objects;
            }

            public void onError(int code, String msg) {
                fail(msg);
            }

            public void onWrong(int status, String msg) {
                fail(msg);
            }
        });
        pumpUntil(() -> devices[0] != null, "device list");
        return ((List<LockInfo>) devices[0][0]).get(0);
    }

    /** Runs the main looper as time passes (the SDK, the lock and the HTTP client use real threads). */
    static void pumpUntil(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not " + what);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
