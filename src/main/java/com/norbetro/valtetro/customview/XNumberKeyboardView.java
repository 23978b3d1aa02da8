/*
 * Builds its keys in code as four horizontal rows of equal-width TextViews taken from KEYS. Each
 * key with text is wired to onKey, which forwards to the listener if one is set.
 */
package com.norbetro.valtetro.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A digit keypad for entering lock passwords: 1-9, 0 and a delete key. Keys go to
 * IOnKeyboardListener.
 */
public class XNumberKeyboardView extends LinearLayout {

    public interface IOnKeyboardListener {
        void onInsertKeyEvent(String text);

        void onDeleteKeyEvent();
    }

    /**
     * Rows run top to bottom; the empty first cell of the last row becomes a blank, unclickable
     * gap, so 0 sits in the middle column.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"", "0", "删除"},
    };

    private IOnKeyboardListener mListener;

    public XNumberKeyboardView(Context context) {
        this(context, null);
    }

    public XNumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F6FA"));
        float density = getResources().getDisplayMetrics().density;
        // A key height of 52 dp is converted to pixels: 52 * 3.0 = 156 px on a density-3 screen.
        int keyHeight = (int) (52 * density);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (final String key : row) {
                TextView tv = new TextView(context);
                tv.setText(key);
                tv.setTextSize(22);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.setGravity(Gravity.CENTER);
                // Width 0 with weight 1 splits each row into three equal columns; the 1-pixel
                // margins let the grey view background show between the white keys as lines.
                LayoutParams lp = new LayoutParams(0, keyHeight, 1);
                lp.setMargins(1, 1, 1, 1);
                if (key.length() > 0) {
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onKey(key);
                        }
                    });
                }
                line.addView(tv, lp);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onKey(String key) {
        if (mListener == null) {
            return;
        }
        // The delete key is recognised by its label, so the KEYS text and this check must match;
        // every other key sends its digit as text.
        if ("删除".equals(key)) {
            mListener.onDeleteKeyEvent();
        } else {
            mListener.onInsertKeyEvent(key);
        }
    }

    public void setIOnKeyboardListener(IOnKeyboardListener listener) {
        mListener = listener;
    }
}
