package com.valtetro.rnsdk;

import android.app.Activity;
import android.app.Application;

import com.norbetro.valtetro.newui.RnBundleManager.RnBaseBundleInitConfig;
import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.ydservice.entity.CommonDevice;

/**
 * What the app's bundle manager (newui.RnBundleManager) offers: it owns the shared React context
 * and opens bundle pages on it.
 */
public interface IRnBundleManager {

    /**
     * Binds the manager to the application's host; run again after the host is rebuilt.
     */
    void init(Application application);

    /**
     * Opens the "page" component of the bundle appKey for the device in baseConfig.
     */
    void startPageRnActivity(Activity activity, RnBaseBundleInitConfig baseConfig, String appKey);

    /**
     * The bundle that serves a device model.
     */
    String getBundleNameByModel(String deviceModel);

    /**
     * The bundle most recently handed to a page, or null before the first one.
     */
    RnBundle getLastRnBundle();

    /**
     * The device the React context was last set up for, or null when none was given.
     */
    CommonDevice getCurrentDevice();
}
