/*
 * Collects a recurring lock password from a form and submits it. The form has a name, a 6-digit
 * code, an optional phone number, a daily time window, and a repeat rule: every N days, weeks or
 * months, plus the chosen weekdays or dates. The time pickers, the repeat dialog and the child
 * screens (results arrive in onActivityResult) write to shared fields, and sandPwd validates and
 * reads all of them. When the intent's parent is "GOD", the password is written to the lock over
 * Bluetooth and the outcome goes through mUIHandler. Otherwise a crypt secret is fetched and the
 * password is posted to the server. A successful add opens TempPwdListActivity and closes this
 * screen, after the optional SMS flow on the Bluetooth path.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.liangmutian.mypicker.DoubleSelDialog;
import com.example.liangmutian.mypicker.TimePickerDialog;
import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.PeriodicityInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PeriodicityPwdActivity extends BaseActivity{
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.et_pwd_name)
    EditText et_pwd_name;

    @BindView(R.id.iv_del_name)
    ImageView iv_del_name;

    @BindView(R.id.et_pwd_text)
    EditText et_pwd_text;

    @BindView(R.id.iv_del_pwd)
    ImageView iv_del_pwd;

    @BindView(R.id.et_phone_num)
    EditText et_phone_num;

    @BindView(R.id.iv_del_phone)
    ImageView iv_del_phone;

    @BindView(R.id.tv_period)
    TextView tv_period;

    @BindView(R.id.tv_period_detail)
    TextView tv_period_detail;

    @BindView(R.id.tv_repeat_type)
    TextView tv_repeat_type;

    @BindView(R.id.rl_repeat_detail)
    RelativeLayout rl_repeat_detail;

    @BindView(R.id.tv_pwd_valid_start)
    TextView tv_pwd_valid_start;

    @BindView(R.id.tv_pwd_valid_end)
    TextView tv_pwd_valid_end;

    /**
     * Request code for the READ_CONTACTS permission; onRequestPermissionsResult matches on the
     * same value.
     */
    public static final int REQUESTCODE = 8;

    /**
     * Device id read from the intent, passed to the Bluetooth manager and sent as "uuid" in every
     * server request.
     */
    private String mUuid;
    /**
     * Built fresh on each submit; after a server add its name becomes part of a stored preference
     * key.
     */
    private LockPasswordInfo mAddLockPassword;
    /**
     * Taken from the shared YDBleManager.PWD_ID counter on the Bluetooth path only.
     */
    private int mPwdId;
    /**
     * Chooses the submit path: "GOD" (case-insensitive) goes over Bluetooth, any other value goes
     * to the server.
     */
    private String mParent;
    /**
     * 权限
     */
    private YDPermission mPermission;

    /**
     * 1 opens the weekday screen and 2 opens the calendar screen; picking a daily repeat leaves it
     * unchanged but hides the row that uses it.
     */
    private int mSelType = 0;// 重复类型

    /**
     * One instance reused across submits; sandPwd fills it, and it is serialized as "period_info"
     * in both the add and the SMS requests.
     */
    private PeriodicityInfo mPeriondicityInfo = new PeriodicityInfo();

    /**
     * Hour and minute chosen in the pickers; they stay 0 until a time is picked, so they count
     * only once the matching text view is non-empty.
     */
    private int mStartHour;
    private int mStartMinute;
    private int mEndHour;
    private int mEndMinute;

    /**
     * mPeriod is the repeat dialog's index plus one, so index 0 means "every 1". mType is 0 for
     * days, 1 for weeks and 2 for months, and is sent as mType + 1.
     */
    private int mPeriod = 0;
    private int mType = 0;

    /**
     * Filled from the child screens' results. Each stays null until chosen and is replaced, not
     * merged, on each new choice.
     */
    private int[] mSelDate;
    private int[] mSelWeek;
    
    /**
     * Message codes for mUIHandler; they are matched only in its switch.
     */
    private static final int UI_ADD_SUCCESS = 1;
    private static final int UI_MSG_DISCONNECT = 2;
    private static final int UI_MSG_ADD_GATEWAYLESS_PWD_FAIL = 3;

    /**
     * Created while the activity is being constructed, so it belongs to the main thread's looper;
     * Bluetooth callbacks post here so that toasts, dialogs and navigation run on that thread.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops late messages once the activity is closing, so no dialog is shown on a
            // finishing window.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case UI_ADD_SUCCESS: {
                    mToast.showText("添加密码成功");
                    // With a phone number entered, the SMS flow starts here and is the one that
                    // later finishes the screen.
                    if (!TextUtils.isEmpty(et_phone_num.getText().toString())) {
                        getSecretForSms();
                    }
                    ProgressUtils.cancel();
                    Intent intent = new Intent(mContext, TempPwdListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Forwards this screen's incoming extras so the list screen reopens on the
                    // same lock with the same context.
                    intent.putExtra("device_id", mUuid);
                    intent.putExtra("parent", mParent);
                    intent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
                    intent.putExtra("lock_app_version", getIntent().getStringExtra("lock_app_version"));
                    intent.putExtra("is_lock_detail", getIntent().getBooleanExtra("is_lock_detail", false));
                    startActivityForResult(intent, 1234);
                    // Finishes at once only when there is no phone number; otherwise finish is
                    // left to the callbacks of getSecretForSms and sendSms.
                    if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                }

                case UI_MSG_DISCONNECT: {
                    DialogUtils dialogUtils = new DialogUtils(mContext);
                    dialogUtils.setTitle(mContext.getString(R.string.title_hint));
                    // The only way out of this dialog is OK, which closes the form.
                    dialogUtils.setContent("蓝牙连接失败，请返回重试");
                    dialogUtils.setOkBtnText(mContext.getString(R.string.ok));
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialogUtils.show();
                    break;
                }

                case UI_MSG_ADD_GATEWAYLESS_PWD_FAIL: {
                    // Carries the statusMsg given to the Bluetooth onError callback.
                    String errMsg = (String) msg.obj;
                    DialogUtils dialogUtils = new DialogUtils(mContext);
                    dialogUtils.setTitle("添加密码失败");
                    dialogUtils.setContent(errMsg);
                    dialogUtils.setOkBtnText(mContext.getString(R.string.ok));
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                        }
                    });
                    dialogUtils.show();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodicity_pwd);
        // Must follow setContentView so the bound views exist before initView touches them.
        ButterKnife.bind(this);
        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");
        initView();
    }


    /**
     * Wires the title bar (left closes, right submits) and makes each clear icon visible only
     * while its field has text.
     */
    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        sandPwd();
                        break;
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
                // Hidden with INVISIBLE rather than GONE, so the field's layout does not shift as
                // the icon toggles.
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
    }

    @OnClick(R.id.iv_del_pwd)
    public void onDelPwdClicked() {
        et_pwd_text.setText("");
    }

    @OnClick(R.id.iv_del_phone)
    public void onDelPhoneClicked() {
        et_phone_num.setText("");
    }

    @OnClick(R.id.iv_del_name)
    public void onDelNameClicked() {
        et_pwd_name.setText("");
    }

    @OnClick(R.id.tv_generate_random_pwd)
    public void onGenerateRandomPwdClicked() {
        // Fills the field with six random digits and moves the cursor to the end.
        String pwd = getRandomPwd(6);
        et_pwd_text.setText(pwd);
        et_pwd_text.setSelection(pwd.length());
    }

    /**
     * Builds the code one digit (0–9) at a time as a string, so leading zeros survive. For
     * example, len 6 can give "048213".
     */
    public static String getRandomPwd(int len) {
        String pwdString = "";
        int[] arrRandomPwd = new int[len];
        for (int i = 0; i < len; i++) {
            int pwd = new SecureRandom().nextInt(10);
            pwdString = pwdString + String.valueOf(pwd);
            arrRandomPwd[i] = pwd;
        }
        return pwdString;
    }

    @OnClick(R.id.tv_address_books)
    public void onAddressBooksClicked() {
        // Without the permission, the request flow starts and no picker opens; the user has to tap
        // again after granting it. With it, a contact picker opens under request code 100.
        if (ActivityCompat.checkSelfPermission(PeriodicityPwdActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestContactPermissions(new View(PeriodicityPwdActivity.this));
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. 100 is the contact pick, 101 the weekday list and
        // 102 the date array; the list screen's result (1234) falls through.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String contact = getPhoneNumber(data);
                et_phone_num.setText(DingTextUtils.getValidPhoneNumber(contact));
                // A null number, from a failed query or a contact with no phone, is taken as
                // missing permission and produces a toast.
                if (TextUtils.isEmpty(contact)) {
                    mToast.showText("请先去设置中开启读取联系人权限");
                }
            }

            else if(requestCode == 101){
                // Each entry must parse as an int. For mPeriod 2 and ["1","3"], the label becomes
                // "每2周1，3" and mSelWeek becomes {1, 3}.
                List<String> result = (List<String>) data.getSerializableExtra("repeat_time");
                String period = "每" + mPeriod + "周";
                for (int i = 0; i < result.size(); i++) {
                    if (i == 0) {
                        period += result.get(i);
                    } else {
                        period += ("，" + result.get(i));
                    }
                }
                tv_period_detail.setText(period);
                mSelWeek = new int[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    mSelWeek[i] = Integer.parseInt(result.get(i));
                }
            }

            else if(requestCode == 102){
                // Non-zero entries are the chosen days; index 31 stands for the month's last day
                // and is labelled with a fixed phrase. For example, entries 1 and 15 plus a
                // non-zero index 31 give "每1月1，15，月末最后一天" and size 3.
                int[] result = data.getIntArrayExtra("repeat_date");
                String periodDetail = "每" + mPeriod + "月";
                boolean isFirst = true;
                int size = 0;

                for (int i = 0; i < result.length; i++) {
                    if (31 == i && result[i] != 0) {
                        periodDetail += ("，" + "月末最后一天");
                        size++;
                        continue;
                    }

                    if (result[i] == 0) {
                        continue;
                    }

                    if(isFirst){
                        periodDetail += result[i];
                        isFirst = false;

                    }else{
                        periodDetail += ("，" + result[i]);
                    }

                    size++;
                }

                // Copies the non-zero values in index order, including a non-zero value at index
                // 31, so mSelDate holds exactly size entries.
                mSelDate = new int[size];

                int repeatIndex = 0;
                for (int i = 0; i < result.length; i++) {
                    if(result[i] != 0){
                        mSelDate[repeatIndex] = result[i];
                        repeatIndex++;
                    }
                }

                //超过20个字符时，截取前20个字符
                if(periodDetail.length() > 20){
                    // Only the label is shortened; mSelDate still holds every chosen day.
                    periodDetail = periodDetail.substring(0,20) + "...";
                }

                tv_period_detail.setText(periodDetail);
            }
        }
    }

    /*
     *@methods 获取联系人电话号码
     *@params [data]
     *@return java.lang.String
     */
    private String getPhoneNumber(Intent data) {
        // Two queries run in turn: the picked contact's id and phone flag, then that contact's
        // phone rows. Any exception gives null, and both cursors are closed in finally.
        String phoneNum = null;
        String contactId = "";
        Cursor cursor = null;
        Cursor phone = null;
        try {
            String contacts[] = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER};
            // 获得联系人的ID号
            cursor = getContentResolver().query(data.getData(), contacts, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // 获得联系人ID号
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                // 查看该联系人有多少个电话号码。如果没有这返回值为0
                int PhoneCount = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (PhoneCount > 0) {
                    // 获得联系人的电话号码列表
                    phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                    // Each row overwrites the previous one, so the last listed number is returned.
                    while (phone.moveToNext()) {
                        phoneNum = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                }
            }
        } catch (Exception e) {
            phoneNum = null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (phone != null)
                phone.close();
        }

        return phoneNum;
    }

    /*
      *@methods 首次取手机联系人要用户授权
      *@params []
      *@return void
      */
    protected void requestContactPermissions(View view) {
        // The stored flag exists because shouldShowRequestPermissionRationale is also false before
        // the first request. Without the flag, a first-time user would be sent to the settings
        // dialog instead of the system prompt.
        boolean firstRequest = (boolean) SPUtil.getInstance(PeriodicityPwdActivity.this).get("firstRequestContactPermission", true);
        if(firstRequest){ // 第一次申请该权限
            SPUtil.getInstance(PeriodicityPwdActivity.this).put("firstRequestContactPermission", false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE);
        }else{ // 不是第一申请权限了
            // False after an earlier denial means the system will no longer prompt, so the user is
            // sent to the app settings page instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE);
            } else {
                DialogUtils dialogUtils = new DialogUtils(PeriodicityPwdActivity.this);
                dialogUtils.setTitle("“鹿客”想访问您的通讯录");
                dialogUtils.setContent(getString(R.string.hint_alert_contact_permission));
                dialogUtils.setOkBtnText("好");
                dialogUtils.setOkListener(new DialogUtils.OKListener() {

                    @Override
                    public void onOKClicked() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's own details page in system settings.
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
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE: {
                // A grant only ends the flow; the picker opens on the next tap. A denial shows a
                // toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    String text = "未授权，无法正常使用，请到设置-鹿客管家-权限中设置";
                    ydShowToast(2, text);
                }

                return;
            }
        }
    }

    @OnClick(R.id.rl_valid_start)
    public void onStartClicked() {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(PeriodicityPwdActivity.this);
        builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int[] time) {

                String hour = "";
                // Zero-pads both parts, so time {9, 5} becomes "09:05".
                hour = time[0] < 10 ? "0" + time[0] : "" + time[0];
                hour += ":";
                hour = time[1] < 10 ? hour + "0" + time[1] : hour + time[1];

                if(!TextUtils.isEmpty(tv_pwd_valid_end.getText().toString())){
                    // Once an end time exists, the start must be strictly earlier; an equal time
                    // is rejected and no field changes.
                    if(compareTime(time[0],time[1],mEndHour,mEndMinute) >= 0){
                        mToast.showText("开始时间须小于结束时间");
                        return;
                    }
                }

                mStartHour = time[0];
                mStartMinute = time[1];
                tv_pwd_valid_start.setText(hour);
            }
        });
        builder.create().show();
    }

    @OnClick(R.id.rl_valid_end)
    public void onEndClicked() {

        // An end time requires a start first, so the comparison below uses a real mStartHour and
        // mStartMinute.
        if(TextUtils.isEmpty(tv_pwd_valid_start.getText().toString())){
            mToast.showText("请先选择密码开始时间");
            return;
        }

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(PeriodicityPwdActivity.this);
        builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int[] time) {
                String hour = "";
                hour = time[0] < 10 ? "0" + time[0] : "" + time[0];
                hour += ":";
                hour = time[1] < 10 ? hour + "0" + time[1] : hour + time[1];

                // The end must be strictly later; start 08:30 and end 08:30 give 0 and are
                // rejected.
                if(compareTime(time[0],time[1],mStartHour,mStartMinute) <= 0){
                    mToast.showText("结束时间须大于开始时间");
                    return;
                }

                mEndHour = time[0];
                mEndMinute = time[1];
                tv_pwd_valid_end.setText(hour);
            }
        });

        builder.create().show();
    }


    @OnClick(R.id.rl_repeat)
    public void onRepeatClicked() {
        DoubleSelDialog.Builder builder = new DoubleSelDialog.Builder(PeriodicityPwdActivity.this);
        builder.setOnDoubleSelectedListener(new DoubleSelDialog.OnDoubleSelectedListener() {
            @Override
            public void onTimeSelected(int detail, int type) {
                // Any change of type clears the detail label, so weeks or months must be
                // re-picked. The old mSelWeek and mSelDate arrays are kept.
                mPeriod = detail + 1;
                mType = type;
                String period = "每" + mPeriod;
                if (type == 0) {
                    period += "日";
                    rl_repeat_detail.setVisibility(View.INVISIBLE);
                    tv_period_detail.setText("");
                } else if (type == 1) {
                    period += "周";
                    rl_repeat_detail.setVisibility(View.VISIBLE);
                    tv_repeat_type.setText("周几");
                    tv_period_detail.setText("");
                    mSelType = 1;
                } else {
                    period += "月";
                    rl_repeat_detail.setVisibility(View.VISIBLE);
                    tv_repeat_type.setText("几号");
                    tv_period_detail.setText("");
                    mSelType = 2;
                }
                tv_period.setText(period);
            }
        });

        builder.create().show();
    }

    @OnClick(R.id.rl_repeat_detail)
    public void onRepeatDetailClicked() {
        Intent intent = null;
        // With mSelType still 0, the tap does nothing.
        if(mSelType == 1){
            intent = new Intent(this,RepeatWeekActivity.class);
            startActivityForResult(intent,101);
        }else if(mSelType == 2){
            intent = new Intent(this,RepeatCalendarActivity.class);
            startActivityForResult(intent,102);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: phone format, name (spaces
     * removed, no "&"), code length of exactly 6, both times, the repeat rule, and the weekday or
     * date choice.
     */
    private void sandPwd() {
        if(!DingUtils.isValidPhoneNum(et_phone_num.getText().toString())){
            mToast.showText("请输入正确的手机号");
            return;
        }

        String name = et_pwd_name.getText().toString();
        name = name.replaceAll(" ", "");
        if (TextUtils.isEmpty(name)) {
            mToast.showText("请输入密码名字");
            return;
        }

        if (name.contains("&")) {
            mToast.showText("名字中不能有&");
            return;
        }

        if(et_pwd_text.getText().toString().length() != 6){
            mToast.showText("请输入6位数字密码");
            return;
        }

        if(TextUtils.isEmpty(tv_pwd_valid_start.getText().toString())){
            mToast.showText("请选择密码开始时间");
            return;
        }

        if(TextUtils.isEmpty(tv_pwd_valid_end.getText().toString())){
            mToast.showText("请选择密码结束时间");
            return;
        }

        if(TextUtils.isEmpty(tv_period.getText().toString())){
            mToast.showText("请选择重复周期");
            return;
        }

        if(TextUtils.isEmpty(tv_period_detail.getText().toString())){
            // A daily repeat needs no detail, so an empty label passes only for type 0.
            if(mType == 0){
                ;
            }else if(mType == 1){
                mToast.showText("请选择周几");
                return;
            }else if(mType == 2){
                mToast.showText("请选择几号");
                return;
            }
        }

        String startTime = tv_pwd_valid_start.getText().toString();
        String endTime = tv_pwd_valid_end.getText().toString();
        String startHour = "";

        // Rebuilds "HH:mm" as "HHmm00". For example, "09:05" becomes "090500", the format set as
        // begin and end.
        String start[] = startTime.split(":");
        int st = Integer.parseInt(start[0]);
        startHour = st < 10 ? "0" + st : "" + st;
        int stt = Integer.parseInt(start[1]);
        startHour = stt < 10 ?  startHour + "0" + stt : startHour + stt;
        startHour += "00";

        String endHour = "";
        String end[] = endTime.split(":");
        int ed = Integer.parseInt(end[0]);
        endHour = ed < 10 ? "0" + ed : "" + ed;
        int edd = Integer.parseInt(end[1]);
        endHour = edd< 10 ?  endHour + "0" + edd : endHour + edd;
        endHour += "00";

        mPeriondicityInfo.setBegin(startHour);
        mPeriondicityInfo.setEnd(endHour);
        mPeriondicityInfo.setType(mType + 1);
        mPeriondicityInfo.setInterval(mPeriod);

        // A daily repeat sets no valid days and leaves the field as it was.
        if(mType == 1){
            mPeriondicityInfo.setValid_days(mSelWeek);
        }else if(mType == 2){
            mPeriondicityInfo.setValid_days(mSelDate);
        }

        MyLogger.ddLog("zhao").e(GlobalParam.mGson.toJson(mPeriondicityInfo));
        mPermission = new YDPermission();
        mPermission.setStatus(4);
        mAddLockPassword = new LockPasswordInfo();
        mAddLockPassword.setName(name);
        // On the Bluetooth path the plain code is stored. Otherwise it is AES-CBC encrypted with
        // the current secret; if encryption throws, pwd stays null. sandPeriodPwdGateway encrypts
        // again after fetching a fresh secret.
        String pwd = null;
        if (mParent.equalsIgnoreCase("GOD")) {
            pwd = et_pwd_text.getText().toString();
        } else {
            try {
                pwd = AesUtil.cbcEncrypt(et_pwd_text.getText().toString(), YDBleManager.getInstance().getCryptSecret());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAddLockPassword.setPwdValue(pwd);
        mAddLockPassword.setIs_default(2);
        mAddLockPassword.setStatus(1);
        mAddLockPassword.setPwd_state(2);
        mAddLockPassword.setNotify(1);
        mAddLockPassword.setOperation(1);
        // time is in milliseconds and createTime in seconds.
        mAddLockPassword.setTime(System.currentTimeMillis());
        mAddLockPassword.setCreateTime(System.currentTimeMillis() / 1000);
        mAddLockPassword.setPermission(mPermission);
        mAddLockPassword.setPeriodicityInfo(mPeriondicityInfo);
        ProgressUtils.showProgress2(PeriodicityPwdActivity.this);
        if (mParent.equalsIgnoreCase("GOD")) {
            // Increments the shared static counter and uses the new value as this password's id.
            YDBleManager.PWD_ID++;
            mPwdId = YDBleManager.PWD_ID;
            mAddLockPassword.setId(mPwdId);
            // Run before the add call, with the same device id.
            YDBleManager.getInstance().initialize4C(this, mUuid);


            YDBleManager.getInstance().addPeriodicityPwd2Lock(mUuid, mAddLockPassword,
                    new YDBleCallback.OperatePwdCallback() {
                        @Override
                        public void onSuccess(Object... objects) {
                            mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                            ProgressUtils.cancel();
                        }

                        @Override
                        public void onError(int status, String statusMsg) {
                            ProgressUtils.cancel();
                            Message msg = new Message();
                            msg.what = UI_MSG_ADD_GATEWAYLESS_PWD_FAIL;
                            msg.obj = statusMsg;
                            mUIHandler.sendMessage(msg);
                        }

                        @Override
                        public void onStage(int stage, Object... objects) {
                            // Stage 6001 is the only stage handled; it brings up the disconnect
                            // dialog.
                            if (stage == 6001) {
                                mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                                ProgressUtils.cancel();
                            }
                        }

                        @Override
                        public void onProgress(int currentTimes, String progress) {

                        }
                    });

        } else {
            getSecret();
        }
    }

    /**
     * Fetches the crypt secret; the callback reads it from objects[1]. Only on a device reporting
     * Bluetooth LE is it stored and the server add started.
     */
    void getSecret() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) {
            return;
        }
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                String cryptSecret = (String) objects[1];
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    sandPeriodPwdGateway();
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ProgressUtils.cancel();
                mToast.showText(errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                ProgressUtils.cancel();
                mToast.showText(errorMsg);
            }
        });
    }

    public void sandPeriodPwdGateway() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/operations/add");
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid);

        String pwd = null;
        try {
            // Encrypts with the secret just stored by getSecret.
            pwd = AesUtil.cbcEncrypt(et_pwd_text.getText().toString(), YDBleManager.getInstance().getCryptSecret());
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("password", pwd);
        params.put("permission", GlobalParam.mGson.toJson(mPermission));
        params.put("is_default", 2);
        params.put("notify", 1);
        String phone = et_phone_num.getText().toString();
        // The phone number is sent only when entered; this path has no separate SMS step.
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        }
        // The name is sent with spaces removed, the same form that passed validation.
        params.put("name", et_pwd_name.getText().toString().replaceAll(" ", ""));
        params.put("period_info", GlobalParam.mGson.toJson(mPeriondicityInfo));

        MyLogger.ddLog("zhao").e("params is: " + GlobalParam.mGson.toJson(params));

        GlobalParam.gHttpMethod.sandPeriodicityPwd(params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                ProgressUtils.cancel();
                mToast.showText("添加密码成功");
                // Records the add time in seconds under a key that ends with the password's name.
                SPUtil.getInstance(mContext).put("add_pwd_refresh_time"+mAddLockPassword.getName(),System.currentTimeMillis() / 1000);

                Intent intent = new Intent(mContext, TempPwdListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("device_id", mUuid);
                intent.putExtra("parent", mParent);
                intent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
                intent.putExtra("lock_app_version", getIntent().getStringExtra("lock_app_version"));
                intent.putExtra("is_lock_detail", getIntent().getBooleanExtra("is_lock_detail", false));
                // Starts the list screen, then finishes this one with RESULT_OK.
                startActivityForResult(intent, 1234);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ProgressUtils.cancel();
                mToast.showText("添加密码失败");
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                ProgressUtils.cancel();
                mToast.showText(errorMsg);
            }
        });
    }


    /**
     * Runs only after a successful Bluetooth add with a phone number entered. It refreshes the
     * crypt secret, then sends the SMS; on an error the form is closed without sending it.
     */
    public void getSecretForSms() {
        MyLogger.ddLog("jzhao").e("getSecret");
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) {
            return;
        }
        MyLogger.ddLog("jzhao").e("getSecretv params:"+params.toString());
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Success on a device without Bluetooth LE neither sends the SMS nor finishes the
                // screen.
                String cryptSecret = (String) objects[1];
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    MyLogger.ddLog("jzhao").e("cryptSecret received");
                    sendSms();
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // A failure closes the form without an SMS; the password itself was already added.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public void sendSms() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/operations/send_sms");
        // The phone number is sent as typed.
        params.put("uuid", mUuid);
        params.put("phone", et_phone_num.getText().toString());
        String pwd = null;
            try {
                pwd = AesUtil.cbcEncrypt(et_pwd_text.getText().toString(), YDBleManager.getInstance().getCryptSecret());
            } catch (Exception e) {
                e.printStackTrace();
            }
        params.put("password", pwd);

        // Pins today's date to the form's times and turns each into epoch seconds in the device's
        // time zone. For example, "08:00" becomes today at 08:00 local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String formatTime = sdf.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String beginTime = formatTime + " " + tv_pwd_valid_start.getText().toString();
        String endTime = formatTime + " " + tv_pwd_valid_end.getText().toString();

        try {
            Date begin = sdf2.parse(beginTime);
            Date end = sdf2.parse(endTime);

            long beginTimeStamp = begin.getTime() / 1000;
            long endTimeStamp = end.getTime() / 1000;

            mPermission.setBegin(beginTimeStamp);
            mPermission.setEnd(endTimeStamp);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        mPermission.setStatus(4);
        Gson gson = new Gson();
        params.put("permission", gson.toJson(mPermission));
        params.put("period_info", GlobalParam.mGson.toJson(mPeriondicityInfo));
        // All three outcomes finish with RESULT_OK, so an SMS failure is only logged.
        GlobalParam.gHttpMethod.sendSms(this, params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... objects) {
                MyLogger.ddLog("jzhao").i("send Sms  Success");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                MyLogger.ddLog("jzhao").i("send Sms  Error1--statusCode:"+statusCode+" -- errorMsg:"+errorMsg);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                MyLogger.ddLog("jzhao").i("send Sms  Wrong-- code:"+errorCode+" -- errorMsg:"+errorMsg);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * @return 1表示前者大， -1表示前者小， 0表示相等
     * @params
     * @methods 比较时间
     */
    private int compareTime(int hour1, int min1, int hour2, int min2) {
        if((hour1 > hour2)){
            return 1;
        }

        if((hour1 == hour2) && (min1 > min2)){
            return 1;
        }

        if((hour1 == hour2) && (min1 == min2)){
            return 0;
        }

        return -1;
    }
}
