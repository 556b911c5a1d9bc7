/*
 * Declares what a login presenter offers: several sign-in routes, a mobile-registration check
 * tagged with a request code, and cancel to drop the pending request.
 */
package com.dorrezo.writer.ui.login;

public interface LoginPresenter {
    void loginWeixin(String authorizationCode);

    void loginDorrezo(String userName,String password);

    void cancel();


    void loginByUserName(String userName, String password);


    void checkMobile(String mobileNum, int requestCode);


    void loginQq(String accessToken, String openId);

    void loginWifi(String authorizationCode);

    void loginWeibo(String accessToken, String openId);

    void loginMobile(String mobileNum, String smsCode, String password);
}
