package com.norbetro.valtetro.ui.activity;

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

/** A second camera's add-members page lists the members that camera does not have yet. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraAddMembersTest {

    @Test
    public void listsTheMemberOfTheOtherCamera() throws Exception {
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
        CloudSupport.waitFor(add::isFinishing);

        intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraAddMembersActivity.class);
        intent.putExtra("uuid", second);
        CatCameraAddMembersActivity screen = Robolectric.buildActivity(CatCameraAddMembersActivity.class, intent).setup().visible().get();
        ListView members = screen.findViewById(R.id.lv_other_members);
        CloudSupport.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);

        assertEquals(1, members.getChildCount()); // the owner has both cameras
        assertEquals("Carol", ((TextView) members.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
    }
}
