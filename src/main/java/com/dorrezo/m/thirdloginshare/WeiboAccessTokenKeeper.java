/*
 * Saves, loads and clears a Weibo OAuth token as three fields in a private preferences file named
 * weibo_access_token. Writes use apply, so they reach disk asynchronously.
 */
package com.dorrezo.m.thirdloginshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token in SharedPreferences, so a later share without the Weibo client can use it.
 */
public class WeiboAccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime())
				.apply();
	}

	/**
	 * Always builds a token object: with nothing saved, the token and uid come back as empty
	 * strings and the expiry as 0.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return new Oauth2AccessToken(pref.getString("access_token", ""), pref.getString("uid", ""),
				pref.getLong("expires_time", 0));
	}

	/**
	 * Removes every key in this preferences file, not just the three token fields.
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
