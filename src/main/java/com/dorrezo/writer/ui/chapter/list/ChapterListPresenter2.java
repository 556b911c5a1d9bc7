/*
 * Drives the chapter list screen for one book, feeding ChapterListView three kinds of data: local
 * drafts synced with the server, the server chapter list, and trashed drafts. Each server call is
 * an Rx subscription kept in its own field, so a newer request or cancelRequests can unsubscribe
 * the older one. Draft syncing is also guarded by the shared FlagStore flag: it is set before the
 * request and cleared in either callback or on cancel, and fetchDrafts does nothing while it is
 * set. After a non-empty sync or a sync error, drafts are re-read from DraftChapterDao and shown,
 * so the view reflects local storage.
 */
package com.dorrezo.writer.ui.chapter.list;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.api.response.ChapterListBean;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.DraftTrashResponse;
import com.dorrezo.writer.api.response.SynChapterResponse;
import com.dorrezo.writer.api.response.SysUploadChapter;

import java.util.HashMap;
import java.util.List;

import api.book.WriterApi;
import api.repository.DraftChapterDao;
import app.editor.FlagStore;
import app.net.RestSubscriber;
import rx.Subscription;

public class ChapterListPresenter2 implements ChapterListPresenter{

    private ChapterListView view;
    /**
     * Chapter list request, kept so a later fetchChapters or cancelListRequest can unsubscribe it.
     */
    private Subscription listSubscription;

    public ChapterListPresenter2(ChapterListView view){
        this.view = view;
    }
    @Override
    public void fetchDrafts(final String bookId, final int group, final boolean syncImmediate) {
        // a sync is already running
        if(FlagStore.getInstance().isEnabled()) {
            return;
        }
        // Unless syncing immediately, the stored drafts are shown and the loading indicator turned
        // on before the network round trip.
        if(!syncImmediate) loadSysChapters(bookId, false, false);
        if(!syncImmediate) view.setLoading(true);
        // Cleared only in the two callbacks below or by cancelRequests(0), so a second call in
        // between returns at the check above.
        FlagStore.getInstance().enable();
        String key = "draft_last_sys_time" + bookId;
        // Per-book time of the last sync; a book never synced sends timestamp 0.
        long time = Preferences.getLong(key, 0L);
        // Local chapters not yet uploaded for this user and book; they go out with the request and
        // decide hasUnsynced.
        final List<SysUploadChapter> list = DraftChapterDao.listUnsynced(UserSessionUtil.getUserIdString(), bookId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("inReview", group);
        params.put("timestamp", time);
        params.put("chapters", list);
        final boolean hasUnsynced = list.size() > 0;
        syncSubscription = WriterApi.getInstance().syncDrafts(params).subscribe(new RestSubscriber<List<ChapterResponse>>() {
            @Override
            public void onNext(List<ChapterResponse> chapterResponses) {
                super.onNext(chapterResponses);
                FlagStore.getInstance().disable();
                if(chapterResponses.size() > 0) {
                    view.onLoadError(true, "章节自动同步成功");
                    // The first response's updatedAt becomes the next sync timestamp for this
                    // book; the responses are then written locally and the drafts re-read with
                    // refresh set.
                    Preferences.putLong("draft_last_sys_time" + bookId, chapterResponses.get(0).updatedAt);
                    DraftChapterDao.syncChapters(chapterResponses, bookId, group, UserSessionUtil.getUserIdString());
                    loadSysChapters(bookId, true, hasUnsynced);
                } else{
                    // Empty response: only the result is reported and the local list is not
                    // reloaded.
                    view.onLoadError(true, null);
                }
            }

            @Override
            public void handleRestError(RestError restError) {
                super.handleRestError(restError);
                // Cleared here too, or every later fetchDrafts would return at the flag check.
                FlagStore.getInstance().disable();
                view.onLoadError(false, restError.getMsg());
                loadSysChapters(bookId, false, false);
            }
        });
    }

    @Override
    public void cancelRequests(int type) {
        // 0: sync, 1: chapter list, otherwise: trash list
        if (type == 0) {
            cancelSyncRequest();
            // An unsubscribed sync reaches neither callback, so the flag must be cleared here.
            FlagStore.getInstance().disable();
        } else if (type == 1) {
            cancelListRequest();
        } else {
            cancelPublishedRequest();
        }
    }

    public void cancelSyncRequest(){
        if(syncSubscription != null && !syncSubscription.isUnsubscribed()){
            syncSubscription.unsubscribe();
        }
    }
    @Override
    public void fetchTrash(final String bookId, final int group, boolean syncImmediate) {
        // Drops any trash request still in flight so only the newest result reaches the view.
        cancelPublishedRequest();
        if(!syncImmediate) view.setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("inReview", group);
        publishedSubscription = WriterApi.getInstance().draftTrashList(params).subscribe(new RestSubscriber<List<DraftTrashResponse>>() {
            @Override
            public void onNext(List<DraftTrashResponse> chapterResponses) {
                super.onNext(chapterResponses);
                view.showTrashChapters((List) chapterResponses, true);
            }

            @Override
            public void handleRestError(RestError restError) {
                super.handleRestError(restError);
                view.onLoadError(false, restError.getMsg());
            }
        });
    }

    @Override
    public void fetchChapters(final String bookId, final int group, final int page) {
        cancelListRequest();
        // Page only decides the loading indicator and is passed to showChapterGroups; it is not
        // sent to the server.
        if(page != 1)
            view.setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("inReview", group);
        listSubscription = WriterApi.getInstance().chapterList(params).subscribe(new RestSubscriber<List<ChapterListBean>>() {
            @Override
            public void onNext(List<ChapterListBean> chapterListBeen) {
                super.onNext(chapterListBeen);
                view.showChapterGroups(chapterListBeen, page);
            }

            @Override
            public void handleRestError(RestError restError) {
                super.handleRestError(restError);
                view.onLoadError(false, restError.getMsg());
            }
        });
    }

    /**
     * Reads this book's drafts for the current user synchronously and hands them to the view with
     * refresh and hasUnsynced unchanged.
     */
    public void loadSysChapters(String bookId, boolean refresh, boolean hasUnsynced){
        List<SynChapterResponse> list = DraftChapterDao.listDrafts(bookId, UserSessionUtil.getUserIdString());
        view.showDraftChapters(list, refresh, hasUnsynced);
    }
    private Subscription syncSubscription;
    private Subscription publishedSubscription;
    /**
     * Each cancel method is a no-op when its subscription is null or already unsubscribed, so it
     * can run before any request or twice.
     */
    public void cancelPublishedRequest(){
        if(publishedSubscription != null && !publishedSubscription.isUnsubscribed()){
            publishedSubscription.unsubscribe();
        }
    }
    public void cancelListRequest(){
        if(listSubscription != null && !listSubscription.isUnsubscribed()){
            listSubscription.unsubscribe();
        }
    }
}
