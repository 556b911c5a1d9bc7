/*
 * Shares content to WeChat chat, WeChat Moments, QQ, Qzone or Weibo, dispatched by oneKeyShare on
 * the Platform value. Each path reads only its own ShareItem field (weichat, qq or weibo), so that
 * field must be non-null for the chosen target. For WeChat and QQ, a non-empty local image path
 * wins: an image is sent, otherwise a link card. QQ, Qzone and Weibo web-share outcomes are
 * relayed to the AuthListener; WeChat sends report nothing here. When the WeChat or QQ client is
 * missing, those paths only show a toast and never call the listener.
 */
package com.dorrezo.m.thirdloginshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class OneKeyShare {
	/**
	 * PNG is lossless, so the quality value 100 has no effect. The bytes can be supplied as
	 * thumbData for a WeChat link share.
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * FRIEND posts to WeChat Moments (timeline scene), while WEICHAT sends to a chat session.
	 */
	public enum Platform {
		SINA_WEIBO,
		WEICHAT,
		QQ,
		QQ_ZONE,
		FRIEND
	}
	/**
	 * 微信朋友圈分享
	 * 
	 */
	private static void friendShare(final Activity activity,
			final ShareItem shareItem,final AuthListener authListener) {
		// 判断是否有图片地址，有的话分享图片，没有分享网页
		// 检测微信客户端是否存在
		if (!PackageUtil.checkApkExist(activity,
				"com.tencent.mm")) {
			Toast.makeText(activity, "亲，你还没有安装微信客户端哦~",
					Toast.LENGTH_SHORT).show();

		} else {
			ShareItem.Weichat weichat = shareItem.weichat;
			// An empty or null path falls through to the link share, which uses title,
			// description, URL and thumbnail instead.
			if(!TextUtils.isEmpty(weichat.getImageFilePath())){
				WXImageObject imgObj = new WXImageObject();
				// 设置图片本地文件路径
				imgObj.imagePath = weichat.getImageFilePath();
				WXMediaMessage msg = new WXMediaMessage();
				// 将多媒体消息中的对象定义为分享图片对象
				msg.mediaObject = imgObj;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The tag is "image" followed by the current milliseconds, for example image plus
				// 13 digits, so two shares in the same millisecond get the same tag.
				req.transaction = "image"+ String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Timeline is the only field that differs from the image branch of weichatShare,
				// which uses the session scene.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				IWXAPI api = WXAPIFactory.createWXAPI(activity,Constants.Weichat.APP_ID,
						false);
				// 向微信朋友圈分享图片
				api.sendReq(req);
			}else{
				WXWebpageObject wxob = new WXWebpageObject();
				wxob.webpageUrl = weichat.getWebpageUrl();
				WXMediaMessage message = new WXMediaMessage(wxob);
				message.title = weichat.getTitle();
				message.description = weichat.getDescription();
				// May be null when the Weichat item was built without a thumbnail; the link is
				// then sent without one.
				message.thumbData = weichat.getThumbData();
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "webpage"+ String.valueOf(System.currentTimeMillis());
				req.message = message;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
	            IWXAPI api = WXAPIFactory.createWXAPI(activity,Constants.Weichat.APP_ID,
						false);
				api.sendReq(req);
			}
		}
	}

	private static boolean isInstallWeibo(Context context) {
		return PackageUtil.checkApkExist(context, "com.sina.weibo");
	}


	public static void oneKeyShare(Activity activity, Platform platform,
			ShareItem shareItem, AuthListener l) {
		// A null platform throws NullPointerException before any client check.
		switch (platform) {
		case SINA_WEIBO:
			sinaWeiboShare(activity, shareItem, l);
			break;
		case WEICHAT:
			weichatShare(activity, shareItem, l);
			break;
		case FRIEND:
			friendShare(activity, shareItem, l);
			break;
		case QQ:
			qqShare(activity, shareItem, l);
			break;
		case QQ_ZONE:
			qqZoneShare(activity, shareItem, l);
			break;
		default:
			break;
		}
	}



	/**
	 * qq 空间分享
	 */
	private static void qqZoneShare(Activity activity,
			ShareItem shareItem,final AuthListener authListener) {
		if (!PackageUtil.checkApkExist(activity,
				"com.tencent.mobileqq")) {
			Toast.makeText(activity, "亲，你还没有安装QQ客户端哦~",
					Toast.LENGTH_SHORT).show();

		} else {
			 // Dereferenced immediately below, so shareItem.qq must be set for a Qzone share.
			 final ShareItem.QQ qq = shareItem.qq;
			
			Tencent mTencent = Tencent.createInstance(Constants.QQ.APP_ID,
					activity.getApplicationContext());
			final Bundle params = new Bundle();
			if(!TextUtils.isEmpty(qq.getImageFilePath())){
				params.putString("imageLocalUrl", qq.getImageFilePath());
				params.putString("appName", "");
				// Unlike qqShare's image branch, this one also sets cflag to 1 and still goes
				// through shareToQQ rather than shareToQzone.
				params.putInt("req_type", 5);
				params.putInt("cflag", 1);
				mTencent.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						authListener.onCancel();

					}

					@Override
					public void onComplete(Object response) {
						// The listener gets this fixed string, not the SDK response object.
						authListener.onSuccess("shareResult__qq success");

					}

					@Override
					public void onError(UiError error) {
						// The UiError details are dropped; callers only see a null exception.
						authListener.onError(null);

					}
				});

			}else{
				params.putInt("req_type", 1);
				params.putString("title", qq.getTitle());
				params.putString("summary", qq.getSummry());
				params.putString("targetUrl", qq.getActionUrl());
				// 支持传多个imageUrl
				final ArrayList<String> imageUrls = new ArrayList<String>();
				if(!TextUtils.isEmpty(qq.getCoverUrl())){
					imageUrls.add(qq.getCoverUrl());
				}
				params.putStringArrayList("imageUrl", imageUrls);
				// Only the link branch uses the Qzone API; its success string differs from the QQ
				// one so callers can tell the two apart.
				mTencent.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						authListener.onCancel();

					}

					@Override
					public void onComplete(Object response) {
						authListener.onSuccess("shareResult__qqZone success");

					}

					@Override
					public void onError(UiError error) {
						authListener.onError(null);

					}
				});
			}
		}
	}

	/**
	 *  qq分享
	 */
	private static void qqShare(final Activity activity, ShareItem shareItem,
								final AuthListener authListener) {
		if (!PackageUtil.checkApkExist(activity,
				"com.tencent.mobileqq")) {
			Toast.makeText(activity, "亲，你还没有安装QQ客户端哦~",
					Toast.LENGTH_SHORT).show();

		} else {
			Tencent mTencent = null;
			final ShareItem.QQ qq = shareItem.qq;
			mTencent= Tencent.createInstance(Constants.QQ.APP_ID,
					activity.getApplicationContext());
			// A local image path switches to an image-only share; title, summary and targetUrl are
			// then not sent.
			if(!TextUtils.isEmpty(qq.getImageFilePath())){
					final Bundle params = new Bundle();
					params.putString("imageLocalUrl", qq.getImageFilePath());
					params.putString("appName", "");
					params.putInt("req_type", 5);
					mTencent.shareToQQ(activity, params, new IUiListener() {

						@Override
						public void onCancel() {
							authListener.onCancel();

						}

						@Override
						public void onComplete(Object response) {
							authListener.onSuccess("shareResult__qq success");
						}

						@Override
						public void onError(UiError error) {
							authListener.onError(null);

						}
					});

			}else{
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				// Here imageUrl is a single string and is left out when empty, whereas the Qzone
				// branch always sends a list.
				if(!TextUtils.isEmpty(qq.getCoverUrl())){
					params.putString("imageUrl", qq.getCoverUrl());
				}
				params.putString("title", qq.getTitle());
				params.putString("summary", qq.getSummry());
				params.putString("targetUrl", qq.getActionUrl());
				mTencent.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
						authListener.onCancel();
					}

					@Override
					public void onComplete(Object response) {
						authListener.onSuccess("shareResult__qq success");
					}

					@Override
					public void onError(UiError error) {
						authListener.onError(null);

					}
				});

			}
		}
	}

	private static void sinaWeiboShare(final Activity activity,
			final ShareItem shareItem, final AuthListener authListener) {
		// Both weibo and its WebpageObject must be non-null, because
		// getWebpageObject().description is read before either branch runs.
		final ShareItem.Weibo weibo = shareItem.weibo;
			final IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK
					.createWeiboAPI(activity, Constants.SinaWeibo.APP_KEY);
			mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
			// 有网页描述时分享网页和文本，否则分享图片
			if(!TextUtils.isEmpty(weibo.getWebpageObject().description)){
				// With a description, the post carries the webpage card plus the object's
				// defaultText as its text part.
				weiboMessage.mediaObject = weibo.getWebpageObject();
				final TextObject textObject = new TextObject();
				textObject.text = weibo.getWebpageObject().defaultText;
				weiboMessage.textObject = textObject;

			}else{
				ImageObject imageObject = new ImageObject();
				if (!TextUtils.isEmpty(weibo.getImageFilePath())) {
					imageObject.imagePath = weibo.getImageFilePath();
				}
				// thumbData is always copied, so an image post can carry both a file path and
				// in-memory bytes.
				imageObject.imageData =   weibo.getWebpageObject().thumbData;

				weiboMessage.imageObject = imageObject;

			}
			// 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// Current milliseconds serve as the transaction tag that identifies this request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// Without the Weibo client the share goes through the web flow, which needs a stored
			// OAuth token.
			if (!isInstallWeibo(activity.getApplicationContext())) {
				// 没客户端 授权登陆分享
				AuthInfo authInfo = new AuthInfo(activity, Constants.SinaWeibo.APP_KEY,
						Constants.SinaWeibo.REDIRECT_URL, Constants.SinaWeibo.SCOPE);
				Oauth2AccessToken accessToken = WeiboAccessTokenKeeper
						.readAccessToken(activity.getApplicationContext());
				String token = "";
				// With no valid token, Weibo login starts and this method returns without sending;
				// the user must trigger the share again after login.
				if (accessToken.isSessionValid()) {
					token = accessToken.getToken();
				} else {
					// 需要登陆认证
					OneKeyLogin.oneKeyAuthorize(activity, OneKeyLogin.Platform.SINA_WEIBO, authListener);
					return;

				}
				// The token and AuthInfo let the SDK share over the web. Its reply arrives in the
				// anonymous listener below.
				mWeiboShareAPI.sendRequest(activity, request, authInfo, token,
						new WeiboAuthListener() {

							@Override
							public void onWeiboException(WeiboException e) {
								authListener.onError(null);


							}

							@Override
							public void onComplete(Bundle bundle) {
								// A missing code yields null, which counts as failure.
								String code = bundle.getString("code");
								// Success is reported only when the code is "0". The token parsed
								// from the bundle replaces the kept one only when it is valid.
								if ("0".equals(code)) {
									authListener.onSuccess("shareResult__sinaweibo success");
									} else {
									authListener.onError(null);
									}
								Oauth2AccessToken newToken = Oauth2AccessToken
										.parseAccessToken(bundle);
								if (newToken != null && newToken.isSessionValid()) {
									WeiboAccessTokenKeeper.writeAccessToken(
											activity.getApplicationContext(), newToken);
								}

							}

							@Override
							public void onCancel() {
							}
						});
			} else {
				// No listener is passed, so nothing in this class receives the outcome of a
				// client-side share.
				mWeiboShareAPI.sendRequest(activity, request);
		}

	}

    /**
     * Mirrors friendShare except that both branches target the chat-session scene.
     */
    private static void weichatShare(Activity activity,ShareItem shareItem, AuthListener l) {
		/**
		 * 判断是否有图片地址，有的话分享图片，没有分享网页
		 */
		if (!PackageUtil.checkApkExist(activity,
				"com.tencent.mm")) {
			Toast.makeText(activity, "亲，你还没有安装微信客户端哦~",
					Toast.LENGTH_SHORT).show();

		} else {
			ShareItem.Weichat weichat = shareItem.weichat;
			if(!TextUtils.isEmpty(weichat.getImageFilePath())){
				WXImageObject imgObj = new WXImageObject();
				// 设置图片本地文件路径
				imgObj.imagePath = weichat.getImageFilePath();
				WXMediaMessage msg = new WXMediaMessage();
				// 将多媒体消息中的对象定义为分享图片对象
				msg.mediaObject = imgObj;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "image"+ String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Session scene sends to a single chat, where friendShare posts to Moments.
				req.scene = SendMessageToWX.Req.WXSceneSession;

				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.Weichat.APP_ID,
						false);
				// 向微信好友分享图片
				api.sendReq(req);
			}else{

			WXWebpageObject wxob = new WXWebpageObject();
			wxob.webpageUrl = weichat.getWebpageUrl();
			WXMediaMessage message = new WXMediaMessage(wxob);
			message.title = weichat.getTitle();
			message.description = weichat.getDescription();
				message.thumbData = weichat.getThumbData();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage"+ String.valueOf(System.currentTimeMillis());
			req.message = message;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			IWXAPI api = WXAPIFactory.createWXAPI(activity,Constants.Weichat.APP_ID,
					false);
			api.sendReq(req);
			}
		}

	}

}
