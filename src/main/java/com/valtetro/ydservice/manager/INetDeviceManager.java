package com.valtetro.ydservice.manager;

import com.valtetro.ydservice.listener.OnRequestCallBackListener;
import com.valtetro.ydservice.listener.OnUiCallBackListener;

/**
 * 设备相关逻辑
 */

public interface INetDeviceManager {

	/**
	 * 获取设备信息
	 * @param deviceId mac地址或者密钥
	 */
	void getDeviceInfo(String deviceId, OnUiCallBackListener uiCallBackListener);

	/**
	 * 设备重命名
	 * @param nickName 别名
	 */
	void setDeviceRename(String deviceId, String nickName,OnUiCallBackListener uiCallBackListener);

	/**
	 * 获取用户设备列表
	 */
	void getUserDevices(OnUiCallBackListener uiCallBackListener);

	/**
	 * 老解绑接口(门锁)
	 */
	void unbindOldLockDevice(String deviceId, int deviceType, OnRequestCallBackListener requestCallBackListener);

	/**
	 * 老解绑接口(网关)
	 */
	void unbindOldGatewayDevice(String deviceId, int deviceType, OnRequestCallBackListener requestCallBackListener);

	/**
	 * 老解绑接口(摄像头)
	 */
	void unbindOldCatEyeDevice(String deviceId, int deviceType, OnRequestCallBackListener requestCallBackListener);

	/**
	 * 老解绑接口(门磁)
	 */
	void unbindOldDDSDevice(String deviceId, int deviceType, OnRequestCallBackListener requestCallBackListener);

	/**
	 * 新解绑接口
	 */
	void unbindDevice(String deviceId, int deviceType, int unbindType, OnRequestCallBackListener requestCallBackListener);

	/**
	 * 设置设备自动更新
	 * @param enable true：开启，false:关闭
	 */
	void setDeviceAutoUpdate(String deviceId, boolean enable, OnUiCallBackListener uiCallBackListener);

	/**
	 * 获取设备自动更新状态
	 */
	void  getDeviceAutoUpdateState(String deviceId, int actionType, OnRequestCallBackListener requestCallback);

	/**
	 * 获取产品信息
	 */
	void getProductList(OnUiCallBackListener uiCallBackListener);
}
