// Stand-in for the liangmutian mypicker DoubleSelDialog (not served by any registry): a dialog
// with a count wheel (1-31, reported as index detail = count - 1) and a unit wheel (0 日, 1 周,
// 2 月) that hands both to its listener on confirm.
package com.example.liangmutian.mypicker;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

public class DoubleSelDialog extends Dialog {

    public interface OnDoubleSelectedListener {
        void onTimeSelected(int detail, int type);
    }

    public DoubleSelDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private OnDoubleSelectedListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOnDoubleSelectedListener(OnDoubleSelectedListener listener) {
            mListener = listener;
            return this;
        }

        public DoubleSelDialog create() {
            final DoubleSelDialog dialog = new DoubleSelDialog(mContext);
            final NumberPicker detail = PickerDialogLayout.wheel(mContext, 0, 30, PickerDialogLayout.numbers(1, 31, "每%d"));
            final NumberPicker type = PickerDialogLayout.wheel(mContext, 0, 2, new String[]{"日", "周", "月"});
            PickerDialogLayout.setContent(dialog, new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onTimeSelected(detail.getValue(), type.getValue());
                    }
                }
            }, detail, type);
            return dialog;
        }
    }
}
