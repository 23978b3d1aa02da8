/*
 * Extends the Baidu cyberplayer BVideoView so that touches become long-press, single-tap and
 * double-tap callbacks on an outside listener. A GestureDetector is built on the first touch and
 * then handles every later event, and its result is returned in place of the base view's own touch
 * handling. onDown returns true so that the detector keeps receiving the rest of each gesture. The
 * listener must be set before the first gesture is recognised, because each callback calls it
 * directly.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.cyberplayer.core.BVideoView;
import com.norbetro.ydbleapi.util.MyLogger;

public class CustomBVideoView extends BVideoView {

    public static final String TAG = "CustomBVideoView";
    /**
     * Created lazily in onTouchEvent and reused for all later touches.
     */
    GestureDetector mGesture;

    public CustomBVideoView(Context context, int model, int customDecode, int isPanorama) {
        super(context, model, customDecode, isPanorama);
    }

    public CustomBVideoView(Context context) {
        super(context);
    }

    public CustomBVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomBVideoView(Context context, String ak) {
        super(context, ak);
    }

    public CustomBVideoView(Context context, AttributeSet attrs, String ak) {
        super(context, attrs, ak);
    }

    public CustomBVideoView(Context context, AttributeSet attrs, int defStyle, String ak) {
        super(context, attrs, defStyle, ak);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (mGesture == null){

            // Declining onDown would make this view refuse the rest of the gesture, so no long
            // press or tap would ever be detected.
            mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

                @Override
                public void onLongPress(MotionEvent e) {
                    MyLogger.ddLog(TAG).e("长摁");
                    mCustomBVideoViewListener.onCustomBVideoVideLongPress();
                    super.onLongPress(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return super.onScroll(e1, e2, distanceX, distanceY);

                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });

            // onSingleTapConfirmed fires only once the double-tap timeout rules out a second tap,
            // so a double tap produces a double-tap callback and no single-tap callback.
            mGesture.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    MyLogger.ddLog(TAG).e("单击");
                    mCustomBVideoViewListener.onCustomBVideoViewSingleTap();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    MyLogger.ddLog(TAG).e("双击");
                    mCustomBVideoViewListener.onCustomBVideoViewDoubleTap();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }

        // Returns the detector's verdict, so the base class's onTouchEvent is not run for any
        // event.
        return mGesture.onTouchEvent(event);
    }

    /**
     * Receives all three gesture callbacks; it is null until setCustomBVideoViewListener is
     * called.
     */
    private CustomBVideoViewListener mCustomBVideoViewListener;

    public CustomBVideoViewListener getmCustomBVideoViewListener() {
        return mCustomBVideoViewListener;
    }

    public void setCustomBVideoViewListener(CustomBVideoViewListener mCustomBVideoViewListener) {
        this.mCustomBVideoViewListener = mCustomBVideoViewListener;
    }

    public interface CustomBVideoViewListener{
        void onCustomBVideoVideLongPress();
        void onCustomBVideoViewSingleTap();
        void onCustomBVideoViewDoubleTap();
    }
}
