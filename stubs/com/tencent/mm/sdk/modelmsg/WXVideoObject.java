// Stand-in for the WeChat SDK's WXVideoObject (not served by any registry): shares a video by its URL.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
