/*
 * Opens the settings screen as a container activity, placing NewMySettingFragment into
 * fl_container the first time it is created. The status bar is tinted and the root view is made to
 * fit the system windows.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.fragment.account.child.NewMySettingFragment;
import com.norbetro.valtetro.utils.StatusBarCompat;

import me.yokeyword.fragmentation.SupportActivity;

public class MySettingActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_my_setting);
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);
        // On recreation, the fragment manager restores the earlier fragment by itself, so adding
        // one again here would stack a duplicate.
        if (savedInstanceState == null) {
            NewMySettingFragment accountFragment = NewMySettingFragment.newInstance();
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, accountFragment)
                    .show(accountFragment).commitAllowingStateLoss();
        }
    }

}
