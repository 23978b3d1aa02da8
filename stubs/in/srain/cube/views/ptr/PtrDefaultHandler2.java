// Stand-in for the ptr-load-more fork of Ultra-Pull-To-Refresh (not served by any registry; the
// plain ultra-ptr lacks load-more): PtrDefaultHandler2, a handler for both pulls. Pulling down is
// allowed when the content is scrolled to its top, pulling up when it is scrolled to its end.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
