/*
 * Mutable bean for the logged-in user's profile and account fields, exposed through plain getters
 * and setters with no checks. AuthHelper.getToken falls back to this object's token when no token
 * has been set explicitly.
 */
package com.dorrezo.reader.api.model;

/**
 * 当前登录的用户
 */
public class User {
    /**
     * Numeric fields not set explicitly keep Java's default 0; string fields stay null.
     */
    private int userId;
    private String userName;
    private String nickName;
    private String avatarUrl;
    private String mobileNum;
    /**
     * Stored and returned as a raw int; no method here maps it to a boolean.
     */
    private int isAuthor;
    private int rejected;
    private String penName;
    private int booksCount;
    private String qq;
    /**
     * AuthHelper.getToken turns a null value here into an empty string, so a user with no token
     * yields the same result as no user.
     */
    private String token;
    private int mobileCheck;
    /**
     * Declared long, unlike the other counters, so its setter and getter take and return long.
     */
    private long charsSize;
    private int accountStatus;
    private int status;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(int isAuthor) {
        this.isAuthor = isAuthor;
    }

    public int getRejected() {
        return rejected;
    }

    public void setRejected(int rejected) {
        this.rejected = rejected;
    }

    public String getPenName() {
        return penName;
    }

    public void setPenName(String penName) {
        this.penName = penName;
    }

    public int getBooksCount() {
        return booksCount;
    }

    public void setBooksCount(int booksCount) {
        this.booksCount = booksCount;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getToken() {
        return token;
    }

    /**
     * Setting this does not change AuthHelper's static token; that one, when non-empty, takes
     * precedence.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getMobileCheck() {
        return mobileCheck;
    }

    public void setMobileCheck(int mobileCheck) {
        this.mobileCheck = mobileCheck;
    }

    public long getCharsSize() {
        return charsSize;
    }

    public void setCharsSize(long charsSize) {
        this.charsSize = charsSize;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
