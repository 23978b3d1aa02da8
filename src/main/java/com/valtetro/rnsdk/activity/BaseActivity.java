package com.valtetro.rnsdk.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the plain (non-React) screens: onCreate sets the layout from getContentId (none when it
 * is 0), then runs initView and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void initView();

    protected abstract void initData();

    protected abstract int getContentId();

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

    public Activity getActivity() {
        return this;
    }
}
