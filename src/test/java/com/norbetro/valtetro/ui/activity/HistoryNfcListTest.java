/*
 * Checks that the NFC card list page follows changes to a lock's cards in the cloud when it is
 * paused and resumed. Each test logs a phone number in through CloudSupport, binds a lock and
 * opens HistoryNfcListActivity with the lock's uuid as the "device_id" extra. The cloud's card
 * entries change between the first load and a pause/resume cycle. The test then waits for the
 * ListView rows and the ll_no_record view to match. The lists load asynchronously, so the checks
 * wait through CloudSupport.waitFor before asserting.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norbetro.valtetro.R;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The list of a lock's cards of no member, as the cloud stand-in holds them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryNfcListTest {

    @Test
    public void aCardGoneOnReloadLeavesNoRowToTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudSupport.loggedIn("13800138061");
        // bindLock returns an array, and its first element is the lock uuid that keys every later
        // call in this test.
        String uuid = CloudSupport.cloud().bindLock("13800138061", "SN0061", "61120A517FC4", "PFPL803", "2.3.0.0")[0];
        // Seeds one card entry, CARD1, so the first load has exactly one row to show.
        CloudSupport.cloud().addLockEntry(uuid, "card", 1, "", "CARD1");
        Intent intent = new Intent(app, HistoryNfcListActivity.class).putExtra("device_id", uuid);
        ActivityController<HistoryNfcListActivity> page = Robolectric.buildActivity(HistoryNfcListActivity.class, intent).setup();
        ListView list = page.get().findViewById(R.id.rv_pwd_list);
        // Rows appear only after the asynchronous load, so this polls until one child exists
        // before asserting.
        CloudSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());

        // the card deleted on its page, which leaves the lock's list without it, then back here
        boolean[] synced = {false};
        // Uploads an empty card list for the lock, as the card page's delete leaves it in the
        // cloud. The callback only sets a flag so the test knows the upload has finished.
        new HttpMethod4C().syncNfcList(app, new ArrayList<>(), uuid, 0, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                synced[0] = true;
            }

            @Override
            public void onError(int errCode, String hint) {
            }

            @Override
            public void onWrong(String hint) {
            }
        });
        // The reload must not start before the cloud holds the empty list, or it would still fetch
        // the card.
        CloudSupport.waitFor(() -> synced[0]);
        // Pausing and resuming the same instance drives the reload. The list and view references
        // stay valid because the activity is not recreated.
        page.pause().resume();
        View none = page.get().findViewById(R.id.ll_no_record);
        CloudSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        // Only once the empty-state view shows is the reload known to be done, so the row count is
        // read after that wait.
        assertEquals(0, list.getChildCount()); // no row whose tap looks up the emptied list
    }

    @Test
    public void aCardComingOnReloadHidesTheNoCardPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudSupport.loggedIn("13800138062");
        String uuid = CloudSupport.cloud().bindLock("13800138062", "SN0062", "62120A517FC4", "PFPL803", "2.3.0.0")[0];
        Intent intent = new Intent(app, HistoryNfcListActivity.class).putExtra("device_id", uuid);
        ActivityController<HistoryNfcListActivity> page = Robolectric.buildActivity(HistoryNfcListActivity.class, intent).setup();
        View none = page.get().findViewById(R.id.ll_no_record);
        // The first load finds no cards, so the empty-state view must show before any card exists.
        CloudSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);

        // The card is added only after the first load, so only the reload on resume can pick it
        // up.
        CloudSupport.cloud().addLockEntry(uuid, "card", 1, "", "CARD1");
        page.pause().resume();
        ListView list = page.get().findViewById(R.id.rv_pwd_list);
        CloudSupport.waitFor(() -> list.getChildCount() == 1);
        // Once the row has arrived, the empty-state view must be gone, not just drawn beneath the
        // list.
        assertEquals(View.GONE, none.getVisibility());
    }
}
