/*
 * Scan screen for Bluetooth LE devices. It initialises the shared BaseBle with the application
 * context, asks for location permissions, and calls startLeScan(3000) on each button tap. Every
 * device found is listed once per MAC, in first-seen order. Tapping a row opens the device demo
 * screen for that MAC, and a long press copies the MAC to the clipboard. Rows whose name equals
 * the wyze_device_name string also get a bind button that opens the binding screen.
 */
package com.valtetro.ydblecore.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydblecore.R;
import com.valtetro.ydblecore.coreImpl.BaseBle;
import com.valtetro.ydblecore.itf.BaseBleListener;
import com.valtetro.ydblecore.itf.IBaseBleDevice;
import com.valtetro.ydblecore.utils.MainTaskExecutor;
import com.valtetro.ydblecore.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BleMainActivity extends BaseActivity {
    BaseBle mBaseBle = BaseBle.instance();


    @Override
    int getContentId() {
        return R.layout.activity_ble_main;
    }

    @Override
    void initView() {

        // The application context is passed, so the shared BaseBle is not handed this activity.
        mBaseBle.init(getApplicationContext());
        // The returned value is not used; the rest of initView runs either way.
        PermissionHelper.checkPermission(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        });

        Button btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBaseBle.startLeScan(3000);
            }
        });


        // The same device can be reported more than once. The MAC check keeps one row per device.
        // mMacList and mScanDeviceMap grow together, so list position i maps to a MAC and that MAC
        // maps to its device.
        mBaseBle.addBleDeviceFoundListener(new BaseBleListener.ScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

                if (!mScanDeviceMap.containsKey(bluetoothDevice.getAddress())) {
                    mScanDeviceMap.put(bluetoothDevice.getAddress(), mBaseBle.getBluetoothDevice(bluetoothDevice.getAddress()));
                    mMacList.add(bluetoothDevice.getAddress());
                    // The refresh is posted with MainTaskExecutor.runTaskOnUiThread so that
                    // notifyDataSetChanged runs on the UI thread, whatever thread delivers the
                    // scan result.
                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        rv = findViewById(R.id.rv);
        mAdapter = new BleDeviceAdapter();
        rv.setAdapter(mAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Scanned MACs in discovery order. Each adapter position uses its entry as the key into
     * mScanDeviceMap.
     */
    ArrayList<String> mMacList = new ArrayList<>();
    /**
     * Maps each MAC to its device object. Its keys also serve as the duplicate check for scan
     * results.
     */
    LinkedHashMap<String, IBaseBleDevice> mScanDeviceMap = new LinkedHashMap<>();
    private BleDeviceAdapter mAdapter;
    private RecyclerView rv;

    /**
     * Puts the text on the system clipboard as plain text. Returns false instead of throwing if
     * getting or setting the clipboard fails.
     */
    private boolean copy(String copyStr) {
        try {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", copyStr));
            return true;
        } catch (Exception E) {
            return false;
        }
    }

    @Override
    void initData() {

    }

    private class BleDeviceAdapter extends RecyclerView.Adapter<BleDeviceAdapter.ItemHolder> {


        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(BleMainActivity.this).inflate(R.layout.layout_item, viewGroup, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder itemHolder, int i) {

            IBaseBleDevice bleDevice = mScanDeviceMap.get(mMacList.get(i));
            String name = bleDevice.getDeviceName();
            // A null or empty name shows as Unknown, but the bind-button test below compares the
            // raw name.
            itemHolder.tvName.setText(TextUtils.isEmpty(name) ? "Unknown" : name);
            itemHolder.tvMac.setText(bleDevice.getMac());
            // The button's text and listener are reset on every bind because holders are recycled;
            // otherwise a reused row could keep another device's bind action. Only a name equal to
            // the wyze_device_name string gets the bind label and action.
            String btnStr = "";
            itemHolder.btn.setOnClickListener(null);
            if (TextUtils.equals(name, getString(R.string.wyze_device_name))) {
                btnStr = getString(R.string.device_bind);
                itemHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getBaseContext(), DeviceBindActivity.class);
                        intent.putExtra("mac", bleDevice.getMac());
                        startActivity(intent);
                    }
                });
            }
            itemHolder.btn.setText(btnStr);

            // A row tap passes the MAC in the "mac" extra, which the demo screen reads to look up
            // the same device through BaseBle.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), BaseBleDeviceDemoActivity.class);
                    intent.putExtra("mac", bleDevice.getMac());
                    startActivity(intent);
                }
            });

            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The copy result is ignored, so the toast appears even if the clipboard call
                    // failed.
                    copy(bleDevice.getMac());
                    Toast.makeText(BleMainActivity.this, "已复制mac地址", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }


        @Override
        public int getItemCount() {
            return mMacList.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView tvName, tvMac;
            Button btn;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                tvName = itemView.findViewById(R.id.tv_name);
                tvMac = itemView.findViewById(R.id.tv_mac);
                btn = itemView.findViewById(R.id.btn);
            }
        }
    }


}
