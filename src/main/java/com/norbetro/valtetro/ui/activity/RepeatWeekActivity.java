/*
 * Lets the user pick any set of weekdays and returns them to the calling activity. Each of the
 * seven day rows toggles a boolean flag and swaps its checkmark icon; the flags start false, so
 * every day starts unselected. The titlebar's right action runs selFinish, which turns the flags
 * into a list of day-number strings and finishes with a result, while the left action closes
 * without one. Views are bound in onCreate before initView runs, because initView uses titlebar.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepeatWeekActivity extends BaseActivity{
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.iv_sunday_sel)
    ImageView ivSundaySel;
    @BindView(R.id.iv_monday_sel)
    ImageView ivMondaySel;
    @BindView(R.id.iv_tuesday_sel)
    ImageView ivTuesdaySel;
    @BindView(R.id.iv_wednesday_sel)
    ImageView ivWednesdaySel;
    @BindView(R.id.iv_thursday_sel)
    ImageView ivThursdaySel;
    @BindView(R.id.iv_friday_sel)
    ImageView ivFridaySel;
    @BindView(R.id.iv_saturday_sel)
    ImageView ivSaturdaySel;


    /**
     * Selection state for each day, read only by selFinish; the toggle handlers flip the flag and
     * the icon together, so the icon always matches its flag.
     */
    private boolean mSundaySel = false;
    private boolean mMondaySel = false;
    private boolean mTuesdaySel = false;
    private boolean mWednesdaySel = false;
    private boolean mThursdaySel = false;
    private boolean mFridaySel = false;
    private boolean mSaturdaySel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_week);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Only the left icon and right text ids are handled; taps on other titlebar parts do nothing.
     */
    public void initView(){
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left : {
                        finish();
                        break;
                    }
                    case R.id.tv_right : {
                        selFinish();
                    }
                }
            }
        });
    }

    @OnClick(R.id.rl_sunday)
    public void onRlSundayClicked() {
        // The icon is chosen from the old flag before flipping it: if Sunday was selected, the
        // unchecked icon is shown and the flag becomes false. The other six handlers repeat this
        // pattern for their own day.
        if (mSundaySel) {
            ivSundaySel.setImageResource(R.mipmap.icon_no_choose);
        } else {
            ivSundaySel.setImageResource(R.mipmap.icon_has_choose);
        }
        mSundaySel = !mSundaySel;
    }

    @OnClick(R.id.rl_monday)
    public void onRlMondayClicked() {
        if (mMondaySel) {
            ivMondaySel.setImageResource(R.mipmap.icon_no_choose);
        } else {
            ivMondaySel.setImageResource(R.mipmap.icon_has_choose);
        }
        mMondaySel = !mMondaySel;
    }

    @OnClick(R.id.rl_tuesday)
    public void onRlTuesdayClicked() {
        if (mTuesdaySel) {
            ivTuesdaySel.setImageResource(R.mipmap.icon_no_choose);
        } else {
            ivTuesdaySel.setImageResource(R.mipmap.icon_has_choose);
        }
        mTuesdaySel = !mTuesdaySel;
    }

    @OnClick(R.id.rl_wednesday)
    public void onRlWednesdayClicked() {
        if (mWednesdaySel) {
            ivWednesdaySel.setImageResource(R.mipmap.icon_no_choose);
        } else {
            ivWednesdaySel.setImageResource(R.mipmap.icon_has_choose);
        }
        mWednesdaySel = !mWednesdaySel;
    }

    @OnClick(R.id.rl_thursday)
    public void onRlThursdayClicked() {
        if (mThursdaySel) {
            ivThursdaySel.setImageResource(R.mipmap.icon_no_choose);
        } else {
            ivThursdaySel.setImageResource(R.mipmap.icon_has_choose);
        }
        mThursdaySel = !mThursdaySel;
    }

    @OnClick(R.id.rl_friday)
    public void onRlFridayClicked() {
        if (mFridaySel) {
            ivFridaySel.setImageResource(R.mipmap.icon_no_choose);
        } else {
            ivFridaySel.setImageResource(R.mipmap.icon_has_choose);
        }
        mFridaySel = !mFridaySel;
    }

    @OnClick(R.id.rl_saturday)
    public void onRlSaturdayClicked() {
        if (mSaturdaySel) {
            ivSaturdaySel.setImageResource(R.mipmap.icon_no_choose);
        } else {
            ivSaturdaySel.setImageResource(R.mipmap.icon_has_choose);
        }
        mSaturdaySel = !mSaturdaySel;
    }

    /**
     * Builds the result list in a fixed order, Sunday first and then Monday to Saturday, whatever
     * order the days were tapped in. Example: Wednesday and Sunday selected gives ["7", "3"].
     */
    private void selFinish(){
        List<String> dates = new ArrayList<>();
        if (mSundaySel){
            // Sunday is encoded as 7, and Monday to Saturday as 1 to 6.
            dates.add("7");
        }
        if (mMondaySel){
            dates.add("1");
        }
        if (mTuesdaySel){
            dates.add("2");
        }
        if (mWednesdaySel){
            dates.add("3");
        }
        if (mThursdaySel){
            dates.add("4");
        }
        if (mFridaySel){
            dates.add("5");
        }
        if (mSaturdaySel){
            dates.add("6");
        }
        MyLogger.ddLog("tester").e("tester"+dates.toString());
        // With no day selected, the activity stays open and only shows a toast, so the caller gets
        // no result until at least one day is picked.
        if (dates.size() > 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The ArrayList is stored under the key "repeat_time"; the receiver must read it back
            // as a Serializable list of strings.
            bundle.putSerializable("repeat_time",(Serializable) dates);
            intent.putExtras(bundle);
            // -1 is the value of Activity.RESULT_OK.
            setResult(-1,intent);
            finish();
        } else {
            mToast.showText("请选择日期");
        }

    }
}
