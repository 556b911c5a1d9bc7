package com.dorrezo.writer.ui.main;

/**
 * Implemented by the host activity; MainMsgFragment will not attach to a context that lacks it.
 */
public interface MainNavigator {

    void confirmLogout();

    void editUserInfo();

    void confirmClearCache();

    void showProAlert();

    void checkAppUpdate(boolean isAutoUpdate);

    void startInvite();

    void showMsgAlert(int unreadCount);

    void myPost();

    void launchLogin();

    void startPrivacyCenter();

    void startCollectActivity();

}
