// Stand-in for the WeChat SDK's WXMediaMessage (not served by any registry): what is shared.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The shared object: text, image, video or web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
