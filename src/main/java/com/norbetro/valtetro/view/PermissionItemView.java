/*
 * A list row for a permission setting: it inflates the permission_item layout into itself, finds
 * three text views and fills them from the itemTitle, itemSubtitle and itemValue attributes of the
 * ListItemView styleable. It also keeps a boolean flag and reports each setFlag call to a single
 * listener.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbetro.valtetro.R;

/**
 * 自定义的权限控制Item View
 */
public class PermissionItemView extends LinearLayout {
    //定义文本控件
    public TextView tv_title;
    public TextView tv_subtitle;
    public TextView tv_value;

    /**
     * Writing this field directly changes the value without notifying the listener; setFlag does
     * both.
     */
    public boolean flag;

    private FlagChangeListener listener;

    private String titleStr;
    private String subtitleStr;

    private String valueStr;

    public interface FlagChangeListener {
        void onChange(boolean flag);
    }

    public PermissionItemView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        // initView has to run first, because initAttrs writes into the text views it looks up.
        initView(context);
        initAttrs(context, attrs);
    }

    public PermissionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context, attrs);
    }


    // 渲染item布局
    public void initView(Context context) {
        // Attaches the layout's views as children of this row, so the findViewById calls below can
        // reach them.
        View.inflate(context, R.layout.permission_item, this);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_subtitle = (TextView) this.findViewById(R.id.tv_subtitle);
        tv_value = (TextView) this.findViewById(R.id.tv_value);
    }

    // 初始化属性设置
    public void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ListItemView);
        // An attribute that the XML leaves out yields null here.
        titleStr = typedArray.getString(R.styleable.ListItemView_itemTitle);
        subtitleStr = typedArray.getString(R.styleable.ListItemView_itemSubtitle);
        valueStr = typedArray.getString(R.styleable.ListItemView_itemValue);
        // All three strings have been read by this point, so the array can be returned for reuse.
        typedArray.recycle();
        tv_title.setText(titleStr);
        tv_subtitle.setText(subtitleStr);
        tv_value.setText(valueStr);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
        // Fires on every call, even when the value is unchanged; with no listener set, only the
        // field changes.
        if (listener != null) {
            listener.onChange(flag);
        }
    }

    /**
     * Holds one listener at a time: a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setFlagListener(FlagChangeListener listener) {
        this.listener = listener;
    }
}
