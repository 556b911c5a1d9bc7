package com.dorrezo.writer.ui.main;

import android.content.Intent;

import app.net.RestSubscriber;
import api.book.WriterApi;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.DownApkService;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.writer.api.response.AppUpdateResponse;
import com.dorrezo.writer.api.response.PenNameRespone;

import java.util.HashMap;

import rx.Subscription;

/**
 * Keeps one subscription per request kind, so calling a method again replaces that kind's earlier
 * request. cancel() drops all three.
 */
public class MainPresenterImpl implements MainPresenter {

    private MainView view;

    public MainPresenterImpl(MainView view) {
        this.view = view;
    }

    private Subscription appUpdateSubscription;
    private Subscription penNameSubscription;
    private Subscription messageSubscription;

    /**
     * 不用的时候  取消
     */
    private void unsubscribePenName() {
        if (penNameSubscription != null && !penNameSubscription.isUnsubscribed()) {
            penNameSubscription.unsubscribe();
        }
    }

    private void unsubscribeMessage() {
        if (messageSubscription != null && !messageSubscription.isUnsubscribed()) {
            messageSubscription.unsubscribe();
        }
    }

    @Override
    public void cancel() {
        unsubscribeAppUpdate();
        unsubscribePenName();
        unsubscribeMessage();
    }


    @Override
    public void checkAppUpdate(boolean isAuto) {
        // Drops any update check still running, so only the latest request can call back into the
        // view.
        unsubscribeAppUpdate();
        // Automatic checks run without a loading indicator; only a user-started check shows one.
        if (!isAuto) {
            view.showViewLoading(true);
        }
        appUpdateSubscription = WriterApi.getInstance().appUpdate()
                .subscribe(new RestSubscriber<AppUpdateResponse>() {
                    @Override
                    public void handleRestError(RestError e) {
                        super.handleRestError(e);
                        view.showViewLoading(false);
                    }

                    @Override
                    public void onNext(AppUpdateResponse appUpdateResponse) {
                        super.onNext(appUpdateResponse);
                        if (view == null) {
                            return;
                        }
                        if (!isAuto) {
                            view.showViewLoading(false);
                        }
                        if (appUpdateResponse.getVersionName() != null
                                && appUpdateResponse.getDownloadUrl() != null) {
                            // An update is offered only when the server's version code is strictly
                            // greater than the installed one. AppUtil.getVersionCode() must return
                            // a numeric string, or parseInt throws.
                            if (appUpdateResponse.getVersionCode() > Integer.parseInt(AppUtil.getVersionCode())) {
                                // On Wi-Fi the package is fetched in the background by
                                // DownApkService; otherwise the user is shown the update prompt.
                                if (NetworkUtil.isWifi(App.getInstance())) {
                                    Intent intent = new Intent(App.getInstance(), DownApkService.class);
                                    intent.putExtra("title", appUpdateResponse.getTitle());
                                    intent.putExtra("message", appUpdateResponse.getUpdateLog());
                                    intent.putExtra("url", appUpdateResponse.getDownloadUrl());
                                    intent.putExtra("md5", appUpdateResponse.getMd5());
                                    // If the download service cannot be started, the user gets the
                                    // update prompt instead.
                                    try {
                                        App.getInstance().getApplicationContext().startService(intent);
                                    } catch (Exception e) {
                                        if (view != null) {
                                            view.showAppUpdate(appUpdateResponse);
                                        }
                                    }
                                } else {
                                    if (view != null) {
                                        view.showAppUpdate(appUpdateResponse);
                                    }
                                }
                            } else {
                                // An up-to-date result is reported only for user-started checks,
                                // so automatic checks stay silent.
                                if (!isAuto && view != null) {
                                    view.showToast("已是最新版本", true);
                                }
                            }
                        } else {
                            // A response missing the version name or the download URL counts as no
                            // update.
                            if (!isAuto) {
                                view.showViewLoading(false);
                                if (view != null) {
                                    view.showToast("已是最新版本", true);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 不用的时候  取消
     */
    private void unsubscribeAppUpdate() {
        if (appUpdateSubscription != null && !appUpdateSubscription.isUnsubscribed()) {
            appUpdateSubscription.unsubscribe();
        }
    }

    @Override
    public void editPenName(String penName) {
        // Replaces any earlier pen name request, so a stale response cannot overwrite a newer
        // name.
        unsubscribePenName();
        HashMap<String, Object> params = new HashMap<>();
        params.put("penName", penName);
        if (view != null) {
            view.showViewLoading(true);
        }
        penNameSubscription = WriterApi.getInstance().penName(params)
                .subscribe(new RestSubscriber<PenNameRespone>() {
                    @Override
                    public void handleRestError(RestError e) {
                        super.handleRestError(e);
                        if (view != null) {
                            view.showToast(e.getMsg(), false);
                        }
                    }

                    @Override
                    public void onNext(PenNameRespone penNameRespone) {
                        super.onNext(penNameRespone);
                        if (view != null) {
                            view.editPenNameSuccess(penNameRespone.penName);
                        }
                    }
                });
    }

    @Override
    public void readMessage(String groupId, String messageId) {
        unsubscribeMessage();
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("messageId", messageId);
        // Marks the message read; the view reloads only when the server answers true.
        messageSubscription = WriterApi.getInstance().markGroupRead(params)
                .subscribe(new RestSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        if (aBoolean) {
                            if (view != null) {
                                view.reloadMsg();
                            }
                        }
                    }

                    @Override
                    public void handleRestError(RestError error) {
                        super.handleRestError(error);
                    }
                });
    }

}
