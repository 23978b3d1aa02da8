/*
 * Shows a fixed result screen whose only behaviour is closing itself from the title bar's left
 * icon.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraBindErrorActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_camera_bind_success);

        // Must follow setContentView, because binding looks up R.id.titlebar in the inflated
        // layout. Before this call, titlebar is null.
        ButterKnife.bind(this);

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
