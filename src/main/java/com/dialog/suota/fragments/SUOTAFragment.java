/*
 * Turns the update's local broadcasts and the BluetoothManager.Listener callbacks into status
 * text, progress and the activity result. The receiver, registered in onCreate and removed in
 * onDestroy, handles connection changes itself. It passes every other matching broadcast to
 * bluetoothManager.processStep, which calls back onProgress, onFinished or onFailed. finishWith
 * acts once per fragment, so the first outcome decides the result and later ones only change the
 * text. A static field holds the most recently constructed or created fragment, and getInstance
 * returns it.
 */
package com.dialog.suota.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dialog.suota.bluetooth.BluetoothManager;

/**
 * Shows the smart key update and drives it: the broadcasts of Callback ("ConnectionState",
 * "BluetoothGattUpdate") go to bluetoothManager; the hosting activity finishes with RESULT_OK once
 * the key got the reboot signal, RESULT_CANCELED on an error or a lost link.
 */
public class SUOTAFragment extends Fragment implements BluetoothManager.Listener {

    /**
     * onDestroy clears this only if it still points at this fragment, so a newer fragment's entry
     * is kept.
     */
    private static SUOTAFragment instance;

    /**
     * The activity gives this the image before scanning starts, and its listener is this fragment.
     */
    public BluetoothManager bluetoothManager = new BluetoothManager();

    private TextView mStatusText;
    private ProgressBar mProgressBar;
    /**
     * Set by the first finishWith call.
     */
    private boolean mDone;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only two actions, so any other action here is
            // "BluetoothGattUpdate".
            if ("ConnectionState".equals(intent.getAction())) {
                int state = intent.getIntExtra("state", -1);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    setStatus("已连接智能钥匙，正在校验");
                } else if (state == BluetoothProfile.STATE_DISCONNECTED && !bluetoothManager.rebootsignalSent) {
                    onFailed(0xFFFF);
                }
            } else {
                bluetoothManager.processStep(intent);
            }
        }
    };

    /**
     * The listener is set at construction, so manager callbacks reach this fragment even before
     * views exist; the output methods check for views and for the activity.
     */
    public SUOTAFragment() {
        instance = this;
        bluetoothManager.setListener(this);
    }

    public static SUOTAFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("ConnectionState");
        filter.addAction("BluetoothGattUpdate");
        // Registering in onCreate rather than with the view means connection events are handled as
        // soon as the fragment is added.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels with the screen density, for example 32 px at density 2.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mStatusText = new TextView(requireContext());
        mStatusText.setText("正在搜索智能钥匙");
        mProgressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        // Percent scale, matching the 0 to 100 values that BluetoothManager reports.
        mProgressBar.setMax(100);
        root.addView(mStatusText);
        root.addView(mProgressBar);
        return root;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; left registered, the receiver would keep
        // driving the manager after the fragment is gone.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void setStatus(String text) {
        // Null until onCreateView, so status set before the view exists is dropped.
        if (mStatusText != null) {
            mStatusText.setText(text);
        }
    }

    @Override
    public void onProgress(int percent) {
        setStatus("正在升级 " + percent + "%");
        if (mProgressBar != null) {
            mProgressBar.setProgress(percent);
        }
    }

    @Override
    public void onFinished() {
        setStatus("升级成功");
        // BluetoothManager calls this right after writing the reboot signal.
        finishWith(Activity.RESULT_OK);
    }

    @Override
    public void onFailed(int error) {
        setStatus("升级失败，错误码：" + error);
        finishWith(Activity.RESULT_CANCELED);
    }

    private void finishWith(int result) {
        // An error or disconnect arriving after the result is set neither sets it again nor
        // finishes twice.
        if (mDone) {
            return;
        }
        mDone = true;
        // Null when the fragment is detached; then nothing finishes, yet mDone stays set.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(result);
            activity.finish();
        }
    }
}
