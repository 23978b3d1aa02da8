/*
 * Guides the user through adding an NFC door card to a lock. It is opened with a lock uuid, a user
 * id and a parent string, connects to the lock over Bluetooth at creation, and refreshes the
 * lock's NFC card list from the server on each resume. Bluetooth callbacks never touch views
 * directly; they post codes to mUIHandler, which updates the screen on the UI thread. A successful
 * connection reveals the start button. Pressing it sends the add command, and success opens
 * MemberDetailActivity and closes this page. Leaving by the title bar or the back key first sends
 * a cancel-add command for the same uuid.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

/**
 * 功能：添加Nfc钥匙准备页
 */
public class AddNfcCardPrepareActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "AddNfcCardPrepareActivity";
    /**
     * Posted whenever the add-card call reports progress; the handler treats it as a lost
     * Bluetooth link and shows a dialog.
     */
    private static final int TO_ADD_NFC_CARD_PROGRESS = 7;

    public static final int CONNECT_NFC_TYPE_ADD = 1;
    public static final int CONNECT_NFC_TYPE_DELETE = 2;

    /**
     * Local message codes for mUIHandler. Lock error codes from onError are posted as msg.what
     * unchanged, so they are dispatched in the same switch as these values.
     */
    public static final int TO_CONNECT_DEVICES_SUCESS = 3;
    public static final int TO_CONNECT_DEVICES_FAIL = 4;
    public static final int TO_ADD_NFC_CARD_SUCESS = 5;
    public static final int TO_ADD_NFC_CARD_FAIL = 6;

    /**
     * Intent extra keys written by toJumpAddNfcActivty and read back in onCreate.
     */
    public static final String UUID = "uuid";
    public static final String PARENT = "parent";
    public static final String USER_ID = "user_id";

    private String mUuid;
    private String mUserId;
    private String mParent;
    /**
     * Reset to false on each press of the start button and set to true when that attempt reports
     * code 6047. While it is true, a later success skips its own toast.
     */
    private boolean isAddTwice = false;
    private YDBleManager mYDBleManager;
    private CustomTitlebar mTitleBar;
    private ImageView mIvLoading;
    private Button mStartAdd;
    private TextView tv_process;
    private TextView tv_connect_hint;
    private TextView tv_add_nfc_tip_1;
    private TextView tv_add_nfc_tip_2;
    private ImageView iv_lock_nfc;
    private LockInfo mLockerInfo;
    private LinearLayout ll_progress;
    private HttpMethod4C mHttpMethod4C;
    private ToastCommon mToastCommon;

    /**
     * Starts this page with the extras onCreate needs; the uuid selects the lock for both the
     * Bluetooth and the server calls.
     */
    public static void toJumpAddNfcActivty(Context context, String uuid, String userId, String parent) {
        Intent intent = new Intent(context, AddNfcCardPrepareActivity.class);
        intent.putExtra(UUID, uuid);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(PARENT, parent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_nfccard_prepare);
        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra(UUID);
        mUserId = getIntent().getStringExtra(USER_ID);
        mParent = getIntent().getStringExtra(PARENT);
        mToastCommon = ToastCommon.createToastConfig();
        mYDBleManager = YDBleManager.getInstance();
        // The manager is initialised for this uuid before initEvent calls connectLock4C with the
        // same uuid.
        mYDBleManager.initialize4C(this, mUuid);
        mHttpMethod4C = new HttpMethod4C();
        // Must be loaded before the connect callback can run, because showConnected reads its
        // model to choose the lock image.
        mLockerInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued connect and add results so that none of them updates the views of a
        // destroyed page.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setTilte("添加NFC门卡");
        mIvLoading = findViewById(R.id.iv_loading);
        mStartAdd = findViewById(R.id.btn_start_add);
        tv_process = findViewById(R.id.tv_process);
        tv_connect_hint = findViewById(R.id.tv_connect_hint);
        tv_add_nfc_tip_1 = findViewById(R.id.tv_add_nfc_tip_1);
        tv_add_nfc_tip_2 = findViewById(R.id.tv_add_nfc_tip_2);
        iv_lock_nfc = findViewById(R.id.iv_lock_nfc);
        ll_progress = findViewById(R.id.ll_progress);
        // The spinner keeps turning until showConnected or showDisConnected clears its animation.
        startConnectingAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);  //手动统计页面
        MobclickAgent.onResume(this);

        // Runs on every resume, not only at creation, so the stored card list is refreshed
        // whenever the user comes back to this page.
        getNfcData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);  //手动统计页面
        MobclickAgent.onPause(this);
    }

    private void initEvent() {
        mTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        // Cancels any add in progress on the lock before leaving; the back key
                        // does the same in onKeyDown.
                        mYDBleManager.sendCancelAddNfcCard(mUuid);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        /***直接蓝牙连接锁端**/
        YDBleManager.getInstance().connectLock4C(this, mUuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                // Connection results arrive through this callback. Only a code is posted, so the
                // view changes happen in handleMessage. Progress reports from the connect call are
                // ignored.
                mUIHandler.sendEmptyMessage(TO_CONNECT_DEVICES_SUCESS);
            }

            @Override
            public void onProgress(int currentStage, String errorMsg) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mUIHandler.sendEmptyMessage(TO_CONNECT_DEVICES_FAIL);
            }
        });

        mStartAdd.setOnClickListener(this);
    }

    //加载动画
    void startConnectingAnim() {
        // A linear interpolator keeps the rotation speed even through each turn.
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotation.setInterpolator(new LinearInterpolator());
        if (rotation != null) {
            mIvLoading.startAnimation(rotation);
        }
    }

    /***连接成功以后***/
    void showConnected() {
        mIvLoading.clearAnimation();
        mIvLoading.setImageResource(R.mipmap.loading_success);
        tv_process.setText("已连接");
        tv_add_nfc_tip_1.setVisibility(View.VISIBLE);
        tv_add_nfc_tip_2.setVisibility(View.VISIBLE);
        mStartAdd.setVisibility(View.VISIBLE);
        // PFPL803 is matched ignoring case and PFPL905 exactly. Any other model keeps whatever
        // background the layout gives the image.
        if (mLockerInfo.getModel().equalsIgnoreCase("PFPL803")) {
            iv_lock_nfc.setBackgroundResource(R.mipmap.lock_nfc_add_p3);
        } else if (mLockerInfo.getModel().equals("PFPL905")) {
            iv_lock_nfc.setBackgroundResource(R.mipmap.lock_nfc_tesla);
        }
        iv_lock_nfc.setVisibility(View.VISIBLE);
        tv_connect_hint.setVisibility(View.INVISIBLE);
        mIvLoading.setVisibility(View.INVISIBLE);
        tv_process.setVisibility(View.INVISIBLE);
    }

    /***连接失败***/
    void showDisConnected() {
        // Unlike showConnected, this leaves the start button and the tip texts as they were.
        mIvLoading.clearAnimation();
        mIvLoading.setImageResource(R.mipmap.loading_fail);
        tv_process.setText("连接失败");
    }

    /***从服务端获取Nfc列表***/
    private void getNfcData() {
        // Fetches the lock's card list. Only when the list holds at least one card is it written
        // to a file through the ydbleapi DeviceInfoManager, which is a different class from the
        // DeviceInfoManager imported above. Wrong and error replies are ignored, so the file stays
        // as it was.
        HttpMethod4C.getNfcListFromServer(this, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... object) {
                SyncNfcCardResult result = (SyncNfcCardResult) object[0];
                if (result != null) {
                    if (result.getNfcCardList().size() > 0) {
                        com.norbetro.ydbleapi.manager.DeviceInfoManager.
                                getInstance(AddNfcCardPrepareActivity.this).
                                syncNfcCardListToFile(result, mUuid);
                    }
                }
            }

            @Override
            public void onWrong(String msg) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_add:
                //添加NFC
                isAddTwice = false;
                // The button stays hidden and the progress row stays shown until code 6047 or 6001
                // restores them, or until success closes the page.
                mStartAdd.setVisibility(View.INVISIBLE);
                ll_progress.setVisibility(View.VISIBLE);
                mYDBleManager.addNfc2Lock(this, mUuid, mUserId, new YDBleCallback.OperateNfcCallback() {
                    @Override
                    public void onProgress(int currentStage, String errorMsg) {
                        // Every progress report becomes TO_ADD_NFC_CARD_PROGRESS; currentStage and
                        // errorMsg are dropped.
                        mUIHandler.sendEmptyMessage(TO_ADD_NFC_CARD_PROGRESS);
                    }

                    @Override
                    public void onStage(int stage, Object... object) {
                        MyLogger.ddLog(TAG).e("-----AddNfcCardPrepareActivity----stage=" + stage + object.toString());
                    }

                    @Override
                    public void onSuccess(Object... object) {
                        MyLogger.ddLog(TAG).e("-----AddNfcCardPrepareActivity----添加NFC门卡成功！");
                        mUIHandler.sendEmptyMessage(TO_ADD_NFC_CARD_SUCESS);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // The lock's error code becomes msg.what and its text becomes msg.obj. For
                        // example, code 6047 with text "X" is shown as a red toast ending in ":
                        // X".
                        Message message = new Message();
                        message.what = errorCode;
                        message.obj = errorMsg;
                        mUIHandler.sendMessage(message);
                        MyLogger.ddLog(TAG).e("-----AddNfcCardPrepareActivity----code=" + errorCode + errorMsg.toString());
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the activity, which
     * is the main thread. Every case below therefore runs there.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds for messages from onError. Messages from sendEmptyMessage carry a
            // null obj, and only the 6047 case reads this value.
            String message = (String) msg.obj;
            switch (msg.what) {
                case TO_CONNECT_DEVICES_SUCESS: //连接门锁成功
                    MyLogger.ddLog(TAG).d("-----toConnectBlueToothDevice--连接成功--");
                    showConnected();
                    break;
                case TO_CONNECT_DEVICES_FAIL:   //门锁连接失败
                    MyLogger.ddLog(TAG).d("-----toConnectBlueToothDevice--连接失败--");
                    showDisConnected();
                    break;
                case TO_ADD_NFC_CARD_SUCESS:    //添加NFC门卡成功
                    // Skipped when the current attempt already reported 6047.
                    if (!isAddTwice)
                        mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "NFC门卡添加成功");
                    // The extras use literal keys, and the user id goes under "userid" rather than
                    // under USER_ID's value.
                    Intent intent = new Intent(AddNfcCardPrepareActivity.this, MemberDetailActivity.class);
                    intent.putExtra("uuid", mUuid);
                    intent.putExtra("parent", mParent);
                    intent.putExtra("userid", mUserId);
                    startActivity(intent);
                    finish();
                    break;
                case TO_ADD_NFC_CARD_PROGRESS:  //蓝牙连接失败提示
                    // The dialog appears only while this page is in front, matched by its full
                    // class name. Otherwise the progress report is dropped.
                    if (DingUtils.activityIsForeground(
                            AddNfcCardPrepareActivity.this,
                            "com.norbetro.valtetro.ui.activity.AddNfcCardPrepareActivity")) {
                        DialogUtils dialogUtils = new DialogUtils(AddNfcCardPrepareActivity.this);
                        dialogUtils.setTitle(getString(R.string.title_hint));
                        dialogUtils.setContent("蓝牙连接失败，请返回重试");
                        dialogUtils.setOkBtnText(getString(R.string.ok));
                        dialogUtils.setOkListener(new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {
                                // Confirming closes this page without sending a cancel to the
                                // lock.
                                finish();
                            }
                        });
                        dialogUtils.show();
                    }
                    break;
                // Codes 6045 and 6044 only show a toast and leave the button and progress row
                // unchanged.
                case 6045:
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "NFC门卡信息同步到服务器失败");
                    break;
                case 6047: //添加NFC门卡失败
                    mStartAdd.setVisibility(View.VISIBLE);
                    ll_progress.setVisibility(View.INVISIBLE);
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "添加NFC门卡失败：" + message);
                    // Marks this attempt as failed so that a later success for it does not toast a
                    // second time.
                    isAddTwice = true;
                    break;
                case 6044: //添加NFC门卡成功
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "NFC门卡添加成功");
                    break;
                case 6001: //添加NFC门卡过程中 蓝牙断开
                    mToastCommon.ToastShow(AddNfcCardPrepareActivity.this, R.drawable.toast_style_red, -1, "设备断开请重试");
                    // Restores the start button so the user can retry; isAddTwice is left as it
                    // was.
                    mStartAdd.setVisibility(View.VISIBLE);
                    ll_progress.setVisibility(View.INVISIBLE);
                    MyLogger.ddLog(TAG).d("-----toConnectBlueToothDevice--添加过程中 蓝牙断开--");

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. The cancel is sent before finishing, and super
        // still handles the key afterwards.
        if (keyCode == 4) {
            ll_progress.setVisibility(View.INVISIBLE);
            mYDBleManager.sendCancelAddNfcCard(mUuid);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
