/*
 * Shows one NFC door card of a lock, lets the user rename it on a separate screen, and deletes it
 * from the lock over Bluetooth. The lock uuid, card id, user id, nickname and rename flag come in
 * as intent extras. Every resume pulls the lock's card list from the server and stores it through
 * DeviceInfoManager. The delete request reports back through BLE callbacks that post message codes
 * to mUIHandler, and the handler's switch chooses the toast and whether the screen closes.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;

public class NfcKeyDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Keys for the intent extras that toJumpNfcKeyDetailActivty writes and onCreate reads back, so
     * both sides must use the same constants.
     */
    public static final String NFC_KEY_UUID = "nfc_key_uuid";
    public static final String NFC_KEY_ID = "nfc_key_id";
    public static final String NFC_KEY_NICKNAME = "nfc_key_name";
    public static final String NFC_USER_ID = "nfc_user_id";
    public static final String NFC_IS_SUPPORT_UPDATE_NICKNAME = "is_support_update_nickname";
    /**
     * Local result codes posted to mUIHandler. They share its switch with the lock codes 6044,
     * 6045 and 6051, so their values must stay different from those three.
     */
    public static final int DELETE_NFC_KEY_SUCESS=0;
    public static final int DELETE_NFC_KEY_FAIL=1;
    private static final String TAG = "NfcKeyDetailActivity";
    private ToastCommon mToastCommon;
    private CustomTitlebar titlebar;
    private YDBleManager mYDBleManager;
    private String mUuid;
    private String mUserId;
    /**
     * Falls back to -1 when the caller gave no card id, and that -1 would then be the id sent to
     * deleteNfc2Lock.
     */
    private int mNfcKeyId;
    private TextView tv_nfc_name,tv_unbind_nfc_key;
    private  String mNfcName;
    private BottomPopupWnd popupWnd;
    private boolean mCanUpdateName;
    private HttpMethod4C mHttpMethod4C;
    /**
     * The only launch path shown here; the list screen calls it with a null userId and
     * canUpdateName false.
     */
    public static void toJumpNfcKeyDetailActivty(Context context ,String uuid ,int nfcKeyId,String userId,String nickName, boolean canUpdateName){
        Intent intent = new Intent(context,NfcKeyDetailActivity.class);
        intent.putExtra(NFC_KEY_UUID,uuid);
        intent.putExtra(NFC_KEY_ID,nfcKeyId);
        intent.putExtra(NFC_USER_ID,userId);
        intent.putExtra(NFC_KEY_NICKNAME,nickName);
        intent.putExtra(NFC_IS_SUPPORT_UPDATE_NICKNAME, canUpdateName);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_key_detail);
        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra(NFC_KEY_UUID);
        mUserId = getIntent().getStringExtra(NFC_USER_ID);
        mNfcName = getIntent().getStringExtra(NFC_KEY_NICKNAME);
        // Each getter falls back to null, -1 or false when its extra is absent, so the screen
        // still opens with partial input.
        mNfcKeyId=getIntent().getIntExtra(NFC_KEY_ID,-1);
        mCanUpdateName = getIntent().getBooleanExtra(NFC_IS_SUPPORT_UPDATE_NICKNAME, false);
        mYDBleManager = YDBleManager.getInstance();
        // Binds the BLE manager to this lock's uuid before the user can start a delete, which
        // calls deleteNfc2Lock with the same uuid.
        mYDBleManager.initialize4C(this,mUuid);
        mHttpMethod4C = new HttpMethod4C();
        initView();
    }
    private void initView() {
        titlebar = findViewById(R.id.titlebar);
        tv_nfc_name = findViewById(R.id.tv_nfc_name);
        ImageView iv_right_arrow = findViewById(R.id.iv_right_arrow);
        tv_nfc_name.setText(mNfcName);
        RelativeLayout rl_device_name = findViewById(R.id.rl_device_name);
        tv_unbind_nfc_key = findViewById(R.id.tv_unbind_nfc_key);
        tv_unbind_nfc_key.setOnClickListener(this);
        // When renaming is not allowed, the arrow is hidden and the row is disabled, and a
        // disabled view does not run its click listener, so the rename screen cannot open.
        if(!mCanUpdateName) {
            iv_right_arrow.setVisibility(View.INVISIBLE);
            rl_device_name.setEnabled(false);
        }

        popupWnd = new BottomPopupWnd(this);

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

            @Override
            public void performAction(View view) {
                //左上角X号点击
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        rl_device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 must match the check in onActivityResult, or the new nickname
                // is never shown. The keys are plain strings rather than this class's constants.
                Intent intent = new Intent(NfcKeyDetailActivity.this, ModifyNfcCardNameActivity.class);
                intent.putExtra("uuid", mUuid);
                intent.putExtra("nfc_user_id", mUserId);
                intent.putExtra("nfc_card_id", mNfcKeyId);
                intent.putExtra("nickname", mNfcName);
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the rename screen or from the background
        // refreshes the stored card list again.
        getData();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    public void getData() {
        // Asynchronous server fetch; onWrong and onError are empty, so a failed fetch only skips
        // the file write and shows nothing to the user.
        HttpMethod4C.getNfcListFromServer(this,mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... args) {
                SyncNfcCardResult syncNfcCardResult = (SyncNfcCardResult) args[0];
                // Writes the file only when both the result and its card list are non-null; an
                // empty but non-null list is still written.
                if(syncNfcCardResult!=null&&syncNfcCardResult.getNfcCardList()!=null){
                    DeviceInfoManager.getInstance(NfcKeyDetailActivity.this).syncNfcCardListToFile(syncNfcCardResult, mUuid);
                }
            }

            @Override
            public void onWrong(String message) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the rename screen finished with RESULT_OK for request 1000. Only the
        // label changes; mNfcName keeps the value from the intent.
        if(resultCode==RESULT_OK&&requestCode==1000){
            String nickname = data.getStringExtra("nickname");
            tv_nfc_name.setText(nickname);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_unbind_nfc_key:
                // Only onActionClicked starts a delete. The second action and cancel callbacks are
                // empty, so those choices just close the popup.
                popupWnd.showWnd("如果您选择“通过蓝牙删除”请打开蓝牙，并站在门前", "通过蓝牙删除", "", new BottomPopupWnd.actionListener() {
                    @Override
                    public void onActionClicked() {
                        //删除nfc卡
                        ProgressUtils.showProgressRotateNoBackgroud(NfcKeyDetailActivity.this,"正在删除NFC门卡...");
                        // Delete result paths: onSuccess posts the local success code, onStage
                        // posts the fail code only for stage 6001, and onError maps the code as
                        // described below. Each path goes through mUIHandler, so views are only
                        // touched in handleMessage.
                        mYDBleManager.deleteNfc2Lock(NfcKeyDetailActivity.this, mUuid, mNfcKeyId, new YDBleCallback.OperateNfcCallback() {
                            @Override
                            public void onProgress(int i, String message) {
                                MyLogger.ddLog(TAG).e("---deleteNfc2Lock---onProgress--stage-="+i);
                            }

                            @Override
                            public void onStage(int stage, Object... args) {
                                // Example: stage 6001 posts what = 1, which lands in the
                                // DELETE_NFC_KEY_FAIL case: the spinner is cancelled and the red
                                // retry toast appears. Every other stage is only logged.
                                if(stage==6001){
                                    mUIHandler.sendEmptyMessage(DELETE_NFC_KEY_FAIL);
                                }
                                MyLogger.ddLog(TAG).e("---deleteNfc2Lock---onStage--stage-="+stage);
                            }

                            @Override
                            public void onSuccess(Object... args) {
                                // Posts what = 0; that case shows the success toast and finishes
                                // without cancelling the spinner, and onDestroy then closes it.
                                mUIHandler.sendEmptyMessage(DELETE_NFC_KEY_SUCESS);
                                MyLogger.ddLog(TAG).e("---deleteNfc2Lock---onSuccess--");
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // Codes 6044, 6045 and 6051 become msg.what and msg is carried in obj.
                                // Code 6044 therefore takes the success branch, and 6045 and 6051
                                // show red toasts. Any other code is reported as the local fail
                                // constant.
                                Message m = new Message();
                                m.what = (code == 6044 || code == 6045 || code == 6051) ? code : DELETE_NFC_KEY_FAIL;
                                m.obj = msg;
                                mUIHandler.sendMessage(m);
                                MyLogger.ddLog(TAG).e("-----DeleteNfc----code="+code+msg.toString());
                            }
                        });
                    }

                    @Override
                    public void onSecondActionClicked() {

                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
                break;
        }
    }

    /**
     * Created while the activity object is constructed, which happens on the main thread, so this
     * handler is tied to the main looper. That lets BLE callbacks from any thread safely update
     * the UI through it.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is null for every sendEmptyMessage post; the text is read only in the 6051 case,
            // where onError put msg into obj.
            String tip = (String) msg.obj;
            switch (msg.what) {
                case 6044:
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "NFC门卡删除成功");
                    finish();

                    break;
                case 6045:
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "NFC门卡信息同步到服务器失败");
                    break;
                case 6051:
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, tip);
                    break;
                // No ProgressUtils.cancel here, unlike the other cases; the spinner is closed in
                // onDestroy once finish() takes effect.
                case DELETE_NFC_KEY_SUCESS:
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "NFC门卡删除成功");
                    finish();
                    break;
                case DELETE_NFC_KEY_FAIL:
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "NFC门卡删除失败请重试");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued result messages, so no toast or finish() runs against a destroyed
        // activity, and cancels a spinner that is still showing.
        mUIHandler.removeCallbacksAndMessages(null);
        ProgressUtils.cancel();
    }
}
