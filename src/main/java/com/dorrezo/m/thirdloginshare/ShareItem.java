/*
 * Carries the content to share, grouped by platform. OneKeyShare reads only the field for the
 * chosen target, so the other fields may stay null. Each nested class takes its main text fields
 * in its constructor, while local image paths are set afterwards through setters. A non-empty
 * image path switches WeChat and QQ shares from a link card to an image.
 */
package com.dorrezo.m.thirdloginshare;

import com.sina.weibo.sdk.api.WebpageObject;

public class ShareItem {
	/**
	 * Read by both the WEICHAT and FRIEND targets, so one object serves chat and Moments shares.
	 */
	public Weichat  weichat;
	public Weibo weibo ;
	public QQ qq;

	public static class Weichat{
		private String title;
		private String description ;
		private byte[] thumbData ;
		private String thumbImageFilePath ;
		/**
		 * Left null by the constructor. A non-empty value makes OneKeyShare send an image instead
		 * of the webpage.
		 */
		private String imageFilePath ;
		private String webpageUrl ;
		public String getImageFilePath() {
			return imageFilePath;
		}

		public byte[] getThumbData() {
			return thumbData;
		}

		public String getThumbImageFilePath() {
			return thumbImageFilePath;
		}

		public void setImageFilePath(String imageFilePath) {
			this.imageFilePath = imageFilePath;
		}

		public void setThumbData(byte[] thumbData) {
			this.thumbData = thumbData;
		}

		public void setThumbImageFilePath(String thumbImageFilePath) {
			this.thumbImageFilePath = thumbImageFilePath;
		}

		public String getDescription() {
			return description;
		}

		public String getTitle() {
			return title;
		}

		public String getWebpageUrl() {
			return webpageUrl;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setWebpageUrl(String webpageUrl) {
			this.webpageUrl = webpageUrl;
		}

		/**
		 * Builds a link share. imageFilePath stays null until setImageFilePath is called.
		 */
		public Weichat(String title, String description, String webpageUrl, byte[] thumbData) {
			this.title = title;
			this.description = description;
			this.webpageUrl = webpageUrl;
			this.thumbData = thumbData;
		}
	}
	public static class Weibo {
		/**
		 * Its description decides the Weibo share type: non-empty sends the webpage plus text,
		 * empty sends an image. Its thumbData is used as the image bytes in that image share.
		 */
		private  WebpageObject webpageObject;
		private String imageFilePath ;

		public String getImageFilePath() {
			return imageFilePath;
		}

		public WebpageObject getWebpageObject() {
			return webpageObject;
		}

		public void setImageFilePath(String imageFilePath) {
			this.imageFilePath = imageFilePath;
		}

		public void setWebpageObject(WebpageObject webpageObject) {
			this.webpageObject = webpageObject;
		}



		/**
		 * The object must not be null, since sinaWeiboShare reads it on every path.
		 */
		public Weibo(WebpageObject webpageObject) {
			this.webpageObject = webpageObject;

		}
	}
	public static class QQ{
		private String title;
		/**
		 * Sent to QQ and Qzone under the "summary" key.
		 */
		private String summry ;
		/**
		 * Sent as "targetUrl", the link the shared card opens.
		 */
		private String actionUrl;
		private String imageFilePath ;
		/**
		 * Sent as "imageUrl": a single string for QQ, or a one-item list for Qzone. It is omitted
		 * or left as an empty list when empty.
		 */
		private String coverUrl;

		public String getActionUrl() {
			return actionUrl;
		}

		public String getCoverUrl() {
			return coverUrl;
		}

		public String getImageFilePath() {
			return imageFilePath;
		}

		public String getSummry() {
			return summry;
		}

		public String getTitle() {
			return title;
		}

		public void setActionUrl(String actionUrl) {
			this.actionUrl = actionUrl;
		}

		public void setCoverUrl(String coverUrl) {
			this.coverUrl = coverUrl;
		}

		public void setImageFilePath(String imageFilePath) {
			this.imageFilePath = imageFilePath;
		}

		public void setSummry(String summry) {
			this.summry = summry;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Builds a link share; imageFilePath stays null until set, which would switch the share to
		 * image-only.
		 */
		public QQ(String title, String summry, String actionUrl, String coverUrl) {
			this.title = title;
			this.summry = summry;
			this.actionUrl = actionUrl;
			this.coverUrl = coverUrl;
		}
	}

}
