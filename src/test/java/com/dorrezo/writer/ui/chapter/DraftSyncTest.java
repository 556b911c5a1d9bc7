/*
 * Checks that chapter drafts stay in step with the test server. A draft written while offline is
 * uploaded when the chapter hub opens. A later server-side change plus a local edit to the same
 * chapter is then flagged as a conflict, and the writer can queue it for upload again. The test
 * keeps the current book in a field so that draft() can re-read the stored draft after each step
 * and see the state the hub left behind.
 */
package com.dorrezo.writer.ui.chapter;

import android.view.ViewGroup;
import android.widget.TextView;
import api.book.WriterApi;
import api.repository.DraftChapterDao;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.SynChapterResponse;
import com.dorrezo.writer.api.response.SysUploadChapter;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import java.util.Collections;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static com.dorrezo.writer.ui.chapter.ChapterHubTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DraftSyncTest {
  /**
   * Runs once for the class, so every test here shares one server.
   */
  @BeforeClass public static void server() { TestServer.start(); }

  private WriteBookInfoResponse book;

  /**
   * Requires book to be set first. This test only ever creates one draft, so index 0 is that
   * draft.
   */
  private SynChapterResponse draft() {
    return DraftChapterDao.listDrafts(book.bookId, UserSessionUtil.getUserIdString()).get(0);
  }

  @Test
  public void offlineDraftGoesUpAndAConflictIsMarkedForUploadAgain() {
    Session.loginWriter();
    book = newBook("Sync book");
    String uid = UserSessionUtil.getUserIdString();
    localDrafts(book, "离线章", "离线写的内容");
    openHub(book);
    SynChapterResponse synced = draft();
    assertEquals(1, synced.sysced);
    // The last sync time is stored under a key that has the book id appended, so each book keeps
    // its own time.
    assertTrue(Preferences.getLong("draft_last_sys_time" + book.bookId, 0) > 0);
    HashMap<String, Object> p = params(book, synced.chapterId);
    assertEquals("离线写的内容", Await.call(WriterApi.getInstance().draftContent(p)).data.content);

    // another device changes the server copy, then this one edits its stale copy offline
    p.put("chapters", Collections.singletonList(new SysUploadChapter("x", book.bookId, synced.chapterId, "", "离线章", "别处改的", "", 0, 2, Long.MAX_VALUE / 2)));
    Await.call(WriterApi.getInstance().syncDrafts(p));
    // This writes force 4 onto the stale local row. It is the value the draft returns to once the
    // conflict is answered.
    DraftChapterDao.updateChapter(uid, synced.localId, book.bookId, synced.chapterId, "离线章", "本机改的", "", 4, "", "");
    ChapterMainActivity hub = openHub(book).get();
    // The hub now sees two changed copies and sets force to 3, which the first row of the first
    // tab shows as the conflict label.
    assertEquals(3, draft().force);
    ViewGroup list = tab(hub, 0);
    tapRow(list, 0);
    assertEquals("冲突", ((TextView) list.getChildAt(0).findViewById(R.id.item_chapterstatus)).getText().toString());
    // Confirming the dialog clears sysced and puts force back to 4, so the hub treats the draft as
    // not yet uploaded.
    answer(hub, R.id.tv_confirm_posBtn);
    assertEquals(0, draft().sysced);
    assertEquals(4, draft().force);
  }
}
