/*
 * Shows the user's bound locks, sensors, cameras and centers as one sorted list and opens each
 * device's detail screen on tap. On view creation the list is built from cached device lists. On
 * each resume, pull-to-refresh or reselection of tab 0 it is rebuilt from a server request that
 * merges per-device state into the device objects, updates the cache and prunes stored BLE keys.
 * Only entries whose accepted value is 2 are shown, ordered by time with centers last. Each camera
 * is then probed for online state on a single worker thread, and the results reach the adapter
 * through a Handler. A tap that yields a non-empty type code first passes a privacy-consent check
 * and, for locks, a runtime-permission check; an intent blocked by missing permissions is kept
 * until the permission result arrives.
 */
package com.norbetro.valtetro.ui.fragment.list.child;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baidu.cyberplayer.core.PPCSManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.model.Author;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.DeviceStates;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.DeviceListAdapter;
import com.norbetro.valtetro.adapter.EmptyListViewAdapter;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.event.TabSelectedEvent;
import com.norbetro.valtetro.listener.OnItemClickListener;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.CenterDetailActivity;
import com.norbetro.valtetro.ui.activity.LockDetailActivity;
import com.norbetro.valtetro.ui.activity.LockRedCardDetailActivity;
import com.norbetro.valtetro.ui.activity.SensorDetailActivity;
import com.norbetro.valtetro.ui.fragment.list.ValtetroSecondFragment;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.PxUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.MoreWindow;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.yokeyword.fragmentation.SupportFragment;

import net.qiujuer.genius.ui.widget.Button;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with EventBus in onCreateView and unregisters in onDestroyView, so both event handlers
 * only fire while the view exists.
 */
public class DeviceListFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "DeviceListFragment";
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecy;
    private Toolbar mToolbar;
    /**
     * Starts true so that a tab reselect before any scrolling refreshes the list instead of
     * scrolling.
     */
    private boolean mInAtTop = true;
    /**
     * Running sum of vertical scroll deltas from the scroll listener; zero or below means the list
     * is at its top.
     */
    private int mScrollTotal;
    private FloatingActionButton mFab;
    /**
     * Built in onCreateView over deviceBaseInfos; later refreshes pass a filtered list to its
     * update method instead.
     */
    private DeviceListAdapter mAdapter;
    private EmptyListViewAdapter mEmptyListViewAdapter;
    private TextView tv_list_fragment_title;
    private ImageView iv_list_fragment_add_device;

    private View view_list_fragment_add_device;
    MoreWindow mMoreWindow;

    private Button mBtnBuy;
    private String testStr = "{\"ErrNo\":0,\"ErrMsg\":\"success\",\"ReqID\":\"cbb8e2f56606\",\"devices\":[{\"deviceinfo\":{\"uuid\":\"0cc53f7116517438cc91023fe5db0d38\",\"device_type\":\"102005001000\",\"parent\":\"GOD\",\"power\":59,\"onoff_line\":1,\"hardware_info\":{\"versions\":{\"protocol_version\":\"0.0.0.4\",\"zigbee_version\":\"2.0.1.0\",\"hardware_version\":\"2.0.1.0\",\"app_version\":\"4.4.2.10\"},\"cid\":\"12-34-56-78\",\"mac\":\"53539AC753FE\",\"sn\":\"lkjl0005151200001920\"},\"time\":1481256974526,\"ctime\":1472027765472,\"nickname\":\"1920\"},\"userdeviceinfo\":{\"uuid\":\"0cc53f7116517438cc91023fe5db0d38\",\"userid\":\"13800000000\",\"role\":1,\"settings\":{\"nickname\":\"1920\",\"geo_autounlock\":\"3\",\"geo\":{\"radius\":300,\"lat\":40.0,\"lon\":116.0},\"inet\":{\"mac\":\"00:00:00:00:00:00\",\"ssid\":\"example_wifi\"},\"ble\":{\"id\":1001,\"status\":3,\"operation\":1,\"operation_stage\":3,\"permission_state\":1,\"token\":\"YOUR_BLE_TOKEN\",\"secret\":\"YOUR_BLE_SECRET\",\"ble_state\":2,\"permission\":{\"status\":1},\"mtime\":1484107267341,\"used\":2,\"threshold\":-70}},\"time\":1481256976371,\"accepted\":10,\"master\":\"13800000000\"}},{\"deviceinfo\":{\"uuid\":\"7b3e399ceb35886e15c6ceae1d4e2e17\",\"device_type\":\"102005001000\",\"parent\":\"GOD\",\"power\":18,\"onoff_line\":1,\"hardware_info\":{\"versions\":{\"protocol_version\":\"0.0.0.4\",\"zigbee_version\":\"2.0.1.0\",\"hardware_version\":\"2.0.1.0\",\"app_version\":\"4.4.2.9\"},\"cid\":\"12-34-56-78\",\"mac\":\"9B15264AB7E5\",\"sn\":\"lkjl0005151200001974\"},\"time\":1481251650471,\"ctime\":1473390489784,\"nickname\":\"丁盯安全门锁二代\"},\"userdeviceinfo\":{\"uuid\":\"7b3e399ceb35886e15c6ceae1d4e2e17\",\"userid\":\"13800000000\",\"role\":1,\"settings\":{\"nickname\":\"丁盯安全门锁\",\"geo_autounlock\":2,\"ble\":{\"id\":1001,\"status\":3,\"operation\":1,\"operation_stage\":3,\"permission_state\":1,\"token\":\"YOUR_BLE_TOKEN\",\"secret\":\"YOUR_BLE_SECRET\",\"ble_state\":2,\"permission\":{\"status\":1},\"mtime\":1482380024441,\"used\":2,\"threshold\":-70}},\"time\":1481251653914,\"accepted\":10,\"master\":\"13800000000\"}},{\"deviceinfo\":{\"uuid\":\"bcca7d0efa04466a0d279139cce5551e\",\"device_type\":\"101001001000\",\"parent\":\"bcca7d0efa04466a0d279139cce5551e\",\"power\":-1,\"onoff_line\":2,\"hardware_info\":{\"versions\":{\"kernel_version\":\"1.0.0.0\",\"zigbee_version\":\"2.0.0.1\",\"media_version\":\"0.0.1.1\",\"hardware_version\":\"1.0.0.0\",\"app_version\":\"1.0.5.1\"},\"cid\":\"cidcenter001\",\"mac\":\"0002ee2c009a\",\"sn\":\"cnjl0002151000002429\"},\"time\":1480924861029,\"ctime\":1473252394487,\"nickname\":\"家里的网关\"},\"userdeviceinfo\":{\"uuid\":\"bcca7d0efa04466a0d279139cce5551e\",\"userid\":\"13800000000\",\"role\":1,\"settings\":{\"nickname\":\"家里的网关\",\"geo_autounlock\":3},\"time\":1478575382947,\"accepted\":10,\"master\":\"13800000000\"}}]}";

    public static DeviceListFragment newInstance() {

        Bundle args = new Bundle();

        DeviceListFragment fragment = new DeviceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared list behind the adapter's first data set and the item-click lookup; getUserDeviceList
     * clears and refills it on each successful response.
     */
    private ArrayList<DeviceBaseInfo> deviceBaseInfos;
    private ArrayList<LockInfo> lockInfos;
    private ArrayList<CenterInfo> centerInfos;
    private ArrayList<SensorInfo> sensorInfos;
    private ArrayList<CatCameraInfo> catCameraInfos;
    /**
     * App-level device cache that supplies the initial lists and receives the lock and center
     * lists after a refresh.
     */
    private com.norbetro.valtetro.Manager.DeviceInfoManager mDeviceInfoManager;

    /**
     * BLE-side manager whose stored keys are removed when their lock no longer appears in the
     * server's list.
     */
    private DeviceInfoManager mBleDeviceInfoManager;
    /**
     * Written from Author events delivered on the main thread.
     */
    private boolean isAuthor = false;
    private ToastCommon mToastCommon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must come before any event can arrive; onDestroyView unregisters, so a recreated view
        // registers again here.
        EventBus.getDefault().register(this);
        mToastCommon = ToastCommon.createToastConfig();
        deviceBaseInfos = new ArrayList<>();

        // Both managers come from getInstance, so every call sees the same cached device data.
        mDeviceInfoManager = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(getActivity());
        mBleDeviceInfoManager = DeviceInfoManager.getInstance(getActivity());

        // Each of the four loops wraps one cached device in a DeviceBaseInfo tagged with a type
        // code: 102 lock, 103 sensor, 104 camera, 101 center. Devices whose accepted value is not
        // 2 are skipped.
        lockInfos = mDeviceInfoManager.getmLockers();
        for (LockInfo lockInfo : lockInfos) {
            DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
            // The wrapper is created for every lock, but only those with accepted value 2 are
            // added to the list.
            if (lockInfo.getAccepted() == 2) {
                deviceBaseInfo.setDeviceType("102");
                deviceBaseInfo.setDeviceObj(lockInfo);
                deviceBaseInfos.add(deviceBaseInfo);
            }
        }
        sensorInfos = mDeviceInfoManager.getmSensors();
        for (SensorInfo sensorInfo : sensorInfos) {
            DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
            if (sensorInfo.getAccepted() == 2) {
                deviceBaseInfo.setDeviceType("103");
                deviceBaseInfo.setDeviceObj(sensorInfo);
                deviceBaseInfos.add(deviceBaseInfo);
            }
        }
        catCameraInfos = mDeviceInfoManager.getCatCameras();
        for (CatCameraInfo catCameraInfo : catCameraInfos) {
            DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
            if (catCameraInfo.getAccepted() == 2) {
                deviceBaseInfo.setDeviceType("104");
                // Cameras always start with online state 3; a later probe in getDeviceInfo
                // replaces it with 1 or 0.
                catCameraInfo.setOnoff_line(3);
                deviceBaseInfo.setDeviceObj(catCameraInfo);
                deviceBaseInfos.add(deviceBaseInfo);
            }
        }
        centerInfos = mDeviceInfoManager.getmCenters();
        for (CenterInfo centerInfo : centerInfos) {
            DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
            if (centerInfo.getAccepted() == 2) {
                deviceBaseInfo.setDeviceType("101");
                deviceBaseInfo.setDeviceObj(centerInfo);
                deviceBaseInfos.add(deviceBaseInfo);
            }
        }

        // In the comparator, type "101" sorts after every other type, and two "101" entries compare
        // equal. All other types compare by their time field.
        Collections.sort(deviceBaseInfos, new DeviceBaseInfoComparator());
        View view = inflater.inflate(R.layout.valtetro_fragment_list_home, container, false);

        mRecy = (RecyclerView) view.findViewById(R.id.recy);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        tv_list_fragment_title = (TextView) view.findViewById(R.id.tv_list_fragment_title);
        iv_list_fragment_add_device = (ImageView) view.findViewById(R.id.iv_list_fragment_add_device);
        view_list_fragment_add_device = view.findViewById(R.id.view_list_fragment_add_device);
        mRefreshLayout.setColorSchemeResources(R.color.valtetro_yellow);
        mRefreshLayout.setOnRefreshListener(this);

        // The adapter gets the same list object this method just filled, so the first screen shows
        // the cached devices before any network reply.
        mAdapter = new DeviceListAdapter(getActivity(), getActivity(), deviceBaseInfos);

        // Uses the fragment's _mActivity as the layout manager context, while the adapter above
        // uses getActivity().
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        mRecy.setLayoutManager(manager);

        mRecy.setAdapter(mAdapter);
        // The click position indexes deviceBaseInfos directly, so the adapter's rows must stay in
        // the same order as that list.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder vh) {
                // The first if-chain only casts the wrapped object to its concrete type by type
                // code and logs its uuid. The intent is built in the later block.
                DeviceBaseInfo deviceBaseInfo = deviceBaseInfos.get(position);
                SensorInfo sensorInfo = null;
                LockInfo lockInfo = null;
                CatCameraInfo catCameraInfo = null;
                CenterInfo centerInfo = null;
                if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("103")) {
                    sensorInfo = (SensorInfo) deviceBaseInfos.get(position).getDeviceObj();
                    MyLogger.ddLog(TAG).e("position:" + position + "deviceBaseInfo uuid:" + ((SensorInfo) deviceBaseInfos.get(position).getDeviceObj()).getUuid());
                } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("102")) {
                    // Without BLE hardware a lock tap shows a toast and returns, so no detail
                    // page, consent dialog or permission check follows.
                    if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        mToastCommon.ToastShow(getActivity(),R.drawable.toast_style,-1,"该设备暂不支持低功耗蓝牙");
                        return;
                    }
                    // Stores the phone's current location under "user_position" before the lock
                    // page can open.
                    SPUtil.getInstance(getContext()).put("user_position", DingUtils.getPhoneCurrentLocation(getContext()));
                    lockInfo = (LockInfo) deviceBaseInfos.get(position).getDeviceObj();
                    MyLogger.ddLog(TAG).e("position:" + position + "deviceBaseInfo uuid:" + ((LockInfo) deviceBaseInfos.get(position).getDeviceObj()).getUuid());
                } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("104")) {
                    catCameraInfo = (CatCameraInfo) deviceBaseInfos.get(position).getDeviceObj();
                    MyLogger.ddLog(TAG).e("position:" + position + "deviceBaseInfo uuid:" + ((CatCameraInfo) deviceBaseInfos.get(position).getDeviceObj()).getUuid());
                } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("101")) {
                    centerInfo = (CenterInfo) deviceBaseInfos.get(position).getDeviceObj();
                    MyLogger.ddLog(TAG).e("position:" + position + "deviceBaseInfo uuid:" + ((CenterInfo) deviceBaseInfos.get(position).getDeviceObj()).getUuid());
                }

                // type is the code handed to the privacy check. Sensor gives 30, camera 40, lock
                // 10 for model DSL-C04 and 11 otherwise. Centers and unknown types reset it to
                // empty, which skips the check.
                String type = "40", model = "", deviceSn = "";
                Intent intent = null;
                String[] permissions = null;

                // On Lollipop and later the tapped row's name view becomes a shared element for a
                // fade-out scene transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setExitTransition(new Fade());
                    // The cast assumes every row holder is a DeviceListAdapter.VH.
                    DeviceListAdapter.VH viewHolder = (DeviceListAdapter.VH) vh;
                    viewHolder.TvName.setTransitionName("aaa");
                    // Only the center branch passes these options to startActivity; the other
                    // types start later through checkPPDlg without them.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), viewHolder.TvName, "aaa");
                    if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("103")) {
                        intent = new Intent(getActivity(), SensorDetailActivity.class);
                        intent.putExtra("uuid", ((SensorInfo) deviceBaseInfo.getDeviceObj()).getUuid());
                        intent.putExtra("device_id", sensorInfo.getUuid());
                        type = "30";
                        model = ((SensorInfo) deviceBaseInfo.getDeviceObj()).getModel();
                        deviceSn = ((SensorInfo) deviceBaseInfo.getDeviceObj()).getSn();
                    } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("102")) {
                        // On this path a TFPL911 lock opens the red-card detail page and every
                        // other model opens the standard lock page.
                        if (lockInfo.getModel().equals("TFPL911")) {
                            intent = new Intent(getActivity(), LockRedCardDetailActivity.class);
                        } else {
                            intent = new Intent(getActivity(), LockDetailActivity.class);
                        }
                        // Example: model DSL-C04 gives type 10; any other model, such as TFPL911,
                        // gives 11.
                        type = "DSL-C04".equals(lockInfo.getModel()) ? "10" : "11";
                        model = lockInfo.getModel();
                        deviceSn = lockInfo.getSn();
                        // Only lock taps set permissions; for the other types the array stays null
                        // when checkPPDlg runs.
                        permissions = lockPermissions();
                        Bundle bundle = new Bundle();
                        // The whole DeviceBaseInfo wrapper is sent as a Serializable extra named
                        // deviceobj.
                        bundle.putSerializable("deviceobj", deviceBaseInfos.get(position));
                        intent.putExtras(bundle);
                        intent.putExtra("device_id", lockInfo.getUuid());
                    } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("104")) {
                        type = "40";
                        model = ((CatCameraInfo) deviceBaseInfo.getDeviceObj()).getModel();
                        deviceSn = ((CatCameraInfo) deviceBaseInfo.getDeviceObj()).getSn();
                        intent = new Intent(getActivity(), CatCameraDetailActivity.class);
                        intent.putExtra("uuid", ((CatCameraInfo) deviceBaseInfo.getDeviceObj()).getUuid());
                        intent.putExtra("device_id", catCameraInfo.getUuid());
                    } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("101")) {
                        // Centers open right away with the shared-element options, and the empty
                        // type then keeps them out of the consent flow.
                        intent = new Intent(getActivity(), CenterDetailActivity.class);
                        intent.putExtra("uuid", ((CenterInfo) deviceBaseInfo.getDeviceObj()).getUuid());
                        intent.putExtra("device_id", centerInfo.getUuid());
                        type = "";
                        startActivity(intent, options.toBundle());
                    } else {
                        type = "";
                    }
                } else {
                    // Same mapping as the branch above, without transitions. Here every lock opens
                    // LockDetailActivity whatever its model.
                    if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("103")) {
                        intent = new Intent(getActivity(), SensorDetailActivity.class);
                        intent.putExtra("uuid", ((SensorInfo) deviceBaseInfo.getDeviceObj()).getUuid());
                        intent.putExtra("device_id", sensorInfo.getUuid());
                        type = "30";
                        model = ((SensorInfo) deviceBaseInfo.getDeviceObj()).getModel();
                        deviceSn = ((SensorInfo) deviceBaseInfo.getDeviceObj()).getSn();
                    } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("102")) {
                        intent = new Intent(getActivity(), LockDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("deviceobj", deviceBaseInfos.get(position));
                        type = "DSL-C04".equals(lockInfo.getModel()) ? "10" : "11";
                        model = lockInfo.getModel();
                        deviceSn = lockInfo.getSn();
                        permissions = lockPermissions();
                        intent.putExtras(bundle);
                        intent.putExtra("device_id", lockInfo.getUuid());
                    } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("104")) {
                        intent = new Intent(getActivity(), CatCameraDetailActivity.class);
                        intent.putExtra("uuid", ((CatCameraInfo) deviceBaseInfo.getDeviceObj()).getUuid());
                        intent.putExtra("device_id", catCameraInfo.getUuid());
                        type = "40";
                        model = ((CatCameraInfo) deviceBaseInfo.getDeviceObj()).getModel();
                        deviceSn = ((CatCameraInfo) deviceBaseInfo.getDeviceObj()).getSn();
                    } else if (deviceBaseInfo.getDeviceType().equalsIgnoreCase("101")) {
                        // As in the Lollipop branch, centers start at once and get no consent
                        // check.
                        intent = new Intent(getActivity(), CenterDetailActivity.class);
                        intent.putExtra("uuid", ((CenterInfo) deviceBaseInfo.getDeviceObj()).getUuid());
                        intent.putExtra("device_id", centerInfo.getUuid());
                        type = "";
                        startActivity(intent);
                    } else {
                        type = "";
                    }
                }
                // A non-empty type routes the prepared intent through the consent and permission
                // flow. With an empty type nothing further happens here.
                if (type != null && type.length() > 0) {
                    checkPPDlg(type, model, deviceSn, intent, permissions);
                }
            }
        });

        // Shows the list that was just built from the cache.
        mAdapter.notifyDataSetChanged();

        initView(view);
        return view;
    }

    /** Location, and from S on the Bluetooth runtime permissions, that a lock's page needs. */
    private static String[] lockPermissions() {
        // From S onward the Bluetooth scan, advertise and connect runtime permissions join the two
        // location permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        }
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Kept so showPrivacyPoliciesNew can tell whether a consent dialog is already on screen.
     */
    private DialogUtils mPrivacyDialog;
    /**
     * Asks PrivacyManager whether consent must be shown for this type, serial and model, then
     * starts the intent directly, after consent, or after permissions are granted.
     */
    private void checkPPDlg(final String type, final String model, final String sn, final Intent intent, final String[] permissions) {
        PrivacyManager.getInstance().checkAppPrivacy(getContext(), type, sn, model, "", new PrivacyManager.Callback() {
            @Override
            public void onResult(String everShow, PPInfo ppInfo) {
                // Compared by reference against the literal; only the camera branch assigns the
                // literal 40 that reaches this call.
                if (type == "40") {
                    // Cuts the text from the first marker through the end of the second marker. 7
                    // is the second marker's length. Example: start 10, end 40 keeps chars 0–9 and
                    // everything from index 47 on.
                    int start = ppInfo.dlgContent.indexOf("• 位置信息"), end = ppInfo.dlgContent.indexOf("连接附近的设备");
                    // If either marker is missing the dialog text is left unchanged.
                    if (start != -1 && end != -1) {
                        ppInfo.dlgContent = ppInfo.dlgContent.substring(0, start) + ppInfo.dlgContent.substring(end + 7);
                    }
                }
                // An everShow value of "false" skips the dialog and goes straight to the
                // permission check.
                if (everShow.equals("false")) {
                    if (PermissionHelper.checkPermission(getActivity(), permissions)) {
                        startActivity(intent);
                    } else {
                        // Kept so onRequestPermissionsResult can start it once every requested
                        // permission is granted.
                        mIntentAfterPermission = intent;
                    }
                } else {
                    // Cancel does nothing, so the intent is dropped and the next tap runs the
                    // whole check again.
                    showPrivacyPoliciesNew(ppInfo, new PPDlgBtnListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            // Records consent for this type, serial and model before any
                            // navigation, so a permission refusal below still counts as consented.
                            PrivacyManager.getInstance().markDown(getContext(), type, sn, model, true, "");
                            // Only locks carry permissions; other types start at once after
                            // consent.
                            if (permissions != null && permissions.length>0) {
                                if (PermissionHelper.checkPermission(getActivity(), permissions)) {
                                    startActivity(intent);
                                } else {
                                    mIntentAfterPermission = intent;
                                }
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

            @Override
            public void onWrong() {
                // Covers the case where the privacy state could not be fetched; no navigation
                // happens.
                mToastCommon.ToastShow(getActivity(),R.drawable.toast_style_red,-1,"网络错误，请检查网络");
            }
        });
    }

    private void showPrivacyPoliciesNew(final PPInfo ppInfo, final PPDlgBtnListener listener) {
        // Returns at once while a dialog is showing, so a second tap cannot stack dialogs; that
        // tap's listener is never called.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }
        // Each call builds a new dialog and replaces the field.
        mPrivacyDialog = new DialogUtils(getActivity());
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(ppInfo.dlgContent);
        mPrivacyDialog.setCancelBtnText("取消");
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                listener.onCancel();
            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                listener.onConfirm();
            }
        });
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                // The link opens the user agreement from the HTML and PDF URLs in ppInfo, with
                // agreeName plus ".pdf" as the file name.
                HttpRequestUtils.toHtmlPage(getActivity(), ppInfo.userAgreementHtmlUrl, ppInfo.userAgreementPdfUrl, ppInfo.agreeName + ".pdf", "用户协议");
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.toHtmlPage(getActivity(), ppInfo.privacyPolicyHtmlUrl, ppInfo.privacyPolicyPdfUrl, ppInfo.priName + ".pdf", "隐私政策");
            }
        });
        mPrivacyDialog.showPrivacyPolicies(true);
    }

    /**
     * Carries the two dialog button outcomes back into checkPPDlg.
     */
    interface PPDlgBtnListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Delivered on the main thread whatever thread posts the Author event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Author bean){
        isAuthor = bean.isAuthur();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DeviceListFragment"); //统计页面
        // Each resume reloads the list from the server, so returning from a detail page shows
        // fresh state.
        getUserDeviceList();
        // The toast only informs; the request above is still sent when offline.
        if (getContext() != null && !NetUtils.isConnected(getContext())) {
            mToastCommon.ToastShow(getContext(),R.drawable.toast_style_red,-1,"网络错误，请检查网络");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DeviceListFragment");
    }

    private void initView(View view) {

        mRecy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: scrolling down 120 px and back up 120 px returns the sum to 0, which
                // counts as at top.
                mScrollTotal += dy;
                if (mScrollTotal <= 0) {
                    mInAtTop = true;
                } else {
                    mInAtTop = false;
                }

            }
        });

        iv_list_fragment_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts taps on the add-device icon for analytics.
                MobclickAgent.onEventValue(getActivity(), "NORBETRO_ADD_DEVICES",null,0); //统计点击添加设备的按钮。
                // Like a lock tap, stores the current location before the add-device menu opens.
                SPUtil.getInstance(getContext()).put("user_position", DingUtils.getPhoneCurrentLocation(getContext()));
                showMoreWindow(view_list_fragment_add_device);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shares the same loader as onResume; the callbacks clear the spinner on success, error
        // and failure.
        getUserDeviceList();
    }

    private void scrollToTop() {
        // Its scroll callbacks feed mScrollTotal back toward zero, so a later reselect refreshes.
        mRecy.smoothScrollToPosition(0);
    }
    /**
     * No threadMode is set, so EventBus delivers it on the posting thread.
     */
    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {
        // Only reselection of tab 0 affects this list.
        if (event.position != 0) {
            return;
        }
        // At the top a reselect shows the spinner and reloads; lower down it only scrolls back up.
        if (mInAtTop) {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        } else {
            scrollToTop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the RecyclerView release its view holders with the destroyed
        // view.
        mRecy.setAdapter(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the camera-probe thread; getDeviceInfo checks isShutdown before queuing more work.
        mExecutor.shutdownNow();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 0 comes from the camera probe and carries the filtered list to redraw.
                case 0:
                    mAdapter.update((ArrayList<DeviceBaseInfo>) msg.obj);
                    break;
            }
        }
    };

    /**
     * One thread, so camera online probes run one after another.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);

    /**
     * 获取用户绑定的设备列表
     */
    private void getUserDeviceList() {
        // If no request parameters can be built the method returns, and no reload takes place.
        RequestParams params = HttpManager.getGeneralParam(getActivity(), "/api/v1/device");
        if (params == null) {
            return;
        }

        // detail=1 is sent with every list request.
        params.put("detail","1");

        HttpMethods.getUserDeviceList(getActivity(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                mRefreshLayout.setRefreshing(false);
                deviceBaseInfos.clear();
                // The callback passes five lists in a fixed order: locks, centers, device states,
                // sensors, cameras.
                final ArrayList<LockInfo> lockInfos = (ArrayList<LockInfo>) objs[0];
                final ArrayList<CenterInfo> centerInfos = (ArrayList<CenterInfo>) objs[1];
                ArrayList<DeviceStates> deviceStateInfos = (ArrayList<DeviceStates>) objs[2];
                final ArrayList<SensorInfo> sensorInfos = (ArrayList<SensorInfo>) objs[3];
                final ArrayList<CatCameraInfo> catCameraInfos = (ArrayList<CatCameraInfo>) objs[4];

                // Each device is matched to its state entry by case-insensitive uuid. Devices
                // without a matching state keep their earlier values.
                for (int i = 0; i < lockInfos.size(); i++) {
                    for (int j = 0; j < deviceStateInfos.size(); j++) {
                        if (lockInfos.get(i).getUuid().equalsIgnoreCase(deviceStateInfos.get(j).getUuid())) {
                            // A lock the server sent without hardware info borrows it from the
                            // cached lock of the same uuid, when one exists.
                            if (lockInfos.get(i).getHardwareInfo() == null){
                                LockInfo lockInfo = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(getContext()).getLockerInfo(lockInfos.get(i).getUuid());
                                if (lockInfo != null){
                                    lockInfos.get(i).setHardwareInfo(lockInfo.getHardwareInfo());
                                }
                            }
                            lockInfos.get(i).setOnoff_line(deviceStateInfos.get(j).getOnoff_line());
                            lockInfos.get(i).setPower(deviceStateInfos.get(j).getPower());
                            lockInfos.get(i).setLockStatus(deviceStateInfos.get(j).getLocker_status());
                            // The parent set here is what the center loop below counts, so the
                            // lock and sensor merges must run before it.
                            lockInfos.get(i).setParent(deviceStateInfos.get(j).getParent());
                        }
                    }
                }

                for (int i = 0; i < sensorInfos.size(); i++) {
                    for (int j = 0; j < deviceStateInfos.size(); j++) {
                        if (sensorInfos.get(i).getUuid().equalsIgnoreCase(deviceStateInfos.get(j).getUuid())) {
                            sensorInfos.get(i).setOnoff_line(deviceStateInfos.get(j).getOnoff_line());
                            sensorInfos.get(i).setPower(deviceStateInfos.get(j).getPower());
                            sensorInfos.get(i).setParent(deviceStateInfos.get(j).getParent());
                        }
                    }
                }

                for (int i = 0; i < catCameraInfos.size(); i++) {
                    for (int j = 0; j < deviceStateInfos.size(); j++) {
                        if (catCameraInfos.get(i).getUuid().equalsIgnoreCase(deviceStateInfos.get(j).getUuid())) {
                            // Cameras get only power from the state; their online value is forced
                            // to 3 until the probe replaces it.
                            catCameraInfos.get(i).setOnoff_line(3);
                            catCameraInfos.get(i).setPower(deviceStateInfos.get(j).getPower());
                        }
                    }
                }

                for (int i = 0; i < centerInfos.size(); i++) {
                    for (int j = 0; j < deviceStateInfos.size(); j++) {
                        if (centerInfos.get(i).getUuid().equalsIgnoreCase(deviceStateInfos.get(j).getUuid())) {
                            centerInfos.get(i).setOnoff_line(deviceStateInfos.get(j).getOnoff_line());
                            // Counts locks and sensors whose merged parent equals this center's
                            // uuid. Example: two locks and one sensor under center C give a count
                            // of 3.
                            int relatedDeviceCount = 0;
                            for (int k = 0; k < lockInfos.size(); k++) {
                                if (TextUtils.equals(lockInfos.get(k).getParent(),centerInfos.get(i).getUuid())) {
                                    relatedDeviceCount++;
                                }
                            }

                            for (int k = 0; k < sensorInfos.size(); k++) {
                                if (TextUtils.equals(sensorInfos.get(k).getParent(),centerInfos.get(i).getUuid())) {
                                    relatedDeviceCount++;
                                }
                            }
                            centerInfos.get(i).setRelated_device_count(relatedDeviceCount);
                        }
                    }
                }

                // The cache is replaced only when at least one lock has accepted value 2. The same
                // two lists are written again once per such lock.
                for (int i = 0; i < lockInfos.size(); i++) {
                    if (lockInfos.get(i).getAccepted() == 2) {
                        mDeviceInfoManager.replaceLockList(lockInfos);
                        mDeviceInfoManager.replaceCenterList(centerInfos);
                    }
                }

                // uuidList holds every returned lock, accepted or not. A stored BLE key whose uuid
                // is absent is cleared.
                ArrayList<String> uuidList = new ArrayList<String>();
                for(int i=0;i<lockInfos.size();i++){
                    uuidList.add(lockInfos.get(i).getUuid());
                }
                ArrayList<BleKeyInfo> bleKeyList = mBleDeviceInfoManager.getmBleKeyList();
                for(int i=0;i<bleKeyList.size();i++){
                    if(!uuidList.contains(bleKeyList.get(i).getUuid())){
                        String uuid = bleKeyList.get(i).getUuid();
                        mBleDeviceInfoManager.clearUpBleKey(uuid);
                        MyLogger.ddLog(TAG).e("清除blekey:"+uuid);
                    }
                }

                // The shared list is rebuilt with every device in type order: locks, sensors,
                // cameras, centers. Acceptance is filtered afterwards.
                for (int i = 0; i < lockInfos.size(); i++) {
                    DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                    deviceBaseInfo.setDeviceType("102");
                    deviceBaseInfo.setDeviceObj(lockInfos.get(i));
                    deviceBaseInfos.add(deviceBaseInfo);
                }

                for (int i = 0; i < sensorInfos.size(); i++) {
                    DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                    deviceBaseInfo.setDeviceType("103");
                    deviceBaseInfo.setDeviceObj(sensorInfos.get(i));
                    deviceBaseInfos.add(deviceBaseInfo);
                }

                for (int i = 0; i < catCameraInfos.size(); i++) {
                    DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                    deviceBaseInfo.setDeviceType("104");
                    // Applied again here, so cameras enter the list with online value 3 even when
                    // a state entry matched above.
                    catCameraInfos.get(i).setOnoff_line(3);
                    deviceBaseInfo.setDeviceObj(catCameraInfos.get(i));
                    deviceBaseInfos.add(deviceBaseInfo);
                }

                for (int i = 0; i < centerInfos.size(); i++) {
                    DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                    deviceBaseInfo.setDeviceType("101");
                    deviceBaseInfo.setDeviceObj(centerInfos.get(i));
                    deviceBaseInfos.add(deviceBaseInfo);
                }

                // Sorts the full list, then copies only entries with accepted value 2, in that
                // order, into fitlerList for display.
                Collections.sort(deviceBaseInfos, new DeviceBaseInfoComparator());
                final ArrayList<DeviceBaseInfo> fitlerList = new ArrayList<DeviceBaseInfo>();
               for (int i = 0; i < deviceBaseInfos.size(); i++) {
                   if (deviceBaseInfos.get(i).getDeviceType().equalsIgnoreCase("102")) {
                       if (((LockInfo)deviceBaseInfos.get(i).getDeviceObj()).getAccepted() == 2) {
                           fitlerList.add(deviceBaseInfos.get(i));
                       }
                   } else if (deviceBaseInfos.get(i).getDeviceType().equalsIgnoreCase("101")) {
                       if (((CenterInfo)deviceBaseInfos.get(i).getDeviceObj()).getAccepted() == 2) {
                           fitlerList.add(deviceBaseInfos.get(i));
                       }
                   } else if (deviceBaseInfos.get(i).getDeviceType().equalsIgnoreCase("103")) {
                       if (((SensorInfo)deviceBaseInfos.get(i).getDeviceObj()).getAccepted() == 2) {
                           fitlerList.add(deviceBaseInfos.get(i));
                       }
                   }else if (deviceBaseInfos.get(i).getDeviceType().equalsIgnoreCase("104")) {
                       if (((CatCameraInfo)deviceBaseInfos.get(i).getDeviceObj()).getAccepted() == 2) {
                           fitlerList.add(deviceBaseInfos.get(i));
                       }
                   }
               }

               // Runs only when the server returned no devices of any kind; then the parent
               // fragment redoes its lazy init.
               if(deviceBaseInfos.size()<=0){
                   reset();
               }

               Collections.sort(fitlerList,new DeviceBaseInfoComparator());
               // The adapter gets fitlerList, while deviceBaseInfos keeps all devices, accepted or
               // not.
               mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       mAdapter.update(fitlerList);
                   }
               });
               // Starts one probe per camera entry, passing its index in fitlerList; each probe
               // resends the whole list when it finishes.
               for(int i=0;i<fitlerList.size();i++){
                   if(fitlerList.get(i).getDeviceType().equalsIgnoreCase("104")){
                       getDeviceInfo(fitlerList,i);
                   }
               }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On an error or failure only the spinner stops; the list keeps its earlier
                // contents.
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onWrong(int errorNo, String errorMSG) {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Orders by the wrapped device's time, ascending; center entries sort last and compare equal
     * to each other.
     */
    class DeviceBaseInfoComparator implements Comparator<DeviceBaseInfo> {

        /**
         * 这里重写了Comparator的compare方法,如果前者大于后者,则返回正值,反之返回负值,都相等则返回0,这样就OK了,如果还有特殊需求需要自己拓展
         *
         * @param deviceBaseInfo1 节点1
         * @param deviceBaseInfo2 节点2
         * @return 0 相同, 正值 大于, 负值 小于
         */
        @Override
        public int compare(DeviceBaseInfo deviceBaseInfo1, DeviceBaseInfo deviceBaseInfo2) {
            long time1, time2;
            // Centers return before any time is read. A center against a non-center gives 1, two
            // centers give 0.
            if (TextUtils.equals(deviceBaseInfo1.getDeviceType(),"101")) {
                return TextUtils.equals(deviceBaseInfo2.getDeviceType(),"101") ? 0 : 1;
            } else if (TextUtils.equals(deviceBaseInfo1.getDeviceType(),"102")) {
                time1 = ((LockInfo)deviceBaseInfo1.getDeviceObj()).getTime();
            } else if (TextUtils.equals(deviceBaseInfo1.getDeviceType(),"103")) {
                time1 = ((SensorInfo)deviceBaseInfo1.getDeviceObj()).getTime();
            } else if (TextUtils.equals(deviceBaseInfo1.getDeviceType(),"104")) {
                time1 = ((CatCameraInfo)deviceBaseInfo1.getDeviceObj()).getTime();
            } else {
                // Any unrecognised type code uses time 0, so it sorts before every timed entry.
                time1 = 0;
            }

            // Any non-center against a center returns -1, the mirror of the first check.
            if (TextUtils.equals(deviceBaseInfo2.getDeviceType(),"101")) {
                return -1;
            } else if (TextUtils.equals(deviceBaseInfo2.getDeviceType(),"102")) {
                time2 = ((LockInfo)deviceBaseInfo2.getDeviceObj()).getTime();
            } else if (TextUtils.equals(deviceBaseInfo2.getDeviceType(),"103")) {
                time2 = ((SensorInfo)deviceBaseInfo2.getDeviceObj()).getTime();
            } else if (TextUtils.equals(deviceBaseInfo2.getDeviceType(),"104")) {
                time2 = ((CatCameraInfo)deviceBaseInfo2.getDeviceObj()).getTime();
            } else {
                time2 = 0;
            }

            // Example: a lock with time 5 against a sensor with time 3 gives 1, so the sensor is
            // placed first.
            if (time1 > time2) {
                return 1;
            } else if (time1 < time2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Adds mSpace of right margin after every item except the last one in the adapter.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int mSpace;

        public SpaceItemDecoration(int space) {
            // The spacing is given in dp and converted to pixels once, here.
            this.mSpace = PxUtils.dpToPx(space,getActivity());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            final int count = mAdapter.getItemCount();
            final int childCount = parent.getChildAdapterPosition(view);

            outRect.left = 0;
            outRect.top =0;
            outRect.bottom = 0;

            // Compares the view's adapter position with the item count; the last item gets no
            // right margin.
            if (childCount == count - 1) {
                outRect.right = 0;
            } else {
                outRect.right = mSpace;
            }

        }
    }

    /**
     * Asks the parent ValtetroSecondFragment to run its lazy init again; the cast requires that
     * parent type.
     */
    public void reset(){
        ((ValtetroSecondFragment)getParentFragment()).onLazyInitView(null);
    }

    private void showMoreWindow(View view) {
        // The first call builds the window from the heights of the title, the add-device view and
        // the status bar.
        if(mMoreWindow == null){
            // Stays -1 if the platform's status_bar_height dimension cannot be found.
            int statusBarHeight = -1;
            //获取status_bar_height资源的ID
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // Example: a 48 px title, a 56 px add-device view and a 63 px status bar give an
            // offset of 167.
            mMoreWindow = new MoreWindow(getActivity(), tv_list_fragment_title.getHeight() + view_list_fragment_add_device.getHeight() + statusBarHeight);
            mMoreWindow.init();
            // Right after init the window is closed once, and the method then falls through to
            // show it.
            mMoreWindow.closeWindow(iv_list_fragment_add_device);
        }else{
            // Later taps toggle: a showing window is closed and the method returns before the
            // rotate-and-show step.
            if(mMoreWindow.getIsShowing()){
                mMoreWindow.closeWindow(iv_list_fragment_add_device);
                return;
            }
        }
        // Turns the add icon from 0 to 45 degrees while the window opens.
        setRotateAnimation(iv_list_fragment_add_device,0f,45f);
        mMoreWindow.showMoreWindow(view, 0x1c2);
    }

    /**
     * Looks up one camera's device record, then checks on the worker thread whether its P2P source
     * is online and resends the list to the Handler.
     */
    private void getDeviceInfo(final ArrayList<DeviceBaseInfo> fitlerList,int i){
        final CatCameraInfo catCameraInfo = (CatCameraInfo) fitlerList.get(i).getDeviceObj();
        RequestParams params = HttpManager.getGeneralParam(getContext(),"/api/ddm/v1/get_device_info");
        // Uses the uuid of the camera at index i of the list passed in, so the caller's index must
        // point at a camera entry.
        params.put("uuid",catCameraInfo.getUuid());
        GlobalParam.gHttpMethod.getCatCameraDeviceInfo(getContext(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                DDMDevice ddmDevice = (DDMDevice)objs[0];
                // A null record, or an executor already shut down in onDestroy, leaves the camera
                // at online value 3.
                if (ddmDevice != null && !mExecutor.isShutdown()) {

                    // The P2P source address is built from the hardware uid in the device record.
                    final String mVideoSource = "ppcsp2p://"+ddmDevice.getHardware_info().getUid();
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // isDevOnline runs on the worker thread, off the main thread.
                            boolean devOnline = PPCSManager.isDevOnline(mVideoSource, "host1=203.0.113.1&host2=203.0.113.2&host3=203.0.113.3&port=12305&key=YOUR_P2P_KEY&live_threshold=240");
                            // Replaces the 3 set during the list rebuild with 1 for online or 0
                            // for offline.
                            catCameraInfo.setOnoff_line(devOnline ? 1 : 0);
                            Message message = new Message();
                            message.what = 0;
                            // Sends the whole list, so with three cameras the adapter is updated
                            // three times.
                            message.obj = fitlerList;
                            mHandler.sendMessage(message);
                        }
                    });
                }
            }

            // Errors are ignored, so the camera keeps online value 3.
            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onWrong(int errorNo, String errorMSG) {

            }
        });
    }

    /**
     * Intent waiting on runtime permissions; it is cleared once started after a full grant.
     */
    private Intent mIntentAfterPermission = null;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending intent is started only when every requested permission is granted; otherwise
        // a toast points the user to settings.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {

            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> result) {
                if (isOkExactly) {
                    if (mIntentAfterPermission != null) {
                        startActivity(mIntentAfterPermission);
                        mIntentAfterPermission = null;
                    }
                } else {
                    mToastCommon.ToastShow(getActivity(),R.drawable.toast_style_yellow,-1,"未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
            }
        });

        // The camera request code comes from MoreWindow; a grant of the first result lets the
        // window continue its action.
        if(requestCode==MoreWindow.REQUEST_CAMERA){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mMoreWindow.requestSuccess();
            } else {
                mToastCommon.ToastShow(getActivity(),R.drawable.toast_style_yellow,-1,"未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
            }
        }
    }

    private void setRotateAnimation(ImageView imageView, float topDegree, float bottomDegree){
        MyLogger.ddLog(TAG).e("----setRotateAnimation----");
        // Animates the view's rotation property from topDegree to bottomDegree over 300 ms.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(imageView, "rotation", topDegree, bottomDegree);
        transAnim.setDuration(300);//动画时间
        transAnim.start();
        // With auto-cancel on, a later rotation animator on the same image view cancels this one.
        transAnim.setAutoCancel(true);
    }
}
