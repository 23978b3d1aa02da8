/*
 * Adds a member to a bound camera, opens the camera detail page and waits for the member's row. It
 * then removes that member from their own detail page. After the camera page is paused and
 * resumed, it should show one row fewer, with the add slot at position 1 carrying an empty name.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.valtetro.ydservice.model.CatCameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The camera page's members: after one is removed, the add slot shows no member's name. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraMemberTest {

    /**
     * Reads the name under the laid-out child at this position. The list must be visible and laid
     * out, or getChildAt returns null.
     */
    private static String name(RecyclerView members, int position) {
        return ((TextView) members.getChildAt(position).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void addSlotIsPlainAfterAMemberIsRemoved() throws Exception {
        String uuid = BoundCamera.uuid("CAM3505");
        CloudServer.shared().register("13900000035", "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCatCameraNewMemberActivity.class);
        intent.putExtra("memberinfos", new ArrayList<>());
        intent.putExtra("uuid", uuid);
        AddCatCameraNewMemberActivity add = Robolectric.buildActivity(AddCatCameraNewMemberActivity.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.tv_nickname)).setText("Bob");
        ((TextView) add.findViewById(R.id.et_phone_num)).setText("13900000035");
        add.findViewById(R.id.btn_add).performClick();
        CloudSupport.waitFor(add::isFinishing);

        // The detail page gets the camera through DeviceInfoManager's local list, so its uuid must
        // match the extra passed below.
        CatCameraInfo camera = new CatCameraInfo();
        camera.setUuid(uuid);
        camera.setRole(1);
        ArrayList<CatCameraInfo> cameras = new ArrayList<>();
        cameras.add(camera);
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).replaceCatCameraList(cameras);
        intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraDetailActivity.class);
        intent.putExtra("uuid", uuid);
        // visible() is needed so the RecyclerView creates child views for getChildCount and
        // getChildAt.
        ActivityController<CatCameraDetailActivity> page = Robolectric.buildActivity(CatCameraDetailActivity.class, intent).setup().visible();
        RecyclerView members = page.get().findViewById(R.id.ll_member_container);
        // The page should show three rows with the member's at position 1, and this wait also
        // covers the member list reply.
        CloudSupport.waitFor(() -> members.getChildCount() == 3 && name(members, 1).equals("Bob"));

        // Bob's detail, from his picture: 删除该成员, 确认
        members.getChildAt(1).findViewById(R.id.iv_icon).performClick();
        Intent detail = shadowOf(page.get()).getNextStartedActivity();
        CatCameraMemberDetailActivity bob = Robolectric.buildActivity(CatCameraMemberDetailActivity.class, detail).setup().visible().get();
        ExpandableListView rows = bob.findViewById(R.id.elv_detail);
        // Row 1 of the expandable list is clicked through performItemClick, using the view and id
        // the list reports for that position.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        CloudSupport.waitFor(bob::isFinishing);

        // Pausing and resuming the same page is expected to reload its members, as coming back
        // from the detail page would.
        page.pause().resume();
        CloudSupport.waitFor(() -> members.getChildCount() == 2);
        assertEquals("", name(members, 1));
    }
}
