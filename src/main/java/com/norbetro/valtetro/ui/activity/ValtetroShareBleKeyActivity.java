/*
 * Shows a title bar whose back arrow closes the screen and a phone number field with a share
 * button. Clicks on the button reach shareBleKey through the ButterKnife binding; it only checks
 * for empty input and warns with a red toast.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.Button;

public class ValtetroShareBleKeyActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_valtetro_share_ble_key)
    EditText et_valtetro_share_ble_key;
    @BindView(R.id.btn_valtetro_share_ble_key)
    Button btn_valtetro_share_ble_key;
    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valtetro_share_ble_key);
        // ButterKnife.bind fills the annotated fields from the layout just set, so it must follow
        // setContentView and come before initView uses titlebar.
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if(view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.btn_valtetro_share_ble_key)
    public void shareBleKey() {
        // An empty phone field shows a red toast, and any non-empty input takes no further action
        // here.
        if(TextUtils.isEmpty(et_valtetro_share_ble_key.getText().toString())) {
            mToastCommon.ToastShow(this, R.drawable.toast_style_red, -1, "手机号码不能为空");
        }
    }
}
