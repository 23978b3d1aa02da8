/*
 * Edits the period of the shared scene in LinkageStatic.linkage: either the whole day or a
 * begin-end window on chosen days. onCreate shows the stored period, and the two option rows only
 * switch the view through showCustom and mCustom. Nothing is written until save(), except that
 * period() adds a whole-day period when the scene has none. The repeat row hands the choice of
 * days to another screen, and onResume reads the days back from the period.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.model.linkageModel.Period;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * When the scene in LinkageStatic.linkage may run: all day (period type 1) or from a start to an
 * end time on chosen days (type 2, times as "HHmmss"). The days are picked in
 * LinkageCustomizeCheckActivity (from 106), which writes them into the period and starts this
 * screen again; the manifest keeps one instance (singleTask). "确定" stores the period and closes.
 */
public class LinkageNewBuildSetTimeActivity extends BaseActivity {

    private ImageView iv_linkage_all_day;
    private ImageView iv_linkage_custom;
    private View ll_linkage_custom_time;
    private TimePicker tp_linkage_begin;
    private TimePicker tp_linkage_end;
    private TextView tv_linkage_repeat_days;
    /**
     * Records which option is showing; save() goes by this, not by the stored period type, so
     * switching views alone changes nothing.
     */
    private boolean mCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_linkage_set_time);

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.linkage_set_time_titlebar);
        titlebar.setTilte("生效时间");
        titlebar.setTvRight("确定");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                } else if (view.getId() == R.id.tv_right) {
                    save();
                }
            }
        });
        iv_linkage_all_day = (ImageView) findViewById(R.id.iv_linkage_all_day);
        iv_linkage_custom = (ImageView) findViewById(R.id.iv_linkage_custom);
        ll_linkage_custom_time = findViewById(R.id.ll_linkage_custom_time);
        tp_linkage_begin = (TimePicker) findViewById(R.id.tp_linkage_begin);
        tp_linkage_end = (TimePicker) findViewById(R.id.tp_linkage_end);
        tp_linkage_begin.setIs24HourView(true);
        tp_linkage_end.setIs24HourView(true);
        tv_linkage_repeat_days = (TextView) findViewById(R.id.tv_linkage_repeat_days);
        // LinkageStatic.linkage must already be set, because period() dereferences it; opening the
        // screen on a scene without a period stores a whole-day one even if the user backs out.
        Period stored = period();
        showCustom(stored.getType() == 2);
        // Only a window restores the pickers; for a whole-day period they keep their initial time.
        if (stored.getType() == 2) {
            setPicker(tp_linkage_begin, stored.getBegin());
            setPicker(tp_linkage_end, stored.getEnd());
        }

        findViewById(R.id.rl_linkage_all_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustom(false);
            }
        });
        findViewById(R.id.rl_linkage_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustom(true);
            }
        });
        findViewById(R.id.rl_linkage_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Period period = period();
                Intent intent = new Intent(LinkageNewBuildSetTimeActivity.this, LinkageCustomizeCheckActivity.class);
                intent.putExtra("from", 106);
                // Sends 1 only when a window with days is stored; a whole-day period, or a window
                // without days, sends 0.
                intent.putExtra("isCustomize", period.getType() == 2 && period.getValid_days() != null ? 1 : 0);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Period period = period();
        // The check screen writes into the period, so the label is rebuilt here; missing (null)
        // days read as "每天".
        tv_linkage_repeat_days.setText(LinkageIfTiming.daysText(period.getValid_days()));
    }

    private static void setPicker(TimePicker picker, String hhmmss) {
        if (hhmmss == null || hhmmss.length() < 4) {
            return;
        }
        // Characters 0-1 are the hour and 2-3 the minute, and seconds are ignored, so "083000"
        // sets 8:30; non-digits there would throw NumberFormatException.
        picker.setHour(Integer.parseInt(hhmmss.substring(0, 2)));
        picker.setMinute(Integer.parseInt(hhmmss.substring(2, 4)));
    }

    /** The scene's period, created as a whole day when it has none. */
    private Period period() {
        if (LinkageStatic.linkage.getPeriod() == null) {
            LinkageStatic.linkage.setPeriod(LinkageIfActivity.wholeDay());
        }
        return LinkageStatic.linkage.getPeriod();
    }

    private void showCustom(boolean custom) {
        mCustom = custom;
        // The marks use INVISIBLE so their rows keep their size, while the time block uses GONE
        // and takes no space when hidden.
        iv_linkage_all_day.setVisibility(custom ? View.INVISIBLE : View.VISIBLE);
        iv_linkage_custom.setVisibility(custom ? View.VISIBLE : View.INVISIBLE);
        ll_linkage_custom_time.setVisibility(custom ? View.VISIBLE : View.GONE);
    }

    private void save() {
        Period period = period();
        // period is the object the scene holds, so the setters below change the scene directly.
        if (mCustom) {
            // Seconds are always 00, so 8:30 gives "083000".
            String begin = String.format("%02d%02d00", tp_linkage_begin.getHour(), tp_linkage_begin.getMinute());
            String end = String.format("%02d%02d00", tp_linkage_end.getHour(), tp_linkage_end.getMinute());
            // Equal times are refused, but a begin after the end is kept as given, for example
            // "220000" to "060000".
            if (begin.equals(end)) {
                ydShowToast(1, "开始时间和结束时间不能相同");
                return;
            }
            period.setType(2);
            period.setBegin(begin);
            period.setEnd(end);
            // A window with no days chosen is stored as every day, 1 through 7.
            if (period.getValid_days() == null || period.getValid_days().isEmpty()) {
                period.setValid_days(new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
            }
        } else {
            // A new whole-day period replaces the old one, dropping any days and times picked
            // before.
            LinkageStatic.linkage.setPeriod(LinkageIfActivity.wholeDay());
        }
        finish();
    }

    /** "083000" gives "08:30"; anything shorter than four digits is shown as it is. */
    static String timeText(String hhmmss) {
        if (hhmmss == null || hhmmss.length() < 4) {
            // Null gives an empty string rather than "null".
            return hhmmss == null ? "" : hhmmss;
        }
        return hhmmss.substring(0, 2) + ":" + hhmmss.substring(2, 4);
    }
}
