/*
 * Collects a nickname and phone number for a new member and links that person to the device named
 * by the "uuid" intent extra. Tapping add validates the fields and asks the server whether the
 * phone is registered. It then rejects numbers already in the "memberinfos" extra, registers the
 * phone if needed, creates the member and binds the returned user id to the device, finishing with
 * RESULT_OK. The isRegister flag carries the outcome of the server check or the confirmation
 * dialog into that add step. A contacts picker, guarded by a READ_CONTACTS permission flow, can
 * fill the phone field.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.qiujuer.genius.ui.widget.Button;

public class AddCatCameraNewMemberActivity extends BaseActivity {
    /**
     * Request code for the READ_CONTACTS permission request, matched in
     * onRequestPermissionsResult; the contact picker itself is started with request code 0.
     */
    public static final int REQUESTCODE = 8;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_nickname)
    EditText tv_nickname;
    @BindView(R.id.et_phone_num)
    EditText et_phone_num;
    @BindView(R.id.btn_add)
    Button btn_add;

    /**
     * Device identifier sent with the member binding in saveDoorMirrorMember; onCreate overwrites
     * the empty default with the intent extra.
     */
    private String mUuid = "";
    private String mParent = "";
    /**
     * Reloaded from the intent on every addBtnNewMember call and used only for the duplicate-phone
     * check.
     */
    private List<MemberInfo> mMemberList = new ArrayList<MemberInfo>();
    /**
     * True after the server check returns 0 and false once the user confirms adding an
     * unregistered number; addBtnNewMember uses it to choose between addMember and registerUser.
     */
    private boolean isRegister = true;
    /**
     * Becomes false when the entered phone matches an existing member, which blocks the add.
     */
    private boolean isAuthor = true;

    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_door_mirror_new_member);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mParent = getIntent().getStringExtra("parent");
        mUuid = getIntent().getStringExtra("uuid");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is raised only while the nickname is still empty, so returning to a form
        // that is already filled does not pop it up again; it is shown after a delay through a
        // Timer rather than at once.
        if (tv_nickname.getText().toString().length() == 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) tv_nickname.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(tv_nickname, 0);
                }
            }, 998);
        }
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                if (v.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        // The add button starts disabled and both text watchers below re-evaluate it on every
        // edit.
        changeOkBtn(false);
        tv_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone watcher, so the order of edits does not matter: for
                // example, nickname "Tom" with a 10-character phone stays disabled, and typing an
                // 11th digit enables the button.
                if (s.toString().length() > 0 && et_phone_num.getText().length() >= 11) {
                    changeOkBtn(true);
                } else {
                    changeOkBtn(false);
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
                if (s.toString().length() >= 11 && tv_nickname.getText().length() > 0) {
                    changeOkBtn(true);
                } else {
                    changeOkBtn(false);
                }
            }
        });
    }

    @OnClick(R.id.btn_add)
    public void onAddClicked() {
        // These checks run again on click because the watchers only test for a non-empty nickname;
        // a 9-character nickname enables the button but is rejected here by the 8-character limit.
        if (TextUtils.isEmpty(tv_nickname.getText().toString())) {
            Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        if (tv_nickname.getText().length() > 8) {
            Toast.makeText(this, "昵称长度不能超过8位", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Everything after this point runs asynchronously from the server callback, not on this
        // call stack.
        judgeIsRegister();
    }

    private void addBtnNewMember() {
        mMemberList = (List<MemberInfo>) getIntent().getSerializableExtra("memberinfos");
        // Stops at the first member whose contact phone equals the entered text exactly, leaving
        // isAuthor false; if nothing matches it ends true, and with an empty list the loop never
        // runs, so isAuthor keeps its previous value (true initially).
        for (int i = 0; i < mMemberList.size(); i++) {
            MemberInfo info = mMemberList.get(i);
            if (info.getContact().getPhone().equals(et_phone_num.getText().toString())) {
                isAuthor = false;
                break;
            } else {
                isAuthor = true;
            }
        }
        if (isAuthor) {
            // 已经注册过，直接添加成员，未注册，先注册再添加成员
            if (isRegister) {
                addMember();
            } else {
                registerUser();
            }
        } else {
            Toast.makeText(mContext, "绑定信息已存在。", Toast.LENGTH_SHORT).show();
        }
    }

    private void addMember() {
        // Creates the member from the entered phone and nickname plus a millisecond timestamp; on
        // success the callback expects a MemberInfo in objs[0] and hands its user id to the device
        // binding step.
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_ADD_MEMBER);
        params.put("timestamp", System.currentTimeMillis());
        params.put("phone", et_phone_num.getText().toString());
        params.put("nickname", tv_nickname.getText().toString());
        GlobalParam.gHttpMethod.addMember(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                MemberInfo info = (MemberInfo) objs[0];
                saveDoorMirrorMember(info.getUserid());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddCatCameraNewMemberActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int wrongNumber, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddCatCameraNewMemberActivity.this, wrongNumber, errorMsg);
            }
        });
    }

    private void gotoSetActivity(final String userId) {
        finish();
    }

    /**
     * Final step of the add flow: binds the new user id to the device uuid, passing the same id as
     * both userid and target_userid; only success sets RESULT_OK and closes the screen, so the
     * caller sees a result only when the binding completed.
     */
    private void saveDoorMirrorMember(final String userId) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/user_device");
        params.put("uuid", mUuid);
        params.put("userid", userId);
        params.put("target_userid", userId);
        GlobalParam.gHttpMethod.addDoorMirrorMemberToDevice(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                Toast.makeText(mContext, "添加成员成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddCatCameraNewMemberActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int wrongNumber, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(AddCatCameraNewMemberActivity.this, wrongNumber, errorMsg);
            }
        });
    }

    /**
     * Registers the entered phone under the fixed "+86" country code; only the success callback
     * continues, by running addMember so the newly registered user is then created as a member.
     */
    public void registerUser() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/operations/regist_user");
        params.put("phone", et_phone_num.getText().toString());
        params.put("country_code", "+86");
        GlobalParam.gHttpMethod.registerOtherUser(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                addMember();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onWrong(int wrongNumber, String errorMsg) {
            }
        });
    }

    @OnClick(R.id.rl_user_nickname)
    public void onNicknameClicked() {
    }

    @OnClick(R.id.rl_phone)
    public void onPhoneClicked() {
    }

    @OnClick(R.id.tv_sel_phone)
    public void onSelPhoneClicked() {
        // Without the permission this only starts the permission flow; after granting, the user
        // has to tap again to open the picker.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestContactPermissions(new View(this));
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK result is read as a picked contact; an
        // empty or null number clears the field through the formatter and shows the permission
        // hint.
        if (resultCode == RESULT_OK) {
            String phone = getPhoneNumber(data);
            et_phone_num.setText(DingTextUtils.getValidPhoneNumber(phone));
            if (TextUtils.isEmpty(phone)) {
                mToastCommon.ToastShow(this, R.drawable.toast_style_red, -1, "请先去设置中开启读取联系人权限");
            }
        }
    }

    /**
     * Two-step lookup: reads the picked contact's _ID and HAS_PHONE_NUMBER, then queries the phone
     * table by that contact ID. Returns null when the first query is empty, the contact has no
     * number, or any exception occurs. With several numbers the loop overwrites phoneNum, so the
     * last row wins. Both cursors are closed in finally, also on the early returns.
     */
    private String getPhoneNumber(Intent data) {
        Cursor phoneCursor = null;
        Cursor cursor = null;
        String phoneNum = null;

        try {
            cursor = getContentResolver().query(data.getData(),
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER},
                    null, null, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            //Get contact ID
            int idIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idIndex);

            //Get phone number under contact ID
            int phoneCount = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (phoneCount > 0) {
                phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{contactId}, null);

                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        //Get the phone phoneNum
                        phoneNum = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return phoneNum;
    }

    protected void requestContactPermissions(View view) {
        // The preference flag defaults to true, so the first call flips it and requests directly.
        // Later calls request again only when the system says a rationale should be shown, that
        // is, after a plain denial. Otherwise, as after "don't ask again", a dialog offers to open
        // this app's settings page instead.
        if ((boolean) SPUtil.getInstance(this).get("firstRequestContactPermission", true)) {
            SPUtil.getInstance(this).put("firstRequestContactPermission", false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE);
            } else {
                final DialogUtils dialog = new DialogUtils(this);
                dialog.setTitle("“鹿客”想访问您的通讯录");
                dialog.setContent(getString(R.string.hint_alert_contact_permission));
                dialog.setOkBtnText("好");
                dialog.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {

                        // 跳到权限设置界面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package:" URI makes the details-settings intent open this app's own
                        // page.
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });
                dialog.setCancelBtnText("不允许");
                dialog.setCancelListener(new DialogUtils.CancelListener() {
                    @Override
                    public void onCancelClicked() {
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE:
                // An empty grantResults array, as for an interrupted request, counts as a denial;
                // a grant shows nothing and does not open the picker.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
                break;
        }
    }

    /**
     * 判断是否注册的方法
     */
    public void judgeIsRegister() {
        // Checks registration of the entered phone with the fixed "+86" code. Response 0 sets
        // isRegister and continues to the duplicate check, 4021 asks for confirmation, and any
        // other code shows a network error toast.
        RequestParams params = HttpManager.getGeneralParam(AddCatCameraNewMemberActivity.this, "/api/v1/user");
        params.put("phone", et_phone_num.getText().toString());
        params.put("country_code", "+86");
        GlobalParam.gHttpMethod.judgeIsRegister(AddCatCameraNewMemberActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                int responseCode = (int) objs[0];
                if (responseCode == 0) {
                    isRegister = true;
                    addBtnNewMember();
                } else if (responseCode == 4021) {
                    // 用户输入了未注册的手机号
                    showDialog();
                } else {
                    mToastCommon.ToastShow(AddCatCameraNewMemberActivity.this, R.drawable.toast_style, -1, "网络错误，请重新请求");
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onWrong(int wrongNumber, String errorMsg) {

            }
        });
    }

    /**
     * 当输入未注册的手机号时，弹出警告框
     */
    public void showDialog() {
        // The dialog title shows the phone being added; only OK continues, marking the number as
        // unregistered so addBtnNewMember goes through registerUser first, and cancel leaves the
        // form as it is.
        final DialogUtils utils = new DialogUtils(this);
        utils.setTitle(et_phone_num.getText().toString());
        utils.setContent("该手机号尚未注册,确定要将其添加为家庭成员吗?\n" +
                "确定并添加成功，系统将自动把此号码注册为鹿客账号，" +
                "并将登录密码通过手机短信发送至此手机号。");
        utils.setCancelBtnText("取消");
        utils.setOkBtnText("确定");
        utils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                isRegister = false;
                addBtnNewMember();
            }
        });
        utils.show();
    }

    /**
     * Toggles both clickability and the colored or grey style, so a disabled button ignores taps
     * as well as looking inactive.
     */
    private void changeOkBtn(boolean click) {
        if (click) {
            btn_add.setClickable(true);
            btn_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_style_color));
            btn_add.setTextColor(getResources().getColor(R.color.white));
        } else {
            btn_add.setClickable(false);
            btn_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_style_grey));
            btn_add.setTextColor(Color.parseColor("#e8e8e8"));
        }
    }
}
