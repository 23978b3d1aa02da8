package com.valtetro.ydservice;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.model.UserInfoBean;

/**
 * The logged-in user's state shared by the screens. mUserInfo is saved as JSON (mGson) under the
 * preference key "loginInfo" and read back at start.
 */
public class GlobalParam {

    public static UserInfoBean mUserInfo = new UserInfoBean();

    public static Gson mGson = new Gson();

    /** The old-API client every screen calls. */
    public static HttpMethods gHttpMethod = new HttpMethods();

    /** Role of the user on the device shown (1 = owner/admin). */
    public static int mCurUserRole;

    /** Model name of the lock shown. */
    public static String mCurDeviceModel;

    /** The phone's last known address (longitude/latitude text). */
    public static String gAddress;

    /** Avatar display options for the image loader. */
    public static DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
