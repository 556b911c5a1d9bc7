/*
 * Loads the current user's visible outlines for a book and hands them to the callback given to the
 * constructor. If the book has no visible outlines and no hidden one, default outlines are saved
 * first and then read again. The work runs on the caller's thread, and the callback fires before
 * loadOutline returns.
 */
package com.dorrezo.writer.ui.outline;

import api.repository.OutlineDao;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.ui.model.Outline;

import java.util.List;

public class OutlineLoaderImpl implements OutlineLoader {

    OutlineLoadCallback callback;

    public OutlineLoaderImpl(OutlineLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadOutline(String bookId, String bookName) {
        List<Outline> list = OutlineDao.listVisibleOutlines(UserSessionUtil.getUserIdString(), bookId);
        if (list.size() == 0 && !OutlineDao.hasHiddenOutline(bookId, UserSessionUtil.getUserIdString()))  {
            OutlineDao.saveOutlines(
                    Outline.buildDefaultOutlines(UserSessionUtil.getUserIdString(), bookId, bookName));
            list = OutlineDao.listVisibleOutlines(UserSessionUtil.getUserIdString(), bookId);
        }
        // A null callback is allowed, and the loaded list is then discarded.
        if(callback != null) {
            callback.loadDataSuccess(list);
        }

    }
}
