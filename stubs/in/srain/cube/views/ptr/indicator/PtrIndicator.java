// Stand-in for the ptr-load-more fork of Ultra-Pull-To-Refresh (not served by any registry; the
// plain ultra-ptr lacks load-more): PtrIndicator, how far the frame is pulled, in pixels.
package in.srain.cube.views.ptr.indicator;

public class PtrIndicator {

    private int mCurrentPos;

    /** The current pull distance (0 = at rest). */
    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public void setCurrentPos(int current) {
        mCurrentPos = current;
    }
}
