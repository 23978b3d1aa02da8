/*
 * Writes four passwords for one lock uuid through DeviceInfoManager.syncPwdToFile, then opens the
 * temporary password list for that uuid. The list must show one row, and tapping it must open
 * TempPwdDetailActivity with that password's id. The four JSON rows differ in their fields. The
 * first has operation, stage, state and a permission with status 2 and an end; the second has a
 * userid; the third has only status 1; the fourth has is_default. Only the first is expected in
 * the list.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norbetro.valtetro.R;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The temporary password list reads the lock's password file and opens a password's details. */
@RunWith(RobolectricTestRunner.class)
public class TempPwdListActivityTest {

    /**
     * Each test password is parsed from a JSON literal with Gson, so it is built from the model's
     * field names without setters.
     */
    private static LockPasswordInfo pwd(String json) {
        return new Gson().fromJson(json, LockPasswordInfo.class);
    }

    @Test
    public void listsOnlyTemporaryPasswords() {
        String uuid = "0123456789abcdef";
        // Wrapping in a new ArrayList hands syncPwdToFile a resizable list, which Arrays.asList
        // alone is not.
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication()).syncPwdToFile(new ArrayList<>(Arrays.asList(
                pwd("{\"id\":1,\"name\":\"保洁\",\"operation\":1,\"operation_stage\":3,\"pwd_state\":2,\"permission\":{\"status\":2,\"end\":1900000000}}"),
                pwd("{\"id\":2,\"name\":\"张三\",\"userid\":\"13800000000\",\"permission\":{\"status\":1}}"),
                pwd("{\"id\":3,\"name\":\"历史\",\"permission\":{\"status\":1}}"),
                pwd("{\"id\":999,\"name\":\"初始密码\",\"is_default\":1}"))), uuid);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempPwdListActivity.class);
        intent.putExtra("device_id", uuid);
        TempPwdListActivity activity = Robolectric.buildActivity(TempPwdListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.rv_pwd_list);
        // Of the four stored passwords, exactly one row must appear.
        assertEquals(1, list.getAdapter().getCount());

        // The click is dispatched by position, so the view may be null; row 0 must be the password
        // with id 1.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempPwdDetailActivity.class.getName(), next.getComponent().getClassName());
        // The default -1 keeps a missing pwd_id extra from passing.
        assertEquals(1, next.getIntExtra("pwd_id", -1));
    }
}
