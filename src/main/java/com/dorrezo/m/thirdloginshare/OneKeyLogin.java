/*
 * Starts a third-party login on Weibo, WeChat or QQ through oneKeyAuthorize, and passes each
 * platform's activity result back to its SDK. Weibo login keeps its SsoHandler in a static field
 * so weiboAuthorizeCallBack can hand it the result later, and release clears it. QQ login and
 * qqAuthorizeCallBack both use the IUiListener stored on the AuthListener, so it must be set
 * before either call. WeChat login only sends an auth request; no WeChat result comes back through
 * this class.
 */
package com.dorrezo.m.thirdloginshare;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OneKeyLogin {

    public enum Platform {
        SINA_WEIBO, WEICHAT, QQ
    }

	/**
	 * Lock shared by all callers of qqAuthorizeCallBack, so only one QQ result is handed to the
	 * SDK at a time.
	 */
	private static final Object object = new Object();

	// 新浪微博 认证需要用到这个handler
	static SsoHandler mSsoHandler;

    /**
	 *
	 * @param activity
	 * @param platform
	 * @param l
	 *            qq 登录时需要手动设置IUiListener
	 */
	public static void oneKeyAuthorize(Activity activity, Platform platform,
			AuthListener l) {
		// A null platform throws NullPointerException here. The default branch is not reached with
		// the three current constants.
		switch (platform) {
		case SINA_WEIBO:
			sinaWeiboLogin(activity, l);
			break;
		case WEICHAT:
			weichatLogin(activity, l);
			break;
		case QQ:
			qqLogin(activity, l);
			break;
		default:
			break;
		}
	}

	/**
	 * 释放新浪微博的SsoHandler
	 */
	public static void release() {
		// After this, weiboAuthorizeCallBack ignores results. Call it only when no Weibo
		// authorization is still waiting for its activity result.
		mSsoHandler = null;
	}

	private static void qqLogin(Activity activity, AuthListener l) {
		// 检测qq客户端是否存在
		if (!PackageUtil.checkApkExist(activity,
				"com.tencent.mobileqq")) {
			Toast.makeText(activity, "亲，你还没有安装QQ客户端哦~",
					Toast.LENGTH_SHORT).show();
			// This and the other failure paths pass a null exception, so overrides must accept
			// null.
			l.onError(null);

		} else {
			// Creates a Tencent instance from the application context on each call and requests
			// the "all" scope. The outcome goes to the listener stored on l; if none was set, it
			// is null.
			Tencent.createInstance(Constants.QQ.APP_ID,
					activity.getApplicationContext()).login(activity, "all",
					l.getQqIUiListener());
		}
	}

	// 新浪微博登陆：
	private static void sinaWeiboLogin(Activity activity, AuthListener l) {
		AuthInfo authInfo = new AuthInfo(activity, Constants.SinaWeibo.APP_KEY,
				Constants.SinaWeibo.REDIRECT_URL, Constants.SinaWeibo.SCOPE);

		// Stored statically so weiboAuthorizeCallBack can reach it from onActivityResult. A second
		// login replaces the earlier handler.
		mSsoHandler = new SsoHandler(activity, authInfo);

		mSsoHandler.authorize(l);

	}

	public static void weiboAuthorizeCallBack(int requestCode, int resultCode,
			Intent data) {
		// Skips the call when no Weibo login has started or release already ran.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);

		}
	}

	public static void getWeichatOpenId(String code, final AuthListener l)
			  {

	}

	public static void qqAuthorizeCallBack(final int requestCode,
			final int resultCode, final Intent data, final AuthListener l) {
		try {
			synchronized (object) {
				Tencent.onActivityResultData(requestCode, resultCode, data,
						l.getQqIUiListener());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Reads one byte at a time until -1 and decodes the bytes with the platform default charset.
	 * It returns "" if reading fails partway, discarding any bytes already read.
	 */
	private static String readStream(InputStream is) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int i = is.read();
			while (i != -1) {
				bo.write(i);
				i = is.read();
			}
			return bo.toString();
		} catch (IOException e) {
			return "";
		}
	}

	private static void weichatLogin(Activity activity, AuthListener l) {
		// 检测微信客户端是否存在
		if (!PackageUtil.checkApkExist(activity,
				"com.tencent.mm")) {
			Toast.makeText(activity, "亲，你还没有安装微信客户端哦~",
					Toast.LENGTH_SHORT).show();
			l.onError(null);

		} else {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.Weichat.APP_ID,
					false);
			SendAuth.Req req = new SendAuth.Req();
			// Asks for user-info scope. The state string is sent with the request and returned
			// unchanged in WeChat's reply.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";

			api.sendReq(req);
		}
	}

}
