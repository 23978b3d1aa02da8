/*
 * Opens DefinePwdActivity for a lock with an empty form and clicks the title bar's right text. It
 * checks that this text is shown with the send label and that the empty form is refused with a
 * toast asking for the password's name.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The custom password form is sent by its title bar's "发送", which first checks the form. */
@RunWith(RobolectricTestRunner.class)
public class DefinePwdTest {

    @Test
    public void sendChecksTheForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefinePwdActivity.class)
                .putExtra("device_id", "LOCK000000000001").putExtra("parent", "GOD");
        DefinePwdActivity activity = Robolectric.buildActivity(DefinePwdActivity.class, intent).setup().get();
        // The lookup is limited to the title bar, so a tv_right elsewhere in the layout cannot be
        // picked up instead.
        TextView send = activity.findViewById(R.id.titlebar).findViewById(R.id.tv_right);
        assertTrue(send.isShown());
        assertEquals("发送", send.getText().toString());
        send.performClick();
        // The toast uses a custom view, so its text is read from tv_toast_text inside that view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        assertEquals("请输入密码名字", toast.getText().toString());
    }
}
