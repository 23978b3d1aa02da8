/*
 * Collects a phone number for a new member, either typed in or picked from the contacts, asks the
 * server whether it is registered, and hands it back to the caller through setResult. Typing
 * enables the title bar's right action only once the text reaches 11 characters. That action runs
 * judgeIsRegister. Its callback either finishes at once with isRegister true, or opens showDialog,
 * whose OK finishes with isRegister false. Picking a contact needs READ_CONTACTS; onActivityResult
 * reads the chosen contact's number through getPhoneNumber and puts it in the field.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.DingTextUtils;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.Map;

import net.qiujuer.genius.ui.widget.EditText;

/**
* @Package com.norbetro.valtetro.ui.activity
* @Description: 输入添加成员时手机号
*/
public class AddMemberPhoneActivity extends BaseActivity {
    /**
     * Request code passed with every READ_CONTACTS request made in requestContactPermissions.
     */
    public static final int REQUESTCODE = 8;
    @BindView(R.id.titlebar)            CustomTitlebar titlebar;
    @BindView(R.id.et_phone_num)        EditText et_phone_num;
    @BindView(R.id.tv_right)            TextView tv_right;      // 完成按钮

    private ToastCommon mToastCommon;              // 提示工具

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_phone);
        // Binding must follow setContentView so the views exist, and must precede initView, which
        // uses the bound fields at once.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        // Title bar clicks are dispatched by view id: the left icon closes without setting a
        // result, and the right text starts the registration check.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        AddMemberPhoneActivity.this.finish();
                        break;
                    case R.id.tv_right:
                        savePhoneNum();
                        break;
                }
            }
        });

        et_phone_num.setHintTextColor(Color.parseColor("#cccccc"));
        et_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character, not only digits: ten characters leave the action gray
                // and unclickable, and the eleventh turns it yellow and clickable.
                if (s.toString().length() >= 11) {
                    tv_right.setClickable(true);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_yellow));
                } else {
                    tv_right.setClickable(false);
                    tv_right.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }
        });
        // 软键盘始终显示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Only delegates; the result is set later in judgeIsRegister's callback or in the dialog.
     */
    private void savePhoneNum() {
        judgeIsRegister();
    }

    @OnClick(R.id.tv_sel_phone)
    public void onSelPhoneClicked() {
        // 有读取联系人权限时打开联系人选择页
        if (PermissionHelper.checkPermission(this, new String[]{Manifest.permission.READ_CONTACTS})) {
            // Request code 0 is not checked in onActivityResult, which accepts any RESULT_OK.
            // onRequestPermissionsResult opens this same picker when a permission result reports
            // full approval.
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the field untouched.
        if (Activity.RESULT_OK == resultCode) {
            String phone = getPhoneNumber(data);
            // The field is set before the empty check, so even a missing number passes through
            // getValidPhoneNumber, and the text watcher recomputes the button state.
            et_phone_num.setText(DingTextUtils.getValidPhoneNumber(phone));
            // A null or empty number is reported as missing contacts permission, with a red toast.
            if (TextUtils.isEmpty(phone)) {
                mToastCommon.ToastShow(AddMemberPhoneActivity.this, R.drawable.toast_style_red, -1,
                        "请先去设置中开启读取联系人权限");
            }
        }
    }

    /**
     * Two queries: the picked contact URI gives _ID and HAS_PHONE_NUMBER, then the phone table is
     * filtered by that CONTACT_ID. The result is null when there is no row, no phone number or any
     * exception, and both cursors are closed in finally.
     */
    private String getPhoneNumber(Intent data) {
        String phoneNumber = null;
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        Cursor phones = null, cursor = null;
        try {
            //取得电话本中开始一项的光标
            cursor = cr.query(data.getData(), new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                // 取得联系人ID
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                // 是否有电话号码
                int phoneCount = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // A HAS_PHONE_NUMBER of 0 skips the second query, so null is returned.
                if (phoneCount > 0) {
                    // 查询该联系人的电话号码
                    phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                            null,
                            null);
                    while (phones.moveToNext()) {
                        // Each row overwrites the previous one, so the last row wins: rows "111"
                        // then "222" return "222".
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                }
            }
        } catch (Exception e) {
            // 查询失败时返回 null
            phoneNumber = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != phones) {
                phones.close();
            }
        }
        return phoneNumber;
    }


    /**
     * Picks one of three paths from the stored flag "firstRequestContactPermission", which
     * defaults to true: ask directly the first time, ask again when a rationale is due, otherwise
     * send the user to the app settings.
     */
    protected void requestContactPermissions(View v) {
        boolean isFirstRequestContactPermission =
                (boolean) SPUtil.getInstance(this).get("firstRequestContactPermission", true);

        if (isFirstRequestContactPermission) {
            // 第一次申请通讯录权限
            SPUtil.getInstance(this).put("firstRequestContactPermission", false);
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_CONTACTS },
                    REQUESTCODE);
        } else {
            boolean shouldShowRequestPermissionRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_CONTACTS);
            if (shouldShowRequestPermissionRationale) {
                // 用户曾拒绝，再次申请
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_CONTACTS },
                        REQUESTCODE);
            } else {
                // 无法再次申请，弹出对话框引导到设置页
                final DialogUtils utils = new DialogUtils(this);
                utils.setTitle("\u201c鹿客\u201d想访问您的通讯录");
                utils.setContent(getString(R.string.hint_alert_contact_permission));
                utils.setOkBtnText("好");
                utils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI opens this app's own details page.
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                utils.setCancelBtnText("不允许");
                utils.setCancelListener(new DialogUtils.CancelListener() {
                    @Override
                    public void onCancelClicked() {

                    }
                });
                utils.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper interprets the raw arrays; requestCode is not filtered here, so any
        // permission result that comes back fully granted opens the contact picker.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                new PermissionHelper.OnPermissionHandleOverListener() {
                    @Override
                    public void onHandleOver(boolean isOkExactly, Map<String, Integer> result) {
                        // 是否全部允许
                        if (isOkExactly) {
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI), 0);
                        } else {
                            ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                        }
                    }
                });
    }


    /**
     * 判断手机号是否已经注册
     */
    public void judgeIsRegister() {
        // The phone is sent exactly as typed, with a fixed "+86" country code.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/user");
        params.put("phone", et_phone_num.getText().toString());
        params.put("country_code", "+86");
        GlobalParam.gHttpMethod.judgeIsRegister(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... contents) {
                // The first callback value is unboxed as an int status; 0 means the number is
                // already registered.
                int status = (int) contents[0];
                if (0 == status) {
                    Intent intent = new Intent();
                    intent.putExtra("phonenum", et_phone_num.getText().toString());
                    intent.putExtra("isRegister", true);
                    // The caller receives the typed number with isRegister true and no
                    // confirmation step.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (4021 == status) { //该手机号未注册
                    showDialog();
                } else if (3028 == status) { //24小时内授权次数超限
                    mToast.showText("您24小时内已经授权100次，请24小时之后再授权");
                } else {
                    // Any other status, as well as onError and onWrong, shows the same network
                    // error toast and leaves the activity open for a retry.
                    mToastCommon.ToastShow(AddMemberPhoneActivity.this, R.drawable.toast_style, -1,
                            "网络错误，请重新请求");
                }
            }

            @Override
            public void onError(int error, String message) {
                mToastCommon.ToastShow(AddMemberPhoneActivity.this, R.drawable.toast_style, -1,
                        "网络错误，请重新请求");
            }

            @Override
            public void onWrong(int errorno, String strmsg) {
                mToastCommon.ToastShow(AddMemberPhoneActivity.this, R.drawable.toast_style, -1,
                        "网络错误，请重新请求");
            }
        });
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        // The server callback can arrive after the activity starts closing; this guard avoids
        // attaching a dialog to a window being torn down.
        if (isFinishing()) {
            return;
        }

        final DialogUtils dialogUtils = new DialogUtils(this);
        // The dialog's title is the typed number; cancel only closes the dialog, with no result
        // set.
        dialogUtils.setTitle(et_phone_num.getText().toString());
        dialogUtils.setContent("该手机号尚未注册,确定要将其添加为家庭成员吗?" + "\n" +"确定并添加成功，系统将自动把此号码注册为鹿客账号，并将登录密码通过手机短信发送至此手机号。");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent intent = new Intent();
                intent.putExtra("phonenum", et_phone_num.getText().toString());
                // isRegister false tells the caller the number still needs registration.
                intent.putExtra("isRegister", false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        dialogUtils.show();
    }
}
