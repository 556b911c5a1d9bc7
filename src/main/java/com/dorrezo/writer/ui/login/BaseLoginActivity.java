/*
 * Shared login behaviour for writer login screens. Subclasses pass clicked view ids to
 * `handleLoginClick`, which either opens another login screen or starts QQ, WeChat, Weibo or WiFi
 * authorization. Third-party results come back by two routes. QQ and Weibo use OneKeyLogin
 * callbacks fed from `onActivityResult`. WeChat and WiFi arrive as EventBus events subscribed in
 * `onCreate`. Each route ends in a `LoginPresenter` call, and the presenter answers through the
 * `LoginView` methods. `loadSuccess` saves the user, routes onward and posts event 200, which
 * makes each subscribed login screen, this one included, finish itself.
 */
package com.dorrezo.writer.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.event.Marker;
import app.event.EventBus;
import app.event.ValueHolder;
import api.repository.UserDao;

import com.lantern.auth.openapi.WkLogin;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.m.thirdloginshare.WeiboAccessTokenKeeper;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.main.MainActivity;
import com.dorrezo.writer.ui.register.RegisterWriterActivity;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class BaseLoginActivity extends ZWBaseActivity implements LoginView {
    /**
     * Type values passed through checkMobile to checkMobile.
     */
    public static final int REGISTER_CHECK_MOBILE_TYPE_SMSCCODE = 0;
    public static final int REGISTER_CHECK_MOBILE_TYPE_REGISTER = 1;

    /**
     * Created in `onCreate` and set to null in `onDestroy`. The login helpers call it without a
     * null check, so they must run between those two.
     */
    LoginPresenter loginPresenter;

    public void checkUserWriter(User user) {
        // `getIsAuthor` 0 sends the user to writer registration with their mobile number. Any
        // other value opens the main screen.
        if (user.getIsAuthor() == 0) {
            Intent intent = new Intent(BaseLoginActivity.this, RegisterWriterActivity.class);
            intent.putExtra("mobile", user == null ? "" : user.getMobileNum());
            // `SINGLE_TOP` plus `CLEAR_TOP` reuses an existing instance of the target in the task
            // and removes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Intent intent = new Intent(BaseLoginActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    protected void handleLoginClick(int id) {
        switch (id) {
            case R.id.btn_login_dorrezo:       // 账号登录
            case R.id.iv_login_dorrezo:
                // Account and mobile login open their own screens, which extend this class too.
                // The third-party options stay on this screen and report the chosen type first.
                startActivity(new Intent(this, DorrezoLoginActivity.class));
                break;
            case R.id.iv_login_qq:             // qq登录
                reportLoginType("qq");
                tencentQQLogin();
                break;
            case R.id.iv_login_wechat:         // 微信登录
                reportLoginType("weixin");
                tencentWeichatLogin();
                break;
            case R.id.iv_login_weibo:          // 微博登录
                reportLoginType("weibo");
                sinaWeiboLogin();
                break;
            case R.id.iv_login_mobile:         // 手机号登录
                startActivity(new Intent(this, MobileLoginActivity.class));
                break;
            case R.id.btn_login_wifi:          // wifi登录
                reportLoginType("wifi");
                wifiLogin();
                break;
            case R.id.tv_agreement:
                startActivity((WebStoreUrlBuilder.getInstance()).createIntent(context, "https://about.maplewriter.example/policies/readme.author.html", "20"));
                break;
            case R.id.tv_private:
                startActivity((WebStoreUrlBuilder.getInstance()).createIntent(context, "https://about.maplewriter.example/policies/privacy.writer.html", "20"));
                break;

        }

    }

    @Override
    public void loadSuccess(User user) {
        showLoading(false);
        // Clears the old session before saving the new user. `checkUserWriter` then routes on the
        // user read back from the session, not on the raw response.
        UserSessionUtil.logout();
        UserDao.insertUser(UserDao.fromUser(user, 1L));  // 用户数据转为UserEntity并保存
        User currentUser = UserSessionUtil.getCurrentUser();
        EventBus.getInstance().post(new Marker());
        checkUserWriter(currentUser);
        // 登录后通知关闭登录页面
        EventBus.getInstance().postWithCode(200, "");
        // Push binding runs only when a client id was stored earlier. An empty or missing id
        // returns here, after navigation has already started.
        String clientId = Preferences.getString("pushClientId", "");
        if (TextUtils.isEmpty(clientId)) return;
        App.pushBindingId(clientId);
    }

    @Override
    public void loginFailure(RestError e) {
        showLoading(false);
        // Hides the loading view and shows the server's message. Each login route reports failures
        // here.
        showToast(e.getMsg());
    }


    //****************************以下是qq/wifi/wchat/sina weibo相关***************************


    @Override
    public void checkMobileRegistered(boolean registered, int type) {

    }

    @Override
    public void checkMobileFailure(boolean hasRegistered, RestError error, int type) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the Weibo and the QQ handler. The QQ one gets `authListener`,
        // which is null unless `tencentQQLogin` ran.
        OneKeyLogin.weiboAuthorizeCallBack(requestCode, resultCode, data);
        OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, authListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat, WiFi and close-on-login observers are registered here. They only use
        // `loginPresenter` once an event arrives, after the next line has created it.
        rxSubscription();           // qq/wifi/wchat
        loginPresenter = new LoginPresenterImpl(this);
    }

    @Override
    protected void onDestroy() {
        if (loginPresenter != null) {
            // Cancels any login still in flight so its callbacks do not reach a destroyed screen.
            loginPresenter.cancel();
            loginPresenter = null;
        }
        OneKeyLogin.release();
        super.onDestroy();
    }

    /**
     * Kept as a field so `onActivityResult` can pass the QQ listener back to OneKeyLogin. Only
     * `tencentQQLogin` sets it.
     */
    AuthListener authListener;


    /**
     * QQ登录
     */
    public void qqAuthLogin(String qqToken, String openId) {
        showLoadingDialog("正在登录...");
        loginPresenter.loginQq(qqToken, openId);
    }

    /**
     * 微信登录
     * 提交微信授权返回的临时票据（code）完成登录。
     */
    public void weichatAuthLogin(String code) {
        showLoadingDialog("正在登录...");
        loginPresenter.loginWeixin(code);
    }

    /**
     * WIFI
     * 提交WIFI授权返回的openID完成登录。
     */
    public void wifiAuthLogin(String openId) {
        showLoadingDialog("正在登录...");
        loginPresenter.loginWifi(openId);
    }

    /**
     * WeiBo
     * 提交微博授权返回的AccessToken和UserID完成登录。
     */
    public void weiboLogin(String accessToken, String userId) {
        showLoadingDialog("正在登录...");
        loginPresenter.loginWeibo(accessToken, userId);
    }


    /**
     * qq登录授权
     */
    public void tencentQQLogin() {
        // A fresh wrapper is made for each attempt. The token parsing itself happens in
        // `qqListener`.
        authListener = new AuthListener();
        authListener.setQqIUiListener(qqListener);
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.QQ, authListener);
    }

    /**
     * 新浪微博登录
     */
    public void sinaWeiboLogin() {
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.SINA_WEIBO, new AuthListener() {
            @Override
            public void onCancel() {
                showToast("取消授权");
                // The loading view is hidden 200 ms later through a Handler on the calling
                // thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                    }
                }, 200);
                super.onCancel();
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                // Only a valid session is stored and sent on. The keeper is cleared first so the
                // new token replaces any old one.
                if (oauth2AccessToken.isSessionValid()) {
                    WeiboAccessTokenKeeper.clear(context);
                    WeiboAccessTokenKeeper.writeAccessToken(context, oauth2AccessToken);
                    showToast("授权成功");
                    weiboLogin(oauth2AccessToken.getToken(), oauth2AccessToken.getUid());
                } else {
                    String code = bundle.getString("code");
                }
                super.onComplete(bundle);

            }

            @Override
            public void onWeiboException(WeiboException e) {
                super.onWeiboException(e);
            }
        });
    }


    /**
     * WIFI登录
     */
    public void wifiLogin() {
        // `runOnUiThread` makes the WiFi SDK call on the main thread. Its result comes back as a
        // `ValueHolder` event handled in `rxSubscription`.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WkLogin.login(BaseLoginActivity.this);
            }
        });
    }


    /**
     * Parses the QQ authorization reply. Each failure branch shows the same toast and dismisses
     * the loading dialog 200 ms later.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pdDismisLoadingDialog();
                }
            }, 200);
            ToastUtil.getInstance().show("授权失败");
        }

        @Override
        public void onComplete(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            // An empty JSON object counts as failure. A null response skips this branch, fails the
            // instanceof test below and lands in the failure branch.
            if (jsonObject != null && jsonObject.length() == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDismisLoadingDialog();
                    }
                }, 200);
                ToastUtil.getInstance().show("授权失败");
                return;
            }
            if (response instanceof JSONObject) {
                try {
                    String accessToken = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    String openId = jsonObject.getString("openid");
                    // Login goes ahead only when all three values are non-empty, and `expires_in`
                    // is checked but not passed on. A missing key makes `getString` throw into the
                    // empty catch, so nothing more happens.
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                        showLoadingDialog("正在登录...", true);
                        qqAuthLogin(accessToken, openId);
                    }
                } catch (Exception e) {
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDismisLoadingDialog();
                    }
                }, 200);
                ToastUtil.getInstance().show("授权失败");
            }
        }

        @Override
        public void onError(UiError uiError) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pdDismisLoadingDialog();
                }
            }, 200);
            ToastUtil.getInstance().show("授权失败");
        }
    };

    /**
     * 微信登录
     */
    public void tencentWeichatLogin() {
        // Only cancel and error are handled here. A successful WeChat authorization arrives as the
        // `SendAuth.Resp` event observed in `rxSubscription`.
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.WEICHAT, new AuthListener() {
            @Override
            public void onCancel() {
                super.onCancel();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                    }
                }, 200);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                    }
                }, 200);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
            }
        });
    }


    /**
     * 上报所选的登录方式
     */
    protected void reportLoginType(String loginType) {
        // `pageName` is set by the subclass; `MainLoginAcitvity` sets it in `onCreate`. It labels
        // the reported event.
        AppUtil.reportEventWithType(pageName, "native", loginType, null);
    }

    /**
     * 注册第三方登录回调
     */
    public void rxSubscription() {
        // 微信登录回调
        Subscription weChatLoginSub = EventBus.getInstance().observe(1, SendAuth.Resp.class)
                .subscribe(new Action1<SendAuth.Resp>() {
                    @Override
                    public void call(SendAuth.Resp resp) {
                        // In the WeChat SDK, an `errCode` of 0 means the user approved.
                        // `resp.code` is then the temporary code sent to the server.
                        if (resp.errCode != 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pdDismisLoadingDialog();
                                }
                            }, 200);
                            ToastUtil.getInstance().show("授权失败");
                        } else {
                            String token = resp.code;
                            weichatAuthLogin(token);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pdDismisLoadingDialog();
                            }
                        }, 200);
                        showToast("授权失败");
                    }
                });
        subscriptionList.add(weChatLoginSub);

        // 登录成功后关闭页面
        Subscription loginFinishSub = EventBus.getInstance().observe(200, String.class)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String string) {
                        // `isFinishing` stops `finish` from being called again on a screen that is
                        // already closing.
                        if (!isFinishing()) finish();
                    }
                });
        subscriptionList.add(loginFinishSub);

        //wifi登录回调
        Subscription wifiLoginSub = EventBus.getInstance().observe(1, ValueHolder.class)
                .subscribe(new Action1<ValueHolder>() {
                    @Override
                    public void call(ValueHolder valueHolder) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pdDismisLoadingDialog();
                            }
                        }, 200);
                        // An empty value means no openId came back. The dialog is still dismissed,
                        // because the delayed dismissal was posted first.
                        if (TextUtils.isEmpty(valueHolder.value)) {
                            ToastUtil.getInstance().show("授权失败");
                            return;
                        }
                        String openId = valueHolder.value;
                        wifiAuthLogin(openId);
                    }
                });
        subscriptionList.add(wifiLoginSub);

    }

    public void setLoadingVisiable(boolean visiable) {
        showLoading(visiable);
    }


    protected void checkMobile(String mobile, int type) {
        // The presenter's answer goes to the `LoginView` callbacks `checkMobileRegistered` and
        // `checkMobileFailure`. Both are empty here, so a subclass must override them to react.
        loginPresenter.checkMobile(mobile, type);
    }

    protected void loginByAccount(String name, String pass) {
        showLoadingDialog("正在登录...");
        loginPresenter.loginDorrezo(name, pass);
    }

    /**
     * Uses the same loginDorrezo call as loginByAccount.
     */
    protected void loginByPhone(String phone, String pass) {
        showLoadingDialog("正在登录...");
        loginPresenter.loginDorrezo(phone, pass);
    }

    protected void loginByUserName(String mobile, String code) {
        showLoadingDialog("正在登录...");
        // Sends a mobile number and a code, not a user name and password.
        loginPresenter.loginByUserName(mobile, code);
    }

    protected void loginByMobilePassword(String name, String type, String accessToken) {
        showLoadingDialog("正在登录...");
        // Forwards the name, type and access token unchanged to the presenter's `loginMobile`.
        loginPresenter.loginMobile(name, type, accessToken);
    }

}
