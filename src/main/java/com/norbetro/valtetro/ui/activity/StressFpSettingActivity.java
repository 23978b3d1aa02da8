/*
 * Screen that marks one existing lock fingerprint as a duress fingerprint, with a name and an
 * alarm phone number, and can also delete that fingerprint. onCreate reads the device, fingerprint
 * and user values from the launching Intent, builds the form, loads the preset name tags, and then
 * starts two chained member requests that fill the pickable phone list. Every edit of the name or
 * phone fields runs checkCanSave, which is the only place that enables or disables the tv_right
 * save action. Saving sends a single HTTP request. Deleting chooses a gateway request or a
 * Bluetooth operation depending on the lock and on mParent.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.TagAdapter;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.valtetro.view.flowTag.FlowTagLayout;
import com.norbetro.valtetro.view.flowTag.OnTagSelectListener;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

/**
 * 设置胁迫指纹：指纹名称与报警电话
 */
public class StressFpSettingActivity extends BaseActivity {

    public static final String TAG = "StressFpSettingActivity";

    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.iv_clear)
    ImageView iv_clear;
    @BindView(R.id.iv_clear2)
    ImageView iv_clear2;
    @BindView(R.id.iv_clear3)
    ImageView iv_clear3;
    @BindView(R.id.ft_fp)
    FlowTagLayout ft_fp;
    @BindView(R.id.edit_fp_name)
    EditText edit_fp_name;
    @BindView(R.id.edit_alarm_phone1)
    EditText edit_alarm_phone1;
    @BindView(R.id.edit_alarm_phone2)
    EditText edit_alarm_phone2;
    @BindView(R.id.btn_delete)
    Button btn_delete;
    @BindView(R.id.lv_phone)
    ListView lv_phone;

    /**
     * Holds the preset name tags; it is created in initUI, so initUI must run before initFpData
     * fills it.
     */
    private TagAdapter<String> mFpTagAdapter;
    private String mFpName;
    private String mAlarmCall;
    /**
     * Decides the delete path in deletFp; a null value or "GOD" in any letter case leads to the
     * Bluetooth flow.
     */
    private String mParent;
    private String mUuid;
    private String mUserId;
    private LockInfo mLockInfo;
    /**
     * Fingerprint id sent in both the save and delete requests; it is -1 when the Intent has no
     * "fp_id" extra.
     */
    private int mFpId;
    private ToastCommon mToastCommon;
    private CommonAdapter<AuthMemberInfo> mAuthAdapter;

    /**
     * Rows shown in lv_phone. The list is cleared and refilled in place rather than replaced,
     * because this instance is the one handed to mAuthAdapter.
     */
    private List<AuthMemberInfo> mAuthMemberList = new ArrayList<>();
    /**
     * Lookup table for nicknames. It is matched by userid against mAuthMemberList rows each time a
     * row is drawn.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    private HttpMethod4C mHttpMethod4C = new HttpMethod4C();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_stress_fp);
        // Binding must happen before initUI, which uses the bound views right away.
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        mUuid = getIntent().getStringExtra("device_id");
        mFpId = getIntent().getIntExtra("fp_id", -1);
        mFpName = getIntent().getStringExtra("fp_name");
        mUserId = getIntent().getStringExtra("userid");
        mAlarmCall = getIntent().getStringExtra("alarm_call");
        mParent = getIntent().getStringExtra("parent");

        // Order matters: initUI creates mFpTagAdapter, initFpData fills it, and initListView
        // creates mAuthAdapter before any network reply can post a refresh.
        initUI();
        initFpData();

        initListView();
    }

    void initUI() {
        btn_delete.setVisibility(View.VISIBLE);

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setTilte("设置胁迫指纹");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                switch (v.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        updateStressFp();
                        break;
                }
            }
        });

        // Single-check mode means at most one preset tag is selected at a time.
        mFpTagAdapter = new TagAdapter<>(this);
        ft_fp.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);

        ft_fp.setAdapter(mFpTagAdapter);
        ft_fp.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // An empty selection, such as after a tag is unchecked, leaves the typed name
                // unchanged instead of clearing it.
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int index : selectedList) {
                        sb.append(parent.getAdapter().getItem(index));
                    }
                    // The name field's watcher runs on this change, so picking a tag also
                    // re-evaluates the save button.
                    edit_fp_name.setText(sb.toString());
                }
            }
        });

        // The prefill runs before the watcher below is attached, so checkCanSave is not run for
        // it.
        edit_fp_name.setText(mFpName);
        edit_fp_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkCanSave();
            }
        });

        // As with the name, this prefill runs before the field's watcher exists, so iv_clear2
        // visibility and the save state are not updated for it.
        edit_alarm_phone1.setText(mAlarmCall);
        edit_alarm_phone1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown only while the field has text.
                if (TextUtils.isEmpty(editable.toString())) {
                    iv_clear2.setVisibility(View.INVISIBLE);
                } else {
                    iv_clear2.setVisibility(View.VISIBLE);
                }
                checkCanSave();
            }
        });


        edit_alarm_phone2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    iv_clear3.setVisibility(View.INVISIBLE);
                } else {
                    iv_clear3.setVisibility(View.VISIBLE);
                }
                checkCanSave();
            }
        });

        // The save action starts disabled and becomes usable only after a watcher calls
        // checkCanSave with valid input.
        tv_right.setClickable(false);
    }

    private void initFpData() {
        List<String> fpDatas = new ArrayList<>();
        fpDatas.add("我的指纹");
        fpDatas.add("老婆的指纹");
        fpDatas.add("老公的指纹");
        fpDatas.add("孩子的指纹");
        fpDatas.add("爸爸的指纹");
        fpDatas.add("妈妈的指纹");

        // These six names become the choices in ft_fp; the selected one is copied into
        // edit_fp_name by the tag listener.
        mFpTagAdapter.onlyAddAll(fpDatas);
    }

    @OnClick(R.id.iv_clear)
    public void clear() {
        // The tag selection is cleared as well, so the highlighted tag matches the now-empty name;
        // the text change then greys out the save action.
        ft_fp.clearAllOption();
        edit_fp_name.setText("");
    }

    @OnClick(R.id.iv_clear2)
    public void clear2() {
        // Clearing the text triggers the field's watcher, which hides iv_clear2 and disables
        // saving.
        edit_alarm_phone1.setText("");
    }

    @OnClick(R.id.iv_clear3)
    public void clear3() {
        edit_alarm_phone2.setText("");
    }

    /**
     * The keyboard is hidden before validation so the toast is not covered. The check is a length
     * test only, so a name made only of spaces passes.
     */
    public Boolean checkFpNameIsAvailable() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_fp_name.getWindowToken(), 0);

        if (edit_fp_name.getText().toString().length() <= 0) {
            mToastCommon.ToastShow(StressFpSettingActivity.this, R.drawable.toast_style, -1, "请输入指纹名称!");
            return false;
        }
        return true;
    }

    public void initListView() {


        // Each row shows a member's userid as the phone number, with the nickname filled in later
        // from mMemberList.
        mAuthAdapter = new CommonAdapter<AuthMemberInfo>(this, mAuthMemberList, R.layout.guarantee_phone_item) {
            @Override
            public void convert(ViewHolder helper, AuthMemberInfo item, View convertView, int position) throws ParseException {
                // A row shows its userid with an empty nickname unless its userid matches an entry
                // in mMemberList, which supplies the nickname.
                helper.setText(R.id.tv_nickname, "");
                helper.setText(R.id.tv_phone, item.getUserid());
                for (int i = 0; i < mMemberList.size(); i++) {
                    if (mMemberList.get(i).getUserid().equals(item.getUserid())) {
                        helper.setText(R.id.tv_nickname, mMemberList.get(i).getNickname());
                        helper.setText(R.id.tv_phone, item.getUserid());
                    }
                }

            }
        };

        lv_phone.setAdapter(mAuthAdapter);

        lv_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row copies its userid into the first alarm phone field; the watcher
                // then shows iv_clear2 and rechecks the save state.
                edit_alarm_phone1.setText(mAuthMemberList.get(i).getUserid());
            }
        });

        // This starts the chain getAuthMemberList, then getMemberList. Each step posts its own
        // refresh, so the rows first appear without nicknames.
        getAuthMemberList();

    }

    /**
     * Loads the members of this device (mUuid) into mAuthMemberList and then starts getMemberList.
     * Errors are only shown as a toast, and the chain stops there.
     */
    private void getAuthMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", mUuid);

        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                mAuthMemberList.clear();
                mAuthMemberList.addAll((List<AuthMemberInfo>) object[0]);
                // The loop walks backwards so that a removal does not shift the entries not yet
                // checked. A userid of 11 characters is kept, and one of 12 or more is dropped.
                for (int i = mAuthMemberList.size() - 1; i >= 0; i--) {
                    AuthMemberInfo info = mAuthMemberList.get(i);
                    if (info.getUserid().length() > 11) {
                        mAuthMemberList.remove(info);
                    }
                }
                // The list is redrawn through mUIHandler rather than directly, so
                // notifyDataSetChanged runs on the handler's thread and is skipped once the screen
                // is finishing.
                mUIHandler.sendEmptyMessage(UI_REFRESH_PHONE);
                // Runs only after the device members arrive, so nickname lookup always has rows to
                // match against.
                getMemberList();
            }

            @Override
            public void onError(int error, final String errorinfo) {
                DingUtils.showErrorAndWrongToastCommon(mContext, error,
                        errorinfo);
            }

            @Override
            public void onWrong(int error, final String errorinfo) {
                DingUtils.showErrorAndWrongToastCommon(mContext, error,
                        errorinfo);
            }
        });
    }

    /**
     * Loads the account's member list, which supplies nicknames for the rows. It sends the current
     * time in milliseconds and detail=1 with the standard parameters.
     */
    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);

        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {

                mMemberList.clear();
                mMemberList.addAll((List<MemberInfo>) object[0]);

                // When no members come back, no second refresh is posted and rows keep their empty
                // nicknames.
                if (mMemberList != null && mMemberList.size() > 0) {
                    // 刷新报警电话列表
                    mUIHandler.sendEmptyMessage(UI_REFRESH_PHONE);
                }
            }

            @Override
            public void onError(int error, final String errorinfo) {
                DingUtils.showErrorAndWrongToastCommon(mContext, error,
                        errorinfo);
            }

            @Override
            public void onWrong(int error, final String errorinfo) {
                DingUtils.showErrorAndWrongToastCommon(mContext, error,
                        errorinfo);

            }
        });
    }


    /**
     * Gate for the save action. It is disabled when the name is empty or both phones are empty.
     * Otherwise it is enabled only when phone 1 has at least 11 characters. Example: name "x",
     * phone 1 empty and phone 2 holding 11 digits stays disabled, because only phone 1's length is
     * tested.
     */
    public void checkCanSave() {
        if ((TextUtils.isEmpty(edit_alarm_phone1.getText().toString()) &&
                TextUtils.isEmpty(edit_alarm_phone2.getText().toString()))
                || TextUtils.isEmpty(edit_fp_name.getText().toString())) { // 两个都是空的 或者 指纹名称为空

            // The grey text color is the visible sign that tv_right cannot be clicked.
            tv_right.setTextColor(getResources().getColor(R.color.text_color_grey1));
            tv_right.setClickable(false);

        } else {
            if (edit_alarm_phone1.getText().toString().length() >= 11) {
                tv_right.setTextColor(getResources().getColor(R.color.text_color_black1));
                tv_right.setClickable(true);
            } else {
                tv_right.setTextColor(getResources().getColor(R.color.text_color_grey1));
                tv_right.setClickable(false);
            }
        }
    }

    /**
     * Message code for "redraw the phone list", posted after each member request and handled by
     * mUIHandler.
     */
    private final int UI_REFRESH_PHONE = 0x0064;

    /**
     * The handler is created with the activity, and network callbacks post to it instead of
     * touching the adapter directly.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after finish() are dropped, so the adapter is not refreshed for
            // a closing screen.
            if (StressFpSettingActivity.this.isFinishing()) {
                MyLogger.ddLog(TAG).e("mHandler activity is finishing");
                return;
            }

            if (msg.what == UI_REFRESH_PHONE) {
                mAuthAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Sends the duress settings for mFpId with is_danger fixed at 1. It runs from the title bar's
     * right action.
     */
    public void updateStressFp() {

        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/fp/in_danger");
        params.put("fp_id", mFpId);
        params.put("is_danger", 1);
        // Only the first phone field is sent as alarm_call; edit_alarm_phone2 affects only
        // checkCanSave.
        params.put("alarm_call", edit_alarm_phone1.getText().toString());
        params.put("userid", mUserId);
        params.put("uuid", mUuid);
        // The name typed or picked from the tags is sent as the fingerprint nickname.
        params.put("nickname", edit_fp_name.getText().toString());

        GlobalParam.gHttpMethod.updateStressFp(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                MyLogger.ddLog(TAG).i("updateStressFp  Success");
                mToastCommon.ToastShow(StressFpSettingActivity.this, R.drawable.toast_style, -1, "保存胁迫指纹成功");
                // The screen closes only on success. On error or a wrong response it stays open
                // with its input, so saving can be tried again.
                finish();

            }

            @Override
            public void onError(int error, String errorinfo) {
                MyLogger.ddLog(TAG).i("updateStressFp  Error");
                mToastCommon.ToastShow(StressFpSettingActivity.this, R.drawable.toast_style_red, -1, "保存胁迫指纹失败");
            }

            @Override
            public void onWrong(int error, String errorinfo) {
                MyLogger.ddLog(TAG).i("updateStressFp  Wrong");
                mToastCommon.ToastShow(StressFpSettingActivity.this, R.drawable.toast_style_red, -1, "保存胁迫指纹失败");

            }
        });
    }

    @OnClick(R.id.btn_delete)
    public void clickOnDeleteFp() {
        deletFp();
    }

    /**
     * Shows a gateway delete error. Pressing OK also closes the screen rather than returning to
     * the form.
     */
    private void showDeleteFailDialog(String message) {
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("提示");
        dialog.setContent(message);
        dialog.setOkBtnText(getString(R.string.ok));
        dialog.setOkListener(new DialogUtils.OKListener() {

            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 删除指纹
     */
    public void deletFp() {

        // Three paths are used. When the lock does not support gateway deletion, the Bluetooth flow runs.
        // Otherwise, a non-null parent other than "GOD" (case-insensitive) uses deleteFpGateway,
        // and every other case falls back to Bluetooth.
        if (!DingUtils.isSupportByGatewayDelFp(DeviceInfoManager.getInstance(this).getLockerInfo(mUuid))) {
            // Bluetooth path: the user confirms first, because the phone must be at the lock with
            // Bluetooth on.
            DialogUtils dialog = new DialogUtils(StressFpSettingActivity.this);
            dialog.setTitle("提示");
            dialog.setContent("删除指纹需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？");
            dialog.setOkBtnText(getString(R.string.ok));
            dialog.setOkListener(new DialogUtils.OKListener() {

                @Override
                public void onOKClicked() {
                    // The progress dialog stays up until either the progress code below or onError
                    // cancels it.
                    ProgressUtils.showProgress2(StressFpSettingActivity.this);
                    YDBleManager.getInstance().deleteFp(StressFpSettingActivity.this, mUuid, GlobalParam.mUserInfo.getPhone(), mFpId, new YDBleCallback.OperateFpCallback() {
                        @Override
                        public void onStage(int stage, Object... object) {

                        }

                        @Override
                        public void onProgress(int progress, String message) {
                            // This callback's onSuccess is empty. The flow ends when progress
                            // equals 6026, which closes the dialog, shows success and finishes.
                            // Other progress values are ignored.
                            if (progress == 6026) {
                                ProgressUtils.cancel();

                                mToastCommon.ToastShow(StressFpSettingActivity.this, R.drawable.toast_style, -1, "删除指纹成功");
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(Object... object) {
                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            ProgressUtils.cancel();
                            // The error toast is posted to the UI thread because this callback is
                            // not assumed to arrive on it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mToastCommon.ToastShow(StressFpSettingActivity.this,
                                            R.drawable.toast_style_red, -1, "删除指纹失败，请重试");
                                }
                            });
                        }
                    });
                }
            });

            dialog.setCancelBtnText("取消");
            dialog.show();
        } else {
            // Gateway-capable lock with a non-null parent other than "GOD": deletion goes through
            // the gateway after a plain confirmation, with no progress dialog.
            if (mParent != null && !mParent.equalsIgnoreCase("GOD")) {
                DialogUtils dialog = new DialogUtils(this);
                dialog.setTitle("提示");
                dialog.setContent("确定要删除该指纹吗？");
                dialog.setOkBtnText(getString(R.string.ok));
                dialog.setOkListener(new DialogUtils.OKListener() {

                    @Override
                    public void onOKClicked() {
                        YDBleManager.getInstance().deleteFpGateway(mFpId, mUuid, mUserId, new YDBleCallback.GeneralCallback() {
                            @Override
                            public void onProgress(int progress, String message) {

                            }

                            @Override
                            public void onSuccess(Object... object) {
                                // Records the deletion time in seconds under a key built from
                                // mUuid after its first 10 characters plus mFpId. For example, a
                                // 14-character uuid keeps its last 4 characters. substring(10)
                                // throws if mUuid is shorter than 10.
                                SPUtil.getInstance(mContext).put("delete_fp_refresh_time" + mUuid.substring(10) + mFpId, System.currentTimeMillis() / 1000);
                                finish();
                            }

                            @Override
                            public void onError(int error, String errorMsg) {

                                // The server's error text is shown as is, and the dialog's OK
                                // closes the screen.
                                showDeleteFailDialog(errorMsg);

                            }
                        });
                    }
                });
                dialog.setCancelBtnText("取消");
                dialog.show();
            } else {
                // Gateway-capable lock but null or "GOD" parent: this uses the same Bluetooth flow
                // as the first branch, with a prompt that says no gateway is available.
                DialogUtils dialog = new DialogUtils(StressFpSettingActivity.this);
                dialog.setTitle("提示");
                dialog.setContent("您当前是无网关状态，需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？");
                dialog.setOkBtnText(getString(R.string.ok));
                dialog.setOkListener(new DialogUtils.OKListener() {

                    @Override
                    public void onOKClicked() {
                        ProgressUtils.showProgress2(StressFpSettingActivity.this);
                        YDBleManager.getInstance().deleteFp(StressFpSettingActivity.this, mUuid, GlobalParam.mUserInfo.getPhone(), mFpId, new YDBleCallback.OperateFpCallback() {
                            @Override
                            public void onStage(int stage, Object... object) {

                            }

                            @Override
                            public void onProgress(int progress, String message) {
                                // As in the first Bluetooth branch, only progress 6026 ends the
                                // operation; the empty onSuccess does nothing.
                                if (progress == 6026) {
                                    ProgressUtils.cancel();

                                    mToastCommon.ToastShow(StressFpSettingActivity.this, R.drawable.toast_style, -1, "删除指纹成功");
                                    finish();
                                }
                            }

                            @Override
                            public void onSuccess(Object... object) {
                            }

                            @Override
                            public void onError(int error, String errorMsg) {
                                ProgressUtils.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToastCommon.ToastShow(StressFpSettingActivity.this,
                                                R.drawable.toast_style_red, -1, "删除指纹失败，请重试");
                                    }
                                });
                            }
                        });
                    }
                });

                dialog.setCancelBtnText("取消");
                dialog.show();
            }
        }

    }

    /**
     * 判断版本是否低于指定版本
     *
     * @return 低的话为true, 反之(包括相等)为false
     */
    private boolean isLowVersion(String version) {
        // Fixed threshold that each part of the given version is compared against.
        final String lowVersion = "2.3.0.0";

        // An empty string counts as not lower; a null argument would throw here.
        if (version.isEmpty()) {
            return false;
        }

        String[] lows = lowVersion.split("\\.");
        String[] versions = version.split("\\.");

        // Only four-part versions are compared; any other part count returns false. A part that is
        // not a number throws NumberFormatException.
        int len = versions.length;
        if (len == 4) {
            for (int i = 0; i < len; ++i) {
                if (Integer.parseInt(versions[i]) < Integer.parseInt(lows[i])) {
                    return true;
                } else if (Integer.parseInt(versions[i]) > Integer.parseInt(lows[i])) {
                    return false;
                }
            }
        }

        return false;
    }

    @OnClick(R.id.ll_stress_fp_setting)
    public void clickOnStressFpLayout() {
        // Tapping the form background hides the keyboard opened for the name field.
        DingUtils.hideInputMethod(mContext, edit_fp_name);
    }
}
