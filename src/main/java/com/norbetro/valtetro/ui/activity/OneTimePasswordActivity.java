/*
 * Collects a password name, a six-character password, a validity window and a phone number, then
 * adds a temporary password to a lock. The validity window comes from a popup of preset labels, or
 * from two date pickers bounded by now and ten years ahead. sandPwd checks the inputs and builds a
 * LockPasswordInfo whose YDPermission holds begin and end in epoch seconds. When the "parent"
 * extra is "GOD", the password goes straight to the lock over BLE, and YDBleManager callbacks are
 * relayed to mUIHandler. Otherwise the app fetches a crypt secret and submits the password through
 * addTempPwd. On success both paths upload the stored position and open TempPwdListActivity.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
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
import android.view.inputmethod.InputMethodManager;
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
 * The form views are bound by ButterKnife. mPermission and mAddLockPassword are built in sandPwd
 * and read later by mUIHandler, sendSms and addPwdGateway, so sandPwd must run before any of
 * those.
 */
public class OneTimePasswordActivity extends BaseActivity {
    private static final String TAG = "OneTimePasswordActivity";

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
    @BindView(R.id.tv_pwd_valid_text)
    TextView tv_pwd_valid_text;
    @BindView(R.id.tv_pwd_valid_start)
    TextView tv_pwd_valid_start;
    @BindView(R.id.rl_valid_start)
    RelativeLayout rl_valid_start;
    @BindView(R.id.tv_pwd_valid_end)
    TextView tv_pwd_valid_end;
    @BindView(R.id.rl_valid_end)
    RelativeLayout rl_valid_end;
    @BindView(R.id.et_phone_num)
    EditText et_phone_num;
    @BindView(R.id.iv_del_phone)
    ImageView iv_del_phone;
    /**
     * A new popup is created on every tap of the validity row. closeWnd and the container click
     * both dismiss whichever instance was created last.
     */
    private PopupWindow mPopupWindow;

    /**
     * Both pickers are recreated on every click, so each one starts with a fresh minimum of the
     * current minute.
     */
    private CustomDatePicker mDatePickerStart, mDatePickerEnd;
    /**
     * Set to the current minute just before a picker is built. It serves as both the picker's
     * earliest selectable time and its initial position.
     */
    private String mCurDate = "";
    /**
     * Stays null until initView runs. Its pattern is shared by the pickers, the custom-start
     * prefill and getEndDate, so all date text on this screen uses one format that DateUtils and
     * sandPwd can compare and parse.
     */
    private SimpleDateFormat mSdf = null;

    private YDBleManager mYDBleManager;
    private DeviceInfoManager mLocalDeviceInfoManager;
    private LockPasswordInfo mAddLockPassword;
    /**
     * Receives the incremented static YDBleManager.PWD_ID just before the password is written to
     * the lock over BLE.
     */
    private int mPwdId;

    private String mUuid;
    /**
     * Read from the "parent" extra. sandPwd calls equalsIgnoreCase on it, so the launching intent
     * must supply it.
     */
    private String mParent;
    private YDPermission mPermission;

    /**
     * What-codes for mUIHandler. BLE callbacks post these instead of touching views directly.
     */
    private final static int UI_MSG_SHOW_CONNECT_SUCCESS = 2;
    private final static int UI_ADD_SUCCESS = 3;
    private final static int UI_MSG_DISCONNECT = 4;
    private final static int UI_MSG_ADD_GATEWAY_PWD_SUCCESS = 5;
    private final static int UI_MSG_ADD_GATEWAYLESS_PWD_FAIL = 6;
    private static final int UI_MSG_SYNC_PWD_LIST_FAIL = 7;

    /**
     * Request code used only for the READ_CONTACTS permission request. The contact picker uses 0
     * and the list screen uses 1234.
     */
    public static final int REQUESTCODE = 8;


    /**
     * ButterKnife.bind must run before initView, because initView attaches listeners to the bound
     * views. The device id and parent are captured once here and reused by every later request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_time_password);
        ButterKnife.bind(this);
        mLocalDeviceInfoManager = DeviceInfoManager.getInstance(this);
        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");
        initView();
    }

    /**
     * The title bar's right action triggers the whole add flow through sandPwd, and its left
     * action closes the screen without saving.
     */
    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_right:
                        sandPwd();
                        break;
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        // Must be created before the popup, the pickers or getEndDate run, because each of them
        // formats through mSdf.
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // The three watchers show each field's delete icon only while the field has text. Clearing
        // a field through its delete icon fires the watcher, which hides the icon again.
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

    /**
     * The three delete handlers only empty their field. The matching TextWatcher then hides the
     * icon.
     */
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
     * Fills the password field with six random digits. The result meets sandPwd's exact-length-6
     * check.
     */
    @OnClick(R.id.tv_generate_random_pwd)
    public void onGenerateRandomPwdClicked() {
        String randomPwd = getRandomPwd(6);
        et_pwd_text.setText(randomPwd);
        // Moves the cursor to the end of the inserted text so that further typing appends.
        et_pwd_text.setSelection(randomPwd.length());
    }

    /**
     * Builds the string one SecureRandom digit (0–9) at a time, so leading zeros are kept; for
     * example, num 6 can give "042917". num 0 returns an empty string, and a negative num throws
     * when the array is allocated.
     */
    public static String getRandomPwd(int num) {
        SecureRandom random = new SecureRandom();
        String pwd = "";
        int[] array = new int[num];
        for (int i = 0; i < num; i++) {
            int n = random.nextInt(10);
            pwd = pwd + String.valueOf(n);
            array[i] = n;
        }
        return pwd;
    }


    /**
     * Without READ_CONTACTS granted, only the permission flow runs and the picker is not opened.
     * The user has to tap again after granting.
     */
    @OnClick(R.id.tv_address_books)
    public void onAddressBooksClicked() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestContactPermissions(new View(this));
        } else {
            // The picked contact URI comes back in onActivityResult and is resolved by
            // getPhoneNumber.
            startActivityForResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), 0);
        }
    }


    /**
     * Any RESULT_OK result is treated as a contact pick. The returned number is normalised by
     * DingTextUtils before it fills the phone field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String name = getPhoneNumber(data);
            // The field is set even when no number was found. A null or empty lookup then also
            // shows a toast about enabling contact permission.
            et_phone_num.setText(DingTextUtils.getValidPhoneNumber(name));
            if (TextUtils.isEmpty(name)) {
                mToast.showText("请先去设置中开启读取联系人权限");
            }
        }
    }

    /**
     * Resolves in two queries. The first reads the picked contact's _ID and HAS_PHONE_NUMBER, and
     * the second lists that contact's Phone rows. Returns null when there is no contact row, when
     * the contact has no number, or when anything throws.
     */
    private String getPhoneNumber(Intent data) {
        Cursor cursor = null;
        Cursor phone = null;
        try {
            String[] projection = new String[]{
                    Contacts._ID,
                    Contacts.HAS_PHONE_NUMBER,};
            // Assumes data carries the contact URI from ACTION_PICK. A null intent throws and is
            // swallowed by the catch.
            cursor = getContentResolver().query(data.getData(), projection, null, null, null);
            String phoneNum = null;
            String contactId = null;
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID));
                int hasPhone = cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.HAS_PHONE_NUMBER));
                if (hasPhone > 0) {
                    // The selection is built by string concatenation from the _ID that was just
                    // read, rather than with selection arguments.
                    phone = getContentResolver().query(Phone.CONTENT_URI, null,
                            "contact_id" + "=" + contactId, null, null);
                    // The last number of the contact wins
                    while (phone.moveToNext()) {
                        phoneNum = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                    }
                }
            }
            return phoneNum;
        } catch (Exception e) {
            // Any failure while reading the contact yields no number
        } finally {
            // Runs on every path, including the early return of phoneNum, so both cursors are
            // closed whenever they were opened.
            if (cursor != null) {
                cursor.close();
            }
            if (phone != null) {
                phone.close();
            }
        }
        return null;
    }

    /**
     * shouldShowRequestPermissionRationale returns false both before the first request and after a
     * permanent denial. The stored flag tells these two cases apart, so the first call always
     * shows the system prompt.
     */
    protected void requestContactPermissions(final View view) {
        // Defaults to true when no value is stored. It is flipped to false before requesting, so
        // the direct path runs only once per install.
        Object isFirst = SPUtil.getInstance(this).get("firstRequestContactPermission", true);
        if ((Boolean) isFirst) {
            SPUtil.getInstance(this).put("firstRequestContactPermission", false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE);
        } else {
            // The system prompt can no longer appear. The dialog offers to open this app's details
            // page in Settings, where the permission can be granted by hand.
            DialogUtils mDialogUtils = new DialogUtils(this);
            mDialogUtils.setTitle("“鹿客”想访问您的通讯录");
            mDialogUtils.setContent(getString(R.string.hint_alert_contact_permission));
            mDialogUtils.setOkBtnText("好");
            mDialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            });
            mDialogUtils.setCancelBtnText("不允许");
            mDialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                @Override
                public void onCancelClicked() {

                }
            });
            mDialogUtils.show();
        }

    }

    /**
     * Only REQUESTCODE is handled. Granting does not reopen the contact picker.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE:
                // An empty result array, which happens when the request is cancelled, counts as a
                // denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
                break;
        }
    }



    /**
     * Hides the keyboard first so that it does not cover the full-screen popup. The chosen label
     * is written to tv_pwd_valid_text, and that text alone later decides the branch in sandPwd.
     */
    @OnClick(R.id.rl_pwd_valid)
    public void onPwdValidClicked() {
        // getCurrentFocus can be null when no field has focus. In that case there is no window
        // token to hide the keyboard from.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.one_time_select_pwd_valid_popupwnd, null);
        LinearLayout ll_container = (LinearLayout) contentView.findViewById(R.id.ll_container);
        TextView tv_24_hour = (TextView) contentView.findViewById(R.id.tv_24_hour);
        TextView tv_seven_days = (TextView) contentView.findViewById(R.id.tv_seven_days);
        TextView tv_define = (TextView) contentView.findViewById(R.id.tv_define);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        // The container fills the popup, so a tap outside the option list dismisses the popup and
        // the dismiss listener restores the dimmed background.
        ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // The custom option prefills the start with the current minute and reveals the end row.
        // The end row is required by sandPwd only for this label.
        tv_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pwd_valid_text.setText("自定义");
                tv_pwd_valid_start.setText(mSdf.format(new Date(System.currentTimeMillis())));
                rl_valid_end.setVisibility(View.VISIBLE);
                closeWnd();
            }
        });
        // The tv_24_hour view sets the "1小时" label, which sandPwd maps to one hour. The preset
        // labels hide the end row because their end is computed from the current time.
        tv_24_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pwd_valid_text.setText("1小时");
                rl_valid_end.setVisibility(View.GONE);
                closeWnd();
            }
        });
        // The tv_seven_days view sets the "24小时" label, which sandPwd maps to twenty-four hours.
        tv_seven_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_pwd_valid_text.setText("24小时");
                rl_valid_end.setVisibility(View.GONE);
                closeWnd();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWnd();
            }
        });

        // A full-screen, focusable popup, so the back key and outside touches reach it rather than
        // the form.
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background drawable lets the popup detect outside touches and dismiss on
        // older Android versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setAnimationStyle(R.style.popwnd_anim_style);
        // Anchored to the decor view and centred. With MATCH_PARENT sizes, the popup covers the
        // whole window.
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.update();

        // Covers dismissals that bypass closeWnd, such as the back key or an outside touch, so the
        // window never stays dimmed.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // Dims the activity window to 60% while the popup is open. The alpha is restored to 1 on
        // dismiss.
        setBackgroundAlpha(0.6f);
    }

    /**
     * Restores the alpha explicitly as well as through the dismiss listener. Calling it again
     * after a dismissal only resets the alpha to 1.
     */
    public void closeWnd() {
        mPopupWindow.dismiss();
        setBackgroundAlpha(1f);
    }

    /**
     * Changes the alpha of the whole activity window, not of a single view, through its
     * WindowManager layout attributes.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The start picker accepts only the current minute through ten years ahead. A pick is rejected
     * with a toast, keeping the old start, when compareDate against a non-empty end text is zero
     * or positive.
     */
    @OnClick(R.id.rl_valid_start)
    public void onValidStartClicked() {
        mCurDate = mSdf.format(new Date());
        // Both bounds are strings in mSdf's format, so they match what the picker hands back and
        // what the text views store.
        mDatePickerStart = new CustomDatePicker(OneTimePasswordActivity.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(tv_pwd_valid_end.getText().toString())) {
                    // Skipped while no end is set, so any time in range is accepted as the first
                    // start.
                    if (DateUtils.compareDate(time, tv_pwd_valid_end.getText().toString()) >= 0) {
                        mToast.showText("开始时间须小于结束时间");
                        return;
                    }
                }
                tv_pwd_valid_start.setText(time);
            }
        }, mCurDate, getEndDate());
        mDatePickerStart.showSpecificTime(true);
        mDatePickerStart.setIsLoop(false);
        mDatePickerStart.show(mCurDate);
    }

    /**
     * The end can be chosen only after a start exists. Choosing the custom label always prefills
     * the start, so this check fails only when the start text is otherwise empty.
     */
    @OnClick(R.id.rl_valid_end)
    public void onValidEnd() {
        // An empty start makes the handler return before any picker is built.
        if (TextUtils.isEmpty(tv_pwd_valid_start.getText().toString())) {
            mToast.showText("请先选择开始时间");
            return;
        }
        mCurDate = mSdf.format(new Date());
        mDatePickerEnd = new CustomDatePicker(OneTimePasswordActivity.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Rejects an end at or before the start text. For example, with start "…10:30",
                // picking "…10:30" shows the toast and leaves the end unchanged.
                if (DateUtils.compareDate(time, tv_pwd_valid_start.getText().toString()) <= 0) {
                    mToast.showText("过期时间须大于当前时间");
                    return;
                }
                tv_pwd_valid_end.setText(time);
            }
        }, mCurDate, getEndDate());
        mDatePickerEnd.showSpecificTime(true);
        mDatePickerEnd.setIsLoop(false);
        mDatePickerEnd.show(mCurDate);
    }

    /**
     * Every check returns early with a toast and sends nothing. Only after all checks pass are
     * mPermission and mAddLockPassword rebuilt, and only then is the progress dialog shown.
     */
    private void sandPwd() {
        String pwdName = et_pwd_name.getText().toString();
        // Only ASCII spaces are stripped, and the stripped name is the one stored. For example,
        // "my door" becomes "mydoor".
        pwdName = pwdName.replaceAll(" ", "");
        if (TextUtils.isEmpty(pwdName)) {
            mToast.showText("请输入密码名字");
            return;
        }
        // Names containing "&" are rejected outright.
        if (pwdName.contains("&")) {
            mToast.showText("名字中不能有&");
            return;
        }
        // Only the length is checked here: exactly six characters, whatever they are.
        if (et_pwd_text.getText().toString().length() != 6) {
            mToast.showText("请输入6位数字密码");
            return;
        }
        if (TextUtils.isEmpty(tv_pwd_valid_text.getText().toString())) {
            mToast.showText("请选择密码有效期");
            return;
        }
        // Both custom bounds must be present before the mapping below runs. The preset labels need
        // neither.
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
        // The phone number is validated by DingUtils before any password is built. The BLE path
        // later sends an SMS only when this field is non-empty.
        if (!DingUtils.isValidPhoneNum(et_phone_num.getText().toString())) {
            mToast.showText("请输入正确的手机号");
            return;
        }

        // All bounds are epoch seconds: milliseconds divided by 1000 with the remainder truncated.
        mPermission = new YDPermission();
        mPermission.setStatus(3);
        long systemCurrentTime = System.currentTimeMillis();
        // Each branch matches the exact label text written by the popup.
        if (tv_pwd_valid_text.getText().toString().equals("一次性")) {
            Toast.makeText(OneTimePasswordActivity.this, "暂不支持一次性密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (tv_pwd_valid_text.getText().toString().equals("1小时")) {
            mPermission.setBegin(systemCurrentTime / 1000);
            // For example, now = 1,700,000,000,123 ms gives begin 1,700,000,000 and end
            // (1,700,000,000,123 + 3,600,000) / 1000 = 1,700,003,600.
            mPermission.setEnd((systemCurrentTime + 1 * 60 * 60 * 1000) / 1000);

        } else if (tv_pwd_valid_text.getText().toString().equals("24小时")) {
            mPermission.setBegin(systemCurrentTime / 1000);
            // 24 × 60 × 60 × 1000 = 86,400,000 fits in an int, so the product is computed without
            // overflow before being added to the long.
            mPermission.setEnd((systemCurrentTime + 1 * 24 * 60 * 60 * 1000) / 1000);

        } else if (tv_pwd_valid_text.getText().toString().equals("自定义")) {
            // Uses the same pattern as mSdf, so the end text chosen in the picker parses back
            // exactly.
            SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            try {
                String startDate = tv_pwd_valid_start.getText().toString();

                String endDate = tv_pwd_valid_end.getText().toString();

                // The begin is the current time. Only the end text is parsed, and the picked start
                // text is not used for the bound.
                long startTimeBegin = systemCurrentTime / 1000;
                // For example, "…-01 12:00" parses at local midnight-relative minute precision, so
                // the end lands exactly on a minute boundary in seconds.
                long startTimeEnd = myFmt2.parse(endDate).getTime() / 1000;

                // An end at or before the current second is rejected, even if it was valid when it
                // was picked.
                if (startTimeBegin - startTimeEnd >= 0) {
                    mToast.showText("过期时间不能小于当前时间");
                    return;
                }

                mPermission.setBegin(startTimeBegin);

                mPermission.setEnd(startTimeEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Any other label, such as text left in the layout, stops the flow silently without a
            // toast.
            return;
        }

        // A fresh object on every attempt. mUIHandler and addPwdGateway read this field later, so
        // it must be set before either path starts.
        mAddLockPassword = new LockPasswordInfo();
        mAddLockPassword.setName(pwdName);
        mAddLockPassword.setPwdValue(et_pwd_text.getText().toString());
        mAddLockPassword.setIs_default(2);
        mAddLockPassword.setStatus(1);
        mAddLockPassword.setPwd_state(2);
        mAddLockPassword.setNotify(1);
        mAddLockPassword.setOperation(1);
        // The record time is in milliseconds, while the permission bounds above are in seconds.
        mAddLockPassword.setTime(System.currentTimeMillis());
        mAddLockPassword.setPermission(mPermission);

        // Each branch below cancels this dialog in its own success or failure callbacks.
        ProgressUtils.showProgress2(this);
        // "GOD" (any case) takes the direct BLE path. Any other value fetches a crypt secret and
        // goes through addTempPwd.
        if (mParent.equalsIgnoreCase("GOD")) {
            mYDBleManager = YDBleManager.getInstance();
            mYDBleManager.initialize4C(this, mUuid);
            // The callbacks may run off the main thread, so UI work is posted to mUIHandler. The
            // password itself is written only after the connect stage arrives, in the handler.
            mYDBleManager.addPwd(OneTimePasswordActivity.this, mUuid, GlobalParam.mUserInfo.getPhone(), new YDBleCallback.OperatePwdCallback() {
                @Override
                public void onProgress(int stage, String msg) {
                    // Only this stage is acted on. It triggers addPwd2Lock through the handler
                    // once the connection is up.
                    if (stage == 6002) {
                        mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_SUCCESS);
                    }
                }

                @Override
                public void onStage(int stage, Object... args) {
                    // Both listed stages end the attempt. They cancel the progress dialog and post
                    // a dialog that finishes the screen when dismissed.
                    switch (stage) {
                        case 5012:
                            mUIHandler.sendEmptyMessage(UI_MSG_SYNC_PWD_LIST_FAIL);
                            ProgressUtils.cancel();
                            break;
                        case 6001:
                            mUIHandler.sendEmptyMessage(UI_MSG_DISCONNECT);
                            ProgressUtils.cancel();
                            break;
                    }
                }

                @Override
                public void onSuccess(Object... data) {
                    // Success is recognised only when the first argument equals the exact status
                    // text. Any other status leaves the progress dialog showing.
                    String status = (String) data[0];
                    if (status.equals("添加密码成功")) {
                        uploadAddress();
                        mUIHandler.sendEmptyMessage(UI_ADD_SUCCESS);
                        ProgressUtils.cancel();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // The error text travels in msg.obj, and the handler shows it in a dialog.
                    Message message = new Message();
                    message.what = UI_MSG_ADD_GATEWAYLESS_PWD_FAIL;
                    message.obj = errorMsg;
                    mUIHandler.sendMessage(message);
                    ProgressUtils.cancel();
                }
            });
        } else {
            // Uses the crypt-secret flow. The progress dialog stays up until addTempPwd reports
            // back.
            getSecret();
        }

    }

    /**
     * Continues to addPwdGateway only when the device reports Bluetooth LE. The secret is stored
     * in YDBleManager before the add uses it.
     */
    void getSecret() {
        MyLogger.ddLog("111").e("getSecret");
        // getGeneralParam returning null ends the flow here without cancelling the progress
        // dialog.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) {
            return;
        }
        MyLogger.ddLog("111").e("getSecretv params:" + params.toString());
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // The secret is the second callback argument. args[0] is not read.
                String cryptSecret = (String) args[1];
                // Without Bluetooth LE, the secret is neither stored nor used, and the add is not
                // attempted.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    addPwdGateway();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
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

    /**
     * Submits the password with the phone field and a fixed "+86" country code. On success it
     * records the add time, opens the list screen, and finishes with RESULT_OK.
     */
    public void addPwdGateway() {
        // Reads mAddLockPassword built by sandPwd, so it must run after sandPwd.
        YDBleManager.getInstance().addTempPwd(mUuid, mAddLockPassword, et_phone_num.getText().toString(), "+86", new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... args) {
                ProgressUtils.cancel();
                Log.i("addTempPwdSuccess", "!!!");
                uploadAddress();
                mToast.showText("添加密码成功");
                // The key is the password name, and the value is in epoch seconds, e.g.
                // "add_pwd_refresh_time" + "mydoor".
                SPUtil.getInstance(mContext).put("add_pwd_refresh_time" + mAddLockPassword.getName(), System.currentTimeMillis() / 1000);
                Intent mIntent = new Intent(mContext, TempPwdListActivity.class);
                // CLEAR_TOP reuses an existing list screen in the task rather than stacking
                // another one. The forwarded extras mirror what this screen received.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("device_id", mUuid);
                mIntent.putExtra("parent", mParent);
                mIntent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
                mIntent.putExtra("lock_app_version", getIntent().getStringExtra("lock_app_version"));
                mIntent.putExtra("is_lock_detail", getIntent().getBooleanExtra("is_lock_detail", false));
                // The result for request code 1234 would arrive here, but this screen finishes
                // right after.
                startActivityForResult(mIntent, 1234);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ProgressUtils.cancel();
                mToast.showText("添加密码失败");
            }

            @Override
            public void onWrong(String errorMsg) {
                ProgressUtils.cancel();
                mToast.showText(errorMsg);
            }
        });
    }

    /**
     * Same secret fetch as getSecret, but it continues to sendSms. On failure it still finishes
     * with RESULT_OK, because the password has already been added to the lock at this point.
     */
    public void getSecretForSms() {
        MyLogger.ddLog(TAG).e("getSecret");
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/crypt_secret");
        if (params == null) {
            return;
        }
        MyLogger.ddLog(TAG).e("getSecretv params:" + params.toString());
        GlobalParam.gHttpMethod.fetchCryptSecret(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                String cryptSecret = (String) args[1];
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    YDBleManager.getInstance().setCryptSecret(cryptSecret);
                    sendSms();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed secret fetch closes the screen without sending the SMS.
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

    /**
     * Sends the phone number, the encrypted password and the JSON permission to the SMS endpoint.
     * Every outcome finishes the screen with RESULT_OK.
     */
    public void sendSms() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/pwd/operations/send_sms");
        params.put("uuid", mUuid);
        params.put("phone", et_phone_num.getText().toString());
        try {
            // AES-CBC with the secret stored by getSecretForSms. If encryption throws, the
            // exception is printed and the request goes out without a password field.
            String encPassword = AesUtil.cbcEncrypt(et_pwd_text.getText().toString(), YDBleManager.getInstance().getCryptSecret());
            params.put("password", encPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mPermission is serialised by Gson, so the server receives the same begin and end seconds
        // that sandPwd computed.
        String jsonly = new Gson().toJson(mPermission);
        params.put("permission", jsonly);
        GlobalParam.gHttpMethod.sendSms(OneTimePasswordActivity.this, params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... args) {
                MyLogger.ddLog(TAG).i("send Sms  Success");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int statusCode, String error) {
                MyLogger.ddLog(TAG).i("send Sms  Error1--statusCode:" + statusCode + " -- errorMsg:" + error);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                MyLogger.ddLog(TAG).i("send Sms  Wrong-- code:" + errorCode + " -- errorMsg:" + errorMsg);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for an activity. This lets BLE callbacks hand off view and dialog work here.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Drops every message once the screen is finishing, so late BLE callbacks cannot show
            // dialogs or start activities.
            if (isFinishing()) return;
            switch (msg.what) {
                // Connection established: the next id from the static counter is assigned before
                // the write, so each password sent in this process gets a new id.
                case UI_MSG_SHOW_CONNECT_SUCCESS:
                    mPwdId = ++YDBleManager.PWD_ID;
                    mAddLockPassword.setId(mPwdId);
                    mYDBleManager.addPwd2Lock(mAddLockPassword);
                    break;
                // The list screen is opened in both cases. With a phone number, finishing waits
                // for the SMS chain, whose callbacks all finish. Without one, the screen finishes
                // here.
                case UI_ADD_SUCCESS:
                    mToast.showText("添加密码成功");
                    // Starts the asynchronous secret fetch followed by the SMS. The code below
                    // runs without waiting for it.
                    if (!TextUtils.isEmpty(et_phone_num.getText().toString())) {
                        getSecretForSms();
                    }
                    ProgressUtils.cancel();
                    Intent mIntent = new Intent(mContext, TempPwdListActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("device_id", mUuid);
                    mIntent.putExtra("parent", mParent);
                    mIntent.putExtra("lock_model", getIntent().getStringExtra("lock_model"));
                    mIntent.putExtra("lock_app_version", getIntent().getStringExtra("lock_app_version"));
                    mIntent.putExtra("is_lock_detail", getIntent().getBooleanExtra("is_lock_detail", false));
                    startActivityForResult(mIntent, 1234);
                    if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                // Bluetooth disconnected: the dialog's only button closes the screen.
                case UI_MSG_DISCONNECT:
                    if (OneTimePasswordActivity.this.isFinishing())
                        return;
                    final DialogUtils mdialog = new DialogUtils(mContext);
                    mdialog.setTitle(mContext.getString(R.string.title_hint));
                    mdialog.setContent("蓝牙连接失败，请返回重试");
                    mdialog.setOkBtnText(mContext.getString(R.string.ok));
                    mdialog.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    mdialog.show();
                    break;
                case UI_MSG_ADD_GATEWAY_PWD_SUCCESS:
                    mToast.showText("添加密码成功");
                    finish();
                    break;
                // Reached from onError of the BLE add. It shows the library's message and closes
                // on OK.
                case UI_MSG_ADD_GATEWAYLESS_PWD_FAIL:
                    if (isFinishing()) {
                        return;
                    }
                    final String error = (String) msg.obj;
                    final DialogUtils dialog = new DialogUtils(mContext);
                    dialog.setTitle("添加密码失败");
                    dialog.setContent(error);
                    dialog.setOkBtnText(mContext.getString(R.string.ok));
                    dialog.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                // The lock accepted the password but the server sync stage failed. The user is
                // told so, and OK closes the screen.
                case UI_MSG_SYNC_PWD_LIST_FAIL:
                    if (isFinishing()) {
                        return;
                    }
                    final DialogUtils dialog2 = new DialogUtils(mContext);
                    dialog2.setTitle(mContext.getString(R.string.title_hint));
                    dialog2.setContent("密码锁内添加成功，但同步服务器失败");
                    dialog2.setOkBtnText(mContext.getString(R.string.ok));
                    dialog2.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialog2.show();
                    break;
            }
        }
    };

    /**
     * Fire-and-forget: it posts the stored "user_position" (empty when none is saved) with type
     * "3" for this device. Failures are ignored and do not affect the add result.
     */
    public void uploadAddress() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/nickname");
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid);
        // SPUtil.get returns Object, so the cast relies on "user_position" having been stored as a
        // String.
        params.put("position", (String) SPUtil.getInstance(mContext).get("user_position", ""));
        params.put("type", "3");
        GlobalParam.gHttpMethod.uploadAddress(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                MyLogger.ddLog(TAG).e("上传经纬度成功");
            }

            @Override
            public void onError(int statusCode, String error) {

            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {

            }
        });
    }

    // Latest date the pickers offer: ten years from now
    private String getEndDate() {
        Calendar instance = Calendar.getInstance();
        final int defaultTimeRange = 10;
        // Shifts only the year field and keeps the month, day, hour and minute. Because Calendar
        // is lenient, a leap-day "now" that lands in a non-leap year rolls to the first of March.
        instance.set(Calendar.YEAR, instance.get(Calendar.YEAR) + defaultTimeRange);
        Date date = instance.getTime();
        return mSdf.format(date);
    }
}
