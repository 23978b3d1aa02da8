// Stand-in for the ptr-load-more fork of Ultra-Pull-To-Refresh (not served by any registry; the
// plain ultra-ptr lacks load-more): PtrHandler, whether a pull may start and what a refresh does.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
