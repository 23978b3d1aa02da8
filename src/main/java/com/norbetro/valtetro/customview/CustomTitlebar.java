package com.norbetro.valtetro.customview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.valtetro.R;

/**
 * The screens' title bar: a back button (R.id.iv_left), the title, and on the right either a text
 * button (R.id.tv_right) or an icon button (R.id.iv_right). Clicks on these go to the
 * TitleBarOnClickListener given by setAction; until one is set, the back button closes the screen.
 * The layout attributes of R.styleable.CustomTitlebar give the starting values.
 */
public class CustomTitlebar extends RelativeLayout implements View.OnClickListener {

    public interface TitleBarOnClickListener {
        void performAction(View view);
    }

    private final ImageView mIvLeft;
    private final TextView mTvTitle;
    private final TextView mTvRight;
    private final ImageView mIvRight;
    private final View mLine;
    private TitleBarOnClickListener mListener;

    public CustomTitlebar(Context context) {
        this(context, null);
    }

    public CustomTitlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_titlebar, this, true);
        mIvLeft = (ImageView) findViewById(R.id.iv_left);
        mTvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mLine = findViewById(R.id.v_titlebar_line);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitlebar);
        String title = a.getString(R.styleable.CustomTitlebar_title_text);
        if (title != null) {
            mTvTitle.setText(title);
        }
        String rightText = a.getString(R.styleable.CustomTitlebar_right_text);
        if (!TextUtils.isEmpty(rightText)) {
            setTvRight(rightText);
        }
        int rightIcon = a.getResourceId(R.styleable.CustomTitlebar_right_icon, 0);
        if (rightIcon != 0) {
            setRightIcon(rightIcon);
        }
        setShow_left_button(a.getBoolean(R.styleable.CustomTitlebar_show_left_button, true));
        if (a.hasValue(R.styleable.CustomTitlebar_show_right_button)) {
            setShow_right_button(a.getBoolean(R.styleable.CustomTitlebar_show_right_button, false));
        }
        setLineIsVisible(a.getBoolean(R.styleable.CustomTitlebar_show_line, true));
        a.recycle();

        mIvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
    }

    /** Clicks of the back, right-text and right-icon buttons go to listener. */
    public void setAction(TitleBarOnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.performAction(v);
        } else if (v == mIvLeft) {
            Activity activity = findActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTilte(String title) {
        mTvTitle.setText(title);
    }

    /** Shows text as the right button (instead of the right icon). */
    public void setTvRight(String text) {
        mTvRight.setText(text);
        mTvRight.setVisibility(VISIBLE);
        mIvRight.setVisibility(GONE);
    }

    /** A screen that paints the bar dark (the video pages) gets its title, right text and back arrow in white, to be read on it. */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        boolean dark = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000 && Color.alpha(color) > 128;
        int text = dark ? Color.WHITE : Color.parseColor("#333333");
        mTvTitle.setTextColor(text);
        mTvRight.setTextColor(text);
        if (dark) {
            mIvLeft.setColorFilter(Color.WHITE);
        } else {
            mIvLeft.clearColorFilter();
        }
    }

    public void setTvRightTextColor(int color) {
        mTvRight.setTextColor(color);
    }

    public void setRightTvClickable(boolean clickable) {
        mTvRight.setClickable(clickable);
        mTvRight.setEnabled(clickable);
    }

    /** Shows the image resId as the right button (instead of the right text). */
    public void setRightIcon(int resId) {
        mIvRight.setImageResource(resId);
        mIvRight.setVisibility(VISIBLE);
        mTvRight.setVisibility(GONE);
    }

    /** Shows or hides the right button: the text one when it has a text, else the icon one. */
    public void setShow_right_button(boolean show) {
        if (!TextUtils.isEmpty(mTvRight.getText())) {
            mTvRight.setVisibility(show ? VISIBLE : GONE);
            mIvRight.setVisibility(GONE);
        } else {
            mIvRight.setVisibility(show ? VISIBLE : GONE);
            mTvRight.setVisibility(GONE);
        }
    }

    public void setShow_left_button(boolean show) {
        mIvLeft.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /** Shows or hides the divider under the bar. */
    public void setLineIsVisible(boolean visible) {
        mLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleBarBackground(int color) {
        setBackgroundColor(color);
    }
}
