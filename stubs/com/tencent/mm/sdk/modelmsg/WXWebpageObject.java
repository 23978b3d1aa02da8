// Stand-in for the WeChat SDK's WXWebpageObject (not served by any registry): shares a web page by its URL.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
