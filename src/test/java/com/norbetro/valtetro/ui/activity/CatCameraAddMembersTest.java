/*
 * Checks two member pages of a door camera. A member added to one of the owner's cameras is
 * expected to be offered on the other camera's add-members list, which is read once its adapter
 * has rows. A phone picked on the page opened for a result is expected to fill the phone field.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A second camera's add-members page lists the members that camera does not have yet. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraAddMembersTest {

    @Test
    public void listsTheMemberOfTheOtherCamera() throws Exception {
        // These are two cameras under the same owner. Each call registers the owner and logs them
        // in again, so the second login is the one left in GlobalParam.
        String first = BoundCamera.uuid("CAM3541");
        String second = BoundCamera.uuid("CAM3542");
        CloudServer.shared().register("13900000041", "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCatCameraNewMemberActivity.class);
        intent.putExtra("memberinfos", new ArrayList<>());
        intent.putExtra("uuid", first);
        AddCatCameraNewMemberActivity add = Robolectric.buildActivity(AddCatCameraNewMemberActivity.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.tv_nickname)).setText("Carol");
        ((TextView) add.findViewById(R.id.et_phone_num)).setText("13900000041");
        add.findViewById(R.id.btn_add).performClick();
        // The test treats the add page finishing as the add having completed.
        CloudSupport.waitFor(add::isFinishing);

        intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraAddMembersActivity.class);
        intent.putExtra("uuid", second);
        // visible() attaches the window so the ListView lays out rows, and getChildCount below
        // counts only laid-out rows.
        CatCameraAddMembersActivity screen = Robolectric.buildActivity(CatCameraAddMembersActivity.class, intent).setup().visible().get();
        ListView members = screen.findViewById(R.id.lv_other_members);
        CloudSupport.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);

        assertEquals(1, members.getChildCount()); // the owner has both cameras
        assertEquals("Carol", ((TextView) members.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void thePhonePickedOnThePhonePageFillsThePhoneField() throws Exception {
        String uuid = BoundCamera.uuid("CAM3543");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraAddMemberActivity.class);
        intent.putExtra("memberinfos", new ArrayList<>());
        intent.putExtra("uuid", uuid);
        CatCameraAddMemberActivity add = Robolectric.buildActivity(CatCameraAddMemberActivity.class, intent).setup().get();
        add.findViewById(R.id.rl_phone).performClick();
        // The phone page itself is never built. receiveResult delivers an OK result with a phone
        // number and isRegister to the waiting screen.
        Intent phonePage = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(phonePage, Activity.RESULT_OK,
                new Intent().putExtra("phonenum", "13900000043").putExtra("isRegister", true));

        assertEquals("13900000043", ((TextView) add.findViewById(R.id.tv_phone)).getText().toString());
    }
}
