/*
 * Shows a help page in a WebView with JavaScript enabled and exposes a WebInterface object to page
 * scripts under the name Android. When a page script calls Call with a phone number, the number is
 * stored in mPhoneNum and a confirmation dialog is shown on the UI thread. On confirm, the call is
 * dialled at once if CALL_PHONE is already granted. Otherwise the call intent is kept in
 * mPermissionIntent, which onRequestPermissionsResult starts once every requested permission comes
 * back granted.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.util.Map;

public class CatCameraUserHelperActivity extends BaseActivity {
  public static final String TAG = "CatCameraUserHelperActivity";
  /**
   * Loaded by initView and again by onNetErrorClicked.
   */
  private String url = "https://help.example/help/index";
  /**
   * Written by the script bridge and read twice: once for the dialog text and again when OK is
   * pressed, so a second Call before confirming changes the number that is dialled.
   */
  private String mPhoneNum;
  private Intent mPermissionIntent = null;

  @BindView(R.id.wb_user_helper)
  WebView wb_user_helper;
  @BindView(R.id.ll_not_network)
  LinearLayout ll_not_network;
  @BindView(R.id.titlebar)
  CustomTitlebar titlebar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarCompat.compat(this, getResources().getColor(
        R.color.colorBaseTitle));
    setContentView(R.layout.activity_cat_camera_user_helper);
    // Must run before initView, which uses the bound titlebar and WebView fields.
    ButterKnife.bind(this);
    initView();
  }

  private void initView() {
    titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
      @Override
      public void performAction(View view) {
        // Only the left title-bar icon is handled; other title-bar clicks do nothing.
        if (view.getId() == R.id.iv_left) {
          finish();
        }
      }
    });
    wb_user_helper.loadUrl(url);//加载url
    wb_user_helper.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view,
          String url) {
        // Loading the URL in the same view and returning true keeps every link inside this WebView
        // instead of handing it to another app.
        view.loadUrl(url);
        return true;
      }
    });
    wb_user_helper.getSettings().setJavaScriptEnabled(true);
    // Page scripts reach the bridge as window.Android; only methods annotated with
    // JavascriptInterface are callable.
    wb_user_helper.addJavascriptInterface(new WebInterface(), "Android");
  }

  public void onNetErrorClicked() {
    wb_user_helper.loadUrl(url);//加载url
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionHelper.onRequestPermissionsResult(requestCode, permissions,
        grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
          @Override
          public void onHandleOver(boolean isOkExactly,
              Map<String, Integer> deniedPermissionsMap) {
            if (isOkExactly) {
              if (null != mPermissionIntent) {
                startActivity(mPermissionIntent);
                // Cleared after one start so a later permission result does not dial again; on
                // denial the intent is kept and a toast is shown.
                mPermissionIntent = null;
              }
            } else {
              ydShowToast(2,
                  "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
            }
          }
        });
  }

  private void showCallDialog() {
    DialogUtils dialogUtils = new DialogUtils(this);
    dialogUtils.setTitle("提示");
    dialogUtils.setContent("确定要拨打 " + mPhoneNum + " 吗");
    dialogUtils.setCancelBtnText("取消");
    dialogUtils.setOkBtnText("确定");
    dialogUtils.setOkListener(new DialogUtils.OKListener() {
      @Override public void onOKClicked() {
        // Permission is checked when OK is pressed, not when the dialog opens.
        boolean isAllow = PermissionHelper.checkPermission(
            CatCameraUserHelperActivity.this,
            new String[] { "android.permission.CALL_PHONE" });
        if (isAllow) {
          //用intent启动拨打电话
          Intent intent = new Intent(Intent.ACTION_CALL,
              Uri.parse("tel:" + mPhoneNum));
          startActivity(intent);
        } else {
          mPermissionIntent = new Intent(Intent.ACTION_CALL,
              Uri.parse("tel:" + mPhoneNum));
        }
      }
    });
    dialogUtils.show();
  }

  public class WebInterface {
    @JavascriptInterface public void Call(String phoneNum) {
        mPhoneNum = phoneNum;
        // Bridge methods are invoked on a WebView background thread, so the dialog is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
          @Override public void run() {
            showCallDialog();
          }
        });
    }
  }
}
