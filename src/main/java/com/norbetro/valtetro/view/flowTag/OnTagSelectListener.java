package com.norbetro.valtetro.view.flowTag;

import java.util.List;

/**
 * Tells which tags of a FlowTagLayout are selected (positions in its adapter).
 */
public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
