/*
 * Plain data holder for one share request, read by SharePresenter: text and links, the platform
 * code in type, and optional image hints; a width or height of 0 makes the presenter use its
 * defaults.
 */
package com.dorrezo.writer.ui.share;

public class ShareItemBean {
    public String title;
    public String content;
    public boolean isWithImage;
    public String imagePath;
    public String iconUrl;
    public String shareUrl;
    public int type; //1. 新浪微博 2.微信朋友圈 3.微信好友 4.QQ 5.QQ空间
    public String rCode;
    public int width;
    public int height;
    @Override
    public String toString() {
        return "ShareItemBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", rCode='" + rCode + '\'' +
                ", isWithImage=" + isWithImage +
                ", type=" + type +
                '}';
    }
}
