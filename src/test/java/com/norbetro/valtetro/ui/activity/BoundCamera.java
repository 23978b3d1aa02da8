package com.norbetro.valtetro.ui.activity;

import com.google.gson.Gson;
import com.norbetro.valtetro.StartSupport;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.UserInfoBean;

import standin.cloud.CloudServer;

/** The owner logged in with a door camera of their own, bound in the cloud stand-in. */
final class BoundCamera {

    private BoundCamera() {
    }

    /**
     * The camera's uuid; sn apart for each test, as the stand-in keeps its devices between tests.
     * ButterKnife's clicks are on again (an earlier test may have ended before its re-enable ran).
     */
    static String uuid(String sn) throws Exception {
        CloudSupport.clicksEnabled();
        CloudServer server = StartSupport.prepare();
        server.register(LoggedIn.PHONE, "abc12345");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login(LoggedIn.PHONE), UserInfoBean.class);
        return server.bindDevice(LoggedIn.PHONE, "camera", sn, "DDM-01", "CAM1", null);
    }
}
