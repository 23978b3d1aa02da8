/*
 * Lets the user edit one existing protection period (a Remind_time) of the device named by the
 * extra_uuid extra, delete it, or open the screen that adds another. initView reads the edited
 * period, the full period list and an optional Geo and Inet from the intent. It then finds the
 * unchanged period in the list by comparing begin and end times and keeps its index. The time
 * picker and the notify toggle write only into mRemind_time_new; the list is changed only on save,
 * title-bar confirm or delete, after which requestRemindTime posts the whole list as JSON and
 * every answer closes the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.Geo;
import com.valtetro.ydservice.model.Inet;
import com.valtetro.ydservice.model.Remind_time;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.view.TimePickerPopup;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.Serializable;
import java.util.List;

/**调整防护时间
 * 编辑原有防护时间，包含全天
 */
public class SettingDefendTimeActivity extends BaseActivity implements View.OnClickListener, CustomTitlebar.TitleBarOnClickListener, TimePickerPopup.OnTimePickerPopupListener{
    /** log 标识 */
    private static final String TAG = "AddDefendTimeActivity";

    /**
     * Message codes for mUIHandler. With the FAIL code the handler expects the error text as a
     * String in msg.obj; with the SUCCESS code it only closes the screen.
     */
    private static final int UI_MSG_ADD_REMIND_FAIL = 1;
    private static final int UI_MSG_ADD_REMIND_SUCCESS = 2;

    LinearLayout ll_container;
    LinearLayout ll_add_defend_time;
    LinearLayout ll_start_time, ll_end_time;
    LinearLayout rl_gps_msg, rl_wifi_msg, rl_add_defend;
    TextView tv_start_time, tv_end_time;
    TextView tv_gps_msg, tv_wifi_msg;
    TextView tv_add_defend;
    TextView tv_start_time_des, tv_end_time_des;
    View line1,line2,line3;
    ToggleButton toggle_notify, toggle_all_day;
    /**
     * Created on first use in showSettingTime and reused for both the start and the end time; the
     * field time records which of the two it is editing.
     */
    TimePickerPopup tpp;
    CustomTitlebar titlebar;
    private TextView save_btn;
    private TextView tv_right;
    private LayoutInflater inflater;
    /** 修改防护时段的时间，0代表起始时间，1代表结束时间 */
    private int time = -1;
    /** 目前存在的，未改变时的防护时段 */
    private Remind_time mRemind_time_old;
    /** 目前希望改变的防护时间段 */
    private Remind_time mRemind_time_new;
    /** 原防护时段在mRemind_timeList中的位置 */
    private int position;
    /**
     * Holds the latest dialog from showAlert so that its OK button can dismiss it; each call to
     * showAlert replaces it.
     */
    private Dialog alertDialog;
    /**
     * Period list from the intent. This same list object is edited in place, serialized by
     * requestRemindTime and passed on to AddDefendTimeActivity.
     */
    private List<Remind_time> mRemind_timeList;

    private String mUuid;
    private Geo mGeo;
    private Inet mInet;
    private TextView tv_geo_hint;
    private TextView tv_inet_hint;
    private ToastCommon mToastCommon;
    /**
     * Set once a location or Wi-Fi screen returns RESULT_OK for request 1000. After that, the
     * notify toggle can be switched on even when no Inet was passed in.
     */
    private boolean hasResult;
    /**
     * Bound to the looper of the thread that creates the activity. Both cases end by closing the
     * screen, but the failure case does so only after the user confirms the dialog.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case UI_MSG_ADD_REMIND_FAIL:
                    // msg.obj is cast to String, so any sender of this code must put the error
                    // text there.
                    String errorMsg = (String) msg.obj;
                    DialogUtils mDialogUtils = new DialogUtils(SettingDefendTimeActivity.this);
                    mDialogUtils.setTitle("添加失败");
                    mDialogUtils.setContent(errorMsg);
                    mDialogUtils.setOkBtnText(getString(R.string.ok));
                    mDialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            SettingDefendTimeActivity.this.finish();
                        }
                    });
                    mDialogUtils.show();
                    break;

                case UI_MSG_ADD_REMIND_SUCCESS:
                    SettingDefendTimeActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_defend_time);

        mToastCommon = ToastCommon.createToastConfig();
        inflater = LayoutInflater.from(this);
        // Order matters: bindView creates the rows and the toggle before initView fills them, and
        // setClick attaches listeners to views that bindView created.
        bindView();
        initView();
        setClick();
    }

    public void bindView() {
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        tv_right = (TextView) findViewById(R.id.tv_right);
        ll_add_defend_time = (LinearLayout) findViewById(R.id.ll_add_defend_time);
        titlebar = (CustomTitlebar) findViewById(R.id.ct_mysetting_titilebar);

        // The start and end rows are inflated without a parent and added to ll_add_defend_time in
        // the order start, end, lower half. The lower-half views are looked up under
        // ll_add_defend_time only after that addView, because they are not in the tree before it.
        ll_start_time = (LinearLayout) inflater.inflate(R.layout.add_defend_time_item_start_time,null);
        tv_start_time = (TextView) ll_start_time.findViewById(R.id.tv_start_time);
        tv_start_time_des = (TextView) ll_start_time.findViewById(R.id.tv_start_time_des);
        ll_end_time = (LinearLayout) inflater.inflate(R.layout.add_defend_time_item_end_time, null);
        tv_end_time = (TextView) ll_end_time.findViewById(R.id.tv_end_time);
        tv_end_time_des = (TextView) ll_end_time.findViewById(R.id.tv_end_time_des);

        ll_add_defend_time.addView(ll_start_time);
        ll_add_defend_time.addView(ll_end_time);
        View DowmHalf = LayoutInflater.from(this).inflate(R.layout.setting_defend_tiem_down_half, null);
        ll_add_defend_time.addView(DowmHalf);
        rl_gps_msg = (LinearLayout) ll_add_defend_time.findViewById(R.id.rl_gps_msg);
        rl_gps_msg.setOnClickListener(this);
        rl_wifi_msg = (LinearLayout) ll_add_defend_time.findViewById(R.id.rl_wifi_msg);
        rl_wifi_msg.setOnClickListener(this);
        tv_gps_msg = (TextView) ll_add_defend_time.findViewById(R.id.tv_gps_msg);
        tv_wifi_msg = (TextView) ll_add_defend_time.findViewById(R.id.tv_wifi_msg);
        tv_inet_hint = (TextView) ll_add_defend_time.findViewById(R.id.tv_inet_hint);
        tv_geo_hint = (TextView) ll_add_defend_time.findViewById(R.id.tv_geo_hint);
        rl_add_defend = (LinearLayout) ll_add_defend_time.findViewById(R.id.rl_add_defend);
        tv_add_defend = (TextView) ll_add_defend_time.findViewById(R.id.tv_add_defend);
        rl_add_defend.setOnClickListener(this);
        line1 = ll_add_defend_time.findViewById(R.id.line1);
        line2 = ll_add_defend_time.findViewById(R.id.line2);
        line3 = ll_add_defend_time.findViewById(R.id.line3);
        toggle_all_day = (ToggleButton) findViewById(R.id.toggle_all_day);
        toggle_notify = (ToggleButton) ll_add_defend_time.findViewById(R.id.toggle_notify);
        save_btn = (TextView) findViewById(R.id.save_btn);
        // The listener only changes mRemind_time_new. Switching on sets warn_at_home to 2 and
        // enables the location and Wi-Fi rows; switching off sets it to 1 and greys the rows out.
        toggle_notify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    // With no Inet from the intent and no result yet from a location or Wi-Fi
                    // screen, switching on only opens the hint dialog, and both buttons of that
                    // dialog switch the toggle back off.
                    if (mInet == null && !hasResult){
                        showSetGeoAndInetDialog();
                    }else{
                        rl_gps_msg.setClickable(true);
                        rl_wifi_msg.setClickable(true);
                        tv_inet_hint.setTextColor(Color.parseColor("#FF4A4A4A"));
                        tv_geo_hint.setTextColor(Color.parseColor("#FF4A4A4A"));
                        mRemind_time_new.setWarn_at_home(2);
                    }
                }else{
                    rl_gps_msg.setClickable(false);
                    rl_wifi_msg.setClickable(false);
                    tv_inet_hint.setTextColor(Color.parseColor("#cccccc"));
                    tv_geo_hint.setTextColor(Color.parseColor("#cccccc"));
                    mRemind_time_new.setWarn_at_home(1);
                }

            }
        });
    }

    public void initView() {
        // The extras are read without checks. mRemind_time_new and mRemind_timeList are
        // dereferenced below, so they must be present; geo and inet may be null.
        mUuid = getIntent().getStringExtra("extra_uuid");
        mRemind_time_new = (Remind_time) getIntent().getSerializableExtra("remind_time");
        mRemind_timeList = (List<Remind_time>) getIntent().getSerializableExtra("remind_time_list");
        mGeo = (Geo) getIntent().getSerializableExtra("geo");
        mInet = (Inet) getIntent().getSerializableExtra("inet");

        if(mRemind_time_new.getWarn_at_home()==2){
            toggle_notify.setToggleOn();
        }else{
            toggle_notify.setToggleOff();
        }

        // Row clickability and hint colour follow the toggle state set just above, in the same way
        // as the toggle listener does.
        if (toggle_notify.isToggleOn()){
            rl_gps_msg.setClickable(true);
            rl_wifi_msg.setClickable(true);
            tv_inet_hint.setTextColor(Color.parseColor("#FF4A4A4A"));
            tv_geo_hint.setTextColor(Color.parseColor("#FF4A4A4A"));
        }else{
            rl_gps_msg.setClickable(false);
            rl_wifi_msg.setClickable(false);
            tv_inet_hint.setTextColor(Color.parseColor("#cccccc"));
            tv_geo_hint.setTextColor(Color.parseColor("#cccccc"));
        }

        // Without a Geo, the location row, the Wi-Fi row and their dividers are hidden until
        // onActivityResult shows them again. With a Geo but no Inet, the Wi-Fi text keeps its
        // layout default.
        if(mGeo==null){
            rl_gps_msg.setVisibility(View.GONE);
            rl_wifi_msg.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }else{
            tv_gps_msg.setText(mGeo.getAddress());

            if (mInet != null) {
                tv_wifi_msg.setText(mInet.getSsid());
            }
        }

        if(mRemind_time_new.getWarn_at_home()==2){
            toggle_notify.setToggleOn();
        }else{
            toggle_notify.setToggleOff();
        }

        //取出原有的 防护时段
        for(int i=0 ; i<mRemind_timeList.size() ; i++) {
            // Matches on begin and end time only, not on object identity. Because the loop has no
            // break, the last matching entry wins and position holds its index.
            if( judgeDefendTimeSame( mRemind_time_new , mRemind_timeList.get(i))) {
                position = i;
                mRemind_time_old = mRemind_timeList.get(i);
            }
        }

        //设置当前防护时段
        int begin_h = mRemind_time_new.getBegin_h();
        int begin_m = mRemind_time_new.getBegin_m();
        int end_h = mRemind_time_new.getEnd_h();
        int end_m = mRemind_time_new.getEnd_m();
        // Only minutes are zero-padded: 8 h 5 min shows as 8:05, and 0 h 0 min shows as 0:00.
        tv_start_time.setText(begin_h + ":" + (begin_m < 10 ? "0" + begin_m : begin_m));
        tv_end_time.setText(end_h + ":" + (end_m < 10 ? "0" + end_m : end_m));

        //全天防护时间的表现
        if(mRemind_timeList.size() >= 2 ) {
            // With two or more periods the row offers deletion; with one period or none it offers
            // adding, so the last remaining period cannot be deleted from this screen.
            changeBtn(2);
        }else {
            changeBtn(1);
        }

        // An all-day old period (begin equal to end) hides the add/delete row and its divider.
        if (judgeTimeIsAllDay(mRemind_time_old)) {
            rl_add_defend.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }else{
            rl_add_defend.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
        }
    }

    public void setClick() {
        // The title bar reports taps on its left icon and right text through performAction.
        titlebar.setAction(this);
        ll_start_time.setOnClickListener(this);
        ll_end_time.setOnClickListener(this);
        toggle_notify.setOnColor(Color.parseColor("#FF8C00"));
        save_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.ll_start_time:
                showSettingTime(0);
                break;
            case R.id.ll_end_time:
                showSettingTime(1);
                break;
            // The location row and the Wi-Fi row both use request code 1000, the only request code
            // that onActivityResult reads back.
            case R.id.rl_gps_msg:
            {
                Intent intent = new Intent(this, SetLocationActivity.class);
                intent.putExtra("extra_uuid", mUuid);
                intent.putExtra("needSetWifi", false);
                startActivityForResult(intent, 1000);
                break;
            }
            case R.id.rl_wifi_msg:
            {
                Intent intent = new Intent(this, SelectSensorWifiActivity.class);
                intent.putExtra("extra_uuid", mUuid);
                startActivityForResult(intent, 1000);
                break;
            }
            case R.id.rl_add_defend:{
                // The branch is chosen by the row's current text, which changeBtn set from the
                // list size in initView.
                if(tv_add_defend.getText().toString().equals("添加新防护时段")){
                    Intent intent = new Intent(SettingDefendTimeActivity.this,AddDefendTimeActivity.class);
                    //将防护时间列表传过去
                    intent.putExtra("remind_time_list", (Serializable)mRemind_timeList);
                    intent.putExtra("extra_uuid", mUuid);
                    intent.putExtra("geo", mGeo);
                    intent.putExtra("inet", mInet);
                    // Request code 1 is not read in onActivityResult; only a result code of 2000
                    // from that screen closes this one.
                    startActivityForResult(intent, 1);
                }else {
                    showDialog();
                }
            }
            break;
            case R.id.save_btn:
                // The old version is taken out before the overlap check and put back at its
                // original position when an overlap is found.
                mRemind_timeList.remove(mRemind_time_old);
                // Trace with the list [A], where A is the edited period: after the removal the
                // list is empty, no comparison runs, and an all-day edit replaces the list. When
                // other periods remain, judgeInTime rejects any all-day new period before
                // comparing, so the all-day branch is reached only when the edited period was the
                // only one.
                if (!checkTimeOverlap(mRemind_time_new)) {

                    if (judgeTimeIsAllDay(mRemind_time_new)) {
                        // An all-day period replaces every other entry, and the request still uses
                        // method 1.
                        mRemind_timeList.clear();
                        mRemind_timeList.add(mRemind_time_new);
                        requestRemindTime(mRemind_timeList, 1);
                    } else {
                        saveInfo();
                    }
                } else {
                    // The old period goes back to its former index, so the list again matches what
                    // the screen showed before the save attempt.
                    mRemind_timeList.add(position, mRemind_time_old);
                }
                break;
        }
    }

    /**
     * 设置防护时间
     */
    public void showSettingTime(final int position) {
        // The parameter shadows the position field. Here 0 means the begin time and 1 the end
        // time, and the value is kept in time for onClickConfirm.
        time = position;
        if (tpp == null)
            tpp = new TimePickerPopup(this);
        if (position == 0) {
            tpp.setTime(mRemind_time_new.getBegin_h(), mRemind_time_new.getBegin_m());
        } else {
            tpp.setTime(mRemind_time_new.getEnd_h(), mRemind_time_new.getEnd_m());
        }
        tpp.show(ll_container, Gravity.CENTER, 0, 0);
        tpp.setOnTimePickerPopupListener(this);
    }

    @Override
    public void onClickConfirm() {
        // Any value other than 0 updates the end time. The change stays in mRemind_time_new; the
        // list is not touched until a save.
        if (time == 0) {
            tv_start_time.setText(tpp.getTime());
            mRemind_time_new.setBegin_h(tpp.getHour());
            mRemind_time_new.setBegin_m(tpp.getMinute());
        } else {
            tv_end_time.setText(tpp.getTime());
            mRemind_time_new.setEnd_h(tpp.getHour());
            mRemind_time_new.setEnd_m(tpp.getMinute());
        }

        tpp.dismiss();
    }

    @Override
    public void onClickCancel() {
        tpp.dismiss();
    }

    @Override
    public void performAction(View view) {
        switch (view.getId()){
            case R.id.iv_left:
                finish();
                break;

            case R.id.tv_right:
                // Unlike the save button, this path replaces the list with an all-day period
                // without any overlap check. A period that is not all day is appended at the end
                // of the list, not at the old position.
                if(judgeTimeIsAllDay(mRemind_time_new)){

                    mRemind_timeList.clear();
                    mRemind_timeList.add(mRemind_time_new);
                    requestRemindTime(mRemind_timeList, 1);

                } else {
                    mRemind_timeList.remove(mRemind_time_old);

                    // On a conflict, judgeInTime has already shown the alert and no request is
                    // sent.
                    if(!checkTimeOverlap(mRemind_time_new)) {
                        mRemind_timeList.add(mRemind_time_new);
                        requestRemindTime(mRemind_timeList, 1);
                    }
                }
                break;

        }

    }

    /**
     *
     * 在原位置插入修改后的防护时段并保存
     */
    public void saveInfo(){
        // Relies on onClick having already removed the old period. Example: with the list [A, B,
        // C] and B edited, position is 1, B was removed, and the insert gives [A, new, C].
        mRemind_timeList.add(position, mRemind_time_new);
        requestRemindTime(mRemind_timeList, 1);
    }
    /**
     *
     * 添加防护时间
     */
    public void addDefendTime(){
        // Appends without removing anything and sends method 2, which the callbacks report as an
        // addition.
        mRemind_timeList.add(mRemind_time_new);
        requestRemindTime(mRemind_timeList, 2);
    }


    /**
     * 调用保存提醒时间接口
     * 修改防护时间 更新防护时间列表 调用该接口
     * 删除防护时间
     */
    public void requestRemindTime(final List<Remind_time> remind_times, final int method) {

        // When getGeneralParam returns null, the method returns with no request and no toast, and
        // the screen stays open.
        RequestParams params = HttpManager.getGeneralParam(this, "/api/dds/v1/remind_time");

        if (params == null) {
            return;
        }

        params.put("uuid", "" + mUuid);

        // The whole list is serialized as one JSON array, so every save or delete sends all
        // remaining periods, not only the changed one.
        String jsonString = new Gson().toJson(remind_times);
        params.put("remind_time", jsonString);

        // method chooses the toast text: 1 means edit, 3 means delete, and any other value means
        // add. The three callbacks differ only in toast style, and each one closes the screen.
        HttpInterface.GeneralCallback callback = new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                String addOrModify="添加防护时段";
                if (method == 1) {
                    addOrModify ="修改防护时段";
                }else if(method == 3){
                    addOrModify ="删除防护时段";
                }

                mToastCommon.ToastShow(SettingDefendTimeActivity.this, R.drawable.toast_style,-1, addOrModify+"成功");

                SettingDefendTimeActivity.this.finish();
            }

            @Override
            public void onError(int errCode, String msg) {
                String addOrModify="添加防护时段";
                if (method == 1) {
                    addOrModify ="修改防护时段";
                }else if(method == 3){
                    addOrModify ="删除防护时段";
                }
                mToastCommon.ToastShow(SettingDefendTimeActivity.this, R.drawable.toast_style_red,-1, addOrModify+"失败");

                SettingDefendTimeActivity.this.finish();
            }

            @Override
            public void onWrong(int errCode, String msg) {
                String addOrModify="添加防护时段";
                if (method == 1) {
                    addOrModify ="修改防护时段";
                }else if(method == 3){
                    addOrModify ="删除防护时段";
                }
                mToastCommon.ToastShow(SettingDefendTimeActivity.this, R.drawable.toast_style_red,-1, addOrModify+"失败");

                SettingDefendTimeActivity.this.finish();
            }
        };
        GlobalParam.gHttpMethod.addDoorSensorRemindTime(this, params, callback);
    }

    /**
     * 检查设置的时间是否与原有的防护时间重合
     */
    public boolean checkTimeOverlap(Remind_time add_remind_time){

        // Compares mRemind_time_new with each entry still in the list (the caller has already
        // removed the old period) and stops at the first conflict. judgeInTime shows the alert
        // itself, so at most one alert appears; an empty list gives false.
        for(int i = 0; i < mRemind_timeList.size() ; i ++){
            if(judgeInTime(mRemind_time_new , mRemind_timeList.get(i))){
                //退出整个检查，返回
                return true;
            }
        }
        return false;
    }

    /**
     * 判断addTime与hasTime是否有时间重合，有重合时提示并返回true
     */
    public boolean judgeInTime(Remind_time addTime , Remind_time hasTime){
        // Times are compared as (hour, minute) pairs within one day. A period whose begin is after
        // its end is treated as running past midnight, and a period whose begin equals its end as
        // all day.
        boolean inFlag = false;
        //初始为空值

        int judgeStartInTime = -1;
        int judgeEndInTime = -1;
        // A new period with equal begin and end is rejected with the invalid-time alert, whatever
        // hasTime is.
        if (judgeTimeSame(addTime.getBegin_h(), addTime.getBegin_m(), addTime.getEnd_h(), addTime.getEnd_m())){
            showAlert("您设置的时间有误，请重新设置");
            return true;
        }
        // 已有时段跨天或全天：新时段跨天，或 begin 早于其 end，或 end 晚于其 begin，即有交叉
        if (!judgeTimeEarly(hasTime.getBegin_h(), hasTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())) {
            // Example: against an existing 22:00-06:00, a new 07:00-21:00 fails all four tests and
            // gives false, while a new 05:00-08:00 starts before 06:00 and gives true.
            if (judgeTimeSame(hasTime.getBegin_h(), hasTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())
                    || judgeTimeLate(addTime.getBegin_h(), addTime.getBegin_m(), addTime.getEnd_h(), addTime.getEnd_m())
                    || judgeTimeEarly(addTime.getBegin_h(), addTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())
                    || judgeTimeLate(addTime.getEnd_h(), addTime.getEnd_m(), hasTime.getBegin_h(), hasTime.getBegin_m())) {
                showAlert("两个防护时段不可有时间交叉，请重新设置");
                return true;
            }
            return false;
        }

        // For an existing same-day period, the new begin is classed as 2 when strictly inside it,
        // 1 when before its begin and 3 when after its end. A begin that lands exactly on the
        // existing begin counts as 1, and one on the existing end counts as 3.
        if (judgeTimeLate(addTime.getBegin_h(),addTime.getBegin_m(),hasTime.getBegin_h(),hasTime.getBegin_m())
                && judgeTimeEarly (addTime.getBegin_h(),addTime.getBegin_m(),hasTime.getEnd_h(),hasTime.getEnd_m()) ){
            Log.i("judgeInTime",addTime.beginTimeToString(  ) + " 在" + hasTime.beginTimeToString() + "到" + hasTime.endTimeToString()+ "范围之内");
            judgeStartInTime = 2;
        }
        else if (judgeTimeEarly(addTime.getBegin_h(),addTime.getBegin_m(),hasTime.getBegin_h(),hasTime.getBegin_m()) )
        {
            Log.i("judgeInTime",addTime.beginTimeToString() + " 比" + hasTime.beginTimeToString() + "早");
            judgeStartInTime = 1;

        }
        else if(judgeTimeLate(addTime.getBegin_h(),addTime.getBegin_m(),hasTime.getEnd_h(),hasTime.getEnd_m()))
        {
            Log.i("judgeInTime",addTime.beginTimeToString() + " 比" + hasTime.endTimeToString() + "晚");
            judgeStartInTime = 3;
        } else{
            Log.i("judgeInTime",addTime.beginTimeToString(  ) + " 在" + hasTime.beginTimeToString() + "到" + hasTime.endTimeToString() + "范围之内");
            if (judgeTimeSame(addTime.getBegin_h(),addTime.getBegin_m(),hasTime.getBegin_h(),hasTime.getBegin_m())){
                judgeStartInTime = 1;
            }
            if (judgeTimeSame(addTime.getBegin_h(),addTime.getBegin_m(),hasTime.getEnd_h(),hasTime.getEnd_m())){
                judgeStartInTime = 3;
            }
        }


        // The new end is classed the same way: 2 when strictly inside, 1 when before or on the
        // existing begin, and 3 when after or on the existing end.
        if (judgeTimeLate(addTime.getEnd_h(),addTime.getEnd_m(),hasTime.getBegin_h(),hasTime.getBegin_m())
                && judgeTimeEarly(addTime.getEnd_h(),addTime.getEnd_m(),hasTime.getEnd_h(),hasTime.getEnd_m()))

        {
            Log.i("judgeInTime",addTime.endTimeToString() + " 在" + hasTime.beginTimeToString() + "到" + hasTime.endTimeToString() + "范围之内");
            judgeEndInTime = 2;
        }
        else if(judgeTimeEarly(addTime.getEnd_h(),addTime.getEnd_m(),hasTime.getBegin_h(),hasTime.getBegin_m()))
        {
            Log.i("judgeInTime",addTime.endTimeToString() + " 比" + hasTime.beginTimeToString() + "早");
            judgeEndInTime = 1;
        }
        else if(judgeTimeLate(addTime.getEnd_h(),addTime.getEnd_m(),hasTime.getEnd_h(),hasTime.getEnd_m()))
        {
            Log.i("judgeInTime",addTime.endTimeToString() + " 比" + hasTime.endTimeToString() + "晚");
            judgeEndInTime = 3;
        } else {

            Log.i("judgeInTime",addTime.endTimeToString() + " 在" + hasTime.beginTimeToString() + "到" + hasTime.endTimeToString() + "范围之内");
            if (judgeTimeSame(addTime.getEnd_h(),addTime.getEnd_m(),hasTime.getBegin_h(),hasTime.getBegin_m())){
                judgeEndInTime = 1;
            }
            if (judgeTimeSame(addTime.getEnd_h(),addTime.getEnd_m(),hasTime.getEnd_h(),hasTime.getEnd_m())){
                judgeEndInTime = 3;
            }
        }

        /**
         *
         * 新时间段包裹在已有时间段中
         * 时间段交叉更视为有重合
         * 其他结果无问题
         */

        if(judgeStartInTime==2 && judgeEndInTime==2){
            // Examples against an existing 08:00-12:00: 10:00-14:00 gives start 2, a conflict;
            // 07:00-13:00 gives 1 and 3, covering it, a conflict; 12:00-14:00 gives 3 and 3 with
            // begin before end, so periods that only touch are allowed.
            Log.i("judgeInTime","新时间段被包裹在已有时间段中");
            inFlag = true;
            showAlert("两个防护时段不可有时间交叉，请重新设置");
            return inFlag;
        }else if(judgeStartInTime==2){
            //时间段有重合部分
            Log.i("judgeInTime","时间段有重合部分");
            inFlag = true;
            showAlert("两个防护时段不可有时间交叉，请重新设置");
            return inFlag;
        }else if(judgeEndInTime==2){
            //时间段有重合部分
            Log.i("judgeInTime","时间段有重合部分");
            inFlag = true;
            showAlert("两个防护时段不可有时间交叉，请重新设置");
            return inFlag;
        }else if (judgeStartInTime == 1 && judgeEndInTime == 3){
            Log.i("judgeInTime","新时段包裹了已有时段");
            inFlag = true;
            showAlert("两个防护时段不可有时间交叉，请重新设置");
            return inFlag;
        }else if (judgeStartInTime == judgeEndInTime){
            // Equal classes mean both ends lie on the same side of the existing period. This
            // conflicts only when the new period runs past midnight; for example, 14:00-13:00
            // against 08:00-12:00 gives 3 and 3 and wraps through the existing period.
            if (judgeStartInTime == 3){
                Log.i("judgeInTime","新时段的起始时间和结束时间都比已有时间段晚");
                if(judgeTimeLate(addTime.getBegin_h(),addTime.getBegin_m(),addTime.getEnd_h(),addTime.getEnd_m())){
                    Log.i("judgeInTime","起始时间 比 结束时间 晚,夸天了");
                    inFlag=true;
                    showAlert("两个防护时段不可有时间交叉，请重新设置");
                    return inFlag;
                }
            }else if (judgeStartInTime == 1){
                Log.i("judgeInTime","新时段的起始时间和结束时间都比已有时间段早");
                if(judgeTimeLate(addTime.getBegin_h(),addTime.getBegin_m(),addTime.getEnd_h(),addTime.getEnd_m())){
                    Log.i("judgeInTime","起始时间 比 结束时间 晚,夸天了");
                    inFlag=true;
                    showAlert("两个防护时段不可有时间交叉，请重新设置");
                    return inFlag;
                }
            }
        }

        // The remaining case, start 3 and end 1, passes. Example: 13:00-07:00 against 08:00-12:00
        // crosses midnight and skips the existing period.
        Log.i("judgeInTime", "与当前hasTime无重合部分");
        inFlag = false;

        return inFlag;

    }

    /**
     * 判断两个防护时段是否相等
     */
    public boolean judgeDefendTimeSame(Remind_time time1, Remind_time time2) {


        // Only begin and end times are compared; warn_at_home and the other Remind_time fields are
        // ignored.
        boolean isJudgeTrue = false;

        if( judgeTimeSame(time1.getBegin_h(), time1.getBegin_m(), time2.getBegin_h(), time2.getBegin_m())&&
                judgeTimeSame(time1.getEnd_h(), time1.getEnd_m(), time2.getEnd_h(), time2.getEnd_m()))
        {
           isJudgeTrue = true;
        }

        return isJudgeTrue;
    }

    /**
     *判断是否为全天的时间段
     */
    public boolean judgeTimeIsAllDay(Remind_time remind_time_new){

        boolean isJudgeTrue = false;

        // Equal begin and end, such as 0:00-0:00 or 9:30-9:30, count as all day.
        if(remind_time_new.getBegin_m() == remind_time_new.getEnd_m()
                && remind_time_new.getBegin_h() == remind_time_new.getEnd_h()){
            isJudgeTrue = true;
        }
        return isJudgeTrue;
    }

    /**
     *如果无法设置时间将给出显示。
     *
     */
    public void showAlert(String showTxt){
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(showTxt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }
    /**
     * 用于改变删除或添加的Button
     */
    public void changeBtn(int type){
        // Any type other than 1 or 2 leaves the text unchanged.
        if(type == 1){

            tv_add_defend.setText("添加新防护时段");
        }else if(type == 2){

            tv_add_defend.setText("删除该防护时段");
        }
        mRemind_timeList.size();

    }

    /***
     * 显示对话框
     */
    private void showDialog() {
        DialogUtils mDialogUtils = new DialogUtils(this);
        mDialogUtils.setTitle("提示");
        mDialogUtils.setContent("确定要删除该防护时段吗?");
        mDialogUtils.setOkBtnText("确认");
        mDialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Removes the old period found in initView, not mRemind_time_new, so unsaved
                // picker edits are dropped; the shortened list is sent with method 3.
                mRemind_timeList.remove(mRemind_time_old);

                requestRemindTime(mRemind_timeList, 3);

            }
        });
        mDialogUtils.setCancelBtnText("取消");
        // The cancel listener is empty, so cancelling leaves the list and the screen unchanged.
        mDialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        mDialogUtils.show();

    }

    /**
     * 前面时间早，返回true 否则返回false
     */
    public boolean judgeTimeEarly(int time_h1 , int time_m1, int time_h2, int time_m2){
        // Strict comparison by hour, then by minute: 8:30 against 9:00 gives true, and 9:00
        // against 9:00 gives false.
        boolean isEarlyFlag = false;
        if (time_h1 < time_h2) {
            isEarlyFlag = true;
        }else if(time_h1 == time_h2) {
            if (time_m1 < time_m2) {
                isEarlyFlag = true;
            }
        }
        return isEarlyFlag;
    }
    /**
     * 前面时间晚，返回true 否则返回false
     */
    public boolean judgeTimeLate(int time_h1 , int time_m1, int time_h2, int time_m2){
        // Mirror of judgeTimeEarly: 9:10 against 9:05 gives true, and equal times give false.
        boolean isLateFlag = false;
        if (time_h1 > time_h2) {
            isLateFlag = true;
        }else if(time_h1 == time_h2) {
            if (time_m1 > time_m2) {
                isLateFlag = true;
            }
        }
        return isLateFlag;
    }

    /**
     *判断是否是同一个时刻，相同返回true,不同反回false
     */

    public boolean judgeTimeSame(int time_h1, int time_m1, int time_h2, int time_m2){

        boolean sameFlag = false;
            if(time_h1 == time_h2)
            {
            if (time_m1 == time_m2){
                sameFlag = true;
            }
        }

        return sameFlag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //检测 结果码
        if (resultCode == RESULT_OK) {
            //检测 请求码
            if (requestCode == 1000) {
                // hasResult is set for both location and Wi-Fi results. Both rows are shown even
                // if initView hid them because no Geo was passed in.
                hasResult = true;
                rl_gps_msg.setVisibility(View.VISIBLE);
                rl_wifi_msg.setVisibility(View.VISIBLE);
                String address = data.getStringExtra("address");
                String ssid = data.getStringExtra("ssid");
                // A missing extra leaves the current text as it was. The returned address and SSID
                // update only the labels, not mGeo or mInet.
                if (address != null) {
                    rl_gps_msg.setVisibility(View.VISIBLE);
                    rl_wifi_msg.setVisibility(View.VISIBLE);
                    tv_gps_msg.setText(address);
                }

                if (ssid != null) {
                    tv_wifi_msg.setText(ssid);
                }

            }
        } else if (resultCode == 2000) {
            // A result code of 2000 closes this screen for any request code, including the add
            // screen started with code 1.
            finish();
        }
    }

    void showSetGeoAndInetDialog(){
        String msg = getString(R.string.hint_set_geo_and_inet);

        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent(msg);
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                // Both buttons switch the toggle back off. After the location screen returns OK,
                // hasResult lets the next switch-on go through.
                toggle_notify.setToggleOff();
            }
        });
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                toggle_notify.setToggleOff();
                // needSetWifi is true here, while the location row itself passes false.
                Intent intent = new Intent(SettingDefendTimeActivity.this, SetLocationActivity.class);
                intent.putExtra("extra_uuid", mUuid);
                intent.putExtra("needSetWifi", true);
                startActivityForResult(intent, 1000);
            }
        });
        dialogUtils.show();
    }
}
