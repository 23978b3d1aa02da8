/*
 * Shows a reset hint before device setup. Its button starts ConfigWifiActivity and forwards the
 * bindCatCameraType extra. When that screen returns RESULT_OK, this one also reports RESULT_OK and
 * closes, so the success passes up to its own caller. The title bar's left icon just closes the
 * screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class CatCameraResetHintActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.btn_ok)
    Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peep_hole_reset_hint);
        ButterKnife.bind(this);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.btn_ok)
    public void startAdd() {
        Intent intent = new Intent(CatCameraResetHintActivity.this, ConfigWifiActivity.class);
        // Forwards the caller's type and falls back to 0 when the extra is absent.
        intent.putExtra("bindCatCameraType", getIntent().getIntExtra("bindCatCameraType", 0));
        startActivityForResult(intent, 3001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must hold. A cancelled setup or any other request code leaves this screen
        // open so the user can start again.
        if (resultCode == RESULT_OK && requestCode == 3001) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
