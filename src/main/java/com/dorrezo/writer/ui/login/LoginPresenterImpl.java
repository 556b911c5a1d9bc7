/*
 * Each login method fills a HashMap with a "via" key naming the route, plus that route's
 * credentials, and hands it to login. login sends the map through WriterApi and passes the User or
 * the RestError to the LoginView. checkMobile shares the same single subscription field, so
 * starting any request, or calling cancel, unsubscribes the previous one. At most one request is
 * pending at a time. loginDorrezo and loginByUserName build identical maps.
 */
package com.dorrezo.writer.ui.login;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;

import java.util.HashMap;

import app.net.RestSubscriber;
import api.book.WriterApi;
import rx.Subscription;

public class LoginPresenterImpl implements LoginPresenter {
    /**
     * Holds only the most recent request; each new call overwrites it after cancelling the old
     * one.
     */
    Subscription subscription;
    /**
     * Receives every result; it is held for the presenter's whole life.
     */
    LoginView callback;


    public LoginPresenterImpl(LoginView callback) {
        this.callback = callback;
    }

    @Override
    public void loginWeixin(String authorizationCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "weixin");
        params.put("authorizationCode", authorizationCode);
        login(params);
    }

    @Override
    public void loginDorrezo(String userName, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "dorrezo");
        params.put("userName", userName);
        params.put("password", password);
        login(params);
    }

    /**
     * Cancelling first means a slower earlier response cannot reach the callback after a newer
     * login starts. Success and error both run RestSubscriber's default handling before notifying
     * the view.
     */
    private void login(HashMap<String, Object> params) {
        cancelSubscription();
        subscription = WriterApi.getInstance().login(params).subscribe(new RestSubscriber<User>() {
            @Override
            public void onNext(User user) {
                super.onNext(user);
                callback.loadSuccess(user);
            }

            @Override
            public void handleRestError(RestError error) {
                super.handleRestError(error);
                callback.loginFailure(error);
            }
        });

    }

    @Override
    public void cancel() {
        cancelSubscription();
    }

    @Override
    public void loginByUserName(String userName, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "dorrezo");
        params.put("userName", userName);
        params.put("password", password);
        login(params);
    }

    @Override
    public void checkMobile(String mobileNum, final int requestCode) {
        cancelSubscription();
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobileNum", mobileNum);
        subscription = WriterApi.getInstance().checkMobileRegistered(params).subscribe(new RestSubscriber<Boolean>() {
            @Override
            public void handleRestError(RestError error) {
                super.handleRestError(error);
                callback.checkMobileFailure(false, error, requestCode);
            }

            @Override
            public void onNext(Boolean mobileExists) {
                callback.checkMobileRegistered(mobileExists, requestCode);
            }
        });
    }

    @Override
    public void loginQq(String accessToken, String openId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "qq");
        params.put("accessToken", accessToken);
        params.put("openId", openId);
        login(params);

    }

    @Override
    public void loginWifi(String authorizationCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "wifi");
        params.put("authorizationCode", authorizationCode);
        login(params);
    }

    @Override
    public void loginWeibo(String accessToken, String openId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "weibo");
        params.put("accessToken", accessToken);
        params.put("openId", openId);
        login(params);
    }

    @Override
    public void loginMobile(String mobileNum, String smsCode, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("via", "mobile");
        params.put("mobileNum", mobileNum);
        params.put("smsCode", smsCode);
        params.put("password", password);
        login(params);
    }


    /**
     * Skips the call when no request has started yet or the last one has already ended.
     */
    private void cancelSubscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
