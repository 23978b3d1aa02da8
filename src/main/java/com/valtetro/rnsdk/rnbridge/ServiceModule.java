/*
 * Bridges JavaScript calls to the device server's HTTP API and converts the JSON replies into
 * React Native maps and arrays. A call carries a JSON object string of parameters, parsed with
 * fastjson into a map. The URL is the SaaS server base plus the api path, and the request goes
 * through the HttpApi singleton. Its Callback settles the caller's Promise exactly once, resolving
 * with the converted body or rejecting with an error code. Upload progress is pushed to JS as
 * device events whose names come from NativeServiceEvent, which getConstants also exports so both
 * sides share the same strings.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.okhttp.callback.Callback;
import com.valtetro.ydservice.util.HttpApi;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceModule  extends ReactContextBaseJavaModule{
    private static final String TAG = "ServiceModule";
    /**
     * Plain context handed to HttpManager when building the general request parameters;
     * reactContext is used only to emit device events.
     */
    Context CTX;
    private ReactContext reactContext;

    public ServiceModule(Context context,ReactContext reactContext) {
        super();
        this.CTX = context;
        this.reactContext = reactContext;
    }
    /**
     * Exports each public field of NativeServiceEvent as a constant keyed by its own name, e.g.
     * NET_UPLOAD_PROGRESS -> "NET_UPLOAD_PROGRESS". Fields are read with get(null), so each must
     * be a static String. On any exception the entries collected so far are still returned.
     */
    @Override
    public Map<String, Object> getConstants() {
        int i = 0;

        final Map<String, Object> constants = new HashMap<>();
        try {
            Field[] fields = NativeServiceEvent.class.getFields();
            for (i = 0; i < fields.length; i++) {
                String k = fields[i].getName();
                String v = (String) fields[i].get(null);

                Logger.getInstance().v(TAG,"ServiceModule constatns index" + i + ":", k, v);
                constants.put(k, v);
            }
        } catch (Exception e) {
            Logger.getInstance().e(TAG,"getContants 出错", e.getMessage().toString());
        }

        return constants;
    }

    /**
     * JS listeners subscribe to eventName on RCTDeviceEventEmitter and receive params as the
     * payload.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        Logger.getInstance().d(TAG,"sendEvent",eventName);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }


    /**
     * Starts from HttpManager's general parameters for this URL, then puts every entry of params
     * after them. Returns null when HttpManager gives no general parameters.
     */
    private RequestParams generateReqeustParams(String requestMethod,String s_url,ReadableMap params) {

        final HashMap<String, String> pPrms = HttpManager.getGeneralParamMap(CTX,s_url);
        if (pPrms == null) {
            return null;
        }
        RequestParams reqParams = new RequestParams(pPrms);


        Iterator<Map.Entry<String, Object>> it = params.getEntryIterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            reqParams.put(entry.getKey(), entry.getValue());
        }



        return reqParams;
    }

    /**
     * Decodes the body as UTF-8 JSON and reads ErrNo and ErrMsg. A body that is not JSON, or lacks
     * either field, throws JSONException.
     */
    private BaseResult analyzeResult(byte[] responseBody) throws UnsupportedEncodingException, JSONException {
        String responseString = new String(responseBody, "UTF-8");
        JSONObject object = new JSONObject(responseString);
        int errNo = object.getInt("ErrNo");
        String s = object.getString("ErrMsg");
        BaseResult baseResult = new BaseResult(errNo, s);

        return baseResult;
    }

    /**
     * tjParams is a JSON object string such as {"id":1}; a null or empty string sends no extra
     * parameters. The callback settles the Promise: it resolves with the body as a map, or rejects
     * with the server error number, or the request id, as the code.
     */
    @ReactMethod
    public void callDeviceServerAPI(String  httpMethod, final String api, String tjParams, Promise promise){
        Logger.getInstance().d(TAG,"callDeviceServerAPI: ----->" +api);
        HashMap<String,Object>params = new HashMap<>();
        if (!TextUtils.isEmpty(tjParams)){
            // A top-level JSON array or scalar is not a Map, so this cast throws
            // ClassCastException.
            params.putAll((Map) JSON.parse(tjParams));
        }
        String s_url = HttpCommonUrl.getSaasServerUrl() + api;
        Callback<String> callback = new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read here as a string, and that string is what onResponse receives.
                String string = response.body().string();
                Logger.getInstance().d(TAG,"parseNetworkResponse: ---"+string);

                return string;
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                // LockinNetException carries the server's error number, which becomes the
                // rejection code as a string.
                if(e instanceof HttpApi.LockinNetException){
                    HttpApi.LockinNetException exception = (HttpApi.LockinNetException) e;
                    Logger.getInstance().d(TAG,"onError: "+exception);

                    if(exception.getErrNo() == HttpApi.NetErr.CODE_401){
                        Logger.getInstance().d(TAG,"");
                        promise.reject(""+exception.getErrNo(),exception.getMessage());
                    }else {
                        promise.reject(""+exception.getErrNo(),exception.getMessage());
                    }
                }else {
                    Logger.getInstance().d(TAG,"onError: "+id + "\r\n"+e.getMessage());
                    // Other failures have no error number, so the request id is used as the code
                    // instead.
                    promise.reject(""+id,e.getMessage());

                }
            }
            @Override
            public void onResponse(String response, int id) {
                // The response must be a JSON object; its fields become entries of the resolved
                // map.
                WritableMap map = jsonToWritableMap(response);
                promise.resolve(map);
            }
        };
        // Only the all-lowercase and all-uppercase spellings match. "Get" falls to default and
        // rejects with E_HTTP_METHOD without sending anything.
        switch (httpMethod){
            case "get":
            case "GET":
                HttpApi.getInstance().getMethod(callback,s_url,api, params);
                break;

            case "PUT":
            case "put":
                HttpApi.getInstance().putMethod(callback,s_url,api, params);

                break;

            case "POST":
            case "post":
                HttpApi.getInstance().postMethod(callback,s_url,api, params);

                break;

            default:
                promise.reject("E_HTTP_METHOD","Unsupported http method: " + httpMethod);
                break;
        }
    }

    /**
     * Sends the file at filePath through postFormMethod, taking the form name from the "name" key
     * of tjParams, or null when it is absent. Progress reaches JS as NET_UPLOAD_PROGRESS events
     * while the Promise waits for the final reply.
     */
    @ReactMethod
    public void callDeviceServerUploadAPI(final String api,String filePath, String tjParams, Promise promise){
        Logger.getInstance().d(TAG,"callDeviceServerUploadAPI: ----->" +api + "   filePath " + filePath);
        HashMap<String,Object>params = new HashMap<>();
        if (!TextUtils.isEmpty(tjParams)){
            params.putAll((Map) JSON.parse(tjParams));
        }
        File file = new File(filePath);
        String s_url = HttpCommonUrl.getSaasServerUrl() + api;
        // If present, "name" must be a JSON string, or this cast throws ClassCastException.
        String name =(String) params.get("name");
        Callback<String> callback = new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                String string = response.body().string();
                Logger.getInstance().d(TAG,"callDeviceServerUploadAPI parseNetworkResponse: ---"+string);

                return string;
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.getInstance().d(TAG,"callDeviceServerUploadAPI onError: ---"+e.getMessage());
                promise.reject(""+id,e.getMessage());


            }
            @Override
            public void onResponse(String response, int id) {
                Logger.getInstance().d(TAG,"callDeviceServerUploadAPI onResponse: ---" + response);
                WritableMap map = jsonToWritableMap(response);
                promise.resolve(map);

            }

            // Each progress callback emits filePath, total as a string, and complete as the
            // progress value, so JS can tell concurrent uploads apart by path.
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);

                Logger.getInstance().d(TAG,"callDeviceServerUploadAPI inProgress: ---" + progress);
                WritableMap progressMap = Arguments.createMap();
                progressMap.putString("filePath",filePath);
                progressMap.putString("total",String.valueOf(total));
                progressMap.putDouble("complete",progress);
                sendEvent(reactContext, NativeServiceEvent.NET_UPLOAD_PROGRESS, progressMap);

            }
        };
        HttpApi.getInstance().postFormMethod(callback,s_url,file,name,params);

    }

    /**
     * Maps each value by its fastjson type. Integer, Boolean, Double and BigDecimal keep numeric
     * or boolean form; Long and Float become strings; arrays and nested objects recurse. Null
     * values and any other type are skipped, so their keys are absent. For example
     * {"a":1,"b":9999999999,"c":null} gives a=1 (int), b="9999999999", and no c.
     */
    private WritableMap jsonToWritableMap(String response){
        Map map = (Map) JSON.parse(response);
        WritableMap writableMap = Arguments.createMap();
        Set<Map.Entry<String,Object>>entries = map.entrySet();
        for (Map.Entry<String,Object>entry:entries){
            String key = entry.getKey();
            Object o = entry.getValue();
            // WritableMap has no long type, and a string keeps every digit of a value like
            // 9007199254740993, which a double would round.
            if (o instanceof Long){
                writableMap.putString(key, String.valueOf(o));
            }else if (o instanceof Integer){
                writableMap.putInt(key, (int) o);
            }else if (o instanceof Boolean){
                writableMap.putBoolean(key, (boolean) o);
            }else if (o instanceof Double || o instanceof BigDecimal){
                writableMap.putDouble(key, ((Number) o).doubleValue());
            } else if (o instanceof Float){
                writableMap.putString(key, String.valueOf(o));
            }else if (o instanceof JSONArray){
                writableMap.putArray(key, jsonArrayToWritableArray((JSONArray) o));
            }else if (o instanceof JSON){
                WritableMap writableMap1 = jsonToWritableMap(o.toString());
                writableMap.putMap(key, writableMap1);
            }else if (o instanceof String){
                writableMap.putString(key, (String) o);
            }
        }
        return writableMap;
    }

    /**
     * Mirrors jsonToWritableMap, except that null elements are pushed as null so element positions
     * are kept. Any type not listed is treated as an object and converted to a map.
     */
    private WritableArray jsonArrayToWritableArray(JSONArray array){
        int size = array.size();
        WritableArray writableArray = Arguments.createArray();
        for (int i =0;i<size;i++){
            Object obj = array.get(i);
            if (obj == null) {
                writableArray.pushNull();
            }else if (obj instanceof Boolean) {
                writableArray.pushBoolean((Boolean) obj);
            }else if (obj instanceof Integer) {
                writableArray.pushInt((Integer) obj);
            }else if (obj instanceof Double || obj instanceof BigDecimal) {
                writableArray.pushDouble(((Number) obj).doubleValue());
            }else if (obj instanceof String) {
                writableArray.pushString((String) obj);
            }else if (obj instanceof Long) {
                writableArray.pushString(String.valueOf(obj));
            }else if (obj instanceof Float) {
                writableArray.pushString(String.valueOf(obj));
            }else if (obj instanceof JSONArray) {
                writableArray.pushArray(jsonArrayToWritableArray((JSONArray) obj));
            }else {
                // Object array elements are re-serialized and parsed again as objects.
                WritableMap writableMap1 = jsonToWritableMap(obj.toString());
                writableArray.pushMap(writableMap1);
            }
        }
        return writableArray;
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.BridgeService.
        return "BridgeService";
    }

    /**
     * Every public static String placed here is exported to JS by getConstants.
     */
    public static class NativeServiceEvent {
        public static final String NET_UPLOAD_PROGRESS = "NET_UPLOAD_PROGRESS";

    }


    /**
     * The ErrNo/ErrMsg pair produced by analyzeResult.
     */
    public static class BaseResult {
        public int errCode;
        public String errMsg;

        public BaseResult(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }

}
