/*
 * Walks through the writer's book screens against the test server, passing each window or page to
 * Seen.screen. One test goes from an empty book tab to the create screen, then, with a book in
 * place, opens its chapter hub and settings from its card. Another sets up a published chapter and
 * two local drafts, visits the hub's three tabs, opens the chapter editor with its two option
 * dialogs, and reaches the publish screen and its supplyMobile dialog. The last covers the outline
 * list, its edit and rename controls, an outline editor and the new-outline dialog. Each helper
 * idles the main looper first, so pending layout and callbacks have run.
 */
package com.dorrezo.writer.ui.write;

import static com.dorrezo.writer.ui.chapter.ChapterHubTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import api.book.WriterApi;
import api.repository.DraftChapterDao;
import api.repository.UserDao;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.chapter.ChapterMainActivity;
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2;
import com.dorrezo.writer.ui.chapter.list.ChapterListFragment;
import com.dorrezo.writer.ui.main.MainActivity;
import com.dorrezo.writer.ui.outline.OutlineActivity;
import com.dorrezo.writer.ui.outline.OutlineEditActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.Await;
import testsupport.Books;
import testsupport.Screens;
import testsupport.Seen;
import testsupport.Session;
import testsupport.TestServer;

/** Each screen of the books, chapters, editor, publish and outline jobs shows its controls drawn with words. */
@RunWith(RobolectricTestRunner.class)
public class BookScreensUsableTest {
  @BeforeClass public static void server() { TestServer.start(); }

  static void seen(Activity a) {
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    Seen.screen(a.getWindow().getDecorView());
  }

  /**
   * Looks the dialog fragment up by tag after idling; if no fragment has that tag the lookup gives
   * null and getDialog throws, failing the test where the dialog should have appeared.
   */
  static DialogFragment dialog(FragmentActivity a, String tag) {
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    Seen.screen(d.getDialog().getWindow().getDecorView());
    return d;
  }

  /**
   * Depth-first search by prefix, unlike an exact-match search: the first TextView in child order
   * whose text starts with the given string wins, and null means none.
   */
  static View withText(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = withText(((ViewGroup) v).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The hub's bars and the page of the tab on screen (the pager keeps its other pages beside it, off screen). */
  static void seenPage(ChapterMainActivity hub, int index) {
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    Seen.screen(hub.findViewById(R.id.zl_top_bar));
    Seen.screen(hub.findViewById(R.id.magic_indicator));
    ViewPager pager = hub.findViewById(R.id.view_pages);
    // Asking the adapter for the item at this index gives the fragment of that tab, so only its
    // view is checked and not the pages held beside it.
    Seen.screen(((ChapterListFragment) pager.getAdapter().instantiateItem(pager, index)).getView());
  }

  /**
   * Builds main with no extras and taps the book tab; callers wait for its content themselves,
   * since the list loads asynchronously.
   */
  static MainActivity booksTab() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Screens.tap(main.findViewById(R.id.rb_tab_book));
    return main;
  }

  @Test public void aNewWriterCreatesABookAndOpensItsChaptersAndSettingsFromItsCard() {
    // A mobile-only login gives a user with no books, so the tab shows the create button the wait
    // below looks for.
    Session.loginMobile("13900001818");
    MainActivity empty = booksTab();
    Await.idleUntil(() -> empty.findViewById(R.id.btn_create) != null);
    seen(empty);
    Screens.tap(empty.findViewById(R.id.btn_create));
    Activity create = Screens.next(empty);
    seen(create);
    assertEquals(CreateEditBookActivity.class, create.getClass());

    // Switching to a writer session and creating a book through Books gives the tab a card to work
    // with.
    Session.loginWriter();
    Books.create("春江花月");
    MainActivity main = booksTab();
    ViewPager pager = main.findViewById(R.id.vp_book_list);
    // Waits for the card's button to exist and be shown, since the pager can hold views that are
    // not on screen.
    Await.idleUntil(() -> pager.findViewById(R.id.btneditchapt) != null && pager.findViewById(R.id.btneditchapt).isShown());
    seen(main);
    Screens.tap(pager.findViewById(R.id.btneditchapt));
    // Only the started intent is checked here; the hub itself is not built.
    assertEquals(ChapterMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    Screens.tap(pager.findViewById(R.id.btn_setting));
    Activity settings = Screens.next(main);
    seen(settings);
    // Settings opened from a card carry EDIT_BOOK_FROM 1, while the create screen is opened with
    // 0.
    assertEquals(1, settings.getIntent().getIntExtra("EDIT_BOOK_FROM", -1));
  }

  @Test public void theHubShowsEachListAndTheEditorItsToolsAndThePublishScreenItsControls() {
    Session.loginWriter();
    WriteBookInfoResponse book = newBook("看得见的书");
    published(book, "第一章", "正文内容");
    String uid = UserSessionUtil.getUserIdString();
    // Two local drafts are stored, so the first tab must list two rows.
    localDrafts(book, "草稿", "草稿内容", "废稿", "废稿内容");
    ChapterMainActivity hub = openHub(book).get();
    // Gaining window focus shows the first-use guide; its button dismisses it, and the null check
    // proves it is gone before the page is screened.
    hub.onWindowFocusChanged(true);   // first use: the guide to the "+" button
    Screens.tap(withText(hub.getWindow().getDecorView(), "知道了"));
    assertNull(withText(hub.getWindow().getDecorView(), "知道了"));
    seenPage(hub, 0);
    assertEquals(2, ((RecyclerView) tab(hub, 0)).getChildCount());

    Screens.tap(withText(hub.findViewById(R.id.magic_indicator), "已发布"));
    ExpandableListView chapters = (ExpandableListView) tab(hub, 1);
    // The list fills asynchronously; waits for two rows before the second is checked.
    Await.idleUntil(() -> chapters.getChildCount() == 2);
    seenPage(hub, 1);
    Seen.check(chapters.getChildAt(1));

    // The first stored draft is deleted through the API so the recycle-bin tab has one row;
    // loadData is called on that page directly so it reads after the delete.
    Await.call(WriterApi.getInstance().deleteDraft(params(book, DraftChapterDao.listDrafts(book.bookId, uid).get(0).chapterId)));
    Screens.tap(withText(hub.findViewById(R.id.magic_indicator), "回收站"));
    ViewPager pager = hub.findViewById(R.id.view_pages);
    ((ChapterListFragment) pager.getAdapter().instantiateItem(pager, 2)).loadData();
    RecyclerView trash = (RecyclerView) tab(hub, 2);
    Await.idleUntil(() -> trash.getChildCount() == 1);
    seenPage(hub, 2);
    Seen.check(trash.getChildAt(0));

    tab(hub, 0);
    CreateEditChapterActivity2 editor = newChapter(hub);
    seen(editor);
    Screens.tap(editor.findViewById(R.id.ll_bottom_option));
    // Both bottom buttons open a dialog under the same tag; each is dismissed before the next tap
    // so the tag lookup finds the new one.
    dialog(editor, "optionDialog").dismiss();
    Screens.tap(editor.findViewById(R.id.ll_bottom_setting));
    dialog(editor, "optionDialog").dismiss();
    Seen.check(editor.findViewById(R.id.et_chapter_name));
    ((TextView) editor.findViewById(R.id.et_chapter_name)).setText("第二章");
    Seen.check(editor.findViewById(R.id.et_chapter_content));
    ((TextView) editor.findViewById(R.id.et_chapter_content)).setText("第二章的正文。");
    Screens.tap(editor.findViewById(R.id.tv_right));
    FragmentActivity publish = Screens.next(editor);
    seen(publish);
    User u = UserSessionUtil.getCurrentUser();
    // The stored user is rewritten with its mobile number and pen name kept and the remaining
    // fields replaced, before the publish tap that must lead to the supplyMobile dialog.
    UserDao.updateUser(UserDao.fromUserWithOverrides(u, u.getMobileNum(), u.getPenName(), u.getQq(), 0, 1, 1, 9000, 0));
    Screens.tap(publish.findViewById(R.id.btn_confirmpublish));
    // The test ends here: dialog fails if no supplyMobile fragment appeared.
    dialog(publish, "supplyMobile");
  }

  @Test public void theOutlineScreensShowTheirNotesAndFields() {
    Session.loginWriter();
    // The book id and name travel as extras; the list rows arrive from the server, hence the wait.
    Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OutlineActivity.class)
        .putExtra("BOOK_ID", "b18").putExtra("BOOK_NAME", "Book");
    OutlineActivity outline = Robolectric.buildActivity(OutlineActivity.class, open).setup().get();
    RecyclerView list = outline.findViewById(R.id.rv_list);
    Await.idleUntil(() -> list.getChildCount() > 0);
    seen(outline);
    Screens.tap(list.getChildAt(0).findViewById(R.id.btn_edit));
    // Checked again after the row's edit button, then the rename control must open the outlineName
    // dialog.
    seen(outline);
    Screens.tap(outline.findViewById(R.id.tv_rename));
    dialog(outline, "outlineName").dismiss();

    // A second screen is built from the same intent, so the row tap starts from a freshly loaded
    // list.
    OutlineActivity again = Robolectric.buildActivity(OutlineActivity.class, open).setup().get();
    RecyclerView rows = again.findViewById(R.id.rv_list);
    Await.idleUntil(() -> rows.getChildCount() > 0);
    Screens.tap(rows.getChildAt(0));
    Activity edit = Screens.next(again);
    assertEquals(OutlineEditActivity.class, edit.getClass());
    seen(edit);
    // Opens the same outlineName dialog that rename uses.
    Screens.tap(again.findViewById(R.id.tv_top_bar_right_title2));   // 新建
    dialog(again, "outlineName");
  }
}
