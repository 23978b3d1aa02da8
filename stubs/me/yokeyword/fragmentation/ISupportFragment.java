// Stand-in for Fragmentation's ISupportFragment (not served by any registry): the fragment side of
// the support API, with only the members this app calls.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface ISupportFragment {

    /** Runs once, the first time the fragment becomes visible to the user. */
    void onLazyInitView(@Nullable Bundle savedInstanceState);

    /** Handles a back press; true when the fragment consumed it. */
    boolean onBackPressedSupport();
}
