/*
 * Shows the user's bound devices in a two-column grid and switches between four modes: a plain
 * list, per-device auto-update switches, renaming through a separate screen, and multi-select
 * deletion. Each onResume reloads the list from NetDeviceManager, and a successful, non-empty load
 * then sends one auto-update state request per device to fill in the switches. mViewType is the
 * shared mode flag; refreshPage pushes it to the adapter and sets the panels and title, while back
 * or the left arrow return to the plain mode before closing. Deletion collects devices in
 * mSelectDeviceList and sends one unbind request each. It tallies the answers in the success and
 * error lists and shows a summary once every request has answered.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydblecore.utils.MainTaskExecutor;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.DevicePropertyResultEntity;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.listener.OnRequestCallBackListener;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.DeviceStateInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.DeviceManagerAdapter;
import com.norbetro.valtetro.common.DeviceSpaceItemDecoration;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 设备管理
 */

public class DeviceManagerActivity extends BaseActivity {

    /**
     * Pairs startActivityForResult in dealClickItem with the check in onActivityResult, so results
     * from other screens are ignored.
     */
    private final static int RENAME_REQUEST_CODE = 10;

    /**
     * The four mode values stored in mViewType and handed to the adapter; refreshPage treats any
     * value other than 1, 2 or 3 as the plain mode.
     */
    public static final int COMMON_VIEW_TYPE = 0;
    public static final int DEVICE_AUTO_UPDATE_VIEW_TYPE = 1;
    public static final int DEVICE_RENAME_VIEW_TYPE = 2;
    public static final int DEL_DEVICE_VIEW_TYPE = 3;

    private CustomTitlebar mToolBar;
    private LinearLayout mEmptyView;
    private RecyclerView mRVDeviceList;
    private DeviceManagerAdapter mAdapter;
    /**
     * Backing list shared with the adapter by reference, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final List<CommonDevice> mDeviceList = new ArrayList<>();
    /**
     * Devices picked in delete mode. Its indices are the positions passed to unbindDevice and read
     * back in singleUnbindResult, so it must not change while a batch is in flight.
     */
    private final List<CommonDevice> mSelectDeviceList = new ArrayList<>();
    private LinearLayout mSureAddDevice;
    private LinearLayout mAutoUpdateDes;
    private LinearLayout mDeviceRenameDes;
    private LinearLayout mDeviceDelDes;
    private View mCommonEmptyDes;
    private TextView mTvSelectDelDevice;
    private TextView mTvSureDelete;
    private TextView mTvManager;
    private PopupWindow mPopupWindow;
    /**
     * Tracks whether the manage menu is open so the title's right text toggles it; the popup's
     * dismiss listener resets it when the menu closes from an outside touch.
     */
    private boolean mShowPopWindow = false;
    private int mViewType = COMMON_VIEW_TYPE;
    /**
     * Filled by singleUnbindResult during one batch and cleared only when the summary dialog is
     * confirmed.
     */
    private final List<CommonDevice> mDeleteSuccessList = new ArrayList<>();
    private final List<CommonDevice> mDeleteErrorList = new ArrayList<>();
    private LinearLayout mDeviceDelLayout;
    /**
     * Delete mode sent with each unbind request; starts at 2 and is switched by the checkbox in
     * the confirm dialog.
     */
    private int mDeleteData = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also picks up devices added in AddDeviceActivity when the user returns.
        getDeviceList();
    }

    private void initView() {
        mToolBar = findViewById(R.id.device_manager_toolbar);
        mTvManager = mToolBar.findViewById(R.id.tv_right);
        mToolBar.findViewById(R.id.iv_left).setOnClickListener(v -> {
            // Same rule as onBackPressed: leave a management mode first, and finish only from the
            // plain mode.
            if (mViewType != COMMON_VIEW_TYPE) {
                mViewType = COMMON_VIEW_TYPE;
                refreshPage();
            } else {
                finish();
            }
        });

        mTvManager.setOnClickListener(v -> {
            if (mShowPopWindow) {
                hideManagerPopWindow();
            } else {
                showManagerPopWindow();
            }
        });

        mEmptyView = findViewById(R.id.ll_empty_view);
        mRVDeviceList = findViewById(R.id.deviceList);
        mSureAddDevice = findViewById(R.id.ll_confirm_add_device);
        mAutoUpdateDes = findViewById(R.id.ll_device_auto_update_description);
        mDeviceRenameDes = findViewById(R.id.ll_device_rename_description);
        mDeviceDelDes = findViewById(R.id.ll_device_del_description);
        mTvSelectDelDevice = findViewById(R.id.select_device_count);
        mTvSureDelete = findViewById(R.id.tv_sure_delete);
        mCommonEmptyDes = findViewById(R.id.common_empty_description);
        mDeviceDelLayout = findViewById(R.id.ll_device_del);
        mDeviceDelLayout.setOnClickListener(v -> showDeleteDialog());
        mSureAddDevice.setOnClickListener(v -> startActivity(new Intent(this, AddDeviceActivity.class)));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRVDeviceList.setLayoutManager(gridLayoutManager);
        // Two columns with 12dp spacing, matching the span count of the grid above.
        mRVDeviceList.addItemDecoration(new DeviceSpaceItemDecoration(2, DensityUtils.dp2px(this, 12), DensityUtils.dp2px(this, 12)));
        // mViewType is still the plain mode at this point; later mode changes reach the adapter
        // through setViewType in refreshPage.
        mAdapter = new DeviceManagerAdapter(this, mDeviceList, mViewType, new DeviceManagerAdapter.IDeviceItemListener() {
            @Override
            public void onClickItem(int position) {
                dealClickItem(position);
            }

            @Override
            public void onDeviceSwitch(int position, boolean onUpdate) {
                fetchDeviceAutoUpdate(position, onUpdate);
            }
        });
        mRVDeviceList.setAdapter(mAdapter);
    }

    /**
     * Asks the server to change one device's auto-update flag. The local flag changes only when
     * the response's sent field is non-empty. The row is redrawn on any success, so a rejected
     * change makes the switch go back to the stored value; on failure nothing is redrawn.
     */
    private void fetchDeviceAutoUpdate(int position, boolean isOn) {
        NetDeviceManager.getInstance().setDeviceAutoUpdate(mDeviceList.get(position).getUuid(), isOn, new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isSuccess, Object extra) {
                if (isSuccess) {
                    if (!TextUtils.isEmpty(((DevicePropertyResultEntity) extra).getData().getResult().getSent())) {
                        mDeviceList.get(position).setAutoUpdate(isOn);
                    }
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The hardware back key shares the left arrow's logic, so leaving a mode never closes the
        // screen directly.
        if (mViewType != COMMON_VIEW_TYPE) {
            mViewType = COMMON_VIEW_TYPE;
            refreshPage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clicks do nothing in the plain and auto-update modes; only rename and delete modes react.
     */
    private void dealClickItem(int position) {
        CommonDevice device = mDeviceList.get(position);
        if (mViewType == DEVICE_RENAME_VIEW_TYPE) {
            Intent intent = new Intent(DeviceManagerActivity.this, DeviceRenameActivity.class);
            // The position travels with the rename request and comes back in the result, so
            // onActivityResult knows which row to update without searching.
            intent.putExtra("device", device);
            intent.putExtra("position", position);
            intent.putExtra("device_rename_type", 1);
            startActivityForResult(intent, RENAME_REQUEST_CODE);
        } else if (mViewType == DEL_DEVICE_VIEW_TYPE) {
            // Toggles selection. remove relies on the same object being in both lists, which
            // getDeviceList keeps true by replacing selected entries with the freshly loaded
            // objects.
            if (device.isSelect()) {
                device.setSelect(false);
                mSelectDeviceList.remove(device);
            } else {
                device.setSelect(true);
                mSelectDeviceList.add(device);
            }
            mTvSelectDelDevice.setText("已选中" + mSelectDeviceList.size() + "台设备");
            showDeleteButtonBackground();
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Only the background changes with the selection count. The delete row stays clickable, and
     * unbindDevices returns early when nothing is selected.
     */
    private void showDeleteButtonBackground() {
        if (mSelectDeviceList.size() > 0) {
            mTvSureDelete.setBackgroundResource(R.drawable.circle_btn_grey_line);
        } else {
            mTvSureDelete.setBackgroundResource(R.drawable.disable_common_bottom_bg);
        }
    }

    /**
     * 收到设备重命名页的回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results, other request codes and a missing intent.
        if (resultCode != RESULT_OK || requestCode != RENAME_REQUEST_CODE || data == null) {
            return;
        }
        String result = data.getStringExtra("nickName");
        // -1 is the default when the rename screen returns no position, and that case is skipped.
        int position = data.getIntExtra("position", -1);
        if (position != -1) {
            mDeviceList.get(position).setNickname(result);
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Loads the bound devices, leaves out old-type devices and keeps earlier selections by
     * matching uuids. It then posts the view updates through MainTaskExecutor.
     */
    private void getDeviceList() {
        NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isSuccess, Object msg) {
                // Stops here if the screen is closing, so the response does not touch views of a
                // finished activity.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (isSuccess) {
                    UserDevicesEntity entity = (UserDevicesEntity) msg;
                    mDeviceList.clear();
                    List<CommonDevice> bindDevices = entity.getData();
                    if (bindDevices != null) {
                        for (CommonDevice device : bindDevices) {
                            if (device.isOldDeviceType()) {
                                continue;
                            }
                            // Swaps each selected entry for the new object with the same uuid. For
                            // example, if device A was selected before the reload, the new A
                            // object is marked selected and replaces the old one at the same
                            // index, so later toggles and removals find it.
                            for (int j = 0; j < mSelectDeviceList.size(); j++) {
                                if (Objects.equals(mSelectDeviceList.get(j).getUuid(), device.getUuid())) {
                                    device.setSelect(true);
                                    mSelectDeviceList.set(j, device);
                                }
                            }
                            mDeviceList.add(device);
                        }
                    }
                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Auto-update states are requested only when at least one device was
                            // loaded.
                            if (mDeviceList.size() > 0) {
                                getUpdateList();
                                hideEmptyView();
                            } else {
                                showEmptyView();
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed reload keeps whatever list is already shown and shows the
                            // empty view only if nothing was loaded before.
                            if (mDeviceList.size() == 0) {
                                showEmptyView();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends one request per device and passes the index i, which comes back as position. Each row
     * is redrawn once its flag is set.
     */
    private void getUpdateList() {
        for (int i = 0; i < mDeviceList.size(); i++) {
            // Old-type devices were already left out by getDeviceList, so this check repeats that
            // filter for the list as it stands.
            if (mDeviceList.get(i).isOldDeviceType()) {
                continue;
            }
            NetDeviceManager.getInstance().getDeviceAutoUpdateState(mDeviceList.get(i).getUuid(), i, new OnRequestCallBackListener() {
                @Override
                public void onRequestCallback(boolean isSuccess, Object info, int position) {
                    if (isSuccess) {
                        List<DeviceStateInfo.StateInfo.DeviceStatus> list = ((DeviceStateInfo) info).getDeviceStates().getDeviceStates();
                        // No reported state means auto-update is off; otherwise only the first
                        // entry is read, and the value "1" means on.
                        if (list.size() == 0) {
                            mDeviceList.get(position).setAutoUpdate(false);
                        } else {
                            mDeviceList.get(position).setAutoUpdate("1".equals(list.get(0).getValue()));
                        }
                        MainTaskExecutor.runTaskOnUiThread(() -> mAdapter.notifyItemChanged(position));
                    }
                }
            });
        }
    }

    private void showDeleteDialog() {
        DialogUtils dialog = new DialogUtils(this);
        // The count in the title is read when the dialog opens; unbindDevices reads the selection
        // again when OK is pressed.
        String titleString = "删除所选的" + mSelectDeviceList.size() + "个设备吗？";
        dialog.setTitle(titleString);
        String content = "门锁删除后，仍可开关门，但无法在APP中查看和管理；猫眼删除后，将无法使用。\n如需再次绑定，请按照说明书重置设备后再绑定。";
        dialog.setContent(content);
        dialog.setCancelBtnText("取消");
        dialog.setOkBtnText("确认");
        dialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                unbindDevices();
            }
        });
        dialog.setShowCheckBox(true);
        dialog.setCheckBoxListener(new DialogUtils.CheckBoxListener() {//注意删除数据类型。 1：删除云端以及app端所有数据，给不支持解绑的设备使用； 2：只删除app端数据，给支持解绑的设备使用。
            @Override
            public void onCheckBoxClicked(boolean isChecked) {
                // The value keeps the last choice made in any earlier dialog opened from this
                // screen.
                mDeleteData = isChecked ? 1 : 2;
            }
        });
        dialog.setCheckBoxText("同时删除云端数据（不支持的设备）");
        dialog.show();
    }

    /**
     * Sends one unbind request per selected device and passes its index in mSelectDeviceList,
     * which comes back as position. It shows a progress spinner until every request has answered.
     */
    private void unbindDevices() {
        if (mSelectDeviceList.isEmpty()) {
            return;
        }
        ProgressUtils.showProgressRotate(this, "正在删除所选的" + mSelectDeviceList.size() + "个设备，请稍候…");
        for (int i = 0; i < mSelectDeviceList.size(); i++) {
            CommonDevice device = mSelectDeviceList.get(i);
            NetDeviceManager.getInstance().unbindDevice(device.getUuid(), i, mDeleteData, new OnRequestCallBackListener() {
                @Override
                public void onRequestCallback(boolean isSuccess, Object info, int position) {
                    singleUnbindResult(isSuccess, info, position);
                }
            });
        }
    }

    /**
     * Records one unbind answer by index. When the two result lists together reach the selection
     * size, the batch is done. Example: with 3 selected, 2 successes and 1 failure, the third
     * callback brings the sum to 3, which closes the spinner and opens the summary.
     */
    private void singleUnbindResult(boolean isSuccess, Object info, int position) {
        if (isSuccess) {
            mDeleteSuccessList.add(mSelectDeviceList.get(position));
        } else {
            mDeleteErrorList.add(mSelectDeviceList.get(position));
        }
        if (mDeleteErrorList.size() + mDeleteSuccessList.size() == mSelectDeviceList.size()) {
            ProgressUtils.cancel();
            dealUnbindResult();
        }
    }

    private void dealUnbindResult() {
        DialogUtils dialog = new DialogUtils(this);
        int resId;
        // All succeeded shows a success icon and all failed a failure icon. A mix reports both
        // counts, for example "2个设备删除成功，1个设备删除失败。".
        if (mDeleteSuccessList.size() == mSelectDeviceList.size()) {
            resId = R.mipmap.icon_selected;
            dialog.setContent("设备删除成功！");
        } else if (mDeleteErrorList.size() == mSelectDeviceList.size()) {
            dialog.setContent("删除失败，请稍后重试。");
            resId = R.mipmap.icon_common_fail;
        } else {
            String text = mDeleteSuccessList.size() + "个设备删除成功，" + mDeleteErrorList.size() + "个设备删除失败。";
            dialog.setContent(text);
            resId = R.mipmap.icon_tips;
        }

        dialog.setOkBtnText("我知道了");

        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Removes only the succeeded devices from the grid and the selection. Failed ones
                // stay selected, so the user can retry them directly.
                for (int i = 0; i < mDeleteSuccessList.size(); i++) {
                    mDeviceList.remove(mDeleteSuccessList.get(i));
                    mSelectDeviceList.remove(mDeleteSuccessList.get(i));
                }
                if (mDeviceList.size() == 0) {
                    showEmptyView();
                }
                // Clearing both lists resets the tally so the next batch starts counting from
                // zero.
                mDeleteSuccessList.clear();
                mDeleteErrorList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        dialog.showConfirmWithIcon(resId);
    }

    private void showManagerPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.device_manager_layout, null);
        view.findViewById(R.id.device_auto_update).setOnClickListener(v -> {
            mViewType = DEVICE_AUTO_UPDATE_VIEW_TYPE;
            refreshPage();
            hideManagerPopWindow();
        });

        view.findViewById(R.id.device_rename).setOnClickListener(v -> {
            mViewType = DEVICE_RENAME_VIEW_TYPE;
            refreshPage();
            hideManagerPopWindow();
        });

        view.findViewById(R.id.del_device).setOnClickListener(v -> {
            mViewType = DEL_DEVICE_VIEW_TYPE;
            refreshPage();
            hideManagerPopWindow();
        });

        // A 140dp by 138dp focusable popup; the -107dp x offset shifts it left from the title's
        // right text so it stays on screen.
        mPopupWindow = new PopupWindow(view, DensityUtils.dp2px(this, 140), DensityUtils.dp2px(this, 138), true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                // Returning false lets the touch reach the popup, so an outside tap still
                // dismisses it and the dismiss listener resets mShowPopWindow.
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        mPopupWindow.setOnDismissListener(() -> mShowPopWindow = false);
        mPopupWindow.showAsDropDown(mTvManager, DensityUtils.dp2px(this, -107), 0);
        mPopupWindow.setOutsideTouchable(true);
        mShowPopWindow = true;
    }

    //根据选择不同，进行view回显隐藏，包括title，adapter需要的viewType
    private void refreshPage() {
        // The adapter gets the new mode before the panels change. Selection is kept across mode
        // switches, so re-entering delete mode shows the earlier count.
        mAdapter.setViewType(mViewType);
        if (mViewType == DEVICE_AUTO_UPDATE_VIEW_TYPE) {
            mAutoUpdateDes.setVisibility(View.VISIBLE);
            mDeviceDelDes.setVisibility(View.GONE);
            mDeviceRenameDes.setVisibility(View.GONE);
            mCommonEmptyDes.setVisibility(View.GONE);
            mDeviceDelLayout.setVisibility(View.GONE);
            mToolBar.setTilte(getString(R.string.device_auto_upgrade));
            // Management modes clear the right title text; only the plain mode restores the manage
            // label.
            mToolBar.setTvRight("");
        } else if (mViewType == DEVICE_RENAME_VIEW_TYPE) {
            mAutoUpdateDes.setVisibility(View.GONE);
            mDeviceDelDes.setVisibility(View.GONE);
            mDeviceRenameDes.setVisibility(View.VISIBLE);
            mCommonEmptyDes.setVisibility(View.GONE);
            mDeviceDelLayout.setVisibility(View.GONE);
            mToolBar.setTilte(getString(R.string.device_rename));
            mToolBar.setTvRight("");
        } else if (mViewType == DEL_DEVICE_VIEW_TYPE) {
            mAutoUpdateDes.setVisibility(View.GONE);
            mDeviceDelDes.setVisibility(View.VISIBLE);
            mDeviceRenameDes.setVisibility(View.GONE);
            mCommonEmptyDes.setVisibility(View.GONE);
            mDeviceDelLayout.setVisibility(View.VISIBLE);
            // The count is refreshed on entering delete mode because the selection may already
            // hold devices from an earlier visit.
            mTvSelectDelDevice.setText("已选中" + mSelectDeviceList.size() + "台设备");
            mToolBar.setTilte(getString(R.string.device_delete));
            mToolBar.setTvRight("");
        } else {
            mAutoUpdateDes.setVisibility(View.GONE);
            mDeviceDelDes.setVisibility(View.GONE);
            mDeviceRenameDes.setVisibility(View.GONE);
            mCommonEmptyDes.setVisibility(View.VISIBLE);
            mDeviceDelLayout.setVisibility(View.GONE);
            mToolBar.setTilte(getString(R.string.my_device));
            mToolBar.setTvRight(getString(R.string.manager));
        }
    }

    /**
     * Does nothing if the menu was never created; otherwise it dismisses the menu and clears the
     * flag.
     */
    private void hideManagerPopWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mShowPopWindow = false;
        }
    }

    private void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        // With devices present, the title's right text is passed true by setRightTvClickable, so
        // the manage menu can open.
        mToolBar.setRightTvClickable(true);
    }

    private void showEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // With no devices, the title's right text is passed false by setRightTvClickable, so the
        // manage menu cannot be opened on an empty grid.
        mToolBar.setRightTvClickable(false);
    }
}
