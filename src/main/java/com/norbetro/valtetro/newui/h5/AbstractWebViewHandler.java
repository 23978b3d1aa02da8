/*
 * Contract for pluggable page handlers: the host activity forwards intent, messages and resume to
 * one, and exposes it to JavaScript under the returned name.
 */
package com.norbetro.valtetro.newui.h5;

import android.content.Intent;
import android.os.Message;

public abstract class AbstractWebViewHandler {

    public abstract void onCreate(Intent intent);

    public abstract void handleMessage(Message msg);

    public abstract void onResume();

    public abstract String getJavascriptInterfaceName();
}
