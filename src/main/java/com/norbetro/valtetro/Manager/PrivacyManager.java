/*
 * Decides whether the privacy policy and user agreement dialog must be shown, records that the
 * user accepted, and builds the dialog text. The four-argument checkAppPrivacy fetches the current
 * versions, compares them with a mark kept in SPUtil preferences under a key from paramsToMark,
 * and reports "true", "update" or "false" through Callback. A successful check also caches the
 * fetched PPInfo in privacyVerMap under keyWord + model. markDown reads that cache, so it only
 * records acceptance after a successful check with the same keyword and model. Other methods clear
 * marks locally or on the server, and selfCheckMark prunes per-device marks for devices no longer
 * listed.
 */
package com.norbetro.valtetro.Manager;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.PolicyStatusEntity;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.util.HttpApi;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * 隐私政策和用户协议的管理，单例子 本地判断是否需要同步网络判断隐私协议弹窗
 */
public class PrivacyManager {
    /**
     * Written only by the success path of checkAppPrivacy, keyed by keyWord concatenated with
     * model, e.g. "30" + "X" gives "30X"; markDown returns early when its key has no entry here.
     */
    private Map<String, PPInfo> privacyVerMap = new HashMap();

    private PrivacyManager() {
    }

    /**
     * The holder class is loaded on first access, so the instance is created lazily without any
     * locking.
     */
    public static PrivacyManager getInstance() {
        return PrivacyManagerHolder.sInstance;
    }

    /**
     * 静态内部类单例
     */
    public static class PrivacyManagerHolder {
        private static PrivacyManager sInstance = new PrivacyManager();
    }

    /**
     * 后台下发的主账号隐私政策和用户协议版本号，没有下发则返回一个固定的版本号
     */
    public PPInfo getGlobalLocalPPInfo(Context context) {
        // Reads the JSON that checkAppPrivacy stores when keyWord + model equals "01not_update",
        // i.e. keyWord "01" with model "not_update"; an empty value falls back to the built-in
        // defaults below.
        String cacheData = (String) SPUtil.getInstance(context).get("01not_update", "");
        if (TextUtils.isEmpty(cacheData)) {
            PPInfo ppInfo = new PPInfo(
                    "https://docs.example/policy/V1.0/privacy_policy_app.html",
                    "https://docs.example/policy/V1.0/privacy_policy_app.pdf",
                    "2.3",
                    "https://docs.example/policy/V2.0/service_agreement.html",
                    "https://docs.example/policy/V2.0/service_agreement.pdf",
                    "2.3", "");
            // The default dialog text is the global resource with each granted permission labelled
            // by permissionContent.
            ppInfo.dlgContent = permissionContent(context,context.getString(R.string.global_app_pp_content));
            ppInfo.priName = context.getString(R.string.policy_title);
            ppInfo.agreeName = context.getString(R.string.agreement_title);
            return ppInfo;
        } else {
            // The cached dlgContent reflects the check result and permission grants at the time it
            // was stored, not the current ones.
            PPInfo ppInfo = GlobalParam.mGson.fromJson(cacheData, PPInfo.class);
            return ppInfo;
        }
    }

    /**
     * 回调返回用户协议和隐私政策的地址，用户是否已同意，是否需要做版本更新
     */
    public interface Callback {
        /**
         * s is "true", "update" or "false"; info carries the policy addresses, versions and
         * prepared dialog text.
         */
        void onResult(String s, PPInfo info);

        /**
         * Called when the server reports an error or when processing a successful response throws.
         */
        void onWrong();
    }


    /**
     * 检查隐私政策和用户协议是否需要弹框，回调结果：true 需要弹框，update 需要更新弹框，false 不需要弹框
     *
     * @param context
     * @param sn      设备sn码
     * @param model   设备类型
     * @param phone   用户手机号，为""的时候表示设备上的隐私政策 其他返回则表示local下的隐私政策
     */
    public void checkAppPrivacy(Context context, String keyWord, String sn, String model, String phone, Callback back) {
        HttpRequestUtils.getCommonPrivacyStatusNew(context, keyWord, sn, model, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Starts as "true", so a missing local record means the dialog is shown.
                String result = "true";
                PPInfo ppInfo = (PPInfo) params[0];
                try {
                    //旧版本存储的key
                    String keyMark = paramsToMark(keyWord, "", sn, "", phone);
                    //最新版本存储的key
                    String keyMarkNew = paramsToMark(keyWord, ppInfo.userAgreementVer + "&" + ppInfo.privacyPolicyVer, sn, "", phone);
                    // markDown stores the versioned key as the value under the versionless key, so
                    // equality means these exact versions were accepted. Example with keyWord
                    // "01", phone "5", versions "3.0" and "2.4": keyMark is
                    // "global-PriAgre_ver:_phone:5" and keyMarkNew is
                    // "global-PriAgre_ver:3.0&2.4_phone:5"; a stored value equal to keyMarkNew
                    // gives "false", any other stored value gives "update".
                    String mark = getMarkValue(context, keyMark);
                    if (mark.equals("notFound")) {
                        //没有找到版本记录也要显示隐私政策提示
                        result = "true";
                    } else {
                        //已经存在的版本号
                        if (mark.equals(keyMarkNew)) {
                            //已经阅读
                            result = "false";
                        } else {
                            //未阅读
                            result = "update";
                        }
                    }

                    // This flag forces "false" and is removed as soon as it is read, so it
                    // suppresses the dialog for one check only.
                    if ((boolean) SPUtil.getInstance(context).get("global-PriAgre_ver:2.0&2.0", false)) {
                        SPUtil.getInstance(context).remove("global-PriAgre_ver:2.0&2.0");
                        result = "false";
                    }
                    // The same one-time override, keyed by the logged-in user's phone, applies
                    // only to keyword "01" and only when that phone is non-empty.
                    if ("01".equals(keyWord) && GlobalParam.mUserInfo != null) {
                        if (GlobalParam.mUserInfo.getPhone() != null && GlobalParam.mUserInfo.getPhone().length() > 0) {
                            if ((boolean) SPUtil.getInstance(context).get("global-PriAgre_" + GlobalParam.mUserInfo.getPhone(), false)) {
                                //清除缓存
                                SPUtil.getInstance(context).remove("global-PriAgre_" + GlobalParam.mUserInfo.getPhone());
                                //不需要隐私政策提示
                                result = "false";
                            }
                        }
                    }
                    // Built by hand with the phone argument, unlike paramsToMark, which takes the
                    // phone from the logged-in user.
                    String keyMark11 = "single-PriAgre_ver:2.0&2.0" + "_phone:" + phone + "_SN:" + sn;
                    if ((boolean) SPUtil.getInstance(context).get(keyMark11, false)) {
                        //清除单设备标签
                        SPUtil.getInstance(context).remove(keyMark11);
                        result = "false";
                    }
                    // Saved on every successful response, whatever the result.
                    SPUtil.getInstance(context).put("lastestPri", ppInfo.privacyPolicyVer);
                    // Lets a later markDown with the same keyword and model record acceptance of
                    // exactly these versions.
                    privacyVerMap.put(keyWord + model, ppInfo);
                    // Built after all overrides, so the final result picks the update or the plain
                    // template.
                    ppInfo.dlgContent = paramsToDlgInfo(context, keyWord, "", sn, model, result, ppInfo.update_content);
                    // Only keyword "01" with model "not_update" is persisted, and this is the
                    // value getGlobalLocalPPInfo reads back.
                    if (TextUtils.equals("01not_update", keyWord + model)) {
                        SPUtil.getInstance(context).put(keyWord + model, GlobalParam.mGson.toJson(ppInfo));
                        // The "privacy_policies" flag is set only when a dialog is needed ("true"
                        // or "update") and phone is empty.
                        if (!TextUtils.equals(result, "false") && TextUtils.isEmpty(phone)) {
                            SPUtil.getInstance(context).put("privacy_policies", true);
                        }
                    }
                    // If anything in the try block throws, onWrong runs instead of onResult.
                } catch (Exception e) {
                    back.onWrong();
                    return;
                }
                // Reached only when the whole try block completed.
                back.onResult(result, ppInfo);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Transport or server errors go to onWrong with no result.
                back.onWrong();
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                // This server-side failure is instead treated as needing the dialog, with a PPInfo
                // whose fields are all empty.
                back.onResult("true", new PPInfo("", "", "", "", "", "", ""));
            }
        });
    }

    public void checkAppPrivacy(Context context, int entrance, String model, Callback back) {
        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/policy/policy_public/status";
        Map<String, Object> map = new HashMap<>();
        map.put("model", model);
        map.put("policyType", entrance);//入口类型
        System.currentTimeMillis();
        String s = "/v2/policy/policy_public/status";

        HttpApi.getInstance().postMethod(new JsonEntityCallback<PolicyStatusEntity>() {
            @Override
            public void onResponse(PolicyStatusEntity response, int id) {
                Logger.getInstance().i("看这！！！", response.isSuccess());
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }, url, s, map);
    }

    /**
     * 可以调用隐私政策和用户协议的打标
     */
    public void markDown(Context context, String keyWord, String sn, String model, boolean toServer, String phone) {
        // Precondition: checkAppPrivacy must have succeeded for this keyWord and model, otherwise
        // nothing is recorded.
        PPInfo ppInfo = privacyVerMap.get(keyWord + model);
        if (ppInfo == null) {
            return;
        }
        String keyMark = paramsToMark(keyWord, "", sn, "", phone);
        String keyMarkNew = paramsToMark(keyWord, ppInfo.userAgreementVer + "&" + ppInfo.privacyPolicyVer, sn, "", phone);
        // The versionless key maps to the versioned one; checkAppPrivacy later compares against
        // it, so a new server version turns the result into "update".
        SPUtil.getInstance(context).put(keyMark, keyMarkNew);
        if (toServer) {
            // The server acknowledgement is not awaited; the local mark is already stored.
            HttpRequestUtils.setPrivacyStatus(context, keyWord, sn, "agree", new HttpInterface.SuccessCallback() {
                @Override
                public void onSuccess(Object... params) {

                }
            });
        }
    }

    /**
     * 清除主账号隐私政策和用户协议的弹框标签
     *
     * @param context
     * @param phone   用户手机号，为""的时候表示设备上的隐私政策 其他返回则表示local下的隐私政策
     */
    public void clearMark(Context context, String phone) {
        // Removal happens only after a successful status fetch for keyword "01"; on either failure
        // callback the mark stays.
        HttpRequestUtils.getCommonPrivacyStatusNew(context, "01", "", "", new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                PPInfo ppInfo = (PPInfo) params[0];
                String keyMark = paramsToMark("01", "", "", "", phone);
                // With the versionless global key gone, the next check finds "notFound" and
                // returns "true".
                SPUtil.getInstance(context).remove(keyMark);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {

            }
        });

    }

    /**
     * 清除主账号和其他账号本地和服务器针对某设备的隐私政策和用户协议的弹框标签
     */
    public void clearMarkSingleDevice(Context context, String keyWord, String sn, String model) {
        // The "refuse" report is sent independently of the status fetch below, which only affects
        // local marks.
        HttpRequestUtils.setPrivacyStatus(context, keyWord, sn, "refuse", new HttpInterface.SuccessCallback() {
            @Override
            public void onSuccess(Object... params) {

            }
        });
        HttpRequestUtils.getCommonPrivacyStatusNew(context, keyWord, sn, model, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                PPInfo ppInfo = (PPInfo) params[0];
                // Any exception while clearing is swallowed, and the caller is not told.
                try {
                    // For single-device keywords paramsToMark ignores the phone argument and uses
                    // the logged-in user's phone.
                    String keyMark = paramsToMark(keyWord, "", sn, "", "");
                    SPUtil.getInstance(context).put(keyMark, null);

                    // Uses subtype "11", matching keys that markDownWithSubtype and getMark build
                    // with that subtype.
                    String keyMark11 = paramsToMark(keyWord, "", sn, "11", "");
                    SPUtil.getInstance(context).put(keyMark11, null);
                } catch (Exception e) {

                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {

            }
        });

    }

    /**
     * 获取是否弹框
     */
    public boolean getMark(Context context, String keyWord, String sn, String subType) {
        //旧版本存储的key
        String keyMark = paramsToMark(keyWord, "", sn, subType, "");
        // Returns false when no flag exists; true once markDownWithSubtype stored it for the same
        // keyword, SN and subtype.
        boolean mark = (boolean) SPUtil.getInstance(context).get(keyMark, false);
        return mark;
    }

    /**
     * 为主账号或者其他账号的隐私政策和用户协议打上带subtype的弹框标签，用于仅弹一次的提示弹框
     */
    public void markDownWithSubtype(Context context, String keyWord, String sn, String subType) {
        // The key carries no version, so this flag survives policy version changes.
        String keyMark11 = paramsToMark(keyWord, "", sn, subType, "");
        SPUtil.getInstance(context).put(keyMark11, true);
        HttpRequestUtils.setPrivacyStatus(context, keyWord, sn, "agree", subType);
    }

    /**
     * 检查本地缓存是否需要清除
     */
    public void selfCheckMark(Context context, List<DeviceBaseInfo> deviceBaseInfos) {
        // Works on every entry of the default preferences file, not just privacy marks.
        Map<String, ?> all = SPUtil.getInstance(context).getAll();
        Log.i("CenDebug", "SP cache all" + all.size());
        Set<String> cached = new HashSet<>();
        for (Map.Entry<String, ?> pair :
                all.entrySet()) {
            // Only keys containing "single-PriAgre" stay candidates for deletion; all other
            // preferences are dropped from the working map.
            if (!pair.getKey().contains("single-PriAgre")) {
                cached.add(pair.getKey());
            }
        }
        for (String removeKey : cached) {
            all.remove(removeKey);
        }
        cached.clear();
        //循环所有设备的SN
        for (DeviceBaseInfo info : deviceBaseInfos) {
            String SN = "";
            // Only types "102", "103" and "104" supply an SN. Any other type leaves SN empty, and
            // because every key contains the empty string, that device keeps all remaining
            // candidates, so nothing gets deleted.
            switch (info.getDeviceType()) {
                case "102":
                    SN = ((LockInfo) info.getDeviceObj()).getSn();
                    String model = ((LockInfo) info.getDeviceObj()).getModel();
                    break;
                case "103":
                    SN = ((SensorInfo) info.getDeviceObj()).getSn();
                    String model1 = ((SensorInfo) info.getDeviceObj()).getModel();
                    break;
                case "104":
                    SN = ((CatCameraInfo) info.getDeviceObj()).getSn();
                    String model4 = ((CatCameraInfo) info.getDeviceObj()).getModel();
                    break;
            }

            //查看保存的数据
            for (Map.Entry<String, ?> pair : all.entrySet()) {
                // This is a substring match, so one SN that appears inside another key also keeps
                // that key.
                if (pair.getKey().contains(SN)) {
                    cached.add(pair.getKey());
                }
            }
            for (String removeKey : cached) {
                all.remove(removeKey);
            }
            cached.clear();
        }
        //剩下的都是需要删除的
        for (Map.Entry<String, ?> pair : all.entrySet()) {
            // Keys left here belong to no listed device and are removed from preferences.
            SPUtil.getInstance(context).remove(pair.getKey());
        }
    }

    /**
     * 根据约定参数拼接成Mark
     */
    private String paramsToMark(String keyWord, String version, String sn, String subType, String phone) {
        // Key layout by keyword. "01" always writes every part, so empty version and phone give
        // "global-PriAgre_ver:_phone:". The single keywords skip empty parts and take the phone
        // from the logged-in user, e.g. "30" with SN "A1", subtype "11" and user phone "5" gives
        // "single-PriAgre_phone:5_SN:A1_subtype11". Any other keyword returns "".
        StringBuilder builder = new StringBuilder();
        switch (keyWord) {
            case "01":
                builder.append("global-PriAgre");
                builder.append("_ver:");
                builder.append(version);
                builder.append("_phone:");
                builder.append(phone);
                break;
            case "10":
            case "11":
            case "20":
            case "30":
            case "40":
                builder.append("single-PriAgre");
                if (version != null && version.length() > 0) {
                    builder.append("_ver:");
                    builder.append(version);
                }
                if (GlobalParam.mUserInfo != null) {
                    if (GlobalParam.mUserInfo.getPhone() != null && GlobalParam.mUserInfo.getPhone().length() > 0) {
                        //主账号手机号
                        builder.append("_phone:");
                        builder.append(GlobalParam.mUserInfo.getPhone());
                    }
                }

                if (sn != null && sn.length() > 0) {
                    builder.append("_SN:");
                    builder.append(sn);
                }

                if (subType != null && subType.length() > 0) {
                    builder.append("_subtype");
                    builder.append(subType);
                }
                break;

        }
        return builder.toString();
    }


    /**
     * 根据约定参数填写隐私政策dialog的弹框内容
     */
    private String paramsToDlgInfo(Context context, String keyWord, String version, String sn, String model, String msg, String updateContent) {
        String dlgContent = "";
        switch (keyWord) {
            case "01":
                // The update template gets updateContent in its format slot; each newline becomes
                // a line break plus four spaces. The template must contain "<body>", or insert at
                // index -1 throws, which checkAppPrivacy turns into onWrong.
                if (msg.equals("update")) {//合并用户协议更新时也用隐私政策弹框处理
                    String format = String.format(permissionContent(context,context.getString(R.string.global_app_pp_content_update)), updateContent);
                    StringBuffer sb = new StringBuffer(format.replace("\n", "<br>&nbsp&nbsp&nbsp&nbsp"));
                    sb.insert(sb.indexOf("<body>"), "&nbsp&nbsp&nbsp&nbsp");
                    dlgContent = sb.toString();
                } else
                    dlgContent = permissionContent(context,context.getString(R.string.global_app_pp_content));
                break;
            // "30" and "40" differ from "01" only in their plain-dialog resource; every keyword
            // uses the same update template.
            case "30":
                if (msg.equals("update")) {
                    String format = String.format(permissionContent(context,context.getString(R.string.global_app_pp_content_update)), updateContent);
                    StringBuffer sb = new StringBuffer(format.replace("\n", "<br>&nbsp&nbsp&nbsp&nbsp"));
                    sb.insert(sb.indexOf("<body>"), "&nbsp&nbsp&nbsp&nbsp");
                    dlgContent = sb.toString();
                } else
                    dlgContent = permissionContent(context,context.getString(R.string.sensor_pp_content));
                break;
            case "40":
                if (msg.equals("update")) {
                    String format = String.format(permissionContent(context,context.getString(R.string.global_app_pp_content_update)), updateContent);
                    StringBuffer sb = new StringBuffer(format.replace("\n", "<br>&nbsp&nbsp&nbsp&nbsp"));
                    sb.insert(sb.indexOf("<body>"), "&nbsp&nbsp&nbsp&nbsp");
                    dlgContent = sb.toString();
                } else
                    dlgContent = permissionContent(context,context.getString(R.string.camera_pp_content));
                break;
            // Covers "10", "11", "20" and any other keyword, using the lock text when there is no
            // update.
            default:
                if (msg.equals("update")) {
                    String format = String.format(permissionContent(context,context.getString(R.string.global_app_pp_content_update)), updateContent);
                    StringBuffer sb = new StringBuffer(format.replace("\n", "<br>&nbsp&nbsp&nbsp&nbsp"));
                    sb.insert(sb.indexOf("<body>"), "&nbsp&nbsp&nbsp&nbsp");
                    dlgContent = sb.toString();
                } else
                    dlgContent = permissionContent(context,context.getString(R.string.lock_pp_content));
                // For every model except "DSL-C09", removes the text from "• 录音" through "语音留言";
                // the + 4 skips that four-character marker. Both markers must be found.
                if (!model.equals("DSL-C09")) {
                    int index1 = dlgContent.indexOf("• 录音");
                    int index2 = dlgContent.indexOf("语音留言");
                    if (index1 != -1 && index2 != -1)
                        dlgContent = dlgContent.substring(0, index1) + dlgContent.substring(index2 + 4);
                }
                break;
        }
        return dlgContent;
    }

    /**
     * Adds "（已授权）" after each permission label whose permission is granted; labels missing from
     * the text are left unchanged.
     */
    private String permissionContent(Context context,String content){
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,Manifest.permission.READ_CONTACTS,Manifest.permission.RECORD_AUDIO};
        Map<String, Boolean> resultMap = PermissionHelper.getPermissionState(context, permissions);
        // Each lookup is unboxed, so the helper must return an entry for every permission tested
        // below.
        if (resultMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            content = content.replace("读写手机存储", "读写手机存储（已授权）");
        }
        // Only coarse location decides the location label.
        if (resultMap.get(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            content = content.replace("位置信息", "位置信息（已授权）");
        }
        if (resultMap.get(Manifest.permission.CAMERA)) {
            content = content.replace("相机（可选）", "相机（可选）（已授权）");
        }
        if (resultMap.get(Manifest.permission.CALL_PHONE)) {
            content = content.replace("电话（可选）", "电话（可选）（已授权）");
        }
        if (resultMap.get(Manifest.permission.READ_CONTACTS)) {
            content = content.replace("读取联系人（可选）", "读取联系人（可选）（已授权）");
        }
        if (resultMap.get(Manifest.permission.RECORD_AUDIO)) {
            content = content.replace("录音（可选）", "录音（可选）（已授权）");
        }
        return content;
    }

    /**
     * 根据设备model返回更新弹框的产品名称
     */
    public String modelToProductName(String model) {
        // A null model is treated as empty; an unlisted model yields an empty string.
        String result = "";
        if (model == null)
            model = "";
        switch (model) {
            case "DSL-C03":
                result = "F2";
                break;
            case "DSL-C04":
                result = "Number";
                break;
            case "DSL-C05":
                result = "Touch";
                break;
            case "DSL-C09":
                result = "Touch2 Pro";
                break;
            case "TFPL801":
                result = "Touch2";
                break;
            case "TFPL911":
                result = "K1";
                break;
            case "PFPL803":
                result = "P3";
                break;
            case "PFPL905":
                result = "Tesla";
                break;
            case "DSL-C07A":
                result = "T1 Pro";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 获取隐私政策和用户协议打标信息
     */
    private String getMarkValue(Context context, String keyMark) {
        // "notFound" is the sentinel checkAppPrivacy tests for; any stored value is cast to
        // String.
        String mark = (String) SPUtil.getInstance(context).get(keyMark, "notFound");
        return mark;
    }


}
