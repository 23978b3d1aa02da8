/*
 * Opens the lock pairing screen with the extras the gateway picker gives it. It checks that
 * pressing start shows the progress circle only while Bluetooth is on.
 */
package com.norbetro.valtetro.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Lock pairing, opened as the gateway picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class AddLockStep2Test {

    @Before
    public void loggedIn() {
        LoggedIn.user();
    }

    /**
     * Each call builds and resumes a new screen through setup(), with a literal center_id.
     */
    private AddLockStep2Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLockStep2Activity.class);
        intent.putExtra("jump_from", DingConstants.JUMP_FROM_CENTER_ADD);
        intent.putExtra("bind_locker_type", "F2C");
        intent.putExtra("center_id", "center-uuid-1");
        return Robolectric.buildActivity(AddLockStep2Activity.class, intent).setup().get();
    }

    @Test
    public void startingThePairingShowsItsProgress() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AddLockStep2Activity step2 = open();
        step2.findViewById(R.id.btn_start_bind).performClick();
        // A non-null lookup means the progress view is now in the screen's hierarchy.
        assertNotNull(step2.findViewById(R.id.circle_percent_view_bind_lock_process));
    }

    @Test
    public void withBluetoothOffThePairingDoesNotStart() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AddLockStep2Activity step2 = open();
        step2.findViewById(R.id.btn_start_bind).performClick();
        // With Bluetooth off, the progress view is absent and the start button is still there, so
        // the screen did not move on.
        assertNull(step2.findViewById(R.id.circle_percent_view_bind_lock_process));
        assertNotNull(step2.findViewById(R.id.btn_start_bind));
    }
}
