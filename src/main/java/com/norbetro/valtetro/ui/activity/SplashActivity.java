/*
 * Shows a startup screen that may display a cached advertisement image with a four-second
 * skippable countdown before routing the user onward. onCreate starts an ad list request, prepares
 * the image options and calls toMainActivity. toMainActivity parses the stored ad JSON and either
 * loads the first ad's image or goes straight to enterMainActivity. Once the image loads,
 * mUIHandler ticks the countdown each second and then calls enterMainActivity; tapping the
 * countdown skips it, and tapping the image opens the ad page. The two counters and
 * mIsEnterMainActivity are shared by these callbacks and the pause/resume handlers so a paused or
 * departing screen neither shows the ad nor navigates.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.valtetro.ydservice.model.advertisementMode.AdvertisementInfo;
import com.valtetro.ydservice.model.advertisementMode.DeviceAdvertiseInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.PushUtils;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";
    public static final int REQUESTCODE = 8;

    @BindView(R.id.iv_start_ad_icon) ImageView iv_start_ad_icon;
    @BindView(R.id.rl_start_ad_count_down) RelativeLayout rl_start_ad_count_down;
    @BindView(R.id.circle_ad_count_down_process) CirclePercentView circle_ad_count_down_process;
    @BindView(R.id.tv_ad_count_down_process) TextView tv_ad_count_down_process;

    /**
     * Counter for the MSG_REFRESH_TIME branch. onPause zeroes it, and onResume uses the zero to
     * tell a return from a pause apart from the first resume after onCreate, where it is still 2.
     */
    private int mTimeCount = 2;

    private DisplayImageOptions mDisplayImageOptions;

    private static final int MSG_REFRESH_TIME = 1;
    private static final int MSG_REFRESH_COUNT_DOWN_PROCESS = 2;
    /**
     * Seconds left in the ad countdown. Each tick steps it 4, 3, 2, 1 and draws ring percentages
     * 100, 75, 50, 25; at 0 the screen is left.
     */
    private int mCountDown = 4;
    /**
     * Set once the screen is leaving or paused. An image that finishes loading afterwards is then
     * not shown, and no countdown starts.
     */
    private boolean mIsEnterMainActivity = false;

    /**
     * The parsed ad set. Only its first ad is shown, and enterAd reads the same first entry for
     * the ad page extras.
     */
    private DeviceAdvertiseInfo mDeviceAdvertiseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before the content view is set, so the splash layout draws
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // The request is only started here. toMainActivity reads whatever is already stored under
        // "advertisement_info" and does not wait for this result.
        HttpRequestUtils.getAdvertisementList(this, "", "");
        // Must run before toMainActivity, whose displayImage call passes mDisplayImageOptions.
        initDisplayImageOptions();
        toMainActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the leaving flag that onPause set, so a rerun of toMainActivity can show the ad
        // again.
        mIsEnterMainActivity = false;
        // Both counters are zero only after onPause, since they start at 2 and 4. On the first
        // resume after onCreate the flow is already running and is not started twice. After a
        // pause, the countdown is reset to 4 and the whole ad check runs again.
        if (mTimeCount == 0 && mCountDown == 0) {
            mCountDown = 4;
            toMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zeroing the counters marks the pause for onResume. Removing queued ticks stops the
        // countdown from navigating while the screen is hidden.
        mTimeCount = 0;
        mCountDown = 0;
        mIsEnterMainActivity = true;
        mUIHandler.removeMessages(MSG_REFRESH_COUNT_DOWN_PROCESS);
    }

    private void toMainActivity() {
        // The ad stays untappable and the countdown hidden until the image has loaded, so neither
        // enterAd nor skip can fire early.
        iv_start_ad_icon.setClickable(false);
        rl_start_ad_count_down.setVisibility(View.INVISIBLE);

        String json = (String) SPUtil.getInstance(SplashActivity.this).get("advertisement_info", "");
        MyLogger.ddLog(TAG).e("toAdActivity3 advertisement_info:" + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                // Two stored shapes are accepted. Text containing "ads" is read as a list of
                // DeviceAdvertiseInfo and its first entry kept; anything else is read as a plain
                // list of AdvertisementInfo wrapped in a new DeviceAdvertiseInfo.
                if (json.contains("ads")) {
                    List<DeviceAdvertiseInfo> deviceAdvertiseInfoList = GlobalParam.mGson.fromJson (json,
                            new TypeToken<List<DeviceAdvertiseInfo>>() {}.getType());
                    if(deviceAdvertiseInfoList != null && deviceAdvertiseInfoList.size() > 0) {
                        mDeviceAdvertiseInfo = deviceAdvertiseInfoList.get(0);
                    }
                }
                else {
                    List<AdvertisementInfo> advertisementInfoList = GlobalParam.mGson.fromJson (json,
                            new TypeToken<List<AdvertisementInfo>>() {}.getType());
                    if(advertisementInfoList != null && advertisementInfoList.size() > 0) {
                        mDeviceAdvertiseInfo = new DeviceAdvertiseInfo();
                        mDeviceAdvertiseInfo.setAds(advertisementInfoList);
                    }
                }

            } catch (Exception e) {
                // A parse failure is only logged. The check below then decides from whatever
                // mDeviceAdvertiseInfo already holds, which may still be null.
                MyLogger.ddLog(TAG).e("toAdActivity3 e:" + e);
            }
            if(mDeviceAdvertiseInfo != null && mDeviceAdvertiseInfo.getAds() != null && !mDeviceAdvertiseInfo.getAds().isEmpty()) {
                // Times are compared in seconds with strict bounds. With effect 1000 and expire
                // 2000, a current time of 1500 shows the ad, while 1000 or 2000 does not. An empty
                // file path also skips the ad.
                long curTime = System.currentTimeMillis()/1000;
                AdvertisementInfo info = mDeviceAdvertiseInfo.getAds().get(0);

                if(info != null && curTime > info.getUnix_effect_time() && curTime < info.getUnix_expire_time() && !TextUtils.isEmpty(info.getFile_path())) {

                    ImageLoader.getInstance().displayImage(info.getFile_path(), iv_start_ad_icon, mDisplayImageOptions,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    MyLogger.ddLog(TAG).e("toAdActivity3 onLoadingStarted");
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                    MyLogger.ddLog(TAG).e("toAdActivity3 onLoadingFailed");
                                    // A failed download moves on at once instead of waiting for a
                                    // countdown that never starts.
                                    enterMainActivity();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    MyLogger.ddLog(TAG).e("toAdActivity3 onLoadingComplete");
                                    // Skipped when the screen has already left or paused, or when
                                    // no bitmap came back.
                                    if(!mIsEnterMainActivity && loadedImage != null) {
                                        iv_start_ad_icon.setVisibility(View.VISIBLE);
                                        iv_start_ad_icon.setImageBitmap(loadedImage);
                                        iv_start_ad_icon.setClickable(true);
                                        rl_start_ad_count_down.setVisibility(View.VISIBLE);
                                        // The first tick runs at once and draws the full ring;
                                        // later ticks follow a second apart.
                                        mUIHandler.sendEmptyMessage(MSG_REFRESH_COUNT_DOWN_PROCESS);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                }
                else {
                    // An ad outside its time window, a missing or empty ad set, or no stored JSON
                    // at all each lead straight to enterMainActivity.
                    enterMainActivity();
                }
            }
            else {
                enterMainActivity();
            }
        }
        else {
            enterMainActivity();
        }
    }

    /**
     * 跳过广告
     */
    @OnClick({R.id.circle_ad_count_down_process, R.id.tv_ad_count_down_process})
    public void skip() {
        enterMainActivity();
    }

    /**
     * 进入广告介绍页面
     */
    @OnClick({R.id.iv_start_ad_icon})
    public void enterAd() {
        // Records an analytics event for the ad tap before leaving.
        MobclickAgent.onEvent(this, "kaipingtu");

        // Stops the countdown so a pending tick cannot also call enterMainActivity while the ad
        // page opens.
        mUIHandler.removeMessages(MSG_REFRESH_COUNT_DOWN_PROCESS);

        Intent intent = new Intent(SplashActivity.this, AboutActivity.class);

        intent.putExtra("intent_type", 9);
        // Ad details are added only when an ad set was parsed; the page opens with intent_type 9
        // either way.
        if(mDeviceAdvertiseInfo != null && mDeviceAdvertiseInfo.getAds().get(0) != null) {
            intent.putExtra("image_id", mDeviceAdvertiseInfo.getAds().get(0).getId());
            intent.putExtra("buy_url", mDeviceAdvertiseInfo.getAds().get(0).getUrl());
            intent.putExtra("lock_model", mDeviceAdvertiseInfo.getDeviceType());
            intent.putExtra("sn", mDeviceAdvertiseInfo.getSn());
        }

        // Restores the stored login into GlobalParam.mUserInfo, as enterMainActivity would,
        // because this path finishes the splash without going through it.
        String logininfo = (String)SPUtil.getInstance(SplashActivity.this).get("loginInfo", "");
        if(!TextUtils.isEmpty(logininfo)){
            GlobalParam.mUserInfo = GlobalParam.mGson.fromJson(logininfo, UserInfoBean.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Marks leaving and stops the countdown first, so a later tick or image callback does nothing.
     * Without a stored login it opens StartupActivity and finishes. Otherwise it fetches the
     * user's devices and opens the main screen for the first device, or without one (also when
     * the request fails).
     */
    private void enterMainActivity() {
        mIsEnterMainActivity = true;
        mUIHandler.removeMessages(MSG_REFRESH_COUNT_DOWN_PROCESS);

        String logininfo = (String)SPUtil.getInstance(SplashActivity.this).get("loginInfo", "");
        if(TextUtils.isEmpty(logininfo)) {
            Intent intent = new Intent(SplashActivity.this, StartupActivity.class);
            startActivity(intent);
            finish();
        }else {
            // Push is started and the user restored before the requests below. saveUserIcon reads
            // GlobalParam.mUserInfo, so this order matters.
            PushUtils.startPush(getApplicationContext());
            GlobalParam.mUserInfo = GlobalParam.mGson.fromJson(logininfo, UserInfoBean.class);

            saveUserIcon();

            // The device request and saveUserIcon's member request run independently; navigation
            // waits only for the device list.
            NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean result, Object obj) {
                    if(result) {
                        UserDevicesEntity userDevicesEntity = (UserDevicesEntity)obj;
                        List<CommonDevice> commonDeviceList = userDevicesEntity.getData();
                        if (commonDeviceList.size() > 0) {
                            // Only the first device in the list opens the main screen.
                            CommonDevice curDevice = commonDeviceList.get(0);

                            String deviceMac = curDevice.getMac();
                            StringBuffer right = new StringBuffer();
                            String flag = ":";
                            // Rebuilds the MAC two characters at a time from the end, reversing
                            // the pair order and adding colons. For "A1B2C3": i=5 gives "C3:", i=3
                            // gives "B2:", and i=1 gives "A1" with no colon after it, so the
                            // result is "C3:B2:A1".
                            for (int i = deviceMac.length() - 1; i >= 0; i -= 2) {
                                right.append(deviceMac.charAt(i - 1));
                                right.append(deviceMac.charAt(i));
                                if (i != 1) {
                                    right.append(flag);
                                }
                            }

                            // Carries the device's name, bind time, reordered MAC, uuid, model and
                            // id to the screen started through RnBundleManager, whose bundle is
                            // chosen from the device model.
                            RnBundleManager.RnBaseBundleInitConfig rnBaseBundleInitConfig = new RnBundleManager.RnBaseBundleInitConfig();
                            rnBaseBundleInitConfig.device_name = curDevice.getNickname();
                            rnBaseBundleInitConfig.bindtime = curDevice.getBindTime();
                            rnBaseBundleInitConfig.device_mac = right.toString();
                            rnBaseBundleInitConfig.device_uuid = curDevice.getUuid();
                            rnBaseBundleInitConfig.device_model = curDevice.getModel();
                            rnBaseBundleInitConfig.identifier = curDevice.getId();
                            rnBaseBundleInitConfig.device = curDevice;
                            Intent intent = new Intent(SplashActivity.this, MainActivityFrameLayoutRn.class);
                            intent.putExtra("device_empty", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            RnBundleManager.getInstance().startChannelRnActivity(SplashActivity.this, intent, rnBaseBundleInitConfig, RnBundleManager.getInstance().getBundleNameByModel(curDevice.getModel()));
                        } else {
                            // An empty list opens the main screen in its no-device mode, the same
                            // as a failed request below.
                            Intent intent = new Intent(SplashActivity.this, MainActivityFrameLayoutRn.class);
                            intent.putExtra("device_empty", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(SplashActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        // Without the list (e.g. offline) the main screen opens as for no device.
                        Intent intent = new Intent(SplashActivity.this, MainActivityFrameLayoutRn.class);
                        intent.putExtra("device_empty", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    private void initDisplayImageOptions() {
        // Shows white while loading, for an empty URI and on failure. Images are cached in memory
        // and on disk and subsampled by powers of two.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.white)
                .showImageForEmptyUri(R.color.white)
                .showImageOnFail(R.color.white)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }



    /**
     * Created during activity construction with the no-argument constructor, so it posts to the
     * looper of the constructing thread. MSG_REFRESH_TIME hides the image and counts mTimeCount
     * down once a second before leaving. MSG_REFRESH_COUNT_DOWN_PROCESS drives the ad ring.
     */
    private Handler mUIHandler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_REFRESH_TIME:
                    iv_start_ad_icon.setVisibility(View.GONE);
                    if(mTimeCount > 0) {
                        mTimeCount--;
                        mUIHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
                    }
                    else {
                        enterMainActivity();
                    }
                    break;
                case MSG_REFRESH_COUNT_DOWN_PROCESS:
                    iv_start_ad_icon.setVisibility(View.VISIBLE);
                    if(mCountDown > 0) {
                        // Trace from the first tick: 4 draws 100 and becomes 3, then 75, 50 and 25
                        // follow a second apart. The fifth tick, about four seconds in, sees 0,
                        // empties the ring and leaves.
                        if(mCountDown == 4) {
                            circle_ad_count_down_process.setPercentAd(100);
                        }
                        else if(mCountDown == 3) {
                            circle_ad_count_down_process.setPercentAd(75);
                        }
                        else if(mCountDown == 2) {
                            circle_ad_count_down_process.setPercentAd(50);
                        }
                        else if(mCountDown == 1) {
                            circle_ad_count_down_process.setPercentAd(25);
                        }
                        mCountDown--;
                        mUIHandler.sendEmptyMessageDelayed(MSG_REFRESH_COUNT_DOWN_PROCESS, 1000);
                    }
                    else {
                        circle_ad_count_down_process.setCurPercentAd(0);
                        enterMainActivity();
                    }
                    break;
            }
        }
    };

    /**
     * Fetches members with details. For each member whose userid equals the stored user's phone,
     * it clears the stored "headuri" when there is no avatar, or otherwise saves the avatar to
     * head.jpg under dingding/pictures on external storage. Errors and wrong responses are
     * ignored.
     */
    private void saveUserIcon() {
        RequestParams params = HttpManager.getGeneralParam(SplashActivity.this, HttpUrl.METHOD_GET_MEMBERS);
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(SplashActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                List<MemberInfo> members = (List<MemberInfo>) objects[0];
                MyLogger.ddLog(TAG).i("UserIcon1:" + new Gson().toJson(members));

                if (members != null && members.size() > 0) {
                    String headpath;
                    for (MemberInfo userInfo : members) {
                        if (GlobalParam.mUserInfo.getPhone().equals(userInfo.getUserid())) {
                            headpath = Environment.getExternalStorageDirectory().getPath() + "/dingding/pictures/" + "head.jpg";
                            if(userInfo.getAvatar() == null || TextUtils.isEmpty(userInfo.getAvatar())){
                                // Uses the app's own SPUtil, not the ydbleapi one used elsewhere
                                // in this class.
                                com.norbetro.valtetro.utils.SPUtil.getInstance(SplashActivity.this).put("headuri","");
                            }else {
                                DingUtils.savePicture(userInfo.getAvatar(), headpath);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int status, String error) {

            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }
}
