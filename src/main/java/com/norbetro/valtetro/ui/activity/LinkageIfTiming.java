/*
 * Collects a time of day and a set of weekdays and turns them into a schedule trigger for the
 * shared LinkageStatic.linkage. The weekday set lives in the static cronDaysList, which onCreate
 * resets to all seven days, the repeat screen changes, and onResume reads back into the label.
 * next() checks the set and replaces the scene with one schedule rule whose single "cron" input
 * comes from cron(). It then gives the scene a whole-day period and opens the action screen.
 * daysText is also used by LinkageNewBuildSetTimeActivity for its day labels.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.model.linkageModel.Info;
import com.valtetro.ydservice.model.linkageModel.Inputs;
import com.valtetro.ydservice.model.linkageModel.RulesAndActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "定时" trigger of a new scene: a time of day and the days it repeats on (1 Monday … 7 Sunday).
 * The days are shared with LinkageCustomizeCheckActivity (from 107) through cronDaysList; that
 * screen starts this one again, and the manifest keeps one instance (singleTask), so the time
 * picked stays. "下一步" makes the scene a schedule ("general.notify.schedule" with a cron
 * expression) and goes on to its actions.
 */
public class LinkageIfTiming extends BaseActivity {

    /** Days the timer repeats on; null or all seven means every day. */
    public static List<Integer> cronDaysList;

    /**
     * Indexed by day - 1, so day 1 maps to the first entry and day 7 to the last.
     */
    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private TimePicker tp_linkage_timing;
    private TextView tv_linkage_timing_days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_linkage_if_timing);
        // A fresh instance always starts at every day; later changes from the repeat screen
        // survive because a return to this screen reaches onResume, not onCreate.
        cronDaysList = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7));

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.linkage_if_timing_titlebar);
        titlebar.setTilte(LinkageIfActivity.TIMING);
        titlebar.setTvRight("下一步");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                } else if (view.getId() == R.id.tv_right) {
                    next();
                }
            }
        });
        tp_linkage_timing = (TimePicker) findViewById(R.id.tp_linkage_timing);
        tp_linkage_timing.setIs24HourView(true);
        tv_linkage_timing_days = (TextView) findViewById(R.id.tv_linkage_timing_days);
        findViewById(R.id.rl_linkage_timing_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageIfTiming.this, LinkageCustomizeCheckActivity.class);
                intent.putExtra("from", 107);
                intent.putExtra("isCustomize", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label after LinkageCustomizeCheckActivity may have changed or replaced
        // cronDaysList.
        tv_linkage_timing_days.setText(daysText(cronDaysList));
    }

    private void next() {
        // An empty selection would give an empty day field in the cron string, so it is refused
        // here.
        if (cronDaysList == null || cronDaysList.isEmpty()) {
            ydShowToast(1, "请选择重复日期");
            return;
        }
        int hour = tp_linkage_timing.getHour();
        int minute = tp_linkage_timing.getMinute();
        // Padding happens only in this display text, e.g. 8 and 5 give "08:05"; the cron string
        // below keeps the numbers unpadded.
        String time = String.format("%02d:%02d", hour, minute);

        if (LinkageStatic.linkage == null) {
            LinkageStatic.linkage = new Info();
        }
        // clear() drops any trigger chosen earlier, so the scene holds only this schedule rule.
        LinkageStatic.linkage.clear();
        LinkageStatic.linkage.setIdentifier("general.notify.schedule");
        // For example, weekdays at 8:30 give "如果工作日 08:30".
        LinkageStatic.linkage.setDescription("如果" + daysText(cronDaysList) + " " + time);
        RulesAndActions rule = new RulesAndActions();
        rule.setIdentifier("general.notify.schedule");
        rule.setModel("general");
        Inputs inputs = new Inputs();
        inputs.setKey("cron");
        inputs.setValue(cron(hour, minute, cronDaysList));
        List<Inputs> inputsList = new ArrayList<>();
        inputsList.add(inputs);
        rule.setInputs(inputsList);
        List<RulesAndActions> rules = new ArrayList<>();
        rules.add(rule);
        LinkageStatic.linkage.setRules(rules);
        LinkageStatic.linkage.setPeriod(LinkageIfActivity.wholeDay());

        Intent intent = new Intent(this, LinkageThenActivity.class);
        intent.putExtra("from", 103);
        startActivity(intent);
    }

    /**
     * Quartz-style "s m h ? * days", e.g. 8:30 on Monday and Friday gives "0 30 8 ? * 1,5"; every
     * day gives "*" for the days.
     */
    static String cron(int hour, int minute, List<Integer> days) {
        StringBuilder dayField = new StringBuilder();
        // Seven or more entries count as every day; otherwise the days are written in list order,
        // unsorted, so [5, 1] gives "5,1".
        if (days.size() >= 7) {
            dayField.append('*');
        } else {
            for (int i = 0; i < days.size(); i++) {
                if (i > 0) {
                    dayField.append(',');
                }
                dayField.append(days.get(i));
            }
        }
        return "0 " + minute + " " + hour + " ? * " + dayField;
    }

    /**
     * "每天", "工作日", "周末" or the days named in week order, e.g. [7, 1] gives "周一、周日".
     */
    static String daysText(List<Integer> days) {
        // Null is treated as every day, matching the field's rule; an empty list goes on and
        // yields "".
        if (days == null || days.size() >= 7) {
            return "每天";
        }
        // Sorting a copy keeps the caller's list order, which cron() writes out as it is.
        List<Integer> sorted = new ArrayList<>(days);
        java.util.Collections.sort(sorted);
        if (sorted.equals(Arrays.asList(1, 2, 3, 4, 5))) {
            return "工作日";
        }
        if (sorted.equals(Arrays.asList(6, 7))) {
            return "周末";
        }
        StringBuilder text = new StringBuilder();
        for (int day : sorted) {
            // Values outside 1-7 are skipped instead of indexing past DAY_NAMES, so [0, 3] gives
            // "周三".
            if (day < 1 || day > 7) {
                continue;
            }
            if (text.length() > 0) {
                text.append('、');
            }
            text.append(DAY_NAMES[day - 1]);
        }
        return text.toString();
    }
}
