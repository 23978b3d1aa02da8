/*
 * Shows one lock password passed in through the launching Intent and lets the user delete it,
 * either over Bluetooth LE or through the server. onCreate reads the Intent extras, binds the
 * views, fills the title and validity text from the password's permission status, and points the
 * BLE manager at this lock. A delete tap goes to deletPwd, which opens a bottom sheet whose
 * choices lead to deletePwdByBle or deletePwdGateway. A successful BLE delete is followed by the
 * server delete, and in the delete path only a successful server delete closes the screen.
 * showDialog and updateTempPwdName form a separate rename path that sends the new name to the
 * server.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 密码详情页
 */
public class TempPwdDetailActivity extends BaseActivity {

    private ToastCommon mToastCommon;
    /**
     * Value of the "parent" extra; deletPwd compares it with "GOD" to choose the sheet layout, so
     * a null value there throws.
     */
    private String mParent;
    private String mUuid;
    /**
     * Password id from the "pwd_id" extra, -1 when the extra is absent; it is sent to the BLE
     * delete and as "passwordid" to the server calls.
     */
    private int pwdId;
    /**
     * Name from the "pwd_name" extra; shown in tv_pwd_name and appended to the preferences key
     * written after a server delete.
     */
    private String pwdName;
    private YDBleManager mYDBleManager;
    private HttpMethod4C mHttpMethod4C;
    /**
     * Phone number of the logged-in user, handed to deletePwdGateway as its userId argument.
     */
    private String mUserid;
    private LockInfo mLockInfo;
    private PopupWindow pp;
    private DeviceInfoManager mDeviceInfoManager;

    /**
     * Read from the "is_history_data" extra, false when the extra is absent.
     */
    private boolean isHistoryData = false;

    @BindView(R.id.rl_container)
    RelativeLayout rl_container;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.ll_delete)
    RelativeLayout ll_delete;
    @BindView(R.id.tv_pwd_name)
    TextView tv_pwd_name;
    @BindView(R.id.tv_validity_start_to_end)
    TextView tv_validity_start_to_end;
    @BindView(R.id.tv_use_time)
    TextView tv_use_time;
    @BindView(R.id.ll_pwd)
    RelativeLayout ll_pwd;
    @BindView(R.id.tv_periodicity_info)
    TextView tv_periodicity_info;
    @BindView(R.id.tv_begin_end_time)
    TextView tv_begin_end_time;

    @BindView(R.id.tv_permanent_pwd_time)
    TextView tv_permanent_pwd_time;

    /**
     * Serialized password record from the "pwdInfo" extra; onCreate and deletPwd read it without a
     * null check, so the launching Intent must carry it.
     */
    private LockPasswordInfo pwdInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));

        setContentView(R.layout.activity_password_detail);
        // ButterKnife.bind has to follow setContentView, otherwise the annotated views cannot be
        // found and binding throws.
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        mParent = getIntent().getStringExtra("parent");
        isHistoryData = getIntent().getBooleanExtra("is_history_data", false);
        mUuid = getIntent().getStringExtra("device_id");
        pwdId = getIntent().getIntExtra("pwd_id", -1);
        pwdName = getIntent().getStringExtra("pwd_name");
        mUserid = GlobalParam.mUserInfo.getPhone();
        pwdInfo = (LockPasswordInfo) getIntent().getSerializableExtra("pwdInfo");

        mYDBleManager = YDBleManager.getInstance();
        mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);
        // Binds the shared BLE manager to this lock's uuid before any deletePwdByBle call relies
        // on it.
        mYDBleManager.initialize4C(this, mUuid);
        mHttpMethod4C = new HttpMethod4C();

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        // The back icon closes the screen and the right-hand text starts the same delete flow as
        // the delete button.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View action) {
                switch (action.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        showDeleteDialog();
                        break;
                    default:
                }
            }
        });

        tv_pwd_name.setText(pwdName);

        // Permission status picks the title: 4 periodic, 3 one-time, 2 custom, 1 permanent; any
        // other value keeps the layout's default title.
        if (pwdInfo.getPermission().getStatus() == 4) {
            titlebar.setTilte("周期密码");
        } else if (pwdInfo.getPermission().getStatus() == 3) {
            titlebar.setTilte("一次性密码");
        } else if (pwdInfo.getPermission().getStatus() == 2) {
            titlebar.setTilte("自定义密码");
        } else if (pwdInfo.getPermission().getStatus() == 1) {
            titlebar.setTilte("永久密码");
        }

        Calendar cal = Calendar.getInstance();
        // getTime is taken as epoch milliseconds and only its date part, formatted yyyy-MM-dd, is
        // shown in the validity field.
        long timeStamp = pwdInfo.getTime();
        cal.setTimeInMillis(timeStamp);
        Date date = cal.getTime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String validityData = format.format(date);
        tv_validity_start_to_end.setText(validityData);

        // Status 1 hides the period and time-of-day rows and shows a fixed permanent label in
        // their place.
        if (pwdInfo.getPermission().getStatus() == 1) {
            tv_periodicity_info.setVisibility(View.GONE);
            tv_begin_end_time.setVisibility(View.GONE);
            tv_permanent_pwd_time.setVisibility(View.VISIBLE);
            tv_permanent_pwd_time.setText("永久");
        } else if (pwdInfo.getPermission().getStatus() == 2
                || pwdInfo.getPermission().getStatus() == 3) {
            // Status 2 and 3 carry begin and end in epoch seconds; multiplying by 1000L gives
            // milliseconds in long arithmetic, and both ends are shown as MM-dd HH:mm joined by
            // the word for "to".
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            String begin = dateFormat.format(
                    pwdInfo.getPermission().getBegin() * 1000L
            );
            String end = dateFormat.format(
                    pwdInfo.getPermission().getEnd() * 1000L
            );

            tv_periodicity_info.setText(begin + "至" + end);
            tv_begin_end_time.setVisibility(View.GONE);
        }

        // Status 4 builds a repeat description: type 1 is every N days, type 2 every N weeks
        // followed by the valid_days values, and any other type every N months followed by the
        // valid_days values. For example type 2, interval 1, valid_days {1, 3, 5} gives 每1周1, 3,
        // 5, with no separator before the first value.
        if (pwdInfo.getPermission().getStatus() == 4) {
            String maxV = "";
            if (pwdInfo.getPeriodicityInfo().getType() == 1) {
                maxV += "每" + pwdInfo.getPeriodicityInfo().getInterval() + "日";
            } else if (pwdInfo.getPeriodicityInfo().getType() == 2) {
                maxV += "每" + pwdInfo.getPeriodicityInfo().getInterval() + "周";
                int[] times = pwdInfo.getPeriodicityInfo().getValid_days();
                for (int i = 0; i < times.length; i++) {
                    // The first value is appended bare and each later one gets a leading comma, so
                    // the list never starts or ends with a separator; an empty valid_days array
                    // leaves only the interval part.
                    if (i == 0) {
                        maxV += times[i] ;
                    } else {
                        maxV += ", " + times[i];
                    }
                }
            } else {
                // Example: interval 1 with valid_days {15, 32} yields 每1月15, 月末最后一天.
                maxV += "每" + pwdInfo.getPeriodicityInfo().getInterval() + "月";
                int[] times = pwdInfo.getPeriodicityInfo().getValid_days();
                for (int i = 0; i < times.length; i++) {
                    // 32 stands for the last day of the month
                    if (i == 0) {
                        if (times[i] == 32) {
                            maxV += "月末最后一天" ;
                        } else {
                            maxV += times[i] ;
                        }

                    } else {
                        if (times[i] == 32) {
                            maxV += ", 月末最后一天" ;
                        } else {
                            maxV += ", " + times[i];
                        }
                    }
                }
            }
            String show = "";
            // Text longer than 25 characters is cut to its first 25 plus an ellipsis, so a
            // 30-character description is shown as 28 characters.
            if (maxV.length() > 25) {
               show = maxV.substring(0,25) + "...";
            } else {
               show = maxV;
            }
            tv_periodicity_info.setText(show);
            // Periodic begin and end are time-of-day strings in HHmm form, so 0830 becomes 08:30;
            // a string shorter than four characters makes substring throw.
            String begin = pwdInfo.getPeriodicityInfo().getBegin()
                           .substring(0, 2) + ":"
                           + pwdInfo.getPeriodicityInfo().getBegin()
                           .substring(2, 4);
            String end = pwdInfo.getPeriodicityInfo().getEnd()
                         .substring(0, 2) + ":"
                         + pwdInfo.getPeriodicityInfo().getEnd()
                         .substring(2, 4);
            tv_begin_end_time.setText(begin + " - " + end);
        }
    }

    /**
     * Bound to btn_delete and also called from the title bar; it only forwards to deletPwd.
     */
    @OnClick(R.id.btn_delete)
    public void showDeleteDialog() {
        deletPwd();
    }

    public void deletPwd() {
        BottomPopupWnd wnd = new BottomPopupWnd(this);

        // When parent equals GOD, ignoring case, the sheet has one action labelled as Bluetooth
        // delete; its handler sends passwords whose pwd_state is 1 or 4 to deletePwdGateway and
        // any other state to deletePwdByBle.
        if (mParent.equalsIgnoreCase("GOD")) {
            wnd.showWnd("您当前是无网关状态，需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？",
                    "通过蓝牙删除", "", new BottomPopupWnd.actionListener() {
                        @Override
                        public void onCancelClicked() {

                        }

                        @Override
                        public void onSecondActionClicked() {

                        }

                        @Override
                        public void onActionClicked() {
                            if (pwdInfo.getPwd_state() == 1 || pwdInfo.getPwd_state() == 4) {
                                deletePwdGateway(pwdId, mUuid, mUserid);
                            } else {
                                deletePwdByBle();
                            }
                        }
                    });
        } else {
            // Otherwise the sheet has two actions: onActionClicked always uses the server delete,
            // while onSecondActionClicked applies the same pwd_state rule as the single-action
            // sheet.
            wnd.showWnd("如果您选择“通过蓝牙删除”请打开蓝牙，并站在门前",
                    "使用网关删除", "通过蓝牙删除", new BottomPopupWnd.actionListener() {
                        @Override
                        public void onCancelClicked() {

                        }

                        @Override
                        public void onSecondActionClicked() {
                            if (pwdInfo.getPwd_state() == 1 || pwdInfo.getPwd_state() == 4) {
                                deletePwdGateway(pwdId, mUuid, mUserid);
                            } else {
                                deletePwdByBle();
                            }
                        }

                        @Override
                        public void onActionClicked() {
                            deletePwdGateway(pwdId, mUuid, mUserid);
                        }
                    });
        }


    }

    private void deletePwdByBle() {
        // Shows a progress dialog that each callback path below must cancel.
        ProgressUtils.showProgress2(this);
        // Asks the lock to remove the password by id over BLE, using the logged-in phone as the
        // user id.
        mYDBleManager.deletePwd(this, mUuid, GlobalParam.mUserInfo.getPhone(),pwdId, new YDBleCallback.OperatePwdCallback() {
            @Override
            public void onProgress(int stage, String msg) {

            }

            @Override
            public void onStage(int stage, Object... stageParams) {
                // 6001: deleting the password over BLE failed
                if (stage == 6001) {
                    // Stages other than 6001 are ignored; this one closes the progress dialog and
                    // shows the failure toast.
                    ProgressUtils.cancel();
                    mToastCommon.ToastShow(TempPwdDetailActivity.this, R.drawable.toast_style_red, -1, "删除密码失败，请重试");
                }
            }

            @Override
            public void onSuccess(Object... params) {
                ProgressUtils.cancel();
                // Once the lock has dropped the password the server record is removed too; that
                // call shows its own progress dialog and closes the screen on success.
                deletePwdGateway(pwdId, mUuid, mUserid);
            }

            @Override
            public void onError(int errorCode, String msg) {
                ProgressUtils.cancel();
                // The toast is posted through runOnUiThread so it appears on the main thread
                // whatever thread delivers onError.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToastCommon.ToastShow(TempPwdDetailActivity.this, R.drawable.toast_style_red, -1, "删除密码失败，请重试");
                    }
                });
            }
        });
    }

    /**
     * Deletes the password on the server by lock uuid and password id; userId is accepted but not
     * placed in the request.
     */
    public void deletePwdGateway(int pwdId, String uuid, String userId) {
        ProgressUtils.showProgress2(TempPwdDetailActivity.this);

        RequestParams params;
        HashMap<String, String> hashMap;
        hashMap = HttpManager.getGeneralParamMap(TempPwdDetailActivity.this, "/api/lock/v1/pwd/operations/delete");
        // A null parameter map ends the call silently, cancelling the progress dialog first so it
        // does not stay on screen.
        if (hashMap == null) {
            ProgressUtils.cancel();
            return;
        }

        hashMap.put("uuid", uuid);
        hashMap.put("passwordid", pwdId + "");
        params = new RequestParams(hashMap);

        mHttpMethod4C.deletePwd(TempPwdDetailActivity.this, params, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... params) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(TempPwdDetailActivity.this, R.drawable.toast_style, -1, "删除密码成功");
                // Records the deletion time in epoch seconds under a key built from the password
                // name, e.g. name A gives key delete_pwd_refresh_timeA.
                SPUtil.getInstance(TempPwdDetailActivity.this).put("delete_pwd_refresh_time" + pwdName, System.currentTimeMillis() / 1000);
                TempPwdDetailActivity.this.finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(TempPwdDetailActivity.this, R.drawable.toast_style_red, -1, "删除密码失败" + msg);
            }

            @Override
            public void onWrong(String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(TempPwdDetailActivity.this, R.drawable.toast_style_red, -1, "删除密码失败:" + msg);
            }
        });
    }


    /**
     * 显示编辑器的dialog
     */
    public void showDialog() {
        // Opens an input dialog for a new password name; the input callback does the checking and
        // saving, while the buttons only dismiss the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.title_NikeName)
                .positiveText(R.string.save)
                .neutralText(R.string.cancel)
                .backgroundColor(getResources().getColor(R.color.valtetro_yellow))
                .titleColor(getResources().getColor(R.color.text_color_white))
                .titleGravity(GravityEnum.CENTER)
                .positiveColor(getResources().getColor(R.color.text_color_white))
                .neutralColor(getResources().getColor(R.color.text_color_white))
                .input("请输入密码名称", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(final MaterialDialog dialog, CharSequence input) {
                        // Shows the soft keyboard again 30 ms later for the dialog's focused view,
                        // if the dialog is non-null.
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                if (dialog != null) {
                                    DingUtils.showInputMethod(TempPwdDetailActivity.this.getApplicationContext(), dialog.getCurrentFocus());
                                }
                            }

                        }, 30);
                        Log.d("tag", input.length() + "");
                        // Names containing & are rejected; otherwise a name of at most 10
                        // characters is shown, stored under sp_nikename and sent to the server,
                        // and a longer one only raises a toast.
                        if (input.toString().contains("&")) {
                            mToastCommon.ToastShow(TempPwdDetailActivity.this, R.drawable.toast_style_red, -1, "&是非法字符，请重新输入");
                        } else {
                            if (input.length() <= 10) {
                                tv_pwd_name.setText(input);
                                com.norbetro.valtetro.utils.SPUtil.getInstance(mContext).put("sp_nikename", input);
                                updateTempPwdName(input.toString());
                            } else {
                                mToastCommon.ToastShow(TempPwdDetailActivity.this, R.drawable.toast_style_red, -1, "输入的字符不能超过10");
                            }
                        }
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Sends the new name with the password id and lock uuid; the parameter shadows the pwdName
     * field, which keeps its old value.
     */
    public void updateTempPwdName(final String pwdName) {
        RequestParams params = HttpManager.getGeneralParam(TempPwdDetailActivity.this, "/api/v1/member/nickname");
        // A null base parameter set ends the call without any message to the user.
        if (params == null) {
            return;
        }
        params.put("passwordid", pwdId);
        params.put("nickname", pwdName);
        params.put("uuid", mUuid);

        GlobalParam.gHttpMethod.updateTempPwdName(TempPwdDetailActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                Toast.makeText(TempPwdDetailActivity.this, "修改名字成功", Toast.LENGTH_SHORT).show();
                tv_pwd_name.setText(pwdName);
                // On success the label is updated and the screen is closed right after.
                TempPwdDetailActivity.this.finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.makeText(TempPwdDetailActivity.this, "修改名字Error", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onWrong(int errorCode, String msg) {
                Toast.makeText(TempPwdDetailActivity.this, "修改名字Wrong", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
