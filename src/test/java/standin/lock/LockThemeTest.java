package standin.lock;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.LockThemeSetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Choosing a lock theme: the screen sets it in the new-protocol lock over BLE, then stores the
 * choice in the cloud and shows the reloaded list with it in use.
 */
@RunWith(RobolectricTestRunner.class)
public class LockThemeTest {

    @After
    public void off() {
        StandInLock.removeAll();
    }

    @Test
    public void choosingAThemeSetsItInTheLockAndTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPageTest.loggedInWithSdk("13800138041");
        StandInLock lock = StartSupport.bindLock("13800138041", "2.4.0.0");
        Intent intent = new Intent(app, LockThemeSetActivity.class).putExtra("uuid", lock.uuid).putExtra("sn", lock.sn);
        LockThemeSetActivity page = Robolectric.buildActivity(LockThemeSetActivity.class, intent).setup().get();
        RecyclerView grid = page.findViewById(R.id.gv_lock_theme_set);
        // The list fills in asynchronously, so the test waits for exactly three items before it
        // measures and lays out the grid at 1080x1920, which gives it child views to click.
        LockPageTest.pumpUntil(() -> grid.getAdapter().getItemCount() == 3, "listed");
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);

        // Index 2 is the third item, and the lock is then expected to report theme 3.
        grid.getChildAt(2).findViewById(R.id.lock_theme_status).performClick(); // 星空
        // The grid child is checked for null again because the list is reloaded after the choice
        // is stored, and its views may be rebuilt meanwhile.
        LockPageTest.pumpUntil(() -> lock.theme() == 3 && grid.getChildAt(2) != null
                && grid.getChildAt(2).findViewById(R.id.lock_selected_image).getVisibility() == View.VISIBLE, "chosen");
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lock_selected_image).getVisibility());
    }
}
