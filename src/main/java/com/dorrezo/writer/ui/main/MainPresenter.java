package com.dorrezo.writer.ui.main;

/**
 * Actions the main screen asks of its presenter; cancel() stops the requests still pending.
 */
interface MainPresenter {

    void checkAppUpdate(boolean isAutoUpdate);

    void cancel();

    void editPenName(String penName);

    void readMessage(String groupId, String messageId);
}
