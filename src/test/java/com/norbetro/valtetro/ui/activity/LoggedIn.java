package com.norbetro.valtetro.ui.activity;

import com.norbetro.valtetro.StartSupport;
import com.valtetro.ydservice.GlobalParam;

/** The state after a login: the cloud stand-in is up and a user holds a token. */
final class LoggedIn {
    static final String PHONE = "13800000000";

    private LoggedIn() {
    }

    static void user() {
        StartSupport.prepare();
        GlobalParam.mUserInfo.setPhone(PHONE);
        GlobalParam.mUserInfo.setAccessToken("test-access-token-0123456789");
    }
}
