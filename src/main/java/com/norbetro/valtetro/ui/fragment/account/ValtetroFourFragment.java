package com.norbetro.valtetro.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.fragment.account.child.NewMySettingFragment;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * The "mine" tab: hosts the account settings page (NewMySettingFragment) in fl_container.
 */
public class ValtetroFourFragment extends SupportFragment {

    public static ValtetroFourFragment newInstance() {
        Bundle args = new Bundle();
        ValtetroFourFragment fragment = new ValtetroFourFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.valtetro_fragment_four, container, false);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // On a restore the child comes back with the fragment manager's state.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, NewMySettingFragment.newInstance());
        }
    }

    /**
     * Called when the tab is shown again: the settings page re-reads the user's name, avatar and
     * counts.
     */
    public void onRefresh() {
        if (getTopChildFragment() != null) {
            ((Fragment) getTopChildFragment()).onResume();
        }
    }
}
