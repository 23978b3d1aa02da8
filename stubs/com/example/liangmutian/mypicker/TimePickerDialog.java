// Stand-in for the liangmutian mypicker TimePickerDialog (not served by any registry): a dialog
// with hour (0-23) and minute (0-59) wheels that hands {hour, minute} to its listener on confirm.
package com.example.liangmutian.mypicker;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

public class TimePickerDialog extends Dialog {

    public interface OnTimeSelectedListener {
        void onTimeSelected(int[] time);
    }

    public TimePickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private OnTimeSelectedListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOnTimeSelectedListener(OnTimeSelectedListener listener) {
            mListener = listener;
            return this;
        }

        public TimePickerDialog create() {
            final TimePickerDialog dialog = new TimePickerDialog(mContext);
            Calendar now = Calendar.getInstance();
            final NumberPicker hour = PickerDialogLayout.wheel(mContext, 0, 23, PickerDialogLayout.numbers(0, 23, "%02d时"));
            final NumberPicker minute = PickerDialogLayout.wheel(mContext, 0, 59, PickerDialogLayout.numbers(0, 59, "%02d分"));
            hour.setValue(now.get(Calendar.HOUR_OF_DAY));
            minute.setValue(now.get(Calendar.MINUTE));
            PickerDialogLayout.setContent(dialog, new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onTimeSelected(new int[]{hour.getValue(), minute.getValue()});
                    }
                }
            }, hour, minute);
            return dialog;
        }
    }
}
