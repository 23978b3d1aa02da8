/*
 * Opens IntelligentKeyInstructionsActivity with the extras that follow adding a bluetooth key. It
 * checks that the title bar's right text reads 完成 and that clicking it starts MemberDetailActivity
 * for that member.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a bluetooth key is added, "完成" on its instructions opens the member it was given to. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentKeyInstructionsTest {

    @Test
    public void doneOpensTheMember() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntelligentKeyInstructionsActivity.class);
        intent.putExtra("uuid", "0123456789abcdef");
        intent.putExtra("parent", "GOD");
        intent.putExtra("user_id", "13800000000");
        IntelligentKeyInstructionsActivity activity =
                Robolectric.buildActivity(IntelligentKeyInstructionsActivity.class, intent).setup().get();
        TextView done = activity.findViewById(R.id.titlebar).findViewById(R.id.tv_right);
        // isShown is true only when the view and every ancestor are visible, so a hidden title bar
        // would fail here too.
        assertTrue(done.isShown());
        assertEquals("完成", done.getText().toString());
        done.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberDetailActivity.class.getName(), next.getComponent().getClassName());
        // The member id arrives under "user_id" and leaves under "userid". Renaming either key
        // breaks the handoff.
        assertEquals("13800000000", next.getStringExtra("userid"));
    }
}
