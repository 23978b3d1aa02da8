package com.norbetro.valtetro.ui.fragment.home;

import android.app.Application;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The home host passes stop() on to its device home child, matched by the child's class name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewValtetroFirstFragmentTest {

    /** Stands for the device home child: stop() picks the child by its simple name. */
    public static class NewHomeFragment extends SupportFragment {
        int stops;

        @Override
        public void onStop() {
            super.onStop();
            stops++;
        }
    }

    @Test
    public void stopStopsTheDeviceHomeChild() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        NewValtetroFirstFragment host = NewValtetroFirstFragment.newInstance();
        // Hidden, so its first-show device fetch does not replace the child loaded below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, host).hide(host).commitNow();
        NewHomeFragment child = new NewHomeFragment();
        host.loadRootFragment(R.id.fl_first_container, child);
        host.getChildFragmentManager().executePendingTransactions();

        host.stop();
        assertEquals(1, child.stops);
    }

    @Test
    public void deviceListArrivingAfterTheHostIsGoneChangesNothing() throws Exception {
        StartSupport.prepare();
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        NewValtetroFirstFragment host = NewValtetroFirstFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        // the user leaves before the device list answers
        activity.getSupportFragmentManager().beginTransaction().remove(host).commitNow();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("NetDeviceManager").isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(ShadowLog.getLogsForTag("NetDeviceManager").isEmpty());
        assertFalse(host.isAdded());
    }
}
