/*
 * Lets the user type a nickname and returns it to the calling activity. The title bar's left
 * action closes the page with no result. Its right action calls saveNickname, which, for non-empty
 * text, sets RESULT_OK with the text under the "nickname" extra and finishes.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;

import net.qiujuer.genius.ui.widget.EditText;

public class AddNickNameActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_niciname)
    EditText et_niciname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_nickname);
        // Must follow setContentView, because the bound views are looked up in that content, and
        // must precede initView, which uses them.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                    case R.id.tv_right:
                        saveNickname();
                        break;

                    default:
                        break;
                }
            }
        });

        et_niciname.setHintTextColor(Color.parseColor("#cccccc"));
    }

    private void saveNickname() {
        // Only null or zero-length text is rejected; text made only of spaces passes and is
        // returned.
        if (TextUtils.isEmpty(et_niciname.getText().toString())) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("nickname", et_niciname.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
