/*
 * Builds the dialog view from its arguments bundle rather than from a field. This means the serial
 * number is read again each time the view is created, including after the fragment is recreated.
 */
package com.norbetro.valtetro.ui.fragment;

import android.graphics.Bitmap;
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
import com.norbetro.valtetro.utils.ZXingUtils;

/**
 * Shows the serial number passed in the "sn" argument as text and as a QR code, so that it can be
 * scanned from another phone. Tapping the code or the close icon dismisses the dialog.
 */
public class SnQRCodeFragment extends DialogFragment {

    public SnQRCodeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sn_qrcode_fragment, null);
        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        ImageView iv_qr_code = (ImageView) v.findViewById(R.id.iv_qr_code);
        TextView tv_sn = (TextView) v.findViewById(R.id.tv_sn);

        // Without arguments or without the "sn" key, the text and image keep their layout defaults
        // and no QR bitmap is generated.
        String sn = getArguments() == null ? null : getArguments().getString("sn");
        if (sn != null) {
            tv_sn.setText("SN：" + sn);
            Bitmap qrImage = ZXingUtils.createQRImage(sn, 500, 500);
            iv_qr_code.setImageBitmap(qrImage);
        }
        // A single listener serves both views, so tapping either one dismisses the dialog the same
        // way.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        };
        iv_close.setOnClickListener(dismiss);
        iv_qr_code.setOnClickListener(dismiss);
        // The transparent window background lets the layout's own shape show. Requesting no title
        // removes the dialog's title row; this must happen before DialogFragment sets the content
        // after this method returns.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }
}
