/*
 * Adds no behaviour of its own: each constructor passes straight to AppCompatEditText, so it acts
 * as a plain edit box that layouts can name by this class.
 */
package com.norbetro.valtetro.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The edit box of the SN entry screen.
 */
public class HPEditText extends AppCompatEditText {

    public HPEditText(Context context) {
        super(context);
    }

    public HPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HPEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
