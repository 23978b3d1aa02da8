/*
 * Builds a six-digit temporary lock password valid for 24 hours or 7 days and sends it either
 * straight to the lock over Bluetooth or through the central service along with a phone number.
 * The user types or generates the password and picks the validity from a popup that writes the
 * choice into tv_validity_time; onSendPwd reads that text to set the permission window. The
 * "is_nocenter" extra chooses the path. On success both paths open SendTempPwdSuccessActivity with
 * the password and close this screen; on failure they show a red toast and the screen stays open.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

import java.security.SecureRandom;
import java.util.Random;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class AddTempPwdActivity extends BaseActivity {

    @BindView(R.id.rl_container)
    RelativeLayout rl_container;
    @BindView(R.id.rl_period_of_validity)
    RelativeLayout rl_period_of_validity;
    @BindView(R.id.tv_validity_time)
    TextView tv_validity_time;
    @BindView(R.id.edit_phone_num)
    EditText edit_phone_num;
    @BindView(R.id.edit_pwd)
    EditText edit_pwd;
    @BindView(R.id.toggle_notify)
    ToggleButton toggle_notify;
    @BindView(R.id.btn_send)
    Button btn_send;
    @BindView(R.id.tv_change)
    TextView tv_change;


    private CustomTitlebar titlebar;
    /**
     * Lock id taken from the "device_id" extra; it is used for the lock lookup, both send paths
     * and the success screen.
     */
    private String uuid;
    private ToastCommon mToastCommon;
    /**
     * Created once in onCreate and reused by every validity popup; each opening replaces its
     * content view.
     */
    private PopupWindow mPopupWindow = null;
    private LockInfo mLockInfo;
    private DeviceInfoManager mLocalDeviceInfoManager;
    /**
     * Kept as a field because the send callbacks read its value after onSendPwd returns.
     */
    private LockPasswordInfo pwd;
    /**
     * True sends the password straight to the lock over Bluetooth; false, the default when the
     * extra is missing, sends it through the central service.
     */
    private boolean mIsNoCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_temp_pwd);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        uuid = getIntent().getStringExtra("device_id");
        mIsNoCenter = getIntent().getBooleanExtra("is_nocenter", false);
        mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(uuid);

        mPopupWindow = new PopupWindow(this);
        initUI();
    }

    void initUI() {
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                int id = view.getId();
                if (id == R.id.iv_left) {
                    finish();
                }
            }
        });

        // Gives the password field a smaller grey hint without changing the size of typed text.
        String str = "请输入六位开锁密码";
        SpannableString ss = new SpannableString(str);//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);//设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit_pwd.setHint(new SpannedString(ss));
        edit_pwd.setHintTextColor(Color.parseColor("#cccccc"));
    }


    /**
     * 发送
     */
    @OnClick(R.id.btn_send)
    public void onSendPwd(){
        // checkPwdIsAvailable also hides the keyboard, so the keyboard closes even when the
        // password is rejected.
        if (!checkPwdIsAvailable()) {
            Toast.makeText(this, "请输入6位密码!", Toast.LENGTH_SHORT).show();
            return;
        }

        YDPermission permission = new YDPermission();
        int status = 2;
        permission.setStatus(status);

        long currTime = System.currentTimeMillis();
        // The choice is matched by the exact label text the popup sets, so the labels here and in
        // the popup must stay identical. One-time passwords are refused before anything is sent.
        if (tv_validity_time.getText().toString().equals("一次性")) {
            Toast.makeText(this, "暂不支持一次性密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (tv_validity_time.getText().toString().equals("24小时")) {
            permission.setBegin(currTime);
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, and the 7-day product below is 604,800,000 ms;
            // both fit in int range before being added to the long time.
            permission.setEnd(currTime + 24 * 60 * 60 * 1000);
        } else if (tv_validity_time.getText().toString().equals("7天")) {
            permission.setBegin(currTime);
            permission.setEnd(currTime + 7 * 24 * 60 * 60 * 1000);
        }

        pwd = new LockPasswordInfo();
        // The entered digits are used as both the password's name and its value.
        pwd.setName(edit_pwd.getText().toString());
        pwd.setIs_default(1);
        pwd.setStatus(1);
        pwd.setPwdValue(edit_pwd.getText().toString());
        // The notify flag is 1 when the toggle is on and 2 when it is off.
        pwd.setNotify(toggle_notify.isToggleOn()? 1 : 2);
        pwd.setPermission(permission);

        if(mIsNoCenter){
            // The lock link is initialized for this uuid before the write; the write's progress
            // callback then sends the add command.
            YDBleManager.getInstance().initialize4C(this, uuid);
            YDBleManager.getInstance().writePassword2Lock4C(this, uuid, pwd, new YDBleCallback.OperatePwdCallback() {
                // A refusal by the lock, or a lost link, is told; this screen stays open to try again.
                @Override
                public void onError(int errCode, final String errMsg) {
                    // runOnUiThread puts the toast on the main thread, whichever thread delivers
                    // the error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToastCommon.ToastShow(AddTempPwdActivity.this, R.drawable.toast_style_red, -1, errMsg);
                        }
                    });
                }

                // The success screen is opened only once the lock has taken the password.
                @Override
                public void onSuccess(Object... obj) {
                    Intent intent = new Intent(mContext, SendTempPwdSuccessActivity.class);
                    intent.putExtra("uuid", uuid);
                    // Appending an empty string makes the extra a String, whatever type
                    // getPwdValue returns.
                    intent.putExtra("pwd", pwd.getPwdValue() + "");
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onStage(int stage, Object... obj) {
                    // Stage 6001 is passed to onError, with its first value as the message text.
                    if (stage == 6001) {
                        onError(stage, (String) obj[0]);
                    }
                }

                // 6002: the lock is connected and waits for the add command.
                @Override
                public void onProgress(int stage, String msg) {
                    if (stage == 6002) {
                        YDBleManager.getInstance().addPwd2Lock(pwd);
                    }
                }
            });
        } else {
            // The central path sends the entered phone with +86. The server's acceptance opens the
            // same success screen; a failure is told and this screen stays open to try again.
            YDBleManager.getInstance().addTempPwd(uuid, pwd, edit_phone_num.getText().toString(), "+86", new HttpInterface.GeneralCallbackInBle() {
                @Override
                public void onSuccess(Object... obj) {
                    Intent intent = new Intent(mContext, SendTempPwdSuccessActivity.class);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("pwd", pwd.getPwdValue() + "");
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    mToastCommon.ToastShow(AddTempPwdActivity.this, R.drawable.toast_style_red, -1, "添加密码失败");
                }

                @Override
                public void onWrong(String errMsg) {
                    mToastCommon.ToastShow(AddTempPwdActivity.this, R.drawable.toast_style_red, -1, errMsg);
                }
            });
        }
    }


    /**
     * 检查密码是否合法
     */
    public Boolean checkPwdIsAvailable() {
        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(edit_pwd.getWindowToken(), 0);
        // Only the character count is checked: exactly 6 passes, while 5 or 7 fails.
        if (edit_pwd.getText().toString().length() == 6) {
            return true;
        } else {
            return false;
        }
    }


    @OnClick(R.id.tv_change)
    public void generateRandomPwd() {
        // Fills the field with six random digits, replacing whatever was typed.
        String pwd = genRandomNum(6);
        edit_pwd.setText(pwd);
    }

    /**
     * 生成随机密码
     *
     * @param pwd_len 生成的密码的总长度
     * @return 密码的字符串
     */
    private static String genRandomNum(int pwd_len) {
        final int maxNum = 10;
        int i; //生成的随机数
        int count = 0; //生成的密码的长度
        char[] str = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};


        StringBuffer pwd = new StringBuffer("");
        // SecureRandom draws the digits so that generated passwords are hard to predict.
        Random r = new SecureRandom();

        while (count < pwd_len) {
            //生成随机数，取绝对值，防止 生成负数，
            i = Math.abs(r.nextInt(maxNum));

            // nextInt(10) already returns 0 to 9, so the abs above and this check always pass and
            // each loop appends one digit. Example: draws 4, 0, 7, 1, 9, 3 give "407193", and a
            // leading zero is kept. A length of 0 returns an empty string.
            if (i >= 0 && i < str.length) {
                pwd.append(str[i]);
                count++;
            }
        }

        return pwd.toString();
    }


    @OnClick(R.id.rl_period_of_validity)
    public void onSelValidPeroidClicked(){


        // The popup layout is inflated anew on each tap, so the listeners attach to fresh views.
        final View view = LayoutInflater.from(this)
                .inflate(R.layout.public_select_popupwnd, null);
        TextView tv_one_time = (TextView) view.findViewById(R.id.tv_only_once);
        TextView tv_24_hour = (TextView) view.findViewById(R.id.tv_24_hour);
        TextView tv_7_days = (TextView) view.findViewById(R.id.tv_seven_days);
        tv_one_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_validity_time.setText("一次性");
                closeWnd();
            }
        });
        tv_24_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_validity_time.setText("24小时");
                closeWnd();
            }
        });
        tv_7_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_validity_time.setText("7天");
                closeWnd();
            }
        });

        // Full-screen, focusable and outside-touchable with a background drawable, so a tap
        // outside or the Back key dismisses it.
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(view);
        mPopupWindow.showAtLocation(rl_container, Gravity.CENTER, 0, 0);

        mPopupWindow.update();
        // The dismiss listener restores full opacity when the popup closes without closeWnd, such
        // as after an outside tap.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        // Dims the activity window while the popup is showing.
        setBackgroundAlpha(0.6f);
    }

    public void closeWnd() {
        // Called after a choice is written into tv_validity_time.
        mPopupWindow.dismiss();
        setBackgroundAlpha(1.0f);
    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window alpha 1.0 is fully opaque; 0.6 is the dimmed level used while the popup is open.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


}
