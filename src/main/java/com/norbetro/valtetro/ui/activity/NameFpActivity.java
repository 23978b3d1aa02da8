/*
 * Lets the user name a fingerprint in one of two modes, chosen by the "fp_name_type" extra. Mode 1
 * renames an existing fingerprint through a server call and returns the new name as the activity
 * result. Mode 0 names a newly enrolled fingerprint and passes the name on to AddFpActivity. The
 * name comes from the edit box or from a tapped preset tag, and a text watcher enables the
 * title-bar confirm button only while the text is non-empty and has no spaces. For some lock
 * models in mode 0, a toggle marks the fingerprint as a stress fingerprint and shows two
 * alarm-phone rows, which use "未设置" as their unset marker. Tapping the toggle checks the lock's
 * parent and counts its stress fingerprints on the server, and the Handler applies the result on
 * the main thread.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.TagAdapter;
import com.norbetro.valtetro.common.Constants;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.valtetro.view.flowTag.FlowTagLayout;
import com.norbetro.valtetro.view.flowTag.OnTagSelectListener;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.EditText;

public class NameFpActivity extends BaseActivity {

    /**
     * Code of the only message mUIHandler reacts to. It is sent once the stress-fingerprint count
     * has been fetched and stored in mStressFpTotalCount.
     */
    private final static int MSG_UPDATE_ADD_STRESS_FP_OPEN_CLOSE = 0;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.edit_fp_name)
    EditText edit_fp_name;
    @BindView(R.id.ft_fp)
    FlowTagLayout ft_fp;
    @BindView(R.id.iv_clear)
    ImageView iv_clear;
    @BindView(R.id.rl_add_stress_fp)
    RelativeLayout rl_add_stress_fp;
    @BindView(R.id.toggle_add_stress_fp)
    ToggleButton toggle_add_stress_fp;
    @BindView(R.id.tv_add_stress_fp_des)
    TextView tv_add_stress_fp_des;
    @BindView(R.id.tv_add_stress_fp_notice)
    TextView tv_add_stress_fp_notice;
    @BindView(R.id.rl_stress_fp_alarm_phone_first)
    RelativeLayout rl_stress_fp_alarm_phone_first;
    @BindView(R.id.rl_stress_fp_alarm_phone_second)
    RelativeLayout rl_stress_fp_alarm_phone_second;
    @BindView(R.id.tv_stress_fp_alarm_phone_first_des)
    net.qiujuer.genius.ui.widget.TextView tv_stress_fp_alarm_phone_first_des;
    @BindView(R.id.tv_stress_fp_alarm_phone_second_des)
    net.qiujuer.genius.ui.widget.TextView tv_stress_fp_alarm_phone_second_des;

    private ToastCommon mToastCommon;
    /**
     * Taken from the "parent" extra. When it is empty or equal to "GOD", openAddStressFp shows the
     * gateway dialog and does not query the server.
     */
    private String mParent;
    /**
     * Created only in mode 0, which is also the only mode where the stress toggle row can become
     * visible and reach getStressFpTotalCount.
     */
    private HttpMethod4C mHttpMethod4C;

    private TagAdapter<String> mFpTagAdapter;
    /**
     * 1 means rename an existing fingerprint, 0 means name a new one, and -1 means the extra was
     * missing. With -1, none of the mode branches in initUI, the title bar or the back key run.
     */
    private int mFpNameType;
    private String mUuid;
    private int mFpId;
    private String mFpName;
    private String mUserId;
    private String mLockModel;

    /**
     * Number of the lock's fingerprints with is_danger == 1. The server callback writes it and
     * mUIHandler reads it to decide the toggle state.
     */
    private int mStressFpTotalCount = 0;

    /**
     * The intent extras must be read before initUI, because initUI branches on mFpNameType and
     * mLockModel. initFpData runs after initUI because it fills mFpTagAdapter, which initUI
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_name_fp);
        ButterKnife.bind(this);

        mFpNameType = getIntent().getIntExtra("fp_name_type", -1);
        mUuid = getIntent().getStringExtra("uuid");
        mFpId = getIntent().getIntExtra("fp_id", -1);
        mUserId = getIntent().getStringExtra("userid");
        mFpName = getIntent().getStringExtra("nickname");
        mParent = getIntent().getStringExtra("parent");
        mLockModel = getIntent().getStringExtra("lock_model");

        mToastCommon = ToastCommon.createToastConfig();

        initUI();
        initFpData();
    }

    void initUI() {
        // ButterKnife has already bound this field, so this lookup returns the same view.
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    // Back arrow. Mode 1 simply closes, while mode 0 goes through the confirmation
                    // dialog in quit.
                    case R.id.iv_left:
                        if (mFpNameType == 1) {
                            finish();
                        } else if (mFpNameType == 0) {
                            quit();
                        }
                        break;
                    // Confirm button. Mode 1 validates and renames on the server. Mode 0
                    // validates, then either forwards to AddFpActivity when the network is
                    // connected or shows the no-network dialog.
                    case R.id.tv_right:
                        if (mFpNameType == 1) {
                            if (checkFpNameIsAvailable()) {
                                modifyFpName();
                            }
                        } else if (mFpNameType == 0) {
                            // Logs the result of the name check. As a side effect, the check hides
                            // the soft keyboard.
                            MyLogger.ddLog("NameFpActivity").e("命名:" + checkFpNameIsAvailable());
                            if (checkFpNameIsAvailable()) {
                                if (NetUtils.isConnected(NameFpActivity.this)) {
                                    nameFpReturnAppFp();
                                } else {
                                    showDialogNoNetwork();
                                }
                            }
                        }
                        break;
                }
            }
        });

        mFpTagAdapter = new TagAdapter<>(this);
        // In single-check mode, selectedList normally holds one position, so the loop copies just
        // that tag's text. For example, tapping the third tag puts "老公的指纹" into the box with the
        // cursor at its end.
        ft_fp.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        ft_fp.setAdapter(mFpTagAdapter);
        ft_fp.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // An empty selection, such as a tag being unchecked, leaves the typed name
                // unchanged.
                if (null != selectedList && selectedList.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int position : selectedList) {
                        stringBuilder.append(parent.getAdapter().getItem(position));
                    }
                    edit_fp_name.setText(stringBuilder.toString());
                    edit_fp_name.setSelection(stringBuilder.toString().length());
                }
            }
        });

        // The confirm button starts disabled. The setText calls further down fire the watcher,
        // which enables it for valid text; in mode 1, a null "nickname" extra gives empty text, so
        // the button stays disabled.
        tv_right.setClickable(false);
        tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
        edit_fp_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText from tags, prefill and
                // clear, so the button state always follows the current text.
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    tv_right.setClickable(false);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
                } else if(content.contains(" ")) {
                    mToastCommon.ToastShow(NameFpActivity.this, R.drawable.toast_style_red, -1, "昵称中不能包含空白字符！");
                    tv_right.setClickable(false);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_default_color));
                } else {
                    tv_right.setClickable(true);
                    tv_right.setTextColor(getResources().getColor(R.color.valtetro_title_right_tv_press_color));
                }
            }
        });

        // Mode 1 prefills the stored nickname. Mode 0 prefills "我的指纹", which is also the first
        // preset tag.
        if (mFpNameType == 1) {
            titlebar.setTilte("修改指纹名称");
            edit_fp_name.setText(mFpName);
        } else if (mFpNameType == 0) {
            titlebar.setTilte("设置指纹名称");
            edit_fp_name.setText("我的指纹");

            mHttpMethod4C = new HttpMethod4C();

            // The stress-fingerprint row appears only for models in LOCK_F3S_F3P_MODEL_ARR or the
            // three named models. Otherwise the row stays hidden, and nameFpReturnAppFp never
            // prompts about a missing alarm phone.
            if(DingUtils.isHave(Constants.LOCK_F3S_F3P_MODEL_ARR, mLockModel)
                    || TextUtils.equals("TFPL801", mLockModel)
                    || TextUtils.equals("PFPL802", mLockModel)
                    || TextUtils.equals("PFPL803", mLockModel)) {
                rl_add_stress_fp.setVisibility(View.VISIBLE);
                tv_add_stress_fp_des.setVisibility(View.VISIBLE);
                tv_add_stress_fp_notice.setVisibility(View.VISIBLE);

                // The toggle's own change callback keeps the phone rows in step with its state.
                // openAddStressFp also changes the toggle after the server check.
                toggle_add_stress_fp.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        showAlarmPhoneView(on);
                    }
                });

                // An "is_danger" extra of 1 starts the screen with the toggle on and both phone
                // rows shown.
                if(getIntent().getIntExtra("is_danger", 0) == 1) {
                    toggle_add_stress_fp.setToggleOn();

                    showAlarmPhoneView(true);
                }
            }
        }

        // Moves the cursor to the end of whatever text was prefilled. This runs for every mode.
        edit_fp_name.setSelection(edit_fp_name.getText().length());

    }

    /**
     * Both alarm-phone rows are always shown or hidden together. GONE also removes them from the
     * layout.
     */
    private void showAlarmPhoneView(boolean show) {
        if(show) {
            rl_stress_fp_alarm_phone_first.setVisibility(View.VISIBLE);
            rl_stress_fp_alarm_phone_second.setVisibility(View.VISIBLE);
        } else {
            rl_stress_fp_alarm_phone_first.setVisibility(View.GONE);
            rl_stress_fp_alarm_phone_second.setVisibility(View.GONE);
        }
    }

    /**
     * The list order sets the positions that the tag listener later reports.
     */
    private void initFpData() {
        List<String> mFpTagList = new ArrayList<>();
        mFpTagList.add("我的指纹");
        mFpTagList.add("老婆的指纹");
        mFpTagList.add("老公的指纹");
        mFpTagList.add("孩子的指纹");
        mFpTagList.add("爸爸的指纹");
        mFpTagList.add("妈妈的指纹");

        mFpTagAdapter.onlyAddAll(mFpTagList);
    }

    /**
     * Clears the tag selection and the text. The watcher then disables the confirm button.
     */
    @OnClick(R.id.iv_clear)
    public void clear() {
        ft_fp.clearAllOption();
        edit_fp_name.setText("");
    }

    /**
     * Hides the keyboard on every call, then strips all spaces. It returns true if anything
     * remains, so "  " fails and shows the "please enter a name" toast. The boxed Boolean is
     * unboxed by its callers.
     */
    public Boolean checkFpNameIsAvailable() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_fp_name.getWindowToken(), 0);

        String fp_name = edit_fp_name.getText().toString().replace(" ", "");

        if(!TextUtils.isEmpty(fp_name)) {
            return true;
        }

        mToastCommon.ToastShow(NameFpActivity.this, R.drawable.toast_style, -1, "请输入指纹名称!");
        return false;
    }

    /**
     * Cancel keeps the user on this screen. OK starts AddFpActivity with no "fp_name" extra and
     * does not finish this activity.
     */
    void quit() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("指纹已经在锁内录入成功，继续返回将会把指纹命名为“指纹X”，是否继续？");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
            }
        });
        dialogUtils.setOkBtnText("继续");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent i = new Intent(NameFpActivity.this, AddFpActivity.class);
                startActivity(i);
            }
        });
        dialogUtils.show();
    }

    /**
     * Both buttons call nameFpReturnAppFp, so either choice carries on with the current name and
     * phone numbers.
     */
    private void showDialogNoNetwork() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("指纹名称设置失败，将被默认为“指纹X”，或更换网络后重试");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setCancelBtnText("取消重试");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                nameFpReturnAppFp();
            }
        });
        dialogUtils.setOkBtnText("继续保存");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                nameFpReturnAppFp();
            }
        });
        dialogUtils.show();
    }

    /**
     * Builds the alarm list from the two rows, treating empty text and "未设置" as unset. For
     * example, first "A" and second "B" gives "A,B"; first unset and second "B" gives "B"; first
     * "A" and second unset gives "A"; both unset gives "".
     */
    private void nameFpReturnAppFp() {
        String alarm_phone_first = tv_stress_fp_alarm_phone_first_des.getText().toString();
        String alarm_phone_second = tv_stress_fp_alarm_phone_second_des.getText().toString();

        if(TextUtils.isEmpty(alarm_phone_first) || TextUtils.equals(alarm_phone_first, "未设置")) {
            alarm_phone_first = "";
        }

        String alarm_phone = "";

        if(!TextUtils.isEmpty(alarm_phone_second) && !TextUtils.equals(alarm_phone_second, "未设置")) {
            alarm_phone = alarm_phone_first;
            if(TextUtils.isEmpty(alarm_phone)) {
                alarm_phone = alarm_phone_second;
            } else {
                alarm_phone += "," + alarm_phone_second;
            }
        } else {
            alarm_phone = alarm_phone_first;
        }

        // An empty list blocks only when the stress row is visible and the toggle is on; in that
        // case the user must confirm in a dialog. Otherwise AddFpActivity gets the space-free
        // name, the list and is_danger as 1 or 0.
        if(TextUtils.isEmpty(alarm_phone) && rl_add_stress_fp.getVisibility() == View.VISIBLE && toggle_add_stress_fp.isToggleOn()) {
            showDialogNoAlarmCall(alarm_phone);
        } else {
            Intent in = new Intent(NameFpActivity.this, AddFpActivity.class);
            in.putExtra("fp_name", edit_fp_name.getText().toString().replaceAll(" ", ""));
            in.putExtra("alarm_call", alarm_phone);
            in.putExtra("is_danger", toggle_add_stress_fp.isToggleOn() ? 1 : 0);
            startActivity(in);
        }
    }

    /**
     * The only caller passes an empty list, so confirming here forwards an empty "alarm_call" with
     * is_danger taken from the toggle.
     */
    private void showDialogNoAlarmCall(final String alram_phone) {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("您未设置手机号");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
            }
        });
        dialogUtils.setOkBtnText("继续");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent in = new Intent(NameFpActivity.this, AddFpActivity.class);
                in.putExtra("fp_name", edit_fp_name.getText().toString().replaceAll(" ", ""));
                in.putExtra("alarm_call", alram_phone);
                in.putExtra("is_danger", toggle_add_stress_fp.isToggleOn() ? 1 : 0);
                startActivity(in);
            }
        });
        dialogUtils.show();
    }

    private void modifyFpName() {
        // Spaces are removed before sending, and the same value is returned to the caller on
        // success.
        final String fp_name = edit_fp_name.getText().toString().replaceAll(" ", "");

        // The general request parameters for the nickname endpoint are extended with the lock
        // uuid, the fingerprint id (-1 if the extra was missing), the new name and the user id.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/fp/nickname");
        params.put("uuid", mUuid);
        params.put("fp_id", mFpId);
        params.put("nickname", fp_name);
        params.put("userid", mUserId);

        GlobalParam.gHttpMethod.modifyFpName(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mToastCommon.ToastShow(NameFpActivity.this, R.drawable.toast_style, -1, "指纹名称修改成功");
                Intent i = new Intent();
                i.putExtra("nickname", fp_name);
                setResult(RESULT_OK, i);
                finish();
            }

            // onError shows a toast and closes without setting a result. onWrong only shows a
            // toast and leaves the screen open so the user can try again.
            @Override
            public void onError(int code, String error) {
                mToastCommon.ToastShow(NameFpActivity.this, R.drawable.toast_style_red, -1, "指纹名称修改失败");
                finish();
            }

            @Override
            public void onWrong(int code, String error) {
                mToastCommon.ToastShow(NameFpActivity.this, R.drawable.toast_style_red, -1, "指纹名称修改失败");
            }
        });
    }

    /**
     * Tapping the toggle starts the gateway check. An empty or "GOD" parent only shows the gateway
     * dialog; any other parent fetches the stress-fingerprint count first.
     */
    @OnClick(R.id.toggle_add_stress_fp)
    public void openAddStressFp() {
        if(TextUtils.isEmpty(mParent) || TextUtils.equals(mParent, "GOD")) {
            showStressFpNoCenterDialog();
        } else {
            getStressFpTotalCount();
        }
    }

    /**
     * On success, the callback expects a SyncFingerprintsResult at index 1 and counts the entries
     * with is_danger == 1. For example, flags 1, 0, 1 give a count of 2. The result goes through
     * mUIHandler so the toggle is changed on the main thread. The error paths only show a toast
     * and leave the toggle as it is.
     */
    private void getStressFpTotalCount() {
        mHttpMethod4C.getFpListFromServer(mContext, mUuid, new HttpInterface.GeneralCallbackInBle() {
            @Override
            public void onSuccess(Object... objects) {
                ProgressUtils.cancel();

                SyncFingerprintsResult result = (SyncFingerprintsResult)objects[1];
                List<FingerPrint> fingerPrints = result.getFingerPrints();

                int stress_fp_count = 0;

                for(FingerPrint fingerPrint : fingerPrints) {
                    if(fingerPrint.getIs_danger() == 1) {
                        stress_fp_count ++;
                    }
                }

                mStressFpTotalCount = stress_fp_count;

                mUIHandler.sendEmptyMessage(MSG_UPDATE_ADD_STRESS_FP_OPEN_CLOSE);
            }

            @Override
            public void onError(int code, String error) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "" + error);
            }

            @Override
            public void onWrong(String error) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络异常");
            }
        });
    }

    /**
     * A Handler created without a looper binds to the thread that builds this activity field,
     * which is the main thread, so handleMessage may touch views.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == MSG_UPDATE_ADD_STRESS_FP_OPEN_CLOSE) {
                // With fewer than 3 stress fingerprints, the toggle is flipped from its current
                // state and the phone rows follow. With 3 or more, the toggle is forced off and
                // the limit dialog is shown; for example, a count of 3 turns the toggle off.
                if(mStressFpTotalCount < 3) {
                    if(toggle_add_stress_fp.isToggleOn()) {
                        //强制关闭
                        toggle_add_stress_fp.setToggleOff();
                        showAlarmPhoneView(false);
                    } else {
                        //强制打开
                        toggle_add_stress_fp.setToggleOn();
                        showAlarmPhoneView(true);
                    }

                } else {
                    //强制关闭
                    toggle_add_stress_fp.setToggleOff();
                    showAlarmPhoneView(false);
                    showStressFpNoAddDialog();
                }
            }
        }
    };

    /**
     * The server reply can arrive after the activity has started closing, so the dialog is skipped
     * in that case rather than attached to a window that is going away.
     */
    private void showStressFpNoAddDialog() {
        if (isFinishing()) {
            //activity 已结束时不再弹框
            return;
        }

        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("每个门锁最多支持三个胁迫指纹，请删除其它的胁迫指纹，再进行添加");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        dialogUtils.show();
    }

    /**
     * An unset first row opens the phone setting screen as order 1, stress type 2, with request
     * 3005, and passes the second number only if it is set. A set row opens the clear/modify sheet
     * instead.
     */
    @OnClick(R.id.rl_stress_fp_alarm_phone_first)
    public void setFirstAlarmPhone() {
        if(TextUtils.equals(tv_stress_fp_alarm_phone_first_des.getText().toString(), "未设置")) {
            Intent intent = new Intent(this, AlarmPhoneSettingActivity.class);
            intent.putExtra("lock_add_alarm_phone_type", 2);//胁迫指纹
            intent.putExtra("lock_alarm_phone_order", 1);
            String alarm_phone_second = tv_stress_fp_alarm_phone_second_des.getText().toString();
            if(!TextUtils.equals(alarm_phone_second, "未设置")) {
                intent.putExtra("lock_alarm_phone_second", alarm_phone_second);
            }

            startActivityForResult(intent, 3005);
        } else {
            showCommonFullScreenDialog(R.id.rl_stress_fp_alarm_phone_first);
        }
    }

    /**
     * Mirrors setFirstAlarmPhone for the second row: order 2, request 3006, and the first number
     * is passed only if set.
     */
    @OnClick(R.id.rl_stress_fp_alarm_phone_second)
    public void setSecondAlarmPhone() {
        if(TextUtils.equals(tv_stress_fp_alarm_phone_second_des.getText().toString(), "未设置")) {
            Intent intent = new Intent(this, AlarmPhoneSettingActivity.class);
            intent.putExtra("lock_add_alarm_phone_type", 2);//胁迫指纹
            intent.putExtra("lock_alarm_phone_order", 2);
            String alarm_phone_first = tv_stress_fp_alarm_phone_first_des.getText().toString();
            if(!TextUtils.equals(alarm_phone_first, "未设置")) {
                intent.putExtra("lock_alarm_phone_first", alarm_phone_first);
            }

            startActivityForResult(intent, 3006);
        } else {
            showCommonFullScreenDialog(R.id.rl_stress_fp_alarm_phone_second);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 3005 updates the first row and 3006 the second. An empty trimmed number falls
        // back to "未设置", so the row counts as unset again. Results other than RESULT_OK leave both
        // rows unchanged.
        if(resultCode == RESULT_OK) {
            if(requestCode == 3005) {
                String alarm_phone_first = data.getStringExtra("lock_name_fp_alarm_phone").trim();
                if(TextUtils.isEmpty(alarm_phone_first)) {
                    alarm_phone_first = "未设置";
                }
                tv_stress_fp_alarm_phone_first_des.setText(alarm_phone_first);
            } else if(requestCode == 3006) {
                String alarm_phone_second = data.getStringExtra("lock_name_fp_alarm_phone").trim();
                if(TextUtils.isEmpty(alarm_phone_second)) {
                    alarm_phone_second = "未设置";
                }
                tv_stress_fp_alarm_phone_second_des.setText(alarm_phone_second);
            }
        }
    }

    /**
     * Shows an information-only dialog whose OK button does nothing else.
     */
    private void showStressFpNoCenterDialog() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("门锁添加胁迫指纹需要绑定网关，请先去网关再进行添加");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        dialogUtils.show();
    }

    /**
     * 弹框提示清空操作还是设置修改操作
     */
    private void showCommonFullScreenDialog(final int relativeLayoutId){
        // Bottom sheet that offers clear, modify or cancel for the row whose id is passed in. Each
        // button dismisses the dialog after its action.
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_telephone_alarm_full_screen, null);
        layout.setMinimumWidth(10000);//使弹框宽度铺满屏幕

        Button btn_alarm_phone_clear = (Button) layout.findViewById(R.id.bt_telephone_alarm_full_screen_clear);
        Button btn_alarm_phone_modify = (Button) layout.findViewById(R.id.bt_telephone_alarm_full_screen_modify);
        Button btn_alarm_phone_cancel = (Button) layout.findViewById(R.id.bt_telephone_alarm_full_screen_cancel);
        btn_alarm_phone_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除报警号码内容
                clearAlarmPhone(relativeLayoutId);
                dialog.dismiss();
            }
        });

        btn_alarm_phone_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入报警号码设置界面
                enterPhoneSettingActivity(relativeLayoutId);
                dialog.dismiss();
            }
        });
        btn_alarm_phone_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The window attributes are applied before setContentView and show, so the sheet opens
        // anchored to the bottom.
        WindowManager.LayoutParams wm_lp = dialog.getWindow().getAttributes();
        wm_lp.x = 0; // 新位置X坐标
        wm_lp.y = -1000; // 新位置Y坐标
        wm_lp.gravity = Gravity.BOTTOM;//设置Dialog底部显示
        dialog.onWindowAttributesChanged(wm_lp);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);//点击弹框外部可关闭
        dialog.show();
    }

    /**
     * 清除报警手机号码内容
     */
    private void clearAlarmPhone(int relativeLayoutId){
        // Writing the "未设置" marker makes the row count as unset in nameFpReturnAppFp, and the next
        // tap on it opens the setting screen directly.
        switch (relativeLayoutId){
            case R.id.rl_stress_fp_alarm_phone_first: {
                tv_stress_fp_alarm_phone_first_des.setText("未设置");
                break;
            }
            case R.id.rl_stress_fp_alarm_phone_second: {
                tv_stress_fp_alarm_phone_second_des.setText("未设置");
                break;
            }
        }
    }

    /**
     * 点击弹框中"修改"按钮后，进入报警号码设置界面
     */
    private void enterPhoneSettingActivity(int relativeLayoutId) {
        // Unlike the unset path in setFirstAlarmPhone, the modify path also passes the row's own
        // current number so it can be edited. It uses the same request codes, so onActivityResult
        // updates the same row.
        switch (relativeLayoutId) {
            case R.id.rl_stress_fp_alarm_phone_first:
            {
                Intent intent = new Intent(this, AlarmPhoneSettingActivity.class);
                intent.putExtra("lock_add_alarm_phone_type", 2);//胁迫指纹
                intent.putExtra("lock_alarm_phone_order", 1);
                intent.putExtra("lock_alarm_phone_first", tv_stress_fp_alarm_phone_first_des.getText().toString());

                String alarm_phone_second = tv_stress_fp_alarm_phone_second_des.getText().toString();
                if(!TextUtils.equals(alarm_phone_second, "未设置")) {
                    intent.putExtra("lock_alarm_phone_second", alarm_phone_second);
                }
                startActivityForResult(intent, 3005);
                break;
            }
            case R.id.rl_stress_fp_alarm_phone_second: {
                Intent intent = new Intent(this, AlarmPhoneSettingActivity.class);
                intent.putExtra("lock_add_alarm_phone_type", 2);//胁迫指纹
                intent.putExtra("lock_alarm_phone_order", 2);

                String alarm_phone_first = tv_stress_fp_alarm_phone_first_des.getText().toString();
                if(!TextUtils.equals(alarm_phone_first, "未设置")) {
                    intent.putExtra("lock_alarm_phone_first", alarm_phone_first);
                }

                intent.putExtra("lock_alarm_phone_second", tv_stress_fp_alarm_phone_second_des.getText().toString());
                startActivityForResult(intent, 3006);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 0, Back is consumed and the quit confirmation is shown. In mode 1, the activity
        // finishes and the key still reaches super. Any other mode falls straight through to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFpNameType == 1) {
                finish();
            } else if (mFpNameType == 0) {
                quit();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
