/*
 * Screen for creating a six-digit temporary lock password with a name, a validity period and a
 * phone number, then adding it to the lock over Bluetooth or through the server-backed
 * temporary-password call. The title bar's right action runs sandPwd, which validates the form in
 * order and builds mPermission and mAddLockPassword. When the "parent" extra is GOD, the Bluetooth
 * callbacks post codes to mUIHandler, which writes the password once connected and on success
 * opens the password list, optionally sending the password by SMS first. Otherwise getSecret
 * fetches a crypt secret, stores it in YDBleManager, and then addPwdGateway submits the password.
 * The form fields and the password and permission objects built in sandPwd are the state these
 * paths share.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.datepicker.CustomDatePicker;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SoftInputUtils;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the form views bound by ButterKnife plus the objects built on submit, which asynchronous
 * callbacks later read back from the activity's fields.
 */
public class DefinePwdActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_pwd_text)
    EditText et_pwd_text;
    @BindView(R.id.et_pwd_name)
    EditText et_pwd_name;

    @BindView(R.id.iv_del_name)
    ImageView iv_del_name;

    @BindView(R.id.iv_del_pwd)
    ImageView iv_del_pwd;
    @BindView(R.id.et_phone_num)
    EditText et_phone_num;

    @BindView(R.id.iv_del_phone)
    ImageView iv_del_phone;

    @BindView(R.id.tv_pwd_valid_end)
    TextView tv_pwd_valid_end;

    @BindView(R.id.tv_pwd_valid_start)
    TextView tv_pwd_valid_start;

    @BindView(R.id.tv_pwd_valid_text)
    TextView tv_pwd_valid_text;

    @BindView(R.id.rl_valid_start)
    RelativeLayout rl_valid_start;
    @BindView(R.id.rl_valid_end)
    RelativeLayout rl_valid_end;

    /**
     * Rebuilt on every tap of the validity row; closeWnd, the container tap and the outside tap
     * all dismiss the current instance.
     */
    private PopupWindow mPopupWindow;

    /**
     * Reformatted to the current minute each time a date picker opens and used as both the
     * earliest selectable time and the picker's initial position.
     */
    private String mCurDate = "";//当前日期

    /**
     * Set in initView, so getEndDate and the pickers depend on onCreate having run initView first.
     */
    private SimpleDateFormat mSdf = null;

    private CustomDatePicker mDatePickerStart, mDatePickerEnd;

    /**
     * Message codes understood by mUIHandler; Bluetooth callbacks send them so dialogs and
     * navigation happen in handleMessage.
     */
    private static final int UI_MSG_SHOW_CONNECT_SUCCESS = 2;
    private static final int UI_ADD_SUCCESS = 3;

    private static final int UI_MSG_DISCONNECT = 4;

    private static final int UI_MSG_ADD_GATEWAY_PWD_SUCCESS = 5;

    private static final int UI_MSG_ADD_GATEWAYLESS_PWD_FAIL = 6;


    /**
     * Assigned only on the Bluetooth branch of sandPwd; the connect-success message relies on this
     * having happened before it arrives.
     */
    private YDBleManager mYDBleManager;
    /**
     * Built in sandPwd before either add path starts; the handler, addPwdGateway and its success
     * callback (for the name in the refresh-time key) all read it.
     */
    private LockPasswordInfo mAddLockPassword;
    private int mPwdId;
    /**
     * Begin and end are stored in Unix seconds; sendSms also serialises this object to JSON, so it
     * must be set before an SMS is sent.
     */
    private YDPermission mPermission;
    /**
     * Request code for the READ_CONTACTS runtime request, matched in onRequestPermissionsResult;
     * the contact picker itself uses code 0.
     */
    public static final int REQUESTCODE = 8;
    private String mUuid;
    private String mParent;
    private DeviceInfoManager mLocalDeviceInfoManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_pwd);
        ButterKnife.bind(this);
        mLocalDeviceInfoManager = DeviceInfoManager.getInstance(this);
        // Both extras are read once here and forwarded unchanged to the password list; sandPwd
        // calls equalsIgnoreCase on mParent, so callers are expected to supply "parent".
        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");
        initView();

    }

    private void initView() {

        // The left icon closes the screen without saving; the right text submits the form through
        // sandPwd.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {

                int i = view.getId();
                if (i == R.id.iv_left) {
                    finish();
                } else if (i == R.id.tv_right) {
                    sandPwd();
                }

            }
        });

        // The same pattern is used by sandPwd to parse custom start and end times, so the picker
        // text and the parser must stay in this format.
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); //当前日期格式

        // All three watchers do the same thing: show a field's clear icon only while it has text,
        // using INVISIBLE so the row keeps its width.
        et_pwd_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(s.toString())) {
                    iv_del_name.setVisibility(View.INVISIBLE);
                } else {
                    iv_del_name.setVisibility(View.VISIBLE);
                }

            }
        });

        et_pwd_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(s.toString())) {
                    iv_del_pwd.setVisibility(View.INVISIBLE);
                } else {
                    iv_del_pwd.setVisibility(View.VISIBLE);
                }

            }
        });

        et_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    iv_del_phone.setVisibility(View.INVISIBLE);
                } else {
                    iv_del_phone.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @OnClick(R.id.iv_del_name)
    public void onDelPwdName() {
        et_pwd_name.setText("");
    }

    @OnClick(R.id.iv_del_pwd)
    public void onDelPwdClicked() {
        et_pwd_text.setText("");
    }

    @OnClick(R.id.iv_del_phone)
    public void onDelPhoneClicked() {

        et_phone_num.setText("");
    }

    /**
     * 随机生成六位数字密码
     */
    @OnClick(R.id.tv_generate_random_pwd)
    public void onGenerateRandomPwdClicked() {
        // Fills the password field with six random digits and moves the cursor to the end so
        // further typing appends.
        String randomPwd = getRandomPwd(6);
        et_pwd_text.setText(randomPwd);
        et_pwd_text.setSelection(randomPwd.length());

    }

    /**
     * Appends one digit from 0 to 9 per iteration, so the result is exactly length characters and
     * leading zeros are kept, for example "047193"; length 0 returns an empty string and a
     * negative length throws NegativeArraySizeException from the array allocation.
     */
    public static String getRandomPwd(int length) {

        String pwd = "";
        int[] digits = new int[length];
        for (int i = 0; i < length; i++) {
            // A new SecureRandom is created for every digit; each call draws an independent value
            // in the range 0 to 9.
            int digit = new SecureRandom().nextInt(10);
            pwd += String.valueOf(digit);
            digits[i] = digit;
        }
        return pwd;
    }

    /**
     * Opens the system contact picker only when READ_CONTACTS is already granted; otherwise it
     * goes through requestContactPermissions and the user has to tap again after granting.
     */
    @OnClick(R.id.tv_address_books)
    public void onAddressBooksClicked() {

        //动态权限申请
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            //权限还没有授予，申请权限
            View view = new View(DefinePwdActivity.this);
            requestContactPermissions(view);

        } else {
            //权限已经被授予
            //用于打开手机电话簿
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            // onActivityResult does not check requestCode, so any RESULT_OK result that comes back
            // to this screen is treated as a contact pick.
            startActivityForResult(intent, 0);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone field is overwritten even when no number was found; an empty result, whether
        // from a contact without a number or a failed query, shows the hint to enable contact
        // access in settings.
        if (resultCode == Activity.RESULT_OK) {
            String phone = getPhoneNumber(data);
            et_phone_num.setText(DingTextUtils.getValidPhoneNumber(phone));
            if (TextUtils.isEmpty(phone)) {
                mToast.showText("请先去设置中开启读取联系人权限");
            }
        }
    }

    //读取选中联系人的电话号码，并关闭游标
    private String getPhoneNumber(Intent data) {
        Cursor cursor = null;
        Cursor phoneCursor = null;
        try {
            //处理返回的data
            Uri uri = data.getData();
            String[] contacts = {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER};
            cursor = getContentResolver().query(uri, contacts, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                int phone_state = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String address = null;
                if (phone_state > 0) {

                    phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                    // Each row overwrites address, so a contact with several numbers yields the
                    // last one the provider returns.
                    while (phoneCursor.moveToNext()) {
                        address = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }

                }
                return address;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return null;
    }

    /**
     * Three cases: the very first request, tracked by a preference flag cleared before asking; a
     * previously denied permission for which the system still shows a rationale; and otherwise a
     * dialog whose OK button opens this app's settings page, since the system prompt may no longer
     * appear.
     */
    protected void requestContactPermissions(View view) {
        //申请读取联系人的权限

        if ((boolean) SPUtil.getInstance(this).get("firstRequestContactPermission", true)) {
            SPUtil.getInstance(this).put("firstRequestContactPermission", false);
            // 首次申请时直接请求权限，由系统弹框提示授予读取联系人权限
            ActivityCompat.requestPermissions(DefinePwdActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                    REQUESTCODE);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            //用户曾拒绝过该权限，再次向用户提出权限请求
            ActivityCompat.requestPermissions(DefinePwdActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                    REQUESTCODE);
        } else {
            //引导用户去设置中开启权限
            DialogUtils dialogUtils = new DialogUtils(DefinePwdActivity.this);

            dialogUtils.setTitle("“智锁”想访问您的通讯录");
            dialogUtils.setContent(getString(R.string.hint_alert_contact_permission));
            dialogUtils.setOkBtnText("好");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            });
            dialogUtils.setCancelBtnText("不允许");
            dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                @Override
                public void onCancelClicked() {

                }
            });
            dialogUtils.show();
        }
    }

    /**
     * A grant does nothing further here, so the user taps the address book button again; a denial
     * or an empty result array shows a toast pointing to the app's permission settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    //权限被拒绝时的提示
                    ydShowToast(2,
                            "未授权，无法正常使用，请到设置-智锁管家-权限中设置");
                }
                break;
        }
    }

    /**
     * Each option writes a label into tv_pwd_valid_text, and sandPwd later matches those exact
     * strings to compute the period. Choosing custom shows the start and end rows; the fixed
     * periods hide them but keep any times already chosen.
     */
    @OnClick(R.id.rl_pwd_valid_time)
    public void onPwdValidClicked() {
        SoftInputUtils.hideSoftKeyboard(this);
        View view = LayoutInflater.from(this).inflate(R.layout.public_select_pwd_valid_popupwnd, null);

        LinearLayout ll_container = view.findViewById(R.id.ll_container);
        TextView tv_24_hour = view.findViewById(R.id.tv_24_hour);
        TextView tv_seven_days = view.findViewById(R.id.tv_seven_days);
        TextView tv_define = view.findViewById(R.id.tv_define);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        // The container fills the popup, so tapping the dimmed area around the options dismisses
        // it.
        ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPopupWindow.dismiss();
            }
        });

        tv_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_pwd_valid_text.setText("自定义");
                rl_valid_start.setVisibility(View.VISIBLE);
                rl_valid_end.setVisibility(View.VISIBLE);
                closeWnd();

            }
        });

        //24小时
        tv_24_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pwd_valid_text.setText("24小时");
                rl_valid_start.setVisibility(View.GONE);
                rl_valid_end.setVisibility(View.GONE);
                closeWnd();
            }
        });

        //7天
        tv_seven_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pwd_valid_text.setText("7天");
                rl_valid_start.setVisibility(View.GONE);
                rl_valid_end.setVisibility(View.GONE);
                closeWnd();
            }
        });

        //关闭
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWnd();
            }
        });


        // A full-screen, focusable popup; setting a background drawable lets outside touches and
        // the back key dismiss it, and it is centred on the decor view.
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(view);
        mPopupWindow.setAnimationStyle(R.style.popwnd_anim_style);
        mPopupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.update();
        // Restores full opacity on every dismissal path, including outside touches that bypass
        // closeWnd.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() // 在dimiss中恢复透明度
            {
                setBackgroundAlpha(1f);
            }
        });
        // Dims the activity window only after the popup is shown; the dismiss listener undoes it.
        setBackgroundAlpha(0.6f);
    }

    /**
     * 关闭详情窗口
     */
    public void closeWnd() {
        mPopupWindow.dismiss();
        setBackgroundAlpha(1f);
    }


    /**
     * Changes the whole window's alpha through its layout attributes, so the popup appears over a
     * faded screen.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }

    /**
     * The start picker allows times from the current minute up to ten years ahead. A chosen time
     * is accepted when no end is set yet or when compareDate reports it earlier than the end;
     * otherwise a toast says the start must be before the end.
     */
    @OnClick(R.id.rl_valid_start)
    public void onValidStartClicked() {

        mCurDate = mSdf.format(new Date()); // 当前日期

        mDatePickerStart = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间

                if (TextUtils.isEmpty(tv_pwd_valid_end.getText().toString())
                        || DateUtils.compareDate(time, tv_pwd_valid_end.getText().toString()) < 0) {
                    tv_pwd_valid_start.setText(time);
                } else {
                    mToast.showText("开始时间须小于结束时间");
                }

            }
        }, mCurDate, getEndDate());
        mDatePickerStart.showSpecificTime(true); // 显示时和分
        mDatePickerStart.setIsLoop(false); // 不允许循环滚动
        mDatePickerStart.show(mCurDate);

    }

    /**
     * An end time can only be picked after a start time exists, and it is accepted only when
     * compareDate reports it strictly later than the start, so equal times are rejected.
     */
    @OnClick(R.id.rl_valid_end)
    public void onValidEnd() {
        if (TextUtils.isEmpty(tv_pwd_valid_start.getText().toString())) {
            mToast.showText("请先选择开始时间");
            return;
        }
        mCurDate = mSdf.format(new Date()); // 当前日期

        mDatePickerEnd = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                if (DateUtils.compareDate(time, tv_pwd_valid_start.getText().toString()) > 0) {
                    tv_pwd_valid_end.setText(time);
                } else {
                    mToast.showText("结束时间须大于开始时间");
                }

            }
        }, mCurDate, getEndDate());
        mDatePickerEnd.showSpecificTime(true); // 显示时和分
        mDatePickerEnd.setIsLoop(false); // 不允许循环滚动
        mDatePickerEnd.show(mCurDate);
    }

    /**
     * 发送密码
     */

    private void sandPwd() {
        String content = et_pwd_name.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(content)) {
            mToast.showText("请输入密码名字");
            return;
        }
        if (content.contains("&")) {
            mToast.showText("名字中不能有&");
            return;
        }
        if (et_pwd_text.getText().toString().length() != 6) {
            mToast.showText("请输入6位数字密码");
            return;
        }
        if (TextUtils.isEmpty(tv_pwd_valid_text.getText().toString())) {
            mToast.showText("请选择密码有效期");
            return;
        }
        if (tv_pwd_valid_text.getText().toString().equals("自定义")) {
            if (TextUtils.isEmpty(tv_pwd_valid_start.getText().toString())) {
                mToast.showText("请选择密码开始时间");
                return;
            }
            if (TextUtils.isEmpty(tv_pwd_valid_end.getText().toString())) {
                mToast.showText("请选择密码结束时间");
                return;
            }
        }

        if (!DingUtils.isValidPhoneNum(et_phone_num.getText().toString())) {

            mToast.showText("请输入正确的手机号");
            return;
        }

        //设置权限
        mPermission = new YDPermission();
        mPermission.setStatus(2);
        // Begin and end are computed in milliseconds and divided by 1000, giving seconds.
        long currentState = System.currentTimeMillis();
        // The popup never produces this label, but it is still refused here with a toast if it
        // appears.
        if (tv_pwd_valid_text.getText().toString().equals("一次性")) {
            Toast.makeText(this, "暂不支持一次性密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (tv_pwd_valid_text.getText().toString().equals("24小时")) {
            // For 24 hours the end is now plus 86,400,000 ms, so end minus begin is 86,400
            // seconds.
            mPermission.setBegin(currentState / 1000);
            mPermission.setEnd((currentState + 24 * 60 * 60 * 1000) / 1000);
        } else if (tv_pwd_valid_text.getText().toString().equals("7天")) {
            mPermission.setBegin((currentState) / 1000);
            // Seven days is 604,800,000 ms, still within int range, so the int multiplication does
            // not overflow before being added to the long; the span is 604,800 seconds.
            mPermission.setEnd((currentState + 7 * 24 * 60 * 60 * 1000) / 1000);
        } else if (tv_pwd_valid_text.getText().toString().equals("自定义")) {

            //截取时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String stringBegin = tv_pwd_valid_start.getText().toString();
            String stringEnd = tv_pwd_valid_end.getText().toString();
            try {
                long beginTime = (simpleDateFormat.parse(stringBegin).getTime());
                long endTime = (simpleDateFormat.parse(stringEnd).getTime());
                mPermission.setBegin(beginTime / 1000);
                mPermission.setEnd(endTime / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Any other label, such as text not produced by the popup, stops silently without a
            // toast.
            return;
        }
        // The flag values are fixed for every temporary password this screen creates; only name,
        // value, time and permission vary.
        mAddLockPassword = new LockPasswordInfo(); //临时密码
        mAddLockPassword.setName(content);
        mAddLockPassword.setPwdValue(et_pwd_text.getText().toString());
        mAddLockPassword.setIs_default(2);
        mAddLockPassword.setStatus(1);
        mAddLockPassword.setPwd_state(2);
        mAddLockPassword.setNotify(1);
        mAddLockPassword.setOperation(1);
        mAddLockPassword.setTime(System.currentTimeMillis());
        mAddLockPassword.setPermission(mPermission);

        // The progress dialog is closed by the callbacks on the paths below.
        ProgressUtils.showProgress2(this);

        // GOD parents write the password over Bluetooth; every other value goes through the
        // crypt-secret fetch and addTempPwd.
        if (mParent.equalsIgnoreCase("GOD")) {

            mYDBleManager = YDBleManager.getInstance();
            // The manager is initialised with this lock's uuid before addPwd is called on it.
            mYDBleManager.initialize4C(this, mUuid);
            mYDBleManager.addPwd(this, mUuid, GlobalParam.mUserInfo.getPhone(), new YDBleCallback.OperatePwdCallback() {
                @Override
                public void onSuccess(Object... obj) {

                    // Only this exact success message, "password added successfully", triggers the
                    // upload and the success message; other success payloads are ignored here.
                    if (((String) obj[0]).equals("添加密码成功")) {
                        //上传经纬度
                        uploadAddress();
                        mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                        ProgressUtils.cancel();
                    }
                }

                @Override
                public void onStage(int stage, Object... obj) {
                    // Stage 6001 is handled as a lost connection and shows the Bluetooth failure
                    // dialog through the handler.
                    if (stage == 6001) {
                        mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                        ProgressUtils.cancel();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                    // The error text travels in msg.obj so the failure dialog can show it on the
                    // handler's thread.
                    Message message = new Message();
                    message.what = UI_MSG_ADD_GATEWAYLESS_PWD_FAIL;
                    message.obj = errorMessage;
                    mUIHandler.sendMessage(message);
                    ProgressUtils.cancel();
                }

                @Override
                public void onProgress(int stage, String msg) {
                    // Stage 6002 is treated as connected, and the handler then sends the password
                    // to the lock; this is how the write waits for the connection.
                    if (stage == 6002) {
                        mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS);
                    }
                }
            });

        } else {
            getSecret();

        }

    }

    /**
     * Requests the crypt secret; obj[1] of the success result is the secret. It is stored in
     * YDBleManager before addPwdGateway runs, and on devices without Bluetooth LE the flow stops
     * and only the progress dialog is closed.
     */
    void getSecret() {
        MyLogger.ddLog("111").e("getSecret");
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) return;
        MyLogger.ddLog("111").e("getSecretv params:" + params.toString());
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {

                String cryptSecret = (String) obj[1];
                PackageManager pm = getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    MyLogger.ddLog("111").e("cryptSecret received");

                    addPwdGateway();
                } else {
                    ProgressUtils.cancel();
                }
            }

            @Override
            public void onError(int i, String s) {
                ProgressUtils.cancel();
                mToast.showText(s);

            }

            @Override
            public void onWrong(int i, String s) {
                ProgressUtils.cancel();
                mToast.showText(s);

            }
        });
    }


    /**
     * Submits the password with the phone number and a fixed "+86" prefix. On success it uploads
     * the position, records the add time, opens the password list with the same extras and
     * CLEAR_TOP, then finishes with RESULT_OK.
     */
    public void addPwdGateway() {

        YDBleManager.getInstance().addTempPwd(mUuid, mAddLockPassword, et_phone_num.getText().toString(),
                "+86", new HttpInterface.GeneralCallbackInBle() {
                    @Override
                    public void onSuccess(Object... obj) {
                        ProgressUtils.cancel();

                        Log.i("addTempPwdSuccess", "!!!");
                        uploadAddress();
                        mToast.showText("添加密码成功");
                        // The key ends with the password name, so adding another password with the
                        // same name overwrites the stored time, which is in seconds.
                        SPUtil.getInstance(mContext).put("add_pwd_refresh_time" + mAddLockPassword.getName(),
                                System.currentTimeMillis() / 1000);
                        //跳转页面

                        Intent intent = new Intent(mContext, TempPwdListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("device_id", mUuid);
                        intent.putExtra("parent", mParent);
                        intent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
                        intent.putExtra("lock_app_version", getIntent().getStringExtra("lock_app_version"));
                        intent.putExtra("is_lock_detail",
                                getIntent().getBooleanExtra("is_lock_detail", false));
                        startActivityForResult(intent, 1234);

                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int i, String s) {
                        ProgressUtils.cancel();
                        mToast.showText("添加密码失败");


                    }

                    @Override
                    public void onWrong(String s) {
                        ProgressUtils.cancel();
                        mToast.showText(s);
                    }
                });


    }

    /**
     * 获取密钥
     */
    public void getSecretForSms() {
        MyLogger.ddLog("dev").e("getSecret");
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) return;
        MyLogger.ddLog("dev").e("getSecretv params:" + params.toString());
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {

                String cryptSecret = (String) obj[1];
                PackageManager pm = getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    MyLogger.ddLog("dev").e("cryptSecret received");
                    sendSms();
                }
            }

            @Override
            public void onError(int i, String s) {
                mToast.showText(s);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onWrong(int i, String s) {
                mToast.showText(s);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The password is AES-CBC encrypted with the stored crypt secret; if encryption throws, the
     * request is sent without the password field. Every outcome finishes this screen with
     * RESULT_OK.
     */
    public void sendSms() {


        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/operations/send_sms");
        params.put("uuid", mUuid);
        params.put("phone", et_phone_num.getText().toString());
        try {
            params.put("password",
                    AesUtil.cbcEncrypt(et_pwd_text.getText().toString(), YDBleManager.getInstance().getCryptSecret()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The permission's begin and end seconds are sent as JSON produced by Gson.
        params.put("permission", new Gson().toJson(mPermission));
        GlobalParam.gHttpMethod.sendSms(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {

                MyLogger.ddLog("dev").i("send Sms  Success");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {

                MyLogger.ddLog("dev").i("send Sms  Error1--statusCode:" + statusCode + " -- errorMsg:" + errorMsg);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {

                MyLogger.ddLog("dev").i("send Sms  Wrong-- code:" + errorCode + " -- errorMsg:" + errorMsg);
                setResult(Activity.RESULT_OK);
                finish();

            }
        });

    }

    /**
     * Sends the position saved under "user_position", or an empty string if none was saved, with
     * type "3"; failures are ignored because adding the password has already succeeded.
     */
    public void uploadAddress() {

        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/nickname");
        if (params == null) return;
        params.put("uuid", mUuid);
        params.put("position", (String) SPUtil.getInstance(mContext).get("user_position", ""));
        params.put("type", "3");
        GlobalParam.gHttpMethod.uploadAddress(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {

                MyLogger.ddLog("dev").e("上传经纬度成功");

            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onWrong(int i, String s) {
            }
        });
    }

    /**
     * Created on the thread that builds the activity, so Bluetooth callbacks reach the views
     * through it; messages arriving after finish() are dropped by the isFinishing check.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isFinishing()) return;
            switch (msg.what) {

                case UI_MSG_SHOW_CONNECT_SUCCESS:
                    //发送设置密码指令
                    mPwdId = ++YDBleManager.PWD_ID;

                    mAddLockPassword.setId(mPwdId);
                    mYDBleManager.addPwd2Lock(mAddLockPassword);

                    break;

                //添加成功
                case UI_ADD_SUCCESS:
                    mToast.showText("添加密码成功");
                    if (!TextUtils.isEmpty(et_phone_num.getText().toString())) {
                        getSecretForSms();
                    }
                    ProgressUtils.cancel();
                    Intent intent = new Intent(mContext, TempPwdListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("device_id", mUuid);
                    intent.putExtra("parent", mParent);
                    intent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
                    intent.putExtra("lock_app_version", getIntent().getStringExtra("lock_app_version"));
                    intent.putExtra("is_lock_detail",
                            getIntent().getBooleanExtra("is_lock_detail", false));
                    startActivityForResult(intent, 1234);
                    if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;

                // Shows the Bluetooth connection failure dialog; its OK button closes this screen.
                case UI_MSG_DISCONNECT:
                    DialogUtils dialogUtils = new DialogUtils(DefinePwdActivity.this.mContext);
                    dialogUtils.setTitle(DefinePwdActivity.this.mContext.getString(R.string.title_hint));
                    dialogUtils.setContent("蓝牙连接失败，请返回重试");
                    dialogUtils.setOkBtnText(DefinePwdActivity.this.mContext.getString(R.string.ok));
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            DefinePwdActivity.this.finish();
                        }
                    });
                    dialogUtils.show();
                    break;

                case UI_MSG_ADD_GATEWAY_PWD_SUCCESS:
                    mToast.showText("添加密码成功");
                    finish();

                    break;

                // Shows the lock's error message under the "failed to add password" title and
                // closes the screen on OK.
                case UI_MSG_ADD_GATEWAYLESS_PWD_FAIL:
                    String message = (String) msg.obj;
                    final DialogUtils dialogUtils1 = new DialogUtils(DefinePwdActivity.this.mContext);
                    dialogUtils1.setTitle("添加密码失败");
                    dialogUtils1.setContent(message);
                    dialogUtils1.setOkBtnText(DefinePwdActivity.this.mContext.getString(R.string.ok));
                    dialogUtils1.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {

                            finish();
                        }
                    });
                    dialogUtils1.show();
                    break;
            }
        }
    };

    /**
     * 获取时间：当前时间+10年
     */
    private String getEndDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.set(Calendar.YEAR, year + 10); // 设置年
        Date date = cal.getTime();
        return mSdf.format(date);
    }

}
