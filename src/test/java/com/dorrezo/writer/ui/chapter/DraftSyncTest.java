package com.dorrezo.writer.ui.chapter;

import static com.dorrezo.writer.ui.chapter.ChapterHubTest.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DraftSyncTest {
  @BeforeClass public static void server() { TestServer.start(); }

  private static SynChapterResponse draft(String bookId) {
    return DraftChapterDao.listDrafts(bookId, UserSessionUtil.getUserIdString()).get(0);
  }

  @Test
  public void offlineDraftGoesUpAndAConflictIsMarkedForUploadAgain() {
    Session.loginWriter();
    WriteBookInfoResponse book = newBook("Sync book");
    String uid = UserSessionUtil.getUserIdString();
    DraftChapterDao.buildChapterResponse(uid, book.bookId, "离线章", "离线写的内容", "", book.inReview, 0, 0, "", "");

    openHub(book);
    SynChapterResponse synced = draft(book.bookId);
    assertFalse(synced.chapterId.isEmpty());
    assertEquals(1, synced.sysced);
    assertTrue(Preferences.getLong("draft_last_sys_time" + book.bookId, 0) > 0);
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookId", book.bookId);
    p.put("inReview", book.inReview);
    p.put("chapterId", synced.chapterId);
    assertEquals("离线写的内容", Await.call(WriterApi.getInstance().chapterAlt(p)).data.content);

    // another device changes the server copy, then this one edits its stale copy offline
    p.put("timestamp", 0);
    p.put("chapters", Collections.singletonList(new SysUploadChapter("other", book.bookId, synced.chapterId, "", "离线章", "别处改的", "", 0, 2, Long.MAX_VALUE / 2)));
    Await.call(WriterApi.getInstance().chapterListAlt(p));
    DraftChapterDao.updateChapter(uid, synced.localId, book.bookId, synced.chapterId, "离线章", "本机改的", "", 4, "", "");

    ChapterMainActivity hub = openHub(book).get();
    assertEquals(3, draft(book.bookId).force);
    RecyclerView list = ((ViewPager) hub.findViewById(R.id.view_pages)).getChildAt(0).findViewById(R.id.chapter_list);
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    assertEquals("冲突", ((TextView) list.getChildAt(0).findViewById(R.id.item_chapterstatus)).getText().toString());
    pause();
    list.getChildAt(0).performClick();
    answer(hub, R.id.tv_confirm_posBtn);
    assertEquals(0, draft(book.bookId).sysced);
    assertEquals(4, draft(book.bookId).force);
  }
}
