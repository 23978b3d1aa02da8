/*
 * Lets the user type, or pick from contacts, one of two alarm phone numbers, then either sends it
 * to the server or hands it back to the caller. Intent extras choose the path: the add type
 * selects the save action (0 mechanical key alarm, 1 update a stress fingerprint, 2 return the
 * number as a result), and the order 1 or 2 says which slot is being edited, with both slots'
 * current numbers passed in. The title bar's save text is only made clickable when the field holds
 * at least 11 characters and the checkbox is ticked. Every save path first rejects a number equal
 * to the other slot's number by showing a dialog. Contact picking needs the READ_CONTACTS runtime
 * permission, and a granted request resumes the pick.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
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

public class AlarmPhoneSettingActivity extends BaseActivity  {

    @BindView(R.id.alarm_phone_setting_titlebar)
    CustomTitlebar alarm_phone_setting_titlebar;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.et_phone_num_alarm_phone_setting)
    EditText et_phone_num_alarm_phone_setting;
    @BindView(R.id.checkbox_alarm_phone_setting)
    CheckBox checkbox_alarm_phone_setting;
    @BindView(R.id.iv_alarm_phone_delete_phone)
    ImageButton iv_alarm_phone_delete_phone;
    /**
     * Chooses the savePhoneNum branch (0, 1 or 2); it is -1 when the extra is absent, and then
     * saving does nothing.
     */
    private int mAddAlarmPhoneType;
    private String mUuid;
    private int mAlarmPhoneType; //添加报警电话序号：（1、2）
    /**
     * Current numbers of slots 1 and 2 as passed in; used to prefill the field and to catch a
     * duplicate of the other slot.
     */
    private String mAlarmPhoneFirst;
    private String mAlarmPhoneSecond;
    private ToastCommon mToastCommon;
    /**
     * Request code for the contacts permission request, matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUESTCODE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_alarm_phone_setting);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        // Missing int extras fall back to -1, which matches no branch in initView or the save
        // methods.
        mAddAlarmPhoneType = getIntent().getIntExtra("lock_add_alarm_phone_type",-1);
        mUuid=getIntent().getStringExtra("uuid");
        mAlarmPhoneType = getIntent().getIntExtra("lock_alarm_phone_order", -1);
        mAlarmPhoneFirst = getIntent().getStringExtra("lock_alarm_phone_first");
        mAlarmPhoneSecond = getIntent().getStringExtra("lock_alarm_phone_second");
        initView();
    }

    private void initView() {
        alarm_phone_setting_titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch(view.getId()){
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        savePhoneNum();
                        break;
                }
            }
        });
        et_phone_num_alarm_phone_setting.setCursorVisible(true);
        et_phone_num_alarm_phone_setting.setHintTextColor(Color.parseColor("#cccccc"));
        et_phone_num_alarm_phone_setting.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as onCheckboxClicked: an 11-digit number with the box ticked makes the
                // save text clickable and highlighted; a 10-character entry or an unticked box
                // makes it gray and unclickable.
                if(s.toString().length()>=11&&checkbox_alarm_phone_setting.isChecked()){
                    tv_right.setClickable(true);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_yellow));
                }else{
                    tv_right.setClickable(false);
                    tv_right.setTextColor(getResources().getColor(R.color.text_gray));
                }

                // The clear button appears only while there is text to clear.
                if(s.toString().length() > 0){
                    iv_alarm_phone_delete_phone.setVisibility(View.VISIBLE);
                }else{
                    iv_alarm_phone_delete_phone.setVisibility(View.GONE);
                }
            }
        });
        // The watcher is attached first, so this setText also runs it and the save and clear
        // buttons match the prefilled number. An order other than 1 or 2 leaves the field empty.
        if (mAlarmPhoneType == 1) {
            et_phone_num_alarm_phone_setting.setText(mAlarmPhoneFirst);
        } else if (mAlarmPhoneType == 2) {
            et_phone_num_alarm_phone_setting.setText(mAlarmPhoneSecond);
        }
        // Puts the cursor after the prefilled text so typing appends to it.
        et_phone_num_alarm_phone_setting.setSelection(et_phone_num_alarm_phone_setting.getText().toString().length());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void savePhoneNum() {
        // Any other value, including the -1 default, makes saving a no-op.
        if(mAddAlarmPhoneType == 0){
            setMechanicalKeyAlarm();//设置机械钥匙报警电话
        }else if(mAddAlarmPhoneType == 1){
            updateStressFp();//修改胁迫指纹报警电话和名称
        }else if(mAddAlarmPhoneType == 2){
            sendAlarmPhoneBackNameFp();//返回设置胁迫指纹的界面
        }
    }

    @OnClick(R.id.btn_sel_phone)
    public void onSelPhoneClicked(){
        // Without the permission, the request flow runs instead. The picker then opens from
        // onRequestPermissionsResult once the user grants access.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){
            requestContactPermissions(new View(this));
        }else{
            // Request code 0; the result comes back in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
        }
    }

    @OnClick(R.id.iv_alarm_phone_delete_phone)
    public void onDeletePhoneClicked(){
        // Clearing the text runs the watcher, which hides this button and disables saving.
        et_phone_num_alarm_phone_setting.setText("");
    }

    @OnClick(R.id.checkbox_alarm_phone_setting)
    public void onCheckboxClicked(){
        // Ticking the box runs the same check as typing, because changing the checkbox alone does
        // not trigger the text watcher.
        if(et_phone_num_alarm_phone_setting.getText().toString().length()>=11&&checkbox_alarm_phone_setting.isChecked()){
            tv_right.setClickable(true);
            tv_right.setTextColor(getResources().getColor(R.color.valtetro_yellow));
        }else{
            tv_right.setClickable(false);
            tv_right.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is treated as a contact pick, whatever its request code.
        if(resultCode == Activity.RESULT_OK){//选择完联系人在返回
            String phoneNumber = getPhoneNumber(data);
            et_phone_num_alarm_phone_setting.setText(DingTextUtils.getValidPhoneNumber(phoneNumber));
            et_phone_num_alarm_phone_setting.setSelection(et_phone_num_alarm_phone_setting.getText().length());
            // A null or empty number means the contact could not be read, so the user is asked to
            // grant contacts access in settings.
            if(TextUtils.isEmpty(phoneNumber)){
                mToastCommon.ToastShow(this,R.drawable.toast_style_red,-1,"请先去设置中开启读取联系人权限");
            }
        }
    }

    // Returns the last phone number of the picked contact, or null if none could be read
    private String getPhoneNumber(Intent data) {
        String phoneNum = null;
        Cursor cursor = null;
        Cursor phones = null;
        try {
            // The picked contact row only needs to supply its id and its has-phone flag.
            String[] projections = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };
            cursor = getContentResolver().query(data.getData(), projections, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                int hasPhone = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Phone rows are queried by contact id. Each row overwrites phoneNum, so for
                // numbers A then B the result is B.
                if (hasPhone > 0) {
                    phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
                    while (phones.moveToNext()) {
                        phoneNum = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                }

            }
        } catch (Exception e) {
            // Any failure in either query makes the result null, which onActivityResult reports
            // with a toast.
            phoneNum = null;
        } finally {
            // Both cursors are closed here, whether the method returns normally or the catch runs.
            if (cursor != null) {
                cursor.close();
            }
            if (phones != null) {
                phones.close();
            }
        }
        return phoneNum;
    }


    protected void requestContactPermissions(View unused) {
        // The first request asks directly and records the flag. Later requests ask again only
        // while the system still wants a rationale. Otherwise the user is sent to the app settings
        // page, since a request would not show a prompt.
        if ((Boolean) SPUtil.getInstance(this).get("firstRequestContactPermission",true)) {
            // The flag is cleared before asking, so every later call takes the rationale or
            // settings branch below.
            SPUtil.getInstance(this).put("firstRequestContactPermission",false);
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE);

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.READ_CONTACTS}, REQUESTCODE);

            } else {
                // The app's settings page is shown because a permission request would not show a
                // prompt here. Cancel only closes the dialog.
                DialogUtils dialog = new DialogUtils(this);
                dialog.setTitle("“鹿客”想访问您的通讯录");
                dialog.setContent(getString(R.string.hint_alert_contact_permission));
                dialog.setOkBtnText("好");
                dialog.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI opens the details page for this app specifically.
                        intent.setData(Uri.parse("package:" + getPackageName()));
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
                // An empty grantResults array, which an interrupted request gives, counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was just granted, so the contact pick the user asked for starts
                    // now.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI), 0);

                } else {
                    // Permission Denied
                    ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
                break;
            default:
                break;
        }
    }


    //设置机械钥匙和报警电话
    private void setMechanicalKeyAlarm() {
        // The list keeps slot order whichever slot is edited: editing slot 2 with slot 1 = A and
        // input B gives [A, B]. An empty other slot gives just the input.
        List<String> phoneList = new ArrayList<>();
            if(mAlarmPhoneType == 1){ //进入第一个手机设置
                String alarmPhone = et_phone_num_alarm_phone_setting.getText().toString();
                phoneList.add(alarmPhone);
                // A number equal to the other slot stops the save before any request is built.
                if(!TextUtils.isEmpty(mAlarmPhoneSecond)){//第二个手机号码不为空 判断手机号码是否和第二个的手机号相同
                    if(TextUtils.equals(alarmPhone,mAlarmPhoneSecond)){
                        //和第二个手机号相同 直接弹窗提醒
                        showeSamePhoneDialog();
                        return;
                    }else{//不相同 添加手机号
                        phoneList.add(mAlarmPhoneSecond);
                    }
                }
            }else if(mAlarmPhoneType == 2){ //进入第二个手机设置
                String alarmPhone = et_phone_num_alarm_phone_setting.getText().toString();
                if(!TextUtils.isEmpty(mAlarmPhoneFirst)){//第一个手机号码不为空 判断手机号码是否和第一个的手机号相同
                    if(TextUtils.equals(mAlarmPhoneFirst,alarmPhone)){
                        //和第一个手机号相同 直接弹窗提醒
                       showeSamePhoneDialog();
                       return;
                    }else{//不相同 添加手机号
                        phoneList.add(mAlarmPhoneFirst);
                    }
                }
                phoneList.add(alarmPhone);
            }
            // The list is sent as a JSON array string, e.g. ["A","B"], with is_on always 1.
            RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/notify");
            params.put("uuid", mUuid);
            params.put("is_on",1);
            params.put("phones", new Gson().toJson(phoneList));
            // On success the screen closes. Both failure callbacks show a toast and keep the
            // screen open so the user can retry.
            GlobalParam.gHttpMethod.setMachanicalKeyAlarm(this, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    mToastCommon.ToastShow(AlarmPhoneSettingActivity.this,R.drawable.toast_style,-1,"报警电话设置成功");
                    finish();
                }

                @Override
                public void onError(int i, String s) {
                    DingUtils.showErrorAndWrongToastCommon(AlarmPhoneSettingActivity.this, i, "设置失败，请重试");
                }

                @Override
                public void onWrong(int i, String s) {
                    DingUtils.showErrorAndWrongToastCommon(AlarmPhoneSettingActivity.this, i, "设置失败，请重试");

                }
            });
    }

    //修改胁迫指纹报警电话和名称
    public void updateStressFp(){
        // Builds the same ordered pair as setMechanicalKeyAlarm, but as a comma-joined string.
        // Editing slot 1 with input A and slot 2 = B gives "A,B"; with slot 2 empty it gives "A".
        String phone = "";
        if(mAlarmPhoneType == 1){ //进入第一个手机设置
            String alarmPhone = et_phone_num_alarm_phone_setting.getText().toString();
            phone = alarmPhone;
            if(!TextUtils.isEmpty(mAlarmPhoneSecond)){//第二个手机号码不为空 判断手机号码是否和第二个的手机号相同
                if(TextUtils.equals(alarmPhone,mAlarmPhoneSecond)){
                    //和第二个手机号相同 直接弹窗提醒
                    showeSamePhoneDialog();
                    return;
                }else{//不相同
                    phone = phone + ","+mAlarmPhoneSecond;
                }
            }
        }else if(mAlarmPhoneType == 2){ //进入第二个手机设置
            String alarmPhone = et_phone_num_alarm_phone_setting.getText().toString();
            if(!TextUtils.isEmpty(mAlarmPhoneFirst)){//第一个手机号码不为空 判断手机号码是否和第一个的手机号相同
                if(TextUtils.equals(mAlarmPhoneFirst,alarmPhone)){
                    //和第一个手机号相同 直接弹窗提醒
                    showeSamePhoneDialog();
                    return;
                }else{//不相同
                    // Slot 1's number goes first. Editing slot 2 with slot 1 = A and input B gives
                    // "A," then "A,B".
                    phone = mAlarmPhoneFirst+",";
                }
            }
            phone += alarmPhone;
        }
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/fp/in_danger");
        // fp_id, userid and nickname come straight from the launch intent; fp_id is -1 when the
        // extra is absent.
        params.put("fp_id", getIntent().getIntExtra("fp_id",-1));
        params.put("is_danger", 1);
        params.put("alarm_call", phone);
        params.put("userid",getIntent().getStringExtra("userid"));
        params.put("uuid", mUuid);
        params.put("nickname", getIntent().getStringExtra("nickname"));
        GlobalParam.gHttpMethod.updateStressFp(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mToastCommon.ToastShow(AlarmPhoneSettingActivity.this,R.drawable.toast_style,-1,"报警电话设置成功");
                finish();
            }

            @Override
            public void onError(int i, String s) {
                // Failure keeps the screen open so the user can retry; the error code and message
                // are not shown.
                mToastCommon.ToastShow(AlarmPhoneSettingActivity.this,R.drawable.toast_style_red,-1,"设置失败，请重试");
            }

            @Override
            public void onWrong(int i, String s) {
                mToastCommon.ToastShow(AlarmPhoneSettingActivity.this,R.drawable.toast_style_red,-1,"设置失败，请重试");
            }
        });
    }

    //返回胁迫指纹的报警电话
    private void sendAlarmPhoneBackNameFp(){
        // Only the duplicate check runs here; nothing is sent to the server.
        if(mAlarmPhoneType == 1){ //进入第一个手机设置
            if(!TextUtils.isEmpty(mAlarmPhoneSecond)){//第二个手机号码不为空 判断手机号码是否和第二个的手机号相同
                String alarmPhone = et_phone_num_alarm_phone_setting.getText().toString();
                if(TextUtils.equals(alarmPhone,mAlarmPhoneSecond)){
                    //和第二个手机号相同 直接弹窗提醒
                    showeSamePhoneDialog();
                    return;
                }

            }
        }else if(mAlarmPhoneType == 2){ //进入第二个手机设置
            if(!TextUtils.isEmpty(mAlarmPhoneFirst)){//第一个手机号码不为空 判断手机号码是否和第一个的手机号相同
                String alarmPhone = et_phone_num_alarm_phone_setting.getText().toString();
                if(TextUtils.equals(mAlarmPhoneFirst,alarmPhone)){
                    //和第一个手机号相同 直接弹窗提醒
                    showeSamePhoneDialog();
                    return;
                }
            }
        }
        Intent intent = new Intent();
        // The typed number returns to the caller under this key. The caller must read it in its
        // onActivityResult.
        intent.putExtra("lock_name_fp_alarm_phone",et_phone_num_alarm_phone_setting.getText().toString());
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * Shown instead of saving. The OK handler does nothing, so the user stays on this screen to
     * change the number.
     */
    private void showeSamePhoneDialog(){
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("此手机号已设置为报警电话，请不要重复设置");
        dialogUtils.setOkBtnText(getString(R.string.ok));
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.show();
    }
}
