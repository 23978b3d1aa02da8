// Stand-in for LoopView's OnItemSelectedListener (not served by any registry): told the index of
// the item the wheel settles on.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
