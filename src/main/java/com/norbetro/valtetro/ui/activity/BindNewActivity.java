/*
 * Screen that holds an entry field for a new phone number, a second number field and a code label.
 * It binds these views with ButterKnife after the base setup and wires the title bar's left icon
 * to close the screen. The bind button's handler has an empty body, so pressing it has no effect.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.Button;

public class BindNewActivity extends BaseActivity {

    @BindView(R.id.ct_bindnewphone_titilebar)
    CustomTitlebar mCtBindnewphoneTitilebar;
    @BindView(R.id.tv_bindnewphone_phone)
    EditText mTvBindnewphonePhone;
    @BindView(R.id.et_mysetting_rephone)
    EditText mEtMysettingRephone;
    @BindView(R.id.tv_mysetting_identifycode)
    TextView mTvMysettingIdentifycode;
    @BindView(R.id.bt_mysetting_bindnewphone)
    Button mBtMysettingBindnewphone;
    @BindView(R.id.activity_bind_phone)
    LinearLayout mActivityBindPhone;
    /**
     * Its own toast config, which hides the base class field of the same name within this class.
     */
    private ToastCommon mToastCommon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the same status-bar colour that the base onCreate has already set.
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_bind_new);
        // Must follow setContentView, because binding looks up views in the layout that was just
        // set and throws on any missing required view.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        mCtBindnewphoneTitilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon has an action, and it finishes this screen. Taps on the right
                // text or the right icon are ignored.
                switch (view.getId()) {
                    case R.id.iv_left:
                        BindNewActivity.this.finish();
                        break;
                    case R.id.tv_right:
                        break;
                    case R.id.iv_right:
                        break;
                }
            }
        });
    }

    @OnClick(R.id.bt_mysetting_bindnewphone)
    public void onClick() {
    }
}
