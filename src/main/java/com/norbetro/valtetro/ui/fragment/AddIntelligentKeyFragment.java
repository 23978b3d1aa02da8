package com.norbetro.valtetro.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norbetro.valtetro.R;

/**
 * Explains, the first time a member is picked for a bluetooth key, how the key is added: pick the
 * member, hold the key near the lock and press its button until the lock answers. The callers
 * clear their "is_first_add_intelligent_key" flag before showing it.
 */
public class AddIntelligentKeyFragment extends DialogFragment {

    public AddIntelligentKeyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_intelligent_key_fragment, null);
        TextView tv_know = (TextView) v.findViewById(R.id.tv_know);
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }
}
