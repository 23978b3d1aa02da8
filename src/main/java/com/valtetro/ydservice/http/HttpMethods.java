/*
 * Wraps a server's form-based HTTP API for the app's screens and hands each parsed reply to a
 * HttpInterface.GeneralCallback. Most public methods do the same three things: take or build
 * RequestParams, join an endpoint path onto the passport base or the general server base, and pass
 * a Reply lambda to send(). send() reads ErrNo from the JSON reply, runs the Reply only when ErrNo
 * is 0 or the caller asked for codes, and routes the outcome to onSuccess, onError or onWrong on
 * the main thread. downloadFile, getIntelligentKeyOTAFile and syncFingerPrintList are the
 * exceptions: they skip send() and its ErrNo handling. The only shared state is the Gson instance
 * and the static URL bases, so calls can run concurrently and in any order, except where a screen
 * chains them, such as getLoginKey before Login.
 */
package com.valtetro.ydservice.http;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norbetro.ydbleapi.ota.FileOtaInfo;
import com.valtetro.common_util.MyLogger;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.constants.DingError;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.CameraMemberInfo;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.DeviceMemberInfo;
import com.valtetro.ydservice.model.DeviceStates;
import com.valtetro.ydservice.model.FamilyRecordInfo;
import com.valtetro.ydservice.model.IntelligentKeyInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.OTAInfo;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.RelationInfo;
import com.valtetro.ydservice.model.SafeInfo;
import com.valtetro.ydservice.model.SecureReportInfo;
import com.valtetro.ydservice.model.SensorAuthMemberInfo;
import com.valtetro.ydservice.model.SensorEvent;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.valtetro.ydservice.model.VerifyCodeInfo;
import com.valtetro.ydservice.model.VideoInfo;
import com.valtetro.ydservice.model.VoiceMessageInfo;
import com.valtetro.ydservice.model.WorkOrderInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.valtetro.ydservice.model.ble.LockThemeInfo;
import com.valtetro.ydservice.model.ble.SyncPwdsResult;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The old (form-signed) account API the screens call through GlobalParam.gHttpMethod. Every call
 * goes to the server setting (HttpUrl.SERVER_URL; the login, registration and password calls to
 * HttpUrl.PASSPORT_SERVER_URL) through HttpManager, which signs it. A reply is
 * {"ErrNo":0,"ErrMsg":"",...}: ErrNo 0 hands the parsed payload to onSuccess, another ErrNo goes
 * to onError (4007 also to HttpManager's login-invalid hook), and a failed request or an
 * unreadable reply to onWrong. A few calls report the ErrNo itself through onSuccess, as their
 * screens read it there. Calls whose screens read nothing get onSuccess(0, body).
 */
public class HttpMethods {
    /**
     * Log tag for every request line. send() logs each URL together with its full raw reply body,
     * and failures with the HTTP status and the exception.
     */
    private static final String TAG = "HttpMethods";
    /**
     * A single Gson serves all reply readers. Gson keeps no per-call state, so sharing one
     * instance among overlapping requests is fine.
     */
    private static final Gson mGson = new Gson();

    /** Turns a reply into the values handed to onSuccess. */
    private interface Reply {
        /**
         * The returned array becomes onSuccess's varargs, in the same order. Any exception thrown
         * here goes to send()'s catch and ends as onWrong. Readers therefore use getX for fields
         * the screen cannot do without and optX where an empty or zero default will do.
         */
        Object[] parse(JSONObject root, String body) throws Exception;
    }

    /**
     * Reply for calls whose screens read nothing specific. Traced: the body
     * {"ErrNo":0,"ErrMsg":""} gives onSuccess(0, "{\"ErrNo\":0,\"ErrMsg\":\"\"}"), so objects[1]
     * holds the raw text if a caller wants it.
     */
    private static final Reply PLAIN = (root, body) -> new Object[]{0, body};

    /**
     * Short aliases for HttpManager's verb constants. send() compares against these three, and any
     * other verb value takes its DELETE branch.
     */
    private static final int GET = HttpManager.METHOD_GET;
    private static final int POST = HttpManager.METHOD_POST;
    private static final int PUT = HttpManager.METHOD_PUT;

    /**
     * The base is read at call time, so whatever HttpUrl.SERVER_URL holds when a request is made
     * is where it goes.
     */
    private static String url(String path) {
        return HttpUrl.SERVER_URL + path;
    }

    /**
     * Base for the login, registration, password and profile calls. It is fetched from HttpBleUrl
     * on every call and is separate from the general server base in url().
     */
    private static String passport(String path) {
        return HttpBleUrl.getPassportUrl() + path;
    }

    // ---------------------------------------------------------------- transport

    private static void send(int verb, String url, RequestParams params, HttpInterface.GeneralCallback cb, Reply reply) {
        // The usual form, without codes: a non-zero ErrNo goes to onError and the Reply never
        // runs.
        send(verb, url, params, cb, reply, false);
    }

    /** codes: the ErrNo goes to onSuccess as objects[0] whatever its value. */
    private static void send(int verb, final String url, RequestParams params, final HttpInterface.GeneralCallback cb,
                             final Reply reply, final boolean codes) {
        // Built on the main Looper, so onSuccess, onError and onWrong reach the screen on the UI
        // thread. Callers can therefore update views directly from the callback.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] bytes) {
                // A null body becomes "", which makes the JSONObject constructor throw, so an
                // empty reply ends as onWrong rather than onSuccess.
                String body = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
                MyLogger.ddLog(TAG).d(url + " -> " + body);
                Object[] result;
                int errNo;
                String errMsg;
                try {
                    JSONObject root = new JSONObject(body);
                    // getInt, not optInt: a reply without ErrNo (an HTML error page, for example)
                    // is treated as unreadable, not as success.
                    errNo = root.getInt("ErrNo");
                    errMsg = root.optString("ErrMsg");
                    // With codes set, this branch is skipped entirely, so those calls never
                    // trigger the relogin hint even on the token-invalid code. Their screens must
                    // handle that code themselves from objects[0].
                    if (errNo != 0 && !codes) {
                        if (errNo == DingError.ERROR_TOKEN_INVALID) {
                            // The relogin hook runs before the screen's onError, so a screen sees
                            // the error only after the login-invalid handling has started.
                            HttpManager.hintRelogin(errMsg);
                        }
                        // Each callback use in send() is null-checked, so a caller may pass a null
                        // cb to fire a request and ignore the outcome.
                        if (cb != null) cb.onError(errNo, errMsg);
                        return;
                    }
                    // Runs for ErrNo 0, or for any ErrNo when codes is set. Under codes, a Reply
                    // that uses getX on a field missing from an error reply ends in onWrong
                    // instead.
                    result = reply.parse(root, body);
                    if (codes) {
                        // Prepends the ErrNo. Traced for judgeIsRegister with {"ErrNo":4021}: the
                        // Reply gives an empty array, withCode is [4021], and the screen gets
                        // onSuccess(4021).
                        Object[] withCode = new Object[result.length + 1];
                        withCode[0] = errNo;
                        System.arraycopy(result, 0, withCode, 1, result.length);
                        result = withCode;
                    }
                } catch (Exception e) {
                    // Reached for bad JSON, a missing ErrNo, or a field a Reply required. The HTTP
                    // status passed on is that of a request the transport counted as successful.
                    MyLogger.ddLog(TAG).e(url + " unreadable reply: " + e);
                    // The fixed message here tells the screen the reply could not be parsed, as
                    // opposed to the transport failure message in onFailure below.
                    if (cb != null) cb.onWrong(status, "数据解析错误");
                    return;
                }
                // Called after the try block, so an exception thrown inside the screen's onSuccess
                // propagates instead of being turned into a parse-error onWrong.
                if (cb != null) cb.onSuccess(result);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] bytes, Throwable error) {
                MyLogger.ddLog(TAG).e(url + " failed " + status + " " + error);
                // Transport-level failures (no connection, timeout, a non-2xx status) all arrive
                // as onWrong with the HTTP status, which may be 0 when no response came back.
                if (cb != null) cb.onWrong(status, "连接网络错误");
            }
        };
        // HttpManager's get, put, post and delete are responsible for adding the request
        // signature. send() only picks one of them by verb.
        if (verb == GET) {
            HttpManager.get(url, params, handler);
        } else if (verb == PUT) {
            HttpManager.put(url, params, handler);
        } else if (verb == POST) {
            HttpManager.post(url, params, handler);
        } else {
            // The fallback branch for every verb other than GET, PUT or POST. deleteMember reaches
            // it with METHOD_DELETE.
            HttpManager.delete(url, params, handler);
        }
    }

    private static RequestParams general(Context context, String path) {
        // The base parameters come from HttpManager for the given path. The path passed here must
        // match the one used in the URL so the two agree. A null result is replaced by empty
        // params so callers can always put into it.
        RequestParams params = HttpManager.getGeneralParam(context, path);
        return params == null ? new RequestParams() : params;
    }

    // ---------------------------------------------------------------- reply readers

    private static <T> List<T> list(JSONObject root, String key, Type type) {
        // A missing key, or a value that is not an array, gives an empty mutable list rather than
        // null. Screens can then iterate without a null check.
        JSONArray array = root.optJSONArray(key);
        if (array == null) {
            return new ArrayList<>();
        }
        // The Type comes from a TypeToken at the call site, because generic element types are
        // erased at runtime and a plain Class could not describe List<MemberInfo>.
        List<T> list = mGson.fromJson(array.toString(), type);
        return list == null ? new ArrayList<T>() : list;
    }

    private static <T> T obj(JSONObject root, String key, Class<T> cls) {
        // Returns null when the key is absent or not an object, so objects[0] can be null even on
        // ErrNo 0. Screens reading info or member must allow for that.
        JSONObject o = root.optJSONObject(key);
        return o == null ? null : mGson.fromJson(o.toString(), cls);
    }

    private static Object[] values(Object... values) {
        // Bundles the parsed values into the varargs array. values() with no arguments is an empty
        // array, which under codes becomes just [ErrNo].
        return values;
    }

    // ---------------------------------------------------------------- login, account (passport)

    /** Step 1 of the login: the server's key and the text the password is hashed with. */
    public static void getLoginKey(String phone, HttpInterface.GeneralCallback cb) {
        // objects[0] is SecretKey and objects[1] is PlainText. Both are read with getString, so a
        // reply missing either one ends as onWrong.
        RequestParams params = new RequestParams();
        params.put("UserName", phone);
        send(POST, passport(HttpUrl.METHOD_GET_LOGIN_KEY), params, cb,
                (root, body) -> values(root.getString("SecretKey"), root.getString("PlainText")));
    }

    /** Step 2: password = md5(PlainText + password); hands over the logged-in UserInfoBean. */
    public static void Login(String phone, String password, String osId, HttpInterface.GeneralCallback cb) {
        // Password is expected to be already hashed by the caller as the comment above says. This
        // method only forwards it. OsId travels with it so the server can associate the login with
        // this installation.
        RequestParams params = new RequestParams();
        params.put("UserName", phone);
        params.put("Password", password);
        params.put("OsId", osId);
        // The whole body, not a nested field, is mapped to the user bean, so the token and profile
        // fields sit at the top level of the reply.
        send(POST, passport(HttpUrl.METHOD_LOGIN), params, cb, (root, body) -> values(loggedIn(body)));
    }

    public static void loginWithSms(String phone, String code, HttpInterface.GeneralCallback cb) {
        // Uses lowercase phone and code keys, unlike the UserName and Password keys of the
        // password login.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        send(POST, passport(HttpUrl.METHOD_LOGIN_WITH_SMS), params, cb, (root, body) -> values(loggedIn(body)));
    }

    private static UserInfoBean loggedIn(String body) {
        // The fields come from the top-level reply via Gson. setLogin(true) is applied here so
        // every path that yields a user bean (password or SMS login) marks it as logged in the
        // same way.
        UserInfoBean info = mGson.fromJson(body, UserInfoBean.class);
        info.setLogin(true);
        return info;
    }

    public static void sendVerifySms(String phone, HttpInterface.GeneralCallback cb) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // objects[0] is SecretPrefix, or "" when the reply lacks it, since optString supplies the
        // default.
        send(POST, passport(HttpUrl.METHOD_SEND_VERIFY_SMS), params, cb,
                (root, body) -> values(root.optString("SecretPrefix")));
    }

    /** Registration step 1: sends the SMS code (UserName, VerifyMethod). */
    public static void sendVerifyCode(RequestParams params, HttpInterface.GeneralCallback cb) {
        // The caller supplies the whole form. objects[0] is the SecretPrefix, or "" if absent.
        send(POST, passport(HttpUrl.METHOD_GET_VERIFYCODE), params, cb,
                (root, body) -> values(root.optString("SecretPrefix")));
    }

    /** Registration step 2. */
    public static void register(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, passport(HttpUrl.METHOD_REGISTER), params, cb, PLAIN);
    }

    /** Forgotten password step 1: sends the SMS code. */
    public static void sendFindPwdVerifyCode(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Same reply shape as sendVerifyCode: objects[0] is SecretPrefix or "".
        send(POST, passport(HttpUrl.METHOD_FIND_PWD1), params, cb,
                (root, body) -> values(root.optString("SecretPrefix")));
    }

    /** Forgotten password step 2: the new password. */
    public static void submitPwd(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, passport(HttpUrl.METHOD_FIND_PWD2), params, cb, PLAIN);
    }

    /** Password check step 1: hands over the random text the password is hashed with. */
    public static void vertifyPwd1(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Random is required. Its absence gives onWrong, so the screen never hashes against an
        // empty value.
        send(POST, passport(HttpUrl.METHOD_VERTIFY_PWD1), params, cb, (root, body) -> values(root.getString("Random")));
    }

    public static void vertifyPwd2(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, passport(HttpUrl.METHOD_VERTIFY_PWD2), params, cb, PLAIN);
    }

    /** Password change step 1: hands over the VerifyCodeInfo (secret, secretPrefix, verifyCode). */
    public static void submitPwd1(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Maps the full reply body onto VerifyCodeInfo. Fields missing from the reply keep Gson's
        // defaults (null for strings).
        send(POST, passport(HttpUrl.METHOD_RESET_PWD1), params, cb,
                (root, body) -> values(mGson.fromJson(body, VerifyCodeInfo.class)));
    }

    public static void submitPwd2(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, passport(HttpUrl.METHOD_RESET_PWD2), params, cb, PLAIN);
    }

    public static void submitNikeName(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, passport(HttpUrl.METHOD_CHANGE_NICK_NAME), params, cb, PLAIN);
    }

    public static void submitHeadImage(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, passport(HttpUrl.METHOD_CHANGE_HEAD_PICTURE), params, cb, PLAIN);
    }

    public static void logout(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, passport(HttpUrl.METHOD_LOGOUT), params, cb, PLAIN);
    }

    // ---------------------------------------------------------------- account (server)

    public static void getCellphoneIdentifier(RequestParams params, HttpInterface.GeneralCallback cb) {
        // identifier is required: without it the call ends in onWrong.
        send(GET, url(HttpUrl.METHOD_GET_CELLPHONE_IDENTIFIER), params, cb,
                (root, body) -> values(root.getString("identifier")));
    }

    public static void resetBleTokens(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, url(HttpUrl.METHOD_POST_BLE_OPERATIONS_RESET_TOKENS), params, cb, PLAIN);
    }

    public static void fetchCryptSecret(RequestParams params, HttpInterface.GeneralCallback cb) {
        // The leading 0 is a fixed placeholder, so the secret sits in objects[1], matching the [0,
        // value] shape of PLAIN-style replies.
        send(GET, url(HttpUrl.METHOD_GET_CRYPT_SECRET), params, cb, (root, body) -> values(0, root.getString("secret")));
    }

    /** ErrNo 0: the phone has an account; 4021: it has none. */
    public static void judgeIsRegister(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // codes is set and the Reply adds nothing, so objects is just [ErrNo]. A 4021 reply is
        // delivered as onSuccess(4021), not onError.
        send(GET, url(HttpUrl.METHOD_JUDGE_USER_IS_REGISTER), params, cb, (root, body) -> values(), true);
    }

    /** Creates an account for another phone; hands over its userid. */
    public static void registerOtherUser(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is the new account's userid, or "" when the field is absent.
        send(POST, url(HttpUrl.METHOD_REGISTER_OTHER_USER), params, cb, (root, body) -> values(root.optString("userid")));
    }

    public static void getMobEvent(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is event_name, or "" if absent.
        send(GET, url(HttpUrl.METHOD_GET_MOB_EVENT), params, cb, (root, body) -> values(root.optString("event_name")));
    }

    public static void checkBindWeixinAndWatch(RequestParams params, HttpInterface.GeneralCallback cb) {
        // status is required. The same endpoint constant serves as the GET here and the PUT in
        // setWeixinNotify.
        send(GET, url(HttpUrl.METHOD_GET_PUT_WX_NOTIFY), params, cb, (root, body) -> values(root.getInt("status")));
    }

    public static void setWeixinNotify(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(PUT, url(HttpUrl.METHOD_GET_PUT_WX_NOTIFY), params, cb, PLAIN);
    }

    public static void valtetroBindWeixin(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, url(HttpUrl.METHOD_POST_WX_BIND), params, cb, PLAIN);
    }

    public static void getDestroyVerifyCode(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, url(HttpUrl.METHOD_GET_DESTROY_VERIFY_CODE), params, cb, PLAIN);
    }

    public static void logoutServer(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, url(HttpUrl.METHOD_DESTROY_APPLY), params, cb, PLAIN);
    }

    public static void getLogoutServerStatus(RequestParams params, HttpInterface.GeneralCallback cb) {
        // status is handed over as a String ("" when absent), not as an int, unlike the other
        // status calls in this class.
        send(GET, url(HttpUrl.METHOD_CHECK_DESTROY_APPLY_STATUS), params, cb, (root, body) -> values(root.optString("status")));
    }

    /** objects[0]: 1 optional update, 2 up to date, 3 forced update; then file url, title, content. */
    public static void checkAppVersion(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Traced: {"ErrNo":0,"update_type":3,"file_url":"u"} gives onSuccess(3, "u", "", ""). A
        // reply without update_type ends as onWrong.
        send(GET, url(HttpUrl.METHOD_GET_VERSION_CHECK), params, cb, (root, body) -> values(root.getInt("update_type"),
                root.optString("file_url"), root.optString("title"), root.optString("content")));
    }

    /** objects: clause text, agreement url, policy url, whether the user must confirm again. */
    public static void getPrivacyStatus(RequestParams params, HttpInterface.GeneralCallback cb) {
        // need_confirm defaults to false when absent, so a missing flag means no re-confirmation
        // is asked for.
        send(GET, url(HttpUrl.METHOD_PRIVACY_STATUS), params, cb, (root, body) -> values(root.optString("clause"),
                root.optString("agreement_url"), root.optString("policy_url"), root.optBoolean("need_confirm")));
    }

    public static void getPrivacyStatusNew(RequestParams params, HttpInterface.GeneralCallback cb) {
        // The whole body is mapped to PPInfo, so the newer privacy fields are read from the top
        // level of the reply.
        send(GET, url(HttpUrl.METHOD_PRIVACY_STATUS_NEW), params, cb, (root, body) -> values(mGson.fromJson(body, PPInfo.class)));
    }

    public static void setPrivacyStatus(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Posts to the same endpoint constant that getPrivacyStatus reads with GET.
        send(POST, url(HttpUrl.METHOD_PRIVACY_STATUS), params, cb, PLAIN);
    }

    /** Hands over the ads list (a JSON array of DeviceAdvertiseInfo), which the caller keeps as it is. */
    public static void getAdvertisementList(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // ads is required. It is handed over re-serialised as a JSON string, not parsed into
        // objects.
        send(POST, url(HttpUrl.METHOD_POST_ADVERTISES_ADS_LIST), params, cb, (root, body) -> values(root.getJSONArray("ads").toString()));
    }

    public static void uploadPushInfo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, url(HttpUrl.METHOD_PUSH_INFO), params, cb, PLAIN);
    }

    public static void pushAck(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, url(HttpUrl.METHOD_PUSH_ACK), params, cb, PLAIN);
    }

    // ---------------------------------------------------------------- members

    public static void getMembers(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<MemberInfo>, empty when members is missing.
        send(GET, url(HttpUrl.METHOD_GET_MEMBERS), params, cb,
                (root, body) -> values(list(root, "members", new TypeToken<List<MemberInfo>>() {}.getType())));
    }

    public static void addMember(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is the created MemberInfo, or null if the reply has no member object.
        send(POST, url(HttpUrl.METHOD_ADD_MEMBER), params, cb, (root, body) -> values(obj(root, "member", MemberInfo.class)));
    }

    /** objects[0] is the ErrNo (0 = deleted). */
    public static void deleteMember(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Sent as DELETE to the same path getMembers reads. objects is [ErrNo, ErrMsg], with
        // ErrMsg "" when absent, and the relogin hint is not triggered.
        send(HttpManager.METHOD_DELETE, url(HttpUrl.METHOD_GET_MEMBERS), params, cb, (root, body) -> values(root.optString("ErrMsg")), true);
    }

    public static void updateMemberNickname(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT. The screen gets the plain [0, body] result.
        send(PUT, url(HttpUrl.METHOD_UPDATE_MEMBER_NICKNAME), params, cb, PLAIN);
    }

    /** objects[0]: 1 when the member is one the user created (so the user may set the avatar). */
    public static void getMemberAvatar(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // is_mine_slave is required. A missing field gives onWrong rather than a default of 0.
        send(GET, url(HttpUrl.METHOD_GET_MEMBER_AVATAR), params, cb, (root, body) -> values(root.getInt("is_mine_slave")));
    }

    public static void modifyMemberAvatar(File file, Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        try {
            // RequestParams.put(String, File) throws FileNotFoundException when the file is
            // missing. Nothing is sent in that case.
            params.put("avatar", file);
        } catch (FileNotFoundException e) {
            // Reported as onWrong with status -1. Unlike send(), cb is not null-checked here, so
            // callers of this method must pass one.
            cb.onWrong(-1, e.getMessage());
            return;
        }
        // The GET endpoint used by getMemberAvatar also accepts this multipart POST with the
        // avatar file.
        send(POST, url(HttpUrl.METHOD_GET_MEMBER_AVATAR), params, cb, PLAIN);
    }

    /** Number of devices of the user. */
    public static void getDeviceNum(RequestParams params, HttpInterface.GeneralCallback cb) {
        // count is required. The reply is mapped to a single int in objects[0].
        send(GET, url(HttpUrl.METHOD_GET_EQUIPMENTS), params, cb, (root, body) -> values(root.getInt("count")));
    }

    /** Number of members of the user (has_device: only those with a device). */
    public static void getPersonNum(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Same reply shape as getDeviceNum, from a different endpoint.
        send(GET, url(HttpUrl.METHOD_GET_PERSONS), params, cb, (root, body) -> values(root.getInt("count")));
    }

    /** Members with the master's devices (hasDevice) for one lock. */
    public static void getMasterDeviceMembers(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<DeviceMemberInfo>, empty when members is absent.
        send(GET, url(HttpUrl.METHOD_GET_MASTER_DEVICE_MEMBER), params, cb,
                (root, body) -> values(list(root, "members", new TypeToken<List<DeviceMemberInfo>>() {}.getType())));
    }

    // ---------------------------------------------------------------- devices

    /** objects: locks, centers (gateways), online states, door sensors, cat cameras. */
    public static void getUserDeviceList(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Each of the five lists is read independently and copied into an ArrayList, so a missing
        // key gives an empty list in its slot and the order of objects stays fixed.
        send(GET, url(HttpUrl.METHOD_GET_DEVICES), params, cb, (root, body) -> values(
                new ArrayList<>(HttpMethods.<LockInfo>list(root, "locks", new TypeToken<List<LockInfo>>() {}.getType())),
                new ArrayList<>(HttpMethods.<CenterInfo>list(root, "centers", new TypeToken<List<CenterInfo>>() {}.getType())),
                new ArrayList<>(HttpMethods.<DeviceStates>list(root, "states", new TypeToken<List<DeviceStates>>() {}.getType())),
                new ArrayList<>(HttpMethods.<SensorInfo>list(root, "sensors", new TypeToken<List<SensorInfo>>() {}.getType())),
                new ArrayList<>(HttpMethods.<CatCameraInfo>list(root, "cat_cameras", new TypeToken<List<CatCameraInfo>>() {}.getType()))));
    }

    public static void getDeviceUnevaluatedList(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<WorkOrderInfo> read from list, empty if absent.
        send(GET, url(HttpUrl.METHOD_GET_DEVICE_UNEVALUATED), params, cb,
                (root, body) -> values(list(root, "list", new TypeToken<List<WorkOrderInfo>>() {}.getType())));
    }

    /** objects: whether to show the questionnaire, its url. */
    public static void uploadDeviceRank(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Defaults when absent: show_questionnaire false and url "".
        send(PUT, url(HttpUrl.METHOD_PUT_DEVICE_RANK), params, cb,
                (root, body) -> values(root.optBoolean("show_questionnaire"), root.optString("url")));
    }

    /** Lock position (position, type) kept with the device. */
    public static void uploadAddress(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Sends the caller's form as is.
        send(POST, url(HttpUrl.METHOD_UPLOAD_ADDRESS), params, cb, PLAIN);
    }

    // ---------------------------------------------------------------- locks

    public static void getDeviceInfo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] may be null when the reply carries no info object.
        send(GET, url(HttpUrl.METHOD_GET_DEVICE_INFO), params, cb, (root, body) -> values(obj(root, "info", LockInfo.class)));
    }

    public static void getGuaranteeInfo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // The guarantee endpoint returns its data under info, mapped to LockInfo here.
        // getSensorGuaranteeInfo reads the same endpoint into SensorInfo.
        send(GET, url(HttpUrl.METHOD_GET_GUARANTEE_INFO), params, cb, (root, body) -> values(obj(root, "info", LockInfo.class)));
    }

    public static void updateNickName(Context context, String uuid, String nickname, HttpInterface.GeneralCallback cb) {
        // Builds signed base params for this exact path and then adds uuid and nickname. The path
        // used here and in url() must stay the same.
        RequestParams params = general(context, HttpUrl.METHOD_NICKNAME);
        params.put("uuid", uuid);
        params.put("nickname", nickname);
        send(PUT, url(HttpUrl.METHOD_NICKNAME), params, cb, PLAIN);
    }

    public static void modifyDeviceName(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Unlike updateNickName, the caller supplies all params, including any base ones.
        send(PUT, url(HttpUrl.METHOD_MODIFY_DEVICE_NAME), params, cb, PLAIN);
    }

    public static void unBindLock(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form. The screen gets [0, body].
        send(POST, url(HttpUrl.METHOD_UNBIND_DEVICE), params, cb, PLAIN);
    }

    public static void getDeviceMembers(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<AuthMemberInfo> read from users.
        send(GET, url(HttpUrl.METHOD_GET_DEVICE_MEMBER), params, cb,
                (root, body) -> values(list(root, "users", new TypeToken<List<AuthMemberInfo>>() {}.getType())));
    }

    public static void addMember4Device(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // The caller's form is sent as is.
        send(POST, url(HttpUrl.METHOD_ADD_MEMBER_4_DEVICE), params, cb, PLAIN);
    }

    /** objects[0] is the ErrNo (0 = accepted). */
    public static void accept(Context context, String uuid, String userkey, HttpInterface.GeneralCallback cb) {
        // objects is just [ErrNo]. A failing code arrives through onSuccess, and the token-invalid
        // code does not trigger the relogin hint.
        send(POST, url(HttpUrl.METHOD_ACCEPT), keyParams(context, HttpUrl.METHOD_ACCEPT, uuid, userkey), cb, (root, body) -> values(), true);
    }

    public static void refuse(Context context, String uuid, String userkey, HttpInterface.GeneralCallback cb) {
        // Same shape as accept: onSuccess(ErrNo) whatever the code.
        send(POST, url(HttpUrl.METHOD_REFUSE), keyParams(context, HttpUrl.METHOD_REFUSE, uuid, userkey), cb, (root, body) -> values(), true);
    }

    private static RequestParams keyParams(Context context, String path, String uuid, String userkey) {
        // Shared by the lock, sensor and cat camera accept/refuse calls. The path argument must
        // match the URL each one sends to.
        RequestParams params = general(context, path);
        params.put("uuid", uuid);
        params.put("userkey", userkey);
        return params;
    }

    public static void setNofifyStatus(RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_SET_NOTIFY_STATUS), params, cb, PLAIN);
    }

    public static void setMachanicalKeyAlarm(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Uses the lock notify endpoint with PUT.
        send(PUT, url(HttpUrl.METHOD_PUT_LOCK_NOTIFY), params, cb, PLAIN);
    }

    public static void getLockTryoutStatus(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // status is required and handed over as an int.
        send(GET, url(HttpUrl.METHOD_GET_LOCK_TRYOUT_STATUS), params, cb, (root, body) -> values(root.getInt("status")));
    }

    public static void uploadLockGeoInfo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT of the caller's geo form.
        send(PUT, url(HttpUrl.METHOD_LOCK_UPLOAD_GEO_INFO), params, cb, PLAIN);
    }

    public static void uploadLockGeoAutoUnlock(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT of the caller's auto-unlock form.
        send(PUT, url(HttpUrl.METHOD_LOCK_GEO_AUTOUNLOCK), params, cb, PLAIN);
    }

    /** Sends the versions the lock reported after an update. */
    public static void syncToServerLockVersionInfo(Context context, String uuid, LockStatusInfo info, HttpInterface.GeneralCallback cb) {
        // All eight version fields are copied from the lock's status info as they are. A null
        // getter value is passed to RequestParams.put unchanged.
        RequestParams params = general(context, HttpUrl.METHOD_SYNC_VERSIONS);
        params.put("uuid", uuid);
        params.put("app_version", info.getApp_version());
        params.put("ble_version", info.getBle_version());
        params.put("hardware_version", info.getHardware_version());
        params.put("fp_version", info.getFp_version());
        params.put("media_version", info.getMedia_version());
        params.put("kernel_version", info.getKernel_version());
        params.put("zigbee_version", info.getZigbee_version());
        params.put("lockbody_version", info.getLockbody_version());
        send(PUT, url(HttpUrl.METHOD_SYNC_VERSIONS), params, cb, PLAIN);
    }

    /** objects: 1 when the lock needs an update, then its FileOtaInfo. */
    public static void getLockOtaInfo(Context context, String uuid, HttpInterface.GeneralCallback cb) {
        // Signed base params for the OTA path plus the lock uuid.
        RequestParams params = general(context, HttpUrl.METHOD_GET_LOCK_OTA_INFO);
        params.put("uuid", uuid);
        // file_info is parsed only when need_ota is 1. Traced: need_ota 0 gives onSuccess(0,
        // null), and need_ota 1 gives onSuccess(1, FileOtaInfo or null if file_info is absent).
        send(GET, url(HttpUrl.METHOD_GET_LOCK_OTA_INFO), params, cb,
                (root, body) -> values(root.getInt("need_ota"), root.getInt("need_ota") == 1 ? obj(root, "file_info", FileOtaInfo.class) : null));
    }

    /**
     * Downloads url to valtetro_ota_origin/fileName under the storage root: onSuccess(cur, total)
     * while it runs, then onSuccess(file).
     */
    public static void downloadFile(Context context, String url, String fileName, final HttpInterface.GeneralCallback cb) {
        // Uses the shared external storage root only when it is mounted. Otherwise the file goes
        // under the app's private files directory, so the returned path differs between the two
        // cases.
        String root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getPath() : context.getFilesDir().getPath();
        File dir = new File(root, "valtetro_ota_origin");
        // The mkdirs result is not checked. If the folder cannot be created, the download itself
        // fails and lands in onFailure.
        dir.mkdirs();
        final File target = new File(dir, fileName);
        // A fresh AsyncHttpClient, not HttpManager, is used here, so the request carries no
        // signature and no ErrNo parsing applies. The two false flags mean no append and no
        // renaming, so an existing file of that name is overwritten.
        new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(target, false, false) {
            @Override
            public void onProgress(long written, long total) {
                // Progress and the finished file both arrive through onSuccess. The screen tells
                // them apart by argument count: two ints while running (for example 512, 2048),
                // then one File.
                cb.onSuccess((int) written, (int) total);
            }

            @Override
            public void onSuccess(int status, Header[] headers, File file) {
                cb.onSuccess(file);
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable error, File file) {
                // Removes any partial file so a retry starts clean and no truncated image is left
                // for the update.
                target.delete();
                // Failure goes to onError with the HTTP status, not to onWrong as in send(). cb is
                // used without a null check throughout this method.
                cb.onError(status, "下载失败");
            }
        });
    }

    public static void getLockThemeList(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Reads the token from GlobalParam.mUserInfo, so a logged-in user must be set before this
        // is called. The caller's params object is modified in place.
        params.put("access_token", GlobalParam.mUserInfo.getAccessToken());
        send(GET, url(HttpUrl.METHOD_POST_PUT_LOCK_THEME), params, cb,
                (root, body) -> values(list(root, "themes", new TypeToken<List<LockThemeInfo>>() {}.getType())));
    }

    public static void setLockTheme(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Same token precondition as getLockThemeList. The same endpoint constant is used with PUT
        // to apply the theme.
        params.put("access_token", GlobalParam.mUserInfo.getAccessToken());
        send(PUT, url(HttpUrl.METHOD_POST_PUT_LOCK_THEME), params, cb, PLAIN);
    }

    public static void Activate_Lock_RedCard(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form. The screen gets [0, body].
        send(POST, url(HttpUrl.METHOD_POST_ACTIVATE_REDCARD), params, cb, PLAIN);
    }

    public static void SearchActivated_Status(RequestParams params, HttpInterface.GeneralCallback cb) {
        // status is required and handed over as an int.
        send(GET, url(HttpUrl.METHOD_GET_ACTIVATED_STATUS_REDCARD), params, cb, (root, body) -> values(root.getInt("status")));
    }

    // ---------------------------------------------------------------- lock passwords, fingerprints, cards

    public static void getPwdListFromServer(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        send(GET, url(HttpUrl.METHOD_GET_PWD_LIST_FROM_SERVER), params, cb,
                (root, body) -> {
                    // "passwords" is an object keyed by password id, as HttpMethod4C reads it
                    SyncPwdsResult result = new SyncPwdsResult();
                    // passwords is required. An empty object gives an empty list, while a missing
                    // one ends as onWrong.
                    ArrayList<LockPasswordInfo> list = new ArrayList<>();
                    JSONObject pwds = root.getJSONObject("passwords");
                    // The list follows the JSONObject's key iteration order, not any sort by id.
                    // Callers that need an order must sort it themselves.
                    for (java.util.Iterator<String> ids = pwds.keys(); ids.hasNext(); ) {
                        list.add(mGson.fromJson(pwds.getJSONObject(ids.next()).toString(), LockPasswordInfo.class));
                    }
                    result.setPasswords(list);
                    return values(result);
                });
    }

    public static void sendSms(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // The caller's form is posted. The screen gets [0, body].
        send(POST, url(HttpUrl.METHOD_SEND_SMS), params, cb, PLAIN);
    }

    public static void sandPeriodicityPwd(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_SAND_PERIODICITY_PWD), params, cb, PLAIN);
    }

    public static void updatePwd(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_UPDATE_PWD), params, cb, PLAIN);
    }

    public static void updateTempPwdName(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_UPDATE_TEMP_PWD_NAME), params, cb, PLAIN);
    }

    /** Same upload as HttpMethod4C.syncFingerPrintList. */
    public static void syncFingerPrintList(Context context, ArrayList<FingerPrint> fingerPrints, String uuid, long lastTime,
                                           HttpInterface.GeneralCallbackInBle cb) {
        // A new HttpMethod4C is created for each call, so no state carries over between uploads.
        // The callback type here is the BLE one, not GeneralCallback.
        new HttpMethod4C().syncFingerPrintList(context, fingerPrints, uuid, lastTime, cb);
    }

    public static void modifyFpName(RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_PUT_UPDATE_FP_NAME), params, cb, PLAIN);
    }

    public static void stressFp(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // The stress and update-stress fingerprint calls are separate endpoints, both sent as PUT
        // with the caller's form.
        send(PUT, url(HttpUrl.METHOD_STRESS_FP), params, cb, PLAIN);
    }

    public static void updateStressFp(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_UPDATE_STRESS_FP), params, cb, PLAIN);
    }

    public static void modifyNfcCardName(RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_PUT_UPDATE_NFC_NICKNAME), params, cb, PLAIN);
    }

    // ---------------------------------------------------------------- lock voice messages

    public static void getVoiceList(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<VoiceMessageInfo>, empty when voices is absent.
        send(GET, url(HttpUrl.METHOD_GET_VOICE_LIST), params, cb,
                (root, body) -> values(list(root, "voices", new TypeToken<List<VoiceMessageInfo>>() {}.getType())));
    }

    /** objects: messages used, messages allowed. */
    public static void getVoiceSurplus(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Both counts are required. A reply missing either one ends as onWrong.
        send(GET, url(HttpUrl.METHOD_GET_VOICE_VOICE_LEFT), params, cb,
                (root, body) -> values(root.getInt("used"), root.getInt("total")));
    }

    public static void uploadVoice(File file, Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        try {
            // Same missing-file handling as modifyMemberAvatar: onWrong(-1, message) with no
            // request sent, and cb must be non-null.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            cb.onWrong(-1, e.getMessage());
            return;
        }
        send(POST, url(HttpUrl.METHOD_GET_VOICE_UPLOAD), params, cb, PLAIN);
    }

    public static void detelExpiredVoice(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_GET_VOICE_VOICE_DELETE), params, cb, PLAIN);
    }

    // ---------------------------------------------------------------- smart keys

    public static void getIntelligentKeyInfo(RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] may be null when info is absent.
        send(GET, url(HttpUrl.METHOD_GET_INTELLIGENT_KEY_INFO), params, cb,
                (root, body) -> values(obj(root, "info", IntelligentKeyInfo.class)));
    }

    /** objects: 1 when an update is due, the version to update to, the path of its file. */
    public static void getIntelligentKeyOTAInfo(RequestParams params, HttpInterface.GeneralCallback cb) {
        // need_ota is required. version and path default to "".
        send(GET, url(HttpUrl.METHOD_GET_INTELLIGENT_KEY_OTA_INFO), params, cb,
                (root, body) -> values(root.getInt("need_ota"), root.optString("version"), root.optString("path")));
    }

    /** Hands over the update file (path) as bytes. */
    public static void getIntelligentKeyOTAFile(RequestParams params, final HttpInterface.GeneralCallback cb) {
        // Bypasses send(): the body is raw file bytes, not JSON, so no ErrNo is read and no
        // relogin hint can fire.
        final String url = url(HttpUrl.METHOD_GET_INTELLIGENT_KEY_OTA_FILE);
        HttpManager.get(url, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] bytes) {
                // The cast makes the byte array a single Object, so it arrives as objects[0]. It
                // may be null when the server sent an empty body.
                cb.onSuccess((Object) bytes);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] bytes, Throwable error) {
                // Uses the same fixed network-error message as send(). cb is not null-checked in
                // either callback.
                cb.onWrong(status, "连接网络错误");
            }
        });
    }

    /** Hands over the start data of the key's update (from its challenge code). */
    public static void getIntelligentKeyStartOtaData(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // data is required and handed over as a String.
        send(GET, url(HttpUrl.METHOD_GET_INTELLIGENT_OTA_STATUS), params, cb, (root, body) -> values(root.getString("data")));
    }

    public static void uploadIntelligentKeyVersionToServer(RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_PUT_INTELLIGENT_KEY_VERSIONS_TO_SERVER), params, cb, PLAIN);
    }

    public static void unBindIntelligentKey(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_POST_UNBIND_INTELLIGENT_KEY), params, cb, PLAIN);
    }

    public static void modifyIntelligentKeyName(RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_PUT_INTELLIGENT_KEY_NAME_MODIFY), params, cb, PLAIN);
    }

    // ---------------------------------------------------------------- gateways (centers)

    /**
     * objects: ErrNo (0 = may be bound; 5041/15102 = bound already), uuid, owner's phone; any other
     * ErrNo (5003: no gateway has that sn) goes to onError with the server's text.
     */
    public static void bindCenterRegisterCheck(RequestParams params, final HttpInterface.GeneralCallback cb) {
        // codes is set, so the inner callback always sees objects as [ErrNo, uuid, phone, ErrMsg],
        // with "" for absent fields.
        send(POST, url(HttpUrl.METHOD_USER_REGISTER_CHECK), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                int code = (int) objects[0];
                // The accepted codes go to the screen with the whole array, ErrNo still first.
                // Traced: ErrNo 5003 gives [5003, "", "", text], which falls to the else branch as
                // onError(5003, text).
                if (code == 0 || code == DingError.ERROR_HAS_BINDED || code == DingError.ERROR_CENTER_HAS_BINDED_BY_OTHER) {
                    cb.onSuccess(objects);
                } else {
                    // Index 3 is ErrMsg because the ErrNo was prepended ahead of uuid and phone.
                    cb.onError(code, (String) objects[3]);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // The wrapper passes errors through unchanged. Under codes, send() itself only
                // calls onWrong, so this path is kept for completeness of the interface.
                cb.onError(errCode, errMsg);
            }

            @Override
            public void onWrong(int status, String msg) {
                cb.onWrong(status, msg);
            }
        }, (root, body) -> values(root.optString("uuid"), root.optString("phone"), root.optString("ErrMsg")), true);
    }

    public static void bindCenterUserDevice(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(PUT, url(HttpUrl.METHOD_USER_DEVICE), params, cb, PLAIN);
    }

    public static void registCenterFinish(RequestParams params, HttpInterface.GeneralCallback cb) {
        send(POST, url(HttpUrl.METHOD_CENTER_REGISTER_FINISH), params, cb, PLAIN);
    }

    public static void getCenterDeviceInfo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        send(GET, url(HttpUrl.METHOD_GET_CENTER_DEVICE_INFO), params, cb, (root, body) -> values(obj(root, "info", CenterInfo.class)));
    }

    public static void modifyCenterNickName(Context context, String uuid, String nickname, HttpInterface.GeneralCallback cb) {
        // Signed base params for this path plus uuid and nickname, sent as PUT.
        RequestParams params = general(context, HttpUrl.METHOD_UPDATE_CENTER_NICKNAME);
        params.put("uuid", uuid);
        params.put("nickname", nickname);
        send(PUT, url(HttpUrl.METHOD_UPDATE_CENTER_NICKNAME), params, cb, PLAIN);
    }

    public static void unBindCenterDevice(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_POST_CENTER_UNBIND_DEVICE), params, cb, PLAIN);
    }

    // ---------------------------------------------------------------- door sensors

    /** objects: 0, the service id the register check polls with. */
    public static void doorSensorRegisterSubDevice(RequestParams params, HttpInterface.GeneralCallback cb) {
        // The leading 0 is fixed, so objects[1] is serviceid, or "" when it is absent.
        send(POST, url(HttpUrl.METHOD_DOORSENSOR_REGISTER_SUBDEVICE), params, cb, (root, body) -> values(0, root.optString("serviceid")));
    }

    /** objects: 0, the sensor's uuid once it has registered. */
    public static void doorsensorRegisterCheck(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[1] stays "" until the server reports a uuid, which a polling screen can use as a
        // "not yet" value.
        send(GET, url(HttpUrl.METHOD_DOORSENSOR_API_REGISTER_CHECK), params, cb, (root, body) -> values(0, root.optString("uuid")));
    }

    public static void doorSensorBindUser(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_DOORSENSOR_API_BIND_USER_DEVICE), params, cb, PLAIN);
    }

    public static void doorSensoRegistFinish(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_DOORSENSOR_API_REGISTER_FINISH), params, cb, PLAIN);
    }

    public static void getSensorInfo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] may be null when info is absent.
        send(GET, url(HttpUrl.METHOD_DOORSENSOR_API_INFO), params, cb, (root, body) -> values(obj(root, "info", SensorInfo.class)));
    }

    public static void getSensorGuaranteeInfo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Same guarantee endpoint as getGuaranteeInfo, but info is mapped to SensorInfo here.
        send(GET, url(HttpUrl.METHOD_GET_GUARANTEE_INFO), params, cb, (root, body) -> values(obj(root, "info", SensorInfo.class)));
    }

    public static void getSensorMembers(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // The path is written out here rather than taken from HttpUrl, so it does not follow
        // changes made there.
        send(GET, url("/api/dds/v1/auth"), params, cb,
                (root, body) -> values(list(root, "users", new TypeToken<List<SensorAuthMemberInfo>>() {}.getType())));
    }

    public static void addSensorMember(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOPD_DOORSENSOR_API_ADD_AUTH), params, cb, PLAIN);
    }

    /** objects: the ErrNo (0 = deleted), the server's message. */
    public static void deleteSensorMember(RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects is [ErrNo, ErrMsg]. A refused delete arrives through onSuccess with its code.
        send(POST, url(HttpUrl.METHOPD_DOORSENSOR_API_DELETE_AUTH), params, cb, (root, body) -> values(root.optString("ErrMsg")), true);
    }

    public static void getSensorHistory(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<SensorEvent> read from events.
        send(GET, url(HttpUrl.METHOPD_DOORSENSOR_API_HISTORY), params, cb,
                (root, body) -> values(list(root, "events", new TypeToken<List<SensorEvent>>() {}.getType())));
    }

    public static void addDoorSensorRemindTime(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_DOORSENSOR_API_ADD_REMIND_TIME), params, cb, PLAIN);
    }

    public static void modifySensorName(RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_MODIFY_SENSOR_NAME), params, cb, PLAIN);
    }

    public static void uploadSensorAtHome(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_MODIFY_SENSOR_AT_HOME), params, cb, PLAIN);
    }

    public static void uploadSensorGeoAndWifi(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // PUT with the caller's form.
        send(PUT, url(HttpUrl.METHOD_MODIFY_SENSOR_UPLOAD_GEO_AND_WIFI), params, cb, PLAIN);
    }

    public static void unBindSensor(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOPD_DOORSENSOR_API_UNBIND), params, cb, PLAIN);
    }

    public static void acceptSensor(Context context, String uuid, String userkey, HttpInterface.GeneralCallback cb) {
        // Same [ErrNo]-only reply as accept, for the sensor endpoint.
        send(POST, url(HttpUrl.METHOD_ACCEPT_SENSOR), keyParams(context, HttpUrl.METHOD_ACCEPT_SENSOR, uuid, userkey), cb, (root, body) -> values(), true);
    }

    public static void refuseSensor(Context context, String uuid, String userkey, HttpInterface.GeneralCallback cb) {
        // Same [ErrNo]-only reply as refuse, for the sensor endpoint.
        send(POST, url(HttpUrl.METHOD_REFUSE_SENSOR), keyParams(context, HttpUrl.METHOD_REFUSE_SENSOR, uuid, userkey), cb, (root, body) -> values(), true);
    }

    // ---------------------------------------------------------------- records, safety

    public static void getFamilyRecord(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<FamilyRecordInfo>, empty when records is absent.
        send(GET, url(HttpUrl.METHOD_GET_FAMILY_RECORD), params, cb,
                (root, body) -> values(list(root, "records", new TypeToken<List<FamilyRecordInfo>>() {}.getType())));
    }

    /** objects: the reports, the count of open events, the warnings. */
    public static void getSecureReport(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // count defaults to 0 when absent. Both lists are read with the same SecureReportInfo
        // type.
        send(GET, url(HttpUrl.METHOD_GET_SAFEINFO), params, cb, (root, body) -> values(
                list(root, "reports", new TypeToken<List<SecureReportInfo>>() {}.getType()),
                root.optInt("count"),
                list(root, "warns", new TypeToken<List<SecureReportInfo>>() {}.getType())));
    }

    /** objects: the count of open events, the events. */
    public static void getSafeInfoList1(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Reads the same endpoint as getSecureReport but different keys: event (default 0) and
        // list.
        send(GET, url(HttpUrl.METHOD_GET_SAFEINFO), params, cb, (root, body) -> values(root.optInt("event"),
                list(root, "list", new TypeToken<List<SafeInfo>>() {}.getType())));
    }

    public static void getSafeInfoList2(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Delegates unchanged, so both names get the same request and the same [event, list]
        // reply.
        getSafeInfoList1(context, params, cb);
    }

    public static void confirmSafe(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_MODIFY_CONFIRM_SAFE), params, cb, PLAIN);
    }

    public static void delEvent(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_DEL_EVENT), params, cb, PLAIN);
    }

    // ---------------------------------------------------------------- cat cameras (door mirrors)

    public static void getCatCameraDeviceInfo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a DDMDevice, or null when info is absent.
        send(GET, url(HttpUrl.METHOD_GET_CAT_CAMERA_DEVICE_INFO), params, cb, (root, body) -> values(obj(root, "info", DDMDevice.class)));
    }

    public static void getDoorMirrorHardwareInfo(Context context, String uuid, HttpInterface.GeneralCallback cb) {
        // Signed base params for the hardware path plus uuid. The reply has the same shape as
        // getCatCameraDeviceInfo.
        RequestParams params = general(context, HttpUrl.MEHTOD_DDM_HARDWARE_INFO);
        params.put("uuid", uuid);
        send(GET, url(HttpUrl.MEHTOD_DDM_HARDWARE_INFO), params, cb, (root, body) -> values(obj(root, "info", DDMDevice.class)));
    }

    public static void updateDDMDeviceConfig(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_POST_DDM_UPDATE_DEVICE_CONFIG), params, cb, PLAIN);
    }

    public static void getCatCameraDeviceMembers(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // The same AuthMemberInfo type as the lock member list, read from users.
        send(GET, url(HttpUrl.METHOD_GET_DDM_DEVICE_MEMBER), params, cb,
                (root, body) -> values(list(root, "users", new TypeToken<List<AuthMemberInfo>>() {}.getType())));
    }

    public static void addDoorMirrorMemberToDevice(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_POST_USER_DEVICE), params, cb, PLAIN);
    }

    public static void addMultiDoorMirrorMemberToDevice(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_POST_ADD_MULTI_MEMBERS_TO_DEVICE), params, cb, PLAIN);
    }

    public static void setCatCameraNofifyStatus(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Unlike the lock's notify call (PUT), this one is a POST.
        send(POST, url(HttpUrl.METHOD_SET_CAT_CAMERA_NOTIFY_STATUS), params, cb, PLAIN);
    }

    public static void modifyCatCameraNickName(Context context, String uuid, String nickname, HttpInterface.GeneralCallback cb) {
        // Sent as POST, unlike the lock and gateway nickname calls, which use PUT.
        RequestParams params = general(context, HttpUrl.METHOD_DDM_MODIFY_NAME);
        params.put("uuid", uuid);
        params.put("nickname", nickname);
        send(POST, url(HttpUrl.METHOD_DDM_MODIFY_NAME), params, cb, PLAIN);
    }

    /** Removes userid from the camera (the owner's removal unbinds it). */
    public static void unBindDoorMirror(Context context, String userid, String uuid, HttpInterface.GeneralCallback cb) {
        RequestParams params = general(context, HttpUrl.METHOD_DDM_UNBIND);
        params.put("userid", userid);
        params.put("uuid", uuid);
        // codes is set with no extra values, so the screen gets onSuccess(ErrNo) whatever the
        // code.
        send(POST, url(HttpUrl.METHOD_DDM_UNBIND), params, cb, (root, body) -> values(), true);
    }

    public static void acceptCatCamera(Context context, String uuid, String userkey, HttpInterface.GeneralCallback cb) {
        // Same [ErrNo]-only reply as accept, for the cat camera endpoint.
        send(POST, url(HttpUrl.METHOD_ACCEPT_CATCAMERA), keyParams(context, HttpUrl.METHOD_ACCEPT_CATCAMERA, uuid, userkey), cb, (root, body) -> values(), true);
    }

    public static void refuseCatCamera(Context context, String uuid, String userkey, HttpInterface.GeneralCallback cb) {
        // Same [ErrNo]-only reply as refuse, for the cat camera endpoint.
        send(POST, url(HttpUrl.METHOD_REFUSE_CATCAMERA), keyParams(context, HttpUrl.METHOD_REFUSE_CATCAMERA, uuid, userkey), cb, (root, body) -> values(), true);
    }

    /** objects: the ErrNo, the registration id for the camera's Wi-Fi setup. */
    public static void getPeepholeRegistID(RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects is [ErrNo, regist_id], with regist_id "" when absent, so a failing code still
        // reaches onSuccess.
        send(GET, url(HttpUrl.METHOD_PEEP_HOLE_GET_REGIST_ID), params, cb, (root, body) -> values(root.optString("regist_id")), true);
    }

    /** objects: 0, the uuid of the camera that registered with regist_id. */
    public static void peepholeRegistCheck(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[1] is "" until the server has a uuid for that regist_id.
        send(GET, url(HttpUrl.METHOD_PEEP_HOLE_CHECK_REGISTER), params, cb, (root, body) -> values(0, root.optString("uuid")));
    }

    /** objects: 0, the uuid of the camera that joined the new Wi-Fi with regist_id. */
    public static void catCameraResetWifiCheck(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Same polling shape as peepholeRegistCheck, from the Wi-Fi reset check endpoint.
        send(GET, url(HttpUrl.METHOD_CAT_CAMERA_CHECK_SET_WIFI), params, cb, (root, body) -> values(0, root.optString("uuid")));
    }

    /** objects[0]: whether this is the camera's first binding. */
    public static void registerPeephole(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // is_first_bind defaults to false when absent.
        send(POST, url(HttpUrl.METHOD_PEEP_HOLE_REGISTER), params, cb, (root, body) -> values(root.optBoolean("is_first_bind")));
    }

    /** objects: 0, the camera's device password. */
    public static void peepholeGetDevicePd(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[1] is the password string, or "" when absent.
        send(GET, url(HttpUrl.METHOD_PEEP_HOLE_GET_DEVICE_PD), params, cb, (root, body) -> values(0, root.optString("password")));
    }

    /** objects: 0, the OTA status as its screens read it (1 newest, 2 can upgrade, 3 upgrading, 4 failed), its OTAInfo. */
    public static void peepholeCheckOTA(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // status is handed over as a String ("" when absent), and the OTAInfo may be null.
        send(GET, url(HttpUrl.METHOD_PEEP_HOLE_CHECK_OTA), params, cb,
                (root, body) -> values(0, root.optString("status"), obj(root, "ota", OTAInfo.class)));
    }

    /** objects: 0, is_update of the video. */
    public static void peepholeCheckVideoUpdate(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // is_update is required here, so its absence gives onWrong.
        send(GET, url(HttpUrl.METHOD_PEEP_HOLE_CHECK_VIDEO_IS_UPDATE), params, cb, (root, body) -> values(0, root.getInt("is_update")));
    }

    /** objects: is_update (1 live, 2 stored), the VideoInfo, is_video, expire_time. */
    public static void checkVideoIsUpdate(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // is_update is required. video may be null, is_video defaults to 0 and expire_time to 0L.
        send(GET, url(HttpUrl.METHOD_POST_CHECK_VIDEO_IS_UPDATE), params, cb, (root, body) -> values(root.getInt("is_update"),
                obj(root, "video", VideoInfo.class), root.optInt("is_video"), root.optLong("expire_time")));
    }

    public static void getNetwrokCatCameraToService(RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is result as a String, or "" when absent.
        send(GET, url(HttpUrl.METHOD_POST_CAT_CAMERA_CHECK_DEVICE_NETWORK), params, cb, (root, body) -> values(root.optString("result")));
    }

    public static void stopUploadVideo(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_STOP_UPLOAD_VIDEO), params, cb, PLAIN);
    }

    public static void getUnReadVideoCount(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // count defaults to 0 when absent, unlike getCameraPersonNum, which requires it.
        send(GET, url(HttpUrl.METHOD_GET_UNREAD_VIDEO_COUNT), params, cb, (root, body) -> values(root.optInt("count")));
    }

    public static void getDeviceVideos(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<VideoInfo> read from videos.
        send(GET, url(HttpUrl.METHOD_DDM_GET_VIDEOS), params, cb,
                (root, body) -> values(list(root, "videos", new TypeToken<List<VideoInfo>>() {}.getType())));
    }

    public static void getDeviceVideoSort(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Same reply shape as getDeviceVideos, from the sort endpoint.
        send(GET, url(HttpUrl.METHOD_DDM_GET_VIDEOS_Sort), params, cb,
                (root, body) -> values(list(root, "videos", new TypeToken<List<VideoInfo>>() {}.getType())));
    }

    /** The days (yyyy-MM-dd) that have videos between start_time and end_time. */
    public static void getHaveVideoDay(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // Days are handed over as plain strings, as the server wrote them.
        send(GET, url(HttpUrl.METHOD_DDM_GET_HAVE_VIDEO_DAY), params, cb,
                (root, body) -> values(list(root, "days", new TypeToken<List<String>>() {}.getType())));
    }

    public static void setVideoRead(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_VIDEO_READ), params, cb, PLAIN);
    }

    public static void deleteOneVideo(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_DEL_ONE_VIDEO), params, cb, PLAIN);
    }

    public static void deleteVideos(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_DDM_DELETE_VIDEOS), params, cb, PLAIN);
    }

    public static void hasCloudServer(RequestParams params, HttpInterface.GeneralCallback cb) {
        // Uses PLAIN, so objects[1] is the whole reply body and the screen reads the cloud fields
        // from that text itself.
        send(GET, url(HttpUrl.METHOD_CHECK_HAVE_PAY_CLOUD), params, cb, PLAIN);
    }

    // faces known to the camera

    public static void getCameramembers(RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<CameraMemberInfo> read from persons.
        send(GET, url(HttpUrl.METHOD_GET_CAT_MEMBERS), params, cb,
                (root, body) -> values(list(root, "persons", new TypeToken<List<CameraMemberInfo>>() {}.getType())));
    }

    public static void getCameraPersonNum(RequestParams params, HttpInterface.GeneralCallback cb) {
        // count is required. Its absence gives onWrong.
        send(GET, url(HttpUrl.METHOD_GET_PERSON_NUM), params, cb, (root, body) -> values(root.getInt("count")));
    }

    public static void getRelationList(RequestParams params, HttpInterface.GeneralCallback cb) {
        // objects[0] is a List<RelationInfo>, empty when relations is absent.
        send(GET, url(HttpUrl.METHOD_GET_RELATION_LIST), params, cb,
                (root, body) -> values(list(root, "relations", new TypeToken<List<RelationInfo>>() {}.getType())));
    }

    public static void registerFacePerson(Context context, RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_REGISTER_PERSON), params, cb, PLAIN);
    }

    public static void addPersonFace(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_ADD_PERSON_FACE), params, cb, PLAIN);
    }

    public static void modifyPerson(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form.
        send(POST, url(HttpUrl.METHOD_EDIT_PERSON), params, cb, PLAIN);
    }

    public static void delPerson(RequestParams params, HttpInterface.GeneralCallback cb) {
        // POST with the caller's form. The screen gets [0, body].
        send(POST, url(HttpUrl.METHOD_DEL_PERSON), params, cb, PLAIN);
    }
}
