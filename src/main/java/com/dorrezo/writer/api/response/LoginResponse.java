/*
 * Read-only user record from login: identity, profile, author flags, book count, contact fields
 * and the session token. The int flags isAuthor, rejected and mobileCheck have no meaning fixed
 * here. charsSize and accountStatus are public fields with no getters.
 */
package com.dorrezo.writer.api.response;

/**
 * 登录返回的用户信息
 */
public class LoginResponse {
    private int userId;
    private String userName;
    private String nickName;
    private String avatarUrl;
    private String mobileNum;
    private int isAuthor;
    private int rejected;
    private String penName;
    private int booksCount;
    private String qq;
    private String token;
    private int mobileCheck;
    /**
     * Public and writable, unlike the private fields above.
     */
    public long charsSize;
    public int accountStatus;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public int getRejected() {
        return rejected;
    }

    public String getPenName() {
        return penName;
    }

    public int getBooksCount() {
        return booksCount;
    }

    public String getQq() {
        return qq;
    }

    public String getToken() {
        return token;
    }

    public int getMobileCheck() {
        return mobileCheck;
    }
}
