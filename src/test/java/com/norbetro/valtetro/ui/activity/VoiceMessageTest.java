/*
 * Runs against a local CloudServer with a logged-in user who has one bound lock. The first test
 * uploads a small AMR file through HttpMethods.uploadVoice with the setting screen's parameters
 * and checks that the server counts the lock as taking it. It then opens the message list, taps
 * the single row, and checks the label on the listen-state screen. The second test opens the
 * setting screen for a file and checks that the back key raises a dialog while the screen stays
 * open.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voice message uploaded for the lock is listed, and once the lock took it its row shows who listened. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    @Test
    public void aMessageTheLockTookOpensItsListenState() throws Exception {
        CloudServer server = CloudSupport.cloud();
        CloudSupport.loggedIn("13700000009");
        // bindLock returns an array whose first element is the lock's uuid; every later request
        // and intent uses it.
        String uuid = server.bindLock("13700000009", "SN0009", "9E120A517FC9", "DSL-C05", "2.3.0.0")[0];
        File file = File.createTempFile("hello", ".amr");
        // The file holds only the AMR header line; it is uploaded, never played.
        Files.write(file.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        // as VoiceMessageSettingActivity.uploadVoice sends it
        RequestParams params = HttpManager.getGeneralParam(RuntimeEnvironment.getApplication(), "/api/lock/v1/voice/operations/upload");
        params.put("uuid", uuid);
        params.put("nickname", "hello");
        // to is a JSON array of recipient phone numbers, here just the logged-in user.
        params.put("to", "[\"13700000009\"]");
        // A one-element array lets the anonymous callback set a flag the lambda below reads, since
        // captured locals must be effectively final.
        boolean[] sent = new boolean[1];
        HttpMethods.uploadVoice(file, RuntimeEnvironment.getApplication(), params, new HttpInterface.GeneralCallback() {
            public void onSuccess(Object... t) {
                sent[0] = true;
            }

            // Errors leave the flag false, so the wait below never sees success.
            public void onError(int code, String msg) {
            }

            public void onWrong(int code, String msg) {
            }
        });
        CloudSupport.waitFor(() -> sent[0]);
        // The server must report one voice taken for this lock's serial.
        assertEquals(1, server.lockTakesVoices("SN0009"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), VoiceMessageActivity.class)
                .putExtra("uuid", uuid).putExtra("role", 1);
        VoiceMessageActivity list = Robolectric.buildActivity(VoiceMessageActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.lv_voice_message);
        // The list fills from the server asynchronously, and the adapter can be null until then,
        // hence the null check inside the wait.
        CloudSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals(1, rows.getAdapter().getCount());
        // A real row view from the adapter is passed, so the item click listener gets the view a
        // tap would give it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent state = shadowOf(list).getNextStartedActivity();
        assertEquals(VoiceMessageListenStateActivity.class.getName(), state.getComponent().getClassName());
        VoiceMessageListenStateActivity screen = Robolectric.buildActivity(VoiceMessageListenStateActivity.class, state).setup().get();
        // settle runs before the label is read, after the state screen has been set up.
        CloudSupport.settle();
        // The state text must equal the literal asserted here.
        assertEquals("未收听", ((TextView) screen.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void theBackKeyAsksBeforeLeavingAnUnsentMessage() throws Exception {
        CloudServer server = CloudSupport.cloud();
        CloudSupport.loggedIn("13700000008");
        String uuid = server.bindLock("13700000008", "SN0008", "9E120A517FC8", "DSL-C05", "2.3.0.0")[0];
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VoiceMessageSettingActivity.class)
                .putExtra("uuid", uuid).putExtra("file_path", "hello.amr").putExtra("role", 1);
        VoiceMessageSettingActivity screen = Robolectric.buildActivity(VoiceMessageSettingActivity.class, open).setup().get();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A showing dialog plus an unfinished activity together show that back asked before
        // leaving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
