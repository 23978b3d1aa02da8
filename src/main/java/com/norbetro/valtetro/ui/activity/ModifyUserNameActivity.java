/*
 * Lets the user change their nickname: a text watcher switches the title bar's right-hand action
 * and the clear icon between enabled and disabled looks, and that action runs the validation in
 * checkUserName. A name that passes is posted to the server along with the access token from
 * GlobalParam.mUserInfo. On success, the new name is saved to the valtetro preferences and the
 * shared user-info object, a JSON copy of that object goes to a second preference store, and the
 * screen closes. Server errors and rejections both go through the same DingUtils toast helper, and
 * the screen stays open for another try.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

public class ModifyUserNameActivity extends BaseActivity {

    @BindView(R.id.ct_modify_username_titilebar)
    CustomTitlebar ct_modify_username_titilebar;
    @BindView(R.id.ed_modify_username)
    EditText ed_modify_username;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.iv_del_pwd)
    ImageView iv_del_pwd;
    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar tint is applied before the layout is set, in the same order
        // MySettingActivity uses.
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_modify_username);
        // Binding has to come before initView, which dereferences the bound fields; called
        // earlier, they would still be null.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        // The disabled look is set up front because the watcher only fires on a change, so it
        // never runs for the text the field starts with.
        tv_right.setClickable(false);
        tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
        ed_modify_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is checked after each edit, so deleting the last
                // character of "ab" gives an empty string, disables the action and hides the clear
                // icon. INVISIBLE keeps the icon's space in the layout, so the field does not
                // shift.
                if (TextUtils.isEmpty(s.toString())) {
                    tv_right.setClickable(false);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
                    iv_del_pwd.setVisibility(View.INVISIBLE);
                } else {
                    tv_right.setClickable(true);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_press_color));
                    iv_del_pwd.setVisibility(View.VISIBLE);
                }
            }
        });

        // Asks for the soft keyboard to be shown whenever this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ct_modify_username_titilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Clicks are dispatched by view id; any id other than the two handled here is
                // ignored.
                switch (view.getId()) {
                    case R.id.tv_right:
                        checkUserName();
                        break;
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty, then '&', then a plain space. For
     * "a b&", the '&' message is shown, not the space one. Other whitespace such as tabs passes.
     */
    private void checkUserName() {
        String newNikeName = ed_modify_username.getText().toString();
        if (TextUtils.isEmpty(newNikeName)) {
            // The empty case uses the normal toast style, while the two illegal-character cases
            // use the red one.
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "昵称不能为空");
        } else if (newNikeName.contains("&")) {
            mToastCommon.ToastShow(this, R.drawable.toast_style_red, -1, "&是非法字符，请重新输入");
        } else if (newNikeName.contains(" ")) {
            mToastCommon.ToastShow(this, R.drawable.toast_style_red, -1, "昵称中不能有空格");
        } else {
            submitNickName(newNikeName);
        }
    }

    private void submitNickName(final String NewNikeName){
        //更新服务器用户信息
        RequestParams params = new RequestParams();
        // GlobalParam.mUserInfo must be non-null here, because the token is read from it with no
        // check.
        params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
        params.put("nickname", NewNikeName);
        GlobalParam.gHttpMethod.submitNikeName(params,  new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mToastCommon.ToastShow(ModifyUserNameActivity.this, R.drawable.toast_style, -1, "恭喜你，昵称设置成功");
                SPUtil.getInstance(mContext).put("sp_nikename",NewNikeName);
                // The shared user object is updated before it is serialised below, so the stored
                // JSON already holds the new nickname.
                GlobalParam.mUserInfo.setNickname(NewNikeName);
                // Writes to the preference store of the ydbleapi package, not the valtetro SPUtil
                // used above.
                com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).put("loginInfo", GlobalParam.mGson.toJson(GlobalParam.mUserInfo));
                // The screen closes only on success. Both failure paths leave it open with the
                // text still in place.
                ModifyUserNameActivity.this.finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                DingUtils.showErrorAndWrongToastCommon(ModifyUserNameActivity.this, errorCode, message);
            }

            @Override
            public void onWrong(int errorCode, String message) {
                // A rejection (onWrong) is shown exactly the same way as an error.
                DingUtils.showErrorAndWrongToastCommon(ModifyUserNameActivity.this, errorCode, message);
            }
        });
    }

    @OnClick(R.id.iv_del_pwd)
    public void onDelPwdClicked() {
        // Clearing the text fires the watcher, which then hides this icon and disables the
        // right-hand action.
        ed_modify_username.setText("");
    }
}
