/*
 * Final step of adding a lock: the user names it and, when the caller asks, is offered an
 * owner-password screen. The save button sends the name through
 * GlobalParam.gHttpMethod.updateNickName; its callbacks only set hasSetName and post to
 * mUIHandler, which shows the result and restyles the buttons on the main thread. The title bar's
 * right button, shown unless need_set_owner_pwd is true, moves on to AddLockStep2Activity only
 * once a name is saved. Back and the left arrow both go through quit, which asks for confirmation
 * before stopping the BLE connection and returning to the lock type list.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class AddLockStep3ctivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddLockStep3ctivity";
    private CustomTitlebar titlebar;
    private TextView mTvChange;
    private Button mBtnSetName;
    private LinearLayout mLlPermission;
    private Button mBtnChangeOwnerPwd;
    private EditText mEditName;
    private ToastCommon mToastCommon;
    /**
     * From the need_set_owner_pwd extra, false when absent; when true it hides the right title
     * button and shows the permission section and the owner-password button.
     */
    private boolean needSetOwnerPwd;
    private String uuid;
    private String mBindLockType;
    /**
     * Set only in the updateNickName success callback; editing the name afterwards does not clear
     * it.
     */
    private boolean hasSetName = false;

    private static final int UI_MSG_UPDATE_NAME_SUCCESS = 1;
    private static final int UI_MSG_UPDATE_NAME_FAIL = 2;
    /**
     * Created on the main thread, so the HTTP callbacks' results are shown and styled there.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_UPDATE_NAME_SUCCESS:
                    mToastCommon.ToastShow(AddLockStep3ctivity.this, R.drawable.toast_style, -1, "名称设置成功");
                    //名称设置成功后，权限设置按钮改为高亮样式
                    mBtnSetName.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_grey));
                    mBtnSetName.setTextColor(getResources().getColor(R.color.colorValtetro));
                    mBtnChangeOwnerPwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_color));
                    mBtnChangeOwnerPwd.setTextColor(getResources().getColor(R.color.white));
                    break;
                case UI_MSG_UPDATE_NAME_FAIL:
                    // msg.obj holds the server message from onError or onWrong; an empty or null
                    // one falls back to the default failure text.
                    String failMsg = (String) msg.obj;
                    mToastCommon.ToastShow(AddLockStep3ctivity.this, R.drawable.toast_style, -1,
                            TextUtils.isEmpty(failMsg) ? "名称设置失败" : failMsg);
                    break;
            }
        }
    };
    private YDBleManager mYDBleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToastCommon = ToastCommon.createToastConfig();
        mYDBleManager = YDBleManager.getInstance();
        needSetOwnerPwd = getIntent().getBooleanExtra("need_set_owner_pwd", false);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_lock_step3ctivity);
        uuid = getIntent().getStringExtra("device_id");
        // Selects the default name in initUI.
        mBindLockType = getIntent().getStringExtra("bind_locker_type");
        initUI();
    }

    void initUI() {
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_right:
                        // Continuing requires a saved name; AddLockStep2Activity is then started
                        // with back_from set to 1, and this screen stays open.
                        if (!hasSetName){
                            mToastCommon.ToastShow(AddLockStep3ctivity.this, R.drawable.toast_style, -1, "请设置门锁名称");
                            return;
                        }
                        Intent intent = new Intent(AddLockStep3ctivity.this, AddLockStep2Activity.class);
                        intent.putExtra("back_from", 1);
                        startActivity(intent);
                        break;
                    case R.id.iv_left:
                        quit();
                        break;
                }
            }
        });
        titlebar.setShow_right_button(true);
        mEditName = (EditText) findViewById(R.id.edit_name);
        // Default name by type, compared ignoring case: LOCKTYPE1S gives NUMBER, LOCKTYPE2 gives
        // TOUCH, and any other type leaves the field as the layout has it.
        if (mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE1S)) {
            mEditName.setText("NUMBER");
        } else if(mBindLockType.equalsIgnoreCase(YDBleManager.LOCKTYPE2)) {
            mEditName.setText("TOUCH");
        }
        // Attached after the default name is set, so that setText does not reach this listener
        // while mBtnSetName is still unassigned.
        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field greys the save button and makes it unclickable; any text restores
                // the coloured, clickable style.
                if (TextUtils.isEmpty(s.toString())){
                    mBtnSetName.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_button_style_grey));
                    mBtnSetName.setTextColor(getResources().getColor(R.color.colorValtetro));
                    mBtnSetName.setClickable(false);
                } else {
                    mBtnSetName.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_color));
                    mBtnSetName.setTextColor(getResources().getColor(R.color.white));
                    mBtnSetName.setClickable(true);
                }
            }
        });
        mTvChange = (TextView) findViewById(R.id.tv_change);
        mTvChange.setOnClickListener(this);

        mBtnSetName = (Button) findViewById(R.id.set_save_name);
        mBtnSetName.setOnClickListener(this);

        mLlPermission = (LinearLayout) findViewById(R.id.ll_permission);

        mBtnChangeOwnerPwd = (Button) findViewById(R.id.set_manager_pwd);
        mBtnChangeOwnerPwd.setOnClickListener(this);

        if (needSetOwnerPwd) {
            titlebar.setShow_right_button(false);
            mLlPermission.setVisibility(View.VISIBLE);
            mBtnChangeOwnerPwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change:
                // Only re-enables the field; the saved name and hasSetName are unchanged.
                mEditName.setEnabled(true);
                break;
            // Emptiness is checked before '&', so an empty field shows the enter-name toast; only
            // a name passing both checks reaches updateNickName.
            case R.id.set_save_name:
                //无名称
                if (TextUtils.isEmpty(mEditName.getText().toString())) {
                    mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "请输入门锁名称");
                }
                //含有&
                else if (mEditName.getText().toString().contains("&")) {
                    mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "&是非法字符，请重新输入");
                } else {
                    // Names containing "&" are rejected before this request. On error or wrong
                    // responses hasSetName stays false and a failure message is shown.
                    GlobalParam.gHttpMethod.updateNickName(this, uuid, mEditName.getText().toString(), new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... objects) {
                            // Set before the message is posted, so the flag is already true when
                            // the success styling runs and for any later tap of the right button.
                            hasSetName = true;
                            mUIHandler.sendEmptyMessage(UI_MSG_UPDATE_NAME_SUCCESS);
                        }

                        @Override
                        public void onError(int error, String msg) {
                            // obtainMessage attaches the server message as obj for the failure
                            // case.
                            mUIHandler.obtainMessage(UI_MSG_UPDATE_NAME_FAIL, msg).sendToTarget();
                        }

                        @Override
                        public void onWrong(int error, String msg) {
                            mUIHandler.obtainMessage(UI_MSG_UPDATE_NAME_FAIL, msg).sendToTarget();
                        }
                    });
                }
                break;
            case R.id.set_manager_pwd:
                // Opens SetOwnerPwdActivity without extras and without finishing this screen.
                startActivity(new Intent(this, SetOwnerPwdActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the same confirmation as the left arrow instead of closing at once.
        quit();
    }

    /**
     * Cancel only closes the dialog through DialogUtils; OK stops the BLE connection, opens the
     * lock type list and finishes this screen.
     */
    void quit() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent("门锁绑定进行中，是否确定退出？");
        dialogUtils.setCancelBtnText("按错了");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        dialogUtils.setOkBtnText("退出");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                mYDBleManager.stopConnect();
                startActivity(new Intent(AddLockStep3ctivity.this, LockTypeListActivity.class));
                finish();
            }
        });
        dialogUtils.show();
    }
}
