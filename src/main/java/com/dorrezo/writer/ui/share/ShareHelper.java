/*
 * Wraps OneKeyShare from the thirdloginshare library, one static method per platform: each builds
 * a ShareItem, sets the single platform field that platform reads, and passes it with the caller's
 * AuthListener to OneKeyShare.oneKeyShare. The class keeps no state, so the methods can be called
 * in any order. The WeChat methods turn the Bitmap into bytes with OneKeyShare.bitmap2Bytes, Weibo
 * puts it on the WebpageObject thumbnail, and the QQ methods take only URLs.
 */
package com.dorrezo.writer.ui.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyShare;
import com.dorrezo.m.thirdloginshare.ShareItem;

/**
 * 分享功能
 */

public class ShareHelper {

    /**
     * 分享到新浪微博
     */
    public static void shareToWeibo(Activity activity, String shareTitle,
                                    String shareContent, String targetUrl, Bitmap bitmap,
                                    final AuthListener listener) {
        WebpageObject webpageObject = new WebpageObject();
        // Each Weibo share gets a fresh GUID as the web page object's identifier.
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = shareTitle;
        webpageObject.description = shareContent;
        webpageObject.setThumbImage(bitmap);
        webpageObject.actionUrl = "";
        // targetUrl reaches Weibo only through this default text, appended to the content with no
        // separator, e.g. content "Read" and URL "u" give "Readu".
        webpageObject.defaultText = shareContent + targetUrl;
        ShareItem shareItem = new ShareItem();
        ShareItem.Weibo weibo = new ShareItem.Weibo(webpageObject);

        shareItem.weibo = weibo;
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.SINA_WEIBO,
                shareItem, listener);
    }
    /**
     * 分享到微信朋友圈
     */
    public static void shareToWechatFriends(Activity activity, String shareTitle,
                                            String shareContent, String iconUrl, Bitmap bitmap,
                                            final AuthListener listener) {
        byte[] bytes;
        // A null or recycled bitmap sends no thumbnail bytes, since a recycled Bitmap can no
        // longer be read.
        if (bitmap == null || bitmap.isRecycled()) {
            bytes = null;
        } else {
            bytes = OneKeyShare.bitmap2Bytes(bitmap);
        }
        ShareItem shareItem = new ShareItem();
        shareItem.weichat = new ShareItem.Weichat(shareTitle, shareContent, iconUrl, bytes);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.FRIEND, shareItem,
                listener);
    }

    /**
     * 分享到微信好友
     */
    public static void shareToWechat(Activity activity, String shareTitle,
                                     String shareContent, String iconUrl, Bitmap bitmap,
                                     final AuthListener listener) {
        // Unlike the other WeChat methods, this one hands the bitmap to bitmap2Bytes without
        // checking it.
        byte[] bytes = OneKeyShare.bitmap2Bytes(bitmap);
        ShareItem shareItem = new ShareItem();
        shareItem.weichat = new ShareItem.Weichat(shareTitle, shareContent,
                iconUrl, bytes);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.WEICHAT, shareItem,
                listener);
    }

    /**
     * 分享到微信带图片
     */
    public static void shareToWechatWithImage(Activity activity,
                                              String shareTitle, String shareContent, String iconUrl,
                                              Bitmap bitmap, String imagePath,
                                              final AuthListener listener) {
        byte[] bytes;
        // Same null or recycled guard as shareToWechatFriends.
        if (bitmap == null || bitmap.isRecycled()) {
            bytes = null;
        } else {
            bytes = OneKeyShare.bitmap2Bytes(bitmap);
        }
        ShareItem shareItem = new ShareItem();
        shareItem.weichat = new ShareItem.Weichat(shareTitle, shareContent,
                iconUrl, bytes);
        // The file path is added on top of the byte thumbnail; the platform is the same WEICHAT
        // target as shareToWechat.
        shareItem.weichat.setImageFilePath(imagePath);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.WEICHAT, shareItem,
                listener);
    }

    /**
     * 分享到QQ好友
     */
    public static void shareToQq(Activity activity, String shareTitle,
                                 String shareContent, String iconUrl, String shareUrl,
                                 final AuthListener listener) {
        ShareItem shareItem = new ShareItem();
        // QQ and Qzone build an identical QQ item; only the Platform constant differs.
        shareItem.qq = new ShareItem.QQ(shareTitle, shareContent, shareUrl, iconUrl);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.QQ, shareItem,
                listener);
    }

    /**
     * 分享到Qzone
     */
    public static void shareToQqZone(Activity activity, String shareTitle,
                                     String shareContent, String shareUrl, final AuthListener listener,
                                     String iconUrl) {
        // Parameter order differs from shareToQq (listener before iconUrl), but the constructor
        // receives the same arguments in the same order.
        ShareItem shareItem = new ShareItem();
        shareItem.qq = new ShareItem.QQ(shareTitle, shareContent, shareUrl, iconUrl);
        OneKeyShare.oneKeyShare(activity, OneKeyShare.Platform.QQ_ZONE,
                shareItem, listener);
    }

}
