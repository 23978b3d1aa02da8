/*
 * Demo screen for one Bluetooth LE device, chosen by the MAC address in the launching intent. It
 * looks the device up through BaseBle and shows its connection state. A registered connection
 * listener updates that label whenever the state changes. The screen also lists buttons that each
 * trigger one device operation: connect, disconnect, notify setup, listening for characteristic
 * changes, read and write. The buttons are kept as name-and-action pairs in btnList and shown by a
 * RecyclerView adapter that binds each row from that list. Only connect and the characteristic
 * listener log anything; the other callbacks are empty.
 */
package com.valtetro.ydblecore.activity;

import android.bluetooth.BluetoothProfile;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydblecore.R;
import com.valtetro.ydblecore.coreImpl.BaseBle;
import com.valtetro.ydblecore.itf.BaseBleCallback;
import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IBaseBleDevice;
import com.valtetro.ydblecore.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class BaseBleDeviceDemoActivity extends BaseActivity {


    private static final String TAG = "BaseBleDeviceDemo";
    TextView tv_connect_state;
    /**
     * Rows of the button list, in display order. The list is filled once in initView before the
     * adapter is attached, so the first layout already counts every entry.
     */
    List<BtnBean> btnList = new ArrayList<>();
    RecyclerView rv;
    BtnRvAdapter mAdapter;
    IBaseBleDevice mBleDevice;
    // Added in initView and removed in onDestroy, since the cached device outlives this screen.
    BaseBleListener.ConnectionListener mConnectionListener;

    @Override
    int getContentId() {
        return R.layout.activity_base_ble_device;
    }

    @Override
    void initView() {
        // Reads the MAC that the scan list's row click put into the "mac" extra, then fetches the
        // matching device object from the BaseBle instance.
        String mac = getIntent().getStringExtra("mac");
        mBleDevice = BaseBle.instance().getBluetoothDevice(mac);
        tv_connect_state = findViewById(R.id.tv_connect_state);
        ((TextView) findViewById(R.id.tv_mac)).setText("mac:" + mac);
        // Shows the current state before the listener is registered, so the label is correct even
        // if no change event ever arrives.
        showBleState(mBleDevice.getConnectionState());
        mBleDevice.addConnectionListener(mConnectionListener = new BaseBleListener.ConnectionListener() {
            @Override
            public void onStateChange(int state) {
                MyLogger.ddLog(TAG).i("蓝牙连接变化 state:" + state);
                // The label update is posted through the inherited mHandler instead of running
                // inside the callback. The view is therefore touched on that handler's thread
                // rather than on whichever thread reports the change.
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

        btnList.add(new BtnBean("蓝牙连接", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // connect only logs the returned code or error. The on-screen label changes
                // through the connection listener, not through this callback.
                mBleDevice.connect(new BaseBleCallback.ConnectCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        MyLogger.ddLog(TAG).i("BleDevice.connect success:" + integer);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        MyLogger.ddLog(TAG).i("BleDevice.connect fail:" + errCode + " msg:" + msg);
                    }
                });
            }
        }));
        btnList.add(new BtnBean("断开连接", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBleDevice.disconnect(new BaseBleCallback.DisconnectCallback() {
                    @Override
                    public void onFailure(int errCode, String msg) {

                    }

                    @Override
                    public void onSuccess(Integer integer) {

                    }
                });
            }
        }));
        btnList.add(new BtnBean("setNotify", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBleDevice.setNotify("", "", new BaseBleCallback.SetNotifyCallback() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }

                    @Override
                    public void onFailure(int errCode, String msg) {

                    }
                });
            }
        }));
        btnList.add(new BtnBean("监听特征变化", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap passes a new listener to setCharChangeListener. Incoming values are
                // logged with their service and characteristic UUIDs, but the bytes themselves are
                // not printed.
                mBleDevice.setCharChangeListener(new BaseBleListener.CharChangeListener() {
                    @Override
                    public void onValueChange(String serviceUUID, String charUUID, byte[] value) {
                        MyLogger.ddLog(TAG).i("onValueChange service:" + serviceUUID + " char:" + charUUID);
                    }
                });
            }
        }));

        btnList.add(new BtnBean("读特征", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBleDevice.readChar("", "", new BaseBleCallback.CharReadCallback() {
                    @Override
                    public void onSuccess(byte[] data) {

                    }

                    @Override
                    public void onFailure(int errCode, String msg) {

                    }
                });
            }
        }));

        btnList.add(new BtnBean("写特征", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same three-byte payload is written on every tap.
                byte[] data = new byte[]{0x01, 0x02, 0x03};
                mBleDevice.writeChar("", "", data, false, new BaseBleCallback.CharWriteCallback() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }

                    @Override
                    public void onFailure(int errCode, String msg) {

                    }
                });
            }
        }));


        rv = findViewById(R.id.rv);
        mAdapter = new BtnRvAdapter();
        rv.setAdapter(mAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
    }


    /**
     * Maps the BluetoothProfile connection constants to label text. Any other value, such as
     * STATE_DISCONNECTING, leaves the previous text in place.
     */
    private void showBleState(int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            tv_connect_state.setText("连接状态:已连接");
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            tv_connect_state.setText("连接状态:未连接");
        } else if (state == BluetoothProfile.STATE_CONNECTING) {
            tv_connect_state.setText("连接状态:连接中");
        }
    }


    @Override
    void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBleDevice.removeConnectionListener(mConnectionListener);
    }

    /**
     * Shows btnList as a vertical list of buttons. The item count is read from btnList.size(), so
     * entries added after setAdapter would need a notify call to appear.
     */
    private class BtnRvAdapter extends RecyclerView.Adapter<BtnRvAdapter.ItemHolder> {

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_item, viewGroup, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder itemHolder, int i) {
            // Text and listener are both set on every bind because holders are recycled. Otherwise
            // a reused row would keep another entry's label or action.
            itemHolder.btn.setText(btnList.get(i).name);
            itemHolder.btn.setOnClickListener(btnList.get(i).clickListener);
        }


        @Override
        public int getItemCount() {
            return btnList.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            View itemView;
            Button btn;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                btn = itemView.findViewById(R.id.btn);
            }
        }
    }

    /**
     * Pairs a button label with the action that runs when the button is clicked.
     */
    private class BtnBean {
        String name;
        View.OnClickListener clickListener;

        public BtnBean(String name, View.OnClickListener clickListener) {
            this.name = name;
            this.clickListener = clickListener;
        }
    }
}
