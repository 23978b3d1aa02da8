/*
 * Builds one settings row as a RelativeLayout that holds an inflated item layout with an optional
 * left icon, a title, a description and an optional marker image. The three-argument constructor
 * reads the custom attributes first and then calls initView, which needs those values to decide
 * what to show. Later calls only change the description text, its color, the marker's visibility
 * or the enabled look.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.valtetro.R;

public class SettingView extends RelativeLayout {

    private int mLeftIcon;
    private String mItemTitle;
    private String mDescription;
    private boolean mShowBottomLine = true;
    private boolean mShowHotPicture = true;
    private String mDescriptionColor;
    private TextView tv_description;
    private ImageView mHotPicture;

    public SettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        //根据创建View的属性集合，获得我们自定义的一些属性
        TypedArray typedArray
                     = context.obtainStyledAttributes(attrs, R.styleable.SettingView);
        // Resource id 0 is the default, and initView hides the icon for it.
        mLeftIcon = typedArray.getResourceId(R.styleable.SettingView_leftIcon, 0);
        mItemTitle = typedArray.getString(R.styleable.SettingView_titleText);
        mDescription = typedArray.getString(R.styleable.SettingView_description);
        // Both flags default to true when the attribute is absent.
        mShowBottomLine = typedArray.getBoolean(R.styleable.SettingView_showBottomLine, true);
        mShowHotPicture = typedArray.getBoolean(R.styleable.SettingView_showHotPicture, true);
        mDescriptionColor = typedArray.getString(R.styleable.SettingView_descriptionColor);
        // Recycled after every value is read; the TypedArray must not be used after this.
        typedArray.recycle();
        initView();

    }

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        //自定义属性需要通过AttributeSet拿到
        //调用3个参数的构造函数
        this(context, attrs, -1);

    }


    private void initView() {
        View view = View.inflate(getContext(), R.layout.mysetting_item, null);
        // The inflated layout is added as the only child of this row.
        addView(view);
        ImageView icon = view.findViewById(R.id.iv_my_setting_icon);
        if(mLeftIcon != 0) {
            icon.setImageResource(mLeftIcon);
        }else {
            icon.setVisibility(View.GONE);
        }
        TextView tv_title = view.findViewById(R.id.tv_mysetting_title);
        tv_title.setText(mItemTitle);

        tv_description = view.findViewById(R.id.tv_mysetting_description);
        tv_description.setText(mDescription);
        // An absent or empty color attribute keeps the layout's own text color. Otherwise
        // Color.parseColor throws IllegalArgumentException on an unknown string.
        if(mDescriptionColor != null && !TextUtils.isEmpty(mDescriptionColor)){
            tv_description.setTextColor(Color.parseColor(mDescriptionColor));
        }
        mHotPicture = view.findViewById(R.id.iv_mysetting_hot_image);
        // The marker shows only when the description attribute is non-empty and showHotPicture is
        // true; later text changes through updateView or setDescription do not recompute this.
        if(!TextUtils.isEmpty(mDescription) && mShowHotPicture){
            mHotPicture.setVisibility(VISIBLE);
        }else {
            mHotPicture.setVisibility(GONE);
        }
    }

    /**
     * Has the same effect as setDescription.
     */
    public void updateView(String descriptions) {
        tv_description.setText(descriptions);
    }


    public void updateViewColor(String descriptionsColor) {
        tv_description.setTextColor(Color.parseColor(descriptionsColor));
    }

    public void showHotPicture(boolean ivFlag) {
        if(ivFlag){
            mHotPicture.setVisibility(VISIBLE);
        }else {
            mHotPicture.setVisibility(GONE);

        }

    }

    public void setViewEnable(boolean enable) {
        setClickable(enable);
        // Dims the row to 40% opacity when disabled; only this view's clickability changes, and
        // child views keep their own state.
        setAlpha(enable ? 1f:0.4f);
    }

    public void setDescription(String description){
        tv_description.setText(description);
    }

}
