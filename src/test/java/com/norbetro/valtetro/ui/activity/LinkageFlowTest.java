/*
 * Drives the scene editor screens one at a time and checks what they write into LinkageStatic.
 * Each screen is built with Robolectric from the Intent the previous screen started.
 * LinkageStatic.linkage and LinkageStatic.equipments are static state shared by these screens, so
 * each test that uses them resets them before its first screen; LinkageIfTiming.cronDaysList is
 * set directly in the same way. The cloud tests register a user on the CloudServer from
 * StartSupport.prepare() and fill GlobalParam.mUserInfo from its login reply. They then poll the
 * main looper until the asynchronous replies arrive.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.common.LinkageStatic;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.UserInfoBean;
import com.valtetro.ydservice.model.linkageModel.EquipmentBundle;
import com.valtetro.ydservice.model.linkageModel.Info;
import com.valtetro.ydservice.model.linkageModel.LinkageIfParentEntity;
import com.valtetro.ydservice.model.linkageModel.Period;

import standin.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Building a scene's trigger: "手动执行", or a door sensor's event from the cloud's abilities. */
@RunWith(RobolectricTestRunner.class)
public class LinkageFlowTest {

    /**
     * Measures and lays the RecyclerView out at a fixed 1080x1920 so its view holders are bound
     * before one is looked up. findViewHolderForAdapterPosition returns null for a position with
     * no laid-out holder, and the click would then throw.
     */
    private static void clickRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_linkage_if);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void manualSceneWithPush() {
        // A fresh Info and an empty equipment list leave row 0 as the manual trigger, as the rule
        // identifier checked below shows.
        LinkageStatic.linkage = new Info();
        LinkageStatic.equipments = new ArrayList<EquipmentBundle>();

        Activity ifScreen = Robolectric.buildActivity(LinkageIfActivity.class).setup().get();
        clickRow(ifScreen, 0);
        Intent then = shadowOf(ifScreen).getNextStartedActivity();
        assertEquals(LinkageThenActivity.class.getName(), then.getComponent().getClassName());
        assertEquals(103, then.getIntExtra("from", 0));
        assertEquals("general.notify.manual", LinkageStatic.linkage.getRules().get(0).getIdentifier());

        // The started Intent is passed in as-is, so the then-screen gets the same extras a real
        // start would give it, including "from".
        Activity thenScreen = Robolectric.buildActivity(LinkageThenActivity.class, then).setup().get();
        clickRow(thenScreen, 0);
        assertEquals(LinkageNewBulidActivity.class.getName(),
                shadowOf(thenScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("general.action.push", LinkageStatic.linkage.getActions().get(0).getIdentifier());
        // The description joins the trigger and the action, so it matches only after both rows
        // have been picked.
        assertEquals("如果手动执行-向手机发送通知", LinkageStatic.linkage.getDescription());
    }

    @Test
    public void doorSensorTriggerIsListed() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register("13800000012", "Abc12345!");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800000012"), UserInfoBean.class);
        // The gateway call's return value is passed as the sensor's last argument, which binds the
        // sensor under that gateway.
        String gateway = server.bindDevice("13800000012", "gateway", "GW0001", "DC-MC01", "GW1", null);
        server.bindDevice("13800000012", "sensor", "DS0001", "DDS-02", "DS1", gateway);
        LinkageStatic.linkage = new Info();
        // equipments is null here, where the manual tests use an empty list. The bound devices'
        // rows arrive later, as the wait below shows.
        LinkageStatic.equipments = null;

        Activity ifScreen = Robolectric.buildActivity(LinkageIfActivity.class).setup().get();
        RecyclerView rows = ifScreen.findViewById(R.id.rv_linkage_if);
        // Up to 300 rounds of idling the main looper and sleeping 10 ms (about 3 s) until at least
        // three rows exist. If the rows never come, the click on row 2 fails.
        for (int i = 0; i < 300 && rows.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        clickRow(ifScreen, 2);
        Intent open = shadowOf(ifScreen).getNextStartedActivity();
        Activity abilities = Robolectric.buildActivity(LinkageIfAbilityActivity.class, open).setup().get();
        ExpandableListView list = abilities.findViewById(R.id.elv_linkage_if_lock);
        // The door sensor's abilities form two groups, and the first is titled 门磁打开.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("门磁打开", ((LinkageIfParentEntity) list.getExpandableListAdapter().getGroup(0)).getParentTitle());

        // Flat position 0 is the first group's header. Clicking it picks that event and starts the
        // then-screen for a result, so the intent is read from getNextStartedActivityForResult.
        list.performItemClick(null, 0, 0);
        Intent then = shadowOf(abilities).getNextStartedActivityForResult().intent;
        assertEquals(LinkageThenActivity.class.getName(), then.getComponent().getClassName());
        assertEquals("norbetro.dds.open", LinkageStatic.linkage.getRules().get(0).getIdentifier());
        assertEquals("如果门磁打开", LinkageStatic.linkage.getDescription());
    }

    @Test
    public void customDaysShowAgainAndAreKept() {
        // With 1 to 5 stored, the Monday mark must show and the Sunday mark stay hidden when the
        // screen opens.
        LinkageIfTiming.cronDaysList = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5)); // as picked before
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LinkageCustomizeCheckActivity.class)
                .putExtra("from", 107).putExtra("isCustomize", 1);
        Activity days = Robolectric.buildActivity(LinkageCustomizeCheckActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, days.findViewById(R.id.iv_customize_check_mon).getVisibility());
        assertEquals(View.GONE, days.findViewById(R.id.iv_customize_check_sun).getVisibility());

        days.findViewById(R.id.tv_right).performClick(); // 确定
        // Confirming without a change must leave the stored days exactly as they were, neither
        // cleared nor doubled.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), LinkageIfTiming.cronDaysList);
    }

    @Test
    public void storedCustomTimesAreKeptOnConfirm() {
        LinkageStatic.linkage = new Info();
        Period period = new Period();
        // A stored custom period with its own begin and end. Confirming the time screen untouched
        // must keep both rather than reset them.
        period.setType(2);
        period.setBegin("083000");
        period.setEnd("174500");
        period.setValid_days(new ArrayList<>(Arrays.asList(1, 4)));
        LinkageStatic.linkage.setPeriod(period);
        Activity time = Robolectric.buildActivity(LinkageNewBuildSetTimeActivity.class).setup().get();
        time.findViewById(R.id.tv_right).performClick(); // 确定
        // Finishing shows that the confirm went through before the period is read back.
        assertTrue(time.isFinishing());
        assertEquals("083000", LinkageStatic.linkage.getPeriod().getBegin());
        assertEquals("174500", LinkageStatic.linkage.getPeriod().getEnd());
    }

    @Test
    public void savedManualSceneIsOnTheManualPage() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register("13800000013", "Abc12345!");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800000013"), UserInfoBean.class);
        LinkageStatic.linkage = new Info();
        LinkageStatic.equipments = new ArrayList<EquipmentBundle>();
        Activity ifScreen = Robolectric.buildActivity(LinkageIfActivity.class).setup().get();
        clickRow(ifScreen, 0); // 手动执行
        Activity thenScreen = Robolectric.buildActivity(LinkageThenActivity.class, shadowOf(ifScreen).getNextStartedActivity()).setup().get();
        clickRow(thenScreen, 0); // 向手机发送通知
        Activity build = Robolectric.buildActivity(LinkageNewBulidActivity.class, shadowOf(thenScreen).getNextStartedActivity()).setup().get();
        // Saving goes to the cloud asynchronously. The loop waits up to about 3 s for the 保存成功
        // toast.
        build.findViewById(R.id.tv_linkage_save).performClick();
        for (int i = 0; i < 300 && !"保存成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // A new LinkageActivity fetches the scenes again, so the saved scene must appear in the
        // list it reads from the cloud.
        Activity manual = Robolectric.buildActivity(LinkageActivity.class).setup().get();
        RecyclerView hands = manual.findViewById(R.id.liv_hands_do).findViewById(R.id.recycler);
        // The adapter is set only once the reply arrives, so this waits for it to be non-null
        // before counting.
        for (int i = 0; i < 300 && hands.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, hands.getAdapter().getItemCount());
        // A manual scene belongs only in the hand-run list, so the automatic list must stay empty.
        assertEquals(0, ((RecyclerView) manual.findViewById(R.id.liv_auto_do).findViewById(R.id.recycler)).getAdapter().getItemCount());
    }
}
