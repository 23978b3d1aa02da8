/*
 * Edits a member's nickname. initView reads a serialized MemberInfo, shows its nickname, and
 * restyles the save button as the text changes. onSaveClicked rejects empty text, '&' and an
 * unchanged name, then calls updateNickname, which posts the member's userid and the new nickname
 * with gHttpMethod.updateMemberNickname. On success the nickname goes back to the caller with
 * result code 1 and the screen closes; on failure a toast is shown and the user can try again.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class ModifyMemberNameActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.btn_save)
    Button btn_save;

    private ToastCommon mToastCommon;

    private String mUuid = "";

    /**
     * Required: initView dereferences it at once, so the launching intent must carry a memberInfo
     * extra. Its nickname is also the baseline for the unchanged-name check.
     */
    private MemberInfo mMemberInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_modify_member_name);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        mUuid = getIntent().getStringExtra("uuid");
        mMemberInfo = (MemberInfo) getIntent().getSerializableExtra("memberInfo");

        et_name.setText(mMemberInfo.getNickname());
        // Only the back arrow is handled here; saving goes through the save button alone.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left: {
                        finish();
                    }break;

                    default:break;
                }
            }
        });
        et_name.setHintTextColor(Color.parseColor("#cccccc"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The watcher is attached after the nickname is set, so the button keeps its layout
        // styling until the first edit.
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
                // The button stays clickable even when the field is empty; onSaveClicked is what
                // rejects an empty name.
                btn_save.setClickable(true);
                if (TextUtils.isEmpty(str)) {
                    // Empty text gets the grey background with accent-coloured text; non-empty
                    // text gets the coloured background with white text.
                    btn_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_grey));
                    btn_save.setTextColor(getResources().getColor(R.color.colorValtetro));
                }else {
                    btn_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_color));
                    btn_save.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        et_name.setSelection(et_name.getText().toString().length());
    }

    @OnClick({R.id.iv_del})
    public void onDelClicked() {
        et_name.setText("");
    }

    @OnClick({R.id.btn_save})
    public void onSaveClicked(){
        String des = et_name.getText().toString();
        if (TextUtils.isEmpty(des)) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "请输入成员名称");
            return;
        }
        if (des.contains("&")) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "&是非法字符，请重新输入");
            return;
        }

        // The comparison is exact, including case and spaces: "Ann" to "ann" counts as a change,
        // while "Ann" to "Ann" is refused with a toast.
        if (des.equals(mMemberInfo.getNickname())) {
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "名字未作修改");
            return;
        }
        updateNickname(des);
    }

    /**
     * Builds the request from the general parameters plus userid and nickname and sends it. A null
     * parameter set ends the call without feedback. nickname is final so the success callback can
     * return it.
     */
    public void updateNickname(final String nickname) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/nickname");
        if (params == null) return;

        params.put("userid", mMemberInfo.getUserid());
        params.put("nickname", nickname);

        GlobalParam.gHttpMethod.updateMemberNickname(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                Intent intent = new Intent();
                intent.putExtra("nickname", nickname);
                // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so the caller
                // must test for 1 to pick up the new nickname.
                setResult(1, intent);
                mToastCommon.ToastShow(ModifyMemberNameActivity.this, R.drawable.toast_style, -1, "修改成员昵称成功");
                finish();
            }

            @Override
            public void onError(int error_code, String error_des) {
                DingUtils.showErrorAndWrongToastCommon(ModifyMemberNameActivity.this, error_code, error_des);
            }

            @Override
            public void onWrong(int wrong_code, String wrong_des) {
                DingUtils.showErrorAndWrongToastCommon(ModifyMemberNameActivity.this, wrong_code, wrong_des);
            }
        });
    }
}
