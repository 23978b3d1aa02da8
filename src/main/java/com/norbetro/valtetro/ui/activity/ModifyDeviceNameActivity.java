/*
 * Renames a device. initView fills the field from the uuid and name extras, and saving, from the
 * title bar's right action or the save button, runs onSaveClicked. Spaces are removed from the
 * entered name before it is checked. The request is built from HttpManager.getGeneralParam plus
 * uuid and nickname and is sent with gHttpMethod.modifyDeviceName. A successful reply returns the
 * cleaned name under lockname with RESULT_OK and closes the screen; failures only show a toast.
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
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.Button;

public class ModifyDeviceNameActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.btn_save)
    Button btn_save;

    private ToastCommon mToastCommon;

    /**
     * Both fields are replaced in initView by the launching intent's extras; mName only seeds the
     * text field.
     */
    private String mUuid = "";
    private String mName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_modify_device_name);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left: {
                        finish();
                    }
                    break;

                    case R.id.tv_right: {
                        onSaveClicked();
                    }
                    break;

                    default:
                        break;
                }
            }
        });
        titlebar.setTvRight("保存");
        et_name.setHintTextColor(Color.parseColor("#cccccc"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The watcher is attached before the name is set below, so setting the initial text fires
        // afterTextChanged. The right action is therefore coloured at once: yellow for a non-empty
        // name, gray otherwise.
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
                if (TextUtils.isEmpty(str)) {
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.valtetro_yellow));
                }
            }
        });

        mUuid = getIntent().getStringExtra("uuid");
        mName = getIntent().getStringExtra("name");
        et_name.setText(mName);
        // Moves the cursor to the end of the preset name, so typing appends instead of inserting
        // at the start.
        et_name.setSelection(et_name.getText().toString().length());
    }

    @OnClick({R.id.iv_del})
    public void onDelClicked() {
        et_name.setText("");
    }

    @OnClick({R.id.btn_save})
    public void onSaveClicked() {
        // Every plain space is removed before validation, so "My Lock" is saved as "MyLock" and a
        // name made only of spaces counts as empty. Tabs and other whitespace are kept.
        final String device_name = et_name.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(device_name)) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "请输入设备名称");
            return;
        }
        if (device_name.contains("&")) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "&是非法字符，请重新输入");
            return;
        }
        // Length is measured after stripping: 34 typed chars that include 2 spaces become 32 and
        // pass.
        if (device_name.length() > 32) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "输入的字数不能超过32");
            return;
        }

        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), HttpUrl.METHOD_MODIFY_DEVICE_NAME);
        // If no base parameters can be built, the save ends silently, with no toast.
        if (params == null) return;

        // The concatenation always yields a String, so a null uuid extra is sent as the text
        // "null" rather than as null.
        params.put("uuid", "" + mUuid);
        params.put("nickname", device_name);

        GlobalParam.gHttpMethod.modifyDeviceName(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "修改成功啦");
                Intent intent = new Intent();
                // Returns the stripped name, which can differ from what the field shows.
                intent.putExtra("lockname", device_name);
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
