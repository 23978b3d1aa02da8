/*
 * Shows the connection state of one BLE device, chosen by the "mac" intent extra, and starts a
 * connection when the bind button is pressed. initView takes the cached device object from the
 * BaseBle singleton, paints its current state, and then registers a connection listener that posts
 * each state change to mHandler before repainting the label. The connect callback only logs its
 * outcome, so the on-screen state changes only through that listener. onDestroy removes the same
 * listener instance from the device.
 */
package com.valtetro.ydblecore.activity;

import android.bluetooth.BluetoothProfile;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.ydblecore.R;
import com.valtetro.ydblecore.coreImpl.BaseBle;
import com.valtetro.ydblecore.itf.BaseBleCallback;
import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IBaseBleDevice;
import com.valtetro.ydblecore.utils.MyLogger;

public class DeviceBindActivity extends BaseActivity {
    private static final String TAG = "DeviceBindActivity";

    @Override
    int getContentId() {
        return R.layout.activity_device_bind;
    }

    @Override
    void initView() {
        String mac = getIntent().getStringExtra("mac");
        // getBluetoothDevice hands back one shared object per address, so a listener added here
        // stays attached after this screen closes unless it is removed.
        mBleDevice = BaseBle.instance().getBluetoothDevice(mac);

        tv_connect_state = (TextView) findViewById(R.id.tv_connect_state);

        TextView tv_mac = (TextView) findViewById(R.id.tv_mac);
        tv_mac.setText("mac:"+mac);

        // 初始化连接状态
        showBleState(mBleDevice.getConnectionState());

        mBleDevice.addConnectionListener(mConnectionListener = new BaseBleListener.ConnectionListener() {
            @Override
            public void onStateChange(final int state) {
                MyLogger.ddLog(TAG).i("蓝牙连接变化 state:"+state);
                // showBleState writes to a TextView, so the update is posted to mHandler instead
                // of running inside the device callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBleState(state);
                    }
                });
            }

            @Override
            public void onConnectProgress() {

            }
        });

        // 绑定进度
        tv_bind_process = (TextView) findViewById(R.id.tv_bind_process);
        // Progress starts at 0, and nothing in this class calls showDeviceBindProcess again.
        showDeviceBindProcess(0);

        btn_bind = (Button) findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Success and failure are only logged here; the label follows state changes
                // reported to mConnectionListener.
                mBleDevice.connect(new BaseBleCallback.ConnectCallback() {
                    @Override
                    public void onSuccess(Integer result) {
                        MyLogger.ddLog(TAG).i("BleDevice.connect success:"+result);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        MyLogger.ddLog(TAG).i("BleDevice.connect fail:"+errCode+" msg:"+msg);
                    }
                });
            }
        });
    }

    @Override
    void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes exactly the instance stored when the listener was added in initView.
        mBleDevice.removeConnectionListener(mConnectionListener);
    }

    IBaseBleDevice mBleDevice;
    // Added in initView and removed in onDestroy, since the cached device outlives this screen.
    BaseBleListener.ConnectionListener mConnectionListener;

    Button btn_bind;

    TextView tv_bind_process;
    TextView tv_connect_state;

    // state: 2 已连接, 0 未连接, 1 连接中
    private void showBleState(int state) {
        // Any other value, such as STATE_DISCONNECTING (3), matches no branch and leaves the
        // previous text showing.
        if(state==BluetoothProfile.STATE_CONNECTED){
            tv_connect_state.setText("连接状态:"+"已连接");
        } else if(state==BluetoothProfile.STATE_DISCONNECTED){
            tv_connect_state.setText("连接状态:"+"未连接");
        } else if(state==BluetoothProfile.STATE_CONNECTING){
            tv_connect_state.setText("连接状态:"+"连接中");
        }
    }

    private void showDeviceBindProcess(int process){
        // Right after initView the label reads "绑定进度：0".
        tv_bind_process.setText("绑定进度："+process);
    }
}
