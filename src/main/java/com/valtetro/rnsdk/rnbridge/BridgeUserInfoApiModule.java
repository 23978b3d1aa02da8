/*
 * Gives JavaScript the logged-in user's profile through the "BridgeUserInfoApi" module.
 * getUserInfo treats a non-empty "loginInfo" entry in SPUtil storage as proof of login. It then
 * reads the nickname and phone from GlobalParam.mUserInfo and picks an avatar, preferring a
 * locally stored "headuri" path over the server avatar URL.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.valtetro.ydservice.GlobalParam;
import com.norbetro.ydblesdk.util.SPUtil;

/**
 * 获取用户信息的模块
 */
public class BridgeUserInfoApiModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "BridgeUserInfoApi";
    private Context mContext;
    private ReactContext reactContext;

    public BridgeUserInfoApiModule(Context context, ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = context;
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void getUserInfo(Promise promise){
        SPUtil spUtil = SPUtil.getInstance(mContext);
        // A missing or empty login record rejects with code "-1" and the message "no login".
        String loginInfo = (String) spUtil.get("loginInfo", "");
        if(TextUtils.isEmpty(loginInfo)){
            promise.reject(String.valueOf(-1),"no login");
        } else {
            String nickName = GlobalParam.mUserInfo.getNickname();
            String phone = GlobalParam.mUserInfo.getPhone();
            String headuri = (String) SPUtil.getInstance(mContext).get("headuri", "");
            String avatarUrl = GlobalParam.mUserInfo.getOriginal_avatar_url();
            if(!TextUtils.isEmpty(headuri)){
                avatarUrl = "file://" + headuri;
            }
            // This guarantees avatar_url is a string for JS, "" when neither source has a value.
            if(TextUtils.isEmpty(avatarUrl)){
                avatarUrl = "";
            }
            // JS receives {avatar_url, nickname, phone}.
            WritableMap result = Arguments.createMap();
            result.putString("avatar_url", avatarUrl);
            result.putString("nickname", nickName);
            result.putString("phone", phone);
            promise.resolve(result);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
