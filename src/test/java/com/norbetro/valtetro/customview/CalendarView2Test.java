/*
 * Lays a CalendarView2 out at its own measured size inside a Robolectric activity, taps one cell
 * with a down and an up event at the same point, and checks two things: the view's selection array
 * and the single date its item listener receives.
 */
package com.norbetro.valtetro.customview;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The repeat-day grid: 7 columns by 5 rows of days 1..31, then the month-end cell. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarView2Test {

    @Test
    public void tappingADayReportsItToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView2 view = new CalendarView2(activity);
        activity.setContentView(view);
        // measure(0, 0) passes UNSPECIFIED for both axes, so the view chooses its own size; layout
        // then applies that size, and the tap point below is scaled from it.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        final List<Date> tapped = new ArrayList<>();
        view.setOnItemClickListener(new CalendarView2.OnItemClickListener() {
            @Override
            public void OnItemClick(Date downDate, Date upDate, Date selectedDate) {
                tapped.add(selectedDate);
            }
        });

        // Row 2, column 3 is day 10.
        float x = view.getWidth() * 2.5f / 7, y = view.getHeight() * 1.5f / 5;
        long now = SystemClock.uptimeMillis();
        // Down and up use the same time and point, so the gesture is a tap with no movement. x =
        // width * 2.5 / 7 is the middle of the third column, and y = height * 1.5 / 5 is the
        // middle of the second row.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        // Slot 9 of getSel is expected to hold 10, the tapped day; the listener must also have
        // fired exactly once, with a date whose day of month is 10.
        assertEquals(10, view.getSel()[9]);
        assertEquals(1, tapped.size());
        Calendar day = Calendar.getInstance();
        day.setTime(tapped.get(0));
        assertEquals(10, day.get(Calendar.DATE));
    }
}
