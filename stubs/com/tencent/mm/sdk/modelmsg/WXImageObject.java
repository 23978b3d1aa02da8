// Stand-in for the WeChat SDK's WXImageObject (not served by any registry): shares an image by
// its path or file URI.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
