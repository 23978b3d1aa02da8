/*
 * Lets the user pick up to five lock members to receive a recorded voice message, choose a day for
 * it, and upload the audio file. The intent supplies the device uuid, the file path and the role.
 * Role 1 loads authorized members and then the account's member list for names and avatars. Other
 * roles load device members. Each load rebuilds the beChose array to match the shown list and
 * resets the count, and that count controls whether the right title button is enabled. The upload
 * sends the file's CRC16 and length, the chosen userids as JSON, and a day range read from the
 * date label.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.DeviceMemberInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.Permission;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.CircleCheckBox;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.valtetro.view.VoiceMessageDatePicker;
import com.norbetro.ydbleapi.stack.CRC16;
import com.norbetro.ydbleapi.util.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 语音留言选择成员
 */

public class VoiceMessageSettingActivity extends BaseActivity implements VoiceMessageDatePicker.IVoiceMessageDatePickerListener {

    /**
     * One row per member that passed the permission filter; row positions are the indexes into
     * beChose.
     */
    @BindView(R.id.lv_voice_message)
    ListView lv_voice_message;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    /**
     * Starts unclickable and grey; changeOkBtn switches it each time the selection count changes.
     */
    @BindView(R.id.tv_right)
    TextView tv_right;
    /**
     * Its listener callbacks write into tv_date, whose text is later parsed for the upload's begin
     * and end times.
     */
    @BindView(R.id.date_picker)
    VoiceMessageDatePicker date_picker;
    @BindView(R.id.tv_date)
    TextView tv_date;

    /**
     * Only one of the two adapters is created, chosen by mRole in initView; the other stays null.
     */
    private CommonAdapter<DeviceMemberInfo> mDeviceMemberInfoAdapter;
    private CommonAdapter<AuthMemberInfo> mAuthMemberInfoAdapter;

    /**
     * Filled by getMemberList, which runs only on the role 1 path, and read by the auth adapter to
     * look up avatars and nicknames.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    private List<DeviceMemberInfo> mDeviceMemberInfos = new ArrayList<>();
    private List<AuthMemberInfo> mAuthMemberList = new ArrayList<>();
    /**
     * One selection flag per row, with the same length and order as the shown list; null until the
     * first load finishes, and replaced on every load.
     */
    private boolean[] beChose = null;
    private String mUuid;
    private String mFilePath;
    /**
     * 1 selects the authorized-member path. Any other value, including the default 2 when the
     * extra is absent, selects the device-member path.
     */
    private int mRole;
    /**
     * Kept equal to the number of true entries in beChose by the item click handler, and capped at
     * 5.
     */
    private int mSelectCount = 0;
    private ToastCommon mToastCommon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_message_setting);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        // file_path must name the recorded file, because uploadVoice opens it to read its length
        // and bytes.
        mUuid = getIntent().getStringExtra("uuid");
        mFilePath = getIntent().getStringExtra("file_path");
        mRole = getIntent().getIntExtra("role", 2);
        if(mRole!=1) {
            getDeviceMemberInfos();
        }else
            getAuthMemberInfos();
        initView();
        // Asks for storage read and write access, which reading the file at mFilePath may need.
        requestReadWriteExternalStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each reload rebuilds beChose and sets mSelectCount to 0, so any earlier selection is
        // cleared when the user returns.
        if(mRole!=1) {
            getDeviceMemberInfos();
        }else
            getAuthMemberInfos();
        
    }

    public void initView() {
        tv_right.setClickable(false);
        tv_right.setTextColor(getResources().getColor(R.color.text_color_grey1));
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    // The back icon asks for confirmation first; the upload action can only be
                    // reached while tv_right is clickable.
                    case R.id.iv_left:
                        showBackDialog();
                        break;
                    case R.id.tv_right:
                        uploadVoice();
                        break;
                }
            }
        });
        date_picker.setListener(this);
        // Shows the picker's starting date, so begin and end times can be computed even if the
        // picker is never moved.
        tv_date.setText(date_picker.getCurDate());
        //如果该用户角色是普通成员或者非管理设备用户
        if(mRole!=1) {
            // Device-member rows show the member's own avatar and nickname and always hide the
            // manager icon.
            mDeviceMemberInfoAdapter = new CommonAdapter<DeviceMemberInfo>(this, mDeviceMemberInfos, R.layout.voice_message_member_item) {
                @Override
                public void convert(ViewHolder helper, DeviceMemberInfo item, View convertView, int position) throws ParseException {
                    CircleCheckBox checkBox = (CircleCheckBox) helper.getView(R.id.checkbox);
                    // Redrawing the check state from beChose keeps it right when a row view is
                    // recycled for another position.
                    checkBox.setCheck(beChose[position]);
                    if (TextUtils.isEmpty(item.getAvatar())) {
                        helper.setImageResource(R.id.iv_icon, R.mipmap.user_default);
                    } else {
                        helper.setImageByUrl(R.id.iv_icon, item.getAvatar());
                    }
                    helper.setText(R.id.tv_name, DingUtils.getLimitLengthName(item.getNickname()));
                    helper.setHideGone(R.id.manager_icon);
                }
            };
            lv_voice_message.setAdapter(mDeviceMemberInfoAdapter);
        }else {
            mAuthMemberInfoAdapter = new CommonAdapter<AuthMemberInfo>(this, mAuthMemberList, R.layout.voice_message_member_item) {
                @Override
                public void convert(ViewHolder helper, AuthMemberInfo item, View convertView, int position) throws ParseException {
                    CircleCheckBox checkBox = (CircleCheckBox) helper.getView(R.id.checkbox);
                    checkBox.setCheck(beChose[position]);
                    // Avatar and nickname come from mMemberList, matched by userid. A row with no
                    // matching member shows its userid and the default avatar.
                    helper.setImageResource(R.id.iv_icon, R.mipmap.user_default);
                    helper.setText(R.id.tv_name, DingUtils.getLimitLengthName(item.getUserid()));
                    helper.setHideGone(R.id.manager_icon);
                    // Every matching member overwrites the default name and avatar set above; with
                    // duplicate userids the last match wins.
                    for (int k = 0; k < mMemberList.size(); k++) {
                        MemberInfo temp = mMemberList.get(k);
                        if (item.getUserid().equals(temp.getUserid())) {
                            if (TextUtils.isEmpty(temp.getAvatar())) {
                                helper.setImageResource(R.id.iv_icon, R.mipmap.user_default);
                            } else {
                                helper.setImageByUrl(R.id.iv_icon, temp.getAvatar());
                            }
                            String showName = temp.getNickname();
                            // Nicknames longer than 8 characters become the first 3 + "..." + the
                            // last 3, e.g. "abcdefghij" (10) shows as "abc...hij"; shorter names
                            // show in full.
                            if (showName != null && showName.length() > 8) {
                                // This adapter exists only when mRole is 1, so the choice depends
                                // on whether the long nickname equals the row's userid, which then
                                // shows as "我".
                                if (mRole == 1 && TextUtils.equals(temp.getNickname(), item.getUserid())) {
                                    showName = "我";
                                } else {
                                    int nicknameLen = temp.getNickname().length();
                                    showName = temp.getNickname().substring(0, 3) + "..." + temp.getNickname().substring(nicknameLen - 3);
                                }
                            }
                            helper.setText(R.id.tv_name, showName);
                            // Role 1 marks a manager row and shows the manager icon.
                            if (item.getRole() == 1) {
                                helper.setVisible(R.id.manager_icon);
                            } else
                                helper.setHideGone(R.id.manager_icon);
                        }
                    }
                }
            };
            lv_voice_message.setAdapter(mAuthMemberInfoAdapter);
        }
        lv_voice_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the visible checkbox and beChose change, so the row is right now and also
                // when convert redraws it.
                CircleCheckBox checkBox = view.findViewById(R.id.checkbox);
                if (checkBox.isCheck()) {
                    checkBox.setCheck(false);
                    beChose[position] = false;
                    mSelectCount--;
                } else {
                    // A sixth selection is refused with a toast. Unchecking is always allowed and
                    // lowers the count.
                    if(mSelectCount<5) {
                        checkBox.setCheck(true);
                        beChose[position] = true;
                        mSelectCount++;
                    }else
                        mToastCommon.ToastShow(VoiceMessageSettingActivity.this, R.drawable.toast_style, -1, "最多可选择5个成员");
                }
                // Checked after every toggle, so the button enables at a count of 1 and greys
                // again at 0.
                changeOkBtn();
            }
        });
        changeOkBtn();
    }

    /**
     * Both the settled date and the dates passed while scrolling are written to tv_date.
     */
    @Override
    public void setCurDate(String curDate) {
        tv_date.setText(curDate);
    }

    @Override
    public void pickerScrolling(String date) {
        tv_date.setText(date);
    }

    public void changeOkBtn() {
        if (mSelectCount > 0) {
            tv_right.setClickable(true);
            tv_right.setTextColor(getResources().getColor(R.color.valtetro_yellow));
        } else {
            tv_right.setClickable(false);
            tv_right.setTextColor(getResources().getColor(R.color.text_color_grey1));
        }
    }

    private void getDeviceMemberInfos(){
        // Asks for the device's members by uuid, with hasDevice set to 1.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/v1/device/member/");
        requestParams.put("uuid",mUuid);
        requestParams.put("hasDevice",1);
        GlobalParam.gHttpMethod.getMasterDeviceMembers(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... t) {
                mDeviceMemberInfos.clear();
                List<DeviceMemberInfo> deviceMemberInfo = (List<DeviceMemberInfo>)t[0];
                for (int i = 0; i <deviceMemberInfo.size() ; i++) {
                    DeviceMemberInfo Member = deviceMemberInfo.get(i);
                    // A member is kept if BLE is switched on, or it has any fingerprint, any
                    // password or any BLE entry; other members are not listed.
                    Permission temp = Member.getSettings().getPermission();
                    if(temp.getBle().getIs_on()==1
                            ||temp.getFp().getList().size()>0
                            ||temp.getPwd().getList().size()>0
                            ||(temp.getBle()!=null&&temp.getBle().getList().size()>0)){
                        mDeviceMemberInfos.add(Member);
                    }
                }
                // Sizing beChose to the filtered list and zeroing the count means old selections
                // never carry over to the new rows.
                beChose = new boolean[mDeviceMemberInfos.size()];
                mSelectCount = 0;
                changeOkBtn();
                // The adapter is refreshed even with no qualifying member, so rows from an earlier
                // load do not stay visible.
                mDeviceMemberInfoAdapter.update(mDeviceMemberInfos);
                mDeviceMemberInfoAdapter.notifyDataSetChanged();
                if (mDeviceMemberInfos.size() <= 0) {
                    return;
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }
    /**
     * Role 1 path: loads authorized members, filters them like the device path but checks the
     * ble_key list, sorts them, then fetches names and avatars.
     */
    private void getAuthMemberInfos() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        requestParams.put("uuid", mUuid);
        GlobalParam.gHttpMethod.getDeviceMembers(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... t) {
                mAuthMemberList.clear();
                List<AuthMemberInfo> authMemberInfos = (List<AuthMemberInfo>) t[0];
                for(int i=0;i<authMemberInfos.size();i++){
                    AuthMemberInfo authMemberInfo = authMemberInfos.get(i);
                    Permission temp = authMemberInfo.getSettings().getPermission();
                    if(temp.getBle().getIs_on()==1
                            ||temp.getFp().getList().size()>0
                            ||temp.getPwd().getList().size()>0
                            ||(temp.getBle_key()!=null&&temp.getBle_key().getList().size()>0)){
                        mAuthMemberList.add(authMemberInfo);
                    }
                }
                // Allocated before sorting; every entry is false, so reordering the list cannot
                // misalign them.
                beChose = new boolean[mAuthMemberList.size()];
                mSelectCount = 0;
                changeOkBtn();
                // Orders by role ascending; members with equal roles keep the server's order,
                // because Collections.sort is stable.
                Collections.sort(mAuthMemberList, new ComparatorMember());
                mAuthMemberInfoAdapter.notifyDataSetChanged();
                // With no qualifying member the member list is not fetched, and the empty list
                // stays shown.
                if (mAuthMemberList == null || mAuthMemberList.size() <= 0) {
                    return;
                }
                // The adapter is refreshed again after the member list arrives, because convert()
                // reads avatars and nicknames from mMemberList.
                getMemberList();
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }

    private void getMemberList() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        // The timestamp carries the current time in milliseconds; detail 1 asks for full member
        // details.
        requestParams.put("timestamp", System.currentTimeMillis());
        requestParams.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... t) {
                // Replaces mMemberList outright. An empty result skips the refresh, so rows keep
                // the userid and the default avatar.
                mMemberList = (List<MemberInfo>) t[0];
                if (mMemberList == null || mMemberList.size() <= 0) {
                    return;
                }
                mAuthMemberInfoAdapter.update(mAuthMemberList);
                mAuthMemberInfoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {
            }
        });
    }

    /**
     * Shows a progress indicator, builds the request and sends the file. Success closes the
     * screen; any failure hides the progress and shows a toast, so the user can retry.
     */
    public void uploadVoice() {
        ProgressUtils.showProgress2(this);
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/lock/v1/voice/operations/upload");
        // Without the general parameters nothing is sent, and the progress indicator is hidden
        // again.
        if (requestParams == null) {
            ProgressUtils.cancel();
            return;
        }
        File file = new File(mFilePath);
        requestParams.put("uuid", mUuid);
        // CRC16 over the whole file's bytes, or 0 for an empty path or an empty file.
        requestParams.put("crc", getFileCrc(mFilePath));
        requestParams.put("length", file.length());
        // Drops the last four characters of the file name, e.g. "note.amr" becomes "note", so the
        // name needs at least four characters.
        requestParams.put("nickname", file.getName().substring(0,file.getName().length()-4));
        Gson gson = new Gson();
        // Sent as a JSON array of the selected userids, e.g. ["u1","u2"].
        requestParams.put("to", gson.toJson(getBeChoseMember()));
        // Both bounds come from the day shown in tv_date.
        requestParams.put("begin",getVoiceBeginTime());
        requestParams.put("end",getVoiceEndTime());
        GlobalParam.gHttpMethod.uploadVoice(file, this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... t) {
                ProgressUtils.cancel();
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(VoiceMessageSettingActivity.this, R.drawable.toast_style_red, -1, "请求超时，请稍后重试");
            }

            @Override
            public void onWrong(int code, String msg) {
                ProgressUtils.cancel();
                mToastCommon.ToastShow(VoiceMessageSettingActivity.this, R.drawable.toast_style, -1, "请求超时，请稍后重试");
            }
        });
    }

    /**
     * Walks the list that the role selects and returns the userids of rows flagged in beChose, in
     * list order. With nothing selected it returns an empty list.
     */
    public List<String> getBeChoseMember() {
        List<String> beChoseMember = new ArrayList<>();
        if(mRole!=1) {
            for (int i = 0; i < mDeviceMemberInfos.size(); i++) {
                if (beChose[i]) {
                    beChoseMember.add(mDeviceMemberInfos.get(i).getUserid());
                }
            }
        }else {
            for (int i = 0; i < mAuthMemberList.size(); i++) {
                if (beChose[i]) {
                    beChoseMember.add(mAuthMemberList.get(i).getUserid());
                }
            }
        }
        return beChoseMember;
    }

    /**
     * Parses tv_date with the pattern yyyy年MM月dd日, then zeroes the hour, minute, second and
     * millisecond fields to mark the start of that day.
     */
    private long getVoiceBeginTime(){
        Date createTime = new Date();
        createTime.setTime(DateUtils.getTime(tv_date.getText().toString(),"yyyy年MM月dd日"));
        Calendar calendar= new GregorianCalendar();
        calendar.setTime(createTime);
        calendar.set(Calendar.HOUR,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTimeInMillis();
    }

    /**
     * Same parse as getVoiceBeginTime, then sets hour 23, minute 59, second 59 and millisecond 999
     * to mark the end of that day.
     */
    private long getVoiceEndTime(){
        Date createTime = new Date();
        createTime.setTime(DateUtils.getTime(tv_date.getText().toString(),"yyyy年MM月dd日"));
        Calendar calendar= new GregorianCalendar();
        calendar.setTime(createTime);
        calendar.set(Calendar.HOUR,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,999);
        return calendar.getTimeInMillis();
    }

    private int getFileCrc(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        int crc = 0;
        // The whole file is read into memory before the checksum, so memory use grows with the
        // file's size.
        byte[] value = FileUtils.getBytesFromFile(new File(filePath));
        if (value.length == 0) {
            return 0;
        }
        crc = CRC16.getCrc(value);
        return crc;
    }

    /**
     * Only the OK button finishes the activity; cancel keeps the screen and its selection.
     */
    private void showBackDialog(){
        DialogUtils dialogUtils = new DialogUtils(VoiceMessageSettingActivity.this);
        dialogUtils.setTitle("留言未完成，确定要返回吗？");
        dialogUtils.setTitleTextSize(16);
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to the same confirmation dialog as the title bar's
        // back icon; other keys get the default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compares roles only, so members with equal roles compare as equal.
     */
    private class ComparatorMember implements Comparator<AuthMemberInfo> {
        @Override
        public int compare(AuthMemberInfo o1, AuthMemberInfo o2) {
            if (o1.getRole() > o2.getRole()) {
                return 1;
            } else if (o1.getRole() == o2.getRole()) {
                return 0;
            } else
                return -1;
        }
    }
    /**
     * Asks for storage read and write together. The first attempt is recorded in SPUtil, so later
     * calls can tell a fresh request from an earlier refusal.
     */
    private void requestReadWriteExternalStoragePermission() {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {//6.0才用动态权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                boolean firstRequestAllPermission = (boolean) SPUtil.getInstance(this).get("firstRequestAllPermission", true);
                if (firstRequestAllPermission) {//首次请求权限
                    SPUtil.getInstance(this).put("firstRequestAllPermission", false);
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
                        //这里是用户误点击拒绝或者系统默认拒绝，系统就不在弹出权限窗口，app只能引导用户去权限设置页面去设置App的权限，这边用弹框提示的方式
                        //提示用户到设置页面去打开权限
                        final DialogUtils dialogUtils = new DialogUtils(this);
                        dialogUtils.setTitle(getString(R.string.title_hint));
                        dialogUtils.setContent(getString(R.string.hint_alert_set_permission));
                        dialogUtils.setOkBtnText(getString(R.string.set));
                        dialogUtils.setOkListener(new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {
                                // Opens this app's details page in the system settings, where the
                                // user can grant the permissions by hand.
                                Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                mIntent.setData(uri);
                                startActivity(mIntent);
                            }
                        });
                        dialogUtils.setCancelBtnText(getString(R.string.lockpattern_continue_button_text));
                        // The cancel listener does nothing more, so the screen carries on without
                        // the permissions.
                        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                            @Override
                            public void onCancelClicked() {

                            }
                        });
                        dialogUtils.setOnKeyListener(true);
                        dialogUtils.show();
                    }else {
                        // A rationale can still be shown here, so the system dialog may appear and
                        // the request is made again.
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                }
            }
        }
    }
}
