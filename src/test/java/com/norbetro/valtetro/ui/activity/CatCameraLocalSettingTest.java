/*
 * Opens a bound camera's local settings and waits until the push time from the server is shown. It
 * then checks that a push time picked in the dialog comes back on a new screen. It also checks
 * that the sensitivity dialog for another camera offers a single low choice.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The camera's local settings read back what was set, and a new camera's settings show at first open. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraLocalSettingTest {

    /**
     * This returns only after the push time text equals pushTime, which is how callers know the
     * settings reply has been shown.
     */
    private static CatCameraLocalSettingActivity open(String uuid, String pushTime) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraLocalSettingActivity.class);
        intent.putExtra("uuid", uuid);
        CatCameraLocalSettingActivity screen = Robolectric.buildActivity(CatCameraLocalSettingActivity.class, intent).setup().get();
        TextView time = screen.findViewById(R.id.tv_cat_camera_phone_push_time);
        CloudSupport.waitFor(() -> time.getText().toString().equals(pushTime));
        return screen;
    }

    @Test
    public void pushTimeSetShowsAgainOnReopening() throws Exception {
        String uuid = BoundCamera.uuid("CAM3502");
        CatCameraLocalSettingActivity screen = open(uuid, "有人停留超过15s后提醒我");
        assertEquals("灵敏度：高", ((TextView) screen.findViewById(R.id.tv_cat_camera_body_detection_sensitivity)).getText().toString());
        assertFalse(screen.findViewById(R.id.cat_camera_screen_auto_light_toggle).isShown()); // no MCU version: no auto light

        screen.findViewById(R.id.rl_cat_camera_phone_push_time).performClick();
        // The count is taken before the choice so the wait below catches only the toast that the
        // save raises.
        int toasts = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera).performClick(); // 45秒
        CloudSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts); // "状态修改成功啦"

        // A second screen is built, so the 45s text has to arrive through a new load rather than
        // from the first screen's state.
        TextView time = open(uuid, "有人停留超过45s后提醒我").findViewById(R.id.tv_cat_camera_phone_push_time);
        assertEquals("有人停留超过45s后提醒我", time.getText().toString());
    }

    @Test
    public void aTwoLevelCameraOffersOneLowSensitivity() throws Exception {
        CatCameraLocalSettingActivity screen = open(BoundCamera.uuid("CAM3506"), "有人停留超过15s后提醒我");
        screen.findViewById(R.id.rl_cat_camera_body_detection_sensitivity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The middle slot reads 低 and the Photo item is hidden, which leaves one low choice.
        assertEquals("低", ((TextView) dialog.findViewById(R.id.item_popupwindows_sensitivity_middle)).getText().toString());
        assertFalse(dialog.findViewById(R.id.item_popupwindows_Photo).isShown());
    }
}
