/*
 * Decides whether a privacy-policy dialog should be shown, and handles the account and device
 * destroy (logout) requests. checkAppPrivacy posts to the policy status endpoint, builds a PPInfo
 * from the action and policy results, and compares their combined version with the one stored in
 * shared preferences under a key built by getSPKey. markDown later stores the version the user
 * accepted, and the clearMark methods remove it. Dialog text comes from string resources, with
 * granted permissions labelled. init must run first, because CTX backs both the preferences and
 * the resource lookups.
 */
package com.norbetro.valtetro.Manager;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.entity.BaseEntity;
import com.valtetro.ydservice.entity.PolicyStatusEntity;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.util.HttpApi;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class NewPrivacyManager {

    public static final String RESULT_UPDATE = "update";
    public static final String RESULT_SAME = "same";
    public static final String RESULT_FIRST = "first";

    /**
     * showState is one of RESULT_FIRST, RESULT_SAME or RESULT_UPDATE. PPInfo carries the URLs,
     * versions and the prepared dialog text in dlgContent.
     */
    public interface Callback{
        void onResult(String showState, PPInfo ppInfo);
        void onWrong();
    }

    private static Map<String, PolicyStatusEntity.Data> policyVerMap = new HashMap<>();
    /**
     * Static application context set only by init; every preference and resource access in this
     * class reads it.
     */
    private static Context CTX;

    public static void init(Application context) {
        CTX = context;
    }

    /**
     * model is only used as the dialog template selector key. Exactly one callback fires per
     * request: onWrong on transport error or a response without data, onResult otherwise.
     */
    public static void checkAppPrivacy(String phone, int type, String model, String sn, final Callback callback) {

        final String url = HttpCommonUrl.getSaasServerUrl() + "/v2/policy/policy_public/status";

        Map<String, Object> values = new HashMap<>();
        // Only policyType 1 is requested; phone, type and sn are not sent, and only shape the
        // local preference key.
        values.put("policyType", 1);
        HttpApi.getInstance().postMethod(
            new JsonEntityCallback<PolicyStatusEntity>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    callback.onWrong();
                }

                @Override
                public void onResponse(PolicyStatusEntity policyVerEntity, int i) {
                    // A response without data is reported through onWrong. A missing action or policy
                    // result is replaced with an empty Result so PPInfo can still be built.
                    PolicyStatusEntity.Data data0 = policyVerEntity.getData();
                    if (data0 == null){
                        callback.onWrong();
                        return;
                    }
                    // Action and policy results are read independently, so either one alone may be
                    // missing without failing the request.
                    PolicyStatusEntity.Result action = data0.actionResult;
                    if (action == null){
                        action = new PolicyStatusEntity.Result();
                    }
                    PolicyStatusEntity.Result policy = data0.policyResult;
                    if (policy == null){
                        policy = new PolicyStatusEntity.Result();
                    }
                    PPInfo ppInfo = new PPInfo(action.getHtmlUrl(),
                        action.getFileUrl(),
                        action.getVersion(),
                        policy.getHtmlUrl(),
                        policy.getFileUrl(),
                        policy.getVersion(),
                        policy.getUpdateContentAndroid());

                    // The stored value is looked up per type, phone and sn, so each account or
                    // device keeps its own record of the accepted version.
                    String key = getSPKey(type, phone, sn);
                    String ever_ver = (String)SPUtil.getInstance(CTX).get(key, "");
                    // Combined version in the form policy&action. For example, policy version 3
                    // and action version 2 give "3&2". A stored "3&1" gives update, and a stored
                    // "3&2" gives same.
                    String now_ver = policy.getVersion() + "&" + action.getVersion();
                    String everShow = "";
                    // An empty or missing stored value means nothing was ever accepted under this
                    // key, so the result is first.
                    if (!TextUtils.isEmpty(ever_ver)){
                        if (now_ver.equals(ever_ver)){
                            everShow = RESULT_SAME;
                        }else {
                            everShow = RESULT_UPDATE;
                        }
                    }else {
                        everShow = RESULT_FIRST;
                    }

                    Logger.getInstance().i("NewPrivacyManager","spkey:"+ key,"spValue_mixver:"+ever_ver,"server_mixver:"+now_ver,"everShow:"+everShow);
                    // The dialog text is built before the callback so the receiver gets it ready
                    // to show.
                    ppInfo.dlgContent = paramsToDlgInfo(type, model, everShow, ppInfo.update_content);
                    callback.onResult(everShow, ppInfo);
                }
            }, url, "/v2/policy/policy_public/status", values);
    }

    /**
     * Stores mixVer as the accepted version. checkAppPrivacy reports same only if mixVer matches
     * its policy&action string exactly.
     */
    public static void markDown(String phone, int type, String sn, String mixVer) {
        // mark in SP
        Logger.getInstance().i("NewPrivacyManager",phone,type,sn,mixVer);
        String key = getSPKey(type, phone, sn);
        SPUtil.getInstance(CTX).put(key, mixVer);
    }

    public static void clearMarkByPhone(String phone) {
        // Type 1 with a null sn produces a key ending in "_null", the same key that
        // checkAppPrivacy and markDown build when they are given a null sn.
        String key = getSPKey(1, phone, null);
        SPUtil.getInstance(CTX).remove(key);
    }

    public static void clearMarkByDevice(String phone, String sn) {
        // Type 2 keys include the device sn, so each device's record is cleared separately.
        String key = getSPKey(2, phone, sn);
        SPUtil.getInstance(CTX).remove(key);
    }

    /**
     * Plain concatenation, so a null part becomes the text "null". For example, type 1, phone
     * "138" and a null sn give "policy_SPKey:_1_138_null".
     */
    public static String getSPKey(int type, String phone, String sn) {
        String key = "policy_SPKey:_" + type + "_" + phone + "_" + sn;
        return key;
    }

    /**
     * keystr does not affect the result. Any type other than 1 or 2 returns an empty string. Types
     * 1 and 2 share the update template and differ only in the first-or-same template.
     */
    public static String paramsToDlgInfo(int type, String keystr, String everShow, String updateContent) {
        String mDlgContent = "";
        switch (type){
            case 1:
                if (everShow.equals(RESULT_UPDATE)) {
                    String string = CTX.getString(R.string.global_app_pp_content_update);
                    // The update resource is expected to hold a format placeholder for
                    // updateContent. After formatting, each newline becomes a line break followed
                    // by four non-breaking spaces, which indents the listed changes.
                    String content_html = String.format(permissionContent(string), updateContent).replace("\n",
                        "<br>&nbsp&nbsp&nbsp&nbsp");
                    StringBuffer sb = new StringBuffer(content_html);
                    // Adds four non-breaking spaces just before the "<body>" tag. If the template
                    // has no "<body>", indexOf returns -1 and insert throws
                    // StringIndexOutOfBoundsException.
                    sb.insert(sb.indexOf("<body>"), "&nbsp&nbsp&nbsp&nbsp");
                    mDlgContent = sb.toString();
                }else {// first or same
                    String string = CTX.getString(R.string.global_app_pp_content);
                    mDlgContent = permissionContent(string);
                }
                break;
            case 2:
                if (everShow.equals(RESULT_UPDATE)) {
                    String string = CTX.getString(R.string.global_app_pp_content_update);
                    String content_html = String.format(permissionContent(string), updateContent).replace("\n",
                        "<br>&nbsp&nbsp&nbsp&nbsp");
                    StringBuffer sb = new StringBuffer(content_html);
                    sb.insert(sb.indexOf("<body>"), "&nbsp&nbsp&nbsp&nbsp");
                    mDlgContent = sb.toString();
                }else {// first or same
                    mDlgContent = permissionContent(CTX.getString(R.string.lock_pp_content));
                }
                break;

        }

        return mDlgContent;
    }

    /**
     * Returns the given text with a granted marker appended to the label of each permission the
     * app already holds. Labels of permissions not granted are left unchanged.
     */
    private static String permissionContent(String text) {

        String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO
        };

        // The returned map is read with unboxing below, so it must contain an entry for each
        // permission that is checked.
        Map<String, Boolean> map = PermissionHelper.getPermissionState(CTX, permissions);
        boolean g_write = map.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (g_write) {
            text = text.replace("读写手机存储", "读写手机存储（已授权）");
        }
        // The location label is marked from the coarse location grant alone.
        boolean g_location = map.get(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (g_location) {
            text = text.replace("位置信息", "位置信息（已授权）");
        }
        boolean g_camera = map.get(Manifest.permission.CAMERA);
        if (g_camera) {
            text = text.replace("相机（可选）", "相机（可选）（已授权）");
        }
        boolean g_call_phone = map.get(Manifest.permission.CALL_PHONE);
        if (g_call_phone) {
            text = text.replace("电话（可选）", "电话（可选）（已授权）");
        }
        boolean g_contact = map.get(Manifest.permission.READ_CONTACTS);
        if (g_contact) {
            text = text.replace("读取联系人（可选）", "读取联系人（可选）（已授权）");
        }
        boolean g_record_audio = map.get(Manifest.permission.RECORD_AUDIO);
        if (g_record_audio) {
            text = text.replace("录音（可选）", "录音（可选）（已授权）");
        }

        return text;

    }


    /**
     * The destroy calls pass null to onSuccess. The query calls pass the response's JSON data.
     */
    public interface LogoutCallback {
        void onSuccess(JSONObject data);
        void onFailure();
    }

    /**
     * destroyType and verificationCode are sent as given. The code is usually one obtained through
     * getDestroyVerifyCode.
     */
    public static void logoutServer(String applyId, int destroyType, String verificationCode, final LogoutCallback callback) {

        String saasServerUrl = HttpCommonUrl.getSaasServerUrl();
        final String url = saasServerUrl + "/v2/policy/policy/destroy_apply";

        Map<String, Object> aPam = new HashMap<>();
        aPam.put("applyId", applyId);
        aPam.put("destroyType", destroyType);
        aPam.put("verificationCode", verificationCode);

        HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onFailure();
            }

            @Override
            public void onResponse(BaseEntity response, int id) {
                // Only errNo 1000 counts as success. Any other value reports onFailure, the same
                // as a transport error.
                if (response.getErrNo() == 1000) {
                    callback.onSuccess(null);
                }else {
                    callback.onFailure();
                }
            }
        }, url, "/v2/policy/policy/destroy_apply", aPam);
    }

    /**
     * Same endpoint as logoutServer, but with destroyType fixed at 3 and the device identifier
     * sent as sn.
     */
    public static void logoutServiceDevice(String applyId, String guid, String verificationCode, final LogoutCallback callback) {

        String saasServerUrl = HttpCommonUrl.getSaasServerUrl();
        final String url = saasServerUrl + "/v2/policy/policy/destroy_apply";

        Map<String, Object> aPam = new HashMap<>();
        aPam.put("applyId", applyId);
        aPam.put("destroyType", 3);
        aPam.put("sn", guid);
        aPam.put("verificationCode", verificationCode);

        HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onFailure();
            }

            @Override
            public void onResponse(BaseEntity response, int id) {
                if (response.getErrNo() == 1000) {
                    callback.onSuccess(null);
                }else {
                    callback.onFailure();
                }
            }
        }, url, "/v2/policy/policy/destroy_apply", aPam);
    }


    /**
     * Sends an empty body. The server is expected to identify the account from the request context
     * that HttpApi provides.
     */
    public static void getDestroyVerifyCode(final LogoutCallback callback) {

        String url = HttpCommonUrl.getSaasServerUrl();
        final String NEW_URL = url + "/v2/policy/policy/apply_verification_code";
        HashMap<String, Object> map = new HashMap<>();
        HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onFailure();
            }

            @Override
            public void onResponse(BaseEntity baseEntity, int i) {
                // The data is passed on without checking errNo, so a server-side error still
                // reaches onSuccess, carrying whatever data object the response holds.
                JSONObject data = baseEntity.getJsonObjectData();
                callback.onSuccess(data);
            }
        }, NEW_URL, "/v2/policy/policy/apply_verification_code", map);
    }


    /**
     * Posts destroyType and sn to the check_destroy endpoint. Like getDestroyVerifyCode, it
     * forwards the response data to onSuccess without checking errNo.
     */
    public static void getLogoutServerStatus(int destroyType, String sn, final LogoutCallback callback) {
        String saasServerUrl = HttpCommonUrl.getSaasServerUrl();
        final String url = saasServerUrl + "/v2/policy/policy/check_destroy";

        Map<String, Object> aPam = new HashMap<>();
        aPam.put("destroyType", destroyType);
        aPam.put("sn", sn);

        HttpApi.getInstance().postMethod(new JsonEntityCallback<BaseEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onFailure();
            }

            @Override
            public void onResponse(BaseEntity baseEntity, int i) {
                JSONObject data = baseEntity.getJsonObjectData();
                callback.onSuccess(data);
            }
        }, url, "/v2/policy/policy/check_destroy", aPam);

    }
}
