// Stand-in for LoopView (not served by any registry): a wheel of text items built on the
// platform NumberPicker, with the members this app calls.
package com.weigan.loopview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class LoopView extends NumberPicker {

    private OnItemSelectedListener mListener;
    private boolean mLoop = true;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mListener != null) {
                    mListener.onItemSelected(newVal);
                }
            }
        });
    }

    public final void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public final void setItems(List<String> items) {
        setDisplayedValues(null);
        setMinValue(0);
        int size = items == null ? 0 : items.size();
        setMaxValue(Math.max(0, size - 1));
        if (size > 0) {
            setDisplayedValues(items.toArray(new String[0]));
        }
        setWrapSelectorWheel(mLoop);
    }

    public final void setInitPosition(int initPosition) {
        if (initPosition >= getMinValue() && initPosition <= getMaxValue()) {
            setValue(initPosition);
        }
    }

    /** Stops the wheel at the first and last item instead of wrapping around. */
    public void setNotLoop() {
        mLoop = false;
        setWrapSelectorWheel(false);
    }

    public final int getSelectedItem() {
        return getValue();
    }
}
