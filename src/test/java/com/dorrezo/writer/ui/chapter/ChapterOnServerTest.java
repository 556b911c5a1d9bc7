/*
 * Robolectric tests of chapter editing through the chapter hub against the test server. They use
 * ChapterHubTest's helpers to create books, publish chapters, write local drafts, open the hub,
 * tap rows and answer confirm dialogs. One test saves a published chapter containing a word the
 * server refuses, insists through the dialog, and checks that the content is stored and waits for
 * review. The other deletes drafts into the trash, restores one and removes the other. It then
 * checks the local drafts, the trash list and a full draft sync.
 */
package com.dorrezo.writer.ui.chapter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import api.book.WriterApi;
import api.repository.DraftChapterDao;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2;
import com.dorrezo.writer.ui.chapter.list.ChapterListFragment;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import static com.dorrezo.writer.ui.chapter.ChapterHubTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ChapterOnServerTest {
  @BeforeClass public static void server() { TestServer.start(); }

  private WriteBookInfoResponse book;

  /**
   * Taps a row, waits for the hub to queue an intent, and builds the editor from it; nothing else
   * may start in between, or the wrong intent is taken.
   */
  private CreateEditChapterActivity2 editorFrom(ChapterMainActivity hub, ViewGroup list, int row) {
    tapRow(list, row);
    Await.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
    return Robolectric.buildActivity(CreateEditChapterActivity2.class, shadowOf(hub).getNextStartedActivity()).setup().get();
  }

  @Test
  public void savingAPublishedChapterWithARefusedWordGoesThroughWhenTheAuthorInsists() {
    Session.loginWriter();
    book = newBook("Saved book");
    String id = published(book, "第一章", "原来的内容");
    ChapterMainActivity hub = openHub(book).get();
    ViewGroup published = tab(hub, 1);
    // The chapter row tapped next is row 1, so this waits until there are more than one child, or
    // until at least one child exists but the first reads back null.
    Await.idleUntil(() -> published.getChildCount() > 1 || published.getChildCount() > 0 && published.getChildAt(0) == null);
    CreateEditChapterActivity2 editor = editorFrom(hub, published, 1);
    // An editor opened on a published chapter labels its top-right action 保存.
    assertEquals("保存", ((TextView) editor.findViewById(R.id.tv_right)).getText().toString());
    testsupport.Seen.check(editor.findViewById(R.id.et_chapter_content));
    ((EditText) editor.findViewById(R.id.et_chapter_content)).setText("改过的内容，提到赌博");
    testsupport.Screens.tap(editor.findViewById(R.id.tv_right));
    // Saving text with the refused word brings up the btns_dialog confirm; the negative button is
    // the one marked as publishing anyway.
    Await.idleUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("btns_dialog") != null);
    answer(editor, R.id.tv_confirm_nevBtn);   // 仍然发布
    Await.idleUntil(editor::isFinishing);
    assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    ChapterResponse c = Await.call(WriterApi.getInstance().chapterContent(params(book, id))).data;
    assertTrue(c.content.contains("赌博"));
    assertEquals(2, c.chapterStatus);   // waits for staff review
  }

  /**
   * The trash changes while the hub stays open, so its fragment is reloaded, and the expected
   * count is awaited before callers tap a row.
   */
  private RecyclerView reloadTrash(ChapterMainActivity hub, int count) {
    RecyclerView trash = (RecyclerView) tab(hub, 2);
    android.support.v4.view.ViewPager pager = hub.findViewById(R.id.view_pages);
    ((com.dorrezo.writer.ui.chapter.list.ChapterListFragment) pager.getAdapter().instantiateItem(pager, 2)).loadData();
    Await.idleUntil(() -> trash.getAdapter().getItemCount() == count);
    return trash;
  }

  /**
   * Every delete, restore or remove asks for confirmation; the positive button confirms, and the
   * editor finishes once the action completes.
   */
  private void tapAndConfirm(CreateEditChapterActivity2 editor, int button) {
    testsupport.Screens.tap(editor.findViewById(button));
    answer(editor, R.id.tv_confirm_posBtn);
    Await.idleUntil(editor::isFinishing);
  }

  @Test
  public void deletedDraftsGoToTheTrashWhereTheyAreRestoredOrRemoved() {
    Session.loginWriter();
    book = newBook("Trash book");
    String uid = UserSessionUtil.getUserIdString();
    // Two drafts written a second apart, so their local ids differ.
    localDrafts(book, "甲", "甲的内容", "乙", "乙的内容");
    ChapterMainActivity hub = openHub(book).get();
    // Deleting the first draft leaves one local draft and puts one item in the server trash.
    tapAndConfirm(editorFrom(hub, tab(hub, 0), 0), R.id.ll_bottom_del);
    assertEquals(1, DraftChapterDao.listDrafts(book.bookId, uid).size());
    assertEquals(1, Await.call(WriterApi.getInstance().draftTrashList(params(book, ""))).data.size());
    // The other draft is deleted through the API, so the trash holds two when reloaded.
    Await.call(WriterApi.getInstance().deleteDraft(params(book, DraftChapterDao.listDrafts(book.bookId, uid).get(0).chapterId)));

    // Restores one of the two trashed drafts, leaving one in the trash.
    tapAndConfirm(editorFrom(hub, reloadTrash(hub, 2), 0), R.id.ll_bottom_recover);
    assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
    // Removes the last trashed draft, which should leave the trash empty.
    tapAndConfirm(editorFrom(hub, reloadTrash(hub, 1), 0), R.id.ll_bottom_del);
    assertTrue(Await.call(WriterApi.getInstance().draftTrashList(params(book, ""))).data.isEmpty());
    HashMap<String, Object> all = params(book, "");
    // Syncing from timestamp 0 with no local chapters returns the server's drafts; exactly one
    // comes back flagged N after one restore and one removal.
    all.put("timestamp", 0);
    all.put("chapters", new java.util.ArrayList<>());
    assertEquals(1, Await.call(WriterApi.getInstance().syncDrafts(all)).data.stream().filter(c -> "N".equals(c.syncFlag)).count());
  }
}
