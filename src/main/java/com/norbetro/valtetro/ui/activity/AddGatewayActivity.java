/*
 * Lets the user add or change the gateway for a lock. onCreate reads the lock model and parent
 * center uuid from the intent. initView then shows either an add label with the center row hidden,
 * or the current center's nickname with a change label. Pressing the button maps the lock model to
 * a Bluetooth lock type and opens center selection if any centers are known, or the first
 * center-setup step otherwise. A successful result replaces the displayed center name.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.model.CenterInfo;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.YDBleManager;

import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

public class AddGatewayActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_center_desc)
    TextView tv_center_desc;
    @BindView(R.id.ll_center)
    LinearLayout ll_center;
    @BindView(R.id.btn_add_gateway)
    Button btn_add_gateway;

    private DeviceInfoManager mDeviceInfoManager;
    /**
     * Lock type handed to the next screen, recomputed on every button press.
     */
    private String mDeviceType = "";
    private String mOriginType = "";
    private String mParentUuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_gateway);
        ButterKnife.bind(this);
        mDeviceInfoManager = DeviceInfoManager.getInstance(this);

        mOriginType = getIntent().getStringExtra("bind_locker_type");
        // The uuid of the lock's current center, read from the "center_name" extra.
        mParentUuid = getIntent().getStringExtra("center_name");
        initView();
    }

    //初始化View
    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        AddGatewayActivity.this.finish();
                        break;
                }
            }
        });

        // Empty or "GOD" means no real parent center, so the center row is hidden and the button
        // reads "Add gateway now".
        if (TextUtils.isEmpty(mParentUuid) || mParentUuid.equals("GOD")) {
            ll_center.setVisibility(View.GONE);
            btn_add_gateway.setText("立即添加网关");
        } else {
            List<CenterInfo> list = DeviceInfoManager.getInstance(this).getmCenters();
            String nick_name = "";
            // Linear search by uuid. If no center matches, the description is set to empty text,
            // and the button reads "Change gateway" either way.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUuid().equals(mParentUuid)) {
                    nick_name = list.get(i).getSettings().getNickname();
                    break;
                }
            }
            tv_center_desc.setText(nick_name);
            tv_center_desc.setClickable(true);
            btn_add_gateway.setText("更换网关");
        }
    }


    @OnClick(R.id.btn_add_gateway)
    public void onAddGatewayClicked() {
        //添加网关界面的设备状态都需要转换一下
        if (TextUtils.equals("DSL-C05", mOriginType)) {
            mDeviceType = YDBleManager.LOCKTYPE2;
        } else if (TextUtils.equals("DSL-C07A", mOriginType)) {
            mDeviceType = YDBleManager.LOCKTYPE2S;
        } else if (TextUtils.equals("DSL-C09", mOriginType)) {
            mDeviceType = YDBleManager.LOCKTYPE2P;
        } else if (TextUtils.equals("TFPL801", mOriginType)) {
            mDeviceType = YDBleManager.LOCKTYPECHEVY;
        }else if (TextUtils.equals("PFPL802", mOriginType)) {
            mDeviceType = YDBleManager.LOCKTYPEF4;
        } else if (DingUtils.isHave(YDBleManager.F2_MODEL_ARR, mOriginType)) {
            mDeviceType = YDBleManager.LOCKTYPE1;
        } else if (TextUtils.equals("PFPL803", mOriginType)) {
            mDeviceType =  YDBleManager.LOCKTYPEP3;
        }else {
            mDeviceType = YDBleManager.LOCKTYPE1S;
        }
        // Both screens receive the same lock type and origin marker; only whether any center is
        // already known decides which one opens.
        if (mDeviceInfoManager.getCenterCount() > 0) {
            Intent intent1 = new Intent(this, ChooseCenterActivity.class);
            intent1.putExtra("bind_locker_type", mDeviceType);
            intent1.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
            startActivity(intent1);
        } else {
            Intent intent2 = new Intent(this, AddCenterStep1Activity.class);
            intent2.putExtra("bind_locker_type", mDeviceType);
            intent2.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
            startActivity(intent2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply changes the text, and the request code is not checked.
        if (resultCode == RESULT_OK) {
            String centername = data.getStringExtra("centername");
            tv_center_desc.setText(centername);
        }
    }
}
