/*
 * Offers two ways to hand out a lock password: sending a temporary password or picking members.
 * Each option starts a screen with request code 1234, and a RESULT_OK returned under that code
 * closes this screen. The uuid, parent and master values are read from the intent in onCreate and
 * forwarded to the chosen screen. The live instance is also exposed through a public static field
 * for as long as it exists.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class AddPwdTypeActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.rl_send_temp_pwd)
    RelativeLayout rl_send_temp_pwd;
    @BindView(R.id.rl_send_member_pwd)
    RelativeLayout rl_send_member_pwd;

    private String mUuid, mParent, mMaster;

    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this activity, so
     * destroying an older instance does not wipe a newer one.
     */
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pwd_type);
        ButterKnife.bind(this);
        instance = this;

        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        mMaster = getIntent().getStringExtra("master");

        initUI();
    }

    void initUI() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.rl_send_temp_pwd)
    public void sendTempPwd() {
        Intent intent = new Intent(AddPwdTypeActivity.this, SendTempPwdActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mParent);
        // is_lock_detail is passed through from this screen's own intent and defaults to false.
        intent.putExtra("is_lock_detail", getIntent().getBooleanExtra("is_lock_detail", false));
        startActivityForResult(intent, 1234);

    }

    @OnClick(R.id.rl_send_member_pwd)
    public void sendMemberPwd() {
        Intent intent = new Intent(this, SelectMembersActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("master", mMaster);
        // Tells the member picker that the access type being added is a password, via
        // LockDetailActivity.OPEN_TYPE_PWD.
        intent.putExtra("add_open_type", LockDetailActivity.OPEN_TYPE_PWD);
        startActivityForResult(intent, 1234);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both options use request code 1234, so a successful return from either one closes this
        // screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            finish();
        }
    }
}
