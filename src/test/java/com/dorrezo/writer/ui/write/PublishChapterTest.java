/*
 * Robolectric tests that take a new book's chapter from the editor to the publish screen, then
 * check what the stub server, the local draft store, BookDao and the session user hold afterwards.
 * publishScreen logs the seeded writer in and makes and caches a book. It then fills the chapter's
 * title and two-paragraph text, saves it, and opens PublishChapterActivity from the intent the
 * editor started. serverChapter reads the book's chapter back through the app's API, so
 * publishScreen must set the book field before it is called.
 */
package com.dorrezo.writer.ui.write;

import static com.dorrezo.writer.ui.chapter.ChapterHubTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import api.book.WriterApi;
import api.repository.BookDao;
import api.repository.DraftChapterDao;
import api.repository.UserDao;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.chapter.ChapterMainActivity;
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2;
import java.util.Collections;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PublishChapterTest {
  /**
   * Runs once before the class. TestServer.start keeps its URL, so the later start from
   * Session.login reuses the same server.
   */
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * JUnit builds a new instance for each test, so each test sees only the book made by its own
   * publishScreen call.
   */
  private WriteBookInfoResponse book;

  /** Writes a chapter in a new book's editor and taps "发布". */
  private PublishChapterActivity publishScreen(String title) {
    Session.loginWriter();
    book = newBook("Publish book " + title);
    BookDao.replaceBooks(Collections.singletonList(book), UserSessionUtil.getUserIdString());
    CreateEditChapterActivity2 editor = newChapter(openHub(book).get());
    // The field is still empty here, so besides being shown, sized and on screen, it passes
    // Seen.check only on its hint.
    testsupport.Seen.check(editor.findViewById(R.id.et_chapter_name));
    ((EditText) editor.findViewById(R.id.et_chapter_name)).setText(title);
    testsupport.Seen.check(editor.findViewById(R.id.et_chapter_content));
    ((EditText) editor.findViewById(R.id.et_chapter_content)).setText("第一段文字。\n第二段文字。");
    // Screens.tap clears ClickUtils' last-click time and idles the main looper around the click,
    // so the save has run before the started intent is read.
    testsupport.Screens.tap(editor.findViewById(R.id.tv_right));
    // getNextStartedActivity takes the intent off the queue, and the publish screen is built from
    // it with whatever extras the editor put in.
    Intent next = shadowOf(editor).getNextStartedActivity();
    assertEquals(1, DraftChapterDao.listDrafts(book.bookId, UserSessionUtil.getUserIdString()).size());
    return Robolectric.buildActivity(PublishChapterActivity.class, next).setup().get();
  }

  private ChapterResponse serverChapter() {
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookId", book.bookId);
    p.put("inReview", book.inReview);
    // The new book holds a single chapter, so the first chapter of the first entry in the list is
    // the one just published or scheduled.
    return Await.call(WriterApi.getInstance().chapterList(p)).data.get(0).chapters.get(0);
  }

  @Test
  public void publishNowRemovesTheDraftAndCountsTheChars() {
    PublishChapterActivity screen = publishScreen("第一章");
    testsupport.Screens.tap(screen.findViewById(R.id.btn_confirmpublish));
    // idleUntil gives up after about 10 s (1000 rounds of 10 ms) without failing, so a timeout
    // shows up as a null intent on the next line.
    Await.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
    Intent hub = shadowOf(screen).getNextStartedActivity();
    assertEquals(ChapterMainActivity.class.getName(), hub.getComponent().getClassName());
    // Tab 1 follows an immediate publish, while the scheduled test expects tab 0. A result of -1
    // would mean the extra is missing.
    assertEquals(1, hub.getIntExtra("GO_TAB_INDEX", -1));
    ChapterResponse c = serverChapter();
    assertEquals("第一章", c.chapterName);
    assertEquals(1, c.isPublished);
    assertTrue(DraftChapterDao.listDrafts(book.bookId, UserSessionUtil.getUserIdString()).isEmpty());
    String uid = UserSessionUtil.getUserIdString();
    // The server's chapter size must reach both the cached book's charSize and the session user's
    // char count.
    assertEquals(c.chapterSize, BookDao.findBook(uid, book.bookId).charSize);
    assertEquals(c.chapterSize, UserSessionUtil.getCurrentUser().getCharsSize());
  }

  @Test
  public void scheduledChapterComesOutWhenItsTimeIsDue() {
    PublishChapterActivity screen = publishScreen("定时章");
    testsupport.Screens.tap(screen.findViewById(R.id.timer_switch));
    testsupport.Screens.tap(screen.findViewById(R.id.publish_time_rl));
    // Two days ahead in epoch seconds (2 × 86400 = 172800 s), so the chapter stays unpublished
    // until the clock is advanced.
    long at = System.currentTimeMillis() / 1000 + 2 * 86400;
    screen.timePicker.setTime(at);
    // The picker dialog's content root holds one view. That view's third child is the row of
    // buttons, and the row's second child is the confirm button.
    android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) screen.timePicker.getDialog().findViewById(android.R.id.content)).getChildAt(0);
    android.view.ViewGroup row = (android.view.ViewGroup) buttons.getChildAt(2);
    testsupport.Screens.tap(row.getChildAt(1));   // 确定
    testsupport.Screens.tap(screen.findViewById(R.id.btn_confirmpublish));
    Await.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
    assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra("GO_TAB_INDEX", -1));
    assertEquals(0, serverChapter().isPublished);
    // The server keeps only whole minutes: at = 1000000 gives 1000000 / 60 = 16666, and 16666 × 60
    // = 999960.
    assertEquals(at / 60 * 60, serverChapter().effectedAt);
    // Moving the stub server's clock three days on passes the two-day schedule, so the chapter
    // must now read as published.
    TestServer.server().advance(3 * 86400);
    assertEquals(1, serverChapter().isPublished);
  }

  @Test
  public void over8000CharsWithoutCheckedMobileAsksForOne() {
    PublishChapterActivity screen = publishScreen("长篇");
    User u = UserSessionUtil.getCurrentUser();
    UserDao.updateUser(UserDao.fromUserWithOverrides(u, u.getMobileNum(), u.getPenName(), u.getQq(), 0, 1, 1, 9000, 0));
    testsupport.Screens.tap(screen.findViewById(R.id.btn_confirmpublish));
    // Publishing is stopped: the supplyMobile fragment asks for a number, the button stays enabled
    // for another try, and the local draft is not removed.
    assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("supplyMobile"));
    assertTrue(screen.findViewById(R.id.btn_confirmpublish).isEnabled());
    assertEquals(1, DraftChapterDao.listDrafts(book.bookId, UserSessionUtil.getUserIdString()).size());
  }
}
