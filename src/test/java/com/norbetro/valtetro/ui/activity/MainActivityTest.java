/*
 * Starts MainActivity through Robolectric's full create, start and resume setup, then checks by
 * class that its fragment manager holds the home, second and four fragments. Collecting classes
 * into a set means fragment order and any extra fragments do not affect the outcome.
 */
package com.norbetro.valtetro.ui.activity;

import androidx.fragment.app.Fragment;

import com.norbetro.valtetro.ui.fragment.account.ValtetroFourFragment;
import com.norbetro.valtetro.ui.fragment.home.MainHomeFragment;
import com.norbetro.valtetro.ui.fragment.list.ValtetroSecondFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

/** The native main page holds one fragment per bottom tab: home, devices and "mine". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsTheThreeTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Set<Class<?>> loaded = new HashSet<>();
        // Only fragments added directly to the activity's own manager are listed here; child
        // fragments nested inside them are not.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            loaded.add(f.getClass());
        }
        assertTrue(loaded.contains(MainHomeFragment.class));
        assertTrue(loaded.contains(ValtetroSecondFragment.class));
        assertTrue(loaded.contains(ValtetroFourFragment.class));
    }
}
