/*
 * Shows a closable hint dialog about the door lock with a transparent window background and no
 * title. When the lock model set through setLockModel is "PFPL803", the default icon and texts are
 * replaced with that model's instructions. setLockModel has to be called before the view is
 * created for the model to take effect.
 */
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

public class HardSafeHintFragment extends DialogFragment{

    private String mLockModel;
    /**
     * Public no-argument constructor, as DialogFragment requires for being recreated by the
     * system.
     */
    public HardSafeHintFragment(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hard_safe_hint_fragment, null);
        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        ImageView iv_lock = (ImageView) v.findViewById(R.id.iv_lock);
        TextView tv_hint1 = (TextView) v.findViewById(R.id.tv_hint1);
        TextView tv_des = (TextView) v.findViewById(R.id.tv_des);

        // Exact, case-sensitive match; any other model or null keeps the layout's default icon and
        // text.
        if(TextUtils.equals("PFPL803",mLockModel)){
            iv_lock.setImageResource(R.mipmap.cat_lock_icon);
            tv_hint1.setText("如何打开防猫眼锁");
            tv_des.setText("向下拨动开关打开防猫眼锁，确保室内无法\n推/拉把手开门，保证家庭安全。");
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the dialog without returning any result.
                getDialog().dismiss();
            }
        });
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//这两句必须在setContentView前面

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    public void setLockModel(String lockModel){
        mLockModel = lockModel;
    }
}
