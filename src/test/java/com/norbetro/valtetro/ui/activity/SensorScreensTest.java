/*
 * Exercises the door-sensor screens with Robolectric, seeding state in two ways. Some tests place
 * devices directly into the DeviceInfoManager singleton the screens read; others bind them on
 * CloudServer under a logged-in account. Screens opened for a result are followed by reading the
 * next started intent and replying with receiveResult. Tests that depend on timed polling either
 * repeat waitFor or sleep in real time while idling the main looper, through pass. Helpers build
 * Remind_time periods from whole hours and read one view's text from each row of a pull-to-refresh
 * list.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.loopj.android.http.RequestParams;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.Remind_time;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.SettingsOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door sensor's detail, settings and gateway screens as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {

    @Test
    public void detailClosesWhenSettingsUnbindTheSensor() throws Exception {
        CloudSupport.clicksEnabled();
        CloudSupport.loggedIn("13700000002");
        // Only the fields the detail screen needs are set, and the sensor is stored in
        // DeviceInfoManager under the same uuid the intent carries.
        SensorInfo sensor = new SensorInfo();
        sensor.setUuid("DDS0000000000001");
        sensor.setRole(1);
        sensor.setModel("DSL-C05");
        sensor.setNickname("前门");
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).addSensorInfo(sensor);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SensorDetailActivity.class)
                .putExtra("uuid", "DDS0000000000001");
        SensorDetailActivity detail = Robolectric.buildActivity(SensorDetailActivity.class, open).setup().get();

        // iv_right opens the settings screen for a result, as the next assertion confirms.
        detail.findViewById(R.id.iv_right).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SensorSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Replies with ACTIVITY_RESULT_UNBIND and no data intent, so the detail screen must finish
        // on the result code alone.
        shadowOf(detail).receiveResult(settings.intent, SensorDetailActivity.ACTIVITY_RESULT_UNBIND, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void replaceGatewayShowsThePickedGateway() throws Exception {
        CloudSupport.clicksEnabled();
        // The center_name extra carries the gateway's uuid, and the screen shows the nickname
        // stored in that gateway's SettingsOld.
        CenterInfo center = new CenterInfo();
        center.setUuid("GW00000000000001");
        SettingsOld settings = new SettingsOld();
        settings.setNickname("客厅网关");
        center.setSettings(settings);
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).addCenterInfo(center);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReplaceSensorGatewayActivity.class)
                .putExtra("center_name", "GW00000000000001");
        ReplaceSensorGatewayActivity screen = Robolectric.buildActivity(ReplaceSensorGatewayActivity.class, open).setup().get();
        TextView name = screen.findViewById(R.id.tv_center_desc);
        assertEquals("客厅网关", name.getText().toString());

        screen.findViewById(R.id.btn_add_gateway).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChooseCenterActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The returned name is not in DeviceInfoManager, so the screen must show the centername
        // extra exactly as given.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("centername", "卧室网关"));
        assertEquals("卧室网关", name.getText().toString());
    }

    @Test
    public void historyListsWhatTheGatewayReportedNewestFirst() throws Exception {
        CloudSupport.loggedIn("13700000031");
        CloudServer server = CloudSupport.cloud();
        String sensor = server.bindDevice("13700000031", "sensor", "DS0031", "DDS-02", "DS31",
                server.bindDevice("13700000031", "gateway", "GW0031", "DC-MC01", "GW31", null));
        // A true report, then a false one. Newest first means the false report's text heads the
        // list and the true one's follows.
        server.sensorReports("DS0031", true);
        server.sensorReports("DS0031", false);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SensorHistoryActivity.class)
                .putExtra("extra_uuid", sensor).putExtra("nickname", "DS31");
        SensorHistoryActivity history = Robolectric.buildActivity(SensorHistoryActivity.class, open).setup().get();
        // The history loads asynchronously; waiting for exactly two rows avoids reading a list
        // that is only partly built.
        CloudSupport.waitFor(() -> rows(history, R.id.tv_sensor_operation).size() == 2);
        assertEquals(Arrays.asList("关闭", "打开"), rows(history, R.id.tv_sensor_operation));
    }

    @Test
    public void homeLocationSetComesBackOnTheDefendPage() throws Exception {
        CloudSupport.loggedIn("13700000036");
        CloudServer server = CloudSupport.cloud();
        String sensor = server.bindDevice("13700000036", "sensor", "DS0036", "DDS-02", "DS36",
                server.bindDevice("13700000036", "gateway", "GW0036", "DC-MC01", "GW36", null));
        // the location SetLocationActivity uploads (api/dds/v1/geo), sent here through the app's client: the
        // location and Wi-Fi managers are singletons that would keep this test's phone for the next tests
        RequestParams geo = HttpManager.getGeneralParam(RuntimeEnvironment.getApplication(), HttpUrl.METHOD_MODIFY_SENSOR_UPLOAD_GEO_AND_WIFI);
        geo.put("uuid", sensor);
        geo.put("lon", "121.47");
        geo.put("lat", "31.23");
        geo.put("radius", "300");
        geo.put("address", "人民广场");
        boolean[] set = new boolean[1];
        GlobalParam.gHttpMethod.uploadSensorGeoAndWifi(RuntimeEnvironment.getApplication(), geo, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                set[0] = true;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onWrong(int wrongCode, String wrongMsg) {
            }
        });
        // The geo upload must be stored on the server before the detail page asks for the sensor,
        // or that answer would carry no location.
        CloudSupport.waitFor(() -> set[0]);

        SensorInfo known = new SensorInfo(); // as the device list left it before
        known.setUuid(sensor);
        known.setModel("DDS-02");
        known.setRole(1);
        // This local entry has no geo, so the wait below only ends once the page has refreshed the
        // sensor from the server.
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).addSensorInfo(known);
        SensorDetailActivity detail = Robolectric.buildActivity(SensorDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SensorDetailActivity.class).putExtra("uuid", sensor)).setup().get();
        ListView defend = detail.findViewById(R.id.lv_defend);
        CloudSupport.waitFor(() -> { // the page asks the cloud for the sensor every 3 s
            // Advancing the looper clock by 1 s per poll lets the page's timed request come due,
            // where plain idling would never reach it.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return defend.getCount() > 0 && DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).getSensorInfo(sensor).getGeo() != null;
        });
        // The row click starts SettingDefendTimeActivity. Its intent, taken from the detail
        // screen, builds that page with whatever the detail passed along, including the location.
        defend.performItemClick(null, 0, 0);
        SettingDefendTimeActivity page = Robolectric.buildActivity(SettingDefendTimeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The GPS row must be visible, and its text must be the address uploaded above.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_gps_msg).getVisibility());
        assertEquals("人民广场", ((TextView) page.findViewById(R.id.tv_gps_msg)).getText().toString());
    }

    @Test
    public void sensorPairedOnAnotherGatewayMovesThere() throws Exception {
        CloudSupport.clicksEnabled();
        CloudSupport.loggedIn("13700000037");
        CloudServer server = CloudSupport.cloud();
        // The sensor starts under the old gateway. The other gateway is bound too, and only it is
        // placed in DeviceInfoManager.
        String old = server.bindDevice("13700000037", "gateway", "GW0037", "DC-MC01", "GW37", null);
        String sensor = server.bindDevice("13700000037", "sensor", "DS0037", "DDS-02", "DS37", old);
        String other = server.bindDevice("13700000037", "gateway", "GW0038", "DC-MC01", "GW38", null);
        CenterInfo center = new CenterInfo();
        center.setUuid(other);
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).addCenterInfo(center);
        server.sensorPairs("DS0037"); // the user holds the sensor's button

        // Adding starts from the other gateway, so a sensor found while still belonging to the old
        // gateway must move over.
        Activity step1 = Robolectric.buildActivity(AddNewSensorStep1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddNewSensorStep1Activity.class).putExtra("center_id", other)).setup().get();
        step1.findViewById(R.id.btn_next_step).performClick();
        Activity process = Robolectric.buildActivity(AddNewSensorProcessActivity.class, shadowOf(step1).getNextStartedActivity()).setup().get();
        // Each of up to six rounds is one full waitFor, and the loop stops as soon as the process
        // screen has started its next activity.
        for (int i = 0; i < 6 && shadowOf(process).peekNextStartedActivity() == null; i++) { // its first check comes after 6 s
            CloudSupport.waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);
        }
        assertNotNull(shadowOf(process).peekNextStartedActivity());
        // After the move, the manager must hold exactly this one sensor, with its parent changed
        // from the old gateway to the other.
        List<SensorInfo> sensors = DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).getmSensors();
        assertEquals(1, sensors.size());
        assertEquals(sensor, sensors.get(0).getUuid());
        assertEquals(other, sensors.get(0).getParent());
    }

    @Test
    public void quittingAfterTheSensorWasFoundBindsNothing() throws Exception {
        CloudSupport.clicksEnabled();
        CloudSupport.loggedIn("13700000043");
        String gateway = CloudSupport.cloud().bindDevice("13700000043", "gateway", "GW0043", "DC-MC01", "GW43", null);
        ActivityController<AddNewSensorProcessActivity> process = Robolectric.buildActivity(AddNewSensorProcessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddNewSensorProcessActivity.class).putExtra("center_id", gateway)).setup();
        pass(85); // its first check (after 6 s) finds the new sensor, which the next round (6 s on) binds
        process.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick(); // 确定: quit
        // The activity goes through pause, stop and destroy, then 6 more seconds pass. This gives
        // any pending bind round a chance to fire after quitting; none may start a screen.
        process.pause().stop().destroy();
        pass(60);
        assertNull(shadowOf(process.get()).peekNextStartedActivity()); // else the bound sensor's page
    }

    @Test
    public void gatewayScanGivesTheCameraBackWhileTheUserIsAway() {
        com.norbetro.valtetro.StartSupport.prepare(); // the scan's beep sound, as the phone plays it
        ActivityController<CameraActivity> scan = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                        .putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_SENSOR)).setup();
        // The camera field is read by reflection, and read again after resuming; that second
        // object must not be released.
        Camera camera = ReflectionHelpers.getField(scan.get(), "mCamera");
        scan.pause().stop(); // the user leaves the scan for another app
        assertTrue(shadowOf(camera).isReleased());
        scan.restart().start().resume(); // and comes back to it
        Camera again = ReflectionHelpers.getField(scan.get(), "mCamera");
        assertFalse(shadowOf(again).isReleased());
        // Exactly one child in cameraPreview after resuming means no second preview view was
        // stacked on the first.
        assertEquals(1, ((FrameLayout) scan.get().findViewById(R.id.cameraPreview)).getChildCount());
    }

    @Test
    public void managerHasNoRenameRowWithHisName() throws Exception {
        CloudSupport.loggedIn("13700000041");
        MemberInfo me = new MemberInfo();
        me.setUserid("13700000041");
        me.setNickname("我");
        GlobalParam.mCurUserRole = 1; // as the sensor page sets it from the manager's tile
        SensorMemberDetailActivity page = Robolectric.buildActivity(SensorMemberDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SensorMemberDetailActivity.class).putExtra("member", me)).setup().get();
        // The member shown has the logged-in user's own id and the role is manager, so the
        // nickname row must not be visible.
        assertFalse(page.findViewById(R.id.tv_nickname).isShown());
    }

    @Test
    public void newDefendPeriodInsideOneAcrossMidnightClashes() {
        AddDefendTimeActivity page = Robolectric.buildActivity(AddDefendTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDefendTimeActivity.class)
                        .putExtra("remind_time_list", new ArrayList<Remind_time>())).setup().get();
        // 22 to 6 wraps past midnight, covering 22–24 and then 0–6. Hours 1 to 3 lie inside it, so
        // judgeInTime reports a clash.
        assertTrue(page.judgeInTime(period(1, 3), period(22, 6)));
        // 6 to 22 begins where 22 to 6 ends and ends where it begins, so periods that only touch
        // at their edges do not clash.
        assertFalse(page.judgeInTime(period(6, 22), period(22, 6)));
    }

    @Test
    public void editedDefendPeriodSavesWithoutClashingWithItsOldSelf() throws Exception {
        CloudSupport.loggedIn("13700000042");
        CloudServer server = CloudSupport.cloud();
        String sensor = server.bindDevice("13700000042", "sensor", "DS0042", "DDS-02", "DS42",
                server.bindDevice("13700000042", "gateway", "GW0042", "DC-MC01", "GW42", null));
        // The list already holds 9–12, and the period being edited is also 9–12, so saving must
        // not count it as clashing with its own entry.
        ArrayList<Remind_time> periods = new ArrayList<>(Arrays.asList(period(9, 12), period(14, 18)));
        SettingDefendTimeActivity page = Robolectric.buildActivity(SettingDefendTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingDefendTimeActivity.class).putExtra("extra_uuid", sensor)
                        .putExtra("remind_time", period(9, 12)).putExtra("remind_time_list", periods)).setup().get();
        page.findViewById(R.id.save_btn).performClick();
        // The save request is asynchronous, so the test waits for the page to finish before
        // reading the latest toast's custom tv_toast text.
        CloudSupport.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals("修改防护时段成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast)).getText().toString());
    }

    /** Lets that many tenths of a second pass, the main looper running what comes. */
    private static void pass(int tenths) throws InterruptedException {
        // Each step sleeps 100 ms of real time, then runs anything that became due on the main
        // looper. For example, 85 tenths is 8.5 s.
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }

    private static Remind_time period(int begin, int end) {
        // Only the begin and end hours are set; every other field keeps Remind_time's defaults.
        Remind_time time = new Remind_time();
        time.setBegin_h(begin);
        time.setEnd_h(end);
        return time;
    }

    /** The text of that view in each row the list's adapter shows. */
    private static List<String> rows(Activity screen, int id) {
        // getRefreshableView returns the inner ListView of the pull-to-refresh wrapper, whose
        // adapter holds the rows.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefresh_listview)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        // Rows are built through the adapter with no recycled view, so rows off screen count too.
        // A missing adapter gives an empty list, letting waitFor keep polling instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
            // Rows without that view are skipped rather than causing a failure.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
