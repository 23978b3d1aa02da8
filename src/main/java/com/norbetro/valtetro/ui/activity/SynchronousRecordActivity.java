/*
 * Shows progress while a lock's door-open history is synced over Bluetooth and then to a server.
 * Each step is driven by the stage codes that YDBleManager reports. onCreate reads the LockInfo
 * extra and sets up the manager for its uuid. onResume checks that the logged-in user is matched
 * to the lock, then either offers lock setup or starts getOpenDoorHistory. The history callback
 * turns stages into delayed mUIHandler messages that update the ring and hint or show a dialog.
 * onDestroy clears and nulls the handler, and the callbacks check for null before posting.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.LockInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

/*
 *同步记录
 */
public class SynchronousRecordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Tag used when logging from the handler.
     */
    public static final String TAG = "SynchronousRecordActivity";
    private String mUuid = "";
    private LockInfo mLockInfo;
    private YDBleManager mYDBleManager;

    private TextView mTvProcess;
    private CirclePercentView mCirclePercentView;

    private CustomTitlebar titlebar;
    private int mOpenDoorHistoryCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // The "lockinfo" extra is required: its uuid is read on the next line with no check.
        mLockInfo = (LockInfo)getIntent().getSerializableExtra("lockinfo");
        mUuid = mLockInfo.getUuid();
        mYDBleManager = YDBleManager.getInstance();
        // Runs before the match check and the history fetch in onResume, both of which use the
        // same mUuid.
        mYDBleManager.initialize4C(this, mUuid);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //校验是否是绑定该锁的用户
        boolean isHasMatch = mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone());
        //如果不是绑定锁的用户，把用户踢掉
        if (!isHasMatch)
        {
            showMatchLockDialog();
        }else{
            // 用于判断手机是否支持低功耗蓝牙
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                getOpenDoorHistory();
            }
        }
    }

    private void getOpenDoorHistory() {
        mYDBleManager.getOpenDoorHistoryFromServer(SynchronousRecordActivity.this, mUuid, System.currentTimeMillis(), 0, 20, new YDBleCallback.HistoryCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Only objects[0] is read, as a list; its size becomes the count shown in the
                // completion text.
                List tempOpenDoorHistoryList = (ArrayList) objects[0];

                mOpenDoorHistoryCount = tempOpenDoorHistoryList.size();
                if (mUIHandler == null){
                    return;
                }
                // Delays are counted from when each callback arrives, not from the start. For
                // example, if stages 5000 and 6010 arrive at the same moment, the ring reaches 100
                // after 2 s and the screen closes after 5.5 s.
                mUIHandler.sendEmptyMessageDelayed(UI_EVENT_SYN_HISTORY_SUCCESS_2, 4000);
            }

            @Override
            public void onStage(int stage, String message) {
                if (mUIHandler == null){
                    return;
                }

                // Stage codes with no case here are ignored. 6001 is the only code posted without
                // a delay, so the connection-failure dialog appears at once.
                switch(stage)
                {
                    case 6000:
                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_CONNETCT_DOOR, 500);
                        break;
                    case 6002:
                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_CONNETCT_DOOR_SUCCESS, 1000);
                        break;
                    case 6001:
                        mUIHandler.sendEmptyMessage(UI_EVENT_CONNETCT_DOOR_FAILED);
                        break;
                    case 5000://读取蓝牙开锁记录成功
                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_SYN_HISTORY_SUCCESS, 2000);
                        break;
                    case 6029://同步历史记录到服务器失败
                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_CONNETCT_SERVER, 5000);
                        break;
                    case 6010://同步历史记录到服务器成功
                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_SYN_HISTORY_TO_SERVER_SUCCESS, 5500);
                        break;
                }
            }
        });
    }

    /**
     * Sets the layout and looks up the views; the ring starts at 25, the same value the connecting
     * message sets.
     */
    void initUI()
    {
        setContentView(R.layout.activity_synchronous_record_process);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        quit();
                        break;
                    default:
                        break;
                }
            }
        });
        mTvProcess = (TextView)findViewById(R.id.tv_bind_lock_process_hint);
        mCirclePercentView = (CirclePercentView)findViewById(R.id.circle_percent_view_bind_lock_process);
        mCirclePercentView.setPercentSync(25);
    }

    /**
     * The no-argument Handler uses the Looper of the thread that creates it. This field is set
     * while the activity is constructed, so messages are handled on the main thread, where views
     * can be touched.
     */
    private Handler mUIHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A delayed message that arrives after finish() has begun, such as the 5500 ms one
            // after the user quits, is dropped here.
            if(isFinishing())
            {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }
            switch(msg.what)
            {
                case UI_EVENT_CONNETCT_DOOR:
                    mCirclePercentView.setPercentSync(25);
                    mTvProcess.setText("连接门锁...");
                    break;
                case UI_EVENT_CONNETCT_DOOR_SUCCESS:
                    mCirclePercentView.setPercentSync(50);
                    mTvProcess.setText("同步中...");
                    break;
                case UI_EVENT_SYN_HISTORY_SUCCESS:
                    mCirclePercentView.setPercentSync(100);
                    mTvProcess.setText("同步中...");
                    break;
                // The server failure dialog has only an OK button, and it closes the screen.
                case UI_EVENT_CONNETCT_SERVER:
                    DialogUtils dialogUtils2 = new DialogUtils(SynchronousRecordActivity.this);
                    dialogUtils2.setTitle("连接服务器失败！");
                    dialogUtils2.setContent("请确保您的手机网络状态后重新同步");
                    dialogUtils2.setOkBtnText("确定");
                    dialogUtils2.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialogUtils2.show();
                    break;
                case UI_EVENT_CONNETCT_DOOR_FAILED:
                    DialogUtils dialogUtils = new DialogUtils(SynchronousRecordActivity.this);
                    dialogUtils.setTitle("蓝牙连接失败，请返回重试");
                    dialogUtils.setContent("请重新连接蓝牙同步");
                    dialogUtils.setOkBtnText("确定");
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialogUtils.show();
                    break;
                // A successful server sync closes the screen with no user action.
                case UI_EVENT_SYN_HISTORY_TO_SERVER_SUCCESS:
                    finish();
                    break;
                // Shows a full ring with a wider stripe and the record count; for example, 20
                // records puts 20 inside the parentheses.
                case UI_EVENT_SYN_HISTORY_SUCCESS_2:
                    mCirclePercentView.setmStripeWidth(30);
                    mCirclePercentView.setCurPercentSync(100);
                    mTvProcess.setText("同步完成\n（" + mOpenDoorHistoryCount + "条）");
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Message codes for mUIHandler; each must stay distinct, because handleMessage switches on
     * them.
     */
    public static final int UI_EVENT_CONNETCT_DOOR = 0;
    public static final int UI_EVENT_CONNETCT_DOOR_SUCCESS = 1;
    public static final int UI_EVENT_SYN_HISTORY_SUCCESS = 2;
    public static final int UI_EVENT_CONNETCT_SERVER = 3;
    public static final int UI_EVENT_CONNETCT_DOOR_FAILED = 4;
    public static final int UI_EVENT_SYN_HISTORY_TO_SERVER_SUCCESS = 5;
    public static final int UI_EVENT_SYN_HISTORY_SUCCESS_2 = 6;
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, including the delayed ones. Nulling the
        // field makes later callbacks return early.
        if (mUIHandler != null){
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        quit();
    }

    /**
     * Both the back button and the titlebar's left icon lead here. Cancel leaves the sync running,
     * while OK stops the Bluetooth connection and finishes.
     */
    void quit()
    {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent("记录同步中，是否确定退出？");
        dialogUtils.setCancelBtnText("按错了");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener()
        {
            @Override
            public void onCancelClicked() {

            }
        });
        dialogUtils.setOkBtnText("退出");
        dialogUtils.setOkListener(new DialogUtils.OKListener()
        {
            @Override
            public void onOKClicked() {
                mYDBleManager.stopConnect();
                finish();
            }
        });
        dialogUtils.show();
    }

    /**
     * OK returns RESULT_OK to the caller before finishing, and Cancel finishes with the default
     * result, RESULT_CANCELED.
     */
    private void showMatchLockDialog(){
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("同步记录之前请完成门锁蓝牙配置，现在去配置？");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                setResult(RESULT_OK);
                finish();
            }
        });
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }
}
