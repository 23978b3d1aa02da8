/*
 * Compound list row that inflates a title, subtitle and value layout into itself and fills those
 * text views from XML attributes. Both constructors inflate before reading attributes, since
 * initAttrs writes into the views that initView finds. The row also keeps a boolean flag and
 * reports each setFlag call to at most one listener.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbetro.valtetro.R;

/**
 * 自定义ListView子控件
 */

public class ListItemView extends LinearLayout {
    private String titleStr, subtitleStr, valueStr;
    public TextView tv_title, tv_subtitle, tv_value;
    /**
     * Writing this public field directly skips the listener; only setFlag notifies.
     */
    public boolean flag;
    /**
     * Only one listener is kept. A later setFlagListener call replaces the earlier one, and
     * passing null stops notification.
     */
    private FlagChangeListener listener;

    public void setFlagListener(FlagChangeListener l) {
        this.listener = l;
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context, attrs);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttrs(context, attrs);
    }

    /**
     * 加载布局
     *
     * @param context
     */
    public void initView(Context context) {
        inflate(context, R.layout.listitem, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_value = (TextView) findViewById(R.id.tv_value);
    }

    /**
     * 获取自定义属性的初始化值
     *
     * @param context
     * @param attrs
     */
    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListItemView);
        // Missing attributes give null.
        titleStr = typedArray.getString(R.styleable.ListItemView_itemTitle);
        subtitleStr = typedArray.getString(R.styleable.ListItemView_itemSubtitle);
        valueStr = typedArray.getString(R.styleable.ListItemView_itemValue);
        // The strings are read out before recycling, because the TypedArray must not be read after
        // recycle.
        typedArray.recycle();

        tv_title.setText(titleStr);
        tv_subtitle.setText(subtitleStr);
        tv_value.setText(valueStr);
    }

    /**
     * 设置控件状态
     *
     * @param flag
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
        // The listener fires on every call, even when the flag value stays the same.
        if (listener != null) {
            listener.onChange(flag);
        }
    }

    public interface FlagChangeListener {
        void onChange(boolean flag);
    }
}
