package com.dorrezo.writer.ui.main;

/**
 * Implemented by the host activity; MainMsgFragment will not attach to a context that lacks it.
 */
public interface MainNavigator {

    void changeUser();

    void editUserInfo();

    void clean();

    void showProAlert();

    void checkAppUpdate(boolean isAutoUpdate);

    void startInvite();

    void showMsgAlert(int unreadCount);

    void myPost();

    void isNoAuthor();

    void startPrivacyCenter();

    void startCollectActivity();

}
