/*
 * Screen that shows the user's currently bound phone number and asks for the account password
 * before allowing a change. The bind button opens a dialog with a password field. The password is
 * checked by fetching a login key for the stored phone, hashing the key plus the password with
 * MD5, and calling Login. Only a successful login opens BindNewActivity. Any error or wrong-result
 * callback in either request shows a red toast with the server message. The title bar's left icon
 * closes the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.security.MD5Util;

import net.qiujuer.genius.ui.widget.Button;

public class BindPhoneActivity extends BaseActivity {

    @BindView(R.id.ct_bindphoneactivity_titilebar)
    CustomTitlebar mCtMysettingTitilebar;
    @BindView(R.id.tv_mysetting_curphone)
    TextView mTvMysettingCurphone;
    @BindView(R.id.bt_mysetting_bindphone)
    Button mBtMysettingBindphone;
    @BindView(R.id.activity_bind_phone)
    LinearLayout mActivityBindPhone;
    /**
     * Hides the base class field of the same name. This is the instance that every toast in this
     * class uses.
     */
    private ToastCommon mToastCommon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_bind_phone);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        // Despite its name, this call only installs the title-bar handler that closes the screen
        // when the left icon is tapped.
        colseActivity();
        // The starting intent must carry extras holding a "bindphone" string. With no extras,
        // getExtras returns null and the getString call throws a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        String strPhone = bundle.getString("bindphone");
        mTvMysettingCurphone.setText(strPhone);
    }

    @OnClick(R.id.bt_mysetting_bindphone)
    public void onClick(View view) {
        // Only the bind button is bound to this handler, so the id check holds for every bound
        // click.
        if(view.getId() ==  R.id.bt_mysetting_bindphone) {
            showPop();
        }
    }

    /**
     * 弹出对话框
     */
    private void showPop() {

        // Builds a yellow dialog with a white title and white buttons, a confirm button, a cancel
        // button and one password input. The false argument to input disallows empty input.
        new MaterialDialog.Builder(this)
                .title(R.string.title_Pwd)
                .positiveText(R.string.mysettingconfirm)
                .neutralText(R.string.cancel)
                .backgroundColor(getResources().getColor(R.color.valtetro_yellow))
                .titleColor(getResources().getColor(R.color.text_color_white))
                .titleGravity(GravityEnum.CENTER)
                .positiveColor(getResources().getColor(R.color.text_color_white))
                .neutralColor(getResources().getColor(R.color.text_color_white))
                .input("请输入密码", "", false, new MaterialDialog.InputCallback(){
                    @Override
                    public void onInput(final MaterialDialog dialog, CharSequence input) {
                        // Schedules a call 30 ms later that shows the soft keyboard for the
                        // dialog's focused view. The null check runs when the delay expires.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(dialog!=null){
                                    DingUtils.showInputMethod(getApplicationContext(), dialog.getCurrentFocus());
                                }
                            }
                        },30);
                        // Captured as final so the nested request callbacks can still read it
                        // after onInput returns.
                        final String strPassword = input.toString();
                        GlobalParam.gHttpMethod.getLoginKey(GlobalParam.mUserInfo.getPhone().toString(), new HttpInterface.GeneralCallback(){
                            public void onSuccess(Object... params){
                                String salt = (String)params[0];
                                // The login key from params[1] is put before the raw password, and
                                // the combined string is MD5-hashed. For key "k" and password "p",
                                // the hashed string is "kp". The hash, not the raw password, is
                                // what gets passed to Login.
                                String strKeyValue = (String)params[1] + strPassword;
                                String strPwd = MD5Util.toMd5(strKeyValue.getBytes(), false);
                                String osId = DingUtils.getOsId();
                                GlobalParam.gHttpMethod.Login(GlobalParam.mUserInfo.getPhone().toString(), strPwd, osId, new HttpInterface.GeneralCallback(){
                                    public void onSuccess(Object... params){
                                        // The new-number screen opens only after Login succeeds.
                                        // This screen is not finished, so it stays on the back
                                        // stack.
                                        Intent intent = new Intent(BindPhoneActivity.this, BindNewActivity.class);
                                        startActivity(intent);
                                    }

                                    public void onError(int iErrorId, final String strMsg){
                                        mToastCommon.ToastShow(BindPhoneActivity.this,R.drawable.toast_style_red, -1, strMsg);
                                    }

                                    public void onWrong(int iErrorId, final String strMsg){
                                        mToastCommon.ToastShow(BindPhoneActivity.this,R.drawable.toast_style_red, -1, strMsg);
                                    }
                                });
                            }

                            // A failed key request ends the flow here with a red toast, so Login
                            // is never attempted.
                            public void onError(int iErrorId, final String strMsg){
                                mToastCommon.ToastShow(BindPhoneActivity.this,R.drawable.toast_style_red, -1, strMsg);
                            }

                            public void onWrong(int iErrorId, final String strMsg){
                                mToastCommon.ToastShow(BindPhoneActivity.this,R.drawable.toast_style_red, -1, strMsg);
                            }
                        });
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Both button handlers only dismiss the dialog. The password check runs from the
                // input callback above, not from these handlers.
                dialog.dismiss();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        })
                .show();
    }

    private void colseActivity(){
        mCtMysettingTitilebar.setAction(new CustomTitlebar.TitleBarOnClickListener(){
            @Override
            public void performAction(View view){
                // Only the left icon acts. The right text and the right icon are ignored.
                switch (view.getId()) {
                    case R.id.iv_left:
                        BindPhoneActivity.this.finish();
                        break;
                    case R.id.tv_right:
                        break;
                    case R.id.iv_right:
                        break;
                }
            }
        });
    }
}
