// Stand-in for Genius-Android's EditText (not served by any registry): a plain android.widget.EditText
// subclass, so layouts and casts that name it get the platform widget.
package net.qiujuer.genius.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
