/*
 * Lets the user pick a Wi-Fi network and type its password before device binding goes on. onCreate
 * builds the screen through initUI, which fills in the SSID and password from the current
 * connection or from rows read through WifiDao, and checkWifi schedules turning Wi-Fi on. Tapping
 * the network row opens a popup list backed by the shared list field. A background HandlerThread
 * then rescans every three seconds and posts each list change to the UI thread. toNext stores the
 * chosen pair, then either starts BindLockActivity or hands the pair back as a result, depending
 * on the "from" extra.
 */
package com.norbetro.valtetro.test;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valtetro.ydservice.model.WifiInfo;
import com.norbetro.valtetro.Manager.WifiAdmin;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.sql.WifiDao;
import com.norbetro.valtetro.ui.activity.BaseActivity;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

import net.qiujuer.genius.ui.widget.Button;

public class DeviceWifiConfigActivity extends BaseActivity {

    private static final String TAG = DeviceWifiConfigActivity.class.getSimpleName();


    private EditText edit_wifi_pwd;

    private TextView tv_name;

    private Button btn_next_step;

    private TextView iv_arrow;

    private ImageView iv_arrow1;
    private RelativeLayout mRoot;
    private Button btn_start_add;

    private Timer timer;
    /**
     * State for the password visibility toggle. The click handler only tests for "显示", so this
     * starting value takes the else branch on the first tap and reveals the password.
     */
    private String isShow="展示";

    private  ImageView iv_hide;

    private PopupWindow popupWindow;

    private WifiListAdapter wifiListAdapter;

    private ToastCommon mToastCommon;

    private WifiAdmin mWifiAdmin;

    private List<ScanResult> list;

    private String mFrom;

    /**
     * Cleared only when the user confirms the no-password dialog. Nothing sets it back to true, so
     * later taps with an empty password skip the dialog.
     */
    private boolean needPwd = true;

    private static final int MSG_OPEN_WIFI = 1;

    /**
     * True while the network popup is open; onBackPressed reads it to decide whether to dismiss
     * the popup.
     */
    private boolean mPupShowFlag = false;

    /**
     * Request code for BindLockActivity. onActivityResult also compares the result code against
     * this same value.
     */
    private static final int START_ACTIVITY_SEND_SSID_PASSWORD = 1001;

    public static final int VIEW_TYPE_NORMAL = 0;

    /**
     * initUI builds views only for VIEW_TYPE_NORMAL, and this field keeps that value.
     */
    private int mViewType = VIEW_TYPE_NORMAL;

    /**
     * Nothing sets this to true, so picking a network always clears the password field before the
     * stored-password lookup.
     */
    private boolean mQuitBind = false;

    private CustomTitlebar titlebar;

    private String mCurSSID;
    private String mCurPwd;
    private ScanResult mCurScanResult;

    private static final int EVENT_SCAN_WIFI_REFRESH = 1000;
    private static final int EVENT_SCAN_WIFI_STOP = 1001;
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;

    /**
     * Written on the scan thread for each scan result and reset to -1 before every inner loop, so
     * they describe only the current result.
     */
    private int replaceTo ;
    private int replaceFrom ;

    /**
     * Created with the activity on the main thread, so it runs on the main looper. The scan thread
     * posts every list mutation through it.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A delayed MSG_OPEN_WIFI can arrive after the user leaves; this check skips it once
            // the activity is finishing.
            if (DeviceWifiConfigActivity.this.isFinishing()){
                return;
            }

            if (msg.what == MSG_OPEN_WIFI) {
                mWifiAdmin.openWifi();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI later inflates this same layout again and replaces the content, and every view
        // lookup afterwards goes through that second copy in mRoot.
        setContentView(R.layout.activity_device_wifi_config);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();

        mFrom = getIntent().getStringExtra("from");
        mWifiAdmin = new WifiAdmin(this);

        if (mWifiAdmin.getCuurentConfiguration() != null) {
            mWifiAdmin.getSecurity(mWifiAdmin.getCuurentConfiguration());
        }

        // 从二维码扫描后会携带参数 model 和 productId
        String action = getIntent().getAction();
        String model = null;
        String productId = null;

        // Only a VIEW intent carries a URI. The query values read here are only logged.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = getIntent().getData();
            if (data != null) {
                model = data.getQueryParameter("model");
                productId = data.getQueryParameter("productId");
            }
        }

        MyLogger.ddLog(TAG).e("action: " + action + ", model: " + model + ", productId: " + productId);

        // initUI reads the current Wi-Fi state before checkWifi schedules turning Wi-Fi on, so a
        // screen opened with Wi-Fi off shows stored data instead.
        initUI(mViewType);
        checkWifi();
    }

    void resetView() {
        mRoot = null;
    }



    /**
     * Inflates the screen and wires its listeners. It fills in the SSID and password from the live
     * connection when Wi-Fi is on, otherwise from the last stored row, and otherwise shows the
     * placeholder that toNext refuses.
     */
    void initUI(int viewType) {
        if (viewType == VIEW_TYPE_NORMAL) {
            resetView();
            LayoutInflater inflater = LayoutInflater.from(DeviceWifiConfigActivity.this);
            mRoot = (RelativeLayout) inflater.inflate(R.layout.activity_device_wifi_config, null);
            setContentView(mRoot);

            titlebar = (CustomTitlebar) mRoot.findViewById(R.id.titlebar);

            // Only the left title bar icon is handled; it closes the screen without any result.
            titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                @Override
                public void performAction(View view) {
                    if (view.getId() == R.id.iv_left) {
                        DeviceWifiConfigActivity.this.finish();
                    }
                }
            });

            iv_arrow = (TextView) mRoot.findViewById(R.id.iv_arrow);
            iv_arrow1 = (ImageView) mRoot.findViewById(R.id.iv_arrow1);
            iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(iv_arrow);
                }
            });

            tv_name = (TextView) mRoot.findViewById(R.id.tv_name);
            btn_next_step = (Button) mRoot.findViewById(R.id.btn_next_step);

            //下一步
            edit_wifi_pwd = (EditText) mRoot.findViewById(R.id.edit_wifi_pwd);
            edit_wifi_pwd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String mSSID = s.toString();
                    // The next button turns clickable and black only at eight or more characters.
                    // For example, "abc1234" (7) stays grey and "abc12345" (8) enables it.
                    if (TextUtils.isEmpty(mSSID)||mSSID.length()<8) {
                        btn_next_step.setClickable(false);
                        btn_next_step.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_btn_grey_bg));
                        btn_next_step.setTextColor(Color.WHITE);
                    } else {
                        btn_next_step.setClickable(true);
                        btn_next_step.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_btn_black_bg));
                        btn_next_step.setTextColor(Color.WHITE);
                    }

                }
            });

            if (mWifiAdmin.isWifiOpen()) {
                // Drops the first and last character of the SSID, so a quoted value such as
                // "\"Home\"" becomes Home.
                mCurSSID = mWifiAdmin.getSSID().substring(1, mWifiAdmin.getSSID().length() - 1);

                android.net.wifi.WifiInfo currentWifi = mWifiAdmin.getWifiInfo();

                int frequency = 0;

                if (currentWifi != null) {
                    frequency = currentWifi.getFrequency();
                    // Frequencies between 4900 and 5900 MHz are 5 GHz networks. For one of those,
                    // such as 5180, tv_name keeps its layout text while mCurSSID is still set.
                    if (!(frequency > 4900 && frequency < 5900)) {
                        tv_name.setText(mCurSSID);
                    }
                }

                tv_name.setTextColor(getResources().getColor(R.color.text_color_black1));

                List<WifiInfo> mWifiInfos = new WifiDao(this).queryForAll();

                // There is no break, so if several stored rows share the SSID, the last one's
                // password is the one shown.
                for (WifiInfo info : mWifiInfos) {
                    if (info.getSsid().equals(mCurSSID)) {
                        edit_wifi_pwd.setText(info.getPwd());
                    }
                }

            } else {
                // 如果没有打开wifi 重新获取上次成功连接过的wifi信息
                List<WifiInfo> mWifiInfos = new WifiDao(this).queryForAll();
                WifiInfo info = null;

                // An empty table leaves info null, which leads to the grey placeholder text below.
                if (mWifiInfos.size() >= 1) {
                    info = mWifiInfos.get(mWifiInfos.size() - 1);
                }

                if (info != null) {
                    tv_name.setText(info.getSsid());
                    mCurSSID = info.getSsid();
                    edit_wifi_pwd.setText(info.getPwd());
                } else {
                    tv_name.setTextColor(getResources().getColor(R.color.grey_400));
                    // toNext compares against this exact text to block progress until a network is
                    // chosen.
                    tv_name.setText("请连接Wi-Fi网络");
                }
            }

            iv_hide = (ImageView) mRoot.findViewById(R.id.iv_hide);
            iv_hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isShow.equals("显示")){
                        iv_hide.setImageDrawable(getResources().getDrawable(R.mipmap.close_password));
                        isShow = "隐藏";
                        edit_wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    }else{
                        iv_hide.setImageDrawable(getResources().getDrawable(R.mipmap.show_password));
                        isShow = "显示";
                        edit_wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }

                }
            });

            // setOnClickListener makes a view clickable. The state from the password watcher is
            // saved here and restored after the listener is attached.
            final boolean nextClickable = btn_next_step.isClickable();
            btn_next_step.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toNext();
                }
            });
            btn_next_step.setClickable(nextClickable);

        }
    }

    /**
     * Turns Wi-Fi on, starts a scan and shows the networks known right now in a full-screen popup.
     * It then starts a fresh scan thread that keeps merging new results into the same list.
     */
    public void showPopupWindow(View view) {

        iv_arrow1.setImageResource(R.mipmap.more_arrow_down);
        mPupShowFlag = true;


        mWifiAdmin.openWifi();
        mWifiAdmin.startScan();

        // The synchronized wrapper is also the lock object the scan thread holds while it reads
        // the list.
        list = Collections.synchronizedList(mWifiAdmin.getWifiListAllType());

        View contentView = LayoutInflater.from(this).inflate(R.layout.wifi_list, null);

        final ListView lvWifiList = (ListView) contentView.findViewById(R.id.lv_wifilist);

        wifiListAdapter = new WifiListAdapter(DeviceWifiConfigActivity.this, list);
        contentView.findViewById(R.id.rl_click_no).setClickable(true);
        contentView.findViewById(R.id.rl_click_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispearPopWindow();
            }
        });

        lvWifiList.setAdapter(wifiListAdapter);
        lvWifiList.setDivider(null);

        lvWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurScanResult = list.get(position);
                // Only 2.4 GHz entries (below 3000 MHz) can be chosen. Tapping a 5 GHz entry does
                // nothing and leaves the popup open.
                if (mCurScanResult.frequency < 3000) {
                    mCurSSID = mCurScanResult.SSID;
                    tv_name.setText(mCurSSID);
                    if (!mQuitBind) {
                        edit_wifi_pwd.setText("");
                    }

                    // Unlike initUI, this lookup stops at the first stored row whose SSID matches.
                    List<WifiInfo> mWifiInfos = new WifiDao(DeviceWifiConfigActivity.this).queryForAll();

                    for (WifiInfo info : mWifiInfos) {
                        if (TextUtils.equals(info.getSsid(), mCurSSID)) {
                            edit_wifi_pwd.setText(info.getPwd());
                            break;
                        }
                    }

                    dispearPopWindow();


                }
            }
        });

        // The final true makes the popup focusable, so it takes key and touch input while it is
        // shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法关闭popWindow
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.psts_background_tab));

        popupWindow.showAsDropDown(view);
        // Set after the popup is shown. Together with the background drawable, it lets touches
        // outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_arrow1.setImageResource(R.mipmap.icon_right_arrow);
            }
        });

        // Stops any scan thread left by an earlier popup, so repeated opens do not run several
        // refresh loops at once.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
        // Starts the refresh loop at once. EventHandler re-posts itself every 3000 ms after that.
        mEventHandler.sendEmptyMessage(EVENT_SCAN_WIFI_REFRESH);
    }

    /**
     * Closing the popup resets the arrow icon and the open flag. The background scan thread keeps
     * running until toNext or onDestroy stops it.
     */
    private void dispearPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            iv_arrow1.setImageResource(R.mipmap.icon_right_arrow);
            mPupShowFlag = false;
        }
    }
    /**
     * Holds the same list instance as the activity, so the scan thread's posted add and remove
     * calls plus notifyDataSetChanged are enough to refresh the rows.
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
            // Returns the position itself, not the ScanResult; the click listener reads the list
            // field directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views reuse the ViewHolder kept in their tag, so only new rows call
            // inflate and findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.wifi_list_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.mTvWifiName = (TextView) convertView.findViewById(R.id.tv_wifiname);

                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            holder.mTvWifiName.setText(mList.get(position).SSID);
            MyLogger.ddLog(TAG).i("position :" + position + "|| ssid:" + mList.get(position).SSID + "||frequency:"  + mList.get(position).frequency);

            // 2.4 GHz rows (below 3000 MHz) get the darker colour and 5 GHz rows the lighter one,
            // matching which entries the click listener accepts.
            if (mList.get(position).frequency < 3000) {
                holder.mTvWifiName.setTextColor(getResources().getColor(R.color.black_alpha_208));
            } else if (mList.get(position).frequency >= 3000) {
                holder.mTvWifiName.setTextColor(getResources().getColor(R.color.black_alpha_64));
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView mTvWifiName;
        }
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismissal runs after the default back handling, and only when the popup flag is set.
        if (mPupShowFlag) {
            dispearPopWindow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUIHandler.removeCallbacksAndMessages(null);
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Asks the user to confirm the network has no password. Confirming clears needPwd and
     * re-enters toNext, which then passes the empty-password check.
     */
    public void showTipsNoPwd() {
        DialogUtils utils = new DialogUtils(this);
        utils.setTitle("提示");
        utils.setContent("确定此Wi-Fi没有设置密码"+"?");
        utils.setOkBtnText("确定");
        utils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                needPwd = false;
                toNext();
            }
        });

        utils.setCancelBtnText("取消");
        utils.show();
    }

    /**
     * Checks that a network is chosen and that a password is present or confirmed empty, then
     * stops scanning and saves the pair through WifiDao. After that it moves on to
     * BindLockActivity or returns the pair to the caller.
     */
    public void toNext() {
        if (tv_name.getText().toString().equals("请连接Wi-Fi网络")) {
            return;
        }
        // An empty password stops here with the dialog while needPwd is still true.
        if (edit_wifi_pwd.getText().length() == 0 && needPwd) {
            showTipsNoPwd();
            return;
        }

        // 结束线程和消息队列
        if (mHandlerThread != null) {
            // Scanning has to stop before leaving, or the refresh loop would keep posting list
            // updates.
            mHandlerThread.quitSafely();
        }

        MyLogger.ddLog(TAG).e("mEventHandler -----" + mEventHandler);

        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
        }

        mCurPwd = edit_wifi_pwd.getText().toString();
        WifiInfo info = new WifiInfo();
        info.setSsid(tv_name.getText().toString());
        info.setPwd(mCurPwd);
        // Saved before moving on, so the next visit can fill in this password for the same SSID.
        new WifiDao(DeviceWifiConfigActivity.this).add(info);

        // With no "from" extra, binding continues in a new screen that receives the device extras
        // plus the SSID and password. Otherwise the caller gets the pair back.
        if (TextUtils.isEmpty(mFrom)) {
            Intent i = new Intent(this, BindLockActivity.class);
            i.putExtra("bind_device_name", getIntent().getStringExtra("bind_device_name"));
            i.putExtra("bind_device_pid", getIntent().getStringExtra("bind_device_pid"));
            i.putExtra("bind_device_icon", getIntent().getStringExtra("bind_device_icon"));
            i.putExtra("wifi_ssid", mCurSSID);
            i.putExtra("wifi_password", mCurPwd);
            startActivityForResult(i, START_ACTIVITY_SEND_SSID_PASSWORD);
        } else {
            Intent i = new Intent();
            // The result uses the label text as the SSID, while the BindLockActivity branch sends
            // mCurSSID.
            i.putExtra("ssid", tv_name.getText().toString());
            i.putExtra("pwd", mCurPwd);
            DeviceWifiConfigActivity.this.setResult(RESULT_OK, i);
            finish();
        }

    }

    /**
     * 检查wifi是否打开
     */
    private void checkWifi() {
        // Opening Wi-Fi is delayed by 500 ms through mUIHandler instead of being done at once.
        if (!mWifiAdmin.isWifiOpen()) {
            mUIHandler.sendEmptyMessageDelayed(MSG_OPEN_WIFI, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == START_ACTIVITY_SEND_SSID_PASSWORD) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (resultCode == START_ACTIVITY_SEND_SSID_PASSWORD) {
            if (requestCode == START_ACTIVITY_SEND_SSID_PASSWORD) {
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Confirmation dialog for leaving device adding; confirming finishes the activity without a
     * result.
     */
    public void showFirstBackDialog(){
        DialogUtils utils = new DialogUtils(this);
        utils.setTitle("确定退出设备添加？");
        utils.setTitleTextSize(16);
        utils.setOkBtnText("确定");
        utils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        utils.setCancelBtnText("取消");
        utils.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the background HandlerThread. It repeats the scan and works out list changes under
     * the list lock, and all actual mutations are posted to mUIHandler.
     */
    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // For each new result: an SSID already in the list is skipped, unless the stored
                // copy is 5 GHz and the new one is 2.4 GHz. For example, a stored "Home" at 5200
                // and a new "Home" at 2412 swaps in the 2412 entry at the front. An unseen 2.4 GHz
                // SSID goes to index 0 and an unseen 5 GHz one is appended.
                case EVENT_SCAN_WIFI_REFRESH: {
                    mWifiAdmin.startScan();
                    List<ScanResult> newRetList = mWifiAdmin.getWifiListAllType();
                    for (int i=0; i<newRetList.size(); i++) {
                        final ScanResult newResult = newRetList.get(i);
                        MyLogger.ddLog(TAG).i("newResult "+newResult.SSID + "||"+newResult.frequency);
                        boolean isNewResultFiltered = false;
                        replaceTo = -1;
                        replaceFrom = -1;
                        ScanResult replaceResult = null;
                        // Locks the synchronized list so the scan can read it safely while the UI
                        // thread may be changing it.
                        synchronized (list) {
                        for (int j=0; j<list.size(); j++) {
                            final ScanResult localResult = list.get(j);
                            // If several stored entries match, the last matching index j is the
                            // one kept for replacement.
                            if (localResult.SSID.equals(newResult.SSID) &&
                                    localResult.frequency >=3000 &&
                                    newResult.frequency < 3000) {
                                MyLogger.ddLog(TAG).i("replace wifi info : ssid-" +
                                        newResult.SSID + "  frequency-" + newResult.frequency);
                                isNewResultFiltered = true;
                                replaceTo = j;
                                replaceFrom = i;
                                replaceResult = localResult;
                            } else if (localResult.SSID.equals(newResult.SSID)) {
                                isNewResultFiltered = true;
                            }
                        }
                        }
                        // Copied into finals because the posted Runnable runs later on the UI
                        // thread, and by then the loop has reset replaceFrom for the next result.
                        final int replaceResource = replaceFrom;
                        final ScanResult replaceTargetResult = replaceResult;
                        if (!isNewResultFiltered) {
                            MyLogger.ddLog(TAG).i("add wifi info : ssid-" +
                                    newResult.SSID + "  frequency-" + newResult.frequency);
                            if(newResult.frequency < 3000){
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        list.add(0, newResult);
                                        wifiListAdapter.notifyDataSetChanged();
                                    }
                                });

                            }else {
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        list.add(newResult);
                                        wifiListAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                        }
                        // The swap is posted as a removal by object plus an insert at the front,
                        // so the 2.4 GHz copy is listed first.
                        if (replaceTo != -1){
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list.remove(replaceTargetResult);
                                    list.add(0, newRetList.get(replaceResource));
                                    wifiListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    // Schedules the next pass in 3000 ms. The loop ends only when queued messages
                    // are removed or the thread quits.
                    sendEmptyMessageDelayed(EVENT_SCAN_WIFI_REFRESH, 3000);
                }
                break;
                case EVENT_SCAN_WIFI_STOP: {
                    removeCallbacksAndMessages(EVENT_SCAN_WIFI_REFRESH);
                }
                break;
            }
        }
    }
}
