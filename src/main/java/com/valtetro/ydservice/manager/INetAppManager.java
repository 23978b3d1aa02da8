package com.valtetro.ydservice.manager;

import com.valtetro.ydservice.listener.OnUiCallBackListener;

/**
 * 应用
 */

public interface INetAppManager {

	/**
	 * 注册推送信息
	 */
	void registerPushInfo(String deviceId, OnUiCallBackListener uiCallBackListener);

	/**
	 * 删除推送信息
	 */
	void deletePushInfo(String userId, OnUiCallBackListener uiCallBackListener);

	/**
	 * 测试推送
	 */
	void testSendMessage(OnUiCallBackListener uiCallBackListener);
}
