/*
 * Carries a user account record as public fields, mixing int flags and counts with values such as
 * balance, expLv and flowerNum that are kept as strings; toString renders most of them into one
 * line.
 */
package com.dorrezo.writer.api.response;

public class AccountResponse {
    public int deviceOnly;
    public int userId;
    public String userName;
    public String nickName;
    public String balance;
    public String subBalance;
    public String gender;
    public String mobileNum;
    public String avatarUrl;
    public String newUser;
    public int isAuthor;
    public String penName;
    public int booksCount;
    public String nickNameEditable;
    public String expLv;
    public String flowerNum;
    public String qq;
    public int rejected;
    public int accountStatus;
    public int mobileCheck;
    public long charsSize;
    public String token;


    /**
     * Prints deviceOnly through flowerNum, then token. qq, rejected, accountStatus, mobileCheck
     * and charsSize are not part of the output, so changes to those fields will not show up here.
     */
    @Override
    public String toString() {
        return "AccountResponse{" +
                "deviceOnly=" + deviceOnly +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", balance='" + balance + '\'' +
                ", subBalance='" + subBalance + '\'' +
                ", gender='" + gender + '\'' +
                ", mobileNum='" + mobileNum + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", newUser='" + newUser + '\'' +
                ", isAuthor=" + isAuthor +
                ", penName='" + penName + '\'' +
                ", booksCount=" + booksCount +
                ", nickNameEditable='" + nickNameEditable + '\'' +
                ", expLv='" + expLv + '\'' +
                ", flowerNum='" + flowerNum + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
