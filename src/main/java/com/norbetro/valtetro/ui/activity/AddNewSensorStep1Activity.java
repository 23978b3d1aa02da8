/*
 * Shows the first step of adding a sensor and, when its button is tapped, starts the progress
 * screen with the center device uuid it received. ButterKnife binds the views before the title
 * bar's back arrow is wired to close the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.CustomTitlebar;

import java.io.Serializable;

import net.qiujuer.genius.ui.widget.Button;

public class AddNewSensorStep1Activity extends BaseActivity implements Serializable {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.iv_new_sensor)
    ImageView iv_new_sensor;
    @BindView(R.id.btn_next_step)
    Button btn_next_step;

    public final static String TAG = "AddNewSensorStep1Activity";

    private String mCenterUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_sensor_step1);
        ButterKnife.bind(this);

        // Read once here and passed on unchanged; it is null if the caller sent no center_id
        // extra.
        mCenterUuid = getIntent().getStringExtra("center_id");

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left)
                    finish();
            }
        });
    }

    @OnClick(R.id.btn_next_step)
    public void startAdd() {
        Intent intent = new Intent(AddNewSensorStep1Activity.this, AddNewSensorProcessActivity.class);
        intent.putExtra("center_id", mCenterUuid);
        ((ValtetroApplication)getApplication()).activityList.add(this);
        startActivity(intent);
    }
}
