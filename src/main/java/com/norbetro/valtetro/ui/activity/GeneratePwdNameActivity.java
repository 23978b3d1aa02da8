/*
 * Last step of adding a lock password: the user names a LockPasswordInfo passed in through the
 * Intent, and the OK button works only while the name is not empty. generateName writes the name
 * into the object. It then either hands the password to the BLE manager when the parent is "GOD",
 * or sends it through addPwdGateway. addPwdGateway AES-CBC encrypts the value with the BLE
 * manager's secret and posts it to the server. The uuid, user id and user name are read only in
 * the non-"GOD" case, which is the only case that uses them.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.AesUtil;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.HashMap;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class GeneratePwdNameActivity extends BaseActivity {


    @BindView(R.id.edit_pwd_name)
    EditText edit_pwd_name;

    @BindView(R.id.iv_clear)
    ImageView iv_clear;

    @BindView(R.id.tv_pwd_value)
    TextView tv_pwd_value;

    @BindView(R.id.btn_ok)
    Button btn_ok;

    private ToastCommon mToastCommon;
    private YDBleManager mYDBleManager;
    private LockPasswordInfo mAddPasswordInfo;

    private String mParent;
    private String uuid;
    private String mUserName;
    private String mUserId;
    private HttpMethod4C mHttpMethod4C;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_pwd_name);
        ButterKnife.bind(this);
        initUI();
        mToastCommon = ToastCommon.createToastConfig();
        mYDBleManager = YDBleManager.getInstance();
        mHttpMethod4C = new HttpMethod4C();
        mParent = getIntent().getStringExtra("parent");
        mAddPasswordInfo = (LockPasswordInfo) getIntent().getSerializableExtra("addLockPassword");
        // mParent must be present in the Intent; a null value throws here. For "GOD", uuid and the
        // user fields stay null.
        if (!mParent.equalsIgnoreCase("GOD")) {
            uuid = getIntent().getStringExtra("uuid");
            mUserId = getIntent().getStringExtra("userid");
            mUserName = getIntent().getStringExtra("username");
        }
    }

    /**
     * The OK button starts unclickable and is enabled only by the watcher below once text is
     * typed.
     */
    void initUI() {
        btn_ok.setClickable(false);
        edit_pwd_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name greys out the button, disables it and hides the clear icon; any
                // text reverses all three.
                if (TextUtils.isEmpty(s.toString())) {
                    btn_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_grey));
                    btn_ok.setClickable(false);
                    iv_clear.setVisibility(View.INVISIBLE);
                } else {
                    btn_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_style_color));
                    btn_ok.setClickable(true);
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.iv_clear)
    public void clearName() {
        // Setting empty text fires the watcher, which disables OK and hides this icon again.
        edit_pwd_name.setText("");
    }

    @OnClick({R.id.btn_ok})
    public void generateName() {
        mAddPasswordInfo.setName(edit_pwd_name.getText().toString());
        // The "GOD" check ignores case, the same as in onCreate, so both branch choices agree.
        if (mParent.equalsIgnoreCase("GOD")) {
            mYDBleManager.addPwd2Lock(mAddPasswordInfo);
        } else {
            // The timestamp is stored in seconds under a key that includes the password name. It
            // is written before the request is sent, so it is kept even if the add fails.
            SPUtil.getInstance(this).put("add_pwd_refresh_time" + mAddPasswordInfo.getName(), System.currentTimeMillis() / 1000L);
            // The user name is passed in the phone slot, and the country code is always "+86".
            addPwdGateway(mAddPasswordInfo, uuid, mUserName, "+86", mUserId);
        }
    }

    public void addPwdGateway(LockPasswordInfo pwd, String uuid, String phone, String country_code, String userid) {
        HashMap params = HttpManager.getGeneralParamMap(this, "/api/lock/v1/pwd/operations/add");
        params.put("uuid", uuid);
        String pwdv = "";
        // If encryption throws, the request is not sent.
        try {
            pwdv = AesUtil.cbcEncrypt(pwd.getPwdValue(), YDBleManager.getInstance().getCryptSecret());
            params.put("password", pwdv);
        } catch (Exception e) {
            e.printStackTrace();
            mToastCommon.ToastShow(GeneratePwdNameActivity.this, R.drawable.toast_style_red, -1, "添加密码失败");
            return;
        }
        // String concatenation turns a null value into the text "null" rather than leaving the
        // field out; a null phone is sent as "null".
        params.put("name", "" + pwd.getName());
        params.put("phone", "" + phone);
        params.put("country_code", "" + country_code);
        params.put("userid", "" + userid);
        // Only success closes the screen. onError shows a generic failure toast, and onWrong shows
        // the server's message, leaving the user here to retry.
        HttpMethod4C.addPwd(this, new RequestParams(params), new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... object) {
                mToastCommon.ToastShow(GeneratePwdNameActivity.this, R.drawable.toast_style, -1, "密码已生效");
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                mToastCommon.ToastShow(GeneratePwdNameActivity.this, R.drawable.toast_style_red, -1, "添加密码失败");
            }

            @Override
            public void onWrong(String msg) {
                mToastCommon.ToastShow(GeneratePwdNameActivity.this, R.drawable.toast_style_red, -1, msg);
            }
        });
    }
}
