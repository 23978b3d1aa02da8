package com.valtetro.rnsdk.multibundler;

import com.facebook.react.AsyncReactActivity;

/**
 * One business bundle: the component it registers (appKey) and where its script comes from. An
 * ASSET script is an asset file name, a FILE script a file path, a NETWORK script is downloaded
 * from scriptUrl to scriptPath first.
 */
public class RnBundle {

    public static final String BUNDLE_SUFFIX = ".android.bundle";

    public String appKey;
    public AsyncReactActivity.ScriptType scriptType = AsyncReactActivity.ScriptType.ASSET;
    public String scriptUrl;
    public String scriptPath;

    public RnBundle() {
    }

    public RnBundle(RnBundle other) {
        appKey = other.appKey;
        scriptType = other.scriptType;
        scriptUrl = other.scriptUrl;
        scriptPath = other.scriptPath;
    }

    /**
     * bundle is the bundle's name: its script is "<bundle>.android.bundle", like the base
     * "platform.android.bundle".
     */
    public RnBundle(String bundle, String appKey, AsyncReactActivity.ScriptType scriptType) {
        this.appKey = appKey;
        this.scriptType = scriptType;
        this.scriptUrl = bundle + BUNDLE_SUFFIX;
        this.scriptPath = bundle + BUNDLE_SUFFIX;
    }

    @Override
    public String toString() {
        return "RnBundle{appKey='" + appKey + "', scriptType=" + scriptType
                + ", scriptUrl='" + scriptUrl + "', scriptPath='" + scriptPath + "'}";
    }
}
