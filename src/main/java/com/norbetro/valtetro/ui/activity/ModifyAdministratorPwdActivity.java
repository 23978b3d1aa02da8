/*
 * Lets the user set a new six-digit administrator password for a lock, either typed or generated
 * from random digits. The title bar's right action runs generatePwd, which checks the length and
 * then calls startModifyAdministratorPwd. That method picks a path from mParent. For "GOD",
 * YDBleManager.addPwd runs and its callbacks post codes to mUIHandler; progress state 6002 leads
 * to startUpdateGateway writing the typed value to the lock, and success toasts, finishes and
 * syncs the lock's list to the server. Any other parent goes to updateManagerPwd, which sends the
 * AES-encrypted password to an HTTP update endpoint.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.security.SecureRandom;

public class ModifyAdministratorPwdActivity extends BaseActivity {
    public static final String TAG = "ModifyAdministratorPwdActivity";

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_pwd_text)
    EditText et_pwd_text;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    @BindView(R.id.et_pwd_name)
    TextView et_pwd_name;
    @BindView(R.id.iv_del_pwd)
    ImageView iv_del_pwd;
    /**
     * The "" defaults are replaced in onCreate by the "uuid", "parent" and "user_name" intent
     * extras; mUuid keys every BLE, storage and HTTP call below.
     */
    private String mUuid = "";
    /**
     * Id of the password entry being changed, from the "pwdid" extra, or 0 when that extra is
     * absent.
     */
    private int mPwdId;
    private String mParent = "";
    private String mUserNickname = "";
    private ToastCommon mToastCommon;
    private YDBleManager mYDBleManager;
    private DeviceInfoManager mDeviceInfoManager;
    /**
     * The four codes below are what the BLE callbacks send to mUIHandler, so that dialogs, toasts
     * and finish() run inside handleMessage.
     */
    private static final int UI_MSG_SHOW_CONNECT_SUCCESS = 0;
    private static final int UI_MSG_DISCONNECT = 2;
    private static final int UI_ADD_SUCCESS = 1;
    private static final int UI_MSG_ERROR = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_administrator_pwd);
        ButterKnife.bind(this);
        mUuid = getIntent().getStringExtra("uuid");
        mPwdId = getIntent().getIntExtra("pwdid", 0);
        mParent = getIntent().getStringExtra("parent");
        mUserNickname = getIntent().getStringExtra("user_name");
        mYDBleManager = YDBleManager.getInstance();
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        mToastCommon = ToastCommon.createToastConfig();
        // The left icon closes the screen and the right text submits the password.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        generatePwd();
                        break;
                }
            }
        });
        tv_user_name.setText(mUserNickname);
        et_pwd_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only colours the submit text and shows the delete icon when there is input;
                // generatePwd still runs its own checks on every submit.
                if (TextUtils.isEmpty(s.toString())) {
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.tab_unselect));
                    iv_del_pwd.setVisibility(View.INVISIBLE);
                } else {
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.colorValtetro));
                    iv_del_pwd.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.iv_del_pwd)
    public void onDelPwdClicked() {
        et_pwd_text.setText("");
    }

    @OnClick(R.id.tv_generate_random_pwd)
    public void onGenerageClicked() {
        // Six digits, the same length generatePwd demands, so a generated value always passes its
        // length check.
        String pwd = getRandomPwd(6);
        et_pwd_text.setText(pwd);
        // Moves the cursor to the end of the inserted digits.
        et_pwd_text.setSelection(pwd.length());
    }

    /**
     * Appends cnt digits, each from nextInt(10) and so in 0..9, with leading zeros kept; cnt 6 can
     * give "048219", and cnt 0 returns "".
     */
    public static String getRandomPwd(int cnt) {
        int[] arr = new int[cnt];
        String result = "";
        for (int i = 0; i < cnt; i++) {
            int num = new SecureRandom().nextInt(10);
            result += String.valueOf(num);
            arr[i] = num;
        }
        return result;
    }

    private void generatePwd() {
        // An empty field is reported separately from a wrong length, so the user gets a different
        // prompt for each case.
        if (TextUtils.isEmpty(et_pwd_text.getText().toString())) {
            mToast.showText("请输入密码");
            return;
        }
        // Only the length is compared: "12345" (5) and "1234567" (7) are both rejected, while
        // "123456" goes on.
        if (et_pwd_text.getText().length() != 6) {
            mToast.showText("请输入6位数字密码!");
            return;
        }
        startModifyAdministratorPwd();
    }

    private void startModifyAdministratorPwd() {
        // The progress dialog opens before either path; the success, error and dialog handlers
        // further down close it.
        ProgressUtils.showProgress2(ModifyAdministratorPwdActivity.this);
        if (mParent.equalsIgnoreCase("GOD")) {

            // Prepares the manager for this lock before addPwd is started on the same uuid.
            mYDBleManager.initialize4C(ModifyAdministratorPwdActivity.this, mUuid);
            // The logged-in user's phone from GlobalParam.mUserInfo goes with the request.
            mYDBleManager.addPwd(this, mUuid, GlobalParam.mUserInfo.getPhone(), new YDBleCallback.OperatePwdCallback() {
                @Override
                public void onProgress(int state, String message) {
                    // Only state 6002 matters here; it makes the handler call startUpdateGateway,
                    // which hands the new value to the lock.
                    if (state == 6002) {
                        mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS);
                    }
                }

                @Override
                public void onStage(int stage, Object... datas) {
                    //连接断开
                    if (stage == 6001) {
                        mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                    }
                }

                @Override
                public void onSuccess(Object... datas) {
                    // datas[0] is read as a String result type; both matched texts end in
                    // UI_ADD_SUCCESS, and any other text is ignored, leaving the progress dialog
                    // open.
                    String type = (String) datas[0];
                    if (type.equals("添加密码成功")) {
                        ProgressUtils.cancel();
                        mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                    } else if (type.equals("修改密码成功")) {
                        ProgressUtils.cancel();
                        // Stores the time in seconds under the same key that updateManagerPwd
                        // writes on the HTTP path.
                        SPUtil.getInstance(ModifyAdministratorPwdActivity.this).put("add_pwd_refresh_time初始密码", System.currentTimeMillis() / 1000);
                        mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The error text travels in msg.obj and is shown in the UI_MSG_ERROR dialog.
                    if (mUIHandler != null) {
                        Message msg = new Message();
                        msg.what = UI_MSG_ERROR;
                        msg.obj = errorMessage;
                        mUIHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            //修改门锁初始密码
            updateManagerPwd();
        }
    }

    /**
     * The no-argument Handler is created while the activity is built, so it delivers messages on
     * the main thread's looper.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the screen started closing are logged and dropped, so no
            // dialog is shown for a closing activity.
            if (isFinishing()) {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }
            switch (msg.what) {
                case UI_ADD_SUCCESS:
                    mToastCommon.ToastShow(ModifyAdministratorPwdActivity.this, R.drawable.toast_style, -1, "修改密码成功");
                    // finish() only schedules teardown and does not end this method, so the sync
                    // call below still runs.
                    finish();
                    //同步一次门锁密码
                    syncLockPwdList2Server();
                    break;
                case UI_MSG_SHOW_CONNECT_SUCCESS:
                    startUpdateGateway();
                    break;
                case UI_MSG_DISCONNECT:
                    // On a dropped connection the user can only confirm, which closes the screen.
                    final DialogUtils utils = new DialogUtils(ModifyAdministratorPwdActivity.this);
                    utils.setTitle(getString(R.string.title_hint));
                    utils.setContent("蓝牙连接失败，请返回重试");
                    utils.setOkBtnText(ModifyAdministratorPwdActivity.this.getString(R.string.ok));
                    utils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    utils.show();
                    break;
                case UI_MSG_ERROR:
                    String errorMsg = (String) msg.obj;
                    final DialogUtils dialogUtilsError = new DialogUtils(ModifyAdministratorPwdActivity.this);
                    dialogUtilsError.setTitle(getString(R.string.title_hint));
                    dialogUtilsError.setContent(errorMsg);
                    dialogUtilsError.setOkBtnText(ModifyAdministratorPwdActivity.this.getString(R.string.ok));
                    dialogUtilsError.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            // Unlike the disconnect case, confirming an error keeps the screen
                            // open so the user can submit again.
                            ProgressUtils.cancel();
                            dialogUtilsError.disMiss();
                        }
                    });
                    dialogUtilsError.show();
                    break;
            }
        }
    };

    private void startUpdateGateway() {
        // Takes the stored entry for this lock and mPwdId, puts the typed text in as its value and
        // passes it to addPwd2Lock.
        LockPasswordInfo info = mDeviceInfoManager.findPwd(mUuid, mPwdId);
        // The value is masked in the log and only the id is printed.
        MyLogger.ddLog(TAG).i("pwd id:" + mPwdId + ", pwdValue:***");
        // Guards against the text field being null when this runs from a queued message.
        if (et_pwd_text == null || et_pwd_text.getText() == null) {
            return;
        }
        info.setPwdValue(et_pwd_text.getText().toString());
        mYDBleManager.addPwd2Lock(info);
    }

    private void syncLockPwdList2Server() {
        MyLogger.ddLog(TAG).e("start syncLockPwdList2Server");
        // Every callback is empty, so the outcome of the upload never reaches the UI.
        mYDBleManager.updatePasswords2Server(ModifyAdministratorPwdActivity.this, mUuid, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onSuccess(Object... datas) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onProgress(int state, String message) {

            }

            @Override
            public void onStage(int stage, Object... datas) {

            }
        });
    }

    private void updateManagerPwd() {
        // Builds the common request parameters for the update endpoint, then adds the lock uuid
        // and password id.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/operations/update");
        requestParams.put("uuid", mUuid);
        requestParams.put("passwordid", mPwdId);
        //加密数字密码
        try {
            // The password is AES-CBC encrypted with the manager's crypt secret, so the plain
            // digits are not sent in the request.
            String mPwd = AesUtil.cbcEncrypt(et_pwd_text.getText().toString(), YDBleManager.getInstance().getCryptSecret());
            requestParams.put("password", mPwd);
        } catch (Exception e) {

        }

        // Serialised with Gson into the "permission" field: status 1 with begin and end both set
        // to 0.
        YDPermission yp = new YDPermission();
        yp.setStatus(1);
        yp.setBegin(0L);
        yp.setEnd(0L);
        requestParams.put("permission", new Gson().toJson(yp));

        GlobalParam.gHttpMethod.updatePwd(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... datas) {
                //保存当前初始密码修改时间
                SPUtil.getInstance(ModifyAdministratorPwdActivity.this).put("add_pwd_refresh_time初始密码", System.currentTimeMillis() / 1000);
                finish();
            }

            @Override
            public void onError(int errcode, String msg) {
                // Both failure callbacks close the progress dialog and show the same red toast,
                // leaving the screen open so the user can retry.
                ProgressUtils.cancel();
                mToastCommon.ToastShow(ModifyAdministratorPwdActivity.this, R.drawable.toast_style_red, -1, "修改门锁初始密码失败");
            }

            @Override
            public void onWrong(int errcode, String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(ModifyAdministratorPwdActivity.this, R.drawable.toast_style_red, -1, "修改门锁初始密码失败");
            }
        });
    }
}
