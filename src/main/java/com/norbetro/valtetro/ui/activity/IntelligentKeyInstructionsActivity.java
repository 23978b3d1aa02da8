/*
 * Shows two animated usage guides for a smart key and blocks both the back key and the title bar's
 * left button. The only way out is the right title action, which forwards the incoming uuid, user
 * id and parent extras to the member detail screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.GifImageView;
import com.norbetro.valtetro.utils.StatusBarCompat;

/**
 * 智能钥匙使用说明
 */
public class IntelligentKeyInstructionsActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, which must run after setContentView so the ids can
     * be found.
     */
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.intelligent_key_instructions_open_lock)
    GifImageView intelligent_key_instructions_open_lock;
    @BindView(R.id.intelligent_key_instructions_battery_low)
    GifImageView intelligent_key_instructions_battery_low;

    /**
     * Received from the starting intent and passed unchanged to MemberDetailActivity.
     */
    private String mUuid;
    private String mUserId;
    private String mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_intelligent_key_instructions);
        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("uuid");
        mUserId = getIntent().getStringExtra("user_id");
        mParent = getIntent().getStringExtra("parent");

        initView();
    }

    private void initView() {

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        enterMemberDetail();
                        break;
                    default:
                        break;
                }
            }
        });

        // Hiding the left button together with swallowing the back key in onKeyDown leaves the
        // right action as the only exit.
        titlebar.setShow_left_button(false);

        // Each view plays a raw GIF resource.
        intelligent_key_instructions_open_lock.setMovieResource(R.raw.intelligent_key_instructions_open_lock_gif);
        intelligent_key_instructions_battery_low.setMovieResource(R.raw.intelligent_key_instructions_battery_low_gif);

    }

    /**
     * Opens member detail with the same uuid and parent extras and the user id under "userid", then closes this screen.
     */
    private void enterMemberDetail() {
        Intent intent = new Intent(mContext, MemberDetailActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("userid", mUserId);
        startActivity(intent);

        finish();
    }

    /**
     * Consumes the back key so the screen cannot be dismissed that way; every other key takes the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
