/*
 * Dialog with a close icon and a fill-in button; the button opens AboutActivity with page type 5
 * and the stored serial number, then closes the dialog. The serial number is kept in mSn, written
 * to the instance state bundle under "sn" and read back when the view is rebuilt. This lets it
 * survive the system recreating the fragment.
 */
package com.norbetro.valtetro.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.norbetro.valtetro.ui.activity.AboutActivity;

/**
 * Invites a user whose lock is in a free trial (tryout status 2) to fill in the trial form. The
 * form is AboutActivity's page type 5, which needs the lock's serial number; setSn must be called
 * before the dialog is shown.
 */
public class QuestionnaireFragment extends DialogFragment {

    private String mSn;

    public QuestionnaireFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The saved value is restored only while the field is still null, so a value set through
        // setSn on the new instance takes precedence.
        if (savedInstanceState != null && mSn == null) {
            mSn = savedInstanceState.getString("sn");
        }
        View v = inflater.inflate(R.layout.questionnaire_fragment, null);
        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        TextView tv_fill_in = (TextView) v.findViewById(R.id.tv_fill_in);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        tv_fill_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only after the activity start has been requested, so mSn
                // is read while the fragment is still attached.
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                intent.putExtra("intent_type", 5);
                intent.putExtra("sn", mSn);
                startActivity(intent);
                getDialog().dismiss();
            }
        });
        // These window changes can run here because the dialog already exists.
        // requestWindowFeature has to come before the dialog's content is set, which
        // DialogFragment does only after this method returns.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    public void setSn(String sn) {
        mSn = sn;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same "sn" key that onCreateView reads back.
        outState.putString("sn", mSn);
    }
}
