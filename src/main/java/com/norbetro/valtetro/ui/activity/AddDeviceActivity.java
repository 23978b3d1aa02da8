/*
 * Runs the add-device screen: it loads a product catalogue, scans for Bluetooth Low Energy
 * advertisements, groups the devices it recognises by product ID into a two-column grid, and leads
 * a chosen device on to Wi-Fi configuration once the privacy terms are accepted. On API 21 and
 * later, scan results go to a background HandlerThread for parsing, and each recognised product is
 * then posted as UPDATE_DEVICE_MSG to a second handler that edits the device list and the views.
 * Below API 21 the legacy callback parses directly on its own thread. On API 21 and later a check
 * repeated every 6 seconds drops MAC addresses that have stopped advertising, and drops products
 * left with none. mViewType switches between the scanning, list and confirm panels. Scanning stops
 * while the confirm panel shows and restarts when the user goes back.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydblecore.utils.ByteUtil;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CacheProduct;
import com.valtetro.ydservice.model.PPInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.Manager.NewPrivacyManager;
import com.norbetro.valtetro.Manager.ProductManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.NewFoundDeviceListAdapter;
import com.norbetro.valtetro.common.DeviceSpaceItemDecoration;
import com.norbetro.valtetro.common.FoundDeviceEntity;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.test.DeviceWifiConfigActivity;
import com.norbetro.valtetro.utils.DensityUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Scanning starts only when the product catalogue is non-empty and Bluetooth is on. It stops on
 * pause, on destroy and while a device is being confirmed.
 */
public class AddDeviceActivity extends AppCompatActivity {

    /**
     * Created only below API 21; it parses each advertisement on the callback thread.
     */
    private BluetoothAdapter.LeScanCallback mApiLow21ScanCallback;
    /**
     * Created only on API 21 and later; it forwards each ScanResult to mFoundDeviceHandler instead
     * of parsing inline.
     */
    private ScanCallback mApi21ScanCallback;
    private BluetoothAdapter mBluetoothAdapter;
    private static final String TAG = "AddDeviceActivity";
    /**
     * Holds one entry per product ID, each with the MAC addresses advertising that product and the
     * time each was last seen. updateDeviceList and checkDeviceDismiss edit it on mHandler's
     * thread, and the adapter is handed it after every change.
     */
    private final ArrayList<FoundDeviceEntity> mDevices = new ArrayList<>();
    private NewFoundDeviceListAdapter mAdapter;
    /**
     * Advertisements are parsed only when the device name is null or starts with this prefix.
     */
    private static final String DEVICE_MARK = "Lockin";
    /**
     * Compared case-insensitively with the first two data bytes of a 12-byte manufacturer-data
     * structure that announces a product.
     */
    private static final String NORMAL_MARK = "4C4B";
    /**
     * Compared case-insensitively with the first two data bytes of a 23-byte manufacturer-data
     * structure, whose remainder is only logged.
     */
    private static final String RESPONSE_MARK = "534E";
    private static final int VIEW_TYPE_SCAN = 0;
    private static final int VIEW_TYPE_DEVICE_LIST = 1;
    private static final int VIEW_TYPE_SURE_ADD_DEVICE = 2;
    private static final int REQUEST_ENABLE = 4;
    /**
     * Current panel, one of the three VIEW_TYPE values; it starts at VIEW_TYPE_SCAN.
     */
    private int mViewType = 0;
    private RecyclerView mRvFindDeviceList;
    private LinearLayout emptyList;
    private LinearLayout mLLShowDeviceList;
    private ImageView mIVScanning;
    private ObjectAnimator mAnimator;
    private LinearLayout mLLSureAddDevice;
    private ImageView mIVAddDeviceIcon;
    private TextView mTVAddDeviceName;
    private LinearLayout mLLSearchDevice;
    /**
     * Created lazily by startScanLock or loopCheckDeviceDismiss, so it binds to the looper of
     * whichever thread creates it first. It runs the repeating stale check and applies device
     * updates.
     */
    private CheckDeviceDismissHandler mHandler;
    private final static int START_ACTIVITY_BIND_DEVICE = 1001;
    /**
     * Background thread and handler that receive API 21+ scan results, so record parsing happens
     * off the scan callback.
     */
    private HandlerThread mHandlerThread;
    private FoundDeviceHandler mFoundDeviceHandler;
    private DialogUtils mPrivacyDialog;  // 隐私政策弹框

    /**
     * Holds the activity weakly, so messages still queued after the activity is gone do not keep
     * it alive; once the reference is cleared, each message does nothing.
     */
    private static class CheckDeviceDismissHandler extends Handler {
        private final WeakReference<AddDeviceActivity> mWrfActivity;

        public CheckDeviceDismissHandler(AddDeviceActivity activity) {
            mWrfActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddDeviceActivity activity = mWrfActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case CHECK_DEVICE_MSG:
                    activity.checkDeviceDismiss();// 检查是否有设备消失
                    // Handling a check schedules the next one, so the check repeats every 6
                    // seconds until its messages are removed.
                    activity.loopCheckDeviceDismiss();// 循环检查设备是否消失
                    break;
                case UPDATE_DEVICE_MSG:
                    Bundle bundle = (Bundle) msg.obj;
                    activity.updateDeviceList(bundle.getString("address", ""), bundle.getString("productId", ""));
                    break;
            }
        }
    }

    /**
     * Runs on mHandlerThread's looper and holds the activity weakly. It turns each queued
     * ScanResult into the same raw-bytes call the legacy path makes.
     */
    private static class FoundDeviceHandler extends Handler {

        private final WeakReference<AddDeviceActivity> mWrfActivity;

        public FoundDeviceHandler(AddDeviceActivity activity, Looper looper) {
            super(looper);
            mWrfActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddDeviceActivity activity = mWrfActivity.get();
            switch (msg.what) {
                case FOUND_TARGET_DEVICE_MSG:
                    ScanResult result = (ScanResult) msg.obj;
                    if (activity != null) {
                        activity.resolveScanRecord(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                    break;
            }
        }
    }

    /**
     * CHECK_DEVICE_MSG and UPDATE_DEVICE_MSG go to mHandler; FOUND_TARGET_DEVICE_MSG goes to
     * mFoundDeviceHandler.
     */
    private static final int CHECK_DEVICE_MSG = 1;
    private static final int FOUND_TARGET_DEVICE_MSG = 2;
    private static final int UPDATE_DEVICE_MSG = 3;

    /**
     * 检查设备是否在有效时间内在线
     */
    private void checkDeviceDismiss() {
        // Two-level sweep: stale MACs are removed from each product entry first, then any entry
        // left with no MACs is removed from the list.
        for (int i = 0; i < mDevices.size(); i++) {
            FoundDeviceEntity device = mDevices.get(i);
            HashMap<String, Long> deviceMacs = device.getDeviceMacs();
            Iterator<Map.Entry<String, Long>> it = deviceMacs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> next = it.next();
                // Milliseconds since this MAC's last advertisement, as stamped by
                // updateDeviceList.
                long time = System.currentTimeMillis() - next.getValue();
                // 如果 6 秒内没有收到主动上报的信息，就将改物理锁从列表中移除
                if (time > 6000L) {
                    // Removing through the iterator is what lets the HashMap shrink during
                    // iteration without a ConcurrentModificationException.
                    it.remove();
                }
            }
            if (deviceMacs.size() == 0) {
                mDevices.remove(device);
                // Stepping back makes the loop revisit this index, which now holds the next
                // device. Example: with [A, B] and A emptied at i=0, B moves to index 0 and is
                // checked next.
                i--;
            }
        }
        // The adapter is refreshed even when nothing was removed.
        mAdapter.setData(mDevices);
    }

    private void loopCheckDeviceDismiss() {
        if (mHandler == null) {
            mHandler = new CheckDeviceDismissHandler(this);
        }
        // Clearing any pending check first keeps at most one CHECK_DEVICE_MSG queued, so calls
        // from both startScanLock and the handler do not start parallel loops.
        mHandler.removeMessages(CHECK_DEVICE_MSG);
        mHandler.sendEmptyMessageDelayed(CHECK_DEVICE_MSG, 6000L);
    }

    /**
     * Product catalogue keyed by "0x" plus the four hex digits of an advertised product ID. Scans
     * start only once it has entries.
     */
    private final HashMap<String, CacheProduct> mProductHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_device);
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.e(TAG, "Bluetooth Low Energy not supported.");
            Toast.makeText(getApplicationContext(), "Bluetooth Low Energy is not supported on this device", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The new callback reads mFoundDeviceHandler when a result arrives; onCreate assigns that
        // field at its end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mApi21ScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    Message msg = Message.obtain();
                    msg.what = FOUND_TARGET_DEVICE_MSG;
                    msg.obj = result;
                    mFoundDeviceHandler.sendMessage(msg);
                }
            };
        } else {
            mApiLow21ScanCallback = (device, rssi, scanRecord) -> {
                MyLogger.ddLog(TAG).i("name:" + device.getName() + " mac:" + device.getAddress() + " rssi:" + rssi);
                resolveScanRecord(device, rssi, scanRecord);
            };
        }
        initView();

        // The callback fills the catalogue and starts the first scan. A null or empty result only
        // shows the empty view, so no scan starts here and onResume's size check also skips
        // scanning.
        ProductManager.getInstance(this).getProductForCacheOrNet(new ProductManager.IProductCallback() {
            @Override
            public void onProductCallback(HashMap<String, CacheProduct> productHashMap) {
                if (productHashMap == null || productHashMap.size() == 0) {
                    emptyList.setVisibility(View.VISIBLE);
                    return;
                }
                mProductHashMap.putAll(productHashMap);

                startScanLock();
                emptyList.setVisibility(View.GONE);
            }
        });
        // getLooper waits until the started thread has prepared its looper, so the handler can be
        // built right after start.
        mHandlerThread = new HandlerThread("found_device_thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mFoundDeviceHandler = new FoundDeviceHandler(this, mHandlerThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the scan that onPause stopped, but only once the catalogue has loaded, since no
        // advertisement can be matched without it.
        if (mProductHashMap.size() > 0) {
            startScanLock();
        }
    }

    /**
     * Set by sureAddDevice and read when the add button leads on to Wi-Fi configuration.
     */
    FoundDeviceEntity mCurrentDevice;// 保存当前设备
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the scan and dropping queued checks and updates means nothing changes the list
        // while paused. On API 21+, startScanLock re-arms the check loop on resume.
        stopBleScan();
        if (mHandler != null) {
            mHandler.removeMessages(CHECK_DEVICE_MSG);
            mHandler.removeMessages(UPDATE_DEVICE_MSG);
        }
    }

    /**
     * Records that address was seen now under productId. An existing entry for the product gains
     * or refreshes that address; otherwise a new entry is built from the catalogue. Example: two
     * locks advertising product ID 0A01 end up as one grid item whose map holds both MACs.
     */
    private void updateDeviceList(String address, String productId) {
        // The first update seen while scanning ends the spinner; the panel then switches to the
        // list.
        if (mViewType == VIEW_TYPE_SCAN) {
            stopAnimator();
        }
        // Once a device has been tapped, results still in flight are ignored, so the confirm panel
        // stays on screen.
        if (mViewType == VIEW_TYPE_SURE_ADD_DEVICE) {// 如果设备此时已被点击，表明正准备进行添加设备，故接下来数据不进行处理
            return;
        }
        mViewType = VIEW_TYPE_DEVICE_LIST;
        showViewType();

        FoundDeviceEntity info = null;
        // Only this method adds entries, and only when none has the productId, so at most one
        // entry can match.
        for (int i = 0; i < mDevices.size(); i++) {
            FoundDeviceEntity deviceInfo = mDevices.get(i);
            if (deviceInfo.getProductId().equals(productId)) {
                info = deviceInfo;
            }
        }
        if (info != null) {
            info.getDeviceMacs().put(address, System.currentTimeMillis());
        } else {
            HashMap<String, Long> map = new HashMap<>();
            map.put(address, System.currentTimeMillis());

            FoundDeviceEntity newInfo = new FoundDeviceEntity();
            newInfo.setDeviceMacs(map);
            // The name, large icon and model come from the same "0x" key that resolveScanRecord
            // checked before posting.
            newInfo.setDeviceName(Objects.requireNonNull(mProductHashMap.get("0x" + productId)).getProductName());
            newInfo.setDeviceIcon(Objects.requireNonNull(mProductHashMap.get("0x" + productId)).getLargeIcon());
            newInfo.setModel(Objects.requireNonNull(mProductHashMap.get("0x" + productId).getModel()));
            newInfo.setProductId(productId);
            mDevices.add(newInfo);
        }
        mAdapter.setData(mDevices);
    }

    private void startScanLock() {
        // Returns without scanning while Bluetooth is off; the REQUEST_ENABLE reply in
        // onActivityResult calls this again.
        if (!mBluetoothAdapter.isEnabled()) {
            MyLogger.ddLog(TAG).i("startScanLock ble is disable");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MyLogger.ddLog(TAG).i("startLeScan < 21");
            // The legacy callback posts updates to mHandler, so the handler is created before
            // scanning starts.
            if (mHandler == null) {
                mHandler = new CheckDeviceDismissHandler(this);
            }
            mBluetoothAdapter.startLeScan(mApiLow21ScanCallback);
        } else {
            MyLogger.ddLog(TAG).i("startLeScan >= 21");

            // Low-latency mode with no scan filters, so every advertisement reaches the callback;
            // filtering happens in resolveScanRecord.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            // getBluetoothLeScanner can return null while Bluetooth is off; nothing is started
            // then.
            if (scanner != null) {
                scanner.startScan(null, settings, mApi21ScanCallback);
                loopCheckDeviceDismiss();
            } else {
                Log.d(TAG, "startScanLock: scanner is null");
            }
        }
    }

    /**
     * Walks the raw advertisement as a chain of AD structures, each a length byte followed by a
     * type byte and length-1 data bytes. It works on the hex text, so each byte is two characters.
     */
    private void resolveScanRecord(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // 设备名为空或以 Lockin 开头时才解析广播数据
        if (((device.getName() == null) || device.getName().startsWith(DEVICE_MARK))) {
            try {
                String record = ByteUtil.bytesToHex(scanRecord);

                while (record.length() > 0) {
                    // Example: a length byte of 0C gives 12. The type is the next two characters
                    // and the data the following 22 characters (11 bytes). The record then
                    // advances (12 + 1) * 2 = 26 characters to the next structure.
                    int length = Integer.parseInt(record.substring(0, 2), 16);
                    // A zero length ends the walk, because the unused tail of a raw scan record is
                    // zero-filled.
                    if (length == 0) {
                        return;
                    }
                    String type = record.substring(2, 4);
                    String data = record.substring(4, 4 + (length - 1) * 2);
                    record = record.substring((length + 1) * 2);

                    // Type FF is manufacturer-specific data.
                    if ((length == 12) &&
                            (type.equalsIgnoreCase("FF")) &&
                            (data.substring(0, 4).equalsIgnoreCase(NORMAL_MARK))) {

                        // Characters 16 to 20 of the data are data bytes 8 and 9, kept as four hex
                        // digits.
                        String productId = data.substring(16, 20);// 厂商数据中的产品型号字段

                        // Products missing from the catalogue are dropped here, so
                        // updateDeviceList only sees known IDs.
                        if (mProductHashMap.containsKey("0x" + productId)) {
                            Bundle bundle = new Bundle();
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_MSG;
                            bundle.putString("productId", productId);
                            bundle.putString("address", device.getAddress());
                            message.obj = bundle;
                            // The update is posted rather than applied, so list and view changes
                            // run on mHandler's thread whichever thread parsed the record.
                            mHandler.sendMessage(message);
                        }

                    }

                    if ((length == 23) &&
                            (type.equalsIgnoreCase("FF")) &&
                            (data.substring(0, 4).equalsIgnoreCase(RESPONSE_MARK))) {
                        // Everything after the two-byte mark is logged and nothing else uses it.
                        String response = data.substring(4);
                        Log.d("zc", "resolveScanRecord: sn " + response);
                    }
                }
            } catch (Exception e) {
                // A truncated structure makes substring or parseInt throw. That ends parsing of
                // this record and is only logged.
                MyLogger.ddLog(TAG).e("resolveScanRecord e: " + e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both queues are cleared before the thread quits. quitSafely lets messages already due
        // finish and then stops the looper.
        stopBleScan();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mFoundDeviceHandler != null) {
            mFoundDeviceHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    private void stopBleScan() {
        // The adapter is null when onCreate finished early for lack of BLE, and onDestroy still
        // calls this.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.stopLeScan(mApiLow21ScanCallback);
        } else {
            if (mApi21ScanCallback != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mApi21ScanCallback);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // From the confirm panel, Back returns to the list and restarts the scan that
        // sureAddDevice stopped. From the other panels it leaves as usual.
        if (mViewType == VIEW_TYPE_SURE_ADD_DEVICE) {
            mViewType = VIEW_TYPE_DEVICE_LIST;
            startScanLock();
            showViewType();
        } else {
            super.onBackPressed();
        }
    }

    private CustomTitlebar mToolbar;

    private void initView() {
        mToolbar = findViewById(R.id.titlebar);
        // The title bar's left button behaves like onBackPressed, except that it calls finish
        // directly.
        mToolbar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                if (mViewType == VIEW_TYPE_SURE_ADD_DEVICE) {
                    mViewType = VIEW_TYPE_DEVICE_LIST;
                    startScanLock();
                    showViewType();
                } else {
                    finish();
                }
            }
        });

        mRvFindDeviceList = findViewById(R.id.rvFindDeviceList);
        emptyList = findViewById(R.id.emptyList);
        mLLShowDeviceList = findViewById(R.id.ll_show_device_list);

        mLLSureAddDevice = findViewById(R.id.ll_sure_add_device);
        mLLSearchDevice = findViewById(R.id.ll_search_device);
        mIVAddDeviceIcon = findViewById(R.id.ivDeviceIcon);
        mTVAddDeviceName = findViewById(R.id.tvDeviceName);

        mIVScanning = findViewById(R.id.iv_scan);

        findViewById(R.id.tvSureAddDevice).setOnClickListener(view -> {
            // 设备添加流程
            NewPrivacyManager.checkAppPrivacy(GlobalParam.mUserInfo.getPhone(), 2, mCurrentDevice.getModel(),
                    null, new NewPrivacyManager.Callback() {
                        @Override
                        public void onResult(String everShow, final PPInfo ppInfo) {
                            showPrivacyPoliciesNew(ppInfo, new PPDlgBtnListener() {
                                @Override
                                public void onConfirm() {
                                    // 弹窗确认
                                    NewPrivacyManager.markDown(null, 2, null, ppInfo.userAgreementVer + "&" + ppInfo.privacyPolicyVer);

                                    MyLogger.ddLog(TAG).e("NewFoundDeviceListAdapter e: " + mCurrentDevice.toString());
                                    Intent deviceConfigIntent = new Intent(AddDeviceActivity.this, DeviceWifiConfigActivity.class);
                                    deviceConfigIntent.putExtra("bind_device_name", mCurrentDevice.getDeviceName());
                                    deviceConfigIntent.putExtra("bind_device_icon", mCurrentDevice.getDeviceIcon());
                                    deviceConfigIntent.putExtra("bind_device_pid", mCurrentDevice.getProductId());
                                    // A RESULT_OK reply to this request finishes this activity in
                                    // onActivityResult.
                                    startActivityForResult(deviceConfigIntent, START_ACTIVITY_BIND_DEVICE);
                                }
                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                        @Override
                        public void onWrong() {

                        }
                    });
        });
        // With Bluetooth off, offers the system enable request. A RESULT_OK reply starts a scan in
        // onActivityResult once the catalogue has loaded.
        if (!mBluetoothAdapter.isEnabled()) {
            DialogUtils dialog = new DialogUtils(this);
            dialog.setContent(getString(R.string.please_open_bluetooth));
            dialog.setOkBtnText(getString(R.string.open));
            dialog.setCancelBtnText(getString(R.string.cancel));
            dialog.setContentCenter(true);
            dialog.setOkListener(() -> {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE);
            });
            dialog.show();
        }

        // Two-column grid; the decoration is given the same column count and 12 dp spacing both
        // ways.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRvFindDeviceList.setLayoutManager(layoutManager);
        mRvFindDeviceList.addItemDecoration(new DeviceSpaceItemDecoration(2, DensityUtils.dp2px(this, 12), DensityUtils.dp2px(this, 12)));
        mAdapter = new NewFoundDeviceListAdapter(this, new NewFoundDeviceListAdapter.IDeviceItemListener() {
            @Override
            public void onClickItem(FoundDeviceEntity info) {
                // Tapping a grid item moves to the confirm panel for that product.
                sureAddDevice(info);
            }
        });
        mAdapter.setData(mDevices);
        mRvFindDeviceList.setAdapter(mAdapter);

        // mViewType is still VIEW_TYPE_SCAN here, so this shows the search panel and its icon
        // starts spinning.
        showViewType();
        startAnimator();

        // The permission check runs in either case. When no location provider is on, the user is
        // also offered the location settings.
        if (!checkGPSIsOpen()) {
            DialogUtils mUtils = new DialogUtils(this);
            mUtils.setContent(getString(R.string.please_open_location));
            mUtils.setOkBtnText(getString(R.string.open_setting));
            mUtils.setCancelBtnText(getString(R.string.cancel));
            mUtils.setOkListener(() -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            });
            mUtils.show();
            checkPermission();
        } else {
            checkPermission();
        }
    }

    private boolean checkPermission() {
        // Below API 23 permissions are granted at install, so true is returned. From API 31 the
        // Bluetooth runtime permissions are added to the two location ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
            }
            return PermissionHelper.checkPermission(this, permissions);
        }
        return true;
    }

    public boolean checkGPSIsOpen() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Returns true when either the GPS or the network location provider is enabled.
        boolean isGPSProviderEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isNetworkProviderEnable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPSProviderEnable || isNetworkProviderEnable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> result) {
                // When the grant is incomplete, the dialog offers this app's system details page,
                // built from its package name, to grant it there.
                if (!isOkExactly) {
                    DialogUtils dialog = new DialogUtils(AddDeviceActivity.this);
                    dialog.setContent(getString(R.string.please_open_location_permission));
                    dialog.setOkBtnText(getString(R.string.open_setting));
                    dialog.setCancelBtnText(getString(R.string.cancel));
                    dialog.setOkListener(() -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    });
                    dialog.show();
                }
            }
        });
    }

    private void startAnimator() {
        // One full turn per second, linear and repeating until stopAnimator cancels it.
        mAnimator = ObjectAnimator.ofFloat(mIVScanning, "rotation", 0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    private void stopAnimator() {
        // cancel runs only while the spinner is still running.
        if (mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void sureAddDevice(FoundDeviceEntity device) {
        // Setting the view type first also makes updateDeviceList ignore results already queued.
        mViewType = VIEW_TYPE_SURE_ADD_DEVICE;
        stopBleScan();
        showViewType();
        ImageLoader.getInstance().displayImage(device.getDeviceIcon(), mIVAddDeviceIcon);
        mTVAddDeviceName.setText(device.getDeviceName());
        mCurrentDevice = device;
    }

    /**
     * Each of the three view types makes exactly one panel visible; any other value leaves
     * visibility unchanged.
     */
    private void showViewType() {
        if (mViewType == VIEW_TYPE_SCAN) {
            mLLSearchDevice.setVisibility(View.VISIBLE);
            mLLShowDeviceList.setVisibility(View.GONE);
            mLLSureAddDevice.setVisibility(View.GONE);

        } else if (mViewType == VIEW_TYPE_DEVICE_LIST) {
            mLLSearchDevice.setVisibility(View.GONE);
            mLLShowDeviceList.setVisibility(View.VISIBLE);
            mLLSureAddDevice.setVisibility(View.GONE);
        } else if (mViewType == VIEW_TYPE_SURE_ADD_DEVICE) {
            mLLSearchDevice.setVisibility(View.GONE);
            mLLShowDeviceList.setVisibility(View.GONE);
            mLLSureAddDevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are acted on, so a cancelled enable request or configuration
        // leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case START_ACTIVITY_BIND_DEVICE:
                    finish();
                    break;
                // 蓝牙已打开，可以开始扫描
                case REQUEST_ENABLE:
                    if (mProductHashMap.size() > 0) {
                        startScanLock();
                    }
                    break;
            }
        }
    }

    /**
     * Lets the tap handler decide what happens after the terms dialog is confirmed or cancelled.
     */
    interface PPDlgBtnListener {
        void onConfirm();

        void onCancel();
    }

    // 展示隐私政策弹框
    final void showPrivacyPoliciesNew(final PPInfo ppInfo, PPDlgBtnListener listener) {
        // Returns without calling either listener while a terms dialog is already showing, so
        // repeated taps do not stack dialogs.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }

        mPrivacyDialog = new DialogUtils(this);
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
                // Opens the user agreement from its HTML and PDF locations, naming the PDF after
                // agreeName.
                HttpRequestUtils.toHtmlPage(AddDeviceActivity.this, ppInfo.userAgreementHtmlUrl,
                        ppInfo.userAgreementPdfUrl, ppInfo.agreeName + ".pdf", "用户协议");
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                // Opens the privacy policy the same way, naming the PDF after priName.
                HttpRequestUtils.toHtmlPage(AddDeviceActivity.this, ppInfo.privacyPolicyHtmlUrl,
                        ppInfo.privacyPolicyPdfUrl, ppInfo.priName + ".pdf", "隐私政策");
            }
        });
        mPrivacyDialog.showPrivacyPolicies(true);
    }
}
