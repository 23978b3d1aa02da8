/*
 * Sends user feedback to the server through the shared HttpApi singleton and reports each outcome
 * to an optional UI callback. uploadFeedbackFile posts one file as a form with its type and, on
 * success, hands back the id from the JSON "data" object. feedbackProblem posts a report with text
 * fields and three file id arrays, and passes back the parsed entity. Every failure path calls the
 * callback with false and a message or the raw response, and a null callback is skipped.
 */
package com.valtetro.ydservice.manager.impl;

import android.text.TextUtils;
import android.util.Log;

import com.valtetro.ydservice.entity.FeedbackProblemEntity;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.INetAppFeedbackManager;
import com.valtetro.ydservice.okhttp.callback.Callback;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.util.HttpApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetAppFeedbackManager implements INetAppFeedbackManager {

	private static final String TAG = "NetAppFeedbackManager";
	/**
	 * The instance is created eagerly, and the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static final NetAppFeedbackManager instance = new NetAppFeedbackManager();

	public static NetAppFeedbackManager getInstance() {
		return instance;
	}

	private NetAppFeedbackManager() {
	}

	/**
	 * 上传反馈文件
	 */
	@Override
	public void uploadFeedbackFile(final OnUiCallBackListener uiCallBackListener, int fileType, File feedbackFile) {

		String url = HttpCommonUrl.getSaasServerUrl() + "/v2/feedback/file";
		Map<String, Object> params = new HashMap<>();
		params.put("file_type", fileType);

		Callback callback = new Callback<String>() {

			@Override
			public String parseNetworkResponse(Response response, int id) throws Exception {
				// An OkHttp body can be read only once, so the raw text is kept here and parsed
				// later in onResponse.
				String string = response.body().string();
				Log.d(TAG, "uploadFeedbackFile parseNetworkResponse: ---" + string);
				return string;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Log.d(TAG, "uploadFeedbackFile onError: ---" + e.getMessage());
				if (uiCallBackListener != null) uiCallBackListener.onUiCallback(false, e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				Log.d(TAG, "uploadFeedbackFile onResponse: ---" + response);
				// A null or empty body counts as failure with a fixed message and never reaches
				// the JSON parser.
				if (TextUtils.isEmpty(response)) {
					if (uiCallBackListener != null) uiCallBackListener.onUiCallback(false, "response is null");
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing or non-boolean success field reads as false, so the call fails and
					// the raw response is passed back.
					boolean success = jsonObject.optBoolean("success", false);

					if (success) {
						JSONObject dataObject = jsonObject.optJSONObject("data");
						if (dataObject != null) {
							// Success needs a non-empty data.id:
							// {"success":true,"data":{"id":"f1"}} yields callback(true, "f1"),
							// while an empty id returns false with the raw response.
							String id1 = dataObject.optString("id", "");
							if (TextUtils.isEmpty(id1)) {
								if (uiCallBackListener != null) uiCallBackListener.onUiCallback(false, response);
								return;
							}
							if (uiCallBackListener != null) uiCallBackListener.onUiCallback(true, id1);
						} else {
							if (uiCallBackListener != null) uiCallBackListener.onUiCallback(false, response);
						}
					} else {
						if (uiCallBackListener != null) uiCallBackListener.onUiCallback(false, response);
					}

				} catch (JSONException e) {
					// A body that is not a JSON object reports a fixed message instead of the raw
					// text.
					if (uiCallBackListener != null) uiCallBackListener.onUiCallback(false, "response is not json");
					e.printStackTrace();
				}
			}

			@Override
			public void inProgress(float progress, long total, int id) {
				// Progress is only logged; the UI callback gets no progress updates.
				super.inProgress(progress, total, id);
				Log.d(TAG, "uploadFeedbackFile inProgress: ---" + progress);
			}
		};
		// feedbackFile must be non-null, since getName is called on it here before any request is
		// made.
		HttpApi.getInstance().postFormMethod(callback, url, feedbackFile, feedbackFile.getName(), params);
	}

	@Override
	public void feedbackProblem(final OnUiCallBackListener uiCallBackListener, String category, String content, String[] logFileIds,
								String mobile, String[] picFileIds, String router, String[] videoFileIds) {
		String url = HttpCommonUrl.getSaasServerUrl() + "/v2/feedback/problem";

		// Path without the host, passed to postMethod alongside the full URL.
		final String urlCommon = "/v2/feedback/problem";

		Map<String, Object> params = new HashMap<>();
		params.put("category", category);
		params.put("content", content);
		// Optional text fields are left out of the map entirely when null or empty, rather than
		// stored as empty strings.
		if (!TextUtils.isEmpty(mobile)) {
			params.put("mobile", mobile);
		}
		if (!TextUtils.isEmpty(router)) {
			params.put("router", router);
		}

		// Each id list is always present: null or empty input is replaced by an empty array, so
		// the map holds an array under every one of the three keys.
		if (logFileIds != null && logFileIds.length > 0) {
			params.put("logFileIds", logFileIds);
		} else {
			params.put("logFileIds", new String [] {});
		}

		if (picFileIds != null && picFileIds.length > 0) {
			params.put("picFileIds", picFileIds);
		} else {
			params.put("picFileIds", new String [] {});
		}

		if (videoFileIds != null && videoFileIds.length > 0) {
			params.put("videoFileIds", videoFileIds);
		} else {
			params.put("videoFileIds", new String [] {});
		}

		HttpApi.getInstance().postMethod(new JsonEntityCallback<FeedbackProblemEntity>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.d(TAG, "feedbackProblem: " + e.getMessage());
				if (uiCallBackListener != null) {
					uiCallBackListener.onUiCallback(false, e.getMessage());
				}
			}

			@Override
			public void onResponse(FeedbackProblemEntity response, int id) {
				Log.i(TAG, "feedbackProblem response====" + response);
				// A null entity and one not marked successful both report false; the server's
				// error message is passed whenever an entity exists.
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
		}, url, urlCommon, params);
	}
}
