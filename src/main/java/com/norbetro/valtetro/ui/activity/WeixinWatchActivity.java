/*
 * Screen with a title bar whose left icon closes it, and a save view that writes a bundled image
 * into the device's photo gallery and then reports the outcome in a toast.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/**
 * WeChat notifications: shows the official account's QR image, which the user follows in WeChat
 * to get the lock's notifications there. Tapping the image saves it to the gallery.
 */
public class WeixinWatchActivity extends BaseActivity {

    @BindView(R.id.ct_modify_username_titilebar)
    CustomTitlebar ct_modify_username_titilebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_watch);
        // Binding has to follow setContentView, or the title bar field is still null when
        // setAction is called on it.
        ButterKnife.bind(this);
        ct_modify_username_titilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Taps on other title bar views are ignored; only the left icon acts.
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.view_save_weixin)
    public void saveWeixinIcon() {
        // decodeResource gives null when the resource can't be decoded, and insertImage gives null
        // when the gallery insert fails. Either case leads to the failure toast, with 1 as the
        // first argument instead of 0.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.valtetro_official_accounts);
        String uri = bmp == null ? null
                : MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "valtetro_offical_weixin", null);
        ydShowToast(uri != null ? 0 : 1, uri != null ? "已保存到相册" : "保存失败");
    }
}
