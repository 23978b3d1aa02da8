// Stand-in for Fragmentation's SupportFragment (not served by any registry): an androidx Fragment
// that calls onLazyInitView the first time it becomes visible and loads child root fragments, with
// only the members this app calls.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class SupportFragment extends Fragment implements ISupportFragment {

    protected FragmentActivity _mActivity;

    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dispatchVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible();
    }

    /** Visible means added, not hidden, and every parent fragment visible too. */
    private boolean isVisibleToUser() {
        if (!isAdded() || isHidden()) {
            return false;
        }
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent.isHidden()) {
                return false;
            }
            parent = parent.getParentFragment();
        }
        return true;
    }

    /** Runs the lazy init of this fragment and then of its child fragments once each is visible. */
    void dispatchVisible() {
        if (getView() == null || !isVisibleToUser()) {
            return;
        }
        if (!mLazyInitDone) {
            mLazyInitDone = true;
            onLazyInitView(mSavedInstanceState);
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).dispatchVisible();
                }
            }
        }
    }

    /** Called once, the first time this fragment is visible to the user. */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** The child support fragment added last that is still in place, or null when there is none. */
    public ISupportFragment getTopChildFragment() {
        if (!isAdded()) {
            return null;
        }
        java.util.List<Fragment> children = getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child instanceof ISupportFragment && child.isAdded() && !child.isRemoving()) {
                return (ISupportFragment) child;
            }
        }
        return null;
    }

    /** Puts toFragment into containerId of this fragment's view, replacing what was there. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        FragmentActivity activity = getActivity();
        SupportTransactions.loadRoot(getChildFragmentManager(), containerId, toFragment,
                activity instanceof SupportActivity ? ((SupportActivity) activity).getFragmentAnimatorInternal() : null);
    }
}
