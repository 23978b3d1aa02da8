/*
 * Moves the user from the prepare view to the progress view and starts the BLE bind through
 * YDBleManager. Each callback stage becomes a Handler message, so every view change runs on the
 * main thread. Shared flags track the run. mIsBinding decides whether leaving asks first and
 * whether onDestroy stops the scan and the link. mConnected filters link-closed reports, and
 * mHasRegistered lets only the first registration through and mutes any error after it. The
 * gateway or direct path is picked by the same test when the bind starts, when the channel is
 * registered and when the owner password arrives.
 */
package com.norbetro.valtetro.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;

import java.util.ArrayList;

/**
 * Step 2 of adding a lock: pairing it over BLE. Opened with "bind_locker_type" and "jump_from"
 * (JUMP_FROM_NO_CENTER_ADD binds the lock to the user alone, JUMP_FROM_CENTER_ADD through the
 * gateway "center_id"). Once the lock is registered it opens step 3 (naming) and stays below it:
 * step 3 comes back here with "back_from" 1, and the owner-password screen with "back_from" 2 and
 * the password under "need_set_owner_pwd". Both end on the lock-added screen. The manifest gives
 * this screen launchMode singleTask so those returns reach this instance (onNewIntent).
 */
public class AddLockStep2Activity extends BaseActivity {
    private static final String TAG = "AddLockStep2Activity";

    /**
     * These are the what values of mUIHandler; the bind callback posts them and handleMessage maps
     * each to one view change.
     */
    private static final int UI_MSG_PROGRESS = 1;
    private static final int UI_MSG_STAGE = 2;
    private static final int UI_MSG_ERROR = 3;
    private static final int UI_MSG_DOOR_DIRECTION = 4;
    private static final int UI_MSG_HINT = 5;

    private CustomTitlebar titlebar;
    private TextView mTvBindHint;
    /**
     * These two views exist only after showProcessView; progress and hint messages write to them,
     * so startBind switches views before the bind can report anything.
     */
    private CirclePercentView mCirclePercentView;
    private TextView mTvProcessHint;

    private YDBleManager mYDBleManager;
    private int mJumpFrom;
    private String mBindLockType;
    private String mCenterId;
    private String mUuid;
    private boolean mNeedSetOwnerPwd;
    /**
     * True from the start of the bind until it hands over to step 3 or fails; while true, leaving
     * asks first and onDestroy stops the scan and drops the BLE link.
     */
    private boolean mIsBinding = false;
    /**
     * Set once, on the first registration stage; after that, further registration stages are
     * ignored and error reports no longer open the failure dialog.
     */
    private boolean mHasRegistered = false;
    /**
     * Set when this bind's link comes up (progress 6002), so a link-closed report before then is
     * not taken as a failure.
     */
    private boolean mConnected = false;

    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after finish() while the callbacks run; they are dropped
            // so no dialog or view update reaches a closing screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case UI_MSG_PROGRESS:
                    // arg1 carries the percent and obj the hint, as packed by postProgress.
                    mCirclePercentView.setPercent(msg.arg1);
                    mTvProcessHint.setText((String) msg.obj);
                    break;
                case UI_MSG_HINT:
                    mTvProcessHint.setText((String) msg.obj);
                    break;
                case UI_MSG_DOOR_DIRECTION:
                    showDoorDirectionDialog();
                    break;
                // Registration reached: the ring is forced to 100 before moving on, whatever the
                // last progress value was.
                case UI_MSG_STAGE:
                    mCirclePercentView.setPercent(100);
                    mTvProcessHint.setText("门锁绑定成功");
                    enterStep3();
                    break;
                case UI_MSG_ERROR:
                    showError((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // The pairing takes up to two minutes; the screen stays on meanwhile.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mYDBleManager = YDBleManager.getInstance();

        Intent intent = getIntent();
        // A missing extra means the direct bind without a gateway.
        mJumpFrom = intent.getIntExtra("jump_from", DingConstants.JUMP_FROM_NO_CENTER_ADD);
        mBindLockType = intent.getStringExtra("bind_locker_type");
        mCenterId = intent.getStringExtra("center_id");
        // A missing or empty lock type falls back to LOCKTYPE1S.
        if (TextUtils.isEmpty(mBindLockType)) {
            mBindLockType = YDBleManager.LOCKTYPE1S;
        }
        showPrepareView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any other back_from value, the default 0 included, does nothing.
        int backFrom = intent.getIntExtra("back_from", 0);
        MyLogger.ddLog(TAG).e("onNewIntent back_from:" + backFrom);
        if (backFrom == 2) {
            // The owner password chosen after naming goes to the lock still connected from the bind
            // (through the gateway when the lock joined one).
            LockPasswordInfo ownerPwd = (LockPasswordInfo) intent.getSerializableExtra("need_set_owner_pwd");
            if (ownerPwd != null) {
                if (mJumpFrom == DingConstants.JUMP_FROM_CENTER_ADD && !TextUtils.isEmpty(mCenterId)) {
                    // The cloud's check of it finishes the registration.
                    mYDBleManager.addPwdGateway(ownerPwd, mUuid, mYDBleManager.getPhoneNum(), "+86", mYDBleManager.getPhoneNum());
                } else {
                    // The bind waits for it and uploads it to the cloud; its userid makes it the owner's there.
                    ownerPwd.setUserid(mYDBleManager.getPhoneNum());
                    mYDBleManager.addPwd2Lock(ownerPwd);
                }
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "管理员密码已设置");
            }
            // Reached even when the password extra is null; the flow then ends without sending a
            // password.
            enterAddLockEnd();
        } else if (backFrom == 1) {
            enterAddLockEnd();
        }
    }

    /**
     * First view: how to wake the lock, and the button that starts pairing.
     */
    private void showPrepareView() {
        // The prepare layout; its back arrow just closes the screen, since nothing has started
        // yet.
        setContentView(R.layout.activity_add_lock_step2_ble);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        titlebar.setTilte("添加门锁");
        TextView tvStep = (TextView) findViewById(R.id.tv_bind_lock);
        tvStep.setText("第二步：绑定门锁");
        mTvBindHint = (TextView) findViewById(R.id.tv_bind_lock_hint);
        mTvBindHint.setText("请触摸门锁键盘区域唤醒门锁，并将手机靠近门锁");
        Button btnStart = (Button) findViewById(R.id.btn_start_bind);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBind();
            }
        });
    }

    private void showProcessView() {
        // Replaces the whole content view, so the views found by showPrepareView are gone; the
        // back arrow now goes through quit so a running bind asks first.
        setContentView(R.layout.activity_add_lock_process);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    quit();
                }
            }
        });
        TextView tvStep = (TextView) findViewById(R.id.tv_bind_lock);
        tvStep.setText("第二步：绑定门锁");
        mTvProcessHint = (TextView) findViewById(R.id.tv_bind_lock_process_hint);
        mTvProcessHint.setText("正在搜索门锁");
        mCirclePercentView = (CirclePercentView) findViewById(R.id.circle_percent_view_bind_lock_process);
    }

    private void startBind() {
        // getDefaultAdapter returns null on devices without Bluetooth; that case or a disabled
        // adapter keeps the prepare view and shows a toast.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, getString(R.string.please_open_bluetooth));
            return;
        }
        // The progress views must exist before the bind starts, because its callbacks update them.
        showProcessView();
        mIsBinding = true;
        mYDBleManager.initialize4C(this, "");
        // The gateway path needs both the center-add origin and a non-empty center id; otherwise
        // the lock is bound directly, even when opened from the center page without an id.
        if (mJumpFrom == DingConstants.JUMP_FROM_CENTER_ADD && !TextUtils.isEmpty(mCenterId)) {
            mYDBleManager.bindLock2UserWithGateWay(this, mBindLockType, mCenterId, mBindCallback);
        } else {
            mYDBleManager.bindLock2UserWhitoutGateWay(this, mBindLockType, mBindCallback);
        }
    }

    /**
     * BLE and cloud steps of the bind arrive here off the main thread; each is posted to
     * mUIHandler.
     */
    private YDBleCallback.BindLockCallback mBindCallback = new YDBleCallback.BindLockCallback() {
        @Override
        public void onStage(int stage, Object... args) {
            MyLogger.ddLog(TAG).e("onStage:" + stage);
            // Needs at least two args, the flag in args[0] and the device id in args[1]; with
            // fewer, the stage is ignored.
            if (stage == 6014 && args.length >= 2 && !mHasRegistered) {
                // The lock is registered: "true" when it has no owner password yet.
                mHasRegistered = true;
                // String.valueOf lets both a Boolean true and the text "true" count; anything
                // else, null included, means there is no owner password to set.
                mNeedSetOwnerPwd = "true".equals(String.valueOf(args[0]));
                mUuid = (String) args[1];
                mUIHandler.sendEmptyMessage(UI_MSG_STAGE);
            } else if (stage == 6001 && !mHasRegistered) {
                // Before registration, stage 6001 fails the bind, with the first arg as the
                // message, or the timeout text when there is none.
                postError(args.length > 0 ? String.valueOf(args[0]) : "连接超时");
            }
        }

        @Override
        public void onProgress(int stage, String message) {
            MyLogger.ddLog(TAG).e("onProgress:" + stage + " " + message);
            switch (stage) {
                case 6002:
                    mConnected = true;
                    // The percent steps are 20 when connected, 40 when verified, then 40 plus 12
                    // per registration step, then 100 on registration.
                    postProgress(20, "已连接门锁，正在验证");
                    break;
                case 6011:
                    postHint("请在门锁上输入管理员密码并按#确认");
                    break;
                case 6012:
                    postHint("管理员密码验证失败，请重新输入");
                    break;
                case 6013:
                    postProgress(40, "验证通过，正在注册门锁");
                    break;
                case 6015:
                case 6016:
                    int step = 1;
                    try {
                        step = Integer.parseInt(message);
                    } catch (NumberFormatException e) {
                        // keeps the first step
                    }
                    // Example: message "2" gives 40 + 2 × 12 = 64; text that does not parse keeps
                    // step 1, giving 52.
                    postProgress(40 + step * 12, "正在注册门锁");
                    break;
                case 6036:
                    // The lock's channel is known: register it with the cloud, through the
                    // gateway or alone.
                    if (mJumpFrom == DingConstants.JUMP_FROM_CENTER_ADD && !TextUtils.isEmpty(mCenterId)) {
                        mYDBleManager.registerDeviceBindLockWithGateway();
                    } else {
                        mYDBleManager.getUuidBindLockWithoutGateway();
                    }
                    break;
                case 6039:
                    // The dialog must be built on the main thread, so it goes through the handler;
                    // its buttons send the choice back to the manager.
                    mUIHandler.sendEmptyMessage(UI_MSG_DOOR_DIRECTION);
                    break;
                // 6040 carries ready-made hint text from the manager, shown as it is.
                case 6040:
                    postHint(message);
                    break;
                case 6003:
                    // A link closing before this bind connected is an earlier one (the lock page's).
                    if (mConnected && !mHasRegistered) {
                        postError(message);
                    }
                    break;
                case 6001:
                case 6005:
                case 6041:
                    // Once registered, late link or error reports are ignored so step 3 is not
                    // interrupted by a failure dialog.
                    if (!mHasRegistered) {
                        postError(message);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(Object... args) {
            // Nothing to do here: the flow moves on at the registration stage instead.
            MyLogger.ddLog(TAG).e("bind success");
        }

        @Override
        public void onError(int errorNum, String message) {
            // Like the progress errors, this is ignored after registration.
            if (!mHasRegistered) {
                postError(message);
            }
        }
    };

    private void postProgress(int percent, String hint) {
        // obtainMessage takes a pooled Message; the percent travels in arg1 and the hint in obj.
        Message msg = mUIHandler.obtainMessage(UI_MSG_PROGRESS, percent, 0, hint);
        mUIHandler.sendMessage(msg);
    }

    private void postHint(String hint) {
        mUIHandler.sendMessage(mUIHandler.obtainMessage(UI_MSG_HINT, hint));
    }

    private void postError(String errMsg) {
        mUIHandler.sendMessage(mUIHandler.obtainMessage(UI_MSG_ERROR, errMsg));
    }

    private void showDoorDirectionDialog() {
        // Cancel (labelled right-hand door) sends 2 to the lock and OK (labelled left-hand door)
        // sends 1.
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("设置开门方向");
        dialogUtils.setContent("请站在门内，选择门锁的开门方向");
        dialogUtils.setCancelBtnText("右开门");
        dialogUtils.setOkBtnText("左开门");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                mYDBleManager.setOpenDoorStatus(2);
            }
        });
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                mYDBleManager.setOpenDoorStatus(1);
            }
        });
        dialogUtils.show();
    }

    private void enterStep3() {
        // Cleared before leaving, so this screen, kept below step 3, neither asks on back nor
        // drops the BLE link in onDestroy; the owner password is later sent over that link.
        mIsBinding = false;
        Intent intent = new Intent(this, AddLockStep3ctivity.class);
        // device_id is the uuid from registration; need_set_owner_pwd tells step 3 whether a
        // password still has to be chosen.
        intent.putExtra("device_id", mUuid);
        intent.putExtra("bind_locker_type", mBindLockType);
        intent.putExtra("need_set_owner_pwd", mNeedSetOwnerPwd);
        startActivity(intent);
    }

    /**
     * Reloads the device list so the new lock is known, then opens the lock-added screen with it.
     */
    private void enterAddLockEnd() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICES);
        // Without request params or a registered uuid there is nothing to look up, so the screen
        // just closes.
        if (requestParams == null || TextUtils.isEmpty(mUuid)) {
            finish();
            return;
        }
        requestParams.put("timestamp", System.currentTimeMillis());
        HttpMethods.getUserDeviceList(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // objects[0] must be an ArrayList of LockInfo; the whole cached lock list is
                // replaced with it before the search.
                ArrayList<LockInfo> lockInfos = (ArrayList<LockInfo>) objects[0];
                DeviceInfoManager.getInstance(mContext).replaceLockList(lockInfos);
                for (LockInfo lockInfo : lockInfos) {
                    // The match on the registered uuid ignores case; only the first match opens
                    // the end screen, and with no match the screen closes without it.
                    if (!mUuid.equalsIgnoreCase(lockInfo.getUuid())) {
                        continue;
                    }
                    DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                    deviceBaseInfo.setDeviceType("102");
                    deviceBaseInfo.setDeviceObj(lockInfo);
                    Intent intent = new Intent(mContext, ActivityAddLockEnd.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceobj", deviceBaseInfo);
                    intent.putExtras(bundle);
                    // A null model is sent as empty text.
                    intent.putExtra("model", lockInfo.getModel() == null ? "" : lockInfo.getModel());
                    startActivity(intent);
                    break;
                }
                // Runs whether or not a match was found, after startActivity, so this screen
                // leaves the stack either way.
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A failure here opens the failure dialog, whose OK closes the screen.
                postError(msg);
            }

            @Override
            public void onWrong(int errorCode, String msg) {
                postError(msg);
            }
        });
    }

    private void showError(String msg) {
        // Cleared so that back and quit finish at once and onDestroy skips stopping the scan.
        mIsBinding = false;
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("绑定失败");
        // The server or SDK message comes before the retry hint; null becomes empty text.
        dialogUtils.setContent((msg == null ? "" : msg) + "请返回重试");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }

    private void quit() {
        // With nothing running, the screen leaves at once. During a bind it asks first, and only
        // the OK button has a listener that finishes.
        if (!mIsBinding) {
            finish();
            return;
        }
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent("门锁绑定进行中，是否确定退出？");
        dialogUtils.setCancelBtnText("按错了");
        dialogUtils.setOkBtnText("退出");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during a bind goes through the same confirmation as the title bar arrow; otherwise
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsBinding) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending UI messages so none reach a destroyed screen.
        mUIHandler.removeCallbacksAndMessages(null);
        // Only a bind still running is stopped here; after the handover to step 3 or a failure,
        // the manager's scan and link are left alone.
        if (mIsBinding) {
            mYDBleManager.stopScanTask();
            mYDBleManager.disBleConnect();
        }
    }
}
