/*
 * Shows a full-screen popup with an hour picker and a minute picker holding twelve values indexed
 * by minute / 5, and keeps a title text in step with the chosen time. Constructors build the views
 * in initPopup and then wire listeners in setListener, which depends on the views found there.
 * Scrolling rewrites the title from the pickers' displayed content. The confirm and cancel buttons
 * forward to a listener that must be set before either is tapped.
 */
package com.norbetro.valtetro.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbetro.valtetro.R;

import java.util.GregorianCalendar;

/**
 * 时间选择控件
 */
public class TimePickerPopup implements View.OnClickListener, NumberPickerView.OnValueChangeListenerInScrolling {
    private Context mContext;
    private PopupWindow pp;
    private NumberPickerView picker_hour;
    private NumberPickerView picker_minute;
    private int mH;
    private int mM;
    private TextView tv_title_pp;
    private OnTimePickerPopupListener onTimePickerPopupListener;

    public void setOnTimePickerPopupListener(OnTimePickerPopupListener onTimePickerPopupListener) {
        this.onTimePickerPopupListener = onTimePickerPopupListener;
    }

    public TimePickerPopup(Context context) {
        mContext = context;
        initPopup();
        setListener();
    }

    /**
     * mH and mM are assigned before initPopup, so the pickers and title are built with h:m.
     */
    public TimePickerPopup(Context context, int h, int m) {
        mContext = context;
        mH = h;
        mM = m;
        initPopup();
        setListener();
    }

    /**
     * Expects h in 0..23 and m in 0..59. The minute picker takes the index m / 5 while the title
     * keeps the exact minute, so 8:07 selects index 1 and shows "8:07".
     */
    public void setTime(int h ,int m) {
        mH = h;
        mM = m;
        picker_hour.setValue(h);
        picker_minute.setValue(mM/5);
        tv_title_pp.setText(mH+":"+(mM<10?("0"+mM):mM));
    }
    public void initPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.time_picker_popupwindow, null);

        picker_hour = (NumberPickerView) view.findViewById(R.id.picker_hour);
        picker_minute = (NumberPickerView) view.findViewById(R.id.picker_minute);
        initTime();
        // The last argument makes the popup focusable, so it takes touch and key input while
        // shown.
        pp = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        pp.setContentView(view);
        tv_title_pp = view.findViewById(R.id.tv_title_pp);
        GregorianCalendar ca = (GregorianCalendar) GregorianCalendar.getInstance();
        // From the one-argument constructor mH and mM are still 0, so the title reads "0:0".
        tv_title_pp.setText(mH + ":" + mM);

        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel = view.findViewById(R.id.tv_cancel);

    }
    private TextView tv_confirm,tv_cancel;
    public void setListener() {
        picker_hour.setOnValueChangeListenerInScrolling(this);
        picker_minute.setOnValueChangeListenerInScrolling(this);
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }



    private void initTime() {
        setData(picker_hour, 0, 23, mH);
        // Minutes map to twelve indices; for example 37 / 5 = 7.
        setData(picker_minute, 0, 11, mM / 5);

    }


    private void setData(NumberPickerView picker, int min, int max, int temp) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(temp);//设置当前值

    }

    @Override
    public void onClick(View v) {

        // onTimePickerPopupListener is dereferenced without a check, so it must be set before the
        // buttons can be tapped.
        switch (v.getId()) {
            case R.id.tv_confirm:
                onTimePickerPopupListener.onClickConfirm();
                break;

            case R.id.tv_cancel:
                onTimePickerPopupListener.onClickCancel();
                break;
        }
    }




    @Override
    public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
            ((Activity) mContext).runOnUiThread(new  Runnable() {
                public void run() {
                    // The title here joins the pickers' content strings, not mH and mM, so getTime
                    // then returns whatever the pickers display.
                    tv_title_pp.setText(picker_hour.getContentByCurrValue() + ":" + picker_minute.getContentByCurrValue());
                }
            });

    }


    public String getTime() {
        return tv_title_pp.getText().toString();
    }

    public int getHour() {
      // Integer.parseInt throws NumberFormatException if the picker content is not a plain number.
      return   Integer.parseInt(picker_hour.getContentByCurrValue());

    }

    public int getMinute() {
        return   Integer.parseInt(picker_minute.getContentByCurrValue());
    }

    public interface OnTimePickerPopupListener {
        void onClickConfirm();
        void onClickCancel();
    }

    public void show(View layout, int gravity, int x,int y) {
        if(pp == null){
            initPopup();
        }

        // The popup is shown centered, with no offset, in the window that holds layout.
        pp.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    public void dismiss(){
        pp.dismiss();
    }
}
