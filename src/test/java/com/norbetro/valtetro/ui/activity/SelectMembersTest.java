/*
 * Builds an account with 26 members through the app's own HTTP client against CloudServer. It then
 * opens SelectMembersActivity for a bound lock and expects its member list to hold 27 rows: the
 * logged-in user plus each member. The count crosses the page size of 25 noted in the loop, so the
 * list must gather rows from more than one page.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;

/** Picking a member of the account for a lock's new password. */
@RunWith(RobolectricTestRunner.class)
public class SelectMembersTest {

    @Test
    public void anAccountOfMoreThan25MembersListsEachOfThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudSupport.loggedIn("13800138035");
        CloudServer server = CloudSupport.cloud();
        // Only the first element of the returned array is used, as the lock uuid put into the
        // intent below.
        String uuid = server.bindLock("13800138035", "SN0035", "35350A517FC4", "PFPL803", "2.3.0.0")[0];
        // A one-element array lets the anonymous callback increment a counter that a captured
        // local could not change.
        int[] added = {0};
        for (int i = 0; i < 26; i++) { // the user and 26 members: a page of 25, then one of 2
            // Suffixes run from 10 (i = 0) to 35 (i = 25), so all 26 numbers are distinct and have
            // the same length.
            String phone = "139003500" + (10 + i);
            server.register(phone, "12345678");
            RequestParams params = HttpManager.getGeneralParam(app, HttpUrl.METHOD_ADD_MEMBER);
            params.put("phone", phone);
            GlobalParam.gHttpMethod.addMember(app, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    added[0]++;
                }

                @Override
                public void onError(int code, String msg) {
                }

                @Override
                public void onWrong(int code, String msg) {
                }
            });
            final int n = i + 1;
            // Each add must be confirmed before the next one starts. n copies i into a final local
            // because the lambda cannot capture the loop variable.
            CloudSupport.waitFor(() -> added[0] == n);
        }

        Intent intent = new Intent(app, SelectMembersActivity.class).putExtra("uuid", uuid)
                .putExtra("add_open_type", LockDetailActivity.OPEN_TYPE_PWD);
        SelectMembersActivity select = Robolectric.buildActivity(SelectMembersActivity.class, intent).setup().get();
        ListView members = select.findViewById(R.id.lv_exist_member);
        // Waiting for at least 27, then settling and asserting exactly 27, catches any extra rows
        // that arrive after the count is first reached.
        CloudSupport.waitFor(() -> members.getAdapter().getCount() >= 27);
        CloudSupport.settle();
        assertEquals(27, members.getAdapter().getCount());
    }
}
