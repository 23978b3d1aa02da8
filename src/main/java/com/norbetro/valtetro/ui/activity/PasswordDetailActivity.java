/*
 * Shows one password of a lock and lets the user delete it, or open the edit screen for the
 * initial administrator password. onCreate reads the device id, password id and name, user and
 * parent from the launching intent and ties the shared YDBleManager to that device. Tapping the
 * delete row calls showDialog, which either opens ModifyAdministratorPwdActivity or shows a bottom
 * popup. That popup offers deletion over Bluetooth through YDBleManager, or through the gateway by
 * an HTTP request via HttpMethod4C. Most deletion outcomes show a toast and finish the screen. The
 * gateway path also stores a per-name refresh timestamp in SPUtil. A rename path posts a new
 * nickname from a popup.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.HashMap;

/*临时密码管理员密码详情*/
public class PasswordDetailActivity extends BaseActivity {

    public static final String TAG = "PasswordDetailActivity";

    /**
     * These are copied from the launching intent in onCreate. deletPwd calls
     * mParent.equalsIgnoreCase, so the "parent" extra must be present before deletion is chosen.
     */
    private String mUuid;
    private String mUserid;
    private String mUserName;
    private String mParent;
    private HttpMethod4C mHttpMethod4C;
    private YDBleManager mYDBleManager;

    @BindView(R.id.rl_container)
    RelativeLayout rl_container;


    /**
     * Holds the rename popup so the cancel listener can dismiss it; it is set only in
     * showPopupWFindow.
     */
    private PopupWindow pp;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.ll_delete)
    RelativeLayout ll_delete;

    @BindView(R.id.tv_delete)
    TextView tv_delete;


    private int pwdId;
    private String pwdName;

    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_password_detail);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mParent = getIntent().getStringExtra("parent");
        mUuid = getIntent().getStringExtra("device_id");
        // Becomes -1 when the caller passes no "pwd_id", so only an explicit 999 takes the
        // administrator branches.
        pwdId = getIntent().getIntExtra("pwd_id", -1);
        pwdName = getIntent().getStringExtra("pwd_name");
        mUserid = getIntent().getStringExtra("user_id");
        mUserName = getIntent().getStringExtra("user_name");

        mYDBleManager = YDBleManager.getInstance();
        // Binds the manager to this device id before any Bluetooth deletion uses mUuid.
        mYDBleManager.initialize4C(this, mUuid);
        mHttpMethod4C = new HttpMethod4C();

        // Looks the title bar up again by the same id ButterKnife just bound, so both assignments
        // refer to one view.
        titlebar = findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled, which closes the screen; clicks with other ids do
                // nothing.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // 999 marks the initial administrator password, which can be modified but not deleted
        if (pwdId == 999) {
            tv_delete.setText("修改该密码");
            titlebar.setTilte("修改初始密码");

        }
    }

    @OnClick(R.id.ll_delete)
    public void showDialog() {
        if (pwdId == 999) {
            updateManagerPwd();
        } else {
            deletPwd();
        }
    }

    public void deletPwd() {
        BottomPopupWnd bottomPopupWnd = new BottomPopupWnd(this);
        // With parent "GOD" (case ignored), the popup says there is no gateway and offers only
        // Bluetooth deletion; the empty second label leaves a single action.
        if (mParent.equalsIgnoreCase("GOD")) {
            bottomPopupWnd.showWnd("您当前是无网关状态，需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？", "通过蓝牙删除", "", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    deletePwdByBle();
                }

                @Override
                public void onCancelClicked() {

                }

                @Override
                public void onSecondActionClicked() {

                }
            });
        } else {
            // Otherwise the main action deletes through the gateway, the second action deletes
            // over Bluetooth, and cancel does nothing.
            bottomPopupWnd.showWnd("如果您选择“通过蓝牙删除”请打开蓝牙，并站在门前", "使用网关删除", "通过蓝牙删除", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    deletePwdGateway(pwdId, mUuid, mUserid);
                }

                @Override
                public void onSecondActionClicked() {
                    deletePwdByBle();
                }

                @Override
                public void onCancelClicked() {

                }
            });
        }
    }

    public void updateManagerPwd() {
        // Passes the same data under different keys ("uuid", "pwdid") from the ones this screen
        // reads. It does not finish this screen, so it stays under the new one.
        Intent intent = new Intent(PasswordDetailActivity.this, ModifyAdministratorPwdActivity.class);
        intent.putExtra("uuid",mUuid);
        intent.putExtra("pwdid",pwdId);
        intent.putExtra("parent",mParent);
        intent.putExtra("user_id",mUserid);
        intent.putExtra("user_name",mUserName);
        intent.putExtra("pwd_name",pwdName);
        startActivity(intent);
    }

    /**
     * Progress stays visible until success, an error or stage 6001. On an error or 6001 the failure
     * toast goes through mUIHandler. Its no-argument Handler is bound to the thread that created the activity, so the
     * toast shows on the main thread.
     */
    private void deletePwdByBle() {
        ProgressUtils.showProgress2(PasswordDetailActivity.this);
        // Signs the request with the logged-in user's phone from GlobalParam.mUserInfo. Other
        // stage values and onProgress are ignored.
        mYDBleManager.deletePwd(this, mUuid, GlobalParam.mUserInfo.getPhone(), pwdId, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onStage(int stage, Object... objects) {
                if (stage == 6001) {
                    ProgressUtils.cancel();
                    mUIHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(PasswordDetailActivity.this,R.drawable.toast_style, -1, "删除密码成功");
                PasswordDetailActivity.this.finish();
            }

            @Override
            public void onError(int i, String s) {
                ProgressUtils.cancel();
                mUIHandler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(int stage, String progress) {

            }
        });
    }

    public void deletePwdGateway(int delectPwdid, String mUuid, String userid) {
        // Ids are appended to "" to send them as strings; for example, password id 3 becomes "3".
        HashMap childParam = HttpManager.getGeneralParamMap(this, "/api/lock/v1/pwd/operations/delete");
        childParam.put("uuid", mUuid);
        childParam.put("userid", userid + "");
        childParam.put("passwordid", delectPwdid + "");
        RequestParams childParams = new RequestParams(childParam);
        // Error text is checked before the code, so a "删除成功" (deleted) message counts as success
        // whatever the code. Code 5037 counts as an accepted request, and any other error still
        // closes the screen.
        mHttpMethod4C.deletePwd(this, childParams, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                mToastCommon.ToastShow(PasswordDetailActivity.this,R.drawable.toast_style, -1, "删除密码成功");
                // Stores seconds, not milliseconds, under a key that ends with the password name.
                // For the name "A" the key is "delete_pwd_refresh_timeA".
                SPUtil.getInstance(PasswordDetailActivity.this).put("delete_pwd_refresh_time" + pwdName, System.currentTimeMillis()/1000);
                PasswordDetailActivity.this.finish();
            }

            @Override
            public void onError(int code, final String s) {
                if (s.equals("删除成功")) {
                    mToastCommon.ToastShow(PasswordDetailActivity.this,R.drawable.toast_style, -1, "删除密码成功");
                    SPUtil.getInstance(PasswordDetailActivity.this).put("delete_pwd_refresh_time" + pwdName, System.currentTimeMillis()/1000);
                    PasswordDetailActivity.this.finish();
                } else if (code == 5037){
                    mToastCommon.ToastShow(PasswordDetailActivity.this,R.drawable.toast_style, -1, "删除密码请求成功");
                    SPUtil.getInstance(PasswordDetailActivity.this).put("delete_pwd_refresh_time" + pwdName, System.currentTimeMillis()/1000);
                    PasswordDetailActivity.this.finish();
                } else {
                    // This branch closes the screen without storing the refresh timestamp, unlike
                    // the two cases above.
                    mToastCommon.ToastShow(PasswordDetailActivity.this,R.drawable.toast_style, -1, "密码删除中");
                    PasswordDetailActivity.this.finish();
                }
            }

            @Override
            public void onWrong(String s) {
                // onWrong acts only on the success text; any other message leaves the screen open
                // with no toast.
                if (s.equals("删除成功")) {
                    mToastCommon.ToastShow(PasswordDetailActivity.this,R.drawable.toast_style, -1, "删除密码成功");
                    SPUtil.getInstance(PasswordDetailActivity.this).put("delete_pwd_refresh_time" + pwdName, System.currentTimeMillis()/1000);
                    PasswordDetailActivity.this.finish();
                }
            }
        });
    }

    /**
     * Every message, whatever its what value, shows the same red failure toast, so senders only
     * need to post an empty message.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mToastCommon.ToastShow(PasswordDetailActivity.this,R.drawable.toast_style_red, -1, "删除密码失败，请重试");
        }
    };

    public void updateTempPwdName(String name) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/nickname");
        // When no general parameters can be built, the method returns without sending anything or
        // telling the user.
        if (params == null) return;
        params.put("passwordid", pwdId);
        params.put("nickname", name);
        params.put("uuid", mUuid);
        // Only success closes the screen; error and wrong results show a toast and keep the screen
        // open.
        GlobalParam.gHttpMethod.updateTempPwdName(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                Toast.makeText(PasswordDetailActivity.this, "修改名字成功", Toast.LENGTH_SHORT).show();
                PasswordDetailActivity.this.finish();
            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(PasswordDetailActivity.this, "修改名字Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWrong(int i, String s) {
                Toast.makeText(PasswordDetailActivity.this, "修改名字Wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showPopupWFindow() {
        View view = LayoutInflater.from(PasswordDetailActivity.this).inflate(R.layout.update_nickname_popup, null);
        // A full-screen, focusable popup, so touches go to it while it shows.
        pp = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        pp.setContentView(view);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        final EditText et_input = view.findViewById(R.id.et_input);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the field text as typed, even when empty. The popup is not dismissed here;
                // on success the whole activity finishes.
                updateTempPwdName(et_input.getText().toString());
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pp.dismiss();
            }
        });

        // Centred over rl_container, which must already be bound when this runs.
        pp.showAtLocation(rl_container, Gravity.CENTER, 0, 0);
    }
}
