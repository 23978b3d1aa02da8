/*
 * Lets the user rename an NFC door card. The launching Intent supplies the card's uuid, current
 * nickname, user id and card id, and the nickname prefills the edit field. On save, the name has
 * its spaces and line breaks removed, is validated, and is sent with those identifiers through the
 * shared HTTP method object. Both the title bar's right text and the bound save button lead to
 * onSaveClicked. On success the cleaned name goes back to the caller under NFC_NICKNAME with
 * RESULT_OK and the screen closes; server errors are shown through a shared toast helper.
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
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.Button;

public class ModifyNfcCardNameActivity extends BaseActivity {
    /**
     * Intent extra keys the launching screen must use; NFC_NICKNAME also keys the result Intent
     * returned after a successful save.
     */
    public static final String UUID = "uuid";
    public static final String NFC_NICKNAME = "nickname";
    public static final String NFC_CARD_ID = "nfc_card_id";
    public static final String NFC_USER_ID = "nfc_user_id";

    private static final String TAG = "ModifyNfcCardNameActivity";

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.btn_save)
    Button btn_save;

    private ToastCommon mToastCommon;

    private String mUuid = "";
    private String mName = "";
    private String mUserId = "";
    /**
     * Read with a default of -1, so a launch without NFC_CARD_ID sends -1 as card_id.
     */
    private int mNfcCardId;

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
        titlebar.setTilte("修改NFC门卡名称");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                    case R.id.tv_right:
                        //保存
                        onSaveClicked();
                        break;
                }
            }
        });
        titlebar.setTvRight("保存");

        et_name.setHintTextColor(Color.parseColor("#cccccc"));

        // Asks the window to show the soft keyboard whenever it gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the color of the right save text changes: grey while the field is empty,
                // yellow once it has text. Tapping it still calls onSaveClicked, which rejects an
                // empty name itself.
                if (TextUtils.isEmpty(s.toString())) {
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    titlebar.setTvRightTextColor(getResources().getColor(R.color.valtetro_yellow));
                }
            }
        });

        // getStringExtra yields null for an absent key, which replaces the empty-string defaults
        // above.
        mUuid = getIntent().getStringExtra(UUID);
        mName = getIntent().getStringExtra(NFC_NICKNAME);
        mUserId = getIntent().getStringExtra(NFC_USER_ID);
        mNfcCardId = getIntent().getIntExtra(NFC_CARD_ID,-1);
        et_name.setText(mName);
        MyLogger.ddLog(TAG).e("---NFCDetail"+mName);
        et_name.setSelection(et_name.getText().toString().length()); //将光标移至文字末尾
    }

    /**
     * Clears the field from the delete icon; the TextWatcher then greys the save text.
     */
    @OnClick(R.id.iv_delete)
    public void onDelClicked() {
        et_name.setText("");
    }

    @OnClick(R.id.btn_save)
    public void onSaveClicked() {
        // Removes every space and every CR or LF before validation. For example, "Front Door"
        // becomes "FrontDoor", and input made only of spaces or line breaks counts as empty.
        String device_name = et_name.getText().toString().replaceAll(" ","").replaceAll("\r|\n","");

        if(TextUtils.isEmpty(device_name)){
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1,"请输入NFC门卡名称" );
            return;
        }

        if(device_name.contains("&")){
            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1,"&是非法字符，请重新输入" );
            return;
        }

        // 规则：不超过10个字
        if(device_name.length()>10){
            mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1,"输入的字数不能超过10" );
            return;
        }

        // Builds the common request parameters; a null result ends the save quietly, with no
        // toast.
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), HttpUrl.METHOD_MODIFY_DEVICE_NAME);
        if (params == null) return;
        params.put("uuid", mUuid + "");
        params.put("nickname",device_name);
        params.put("card_id",mNfcCardId);
        params.put("userid",mUserId);

        // The request is asynchronous; the activity stays open until one of the callbacks below
        // runs.
        GlobalParam.gHttpMethod.modifyNfcCardName(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // 修改成功
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "修改成功啦");

                Intent i = new Intent();
                // Returns the stripped name that was sent, not the raw field text.
                i.putExtra(NFC_NICKNAME,device_name);
                setResult(RESULT_OK,i);
                finish();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Error and wrong responses are handled the same way, by the shared toast helper.
                DingUtils.showErrorAndWrongToastCommon(mContext, errCode, errMsg);
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errCode, errMsg);
            }
        });

    }


}
