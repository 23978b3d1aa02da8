/*
 * Activity that only shows the activity_ble_tool layout and adds no behaviour beyond setting its
 * content view.
 */
package com.valtetro.ydblecore.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valtetro.ydblecore.R;

public class BleToolActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_tool);
    }
}
