/*
 * Shows QuestionnaireFragment as a dialog over a bare FragmentActivity, taps its fill-in view and
 * checks the intent that results. That intent must target AboutActivity with intent_type 5 and
 * carry the serial given through setSn.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.fragment.QuestionnaireFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The trial questionnaire dialog of the lock page opens the trial form for the lock's serial. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireFragmentTest {

    @Test
    public void fillInOpensTheTrialForm() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuestionnaireFragment fragment = new QuestionnaireFragment();
        fragment.setSn("SN001");
        fragment.show(host.getSupportFragmentManager(), "");
        // show commits its transaction asynchronously, so the looper is idled before getDialog is
        // used, letting the dialog be created first.
        ShadowLooper.idleMainLooper();
        fragment.getDialog().findViewById(R.id.tv_fill_in).performClick();
        // The fragment starts activities through its host, so the started intent is recorded on
        // the host activity.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("intent_type", 0));
        assertEquals("SN001", next.getStringExtra("sn"));
    }
}
