/*
 * Shows the menu of password kinds that can be added to a lock, using the uuid, parent, master,
 * model, app version and "from" value read from the launching intent. onCreate uses the model and
 * app version to decide whether the periodic and one-time rows are made visible. Each row's click
 * handler starts a follow-up activity with request code 3010 and forwards a subset of those
 * values. The periodic screen opens only after the server's password list has been fetched and
 * counted against a limit of 16. Any RESULT_OK returned under 3010 also closes this menu.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.SyncPwdsResult;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;

import java.util.ArrayList;

public class AddPwdActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.rl_periodicity)
    RelativeLayout rl_periodicity;

    @BindView(R.id.define_divider_line)
    View define_divider_line;

    @BindView(R.id.rl_one_time_password)
    RelativeLayout rl_one_time_password;

    /**
     * Filled from the intent extras in onCreate and forwarded to the child screens; mFrom falls
     * back to 0 when the "from" extra is absent.
     */
    private String mUuid = "";
    private String mParent = "";
    private String mMaster = "";
    private String mModel = "";
    private String mAppVersion = "";
    private int mFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pwd);
        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        mMaster = getIntent().getStringExtra("master");
        mModel = getIntent().getStringExtra("model");
        mAppVersion = getIntent().getStringExtra("appVersion");
        mFrom = getIntent().getIntExtra("from", 0);

        // Only the left title-bar icon is handled, and it closes the menu without setting a
        // result.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        // For DSL-C05 the version is split on dots and only the first two parts are compared as
        // integers. "2.8" and "3.0" show the periodic row, while "2.7" hides the divider instead.
        // "2.10" gives 2 and 10, so it also passes.
        if (mModel.equals("DSL-C05")) {
            String[] str = mAppVersion.split("\\.");
            int version_number = Integer.parseInt(str[0]);
            int version_number_1 = Integer.parseInt(str[1]);
            if (version_number > 2 || (version_number == 2 && version_number_1 >= 8)) {
                rl_periodicity.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the divider but keeps its layout space; this branch leaves the
                // periodic row's visibility as the layout set it.
                define_divider_line.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals(mModel, "DSL-C07A")) {
            if (DingUtils.compareVersion(mAppVersion, "1.4.0.0") >= 0) {
                rl_periodicity.setVisibility(View.VISIBLE);
            } else {
                define_divider_line.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals(mModel, "DSL-C09")) {
            rl_periodicity.setVisibility(View.VISIBLE);
        } else if (mModel.equals("TFPL801") || mModel.equalsIgnoreCase("PFPL802")
                || mModel.equalsIgnoreCase("PFPL803") || mModel.equalsIgnoreCase("PFPL905")) {
            // TFPL801 is matched case-sensitively here, while the other three models in this
            // condition ignore case.
            rl_periodicity.setVisibility(View.VISIBLE);
        } else {
            // A model not matched above only gets the hidden divider.
            define_divider_line.setVisibility(View.INVISIBLE);
        }

        //判断一次性密码功能是否显示
        if (DingUtils.isShowOneTimePassword(mModel, mAppVersion)) {
            // The one-time row is only ever switched to visible here and never hidden, so when the
            // check fails its state is whatever the layout declares.
            rl_one_time_password.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.rl_permanent)
    public void onPermanentClicked() {
        // The permanent screen receives uuid, parent, master and from under these keys. The other
        // child screens receive the uuid as "device_id" along with the lock model and app version.
        Intent intent = new Intent(AddPwdActivity.this, PermanentPwdActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("master", mMaster);
        intent.putExtra("from", mFrom);
        startActivityForResult(intent, 3010);
    }

    @OnClick(R.id.rl_define)
    public void onDefineClicked() {
        Intent intent = new Intent(AddPwdActivity.this, DefinePwdActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("lock_model", mModel);
        intent.putExtra("lock_app_version", mAppVersion);
        startActivityForResult(intent, 3010);
    }

    @OnClick(R.id.rl_periodicity)
    public void onPeriodicityClicked() {
        // The limit check needs the current password list, so the periodic screen can open only
        // from inside this callback. The error and wrong callbacks show their message and open
        // nothing.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/");
        params.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getPwdListFromServer(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                SyncPwdsResult result = (SyncPwdsResult) object[0];
                ArrayList<LockPasswordInfo> list = result.getPasswords();
                if (list != null && list.size() > 0) {
                    // Counts entries whose permission status is 4 and whose pwd_state is not 1.
                    // For example, 15 such entries still open the screen, but 16 or more show the
                    // limit dialog instead.
                    int periodicity_count = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getPermission().getStatus() == 4
                                && list.get(i).getPwd_state() != 1) {
                            periodicity_count++;
                        }
                    }
                    if (periodicity_count >= 16) {
                        DialogUtils dialogUtils = new DialogUtils(mContext);
                        dialogUtils.setTitle("提示");
                        dialogUtils.setContent("周期性密码数量已超上限，请删除旧密码后重新添加");
                        dialogUtils.setOkBtnText("确定");
                        // The OK listener has no body, so nothing else happens on this path after
                        // the dialog.
                        dialogUtils.setOkListener(new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {
                            }
                        });
                        dialogUtils.show();
                    } else {
                        openPeriodicityActivity();
                    }
                } else {
                    // A null or empty list has nothing to count, so the screen opens directly.
                    openPeriodicityActivity();
                }
            }

            @Override
            public void onError(int error_code, String error_msg) {
                mToast.showText(error_msg);
            }

            @Override
            public void onWrong(int error_code, String wrong_msg) {
                mToast.showText(wrong_msg);
            }
        });
    }

    /**
     * Both branches of the limit check call this method, so the periodic screen gets the same
     * extras either way.
     */
    private void openPeriodicityActivity() {
        Intent intent = new Intent(AddPwdActivity.this, PeriodicityPwdActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("lock_model", mModel);
        intent.putExtra("lock_app_version", mAppVersion);
        startActivityForResult(intent, 3010);
    }

    @OnClick(R.id.rl_one_time_password)
    public void onAddOneTimePasswordClicked() {
        Intent intent = new Intent(AddPwdActivity.this, OneTimePasswordActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("lock_model", mModel);
        intent.putExtra("lock_app_version", mAppVersion);
        startActivityForResult(intent, 3010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four child screens share request code 3010, so a RESULT_OK from any of them finishes
        // this menu too; any other result leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 3010) {
            finish();
        }
    }
}
