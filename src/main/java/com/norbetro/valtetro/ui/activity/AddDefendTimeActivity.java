/*
 * Lets the user build one new protection period, with a start time, an end time and an at-home
 * warning flag, and submit it together with the existing periods passed in through the Intent.
 * onCreate calls bindView, then setClick, then initView. bindView finds and inflates the views,
 * and initView creates a Remind_time draft set to 00:00-00:00 and reads the uuid, period list, Geo
 * and Inet extras. The start and end rows share one TimePickerPopup, and its confirm writes the
 * picked time into the draft. On save, judgeInTime checks the draft against each existing period;
 * only when none clashes is the draft appended and the whole list posted as JSON through
 * GlobalParam.gHttpMethod. The activity finishes on every server reply, and only a success sets a
 * result for the caller.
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

import java.util.List;

/**
 * 添加防护时段
 */
public class AddDefendTimeActivity extends BaseActivity implements View.OnClickListener, CustomTitlebar.TitleBarOnClickListener,
                                                            TimePickerPopup.OnTimePickerPopupListener {


    private static final String TAG = AddDefendTimeActivity.class.getSimpleName();
    private static final int UI_MSG_ADD_REMIND_FAIL = 0x01;
    private static final int UI_MSG_ADD_REMIND_SUCCESS = 0x02;

    LinearLayout ll_container;
    private TextView tv_right;
    LinearLayout ll_add_defend_time;
    CustomTitlebar titlebar;
    LinearLayout ll_start_time;
    LinearLayout ll_end_time;
    TextView tv_start_time;
    TextView tv_end_time;
    TextView tv_end_time_des;
    TextView tv_start_time_des;
    TimePickerPopup tpp;
    LinearLayout rl_add_defend;
    View line1,line2,line3;
    LinearLayout rl_gps_msg,rl_wifi_msg;
    ToggleButton toggle_all_day,toggle_notify;
    private TextView tv_gps_msg;
    private TextView tv_wifi_msg;
    private TextView tv_inet_hint;
    private TextView tv_geo_hint;



    TextView save_btn;


    private LayoutInflater inflater;

    /**
     * Which bound the picker edits: 0 means start and any other value means end. It stays -1 until
     * showSettingTime first runs.
     */
    private int time=-1;
    /**
     * Set once a location or Wi-Fi picker returns RESULT_OK. After that, turning notify on applies
     * the setting directly even when mInet is null, instead of showing the set-up prompt.
     */
    private boolean hasResult;
    private ToastCommon mToastCommon;
    private String mUuid;
    /**
     * Draft period. The notify toggle, the picker confirm and both save paths all read or write
     * this one object.
     */
    private Remind_time mRemind_time_new;
    /**
     * Existing periods from the remind_time_list extra. checkTimeOverlap tests the draft against
     * them, and the save paths change this list in place before requestRemindTime submits it
     * whole.
     */
    private List<Remind_time> mRemind_timeList;
    private Geo mGeo;
    private Inet mInet;
    /**
     * Insert index used by saveInfo.
     */
    private int position;
    /**
     * Latest dialog built by showAlert; its button dismisses whatever this field holds at that
     * moment.
     */
    private Dialog alertDialog;

    /**
     * For FAIL, msg.obj must be a String: it becomes the dialog text, and OK finishes the
     * activity. SUCCESS finishes at once.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_ADD_REMIND_FAIL:
                    String title = "添加失败";
                    String content = (String) msg.obj;
                    DialogUtils dialogUtils = new DialogUtils(AddDefendTimeActivity.this);
                    dialogUtils.setTitle(title);
                    dialogUtils.setContent(content);
                    dialogUtils.setOkBtnText(getString(R.string.ok));
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            AddDefendTimeActivity.this.finish();
                        }
                    });
                    dialogUtils.show();
                    break;
                case UI_MSG_ADD_REMIND_SUCCESS:
                    AddDefendTimeActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * bindView must run first, because setClick and initView use the views it finds and the rows
     * it inflates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_defend_time);
        mToastCommon=ToastCommon.createToastConfig();
        inflater = LayoutInflater.from(this);
        bindView();
        setClick();
        initView();
    }


    /**
     * Every lookup on ll_add_defend_time below works only after the three addView calls have put
     * the inflated rows into it. toggle_all_day, toggle_notify and save_btn are found through the
     * activity's whole view tree.
     */
    public void bindView(){
        ll_container= (LinearLayout) findViewById(R.id.ll_container);
        tv_right= (TextView) findViewById(R.id.tv_right);
        ll_add_defend_time= (LinearLayout) findViewById(R.id.ll_add_defend_time);
        titlebar= (CustomTitlebar) findViewById(R.id.ct_mysetting_titilebar);
        ll_start_time= (LinearLayout) inflater.inflate(R.layout.add_defend_time_item_start_time,null);
        tv_start_time= (TextView) ll_start_time.findViewById(R.id.tv_start_time);
        tv_start_time_des= (TextView) ll_start_time.findViewById(R.id.tv_start_time_des);
        ll_end_time= (LinearLayout) inflater.inflate(R.layout.add_defend_time_item_end_time,null);
        tv_end_time= (TextView) ll_end_time.findViewById(R.id.tv_end_time);
        tv_end_time_des= (TextView) ll_end_time.findViewById(R.id.tv_end_time_des);

        ll_add_defend_time.addView(ll_start_time);
        ll_add_defend_time.addView(ll_end_time);
        ll_add_defend_time.addView(LayoutInflater.from(this).inflate(R.layout.setting_defend_tiem_down_half,null));

        rl_gps_msg= (LinearLayout) ll_add_defend_time.findViewById(R.id.rl_gps_msg);
        rl_gps_msg.setOnClickListener(this);
        rl_wifi_msg= (LinearLayout) ll_add_defend_time.findViewById(R.id.rl_wifi_msg);
        rl_wifi_msg.setOnClickListener(this);
        tv_gps_msg = (TextView) ll_add_defend_time.findViewById(R.id.tv_gps_msg);
        tv_wifi_msg = (TextView) ll_add_defend_time.findViewById(R.id.tv_wifi_msg);
        tv_inet_hint=(TextView)ll_add_defend_time.findViewById(R.id.tv_inet_hint);
        tv_geo_hint=(TextView)ll_add_defend_time.findViewById(R.id.tv_geo_hint);
        rl_add_defend= (LinearLayout) ll_add_defend_time.findViewById(R.id.rl_add_defend);
        line3=ll_add_defend_time.findViewById(R.id.line3);
        // The add row and its divider stay hidden on this screen.
        rl_add_defend.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line1=ll_add_defend_time.findViewById(R.id.line1);
        line2=ll_add_defend_time.findViewById(R.id.line2);
        toggle_all_day= (ToggleButton) findViewById(R.id.toggle_all_day);
        toggle_notify= (ToggleButton) findViewById(R.id.toggle_notify);
        save_btn= (TextView) findViewById(R.id.save_btn);

        //开关通知
        toggle_notify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // On, with no Inet from the Intent and no picker result yet: only the prompt
                // dialog appears and the flag is left unchanged. Otherwise the rows become
                // clickable, the hints turn dark and warn_at_home becomes 2. Off disables the
                // rows, greys the hints and sets the flag to 1. The listener writes
                // mRemind_time_new, so it must not fire before initView creates that object.
                if(on){
                    if(mInet==null&&!hasResult) {
                        showSetGeoAndInetDialog();
                    }
                    else{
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

    /**
     * Needs the remind_time_list extra; without it mRemind_timeList is null and the size() check
     * below throws. The draft starts with warn_at_home 1, so the toggle starts off and the
     * location and Wi-Fi rows start disabled.
     */
    public void initView(){
        mUuid = getIntent().getStringExtra("extra_uuid");
        mRemind_time_new = new Remind_time();
        mRemind_time_new.setBegin_h(0);
        mRemind_time_new.setBegin_m(0);
        mRemind_time_new.setEnd_h(0);
        mRemind_time_new.setEnd_m(0);
        mRemind_time_new.setWarn_at_home(1);
        mRemind_time_new.setHint_way(1);
        mRemind_timeList = (List<Remind_time>) getIntent().getSerializableExtra("remind_time_list");
        mGeo = (Geo) getIntent().getSerializableExtra("geo");
        mInet = (Inet) getIntent().getSerializableExtra("inet");
        if(mRemind_time_new.getWarn_at_home()==2){
            toggle_notify.setToggleOn();
        }
        else{
            toggle_notify.setToggleOff();
        }
        if(toggle_notify.isToggleOn()){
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
        // Without a Geo, both rows and their dividers are hidden until onActivityResult shows them
        // again. The Wi-Fi label is filled only when an Inet came in as well.
        if(mGeo == null) {
            rl_gps_msg.setVisibility(View.GONE);
            rl_wifi_msg.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }else{
            tv_gps_msg.setText(mGeo.getAddress());
            if(mInet!=null) {
                tv_wifi_msg.setText(mInet.getSsid());
            }
        }

        if(mRemind_time_new.getWarn_at_home()==2)
            toggle_notify.setToggleOn();
        else
            toggle_notify.setToggleOff();
        int h_begin = mRemind_time_new.getBegin_h();
        int m_begin = mRemind_time_new.getBegin_m();
        int h_end = mRemind_time_new.getEnd_h();
        int m_end = mRemind_time_new.getEnd_m();
        // Minutes are zero-padded but hours are not: 9 h 5 min shows as 9:05, and midnight as
        // 0:00.
        tv_start_time.setText(h_begin+":" + (m_begin < 10 ? "0" + m_begin : m_begin));
        tv_end_time.setText(h_end + ":" + (m_end < 10 ? "0" + m_end : m_end));

        if (mRemind_timeList.size() >= 2) {
            changeBtn(2);
        } else {
            changeBtn(1);
        }
        tv_right.setText("保存");
    }

    /**
     * The title bar sends its button clicks to performAction; the two time rows and save_btn send
     * theirs to onClick.
     */
    public void setClick(){

        titlebar.setAction(this);
        titlebar.setTilte("添加防护时段");
        ll_start_time.setOnClickListener(this);
        ll_end_time.setOnClickListener(this);
        toggle_notify.setOnColor(Color.parseColor("#FF8C00"));
        save_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_start_time:
                showSettingTime(0);
                break;
            case R.id.ll_end_time:
                showSettingTime(1);
                break;
            case R.id.save_btn:
                boolean overlap = checkTimeOverlap(mRemind_time_new);
                if(!overlap){
                    addDefendTime();
                }
                break;
            case R.id.rl_gps_msg:
                Intent intent1 =new Intent(AddDefendTimeActivity.this,SetLocationActivity.class);
                intent1.putExtra("extra_uuid", mUuid);
                intent1.putExtra("needSetWifi",false);
                startActivityForResult(intent1,1000);
                break;
            case R.id.rl_wifi_msg:
                Intent intent2 =new Intent(AddDefendTimeActivity.this,SelectSensorWifiActivity.class);
                intent2.putExtra("extra_uuid", mUuid);
                startActivityForResult(intent2,1000);
                break;
        }
    }

    /**
     * Stores the chosen bound in time for onClickConfirm, creates the popup only once and reuses
     * it, and preloads it with the draft's current value for that bound.
     */
    public void showSettingTime(final int position){
        time=position;
        if(tpp==null){
            tpp=new TimePickerPopup(this);
        }
        if(position==0){
            tpp.setTime(mRemind_time_new.getBegin_h(),mRemind_time_new.getBegin_m());
        }else{
            tpp.setTime(mRemind_time_new.getEnd_h(), mRemind_time_new.getEnd_m());
        }
        tpp.show(ll_container, Gravity.CENTER, 0, 0);
        tpp.setOnTimePickerPopupListener(this);
    }

    /**
     * The label takes tpp.getTime(), while the draft takes getHour and getMinute, so the two stay
     * in step only if the popup reports the same time both ways.
     */
    @Override
    public void onClickConfirm() {
        if(time==0){
            tv_start_time.setText(tpp.getTime());
            mRemind_time_new.setBegin_h(tpp.getHour());
            mRemind_time_new.setBegin_m(tpp.getMinute());
        }else{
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

    /**
     * The right title button saves. A draft whose begin equals its end counts as all day: it
     * replaces every existing period and is submitted as an add without a clash check, so
     * 8:00-8:00 leaves a list holding only that entry. Any other draft goes through
     * checkTimeOverlap, as with save_btn.
     */
    @Override
    public void performAction(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                boolean b = judgeTimeIsAllDay(mRemind_time_new);
                if (b) {
                    mRemind_timeList.clear();
                    mRemind_timeList.add(mRemind_time_new);
                    requestRemindTime(mRemind_timeList, 2);
                } else {
                    boolean overlap = checkTimeOverlap(mRemind_time_new);
                    if (!overlap) {
                        addDefendTime();
                    }
                }
                break;
        }
    }

    //将修改后的时段插入mRemind_timeList的原位置，然后作为参数去请求服务器
    public void saveInfo() {
        mRemind_timeList.add(position, mRemind_time_new);
        requestRemindTime(mRemind_timeList, 1);
    }

    /**
     * Appends the draft at the end of the list and submits with method 2, which the toasts label
     * as an add.
     */
    public void addDefendTime() {
        mRemind_timeList.add(mRemind_time_new);
        requestRemindTime(mRemind_timeList, 2);
    }

    /**
     * 提交防护时段列表
     * @param remind_times
     * @param method 1 修改，3 删除，其他为添加
     */
    public void requestRemindTime(List<Remind_time> remind_times, final int method) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/dds/v1/remind_time");
        // A null parameter set ends the call silently, with no toast and no finish.
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid + "");
        Gson gson = new Gson();
        // Gson turns the whole list into one JSON array, which is sent as the single remind_time
        // string parameter.
        String json = gson.toJson(remind_times);
        params.put("remind_time", json);
        GlobalParam.gHttpMethod.addDoorSensorRemindTime(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                mToastCommon.ToastShow(AddDefendTimeActivity.this, R.drawable.toast_style, -1, (method == 1 ? "修改防护时段" : (method == 3 ? "删除防护时段" : "添加防护时段")) + "成功");
                // Only success sets result code 2000. Both failure callbacks finish without
                // setting a result, so the caller gets RESULT_CANCELED.
                setResult(2000);
                finish();
            }

            @Override
            public void onError(int errorNo, String info) {
                mToastCommon.ToastShow(AddDefendTimeActivity.this, R.drawable.toast_style_red, -1, (method == 1 ? "修改防护时段" : (method == 3 ? "删除防护时段" : "添加防护时段")) + "失败");
                finish();
            }

            @Override
            public void onWrong(int errorNo, String info) {
                mToastCommon.ToastShow(AddDefendTimeActivity.this, R.drawable.toast_style_red, -1, (method == 1 ? "修改防护时段" : (method == 3 ? "删除防护时段" : "添加防护时段")) + "失败");
                finish();
            }
        });
    }

    /*********************************************时间冲突判断****************************************/
    public boolean checkTimeOverlap(Remind_time add_remind_time) {
        // Each existing entry is judged against mRemind_time_new, and the loop stops at the first
        // clash, so at most one alert shows per save. An empty list returns false without any
        // check.
        for (int i = 0; i < mRemind_timeList.size(); i++) {
            if (judgeInTime(mRemind_time_new, mRemind_timeList.get(i)))
               return true;
        }
        return false;
    }

    /**
     * Returns true, after showing one alert, when the new period clashes with hasTime or its begin
     * equals its end. When hasTime ends later on the same day, each bound is classed against it as
     * earlier (b2), strictly inside (b3)
     * or later (b4). Touching ends count as outside, so 17:00-18:00 may follow 9:00-17:00.
     */
    public boolean judgeInTime(Remind_time addTime, Remind_time hasTime) {
        // A zero-length draft, such as 8:00-8:00, is refused here before any comparison.
        if (judgeTimeSame(addTime.getBegin_h(), addTime.getBegin_m(), addTime.getEnd_h(), addTime.getEnd_m())) {
            showAlert("您设置的时间有误，请重新设置");
            return true;
        }
        // 已有时段跨天或全天：新时段跨天，或 begin 早于其 end，或 end 晚于其 begin，即有交叉
        if (!judgeTimeEarly(hasTime.getBegin_h(), hasTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())) {
            // With hasTime 22:00-06:00, the draft 07:00-21:00 passes all four tests and is
            // accepted. 05:00-08:00 begins before 06:00 and clashes, and 21:00-23:00 ends after
            // 22:00 and clashes. An all-day hasTime such as 0:00-0:00 clashes with any draft.
            if (judgeTimeSame(hasTime.getBegin_h(), hasTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())
                    || judgeTimeLate(addTime.getBegin_h(), addTime.getBegin_m(), addTime.getEnd_h(), addTime.getEnd_m())
                    || judgeTimeEarly(addTime.getBegin_h(), addTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())
                    || judgeTimeLate(addTime.getEnd_h(), addTime.getEnd_m(), hasTime.getBegin_h(), hasTime.getBegin_m())) {
                showAlert("两个防护时段不可有时间交叉，请重新设置");
                return true;
            }
            return false;
        }
        // From here on, hasTime lies within one day with begin before end. Each draft bound is
        // classed as 2 (before hasTime or at its begin), 3 (strictly inside) or 4 (after it or at
        // its end). b and e use the same numbers, so b == e below tests that both bounds lie on
        // the same side.
        int b, e;
        int b1 = -1;
        int e1 = -1;
        int b2 = 1;
        int b3 = 2;
        int b4 = 3;
        int e2 = 1;
        int e3 = 2;
        int e4 = 3;

        //判断beginTime
        if (judgeTimeLate(addTime.getBegin_h(), addTime.getBegin_m(), hasTime.getBegin_h(), hasTime.getBegin_m())
                && judgeTimeEarly(addTime.getBegin_h(), addTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())) {//新添加的时段 begin 落在已有某个时段之内
            Log.i("judgeInTime", addTime.beginTimeToString() + " 在" + hasTime.beginTimeToString() + "到" + hasTime.endTimeToString() + "范围之内");
            b = b3;
        } else if (judgeTimeEarly(addTime.getBegin_h(), addTime.getBegin_m(), hasTime.getBegin_h(), hasTime.getBegin_m())) {//新添加的时段 begin 比已有某个时段的begin 早
            Log.i("judgeInTime", addTime.beginTimeToString() + " 比" + hasTime.beginTimeToString() + "早");
            b = b2;
        } else if (judgeTimeLate(addTime.getBegin_h(), addTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())) {//新添加的时段 begin 比已有某个时段的end 晚
            Log.i("judgeInTime", addTime.beginTimeToString() + " 比" + hasTime.endTimeToString() + "晚");
            b = b4;
        } else {
            // Reached only when the draft begin equals one of hasTime's bounds: equal to its begin
            // is classed as before (b2), and equal to its end as after (b4).
            Log.i("judgeInTime", addTime.beginTimeToString() + " 在" + hasTime.beginTimeToString() + "到" + hasTime.endTimeToString() + "范围之内");
            if (judgeTimeSame(addTime.getBegin_h(), addTime.getBegin_m(), hasTime.getBegin_h(), hasTime.getBegin_m())) {
                b = b2;
            } else
                b = b1;
            if (judgeTimeSame(addTime.getBegin_h(), addTime.getBegin_m(), hasTime.getEnd_h(), hasTime.getEnd_m())) {
                b = b4;
            }
        }

        //判断endTime
        if (judgeTimeLate(addTime.getEnd_h(), addTime.getEnd_m(), hasTime.getBegin_h(), hasTime.getBegin_m())
                && judgeTimeEarly(addTime.getEnd_h(), addTime.getEnd_m(), hasTime.getEnd_h(), hasTime.getEnd_m())) {//新添加的时段 end 落在已有某个时段之内
            Log.i("judgeInTime", addTime.endTimeToString() + " 在" + hasTime.beginTimeToString() + "到" + hasTime.endTimeToString() + "范围之内");
            e = e3;
        } else if (judgeTimeEarly(addTime.getEnd_h(), addTime.getEnd_m(), hasTime.getBegin_h(), hasTime.getBegin_m())) {//新添加的时段 end 比已有某个时段的begin 早
            Log.i("judgeInTime", addTime.endTimeToString() + " 比" + hasTime.beginTimeToString() + "早");
            e = e2;
        } else if (judgeTimeLate(addTime.getEnd_h(), addTime.getEnd_m(), hasTime.getEnd_h(), hasTime.getEnd_m())) {//新添加的时段 end 比已有某个时段的end 晚
            Log.i("judgeInTime", addTime.endTimeToString() + " 比" + hasTime.endTimeToString() + "晚");
            e = e4;
        } else {
            // An end equal to hasTime's begin is classed as before (e2), so a draft ending at 9:00
            // does not clash with a period starting at 9:00. An end equal to hasTime's end is
            // classed as after (e4).
            Log.i("judgeInTime", addTime.endTimeToString() + " 在" + hasTime.beginTimeToString() + "到" + hasTime.endTimeToString() + "范围之内");
            if (judgeTimeSame(addTime.getEnd_h(), addTime.getEnd_m(), hasTime.getBegin_h(), hasTime.getBegin_m())) {
                e = e2;
            } else
                e = e1;
            if (judgeTimeSame(addTime.getEnd_h(), addTime.getEnd_m(), hasTime.getEnd_h(), hasTime.getEnd_m())) {
                e = e4;
            }
        }
        // Either bound strictly inside hasTime is a clash: against 9:00-17:00, the draft
        // 8:00-10:00 gives b2 and e3 and is refused.
        if (b == b3 && e == e3) {
            Log.i("judgeInTime", "新时间段被包裹在已有时间段中");
            showAlert("两个防护时段不可有时间交叉，请重新设置");
            return true;
        } else if (b == b3) {
            Log.i("judgeInTime", "时间段有重合部分");
            showAlert("两个防护时段不可有时间交叉，请重新设置");
            return true;
        } else if (e == e3) {
            Log.i("judgeInTime", "时间段有重合部分");
            showAlert("两个防护时段不可有时间交叉，请重新设置");
            return true;
        } else if (b == b2 && e == e4) {
            Log.i("judgeInTime", "新时段包裹了已有时段");
            showAlert("两个防护时段不可有时间交叉，请重新设置");
            return true;
        } else if (b == e) {
            if (b == b4) {
                Log.i("judgeInTime", "新时段的起始时间和结束时间都比已有时间段晚");
                if (judgeTimeLate(addTime.getBegin_h(), addTime.getBegin_m(), addTime.getEnd_h(), addTime.getEnd_m())) {
                    Log.i("judgeInTime", "起始时间 比 结束时间 晚,夸天了");
                    showAlert("两个防护时段不可有时间交叉，请重新设置");
                    return true;
                }
            } else if (b == b2) {
                Log.i("judgeInTime", "新时段的起始时间和结束时间都比已有时间段早");
                if (judgeTimeLate(addTime.getBegin_h(), addTime.getBegin_m(), addTime.getEnd_h(), addTime.getEnd_m())) {
                    Log.i("judgeInTime", "起始时间 比 结束时间 晚,夸天了");
                    showAlert("两个防护时段不可有时间交叉，请重新设置");
                    return true;
                }
            }
        }
        // Also reached by a draft crossing midnight that lies wholly outside hasTime: 18:00-08:00
        // against 9:00-17:00 gives b4 and e2 and is accepted.
        Log.i("judgeInTime", "与当前hasTime无重合部分");
        return false;
    }

    /**
     * True only when both begin and end match to the minute.
     */
    public boolean judgeDefendTimeSame(Remind_time time1, Remind_time time2) {
        if (judgeTimeSame(time1.getBegin_h(), time1.getBegin_m(), time2.getBegin_h(), time2.getBegin_m()) &&
                judgeTimeSame(time1.getEnd_h(), time1.getEnd_m(), time2.getEnd_h(), time2.getEnd_m()))
            return true;
        return false;
    }

    /**
     * Equal begin and end is how this screen marks an all-day period; performAction uses this to
     * replace the whole list.
     */
    public boolean judgeTimeIsAllDay(Remind_time remind_time) {
        if (remind_time.getBegin_m() == remind_time.getEnd_m() && remind_time.getBegin_h() == remind_time.getEnd_h())
            return true;
        return false;
    }

    /**
     * Builds a new AlertDialog on every call and stores it in alertDialog, so the button listener
     * can dismiss it.
     */
    public void showAlert(String message) {
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * initView passes 1 when fewer than two periods exist, and 2 otherwise.
     */
    public void changeBtn(int type) {
        if (type == 1) {
            judgeTimeIsAllDay(mRemind_time_new);
        }
    }

    /**
     * Compares the hour first, then the minute, both within one day. (9,30) against (10,5) is true
     * by hour, and (10,5) against (10,30) is true by minute. Equal times give false.
     */
    public boolean judgeTimeEarly(int time_h1, int time_m1, int time_h2, int time_m2) {
        //time_h1点x分比  time_h2点x分 早
        if (time_h1 < time_h2)
            return true;
        else if (time_h1 == time_h2) {
            if (time_m1 < time_m2)
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Works like judgeTimeEarly with the order reversed. Equal times also give false here, so a
     * time is neither early nor late against itself.
     */
    public boolean judgeTimeLate(int time_h1, int time_m1, int time_h2, int time_m2) {
        //time_h1点x分比  time_h2点x分 晚
        if (time_h1 > time_h2)
            return true;
        else if (time_h1 == time_h2) {
            if (time_m1 > time_m2)
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Exact hour-and-minute match. judgeInTime uses it for the zero-length check and for bounds
     * that touch.
     */
    public boolean judgeTimeSame(int time_h1, int time_m1, int time_h2, int time_m2) {
        if (time_h1 == time_h2 && time_m1 == time_m2)
            return true;
        else
            return false;
    }

    /**
     * Accepts only RESULT_OK on request code 1000, which both picker rows and the set-up dialog
     * use. It sets hasResult and shows both rows even when no Geo came in. Only the labels whose
     * extra is present are updated; mGeo and mInet are left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK	&&requestCode==1000){
            hasResult=true;
            rl_gps_msg.setVisibility(View.VISIBLE);
            rl_wifi_msg.setVisibility(View.VISIBLE);
            String address = data.getStringExtra("address");
            String ssid = data.getStringExtra("ssid");
            if (address != null) {
                rl_gps_msg.setVisibility(View.VISIBLE);
                rl_wifi_msg.setVisibility(View.VISIBLE);
                tv_gps_msg.setText(address);
            }
            if(ssid!=null) {
                tv_wifi_msg.setText(ssid);
            }
        }
    }
    //提示先设置位置和Wi-Fi的对话框
    void showSetGeoAndInetDialog() {
        String message = getString(R.string.hint_set_geo_and_inet);
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getString(R.string.title_hint));
        dialogUtils.setContent(message);
        // The OK slot is labelled 取消 and the cancel slot 确定, and both leave the toggle off. The 确定
        // path then opens the location picker with needSetWifi true, so after returning the user
        // switches notify on again, and hasResult now lets that through.
        dialogUtils.setOkBtnText("取消");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                toggle_notify.setToggleOff();
            }
        });
        dialogUtils.setCancelBtnText("确定");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                toggle_notify.setToggleOff();
                Intent intent =new Intent(AddDefendTimeActivity.this,SetLocationActivity.class);
                intent.putExtra("extra_uuid", mUuid);
                intent.putExtra("needSetWifi",true);
                startActivityForResult(intent,1000);
            }
        });
        dialogUtils.show();
    }


}
