/*
 * Shares text, web pages, images and videos to a WeChat chat through the WeChat open SDK, exposed
 * to JavaScript as "ShareUtilBridge". The constructor creates and registers one IWXAPI that every
 * share reuses. shareToSession checks the JS map for the fields its "type" needs, turns local
 * files into a URI WeChat can read through getFileUri, and builds a WXMediaMessage. It wraps that
 * message in a SendMessageToWX.Req aimed at the chat-session scene and hands it to the SDK.
 * isWXAppInstalled lets JS check for the WeChat app first.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * ShareUtil
 */
public class BridgeWXShareModule extends ReactContextBaseJavaModule  {

    private static final String MODULE_NAME = "ShareUtilBridge";
    private IWXAPI api;
    private Context mContext;
    private ReactContext mReactContext;

    public BridgeWXShareModule(Context context, ReactContext reactContext) {
        mContext = context;
        mReactContext = reactContext;
        // Registration happens once here, before any share method can use api.
        api = WXAPIFactory.createWXAPI(mContext, null);
        // 将该app注册到微信
        // wxid是微信开放平台上的应用账号
        api.registerApp("YOUR_WX_APP_ID");
    }

    @ReactMethod
    public void isWXAppInstalled(Callback callback){
        // The callback is error-first: (null, true) when WeChat is installed, ("false", false)
        // when it is not.
        if (existWXApk(mContext)){
            callback.invoke(null, true);
        }else {
            callback.invoke("false", false);
        }
    }

    @ReactMethod
    public void shareToSession( ReadableMap map, Promise promise ) {

        // Each missing required field rejects with its own code: -1 no map, -2 webpageUrl, -3
        // description, -4 image/imageUrl, -5 videoUrl, -6 imageFile, -7 filePath.
        if (map == null) {
            promise.reject(String.valueOf(-1), "params is null");
            return;
        }
        String type = map.getString("type");
        // Only webpageUrl is checked for "news"; title and description may be empty.
        if("news".equals(type)){
            String webpageUrl = map.getString("webpageUrl");
            String title = map.getString("title");
            String description = map.getString("description");
            if(TextUtils.isEmpty(webpageUrl)){
                promise.reject(String.valueOf(-2), "webpageUrl is null" );
                return;
            }
            shareWebPage(webpageUrl, title, description);
        } else if("text".equals(type)){
            String description = map.getString("description");
            if(TextUtils.isEmpty(description)){
                promise.reject(String.valueOf(-3), "description is null" );
                return;
            }
            shareText(description);
        } else if("image".equals(type) || "imageUrl".equals(type) ){
            String imageUrl = map.getString("imageUrl");
            if(TextUtils.isEmpty(imageUrl)){
                promise.reject(String.valueOf(-4), "imageUrl is null" );
                return;
            }
            if (imageUrl.startsWith("file://")){
                imageUrl = imageUrl.replace("file://", "");
            }
            shareImage(imageUrl);
        } else if("imageFile".equals(type)){
            String imageUrl = map.getString("imageUrl");
            if(TextUtils.isEmpty(imageUrl)){
                promise.reject(String.valueOf(-6), "imageUrl is null" );
                return;
            }
            if (imageUrl.startsWith("file://")){
                imageUrl = imageUrl.replace("file://", "");
            }
            shareImage(imageUrl);
        } else if("imageResource".equals(type)){

        } else if("video".equals(type)){
            String videoUrl = map.getString("videoUrl");
            String title = map.getString("title");
            String description = map.getString("description");
            if(TextUtils.isEmpty(videoUrl)){
                promise.reject(String.valueOf(-5), "videoUrl is null" );
                return;
            }
            shareVideo(videoUrl,title, description);

        } else if("audio".equals(type)){

        } else if("file".equals(type)){
            String filePath = map.getString("filePath");
            if(TextUtils.isEmpty(filePath)){
                promise.reject(String.valueOf(-7), "filePath is null" );
                return;
            }
        }
        // Every type that was not rejected reaches this line, including types no branch matches.
        // It resolves once a request is handed to the SDK, not when the user finishes sharing.
        promise.resolve("");
    }

    /**
     * Builds the same chat-session image request as shareImage from a local path.
     */
    private void shareImageFile(String imagePath) {
        File iconFile = new File(imagePath);//测试设置本地图片
        String fileUri = getFileUri(mContext, iconFile);

        WXImageObject wxImage = new WXImageObject();
        wxImage.setImagePath(fileUri);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//发送给好友
        api.sendReq(req);

    }

    /**
     * Returns, as a string, a URI WeChat can open for the given local file.
     */
    public String getFileUri(Context context, File file) {

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.lockin.valtetro.fileprovider", file);//(前面的android:authorities)
            context.grantUriPermission("com.tencent.mm", uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);// "com.tencent.mm"官方固定
        } else {
            uri = Uri.fromFile(file);
        }
        return uri.toString();
    }

    /**
     * The first argument becomes the video's videoUrl; title and description are set on the
     * message.
     */
    private void shareVideo(String webpageUrl, String title, String description) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }

    private void shareText(String text) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }

    private void shareWebPage(String webpageUrl, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }

    private void shareImage(String imageUrl) {
        //测试设置本地图片
        File iconFile = new File(imageUrl);
        String fileUri = getFileUri(mContext, iconFile);

        WXImageObject wxImage = new WXImageObject();
        wxImage.setImagePath(fileUri);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // The transaction id is the type plus the current time in milliseconds, so "img" at 12345
        // ms gives "img12345". A null type gives just the time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    //只需要判断微信的包名即可（com.tencent.mm），QQ：com.tencent.mobileqq，微博：com.sina.weibo
    private boolean existWXApk(Context context) {
        boolean exist = checkApkExist(context, "com.tencent.mm");
        if (!exist) {
            return false;
        }
        return true;
    }

    private boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without asking PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches an app removed with its data kept. An absent
            // package raises NameNotFoundException, which becomes false.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
