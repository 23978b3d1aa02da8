package com.facebook.react;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.react.bridge.ReactContext;
import com.valtetro.rnsdk.R;
import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.rnsdk.multibundler.ScriptLoadUtil;
import com.valtetro.rnsdk.utils.Logger;

/**
 * The app's multi-bundle React activity. All pages share the host's one JS instance, which runs
 * the base bundle; each page brings a business bundle (getBundle) that registers its component.
 * On create the activity waits for the instance (starting it if nobody has), loads the page's
 * bundle script into it (once per instance), and only then lets the delegate start the component
 * named by getMainComponentName. When the script can't be loaded the page tells so and closes.
 */
public abstract class AsyncReactActivity extends ReactActivity {

    private static final String TAG = "AsyncReactActivity";

    /**
     * Where a bundle's script comes from: an asset file, a file on the device, or a download.
     */
    public enum ScriptType {
        ASSET, FILE, NETWORK
    }

    private ReactInstanceManager.ReactInstanceEventListener mContextListener;

    protected abstract RnBundle getBundle();

    @Override
    protected abstract String getMainComponentName();

    /**
     * Props handed to the page's component when it starts; none by default.
     */
    protected Bundle getLaunchOptions() {
        return null;
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // Built without a component name, so the delegate's onCreate starts nothing: loadApp runs
        // once the bundle is in the instance.
        return new ReactActivityDelegate(this, null) {
            @Override
            protected Bundle getLaunchOptions() {
                return AsyncReactActivity.this.getLaunchOptions();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ReactInstanceManager manager = getReactInstanceManager();
        ReactContext context = manager.getCurrentReactContext();
        if (context != null) {
            loadBundleThenApp(context);
            return;
        }
        mContextListener = new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                manager.removeReactInstanceEventListener(this);
                mContextListener = null;
                loadBundleThenApp(context);
            }
        };
        manager.addReactInstanceEventListener(mContextListener);
        if (!manager.hasStartedCreatingInitialContext()) {
            Logger.getInstance().i(TAG, "no JS instance yet, creating it");
            manager.createReactContextInBackground();
        }
    }

    /**
     * The script is loaded off the main thread (a NETWORK bundle is downloaded first); the
     * component starts on the main thread after it, unless the page has gone meanwhile.
     */
    private void loadBundleThenApp(final ReactContext context) {
        final RnBundle bundle = getBundle();
        Logger.getInstance().i(TAG, "load bundle", bundle);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ScriptLoadUtil.loadScript(getApplicationContext(), context.getCatalystInstance(), bundle);
                } catch (Exception e) {
                    Logger.getInstance().e(TAG, "load bundle failed", bundle, e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the page can't start without its bundle: the user is told and it closes
                            if (!isFinishing() && !isDestroyed()) {
                                Toast.makeText(AsyncReactActivity.this, R.string.rn_load_failed, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            loadApp(getMainComponentName());
                        }
                    }
                });
            }
        }, "load_rn_bundle").start();
    }

    @Override
    protected void onDestroy() {
        if (mContextListener != null) {
            getReactInstanceManager().removeReactInstanceEventListener(mContextListener);
            mContextListener = null;
        }
        super.onDestroy();
    }
}
