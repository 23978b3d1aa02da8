/*
 * A React Native bundle whose second RnBundle argument joins the bundle name and a tail with an
 * underscore. For example, "home" with APP_KEY_TAIL_PAGE gives "home_page", and the two constants
 * are the tails offered.
 */
package com.norbetro.valtetro.newui;

import com.facebook.react.AsyncReactActivity;
import com.valtetro.rnsdk.multibundler.RnBundle;

public class ValtetroRnBundle extends RnBundle {
    public static final String APP_KEY_TAIL_PAGE = "page";
    public static final String APP_KEY_TAIL_CHANNEL = "channel";

    public ValtetroRnBundle(String bundleName, String appKeyTail, AsyncReactActivity.ScriptType scriptType) {
        super(bundleName, bundleName + "_" + appKeyTail, scriptType);
    }
}
