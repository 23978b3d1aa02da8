/*
 * Menu page for a lock's telephone-alarm settings, opened with uuid, parent, master and lock_model
 * extras. onCreate stores the extras and binds views through ButterKnife. initView then wires the
 * back button and decides whether the mechanical-key row is shown. Each row's click starts a
 * sub-page and passes on the extras that page uses.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.Constants;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;

public class TelephoneAlarmActivity extends BaseActivity {
    @BindView(R.id.telephone_alarm_titlebar)
    CustomTitlebar telephone_alarm_titlebar;
    @BindView(R.id.rl_telephone_alarm_mechanical_key)
    RelativeLayout rl_telephone_alarm_mechanical_key;
    private String mUuid;
    private String mParent;
    private String mMaster;
    private String mLockModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephone_alarm);
        // Binding must follow setContentView because the views are looked up in that layout.
        ButterKnife.bind(this);
        // A missing extra leaves its field null, and a null model does not equal TFPL801.
        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        mMaster = getIntent().getStringExtra("master");
        mLockModel = getIntent().getStringExtra("lock_model");
        initView();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        telephone_alarm_titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                switch (v.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        // Models in LOCK_F3S_F3P_MODEL_ARR, or TFPL801, show the mechanical-key row; for any other
        // model its visibility stays as the layout sets it.
        if (DingUtils.isHave(Constants.LOCK_F3S_F3P_MODEL_ARR, mLockModel)) {
            rl_telephone_alarm_mechanical_key.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("TFPL801", mLockModel)) {
            rl_telephone_alarm_mechanical_key.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(R.id.rl_telephone_alarm_mechanical_key)
    public void enterMechanicalKeyAlarmActivity() {
        // Only the uuid is passed to the mechanical-key page.
        Intent intent = new Intent(this, MechanicalKeyAlarmActivity.class);
        intent.putExtra("uuid", mUuid);
        startActivity(intent);
    }

    @OnClick(R.id.rl_telephone_alarm_stress_fp)
    public void enterStreeFpAlarmActivity() {
        Intent intent = new Intent(this, StressFpAlarmActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("master", mMaster);
        // Reads lock_model from the intent again, giving the same value already stored in
        // mLockModel.
        intent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
        startActivity(intent);
    }
}
