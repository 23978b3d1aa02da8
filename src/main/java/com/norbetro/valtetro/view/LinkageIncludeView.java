/*
 * Compound row view that inflates a fixed layout into itself and sets that layout up from XML
 * attributes. The constructor inflates first and reads the attributes second, because the
 * attribute step writes into the child views found during inflation. The right-top text, the
 * bottom text and the left image change only when their show flag is true; otherwise they keep
 * whatever visibility the layout gives them.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbetro.valtetro.R;

public class LinkageIncludeView extends LinearLayout {
    private ImageView left_top_img;
    private TextView left_top_text,right_top_text,left_bottom_text;

    public LinkageIncludeView(Context context) {
        this(context,null);
    }

    public LinkageIncludeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // This must run after initView, since it dereferences the child view fields that initView
        // assigns.
        initAttrs(context, attrs);
    }

    private void initView(Context context) {
        inflate(context, R.layout.mylinkageinclude_item, this);
        left_top_img = (ImageView) findViewById(R.id.iv_left_top);
        left_top_text = (TextView) findViewById(R.id.tv_left_top_title);
        right_top_text = (TextView) findViewById(R.id.tv_right_top_title);
        left_bottom_text = (TextView) findViewById(R.id.tv_left_bottom_title);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinkageIncludeView);
        boolean topText = typedArray.getBoolean(R.styleable.LinkageIncludeView_showTopText, false);
        if (topText){
            right_top_text.setVisibility(VISIBLE);
        }
        boolean bottomText = typedArray.getBoolean(R.styleable.LinkageIncludeView_showBottomText, false);
        if (bottomText){
            left_bottom_text.setVisibility(VISIBLE);
            CharSequence bottomText_text = typedArray.getText(R.styleable.LinkageIncludeView_bottomTextContent);
            left_bottom_text.setText(bottomText_text);
        }
        boolean imgVisible = typedArray.getBoolean(R.styleable.LinkageIncludeView_showLeftImage, false);
        if (imgVisible){
            left_top_img.setVisibility(VISIBLE);
            // With no leftImage attribute set, the resource id 0 is passed on.
            int img = typedArray.getResourceId(R.styleable.LinkageIncludeView_leftImage, 0);
            left_top_img.setImageResource(img);
        }
        // The left-top text is set whatever the flags say; a missing attribute gives null text.
        CharSequence topleftTexttext = typedArray.getText(R.styleable.LinkageIncludeView_leftTopText);
        left_top_text.setText(topleftTexttext);
        // This returns the TypedArray for reuse, so no attribute may be read after this line.
        typedArray.recycle();
    }
}
