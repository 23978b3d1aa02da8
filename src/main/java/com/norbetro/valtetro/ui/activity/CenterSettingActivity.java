/*
 * Settings screen for one center device, opened with a serialized CenterInfo under "centerinfo"
 * and an int under "role". It shows the shortened nickname and opens the rename, about and
 * legal-information screens. It also runs the unbind flow: a recent stored timestamp or a passed
 * gesture check leads to a confirmation dialog, and its OK button sends the unbind request to the
 * server. A main-thread handler shows and hides the progress indicator, while a 10-second timeout
 * message shows a network error unless a request callback removes it first.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CenterInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.ToastCommon;

public class CenterSettingActivity extends BaseActivity {

    /**
     * Handler message codes; HIDE_TIME_OUT is the delayed fallback posted alongside each unbind
     * request.
     */
    private static final int UI_MSG_PROGRESS_SHOW = 1;
    private static final int UI_MSG_PROGRESS_HIDE = 2;
    private static final int UI_MSG_PROGRESS_HIDE_TIME_OUT = 3;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.tv_center_name)
    TextView       tv_center_name;

    @BindView(R.id.rl_unbind)
    RelativeLayout rl_unbind;

    private CenterInfo mCenterInfo = null;
    private int        mRole       = 0;


    private ToastCommon mToastCommon;
    private String      mUuid;
    /**
     * Current time in whole minutes since the epoch, set on each unbind tap.
     */
    private int         curTime;
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_MSG_PROGRESS_SHOW: {
                    ProgressUtils.showProgress2(CenterSettingActivity.this);
                }
                break;

                case UI_MSG_PROGRESS_HIDE:
                    ProgressUtils.cancel();
                    break;

                case UI_MSG_PROGRESS_HIDE_TIME_OUT: {
                    // Reached only when no request callback removed this message within 10
                    // seconds.
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络错误，请检查网络");
                    ProgressUtils.cancel();
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_setting);

        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();

        Intent intent = getIntent();
        // The "centerinfo" extra is required; every later request uses the uuid taken from it.
        mCenterInfo = (CenterInfo) intent.getSerializableExtra("centerinfo");
        mUuid = mCenterInfo.getUuid();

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

                    default:
                        break;
                }

            }
        });

        Intent intent = getIntent();
        // Role defaults to 0 when the extra is absent.
        mRole = intent.getIntExtra("role", 0);
        mCenterInfo = (CenterInfo) intent.getSerializableExtra("centerinfo");
        mUuid = mCenterInfo.getUuid();
        tv_center_name.setText(DingUtils.getLimitLengthName(mCenterInfo.getSettings().getNickname()));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.rl_device_name)
    public void onNameClicked() {
        Intent intent = new Intent(CenterSettingActivity.this, ModifyCenterNameActivity.class);
        // Request code 1000 makes onActivityResult read the new name from the "centername" extra.
        intent.putExtra("extra_uuid", mUuid);
        intent.putExtra("name", tv_center_name.getText().toString());
        startActivityForResult(intent, 1000);
    }

    @OnClick(R.id.rl_about)
    public void onAboutClicked() {
        Intent intent = new Intent(CenterSettingActivity.this, AboutCenterActivity.class);
        intent.putExtra("centerinfo", mCenterInfo);
        startActivity(intent);
    }

    @OnClick(R.id.rl_legal_information)
    public void enterLegalInformationClicked() {
        Intent intent = new Intent(CenterSettingActivity.this, LegalIformationActivity.class);

        intent.putExtra("privacy_policy_uuid", mUuid);
        intent.putExtra("privacy_policy_model", mCenterInfo.getModel());
        // Needs the center's hardware info to supply the serial number.
        intent.putExtra("privacy_policy_sn", mCenterInfo.getHardwareInfo().getSn());
        intent.putExtra("privacy_policy_role", mRole);
        intent.putExtra("privacy_policy_type", "20");

        startActivity(intent);
    }

    @OnClick(R.id.rl_unbind)
    public void onUnbind() {
        // Milliseconds divided by 60000 give whole minutes, small enough to fit in an int.
        curTime = (int) (System.currentTimeMillis() / (1000 * 60));
        int oldTime = (int) SPUtil.getInstance(CenterSettingActivity.this).get("memberscurtime", 0);
        int memberLegal = curTime - oldTime;

        // The gesture check is skipped only when a time is stored and it is at most one minute
        // old. For example, oldTime 28000000 and curTime 28000001 give 1, which goes straight to
        // the dialog; a curTime of 28000002 gives 2 and asks for the gesture.
        if (oldTime != 0 && memberLegal <= 1)
            showDialog();
        else {
            // With a saved pattern, the user must draw it and onActivityResult opens the dialog;
            // without one, the user is sent to set a pattern and the unbind does not continue
            // here.
            if (ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                Intent intent = new Intent();
                intent.setClass(CenterSettingActivity.this, UnLockGestureActivity.class);
                intent.putExtra("gestureId", "member");
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(CenterSettingActivity.this, LockGestureActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the rename screen (request 1000) updates the name shown.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            String centername = data.getStringExtra("centername");
            tv_center_name.setText(DingUtils.getLimitLengthName(centername));
        }

        // The gesture screen's success is checked against result code 1, not RESULT_OK.
        if (requestCode == 1 && resultCode == 1) {
            showDialog();
        }
    }

    private void unbindCenter() {
        // Builds the common parameters for the unbind endpoint; on null nothing is sent, and the
        // progress is cleared only when the timeout message fires.
        RequestParams request = HttpManager.getGeneralParam(getApplicationContext(), "/api/gateway/v1/operations/unbind_device");

        if (request == null) return;
        request.put("uuid", "" + mUuid);

        GlobalParam.gHttpMethod.unBindCenterDevice(CenterSettingActivity.this, request, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Hides the progress and cancels the pending timeout so no network-error toast
                // follows; all three callbacks run this same pair.
                mUIHandler.sendEmptyMessage(UI_MSG_PROGRESS_HIDE);
                mUIHandler.removeMessages(UI_MSG_PROGRESS_HIDE_TIME_OUT);

                // After a successful unbind the user goes back to MainActivity and this screen
                // closes.
                Intent maintent = new Intent(CenterSettingActivity.this, MainActivity.class);
                startActivity(maintent);
                finish();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                Log.i("unbindCenter", "onError");
                mUIHandler.sendEmptyMessage(UI_MSG_PROGRESS_HIDE);
                mUIHandler.removeMessages(UI_MSG_PROGRESS_HIDE_TIME_OUT);
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, errorMsg);
            }

            @Override
            public void onWrong(int statusCode, String message) {
                Log.i("unbindCenter", "onWrong");
                mUIHandler.sendEmptyMessage(UI_MSG_PROGRESS_HIDE);
                mUIHandler.removeMessages(UI_MSG_PROGRESS_HIDE_TIME_OUT);
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, message);

            }
        });
    }

    /**
     * Confirmation dialog whose OK shows progress, sends the request, then schedules the 10-second
     * timeout; only a label is set for Cancel.
     */
    public void showDialog() {
        final DialogUtils mCommonDialog = new DialogUtils(CenterSettingActivity.this);
        mCommonDialog.setTitle("确定要删除吗？删除后，该网关所关联设备将一并被删除。");
        mCommonDialog.setCancelBtnText("取消");
        mCommonDialog.setOkBtnText("确定");

        mCommonDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                mUIHandler.sendEmptyMessage(UI_MSG_PROGRESS_SHOW);
                unbindCenter();
                mUIHandler.sendEmptyMessageDelayed(UI_MSG_PROGRESS_HIDE_TIME_OUT, 1000 * 10);
            }
        });
        mCommonDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mUIHandler != null) {
            // Cancels a pending timeout so its toast and progress cancel do not run after the
            // screen is gone.
            mUIHandler.removeMessages(UI_MSG_PROGRESS_HIDE_TIME_OUT);
        }
    }
}
