package com.valtetro.ydblecore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the BLE core's screens: shows getContentId(), then runs initView() and initData().
 * mHandler posts to the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentId());
        initView();
        initData();
    }

    abstract int getContentId();

    abstract void initView();

    abstract void initData();
}
