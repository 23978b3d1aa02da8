/*
 * Shows one cell per CalendarDate: the weekday worked out from the date, the day number, a
 * selected state for the chosen position and a dot for positions marked by setHaveDay. A tap
 * highlights the cell through chooseDate and then tells the listener. Chosen and marked days are
 * kept by list position, not by date.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.valtetro.ydservice.model.CalendarDate;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The strip of days of the camera history: weekday and day of month per day, the chosen day
 * highlighted, and a dot under the days that have recordings.
 */
public class CEn7DayRecyclerAdapter extends RecyclerView.Adapter<CEn7DayRecyclerAdapter.DayHolder> {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday comes first.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    public interface CEn7DayListener {
        void onClickItem(int position, View clickView);
    }

    private final Context mContext;
    private final List<CalendarDate> mDays;
    private final Set<Integer> mHaveDays = new HashSet<>();
    /**
     * -1 means no day is chosen, so no cell shows as selected.
     */
    private int mChosen = -1;
    private CEn7DayListener mListener;

    public CEn7DayRecyclerAdapter(Context context, List<CalendarDate> days) {
        mContext = context;
        mDays = days;
    }

    public void setListener(CEn7DayListener listener) {
        mListener = listener;
    }

    /** Highlights the day at position. */
    public void chooseDate(int position) {
        // notifyDataSetChanged rebinds every cell, which also takes the highlight off the day
        // chosen before.
        mChosen = position;
        notifyDataSetChanged();
    }

    /** Marks the day at position as having recordings. */
    public void setHaveDay(int position) {
        // Does not redraw; the dot shows at the next bind, e.g. after chooseDate. Positions are
        // kept in a set, so marking one twice is the same as marking it once.
        mHaveDays.add(position);
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cen7day, parent, false);
        return new DayHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, final int position) {
        CalendarDate date = mDays.get(position);
        Calendar c = Calendar.getInstance();
        // clear drops the current time and other fields set by getInstance, so only the date set
        // below decides the weekday.
        c.clear();
        // The month is 1-based text while Calendar months start at 0, so "05" becomes 4. Text that
        // is not a number throws NumberFormatException.
        c.set(Integer.parseInt(date.getYear()), Integer.parseInt(date.getMonth()) - 1, Integer.parseInt(date.getDay()));
        holder.tvWeek.setText(WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
        // Parsing drops a leading zero: "07" is shown as 7.
        holder.tvDay.setText(String.valueOf(Integer.parseInt(date.getDay())));
        // Both the cell and its day text take the selected state, so each one's selector can style
        // it.
        holder.itemView.setSelected(position == mChosen);
        holder.tvDay.setSelected(position == mChosen);
        holder.vHave.setVisibility(mHaveDays.contains(position) ? View.VISIBLE : View.INVISIBLE);
        // The position is captured at bind time. A click selects it first and only then calls the
        // listener with the clicked view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate(position);
                if (mListener != null) {
                    mListener.onClickItem(position, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDays == null ? 0 : mDays.size();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView tvWeek;
        final TextView tvDay;
        final View vHave;

        DayHolder(View itemView) {
            super(itemView);
            tvWeek = (TextView) itemView.findViewById(R.id.tv_cen7day_week);
            tvDay = (TextView) itemView.findViewById(R.id.tv_cen7day_day);
            vHave = itemView.findViewById(R.id.v_cen7day_have);
        }
    }
}
