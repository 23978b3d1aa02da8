/*
 * Manages phone alerts for mechanical key use on one lock, identified by the uuid intent extra: a
 * toggle plus up to two alert phone numbers. Each onResume fetches the device's members from the
 * server and, through mUIHandler, copies the on/off flag and phone list into the toggle and two
 * text labels. The labels act as working state: the text "未设置" marks an empty slot, and every
 * change sends the current labels plus the flag back to the server. Tapping an empty slot opens
 * the phone-setting screen, and tapping a filled one opens a bottom dialog to clear or modify it.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.MachineKey;
import com.valtetro.ydservice.model.MachineKeyInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.utils.DingUtils;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.TextView;

public class MechanicalKeyAlarmActivity extends BaseActivity {

    /**
     * Message codes for mUIHandler. The first syncs the toggle and slot visibility; the second
     * fills the two phone labels.
     */
    private final static int MSG_UPDATE_ALARM_OPEN_CLOSE = 0;
    private final static int MSG_UPDATE_ALARM_PHONE_SET = 1;

    private String mUuid;

    private List<MachineKeyInfo> mMachineKeyList = new ArrayList<>();
    /**
     * Phones from the latest member fetch, in order. Index 0 fills the first label and index 1 the
     * second.
     */
    private List<String> strAlarmPhoneList = new ArrayList<>();  //第一个手机号，第二个手机号

    /**
     * 1 means alerts on and 2 means off. Any other value leaves the toggle untouched when synced.
     */
    private int mMachineKeyIsOn = 2; //2默认关闭

    @BindView(R.id.mechanical_key_alarm_titlebar)
    CustomTitlebar mechanical_key_alarm_titlebar;

    @BindView(R.id.toggle_telephone_alarm_mechanical_key)
    ToggleButton toggle_telephone_alarm_mechanical_key;

    @BindView(R.id.rl_alarm_phone_first)
    RelativeLayout rl_alarm_phone_first;

    @BindView(R.id.rl_alarm_phone_second)
    RelativeLayout rl_alarm_phone_second;

    @BindView(R.id.tv_alarm_phone_first_des)
    TextView tv_alarm_phone_first_des;

    @BindView(R.id.tv_alarm_phone_second_des)
    TextView tv_alarm_phone_second_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mechanical_key_alarm);
        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("uuid");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the labels and toggle are reloaded from the
        // server each time, not only at creation.
        getAuthMemberList();  //获取电话号码警报
    }

    public void initView(){
        mechanical_key_alarm_titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if(view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });

        // The slot rows follow the toggle's initial state until the fetch result arrives.
        showAlarmPhoneView(toggle_telephone_alarm_mechanical_key.isToggleOn());

        toggle_telephone_alarm_mechanical_key.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // A user flip updates the rows at once and sends is_on 1 or 2 with whatever
                // numbers the labels currently hold.
                showAlarmPhoneView(on);
                setMechanicalKeyAlarm(on ? 1 : 2);
            }
        });
    }

    private void showAlarmPhoneView(boolean isShow){
        if(isShow){
            rl_alarm_phone_first.setVisibility(View.VISIBLE);
            rl_alarm_phone_second.setVisibility(View.VISIBLE);
        }else {
            rl_alarm_phone_first.setVisibility(View.GONE);
            rl_alarm_phone_second.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.rl_alarm_phone_first,R.id.rl_alarm_phone_second})
    public void enterAlarmPhoneSettingActivity(View view){
        switch (view.getId()){
            case R.id.rl_alarm_phone_first:
                // The label text decides the action. The placeholder means no number, so the
                // setting screen opens directly; a number opens the clear/modify dialog.
                if(TextUtils.equals(tv_alarm_phone_first_des.getText().toString(),"未设置")){
                    enterPhoneSettingActivity(R.id.rl_alarm_phone_first);
                }else {
                    showCommonFullScreenDialog(R.id.rl_alarm_phone_first);
                }
                break;
            case R.id.rl_alarm_phone_second:
                if(TextUtils.equals(tv_alarm_phone_second_des.getText().toString(),"未设置")){
                    enterPhoneSettingActivity(R.id.rl_alarm_phone_second);
                }else {
                    showCommonFullScreenDialog(R.id.rl_alarm_phone_second);
                }
                break;
        }
    }

    private void enterPhoneSettingActivity(int viewId){
        Intent intent = new Intent(MechanicalKeyAlarmActivity.this,AlarmPhoneSettingActivity.class);
        intent.putExtra("uuid",mUuid);
        // Both slots send the same extras except lock_alarm_phone_order, which is 1 or 2. Existing
        // numbers are added only when their label is not the placeholder. Example: if the first
        // slot is set and the second is empty, tapping the second sends order 2 and only
        // lock_alarm_phone_first.
        intent.putExtra("lock_add_alarm_phone_type",0);
        switch (viewId){
            case R.id.rl_alarm_phone_first:
                intent.putExtra("lock_alarm_phone_order",1);
                String strFirst = tv_alarm_phone_first_des.getText().toString();
                if(!TextUtils.equals(strFirst,"未设置")){
                    intent.putExtra("lock_alarm_phone_first",strFirst);
                }
                String strSecond = tv_alarm_phone_second_des.getText().toString();
                if(!TextUtils.equals(strSecond,"未设置")){
                    intent.putExtra("lock_alarm_phone_second",strSecond);
                }
                break;
            case R.id.rl_alarm_phone_second:
                intent.putExtra("lock_alarm_phone_order",2);
                String strFirst2 = tv_alarm_phone_first_des.getText().toString();
                if(!TextUtils.equals(strFirst2,"未设置")){
                    intent.putExtra("lock_alarm_phone_first",strFirst2);
                }
                String strSecond2 = tv_alarm_phone_second_des.getText().toString();
                if(!TextUtils.equals(strSecond2,"未设置")){
                    intent.putExtra("lock_alarm_phone_second",strSecond2);
                }
                break;
        }
        startActivity(intent);
    }

    /**
     * 获取设备成员信息
     *
     */
    private void getAuthMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", mUuid);
        // Requests detailed member records for this lock, with the signed-in user's phone as
        // userid.
        params.put("detail", "1");
        params.put("userid", GlobalParam.mUserInfo.getPhone());

        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                List<AuthMemberInfo> authMemberInfoList = (List<AuthMemberInfo>) objects[0];
                // Cleared first so that repeated fetches from onResume replace the phones instead
                // of appending to old ones.
                strAlarmPhoneList.clear();
                if (authMemberInfoList != null && authMemberInfoList.size() > 0) {
                    for (int i = 0; i < authMemberInfoList.size(); i++) {
                        // Each member with a machine_key setting overwrites the on/off flag, so
                        // the last such member wins, while its phones are appended. Two members
                        // with one number each give a list of size 2.
                        MachineKey machine_key = authMemberInfoList.get(i).getSettings().getPermission().getMachine_key();
                        if(machine_key != null){
                            mMachineKeyIsOn = machine_key.getIs_on();

                            if(machine_key.getList() != null){
                                strAlarmPhoneList.addAll(machine_key.getList());
                            }

                            mUIHandler.sendEmptyMessage(MSG_UPDATE_ALARM_OPEN_CLOSE);
                            mUIHandler.sendEmptyMessage(MSG_UPDATE_ALARM_PHONE_SET);

                        }else {
                            // Without a machine_key, only the toggle is synced, using whatever
                            // mMachineKeyIsOn holds: 2 on the first load, otherwise the last
                            // fetched value.
                            mUIHandler.sendEmptyMessage(MSG_UPDATE_ALARM_OPEN_CLOSE);
                        }
                    }
                } else {
                    // An empty or null member list also syncs only the toggle.
                    mUIHandler.sendEmptyMessage(MSG_UPDATE_ALARM_OPEN_CLOSE);
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(MechanicalKeyAlarmActivity.this, errorcode, errorMsg);
            }

            @Override
            public void onWrong(int errorcode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(MechanicalKeyAlarmActivity.this, errorcode, errorMsg);
            }
        });
    }

    /**
     * Runs the fetch callback's view updates on the looper of the thread that built the activity.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_ALARM_OPEN_CLOSE:{
                    if(mMachineKeyIsOn == 1){
                        toggle_telephone_alarm_mechanical_key.setToggleOn();
                        showAlarmPhoneView(true);
                    }else if(mMachineKeyIsOn == 2){
                        toggle_telephone_alarm_mechanical_key.setToggleOff();
                        showAlarmPhoneView(false);
                    }
                    break;
                }
                case MSG_UPDATE_ALARM_PHONE_SET:{
                    // Sizes 0 to 2 map onto the labels, with the placeholder for missing slots. A
                    // list of three or more leaves both labels unchanged.
                    int size = strAlarmPhoneList.size();
                    if(size == 0){
                        tv_alarm_phone_first_des.setText("未设置");
                        tv_alarm_phone_second_des.setText("未设置");
                    }else if(size == 1){
                        tv_alarm_phone_first_des.setText(strAlarmPhoneList.get(0));
                        tv_alarm_phone_second_des.setText("未设置");
                    }else if(size == 2){
                        tv_alarm_phone_first_des.setText(strAlarmPhoneList.get(0));
                        tv_alarm_phone_second_des.setText(strAlarmPhoneList.get(1));
                    }
                    break;
                }
            }
        }
    };

    /**
     * 设置机械钥匙开关
     *
     * @param is_on
     */
    private void setMechanicalKeyAlarm(int is_on) {
        // The phone list is rebuilt from the labels, skipping placeholders, and sent as a JSON
        // array string. A label reset to the placeholder before this call is therefore left out of
        // the request.
        List<String> list = new ArrayList<>();
        String strFirst = tv_alarm_phone_first_des.getText().toString();
        String strSecond = tv_alarm_phone_second_des.getText().toString();
        if(!TextUtils.equals(strFirst,"未设置")){
            list.add(strFirst);
        }
        if(!TextUtils.equals(strSecond,"未设置")){
            list.add(strSecond);
        }

        RequestParams params = HttpManager.getGeneralParam(this, "/api/lock/v1/notify");
        params.put("uuid", mUuid);
        params.put("is_on", is_on);
        params.put("phones", new Gson().toJson(list));
        // Nothing happens on success, since the labels already show what was sent. Errors only
        // produce a toast, and the labels and toggle keep their new state.
        GlobalParam.gHttpMethod.setMachanicalKeyAlarm(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(MechanicalKeyAlarmActivity.this, errorcode, errorMsg);
            }

            @Override
            public void onWrong(int errorcode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(MechanicalKeyAlarmActivity.this, errorcode, errorMsg);
            }
        });
    }

    /**
     * 显示公共全屏 Dialog
     *
     *
     */
    private void showCommonFullScreenDialog(final int viewId) {
        final Dialog dialog = new Dialog(this, R.style.customDialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.dialog_telephone_alarm_full_screen, null);
        // A 10000-pixel minimum width makes the content stretch to the full width the dialog
        // window allows.
        ll.setMinimumWidth(10000);

        Button bt_telephone_alarm_full_screen_clear = (Button) ll.findViewById(R.id.bt_telephone_alarm_full_screen_clear);
        Button bt_telephone_alarm_full_screen_modify = (Button) ll.findViewById(R.id.bt_telephone_alarm_full_screen_modify);
        Button bt_telephone_alarm_full_screen_cancel = (Button) ll.findViewById(R.id.bt_telephone_alarm_full_screen_cancel);

        bt_telephone_alarm_full_screen_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets the tapped slot's label to the placeholder and then resends with
                // is_on 1, so only the other number is sent with alerts on. The order matters,
                // because setMechanicalKeyAlarm reads the labels.
                switch (viewId){
                    case R.id.rl_alarm_phone_first:
                        tv_alarm_phone_first_des.setText("未设置");
                        break;
                    case R.id.rl_alarm_phone_second:
                        tv_alarm_phone_second_des.setText("未设置");
                        break;
                }
                setMechanicalKeyAlarm(1);
                dialog.dismiss();
            }
        });

        bt_telephone_alarm_full_screen_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modify opens the setting screen for the same slot, passing the numbers currently
                // shown.
                enterPhoneSettingActivity(viewId);
                dialog.dismiss();
            }
        });

        bt_telephone_alarm_full_screen_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        // Gravity BOTTOM anchors the dialog at the screen's bottom edge, with y as the offset from
        // that edge. onWindowAttributesChanged applies the edited attributes.
        wl.gravity = Gravity.BOTTOM;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setContentView(ll);
        // Tapping outside the dialog dismisses it without changing either slot.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
