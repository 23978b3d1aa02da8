/*
 * Renames a camera device. The field starts with the "nickname" extra and the save button is
 * enabled only while the field has text. onSaveClicked removes spaces and checks the name, then
 * sends it through modifyCatCameraNickName. On success the name goes back to the caller as
 * "cat_camera_name" with RESULT_OK, and errors are shown as toasts with the screen left open.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.Button;

public class ModifyCatCameraNameActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.btn_save)
    Button btn_save;
    private String mUuid = "";
    private ToastCommon mToastCommon;
    /**
     * This DeviceInfoManager comes from the app's own Manager package, not from the BLE library.
     */
    private DeviceInfoManager mDeviceInforManager;
    private String nickname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_modify_cat_camera_device_name);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mDeviceInforManager = DeviceInfoManager.getInstance(this);

        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        // The uuid picks the device on the server, and the nickname only fills the field.
        mUuid = getIntent().getStringExtra("uuid");
        nickname = getIntent().getStringExtra("nickname");

        et_name.setText(nickname);
        et_name.setHintTextColor(Color.parseColor("#cccccc"));
        // Opens the soft keyboard as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The text was set before the watcher is attached, so the button stays disabled until the
        // user edits the name.
        btn_save.setEnabled(false);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty field: grey style and disabled; any text: coloured style and enabled.
                if (TextUtils.isEmpty(s.toString())) {
                    btn_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_grey));
                    btn_save.setTextColor(getResources().getColor(R.color.colorValtetro));
                    btn_save.setEnabled(false);
                } else {
                    btn_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_color));
                    btn_save.setTextColor(getResources().getColor(R.color.white));
                    btn_save.setEnabled(true);
                }
            }
        });
        // Places the cursor after the prefilled name.
        et_name.setSelection(et_name.getText().toString().length());
    }

    @OnClick(R.id.iv_del_name)
    public void onDelClicked() {
        et_name.setText("");
    }

    @OnClick(R.id.btn_save)
    public void onSaveClicked() {
        // Only the space character is removed, so "Front Door" becomes "FrontDoor" while tabs are
        // kept.
        final String device_name = et_name.getText().toString().replaceAll(" ", "");
        // A name made only of spaces passes the enabled button but is empty here and is rejected.
        if (TextUtils.isEmpty(device_name)) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "请输入设备名称");
            return;
        }
        // Checked after stripping, so spaces never count toward the limit: 32 characters are
        // accepted and 33 are rejected.
        if (device_name.contains("&")) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "&是非法字符，请重新输入");
            return;
        } else if (device_name.length() > 32) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "输入的字数不能超过32");
            return;
        }

        // Sends the stripped form, the same one that was checked and is returned as the result.
        GlobalParam.gHttpMethod.modifyCatCameraNickName(this, mUuid, device_name, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... datas) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "修改成功啦");
                Intent intent = new Intent();
                // The caller reads the new name under this key.
                intent.putExtra("cat_camera_name", device_name);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int errorCode, String error) {
                // Error and wrong replies are handled the same way, with a toast and no change to
                // the result.
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, error);
            }

            @Override
            public void onWrong(int errorCode, String error) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, error);
            }
        });
    }
}
