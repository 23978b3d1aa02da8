/*
 * Splash ad screen. It loads one ad image, fills a circular countdown in four steps, then routes
 * either to startup or to the main screen. mUIHandler posts MSG_REFRESH_COUNT_DOWN_PROCESS once a
 * second, and when mCountDown reaches 0 it calls toMainActivity. Skip taps and a failed or
 * cancelled image load also call toMainActivity, which first removes pending ticks so the
 * countdown does not navigate again. toMainActivity opens StartupActivity when no saved login
 * exists. Otherwise it restores GlobalParam.mUserInfo, starts the avatar refresh and opens
 * MainActivity.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.CirclePercentView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.List;

public class AdActivity extends BaseActivity {
    private static final int MSG_REFRESH_TIME = 1;
    private static final int MSG_REFRESH_COUNT_DOWN_PROCESS = 2;

    /**
     * count drives the seconds text for MSG_REFRESH_TIME ticks. mCountDown is a separate counter
     * for the circle that starts from the same value of 4.
     */
    private int count = 4;
    private int mCountDown = count;

    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_ad_count_down_process)
    TextView tv_ad_count_down_process;
    @BindView(R.id.iv_ad_img)
    ImageView iv_ad_img;
    @BindView(R.id.circle_ad_count_down_process)
    CirclePercentView circle_ad_count_down_process;
    @BindView(R.id.ad_skip_btn)
    TextView ad_skip_btn;

    private ToastCommon mToastCommon;

    private String mAdImageUrl = "http://img.vendor.example/gw_phone.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        showAdImage();

        // The first tick runs at once and each later tick 1 s apart. The circle shows 25% at 0 s,
        // 50% at 1 s, 75% at 2 s and 100% at 3 s, then the screen navigates at 4 s.
        mUIHandler.sendEmptyMessage(MSG_REFRESH_COUNT_DOWN_PROCESS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ticks still pending, e.g. after the back key, must not open the next screen later.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    public void showAdImage() {
        // A white stub shows while loading, and the splash image shows on failure or an empty URI.
        // Images are cached in memory and on disc, and the corner radius is 0.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.white)
                .showImageOnFail(R.mipmap.splash)
                .showImageForEmptyUri(R.mipmap.splash)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        ImageLoader.getInstance().displayImage(mAdImageUrl, iv_ad_img, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed or cancelled image load leaves at once instead of waiting for the
                // countdown, unless the screen is already leaving.
                if (!isFinishing()) {
                    toMainActivity();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                iv_ad_img.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (!isFinishing()) {
                    toMainActivity();
                }
            }
        });
    }

    /**
     * Tapping the time label, the countdown text or the skip button leaves early.
     */
    @OnClick({R.id.tv_time, R.id.tv_ad_count_down_process, R.id.ad_skip_btn})
    public void skip() {
        toMainActivity();
    }

    @OnClick(R.id.iv_ad_img)
    public void enterAd() {
        mUIHandler.removeMessages(MSG_REFRESH_COUNT_DOWN_PROCESS);
        finish();
    }

    public void toMainActivity() {
        mUIHandler.removeMessages(MSG_REFRESH_COUNT_DOWN_PROCESS);

        // The login JSON is read through the ydbleapi SPUtil. An empty value, including the ""
        // default, means no saved login.
        String jsonStr = (String) SPUtil.getInstance(this).get("loginInfo", "");
        if (TextUtils.isEmpty(jsonStr)) {
            Intent intent = new Intent(this, StartupActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Must be set before saveUserIcon, because its callback compares the user's phone with
            // member ids.
            GlobalParam.mUserInfo = GlobalParam.mGson.fromJson(jsonStr, UserInfoBean.class);

            // The request is asynchronous, so its result can arrive after this activity has
            // finished.
            saveUserIcon();

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void saveUserIcon() {
        // The member list is requested with the current time in milliseconds and detail set to 1.
        RequestParams requestParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        requestParams.put("timestamp",System.currentTimeMillis());
        requestParams.put("detail",1);
        GlobalParam.gHttpMethod.getMembers(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                List<MemberInfo> mList = (List<MemberInfo>) objs[0];
                Log.i("UserIcon1", new Gson().toJson(mList));

                // For a member whose userid equals the logged-in phone, the avatar is saved to a
                // head.jpg path in external storage. When that member has no avatar, "headuri" is
                // cleared instead, through the app's own SPUtil, which is not the class that holds
                // loginInfo.
                if (mList != null && mList.size() > 0) {
                    for (MemberInfo memberInfo : mList) {
                        if (GlobalParam.mUserInfo.getPhone().equals(memberInfo.getUserid())) {
                            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
                            String rootPathFile = sdcardPath + "/" + "dingding";
                            String picturesPathFile = rootPathFile + "/" + "pictures";
                            final String headFilePath = picturesPathFile + "head.jpg";
                            if (memberInfo.getAvatar() != null && !TextUtils.isEmpty(memberInfo.getAvatar())) {
                                DingUtils.savePicture(memberInfo.getAvatar(), headFilePath);

                            } else {
                                com.norbetro.valtetro.utils.SPUtil.getInstance(AdActivity.this).put("headuri", "");
                            }

                        }
                    }
                }
            }

            // Both failure callbacks show the shared error toast.
            @Override
            public void onError(int type, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(AdActivity.this, type, errMsg);
            }

            @Override
            public void onWrong(int type, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(AdActivity.this, type, errMsg);
            }
        });
    }

    /**
     * Created during activity construction, which happens on the main thread, so messages run
     * there and may update views.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_TIME:
                    // Shows count, decrements it and re-posts every second. With count 4 it shows
                    // 4s, 3s, 2s and 1s, then navigates.
                    if (count > 0) {
                        tv_time.setText(count + "s");
                        count--;
                        mUIHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);

                    } else {
                        toMainActivity();
                    }
                    break;
                case MSG_REFRESH_COUNT_DOWN_PROCESS:
                    // Each remaining step sets a fixed share: 4 gives 25, 3 gives 50, 2 gives 75
                    // and 1 gives 100.
                    if (mCountDown > 0) {
                        if (mCountDown == 4) {
                            circle_ad_count_down_process.setPercentAd(25);
                        } else if (mCountDown == 3) {
                            circle_ad_count_down_process.setPercentAd(50);
                        } else if (mCountDown == 2) {
                            circle_ad_count_down_process.setPercentAd(75);
                        } else if (mCountDown == 1) {
                            circle_ad_count_down_process.setPercentAd(100);
                        }
                        mCountDown--;
                        mUIHandler.sendEmptyMessageDelayed(MSG_REFRESH_COUNT_DOWN_PROCESS, 1000);
                    } else {
                        // At 0 the circle is set to 100 once more before leaving.
                        circle_ad_count_down_process.setCurPercentAd(100);
                        toMainActivity();
                    }
                    break;
            }
        }
    };
}
