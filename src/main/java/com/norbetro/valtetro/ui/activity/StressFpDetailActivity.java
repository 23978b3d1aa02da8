/*
 * Shows one fingerprint's details: its name, up to two alarm phone numbers, and actions to rename
 * it, edit or clear a number, or delete it. The lock uuid, fingerprint id, user id, name and
 * parent come from intent extras and feed every request and every screen it opens. Each onResume
 * fetches the fingerprint list, finds the entry with the same id, splits its alarm_call on commas
 * and lets mUIHandler fill the two labels. Those labels act as the screen's state: clicks, passed
 * extras and the clear request all read their text, where "未设置" means no number. Deletion runs
 * over Bluetooth or the gateway, chosen in a bottom popup.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.TextView;

public class StressFpDetailActivity extends BaseActivity {
    /**
     * The only message mUIHandler acts on; it is sent after mAlarmPhoneArr is replaced so the
     * labels are refreshed on the handler's thread.
     */
    private static final int MSG_UPDATE_ALARM_PHONE_SET = 0;
    private ToastCommon mToastCommon;
    private HttpMethod4C mHttpMethod4C;

    private String mUuid;
    private String mParent;
    /**
     * Fingerprint id from the "fp_id" extra, -1 when absent; it is matched against server entries
     * in getFpAlarmCall and sent with every update, rename and delete.
     */
    private int mFpId;
    private String mUserId;
    private String mFpName;

    /**
     * Result of the last alarm_call split, written in the server callback and read by mUIHandler.
     * It stays null until a matching fingerprint is found, and the handler ignores the message
     * while it is null.
     */
    private String[] mAlarmPhoneArr;

    private List<String> mAlarmPhoneList = new ArrayList<>();
    private static final String TAG = "StressFpDetailActivity";

    @BindView(R.id.stress_fp_detail_titlebar)
    CustomTitlebar    stress_fp_detail_titlebar;
    @BindView(R.id.tv_name_stress_fp_detail)
    TextView          tv_name_stress_fp_detail;
    @BindView(R.id.tv_stress_fp_alarm_phone_first_des)
    TextView          tv_stress_fp_alarm_phone_first_des;
    @BindView(R.id.tv_stress_fp_alarm_phone_second_des)
    TextView          tv_stress_fp_alarm_phone_second_des;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stress_fp_detail);
        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        mFpId = getIntent().getIntExtra("fp_id", -1);
        mUserId = getIntent().getStringExtra("userid");
        mFpName = getIntent().getStringExtra("nickname");

        mToastCommon = ToastCommon.createToastConfig();
        mHttpMethod4C = new HttpMethod4C();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so numbers changed in AlarmPhoneSettingActivity appear when the
        // user comes back.
        getFpAlarmCall();
    }

    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread and may set the label text.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_ALARM_PHONE_SET:
                    if (mAlarmPhoneArr == null) {
                        return;
                    }
                    // Examples: alarm_call "A,B" gives two entries and both are shown; "A" or "A,"
                    // gives one; a single space gives one blank entry; "," gives zero. With more
                    // than two entries no branch matches and the labels keep their previous text.
                    int arrLength = mAlarmPhoneArr.length;
                    if (arrLength == 0) {
                        tv_stress_fp_alarm_phone_first_des.setText("未设置");
                        tv_stress_fp_alarm_phone_second_des.setText("未设置");
                    } else if (arrLength == 1) {
                        // A single space, which updateStressFp sends when no other number remains,
                        // trims to empty and is therefore shown as "未设置".
                        if (TextUtils.isEmpty(mAlarmPhoneArr[0].trim())) {
                            tv_stress_fp_alarm_phone_first_des.setText("未设置");
                        } else {
                            tv_stress_fp_alarm_phone_first_des.setText(mAlarmPhoneArr[0]);
                        }
                        tv_stress_fp_alarm_phone_second_des.setText("未设置");
                    } else if (arrLength == 2) {
                        tv_stress_fp_alarm_phone_first_des.setText(mAlarmPhoneArr[0]);
                        tv_stress_fp_alarm_phone_second_des.setText(mAlarmPhoneArr[1]);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only the title bar's left icon is handled, and it closes the screen.
     */
    public void initView() {
        stress_fp_detail_titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        StressFpDetailActivity.this.finish();
                        break;
                }
            }
        });

        // Set from the extras here and replaced in onActivityResult after a rename.
        tv_name_stress_fp_detail.setText(mFpName);

    }

    /**
     * The label text decides the flow: a row showing "未设置" opens the phone setting screen
     * directly, while a row with a number first offers clear, modify or cancel in
     * showCommonFullScreenDialog.
     */
    @OnClick({R.id.rl_stress_fp_alarm_phone_first, R.id.rl_stress_fp_alarm_phone_second})
    public void enterAlarmPhoneSetting(View view) {
        switch (view.getId()) {
            case R.id.rl_stress_fp_alarm_phone_first:
                if (TextUtils.equals(tv_stress_fp_alarm_phone_first_des.getText().toString(), "未设置")) {
                    enterPhoneSettingActivity(R.id.rl_stress_fp_alarm_phone_first);
                } else {
                    showCommonFullScreenDialog(R.id.rl_stress_fp_alarm_phone_first);
                }
                break;
            case R.id.rl_stress_fp_alarm_phone_second:
                if (TextUtils.equals(tv_stress_fp_alarm_phone_second_des.getText().toString(), "未设置")) {
                    enterPhoneSettingActivity(R.id.rl_stress_fp_alarm_phone_second);
                } else {
                    showCommonFullScreenDialog(R.id.rl_stress_fp_alarm_phone_second);
                }
                break;
            default:
                break;
        }
    }

    /**
     * type is the clicked row's view id and only selects lock_alarm_phone_order, 1 for the first
     * row and 2 for the second. Either way both rows' current numbers are passed, each only when
     * its label is not "未设置", so the next screen receives both existing numbers. Any other id adds
     * no order extra.
     */
    private void enterPhoneSettingActivity(int type) {
        Intent intent = new Intent(StressFpDetailActivity.this, AlarmPhoneSettingActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("fp_id", mFpId);
        intent.putExtra("userid", mUserId);
        intent.putExtra("nickname", mFpName);
        intent.putExtra("lock_add_alarm_phone_type", 1);
        switch (type) {
            case R.id.rl_stress_fp_alarm_phone_first:
                intent.putExtra("lock_alarm_phone_order", 1);
                String mFirsAlarmPhone = tv_stress_fp_alarm_phone_first_des.getText().toString();
                if (!TextUtils.equals(mFirsAlarmPhone, "未设置")) {
                    intent.putExtra("lock_alarm_phone_first", mFirsAlarmPhone);
                }
                String mSecondAlarmPhone = tv_stress_fp_alarm_phone_second_des.getText().toString();
                if (!TextUtils.equals(mSecondAlarmPhone, "未设置")) {
                    intent.putExtra("lock_alarm_phone_second", mSecondAlarmPhone);
                }
                break;
            case R.id.rl_stress_fp_alarm_phone_second:
                intent.putExtra("lock_alarm_phone_order", 2);
                String mFirsAlarmPhone1 = tv_stress_fp_alarm_phone_first_des.getText().toString();
                if (!TextUtils.equals(mFirsAlarmPhone1, "未设置")) {
                    intent.putExtra("lock_alarm_phone_first", mFirsAlarmPhone1);
                }
                String mSecondAlarmPhone1 = tv_stress_fp_alarm_phone_second_des.getText().toString();
                if (!TextUtils.equals(mSecondAlarmPhone1, "未设置")) {
                    intent.putExtra("lock_alarm_phone_second", mSecondAlarmPhone1);
                }
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Request code 3007 is the one onActivityResult checks when it takes the new nickname from the
     * result.
     */
    @OnClick(R.id.rl_stress_fp_detail)
    public void modifyStressFpName() {
        Intent intent = new Intent(StressFpDetailActivity.this, NameFpActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("fp_id", mFpId);
        intent.putExtra("nickname", mFpName);
        intent.putExtra("userid", mUserId);
        intent.putExtra("parent", mParent);
        intent.putExtra("fp_name_type", 1);
        startActivityForResult(intent, 3007);
    }

    @OnClick(R.id.rl_stress_fp_delete)
    public void deleteStressFp() {
        deletFp();
    }

    //删除指纹
    public void deletFp() {
        // There are three prompts. If DingUtils reports no gateway-delete support, or there is no
        // usable parent, only Bluetooth is offered. Otherwise the first action deletes through the
        // gateway and the second through Bluetooth.
        LockInfo lockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);
        final BottomPopupWnd menuWindow = new BottomPopupWnd(StressFpDetailActivity.this);
        if (!DingUtils.isSupportByGatewayDelFp(lockInfo)) {
            menuWindow.showWnd("删除指纹需要打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？", "通过蓝牙删除", "",
                    new BottomPopupWnd.actionListener() {
                        @Override
                        public void onActionClicked() {
                            deleteFpByBle();
                        }

                        @Override
                        public void onCancelClicked() {
                        }

                        @Override
                        public void onSecondActionClicked() {
                        }
                    });
        } else {
            if (mParent == null || mParent.equalsIgnoreCase("GOD")) {

                menuWindow.showWnd("您当前是无网关状态，需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？",
                        "通过蓝牙删除", "", new BottomPopupWnd.actionListener() {
                            @Override
                            public void onActionClicked() {
                                deleteFpByBle();
                            }

                            @Override
                            public void onCancelClicked() {
                            }

                            @Override
                            public void onSecondActionClicked() {
                            }
                        });
            } else {

                menuWindow.showWnd("如果您选择“通过蓝牙删除”请打开蓝牙，并站在门前", "使用网关删除",
                        "通过蓝牙删除", new BottomPopupWnd.actionListener() {
                            @Override
                            public void onActionClicked() {
                                deleteFpByGateWay();
                            }

                            @Override
                            public void onSecondActionClicked() {
                                deleteFpByBle();
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        });
            }
        }
    }

    /**
     * Shows a progress dialog that is dismissed only by the 6001 or 6026 callbacks or by onError.
     * Stage failure and completion both finish the activity, while onError leaves it open so the
     * user can try again. Completion is taken from onProgress, so onSuccess does nothing.
     */
    private void deleteFpByBle() {
        ProgressUtils.showProgress2(this);
        YDBleManager.getInstance().deleteFp(this, mUuid, GlobalParam.mUserInfo.getPhone(),
                mFpId, new YDBleCallback.OperateFpCallback() {
                    @Override
                    public void onStage(int type, Object... objects) {
                        // 6001: deletion failed
                        if (type == 6001) {
                            ProgressUtils.cancel();
                            mToastCommon.ToastShow(StressFpDetailActivity.this,
                                    R.drawable.toast_style_red, -1, "删除指纹失败，请重试");
                            finish();
                        }
                    }

                    @Override
                    public void onProgress(int type, String s) {
                        // 6026: deletion complete
                        if (type == 6026) {
                            ProgressUtils.cancel();
                            mToastCommon.ToastShow(StressFpDetailActivity.this, R.drawable.toast_style, -1, "指纹删除成功");
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(Object... objects) {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ProgressUtils.cancel();
                        // The failure toast is posted through runOnUiThread, so it is shown on the
                        // main thread whatever thread delivers onError.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToastCommon.ToastShow(StressFpDetailActivity.this,
                                        R.drawable.toast_style_red, -1, "删除指纹失败，请重试");
                            }
                        });
                    }
                });
    }

    /**
     * No progress dialog is shown on this path. Success means the gateway accepted the request:
     * the toast says deletion is in progress, RESULT_OK goes back to the caller and the screen
     * closes. An error shows its message in showDeleteFailDialog, whose OK also closes the screen.
     */
    private void deleteFpByGateWay() {
        YDBleManager.getInstance().deleteFpGateway(mFpId,
                mUuid,
                mUserId,
                new YDBleCallback.GeneralCallback() {
                    @Override
                    public void onProgress(int type, String s) {

                    }

                    @Override
                    public void onSuccess(Object... objects) {
                        // Stores the current time in seconds under a key made from the uuid after
                        // its tenth character plus the fingerprint id; for uuid "ABCDEFGHIJKLMN"
                        // and id 3 the key is "delete_fp_refresh_timeKLMN3". A uuid shorter than
                        // ten characters makes substring throw.
                        SPUtil.getInstance(mContext).put(
                                "delete_fp_refresh_time" + mUuid.substring(10) + mFpId, System.currentTimeMillis() / 1000);
                        mToastCommon.ToastShow(StressFpDetailActivity.this, R.drawable.toast_style, -1, "指纹删除中");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showDeleteFailDialog(errorMsg);
                    }
                });
    }

    private boolean isLowVersion(String lockVersion)
    {
        if (lockVersion.isEmpty()) {
            return false;
        }

        String baseVersion = "2.3.0.0";
        String[] versionInfos = baseVersion.split("\\.");
        String[] currVersion = lockVersion.split("\\.");

        if (currVersion.length == 4) {
            for (int i = 0; i < currVersion.length; i++) {
                if (Integer.parseInt(currVersion[i]) < Integer.parseInt(versionInfos[i])) {
                    return true;
                } else if (Integer.parseInt(currVersion[i]) > Integer.parseInt(versionInfos[i])) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Skips the dialog once the activity is finishing, since the dialog needs the activity's live
     * window. Pressing OK closes the activity.
     */
    private void showDeleteFailDialog(String str) {
        if (isFinishing()) {
            return;
        }
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent(str);
        dialog.setOkBtnText(getString(R.string.ok));
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3007:
                if (resultCode == RESULT_OK) {
                    mFpName = data.getStringExtra("nickname");
                    tv_name_stress_fp_detail.setText(mFpName);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Takes obj[1] as the SyncFingerprintsResult and stops at the first entry whose id equals
     * mFpId. If no entry matches, for example when the id extra was missing and mFpId is -1, no
     * message is sent and the labels keep their text. onWrong shows a fixed network-error toast,
     * and onError shows the server's message.
     */
    private void getFpAlarmCall() {
        mHttpMethod4C.getFpListFromServer(mContext, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... obj) {
                ProgressUtils.cancel();

                SyncFingerprintsResult syncFingerprintsResult = (SyncFingerprintsResult) obj[1];
                ArrayList<FingerPrint> fingerPrints = syncFingerprintsResult.getFingerPrints();
                mAlarmPhoneList.clear();
                for (FingerPrint fingerPrint : fingerPrints) {
                    if (fingerPrint.getId() == mFpId) {
                        String alarmCall = fingerPrint.getAlarm_call();
                        mAlarmPhoneArr = alarmCall.split(",");
                        mUIHandler.sendEmptyMessage(MSG_UPDATE_ALARM_PHONE_SET);
                        break;
                    }
                }

            }

            @Override
            public void onWrong(String str) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络异常");
            }

            @Override
            public void onError(int code, String error) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "" + error);
            }
        });
    }

    /**
     * Bottom dialog for a row that already has a number. type is that row's view id and is passed
     * unchanged to updateStressFp for clear or to enterPhoneSettingActivity for modify. Each
     * button dismisses the dialog after its action, and a tap outside also closes it.
     */
    private void showCommonFullScreenDialog(final int type) {
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_telephone_alarm_full_screen, null);
        layout.setMinimumWidth(10000);
        final Button btTelephoneAlarmClear = (Button) layout.findViewById(R.id.bt_telephone_alarm_full_screen_clear);
        final Button btTelephoneAlarmModify = (Button) layout.findViewById(R.id.bt_telephone_alarm_full_screen_modify);
        final Button btTelephoneAlarmCancel = (Button) layout.findViewById(R.id.bt_telephone_alarm_full_screen_cancel);
        btTelephoneAlarmClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStressFp(type);
                dialog.dismiss();
            }
        });
        btTelephoneAlarmModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterPhoneSettingActivity(type);
                dialog.dismiss();
            }
        });
        btTelephoneAlarmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Bottom gravity anchors the dialog to the lower edge of the screen, and lp.y is applied
        // as an offset from that edge.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Clearing one row sends the other row's number, if any, as the only alarm_call, so that
     * number is stored as the single remaining entry. The label is reset locally before the
     * request. On failure the user is told and the numbers are reloaded from the server.
     */
    public void updateStressFp(int type) {
        // Starts as a single space, which TextUtils.isEmpty treats as non-empty, so alarm_call is
        // always sent. It holds the other row's number when that row is set and the space
        // otherwise. Example: clearing the first row while the second shows B sends alarm_call
        // "B", and the next load shows B in the first row and "未设置" in the second.
        String mFirsAlarmPhone = " ";
        if (type == R.id.rl_stress_fp_alarm_phone_first) {
            tv_stress_fp_alarm_phone_first_des.setText("未设置");
            String alarmPhone = tv_stress_fp_alarm_phone_second_des.getText().toString();
            if (!TextUtils.equals(alarmPhone, "未设置")) {
                mFirsAlarmPhone = alarmPhone;
            }
        } else if (type == R.id.rl_stress_fp_alarm_phone_second) {
            tv_stress_fp_alarm_phone_second_des.setText("未设置");
            String alarmPhone = tv_stress_fp_alarm_phone_first_des.getText().toString();
            if (!TextUtils.equals(alarmPhone, "未设置")) {
                mFirsAlarmPhone = alarmPhone;
            }
        }
        // The request is built on the general parameters for this path. fp_id, uuid, userid and
        // nickname identify the fingerprint, and is_danger is sent as 1.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/fp/in_danger");
        params.put("fp_id", mFpId);
        params.put("is_danger", 1);
        if (!TextUtils.isEmpty(mFirsAlarmPhone)) {
            params.put("alarm_call", mFirsAlarmPhone);
        }
        params.put("userid", mUserId);
        params.put("uuid", mUuid);
        params.put("nickname", mFpName);
        GlobalParam.gHttpMethod.updateStressFp(this, params, new HttpInterface.GeneralCallback() {
            // Nothing is done on success because the cleared label was already updated before the
            // request.
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onWrong(int i, String s) {
                mToastCommon.ToastShow(StressFpDetailActivity.this, R.drawable.toast_style_red, -1, "" + s);
                getFpAlarmCall();
            }

            @Override
            public void onError(int i, String s) {
                mToastCommon.ToastShow(StressFpDetailActivity.this, R.drawable.toast_style_red, -1, "" + s);
                getFpAlarmCall();
            }
        });
    }
}
