/*
 * Registers, removes and tests push-notification bindings by posting small parameter maps to the
 * server through HttpApi. Each method builds the full URL and its host-less path, posts the map,
 * and turns the parsed BaseEntity into a UI callback. The callback gets true with the entity when
 * its success flag is set. Otherwise it gets false with the error message, the fixed text
 * "response is null" or, on transport errors, the exception message. A null callback is skipped.
 */
package com.valtetro.ydservice.manager.impl;

import android.util.Log;

import com.norbetro.ydbleapi.util.DingUtils;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.BaseEntity;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.INetAppManager;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.util.HttpApi;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 应用
 */

public class NetAppManager implements INetAppManager {

	private static final String TAG = "NetAppManager";

	/**
	 * The instance is created eagerly, and the private constructor below leaves getInstance as the
	 * only access.
	 */
	private static final NetAppManager instance = new NetAppManager();

	private NetAppManager() {
	}

	public static NetAppManager getInstance() {
		return instance;
	}

	/**
	 * 注册推送信息
	 */
	@Override
	public void registerPushInfo(String deviceId, final OnUiCallBackListener uiCallBackListener) {
		String url = HttpCommonUrl.getSaasServerUrl() + "/v2/app/push_info";
		Map<String, Object> params = new HashMap<>();
		// osid comes from DingUtils and is sent by both register and delete.
		params.put("osid", DingUtils.getOsId());
		params.put("aliDeviceid", deviceId);
		params.put("aliAppid", "YOUR_ALI_APP_ID");
		// GlobalParam.mUserInfo must be non-null here; the user's phone is sent as pushuserid, the
		// same key that deletePushInfo fills from its userId argument.
		params.put("pushuserid", GlobalParam.mUserInfo.getPhone());

		HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.i(TAG, "register push info onError " + e);
				if (uiCallBackListener != null) {
					uiCallBackListener.onUiCallback(false, e.getMessage());
				}
			}

			@Override
			public void onResponse(BaseEntity response, int id) {
				Log.i(TAG, "register push info response====" + response);
				if (response != null && response.isSuccess()) {
					if (uiCallBackListener != null) {
						uiCallBackListener.onUiCallback(true, response);
					}
				} else {
					if (uiCallBackListener != null) {
						uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
					}
				}
			}
		}, url, "/v2/app/push_info", params);
	}

	/**
	 * 删除推送信息
	 */
	@Override
	public void deletePushInfo(String userId, final OnUiCallBackListener uiCallBackListener) {
		String url = HttpCommonUrl.getSaasServerUrl() + "/v2/app/del_push_info";
		Map<String, Object> params = new HashMap<>();
		params.put("osid", DingUtils.getOsId());
		// Unlike registration, the push user id comes from the caller rather than from
		// GlobalParam.
		params.put("pushuserid", userId);

		HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.i(TAG, "delete push info onError " + e);
				if (uiCallBackListener != null) {
					uiCallBackListener.onUiCallback(false, e.getMessage());
				}
			}

			@Override
			public void onResponse(BaseEntity response, int id) {
				Log.i(TAG, "delete push info response====" + response);
				if (response != null && response.isSuccess()) {
					if (uiCallBackListener != null) {
						uiCallBackListener.onUiCallback(true, response);
					}
				} else {
					if (uiCallBackListener != null) {
						uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
					}
				}
			}
		}, url, "/v2/app/del_push_info", params);
	}

	/**
	 * 测试推送
	 */
	@Override
	public void testSendMessage(final OnUiCallBackListener uiCallBackListener) {
		String url = HttpCommonUrl.getSaasServerUrl() + "/v2/app/send_msg";
		Map<String, Object> params = new HashMap<>();
		// Only a fixed message text is sent; no device or user id is added to this request.
		params.put("pushMessage", "test send msg");

		HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.i(TAG, "delete push info onError " + e);
				if (uiCallBackListener != null) {
					uiCallBackListener.onUiCallback(false, e.getMessage());
				}
			}

			@Override
			public void onResponse(BaseEntity response, int id) {
				Log.i(TAG, "delete push info response====" + response);
				if (response != null && response.isSuccess()) {
					if (uiCallBackListener != null) {
						uiCallBackListener.onUiCallback(true, response);
					}
				} else {
					if (uiCallBackListener != null) {
						uiCallBackListener.onUiCallback(false, response == null ? "response is null" : response.getErrMsg());
					}
				}
			}
		}, url, "/v2/app/send_msg", params);
	}
}
