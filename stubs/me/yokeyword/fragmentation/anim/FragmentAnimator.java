// Stand-in for Fragmentation's FragmentAnimator (not served by any registry): the four animation
// resources used for fragment transactions (0 = no animation).
package me.yokeyword.fragmentation.anim;

import androidx.annotation.AnimRes;

public class FragmentAnimator {
    @AnimRes
    protected int enter;
    @AnimRes
    protected int exit;
    @AnimRes
    protected int popEnter;
    @AnimRes
    protected int popExit;

    public FragmentAnimator() {
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
