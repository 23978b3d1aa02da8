// Stand-in for the ptr-load-more fork of Ultra-Pull-To-Refresh (not served by any registry; the
// plain ultra-ptr lacks load-more): PtrClassicFrameLayout, a PtrFrameLayout that starts with a
// text header telling the pull state and when the list it belongs to was last refreshed.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The header is a single centred TextView that shows only state text, unlike the library's classic
 * header, which also has a rotating arrow and a progress bar.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private static final String PREFS = "cube_ptr_classic_last_update";
    private final TextView mHeader;
    private String mLastUpdateTimeKey;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mHeader.setPadding(0, pad, 0, pad);
        setHeaderView(mHeader);
        addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                mHeader.setText(withLastUpdate("下拉刷新"));
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                mHeader.setText(withLastUpdate("下拉刷新"));
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                mHeader.setText("正在刷新...");
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                mHeader.setText("刷新完成");
                if (mLastUpdateTimeKey != null) {
                    prefs().edit().putLong(mLastUpdateTimeKey, System.currentTimeMillis()).apply();
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
                if (isUnderTouch && status == PTR_STATUS_PREPARE) {
                    mHeader.setText(withLastUpdate(indicator.getCurrentPosY() >= frame.getOffsetToRefresh() ? "松开刷新" : "下拉刷新"));
                }
            }
        });
        mHeader.setText("下拉刷新");
    }

    /** The last refresh time is kept per class of the given object. */
    public void setLastUpdateTimeRelateObject(Object object) {
        mLastUpdateTimeKey = object == null ? null : object.getClass().getName();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String withLastUpdate(String state) {
        if (mLastUpdateTimeKey == null) {
            return state;
        }
        long last = prefs().getLong(mLastUpdateTimeKey, 0);
        if (last == 0) {
            return state;
        }
        // The last refresh is shown as a fixed month-day and time; the library's classic header
        // shows recent refreshes as time elapsed instead.
        return state + "\n上次更新 " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last));
    }
}
