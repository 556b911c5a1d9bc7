package com.dorrezo.writer.ui.main;

import com.dorrezo.writer.api.response.AppUpdateResponse;

/**
 * Callbacks the presenter makes into the main screen once its requests finish.
 */
interface MainView {
    void showViewLoading(boolean b);

    void showAppUpdate(AppUpdateResponse appUpdateResponse);

    void showToast(String msg, boolean isShow);

    void editPenNameSuccess(String penName);

    void reloadMsg();
}
