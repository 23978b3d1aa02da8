/*
 * Walks the user through pairing a button Bluetooth key with a lock in two phases on one screen.
 * onCreate sets up the BLE manager for the lock uuid and, after a 6-second wait, addIntelligentKey
 * talks to the key. When its callback reports stage 6032, the handler swaps to the lock layout and
 * addIntelligentKeyToLock sends the key's data to the lock. The BLE callbacks at most set a field
 * and post a message code to mUIHandler, which changes progress text, layouts, dialogs and
 * navigation on the main thread. A lock timeout, the back arrow or the Back key in the lock phase
 * return to the key phase and restart addIntelligentKey, while success opens the instructions
 * screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.LockInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

/**
 * 提示开启智能钥匙
 */
public class AddIntelligentKeyPrepareActivity extends BaseActivity {
    private static final String TAG = "AddIntelligentKeyPrepareActivity";
    private static final int VIEW_TYPE_ADD_TO_KEY = 1;
    private static final int VIEW_TYPE_ADD_TO_LOCK = 2;
    /**
     * Message codes posted to mUIHandler; each is consumed by one case of handleMessage below.
     */
    private static final int MSG_CONNECT_INTELLIGENT_KEY_SUCCESS = 100;
    private static final int MSG_CONNECT_INTELLIGENT_KEY_FAIL = 101;
    private static final int MSG_ADD_KEY_BUF_SUCCESS = 102;
    private static final int MSG_ADD_LOCK_BUF_CONNECT_SUCCESS = 103;
    private static final int MSG_ADD_LOCK_BUF_CONNECT_FAIL = 104;
    private static final int MSG_ADD_LOCK_BUF_SUCCESS = 105;
    private static final int MSG_INTELLIGENT_KEY_HAS_BIND = 106;
    private static final int MSG_ADD_LOCK_BUF_PROGRESS_BACK = 107;
    private static final int MSG_ADD_LOCK_BUF_CONNECT_TIMEOUT = 108;
    private static final int MSG_ADD_LOCK_BUF_CONNECT_TIMEOUT_RESET = 109;
    private static final int MSG_START_ADD_INTELLIGENT_KEY_DELAYED = 110;
    private static final int MSG_ADD_INTELLIGENT_KEY_BUF_CONNECT_TIMEOUT = 111;

    private RelativeLayout mRootView;
    private CustomTitlebar mTitlebar;
    /**
     * Phase last passed to initView; onKeyDown reads it to decide whether Back closes the screen
     * or returns to the key phase.
     */
    private int mRootViewType;
    private String mUuid;
    private String mUserId;
    private String mParent;
    private String mHasBindPhone;
    private String mLockModel;
    private String mBleMac;
    /**
     * Set only when the lock step reports stage 6033, and reset at the start of each
     * addIntelligentKeyToLock; error 6035 counts as a timeout only while it is still false.
     */
    private boolean mIsAddToLockSuccess;

    private ToastCommon mToastCommon;
    private YDBleManager mYDBleManager;

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * BLE callbacks are handled there, where views, toasts and dialogs can be touched.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONNECT_INTELLIGENT_KEY_SUCCESS:
                    ProgressUtils.setNoBackgroudProgressTv("正在配置纽扣蓝牙钥匙，请稍候...");
                    break;

                case MSG_CONNECT_INTELLIGENT_KEY_FAIL:
                    break;

                // The key phase is done, so the lock layout is inflated first (giving its image
                // and its back-arrow behaviour), then the transfer to the lock starts.
                case MSG_ADD_KEY_BUF_SUCCESS:
                    initView(VIEW_TYPE_ADD_TO_LOCK);
                    addIntelligentKeyToLock();
                    ProgressUtils.setNoBackgroudProgressTv("正在配置门锁，请稍候...");
                    break;

                case MSG_ADD_LOCK_BUF_CONNECT_SUCCESS:
                    ProgressUtils.setNoBackgroudProgressTv("正在配置门锁，请稍候...");
                    break;

                case MSG_ADD_LOCK_BUF_CONNECT_FAIL:
                    break;

                // mHasBindPhone was masked in addIntelligentKey's onError before this message was
                // posted, so the toast shows only the outer digits of the number.
                case MSG_INTELLIGENT_KEY_HAS_BIND:
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(AddIntelligentKeyPrepareActivity.this, R.drawable.toast_style_red, -1, "该钥匙已被" + mHasBindPhone + "添加");
                    finish();
                    break;

                case MSG_ADD_LOCK_BUF_SUCCESS:
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(AddIntelligentKeyPrepareActivity.this, R.drawable.toast_style, -1, "纽扣蓝牙钥匙添加成功");
                    enterIntelligentKeyInstructions();
                    break;

                // Back arrow in the lock layout: shows the key layout again and restarts the key
                // step, keeping the progress overlay with the search text.
                case MSG_ADD_LOCK_BUF_PROGRESS_BACK:
                    ProgressUtils.setNoBackgroudProgressTv("正在搜索纽扣蓝牙钥匙...");
                    initView(VIEW_TYPE_ADD_TO_KEY);
                    addIntelligentKey();
                    break;

                case MSG_ADD_LOCK_BUF_CONNECT_TIMEOUT:
                    showConnectLockTimeout();
                    break;

                // Posted by the OK button of the timeout dialog; it performs the same reset as the
                // back arrow.
                case MSG_ADD_LOCK_BUF_CONNECT_TIMEOUT_RESET:
                    ProgressUtils.setNoBackgroudProgressTv("正在搜索纽扣蓝牙钥匙...");
                    initView(VIEW_TYPE_ADD_TO_KEY);
                    addIntelligentKey();
                    break;

                case MSG_START_ADD_INTELLIGENT_KEY_DELAYED:
                    addIntelligentKey();
                    break;

                case MSG_ADD_INTELLIGENT_KEY_BUF_CONNECT_TIMEOUT:
                    // The isFinishing check keeps a late message from toasting over, or finishing
                    // again, a screen that is already closing.
                    if (!isFinishing()) {
                        mToastCommon.ToastShow(AddIntelligentKeyPrepareActivity.this, R.drawable.toast_style_red, -1, "蓝牙连接智能钥匙断开");
                        ProgressUtils.cancel();
                        finish();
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
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));

        setContentView(R.layout.activity_add_intelligent_key_prepare);
        ButterKnife.bind(this);

        // mUuid identifies the lock for the BLE manager, the device-info request and the next
        // screen.
        mUuid = getIntent().getStringExtra("uuid");
        mUserId = getIntent().getStringExtra("user_id");
        mParent = getIntent().getStringExtra("parent");
        mLockModel = getIntent().getStringExtra("lock_model");

        mToastCommon = ToastCommon.createToastConfig();

        mYDBleManager = YDBleManager.getInstance();
        // Must run before any addIntelligentKey call, which happens at the earliest when the
        // delayed start message fires.
        mYDBleManager.initialize4C(this, mUuid);

        initView(VIEW_TYPE_ADD_TO_KEY);
        ProgressUtils.showProgressRotateNoBackgroud(this, "正在搜索纽扣蓝牙钥匙...");

        // The key step starts 6 seconds later rather than at once; onDestroy removes this message
        // if the screen closes first.
        mUIHandler.sendEmptyMessageDelayed(MSG_START_ADD_INTELLIGENT_KEY_DELAYED, 6 * 1000);
        getLockInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so disconnect is
        // called before the delayed start fires.
        mYDBleManager.disconnect();
    }

    @Override
    protected void onDestroy() {
        // Pending messages, including the delayed start, are removed first so none reaches a
        // destroyed activity; then the BLE link is disconnected.
        mUIHandler.removeCallbacksAndMessages(null);
        mYDBleManager.disconnect();
        super.onDestroy();
    }

    /**
     * Inflates a fresh layout for the given phase and makes it the content view, so the title bar
     * must be looked up and given its listener again each time. An unknown type sets mRootView to
     * null and leaves the content as it was.
     */
    private void initView(int type) {
        mRootView = null;
        mRootViewType = type;

        switch (type) {
            case VIEW_TYPE_ADD_TO_KEY:
                mRootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_add_intelligent_key_prepare, null);
                setContentView(mRootView);

                mTitlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                mTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        if (view.getId() == R.id.iv_left) {
                            finish();
                        }
                    }
                });
                break;

            case VIEW_TYPE_ADD_TO_LOCK:
                mRootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_add_intelligent_key_to_lock, null);
                setContentView(mRootView);

                mTitlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                mTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        if (view.getId() == R.id.iv_left) {
                            mUIHandler.sendEmptyMessage(MSG_ADD_LOCK_BUF_PROGRESS_BACK);
                        }
                    }
                });

                ImageView ivAddIntelligentKeyToLockDesKey = (ImageView) mRootView.findViewById(R.id.iv_add_intelligent_key_to_lock_des_key);
                // Picks the illustration by lock model; a model not listed keeps the image the
                // layout defines.
                if (TextUtils.equals(mLockModel, "DSL-C07A")) {
                    ivAddIntelligentKeyToLockDesKey.setImageResource(R.mipmap.add_intelligent_key_to_lock_f3);
                } else if (TextUtils.equals(mLockModel, "DSL-C09")) {
                    ivAddIntelligentKeyToLockDesKey.setImageResource(R.mipmap.add_intelligent_key_to_lock_f3p);
                } else if (TextUtils.equals(mLockModel, "TFPL801")) {
                    ivAddIntelligentKeyToLockDesKey.setImageResource(R.mipmap.add_intelligent_key_to_lock_des_lock_chevy);
                } else if (TextUtils.equals(mLockModel, "PFPL802")) {
                    ivAddIntelligentKeyToLockDesKey.setImageResource(R.mipmap.add_intelligent_key_to_lock_des_lock_f4);
                } else if (TextUtils.equals(mLockModel, "PFPL803")) {
                    ivAddIntelligentKeyToLockDesKey.setImageResource(R.mipmap.add_intelligent_key_to_lock_des_lock_p3);
                } else if (TextUtils.equals(mLockModel, "PFPL905")) {
                    ivAddIntelligentKeyToLockDesKey.setImageResource(R.mipmap.add_intelligent_key_to_lock_des_lock_tesla);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts the key phase. Progress stage 6032 moves on to the lock phase, error 6031 leads to
     * the already-added toast, and stage 6001 ends the screen through the disconnect message.
     */
    private void addIntelligentKey() {
        mYDBleManager.addIntelligentKey(this, mUuid, new YDBleCallback.BindLockCallback() {
            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6032) {
                    mUIHandler.sendEmptyMessage(MSG_ADD_KEY_BUF_SUCCESS);
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mUIHandler.sendEmptyMessage(MSG_CONNECT_INTELLIGENT_KEY_SUCCESS);
            }

            @Override
            public void onError(int error, String msg) {
                if (error == 6001) {
                    mUIHandler.sendEmptyMessage(MSG_CONNECT_INTELLIGENT_KEY_FAIL);
                } else if (error == 6031) {
                    // 隐藏已绑定手机号的中间四位
                    mHasBindPhone = msg.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    // The pattern masks the middle four of any 11 consecutive digits, e.g.
                    // "12345678901" becomes "123****8901"; a string without 11 consecutive digits
                    // is left unchanged.
                    mUIHandler.sendEmptyMessage(MSG_INTELLIGENT_KEY_HAS_BIND);
                }
            }

            @Override
            public void onStage(int stage, Object... objects) {
                if (stage == 6001) {
                    mUIHandler.sendEmptyMessage(MSG_ADD_INTELLIGENT_KEY_BUF_CONNECT_TIMEOUT);
                }
            }
        });
    }

    /**
     * Sends the key's data to the lock, together with the phone from GlobalParam.mUserInfo and
     * mUserId. Stage 6037 completes the flow; error 6035 raises the timeout dialog only if stage
     * 6033 has not been seen.
     */
    private void addIntelligentKeyToLock() {
        // Cleared on each call because this step is re-entered after a timeout reset or a back
        // press.
        mIsAddToLockSuccess = false;

        mYDBleManager.addIntelligentKeySendLockBufToLock(this, mUuid, GlobalParam.mUserInfo.getPhone(), mUserId, new YDBleCallback.BindLockCallback() {

            @Override
            public void onProgress(int stage, String msg) {
                if (stage == 6001) {
                    mUIHandler.sendEmptyMessage(MSG_ADD_LOCK_BUF_CONNECT_FAIL);
                } else if (stage == 6033) {
                    mIsAddToLockSuccess = true;
                } else if (stage == 6037) {
                    mUIHandler.sendEmptyMessage(MSG_ADD_LOCK_BUF_SUCCESS);
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                mUIHandler.sendEmptyMessage(MSG_ADD_LOCK_BUF_CONNECT_SUCCESS);
            }

            @Override
            public void onError(int error, String msg) {
                if (error == 6001) {
                    mUIHandler.sendEmptyMessage(MSG_ADD_LOCK_BUF_CONNECT_FAIL);
                } else if (error == 6035) {
                    if (!mIsAddToLockSuccess) {
                        mUIHandler.sendEmptyMessage(MSG_ADD_LOCK_BUF_CONNECT_TIMEOUT);
                    }
                }
            }

            @Override
            public void onStage(int stage, Object... objects) {

            }
        });
    }

    /**
     * Passes uuid, parent and user id on; RESULT_OK is set before finish so that the screen that
     * started this one receives it.
     */
    private void enterIntelligentKeyInstructions() {
        Intent intent = new Intent(this, IntelligentKeyInstructionsActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("user_id", mUserId);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    public void showConnectLockTimeout() {
        // Skipped once the activity is finishing, so no dialog opens over a closing screen; OK
        // posts the reset message, so the restart goes through the same handler case path as the
        // back arrow.
        if (isFinishing()) return;
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("连接门锁超时，请重试");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                mUIHandler.sendEmptyMessage(MSG_ADD_LOCK_BUF_CONNECT_TIMEOUT_RESET);
            }
        });
        dialogUtils.show();
    }

    /**
     * Requests the lock's device info and keeps only its hardware MAC in mBleMac. Null params from
     * getGeneralParam skip the request, and error or wrong responses leave mBleMac unset.
     */
    private void getLockInfo() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_INFO);
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid);

        HttpInterface.GeneralCallback callback = new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LockInfo lockInfo = (LockInfo) objects[0];
                if (lockInfo != null) {
                    mBleMac = lockInfo.getHardwareInfo().getMac();
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {
            }
        };

        GlobalParam.gHttpMethod.getDeviceInfo(this, params, callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the lock phase Back is consumed and returns to the key phase, like the back arrow; in
        // the key phase it finishes and still passes the event on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRootViewType == VIEW_TYPE_ADD_TO_KEY) {
                finish();
            } else if (mRootViewType == VIEW_TYPE_ADD_TO_LOCK) {
                ProgressUtils.setNoBackgroudProgressTv("正在搜索纽扣蓝牙钥匙...");
                initView(VIEW_TYPE_ADD_TO_KEY);
                addIntelligentKey();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
