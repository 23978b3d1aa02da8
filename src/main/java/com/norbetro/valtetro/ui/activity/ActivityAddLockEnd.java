/*
 * Final step of adding a lock. It shows the usage hint for the lock model named in the intent. The
 * finish button opens the main screen with the lock's detail screen on top. The device object
 * arrives as the Serializable extra "deviceobj" and is forwarded as is to LockDetailActivity. The
 * back key is swallowed, so the button is the only way out. Page start and end are reported to
 * Umeng analytics in onResume and onPause.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.io.Serializable;

import net.qiujuer.genius.ui.widget.Button;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivityAddLockEnd extends BaseActivity {
    private static final String TAG = "ActivityAddLockEnd";

    /**
     * Device from the previous step, kept in a field so the button's click listener can forward
     * it.
     */
    Serializable deviceobj;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_lock_end_detail);
        CustomTitlebar v = (CustomTitlebar) findViewById(R.id.titlebar);


        Button start_button = (Button) findViewById(R.id.btn_add_end);

        ImageView iv_lock = (ImageView) findViewById(R.id.iv_lock);

        deviceobj = getIntent().getSerializableExtra("deviceobj");
        // The "model" extra is required, because equalsIgnoreCase is called on it directly.
        String type = getIntent().getStringExtra("model");
        GifImageView gifImageView = (GifImageView) findViewById(R.id.gv_wakeupmodel);
        TextView bindLockTV = (TextView) findViewById(R.id.tv_bind_lock);
        TextView bindLockHintTV = (TextView) findViewById(R.id.tv_bind_lock_hint);
        TextView settingDesTV = (TextView) findViewById(R.id.tv_setting_des);

        // For DSL-C09 the still lock image is hidden and the GIF is started, which assumes the
        // layout gave gv_wakeupmodel a GifDrawable. For PFPL905 the GIF is hidden and all three
        // labels get indoor-unlock text. Any other model keeps the layout defaults.
        if (type.equalsIgnoreCase("DSL-C09")) {
            iv_lock.setVisibility(View.GONE);

            GifDrawable drawable = (GifDrawable) gifImageView.getDrawable();
            drawable.start();
        } else if (type.equalsIgnoreCase("PFPL905")) {
            gifImageView.setVisibility(View.GONE);
            iv_lock.setVisibility(View.VISIBLE);

            bindLockTV.setText("室内电子防猫眼开锁");
            bindLockHintTV.setText("握住内把手内侧触摸区域，再按下内把手外侧按键\n即可室内开门");
            settingDesTV.setText("可在设置页面中开关此功能");
        }


        start_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, MainActivity.class);
                // startActivities places MainActivity at the bottom and LockDetailActivity on top,
                // so pressing back from the detail screen lands on the main screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent deviceDetailAndFragment = new Intent(mContext, LockDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceobj", deviceobj);
                deviceDetailAndFragment.putExtras(bundle);
                Intent[] intentArr = {intent, deviceDetailAndFragment};
                startActivities(intentArr);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this screen cannot be left with back. Every
        // other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so each visit is counted under the same
        // page name.
        MobclickAgent.onPageStart("ActivityAddLockEnd");
        MobclickAgent.onResume(this);
    }


    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityAddLockEnd");
        MobclickAgent.onPause(this);
    }
}
