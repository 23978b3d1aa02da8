/*
 * Shows the first step of adding a camera device: a peephole image that blinks while the screen is
 * visible, and two buttons that open either a reset-hint screen or the Wi-Fi setup screen. The
 * bind type read from the launching intent decides the title and is passed on to both next
 * screens. The blinking loop is started in onResume and stopped in onPause, so it runs only while
 * the activity is in the foreground.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.Manager.WifiAdmin;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class AddCatCameraStep1Activity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_light_error)
    TextView tv_light_error;
    @BindView(R.id.btn_next_step)
    Button btn_next_step;
    @BindView(R.id.iv_peephole)
    ImageView iv_peephole;

    private WifiAdmin mWifiAdmin;

    /**
     * Read from the "bindCatCameraType" extra and defaults to 0; the value 1 switches the title to
     * the Wi-Fi reconfiguration text, and the value is forwarded unchanged to both follow-up
     * screens.
     */
    private int mBindCatCameraType;

    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_peep_hole_step1);

        mBindCatCameraType = getIntent().getIntExtra("bindCatCameraType", 0);
        mWifiAdmin = new WifiAdmin(this);
        // Must run after setContentView and before titlebar is used, because the bound view fields
        // stay null until this call.
        ButterKnife.bind(this);

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        if (mBindCatCameraType == 1) {
            titlebar.setTilte("重新配置 Wi-Fi 网络");
        }
    }

    @OnClick(R.id.tv_light_error)
    public void resetPeephole() {
        Intent intent = new Intent(AddCatCameraStep1Activity.this, CatCameraResetHintActivity.class);
        intent.putExtra("bindCatCameraType", mBindCatCameraType);
        // Both buttons use request code 3000 and forward the same bind type, so the next screens
        // see the flow this one was started with.
        startActivityForResult(intent, 3000);
    }

    @OnClick(R.id.btn_next_step)
    public void nextStep() {
        Intent intent = new Intent(AddCatCameraStep1Activity.this, ConfigWifiActivity.class);
        intent.putExtra("bindCatCameraType", mBindCatCameraType);
        startActivityForResult(intent, 3000);
    }

    /**
     * Swaps the image to the lit frame after 1 s and back to the normal frame 1 s later, then
     * calls itself again, giving an endless 2 s blink cycle. Each cycle posts its next step on
     * mUIHandler, so removing that handler's callbacks stops the whole loop.
     */
    public void startHandler() {
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_peephole.setImageResource(R.mipmap.cat_camera_forground_light);
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_peephole.setImageResource(R.mipmap.cat_camera_forground);
                        startHandler();
                    }
                }, 1000);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears every pending blink step; without this the loop would keep running in the
        // background and the next onResume would start a second, overlapping loop.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
