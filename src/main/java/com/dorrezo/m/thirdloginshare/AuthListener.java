/*
 * Acts as the single callback object that the login and share helpers pass around. It is the Weibo
 * SDK auth listener, it holds the QQ IUiListener that QQ calls look up, and it adds onSuccess and
 * onError hooks. Every body here is empty, so results only reach code that overrides these
 * methods.
 */
package com.dorrezo.m.thirdloginshare;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;

public class AuthListener implements WeiboAuthListener {
	/**
	 * Stays null until setQqIUiListener is called. OneKeyLogin hands it to both QQ login and QQ
	 * activity-result delivery.
	 */
	IUiListener qqIUiListener;



	public IUiListener getQqIUiListener() {
		return qqIUiListener;
	}

	/**
	 *
	 * @param qqIUiListener
	 *            qq登录时需手动传参
	 */
	public void setQqIUiListener(IUiListener qqIUiListener) {
		this.qqIUiListener = qqIUiListener;
	}

	public void onSuccess(Object user) {
	};

	public void onError(Exception error) {
	};

	@Override
	public void onWeiboException(WeiboException exception) {
	}

	@Override
	public void onComplete(Bundle bundle) {
	}

	@Override
	public void onCancel() {
	}

}
