// Stand-in for Fragmentation's transaction helper (not served by any registry): the fragment
// transactions behind loadRootFragment, loadMultipleRootFragment, showHideFragment and findFragment,
// done on the androidx FragmentManager.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

final class SupportTransactions {

    private SupportTransactions() {
    }

    static String tagOf(Object fragment) {
        return fragment.getClass().getName();
    }

    /** Puts toFragment into the container as its only root, replacing what the container held. */
    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment toFragment, FragmentAnimator animator) {
        Fragment to = (Fragment) toFragment;
        FragmentTransaction ft = fm.beginTransaction();
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        ft.replace(containerId, to, tagOf(to));
        ft.commitAllowingStateLoss();
    }

    /** Adds every fragment to the container and shows only the one at showPosition. */
    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = (Fragment) fragments[i];
            if (f == null) {
                continue;
            }
            ft.add(containerId, f, tagOf(f));
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void showHide(FragmentManager fm, ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.show((Fragment) showFragment);
        if (hideFragment == null) {
            // With no fragment named, every other added fragment is hidden.
            for (Fragment f : fm.getFragments()) {
                if (f != showFragment && f instanceof ISupportFragment) {
                    ft.hide(f);
                }
            }
        } else {
            ft.hide((Fragment) hideFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    static <T extends ISupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        Fragment f = fm.findFragmentByTag(fragmentClass.getName());
        if (fragmentClass.isInstance(f)) {
            return (T) f;
        }
        for (Fragment each : fm.getFragments()) {
            if (fragmentClass.isInstance(each)) {
                return (T) each;
            }
        }
        return null;
    }

    /** Gives the back press to the visible fragments, innermost first; true when one consumed it. */
    static boolean dispatchBackPressed(FragmentManager fm) {
        java.util.List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()) {
                if (dispatchBackPressed(f.getChildFragmentManager())) {
                    return true;
                }
                if (((ISupportFragment) f).onBackPressedSupport()) {
                    return true;
                }
            }
        }
        return false;
    }
}
