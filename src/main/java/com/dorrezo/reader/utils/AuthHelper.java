/*
 * A static token takes precedence when non-empty; otherwise getToken reads UserSessionUtil's
 * current user and returns an empty string if either the user or its token is null.
 */
package com.dorrezo.reader.utils;

import com.dorrezo.reader.api.model.User;

import api.book.ServerUrls;

/**
 * 登录令牌：登录时写入，请求时作为 Authorization 头发送；未写入时取当前登录用户保存的令牌
 */
public class AuthHelper {

    private static String token;

    public static String getToken() {
        if (token == null || token.isEmpty()) {
            User user = UserSessionUtil.getCurrentUser();
            return user == null || user.getToken() == null ? "" : user.getToken();
        }
        return token;
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    /**
     * 只有本站的页面需要带公共参数
     */
    public static boolean needsCommonParams(String url) {
        // A null url returns false; the check is a plain substring match.
        return url != null && url.contains(ServerUrls.siteDomain);
    }
}
