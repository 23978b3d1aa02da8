/*
 * Builds a 500 by 500 QR code bitmap from a fixed string, shows it, then decodes the same bitmap
 * with ZXingUtils and shows the decoded result as text, so the screen displays one encode and
 * decode round trip.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.Result;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.ZXingUtils;

public class GenerateQRCodeActivity extends BaseActivity {


    @BindView(R.id.img_qr_code)
    ImageView img_qr_code;

    @BindView(R.id.tv_qr_content)
    TextView tv_qr_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qr_code);
        ButterKnife.bind(this);

        // The content is a fixed literal, so the screen shows the same code every time it opens.
        Bitmap qrImage = ZXingUtils.createQRImage("草泥马", 500, 500);
        img_qr_code.setImageBitmap(qrImage);
        // Decoding the bitmap just built checks that the generated image can be read back; a zxing
        // Result's toString gives its decoded text.
        Result result = ZXingUtils.parseBitmap(qrImage);
        tv_qr_content.setText(result.toString());
    }
}
