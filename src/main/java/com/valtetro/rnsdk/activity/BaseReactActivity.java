package com.valtetro.rnsdk.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;

/**
 * Base of the activities that host their own React root view. onCreate sets the layout (when
 * getContentId is not 0), then runs initView and initData.
 */
public abstract class BaseReactActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    abstract void initData();

    abstract void initView();

    abstract int getContentId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getContentId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initView();
        initData();
    }

    /**
     * The application's host, so every React page shares its one instance manager.
     */
    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }
}
