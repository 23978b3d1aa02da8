/*
 * Main screen with a three-tab bottom bar. Tab 0 hosts a React Native fragment for the component
 * "BleDemo", and tabs 1 and 2 host native fragments. onCreate builds the bar first, then
 * loadFragment creates the three fragments once into mFragments, whose indexes match the tab
 * positions. Selecting a tab replaces the container's content with the fragment at that position,
 * so the listener depends on loadFragment having filled mFragments and mFragmentManager.
 */
package com.norbetro.valtetro.newui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.ReactFragment;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.valtetro.rnsdk.utils.Logger;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.fragment.account.ValtetroFourFragment;
import com.norbetro.valtetro.ui.fragment.list.ValtetroSecondFragment;
import com.norbetro.valtetro.view.BottomBar;
import com.norbetro.valtetro.view.BottomBarTab;

import me.yokeyword.fragmentation.SupportActivity;

public class MainActivityFragmentRn extends SupportActivity implements DefaultHardwareBackBtnHandler {
    private BottomBar mBottomBar;
    private FragmentManager mFragmentManager;

    /**
     * Each index equals a bottom bar position, following the order the tabs are added in initView.
     */
    private Fragment[] mFragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        loadFragment();
    }

    private void initView() {
        mBottomBar = findViewById(R.id.bottomBar);
        // Each tab takes an unselected icon, a selected icon and a label, and the order of these
        // calls fixes positions 0 to 2.
        mBottomBar.addItem(new BottomBarTab(this,R.mipmap.icon_home_grey, R.mipmap.icon_home_color, "首页"))
                .addItem(new BottomBarTab(this,R.mipmap.icon_device_grey, R.mipmap.icon_device_color, "设备"))
                .addItem(new BottomBarTab(this,R.mipmap.icon_user_grey, R.mipmap.icon_user_color,"我的"));

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                Logger.getInstance().i("开发Frag", "new position", position, "pre position", prePosition);
                changeFragment(position, prePosition);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    /**
     * 第一次加载多个fragment在内存中
     */
    private void loadFragment() {
        mFragmentManager = getSupportFragmentManager();
        mFragments[0] = new ReactFragment.Builder().setComponentName("BleDemo").build();
        mFragments[1] = ValtetroSecondFragment.newInstance();
        mFragments[2] = ValtetroFourFragment.newInstance();
        // All three fragments are added, then replace removes every fragment in fl_container and
        // adds mFragments[0]. After commit, only the first fragment is attached.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, mFragments[0])
                .add(R.id.fl_container, mFragments[1])
                .add(R.id.fl_container, mFragments[2])
                .replace(R.id.fl_container, mFragments[0])
                .commit();
    }

    /**
     * 改变fragment
     */
    public void changeFragment(int newIndex, int oldIndex) {
        Logger.getInstance().i("调试Frag", newIndex, oldIndex);
        // replace drops whatever fragment the container holds and attaches the new one, and
        // oldIndex is only logged. For example, tapping position 2 shows mFragments[2].
        mFragmentManager.beginTransaction().replace(R.id.fl_container,mFragments[newIndex]).commit();
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }
}
