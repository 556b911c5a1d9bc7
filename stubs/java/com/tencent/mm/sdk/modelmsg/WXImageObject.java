// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): an image to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
    public String imagePath;
}
