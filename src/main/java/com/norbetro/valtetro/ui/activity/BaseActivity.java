/*
 * Common base for the app's screens. On creation it removes the title bar, locks portrait
 * orientation, tints the status bar, registers the activity with the shared AppManager and creates
 * the toast helpers. On destruction it removes the activity from AppManager again. Subclasses call
 * super.onCreate before setting their own content, and they can then use ydShowToast or the two
 * status-bar helpers.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.norbetro.valtetro.Manager.AppManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.valtetro.view.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity {

    public Context mContext;
    public ToastUtil mToast = null;
    public ToastCommon mToastCommon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fixing portrait here applies to every subclass, so none of them has to handle rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        mContext = this;
        // The activity is added here and removed in onDestroy, so the manager's list holds each
        // activity only between these two callbacks.
        AppManager.getAppManager().addActivity(this);
        mToast=new ToastUtil(this);
        mToastCommon = ToastCommon.createToastConfig();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);
    }

    /**
     * Chooses the toast background from iFlag: 1 gives the red style, 2 gives the yellow style,
     * and any other value, for example 0, gives the default style. Nothing is shown if the toast
     * config is null.
     */
    public void ydShowToast(int iFlag, String strText) {
        int layoutIdk;
        switch(iFlag) {
            case 1:
                layoutIdk = R.drawable.toast_style_red;
                break;
            case 2:
                layoutIdk = R.drawable.toast_style_yellow;
                break;
            default:
                layoutIdk = R.drawable.toast_style;
                break;
        }
        if (mToastCommon != null) {
            mToastCommon.ToastShow(this, layoutIdk, -1, strText);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    public void setSysStatusBarColor() {
        getWindow().setStatusBarColor(Color.parseColor("#F5F6FA"));
        // The light status-bar flag exists only from API 23 onward, so older versions get the
        // light background colour without the dark icons.
        if (Build.VERSION.SDK_INT>=23){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void setSysStatusBarTransparent() {
        // Reuses the same compat helper as onCreate, only with the transparent colour resource.
        StatusBarCompat.compat(this, getResources().getColor(R.color.transparent));
    }

    protected Activity getActivity() {
        return this;
    }
}
