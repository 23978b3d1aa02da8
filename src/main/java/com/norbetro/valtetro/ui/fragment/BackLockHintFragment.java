package com.norbetro.valtetro.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norbetro.valtetro.R;

/**
 * Hint dialog explaining the back lock (反锁) of a lock model. setLockModel must be called before
 * the view is created; the model named in the title, and PFPL803 shows its own image.
 */
public class BackLockHintFragment extends DialogFragment {

    private String mLockModel;

    public BackLockHintFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.back_lock_hint_fragment, null);
        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        ImageView iv_lock = (ImageView) v.findViewById(R.id.iv_lock);
        TextView tv_hint1 = (TextView) v.findViewById(R.id.tv_hint1);

        if (!TextUtils.isEmpty(mLockModel)) {
            tv_hint1.setText(mLockModel + " 如何反锁");
        }
        if (TextUtils.equals("PFPL803", mLockModel)) {
            iv_lock.setImageResource(R.mipmap.cat_lock_icon);
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    /**
     * Held in a field only, like HardSafeHintFragment: after recreation the default text shows.
     */
    public void setLockModel(String lockModel) {
        mLockModel = lockModel;
    }
}
