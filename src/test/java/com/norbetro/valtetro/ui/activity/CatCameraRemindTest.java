/*
 * Opens the camera's remind screen for a camera bound through BoundCamera, then checks the
 * screen's layout and its push toggle. pushSwitch builds a new activity each time and waits until
 * the first row's toggle shows the expected state, so every reopen reads the state again instead
 * of reusing an old view. tap clicks and then waits for a new toast. The test alternates tap and
 * pushSwitch, so each change is seen on a fresh screen before the next change is made.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** The camera's remind settings: their list under the title bar, and the push switch the cloud keeps. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraRemindTest {

    /** The push switch of the remind screen opened anew, once it shows on (or off). */
    private static ToggleButton pushSwitch(String uuid, boolean on) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraRemindActivity.class);
        intent.putExtra("uuid", uuid);
        ExpandableListView list = Robolectric.buildActivity(CatCameraRemindActivity.class, intent).setup().visible()
                .get().findViewById(R.id.elv_detail);
        // CloudSupport.waitFor idles the main looper up to 200 times with 25 ms sleeps, about five
        // seconds, and then returns without failing; if the toggle never reaches the state, the
        // assertions after the call fail instead.
        CloudSupport.waitFor(() -> list.getChildCount() > 0
                && ((ToggleButton) list.getChildAt(0).findViewById(R.id.toggle_app_unlock)).isToggleOn() == on);
        return list.getChildAt(0).findViewById(R.id.toggle_app_unlock);
    }

    private static void tap(View view) throws Exception {
        // The toast count is taken before the click, so the wait below only ends on a toast raised
        // after this click.
        int toasts = ShadowToast.shownToastCount();
        view.performClick();
        CloudSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts); // "提醒状态修改成功啦"
    }

    @Test
    public void listLiesUnderTheTitleBarAndItsSwitchTurnsPushOffAndOn() throws Exception {
        String uuid = BoundCamera.uuid("CAM2801");
        ToggleButton push = pushSwitch(uuid, true); // a new camera pushes
        View screen = push.getRootView();
        View bar = screen.findViewById(R.id.titlebar);
        View list = screen.findViewById(R.id.elv_detail);
        assertTrue(bar.getHeight() < screen.getHeight() / 4);
        assertTrue(list.getTop() >= bar.getBottom() && list.getHeight() > 0);

        tap(push);
        ToggleButton off = pushSwitch(uuid, false);
        assertTrue(!off.isToggleOn());
        tap(off);
        assertTrue(pushSwitch(uuid, true).isToggleOn());
    }
}
