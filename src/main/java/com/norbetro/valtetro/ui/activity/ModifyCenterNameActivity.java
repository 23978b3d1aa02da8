/*
 * Lets the user rename a center. initView fills the screen from the launching intent's extra_uuid
 * and name extras. Saving runs onSaveClicked, from either the title bar's right action or the save
 * button. That method checks the text locally, then sends the uuid and the name through
 * gHttpMethod.modifyCenterNickName. On success it writes the new nickname into the cached
 * CenterInfo held by DeviceInfoManager, returns the name to the caller under centername with
 * RESULT_OK, and closes; errors and wrong replies only show a toast, and the screen stays open for
 * another try.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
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
import com.valtetro.ydservice.model.CenterInfo;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.Button;

public class ModifyCenterNameActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.btn_save)
    Button btn_save;

    private ToastCommon mToastCommon;
    /**
     * Shared device cache; onSuccess reads the center's entry from it and writes the renamed entry
     * back.
     */
    private DeviceInfoManager mDeviceInforManager;

    /**
     * Replaced in initView by the extra_uuid extra; it keys both the request and the cache lookup
     * in onSuccess.
     */
    private String mUuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_modify_device_name);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mDeviceInforManager = DeviceInfoManager.getInstance(this);
        initView();
    }

    private void initView() {
        // The back arrow closes without setting a result; the right-hand text action saves exactly
        // as the save button does.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left: {
                        finish();
                    }break;

                    case R.id.tv_right: {
                        onSaveClicked();
                    }break;

                    default:break;
                }
            }
        });
        titlebar.setTvRight("保存");

        mUuid = getIntent().getStringExtra("extra_uuid");
        // The text is set before the watcher below is attached, so the preset name does not fire
        // afterTextChanged, and the right action keeps its default colour until the first edit.
        et_name.setText(getIntent().getStringExtra("name"));
        et_name.setHintTextColor(Color.parseColor("#cccccc"));
        // Asks for the soft keyboard to be shown when the window gains focus, so the user can type
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // Only the colour reflects an empty field; onSaveClicked still rejects empty text
                // on its own.
                if (TextUtils.isEmpty(str)) {
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.colorValtetro));
                }
            }
        });
        // Puts the cursor after the preset name, for example at index 5 for a five-character name,
        // so typing appends to it.
        et_name.setSelection(et_name.getText().toString().length());
    }

    @OnClick({R.id.iv_del})
    public void onDelClicked() {
        et_name.setText("");
    }

    @OnClick({R.id.btn_save})
    public void onSaveClicked(){
        // Final so that the success callback stores exactly the value that passed validation.
        final String des = et_name.getText().toString();
        // Checks run in the order empty, '&', length; the first failure shows a toast and stops.
        // Length counts UTF-16 chars, so 32 passes and 33 is rejected.
        if (TextUtils.isEmpty(des)) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "请输入设备名称");
            return;
        }
        if (des.contains("&")) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "&是非法字符，请重新输入");
            return;
        }
        if (des.length() > 32){
            mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "输入的字数不能超过32");
            return;
        }
        GlobalParam.gHttpMethod.modifyCenterNickName(this, mUuid, et_name.getText().toString(), new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "修改成功啦");
                // Copies the new nickname into the cached center's settings and writes the entry
                // back, so the cache matches what the server accepted.
                CenterInfo centerInfo = mDeviceInforManager.getCenterInfo(mUuid);
                centerInfo.getSettings().setNickname(des);
                mDeviceInforManager.replaceCenterInfo(centerInfo);
                Intent intent = new Intent();
                intent.putExtra("centername", des);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int error_code, String error_des) {
                DingUtils.showErrorAndWrongToastCommon(mContext, error_code, error_des);
            }

            @Override
            public void onWrong(int wrong_code, String wrong_des) {
                DingUtils.showErrorAndWrongToastCommon(mContext, wrong_code, wrong_des);
            }
        });
    }
}
