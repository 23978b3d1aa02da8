// Stand-in for Genius-Android's TextView (not served by any registry): a plain
// android.widget.TextView subclass that can also draw border lines along the sides picked by
// setBorder.
package net.qiujuer.genius.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public static final int BORDER_LEFT = 1;
    public static final int BORDER_TOP = 2;
    public static final int BORDER_RIGHT = 4;
    public static final int BORDER_BOTTOM = 8;

    private int mBorderFlags;
    private int mBorderSize;
    private final Paint mBorderPaint = new Paint();

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Draws size-pixel lines of color on the sides in flags (BORDER_* bits); 0 removes the border. */
    public void setBorder(int flags, int size, int color) {
        mBorderFlags = flags;
        mBorderSize = size;
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBorderFlags == 0 || mBorderSize <= 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if ((mBorderFlags & BORDER_LEFT) != 0) {
            canvas.drawRect(0, 0, mBorderSize, h, mBorderPaint);
        }
        if ((mBorderFlags & BORDER_TOP) != 0) {
            canvas.drawRect(0, 0, w, mBorderSize, mBorderPaint);
        }
        if ((mBorderFlags & BORDER_RIGHT) != 0) {
            canvas.drawRect(w - mBorderSize, 0, w, h, mBorderPaint);
        }
        if ((mBorderFlags & BORDER_BOTTOM) != 0) {
            canvas.drawRect(0, h - mBorderSize, w, h, mBorderPaint);
        }
    }
}
