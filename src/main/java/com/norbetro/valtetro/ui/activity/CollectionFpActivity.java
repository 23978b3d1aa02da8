package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

/**
 * One-time notice on collecting fingerprints, shown by the fingerprint guide before the first
 * enrolment on a lock ("sn"). Agreeing records the mark ("11", subtype "11") for that lock and
 * opens the enrolment with the extras the guide passed; declining goes back to the guide.
 */
public class CollectionFpActivity extends BaseActivity {

    private CustomTitlebar titlebar;
    private Button btn_agree;
    private Button btn_refuse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_collection_fp);

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setTilte("指纹信息收集说明");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void agree() {
        String sn = getIntent().getStringExtra("sn");
        PrivacyManager.getInstance().markDownWithSubtype(mContext, "11", sn, "11");

        // The enrolment gets exactly what the guide sent here.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, AddFpActivity.class);
        startActivity(intent);
        finish();
    }
}
