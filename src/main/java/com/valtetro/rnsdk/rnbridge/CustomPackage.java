/*
 * Registers the app's native modules and view managers with React Native. createNativeModules
 * builds a new instance of each module from the Context given to the constructor and the current
 * ReactApplicationContext. It also records that context in a static field for code outside the
 * modules. createViewManagers supplies two custom view managers.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 这部分被用于原生桥接到RN
 */
public class CustomPackage implements ReactPackage{

    /**
     * Static and overwritten on each createNativeModules call, so it holds the context of the most
     * recently built React instance.
     */
    public static ReactApplicationContext context;
    private Context CTX;

    public CustomPackage(Context context) {
        this.CTX = context;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        // Writes the static field through the instance, so every CustomPackage shares the value.
        this.context = reactContext;
        // Each call builds fresh module objects, so constructor work such as the
        // BridgeSocketModule URL runs again with the token current at that moment.
        List<NativeModule> listModules = new ArrayList<>();
        //这里是自己写的模块，被用于设备连接相关
        listModules.add(new BleModule(CTX, reactContext));
        //通信模块，负责一些JS和Native的通信
        listModules.add(new HostModule(CTX, reactContext));
        //服务模块
        listModules.add(new ServiceModule(CTX, reactContext));
        //文件日志模块
        listModules.add(new FileLoggerModule(CTX, reactContext));
        //摄像头控件模块
        listModules.add(new BridgeCameraApiModule(CTX, reactContext));
        //视频帧控件模块
        listModules.add(new LiveVideoManagerModule(CTX, reactContext));
        //设备模块，设备相关
        listModules.add(new DeviceModule(CTX, reactContext));
        //安装包模块，负责APP安装相关
        listModules.add(new PackageModule(CTX, reactContext));
        //事件安装包模块，负责原生发送回调到JS相关
        listModules.add(new PackageEventModule(CTX, reactContext));
        //认证模块
        listModules.add(new BleAuthModule(CTX, reactContext));
        //文件模块，负责文件操作的相关
        listModules.add(new FileModule(CTX, reactContext));
        // 音频模块
        listModules.add(new AudioRecordModule(CTX, reactContext));

        // webSocket 模块，负责监听后台推送的状态
        listModules.add(new BridgeSocketModule(CTX, reactContext));
        //JS端控制原生切换bundle信息的模块
        listModules.add(new BundleControlModule(CTX, reactContext));
        //微信分享调取模块
        listModules.add(new BridgeWXShareModule(CTX, reactContext));
        // 获取用户信息
        listModules.add(new BridgeUserInfoApiModule(CTX, reactContext));
        // The sixteen modules' getName values must not clash, since React Native registers each
        // module under its name.
        return listModules;



    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {

        List<ViewManager> manager = new ArrayList<>();

        // View managers are used from JS as components rather than through method calls.
        manager.add(new RCTLiveVideoManager());
        manager.add(new StringSpinnerManager());

        return manager;


    }
}
