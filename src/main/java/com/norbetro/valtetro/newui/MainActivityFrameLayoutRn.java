package com.norbetro.valtetro.newui;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.AsyncReactActivity;
import com.facebook.react.bridge.WritableMap;
import com.norbetro.valtetro.R;
import com.valtetro.rnsdk.activity.RnParamPile;
import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.rnsdk.rnbridge.BundleControlModule;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.utils.NativeEventHelper;
import com.valtetro.rnsdk.view.ToastCommon;

/**
 * The main screen after start or login: the "channel" component of the chosen device's bundle
 * ("<bundle>_channel", offered to RnParamPile by RnBundleManager.startChannelRnActivity), filling
 * the window once its bundle is loaded; a loading frame shows until then. Extra "device_empty"
 * (true when the account has no device) is handed to the component as a launch prop.
 *
 * It also serves the JS side's bundle control: changeRnBundle switches the channel to another
 * bundle (the tag is the bundle name) for the current device, and toNewRnNativePage opens the
 * bundle's "page" component.
 */
public class MainActivityFrameLayoutRn extends AsyncReactActivity implements BundleControlModule.ChangePluginBundleHandler {

    private static final String TAG = "MainActivityFrameLayoutRn";
    public static final String EXTRA_DEVICE_EMPTY = "device_empty";

    private final ToastCommon mToastCommon = ToastCommon.createToastConfig();
    private RnBundle mRnBundle;
    private boolean mChannelChangeEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // taken at once: the pile keeps only the latest offer
        getRnBundle();
        super.onCreate(savedInstanceState);
        BundleControlModule.setHandler(this);
        // the bundle is loaded on a worker thread, so the component's root view replaces this
        // frame later
        setContentView(R.layout.activity_main_frame_layout_rn);
    }

    /**
     * Taken once from RnParamPile. Started without an offer (the start flow run again after the
     * login expired), the shell keeps showing the bundle it showed last.
     */
    private synchronized RnBundle getRnBundle() {
        if (mRnBundle == null) {
            mRnBundle = RnParamPile.getInstance().poll();
            RnBundle last = RnBundleManager.getInstance().getLastRnBundle();
            if (mRnBundle.appKey == null && last != null) {
                mRnBundle = new RnBundle(last);
            }
            Logger.getInstance().i(TAG, "channel bundle", mRnBundle);
        }
        return mRnBundle;
    }

    @Override
    protected RnBundle getBundle() {
        return getRnBundle();
    }

    @Override
    protected String getMainComponentName() {
        return getRnBundle().appKey;
    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle options = new Bundle();
        options.putBoolean(EXTRA_DEVICE_EMPTY, getIntent().getBooleanExtra(EXTRA_DEVICE_EMPTY, false));
        return options;
    }

    public void showToast(String msg) {
        Logger.getInstance().i(TAG, "showToast", msg);
        mToastCommon.ToastShow(this, R.drawable.toast_style, -1, msg);
    }

    /**
     * The bundle name of this channel: the appKey without its "_channel" tail.
     */
    private String getBundleName() {
        String appKey = getRnBundle().appKey;
        String tail = "_" + ValtetroRnBundle.APP_KEY_TAIL_CHANNEL;
        return appKey != null && appKey.endsWith(tail) ? appKey.substring(0, appKey.length() - tail.length()) : appKey;
    }

    //--------------------------BundleControlModule.ChangePluginBundleHandler------------------------//

    /**
     * The base bundle is refreshed with the current device and the new bundle's tag; nothing is
     * sent while channel change is disabled or when the tag is the bundle already shown.
     */
    @Override
    public WritableMap adaptBundleTagToRefreshInfo(String bundleTag) {
        if (!mChannelChangeEnable || bundleTag == null || bundleTag.equals(getBundleName())) {
            return null;
        }
        RnBundleManager.RnBaseBundleInitConfig config = RnBundleManager.getInstance().getLastBaseConfig();
        WritableMap refreshInfo = NativeEventHelper.createWritableMap();
        refreshInfo.putString("bundleTag", bundleTag);
        if (config != null) {
            refreshInfo.putString("deviceUUid", config.device_uuid);
            refreshInfo.putString("deviceMac", config.device_mac);
            refreshInfo.putString("deviceModel", config.device_model);
        }
        return refreshInfo;
    }

    /**
     * JS has taken the refresh: the channel of the new bundle replaces this one.
     */
    @Override
    public void nativeOnRefreshCompleted(String bundleTag) {
        Intent intent = new Intent(this, MainActivityFrameLayoutRn.class)
                .putExtra(EXTRA_DEVICE_EMPTY, getIntent().getBooleanExtra(EXTRA_DEVICE_EMPTY, false));
        RnBundleManager.getInstance().startChannelRnActivity(this, intent, null, bundleTag);
        finish();
    }

    @Override
    public void nativeToNewRnNativePage() {
        RnBundleManager.getInstance().startPageRnActivity(this, null, getBundleName());
    }

    @Override
    public void setChannelChangeEnable(boolean enable) {
        mChannelChangeEnable = enable;
    }
}
