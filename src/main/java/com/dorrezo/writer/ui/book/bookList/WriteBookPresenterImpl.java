/*
 * Fetches the writer's books from WriterApi, stores them in BookDao under the session user, and
 * hands the stored list back to the view. The loading flag makes calls to loadBooks ignored while
 * a fetch is running. The flag is reset on success, on error, and by cancelLoad when it
 * unsubscribes a live fetch. On failure the view first gets the error message and then whatever
 * books are already stored.
 */
package com.dorrezo.writer.ui.book.bookList;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;

import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.BookDao;

import java.util.List;

import rx.Subscription;

public class WriteBookPresenterImpl implements WriteBookPresenter {
    WriteBookListView view;
    private Subscription fetchSubscription;
    /**
     * Only unsubscribed by cancel; nothing in this class assigns it.
     */
    private Subscription pendingSubscription;
    boolean loading = false;

    public WriteBookPresenterImpl(WriteBookListView view) {
        this.view = view;
    }

    private void cancelPendingRequest() {
        if (null != pendingSubscription && !pendingSubscription.isUnsubscribed()) {
            pendingSubscription.unsubscribe();
        }
    }

    @Override
    public void cancel() {
        cancelLoad();
        cancelPendingRequest();
    }

    /**
     * The userId argument is not read. Both the request and the store are keyed on
     * UserSessionUtil's current user id.
     */
    @Override
    public void loadBooks(String userId) {
        if (loading) {
            return;
        }
        cancelLoad();
        loading = true;
        fetchSubscription = WriterApi.getInstance()
                .writeBookList()
                .subscribe(new RestSubscriber<List<WriteBookInfoResponse>>() {
                    @Override
                    public void onNext(List<WriteBookInfoResponse> books) {
                        super.onNext(books);
                        BookDao.replaceBooks(books, UserSessionUtil.getUserIdString());
                        // Passes true to showBooks after a successful fetch and false after an
                        // error, although both cases read from BookDao.
                        showCachedBooks(true);
                        loading = false;
                    }

                    @Override
                    public void handleRestError(RestError e) {
                        super.handleRestError(e);
                        loading = false;
                        view.onLoadFailed(false, e.getMsg());
                        showCachedBooks(false);
                    }
                });
    }

    private void showCachedBooks(boolean success) {
        List<WriteBookInfoResponse> bookInfos = BookDao.listBooks(UserSessionUtil.getUserIdString());
        view.showBooks(bookInfos, success);
    }

    /**
     * Acts only on a live fetch; a finished fetch leaves loading as its own callback set it.
     */
    public void cancelLoad() {
        if (null != fetchSubscription && !fetchSubscription.isUnsubscribed()) {
            fetchSubscription.unsubscribe();
            // a cancelled request never resets the flag itself
            loading = false;
        }
    }
}
