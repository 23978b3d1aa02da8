// Stand-in for the ptr-load-more fork of Ultra-Pull-To-Refresh (not served by any registry; the
// plain ultra-ptr lacks load-more): PtrUIHandler, told each state change and pull position.
package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public interface PtrUIHandler {

    /** Back at rest after a pull or a refresh. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull has started. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
