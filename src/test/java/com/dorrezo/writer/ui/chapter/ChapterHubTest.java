package com.dorrezo.writer.ui.chapter;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import api.book.WriterApi;
import api.repository.DraftChapterDao;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2;
import com.dorrezo.writer.ui.chapter.list.ChapterListFragment;
import java.util.HashMap;
import android.support.v4.app.Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

/** The chapter hub opened for a book as the books list opens it (NewBookFragment.onEditClick); helpers for the chapter tests. */
@RunWith(RobolectricTestRunner.class)
public class ChapterHubTest {
  @BeforeClass public static void server() { TestServer.start(); }

  public static WriteBookInfoResponse newBook(String name) {
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookName", name);
    p.put("bookDesc", "intro");
    p.put("site", 1);
    return Await.call(WriterApi.getInstance().createBook(p)).data;
  }

  /** The hub as the books list opens it (NewBookFragment.onEditClick). */
  public static ActivityController<ChapterMainActivity> openHub(WriteBookInfoResponse book) {
    Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChapterMainActivity.class);
    i.putExtra("BOOK_ID", book.bookId);
    i.putExtra("BOOK_NAME", book.bookName);
    i.putExtra("BOOK_INREVIEW", book.inReview);
    i.putExtra("BOOK_VIP_ENABLE", book.vipEnabled);
    ActivityController<ChapterMainActivity> hub = Robolectric.buildActivity(ChapterMainActivity.class, i).setup();
    ViewPager pager = hub.get().findViewById(R.id.view_pages);
    ChapterListFragment drafts = (ChapterListFragment) pager.getAdapter().instantiateItem(pager, 0);
    Await.idleUntil(() -> drafts.getView() != null && drafts.getView().findViewById(R.id.ll_loading_group).getVisibility() == View.GONE
        && !app.editor.FlagStore.getInstance().isEnabled());   // drafts synced and shown
    return hub;
  }

  /** Taps the hub's "+" and opens the editor it asks for. */
  public static CreateEditChapterActivity2 newChapter(ChapterMainActivity hub) {
    testsupport.Screens.tap(hub.findViewById(R.id.btn_top_bar_right1));
    Await.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);   // volumes may come from the server first
    return Robolectric.buildActivity(CreateEditChapterActivity2.class, shadowOf(hub).getNextStartedActivity()).setup().get();
  }

  /** Taps a button of the confirm dialog the screen shows. */
  public static void answer(android.support.v4.app.FragmentActivity screen, int button) {
    shadowOf(android.os.Looper.getMainLooper()).idle();
    Fragment d = screen.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    View b = d.getView().findViewById(button);
    testsupport.Seen.check(b);
    pause();
    b.performClick();   // what the answer starts is left to the caller to run
  }

  /** Taps row i of a list drawn on screen. */
  public static void tapRow(android.view.ViewGroup list, int i) {
    shadowOf(android.os.Looper.getMainLooper()).idle();
    View row = list.getChildAt(i);
    if (list instanceof ExpandableListView) {
      testsupport.Seen.check(row);
      pause();
      ((ExpandableListView) list).performItemClick(row, i, i);
    } else {
      testsupport.Screens.tap(row);
    }
  }

  /** The list of the hub's tab (0 drafts, 1 published, 2 trash). */
  public static android.view.ViewGroup tab(ChapterMainActivity hub, int index) {
    ViewPager pager = hub.findViewById(R.id.view_pages);
    pager.setCurrentItem(index, false);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    ChapterListFragment f = (ChapterListFragment) pager.getAdapter().instantiateItem(pager, index);
    return f.getView().findViewById(R.id.chapter_list);
  }

  /** The app ignores a second tap within 500 ms (ClickUtils). */
  public static void pause() {
    try { Thread.sleep(510); } catch (InterruptedException e) { throw new RuntimeException(e); }
  }

  /** Drafts written on this device (title, content, title, content...), a second apart: local ids are per book and second. */
  public static void localDrafts(WriteBookInfoResponse book, String... titlesAndContents) {
    for (int i = 0; i < titlesAndContents.length; i += 2) {
      if (i > 0) { pause(); pause(); }
      DraftChapterDao.buildChapterResponse(UserSessionUtil.getUserIdString(), book.bookId, titlesAndContents[i], titlesAndContents[i + 1], "", book.inReview, 0, 0, "", "");
    }
  }

  /** A request naming a chapter of the book. */
  public static HashMap<String, Object> params(WriteBookInfoResponse book, String chapterId) {
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookId", book.bookId);
    p.put("inReview", book.inReview);
    p.put("chapterId", chapterId);
    return p;
  }

  /** A chapter published on the server (as another device would), returning its id. */
  public static String published(WriteBookInfoResponse book, String name, String content) {
    HashMap<String, Object> p = params(book, "");
    p.put("chapterName", name);
    p.put("content", content);
    return Await.call(WriterApi.getInstance().publishDraft(p)).data.chapterId;
  }

  @Test
  public void hubShowsDraftsPublishedByVolumeAndOpensANewChapter() {
    Session.loginWriter();
    WriteBookInfoResponse book = newBook("Hub book");
    published(book, "第一章", "正文内容");
    localDrafts(book, "草稿一", "内容");
    ChapterMainActivity hub = openHub(book).get();
    assertEquals(1, ((RecyclerView) tab(hub, 0)).getAdapter().getItemCount());
    hub.onWindowFocusChanged(true);   // first-use guide
    View guide = hub.knownTipView.getOverlay();
    assertNotNull(guide.getParent());
    guide.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 5, 5, 0));
    assertNull(guide.getParent());

    ExpandableListView list = (ExpandableListView) tab(hub, 1);
    Await.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
    assertEquals("第一章", ((TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.title)).getText().toString());
    tab(hub, 0);
    Await.idleUntil(() -> !app.editor.FlagStore.getInstance().isEnabled());
    Intent next = newChapter(hub).getIntent();
    assertEquals(0, next.getIntExtra("EDIT_BOOK_FROM", -1));
    assertFalse(next.getStringExtra("VOLUME_ID").isEmpty());
  }
}
