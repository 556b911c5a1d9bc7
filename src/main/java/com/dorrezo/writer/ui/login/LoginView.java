package com.dorrezo.writer.ui.login;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;

public interface LoginView {
    /**
     * 检查手机号是否已注册成功
     *
     * @param mobileExists 手机号是否存在(true 账号已存在，false 账号不存在)
     * @param requestCode  请求码
     */
    void checkMobileRegistered(boolean mobileExists, int requestCode);

    /**
     * On failure the presenter always passes false for mobileExists, so it does not mean the
     * number is unregistered.
     */
    void checkMobileFailure(boolean mobileExists, RestError error, int requestCode);

    /**
     * 登录成功
     *
     * @param user 登录返回的用户
     */
    void loadSuccess(User user);

    void loginFailure(RestError error);

}
