/*
 * Binds the settings screen's views to the activity. The constructor looks up each required view
 * under a root view and stores typed references in the activity's fields. For most rows it also
 * attaches a debounced click listener that calls the matching handler method on the activity. Each
 * clickable view is also kept in a field of this class so that unbind can detach its listener. The
 * lookups run in a fixed order, and the first one that fails stops the constructor. unbind may
 * succeed only once: it clears the activity's fields, detaches every listener, and throws on a
 * second call.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class CatCameraSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and checked there, so a second unbind is detected and throws instead of
   * running again.
   */
  private CatCameraSettingsActivity target;

  /**
   * One field per clickable row, holding the view whose listener unbind must clear; mUserHelpView
   * has the same role despite its different naming style.
   */
  private View remindViewRef;
  private View localSettingViewRef;
  private View cloudServiceViewRef;
  private View connectTypeViewRef;
  private View upgradeViewRef;
  private View unbindViewRef;
  private View cameraMemberViewRef;
  private View qualityGuaranteeViewRef;
  // 用户帮助
  private View mUserHelpView;
  private View deviceNameViewRef;
  private View aboutViewRef;
  private View legalInformationViewRef;
  private View laboratorySettingViewRef;
  private View repairApplyViewRef;
  // 重启
  private View restartViewRef;

  public CatCameraSettingsActivity_ViewBinding(CatCameraSettingsActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole window;
    // setContentView must already have run, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraSettingsActivity_ViewBinding(final CatCameraSettingsActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // the wrong class; the quoted description is used only in that message.
    target.titlebar = Utils
        .findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
      target.layout = Utils.findRequiredViewAsType(source, R.id.container, "field 'layout'",
              LinearLayout.class);

    target.ll_security_settings = Utils
            .findRequiredViewAsType(source, R.id.ll_security_settings, "field 'll_security_settings'",
                  LinearLayout.class);                   //  安全设置总模块

    // 提醒信息
    View view = Utils.findRequiredView(source, R.id.rl_remind, "field 'rl_remind' and method 'enterRemind'");
      // The lookup and the cast are split so one view object serves both as the typed activity
      // field and as the listener holder; castView enforces RelativeLayout here.
      target.rl_remind = Utils.castView(view, R.id.rl_remind, "field 'rl_remind'", RelativeLayout.class);
      // Kept so unbind can remove this row's listener after the activity field has been cleared.
      remindViewRef = view;
      // DebouncingOnClickListener shares one enabled flag across all instances, so after one click
      // any other debounced click is dropped until the main thread re-enables it; two rows tapped
      // together open only one screen.
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
              target.enterRemind();
          }
      });
    //  本地存储
    View view4 = Utils.findRequiredView(source, R.id.rl_local_setting, "field 'rl_local_setting' and method 'enterLocalSetting'");
    // Same pattern as the remind row: cast into the activity field, keep the reference, and
    // forward debounced clicks to enterLocalSetting.
    target.rl_local_setting = Utils.castView(view4, R.id.rl_local_setting, "field 'rl_local_setting'", RelativeLayout.class);
    localSettingViewRef = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
            target.enterLocalSetting();
        }
    });
    //猫眼云服务那一栏
    View view5 = Utils.findRequiredView(source, R.id.rl_video_cloud_service, "field 'rl_video_cloud_service' and method 'enterCloudService'");
    target.rl_video_cloud_service = Utils.castView(view5, R.id.rl_video_cloud_service, "field 'rl_video_cloud_service'", RelativeLayout.class);
    cloudServiceViewRef = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.enterCloudService();
        }
    });
    // 连接方式
    View view2 = Utils.findRequiredView(source, R.id.rl_connect_type, "field 'rl_connect_type' and method 'enterConnectType'");
    target.rl_connect_type = Utils.castView(view2, R.id.rl_connect_type, "field 'rl_connect_type'", RelativeLayout.class);
    connectTypeViewRef = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.enterConnectType();
        }
    });
    // 检查版本
    View view6 = Utils.findRequiredView(source, R.id.rl_upgrade, "field 'rl_upgrade' and method 'enterUpgrade'");
    target.rl_upgrade = Utils.castView(view6, R.id.rl_upgrade, "field 'rl_upgrade'", RelativeLayout.class);
    upgradeViewRef = view6;
    view6.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
              // Each row's listener captures the final target parameter rather than this.target,
              // so it still calls the activity after unbind clears this.target, unless unbind has
              // already detached it.
              target.enterUpgrade();
        }
    });


    // 解绑
    View view7 = Utils.findRequiredView(source, R.id.rl_unbind, "field 'rl_unbind' and method 'onUnbind'");
    target.rl_unbind = Utils.castView(view7, R.id.rl_unbind, "field 'rl_unbind'", RelativeLayout.class);
    unbindViewRef = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.onUnbind();
        }
    });
      //  猫眼名称显示
      target.tv_cat_camera_name = Utils.findRequiredViewAsType(source,
          R.id.tv_cat_camera_name, "field 'tv_cat_camera_name'", TextView.class);

      // Display-only text views: they get no listener, so unbind only nulls their activity fields.
      target.tv_video_cloud_service = Utils.findRequiredViewAsType(source,
          R.id.tv_video_cloud_service, "field 'tv_video_cloud_service'", TextView.class);           // 猫眼云服务名称显示

      target.tv_center_name = Utils.findRequiredViewAsType(source, R.id.tv_center_name,
              "field 'tv_center_name'", TextView.class);    // 所处中心名称显示
        target.tv_upgrade = Utils.findRequiredViewAsType(source, R.id.tv_upgrade,
              "field 'tv_upgrade'", TextView.class);// 升级提示
      //  家人添加的模块
      View view8 = Utils.findRequiredView(source, R.id.rl_cat_camera_member, "field 'rl_cat_camera_member' and method 'addCatCameraMember'");
      // rl_cat_camera_member is both stored and clickable, so it appears in unbind twice: once for
      // the field and once for the listener.
      target.rl_cat_camera_member = Utils.castView(view8, R.id.rl_cat_camera_member, "field 'rl_cat_camera_member'", RelativeLayout.class);
      cameraMemberViewRef = view8;
      view8.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
               target.addCatCameraMember();
          }
      });



    // 质保信息
    View view9 = Utils.findRequiredView(source, R.id.rl_quality_guarantee, "field 'rl_quality_guarantee' and method 'onQualityClicked'");
    target.rl_quality_guarantee = Utils.castView(view9, R.id.rl_quality_guarantee, "field 'rl_quality_guarantee'", RelativeLayout.class);
    qualityGuaranteeViewRef = view9;
    view9.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.onQualityClicked();
        }
    });

      // 当前绑定的猫眼的名称
      View view10 = Utils.findRequiredView(source, R.id.rl_device_name, "method 'enterModifyDoorMirrorName'");
      // From here on the rows have no activity field, only a click handler, so the views are held
      // solely in this class's reference fields.
      deviceNameViewRef = view10;
      view10.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
              target.enterModifyDoorMirrorName();
          }
      });

    // A missing rl_about stops the constructor at this point, so later rows never get listeners
    // and the partially bound activity keeps the fields already set.
    View view3 = Utils.findRequiredView(source, R.id.rl_about, "method 'enterAbout'");      // 关于猫眼
    aboutViewRef = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.enterAbout();
        }
    });
    View view11 = Utils.findRequiredView(source, R.id.rl_legal_information, "method 'enterLegalInformationClicked'");
    legalInformationViewRef = view11;
    view11.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.enterLegalInformationClicked();
        }
    });
    View view12 = Utils.findRequiredView(source, R.id.rl_laboratory_setting, "method 'enterLaboratory'");
    laboratorySettingViewRef = view12;
    view12.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.enterLaboratory();
        }
    });
    // The user-help row forwards to onUserHelpClicked; its reference goes into mUserHelpView,
    // which unbind clears along with the others.
    View view13 = Utils.findRequiredView(source, R.id.rl_user_help, "method 'onUserHelpClicked'");
    mUserHelpView = view13;
    view13.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.onUserHelpClicked();
        }
    });
    View view14 = Utils.findRequiredView(source, R.id.rl_repair_apply, "method 'onRepairApplyClicked'");
    repairApplyViewRef = view14;
    view14.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
             target.onRepairApplyClicked();
        }
    });
      View view15 = Utils.findRequiredView(source, R.id.rl_restart, "method 'reStartDialog'");
      restartViewRef = view15;
      view15.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
              target.reStartDialog();
          }
      });
  }

  @Override
  public void unbind() {
    // Copying to a local first lets the null check and the clearing of this.target happen before
    // any field is touched.
    CatCameraSettingsActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulls every activity field assigned in the constructor so the activity no longer holds views
    // from this layout after unbind.
    target.titlebar = null;
      target.layout = null;
    target.ll_security_settings = null;
    target.rl_remind = null;
    target.rl_local_setting = null;

      target.rl_video_cloud_service = null;
      target.rl_connect_type = null;
      target.rl_upgrade = null;
      target.rl_unbind = null;
      target.tv_cat_camera_name = null;
      target.tv_video_cloud_service = null;
      target.tv_center_name = null;
      target.tv_upgrade = null;
      target.rl_cat_camera_member = null;
      target.rl_quality_guarantee = null;

    // Every reference field is assumed non-null here; this holds only because a constructor that
    // returns normally has assigned all of them.
    remindViewRef.setOnClickListener(null);
    remindViewRef = null;
    localSettingViewRef.setOnClickListener(null);
    localSettingViewRef = null;

      cloudServiceViewRef.setOnClickListener(null);
      cloudServiceViewRef = null;
      connectTypeViewRef.setOnClickListener(null);
      connectTypeViewRef = null;
      upgradeViewRef.setOnClickListener(null);
      upgradeViewRef = null;
      unbindViewRef.setOnClickListener(null);
      unbindViewRef = null;
      cameraMemberViewRef.setOnClickListener(null);

    cameraMemberViewRef = null;
    qualityGuaranteeViewRef.setOnClickListener(null);
    qualityGuaranteeViewRef = null;
    deviceNameViewRef.setOnClickListener(null);
    deviceNameViewRef = null;
    aboutViewRef.setOnClickListener(null);
    aboutViewRef = null;
    legalInformationViewRef.setOnClickListener(null);
    legalInformationViewRef = null;
    laboratorySettingViewRef.setOnClickListener(null);
    laboratorySettingViewRef = null;
    mUserHelpView.setOnClickListener(null);
    mUserHelpView = null;
    repairApplyViewRef.setOnClickListener(null);
    repairApplyViewRef = null;
      // Restart is cleared last, matching its place as the last binding in the constructor.
      restartViewRef.setOnClickListener(null);
      restartViewRef = null;
  }
}
