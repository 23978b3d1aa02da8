/*
 * Builds request parameters for the app's server calls (device video, device password, ads,
 * privacy terms and status, account or device cancellation, push registration, cloud service
 * check) and hands each to the shared HTTP layer with a callback. Privacy-term results are cached
 * in SPUtil under keys built from a type code, and enterHtmlPage reads those same keys back to
 * open the agreement or policy page. getCommonPrivacyStatus must therefore run for a given type
 * and model before enterHtmlPage can show server URLs instead of the fallback constants. Most
 * requests start from HttpManager.getGeneralParam and add the signed-in user's phone as "userid"
 * when it is present.
 */
package com.norbetro.valtetro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.model.PPInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.newui.h5.NewWebViewActivity;
import com.norbetro.valtetro.ui.activity.RegistProtocolActivity;
import com.norbetro.ydbleapi.util.MyLogger;

/**
 *请求服务器
 */

public class HttpRequestUtils {
    private final static String TAG = "HttpRequestUtils";

    /**
     * Fallback agreement page that enterHtmlPage passes whenever no agreement URL has been cached
     * for the requested code and model.
     */
    public static final String AGREEMENT_URL_DEFAULT = "http://dev-gate.example:4067/privacy/v1/page/agreement";
    /**
     * Fallback policy page, used the same way as AGREEMENT_URL_DEFAULT when enterHtmlPage opens a
     * policy page (type 2).
     */
    private static final String POLICY_URL_DEFAULT = "http://dev-gate.example:4067/privacy/v1/page/policy?type=01&model=NOT_UPDATE";

    // 停止上传视频
    public static void stopUploadVideo(Context context, String uuid) {
        // Only the uuid is added to the general parameters; the outcome is logged and nothing is
        // returned to the caller.
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/api/ddm/v1/disconnect_device");
        requestParam.put("uuid", uuid);
        GlobalParam.gHttpMethod.stopUploadVideo(requestParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                MyLogger.ddLog(TAG).i("停止上传录像成功");
            }

            @Override
            public void onError(int i, String s) {
                MyLogger.ddLog(TAG).i("停止上传录像成功失败" + s);
            }

            @Override
            public void onWrong(int i, String s) {
                MyLogger.ddLog(TAG).i("停止上传录像成功失败" + s);
            }
        });
    }

    public static void getCatCameraDeviceLoginPassword(final Context context, final String uuid) {
        // A null result from getGeneralParam makes the method return without sending any request.
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/api/ddm/v1/get_device_pd");
        if (requestParam == null) {
            return;
        }
        requestParam.put("uuid", uuid);
        GlobalParam.gHttpMethod.peepholeGetDevicePd(context, requestParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The password is read from the second callback argument, objects[1]; objects[0]
                // is not used here.
                String password = (String) objects[1];
                // The key is "cat_pw" plus the first eight characters of the uuid, so the uuid
                // must have at least eight characters or substring throws inside the callback;
                // uuids that share a prefix share one stored password.
                SPUtil.getInstance(context).put("cat_pw" + uuid.substring(0, 8), password);
                MyLogger.ddLog(TAG).i("获取设备登陆密码成功");
            }

            @Override
            public void onError(int i, String s) {
                MyLogger.ddLog(TAG).i("获取设备登陆密码失败 " + s);
            }

            @Override
            public void onWrong(int i, String s) {
                MyLogger.ddLog(TAG).i("获取设备登陆密码失败 " + s);
            }
        });
    }

    public static void getAdvertisementList(final Context context, String phone, String deviceList) {
        // Starts from an empty RequestParams rather than the general parameters, and empty phone
        // or deviceList values are left out entirely.
        RequestParams requestParam = new RequestParams();
        if (!TextUtils.isEmpty(phone)) {
            requestParam.put("phone", phone);
        }
        if (!TextUtils.isEmpty(deviceList)) {
            requestParam.put("deviceList", deviceList);
        }
        HttpMethods.getAdvertisementList(context, requestParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The raw response body is cached as-is under "advertisement_info"; on error or
                // wrong nothing is written, so a previously cached body stays in place.
                String body = (String) objects[0];
                SPUtil.getInstance(context).put("advertisement_info", body);
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }

    public static void getCommonPrivacyStatusNew(final Context context, final String type, final String sn, final String model, final HttpInterface.GeneralCallback cb) {
        com.norbetro.valtetro.utils.MyLogger.ddLog(TAG).d("type: " + type + ", sn: " + sn + ", model: " + model);
        RequestParams requestParam = new RequestParams();
        // The phone of the global user info is sent as "userid"; it is skipped when empty.
        String phone = GlobalParam.mUserInfo.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            requestParam.put("userid", phone);
        }
        if (!TextUtils.isEmpty(sn)) {
            requestParam.put("sn", sn);
        }
        if (!TextUtils.isEmpty(model)) {
            requestParam.put("model", model);
        }
        // Unlike getCommonPrivacyStatus, the type goes out as "item_type" together with fixed
        // "policy_channel" 1 and "phone_imei" "1".
        requestParam.put("item_type", type);
        requestParam.put("policy_channel", 1);
        requestParam.put("phone_imei", "1");

        GlobalParam.gHttpMethod.getPrivacyStatusNew(requestParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                PPInfo ppInfo = (PPInfo) objects[0];
                // Both HTML URLs are URI-encoded and appended as the html_url query value of the
                // fixed gateway page, so a returned URL containing "?" or "&" survives as a single
                // parameter; the PPInfo object is modified in place and then passed on.
                ppInfo.userAgreementHtmlUrl = "http://dev-gate.example:4067/privacy/v2/html?html_url=" + Uri.encode(ppInfo.userAgreementHtmlUrl);
                ppInfo.privacyPolicyHtmlUrl = "http://dev-gate.example:4067/privacy/v2/html?html_url=" + Uri.encode(ppInfo.privacyPolicyHtmlUrl);
                cb.onSuccess(ppInfo);
            }

            @Override
            public void onError(int i, String s) {
                // Errors and wrong responses go straight to the caller's callback with their code
                // and message unchanged; only success is transformed.
                cb.onError(i, s);
            }

            @Override
            public void onWrong(int i, String s) {
                cb.onWrong(i, s);
            }
        });
    }

    /**
     * Nothing is reported back to the caller: results land only in SPUtil, where enterHtmlPage
     * later reads them.
     */
    public static void getCommonPrivacyStatus(final Context context, final String type, final String sn, final String model) {
        com.norbetro.valtetro.utils.MyLogger.ddLog(TAG).d("type: " + type + ", sn: " + sn + ", model: " + model);
        RequestParams requestParam = new RequestParams();
        String phone = GlobalParam.mUserInfo.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            requestParam.put("userid", phone);
        }
        if (!TextUtils.isEmpty(sn)) {
            requestParam.put("sn", sn);
        }
        if (!TextUtils.isEmpty(model)) {
            requestParam.put("model", model);
        }
        // This variant sends "type" and "os" instead of the item_type fields used by
        // getCommonPrivacyStatusNew.
        requestParam.put("type", type);
        requestParam.put("os", "Android");

        GlobalParam.gHttpMethod.getPrivacyStatus(requestParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                for (int i = 0; i < objects.length; i++) {
                }
                // Expects objects[0..2] to be the clause text, agreement URL and policy URL. Code
                // "01" stores them under fixed keys without the model, while the other codes
                // append the model, e.g. type "10" with model "M1" stores the agreement URL under
                // "apasswork_lockM1". Any other code stores nothing.
                if (TextUtils.equals(type, "01")) {
                    SPUtil.getInstance(context).put("clause_common", (String) objects[0]);
                    SPUtil.getInstance(context).put("agreement_url", (String) objects[1]);
                    SPUtil.getInstance(context).put("policy_url", (String) objects[2]);
                }
                else if (TextUtils.equals(type, "10")) {
                    // The "a" prefix marks the agreement URL and the "p" prefix the policy URL;
                    // enterHtmlPage depends on exactly these key spellings.
                    SPUtil.getInstance(context).put("clause_pwd" + model, (String) objects[0]);
                    SPUtil.getInstance(context).put("apasswork_lock" + model, (String) objects[1]);
                    SPUtil.getInstance(context).put("ppasswork_lock" + model, (String) objects[2]);
                }
                else if (TextUtils.equals(type, "11")) {
                    SPUtil.getInstance(context).put("clause_fp" + model, (String) objects[0]);
                    SPUtil.getInstance(context).put("afingerprint_lock" + model, (String) objects[1]);
                    SPUtil.getInstance(context).put("pfingerprint_lock" + model, (String) objects[2]);
                }
                else if (TextUtils.equals(type, "40")) {
                    SPUtil.getInstance(context).put("clause_cc" + model, (String) objects[0]);
                    SPUtil.getInstance(context).put("acat_camera" + model, (String) objects[1]);
                    SPUtil.getInstance(context).put("pcat_camera" + model, (String) objects[2]);
                }
                else if (TextUtils.equals(type, "30")) {
                    SPUtil.getInstance(context).put("clause_ss" + model, (String) objects[0]);
                    SPUtil.getInstance(context).put("asensor" + model, (String) objects[1]);
                    SPUtil.getInstance(context).put("psensor" + model, (String) objects[2]);
                }
                else if (TextUtils.equals(type, "20")) {
                    SPUtil.getInstance(context).put("clause_gy" + model, (String) objects[0]);
                    SPUtil.getInstance(context).put("agateway" + model, (String) objects[1]);
                    SPUtil.getInstance(context).put("pgateway" + model, (String) objects[2]);
                }
                // The fourth result is unboxed as a boolean, so it must be a non-null Boolean when
                // sn is given. Only true is written to "pp"+sn; a false result leaves any earlier
                // value as it was.
                if (!TextUtils.isEmpty(sn)) {
                    if ((boolean)objects[3]) {
                        SPUtil.getInstance(context).put("pp" + sn, true);
                    }
                }
            }

            // Failures are not reported and leave all cached values untouched.
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }

    /**
     * Opens the web view with the given URL and download details. The type extra is always TYPE_POLICY.
     */
    public static void toHtmlPage(Context context, String url, String downloadUrl, String fileName, String title) {
        // Only the caller-supplied strings are forwarded; none of them is checked for null or
        // empty before the activity starts.
        Intent intent = new Intent(context, NewWebViewActivity.class);
        intent.putExtra("type", NewWebViewActivity.TYPE_POLICY);
        intent.putExtra("url", url);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("fileName", fileName);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * type 1 opens the user agreement and type 2 the privacy policy; name is the same category
     * code used by getCommonPrivacyStatus, and model must match the model used when caching.
     */
    public static void enterHtmlPage(Context context, int type, String name, String model) {
        Intent intent = new Intent(context, RegistProtocolActivity.class);
        // For a type other than 1 or 2 no extras are set, yet the activity is still started.
        if (type == 1) {
            intent.putExtra("html_url_name", "用户协议");
            // Example: name "40" with model "M1" reads "acat_cameraM1" and falls back to
            // AGREEMENT_URL_DEFAULT if that key was never cached. A name matching no branch sets
            // the title but no "html_url".
            if (TextUtils.equals(name, "01")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("agreement_url", AGREEMENT_URL_DEFAULT));
            } else if (TextUtils.equals(name, "10")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("apasswork_lock" + model, AGREEMENT_URL_DEFAULT));
            } else if (TextUtils.equals(name, "11")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("afingerprint_lock" + model, AGREEMENT_URL_DEFAULT));
            } else if (TextUtils.equals(name, "40")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("acat_camera" + model, AGREEMENT_URL_DEFAULT));
            } else if (TextUtils.equals(name, "30")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("asensor" + model, AGREEMENT_URL_DEFAULT));
            } else if (TextUtils.equals(name, "20")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("agateway" + model, AGREEMENT_URL_DEFAULT));
            }
        } else if (type == 2) {
            // The policy branch mirrors the agreement branch, using the "p"-prefixed keys and
            // POLICY_URL_DEFAULT as the fallback.
            intent.putExtra("html_url_name", "隐私政策");
            if (TextUtils.equals(name, "01")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("policy_url", POLICY_URL_DEFAULT));
            } else if (TextUtils.equals(name, "10")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("ppasswork_lock" + model, POLICY_URL_DEFAULT));
            } else if (TextUtils.equals(name, "11")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("pfingerprint_lock" + model, POLICY_URL_DEFAULT));
            } else if (TextUtils.equals(name, "40")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("pcat_camera" + model, POLICY_URL_DEFAULT));
            } else if (TextUtils.equals(name, "30")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("psensor" + model, POLICY_URL_DEFAULT));
            } else if (TextUtils.equals(name, "20")) {
                intent.putExtra("html_url", (String) SPUtil.getInstance(context).get("pgateway" + model, POLICY_URL_DEFAULT));
            }
        }
        // Started with the caller's context as given; no new-task flag is added.
        context.startActivity(intent);
    }

    /**
     * Sends the status without app or confirmed version and ignores the outcome; this overload and
     * the callback overload differ in which fields they send.
     */
    public static void setPrivacyStatus(Context context, String type, String sn, String action, String subtype) {
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/privacy/v1/status");
        requestParam.put("type", type);
        String phone = GlobalParam.mUserInfo.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            requestParam.put("userid", phone);
        }
        requestParam.put("action", action);
        requestParam.put("os", "Android");
        if (!TextUtils.isEmpty(sn)) {
            requestParam.put("sn", sn);
        }
        // sub_type is sent only when subtype is non-null and non-empty.
        if (subtype != null) {
            if (subtype.length() > 0) {
                requestParam.put("sub_type", subtype);
            }
        }

        GlobalParam.gHttpMethod.setPrivacyStatus(requestParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }

    /**
     * Besides the common fields, it adds the app's version name and the last confirmed privacy
     * version, and calls cb only on success.
     */
    public static void setPrivacyStatus(final Context context, String type, String sn, String action, final HttpInterface.SuccessCallback cb) {
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/privacy/v1/status");
        requestParam.put("type", type);
        String phone = GlobalParam.mUserInfo.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            requestParam.put("userid", phone);
        }
        requestParam.put("action", action);
        requestParam.put("os", "Android");
        if (!TextUtils.isEmpty(sn)) {
            requestParam.put("sn", sn);
        }
        // If the package lookup throws, app_version is simply omitted and the request still goes
        // out.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo( context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            requestParam.put("app_version", versionName);
        } catch (Exception e) {
        }

        // Reads "lastestPri" from SPUtil and sends "1" when no value has been stored.
        requestParam.put("confirmed_version", (String) SPUtil.getInstance(context).get("lastestPri", "1"));

        GlobalParam.gHttpMethod.setPrivacyStatus(requestParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // cb gets no result data; error and wrong responses never reach cb, so a caller
                // waiting on it gets no signal on failure.
                cb.onSuccess();
            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }

    /**
     * The caller chooses destroy_type and receives the raw callback from the HTTP layer.
     */
    public static void logoutServer(Context context, String applyId, int destroyType, String destroyCode, HttpInterface.GeneralCallback cb) {
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/api/v1/destroy_apply_new");
        requestParam.put("apply_id", applyId);
        requestParam.put("destroy_type", destroyType);
        requestParam.put("verification_code", destroyCode);
        GlobalParam.gHttpMethod.logoutServer(requestParam, cb);
    }

    public static void logoutServerDevice(Context context, String applyId, String destroyCode, String sn, HttpInterface.GeneralCallback cb) {
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/api/v1/destroy_apply_new");
        requestParam.put("apply_id", applyId);
        // Hits the same endpoint as logoutServer with destroy_type fixed at 3 and the device sn
        // added.
        int destroyType = 3;
        requestParam.put("destroy_type", destroyType);
        requestParam.put("verification_code", destroyCode);
        requestParam.put("sn", sn);
        GlobalParam.gHttpMethod.logoutServer(requestParam, cb);
    }

    /**
     * Sends only the general parameters; the answer is passed directly to cb.
     */
    public static void hasCloudServer(Context context, HttpInterface.GeneralCallback cb) {
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/ddm_pay_api/checker_is_have_unuse_pay_cloud");
        GlobalParam.gHttpMethod.hasCloudServer(requestParam, cb);
    }

    public static void uploadPushInfo(Context context, String deviceId) {
        MyLogger.ddLog(TAG).d("ali is called. uploadPushInfo");
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/api/v1/push_info");
        // Returns without sending when getGeneralParam yields null.
        if (requestParam == null) {
            return;
        }
        // Combines the OS id, the push device id, the app id constant and the app version name;
        // the outcome is ignored in every callback.
        requestParam.put("osid", DingUtils.getOsId());
        requestParam.put("ali_deviceid", deviceId); // 设备id
        requestParam.put("ali_appid", "YOUR_ALI_APPID");  // 推送服务的appid
        String appVersion = DingUtils.getAppVersion(context);
        requestParam.put("app_version", appVersion);  // app版本名
        GlobalParam.gHttpMethod.uploadPushInfo(context, requestParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onWrong(int i, String s) {

            }
        });
    }

    /**
     * sn is optional here and is sent only when non-empty, alongside the required destroy_type.
     */
    public static void getLogoutServerStatus(Context context, int destroyType, String sn, HttpInterface.GeneralCallback cb) {
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/api/v1/check_destroy");
        requestParam.put("destroy_type", destroyType);
        if (!TextUtils.isEmpty(sn)) {
            requestParam.put("sn", sn);
        }
        GlobalParam.gHttpMethod.getLogoutServerStatus(requestParam, cb);
    }

    /**
     * Requests a verification code with only the general parameters; the code is then passed to
     * logoutServer or logoutServerDevice as verification_code.
     */
    public static void getDestroyVerifyCode(Context context, HttpInterface.GeneralCallback cb) {
        RequestParams requestParam = HttpManager.getGeneralParam(context, "/api/v1/apply_verification_code");
        GlobalParam.gHttpMethod.getDestroyVerifyCode(requestParam, cb);
    }
}
