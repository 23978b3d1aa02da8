/*
 * Looks up the QR code screen's image view and text view in the given root and stores them in the
 * activity's fields, then nulls them on unbind. The one-argument constructor searches from the
 * window's decor view, so it has to run after the activity's content view is set.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

public class GenerateQRCodeActivity_ViewBinding implements Unbinder {
    private GenerateQRCodeActivity target;

    public GenerateQRCodeActivity_ViewBinding(GenerateQRCodeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GenerateQRCodeActivity_ViewBinding(GenerateQRCodeActivity target, View source) {
        this.target = target;

        target.img_qr_code = Utils.findRequiredViewAsType(source, R.id.img_qr_code, "field 'img_qr_code'", ImageView.class);
        target.tv_qr_content = Utils.findRequiredViewAsType(source, R.id.tv_qr_content, "field 'tv_qr_content'", TextView.class);
    }

    @Override
    public void unbind() {
        GenerateQRCodeActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img_qr_code = null;
        target.tv_qr_content = null;
    }
}
