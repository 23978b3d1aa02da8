/*
 * Checks in Robolectric how CustomTitlebar routes clicks on its left icon and its right text. With
 * an action listener set, both clicks reach the listener, in click order, carrying the clicked
 * view, and the activity stays open. With no listener, a left click finishes the hosting activity.
 */
package com.norbetro.valtetro.customview;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The title bar's buttons, as the screens' click handlers switch on their ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomTitlebarTest {

    @Test
    public void buttonsReachTheScreensActionByTheirIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTitlebar bar = new CustomTitlebar(activity);
        activity.setContentView(bar);
        final List<Integer> clicked = new ArrayList<>();
        bar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                clicked.add(view.getId());
            }
        });
        // Setting the right text must make that view visible before it is clicked, because a
        // hidden right text could not deliver the click the listener is expected to record.
        bar.setTvRight("保存");
        assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_right).getVisibility());

        bar.findViewById(R.id.iv_left).performClick();
        bar.findViewById(R.id.tv_right).performClick();
        // Listener calls are recorded by view id, so index 0 must be the icon clicked first and
        // index 1 the right text.
        assertEquals(R.id.iv_left, (int) clicked.get(0));
        assertEquals(R.id.tv_right, (int) clicked.get(1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesTheScreenUntilAnActionIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTitlebar bar = new CustomTitlebar(activity);
        activity.setContentView(bar);
        // No setAction call is made here, so this click exercises the bar's behaviour without a
        // listener.
        bar.findViewById(R.id.iv_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
