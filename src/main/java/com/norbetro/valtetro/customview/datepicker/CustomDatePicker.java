/*
 * Holds three Calendars: the limits mStart and mEnd and the current mSelected. It rebuilds a
 * Dialog of five NumberPickers on each show. Any wheel change runs readWheels, clampSelected and
 * updateWheels in that order: the wheels are read into mSelected, mSelected is pulled back into
 * the limits, and each wheel's range and value are recomputed from it, so narrower ranges follow
 * from the larger units above them. The OK button repeats the read and clamp before formatting.
 * showSpecificTime should be called before show, since wheel visibility is decided when the dialog
 * is built.
 */
package com.norbetro.valtetro.customview.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A bottom dialog with year/month/day wheels (and hour/minute with showSpecificTime(true)) limited
 * to the range start..end ("yyyy-MM-dd HH:mm"). "确定" hands the picked time to ResultHandler as
 * "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without the time wheels.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    private final Context mContext;
    private final ResultHandler mHandler;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    /**
     * The picked instant; show and every wheel change leave it clamped into mStart..mEnd.
     */
    private final Calendar mSelected = Calendar.getInstance();
    private boolean mShowTime;
    private boolean mLoop = true;

    private Dialog mDialog;
    private NumberPicker mYear;
    private NumberPicker mMonth;
    private NumberPicker mDay;
    private NumberPicker mHour;
    private NumberPicker mMinute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        mContext = context;
        mHandler = resultHandler;
        // A null or unparsable start means now, and a bad end falls back to the start; an end
        // before the start is raised to it, so the range is never inverted.
        mStart.setTime(parse(startDate, new Date()));
        mEnd.setTime(parse(endDate, mStart.getTime()));
        if (mEnd.before(mStart)) {
            mEnd.setTime(mStart.getTime());
        }
    }

    private static Date parse(String text, Date fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            // Full date-time text is tried first; text without a time fails that pattern and is
            // read by the second one as that day at 00:00.
            return new SimpleDateFormat(FORMAT_TIME, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(FORMAT_DATE, Locale.getDefault()).parse(text);
            } catch (ParseException e2) {
                return fallback;
            }
        }
    }

    /** Also offers hour and minute. */
    public void showSpecificTime(boolean show) {
        mShowTime = show;
    }

    /** Whether the wheels wrap around at their ends. */
    public void setIsLoop(boolean isLoop) {
        mLoop = isLoop;
    }

    /** Opens the dialog on time (clamped to the range). */
    public void show(String time) {
        // A null or unparsable time opens on the start of the range.
        mSelected.setTime(parse(time, mStart.getTime()));
        clampSelected();
        // Each show builds a new dialog and new wheels, so updateWheels must follow buildDialog to
        // fill them.
        buildDialog();
        updateWheels();
        mDialog.show();
    }

    private void clampSelected() {
        if (mSelected.before(mStart)) {
            mSelected.setTime(mStart.getTime());
        }
        if (mSelected.after(mEnd)) {
            mSelected.setTime(mEnd.getTime());
        }
    }

    private NumberPicker newWheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(mContext);
        // Blocks the picker's text field from taking focus, so values change only by scrolling and
        // no soft keyboard appears.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        parent.addView(picker, lp);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                clampSelected();
                updateWheels();
            }
        });
        return picker;
    }

    private void buildDialog() {
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = newButton("取消", density);
        TextView ok = newButton("确定", density);
        View space = new View(mContext);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(wheels);
        mYear = newWheel(wheels);
        mMonth = newWheel(wheels);
        mDay = newWheel(wheels);
        mHour = newWheel(wheels);
        mMinute = newWheel(wheels);
        // The hour and minute wheels always exist and are always ranged by updateWheels; only
        // their visibility depends on mShowTime.
        mHour.setVisibility(mShowTime ? View.VISIBLE : View.GONE);
        mMinute.setVisibility(mShowTime ? View.VISIBLE : View.GONE);

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readWheels();
                clampSelected();
                // Without the time wheels the result drops the time, even though mSelected still
                // carries one.
                String pattern = mShowTime ? FORMAT_TIME : FORMAT_DATE;
                String time = new SimpleDateFormat(pattern, Locale.getDefault()).format(mSelected.getTime());
                dialog.dismiss();
                if (mHandler != null) {
                    mHandler.handle(time);
                }
            }
        });
        mDialog = dialog;
    }

    private TextView newButton(String text, float density) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333333"));
        int pad = (int) (16 * density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private void readWheels() {
        int year = mYear.getValue();
        int month = mMonth.getValue() - 1;
        // Day 1 is set before year and month so the old day cannot overflow into the next month:
        // from 31 January, picking a 28-day February would otherwise give 3 March, but here the
        // day becomes min(31, 28) = 28.
        mSelected.set(Calendar.DAY_OF_MONTH, 1);
        mSelected.set(Calendar.YEAR, year);
        mSelected.set(Calendar.MONTH, month);
        int maxDay = mSelected.getActualMaximum(Calendar.DAY_OF_MONTH);
        mSelected.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getValue(), maxDay));
        // Hidden time wheels are not read, so hour and minute keep the value set by show.
        if (mShowTime) {
            mSelected.set(Calendar.HOUR_OF_DAY, mHour.getValue());
            mSelected.set(Calendar.MINUTE, mMinute.getValue());
        }
    }

    /**
     * Each helper also requires all larger units to match, so sameHour means the same year, month,
     * day and hour.
     */
    private static boolean sameYear(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    private static boolean sameMonth(Calendar a, Calendar b) {
        return sameYear(a, b) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return sameMonth(a, b) && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean sameHour(Calendar a, Calendar b) {
        return sameDay(a, b) && a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY);
    }

    /** Sets each wheel's range from the limits and the wheels above it, then its value. */
    private void updateWheels() {
        setWheel(mYear, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), mSelected.get(Calendar.YEAR));
        // Wheel months are 1-based while Calendar's MONTH is 0-based, hence +1 here and -1 in
        // readWheels. With a start in March (MONTH 2) the minimum is 3 only in the start year, and
        // 1 otherwise.
        int minMonth = sameYear(mSelected, mStart) ? mStart.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = sameYear(mSelected, mEnd) ? mEnd.get(Calendar.MONTH) + 1 : 12;
        setWheel(mMonth, minMonth, maxMonth, mSelected.get(Calendar.MONTH) + 1);
        int minDay = sameMonth(mSelected, mStart) ? mStart.get(Calendar.DAY_OF_MONTH) : 1;
        // Outside the end month the day limit is the selected month's real length, 28 to 31.
        int maxDay = sameMonth(mSelected, mEnd) ? mEnd.get(Calendar.DAY_OF_MONTH) : mSelected.getActualMaximum(Calendar.DAY_OF_MONTH);
        setWheel(mDay, minDay, maxDay, mSelected.get(Calendar.DAY_OF_MONTH));
        // Hours and minutes are limited the same way, by the start and end only on their own day
        // and hour.
        int minHour = sameDay(mSelected, mStart) ? mStart.get(Calendar.HOUR_OF_DAY) : 0;
        int maxHour = sameDay(mSelected, mEnd) ? mEnd.get(Calendar.HOUR_OF_DAY) : 23;
        setWheel(mHour, minHour, maxHour, mSelected.get(Calendar.HOUR_OF_DAY));
        int minMinute = sameHour(mSelected, mStart) ? mStart.get(Calendar.MINUTE) : 0;
        int maxMinute = sameHour(mSelected, mEnd) ? mEnd.get(Calendar.MINUTE) : 59;
        setWheel(mMinute, minMinute, maxMinute, mSelected.get(Calendar.MINUTE));
    }

    private void setWheel(NumberPicker picker, int min, int max, int value) {
        // Min and max are put in order so the range is never inverted, and the value is clamped
        // into it.
        picker.setMinValue(Math.min(min, max));
        picker.setMaxValue(Math.max(min, max));
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Wrapping is set after the range, because NumberPicker recomputes wrapping whenever its
        // min or max changes.
        picker.setWrapSelectorWheel(mLoop);
    }
}
