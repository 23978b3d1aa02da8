/*
 * Collects a name and one or two alarm phone numbers for a new stress fingerprint, then hands them
 * to AddFpActivity. The name is typed or picked from a single-choice row of preset tags. A phone
 * is typed or picked from a list of the lock's members loaded from the server. Every edit runs
 * checkCanSave, which enables the title bar's right action only when a name is present and the
 * first phone has at least 11 characters. The member list loads in two chained requests, device
 * members first and then account members, and rows match nicknames by user id when drawn.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.TagAdapter;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.valtetro.view.flowTag.FlowTagLayout;
import com.norbetro.valtetro.view.flowTag.OnTagSelectListener;
import com.norbetro.ydbleapi.util.MyLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.EditText;

public class NameStressFpActivity extends BaseActivity {
    public static final String TAG = "NameStressFpActivity";
    private CommonAdapter<AuthMemberInfo> mAuthAdapter;
    private List<AuthMemberInfo> mAuthMemberList = new ArrayList<>();
    private List<MemberInfo> mMemberList = new ArrayList<>();
    private ToastCommon mToastCommon;
    private FingerPrint mStressFp;
    private String mUuid;
    private LockInfo mLockInfo;
    /**
     * Message code that asks mUIHandler to redraw the phone list once account members, and so
     * nicknames, have arrived.
     */
    private final int UI_REFRESH_PHONE = 100;
    @BindView(R.id.edit_fp_name)
    EditText edit_fp_name;
    @BindView(R.id.iv_clear)
    ImageView iv_clear;
    @BindView(R.id.iv_clear2)
    ImageView iv_clear2;
    @BindView(R.id.iv_clear3)
    ImageView iv_clear3;
    @BindView(R.id.ft_fp)
    FlowTagLayout ft_fp;
    private TagAdapter<String> mFpTagAdapter;

    @BindView(R.id.edit_alarm_phone1)
    EditText edit_alarm_phone1;
    @BindView(R.id.edit_alarm_phone2)
    EditText edit_alarm_phone2;
    @BindView(R.id.lv_phone)
    ListView lv_phone;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.btn_delete)
    Button btn_delete;

    /**
     * Created on the main thread, so the member callback posts its redraw here. Messages that
     * arrive after the activity has begun finishing are logged and dropped, so no adapter work
     * runs on a closing screen.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }
            switch (msg.what) {
                case UI_REFRESH_PHONE:
                    mAuthAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initUI, and initUI must run before initFpData because initUI
        // creates mFpTagAdapter, which initFpData fills.
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_stress_fp);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        // Read before initListView, because the device member request sends this value as "uuid".
        mUuid = getIntent().getStringExtra("uuid");

        initUI();
        initFpData();
        initListView();
    }


    void initUI() {

        btn_delete.setVisibility(View.GONE);

        // Looks up the same id ButterKnife already bound, so titlebar keeps pointing at the same
        // view.
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        showDialog();
                        break;
                    case R.id.tv_right:
                        // When the name is empty, the check hides the keyboard, shows a toast and
                        // stays on this screen.
                        if (checkFpNameIsAvailable()) {
                            Intent intent = new Intent(NameStressFpActivity.this, AddFpActivity.class);
                            intent.putExtra("fp_name", edit_fp_name.getText().toString());
                            // Both alarm numbers go on, comma-separated, as NameFpActivity sends them.
                            String alarmCall = edit_alarm_phone1.getText().toString();
                            // Example: phone1 "13800000000" and phone2 "13900000000" give
                            // "13800000000,13900000000". With phone2 empty, only phone1 is sent.
                            if (!TextUtils.isEmpty(edit_alarm_phone2.getText().toString())) {
                                alarmCall += "," + edit_alarm_phone2.getText().toString();
                            }
                            intent.putExtra("alarm_call", alarmCall);
                            // AddFpActivity keeps the alarm numbers only for a fingerprint marked as a stress one.
                            intent.putExtra("is_danger", 1);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });


        mFpTagAdapter = new TagAdapter<>(this);
        // Single-check mode keeps at most one tag selected, so the loop below yields that tag's
        // text as the name.
        ft_fp.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        ft_fp.setAdapter(mFpTagAdapter);
        ft_fp.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // A null or empty selection, as when a tag is unchecked, leaves the typed name as
                // it is. Setting the text fires the name watcher, which reruns checkCanSave.
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int index : selectedList) {
                        sb.append(parent.getAdapter().getItem(index));
                    }
                    edit_fp_name.setText(sb.toString());
                }
            }
        });

        edit_fp_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All three watchers call checkCanSave, so the save action follows every
                // keystroke, tag pick, clear tap and list tap.
                checkCanSave();
            }
        });

        edit_alarm_phone1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A phone field's clear icon shows only while that field has text. The name
                // field's clear icon is not toggled by any watcher.
                if (TextUtils.isEmpty(editable.toString())){
                    iv_clear2.setVisibility(View.INVISIBLE);
                }else {
                    iv_clear2.setVisibility(View.VISIBLE);
                }
                checkCanSave();
            }
        });

        edit_alarm_phone2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())){
                    iv_clear3.setVisibility(View.INVISIBLE);
                }else {
                    iv_clear3.setVisibility(View.VISIBLE);
                }
                checkCanSave();
            }

        });
        // The right action starts disabled, and only checkCanSave turns it on.
        tv_right.setClickable(false);
    }

    /**
     * 初始化常用指纹
     */
    private void initFpData() {
        // Preset names shown as tags. Picking one copies its text into the name field.
        List<String> datas = new ArrayList<>();
        datas.add("我的指纹");
        datas.add("老婆的指纹");
        datas.add("老公的指纹");
        datas.add("孩子的指纹");
        datas.add("爸爸的指纹");
        datas.add("妈妈的指纹");
        mFpTagAdapter.onlyAddAll(datas);
    }

    @OnClick(R.id.iv_clear)
    public void clear() {
        // Also unchecks the tag, so the row shows no stale choice. Emptying the text reruns
        // checkCanSave through the watcher and disables saving.
        ft_fp.clearAllOption();
        edit_fp_name.setText("");
    }

    @OnClick(R.id.iv_clear2)
    public void clear2() {
        // Emptying the field hides iv_clear2 and reruns checkCanSave through the watcher.
        edit_alarm_phone1.setText("");
    }

    @OnClick(R.id.iv_clear3)
    public void clear3() { edit_alarm_phone2.setText(""); }
    

    @OnClick(R.id.ll_stress_fp_setting)
    public void clickOnStressFpLayout() {
        DingUtils.hideInputMethod(mContext, edit_fp_name);
    }

    /**
     * Hides the soft keyboard first. Returns true for any non-empty name, including one made only
     * of spaces; otherwise it shows a toast and returns false.
     */
    public Boolean checkFpNameIsAvailable() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_fp_name.getWindowToken(), 0);

        if (edit_fp_name.getText().toString().length() > 0) {
            return true;
        } else {
            mToastCommon.ToastShow(this, R.drawable.toast_style,
                    -1, "请输入指纹名称!");
            return false;
        }
    }

    /*
     * 报警电话功能
     */
    public void initListView() {
        // Each row shows a device member's user id as the phone number. Nicknames come from
        // mMemberList, which stays empty until the second request finishes, so the first draw has
        // blank nicknames.
        mAuthAdapter = new CommonAdapter<AuthMemberInfo>(this, mAuthMemberList, R.layout.guarantee_phone_item) {
            @Override
            public void convert(ViewHolder helper, final AuthMemberInfo item, View convertView, int position) throws ParseException {
                // The nickname comes from the account member list matched by user id; until a match
                // is found the nickname stays empty.
                helper.setText(R.id.tv_nickname, "");
                helper.setText(R.id.tv_phone, item.getUserid());
                // There is no break, so if several members share a user id, the last match sets
                // the nickname.
                for (int i = 0; i < mMemberList.size(); i++) {
                    if (mMemberList.get(i).getUserid().equals(item.getUserid())) {
                        helper.setText(R.id.tv_nickname, mMemberList.get(i).getNickname());
                        helper.setText(R.id.tv_phone, item.getUserid());
                    }
                }
            }
        };
        //设置数据适配器
        lv_phone.setAdapter(mAuthAdapter);
        // Tapping a row copies its user id into the first phone field. That field's watcher then
        // updates the clear icon and the save state.
        lv_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                edit_alarm_phone1.setText(mAuthMemberList.get(i).getUserid());
            }
        });
        // Starts network loading. The adapter must already exist because the callbacks notify it.
        getAuthMemberList();
    }

    /**
     * Fetches the members of the lock named by mUuid. On success it keeps only ids of 11
     * characters or fewer, redraws the list and chains to getMemberList. Errors only show a toast
     * and end the chain.
     */
    private void getAuthMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", mUuid);

        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                // Clears the list first, so a repeated call replaces the entries rather than
                // appending to them.
                mAuthMemberList.clear();
                mAuthMemberList.addAll((List<AuthMemberInfo>) objs[0]);
                List<AuthMemberInfo> authMemberInfoList = new ArrayList<>();
                // drop members whose user id is longer than a phone number
                for (AuthMemberInfo info : mAuthMemberList) {
                    if (info.getUserid().length() > 11) {
                        authMemberInfoList.add(info);
                    }
                }
                // Removal happens in a second pass because removing from mAuthMemberList inside
                // its own for-each loop would throw ConcurrentModificationException. Example:
                // "13800000000" (11 chars) stays and "user_0123456789" (15 chars) goes.
                for (AuthMemberInfo info : authMemberInfoList) {
                    mAuthMemberList.remove(info);
                }
                mAuthAdapter.notifyDataSetChanged();
                // Called only from here, so account nicknames are requested only after device
                // members have loaded.
                getMemberList();
            }

            @Override
            public void onError(int errorCode, String error) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, error);
            }

            @Override
            public void onWrong(int errorCode, String error) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, error);
            }
        });
    }

    /**
     * Loads the account's members with details. The row renderer matches their nicknames to device
     * members by user id.
     */
    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        // Sends the current time in milliseconds as "timestamp" on every call.
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);

        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                mMemberList.clear();
                mMemberList.addAll((List<MemberInfo>) objs[0]);
                // Redraws through mUIHandler only when at least one member came back. With none,
                // the rows keep their blank nicknames.
                if (mMemberList != null && mMemberList.size() > 0) {
                    mUIHandler.sendEmptyMessage(UI_REFRESH_PHONE);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, error);
            }

            @Override
            public void onWrong(int errorCode, String error) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, error);
            }
        });
    }

    /**
     * Turns the right title action on (black text) or off (grey text) based on the three fields'
     * contents.
     */
    public void checkCanSave() {
        MyLogger.ddLog(TAG).i("edit_phone1" + edit_alarm_phone1.getText().toString());
        MyLogger.ddLog(TAG).i("edit_phone2" + edit_alarm_phone2.getText().toString());
        MyLogger.ddLog(TAG).i("edit_fp_name" + edit_fp_name.getText().toString());
        // Disabled when the name is empty or when both phones are empty.
        if ((TextUtils.isEmpty(edit_alarm_phone1.getText().toString()) && TextUtils.isEmpty(edit_alarm_phone2.getText().toString())) || TextUtils.isEmpty(edit_fp_name.getText().toString())) {
            tv_right.setTextColor(getResources().getColor(R.color.text_color_grey1));
            tv_right.setClickable(false);
        } else  {
            // Otherwise the first phone alone decides. Example: with any name, phone1 "1380000000"
            // (10 chars) and phone2 "13900000000", the action stays disabled. An 11-character
            // phone1 enables it.
            if (edit_alarm_phone1.getText().toString().length() < 11) {
                tv_right.setTextColor(getResources().getColor(R.color.text_color_grey1));
                tv_right.setClickable(false);
            } else {
                tv_right.setTextColor(getResources().getColor(R.color.text_color_black1));
                tv_right.setClickable(true);
            }
        }
    }

    /**
     * Handler for the back icon. It asks for confirmation and finishes the activity only when OK
     * is tapped, without passing anything on.
     */
    public void showDialog() {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent("添加即将完成，是否确定返回？");
        dialog.setOkBtnText(getString(R.string.ok));
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialog.setCancelBtnText("取消");
        dialog.show();
    }

}
