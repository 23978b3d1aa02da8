/*
 * Drives adding a gateway through its screens against the CloudServer from StartSupport.prepare().
 * A user is registered and logged in, the local gateway list is emptied, and one gateway is put
 * online under a known sn. The menu's grant callback opens the first add step, and that step's
 * bind type is carried into the manual sn entry screen. An sn no gateway has is expected to raise
 * a toast, and the online gateway's sn is expected to open lock pairing with that gateway's id.
 * Server replies arrive off the main thread, so each wait alternates a short sleep with running
 * the main looper.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.view.MoreWindow;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding a gateway from the device list's menu: an sn no gateway has is refused, the new gateway's is bound. */
@RunWith(RobolectricTestRunner.class)
public class AddGatewayTest {

    @Test
    public void theMenuLeadsToBindingTheNewGatewayBySn() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register("13800000032", "pw1234");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800000032"), UserInfoBean.class);
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).replaceCenterList(new ArrayList<>()); // no gateway yet
        // deviceOnline returns the id that the pairing screen must later receive as center_id.
        String gateway = server.deviceOnline("gateway", "CNJL0010000000000032", "9C:A5:25:3F:32:00", "DC-MC01", null);

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        new MoreWindow(list).requestSuccess(); // 添加网关, the camera granted
        Intent step1 = shadowOf(list).getNextStartedActivity();
        Robolectric.buildActivity(AddCenterStep1Activity.class, step1).setup(); // opens
        // 下一步 → the scan → 手动输入, as CameraActivity hands it on
        Intent manual = new Intent(RuntimeEnvironment.getApplication(), InputSnActivity.class);
        manual.putExtra("add_device", 1);
        // The bind type is copied from the intent the first step was started with, so the entry
        // screen sees the type the menu chose.
        manual.putExtra("bind_locker_type", step1.getStringExtra("bind_locker_type"));
        InputSnActivity input = Robolectric.buildActivity(InputSnActivity.class, manual).setup().get();

        // The sn is typed with spaces, and the second submit expects the same grouping to match
        // the unspaced sn put online above.
        submit(input, "CNJL0 01000 00000 00099");
        // This loop runs at most 50 passes of 100 ms, about five seconds. If no toast comes, the
        // assertion below fails on null text.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            pass();
        }
        assertEquals("设备未注册", ShadowToast.getTextOfLatestToast());

        submit(input, "CNJL0 01000 00000 00032");
        Intent next = null;
        // Here the started activity is polled instead of the toast, because the first toast is
        // still the latest one.
        for (int i = 0; i < 50 && next == null; i++) {
            pass();
            next = shadowOf(input).getNextStartedActivity();
        }
        assertEquals(AddLockStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(gateway, next.getStringExtra("center_id"));
    }

    private static void submit(InputSnActivity input, String sn) {
        ((TextView) input.findViewById(R.id.edit_sn)).setText(sn);
        input.findViewById(R.id.tv_right).performClick();
    }

    /**
     * The sleep gives the reply thread time to answer, and idling then runs whatever it posted to
     * the main looper.
     */
    private static void pass() throws InterruptedException {
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }
}
