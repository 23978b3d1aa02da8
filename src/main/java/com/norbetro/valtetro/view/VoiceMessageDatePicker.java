/*
 * Builds a three-wheel year, month and day picker that, as set up by init, offers dates from today
 * to about one month ahead. init inflates the layout and fills currentYMD and the year labels
 * through generateYearMonthDate_MONTH. It then calls initPicker_MONTH, which bounds each wheel and
 * installs scroll listeners. Those listeners keep the wheels consistent: in December the year
 * wheel and the month wheel's trailing January move together, and the day wheel's range is reset
 * whenever the month changes. After each change the registered listener receives the three visible
 * labels joined into one string.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.ydbleapi.util.MyLogger;

public class VoiceMessageDatePicker extends LinearLayout {
    public static final String TAG = "VoiceMessageDatePicker";


    /**
     * Looked up again from the freshly inflated layout on every init, so they always refer to the
     * wheels currently attached.
     */
    private NumberPickerView picker_year, picker_month, picker_date;
    /**
     * Year labels: one entry normally, and two in December so that the following year can be shown
     * alongside the trailing 1月.
     */
    private String[] years;
    // the trailing "1月" is January of the following year
    private String[] months = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月", "1月"};
    /**
     * Day labels indexed by day minus one; the day wheel's max index decides how many are
     * reachable, e.g. max 27 stops at 28日.
     */
    private String[] days = {"1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日", "10日", "11日", "12日", "13日",
            "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日",
            "27日", "28日", "29日", "30日", "31日"};
    /**
     * Today's year, 1-based month and 1-based day as strings, captured at init and parsed with
     * Integer.parseInt throughout; they are not updated by scrolling.
     */
    private String[] currentYMD = new String[3];

    /**
     * Receives the joined labels on every scroll change of any wheel.
     */
    private IVoiceMessageDatePickerListener listener;

    public VoiceMessageDatePicker(Context context) {
        super(context);
        init();
    }

    public VoiceMessageDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceMessageDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rebuilds the whole picker after storing the listener, so all wheels return to today and any
     * earlier selection is discarded.
     */
    public void setListener(IVoiceMessageDatePickerListener listener) {
        this.listener = listener;
        init();
    }

    /**
     * Built from currentYMD, the date captured at the last init, not from the wheels' current
     * selection.
     */
    public String getCurDate() {
        return currentYMD[0] + "年" + currentYMD[1] + "月" + currentYMD[2] + "日";
    }

    public void init() {
        // setListener runs this again: the wheels of the earlier run are taken out first.
        removeAllViews();
        // The layout is inflated with no parent, so its own layout params are lost. They are
        // replaced with MATCH_PARENT on both axes.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.voice_message_date_picker, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        addView(view);

        // Order matters: currentYMD and years must be filled before initPicker_MONTH parses and
        // displays them.
        generateYearMonthDate_MONTH();

        initPicker_MONTH();

    }

    /**
     * Refreshes today's date and writes two year labels, this year and next. It writes indexes 0
     * and 1 directly, so years must already have two slots.
     */
    public void generateYearMonthDate_YEAR() {
        currentYMD[0] = DateUtils.getYearFromNumm(System.currentTimeMillis());
        years[0] = currentYMD[0] + "年";
        years[1] = (Integer.parseInt(currentYMD[0]) + 1) + "年";
        currentYMD[1] = DateUtils.getMonthFromNumm(System.currentTimeMillis());
        currentYMD[2] = DateUtils.getDateFromNumm(System.currentTimeMillis());
    }

    /**
     * Alternative setup spanning this year and next. Months run from the current one up to index
     * 11, December, so the trailing 1月 stays out of reach. The lower bounds for month and day
     * apply only while the first year, or the current month in it, is selected.
     */
    public void initPicker_YEAR() {
        picker_year = (NumberPickerView) findViewById(R.id.picker_year);
        picker_month = (NumberPickerView) findViewById(R.id.picker_month);
        picker_date = (NumberPickerView) findViewById(R.id.picker_date);

        picker_year.setDisplayedValues(years);
        picker_month.setDisplayedValues(months);
        picker_date.setDisplayedValues(days);

        setData(picker_year, 0, 1, 0);
        setData(picker_month, Integer.parseInt(currentYMD[1]) - 1,
                11, Integer.parseInt(currentYMD[1]) - 1);

        // February is capped at index 27, 28日, here with no leap-year check.
        int maxDay = 29;
        switch (whichMonth(Integer.parseInt(currentYMD[1]) - 1)) {
            case 1:
                maxDay = 30;
                break;
            case 2:
                maxDay = 29;
                break;
            case 3:
                maxDay = 27;
                break;
        }
        setData(picker_date, Integer.parseInt(currentYMD[2]) - 1, maxDay, Integer.parseInt(currentYMD[2]) - 1);

        picker_date.setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
                listener.pickerScrolling(picker_year.getContentByCurrValue() + picker_month.getContentByCurrValue() + picker_date.getContentByCurrValue());
            }
        });


        picker_year.setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
                // First year selected: months before the current one are excluded, and days before
                // today are excluded only in the current month.
                if (picker_year.getValue() == 0) {
                    picker_month.setMinValue(Integer.parseInt(currentYMD[1]) - 1);
                    picker_month.setMaxValue(11);

                    if (picker_month.getValue() == Integer.parseInt(currentYMD[1]) - 1) {
                        picker_date.setMinValue(Integer.parseInt(currentYMD[2]) - 1);
                    } else {
                        picker_date.setMinValue(0);
                    }
                } else {
                    picker_month.setMinValue(0);
                    picker_month.setMaxValue(11);

                    picker_date.setMinValue(0);
                }

                // Index 30, 29 or 27 gives 31, 30 or 28 selectable days for the selected month.
                if (whichMonth(picker_month.getValue()) == 1) {
                    picker_date.setMaxValue(30);
                } else if (whichMonth(picker_month.getValue()) == 2) {
                    picker_date.setMaxValue(29);
                } else {
                    picker_date.setMaxValue(27);
                }

                listener.pickerScrolling(picker_year.getContentByCurrValue() + picker_month.getContentByCurrValue() + picker_date.getContentByCurrValue());
            }
        });

        picker_month.setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
                int whichMonth = whichMonth(picker_month.getValue());
                if (picker_year.getValue() == 0 && picker_month.getValue() == Integer.parseInt(currentYMD[1]) - 1) {
                    picker_date.setMinValue(Integer.parseInt(currentYMD[2]) - 1);
                } else {
                    picker_date.setMinValue(0);
                }
                if (whichMonth == 1) {
                    picker_date.setMaxValue(30);
                } else if (whichMonth == 2) {
                    picker_date.setMaxValue(29);
                } else if (whichMonth == 3) {
                    picker_date.setMaxValue(27);
                }
                listener.pickerScrolling(picker_year.getContentByCurrValue() + picker_month.getContentByCurrValue() + picker_date.getContentByCurrValue());
            }
        });


    }

    /**
     * 取当前年月日;当前为12月时年份额外加上下一年
     */
    public void generateYearMonthDate_MONTH() {
        // One timestamp is read so that year, month and day all come from the same instant.
        long numm = System.currentTimeMillis();
        MyLogger.ddLog(TAG).i("generateYearMonthDate_MONTH :" + DateUtils.getCalendarDate(numm).getDateFormat("yyyy - MM - dd"));

        currentYMD[0] = DateUtils.getYearFromNumm(numm);
        currentYMD[1] = DateUtils.getMonthFromNumm(numm);
        currentYMD[2] = DateUtils.getDateFromNumm(numm + 1 * 24 * 60 * 60 * 1000);
        currentYMD[2] = DateUtils.getDateFromNumm(numm);

        // String comparison, so December has to come back from DateUtils as exactly "12".
        if (currentYMD[1].equals("12")) {
            MyLogger.ddLog(TAG).i("现在在12月");
            years = new String[2];
            years[0] = currentYMD[0] + "年";
            years[1] = (Integer.parseInt(currentYMD[0]) + 1) + "年";
        } else {
            MyLogger.ddLog(TAG).i("现在不在12月");
            years = new String[1];

            years[0] = currentYMD[0] + "年";
        }
    }

    public void initPicker_MONTH() {
        picker_year = (NumberPickerView) findViewById(R.id.picker_year);
        picker_month = (NumberPickerView) findViewById(R.id.picker_month);
        picker_date = (NumberPickerView) findViewById(R.id.picker_date);

        picker_year.setDisplayedValues(years);
        picker_month.setDisplayedValues(months);
        picker_date.setDisplayedValues(days);

        // The year wheel spans 0..0 normally and 0..1 in December, starting on the current year.
        setData(picker_year, 0, years.length - 1, 0);
        // The month wheel spans only this month and the next. For month 3 that is min index 2 and
        // max 3; in December it is min 11 and max 12, the trailing 1月.
        setData(picker_month, Integer.parseInt(currentYMD[1]) - 1,
                Integer.parseInt(currentYMD[1]), Integer.parseInt(currentYMD[1]) - 1);

        // whichMonth returns only 1, 2 or 3, so this default is always replaced.
        int maxDay = 29;
        switch (whichMonth(Integer.parseInt(currentYMD[1]) - 1)) {
            case 1:
                maxDay = 30;
                break;
            case 2:
                maxDay = 29;
                break;
            case 3:
                // In a leap year February reaches index 28, 29日. The year tested is the one
                // captured at init.
                maxDay = isLeapYear() ? 28 : 27;
                break;
        }
        // Days start at today. On the 15th of a 31-day month the wheel covers indexes 14..30,
        // which is 15日..31日, and shows 15日.
        setData(picker_date, Integer.parseInt(currentYMD[2]) - 1, maxDay, Integer.parseInt(currentYMD[2]) - 1);

        // A day change moves no other wheel; it only reports the joined labels.
        picker_date.setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
                listener.pickerScrolling(picker_year.getContentByCurrValue() + picker_month.getContentByCurrValue() + picker_date.getContentByCurrValue());
            }
        });


        picker_year.setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
                // Halts the other two wheels before moving the month wheel to match the year.
                picker_date.stopScrolling();
                picker_month.stopScrolling();
                // With two years shown, year index 0 pairs with month index 11, December, and year
                // index 1 with index 12, the following January. The two branches pass 11 and 12 in
                // opposite order.
                if (picker_year.getValue() == 0) {
                    picker_month.smoothScrollToValue(months.length-1, months.length-2 );
                } else {
                    picker_month.smoothScrollToValue(  months.length-2,months.length-1);
                }
                listener.pickerScrolling(picker_year.getContentByCurrValue() + picker_month.getContentByCurrValue() + picker_date.getContentByCurrValue());
            }
        });

        picker_month.setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
                picker_date.stopScrolling();
                picker_year.stopScrolling();
                // Only when two years exist does the year wheel follow the month: index 12 selects
                // the next year, and any other month selects this year.
                if (years.length > 1) {
                    if (picker_month.getValue() != months.length - 1) {
                        picker_year.smoothScrollToValue(1, 0);
                    } else {
                        picker_year.smoothScrollToValue(0, 1);
                    }
                }
                int whichMonth = whichMonth(picker_month.getValue());

                // Back on the current month, the day wheel again starts at today and is set to it,
                // so days before today are removed.
                if (picker_month.getValue() == Integer.parseInt(currentYMD[1]) - 1) {
                    int maxDay = 29;
                    switch (whichMonth) {
                        case 1:
                            maxDay = 30;
                            break;
                        case 2:
                            maxDay = 29;
                            break;
                        case 3:
                            maxDay = isLeapYear() ? 28 : 27;
                            break;
                    }

                    setData(picker_date,
                            Integer.parseInt(currentYMD[2]) - 1, maxDay, Integer.parseInt(currentYMD[2]) - 1);
                } else {
                    picker_date.setMinValue(0);
                    // In the following month, days stop before today's day number, within that
                    // month's length and never below 1日. For example, on
                    // the 15th the indexes are 0..13, which is 1日..14日.
                    int nextMaxDay = whichMonth == 1 ? 30 : (whichMonth == 3 ? (isLeapYear() ? 28 : 27) : 29);
                    picker_date.setMaxValue(Math.max(0, Math.min(Integer.parseInt(currentYMD[2]) - 2, nextMaxDay)));
                }

                listener.pickerScrolling(picker_year.getContentByCurrValue() + picker_month.getContentByCurrValue() + picker_date.getContentByCurrValue());
            }
        });


    }

    /**
     * Callers pass wheel indexes, not month or day numbers. The bounds are applied before the
     * selected index.
     */
    private void setData(NumberPickerView picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400, applied to the stored
     * current year.
     */
    private boolean isLeapYear() {
        int year = Integer.parseInt(currentYMD[0]);
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Same steps as setData, but run 500 ms later through a Handler bound to the calling thread's
     * Looper. The values are copied into finals for the anonymous Runnable.
     */
    private void setDataDelay(NumberPickerView picker, int minValue, int maxValue, int value) {
        final NumberPickerView pickerFinal = picker;
        final int minValueFinal = minValue;
        final int maxValueFinal = maxValue;
        final int valueFinal = value;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pickerFinal.setMinValue(minValueFinal);
                pickerFinal.setMaxValue(maxValueFinal);
                pickerFinal.setValue(valueFinal);
            }
        }, 500);

    }

    /**
     * month是从0开始的
     */
    public int whichMonth(int currMonth) {
        // Takes a 0-based month index and shifts it to 1-based. 31-day months give 1, February
        // gives 3, and any other value gives 2; callers map these to max day indexes 30, 27 or 28,
        // and 29.
        switch (currMonth + 1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 1;
            case 2:
                return 3;
        }
        return 2;
    }


    /**
     * pickerScrolling receives the visible year, month and day labels concatenated with their 年, 月
     * and 日 suffixes.
     */
    public interface IVoiceMessageDatePickerListener {
        void setCurDate(String date);

        void pickerScrolling(String date);
    }

}
