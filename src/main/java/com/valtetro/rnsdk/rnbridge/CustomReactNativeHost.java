/*
 * Configures the React Native host for this SDK. It runs with developer support off, loads its
 * JavaScript from the packaged asset "platform.android.bundle" unless a bundle file path is
 * returned, and registers a fixed list of native packages, including CustomPackage built with the
 * application. createReactInstanceManager repeats the base builder setup step by step and feeds in
 * the other overrides, so getPackages, getUseDeveloperSupport, getBundleAssetName and
 * getJSMainModuleName take effect through it. The base class calls it when the instance manager is
 * first requested.
 */
package com.valtetro.rnsdk.rnbridge;

import android.app.Application;

import cl.json.RNSharePackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.brentvatne.react.ReactVideoPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.horcrux.svg.SvgPackage;
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerPackage;
import com.mvcpscrollviewmanager.MvcpScrollViewManagerPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativerestart.RestartPackage;
import com.rnfs.RNFSPackage;
import com.rnim.rn.audio.ReactNativeAudioPackage;
import com.smallnew.smartassets.RNSmartassetsPackage;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.zmxv.RNSound.RNSoundPackage;
import com.zoontek.rnlocalize.RNLocalizePackage;
import com.zoontek.rnpermissions.RNPermissionsPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.pgsqlite.SQLitePluginPackage;

public class CustomReactNativeHost extends ReactNativeHost {
    /**
     * Set once in the constructor; both createReactInstanceManager and CustomPackage need this
     * Application.
     */
    private Application mApplication;
    public CustomReactNativeHost(Application application) {
        super(application);
        mApplication=application;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Each call returns a new fixed-size list of fresh package instances, and the builder
        // registers them in this order. CustomPackage is the only one built with the Application.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new RNSmartassetsPackage(),
                new RNGestureHandlerPackage(),
                new ReanimatedPackage(),
                new SafeAreaContextPackage(),
                new RNScreensPackage(),
                new CustomPackage(mApplication),
                new AsyncStoragePackage(),
                new RNFSPackage(),
                new NetInfoPackage(),
                new RNPermissionsPackage(),
                new RNLocalizePackage(),
                new RNSharePackage(),
                new RNViewShotPackage(),
                new LinearGradientPackage(),
                new ARTPackage(),
                new RestartPackage(),
                new FastImageViewPackage(),
                new ReactNativeAudioPackage(),
                new RNSoundPackage(),
                new OrientationPackage(),
                new RNCViewPagerPackage(),
                new ReactVideoPackage(),
                new CameraRollPackage(),
                new MvcpScrollViewManagerPackage(),
                new LottiePackage(),
                new ReactNativeExceptionHandlerPackage(),
                new SQLitePluginPackage(),
                new SvgPackage()
        );
    }

    @Override
    public boolean getUseDeveloperSupport(){
        // Always false, so the builder below is told to run without developer support.
        return false;
    }

    @Nullable
    @Override
    protected String getBundleAssetName() {
        // Used only when getJSBundleFile returns null. It must stay non-null, because the builder
        // asserts it before use.
        return "platform.android.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "MultiDebugEntry";
    }
    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        // The start and end markers bracket the whole build so React's performance tracing can
        // time it; the end marker is logged only after build() returns.
        ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_START);
        // Each setter reads the matching overridable getter, so a subclass changes behaviour by
        // overriding those getters rather than this method. BEFORE_CREATE starts the instance as
        // if no activity has been created yet.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(this.mApplication)
                .setJSMainModulePath(this.getJSMainModuleName())
                .setUseDeveloperSupport(this.getUseDeveloperSupport())
                .setRedBoxHandler(this.getRedBoxHandler())
                .setJavaScriptExecutorFactory(this.getJavaScriptExecutorFactory())
                .setUIImplementationProvider(this.getUIImplementationProvider())
                .setJSIModulesPackage(this.getJSIModulePackage())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

        // getPackages is called exactly once per manager, so every package instance added here
        // belongs to this manager alone.
        Iterator<ReactPackage> packageIterator = this.getPackages().iterator();

        while(packageIterator.hasNext()) {
            ReactPackage reactPackage = packageIterator.next();
            builder.addPackage(reactPackage);
        }

        String jsBundleFile = this.getJSBundleFile();
        // A non-null file path wins over the asset. getJSBundleFile is not overridden in this
        // class, so the base value decides which branch runs.
        if (jsBundleFile != null) {
            builder.setJSBundleFile(jsBundleFile);
        } else {
            // assertNotNull throws if getBundleAssetName returns null, so that override must keep
            // returning a name.
            builder.setBundleAssetName(Assertions.assertNotNull(this.getBundleAssetName()));
        }

        ReactInstanceManager reactInstanceManager = builder.build();
        ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_END);
        return reactInstanceManager;
    }
}
