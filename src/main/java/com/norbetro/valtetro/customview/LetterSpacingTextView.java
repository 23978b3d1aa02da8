/*
 * Shows text with gaps by inserting a no-break space between each pair of characters and widening
 * each inserted space with a ScaleXSpan. setText keeps the unspaced text in mOriginalText, and
 * setLetterSpacing rebuilds the shown text from it, so the spacing can be changed repeatedly
 * without gaps piling up.
 */
package com.norbetro.valtetro.customview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view with a gap between its letters (e.g. a password "1 2 3 4 5 6"). The gap is given in
 * tenths of the width of a space: setLetterSpacing(25) puts two and a half spaces between letters.
 */
public class LetterSpacingTextView extends AppCompatTextView {

    /**
     * A no-break space keeps the line breaker from wrapping the text at the inserted gaps.
     */
    private static final char GAP = '\u00A0';

    private float mLetterSpacing;
    private CharSequence mOriginalText = "";

    public LetterSpacingTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run after super(), so mOriginalText is reset to "" after the super
        // constructor has set the layout text. Reading the text back here restores it.
        mOriginalText = super.getText();
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mOriginalText = text == null ? "" : text;
        // When the spacing is zero or negative, the text is shown unchanged with the caller's
        // buffer type.
        if (mLetterSpacing > 0) {
            super.setText(spaced(mOriginalText), BufferType.SPANNABLE);
        } else {
            super.setText(text, type);
        }
    }

    private void applySpacing() {
        super.setText(mLetterSpacing > 0 ? spaced(mOriginalText) : mOriginalText, BufferType.SPANNABLE);
    }

    private CharSequence spaced(CharSequence text) {
        // With fewer than two characters there is no gap to insert.
        if (text.length() < 2) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i + 1 < text.length()) {
                sb.append(GAP);
            }
        }
        SpannableString spannable = new SpannableString(sb);
        float scale = mLetterSpacing / 10f;
        // The gaps sit at the odd indices: "abc" becomes "a_b_c" with spans at 1 and 3, each
        // scaled by spacing/10, for example 25 gives 2.5.
        for (int i = 1; i < sb.length(); i += 2) {
            spannable.setSpan(new ScaleXSpan(scale), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
