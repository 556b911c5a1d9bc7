/*
 * Tests the book create and settings screen for a logged-in writer. open builds the screen from
 * given extras, and openSettings from the extras of an existing book. Fields are filled through
 * their own input screens with typeIn, and submit taps the confirm button and waits for the screen
 * to finish. Tests cover creating a book, entering a contest, refusing an empty name, editing name
 * and category only while under review, uploading a cover, and the editor-contact and comment
 * rows. Results are read back through Books.last() and the local book table.
 */
package com.dorrezo.writer.ui.write;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import api.repository.BookDao;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.main.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Books;
import testsupport.Session;

@RunWith(RobolectricTestRunner.class)
public class CreateEditBookActivityTest {
  @Before public void login() {
    Session.loginWriter();
  }

  /**
   * Copies the extras onto an explicit intent, so the screen reads them as if it had been launched
   * with them.
   */
  static CreateEditBookActivity open(Intent extras) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateEditBookActivity.class).putExtras(extras);
    return Robolectric.buildActivity(CreateEditBookActivity.class, i).setup().get();
  }

  /** With the extras NewBookFragment.openEditBook gives. */
  static CreateEditBookActivity openSettings(WriteBookInfoResponse b) {
    return open(new Intent().putExtra("EDIT_BOOK_FROM", 1).putExtra("CHOOSE_SEX", b.site).putExtra("BOOK_ID", b.bookId)
        .putExtra("BOOK_NAME", b.bookName).putExtra("TYPE_ID", b.classId).putExtra("TYPE_NAME", b.className)
        .putExtra("BOOK_INTRO", b.bookDesc).putExtra("BOOK_INREVIEW", b.inReview));
  }

  /**
   * Taps the row, takes the input screen it started, types the text, confirms, and returns the
   * input screen's result to the caller, whose row shows the text only after that.
   */
  static void typeIn(Activity caller, int row, String text) {
    tap(caller.findViewById(row));
    Activity input = next(caller);
    testsupport.Seen.check(input.findViewById(R.id.et_input));
    ((EditText) input.findViewById(R.id.et_input)).setText(text);
    tap(input.findViewById(R.id.btn_ok));
    answer(caller, input);
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /**
   * Waits until the screen finishes, which comes after the request's answer, so the toast and
   * started intent are in place for the assertions.
   */
  static void submit(Activity a) {
    tap(a.findViewById(R.id.btnsurecreate));
    Await.idleUntil(a::isFinishing);
  }

  @Test public void createsABookForFemaleReaders() {
    CreateEditBookActivity create = open(new Intent().putExtra("EDIT_BOOK_FROM", 0));  // as NewBookFragment
    typeIn(create, R.id.rl_worker_name, "春江花月");
    typeIn(create, R.id.rl_worker_intro, Books.INTRO);
    tap(create.findViewById(R.id.rl_worker_site));
    Activity site = next(create);
    tap(site.findViewById(R.id.mfemale));
    answer(create, site);
    // Choosing the female button makes the site row read 女生, and the created book is then expected
    // to have site 1.
    assertEquals("女生", text(create, R.id.tviv_w_siteshow));
    submit(create);
    assertEquals("创建作品成功", ShadowToast.getTextOfLatestToast());
    // After creating a book the screen starts main with MAIN_TAB_INDEX set to TAB_WRITE.
    assertEquals(MainActivity.TAB_WRITE, shadowOf(create).getNextStartedActivity().getIntExtra("MAIN_TAB_INDEX", -1));
    assertEquals("春江花月", Books.last().bookName);
    assertEquals(1, Books.last().site);
  }

  @Test public void entersAContestWhenOpenedWithItsId() {
    // A ZHENWEN_ID extra changes the confirm button's label and makes the created book a
    // competition entry, with isCompetition 1.
    CreateEditBookActivity create = open(new Intent().putExtra("EDIT_BOOK_FROM", 0).putExtra("ZHENWEN_ID", "c1"));
    assertEquals("创建并参赛", text(create, R.id.btnsurecreate));
    typeIn(create, R.id.rl_worker_name, "春日征文");
    typeIn(create, R.id.rl_worker_intro, Books.INTRO);
    submit(create);
    assertEquals(1, Books.last().isCompetition);
  }

  /**
   * The empty name is refused before any request: the toast is shown and the screen stays open.
   */
  @Test public void refusesAnEmptyName() {
    CreateEditBookActivity create = open(new Intent().putExtra("EDIT_BOOK_FROM", 0));
    tap(create.findViewById(R.id.btnsurecreate));
    assertEquals("作品名称不能为空！", ShadowToast.getTextOfLatestToast());
    assertFalse(create.isFinishing());
  }

  @Test public void editsNameAndCategoryOnlyWhileUnderReview() {
    // Books.make with false gives a book still in review, whose name and category may still
    // change.
    CreateEditBookActivity edit = openSettings(Books.make("旧名字", false));
    typeIn(edit, R.id.rl_worker_name, "新名字");
    tap(edit.findViewById(R.id.rl_worker_type));
    Activity types = next(edit);
    ExpandableListView list = types.findViewById(R.id.list);
    // The category list loads asynchronously, so the wait is for its adapter.
    Await.idleUntil(() -> list.getExpandableListAdapter() != null);
    // Expanding group 0 makes flat position 0 the group itself, 1 its first child and 2 its second
    // child, the row clicked below.
    list.expandGroup(0);
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    testsupport.Seen.check(list.getChildAt(2));
    list.performItemClick(list.getChildAt(2), 2, 0);  // 玄幻 › 异世大陆
    answer(edit, types);
    assertEquals("异世大陆", text(edit, R.id.tviv_w_typeshow));
    submit(edit);
    assertEquals("修改作品成功", ShadowToast.getTextOfLatestToast());
    assertEquals("新名字", Books.last().bookName);
    assertEquals("100102", Books.last().classId);

    // For an accepted book, tapping the name row only shows the refusal toast.
    CreateEditBookActivity accepted = openSettings(Books.make("已通过", true));
    tap(accepted.findViewById(R.id.rl_worker_name));
    assertEquals("书籍已审核通过不允许修改书籍名称！", ShadowToast.getTextOfLatestToast());
  }

  @Test public void uploadsTheChosenCover() throws Exception {
    WriteBookInfoResponse b = Books.make("有封面", true);
    CreateEditBookActivity edit = openSettings(b);
    tap(edit.findViewById(R.id.rl_book_cover));
    Intent picker = shadowOf(edit).getNextStartedActivity();
    assertEquals(EditBookCoverSplashActivity.class.getName(), picker.getComponent().getClassName());
    // An empty file in the cache directory is enough as the chosen cover; only its path is handed
    // back.
    File cover = new File(edit.getCacheDir(), "cover.jpg");
    new FileOutputStream(cover).close();
    // Delivers the result the cover screen would send, with the file path under book_cover_path.
    shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("book_cover_path", cover.getPath()));
    // The tag changes only after the upload is answered; the local book row must then hold the
    // same in-review cover URL as the server.
    Await.idleUntil(() -> "审核中".equals(text(edit, R.id.tv_image_tag)));
    assertEquals("审核中", text(edit, R.id.tv_image_tag));
    assertEquals(Books.last().inReviewCoverUrl, BookDao.findBook(UserSessionUtil.getUserIdString(), b.bookId).inReviewCoverUrl);
  }

  @Test public void contactsTheEditorByQqAndOpensCommentManagement() {
    WriteBookInfoResponse b = Books.make("有编辑", true);
    CreateEditBookActivity edit = openSettings(b);
    // With this package installed, the contact row starts an intent whose data is the chat URI
    // checked next.
    PackageInfo qq = new PackageInfo();
    qq.packageName = "com.tencent.mobileqq";
    shadowOf(edit.getPackageManager()).installPackage(qq);
    tap(edit.findViewById(R.id.rl_worker_editqq));
    assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", shadowOf(edit).getNextStartedActivity().getDataString());

    tap(edit.findViewById(R.id.rl_comment_volmanager));
    Intent page = shadowOf(edit).getNextStartedActivity();
    assertEquals(BookStoreActivity.class.getName(), page.getComponent().getClassName());
    // Only the end of the URL is matched, so the server base it is built on does not matter.
    assertTrue(page.getStringExtra(BookStoreActivity.URL_EXTRA).endsWith("comment/index.html?book_id=" + b.bookId));
  }
}
