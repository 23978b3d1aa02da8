/*
 * Lets the user confirm or pick a Wi-Fi network for a device and uploads it, with an optional
 * location, to the server. onCreate reads the device uuid, coordinates, address and a jump_from
 * flag from the launching intent, and preselects the network WifiAdmin reports. Tapping the
 * network row opens a popup list of scan results, and a pick there replaces the SSID and BSSID to
 * send. The next-step button sends one request for a sensor, or two chained requests for a lock
 * when jump_from is 1. Request outcomes are posted to mUIHandler, which either returns address and
 * SSID with RESULT_OK or shows an error dialog whose OK button closes the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.WifiAdmin;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.PxUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

public class SelectSensorWifiActivity extends AppCompatActivity {
    public static final String TAG = "SelectSensorWifiActivity";

    /**
     * Message codes for mUIHandler: UI_MSG_UPLOAD_SUCCESS returns a result and closes the screen,
     * while UI_MSG_UPLOAD_FAIL carries the error text in obj and opens a dialog.
     */
    private static final int UI_MSG_UPLOAD_SUCCESS = 1;
    private static final int UI_MSG_UPLOAD_FAIL = 2;

    private ToastCommon mToastCommon;
    private WifiAdmin mWifiAdmin;
    /**
     * Coordinates from the launching intent are 0 when the extras are absent, and an mCurLon of 0
     * makes both uploads leave out the location fields.
     */
    private double mCurLan;
    private double mCurLon;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.tv_wifi_name)
    TextView tv_wifi_name;

    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;

    @BindView(R.id.btn_next_step)
    Button btn_next_step;

    @BindView(R.id.rl_wifi_list)
    RelativeLayout rl_wifi_list;


    private String mCurUuid;    //网关的uuid
    private String mCurSSID;  //当前连接的wifi，需要上传
    private String mCurMac;      //当前连接的wifi的mac

    /**
     * The address from the intent is sent only together with the coordinates, but it is always put
     * into the success result.
     */
    private String address;

    /**
     * Chooses the upload path: 1 uses the lock endpoints, and any other value, including the
     * default 0 for a missing extra, uses the sensor endpoint.
     */
    private int mJumpFrom;

    private PopupWindow popupWindow;
    private boolean mPupShowFlag = false;
    private ScanResult mCurScanResult;
    /**
     * Holds the scan results shown in the current popup; the item click listener indexes into this
     * field, so it has to be the same list the adapter was given.
     */
    private List<ScanResult> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_select_sensor_wifi);
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);
        ButterKnife.bind(this);

        mCurLan = getIntent().getDoubleExtra("latitude", 0);
        mCurLon = getIntent().getDoubleExtra("longitude", 0);
        mCurUuid = getIntent().getStringExtra("extra_uuid");
        address = getIntent().getStringExtra("address");
        mJumpFrom = getIntent().getIntExtra("jump_from", 0);

        mToastCommon = ToastCommon.createToastConfig();
        // The network WifiAdmin reports at start becomes the default SSID and BSSID to upload, and
        // picking a row in the popup later overwrites both.
        mWifiAdmin = new WifiAdmin(this);
        tv_wifi_name.setText(mWifiAdmin.getSSID());
        mCurSSID = mWifiAdmin.getSSID();
        mCurMac = mWifiAdmin.getBSSID();

        // Only the left icon is handled; it finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
    }

    @OnClick(R.id.rl_wifi_list)
    public void showWifiDialog() {
        showPopupWindow(rl_wifi_list);
    }

    @OnClick(R.id.btn_next_step)
    public void uploadGeoAndWifi() {
        // 1: opened from the lock settings
        if (mJumpFrom == 1) {
            uploadLockGeoAndWifi();
        } else {
            uploadSensorGeoAndWifi();
        }
    }

    /**
     * 上传设备的geo信息、wifi信息
     */
    public void uploadSensorGeoAndWifi() {
        // A null parameter set ends the method with no request and no feedback, leaving the screen
        // open.
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), HttpUrl.METHOD_MODIFY_SENSOR_UPLOAD_GEO_AND_WIFI);
        if (params == null) return;
        params.put("uuid", mCurUuid);
        // Location fields are sent only when longitude is nonzero; latitude is never tested on its
        // own. The radius is always 300, so a longitude of 116.4 sends lon, lat, radius 300 and
        // address.
        if (mCurLon != 0) {
            params.put("lon", "" + mCurLon);
            params.put("lat", "" + mCurLan);
            params.put("radius", "" + 300);
            params.put("address", "" + address);
        }
        // mac and ssid are always sent, whether they came from onCreate or from a popup pick.
        params.put("mac", mCurMac);
        params.put("ssid", mCurSSID);

        // Callbacks post to mUIHandler, so toast, dialog and finish run on the main thread.
        // onError posts the failure message as well, so the dialog is shown on that path too.
        GlobalParam.gHttpMethod.uploadSensorGeoAndWifi(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                mUIHandler.sendEmptyMessage(UI_MSG_UPLOAD_SUCCESS);
            }

            @Override
            public void onWrong(int errcode, String errmsg) {
                Message message = new Message();
                message.what = UI_MSG_UPLOAD_FAIL;
                message.obj = errmsg;
                mUIHandler.sendMessage(message);
            }

            @Override
            public void onError(int errcode, String msg) {
                Message message = new Message();
                message.what = UI_MSG_UPLOAD_FAIL;
                message.obj = msg;
                mUIHandler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the same fields as the sensor upload to the lock geo_info path, but success does not
     * close the screen. It chains updateGeoAutounlock(3), so RESULT_OK is returned only after both
     * requests succeed, and a failure in either one shows the error dialog.
     */
    public void uploadLockGeoAndWifi() {
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), "/api/lock/v1/geo_info");
        if (params == null) return;
        params.put("uuid", mCurUuid);
        if (mCurLon != 0) {
            params.put("lon", "" + mCurLon);
            params.put("lat", "" + mCurLan);
            params.put("radius", "" + 300);
            params.put("address", "" + address);
        }
        params.put("mac", mCurMac);
        params.put("ssid", mCurSSID);

        GlobalParam.gHttpMethod.uploadLockGeoInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                // 更新地理位置开关设置
                updateGeoAutounlock(3);
            }

            @Override
            public void onWrong(int errcode, String errmsg) {
                Message message = new Message();
                message.what = UI_MSG_UPLOAD_FAIL;
                message.obj = errmsg;
                mUIHandler.sendMessage(message);
            }

            @Override
            public void onError(int errcode, String msg) {
                Message message = new Message();
                message.what = UI_MSG_UPLOAD_FAIL;
                message.obj = msg;
                mUIHandler.sendMessage(message);
            }
        });
    }

    /**
     * Sends only auto_unlock besides what getGeneralParam supplies, and its success is what posts
     * UI_MSG_UPLOAD_SUCCESS on the lock path. A null parameter set here returns silently even
     * though the geo upload already went through.
     */
    private void updateGeoAutounlock(final int autoUnlock) {
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), "/api/lock/v1/lock/geo_autounlock");
        if (params == null) return;
        params.put("auto_unlock", "" + autoUnlock);

        GlobalParam.gHttpMethod.uploadLockGeoAutoUnlock(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                mUIHandler.sendEmptyMessage(UI_MSG_UPLOAD_SUCCESS);
            }

            @Override
            public void onWrong(int errcode, String errmsg) {
                Message message = new Message();
                message.what = UI_MSG_UPLOAD_FAIL;
                message.obj = errmsg;
                mUIHandler.sendMessage(message);
            }

            @Override
            public void onError(int errcode, String msg) {
                Message message = new Message();
                message.what = UI_MSG_UPLOAD_FAIL;
                message.obj = msg;
                mUIHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it binds to the main looper and handleMessage runs there.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UI_MSG_UPLOAD_SUCCESS:
                    mToastCommon.ToastShow(SelectSensorWifiActivity.this, R.drawable.toast_style, -1, "设置完成");

                    // The returned ssid is mCurSSID, so it reflects a network chosen in the popup
                    // rather than the one read in onCreate.
                    Intent intentResult = new Intent();
                    intentResult.putExtra("address", address);
                    intentResult.putExtra("ssid", mCurSSID);
                    setResult(RESULT_OK, intentResult);
                    finish();
                    break;
                // Both failure callbacks put their message String in obj, and the cast below
                // relies on that.
                case UI_MSG_UPLOAD_FAIL:
                    //错误信息
                    String errMsg = (String) msg.obj;
                    DialogUtils dialogUtils = new DialogUtils(SelectSensorWifiActivity.this);
                    dialogUtils.setTitle(getString(R.string.title_hint));
                    dialogUtils.setContent(errMsg);
                    dialogUtils.setOkBtnText(getString(R.string.ok));
                    // Closing the dialog finishes without setResult, so the caller sees
                    // RESULT_CANCELED after a failure.
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    dialogUtils.show();
                    break;
            }
        }
    };

    /**
     * Shows one row per ScanResult with its SSID. It keeps the caller's list by reference, so
     * getCount and getView always read that list.
     */
    public class WifiListAdapter extends BaseAdapter {

        private List<ScanResult> mList;
        private LayoutInflater mInflater;

        public WifiListAdapter(Context context, List<ScanResult> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ScanResult; the popup's click listener reads
            // the result from list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when no view is recycled, and its TextView is cached in a
            // ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.wifi_list_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.mTvWifiName = (TextView) convertView.findViewById(R.id.tv_wifiname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTvWifiName.setText(mList.get(position).SSID);
            return convertView;
        }

        private class ViewHolder {
            public TextView mTvWifiName;
        }
    }

    /**
     * Builds a new popup on every call, and the list and popupWindow fields are replaced by the
     * newest ones.
     */
    public void showPopupWindow(View view) {
        mPupShowFlag = true;
        // 加载布局
        mWifiAdmin.startScan();
        // The list is read right after startScan is called, so the popup shows whatever
        // getWifiList_2_4G returns at that moment.
        list = mWifiAdmin.getWifiList_2_4G();

        View contentView = LayoutInflater.from(this).inflate(R.layout.wifi_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_wifilist);
        WifiListAdapter adapter = new WifiListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick replaces both the SSID and the BSSID that the next upload sends, updates
                // the label and closes the popup.
                mCurScanResult = list.get(position);
                mCurSSID = mCurScanResult.SSID;
                mCurMac = mCurScanResult.BSSID;
                tv_wifi_name.setText(mCurSSID);
                dispearPopWindow();
            }
        });

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dpToPx(350, this), true);
        // The popup was created full width, 350 dp tall (converted to pixels by PxUtils) and
        // focusable.
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.psts_background_tab));
        // Anchored just below the view passed in, which is the network row from showWifiDialog.
        popupWindow.showAsDropDown(view);
        popupWindow.setOutsideTouchable(true);

        //自定义popwindow动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
    }

    /**
     * Does nothing when no popup has been created yet; otherwise it dismisses the popup and clears
     * mPupShowFlag.
     */
    private void dispearPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            mPupShowFlag = false;
        }
    }

}
