/*
 * Loads the user's devices, keeps those that are not old types, and shows one auto-update switch
 * row for each, after a leading description row. getDeviceList fills two parallel lists on the UI
 * thread with every switch off. It then calls getUpdateStates, whose per-device replies set the
 * real value at the same index. A toggle calls setAutoUpdate, which changes the stored value only
 * when the server reply carries a non-empty "sent" result. Both lists are changed only inside
 * UI-thread tasks, and index i in both lists is adapter row i + 1.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.DeviceAutoUpdateAdapter;
import com.norbetro.valtetro.common.AutoUpdateEntity;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydblecore.utils.MainTaskExecutor;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.DevicePropertyResultEntity;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.listener.OnRequestCallBackListener;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.DeviceStateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * "设备自动升级": one switch per bound device (old device types have none), read from and
 * written to the device property service the same way as the device manager's auto-update mode.
 * A switch stays where the server left it unless the write is confirmed. "管理" opens the device
 * manager (rename, delete).
 */
public class DeviceAutoUpdateActivity extends BaseActivity {

    /**
     * This list holds the devices whose uuids are used for requests. Index i is the same device as
     * mEntityList index i.
     */
    private final List<CommonDevice> mDeviceList = new ArrayList<>();
    /**
     * This list backs the adapter and holds each row's name and switch state.
     */
    private final List<AutoUpdateEntity> mEntityList = new ArrayList<>();
    private DeviceAutoUpdateAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_device_auto_update);

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setTilte(getString(R.string.device_auto_upgrade));
        titlebar.setTvRight(getString(R.string.manager));
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                } else if (view.getId() == R.id.tv_right) {
                    startActivity(new Intent(DeviceAutoUpdateActivity.this, DeviceManagerActivity.class));
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_device_auto_update);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceAutoUpdateAdapter(this, mEntityList);
        mAdapter.setDeviceAutoUpdateListener(new DeviceAutoUpdateAdapter.IDeviceAutoUpdateListener() {
            @Override
            public void onUpdateChange(int position, boolean on) {
                setAutoUpdate(position, on);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Nothing is shown until the device list reply arrives.
        getDeviceList();
    }

    private void getDeviceList() {
        NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isSuccess, Object msg) {
                // A failed fetch leaves both lists as they were, which is empty on the first load.
                if (!isSuccess) {
                    return;
                }
                // Old-type devices are filtered out on the callback thread. The shared lists are
                // swapped only on the UI thread because the adapter reads them.
                final List<CommonDevice> devices = new ArrayList<>();
                List<CommonDevice> bindDevices = ((UserDevicesEntity) msg).getData();
                if (bindDevices != null) {
                    for (CommonDevice device : bindDevices) {
                        if (!device.isOldDeviceType()) {
                            devices.add(device);
                        }
                    }
                }
                MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceList.clear();
                        mDeviceList.addAll(devices);
                        mEntityList.clear();
                        for (CommonDevice device : mDeviceList) {
                            AutoUpdateEntity entity = new AutoUpdateEntity();
                            entity.setDeviceName(device.getNickname());
                            // Every row starts off until its state reply arrives.
                            entity.setAutoUpdate(false);
                            mEntityList.add(entity);
                        }
                        mAdapter.notifyDataSetChanged();
                        // State requests start only after both lists are filled, so every index
                        // they echo back exists.
                        getUpdateStates();
                    }
                });
            }
        });
    }

    /**
     * One request per device; the index comes back as position. No state entry counts as off,
     * otherwise the first entry's "1" means on.
     */
    private void getUpdateStates() {
        // The loop index is passed with each request and comes back as position, which ties each
        // reply to its row whatever order the replies arrive in.
        for (int i = 0; i < mDeviceList.size(); i++) {
            NetDeviceManager.getInstance().getDeviceAutoUpdateState(mDeviceList.get(i).getUuid(), i, new OnRequestCallBackListener() {
                @Override
                public void onRequestCallback(boolean isSuccess, Object info, final int position) {
                    // When a state request fails, that row stays off.
                    if (!isSuccess) {
                        return;
                    }
                    List<DeviceStateInfo.StateInfo.DeviceStatus> list = ((DeviceStateInfo) info).getDeviceStates().getDeviceStates();
                    // A state list of [{"1"}] gives on. An empty list, or a first value such as
                    // "0", gives off.
                    final boolean on = list.size() > 0 && "1".equals(list.get(0).getValue());
                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEntityList.get(position).setAutoUpdate(on);
                            // Device 0's reply refreshes adapter row 1.
                            mAdapter.notifyItemChanged(position + 1);
                        }
                    });
                }
            });
        }
    }

    /**
     * isOn is the value the user asked for. The switch shows it only if the write is confirmed.
     */
    private void setAutoUpdate(final int position, final boolean isOn) {
        NetDeviceManager.getInstance().setDeviceAutoUpdate(mDeviceList.get(position).getUuid(), isOn, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(final boolean isSuccess, final Object extra) {
                MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The entity changes only when the request succeeds and the reply has a
                        // non-empty "sent". Otherwise the refresh below redraws the switch from
                        // the old value. For example, turning a switch on and getting a failed
                        // write shows it off again.
                        if (isSuccess && !TextUtils.isEmpty(((DevicePropertyResultEntity) extra).getData().getResult().getSent())) {
                            mEntityList.get(position).setAutoUpdate(isOn);
                        }
                        // Row 0 is the description, so list index i is adapter position i + 1.
                        mAdapter.notifyItemChanged(position + 1);
                    }
                });
            }
        });
    }
}
