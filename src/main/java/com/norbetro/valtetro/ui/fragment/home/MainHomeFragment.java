/*
 * Shows the user's device list as a two-column grid, refreshed from the network on every resume,
 * and opens a detail screen matched to each device's type and model when an item is tapped. A long
 * press switches to a multi-select mode in which the selected devices can be unbound in one batch.
 * Each unbind request carries its index in the selection, and the results are counted until every
 * request has answered; then a summary dialog appears and the deleted devices are removed from the
 * list. Adding a device or opening most detail screens first needs location permission, plus
 * Bluetooth permissions on Android 12 and up. When that permission is still missing, a flag
 * remembers the pending add so it can resume after the permission result or after a return from
 * system settings.
 */
package com.norbetro.valtetro.ui.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydblecore.utils.MainTaskExecutor;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.listener.OnRequestCallBackListener;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.norbetro.valtetro.Manager.ProductManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.NewDeviceListAdapter;
import com.norbetro.valtetro.common.DeviceSpaceItemDecoration;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.norbetro.valtetro.ui.activity.AddDeviceActivity;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.CenterDetailActivity;
import com.norbetro.valtetro.ui.activity.LockDetailActivity;
import com.norbetro.valtetro.ui.activity.LockRedCardDetailActivity;
import com.norbetro.valtetro.ui.activity.MySettingActivity;
import com.norbetro.valtetro.ui.activity.SensorDetailActivity;
import com.norbetro.valtetro.utils.DensityUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

public class MainHomeFragment extends SupportFragment {
    /**
     * Request code for the app-details settings screen opened from the permission-denied dialog;
     * onActivityResult matches it to retry a pending add.
     */
    private static final int REQUEST_SETTING = 1000;

    //title区域
    private LinearLayout mLLTitle;          //普通的标题栏
    private ImageView ivUserCenter, ivMsg;
    private RelativeLayout mRlChooseLayout; //多选按键区域
    private ImageView ivComplete;           //多选完成
    private TextView tvChooseCount;         //多选选中数
    //列表区域
    private LinearLayout mLLEmptyView;   //空状态
    private ImageView ivAddDevice;
    private RecyclerView mRvDeviceList;
    private LinearLayout mLLErrorNet;    //网络错误
    private NewDeviceListAdapter mAdapter;
    private LinearLayout mLLOptionLayout;//选项区域

    /**
     * Backing list shared with the adapter through setData; adapter positions given to the click
     * callbacks index straight into it, so it must hold the same order the adapter shows.
     */
    private List<CommonDevice> mDeviceList = new ArrayList<>();

    /**
     * Set when an add-device tap is blocked by missing permissions, so the add can run once
     * permission is granted; cleared after addDevice runs.
     */
    private boolean isAddDevice = false;
    /**
     * Devices picked in multi-select mode, capped at 99 by the tap handler; unbind request ids are
     * indexes into this list, so it must not change until the result dialog is confirmed.
     */
    private List<CommonDevice> selectDeviceList = new ArrayList<>();

    /**
     * Holds request ids, which are indexes into selectDeviceList, not into mDeviceList.
     */
    private List<Integer> mDeleteSuccessList = new ArrayList<>(); //删除成功的index
    private List<Integer> mDeleteErrorList = new ArrayList<>();   //删除失败的index

    /**
     * 多选模式
     */
    private boolean isMultipleMode = false;

    public static MainHomeFragment newInstance(){
        return new MainHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, before the notification check; the device list itself
        // is loaded later, in onResume.
        ProductManager.getInstance(requireContext()).updateProduct();
        checkNotificationPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is refreshed after returning from add, detail or
        // settings screens.
        getDeviceList();
    }

    private void checkNotificationPermission() {
        //检查通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            PermissionHelper.checkPermission(requireActivity(), permissions);
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(requireContext());
            boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
            if (!isEnabled) {
                //未打开
                showNotificationDialog();
            }
        }
    }

    private void showNotificationDialog() {
        DialogUtils dialog = new DialogUtils(requireActivity());
        dialog.setTitle(requireActivity().getString(R.string.title_hint));
        dialog.setContent("由于应用未被授权通知权限，相关功能不能正常运行，建议先开启权限后再开启应用");
        dialog.setOkBtnText("去设置");
        dialog.setOkListener(() -> {
            // The package name is put under the older extras and the public settings extra, so the
            // app's notification settings page can be found on several Android versions.
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", requireContext().getPackageName());
            intent.putExtra("app_uid", requireContext().getApplicationInfo().uid);
            intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().getPackageName());
            requireContext().startActivity(intent);
        });
        dialog.setCancelBtnText("退出");
        dialog.setCancelListener(() -> {

        });
        dialog.setOnKeyListener(true);
        dialog.show();
    }

    private void getDeviceList() {
        // The network callback may run off the main thread; only the copy into mDeviceList happens
        // there, while every view change is posted to the UI thread.
        NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isSuccess, Object obj) {
                if (isSuccess) {
                    UserDevicesEntity userDevicesEntity = (UserDevicesEntity) obj;
                    // The list is cleared and refilled from the response, so a success always
                    // replaces the old contents instead of appending to them.
                    mDeviceList.clear();
                    mDeviceList.addAll(userDevicesEntity.getData());
                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceList.size() > 0) {
                                hideNetErrorView();
                                hideEmptyView();
                                // Removes every device of one hard-coded model; i is stepped back
                                // after each removal so the element that shifts into slot i is
                                // checked too. Example: for [X, hidden, hidden, Y], i=1 removes
                                // and drops back to 0, i=1 removes again, and the loop ends with
                                // [X, Y].
                                for (int i = 0; i < mDeviceList.size(); i++) {
                                    if (TextUtils.equals(mDeviceList.get(i).getModel(), "BK-C01")) {
                                        mDeviceList.remove(i);
                                        i--;
                                    }
                                }
                                // If every device was filtered out, the list is empty even though
                                // the server returned data, so the empty view is shown here as
                                // well.
                                if (mDeviceList.size() == 0) {
                                    showEmptyView();
                                }
                            } else {
                                hideNetErrorView();
                                showEmptyView();
                            }
                            // Runs for both outcomes so the adapter always shows the filtered
                            // list, including an empty one.
                            mAdapter.setData(mDeviceList);
                        }
                    });
                } else {
                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed refresh shows the error view only when nothing has been
                            // loaded before; a list loaded earlier stays on screen.
                            if (mDeviceList.size() == 0) {
                                showNetErrorView();
                            }
                        }
                    });
                }
            }
        });
    }

    private void hideNetErrorView() {
        // The null checks cover a callback arriving before onViewCreated has bound the views.
        if (mLLErrorNet != null) {
            mLLErrorNet.setVisibility(View.GONE);
        }
    }

    private void showNetErrorView() {
        if (mLLErrorNet != null) {
            mLLErrorNet.setVisibility(View.VISIBLE);
        }
        // The toast is added only when the device really has no connection; a server-side failure
        // shows just the error view.
        if (!NetUtils.isConnected(requireContext())) {
            Toast.makeText(requireContext(), "网络连接失败", Toast.LENGTH_LONG).show();
        }
    }

    private void hideEmptyView() {
        if (mLLEmptyView != null) {
            mLLEmptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (mLLEmptyView != null) {
            mLLEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivUserCenter = view.findViewById(R.id.ivUserCenter);
        ivMsg = view.findViewById(R.id.ivMsg);
        ivComplete = view.findViewById(R.id.ivComplete);
        tvChooseCount = view.findViewById(R.id.tvChooseCount);
        ivAddDevice = view.findViewById(R.id.ivAddDevice);
        mRvDeviceList = view.findViewById(R.id.deviceList);
        mLLEmptyView = view.findViewById(R.id.llEmptyView);
        mLLErrorNet = view.findViewById(R.id.llErrorNet);
        mLLTitle = view.findViewById(R.id.llTitle);
        mRlChooseLayout = view.findViewById(R.id.rlChooseLayout);
        mLLOptionLayout = view.findViewById(R.id.llOptionLayout);

        //双排布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRvDeviceList.setLayoutManager(gridLayoutManager);
        mRvDeviceList.addItemDecoration(new DeviceSpaceItemDecoration(2, DensityUtils.dp2px(requireContext(), 20.0F),
                DensityUtils.dp2px(requireContext(), 20.0F)));

        mAdapter = new NewDeviceListAdapter(requireContext(), new NewDeviceListAdapter.IDeviceItemListener() {
            @Override
            public void onClickItem(int position, boolean isMultipleMode) {
                // Position comes from the adapter and indexes mDeviceList, which was handed to the
                // adapter through setData.
                CommonDevice device = mDeviceList.get(position);
                if (isMultipleMode) {
                    // The 99 limit applies only when adding a selection; deselecting is always
                    // allowed even at the limit.
                    if (!device.isSelect() && selectDeviceList.size() >= 99) {
                        Toast.makeText(requireContext(), "选择设备不能超过99个", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (device.isSelect()) {
                        device.setSelect(false);
                        selectDeviceList.remove(mDeviceList.get(position));
                    } else {
                        selectDeviceList.add(mDeviceList.get(position));
                        device.setSelect(true);
                    }
                    // The counter label always shows the current size of selectDeviceList after
                    // the toggle.
                    tvChooseCount.setText("已选中" + selectDeviceList.size());
                    mAdapter.notifyItemChanged(position);
                } else {
                    // Old-type devices open native screens matched by model; all other devices
                    // open a React Native page below.
                    if (device.isOldDeviceType()) {
                        //老设备类型跳转自带界面
                        if (TextUtils.equals(device.getModel(), "DC-MC01") || TextUtils.equals(device.getModel(), "DC-MC02")) {
                            Intent intent = new Intent(getActivity(), CenterDetailActivity.class);
                            intent.putExtra("uuid", device.getUuid());
                            startActivity(intent);
                        } else if (TextUtils.equals(device.getModel(), "DDM-01") || TextUtils.equals(device.getModel(), "LSC-C01") || TextUtils.equals(device.getModel(), "LSC-C01S")) {
                            Intent intent = new Intent(getActivity(), CatCameraDetailActivity.class);
                            intent.putExtra("uuid", device.getUuid());
                            startActivity(intent);
                        } else if (TextUtils.equals(device.getModel(), "DDS-02")) {
                            Intent intent = new Intent(getActivity(), SensorDetailActivity.class);
                            intent.putExtra("uuid", device.getUuid());
                            startActivity(intent);
                        } else {
                            // Lock screens need location and Bluetooth permissions; if they are
                            // missing, the tap does nothing more.
                            if (!checkPermission()) {
                                return;
                            }
                            Intent intent;
                            if (TextUtils.equals(device.getModel(), "TFPL911")) {
                                intent = new Intent(getActivity(), LockRedCardDetailActivity.class);
                            } else {
                                intent = new Intent(getActivity(), LockDetailActivity.class);
                            }
                            // Lock screens expect a serialized DeviceBaseInfo wrapping a LockInfo
                            // copied field by field from the list entry, with device type set to
                            // the fixed code 102.
                            DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                            deviceBaseInfo.setDeviceType("102");
                            LockInfo lockInfo = new LockInfo();
                            lockInfo.setUuid(device.getUuid());
                            lockInfo.setModel(device.getModel());
                            lockInfo.setUserid(device.getUserid());
                            lockInfo.setSn(device.getSn());
                            // A role of "master" maps to 1 and any other role, null included, maps
                            // to 2.
                            lockInfo.setRole(TextUtils.equals(device.getRoleType(), "master") ? 1 : 2);
                            lockInfo.setMaster(device.getMaster());
                            lockInfo.setCtime(device.getTime());
                            lockInfo.setNickname(device.getNickname());
                            deviceBaseInfo.setDeviceObj(lockInfo);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("deviceobj", deviceBaseInfo);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        //RN页面
                        if (!checkPermission()) {
                            return;
                        }
                        String mac = device.getMac();
                        // 按字节倒序并以冒号分隔
                        StringBuffer stringBuffer = new StringBuffer();
                        // Builds a colon-separated address from the hex string by walking it
                        // backwards two characters at a time, which reverses the byte order.
                        // Example: "A1B2C3" with i=5 appends "C3:", i=3 appends "B2:", i=1 appends
                        // "A1" with no colon, giving "C3:B2:A1".
                        for (int i = mac.length() - 1; i >= 0; i = i - 2) {
                            stringBuffer.append(mac.charAt(i - 1));
                            stringBuffer.append(mac.charAt(i));
                            if (i != 1) {
                                stringBuffer.append(":");
                            }
                        }

                        RnBundleManager.RnBaseBundleInitConfig rnInitConfig = new RnBundleManager.RnBaseBundleInitConfig();
                        rnInitConfig.device_mac = stringBuffer.toString();
                        rnInitConfig.device_uuid = device.getUuid();
                        rnInitConfig.device_model = device.getModel();
                        rnInitConfig.identifier = device.getId();
                        RnBundleManager.getInstance().startPageRnActivity(getActivity(), rnInitConfig, "amgpro");
                    }
                }
            }

            @Override
            public void onLongClickItem(int position) {
                // A long press selects the pressed item and updates the count; entering
                // multi-select mode itself is signalled through entryMultipleMode.
                selectDeviceList.add(mDeviceList.get(position));
                mDeviceList.get(position).setSelect(true);
                tvChooseCount.setText("已选中" + selectDeviceList.size());
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void entryMultipleMode() {
                isMultipleMode = true;
                // Slides the selection bar in from the top and the option bar in from the bottom,
                // hides the normal title, then redraws every item so each one can show its
                // selection state.
                Animation animationTitle = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_view_in_top);
                Animation animationBottom = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_view_in_bottom);
                mRlChooseLayout.startAnimation(animationTitle);
                mLLOptionLayout.startAnimation(animationBottom);
                mRlChooseLayout.setVisibility(View.VISIBLE);
                mLLOptionLayout.setVisibility(View.VISIBLE);
                mLLTitle.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
        mRvDeviceList.setAdapter(mAdapter);

        ivAddDevice.setOnClickListener(v -> {
            // If permissions are missing, the flag is set so onRequestPermissionsResult or
            // onActivityResult can start the add once permission is granted.
            if (checkPermission()) {
                addDevice();
            } else {
                isAddDevice = true;
            }
        });

        ivUserCenter.setOnClickListener(v -> {
            // The request code 1 is not checked in onActivityResult, so returning from this screen
            // triggers nothing here; the list still refreshes in onResume.
            startActivityForResult(new Intent(requireActivity(), MySettingActivity.class), 1);
        });
        // Tapping the empty state works the same way as the add button.
        mLLEmptyView.setOnClickListener(v -> {
            if (checkPermission()) {
                addDevice();
            } else {
                isAddDevice = true;
            }
        });

        //完成按钮
        ivComplete.setOnClickListener(v -> {
            Log.d("zc", "onViewCreated: sure");
            // Leaves multi-select mode: fragment state and panels first, then the adapter's mode,
            // then a full redraw to clear the selection marks.
            exitMultipleSelect();
            mAdapter.exitMultipleMode();
            mAdapter.notifyDataSetChanged();
        });

        mLLOptionLayout.setOnClickListener(v -> {
            // Deleting needs at least one selected device; otherwise only a hint toast is shown.
            if (selectDeviceList.size() > 0) {
                showDeleteDeviceDialog();
            } else {
                Toast.makeText(requireContext(), "请选择需要操作的设备", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true when the press was used to leave multi-select mode, and false when the caller
     * should handle it as usual.
     */
    public boolean onBackPressed(){
        if (isMultipleMode){
            exitMultipleSelect();
            mAdapter.exitMultipleMode();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private void showDeleteDeviceDialog() {
        DialogUtils dialog = new DialogUtils(requireContext());
        dialog.setTitle("删除所选的" + selectDeviceList.size() + "个设备吗？");
        dialog.setContent("删除的设备将不再与您的鹿客账号绑定，您将无法使用鹿客管家APP查看和控制已删除的设备。\n如需再次绑定，请按照说明书重置设备后再绑定。\n");
        dialog.setCancelBtnText("取消");
        dialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                //取消提示
            }
        });
        dialog.setOkBtnText("删除");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Unbinding starts only after the user confirms.
                unbindDevices();
            }
        });
        dialog.show();
    }

    private void unbindDevices() {
        // The progress dialog stays up until singleUnbindResult has counted an answer for every
        // request.
        ProgressUtils.showProgressRotate(requireActivity(), "正在删除所选的" + selectDeviceList.size() + "个设备，请稍候…");
        // Sends one request per selected device and passes the loop index as the request id, which
        // comes back in the callback and links each result to its device. Old-type devices use a
        // model-specific unbind call grouped the same way as the detail routing; new devices share
        // one call.
        for (int i = 0; i < selectDeviceList.size(); i++) {
            CommonDevice device = selectDeviceList.get(i);
            if (device.isOldDeviceType()) {
                //老设备类型
                if (TextUtils.equals(device.getModel(), "DC-MC01") || TextUtils.equals(device.getModel(), "DC-MC02")) {
                    //网关
                    NetDeviceManager.getInstance().unbindOldGatewayDevice(selectDeviceList.get(i).getUuid(), i, new OnRequestCallBackListener() {
                        @Override
                        public void onRequestCallback(boolean isSuccess, Object obj, int requestId) {
                            singleUnbindResult(isSuccess, obj, requestId);
                        }
                    });
                } else if (TextUtils.equals(device.getModel(), "DDM-01") || TextUtils.equals(device.getModel(), "LSC-C01") || TextUtils.equals(device.getModel(), "LSC-C01S")) {
                    //猫眼
                    NetDeviceManager.getInstance().unbindOldCatEyeDevice(selectDeviceList.get(i).getUuid(), i, new OnRequestCallBackListener() {
                        @Override
                        public void onRequestCallback(boolean isSuccess, Object obj, int requestId) {
                            singleUnbindResult(isSuccess, obj, requestId);
                        }
                    });
                } else if (TextUtils.equals(device.getModel(), "DDS-02")) {
                    //门磁
                    NetDeviceManager.getInstance().unbindOldDDSDevice(selectDeviceList.get(i).getUuid(), i, new OnRequestCallBackListener() {
                        @Override
                        public void onRequestCallback(boolean isSuccess, Object obj, int requestId) {
                            singleUnbindResult(isSuccess, obj, requestId);
                        }
                    });
                } else {
                    //锁
                    NetDeviceManager.getInstance().unbindOldLockDevice(selectDeviceList.get(i).getUuid(), i, new OnRequestCallBackListener() {
                        @Override
                        public void onRequestCallback(boolean isSuccess, Object obj, int requestId) {
                            singleUnbindResult(isSuccess, obj, requestId);
                        }
                    });
                }
            } else {
                //新的
                NetDeviceManager.getInstance().unbindDevice(selectDeviceList.get(i).getUuid(), i, 0, new OnRequestCallBackListener() {
                    @Override
                    public void onRequestCallback(boolean isSuccess, Object obj, int requestId) {
                        singleUnbindResult(isSuccess, obj, requestId);
                    }
                });
            }
        }
    }

    /**
     * Sorts each result into the success or error list by request id; once both lists together
     * cover the whole selection, the progress dialog closes and the summary is shown. Example:
     * with 3 selected, two successes then one failure give 2 + 1 == 3 and trigger the summary.
     */
    private void singleUnbindResult(boolean isSuccess, Object obj, int requestId) {
        if (isSuccess) {
            mDeleteSuccessList.add(requestId);
        } else {
            mDeleteErrorList.add(requestId);
        }
        // The check relies on both lists starting empty for each batch, which resetList ensures
        // when multi-select mode is left.
        if (mDeleteErrorList.size() + mDeleteSuccessList.size() == selectDeviceList.size()) {
            ProgressUtils.cancel();
            dealUnbindResult();
        }
    }

    private void dealUnbindResult() {
        DialogUtils dialog = new DialogUtils(requireActivity());
        // This default icon is kept only in the mixed case, when some deletes succeeded and some
        // failed.
        int icon = R.mipmap.lock_status_dangerous;
        if (mDeleteSuccessList.size() == selectDeviceList.size()) {
            //全部成功
            icon = R.mipmap.icon_selected;
            dialog.setContent("删除成功！");
        } else if (mDeleteErrorList.size() == selectDeviceList.size()) {
            //全部失败
            dialog.setContent("删除失败，请稍后重试。");
            icon = R.mipmap.voice_message_list_item_failed;
        } else {
            //部分成功部分失败
            dialog.setContent(mDeleteSuccessList.size() + "个设备删除成功，" + mDeleteErrorList.size() + "个设备删除失败。");
        }

        dialog.setOkBtnText("我知道了");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Each success id indexes selectDeviceList to find the device, which is then
                // removed from mDeviceList by object; this must run before exitMultipleSelect
                // clears that list.
                for (int i = 0; i < mDeleteSuccessList.size(); i++) {
                    mDeviceList.remove(selectDeviceList.get(mDeleteSuccessList.get(i)));
                }
                // Once every device is removed, the empty view is shown before the adapter is
                // given the shorter list.
                if (mDeviceList.size() == 0) {
                    showEmptyView();
                }
                mAdapter.setData(mDeviceList);
                exitMultipleSelect();
                mAdapter.exitMultipleMode();
            }
        });
        dialog.showConfirmWithIcon(icon);
    }

    /**
     * Clears both result lists and the selection, so the next batch's completion count starts from
     * zero.
     */
    private void resetList() {
        mDeleteSuccessList.clear();
        mDeleteErrorList.clear();
        selectDeviceList.clear();
    }

    private void exitMultipleSelect() {
        // The title comes back at once, while the two panels slide out and each is set to GONE by
        // an animation end listener, so both are gone once their animations finish.
        isMultipleMode = false;
        resetList();
        mLLTitle.setVisibility(View.VISIBLE);
        Animation animationTitle = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_view_out_top);
        Animation animationBottom = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_view_out_bottom);
        mRlChooseLayout.startAnimation(animationTitle);
        mLLOptionLayout.startAnimation(animationBottom);
        // Each listener hides one of the two panels; the null checks cover an animation that ends
        // after the views are gone.
        animationTitle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mLLOptionLayout != null) {
                    mLLOptionLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mRlChooseLayout != null) {
                    mRlChooseLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void addDevice() {
        Intent intent = new Intent(requireActivity(), AddDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Below Android 6 permissions are granted at install, so the result is always true; from
     * Android 12 the Bluetooth scan, advertise and connect permissions are checked along with
     * location.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
            } else {
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            }
            if (PermissionHelper.checkPermission(requireActivity(), permissions)) {
                return true;
            }

        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that are empty or start with the notification permission come from the onCreate
        // check and are ignored here, so they never trigger the add flow or the location dialog.
        if (permissions.length == 0 || Manifest.permission.POST_NOTIFICATIONS.equals(permissions[0])) {
            return;
        }

        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> permissionMaps) {
                // If all permissions were granted, the add blocked earlier is run and the flag
                // cleared; otherwise a dialog offers the app's settings page.
                if (isOkExactly) {
                    if (isAddDevice) {
                        addDevice();
                        isAddDevice = false;
                    }
                } else {
                    DialogUtils dialog = new DialogUtils(requireActivity());
                    dialog.setTitle(requireActivity().getString(R.string.title_hint));
                    dialog.setContent("由于应用未被授权位置权限，相关功能不能正常运行，建议先开启权限后再开启应用");
                    dialog.setOkBtnText("去设置");
                    dialog.setOkListener(() -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                        // Started for a result so that onActivityResult can check the permissions
                        // again when the user returns.
                        startActivityForResult(intent, REQUEST_SETTING);
                    });
                    dialog.setCancelBtnText("退出");
                    dialog.setCancelListener(() -> {

                    });
                    dialog.setOnKeyListener(true);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On returning from settings, the pending add runs only if the permissions are now
        // granted; otherwise the flag stays set for a later try.
        if (requestCode == REQUEST_SETTING) {
            if (isAddDevice && checkPermission()) {
                addDevice();
                isAddDevice = false;
            }
        }
    }

}
