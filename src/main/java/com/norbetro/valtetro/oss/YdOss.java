/*
 * Wraps one OSS client bound to a device uuid and gives it credentials through a federation
 * provider. When the SDK needs a token, the provider posts the signed general request parameters
 * plus the uuid as a form to the token endpoint. It reads AccessKeyId, AccessKeySecret,
 * SecurityToken and Expiration from the response's data object, and records the returned endpoint
 * in HttpUrl.END_POINT. The client itself is built with the endpoint value current at
 * construction.
 */
package com.norbetro.valtetro.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.application.ValtetroApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class YdOss {
	protected String uuid;
	protected OSS oss;
	protected OSSCredentialProvider credentialProvider;

	public YdOss(final String uuid) {
		this.uuid = uuid;
		credentialProvider = new OSSFederationCredentialProvider(){
			@Override
			public OSSFederationToken getFederationToken() {
				// A new client with a 5-second read timeout is built for each token request.
				OkHttpClient client = new OkHttpClient.Builder()
						.readTimeout(5, TimeUnit.SECONDS)
						.build();
				String mJsapiUrl = HttpUrl.PEEP_HOLE_SERVER_URL + "/api/ddm/v1/get_yun_token";           //获取OSS临时凭证的url
				RequestParams generalParams = HttpManager.getGeneralParam(ValtetroApplication.getContext(), "/api/ddm/v1/get_yun_token");
				generalParams.put("uuid", uuid);
				// The signature is computed after uuid is added, so it covers the uuid as well.
				generalParams.put("sign", HttpManager.getSign(mJsapiUrl, HttpManager.METHOD_POST, generalParams));

				//构建Body
				String[] params = generalParams.toString().split("&");
				FormBody.Builder mFormBuilder = new FormBody.Builder();
				for(String param:params)
				{
					String[] kv = param.split("=");
					mFormBuilder.add(kv[0], kv[1]);
				}
				FormBody formBody = mFormBuilder.build();

				Request request = new Request.Builder()
						.url(mJsapiUrl)
						.post(formBody)
						.build();
				try {
					// execute blocks the calling thread until the response arrives.
					Response response = client.newCall(request).execute();
					if (response.isSuccessful()) {
						String json = response.body().string();
						Log.i("generate_ossToken", "response code: " + response.code());
						JSONObject jsonObject = new JSONObject(json).getJSONObject("data");

						String ak = jsonObject.getString("AccessKeyId");
						String sk = jsonObject.getString("AccessKeySecret");
						String stoken = jsonObject.getString("SecurityToken");
						String expiration = jsonObject.getString("Expiration");
						// Only clients built after this point pick up the new endpoint, because
						// the constructor passes the field's value once.
						HttpUrl.END_POINT = "https://" + jsonObject.getString("endpoind");
						return new OSSFederationToken(ak, sk, stoken, expiration);
					}
					response.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A non-successful response, an I/O error or a JSON error ends here with null.
				return null;
			}
		};

		// 初始化OSSClient
		oss = new OSSClient(ValtetroApplication.getContext(), HttpUrl.END_POINT, credentialProvider);
	}
}
