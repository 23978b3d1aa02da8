/*
 * Shows which gateway a sensor belongs to and lets the user pick another one. onCreate binds the
 * views, gets the shared DeviceInfoManager and reads the parent uuid from the intent extra
 * "center_name", and then initView looks up that center's nickname among the known centers. The
 * add button opens ChooseCenterActivity for a result when at least one center exists and otherwise
 * starts the add-center flow. A RESULT_OK reply replaces the shown text with the returned name.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.util.List;

public class ReplaceSensorGatewayActivity extends BaseActivity {


  @BindView(R.id.titlebar)
  CustomTitlebar titlebar;
  @BindView(R.id.tv_center_desc)
  TextView tv_center_desc;
  @BindView(R.id.ll_center)
  LinearLayout ll_center;

  private DeviceInfoManager mDeviceInfoManager;

  /**
   * Compared with each center's uuid; onCreate replaces it with the intent extra, which is null if
   * the extra is absent.
   */
  private String mParentUuid = "";

  @Override protected void onCreate(Bundle savedInstanceState) {


    super.onCreate(savedInstanceState);
    StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
    setContentView(R.layout.activity_add_gateway);


    ButterKnife.bind(this);

    mDeviceInfoManager = DeviceInfoManager.getInstance(this);

    mParentUuid = getIntent().getStringExtra("center_name");
    initView();
  }

  private void initView(){
    titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
      @Override
      public void performAction(View view) {
        switch (view.getId()){
          case R.id.iv_left : {
            finish();
            break;
          }
          case R.id.tv_right : {
            break;
          }
        }
      }
    });

    // Linear search for the first center whose uuid matches. If none matches, including when
    // mParentUuid is null because equals(null) is false, the description is set to an empty
    // string.
    List<CenterInfo> centers = DeviceInfoManager.getInstance(this).getmCenters();

    String parent_name = "";
    for (int i = 0; i < centers.size(); i++){
      if (centers.get(i).getUuid().equals(mParentUuid)){
        parent_name = centers.get(i).getSettings().getNickname();
        break;
      }
    }

    tv_center_desc.setText(parent_name);

  }

  @OnClick(R.id.btn_add_gateway)
  public void onAddGatewayClicked() {
    // With no centers there is nothing to choose from, so the user is sent to the first add-center
    // step, which is started without expecting a result.
    if (mDeviceInfoManager.getCenterCount() > 0) {
      Intent intent = new Intent(mContext, ChooseCenterActivity.class);
      intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_SENSOR);
      // The picked gateway comes back as "centername" to onActivityResult.
      startActivityForResult(intent, 1);
    } else {
      Intent intent = new Intent(this, AddCenterStep1Activity.class);
      intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_SENSOR);
      startActivity(intent);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any request code is accepted; only the result code is checked before the returned name is
    // shown.
    if (resultCode == Activity.RESULT_OK) {
      String centername = data.getStringExtra("centername");
      tv_center_desc.setText(centername);
    }
  }
}
